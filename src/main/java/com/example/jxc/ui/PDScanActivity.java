/*
 * Runs a scan-and-record screen. A barcode typed or scanned into et_barcode is checked by
 * checkParameter and then looked up, either in the local KC, PD and JBZL tables (searchCK,
 * searchYS, searchINF) or through serverStateFragment. solvePD and PD then write the quantity for
 * the current dhString and ckString through PDDao, DHCXDao and SentDao. Server answers come back
 * through serverResult, which arms a TimerTask that posts SEARCH_TIMEOUT to myHandler, so a slow
 * reply falls back to local data, and the isSolveBarcode flag lets at most one path go on to
 * solvePD per scan. Settings come from WriteReadSD files and MMKV in initData and again when the
 * settings drawer closes; they decide how the DH and CK fields are filled, whether the quantity is
 * locked, and which duplicate and range checks run. The inner input classes turn Enter keys,
 * editor actions and embedded line breaks into calls to forward, which moves focus from DH to CK
 * to barcode to quantity and starts lookups or saves.
 */
package com.example.jxc.ui;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import java.util.Timer;
import java.util.TimerTask;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.db.PDDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringUtils;
import android.content.SharedPreferences;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.SPUtil;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.Gravity;
import com.example.jxc.db.ZLDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;
import java.io.File;
import java.io.IOException;
import java.util.List;
import org.devio.takephoto.model.TResult;
import android.view.KeyEvent;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.SYS;
import com.example.jxc.utils.ImageLoader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.ScanCountUtil;
import android.os.AsyncTask;
import com.example.jxc.db.PrintDao;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

/**
 * 盘点界面
 */
/**
 * <dl>
 * <dt>PDScanActivity</dt>
 * <p>盘点录入界面</p>
 * <dt>主要功能：</dt>
 * <dd>1.显示商品资料</dd>
 * <dd>2.显示商品预览图界面</dd>
 * <dl>
 */
/**
 * 盘点 PDScanActivity
 */
