/*
 * Runs a scan screen that pairs a big-pack barcode with a small-pack barcode, a quantity, an
 * outgoing and an incoming warehouse and an order number, looks the small-pack barcode up, and
 * saves the pair. Enter in any field goes through the InputProcess-style listeners into forward.
 * forward chains focus and, for the small-pack barcode, calls solveBarcode. solveBarcode validates
 * with checkParameter, then routes a QUERY locally through myHandler or through
 * serverStateFragment; the server's answers return in serverResult, while a TimerTask may post a
 * timeout. Each lookup outcome consumes isSolveBarcode and continues to solveCB, whose CB writes
 * the RK, KC, send-queue and DHCXDao records. Settings are fields filled by initData and re-read
 * when the settings drawer closes.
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
import java.text.DecimalFormat;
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
import com.example.jxc.db.RKDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import android.content.SharedPreferences;
import android.view.View.OnClickListener;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.SPUtil;
import android.net.Uri;
import android.view.Gravity;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;
import java.io.File;
import java.io.IOException;
import org.apache.commons.lang.StringUtils;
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
import com.example.jxc.db.KCDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.ToastUtil;
import android.os.AsyncTask;
import com.example.jxc.db.PrintDao;
import android.view.inputmethod.EditorInfo;

/**
 * Scan screen activity: view references, listeners and the state used by the
 * scanning and photo-capture flow.
 */
/**
 * Scan screen that validates the scanned big-pack and small-pack barcodes, the quantity
 * and the warehouse fields, and runs the barcode lookup.
 */
