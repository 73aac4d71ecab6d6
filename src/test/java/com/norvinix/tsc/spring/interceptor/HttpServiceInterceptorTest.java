/*
 * Checks how HttpServiceInterceptor, configured from service-rules.xml, picks beans for a call.
 * Method annotations win over interface ones, method interceptors run before interface ones, and
 * an interceptor that does not invoke ends the call with null. It also drives HttpTransportor
 * against a local EchoServer for GET and error statuses, and checks that serviceInterface is
 * required.
 */
package com.norvinix.tsc.spring.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.norvinix.tsc.TransportInvocation;
import com.norvinix.tsc.TscRuntimeException;
import com.norvinix.tsc.annotation.Interceptor;
import com.norvinix.tsc.annotation.Processor;
import com.norvinix.tsc.annotation.ResultTransfor;
import com.norvinix.tsc.annotation.Transportor;
import com.norvinix.tsc.interceptor.AbstractInterceptor;
import com.norvinix.tsc.protocol.HttpProtocolProcessor;
import com.norvinix.tsc.stubs.EchoServer;
import com.norvinix.tsc.transportor.AbstractTransportor;
import com.norvinix.tsc.transportor.HttpTransportor;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class HttpServiceInterceptorTest {

	/**
	 * Interface-level choices; the expected trails show "missing" adding nothing to the chain.
	 */
	@Interceptor(beanName = { "third", "missing" })
	@Processor(beanName = "interfaceProcessor")
	@Transportor(beanName = "interfaceTransportor")
	@ResultTransfor(beanName = "interfaceTransfor")
	public interface RulesService {

		// The expected trail "first,second,third" shows these method interceptors run before the
		// interface's "third".
		@Interceptor(beanName = { "first", "second" })
		@Processor(beanName = "methodProcessor")
		@Transportor(beanName = "methodTransportor")
		@ResultTransfor(beanName = "methodTransfor")
		String byMethod(String text);

		// Each bean here is named "missing", yet the expected answer comes from the interface's
		// processor, transportor and transformer.
		@Processor(beanName = "missing")
		@Transportor(beanName = "missing")
		@ResultTransfor(beanName = "missing")
		String byInterface(String text);

		// The test expects null, because stopper ends the chain before any transport runs.
		@Interceptor(beanName = { "stopper" })
		String stopped(String text);

		// This method and the two below return collections with no plain element class; the test
		// only requires that the call runs and gives null.
		@Interceptor(beanName = { "stopper" })
		List rawList(String text);

		@Interceptor(beanName = { "stopper" })
		List<?> wildcardList(String text);

		@Interceptor(beanName = { "stopper" })
		List<List<String>> nestedList(String text);

	}

	@Processor(beanName = "echoProcessor")
	public interface HttpService {

		String get();

		/**
		 * Expected to address a path other than /echo, which EchoServer answers with 404;
		 * HttpTransportor then fails on the error status.
		 */
		@Processor(beanName = "missingPathProcessor")
		String missingPath();

	}

	/** Adds its name to the map's trail, then continues the chain if told to. */
	public static class RecordingInterceptor extends AbstractInterceptor {

		private String name;

		private boolean proceed = true;

		/**
		 * Appends the name to a comma-joined trail before going on, so the trail records entry
		 * order: "first", then "first,second", then "first,second,third". The interceptor invokes
		 * further only when proceed is set, and it returns proceed.
		 */
		@Override
		protected boolean doIntercept(TransportInvocation invocation) {
			Map<String, Object> map = invocation.getMap();
			map.put("trail", map.containsKey("trail") ? map.get("trail") + "," + name : name);
			if (proceed) {
				invocation.invoke();
			}
			return proceed;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setProceed(boolean proceed) {
			this.proceed = proceed;
		}

	}

	/**
	 * As a transportor, answers with its name and the map's URL, trail and content; as a
	 * transformer, wraps the result in its name.
	 */
	public static class NamedTransportor extends AbstractTransportor implements com.norvinix.tsc.transfor.ResultTransfor {

		private String name;

		@Override
		protected Object doTransport(Map<String, Object> context) {
			return name + " " + context.get(HttpTransportor.HTTP_URL_KEY) + " " + context.get("trail") + " "
					+ context.get(HttpProtocolProcessor.HTTP_PROTOCOL_CONTENT_KEY);
		}

		@Override
		public Object transfor(Object object, Map<String, Object> context) {
			return name + "(" + object + ")";
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	private static EchoServer server;

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void open() {
		server = new EchoServer();
		System.setProperty("echo.url", server.getBaseUrl());
		context = new ClassPathXmlApplicationContext("service-rules.xml");
	}

	@AfterClass
	public static void close() {
		context.close();
		server.stop();
	}

	@Test
	public void methodBeansWinAndItsInterceptorsRunFirst() {
		// Read the expected string from the outside in: the transformer wraps the transportor's
		// output, which carries the processor's URL, the interceptor trail and the argument.
		assertEquals("methodTransfor(methodTransportor http://method first,second,third hi)",
				context.getBean(RulesService.class).byMethod("hi"));
	}

	@Test
	public void interfaceBeansServeWhenTheMethodNamesNone() {
		assertEquals("interfaceTransfor(interfaceTransportor http://interface third hi)",
				context.getBean(RulesService.class).byInterface("hi"));
	}

	@Test
	public void interceptorThatDoesNotInvokeEndsTheCall() {
		assertNull(context.getBean(RulesService.class).stopped("hi"));
	}

	@Test
	public void collectionsWithoutAPlainElementClassCanBeCalled() {
		RulesService service = context.getBean(RulesService.class);
		assertNull(service.rawList("hi"));
		assertNull(service.wildcardList("hi"));
		assertNull(service.nestedList("hi"));
	}

	@Test
	public void sharedHttpTransportorSendsGetWithoutContent() {
		// With no content HttpTransportor sends a GET, so EchoServer echoes an empty body after
		// the trailing space.
		assertEquals("GET /echo ", context.getBean(HttpService.class).get());
	}

	@Test(expected = TscRuntimeException.class)
	public void errorStatusEndsInTscRuntimeException() {
		context.getBean(HttpService.class).missingPath();
	}

	@Test
	public void serviceInterfaceIsRequired() {
		GenericApplicationContext withoutInterface = new GenericApplicationContext();
		// A bare interceptor bean with no serviceInterface; refresh must fail, with this exact
		// message as the deepest cause.
		withoutInterface.registerBeanDefinition("interceptor", new RootBeanDefinition(HttpServiceInterceptor.class));
		try {
			withoutInterface.refresh();
			fail();
		} catch (BeanCreationException ex) {
			assertEquals("Property 'serviceInterface' is required", ex.getMostSpecificCause().getMessage());
		}
	}
}
