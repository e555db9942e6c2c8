/*
 * Runs one Drive transfer inside a full-screen activity with no title bar. onCreate reads the
 * intent extras and opens the account chooser. onActivityResult then binds the chosen account,
 * builds the Drive client and hands off to uploadFileToDrive or downloadFileFromDrive. Each
 * transfer runs on its own thread behind a shared ProgressDialog and finds its target through
 * createBackUpFolder, getBackUpFolderIdFromDrive and getFileFromDrive. The worker and the UI share
 * the fields error and closeActivity. A non-empty error is posted to the handler as an alert,
 * while a UserRecoverableAuthIOException opens the consent screen, whose result re-runs the same
 * action.
 */
package com.library.drive.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.Drive.Children;
import com.google.api.services.drive.Drive.Files;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.library.generic.GenericUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Picks a Google account, then uploads or downloads one file in the Drive folder
 * driveRootFolderName/driveChildFolderName. It finishes with RESULT_OK on success and
 * RESULT_CANCELED if account picking is cancelled or the error dialog is accepted.
 */
public class DriveActivity extends Activity {

	/**
	 * Stays null until an account is chosen, so every Drive helper relies on onActivityResult
	 * having built it first.
	 */
	private Drive service;

	/**
	 * Built while the activity object is created, so it runs on that thread; the worker threads
	 * post their error text here rather than building dialogs themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			AlertDialog.Builder builder = new AlertDialog.Builder(DriveActivity.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// The worker threads put the error string in msg.obj before sending.
			builder.setMessage((String) msg.obj);
			builder.setCancelable(false);
			builder.setNeutralButton(R.string.res_accept, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// Accepting ends the activity only while closeActivity is still true, that is,
					// when the failed run did not hand off to the authorization screen.
					if (closeActivity) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
			});
			builder.show();
		}
	};

	private GoogleAccountCredential credential;
	/**
	 * 0 maps to upload and 1 to download, matching the ordinals that DriveLibrary puts in the
	 * intent.
	 */
	private driveActionTypes driveAction;
	private String driveRootFolderName;
	private String driveChildFolderName;
	private String driveFileName;
	private String filePath;

	private ProgressDialog progressDialog;
	/**
	 * True for a normal run, so the worker finishes the activity itself; it is cleared only when
	 * authorization is requested.
	 */
	private boolean closeActivity;

	/**
	 * An empty string means no failure so far. The catch blocks fill it only when it is empty, so
	 * an earlier message, such as the cancel text, is kept.
	 */
	private String error;

