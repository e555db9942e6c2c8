// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only. Sign-in is
// not rebuilt: startAuthentication opens AuthActivity, which grants this app a token at once.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Takes its token in finishAuthentication from AuthActivity's static result, which all sessions
 * share and which start and finish clear; isLinked means a token is held.
 */
public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		this(appKeyPair, accessType, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
		this.accessTokenPair = accessTokenPair;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void startAuthentication(Context context) {
		AuthActivity.result = null;
		context.startActivity(new Intent(context, AuthActivity.class).putExtra(AuthActivity.EXTRA_KEY, appKeyPair.key)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public boolean authenticationSuccessful() {
		return AuthActivity.result != null;
	}

	public void finishAuthentication() throws IllegalStateException {
		if (AuthActivity.result == null)
			throw new IllegalStateException("Not authenticated");
		accessTokenPair = AuthActivity.result;
		AuthActivity.result = null;
	}
}
