/*
 * Stand-in for the station service and the radio, playlist and ad servers, which don't exist
 * here: a small HTTP server that answers GET with the file of a folder at the request's path,
 * whatever the host, and 404 where there is none. The app's fixed URLs reach it through the
 * JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), as a proxy-form
 * request "GET http://host/path" is routed by its path alone.
 *
 * Run: java stubs/src/stubs/StationServer.java PORT FOLDER   (e.g. 8900 stubs/sample)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StationServer {
	/** Serves root on 127.0.0.1:port (0 picks a free port: see getAddress()). */
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File root) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StationServer serving " + args[1] + " on port " + server.getAddress().getPort());
	}
}
