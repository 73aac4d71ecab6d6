/*
 * Round-trips a JAXB-annotated bean through BeanXmlUtils. It checks that marshaller properties
 * given to one call don't carry into the next, and that null gives null both ways.
 */
package com.norvinix.tsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class BeanXmlUtilsTest {

	@XmlRootElement
	public static class Order {
		/**
		 * Public fields with no accessors are mapped by JAXB's default access rule.
		 */
		public String item;
		public int count;
	}

	@Test
	public void turnsBeanIntoXmlAndBack() {
		Order order = new Order();
		order.item = "pen";
		order.count = 3;
		Order back = BeanXmlUtils.xml2Object(BeanXmlUtils.bean2Xml(order), Order.class);
		assertEquals("pen", back.item);
		assertEquals(3, back.count);
	}

	@Test
	public void propertiesApplyToOneCallOnly() {
		Order order = new Order();
		order.item = "pen";
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(BeanXmlUtils.FORMATTED_OUTPUT, Boolean.TRUE);
		properties.put(BeanXmlUtils.FRAGMENT, Boolean.TRUE);
		String fragment = BeanXmlUtils.bean2Xml(order, properties);
		assertFalse(fragment.contains("<?xml"));
		// Formatted output is expected to put each child on its own line, indented four spaces.
		assertTrue(fragment.contains("\n    <item>pen</item>"));
		// The same bean with no properties again starts with the XML declaration, so the fragment
		// setting did not stick.
		assertTrue(BeanXmlUtils.bean2Xml(order).startsWith("<?xml"));
	}

	@Test
	public void nullGivesNull() {
		assertNull(BeanXmlUtils.bean2Xml(null));
		assertNull(BeanXmlUtils.xml2Object(null, Order.class));
	}
}
