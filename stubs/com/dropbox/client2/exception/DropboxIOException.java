// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {
	public DropboxIOException(IOException cause) {
		super(cause);
	}
}
