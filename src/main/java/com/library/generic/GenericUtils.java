/*
 * Stateless static helpers for bitmaps, colours, files, device and UI tasks, text and network
 * reads. Colour effects go through drawWithFilter, which draws into a new ARGB_8888 bitmap, while
 * pixel edits read with getPixels and write back with setPixels in place. The sampled decoders
 * read the bounds first, choose a sample size with calculateInSampleSize, then decode. Network
 * reads pass through download, which rewrites the URL with getServerUrl and feeds decodeStream and
 * getJSONObject. readAll serves both the network and the encrypted-file paths.
 */
package com.library.generic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.generic.GenericConstants.apkOutputTypes;
import com.library.generic.GenericConstants.calculateInSampleSizeTypes;
import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericConstants.reportTypes;

/**
 * Static helpers shared by the apps: bitmaps, colours, files, device and UI, text and network.
 */
public class GenericUtils {

	/** Fixed app key of the encrypted bitmap files (AES/CBC/PKCS5Padding, 128 bit). */
	private static final byte[] FILE_KEY = "ElneFenModelKey1".getBytes();
	/**
	 * Paired with FILE_KEY in fileCipher for both directions; a file decrypts only with the same
	 * pair that wrote it.
	 */
	private static final byte[] FILE_IV = "ElneFenModelIv01".getBytes();

	// ------------------------------------------------------------------ servers

