/*
 * Downloads one Dropbox file into a local temporary folder on a background thread while a
 * horizontal progress dialog shows the percentage. doInBackground first reads the remote metadata
 * to learn the size, then streams the content into a local file, publishing byte counts that
 * onProgressUpdate turns into percentages of that size. The Cancel button and the worker share
 * mCanceled, mErrorMsg and mFos. onPostExecute closes the dialog and either calls the listener
 * from setOnDownloadFileFinishedListener or shows mErrorMsg.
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
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.library.generic.GenericUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxDownloadFile extends AsyncTask<Void, Long, Boolean> {
	
	/**
	 * Optional; when unset, a successful download ends without any callback, and it must be set
	 * before the task completes to be called.
	 */
	private OnDownloadFileFinishedListener onDownloadFileFinishedListener;

	private Context context;
	private DropboxAPI<?> dropboxAPI;
	private String dropboxPath;
	private String dropboxFileName;
	private Long mFileLen;
	private String tempPath;
	private boolean mCanceled;
	/**
	 * Starts empty, so a failure path that sets no message, such as an unlinked session, shows an
	 * empty error.
	 */
	private String mErrorMsg = "";
	/**
	 * Shared with the Cancel button, which closes it to abort the transfer; the worker's finally
	 * block closes it too.
	 */
	private FileOutputStream mFos;
	private final ProgressDialog progressDialog;

	public DropboxDownloadFile(Context _context, DropboxAPI<?> api, String _dropboxPath, String _dropboxFileName, String _tempPath, PowerManager.WakeLock _wakeLock) {
		context = _context;

		dropboxAPI = api;
		dropboxPath = _dropboxPath;
		dropboxFileName = _dropboxFileName;
		tempPath = _tempPath;
		progressDialog = new ProgressDialog(_context);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMessage(_context.getResources().getString(R.string.res_downloading));

		progressDialog.setButton(_context.getResources().getString(R.string.res_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This will cancel the getFile operation
				mCanceled = true;
				mErrorMsg = "Canceled";

				// Closing the output stream makes the running download fail
				if (mFos != null) {
					try {
						mFos.close();
					} catch (IOException e){
						// Ignored
					}
				}
			}
		});
		// The dialog is shown from the constructor, so the task must be created on the UI thread
		// with a context that can host a dialog.
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (mCanceled) {
				return false;
			}
			DropboxAPI.Entry existingEntry;
			try {
				// The remote path is the folder plus file name, so dropboxPath needs its trailing
				// separator; the returned byte size becomes the 100% mark for progress.
				existingEntry = dropboxAPI.metadata(dropboxPath + dropboxFileName, 1, null, false, null);
				mFileLen = existingEntry.bytes;
			} catch (DropboxException e) {
				mErrorMsg = context.getResources().getString(R.string.res_errorbackupfilenotfound);
				return false;
			}

			if (mCanceled) {
				return false;
			}

			try {
				// The local file takes the remote name under tempPath, replacing any file already
				// there.
				mFos = new FileOutputStream(tempPath + dropboxFileName);
			} catch (FileNotFoundException e) {
				mErrorMsg = "Couldn't create a local file to store the image";
				return false;
			}

			dropboxAPI.getFile(dropboxPath + dropboxFileName, null, mFos, new ProgressListener() {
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

			// A cancel pressed while getFile was running still turns the result into a failure
			// here.
			if (mCanceled) {
				return false;
			}
			return true;

		} catch (DropboxUnlinkedException e) {

		} catch (DropboxPartialFileException e) {
			mErrorMsg = context.getResources().getString(R.string.res_downloadcanceled);
		} catch (DropboxServerException e) {
			// Server responded with an error code
			switch (e.error) {
			case DropboxServerException._304_NOT_MODIFIED:
				break;
			case DropboxServerException._401_UNAUTHORIZED:
			case DropboxServerException._403_FORBIDDEN:
			case DropboxServerException._404_NOT_FOUND:
			case DropboxServerException._406_NOT_ACCEPTABLE:
			case DropboxServerException._415_UNSUPPORTED_MEDIA:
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
		} finally {
			// Runs on every path, including the early returns above, so the local file is closed
			// before onPostExecute runs.
			if (mFos != null) {
				try {
					mFos.close();
				} catch (IOException e) {
					// Ignored
				}
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest whole percent: 1,234 of 5,000 bytes gives 24.68 + 0.5 = 25.18,
		// shown as 25. mFileLen is set by the metadata call before getFile starts, so it is
		// present whenever progress arrives.
		int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
		progressDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			if(onDownloadFileFinishedListener!=null) onDownloadFileFinishedListener.downloadFileFinished();
		} else {
			GenericUtils.showError(context, mErrorMsg);
		}
	}
	
	public void setOnDownloadFileFinishedListener(OnDownloadFileFinishedListener onDownloadFileFinishedListener){
		 this.onDownloadFileFinishedListener = onDownloadFileFinishedListener;	
	}
	
	public interface OnDownloadFileFinishedListener {

		public void downloadFileFinished();
	}
}
