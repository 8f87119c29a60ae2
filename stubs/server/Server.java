/*
 * An HTTP server, plus HTTPS when the key store exists, both on 127.0.0.1. It answers the app's
 * API, qiniu's zone query and form upload, stored files and pages. handle merges query, form or
 * multipart fields into one Api.P, then tries in turn the zone query, an upload, an Api.ROUTES
 * action wrapped as Code, Message and Data, a stored file and a page, and otherwise answers 404.
 * Uploads and seed pictures go into the static files and sizes maps, which later GETs read.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Backend stand-in for the app's server (shared/notes/server.md), JDK only. Part 1: transport.
 * http://127.0.0.1:80 serves every action by path, whatever the Host: /port.php/<Controller>/<action>[.html] posted as
 * a form (or query), answered {"Code","Message","Data"}; the qiniu upload (POST / multipart with file, key, token);
 * GET of uploaded files (query such as ?imageView2/.. ignored) and of the web pages. https://127.0.0.1:443 (key store
 * out/server.p12, made by start.sh) serves the same, for the requests the app makes over https and qiniu's GET /v2/query
 * on uc.qbox.me.
 * Usage: java -cp out/classes Server [keystore]. One thread serves all requests, so the state needs no locks.
 */
public class Server {
	static final String UP_HOST = "up.qiniu.example";		// upload host named by /v2/query
	static final String AK = "sylenex-ak", SK = "sylenex-sk", BUCKET = "sylenex";
	static final String PASS = "changeit";
	static final Map<String, byte[]> files = new HashMap<>();	// upload key -> bytes
	static final Map<String, int[]> sizes = new HashMap<>();	// upload key -> {width, height} of an image

	public static void main(String[] args) throws Exception {
		Api.seed();
		ExecutorService one = Executors.newSingleThreadExecutor();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", Server::handle);
		http.setExecutor(one);
		String ks = args.length > 0 ? args[0] : "out/server.p12";
		if (new File(ks).exists()) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) { store.load(in, PASS.toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASS.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", Server::handle);
			https.setExecutor(one);
			https.start();
			System.out.println("https on 127.0.0.1:443");
		} else System.out.println("no key store " + ks + ": https off");
		http.start();
		System.out.println("http on 127.0.0.1:80, newest version " + Api.VERSION);
	}

