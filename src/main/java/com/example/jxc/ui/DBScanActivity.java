/*
 * Barcode-driven transfer entry: a code typed, scanned or picked goes through forward() to
 * solveBarcode(), which validates the fields and starts a look-up, either locally through
 * myHandler or online through ServerStateFragment. The online reply comes back in serverResult(),
 * is checked by calibration(), and falls back to local tables on timeout or missing data unless
 * the mode is online-only. The one-shot flag isSolveBarcode lets whichever result arrives first
 * run solveDB(). That either saves at once when the quantity is locked or waits for Enter on the
 * quantity field, which goes through the send button to DB(). Settings come from files and MMKV
 * and are reloaded each time the settings drawer closes.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dalnovan.utils.FileUtil;
import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.DBDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WaterMaskUtil;
import com.example.jxc.utils.WriteReadSD;
import com.obrino.library.zxing.android.CaptureActivity;

import org.apache.commons.lang.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/***
 *  调拨扫码：商品从原仓库(调出)移到目的仓库(调入)
 *  保存：DB表一行、DHCX(DB)、KC 调出仓库出库/调入仓库入库、SENT 一条 YK 记录
 ***/
public class DBScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
        EditMxDialog.EditMxCallback {

    private static final String TAG = "DBScanActivity";
    /**
     * Set in onCreate before any listener can fire; every dialog, toast and DAO call in this class
     * uses it.
     */
    private Context mContext;

    /**
     * Request codes; onActivityResult tells the returning screens apart by these values alone.
     */
    private static final int REQUEST_CODE_SCAN_ZL = 1;
    private static final int REQUEST_CODE_SCAN_DH = 2;
    private static final int REQUEST_CODE_SCAN_CK1 = 3;
    private static final int REQUEST_CODE_SCAN_CK2 = 4;
    /**
     * Photo viewer request; onActivityResult handles it before the RESULT_OK gate because it
     * carries no "result" extra.
     */
    private static final int REQUEST_CODE_PHOTO_ZL = 10;

    private TabMXFragment tabMXFragment;
    private ScanSetFragment scanSetFragment;
    /**
     * serverStateFragment sends QUERY and print requests and answers through serverResult();
     * printStateFragment prints over Bluetooth and answers through printResult().
     */
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;

    /**
     * Copied from log.androidID in initData; calibration() expects it in the prefix of every
     * online reply.
     */
    private String androidID = "";
    private Vibrator vibrator = null;
    private TextView title, tv_state, tv_dis, tv_wc, tv_yc, tv_query_data, tv_barcode_label;
    /**
     * Display-only values that are also read back as numbers: tv_kcNum by checkNoINVScan and DB(),
     * tv_yrNum by DB(); a non-numeric text there stops the save.
     */
    private TextView tv_kcNum, tv_yrNum;
    private EditText et_dh, et_ck1, et_ck2, et_barcode, et_num;
    private ImageButton back, ibtn_dh, ibtn_ck1, ibtn_ck2, ibtn_scan, ibtn_search, ibtn_num;
    private Button btn_send, btn_info, btn_print, btn_enlarge, btn_photo_zl, btn_set;
    private ToggleButton btn_hide;
    private LinearLayout ll_hide;
    private ImageView iv_zl;
    private ScrollView sv_info;
    private DrawerLayout mDrawerLayout;
    private TabHost tabHost;

    private String userName;
    /**
     * Column names of table JBZL. The same order indexes tatial, pictrueIndex and the label fields
     * print1..print4, so position i here is INF(i+1) everywhere.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
            "INF7", "INF8", "INF9", "INF10", "INF11"};
    // 表格信息
    private String[] tatial = null;
    // INF2..INF11 是否显示
    private boolean[] cmdNums;

    // variables
    private String ck1String = "", ck2String = "", dhString = "", barString = "";
    /**
     * Quantity text; taken from et_num when the lock is set, in solveDB and again at the start of
     * DB().
     */
    private String rkNum = "";
    /**
     * One timer for the activity's lifetime; each online query schedules a fresh TimerTask on it,
     * and onDestroy cancels it for good.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    /**
     * Raw strings from files in Constants.SYSTEM_DIR, compared only with literals such as "0", "1"
     * or "2"; any other value matches no branch and takes the default path.
     */
    private String isReScan = "";
    private String isNoINVScan = "";
    private String isNoDataScan = "";
    private String isNUM = "";
    /**
     * MMKV key of this screen's quantity lock; "1" means locked, and the default when unset is
     * also "1".
     */
    private String num_lock_type = "NUM_LOCK_DB";
    private String isDH = "";
    private String isCK = "";
    private String SDCK_DB1 = "";
    private String SDCK_DB2 = "";
    private String SJGS = "";
    private String isXSTP = "0";
    /**
     * Index into INF of the column that holds the picture name; 0 means the picture is named after
     * the barcode itself.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Picture opacity in percent; 50 gives setAlpha(0.5f).
     */
    private int alpha = 50;
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isLH = "";
    private String isLocal = "";
    private String isCamera = "";
    private String LIMIT_CONTENT_BAR = "";
    private String REGULAR_BAR = "";
    /**
     * Non-null only when the screen was opened with an "editDH" extra; it also suppresses the
     * daily order-number reminder.
     */
    private String editDH = null;

    /**
     * Lets onResume show the document tab on the first resume only.
     */
    private boolean isFirst = true;
    /**
     * Set by solveBarcode; the first look-up result (online reply, timeout or local) runs solveDB
     * once and clears it.
     */
    private boolean isSolveBarcode;
    /**
     * Reset by query(), set by searchINF() or noOnlineData() when no product row exists; solveDB()
     * reads it with isNoDataScan.
     */
    private boolean isNoData;
    /**
     * Cleared on WAIT, set by SEARCH_TIMEOUT; once set, a late RESULT is dropped so the fallback
     * and the reply cannot both run solveDB.
     */
    private boolean isTimeout;
    /**
     * Set by the "continue" button of the range dialog so the next DB() skips the min/max check;
     * reset by solveDB and at the end of DB().
     */
    private boolean ignoreNumRange = false;
    // 重复扫描"继续录入"后，单号/仓库/条码未变时跳过一次重扫检查
    private boolean ignoreReScan = false;
    /**
     * Snapshot of the fields when "continue" was chosen on a repeat; checkIgnoreReScan compares
     * the current fields against it.
     */
    private String ignoreDH = "", ignoreCK1 = "", ignoreCK2 = "", ignoreBAR = "";

    private TakePhoto takePhoto;
    /**
     * Barcode of the last photo, kept in a field so the delayed searchINF in takeSuccess still
     * sees it.
     */
    private String tempBar = "";

    int printcount;
    String priString;
    int print1;
    int print2;
    int print3;
    int print4;
    /**
     * Guards initPrintBQ so label settings are read once per activity instance.
     */
    boolean isInitPrintBQ;

    /**
     * Message codes for myHandler; code 0 refreshes the upload counters.
     */
    private final int SEARCH_TIMEOUT = 8;
    private final int LOCAL_FIRST = 9;
    /**
     * Created on the main thread, so the TimerTask (which runs on the timer thread) reaches UI
     * code only through messages posted here.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Recounts and redraws the counters; e.g. getSentall 12 and getSentpovit 9
                    // show WC:3 and YC:9.
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                    break;
                case LOCAL_FIRST:
                    setState(getString(R.string.scan_state_offline_data));
                    // Local mode: searchLocal may go on to solveDB when a scan is pending.
                    searchLocal();
                    break;
                // "2" is online only: a timeout just reports it; other modes fall back to local data.
                case SEARCH_TIMEOUT:
                    // Set first so a reply arriving after this point is ignored by serverResult.
                    isTimeout = true;
                    if (isLocal.equals("2")) {
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.toastShow(mContext, "在线查询超时，开始本地查询", Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchLocal();
                    }
                    break;
            }
        }
    };

    //tab
    private TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // The document tab reloads its rows for the order number in the field each time it is
            // selected.
            if (tabId.equals("tab2")) {
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
            }
        }
    };

    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen order number comes back under REQUEST_CODE_SCAN_DH in the "result" extra.
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.db_select_title));
            bundle.putString("mxType", "DB");
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SCAN_DH);
        }
    };

    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Holds the new order number, not SQL.
            String sql;
            // isLH "0": 连号 from SerialDH type "DB"; otherwise "DB" + time
            if (isLH.equals("0")) {
                SerialDHResponse serialDHResponse = SerialDHUtil.create(mContext, "DB");
                // On failure the toast shows the message and the field keeps its old number.
                if (serialDHResponse.isState()) {
                    sql = serialDHResponse.getData();
                } else {
                    Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                sql = "DB" + TimeUtil.getFormatTimeDH();
            }
            et_dh.setText(sql);
            // Stored in file DBDH, which initDH reads back when the field is empty in automatic
            // mode.
            WriteReadSD.writex(sql, "DBDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
        }
    };

    private View.OnClickListener ck1SelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both warehouse pickers return the chosen warehouse in "result"; onActivityResult
            // puts it in the matching field.
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择调出仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SCAN_CK1);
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
            startActivityForResult(intent, REQUEST_CODE_SCAN_CK2);
        }
    };

    private View.OnClickListener numLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "0" means unlocked, so this click locks. Checks in order: empty, zero, out of range;
            // e.g. "0.00" parses to 0 and is refused, "abc" throws and shows 数量不合法.
            if (isNUM.equals("0")) {
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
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
                    // The lock lives in MMKV, so it survives restarts and initNum re-applies it.
                    MMKVUtil.encode(num_lock_type, "1");
                    rkNum = et_num.getText().toString().trim();
                    et_num.setEnabled(false);
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    et_barcode.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {
                MainActivity.playLose(mContext);
                // Unlocking needs confirmation; the dialog callback does the actual unlock.
                new AlertDialog.Builder(mContext)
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
                        }).create().show();
            }
            // Runs right after showing the unlock dialog, before any answer, so isNUM stays "1"
            // until the confirm callback changes it.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };

    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the input rows; unchecked collapses them and the title shows the order
            // number instead.
            if (isChecked) { //显示操作界面
                ll_hide.setVisibility(View.VISIBLE);
                title.setText(R.string.ui_db_scan);
            } else { //隐藏操作界面
                showHideTitle();
                ll_hide.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back to the product tab so the panel filled by the checks is visible.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                // Re-opens the input rows so the field that failed is visible.
                btn_hide.setChecked(true);
                return;
            }
            if (isRepeat()) {
                return;
            }
            try {
                // Parse only; a non-number resets the field to 1 and selects it for retyping.
                Double.parseDouble(et_num.getText().toString().trim());
            } catch (Exception e) {
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_num_hint)
                        .create().show();
                et_num.setText("1");
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                return;
            }
            // Stock or quantity refused: the quantity lock is dropped so a smaller number can be typed.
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
            // checkNumber refuses values that DecimalFormatUtil.outOfRange rejects; only then is
            // the row saved.
            if (checkNumber()) {
                DB();
            }
        }
    };

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                btn_hide.setChecked(true);
                return;
            }
            //刷新信息 (只显示，不保存)
            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");
            // Cleared before query(), so whichever result arrives only fills the panel; solveDB
            // never runs and nothing is saved.
            isSolveBarcode = false;
            query();
            // Locked quantity: focus returns to the barcode. Unlocked: focus moves to the quantity
            // and the soft keyboard opens.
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

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // Shared by both inner listeners so each can dismiss the chooser.
        AlertDialog dialog;
        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                // Bluetooth print of the whole order through printStateFragment; the outcome
                // returns via printResult.
                printStateFragment.printDB(dhString);
                dialog.dismiss();
            }
        };
        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 电脑打印前须全部上传
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, R.string.mx_detail_all_upload, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                // Asks the server to print the order under type "YK"; the outcome returns via
                // serverResult PRINT_SUCCESSE or PRINT_FAILE.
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

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The settings fragment reloads its controls from storage every time the drawer opens.
            scanSetFragment.initData();
        }

        // 关闭抽屉：保存设置并重新应用
        @Override
        public void onDrawerClosed(View drawerView) {
            // Saving happens before the re-reads below, so initSetting, initNum, initDH and initCK
            // see the new values.
            SerialDHResponse serialDHResponse = scanSetFragment.saveData();
            if (!serialDHResponse.isState()) {
                Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
            initSetting();
            initNum();
            initDH();
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            if (!btn_hide.isChecked()) {
                showHideTitle();
            }
            // check = true: a lock with either warehouse empty is refused for this session,
            // otherwise both are stored as the locked defaults.
            initCK(true);
            // Reloads the picture of the last barcode in case the picture column or alpha changed.
            if (!isXSTP.trim().equals("1")) {
                searchPic(barString);
            }
            // After 200 ms, focus goes to the barcode when no input has it or when the focused
            // field became disabled by the new settings.
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!et_dh.isFocused() && !et_ck1.isFocused() && !et_ck2.isFocused() && !et_barcode.isFocused() && !et_num.isFocused()) {
                        et_barcode.requestFocus();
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
            // 0: the picture is named after the barcode, with the "@多图2".."@多图9" variants
            if (pictrueIndex == 0) {
                // tag_image_bar is set by searchINF, searchPic and calibration; null means no
                // product was looked up yet.
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();
                    // The list always holds nine entries: the base name, then "@多图2" to "@多图9",
                    // each resolved through PicFileCheck.GetFullPicName.
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
                    for (int i = 2; i <= 9; i++) {
                        urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图" + i));
                    }
                    intent2.putExtra("urls", urls);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("showManageBtn", true);
                    intent2.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    // A RESULT_OK from the viewer makes onActivityResult reload the picture with
                    // searchPic.
                    startActivityForResult(intent2, REQUEST_CODE_PHOTO_ZL);
                }
            } else {
                // tag_image is set only by setPicTag, and only when the file was found in
                // PICTURE_DIR.
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, ShowPicture.class);
                    intent.putExtra("imagePath", (String) iv_zl.getTag(R.id.tag_image));
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_scan);
        mContext = this;
        // initView must come first because initData writes into the views.
        initView();
        initData();
        // Runs after initData, which has loaded isDH (via initDH) and editDH that this check
        // needs.
        checkDHRefresh("DH_REFRESH_DATE_DB");
        initSpeak();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.ui_db_scan));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_wc = findViewById(R.id.tv_wc);
        // Initial counters straight from MainActivity's totals; myHandler message 0 redraws them
        // later.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.scan_goods_detail))
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getString(R.string.scan_invoice_detail))
                .setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(tabListener);
        tabHost.setCurrentTab(0);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open it; btn_set still opens it from code after the
        // permission check.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(drawerListener);

        btn_set = findViewById(R.id.btn_set);
        btn_set.setOnClickListener(this);
        btn_enlarge = findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);
        btn_photo_zl = findViewById(R.id.btn_photo_zl);
        btn_photo_zl.setOnClickListener(this);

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

        // one InputProcess per field: Enter (scanner CR/LF, key or IME action) moves on in forward()
        et_dh = findViewById(R.id.et_dh);
        et_ck1 = findViewById(R.id.et_ck1);
        et_ck2 = findViewById(R.id.et_ck2);
        et_barcode = findViewById(R.id.et_barcode);
        EditText[] inputs = {et_dh, et_ck1, et_ck2, et_barcode};
        for (EditText et : inputs) {
            InputProcess see = new InputProcess(et);
            et.addTextChangedListener(see);
            et.setOnKeyListener(see);
            et.setOnEditorActionListener(see);
        }
        et_num = findViewById(R.id.et_num);
        // The quantity field gets its own processor that also validates numeric input.
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);

        ibtn_dh = findViewById(R.id.ibtn_dh);
        ibtn_ck1 = findViewById(R.id.ibtn_ck1);
        ibtn_ck2 = findViewById(R.id.ibtn_ck2);
        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);

        sv_info = findViewById(R.id.sv_info);
        tv_dis = findViewById(R.id.tv_info);
        tv_state = findViewById(R.id.tv_state);
        tv_query_data = findViewById(R.id.tv_query_data);
        tv_barcode_label = findViewById(R.id.tv_barcode_label);
        tv_kcNum = findViewById(R.id.tv_kcNum);
        tv_yrNum = findViewById(R.id.tv_yrNum);
        iv_zl = findViewById(R.id.iv_zl);

        // One transaction places the document list, server status, printer status and settings
        // fragments; all are committed together.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        tabMXFragment = new TabMXFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "DB");
        bundle.putString("FROM", "ScanActivity");
        tabMXFragment.setArguments(bundle);
        ft.replace(R.id.tab2, tabMXFragment);

        serverStateFragment = new ServerStateFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(bundle2);
        ft.replace(R.id.content_server, serverStateFragment);

        printStateFragment = new PrintStateFragment();
        ft.add(R.id.content_printer, printStateFragment);

        scanSetFragment = new ScanSetFragment();
        ft.replace(R.id.right_drawer, scanSetFragment);
        ft.commit();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initData() {
        // Must be set before any online reply arrives, since calibration builds its prefixes from
        // it.
        androidID = log.androidID;

        // NUM_LOCK only decides whether the lock button is shown
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            ibtn_num.setVisibility(View.VISIBLE);
        } else {
            ibtn_num.setVisibility(View.INVISIBLE);
        }
        // Gives initNum a parsable value when the lock is on.
        et_num.setText("1");

        // editDH: 从单据明细"编辑"经 MainActivity 传入，优先于保存的单号
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editDH = bundle.getString("editDH");
        }
        // Filled before initDH, which only fills an empty field, so the edited order number wins
        // over the saved one.
        if (editDH != null) {
            et_dh.setText(editDH);
        }

        initSetting();
        initNum();
        initDH();
        initCK(false);

        SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
        // cmdNums[i] holds INF[i + 1] (INF2..INF11); a missing key counts as shown
        cmdNums = new boolean[INF.length - 1];
        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[i + 1], true);
        }
        // User "01" sees every product field in searchINF and calibration, whatever cmdNums says.
        userName = spf.getString("UserName", "01");
        // Labels from the database when present, otherwise the eleven resource labels; either way
        // tatial[i] is the label of INF[i].
        ArrayList<String> titleList = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        int size;
        if ((size = titleList.size()) > 0) {
            tatial = titleList.toArray(new String[size]);
        } else {
            tatial = new String[]{getString(R.string.zl_INF1),
                    getString(R.string.zl_INF2), getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4), getString(R.string.zl_INF5),
                    getString(R.string.zl_INF6), getString(R.string.zl_INF7),
                    getString(R.string.zl_INF8), getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10), getString(R.string.zl_INF11),};
        }

        // "1" hides the camera scan button and shows a plain label instead.
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(View.GONE);
            tv_barcode_label.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.VISIBLE);
            tv_barcode_label.setVisibility(View.GONE);
        }

        // Cursor starts in the barcode field, ready for a scanner.
        et_barcode.requestFocus();
        et_barcode.selectAll();
    }

    /**
     * Settings read at start and again each time the settings drawer closes.
     */
    private void initSetting() {
        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
        isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
        // Updates the mode badge next to the query status.
        setQueryDataMode(isLocal);
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);

        try {
            // An unreadable value keeps the previous index.
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // e.g. "80" gives setAlpha(0.8f); an unreadable value leaves alpha and the view
            // unchanged.
            alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
            iv_zl.setAlpha(alpha * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        // "1" hides the picture and the enlarge button
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }

        isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
        WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
        WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
        try {
            // e.g. WS_MINI "20" with WS_MAX "15", or a non-number in either, both lead to
            // resetWSXZ.
            if (Integer.parseInt(WS_MINI) > Integer.parseInt(WS_MAX)) {
                resetWSXZ();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetWSXZ();
        }

        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        // The default pattern matches any text without a double quote.
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");
    }

    // 位数限制设置有误：恢复为开启 0~15
    private void resetWSXZ() {
        isWSXZ = "1";
        WS_MINI = "0";
        WS_MAX = "15";
        // Written back to the files so the next initSetting reads the same values.
        WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
        WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
        WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
        Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
    }

    /**
     * NUM_LOCK_DB "1": the quantity is locked (kept unless out of range or not a number);
     * otherwise it is editable and reset to 1.
     */
    private void initNum() {
        // Unset means locked.
        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        if (isNUM.equals("1")) {
            try {
                // e.g. locked with text "abc": the parse throws and the field becomes 1; the field
                // is then disabled either way.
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
    }

    /**
     * isDH "2": automatic number (file DBDH, else a new "DB" + time number), button refreshes it;
     * "0"/"1": last number (SharedPreferences DBDH, else DH001), button picks a transfer document.
     */
    private void initDH() {
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        // "2" is automatic numbering: the field is filled only when empty, so a number from editDH
        // or an earlier load is kept.
        if (isDH.trim().equals("2")) {
            if (et_dh.getText().toString().trim().isEmpty()) {
                String DBDH = WriteReadSD.read("DBDH", Constants.SYSTEM_DIR);
                if (DBDH.trim().length() == 0) {
                    String newDH = "DB" + TimeUtil.getFormatTimeDH();
                    et_dh.setText(newDH);
                    WriteReadSD.writex(newDH, "DBDH", Constants.SYSTEM_DIR);
                } else {
                    et_dh.setText(DBDH.trim());
                }
            }
            // Marker icon inside the field for automatic numbering.
            Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
            nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, nav_dh, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            // The listener is reassigned on each call, so switching modes in the drawer rewires
            // the button too.
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        }
        // Any isDH value other than "0", "1" or "2" leaves the field and the button as they were.
        if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
            if (et_dh.getText().toString().trim().isEmpty()) {
                // The value saved by onDestroy under SharedPreferences key DBDH.
                String DBDHstr = (String) SPUtil.get(mContext, "DBDH", "");
                if (DBDHstr != null && DBDHstr.trim().length() > 0) {
                    et_dh.setText(DBDHstr.trim());
                } else {
                    et_dh.setText("DH001");
                }
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }
    }

    /**
     * IS_CK_INPUT_DB "1" (forced without STORE_EDIT) locks both warehouse fields to the files
     * SDCK_DB1 / SDCK_DB2; the pickers stay usable. check: after the drawer closes a lock needs
     * both warehouses, otherwise the fields are left editable.
     */
    private void initCK(boolean check) {
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_DB", "1");
        // Without STORE_EDIT the lock is forced, whatever IS_CK_INPUT_DB says.
        if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
            isCK = "1";
        }
        SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
        SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            // Only empty fields take the stored warehouses, so a picker choice is not overwritten.
            if (et_ck1.getText().toString().trim().isEmpty()) {
                et_ck1.setText(SDCK_DB1);
            }
            if (et_ck2.getText().toString().trim().isEmpty()) {
                et_ck2.setText(SDCK_DB2);
            }
            // e.g. lock on but to-warehouse empty: toast, isCK becomes "0" for this session and
            // both fields stay editable; MMKV is not changed.
            if (check) {
                if (et_ck1.getText().toString().trim().isEmpty() || et_ck2.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.scan_state_ck_lock_err, Toast.LENGTH_SHORT).show();
                    isCK = "0";
                } else {
                    // The current values become the stored locked warehouses.
                    WriteReadSD.writex(et_ck1.getText().toString().trim(), "SDCK_DB1", Constants.SYSTEM_DIR);
                    SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
                    WriteReadSD.writex(et_ck2.getText().toString().trim(), "SDCK_DB2", Constants.SYSTEM_DIR);
                    SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
                }
            }
        }
        // Applied to both fields: enabled and focusable only when not locked; locked fields get
        // the lock icon.
        boolean editable = !isCK.trim().equals("1");
        EditText[] cks = {et_ck1, et_ck2};
        for (EditText et : cks) {
            et.setEnabled(editable);
            et.setFocusable(editable);
            et.setFocusableInTouchMode(editable);
            if (editable) {
                et.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                et.setCompoundDrawables(null, null, nav_ck, null);
            }
        }
        // Pickers stay wired in both modes.
        ibtn_ck1.setOnClickListener(ck1SelectClickListener);
        ibtn_ck2.setOnClickListener(ck2SelectClickListener);
    }

    // 隐藏操作界面时标题显示单号
    private void showHideTitle() {
        // An empty warehouse field keeps the previous ck string.
        if (et_ck1.getText().toString().trim().length() != 0)
            ck1String = et_ck1.getText().toString().trim();
        if (et_ck2.getText().toString().trim().length() != 0)
            ck2String = et_ck2.getText().toString().trim();
        // An empty order number becomes DH001 both in the field and in dhString.
        if (et_dh.getText().toString().trim().length() == 0) {
            dhString = "DH001";
            et_dh.setText(dhString);
        } else {
            dhString = et_dh.getText().toString().trim();
        }
        title.setText(getText(R.string.db_title_hide) + dhString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the document tab is shown on the first resume only
        if (isFirst) {
            isFirst = false;
            // Opens on the document list; later resumes keep the current tab.
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer result never carries "result", so it is handled before the RESULT_OK gate.
        if (requestCode == REQUEST_CODE_PHOTO_ZL) {
            if (resultCode == RESULT_OK) {
                searchPic(barString);
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Every other request returns its value in the "result" extra.
        String scanResult = data.getExtras().getString("result");
        switch (requestCode) {
            case REQUEST_CODE_SCAN_ZL:
                et_barcode.setText(scanResult);
                // A scanned or picked barcode is handled at once, as if Enter had been pressed.
                solveBarcode();
                break;
            case REQUEST_CODE_SCAN_DH:
                et_dh.setText(scanResult);
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                // 已有调拨单的原仓库/目的仓库
                DBDao dbDao = new DBDao(mContext);
                // For an existing order, the warehouses already used are shown so the fields can
                // be matched.
                String from = dbDao.getAllCK_FROM(dhString).trim();
                String to = dbDao.getAllCK_TO(dhString).trim();
                if (from.length() > 0 || to.length() > 0) {
                    Toast.makeText(mContext, getString(R.string.mx_detail_from) + from + "\n"
                            + getString(R.string.mx_detail_to) + to, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CODE_SCAN_CK1:
                et_ck1.setText(scanResult);
                // While locked, a picked warehouse becomes the new stored default.
                if (isCK.equals("1")) {
                    WriteReadSD.writex(scanResult, "SDCK_DB1", Constants.SYSTEM_DIR);
                    SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
                }
                break;
            case REQUEST_CODE_SCAN_CK2:
                et_ck2.setText(scanResult);
                if (isCK.equals("1")) {
                    WriteReadSD.writex(scanResult, "SDCK_DB2", Constants.SYSTEM_DIR);
                    SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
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
                // User "01" always gets the settings; others need MENU_SCAN_SETTINGS.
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
                // The result arrives as REQUEST_CODE_SCAN_ZL and goes to solveBarcode.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent1, REQUEST_CODE_SCAN_ZL);
                break;
            case R.id.ibtn_search:
                Intent intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_SCAN_ZL);
                break;
            case R.id.btn_photo_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                initTakePhoto();
                // A photo needs a barcode, either in the field or the last one handled; the
                // capture goes to a cache file named by the current milliseconds.
                if (!StringUtils.isEmpty(barString) || !StringUtils.isEmpty(et_barcode.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    takePhoto.onPickFromCapture(Uri.fromFile(file));
                } else {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 商品拍照：保存为 PICTURE_DIR/<条码>.jpg（可加水印）
     */
    @Override
    public void takeSuccess(TResult result) {
        String takePhotoPath = result.getImage().getCompressPath();
        // Original quality uses the uncompressed file; other settings use the compressed one.
        if ("PICTURE_QUALITY_ORIGINAL".equals(MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW"))) {
            takePhotoPath = result.getImage().getOriginalPath();//原图
        }
        // The field text wins over barString; after a save the field is empty, so barString is
        // used.
        if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
            tempBar = et_barcode.getText().toString();
        } else if (!StringUtils.isEmpty(barString)) {
            tempBar = barString;
        } else {
            return;
        }
        // Watermark text: the barcode and the time.
        String pictureName = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
        String newPath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        // The target name is built from barcode text, so the path is checked before writing.
        if (!isInsideDir(Constants.PICTURE_DIR, newPath)) {
            return;
        }
        boolean saved;
        if (MMKVUtil.decodeBool("WATERMARK", false)) {
            saved = WaterMaskUtil.saveWaterMask(mContext, 0, pictureName, takePhotoPath, newPath);
        } else {
            saved = FileUtil.copyFile(takePhotoPath, newPath);
        }
        if (saved) {
            ZLDao zlDao = new ZLDao(mContext);
            // A missing product row is created with empty fields so the panel can show the new
            // picture.
            if (zlDao.query(tempBar) == null) {
                zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
            }
            // After 500 ms the panel and picture are reloaded for that barcode.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchINF(tempBar);
                }
            }, 500);
        }
    }

    /**
     * The barcode comes from scanned or typed text: the file must stay inside PICTURE_DIR.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            // Canonical paths resolve "..": with dir /d/pic and barcode "../x", the target
            // /d/x.jpg fails. The added separator also keeps /d/pic2/... from passing as inside
            // /d/pic.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // HIGH: at most 1536 KB and 2048 px; ORIGINAL: no compression; any other value: 200 KB and
        // 1280 px.
        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
            CompressConfig configHigh = new CompressConfig.Builder().create();
            configHigh.setMaxSize(1536 * 1024);
            configHigh.setMaxPixel(2048);
            configHigh.enablePixelCompress(true);
            configHigh.enableQualityCompress(true);
            configHigh.enableReserveRaw(false);
            takePhoto.onEnableCompress(configHigh, true);
        } else if (!"PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            CompressConfig configLow = new CompressConfig.Builder().create();
            configLow.setMaxSize(200 * 1024);
            configLow.setMaxPixel(1280);
            configLow.enablePixelCompress(true);
            configLow.enableQualityCompress(true);
            configLow.enableReserveRaw(false);
            takePhoto.onEnableCompress(configLow, true);
        }
        TakePhotoOptions.Builder tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        // Uses the system camera app without the library's own gallery, and turns on image
        // correction.
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());
    }

    /**
     * Checks in order and stops at the first failure: barcode, its length and content, both
     * warehouses, then the lengths of order number and warehouses. An empty order number
     * becomes DH001.
     */
    private boolean checkParameter() {
        if (et_barcode.getText().toString().trim().equals("")) {
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            et_barcode.requestFocus();
            return false;
        }
        // barString is set before the checks so every later step uses the trimmed code; the
        // picture tags are cleared so a stale picture cannot be enlarged.
        barString = et_barcode.getText().toString().trim();
        iv_zl.setTag(R.id.tag_image, null);
        iv_zl.setTag(R.id.tag_image_bar, null);
        // Length limit applies only when isWSXZ is "0"; e.g. a range of 0 to 15 refuses a
        // 16-character code, and the refused text moves into the hint.
        if (isWSXZ.equals("0")) {
            if (barString.length() < Integer.parseInt(WS_MINI) || barString.length() > Integer.parseInt(WS_MAX)) {
                et_barcode.setHint(et_barcode.getText().toString().trim());
                et_barcode.setText("");
                et_barcode.requestFocus();
                Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                MainActivity.playBarLenght(mContext);
                return false;
            }
        }
        // 检查条码内容限制
        if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, barString)) {
            et_barcode.setHint(et_barcode.getText().toString().trim());
            et_barcode.setText("");
            et_barcode.requestFocus();
            StringBuffer tip = new StringBuffer();
            tip.append("条码录入限制：");
            // CONTENT_FREE and unknown values add nothing after the prefix.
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
        // 仓库&单号检查
        if (et_ck1.getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "调出仓库不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        ck1String = et_ck1.getText().toString().trim();
        if (et_ck2.getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "调入仓库不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        ck2String = et_ck2.getText().toString().trim();
        // An empty order number becomes DH001, as in showHideTitle.
        if (et_dh.getText().toString().trim().length() == 0) {
            dhString = "DH001";
            et_dh.setText("DH001");
        } else {
            dhString = et_dh.getText().toString().trim();
        }
        // Limits from LimitMaxUtil; each failure goes through lengthError.
        if (dhString.length() > LimitMaxUtil.getDH()) {
            lengthError(et_dh, R.string.scan_state_dh_check_err);
            return false;
        }
        if (ck1String.length() > LimitMaxUtil.getCK()) {
            lengthError(et_ck1, R.string.scan_state_ck_check_err);
            return false;
        }
        if (ck2String.length() > LimitMaxUtil.getCK()) {
            lengthError(et_ck2, R.string.scan_state_ck_check_err);
            return false;
        }
        return true;
    }

    // 长度超限：立即报错音，500ms 后提示并聚焦（可用时）
    private void lengthError(final EditText et, final int msgId) {
        // The error sound plays now; the toast and the focus change follow 500 ms later.
        MainActivity.playError(mContext);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Locked warehouse fields are disabled, so they are not focused.
                if (et.isEnabled()) {
                    et.requestFocus();
                }
                Toast.makeText(mContext, getString(msgId), Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    /**
     * Refuses a quantity that parses but is outside the allowed range.
     */
    private boolean checkNumber() {
        try {
            // Text that does not parse passes here; both callers have already parsed it.
            double num = Double.parseDouble(et_num.getText().toString().trim());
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

    /**
     * Stock of the from-warehouse and the quantity must be numbers; unless isNoINVScan is "0"
     * (负库存扫描) the quantity may not exceed that stock.
     */
    private boolean checkNoINVScan(String invStr, String numStr) {
        double inv;
        double num;
        try {
            // inv is the from-warehouse stock shown in tv_kcNum. A parse failure refuses the save
            // even when negative stock is allowed.
            inv = Double.parseDouble(invStr);
            num = Double.parseDouble(numStr);
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.playImputNum(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)
                    .setPositiveButton(R.string.S, null)
                    .show();
            return false;
        }
        if (isNoINVScan.equals("0")) {    //允许负库存扫描
            return true;
        }
        // e.g. stock 3, quantity 5: 3 - 5 = -2 < 0, so the save is refused.
        if (inv - num < 0) {
            MainActivity.playOutOfStock(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setIcon(R.drawable.login_error_icon)
                    .setMessage(getResources().getString(R.string.NKC))
                    .setPositiveButton(R.string.S, null)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * 重复扫描检查 (isReScan "1")：DBDao.checkDuplicate by RESCAN_MODE; RESCAN_PROMPT decides
     * between a voice prompt, a dialog, or a dialog that may continue once.
     *
     * @return true when the scan is a repeat and must not be saved now
     */
    private boolean isRepeat() {
        // Off unless isReScan is "1", and skipped once after "continue" while the four fields are
        // unchanged.
        if (!isReScan.equals("1") || checkIgnoreReScan()) {
            return false;
        }
        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        // An unknown mode leaves modeTip empty but is still passed to checkDuplicate.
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
        if (!new DBDao(mContext).checkDuplicate(barString, dhString, ck1String, ck2String,
                MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
            return false;
        }
        // A new repeat voids any earlier snapshot before the user answers.
        ignoreReScan = false;
        MainActivity.playRepeat(mContext);
        String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
        // Voice mode only prefixes the panel text; returning true still blocks the save.
        if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
            tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setIcon(R.drawable.login_error_icon)
                .setTitle(R.string.SYS)
                .setMessage(modeTip)
                .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearBarcode();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clearBarcode();
                    }
                });
        if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
            builder.setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The snapshot makes the re-entered send path skip this check; the other
                    // checks run again.
                    initIgnoreReScan();
                    btn_send.performClick();
                }
            });
        }
        builder.create().show();
        return true;
    }

    private void initIgnoreReScan() {
        ignoreReScan = true;
        ignoreDH = et_dh.getText().toString().trim();
        ignoreCK1 = et_ck1.getText().toString().trim();
        ignoreCK2 = et_ck2.getText().toString().trim();
        ignoreBAR = et_barcode.getText().toString().trim();
    }

    //判断是否忽略重复扫码验证(即单据没做修改)
    private boolean checkIgnoreReScan() {
        // Changing any of the four fields voids the skip.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim())
                && ignoreCK1.equals(et_ck1.getText().toString().trim())
                && ignoreCK2.equals(et_ck2.getText().toString().trim())
                && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    private void clearBarcode() {
        // The cleared code stays visible as the hint.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");
        et_barcode.requestFocus();
    }

    /**
     * Validates the fields and starts the look-up; its result runs solveDB once.
     */
    private void solveBarcode() {
        // Panel, counts and badge reset before validation so no old values remain.
        tabHost.setCurrentTab(0);
        tv_yrNum.setText("0");
        tv_kcNum.setText("0");
        setQueryDataMode(isLocal);
        tv_dis.setText("");
        if (!checkParameter()) {
            btn_hide.setChecked(true);
            return;
        }
        et_barcode.requestFocus();
        et_barcode.selectAll();
        // Set only after validation passes; cleared by the first look-up result that runs solveDB.
        isSolveBarcode = true;
        // 语音播报
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl != null) {
                String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                if (!StringUtils.isEmpty(speakStr)) {
                    speak(speakStr);
                }
            } else if (MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) {
                speak(barString);
            }
        }
        query();
    }

    /**
     * isLocal "0": local data only; "2": online only (sent even while an upload waits);
     * "1" and anything else: online with local fallback.
     * QUERY□<bar>□<ck1>□YK□<ck2>□<dh>
     */
    private void query() {
        isNoData = false;
        // e.g. barcode "123", warehouses "A" and "B", order "DB1" give QUERY□123□A□YK□B□DB1.
        String bufString = "QUERY□" + barString + "□" + ck1String + "□YK□" + ck2String + "□" + dhString;
        if (isLocal.equals("0")) {
            // Queued on myHandler, so the local search runs on a later main-loop pass.
            myHandler.sendEmptyMessage(LOCAL_FIRST);
        } else if (isLocal.equals("2")) {
            serverStateFragment.send(bufString, true);
        } else {
            serverStateFragment.send(bufString, false);
        }
    }

    // 本地：调出仓库库存、本单已调数量、商品资料
    private void searchLocal() {
        // searchINF sets isNoData, so solveDB must run after it.
        searchCK(barString, ck1String);
        searchYS(barString, dhString, ck1String, ck2String);
        searchINF(barString);
        if (isSolveBarcode) {
            isSolveBarcode = false;
            solveDB();
        }
    }

    /**
     * After the look-up: repeat check, no-data check, then save at once (quantity locked) or
     * move focus to the quantity.
     */
    private void solveDB() {
        // A "continue" from an earlier scan must not skip the range check.
        ignoreNumRange = false;
        if (isRepeat()) {
            return;
        }
        //没有资料
        if (isNoDataScan.equals("1") && isNoData) {
            MainActivity.playNoData(mContext);
            new AlertDialog.Builder(mContext)
                    .setIcon(R.drawable.login_error_icon)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.nozldata)
                    .setPositiveButton(R.string.S, null)
                    .create().show();
            clearBarcode();
            return;
        }
        // Locked quantity: save immediately if stock and range allow it.
        if (isNUM.equals("1")) {
            if (checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                rkNum = et_num.getText().toString().trim();
                if (checkNumber()) {
                    DB();
                }
            }
        } else {
            // Unlocked: nothing is saved yet; Enter in the quantity field continues through
            // forward().
            et_num.setText("1");
            et_num.requestFocus();
            et_num.selectAll();
        }
    }

    /**
     * 保存到本地：DB 行(汇总或流水)、DHCX(DB)、KC 调出仓库出库 + 调入仓库入库、SENT YK 记录
     */
    private void DB() {
        // Re-read because DB() is reached from several paths and the fields may have changed since
        // the look-up.
        barString = et_barcode.getText().toString().trim();
        ck1String = et_ck1.getText().toString().trim();//调出仓库
        ck2String = et_ck2.getText().toString().trim();//调入仓库
        dhString = et_dh.getText().toString().trim();//调拨单号
        rkNum = et_num.getText().toString().trim();//数量

        String time;
        // SJGS "1" uses TimeUtil.getFormatTimeSFM, anything else TimeUtil.getFormatTime.
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //数量范围 (LIMIT_MIN_NUM/LIMIT_MAX_NUM)，"继续录入"后本次忽略
        Double num = Double.parseDouble(rkNum);
        // Defaults -100000 to 100000. e.g. 150000 is out of range: if DecimalFormatUtil.outOfRange
        // also rejects it, the save stops; otherwise "continue" sets ignoreNumRange and re-clicks
        // send, which re-runs the earlier checks.
        if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d) ||
                num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null).create().show();
                return;
            }
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.scan_dialog_too_big))
                    .setIcon(R.drawable.login_error_icon)
                    .setMessage(numRangeTip())
                    .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreNumRange = true;
                            btn_send.performClick();
                        }
                    })
                    .setNegativeButton(getString(R.string.sys_cancel), null)
                    .show();
            return;
        }

        String YG = SysApplication.getInstance().getYG();
        // Summary mode (the default) merges into an existing row; any other mode adds a new row
        // for each scan.
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
            //合并模式
            new DBDao(mContext).insertOrUpdate2(barString, ck1String, ck2String, dhString, rkNum, time, YG);
        } else {
            //明细模式
            new DBDao(mContext).insert2(barString, ck1String, ck2String, dhString, rkNum, time, YG);
        }
        //单据查询
        new DHCXDao(mContext).insertOrUpdate("DB", dhString);
        //调出仓库 出库
        new KCDao(mContext).insertOrUpdate(barString, ck1String, "0", rkNum);
        //调入仓库 入库
        new KCDao(mContext).insertOrUpdate(barString, ck2String, rkNum, "0");
        //待发记录 YK
        new SentDao(mContext).insertDB(dhString, ck1String, ck2String, barString, rkNum, time, YG);

        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            MainActivity.playSuccess1OK(mContext);
        } else {
            MainActivity.playSuccessOK(mContext);
        }
        ToastUtil.show(mContext, this.getString(R.string.scan_save_succese));
        // stock of the from-warehouse goes down, transferred quantity up
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString()) - Double.valueOf(rkNum)));
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));
        myHandler.sendEmptyMessage(0);

        // Runs before clearBarcode, while barString still holds the saved code.
        solvePrintBQ(barString);

        clearBarcode();
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_DB", false)) {
            // The field is already empty, but barString still holds the code, so the photo check
            // passes and takeSuccess names the file after it.
            btn_photo_zl.performClick();//拍照
        }
        ScanCountUtil.up();
        ignoreNumRange = false;//重置
        // Both one-shot overrides end with a successful save.
        ignoreReScan = false;
    }

    private String numRangeTip() {
        // Text for the range dialog: configured min and max, then the typed quantity.
        return getString(R.string.MAX_LENGTH_NUM) + "\n" +
                getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d)) + "\n" +
                getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d)) + "\n\n"
                + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
    }

    /*调出仓库库存*/
    private void searchCK(String barcodeString, String CK) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // With several rows, the last one read wins; no row shows 0. A failure leaves the
            // previous text, which callers have set to "0".
            cursor = db.query("KC", new String[]{"KCNUM"}, "BAR=? and CK=?",
                    new String[]{barcodeString.trim(), CK.trim()}, null, null, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM")))));
                }
            } else {
                tv_kcNum.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /*本单已调数量*/
    private void searchYS(String bar, String DH, String CK1, String CK2) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // The sum covers only rows with this barcode, order and both warehouses.
            cursor = db.query("DB", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and 原仓库=? and 目的仓库=?",
                    new String[]{bar, DH, CK1, CK2}, null, null, null);
            // sum() gives one row, null when nothing was transferred yet
            if (cursor.moveToNext() && cursor.getString(cursor.getColumnIndex("sum")) != null) {
                tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("sum")))));
            } else {
                tv_yrNum.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Product panel from JBZL (INF1 = barcode). INF2..INF11 are shown when cmdNums allows it;
     * user "01" sees all. No row: vibrate (VIBRATE) and mark isNoData.
     */
    private void searchINF(String barcodes) {
        // tag_image_bar is set even when no row is found, so enlarging by barcode still works.
        tv_dis.setText("");
        iv_zl.setTag(R.id.tag_image, null);
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("JBZL", INF, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                for (int i = 0; i < INF.length; i++) {
                    // Index 0 (the barcode) is always shown; INF2..INF11 use cmdNums[i - 1].
                    if (i == 0 || userName.equals("01") || cmdNums[i - 1]) {
                        String value = cursor.getString(cursor.getColumnIndex(INF[i]));
                        // A stored "(null)" text shows as empty.
                        tv_dis.append("  " + tatial[i] + ":" + (value == null || value.equals("(null)") ? "" : value) + "\n");
                    }
                }
                sv_info.scrollTo(0, 0);
                setPicTag(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])));
            } else {
                if (MMKVUtil.decodeBool("VIBRATE", true)) {
                    // 500 ms vibration, unless VIBRATE is off.
                    vibrator.vibrate(500);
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
        }
        // Runs whether or not a row was found; with no picture tag the default image is shown.
        showPic();
    }

    /**
     * 获取图片 (only the picture column of JBZL)
     */
    private void searchPic(String barcodes) {
        iv_zl.setTag(R.id.tag_image, null);
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // Reads only the picture column; no row leaves tag_image null.
            cursor = db.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                    new String[]{barcodes.trim()}, null, null, null);
            if (cursor.moveToNext()) {
                setPicTag(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        showPic();
    }

    // 图片名 → PICTURE_DIR 中存在的文件
    private void setPicTag(String picturePath) {
        // null, empty or "(null)" leaves tag_image null.
        if (picturePath == null || picturePath.isEmpty() || picturePath.equals("(null)")) {
            return;
        }
        // An empty result from GetFullPicName means no such file, so the tag stays null.
        String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
        if (picname.length() > 0) {
            iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
        } else {
            Log.d(TAG, "产品图片不存在本机中：" + picturePath);
        }
    }

    // isXSTP "0": show the tagged picture, or the default one
    private void showPic() {
        // Only "0" draws; "1" has already hidden the view in initSetting.
        if (isXSTP.equals("0")) {
            if (iv_zl.getTag(R.id.tag_image) == null) {
                iv_zl.setImageResource(R.drawable.about);
            } else {
                ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
            }
        }
    }

    /**
     * 比对数据 – reply to QUERY…YK: "talkNew□id□bar□…" (fields split by □) is tried first, then
     * "talk□id□bar,…" (split by ,). Both end in ■cc■ over the GBK bytes. Shows the product
     * fields, the stock of the from-warehouse and the quantity already transferred.
     */
    private boolean calibration(String response) {
        // e.g. androidID "A1" and barcode "123" give talk□A1□123 and talkNew□A1□123.
        String sql = String.format("talk%s%s%s%s", "□", androidID, "□", barString);
        String sql_New = String.format("talkNew%s%s%s%s", "□", androidID, "□", barString);
        iv_zl.setTag(R.id.tag_image_bar, barString);
        if (SYS.indexofString(response, sql_New)) {
            // buf[0] is the payload, buf[1] the checksum.
            String buf[] = SYS.splitString(response, "■");
            // The prefix must sit in the payload itself, not only elsewhere in the reply.
            if (!SYS.indexofString(buf[0].trim(), sql_New)) {
                return false;
            }
            try {
                // e.g. if crc_r returns 1234, then 1234 % 99 = 46, and buf[1] must read 46.
                int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length) % 99;
                if (temp == Integer.parseInt(buf[1].trim())) {
                    // Layout: 0 talkNew, 1 id, 2 barcode, 3 onward the fields from INF2, then
                    // stock at length-3 and transferred at length-2.
                    String buf2[] = SYS.splitString(buf[0], "□");
                    // No product: indexes 4 and 5 hold stock and transferred.
                    if (buf2[3].equals("无--")) {
                        showNums(buf2[4], buf2[5]);
                        noOnlineData();
                    } else {
                        tv_dis.setText("");
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        for (int i = 3; i < buf2.length - 3; i++) {
                            String value = buf2[i].equals("(null)") ? "" : buf2[i];
                            // Field i has label tatial[i - 2] and visibility cmdNums[i - 3]; e.g.
                            // i = 3 is INF2.
                            if (userName.equals("01") || cmdNums[i - 3]) {
                                tv_dis.append(" " + tatial[i - 2] + ":" + value + "\n");
                            }
                            // e.g. pictrueIndex 5 (INF6) matches field i = 7.
                            if (pictrueIndex == i - 2) {
                                setPicTag(value);
                            }
                        }
                        sv_info.scrollTo(0, 0);
                        showNums(buf2[buf2.length - 3], buf2[buf2.length - 2]);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit from the try, including a checksum mismatch or a parse error.
                showPic();
            }
        } else if (SYS.indexofString(response, sql)) {
            String buf[] = SYS.splitString(response.trim(), "■");
            if (!SYS.indexofString(buf[0].trim(), sql)) {
                return false;
            }
            try {
                int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length) % 99;
                if (temp == Integer.parseInt(buf[1].trim())) {
                    // Old layout: label,value pairs from index 1; the last five entries are the
                    // tail, with stock at length-4 and transferred at length-2.
                    String buf2[] = SYS.splitString(buf[0], ",");
                    // No product here: stock sits at index 3 and transferred at index 5.
                    if (buf2[1].equals("无--")) {
                        showNums(buf2[3], buf2[5]);
                        noOnlineData();
                    } else {
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        for (int i = 1; i < buf2.length - 5; i += 2) {
                            tv_dis.append(" " + buf2[i] + ":" + buf2[i + 1] + "\n");
                        }
                        sv_info.scrollTo(0, 0);
                        showNums(buf2[buf2.length - 4], buf2[buf2.length - 2]);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The old layout has no picture name, so the picture comes from the local table.
                searchPic(barString);
            }
        }
        return true;
    }

    // 在线：库存 + 已调数量
    private void showNums(String kc, String yr) {
        // A non-numeric value throws; calibration catches it and reports failure.
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(kc.trim())));
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(yr.trim())));
        setYRNumKCNum(false);
    }

    // 在线无资料：仅在线模式显示无资料，否则查本地资料
    private void noOnlineData() {
        // Online-only mode marks isNoData so solveDB can refuse the scan; other modes show local
        // product data.
        if (isLocal.equals("2")) {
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
    }

    @Override
    public void serverResult(int what, String result) {
        switch (what) {
            case ServerStateFragment.ServerOnCallback.ERROR:// 服务器地址未设置
                setState(getString(R.string.Noset));
                Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                break;
            case ServerStateFragment.ServerOnCallback.NO_CONNECTION:// 服务器未连接
                // Online-only mode reports offline; other modes search locally, which may run
                // solveDB.
                if (isLocal.equals("2")) {
                    setState(getString(R.string.scan_state_offline));
                    MainActivity.playLose(mContext);
                    Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
                } else {
                    setState(getString(R.string.scan_state_offline_data));
                    searchLocal();
                }
                break;
            case ServerStateFragment.ServerOnCallback.WAIT:// 正在进行在线查询,请稍候...
                setState(getString(R.string.scan_state_wait));
                tv_dis.setText("");
                isTimeout = false;
                // Only the latest query may time out; an earlier task is cancelled first.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        myHandler.sendEmptyMessage(SEARCH_TIMEOUT);
                    }
                };
                try {
                    // Online-only waits Constants.WAIT_TIME_ONLINE, other modes
                    // Constants.WAIT_TIME.
                    if (isLocal.equals("2")) {// 在线查询 稍长超时
                        timer.schedule(task, Constants.WAIT_TIME_ONLINE);
                    } else {
                        timer.schedule(task, Constants.WAIT_TIME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ServerStateFragment.ServerOnCallback.RESULT:// 校验数据
                // a reply after the timeout is ignored
                if (!isTimeout) {
                    // The reply won the race, so the pending timeout is cancelled.
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    if (!calibration(result.trim())) {
                        setState(getString(R.string.scan_state_verification_failed));
                    }
                    // One-shot: only the first result of a scan runs solveDB.
                    if (isSolveBarcode) {
                        isSolveBarcode = false;
                        solveDB();
                    }
                }
                break;
            case ServerStateFragment.ServerOnCallback.CHANGE:
                // Upload state changed; counters are redrawn.
                myHandler.sendEmptyMessage(0);
                break;
            case ServerStateFragment.ServerOnCallback.PRINT_FAILE:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            case ServerStateFragment.ServerOnCallback.PRINT_SUCCESSE:
                printFinished(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void printResult(int what, String result) {
        switch (what) {
            // 1 shows a message, 2 the no-printer dialog, 3 a finished print.
            case 1:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setPositiveButton(R.string.NOPRINT, null).show();
                break;
            case 3:
                printFinished(result);
                break;
            default:
                break;
        }
    }

    /**
     * After a document print: with isDH "2" and REFRESH_AFTER_PRINT a new order number is taken,
     * otherwise focus goes to the order number.
     */
    private void printFinished(String result) {
        // Opens the input rows before moving focus.
        btn_hide.setChecked(true);
        if (isDH.trim().equals("2")) {
            if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {
                // In automatic mode the button carries dhAutoClickListener, so this takes a new
                // order number.
                ibtn_dh.performClick();//刷新单号
                Toast.makeText(mContext, result + "\n" + getString(R.string.scan_state_invoice_refreshed),
                        Toast.LENGTH_LONG).show();
                et_barcode.requestFocus();
                et_barcode.setFocusableInTouchMode(true);
                et_barcode.selectAll();
            } else {
                Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                tabHost.setCurrentTab(1);
            }
        } else {
            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
            et_dh.requestFocus();
            et_dh.setFocusableInTouchMode(true);
            et_dh.selectAll();
        }
    }

    @Override
    public void printStopOthers() {
    }

    @Override
    public void editMxResult(int what, String result) {
        // Only SAVE and DELETE refresh the list and counters; any other code returns.
        switch (what) {
            case EditMxDialog.EditMxCallback.SAVE:
                break;
            case EditMxDialog.EditMxCallback.DELETE:
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        dhString = et_dh.getText().toString().trim();
        tabMXFragment.refreshData(dhString);
        myHandler.sendEmptyMessage(0);
    }

    private void setState(String state) {
        // Colours are chosen by comparing the text with resource strings; any other text is accent
        // on transparent.
        if (state.equals(getString(R.string.scan_state_online_data))) {// 在线数据
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
        } else if (state.equals(getString(R.string.scan_state_offline_data))) {// 离线数据
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
        } else if (state.equals(getString(R.string.scan_state_offline))
                || state.equals(getString(R.string.scan_state_timeout2))) {// 离线或超时
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
        } else {// 其他
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        tv_state.setText(state);
    }

    private void setQueryDataMode(String mode) {
        if (mode.equals("0")) {// 离线模式 红色
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (mode.equals("2")) {// 在线模式 绿色
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            // Mode "1" and unknown values hide the badge.
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /*设置已调数量和库存数量的颜色*/
    private void setYRNumKCNum(boolean isRed) {
        // Only called here with false, which makes both counts green.
        int color = getResources().getColor(isRed ? R.color.accent : R.color.green);
        tv_yrNum.setTextColor(color);
        tv_kcNum.setTextColor(color);
    }

    /**
     * 各输入框回车后的跳转与处理: dh → ck1 → ck2 → barcode (disabled fields are skipped),
     * barcode → look-up, num → range check → save.
     */
    private void forward(int viewId) {
        try {
            switch (viewId) {
                // The cases fall through: a disabled warehouse field is skipped, so with both
                // locked, Enter on the order number goes straight to the barcode.
                case R.id.et_dh:
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);//刷新明细
                    if (et_ck1.isEnabled()) {
                        et_ck1.requestFocus();
                        break;
                    }
                case R.id.et_ck1:
                    if (et_ck2.isEnabled()) {
                        et_ck2.requestFocus();
                        break;
                    }
                case R.id.et_ck2:
                    et_barcode.requestFocus();
                    break;
                case R.id.et_barcode:
                    // Enter on an empty barcode does nothing.
                    if (StringUtils.isEmpty(et_barcode.getText().toString()))
                        return;
                    MainActivity.playScanOK(mContext);
                    solveBarcode();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard after a barcode; any exception here is caught below.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.et_num:
                    // Text that does not parse throws and is caught below, so Enter does nothing.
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
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon).setMessage(numRangeTip())
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ignoreNumRange = true;
                                        if (et_barcode.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                        } else {
                                            btn_send.performClick();
                                        }
                                        // Posted so focus returns to the barcode after the click
                                        // and the dialog have finished.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                et_barcode.requestFocus();
                                                et_barcode.selectAll();
                                            }
                                        });
                                    }
                                }).setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-enter resets the quantity to 1 and selects it.
                                et_num.setText("1");
                                et_num.requestFocus();
                                et_num.selectAll();
                            }
                        }).show();
                    } else {
                        // In range: save through the send button, which runs all checks.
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
     * Daily reminder to refresh the automatic order number (isDH "2"); the last date is kept
     * under MMKV key type.
     */
    private void checkDHRefresh(final String type) {
        // Skipped when the reminder is off, when editing an existing order or when numbering is
        // not automatic.
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        }
        if (!StringUtils.isEmpty(editDH)) {
            return;
        }
        if (!isDH.trim().equals("2")) {
            return;
        }
        String date = MMKVUtil.decodeString(type, "");
        String CurrentDate = TimeUtil.getFormatTime();
        if (StringUtils.isEmpty(date)) {
            // The first run only stores today's date.
            MMKVUtil.encode(type, CurrentDate);
            return;
        }
        if (!CurrentDate.equals(date)) {
            MainActivity.playLose(mContext);
            // The new date is stored before the dialog, so cancel also counts as reminded for
            // today.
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
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // In automatic mode the button takes a new order number.
                            ibtn_dh.performClick();
                        }
                    }).show();
        }
    }

    /**
     * Label settings, loaded once per activity instance.
     */
    private void initPrintBQ() {
        if (isInitPrintBQ) {
            return;
        }
        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
        print1 = readPrintIndex("Print1", print1);
        print2 = readPrintIndex("Print2", print2);
        print3 = readPrintIndex("Print3", print3);
        print4 = readPrintIndex("Print4", print4);
        isInitPrintBQ = true;
    }

    // a field index outside 0..10 becomes -1 ("no field"); unreadable keeps the old value
    private int readPrintIndex(String name, int old) {
        try {
            int index = Integer.parseInt(WriteReadSD.read(name, Constants.SYSTEM_DIR));
            // e.g. "12" gives -1; unreadable text keeps the old value, which is 0 for a fresh
            // field.
            return (index < 0 || index > 10) ? -1 : index;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return old;
    }

    /**
     * 【i】打印标签 after each saved scan when PRINT_BQ_DB is on
     */
    private void solvePrintBQ(String bar) {
        if (!MMKVUtil.decodeBool("PRINT_BQ_DB", false))
            return;
        initPrintBQ();

        String date1 = "", date2 = "", date3 = "", date4 = "";
        String tatial1 = "", tatial2 = "", tatial3 = "", tatial4 = "";
        JBZL jbzl = new ZLDao(mContext).query(bar);
        if (jbzl == null) { //失败也初始化
            // A missing product still prints, with only the barcode filled.
            jbzl = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }
        try {
            // print1 < 0 prints nothing; 0 with type "6"/"7" adds a label only when print2 or
            // print3 is in use; 0 with "8" never adds one; anything else adds one.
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
            if (print2 >= 0) {
                tatial2 = tatial[print2] + ":";
                date2 = jbzl.infString(print2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (print3 >= 0) {
                tatial3 = tatial[print3] + ":";
                date3 = jbzl.infString(print3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (print4 >= 0) {
                tatial4 = tatial[print4] + ":";
                date4 = jbzl.infString(print4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The four null slots are not filled for this screen.
        printStateFragment.printTag(priString, printcount, bar, date1, date2, date3, date4, null, null, null, null, tatial1, tatial2, tatial3, tatial4, print1, print2, print3, print4);
    }

    private void initSpeak() {
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With extended speech on, the shared SystemTTS instance is obtained 200 ms
                    // after start.
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
        }
    }

    private void speak(final String speakStr) {
        // Speech is posted 200 ms later on the main thread.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and any pending timeout so no SEARCH_TIMEOUT reaches a closed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Saved for initDH's "0"/"1" modes the next time the screen opens.
        SPUtil.putAndApply(mContext, "DBDH", et_dh.getText().toString().trim());
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            SystemTTS.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first; a held key repeating is ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 监听后退按钮：先关抽屉
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) {
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        // Menu and volume pass through; all other keys reaching the activity count as handled.
        return true;
    }

    /**
     * Text fields: a scanner ends the code with CR/LF, the PDA Enter key or IME Next/Done; each
     * moves on through forward(). Blank input is cleared.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;

        public InputProcess(TextView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A scanner appends CR and/or LF. The search looks for LF first, then CR.
            NowBarstr = s.toString();
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    // With a second line break left, the nested pass that this delete starts
                    // moves on.
                    boolean nested = NowBarstr.replaceAll("[^\r\n]", "").length() > 1;
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    if (!nested) {
                        forward(view.getId());
                    }
                }
            } else {//有空格输入时，进行清空
                // Whitespace-only text is cleared; the re-entry sees an empty field and stops.
                if (view.getText().toString().length() > 0)
                    view.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed on both down and up, but forwards only on down.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done and Next from the soft keyboard act like Enter.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * Quantity field: digits, one leading minus, one decimal point and at most two decimals;
     * rejected input is rolled back to the text before the edit point. Enter forwards.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Edit state shared between the watcher callbacks: beforeTextChanged records the text,
         * afterTextChanged validates the result.
         */
        String OldNum = "";
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        String EnterFlag;
        String isNumERR;
        String input = "";
        private TextView view;

        public NumInputProcess(TextView view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a single typed character is kept, so an Enter typed as CR or LF can be
            // detected.
            if (before == 0 && count == 1) {
                input = et_num.getText().toString().substring(start, start + count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;
            // A pure deletion skips validation in afterTextChanged.
            if (count > 0 && after == 0) DeleteFlag = 0;//删除字符
            // Text before the edit point; a rejected edit rolls back to it.
            NoChange = s.toString().substring(0, start);//修改前输入框内容
            OldNum = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) return;
            NowNum = et_num.getText().toString();
            len = NowNum.length();
            // Cursor moved to the end after each edit.
            et_num.setSelection(len);
            //判断是否为 数字 并且只能是一个小数点
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) EnterFlag = "Y";//判断是否是回车
            // e.g. ".5" is refused.
            if (PointIndex == 0) {//判断是否以小数点开头
                isNumERR = "Y";
            } else {
                int i = 0;
                while (i < len) {
                    charnum = NowNum.charAt(i);
                    // Allowed: 48-57 digits, 46 '.', 45 '-', 13 CR, 10 LF.
                    if ((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45
                            || charnum == 13 || charnum == 10) {
                        if (charnum == 46) {
                            //小数点只能有一个，且不能紧跟负号
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y"; //负号只能在首位
                            break;
                        } else if ((charnum == 13 || charnum == 10) && i == (len - 1)) { //回车
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && (len - PointIndex - 1) > 2) {  //小数点后两位
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        isNumERR = "Y"; //非法字符
                        break;
                    }
                    i++;
                }
            }
            if (isNumERR.equals("Y")) {
                // e.g. typing "a" after "12" restores "12"; the setText re-runs this watcher on
                // valid text.
                et_num.setText(NoChange.trim());
                return;
            }
            //回车，确定
            if (EnterFlag.equals("Y")) {
                // Enter that leaves the field blank restores the previous text; with no previous
                // text the field is emptied and nothing moves on.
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
                // Enter on an empty quantity does nothing, but is still consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }
}
