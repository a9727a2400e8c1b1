/*
 * Compares two numeric strings and returns a status word: FINISH when DoubleUtils.sub(num2, num1)
 * is zero, DOING when it is positive and OVERFLOW when it is negative. A value that fails to parse
 * counts as 0.
 */
package com.example.jxc.utils;

public class CheckUtil {


    public static String getFlag(String n1, String n2) {
        double num1 = 0;
        double num2 = 0;
        try {
            num1 = Double.parseDouble(n1);
        } catch (Exception e) {
        }
        try {
            num2 = Double.parseDouble(n2);
        } catch (Exception e) {
        }

        if (DoubleUtils.sub(num2, num1) == 0) {
            return "FINISH";
        }
        if (DoubleUtils.sub(num2, num1) > 0) {
            return "DOING";
        }
        if (DoubleUtils.sub(num2, num1) < 0) {
            return "OVERFLOW";
        }
        return "INIT";
    }

}
