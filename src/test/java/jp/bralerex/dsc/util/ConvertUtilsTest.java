/*
 * Checks two ConvertUtils text helpers against one width rule, where a full-width character counts
 * as two half-width units. Message wrapping allows twenty units per line, and substring lengths
 * are measured in full-width units.
 */
package jp.bralerex.dsc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilsTest {

	/**
	 * Repeats s n times. An n of zero or less gives an empty string.
	 */
	static String times(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	@Test
	public void messageLinesHoldTwentyHalfWidthOrTenFullWidth() {
		assertEquals(times("a", 20), ConvertUtils.toMessageFormat(times("a", 20)));
		assertEquals(times("a", 20) + "\n" + times("a", 20) + "\na",
				ConvertUtils.toMessageFormat(times("a", 41)));
		// Half-width katakana counts as one unit, so twenty of them fit on a line, as with ASCII
		// letters.
		assertEquals(times("ｱ", 20) + "\nｱ", ConvertUtils.toMessageFormat(times("ｱ", 21)));
		assertEquals(times("Ａ", 10) + "\nＡ", ConvertUtils.toMessageFormat(times("Ａ", 11)));
		// A line breaks only once it has reached twenty units. After a and nine full-width letters
		// the width is 19, so the tenth is still added, which makes 21 units. Then b starts a new
		// line.
		assertEquals("a" + times("Ａ", 10) + "\nb", ConvertUtils.toMessageFormat("a" + times("Ａ", 10) + "b"));
		// Existing \n and \r\n breaks in the input are dropped from the output.
		assertEquals("abcdef", ConvertUtils.toMessageFormat("ab\ncd\r\nef"));
	}

	@Test
	public void substringCountsFullWidthAsTwoHalfWidth() {
		assertEquals(times("a", 20), ConvertUtils.txtSubstring(times("a", 25), 0, 10));
		assertEquals(times("ｱ", 20), ConvertUtils.txtSubstring(times("ｱ", 25), 0, 10));
		assertEquals(times("Ａ", 10), ConvertUtils.txtSubstring(times("Ａ", 12), 0, 10));
		// The substring stops before a character that would overshoot twenty units. Nineteen a's
		// plus a full-width letter would make 21, so the letter is left out.
		assertEquals(times("a", 19), ConvertUtils.txtSubstring(times("a", 19) + "Ａ", 0, 10));
	}
}
