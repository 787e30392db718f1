/*
 * A stand-in for the app's own site and the OneSpeak server, which can't be had here: a small
 * HTTP server on this machine. It serves the whitelist (/whitelist.txt, one host a line) and the
 * update information (/update.json) from the files in its data folder (stubs/server-data), and
 * answers the OneSpeak API paths: it records what each request carried and answers 200;
 * /api/spot/list answers the spot lines of spots.csv (id,lat,lng,radius,interval).
 * Run it alone with: java -cp target/classes standin.StandInServer [port] [data folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

	/** The port the app's settings point at. */
	public static final int PORT = 18080;

	/** One request as the server received it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}
	}

	private final HttpServer server;
	private final File dataDir;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on port of this machine, serving the files of dataDir. */
	public static StandInServer start(int port, File dataDir) throws IOException {
		return new StandInServer(port, dataDir);
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		requests.add(new Request(exchange.getRequestMethod(), path, params));

		byte[] body;
		int status = 200;
		if (path.startsWith("/api/")) {
			body = path.equals("/api/spot/list") ? read("spots.csv") : "OK".getBytes("UTF-8");
		} else {
			File file = new File(dataDir, path.substring(1));
			if (path.length() > 1 && !path.contains("..") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "Not Found".getBytes("UTF-8");
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] read(String name) throws IOException {
		File file = new File(dataDir, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
		start(port, dir);
		System.out.println("Stand-in server on http://localhost:" + port + " serving " + dir);
	}
}
