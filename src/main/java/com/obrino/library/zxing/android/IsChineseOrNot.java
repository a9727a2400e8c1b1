/*
 * Three static string checks: one scans every char for U+FFFD or U+FFFF, and the others test for a
 * fixed substring or a literal "?".
 */
package com.obrino.library.zxing.android;

class IsChineseOrNot {
    // 字符串中不含 U+FFFD、U+FFFF 时返回 true
    public static final boolean isChineseCharacter(String chineseStr) {
        char[] charArray = chineseStr.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // The bounds accept every char except the two excluded values; an empty string returns
            // true.
            if (!((charArray[i] >= 0x0000 && charArray[i] < 0xFFFD)
                    || (charArray[i] > 0xFFFD && charArray[i] < 0xFFFF))) {
                return false;
            }
        }
        return true;
    }

    // 判断是否含有特殊乱码字符
    public static final boolean isSpecialCharacter(String str) {
        if (str.contains("\u00ef\u00bf\u00bd")) {
            return true;
        }
        return false;
    }

    // 判断是否含有乱码“？”
    public static final boolean isQuestion(String str) {
        if (str.contains("?")) {
            return true;
        }
        return false;
    }
}
