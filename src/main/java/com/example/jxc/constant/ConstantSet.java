/*
 * Holds app-wide constants: one int, two booleans, one default regular expression, and many string
 * keys whose text equals their field name. Every field is static final and set from a literal, so
 * each is a compile-time constant that Java copies into any class reading it, and a changed value
 * only reaches those classes once they are recompiled. The keys carry no behavior here; what each
 * selects depends on the code that reads it. A base key is often followed by entries that extend
 * its name.
 */
package com.example.jxc.constant;

public class ConstantSet {

    /**
     * A fixed count of 500 rather than a key, so no stored setting can change it at run time.
     */
    public static final int SCAN_MAX = 500;

    // 应用版本
    public static final String APP_VERSION = "APP_VERSION";

    // 系统最新日期
    public static final String SYS_DATE = "SYS_DATE";

    // 入库单上次更新日期
    public static final String ADD_TIME_RK = "ADD_TIME_RK";

    // 入库单详情排序信息
    public static final String ADD_TIME_RK_INF = "ADD_TIME_RK_INF";

    // 出库单上次更新日期
    public static final String ADD_TIME_CK = "ADD_TIME_CK";

    public static final String BOX_ISNUM = "BOX_ISNUM";

    /**
     * CODE_MODE is followed by two entries extending its name, a layout repeated for DATA_MODE,
     * NUM_LOCK, CYCLE_MODE, RESCAN_PROMPT, KCTX_PROMPT, RESCAN_MODE and PICTURE_QUALITY.
     */
    public static final String CODE_MODE = "CODE_MODE";
    public static final String CODE_MODE_AUTO = "CODE_MODE_AUTO";
    public static final String CODE_MODE_BASE64 = "CODE_MODE_BASE64";

    public static final String DATA_MODE = "DATA_MODE";
    public static final String DATA_MODE_STREAMING = "DATA_MODE_STREAMING";
    public static final String DATA_MODE_SUMMARY = "DATA_MODE_SUMMARY";

    /**
     * 应用数字锁
     */
    public static final String NUM_LOCK = "NUM_LOCK";
    /**
     * Besides the five per-area entries, this group alone among the per-area groups has an ALL
     * entry.
     */
    public static final String NUM_LOCK_ALL = "NUM_LOCK_ALL";
    public static final String NUM_LOCK_RK = "NUM_LOCK_RK";
    public static final String NUM_LOCK_CK = "NUM_LOCK_CK";
    public static final String NUM_LOCK_CB = "NUM_LOCK_CB";
    public static final String NUM_LOCK_PD = "NUM_LOCK_PD";
    public static final String NUM_LOCK_DB = "NUM_LOCK_DB";

    public static final String UNPACK_AUTO = "UNPACK_AUTO";
    public static final String UNPACK_SMALL_BAR = "UNPACK_SMALL_BAR";
    public static final String UNPACK_SMALL_BAR_LOCK_STATE = "UNPACK_SMALL_BAR_LOCK_STATE";
    public static final String UNPACK_SMALL_NUM = "UNPACK_SMALL_NUM";

    /**
     * Each EXPAND_ text is the full field name, so EXPAND_BOX_SCAN never equals BOX_SCAN, and the
     * same holds for DISCOUNT_CK, ADD_TIME_RK and SPEAK_KC.
     */
    public static final String EXPAND_SPEAK_KC = "EXPAND_SPEAK_KC";
    public static final String EXPAND_SPEAK_ZL = "EXPAND_SPEAK_ZL";
    public static final String EXPAND_IMAGE_EDIT = "EXPAND_IMAGE_EDIT";
    public static final String EXPAND_CYCLE = "EXPAND_CYCLE";
    public static final String EXPAND_BOX_SCAN = "EXPAND_BOX_SCAN";
    public static final String EXPAND_DISCOUNT_CK = "EXPAND_DISCOUNT_CK";
    public static final String EXPAND_ADD_TIME_RK = "EXPAND_ADD_TIME_RK";
    public static final String EXPAND_ADD_TIME_CK = "EXPAND_ADD_TIME_CK";
    public static final String EXPAND_ACCOUNT = "EXPAND_ACCOUNT";

