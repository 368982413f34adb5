// A small stand-in for the app's server, for running and testing the app on this machine.
// It serves the app definition and the files of a data folder and does the server's work
// for the chat-section, form and icons requests, keeping every change in memory only.
// Start: java stubs/server/AdamServer.java [dataDir] [port]   (defaults: stubs/data and 8765)

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request runs on a daemon thread from a cached pool and passes through handle. handle picks
 * the reply by path and answers in JSON, except when it sends a file that was found. The app map
 * parsed at construction is shared by those threads, and /app, chat-section and form requests lock
 * on it. Form answers go to one static list, shared by every server started in the same process.
 * When written, values under the image, image_thumb, url and icon keys are made absolute with the
 * request's Host header. Posted bodies are read as multipart or url-encoded pairs, then matched to
 * a tab's form or chat by their id and key.
 */
public class AdamServer {
	private static final List<Map<String, Object>> ANSWERS = Collections.synchronizedList(new ArrayList<>());
	private static final Set<String> ADDRESS_KEYS = Set.of("image", "image_thumb", "url", "icon");
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|[;\\s])filename=\"([^\"]*)\"");

	private final File filesDir;
	private final Map<String, Object> app;

	/** A file part of a multipart request. */
	record Upload(String filename, byte[] data) {
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		HttpServer server = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8765);
		System.out.println("Serving " + dir.getAbsolutePath() + " at http://localhost:" + server.getAddress().getPort() + "/app");
	}

	/** Starts a server for the data folder (port 0: any free port); stop it with server.stop(0). */
	public static HttpServer start(File dataDir, int port) throws IOException {
		AdamServer s = new AdamServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", s::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "adam-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** The kept form answers: text fields as String, file parts as the saved File. */
	public static List<Map<String, Object>> answers() {
		return ANSWERS;
	}

	@SuppressWarnings("unchecked")
	private AdamServer(File dataDir) throws IOException {
		filesDir = new File(dataDir, "files").getCanonicalFile();
		app = (Map<String, Object>) Json.parse(Files.readString(new File(dataDir, "app.json").toPath()));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) host = "localhost:" + ex.getLocalAddress().getPort();
			if (path.equals("/app")) {
				String json;
				synchronized (app) {
					json = write(app, host);
				}
				send(ex, 200, json);
			} else if (path.equals("/icons")) {
				send(ex, 200, write(icons(), host));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
			} else if (path.equals("/chat-section") || path.equals("/form")) {
				if (!"POST".equals(ex.getRequestMethod())) send(ex, 405, write(error("Use POST."), host));
				else send(ex, 200, write(path.equals("/form") ? form(parseBody(ex)) : chatSection(parseBody(ex)), host));
			} else {
				send(ex, 404, write(error("Not found: " + path), host));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, write(error(String.valueOf(e)), null));
		} finally {
			ex.close();
		}
	}

	private void file(HttpExchange ex, String rel) throws IOException {
		File f = new File(filesDir, rel).getCanonicalFile();
		if (!f.getPath().startsWith(filesDir.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, write(error("Not found: " + rel), null));
			return;
		}
		String n = f.getName().toLowerCase(Locale.ROOT);
		String type = switch (n.substring(n.lastIndexOf('.') + 1)) {
			case "png" -> "image/png";
			case "jpg", "jpeg" -> "image/jpeg";
			case "gif" -> "image/gif";
			case "webp" -> "image/webp";
			case "svg" -> "image/svg+xml";
			case "html", "htm" -> "text/html; charset=utf-8";
			case "json" -> "application/json; charset=utf-8";
			case "txt" -> "text/plain; charset=utf-8";
			default -> "application/octet-stream";
		};
		byte[] b = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	private Map<String, Object> icons() {
		List<String> ids = new ArrayList<>();
		String[] names = new File(filesDir, "icons").list((d, n) -> n.endsWith(".png"));
		for (String n : names == null ? new String[0] : names) ids.add(n.substring(0, n.length() - 4));
		Collections.sort(ids);
		List<Object> list = new ArrayList<>();
		for (String id : ids) list.add(map("id", id, "image", "files/icons/" + id + ".png"));
		return map("icons", list);
	}

	private Map<String, Object> chatSection(Map<String, Object> f) {
		synchronized (app) {
			Map<String, Object> chat = find("chat", f);
			if (chat == null) return error("Unknown chat or wrong key.");
			String name = text(f, "name").trim();
			if (name.isEmpty()) return error("The section name is empty.");
			boolean icons = Boolean.TRUE.equals(chat.get("icons"));
			String icon = text(f, "icon_id");
			if (icons && (!icon.matches("[\\w-]+") || !new File(filesDir, "icons/" + icon + ".png").isFile())) {
				return error("Unknown icon: " + icon);
			}
			List<Object> sections = list(chat, "sections");
			long max = 0;
			for (Object o : sections) {
				Object id = o instanceof Map ? ((Map<?, ?>) o).get("id") : null;
				if (id instanceof Number) max = Math.max(max, ((Number) id).longValue());
			}
			Map<String, Object> section = map("id", max + 1, "name", name);
			if (icons) section.put("icon", "files/icons/" + icon + ".png");
			section.put("messages", new ArrayList<>());
			sections.add(section);
			System.out.println("Chat " + chat.get("id") + ": section " + (max + 1) + " \"" + name + "\" added");
			return map("type", "message", "message", "Section " + name + " was added.");
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> form(Map<String, Object> f) throws IOException {
		Map<String, Object> form;
		synchronized (app) {
			form = find("form", f);
		}
		if (form == null) return error("Unknown form or wrong key.");
		List<String> missing = new ArrayList<>();
		List<String> got = new ArrayList<>();
		for (Object o : list(form, "items")) {
			Map<String, Object> item = (Map<String, Object>) o;
			Object t = item.get("type");
			String type = String.valueOf(t instanceof Map ? ((Map<?, ?>) t).get("html_type") : null);
			if (type.equals("title") || type.equals("description")) continue;
			String label = String.valueOf(item.get("label"));
			Object v = f.get((type.equals("photo") ? "photoi" : "i") + item.get("id"));
			String value = v instanceof Upload ? ((Upload) v).filename() : type.equals("photo") || v == null ? "" : v.toString().trim();
			if (!value.isEmpty()) got.add(label + ": " + value);
			else if (Boolean.TRUE.equals(item.get("required"))) missing.add(label);
		}
		if (!missing.isEmpty()) return error("Missing: " + String.join(", ", missing));
		Map<String, Object> answer = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : f.entrySet()) {
			answer.put(e.getKey(), e.getValue() instanceof Upload ? save(e.getKey(), (Upload) e.getValue()) : e.getValue());
		}
		ANSWERS.add(answer);
		System.out.println("Form " + form.get("id") + " answer: " + write(answer, null));
		if (form.get("voucher") instanceof String) return map("type", "html", "html", form.get("voucher"));
		return map("type", "message", "message", got.isEmpty() ? "Thank you, we received your answer."
				: "Thank you, we received: " + String.join(", ", got));
	}

	private static File save(String key, Upload u) throws IOException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "adam-uploads");
		dir.mkdirs();
		String n = u.filename();
		String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
		String base = key.replaceAll("[^\\w-]", "_") + (ext.isEmpty() ? "" : "." + ext);
		File file = new File(dir, System.currentTimeMillis() + "-" + base);
		for (int i = 2; file.exists(); i++) file = new File(dir, System.currentTimeMillis() + "-" + i + "-" + base);
		Files.write(file.toPath(), u.data());
		return file;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> find(String kind, Map<String, Object> f) {
		for (Object tab : list(app, "tabs")) {
			Object o = tab instanceof Map ? ((Map<?, ?>) tab).get(kind) : null;
			if (o instanceof Map && String.valueOf(((Map<?, ?>) o).get("id")).equals(text(f, "id"))
					&& String.valueOf(((Map<?, ?>) o).get("key")).equals(text(f, "key"))) {
				return (Map<String, Object>) o;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		if (!(m.get(key) instanceof List)) m.put(key, new ArrayList<>());
		return (List<Object>) m.get(key);
	}

	private static String text(Map<String, Object> f, String key) {
		return f.get(key) instanceof String ? (String) f.get(key) : "";
	}

	private static Map<String, Object> error(String message) {
		return map("error", message);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	// ---- request bodies: multipart/form-data (binary-safe), or url-encoded as a fallback ----

	private static Map<String, Object> parseBody(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, Object> out = new LinkedHashMap<>();
		int bi = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || bi < 0) {
			for (String pair : new String(body, UTF_8).split("&")) {
				int e = pair.indexOf('=');
				if (!pair.isEmpty()) out.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), UTF_8),
						e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), UTF_8));
			}
			return out;
		}
		String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		byte[] data = new byte[body.length + 2]; // a leading CRLF lets the first delimiter match too
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(data, start, headEnd - start, UTF_8);
			String name = group(NAME, head);
			String filename = group(FILENAME, head);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			if (name != null && filename == null) out.put(name, new String(content, UTF_8));
			else if (name != null && !(filename.isEmpty() && content.length == 0)) {
				out.put(name, new Upload(filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1), content));
			}
			pos = next;
		}
		return out;
	}

	private static String group(Pattern p, String s) {
		Matcher m = p.matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double ----

	/** Writes o as JSON; with a host, relative addresses in image/image_thumb/url/icon become http://host/path. */
	static String write(Object o, String host) {
		StringBuilder b = new StringBuilder();
		write(b, o, host, null);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o, String host, String key) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				sep = ",";
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue(), host, String.valueOf(e.getKey()));
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			String sep = "";
			for (Object v : (List<?>) o) {
				b.append(sep);
				sep = ",";
				write(b, v, host, null);
			}
			b.append(']');
		} else if (o instanceof String) {
			String s = (String) o;
			boolean relative = host != null && ADDRESS_KEYS.contains(key) && !s.isEmpty() && !s.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*");
			quote(b, relative ? "http://" + host + "/" + s.replaceFirst("^/+", "") : s);
		} else if (o instanceof Double && (((Double) o).isNaN() || ((Double) o).isInfinite())) {
			b.append("null");
		} else if (o == null || o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			quote(b, o.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			try {
				Object o = j.value();
				j.ws();
				if (j.i == s.length()) return o;
			} catch (RuntimeException e) {
				// reported below with the position
			}
			throw new IllegalArgumentException("Bad JSON at character " + j.i);
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				if (eat('}')) return m;
				do {
					ws();
					String k = string();
					expect(':');
					m.put(k, value());
				} while (eat(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				if (eat(']')) return l;
				do l.add(value()); while (eat(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"}) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(st, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c != '\\') {
					b.append(c);
					continue;
				}
				c = s.charAt(i++);
				switch (c) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					}
					default -> b.append(c);
				}
			}
			return b.toString();
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private boolean eat(char c) {
			ws();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!eat(c)) throw new IllegalStateException("expected " + c);
		}
	}
}
