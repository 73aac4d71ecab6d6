package com.norvinix.tsc.transportor;

import com.norvinix.tsc.TscRuntimeException;
import com.norvinix.tsc.protocol.HttpProtocolProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the context's content to the URL under HTTP_URL_KEY: a POST when content is there, a GET
 * otherwise. The response body comes back as a UTF-8 String.
 */
public class HttpTransportor extends AbstractTransportor {

	public static final String HTTP_URL_KEY = "HTTP_URL_KEY";

	private static final HttpTransportor INSTANCE = new HttpTransportor();

	public static final HttpTransportor getInstance() {
		return INSTANCE;
	}

	@Override
	protected Object doTransport(Map<String, Object> context) {
		String result = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(context.get(HTTP_URL_KEY))).openConnection();
			Object content = context.get(HttpProtocolProcessor.HTTP_PROTOCOL_CONTENT_KEY);
			if (content != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(content.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// Fails with an IOException for a status of 400 or more.
			try (InputStream in = connection.getInputStream()) {
				result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			throw new TscRuntimeException(ex);
		}
		return result;
	}

}
