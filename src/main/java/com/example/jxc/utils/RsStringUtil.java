/*
 * String fallbacks: getNoEmptyString returns default_str for "", and nullToTemp turns null into ""
 * while leaving other values as they are.
 */
package com.example.jxc.utils;

public class RsStringUtil {
    public static String getNoEmptyString(String in,String default_str){
        if(!in.isEmpty()){
            return in;
        }
        return default_str;
    }
    public static String nullToTemp(String str){
        if(str==null){
            return "";
        }
        return str;
    }
}
