/*
 * Replacement for the Tysdo app's REST server (the real server can't be had), written from the
 * app's code (what its callers send and read). Not part of the app.
 *
 * TysdoServer: the HTTP side on the JDK's com.sun.net.httpserver, bound to 127.0.0.1.
 *   /api/v0.1/...                  the app's REST API (see Api)
 *   /ajax/services/search/images   stand-in for the gone Google AJAX image search (ImageSearchActivity)
 *   /media/...                     the images whose URLs the API hands out
 * Usage in tests: TysdoServer s = TysdoServer.start(0); System.setProperty("tysdo.url", s.baseUrl());
 * ... synchronized (s.store) { s.store.users ... } ... s.stop();
 */
package tysdo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class TysdoServer {

	/** The server's whole in-memory state (lock it while reading). */
	public final Store store;
	/** Every request it has had, as "METHOD path?query", oldest first (lock it while reading). */
	public final List<String> requests = new ArrayList<String>();

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;
	private final String root;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final Map<String, byte[]> pngCache = new ConcurrentHashMap<String, byte[]>();

	private TysdoServer(int port) throws IOException {
		store = new Store();
		store.loadCatalog(Store.findCatalog());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		root = "http://127.0.0.1:" + http.getAddress().getPort();
		api = new Api(store, root);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with the catalogue loaded. */
	public static TysdoServer start(int port) {
		try {
			return new TysdoServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** http://127.0.0.1:port/api/v0.1 (system property tysdo.url) */
	public String baseUrl() {
		return root + "/api/v0.1";
	}

	/** http://127.0.0.1:port/ajax/services/search/images (system property tysdo.imagesearch.url) */
	public String imageSearchUrl() {
		return root + "/ajax/services/search/images";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tysdo.server.port", "8080"));
		TysdoServer s = start(port);
		System.out.println("tysdo.url=" + s.baseUrl());
		System.out.println("tysdo.imagesearch.url=" + s.imageSearchUrl());
		Thread.currentThread().join();
	}

	// ---- transport ------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			synchronized (requests) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
			}
			if (path.startsWith("/media/")) {
				serveMedia(ex, path);
				return;
			}
			Api.Req r = new Api.Req();
			r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
				if (h.getKey() != null && !h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			// The app sends a bogus "Content-Encoding: UTF-8" header: the body is plain, never decoded.
			String type = r.headers.get("content-type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
			}
			Object reply;
			if (path.equals("/ajax/services/search/images") || path.equals("/ajax/services/search/images/")) {
				reply = api.imageSearch(r);
			} else if (path.startsWith("/api/v0.1/")) {
				String[] raw = path.substring("/api/v0.1/".length()).split("/", -1);
				for (String seg : raw) r.segs.add(decode(seg));
				reply = api.handle(r);
			} else {
				r.status = 404;
				reply = Api.code(0, "not found");
			}
			send(ex, r.status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", gson.toJson(Api.code(0, "server error: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s; // a stray '%': keep the raw text
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** name=value&... ; a bare "name" (null value in the app) is kept as "". Later values win. */
	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			into.put(k, v);
		}
	}

	/** multipart/form-data: string parts become params, file parts (imagedata) are kept as bytes. */
	static void parseMultipart(byte[] body, String contentType, Api.Req r) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Api.Part part = new Api.Part();
			for (String line : head.split("\r\n")) {
				String low = line.toLowerCase(Locale.ROOT);
				if (low.startsWith("content-disposition:")) {
					part.name = headerParam(line, "name");
					part.filename = headerParam(line, "filename");
				} else if (low.startsWith("content-type:")) {
					part.contentType = line.substring(13).trim();
				}
			}
			byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			part.data = data;
			if (part.name != null) {
				if (part.filename != null) r.parts.put(part.name, part);
				else r.params.put(part.name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String line, String name) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- images -------------------------------------------------------------------------------

	/** /media/photo/{id}/{size} = uploaded bytes; /media/art/{rrggbb}/{size}.png = generated placeholder. */
	private void serveMedia(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		if (seg.length == 5 && seg[2].equals("photo")) {
			Store.Photo p;
			synchronized (store) {
				p = parseInt(seg[3]) == null ? null : store.photos.get(parseInt(seg[3]));
			}
			if (p != null) {
				send(ex, 200, p.contentType, p.data);
				return;
			}
		} else if (seg.length == 5 && seg[2].equals("art") && seg[3].matches("[0-9a-fA-F]{6}")) {
			String size = seg[4].replace(".png", "");
			String key = seg[3] + "/" + size;
			byte[] png = pngCache.get(key);
			if (png == null) {
				png = solidPng(Integer.parseInt(seg[3], 16), Api.pixels(size));
				pngCache.put(key, png);
			}
			send(ex, 200, "image/png", png);
			return;
		}
		send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
	}

	private static Integer parseInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A square PNG of one colour (8-bit RGB). */
	static byte[] solidPng(int rgb, int side) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
			byte[] row = new byte[1 + side * 3];
			for (int x = 0; x < side; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < side; y++) z.write(row);
			z.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(side);
			d.writeInt(side);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
