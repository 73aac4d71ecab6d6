/*
 * Converts objects to XML strings and back with Spring's JAXB-based Jaxb2Marshaller, keeping one
 * marshaller per bound class in a shared map. Each conversion first fetches or builds the
 * marshaller for the class. It then puts the caller's property map into a thread-local, runs the
 * conversion, and clears the thread-local in a finally block. The nested subclass reads that
 * thread-local when Spring sets up each JAXB Marshaller or Unmarshaller, so per-call properties
 * reach the JAXB object while the shared cached marshaller stays unchanged. Any failure is
 * rethrown as a RuntimeException.
 */
package com.norvinix.tsc.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

public class BeanXmlUtils {
	/**
	 * Per-thread property maps handed from bean2Xml and xml2Object to the hooks in
	 * TscJaxb2Marshaller; each is set just before a conversion and removed right after it.
	 */
	private static final ThreadLocal<Map<String, Object>> MARSHAL_PROPERTIES_CONTEXT = new ThreadLocal<Map<String, Object>>();
	private static final ThreadLocal<Map<String, Object>> UNMARSHAL_PROPERTIES_CONTEXT = new ThreadLocal<Map<String, Object>>();
	/**
	 * Initialised marshallers keyed by the one class each binds; getJaxb2Marshaller fills this map
	 * and nothing here removes entries.
	 */
	private static final Map<Class<?>, Jaxb2Marshaller> MARSHALLER_MAP = new ConcurrentHashMap<Class<?>, Jaxb2Marshaller>();
	/**
	 * Standard JAXB property names, usable as keys in the properties maps passed to bean2Xml and
	 * xml2Object.
	 */
	public static final String ENCODING = "jaxb.encoding";
	public static final String FORMATTED_OUTPUT = "jaxb.formatted.output";
	public static final String FRAGMENT = "jaxb.fragment";

	private static class TscJaxb2Marshaller extends Jaxb2Marshaller {

		@Override
		protected void initJaxbMarshaller(Marshaller marshaller)
				throws JAXBException {
			super.initJaxbMarshaller(marshaller);
			customInitJaxbMarshaller(marshaller);
		}

		private void customInitJaxbMarshaller(Marshaller marshaller)
				throws JAXBException {
			// A null map, as passed by the one-argument overloads, leaves only Spring's own
			// settings on the marshaller.
			Map<String, Object> context = MARSHAL_PROPERTIES_CONTEXT.get();
			if (context != null) {
				for (String key : context.keySet()) {
					marshaller.setProperty(key, context.get(key));
				}
			}
		}

		@Override
		protected void initJaxbUnmarshaller(Unmarshaller unmarshaller)
				throws JAXBException {
			super.initJaxbUnmarshaller(unmarshaller);
			customInitJaxbUnmarshaller(unmarshaller);
		}

		private void customInitJaxbUnmarshaller(Unmarshaller unmarshaller)
				throws JAXBException {
			Map<String, Object> context = UNMARSHAL_PROPERTIES_CONTEXT.get();
			if (context != null) {
				for (String key : context.keySet()) {
					unmarshaller.setProperty(key, context.get(key));
				}
			}
		}

	}

	public static final String bean2Xml(Object bean) {
		return bean2Xml(bean, null);
	}

	public static final String bean2Xml(Object bean,
			Map<String, Object> properties) {
		String result = null;
		if (bean != null) {
			try {
				Jaxb2Marshaller marshaller = getJaxb2Marshaller(bean.getClass());
				// Must be set before marshal, because the hook reads it while that call creates
				// its JAXB Marshaller; for example, a map with FORMATTED_OUTPUT set to true yields
				// indented XML.
				MARSHAL_PROPERTIES_CONTEXT.set(properties);
				StringWriter out = new StringWriter();
				marshaller.marshal(bean, new StreamResult(out));
				result = out.toString();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			} finally {
				// Removing the map stops a reused thread from carrying these properties into a
				// later, unrelated call.
				MARSHAL_PROPERTIES_CONTEXT.remove();
			}
		}
		return result;
	}

	public static final <T> T xml2Object(String xml, Class<T> type) {
		return xml2Object(xml, type, null);
	}

	public static final <T> T xml2Object(String xml, Class<T> type,
			Map<String, Object> properties) {
		T result = null;
		// A null xml or a null type returns null without building or caching a marshaller.
		if (xml != null && type != null) {
			try {
				Jaxb2Marshaller marshaller = getJaxb2Marshaller(type);
				UNMARSHAL_PROPERTIES_CONTEXT.set(properties);
				StringReader source = new StringReader(xml);
				result = (T) marshaller.unmarshal(new StreamSource(source));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			} finally {
				UNMARSHAL_PROPERTIES_CONTEXT.remove();
			}
		}
		return result;
	}

	private static final Jaxb2Marshaller getJaxb2Marshaller(Class<?> type) {
		Jaxb2Marshaller result = null;
		if (type != null) {
			result = MARSHALLER_MAP.get(type);
			// On a miss, afterPropertiesSet builds the JAXB context for just this class, and the
			// result is stored for later calls.
			if (result == null) {
				result = new TscJaxb2Marshaller();
				result.setClassesToBeBound(new Class<?>[] { type });
				try {
					result.afterPropertiesSet();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
				MARSHALLER_MAP.put(type, result);
			}
		}
		return result;
	}
}
