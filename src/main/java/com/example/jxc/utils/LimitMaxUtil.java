/*
 * Reads four count limits from MMKV, each kept as text under its own LIMIT_MAX_ key, and returns
 * them as ints. Every getter falls back to 40 when the key is missing or its text is not an
 * integer.
 */
package com.example.jxc.utils;

public class LimitMaxUtil {
    public static int getDH(){
        int num=40;
        try{
            // Text such as "abc" or "" makes parseInt throw; the exception is only logged and num
            // keeps its preset 40.
            num= Integer.parseInt(MMKVUtil.decodeString("LIMIT_MAX_DH","40"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return num;
    }

    public static int getCK(){
        int num=40;
        try{
            num= Integer.parseInt(MMKVUtil.decodeString("LIMIT_MAX_CK","40"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return num;
    }
    public static int getGYS(){
        int num=40;
        try{
            num= Integer.parseInt(MMKVUtil.decodeString("LIMIT_MAX_GYS","40"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return num;
    }
    public static int getKH(){
        int num=40;
        try{
            num= Integer.parseInt(MMKVUtil.decodeString("LIMIT_MAX_KH","40"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return num;
    }
}
