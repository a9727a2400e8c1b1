/*
 * Looks up a barcode's product details and per-warehouse stock on a server, and falls back to the
 * local SQLite tables JBZL and KC when the server reports an error, times out or sends a reply
 * that fails its checksum. A search click builds a QUERY request and sends it through
 * ServerStateFragment. The fragment's serverResult callbacks start a timeout TimerTask, cancel it
 * when a reply arrives and hand the reply to calibration for parsing. Parsed or local rows go to
 * refreshList, which filters them by the stock spinner and the warehouse toggle and binds the
 * list. With request FROM_SCAN_ACTIVITY the screen works as a picker that searches by itself and
 * returns the chosen warehouse and stock as the activity result.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.WriteReadSD;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 功能：在线界面
 */
public class KCSearchOnlineActivity extends BaseActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback {

    private final String TAG = "KCSearchOnlineActivity";
    private ImageButton back, ibtn_scan, ibtn_search, ibtn_ck, ibtn_dh;
    private ToggleButton btn_condition;
    private Button btn_search, btn_enlarge, btn_account, btn_input;
    private EditText et_barcode, et_ck;
    private TextView tv_state, tv_state_zl, tv_state_kc, tv_inf1, title, tv_wc, tv_yc, tv_barcode_label;
    private ScrollView sv_info;
    private LinearLayout ll_empty;

    private ListView lv_result;
    private Spinner sp_kc_condition;
    private ImageView iv_zl;
    private LinearLayout ll_ck;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;

    private String userName;
    private List<String> infTilte = new ArrayList<>();
    /**
     * Eleven field labels, one per INF column, taken from the JBZL title query or, when that query
     * returns nothing, from string resources; index i labels INF[i] in both local and online
     * output.
     */
    String[] bufx = null;
    /**
     * Per-field visibility flags parallel to INF. Entries 0 and 1 are forced true and the rest
     * come from the childAccount preferences, defaulting to true; they only matter for users other
     * than "01", who see every field.
     */
    private boolean[] cmdNums;
    /**
     * Column names of JBZL in display order; its length of eleven sizes cmdNums and bounds the
     * field loops, and pictrueIndex indexes into it.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7",
            "INF8", "INF9", "INF10", "INF11"};
    /**
     * "1" hides the picture and its enlarge button; only "0" lets searchINF, calibration and
     * searchPic load an image. The value is replaced from the system directory in initData.
     */
    private String isXSTP = "0";//是否显示图片
    /**
     * Index into INF of the column that holds the picture file name. 0 means the barcode itself is
     * used as the file name, and it also switches the enlarge button to the multi-picture viewer.
     * The default stays when the stored value does not parse.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Picture opacity as a percentage; the default 50 would give setAlpha(0.5f).
     */
    private int alpha = 50;
    /**
     * 判断是否超时
     */
    private boolean isTimeout = false;
    /**
     * Schedules the reply timeout; it is cancelled and nulled in onDestroy, after which scheduling
     * fails inside the caught block in serverResult.
     */
    private Timer timer = new Timer();
    /**
     * The pending timeout. serverResult cancels any earlier task before it schedules a new one, so
     * only the latest request can time out, and it cancels the task when a reply comes in on time.
     */
    private TimerTask task = null;//启动一个计时器timer
    /**
     * Device id filled in initData and built into the reply prefixes that calibration matches, so
     * a reply carrying another id is not parsed.
     */
    private String androidID = "";
    private String titleString = "";
    /**
     * Barcode passed in by the caller or last searched; the search click overwrites it, and
     * calibration uses it for the picture lookup.
     */
    private String barString = "";
    /**
     * Caller mode from the intent extras. FROM_SCAN_ACTIVITY turns the screen into a warehouse
     * picker, and FROM_DATA_FRAGMENT makes list clicks do nothing.
     */
    private int request = -1;
    private Context mContext;
    /**
     * Set when the fragment's ready callback has already started the automatic search, so the
     * one-second delayed click in initData is skipped.
     */
    private boolean isSearchOnce = false;//是否初次启动已经搜索
    public static final int FROM_SCAN_ACTIVITY = 1;
    public static final int FROM_DATA_FRAGMENT = 2;
    /**
     * Rows currently bound to the list after filtering; it is a field because the item click
     * handler reads the clicked row from it by position.
     */
    private List<Map<String, String>> data1 = new ArrayList<>();

    /**
     * 启动扫描activity
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * 启动仓库选择
     */
    private static final int SELECT_CK = 3;
    /**
     * message type
     */
    protected static final int SENT_CHANGE = 0;
    /**
     * Request code for the multi-picture viewer; a RESULT_OK return reloads the picture for the
     * barcode kept in tag_image_bar.
     */
    private static final int SHOW_PICTURE_MULTIPLE = 10;

