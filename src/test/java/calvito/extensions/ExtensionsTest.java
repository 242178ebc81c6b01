package calvito.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The functions that stylesheets call.
 */
class ExtensionsTest {

	@Test
	void textCutsAndCountsWords() {
		assertEquals("one two ...", Text.firstNWords("one two three four", 2, 3));
		assertEquals("... three four", Text.lastNWords("one two three four", 2, 3));
		assertEquals("one two", Text.firstNWords("one two", 2, 3));
		assertEquals(3, Text.wordCount("one  two\tthree"));
	}

	@Test
	void counterAddsSubtractsAndSets() {
		Counter counter = new Counter("2");
		assertEquals(5, counter.add("3"));
		assertEquals(4, counter.sub("1"));
		assertEquals(10, counter.set("10"));
		assertEquals(10, counter.add(""));
	}

	@Test
	void dateTimeFormatsInTheZone() {
		assertEquals("1970-01-01 00:01", DateTime.getDate("yyyy-MM-dd HH:mm", "60"));
		assertEquals("1970-01-01 02:01", DateTime.getDate("yyyy-MM-dd HH:mm", "60", "GMT+02:00"));
	}

	@Test
	void writingModeFollowsTheScript() throws Exception {
		assertEquals("rl-tb", WritingMode.getWritingMode("\u0645\u0631\u062d\u0628\u0627 TV"));
		assertEquals("right", WritingMode.getTextAlign("\u0645\u0631\u062d\u0628\u0627 TV"));
		assertEquals("lr-tb", WritingMode.getWritingMode("Hello"));
		assertEquals("left", WritingMode.getTextAlign("Hello"));
	}
}
