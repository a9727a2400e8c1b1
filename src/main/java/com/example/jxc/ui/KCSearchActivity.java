/*
 * Runs a paged offline stock search over the local SQLite KC table, left-joined to JBZL item data
 * by barcode, and exports the same filtered rows to a TXT or XLS file. Each filter change (barcode
 * or warehouse text, attribute spinner, stock-condition spinner, range fields, paging buttons,
 * returning screens) sets pageNo and, where the totals must change, isfirst, then calls query.
 * query recomputes the count and stock sum only while isfirst is true, then loads one page of
 * `limit` grouped rows into a KCAdapter. Export reads its settings from the EXP table in
 * initExport and rebuilds the unpaged SQL in querySql. It then checks sub-account permissions and
 * writes the file on a worker thread that reports progress to mHandler through the shared cursor
 * field.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.KCAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.PackageUtil;
import com.example.jxc.utils.RsStringUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.ShareUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadExcl;
import com.example.jxc.utils.WriteReadSD;
import com.example.jxc.utils.ZLShowUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KCSearchActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private final String TAG = "KCSearchActivity";
    private Button btn_more;
    private ListView lv_result;
    private TextView tv_sum;
    private TextView tv_page;
    private TextView title;
    private EditText et_barcode;
    private EditText et_num_start;
    private EditText et_num_end;
    private Spinner sp_condition;
    private Spinner sp_kc_condition;
    private ImageButton ibtn_scan;
    private ImageButton ibtn_ck;
    private EditText et_ck;
    private ImageButton back;
    private ImageButton ibtn_rewind;
    private ImageButton ibtn_forward;
    private LinearLayout ll_empty;
    private LinearLayout ll_num_range;
    private KCAdapter kcAdapter;
    private Context mContext;
    /**
     * Page size, used for both the SQL LIMIT offset and the pageCount calculation.
     */
    private int limit = 10;
    private int pageNo = 1;//当前页号
    private int pageCount = 0;//总页数
    /**
     * When true, the next query also reruns the count/sum query and recomputes pageCount, then
     * clears the flag, so plain paging reuses the totals.
     */
    private boolean isfirst = false;
    private List<String> infTilte = new ArrayList<>();
    /**
     * Rows of the current page only. Keys: "-1" barcode, "0" INF2 or a placeholder, "1" multi-line
     * attribute text, "2" the searched attribute when not already shown, "3" warehouse, "4" stock.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    /**
     * Export column names. The numbers in the export column setting are indexes into this array,
     * e.g. "4" selects CK.
     */
    private static final String[] INF_KC = new String[]{"BAR", "KCNUM", "RKNUM", "CKNUM", "CK", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Format tags parallel by index to INF_KC. The selected ones are passed to the XLS writer as
     * the column formats.
     */
    private static final String[] FORMAT_KC = new String[]{"str", "num2", "num2", "num2", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    private ProgressDialog proDia;
    /**
     * Request codes let onActivityResult tell apart the scanner, warehouse picker, detail screen,
     * export settings and display settings results.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int SELECT_CK = 3;
    private static final int DETAIL_CK = 4;
    private static final int EXPORT_SET = 5;
    private static final int ZL_SHOW = 6;
    /**
     * Candidate search columns, parallel by index to the header names in bufx. initData copies the
     * permitted ones into cmd_INFArray.
     */
    private String[] INFArray = new String[]{"BAR", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Attributes chosen for display. Each row's text lists an INF attribute only if it is in this
     * list and also permitted in cmd_INFArray.
     */
    private ArrayList showList;
    private String userName;
    /**
     * Display names from the JBZL header, indexed like INFArray, so bufx[0] labels BAR and bufx[2]
     * labels INF3.
     */
    String[] bufx = null;
    /**
     * Current warehouse and barcode filters, trimmed. They are bound as "%text%" LIKE patterns, so
     * an empty value matches every row.
     */
    private String warehouseName = "";
    private String input = "";
    /**
     * Parallel lists: the spinner shows cmd_dufx labels, and the selected position picks the
     * column name at the same index in cmd_INFArray.
     */
    private List<String> cmd_dufx = new ArrayList<>();
    private List<String> cmd_INFArray = new ArrayList<>();

    /**
     * initView must run before initData, because initData sets adapters and listeners on those
     * views and runs the first query. isfirst is set beforehand so that query also computes the
     * totals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kc_search);
        mContext = this;
        isfirst = true;
        initView();
        initData();
        initExport();
    }

    /**
     * Finds the views and attaches listeners. It does no querying itself.
     */
    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.kc_search_offline_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        ll_empty = findViewById(R.id.ll_empty);
        lv_result = findViewById(R.id.lv_result);
        // The empty layout replaces the list whenever the adapter has no rows.
        lv_result.setEmptyView(ll_empty);
        ll_num_range = findViewById(R.id.ll_num_range);
        // The range inputs stay hidden until the stock-condition spinner selects index 3.
        ll_num_range.setVisibility(View.INVISIBLE);
        ibtn_rewind = findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        tv_sum = findViewById(R.id.tv_sum);
        tv_page = findViewById(R.id.tv_page);
        //条码
        et_barcode = findViewById(R.id.et_barcode);
        // The barcode and warehouse fields share teWatcher, so an edit to either restarts the
        // search at page 1 with fresh totals.
        et_barcode.addTextChangedListener(teWatcher);
        //库存范围
        et_num_start = findViewById(R.id.et_num_start);
        // Each range field gets its own NumInputProcess, which validates the number and re-queries
        // on each change.
        NumInputProcess numStartSee = new NumInputProcess(et_num_start);
        et_num_start.addTextChangedListener(numStartSee);
        et_num_start.setOnKeyListener(numStartSee);
        et_num_start.setOnEditorActionListener(numStartSee);
        et_num_end = findViewById(R.id.et_num_end);
        NumInputProcess numEndSee = new NumInputProcess(et_num_end);
        et_num_end.addTextChangedListener(numEndSee);
        et_num_end.setOnKeyListener(numEndSee);
        et_num_end.setOnEditorActionListener(numEndSee);
        sp_condition = findViewById(R.id.sp_condition);
        sp_kc_condition = findViewById(R.id.sp_kc_condition);
        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        et_ck = findViewById(R.id.et_ck);
        et_ck.addTextChangedListener(teWatcher);
        ibtn_ck = findViewById(R.id.ibtn_ck);
        ibtn_ck.setOnClickListener(ckSelectClickListener);
    }

    /**
     * Builds the search-column options from the permissions and the saved selection, then runs the
     * first query. It is called again when the display settings screen returns OK.
     */
    private void initData() {
        // The scan button is shown only when MainActivity reports a camera.
        if (MainActivity.isCamera()) ibtn_scan.setVisibility(View.VISIBLE);
        else ibtn_scan.setVisibility(View.GONE);
        HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
        bufx = headerEntity.getName().toArray(new String[headerEntity.getName().size()]);
        //显示的条件
        cmd_dufx = new ArrayList<>();
        cmd_INFArray = new ArrayList<>();
        //查看自定义配置
        showList = ZLShowUtil.get(mContext);
        SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
        userName = spf.getString("UserName", "01");
        // The account "01", which is also the default when no name is stored, gets every column.
        // Other accounts always get BAR and INF2, and the rest only if their permission flag is
        // true, with a missing flag counting as true.
        if (userName.equals("01")) {
            for (int i = 0; i < INFArray.length; i++) {
                cmd_INFArray.add(INFArray[i]);
                cmd_dufx.add(bufx[i]);
            }
        } else {
            //条码与名字 加到显示列表中
            cmd_INFArray.add(INFArray[0]);
            cmd_dufx.add(bufx[0]);
            cmd_INFArray.add(INFArray[1]);
            cmd_dufx.add(bufx[1]);
            for (int i = 2; i < INFArray.length; i++) {
                //如果权限中配置的显示的那么显示并查询。否则不显示
                if (spf.getBoolean(INFArray[i], true)) {
                    cmd_INFArray.add(INFArray[i]);
                    cmd_dufx.add(bufx[i]);
                }
            }
        }
        //子账号无权限的属性
        if (!userName.equals("01")) {
            // Collects attributes a sub-account may not see, for the export check in solveExport.
            // Denying INF7 also denies "SJ".
            for (int i = 0; i < INF_SUB.length; i++) {
                if (!spf.getBoolean(INF_SUB[i], true)) {
                    cmd_INFArray_NO.add(INF_SUB[i]);
                    if (INF_SUB[i].equals("INF7")) cmd_INFArray_NO.add("SJ");
                }
            }
        }
        for (String str : cmd_INFArray_NO) {
            Log.i(TAG, "不导出的属性:" + str);
        }
        ArrayAdapter spAdaper = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, cmd_dufx);
        sp_condition.setAdapter(spAdaper);
        //读取缓存条件
        int p1 = 0;
        // Restores the last selected attribute. A saved index beyond the current option count,
        // such as 8 when a sub-account has only 5 options, falls back to 0, and so does a stored
        // value that is not an int.
        try {
            p1 = (int) SPUtil.get(mContext, "KC_SEARCH_FILTER", 0);
            if (cmd_INFArray.size() > p1) sp_condition.setSelection(p1);
            else sp_condition.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
            sp_condition.setSelection(0);
        }
        //条件监听器
        sp_condition.setOnItemSelectedListener(conditionSelectedListener);
        sp_kc_condition.setOnItemSelectedListener(onItemSelectedListener);
        // First load, using the restored attribute, the current stock condition, and empty filter
        // texts.
        query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
    }

    /**
     * Clears data, builds the stock filter and, if isfirst is set, the totals. It then loads page
     * pageNo and replaces the list adapter. The column name tempINF is joined into the SQL text,
     * while the warehouse and search text are bound as parameters.
     */
    private void query(int pageNo, int position, int kc_condition, String input, String warehouseName) {
        data.clear();
        String tempINF = cmd_INFArray.get(position);
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        //显示条数和库存总合
        Cursor cursor;
        System.out.println(input);
        Log.e("查询条码", tempINF + "   " + input.trim());
        //判断条件
        String kcConditon = "";
        // Stock condition index: 1 keeps positive totals, 2 keeps zero or negative totals, 3
        // applies the range fields, and any other index adds no filter.
        if (kc_condition == 1) {
            kcConditon = " AND  sKCNUM > 0.00 ";
        } else if (kc_condition == 2) {
            kcConditon = " AND  sKCNUM <= 0.00 ";
        } else if (kc_condition == 3) {
            //范围
            String start = "";
            // A blank or non-numeric field throws and is caught, leaving that bound empty so it is
            // left out. For example, start blank and end 10 gives only the upper-bound condition,
            // and both blank give no filter.
            String end = "";
            try {
                start = DecimalFormatUtil.getDecimal2(Double.parseDouble(et_num_start.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                end = DecimalFormatUtil.getDecimal2(Double.parseDouble(et_num_end.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!start.equals("")) kcConditon = " AND  sKCNUM >= " + start + " ";
            if (!end.equals("")) kcConditon = kcConditon + " AND sKCNUM <= " + end + " ";
            Log.i(TAG, "按范围查询:" + kcConditon);
        }
        // The inner query groups KC rows by BH and sums KCNUM into sKCNUM, so total counts items
        // rather than warehouse rows. The stock filter tests that summed value.
        if (isfirst) {
            if (input.trim().length() != 0) {
                String sql = "select count(a.BAR) total, sum(a.sKCNUM) sum from " +
                        "(SELECT BH,BAR,KCNUM,sum(KCNUM) sKCNUM from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                        "Where KC.CK LIKE ? AND " + tempINF + " LIKE ?  GROUP BY BH  ) as a WHERE 1 " + kcConditon;
                cursor = db.rawQuery(sql, new String[]{"%" + warehouseName.trim() + "%", "%" + input.trim() + "%"});
            } else {
                String sql = "select count(a.BAR)  total,sum(a.sKCNUM) sum from " +
                        "(SELECT BH,BAR,KCNUM,sum(KCNUM) sKCNUM from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                        "Where KC.CK LIKE ?  GROUP BY BH ) as a WHERE 1 " + kcConditon;
                cursor = db.rawQuery(sql, new String[]{"%" + warehouseName.trim() + "%"});
            }
            cursor.moveToNext();
            int total = cursor.getInt(cursor.getColumnIndex("total"));
            double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
            // Ceiling division: total 23 with limit 10 gives (22)/10+1 = 3 pages. A total of 0
            // gives 1, so the page label reads 1/1.
            pageCount = total > 0 ? (total - 1) / limit + 1 : 1;
            tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " " + getString(R.string.kc_search_offline_total_stock) + DecimalFormatUtil.getDecimal02(sum));
            isfirst = false;
            cursor.close();
        }
        // The offset is limit*(pageNo-1), so page 3 appends "limit 20,10". The filters match the
        // count query, which keeps the page count consistent with the rows.
        if (input.trim().length() != 0) { //条码查询
            String sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                    " Where KC.CK LIKE ? AND " + tempINF + " LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon + " limit " + (limit * (pageNo - 1)) + "," + limit;
            Log.i(TAG, "sql:" + sql);
            cursor = db.rawQuery(sql, new String[]{"%" + warehouseName.trim() + "%", "%" + input.trim() + "%"});
        } else {
            String sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                    " Where KC.CK LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon + " limit " + (limit * (pageNo - 1)) + "," + limit;
            Log.i(TAG, "sql:" + sql);
            cursor = db.rawQuery(sql, new String[]{"%" + warehouseName.trim() + "%"});
        }
        String[] column = cursor.getColumnNames();
        for (String aColumn : column) {
            Log.i(TAG, aColumn);
        }
        // Uses pageCount from the latest count query, which may be from an earlier call if isfirst
        // was false.
        setpageNo(pageNo, pageCount);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            // The barcode under "-1" is what a row click passes to the detail screen.
            map.put("-1", RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("BAR"))));
            map.put("0", cursor.getString(cursor.getColumnIndex("INF2")) == null ? getString(R.string.warehouse_no_data) : cursor.getString(cursor.getColumnIndex("INF2")));
            // The first line is always the barcode, followed by one line per displayed and
            // permitted attribute. Each label uses bufx at the INF number minus one, e.g. INF5
            // uses bufx[4].
            StringBuffer buffer = new StringBuffer();
            buffer.append(bufx[0].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("BAR"))) + "\n");
            if (showList.contains("INF3") && cmd_INFArray.contains("INF3"))
                buffer.append(bufx[2].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
            if (showList.contains("INF4") && cmd_INFArray.contains("INF4"))
                buffer.append(bufx[3].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
            if (showList.contains("INF5") && cmd_INFArray.contains("INF5"))
                buffer.append(bufx[4].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
            if (showList.contains("INF6") && cmd_INFArray.contains("INF6"))
                buffer.append(bufx[5].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
            if (showList.contains("INF7") && cmd_INFArray.contains("INF7"))
                buffer.append(bufx[6].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
            if (showList.contains("INF8") && cmd_INFArray.contains("INF8"))
                buffer.append(bufx[7].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
            if (showList.contains("INF9") && cmd_INFArray.contains("INF9"))
                buffer.append(bufx[8].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
            if (showList.contains("INF10") && cmd_INFArray.contains("INF10"))
                buffer.append(bufx[9].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
            if (showList.contains("INF11") && cmd_INFArray.contains("INF11"))
                buffer.append(bufx[10].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
            // trim removes the trailing newline left by the last appended line.
            map.put("1", buffer.toString().trim());
            // Adds the searched attribute only when it is not BAR, not INF2, and not already
            // listed through showList, so the matched field is still visible on the row.
            if (!cmd_INFArray.get(position).equals("BAR") && !cmd_INFArray.get(position).equals("INF2") && !showList.contains(cmd_INFArray.get(position))){
                map.put("2", cmd_dufx.get(position).toString().trim() + ":" + (cursor.getString(cursor.getColumnIndex(tempINF)) == null ? "" : cursor.getString(cursor.getColumnIndex(tempINF))));
            }
            map.put("3", getString(R.string.warehouse_detail_ck) + cursor.getString(cursor.getColumnIndex("CK")));
            // Shows the row's KCNUM column as selected by the grouped subquery, while the filters
            // and totals use the summed sKCNUM.
            map.put("4", getString(R.string.warehouse_detail_stock) + cursor.getString(cursor.getColumnIndex("KCNUM")));
            data.add(map);
        }
        cursor.close();
        // The adapter receives this page's starting row offset, e.g. 20 on page 3.
        kcAdapter = new KCAdapter(mContext, data, limit * (pageNo - 1));
        Log.i(TAG, "zlAdapter.getCount():" + kcAdapter.getCount());
        lv_result.setAdapter(kcAdapter);
        // Scrolls back to the top so a new page does not open mid-list.
        lv_result.setSelection(0);
        lv_result.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Writes a label of the form "2/3" followed by the page suffix string.
     */
    private void setpageNo(int pageNo, int pageCount) {
        String text = pageNo + "/" + pageCount + getString(R.string.page_page);
        tv_page.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_kc_search, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.ibtn_forward:
                // Paging wraps around: forward from the last page goes to 1, e.g. pageNo 3 of 3
                // becomes 1, and rewind from page 1 goes to pageCount. isfirst is not set, so the
                // totals are reused.
                pageNo = (pageNo + 1) > pageCount ? 1 : pageNo + 1;
                query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                break;
            case R.id.ibtn_rewind:
                pageNo = (pageNo - 1) < 1 ? pageCount : pageNo - 1;
                query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                break;
            case R.id.ibtn_scan:
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                // The scanner returns the code under "result" with request code
                // SCANNIN_GREQUEST_CODE.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
        }
    }

    private TextWatcher teWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Reads both fields on every edit, so typing in either one applies the current value of
        // the other as well.
        @Override
        public void afterTextChanged(Editable s) {
            isfirst = true;
            //获取筛选条件。和输入的条码。刷新页面数据、
            warehouseName = et_ck.getText().toString().trim();
            input = et_barcode.getText().toString().trim();
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }
    };

    /**
     * Several branches only set text, relying on teWatcher to run the query.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Setting the text triggers teWatcher and a new search. selectAll lets the
                    // next scan or keystroke replace the code.
                    et_barcode.setText(result);
                    et_barcode.requestFocus();
                    et_barcode.selectAll();
                }
                break;
            case SELECT_CK:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // The chosen warehouse name becomes a LIKE filter through teWatcher.
                    et_ck.setText(result);
                }
                break;
            case DETAIL_CK:
                // After the detail screen returns OK, the totals are recounted and the list
                // restarts at page 1.
                if (resultCode == RESULT_OK) {
                    isfirst = true;
                    pageNo = 1;
                    query(1, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                }
                break;
            case EXPORT_SET:
                // Reloads the export settings whatever the result code, so they are current before
                // the next export.
                initExport();
                break;
            case ZL_SHOW:
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "ZL_SHOW");
                    //重新刷新页面
                    initData();
                }
                break;
        }
    }


    /**
     * Saves the chosen attribute under KC_SEARCH_FILTER, which initData restores, then re-queries
     * with fresh totals.
     */
    private AdapterView.OnItemSelectedListener conditionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SPUtil.putAndApply(mContext, "KC_SEARCH_FILTER", position);
            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Index 3 means a range search, so only then are the start and end fields shown.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 3) ll_num_range.setVisibility(View.VISIBLE);
            else ll_num_range.setVisibility(View.INVISIBLE);
            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * position indexes the current page's data list, so the detail screen receives that row's
     * barcode.
     */
    private AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("SelectINF1", data.get(position).get("-1"));
        Log.i("展开某商品信息", "INF1<" + data.get(position).get("-1"));
        intent.putExtras(bundle);
        intent.setClass(mContext, KCDetailActivity.class);
        startActivityForResult(intent, DETAIL_CK);
    };

    /**
     * Opens the warehouse manager in selection mode (request 1). The pick returns as SELECT_CK.
     */
    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, SELECT_CK);
        }
    };
    //导出部分
    private String[] INF = new String[]{"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * FORMAT and INF are replaced by FORMAT_KC and INF_KC in solveExport before any export uses
     * them.
     */
    private String[] FORMAT = new String[]{"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
    /**
     * Header display names from HeaderUtil.getKC, indexed by the same numbers as the export column
     * setting.
     */
    private ArrayList<String> tatialdata = null, tatialdata_kc = null;//所有表头
    /**
     * tital_kc holds the export column indexes as strings, ending with a "-1" marker appended in
     * initExport.
     */
    private List<String> tital = null, tital_kc = null;
    private List<String> format = null;
    private String sepString = "";//分隔符
    private String type = "";//导出类型
    private boolean isHead = true;//是否抬头
    private String sqlString = "";//sql语句
    private String filename = "";//导出的文件名
    /**
     * Export cursor, opened in solveExport and read by the worker and mHandler. It is closed by
     * the worker, or by solveExport when the export stops early.
     */
    Cursor cursor = null;
    int count = 0;

    /**
     * Reads the first EXP row for file type, separator, header flag and KC column list, and loads
     * the KC header names. It runs at start and after export settings return.
     */
    private void initExport() {
        //创建导出目录
        File folder = new File(Constants.EXPORT_DIR);
        // Creates the export directory if it is absent. mkdir does not create missing parent
        // directories.
        if (!folder.exists() || !folder.isDirectory()) {
            //如果文件夹不存在，则新建
            folder.mkdir();
        }
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cu = db.query("EXP", null, null, null, null, null, null);
        cu.moveToNext();
        type = cu.getString(cu.getColumnIndex("type")).toString().trim();
        System.out.println("读出来的type:" + type);
        sepString = cu.getString(cu.getColumnIndex("sep")).toString(); //分隔符
        System.out.println("分隔符是:" + sepString);
        // A head value of "1" means a header line or row is written.
        if (cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1")) {
            isHead = true;
        } else {
            isHead = false;
        }
        System.out.println("导出抬头:" + isHead);
        //kc专用的表头
        String expline_kc = cu.getString(cu.getColumnIndex("expline_kc")).toString().trim();
        cu.close();
        System.out.println("KC导出列是:" + expline_kc);
        tital_kc = new ArrayList<>();
        // The comma-separated setting, e.g. "0,4,1", becomes ["0","4","1"]. The appended "-1" then
        // marks the end for the export loop.
        tital_kc = SYS.NewsplitString(expline_kc, ",");
        tital_kc.add("-1");
        //KC表的表头
        HeaderEntity kcHeader = HeaderUtil.getKC(mContext);
        tatialdata_kc = kcHeader.getName();
    }

    /**
     * Attributes denied to a sub-account, filled in initData. Any export column listed here blocks
     * the export.
     */
    private List<String> cmd_INFArray_NO = new ArrayList<>();
    private String[] INF_SUB = {"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};

    /**
     * Re-runs the current filter without paging and names the file by type and timestamp. It
     * refuses empty results and denied columns before starting expRunnable.
     */
    private void solveExport() {
        sqlString = querySql(sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        // Only "TXT" gives a .txt name. Any other type is named .xls.
        if (type.trim().equals("TXT")) {
            filename = getString(R.string.exp_file_kc) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
        } else {
            filename = getString(R.string.exp_file_kc) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
        }
        //如果文件存在，则删除该文件
        File targetFile = new File(Constants.EXPORT_DIR, filename);
        // Removes a file of the same name so the export starts from an empty file.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The bound arguments must match the placeholders from querySql: two when search text is
        // present, otherwise one.
        if (input.trim().length() != 0) {
            cursor = db.rawQuery(sqlString, new String[]{"%" + warehouseName.trim() + "%", "%" + input.trim() + "%"});
        } else {
            cursor = db.rawQuery(sqlString, new String[]{"%" + warehouseName.trim() + "%"});
        }
        // With no matching rows, a dialog is shown and the cursor closed, so no thread starts.
        if (cursor.getCount() == 0) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            cursor.close();
        } else {
            INF = INF_KC;
            tital = tital_kc;
            tatialdata = tatialdata_kc;
            format = Arrays.asList(FORMAT_KC);
            //导出列中包含无权限的属性时不能导出
            boolean isExist = false;
            String message = "";
            //加入判断权限
            for (String temp : tital) {
                if (!temp.equals("-1")) {
                    String path = INF[Integer.parseInt(temp)];
                    if (cmd_INFArray_NO.contains(path)) {
                        isExist = true;
                        message = message + tatialdata.get(Integer.parseInt(temp)) + "\n";
                    }
                }
            }
            if (isExist) {
                new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                        .setMessage(getString(R.string.tip_export_sub) + message).setPositiveButton(R.string.sys_confirm, null).create().show();
                cursor.close();
            } else {
                Thread expThread = new Thread(expRunnable);
                expThread.start();
            }
        }
    }

    /**
     * Builds the same SQL as query, minus the LIMIT clause, so the export covers every filtered
     * row. The number of placeholders depends on whether input is empty.
     */
    private String querySql(int position, int kc_condition, String input, String warehouseName) {
        String tempINF = cmd_INFArray.get(position);
        Log.e("查询条码", tempINF + "   " + input.trim());
        //判断条件
        String kcConditon = "";
        if (kc_condition == 1) {
            kcConditon = " AND  sKCNUM > 0.00 ";
        } else if (kc_condition == 2) {
            kcConditon = " AND  sKCNUM <= 0.00 ";
        } else if (kc_condition == 3) {
            //范围
            String start = "";
            String end = "";
            try {
                start = DecimalFormatUtil.getDecimal2(Double.parseDouble(et_num_start.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                end = DecimalFormatUtil.getDecimal2(Double.parseDouble(et_num_end.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!start.equals("")) kcConditon = " AND  sKCNUM >= " + start + " ";
            if (!end.equals("")) kcConditon = kcConditon + " AND sKCNUM <= " + end + " ";
            Log.i(TAG, "按范围查询:" + kcConditon);
        }
        String sql = "";
        if (input.trim().length() != 0) { //条码查询
            sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                    " Where KC.CK LIKE ? AND " + tempINF + " LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon;
        } else {
            sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                    " Where KC.CK LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon;
        }
        return sql;
    }

    /**
     * Runs off the main thread. All UI work goes through mHandler: 1001 opens the progress dialog,
     * 0 advances it per row, and 110 reports completion.
     */
    private Runnable expRunnable = new Runnable() {
        @Override
        public void run() {
            // Sent first so the handler builds the progress dialog with its maximum set to the
            // cursor's row count.
            mHandler.sendEmptyMessage(1001);
            if (cursor.getCount() < 200) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Header names and formats of the selected columns, in export order, skipping the "-1"
            // marker.
            List<String> tt = new ArrayList<>();
            for (String temp : tital) {
                if (!temp.equals("-1")) {
                    tt.add(tatialdata.get(Integer.parseInt(temp)));
                }
            }
            List<String> ff = new ArrayList<>();
            for (String temp : tital) {
                if (!temp.equals("-1")) {
                    ff.add(format.get(Integer.parseInt(temp)));
                }
            }
            if (type.trim().equals("TXT")) {
                //单独处理抬头
                String header = "";
                // Joins the header names with sepString and no trailing separator, e.g.
                // ["Barcode","Stock"] with "," gives "Barcode,Stock". It is written only when
                // isHead is set.
                for (int i = 0; i < tt.size(); i++) {
                    header += tt.get(i) + (i == tt.size() - 1 ? "" : sepString);
                }
                if (isHead) WriteReadSD.write(header + "\r\n", filename, Constants.EXPORT_DIR);
            }
            String temp;
            List<ArrayList<String>> list = new ArrayList<>();
            // For each row, temp builds the text line and arrayList builds the spreadsheet row
            // from the same columns.
            while (cursor.moveToNext()) {
                temp = "";
                ArrayList<String> arrayList = new ArrayList<>();

                // After each column, the next entry is checked: a regular index adds sepString,
                // and the "-1" marker ends the row. This is why the marker has to follow the last
                // column.
                for (int i = 0; i < tital.size(); i++) {
                    System.out.println("抬头是:" + tital.get(i).trim());
                    if (!tital.get(i).trim().equals("-1")) {
                        if (cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i)
                                .trim())])) != null) {
                            arrayList.add(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i)
                                    .trim())])).toString().trim());
                            if (INF[Integer.parseInt(tital.get(i).trim())].equals("NUM")) {//得到整数
                                String str = cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
                                temp += (str.indexOf(".") > -1 ? str.substring(0, str.indexOf(".")) : str);
                            } else {
                                temp += cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i)
                                        .trim())])).toString().trim();
                            }
                            System.out.println("导出的数据是:" + INF[Integer.parseInt(tital.get(i)
                                    .trim())] + temp);
                        } else {
                            // A null value still takes an empty cell, so later columns keep their
                            // positions.
                            temp += "";
                            arrayList.add("");
                        }
                    }
                    if (!tital.get(i + 1).trim().equals("-1")) {
                        temp += sepString;
                    } else {
                        break;
                    }
                }
                // TXT writes one line per row as it goes. Otherwise rows are gathered for a single
                // spreadsheet write.
                if (type.trim().equals("TXT")) {
                    WriteReadSD.write(temp + "\r\n", filename, Constants.EXPORT_DIR);
                } else {
                    //将arraylist添加到list当中
                    list.add(arrayList);
                }
                // One progress tick per row, matching the dialog maximum of cursor.getCount().
                mHandler.sendEmptyMessage(0);
            }
            Log.e("tt", tt.toString());
            Log.e("tital", tital.toString());
            Log.e("tatialdata", tatialdata.toString());
            Log.e("format", format.toString());
            // The spreadsheet is written only for type "EXCEL", with all rows, header names,
            // formats and the header flag.
            if (type.trim().equals("EXCEL")) {
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list, tt, ff, isHead);//调用xls方法，
            }
            // The filename goes with message 110 so the handler can show it and build the share
            // path.
            Message msg = new Message();
            msg.what = 110;
            msg.obj = filename;
            mHandler.sendMessage(msg);
            proDia.dismiss();
            cursor.close();
        }
    };

    /**
     * Created on the activity's thread, so its messages run there and can touch the UI while the
     * worker writes the file.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    proDia.incrementProgressBy(1);
                    break;
                case 110:
                    // Unless the EXPORT_REFRESH setting is false, the new file is handed to the
                    // media scanner after 500 ms so other apps can see it.
                    if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaScannerConnection.scanFile(mContext, new String[]{Constants.EXPORT_DIR + File.separator + filename}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i(TAG, "Finished scanning " + path);
                                            }
                                        });
                            }
                        }, 500);
                    }
                    // The local filename taken from the message shadows the field for the click
                    // handlers below.
                    final String filename = (String) msg.obj;
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv = new TextView(mContext);
                    // The exported count is read from the shared cursor's row count.
                    tv.setText("共导出" + cursor.getCount() + "条数据\n" + getString(R.string.dCts));
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText(filename);
                    Button tv3 = new Button(mContext);
                    tv3.setText("分享");
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_share_white_36dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv3.setCompoundDrawables(drawable, null, drawable, null);
                    tv3.setGravity(Gravity.CENTER);
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用分享功能
                            String path = Constants.EXPORT_DIR + "/" + filename;
                            // Shares the exported file through ShareUtil using its full path in
                            // the export directory.
                            ShareUtil.shareFile(mContext, path);
                        }
                    });
                    //上传控件
                    TextView tv_blank2 = new TextView(mContext);
                    // The upload button opens a custom "zzz" URI carrying the file path. If no
                    // activity handles it, the resulting ActivityNotFoundException is shown as a
                    // toast.
                    Button btn_up_onlien = new Button(mContext);
                    btn_up_onlien.setText("上传到 云中转站");
                    btn_up_onlien.setCompoundDrawables(drawable, null, drawable, null);
                    btn_up_onlien.setGravity(Gravity.CENTER);
                    btn_up_onlien.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String path = Constants.EXPORT_DIR + "/" + filename;
                            Uri uri = Uri.parse("zzz://page/upload?filename=" + path);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "云中转站 未安装！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    ll.addView(tv);
                    ll.addView(tv2);
                    ll.addView(tv3);
                    // The upload button is added only when a specific package is installed and the
                    // device model starts with "RS-".
                    if (PackageUtil.isAppInstalled(mContext, "com.rskj.commmonitor") && Build.MODEL.startsWith("RS-")) {
                        ll.addView(btn_up_onlien);
                    }
                    ll.addView(tv_blank2);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .create()
                            .show();
                    break;
                case 1001:
                    // The progress dialog is not cancelable and is reset to 0, with its maximum
                    // set to the row count.
                    proDia = new ProgressDialog(mContext);
                    proDia.setTitle(getString(R.string.exp_dialog_title));
                    proDia.setMessage(getString(R.string.exp_dialog_wait));
                    proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    proDia.setCancelable(false);
                    proDia.show();
                    proDia.incrementProgressBy(-proDia.getProgress());
                    proDia.setMax(cursor.getCount());
                    break;
            }
        }
    };

    /**
     * Handles the overflow menu. Each settings screen reports back through onActivityResult.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_export_settings:
                Intent intent = new Intent();
                intent.setClass(mContext, ExportSetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "KC");
                // The "KC" type selects the stock export settings. Their return as EXPORT_SET
                // reloads them.
                intent.putExtra("request", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, EXPORT_SET);
                break;
            case R.id.menu_action_export_kc://库存导出
                // Export is allowed for employee "01" or any user with the MENU_EXP permission.
                // Others get a toast.
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_EXP")) {
                    solveExport();
                } else {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_action_show:
                Intent intent0 = new Intent();
                intent0.setClass(this, ZLShowActivity.class);
                startActivityForResult(intent0, ZL_SHOW);
                break;
        }
        return false;
    }

    /**
     * Validates numeric input in a range field: digits, a single '.', a leading '-', and a
     * trailing CR or LF. At most xs decimal places are allowed, 2 unless the second constructor
     * sets it. An invalid edit is replaced by the text that preceded the edit position.
     */
    class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String isNumERR;
        String EnterFlag;
        String inputin;
        private EditText view;
        private int zs, xs = 2;

        /**
         * Requires an EditText. A view that is not a TextView throws ClassCastException.
         */
        public NumInputProcess(View view) {
            if (view instanceof TextView) this.view = (EditText) view;
            else throw new ClassCastException("view must be an instance Of EditText");
        }

        public NumInputProcess(View view, int xs) {
            if (view instanceof TextView) this.view = (EditText) view;
            else throw new ClassCastException("view must be an instance Of EditText");
            this.xs = xs;
        }

        /**
         * OldNum is the full text before the edit. NoChange is the part before the edit position
         * and becomes the restored text when an edit fails.
         */
        String OldNum = "", NoChange = "";
        /**
         * 0 marks a pure deletion, which skips validation in afterTextChanged.
         */
        int DeleteFlag = 1;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            inputin = "";
            // Records a single inserted character so that an Enter typed as CR or LF can be
            // detected.
            if (before == 0 && count == 1) inputin = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", inputin);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            DeleteFlag = 1;
            // Some text removed with nothing inserted counts as a deletion.
            if (count > 0 && after == 0) DeleteFlag = 0;
            // Example: typing "4" at the end of "12.3" sets NoChange to "12.3". The result "12.34"
            // is then checked, and if rejected the field reverts to "12.3".
            NoChange = s.toString().substring(0, start);
            Log.e("出库数量修改前", OldNum = s.toString());
        }

        String NowNum = "";
        int len = 0, charnum = 0;
        int PointIndex = 0;

        /**
         * Re-queries from page 1 on every change, including deletions. The setText calls below
         * fire this watcher again, so they query too.
         */
        @Override
        public void afterTextChanged(Editable s) {
            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
            if (DeleteFlag == 0) return;
            NowNum = view.getText().toString();
            len = NowNum.length();
            // Moves the caret to the end after each change.
            view.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (inputin.equals("\r") || inputin.equals("\n")) EnterFlag = "Y";
            // A leading point such as ".5" is rejected at once.
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Accepted character codes: 48–57 digits, 46 '.', 45 '-', 13 CR and 10 LF.
                    // Anything else fails.
                    if (charnum < 48 || charnum > 57) {
                        if (charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                    // A point is valid only at the first point's index, so a second point fails.
                    // "-.5" also fails because a '-' precedes the point.
                    if (charnum == 46) {
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        // A minus sign is accepted only as the first character.
                        if (charnum == 45 && i != 0) {
                            isNumERR = "Y";
                            break;
                        }
                        // Too many decimals fail, e.g. "1.234" with xs 2: 5-1-1 = 3 is more than
                        // 2.
                        if ((charnum == 13 || charnum == 10) && i == len - 1) {
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && len - PointIndex - 1 > xs) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:"
                    + EnterFlag);
            // Reverting uses setText, which triggers this watcher again, this time on the shorter
            // text.
            if (isNumERR.equals("Y")) {
                view.setText(NoChange.trim());
                return;
            }

            // If an Enter leaves the trimmed field empty, the previous value is restored, e.g. old
            // "5" and new "\n" gives "5". If there was no previous value, the field is cleared.
            if (EnterFlag.equals("Y")) {
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) view.setText(OldNum.trim());
                else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }
                if (view.getText().toString().trim().isEmpty()) {
                } else {

                }
            }
        }

        /**
         * Returning true for both key-down and key-up consumes Enter, so it goes no further than
         * this listener.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (view.getText().toString().trim().isEmpty()) {
                } else {
                }
                return true;
            }
            return false;
        }

        /**
         * Next and Done are consumed, so the keyboard action's default handling does not run.
         * Other actions return false.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                if (view.getText().toString().trim().isEmpty()) {
                } else {
                }
                return true;
            }
            return false;
        }
    }

}
