package com.example.jxc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Receipt columns for 58 mm (32 characters) and 80 mm (48 characters) paper; CJK characters are two wide. */
public class STRPrintUtilTest {

	private static String layout(int dots, String... columns) {
		STRPrintUtil u = new STRPrintUtil();
		for (String c : columns) u.add(c);
		return u.getResult(dots);
	}

	@Test
	public void columnsOf32() {
		// 16 + 7 + 7 with a space between; the name wraps inside its 7 columns, a CJK character never split
		assertEquals("6901234567892    可口可  2.50   \r"
				+ "                 乐330ml        \r", layout(32, "6901234567892", "可口可乐330ml", "2.50"));
		// 16 + 15; a tab counts four
		assertEquals("a\tb" + "           " + "x              \r", layout(32, "a\tb", "x"));
		// 8 + 7 + 7 + 7; an empty column is blank
		assertEquals("品名    " + " " + "       " + " 2.00    5.00   \r", layout(32, "品名", "", "2.00", "5.00"));
	}

	@Test
	public void columnsOf48() {
		// 24 + 23: thirteen CJK characters need 26, the last one goes to the next row
		assertEquals("农夫山泉天然饮用水矿物质 123                    \r"
				+ "水                                              \r", layout(48, "农夫山泉天然饮用水矿物质水", "123"));
		// 14 + 9 + 7 + 7 + 7
		assertEquals("6901234567892  可口可乐  2.00    2.50    5.00   \r",
				layout(48, "6901234567892", "可口可乐", "2.00", "2.50", "5.00"));
	}

	@Test
	public void oneColumnOrTooManyStayOnOneUnpaddedLine() {
		assertEquals("合计金额", layout(32, "合计金额"));
		assertEquals("a  b  c  d  e", layout(32, "a", "b", "c", "d", "e"));
	}
}
