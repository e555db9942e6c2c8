/*
 * Uploads one local file into a Dropbox folder, replacing any remote file of the same name, while
 * a horizontal progress dialog shows the percentage. The constructor records the file length and
 * shows the dialog; doInBackground builds an overwrite request and runs it, publishing byte counts
 * that onProgressUpdate converts into percentages. The Cancel button aborts the request held in
 * mRequest. onPostExecute closes the dialog, shows mErrorMsg on failure and deletes the local file
 * whether or not the upload succeeded.
 */
package com.library.dropbox.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.library.generic.GenericUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DropboxUploadFile extends AsyncTask<Void, Long, Boolean> {

	private Context context;
	private DropboxAPI<?> dropboxAPI;
	private String dropboxPath;
	private File mFile;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Read once in the constructor and used only for the percentage; the request itself is given a
	 * fresh mFile.length().
	 */
	private long mFileLen;
	/**
	 * Set by the worker and read by the Cancel button, which can abort only once this request
	 * exists; a press before that does nothing.
	 */
	private DropboxAPI.UploadRequest mRequest;
	private String mErrorMsg = "";
	private final ProgressDialog progressDialog;

	public DropboxUploadFile(Context _context, DropboxAPI<?> api, String _dropboxPath, File file, PowerManager.WakeLock _wakeLock) {
		context = _context;
		wakeLock = _wakeLock;
		mFileLen = file.length();
		dropboxAPI = api;
		dropboxPath = _dropboxPath;
		mFile = file;
		progressDialog = new ProgressDialog(_context);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMessage(context.getResources().getString(R.string.res_uploading));

		progressDialog.setButton(context.getResources().getString(R.string.res_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This will cancel the putFile operation
				if (mRequest != null) {
					mRequest.abort();
				}
			}
		});
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FileInputStream fis = null;
		try {
			// By creating a request, we get a handle to the putFile operation,
			// so we can cancel it later if we want to
			fis = new FileInputStream(mFile);
			// The remote path is the folder plus the local file's name, so dropboxPath needs its
			// trailing separator.
			mRequest = dropboxAPI.putFileOverwriteRequest(dropboxPath + mFile.getName(), fis, mFile.length(), new ProgressListener() {
				@Override
				public long progressInterval() {
					// Update the progress bar every half-second or so
					return 500;
				}

				@Override
				public void onProgress(long bytes, long total) {
					publishProgress(bytes);
				}
			});

			if (mRequest != null) {
				mRequest.upload();
				return true;
			}

		} catch (DropboxUnlinkedException e) {
			mErrorMsg = "This app wasn't authenticated properly.";
		} catch (DropboxFileSizeException e) {
			mErrorMsg = "This file is too big to upload";
		} catch (DropboxPartialFileException e) {
			// A partially sent file is reported with the upload-canceled text.
			mErrorMsg = context.getResources().getString(R.string.res_uploadcanceled);
		} catch (DropboxServerException e) {
			// Server responded with an error code
			switch (e.error) {
			case DropboxServerException._401_UNAUTHORIZED:
			case DropboxServerException._403_FORBIDDEN:
			case DropboxServerException._404_NOT_FOUND:
			default:
			}
			mErrorMsg = e.body.userError;
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		} catch (DropboxIOException e) {
			mErrorMsg = "Network error.  Try again.";
		} catch (DropboxParseException e) {
			mErrorMsg = "Dropbox error.  Try again.";
		} catch (DropboxException e) {
			mErrorMsg = "Unknown error.  Try again.";
		} catch (FileNotFoundException e) {
			mErrorMsg = "Local file not found.";
		} finally {
			// Closes the input stream on every path, including failures, before onPostExecute
			// runs.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		// A null request ends here with an empty error message.
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest whole percent: 2,500 of 10,000 bytes gives 25.0 + 0.5 = 25.5,
		// shown as 25. For an empty file the division yields NaN, which the int cast turns into 0.
		int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
		progressDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		// On success no message is shown; the dismissed dialog is the only sign.
		if (!result) {
			GenericUtils.showError(context, mErrorMsg);
		}
		// Deletes the local file after both success and failure, and the result of delete is not
		// checked.
		if (mFile != null) {
			mFile.delete();
		}
	}
}
