/*
 * Shows stock-take statistics for one count number taken from the intent extra "DH": a summary of
 * counted rows, surpluses, shortfalls and stock rows that were never counted. Each view method
 * reads the PD table (counted rows), the KC table (stock) and the JBZL table (names under
 * INF1/INF2) into the shared data list of string maps, then hands that list to a new list adapter.
 * The SCAN_MODE extra picks basic counting, where each PD row carries its own warehouse, or mobile
 * counting, where the count number itself is matched as the KC warehouse code and a batch
 * stock-out is offered. From the independent summary, counted quantities can be written back to KC
 * through myHandler, either overwriting or adding. The batch stock-out splits the count number
 * into an out-order number and a customer code and writes every counted row to the outbound
 * tables.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.adpter.PDHZAdapter;
import com.example.jxc.adpter.PDLPAdapter;
import com.example.jxc.adpter.PDPKAdapter;
import com.example.jxc.adpter.PDPYAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.CKDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 盘点统计（汇总、盘盈、盘亏、漏盘）
 * 汇总时可按覆盖或累加更新库存
 */

public class PDYKActivity extends BaseActivity {
    /* 扫码模式 */
    public static final int SHOWMODE_JBPD = 0x31;// 49
    /**
     * These are the two values SCAN_MODE can hold. onCreate sets JBPD for the extra "JBPD" and
     * YDPD for "YDPD". A missing or unknown extra leaves the JBPD default, so every SCAN_MODE
     * branch below sees one of these two.
     */
    public static final int SHOWMODE_YDPD = 0x32;// 50

    static int MODE_HZ = 1, MODE_PY = 2, MODE_PK = 3, MDOE_LP = 4;
    int[] modeList;
    /**
     * This list is shared by every view method and by myHandler. Each view clears and refills it,
     * so the stock update writes whatever rows the last view built. Entries use the keys BAR,
     * PDNUM, CK, KCNUM and NAME, and NAME is absent when JBZL has no match.
     */
    ArrayList<Map<String, String>> data;
    Context mContext;
    /**
     * This is the count number from the intent. It is bound as PD.DH in every query. In mobile
     * mode it is also matched as KC.CK. For the batch stock-out it must look like
     * "outNumber^!^customer".
     */
    String dh;
    private int SCAN_MODE = SHOWMODE_JBPD;

    ListView pdyk_list;
    ImageButton pdyk_back;
    Button btn_plck, btn_hz, btn_update;
    TextView pdyk_title;
    Spinner pdyk_mode;
    RadioGroup pdyk_modeGroup;
    RadioButton mode1, mode2, mode3, mode4;

    /**
     * This is the state of the summary toggle button, which hzOnClick reads and advances. 0 means
     * the independent summary is showing, 1 means the merged summary, and 3 means one of the other
     * three views.
     */
    private int SELECT_HZ = 3;// 0 汇总 1 合并汇总 3 其他模式
    private static int updateItem = 0;


    /**
     * 盘点汇总选择
     */
    private AdapterView.OnItemSelectedListener modeSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // Spinner positions follow the adapter order set in initData: summary, surplus,
            // shortfall, missed. These are always the basic-mode methods, whatever SCAN_MODE is,
            // and they do not touch SELECT_HZ or the update button.
            switch (arg2) {
                case 0:
                    HZ(dh);
                    break;
                case 1:
                    PY(dh);
                    break;
                case 2:
                    PK(dh);
                    break;
                case 3:
                    LP(dh);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private RadioGroup.OnCheckedChangeListener modeOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The summary radio runs HZ in both scan modes. The other three radios pick the basic
            // or the mobile version by SCAN_MODE. The update button is shown only with the
            // independent summary, because myHandler needs per-row CK and KCNUM values that only
            // HZ puts into data.
            switch (checkedId) {
                case R.id.pdyk_mode1:
                    HZ(dh);
                    // Setting 0 here means the next toggle-button click switches to the merged
                    // summary.
                    SELECT_HZ = 0;
                    btn_hz.setText("汇总:" + "独立");
                    btn_update.setVisibility(View.VISIBLE);
                    break;
                case R.id.pdyk_mode2:
                    if (SCAN_MODE == SHOWMODE_JBPD) {
                        PY(dh);
                    } else if (SCAN_MODE == SHOWMODE_YDPD) {
                        YDPY();
                    }
                    SELECT_HZ = 3;
                    btn_update.setVisibility(View.GONE);
                    break;
                case R.id.pdyk_mode3:
                    if (SCAN_MODE == SHOWMODE_JBPD) {
                        PK(dh);
                    } else if (SCAN_MODE == SHOWMODE_YDPD) {
                        YDPK();
                    }
                    SELECT_HZ = 3;
                    btn_update.setVisibility(View.GONE);
                    break;
                case R.id.pdyk_mode4:
                    if (SCAN_MODE == SHOWMODE_JBPD) {
                        LP(dh);
                    } else if (SCAN_MODE == SHOWMODE_YDPD) {
                        YDLP();
                    }
                    SELECT_HZ = 3;
                    btn_update.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener backOnClicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PDYKActivity.this.finish();
        }
    };