	static void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), status = "";
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
			Api.P p = new Api.P();
			Map<String, byte[]> parts = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p.m);
			if (ct.startsWith("multipart/")) {
				parts = multipart(body, ct);
				for (Map.Entry<String, byte[]> e : parts.entrySet())
					if (!e.getKey().equals("file")) p.m.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
			} else form(new String(body, StandardCharsets.UTF_8), p.m);
			if (path.equals("/v2/query")) {
				// The same hosts come back whatever ak and bucket are asked for; qiniu answers per
				// bucket and refuses a bucket it does not know.
				status = send(ex, 200, "application/json", json(qiniuZone()));
				return;
			}
			if (path.equals("/") && ex.getRequestMethod().equals("POST") && parts.containsKey("file")) {
				status = upload(ex, p, parts.get("file"));
				return;
			}
			String action = path.endsWith(".html") ? path.substring(0, path.length() - 5) : path;
			if (action.startsWith("/port.php/")) action = action.substring(10);
			java.util.function.Function<Api.P, Object> f = Api.ROUTES.get(action);
			if (f != null) {
				String code = "100", msg = ""; Object data;
				try {
					Api.adoptSite(p);
					data = f.apply(p);
					if (data instanceof Api.Reply) { Api.Reply r = (Api.Reply) data; code = r.code; msg = r.msg; data = r.data; }
				} catch (Api.Fail e) { code = e.code; msg = e.getMessage(); data = List.of(); }
				status = code + (msg.isEmpty() ? "" : " " + msg) + " " + cut(p.m.toString());
				Map<String, Object> env = new LinkedHashMap<>();
				env.put("Code", code); env.put("Message", msg); env.put("Data", data);
				send(ex, 200, "application/json; charset=utf-8", json(env));
				return;
			}
			byte[] file = files.get(path.substring(1).replaceFirst("!.*$", ""));	// "<key>!style" (qiniu image style, PhotoGalleryActivity) is the file itself
			if (file != null) {
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive" : type(file));
				ex.sendResponseHeaders(200, file.length);
				ex.getResponseBody().write(file);
				status = "200 file";
				return;
			}
			String page = Api.page(path, p);
			status = page != null ? send(ex, 200, "text/html; charset=utf-8", page) : send(ex, 404, "text/plain", "not found: " + path);
		} catch (Throwable e) {
			e.printStackTrace();
			status = "500 " + e;
			try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (IOException ignored) { }
		} finally {
			ex.close();
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
		}
	}

	static String send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		return String.valueOf(code);
	}
	static String cut(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }

	// ---------------------------------------------------------------- qiniu

	/** The zone answer of GET /v2/query?ak=..&bucket=..: every upload host is UP_HOST. */
	static Map<String, Object> qiniuZone() {
		Map<String, Object> up = new LinkedHashMap<>(), r = new LinkedHashMap<>();
		for (String k : new String[] {"acc", "src", "old_acc", "old_src"}) up.put(k, Map.of("main", List.of(UP_HOST)));
		r.put("ttl", 86400);
		r.put("io", Map.of("src", Map.of("main", List.of(UP_HOST))));
		r.put("up", up);
		return r;
	}
	static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }
	static byte[] hmac(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
	}
	/** An upload token as qiniu makes them: ak:sign:policy, valid one hour. */
	static String upToken() {
		String policy = b64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (Api.wall() + 3600) + "}").getBytes(StandardCharsets.UTF_8));
		return AK + ":" + b64(hmac(policy)) + ":" + policy;
	}
	/** Qiniu form upload: checks the token (and crc32 when sent), stores the file under `key` (default: its hash). */
	static String upload(HttpExchange ex, Api.P p, byte[] data) throws IOException {
		String reqid = Api.hex(16), hash = etag(data), err = null;
		ex.getResponseHeaders().set("X-Reqid", reqid);
		String[] t = p.s("token").split(":");
		if (t.length != 3 || !t[0].equals(AK) || !t[1].equals(b64(hmac(t[2])))) err = "bad token";
		else {
			Object policy = parseJson(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
			// Only the signature and the deadline are checked, unlike qiniu, which also refuses an
			// upload outside the scope the token names.
			long deadline = ((Number) ((Map<?, ?>) policy).get("deadline")).longValue();
			if (deadline < Api.wall()) err = "expired token";
		}
		if (err != null) return send(ex, 401, "application/json", json(Map.of("error", err))) + " " + err;
		if (p.has("crc32")) {
			java.util.zip.CRC32 crc = new java.util.zip.CRC32(); crc.update(data);
			if (!p.s("crc32").equals(String.valueOf(crc.getValue()))) return send(ex, 406, "application/json", json(Map.of("error", "crc32 not match"))) + " crc32";
		}
		String key = p.has("key") ? p.s("key") : hash;
		files.put(key, data);
		try {
			java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) sizes.put(key, new int[] {img.getWidth(), img.getHeight()});
		} catch (IOException ignored) { }
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("key", key); r.put("hash", hash);
		return send(ex, 200, "application/json", json(r)) + " stored " + key + " (" + data.length + " bytes)";
	}
	/** Qiniu's etag of a file under 4 MB: url-safe base64 of 0x16 + sha1. */
	static String etag(byte[] data) {
		try {
			// Always uses the small-file form; qiniu hashes files over 4 MB in 4 MB blocks and
			// uses a different prefix byte.
			byte[] d = MessageDigest.getInstance("SHA-1").digest(data), r = new byte[21];
			r[0] = 0x16; System.arraycopy(d, 0, r, 1, 20);
			return b64(r);
		} catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}
	static int[] dims(String key) { return sizes.get(key); }
	/** A solid-colour PNG stored under `key` (seed pictures); returns its URL. */
	static String png(String key, int w, int h, int rgb) {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
		files.put(key, out.toByteArray()); sizes.put(key, new int[] {w, h});
		return Api.IMG + key;
	}
	static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "image/webp";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- forms

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}
	/** multipart/form-data: part name -> bytes. */
	static Map<String, byte[]> multipart(byte[] body, String ct) {
		Map<String, byte[]> r = new HashMap<>();
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return r;
		String bd = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + bd).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd < 0) break;
			String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			int end = indexOf(body, next, hEnd + 4);
			if (end < 0) break;
			java.util.regex.Matcher mt = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (mt.find()) r.put(mt.group(1), Arrays.copyOfRange(body, hEnd + 4, end));
			pos = end + 2;
		}
		return r;
	}
	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }
	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{'); boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false; quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('['); boolean first = true;
			for (Object e : (Collection<?>) o) { if (!first) b.append(','); first = false; write(b, e); }
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else quote(b, o == null ? "" : o.toString());
	}
	static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
	/** A small JSON reader: objects -> Map, arrays -> List, numbers -> Double/Long, true/false/null. */
	static Object parseJson(String s) {
		int[] i = {0};
		Object r = value(s, i);
		ws(s, i);
		if (i[0] != s.length()) throw new IllegalArgumentException("trailing text in JSON");
		return r;
	}
	static void ws(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }
	static Object value(String s, int[] i) {
		ws(s, i);
		if (i[0] >= s.length()) throw new IllegalArgumentException("end of JSON");
		char c = s.charAt(i[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>(); i[0]++; ws(s, i);
			if (s.charAt(i[0]) == '}') { i[0]++; return m; }
			while (true) {
				ws(s, i); String k = (String) value(s, i); ws(s, i);
				if (s.charAt(i[0]++) != ':') throw new IllegalArgumentException("expected :");
				m.put(k, value(s, i)); ws(s, i);
				char d = s.charAt(i[0]++);
				if (d == '}') return m;
				if (d != ',') throw new IllegalArgumentException("expected , or }");
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>(); i[0]++; ws(s, i);
			if (s.charAt(i[0]) == ']') { i[0]++; return l; }
			while (true) {
				l.add(value(s, i)); ws(s, i);
				char d = s.charAt(i[0]++);
				if (d == ']') return l;
				if (d != ',') throw new IllegalArgumentException("expected , or ]");
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder(); i[0]++;
			while (true) {
				char d = s.charAt(i[0]++);
				if (d == '"') return b.toString();
				if (d != '\\') { b.append(d); continue; }
				char e = s.charAt(i[0]++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; break;
				default: b.append(e);
				}
			}
		}
		for (String w : new String[] {"true", "false", "null"})
			if (s.startsWith(w, i[0])) { i[0] += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		int st = i[0];
		while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
		if (st == i[0]) throw new IllegalArgumentException("bad JSON at " + st);
		String n = s.substring(st, i[0]);
		return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
	}
}