    public static final String EXPAND_INIT = "EXPAND_INIT";

    /**
     * 应用循环码
     */
    public static final String CYCLE_MODE = "CYCLE_MODE";
    /**
     * Its value is the word NULL in a string, not a null reference, so it can be matched with
     * equals, where a null check would not find it.
     */
    public static final String CYCLE_MODE_NULL = "CYCLE_MODE_NULL";
    public static final String CYCLE_MODE_CK_BAR = "CYCLE_MODE_CK_BAR";

    /**
     * 导出刷新
     */
    public static final String EXPORT_REFRESH = "EXPORT_REFRESH";

    /**
     * 震动
     */
    public static final String VIBRATE = "VIBRATE";

    /**
     * 应用水印
     */
    public static final String WATERMARK = "WATERMARK";

    /**
     * 数据上传异常处理
     */
    public static final String UPLOAD_WARN_ID = "UPLOAD_WARN_ID";

    /**
     * 是否需要重置上传异常id
     */
    public static final String RESET_UPLOAD = "RESET_UPLOAD";

    /**
     * 单号定时刷新
     */
    public static final String DH_REFRESH_DATE_CB = "DH_REFRESH_DATE_CB";
    public static final String DH_REFRESH_DATE_CK = "DH_REFRESH_DATE_CK";
    public static final String DH_REFRESH_DATE_PD = "DH_REFRESH_DATE_PD";
    public static final String DH_REFRESH_DATE_RK = "DH_REFRESH_DATE_RK";
    public static final String DH_REFRESH_DATE_DB = "DH_REFRESH_DATE_DB";
    public static final String DH_REFRESH_REMIND = "DH_REFRESH_REMIND";

    /**
     * 设置密码 重置密码验证码
     */
    public static final String RESET_PASSWORD_01 = "RESET_PASSWORD_01";

    /**
     * 点击某条记录时扫描的商品若不在该记录内，则提示策略
     */
    public static final String RESCAN_PROMPT = "RESCAN_PROMPT";
    public static final String RESCAN_PROMPT_IGNORE = "RESCAN_PROMPT_IGNORE";
    public static final String RESCAN_PROMPT_VOICE = "RESCAN_PROMPT_VOICE";
    public static final String RESCAN_PROMPT_POP = "RESCAN_PROMPT_POP";
    /**
     * RESCAN_PROMPT and KCTX_PROMPT use the same suffixes IGNORE, VOICE, POP and POP_CONTINUE, but
     * the prefixes differ, so a value from one group never equals one from the other.
     */
    public static final String RESCAN_PROMPT_POP_CONTINUE = "RESCAN_PROMPT_POP_CONTINUE";

    /**
     * 商品不足库存提示策略
     */
    public static final String KCTX_PROMPT = "KCTX_PROMPT";
    public static final String KCTX_PROMPT_IGNORE = "KCTX_PROMPT_IGNORE";
    public static final String KCTX_PROMPT_VOICE = "KCTX_PROMPT_VOICE";
    public static final String KCTX_PROMPT_POP_CONTINUE = "KCTX_PROMPT_POP_CONTINUE";
    public static final String KCTX_PROMPT_POP = "KCTX_PROMPT_POP";

    /**
     * 首页展开状态
     */
    public static final String HOME_EXPAND_SHOW = "HOME_EXPAND_SHOW";

    /**
     * 店铺信息暂显信息
     */
    public static final String STORE_TEMPORARY_SHOW = "STORE_TEMPORARY_SHOW";

    /**
     * 重新扫描
     */
    public static final String RESCAN_MODE = "RESCAN_MODE";
    public static final String RESCAN_MODE_ALL = "RESCAN_MODE_ALL";
    public static final String RESCAN_MODE_LOCAL = "RESCAN_MODE_LOCAL";
    public static final String RESCAN_MODE_DAY = "RESCAN_MODE_DAY";
    /**
     * Lacks the RESCAN_MODE_ prefix, so its text differs from RESCAN_MODE_ALL despite the similar
     * name.
     */
    public static final String RESCAN_ALL = "RESCAN_ALL";

