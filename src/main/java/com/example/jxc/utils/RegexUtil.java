/*
 * Validates text against patterns: check_content maps a mode name to a fixed or caller-given
 * pattern and hands it to check, which needs the whole string to match.
 */
package com.example.jxc.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public class RegexUtil {

    /**
     * find with the ^ anchor only tests whether str starts with the pattern.
     */
    public static boolean regex_name(String str){
        String regEx="^talkname□";
        Pattern pattern= Pattern.compile(regEx);
        Matcher matcher=pattern.matcher(str);
        boolean rs=matcher.find();
        return rs;
    }
    public static String restore_name(int num){
        String name="";
        String curr=""+num/1000%10;
        name=name+curr+'.';
        curr=""+num/100%10;
        name=name+curr+'.';
        curr=""+num/10%10;
        name=name+curr+'.';
        curr=""+num%10;
        name=name+curr;
        return name;

    }

    /**
     * 按模式检查输入内容是否合法
     */
    public static boolean check_content(String mode,String custom,String content) {
        boolean result = false;
        // Unknown modes leave result false; CONTENT_FREE accepts anything, even "", while the
        // fixed patterns need at least one character.
        switch (mode) {
            case "CONTENT_FREE":
                result = true;
                break;
            case "CONTENT_NUM":
                result = check("^\\d+$", content);
                break;
            case "CONTENT_EN":
                result = check("^[A-Za-z]+$", content);
                break;
            case "CONTENT_NUM_OR_EN":
                result = check("^[A-Za-z0-9]+$", content);
                break;
            case "CONTENT_CUSTOM":
                result = check(custom,content);
                break;
        }
        return result;
    }
    /**
     * @param regex 正则表达式字符串
     * @param orgStr 要匹配的字符串
     * @return  如果str 符合 regex的正则表达式格式,返回true, 否则返回 false;
     */
    public static boolean check(String regex, String orgStr){
        boolean tag = true;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(orgStr);
        tag = matcher.matches();
        return tag;
    }

}
