/*
 * Gathers the constants shared across the library: enums for the sample-size strategy, element
 * colors, report kinds and APK build target, fixed sizes and contact strings, per-store app URIs,
 * and lists of ARGB hex color strings grouped by color family. The ten URI fields are mutable
 * statics that stay null until initializeConstants runs. That method picks one URI scheme from the
 * build target and writes it into all ten fields at once. The color arrays are plain public static
 * arrays, so any caller can read, replace or change their entries.
 */
package com.library.generic;

public class GenericConstants {
	/**
	 * DecodeStream passes this value on to GenericUtils.calculateInSampleSize, and it uses others
	 * when the caller gives no value.
	 */
	public static enum calculateInSampleSizeTypes {
		myWarranties, others
	}

	public static enum elementColor {
		none, black, white, blue, gray, green, red, yellow, orange, brown, pink, purple, fuchsia, magenta, cyan, another,beige,khaki,lilac,turquoise,wine,gold,silver,coral
	}

	public static enum reportTypes {
		error, report, forgotPassword
	}

	public static enum apkOutputTypes {
		google, samsung, opera, yandex, amazon, nook, slideme, mobango, aptoide, lg, mobiroo, openmobileww, appland, androidpit, SocIo
	}

	public static final int DETECT_COLOR_IMAGE_MAX_WIDTH = 40;
	public static final int DETECT_COLOR_IMAGE_MAX_HEIGHT = 40;

	public static final String SMARTEASYAPP_URI = "http://apps.example/";
	public static final String EMAIL_SMARTEASYAPP = "contact@apps.example";

	/**
	 * These stay null until initializeConstants is called; a later call overwrites all ten with
	 * the scheme for the new target.
	 */
	public static String PERSONAL_CLOSET_FULL_URI;
	public static String PERSONAL_CLOSET_LITE_URI;
	public static String MY_WARRANTIES_FULL_URI;
	public static String MY_WARRANTIES_LITE_URI;
	public static String FASHION_PLACES_FULL_URI;
	public static String FASHION_PLACES_LITE_URI;
	public static String TIDYHOUSE_FULL_URI;
	public static String TIDYHOUSE_LITE_URI;

	public static String AVATARDESIGNER_LITE_URI;
	public static String FUNNYADVENTURE_LITE_URI;

	/**
	 * initializeConstants must be called before using the store URIs
	 */
	public static void initializeConstants(apkOutputTypes argOutPutAPK) {
		// Switching on a null enum throws NullPointerException, so argOutPutAPK must not be null.
		switch (argOutPutAPK) {
		// Every case assigns all ten fields, so switching targets never leaves URIs from a
		// previous call behind.
		case samsung:
			PERSONAL_CLOSET_FULL_URI = "samsungapps://ProductDetail/com.elnefen.full";
			PERSONAL_CLOSET_LITE_URI = "samsungapps://ProductDetail/com.elnefen.lite";
			MY_WARRANTIES_FULL_URI = "samsungapps://ProductDetail/com.mywarranties.full";
			MY_WARRANTIES_LITE_URI = "samsungapps://ProductDetail/com.mywarranties.lite";
			FASHION_PLACES_FULL_URI = "samsungapps://ProductDetail/com.fashionplaces.full";
			FASHION_PLACES_LITE_URI = "samsungapps://ProductDetail/com.fashionplaces.lite";
			TIDYHOUSE_FULL_URI = "samsungapps://ProductDetail/com.tidyhouse.full";
			TIDYHOUSE_LITE_URI = "samsungapps://ProductDetail/com.tidyhouse.lite";
			AVATARDESIGNER_LITE_URI = "samsungapps://ProductDetail/com.avatardesigner.lite";
			FUNNYADVENTURE_LITE_URI = "samsungapps://ProductDetail/com.funnyadventure.lite";
			break;
		case amazon:
			PERSONAL_CLOSET_FULL_URI = "amzn://apps/android?p=com.elnefen.full";
			PERSONAL_CLOSET_LITE_URI = "amzn://apps/android?p=com.elnefen.lite";
			MY_WARRANTIES_FULL_URI = "amzn://apps/android?p=com.mywarranties.full";
			MY_WARRANTIES_LITE_URI = "amzn://apps/android?p=com.mywarranties.lite";
			FASHION_PLACES_FULL_URI = "amzn://apps/android?p=com.fashionplaces.full";
			FASHION_PLACES_LITE_URI = "amzn://apps/android?p=com.fashionplaces.lite";
			TIDYHOUSE_FULL_URI = "amzn://apps/android?p=com.tidyhouse.full";
			TIDYHOUSE_LITE_URI = "amzn://apps/android?p=com.tidyhouse.lite";
			AVATARDESIGNER_LITE_URI = "amzn://apps/android?p=com.avatardesigner.lite";
			FUNNYADVENTURE_LITE_URI = "amzn://apps/android?p=com.funnyadventure.lite";
			break;
		case slideme:
			PERSONAL_CLOSET_FULL_URI = "sam://details?id=com.elnefen.full";
			PERSONAL_CLOSET_LITE_URI = "sam://details?id=com.elnefen.lite";
			MY_WARRANTIES_FULL_URI = "sam://details?id=com.mywarranties.full";
			MY_WARRANTIES_LITE_URI = "sam://details?id=com.mywarranties.lite";
			FASHION_PLACES_FULL_URI = "sam://details?id=com.fashionplaces.full";
			FASHION_PLACES_LITE_URI = "sam://details?id=com.fashionplaces.lite";
			TIDYHOUSE_FULL_URI = "sam://details?id=com.tidyhouse.full";
			TIDYHOUSE_LITE_URI = "sam://details?id=com.tidyhouse.lite";
			AVATARDESIGNER_LITE_URI = "sam://details?id=com.avatardesigner.lite";
			FUNNYADVENTURE_LITE_URI = "sam://details?id=com.funnyadventure.lite";
			break;

		default:
			PERSONAL_CLOSET_FULL_URI = "market://details?id=com.elnefen.full";
			PERSONAL_CLOSET_LITE_URI = "market://details?id=com.elnefen.lite";
			MY_WARRANTIES_FULL_URI = "market://details?id=com.mywarranties.full";
			MY_WARRANTIES_LITE_URI = "market://details?id=com.mywarranties.lite";
			FASHION_PLACES_FULL_URI = "market://details?id=com.fashionplaces.full";
			FASHION_PLACES_LITE_URI = "market://details?id=com.fashionplaces.lite";
			TIDYHOUSE_FULL_URI = "market://details?id=com.tidyhouse.full";
			TIDYHOUSE_LITE_URI = "market://details?id=com.tidyhouse.lite";
			AVATARDESIGNER_LITE_URI = "market://details?id=com.avatardesigner.lite";
			FUNNYADVENTURE_LITE_URI = "market://details?id=com.funnyadventure.lite";
			break;
		}
	}

