/*
 * Asks PackageManager for a package's info; the lookup throwing NameNotFoundException is taken as
 * not installed.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装判断
 */
public class PackageUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
