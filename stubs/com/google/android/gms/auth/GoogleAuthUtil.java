// Stand-in for Google Play services auth (not served by any registry): the members google-api-client-android
// 1.25.0 (GoogleAccountCredential) uses. The sign-in service is not rebuilt: an account of type com.google on
// the device gets a bearer token for the scope at once; the stand-in server only checks that one is sent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
			if (account.name.equals(accountName))
				return "standin-" + Integer.toHexString((accountName + " " + scope).hashCode());
		throw new GoogleAuthException("BadUsername");
	}

	/** Tokens are not cached here, so there is nothing to drop. */
	public static void invalidateToken(Context context, String token) {
	}
}
