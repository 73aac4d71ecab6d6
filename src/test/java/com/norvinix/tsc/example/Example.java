package com.norvinix.tsc.example;

import com.norvinix.tsc.stubs.EchoServer;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Calls the stand-in echo service once for each argument through the proxied EchoService.
 */
public class Example {

	public static void main(String[] args) {
		EchoServer server = new EchoServer();
		System.setProperty("echo.url", server.getBaseUrl());
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example.xml");
		try {
			EchoService service = context.getBean(EchoService.class);
			for (String text : args) {
				System.out.println(service.send(text));
			}
		} finally {
			context.close();
			server.stop();
		}
	}

}
