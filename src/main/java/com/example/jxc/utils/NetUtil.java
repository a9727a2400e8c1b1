package com.example.jxc.utils;

import java.util.regex.Pattern;

/**
 * 网络地址判断
 */
public class NetUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * True for a dotted IPv4 address such as "192.168.1.20" (four parts 0-255); false for host
     * names and anything else.
     */
    public static boolean isboolIp(String ip) {
        return IPV4.matcher(ip).matches();
    }
}
