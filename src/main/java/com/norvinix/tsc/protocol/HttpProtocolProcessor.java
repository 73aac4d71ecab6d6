/*
 * Processor that is handed the invocation's parameter map and returns a string.
 */
package com.norvinix.tsc.protocol;

import java.util.Map;

public interface HttpProtocolProcessor extends ProtocolProcessor{
	
	public static final String HTTP_PROTOCOL_CONTENT_KEY="HTTP_PROTOCOL_CONTENT_KEY";
	
	public String protocol(Map<String,Object> params);
	
}
