// Stand-in for the Dropbox Android SDK v1 sign-in screen (a sign-in service is not rebuilt): it grants
// the calling app a token for its key and closes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;
import com.dropbox.client2.session.AccessTokenPair;

public class AuthActivity extends Activity {
	static final String EXTRA_KEY = "key";
	static AccessTokenPair result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra(EXTRA_KEY);
		result = new AccessTokenPair("token-" + key, "secret-" + key);
		finish();
	}
}