	/**
	 * Request codes that onActivityResult uses to tell the account chooser result from the consent
	 * screen result.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;

	public enum driveActionTypes {
		upload, download
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Makes the window background transparent on API 11 and later.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.driveRootFolderName = extras.getString("driveRootFolderName");
			this.driveChildFolderName = extras.getString("driveChildFolderName");
			this.driveFileName = extras.getString("driveFileName");
			this.filePath = extras.getString("filePath");
			this.driveAction = driveActionTypes.values()[extras.getInt("driveAction")];
		}

		// The drive.file scope gives access only to files this app creates or opens.
		credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList("https://www.googleapis.com/auth/drive.file"));
		// No work starts here; the transfer begins only when the chooser returns to
		// onActivityResult.
		startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled picker or a result without extras finishes with RESULT_CANCELED; if the
			// account name is null, neither branch runs.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					// The service must exist before the dispatch below, because both transfers
					// call it.
					service = this.getDriveService(credential);
					switch (driveAction) {
					case upload:
						this.uploadFileToDrive();
						break;

					case download:
						this.downloadFileFromDrive();
						break;
					}
				}
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			break;

		case REQUEST_AUTHORIZATION:
			// On approval the same action runs again from the start; on refusal the account
			// chooser opens again so another account can be picked.
			if (resultCode == Activity.RESULT_OK) {
				switch (driveAction) {
				case upload:
					this.uploadFileToDrive();
					break;

				case download:
					this.downloadFileFromDrive();
					break;
				}
			} else {
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			}
			break;
		}
	}

	// Escapes a value for use inside a single-quoted Drive query literal.
	private static String escapeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again; for example, Bob's becomes Bob\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Creates the root folder when no root folder with that title exists, and the child folder
	 * when a single root lacks it. Returns false on non-auth failures.
	 */
	private Boolean createBackUpFolder() throws UserRecoverableAuthIOException {

		try {
			// Matches folders with this exact title that are not in the trash, wherever they sit
			// in the Drive this scope can see.
			Files.List request = service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='" + escapeQueryValue(driveRootFolderName) + "'");
			FileList files = request.execute();
			// Uses the first match if there is one; otherwise an empty File is filled in and
			// inserted, and it takes the id that Drive returns.
			File rootFolder = files.getItems().size() == 0 ? new File() : files.getItems().get(0);

			if (files.getItems().size() == 0) {

				rootFolder.setTitle(driveRootFolderName);
				rootFolder.setMimeType("application/vnd.google-apps.folder");

				rootFolder = service.files().insert(rootFolder).execute();
			}
			// A single root without the child folder gets the child too.
			if (files.getItems().size() < 2 && getBackUpFolderIdFromDrive() == null) {

				File childFolder = new File();
				childFolder.setTitle(driveChildFolderName);
				childFolder.setMimeType("application/vnd.google-apps.folder");
				// The parent is the id of the root that was found or just inserted.
				childFolder.setParents(Arrays.asList(new ParentReference().setId(rootFolder.getId())));
				childFolder = service.files().insert(childFolder).execute();
			}
		} catch (UserRecoverableAuthIOException e) {
			// Auth errors propagate so that the worker can start the consent screen; every other
			// failure becomes false.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Caches the child folder id; once it is set, later lookups in this activity skip the Drive
	 * queries.
	 */
	private String BackUpFolderId;

	private String getBackUpFolderIdFromDrive() throws UserRecoverableAuthIOException {

		String folderId = null;

		if (BackUpFolderId != null) {
			folderId = BackUpFolderId;
		} else {

			try {
				Files.List request = service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='" + escapeQueryValue(driveRootFolderName) + "'");
				FileList files = request.execute();

				// Only a single matching root is searched; with zero or several roots, folderId
				// stays null.
				if (files.getItems().size() == 1) {

					Children.List requestChildren = service.children().list(files.getItems().get(0).getId());

					// Pages through the root's children and fetches each child's metadata to
					// compare titles; the loop stops when the next page token is null or empty.
					do {
						ChildList childrenFiles = requestChildren.execute();

						for (ChildReference child : childrenFiles.getItems()) {

							File childFolder = service.files().get(child.getId()).execute();

							// The first exact, case-sensitive title match is cached and returned
							// at once.
							if (childFolder.getTitle().equals(driveChildFolderName)) {

								BackUpFolderId = childFolder.getId();
								return childFolder.getId();

							}
						}
						requestChildren.setPageToken(childrenFiles.getNextPageToken());
					} while (requestChildren.getPageToken() != null && requestChildren.getPageToken().length() > 0);

				}

			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure becomes an unchecked IllegalStateException, which the worker's
				// generic catch turns into the upload or download error text.
				throw new IllegalStateException(e);
			} catch (Exception e) {
				// Other runtime failures are logged and fall through to return null.
				e.printStackTrace();
			}
		}

		return folderId;
	}

	/**
	 * Returns the first file in the child folder whose title equals driveFileName exactly. Returns
	 * null if none is found; a network error is rethrown unchecked.
	 */
	private File getFileFromDrive() throws UserRecoverableAuthIOException {

		// Reuses the cached folder id when it is present, so no query is made.
		String folderId = this.getBackUpFolderIdFromDrive();

		if (folderId != null && folderId.length() > 0) {

			try {
				Children.List requestChildren = service.children().list(folderId);

				do {
					ChildList childrenFiles = requestChildren.execute();

					for (ChildReference child : childrenFiles.getItems()) {

						File childFolder = service.files().get(child.getId()).execute();

						if (childFolder.getTitle().equals(driveFileName)) {

							return childFolder;
						}
					}
					// Same paging as the folder lookup: it continues until Drive returns no next
					// page token.
					requestChildren.setPageToken(childrenFiles.getNextPageToken());
				} while (requestChildren.getPageToken() != null && requestChildren.getPageToken().length() > 0);

			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private void downloadFileFromDrive() {

		// Reset on each run, so a retry after authorization starts with no leftover error and will
		// finish the activity.
		closeActivity = true;
		error = "";

		// The dialog is built once and reused when authorization makes the action run again; the
		// progress listener fills its 0–100 bar.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMessage(this.getResources().getString(R.string.res_downloading));
		}

		// Drive calls block, so they run here and not on the UI thread.
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					File fileFromDrive = getFileFromDrive();

					// A missing file or an empty download URL is reported as file not found, not
					// as a download error.
					if (fileFromDrive != null && fileFromDrive.getDownloadUrl() != null && fileFromDrive.getDownloadUrl().length() > 0) {

						// The local path is filePath joined directly to driveFileName, so filePath
						// must end with a separator; opening the stream truncates any existing
						// file before the download starts.
						FileOutputStream fileOutputStream = new FileOutputStream(new java.io.File(filePath + driveFileName));
						try {

						MediaHttpDownloader downloader = new MediaHttpDownloader(service.getRequestFactory().getTransport(), service.getRequestFactory().getInitializer());
						// Downloads in 256 KiB chunks (262144 bytes) rather than one request, so
						// progress is reported after each chunk; for example, a 1 MiB file reports
						// four times.
						downloader.setDirectDownloadEnabled(false);
						downloader.setChunkSize(256 * 1024);
						downloader.setProgressListener(new FileDownloadProgressListener(progressDialog));
						// The Drive download URL goes through GenericUtils.getServerUrl, the same
						// helper used for the client's root URL.
						downloader.download(new GenericUrl(GenericUtils.getServerUrl(fileFromDrive.getDownloadUrl())), fileOutputStream);

						} finally {
							fileOutputStream.close();
						}

					} else {
						error = getString(R.string.res_errorbackupfilenotfound);
					}

				} catch (UserRecoverableAuthIOException e) {

					// Stops the finally block from finishing the activity; error is still empty
					// here, so no alert is shown, and the activity waits for
					// REQUEST_AUTHORIZATION.
					closeActivity = false;

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

				} catch (IOException e) {
					e.printStackTrace();
					// Keeps an earlier message, such as the cancel text set by the button, instead
					// of replacing it.
					if (error.length() == 0) {
						error = getString(R.string.res_downloaderror);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (error.length() == 0) {
						error = getString(R.string.res_downloaderror);
					}
				} finally {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// Exactly one outcome follows: an alert for a non-empty error, a RESULT_OK
					// finish, or nothing while authorization is pending.
					if (error.length() > 0) {
						Message msg = handler.obtainMessage(0);
						msg.obj = error;
						handler.sendMessage(msg);

					} else {

						if (closeActivity) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				}
			}
		});

		// The text is set before the interrupt, so however the worker ends, finally sees a
		// non-empty error and shows it instead of finishing with RESULT_OK.
		progressDialog.setButton(this.getResources().getString(R.string.res_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				error = getString(R.string.res_downloadcanceled);
				thread.interrupt();
			}
		});
		progressDialog.show();

		// The dialog is shown before the thread starts, so the dismiss in finally always has a
		// dialog to close.
		thread.start();
	}

	private void uploadFileToDrive() {

		closeActivity = true;
		error = "";

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMessage(this.getResources().getString(R.string.res_uploading));
		}

		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The folders are created first so that the lookup below can find the child
					// folder; if either step fails, the result is the generic upload error.
					if (createBackUpFolder()) {

						String folderId = getBackUpFolderIdFromDrive();

						if (folderId != null && folderId.length() > 0) {

							String extension = "";
							// The extension is the text after the last dot: "backup.db" gives
							// "db", while a name without a dot gives the whole name.
							String[] dataFileName = driveFileName.split("\\.");

							if (dataFileName.length > 0){
								extension = dataFileName[dataFileName.length - 1];
							}

							MimeTypeMap myMime = MimeTypeMap.getSingleton();
							// This is null when Android does not know the extension, and that null
							// is then used both for the content and for the metadata.
							String mimeType = myMime.getMimeTypeFromExtension(extension);

							java.io.File fileToUpload = new java.io.File(filePath + driveFileName);
							FileContent mediaContent = new FileContent(mimeType, fileToUpload);

							File fileToUploadDrive = new File();
							fileToUploadDrive.setTitle(driveFileName);
							fileToUploadDrive.setMimeType(mimeType);
							fileToUploadDrive.setParents(Arrays.asList(new ParentReference().setId(folderId)));

							// An existing file with the same title decides between insert and
							// update, so uploading again replaces the content instead of adding a
							// second copy.
							File fileFromDrive = getFileFromDrive();

							if (fileFromDrive == null) {

								Files.Insert requestuUpload = service.files().insert(fileToUploadDrive, mediaContent);
								MediaHttpUploader uploader = requestuUpload.getMediaHttpUploader();
								// Resumable upload in 256 KiB chunks, so the listener moves the
								// dialog after each chunk.
								uploader.setDirectUploadEnabled(false);
								uploader.setChunkSize(256 * 1024);
								uploader.setProgressListener(new FileUploadProgressListener(progressDialog));
								requestuUpload.execute();

							} else {

								// Updates the found file by its id, so it keeps its identity,
								// while the title, MIME type, parent and content come from the new
								// values.
								Files.Update requestuUpdate = service.files().update(fileFromDrive.getId(), fileToUploadDrive, mediaContent);
								MediaHttpUploader uploader = requestuUpdate.getMediaHttpUploader();
								uploader.setDirectUploadEnabled(false);
								uploader.setChunkSize(256 * 1024);
								uploader.setProgressListener(new FileUploadProgressListener(progressDialog));
								requestuUpdate.setSetModifiedDate(true).execute();
							}
						} else {
							error = getString(R.string.res_uploaderror);
						}

					} else {
						error = getString(R.string.res_uploaderror);
					}

				} catch (UserRecoverableAuthIOException e) {

					// Same hand-off as in the download: the run does not finish the activity and
					// waits for the consent result.
					closeActivity = false;

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

				} catch (IOException e) {
					e.printStackTrace();
					if (error.length() == 0) {
						error = getString(R.string.res_uploaderror);
					}

				} catch (Exception e) {

					e.printStackTrace();
					if (error.length() == 0) {
						error = getString(R.string.res_uploaderror);
					}

				} finally {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if (error.length() > 0) {
						Message msg = handler.obtainMessage(0);
						msg.obj = error;
						handler.sendMessage(msg);

					} else {

						if (closeActivity) {

							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				}
			}

		});

		progressDialog.setButton(this.getResources().getString(R.string.res_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {

				error = getString(R.string.res_uploadcanceled);
				thread.interrupt();
			}
		});
		progressDialog.show();

		thread.start();
	}

	private Drive getDriveService(GoogleAccountCredential credential) {

		// Gson parses the JSON, and the root URL goes through GenericUtils.getServerUrl, the same
		// helper used for download URLs.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(GenericUtils.getServerUrl("https://www.googleapis.com/")).build();
	}
}