	/**
	 * The one setting for outside servers: with the system property "server.url" set, every outside
	 * url becomes server.url + "/" + host + path(+?query); unset, the url is returned unchanged.
	 */
	public static String getServerUrl(String url) {
		// Read on every call, so a change to the property takes effect on the next URL.
		String server = System.getProperty("server.url");
		if (server == null || server.length() == 0 || url == null)
			return url;
		// A URL without a scheme separator is returned unchanged.
		int start = url.indexOf("://");
		if (start < 0)
			return url;
		String rest = url.substring(start + 3);
		// Trailing slashes are trimmed so the check below recognises URLs that were already
		// rewritten, and a second call does not prefix the server twice.
		while (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		if (url.startsWith(server + "/"))
			return url;
		int end = rest.length();
		int slash = rest.indexOf('/');
		int query = rest.indexOf('?');
		if (slash >= 0) end = slash;
		if (query >= 0 && query < end) end = query;
		// '|' (Places types) is no legal URI character for a local HTTP server: it goes percent-encoded.
		return (server + "/" + rest.substring(0, end) + rest.substring(end)).replace("|", "%7C");
	}

	// ------------------------------------------------------------------ bitmaps

	/**
	 * Hue rotation in degrees for values below 360; 360 and above give grey icons, lightened by
	 * two steps per unit over 360 (390 = light grey).
	 */
	public static ColorFilter GetColorMatrixColorFilterFromHue(int hue) {
		ColorMatrix cm = new ColorMatrix();
		// Grey branch: 390 adds 60 to each channel after desaturating, 360 gives plain grey, and
		// from 488 on the lift is capped at 255, which gives white.
		if (hue >= 360) {
			cm.setSaturation(0);
			float lift = Math.min(255, (hue - 360) * 2);
			cm.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, lift, 0, 1, 0, 0, lift, 0, 0, 1, 0, lift, 0, 0, 0, 1, 0 }));
		} else {
			// Hue rotation around the luminance weights 0.213, 0.715 and 0.072; hue 0 gives c = 1
			// and s = 0, and the matrix becomes the identity.
			double a = Math.toRadians(hue);
			float c = (float) Math.cos(a), s = (float) Math.sin(a);
			float lr = 0.213f, lg = 0.715f, lb = 0.072f;
			cm.set(new float[] {
					lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
					lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
					lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
					0, 0, 0, 1, 0 });
		}
		return new ColorMatrixColorFilter(cm);
	}

	private static Bitmap drawWithFilter(Bitmap bitmap, ColorFilter filter) {
		// The source is left untouched; the result is a new ARGB_8888 bitmap whatever the source's
		// config.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	public static Bitmap BitmapToColor(Bitmap bitmap, int hue) {
		return drawWithFilter(bitmap, GetColorMatrixColorFilterFromHue(hue));
	}

	/** Grey, half transparent copy. */
	public static Bitmap BitmapToDisabled(Bitmap bitmap) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		// After greying, the alpha row halves alpha, so an opaque 255 becomes about 128.
		cm.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.5f, 0 }));
		return drawWithFilter(bitmap, new ColorMatrixColorFilter(cm));
	}

	/** Replaces, in place, every pixel of the RGB colour from by the RGB of to (alpha kept). */
	public static void FromColorToColor(Bitmap bitmap, int from, int to) {
		int[] pixels = getPixels(bitmap);
		// The match ignores alpha, so 0xFF000000 also matches half-transparent black pixels; the
		// bitmap must be mutable for setPixels.
		int rgbFrom = from & 0xFFFFFF, rgbTo = to & 0xFFFFFF;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFFFFFF) == rgbFrom)
				pixels[i] = (pixels[i] & 0xFF000000) | rgbTo;
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public static Bitmap decodeResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels; the second
		// decode uses the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, calculateInSampleSizeTypes.others);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, calculateInSampleSizeTypes.others);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeByteArray(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, calculateInSampleSizeTypes.others);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Synchronous download and decode at full size; null on any failure. */
	public static Bitmap decodeStream(String url) {
		try {
			// download gives null on any status other than 200; OutOfMemoryError is caught too, so
			// a huge image yields null instead of crashing.
			byte[] data = download(url);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Synchronous download and sampled decode; null on any failure. */
	public static Bitmap decodeStream(String url, int reqWidth, int reqHeight) {
		try {
			byte[] data = download(url);
			return data == null ? null : decodeByteArray(data, reqWidth, reqHeight);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Power of two sample size. others: the largest size keeping both sides at or above the
	 * requested ones; myWarranties: the rounded ratio of the larger side.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,
			calculateInSampleSizeTypes type) {
		int height = options.outHeight, width = options.outWidth;
		int inSampleSize = 1;
		// A size of zero or less, including the -1 that BitmapFactory reports when it cannot read
		// the bounds, gives 1.
		if (reqWidth <= 0 || reqHeight <= 0 || height <= 0 || width <= 0)
			return 1;
		if (type == calculateInSampleSizeTypes.myWarranties) {
			// Rounded ratios need not be powers of two: 1800x1800 into 600x600 gives 3, and 3000
			// wide by 2000 high into 800x600 gives max(3, 4) = 4.
			if (height > reqHeight || width > reqWidth)
				inSampleSize = Math.max(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
			return Math.max(1, inSampleSize);
		}
		// Doubles while both halved sides stay at or above the request: 4000x3000 into 1000x700
		// gives 2 (2000x1500), then 4 (1000x750), and stops before 8 (500 < 1000), so the result
		// is 4.
		while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public static int[] getPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	public static Bitmap getResizedImage(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/** Crops to the box of the pixels that are not fully transparent. */
	public static Bitmap AutoCrop(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = getPixels(bitmap);
		// The bounds start past the far edges and at -1, so the first visible pixel sets all four;
		// right still at -1 means a fully transparent image.
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (Color.alpha(pixels[y * w + x]) != 0) {
					if (x < left) left = x;
					if (x > right) right = x;
					if (y < top) top = y;
					if (y > bottom) bottom = y;
				}
		// With nothing to crop, the same instance comes back, not a copy.
		if (right < 0 || (left == 0 && top == 0 && right == w - 1 && bottom == h - 1))
			return bitmap;
		return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
	}

	/**
	 * On a worker thread, makes transparent, in place, the area joined to the corners whose colour
	 * is near the top-left corner's (flood fill), then sends an empty message to the handler.
	 */
	public static void AutoEraseBackGround(Context context, final Bitmap bitmap, final Handler handler) {
		// Writes into the caller's bitmap from its own thread; the bitmap must be mutable and
		// should not be drawn or changed until the handler's message arrives.
		new Thread(new Runnable() {
			public void run() {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				int[] pixels = getPixels(bitmap);
				// The reference is always the top-left pixel; a corner farther than the tolerance
				// from it is dropped when it is polled.
				int ref = pixels[0];
				boolean[] seen = new boolean[w * h];
				ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
				// A pixel is marked as seen when it is queued, so each pixel enters the queue
				// once; in a one-pixel-wide or one-pixel-tall image the corners coincide and the
				// mark prevents duplicates.
				int[] corners = { 0, w - 1, (h - 1) * w, h * w - 1 };
				for (int c : corners)
					if (!seen[c]) { seen[c] = true; queue.add(c); }
				while (!queue.isEmpty()) {
					int p = queue.poll();
					int color = pixels[p];
					// Fully transparent pixels are always cleared; the others are cleared when the
					// summed channel differences are at most 60. For example, white and
					// (235,235,240) differ by 20 + 20 + 15 = 55, so that pixel is erased; pixels
					// beyond the tolerance form the edge.
					if (Color.alpha(color) != 0 && (Math.abs(Color.red(color) - Color.red(ref))
							+ Math.abs(Color.green(color) - Color.green(ref)) + Math.abs(Color.blue(color) - Color.blue(ref))) > 60)
						continue;
					pixels[p] = Color.TRANSPARENT;
					int x = p % w, y = p / w;
					// -1 marks a neighbour off the image; the x checks keep p - 1 and p + 1 from
					// wrapping onto the previous or next row.
					int[] next = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
					for (int n : next)
						if (n >= 0 && !seen[n]) { seen[n] = true; queue.add(n); }
				}
				bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** The highest alpha of the image (0..255). */
	public static int getAlpha(Bitmap bitmap) {
		int max = 0;
		for (int p : getPixels(bitmap))
			max = Math.max(max, Color.alpha(p));
		return max;
	}

	/** Copy whose alpha is scaled so that its highest alpha becomes alpha (0..255). */
	public static Bitmap adjustedAlpha(Bitmap bitmap, int alpha) {
		// The copy is made before any change and the maximum comes from the original; a fully
		// transparent image comes back as an unchanged copy.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int max = getAlpha(bitmap);
		if (max == 0)
			return result;
		int[] pixels = getPixels(result);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (Math.min(255, Color.alpha(pixels[i]) * alpha / max) << 24) | (pixels[i] & 0xFFFFFF);
		result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
		return result;
	}

	/** Copy with the contrast changed by value (-90..90; 0 leaves it). */
	public static Bitmap adjustedContrast(Bitmap bitmap, int value) {
		// Scales each channel around mid grey: with value 50 the scale is 1.5 and the offset
		// -63.75, so 127.5 stays put and 200 becomes 236.25; -100 turns everything grey.
		float scale = (value + 100) / 100f;
		float translate = (-0.5f * scale + 0.5f) * 255f;
		ColorMatrix cm = new ColorMatrix(new float[] { scale, 0, 0, 0, translate, 0, scale, 0, 0, translate, 0, 0,
				scale, 0, translate, 0, 0, 0, 1, 0 });
		return drawWithFilter(bitmap, new ColorMatrixColorFilter(cm));
	}

	/** Mutable ARGB_8888 copy, or null when it cannot be made. */
	public static Bitmap TransformToAlphaBitmap(Bitmap bitmap) {
		try {
			// Always a new mutable copy, even when the source is already ARGB_8888.
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap getBitmapFromDrawable(Drawable drawable) {
		// The BitmapDrawable's own bitmap is returned, so changes to it show in the drawable too.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size report -1 and get a 1x1 bitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	// ------------------------------------------------------------------ colours

	public static int getColorFromElementColor(elementColor color) {
		switch (color) {
		case black: return Color.BLACK;
		case white: return Color.WHITE;
		case blue: return Color.BLUE;
		// gray maps to LTGRAY, which is why getElementColorFromColor checks Color.GRAY separately.
		case gray: return Color.LTGRAY;
		case green: return Color.GREEN;
		case red: return Color.RED;
		case yellow: return Color.YELLOW;
		case orange: return 0xFFFFA500;
		case brown: return 0xFFA52A2A;
		case pink: return 0xFFFF69B4;
		case purple: return 0xFF800080;
		case fuchsia: return 0xFFFF00FF;
		case magenta: return 0xFFCA1F7B;
		case cyan: return Color.CYAN;
		case another: return Color.DKGRAY;
		case beige: return 0xFFF5F5DC;
		case khaki: return 0xFFF0E68C;
		case lilac: return 0xFFC8A2C8;
		case turquoise: return 0xFF40E0D0;
		case wine: return 0xFF722F37;
		case gold: return 0xFFFFD700;
		case silver: return 0xFFC0C0C0;
		case coral: return 0xFFFF7F50;
		default: return Color.TRANSPARENT;
		}
	}

	/**
	 * The element colour of a named colour (getColorFromElementColor) or of a shade of the
	 * GenericConstants lists; none when it matches nothing.
	 */
	public static elementColor getElementColorFromColor(int color) {
		// 0 is transparent, which the default case also returns, so it is caught before the loop.
		if (color == 0)
			return elementColor.none;
		// The first match in enum order wins; 0xFFFF00FF is fuchsia, and magenta has its own
		// value.
		for (elementColor ec : elementColor.values())
			if (ec != elementColor.none && getColorFromElementColor(ec) == color)
				return ec;
		if (color == Color.GRAY)
			return elementColor.gray;
		// A parallel array with groups: lists[i] belongs to groups[i], so a new list needs its
		// group at the same index. Each call parses every string again.
		String[][] lists = { GenericConstants.blackColors, GenericConstants.whiteColors, GenericConstants.grayColors,
				GenericConstants.blueColors, GenericConstants.greenColors, GenericConstants.redColors,
				GenericConstants.yellowColors, GenericConstants.orangeColors, GenericConstants.brownColors,
				GenericConstants.pinkColors, GenericConstants.purpleColors };
		elementColor[] groups = { elementColor.black, elementColor.white, elementColor.gray, elementColor.blue,
				elementColor.green, elementColor.red, elementColor.yellow, elementColor.orange, elementColor.brown,
				elementColor.pink, elementColor.purple };
		for (int i = 0; i < lists.length; i++)
			for (String s : lists[i])
				if (Color.parseColor(s) == color)
					return groups[i];
		return elementColor.none;
	}

	// ------------------------------------------------------------------ files

	public static Bitmap loadBitmapFromFile(String dir, String name) {
		try {
			// Null for a missing file or a failed decode, OutOfMemoryError included.
			File file = new File(dir, name);
			if (!file.exists())
				return null;
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File saveBitmapToFile(String dir, String name, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		try {
			// Creates any missing folders and overwrites an existing file; the quality value has
			// no effect on PNG, which is lossless.
			new File(dir).mkdirs();
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// Closed in finally; a failure in compress or close returns null and can leave a
				// partial file.
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Cipher fileCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A new Cipher on each call, since an instance keeps state between init and doFinal.
		cipher.init(mode, new SecretKeySpec(FILE_KEY, "AES"), new IvParameterSpec(FILE_IV));
		return cipher;
	}

	public static Bitmap loadEncryptedBitmapFromFile(String dir, String name) {
		try {
			File file = new File(dir, name);
			if (!file.exists())
				return null;
			// The whole file is read into memory and decrypted in one doFinal; bad padding from a
			// wrong key or a damaged file is caught and gives null.
			byte[] data = fileCipher(Cipher.DECRYPT_MODE).doFinal(readAll(new FileInputStream(file)));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File saveEncryptedBitmapToFile(String dir, String name, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The PNG bytes are encrypted as one block and the file holds only ciphertext, so only
			// loadEncryptedBitmapFromFile can read it back.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			new File(dir).mkdirs();
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(fileCipher(Cipher.ENCRYPT_MODE).doFinal(bos.toByteArray()));
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Deletes the files (not the folders) in dir. */
	public static void deleteTempFiles(String dir) {
		if (dir == null)
			return;
		// listFiles is null for a missing path or a plain file; subfolders and their contents are
		// left alone.
		File[] files = new File(dir).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					f.delete();
	}

	public static void deleteTempFile(String dir, String name) {
		// The result of delete is ignored; a missing file is no error.
		new File(dir, name).delete();
	}

	public static void copyFile(String from, String to) throws IOException {
		File target = new File(to);
		// Creates the parent folders; an existing target is overwritten.
		if (target.getParentFile() != null)
			target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void deleteDirectory(File dir) throws IOException {
		// Depth first, since a folder must be empty before it can be deleted; a missing path is no
		// error, and the first failure throws and leaves the rest in place.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null)
				for (File f : files)
					deleteDirectory(f);
		}
		if (dir.exists() && !dir.delete())
			throw new IOException("Cannot delete " + dir);
	}

	// ------------------------------------------------------------------ device and UI

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The Maps v1 add-on library is on the device: a system shared library (see uses-library in the manifest). */
	public static boolean isGoogleMapsInstalled(Context context) {
		// Looks for the maps add-on name among the system's shared libraries, the same name a
		// manifest's uses-library entry refers to.
		String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
		return libraries != null && java.util.Arrays.asList(libraries).contains("com.google.android.maps");
	}

	public static boolean hasCallPhonePermision(Context context, String packageName) {
		return context.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE,
				packageName) == PackageManager.PERMISSION_GRANTED;
	}

	/** A message box on an activity, a toast otherwise. */
	public static void showError(Context context, String message) {
		// An AlertDialog needs an activity window; any other context gets a toast.
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
					.setPositiveButton(R.string.res_accept, null).show();
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/** Opens a mail to email with the report and the stack trace of throwable, if any. */
	public static void sendErrorReport(Context context, String report, Throwable throwable, String email,
			String appName, reportTypes reportType) {
		StringBuilder body = new StringBuilder();
		if (report != null)
			body.append(report);
		if (throwable != null) {
			StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));
			body.append("\n\nStack trace:\n").append(sw);
		}
		String subject = appName;
		// The switch has no default, so other report types keep appName alone as the subject.
		switch (reportType) {
		case error: subject += " - error report"; break;
		case report: subject += " - report"; break;
		case forgotPassword: subject += " - forgotten password"; break;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK; the catch covers devices with no mail app.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds a one hour event to the first calendar; returns its id, 0 on failure. */
	public static long AddCalendarEntry(Context context, String title, String description, long startMillis) {
		try {
			ContentResolver cr = context.getContentResolver();
			// Takes the first row the provider returns, with no filter or sort; a missing calendar
			// permission throws SecurityException, which is caught, and the result is 0.
			Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID }, null, null, null);
			if (cursor == null)
				return 0;
			long calendarId;
			try {
				if (!cursor.moveToFirst())
					return 0;
				calendarId = cursor.getLong(0);
			} finally {
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			values.put(CalendarContract.Events.TITLE, title);
			values.put(CalendarContract.Events.DESCRIPTION, description);
			values.put(CalendarContract.Events.DTSTART, startMillis);
			// The end is 3,600,000 ms after the start; the provider requires a time zone for
			// events that are not all-day.
			values.put(CalendarContract.Events.DTEND, startMillis + 3600000L);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
			if (uri == null)
				return 0;
			Toast.makeText(context, R.string.res_calendarentry_added, Toast.LENGTH_SHORT).show();
			// The id is parsed from the returned URI; the toast shows only after a successful
			// insert.
			return ContentUris.parseId(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void DeleteCalendarEntry(Context context, long id) {
		try {
			// The toast shows only when a row was actually deleted.
			if (context.getContentResolver().delete(
					ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null) > 0)
				Toast.makeText(context, R.string.res_calendarentry_deleted, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Drops the drawables and children of a finished screen so its bitmaps can be freed. */
	public static void unbindReferences(View view) {
		if (view == null)
			return;
		// Clearing the callback drops the drawable's reference back to the view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindReferences(group.getChildAt(i));
			// AdapterView does not support removeAllViews and throws, so its children are only
			// unbound.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/** Sets text with each case-insensitive occurrence of filter highlighted. */
	public static void SetTextWithHighLight(TextView textView, String text, String filter) {
		// An empty filter would match at the same index forever, so it takes the plain path.
		if (text == null || filter == null || filter.length() == 0) {
			textView.setText(text);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		int index = indexOfIgnoreCase(text, filter, 0);
		while (index >= 0) {
			spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), index, index + filter.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search continues after each match, so matches never overlap: "aaa" with "aa"
			// highlights only the first two letters.
			index = indexOfIgnoreCase(text, filter, index + filter.length());
		}
		textView.setText(spannable);
	}

	private static int indexOfIgnoreCase(String text, String filter, int from) {
		// regionMatches compares char by char and keeps the indexes aligned with text, unlike
		// lowercasing, which can change a string's length.
		for (int i = from; i + filter.length() <= text.length(); i++)
			if (text.regionMatches(true, i, filter, 0, filter.length()))
				return i;
		return -1;
	}

	// ------------------------------------------------------------------ text

	/** Medium date of the default locale; "" for null. */
	public static String calendarToString(Calendar calendar) {
		if (calendar == null)
			return "";
		return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
	}

	public static ArrayList<String> StringsWithComaToList(String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null)
			for (String s : text.split(","))
				if (s.length() > 0)
					list.add(s);
		return list;
	}

	/**
	 * This is the inverse of StringsWithComaToList only when no item is empty or contains a comma.
	 */
	public static String ListToStringsWithComa(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (String s : list) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(s);
			}
		return sb.toString();
	}

	public static String numberFormat(int number) {
		// Grouped by the default locale, for example 1234567 as "1,234,567" in English.
		return NumberFormat.getInstance().format(number);
	}

	/** Amount in the default locale's currency with two decimals. */
	public static String currencyFormat(double amount) {
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(amount);
	}

	public static String[] enumNameToStringArray(Enum<?>[] values) {
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++)
			names[i] = values[i].name();
		return names;
	}

	public static String GetAppStoreName(apkOutputTypes store) {
		switch (store) {
		case google: return "Google Play";
		case samsung: return "Samsung Galaxy Store";
		case opera: return "Opera Mobile Store";
		case yandex: return "Yandex.Store";
		case amazon: return "Amazon Appstore";
		case nook: return "NOOK Apps";
		case slideme: return "SlideME";
		case mobango: return "Mobango";
		case aptoide: return "Aptoide";
		case lg: return "LG SmartWorld";
		case mobiroo: return "Mobiroo";
		case openmobileww: return "OpenMobile";
		case appland: return "AppLand";
		case androidpit: return "AndroidPIT";
		case SocIo: return "SocIo";
		default: return store.name();
		}
	}

	// ------------------------------------------------------------------ network

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The stream is closed even when a read fails.
			while ((n = in.read(buffer)) > 0)
				bos.write(buffer, 0, n);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/** GET through getServerUrl; the body on 200, else null. */
	private static byte[] download(String url) throws IOException {
		// Times out after 15 s to connect and 30 s to read; any other status than 200 gives null.
		HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl(url)).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** HTTP GET and parse; null on any failure. */
	public static JSONObject getJSONObject(String url) {
		try {
			byte[] data = download(url);
			// Always decoded as UTF-8, whatever charset the server declares; a JSONException is
			// caught and gives null.
			return data == null ? null : new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The value of key as a string (numbers and booleans too); "" when absent or null. */
	public static String getJsonObjectString(JSONObject jsonObject, String key) {
		if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key))
			return "";
		// Numbers and booleans come back as text, so 5 becomes "5".
		return jsonObject.optString(key, "");
	}
}
