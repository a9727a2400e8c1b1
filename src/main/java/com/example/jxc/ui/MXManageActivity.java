/*
 * Lists detail records from the local SQLite database ten per page, filtered by order number,
 * barcode or date range, and lets the user page through them, open or return a record,
 * batch-delete rows, or export them to a TXT or Excel file. onCreate builds the views, runs the
 * first query and loads the export settings. Each change to the search text, spinner or dates sets
 * isfirst, pageNo and total back to their start values and reruns query, or ydQuery in YDPD mode.
 * When isfirst is set, a count query fixes total and pageCount, and later page turns reuse those
 * values. For export, solveExport opens the shared cursor field and starts expRunnable on a worker
 * thread, which reports progress to mHandler on the main thread.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PackageUtil;
import com.example.jxc.utils.ShareUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadExcl;
import com.example.jxc.utils.WriteReadSD;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MXManageActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Each INF_* array maps a column index, as stored in the export column list, to a cursor
     * column name. The FORMAT_* array of the same type gives that column's cell format at the same
     * index, so each pair must keep the same length and order. For example, index 1 is NUM with
     * "num2" in every type. Index 6 is BZ2 for RK and SJ for CK, both "num4".
     */
    private static final String[] INF_RK = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "BZ2", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private static final String[] FORMAT_RK = {"str", "num2", "str", "str", "str", "str", "num4", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    private static final String[] INF_CK = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "SJ", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private static final String[] FORMAT_CK = {"str", "num2", "str", "str", "str", "str", "num4", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    private static final String[] INF_PD = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private static final String[] FORMAT_PD = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    /**
     * DB rows have two warehouse columns, 原仓库 and 目的仓库, in place of CK, so from index 4 onward DB
     * indexes sit one higher than PD's. For example, TIME is index 5 in PD but index 6 in DB.
     */
    private static final String[] INF_DB = {"BAR", "NUM", "DH", "原仓库", "目的仓库", "YGBH", "TIME", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private static final String[] FORMAT_DB = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    /**
     * ydQuery only lists KC.CK values that contain this substring, matched with LIKE "%^!^%".
     * Neither ^ nor ! is a LIKE wildcard, so the three characters are matched literally.
     */
    public final static String separator = "^!^";
    /**
     * 从扫描界面调用，选中后返回单号
     */
    public final static int FROM_SCAN_ACTIVITY = 1;
    /**
     * 从数据页调用，点击打开单据明细
     */
    public final static int FROM_DATA_FRAGMENT = 2;
    /**
     * 从本activity调用 明细单据
     */
    public final static int MX_DETAIL = 3;
    // 常规盘点调用
    public static final int SCANMODE_JBPD = 0;
    // 移动盘点调用
    public static final int SCANMODE_YDPD = 1;
    /**
     * Request code for ExportSetActivity. On return, onActivityResult reloads the export settings
     * whatever the result code.
     */
    private static final int EXPORT_SET = 5;
    private final String TAG = "MXManageActivity";
    /**
     * The base header set; its name for INF1 labels the barcode line in the barcode and date list
     * rows.
     */
    HeaderEntity jbzl_header;
    private Context mContext;
    private TextView title;
    private Button btn_more;
    private ImageButton back;
    private LinearLayout ll_empty;
    private ListView lv_result;
    private ListAdapter adapter;
    private ImageButton ibtn_rewind;
    private ImageButton ibtn_forward;
    private TextView tv_sum;
    private TextView tv_page;
    /**
     * limit is the page size used in every LIMIT clause and page calculation. pageNo is 1-based.
     * pageCount and total are set only by the count step that runs while isfirst is true.
     */
    private int limit = 10;
    private int pageNo = 1;
    private int pageCount = 0;
    private int total = 0;
    /**
     * When true, the next query or ydQuery runs a count first to reset total, pageCount and
     * tv_sum, and then sets it back to false. Page turns leave it false, so the count is not
     * rerun.
     */
    private boolean isfirst = false;
    /**
     * Rows of the current page only; each query clears and refills it. Item clicks read it by list
     * position, so it must stay the list the adapter was built from.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private EditText et_barcode;
    private Spinner sp_condition;
    private ArrayAdapter spAdaper;
    private TextView tv_date_start;
    private TextView tv_date_end;
    private ProgressDialog proDia;
    /**
     * Trimmed search text used as a LIKE substring on DH in order mode, on BAR in barcode mode and
     * on CK in ydQuery. Date mode ignores it.
     */
    private String input = "";    //查询输入的内容
    private String userName;
    String titleString = "";
    /**
     * 明细类型 RK/CK/PD/DB
     */
    String mxType = "";
    /**
     * Stays -1 unless the caller passes "request"; a missing key reads as 0. Only
     * FROM_DATA_FRAGMENT and FROM_SCAN_ACTIVITY give a list click any effect.
     */
    private int request = -1;
    /**
     * 区分 进销存盘点 和 移动盘点 调用当前activity
     */
    private int scanMode = 0;
    /**
     * Fields a non-main account can be barred from exporting, each controlled by a boolean of the
     * same name in the childAccount preferences.
     */
    private String[] INF_SUB = {"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Column names the current account may not export. solveExport refuses to export if any
     * selected column is in this list.
     */
    private List<String> cmd_INFArray_NO = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData's first query writes into tv_sum,
        // tv_page and lv_result. initExport then reads the export settings and header names.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx_manage);
        mContext = this;
        isfirst = true;
        initView();
        initData();
        initExport();
    }


    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText("明细管理");
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        ll_empty = findViewById(R.id.ll_empty);
        lv_result = findViewById(R.id.lv_result);
        // With the empty view set, ll_empty shows whenever the current page adapter has no rows.
        lv_result.setEmptyView(ll_empty);
        ibtn_rewind = findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        tv_sum = findViewById(R.id.tv_sum);
        tv_page = findViewById(R.id.tv_page);
        et_barcode = findViewById(R.id.et_barcode);
        // From here on, every edit of the search box reruns the query from page 1.
        et_barcode.addTextChangedListener(teWatcher);
        sp_condition = findViewById(R.id.sp_condition);
        // The spinner listener also reruns the query and switches which input widgets are visible.
        sp_condition.setOnItemSelectedListener(onItemSelectedListener);
        tv_date_start = findViewById(R.id.tv_date_start);
        tv_date_start.setOnClickListener(dateStartOnClickListener);
        tv_date_end = findViewById(R.id.tv_date_end);
        tv_date_end.setOnClickListener(dateEndOnClickListener);
    }

    private void initData() {
        List<String> conditon = new ArrayList<>();
        // The order of these entries fixes the position codes query understands: 0 order number, 1
        // barcode, 2 date.
        conditon.add("单号");
        conditon.add("条码");
        conditon.add(getString(R.string.mx_manage_date));
        spAdaper = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item, conditon);
        sp_condition.setAdapter(spAdaper);
        jbzl_header =  HeaderUtil.getJBZL(mContext);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, which matches neither request constant,
            // so list clicks then do nothing.
            request = bundle.getInt("request");
            titleString = getIntent().getExtras().getString("titleString");
            title.setText(titleString);
            mxType = getIntent().getExtras().getString("mxType");
            /**
             * 区分 进销存盘点 和 移动盘点
             */
            String sm = getIntent().getExtras().getString("SCAN_MODE");
            // Only "JBPD" or "YDPD" change the mode; a missing or other value keeps the default
            // SCANMODE_JBPD.
            if (sm != null) {
                if (sm.equals("JBPD")) {
                    scanMode = SCANMODE_JBPD;
                } else if (sm.equals("YDPD")) {
                    scanMode = SCANMODE_YDPD;
                }
            }
        }
        // Runs the first query for the chosen mode; without extras the mode stays SCANMODE_JBPD.
        if (scanMode == SCANMODE_JBPD){
            query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
        } else if (scanMode == SCANMODE_YDPD){
            ydQuery(pageNo, input, mxType);
        }

        // 初始化 不导出的Sub字段
        SharedPreferences spf = getSharedPreferences("childAccount",
                Context.MODE_PRIVATE);
        // "01" is treated as the main account, and it is also the default when no name is stored;
        // only other names get blocked export fields.
        userName = spf.getString("UserName", "01");
        if (!userName.equals("01")) {// 非主账号 隐藏字段
            for (int i = 0; i < INF_SUB.length; i++) {
                // A missing flag defaults to true, meaning the field may be exported. A false flag
                // adds the field to the blocked list. INF7 also blocks SJ, the CK column at index
                // 6. For example, INF7 set to false gives [INF7, SJ].
                boolean bools = spf.getBoolean(INF_SUB[i], true);
                if (!bools) {// 状态为false 那么当前位置不导出数据
                    cmd_INFArray_NO.add(INF_SUB[i]);
                    if (INF_SUB[i].equals("INF7")) {
                        cmd_INFArray_NO.add("SJ");
                    }
                }
            }
        }
        // Logs each blocked field name; nothing else reads this loop.
        for (String s: cmd_INFArray_NO
             ) {
            Log.i(TAG, "不导出的属性:" + s);
        }
    }

    /**
     * 从数据库读取明细数据显示在列表中
     *
     * @param pageNo
     * @param input
     * @param type
     * @param position 查询条件 0：单号 1：条码 2：日期
     */
    private void query(int pageNo, String input, String type, int position) {
        // Fills one page of the list according to position. 0 lists DHCX order numbers whose Flag
        // equals type. 1 lists rows of the table named by type whose BAR contains input. 2 lists
        // rows of that table inside the chosen date range. Each branch runs a count query while
        // isfirst is set, then fetches the page with LIMIT "offset,count". For example, pageNo 3
        // gives "20,10", which is rows 21 to 30. Each branch then rebuilds the adapter and rebinds
        // the click listener.
        data.clear();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        System.out.println(input);
        //branch 为 按单号选择
        if (position == 0) {
            Cursor cursor = null;
            if (isfirst) {
                /**
                 * 查询 DHCX 表中的单号
                 */
                if (input.trim().length() != 0) {
                    // Flag keeps the order numbers of each detail type apart inside DHCX, so only
                    // order numbers belonging to type are counted. The newest BH comes first.
                    cursor = db.query("DHCX", new String[]{"BH", "DH", "Flag"}, "DH LIKE ? AND Flag = ?",
                            new String[]{"%" + input.trim() + "%", type}, null, null, "BH desc", null);
                } else {
                    cursor = db.query("DHCX", new String[]{"BH", "DH", "Flag"}, "Flag =?",
                            new String[]{type}, null, null, "BH desc", null);
                }
                //一共有多少页pageCount
                pageCount = cursor.getCount() > 0 ? ((cursor.getCount() - 1) / limit) + 1 : 1;
                tv_sum.setText(getString(R.string.page_result) + cursor.getCount() + getString(R.string.page_a));
                isfirst = false;
                // total is also the count that the batch delete checks and shows in its
                // confirmation prompt.
                total = cursor.getCount();
                cursor.close();
            }
            // The page fetch must use the same filter and order as the count above; otherwise
            // pageCount would not match the rows that are actually returned.
            if (input.trim().length() != 0) {
                cursor = db.query("DHCX", new String[]{"BH", "DH", "Flag"},
                        "DH LIKE ? AND Flag = ?",
                        new String[]{"%" + input.trim() + "%", type},
                        null,
                        null, "BH desc", limit * (pageNo - 1) + "," + limit);
            } else {
                /**
                 * TYPE PD RK CK
                 * 查询DHCX 表中的数据
                 */
                cursor = db.query("DHCX", new String[]{"BH", "DH", "Flag"},
                        "Flag = ?", new String[]{type}, null, null, "BH desc",
                        limit * (pageNo - 1) + "," + limit);
            }
            setpageNo(pageNo, pageCount);
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                // In this branch NUM is the running row number across pages, not a quantity. On
                // page 2 the first row is 10 * 1 + 0 + 1 = 11.
                map.put("NUM", "" + (limit * (pageNo - 1) + data.size() + 1));
                // DH is what the click handler passes on, either to the detail screen or back to
                // the caller.
                map.put("DH", cursor.getString(cursor.getColumnIndex("DH")).toString());
                data.add(map);
            }
            cursor.close();
            adapter = new SimpleAdapter(mContext, data, R.layout.item_mx, new String[]{"NUM", "DH"},
                    new int[]{R.id.tv_item_mx_num, R.id.tv_item_mx_name});
            lv_result.setAdapter(adapter);
            lv_result.setOnItemClickListener(onItemClickListener);
            if (cursor != null) {
                cursor.close();
            }
        }
        /**
         * branch为 按条码选择
         */
        else if (position == 1) {
            // DB rows carry 原仓库 and 目的仓库 instead of CK. This branch differs from the next one only
            // in the columns it fetches and how it builds the warehouse text.
            if (type.equals("DB")) {
                if (isfirst) {
                    Cursor cursor;
                    if (input.trim().length() != 0) {
                        // An aggregate without GROUP BY always returns exactly one row, so the
                        // moveToNext below lands on it even when no row matches.
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "BAR LIKE ?", new String[]{"%" + input.trim() + "%"}, null, null, null, null);
                    } else {
                        // An empty selection with no arguments adds no WHERE clause, so every row
                        // of the table counts.
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "", new String[0], null, null, null, null);
                    }
                    cursor.moveToNext();
                    total = cursor.getInt(cursor.getColumnIndex("total"));
                    double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                    //一共有多少页pageCount
                    pageCount = total > 0 ? ((total - 1) / limit) + 1 : 1;
                    // The footer shows the row count and the summed NUM quantity, formatted with
                    // two decimals.
                    tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " " +
                            getString(R.string.scan_total_quantity) + DecimalFormatUtil.getDecimal02(sum));
                    isfirst = false;
                    cursor.close();
                }
                Cursor cursor;
                if (input.trim().length() != 0) {
                    // The newest TIME comes first. The same BAR filter as the count keeps paging
                    // consistent.
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "原仓库", "目的仓库","NUM","TIME"},
                            "BAR LIKE ?", new String[]{"%" + input.trim() + "%"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR","原仓库", "目的仓库","NUM","TIME"},
                            "", new String[0], null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                }
                setpageNo(pageNo, pageCount);
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    // ID is the running row number. BH is kept in the map, though no view shows
                    // it, because the click handler sends it to the detail screen in this mode.
                    map.put("ID", "" + (limit * (pageNo - 1) + data.size() + 1));
                    map.put("BH", cursor.getString(cursor.getColumnIndex("BH")).toString());
                    map.put("DH", cursor.getString(cursor.getColumnIndex("DH")).toString());
                    // The barcode is prefixed with the base header's display name for INF1.
                    map.put("BAR", jbzl_header.getColumnName("INF1") + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    // Shows both warehouses on one line, the source after mx_detail_from and the
                    // destination after mx_detail_to.
                    map.put("CK", getString(R.string.mx_detail_from) + cursor.getString(cursor.getColumnIndex("原仓库")).toString() +"    " +
                            getString(R.string.mx_detail_to) + cursor.getString(cursor.getColumnIndex("目的仓库")) );
                    map.put("NUM", getString(R.string.mx_detail_num) + cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    map.put("TIME", getString(R.string.mx_detail_time) + cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    data.add(map);
                }
                cursor.close();
                // item_mx_bar shows six fields; the map keys and view ids must stay in the same
                // order.
                adapter = new SimpleAdapter(mContext, data, R.layout.item_mx_bar, new String[]{"ID", "DH", "BAR", "CK", "NUM", "TIME"},
                        new int[]{R.id.tv_item_mx_id, R.id.tv_item_mx_name, R.id.tv_item_mx_barcode, R.id.tv_item_mx_ck,R.id.tv_item_mx_num, R.id.tv_item_mx_time});
                lv_result.setAdapter(adapter);
                lv_result.setOnItemClickListener(onItemClickListener);
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // For RK, CK and PD tables, the count, paging and row building match the DB branch
                // except for the single CK column.
                if (isfirst) {
                    Cursor cursor;
                    if (input.trim().length() != 0) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "BAR LIKE ?", new String[]{"%" + input.trim() + "%"}, null, null, null, null);
                    } else {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "", new String[0], null, null, null, null);
                    }
                    cursor.moveToNext();
                    total = cursor.getInt(cursor.getColumnIndex("total"));
                    double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                    //一共有多少页pageCount
                    pageCount = total > 0 ? ((total - 1) / limit) + 1 : 1;
                    tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " " +
                            getString(R.string.scan_total_quantity) + DecimalFormatUtil.getDecimal02(sum));
                    isfirst = false;
                    cursor.close();
                }
                Cursor cursor;
                if (input.trim().length() != 0) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "BAR LIKE ?", new String[]{"%" + input.trim() + "%"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "", new String[0], null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                }
                setpageNo(pageNo, pageCount);
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ID", "" + (limit * (pageNo - 1) + data.size() + 1));
                    map.put("BH", cursor.getString(cursor.getColumnIndex("BH")).toString());
                    map.put("DH", cursor.getString(cursor.getColumnIndex("DH")).toString());
                    map.put("BAR", jbzl_header.getColumnName("INF1") + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    map.put("CK", getString(R.string.mx_detail_warehouse) + cursor.getString(cursor.getColumnIndex("CK")).toString());
                    map.put("NUM", getString(R.string.mx_detail_num) + cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    map.put("TIME", getString(R.string.mx_detail_time) + cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    data.add(map);
                }
                cursor.close();
                adapter = new SimpleAdapter(mContext, data, R.layout.item_mx_bar, new String[]{"ID", "DH", "BAR", "CK", "NUM", "TIME"},
                        new int[]{R.id.tv_item_mx_id, R.id.tv_item_mx_name, R.id.tv_item_mx_barcode, R.id.tv_item_mx_ck,
                                R.id.tv_item_mx_num, R.id.tv_item_mx_time});
                lv_result.setAdapter(adapter);
                lv_result.setOnItemClickListener(onItemClickListener);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        /**
         * branch为 按日期选择
         */
        else if (position == 2) {
            // The bounds are read from the two date TextViews on every call. The pickers write
            // them as yyyy-MM-dd, and an empty view means that side is open.
            if (type.equals("DB")) {
                String dateStart = tv_date_start.getText().toString().trim();
                String dateEnd = tv_date_end.getText().toString().trim();
                if (isfirst) {
                    Cursor cursor;
                    // There are four cases: start only, end only, both, or neither (no filter).
                    // Each bound is compared as text against both the bare date and the date with
                    // a time added. A TIME on the end day, such as that date followed by "
                    // 10:00:00", sorts after the bare date but not after the date plus "
                    // 23:59:59", so the second comparison keeps it.
                    if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "TIME >= ? OR TIME >= ?", new String[]{dateStart, dateStart + " 00:00:00"}, null, null, null, null);
                    } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "TIME <= ? OR TIME <= ?", new String[]{dateEnd, dateEnd + " 23:59:59"}, null, null, null, null);
                    } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "(TIME >= ? OR TIME >= ?) AND (TIME <= ? OR TIME <= ?)",
                                new String[]{dateStart, dateStart + " 00:00:00", dateEnd, dateEnd + " 23:59:59"}, null, null, null, null);
                    } else {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "", new String[0], null, null, null, null);
                    }
                    // The aggregate always yields one row, so this moveToNext always finds it.
                    cursor.moveToNext();
                    total = cursor.getInt(cursor.getColumnIndex("total"));
                    double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                    //一共有多少页pageCount
                    pageCount = total > 0 ? ((total - 1) / limit) + 1 : 1;
                    tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " " +
                            getString(R.string.scan_total_quantity) + DecimalFormatUtil.getDecimal02(sum));
                    isfirst = false;
                    cursor.close();
                }
                // The page query repeats the four date cases of the count so that both see the
                // same rows.
                Cursor cursor;
                if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "原仓库", "目的仓库","NUM","TIME"},
                            "TIME >= ? OR TIME >= ?", new String[]{dateStart, dateStart + " 00:00:00"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "原仓库", "目的仓库","NUM","TIME"},
                            "TIME <= ? OR TIME <= ?", new String[]{dateEnd, dateEnd + " 23:59:59"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "原仓库", "目的仓库","NUM","TIME"},
                            "(TIME >= ? OR TIME >= ?) AND (TIME <= ? OR TIME <= ?)",
                            new String[]{dateStart, dateStart + " 00:00:00", dateEnd, dateEnd + " 23:59:59"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "原仓库", "目的仓库","NUM","TIME"},
                            "", new String[0], null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                }
                setpageNo(pageNo, pageCount);
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ID", "" + (limit * (pageNo - 1) + data.size() + 1));
                    map.put("BH", cursor.getString(cursor.getColumnIndex("BH")).toString());
                    map.put("DH", cursor.getString(cursor.getColumnIndex("DH")).toString());
                    map.put("BAR", jbzl_header.getColumnName("INF1") + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    map.put("CK", getString(R.string.mx_detail_from) + cursor.getString(cursor.getColumnIndex("原仓库")).toString() +"    " +
                            getString(R.string.mx_detail_to) + cursor.getString(cursor.getColumnIndex("目的仓库")) );
                    map.put("NUM", getString(R.string.mx_detail_num) + cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    map.put("TIME", getString(R.string.mx_detail_time) + cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    data.add(map);
                }
                cursor.close();
                adapter = new SimpleAdapter(mContext, data, R.layout.item_mx_bar, new String[]{"ID", "DH", "BAR", "CK", "NUM", "TIME"},
                        new int[]{R.id.tv_item_mx_id, R.id.tv_item_mx_name, R.id.tv_item_mx_barcode, R.id.tv_item_mx_ck,
                                R.id.tv_item_mx_num, R.id.tv_item_mx_time});
                lv_result.setAdapter(adapter);
                lv_result.setOnItemClickListener(onItemClickListener);
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Same date handling as the DB branch, applied to a table with one CK column.
                String dateStart = tv_date_start.getText().toString().trim();
                String dateEnd = tv_date_end.getText().toString().trim();
                if (isfirst) {
                    Cursor cursor;
                    if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "TIME >= ? OR TIME >= ?", new String[]{dateStart, dateStart + " 00:00:00"}, null, null, null, null);
                    } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "TIME <= ? OR TIME <= ?", new String[]{dateEnd, dateEnd + " 23:59:59"}, null, null, null, null);
                    } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "(TIME >= ? OR TIME >= ?) AND (TIME <= ? OR TIME <= ?)",
                                new String[]{dateStart, dateStart + " 00:00:00", dateEnd, dateEnd + " 23:59:59"}, null, null, null, null);
                    } else {
                        cursor = db.query(type, new String[]{"count(BH) as total", "sum(NUM) as sum"},
                                "", new String[0], null, null, null, null);
                    }
                    cursor.moveToNext();
                    total = cursor.getInt(cursor.getColumnIndex("total"));
                    double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                    //一共有多少页pageCount
                    pageCount = total > 0 ? ((total - 1) / limit) + 1 : 1;
                    tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " " +
                            getString(R.string.scan_total_quantity) + DecimalFormatUtil.getDecimal02(sum));
                    isfirst = false;
                    cursor.close();
                }
                Cursor cursor;
                // Must stay in step with the date cases in the count above, in batchDelete and in
                // solveExport.
                if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "TIME >= ? OR TIME >= ?", new String[]{dateStart, dateStart + " 00:00:00"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "TIME <= ? OR TIME <= ?", new String[]{dateEnd, dateEnd + " 23:59:59"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "(TIME >= ? OR TIME >= ?) AND (TIME <= ? OR TIME <= ?)",
                            new String[]{dateStart, dateStart + " 00:00:00", dateEnd, dateEnd + " 23:59:59"},
                            null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                } else {
                    cursor = db.query(type, new String[]{"BH", "DH", "BAR", "CK","NUM","TIME"},
                            "", new String[0], null, null, "TIME desc", limit * (pageNo - 1) + "," + limit);
                }
                setpageNo(pageNo, pageCount);
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ID", "" + (limit * (pageNo - 1) + data.size() + 1));
                    map.put("BH", cursor.getString(cursor.getColumnIndex("BH")).toString());
                    map.put("DH", cursor.getString(cursor.getColumnIndex("DH")).toString());
                    map.put("BAR", jbzl_header.getColumnName("INF1") + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    map.put("CK", getString(R.string.mx_detail_warehouse) + cursor.getString(cursor.getColumnIndex("CK")).toString());
                    map.put("NUM", getString(R.string.mx_detail_num) + cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    map.put("TIME", getString(R.string.mx_detail_time) + cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    data.add(map);
                }
                cursor.close();
                adapter = new SimpleAdapter(mContext, data, R.layout.item_mx_bar, new String[]{"ID", "DH", "BAR", "CK", "NUM", "TIME"},
                        new int[]{R.id.tv_item_mx_id, R.id.tv_item_mx_name, R.id.tv_item_mx_barcode, R.id.tv_item_mx_ck,
                                R.id.tv_item_mx_num, R.id.tv_item_mx_time});
                lv_result.setAdapter(adapter);
                lv_result.setOnItemClickListener(onItemClickListener);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // 移动盘点使用
    private void ydQuery(int pageNo, String input, String type) {
        // YDPD mode: lists the distinct KC.CK values that contain separator, and also input when
        // it is not empty, paged with LIMIT and OFFSET. Each value is stored under the DH key, so
        // the same item layout and click handling work unchanged.
        data.clear();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        System.out.println(input);
        Cursor cursor = null;
        if (isfirst) {
            if (input.trim().length() != 0){
                // The count is the number of distinct CK rows returned, read from getCount.
                String sql = "SELECT DISTINCT CK FROM KC WHERE CK LIKE ? AND CK LIKE ?";
                cursor = db.rawQuery(sql, new String[]{"%" + input.trim() + "%", "%" + separator + "%"});
            } else {
                String sql = "SELECT DISTINCT CK FROM KC WHERE CK LIKE ?";
                cursor = db.rawQuery(sql, new String[]{"%" + separator + "%"});
            }
            //一共有多少页pageCount
            pageCount = cursor.getCount() > 0 ? ((cursor.getCount() - 1) / limit) + 1 : 1;
            tv_sum.setText(getString(R.string.page_result) + cursor.getCount() + getString(R.string.page_a));
            isfirst = false;
            total = cursor.getCount();
            cursor.close();
        }
        if (input.trim().length() != 0)  {
            // LIMIT and OFFSET are bound as text arguments. For example, pageNo 2 gives LIMIT 10
            // OFFSET 10.
            String sql = "SELECT DISTINCT CK FROM KC WHERE CK LIKE ? AND CK LIKE ? LIMIT ? OFFSET ?";
            cursor = db.rawQuery(sql, new String[]{"%" + input.trim() + "%", "%" + separator + "%", "" + limit, "" + (limit * (pageNo - 1))});
        } else {
            String sql = "SELECT DISTINCT CK FROM KC WHERE CK LIKE ? LIMIT ? OFFSET ?";
            cursor = db.rawQuery(sql, new String[] {"%" + separator + "%","" + limit, "" + (limit * (pageNo - 1))});
        }
        setpageNo(pageNo, pageCount);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("NUM", "" + (limit * (pageNo - 1) + data.size() + 1));
            // Stored as DH so that FROM_SCAN_ACTIVITY returns the CK value under the key the click
            // handler reads.
            map.put("DH", cursor.getString(cursor.getColumnIndex("CK")).toString());
            data.add(map);
        }
        cursor.close();
        adapter = new SimpleAdapter(mContext, data, R.layout.item_mx, new String[]{"NUM", "DH"},
                new int[]{R.id.tv_item_mx_num, R.id.tv_item_mx_name});
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(onItemClickListener);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Writes the "current/total" page text plus the page suffix string. For example, pageNo 2 of 3
     * shows "2/3" followed by that suffix.
     */
    private void setpageNo(int pageNo, int pageCount) {
        String text = pageNo + "/" + pageCount + getString(R.string.page_page);
        tv_page.setText(text);
    }

    //自动匹配
    private TextWatcher teWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every finished edit restarts from page 1 with a fresh count, so totals follow the
            // new search text.
            isfirst = true;
            input = s.toString().trim();
            pageNo = 1;
            total = 0;
            if (scanMode == SCANMODE_JBPD){
                query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
            } else if (scanMode == SCANMODE_YDPD) {
                ydQuery(pageNo, input, mxType);
            }
        }
    };

    //点击打开 对应单据的详情单
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // arg2 is the clicked row's index in data. From the data fragment, the detail screen opens
        // with DH and mxType, plus BH in barcode and date modes, where each row is a single
        // record. Its result returns under MX_DETAIL. From the scan screen, DH is returned as
        // "result" and the activity closes.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            if (request == FROM_DATA_FRAGMENT) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("DH", data.get(arg2).get("DH"));
                bundle.putString("mxType", mxType);
                if (sp_condition.getSelectedItemPosition() == 1 || sp_condition.getSelectedItemPosition() == 2) {
                    bundle.putString("BH", data.get(arg2).get("BH"));
                }
                Log.i("展开某单据信息", "DH<" + data.get(arg2).get("DH"));
                resultIntent.putExtras(bundle);
                resultIntent.setClass(mContext, MXDetailActivity.class);
                startActivityForResult(resultIntent, MX_DETAIL);
            } else if (request == FROM_SCAN_ACTIVITY) {
                String myDH = data.get(arg2).get("DH");
                Log.i("商品浏览 返回选中的商品", "barcode :" + data.get(arg2).get("DH"));
                Intent intent = new Intent();
                intent.putExtra("result", myDH);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            // Positions 0 and 1 show the text box, and position 2 shows the date row instead.
            // btn_more is visible only in date mode, so the delete and export menu can only be
            // reached there.
            if (position == 0) {
                et_barcode.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_date).setVisibility(View.GONE);
                et_barcode.setHint("请输入单号");
                findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                et_barcode.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_date).setVisibility(View.GONE);
                et_barcode.setHint("请输入条码");
                findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
            } else if (position == 2) {// 日期搜索
                et_barcode.setVisibility(View.GONE);
                // Switching into date mode clears both bounds, so the first date-mode query lists
                // everything.
                tv_date_start.setText("");
                tv_date_end.setText("");
                findViewById(R.id.ll_date).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
            }
            // Any change of condition restarts from page 1 with a fresh count. The old input is
            // still passed, but date mode ignores it.
            isfirst = true;
            pageNo = 1;
            total = 0;
            if (scanMode == SCANMODE_JBPD){
                query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
            } else if (scanMode == SCANMODE_YDPD) {
                ydQuery(pageNo, input, mxType);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Opens a picker set to today. Calendar months are 0-based, so month + 1 is written,
     * zero-padded; month 0 becomes "01". Picking a start date resets the paging state and reruns
     * query with a fresh count.
     */
    private View.OnClickListener dateStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    tv_date_start.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    isfirst = true;
                    pageNo = 1;
                    total = 0;
                    query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
                }
            }, year, month, day).show();
        }
    };
    /**
     * Same as the start picker, but sets the end bound, which the queries extend to " 23:59:59".
     */
    private View.OnClickListener dateEndOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    tv_date_end.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    isfirst = true;
                    pageNo = 1;
                    total = 0;
                    query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
                }
            }, year, month, day).show();
        }
    };


    /**
     * An OK result from the detail screen reloads the list from page 1 with a fresh count. Any
     * return from the export settings screen rereads those settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MX_DETAIL:
                if (resultCode == RESULT_OK) {
                    isfirst = true;
                    pageNo = 1;
                    total = 0;
                    query(1, input, mxType, sp_condition.getSelectedItemPosition());
                }
                break;
            case EXPORT_SET:
                initExport();
                break;
            default:
                break;
        }
    }


    /**
     * Dispatches the back, menu and paging buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                //  返回
                finish();
                break;

            case R.id.btn_more:
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_mx_manage, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
            case R.id.ibtn_rewind:
                //  点击了向前翻页
                if (--pageNo < 1) {
                    pageNo = pageCount;
                }
                if (scanMode == SCANMODE_JBPD){
                    query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
                } else if (scanMode == SCANMODE_YDPD) {
                    ydQuery(pageNo, input, mxType);
                }
                break;
            case R.id.ibtn_forward:
                //  点击了向后翻页
                if (++pageNo > pageCount) {
                    pageNo = 1;
                }
                if (scanMode == SCANMODE_JBPD){
                    query(pageNo, input, mxType, sp_condition.getSelectedItemPosition());
                } else if (scanMode == SCANMODE_YDPD) {
                    ydQuery(pageNo, input, mxType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the btn_more menu. Delete needs the CLEAR permission, at least one listed row, no
     * unsent data, and the current employee's password. Export hands off to solveExport. Settings
     * opens ExportSetActivity for the current type. It always returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        LinearLayout ll;
        TextView tv1;
        TextView tv2;
        EditText e1;
        switch (item.getItemId()) {
            case R.id.menu_action_delete_mx:
                // 删除明细
                if (!SysApplication.getInstance().checkUser("CLEAR", true)) {
                    break;
                }
                if (total > 0) {
                    // 存在未传数据时 不允许批量删除
                    if (MainActivity.getSentall() - MainActivity.getSentpovit() > 0) {
                        new AlertDialog.Builder(mContext)
                                .setIcon(R.drawable.login_error_icon)
                                .setTitle(R.string.SYS)
                                .setMessage("存在未传数据，不允许批量删除！")
                                .setNegativeButton(R.string.sys_cancel, null)
                                .create()
                                .show();
                    } else {
                        ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setPadding(4, 4, 4, 4);
                        tv1 = new TextView(mContext);
                        tv1.setTextSize(20);
                        tv1.setText("批量删除 " + total + " 条数据？\n");
                        tv2 = new TextView(mContext);
                        tv2.setTextSize(20);
                        tv2.setTextColor(this.getResources().getColor(R.color.accent));
                        tv2.setText(R.string.CheckFaceTitle);
                        e1 = new EditText(mContext);
                        e1.setHint(R.string.PWInputHint);
                        e1.setSingleLine(true);
                        ll.addView(tv1);
                        ll.addView(tv2);
                        ll.addView(e1);
                        AlertDialog YGDLCheck = new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setIcon(R.drawable.login_error_icon).setView(ll)
                                .setPositiveButton(R.string.S, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // LoginIndex codes: 0 means the password matched, 1 means
                                        // the employee was not found or the password was wrong,
                                        // and 2 means the field was empty. Only 0 leads to
                                        // batchDelete.
                                        int LoginIndex = 0;
                                        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                                        // 校验当前员工的密码
                                        Cursor cursor = db.query("YGZL", new String[]{"YGBH", "YGMM"},
                                                "YGBH=?", new String[]{SysApplication.getInstance().getYG()},
                                                null, null, null);
                                        if (cursor.getCount() == 0) {
                                            LoginIndex = 1;
                                        }
                                        while (cursor.moveToNext()) {
                                            // The empty-input check runs once per matching
                                            // employee row, so an empty field gives code 2 only
                                            // when the employee exists.
                                            if (e1.getText().toString().length() == 0) {
                                                LoginIndex = 2;
                                            } else if (!cursor.getString(cursor.getColumnIndex("YGMM")).equals(
                                                    e1.getText().toString().trim())) {
                                                LoginIndex = 1;
                                            }
                                        }
                                        cursor.close();
                                        if (LoginIndex == 0) {
                                            batchDelete();
                                        } else if (LoginIndex == 1) {
                                            Toast.makeText(mContext,
                                                    R.string.Check_PWErr,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext,
                                                    R.string.Check_PWNull,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton(R.string.N, null).create();
                        YGDLCheck.show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.page_no_data, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_action_export_mx:
                // 导出明细文件
                solveExport();
                break;
            case R.id.menu_action_export_settings:
                // 设置导出明细信息
                Intent intent = new Intent();
                intent.setClass(mContext, ExportSetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", mxType);
                intent.putExtra("request", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, EXPORT_SET);
                break;
            default:
                break;
        }
        // Returns false on every path.
        return false;
    }


    /**
     * 批量删除，包括对应的单据汇总信息
     */
    private void batchDelete() {
        // Deletes rows of the mxType table inside the date bounds shown on screen, using the same
        // four cases as the date list; with no dates it deletes every row. It then drops DHCX
        // entries of this type whose DH no longer appears in the table, and, for RK and CK, the
        // matching RKDJ or CKDJ entries. Finally it reloads page 1 with a fresh count.
        String dateStart = tv_date_start.getText().toString().trim();
        String dateEnd = tv_date_end.getText().toString().trim();
        int delete;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
        if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
            delete = db.delete(mxType, "TIME >= ? OR TIME >= ?", new String[]{dateStart, dateStart + " 00:00:00"});
        } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
            delete = db.delete(mxType, "TIME <= ? OR TIME <= ?", new String[]{dateEnd, dateEnd + " 23:59:59"});
        } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
            delete = db.delete(mxType, "(TIME >= ? OR TIME >= ?) AND (TIME <= ? OR TIME <= ?)",
                    new String[]{dateStart, dateStart + " 00:00:00", dateEnd, dateEnd + " 23:59:59"});
        } else {
            delete = db.delete(mxType, null, null);
        }
        // 多余的汇总单据删除
        db.delete("DHCX", "DH NOT IN (SELECT DH FROM " + mxType + " GROUP BY DH) AND Flag = ?",
                new String[]{mxType});
        // 多余的汇总单据明细信息删除
        if (mxType.equals("RK")) {
            db.delete("RKDJ", "DH NOT IN (SELECT DH FROM " + mxType + " GROUP BY DH)",
                    null);
        }
        if (mxType.equals("CK")) {
            db.delete("CKDJ", "DH NOT IN (SELECT DH FROM " + mxType + " GROUP BY DH)",
                    null);
        }
        // delete is the row count returned by the detail-table delete above; the summary-table
        // deletes are not counted.
        Toast.makeText(mContext, "成功批量删除 " + delete + " 条数据", Toast.LENGTH_SHORT).show();
        isfirst = true;
        pageNo = 1;
        total = 0;
        query(1, input, mxType, sp_condition.getSelectedItemPosition());
    }

    /**
     * Column-name table that the export loop indexes with the values from tital. solveExport
     * replaces it with the INF_* array for the current type before each export.
     */
    private String[] INF = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private String[] FORMAT = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    /**
     * Column display names for each type, loaded by initExport from HeaderUtil and indexed like
     * INF. tatialdata points at the set for the current export.
     */
    private ArrayList<String> tatialdata = null;
    private ArrayList<String> tatialdata_rk = null;
    private ArrayList<String> tatialdata_ck = null;
    private ArrayList<String> tatialdata_pd = null;
    private ArrayList<String> tatialdata_db = null;
    /**
     * Selected export column indexes, as strings, taken from the EXP settings. Each list ends with
     * a "-1" sentinel that the export loop uses to stop.
     */
    private List<String> tital = null;
    private List<String> tital_rk = null;
    private List<String> tital_ck = null;
    private List<String> tital_pd = null;
    private List<String> tital_db = null;
    /**
     * FORMAT_* of the current type, as a list, indexed like INF.
     */
    private List<String> format = null;

    /**
     * Export settings from the EXP table: sepString joins TXT fields, type is "TXT" or "EXCEL",
     * and isHead says whether a header row is written. sqlString and filename belong to the
     * current export.
     */
    private String sepString = "";
    private String type = "";
    private boolean isHead = true;
    private String sqlString = "";
    private String filename = "";
    /**
     * Shared by solveExport, which opens it, expRunnable, which reads and closes it, and mHandler,
     * which reads its row count for the progress maximum and the final message.
     */
    Cursor cursor = null;
    int count = 0;

    /**
     * Runs on the main thread and handles messages from the export worker. 1001 creates the
     * progress dialog sized to the row count, 0 advances it by one row, and 110 shows the finished
     * export with its file name.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //更新进度条
                    proDia.incrementProgressBy(1);
                    break;
                case 110:
                    // The MMKV flag EXPORT_REFRESH defaults to true. When it is set, the new file
                    // is passed to the media scanner half a second later so that other apps can
                    // find it.
                    if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaScannerConnection.scanFile(
                                        mContext,
                                        new String[]{Constants.EXPORT_DIR
                                                + File.separator + filename},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("MXManageActivity", "Finished scanning " + path);
                                            }
                                        }
                                );
                            }
                        }, 500);
                    }
                    // This local filename comes from the message and hides the field of the same
                    // name inside this case.
                    String filename = (String) msg.obj;
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv1 = new TextView(mContext);
                    // The row count is read from the shared cursor that the export just ran over.
                    tv1.setText("共导出" + cursor.getCount() + "条数据\n"
                            + getString(R.string.dCts));
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText(filename);
                    Button btn1 = new Button(mContext);
                    btn1.setText("分享");
                    // One drawable serves both buttons, so its bounds are set once here.
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_share_white_36dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btn1.setCompoundDrawables(drawable, null, drawable, null);
                    btn1.setGravity(Gravity.CENTER);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String filePath = Constants.EXPORT_DIR + "/" + filename;
                            ShareUtil.shareFile(mContext, filePath);
                        }
                    });
                    TextView tv3 = new TextView(mContext);
                    Button btn2 = new Button(mContext);
                    btn2.setText("上传到 云中转站");
                    btn2.setCompoundDrawables(drawable, null, drawable, null);
                    btn2.setGravity(Gravity.CENTER);
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String filePath = Constants.EXPORT_DIR + "/" + filename;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Sends the file path through a custom-scheme VIEW intent. If no app
                            // handles it, ActivityNotFoundException is caught and a toast is
                            // shown.
                            intent.setData(Uri.parse("zzz://page/upload?filename=" + filePath));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "云中转站 未安装！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    ll.addView(tv1);
                    ll.addView(tv2);
                    ll.addView(btn1);
                    // The upload button is added only when one specific package is installed and
                    // the device model starts with "RS-".
                    if (PackageUtil.isAppInstalled(mContext, "com.rskj.commmonitor") && Build.MODEL.startsWith("RS-")) {
                        ll.addView(btn2);
                    }
                    ll.addView(tv3);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .create().show();
                    break;
                case 1001:
                    // Sent first by the worker, so the dialog exists before any progress message.
                    // Its maximum is the number of rows to export.
                    proDia = new ProgressDialog(mContext);
                    // 设置ProgressDialog 标题
                    proDia.setTitle(getString(R.string.exp_dialog_title));
                    // 设置ProgressDialog 提示信息
                    proDia.setMessage(getString(R.string.exp_dialog_wait));
                    proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    proDia.setCancelable(false);
                    proDia.show();
                    //置进度条归零
                    proDia.incrementProgressBy(-proDia.getProgress());
                    //设置进度条最大值
                    proDia.setMax(cursor.getCount());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Export worker, started on its own thread by solveExport. It first builds the header names
     * (tt) and cell formats (ff) from the selected indexes, skipping the "-1" sentinel. For TXT,
     * it writes the header line at once if isHead is set, then appends one separator-joined line
     * per row. For EXCEL, it collects rows and writes the file once at the end. It sends one
     * progress message per row and message 110 when done.
     */
    private Runnable expRunnable = new Runnable() {
        @Override
        public void run() {
            //显示导出进度条
            mHandler.sendEmptyMessage(1001);
            // Exports under 200 rows pause for 300 ms after asking for the dialog.
            if (cursor.getCount() < 200)
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            List<String> tt = new ArrayList<>();
            for (String s : tital) {
                if (!s.equals("-1")) {
                    tt.add(tatialdata.get(Integer.parseInt(s)));
                }
            }
            List<String> ff = new ArrayList<>();
            for (String s : tital) {
                if (!s.equals("-1")) {
                    ff.add(format.get(Integer.parseInt(s)));
                }
            }

            // The TXT header is written as a separate line before any data; Excel gets its header
            // through writeXLS instead.
            if (type.trim().equals("TXT")) {// 如果是文本类型的 先把 表头 写入
                String header = "";
                for (int i = 0; i < tt.size(); i++) {
                    header += tt.get(i) + (i == tt.size() - 1 ? "" : sepString);
                }
                if (isHead) {
                    WriteReadSD.write(header + "\r\n", filename, Constants.EXPORT_DIR);
                }
            }
            List<ArrayList<String>> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String string = "";

                ArrayList<String> arrayList = new ArrayList<>();
                // The "-1" sentinel allows the look-ahead below. For example, tital ["2", "1",
                // "-1"] produces "DH value", the separator, then "NUM value", with no trailing
                // separator.
                for (int i = 0; i < tital.size(); i++) {
                    System.out.println("抬头是:" + tital.get(i + 1).trim());
                    if (!tital.get(i).trim().equals("-1")) {
                        // A NULL column becomes an empty field in both the TXT line and the Excel
                        // row, so later columns keep their positions.
                        if (cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])) != null){
                            arrayList.add(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
                        // Only the TXT line drops a zero fraction from NUM, so "12.0" becomes "12"
                        // and "12.5" stays. The Excel row added just above keeps the full text.
                        if (INF[Integer.parseInt(tital.get(i).trim())].equals("NUM")) {
                            String str = cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
                            string += SYS.doubleTranStr(Double.parseDouble(str));
                        } else {
                            string += cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
                        }
                        System.out.println("导出的数据是:" + INF[Integer.parseInt(tital.get(i).trim())] + string);

                        } else {
                            string += ("");
                            arrayList.add("");
                        }
                    }
                    // When the next entry is the sentinel, the current column was the last one, so
                    // the loop ends without adding a separator.
                    if (tital.get(i + 1).trim().equals("-1")) {
                        break;
                    } else if (!tital.get(i + 1).trim().equals("-1")) {
                        string += sepString;
                    }
                }
                // TXT rows are written line by line as they are read; Excel rows stay in memory
                // until all rows are read.
                if (type.trim().equals("TXT")) {
                    // 只有当 类型是TXT时逐行写入 EXCEL单独处理
                    WriteReadSD.write(string + "\r\n", filename, Constants.EXPORT_DIR);
                } else {
                    list.add(arrayList);
                }
                // One progress tick per row, to match the dialog maximum set from the cursor
                // count.
                mHandler.sendEmptyMessage(0);
            }
            Log.e("tt",tt.toString());
            Log.e("tital",tital.toString());
            Log.e("tatialdata",tatialdata.toString());
            Log.e("format",format.toString());
            //写入EXCEL
            if (type.trim().equals("EXCEL")) {
                // Writes all collected rows with the header names and formats of the selected
                // columns; isHead decides whether the header row is included.
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list, tt, ff, isHead);
            }
            // Passes the file name to the main thread for the result dialog.
            Message msg = new Message();
            msg.what = 110;
            msg.obj = filename;
            mHandler.sendMessage(msg);

            proDia.dismiss();
            cursor.close();
        }
    };

    // 初始化导出明细信息
    private void initExport() {
        // Makes sure EXPORT_DIR exists (mkdir creates only the last directory level). Reads the
        // first EXP row for the file type, separator, header flag and the column lists of RK, CK,
        // PD and DB. Loads each type's column display names. It runs in onCreate and again after
        // the export settings screen returns.
        File folder = new File(Constants.EXPORT_DIR);
        if (!folder.exists() || !folder.isDirectory()) {// 目录不存在
            // 创建目录
            folder.mkdir();
        }
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)
                .getReadableDatabase();
        // Only the first row of EXP is read.
        Cursor cu = db.query("EXP", null, null, null, null, null, null);
        cu.moveToNext();
        /**
         * 查出 导出文件的类型 EXCEL or TXT、分隔符、是否带表头以及各表的导出列
         * [type, sep, head, expline, expline_ck, expline_pd, expline_db]
         */
        type = cu.getString(cu.getColumnIndex("type")).toString().trim();
        System.out.println("读出来的type:" + type);
        sepString = cu.getString(cu.getColumnIndex("sep")).toString();
        System.out.println("分隔符是:" + sepString);
        // 查询出 导出是否 带表头标识 1：导出 0：不导出
        if (cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1")) {
            isHead = true;
        } else {
            isHead = false;
        }
        System.out.println("导出抬头:" + isHead);
        String expline_rk = cu.getString(cu.getColumnIndex("expline")).toString().trim();
        System.out.println("RK导出列是:" + expline_rk);
        tital_rk = new ArrayList<>();
        // The settings string holds comma-separated indexes into the INF_* array of that type, for
        // example "0,1,2". The "-1" appended after it is the sentinel the export loop relies on.
        tital_rk = SYS.NewsplitString(expline_rk, ",");
        tital_rk.add("-1");
        String expline_ck = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
        System.out.println("CK导出列是:" + expline_ck);
        tital_ck = new ArrayList<>();
        tital_ck = SYS.NewsplitString(expline_ck, ",");
        tital_ck.add("-1");
        String expline_pd = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();
        System.out.println("PD导出列是:" + expline_pd);
        tital_pd = new ArrayList<>();
        tital_pd = SYS.NewsplitString(expline_pd, ",");
        tital_pd.add("-1");
        String expline_db = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();
        System.out.println("DB导出列是:" + expline_db);
        tital_db = new ArrayList<>();
        tital_db = SYS.NewsplitString(expline_db, ",");
        tital_db.add("-1");
        cu.close();

        // The header names follow the same index order as the INF_* arrays, so tatialdata.get(i)
        // names the column INF[i].
        HeaderEntity RK_header =  HeaderUtil.getRK(mContext);
        tatialdata_rk = RK_header.getName();
        HeaderEntity CK_header =  HeaderUtil.getCK(mContext);
        tatialdata_ck = CK_header.getName();
        HeaderEntity PD_header =  HeaderUtil.getPD(mContext);
        tatialdata_pd = PD_header.getName();
        HeaderEntity DB_header =  HeaderUtil.getDB(mContext);
        tatialdata_db = DB_header.getName();
    }

    // 导出带制单号的 RK CK PD DB 等表头进行 sql语句拼接
    private void solveExport() {
        // Builds a SELECT over the mxType table, left-joined to JBZL on BAR = INF1 so that
        // base-data columns come along, limited by the same date bounds as the list. It then
        // chooses a time-stamped file name with the extension of the export type and opens the
        // shared cursor. It checks the selected columns against the blocked list before starting
        // the worker.
        String dateStart = tv_date_start.getText().toString().trim();
        String dateEnd = tv_date_end.getText().toString().trim();
        // 初始化sql语句的日期筛选部分
        String dateSql = "";
        if (StringUtils.isNotEmpty(dateStart) && StringUtils.isEmpty(dateEnd)) {
            // The date bounds are placed straight into the SQL text with the same four cases as
            // the list and batchDelete. Their yyyy-MM-dd form comes from the pickers.
            dateSql = " WHERE TIME >= '" + dateStart + "' OR TIME >= '" + dateStart + " 00:00:00'";
        } else if (StringUtils.isEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
            dateSql = " WHERE TIME <= '" + dateEnd + "' OR TIME <= '" + dateEnd + " 23:59:59'";
        } else if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
            dateSql = " WHERE (TIME >= '" + dateStart + "' OR TIME >= '" + dateStart + " 00:00:00')AND " +
                    "(TIME <= '" + dateEnd + "' OR TIME <= '" + dateEnd + " 23:59:59')";
        }

        // 按明细类型 拼接查询语句和导出文件名
        switch (mxType) {
            case "RK":
                sqlString = new String();
                // No JBZL row for a barcode leaves its JBZL columns NULL, and the export loop
                // writes those as empty fields.
                sqlString = String.format("SELECT RK.*,JBZL.* from RK LEFT JOIN JBZL ON RK.BAR = JBZL.INF1 " + dateSql
                        );
                if (type.trim().equals("TXT")) {
                    filename = getString(R.string.exp_file_rk) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
                } else {
                    filename = getString(R.string.exp_file_rk) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
                }
                break;
            case "CK":
                sqlString = new String();
                sqlString = String.format("SELECT CK.*,JBZL.* from CK LEFT JOIN JBZL ON CK.BAR = JBZL.INF1 " + dateSql
                );
                if (type.trim().equals("TXT")) {
                    filename = getString(R.string.exp_file_ck) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
                } else {
                    filename = getString(R.string.exp_file_ck) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
                }
                break;
            case "PD":
                sqlString = new String();
                // PD and DB have no space before dateSql, which already starts with one.
                sqlString = String.format("SELECT PD.*,JBZL.* from PD LEFT JOIN JBZL ON PD.BAR = JBZL.INF1" + dateSql
                );
                if (type.trim().equals("TXT")) {
                    filename = getString(R.string.exp_file_pd) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
                } else {
                    filename = getString(R.string.exp_file_pd) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
                }
                break;
            case "DB":
                sqlString = new String();
                sqlString = String.format("SELECT DB.*,JBZL.* from DB LEFT JOIN JBZL ON DB.BAR = JBZL.INF1" + dateSql
                );
                if (type.trim().equals("TXT")) {
                    filename = getString(R.string.exp_file_db) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
                } else {
                    filename = getString(R.string.exp_file_db) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
                }
                break;
        }
        // Any existing file with this name is removed before the worker writes to it.
        File targetFile = new File(Constants.EXPORT_DIR, filename);
        if (targetFile.exists()) {// 如果存在目标文件 删除
            targetFile.delete();
        }
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // Assigned to the field so that expRunnable and mHandler read the same result set.
        cursor = db.rawQuery(sqlString, null);
        // With no rows, a prompt is shown and the cursor is closed here, because no worker starts
        // to close it.
        if (cursor.getCount() == 0) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            cursor.close();
        } else {
            // Switches the index table, column selection, display names and formats to the current
            // type, so that the worker's lookups by index all refer to that type.
            if (this.mxType.equals("RK")) {
                INF = INF_RK;
                tital = tital_rk;
                tatialdata = tatialdata_rk;
                format = Arrays.asList(FORMAT_RK);
            } else if (this.mxType.equals("CK")) {
                INF = INF_CK;
                tital = tital_ck;
                tatialdata = tatialdata_ck;
                format = Arrays.asList(FORMAT_CK);
            } else if (this.mxType.equals("PD")) {
                INF = INF_PD;
                tital = tital_pd;
                tatialdata = tatialdata_pd;
                format = Arrays.asList(FORMAT_PD);
            } else if (this.mxType.equals("DB")) {
                INF = INF_DB;
                tital = tital_db;
                tatialdata = tatialdata_db;
                format = Arrays.asList(FORMAT_DB);
            }
            boolean flag = false;
            String tip = "";
            // Any selected column in the blocked list stops the export and names that column in
            // the prompt. For example, a CK export with index 6 (SJ) selected, for an account
            // whose INF7 flag is off, is refused with the header name at index 6.
            for (String s : tital) {
                if (!s.equals("-1")) {
                    String temp = INF[Integer.parseInt(s)];
                    if (cmd_INFArray_NO.contains(temp)) {
                        flag = true;
                        tip = tip + tatialdata.get(Integer.parseInt(s)) + "\n";
                    }
                }
            }
            if (flag) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setMessage(getString(R.string.tip_export_sub) + tip)
                        .setPositiveButton(R.string.sys_confirm, null).create().show();
                // A refused export closes the cursor, because the worker that would close it never
                // starts.
                cursor.close();
            } else {
                // 写入数据 用子线程
                Thread exp = new Thread(expRunnable);
                exp.start();
            }
        }

    }

}