    /**
     * Message code that the timeout TimerTask posts from the timer thread; myHandler handles it on
     * the main thread.
     */
    private final int SEARCH_TIMEOUT = 8;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SENT_CHANGE:
                    // Reloads the sent counters before both labels are rebuilt. Not-sent is total
                    // minus sent; for example, 10 total and 4 sent shows 6 and 4.
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + (MainActivity.getSentpovit()));
                    break;
                case SEARCH_TIMEOUT:
                    // Marks the request as timed out, so a reply that arrives later is ignored by
                    // serverResult case 3.
                    isTimeout = true;
                    // Fallback: fill details and stock from the local tables for the barcode now
                    // in the field, mark both sections as offline data and re-enable the search
                    // button that the click disabled.
                    searchINF(et_barcode.getText().toString().trim());
                    searchKC(et_barcode.getText().toString().trim());
                    setStateZL(getString(R.string.kc_search_online_offline_data));
                    setStateKC(getString(R.string.kc_search_online_offline_data));
                    btn_search.setEnabled(true);
                    setState(getString(R.string.kc_search_online_timeout));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kc_search_online);
        mContext = this;
        // initView must run before initData, which uses the views it finds.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.kc_search_online_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        btn_account = (Button) findViewById(R.id.btn_account);

        btn_input = (Button) findViewById(R.id.btn_input);
        btn_input.setOnClickListener(this);

        tv_wc = (TextView) findViewById(R.id.tv_wc);
        // Initial sent counters; later updates arrive through the SENT_CHANGE message.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + (MainActivity.getSentpovit()));

        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
        // The search image button opens the product list. It shares the scanner's request code
        // because both return a barcode under "result".
        ibtn_search.setOnClickListener(zlSelectClickListener);

        ll_ck = (LinearLayout) findViewById(R.id.ll_ck);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_state_zl = (TextView) findViewById(R.id.tv_state_zl);
        tv_state_kc = (TextView) findViewById(R.id.tv_state_kc);
        tv_inf1 = (TextView) findViewById(R.id.tv_inf1);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv_result = (ListView) findViewById(R.id.lv_result);
        lv_result.setEmptyView(ll_empty);
        tv_barcode_label = (TextView) findViewById(R.id.tv_barcode_label);
        et_barcode = (EditText) findViewById(R.id.et_barcode);

        // 【1】对条码/仓库输入框增加监听
        InputProcess barSee = new InputProcess(et_barcode);
        // One InputProcess object listens for text changes, raw Enter keys and IME actions, so a
        // scanner appending a newline, a hardware Enter and the keyboard's Done or Next all reach
        // forward.
        et_barcode.addTextChangedListener(barSee);
        et_barcode.setOnKeyListener(barSee);
        et_barcode.setOnEditorActionListener(barSee);
        et_ck = (EditText) findViewById(R.id.et_ck);

        // For the warehouse field, forward only moves focus on to the barcode field.
        InputProcess ckSee = new InputProcess(et_ck);
        et_ck.addTextChangedListener(ckSee);
        et_ck.setOnKeyListener(ckSee);
        et_ck.setOnEditorActionListener(ckSee);

        ibtn_dh = (ImageButton) findViewById(R.id.ibtn_dh);
        ibtn_ck = (ImageButton) findViewById(R.id.ibtn_ck);
        ibtn_ck.setOnClickListener(ckSelectClickListener);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(searchClickListener);
        btn_condition = (ToggleButton) findViewById(R.id.btn_condition);
        btn_condition.setOnCheckedChangeListener(conditionListener);
        sp_kc_condition = (Spinner) findViewById(R.id.sp_kc_condition);
        // Restores the last chosen stock filter: 0 shows all rows, 1 shows positive stock and 2
        // shows zero or negative stock, as applied in refreshList.
        int condition = (int) SPUtil.get(mContext, "SEARCH_KC_CONDITION", 0);
        if (condition >= 0 && condition <= sp_kc_condition.getCount())
            sp_kc_condition.setSelection(condition);
        sp_kc_condition.setOnItemSelectedListener(onItemSelectedListener);
        iv_zl = (ImageView) findViewById(R.id.iv_zl);
        btn_enlarge = (Button) findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);

        //设置显示图片
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, so request keeps -1 only when the intent
            // carries no extras at all.
            request = bundle.getInt("request");
            titleString = getIntent().getExtras().getString("titleString");
            barString = getIntent().getExtras().getString("barString");
            if (titleString != null)
                title.setText(titleString);
        }

        // ServerStateFragment is placed in content_server and gets isSearchOnly true only in scan
        // mode; its events come back through serverResult.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        serverStateFragment = new ServerStateFragment();
        Bundle args = new Bundle();
        if (request == FROM_SCAN_ACTIVITY)
            args.putBoolean("isSearchOnly", true);
        else
            args.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(args);
        ft.replace(R.id.content_server, serverStateFragment);
        ft.commit();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 【1】获取androidID
        androidID = log.androidID;

        //判断有无摄像头
        if (MainActivity.isCamera()) {
            ibtn_scan.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.GONE);
        }

        // 【2】获取用户权限
        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // One flag per INF column; the first two, including INF1, which every query matches the
        // barcode against, are always shown.
        cmdNums = new boolean[INF.length];
        cmdNums[0] = true;
        cmdNums[1] = true;
        for (int i = 2; i < INF.length; i++) {
            cmdNums[i] = spf.getBoolean(INF[i], true);
        }
        // "01" is the account that sees every field whatever the flags say.
        userName = spf.getString("UserName", "01");

        //数据库里取列名称
        int size;
        // size is assigned inside the condition so the label array is sized from the title list.
        infTilte = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        if ((size = infTilte.size()) > 0) {
            bufx = infTilte.toArray(new String[size]);
        } else {
            bufx = new String[]{getString(R.string.zl_INF1), getString(R.string.zl_INF2), getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4), getString(R.string.zl_INF5), getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7), getString(R.string.zl_INF8), getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10), getString(R.string.zl_INF11)};
        }

        //设置显示图片
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        // Shows or hides the picture views again now that the stored setting is known.
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }

        //设置图片下标值，判断是否已经设置过了
        try {
            // Any parse failure, including a missing or empty setting, leaves the default index.
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置图片的透明度
        try {
            alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
            // Stored as a percent, so 80 becomes 0.8f; a parse failure keeps the default 50 and
            // leaves the view's alpha as it was.
            iv_zl.setAlpha(((float) alpha) * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scan mode: the barcode arrives in barString and cannot be edited, scanning and product
        // lookup are hidden, and btn_account opens the warehouse picker, whose choice is returned
        // directly to the caller.
        if (request == FROM_SCAN_ACTIVITY) {
            et_barcode.setText(barString);
            ibtn_scan.setVisibility(View.GONE);
            ibtn_search.setVisibility(View.INVISIBLE);
            btn_condition.setVisibility(View.INVISIBLE);
            et_barcode.setEnabled(false);
            tv_barcode_label.setVisibility(View.VISIBLE);
            btn_account.setText(R.string.kc_search_online_direct);//直接
            btn_account.setOnClickListener(ckSelectClickListener);
            //延迟自启动
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fallback start in case the server-ready callback has not begun the search
                    // within a second.
                    if (!isSearchOnce)
                        btn_search.performClick();
                }
            }, 1000);
        } else {
            findViewById(R.id.sl_operate).setVisibility(View.GONE);
        }
    }

    private void setState(String text) {
        tv_state.setText(text);
    }

    /**
     * The background color shows the data source: accent for offline data or no online data, green
     * for online data, transparent for any other text, such as an empty string.
     */
    private void setStateZL(String text) {
        tv_state_zl.setText(text);
        tv_state_zl.setTextColor(getColor(R.color.white));
        if (text.equals(getString(R.string.kc_search_online_not_online_data)) ||
                text.equals(getString(R.string.kc_search_online_offline_data)))
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.accent));
        else if (text.equals(getString(R.string.kc_search_online_online_data)))
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.green));
        else
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Works like setStateZL, except that the not-online text gets a transparent background here.
     */
    private void setStateKC(String text) {
        tv_state_kc.setText(text);
        tv_state_kc.setTextColor(getColor(R.color.white));
        if (text.equals(getString(R.string.kc_search_online_offline_data)))
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.accent));
        else if (text.equals(getString(R.string.kc_search_online_online_data)))
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.green));
        else
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * 本地查询INF
     *
     * @param barcodes
     */
    private void searchINF(String barcodes) {
        Log.i(TAG, "searchINF:" + barcodes);
        // Clears the picture path first, so a product without a usable picture ends up showing the
        // placeholder.
        iv_zl.setTag(R.id.tag_image, null);
        tv_inf1.setText("");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        String[] arr = null;
        try {
            // Only the first matching row is read; SQL NULL and the literal "(null)" both display
            // as empty.
            cursor = db.query("JBZL",
                    new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"},
                    "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            // Slots left null, for fields this user may not see, are skipped when the text is
            // built.
            arr = new String[11];
            //如果查询结果有值则读取第一条
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                String tempStr = "";//临时子串
                tempStr = cursor.isNull(cursor.getColumnIndex(INF[0])) ? "" : cursor.getString(cursor.getColumnIndex(INF[0]));
                arr[0] = bufx[0] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                tempStr = cursor.isNull(cursor.getColumnIndex(INF[1])) ? "" : cursor.getString(cursor.getColumnIndex(INF[1]));
                arr[1] = bufx[1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                for (int i = 2; i < INF.length; i++) {
                    // The net rule: field i is shown when the user is "01" or cmdNums[i] is set.
                    // For example, for user "02" with INF5 switched off, arr[4] stays null.
                    if (cmdNums[i] && !userName.equals("01")) {
                        tempStr = cursor.isNull(cursor.getColumnIndex(INF[i])) ? "" : cursor.getString(cursor.getColumnIndex(INF[i]));
                        arr[i] = bufx[i] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    } else {
                        if (userName.equals("01")) {
                            tempStr = cursor.isNull(cursor.getColumnIndex(INF[i])) ? "" : cursor.getString(cursor.getColumnIndex(INF[i]));
                            arr[i] = bufx[i] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                        }
                    }
                }
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] != null)
                        tv_inf1.append(arr[i] + "\n");
                }
                // Scrolls back to the top so a new result is not shown part-way down after a long
                // earlier one.
                sv_info.scrollTo(0, 0);
                //读取图片
                if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    // The stored value is a bare file name. GetFullPicName resolves it in the
                    // picture directory, and an empty result counts as no file.
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();// 读取图片
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                    if (picname.length() > 0)
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    else
                        Log.d(TAG, "产品图片不存在本机中1：" + picturePath);
                } else {
                    Log.d(TAG, "产品资料中不包含图片");
                }
            } else {
                // No product row: with pictrueIndex 0 the barcode is still tried as the picture
                // file name.
                tv_inf1.setText(R.string.NOinft);
                if (pictrueIndex == 0) {
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcodes.trim());
                    if (picname.length() > 0)
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    else
                        Log.d(TAG, "产品图片不存在本机中2：" + barcodes.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the shared helper's database while holding the helper's monitor, the same
            // lock that searchPic holds while it queries.
            if (db != null) {
                synchronized (LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)) {
                    db.close();
                }
            }
            //加判断：0,开启图片显示；1,不显示图片。
            if (isXSTP.equals("0")) {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    // Placeholder when no picture file was found.
                    iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d(TAG, "picturePath:" + iv_zl.getTag(R.id.tag_image));
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }
            }
        }
    }

    /**
     * 本地查询KC
     *
     * @param barcodes
     */
    private void searchKC(String barcodes) {
        // Builds one row per matching KC record, holding the warehouse code and the stock
        // formatted by SYS.doubleTranStr, then sends the rows through the same filters as online
        // rows.
        List<Map<String, String>> kcData = new ArrayList<>();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"BAR", "CK", "KCNUM"}, "BAR=? "
                , new String[]{barcodes}, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ck", cursor.getString(cursor.getColumnIndex("CK")));
                    map.put("kc", SYS.doubleTranStr(cursor.getDouble(cursor.getColumnIndex("KCNUM"))));
                    kcData.add(map);
                }
            } else {
                kcData.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                synchronized (LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)) {
                    db.close();
                }
            }
        }
        refreshList(kcData);
    }

    /**
     * 刷新库存
     */
    private void refreshList(List<Map<String, String>> data) {
        // Stock filter by spinner position. With rows whose kc is "5", "0" and "-2", position 1
        // keeps "5", position 2 keeps "0" and "-2", and position 0 keeps all three. A kc that does
        // not parse, such as "", is dropped by positions 1 and 2 but kept by 0.
        List<Map<String, String>> data0 = new ArrayList<>();
        if (sp_kc_condition.getSelectedItemPosition() == 1) {
            for (Map<String, String> map : data) {
                Double temp = 0.0;
                try {
                    temp = Double.parseDouble(map.get("kc"));
                    if (temp > 0) {
                        data0.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (sp_kc_condition.getSelectedItemPosition() == 2) {
            for (Map<String, String> map : data) {
                Double temp = 0.0;
                try {
                    temp = Double.parseDouble(map.get("kc"));
                    if (temp <= 0) {
                        data0.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            data0.addAll(data);
        }
        //按仓库过滤
        data1.clear();
        String ckString = et_ck.getText().toString().trim();
        // With the warehouse toggle on, only rows whose ck exactly equals the trimmed warehouse
        // text are kept; for example, "CK001" matches "CK001" but not "ck001".
        if (btn_condition.isChecked()) {
            for (Map<String, String> map : data0) {
                if (map.get("ck").equals(ckString))
                    data1.add(map);
            }
        } else {
            data1.addAll(data0);
        }
        SimpleAdapter kcAdapter;
        // Scan mode uses the selectable row layout because clicking a row returns it to the
        // caller.
        if (request == FROM_SCAN_ACTIVITY)
            kcAdapter = new SimpleAdapter(mContext, data1, R.layout.item_kc_detail_selectable,
                    new String[]{"ck", "kc"}, new int[]{R.id.tv_ck, R.id.tv_kc});
        else
            kcAdapter = new SimpleAdapter(mContext, data1, R.layout.item_kc_detail,
                    new String[]{"ck", "kc"}, new int[]{R.id.tv_ck, R.id.tv_kc});
        lv_result.setAdapter(kcAdapter);
        lv_result.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Sends a request such as "QUERY□123□CK001□CX" for barcode 123 and warehouse CK001. The
     * barcode is stored in tag_image_bar so the enlarge button and the viewer's return can find
     * the product later.
     */
    private void onlineINF(String barString, String ckString) {
        tv_inf1.setText("");
        String bufString = "QUERY□" + barString + "□" + ckString + "□CX";
        Log.i(TAG, bufString);
        iv_zl.setTag(R.id.tag_image_bar, barString);
        serverStateFragment.send(bufString, false);
    }


    private View.OnClickListener zlSelectClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // 启动资料选择 activity 请求Integer = 1
            Intent intent = new Intent();
            // Request value 1 asks ZLManageActivity to return a selection, which arrives in
            // onActivityResult.
            intent.setClass(mContext, ZLManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
    };

    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            //启动仓库选择 activity 请求Integer = 3
            Intent intent = new Intent();
            // The chosen warehouse comes back under "result"; in scan mode onActivityResult passes
            // it straight to the caller.
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);//要求返回
            bundle.putString("titleString", getString(R.string.kc_search_online_select_werahouse));
            intent.putExtras(bundle);
            startActivityForResult(intent, SELECT_CK);
        }
    };
    /**
     * 在线搜索监听
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the list first removes the previous result while the new query runs.
            List<Map<String, String>> kcData = new ArrayList<>();
            refreshList(kcData);
            String ckString = et_ck.getText().toString().trim();
            barString = et_barcode.getText().toString().trim();
            if (barString.equals("")) {
                Toast.makeText(mContext, getResources().getString(R.string.BAR), Toast.LENGTH_SHORT).show();
                return;
            }
            //勾选勾，仓库为空，提示仓库不能为空。
            if (btn_condition.isChecked() && ckString.equals("")) {
                Toast.makeText(mContext, getString(R.string.kc_search_online_werahouse_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // Outside scan mode the barcode text is selected, so the next scan or typed input
            // replaces it.
            if (request != FROM_SCAN_ACTIVITY)
                et_barcode.selectAll();
            // Without the warehouse filter the request still carries a warehouse field, filled
            // with CK001.
            if (!btn_condition.isChecked())
                ckString = "CK001";
            // Stays disabled until serverResult reports an error or a reply, or the timeout
            // message fires; forward checks this flag so a second request is not sent while one is
            // pending.
            btn_search.setEnabled(false);
            onlineINF(barString, ckString);
        }
    };

    private CompoundButton.OnCheckedChangeListener conditionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ll_ck.setVisibility(View.VISIBLE);
            } else {
                ll_ck.setVisibility(View.GONE);
            }
        }
    };

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only saves the choice; the shown list is filtered with it when the next result
            // arrives.
            SPUtil.putAndApply(mContext, "SEARCH_KC_CONDITION", position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * ListView子项单击监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // Item clicks act only in scan mode, where they return the row's warehouse and stock
            // and close the screen.
            if (request == FROM_DATA_FRAGMENT) return;
            if (request == FROM_SCAN_ACTIVITY) {
                String store = data1.get(arg2).get("ck");//仓库
                String kc = data1.get(arg2).get("kc");//库存
                Intent intent = new Intent();
                intent.putExtra("store", store);
                intent.putExtra("kc", kc);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "enlargeOnClickListener:" + iv_zl.getTag(R.id.tag_image));
            // With pictrueIndex 0 the viewer gets nine candidate paths: the barcode-based name and
            // the same name with the suffixes "@多图2" through "@多图9", each resolved by
            // GetFullPicName. Otherwise the single resolved file in tag_image is shown.
            if (pictrueIndex == 0) {
                if (iv_zl.getTag(R.id.tag_image_bar) == null)
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                else {
                    // The stored barcode goes through solveFileName before it is used as a base
                    // file name.
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent = new Intent(mContext, ShowPictureMultiple.class);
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
                    intent.putExtra("urls", urls);
                    intent.putExtra("position", 0);
                    // The manage flag and the barcode go to the viewer; a RESULT_OK return from it
                    // triggers a picture reload in onActivityResult.
                    intent.putExtra("showManageBtn", true);
                    intent.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    startActivityForResult(intent, SHOW_PICTURE_MULTIPLE);
                }
            } else {
                if (iv_zl.getTag(R.id.tag_image) == null)
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                else {
                    String imagePath = (String) iv_zl.getTag(R.id.tag_image);
                    Intent intent = new Intent(mContext, ShowPicture.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 显示收到的在线数据
     */
    @Override
    public void serverResult(int what, String result) {
        // Status codes from ServerStateFragment: 1 ends the search with local data, 2 starts the
        // timeout, 3 carries a reply, 4 refreshes the counters and 7 starts the automatic search
        // in scan mode.
        switch (what) {
            case 1:// 连接出错，改用本地数据
                // Reads the local tables for the barcode now in the field and marks both sections
                // as offline.
                searchINF(et_barcode.getText().toString().trim());
                searchKC(et_barcode.getText().toString().trim());
                setStateZL(getString(R.string.kc_search_online_offline_data));
                setStateKC(getString(R.string.kc_search_online_offline_data));
                btn_search.setEnabled(true);
                setState(getString(R.string.kc_search_online_error));
                break;
            case 2:// 准备发送，启动超时计时
                setState(getString(R.string.kc_search_online_wait));
                // Each send resets the timeout. Any leftover task is cancelled, then a new task
                // posts SEARCH_TIMEOUT after Constants.WAIT_TIME milliseconds.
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
                // Scheduling on a cancelled or null timer throws; the failure is only logged, and
                // the request then has no timeout.
                try {
                    timer.schedule(task, Constants.WAIT_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:// 收到返回数据
                // A reply that arrives after the timeout is ignored because local data is already
                // shown and the button is already enabled.
                if (!isTimeout) {
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // When calibration rejects a reply, local data is shown in its place along
                    // with the validation state.
                    if (!calibration(result.trim())) {
                        setState(getString(R.string.kc_search_online_validation));
                        searchINF(et_barcode.getText().toString().trim());
                        searchKC(et_barcode.getText().toString().trim());
                        setStateZL(getString(R.string.kc_search_online_offline_data));
                        setStateKC(getString(R.string.kc_search_online_offline_data));
                    }
                    btn_search.setEnabled(true);
                }
                break;
            case 4:// 刷新未传/已传数量
                // Sent through the handler so the counters update on the main thread.
                myHandler.sendEmptyMessage(SENT_CHANGE);
                break;
            case 7:// 服务就绪，自动搜索一次
                // Scan mode searches as soon as the server is ready and records this, so the
                // delayed click from initData does not search a second time.
                if (request == FROM_SCAN_ACTIVITY) {
                    isSearchOnce = true;
                    btn_search.performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在线结果校验
     * talkNew：拆分■得到数据与校验值，数据再按□拆分；
     * talk：拆分■得到数据与校验值，数据再按,拆分。
     *
     * @param response
     */
    private boolean calibration(String response) {
        // Returns false on a checksum mismatch or any parse exception. A response that contains
        // neither device-specific prefix is left alone and returns true, so the caller only
        // re-enables the button.
        boolean isResult = true;
        String sqlNew = new String();
        sqlNew = String.format("talkNew%s%s%s", "□", androidID, "□");
        String sqlString = new String();
        sqlString = String.format("talk%s%s%s", "□", androidID, "□");
        if (SYS.indexofString(response, sqlNew)) {
            String[] buf = SYS.splitString(response.trim(), "■");
            try {
                //第二步：字符串长度校验
                int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                len = len % 99;
                if (len != Integer.parseInt(buf[1].trim())) {
                    Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                //第三步：字符校验
                List<Map<String, String>> kcData = new ArrayList<>();
                // Fields by index: string[2] to string[12] are the eleven INF values, and
                // warehouse and stock pairs follow from string[13].
                String[] string = SYS.splitString(buf[0], "□");
                // A no-data reply packs three comma parts into string[2]. The second part is the
                // marker 无--, and the third is the first warehouse, whose stock is string[3].
                String[] sss = SYS.splitString(string[2], ",");
                if (sss.length == 3) {
                    if (sss[1].equals("无--")) {
                        searchINF(et_barcode.getText().toString().trim());
                        setStateZL(getString(R.string.kc_search_online_not_online_data));
                        if (!sss[2].equals("")) {
                            Map<String, String> map = new HashMap<>();
                            map.put("ck", sss[2].equals("(null)") ? "" : sss[2]);
                            map.put("kc", string[3].equals("(null)") ? "" : string[3]);
                            kcData.add(map);
                            Log.i(TAG, "string.length:" + string.length);
                            // The remaining pairs start at index 4 and step by two while a partner
                            // field exists; for example, length 8 reads (4,5) and (6,7).
                            for (int i = 4; i < string.length - 1; i++, i++) {
                                map = new HashMap<>();
                                map.put("ck", string[i].equals("(null)") ? "" : string[i]);
                                map.put("kc", string[i + 1].equals("(null)") ? "" : string[i + 1]);
                                kcData.add(map);
                            }
                        }
                    }
                } else {
                    // When all eleven INF values are empty, the product counts as unknown online,
                    // and local details are shown instead.
                    boolean isNOT = true;
                    for (int i = 0; i < 11; i++) {
                        if (!string[i + 2].equals("")) {
                            isNOT = false;
                        }
                    }
                    if (isNOT) {
                        searchINF(et_barcode.getText().toString().trim());
                        setStateZL(getString(R.string.kc_search_online_not_online_data));
                    } else {
                        String[] temp = new String[11];
                        String tempStr = "";//临时字符串
                        tempStr = string[2];
                        temp[0] = bufx[0] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                        tempStr = string[3];
                        temp[1] = bufx[1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                        // Same visibility rule as searchINF: field i is shown when the user is
                        // "01" or cmdNums[i] is set.
                        for (int i = 2; i < INF.length; i++) {
                            if (cmdNums[i] && !userName.equals("01")) {
                                tempStr = string[i + 2];
                                if (string[i + 2].equals("(null)"))
                                    tempStr = "";
                                else
                                    tempStr = string[i + 2];
                                temp[i] = bufx[i] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                            } else {
                                if (userName.equals("01")) {
                                    tempStr = string[i + 2];
                                    if (string[i + 2].equals("(null)"))
                                        tempStr = "";
                                    else
                                        tempStr = string[i + 2];
                                    temp[i] = bufx[i] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                                }
                            }
                        }
                        setStateZL(getString(R.string.kc_search_online_online_data));
                        for (String s : temp) {
                            Log.d(TAG, "--" + s);
                        }
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i] != null)
                                tv_inf1.append(temp[i] + "\n");
                        }
                        sv_info.scrollTo(0, 0);
                        // Clears the old path before the background lookup. The check below
                        // therefore sees no path and draws the placeholder until searchPic loads
                        // the real file.
                        iv_zl.setTag(R.id.tag_image, null);
                        searchPic(barString);
                        //加判断：0,开启图片显示；1,不显示图片。
                        if (isXSTP.equals("0")) {
                            if (iv_zl.getTag(R.id.tag_image) == null) {
                                iv_zl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_zl.setImageResource(R.drawable.about);
                                    }
                                });
                            } else {
                                Log.d(TAG, "picturePath:" + iv_zl.getTag(R.id.tag_image));
                                ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                            }
                        }
                    }
                    // Stock pairs from index 13 are read only while two fields remain from the
                    // warehouse onward. For example, length 18 reads (13,14) and (15,16) and
                    // leaves index 17 unread.
                    for (int i = 13; i < string.length; i++) {
                        if (i <= string.length - 3) {
                            Map<String, String> map = new HashMap<>();
                            map.put("ck", string[i].equals("(null)") ? "" : string[i]);
                            map.put("kc", string[i + 1].equals("(null)") ? "" : string[i + 1]);
                            kcData.add(map);
                            i++;
                        }
                    }
                }
                // The parsed rows, even when there are none, replace the list, and the stock
                // section is marked online.
                refreshList(kcData);
                setState(getString(R.string.kc_search_online_success));
                setStateKC(getString(R.string.kc_search_online_online_data));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if (SYS.indexofString(response, sqlString)) {
            String[] buf = SYS.splitString(response.trim(), "■");
            try {
                //第二步：字符串长度校验
                int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                len = len % 99;
                if (len != Integer.parseInt(buf[1].trim())) {
                    Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                //第三步：字符校验
                List<Map<String, String>> kcData = new ArrayList<>();
                // The talk format carries one stock value, so the warehouse filter is switched on
                // with CK001 when it was off; the row built below takes its warehouse from that
                // text.
                if (!btn_condition.isChecked()) {
                    btn_condition.setChecked(true);
                    et_ck.setText("CK001");
                }
                String kcstr = "0";
                // A string[1] equal to 无-- means no product data, and the stock is then in
                // string[3].
                String[] string = SYS.splitString(buf[0], ",");
                if (string[1].equals("无--")) {
                    searchINF(et_barcode.getText().toString().trim());
                    setStateZL(getString(R.string.kc_search_online_not_online_data));
                    kcstr = string[3];
                } else {
                    // Otherwise the fields from index 2 are shown as label:value pairs, and the
                    // stock is taken eight fields from the end; for example, with 20 fields it is
                    // string[12].
                    for (int i = 2; i < string.length - 1; i++) {
                        tv_inf1.append(string[i] + ":" + string[i + 1] + "\n");
                        i++;
                    }
                    kcstr = string[string.length - 8];
                    searchPic(barString);
                }
                Map<String, String> map = new HashMap<>();
                map.put("ck", et_ck.getText().toString().trim());
                map.put("kc", kcstr);
                kcData.add(map);
                refreshList(kcData);
                setState(getString(R.string.kc_search_online_success));
                setStateKC(getString(R.string.kc_search_online_online_data));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return isResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both the scanner and the product list return the barcode under "result"; it is put
            // in the field and searched at once.
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // 【1】获取扫描信息
                    Bundle bundle = data.getExtras();
                    // 【2】取出条码信息
                    String result = bundle.getString("result");
                    // 【3】给文本框赋值
                    et_barcode.setText(result);
                    btn_search.performClick();
                }
                break;
            case SELECT_CK:
                if (resultCode == RESULT_OK) {
                    // 【1】获取返回信息
                    Bundle bundle = data.getExtras();
                    // 【2】取出仓库信息
                    String result = bundle.getString("result");
                    // 【3】返回仓库或给文本框赋值
                    if (request == FROM_SCAN_ACTIVITY) {
                        Intent intent = new Intent();
                        intent.putExtra("store", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        et_ck.setText(result);
                }
                break;
            case SHOW_PICTURE_MULTIPLE:
                if (resultCode == RESULT_OK) {
                    // Reloads the picture for the barcode last sent online once the viewer returns
                    // RESULT_OK.
                    searchPic((String) iv_zl.getTag(R.id.tag_image_bar));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_scan:
                Intent intent1 = new Intent();
                intent1.setClass(mContext, CaptureActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.btn_input:
                // Manual warehouse entry returns the typed warehouse with stock "0" to the caller
                // and closes the screen. An empty entry shows a toast instead, and no result is
                // set.
                final EditText et_input = new EditText(mContext);
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setTitle("输入仓库")
                        .setView(et_input)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (StringUtils.isEmpty(et_input.getText().toString().trim())) {
                                    Toast.makeText(mContext, "仓库不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String store = et_input.getText().toString().trim();
                                String kc = "0";
                                Intent intent = new Intent();
                                intent.putExtra("store", store);
                                intent.putExtra("kc", kc);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        })
                        .create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The keyboard is requested 100 ms after the dialog shows, so the input
                        // field is attached and can take focus by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard(et_input);
                            }
                        }, 100);
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show the keyboard; a null
     * field does nothing.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the screen without setting a result here. Other keys return false
        // without being passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer also drops any pending timeout task; after nulling, later
        // scheduling fails inside the caught block in serverResult.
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

    //--------------------------------------------------
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * The field this listener is bound to; its id tells forward which field fired.
         */
        private TextView view;

        /**
         * Accepts only a TextView or a subclass and throws ClassCastException for any other view.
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
            Log.i(TAG, "afterTextChanged");
            String NowBarstr = s.toString();
            if (!NowBarstr.trim().isEmpty()) {
                Log.i(TAG, "NowBarstr:" + NowBarstr);
                // 输入中含回车或换行时转接
                if (NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {
                    Log.i(TAG, "输入回车或换行");
                    if (!view.getText().toString().trim().isEmpty())
                        forward(view.getId());
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView editView, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction");
            // 【4】是否点击enter键
            switch (actionId) {
                // Next and Done from the soft keyboard forward; any other action returns false so
                // the default handling runs.
                case EditorInfo.IME_ACTION_NEXT:// 5
                case EditorInfo.IME_ACTION_DONE:// 6
                    // 【5】执行转接方法
                    if (!view.getText().toString().trim().isEmpty())
                        forward(view.getId());
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey");
            // Enter key-up is consumed without action, so only key-down forwards and one press
            // starts one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 【5】执行转接方法
                if (!view.getText().toString().trim().isEmpty())
                    forward(view.getId());
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * 扫描转接方法
     *
     * @param viewId
     */
    private void forward(int viewId) {
        Log.i(TAG, "forward");
        try {
            switch (viewId) {
                case R.id.et_barcode:
                    // 【6】播放成功提示声音
                    MainActivity.playScanOK(mContext);
                    // Searches only when no request is pending, then hides the keyboard. Any
                    // exception here, such as when no view has focus, is swallowed.
                    if (btn_search.isEnabled()) {
                        btn_search.performClick();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                case R.id.et_ck:
                    // 【6】播放成功提示声音
                    MainActivity.playScanOK(mContext);
                    // After a warehouse entry, focus moves to the barcode field for the next scan.
                    et_barcode.requestFocus();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 对图片进行查询处理
     *
     * @param barcodes
     */
    private void searchPic(final String barcodes) {
        // Finds the picture file off the main thread: with pictrueIndex 0 the barcode is the file
        // name, otherwise the JBZL column INF[pictrueIndex] holds it. A path that is found is
        // written to tag_image through posts to myHandler, and onPostExecute then loads it or
        // shows the placeholder.
        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                try {
                    iv_zl.setTag(R.id.tag_image, null);
                    if (pictrueIndex == 0) {
                        String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcodes.trim());
                        if (picname.length() > 0) {
                            String f_picname = picname;
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + f_picname);
                                }
                            });
                        } else
                            Log.d(TAG, "产品图片不存在本机中4：" + barcodes.trim());
                    } else synchronized (LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)) {
                        // Querying under the helper's monitor keeps this query from overlapping
                        // the database closes in searchINF and searchKC, which take the same lock.
                        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                        cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                                new String[]{barcodes.trim()}, null, null, null);
                        String test = barcodes.trim();
                        Log.d(TAG, "图片条码：" + barcodes.trim() + "  len:" + test.length());
                        if (cursor.getCount() != 0) {
                            cursor.moveToNext();
                            if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null
                                    && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                    && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                                String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();// 读取图片
                                String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                                if (picname.length() > 0) {
                                    String f_picname = picname;
                                    myHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + f_picname);
                                        }
                                    });
                                } else
                                    Log.d(TAG, "产品图片不存在本机中5：" + picturePath);
                            } else {
                                Log.d(TAG, "产品资料中不包含图片");
                            }
                        } else {
                            Log.d(TAG, "找不到产品资料");
                        }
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
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the lookup; only isXSTP "0" draws, using either
                // the resolved file or the about placeholder.
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d(TAG, "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        };
        asyncTack.execute();
    }
}
