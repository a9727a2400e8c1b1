/*
 * Shows a paged, filterable list of summed stock rows for one warehouse, whose name comes from the
 * launching intent's "KCH" extra, and exports the same filtered set to a text or spreadsheet file.
 * initData builds the searchable column list from header names and sub-account preferences. After
 * that, each filter change, page button or OK return from the detail screen sets pageNo and calls
 * query. query rebuilds the current page and recounts totals only while isfirst is set. Export
 * reads its settings in initExport, builds an unpaged statement with querySql and writes rows on a
 * worker thread. That thread reports progress and completion through mHandler, sharing the cursor
 * and filename fields with it.
 */
package com.example.jxc.ui;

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
import com.example.jxc.adpter.KC2Adapter;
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

//仓库明细
public class WarehouseDetailActivity extends BaseActivity implements View.OnClickListener,PopupMenu.OnMenuItemClickListener {
    private final String TAG = "WarehouseDetailActivity";
    private TextView title;
    private ImageButton back;
    private Button btn_more;

    private LinearLayout ll_empty,ll_num_range;
    private Spinner sp_condition, sp_kc_condition;
    private ListView lv_result;
    private ImageButton ibtn_rewind, ibtn_forward, ibtn_scan;
    private TextView tv_sum, tv_page;
    private EditText et_barcode, et_num_start, et_num_end;

    /**
     * Rows per page. query uses it for the LIMIT offset ((pageNo - 1) * limit) and for pageCount,
     * so page 3 starts at row 20.
     */
    private int limit = 10;
    private KC2Adapter zlAdapter;
    /**
     * Field keys from ZLShowUtil. A key listed here is left out of the per-row detail text and the
     * extra search-column line built in query.
     */
    private ArrayList showList;
    /**
     * One-based page shown. The page buttons wrap it within 1..pageCount.
     */
    private int pageNo = 1;
    /**
     * Set only by query's counting step, so paging relies on the value from the last recount.
     */
    private int pageCount = 0;
    /**
     * When true, the next query also runs the count/sum statement and refreshes pageCount and the
     * total line. query clears it, so each caller that changes the filter sets it again first.
     */
    private boolean isfirst = false;
    private List<String> infTilte = new ArrayList<>();
    /**
     * One map per row of the current page only, keyed "-1" to "5". The row click listener indexes
     * it by list position.
     */
    private List<Map<String, String>> data = new ArrayList<>();

    /**
     * Column names kept parallel to bufx. INFArray[k] is labelled bufx[k], so bufx needs at least
     * as many entries as this array.
     */
    private String[] INFArray = {"BAR","INF2","INF3","INF4","INF5","INF6","INF7","INF8","INF9","INF10","INF11"};
    /**
     * Display names from HeaderUtil.getJBZL, in the same order as INFArray.
     */
    String[] bufx = null;
    private String userName ;
    private String input = ""; //用于搜索的值，默认值为空
    private Context mContext;
    /**
     * Bound as the pattern of KC.CK LIKE ? in every statement here.
     */
    String warehouseName = "";


    /**
     * cmd_dufx holds labels and cmd_INFArray holds column names for the searchable fields. One
     * spinner position indexes both lists.
     */
    private List<String> cmd_dufx = new ArrayList<String>();
    private List<String> cmd_INFArray = new ArrayList<String>();
    /**
     * The fields a sub-account can hide. BAR and INF2 are not in this list.
     */
    private String[] INF_SUB = {"INF3","INF4","INF5","INF6","INF7","INF8","INF9","INF10","INF11"};
    private List<String> cmd_INFArray_NO = new ArrayList<String>(); // 隐藏的自定义项
    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int DETAIL_CK = 4;
    private static final int EXPORT_SET = 5;
    private static final int ZL_SHOW = 6;