	/**
	 * Each entry is an eight-digit hex string with alpha first, such as #FF888888, which is
	 * opaque. Upper and lower case hex digits are mixed both across arrays and within a single
	 * array, so string comparisons against these entries must ignore case.
	 */
	public static String[] grayColors = { "#ffcccccc", "#FF888888",
			"#FF808080", "#FFDCDCDC", "#FFD3D3D3", "#FFA9A9A9", "#FF696969",
			"#FF778899", "#FF708090" };

	public static String[] greenColors = { "#FF979870", "#FF008000",
			"#FFADFF2F", "#FF7FFF00", "#FF7CFC00", "#FF00FF00", "#FF32CD32",
			"#FF98FB98", "#FF90EE90", "#FF00FA9A", "#FF00FF7F", "#FF3CB371",
			"#FF2E8B57", "#FF228B22", "#FF006400", "#FF9ACD32", "#FF6B8E23",
			"#FF808000", "#FF556B2F", "#FF66CDAA", "#FF8FBC8F", "#FF20B2AA",
			"#FF008B8B", "#FF008080", "#FF2F4F4F" };

	public static String[] redColors = { "#FFa5232d", "#FFa01e27",
			"#FFFF0000", "#FFCD5C5C", "#FFF08080", "#FFFA8072", "#FFE9967A",
			"#FFFFA07A", "#FFDC143C", "#FFB22222", "#FF8B0000" };

	public static String[] blueColors = { "#FF8c9fa8", "#FF0000FF", "#ff191970",
			"#ff000080", "#ff6495ed", "#ff483d8b", "#ff6a5acd", "#ff7b68ee",
			"#ff8470ff", "#ff0000cd", "#ff4169e1", "#ff1e90ff", "#ff00bfff",
			"#ff87ceeb", "#ff87cefa", "#ff4682b4", "#ffb0c4de", "#ffadd8e6",
			"#ffb0e0e6", "#ffafeeee", "#ff00ced1", "#ff48d1cc", "#ffe0ffff",
			"#ff5f9ea0" };

	public static String[] yellowColors = { "#FFFFFF00", "#FFFFFFE0",
			"#FFFFFACD", "#FFFAFAD2", "#FFFFEFD5", "#FFFFE4B5", "#FFFFDAB9",
			"#FFEEE8AA", "#FFF0E68C", "#FFBDB76B" };

	public static String[] pinkColors = { "#FFFFC0CB", "#FFFFB6C1",
			"#FFFF69B4", "#FFFF1493", "#FFC71585", "#FFDB7093", "#FFFFE4E1" };

	/**
	 * #FFFFA07A appears here and also in redColors, so a lookup that checks the arrays in order
	 * will report whichever family it checks first.
	 */
	public static String[] orangeColors = { "#FFFF7F00", "#FFFFA07A",
			"#FFFF6347", "#FFFF4500", "#FFFF8C00", "#FFFFA500" };

	public static String[] brownColors = { "#FF964B00", "#FFFFF8DC",
			"#FFFFEBCD", "#FFFFE4C4", "#FFFFDEAD", "#FFDEB887", "#FFD2B48C",
			"#FFBC8F8F", "#FFF4A460", "#FFDAA520", "#FFB8860B", "#FFCD853F",
			"#FFD2691E", "#FF8B4513", "#FFA0522D", "#FFA52A2A", "#FF800000" };

	/**
	 * #FF6A5ACD and #FF483D8B appear here and also in blueColors, written there in lower case, so
	 * these two colors belong to both families.
	 */
	public static String[] purpleColors = { "#FFE6E6FA", "#FFD8BFD8",
			"#FFDDA0DD", "#FFEE82EE", "#FFDA70D6", "#FFBA55D3", "#FF9370DB",
			"#FF8A2BE2", "#FF9400D3", "#FF9932CC", "#FF800080", "#FF4B0082",
			"#FF6A5ACD", "#FF483D8B" };

	public static String[] whiteColors = { "#FFFFFFFF", "#FFFFFAFA",
			"#FFF0FFF0", "#FFF5FFFA", "#FFF0FFFF", "#FFF0F8FF", "#FFF8F8FF",
			"#FFF5F5F5", "#FFFFF5EE", "#FFF5F5DC", "#FFFDF5E6", "#FFFFFAF0",
			"#FFFFFFF0", "#FFFAEBD7", "#FFFAF0E6", "#FFFFF0F5" };

	public static String[] blackColors = { "#FF000000", "#FF282828",
			"#FF0A0A0A", "#FF1C1C1C", "#FF1E1E1E" };
}
