package com.example.jxc.utils;

/**
 * 文件名处理
 */
public class RsFileUtil {

    /**
     * Makes text usable inside a file name: every character a file system refuses
     * (\ / : * ? " < > | and control characters) becomes "_". "A/01:2" gives "A_01_2".
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
