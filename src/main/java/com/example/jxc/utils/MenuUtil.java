/*
 * Keeps each employee's menu permissions as a string set in MMKV, under a key made of KEY_PREFIX
 * and the employee number. getMenuPermissions checks the employee currently logged in through
 * SysApplication. The read, write and remove methods all build the same key, so removing an
 * employee's set affects later reads and checks for that employee. ALL gives the account screen
 * the keys it can assign, in display order.
 */
package com.example.jxc.utils;

import com.example.jxc.SysApplication;
import com.example.jxc.constant.PERMISSIONS;

import java.util.HashSet;
import java.util.Set;

/**
 * 员工菜单权限
 * 每个员工的权限（PERMISSIONS 中的键）以字符串集合存在 MMKV 的 "MENU_PERMISSIONS_<YGBH>" 下；
 * 员工 "01" 是管理员，拥有全部权限。
 */
public class MenuUtil {

    private static final String KEY_PREFIX = "MENU_PERMISSIONS_";

    /**
     * 账号管理界面可分配的权限，顺序即显示顺序
     */
    public static final String[] ALL = {
            PERMISSIONS.MENU_RK_SCAN, PERMISSIONS.MENU_RK_MX,
            PERMISSIONS.MENU_CK_SCAN, PERMISSIONS.MENU_CK_MX,
            PERMISSIONS.MENU_PD_SCAN, PERMISSIONS.MENU_PD_MX,
            PERMISSIONS.MENU_DB_SCAN, PERMISSIONS.MENU_DB_MX,
            PERMISSIONS.MENU_KC_BROWSE, PERMISSIONS.MENU_KC_OFFLINE, PERMISSIONS.MENU_KC_ONLINE,
            PERMISSIONS.MENU_PRINT_SETTINGS, PERMISSIONS.MENU_NET_SETTINGS, PERMISSIONS.MENU_EXP,
            PERMISSIONS.MENU_SCAN_SETTINGS, PERMISSIONS.MENU_STORE_TEMPORARY_SHOW,
            PERMISSIONS.MX_EDIT, PERMISSIONS.ZL_EDIT, PERMISSIONS.GYS_EDIT, PERMISSIONS.STORE_EDIT,
            PERMISSIONS.KH_EDIT, PERMISSIONS.KC_EDIT, PERMISSIONS.CLEAR
    };

    /**
     * 当前登录员工是否拥有该权限
     */
    public static boolean getMenuPermissions(String key) {
        String yg = SysApplication.getInstance().getYG();
        // Employee "01" passes every check without any stored set, so editing or removing its set
        // never changes its checks.
        if ("01".equals(yg)) {
            return true;
        }
        return getPermissions(yg).contains(key);
    }

    /**
     * 某员工的权限集合（没有时为空集合）
     */
    public static Set<String> getPermissions(String ygbh) {
        // The result is copied into a new HashSet, so callers can add or remove entries and pass
        // it back to setPermissions without touching the set MMKVUtil returned.
        return new HashSet<>(MMKVUtil.decodeStringSet(KEY_PREFIX + ygbh));
    }

    public static void setPermissions(String ygbh, Set<String> permissions) {
        MMKVUtil.encodeSet(KEY_PREFIX + ygbh, permissions);
    }

    public static void removePermissions(String ygbh) {
        MMKVUtil.removeKey(KEY_PREFIX + ygbh);
    }
}
