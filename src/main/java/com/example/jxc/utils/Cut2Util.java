/*
 * Parses a scan string made of a barcode, one space, then a weight. Each public method splits on a
 * single space and accepts only exactly two parts. isOK also requires a non-empty barcode and a
 * weight that Double.valueOf can read. getBar returns the first part, and getWeight returns the
 * second part reformatted through DecimalFormatUtil.getDecimal2. A failed check gives false or an
 * empty string instead of an exception.
 */
package com.example.jxc.utils;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 截取扫码内容
 */
public class Cut2Util {
    private static final String TAG = "CutUtil";

    /**
     * 返回是否正确格式
     */
    public static boolean isOK(String str) {
        Log.i(TAG, "isOK");
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        //分割
        String[] arry = str.split(" ", -1);
        if (arry.length == 2) {
            //条码
            String bar = arry[0];
            if (StringUtils.isEmpty(bar)) {
                return false;
            }
            String weight = arry[1];
            try {
                // The formatted value is thrown away; only whether Double.valueOf accepts the text
                // decides the result.
                weight = DecimalFormatUtil.getDecimal2(Double.valueOf(weight));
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
        //分割
        String[] arry = str.split(" ", -1);
        if (arry.length == 2) {
            //条码
            String bar = arry[0];
            if (StringUtils.isEmpty(bar)) {
                return "";
            }
            return bar;
        } else {
            return "";
        }
    }

    /**
     * 获取此代码的重量
     */
    public static String getWeight(String str) {
        Log.i(TAG, "getBar");
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        //分割
        String[] arry = str.split(" ", -1);
        if (arry.length == 2) {
            //重量
            String weight = arry[1];
            try {
                weight = DecimalFormatUtil.getDecimal2(Double.valueOf(weight));
                return weight;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    private static boolean regex(String str) {
        String regEx = "^[a-zA-z0-9]+$";    //数字和字母
        Pattern pattern = Pattern.compile(regEx);//该类用于匹配 ：生成一个Pattern对象
        Matcher matcher = pattern.matcher(str);//传入要匹配的字符串：生成一个Matcher对象
        boolean rs = matcher.find();//比对结果保存到boolean，true：符合，false：不符合
        return rs;
    }
}
