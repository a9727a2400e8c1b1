/*
 * Looks up one barcode's product details and its stock in each store, asking a server through
 * ServerStateFragment and falling back to the local JBZL and KC tables when the server is
 * unreachable, the reply fails its check, or the wait times out. A search click sends a query, and
 * progress arrives in serverResult. calibration checks and parses the reply, and refreshList
 * filters the stock rows into data1 and the list view. A TimerTask posts a timeout message to
 * myHandler, and isTimeout makes later replies be dropped. When started with request 1 the screen
 * works as a picker: it searches automatically and returns a chosen store, or store quantities
 * with a price, to the caller.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.KcBatchAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.WriteReadSD;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * The TimerTask body runs on the Timer thread and only sends a message, so the timeout fallback
 * itself runs through myHandler together with the UI work.
 */
public class KCSearchOnlineBatchActivity extends BaseActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback {

    private final String TAG = "KCSearchOnlineActivity";
    private ImageButton back;
    private TextView title;
    private Context mContext;
    /**
     * Request code shared by the camera scanner and the ZLManageActivity picker; both hand back a
     * barcode under "result".
     */
    private final static int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code for StoreManageActivity; its "result" extra is a store code.
     */
    private final static int SELECT_CK = 3;
    private Button btn_input;
    private ImageButton ibtn_scan;
    private ImageButton ibtn_search;
    private ToggleButton btn_hide;
    private LinearLayout ll_goods;
    private TextView tv_inf1;
    private ScrollView sv_info;
    private Spinner sp_kc_condition;
    private Button btn_search;
    private ToggleButton btn_condition;
    private LinearLayout ll_ck;
    private TextView tv_total;
    private TextView tv_barcode_label;
    private EditText et_barcode;
    private EditText et_ck;
    private ListView lv_result;
    private ImageButton ibtn_dh;
    private ImageButton ibtn_ck;
    private Button btn_save;
    private Button btn_account;
    private ImageView iv_zl;
    private Button btn_enlarge;
    private TextView tv_state;
    private TextView tv_state_zl;
    private TextView tv_state_kc;
    private LinearLayout ll_empty;
    private TextView tv_wc;
    private TextView tv_yc;
    private List<String> infTilte = new ArrayList<String>();
    /**
     * Display labels for INF1..INF11, indexed in parallel with INF and cmdNums; filled in
     * initData.
     */
    String[] titleNames = null;
    /**
     * Per-field visibility flags: entries 0 and 1 are forced true, and the rest come from the
     * childAccount preferences keyed by the INF name.
     */
    private boolean[] cmdNums;
    /**
     * Column names of the JBZL table; their order also fixes where the same fields sit in a
     * new-format server reply, where INF[i] is at position i + 2.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Replaced in initData by the stored value; "1" hides the picture and the enlarge button, and
     * pictures are loaded only when it is "0".
     */
    private String isXSTP = "0";
    private String userName;
    /**
     * Index into INF naming the field that holds the picture file name; 0 means the barcode field
     * INF1 itself. It must stay within 0..10.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Applied as alpha * 0.01f, so the default 50 gives an image alpha of 0.5.
     */
    private int alpha = 50;//透明度
    protected static final int SENT_CHANGE = 0;
    /**
     * Message code sent by the timeout task; the task posts the literal 8, which has to stay equal
     * to this value.
     */
    private final int SEARCH_TIMEOUT = 8;
    /**
     * Set when the timeout fallback has run, so a reply arriving afterwards is dropped; cleared
     * when the next query reports the waiting state.
     */
    private boolean isTimeout = false;
    /**
     * One Timer serves the whole activity and is cancelled in onDestroy; task holds the single
     * pending timeout and is replaced on each new query.
     */
    private Timer timer = new Timer();
    private TimerTask task = null;
    private ServerStateFragment serverStateFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * androidID is part of the reply prefix that calibration looks for, so replies carrying a
     * different id are not parsed.
     */
    private String androidID = "", titleString = "", barString = "";
    /**
     * Stays -1 unless the launching intent passes "request"; 1 puts the screen in picker mode,
     * with an automatic search, a locked barcode and results returned through setResult.
     */
    private int request = -1;
    /**
     * Operation type taken from the intent; btn_save shows its confirm dialog only for "RK", "CK"
     * or "PD".
     */
    private String mType = "";
    /**
     * Set when serverResult code 7 starts the picker search, which stops the delayed automatic
     * search in initData from clicking a second time.
     */
    private boolean isSearchOnce = false;
    private String mPurchasePrice = "0";  //采购价，供批量库存查询——入库用
    private String mSellingPrice = "0";  //商品零售价，供批量库存查询——出库用

    public static final int FROM_SCAN_ACTIVITY = 1;
    /**
     * Values compared with request; in the row click handler, 2 makes taps do nothing.
     */
    public static final int FROM_DATA_FRAGMENT = 2;

