/*
 * A stand-in for the sample-data download (https://data.example/download/TestData_<width>.xml): the closet in
 * data/closet.txt (elements, outfits, calendar days, packings) written in the app's backup format
 * (ElneFenApplication.backUp, read by ElneFenSaxParser), with generated pictures sized for the screen width in the
 * file name.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class SampleData {

	static Reply answer(Request request) throws Exception {
		Matcher matcher = Pattern.compile("/download/TestData_(\\d+)\\.xml").matcher(request.path);
		if (!matcher.matches())
			return Reply.notFound();
		int width = Math.max(120, Math.min(1200, Integer.parseInt(matcher.group(1))));
		int cell = width / 3;
		long now = System.currentTimeMillis();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
		int elements = 0, outfits = 0, schedulers = 0, packings = 0;
		for (String[] row : StandInServer.table("closet.txt"))
			if (row[0].equals("e")) {
				xml.append("\t<element>\n\t\t<idElement>").append(++elements).append("</idElement>\n");
				tag(xml, "name", URLEncoder.encode(row[1], StandardCharsets.UTF_8.name()));
				tag(xml, "image", picture(cell, cell * 4 / 3, row[6]));
				tag(xml, "category", row[2]);
				tag(xml, "subCategory", row[3]);
				tag(xml, "color", row[4]);
				tag(xml, "brand", URLEncoder.encode(row[5], StandardCharsets.UTF_8.name()));
				tag(xml, "purchaseDate", String.valueOf(now));
				tag(xml, "statusDate", String.valueOf(now));
				xml.append("\t</element>\n");
			} else if (row[0].equals("o")) {
				xml.append("\t<outfit>\n\t\t<idOutfit>").append(++outfits).append("</idOutfit>\n");
				tag(xml, "name", URLEncoder.encode(row[1], StandardCharsets.UTF_8.name()));
				tag(xml, "image", picture(width / 2, width * 2 / 3, row[1]));
				tag(xml, "createDate", String.valueOf(now));
				String[] ids = row[2].split(",");
				for (int i = 0; i < ids.length; i++)
					xml.append("\t\t<elementinoutfit>\n\t\t\t<idElement>").append(ids[i]).append("</idElement>\n\t\t\t<left>")
							.append(i % 3 * cell).append("</left>\n\t\t\t<top>").append(i / 3 * cell * 4 / 3).append("</top>\n\t\t\t<width>")
							.append(cell).append("</width>\n\t\t\t<height>").append(cell * 4 / 3).append("</height>\n\t\t</elementinoutfit>\n");
				xml.append("\t</outfit>\n");
			} else if (row[0].equals("s")) {
				xml.append("\t<scheduler>\n\t\t<idScheduler>").append(++schedulers).append("</idScheduler>\n");
				for (int kind = 0; kind < 2; kind++) {
					String[] ids = row[2 + kind].split(",");
					for (int i = 0; i < ids.length; i++)
						if (!ids[i].isEmpty())
							tag(xml, (kind == 0 ? "idOutfit" : "idElement") + (i > 0 ? String.valueOf(i + 1) : ""), ids[i]);
				}
				if (row[1].startsWith("w"))
					tag(xml, "dayOfWeek", row[1].substring(1));
				else
					tag(xml, "date", day(row[1]));
				tag(xml, "description", URLEncoder.encode(row[4], StandardCharsets.UTF_8.name()));
				xml.append("\t</scheduler>\n");
			} else {
				xml.append("\t<packing>\n\t\t<idPacking>").append(++packings).append("</idPacking>\n");
				tag(xml, "name", URLEncoder.encode(row[1], StandardCharsets.UTF_8.name()));
				tag(xml, "image", picture(cell, cell, row[5]));
				tag(xml, "date", day(row[2]));
				for (int type = 0; type < 2; type++) // DataManager.objectTypes ordinals: 0 closetElement, 1 outfit
					for (String id : row[3 + type].split(","))
						if (!id.isEmpty())
							xml.append("\t\t<object>\n\t\t<idPacking>").append(packings).append("</idPacking>\n\t\t\t<objectType>").append(type)
									.append("</objectType>\n\t\t\t<idObject>").append(id).append("</idObject>\n\t\t<isChecked>false</isChecked>\n\t\t</object>\n");
				xml.append("\t</packing>\n");
			}
		return Reply.text(200, "application/xml", xml.append("</data>").toString());
	}

	private static void tag(StringBuilder xml, String name, String value) {
		xml.append("\t\t<").append(name).append('>').append(value).append("</").append(name).append(">\n");
	}

	/** Today plus the given number of days, in milliseconds as backUp writes dates. */
	private static String day(String days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
		return String.valueOf(calendar.getTimeInMillis());
	}

	private static String picture(int width, int height, String colour) throws Exception {
		return Base64.getEncoder().encodeToString(StandInServer.picture(width, height, StandInServer.colorFor(colour), "png"));
	}
}
