package com.norvinix.tsc.example;

import com.norvinix.tsc.TransportInvocation;
import com.norvinix.tsc.protocol.HttpProtocolProcessor;
import com.norvinix.tsc.transportor.HttpTransportor;

import java.util.Map;

/**
 * Puts its URL and the call's first parameter, if any, into the map for the HttpTransportor.
 */
public class EchoProcessor implements HttpProtocolProcessor {

	private String url;

	@Override
	public String protocol(Map<String, Object> params) {
		String result = null;
		params.put(HttpTransportor.HTTP_URL_KEY, url);
		Object[] parameters = ((TransportInvocation) params.get(TransportInvocation.TRANSPORT_INVOCATION)).getParameters();
		if (parameters != null && parameters.length > 0) {
			result = String.valueOf(parameters[0]);
			params.put(HTTP_PROTOCOL_CONTENT_KEY, result);
		}
		return result;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
