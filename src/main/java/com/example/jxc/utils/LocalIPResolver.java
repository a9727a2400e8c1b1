package com.example.jxc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机IP：the IPv4 address of the device on its current network, used to show it on the network
 * screen, to compare its first three parts with the server address and to scan the Wi-Fi /24 for
 * servers.
 */
public class LocalIPResolver {

    /**
     * The Wi-Fi IPv4 address as WifiManager reports it, "0.0.0.0" when Wi-Fi is not connected.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // WifiManager gives the address as an int with the first part in the lowest byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The IPv4 address on the active network, or null when there is no connected network. On
     * Wi-Fi it is the WifiManager address; on any other network (Ethernet, mobile) it is the first
     * IPv4 address of an interface that is up and not loopback.
     */
    public static String getIPAddressWithoutType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return null;
        }
        return getAddress(context, info);
    }

    /**
     * The same address preceded by the type of the active network, e.g. "WIFI: 192.168.1.20";
     * null when there is no connected network or it has no IPv4 address.
     */
    public static String getIPAddress(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return null;
        }
        String ip = getAddress(context, info);
        if (ip == null) {
            return null;
        }
        return info.getTypeName() + ": " + ip;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info;
    }

    private static String getAddress(Context context, NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getWifiIpAddress(context);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
