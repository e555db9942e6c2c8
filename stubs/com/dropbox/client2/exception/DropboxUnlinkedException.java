// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException() {
		super("DropboxUnlinkedException");
	}

	public DropboxUnlinkedException(String message) {
		super(message);
	}
}
