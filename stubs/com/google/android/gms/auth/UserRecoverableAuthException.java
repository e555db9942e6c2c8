// Stand-in for Google Play services auth (not served by any registry): the members google-api-client-android
// 1.25.0 (GoogleAccountCredential) uses. A token request the user can fix on the screen the intent opens.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
