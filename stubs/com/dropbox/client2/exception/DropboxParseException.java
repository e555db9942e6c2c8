// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
	public DropboxParseException() {
		super("DropboxParseException");
	}

	public DropboxParseException(String message) {
		super(message);
	}
}
