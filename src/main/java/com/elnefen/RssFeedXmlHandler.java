package com.elnefen;

import android.text.Html;

import com.library.generic.GenericUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an RSS 2.0 feed into one RssFeed per item: title, description as plain text, the
 * publication date as display text, the link and an image link (enclosure, media content or
 * thumbnail, else the first img in the description).
 */
public class RssFeedXmlHandler {

	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	List<RssFeed> getLatestArticles(String url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// CDATA sections become plain text, which Utils.getElementValue reads.
		factory.setCoalescing(true);
		Document document;
		InputStream in = new URL(GenericUtils.getServerUrl(url)).openStream();
		try {
			document = factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		List<RssFeed> articles = new ArrayList<RssFeed>();
		NodeList items = document.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			RssFeed rssFeed = new RssFeed();
			rssFeed.articleId = i;
			rssFeed.title = plainText(Utils.getValue(item, "title"));
			String description = Utils.getValue(item, "description");
			rssFeed.description = plainText(description);
			rssFeed.pubDate = displayDate(Utils.getValue(item, "pubDate").trim());
			rssFeed.url = Utils.getValue(item, "link").trim();
			rssFeed.encodedContent = Utils.getValue(item, "content:encoded");
			rssFeed.imgLink = urlAttribute(item, "enclosure");
			if (rssFeed.imgLink.length() == 0)
				rssFeed.imgLink = urlAttribute(item, "media:content");
			if (rssFeed.imgLink.length() == 0)
				rssFeed.imgLink = urlAttribute(item, "media:thumbnail");
			Matcher matcher = IMG_SRC.matcher(description);
			if (rssFeed.imgLink.length() == 0 && matcher.find())
				rssFeed.imgLink = matcher.group(1);
			articles.add(rssFeed);
		}
		return articles;
	}

	private static String plainText(String html) {
		return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
	}

	/** RFC 822 dates in the locale's format; any other text as it is. */
	private static String displayDate(String pubDate) {
		try {
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(rfc822.parse(pubDate));
		} catch (Exception e) {
			return pubDate;
		}
	}

	private static String urlAttribute(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? ((Element) nodes.item(0)).getAttribute("url") : "";
	}
}
