/*
 * A stand-in for the Dropbox v1 API as the Dropbox SDK stand-in (stubs/com/dropbox/client2) calls it:
 * api-content.dropbox.com/1/files_put/<root>/<path> (store), api.dropbox.com/1/metadata/<root>/<path> and
 * api-content.dropbox.com/1/files/<root>/<path> (download). Each access token's app folder ("sandbox") or whole
 * Dropbox ("dropbox") is a folder on this machine: <standin.files>/dropbox/<token>/<root>, where the system
 * property standin.files defaults to <java.io.tmpdir>/standin-files.
 */
package standin;

import static standin.StandInServer.obj;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class Dropbox {

	static final String[] PREFIXES = { "api.dropbox.com/1/", "api-content.dropbox.com/1/" };
	private static final Pattern CALL = Pattern.compile("/1/(metadata|files_put|files)/(sandbox|dropbox)(/.*)?");

	static synchronized Reply answer(Request request) throws IOException {
		String authorization = request.headers.getFirst("Authorization");
		// Any token of the form "Bearer <non-space>" is accepted and gets its own folder, whereas
		// the real Dropbox API rejects tokens it did not issue with a 401.
		if (authorization == null || !authorization.matches("Bearer \\S+"))
			return error(401, "Unauthorized: no access token");
		Matcher call = CALL.matcher(request.path);
		String path = call.matches() && call.group(3) != null ? call.group(3) : "/";
		if (!call.matches() || !request.host.equals(call.group(1).equals("metadata") ? "api.dropbox.com" : "api-content.dropbox.com"))
			return error(404, "Unknown API call " + request.host + request.path);
		if (("/" + path + "/").contains("/../"))
			return error(403, "Invalid path " + path);
		File root = new File(new File(new File(System.getProperty("standin.files", System.getProperty("java.io.tmpdir")
				+ "/standin-files"), "dropbox"), authorization.substring(7).replaceAll("[^\\w.-]", "_")), call.group(2));
		File file = new File(root, path);
		switch (call.group(1)) {
		case "files_put":
			if (!request.method.equals("PUT") && !request.method.equals("POST"))
				return error(405, "files_put takes PUT or POST");
			if (file.isDirectory() || path.endsWith("/"))
				return error(403, "A folder is at " + path);
			// Only overwrite is read here. A parent_rev argument, which the real files_put uses to
			// choose between overwriting and renaming, is ignored.
			if (file.exists() && request.param("overwrite", "true").equals("false")) {
				String name = file.getName(), extension = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
				for (int n = 1; file.exists(); n++)
					file = new File(file.getParentFile(), name.substring(0, name.length() - extension.length()) + " (" + n + ")" + extension);
				path = path.substring(0, path.lastIndexOf('/') + 1) + file.getName();
			}
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), request.body);
			return Reply.json(metadata(file, path, call.group(2), false));
		case "metadata":
			if (!file.exists())
				return error(404, "Path '" + path + "' not found");
			return Reply.json(metadata(file, path, call.group(2), request.param("list", "true").equals("true")));
		default:
			if (!file.isFile())
				return error(404, "File '" + path + "' not found");
			Reply reply = new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			reply.headers.put("x-dropbox-metadata", StandInServer.json(metadata(file, path, call.group(2), false)));
			return reply;
		}
	}

	/** The v1 metadata of a file or folder; a listed folder holds its direct entries in "contents". */
	private static Object metadata(File file, String path, String root, boolean list) {
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("UTC"));
		long bytes = file.isFile() ? file.length() : 0;
		java.util.Map<String, Object> entry = obj("size", bytes < 1024 ? bytes + " bytes" : String.format(Locale.US, "%.1f KB", bytes / 1024.0),
				"bytes", bytes, "path", path, "is_dir", file.isDirectory(), "rev", Long.toHexString(file.lastModified()),
				"modified", rfc1123.format(new Date(file.lastModified())), "root", root.equals("sandbox") ? "app_folder" : "dropbox",
				"icon", file.isDirectory() ? "folder" : "page_white");
		if (list && file.isDirectory()) {
			List<Object> contents = new ArrayList<Object>();
			String[] names = file.list();
			java.util.Arrays.sort(names);
			for (String name : names)
				contents.add(metadata(new File(file, name), (path.endsWith("/") ? path : path + "/") + name, root, false));
			entry.put("contents", contents);
		}
		return entry;
	}

	private static Reply error(int status, String message) {
		return Reply.text(status, "application/json", StandInServer.json(obj("error", message)));
	}
}
