/*
 * Shows one barcode record of eleven text fields (INF1, the barcode, through INF11 of the local
 * JBZL table) and lets the user add, copy, edit, delete and print it, with an online lookup that
 * can overwrite the shown values. onCreate picks the mode from the intent, commits the server,
 * printer and photo fragments, and fills the fields from the local table through searchINF. The
 * first onResume sends a query through ServerStateFragment; replies come back through serverResult
 * and are parsed and checksum-checked by calibration, while a Timer posts SEARCH_TIMEOUT to fall
 * back to the local record. Saving goes through addZL or saveZL, which read the screen into the
 * shared arr array with getARR, write JBZL, queue the record in SentDao and post SENT_CHANGE so
 * myHandler redraws the unsent and sent counters. The mode, barstr and arr fields are shared by
 * all these paths, so getARR must run before any code reads arr as the current screen.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.UpShow;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.JBZLAttrsDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.WriteReadSD;
import com.obrino.library.zxing.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 新增、详细标签资料
 */
public class ZLDetailActivity extends BaseActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, MyTakePhotoFragment.TakePhotoOnCallback {

    private final String TAG = ZLDetailActivity.class.getSimpleName();
    private ImageButton back, add, copy;
    private TextView title;
    private TextView tv_wc, tv_yc;
    private TextView tv_state;
    private Context mContext;

    /**
     * MODE_ADD_OR_UPDATE is only an entry value from the intent; onCreate replaces it with
     * MODE_ADD or MODE_UPDATE by checking whether the barcode already has a JBZL row, so later
     * code only tests those two.
     */
    public static final int MODE_ADD = 1, MODE_UPDATE = 2, MODE_ADD_OR_UPDATE = 3;
    /**
     * Message code for myHandler that reloads the sent statistics from MainActivity and redraws
     * the two counters; serverResult code 4 also posts it.
     */
    protected static final int SENT_CHANGE = 0;
    /**
     * Stays 0 until onCreate reads the "mode" extra. It decides whether the save and print buttons
     * call addZL or saveZL, which buttons are visible and whether the photo fragment offers more
     * images; a successful add or cover turns it into MODE_UPDATE. If the extra holds none of the
     * three mode values, neither init branch at the end of onCreate runs.
     */
    private int mode = 0;
    /**
     * Makes onResume start the delayed first search and the first image load only once per
     * activity instance; later resumes, for example after returning from the scanner, only refresh
     * setMore.
     */
    private boolean isFirst = true;
    /**
     * True only when the activity was opened with MODE_ADD_OR_UPDATE. In that case a successful
     * save, a cover, a delete or a printer choice puts the barcode in the "result" extra, sets
     * RESULT_OK and finishes.
     */
    private boolean isFromScan = false;
    /**
     * Set by the copy button. While true, Enter in the barcode field moves focus to the second
     * field instead of running a search, so the copied INF2..INF11 values are not replaced by a
     * lookup; a successful add from the save button clears it.
     */
    private boolean isCopy = false;

    /**
     * Barcode of the row as it is stored; saveZL uses it in the WHERE clause so that a changed
     * INF1 renames the existing row. The add and copy buttons set it to empty, and each successful
     * add, update or cover sets it to arr[0].
     */
    private String barstr = "";

    private EditText et_inf1, et_inf2, et_inf3, et_inf4, et_inf5, et_inf6, et_inf7, et_inf8, et_inf9, et_inf10, et_inf11;
    private TextView tv_inf1, tv_inf2, tv_inf3, tv_inf4, tv_inf5, tv_inf6, tv_inf7, tv_inf8, tv_inf9, tv_inf10, tv_inf11;
    private ImageButton ibtn_scan, ibtn_attrs2, ibtn_attrs3, ibtn_attrs4, ibtn_attrs5, ibtn_attrs6, ibtn_attrs7, ibtn_attrs8, ibtn_attrs9,
            ibtn_attrs10, ibtn_attrs11;
    private Button btn_delete, btn_save, btn_print, btn_reset, btn_search;
    private LinearLayout ll_more_info;

    // server
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private MyTakePhotoFragment takePhotoFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;

    private static final int SCANNIN_GREQUEST_CODE = 1;

    private static final int SHOW_PICTURE_MULTIPLE = 105;

    /**
     * Labels read from the local title table in initData; when the table returns nothing the
     * string resources are used instead.
     */
    private List<String> infTilte = new ArrayList<String>();
    /**
     * Column list for every JBZL query here; INFArray[0] is the barcode column used as the lookup
     * key.
     */
    private String[] INFArray = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private int size = 0;
    /**
     * Label for each field, indexed like arr with 0 as the barcode label; the print step builds
     * its printed captions from it.
     */
    private String[] bufx = null;
    /**
     * Shared buffer of the eleven field values. getARR fills it from the screen, trimmed;
     * searchINF fills it from the database with SQL NULL turned into an empty string. The save,
     * cover and print paths all read it, so its content is whatever the last of those two calls
     * left.
     */
    private String[] arr = new String[11];// 获取当前界面的11个资料
    /**
     * Becomes true after an add, update, cover or delete. On back it makes the activity return
     * RESULT_OK, but only when not opened from a scan, because those paths set their own result
     * before finishing.
     */
    private boolean change = false;

