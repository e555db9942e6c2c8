/*
 * Base for feed parsers: the constructor resolves the given path through GenericUtils.getServerUrl
 * into feedUrl, and getInputStream opens it for subclasses, returning null when opening fails.
 */
package com.library.mapview;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import com.library.generic.GenericUtils;

public class MapViewXMLParser {
	protected URL feedUrl;

	protected static final String MARKERS = "markers";
	protected static final String MARKER = "marker";
	
	protected MapViewXMLParser(final String feedUrl) {
		try {
			this.feedUrl = new URL(GenericUtils.getServerUrl(feedUrl));
		} 
		catch (MalformedURLException e) { }
	}

	protected InputStream getInputStream() {
		InputStream in = null;
		try {
			in = feedUrl.openConnection().getInputStream();
		} 
		catch (IOException e) { }
		return in;
	}
}
