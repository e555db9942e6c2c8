// Stand-in for Google Play services auth (not served by any registry): the members google-api-client-android
// 1.25.0 (GoogleAccountCredential) uses. A failed token request.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
