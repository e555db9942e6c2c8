/*
 * Plain data holder for one RSS article's ids, texts, links and content.
 */
package com.elnefen;

/**
 * RSS Feed information class.
 *
 */
public class RssFeed {
	long feedId;
	long articleId;
	String title;
	String description;
	String pubDate;
	String url;
	String imgLink;
	String encodedContent;
}
