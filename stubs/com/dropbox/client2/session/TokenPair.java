// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.session;

public abstract class TokenPair {
	public final String key;
	public final String secret;

	protected TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
