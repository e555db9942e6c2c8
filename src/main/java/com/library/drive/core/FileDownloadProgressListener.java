package com.library.drive.core;

import android.app.ProgressDialog;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Mirrors Drive download progress onto the given dialog, which must be non-null; only the
 * in-progress state moves the bar.
 */
public class FileDownloadProgressListener implements MediaHttpDownloaderProgressListener {

	/**
	 * Declaration of variables
	 */
	private ProgressDialog progressDialog;

	/**
	 * Constructor
	 * @param progressDialog progressDialog
	 */
	public FileDownloadProgressListener(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public void progressChanged(MediaHttpDownloader downloader)
			throws IOException {
		// Cancel interrupts the transfer thread, which blocking HTTP I/O does not notice, so the
		// transfer stops here, before its next request.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		if (downloader != null) {
			switch (downloader.getDownloadState()) {
			case MEDIA_COMPLETE:
				break;
			case MEDIA_IN_PROGRESS:
				// The fraction is scaled to the dialog's 0 to 100 range, truncating, so 0.427
				// shows 42.
				int progress = (int) (100 * downloader.getProgress());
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
