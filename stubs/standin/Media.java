/*
 * Stand-ins for the Google AJAX image search (http://ajax.googleapis.com/ajax/services/search/images: q, start,
 * rsz), answered from the picture index in data/images.txt, and for the fashion RSS feeds the app reads, each an
 * RSS 2.0 feed built from the articles in data/news.txt (www.wwd.com the men's section, the others the women's).
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.xmlEscape;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class Media {

	static final String[] FEED_HOSTS = { "www.graziadaily.co.uk", "www.vogue.fr", "www.vogue.de", "www.vogue.es",
			"www.vogue.co.jp", "vogue.globo.com", "www.vogue.it", "www.vogue.nl", "feeds.feedburner.com", "www.vogue.com",
			"www.wwd.com" };
	private static final List<String[]> PICTURES = StandInServer.table("images.txt");
	private static final List<String[]> ARTICLES = StandInServer.table("news.txt");

	/** Pictures whose title and keywords hold every word of q; rsz=large pages of 8 (else 4), at most 8 pages. */
	static Reply imageSearch(Request request) {
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] picture : PICTURES) {
			boolean all = true;
			for (String word : request.param("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+"))
				all &= (picture[1] + " " + picture[2]).toLowerCase(Locale.ROOT).contains(word);
			if (all)
				hits.add(picture);
		}
		int size = request.param("rsz", "").equals("large") ? 8 : 4;
		int start = Math.max(0, request.intParam("start", 0));
		List<Object> results = new ArrayList<Object>(), pages = new ArrayList<Object>();
		for (int i = start; i < Math.min(hits.size(), start + size); i++) {
			String[] picture = hits.get(i);
			String url = "http://images.example/pictures/" + picture[0] + "-" + picture[2].replace(' ', '-') + ".jpg";
			// Every result reports 240 by 400 whatever the picture, unlike the real image search,
			// which gave each image's own width and height.
			results.add(obj("GsearchResultClass", "GimageSearch", "width", "240", "height", "400", "titleNoFormatting", picture[1],
					"title", xmlEscape(picture[1]), "url", url, "unescapedUrl", url, "tbUrl", url.replace(".jpg", "_small.jpg")));
		}
		for (int page = 0; page * size < hits.size() && page < 8; page++)
			pages.add(obj("start", String.valueOf(page * size), "label", page + 1));
		return Reply.json(obj("responseData", obj("results", results, "cursor", obj("pages", pages, "estimatedResultCount",
				String.valueOf(hits.size()), "currentPageIndex", start / size)), "responseDetails", null, "responseStatus", 200));
	}

	/** The RSS 2.0 feed of the host's section, newest article first. */
	static Reply feed(Request request) {
		String section = request.host.equals("www.wwd.com") ? "men" : "women";
		StringBuilder items = new StringBuilder();
		DateTimeFormatter rfc822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		List<String[]> articles = new ArrayList<String[]>(ARTICLES);
		articles.sort((a, b) -> b[1].compareTo(a[1]));
		for (String[] article : articles)
			if (article[0].equals(section)) {
				String link = "http://" + request.host + "/news/" + article[2];
				String published = LocalDateTime.parse(article[1].replace(' ', 'T')).atOffset(ZoneOffset.UTC).format(rfc822);
				items.append("<item><title>").append(xmlEscape(article[3])).append("</title><link>").append(link)
						.append("</link><guid>").append(link).append("</guid><pubDate>").append(published)
						.append("</pubDate><description>").append(xmlEscape(article[4])).append("</description><enclosure url=\"")
						.append("http://images.example/news/").append(article[2]).append(".jpg\" type=\"image/jpeg\"/></item>\n");
			}
		return Reply.text(200, "application/rss+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>"
				+ request.host + "</title><link>http://" + request.host + "/</link><description>Fashion news</description>\n"
				+ items + "</channel></rss>\n");
	}
}