    /**
     * 扫码统计记录
     */
    public static final String SCAN_COUNT = "SCAN_COUNT";

    /**
     * 是否需要编辑完毕后弹框
     */
    public static final String POP_BEFORE_SAVE = "POP_BEFORE_SAVE";

    /**
     * 暂显明细附加参数
     */
    public static final String MX_SHOW_INF = "MX_SHOW_INF";
    public static final String ZL_SHOW_INF = "ZL_SHOW_INF";

    /**
     * 扫码合法内容
     */
    public static final String CONTENT_NUM_OR_EN = "CONTENT_NUM_OR_EN";
    public static final String CONTENT_NUM = "CONTENT_NUM";
    public static final String CONTENT_EN = "CONTENT_EN";
    public static final String CONTENT_CUSTOM = "CONTENT_CUSTOM";
    public static final String CONTENT_FREE = "CONTENT_FREE";
    public static final String REGULAR_BAR = "REGULAR_BAR";
    /**
     * The only string here whose value is not its name. The source literal becomes the regex
     * ^[^\"]*$ at run time, which matches a whole string containing no double quote: abc and the
     * empty string match, a"b does not.
     */
    public static final String REGULAR_BAR_DEFAULT = "^[^\\\"]*$";

    public static final String LIMIT_CONTENT_BAR = "LIMIT_CONTENT_BAR";

    public static final String SUB_SHOW_JJ = "SUB_SHOW_JJ";

    /**
     * 打印后刷新
     */
    public static final String REFRESH_AFTER_PRINT = "REFRESH_AFTER_PRINT";

    /**
     * 条码截取
     */
    public static final String PRINT_BQ_TEXT_CUT = "PRINT_BQ_TEXT_CUT";

    public static final String PRINT_BQ_RK = "PRINT_BQ_RK";
    public static final String PRINT_BQ_CK = "PRINT_BQ_CK";
    public static final String PRINT_BQ_PD = "PRINT_BQ_PD";
    public static final String PRINT_BQ_DB = "PRINT_BQ_DB";

    /**
     * A build-time boolean, not a key; TEST_PERMISSION below is set the same way to false. An if
     * on either constant can be compiled away in the class reading it, so flipping one means
     * rebuilding that class.
     */
    public static final boolean GLOBAL_ENABLE_CK_BATCH = true;

    /**
     * 定时屏亮
     */
    public static final String TIME_SCREEN_ON = "TIME_SCREEN_ON";

    /**
     * 监测app是否有权限
     */
    public static final boolean TEST_PERMISSION = false;

    /*************************对话框输入框限制 NUM阔限制**********************************/
    public static final String LIMIT_MIN_NUM = "LIMIT_MIN_NUM";
    /**
     * NUM and PRICE have MIN and MAX keys, while GYS, KH, CK and DH have only a MAX key.
     */
    public static final String LIMIT_MAX_NUM = "LIMIT_MAX_NUM";
    public static final String LIMIT_MAX_GYS = "LIMIT_MAX_GYS";
    public static final String LIMIT_MAX_KH = "LIMIT_MAX_KH";
    public static final String LIMIT_MAX_CK = "LIMIT_MAX_CK";
    public static final String LIMIT_MAX_DH = "LIMIT_MAX_DH";
    public static final String LIMIT_MIN_PRICE = "LIMIT_MIN_PRICE";
    public static final String LIMIT_MAX_PRICE = "LIMIT_MAX_PRICE";
    /***************************对话框输入框限制**********************************/

    /**************************拍照设置****************************/
    public static final String PICTURE_QUALITY = "PICTURE_QUALITY";
    public static final String PICTURE_QUALITY_HIGH = "PICTURE_QUALITY_HIGH";
    public static final String PICTURE_QUALITY_LOW = "PICTURE_QUALITY_LOW";
    public static final String PICTURE_QUALITY_ORIGINAL = "PICTURE_QUALITY_ORIGINAL";
    /**
     * Its text is the field name, not a URL, and it does not extend the PICTURE_QUALITY name.
     */
    public static final String IMG_BASE_URL = "IMG_BASE_URL";

