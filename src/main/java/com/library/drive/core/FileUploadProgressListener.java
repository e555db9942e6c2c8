package com.library.drive.core;

import android.app.ProgressDialog;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Mirrors Drive upload progress onto the given dialog, which must be non-null; only the
 * in-progress state moves the bar.
 */
public class FileUploadProgressListener implements MediaHttpUploaderProgressListener {

	/**
	 * Declaration of variables
	 */
	private ProgressDialog progressDialog;

	/**
	 * Constructor
	 * @param progressDialog progressDialog
	 */
	public FileUploadProgressListener(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public void progressChanged(MediaHttpUploader uploader) throws IOException {
		// Cancel interrupts the transfer thread, which blocking HTTP I/O does not notice, so the
		// transfer stops here, before its next request.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		if (uploader != null) {
			switch (uploader.getUploadState()) {
			case MEDIA_COMPLETE:
				break;
			case MEDIA_IN_PROGRESS:
				// The fraction is scaled to the dialog's 0 to 100 range, truncating, so 0.999
				// shows 99.
				int progress = (int) (100 * uploader.getProgress());
				progressDialog.setProgress(progress);
				break;
			case NOT_STARTED:
				break;
			default:
				break;
			}
		}
	}
}
