/*
 * Turns a comma-separated label scan into a JBZL record and hands out parts of it. splitBar holds
 * all the parsing rules. isOK, getBar and getPrice re-run it on the raw text and answer with
 * success, the inf1 value or the inf9 value, or with false or an empty string when it returns
 * null. showResult pairs the barcode with the inf9 value for display, and getWeight yields an
 * empty string whatever the input.
 */
package com.example.jxc.utils;

import android.util.Log;

import com.example.jxc.entity.JBZL;

import org.apache.commons.lang.StringUtils;

/**
 * 截取扫码内容
 */
public class CutUtil {
    private static final String TAG = "CutUtil";

    public static final boolean CUT_TO_ZL_RK = false;
    public static final boolean CUT_TO_ZL_CK = false;
    public static final boolean CUT_TO_ZL_PD = false;
    public static final boolean CUT_TO_ZL_DB = false;
    public static final boolean CUT_NUM = false;
    public static final boolean CUT_PRICE = false;
    public static final boolean SHOW_ADD_TIME_CK = true;
    public static final boolean SHOW_ADD_TIME_RK = true;

    /**
     * 返回是否正确格式
     */
    public static boolean isOK(String str) {
        Log.i(TAG, "isOK");
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        //分割
        JBZL srb = splitBar(str);
        if (srb != null) {
            return true;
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
        JBZL srb = splitBar(str);
        if (srb != null) {
            return srb.getInf1();
        } else {
            return "";
        }
    }

    /**
     * 获取此代码的重量
     */
    public static String getWeight(String str) {
        Log.i(TAG, "getWeight");
        if (StringUtils.isEmpty(str)) {
            return "";
        }

        return "";
    }

    /**
     * 获取此代码的price
     */
    public static String getPrice(String str) {
        Log.i(TAG, "getPrice");
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        //分割
        JBZL srb = splitBar(str);
        if (srb != null) {
            return srb.getInf9();
        } else {
            return "";
        }
    }

    //拆分
    public static JBZL splitBar(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        // Trimming applies to the whole string only; whitespace inside a field is kept in the
        // values.
        str = str.trim();

        // The scan must have six fields. Because the -1 limit keeps trailing empty fields,
        // "a,b,c,d,e,f," counts seven and is rejected. The first field is skipped.
        String[] array = str.split(",", -1);
        if (array.length == 6) {
            JBZL srb = new JBZL();
            String temp = array[1];
            //条码
            if (temp.indexOf("：") > 0) {
                srb.setInf1(temp.substring(temp.indexOf("：") + 1));
            } else {
                return null;
            }
            //规格尺寸，以 * 分成四段
            if (array[2].indexOf("：") > 0) {
                String[] arry = array[2].substring(array[2].indexOf("：") + 1).split("\\*", -1);
                // Any other count of star-separated parts makes the whole scan invalid. inf6 and
                // inf7 are filled with "0", not taken from the input.
                if (arry.length == 4) {
                    srb.setInf2(arry[0]);
                    srb.setInf3(arry[1]);
                    srb.setInf4(arry[2]);
                    srb.setInf5(arry[3]);
                    srb.setInf6("0");
                    srb.setInf7("0");
                } else {
                    return null;
                }
            } else {
                return null;
            }

            temp = array[3];
            if (temp.indexOf("：") > 0) {
                srb.setInf8(temp.substring(temp.indexOf("：") + 1));
            } else {
                return null;
            }
            //价格
            temp = array[4];
            if (temp.indexOf("：") > 0) {
                srb.setInf9(temp.substring(temp.indexOf("：") + 1));
            } else {
                return null;

            }
            temp = array[5];
            if (temp.indexOf("：") > 0) {
                srb.setInf10(temp.substring(temp.indexOf("：") + 1));
            } else {
                return null;
            }
            srb.setInf11("");
            Log.i(TAG, srb.toString());
            return srb;
        } else {
            return null;
        }
    }

    /**
     * 码格式化为可显示信息
     */
    public static String showResult(String valueOriginal) {
        return "条码:" + getBar(valueOriginal) + " 净重:" + getPrice(valueOriginal);
    }
}
