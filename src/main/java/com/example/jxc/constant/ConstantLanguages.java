/*
 * Language codes; BasePhotoActivity falls back to SIMPLIFIED_CHINESE.
 */
package com.example.jxc.constant;

public class ConstantLanguages {

    public final static String SIMPLIFIED_CHINESE = "zh";
    public final static String TRADITIONAL_CHINESE = "tw";
    public final static String ENGLISH = "en";

}
