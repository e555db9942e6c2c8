// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
	public DropboxFileSizeException() {
		super("DropboxFileSizeException");
	}

	public DropboxFileSizeException(String message) {
		super(message);
	}
}
