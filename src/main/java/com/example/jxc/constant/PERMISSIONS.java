package com.example.jxc.constant;

/**
 * 权限集合
 */
public class PERMISSIONS {

    /************************菜单****************************/
    /**
     * 扫码入库
     */
    public static final String MENU_RK_SCAN = "MENU_RK_SCAN";
    /**
     * 入库明细
     */
    public static final String MENU_RK_MX = "MENU_RK_MX";
    /**
     * 扫码出货
     */
    public static final String MENU_CK_SCAN = "MENU_CK_SCAN";
    /**
     * 出货明细
     */
    public static final String MENU_CK_MX = "MENU_CK_MX";
    /**
     * 扫码盘点
     */
    public static final String MENU_PD_SCAN = "MENU_PD_SCAN";
    /**
     * 盘点明细
     */
    public static final String MENU_PD_MX = "MENU_PD_MX";
    /**
     * 调拔入库
     */
    public static final String MENU_DB_SCAN = "MENU_DB_SCAN";
    /**
     * 调拔明细
     */
    public static final String MENU_DB_MX = "MENU_DB_MX";
    /**
     * 商品暂显
     */
    public static final String MENU_KC_BROWSE = "MENU_KC_BROWSE";
    /**
     * 商品暂显离线
     */
    public static final String MENU_KC_OFFLINE = "MENU_KC_OFFLINE";
    /**
     * 商品暂显在线
     */
    public static final String MENU_KC_ONLINE = "MENU_KC_ONLINE";
    /**
     * 打印设置
     */
    public static final String MENU_PRINT_SETTINGS = "MENU_PRINT_SETTINGS";
    /**
     * 网络设置
     */
    public static final String MENU_NET_SETTINGS = "MENU_NET_SETTINGS";
    /**
     * 导出数据
     */
    public static final String MENU_EXP = "MENU_EXP";
    /**
     * 扫码设置
     */
    public static final String MENU_SCAN_SETTINGS = "MENU_SCAN_SETTINGS";
    /**
     * 店铺暂显
     */
    public static final String MENU_STORE_TEMPORARY_SHOW= "MENU_STORE_TEMPORARY_SHOW";
    /*********************菜单**************************/

    /********************数据编辑***************************/
    /**
     * 主单编辑
     */
    public static final String MX_EDIT = "MX_EDIT";
    /**
     * 入库商品编辑
     */
    public static final String ZL_EDIT = "ZL_EDIT";
    /**
     * 供应商编辑
     */
    public static final String GYS_EDIT = "GYS_EDIT";
    /**
     * 店铺编辑
     */
    public static final String STORE_EDIT="STORE_EDIT";
    /**
     * 客户编辑
     */
    public static final String KH_EDIT = "KH_EDIT";
    /**
     *  库存编辑
     */
    public static final String KC_EDIT = "KC_EDIT";
    /**
     *  库存初始化
     */
    public static final String CLEAR="CLEAR";
    /******************数据编辑*************************/


}
