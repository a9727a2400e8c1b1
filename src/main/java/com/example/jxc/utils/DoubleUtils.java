package com.example.jxc.utils;

import java.math.BigDecimal;

/**
 * 精确的加减乘：doubles go through their decimal text, so 0.1 + 0.2 gives 0.3 and not
 * 0.30000000000000004.
 */
public class DoubleUtils {

    public static double sum(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * True when the text is a plain decimal number such as "12", "-3.5" or ".5"; empty text,
     * letters, "NaN" and "Infinity" are not.
     */
    public static boolean isNum(String str) {
        try {
            new BigDecimal(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the text is a number equal to zero ("0", "0.00", "-0") or empty (nothing
     * entered); other text that is not a number is not zero.
     */
    public static boolean isZero(String str) {
        if (str.trim().isEmpty()) {
            return true;
        }
        try {
            return new BigDecimal(str.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
