// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
	public DropboxPartialFileException() {
		super("DropboxPartialFileException");
	}

	public DropboxPartialFileException(String message) {
		super(message);
	}
}
