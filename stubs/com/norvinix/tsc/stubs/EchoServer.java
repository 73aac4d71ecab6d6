// Stand-in for the remote HTTP service that a caller of the library calls: at /echo it answers 200
// with the request's method, path and body, e.g. "POST /echo hello"; other paths get a 404.
package com.norvinix.tsc.stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class EchoServer {

	private final HttpServer server;

	public EchoServer() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		server.createContext("/echo", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
						+ new String(in.readAllBytes(), StandardCharsets.UTF_8);
				byte[] answer = text.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer);
				}
			}
		});
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