    /**
     * Edit fields for INF3 through INF11 in the same order as INF, so index i of showEdt, INF and
     * cmdNums all refer to the same field.
     */
    private List<EditText> showEdt = new ArrayList<EditText>();
    /**
     * Per-field visibility flags read from the "childAccount" preferences, one for each entry of
     * INF.
     */
    private boolean[] cmdNums;
    /**
     * Account name from the same preferences, defaulting to "01"; for the account "01" every field
     * stays visible whatever the flags say.
     */
    private String userName;
    /**
     * Preference keys checked for field permissions; INF1 and INF2 are not listed, so the
     * permission loop never hides them.
     */
    private String[] INF = {"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};

    /**
     * 在线查询相关参数
     */
    boolean isSearchinf = false;
    /**
     * Set when the SEARCH_TIMEOUT message runs and cleared when serverResult gets code 2; while it
     * is true a reply with code 3 is ignored, so a late answer cannot overwrite the local values
     * already shown.
     */
    private boolean isTimeout = false;
    /**
     * One Timer shared by all searches; onDestroy cancels it and sets it to null.
     */
    private Timer timer = new Timer();
    /**
     * The pending timeout. A new wait cancels the old task first, and a reply cancels it so its
     * message is never sent.
     */
    private TimerTask task = null;
    /**
     * Device identifier copied from log.androidID in initData; calibration and check build the
     * expected reply prefixes around it.
     */
    private String androidID = "";

    /**
     * Number of labels to print, parsed from the print dialog when a printer is chosen; any parse
     * failure sets it to 1.
     */
    private int printnum = 1;

    /*
     * 图片路径
     */
    private String img_base_url = "";

    /**
     * 查询超时
     */
    private final int SEARCH_TIMEOUT = 8;
    /**
     * 打印标签
     */
    private final int PRINT_BQ = 100;
    // 打印到服务器
    private final int PRINT_BQ_SERVER = 101;
    // 打印到蓝牙设备
    private final int PRINT_BQ_BT = 102;
    /**
     * 覆盖资料
     */
    private final int COVER = 103;

    /**
     * 跳转到更多图片页面
     */
    private final int IMAGE_MORE = 104;

    /**
     * 处理发送状态、覆盖资料、打印标签与查询超时
     */
    private Handler myHandler = new Handler() {
        // The Handler is created with the activity on the main thread, so messages posted from the
        // TimerTask thread or from fragment callbacks are handled here on the UI thread, where
        // views may be changed.
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Not yet sent is the total minus the sent pointer, and sent is the pointer
                // itself; for example a total of 10 and a pointer of 7 shows 3 unsent and 7 sent.
                case SENT_CHANGE:
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                    break;
                /**
                 * 覆盖资料
                 */
                case COVER:
                    // This case runs when the user confirms the dialog shown by addZL, so the
                    // fields are read again here; an empty barcode stops with a toast and nothing
                    // is written.
                    getARR();
                    if (TextUtils.isEmpty(arr[0])) {
                        Toast.makeText(mContext, getString(R.string.manage_zl_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // SQLiteDatabase.update returns the number of rows changed; only exactly one
                    // counts as success, so -1 after an exception and 0 when no row matched both
                    // end in the failure toast.
                    int rowID = -1;
                    try {
                        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        /**
                         * 执行更新资料
                         */
                        ContentValues values = new ContentValues();
                        values.put("INF1", arr[0]);// 条码
                        values.put("INF2", arr[1]);
                        values.put("INF3", arr[2]);
                        values.put("INF4", arr[3]);
                        values.put("INF5", arr[4]);
                        values.put("INF6", arr[5]);
                        values.put("INF7", arr[6]);
                        values.put("INF8", arr[7]);
                        values.put("INF9", arr[8]);
                        values.put("INF10", arr[9]);
                        values.put("INF11", arr[10]);
                        // Keyed on the barcode typed on screen, which addZL has just found in the
                        // table, so that row is overwritten with all eleven screen values.
                        String where = "INF1 = ? ";
                        String[] whereValue = {arr[0]};
                        rowID = db.update("JBZL", values, where, whereValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rowID == 1) {
                        // On success the record is also queued for upload through SentDao, and
                        // SENT_CHANGE is posted so the counters include the new unsent entry.
                        SentDao sentDao = new SentDao(mContext);
                        sentDao.insertZL(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10]);
                        myHandler.sendEmptyMessage(SENT_CHANGE);
                        Toast.makeText(mContext, getString(R.string.manage_zl_cover_success), Toast.LENGTH_SHORT).show();
                        // After a cover the screen behaves like update mode: INF1 locked, delete
                        // and copy shown, barstr set to the covered barcode and the photo saved
                        // under it.
                        initView_update();
                        barstr = arr[0];
                        mode = MODE_UPDATE;
                        change = true;
                        takePhotoFragment.setMore(true);
                        if (takePhotoFragment != null) {
                            takePhotoFragment.SaveImage(barstr);
                        }
                        // Opened from a scan: the covered barcode goes back in the "result" extra
                        // and the activity closes.
                        if (isFromScan) {
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", arr[0]);
                            data.putExtras(bundle);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.manage_zl_cover_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                /**
                 * 打印标签
                 */
                case PRINT_BQ:
                    // Loads the printer slot settings on the first print only. print1..print4 are
                    // indexes into arr and bufx; a negative index leaves that slot's value P and
                    // caption D empty.
                    initPrintBQ();
                    String P1 = "", D1 = "", P2 = "", D2 = "", P3 = "", D3 = "", P4 = "", D4 = "", Barstr = "";
                    // The barcode sent to the printer comes from the edit field itself, while
                    // P1..P4 come from arr, which the print button refreshes through getARR when
                    // its save path runs.
                    Barstr = et_inf1.getText().toString().trim();

                    // Caption rules for the first slot: when it holds the barcode (index 0) and
                    // priString is "6" or "7", the caption is dropped only if slots 2 and 3 are
                    // both unused; with "8" it is always dropped; otherwise it is the label plus a
                    // colon. Example: print1 0, priString "6", print2 and print3 -1 gives D1 ""
                    // and P1 the barcode; with print2 3 instead, D1 becomes bufx[0] + ":".
                    if (print1 < 0) {
                        P1 = "";
                        D1 = "";
                    } else if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                        if (print2 == -1 && print3 == -1) {
                            // A stored literal "(null)" prints as empty, matching how searchINF
                            // shows such values.
                            if (arr[print1].equals("(null)")) {
                                P1 = "";
                            } else {
                                P1 = arr[print1];
                            }
                            D1 = "";
                        } else {
                            D1 = bufx[print1] + ":";
                            if (arr[print1].equals("(null)")) {
                                P1 = "";
                            } else {
                                P1 = arr[print1];
                            }
                        }

                    } else if (print1 == 0 && priString.equals("8")) {
                        D1 = "";
                        if (arr[print1].equals("(null)")) {
                            P1 = "";
                        } else {
                            P1 = arr[print1];
                        }
                    } else {
                        D1 = bufx[print1] + ":";
                        if (arr[print1].equals("(null)")) {
                            P1 = "";
                        } else {
                            P1 = arr[print1];
                        }
                    }

                    // Slots 2 to 4 have no special case: a non-negative index always prints label,
                    // colon and value.
                    if (print2 < 0) {
                        P2 = "";
                        D2 = "";
                    } else {
                        D2 = bufx[print2] + ":";
                        if (arr[print2].equals("(null)")) {
                            P2 = "";
                        } else {
                            P2 = arr[print2];
                        }
                    }

                    if (print3 < 0) {
                        P3 = "";
                        D3 = "";
                    } else {
                        D3 = bufx[print3] + ":";
                        if (arr[print3].equals("(null)")) {
                            P3 = "";
                        } else {
                            P3 = arr[print3];
                        }
                    }
                    if (print4 < 0) {
                        P4 = "";
                        D4 = "";
                    } else {
                        D4 = bufx[print4] + ":";
                        if (arr[print4].equals("(null)")) {
                            P4 = "";
                        } else {
                            P4 = arr[print4];
                        }
                    }

                    // arg1 picks the target. The server print sends only the barcode and the copy
                    // count; the Bluetooth print gets the format code, the four values, four null
                    // arguments, the four captions and the four slot indexes.
                    if (msg.arg1 == PRINT_BQ_SERVER) {
                        serverStateFragment.sendBQ(Barstr, printnum);
                    } else if (msg.arg1 == PRINT_BQ_BT) {
                        printStateFragment.printTag(priString, printnum, Barstr, P1, P2, P3, P4, null, null, null, null, D1, D2, D3, D4,
                                print1, print2, print3, print4);
                    }
                    break;
                // Marks isTimeout first so a reply arriving later is dropped, then shows the local
                // record, unlocks the search button and the field panel, and puts the timeout text
                // in the status line.
                case SEARCH_TIMEOUT:
                    isTimeout = true;
                    searchINF(et_inf1.getText().toString().trim());
                    btn_search.setEnabled(true);
                    setEnabledAll(ll_more_info, true);
                    setState(getString(R.string.manage_zl_timeout));
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must bind the views before initData writes labels into them, and
        // the fragment fields must be assigned here before onResume calls into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zl_detail);
        mContext = this;
        initView();
        initData();
        // The intent must carry extras with an int "mode"; getExtras returns null when there are
        // none, and this line would then throw.
        mode = getIntent().getExtras().getInt("mode");

        // Opened from a scan: the server fragment is created with isSearchOnly true, adding is
        // disabled and copying enabled, and whether the barcode exists in JBZL decides between
        // update and add.
        if (mode == MODE_ADD_OR_UPDATE) {
            // 存放Fragment页面切换控制
            fm = getSupportFragmentManager();
            // 开启一个Fragment事务
            ft = fm.beginTransaction();

            serverStateFragment = new ServerStateFragment();
            Bundle data = new Bundle();
            data.putBoolean("isSearchOnly", true);
            serverStateFragment.setArguments(data);
            ft.replace(R.id.content_server, serverStateFragment);

            printStateFragment = new PrintStateFragment();
            ft.replace(R.id.content_printer, printStateFragment);

            takePhotoFragment = new MyTakePhotoFragment();
            ft.replace(R.id.content_takephoto, takePhotoFragment);

            ft.commit();
            isFromScan = true;
            add.setEnabled(false);
            copy.setEnabled(true);
            barstr = getIntent().getExtras().getString("SelectINF1");
            SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
            Cursor cursor = null;
            try {
                // Only the row count is used here; the cursor and database are closed right after,
                // and a failed query falls back to add mode.
                cursor = db.query("JBZL", INFArray, INFArray[0] + "=?", new String[]{barstr.trim()}, null, null, null);
                if (cursor.getCount() != 0) {
                    mode = MODE_UPDATE;
                } else {
                    mode = MODE_ADD;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mode = MODE_ADD;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } else {
            // 存放Fragment页面切换控制
            fm = getSupportFragmentManager();
            // 开启一个Fragment事务
            ft = fm.beginTransaction();
            serverStateFragment = new ServerStateFragment();
            Bundle data = new Bundle();
            data.putBoolean("isSearchOnly", false);
            serverStateFragment.setArguments(data);
            ft.replace(R.id.content_server, serverStateFragment);

            printStateFragment = new PrintStateFragment();
            ft.replace(R.id.content_printer, printStateFragment);

            takePhotoFragment = new MyTakePhotoFragment();
            ft.replace(R.id.content_takephoto, takePhotoFragment);

            ft.commit();
        }

        // MODE_UPDATE loads the stored row for the passed barcode; MODE_ADD opens an empty form
        // or, when a barcode was passed, fills it with that barcode and any local data.
        if (mode == MODE_UPDATE) {// 进入更新模式
            initView_update();
            initData_update();
        } else if (mode == MODE_ADD) {
            initView_add();
            // SelectINF1 may be absent; initData_add treats null or empty as a blank form.
            barstr = getIntent().getExtras().getString("SelectINF1");
            initData_add(barstr);
        }
    }

    /**
     * Binds every view and attaches listeners: text fields get InputProcess, INF6 and INF7 get
     * NumInputProcess allowing four decimal places, and the ten attribute buttons share
     * attrsClickListener.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        add = (ImageButton) findViewById(R.id.ibtn_add);
        add.setOnClickListener(this);
        copy = (ImageButton) findViewById(R.id.ibtn_copy);
        copy.setOnClickListener(this);
        tv_wc = (TextView) findViewById(R.id.tv_wc);
        // The counters are first drawn from MainActivity's current values; later refreshes go
        // through SENT_CHANGE.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ll_more_info = (LinearLayout) findViewById(R.id.ll_more_info);
        tv_inf1 = (TextView) findViewById(R.id.tv_inf1);
        tv_inf2 = (TextView) findViewById(R.id.tv_inf2);
        tv_inf3 = (TextView) findViewById(R.id.tv_inf3);
        tv_inf4 = (TextView) findViewById(R.id.tv_inf4);
        tv_inf5 = (TextView) findViewById(R.id.tv_inf5);
        tv_inf6 = (TextView) findViewById(R.id.tv_inf6);
        tv_inf7 = (TextView) findViewById(R.id.tv_inf7);
        tv_inf8 = (TextView) findViewById(R.id.tv_inf8);
        tv_inf9 = (TextView) findViewById(R.id.tv_inf9);
        tv_inf10 = (TextView) findViewById(R.id.tv_inf10);
        tv_inf11 = (TextView) findViewById(R.id.tv_inf11);
        et_inf1 = (EditText) findViewById(R.id.et_inf1);
        InputProcess see_inf1 = new InputProcess(et_inf1);
        et_inf1.addTextChangedListener(see_inf1);
        et_inf1.setOnEditorActionListener(see_inf1);
        et_inf1.setOnKeyListener(see_inf1);
        et_inf2 = (EditText) findViewById(R.id.et_inf2);
        InputProcess see_inf2 = new InputProcess(et_inf2);
        et_inf2.addTextChangedListener(see_inf2);
        et_inf2.setOnEditorActionListener(see_inf2);
        et_inf2.setOnKeyListener(see_inf2);
        et_inf3 = (EditText) findViewById(R.id.et_inf3);
        InputProcess see_inf3 = new InputProcess(et_inf3);
        et_inf3.addTextChangedListener(see_inf3);
        et_inf3.setOnEditorActionListener(see_inf3);
        et_inf3.setOnKeyListener(see_inf3);
        et_inf4 = (EditText) findViewById(R.id.et_inf4);
        InputProcess see_inf4 = new InputProcess(et_inf4);
        et_inf4.addTextChangedListener(see_inf4);
        et_inf4.setOnEditorActionListener(see_inf4);
        et_inf4.setOnKeyListener(see_inf4);
        et_inf5 = (EditText) findViewById(R.id.et_inf5);
        InputProcess see_inf5 = new InputProcess(et_inf5);
        et_inf5.addTextChangedListener(see_inf5);
        et_inf5.setOnEditorActionListener(see_inf5);
        et_inf5.setOnKeyListener(see_inf5);
        et_inf6 = (EditText) findViewById(R.id.et_inf6);
        NumInputProcess see_inf6 = new NumInputProcess(et_inf6, 4);
        et_inf6.addTextChangedListener(see_inf6);
        et_inf6.setOnEditorActionListener(see_inf6);
        et_inf6.setOnKeyListener(see_inf6);
        et_inf7 = (EditText) findViewById(R.id.et_inf7);
        NumInputProcess see_inf7 = new NumInputProcess(et_inf7, 4);
        et_inf7.addTextChangedListener(see_inf7);
        et_inf7.setOnEditorActionListener(see_inf7);
        et_inf7.setOnKeyListener(see_inf7);
        et_inf8 = (EditText) findViewById(R.id.et_inf8);
        InputProcess see_inf8 = new InputProcess(et_inf8);
        et_inf8.addTextChangedListener(see_inf8);
        et_inf8.setOnEditorActionListener(see_inf8);
        et_inf8.setOnKeyListener(see_inf8);
        et_inf9 = (EditText) findViewById(R.id.et_inf9);
        InputProcess see_inf9 = new InputProcess(et_inf9);
        et_inf9.addTextChangedListener(see_inf9);
        et_inf9.setOnEditorActionListener(see_inf9);
        et_inf9.setOnKeyListener(see_inf9);
        et_inf10 = (EditText) findViewById(R.id.et_inf10);
        InputProcess see_inf10 = new InputProcess(et_inf10);
        et_inf10.addTextChangedListener(see_inf10);
        et_inf10.setOnEditorActionListener(see_inf10);
        et_inf10.setOnKeyListener(see_inf10);
        et_inf11 = (EditText) findViewById(R.id.et_inf11);
        InputProcess see_inf11 = new InputProcess(et_inf11);
        et_inf11.addTextChangedListener(see_inf11);
        et_inf11.setOnEditorActionListener(see_inf11);
        et_inf11.setOnKeyListener(see_inf11);
        ibtn_attrs2 = (ImageButton) findViewById(R.id.ibtn_attrs2);
        ibtn_attrs2.setOnClickListener(attrsClickListener);
        ibtn_attrs3 = (ImageButton) findViewById(R.id.ibtn_attrs3);
        ibtn_attrs3.setOnClickListener(attrsClickListener);
        ibtn_attrs4 = (ImageButton) findViewById(R.id.ibtn_attrs4);
        ibtn_attrs4.setOnClickListener(attrsClickListener);
        ibtn_attrs5 = (ImageButton) findViewById(R.id.ibtn_attrs5);
        ibtn_attrs5.setOnClickListener(attrsClickListener);
        ibtn_attrs6 = (ImageButton) findViewById(R.id.ibtn_attrs6);
        ibtn_attrs6.setOnClickListener(attrsClickListener);
        ibtn_attrs7 = (ImageButton) findViewById(R.id.ibtn_attrs7);
        ibtn_attrs7.setOnClickListener(attrsClickListener);
        ibtn_attrs8 = (ImageButton) findViewById(R.id.ibtn_attrs8);
        ibtn_attrs8.setOnClickListener(attrsClickListener);
        ibtn_attrs9 = (ImageButton) findViewById(R.id.ibtn_attrs9);
        ibtn_attrs9.setOnClickListener(attrsClickListener);
        ibtn_attrs10 = (ImageButton) findViewById(R.id.ibtn_attrs10);
        ibtn_attrs10.setOnClickListener(attrsClickListener);
        ibtn_attrs11 = (ImageButton) findViewById(R.id.ibtn_attrs11);
        ibtn_attrs11.setOnClickListener(attrsClickListener);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        tv_state = (TextView) findViewById(R.id.tv_state);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        // Same order as INF, so the permission loop below can hide showEdt.get(i) for the flag at
        // index i.
        showEdt.add(et_inf3);
        showEdt.add(et_inf4);
        showEdt.add(et_inf5);
        showEdt.add(et_inf6);
        showEdt.add(et_inf7);
        showEdt.add(et_inf8);
        showEdt.add(et_inf9);
        showEdt.add(et_inf10);
        showEdt.add(et_inf11);

        // 子账号无权限的资料项隐藏
        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // Example: with the flag INF5 stored as false and user "02", cmdNums[2] is false and
        // et_inf5 becomes INVISIBLE, keeping its space in the layout; for user "01" nothing is
        // hidden. Flags default to true, so a missing key leaves the field shown.
        userName = spf.getString("UserName", "01");
        cmdNums = new boolean[INF.length];
        for (int i = 0; i < INF.length; i++) {
            cmdNums[i] = spf.getBoolean(INF[i], true);
            if (!cmdNums[i]) {
                if (!userName.equals("01"))
                    showEdt.get(i).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Loads the device id, the image base URL from MMKV and the eleven field labels; labels come
     * from the local title table when it returns anything, otherwise from the string resources.
     */
    private void initData() {

        androidID = log.androidID;
        img_base_url = MMKVUtil.decodeString("IMG_BASE_URL", "");

        infTilte = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        size = infTilte.size();
        // The title table is expected to hold eleven titles in field order, since the labels below
        // read bufx[0] through bufx[10].
        if (size > 0) {
            bufx = infTilte.toArray(new String[size]);
        } else {
            bufx = new String[]{getString(R.string.zl_INF1), getString(R.string.zl_INF2), getString(R.string.zl_INF3), getString(R.string.zl_INF4),
                    getString(R.string.zl_INF5), getString(R.string.zl_INF6), getString(R.string.zl_INF7), getString(R.string.zl_INF8),
                    getString(R.string.zl_INF9), getString(R.string.zl_INF10), getString(R.string.zl_INF11),};
        }
        tv_inf1.setText(bufx[0]);
        tv_inf2.setText(bufx[1]);
        tv_inf3.setText(bufx[2]);
        tv_inf4.setText(bufx[3]);
        tv_inf5.setText(bufx[4]);
        tv_inf6.setText(bufx[5]);
        tv_inf7.setText(bufx[6]);
        tv_inf8.setText(bufx[7]);
        tv_inf9.setText(bufx[8]);
        tv_inf10.setText(bufx[9]);
        tv_inf11.setText(bufx[10]);
    }

    /**
     * 初始化界面更新模式
     */
    private void initView_update() {
        // Update mode locks the barcode field, which keys the stored row, hides the scan and reset
        // buttons and shows delete, print, add and copy.
        title.setText(getString(R.string.manage_zl_detail_title));
        add.setVisibility(View.VISIBLE);
        copy.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.VISIBLE);
        btn_print.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.INVISIBLE);
        et_inf1.setEnabled(false);
        et_inf1.setFocusable(false);
        et_inf1.setFocusableInTouchMode(false);
        ibtn_scan.setVisibility(View.GONE);
    }

    /**
     * 初始化界面增加模式
     */
    private void initView_add() {
        // Add mode unlocks and focuses the barcode field; the camera scan button is shown only
        // when MainActivity.isCamera() is true.
        title.setText(getString(R.string.manage_zl_add_title));
        add.setVisibility(View.INVISIBLE);
        copy.setVisibility(View.INVISIBLE);
        btn_delete.setVisibility(View.INVISIBLE);
        btn_print.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.VISIBLE);
        et_inf1.setEnabled(true);
        et_inf1.setFocusable(true);
        et_inf1.setFocusableInTouchMode(true);
        et_inf1.requestFocus();
        if (MainActivity.isCamera()) {
            ibtn_scan.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据更新模式，根据扫描条码获取当前选中的id
     */
    private void initData_update() {
        // Shows the passed barcode and loads its stored values into arr and the fields; the online
        // query follows later from onResume.
        Bundle bundle = getIntent().getExtras();
        barstr = bundle.getString("SelectINF1");
        et_inf1.setText(barstr);
        searchINF(barstr);
    }

    /**
     * 初始化数据增加模式，根据扫描条码获取当前选中的id
     */
    private void initData_add(String barcode) {
        // With a barcode the form is filled from the local row if one exists, otherwise searchINF
        // clears the other fields and shows a no-data toast; without a barcode every field is
        // emptied.
        if (!TextUtils.isEmpty(barcode)) {
            et_inf1.setText(barcode);
            searchINF(barcode);
        } else {
            et_inf1.setText("");
            et_inf2.setText("");
            et_inf3.setText("");
            et_inf4.setText("");
            et_inf5.setText("");
            et_inf6.setText("");
            et_inf7.setText("");
            et_inf8.setText("");
            et_inf9.setText("");
            et_inf10.setText("");
            et_inf11.setText("");
        }
    }

    /**
     * Unlike initData_add, the other ten fields are left as they are, so the copied values stay
     * and only a new barcode has to be entered; the copy button passes an empty string.
     */
    private void initData_copy(String oldBarcode) {
        et_inf1.setText(oldBarcode);
        et_inf1.requestFocus();
        Toast.makeText(mContext, R.string.copyInf, Toast.LENGTH_SHORT).show();
    }

    /**
     * 生命周期onResume()
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");

        super.onResume();
        // The first search waits 1000 ms. If the barcode field is editable (add mode) it goes
        // through the search button, which also loads the image; if locked (update mode) it
        // queries directly with the fixed code CK001 and disables the panel until serverResult or
        // the timeout unlocks it.
        if (isFirst) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    if (et_inf1.isEnabled()) {
                        btn_search.performClick();
                    } else {
                        if (et_inf1.getText().toString().trim().equals("")) {
                            Toast.makeText(mContext, getResources().getString(R.string.BAR), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_search.setEnabled(false);
                            setEnabledAll(ll_more_info, false);
                            onlineINF(et_inf1.getText().toString().trim(), "CK001");
                        }
                    }
                }
            }, 1000);
            isFirst = false;

            // Loads the image named after the barcode: the local file PICTURE_DIR/<name>.jpg and
            // the remote img_base_url + <name>.jpg, where <name> is the barcode passed through
            // PicFileCheck.solveFileName.
            if (!StringUtils.isEmpty(et_inf1.getText().toString().trim())) {
                takePhotoFragment.showImgOnline(Constants.PICTURE_DIR + "/" + PicFileCheck.solveFileName(et_inf1.getText().toString().trim())
                        + ".jpg", img_base_url + PicFileCheck.solveFileName(et_inf1.getText().toString().trim()) + ".jpg");
            }
        }

        // Extra images are offered in update mode only; add mode turns them off.
        if (mode == MODE_UPDATE) {
            takePhotoFragment.setMore(true);
        } else if (mode == MODE_ADD) {
            takePhotoFragment.setMore(false);
        }
    }

    /**
     * 清空返回的服务器资料
     */
    private void cleanInfo() {
        // Clears INF2..INF11 but keeps the barcode, so a failed lookup leaves the entered barcode
        // in place.
        et_inf2.setText("");
        et_inf3.setText("");
        et_inf4.setText("");
        et_inf5.setText("");
        et_inf6.setText("");
        et_inf7.setText("");
        et_inf8.setText("");
        et_inf9.setText("");
        et_inf10.setText("");
        et_inf11.setText("");
    }

    /**
     * Checks only INF6 and INF7 against DecimalFormatUtil.outOfRange. A value that fails to parse,
     * for example an empty field, is caught and accepted, so only a parseable number that is out
     * of range blocks the save.
     */
    private boolean checkNumber() {
        try {
            Double number = Double.parseDouble(
                    et_inf6.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(number)) {
                Toast.makeText(mContext,
                        tv_inf6.getText().toString().trim() + "数值过大",
                        Toast.LENGTH_SHORT).show();
                et_inf6.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Double number = Double.parseDouble(
                    et_inf7.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(number)) {
                Toast.makeText(mContext,
                        tv_inf7.getText().toString().trim() + "数值过大",
                        Toast.LENGTH_SHORT).show();
                et_inf7.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Moves focus after Enter in field v. The cases have no break: each tries to focus the next
     * field and returns when it is enabled, otherwise control drops into the next case and tries
     * the field after it. Example: Enter in INF3 while INF4 is disabled focuses INF5. Reaching
     * INF11 clicks save if it is enabled and hides the keyboard; any exception, such as no focused
     * window, is ignored.
     */
    private void forward(int v) {
        Log.i(TAG, "forward");
        try {
            switch (v) {
                case R.id.et_inf1:

                    Log.i(TAG, "forward et_inf1");
                    // A confirmation sound plays for every Enter in the barcode field, before the
                    // search or focus move.
                    MainActivity.playScanOK(mContext);

                    /**
                     * 执行焦点的迁移动作
                     */
                    if (!isCopy) {
                        // Normally Enter in the barcode field starts an online search; if the
                        // search button is disabled because a query is running, control falls
                        // through and focus moves on to INF2.
                        if (findViewById(R.id.btn_search).isEnabled()) {
                            findViewById(R.id.btn_search).performClick();
                            return;
                        }
                    } else {
                        // In copy mode the search is skipped, since a lookup would overwrite or
                        // clear the copied values.
                        if (findViewById(R.id.et_inf2).isEnabled()) {
                            findViewById(R.id.et_inf2).requestFocus();
                            return;
                        }
                    }

                case R.id.et_inf2:
                    Log.i(TAG, "forward et_inf2");
                    if (findViewById(R.id.et_inf3).isEnabled()) {
                        findViewById(R.id.et_inf3).requestFocus();
                        return;
                    }
                case R.id.et_inf3:
                    Log.i(TAG, "forward et_inf3");
                    if (findViewById(R.id.et_inf4).isEnabled()) {
                        findViewById(R.id.et_inf4).requestFocus();
                        return;
                    }
                case R.id.et_inf4:
                    Log.i(TAG, "forward et_inf4");
                    if (findViewById(R.id.et_inf5).isEnabled()) {
                        findViewById(R.id.et_inf5).requestFocus();
                        return;
                    }
                case R.id.et_inf5:
                    Log.i(TAG, "forward et_inf5");
                    if (findViewById(R.id.et_inf6).isEnabled()) {
                        findViewById(R.id.et_inf6).requestFocus();
                        return;
                    }
                case R.id.et_inf6:
                    Log.i(TAG, "forward et_inf6");
                    if (findViewById(R.id.et_inf7).isEnabled()) {
                        findViewById(R.id.et_inf7).requestFocus();
                        return;
                    }
                case R.id.et_inf7:
                    Log.i(TAG, "forward et_inf7");
                    if (findViewById(R.id.et_inf8).isEnabled()) {
                        findViewById(R.id.et_inf8).requestFocus();
                        return;
                    }
                case R.id.et_inf8:
                    Log.i(TAG, "forward et_inf8");
                    if (findViewById(R.id.et_inf9).isEnabled()) {
                        findViewById(R.id.et_inf9).requestFocus();
                        return;
                    }
                case R.id.et_inf9:
                    Log.i(TAG, "forward et_inf9");
                    if (findViewById(R.id.et_inf10).isEnabled()) {
                        findViewById(R.id.et_inf10).requestFocus();
                        return;
                    }
                case R.id.et_inf10:
                    Log.i(TAG, "forward et_inf10");
                    if (findViewById(R.id.et_inf11).isEnabled()) {
                        findViewById(R.id.et_inf11).requestFocus();
                        return;
                    }
                case R.id.et_inf11:
                    Log.i(TAG, "forward et_inf11");
                    Log.i(TAG, "触发保存按钮");
                    // Enter in the last field triggers save; the save result decides whether the
                    // activity stays open.
                    if (findViewById(R.id.btn_save).isEnabled()) {
                        findViewById(R.id.btn_save).performClick();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            // 焦点迁移失败时忽略
        }
    }

    /**
     * 查询资料
     */
    private void searchINF(String barcodes) {
        // Loads the JBZL row whose INF1 equals the trimmed barcode into arr and shows INF2..INF11.
        // SQL NULL becomes "", and the text "(null)" is shown as empty but kept as "(null)" in
        // arr, which the print step checks for. When no row exists the fields are cleared and arr
        // keeps its previous content; errors are only logged.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
            cursor = db.query("JBZL", INFArray, INFArray[0] + "=?", new String[]{barcodes.trim()}, null, null, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                arr[0] = cursor.isNull(cursor.getColumnIndex("INF1")) ? "" : cursor.getString(cursor.getColumnIndex("INF1"));// 条码
                arr[1] = cursor.isNull(cursor.getColumnIndex("INF2")) ? "" : cursor.getString(cursor.getColumnIndex("INF2"));
                arr[2] = cursor.isNull(cursor.getColumnIndex("INF3")) ? "" : cursor.getString(cursor.getColumnIndex("INF3"));
                arr[3] = cursor.isNull(cursor.getColumnIndex("INF4")) ? "" : cursor.getString(cursor.getColumnIndex("INF4"));
                arr[4] = cursor.isNull(cursor.getColumnIndex("INF5")) ? "" : cursor.getString(cursor.getColumnIndex("INF5"));
                arr[5] = cursor.isNull(cursor.getColumnIndex("INF6")) ? "" : cursor.getString(cursor.getColumnIndex("INF6"));
                arr[6] = cursor.isNull(cursor.getColumnIndex("INF7")) ? "" : cursor.getString(cursor.getColumnIndex("INF7"));
                arr[7] = cursor.isNull(cursor.getColumnIndex("INF8")) ? "" : cursor.getString(cursor.getColumnIndex("INF8"));
                arr[8] = cursor.isNull(cursor.getColumnIndex("INF9")) ? "" : cursor.getString(cursor.getColumnIndex("INF9"));
                arr[9] = cursor.isNull(cursor.getColumnIndex("INF10")) ? "" : cursor.getString(cursor.getColumnIndex("INF10"));
                arr[10] = cursor.isNull(cursor.getColumnIndex("INF11")) ? "" : cursor.getString(cursor.getColumnIndex("INF11"));

                et_inf2.setText(arr[1].equals("(null)") ? "" : arr[1]);
                et_inf3.setText(arr[2].equals("(null)") ? "" : arr[2]);
                et_inf4.setText(arr[3].equals("(null)") ? "" : arr[3]);
                et_inf5.setText(arr[4].equals("(null)") ? "" : arr[4]);
                et_inf6.setText(arr[5].equals("(null)") ? "" : arr[5]);
                et_inf7.setText(arr[6].equals("(null)") ? "" : arr[6]);
                et_inf8.setText(arr[7].equals("(null)") ? "" : arr[7]);
                et_inf9.setText(arr[8].equals("(null)") ? "" : arr[8]);
                et_inf10.setText(arr[9].equals("(null)") ? "" : arr[9]);
                et_inf11.setText(arr[10].equals("(null)") ? "" : arr[10]);

            } else {
                cleanInfo();
                Toast.makeText(mContext, getResources().getString(R.string.NOinft), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询资料
     */
    private void onlineINF(String barcodes) {
        // Joins the parts with □; for barcode "123" it sends "QUERY□123□DH001□UD□CK001".
        String bufString = "QUERY□" + barcodes.toString().trim() + "□DH001□UD□CK001";
        isSearchinf = true;
        serverStateFragment.send(bufString, false);
    }

    /**
     * 查询资料
     */
    private void onlineINF(String barString, String cangkuString) {
        // For barcode "123" and code "CK001" it sends "QUERY□123□CK001□CX"; the replies are
        // handled in serverResult.
        String bufString = "QUERY□" + barString + "□" + cangkuString + "□CX";
        Log.i(TAG, bufString);
        isSearchinf = true;
        serverStateFragment.send(bufString, false);
    }

    /**
     * 删除资料
     */
    private void deleteZL(final String barcodes) {
        // Asks for confirmation first. On confirm it deletes the JBZL row and every JBZLAttrs row
        // with that barcode; the success toast appears only when exactly one JBZL row was removed,
        // but change is set and the activity finishes either way, returning the barcode when
        // opened from a scan.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt))
                .setMessage(getString(R.string.manage_zl_ask_delete) + "\n" + barcodes).setNegativeButton(getString(R.string.sys_cancel), null)
                .setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = null;
                        try {
                            db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                            int line = db.delete("JBZL", "INF1 = ?", new String[]{barcodes});
                            db.delete("JBZLAttrs", "Barcode = ?", new String[]{barcodes});
                            if (line == 1) {
                                Toast.makeText(mContext, getString(R.string.manage_zl_delete_success), Toast.LENGTH_SHORT).show();
                            }
                            change = true;
                            if (isFromScan) {
                                Intent data = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("result", barstr);
                                data.putExtras(bundle);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 新增资料信息
     */
    private boolean addZL() {
        // Returns true only when a new row was inserted. An empty barcode or an out-of-range
        // number returns false with a message; an existing barcode opens the cover dialog and
        // returns false, and the overwrite happens later in the COVER message if the user
        // confirms.
        getARR();
        if (!TextUtils.isEmpty(arr[0])) {
            if (!checkNumber()) {
                return false;
            } else {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                long rowID = -1;
                try {
                    db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    cursor = db.query("JBZL", INFArray, INFArray[0] + "=?", new String[]{arr[0]}, null, null, null);
                    // Existing barcode: nothing is written here; confirming posts COVER, which
                    // updates the row from freshly read fields.
                    if (cursor.getCount() > 0) {// 条码已存在，是否覆盖资料
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt)).setMessage(arr[0]
                                + getString(R.string.manage_zl_ask_cover)).setPositiveButton(getString(R.string.manage_zl_cover),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        myHandler.sendEmptyMessage(COVER);
                                    }
                                }).setNegativeButton(getString(R.string.sys_cancel), null).create().show();
                        return false;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("INF1", arr[0]); // 条码
                        values.put("INF2", arr[1]);
                        values.put("INF3", arr[2]);
                        values.put("INF4", arr[3]);
                        values.put("INF5", arr[4]);
                        values.put("INF6", arr[5]);
                        values.put("INF7", arr[6]);
                        values.put("INF8", arr[7]);
                        values.put("INF9", arr[8]);
                        values.put("INF10", arr[9]);
                        values.put("INF11", arr[10]);
                        // SQLiteDatabase.insert returns -1 on failure, which leads to the failure
                        // toast below; JBZLAttrsDao.insertOrUpdate is called with the new barcode
                        // after the insert call.
                        rowID = db.insert("JBZL", null, values);
                        new JBZLAttrsDao(mContext).insertOrUpdate(arr[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        cursor.close();
                        db.close();
                    }
                }
                // On success the record is queued for upload, the counters refreshed and the
                // screen switched to update mode with barstr set to the new barcode; the caller
                // stores the photo.
                if (rowID != -1) {
                    SentDao sentDao = new SentDao(mContext);
                    sentDao.insertZL(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10]);
                    myHandler.sendEmptyMessage(SENT_CHANGE);
                    Toast.makeText(mContext, getString(R.string.manage_zl_add_success), Toast.LENGTH_SHORT).show();
                    initView_update();
                    barstr = arr[0];
                    mode = MODE_UPDATE;
                    change = true;
                    takePhotoFragment.setMore(true);
                    return true;
                } else {
                    Toast.makeText(mContext, getString(R.string.manage_zl_add_fail), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else {
            Toast.makeText(mContext, getString(R.string.manage_zl_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 将编辑框完成的资料封装到arr
     */
    private void getARR() {
        // Copies the eleven edit fields, trimmed, into arr in column order; empty fields give "".
        arr[0] = et_inf1.getText().toString().trim();
        arr[1] = et_inf2.getText().toString().trim();
        arr[2] = et_inf3.getText().toString().trim();
        arr[3] = et_inf4.getText().toString().trim();
        arr[4] = et_inf5.getText().toString().trim();
        arr[5] = et_inf6.getText().toString().trim();
        arr[6] = et_inf7.getText().toString().trim();
        arr[7] = et_inf8.getText().toString().trim();
        arr[8] = et_inf9.getText().toString().trim();
        arr[9] = et_inf10.getText().toString().trim();
        arr[10] = et_inf11.getText().toString().trim();
    }

    /**
     * 更改资料信息
     */
    private boolean saveZL() {
        // Updates the row whose barcode is barstr, so a changed INF1 renames the row. Same
        // barcode: plain update. New barcode not yet in JBZL: rename. New barcode already present:
        // a dialog asks for another one and false is returned without writing. Example: barstr
        // "A", screen "B", no row "B": row A gets INF1 "B" and barstr becomes "B". Only an update
        // of exactly one row counts as success.
        getARR();
        if (!TextUtils.isEmpty(arr[0])) {
            if (!checkNumber()) {
                return false;
            }
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int num = -1;
            try {
                db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                // Checks whether the screen barcode arr[0] already exists; the count is used only
                // when the barcode differs from barstr.
                cursor = db.query("JBZL", INFArray, INFArray[0] + "=?", new String[]{arr[0]}, null, null, null);
                ContentValues values = new ContentValues();
                values.put("INF1", arr[0]);
                values.put("INF2", arr[1]);
                values.put("INF3", arr[2]);
                values.put("INF4", arr[3]);
                values.put("INF5", arr[4]);
                values.put("INF6", arr[5]);
                values.put("INF7", arr[6]);
                values.put("INF8", arr[7]);
                values.put("INF9", arr[8]);
                values.put("INF10", arr[9]);
                values.put("INF11", arr[10]);
                String where = "INF1 = ? ";
                String[] whereValue = {barstr};
                if (arr[0].equals(barstr)) {// 条码不更改--正常更新
                    num = db.update("JBZL", values, where, whereValue);
                } else {// 条码被更改--重命名
                    if (cursor.getCount() <= 0) {// 新条码不存在--正常更新
                        num = db.update("JBZL", values, where, whereValue);
                    } else {// 新条码已存在--提示重新输入
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt))
                                .setMessage(arr[0] + getString(R.string.manage_zl_ask_reenter)).setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    cursor.close();
                    db.close();
                }
            }
            // Success queues the record for upload and refreshes the counters as addZL does, but
            // mode stays MODE_UPDATE.
            if (num == 1) {
                SentDao sentDao = new SentDao(mContext);
                sentDao.insertZL(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10]);
                myHandler.sendEmptyMessage(SENT_CHANGE);
                Toast.makeText(mContext, getString(R.string.manage_zl_update_success), Toast.LENGTH_SHORT).show();
                change = true;
                barstr = arr[0];
                return true;
            } else {
                Toast.makeText(mContext, getString(R.string.manage_zl_update_fail), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.manage_zl_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Delete, save and the add button first require the ZL_EDIT permission through
        // SysApplication.checkUser; without it nothing else happens.
        switch (v.getId()) {
            case R.id.btn_delete:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    break;
                }
                deleteZL(barstr);
                break;
            case R.id.btn_reset:
                // Reset clears INF2..INF11 and keeps the barcode.
                et_inf2.setText("");
                et_inf3.setText("");
                et_inf4.setText("");
                et_inf5.setText("");
                et_inf6.setText("");
                et_inf7.setText("");
                et_inf8.setText("");
                et_inf9.setText("");
                et_inf10.setText("");
                et_inf11.setText("");
                break;
            case R.id.btn_save:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    break;
                }
                boolean result = false;
                // Save dispatches on mode; in add mode a successful insert also stores the photo
                // under the new barcode and leaves copy mode. A duplicate barcode returns false
                // here, and any return to the caller then comes from the COVER message instead.
                if (mode == MODE_UPDATE) {
                    result = saveZL();
                } else if (mode == MODE_ADD) {
                    result = addZL();
                    if (result) {
                        if (takePhotoFragment != null) {
                            takePhotoFragment.SaveImage(barstr);
                        }
                        if (isCopy) {
                            isCopy = false;
                        }
                    }
                }
                // Opened from a scan, a successful save returns the barcode in "result" and
                // closes.
                if (isFromScan && result) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", arr[0]);
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.btn_search:
                // An empty barcode only shows a toast. Otherwise the search button and the whole
                // more-info panel stay disabled until serverResult or the timeout message enables
                // them again.
                if (et_inf1.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, getResources().getString(R.string.BAR), Toast.LENGTH_SHORT).show();
                } else {
                    btn_search.setEnabled(false);
                    setEnabledAll(ll_more_info, false);
                    onlineINF(et_inf1.getText().toString().trim(), "CK001");
                    // The picture shown is the one named after the barcode, passed through
                    // solveFileName.
                    takePhotoFragment.showImgOnline(Constants.PICTURE_DIR + "/" + PicFileCheck.solveFileName(et_inf1.getText().toString().trim()) + ".jpg",
                            img_base_url + PicFileCheck.solveFileName(et_inf1.getText().toString().trim()) + ".jpg");
                }
                break;
            case R.id.ibtn_add:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    break;
                }
                // Starts a blank add: mode add, empty barcode, every field cleared, the photo
                // reset and extra images off.
                mode = MODE_ADD;
                initView_add();
                barstr = "";
                initData_add(barstr);
                takePhotoFragment.reSetImage();
                takePhotoFragment.setMore(false);
                break;

            case R.id.ibtn_back:
                // RESULT_OK is set only when something was written and the activity was not opened
                // from a scan, whose paths set their own result before finishing.
                if (change && !isFromScan) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.ibtn_copy:
                // Copy keeps INF2..INF11, clears only the barcode and switches to add mode; isCopy
                // changes how Enter in the barcode field behaves until the next successful save.
                isCopy = true;
                mode = MODE_ADD;
                initView_add();
                barstr = "";
                initData_copy("");
                takePhotoFragment.reSetImage();
                takePhotoFragment.setMore(false);
                break;
            case R.id.ibtn_scan:
                // The scanner result comes back in onActivityResult under SCANNIN_GREQUEST_CODE.
                Intent scanQRCode = new Intent();
                scanQRCode.setClass(mContext, CaptureActivity.class);
                scanQRCode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(scanQRCode, SCANNIN_GREQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // The scanned text replaces the barcode field and is selected, so the next scan or
                // typed text replaces it.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_inf1.setText(result);
                    et_inf1.requestFocus();
                    et_inf1.selectAll();
                }
                break;
            // Request 104 comes from onClickMoreImage; the local main image is reloaded whatever
            // the result code.
            case 104:
                if (!StringUtils.isEmpty(et_inf1.getText().toString().trim())) {
                    takePhotoFragment.showImgOffline(Constants.PICTURE_DIR + "/" + PicFileCheck.solveFileName(et_inf1.getText().toString().trim())
                            + ".jpg");
                }
                break;
            // Request from onClickShowPicture: the local image is reloaded only when that screen
            // returned RESULT_OK.
            case SHOW_PICTURE_MULTIPLE:
                if (resultCode == RESULT_OK) {
                    takePhotoFragment.showImgOffline(Constants.PICTURE_DIR + "/" + PicFileCheck.solveFileName(et_inf1.getText().toString().trim())
                            + ".jpg");
                }
                break;
            // Other request codes, such as 35 from the UpShow start in calibration, are not
            // handled here.
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hardware back acts like the title-bar back button and consumes the key; other keys return
     * false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (change && !isFromScan) {
                    setResult(RESULT_OK);
                }
                finish();
                return true;
        }
        return false;
    }

    /**
     * Routes Enter to forward for a text field. Enter can arrive three ways: as \r or \n inside
     * the text, as a hardware Enter key, or as a keyboard next or done action. The constructor
     * accepts only a TextView.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private TextView view;

        public InputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            else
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
            Log.i(TAG, "afterTextChanged");
            // Only non-blank text that contains a carriage return or line feed moves focus.
            String NowBarstr = s.toString();
            if (!NowBarstr.trim().isEmpty()) {
                Log.i(TAG, "NowBarstr:" + NowBarstr);
                if (NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {
                    Log.i(TAG, "输入回车或换行");
                    forward(view.getId());
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey");
            // Both halves of an Enter press are consumed, but only the key-down calls forward, so
            // one press moves focus once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                forward(view.getId());
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction");
            // Keyboard next and done actions are handled like Enter; other actions are left to the
            // system.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                forward(view.getId());
                return true;
            }
            return false;
        }

    }

    /**
     * Checks INF6 and INF7 as signed decimal numbers while typing and moves on with Enter.
     * beforeTextChanged saves the text before the edit and the unchanged prefix, onTextChanged
     * records a single typed character, and afterTextChanged checks the whole text, reverting to
     * the prefix when it is invalid.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * OldNum is the whole text before the edit; NoChange is the part before the edit position,
         * used as the fallback after invalid input.
         */
        String OldNum = "", NoChange = "";
        String EnterFlag, isNumERR;
        /**
         * 0 marks a pure deletion, which skips the check in afterTextChanged.
         */
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        private EditText view;
        String input;
        /**
         * Maximum digits after the decimal point, 2 by default; initView passes 4.
         */
        private int xs = 2;
        /**
         * Index of the first '.', or -1 when there is none.
         */
        int PointIndex = 0;// 小数点所在位置 从0开始

        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            else
                this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            else
                this.view = (EditText) view;
            this.xs = xs;
        }

        /**
         * Records the character only when exactly one was inserted and nothing replaced: typing
         * "5" after "12" gives start 2, before 0, count 1 and input "5", while pasting two
         * characters leaves input "".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            if (before == 0 && count == 1) {
                input = view.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        /**
         * count > 0 with after == 0 means characters were removed and none added.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;
            if (count > 0 && after == 0)
                DeleteFlag = 0;//如果删除则不进入afterTextChanged()操作
            // 修改位置之前未变化的内容
            NoChange = s.toString().substring(0, start);

            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        /**
         * Moves the cursor to the end on every change. Rejected: a leading '.', any character
         * other than digits, '.', '-', CR and LF, a second '.', a '.' right after '-', a '-' not
         * at the start, and more than xs decimals. Example with xs 4: typing "6" after "1.2345"
         * gives five decimals, so the text is set back to NoChange "1.2345". Setting the text runs
         * this watcher again on the restored value.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0)
                return;

            NowNum = view.getText().toString();
            len = NowNum.length();
            view.setSelection(len);
            isNumERR = "N";// 默认无错误

            PointIndex = NowNum.indexOf(".");//-1表示没有
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {//输入内容中有回车、换行符
                EnterFlag = "Y";
            }
            // Because a leading '.' is rejected here, any '.' met in the loop has i >= 1, so
            // charAt(i - 1) below stays in range.
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    if (charnum < 48 || charnum > 57) {//不是0-9
                        if (charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {//也不是小数点、负号、回车或换行
                            isNumERR = "Y";
                            break;
                        }
                    }

                    if (charnum == 46) {//出现两个点或小数点前是-号
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        isNumERR = "Y";
                        break;
                    } else if ((charnum == 13 || charnum == 10) && i == (len - 1)) {
                        EnterFlag = "Y";
                    } else {// 小数位数不超过xs位
                        // len - PointIndex - 1 counts the characters after the point, for example
                        // 3 for "1.234".
                        if (PointIndex != -1 && (len - PointIndex - 1) > xs) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            // An invalid edit leaves only the trimmed prefix. A valid edit ending in Enter that
            // trims to empty is replaced by the earlier text when there was one, or cleared; a
            // non-empty field then moves focus on.
            if (isNumERR.equals("Y")) {
                view.setText(NoChange.trim());
            } else if (EnterFlag.equals("Y")) {//输入完成并回车时触发

                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    view.setText(OldNum.trim());
                } else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }

                if ((!view.getText().toString().trim().isEmpty())) {
                    forward(view.getId());
                }
            }
        }

        /**
         * Unlike InputProcess, Enter moves on only when the field holds non-blank text, so an
         * empty number field keeps focus.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if ((!view.getText().toString().trim().isEmpty())) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        /**
         * Same rule for the keyboard next and done actions.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);

            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                if ((!view.getText().toString().trim().isEmpty())) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

    }

    private void setState(String str) {
        tv_state.setText(str);
    }

    /**
     * Sets the enabled state of the view and, for a container, of every view below it, so one call
     * locks or unlocks the whole more-info panel.
     */
    private static void setEnabledAll(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledAll(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Interprets one server reply for the current barcode and fills the form; returns false when a
     * checksum does not match or GBK encoding fails, which makes serverResult fall back to the
     * local record. The reply forms are tried in order and the first match wins: the
     * talkAndroidJBZL form, the no-such-barcode form, a form whose first comma field matches the
     * barcode, a candidate list, and the talkNew form. A reply matching none of them returns true
     * and changes nothing.
     */
    private boolean calibration(String resultStr) {

        String sqlString = new String();
        // For device id D and barcode B the prefixes are "talk□D□B" for the candidate list,
        // "talk□D□B,无-" for the no-such-barcode reply and "talkNew□D□" for the talkNew form.
        sqlString = String.format("talk□%s□%s", androidID, et_inf1.getText().toString().trim());
        String checkStr = new String();
        checkStr = String.format("talk%s%s%s%s,", "□", androidID, "□条码,", et_inf1.getText().toString().trim());
        String onlyingStr = new String();
        onlyingStr = String.format("talk%s%s%s%s,%s", "□", androidID, "□", et_inf1.getText().toString().trim(), "无-");
        String NewStr = new String();
        NewStr = String.format("talkNew%s%s%s", "□", androidID, "□");
        if (resultStr.startsWith("talkAndroidJBZL")) {
            // The part before ■ is the payload and the part after it is the checksum: SYS.crc_r
            // over the GBK bytes of the payload, modulo 99, must equal that number. Example: if
            // crc_r gives 250, the reply must carry 52, since 250 % 99 = 52.
            String[] buf = SYS.splitString(resultStr.trim(), "■");
            Log.e("JBZL", resultStr + ":" + buf[0]);
            int len;
            try {
                len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
            } catch (UnsupportedEncodingException e1) {
                return false;
            }
            len = len % 99;
            if (len != Integer.parseInt(buf[1].trim())) {
                Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Payload fields are split on □. When field 1 holds the no-data marker, the fields are
            // cleared and the local record is shown; otherwise fields 2..11 fill INF2..INF11, with
            // "(null)" shown as empty.
            String[] string = SYS.splitString(buf[0], "□");
            if (string[1].equals("无---")) {// 服务器端无该资料
                cleanInfo();
                searchINF(et_inf1.getText().toString().trim());
                setState(getString(R.string.manage_zl_not_online_data));
            } else {
                et_inf2.setText(string[2].equals("(null)") ? "" : string[2]);
                et_inf3.setText(string[3].equals("(null)") ? "" : string[3]);
                et_inf4.setText(string[4].equals("(null)") ? "" : string[4]);
                et_inf5.setText(string[5].equals("(null)") ? "" : string[5]);
                et_inf6.setText(string[6].equals("(null)") ? "" : string[6]);
                et_inf7.setText(string[7].equals("(null)") ? "" : string[7]);
                et_inf8.setText(string[8].equals("(null)") ? "" : string[8]);
                et_inf9.setText(string[9].equals("(null)") ? "" : string[9]);
                et_inf10.setText(string[10].equals("(null)") ? "" : string[10]);
                et_inf11.setText(string[11].equals("(null)") ? "" : string[11]);
                setState(getString(R.string.scan_state_online_data));
            }

        } else if (SYS.indexofString(resultStr, onlyingStr)) {// 无此条码
            // The server reports no such barcode: the fields are refilled from the local table and
            // the status says no online data.
            searchINF(et_inf1.getText().toString().trim());
            setState(getString(R.string.manage_zl_not_online_data));

        } else {
            // check confirms the reply is for this device and barcode before its values are used.
            if (check(resultStr)) {// 返回结果与当前条码匹配
                String[] buf = SYS.splitString(resultStr.trim(), "■");
                try {
                    int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                    len = len % 99;
                    if (len != Integer.parseInt(buf[1].trim())) {
                        Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "len:" + len + "buf[1].trim()" + buf[1].trim());
                        return false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
                // Comma fields alternate title and value from index 2: for INFn the title is at
                // 2n-2 and the value at 2n-1, so INF2 uses 2 and 3 and INF11 uses 20 and 21. The
                // titles replace the labels on screen but not bufx, so printed captions keep the
                // local labels.
                String[] string = SYS.splitString(buf[0], ",");// 标题与资料交替排列
                tv_inf2.setText(string[2]);// 动态更新标题
                tv_inf3.setText(string[4]);
                tv_inf4.setText(string[6]);
                tv_inf5.setText(string[8]);
                tv_inf6.setText(string[10]);
                tv_inf7.setText(string[12]);
                tv_inf8.setText(string[14]);
                tv_inf9.setText(string[16]);
                tv_inf10.setText(string[18]);
                tv_inf11.setText(string[20]);
                et_inf2.setText(string[3].equals("(null)") ? "" : string[3]);
                et_inf3.setText(string[5].equals("(null)") ? "" : string[5]);
                et_inf4.setText(string[7].equals("(null)") ? "" : string[7]);
                et_inf5.setText(string[9].equals("(null)") ? "" : string[9]);
                et_inf6.setText(string[11].equals("(null)") ? "" : string[11]);
                et_inf7.setText(string[13].equals("(null)") ? "" : string[13]);
                et_inf8.setText(string[15].equals("(null)") ? "" : string[15]);
                et_inf9.setText(string[17].equals("(null)") ? "" : string[17]);
                et_inf10.setText(string[19].equals("(null)") ? "" : string[19]);
                et_inf11.setText(string[21].equals("(null)") ? "" : string[21]);
                setState(getString(R.string.scan_state_online_data));

            } else if (SYS.indexofString(resultStr, sqlString)) {// 搜索此条码
                // Candidate list: the third □ part is split on commas. The no-data marker in entry
                // 1 falls back to the local record; otherwise the entries from index 2 on, except
                // the last, have ○ removed and go to UpShow as "request" with request code 35.
                // Example: six comma entries pass entries 2, 3 and 4.
                Log.e("old name", resultStr);
                String[] strArr = SYS.splitString(resultStr.trim(), "□");
                String[] buf = SYS.splitString(strArr[2], ",");
                if (buf[1].trim().equals("无--")) {
                    cleanInfo();
                    searchINF(et_inf1.getText().toString().trim());
                    setState(getString(R.string.manage_zl_not_online_data));
                } else {
                    buf = Arrays.copyOfRange(buf, 2, buf.length);
                    List<String> request = new ArrayList<String>();
                    for (int k = 0; k < buf.length - 1; k++) {
                        request.add(buf[k].replace("○", "").trim());
                    }
                    Intent intentshow = new Intent(this, UpShow.class);
                    intentshow.putExtra("request", (ArrayList<String>) request);
                    startActivityForResult(intentshow, 35);
                }
            } else if (SYS.indexofString(resultStr, NewStr)) {
                // talkNew form: checksum as above, then □ fields 2..12 are tested; all empty means
                // no server data and the local record is shown, otherwise fields 3..12 fill
                // INF2..INF11. Any exception in this branch returns false.
                String[] buf = SYS.splitString(resultStr.trim(), "■");
                try {
                    int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                    len = len % 99;
                    if (len != Integer.parseInt(buf[1].trim())) {
                        Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    String[] string = SYS.splitString(buf[0], "□");

                    boolean isNOT = true;// 全都是空
                    for (int i = 0; i < 11; i++) {
                        if (!string[i + 2].equals(""))
                            isNOT = false;
                    }

                    if (isNOT) {// 服务器端无该资料
                        searchINF(et_inf1.getText().toString().trim());
                        setState(getString(R.string.manage_zl_not_online_data));
                    } else {
                        et_inf2.setText(string[3].equals("(null)") ? "" : string[3]);
                        et_inf3.setText(string[4].equals("(null)") ? "" : string[4]);
                        et_inf4.setText(string[5].equals("(null)") ? "" : string[5]);
                        et_inf5.setText(string[6].equals("(null)") ? "" : string[6]);
                        et_inf6.setText(string[7].equals("(null)") ? "" : string[7]);
                        et_inf7.setText(string[8].equals("(null)") ? "" : string[8]);
                        et_inf8.setText(string[9].equals("(null)") ? "" : string[9]);
                        et_inf9.setText(string[10].equals("(null)") ? "" : string[10]);
                        et_inf10.setText(string[11].equals("(null)") ? "" : string[11]);
                        et_inf11.setText(string[12].equals("(null)") ? "" : string[12]);
                        setState(getString(R.string.scan_state_online_data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * True only when the reply matches talk□D□ for this device and the second comma field of its
     * payload equals the barcode on screen; a reply with too few fields is caught and returns
     * false.
     */
    private boolean check(String resultStr) {
        String sqlString = new String();
        sqlString = String.format("talk%s%s%s", "□", androidID, "□");
        if (SYS.indexofString(resultStr, sqlString)) {
            String[] string = SYS.splitString(resultStr.trim(), "■");
            try {
                string = SYS.splitString(string[0], ",");
                // 与第一个输入值进行比较
                if (string[1].equals(et_inf1.getText().toString().trim()))
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stops the timer and any pending task so no SEARCH_TIMEOUT message is posted after the
     * activity is gone.
     */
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
        super.onDestroy();
    }

    /**
     * Callback from ServerStateFragment. Code 1 shows the local record, unlocks the form and sets
     * the online-error status. Code 2 sets the waiting status and arms a fresh timeout of
     * Constants.WAIT_TIME milliseconds. Code 3 parses the reply. Code 4 refreshes the counters;
     * codes 5 and 6 show the text as a toast.
     */
    @Override
    public void serverResult(int what, String result) {
        switch (what) {
            case 1:
                searchINF(et_inf1.getText().toString().trim());
                btn_search.setEnabled(true);
                setEnabledAll(ll_more_info, true);
                setState(getString(R.string.kc_search_online_error));
                break;
            case 2:
                setState(getString(R.string.kc_search_online_wait));
                isTimeout = false;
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
                // Timer.schedule throws once the timer has been cancelled; the exception is logged
                // and no timeout is armed.
                try {
                    timer.schedule(task, Constants.WAIT_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // A reply after the timeout is ignored, since the local record is already on
                // screen and the form unlocked.
                if (!isTimeout) {
                    btn_search.setEnabled(true);
                    setEnabledAll(ll_more_info, true);
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    if (!calibration(result.trim())) {
                        // A failed parse sets the validation status text and shows the local
                        // record instead.
                        setState(getString(R.string.kc_search_online_validation));
                        searchINF(et_inf1.getText().toString().trim());
                    }
                }
                break;
            case 4:
                myHandler.sendEmptyMessage(SENT_CHANGE);
                break;
            case 5:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Only code 1 from the print fragment is shown, as a toast; other codes are ignored.
     */
    @Override
    public void printResult(int what, String result) {
        switch (what) {
            case 1:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void printStopOthers() {
    }

    /**
     * Tells the photo fragment which record the edited image belongs to: in update mode the
     * current barcode, otherwise "add" with no barcode, and the image is then saved under the
     * barcode after a successful add.
     */
    @Override
    public void onClickEditImage() {
        if (takePhotoFragment != null) {
            takePhotoFragment.ClickEditImage();
            if (mode == MODE_UPDATE) {
                takePhotoFragment.setZL("update", et_inf1.getText().toString().trim());
            } else {
                takePhotoFragment.setZL("add", null);
            }
        }
    }

    /**
     * Opens ImageMoreActivity for the current barcode under request code 104; onActivityResult
     * reloads the main image when it returns.
     */
    @Override
    public void onClickMoreImage() {
        Intent intentMore = new Intent();
        intentMore.setClass(mContext, ImageMoreActivity.class);
        intentMore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundleout = new Bundle();
        bundleout.putString("bar", et_inf1.getText().toString().trim());
        intentMore.putExtras(bundleout);
        startActivityForResult(intentMore, 104);
    }

    @Override
    public void onClickShowPicture() {
        if (mode == MODE_UPDATE) {
            String barcode = PicFileCheck.solveFileName(et_inf1.getText().toString().trim());
            Intent intent = new Intent(mContext, ShowPictureMultiple.class);
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图2"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图3"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图4"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图5"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图6"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图7"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图8"));
            urls.add(Constants.PICTURE_DIR + "/"
                    + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcode + "@多图9"));
            intent.putExtra("urls", urls);
            intent.putExtra("position", 0);
            intent.putExtra("showManageBtn", true);
            intent.putExtra("bar", et_inf1.getText().toString().trim());
            startActivityForResult(intent, SHOW_PICTURE_MULTIPLE);
        } else if (mode == MODE_ADD) {
            takePhotoFragment.showPictureOne();
        }
    }

    /**
     * Fills a field from its stored option list. The field's on-screen label is the lookup key for
     * JBZLAttrsDao; the options appear in a multi-choice dialog with nothing ticked, and confirm
     * writes the ticked options joined by single spaces, for example "red large". Confirming with
     * nothing ticked leaves the field unchanged; an empty option list shows a toast.
     */
    private View.OnClickListener attrsClickListener = new View.OnClickListener() {
        // Kept so a second tap while the dialog is open does nothing.
        AlertDialog dialog = null;

        @Override
        public void onClick(final View v) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            String key = "";
            switch (v.getId()) {
                case R.id.ibtn_attrs2:
                    key = tv_inf2.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs3:
                    key = tv_inf3.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs4:
                    key = tv_inf4.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs5:
                    key = tv_inf5.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs6:
                    key = tv_inf6.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs7:
                    key = tv_inf7.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs8:
                    key = tv_inf8.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs9:
                    key = tv_inf9.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs10:
                    key = tv_inf10.getText().toString().trim();
                    break;
                case R.id.ibtn_attrs11:
                    key = tv_inf11.getText().toString().trim();
                    break;
            }

            final List<String> list = new JBZLAttrsDao(mContext).serarchJBZLAttrs(key);

            if (list.size() > 0) {
                // AlertDialog records the ticks in this array, which the confirm handler reads.
                final boolean[] checkedItems = new boolean[list.size()];
                final String[] strs = new String[list.size()];
                list.toArray(strs);
                dialog = new AlertDialog.Builder(mContext).setTitle(key)
                        .setMultiChoiceItems(strs, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        }).setNegativeButton(mContext.getString(R.string.sys_cancel), null)
                        .setPositiveButton(mContext.getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String showText = "";
                                for (int i = 0; i < list.size(); i++) {
                                    if (checkedItems[i]) {
                                        showText += strs[i] + " ";
                                    }
                                }
                                showText = showText.trim();
                                if (showText.isEmpty()) {
                                    return;
                                }

                                // v is the tapped button, so the text goes to the field that
                                // belongs to it.
                                switch (v.getId()) {
                                    case R.id.ibtn_attrs2:
                                        et_inf2.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs3:
                                        et_inf3.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs4:
                                        et_inf4.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs5:
                                        et_inf5.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs6:
                                        et_inf6.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs7:
                                        et_inf7.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs8:
                                        et_inf8.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs9:
                                        et_inf9.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs10:
                                        et_inf10.setText(showText);
                                        break;
                                    case R.id.ibtn_attrs11:
                                        et_inf11.setText(showText);
                                        break;
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                Toast.makeText(mContext, R.string.noOptions, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Label count read in initPrintBQ.
     */
    int printcount = 0;
    /**
     * Print format code read from the isPrint setting; the caption rules in the PRINT_BQ case
     * depend on "6", "7" and "8".
     */
    String priString = "0";

    /**
     * 用于加载打印参数
     */
    int print1 = -1, print2 = -1, print3 = -1, print4 = -1;

    /**
     * 打印按钮，用于实现打印功能
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // The printer choice dialog and its copy-count field, kept so the two printer handlers can
        // read the count and dismiss the dialog.
        AlertDialog dialog;
        EditText et_printnum;

        // Needs a barcode. Shows the printer dialog with the count prefilled from
        // PrintDao.QueryBQPrCount; the print itself runs only when a printer is picked.
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(et_inf1.getText().toString().trim())) {
                Toast.makeText(mContext, getString(R.string.manage_zl_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.dialog_print_select, null);
            view.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            view.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            et_printnum = (EditText) view.findViewById(R.id.et_printnum);
            et_printnum.setText(PrintDao.QueryBQPrCount() + "");// 设置打印到蓝牙设备的数量
            view.findViewById(R.id.ll_printnum).setVisibility(View.VISIBLE);

            dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_select_printer)) // 提示框标题
                    .setView(view).setCancelable(false).setNegativeButton(R.string.sys_cancel, null).show();// 显示打印设备选择框

            // The save runs right after the dialog opens, so with the ZL_EDIT permission the
            // record is stored (update) or added with its photo (add) whichever printer is picked,
            // and also if the dialog is cancelled.
            if (mode == MODE_UPDATE) {
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                saveZL();
            } else if (mode == MODE_ADD) {
                getARR();
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                if (addZL()) {
                    if (takePhotoFragment != null) {
                        takePhotoFragment.SaveImage(barstr);
                    }
                }
            }
        }

        // The message is only queued; handleMessage runs after this click handler returns on the
        // same main thread, so printnum is already parsed when the print is built.
        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = PRINT_BQ;
                message.arg1 = PRINT_BQ_BT;
                myHandler.sendMessage(message);
                try {
                    // A non-numeric count falls back to 1.
                    printnum = Integer.parseInt(et_printnum.getText().toString());
                } catch (Exception e) {
                    printnum = 1;
                    e.printStackTrace();
                }
                dialog.dismiss();

                // Opened from a scan, the barcode is returned and the activity closes once the
                // print request is queued.
                if (isFromScan) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", arr[0]);
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };
        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Server printing is refused while unsent records exist, that is while the total
                // is above the sent pointer; the user gets a toast and the dialog closes.
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, getString(R.string.mx_detail_all_upload), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }

                Message message = new Message();
                message.what = PRINT_BQ;
                message.arg1 = PRINT_BQ_SERVER;
                myHandler.sendMessage(message);
                try {
                    printnum = Integer.parseInt(et_printnum.getText().toString());
                } catch (Exception e) {
                    printnum = 1;
                    e.printStackTrace();
                }
                dialog.dismiss();

                if (isFromScan) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", arr[0]);
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }

        };
    };
    /**
     * Print settings are loaded once per activity instance; later changes to the setting files are
     * not seen until the activity is opened again.
     */
    boolean isInitPrintBQ = false;

    /**
     * Reads the print format code and the four slot indexes from WriteReadSD files in SYSTEM_DIR.
     * A value that fails to parse is logged and the slot keeps its previous value, -1 at first,
     * which prints nothing.
     */
    private void initPrintBQ() {
        if (isInitPrintBQ)
            return;

        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);

        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 && print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 && print2 > 10) {
                print2 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 && print3 > 10) {
                print3 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 && print4 > 10) {
                print4 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitPrintBQ = true;
    }

}