    /**
     * Rows currently shown. refreshList rebuilds it and hands it to a new KcBatchAdapter, so list
     * positions index straight into it.
     */
    private List<KcBatchDto> data1 = new ArrayList<KcBatchDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kc_search_online_batch);
        mContext = this;
        // initView has to run first, because initData sets text and visibility on the views it
        // finds.
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.kc_search_online_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        btn_account = (Button) findViewById(R.id.btn_account);
        btn_input = (Button) findViewById(R.id.btn_input);
        btn_input.setOnClickListener(this);
        tv_wc = (TextView) findViewById(R.id.tv_wc);
        // tv_wc shows getSentall minus getSentpovit and tv_yc shows getSentpovit; for example, 10
        // and 4 give 6 and 4. SENT_CHANGE in myHandler redraws both labels the same way.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
        // The search image button opens the product picker rather than running a query.
        ibtn_search.setOnClickListener(zlSelectClickListener);
        ll_ck = (LinearLayout) findViewById(R.id.ll_ck);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_state_zl = (TextView) findViewById(R.id.tv_state_zl);
        tv_state_kc = (TextView) findViewById(R.id.tv_state_kc);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        tv_inf1 = (TextView) findViewById(R.id.tv_inf1);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv_result = (ListView) findViewById(R.id.lv_result);
        // ll_empty is shown in place of the list whenever the adapter has no rows.
        lv_result.setEmptyView(ll_empty);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_hide = (ToggleButton) findViewById(R.id.btn_hide);
        btn_hide.setOnCheckedChangeListener(hideListener);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_barcode_label = (TextView) findViewById(R.id.tv_barcode_label);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        // Each field gets one InputProcess, registered as text watcher, key listener and editor
        // action listener, so scanner newlines, the Enter key and IME Next/Done all reach forward.
        InputProcess barSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barSee);
        et_barcode.setOnKeyListener(barSee);
        et_barcode.setOnEditorActionListener(barSee);
        et_ck = (EditText) findViewById(R.id.et_ck);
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
        // Restores the stock filter saved by onItemSelectedListener, with 0 when nothing was
        // saved. Position 0 keeps all rows, 1 keeps positive stock and 2 keeps zero or below.
        int conditionIndex = (int) SPUtil.get(mContext, "SEARCH_KC_CONDITION", 0);
        if ((conditionIndex >= 0) && (conditionIndex <= sp_kc_condition.getCount())) {
            sp_kc_condition.setSelection(conditionIndex);
        }
        sp_kc_condition.setOnItemSelectedListener(onItemSelectedListener);
        iv_zl = (ImageView) findViewById(R.id.iv_zl);
        btn_enlarge = (Button) findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);
        // isXSTP still holds its initial "0" here; initData reads the stored value and repeats
        // this check.
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }
        // Intent extras set the mode (request), the operation type, an optional title and the
        // barcode to prefill.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            request = bundle.getInt("request");
            mType = bundle.getString("type");
            titleString = getIntent().getExtras().getString("titleString");
            barString = getIntent().getExtras().getString("barString");
            if (titleString != null)
                title.setText(titleString);
        }
        // The fragment is told it is search-only in picker mode. Queries go out through its send
        // method, and their outcome comes back through serverResult.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        serverStateFragment = new ServerStateFragment();
        Bundle data = new Bundle();
        if (request == 1)
            data.putBoolean("isSearchOnly", true);
        else
            data.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(data);
        ft.replace(R.id.content_server, serverStateFragment);
        ft.commit();

    }

    private void initData() {
        // The device id is kept for matching reply prefixes in calibration.
        androidID = log.androidID;
        if (MainActivity.isCamera()) {
            ibtn_scan.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.GONE);
        }
        // cmdNums gets one slot per INF column; fields 0 and 1 are always shown, and a missing
        // preference counts as shown.
        SharedPreferences spf = getSharedPreferences("childAccount", 0);
        cmdNums = new boolean[INF.length];
        cmdNums[0] = true;
        cmdNums[1] = true;
        for (int i = 2; i < INF.length; i++) {
            cmdNums[i] = spf.getBoolean(INF[i], true);
        }
        // User "01" sees every field whatever cmdNums says, both in searchINF and in calibration.
        userName = spf.getString("UserName", "01");
        int infTitleCount = 0;
        // Labels come from the JBZL title list when it is non-empty, and otherwise from eleven
        // string resources.
        infTilte = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        if ((infTitleCount = infTilte.size()) > 0) {
            titleNames = infTilte.toArray(new String[infTitleCount]);
        } else {
            titleNames = new String[]{
                    getString(R.string.zl_INF1), getString(R.string.zl_INF2),
                    getString(R.string.zl_INF3), getString(R.string.zl_INF4),
                    getString(R.string.zl_INF5), getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7), getString(R.string.zl_INF8),
                    getString(R.string.zl_INF9), getString(R.string.zl_INF10),
                    getString(R.string.zl_INF11)};
        }
        // The stored value is trimmed before the comparison, so "1" with surrounding whitespace
        // still hides the picture.
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }
        // A missing or non-numeric value keeps the default index; likewise a bad alpha keeps 50
        // and leaves the image's alpha unchanged.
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
        // Picker mode: the barcode comes from the caller and cannot be edited, the account button
        // becomes the store picker, and a search fires after one second unless serverResult code 7
        // has already started one.
        if (request == 1) {
            et_barcode.setText(barString);
            ibtn_scan.setVisibility(View.GONE);
            ibtn_search.setVisibility(View.INVISIBLE);
            btn_condition.setVisibility(View.INVISIBLE);
            et_barcode.setEnabled(false);
            tv_barcode_label.setVisibility(View.VISIBLE);
            btn_account.setText(R.string.kc_search_online_direct);
            btn_account.setOnClickListener(ckSelectClickListener);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSearchOnce)
                        btn_search.performClick();
                }
            }, 1000);
        } else {//main
            // Outside picker mode the operation bar is hidden.
            findViewById(R.id.sl_operate).setVisibility(View.GONE);
        }
    }

    private void setState(String state) {
        tv_state.setText(state);
    }

    /**
     * Colors the product-info badge by comparing its text with string resources: accent for the
     * offline and not-online strings, green for the online string, transparent otherwise.
     */
    private void setStateZL(String state) {
        tv_state_zl.setText(state);
        tv_state_zl.setTextColor(getColor(R.color.white));
        if (state.equals(getString(R.string.kc_search_online_not_online_data)) || state.equals(getString(R.string.kc_search_online_offline_data))) {
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.accent));
        } else if (state.equals(getString(R.string.kc_search_online_online_data))) {
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            tv_state_zl.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Uses the same scheme for the stock badge, except that only the offline string gets the
     * accent color.
     */
    private void setStateKC(String state) {
        tv_state_kc.setText(state);
        tv_state_kc.setTextColor(getColor(R.color.white));
        if (state.equals(getString(R.string.kc_search_online_offline_data))) {
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.accent));
        } else if (state.equals(getString(R.string.kc_search_online_online_data))) {
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            tv_state_kc.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Fills tv_inf1 and the picture path from the local JBZL row whose INF1 equals the trimmed
     * barcode, and sets both price fields from that row.
     */
    private void searchINF(String barcodes) {
        Log.i(TAG, "searchINF:" + barcodes);
        // The previous picture path is cleared first, so neither the loader nor the enlarge button
        // can pick up a picture from an earlier item.
        iv_zl.setTag(R.id.tag_image, null);
        tv_inf1.setText("");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // Exact match on INF1; only the first row is read below, so any further matching rows
            // are ignored.
            cursor = db.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4",
                            "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"},
                    "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            String[] temp = new String[11];
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                // INF1 and INF2 are always shown. The other fields are shown when enabled in the
                // childAccount settings, or always for user "01". A null column shows as empty.
                String s = cursor.isNull(cursor.getColumnIndex(INF[0])) ? "" : cursor.getString(cursor.getColumnIndex(INF[0]));
                // The literal text "(null)" is treated like a null column and shown as empty.
                temp[0] = titleNames[0] + ":" + (s.equals("(null)") ? "" : s);
                s = cursor.isNull(cursor.getColumnIndex(INF[1])) ? "" : cursor.getString(cursor.getColumnIndex(INF[1]));
                temp[1] = titleNames[1] + ":" + (s.equals("(null)") ? "" : s);
                for (int i = 2; i < INF.length; i++) {
                    if (cmdNums[i] && !userName.equals("01")) {
                        s = cursor.isNull(cursor.getColumnIndex(INF[i])) ? "" : cursor.getString(cursor.getColumnIndex(INF[i]));
                        temp[i] = titleNames[i] + ":" + (s.equals("(null)") ? "" : s);
                    } else if (userName.equals("01")) {
                        s = cursor.isNull(cursor.getColumnIndex(INF[i])) ? "" : cursor.getString(cursor.getColumnIndex(INF[i]));
                        temp[i] = titleNames[i] + ":" + (s.equals("(null)") ? "" : s);
                    }
                }
                // Entries left null by the visibility rule are skipped, so hidden fields produce
                // no line.
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i] != null) {
                        tv_inf1.append(temp[i] + "\n");
                    }
                }
                sv_info.scrollTo(0, 0);
                // INF6 feeds the purchase price and INF7 the selling price, each formatted by
                // getDecimal4; a null or non-numeric value gives "0.00".
                try {
                    s = cursor.getString(cursor.getColumnIndex("INF6"));
                    mPurchasePrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s));
                } catch (Exception e) {
                    mPurchasePrice = "0.00";
                }
                try {
                    s = cursor.getString(cursor.getColumnIndex("INF7"));
                    mSellingPrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s));
                } catch (Exception e) {
                    mSellingPrice = "0.00";
                }
                // The picture tag is set only when PicFileCheck returns a non-empty file name
                // under the picture directory; a null, empty or "(null)" field just logs.
                try {
                    if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null
                            || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                            || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                        Log.d(TAG, "产品资料中不包含图片");
                    } else {
                        String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                        String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                        if (picname.length() > 0) {
                            iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                        } else {
                            Log.d(TAG, "产品图片不存在本机中：" + picturePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No row: when the picture field is INF1, the barcode itself is the picture name,
                // so a picture can still show for a product missing from JBZL.
                tv_inf1.setText(R.string.NOinft);
                if (pictrueIndex == 0) {
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcodes.trim());
                    if (picname.length() > 0) {
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    } else {
                        Log.d(TAG, "产品图片不存在本机中：" + barcodes.trim());
                    }
                }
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
        //设置图片下载失败图片
        if (isXSTP.equals("0")) {
            // With pictures enabled, a missing path shows the about drawable; otherwise
            // ImageLoader loads the file named in the tag.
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

    /**
     * Builds one row per KC record for the barcode, with the store, the stock formatted by
     * SYS.doubleTranStr and an empty quantity, then shows them through refreshList. An empty
     * result still refreshes and so clears the list.
     */
    private void searchKC(String barcodes) {
        List<KcBatchDto> kcData = new ArrayList<KcBatchDto>();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // The barcode is matched exactly as given; every caller passes it trimmed.
        Cursor cursor = db.query("KC", new String[]{"BAR", "CK", "KCNUM"}, "BAR=? ",
                new String[]{barcodes}, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    KcBatchDto dto = new KcBatchDto();
                    dto.setStore(cursor.getString(cursor.getColumnIndex("CK")));
                    dto.setStock(SYS.doubleTranStr(cursor.getDouble(cursor.getColumnIndex("KCNUM"))));
                    dto.setNum("");
                    kcData.add(dto);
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
                db.close();
            }
        }
        refreshList(kcData);
    }

    /**
     * Applies the spinner filter and then the store filter into data1, totals the stock and
     * installs a fresh adapter.
     */
    private void refreshList(List<KcBatchDto> data) {
        List<KcBatchDto> data0 = new ArrayList<>();
        // Position 1 keeps stock above zero and position 2 keeps zero or below. A stock that does
        // not parse, such as "", is dropped by both, while position 0 keeps every row.
        if (sp_kc_condition.getSelectedItemPosition() == 1) {
            Double t = 0.0;
            for (KcBatchDto dto : data) {
                try {
                    t = Double.parseDouble(dto.getStock());
                    if (t > 0) {
                        data0.add(dto);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (sp_kc_condition.getSelectedItemPosition() == 2) {
            Double t = 0.0;
            for (KcBatchDto dto : data) {
                try {
                    t = Double.parseDouble(dto.getStock());
                    if (t <= 0) {
                        data0.add(dto);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            data0.addAll(data);
        }
        data1.clear();
        String ckString = et_ck.getText().toString().trim();
        // With the store condition on, only rows whose store equals the typed store text exactly
        // are kept.
        if (btn_condition.isChecked()) {
            for (KcBatchDto dto : data0) {
                if (dto.getStore().equals(ckString)) {
                    data1.add(dto);
                }
            }
        } else {
            data1.addAll(data0);
        }
        // The total uses DoubleUtils.sum and is shown through getDecimal02; for example, stocks 3
        // and 2.5 sum to 5.5 before formatting.
        double total = 0;
        for (KcBatchDto dto : data1) {
            total = DoubleUtils.sum(total, dto.getStockDouble());
        }
        tv_total.setText(DecimalFormatUtil.getDecimal02(total));
        KcBatchAdapter kcAdapter = new KcBatchAdapter(mContext, data1);
        lv_result.setAdapter(kcAdapter);
    }

    /**
     * Clears the info text and sends a query of the form QUERY□barcode□store□CX; for example,
     * barcode 123 with the store condition off sends QUERY□123□CK001□CX.
     */
    private void onlineINF(String barString, String ckString) {
        tv_inf1.setText("");
        String bufString;
        bufString = "QUERY□" + barString + "□" + ckString + "□CX";
        Log.i(TAG, bufString);
        serverStateFragment.send(bufString, false);
    }

    /**
     * Handles a submitted field: a barcode triggers a search and hides the keyboard, and a store
     * moves focus to the barcode field. Any other id, such as the price field, does nothing.
     */
    private void forward(int v) {
        Log.i(TAG, "forward");
        switch (v) {
            case R.id.et_barcode:
                try {
                    MainActivity.playScanOK(mContext);
                    // The enabled check stops a second query while one is pending, because
                    // searchClickListener disables the button until a result branch enables it
                    // again.
                    if (btn_search.isEnabled()) {
                        btn_search.performClick();
                        // Errors here, such as there being no focused view, are caught and
                        // ignored.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_ck:
                try {
                    MainActivity.playScanOK(mContext);
                    et_barcode.requestFocus();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Dispatches fragment callbacks by code: 1 falls back to local data, 2 arms the timeout, 3
     * parses a reply, 4 refreshes the sent counters and 7 starts the picker-mode search. Code 0
     * and unlisted codes do nothing.
     */
    @Override
    public void serverResult(int i, String s) {
        switch (i) {
            case 0:
                break;
            case 1:
                //无网状态，将在本地库中查询
                searchINF(et_barcode.getText().toString().trim());
                searchKC(et_barcode.getText().toString().trim());
                // Both badges mark their data as offline.
                setStateZL(getString(R.string.kc_search_online_offline_data));
                setStateKC(getString(R.string.kc_search_online_offline_data));
                btn_search.setEnabled(true);
                setState(getString(R.string.kc_search_online_error));
                break;
            case 2:
                // Each new wait cancels any pending timeout and resets isTimeout, so only the
                // latest query can time out.
                setState(getString(R.string.kc_search_online_wait));
                isTimeout = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        myHandler.sendEmptyMessage(8);
                    }
                };
                try {
                    // After Constants.WAIT_TIME milliseconds the task posts message 8
                    // (SEARCH_TIMEOUT) to myHandler. Once onDestroy has cancelled and nulled the
                    // timer, this call throws, and the exception is caught here.
                    timer.schedule(task, Constants.WAIT_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // A reply that comes after the timeout fallback is dropped; the fallback has
                // already enabled the button again.
                if (isTimeout) {
                    return;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                // calibration returns false on a checksum mismatch or a parse error, and then the
                // local tables are shown instead. A true result, including one for a reply with
                // neither known prefix, leaves the screen as calibration set it.
                if (!calibration(s.trim())) {
                    setState(getString(R.string.kc_search_online_validation));
                    searchINF(et_barcode.getText().toString().trim());
                    searchKC(et_barcode.getText().toString().trim());
                    setStateZL(getString(R.string.kc_search_online_offline_data));
                    setStateKC(getString(R.string.kc_search_online_offline_data));
                }
                btn_search.setEnabled(true);
                break;
            case 4:
                myHandler.sendEmptyMessage(SENT_CHANGE);
                break;
            case 7:
                // Only picker mode reacts to this code.
                if (request == 1) {
                    isSearchOnce = true;
                    btn_search.performClick();
                }
                break;
        }
    }

    /**
     * Checks and parses a query reply. Two formats are told apart by prefix: the talkNew one
     * separates fields with □ and carries eleven product fields plus store/stock pairs, and the
     * talk one separates with commas and carries label/value pairs plus one stock figure. Returns
     * false only on a checksum mismatch or an exception while parsing.
     */
    private boolean calibration(String s) {
        String[] string;
        String fronttalk = new String();
        if (SYS.indexofString(s, fronttalk = "talkNew" + "□" + androidID + "□")) {//服务器商品一位码查询，反馈新格式
            String[] buf;
            // buf[0] is the payload and buf[1] its checksum, separated by ■.
            buf = SYS.splitString(s.trim(), "■");
            try {
                // The checksum is SYS.crc_r over the GBK bytes of the payload, reduced modulo 99;
                // for example, a crc_r of 250 must arrive as 52. A missing or non-numeric buf[1]
                // throws and returns false.
                int crc_r = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc_r = crc_r % 99;
                if (crc_r != Integer.parseInt(buf[1].trim())) {
                    Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                List<KcBatchDto> kcData = new ArrayList<KcBatchDto>();
                // string[0] and string[1] hold the prefix word and the device id, so product
                // fields start at string[2]; string[2] is also split on commas to detect the
                // not-found form.
                string = SYS.splitString(buf[0], "□");
                String[] strings = SYS.splitString(string[2], ",");
                // Three comma parts with "无--" in the middle mark a product the server lacks:
                // local info is shown, and the stock rows start with strings[2] as store and
                // string[3] as stock.
                if (strings.length == 3) {
                    // Within the three-part form only that marker adds rows; otherwise kcData
                    // stays empty, the list is cleared, and the status still reports success.
                    if (strings[1].equals("无--")) {
                        searchINF(et_barcode.getText().toString().trim());//返回此产品资料不存在，并从本地找产品资料，没有图片跟资料给出图片不存在信息
                        setStateZL(getString(R.string.kc_search_online_not_online_data));
                        if (!strings[2].equals("")) {
                            KcBatchDto dto = new KcBatchDto();
                            dto.setStore(strings[2].equals("(null)") ? "" : strings[2]);
                            dto.setStock(string[3].equals("(null)") ? "" : string[3]);
                            dto.setNum("");
                            kcData.add(dto);
                            Log.i(TAG, "string.length:" + string.length);
                            // Further pairs are (string[i], string[i+1]), stepping by two from
                            // index 4 while a partner exists. For example, length 8 yields pairs
                            // at 4 and 6, and length 7 only at 4. The first row gets an empty
                            // quantity and the rest get "0".
                            for (int i = 4; i < string.length - 1; i++, i++) {
                                dto = new KcBatchDto();
                                dto.setStore(string[i].equals("(null)") ? "" : string[i]);
                                dto.setStock(string[i + 1].equals("(null)") ? "" : string[i + 1]);
                                dto.setNum("0");
                                kcData.add(dto);
                            }
                        }
                    }
                } else {//表示库存跟产品资专都有
                    // string[2]..string[12] are INF1..INF11; the product counts as absent only
                    // when all eleven are empty.
                    boolean isNOT = true;//判断服务器是否返回产品资料值
                    for (int j = 0; j < 11; j++) {
                        if (!string[j + 2].equals("")) {
                            isNOT = false;
                        }
                    }
                    if (isNOT) {
                        searchINF(et_barcode.getText().toString().trim());//返回此产品资料不存在，并从本地找产品资料，没有图片跟资料给出图片不存在信息
                        setStateZL(getString(R.string.kc_search_online_not_online_data));
                    } else {//此处是有产品资料的
                        String[] temp = new String[11];
                        String s1 = string[2];
                        temp[0] = titleNames[0] + ":" + (s1.equals("(null)") ? "" : s1);
                        s1 = string[3];
                        temp[1] = titleNames[1] + ":" + (s1.equals("(null)") ? "" : s1);
                        // Same visibility rule as in searchINF, with INF[i] read from string[i +
                        // 2].
                        for (int i = 2; i < INF.length; i++) {
                            if (cmdNums[i] && !userName.equals("01")) {
                                s1 = string[i + 2];
                                temp[i] = titleNames[i] + ":" + (s1.equals("(null)") ? "" : s1);
                            } else if (userName.equals("01")) {
                                s1 = string[i + 2];
                                temp[i] = titleNames[i] + ":" + (s1.equals("(null)") ? "" : s1);
                            }
                        }
                        setStateZL(getString(R.string.kc_search_online_online_data));
                        try {
                            // string[7] and string[8] are INF6 and INF7, the same fields searchINF
                            // uses for the purchase and selling prices.
                            s1 = string[7];
                            mPurchasePrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s1));
                        } catch (Exception e) {
                            mPurchasePrice = "0.00";
                        }
                        try {
                            s1 = string[8];
                            mSellingPrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s1));
                        } catch (Exception e) {
                            mSellingPrice = "0.00";
                        }

                        for (String val : temp) {
                            Log.d(TAG, "--" + val);
                        }
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i] != null) {
                                tv_inf1.append(temp[i] + "\n");
                            }
                        }
                        sv_info.scrollTo(0, 0);
                        iv_zl.setTag(R.id.tag_image, null);
                        // temp holds null for fields hidden from this user, so a hidden picture
                        // field means no picture, with no exception.
                        if (temp[pictrueIndex] == null || StringUtils.isEmpty(string[pictrueIndex + 2])
                                || string[pictrueIndex + 2].equals("(null)")) {
                            Log.d(TAG, "产品资料中不包含图片");
                        } else {
                            String picturePath = string[pictrueIndex + 2];
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                            } else {
                                Log.d(TAG, "产品图片不存在本机中：" + picturePath);
                            }
                        }
                        //设置图片下载失败图片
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
                    // Store/stock pairs start at index 13, right after the eleven fields. A pair
                    // is taken only while i <= length - 3, so the last element is never read. For
                    // example, length 18 gives pairs at 13 and 15, and length 17 gives only the
                    // pair at 13.
                    for (int i = 13; i < string.length; i++) {
                        if (i <= string.length - 3) {
                            KcBatchDto dto1 = new KcBatchDto();
                            dto1.setStore(string[i].equals("(null)") ? "" : string[i]);
                            dto1.setStock(string[i + 1].equals("(null)") ? "" : string[i + 1]);
                            dto1.setNum("");
                            kcData.add(dto1);
                            i++;
                        }
                    }
                }
                // The stock badge and the status report success even when no rows were parsed.
                refreshList(kcData);
                setState(getString(R.string.kc_search_online_success));
                setStateKC(getString(R.string.kc_search_online_online_data));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if (SYS.indexofString(s, fronttalk = "talk" + "□" + androidID + "□")) {//服务器商品一位码查询，反馈旧格式
            String[] buf;
            buf = SYS.splitString(s.trim(), "■");
            try {
                int crc_r = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc_r = crc_r % 99;
                if (crc_r != Integer.parseInt(buf[1].trim())) {
                    Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                List<KcBatchDto> kcData = new ArrayList<KcBatchDto>();
                // The old format carries one stock figure for the typed store, so the store
                // condition is switched on, which also shows the store row through
                // conditionListener.
                if (!btn_condition.isChecked()) {
                    btn_condition.setChecked(true);
                }
                string = SYS.splitString(buf[0], ",");
                String kcstr;
                // With the not-found marker the stock is string[3]. Otherwise labels and values
                // are appended in pairs from index 2, and the prices come from string[13] and
                // string[15].
                if (string[1].equals("无--")) {
                    searchINF(et_barcode.getText().toString().trim());//返回此产品资料不存在，并从本地找产品资料，没有图片跟资料给出图片不存在信息
                    setStateZL(getString(R.string.kc_search_online_not_online_data));
                    kcstr = string[3];
                } else {
                    //首行显示产品资料
                    for (int i = 2; i < string.length - 1; i += 2) {
                        tv_inf1.append(string[i] + ":" + string[i + 1] + "\n");
                    }
                    // The stock is the eighth field from the end; a 20-field payload, for example,
                    // takes it from string[12].
                    kcstr = string[string.length - 8];
                    try {
                        String s1 = string[13];
                        mPurchasePrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s1));
                    } catch (Exception e) {
                        mPurchasePrice = "0.00";
                    }
                    try {
                        String s1 = string[15];
                        mSellingPrice = DecimalFormatUtil.getDecimal4(Double.valueOf(s1));
                    } catch (Exception e) {
                        mSellingPrice = "0.00";
                    }
                }
                // The single row takes its store from et_ck, so the store filter in refreshList
                // keeps it.
                KcBatchDto dto = new KcBatchDto();
                dto.setStore(et_ck.getText().toString().trim());
                dto.setStock(kcstr);
                dto.setNum("");
                kcData.add(dto);
                refreshList(kcData);
                setState(getString(R.string.kc_search_online_success));
                setStateKC(getString(R.string.kc_search_online_online_data));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both the scanner and the product picker end up here and start a search with the
            // returned barcode.
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    btn_search.performClick();
                }
                break;
            case SELECT_CK:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // In picker mode the chosen store goes straight back to the caller without a
                    // stock figure; otherwise it fills the store field.
                    if (request == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("store", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        et_ck.setText(result);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ibtn_scan:
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_input:
                // Manual store entry: an empty name is refused with a toast; otherwise the store
                // is returned with kc "0" and the activity finishes.
                EditText et_input = new EditText(mContext);
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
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
                        }).create();
                // The keyboard is requested 100 ms after the dialog shows, so the field is already
                // on screen and can take focus.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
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
            case R.id.btn_save: //确定按钮
                // Rows are read from the adapter's list, and only those whose quantity
                // DoubleUtils.isZero does not accept as zero are kept; with none kept the save
                // stops with a toast.
                KcBatchAdapter adapter = (KcBatchAdapter) lv_result.getAdapter();
                List<KcBatchDto> list = adapter.getmListData();
                List<KcBatchDto> list_result = new ArrayList<>();
                for (KcBatchDto dto : list) {
                    if (!DoubleUtils.isZero(dto.getNum())) {
                        list_result.add(dto);
                    }
                }
                if (list_result.size() == 0) {
                    Toast.makeText(mContext, R.string.kc_batch_tip_no_select, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds a summary with one store-and-quantity line per kept row, plus the
                // quantity total; for example, quantities 2 and 3 total 5.
                StringBuffer buffer = new StringBuffer();
                for (KcBatchDto dto : list_result) {
                    Log.i(TAG, dto.toString());
                    buffer.append(dto.getStore() + "\t\t\t" + dto.getNum() + "\n");
                }
                double total_num = 0;
                for (KcBatchDto dto : list_result) {
                    total_num = DoubleUtils.sum(total_num, dto.getNumDouble());
                }
                // Collapses the goods panel before the confirm dialog opens.
                btn_hide.setChecked(false);

                View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_kc_batch, null);
                TextView textView = (TextView) dialogView.findViewById(R.id.tv_scrollable_text);
                textView.setText(buffer.toString());
                final TextView tv_total_num = (TextView) dialogView.findViewById(R.id.tv_total_num);
                tv_total_num.setText(DecimalFormatUtil.getDecimal02(total_num));
                LinearLayout ll_price = ((LinearLayout) dialogView.findViewById(R.id.ll_price));
                TextView tv_price_label = ((TextView) dialogView.findViewById(R.id.tv_price_label));
                final EditText et_price = (EditText) dialogView.findViewById(R.id.et_price);
                // The price field accepts up to four decimal places.
                NumInputProcess sjSee = new NumInputProcess(et_price, 4);
                et_price.addTextChangedListener(sjSee);
                et_price.setOnKeyListener(sjSee);
                et_price.setOnEditorActionListener(sjSee);
                // The dialog depends on mType. "RK" prefills the purchase price and hides it for
                // users other than "01" when SUB_SHOW_JJ is "N". "CK" always shows the selling
                // price, and "PD" hides the price. Any other type shows no dialog. Each confirm
                // returns the price text and the kept rows, then finishes.
                switch (mType) {
                    case "RK":
                        if (!SysApplication.getInstance().getYG().equals("01") && "N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ", ""))) {
                            ll_price.setVisibility(View.GONE);
                        } else {
                            ll_price.setVisibility(View.VISIBLE);
                        }
                        tv_price_label.setText(R.string.scan_purchase_price);
                        et_price.setText(mPurchasePrice);
                        et_price.selectAll();
                        new AlertDialog.Builder(mContext)
                                .setTitle(null)
                                .setView(dialogView)
                                .setNegativeButton(R.string.sys_cancel, null)
                                .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent data = new Intent();
                                        data.putExtra("price", et_price.getText().toString());
                                        // putParcelableArrayListExtra takes an ArrayList of
                                        // Parcelable items, so the kept rows are wrapped in a new
                                        // ArrayList.
                                        data.putParcelableArrayListExtra("list", new ArrayList<KcBatchDto>(list_result));
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                        break;
                    case "CK":
                        ll_price.setVisibility(View.VISIBLE);
                        tv_price_label.setText(R.string.scan_price);
                        et_price.setText(mSellingPrice);
                        et_price.selectAll();
                        new AlertDialog.Builder(mContext)
                                .setTitle(null)
                                .setView(dialogView)
                                .setNegativeButton(R.string.sys_cancel, null)
                                .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent data = new Intent();
                                        data.putExtra("price", et_price.getText().toString());
                                        data.putParcelableArrayListExtra("list", new ArrayList<KcBatchDto>(list_result));
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                        break;
                    case "PD":
                        ll_price.setVisibility(View.GONE);
                        new AlertDialog.Builder(mContext)
                                .setTitle(null)
                                .setView(dialogView)
                                .setNegativeButton(R.string.sys_cancel, null)
                                .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent data = new Intent();
                                        data.putExtra("price", et_price.getText().toString());
                                        data.putParcelableArrayListExtra("list", new ArrayList<KcBatchDto>(list_result));
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                        break;
                }
                break;
        }
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show; a null field is
     * ignored.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }


    /**
     * Routes submissions from a text field to forward using the field's own id.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private TextView view;

        public InputProcess(View view) {
            super();
            // Anything that is not a TextView is rejected at construction, because the handlers
            // read the field's text.
            if (view instanceof TextView) {
                this.view = (TextView) view;

            } else
                throw new ClassCastException("view must be an instance Of TextView");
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
                // The whole text is searched, so any non-blank text containing a CR or LF anywhere
                // submits, not only text ending with one.
                if (NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {//换行或回车，扫码器连续输入，最后是换行或回车
                    Log.i(TAG, "输入回车或换行");
                    if (!view.getText().toString().trim().isEmpty()) {
                        forward(view.getId());
                    }
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey");
            // Enter key-up is consumed so that only key-down submits.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                return true;
            }
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction");
            // IME Next and Done submit; other actions are left to default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Validates numeric entry character by character, undoes any edit that breaks the number
     * format, and submits on Enter.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private EditText view;
        private int maxDigits;
        /**
         * decimalPlaces defaults to 2; the two-argument constructor sets it, and btn_save passes
         * 4.
         */
        private int decimalPlaces = 2;

        public NumInputProcess(View view) {
            super();
            if (view instanceof TextView) {
                this.view = (EditText) view;
            } else
                throw new ClassCastException("view must be an instance Of EditText");
        }

        public NumInputProcess(View view, int points) {
            super();
            if (view instanceof TextView) {
                this.view = (EditText) view;
            } else
                throw new ClassCastException("view must be an instance Of EditText");
            this.decimalPlaces = points;
        }

        /**
         * input holds a single typed character, NoChange the text before the edit point, and
         * OldNum the whole text before the edit; afterTextChanged uses them to undo or restore.
         */
        String input;
        String OldNum = "";
        String NoChange = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a one-character insertion is recorded; a paste or a replacement leaves input
            // empty.
            if (before == 0 && count == 1) {
                input = view.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A pure deletion sets DeleteFlag to 0, which makes afterTextChanged skip validation.
            DeleteFlag = 1;
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        String isNumERR;
        String EnterFlag;
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;

        int PointIndex = 0;

        /**
         * Rules: no leading point; only digits, '.', '-', CR and LF; the point not right after
         * '-'; at most decimalPlaces characters after the point. A failing edit is replaced by the
         * text before the edit point. For example, with 4 places, typing 7 after 12.3456 gives len
         * 8 and the point at 2, and 8 - 2 - 1 = 5 > 4, so the text goes back to 12.3456.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0)
                return;
            NowNum = view.getText().toString();
            len = NowNum.length();
            // setText below re-enters this watcher, and for non-empty replacement text that call
            // moves the cursor back to the end.
            view.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            // Rejecting a point at index 0 up front also keeps the charAt(i - 1) check below from
            // reading index -1.
            if (PointIndex == 0) {// 判断小数
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    if (!(charnum >= '0' && charnum <= '9') && charnum != '.'
                            && charnum != '-' && charnum != '\r'
                            && charnum != '\n') {
                        isNumERR = "Y";
                        break;
                    }
                    if (charnum == '.') {    //由于考虑负数  -.1 .不在第1个（不考虑[.1]此种）
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        // '-' is allowed only at index 0, so 5-1 fails at i = 1.
                        if (charnum == '-' && i != 0) {
                            isNumERR = "Y";
                            break;
                        }
                        // A CR or LF in the last position marks submission; anywhere else it falls
                        // through to the decimal-count check.
                        if ((charnum == '\r' || charnum == '\n')
                                && i == len - 1) {
                            EnterFlag = "Y";
                        } else {
                            if (PointIndex != -1) {
                                if ((len - PointIndex - 1) > decimalPlaces) {
                                    isNumERR = "Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            // On error, the text before the edit point replaces the field. On Enter, a blank
            // result restores the old text if there was any, or clears the field and stops;
            // non-blank text is then submitted through forward.
            if (isNumERR.equals("Y")) {
                view.setText(NoChange.trim());
            } else if (EnterFlag.equals("Y")) {
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    view.setText(OldNum.trim());
                } else {
                    if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                }
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
            }
        }

        /**
         * IME Next and Done submit non-blank text, as in InputProcess.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is handled as in InputProcess: key-up is consumed, and key-down submits
            // non-blank text.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            } else
                return false;
        }
    }

    /**
     * Back finishes the activity; other keys are reported unhandled without passing them to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Stopping the timer and the task keeps a pending timeout from posting to myHandler after the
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
     * Opens ZLManageActivity in request-1 mode under the scan request code, so the barcode it
     * returns is searched just like a scan.
     */
    private View.OnClickListener zlSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ZLManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
    };

    /**
     * Opens StoreManageActivity with a selection title; used by the store button and, in picker
     * mode, by the account button.
     */
    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.kc_search_online_select_werahouse));
            intent.putExtras(bundle);
            startActivityForResult(intent, SELECT_CK);
        }
    };

    /**
     * Created with new Handler() while the activity is being built, so messages posted from the
     * Timer thread are handled on that thread's looper.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SENT_CHANGE:
                    // The counts are recomputed through MainActivity.initSentData before both
                    // labels are redrawn.
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                    break;
                case SEARCH_TIMEOUT:
                    isTimeout = true;   //超时后忽略其他响应结果
                    // Falls back to local product info and stock; unlike serverResult code 1, it
                    // leaves the data badges unchanged.
                    searchINF(et_barcode.getText().toString().trim());
                    searchKC(et_barcode.getText().toString().trim());
                    btn_search.setEnabled(true);
                    setState(getString(R.string.kc_search_online_timeout));
                    break;
            }
        }
    };

    /**
     * Resets the goods panel, the prices and the list, checks the barcode and, when the store
     * condition is on, the store, then disables the button and sends the query. The button comes
     * back in serverResult codes 1 and 3 or on timeout.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Prices return to "0" so a failed lookup does not keep the previous item's prices.
            btn_hide.setChecked(true);
            mPurchasePrice = "0";
            mSellingPrice = "0";
            refreshList(new ArrayList<KcBatchDto>());
            String ckString = et_ck.getText().toString().trim();
            String barString = et_barcode.getText().toString().trim();
            if (barString.equals("")) {
                Toast.makeText(mContext, getResources().getString(R.string.BAR), Toast.LENGTH_SHORT).show();
                return;
            }
            if (btn_condition.isChecked() && ckString.equals("")) {
                Toast.makeText(mContext, getString(R.string.kc_search_online_werahouse_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // Outside picker mode the barcode is selected, so the next typed or scanned text
            // replaces it.
            if (request != 1)
                et_barcode.selectAll();
            // Without the store condition the query names store CK001.
            if (!btn_condition.isChecked())
                ckString = "CK001";
            btn_search.setEnabled(false);
            onlineINF(barString, ckString);
        }
    };

    /**
     * Shows the store row only while the store condition is on; refreshList reads the same toggle
     * to decide whether to filter by store.
     */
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

    /**
     * Shows or hides the goods panel; a search turns it on and a save turns it off.
     */
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ll_goods.setVisibility(View.VISIBLE);
            } else {
                ll_goods.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Saves the filter choice for the next launch; the current list is not filtered again until
     * the next refresh.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SPUtil.putAndApply(mContext, "SEARCH_KC_CONDITION", position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * In picker mode a tapped row returns its store and stock; arg2 indexes data1 because the
     * adapter was built from that list. With request 2, taps are ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (request == FROM_DATA_FRAGMENT) {
            } else if (request == 1) {
                String store = data1.get(arg2).getStore();
                String kc = data1.get(arg2).getStock();
                Intent intent = new Intent();
                intent.putExtra("store", store);
                intent.putExtra("kc", kc);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };


    /**
     * Opens ShowPicture with the path held in the image tag, or shows a toast when searchINF or
     * calibration found no local picture.
     */
    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "enlargeOnClickListener:" + iv_zl.getTag(R.id.tag_image));
            if (iv_zl.getTag(R.id.tag_image) == null) {
                Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
            } else {
                String imagePath = (String) (iv_zl.getTag(R.id.tag_image));
                Intent intent = new Intent(mContext, ShowPicture.class);
                intent.putExtra("imagePath", imagePath);
                startActivity(intent);
            }
        }
    };
}