    //扫码后是否拍照
    public static final String TAKEPHOTO_AFTER_SCAN = "TAKEPHOTO_AFTER_SCAN";
    /**
     * The suffixes RK, CK, CB, PD and DB recur in NUM_LOCK, DH_REFRESH_DATE, TAKEPHOTO_AFTER_SCAN
     * and IS_CK_INPUT, while PRINT_BQ has no CB entry; a new area needs its own key in each group.
     */
    public static final String TAKEPHOTO_AFTER_SCAN_RK = "TAKEPHOTO_AFTER_SCAN_RK";
    public static final String TAKEPHOTO_AFTER_SCAN_CK = "TAKEPHOTO_AFTER_SCAN_CK";
    public static final String TAKEPHOTO_AFTER_SCAN_CB = "TAKEPHOTO_AFTER_SCAN_CB";
    public static final String TAKEPHOTO_AFTER_SCAN_PD = "TAKEPHOTO_AFTER_SCAN_PD";
    public static final String TAKEPHOTO_AFTER_SCAN_DB = "TAKEPHOTO_AFTER_SCAN_DB";
    /******************************************************************************/

    /*****************订货单相关参数*******************/
    public static final String BOX_DH = "BOX_DH";
    public static final String BOX_SCAN = "BOX_SCAN";

    /**
     * These hold their own names as text, not a host, user name, password or port.
     */
    public static final String FTP_HOST = "FTP_HOST";
    public static final String FTP_USERNAME = "FTP_USERNAME";
    public static final String FTP_PASSWORD = "FTP_PASSWORD";
    public static final String FTP_PORT = "FTP_PORT";

    /**************************商品折扣设置***************************/
    //商品折扣
    public static final String DISCOUNT_CK = "DISCOUNT_CK";
    //默认折扣率
    public static final String DISCOUNT_CK_RATE = "DISCOUNT_CK_RATE";
    /**************************商品折扣设置***************************/

    /********************设置页面参数****************/
    public static final String SPEAK_KC = "SPEAK_KC";
    public static final String SPEAK_ZL = "SPEAK_ZL";
    public static final String SPEAK_ZL_INF = "SPEAK_ZL_INF";
    public static final String SPEAK_YS = "SPEAK_YS";
    /********************设置页面参数****************/

    /*****************************缺货调拔管理参数*****************************/
    public static final String IS_CK_AUTO_CK = "IS_CK_AUTO_CK";
    /**
     * IS_CK_BATCH covers RK, CK and PD, while IS_CK_SELECT has only PD and RK entries besides its
     * base key.
     */
    public static final String IS_CK_BATCH_RK = "IS_CK_BATCH_RK";
    public static final String IS_CK_BATCH_CK = "IS_CK_BATCH_CK";
    public static final String IS_CK_BATCH_PD = "IS_CK_BATCH_PD";
    public static final String IS_CK_INPUT_RK = "IS_CK_INPUT_RK";
    public static final String IS_CK_INPUT_CK = "IS_CK_INPUT_CK";
    public static final String IS_CK_INPUT_CB = "IS_CK_INPUT_CB";
    public static final String IS_CK_INPUT_PD = "IS_CK_INPUT_PD";
    public static final String IS_CK_INPUT_DB = "IS_CK_INPUT_DB";
    public static final String IS_CK_SELECT = "IS_CK_SELECT";
    public static final String IS_CK_SELECT_PD = "IS_CK_SELECT_PD";
    public static final String IS_CK_SELECT_RK = "IS_CK_SELECT_RK";
    /*****************************缺货调拔管理参数*****************************/

    /*****************************搜订货条件缺失必填*****************************/
    public static final String SEARCH_KC_CONDITION = "SEARCH_KC_CONDITION";
    public static final String NEED_GYS = "NEED_GYS";
    public static final String NEED_KH = "NEED_KH";
    /*****************************搜订货条件缺失必填*****************************/

    public static final String SELLING_PRICE_ZERO = "SELLING_PRICE_ZERO";
}
