package com.example.jxc.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具
 */
public class PingyinUtils {

    /**
     * 汉字转拼音首字母（助记码）: every Chinese character becomes the upper-case first letter of
     * its first reading, any other character is kept as it is. "北京华联 A1" gives "BJHL A1".
     */
    public static String converterToFirstSpell(String chines) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Characters without a reading (letters, digits, symbols) give null.
            if (spells != null && spells.length > 0 && spells[0].length() > 0) {
                sb.append(spells[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