    private ProgressDialog proDia;
    /**
     * Fires on every edit of the barcode box, including when a scan result is written into it.
     * Each edit restarts from page 1 with a recount, searching the selected column for the trimmed
     * text.
     */
    private TextWatcher teWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isfirst = true;
            input = s.toString().trim();
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }
    };

    /*查询条件选择监听事件*/
    private AdapterView.OnItemSelectedListener conditionSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Saves the chosen search column index under KC_SEARCH_FILTER so initData can restore it,
        // then recounts from page 1 with the current text.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SPUtil.putAndApply(mContext, "KC_SEARCH_FILTER",position);
            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Handles the stock-condition spinner. query reads its positions as follows: 0 adds no filter,
     * 1 means summed stock above zero, 2 means zero or below, and 3 means the typed range.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {


            // Only position 3 reads et_num_start and et_num_end, so the range boxes are shown only
            // then. INVISIBLE keeps their layout space so the row does not shift.
            if(arg2 == 3){
                ll_num_range.setVisibility(View.VISIBLE);
            }
            else{
                ll_num_range.setVisibility(View.INVISIBLE);
            }

            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };
    /**
     * Opens the detail screen for the clicked row's barcode, taken from map key "-1". arg2 indexes
     * data, which holds just the current page and so matches the adapter's rows. An OK return
     * makes onActivityResult requery from page 1.
     */
    private AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("SelectINF1", data.get(arg2).get("-1"));
            Log.i("展开某商品信息", "INF1<" +  data.get(arg2).get("-1"));
            intent.putExtras(bundle);
            intent.setClass(mContext, KCDetailActivity.class);
            startActivityForResult(intent, DETAIL_CK);
        }
    };


    /**
     * Order matters here. initView must bind the widgets before initData fills the spinners and
     * runs the first query. initExport then creates the export directory and loads the EXP
     * settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_detail);
        mContext = this;
        isfirst = true;
        initView();
        initData();

        initExport();
    }

    /**
     * Binds widgets and attaches the listeners that need no data. The spinner listeners wait until
     * initData has set adapters and restored the saved selection. Each range box gets its own
     * NumInputProcess, which serves as its text watcher, key listener and editor-action listener.
     */
    private void initView() {
        title = findViewById(R.id.tv_title);
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        ll_empty = findViewById(R.id.ll_empty);
        lv_result = findViewById(R.id.lv_result);
        lv_result.setEmptyView(ll_empty);

        ll_num_range =  findViewById(R.id.ll_num_range);
        ll_num_range.setVisibility(View.INVISIBLE);

        ibtn_rewind =  findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        tv_sum = findViewById(R.id.tv_sum);
        tv_page = findViewById(R.id.tv_page);
        et_barcode =  findViewById(R.id.et_barcode);
        et_barcode.addTextChangedListener(teWatcher);

        et_num_start = (EditText)findViewById(R.id.et_num_start);
        NumInputProcess numStartSee = new NumInputProcess(et_num_start);
        et_num_start.addTextChangedListener(numStartSee);
        et_num_start.setOnKeyListener(numStartSee);
        et_num_start.setOnEditorActionListener(numStartSee);


        et_num_end = (EditText)findViewById(R.id.et_num_end);
        NumInputProcess numEndSee = new NumInputProcess(et_num_end);
        et_num_end.addTextChangedListener(numEndSee);
        et_num_end.setOnKeyListener(numEndSee);
        et_num_end.setOnEditorActionListener(numEndSee);

        sp_condition =  findViewById(R.id.sp_condition);
        sp_kc_condition =  findViewById(R.id.sp_kc_condition);
        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
    }

    /**
     * Builds the searchable column list, restores the saved search column and runs the first
     * query. It runs again when the display settings screen returns OK, and it recreates cmd_dufx
     * and cmd_INFArray each time.
     */
    private void initData() {
        if (MainActivity.isCamera()) {
            ibtn_scan.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.GONE);
        }

        HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
        bufx = (String[]) headerEntity.getName().toArray(
                new String[headerEntity.getName().size()]);


        cmd_dufx = new ArrayList<String>();
        cmd_INFArray = new ArrayList<String>();

        showList = ZLShowUtil.get(mContext);

        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the activity must be started with extras.
        warehouseName = bundle.getString("KCH");
        title.setText(R.string.CK1);
        title.append(warehouseName);

        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // The default "01" is treated as the main account, which sees every field. Any other name
        // follows the per-field childAccount flags below.
        userName = spf.getString("UserName", "01");

        if (userName.equals("01")) {
            for (int i = 0; i < INFArray.length; i++) {
                cmd_INFArray.add(INFArray[i]);
                cmd_dufx.add(bufx[i]);
            }
        } else {
            // 子账户
            cmd_INFArray.add(INFArray[0]);
            cmd_dufx.add(bufx[0]);

            cmd_INFArray.add(INFArray[1]);
            cmd_dufx.add(bufx[1]);

            // For sub-accounts, BAR and INF2 are added unconditionally, and INF3 to INF11 only
            // when their flag is true (a missing flag counts as true). Example: with INF5 switched
            // off the positions are BAR, INF2, INF3, INF4, INF6 and so on, so a spinner position
            // no longer equals the INFArray index.
            for (int i = 2; i < INFArray.length; i++) {
                if (spf.getBoolean(INFArray[i], true)) {
                    cmd_INFArray.add(INFArray[i]);
                    cmd_dufx.add(bufx[i]);
                }
            }
        }


        // Collects the fields a sub-account may not see. solveExport refuses to export when any
        // selected export column is in this list. Hiding INF7 also blocks SJ.
        if (!userName.equals("01")) {
            for (int i = 0; i < INF_SUB.length; i++) {
                if (!spf.getBoolean(INF_SUB[i], true)) {
                    cmd_INFArray_NO.add(INF_SUB[i]);
                    if (INF_SUB[i].equals("INF7")) {
                        cmd_INFArray_NO.add("SJ");
                    }
                }
            }
        }

        for (String str : cmd_INFArray_NO) {
            Log.i(TAG, "不导出的属性:"+ str);
        }


        ArrayAdapter spAdaper = new ArrayAdapter(mContext,
                android.R.layout.simple_spinner_dropdown_item, cmd_dufx);
        sp_condition.setAdapter(spAdaper);
        //保存的位置可能越界或读取出错，此时选第一项
        try{
            int savePosition = (Integer)SPUtil.get(mContext, "KC_SEARCH_FILTER", 0);
            // Valid positions run from 0 to size - 1. For example, a saved 9 with only 5 visible
            // columns falls back to 0. The Integer cast throws if the stored preference has
            // another type, which the catch turns into position 0.
            if(cmd_INFArray.size() > savePosition) {
                sp_condition.setSelection(savePosition);
            }else{
                sp_condition.setSelection(0);
            }
        }catch (Exception e){
            e.printStackTrace();
            sp_condition.setSelection(0);
        }

        // Attached after setSelection so the restored selection is in place before any selection
        // callback runs.
        sp_condition.setOnItemSelectedListener(conditionSelectedListener);
        sp_kc_condition.setOnItemSelectedListener(onItemSelectedListener);

        // onCreate set isfirst, so this first call also computes the totals.
        query(pageNo, sp_condition.getSelectedItemPosition(), sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
    }

    /**
     * Rebuilds data and the adapter for one page. position picks the column searched with LIKE
     * '%input%'. kc_condition appends a filter on sKCNUM, the stock summed per BH group in the
     * subquery. pageNo sets the LIMIT offset.
     */
    private void query(int pageNo, int position, int kc_condition, String input, String warehouseName) {
        data.clear();

        // The column name is concatenated into the SQL rather than bound. It comes only from
        // cmd_INFArray, which is filled from the fixed INFArray names.
        String tempINF = cmd_INFArray.get(position);
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        int total = 0;
        double sum = 0;

        System.out.println(input);

        Log.e("查询条码",tempINF + "   " + input.trim());

        // Stays empty for position 0. Every statement ends its subquery with WHERE 1, so this
        // fragment can always start with AND.
        String kcConditon = "";

        if (kc_condition == 1) {
            kcConditon = " AND  sKCNUM > 0.00 ";
        } else if (kc_condition == 2) {
            kcConditon = " AND  sKCNUM <= 0.00 ";
        } else if (kc_condition == 3) {
            // Each bound is parsed on its own. A blank or unparsable box leaves its string empty,
            // and that clause is then omitted.
            String numstart = "";


            try {
                double s = Double.parseDouble(et_num_start.getText().toString());

                numstart = DecimalFormatUtil.getDecimal2(s);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String numend = "";

            try {
                double e = Double.parseDouble(et_num_end.getText().toString());
                numend = DecimalFormatUtil.getDecimal2(e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!numstart.equals("")) {
                kcConditon = " AND  sKCNUM >= " + numstart + " ";
            }

            // Uses += to keep the lower bound. If the start box was blank, kcConditon is still
            // empty here, so only the upper bound applies.
            if (!numend.equals("")) {
                kcConditon += " AND sKCNUM <= " + numend + " ";
            }

            Log.i(TAG, "按范围查询:" + kcConditon);

        }

        if (isfirst) {
            if (input.trim().length() != 0) {
                // The subquery groups KC rows by BH and sums KCNUM into sKCNUM. The outer count is
                // therefore the number of groups left after the stock filter, and the sum is their
                // combined stock.
                String sql = "select count(a.BAR) total, sum(a.sKCNUM) sum from " +
                        "(SELECT BH,BAR,KCNUM,sum(KCNUM) sKCNUM from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                        "Where KC.CK LIKE ? AND " + tempINF + " LIKE ?  GROUP BY BH  ) as a WHERE 1 " + kcConditon;
                cursor = db.rawQuery(sql,
                        new String[]{warehouseName, "%" + input.trim() + "%"});
            } else {
                String sql = "select count(a.BAR)  total,sum(a.sKCNUM) sum from (SELECT BH,BAR,KCNUM,sum(KCNUM) sKCNUM from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1 " +
                        "Where KC.CK LIKE ?  GROUP BY BH ) as a WHERE 1 " + kcConditon;

                cursor = db.rawQuery(sql,
                        new String[]{warehouseName});
            }

            // An aggregate query without GROUP BY returns exactly one row, so a single moveToNext
            // reaches the result.
            cursor.moveToNext();
            total = cursor.getInt(cursor.getColumnIndex("total"));
            sum = cursor.getDouble(cursor.getColumnIndex("sum"));
            cursor.close();
            // Ceiling division with a floor of one page. Total 0 gives 1, total 10 gives 1, and
            // total 11 gives (10 / 10) + 1 = 2.
            pageCount = total > 0 ? (total - 1) / limit + 1 : 1;

            tv_sum.setText(getString(R.string.page_result) + total + getString(R.string.page_a) + " "
                    + getString(R.string.kc_search_offline_total_stock) + DecimalFormatUtil.getDecimal02(sum));

            isfirst = false;
        }


        // The same grouped subquery as the count, plus LIMIT offset,count. For example, page 3
        // with limit 10 gives "limit 20,10".
        if (input.trim().length() != 0) {
            String sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1  Where KC.CK LIKE ? AND "
                    + tempINF + " LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon + " limit "
                    + ((pageNo - 1) * limit) + "," + limit;
            cursor = db.rawQuery(sql,
                    new String[]{warehouseName, "%" + input.trim() + "%"});
        } else {
            String sql = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* " +
                    "from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1  Where KC.CK LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon + " limit "
                    + ((pageNo - 1) * limit) + "," + limit;
            cursor = db.rawQuery(sql,
                    new String[]{warehouseName});
        }

        // Updated before the rows are read. An empty page still shows, for example, 1/1.
        setpageNo(pageNo, pageCount);
        // 查询库存主表
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();

            map.put("-1", RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("BAR"))));

            // Key "0" holds INF2, or a placeholder string when the joined JBZL row gives no value.
            map.put("0", (cursor.getString(cursor.getColumnIndex("INF2")) == null ? getString(R.string.warehouse_no_data) : cursor.getString(cursor.getColumnIndex("INF2"))));

            // Key "1" is a multi-line text: the barcode first, then each of INF3 to INF11 that the
            // account may see and showList does not list. The label index is one less than the
            // column number, so INF3 uses bufx[2].
            StringBuffer bstr = new StringBuffer();
            bstr.append(bufx[0].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("BAR"))) + "\n");
            // Fields listed in showList are skipped here, so they are omitted from the detail
            // text.
            if (showList.contains("INF3")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF3")) {
                    bstr.append(bufx[2].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
                }
            }

            if (showList.contains("INF4")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF4")) {
                    bstr.append(bufx[3].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
                }
            }
            if (showList.contains("INF5")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF5")) {
                    bstr.append(bufx[4].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
                }
            }

            if (showList.contains("INF6")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF6")) {
                    bstr.append(bufx[5].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
                }
            }

            if (showList.contains("INF7")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF7")) {
                    bstr.append(bufx[6].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
                }
            }
            if (showList.contains("INF8")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF8")) {
                    bstr.append(bufx[7].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
                }
            }

            if (showList.contains("INF9")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF9")) {
                    bstr.append(bufx[8].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
                }
            }

            if (showList.contains("INF10")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF10")) {
                    bstr.append(bufx[9].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
                }
            }

            if (showList.contains("INF11")) {
                //条码-关联
            } else {
                if (cmd_INFArray.contains("INF11")) {
                    bstr.append(bufx[10].trim() + ":" + RsStringUtil.nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
                }
            }

            map.put("1", bstr.toString().trim());

            // Key "2" repeats the searched column's value. It is added only when that column is
            // neither BAR nor INF2 and is not listed in showList; otherwise the map has no "2".
            if ((!cmd_INFArray.get(position).equals("BAR")) && (!cmd_INFArray.get(position).equals("INF2"))) {
                if (!showList.contains(cmd_INFArray.get(position))) {
                    map.put("2", cmd_dufx.get(position).toString().trim() + ":" + (cursor.getString(cursor.getColumnIndex(tempINF)) == null ? "" : cursor.getString(cursor.getColumnIndex(tempINF))));
                }
            }

            // Keys "3" to "5" take RKNUM, CKNUM and KCNUM as returned by the grouped subquery,
            // while the stock filters compare against the summed sKCNUM.
            map.put("3", getString(R.string.warehouse_detail_in) + cursor.getString(cursor.getColumnIndex("RKNUM")).toString());
            map.put("4", getString(R.string.warehouse_detail_out) + cursor.getString(cursor.getColumnIndex("CKNUM")).toString());
            map.put("5", getString(R.string.warehouse_detail_stock) + cursor.getString(cursor.getColumnIndex("KCNUM")).toString());
            data.add(map);
        }
        cursor.close();
        // A new adapter is built for each page. It is given the index of the page's first row, for
        // example 20 on page 3.
        zlAdapter = new KC2Adapter(mContext, data,
                limit * (pageNo - 1));

        Log.i(TAG, "zlAdapter.getCount():" + zlAdapter.getCount());
        lv_result.setAdapter(zlAdapter);
        // Scrolls back to the top so each page opens at its first row.
        lv_result.setSelection(0);
        lv_result.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Produces text such as "2/5" followed by the page suffix string.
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
                finish();
                break;

            case R.id.ibtn_forward:
                // Paging wraps around. Going forward past pageCount returns to 1, and going back
                // below 1 jumps to pageCount. isfirst stays false, so only the page statement
                // runs.
                if (++pageNo > pageCount)
                    pageNo = 1;
                query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                break;
            case R.id.ibtn_rewind:
                if (--pageNo < 1)
                    pageNo = pageCount;

                query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                break;
            case R.id.ibtn_scan:
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                // The scanner's text comes back under SCANNIN_GREQUEST_CODE.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Writing the scan into the barcode box fires teWatcher, which performs the
                    // search. selectAll lets the next scan or keystroke replace the text.
                    et_barcode.setText(result);
                    et_barcode.requestFocus();
                    et_barcode.selectAll();
                }
                break;
            case DETAIL_CK:
                // Stock may have changed on the detail screen, so the list is recounted from page
                // 1.
                if (resultCode == RESULT_OK) {
                    isfirst = true;
                    pageNo = 1;
                    query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);
                }
                break;
            case EXPORT_SET://导出设置返回
                // Reloads the export settings whatever the result code, so changes saved on that
                // screen take effect for the next export.
                initExport();
                break;
            case ZL_SHOW: //显示设置返回
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "ZL_SHOW");
                    // Rerunning initData rebuilds the spinner lists and runs query with the new
                    // display settings.
                    initData();
                }
                break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_action_export_kc:
                // Employee "01" can always export. Any other employee needs the MENU_EXP
                // permission.
                if (!SysApplication.getInstance().getYG().equals("01")
                        && !MenuUtil.getMenuPermissions("MENU_EXP")) {
                    //禁用了导出功能菜单,没有权限做导出动作
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    solveExport();
                }
                break;
            case R.id.menu_action_export_settings:
                // 开启 导出设置 界面
                Intent intent = new Intent();
                intent.setClass(mContext, ExportSetActivity.class);
                Bundle bundle = new Bundle();
                // Opens export settings for the stock layout. The result comes back under
                // EXPORT_SET.
                bundle.putString("type", "KC");
                intent.putExtra("request", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, EXPORT_SET);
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
     * Export settings that initExport loads from the EXP row and expRunnable reads.
     */
    private String sepString = ""; // 分隔符
    private String type = "";
    private boolean isHead = true;

    /**
     * Creates the export directory if it is missing and loads settings from the first EXP row:
     * file type, separator, header flag ("1" means write it) and expline_kc. expline_kc is a
     * comma-separated list of INF_KC indexes to export.
     */
    private void initExport(){
        // 初始化
        File file = new File(Constants.EXPORT_DIR);
        if(!file.exists() || !file.isDirectory()){
            file.mkdir();
        }
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();

        // 读出type
        Cursor cu = db.query("EXP", null, null, null, null, null, null);
        // Reads the first row only, so the EXP table must hold at least one row.
        cu.moveToNext();
        type = cu.getString(cu.getColumnIndex("type")).toString().trim();
        System.out.println("读出来的type:"+type);
        // 读出分隔符
        sepString = cu.getString(cu.getColumnIndex("sep")).toString();
        System.out.println("分隔符是:"+sepString);
        //读出是否导出抬头
        if(cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1")){
            isHead = true;
        }else{
            isHead = false;
        }
        System.out.println("导出抬头:"+isHead);

        //读出库存导出列 -表头字段导出位置
        String expline_kc = cu.getString(cu.getColumnIndex("expline_kc")).toString().trim();
        cu.close();
        System.out.println("KC导出列是:"+expline_kc);
        tital_kc = new ArrayList<String>();
        tital_kc = SYS.NewsplitString(expline_kc, ",");
        // The "-1" sentinel lets expRunnable look at tital.get(i + 1) without running past the
        // end. For example, "0,1,4" becomes [0, 1, 4, -1].
        tital_kc.add("-1");
        HeaderEntity kcHeader = HeaderUtil.getKC(mContext);
        // Stock header names, indexed the same way as INF_KC and FORMAT_KC.
        tatialdata_kc = kcHeader.getName();
    }

    /**
     * Replaced by INF_KC in solveExport before any export runs, so the export reads columns
     * through INF_KC's order.
     */
    private String[] INF = {"BAR","NUM","DH","CK","YGBH", "TIME",
            "INF2","INF3","INF4","INF5","INF6","INF7",
            "INF8","INF9","INF10","INF11"};//条码主表INF字段
    /**
     * Result column names by export index. Index 0 is BAR, 1 to 3 are the stock quantities, 4 is
     * CK and 5 to 14 are INF2 to INF11.
     */
    private static final String[] INF_KC = {"BAR","KCNUM","RKNUM","CKNUM","CK",
            "INF2","INF3","INF4","INF5","INF6","INF7",
            "INF8","INF9","INF10","INF11"};//库存主表字段
    /**
     * Format tag for each INF_KC index, passed to writeXLS. KCNUM, RKNUM and CKNUM are "num2",
     * INF6 and INF7 are "num4", and every other column is "str".
     */
    private static final String[] FORMAT_KC = {"str","num2","num2","num2","str",
            "str","str","str","str","num4","num4","str","str","str","str"};//库存字段数据类型
    private String[] FORMAT = {"str","num2","str","str","str","str",
            "str","str","str","str","num4","num4",
            "str","str","str","str"};
    /**
     * solveExport points these at the _kc variants. The export thread reads them.
     */
    private ArrayList<String> tatialdata = null,tatialdata_kc = null;//导出TXT选中表头内容
    private List<String> tital = null, tital_kc = null, format = null;
    /**
     * Opened by solveExport. The worker thread and the handler both read it, and the worker closes
     * it after sending the completion message.
     */
    Cursor cursor = null;
    int count = 0;

    /**
     * Created on the activity's main thread, so messages from the export thread are handled there.
     * Message 1001 opens the progress dialog sized to the row count. Message 0 advances it by one
     * row, and message 110 shows the result dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // proDia exists because 1001 is the first message the thread sends, and this
                    // handler processes messages in the order they were sent.
                    proDia.incrementProgressBy(1);
                    break;
                case 110:
                    // Unless the EXPORT_REFRESH flag is false (unset counts as true), the new file
                    // is passed to the media scanner after 500 ms.
                    if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaScannerConnection.scanFile(mContext, new String[]{Constants.EXPORT_DIR + File.separator + WarehouseDetailActivity.this.filename}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i(TAG, "Finished scanning " + path);

                                            }
                                        });
                            }
                        }, 500);
                    }

                    // The thread sends the same value held in the filename field.
                    final String filename = (String) msg.obj;

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv1 = new TextView(mContext);
                    // The row count comes from the shared export cursor.
                    tv1.setText("共导出" + cursor.getCount() + "条数据" + "\n" + getString(R.string.dCts));
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText(filename);
                    Button btn1 = new Button(mContext);
                    btn1.setText("分享");
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_share_white_36dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btn1.setCompoundDrawables(drawable, null, drawable, null);
                    btn1.setGravity(Gravity.CENTER);
                    btn1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String filename1 = Constants.EXPORT_DIR + "/" + filename;
                            ShareUtil.shareFile(mContext, filename1);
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

                            String filename1 = Constants.EXPORT_DIR + "/" + filename;

                            // Hands the full path to another app through a VIEW intent with a
                            // custom URI. If nothing handles it, startActivity throws
                            // ActivityNotFoundException, which shows a toast instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            intent.setData(Uri.parse("zzz://page/upload?filename=" + filename1));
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
                    // The upload button is offered only when that package is installed and the
                    // device model starts with "RS-".
                    if (PackageUtil.isAppInstalled(mContext, "com.rskj.commmonitor") && Build.MODEL.startsWith("RS-")){
                        ll.addView(btn2);
                    }
                    ll.addView(tv3);

                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null).create()
                            .show();
                    break;

                case 1001:
                    proDia = new ProgressDialog(mContext);
                    proDia.setTitle(getString(R.string.exp_dialog_title));
                    proDia.setMessage(getString(R.string.exp_dialog_wait));
                    proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    proDia.setCancelable(false);
                    proDia.show();
                    // Subtracts the current progress so the bar starts at zero before the maximum
                    // is set.
                    proDia.incrementProgressBy(-proDia.getProgress());
                    proDia.setMax(cursor.getCount());
            }
        }
    };
    /**
     * Set by solveExport. The worker thread and the handler read it for writing, scanning and
     * sharing.
     */
    private String filename = "";

    /*
     * 导出动作
     */
    private void solveExport() {

        // Unpaged statement with the same filters as the list, so the export covers every matching
        // group, not only the shown page.
        sqlString = querySql(sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);

        if (type.trim().equals("TXT")) {
            // A time stamp keeps the names distinct. The .txt suffix is used only when the type is
            // "TXT"; any other type gets .xls.
            filename = getString(R.string.exp_file_kc) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss()
                    + ".txt";
        } else {
            filename = getString(R.string.exp_file_kc) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss()
                    + ".xls";
        }
        File file = new File(Constants.EXPORT_DIR, filename);

        // Removes any same-named file so the run begins from an empty file, because the text path
        // writes it line by line.
        if (file.exists()) {
            file.delete();
        }


        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Like query, the export passes the warehouse name as the pattern with no wildcards
        // added. The argument count must match querySql: two placeholders when input is non-empty,
        // one otherwise.
        if (input.trim().length() != 0) {
            cursor = db.rawQuery(sqlString, new String[]{warehouseName, "%" + input.trim() + "%",});
        } else {
            cursor = db.rawQuery(sqlString, new String[]{warehouseName,});
        }
        // With no matching rows, the cursor is closed and no thread starts.
        if (cursor.getCount() == 0) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setPositiveButton(R.string.nodata,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            cursor.close();
            return;
        } else {


            // The export thread reads only these fields, so they are switched to the stock layout
            // here.
            INF = INF_KC;
            tital = tital_kc;

            tatialdata = tatialdata_kc;
            format = Arrays.asList(FORMAT_KC);

            boolean bool = false;
            String tip = "";

            // Each selected index is mapped to its column name and checked against the fields
            // hidden from this account. For example, tital [0, 10, -1] maps 10 to INF7, and export
            // is refused if INF7 is hidden, with its header name listed in the dialog.
            for (String item3 : tital) {
                if (!item3.equals("-1")) {
                    String currentIndexINF = INF[Integer.parseInt(item3)];

                    if (cmd_INFArray_NO.contains(currentIndexINF)) {
                        //不导出的属性
                        bool = true;
                        tip += tatialdata.get(Integer.parseInt(item3)) + "\n";
                    }
                }
            }

            if (bool) {
                //有自定义项被隐藏,不能导出
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt).setMessage(getString(R.string.tip_export_sub) + tip)
                        .setPositiveButton(R.string.sys_confirm, null).create().show();
                cursor.close();
                return;
            }

            // The cursor stays open for the thread, which closes it when done.
            Thread thread = new Thread(expRunnable);
            thread.start();

        }
    }


    //获取查询语句
    private String sqlString = "";

    /**
     * 返回库存查询Sql语句
     */
    private String querySql(int position, int kc_condition, String input, String warehouseName) {
        // Builds the same statement as query's page statement, without the LIMIT. The stock filter
        // is built exactly as in query, so a change to either must be copied to the other or the
        // export and the list will disagree.
        String tempINF = cmd_INFArray.get(position);

        Log.e("查询条码",tempINF + "   " + input.trim());

        String kcConditon = "";

        if (kc_condition == 1) {
            kcConditon = " AND  sKCNUM > 0.00 ";
        } else if (kc_condition == 2) {
            kcConditon = " AND  sKCNUM <= 0.00 ";
        } else if (kc_condition == 3) {
            String numstart = "";


            try {
                double s = Double.parseDouble(et_num_start.getText().toString());

                numstart = DecimalFormatUtil.getDecimal2(s);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String numend = "";

            try {
                double e = Double.parseDouble(et_num_end.getText().toString());
                numend = DecimalFormatUtil.getDecimal2(e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!numstart.equals("")) {
                kcConditon = " AND  sKCNUM >= " + numstart + " ";
            }

            if (!numend.equals("")) {
                kcConditon += " AND sKCNUM <= " + numend + " ";
            }

            Log.i(TAG, "按范围查询:" + kcConditon);
        }

        String saqlString = "";
        if (input.trim().length() != 0) {
            saqlString = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1  Where KC.CK LIKE ? AND "
                    + tempINF + " LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon;
        } else {
            saqlString = "select * from (SELECT KC.BH,KC.CK,KC.CK,KC.KCNUM,sum(KC.KCNUM) sKCNUM,KC.RKNUM,KC.CKNUM,KC.BAR,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1  Where KC.CK LIKE ?  GROUP BY KC.BH ) as a WHERE 1 " + kcConditon;
        }

        return saqlString;
    }

    // 线程执行导出
    private Runnable expRunnable = new Runnable() {
        @Override
        public void run() {
            // Requests the progress dialog first so later progress messages find it created.
            mHandler.sendEmptyMessage(1001);
            // Exports of fewer than 200 rows pause for 300 ms after requesting the dialog.
            if(cursor.getCount()<200){
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // tt collects header names and ff collects format tags for the selected columns, both
            // in tital order with the "-1" sentinel skipped.
            List<String> tt = new ArrayList<String>();
            for (String item : tital) {
                if (!item.equals("-1")) {
                    tt.add(tatialdata.get(Integer.parseInt(item)));
                }
            }
            //获取导出的fomat
            List<String> ff = new ArrayList<String>();
            for (String item : tital) {
                if (!item.equals("-1")) {
                    ff.add(format.get(Integer.parseInt(item)));
                }
            }
            if (type.trim().equals("TXT")) { //输出表头
                //写入选中的抬头
                String vv = "";
                // Joins the names with the separator and no trailing separator. For example, A, B
                // and C with ";" give "A;B;C".
                for (int i = 0; i < tt.size(); i++) {
                    vv = vv + tt.get(i) + (i == tt.size() - 1 ? "" : sepString);
                }
                // The text header line is written only when isHead is set. The spreadsheet path
                // passes isHead to writeXLS instead.
                if (isHead) {
                    String get = vv + "\r\n";
                    WriteReadSD.write(get, filename, Constants.EXPORT_DIR);
                }

            }

            //写入数据行
            List<ArrayList<String>> listop = new ArrayList<ArrayList<String>>();
            while (cursor.moveToNext()) {
                String daochu = "";
                ArrayList<String> correctlist = new ArrayList<String>();
                for (int i = 0; i < tital.size(); i++) {
                    System.out.println("抬头是:"+tital.get(i).trim());
                    if (!tital.get(i).trim().equals("-1")) {

                        //获得抬头对应的值
                        if (!(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())]))== null)  ) {//为null时导出空值
                            correctlist.add(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
                            // Truncates a NUM value at the decimal point, turning "12.50" into
                            // "12". INF_KC has no NUM column, so with the stock layout every value
                            // takes the other branch.
                            if (INF[Integer.parseInt(tital.get(i).trim())].equals("NUM")) {
                                //数量
                                String dds = (cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
                                daochu = daochu + (dds.indexOf(".") > -1 ? dds.substring(0, dds.indexOf(".")) : dds);
                            } else {
                                daochu = daochu + (cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
                            }

                            System.out.println("导出的数据是:"+INF[Integer.parseInt(tital.get(i).trim())]+daochu);
                        }
                        else{
                            daochu=daochu+"";
                            correctlist.add("");
                        }

                    }
                    // Looks ahead one entry. The sentinel ends the loop after the last real
                    // column, and a separator goes between real columns. For example, [0, 1, -1]
                    // yields "v0" + sep + "v1".
                    if (tital.get(i + 1).trim().equals("-1")) {
                        break;
                    }
                    if (!tital.get(i + 1).trim().equals("-1")) {
                        daochu = daochu + sepString;
                    }
                }

                // Text rows go to the file one at a time. Spreadsheet rows are collected and
                // written once all rows are read.
                if (type.trim().equals("TXT")) {
                    WriteReadSD.write(daochu + "\r\n", filename, Constants.EXPORT_DIR);
                } else {//EXCL表格
                    listop.add(correctlist);
                }


                // One progress step per exported row, which matches the maximum set from the
                // cursor count.
                mHandler.sendEmptyMessage(0);
            }
            Log.e("tt", tt.toString());
            Log.e("tital", tital.toString());
            Log.e("tatialdata", tatialdata.toString());
            Log.e("format", format.toString());
            if (type.trim().equals("EXCEL")) {
                // The spreadsheet is written only when the type is exactly "EXCEL".
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, listop, tt, ff, isHead);
            }
            // Carries the file name to the handler, which shows the result dialog and may start a
            // media scan.
            Message message = new Message();
            message.what = 110;
            message.obj = filename;
            mHandler.sendMessage(message);
            proDia.dismiss();
            cursor.close();
        }
    };

    /**
     * Watches one range box. Each change requeries from page 1 so the range filter applies live.
     * For insertions, it then checks the text is a number with an optional leading minus, one
     * point and at most xs decimals. Invalid text is replaced by the part before the edit
     * position.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private EditText view;
        /**
         * xs is the number of decimals allowed, 2 unless the two-argument constructor sets it.
         */
        private int zs, xs = 2;
        String inputin;
        String OldNum = "";
        String NoChange = "";
        int DeleteFlag = 1;
        String isNumERR;
        String EnterFlag;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;

        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
            this.xs = xs;
        }

        /**
         * inputin records the character only for a single-character insertion. Any other change
         * leaves it empty, so the Enter test in afterTextChanged matches only a typed CR or LF.
         */
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            inputin = "";
            if (before == 0 && count == 1)
                inputin = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", inputin);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            //当形参count>0并且形参after=0时才算"删除字符"
            DeleteFlag = 1;
            // A change that removes characters and inserts none counts as a deletion and is not
            // validated. NoChange keeps the text before the edit position and is used to restore
            // it. For example, typing "a" after "12.3" saves "12.3".
            if (count > 0 && after == 0) DeleteFlag = 0;
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The requery runs before validation and uses the barcode search text held in input.
            // The range values are read from the boxes inside query.
            isfirst = true;
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(),sp_kc_condition.getSelectedItemPosition(), input, warehouseName);

            //删除字符时不做校验
            if (DeleteFlag == 0) return;

            NowNum = view.getText().toString();
            len = NowNum.length();
            // Moves the caret to the end so further typing appends.
            view.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (inputin.equals("\r") || inputin.equals("\n")) EnterFlag = "Y";//表明是回车键
            //以小数点开头为非法
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                //除数字和".-"及回车符外的字符为非法 isNumERR="Y"
                for (int i = 0; i < len; i++) {//len为字符串长度，i为下标
                    charnum = (int) NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);

                    if ((charnum < 48 || charnum > 57) && charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                        isNumERR = "Y";
                        break;
                    }
                    //小数点只能出现一次且不能紧跟负号
                    if (charnum == 46) {
                        // Only the first point is allowed, and it cannot follow a minus. "1.2.3"
                        // fails at the second point, and "-.5" fails too.
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        //负数满足"-xxxxx"
                        if (charnum == 45 && i != 0) {
                            isNumERR = "Y";
                            break;
                        }
                        //*******回车符中断处理*******
                        if ((charnum == 13 || charnum == 10) && i == len - 1) {
                            //* charnum=13或10，且i==len-1时--回车符，设置EnterFlag="Y"
                            EnterFlag = "Y";
                        } else {
                            //* 含小数点时，小数位数不能超过设置的位数
                            if (PointIndex != -1) {
                                // Decimals are counted as len - PointIndex - 1. For "3.145" this
                                // is 5 - 1 - 1 = 3, more than 2, so the text is rejected.
                                if ((len - PointIndex - 1) > xs) {
                                    isNumERR = "Y";
                                    break;
                                }

                            }

                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            // setText re-enters this watcher. A revert therefore runs query again, and because the
            // new text is shorter the watcher sees a deletion and skips validation.
            if (isNumERR.equals("Y"))//非法输入，恢复原状态
                view.setText(NoChange.trim());
            else if (EnterFlag.equals("Y")) {
                //当前输入框没有内容的话，用备份覆盖
                if (OldNum.length() > 0 && NowNum.trim().length() == 0)
                    view.setText(OldNum.trim());
                else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }
                if (view.getText().toString().trim().isEmpty()) {
                }
            }
        }

        /**
         * Returning true for Done or Next marks the action as handled. Other actions return false
         * and keep their default behaviour.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：" + "actionId:" + actionId + "event:" + event);

            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT
            ) {
                //不是完成或下一项，直接退出
                return false;
            }
            Log.i(TAG, "onEditorAction：" + "in");
            if (view.getText().toString().trim().isEmpty()) {
            }
            return true;
        }

        /**
         * Consumes both the down and up events of the Enter key. Other keys return false and are
         * processed normally.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:" + "ACTION_DOWN");
                if (view.getText().toString().trim().isEmpty()) {
                }
                return true;
            }
            return false;
        }
    }

}