/***
 *  出入库扫码
 ***/
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener,
		ServerStateFragment.ServerOnCallback,PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

	private static final String TAG = "CBScanActivity";
	private Context mContext;
	/**
	 * Same value as the case 0 that myHandler handles; serverResult, editMxResult and CB send the
	 * bare number 0 to recompute the tv_wc and tv_yc counters.
	 */
	protected static final int SENT_CHANGE = 0;
	/**
	 * SCANNIN_GREQUEST_CODE, SELECT_DH, SELECT_CK1, SELECT_CK2, EDIT_ZL, SCANNIN_GREQUEST_CODE_BIG
	 * and SHOW_PICTURE_MULTIPLE hold the same numbers as the REQUEST_CODE_* constants declared
	 * before onResume. onActivityResult switches on the REQUEST_CODE_* names, and most launchers
	 * pass bare numbers, so whichever name or number a launcher uses, the result lands in the case
	 * with that value.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SCANNIN_GREQUEST_CODE_BIG = 6;
	private static final int SELECT_DH = 2;
	private static final int SHOW_PICTURE_MULTIPLE = 10;
	/**
	 * tBuilder, cBuilder and takePhoto are rebuilt by initTakePhoto before every capture or
	 * gallery pick, so they always hold the settings of the latest request.
	 */
	private TakePhotoOptions.Builder tBuilder;
	private CropOptions.Builder cBuilder;
	private TakePhoto takePhoto;
	private static final int SELECT_CK1 = 3;
	private static final int SELECT_CK2 = 4;
	private static final int EDIT_ZL = 5;
	/**
	 * tabMXFragment lists the records of the current order number in tab2. serverStateFragment
	 * carries QUERY and print requests and reports back through serverResult. printStateFragment
	 * reports through printResult. scanSetFragment fills the settings drawer.
	 */
	private TabMXFragment tabMXFragment;
	private ScanSetFragment scanSetFragment;
	private ServerStateFragment serverStateFragment;
    //-- 【i】打印标签
	private PrintStateFragment printStateFragment;
	private EditDHImageDialog editDHImageDialog;
	/**
	 * The single transaction opened and committed in initView; nothing uses it again after the
	 * commit.
	 */
	private FragmentTransaction ft;
	private FragmentManager fm;

	/**
	 * Filled from log.androidID in initData and embedded in the talk and talkNew prefixes that
	 * calibration expects to find in a server reply.
	 */
	private String androidID = "";
	/**
	 * Obtained in initView; searchINF vibrates it for 500 ms on a lookup miss when the VIBRATE
	 * setting is on.
	 */
	private Vibrator vibrator = null;
	private TextView tv_state;
	private EditText et_barcode;
	private TextView tv_dis;
	private TextView tv_wc;
	private TextView tv_yc;
	private TextView tv_dh_label;
	private EditText et_dh, et_ck1, et_ck2, et_big_bar;
	private TextView tv_barcode_label, tv_big_bar_label;
	private ImageButton ibtn_scan, ibtn_ck1, ibtn_ck2, ibtn_dh, ibtn_search,
			ibtn_big_bar_search, ibtn_big_bar_scan;
	private Button btn_send, btn_info, btn_print, btn_enlarge, btn_edit_zl,
			btn_photo_zl, btn_photo_dh, btn_set;
    // title
	private TextView title, tv_cut,tv_query_data;
	private ImageButton back;
	private ToggleButton btn_hide;
	private ImageButton ibtn_num;
	private EditText et_num;
	private TextView tv_num_label;

	private TextView tv_yrNum;
	private TextView tv_yrNum_lable;
	private TextView tv_kcNum;

	private String userName;

	/**
	 * JBZL column names, in order. INF[0] is the column every barcode WHERE clause tests,
	 * cmdNums[i] governs INF[i + 1], and pictrueIndex indexes this array to pick the picture
	 * column.
	 */
	private String[] INF = { "INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
			"INF7", "INF8", "INF9", "INF10", "INF11" };
	/**
	 * Also null until assigned, with the same rule as cmdNums.
	 */
    // 表格信息
	private String[] tatial = null;
	
    // variables
	private String ck1String = "", ck2String = "", dhString = "",bigBarString ="", barString ="",barAllString = "";
	/**
	 * rkNum holds the quantity text of the save in progress; the lock listener, solveCB and CB
	 * overwrite it from et_num before using it. The strings declared just above are trimmed copies
	 * of the inputs, refreshed by checkParameter, forward and CB. When isCUT is "0", barAllString
	 * keeps the uncut barcode and barString the CutUtil result.
	 */
	private String rkNum = "";
	private String kcNum = "";
    /**
     * One Timer for the whole activity, carrying at most one pending TimerTask in task. onDestroy
     * cancels it and sets it to null; after that, a schedule attempt in serverResult throws and is
     * caught there.
     */
    private Timer timer = new Timer();
	/**
	 * The pending online-query timeout. serverResult cancels and replaces it when a new query
	 * starts, and cancels it when a reply arrives in time.
	 */
	private TimerTask task;
	DecimalFormat df = new DecimalFormat("######0.00"); // 格式化小数

    // mid
	private LinearLayout ll_hide;
	private ImageView iv_zl;
	private ScrollView sv_info;
	private DrawerLayout mDrawerLayout;
	private ViewPager viewPager;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private String YG = "";
	/**
	 * Mirror of the CBDH file, the order number last written by the auto-number paths; it seeds
	 * et_dh when isDH is "2".
	 */
	private String CBDH = "";

	/**
	 * Field visibility flags from the childAccount preferences, one per INF2..INF11, so the length
	 * is INF.length - 1 = 10. calibration and searchINF show field k only if cmdNums[k - 1] is
	 * true, unless userName is "01".
	 */
	private boolean[] cmdNums;
	/**
	 * Mode strings read from the settings files or MMKV and compared as text. isReScan "1" enables
	 * the duplicate check. isNUM "1" means the quantity is locked. isDH chooses between auto ("2")
	 * and picked ("0"/"1") order numbers. isCK "1" locks both warehouses, and SDCK_DB1/SDCK_DB2
	 * hold their locked values.
	 */
	private String isReScan = ""; 
	private String isNoINVScan = ""; 
	private String isNoDataScan = ""; 
	private String isNUM = ""; 
	/**
	 * MMKV key for the quantity lock. numLockClickListener, the drawer close handler and the send
	 * path all write "0" or "1" under it and then re-read isNUM, so isNUM follows the stored
	 * value.
	 */
	private String num_lock_type = "NUM_LOCK_CB"; 
	private String isDH = "";
	private String isCK = "";
	private String SDCK_DB1 = "";
	private String SDCK_DB2 = "";
	/**
	 * When "1", CB stamps records with TimeUtil.getFormatTimeSFM instead of getFormatTime.
	 */
	private String SJGS = "";

	/**
	 * "1" hides the product picture; "0" lets calibration, searchINF and searchPic load it. The
	 * default "0" holds until initData reads the file.
	 */
	private String isXSTP = "0";
	/**
	 * Index into INF of the column that holds the picture name. When it is 0, the enlarge button
	 * opens the multi-picture viewer keyed by barcode instead of a single stored path.
	 */
	private int pictrueIndex = Constants.DefaultPicIndex;
	/**
	 * Picture opacity in percent, applied as alpha * 0.01f; the default 50 gives 0.5.
	 */
	private int alpha = 50;
    /**
     * Lets onResume switch to tab2 on the first resume only; later resumes keep the tab the user
     * left.
     */
    private boolean isFirst = true;
	/**
	 * Set by solveBarcode. Whichever lookup outcome arrives first (LOCAL_FIRST, the timeout,
	 * offline case 1 or reply case 3) clears it and calls solveCB, so each scan reaches solveCB
	 * once. The info button clears it, so a refresh never saves.
	 */
	private boolean isSolveBarcode;
	private boolean isNoData;
	/**
	 * Set when SEARCH_TIMEOUT fires. serverResult then ignores a late case 3 reply, so the local
	 * fallback is not followed by a second solveCB. A new query clears it in case 2.
	 */
	private boolean isTimeout;
    /**
     * The TimerTask and solveBarcode send the bare numbers 8 and 9, so these two values must stay
     * equal to those numbers.
     */
    private final int SEARCH_TIMEOUT = 8;
    private final int LOCAL_FIRST = 9;
    /**
     * Created without a Looper argument, so it runs on the main thread that builds the activity.
     * The Timer thread and searchPic's worker post here, so every view update happens on that
     * thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Recomputes the upload counters: tv_wc gets getSentall() - getSentpovit() and
                // tv_yc gets getSentpovit(). With 12 and 9 the screen shows 3 and 9.
                case 0:
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

                    break;
                // Local-only lookup: the stock of barString in the incoming warehouse ck2String,
                // the quantity already entered for that barcode, order number and warehouse, then
                // the product fields. Only a scan (isSolveBarcode) goes on to solveCB.
                case LOCAL_FIRST:
                    Log.i("CBScanActivity", "本地资料优先");
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ck2String);
                    searchYS(barString, dhString, ck2String);
                    searchINF(barString);
                    if (isSolveBarcode) {
                        isSolveBarcode = false;
                        solveCB();
                    }
                    break;
                // With isLocal "2" there is no local fallback, so the lookup ends with a sound, a
                // toast and the timeout state. In the other modes the same local lookup as
                // LOCAL_FIRST runs, and a pending scan continues to solveCB.
                case SEARCH_TIMEOUT:
                    isTimeout = true;
                    if (isLocal.equals("2")) {
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.toastShow(mContext, "在线查询超时，开始本地查询", Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ck2String);
                        searchYS(barString, dhString, ck2String);
                        searchINF(barString);
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveCB();
                        }
                    }
                    break;
            }
        }
    };
	/**
	 * isWSXZ "0" turns on the barcode length check against WS_MINI..WS_MAX, which checkParameter
	 * parses as integers. isLH "0" takes new order numbers from SerialDHUtil. isLocal picks the
	 * lookup route used by the info button and solveBarcode. isCamera "1" swaps the camera buttons
	 * for plain labels.
	 */
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isLH = "";
	private String isLocal = "";
	private String isCamera = "";
	/**
	 * With "0", barcodes pass through CutUtil: barAllString keeps the scan and barString the cut
	 * part.
	 */
	private String isCUT = "";
	/**
	 * LIMIT_CONTENT_BAR names the content rule handed to RegexUtil.check_content, and REGULAR_BAR
	 * is the pattern passed with it and shown for CONTENT_CUSTOM. The default pattern matches any
	 * text without a double quote.
	 */
	private String LIMIT_CONTENT_BAR= "";
	private String REGULAR_BAR= "";
	/**
	 * Compression presets built in initTakePhoto: configLow caps at 200 KB and 1280 px, configHigh
	 * at 1536 KB and 2048 px.
	 */
	private CompressConfig configLow;
	private CompressConfig configHigh;
	/**
	 * Order number passed in the launching intent. When present, it takes precedence over the
	 * stored number in every isDH mode and makes checkDHRefresh return early.
	 */
	private String editDH = null;
	/**
	 * Set by the Continue button of a range dialog, so that the following btn_send.performClick
	 * saves an out-of-range quantity. CB clears it after saving, and solveCB clears it at the
	 * start of each scan.
	 */
	private boolean ignoreNumRange = false;

    //tab
    private TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            switch (tabId) {
                case "tab1":
                    break;
                case "tab2":
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    break;
            }
        }
    };
    /**
     * Opens MXManageActivity with request code 2 to pick an existing order number.
     * onActivityResult's REQUEST_CODE_SCAN_DH case writes the returned "result" into et_dh and
     * reloads the list.
     */
    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.unpack_select_cb_title));
            bundle.putString("mxType", "RK");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Generates a fresh order number: with isLH "0" from SerialDHUtil.create, otherwise "CB"
     * followed by TimeUtil.getFormatTimeDH(). A failed serial response shows its message and keeps
     * the old number. The new value is saved to the CBDH file so later starts reuse it, and the
     * detail list reloads. checkDHRefresh and the print callbacks reach this listener through
     * ibtn_dh.performClick.
     */
    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sql;
            if(isLH.equals("0")) {
                SerialDHResponse serialDHResponse = SerialDHUtil.create(mContext, "CB");
                Log.i("CBScanActivity",serialDHResponse.toString());
                if(serialDHResponse.isState()) {
                    sql = serialDHResponse.getData();
                }else{
                    Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                String date = TimeUtil.getFormatTimeDH();
                sql = "CB" + date;
            }
            et_dh.setText(sql);
            WriteReadSD.writex(sql, "CBDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
        }
    };
    /**
     * Pickers for the outgoing warehouse (request 3) and the incoming one (request 4). The
     * matching onActivityResult cases also persist the value to SDCK_DB1 or SDCK_DB2 when isCK is
     * "1". Both pickers stay attached even while the fields are locked, so picking is how a locked
     * warehouse is changed.
     */
    private View.OnClickListener ck1SelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择调出仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
        }
    };

    private View.OnClickListener ck2SelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择调入仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    };
    /**
     * Toggles the quantity lock. Locking needs a non-blank value that parses, is not zero and
     * passes DecimalFormatUtil.outOfRange: "0.00" is refused as zero, and "abc" lands in the catch
     * as invalid. The locked value goes into rkNum, and focus moves to the big-pack barcode.
     */
    private View.OnClickListener numLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isNUM.equals("0")) {
                try {
                    if(TextUtils.isEmpty(et_num.getText().toString().trim())){
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ((Double.parseDouble(et_num.getText().toString().trim())) == 0) {
                        Toast.makeText(mContext, "数量不能锁定为“0”", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MMKVUtil.encode(num_lock_type, "1");
                    rkNum = et_num.getText().toString().trim();
                    et_num.setEnabled(false);
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    et_big_bar.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {
                MainActivity.playLose(mContext);
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setMessage(R.string.scan_dialog_num_unlock)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MMKVUtil.encode(num_lock_type, "0");
                                et_num.setEnabled(true);
                                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                                et_num.setText("1");
                                isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                            }
                        }).create();
                dialog.show();
            }
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };
	
    /**
     * Checked shows the input panel. Unchecked collapses it after caching both warehouses and the
     * order number. A warehouse is cached only if non-empty, so a cleared field keeps the last
     * value; a blank order number becomes DH001 and is shown in the title. Validation failures
     * call setChecked(true) to bring the panel back.
     */
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) { //显示操作界面
                ll_hide.setVisibility(View.VISIBLE);
                title.setText(R.string.unpack_title);
            } else {
                //隐藏操作界面
                if (et_ck1.getText().toString().trim().length() != 0)
                    ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() != 0)
                    ck2String = et_ck2.getText().toString().trim();
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText(dhString);
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText(getText(R.string.unpack_title_hide) + dhString);
                ll_hide.setVisibility(View.GONE);
            }
        }
    };

	
    /**
     * Manual save path. It re-runs checkParameter to refresh the cached strings, refuses
     * duplicates when enabled, and requires both the quantity and the displayed stock to parse
     * before checkNumber and CB. Failing that parse test unlocks the quantity and resets it to 1
     * so the user can retype it.
     */
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        AlertDialog dialog;

        @Override
        public void onClick(View v) {
            // The result text lives on tab1, so that tab is brought forward before any error is
            // shown.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                btn_hide.setChecked(true);
                return;
            }
            // RESCAN_MODE chooses the duplicate scope passed to RKDao.checkDuplicate; the tip only
            // labels it, and an unknown mode leaves the tip empty.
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
            // Duplicate test on the small-pack barcode within the order number and incoming
            // warehouse, with RESCAN_ALL passed as a flag. It is skipped unless isReScan is "1".
            if (isReScan.equals("1") && new RKDao(mContext).checkDuplicate(barString, dhString, ck2String ,MMKVUtil.decodeBool("RESCAN_ALL",false),mode)) {
                MainActivity.playRepeat(mContext);
                dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(modeTip)
                        .setPositiveButton(R.string.S, null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.i("CBScanActivity", "dialogDuplicate onCancel");
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.i("CBScanActivity", "dialogDuplicate onDismiss");
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .create();
                dialog.show();
                // The rejected barcode is kept as the hint and the field is cleared. The dismiss
                // and cancel listeners clear it again, so the field is empty however the dialog
                // closes.
                et_barcode.setHint(et_barcode.getText().toString().trim());
                et_barcode.setText("");
                et_barcode.requestFocus();
            } else {
                if (isNUM.equals("1")) {
                    if (et_num.getText().toString().trim().length() == 0)
                        rkNum = et_num.getText().toString().trim();
                }
                try {
                    // Parsed only as a test: blank or non-numeric text throws, plays the number
                    // prompt and resets the field to 1 with focus and selection.
                    double isInt = Double.parseDouble(et_num.getText().toString().trim());
                } catch (Exception e) {
                    MainActivity.playImputNum(mContext);
                    dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                            .setTitle(R.string.SYS)
                            .setMessage(R.string.scan_num_hint)
                            .create();
                    dialog.show();
                    et_num.setText("1");
                    et_num.requestFocus();
                    et_num.setFocusableInTouchMode(true);
                    et_num.selectAll();
                    return;
                }
                // checkNoINVScan only tests that both strings parse. Stock text in tv_kcNum that
                // is not numeric therefore also unlocks the quantity and resets it.
                if (!checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                    MMKVUtil.encode(num_lock_type, "0");
                    et_num.setEnabled(true);
                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                    et_num.setText("1");
                    et_num.requestFocus();
                    et_num.setFocusableInTouchMode(true);
                    et_num.selectAll();
                    isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                    return;
                }
                // checkNumber refuses values that DecimalFormatUtil.outOfRange flags; the
                // configurable minimum and maximum are checked later inside CB.
                if (checkNumber()) {
                    CB();
                }
            }
        }
    };

    /**
     * Refreshes the stock, entered-so-far and product text for the current barcode without saving.
     * isSolveBarcode is cleared, so no lookup outcome goes on to solveCB.
     */
    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                btn_hide.setChecked(true);
                return;
            }
            //刷新信息
            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");
            isSolveBarcode = false;
            // QUERY request with fields joined by '□' in this order: barcode, outgoing warehouse,
            // the literal YK, incoming warehouse, order number. For barcode 123, warehouses A and
            // B and order CB01 it reads QUERY□123□A□YK□B□CB01.
            String bufString = "QUERY□" + barString + "□" + ck1String + "□YK□" + ck2String + "□" + dhString;
            // isLocal routes the lookup. "0" is local only via LOCAL_FIRST. "1" is online with
            // local fallback (second argument false). "2" is online only (true). Any other value
            // behaves like "1".
            if (isLocal.equals("0")) {
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            } else if (isLocal.equals("1")) {
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {
                serverStateFragment.send(bufString, true);
            } else {
                //默认在线
                serverStateFragment.send(bufString, false);
            }
            isNoData = false;
            // A locked quantity needs no typing, so focus returns to the barcode. Otherwise the
            // quantity is set to 1 if blank, selected, and the soft keyboard is shown.
            if (isNUM.equals("1")) {
                et_barcode.requestFocus();

            } else {
                if (et_num.getText().toString().trim().length() == 0) {
                    et_num.setText("1");
                }
                et_num.setFocusable(true);
                et_num.setFocusableInTouchMode(true);
                et_num.requestFocus();
                et_num.selectAll();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_num, 0);
            }
        }
    };
	
    /**
     * Asks which printer to use. The shared dialog field is assigned in onClick before either
     * option can be tapped, and both option listeners dismiss it.
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        AlertDialog dialog;
        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printDB(dhString);
                dialog.dismiss();
            }
        };
        // Printing through the server is refused while getSentall() exceeds getSentpovit(), the
        // same difference shown in tv_wc. Otherwise sendPRINT gets "YK" and the order number.
        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, R.string.mx_detail_all_upload, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                serverStateFragment.sendPRINT("YK", dhString);
                dialog.dismiss();
            }
        };

        @Override
        public void onClick(View v) {
            View selectView = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            selectView.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            selectView.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.dialog_select_printer).setView(selectView).show();
        }
    };
    /**
     * The drawer hosts scanSetFragment. Opening loads its values; closing saves them and re-reads
     * the settings, re-applying the same view rules as initData so changes take effect without
     * restarting the screen.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            //获得初始化的数据
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // saveData reports a failure in its response, which is shown as a toast; the settings
            // below are re-read either way.
            SerialDHResponse serialDHResponse = scanSetFragment.saveData();
            if(!serialDHResponse.isState()){
                Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
            isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
            isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
            // isLocal must be read before setQueryDataMode so the badge matches the new mode.
            setQueryDataMode(isLocal);
            isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
            isCUT = "1";
            if(isCUT.equals("0")){

            }else{
                // tv_cut carries the unpack outcome written in forward, so it is visible only when
                // UNPACK_AUTO is on.
                if(MMKVUtil.decodeBool("UNPACK_AUTO",false)){
                    tv_cut.setVisibility(View.VISIBLE);
                }else{
                    tv_cut.setVisibility(View.GONE);
                }
            }
            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isReScan = "0";
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
            // Re-applies the quantity lock from MMKV. A locked value that is out of range or not a
            // number is reset to 1 before the field is disabled, so a locked save never starts
            // from bad text.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
            if (isNUM.equals("1")) {
                try {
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
            CBDH = WriteReadSD.read("CBDH", Constants.SYSTEM_DIR);
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
            // In auto mode "2", an empty field is filled from the CBDH file, or with a new CB
            // number when that file is empty, and the side button becomes the regenerate action.
            // Modes "0" and "1" switch the button to the picker. Any other value leaves the button
            // as it was.
            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (CBDH.trim().length() == 0) {
                        String date = TimeUtil.getFormatTimeDH();
                        String sql = "CB" + date;
                        et_dh.setText(sql);
                        WriteReadSD.writex(sql, "CBDH", Constants.SYSTEM_DIR);
                    } else {
                        et_dh.setText(CBDH.trim());
                    }
                }
                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
            }
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null);
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            // The detail list reloads with whatever number the field now holds.
            dhString=et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            // With the panel collapsed, the title shows the order number, so it is refreshed the
            // same way as in hideListener.
            if (!btn_hide.isChecked()) {
                if (et_ck1.getText().toString().trim().length() != 0)
                    ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() != 0)
                    ck2String = et_ck2.getText().toString().trim();
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText(dhString);
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                //显示提示标题
                title.setText(getText(R.string.unpack_title_hide) + dhString);
            }
            //仓库
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_CB", "1");
            if(!SysApplication.getInstance().checkUser("STORE_EDIT",false)){
                isCK = "1";
            }
            // Locking needs both warehouses. If either is empty, a toast explains it, "0" is
            // written to the isCK file and the fields are left as they were. Otherwise both values
            // are written to SDCK_DB1/SDCK_DB2 and read back, and the fields are disabled and
            // marked.
            if (isCK.trim().equals("1")) {
                if (et_ck1.getText().toString().trim().isEmpty() || et_ck2.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.scan_state_ck_lock_err, Toast.LENGTH_SHORT).show();
                    WriteReadSD.writex("0", "isCK", Constants.SYSTEM_DIR);
                    isCK = "0";
                } else {
                    WriteReadSD.writex(et_ck1.getText().toString().trim(), "SDCK_DB1", Constants.SYSTEM_DIR);
                    SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
                    WriteReadSD.writex(et_ck2.getText().toString().trim(), "SDCK_DB2", Constants.SYSTEM_DIR);
                    SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
                    et_ck1.setEnabled(false);
                    et_ck1.setFocusable(false);
                    et_ck1.setFocusableInTouchMode(false);
                    et_ck2.setEnabled(false);
                    et_ck2.setFocusable(false);
                    et_ck2.setFocusableInTouchMode(false);
                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck1.setCompoundDrawables(null, null, nav_ck, null);
                    et_ck2.setCompoundDrawables(null, null, nav_ck, null);
                    ibtn_ck1.setOnClickListener(ck1SelectClickListener);
                    ibtn_ck2.setOnClickListener(ck2SelectClickListener);
                }
            } else {
                et_ck1.setEnabled(true);
                et_ck1.setFocusable(true);
                et_ck1.setFocusableInTouchMode(true);
                et_ck2.setEnabled(true);
                et_ck2.setFocusable(true);
                et_ck2.setFocusableInTouchMode(true);
                et_ck1.setCompoundDrawables(null, null, null, null);
                et_ck2.setCompoundDrawables(null, null, null, null);
                ibtn_ck1.setOnClickListener(ck1SelectClickListener);
                ibtn_ck2.setOnClickListener(ck2SelectClickListener);
            }
            isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
            // Text for pictrueIndex or alpha that does not parse keeps the previous value.
            try {
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(alpha * 0.01f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
            // Turning pictures back on triggers searchPic for the current barcode, so the image
            // appears at once.
            if (isXSTP.trim().equals("1")) {
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.INVISIBLE);
            } else {
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            // A minimum above the maximum (say 20 and 12), or text that does not parse, rewrites
            // the stored settings to isWSXZ "1" with 0 and 15 and shows a toast. The length check
            // in checkParameter runs only for "0".
            try {
                if (Integer.parseInt(WS_MINI) > Integer.parseInt(WS_MAX)) {
                    isWSXZ = "1";
                    WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                    Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
                }
                ;
            } catch (Exception e) {
                e.printStackTrace();
                isWSXZ = "1";
                WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
            }
            // After 200 ms, once the drawer has let go of focus: if no input field holds focus,
            // the big-pack barcode takes it; if a disabled warehouse or quantity field holds it,
            // focus moves to the small-pack barcode.
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!et_dh.isFocused() && !et_ck1.isFocused() && !et_ck2.isFocused() && !et_big_bar.isFocused() && !et_barcode.isFocused() && !et_num.isFocused()) {
                        et_big_bar.requestFocus();
                    } else if ((et_ck1.isFocused() && !et_ck1.isEnabled()) || (et_ck2.isFocused() && !et_ck2.isEnabled()) || (et_num.isFocused() && !et_num.isEnabled())) {
                        et_barcode.requestFocus();
                    }
                }
            }, 200);
        }
    };

    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pictrueIndex == 0) {
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图2"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图3"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图4"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图5"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图6"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图7"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图8"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图9"));
                    intent2.putExtra("urls", urls);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("showManageBtn", true);
                    intent2.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    startActivityForResult(intent2, 10);
                }
            } else {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    final String imagePath = (String) iv_zl.getTag(R.id.tag_image);
                    Intent intent = new Intent(mContext, ShowPicture.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        }
    };
	/**
	 * Photo bookkeeping: photoType ("bar" or "dh") and photoFrom ("photo" or "select") are set
	 * before a capture and read in takeSuccess, which also fills tempBar with the name the picture
	 * is saved under.
	 */
	private String tempBar  ="";
	private String photoType = "";
	private String photoFrom = "";
    /**
     * Strips the first line break from the text, plays the scan sound, runs solveBarcode and hides
     * the keyboard; whitespace-only text is cleared. The assignment inside the condition leaves i
     * at the LF index if there is one, otherwise at the CR index.
     */
    private TextWatcher barWatcher = new TextWatcher() {
        String NowBarstr = "";
        int i = 0;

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
            if (!NowBarstr.trim().isEmpty()) {
                if ((i = NowBarstr.indexOf("\n")) > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    solveBarcode();
                    //隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                //去除空白字符
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };
	/**
	 * Label-print settings loaded once by initPrintBQ: printcount from PrintDao, priString from
	 * the isPrint file, and print1..print4 as field indexes into tatial, with -1 meaning the slot
	 * is not printed.
	 */
	int printcount;
	String priString;
	int print1;
	int print2;
	int print3;
	int print4;
	boolean isInitPrintBQ;
	

    public CBScanActivity() {
    }

    /**
     * initView must run before initData, which writes into the views. checkDHRefresh must run
     * after initData because it reads isDH and editDH, which initData sets. initSpeak does nothing
     * unless EXPAND_SPEAK_ZL is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpack_scan);
        mContext = this;
        initView();
        initData();
        checkDHRefresh("DH_REFRESH_DATE_CB");
        initSpeak();

    }

    /**
     * Finds the views, attaches the listeners and adds the four fragments in one transaction. The
     * counters are written once here and later refreshed by myHandler case 0.
     */
    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.unpack_title));

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_wc = findViewById(R.id.tv_wc);
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity
                .getSentall() - MainActivity.getSentpovit()));
        tv_yc = findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":"
                + MainActivity.getSentpovit());

        tabHost = findViewById(android.R.id.tabhost);
        // setup() must come before addTab for a TabHost found by id; tab1 holds the scan form and
        // tab2 the detail list.
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.scan_goods_detail))
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getString(R.string.scan_invoice_detail))
                .setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(tabListener);


        tabHost.setCurrentTab(0);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open it; btn_set opens it explicitly after the
        // permission check.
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

        //发送按钮监听事件
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(sendOnClickListener);


        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);

        ibtn_search = findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);

        ibtn_big_bar_search = findViewById(R.id.ibtn_big_bar_search);
        ibtn_big_bar_search.setOnClickListener(this);

        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ibtn_big_bar_scan = findViewById(R.id.ibtn_big_bar_scan);
        ibtn_big_bar_scan.setOnClickListener(this);

        et_barcode = findViewById(R.id.et_barcode);

        // One listener object serves as text watcher, key listener and editor-action listener. A
        // scanner line break, a hardware Enter and the IME action therefore all reach forward with
        // this field's id.
        InputProcess barcodeSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barcodeSee);
        et_barcode.setOnKeyListener(barcodeSee);
        et_barcode.setOnEditorActionListener(barcodeSee);


        et_big_bar = findViewById(R.id.et_big_bar);
        InputProcess bigBarSee = new InputProcess(et_big_bar);
        et_big_bar.addTextChangedListener(bigBarSee);
        et_big_bar.setOnKeyListener(bigBarSee);
        et_big_bar.setOnEditorActionListener(bigBarSee);

        et_num = findViewById(R.id.et_num);
        // et_num gets the validating NumInputProcess, et_dh the DHInputProcess that also reloads
        // the detail list, and both warehouses a CKInputProcess.
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);

        et_dh = findViewById(R.id.et_dh);
        DHInputProcess dhSee = new DHInputProcess();
        et_dh.addTextChangedListener(dhSee);
        et_dh.setOnKeyListener(dhSee);
        et_dh.setOnEditorActionListener(dhSee);

        et_ck1 = findViewById(R.id.et_ck1);
        CKInputProcess ck1See = new CKInputProcess(et_ck1);
        et_ck1.addTextChangedListener(ck1See);
        et_ck1.setOnKeyListener(ck1See);
        et_ck1.setOnEditorActionListener(ck1See);

        et_ck2 = findViewById(R.id.et_ck2);
        CKInputProcess ck2See = new CKInputProcess(et_ck2);
        et_ck2.addTextChangedListener(ck2See);
        et_ck2.setOnKeyListener(ck2See);
        et_ck2.setOnEditorActionListener(ck2See);

        ibtn_dh = findViewById(R.id.ibtn_dh);
        ibtn_ck1 = findViewById(R.id.ibtn_ck1);
        ibtn_ck2 = findViewById(R.id.ibtn_ck2);

        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);

        sv_info = findViewById(R.id.sv_info);

        tv_yrNum = findViewById(R.id.tv_yrNum);
        tv_yrNum_lable = findViewById(R.id.tv_yrNum_lable);
        tv_yrNum_lable.setText(getString(R.string.unpack_transferring_num));

        tv_kcNum = findViewById(R.id.tv_kcNum);

        tv_dis = findViewById(R.id.tv_info);
        tv_state = findViewById(R.id.tv_state);

        tv_query_data = findViewById(R.id.tv_query_data);

        tv_num_label = findViewById(R.id.tv_num_label);
        tv_dh_label = findViewById(R.id.tv_dh_label);
        tv_barcode_label = findViewById(R.id.tv_barcode_label);
        tv_big_bar_label = findViewById(R.id.tv_big_bar_label);

        tv_cut = findViewById(R.id.tv_cut);

        iv_zl = findViewById(R.id.iv_zl);

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        // TYPE "RK" is the same name CB writes its rows under through RKDao, so the list in tab2
        // shows the records this screen saves.
        tabMXFragment = new TabMXFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "RK");
        bundle.putString("FROM", "ScanActivity");
        tabMXFragment.setArguments(bundle);
        ft.replace(R.id.tab2, tabMXFragment);

        serverStateFragment = new ServerStateFragment();
        Bundle bundle2_M = new Bundle();
        bundle2_M.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(bundle2_M);
        ft.replace(R.id.content_server, serverStateFragment);


        printStateFragment = new PrintStateFragment();
        ft.add(R.id.content_printer, printStateFragment);

        scanSetFragment = new ScanSetFragment();
        ft.replace(R.id.right_drawer, scanSetFragment);
        ft.commit();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Loads the settings from the WriteReadSD files, MMKV and preferences and applies them to the
     * views: quantity lock, order number, warehouse lock, picture options, length limits, camera
     * buttons, field visibility and labels. The drawer close handler repeats most of these rules.
     */
    private void initData() {

        androidID = log.androidID;

        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isReScan = "0";
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);


        // NUM_LOCK only shows or hides the lock button. The lock state itself comes from
        // num_lock_type, and the quantity starts at 1 either way.
        boolean lock_num = MMKVUtil.decodeBool("NUM_LOCK", true);
        if (lock_num) {
            ibtn_num.setVisibility(View.VISIBLE);
        } else {
            ibtn_num.setVisibility(View.INVISIBLE);
        }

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

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editDH = bundle.getString("editDH");
        }


        CBDH = WriteReadSD.read("CBDH", Constants.SYSTEM_DIR);

        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        // Order number in auto mode "2": editDH first, then the CBDH file, else a new CB number
        // that is also written back to the file.
        if (isDH.trim().equals("2")) {
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (CBDH.trim().length() == 0) {
                String date = TimeUtil.getFormatTimeDH();
                String newDH = "CB" + date;
                et_dh.setText(newDH);
                WriteReadSD.writex(newDH, "CBDH", Constants.SYSTEM_DIR);
            } else {
                et_dh.setText(CBDH.trim());
            }
            Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
            nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, nav_dh, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        }

        // In picker modes, the number onDestroy saved under the SPUtil key CBDH is restored; with
        // nothing saved, the field starts as DH001.
        if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
            String CBDHstr = (String) SPUtil.get(mContext, "CBDH", "");

            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (CBDHstr != null
                    && CBDHstr.trim().length() > 0) {
                et_dh.setText(CBDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }


        // Same lock rule as the drawer close handler, except that an empty locked field is filled
        // from SDCK_DB1/SDCK_DB2 rather than unlocking the fields.
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_CB", "1");
        boolean isCk = SysApplication.getInstance().checkUser("STORE_EDIT", false);

        if (!isCk) {
            isCK = "1";
        }


        SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
        SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            if (et_ck1.getText().toString().trim().isEmpty()) {
                et_ck1.setText(SDCK_DB1);
            }
            if (et_ck2.getText().toString().trim().isEmpty()) {
                et_ck2.setText(SDCK_DB2);
            }
            et_ck1.setEnabled(false);
            et_ck1.setFocusable(false);
            et_ck1.setFocusableInTouchMode(false);
            et_ck2.setEnabled(false);
            et_ck2.setFocusable(false);
            et_ck2.setFocusableInTouchMode(false);
            Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
            nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
            et_ck1.setCompoundDrawables(null, null, nav_ck, null);
            et_ck2.setCompoundDrawables(null, null, nav_ck, null);
            ibtn_ck1.setOnClickListener(ck1SelectClickListener);
            ibtn_ck2.setOnClickListener(ck2SelectClickListener);
        } else {
            et_ck1.setEnabled(true);
            et_ck1.setFocusable(true);
            et_ck1.setFocusableInTouchMode(true);
            et_ck2.setEnabled(true);
            et_ck2.setFocusable(true);
            et_ck2.setFocusableInTouchMode(true);
            et_ck1.setCompoundDrawables(null, null, null, null);
            et_ck2.setCompoundDrawables(null, null, null, null);
            ibtn_ck1.setOnClickListener(ck1SelectClickListener);
            ibtn_ck2.setOnClickListener(ck2SelectClickListener);
        }

        // Each pair starts at the big-pack barcode.
        et_big_bar.requestFocus();
        et_big_bar.selectAll();

        isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);

        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }

        try {
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex",
                    Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            alpha = Integer.parseInt(WriteReadSD.read("alpha",
                    Constants.SYSTEM_DIR));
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

        // isCamera "1" hides both camera buttons and shows plain labels in their place.
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(View.GONE);
            tv_barcode_label.setVisibility(View.VISIBLE);
            ibtn_big_bar_scan.setVisibility(View.GONE);
            tv_big_bar_label.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.VISIBLE);
            tv_barcode_label.setVisibility(View.GONE);
            ibtn_big_bar_scan.setVisibility(View.VISIBLE);
            tv_big_bar_label.setVisibility(View.GONE);
        }

        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);

        isCUT = "1";

        boolean cutFlag = MMKVUtil.decodeBool("UNPACK_AUTO", false);

        if (cutFlag) {
            tv_cut.setVisibility(View.VISIBLE);
        } else {
            tv_cut.setVisibility(View.GONE);
        }

        // cmdNums[i] is read from key INF[i + 1], so cmdNums[0] is the INF2 flag; a missing key
        // defaults to true, meaning shown.
        SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
        cmdNums = new boolean[INF.length - 1];

        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[i + 1], true);
        }
        // userName "01" bypasses cmdNums in calibration and searchINF, so that account sees every
        // field.
        userName = spf.getString("UserName", "01");
        ArrayList<String> title = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)
                .serarchJBZLTitle();

        int size;
        // Labels come from serarchJBZLTitle; if that returns nothing, the eleven zl_INF strings
        // are used. searchINF, calibration and solvePrintBQ index tatial with the same positions
        // as INF.
        if ((size = title.size()) > 0) {
            tatial = title.toArray(new String[size]);
        } else
            tatial = new String[]{getString(R.string.zl_INF1),
                    getString(R.string.zl_INF2), getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4), getString(R.string.zl_INF5),
                    getString(R.string.zl_INF6), getString(R.string.zl_INF7),
                    getString(R.string.zl_INF8), getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10), getString(R.string.zl_INF11),};


        // Read only here; the drawer close handler does not re-read these two, so a change takes
        // effect the next time this screen starts.
        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");
    }

    /**
     * These codes equal the constants near the top (1, 2, 3, 4, 5, 6 and 10). A code shared by
     * several launchers delivers all of their results to the same case below.
     */
    private static final int REQUEST_CODE_SCAN_ZL = 1;
    private static final int REQUEST_CODE_SCAN_DH = 2;
    private static final int REQUEST_CODE_SCAN_CK1 = 3;
    private static final int REQUEST_CODE_SCAN_CK2 = 4;
    private static final int REQUEST_CODE_SCAN_ZL_All = 5;
    private static final int REQUEST_CODE_SCAN_ZL2 = 6;
    private static final int REQUEST_CODE_PHOTO_ZL = 10;

    /**
     * The first resume shows tab2, the detail list; later resumes leave the tab unchanged.
     */
    @Override
    protected void onResume() {
        Log.i("CBScanActivity", "onResume");
        super.onResume();
        if (isFirst) {
            isFirst = false;
            tabHost.setCurrentTab(1);
        }
    }


    /**
     * Each branch expects RESULT_OK data carrying a "result" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 serves both the camera scanner and ZLManageActivity. The returned barcode
            // goes through solveBarcode, just like a typed Enter.
            case REQUEST_CODE_SCAN_ZL:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_barcode.setText(scanResult);
                    solveBarcode();
                }
                break;
            // Code 2 is shared by the order-number picker; either way, the list reloads for the
            // new number.
            case REQUEST_CODE_SCAN_DH:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_dh.setText(scanResult);
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                }
                break;
            // Warehouse results are persisted only when the warehouses are locked, so a later
            // start restores them.
            case REQUEST_CODE_SCAN_CK1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_ck1.setText(scanResult);
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(scanResult, "SDCK_DB1", Constants.SYSTEM_DIR);
                        SDCK_DB1 = (WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR));
                    }
                }
                break;
            case REQUEST_CODE_SCAN_CK2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_ck2.setText(scanResult);
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(scanResult, "SDCK_DB2", Constants.SYSTEM_DIR);
                        SDCK_DB2 = (WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR));
                    }
                }
                break;
            // Code 5 returns from ZLDetailActivity after product editing. On OK, the barcode is
            // reloaded from local tables only (stock, entered-so-far and fields), with no server
            // query and no save. Any other result only refreshes the picture.
            case REQUEST_CODE_SCAN_ZL_All:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_barcode.setText(scanResult);
                    et_barcode.selectAll();
                    if (et_num.isEnabled()) {
                        et_num.requestFocus();
                    }
                    // barAllString keeps the uncut value and barString the CutUtil part, as in
                    // checkParameter.
                    if (isCUT.equals("0")) {
                        barAllString = scanResult;
                        barString = (CutUtil.getBar(scanResult));
                    } else {
                        barString = (scanResult);
                    }
                    //设置状态.
                    setState(getString(R.string.scan_state_offline_data));

                    searchCK(barString, ck2String);
                    searchYS(barString, dhString, ck2String);
                    searchINF(barString);
                } else {
                    searchPic(barString);
                }
                break;
            // A picked or scanned big-pack barcode goes to forward as if Enter had been pressed in
            // et_big_bar, which runs the big-pack lookup and optional unpacking.
            case REQUEST_CODE_SCAN_ZL2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");

                    et_big_bar.setText(scanResult);

                    forward(R.id.et_big_bar);
                }
                break;
            // Code 10 returns from ShowPictureMultiple; the pictures may have changed there, so
            // the image is reloaded.
            case REQUEST_CODE_PHOTO_ZL:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_set:
                // Settings need YG "01" or the MENU_SCAN_SETTINGS permission.
                if (!SysApplication.getInstance().getYG().equals("01") &&
                        !MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS")) {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.ibtn_scan:// 打开扫描界面扫描条形码或二维码
                Intent intent1 = new Intent();
                intent1.setClass(mContext, CaptureActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent1, REQUEST_CODE_SCAN_ZL);
                break;
            case R.id.ibtn_search:
                Intent intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            // Needs ZL_EDIT and a barcode. The capture goes to a new file in CACHE_DIR named by
            // currentTimeMillis, and takeSuccess later stores it in PICTURE_DIR under the barcode.
            case R.id.btn_photo_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                if (!StringUtils.isEmpty(barString) || !StringUtils.isEmpty(et_barcode.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                } else {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_print:
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printDB(dhString);
                break;
            // Opens product editing for barString in mode 3 with request 5; the result refreshes
            // the local lookup.
            case R.id.btn_edit_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                Intent intent2 = new Intent();
                intent2.setClass(mContext, ZLDetailActivity.class);
                intent2.putExtra("mode", 3);
                intent2.putExtra("SelectINF1", barString);
                startActivityForResult(intent2, REQUEST_CODE_SCAN_ZL_All);
                break;
            case R.id.ibtn_big_bar_search:
                Intent intent12 = new Intent();
                intent12.setClass(mContext, ZLManageActivity.class);
                Bundle bundle12 = new Bundle();
                bundle12.putInt("request", 1);
                intent12.putExtras(bundle12);
                startActivityForResult(intent12, REQUEST_CODE_SCAN_ZL2);
                break;
            case R.id.ibtn_big_bar_scan:
                Intent intent13 = new Intent();
                intent13.setClass(mContext, CaptureActivity.class);
                intent13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent13, REQUEST_CODE_SCAN_ZL2);
                break;
            // The dialog reports the user's choice through editDHImageResult. editDHImageDialog is
            // kept so that takeSuccess can refresh its image.
            case R.id.btn_photo_dh:
                Bundle bundle2 = new Bundle();
                bundle2.putString("dh", dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(bundle2);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
        }
    }


    /**
     * what 0 captures with the camera and what 1 picks from the gallery, both for the order
     * number. An empty order number is refused with a toast.
     */
    @Override
    public void editDHImageResult(int what, String result) {
        switch (what) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                if (!StringUtils.isEmpty(dhString) || !StringUtils.isEmpty(et_dh.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                } else {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();
                if (!StringUtils.isEmpty(dhString) || !StringUtils.isEmpty(et_dh.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri.fromFile(file);
                    takePhoto.onPickFromGallery();
                } else {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stores a captured or picked photo in PICTURE_DIR, named after the barcode or the order
     * number. The compressed path is used unless PICTURE_QUALITY is PICTURE_QUALITY_ORIGINAL. A
     * camera photo with WATERMARK on is watermarked with the name and time; otherwise the file is
     * copied. A barcode with no JBZL row gets an empty one so lookups find it, and after 500 ms
     * the product text or the dialog image is refreshed.
     */
    @Override
    public void takeSuccess(TResult result) {
        Log.i("CBScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("CBScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());

        String takePhotoPath = result.getImage().getCompressPath();
        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            takePhotoPath = result.getImage().getOriginalPath();//原图
        }

        tempBar = "";
        String pictureName = "";
        switch (photoType) {
            case "bar":
                // The field text is used before the cached value; with neither present, nothing is
                // saved.
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)) {
                    tempBar = barString;
                } else {
                    return;
                }
                pictureName = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else {
                    return;
                }
                pictureName = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            default:
                break;
        }
        // The target name comes from scanned text, so it is checked to stay inside PICTURE_DIR; a
        // barcode such as ../x resolves outside it, and the photo is dropped.
        String newPath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        if (!isInsideDir(Constants.PICTURE_DIR, newPath)) {
            return;
        }
        //加水印
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {

            if (WaterMaskUtil.saveWaterMask(mContext, 0, pictureName, takePhotoPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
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
                            default:
                                break;
                        }
                    }
                }, 500);
            }
        } else {
            if (FileUtil.copyFile(takePhotoPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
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
                            default:
                                break;
                        }
                    }
                }, 500);
            }
        }
    }


    /**
     * Compares canonical paths, which resolves .. segments. The trailing separator makes a sibling
     * with the same prefix fail: for dir /d/pic, /d/pic/a.jpg passes, while /d/pic2/a.jpg and
     * /d/pic/../a.jpg fail. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gets the TakePhoto instance and picks compression from PICTURE_QUALITY: LOW and unknown
     * values use configLow, HIGH uses configHigh, and ORIGINAL enables none.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();

        configLow = new CompressConfig.Builder().create();
        // 200 * 1024 is 204800 bytes for the low preset; the high preset's 1536 * 1024 is 1572864.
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

        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_LOW".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if (!"PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configLow, true);
        }

        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());
        //裁切配置参数
        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }

    /**
     * Validates the pair in a fixed order, updating bigBarString, barString, ck1String, ck2String
     * and dhString as it goes. The order is: big-pack barcode present, small-pack present, length
     * range, content rule for big then small, CutUtil validity, both warehouses present, order
     * number (DH001 when blank), then the LimitMaxUtil length limits. The first failure clears or
     * focuses the offending field, tells the user and returns false.
     */
    private boolean checkParameter()
    {
        if (!et_big_bar.getText().toString().trim().equals(""))
        {
            bigBarString = et_big_bar.getText().toString().trim();
            if (!et_barcode.getText().toString().trim().equals(""))
            {
                if (isCUT.equals("0"))
                {
                    barAllString = et_barcode.getText().toString().trim();
                    barString = CutUtil.getBar(barAllString);
                } else
                {
                    barString = et_barcode.getText().toString().trim();
                }

                // Old picture tags are cleared so the enlarge button cannot show the previous
                // product while the new lookup runs.
                iv_zl.setTag(R.id.tag_image, null);
                iv_zl.setTag(R.id.tag_image_bar, null);
                if (isWSXZ.equals("0"))
                {
                    // The bounds are inclusive: with WS_MINI 8 and WS_MAX 13, lengths 8 to 13 pass
                    // and 7 or 14 fail. The same range applies to both barcodes.
                    if (bigBarString.length() < Integer.parseInt(WS_MINI) || bigBarString.length() > Integer.parseInt(WS_MAX))
                    {
                        et_big_bar.setHint(et_big_bar.getText().toString().trim());
                        et_big_bar.setText("");
                        et_big_bar.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                        MainActivity.playBarLenght(mContext);
                        tv_dis.setText("大包条码位数不对！");
                        return false;
                    }
                }
                if (isWSXZ.equals("0"))
                {
                    // When cutting is on, the uncut text is measured, not the cut result.
                    if (isCUT.equals("0"))
                    {
                        if (barAllString.length() < Integer.parseInt(WS_MINI) || barAllString.length() > Integer.parseInt(WS_MAX))
                        {
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                            Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                            MainActivity.playBarLenght(mContext);
                            tv_dis.setText("小包条码位数不对！");
                            return false;
                        }
                    } else
                    {
                        if (barString.length() < Integer.parseInt(WS_MINI) || barString.length() > Integer.parseInt(WS_MAX))
                        {
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                            Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                            MainActivity.playBarLenght(mContext);
                            tv_dis.setText("小包条码位数不对！");
                            return false;
                        }
                    }
                }
                // 检查条码内容限制
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, bigBarString))
                {
                    et_big_bar.setHint(et_big_bar.getText().toString().trim());
                    et_big_bar.setText("");
                    et_big_bar.requestFocus();

                    // The tip names the rule in force and, for CONTENT_CUSTOM, appends the pattern
                    // itself; other rule names add only the heading.
                    StringBuffer tip = new StringBuffer();
                    tip.append("条码录入限制：");
                    switch (LIMIT_CONTENT_BAR)
                    {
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
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(20);
                    tv.setText(tip.toString());
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

                    ll.addView(tv);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
                // Same content rule for the small-pack barcode; when cutting is on, the cut
                // barString is what gets checked.
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, barString))
                {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();

                    StringBuffer tip = new StringBuffer();
                    tip.append("条码录入限制：");
                    switch (LIMIT_CONTENT_BAR)
                    {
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
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(20);
                    tv.setText(tip.toString());
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

                    ll.addView(tv);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
                if (isCUT.equals("0"))
                {
                    // CutUtil.isOK judges the uncut scan; on success, tv_cut shows
                    // CutUtil.showResult for it.
                    if (!CutUtil.isOK(barAllString))
                    {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_barcode.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                        tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                        MainActivity.playError(mContext);
                        return false;
                    }
                    tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
                }

                // 仓库&单号检查
                if (et_ck1.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(mContext, "调出仓库不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(mContext, "调入仓库不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                ck2String = et_ck2.getText().toString().trim();
                // A blank order number becomes DH001 in both the field and dhString, so every save
                // carries one.
                if (et_dh.getText().toString().trim().length() == 0)
                {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else
                {
                    dhString = et_dh.getText().toString().trim();
                }
                // Length errors beep at once but show the toast and refocus after 500 ms. The
                // field is focused only if enabled, because locked warehouses cannot take focus.
                if (dhString.length() > LimitMaxUtil.getDH())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_dh.isEnabled())
                            {
                                et_dh.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
                if (ck1String.length() > LimitMaxUtil.getCK())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_ck1.isEnabled())
                            {
                                et_ck1.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
                if (ck2String.length() > LimitMaxUtil.getCK())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_ck2.isEnabled())
                            {
                                et_ck2.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
            } else
            {
                Toast.makeText(mContext, getString(R.string.unpack_state_enter_barcode), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else
        {
            Toast.makeText(mContext, getString(R.string.unpack_state_enter_big_barcode), Toast.LENGTH_SHORT).show();
            MainActivity.playError(mContext);
            et_big_bar.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Rejects a quantity that DecimalFormatUtil.outOfRange flags, with a dialog and focus on the
     * field. Text that does not parse is only logged and still returns true; both callers have
     * already required it to parse.
     */
    private boolean checkNumber()
    {
        final Double num;
        try
        {
            num = Double.parseDouble(et_num.getText().toString().trim());

            if (DecimalFormatUtil.outOfRange(num))
            {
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
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Succeeds only if both the stock text and the quantity text parse as doubles; the two numbers
     * are not compared. Stock "0" with quantity "" fails on the quantity and shows the
     * stock-or-number dialog.
     */
    private boolean checkNoINVScan(String invStr, String numStr)
    {
        try
        {

            Double.parseDouble(invStr);
            Double.parseDouble(numStr);

        } catch (Exception e)
        {
            e.printStackTrace();
            MainActivity.playImputNum(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)
                    .setPositiveButton(R.string.S, null)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Starts the lookup for a new small-pack barcode. It clears the stock, entered-so-far and
     * product text, validates through checkParameter, and sets isSolveBarcode so the lookup
     * outcome continues to solveCB. Focus stays on the barcode with its text selected, so the next
     * scan replaces it.
     */
    private void solveBarcode()
    {
        tabHost.setCurrentTab(0);
        tv_yrNum.setText("0");
        tv_kcNum.setText("0");
        setQueryDataMode(isLocal);
        tv_dis.setText("");

        if (!checkParameter())
        {
            btn_hide.setChecked(true);
            return;
        }
        et_barcode.requestFocus();
        et_barcode.selectAll();
        isSolveBarcode = true;
        // 语音播报
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))
        {
            // Speaks the product field chosen by SPEAK_ZL_INF when both speech options are on.
            // With no product record, the barcode itself is spoken, but only if SPEAK_ZL_INF is 0.
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl != null)
            {
                String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                if (!StringUtils.isEmpty(speakStr))
                {
                    speak(speakStr);
                }
            } else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0)
            {
                speak(barString);
            }
        }
        String bufString;
        // Same QUERY layout and isLocal routing as the info button; 9 is LOCAL_FIRST.
        bufString = "QUERY□" + barString + "□" + ck1String + "□YK□" + ck2String + "□" + dhString;
        isNoData = false;
        if (isLocal.equals("0"))
        {
            myHandler.sendEmptyMessage(9);
        } else if (isLocal.equals("1"))
        {
            serverStateFragment.send(bufString, false);
        } else if (isLocal.equals("2"))
        {
            serverStateFragment.send(bufString, true);
        } else
        {
            serverStateFragment.send(bufString, false);
        }
    }

    /**
     * Runs after the lookup. It clears ignoreNumRange and refuses duplicates as the send button
     * does. It then either saves at once when the quantity is locked, after checkNoINVScan and
     * checkNumber, or hands focus to the quantity so the user confirms it with Enter, which
     * forward turns into a btn_send click.
     */
    private void solveCB()
    {
        ignoreNumRange = false;
        Log.i("CBScanActivity", "ignoreNumRange:" + ignoreNumRange);
        // 检查重扫
        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        switch (mode)
        {
            case "RESCAN_MODE_LOCAL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
                break;
            case "RESCAN_MODE_DAY":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
                break;
            case "RESCAN_MODE_ALL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
                break;
            default:
                break;
        }
        RKDao rkDao = new RKDao(mContext);
        if (isReScan.equals("1") && rkDao.checkDuplicate(barString, dhString, ck2String, MMKVUtil.decodeBool("RESCAN_ALL", false), mode))
        {
            MainActivity.playRepeat(mContext);
            new AlertDialog.Builder(mContext)
                    .setIcon(R.drawable.login_error_icon)
                    .setTitle(R.string.SYS)
                    .setMessage(modeTip)
                    .setPositiveButton(R.string.S, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.i("CBScanActivity", "dialogDuplicate onCancel");
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.i("CBScanActivity", "dialogDuplicate onDismiss");
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                        }
                    })
                    .create().show();

            et_barcode.setHint(et_barcode.getText().toString().trim());
            et_barcode.setText("");
            et_barcode.requestFocus();
        } else
        {
            MMKVUtil.decodeBool("UNPACK_AUTO", false);

            if (isNUM.equals("1"))
            {
                if (checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim()))
                {
                    rkNum = et_num.getText().toString().trim();
                    if (checkNumber())
                    {
                        CB();
                    }
                }
            } else
            {
                // Without UNPACK_AUTO the quantity is reset to 1; with it, the value that forward
                // filled in from the product record is kept.
                if (!MMKVUtil.decodeBool("UNPACK_AUTO", false))
                {
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.selectAll();
            }

        }
    }


    /**
     * Cancels the timer and pending timeout so no SEARCH_TIMEOUT reaches the handler after
     * destruction. It stores the order number under the SPUtil key CBDH for the picker modes of
     * initData, and releases speech when that option is on.
     */
    @Override
    protected void onDestroy()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        SPUtil.putAndApply(mContext, "CBDH", et_dh.getText().toString().trim());

        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
        {
            SystemTTS.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back closes an open drawer first and otherwise finishes. Menu and volume keys return false
     * so they keep their default handling; other keys are reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            // 监听后退按钮
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer)))
            {
                mDrawerLayout.closeDrawers();
                return true;
            } else
            {
                finish(); // 退出activity
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // 监听菜单按钮
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return false;
        }
        return true;
    }

	/**
	 * Handles ServerStateFragment events by what: 0 no server set; 1 not connected, with local
	 * fallback unless isLocal is "2"; 2 query started, which arms the timeout; 3 reply to verify;
	 * 4 counter refresh; 5 plain message. 6 shows the result and, in auto order mode, may
	 * regenerate the number. Cases 1 and 3 continue a pending scan into solveCB.
	 */
	@Override
	public void serverResult(int what, String result) {
		switch (what) {
		case 0:// 服务器地址未设置
			Log.i("CBScanActivity", "ERROR:" + getString(R.string.Noset));
			setState(getString(R.string.Noset));
			Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
			break;
		case 1:// 服务器未连接
			Log.i("CBScanActivity", "NO_CONNECTION:服务器未连接");
			if (isLocal.equals("2")) {
				setState(getString(R.string.scan_state_offline));
				MainActivity.playLose(mContext);
				Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
			} else {
				setState(getString(R.string.scan_state_offline_data));
				// Not connected in a mode with fallback: the local tables answer instead, exactly
				// as for LOCAL_FIRST.
				searchCK(barString, ck2String);// 搜索库存
				searchYS(barString, dhString, ck2String);// 搜索预算
				searchINF(barString);// 搜索产品详情
				if (isSolveBarcode) {
					isSolveBarcode = false;
					solveCB();
				}
			}
			break;
		case 2:// 正在进行在线查询,请稍候...
			Log.i("CBScanActivity", "WAIT:正在进行在线查询,请稍候...");
			setState(getString(R.string.scan_state_wait));
			tv_dis.setText("");
			isTimeout = false;
			// Only one timeout is pending at a time: the previous task is cancelled before a new
			// one is made.
			if (task != null) {
				task.cancel(); // 将原任务从队列中移除
				task = null;
			}
			// Runs on the Timer thread, so it only sends 8 (SEARCH_TIMEOUT) to the main-thread
			// handler.
			task = new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(8);
				}
			};
			// Online-only mode waits Constants.WAIT_TIME_ONLINE, the other modes
			// Constants.WAIT_TIME. After onDestroy the timer is null or cancelled, and the failure
			// is caught here.
			try {
				if (isLocal.equals("2")) {// 在线查询 稍长超时
					timer.schedule(task, Constants.WAIT_TIME_ONLINE); // 指定多少时间后执行这个任务
				} else {
					timer.schedule(task, Constants.WAIT_TIME); // 指定多少时间后执行这个任务
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:// 校验数据
			Log.i("CBScanActivity", result.trim());
			// A reply after the timeout is dropped, because the timeout path has already run the
			// local fallback and solveCB.
			if (!isTimeout) {
				if (task != null) {
					task.cancel();// 将原任务从队列中移除
					task = null;
				}
				// A failed verification only changes the state text; the scan still continues to
				// solveCB with whatever stock is shown.
				if (!calibration(result.trim())) {
					setState(getString(R.string.scan_state_verification_failed));
				}
				if (isSolveBarcode) {
					isSolveBarcode = false;
					solveCB();
				}
			}
			break;
		case 4:
			// Only refreshes the tv_wc and tv_yc counters through the handler.
			myHandler.sendEmptyMessage(0);
			break;
		case 5:
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			btn_hide.setChecked(true);
			// In auto order mode with REFRESH_AFTER_PRINT on (the default), the side button is
			// clicked to generate a new number and focus returns to the barcode; with it off, tab2
			// is shown. In picker modes, focus goes to the order-number field so the user chooses
			// the next one.
			if (isDH.trim().equals("2")) {
				if(MMKVUtil.decodeBool("REFRESH_AFTER_PRINT",true)){
					ibtn_dh.performClick();//刷新单号
					Toast.makeText(mContext, result +"\n"+getString(R.string.scan_state_invoice_refreshed),
							Toast.LENGTH_LONG).show();
					et_barcode.requestFocus();
					et_barcode.setFocusableInTouchMode(true);
					et_barcode.selectAll();
				}else{
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					tabHost.setCurrentTab(1);
				}
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
				et_dh.requestFocus();
				et_dh.setFocusableInTouchMode(true);
				et_dh.selectAll();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles PrintStateFragment events: 1 shows a toast, 2 a dialog with only the NOPRINT button,
	 * and 3 the same order-number handling as serverResult case 6.
	 */
	@Override
	public void printResult(int what, String result) {
		switch (what) {
		case 1:
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.SYS)
					.setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		case 3:
			btn_hide.setChecked(true);
			if (isDH.trim().equals("2")) {
				if(MMKVUtil.decodeBool("REFRESH_AFTER_PRINT",true)){
					ibtn_dh.performClick();
					Toast.makeText(mContext, result +"\n"+getString(R.string.scan_state_invoice_refreshed),
							Toast.LENGTH_LONG).show();
					et_barcode.requestFocus();
					et_barcode.setFocusableInTouchMode(true);
					et_barcode.selectAll();
				}else{
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					tabHost.setCurrentTab(1);
				}
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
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
	public void printStopOthers(){
	}

	/**
	 * 比对数据
	 */
	private boolean calibration(String response) {
		// Verifies and displays a server reply for barString. The reply must contain the prefix
		// for this device and barcode. The part before '■' is checked against its trailer, then
		// split into fields that fill tv_kcNum, tv_yrNum and tv_dis. Returns false on a trailer
		// mismatch or a parse failure.
		String sql = "";
		String sql_New = "";

		// Two reply layouts are accepted: talkNew separates fields with '□', the older talk layout
		// with ','. The talkNew prefix is tested first.
		sql = String.format("talk%s%s%s%s", "□", androidID, "□", barString);
		sql_New = String.format("talkNew%s%s%s%s", "□", androidID, "□", barString);

		// Tagged before parsing, so the enlarge button can use the barcode even when the reply is
		// rejected.
		iv_zl.setTag(R.id.tag_image_bar, barString);
		if (SYS.indexofString(response, sql_New)) {
			String buf[] = SYS.splitString(response, "■");
			if (SYS.indexofString(buf[0].trim(), sql_New)) {
				try {
					// Integrity check: the CRC of the GBK bytes before "■", taken mod 99, must
					// equal the number after "■". For example, crc 1234 gives 1234 % 99 = 46, so
					// the trailer must read 46. On a mismatch nothing is shown and the method
					// returns false.
					int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
					temp = temp % 99;
					if (temp == Integer.parseInt(buf[1].trim())) {
						String buf2[] = SYS.splitString(buf[0], "□");
						// A buf2[3] of "无--" marks a reply without product fields; the stock and
						// entered-so-far then sit at indexes 4 and 5.
						if (buf2[3].equals("无--")) {
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[4].trim())));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
							setYRNumKCNum(false);//刷新预算和库存颜色
							// In online-only mode the barcode is shown as not found. Otherwise the
							// local product fields are tried, and the server's figures stay on
							// screen.
							if (isLocal.equals("2")) {// 在线查询无信息
								tv_dis.setText("");
								setState(getString(R.string.scan_state_online_data));
								isNoData = true;
								tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
								tv_dis.append(" " + getString(R.string.NOinft) + "\n");
								sv_info.scrollTo(0, 0);
							} else {// 离线查询在线无库存后再次未查询到资料
								Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
								setState(getString(R.string.scan_state_offline_data));
								searchINF(barString);
							}
						} else {
							tv_dis.setText("");
							setState(getString(R.string.scan_state_online_data));
							tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
							// Fields run from index 3 to length - 4 and are labelled tatial[i -
							// 2]; the stock is at length - 3 and entered-so-far at length - 2.
							// With 16 parts, fields 3..12 get labels tatial[1]..tatial[10], the
							// stock is buf2[13] and entered-so-far buf2[14], and buf2[15] is not
							// read.
							for (int i = 3; i < buf2.length - 3; i++) {
								Log.e("cmdNums", cmdNums[i-3]+"");
								if(cmdNums[i-3]&&!userName.equals("01")){
									tv_dis.append(" " + tatial[i - 2] + ":" + (buf2[i].equals("(null)")?"":buf2[i]) + "\n");
								}else if(userName.equals("01")){
									tv_dis.append(" " + tatial[i - 2] + ":" + (buf2[i].equals("(null)")?"":buf2[i]) + "\n");
								}
								// The field whose label index equals pictrueIndex is taken as the
								// picture name. pictrueIndex 0 never matches here, because i - 2
								// starts at 1.
								if (pictrueIndex == i - 2) {
									String buf3 = buf2[i].equals("(null)")?"":buf2[i];
									Log.i("CBScanActivity", "picturePath:"+buf3);
									String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", buf3);
									if (picname.length() > 0) {
										iv_zl.setTag(R.id.tag_image,
												Constants.PICTURE_DIR + "/" + picname);
									} else {
										Log.d("CBScanActivity", "产品图片不存在本机中：" + buf3);
									}
								} else {
									Log.d("CBScanActivity", "产品资料中不包含图片");
								}
							}
							sv_info.scrollTo(0, 0);
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 3])));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
							setYRNumKCNum(false);//刷新预算和库存颜色
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// 不延迟切换图片时直接显示产品图片
					if (isXSTP.equals("0")) {
						// Runs whether parsing succeeded or not: with no resolved picture the
						// default image is shown, otherwise ImageLoader loads the path.
						if (iv_zl.getTag(R.id.tag_image) == null) {
							iv_zl.post(new Runnable() {
								@Override
								public void run() {
									iv_zl.setImageResource(R.drawable.about);
								}
							});
						} else {
							Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
							ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
						}
					}
				}
			} else {
				return false;
			}
		} else if (SYS.indexofString(response, sql)) {
			String buf[] = SYS.splitString(response.trim(), "■");
			if (SYS.indexofString(buf[0].trim(),sql)) {
				try {
					int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
					temp = temp % 99;
					if (temp == Integer.parseInt(buf[1].trim())) {
						String buf2[] = SYS.splitString(buf[0], ",");
						// In this layout "无--" sits at index 1, with the stock at 3 and
						// entered-so-far at 5.
						if (buf2[1].equals("无--")) {
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[3].trim())));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
							setYRNumKCNum(false);//刷新预算和库存颜色
							if (isLocal.equals("2")) {// 在线查询无信息
								tv_dis.setText("");
								setState(getString(R.string.scan_state_online_data));
								isNoData = true;
								tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
								tv_dis.append(" " + getString(R.string.NOinft) + "\n");
								sv_info.scrollTo(0, 0);
							} else {// 离线查询在线无库存后再次未查询到资料
								Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
								setState(getString(R.string.scan_state_offline_data));
								searchINF(barString);
							}
						} else {
							setState(getString(R.string.scan_state_online_data));
							tv_dis.setText("");
							tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
							// Label/value pairs start at index 1, the stock is at length - 4 and
							// entered-so-far at length - 2. With 11 parts the pairs are (1,2),
							// (3,4) and (5,6), the stock is buf2[7] and entered-so-far buf2[9].
							for (int i = 1; i < buf2.length - 5; i += 2) {
								tv_dis.append(" " + buf2[i] + ":" + buf2[i + 1] + "\n");
							}
							sv_info.scrollTo(0, 0);
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 4])));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
							setYRNumKCNum(false);//刷新预算和库存颜色
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// For this layout the picture is always re-resolved from the local product
					// record.
					searchPic(barString);
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Colours the state line by exact text match against the string resources. Online data is
	 * white on green, offline data white on accent, and offline or timeout white on dark orange;
	 * any other text is accent on transparent.
	 */
	private void setState(String state) {
		if (state.equals(getString(R.string.scan_state_online_data))) {// 生成在线数据
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.green));
			tv_state.setText(state);
		} else if (state.equals(getString(R.string.scan_state_offline_data))) {// 生成离线数据
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
			tv_state.setText(state);
		} else if (state.equals(getString(R.string.scan_state_offline))
				|| state.equals(getString(R.string.scan_state_timeout2))) {// 离线或超时状态 白色字体 深橘黄色背景
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
			tv_state.setText(state);
		} else {// 其他
			tv_state.setTextColor(getResources().getColor(R.color.accent));
			tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_state.setText(state);
		}
	}

	/**
	 * Shows the mode badge only for local-only "0" (red) and online-only "2" (green); "1" and any
	 * other value hide it.
	 */
	private void setQueryDataMode(String mode) {
		if (mode.equals("0")) {// 离线模式 按钮显示红色
			tv_query_data.setVisibility(View.VISIBLE);
			tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
			tv_query_data.setText(getString(R.string.query_data_local));
		} else if (mode.equals("2")) {// 在线模式 按钮显示绿色
			tv_query_data.setVisibility(View.VISIBLE);
			tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
			tv_query_data.setText(getString(R.string.query_data_online));
		}else {
			tv_query_data.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * what 0 reloads silently and 1 shows a toast first; both reload the detail list and the
	 * counters. Any other value returns without refreshing.
	 */
	@Override
	public void editMxResult(int what, String result) {
		switch (what) {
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

    /*设置已入数量和库存数量的颜色*/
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
     * 保存到本地
     */
    private void CB() {

        // Saves one pair. It re-reads every field, so edits made after validation are used, and
        // checks the configured quantity range unless ignoreNumRange is set. It then writes the
        // big-pack barcode as -1 in the outgoing warehouse and the small-pack barcode as +quantity
        // in the incoming one, to RK, KC and the send queue, and records the order number in
        // DHCXDao.
        barString = et_barcode.getText().toString().trim();
        ck1String = et_ck1.getText().toString().trim();//出库仓库1
        ck2String = et_ck2.getText().toString().trim();//出库仓库2
        dhString = et_dh.getText().toString().trim();//调货单号
        rkNum = et_num.getText().toString().trim();//数量

        Log.i("CBScanActivity","bigBarString:"+bigBarString);
        Log.i("CBScanActivity","barString:"+barString);
        Log.i("CBScanActivity","ck1String:"+ck1String);
        Log.i("CBScanActivity","ck2String:"+ck2String);
        Log.i("CBScanActivity","dhString:"+dhString);
        Log.i("CBScanActivity","rkNum:"+rkNum);

        String time;
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //是否启用数量范围
        Double num = Double.parseDouble(rkNum);
        // The default range is -100000 to 100000. A value that DecimalFormatUtil.outOfRange flags
        // is refused outright. Otherwise Continue sets ignoreNumRange and clicks btn_send, which
        // re-validates and reaches this method again without the range check. With LIMIT_MAX_NUM
        // 50, a quantity of 60 needs that confirmation.
        if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d) ||
                num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                //数字超大
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null).create().show();
                return;
            }
            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                    getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d)) + "\n" +
                    getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d)) + "\n\n"
                    + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.scan_dialog_too_big))
                    .setIcon(R.drawable.login_error_icon)
                    .setMessage(temp)
                    .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("数量处理中", "继续录入");
                            ignoreNumRange = true;
                            btn_send.performClick();
                        }
                    })
                    .setNegativeButton(getString(R.string.sys_cancel), null)
                    .show();
            return;
        }

        // DATA_MODE_SUMMARY, the default, goes through insertOrUpdate2 and the detail mode through
        // insert2; both write the same two rows. For big-pack B1, small-pack S1 and quantity 6, B1
        // gets -1 under ck1String and S1 gets 6 under ck2String, both under the order number.
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
            //合并模式
            //大条记录
            new RKDao(mContext).insertOrUpdate2(bigBarString, "", ck1String, dhString, "-1", time, SysApplication.getInstance().getYG(), "0");
            //小条记录
            new RKDao(mContext).insertOrUpdate2(barString, "", ck2String, dhString, rkNum, time, SysApplication.getInstance().getYG(), "0");

        } else {
            //明细模式
            //大条记录
            new RKDao(mContext).insert2(bigBarString, "", ck1String, dhString, "-1", time, SysApplication.getInstance().getYG(), "0");
            //小条记录
            new RKDao(mContext).insert2(barString, "", ck2String, dhString, rkNum, time, SysApplication.getInstance().getYG(), "0");
        }


        //定货仓库查询表记录
        new DHCXDao(mContext).insertOrUpdate("RK", dhString);
        //调货信息出库 调出仓库负库存
        new KCDao(mContext).insertOrUpdate(bigBarString, ck1String, "-1", "0");
        //调入仓库 库存增加
        new KCDao(mContext).insertOrUpdate(barString, ck2String, rkNum, "0");
        //待发记录生成 大条仓库出库
        new SentDao(mContext).insertRK(dhString, ck1String, "", bigBarString, "-1", time, SysApplication.getInstance().getYG(), "0");
        //待发记录生成 小条仓库入库
        new SentDao(mContext).insertRK(dhString, ck2String, "", barString, rkNum, time, SysApplication.getInstance().getYG(), "0");
        // A different success sound plays when the product speech options are on.
        if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && /*播音资料*/ MMKVUtil.decodeBool("SPEAK_ZL",false)){
            MainActivity.playSuccess1OK(mContext);
        }else {
            MainActivity.playSuccessOK(mContext);
        }
        ToastUtil.show(mContext, this.getString(R.string.scan_save_succese));
        // The displayed figures are adjusted locally instead of re-queried. With stock 10,
        // entered-so-far 2 and quantity 3 they become 13 and 5. Text that does not parse as a
        // number throws here.
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString()) + Double.valueOf(rkNum)));
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));
        //发送消息

        myHandler.sendEmptyMessage(0);
        // Both barcodes are kept as hints. Only the big-pack field is cleared, because the next
        // pair starts there.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_big_bar.setHint(et_big_bar.getText().toString().trim());
        et_big_bar.setText("");
        et_big_bar.requestFocus();
        isCUT.equals("0");
        // TAKEPHOTO_AFTER_SCAN_CB goes straight on to the product photo, which still needs
        // ZL_EDIT.
        if(/*拍照 调拨*/ MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CB",false)){
            btn_photo_zl.performClick();//拍照
        }

        // The counter increment and the reset of ignoreNumRange happen only after a completed
        // save, so the next save checks the range again.
        ScanCountUtil.up();
        ignoreNumRange = false;//重置
        Log.i("CBScanActivity","ignoreNumRange:"+ignoreNumRange);
    }


    /*采用表头仓库作为库存条件*/
    private void searchCK(String barcodeString, String CK) {
        // Reads KCNUM for the barcode in warehouse CK. When several rows match, the last one is
        // shown; when none match, 0 is shown. A failure is swallowed and the previous text is
        // kept.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"}, "BAR=? and CK=?", new String[]{
                        barcodeString.trim(),
                        CK.trim(),
                },
                null, null, null);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM"))).doubleValue()));
                }
            } else {
                tv_kcNum.setText("0");//不必要设置为红
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }


    /*采用表头作为  条件查询已入数量*/
    private void searchYS(String bar, String DH, String CK) {
        // Sums NUM over RK rows with the same barcode, order number and warehouse. An aggregate
        // without GROUP BY yields one row, and SUM over no rows is NULL, which is shown as 0.
        Cursor cursor = null;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        try {
            cursor = db.query("RK", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?",
                    new String[]{bar, DH, CK},
                    null, null, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String sum = cursor.getString(cursor.getColumnIndex("sum"));
                    tv_yrNum.setText(sum == null ? "0" : DecimalFormatUtil.getDecimal2(Double.valueOf(sum).doubleValue()));
                }
            } else {
                tv_yrNum.setText("0");//不必要设置为红
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }

    /**
     * Reads the JBZL row whose INF1 equals the barcode, fills tv_dis with labelled fields, tags
     * the picture path and loads the image. INF1 is always shown; the other ten follow cmdNums,
     * except for userName "01". A miss vibrates for 500 ms when VIBRATE is on and shows the
     * barcode as not found.
     */
    private void searchINF(String barcodes) {

        tv_dis.setText("");
        // The barcode tag is set first so the multi-picture viewer works even when no row exists.
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("JBZL", new String[]{"INF" + "1", "INF" + "2", "INF" + "3", "INF" + "4", "INF" + "5", "INF" + "6", "INF" + "7", "INF" + "8", "INF" + "9", "INF" + "10", "INF" + "11"}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            String infinfomation[] = new String[11];
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                String image = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                infinfomation[0] = " " + tatial[0] + ":" + (image.equals("(null)") ? "" : image);
                for (int i = 0; i < 10; i++) {
                    // cmdNums[i] matches INF[i + 1], so loop position 0 is the INF2 field.
                    if (cmdNums[i] && !userName.equals("01")) {
                        String image1 = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        infinfomation[i + 1] = " " + tatial[i + 1] + ":" + (image1.equals("(null)") ? "" : image1);
                    } else {
                        if (userName.equals("01")) {
                            String image1 = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                            infinfomation[i + 1] = " " + tatial[i + 1] + ":" + (image1.equals("(null)") ? "" : image1);
                        }
                    }
                }
                // Lines that cmdNums left null are skipped, so hidden fields leave no gap.
                for (int i = 0; i < infinfomation.length; i++) {
                    if (infinfomation[i] != null) {
                        //产品信息
                        tv_dis.append(" " + infinfomation[i] + "\n");
                    }
                    sv_info.scrollTo(0, 0);
                }

                //判断产品资料中是否有图片
                if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {    // 获得图片名和路径
                    // A non-empty value other than "(null)" is resolved to a file in PICTURE_DIR.
                    // When GetFullPicName finds nothing, the tag stays empty and the default image
                    // is shown below.
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String tempPicture = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                    if (tempPicture.length() > 0) {
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + tempPicture);
                    } else {
                        Log.d("CBScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                } else {
                    Log.d("CBScanActivity", "产品资料中不包含图片");
                }
            } else {
                if (MMKVUtil.decodeBool("VIBRATE", true)) {
                    vibrator.vibrate(500);  //震动500ms
                }
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");   // 提示无此产品
                sv_info.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }

        // Shows the image the same way as searchPic's onPostExecute.
        if (isXSTP.equals("0")) {
            if (iv_zl.getTag(R.id.tag_image) == null) { // 本机无图片则显示默认图片
                iv_zl.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_zl.setImageResource(R.drawable.about);//显示图片
                    }
                });
            } else {
                Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
            }
        }
    }

    /**
     * 各输入框回车后的跳转与处理
     */
    private void forward(int viewId) {
        // Moves on from a field after Enter. The order-number and warehouse fields step to the
        // next enabled field, falling through the switch past disabled ones; with both warehouses
        // locked, Enter in et_dh lands in et_big_bar. et_big_bar runs the big-pack lookup,
        // et_barcode starts solveBarcode, and et_num leads to btn_send. Any exception is logged
        // and swallowed.
        try {
            switch (viewId) {
                case R.id.et_dh:
                    Log.i("CBScanActivity", "forward:et_dh->et_ck");
                    if (findViewById(R.id.et_ck1).isEnabled()) {
                        findViewById(R.id.et_ck1).requestFocus();
                        break;
                    }
                    // 不可用时继续跳到下一个输入框
                case R.id.et_ck1:
                    Log.i("CBScanActivity", "forward:et_ck1->et_ck2");
                    if (findViewById(R.id.et_ck2).isEnabled()) {
                        findViewById(R.id.et_ck2).requestFocus();
                        break;
                    }
                    // 不可用时继续跳到下一个输入框
                case R.id.et_ck2:
                    Log.i("CBScanActivity", "forward:et_ck2->et_big_bar");
                    if (findViewById(R.id.et_big_bar).isEnabled()) {
                        findViewById(R.id.et_big_bar).requestFocus();
                    }

                    break;
                case R.id.et_big_bar:
                    Log.i("CBScanActivity", "forward:et_ck2->et_big_bar");

                    // The big-pack barcode is looked up against the outgoing warehouse ck1String,
                    // the one CB debits, using the cached dhString; its figures are shown in
                    // accent colour.
                    bigBarString = et_big_bar.getText().toString().trim();// 条码
                    ck1String = et_ck1.getText().toString().trim();
                    ck2String = et_ck2.getText().toString().trim();

                    setYRNumKCNum(true);

                    setState(getString(R.string.scan_state_offline_data));// 离线管理资料

                    searchCK(bigBarString, ck1String);

                    searchYS(bigBarString, dhString, ck1String);

                    // INF
                    searchINF(bigBarString);

                    tabHost.setCurrentTab(0);

                    // UNPACK_AUTO fills the small-pack barcode and quantity from the big-pack
                    // product record, using the JBZL fields chosen by UNPACK_SMALL_BAR (default 2)
                    // and UNPACK_SMALL_NUM (default 3). If both are usable, it calls solveCB
                    // directly, skipping checkParameter and the server lookup, so a locked
                    // quantity is saved at once.
                    if (MMKVUtil.decodeBool("UNPACK_AUTO", false)) {
                            int index_bar = MMKVUtil.decodeInt("UNPACK_SMALL_BAR", 2);
                            int index_num = MMKVUtil.decodeInt("UNPACK_SMALL_NUM", 3);
                            JBZL jbzl = new ZLDao(mContext).query(bigBarString);
                            if (jbzl != null){
                                String str_bar = jbzl.getStringByInf(index_bar);
                                String str_num = jbzl.getStringByInf(index_num);

                                boolean unpack_success = true;

                                if (!StringUtils.isEmpty(str_bar)){
                                    et_barcode.setText(str_bar);
                                }else {
                                    et_barcode.setText("");
                                    et_barcode.setHint(R.string.scan_bar_hint);
                                    unpack_success = false;
                                }

                                // The quantity field must parse as a double; an empty or text
                                // value clears the quantity and marks the unpack as failed.
                                try {
                                    Double.parseDouble(str_num);
                                    et_num.setText("" + str_num);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    et_num.setText("");
                                    et_num.setHint(R.string.scan_num_hint);
                                    unpack_success = false;
                                }
                                barString = et_barcode.getText().toString().trim();
                                if (unpack_success){
                                    tv_cut.setText("拆包成功");
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    solveCB();
                                }else {
                                    MainActivity.playError(mContext);
                                    tv_cut.setText("拆包失败，资料有误！");
                                    et_big_bar.selectAll();
                                }
                            }else {
                                // With no product record, the small-pack fields are emptied, so
                                // checkParameter refuses a send until a barcode is entered.
                                MainActivity.playError(mContext);
                                tv_cut.setText("拆包失败，无资料！");
                                et_barcode.setText("");
                                et_barcode.setHint(R.string.scan_bar_hint);
                                barString = et_barcode.getText().toString().trim();
                                et_num.setText("");
                                et_num.setHint(R.string.scan_num_hint);
                                et_big_bar.selectAll();
                            }
                    }else {
                        if (findViewById(R.id.et_barcode).isEnabled()) {
                            findViewById(R.id.et_barcode).requestFocus();
                        }
                    }
                    break;
                // An empty barcode does nothing, so stray Enter presses are ignored.
                case R.id.et_barcode:
                    if (StringUtils.isEmpty(et_barcode.getText().toString()))
                        return;

                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");

                    solveBarcode();

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.et_num:
                    Log.i("CBScanActivity", "forward:et_num->btn_send");
                    // A blank field throws here and the outer catch swallows it, so nothing
                    // happens. The range test mirrors CB's: Continue sets ignoreNumRange and
                    // sends, while Re-enter resets the quantity to 1.
                    Double num = Double.parseDouble(et_num.getText().toString().trim());
                    // 数量超出范围处理
                    if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)
                            || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {

                        MainActivity.playError(mContext);

                        if (DecimalFormatUtil.outOfRange(num)) {
                            new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                                    .setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null)
                                    .create().show();

                            et_num.requestFocus();
                            et_num.selectAll();
                            return;
                        }

                        String temp = getString(R.string.MAX_LENGTH_NUM) + "\n"
                                + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n"
                                + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0))
                                + "\n\n" + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();

                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon).setMessage(temp)
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("数量处理中", "继续录入");
                                        ignoreNumRange = true;

                                        if (et_barcode.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                        } else {
                                            btn_send.performClick();
                                        }

                                        // Posted so that focus moves to the barcode after the
                                        // dialog has closed and the send has run.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                et_barcode.requestFocus();
                                                et_barcode.selectAll();
                                            }
                                        });
                                    }
                                }).setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("入库数量处理中", "重新输入");
                                et_num.setText("1");
                                et_num.requestFocus();
                                et_num.selectAll();
                            }
                        }).show();
                    } else {
                        Log.e("入库数量处理中", "开始保存数据");


                        if (et_barcode.getText().toString().trim().isEmpty()) {
                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_send.performClick();

                        }

                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取图片
     */
    private void searchPic(final String barcodes) {

        // Resolves the picture for a barcode off the main thread. onPreExecute clears tag_image
        // and sets tag_image_bar, doInBackground reads the picture column of the JBZL row, and
        // onPostExecute shows the picture or the default image. The tag is posted through
        // myHandler before doInBackground returns, so it reaches the main thread ahead of
        // onPostExecute.
        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                iv_zl.setTag(R.id.tag_image,null); // 先清空Tag一次
                iv_zl.setTag(R.id.tag_image_bar,barcodes); // 设置barcode tag
            }

            protected Void doInBackground(Void... params) {

                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext,Constants.DB_NAME).getReadableDatabase();

                Cursor cursor = null;
                try {

                    // Only the picture column is queried, so INF[pictrueIndex] must name a JBZL
                    // column; a failure is logged and the default image follows.
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                            new String[]{barcodes.trim()}, null, null, null);
                    barcodes.trim();
                    Log.d("CBScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null
                                && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();

                            String f_picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            // 判断图片路径是否存在于本机中，若存在显示图片，若不存在，可显示默认图片

                            if (f_picname.length() > 0) {
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 设置资料图片
                                        iv_zl.setTag(R.id.tag_image,Constants.PICTURE_DIR + "/" + f_picname);
                                    }
                                });
                            } else {
                                Log.d("CBScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        } else {
                            Log.d("CBScanActivity", "产品资料中不包含图片");
                        }

                    } else {
                        Log.d("CBScanActivity", "找不到产品资料");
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


            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl,(String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        };

        asyncTack.execute();
    }


    /**
     * Works only in auto order mode, with no editDH and DH_REFRESH_REMIND on. It compares
     * TimeUtil.getFormatTime() with the value stored under type, the MMKV key DH_REFRESH_DATE_CB.
     * The first run just stores the value. On a later change the new value is stored, and a dialog
     * offers to generate a new number through ibtn_dh.performClick.
     */
    private void checkDHRefresh(final String type) {
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        }

        if (!StringUtils.isEmpty(editDH)) {
            return;
        }

        //检查是否需要刷新单号
        if (isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(type, "");
            String CurrentDate = TimeUtil.getFormatTime();
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(type, CurrentDate);
                return;
            } else {
                if (!CurrentDate.equals(date)) {
                    MainActivity.playLose(mContext);
                    MMKVUtil.encode(type, CurrentDate);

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

                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                            .setView(ll)
                            .setNegativeButton(R.string.sys_cancel, null).
                            setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ibtn_dh.performClick();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Loads the label settings once; later calls return at once. Each PrintN value outside 0..10
     * becomes -1, not printed, so 12 gives -1. Text that does not parse leaves the previous value,
     * which is 0 on first use.
     */
    private void initPrintBQ() {
        if (isInitPrintBQ) {
            return;
        }

        printcount = PrintDao.QueryBQPrCount();

        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);

        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 || print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 || print2 > 10) {
                print2 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 || print3 > 10) {
                print3 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 || print4 > 10) {
                print4 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    /**
     * 【i】打印标签
     */
    private void solvePrintBQ(String bar) {
        // Prints a label for a barcode when PRINT_BQ_DB is on. A barcode without a product record
        // still prints, from an empty record. Each slot gets its value and a "label:" prefix from
        // tatial. Field 0 in slot 1 prints without the label under isPrint "8", or under "6"/"7"
        // when slots 2 and 3 are unused. A slot whose lookup fails stays blank.
        if (!MMKVUtil.decodeBool("PRINT_BQ_DB", false))
            return;

        initPrintBQ();

        String date1 = "", date2 = "", date3 = "", date4 = "";
        String tatial1 = "", tatial2 = "", tatial3 = "", tatial4 = "";

        ZLDao zlDao = new ZLDao(mContext);
        JBZL jbzl = zlDao.query(bar);
        if (jbzl == null){ //失败也初始化
            jbzl = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }

        if (jbzl != null) {
            try {
                if (print1 < 0) {
                    date1 = "";
                } else if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                    if (print2 == -1 && print3 == -1) {
                        date1 = jbzl.infString(print1);
                    } else {
                        tatial1 = tatial[print1] + ":";
                        date1 = jbzl.infString(print1);
                    }
                } else if (print1 == 0 && priString.equals("8")) {
                    date1 = jbzl.infString(print1);
                } else {
                    tatial1 = tatial[print1] + ":";
                    date1 = jbzl.infString(print1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print2 < 0) {
                    date2 = "";
                } else {
                    tatial2 = tatial[print2] + ":";
                    date2 = jbzl.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print3 < 0) {
                    date3 = "";
                } else {
                    tatial3 = tatial[print3] + ":";
                    date3 = jbzl.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print4 < 0) {
                    date4 = "";
                } else {
                    tatial4 = tatial[print4] + ":";
                    date4 = jbzl.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        printStateFragment.printTag(priString, printcount, bar, date1, date2, date3, date4, null, null, null, null, tatial1, tatial2, tatial3, tatial4, print1, print2, print3, print4);
    }

    /**
     * When EXPAND_SPEAK_ZL is on, calls SystemTTS with an empty string 200 ms after start;
     * onDestroy destroys it under the same flag.
     */
    private void initSpeak() {
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
        }
    }

    /**
     * Each phrase is posted 200 ms later on myHandler and spoken with the application context.
     */
    private void speak(final String speakStr) {
        Log.d("CBScanActivity", "语音播报:" + speakStr);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
            }
        }, 200);
    }

    //抛出任意异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, leaves here without a throws
        // clause at the call site; the RuntimeException return type lets a caller write throw
        // rethrow(e).
        throw (T) thrown;
    }

    /**
     * Handles Enter in et_barcode and et_big_bar. A line break appearing in the text, a hardware
     * Enter key or an IME Done/Next action each call forward with the field's id.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;


        /**
         * Only TextViews are accepted; anything else fails at construction.
         */
        public InputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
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
            Log.i("输入框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                // The assignment inside the condition leaves index at the LF position if there is
                // one, otherwise at the CR position, so one break is removed per pass.
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    // With a second line break left, the nested pass that this delete starts
                    // moves on.
                    boolean nested = NowBarstr.replaceAll("[^\r\n]", "").length() > 1;
                    // Deleting from the Editable re-enters afterTextChanged before this call
                    // returns. For "123\r\n" the outer pass finds two breaks, deletes the LF and
                    // skips forward; the nested pass sees "123\r", deletes the CR and calls
                    // forward once with "123".
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    if (!nested) {
                        forward(view.getId());
                    }
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                // Whitespace-only text is cleared, so a stray space never becomes a barcode.
                if (view.getText().toString().length() > 0)
                    view.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The UP of Enter is consumed too, so only the DOWN acts and the default Enter
            // handling never reaches the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    forward(view.getId());
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                forward(view.getId());

                return true;
            }
            return false;
        }
    }

    /***
     * 单号界面扫描的单号监听
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Order-number field version: every Enter route first reloads tabMXFragment with the
         * trimmed text, then calls forward(R.id.et_dh). Unlike InputProcess, it has no guard for
         * two breaks in one change.
         */
        String NowBarstr = "";
        int index = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    // The break is deleted before dhString is read, so the list reloads with the
                    // clean number.
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    dhString = et_dh.getText().toString().trim();
                    //刷新明细
                    tabMXFragment.refreshData(dhString);

                    forward(R.id.et_dh);
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                if (et_dh.getText().toString().length() > 0)
                    et_dh.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    dhString = et_dh.getText().toString().trim();
                    //刷新明细
                    tabMXFragment.refreshData(dhString);
                    forward(R.id.et_dh);
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                //刷新明细
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    /**
     * Filters et_num as it changes. It accepts digits, one decimal point that is neither first nor
     * right after a minus, a minus only at the start, and at most two decimals. An invalid edit
     * restores the text in front of the edit point; an Enter character passes the value to
     * forward, which clicks btn_send.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String OldNum = "";
        /**
         * NoChange is the text in front of the edit point and OldNum the whole text before the
         * change; DeleteFlag 0 marks a pure deletion, which afterTextChanged does not validate.
         */
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        String EnterFlag;
        String isNumERR;
        String input;

        private TextView view;


        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a single inserted character is captured, so a typed CR or LF can also set
            // EnterFlag.
            if (before == 0 && count == 1) {
                input = et_num.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;
            if (count > 0 && after == 0) DeleteFlag = 0;//删除字符
            NoChange = s.toString().substring(0, start);//修改前输入框内容
            OldNum = s.toString();

            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions are never rejected, so backspace always works.
            if (DeleteFlag == 0) return;
            NowNum = et_num.getText().toString();
            len = NowNum.length();
            // Puts the cursor at the end after every insertion.
            et_num.setSelection(len);
            //判断是否为 数字 并且只能是一个小数点
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) EnterFlag = "Y";//判断是否是回车
            // ".5" is refused at once, and NoChange, empty here, is restored.
            if(PointIndex == 0){//判断是否以小数点开头
                isNumERR = "Y";
            }else {
                int i = 0;
                while (i < len) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // The accepted codes are the digits 48..57, '.' (46), '-' (45), CR (13) and LF
                    // (10); any other character rejects the edit.
                    if ((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45
                            || charnum == 13 || charnum == 10) {
                        if (charnum == 46) {
                            //小数点只能有一个，且不能紧跟负号
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y"; //负号不能其它地方，只能在首位
                            break; //跳出循环
                        } else if ((charnum == 13 || charnum == 10) && i == (len - 1)) { //回车
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && (len - PointIndex - 1) > 2) {  //小数点后两位
                            isNumERR = "Y";
                            break; //跳出循环
                        }
                    } else {
                        isNumERR = "Y"; //非法字符
                        break; //跳出循环
                    }
                    i++;
                }
            }

            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {
                // The restore is itself a text change and runs through this watcher again.
                et_num.setText(NoChange.trim());
                return;
            }

            //回车，确定
            if (EnterFlag.equals("Y")) {
                // On Enter, an emptied field gets its previous value back, and an empty one stays
                // empty without moving on. The CR or LF left in the text does no harm, because
                // forward trims before parsing.
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    et_num.setText(OldNum.trim());
                } else if (NowNum.trim().length() == 0) {
                    et_num.setText("");
                    return;
                }

                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
            }

        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    // Enter on an empty quantity is consumed without moving on.
                    if (!view.getText().toString().trim().isEmpty()) {
                        forward(view.getId());
                    }
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }


    /**
     * Warehouse field version. A line break in the text, a hardware Enter or IME Done/Next calls
     * forward with the field id, which steps to the next enabled field; whitespace-only text is
     * cleared.
     */
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;


        public CKInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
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
            Log.i("入库 条码框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                if (view.getText().toString().length() > 0)
                    view.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    forward(view.getId());
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                forward(view.getId());

                return true;
            }
            return false;
        }
    }
}
