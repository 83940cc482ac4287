/*
 * Checks StringFormater: a 0.00 pattern keeps both decimals of 0.5 with a comma separator, and
 * splitLines gives only 2 lines for six words.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;

import info.jalvorix.servigestion.smart.util.text.StringFormater;

import org.junit.Test;

/** The amounts and the text the formatter lays out. */
public class StringFormaterTest {

	@Test
	public void zeroPlaceholdersKeepTheAmount() {
		assertEquals("0,50", StringFormater.format(0.5, "0.00"));
	}

	@Test
	public void splitLinesStopsAtTheLineLimit() {
		assertEquals(2, StringFormater.splitLines("uno dos tres cuatro cinco seis", 2, 8).size());
	}
}
