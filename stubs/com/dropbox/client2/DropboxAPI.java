// Stand-in for the Dropbox Android SDK v1 (not served by any registry): called members only. Files go to
// the v1 content API of the app folder, reached through GenericUtils.getServerUrl (the stand-in server).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;
import com.library.generic.GenericUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each call as an HTTP request with the session's token key as a bearer header, routed
 * through GenericUtils.getServerUrl. open refuses an unlinked session, check turns any non-200
 * answer into DropboxServerException, and copy streams bodies with throttled progress.
 */
public class DropboxAPI<SESS_T extends Session> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Entry carries only bytes here; the SDK's Entry also has the path, revision, folder flag and
	 * more.
	 */
	public static class Entry {
		public long bytes;
	}

	public class UploadRequest {
		private final HttpURLConnection connection;
		private final InputStream stream;
		private final long length;
		private final ProgressListener listener;
		private volatile boolean aborted;

		UploadRequest(HttpURLConnection connection, InputStream stream, long length, ProgressListener listener) {
			this.connection = connection;
			this.stream = stream;
			this.length = length;
			this.listener = listener;
		}

		public Entry upload() throws DropboxException {
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("PUT");
				connection.setFixedLengthStreamingMode(length);
				OutputStream out = connection.getOutputStream();
				copy(stream, out, length, listener);
				out.close();
				Entry entry = new Entry();
				entry.bytes = new JSONObject(read(connection)).getLong("bytes");
				return entry;
			} catch (IOException e) {
				if (aborted)
					throw new DropboxPartialFileException("upload aborted");
				throw new DropboxIOException(e);
			} catch (JSONException e) {
				throw new DropboxParseException(e.getMessage());
			}
		}

		/** Stops a running upload(): it then throws DropboxPartialFileException. */
		public void abort() {
			aborted = true;
			connection.disconnect();
		}
	}

	public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length, ProgressListener listener)
			throws DropboxException {
		return new UploadRequest(open("https://api-content.dropbox.com/1/files_put/" + root() + path + "?overwrite=true"),
				is, length, listener);
	}

	/**
	 * fileLimit, hash and rev are ignored in this stub, unlike the SDK, which sends them with the
	 * request; the answer is read only for its byte count.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		HttpURLConnection connection = open("https://api.dropbox.com/1/metadata/" + root() + path + "?list=" + list);
		try {
			Entry entry = new Entry();
			entry.bytes = new JSONObject(read(connection)).getLong("bytes");
			return entry;
		} catch (JSONException e) {
			throw new DropboxParseException(e.getMessage());
		}
	}

	/** Writes the file into os; a failing os (e.g. closed to cancel) or a short body gives DropboxPartialFileException. */
	public void getFile(String path, String rev, final OutputStream os, ProgressListener listener) throws DropboxException {
		HttpURLConnection connection = open("https://api-content.dropbox.com/1/files/" + root() + path);
		final boolean[] writeFailed = { false };
		long length = -1;
		try {
			check(connection);
			length = connection.getContentLength();
			long copied = copy(connection.getInputStream(), new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					try {
						os.write(b, off, len);
					} catch (IOException e) {
						writeFailed[0] = true;
						throw e;
					}
				}
			}, length, listener);
			if (length >= 0 && copied < length)
				throw new DropboxPartialFileException(copied + " of " + length + " bytes");
		} catch (IOException e) {
			if (writeFailed[0])
				throw new DropboxPartialFileException(e.getMessage());
			throw new DropboxIOException(e);
		}
	}

	private String root() {
		return session.getAccessType() == Session.AccessType.APP_FOLDER ? "sandbox" : "dropbox";
	}

	private HttpURLConnection open(String url) throws DropboxException {
		if (!session.isLinked())
			throw new DropboxUnlinkedException();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(GenericUtils.getServerUrl(url)).openConnection();
			connection.setRequestProperty("Authorization", "Bearer " + session.getAccessTokenPair().key);
			return connection;
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	/** A non-200 answer: DropboxServerException with the error text of the JSON body, e.g. {"error": "..."}. */
	private static void check(HttpURLConnection connection) throws IOException, DropboxServerException {
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			String message = connection.getResponseMessage();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(connection.getErrorStream(), body, -1, null);
				message = new JSONObject(body.toString("UTF-8")).optString("error", message);
			} catch (IOException | JSONException | NullPointerException e) {
				// no JSON body: keep the status text
			}
			throw new DropboxServerException(code, message);
		}
	}

	private static String read(HttpURLConnection connection) throws DropboxException {
		try {
			check(connection);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(connection.getInputStream(), out, -1, null);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	/** Copies all of in; the listener hears the count at most once per its progressInterval (ms) and at the end. */
	private static long copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0, last = 0;
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (listener != null && (now - last >= listener.progressInterval() || done == total)) {
				listener.onProgress(done, total);
				last = now;
			}
		}
		return done;
	}
}
