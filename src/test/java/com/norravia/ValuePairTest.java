/*
 * Checks ValuePair.toString for one JSON pair: strings are quoted with backslash and quote
 * escaped, while arrays, numbers and null follow a colon and a space; the three-argument form
 * gives empty key and value.
 */
package com.norravia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValuePairTest {
	@Test
	public void writesOneJsonPair() {
		assertEquals("\"t\":\"a\\\\b\\\"c\"", new ValuePair<>("t", "a\\b\"c").toString());
		assertEquals("\"n\": [1,2]", new ValuePair<>("n", new Integer[] {1, 2}).toString());
		assertEquals("\"s\": [\"x\",\"y\\\"\"]", new ValuePair<>("s", new String[] {"x", "y\""}).toString());
		assertEquals("\"fee\": 100", new ValuePair<>("fee", 100).toString());
		assertEquals("\"v\": null", new ValuePair<>("v", null).toString());
		assertEquals("\"\":\"\"", new ValuePair<>("k", "a", "b").toString());
	}
}
