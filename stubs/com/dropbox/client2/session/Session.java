// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.session;

public interface Session {
	enum AccessType { APP_FOLDER, DROPBOX }

	AccessType getAccessType();

	boolean isLinked();

	AccessTokenPair getAccessTokenPair();
}