    private View.OnClickListener plckOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The first pattern needs at least one character on each side of a literal "^!^", so
            // splitting with the second pattern gives at least two parts. Example: "A001^!^K9"
            // splits into "A001" (out-order number) and "K9" (customer code).
            String regex = ".+\\^{1}\\!{1}\\^{1}.+";
            String regex1 = "\\^{1}\\!{1}\\^{1}";
            if (Pattern.matches(regex, dh)) {
                final String[] ss = dh.split(regex1);
                SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                // Any DHCX row with this out-order number and Flag "CK" blocks a second stock-out
                // of the same order.
                Cursor cursor = db.query("DHCX", new String[]{"DH"}, "DH = ? AND Flag = ?", new String[]{ss[0], "CK"}, null, null, null, null);
                int ckCount = cursor.getCount();
                cursor.close();
                if (ckCount > 0) {    //出库过
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("该单号已出库过，不允许重新出库");
                    builder.setTitle("提示");
                    builder.setPositiveButton("好的", null);
                    builder.show();
                } else {
                    // isLY gets the full count number as the KC warehouse code. When some barcode
                    // has more stock than was scanned, the user must confirm twice before plck
                    // runs. Otherwise one confirmation is enough.
                    if (isLY(dh)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("本单验单有遗漏，确定出库？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("依旧出库", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("！！！，每个单号仅允许点“批量出库”一次，出货后无法补验出货，请确保验单完毕");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确定出货", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        plck(dh, ss[0], ss[1]);
                                    }
                                });
                                builder.setNegativeButton("暂不出货", null);
                                builder.show();
                            }
                        });
                        builder.setNegativeButton("暂不出库", null);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("本单验单已完美匹配，确定出库？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定出货", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                plck(dh, ss[0], ss[1]);
                            }
                        });
                        builder.setNegativeButton("暂不出货", null);
                        builder.show();
                    }

                }

            } else {
                Toast.makeText(mContext, "订单格式不对，不许出库", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 汇总
     */
    private View.OnClickListener hzOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // RadioGroup.check fires modeOnCheckedChangeListener when mode1 was not already
            // checked, and that listener runs HZ and sets SELECT_HZ to 0 before the switch below
            // reads it. So from another view the switch sees 0 and moves to the merged summary.
            // Case 3 is reached only if mode1 was already checked.
            pdyk_modeGroup.check(R.id.pdyk_mode1);
            switch (SELECT_HZ) {
                case 0:// 独立 ——》 合并
                    SELECT_HZ = 1;
                    HBHZ(dh);
                    btn_update.setVisibility(View.GONE);
                    btn_hz.setText("汇总:" + "合并");
                    break;
                case 1:// 合并 ——》 独立
                    SELECT_HZ = 0;
                    HZ(dh);
                    btn_update.setVisibility(View.VISIBLE);
                    btn_hz.setText("汇总:" + "独立");
                    break;
                case 3:// 其他模式 ——》 独立
                    // clearCheck fires the checked-change listener with -1, which matches no case,
                    // so only the lines below change the state.
                    pdyk_modeGroup.clearCheck();
                    SELECT_HZ = 0;
                    HZ(dh);
                    btn_hz.setText("汇总:" + "独立");
                    break;
            }
        }
    };

    /**
     * 更新库存：覆盖、累加
     */
    private View.OnClickListener updateOnClick = new View.OnClickListener() {
        // These are kept on the listener so the positive-button callback reads the radio group
        // from the dialog most recently inflated by this click.
        AlertDialog dialog;
        RadioGroup rg_update;

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.dialog_pdtj_update, null);
            rg_update = (RadioGroup) view.findViewById(R.id.rg_update);
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.pdtj_update))
                    .setView(view)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The option picks the message code: 0 overwrites stock, 1
                                    // adds to it. If neither option is checked, nothing is sent
                                    // and stock is unchanged.
                                    switch (rg_update.getCheckedRadioButtonId()) {
                                        case R.id.rb_cover:
                                            myHandler.sendEmptyMessage(0);
                                            break;
                                        case R.id.rb_accumulation:
                                            myHandler.sendEmptyMessage(1);
                                            break;
                                    }
                                }
                            }).show();

        }
    };

    /**
     * The handler is created with the activity, so its messages and delayed runnables run on the
     * main thread. Both cases walk every entry in data and expect the BAR, CK, PDNUM and KCNUM
     * keys filled by HZ. Parsing PDNUM or KCNUM throws if an entry lacks them.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KCDao dao = new KCDao(mContext);
            String bar;
            String ck;
            String kcNum;
            // These are running totals per barcode and warehouse, keyed as BAR + newline + CK. The
            // map is new for each message, so totals from an earlier update do not carry over.
            Map<String, Double> totals = new HashMap<>();
            switch (msg.what) {
                case 0:// 覆盖 : kc.kcnum = pd.num
                    Toast.makeText(mContext, "覆盖", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < data.size(); i++) {
                        bar = data.get(i).get("BAR");
                        ck = data.get(i).get("CK");
                        // Rows with the same BAR and CK are summed, each write carrying the running
                        // total, so the last write leaves the full counted quantity. PDNUM is
                        // formatted to two decimals. Example: PDNUM "7" sets stock to 7 whatever
                        // the old KCNUM was.
                        String key = bar + "\n" + ck;
                        Double total = DoubleUtils.sum(totals.containsKey(key) ? totals.get(key) : 0.0, Double.valueOf(data.get(i).get("PDNUM")));
                        totals.put(key, total);
                        kcNum = DecimalFormatUtil.getDecimal2(total);//四舍五入，保留两位小数
                        dao.insertOrUpdate(bar, ck, kcNum, "0", "0");
                    }
                    // 延迟刷新汇总列表
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HZ(dh);
                        }
                    }, 500);
                    break;
                case 1:// 累加 : kc.kcnum = kc.kcnum + pd.num
                    Toast.makeText(mContext, "累加", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < data.size(); i++) {
                        bar = data.get(i).get("BAR");
                        ck = data.get(i).get("CK");
                        // Example: PDNUM 5 and KCNUM 3 give stock 8. KCNUM is the value read when
                        // the list was built, not reread here; further rows of the same BAR and CK
                        // add to the running total.
                        String key = bar + "\n" + ck;
                        Double temp = DoubleUtils.sum(Double.parseDouble(data.get(i).get("PDNUM")), totals.containsKey(key) ? totals.get(key) : Double.parseDouble(data.get(i).get("KCNUM")));
                        totals.put(key, temp);
                        kcNum = DecimalFormatUtil.getDecimal2(temp);    //四舍五入，保留两位小数
                        dao.insertOrUpdate(bar, ck, kcNum, "0", "0");
                    }
                    // 延迟刷新汇总列表
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HZ(dh);
                        }
                    }, 500);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdyk);
        mContext = PDYKActivity.this;

        Intent intentBuff = getIntent();
        // DH must be present. HZ binds it as a query argument, and mobile mode splits it in
        // initData.
        dh = intentBuff.getStringExtra("DH");

        // 获取扫码来源（基本盘点、移动盘点）
        String scanMode = intentBuff.getStringExtra("SCAN_MODE");
        if (scanMode != null) {
            if (scanMode.equals("JBPD"))
                SCAN_MODE = SHOWMODE_JBPD;
            else if (scanMode.equals("YDPD")) {
                SCAN_MODE = SHOWMODE_YDPD;
            }
        }

        // init must run first because initData sets text and visibility on views that init looks
        // up.
        init();
        initData();
    }

    /**
     * 初始化控件
     * 基本盘点：显示汇总选项，隐藏汇总切换按钮
     */
    private void init() {
        pdyk_back = (ImageButton) findViewById(R.id.ibtn_back);
        pdyk_back.setOnClickListener(backOnClicListener);
        pdyk_title = (TextView) findViewById(R.id.tv_title);
        pdyk_mode = (Spinner) findViewById(R.id.pdyk_mode);
        pdyk_mode.setOnItemSelectedListener(modeSelectListener);
        pdyk_list = (ListView) findViewById(R.id.pdyk_list);
        pdyk_modeGroup = (RadioGroup) findViewById(R.id.pdyk_modeGroup);
        pdyk_modeGroup
                .setOnCheckedChangeListener(modeOnCheckedChangeListener);
        mode1 = (RadioButton) findViewById(R.id.pdyk_mode1);
        mode2 = (RadioButton) findViewById(R.id.pdyk_mode2);
        mode3 = (RadioButton) findViewById(R.id.pdyk_mode3);
        mode4 = (RadioButton) findViewById(R.id.pdyk_mode4);
        btn_plck = (Button) findViewById(R.id.btn_plck);
        btn_plck.setOnClickListener(plckOnClick);
        btn_hz = (Button) findViewById(R.id.btn_hz);
        btn_hz.setOnClickListener(hzOnClick);
        // In basic mode the summary toggle button is hidden, so the merged summary (HBHZ) can only
        // be reached in mobile mode.
        if (SCAN_MODE == SHOWMODE_JBPD) {
            findViewById(R.id.pdyk_mode1).setVisibility(View.VISIBLE);
            btn_hz.setVisibility(View.GONE);
        }

        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(updateOnClick);

    }

    private void initData() {
        if (SCAN_MODE == SHOWMODE_YDPD)
            pdyk_title.setText(R.string.title_ydtj);
        else
            pdyk_title.setText(R.string.title_pdtj);
        data = new ArrayList<>();
        // The order of these four labels is the order of positions that modeSelectListener
        // switches on.
        ArrayAdapter<String> aAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1, new String[]{"汇总", "盘盈",
                "盘亏", "漏盘"});
        pdyk_mode.setAdapter(aAdapter);

        //移动盘点
        if (SCAN_MODE == SHOWMODE_YDPD) {
            String regex = "\\^{1}\\!{1}\\^{1}";
            // If the count number has no separator, ss[0] is the whole string. The check below
            // then looks for a stock-out under the full count number.
            String[] ss = dh.split(regex);
            SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT DH FROM DHCX WHERE DH = ? AND Flag = ?", new String[]{ss[0], "CK"});
            // An earlier stock-out recorded in DHCX disables batch out as soon as the screen
            // opens, so plckOnClick's own check only matters for orders sent out while the screen
            // is open.
            if (cursor.getCount() > 0) {
                btn_plck.setText("本单已出");
                btn_plck.setEnabled(false);
            }
        } else if (SCAN_MODE == SHOWMODE_JBPD) {
            btn_plck.setVisibility(View.GONE);// 基本盘点界面不显示批量出库
            mode1.setText(R.string.pdtj_summary);
        }
    }

    /**
     * 模式1:汇总
     *
     * @param dhStr 盘点单号
     */
    private void HZ(String dhStr) {
        /** 在PD表中查找BAR(Returns: BAR NUM CK)*/
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // There is one entry per PD row, not grouped. Two rows with the same BAR and CK show as
        // two entries, each compared with the same KCNUM. The overwrite and add handlers sum such
        // rows through their totals map.
        Cursor cursor = db.query("PD", new String[]{"BAR", "NUM", "CK"}, "DH = ?", new String[]{dhStr}, null, null, null, null);
        data.clear();
        Map<String, String> mapBuff;
        while (cursor.moveToNext()) { // BAR, PDNUM, CK
            mapBuff = new HashMap<String, String>();
            mapBuff.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            // NUM is read as a double, so any fractional part of the stored value is kept.
            mapBuff.put("PDNUM", SYS.doubleTranStr(cursor.getDouble(cursor.getColumnIndex("NUM"))));
            mapBuff.put("CK", cursor.getString(cursor.getColumnIndex("CK")));
            data.add(mapBuff);
        }
        cursor.close();
        /** 在KC表中查找BAR(Returns: KCNUM) */
        for (int i = 0; i < data.size(); i++) {
            mapBuff = data.get(i);
            cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?", new String[]{mapBuff.get("BAR"), mapBuff.get("CK")}, null, null, null, null);
            // A barcode with no stock row in that warehouse shows KCNUM "0". The add update then
            // starts from zero.
            if (cursor.getCount() > 0) {// has in table KC
                cursor.moveToFirst();
                mapBuff.put("KCNUM", SYS.doubleTranStr(cursor.getDouble(cursor.getColumnIndex("KCNUM"))));
            } else {
                mapBuff.put("KCNUM", "0");
            }
            cursor.close();
            /** 在JBZL表中查找BAR(Returns: INF2) */
            cursor = db.query("JBZL", new String[]{"INF2"}, "INF1 = ?", new String[]{mapBuff.get("BAR")}, null, null, null, null);
            // When JBZL has no row for the barcode, the entry gets no NAME key at all.
            if (cursor.getCount() > 0) {// has in table JBZL
                cursor.moveToFirst();
                mapBuff.put("NAME", cursor.getString(cursor.getColumnIndex("INF2")));
            }
            cursor.close();
        }
        PDHZAdapter pdhzAdapter = new PDHZAdapter(mContext);
        pdhzAdapter.setData(data);
        pdyk_list.setAdapter(pdhzAdapter);
    }

    /**
     * 模式1:合并汇总
     */
    private void HBHZ(String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext,
                Constants.DB_NAME).getReadableDatabase();
        // Rows are grouped by barcode only, so counts from different warehouses are added
        // together. NUM is read with getInt, so the sum loses any fraction (2.5 becomes 2). CK is
        // set empty because no single warehouse applies.
        Cursor cursor = db.rawQuery("SELECT BAR,sum(NUM) as NUM FROM PD WHERE DH = ? GROUP BY BAR", new String[]{dhStr});
        data.clear();
        Map<String, String> mapBuff;
        while (cursor.moveToNext()) { // BAR, PDNUM
            mapBuff = new HashMap<String, String>();
            mapBuff.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            mapBuff.put("PDNUM", "" + cursor.getInt(cursor.getColumnIndex("NUM")));
            mapBuff.put("CK", "");
            data.add(mapBuff);
        }

        for (int i = 0; i < data.size(); i++) {
            mapBuff = data.get(i);
            // Stock is matched with the count number as warehouse code, the same way the mobile
            // views treat it.
            cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?", new String[]{mapBuff.get("BAR"), dhStr}, null, null, null, null);
            if (cursor.getCount() > 0) {// has in table KC
                cursor.moveToFirst();
                mapBuff.put("KCNUM", "" + cursor.getInt(cursor.getColumnIndex("KCNUM")));
            } else {
                mapBuff.put("KCNUM", "0");
            }
            cursor = db.query("JBZL", new String[]{"INF2"}, "INF1 = ?", new String[]{mapBuff.get("BAR")}, null, null, null, null);
            if (cursor.getCount() > 0) {// has in table JBZL
                cursor.moveToFirst();
                mapBuff.put("NAME", cursor.getString(cursor.getColumnIndex("INF2")));
            }
        }

        PDHZAdapter pdhzAdapter = new PDHZAdapter(mContext);
        // Mode 1 is passed to the adapter only here and in the mobile views. The independent
        // summary leaves the adapter's default.
        pdhzAdapter.setMode(1);

        pdhzAdapter.setData(data);
        pdyk_list.setAdapter(pdhzAdapter);
    }

    /**
     * 模式2:盘盈
     *
     * @param dhStr 盘点单号
     */
    private void PY(String dhStr) {

        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext,
                Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("PD", new String[]{"BAR", "NUM", "CK"},
                "DH = ?", new String[]{dhStr}, null, null, null, null);
        data.clear();
        Map<String, String> mapBuff;
        while (cursor.moveToNext()) { // BAR, PDNUM, CK
            mapBuff = new HashMap<String, String>();
            mapBuff.put("BAR",
                    cursor.getString(cursor.getColumnIndex("BAR")));
            mapBuff.put("PDNUM",
                    "" + cursor.getInt(cursor.getColumnIndex("NUM")));
            mapBuff.put("CK",
                    cursor.getString(cursor.getColumnIndex("CK")));
            data.add(mapBuff);
        }
        for (int i = 0; i < data.size(); i++) {
            mapBuff = data.get(i);
            cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?",
                    new String[]{mapBuff.get("BAR"), mapBuff.get("CK")},
                    null, null, null, null);
            if (cursor.getCount() > 0) {// has in table KC
                cursor.moveToFirst();
                mapBuff.put("KCNUM",
                        "" + cursor.getInt(cursor.getColumnIndex("KCNUM")));
            } else {
                mapBuff.put("KCNUM", "0");
            }
            // Only surplus rows stay: counted more than stocked. Example: PDNUM 5 with KCNUM 3 is
            // kept, while 3 with 3 is removed. After a removal, i steps back so the next entry,
            // which has shifted into slot i, is not skipped.
            if (Integer.valueOf(mapBuff.get("PDNUM")) <= Integer
                    .valueOf(mapBuff.get("KCNUM"))) {
                data.remove(i);
                i--;
            } else {
                cursor = db.query("JBZL", new String[]{"INF2"}, "INF1 = ?", new String[]{mapBuff.get("BAR")},
                        null, null, null, null);
                if (cursor.getCount() > 0) {// has in table JBZL
                    cursor.moveToFirst();
                    mapBuff.put("NAME", cursor.getString(cursor.getColumnIndex("INF2")));
                }
            }
        }
        PDPYAdapter adapter = new PDPYAdapter(mContext);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }

    /**
     * 移动盘点-->盘盈
     * PD.NUM > KC.KCNUM
     */
    private void YDPY() {
        data.clear();
        String bar;
        float KCNUM;
        float PDNUM;
        Map<String, String> map;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // The list starts from the stock rows of the warehouse whose code equals the count number.
        // Barcodes scanned but absent from KC never appear here.
        Cursor cursor =
                db.query("KC", new String[]{"BAR", "KCNUM"}, "CK = ?", new String[]{dh}, null, null, null, null);
        while (cursor.moveToNext()) {
            map = new HashMap<>();
            map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            if (cursor.getString(cursor.getColumnIndex("KCNUM")) == null) {
                map.put("KCNUM", "0");
            } else {
                map.put("KCNUM", cursor.getString(cursor.getColumnIndex("KCNUM")));
            }
            data.add(map);
        }

        for (int i = 0; i < data.size(); i++) {
            map = data.get(i);
            bar = map.get("BAR");
            // The SUM aggregate returns one row even when no PD row matches. Its value is then
            // null, which the check below turns into "0".
            cursor = db.rawQuery("SELECT sum(NUM) as PDNUM FROM PD WHERE DH = ? AND BAR = ?", new String[]{dh, bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (cursor.getString(cursor.getColumnIndex("PDNUM")) == null) {
                    map.put("PDNUM", "0");
                } else {
                    map.put("PDNUM", cursor.getString(cursor.getColumnIndex("PDNUM")));
                }
            } else {
                map.put("PDNUM", "0");
            }
            cursor = db.rawQuery("SELECT INF2 as NAME FROM JBZL WHERE INF1 = ?", new String[]{bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                map.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
            } else {
                // A missing name is stored as "0" in this view.
                map.put("NAME", "0");
            }
            data.set(i, map);
            KCNUM = PDNUM = 0;
            // A value that does not parse leaves 0 in place, so a bad PDNUM or KCNUM counts as
            // zero in the comparison.
            try {
                PDNUM = Float.valueOf(map.get("PDNUM"));
            } catch (NumberFormatException e) {
            }
            try {
                KCNUM = Float.valueOf(map.get("KCNUM"));
            } catch (NumberFormatException e) {
            }
            // Kept when scanned more than stocked. Example: KCNUM 4 with PD rows of 3 and 2 gives
            // PDNUM 5, which is kept. A barcode never scanned has PDNUM 0 and is removed unless
            // its stock is negative.
            if (PDNUM <= KCNUM) {
                data.remove(i);
                i--;
            }
        }
        PDPYAdapter adapter = new PDPYAdapter(mContext);
        adapter.setMode(1);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }


    /**
     * 模式3:盘亏
     *
     * @param dhStr 盘点单号
     */
    private void PK(String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext,
                Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("PD", new String[]{"BAR", "NUM", "CK"},
                "DH = ?", new String[]{dhStr}, null, null, null, null);
        data.clear();
        Map<String, String> mapBuff;
        while (cursor.moveToNext()) { // BAR, PDNUM, CK
            mapBuff = new HashMap<String, String>();
            mapBuff.put("BAR",
                    cursor.getString(cursor.getColumnIndex("BAR")));
            mapBuff.put("PDNUM",
                    "" + cursor.getInt(cursor.getColumnIndex("NUM")));
            mapBuff.put("CK",
                    cursor.getString(cursor.getColumnIndex("CK")));
            data.add(mapBuff);
        }
        for (int i = 0; i < data.size(); i++) {
            mapBuff = data.get(i);
            cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?",
                    new String[]{mapBuff.get("BAR"), mapBuff.get("CK")},
                    null, null, null, null);
            if (cursor.getCount() > 0) {// has in table KC
                cursor.moveToFirst();
                mapBuff.put("KCNUM",
                        "" + cursor.getInt(cursor.getColumnIndex("KCNUM")));
            } else {
                mapBuff.put("KCNUM", "0");
            }
            // Only shortfall rows stay: counted less than stocked. Example: PDNUM 2 with KCNUM 5
            // is kept, and 5 with 5 is removed. Unlike the mobile shortfall view, a PD row with
            // NUM 0 still counts here.
            if (Integer.valueOf(mapBuff.get("PDNUM")) >= Integer
                    .valueOf(mapBuff.get("KCNUM"))) {
                data.remove(i);
                i--;
            } else {
                cursor = db.query("JBZL", new String[]{"INF2"}, "INF1 = ?",
                        new String[]{mapBuff.get("BAR")}, null, null, null,
                        null);
                if (cursor.getCount() > 0) {// has in table JBZL
                    cursor.moveToFirst();
                    mapBuff.put("NAME",
                            cursor.getString(cursor.getColumnIndex("INF2")));
                }
            }
        }
        PDPKAdapter adapter = new PDPKAdapter(mContext);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }

    /**
     * 移动盘点-->盘亏
     * PD.NUM < KC.KCNUM 且 PD.NUM 不为 0
     */
    private void YDPK() {
        data.clear();
        String bar;
        float KCNUM;
        float PDNUM;
        Map<String, String> map;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor =
                db.query("KC", new String[]{"BAR", "KCNUM"}, "CK = ?", new String[]{dh}, null, null, null, null);
        while (cursor.moveToNext()) {
            map = new HashMap<>();
            map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            map.put("KCNUM", cursor.getString(cursor.getColumnIndex("KCNUM")));
            data.add(map);
        }

        for (int i = 0; i < data.size(); i++) {
            map = data.get(i);
            bar = map.get("BAR");
            cursor = db.rawQuery("SELECT sum(NUM) as PDNUM FROM PD WHERE DH = ? AND BAR = ?", new String[]{dh, bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (cursor.getString(cursor.getColumnIndex("PDNUM")) == null) {
                    map.put("PDNUM", "0");
                } else {
                    map.put("PDNUM", cursor.getString(cursor.getColumnIndex("PDNUM")));
                }
            } else {
                // An empty string fails the parse below and leaves PDNUM at 0.
                map.put("PDNUM", "");
            }
            cursor = db.rawQuery("SELECT INF2 as NAME FROM JBZL WHERE INF1 = ?", new String[]{bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                map.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
            } else {
                map.put("NAME", "");
            }
            data.set(i, map);
            KCNUM = PDNUM = 0;
            try {
                PDNUM = Float.valueOf(map.get("PDNUM"));
            } catch (NumberFormatException e) {
            }
            try {
                KCNUM = Float.valueOf(map.get("KCNUM"));
            } catch (NumberFormatException e) {
            }
            // A shortfall needs fewer scanned than stocked but at least some scanned. Example:
            // KCNUM 5 with PDNUM 2 is kept. PDNUM 0 is removed and shows up in the mobile missed
            // view instead.
            if (PDNUM >= KCNUM || PDNUM == 0) {
                data.remove(i);
                i--;
            }
        }
        PDPKAdapter adapter = new PDPKAdapter(mContext);
        adapter.setMode(1);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }

    /**
     * 模式4:漏盘
     *
     * @param dhStr 盘点单号
     */
    private void LP(String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // All stock rows in every warehouse are the starting set, not only those of this count.
        Cursor cursor = db.query("KC", new String[]{"BAR", "CK", "KCNUM"}, null, null, null, null, null, null); //KC表全部库存
        data.clear();
        Map<String, String> mapBuff;
        while (cursor.moveToNext()) { // BAR, KCNUM, CK
            mapBuff = new HashMap<String, String>();
            mapBuff.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            mapBuff.put("KCNUM", "" + cursor.getInt(cursor.getColumnIndex("KCNUM")));
            mapBuff.put("CK", cursor.getString(cursor.getColumnIndex("CK")));
            data.add(mapBuff);
        }
        // For each PD row of this count, at most one stock entry with the same BAR and CK is
        // removed, because of the break. What remains is stock that no PD row of this count
        // touched. Example: KC holds A/W1 and B/W1, and PD has A/W1, so only B/W1 is listed.
        Cursor cursor1 = db.query("PD", new String[]{"BAR", "CK"}, "DH = ?", new String[]{dhStr}, null, null, null, null);//pd表(对比)
        while (cursor1.moveToNext()) {
            for (int i = 0; i < data.size(); i++) {
                String cursor1BAR = cursor1.getString(cursor1.getColumnIndex("BAR"));
                String cursor1CK = cursor1.getString(cursor1.getColumnIndex("CK"));
                Map<String, String> buff = data.get(i);
                if (cursor1BAR.equals(buff.get("BAR")) && cursor1CK.equals(buff.get("CK"))) {//盘点中存在， 除去
                    data.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < data.size(); i++) {
            mapBuff = data.get(i);
            //添加name
            cursor = db.query("JBZL", new String[]{"INF2"},
                    "INF1 = ?", new String[]{mapBuff.get("BAR")}, null, null, null, null);
            if (cursor.getCount() > 0) {// has in table JBZL
                cursor.moveToFirst();
                mapBuff.put("NAME", cursor.getString(cursor.getColumnIndex("INF2")));
            }
        }
        PDLPAdapter adapter = new PDLPAdapter(mContext);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }

    /**
     * 移动盘点-->漏盘
     * PD.NUM = 0
     */
    private void YDLP() {
        data.clear();
        String bar;
        float PDNUM;
        Map<String, String> map;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor =
                db.query("KC", new String[]{"BAR", "KCNUM"}, "CK = ?", new String[]{dh}, null, null, null, null);
        while (cursor.moveToNext()) {
            map = new HashMap<>();
            map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            map.put("KCNUM", cursor.getString(cursor.getColumnIndex("KCNUM")));
            data.add(map);
        }

        // Each stock row of the warehouse gets its scanned total and name. Then only those scanned
        // zero times stay in the list.
        for (int i = 0; i < data.size(); i++) {
            map = data.get(i);
            bar = map.get("BAR");
            cursor = db.rawQuery("SELECT sum(NUM) as PDNUM FROM PD WHERE DH = ? AND BAR = ?", new String[]{dh, bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (cursor.getString(cursor.getColumnIndex("PDNUM")) == null) {
                    map.put("PDNUM", "0");
                } else {
                    map.put("PDNUM", cursor.getString(cursor.getColumnIndex("PDNUM")));
                }
            } else {
                map.put("PDNUM", "0");
            }
            cursor = db.rawQuery("SELECT INF2 as NAME FROM JBZL WHERE INF1 = ?", new String[]{bar});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                map.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
            } else {
                map.put("NAME", "");
            }
            data.set(i, map);
            PDNUM = 0;
            try {
                PDNUM = Float.valueOf(map.get("PDNUM"));
            } catch (NumberFormatException e) {
            }
            try {
                Float.valueOf(map.get("KCNUM"));
            } catch (NumberFormatException e) {
            }
            // Example: a barcode with KCNUM 4 and no PD rows gets PDNUM "0" and stays as missed.
            // Any nonzero total, even a negative one, removes it.
            if (PDNUM != 0) {
                data.remove(i);
                i--;
            }
        }
        PDLPAdapter adapter = new PDLPAdapter(mContext);
        adapter.setMode(1);
        adapter.setData(data);
        pdyk_list.setAdapter(adapter);
    }


    /**
     * 批量出库，本单所有的货都出库
     * 1.To Table CKDJ
     * 2.To Table KC
     * 3.To Table DHCX
     *
     * @param pddh 盘点单号
     * @param ckdh 出库单号
     * @param khbh 客户编号
     */
    private void plck(String pddh, String ckdh, String khbh) {
        List<Map<String, String>> pdList = new ArrayList<>();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // 查询本单所有货物的条码、数量、时间、仓库、员工编号
        Cursor cursor = db.query("PD", new String[]{"BAR", "NUM", "TIME", "CK", "YGBH"}, "DH = ?", new String[]{pddh}, null, null, null, null);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            map.put("NUM", cursor.getString(cursor.getColumnIndex("NUM")));
            map.put("TIME", cursor.getString(cursor.getColumnIndex("TIME")));
            map.put("CK", cursor.getString(cursor.getColumnIndex("CK")));
            map.put("YGBH", cursor.getString(cursor.getColumnIndex("YGBH")));
            map.put("KHBH", khbh);
            pdList.add(map);
        }
        cursor.close();
        // 从JBZL表取INF7作为SJ，没有则为0
        String money;
        String SJ = "SJ";
        for (int i = 0; i < pdList.size(); i++) {
            Map<String, String> map = pdList.get(i);
            // The first JBZL row's INF7 becomes the row's SJ value. A barcode missing from JBZL
            // gets "0".
            Cursor cursorSJ = db.query("JBZL", new String[]{"INF7"}, "INF1 = ?", new String[]{map.get("BAR")}, null, null, null, null);
            if (cursorSJ.moveToNext()) {
                money = cursorSJ.getString(cursorSJ.getColumnIndex("INF7"));
                map.put(SJ, money);
                pdList.set(i, map);
            } else {
                pdList.get(i).put(SJ, "0");
            }
            cursorSJ.close();

        }
        // Each counted row becomes one stock-out record, one DHCX entry for the out-order number,
        // one stock adjustment, one out-document entry and one record queued for sending. DHCX
        // then holds the order under Flag "CK", which both initData and plckOnClick check to block
        // a repeat.
        for (int i = 0; i < pdList.size(); i++) {
            Map<String, String> map = pdList.get(i);
            // 插入 出库业务
            CKDao ckDao = new CKDao(mContext);
            ckDao.insertOrUpdate(map.get("BAR"), map.get("KHBH"), map.get("CK"), ckdh, map.get("NUM"), map.get("TIME"), map.get("YGBH"), map.get(SJ));
            // 插入 出入库查询
            DHCXDao dhcxDao = new DHCXDao(mContext);
            dhcxDao.insertOrUpdate("CK", ckdh);
            // 调整库存
            KCDao kcDao = new KCDao(mContext);
            kcDao.insertOrUpdate(map.get("BAR"), map.get("CK"), "0", map.get("NUM"));
            // 插入 出库单据
            CKDJDao ckdjDao = new CKDJDao(mContext);
            ContentValues cv = new ContentValues();
            cv.put("DH", ckdh);
            cv.put("KHBH", map.get("KHBH"));
            cv.put("STORE", map.get("CK"));
            cv.put("YGBH", map.get("YGBH"));
            ckdjDao.insertOrUpdate(cv);
            // Example: SJ "0" or " 0 " gives flag 0, and SJ "12.5" gives flag 1. The flag is sent
            // along with the row to SentDao.
            byte flag;// SJ 为 0 时为 0，否则为 1
            if (map.get(SJ).trim().equals("0")) {
                flag = 0;
            } else {
                flag = 1;
            }
            // 插入待发送的出库数据
            SentDao sentDao = new SentDao(mContext);
            sentDao.insertCK(ckdh, map.get("CK"), map.get("KHBH"), map.get("BAR"), map.get("NUM"), map.get("TIME"), map.get("YGBH"), map.get(SJ), flag);

            // This runs inside the loop, so a count with no PD rows leaves the button enabled and
            // the text unchanged.
            btn_plck.setText("本单已出");
            btn_plck.setEnabled(false);
        }
    }

    /**
     * 移动盘点: 是否有遗漏
     *
     * @param yddh 移动盘点单号（KC表中的CK）
     * @return 是否有条码的库存数量多于扫描数量
     */
    public boolean isLY(String yddh) {
        List<String> banrs = new ArrayList<>();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // Each stock row of the warehouse equal to yddh is checked in turn. The first barcode with
        // a positive gap returns true, and a warehouse with no stock rows returns false.
        Cursor cursor = db.query("KC", new String[]{"BAR", "KCNUM"}, "CK = ?", new String[]{yddh}, null, null, null, null);
        String bar;
        while (cursor.moveToNext()) {
            bar = cursor.getString(cursor.getColumnIndex("BAR"));
            // Only a positive gap counts as an omission. Example: stock 5 and scanned 7 gives -2,
            // which does not count.
            if (getYDBarCodeSize(bar, yddh) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移动盘点: 遗漏数量
     *
     * @return 遗漏数量
     */
    private int getYDBarCodeSize(String barStr, String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // Only the first matching stock row is used. With no stock row for this barcode and
        // warehouse, the result is 0, meaning no omission.
        Cursor cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?", new String[]{barStr, dhStr}, null, null, null, null);
        int YDSize;
        int ScanSize = 0;
        if (cursor.moveToNext()) {
            YDSize = cursor.getInt(cursor.getColumnIndex("KCNUM"));
            cursor.close();
            // The PD rows for this barcode are summed. With no PD row, ScanSize stays 0 and the
            // whole KC count is the gap. Example: KCNUM 5 and PD rows with NUM 1 and 2 give 2.
            Cursor cursor1 = db.rawQuery("SELECT sum(NUM) as NUM FROM PD WHERE BAR = ? AND DH = ?", new String[]{barStr, dhStr});
            if (cursor1.moveToNext()) {
                ScanSize = cursor1.getInt(cursor1.getColumnIndex("NUM"));
            }
            cursor1.close();
        } else {
            cursor.close();
            return 0;
        }
        // The result is stock minus scanned and can be negative when more were scanned than
        // stocked. Example: KCNUM 3 with PD rows totalling 5 gives -2.
        return YDSize - ScanSize;
    }
}
