/*
 * Stand-in for the servers the app talks to: the library's server (catalogue and accounts) and the
 * book service (book records, price pages, covers). One HTTP server on 127.0.0.1 that the JVM's
 * proxy setting points every plain-http request at, routed by the Host header the request names.
 * Data files: catalogue.data, accounts.data and books.data system properties, or stubs/data/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {
	private final HttpServer server;

	private StubServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the stand-ins on a free port of 127.0.0.1 and points the JVM's http proxy at them. */
	public static StubServer start() throws IOException {
		final HttpHandler catalogue = new CatalogueHandler(data("catalogue"));
		final HttpHandler accounts = new AccountHandler(data("accounts"));
		final HttpHandler books = new BookHandler(data("books"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
				if (!host.equals("library.example")) {
					books.handle(ex);
				} else if (ex.getRequestURI().getPath().startsWith("/account")) {
					accounts.handle(ex);
				} else {
					catalogue.handle(ex);
				}
			}
		});
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		return new StubServer(http);
	}

	private static Path data(String name) {
		return Paths.get(System.getProperty(name + ".data", "stubs/data/" + name + ".txt"));
	}

	/** Answers a request with a text/plain UTF-8 body, as the library's server does. */
	static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
