package com.example.jxc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式化：数量、价格、金额的显示和保存。
 * getDecimal0/2/4 give exactly 0, 2 or 4 decimals ("12", "12.50", "12.5000");
 * getDecimal02/04 give at most 2 or 4 decimals without trailing zeros ("12.5").
 * Halves round up, no grouping, and "." is always the decimal point, because the results are
 * stored, sent to the server and parsed back with Double.parseDouble.
 */
public class DecimalFormatUtil {

    /**
     * Largest magnitude accepted for a quantity, price or subtotal. Below it a value with 4
     * decimals still has fewer than 15 significant digits, so a double holds it exactly enough
     * for the formats above.
     */
    private static final double MAX_VALUE = 10000000000d;

    public static String getDecimal0(double value) {
        return format("0", value);
    }

    public static String getDecimal2(double value) {
        return format("0.00", value);
    }

    public static String getDecimal4(double value) {
        return format("0.0000", value);
    }

    public static String getDecimal02(double value) {
        return format("0.##", value);
    }

    public static String getDecimal04(double value) {
        return format("0.####", value);
    }

    /**
     * True when the value cannot be handled: its magnitude reaches MAX_VALUE, or it is not a
     * number at all (NaN, infinity).
     */
    public static boolean outOfRange(double value) {
        return !(Math.abs(value) < MAX_VALUE);
    }

    private static String format(String pattern, double value) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return df.format(value);
        }
        // Rounds the decimal text of the double, so 2.005 gives "2.01" and not "2.00".
        return df.format(new BigDecimal(Double.toString(value)));
    }
}