public class PDScanActivity extends BasePhotoActivity implements
		View.OnClickListener,ServerStateFragment.ServerOnCallback,PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback,EditDHImageDialog.EditDHImageCallback {
	/**
	 * Same number as the what code myHandler handles in case 0 to refresh the tv_wc and tv_yc
	 * counters; the senders pass the literal 0, not this name.
	 */
	protected static final int SENT_CHANGE = 0;
	/**
	 * Request codes match the literals given to startActivityForResult and switched on in
	 * onActivityResult: 2 for DH selection, 3 for StoreManageActivity, 8 for the stock lookup
	 * screens, 10 for the multi-picture viewer and 5 for ZLDetailActivity. The call sites use the
	 * bare numbers, so a change here must also be made there.
	 */
	private static final int SELECT_DH = 2;
	private static final int SELECT_CK = 3;// 接受其他窗口传过来的参数
	private static final int SELECT_CK_KC = 8;
	private static final int SHOW_PICTURE_MULTIPLE = 10;
	private static final int BATCH_CK_KC = 9;
	private static final int EDIT_ZL = 5;// 接受其他窗口传过来的参数

	private static final String TAG = "PDScanActivity";
	private EditText et_barcode;
	private EditText et_num;
	private EditText et_ck;
	private EditText et_dh;

	private ToggleButton btn_hide;
	private Button btn_send;
	private Button btn_pdtj;
	private Button btn_info;
	private Button btn_print;
	private Button btn_edit_zl;
	private Button btn_set;
	private Button btn_photo_zl;
	private Button btn_photo_dh;
	private Button btn_enlarge;
	private TextView tv_query_data;

	private ImageButton ibtn_search;
	private ImageButton ibtn_num;
	private ImageButton ibtn_ck;
	private ImageButton ibtn_dh;// 单号选择按钮
	private ImageButton ibtn_scan;
	private ImageButton back;
	private ImageView iv_cycle;
	private ImageView iv_zl;
	private TextView tv_cut;
	private TextView tv_state;// 数据暂存状态
	private TextView tv_dis;// 操作提示文本框
	private TextView tv_kcNum;// 库存数量文本框
	private TextView tv_yrNum;// 已扫入数量文本框
	private TextView tv_yrNum_lable;
	private TextView tv_barcode_label;
	private TextView tv_num_label;
	private TextView tv_ck_label;
	private TextView tv_dh_label; // 盘点单
	private TextView title; // 标题

	private TextView tv_wc;
	private TextView tv_yc;

	private LinearLayout ll_hide;

	private ScrollView sv_info;

	private DrawerLayout mDrawerLayout;
	private Context mContext;
	/**
	 * Copied from log.androidID in initData. calibration builds it into both reply prefixes it
	 * looks for, so a reply carrying another device's value or another barcode is not taken as the
	 * answer to this query.
	 */
	private String androidID = "";

	/**
	 * Column names of the JBZL table in display order. searchINF and searchPic read columns
	 * through this array and pictrueIndex indexes into it, so pictrueIndex must stay within 0..10.
	 * initData sizes cmdNums one shorter than this array, giving one flag for each column after
	 * INF1.
	 */
	private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Display titles whose indices line up with INF. initData fills it from
	 * LoginOpenHelper.serarchJBZLTitle, or from the eleven zl_INF string resources when that list
	 * is empty. calibration, searchINF and solvePrintBQ index into it directly.
	 */
	private String[] tatial = null;

	// 获取震动
	private Vibrator vibrator = null;

	/**
	 * Copies of et_ck, et_dh and et_barcode taken at defined points (mostly checkParameter).
	 * Lookups, the request string and the duplicate check read these copies rather than the
	 * fields, so they must be refreshed before use.
	 */
	private String ckString = "";// 仓库选择代码
	private String dhString = "";// 单号选择代码
	private String barString = "";// 条码

	/**
	 * Holds the full scanned text only when isCUT is "0"; barString then holds the part
	 * CutUtil.getBar extracts, while the length and content checks still run on this full text.
	 */
	private String barAllString = "";// 条码

	/**
	 * Quantity string handed to the DAOs and added to tv_yrNum. PD re-reads it from et_num right
	 * before saving, so earlier assignments only matter on the paths that read it before PD runs.
	 */
	private String rkNum = "";// 已扫入数量
	private String kcNum = "";

	private String YG = "";
    /**
     * PDDH：保存的盘点单号
     * isReScan 是否开启重复扫描
     * isNoDataScan 是否是非基础资料扫描
     * isNUM：数量锁定，1：锁定
     * num_lock_type：数量锁定类型
     * isDH：单号输入方式（0/1：选择单号，2：自动生成单号）
     * isCK：仓库输入方式（1：不可手动输入）
     * <p>
     * alpha：相片透明度
     * pictrueIndex：相片显示
     * SDCK_PD:默认仓库
     * SJGS：数据格式
     * isXSTP:隐藏商品图片(0/1)
     * isWSXZ:条形码限制
     * WS_MAX:最多位数
     * WS_MINI:最少位数
     * isLocal  是否使用本地数据库
     * isCamera：1：隐藏扫描按钮
     * isCUT: 切割设置
     */
	private String PDDH = "";
	/**
	 * Read from the isReScan setting file. When it is "1", the send button, solvePD and the batch
	 * store selection ask PDDao.checkDuplicate before saving and stop on a duplicate.
	 */
	private String isReScan = "";// 是否重复盘点
	/**
	 * When "1", solvePD refuses to save a barcode that the last lookup marked with isNoData.
	 */
	private String isNoDataScan = "";
	/**
	 * Mirrors the MMKV value under num_lock_type. "1" disables et_num and reuses its value for
	 * every save; "0" makes the user type a quantity for each scan. An unset key reads as "1".
	 */
	private String isNUM = ""; // 是否启用数量输入控件
	/**
	 * MMKV key under which the lock state is stored, kept in a field so every read and write uses
	 * the same key.
	 */
	private String num_lock_type = "NUM_LOCK_PD"; // 数量输入锁定类型
	/**
	 * From the isDH setting file. "2" fills et_dh with a generated value and binds ibtn_dh to
	 * dhAutoClickListener; "0" and "1" bind it to dhSelectClickListener.
	 */
	private String isDH = ""; // 是否启用单号选择

	/**
	 * MMKV IS_CK_INPUT_PD, forced to "1" when the user lacks STORE_EDIT. "1" makes et_ck
	 * non-editable, so its value comes from SDCK_PD or from a selection screen.
	 */
	private String isCK = "";

	/**
	 * Fixed CK value kept in the SDCK_PD setting file. initData fills an empty et_ck from it, and
	 * store selections made while isCK is "1" are written back to it.
	 */
	private String SDCK_PD = "";
	/**
	 * When "1", PD and solveBatch stamp records with TimeUtil.getFormatTimeSFM; any other value
	 * uses TimeUtil.getFormatTime.
	 */
	private String SJGS = "";
	/**
	 * "1" hides iv_zl and btn_enlarge. The image loading in searchINF, searchPic and calibration
	 * runs only when the value is exactly "0".
	 */
	private String isXSTP = "0";
	// 照片index
	private int pictrueIndex = Constants.DefaultPicIndex;

	// dialog透明度
	private int alpha = 50;

    /**
     * One timer shared by every online query. serverResult case 2 schedules a new task on it and
     * onDestroy cancels it; a cancelled timer refuses further schedules, which the try in case 2
     * absorbs.
     */
    private Timer timer = new Timer();
	/**
	 * Pending timeout for the query in flight. It is cancelled and replaced on each WAIT result
	 * and cancelled again when a result arrives in time.
	 */
	private TimerTask task;
    /**
     * Lets onResume switch to the records tab on the first resume only.
     */
    private boolean isFirst = true ;
	/**
	 * Set by solveBarcode. Whichever result path reaches solvePD first (timeout fallback,
	 * local-first, no-connection or a timely server result) clears it before calling solvePD, so
	 * one scan leads to at most one save. infoOnClickListener clears it so a plain query never
	 * saves.
	 */
	private boolean isSolveBarcode;
	/**
	 * Reset before each lookup. searchINF, or calibration in forced-online mode, sets it when the
	 * barcode has no record; solvePD reads it when isNoDataScan is "1".
	 */
	private boolean isNoData;
	/**
	 * Set when the SEARCH_TIMEOUT message runs. serverResult case 3 then ignores a late reply,
	 * because the timeout branch has already handled the scan.
	 */
	private boolean isTimeout;
	/**
	 * Visibility flags for INF2..INF11 from the childAccount preferences, where a missing key
	 * counts as true. They are not consulted when userName is "01", which shows every column.
	 */
	private boolean[] cmdNums;
	/**
	 * Barcode length limit. When isWSXZ is "0", checkParameter rejects text shorter than WS_MINI
	 * or longer than WS_MAX. The drawer-close handler rewrites the three settings to "1", "0" and
	 * "15" when the limits do not parse or WS_MINI exceeds WS_MAX.
	 */
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	/**
	 * "0" makes dhAutoClickListener ask SerialDHUtil for the next serial value; any other value
	 * builds "PD" followed by a formatted time.
	 */
	private String isLH = "";
	/**
	 * Lookup mode. "0" uses local tables only, via LOCAL_FIRST. "1" and any unknown value query
	 * the server and fall back to local data on timeout or no connection. "2" queries with the
	 * second send argument true and shows an offline or timeout state instead of falling back.
	 */
	private String isLocal = "";
	/**
	 * "1" hides ibtn_scan and shows tv_barcode_label in its place.
	 */
	private String isCamera = "";
	/**
	 * checkParameter and the ZLDetailActivity result apply CutUtil only when this equals "0".
	 */
	private String isCUT = "";
	/**
	 * Content rule passed with REGULAR_BAR to RegexUtil.check_content. The defaults are
	 * CONTENT_FREE and a pattern that accepts any text without a double quote.
	 */
	private String LIMIT_CONTENT_BAR = "";
	private String REGULAR_BAR = "";
	private String CYCLE_MODE = "";
	/**
	 * The editDH intent extra. When present it overrides the stored DH in initData (modes "1" and
	 * "2") and turns off the reminder in checkDHRefresh.
	 */
	private String editDH = null;
	/**
	 * Snapshot taken by initIgnoreReScan when the user chooses to continue past a duplicate
	 * warning. checkIgnoreReScan skips the duplicate check only while DH, CK and barcode still
	 * equal this snapshot, and PD clears the flag after every save.
	 */
	private boolean ignoreReScan = false;
	private String ignoreDH = "";
	private String ignoreCK = "";
	private String ignoreBAR = "";
	/**
	 * Set by the continue button on the out-of-range dialogs, so the next PD call skips the
	 * LIMIT_MIN_NUM/LIMIT_MAX_NUM check. solvePD clears it on entry and PD clears it after saving.
	 */
	private boolean ignoreNumRange = false;
	/**
	 * Name the photo is saved under (barcode or DH text). It is kept in a field so the delayed
	 * runnable in takeSuccess can still read it 500 ms later.
	 */
	private String tempBar = "";
	/**
	 * photoType ("bar" or "dh") decides what takeSuccess names the file after and which view it
	 * refreshes. photoFrom ("photo" or "select") decides whether a watermark may be applied.
	 */
	private String photoType = "";
	private String photoFrom = "";
	/**
	 * Guards initPrintBQ so the print settings are read only once per activity instance.
	 */
	boolean isInitPrintBQ;

    /**
     * Main-thread handler for what 8 (SEARCH_TIMEOUT, posted by the TimerTask), 9 (LOCAL_FIRST,
     * sent by the lookup paths) and 0 (counter refresh). The TimerTask runs on the timer's thread
     * and only posts here, so all view updates happen on the main thread.
     */
    Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            int msgId=msg.what;
            switch(msgId){
                // Reached when no server result cancelled the TimerTask within the wait time.
                case SEARCH_TIMEOUT: //超时
                    isTimeout = true ;
                    // In forced-online mode the timeout only reports the state and plays a sound;
                    // no local lookup and no save follow.
                    if(isLocal.equals("2")){ //强制本地查找
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    }else{
                        // Otherwise fall back to local tables (stock for this CK, counted total
                        // for this DH and CK, and the item record), then continue the save that
                        // solveBarcode started.
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ckString);
                        searchYS(barString, dhString, ckString);
                        searchINF(barString);
                        // The flag is cleared before solvePD, so a late path cannot save the same
                        // scan a second time.
                        if(isSolveBarcode){
                            isSolveBarcode = false ;
                            solvePD();
                        }
                    }
                    break;
                // Sent when isLocal is "0"; it runs the same local path as the timeout fallback,
                // without any server query.
                case LOCAL_FIRST: //本地查找
                    Log.i("PDScanActivity", "本地资料优先");
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchINF(barString);
                    if(isSolveBarcode){
                        isSolveBarcode = false ;
                        solvePD();
                    }
                    break;
                // Reloads the counts through MainActivity.initSentData, then shows getSentall
                // minus getSentpovit in tv_wc and getSentpovit in tv_yc; e.g. 12 and 9 display 3
                // and 9.
                case 0:
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC)  + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                    break;
                default:
                    break;
            }
        }
    };
	/**
	 * Fetched again by initTakePhoto before every capture or gallery pick, so the compression
	 * follows the current PICTURE_QUALITY setting.
	 */
	private TakePhoto takePhoto;

	private CompressConfig configHigh;

	private CompressConfig configLow;

	private TakePhotoOptions.Builder tBuilder;

	private CropOptions.Builder cBuilder;

    //生命Fragment管理器
	private FragmentManager fm;
	/**
	 * Used once in initView to place all four fragments in a single commit.
	 */
	private FragmentTransaction ft;

	/**
	 * Sends QUERY and print requests; its answers arrive through serverResult. printStateFragment
	 * prints DH lists and per-scan tags and answers through printResult.
	 */
	private ServerStateFragment serverStateFragment;
	private PrintStateFragment printStateFragment;
    //声明Frgment对象的实例
	private ScanSetFragment scanSetFragment;
	/**
	 * Shows the saved records for one DH in tab2. refreshData is called whenever dhString changes
	 * or records are saved or deleted. scanSetFragment lives in the right drawer: initData runs
	 * when the drawer opens and saveData when it closes.
	 */
	private TabMXFragment tabMXFragment;
	private TabHost.TabSpec tab1;
	private TabHost.TabSpec tab2;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ViewPager viewPager;
	/**
	 * From the childAccount preferences, default "01". The value "01" shows every INF column
	 * whatever cmdNums holds.
	 */
	private String userName;
    /**
     * onResume and the drawer-close handler reset it to "0". When it is "1", the send button
     * checks the entry against KC using the et_dh text, and the SCAN_MODE extras become YDPD
     * instead of JBPD.
     */
    private String isYD = "" ;

    /*注册监听 ----------------------------------------------------------------------------------------------*/
    private TabHost.OnTabChangeListener tabListener=new TabHost.OnTabChangeListener(){
        @Override
        public void onTabChanged(String tabId) {
            int clickFragment = -1 ;
            switch (tabId) {
                case "tab1":
                    clickFragment = 0 ;
                    break;
                case "tab2":
                    clickFragment = 1 ;
                    break;
            }
            // Selecting tab2 re-reads et_dh and reloads the list, so it shows the field's current
            // text even if the user edited it without pressing Enter.
            if(clickFragment==1){
                dhString=et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
            }
        }
    };

    /**
     * Opens MXManageActivity with request code 2. The picked value arrives in onActivityResult
     * case 2, which writes et_dh and reloads the list. SCAN_MODE is added only when isYD is "0" or
     * "1".
     */
    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {//单号框点击事件
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_pd_title));
            bundle.putString("mxType", "PD");
            if(isYD.equals("0"))
                bundle.putString("SCAN_MODE", "JBPD");
            else  if(isYD.equals("1"))
                bundle.putString("SCAN_MODE", "YDPD");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Generates a new DH and saves it to the PDDH setting file, which initData and the drawer
     * reuse. With isLH "0", a failed SerialDHUtil response shows its message and leaves et_dh
     * unchanged.
     */
    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {//连号点击事件
    	@Override
    	public void onClick(View v) {
            String sql;
            if (isLH.equals("0")) { //单组PDA编号 - 连续序列号模式
                SerialDHResponse dhResponse = SerialDHUtil.create(mContext, "PD");
                Log.i("PDScanActivity", dhResponse.toString());
                if (!dhResponse.isState()) {
                    Toast.makeText(mContext, dhResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                sql = dhResponse.getData();
            } else { // 单组PDA - 时间模式
                String date = TimeUtil.getFormatTimeDH();
                // Time-based form: "PD" followed by TimeUtil.getFormatTimeDH().
                sql = "PD" + date;
            }
            et_dh.setText(sql);
            // Saved at once so later reads of the PDDH file, in initData or on drawer close,
            // return this value instead of generating another one.
            WriteReadSD.writex(sql, "PDDH", Constants.SYSTEM_DIR);

            // Reload the list for the new DH, which starts with no records unless some were saved
            // under it earlier.
            dhString=et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
    	}
    };

    /**
     * Three routes. With IS_CK_SELECT_PD off, StoreManageActivity (request 3) picks a code. With
     * it on, a barcode is required and a stock lookup screen (request 8) returns either one store,
     * handled by solveBarcode, or in batch mode a list of per-store quantities handled by
     * solveBatch.
     */
    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {//仓库框点击事件
        @Override
        public void onClick(View v) {
            if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                if(StringUtils.isEmpty(et_barcode.getText().toString().trim())){
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Batch mode runs the duplicate check here because solveBatch saves without going
                // through solvePD. It uses the three-argument checkDuplicate on barcode, DH and
                // mode, without CK.
                if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false)) {
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();

                    // modeTip names the duplicate rule in force for the prompt; an unknown mode
                    // leaves it empty.
                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
                    String modeTip = "";
                    switch (mode) {
                        case "RESCAN_MODE_LOCAL":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_local) + ")";
                            break;
                        case "RESCAN_MODE_ALL":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_all) + ")";
                            break;
                        case "RESCAN_MODE_DAY":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_day) + ")";
                            break;
                    }
                    // Only a positive duplicate result reaches the prompts; otherwise control
                    // falls through to open the batch lookup screen.
                    if (isReScan.equals("1")) {
                        PDDao pdDao = new PDDao(mContext);
                        if (pdDao.checkDuplicate(barString, dhString, mode)) {
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            // The voice setting only prepends a notice to tv_dis and plays a
                            // sound; the return below still blocks the lookup.
                            if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                                tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                                MainActivity.playRepeat(mContext);
                            } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                                // The continue variant adds a button that opens the batch lookup
                                // anyway. The plain popup offers only cancel, which moves the
                                // barcode into the hint and clears the field.
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext)
                                        .setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Positive");
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("request", 1);
                                                bundle.putString("type", "PD");
                                                bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                                                bundle.putString("barString", et_barcode.getText().toString().trim());
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 8);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            } else {
                                MainActivity.playRepeat(mContext);

                                new AlertDialog.Builder(mContext)
                                        .setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            }
                            // Every duplicate prompt stops here; only the continue button goes on
                            // to the lookup screen.
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("type", "PD");
                    bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                } else {
                    // Single-store lookup. The chosen store returns as the store extra in
                    // onActivityResult case 8, which fills et_ck and calls solveBarcode to save
                    // with it.
                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("titleString", getString(R.string.kc_search_online_select_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                }
            } else {
                // Plain store picker. The result arrives in case 3 and is also saved as SDCK_PD
                // when isCK is "1".
                Intent intent = new Intent();
                intent.setClass(mContext, StoreManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                bundle.putString("titleString", getString(R.string.kc_search_online_select_werahouse));
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        }
    };

    /**
     * Toggles the quantity lock stored under num_lock_type. Locking needs a non-empty, non-zero
     * quantity that DecimalFormatUtil.outOfRange accepts; text that Double.parseDouble cannot read
     * ends in the catch with a toast.
     */
    private View.OnClickListener numLockClickListener = new View.OnClickListener() {//数量点击事件
    	@Override
    	public void onClick(View v) {
    		if(isNUM.equals("0")){ //锁定
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (Double.parseDouble(et_num.getText().toString().trim())== 0) {
                        Toast.makeText(mContext, "数量不能锁定为“0”", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // MMKV is written first so the re-read of isNUM at the end of this listener
                    // sees "1".
                    MMKVUtil.encode(num_lock_type, "1");
                    rkNum = et_num.getText().toString().trim();
                    et_num.setEnabled(false);
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    et_barcode.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }

            } else if(isNUM.equals("1")){ // 解锁
                // Unlocking asks for confirmation first; the confirm button resets the quantity to
                // 1.
                MainActivity.playLose(mContext);
                new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(R.string.scan_dialog_num_unlock)
                    .setNegativeButton(R.string.sys_cancel,null)
                    .setPositiveButton(R.string.sys_confirm,new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            MMKVUtil.encode(num_lock_type, "0");
                            et_num.setEnabled(true);
                            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                            et_num.setText("1");
                            // Re-read inside the dialog because the re-read at the end of the
                            // listener runs as soon as the dialog shows, before the user answers,
                            // and so still sees "1".
                            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                        }
                    })
                    .create().show();
            }

            // Brings isNUM back in step with MMKV after the lock path; an unset key reads as "1",
            // that is, locked.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
    	}
    };

    /**
     * Checked shows the input panel. Unchecked collapses it and shows the DH in the title, after
     * filling an empty CK and DH with CK001 and DH001 so the title and later saves have values.
     */
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ll_hide.setVisibility(View.VISIBLE);
                title.setText("盘点扫描");
            } else {
                if (et_ck.getText().toString().trim().length() == 0) {
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }

                title.setText("盘点单:" + dhString);
                ll_hide.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Save path for a manually entered quantity. It validates the inputs, runs the duplicate check
     * unless the user already chose to continue for this same DH/CK/barcode, checks that the
     * quantity parses, then saves either through the isYD checks or directly through checkNumber
     * and beforeSave.
     */
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {//保存点击事件
        @Override
        public void onClick(View v) {
            // Switch to the first tab so the status and info that the save updates are visible.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) return;

            String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
            String modeTip = "";
            switch (mode) {
                case "RESCAN_MODE_LOCAL":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_local) + ")";
                    break;
                case "RESCAN_MODE_ALL":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_all) + ")";
                    break;
                case "RESCAN_MODE_DAY":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_day) + ")";
                    break;
            }

            // The four-argument check also takes ckString and the RESCAN_ALL flag, unlike the
            // check in batch selection.
            if (isReScan.equals("1")) {
                if (!checkIgnoreReScan()) {
                    PDDao pdDao = new PDDao(mContext);
                    if (pdDao.checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
                        // Cleared so the user must choose continue again for this duplicate.
                        ignoreReScan = false;
                        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
                        String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                        if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                            tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                            MainActivity.playRepeat(mContext);
                        } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Positive");
                                            // Continue records the current DH/CK/barcode as
                                            // ignored and clicks send again; checkIgnoreReScan
                                            // then skips the duplicate check for exactly these
                                            // values.
                                            initIgnoreReScan();
                                            btn_send.performClick();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                        } else {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                        }
                        return;
                    }
                }
            }

            // With the lock on, the fixed et_num value is the quantity; PD reads et_num again in
            // any case.
            if (isNUM.equals("1")) { // 数量锁定
                rkNum = et_num.getText().toString().trim();
            }
            // Only tests that et_num parses; the parsed value is dropped and PD parses the text
            // again.
            try {
                Double.parseDouble(et_num.getText().toString().trim());
            } catch (Exception e) {
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_num_hint)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                // Reset to 1 and select it so the user can type over it.
                et_num.setText("1");
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                return;
            }

            /**YD验货**/
            if(isYD.equals("1")) {
                // The et_dh text must be two non-empty parts joined by ^!^; e.g. "A01^!^C9"
                // matches and "A01" does not. The whole text is then used as the CK value when
                // querying KC.
                String patten = ".+\\^{1}\\!{1}\\^{1}.+";
                if(Pattern.matches(patten, et_dh.getText().toString())) {
                    // isBarcodeToYD needs a KC row with this barcode and CK equal to the full
                    // et_dh text.
                    if (isBarcodeToYD(et_barcode.getText().toString(), et_dh.getText().toString())) {
                        // The quantity must be positive room left and no more than
                        // getYDBarCodeSize, which is KCNUM minus the first matching PD NUM; e.g.
                        // 10 and 4 allow up to 6.
                        if (getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()) > 0 &&
                                Integer.valueOf(et_num.getText().toString()) <= getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString())
                        ) {
                            if (checkNumber()) {
                                beforeSave();

                                ToastUtil.show(mContext, getString(R.string.scan_save_succese));
                                // Adds the saved quantity to the counted total shown; e.g. 3 shown
                                // and rkNum 2 display 5 in DecimalFormatUtil.getDecimal2 form.
                                tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));

                                // Refreshes the sent counters after the new record was queued.
                                myHandler.sendEmptyMessage(0);//用来更新状态中上传
                                tabHost.setCurrentTab(2);

                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();

                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        } else{
                                //警告框
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("警告");
                            builder.setMessage("扫描数量大于验货剩余数量！\n剩余数量:" + getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()));
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tabHost.setCurrentTab(2);
                                    if (et_num.isEnabled()) {
                                        // When the quantity is editable, prefill it with the
                                        // remaining amount so the user can resend within the
                                        // limit.
                                        et_num.setText("" + getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()));
                                        et_num.requestFocus();
                                        et_num.selectAll();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }else{
                        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                        builder.setTitle("警告");
                        builder.setMessage("扫描的条码不是订单内的条码！");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tabHost.setCurrentTab(2);
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        });
                        builder.show();
                    }
                }else{//格式错误
                    //警告框
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setTitle("错误");
                    builder.setMessage("单号格式错误:应为: 订单^!^客户编号 ");
                    builder.setNegativeButton("确定", null);
                    builder.show();
                }
            }else{
                /* 正常模式 */
                if(checkNumber()){
                    // Normal mode. checkNumber only blocks values that outOfRange rejects; PD then
                    // applies the configured minimum and maximum.
                    beforeSave();
                }
            }
        }
    };

    /**
     * Query-only path: the same lookup as solveBarcode but with isSolveBarcode false, so results
     * fill the counters and info text without saving anything.
     */
    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {//信息点击事件
        @Override
        public void onClick(View v) {

            tabHost.setCurrentTab(0);
            if (!checkParameter()) return;

            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");

            isSolveBarcode = false ;
            // Request fields joined by □: QUERY, barcode, CK, the literal PD and DH. E.g. barcode
            // 123 with CK001 and DH001 gives QUERY□123□CK001□PD□DH001.
            String bufString = "QUERY□" + barString + "□" + ckString + "□PD□" + dhString;

            /** 查询资料方式 **/
            if(isLocal.equals("0")){
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            }else if(isLocal.equals("1")){
                // The second argument is true only in mode "2"; mode "1" and unknown modes send
                // false.
                serverStateFragment.send(bufString, false);
            }else if(isLocal.equals("2")){
                serverStateFragment.send(bufString, true);
            }else{ //异常赋值
                serverStateFragment.send(bufString, false);
            }

            // Still in time for the local path: the LOCAL_FIRST message is handled after this
            // listener returns, so searchINF sets isNoData after this reset.
            isNoData = false ;

            // With the lock on, focus returns to the barcode. Otherwise focus goes to the quantity
            // with the soft keyboard open, and an empty quantity becomes 1.
            if(isNUM.equals("1"))
                et_barcode.requestFocus();
            else {
                // An empty quantity becomes 1 so the selectAll below has something to type over.
                if(et_num.getText().toString().trim().length() == 0)
                    et_num.setText("1");

                et_num.setFocusable(true);//获取焦点
                et_num.setFocusableInTouchMode(true);//获取焦点 触摸有效
                et_num.requestFocus();//获取焦点 光标出现
                et_num.selectAll();
                //打开软键盘

                InputMethodManager inputManager =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(et_num, 0);
            }
        }
    };

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {//打印单据点击事件
        // Set on each click, so the nested handlers dismiss the chooser that is currently open.
        AlertDialog dialog;

        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printPD(dhString);
                dialog.dismiss();
            }
        };

        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing on the computer is refused while getSentall exceeds getSentpovit, i.e.
                // while queued records remain.
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, "请确保扫描记录已全部上传!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                serverStateFragment.sendPRINT("PD", dhString);
                dialog.dismiss();
            }
        };

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            view.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            view.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle("选择打印设备")
                    .setView(view)
                    .show();
        }
    };

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {//抽屉隐藏
        @Override
        public void onDrawerStateChanged(int arg0) {
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {

        }

        @Override
        public void onDrawerOpened(View arg0) { // 抽屉打开
            // Loads the current settings into the drawer each time it opens.
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View arg0) { // 抽屉关闭
            // Closing the drawer is where its edits are saved. Everything below re-reads those
            // settings and reapplies them to the screen, largely mirroring initData.
            SerialDHResponse response = scanSetFragment.saveData(); // 保存设置
            if (!response.isState()) Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
            // Re-read after saveData so the mode badge and the lookup routing follow the drawer's
            // changes.
            isLH = WriteReadSD.read("isLH",Constants.SYSTEM_DIR);
            isLocal = WriteReadSD.read("isLocal",Constants.SYSTEM_DIR);
            setQueryDataMode(isLocal);
            isCUT = WriteReadSD.read("isCUT",Constants.SYSTEM_DIR);
            isCUT = "1";
            if(isCUT.equals("0"))
                tv_cut.setVisibility(View.VISIBLE);
            else
                tv_cut.setVisibility(View.GONE);
            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);

            // Lock on: keep et_num if it parses and outOfRange accepts it, else reset it to 1.
            // Lock off: the quantity is reset to 1.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
            if(isNUM.equals("1")){
                try{
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        et_num.setText("1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    et_num.setText("1");
                }
                et_num.setEnabled(false);
                ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
            } else {
                et_num.setText("1");
                et_num.setEnabled(true);
                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            }

            // DH mode "2" keeps a non-empty et_dh, else reuses PDDH, else generates and saves a
            // new time-based value, and binds ibtn_dh to regeneration.
            PDDH = WriteReadSD.read("PDDH", Constants.SYSTEM_DIR);
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (PDDH.trim().length() == 0) {
                        String date = "";
                        date = TimeUtil.getFormatTimeDH();
                        String sql = "PD" + date;
                        et_dh.setText(sql);
                        WriteReadSD.writex(sql, "PDDH", Constants.SYSTEM_DIR);
                    } else
                        et_dh.setText(PDDH.trim());
                }

                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null); // 设置单号框右侧图标
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
            }
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null); // 设置单号框右侧图标
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            /*单号 done ---------------------------*/
            dhString=et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);

            // With the panel hidden, empty CK and DH get defaults and the title shows the DH, as
            // hideListener does.
            if (!btn_hide.isChecked()) {
                if (et_ck.getText().toString().trim().length() == 0) {
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText("盘点单:" + dhString);
            }

            // CK handling mirrors initData, except that fixed mode fills an empty et_ck with CK001
            // and writes the field value to SDCK_PD.
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_PD", "1");
            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false))
                isCK = "1"; // 权限判断

            if (isCK.trim().equals("1")) { // 仓库框不可编辑
                if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) { // 选择仓库模式
                    et_ck.setText("");
                    et_ck.setEnabled(false);//禁止输入
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);
                    int rscId = R.drawable.ic_text_dx;
                    if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false))
                        rscId = R.drawable.ic_text_pl;
                    Drawable nav_ck = getResources().getDrawable(rscId);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null); // 设置仓库框右侧图标
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                } else {
                    if (et_ck.getText().toString().trim().isEmpty())
                        et_ck.setText("CK001");
                    /*仓库 done ---------------------------*/
                    WriteReadSD.writex(et_ck.getText().toString().trim(), "SDCK_PD", Constants.SYSTEM_DIR);
                    SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                    et_ck.setEnabled(false);//禁止输入
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);
                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null); // 设置仓库框右侧图标
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                }
            } else {
                et_ck.setEnabled(true);//恢复输入
                et_ck.setFocusable(true);
                et_ck.setFocusableInTouchMode(true);
                et_ck.setCompoundDrawables(null, null, null, null); // 设置仓库框右侧图标
                ibtn_ck.setOnClickListener(ckSelectClickListener);
                ibtn_ck.setVisibility(View.VISIBLE);
            }

            /* 图片面板设置 ---------------------------*/
            try{
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(alpha*0.01f);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Showing pictures again reloads the picture for the current barString.
            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
            if(isXSTP.trim().equals("1")){
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.INVISIBLE);
            }else{
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }

            /* 尾数限制设置 ---------------------------*/
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            // Limits that do not parse, or with WS_MINI above WS_MAX (e.g. 20 and 13), are
            // rewritten to "1", "0" and "15" and a warning is shown.
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            //判断设置是否有误 有误会自动设置为默认0-15
            try {
                if (Integer.parseInt(WS_MINI) > Integer.parseInt(WS_MAX)) {
                    isWSXZ = "1";
                    WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                    Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isWSXZ = "1";
                WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
            }

            /***盘点验货**/
            isYD = "0" ;
            initYD();

            // The cycle icon appears only when EXPAND_CYCLE is on and CYCLE_MODE is
            // CYCLE_MODE_CK_BAR, matching initCycle and PD.
            if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)
                    && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")){
                iv_cycle.setVisibility(View.VISIBLE);
            }else{
                iv_cycle.setVisibility(View.GONE);
            }

            //0.2秒后再获取焦点
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 200 ms, focus goes to the barcode when none of the four inputs has it,
                    // or when the focused CK or quantity field is disabled.
                    if(!et_dh.isFocused() && !et_ck.isFocused() && !et_barcode.isFocused() && !et_num.isFocused()) {
                        et_barcode.requestFocus();
                    } else {
                        if((et_ck.isFocused() && !et_ck.isEnabled())
                        || (et_num.isFocused()) && !et_num.isEnabled()) et_barcode.requestFocus();
                    }
                }
            }, 200);
        }
    };

    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {//弹出图片点击事件
        @Override
        public void onClick(View v) {

            if(pictrueIndex == 0){ //使用本地图片
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    // The viewer returns through onActivityResult case 10, which reloads the
                    // thumbnail for barString.
                    String bar = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();
                    // 大图 - 主图
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar));
                    // 多图 - 附图2~9
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图2"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图3"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图4"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图5"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图6"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图7"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图8"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图9"));
                    // Nine paths: index 0 is the main picture and 1..8 the numbered variants, each
                    // resolved to a full file name by PicFileCheck.GetFullPicName.
                    intent2.putExtra("urls", urls);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("showManageBtn", true);
                    intent2.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    startActivityForResult(intent2, 10);
                }
            }else{ //服务器
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String abspath = (String)iv_zl.getTag(R.id.tag_image);
                    Intent intent2 = new Intent(mContext, ShowPicture.class);
                    intent2.putExtra("imagePath", abspath);
                    startActivity(intent2);
                }
            }
        }
    };

    /**
     * Detects a line break from a scanner or keyboard. It removes the first \n, or \r when there
     * is no \n, then plays the scan sound and starts solveBarcode.
     */
    private TextWatcher barWatcher= new TextWatcher() {
        String NowBarstr = "";
        int i = 0; //第一个回车符

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            // Deleting the break re-enters every watcher with text that has none. This watcher is
            // registered before InputProcess, so that one then finds no break and does not start a
            // second lookup.
            if (!NowBarstr.trim().isEmpty()) {
                //indexof方法：查找指定字符第一次出现位置 没有返回-1
                //\n ascii 10 \r 13
                //第一次出现回车换行处就是要截取的位置
                if (((i = NowBarstr.indexOf("\n")) > -1) || ((i = NowBarstr.indexOf("\r")) > -1)) {
                    //去掉回车
                    NowBarstr=s.delete(i, i+1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车","已录入条码，开始处理数据");
                    solveBarcode();//处理条码
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard once the scan is being processed.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                // Text of only spaces or breaks is cleared, so a stray Enter does not leave the
                // field holding whitespace.
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };

    /**
     * Opens PDYKActivity for the current DH, with a SCAN_MODE extra that follows isYD.
     */
    private View.OnClickListener pdtjOnClick=new View.OnClickListener(){//盘点统计点击事件
        @Override
        public void onClick(View v) {
            Intent intentPDTJ = new Intent();
            if(isYD.equals("1")){  //验货模式
                intentPDTJ.putExtra("SCAN_MODE", "YDPD");
            }else if(isYD.equals("0")){
                intentPDTJ.putExtra("SCAN_MODE", "JBPD");
            }
            intentPDTJ.putExtra("DH", et_dh.getText().toString().trim());
            intentPDTJ.setClass(mContext, PDYKActivity.class) ;
            startActivity(intentPDTJ);
        }
    };

	/**
	 * Kept so takeSuccess can refresh the dialog's image after a DH photo is saved.
	 */
	private EditDHImageDialog editDHImageDialog;
	/**
	 * Filled once by initPrintBQ: priString from the isPrint setting, printcount from PrintDao,
	 * and print1..print4 as INF column indices 0..10, or -1 when outside that range. A value that
	 * does not parse stays at its previous value, initially 0.
	 */
	String priString;
	int printcount = 0;
	int print1 = 0;
	int print2 = 0;
	int print3 = 0;
	int print4 = 0;

	/**
	 * Same value as the request code used for both the camera scanner and ZLManageActivity; both
	 * results are handled by case 1.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * myHandler what codes. The TimerTask posts 8 on timeout, and solveBarcode sends 9 as a
     * literal for the local-only lookup.
     */
    private final  int  SEARCH_TIMEOUT = 8;
    private final  int  LOCAL_FIRST = 9;

    /**
     * Holds an item announcement queued by speakCachePlay until the stock figure is appended and
     * spoken.
     */
    private String speakCache = "";

    @SuppressWarnings("deprecation")
    public PDScanActivity() {

    }

    /**
     * Order matters: initView binds the views, initData reads settings into them, checkDHRefresh
     * reads the isDH and editDH values initData set, and initCycle places the first focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_scan);
        mContext = this;
        initView();
        initData();
        checkDHRefresh("DH_REFRESH_DATE_PD");
        initSpeak();
        initCycle();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.scan_pd_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        tv_wc = findViewById(R.id.tv_wc);
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

        // setup must run before addTab for a TabHost found by id.
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tab1 = tabHost.newTabSpec("tab1").setIndicator(getString(R.string.scan_goods_detail)).setContent(R.id.tab1);
        tab2 = tabHost.newTabSpec("tab2").setIndicator(getString(R.string.scan_invoice_detail)).setContent(R.id.tab2);
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.setOnTabChangedListener(tabListener);
        tabHost.setCurrentTab(0);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer is locked closed, so it opens only through btn_set and its permission check.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(drawerListener);
        btn_set = findViewById(R.id.btn_set);
        btn_set.setOnClickListener(this);
        btn_enlarge = findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);
        btn_edit_zl = findViewById(R.id.btn_edit_zl);
        btn_edit_zl.setOnClickListener(this);
        btn_photo_zl = findViewById(R.id.btn_photo_zl);
        btn_photo_zl.setOnClickListener(this);
        btn_photo_dh = findViewById(R.id.btn_photo_dh);
        btn_photo_dh.setOnClickListener(this);
        ll_hide = findViewById(R.id.ll_hide);
        btn_hide = findViewById(R.id.btn_hide);
        btn_hide.setOnCheckedChangeListener(hideListener);
        btn_info = findViewById(R.id.btn_info);
        btn_info.setOnClickListener(infoOnClickListener);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(sendOnClickListener);
        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);
        ibtn_search = findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        btn_pdtj = findViewById(R.id.btn_pdtj);
        btn_pdtj.setOnClickListener(pdtjOnClick);
        et_barcode = findViewById(R.id.et_barcode);//barcode
        et_barcode.addTextChangedListener(barWatcher);
        // Also handles Enter key events and editor actions for the barcode, sending them through
        // forward.
        InputProcess barcodeSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barcodeSee);
        et_barcode.setOnKeyListener(barcodeSee);
        et_barcode.setOnEditorActionListener(barcodeSee);
        et_num = findViewById(R.id.et_num);//数量
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);
        et_dh = findViewById(R.id.et_dh);//单号
        DHInputProcess dhSee = new DHInputProcess();
        et_dh.addTextChangedListener(dhSee);
        et_dh.setOnKeyListener(dhSee);
        et_dh.setOnEditorActionListener(dhSee);
        et_ck = findViewById(R.id.et_ck);//仓库
        CKInputProcess ckSee = new CKInputProcess();
        et_ck.addTextChangedListener(ckSee);
        et_ck.setOnKeyListener(ckSee);
        et_ck.setOnEditorActionListener(ckSee);
        ibtn_dh = findViewById(R.id.ibtn_dh);
        ibtn_ck = findViewById(R.id.ibtn_ck);
        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);
        sv_info = findViewById(R.id.sv_info);
        tv_yrNum = findViewById(R.id.tv_yrNum);
        tv_yrNum_lable = findViewById(R.id.tv_yrNum_lable);
        tv_yrNum_lable.setText(getString(R.string.scan_stocktake_num));
        tv_kcNum = findViewById(R.id.tv_kcNum);
        tv_dis = findViewById(R.id.tv_info);
        tv_state = findViewById(R.id.tv_state);
        tv_query_data = findViewById(R.id.tv_query_data);
        tv_ck_label = findViewById(R.id.tv_ck_label);
        tv_num_label = findViewById(R.id.tv_num_label);
        tv_dh_label = findViewById(R.id.tv_dh_label);
        tv_barcode_label = findViewById(R.id.tv_barcode_label);
        tv_cut = findViewById(R.id.tv_cut);
        iv_zl = findViewById(R.id.iv_zl);

        // One transaction adds the list, server, printer and settings fragments together.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        tabMXFragment = new TabMXFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "PD");
        bundle.putString("FROM", "ScanActivity");
        tabMXFragment.setArguments(bundle);
        ft.replace(R.id.tab2, tabMXFragment);
        serverStateFragment = new ServerStateFragment();
        Bundle serverBundle = new Bundle();
        // isSearchOnly false gives the server fragment the full behaviour this screen uses.
        serverBundle.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(serverBundle);
        ft.replace(R.id.content_server, serverStateFragment);
        printStateFragment = new PrintStateFragment();
        ft.add(R.id.content_printer, printStateFragment);
        scanSetFragment = new ScanSetFragment();
        ft.replace(R.id.right_drawer, scanSetFragment);
        ft.commit();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Reads every setting once and applies it to the views. The drawer-close handler repeats most
     * of this, so a change to one usually belongs in both.
     */
    private void initData() {
        androidID = log.androidID;
        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        // NUM_LOCK, default true, decides whether the lock button is shown at all.
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            ibtn_num.setVisibility(LinearLayout.VISIBLE);
        } else {
            ibtn_num.setVisibility(LinearLayout.INVISIBLE);
        }
        // Both branches start the quantity at 1; the lock state only decides whether it can be
        // edited.
        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        if (isNUM.equals("1")) {
            ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(false);
        } else {
            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(true);
        }
        // An editDH extra is a DH to continue with; it wins over stored values in modes "2" and
        // "1".
        Bundle data = getIntent().getExtras();
        if (data != null) {
            editDH = data.getString("editDH");
        }
        PDDH = WriteReadSD.read("PDDH", Constants.SYSTEM_DIR);
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        // Mode "2" uses the PDDH setting file, generating and saving a time-based DH when that
        // file is empty.
        if (isDH.trim().equals("2")) {
            String date;
            if (editDH != null) {
                et_dh.setText(editDH);
            } else {
                if (PDDH.trim().length() == 0) {
                    date = TimeUtil.getFormatTimeDH();
                    date = "PD" + date;
                    et_dh.setText(date);
                    WriteReadSD.writex(date, "PDDH", Constants.SYSTEM_DIR);
                } else {
                    et_dh.setText(PDDH.trim());
                }
            }
            Drawable nav_dh = getResources().getDrawable(
                    R.drawable.ic_text_zd);
            nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(),
                    nav_dh.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, nav_dh, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        }
        // Modes "1" and "0" restore the value onDestroy saved under the SPUtil key PDDH, falling
        // back to DH001; only mode "1" honours editDH.
        if (isDH.trim().equals("1")) {
            String PDDHstr = (String) SPUtil.get(mContext, "PDDH", "");
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (PDDHstr != null && PDDHstr.trim().length() > 0) {
                et_dh.setText(PDDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        } else if (isDH.trim().equals("0")) {
            String PDDHstr = (String) SPUtil.get(mContext, "PDDH", "");
            if (PDDHstr != null && PDDHstr.trim().length() > 0) {
                et_dh.setText(PDDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }
        // The STORE_EDIT permission check can only force fixed mode, never release it.
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_PD", "1");
        if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
            isCK = "1";
        }
        SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            // Selection mode empties et_ck; a store is picked per scan through
            // ckSelectClickListener, with the icon showing batch or single mode.
            if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                et_ck.setText("");
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable nav_ck;
                if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false)) {
                    nav_ck = getResources().getDrawable(R.drawable.ic_text_pl);
                } else {
                    nav_ck = getResources().getDrawable(R.drawable.ic_text_dx);
                }
                nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(),
                        nav_ck.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, nav_ck, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            } else {
                // Fixed mode fills an empty field from SDCK_PD.
                if (et_ck.getText().toString().trim().isEmpty()) {
                    et_ck.setText(SDCK_PD);
                }
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(),
                        nav_ck.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, nav_ck, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            }
        } else {
            // Editable mode starts from CK001.
            et_ck.setText("CK001");
            et_ck.setEnabled(true);
            et_ck.setFocusable(true);
            et_ck.setFocusableInTouchMode(true);
            et_ck.setCompoundDrawables(null, null, null, null);
            ibtn_ck.setOnClickListener(ckSelectClickListener);
            ibtn_ck.setVisibility(LinearLayout.VISIBLE);
        }
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(ImageView.INVISIBLE);
            btn_enlarge.setVisibility(ImageView.INVISIBLE);
        } else {
            iv_zl.setVisibility(ImageView.VISIBLE);
            btn_enlarge.setVisibility(ImageView.VISIBLE);
        }
        try {
            String pictrueIndex_txt = WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR);
            pictrueIndex = Integer.parseInt(pictrueIndex_txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String alpha_txt = WriteReadSD.read("alpha", Constants.SYSTEM_DIR);
            alpha = Integer.parseInt(alpha_txt);
            iv_zl.setAlpha(alpha * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
        WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
        WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
        isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
        isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
        setQueryDataMode(isLocal);
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(ImageButton.GONE);
            tv_barcode_label.setVisibility(TextView.VISIBLE);
        } else {
            ibtn_scan.setVisibility(ImageButton.VISIBLE);
            tv_barcode_label.setVisibility(TextView.GONE);
        }
        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
        isCUT = "1";
        if ("1".equals("0")) {
            tv_cut.setVisibility(TextView.VISIBLE);
        } else {
            tv_cut.setVisibility(TextView.GONE);
        }

        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // 子账号权限开关，对应 INF2 之后的各项
        cmdNums = new boolean[INF.length - 1];
        // Flag i belongs to INF[i + 1], e.g. cmdNums[0] is read from the INF2 key; a missing key
        // counts as visible.
        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[i + 1], true);
        }
        userName = spf.getString("UserName", "01");
        LoginOpenHelper help = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        // Custom titles from the database take priority over the built-in resource titles.
        ArrayList<String> tatialName = help.serarchJBZLTitle();
        int size = tatialName.size();
        if (size > 0) {
            tatial = new String[size];
            tatial = tatialName.toArray(tatial);
        } else {
            tatial = new String[]{getString(R.string.zl_INF1), getString(R.string.zl_INF2),
                    getString(R.string.zl_INF3), getString(R.string.zl_INF4), getString(R.string.zl_INF5), getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7), getString(R.string.zl_INF8), getString(R.string.zl_INF9), getString(R.string.zl_INF10), getString(R.string.zl_INF11)};//标题名称
        }
        // Loaded once here; the drawer-close handler does not reload these two values.
        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$"); //默认：(排除双引号)
    }

    /**
     * In the CK-then-barcode cycle mode, focus starts in a cleared et_ck unless CK is fixed; in
     * every other case it starts in the barcode field.
     */
    private void initCycle() {
        iv_cycle = findViewById(R.id.iv_cycle);
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false) && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {//启用循环输入，且为仓库-货品模式
            iv_cycle.setVisibility(ImageView.VISIBLE);
            if (isCK.trim().equals("1")) {
                et_barcode.requestFocus();
                et_barcode.selectAll();//文本全选
            } else {
                et_ck.setText("");
                et_ck.requestFocus();
                et_ck.selectAll();//文本全选
            }
        } else {//未启用仓库-货品循环模式
            iv_cycle.setVisibility(ImageView.GONE);
            et_barcode.requestFocus();
            et_barcode.selectAll();//文本全选
        }
    }

    @Override
    protected void onResume() {
        Log.i("PDScanActivity", "onResume");
        super.onResume();
        if (isFirst) {
            isFirst = false;
            // Showing the records tab on first resume fires tabListener, which loads the list for
            // the current DH.
            tabHost.setCurrentTab(1);
        }
        isYD = "0";
        initYD();
    }

    // 返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are keyed on the literal request codes used by the launches above.
        switch (requestCode) {
            // Scanner or item-list result. In CK selection mode the store lookup runs first and
            // the save follows once a store is picked; otherwise the barcode is processed at once.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_barcode.setText(tCode);
                    if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                        et_barcode.selectAll();
                        ibtn_ck.performClick();
                    } else {
                        solveBarcode();
                    }
                }
                break;
            // A picked DH replaces et_dh and the list is reloaded.
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_dh.setText(tCode);
                    dhString = et_dh.getText().toString().trim();
                    // If another tab is showing, switching to tab 1 fires tabListener, which does
                    // the same reload.
                    if (tabHost.getCurrentTab() == 1) {
                        tabMXFragment.refreshData(dhString);
                    } else {
                        tabHost.setCurrentTab(1);
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_ck.setText(tCode);
                    // A store picked in fixed mode also becomes the saved SDCK_PD.
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(tCode, "SDCK_PD", Constants.SYSTEM_DIR);
                        SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                    }
                }
                break;
            // Returning from the item editor reloads local data for the returned barcode without
            // saving; a cancelled edit only reloads the picture.
            case 5:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_barcode.setText(tCode);
                    et_barcode.selectAll();
                    if (et_num.isEnabled()) {
                        et_num.requestFocus();
                    }
                    // The barcode is cut the same way checkParameter cuts it, so the lookups use
                    // the same key a save would.
                    if (isCUT.equals("0")) {
                        barAllString = tCode;
                        barString = CutUtil.getBar(tCode);
                    } else {
                        barString = tCode;
                    }
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchINF(barString);
                } else {
                    searchPic(barString);
                }
                break;
            case 8:
                if (resultCode == RESULT_OK) {
                    String SelectCK = data.getExtras().getString("store");
                    // A non-empty store extra means one store was chosen: it becomes et_ck and
                    // solveBarcode saves. Otherwise the list extra holds per-store quantities for
                    // solveBatch.
                    if (StringUtils.isNotEmpty(SelectCK)) {
                        et_ck.setText(SelectCK);
                        Toast.makeText(mContext, "选择的仓库：" + SelectCK, Toast.LENGTH_SHORT).show();
                        if (isCK.equals("1")) {
                            WriteReadSD.writex(SelectCK, "SDCK_PD", Constants.SYSTEM_DIR);
                            SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                        }
                        solveBarcode();
                    } else {
                        String SelectPrice = data.getStringExtra("price");
                        List<KcBatchDto> list = data.getParcelableArrayListExtra("list");
                        for (KcBatchDto dto : list) {
                            Log.i("PDScanActivity", dto.toString());
                        }
                        solveBatch(list);
                    }
                }
                break;
            // The picture viewer may have changed files, so the thumbnail is reloaded.
            case 10:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        @SuppressLint("NonConstantResourceId") Intent intent = null;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_set:
                // The drawer opens when getYG() returns "01" or the user has the
                // MENU_SCAN_SETTINGS permission.
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS")) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            // CLEAR_TOP with request code 1; the scanned text comes back in case 1.
            case R.id.ibtn_scan:
                intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_search:
                intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            // Needs ZL_EDIT and some barcode. The capture goes to CACHE_DIR under a millisecond
            // timestamp name and then to takeSuccess, which copies it to PICTURE_DIR.
            case R.id.btn_photo_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true))
                    return;

                photoType = "bar";
                photoFrom = "photo";

                initTakePhoto();

                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())) {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                }
                break;
            // Opens the DH image dialog, which reports the user's choice back through
            // editDHImageResult.
            case R.id.btn_photo_dh:
                Bundle args = new Bundle();
                args.putString("dh", dhString);

                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(args);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            // Opens the item editor in mode 3 for barString; the result returns in case 5.
            case R.id.btn_edit_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true))
                    return;

                intent = new Intent();
                intent.setClass(mContext, ZLDetailActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("SelectINF1", barString);
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
    }

    /**
     * type 0 captures a photo, type 1 picks from the gallery, anything else does nothing. Both
     * need a DH and set photoType to "dh" for takeSuccess.
     */
    @Override
    public void editDHImageResult(int type, String errMsg) {
        switch (type) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();

                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                }
                break;
            case 1:
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();

                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromGallery();
                }
                break;
            case 2:
                break;
        }
    }

    /**
     * Saves the picked or captured image as PICTURE_DIR/<name>.jpg, where name is the barcode or
     * DH text, optionally watermarked. It then creates a bare item record for a new barcode and
     * refreshes the view 500 ms later.
     */
    @Override
    public void takeSuccess(TResult result) {
        Log.i("PDScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("PDScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        String path = result.getImage().getCompressPath();//压缩图
        // The compressed file is used unless PICTURE_QUALITY_ORIGINAL is set, the one setting for
        // which initTakePhoto enables no compression.
        String quality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if("PICTURE_QUALITY_ORIGINAL".equals(quality)) {
            path = result.getImage().getOriginalPath();//原图
        }
        tempBar = "";
        String photoText = "";
        switch (photoType) {
            case "bar":
                // The field text is preferred over the last processed value. With neither there is
                // no name for the file, so nothing is saved.
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)) {
                    tempBar = barString;
                } else {
                    return;
                }
                photoText = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else {
                    return;
                }
                photoText = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
        }
        // The name comes from field text, so it may contain path parts; the next check refuses any
        // name that resolves outside PICTURE_DIR, e.g. "../x".
        String mImagePath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        if (!isInsideDir(Constants.PICTURE_DIR, mImagePath)) {
            return;
        }
        // A watermark with the name and time is applied only to camera photos and only when
        // WATERMARK is on; otherwise the file is copied unchanged.
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {
            if (WaterMaskUtil.saveWaterMask(mContext, 0, photoText, path, mImagePath)) {
                ZLDao dao = new ZLDao(mContext);
                JBZL jbzl = dao.query(tempBar);
                // A barcode with no record gets one with every other column empty, so the picture
                // is attached to an item row. DH photos create no record.
                if(jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            dao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        case "dh":
                            break;
                    }
                }
                // After 500 ms, the item info is reloaded for a barcode photo, or the dialog image
                // for a DH photo.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if (editDHImageDialog != null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                        }
                    }
                }, 500);
            }
        } else if (FileUtil.copyFile(path, mImagePath)) {
            ZLDao dao = new ZLDao(mContext);
            JBZL jbzl = dao.query(tempBar);
            if(jbzl == null) {
                switch (photoType) {
                    case "bar":
                        dao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                        break;
                    case "dh":
                        break;
                }
            }
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (photoType) {
                        case "bar":
                            searchINF(tempBar);
                            break;
                        case "dh":
                            if (editDHImageDialog != null) {
                                editDHImageDialog.initImage(dhString);
                            }
                            break;
                    }
                }
            }, 500);
        }
    }

    /**
     * Compares canonical paths with a trailing separator added to the base. "/pics/../pics2/a.jpg"
     * resolves to "/pics2/a.jpg" and fails against "/pics/", and the separator keeps "/pics2" from
     * passing as inside "/pics". An IOException returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Two presets: low is at most 200 KB and 1280 px, high at most 1.5 MB (1536 * 1024 bytes) and
     * 2048 px. PICTURE_QUALITY picks one, ORIGINAL enables none, and unknown values fall back to
     * low.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();

        configLow = new CompressConfig.Builder().create();
        configLow.setMaxSize(200 * 1024);
        configLow.setMaxPixel(1280);
        configLow.enablePixelCompress(true);
        configLow.enableQualityCompress(true);
        configLow.enableReserveRaw(false);

        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);
        configHigh.setMaxPixel(2048);
        configHigh.enablePixelCompress(true);
        configHigh.enableQualityCompress(true);
        configHigh.enableReserveRaw(false);

        String quality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if("PICTURE_QUALITY_LOW".equals(quality)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if("PICTURE_QUALITY_HIGH".equals(quality)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if("PICTURE_QUALITY_ORIGINAL".equals(quality)) {
            // 原图不压缩
        } else {
            takePhoto.onEnableCompress(configLow, true);
        }

        // The library's own gallery is not used, and image correction is turned on.
        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());

        // Crop options are 800 by 800 using the library's own crop.
        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the drawer if it is open, otherwise finishes. Menu and volume keys return
		// false and pass on; every other key returns true without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) {
				mDrawerLayout.closeDrawers();
			} else {
				this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		// Saves et_dh under the SPUtil key PDDH, which initData restores for DH modes "0" and "1".
		SPUtil.putAndApply(mContext, "PDDH", et_dh.getText().toString().trim());
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
			SystemTTS.destroy();
		super.onDestroy();
	}

	/**
	 * Validates the barcode and fills barString, ckString and dhString. Checks run in order: cut
	 * format, length limits, content rule, then DH and CK lengths against LimitMaxUtil. Each
	 * failure gives feedback and returns false, which stops every lookup and save; barcode
	 * failures also move the text into the hint.
	 */
	private boolean checkParameter() {
		if (!et_barcode.getText().toString().trim().equals("")) {
			barAllString = "";
			// A code CutUtil.isOK rejects is refused; an accepted one is cut and the cut result is
			// shown in tv_cut.
			if (isCUT.equals("0")) {
				barAllString = et_barcode.getText().toString().trim();
				if (!CutUtil.isOK(barAllString)) {
					et_barcode.setHint(et_barcode.getText().toString().trim());
					et_barcode.setText("");
					et_barcode.requestFocus();
					Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
					tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
					MainActivity.playError(mContext);
					return false;
				}
				barString = CutUtil.getBar(barAllString);

				tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
			} else
				barString = et_barcode.getText().toString().trim();

			// Both image tags are cleared so a picture from the previous barcode cannot be shown
			// or enlarged for this one.
			iv_zl.setTag(R.id.tag_image, null);
			iv_zl.setTag(R.id.tag_image_bar, null);

			//判断条码长度
			String temp;
			// Length and content checks use the full scanned text when cutting. E.g. with WS_MINI
			// 8 and WS_MAX 13, a 12-character code passes and a 14-character one fails.
			if (isCUT.equals("0"))
				temp = barAllString;
			else
				temp = barString;
			if (isWSXZ.equals("0"))
				if (temp.length() < Integer.parseInt(WS_MINI) || temp.length() > Integer.parseInt(WS_MAX)) {
					et_barcode.setHint(et_barcode.getText().toString().trim());
					et_barcode.setText("");
					et_barcode.requestFocus();
					Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
					MainActivity.playBarLenght(mContext);
					return false;
				}
			//判断是否匹配自定义正则表达式
			if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, temp)) {
				// The dialog names the active rule and, for a custom rule, shows the regular
				// expression itself.
				et_barcode.setHint(et_barcode.getText().toString().trim());
				et_barcode.setText("");
				et_barcode.requestFocus();
				StringBuffer tip = new StringBuffer();
				tip.append("条码录入限制：");
				switch (LIMIT_CONTENT_BAR) {
					case "CONTENT_NUM":
						tip.append(getString(R.string.CONTENT_NUM));
						break;
					case "CONTENT_EN":
						tip.append(getString(R.string.CONTENT_EN));
						break;
					case "CONTENT_NUM_OR_EN":
						tip.append(getString(R.string.CONTENT_NUM_OR_EN));
						break;
					case "CONTENT_CUSTOM":
						tip.append(getString(R.string.CONTENT_CUSTOM));
						tip.append("\n" + REGULAR_BAR);
						break;
				}
				tip.append("\n");
				LinearLayout ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding(4, 4, 4, 4);

				TextView tv1 = new TextView(mContext);
				tv1.setTextSize(20);
				tv1.setText(tip.toString());
				TextView tv2 = new TextView(mContext);
				tv2.setTextColor(getResources().getColor(R.color.red));
				tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

				ll.addView(tv1);
				ll.addView(tv2);

				new AlertDialog.Builder(mContext).
						setTitle(R.string.sys_prompt).
						setIcon(R.drawable.login_error_icon).
						setView(ll).
						setPositiveButton(R.string.sys_confirm, null).
						show();
				MainActivity.playError(mContext);
				return false;
			}

			// Empty CK and DH get the defaults CK001 and DH001, which are also written back into
			// the fields.
			if (et_ck.getText().toString().trim().length() == 0) {
				ckString = "CK001";
				et_ck.setText("CK001");
			} else
				ckString = et_ck.getText().toString().trim();
			if (et_dh.getText().toString().trim().length() == 0) {
				dhString = "DH001";
				et_dh.setText("DH001");
			} else
				dhString = et_dh.getText().toString().trim();
			//单号
			if (dhString.length() > LimitMaxUtil.getDH()) {
				// The focus and the toast are delayed 500 ms; the error sound plays at once.
				MainActivity.playError(mContext);
				myHandler.postDelayed(new Runnable() {
					public void run() {
						if (et_dh.isEnabled())
							et_dh.requestFocus();
						Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);
				return false;
			}
			//仓库
			if (ckString.length() > LimitMaxUtil.getCK()) {
				// Same handling for a CK longer than LimitMaxUtil.getCK().
				MainActivity.playError(mContext);
				myHandler.postDelayed(new Runnable() {
					public void run() {
						if (et_ck.isEnabled())
							et_ck.requestFocus();
						Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);
				return false;
			}
		} else {
			Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns false only when the quantity parses and DecimalFormatUtil.outOfRange rejects it.
	 * Text that does not parse returns true and is left to the later parse in PD.
	 */
	private boolean checkNumber() {
		try {
			Double num = Double.parseDouble(et_num.getText().toString().trim());
			if (DecimalFormatUtil.outOfRange(num)) {
				new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.login_error_icon)
						.setTitle(R.string.SYS)
						.setMessage(R.string.scan_dialog_num_too_big)
						.setPositiveButton(R.string.S, null)
						.create().show();
				MainActivity.playError(mContext);
				et_num.requestFocus();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//查询条码信息
	private void solveBarcode() {
		// Entry point for a scanned barcode. It resets the counters, validates, optionally
		// announces the item, then starts the lookup with isSolveBarcode set, so whichever result
		// path finishes first calls solvePD.
		tabHost.setCurrentTab(0);
		tv_yrNum.setText("0");
		tv_kcNum.setText("0");
		// The counters show in the accent colour until a lookup result turns them green.
		setYRNumKCNum(true);
		tv_dis.setText("");
		if (!checkParameter())
			return;
		et_barcode.requestFocus();
		et_barcode.selectAll();
		isSolveBarcode = true;
		//语音播报
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
			// The announcement goes through speakCachePlay with false: with stock speech on it
			// waits for the stock figure, otherwise it is spoken now. With SPEAK_ZL_INF 0 and no
			// record, the raw barcode is announced.
			JBZL jbzl = new ZLDao(mContext).query(barString);
			if (jbzl != null) {
				String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
				if (!StringUtils.isEmpty(speakStr))
					speakCachePlay(speakStr, false);
			} else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0)
				speakCachePlay(barString, false);
		}
		// Same request format as the info button.
		String bufString = "QUERY□" + barString + "□" + ckString
				+ "□PD□" + dhString;

		// Reset before dispatch so only this lookup can mark the barcode as having no record.
		isNoData = false;
		if (isLocal.equals("0")) {
			// 9 is LOCAL_FIRST, handled after this method returns.
			myHandler.sendEmptyMessage(9);
		} else if (isLocal.equals("1")) {
			serverStateFragment.send(bufString, false);
		} else if (isLocal.equals("2")) {
			serverStateFragment.send(bufString, true);
		} else
			serverStateFragment.send(bufString, false);
		if (isYD.equals("1"))
			tabHost.setCurrentTab(2);
	}

	//盘点
	private void solvePD() {
		// Cleared so a range override from an earlier scan does not carry into this one.
		ignoreNumRange = false;
		Log.i("PDScanActivity", "ignoreNumRange:" + ignoreNumRange);
		String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
		String modeTip = "";
		switch (mode) {
			case "RESCAN_MODE_LOCAL":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
				break;
			case "RESCAN_MODE_ALL":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
				break;
			case "RESCAN_MODE_DAY":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
				break;
		}
		if (isReScan.equals("1")) {
			if (!checkIgnoreReScan()) {
				// Same duplicate rules and prompts as the send button; the one difference is that
				// continue re-enters solvePD instead of clicking send.
				if (new PDDao(mContext).checkDuplicate(barString, dhString, ckString,
						MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
					// Cleared so continuing past this duplicate needs a fresh choice.
					ignoreReScan = false;
					Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
					String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
					/*
					 * 重复扫码
					 */
					//①语音提示
					if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
						tv_dis.setText("--" + modeTip + "--\n" + tv_dis.getText().toString());
						MainActivity.playRepeat(mContext);
					}
					//②弹窗提示
					else {
						if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
							MainActivity.playRepeat(mContext);
							new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.login_error_icon)
									.setTitle(R.string.SYS)
									.setMessage(modeTip)
									.setNegativeButton(R.string.sys_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.i("PDScanActivity", "dialogDuplicate Negative");
													et_barcode.setHint(et_barcode.getText().toString().trim());
													et_barcode.setText("");
													et_barcode.requestFocus();
												}
											})
									.setPositiveButton(R.string.scan_dialog_continue_input,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													Log.i("PDScanActivity", "dialogDuplicate Positive");
													// Continue snapshots the fields and calls solvePD
													// again; checkIgnoreReScan now matches, so the
													// duplicate check is skipped.
													initIgnoreReScan();
													solvePD();
												}
											})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onCancel");
											et_barcode.setHint(et_barcode.getText().toString().trim());
											et_barcode.setText("");
											et_barcode.requestFocus();
										}
									})
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onDismiss");
										}
									})
									.create().show();
						} else {
							MainActivity.playRepeat(mContext);
							new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.login_error_icon)
									.setTitle(R.string.SYS)
									.setMessage(modeTip)
									.setNegativeButton(R.string.sys_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.i("PDScanActivity", "dialogDuplicate Negative");
													et_barcode.setHint(et_barcode.getText().toString().trim());
													et_barcode.setText("");
													et_barcode.requestFocus();
												}
											})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onCancel");
											et_barcode.setHint(et_barcode.getText().toString().trim());
											et_barcode.setText("");
											et_barcode.requestFocus();
										}
									})
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onDismiss");
										}
									})
									.create().show();
						}
					}
					return;
				}
			}
		}
		//没有资料
		if (isNoDataScan.equals("1")) {
			// The item has no record and saving such items is refused, so the barcode is cleared
			// into the hint.
			if (isNoData) {
				MainActivity.playNoData(mContext);
				new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.login_error_icon)
						.setTitle(R.string.SYS)
						.setMessage(R.string.nozldata)
						.setPositiveButton(R.string.S, null)
						.create().show();
				et_barcode.setHint(et_barcode.getText().toString().trim());
				et_barcode.setText("");
				et_barcode.requestFocus();
				return;
			}
		}
		// Locked quantity: save now. Unlocked: reset the quantity to 1 and hand focus to it; the
		// save then comes from forward or the send button.
		if (isNUM.equals("1")) {
			rkNum = et_num.getText().toString().trim();
			if (checkNumber())
				beforeSave();
		} else {
			et_num.setText("1");
			et_num.requestFocus();
			et_num.selectAll();
		}
	}

	/**
	 * what codes from ServerStateFragment: 0 not configured, 1 no connection, 2 query started, 3
	 * reply text, 4 counter refresh, 5 message to show, 6 a message after which the input panel is
	 * reopened and the DH may be regenerated.
	 */
	@Override
	public void serverResult(int what, String result) {
		switch (what) {
			case 0:
				Log.i("PDScanActivity", "ERROR:" + getString(R.string.Noset));
				setState(getString(R.string.Noset));
				Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Log.i("PDScanActivity", "NO_CONNECTION:服务器未连接");
				// In forced-online mode, no connection ends the lookup; in other modes it falls
				// back to local data and continues the save.
				if (isLocal.equals("2")) {
					setState(getString(R.string.scan_state_offline));
					MainActivity.playLose(mContext);
					Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
				} else {
					setState(getString(R.string.scan_state_offline_data));
					searchCK(barString, ckString);
					searchYS(barString, dhString, ckString);
					searchINF(barString);
					if (isSolveBarcode) {
						isSolveBarcode = false;
						solvePD();
					}
				}
				break;
			// Starts the timeout: WAIT_TIME_ONLINE in mode "2", WAIT_TIME otherwise. Any earlier
			// task is cancelled first, and the try absorbs schedule failures such as a cancelled
			// timer.
			case 2://等待
				Log.i("PDScanActivity", "WAIT:正在进行在线查询,请稍候...");
				setState(getString(R.string.scan_state_wait));
				tv_dis.setText("");
				isTimeout = false;
				if (task != null) {
					task.cancel();
					task = null;
				}
				// Runs on the timer thread and only posts 8 (SEARCH_TIMEOUT) to the main-thread
				// handler.
				task = new TimerTask() {
					@Override
					public void run() {
						myHandler.sendEmptyMessage(8);
					}
				};
				try {
					if (isLocal.equals("2"))
						timer.schedule(task, Constants.WAIT_TIME_ONLINE);
					else
						timer.schedule(task, Constants.WAIT_TIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Log.i("PDScanActivity", result.trim());
				// A reply after the timeout is dropped because the fallback already ran. Otherwise
				// the timer is cancelled, the reply is checked and shown, and solvePD runs even
				// when the check failed.
				if (!isTimeout) {
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (!calibration(result.trim()))
						setState(getString(R.string.scan_state_verification_failed));
					if (isSolveBarcode) {
						isSolveBarcode = false;
						solvePD();
					}
				}
				break;
			case 4:
				myHandler.sendEmptyMessage(0);
				break;
			case 5://提示
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			// Reopens the input panel. In DH mode "2" with REFRESH_AFTER_PRINT (default true),
			// ibtn_dh, bound to dhAutoClickListener in that mode, is clicked to generate a new DH.
			case 6:
				btn_hide.setChecked(true);
				if (isDH.trim().equals("2")) {
					//先判断是否打印后刷新单号
					if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {
						ibtn_dh.performClick();
						Toast.makeText(mContext, result + "\n" + getString(R.string.scan_state_invoice_refreshed),
								Toast.LENGTH_LONG).show();
						//扫描框获取焦点
						et_barcode.requestFocus();
						et_barcode.setFocusableInTouchMode(true);
						et_barcode.selectAll();
					} else {
						Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
						tabHost.setCurrentTab(1);
					}
				} else {
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					//单号框获取焦点
					et_dh.requestFocus();
					et_dh.setFocusableInTouchMode(true);
					et_dh.selectAll();
				}
				break;
		}
	}

    @Override
    public void printResult(int msgID, String msg) {
        switch (msgID) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The dialog has only a button, which just closes it.
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                        .setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .show();
                break;
            // Same follow-up as serverResult case 6: reopen the panel and, in DH mode "2",
            // regenerate the DH or show the list.
            case 3:
                btn_hide.setChecked(true);
                if (isDH.trim().equals("2")) {
                    boolean refreshAfterPrint = MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true);
                    if (refreshAfterPrint) {
                        // 点刷新
                        ibtn_dh.performClick();
                        Toast.makeText(mContext, msg + "\n" + getString(R.string.scan_state_invoice_refreshed), Toast.LENGTH_LONG).show();

                        et_barcode.requestFocus();
                        et_barcode.setFocusableInTouchMode(true);
                        et_barcode.selectAll();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        tabHost.setCurrentTab(1);
                    }

                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void printStopOthers() {

    }

    /**
     * States 0 and 1 reload the list and counters, and state 1 also toasts; other states return
     * without reloading.
     */
    @Override
    public void editMxResult(int state, String msg) {
        switch (state) {
            case 0:
                break;
            case 1:
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        dhString = et_dh.getText().toString().trim();
        tabMXFragment.refreshData(dhString);
        myHandler.sendEmptyMessage(0);

    }

    /**
     * 校验并显示条码查询结果
     *
     * @return false:结果与条码不符或解析出错
     */
    private boolean calibration(String str) {
        // Accepts two reply layouts, each found by containing its prefix, androidID and barString
        // joined by □: talkNew splits on □, talk splits on commas. The text before ■ is
        // checksummed with SYS.crc_r over its GBK bytes, reduced mod 99 and compared with the
        // number after ■; a mismatch or parse error returns false. A reply matching neither prefix
        // only sets tag_image_bar and returns true.
        String sqlString = String.format("talk%s%s%s%s", "\u25a1", androidID, "\u25a1", barString);
        String sqlNew = String.format("talkNew%s%s%s%s", "\u25a1", androidID, "\u25a1", barString);

        // Set first so the enlarge button has the barcode even if parsing fails.
        this.iv_zl.setTag(R.id.tag_image_bar, barString);

        if (SYS.indexofString(str, sqlNew)) {// 查询结果
            String[] buf = SYS.splitString(str, "\u25a0");// 去除校验位

            // The prefix must sit in the checksummed part, not only in the trailer after ■.
            if (!SYS.indexofString(buf[0].trim(), sqlNew)) {// 校验条码
                return false;
            }
            try {
                int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                // E.g. a crc_r result of 250 becomes 250 % 99 = 52, so the part after ■ must read
                // 52.
                len %= 99;
                if (len == Integer.parseInt(buf[1].trim())) {
                    String[] buf2 = SYS.splitString(buf[0], "\u25a1");

                    // talkNew layout: when field 3 equals 无-- the item has no record, and fields 4
                    // and 5 hold the stock and counted amounts.
                    if (buf2[3].equals("无--")) {
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[4].trim())));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
                        setYRNumKCNum(false);

                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                        // Forced-online mode shows the barcode as having no record and sets
                        // isNoData; other modes fall back to the local item record.
                        if (isLocal.equals("2")) {// 外网上查不到无数据
                            tv_dis.setText("");
                            setState(getString(R.string.scan_state_online_data));
                            isNoData = true;
                            tv_dis.append(" " + tatial[0] + ":" + barString
                                    + "\n");
                            tv_dis.append(" " + getString(R.string.NOinft)
                                    + "\n");
                            sv_info.scrollTo(0, 0);

                        } else {
                            Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                            setState(getString(R.string.scan_state_offline_data));
                            searchINF(barString);
                        }

                    } else {
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        // Fields 3 up to length-4 hold INF2 onward. Field i is titled tatial[i-2]
                        // and shown when cmdNums[i-3] is set or userName is "01"; e.g. field 3
                        // uses tatial[1] and cmdNums[0]. The stock sits at length-3 and the
                        // counted amount at length-2.
                        for (int i = 3; i < buf2.length - 3; i++) {
                            Log.e("cmdNums", "" + cmdNums[i - 3]);
                            if (cmdNums[i - 3] && !userName.equals("01")) {
                                tv_dis.append(" " + tatial[i - 2] + ":"
                                        + ((buf2[i].equals("(null)")) ? "" : buf2[i]) + "\n");
                            } else {
                                if (userName.equals("01")) {
                                    tv_dis.append(" " + tatial[i - 2] + ":"
                                            + ((buf2[i].equals("(null)")) ? "" : buf2[i]) + "\n");
                                }
                            }

                            // The field whose title index equals pictrueIndex holds the picture
                            // name, which is resolved to a file under PICTURE_DIR and stored in
                            // tag_image.
                            if (pictrueIndex == i - 2) {
                                String picturePath = (buf2[i].equals("(null)")) ? "" : buf2[i];
                                Log.i("PDScanActivity", "picturePath:" + picturePath);
                                String fileName = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                                if (fileName.length() > 0){
                                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + fileName);
                                }else {
                                    Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                                }
                            }else{
                                Log.d("PDScanActivity","产品资料中不包含图片");
                            }
                        }
                        sv_info.scrollTo(0, 0);
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 3])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    }

                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs even after a parse failure: the default image when no path was resolved,
                // otherwise the resolved file.
                if (isXSTP.equals("0")) {
                    if (this.iv_zl.getTag(R.id.tag_image)==null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("PDScanActivity","picturePath:"+this.iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(this.iv_zl, (String) this.iv_zl.getTag(R.id.tag_image));
                    }
                }
            }

        } else if (SYS.indexofString(str, sqlString)) {// 查询结果
            // talk layout, split on commas after the trailer is removed.
            String[] buf = SYS.splitString(str.trim(), "\u25a0"); // 去除校验位

            if (!SYS.indexofString(buf[0].trim(), sqlString)) {// 校验条码
                return false;
            }
            try {
                int len = SYS.crc_r(buf[0].getBytes("GBK"),
                        buf[0].getBytes("GBK").length);
                len %= 99;
                if (len == Integer.parseInt(buf[1].trim())) {
                    // When field 1 is 无--, fields 3 and 5 hold stock and counted. Otherwise fields
                    // from 1 form title/value pairs up to length-6, stock is at length-4 and
                    // counted at length-2; e.g. 10 fields give pairs (1,2) and (3,4).
                    String[] buf2 = SYS.splitString(buf[0], ",");

                    if (buf2[1].equals("无--")) {
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[3].trim())));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
                        setYRNumKCNum(false);

                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);

                        if (isLocal.equals("2")) {// 外网上查不到无数据
                            tv_dis.setText("");
                            setState(getString(R.string.scan_state_online_data));
                            isNoData = true;
                            tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                            tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                            sv_info.scrollTo(0, 0);

                        } else {
                            Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                            setState(getString(R.string.scan_state_offline_data));
                            searchINF(barString);
                        }
                    } else {

                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        for (int i = 1; i < buf2.length - 5; i = i + 2) {
                            tv_dis.append(" " + buf2[i] + ":" + buf2[i + 1] + "\n");
                        }
                        sv_info.scrollTo(0, 0);
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 4])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // This layout carries no picture path, so the picture comes from the local record.
                searchPic(barString);
            }

        }

        // Also reached when the reply matches neither prefix.
        return true;

    }

    /**
     * Colour follows the exact text: online data green, offline data accent, offline or timeout2
     * dark orange, anything else accent text on a transparent background.
     */
    private void setState(String state) {
        if (state.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline)) ||
                state.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(state);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(state);
        }
    }

    /**
     * Only modes "0" (local) and "2" (online) show a badge; other modes hide it.
     */
    private void setQueryDataMode(String mode) {
        if (mode.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (mode.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true shows the counters in the accent colour (not yet confirmed by a lookup), false in
     * green.
     */
    private void setYRNumKCNum(boolean isRed) {
        if (isRed) {
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * 盘点数据校验并保存
     */
    private void PD() {

        // Final save. It re-reads CK, DH and quantity from the fields, checks the configured range
        // unless overridden, writes the record and queues it for sending, then clears the barcode
        // and runs the follow-ups (photo, count, tag printing).
        ckString = et_ck.getText().toString().trim();
        dhString = et_dh.getText().toString().trim();
        rkNum = et_num.getText().toString().trim();

        Log.i("PDScanActivity", "barString:" + barString);
        Log.i("PDScanActivity", "ckString:" + ckString);
        Log.i("PDScanActivity", "dhString:" + dhString);
        Log.i("PDScanActivity", "rkNum:" + rkNum);

        // The timestamp format follows SJGS, so every record written by one save carries the same
        // time.
        String time = "";
        if(SJGS.equals("1")){
            time = TimeUtil.getFormatTimeSFM();
        }else{
            time = TimeUtil.getFormatTime();
        }

        //检测数量是否在范围内
        final Double num = Double.parseDouble(rkNum);
        // The range defaults to -100000 to 100000, so 150000 fails. Values outOfRange rejects get
        // a plain error; others offer continue, which sets ignoreNumRange and clicks send again.
        if (!ignoreNumRange && (
                num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.00) ||
                        num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.00))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS).setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null).create().show();
            } else {
                String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                        getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.00)) + "\n" +
                        getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.00)) + "\n\n" +
                        getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                new AlertDialog.Builder(mContext).
                        setTitle(getString(R.string.scan_dialog_too_big)).
                        setIcon(R.drawable.login_error_icon)
                        .setMessage(temp)
                        .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("数量处理中", "继续录入");
                                // The override covers only the next pass through PD, which clears
                                // it after saving.
                                ignoreNumRange = true;
                                btn_send.performClick();
                            }
                        })
                        .setNegativeButton(getString(R.string.sys_cancel), null)//参数null为点击关闭对话框
                        .show();
                return;
            }
            return;
        }

        // DATA_MODE_SUMMARY, the default, goes through insertOrUpdate2; any other mode writes a
        // new row on each save through insert2.
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
            //累加，不保留过程数据
            new PDDao(mContext).insertOrUpdate2(barString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG());
        } else {
            //保留过程数据
            new PDDao(mContext).insert2(barString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG());
        }

        // Registers the DH with DHCXDao and queues the record in SentDao; the counter refresh
        // below reads those queue counts.
        new DHCXDao(mContext).insertOrUpdate("PD", dhString);
        //发送窗口，读写数据
        new SentDao(mContext).insertPD(dhString, ckString, barString, rkNum, time, SysApplication.getInstance().getYG());

        // The alternate success sound plays when an item or stock announcement is active.
        if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))
            MainActivity.playSuccess1OK(mContext);
        else{
            if(isSpeakKC())
                MainActivity.playSuccess1OK(mContext);
            else
                MainActivity.playSuccessOK(mContext);
        }

        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        // Adds the saved quantity to the counted total shown; e.g. 4 and 1 display 5.
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));
        myHandler.sendEmptyMessage(0);

        // The last barcode stays visible as the hint after the field is cleared.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");

        // In the CK-then-barcode cycle mode, CK is cleared (kept as hint) and focused for the next
        // store; otherwise the barcode gets focus.
        if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)) {
            String cycleMode = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
            if(cycleMode.equals("CYCLE_MODE_CK_BAR")) {//盘点选仓库模式
                et_ck.setHint(et_ck.getText().toString().trim());
                et_ck.setText("");
                //结单后游标回到仓库
                et_ck.requestFocus();
            }else{
                //结单后游标回到品名
                et_barcode.requestFocus();
            }
        }else{
            //结单后游标回到品名
            et_barcode.requestFocus();
        }

        isCUT.equals("0");

        //MMKV方式拍照
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_PD", false))
        {
            // Starts a barcode photo right after saving; the field is already empty, so the photo
            // uses barString.
            btn_photo_zl.performClick();
        }

        //结单数量增加
        ScanCountUtil.up();

        //处理行级打印
        solvePrintBQ(barString);

        //重置限制,不同条码之间
        ignoreReScan = false;
        // Both overrides are cleared so the next barcode is checked afresh.
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
        ignoreNumRange = false;
        Log.i("PDScanActivity", "ignoreNumRange:" + ignoreNumRange);
    }

    /**
     * 批量盘点
     */
    private void solveBatch(List<KcBatchDto> records) {
        // Saves one record per store entry with that entry's quantity, all under the same barcode,
        // DH and timestamp. The range check is skipped here, and the duplicate check ran earlier
        // in ckSelectClickListener. An empty list writes nothing but still reports success and
        // clears the barcode.
        dhString = et_dh.getText().toString().trim();
        String time = "";
        if(SJGS.equals("1")){
            time = TimeUtil.getFormatTimeSFM();
        }else{
            time = TimeUtil.getFormatTime();
        }

        // The DH is registered once, before the loop.
        new DHCXDao(mContext).insertOrUpdate("PD", dhString);

        //多批次结单
        for(KcBatchDto batch:records){
            // DATA_MODE is re-read for each entry, choosing between insertOrUpdate2 and insert2 as
            // in PD.
            if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
                //累加，不保留过程数据
                new PDDao(mContext).insertOrUpdate2(barString, batch.getStore(), dhString, batch.getNum(), time, SysApplication.getInstance().getYG());
            } else {
                //保留过程数据
                new PDDao(mContext).insert2(barString, batch.getStore(), dhString, batch.getNum(), time, SysApplication.getInstance().getYG());
            }

            //发送窗口，读写数据
            new SentDao(mContext).insertPD(dhString, batch.getStore(), barString, batch.getNum(), time, SysApplication.getInstance().getYG());
        }

        // The sound, toast and counter refresh run once for the whole list.
        MainActivity.playSuccessOK(mContext);
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        myHandler.sendEmptyMessage(0);

        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");

        //MMKV方式拍照
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_PD", false))
        {
            btn_photo_zl.performClick();
        }

        //结单数量增加
        ScanCountUtil.up();

        //处理行级打印
        solvePrintBQ(barString);

        ignoreReScan = false;
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);

        //明细页刷新，结单完成，切到明细界面
        tabHost.setCurrentTab(1);
        // Shows the records tab and reloads it so the new per-store rows appear.
        tabMXFragment.refreshData(dhString);
    }

    /**
     * 统计该仓库中的库存数量
     */
    private void searchCK(String bar, String CK) {
        // Stock for barcode and CK from KC, both trimmed. With several matching rows the last one
        // read is shown; with none, 0. The figure is then appended to any queued item
        // announcement.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC",
                new String[]{"KCNUM"},
                "BAR=? and CK=?", new String[]{bar.trim(), CK.trim()},
                null, null, null);
        try {
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    String kcnum = cursor.getString(cursor.getColumnIndex("KCNUM"));
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(kcnum)));
                }
            } else {
                tv_kcNum.setText("0");
            }
            // Completes the two-step announcement started in solveBarcode.
            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
        } catch (Exception e) {
            //查询或播报失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 统计该单号中的盘点数量
     */
    private void searchYS(String bar, String DH, String CK) {
        // Sums NUM over PD rows for barcode, DH and CK. An aggregate returns one row even when
        // nothing matches, with a null sum, hence the null check; rows of 2 and 3 show 5.
        Cursor cursor = null;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        try {
            cursor = db.query("PD", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?", new String[]{bar, DH, CK}, null, null, null);
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    String sum = cursor.getString(cursor.getColumnIndex("sum"));
                    //无记录时sum为null
                    tv_yrNum.setText(sum == null ? "0" : DecimalFormatUtil.getDecimal2(Double.valueOf(sum)));
                }
            } else {
                tv_yrNum.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * <dt>searchINF</dt>
     * 查询基本资料
     */
    private void searchINF(String barcodes) {
        // Shows the JBZL record for the barcode in tv_dis. INF1 is always shown; INF2..INF11 only
        // when cmdNums allows or userName is "01", with "(null)" text shown as empty. With no
        // record it vibrates (VIBRATE, default true) and sets isNoData. It also resolves the
        // picture path into tag_image and, when isXSTP is "0", loads the thumbnail.
        String[] mpp = new String[11];

        tv_dis.setText("");
        // The barcode tag is set even when no record exists, so enlarging in local picture mode
        // can still look up files by barcode.
        iv_zl.setTag(R.id.tag_image_bar,barcodes);

        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            if (0 == cursor.getCount()) {
                if (MMKVUtil.decodeBool("VIBRATE", true)) {
                    vibrator.vibrate(500);
                }
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                sv_info.scrollTo(0, 0);
            } else {
                // INF1 is the key, so only the first matching row is shown.
                cursor.moveToNext();
                String tempStr0 = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                mpp[0] = " " + tatial[0] + ":" + (tempStr0.equals("(null)") ? "" : tempStr0) + "";
                // cmdNums[i] guards column INF[i+1], e.g. cmdNums[0] guards INF2; a hidden column
                // leaves its slot null and it is skipped below.
                for (int i = 0; i < 10; i++) {
                    boolean checked = cmdNums[i];
                    if (checked && !userName.equals("01")) {

                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        mpp[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    } else if (userName.equals("01")) {
                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        mpp[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    }
                }

                for (int k = 0; k < mpp.length; k++) {
                    if (mpp[k] != null) {
                        tv_dis.append(" " + mpp[k] + "" + "\n");
                    }
                    sv_info.scrollTo(0, 0);
                }

                //缩略图获取路径 图片Index

                if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    // The picture name is in column INF[pictrueIndex]; an empty value or the text
                    // "(null)" means no picture.
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();

                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/",picturePath);

                    if(picname.length() > 0){
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    }else{
                        Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                }else{
                    Log.d("PDScanActivity", "产品资料中不包含图片");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Runs even after an exception: the default image without a resolved path, otherwise
            // the file.
            if (isXSTP.equals("0")) {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    //设置默认显示
                    iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("PDScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                    //显示图片
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }

            }
        }

    }

	/**
	 * 根据条码显示图片
	 */
	private void searchPic(final String barcodes) {
		// tag_image is cleared first, so an enlarge click during the query finds no picture
		// instead of the previous one.
		iv_zl.setTag(R.id.tag_image, null);
		iv_zl.setTag(R.id.tag_image_bar, barcodes);
		// The JBZL query runs in doInBackground, off the main thread; onPostExecute then stores
		// the path, null if none, in tag_image and shows either it or the default image.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {			
			@Override
			protected Void doInBackground(Void... params) {
                SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Only the column pictrueIndex selects is read.
                    cursor = db.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?", new String[]{barcodes.trim()},
                            null, null, null);

                    Log.d("PDScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();

                        //判断是否有图片
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null
                                || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            Log.d("PDScanActivity", "产品资料中不包含图片");

                        } else {
                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            //图片名称加后缀名
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                picPath = Constants.PICTURE_DIR + "/" + picname;
                            } else {
                                Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        }
                    } else {
                        Log.d("PDScanActivity", "找不到产品资料");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return null;
			}

			// Written in doInBackground and read in onPostExecute; AsyncTask makes background
			// writes visible to onPostExecute.
			private String picPath = null;

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Set from the background result whether or not images are shown, so the enlarge
				// button works even while isXSTP hides the thumbnail.
				iv_zl.setTag(R.id.tag_image, picPath);
				if (isXSTP.equals("0")) {
					if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
					} else {
						Log.d("PDScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
						ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
					}
				}
			}			
		};
		
		task.execute();
	}

	/**
	 * 移动焦点：根据前一个焦点控制后一个控件
	 * @param preViewId:当前焦点控件
	 **/
	private void forward(int preViewId) {
		// Moves focus from DH to CK to barcode to quantity. The barcode step starts a lookup and
		// the quantity step saves.
		switch(preViewId){
		case R.id.et_dh:
			try {
				Log.i("PDScanActivity", "forward:et_dh->et_ck");
				// When et_ck is disabled there is no break here, so control falls into the CK case
				// and moves on to the barcode field.
				if (findViewById(R.id.et_ck).isEnabled()) {
					findViewById(R.id.et_ck).requestFocus();
					break;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				break;
			}
		case R.id.et_ck:
			try {
				Log.i("PDScanActivity", "forward:et_ck->et_baecode");
				if (findViewById(R.id.et_barcode).isEnabled()) {
					findViewById(R.id.et_barcode).requestFocus();					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.et_barcode:
			try{
				// An empty barcode does nothing.
				if(StringUtils.isEmpty(et_barcode.getText().toString())){
					break;
				}

				//播放扫描完毕提示音
                MainActivity.playScanOK(mContext);

				Log.i("入库 条码框回车", "已录入条码，开始处理数据");

				//避免库存扫描成库存盘点 需要再条码编辑状态下  才走这条路。
				if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
					//是盘点库存扫描后数量自动覆盖 或 库存扫描时语音播报扫描货品
					if ((MMKVUtil.decodeBool("IS_CK_BATCH_PD", false) && MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))) {
						// In CK selection mode with batch and item speech on, the item is
						// announced here, because the store lookup runs before any save.
						JBZL jbzl = new ZLDao(mContext).query(et_barcode.getText().toString());

						if (jbzl != null) {
							String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
							if (!StringUtils.isEmpty(speakStr)) {
								speak(speakStr);
							}
						} else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) { //资料内无此项货品，且语音播报为条码时，播报扫描条码
							speak(et_barcode.getText().toString());
						}
					}
					// The barcode is selected and the store lookup opened; the save follows from
					// its result in onActivityResult case 8.
					et_barcode.selectAll();
					ibtn_ck.performClick();//盘点随机仓库扫描，且自动确认
				}else {
					// Outside CK selection mode the barcode is processed at once.
					solveBarcode();
				}
				//隐藏软键盘
				InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Range check with the same limits and defaults as PD. In range, send is clicked when a
		// barcode exists. Out of range offers continue (sets ignoreNumRange, then clicks send) or
		// re-enter (quantity reset to 1).
		case R.id.et_num:
            try {
                Log.i("PDScanActivity", "forward:et_num->btn_send");
                Double num = Double.parseDouble(et_num.getText().toString().trim());
                if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)
                        || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {
                    //播放错误铃
                    MainActivity.playError(mContext);

                    if (DecimalFormatUtil.outOfRange(num)) {
                        //弹窗提示数量过大
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setIcon(R.drawable.login_error_icon)
                                .setTitle(R.string.SYS)
                                .setMessage(R.string.scan_dialog_num_too_big)
                                .setPositiveButton(R.string.S, null)
                                .create();
                        dialog.show();
                        et_num.requestFocus();
                        et_num.selectAll();
                    } else {
                        String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                                getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" +
                                getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n\n" +
                                getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                        //弹出询问控制窗口
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(temp)
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("数量处理中", "继续录入");
                                        ignoreNumRange = true;
                                        if (et_barcode.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                        } else {
                                            btn_send.performClick();
                                        }

                                        // Posted so the barcode gets focus after the current click
                                        // handling has finished.
                                        new android.os.Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_barcode.requestFocus();
                                                et_barcode.selectAll();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("入库数量处理中", "重新输入");
                                        et_num.setText("1");
                                        et_num.requestFocus();
                                        et_num.selectAll();
                                    }
                                })
                                .show();
                    }
                } else {    //数量在上下限则无视直接保存
                    Log.e("入库数量处理中", "开始保存数据");
                    if (et_barcode.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    } else {
                        btn_send.performClick();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
			break;
		}
	}
	/**
	 * Yd628 初始化
	 */
    private void initYD() {
    }
	/**
	 * Yd628 二维扫描回调
	 * @param BarcodeStr 扫出结果
	 */
	public void ydBarcodeSR(String BarcodeStr) {
		// Puts a scanned value in the barcode field and, when the quantity is editable, moves to
		// it reset to 1. No lookup starts here, though the field's watchers still act on any line
		// break in the text.
		et_barcode.setText(BarcodeStr);
		if (et_num.isEnabled()) {
			et_num.setText("1");
			et_num.requestFocus();
			et_num.selectAll();
		}
	}
	/**
	 * 库存条码查询
	 */
    private boolean isBarcodeToYD(String barStr, String dhStr) {
        // True when KC has a row with BAR equal to barStr and CK equal to dhStr.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"BAR"}, "BAR = ? AND CK = ?",new String[]{barStr, dhStr}, null, null, null, null);
        if (cursor.getCount() > 0) {
        	if (cursor != null) {
        		cursor.close();
        	}
            return true;
        }
        if (cursor != null) {
        	cursor.close();
        }
        return false;
    }

    /**
     * 获得该条码的剩余可扫描数量
     */
	private int getYDBarCodeSize(String barStr, String dhStr) {
        // Remaining amount: KCNUM from the first matching KC row minus NUM from the first PD row
        // with the same BAR and DH. E.g. 10 and 4 give 6; the result can be negative, and with no
        // KC row it is 0.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?",new String[]{barStr, dhStr}, null, null, null, null);
        if (cursor.moveToNext()) {
        	int YDSize = cursor.getInt(cursor.getColumnIndex("KCNUM"));
        	Cursor cursor1 = db.query("PD", new String[]{"NUM"}, "BAR = ? AND DH = ?",new String[]{barStr, dhStr}, null, null, null, null);
        	int ScanSize = 0;
            if (cursor1.moveToNext()) {
            	ScanSize = cursor1.getInt(cursor1.getColumnIndex("NUM"));
            }
            if (cursor1 != null) {
            	cursor1.close();
            }
            cursor.close();
            return YDSize - ScanSize;	
        }
        if (cursor != null) {
        	cursor.close();
        }
        return 0;
	}

    /**
     * In DH mode "2", compares the value stored under the given key with TimeUtil.getFormatTime.
     * On first run it stores the current value; when they differ, it stores the new one and offers
     * to click ibtn_dh for a new DH. DH_REFRESH_REMIND off or an editDH extra skips the whole
     * check.
     */
    private void checkDHRefresh(String dh) {
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        }
        if (!StringUtils.isEmpty(editDH)) {
            return;
        }
        //盘点单号
        if (isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(dh, "");
            String currentDate = TimeUtil.getFormatTime();
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(dh, currentDate);
            } else {
                if (!currentDate.equals(date)) {
                    MainActivity.playLose(mContext);
                    MMKVUtil.encode(dh, currentDate);
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv1 = new TextView(mContext);
                    tv1.setTextSize(20);
                    tv1.setText(" " + getText(R.string.dh_refresh_remind) + "\n");
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText(R.string.dh_refresh_remind_close);
                    ll.addView(tv1);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setView(ll)
                            .setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ibtn_dh.performClick();
                                }
                            }).show();
                }
            }
        }
    }

    private void initPrintBQ() {
        if (isInitPrintBQ) return;
        // printcount comes from PrintDao and is passed along with every tag.
        printcount = PrintDao.QueryBQPrCount();
        //当前:是否绑定标签

        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);

        //获取打印机打印字段
        try {//打印字段1
            // E.g. Print2 "3" keeps 3, "12" becomes -1, and "x" leaves print2 at its previous
            // value, 0 at first.
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 || print1 > 10)
                print1 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段2
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 || print2 > 10)
                print2 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段3
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 || print3 > 10)
                print3 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段4
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 || print4 > 10)
                print4 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    /**
     * 处理条码打印
     *
     * @param bar 条码
     */
    private void solvePrintBQ(String bar) {
        // Only runs with PRINT_BQ_PD on. Builds up to four title:value pairs from the item record
        // for the printed tag; a barcode with no record uses a record holding only the barcode. A
        // negative index leaves its pair empty.
        if (!MMKVUtil.decodeBool("PRINT_BQ_PD", false)) {
            return;
        }

        initPrintBQ();

        JBZL jbzl = null;
        //这里打印的时候需要将条码标签字段信息带过去
        //打印模式为德佟打印的时候是打印条码的
        String inf1 = "";
        String inf2 = "";
        String inf3 = "";
        String inf4 = "";

        String tatialStr1 = "";
        String tatialStr2 = "";
        String tatialStr3 = "";
        String tatialStr4 = "";

        jbzl = new ZLDao(mContext).query(bar);
        // A missing record is replaced by one holding only the barcode, so the tag can still print
        // the barcode field.
        if (jbzl == null) {
            jbzl = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }
        if (jbzl != null) {
            //根据条码标签字段获得资料的相应字段
            try {
                if (print1 < 0)
                    inf1 = "";
                else {
                    // Field index 0 with printer types 6 or 7 drops the title when fields 2 and 3
                    // are both off; type 8 always drops it; any other case keeps the title.
                    if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                        if (print2 == -1 && print3 == -1) {
                            tatialStr1 = "";
                            inf1 = jbzl.infString(print1);
                        } else {
                            tatialStr1 = tatial[print1] + ":";
                            inf1 = jbzl.infString(print1);
                        }
                    } else if (print1 == 0 && priString.equals("8")) {
                        tatialStr1 = "";
                        inf1 = jbzl.infString(print1);
                    } else {
                        tatialStr1 = tatial[print1] + ":";
                        inf1 = jbzl.infString(print1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print2 < 0)
                    inf2 = "";
                else {
                    tatialStr2 = tatial[print2] + ":";
                    inf2 = jbzl.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print3 < 0)
                    inf3 = "";
                else {
                    tatialStr3 = tatial[print3] + ":";
                    inf3 = jbzl.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print4 < 0)
                    inf4 = "";
                else {
                    tatialStr4 = tatial[print4] + ":";
                    inf4 = jbzl.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The four unused value slots are passed as null, followed by the titles and the four
        // field indices.
        printStateFragment.printTag(priString, printcount, bar, inf1, inf2, inf3, inf4, null, null, null, null,
                tatialStr1, tatialStr2, tatialStr3, tatialStr4, print1, print2, print3, print4);
    }

    /**
     * When either speech feature is on, an empty string is spoken 200 ms after start.
     */
    private void initSpeak() {
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) || MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false)) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
        }
    }

	/**
	 * Each announcement is posted 200 ms later on the main handler; the text is final, so later
	 * changes to speakCache do not alter it.
	 */
	private void speak(final String speakStr) {
		Log.d("PDScanActivity", "语音播报:" + speakStr);
		myHandler.postDelayed(new Runnable() {
			public void run() {
				SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
			}
		}, 200);
	}

	/**
	 * 语音播放  存储并播放播报内容 是否开启语音播放库存
	 * @param str 播放的内容
	 * @param newCache 为真时追加缓存并播放，随后清空缓存
	 */
	private void speakCachePlay(String str, boolean newCache) {
		// Two-step announcement. With newCache false, the text is stored when stock speech is on,
		// or spoken at once otherwise. With newCache true, the stored text plus this stock text is
		// spoken as one phrase and the store cleared, but only when stock speech is on.
		if (newCache) {
			if (isSpeakKC()) {
				speakCache = speakCache + str;
				speak(speakCache);
				speakCache = "";
			}
		} else {
			// Storing replaces any earlier item text, so only the latest scan's item is announced
			// with the stock figure.
			if (isSpeakKC()) {
				speakCache = str;
			} else {
				speak(str);
			}
		}
	}

	/**
	 * 开启语音播放 条码
	 * @return 开前提：开总开关，语音播放条码 才可播放
	 */
	private boolean isSpeakZL() {
		return MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false);
	}

	/**
	 * 开启语音播放 库存
	 * @return 开前提：开启库存 才可播放
	 */
	private boolean isSpeakKC() {
		// Both EXPAND_SPEAK_KC and SPEAK_KC must be true.
		return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
	}

    //跳过重复扫码验证,扫码后设置忽略标识和字段值
    private void initIgnoreReScan() {
        // Snapshot of the trimmed DH, CK and barcode texts that the next duplicate check compares
        // against.
        ignoreReScan = true;
        ignoreDH = et_dh.getText().toString().trim();
        ignoreCK = et_ck.getText().toString().trim();
        ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    //判断是否忽略重复扫码验证(即单据没做修改)
    private boolean checkIgnoreReScan() {
        // Compares the trimmed field texts, so editing DH, CK or barcode turns the duplicate check
        // back on.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreCK.equals(et_ck.getText().toString().trim())
                && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    /**
     * 执行盘点
     */
    private void beforeSave() {
        // Save hook reached from the send button, solvePD and the isYD branch; each runs its
        // checks before calling it.
        PD();
    }

    /**
     * 盘点时 showDialog()提示
     */
    private void showDialog(Context context) {
        // Bottom-anchored dialog whose confirm button calls PD and whose cancel button only closes
        // it.
        final Dialog dialog = new Dialog(context, R.style.DialogBottom);
        View view = View.inflate(context, R.layout.dialog_pop_bottom, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PD();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /**
     * CK输入框处理代码块
     */
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Enter key, Next/Done action or a line break in the text all move on from et_ck through
         * forward. The ACTION_UP of Enter is consumed so it has no further effect.
         */
        String NowBarstr = "";//储存输入框内容

        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());

            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    // Removing the break re-runs afterTextChanged with text that no longer has
                    // one, so forward runs once per break.
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(R.id.et_ck);
                } else {
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        forward(R.id.et_ck);
                    }
                }
            } else {
                // Text of only whitespace is cleared.
                if (et_ck.getText().toString().length() > 0) {
                    et_ck.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both halves of Enter are consumed; only ACTION_DOWN moves focus, so one key press
            // moves it once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }
    }

    /**
     * 全通用输入框处理代码块
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Same handling for any TextView, calling forward with the view's own id; it is attached
         * to et_barcode.
         */
        String NowBarstr = "";//储存输入框内容
        private TextView view;
        int i = 0;

        /**
         * Only TextViews are accepted, because the handlers read getText and getId from the stored
         * view.
         */
        public InputProcess(View view) {
            if (view instanceof TextView) {
                this.view = (TextView) view;
            } else {
                throw new ClassCastException("view must be an instance Of TextView");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();

            Log.i("输入框", NowBarstr + "  len:" + NowBarstr.length());

            // Removing a break re-enters this method without it, so forward runs once per break.
            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    //检测到回车换行,删除该字符并转移焦点
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                } else {
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        forward(view.getId());
                    }
                }
            } else {
                //输入框为空
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP of Enter is swallowed; ACTION_DOWN calls forward.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * 单号输入框处理代码块
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Like CKInputProcess, but also copies et_dh into dhString and reloads the list before
         * moving on to CK.
         */
        String NowBarstr = "";//储存输入框内容

        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());

            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    // dhString and the list are updated before forward, so the lookup that follows
                    // uses the new DH.
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    forward(R.id.et_dh);
                } else {
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        dhString = et_dh.getText().toString().trim();
                        tabMXFragment.refreshData(dhString);
                        forward(R.id.et_dh);
                    }
                }
            } else {
                if (et_dh.getText().toString().length() > 0) {
                    et_dh.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    /**
     * 数量栏处理代码块
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Checks each keystroke in et_num: digits, one decimal point, a leading minus and at most
         * two decimals. An invalid edit is undone by restoring the text before the edit point; a
         * typed line break moves on through forward.
         */
        String input, OldNum = "", NowNum = "", NoChange = "", isNumERR, EnterFlag;
        /**
         * 1 means the last change added text; 0 marks a pure deletion, which afterTextChanged
         * skips.
         */
        int DeleteFlag = 1;
        int len = 0, charnum = 0, PointIndex = 0;
        private TextView view;

        public NumInputProcess(View view) {
            if (view instanceof TextView) {
                this.view = (TextView) view;
            } else {
                throw new ClassCastException("view must be an instance Of TextView");
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s原始字符串  start起始位置 before被替换的字符数 count新进来的字符数
            input = "";
            // A single inserted character is kept, so Enter arriving as text can be detected.
            if (before == 0 && count == 1) {
                //新输入内容
                input = et_num.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s原始字符串  start起始位置 count被替换字符数 after新进来的字符数
            DeleteFlag = 1;
            // Pure deletions are flagged and skipped later, so backspace is never rejected.
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            // The text before the edit point is what an invalid edit falls back to; e.g. typing x
            // after 12 restores 12, while an invalid insert in the middle keeps only the part
            // before it.
            NoChange = s.toString().substring(0, start);//数字保持不变的部分
            OldNum = s.toString();//最初数字
            Log.e("出库数量修改前", OldNum);
        }

        //接收编辑框文字变化事件
        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) return;
            NowNum = et_num.getText().toString();
            len = NowNum.length();
            // The cursor is moved to the end after each accepted change.
            et_num.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            // A leading point, e.g. ".5", is rejected.
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Allowed character codes: 48-57 digits, 46 point, 45 minus, 13 and 10 line
                    // breaks; e.g. "1a" fails on the a.
                    if ((charnum < 48 || charnum > 57) &&
                            charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                        isNumERR = "Y";
                        break;
                    }
                    // A point must be the first point and must not follow a minus, so "1.2.3" and
                    // "-.5" fail. For other characters, more than two digits after the point
                    // fails, e.g. "1.234".
                    if (charnum == 46) {
                        if (i != PointIndex || NowNum.charAt(i - 1) == 45) {
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        // A minus anywhere but the first position fails, e.g. "1-2".
                        isNumERR = "Y";
                        break;
                    } else if ((charnum == 13 || charnum == 10) && i == len - 1) {
                        EnterFlag = "Y";
                    } else if (PointIndex != -1 && len - PointIndex - 1 > 2) {
                        //小数位数超过两位
                        isNumERR = "Y";
                        break;
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            // Setting the text re-enters this watcher with the restored value, which then passes
            // the check.
            if (isNumERR.equals("Y")) {
                et_num.setText(NoChange.trim());
                return;
            }
            // On Enter, the previous text is restored if the break left the field empty, or the
            // field is cleared; forward runs only when the field is not empty.
            if (EnterFlag.equals("Y")) {
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    et_num.setText(OldNum.trim());
                } else {
                    if (NowNum.trim().length() == 0) {
                        et_num.setText("");
                        return;
                    }
                }
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP of Enter is swallowed; ACTION_DOWN moves on only when the quantity is not
            // empty.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
                return true;
            }
            return false;
        }
    }

}
