/*
 * A stand-in for the Google Drive v2 API (www.googleapis.com/drive/v2) as the served google-api-services-drive
 * client calls it: files list (q: title / mimeType / trashed = or != value, 'id' in parents, joined by and), files
 * get, files insert (metadata only, or with media as a resumable upload in chunks), files update with media
 * (resumable), children list, and media download (alt=media, byte ranges). A bearer token must be sent. The files
 * are a folder on this machine: <standin.files>/drive/<id>.properties (metadata) and <id>.bin (content), where the
 * system property standin.files defaults to <java.io.tmpdir>/standin-files. The client sends media uploads to the
 * absolute path /upload/drive/v2/..., so they arrive here without the host segment (host "upload").
 */
package standin;

import static standin.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class Drive {

	static final String[] PREFIXES = { "www.googleapis.com/drive/v2/", "www.googleapis.com/upload/drive/v2/", "upload/drive/v2/" };
	private static final String FOLDER = "application/vnd.google-apps.folder";
	/**
	 * Only a small part of the Drive v2 query language is understood: title, mimeType or trashed
	 * compared with = or !=, and 'id' in parents, joined by and. The real API also accepts or,
	 * not, contains and many more fields, which here make query return null and the list a 400.
	 */
	private static final Pattern CLAUSE = Pattern.compile("\\s*(?:(title|mimeType|trashed)\\s*(=|!=)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false))"
			+ "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*(and\\s|$)");
	private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)|bytes \\*/(\\d+|\\*)");

	/** A resumable upload in progress: the file (null = a new one), its metadata, the bytes so far, the total. */
	private static final class Upload {
		String fileId;
		JsonObject metadata;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		String type;
	}

	private static final Map<String, Upload> UPLOADS = new HashMap<String, Upload>();

	static synchronized Reply answer(Request request) throws IOException {
		String authorization = request.headers.getFirst("Authorization");
		// Any non-empty bearer token is accepted. The real API checks that the token is valid and
		// answers 401 when it is not.
		if (authorization == null || !authorization.matches("Bearer \\S+"))
			return error(401, "Login Required");
		String method = request.headers.containsKey("X-HTTP-Method-Override") ? request.headers.getFirst("X-HTTP-Method-Override") : request.method;
		String path = (request.host.equals("upload") ? "/upload" : "") + request.path;
		byte[] body = request.body;
		if ("gzip".equals(request.headers.getFirst("Content-Encoding")))
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
				body = in.readAllBytes();
			}
		Matcher file = Pattern.compile("/(upload/)?drive/v2/files(?:/([^/]+))?(/children)?").matcher(path);
		if (!file.matches())
			return error(404, "Not Found");
		String id = file.group(2);
		if (id != null && !id.equals("root") && !new File(folder(), id + ".properties").exists())
			return error(404, "File not found: " + id);
		if (file.group(1) != null) {
			if (request.param("upload_id", null) != null)
				return chunk(request, UPLOADS.get(request.param("upload_id", null)), body);
			// The real API also takes uploadType=media and multipart uploads. This stub answers
			// those with 400 and serves only the resumable protocol: a POST or PUT that opens a
			// session, then PUTs to the Location it returns.
			if (!request.param("uploadType", "").equals("resumable") || !method.equals(id == null ? "POST" : "PUT"))
				return error(400, "Only resumable uploads are served");
			Upload upload = new Upload();
			upload.fileId = id;
			upload.metadata = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			upload.type = request.headers.getFirst("X-Upload-Content-Type");
			String uploadId = UUID.randomUUID().toString();
			UPLOADS.put(uploadId, upload);
			Reply reply = new Reply(200, "application/json", new byte[0]);
			reply.headers.put("Location", "http://" + request.headers.getFirst("Host") + "/www.googleapis.com/upload/drive/v2/files"
					+ (id == null ? "" : "/" + id) + "?uploadType=resumable&upload_id=" + uploadId);
			return reply;
		}
		// Children list here ignores q, maxResults and pageToken and returns every file naming the
		// folder as a parent, trashed or not, in one page.
		if (file.group(3) != null && method.equals("GET")) {
			List<Object> items = new ArrayList<Object>();
			for (Properties child : files(f -> Arrays.asList(f.getProperty("parents").split(",")).contains(id)))
				items.add(obj("kind", "drive#childReference", "id", child.getProperty("id"),
						"childLink", "https://www.googleapis.com/drive/v2/files/" + child.getProperty("id")));
			return Reply.json(obj("kind", "drive#childList", "items", items));
		}
		// maxResults and pageToken are ignored here and no nextPageToken is returned, so every
		// match comes back in one page, while the real API splits large results into pages.
		if (id == null && method.equals("GET")) {
			Predicate<Properties> query = query(request.param("q", ""));
			if (query == null)
				return error(400, "Invalid Value: q");
			List<Object> items = new ArrayList<Object>();
			for (Properties found : files(query))
				items.add(json(found));
			return Reply.json(obj("kind", "drive#fileList", "items", items));
		}
		if (id == null && method.equals("POST"))
			return Reply.json(json(store(null, new String(body, StandardCharsets.UTF_8).trim().isEmpty() ? new JsonObject()
					: new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null, null)));
		if (id != null && file.group(3) == null && method.equals("GET")) {
			Properties found = load(id);
			if (!request.param("alt", "json").equals("media"))
				return Reply.json(json(found));
			File content = new File(folder(), id + ".bin");
			if (found.getProperty("mimeType").equals(FOLDER) || !content.isFile())
				return error(404, "The file has no content: " + id);
			return download(request, Files.readAllBytes(content.toPath()), found.getProperty("mimeType"));
		}
		// Files delete, trash, patch and metadata-only update are answered here with 405, though
		// the real Drive v2 API serves them.
		return error(405, "Method not served: " + method + " " + path);
	}

	/** One PUT of a resumable upload (Content-Range "bytes a-b/total", "bytes a-b/*" or "bytes * /total"). */
	private static Reply chunk(Request request, Upload upload, byte[] body) throws IOException {
		if (upload == null)
			return error(404, "No such upload session");
		String contentRange = request.headers.getFirst("Content-Range");
		Matcher range = RANGE.matcher(contentRange == null ? "" : contentRange.trim());
		long total = body.length;
		if (range.matches() && range.group(1) != null) {
			long first = Long.parseLong(range.group(1)), last = Long.parseLong(range.group(2));
			if (last - first + 1 != body.length)
				return error(400, "Content-Range does not match the body length");
			if (first == upload.received.size())
				upload.received.write(body);
			total = range.group(3).equals("*") ? -1 : Long.parseLong(range.group(3));
		} else if (range.matches())
			total = range.group(4).equals("*") ? -1 : Long.parseLong(range.group(4));
		else if (contentRange != null)
			return error(400, "Invalid Content-Range");
		else
			upload.received.write(body);
		if (total != upload.received.size()) {
			Reply reply = new Reply(308, "text/plain", new byte[0]);
			if (upload.received.size() > 0)
				reply.headers.put("Range", "bytes=0-" + (upload.received.size() - 1));
			return reply;
		}
		UPLOADS.values().remove(upload);
		return Reply.json(json(store(upload.fileId, upload.metadata, upload.received.toByteArray(), upload.type)));
	}

	/** The bytes, or the part a "Range: bytes=a-b" header asks for (206 with Content-Range). */
	private static Reply download(Request request, byte[] content, String type) {
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.headers.getFirst("Range")));
		if (!range.matches())
			return new Reply(200, type, content);
		int first = (int) Math.min(Long.parseLong(range.group(1)), Integer.MAX_VALUE);
		int last = range.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), content.length - 1);
		if (first >= content.length) {
			Reply reply = error(416, "Requested range not satisfiable");
			reply.headers.put("Content-Range", "bytes */" + content.length);
			return reply;
		}
		Reply reply = new Reply(206, type, Arrays.copyOfRange(content, first, last + 1));
		reply.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
		return reply;
	}

	/** Inserts (id null) or updates a file with the metadata and, when given, its content. */
	private static Properties store(String id, JsonObject metadata, byte[] content, String type) throws IOException {
		String now = rfc3339(new Date());
		Properties file = id == null ? new Properties() : load(id);
		if (id == null) {
			file.setProperty("id", UUID.randomUUID().toString().replace("-", ""));
			file.setProperty("createdDate", now);
			file.setProperty("title", "Untitled");
			file.setProperty("mimeType", type != null ? type : content != null ? "application/octet-stream" : "application/vnd.google-apps.document");
			file.setProperty("parents", "root");
			file.setProperty("trashed", "false");
		}
		for (String field : new String[] { "title", "mimeType" })
			if (metadata.has(field) && !metadata.get(field).isJsonNull())
				file.setProperty(field, metadata.get(field).getAsString());
		if (metadata.has("parents") && metadata.get("parents").isJsonArray()) {
			List<String> parents = new ArrayList<String>();
			for (JsonElement parent : (JsonArray) metadata.get("parents"))
				parents.add(parent.getAsJsonObject().get("id").getAsString());
			file.setProperty("parents", parents.isEmpty() ? "root" : String.join(",", parents));
		}
		file.setProperty("modifiedDate", now);
		File folder = folder();
		folder.mkdirs();
		if (content != null)
			Files.write(new File(folder, file.getProperty("id") + ".bin").toPath(), content);
		try (OutputStream out = new FileOutputStream(new File(folder, file.getProperty("id") + ".properties"))) {
			file.store(out, null);
		}
		return file;
	}

	/** The q of files list as a test, or null when it is not understood. */
	private static Predicate<Properties> query(String q) {
		Predicate<Properties> test = f -> true;
		Matcher clause = CLAUSE.matcher(q);
		for (int at = 0; at < q.length(); at = clause.end()) {
			clause.region(at, q.length());
			if (!clause.lookingAt())
				return null;
			if (clause.group(1) != null) {
				String field = clause.group(1), value = clause.group(3) != null ? unescape(clause.group(3)) : clause.group(4);
				boolean equal = clause.group(2).equals("=");
				test = test.and(f -> value.equals(f.getProperty(field)) == equal);
			} else {
				String parent = unescape(clause.group(5));
				test = test.and(f -> Arrays.asList(f.getProperty("parents").split(",")).contains(parent));
			}
		}
		return test;
	}

	private static String unescape(String quoted) {
		return quoted.replaceAll("\\\\(.)", "$1");
	}

	private static List<Properties> files(Predicate<Properties> test) throws IOException {
		List<Properties> found = new ArrayList<Properties>();
		String[] names = folder().list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names)
				if (name.endsWith(".properties")) {
					Properties file = load(name.substring(0, name.length() - ".properties".length()));
					if (test.test(file))
						found.add(file);
				}
		}
		return found;
	}

	private static Properties load(String id) throws IOException {
		Properties file = new Properties();
		try (InputStream in = new FileInputStream(new File(folder(), id + ".properties"))) {
			file.load(in);
		}
		return file;
	}

	/** The v2 File resource; sizes are strings (int64), files that are not folders have a downloadUrl. */
	private static Map<String, Object> json(Properties file) {
		String id = file.getProperty("id");
		List<Object> parents = new ArrayList<Object>();
		for (String parent : file.getProperty("parents").split(","))
			parents.add(obj("kind", "drive#parentReference", "id", parent, "isRoot", parent.equals("root")));
		// Only a few fields of the v2 File resource are filled in. The real resource also carries
		// fields such as md5Checksum, owners, alternateLink and userPermission, which are absent
		// here.
		Map<String, Object> json = obj("kind", "drive#file", "id", id, "title", file.getProperty("title"), "mimeType",
				file.getProperty("mimeType"), "parents", parents, "labels", obj("trashed", Boolean.valueOf(file.getProperty("trashed"))),
				"createdDate", file.getProperty("createdDate"), "modifiedDate", file.getProperty("modifiedDate"));
		File content = new File(folder(), id + ".bin");
		if (content.isFile())
			json.put("fileSize", String.valueOf(content.length()));
		if (!file.getProperty("mimeType").equals(FOLDER))
			json.put("downloadUrl", "https://www.googleapis.com/drive/v2/files/" + id + "?alt=media");
		return json;
	}

	private static File folder() {
		return new File(System.getProperty("standin.files", System.getProperty("java.io.tmpdir") + "/standin-files"), "drive");
	}

	private static String rfc3339(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static Reply error(int status, String message) {
		return Reply.text(status, "application/json", StandInServer.json(obj("error", obj("code", status, "message", message))));
	}
}
