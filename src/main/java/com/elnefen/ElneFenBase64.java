package com.elnefen;

import android.util.Base64;

/**
 * Base64 of the backup images, with the calls and output of android.util.Base64.
 */
public class ElneFenBase64 {

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}
}
