/*
 * Drives EchoService through the Spring context built from example.xml against a local EchoServer,
 * and checks that SpringObjectFactory hands out that context's beans. One server and one context
 * serve every test in the class and are closed after the last one.
 */
package com.norvinix.tsc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norvinix.tsc.factory.SpringObjectFactory;
import com.norvinix.tsc.stubs.EchoServer;
import com.norvinix.tsc.transfor.StringResultTransfor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ExampleTest {

	private static EchoServer server;

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void open() {
		server = new EchoServer();
		// The server binds to port 0, so its real port is known only after it starts and must be
		// published as echo.url before the context is built.
		System.setProperty("echo.url", server.getBaseUrl());
		context = new ClassPathXmlApplicationContext("example.xml");
	}

	@AfterClass
	public static void close() {
		context.close();
		server.stop();
	}

	@Test
	public void sendsThroughTheProxy() {
		EchoService service = context.getBean(EchoService.class);
		// EchoServer echoes method, path and body; a POST is expected because HttpTransportor
		// posts whenever the content key holds a value.
		assertEquals("POST /echo hello", service.send("hello"));
		assertEquals("POST /echo world", service.send("world"));
	}

	@Test
	public void objectFactoryLooksUpBeans() {
		SpringObjectFactory factory = SpringObjectFactory.getInstance();
		// A name with no bean is expected to give null, not an exception.
		assertNull(factory.getObject("nothing"));
		assertSame(context.getBean("stringResultTransfor"), factory.getObject(StringResultTransfor.class));
	}
}
