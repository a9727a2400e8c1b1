/*
 * Screen for settling payment on one stock-in document. It takes the document number, supplier and
 * warehouse from the launching intent, shows the amounts stored for that number, and lists the
 * document's RK rows with quantity and value totals. On each resume a GetDataTask rebuilds the
 * rows off the main thread into dataTemp and then swaps them into the adapter's list. Watchers on
 * the per-time discount and payment fields check each keystroke, and the discount watcher keeps
 * et_bcsf equal to the outstanding amount minus that discount. Saving adds the per-time amounts to
 * the stored totals, rewrites the flag "0" and "1" RKDJ records, and queues a SentDao record
 * holding either the full totals or the change since the last settlement.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入库结算
 *
 */
public class RKSettlementActivity extends BaseActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
        EditMxDialog.EditMxCallback {

    private static final String TAG = "RKSettlementActivity";

    private Context mContext;
    private TextView title;
    private ImageButton back;
    private TextView tv_wc;
    private TextView tv_yc;
    private EditText et_dh;
    private EditText et_gys;   //供应商
    private EditText et_ck;    //入库仓库
    private EditText et_yf;    //应付
    private EditText et_sf;    //实付
    private EditText et_yh;    //优惠
    private EditText et_qk;    //欠款
    private EditText et_bz;
    private EditText et_bcyh;    //本次优惠
    private EditText et_bcsf;    //本次实付
    private Button btn_save;
    private CheckBox cb_print;
    private Button btn_print;
    private Button btn_reset;
    private ListView mListView;    //商品列表
    private ProgressBar pb_wait;
    /**
     * Backing list of the SimpleAdapter. It changes only on the UI thread in onPostExecute, and
     * each map uses the keys built in queryRKData.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    /**
     * Filled by queryRKData on the background thread and emptied once its rows are copied into
     * data, so the adapter never sees a list that is half built.
     */
    private List<Map<String, String>> dataTemp = new ArrayList<Map<String, String>>();
    private SimpleAdapter mAdapter;
    private TextView tv_total;
    private TextView tv_amount;
    private TextView tv_amount_lable;
    /**
     * Running sums of row quantities and row subtotals. queryRKData resets and accumulates them,
     * and onPostExecute shows them with 2 and 4 decimals.
     */
    private double total = 0;
    private double amount = 0;
    /**
     * Column titles, taken from the JBZL title query or from the zl_INF1 to zl_INF11 resource
     * labels. queryRKData uses index 5 as the label in front of each row's unit value.
     */
    private String[] tatial = null;
    /**
     * An AsyncTask instance can execute only once, so refreshData replaces this with a new task on
     * every reload.
     */
    private GetDataTask mGetDataTask = new GetDataTask();
    /**
     * Message code that makes myHandler re-read the sent counters through MainActivity and redraw
     * them.
     */
    private static final int SENT_CHANGE = 0;
    String[] INFArray = {"BAR", "INF2", "INF3", "INF4",
            "INF5", "INF6", "INF7", "INF8", "INF9",
            "INF10", "INF11"};
    /**
     * Document number, supplier and warehouse from the intent extras. refreshData skips the row
     * reload when dh is empty, and initRKDJ compares gys and ck with the stored record.
     */
    private String dh = "";
    private String gys = "";
    private String ck = "";
    private String androidID = "";
    /**
     * Supplier number and name found by GYSDao. getGYSBH compares et_gys against the
     * "name(number)" text built from these two values.
     */
    private String gysBH = "";
    private String gysName = "";

    /* 服务器连接 */
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;

    /**
     * Set true when a settled record exists or after a save.
     */
    private boolean isSettlement = false;
    /**
     * Becomes true after a successful write from btn_save. It makes both back paths return
     * RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_account);
        mContext = this;
        // The order matters: initView binds the widgets that initPrint checks and initData fills,
        // and initData creates the adapter before initRKDJ loads the header amounts.
        initView();
        initPrint();
        initData();
    }

    //初始化布局
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.RK_settlement);
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        tv_wc = (TextView) findViewById(R.id.tv_wc);
        // WC shows getSentall() minus getSentpovit(), and YC shows getSentpovit(). myHandler
        // rewrites both with the same formulas after a send.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
        et_dh = (EditText) findViewById(R.id.et_dh);
        et_gys = (EditText) findViewById(R.id.et_gys);
        et_ck = (EditText) findViewById(R.id.et_ck);
        et_yf = (EditText) findViewById(R.id.et_yf);
        et_qk = (EditText) findViewById(R.id.et_qk);
        et_yh = (EditText) findViewById(R.id.et_yh);
        et_sf = (EditText) findViewById(R.id.et_sf);
        et_bcyh = (EditText) findViewById(R.id.et_bcyh);
        // The per-time discount gets the watcher that recomputes et_bcsf, allowing 4 decimals. One
        // object serves as text watcher, key listener and editor action listener, so all three
        // share its state.
        BCYHNumInputProcess yhSee = new BCYHNumInputProcess(et_bcyh, 4);
        et_bcyh.addTextChangedListener(yhSee);
        et_bcyh.setOnKeyListener(yhSee);
        et_bcyh.setOnEditorActionListener(yhSee);
        et_bcsf = (EditText) findViewById(R.id.et_bcsf);
        // The per-time payment uses the plain validator with 4 decimals, which does not recompute
        // any other field.
        NumInputProcess sfSee = new NumInputProcess(et_bcsf, 4);
        et_bcsf.addTextChangedListener(sfSee);
        et_bcsf.setOnKeyListener(sfSee);
        et_bcsf.setOnEditorActionListener(sfSee);
        et_bz = (EditText) findViewById(R.id.et_bz);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        cb_print = (CheckBox) findViewById(R.id.cb_print);
        // The listener is registered before initPrint runs. Restoring the saved state through
        // setChecked can therefore pass through it and write the same value back.
        cb_print.setOnCheckedChangeListener(print);
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.pull_to_refresh_listview);
        // The android.R.id.empty view is shown while the adapter list has no rows, for example
        // before the first load finishes.
        mListView.setEmptyView(findViewById(android.R.id.empty));
        pb_wait = (ProgressBar) findViewById(R.id.pb_wait);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_amount_lable = (TextView) findViewById(R.id.tv_amount_lable);
        fm = getSupportFragmentManager();
        // Both status fragments go into one transaction, which is committed after the second
        // replace. The server fragment receives isSearchOnly set to false.
        ft = fm.beginTransaction();
        //服务器连接状态
        serverStateFragment = new ServerStateFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(args);
        ft.replace(R.id.content_server, serverStateFragment);
        //打印机
        printStateFragment = new PrintStateFragment();
        ft.replace(R.id.content_printer, printStateFragment);
        ft.commit();
    }

    private void initData() {
        androidID = log.androidID;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dh = bundle.getString("dh");
            gys = bundle.getString("gys");
            ck = bundle.getString("ck");
        }
        Log.i(TAG, " dh:" + dh + " gys:" + gys + " ck:" + ck);
        // When the JBZL title query returns no titles, the 11 resource labels are used instead.
        ArrayList<String> array = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        int length;
        if ((length = array.size()) > 0) {
            tatial = array.toArray(new String[length]);
        } else {
            tatial = new String[]{getString(R.string.zl_INF1), getString(R.string.zl_INF2), getString(R.string.zl_INF3), getString(R.string.zl_INF4),
                    getString(R.string.zl_INF5), getString(R.string.zl_INF6), getString(R.string.zl_INF7), getString(R.string.zl_INF8),
                    getString(R.string.zl_INF9), getString(R.string.zl_INF10), getString(R.string.zl_INF11)};
        }
        // Only the keys "0" to "4" and "6" to "8" of each row map are bound to views. The "5",
        // "bh", "-1", "yg", "gys" and "jj" entries are stored but not displayed by this adapter.
        mAdapter = new SimpleAdapter(mContext, data, R.layout.item_mx_rk_detail,
                new String[]{"0", "1", "2", "3", "4", "6", "7", "8"},
                new int[]{R.id.tv_item_zl_num, R.id.tv_item_zl_name, R.id.tv_item_zl_barcode, R.id.tv_item_ck, R.id.tv_item_num, R.id.tv_gl, R.id.tv_gl_num, R.id.tv_xj});
        mListView.setAdapter(mAdapter);
        et_dh.setText(dh);
        // Fills the header amounts at once on the UI thread. The row list is loaded later by
        // onResume through refreshData.
        initRKDJ(dh);
    }

    private void initRKDJ(String dh) {
        //查询该单号是否已经结算
        Map<String, String> map1 = new RKDJDao(mContext).query(dh, "1");
        if (map1 != null) {
            isSettlement = true;
        }
        //查询入库对象
        Map<String, String> map = new RKDJDao(mContext).query(dh, "0");
        // Every amount defaults to 0. A document with no stored record therefore shows all zeros
        // and suggests an et_bcsf of 0.
        double qk = 0;
        double yf = 0;
        double yh = 0;
        double sf = 0;
        double bcsf = 0;
        if (map != null) {
            // These locals shadow the intent-provided fields gys and ck, which are reached below
            // through this.
            String gys = map.get("GYSBH");
            String ck = map.get("CK");
            et_bz.setText(map.get("Remark"));
            // An empty stored GYSBH clears the supplier field instead of looking it up.
            if (!gys.isEmpty()) {
                et_gys.setText(gys);
                //查询供应商BH和Name
                Map<String, String> map2 = new GYSDao(mContext).query(gys);
                // The supplier counts as found only when GYSDao returns a non-null Name. The field
                // then shows "name(number)", the form that getGYSBH turns back into the bare
                // number.
                if (map2.get("Name") != null) {
                    gysBH = map2.get("GYSBH");
                    gysName = map2.get("Name");
                    et_gys.setText(gysName + "(" + gysBH + ")");
                }
            } else {
                et_gys.setText("");
            }

            et_ck.setText(ck);
            // Warns when the stored supplier or warehouse differs from what the caller passed, for
            // example a stored GYSBH "001" against an intent gys "002". The stored values are
            // still the ones shown.
            if (!(gys.equals(this.gys) && ck.equals(this.ck))) {
                Toast.makeText(mContext, R.string.dh_used, Toast.LENGTH_SHORT).show();//单据号被使用
            }
            try {
                // Each amount is parsed only when present and non-empty. A malformed value stops
                // the remaining parses, which then stay 0.
                if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
                    qk = Double.parseDouble(map.get("QKJE"));
                }
                if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
                    yf = Double.parseDouble(map.get("YFJE"));
                }
                if (map.get("YHJE") != null && !map.get("YHJE").isEmpty()) {
                    yh = Double.parseDouble(map.get("YHJE"));
                }
                if (map.get("SFJE") != null && !map.get("SFJE").isEmpty()) {
                    sf = Double.parseDouble(map.get("SFJE"));
                }
                // The per-time payment starts at the outstanding amount. For example, QKJE 65
                // gives et_bcsf 65, so a save with no discount brings the balance to 65 - 65 - 0 =
                // 0.
                bcsf = qk;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no stored record, the supplier and warehouse passed by the caller are shown and
            // looked up the same way.
            if (!gys.isEmpty()) {  //扫描设置时带入的值
                et_gys.setText(gys);
                //查询供应商BH和Name
                Map<String, String> map2 = new GYSDao(mContext).query(gys);
                if (map2.get("Name") != null) {
                    gysBH = map2.get("GYSBH");
                    gysName = map2.get("Name");
                    et_gys.setText(gysName + "(" + gysBH + ")");
                }
            } else {
                et_gys.setText("");
            }
            et_ck.setText(ck);
        }
        // All five amount fields are rewritten on every call. This is how btn_save shows the
        // cumulative totals it has just stored.
        et_yf.setText(DecimalFormatUtil.getDecimal4(yf));
        et_qk.setText(DecimalFormatUtil.getDecimal4(qk));
        et_yh.setText(DecimalFormatUtil.getDecimal4(yh));
        et_sf.setText(DecimalFormatUtil.getDecimal4(sf));
        et_bcsf.setText(DecimalFormatUtil.getDecimal4(bcsf));
        et_bcsf.requestFocus();
    }

    //打印设置
    private void initPrint() {
        // The print checkbox state persists under ACCOUNT_PRINT and is unchecked when nothing has
        // been saved.
        boolean print = (boolean) SPUtil.get(mContext, "ACCOUNT_PRINT", false);
        cb_print.setChecked(print);
    }

    /**
     * 打印设置
     */
    private CompoundButton.OnCheckedChangeListener print = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes each change straight back to ACCOUNT_PRINT, so the next visit restores it
            // through initPrint.
            if (isChecked) {
                SPUtil.putAndApply(mContext, "ACCOUNT_PRINT", true);
            } else {
                SPUtil.putAndApply(mContext, "ACCOUNT_PRINT", false);
            }
        }
    };

    /**
     * 打印设置
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // Holds the dialog from the latest click so the two option listeners can close it.
        private AlertDialog dialog;
        @Override
        public void onClick(View v) {
            // A fresh option dialog is inflated and shown on every click of the print button.
            View viewD = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            View tv_bluetooth = viewD.findViewById(R.id.tv_bluetooth);
            tv_bluetooth.setOnClickListener(bluetoothOnClickListener);
            View tv_computer = viewD.findViewById(R.id.tv_computer);
            tv_computer.setOnClickListener(computerOnClickListener);
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.dialog_select_printer))
                    .setView(viewD)
                    .show();
        }

        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints through the printer fragment, using the document number and the supplier
                // number resolved by getGYSBH.
                printStateFragment.printRK(dh, getGYSBH());
                dialog.dismiss();
            }
        };

        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computer printing is refused with a toast while getSentall() exceeds
                // getSentpovit(). Otherwise the server fragment gets an "RK" print request for dh.
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, getString(R.string.mx_detail_all_upload), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                serverStateFragment.sendPRINT("RK", dh);
                dialog.dismiss();
            }
        };
    };

    /**
     * Returns gysBH when et_gys still shows exactly the "name(number)" text built by initRKDJ, the
     * trimmed typed text otherwise, and "" for a blank field. For example, with name "A" and
     * number "001", the text "A(001)" gives "001", while a typed "002" gives "002".
     */
    private String getGYSBH() {
        String gysID = "";
        if (!TextUtils.isEmpty(et_gys.getText().toString().trim())) {
            if (et_gys.getText().toString().trim().equals(gysName + "(" + gysBH + ")")) {
                gysID = gysBH;
            } else {
                gysID = et_gys.getText().toString().trim();
            }
        }
        return gysID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows are reloaded every time the screen returns, so the list and totals follow
        // changes made on other screens.
        refreshData();
    }

    public void refreshData() {
        try {
            Log.i(TAG, " dh:" + dh);
            if (!TextUtils.isEmpty(dh)) {
                // A running load is cancelled before a new one starts. A cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so only the newest task swaps its rows
                // into data.
                if (mGetDataTask != null && mGetDataTask.getStatus() == AsyncTask.Status.RUNNING)
                    mGetDataTask.cancel(true);
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute();
            }
        } catch (Exception e) {
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Returns without querying when the task was cancelled before its work began.
            if (isCancelled()) return null;
            try {
                queryRKData(dh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before loading. It shows the spinner, blanks both totals and
            // disables Save until onPostExecute turns it back on.
            pb_wait.setVisibility(View.VISIBLE);
            mListView.setEnabled(false);
            mListView.setFocusableInTouchMode(false);
            tv_total.setText("0.00");
            tv_amount.setText("0.00");
            btn_save.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            pb_wait.setVisibility(View.INVISIBLE);
            // Replaces the visible rows with the freshly built ones, then empties the buffer for
            // the next load before notifying the adapter.
            data.clear();
            data.addAll(dataTemp);
            dataTemp.clear();
            mAdapter.notifyDataSetChanged();
            mListView.setEnabled(true);
            mListView.setFocusableInTouchMode(false);
            // Quantity total is shown with 2 decimals and value total with 4, matching the per-row
            // formats.
            tv_total.setText(DecimalFormatUtil.getDecimal2(total));
            tv_amount.setText(DecimalFormatUtil.getDecimal4(amount));
            btn_save.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    private void queryRKData(String dh) {
        SQLiteDatabase sdb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        // Runs on the background thread. The buffer and both sums are reset first, so each load
        // starts from zero rather than adding to the last one.
        dataTemp.clear();
        total = 0;
        amount = 0;
        try {
            // The LEFT JOIN keeps RK rows whose BAR has no JBZL entry, with null JBZL columns.
            // Rows come newest BH first.
            String sql = "select RK.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from RK LEFT JOIN JBZL ON RK.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = sdb.rawQuery(sql, new String[]{dh});
            if (cursor.getCount() != 0) {
                // Row numbers start at 1 in query order, so the highest BH is shown as row 1.
                int count = 1;
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    Log.i(TAG, "BH" + cursor.getInt(cursor.getColumnIndex("BH")));
                    map.put("bh", cursor.getInt(cursor.getColumnIndex("BH")) + "");
                    // Key "-1" holds the bare barcode, while "2" holds the labelled text shown in
                    // the list.
                    map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    map.put("0", "" + count++);
                    // INF2 is null when the join found no JBZL row, and an empty name is shown
                    // then.
                    map.put("1", cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                    map.put("2", getString(R.string.zl_INF1) + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString());

                    map.put("3", cursor.getString(cursor.getColumnIndex("CK")).toString());
                    map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    map.put("yg", cursor.getString(cursor.getColumnIndex("YGBH")).toString());
                    double num = 0;
                    double gl = 0;
                    try {
                        num = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                        // The row's own BZ2 value takes precedence over the JBZL INF6 value. For
                        // example, NUM "3", BZ2 null and INF6 "2.5" give gl 2.5 and a subtotal of
                        // 7.5, adding 3 to total and 7.5 to amount.
                        if (cursor.getString(cursor.getColumnIndex("BZ2")) == null) {
                            gl = Double.parseDouble(cursor.getString(cursor.getColumnIndex("INF6")));
                        } else {
                            gl = Double.parseDouble(cursor.getString(cursor.getColumnIndex("BZ2")));
                        }
                    } catch (Exception e) {
                    }
                    // A parse failure keeps whatever was parsed before it. A valid NUM with no
                    // usable unit value still counts in total but adds 0 to amount.
                    double xj = num * gl;
                    map.put("4", DecimalFormatUtil.getDecimal2(num));
                    // Every row shows the sixth column title as the label of its unit value.
                    map.put("6", tatial[5] + ":");
                    map.put("7", DecimalFormatUtil.getDecimal4(gl));
                    map.put("8", DecimalFormatUtil.getDecimal4(xj));
                    // BZ1 is stored under "gys", with an empty string when it is null.
                    map.put("gys", cursor.getString(cursor.getColumnIndex("BZ1")) == null ? "" : cursor.getString(cursor.getColumnIndex("BZ1")).toString() + "");
                    // jj repeats the chosen unit value as text and stays "0.00" when that value
                    // cannot be parsed.
                    String jj = "0.00";
                    try {
                        if (cursor.getString(cursor.getColumnIndex("BZ2")) == null) {
                            jj = DecimalFormatUtil.getDecimal4(Double.parseDouble(cursor.getString(cursor.getColumnIndex("INF6")).toString()));
                        } else {
                            jj = DecimalFormatUtil.getDecimal4(Double.parseDouble(cursor.getString(cursor.getColumnIndex("BZ2")).toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    map.put("jj", jj);
                    total += num;
                    amount += xj;
                    dataTemp.add(map);
                }
            } else {
                Log.i(TAG, "NO DATA");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a failed query.
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Same result-code rule as the hardware back key in onKeyDown.
                if (isSave) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.btn_reset:
                // Reset restores the amounts and remark from the settled record. With no settled
                // record, only discount, paid and remark are zeroed, and payable and outstanding
                // keep their shown values. The per-time fields are left alone in both cases.
                Map<String, String> map = new RKDJDao(mContext).query(dh, "1");
                if (map != null) {
                    et_bz.setText(map.get("Remark"));
                    double qk = 0;
                    double yf = 0;
                    double yh = 0;
                    double sf = 0;
                    try {
                        if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
                            qk = Double.parseDouble(map.get("QKJE"));
                        }
                        if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
                            yf = Double.parseDouble(map.get("YFJE"));
                        }
                        if (map.get("YHJE") != null && !map.get("YHJE").isEmpty()) {
                            yh = Double.parseDouble(map.get("YHJE"));
                        }
                        if (map.get("SFJE") != null && !map.get("SFJE").isEmpty()) {
                            sf = Double.parseDouble(map.get("SFJE"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    et_yf.setText(DecimalFormatUtil.getDecimal4(yf));
                    et_qk.setText(DecimalFormatUtil.getDecimal4(qk));
                    et_yh.setText(DecimalFormatUtil.getDecimal4(yh));
                    et_sf.setText(DecimalFormatUtil.getDecimal4(sf));
                } else {
                    et_yh.setText(DecimalFormatUtil.getDecimal4(0));
                    et_sf.setText(DecimalFormatUtil.getDecimal4(0));
                    et_bz.setText("");
                }
                break;
            case R.id.btn_save:
                // Writes only when isRKDJChange reports a difference. Otherwise it marks the
                // document settled and reports success without touching the database.
                if (isRKDJChange()) {
                    if (RKAccount()) {
                        // Reloads the header from the stored stock-in record, so it shows the new
                        // cumulative totals and a new suggested payment.
                        initRKDJ(dh);
                        // Setting et_bcyh runs its watcher, which sets et_bcsf to the outstanding
                        // amount. et_bcsf is cleared afterwards so it ends at 0.00; in the reverse
                        // order the recomputed value would remain.
                        et_bcyh.setText("0.00");
                        et_bcsf.setText("0.00");
                        isSave = true;
                    }
                } else {
                    isSettlement = true;
                    MainActivity.playSuccessOK(mContext);
                    ToastUtil.show(mContext, getString(R.string.scan_save_succese));
                }
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back behaves like the title-bar back button and returns RESULT_OK only after a save.
            // Every other key reports not handled.
            case KeyEvent.KEYCODE_BACK:
                if (isSave) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Created with the default constructor while the activity is built, so it runs on the main
     * thread's looper. RKAccount and serverResult post SENT_CHANGE here so the counters are
     * redrawn on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SENT_CHANGE) {
                MainActivity.initSentData(mContext);
                tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
            }
        }
    };

    /**
     * 入库单据是否有变更
     *
     * @return
     */
    private boolean isRKDJChange() {
        // Returns true when no settled record exists yet, when the trimmed remark differs from the
        // stored one, or when either per-time amount is non-zero. Empty or unparsable per-time
        // text counts as 0, so the same remark with et_bcyh "0.00" and et_bcsf "0" gives false.
        boolean result = false;
        //查询入库单据对象
        Map<String, String> map = new RKDJDao(mContext).query(dh, "1");
        if (map != null) {
            String bz = map.get("Remark");
            if (!et_bz.getText().toString().trim().equals(bz)) {
                result = true;
            } else {
                double bcyh = 0;
                double bcsf = 0;
                try {
                    bcyh = Double.parseDouble(et_bcyh.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bcsf = Double.parseDouble(et_bcsf.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bcyh > 0 || bcyh < 0 || bcsf > 0 || bcsf < 0) {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    private void forward(int editTextID) {
    }


    /**
     * Validates a numeric EditText as the user types. Before each edit it saves the text that lies
     * ahead of the edit point; an insertion that leaves an invalid number is undone by replacing
     * the field with that prefix. Accepted input is digits, at most one point (not first and not
     * right after a minus), a minus only at the start, at most xs digits after the point, and CR
     * or LF.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Number of digits allowed after the point. It is 2 unless the two-argument constructor
         * sets it.
         */
        private int xs = 2;

        /**
         * beforeTextChanged captures OldNum and NoChange. onTextChanged sets input to the single
         * character just inserted, or "" for any other change.
         */
        String OldNum = "";
        String NowNum;
        String NoChange = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        private EditText view;
        int DeleteFlag = 1;  //增删标志：1 增加   0 删除
        String input;
        String isNumERR;
        String EnterFlag;


        public NumInputProcess(View view) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
            this.xs = xs;
        }

        @Override  //修改后
        public void afterTextChanged(Editable s) {
            // Pure deletions skip validation and keep the shortened text.
            if (DeleteFlag == 0) {
                return;
            }

            len = 0;
            NowNum = view.getText().toString();
            len = NowNum.length();
            // After every change that reaches this point, the cursor is moved to the end of the
            // text.
            view.setSelection(len);
            isNumERR = "N";
            //小数点位置
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            // Enter typed as a single CR or LF character is detected here; a CR or LF at the end
            // of the text is also caught in the loop below.
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            // A leading point is rejected, so ".5" is restored to the prefix.
            if (PointIndex == 0)//起始位就是小数点
            {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = (int) NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // The codes are ASCII: 48 to 57 are digits, 46 is the point, 45 the minus, 13
                    // CR and 10 LF. Any other character fails.
                    if (!((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45 || charnum == 13 || charnum == 10))//有效数字
                    {
                        isNumERR = "Y";     // 非法的数字值
                        break;
                    } else {
                        if (charnum == 46) {
                            // i equals PointIndex only at the first point, so a second point
                            // fails. Reading i - 1 cannot go below zero, because a point at index
                            // 0 was already rejected. For example, "-.5" fails here.
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y";  // 非法的数字值：出现在非起始位
                            break;
                        } else {
                            if ((charnum == 13 || charnum == 10) && i == len - 1) {
                                EnterFlag = "Y";
                            } else if (PointIndex != -1) {
                                // The decimal count is len - PointIndex - 1. With xs 4, "1.23456"
                                // gives 7 - 1 - 1 = 5, which exceeds 4 and is rejected.
                                if (len - PointIndex - 1 > xs) {
                                    isNumERR = "Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {//数字值不合法
                // Keeps only the text that preceded the insertion point, so typing "a" at the end
                // of "12" restores "12". This setText call runs the watcher again on the restored
                // text.
                view.setText(NoChange.trim());
            } else {
                if (EnterFlag.equals("Y")) {
                    // On Enter, an emptied field gets its previous text back, and a field that was
                    // already empty stays empty and stops here.
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                        view.setText(OldNum.trim());
                    } else if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                    if (!view.getText().toString().trim().isEmpty()) {
                        // Only a non-empty field is handed on to forward.
                        forward(view.getId());
                    }
                }
            }
        }

        //修改前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // DeleteFlag is 0 only when characters are removed and nothing is inserted. NoChange
            // keeps the text before the edit start, and OldNum the whole old text.
            DeleteFlag = 1;  //输入
            if (count > 0 && after == 0)  //删除
            {
                DeleteFlag = 0;
            }
            NoChange = "";
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        //输入内容
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // input is set only for a one-character insertion. Pastes and replacements leave it
            // "", so they never set EnterFlag through it.
            input = "";
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", input);

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes both Enter events so the key goes no further. Only the key-down calls
            // forward, and only when the field is not empty.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            // Next and Done editor actions are consumed in the same way. Any other action is left
            // to the default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Same validation as NumInputProcess, but every accepted change or deletion also recomputes
     * et_bcsf through calculateArrears1. A rejected input returns right after restoring the
     * prefix, and the recompute then runs when the restored text passes back through this watcher.
     */
    private class BCYHNumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private int zs;
        private int xs = 2;
        String OldNum = "";
        String NowNum;
        String NoChange = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        private EditText view;
        int DeleteFlag = 1;  //增删标志：1 增加   0 删除
        String input;
        String isNumERR;
        String EnterFlag;


        public BCYHNumInputProcess(View view) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
        }

        public BCYHNumInputProcess(View view, int xs) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
            this.xs = xs;
        }

        @Override  //修改后
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) {
                // Deletions skip validation but still recompute, so clearing the discount makes
                // et_bcsf equal to the full outstanding amount.
                calculateArrears1();
                return;
            }

            len = 0;
            NowNum = view.getText().toString();
            len = NowNum.length();
            view.setSelection(len);
            isNumERR = "N";
            //小数点位置
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            if (PointIndex == 0)//起始位就是小数点
            {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = (int) NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    if (!((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45 || charnum == 13 || charnum == 10))//有效数字
                    {
                        isNumERR = "Y";     // 非法的数字值
                        break;
                    } else {
                        if (charnum == 46) {
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y";  // 非法的数字值：出现在非起始位
                            break;
                        } else {
                            if ((charnum == 13 || charnum == 10) && i == len - 1) {
                                EnterFlag = "Y";
                            } else if (PointIndex != -1) {
                                if (len - PointIndex - 1 > xs) {
                                    isNumERR = "Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {//数字值不合法
                view.setText(NoChange.trim());
                return;
            } else {
                if (EnterFlag.equals("Y")) {
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                        view.setText(OldNum.trim());
                    } else if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                    if (!view.getText().toString().trim().isEmpty()) {
                        forward(view.getId());
                    }
                }
            }
            // Runs after a valid insertion, including the Enter path that restores OldNum.
            calculateArrears1();
        }

        //修改前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;  //输入
            if (count > 0 && after == 0)  //删除
            {
                DeleteFlag = 0;
            }
            NoChange = "";
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        //输入内容
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", input);

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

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
    }

    /**
     * Variant with a fixed limit of 2 decimals. Its accepted changes and deletions recompute et_qk
     * through calculateArrears instead of touching et_bcsf.
     */
    private class BCSFNumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String OldNum = "";
        String NowNum;
        String NoChange = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        private EditText view;
        int DeleteFlag = 1;  //增删标志：1 增加   0 删除
        String input;
        String isNumERR;
        String EnterFlag;


        public BCSFNumInputProcess(View view) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
        }

        @Override  //修改后
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) {
                calculateArrears();
                return;
            }

            len = 0;
            NowNum = view.getText().toString();
            len = NowNum.length();
            view.setSelection(len);
            isNumERR = "N";
            //小数点位置
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            if (PointIndex == 0)//起始位就是小数点
            {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = (int) NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    if (!((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45 || charnum == 13 || charnum == 10))//有效数字
                    {
                        isNumERR = "Y";     // 非法的数字值
                        break;
                    } else {
                        if (charnum == 46) {
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y";  // 非法的数字值：出现在非起始位
                            break;
                        } else {
                            if ((charnum == 13 || charnum == 10) && i == len - 1) {
                                EnterFlag = "Y";
                            } else if (PointIndex != -1) {
                                // The decimal limit is fixed at 2 here, so "1.234" is rejected.
                                if (len - PointIndex - 1 > 2) {
                                    isNumERR = "Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {//数字值不合法
                view.setText(NoChange.trim());
                return;
            } else {
                if (EnterFlag.equals("Y")) {
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                        view.setText(OldNum.trim());
                    } else if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                    if (!view.getText().toString().trim().isEmpty()) {
                        forward(view.getId());
                    }
                }
            }
            calculateArrears();
        }

        //修改前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;  //输入
            if (count > 0 && after == 0)  //删除
            {
                DeleteFlag = 0;
            }
            NoChange = "";
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        //输入内容
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", input);

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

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
    }

    //根据应付、优惠、实付计算欠款
    private void calculateArrears() {
        // Outstanding is payable - paid - discount; for example, 100 - 30 - 5 = 65. Blank fields
        // count as 0, and any parse failure leaves the result at 0.
        double yf = 0;
        double yh = 0;
        double sf = 0;
        double qk = 0;
        try {
            if (!et_yf.getText().toString().trim().isEmpty()) {
                yf = Double.parseDouble(et_yf.getText().toString().trim());
            }
            if (!et_yh.getText().toString().trim().isEmpty()) {
                yh = Double.parseDouble(et_yh.getText().toString().trim());
            }
            if (!et_sf.getText().toString().trim().isEmpty()) {
                sf = Double.parseDouble(et_sf.getText().toString().trim());
            }
            qk = DoubleUtils.sub(DoubleUtils.sub(yf, sf), yh);
        } catch (Exception e) {
        }
        // The result is always written, so a malformed input field resets et_qk to 0 formatted to
        // 4 decimals.
        et_qk.setText(DecimalFormatUtil.getDecimal4(qk));
    }

    //根据欠款、本次优惠计算本次实付
    private void calculateArrears1() {
        // The per-time payment is the outstanding amount minus the per-time discount; for example,
        // 65 - 5 = 60. Blank fields count as 0, and a parse failure gives 0.
        double qk = 0;
        double bcyh = 0;
        double bcsf = 0;
        try {
            if (!et_qk.getText().toString().trim().isEmpty()) {
                qk = Double.parseDouble(et_qk.getText().toString().trim());
            }
            if (!et_bcyh.getText().toString().trim().isEmpty()) {
                bcyh = Double.parseDouble(et_bcyh.getText().toString().trim());
            }
            bcsf = DoubleUtils.sub(qk, bcyh);
        } catch (Exception e) {
        }
        // Writing et_bcsf passes the new text through that field's own validator.
        et_bcsf.setText(DecimalFormatUtil.getDecimal4(bcsf));
    }

    /**
     * 入库单据结算
     *
     * @return
     */
    private boolean RKAccount() {
        String dh = et_dh.getText().toString().trim();
        String gys = getGYSBH();
        String ck = et_ck.getText().toString().trim();
        String yf = et_yf.getText().toString().trim();
        et_sf.getText().toString().trim();
        et_yh.getText().toString().trim();
        et_qk.getText().toString().trim();
        String bz = et_bz.getText().toString().trim();
        et_bcyh.getText().toString().trim();
        et_bcsf.getText().toString().trim();
        // One timestamp is shared by both RKDJ writes and the SentDao record.
        String mTime = TimeUtil.getFormatTimeSFM();
        double yfNum = 0;
        double yhNum = 0;
        double sfNum = 0;
        double qkNum = 0;
        double bcyhNum = 0;
        double bcsfNum = 0;
        // Blank fields count as 0.
        try {
            if (!et_yf.getText().toString().trim().isEmpty()) {
                yfNum = Double.parseDouble(et_yf.getText().toString().trim());
            }
            if (!et_yh.getText().toString().trim().isEmpty()) {
                yhNum = Double.parseDouble(et_yh.getText().toString().trim());
            }
            if (!et_sf.getText().toString().trim().isEmpty()) {
                sfNum = Double.parseDouble(et_sf.getText().toString().trim());
            }
            if (!et_qk.getText().toString().trim().isEmpty()) {
                qkNum = Double.parseDouble(et_qk.getText().toString().trim());
            }
            if (!et_bcyh.getText().toString().trim().isEmpty()) {
                bcyhNum = Double.parseDouble(et_bcyh.getText().toString().trim());
            }
            if (!et_bcsf.getText().toString().trim().isEmpty()) {
                bcsfNum = Double.parseDouble(et_bcsf.getText().toString().trim());
            }
        } catch (Exception e) {
            // Nothing is written while an amount does not parse.
            Toast.makeText(mContext, getString(R.string.ps_input_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // New cumulative paid and discount totals add the per-time amounts to the stored ones, and
        // the outstanding amount drops by both. For example, paid 30, discount 5 and outstanding
        // 65 with per-time payment 60 and discount 5 give 90, 10 and 0.
        double amount_sf = DoubleUtils.sum(sfNum, bcsfNum);
        double amount_yh = DoubleUtils.sum(yhNum, bcyhNum);
        double amount_qk = DoubleUtils.sub(DoubleUtils.sub(qkNum, bcsfNum), bcyhNum);
        String bcsf_amount = DecimalFormatUtil.getDecimal4(amount_sf);//本次累计实付
        String bcyh_amount = DecimalFormatUtil.getDecimal4(amount_yh);//本次累计优惠
        String qk_amount = DecimalFormatUtil.getDecimal4(amount_qk);//欠款
        // A positive remaining balance requires a supplier. A zero or negative balance is saved
        // without one.
        if (amount_qk > 0 && gys.isEmpty()) {
            Toast.makeText(mContext, "供应商为空时，不允许有欠款！", Toast.LENGTH_LONG).show();
            return false;
        }
        // Out-of-range per-time amounts stop the save before anything is written.
        if (!checkNumber()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("DH", dh);
        values.put("CK", ck);
        values.put("YGBH", SysApplication.getInstance().getYG());
        values.put("GYSBH", gys);
        // YFJE is stored as the trimmed text of et_yf, while paid, discount and outstanding are
        // reformatted to 4 decimals.
        values.put("YFJE", yf);
        values.put("SFJE", bcsf_amount);
        values.put("YHJE", bcyh_amount);
        values.put("QKJE", qk_amount);
        values.put("Remark", bz);
        values.put("Time", mTime);
        // This lookup happens before the writes below, so in the else branch it still holds the
        // previous settlement to compare against.
        Map<String, String> map = new RKDJDao(mContext).query(this.dh, "1");//查询入库单据结算对象，用来判断是否为首次结算
        if (map == null) {   //首次结算
            Log.i(TAG, "保存到单据信息 首次结算");
            // Both records receive the same values, so the stock-in and settled records hold the
            // same totals.
            new RKDJDao(mContext).insertOrUpdate_Account(values, "0");//1结算 0入库
            new RKDJDao(mContext).insertOrUpdate_Account(values, "1");
            // A first settlement queues the full cumulative totals for sending.
            new SentDao(mContext).insertRKDJ(dh, ck, SysApplication.getInstance().getYG(), gys, yf, bcsf_amount, bcyh_amount, qk_amount, bz, mTime);
        } else {
            double yfSent = 0;
            double yhSent = 0;
            double sfSent = 0;
            double qkSent = 0;
            // A later settlement queues only the change since the stored settlement; for example,
            // stored SFJE 30 and a new total of 90 queue 60. A missing stored amount leaves its
            // difference at 0, and a parse failure leaves that difference and the later ones at 0.
            try {
                if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
                    qkSent = DoubleUtils.sub(Double.parseDouble(qk_amount), Double.parseDouble(map.get("QKJE")));
                }
                if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
                    yfSent = DoubleUtils.sub(Double.parseDouble(yf), Double.parseDouble(map.get("YFJE")));
                }
                if (map.get("YHJE") != null && !map.get("YHJE").isEmpty()) {
                    yhSent = DoubleUtils.sub(Double.parseDouble(bcyh_amount), Double.parseDouble(map.get("YHJE")));
                }
                if (map.get("SFJE") != null && !map.get("SFJE").isEmpty()) {
                    sfSent = DoubleUtils.sub(Double.parseDouble(bcsf_amount), Double.parseDouble(map.get("SFJE")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both records are overwritten with the new cumulative totals, even though only the
            // differences are queued.
            new RKDJDao(mContext).insertOrUpdate_Account(values, "0");
            new RKDJDao(mContext).insertOrUpdate_Account(values, "1");
            new SentDao(mContext).insertRKDJ(dh, ck, SysApplication.getInstance().getYG(), gys, DecimalFormatUtil.getDecimal4(yfSent), DecimalFormatUtil.getDecimal4(sfSent),
                    DecimalFormatUtil.getDecimal4(yhSent), DecimalFormatUtil.getDecimal4(qkSent), bz, mTime);
        }
        // Success posts SENT_CHANGE so the sent counters include the record just queued.
        isSettlement = true;
        MainActivity.playSuccessOK(mContext);
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        myHandler.sendEmptyMessage(SENT_CHANGE);
        return true;
    }

    /**
     * 编辑明细结果回调
     *
     * @param resultCode
     * @param msg
     */
    @Override
    public void editMxResult(int resultCode, String msg) {

    }

    /**
     * 打印结果回调
     *
     * @param resultCode
     * @param msg
     */
    @Override
    public void printResult(int resultCode, String msg) {
        // Code 1 shows msg briefly and code 3 shows it longer. Code 2 opens a dialog whose only
        // button just closes it, and other codes are ignored.
        switch (resultCode) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            case 3:
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void printStopOthers() {

    }

    /**
     * 服务器连接回调
     *
     * @param resultCode
     * @param msg
     */
    @Override
    public void serverResult(int resultCode, String msg) {
        // Codes 0, 5 and 6 show a toast, codes 1 and 2 only log, and code 4 redraws the sent
        // counters through myHandler. Any other code is ignored.
        switch (resultCode) {
            case 0://未设置服务器
                Log.i(TAG, "ERROR:" + getString(R.string.Noset));
                Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                break;
            case 1://服务器未连接
                Log.i(TAG, "NO_CONNECTION:服务器未连接");
                break;
            case 2://正在进行在线查询,请稍候...
                Log.i(TAG, "WAIT:正在进行在线查询,请稍候...");
                break;
            case 4:
                myHandler.sendEmptyMessage(SENT_CHANGE);
                break;
            case 5:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //检查数值是否越界
    private boolean checkNumber() {
        // Rejects a per-time discount or payment that DecimalFormatUtil.outOfRange flags, and
        // moves focus to that field. Text that does not parse, such as a blank field, is let
        // through as in range.
        try {
            Double num1 = Double.parseDouble(et_bcyh.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(num1)) {
                Toast.makeText(mContext, "优惠数值过大", Toast.LENGTH_SHORT).show();
                et_bcyh.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Double num2 = Double.parseDouble(et_bcsf.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(num2)) {
                Toast.makeText(mContext, "实付数值过大", Toast.LENGTH_SHORT).show();
                et_bcsf.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
