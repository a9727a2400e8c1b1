/*
 * Slices a fixed-layout scan string of at least 12 characters. The first seven characters form the
 * barcode, and characters 7 to 11 form a price with an implied decimal point after the third price
 * digit. isOK checks that the price slice parses, getBar returns the barcode slice, and getPrice
 * returns the parsed price formatted by DecimalFormatUtil.getDecimal4. Each method returns false
 * or an empty string for null, empty or short input.
 */
package com.example.jxc.utils;

import android.util.Log;

import org.apache.commons.lang.StringUtils;

public class Cut1Util {
    private static final String TAG = "CutUtil";

    /**
     * 返回是否正确格式
     */
    public static boolean isOK(String str) {
        Log.i(TAG, "isOK");
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        //格式化
        if (str.length() >= 12) {
            try {
                //价格
                String price = str.substring(7, 10) + "." + str.substring(10, 12);
                // The parsed value is discarded; only whether parsing succeeds decides the result.
                Double.parseDouble(price);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取此代码的条码
     */
    public static String getBar(String str) {
        Log.i(TAG, "getBar");
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        //格式化
        if (str.length() >= 12) {
            //条码
            String bar = str.substring(0, 7);
            return bar;
        } else {
            return "";
        }
    }

    /**
     * 获取此代码的价格
     */
    public static String getPrice(String str) {
        Log.i(TAG, "getPrice");
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        //格式化
        if (str.length() >= 12) {
            //价格
            String price = str.substring(7, 10) + "." + str.substring(10, 12);
            Log.i(TAG, "价格:" + price);
            try {
                Double.parseDouble(price);
                price = DecimalFormatUtil.getDecimal4(Double.parseDouble(price));
                return price;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }


}
