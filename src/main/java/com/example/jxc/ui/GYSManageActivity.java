/*
 * Lists supplier records from the local SQLite GYS table, ten to a page, optionally filtered by a
 * LIKE match of the search text against the column chosen in the spinner. Typing, scanning,
 * changing the spinner and returning from the detail screen all set isfirst and call query, which
 * then recounts the matching rows to fix the page total before loading the current page into a new
 * GYSAdapter. The paging buttons only reload a page and wrap around at either end. The spinner
 * position is saved under GYS_FILTER so the last filter is restored on the next visit. Depending
 * on the "request" extra, tapping a row either opens the detail screen or hands the supplier's
 * number and name back to the caller.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.GYSAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.SPUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GYSManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page size, used both for the page-count division and for the LIMIT offset; with 10, page 3
     * covers rows 20 to 29.
     */
    private int limit = 10;// 每页条数
    private ImageButton back;// 返回按钮
    private TextView title;// 标题
    private TextView tv_sum;// 总共条数
    private TextView tv_page;// 当前页数
    private EditText et_barcode;// 按条件查询输入框
    private LinearLayout ll_empty;
    private ImageButton ibtn_rewind;// 前一页按钮
    private ImageButton ibtn_forward;// 后一页按钮
    private ImageButton add;// 新增按钮
    private ImageButton ibtn_scan; // 扫描按钮
    /**
     * Shown only while spinner position 0 (the supplier number column) is selected, so the search
     * text can be used as a new supplier number.
     */
    private Button btn_hide_add; // 隐藏按钮 用于新增已存在的数据
    private ListView lv_result;

    private Context mContext;
    /**
     * 供货商表字段表头
     */
    private ArrayAdapter spAdaper;
    private Spinner sp_condition;

    private final String TAG = "GYSManageActivity";
    private int pageNo = 1; // 页数
    /**
     * Recomputed only on a counting pass of query, so it can lag behind the data between counts;
     * never below 1.
     */
    private int pageCount = 0; // 共多少页
    /**
     * When true, the next query call first counts the matching rows and updates the total and page
     * count, then clears this flag.
     */
    private boolean isfirst = false;
    /**
     * Column titles read through GYSDao; when it returns none, string resources are used instead.
     */
    private List<String> infTilte = new ArrayList<String>(); // 供货商表字段列表
    /**
     * Rebuilt by each query call and shared with the adapter and the row click listener, whose
     * position indexes straight into it.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>(); // 供货商数据
    private GYSAdapter gysAdapter;

    // 供货商表字段的定义
    private String[] INFArray = {"GYSBH", "Name", "PinYin", "DWDH", "LXR",
            "LXDH", "QCQK", "Mail", "QQ", "WeChat", "Remark", "Addr"};
    /**
     * Index-aligned with INFArray: spinner position p shows columnTitles[p] and filters on
     * INFArray[p]; query reads indexes 0, 3 and 11, so at least twelve entries are needed.
     */
    String[] columnTitles = null;

    /**
     * Trimmed search text; an empty string means no filter.
     */
    private String input = "";
    private String titleString = "";
    /**
     * Caller's mode from the intent extras; it stays -1 when there are no extras, and then a row
     * tap matches neither branch of the click listener and does nothing.
     */
    private int request = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gys_manage);
        mContext = this;
        // Set before initData so its first query performs the counting pass and fills in the total
        // and page count.
        isfirst = true;
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.manage_gys_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        add = (ImageButton) findViewById(R.id.ibtn_add);
        add.setOnClickListener(this);

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv_result = (ListView) findViewById(R.id.lv_result);
        // The empty layout appears whenever the adapter has no rows, such as when a filter matches
        // nothing.
        lv_result.setEmptyView(ll_empty);
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        btn_hide_add = (Button) findViewById(R.id.btn_hide_add);
        btn_hide_add.setOnClickListener(this);

        ibtn_rewind = (ImageButton) findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = (ImageButton) findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        // 初始化总共条数
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        // 初始化当前页数
        tv_page = (TextView) findViewById(R.id.tv_page);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        // Each edit to the search box re-runs the query through teWatcher.
        et_barcode.addTextChangedListener(teWatcher);
        // 筛选条件
        sp_condition = (Spinner) findViewById(R.id.sp_condition);
        sp_condition.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (MainActivity.isCamera()) // 如果有摄像头
        {
            ibtn_scan.setVisibility(View.VISIBLE);
        } else // 没有摄像头的话
        {
            ibtn_scan.setVisibility(View.GONE);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is absent, so extras without "request" give
            // neither -1 nor a known mode.
            request = bundle.getInt("request");
            titleString = getIntent().getExtras().getString("titleString");
            if (titleString != null)
                title.setText(titleString);
        }
        infTilte = new GYSDao(mContext).serarchGYSTitle();
        int size = infTilte.size();
        if (size > 0) {
            // Titles from the database are used in the order returned, which must match INFArray.
            columnTitles = infTilte.toArray(new String[size]);
        } else {
            // Fallback titles, listed in the same order as INFArray.
            columnTitles = new String[]{getString(R.string.gys_GYSBH),
                    getString(R.string.gys_Name),
                    getString(R.string.gys_PinYin),
                    getString(R.string.gys_DWDH), getString(R.string.gys_LXR),
                    getString(R.string.gys_LXDH), getString(R.string.gys_QCQK),
                    getString(R.string.gys_Mail), getString(R.string.gys_QQ),
                    getString(R.string.gys_WeChat),
                    getString(R.string.gys_Remark),
                    getString(R.string.gys_Addr)};
        }

        // 初始化Spinner控件
        spAdaper = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item, columnTitles);
        sp_condition.setAdapter(spAdaper);
        // 初始化上次选择的筛选条件
        try {
            // The cast and call are wrapped so a failure only prints a stack trace and leaves the
            // default first selection.
            sp_condition.setSelection((Integer) SPUtil.get(mContext,
                    "GYS_FILTER", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 选择指定筛选条件事件监听
        sp_condition
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // This listener replaces the one set in initView. From here on, a selection
                    // change stores its position under GYS_FILTER and then runs the initView
                    // listener, which resets the page and recounts.
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // 根据position将position存入SP
                        SPUtil.putAndApply(mContext, "GYS_FILTER", position);
                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Initial load of page 1 with an empty filter on the restored column.
        query(pageNo, sp_condition.getSelectedItemPosition(), input);
    }

    /**
     * 追加数据：将KH表里面没有的数据追加到kh表里面去
     */
    private void appendData() {
        // Copies into KH each BZ1 value from CK that is not already a KHBH, with every other
        // column set to an empty string; for CK values {A, B, blank} and KH {A}, only B is
        // inserted. All inserts share one transaction.
        LoginOpenHelper loh = LoginOpenHelper.getInstance(mContext,
                Constants.DB_NAME);
        SQLiteDatabase db = loh.getWritableDatabase();
        // EXCEPT also drops duplicates, so each missing value is inserted once.
        String sql_select = "SELECT BZ1 AA FROM CK EXCEPT SELECT KHBH AA FROM KH GROUP BY AA";
        Cursor cursor = db.rawQuery(sql_select, null);

        String sql_add = "insert into KH(KHBH, NAME,PINGYIN, COMPANY, OFFICE, PHONE, ADDRESS, EMAIL, QQ,WECHAT, BZ1,BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement stat = db.compileStatement(sql_add);
        db.beginTransaction();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Log.i(TAG, "追加:" + cursor.getString(0));
                // Null or blank values are skipped rather than inserted as empty keys.
                if (TextUtils.isEmpty(cursor.getString(0))
                        || cursor.getString(0).toString().trim().equals("")) {
                    continue;
                }
                stat.bindString(1, cursor.getString(0));
                stat.bindString(2, "");
                stat.bindString(3, "");
                stat.bindString(4, "");
                stat.bindString(5, "");
                stat.bindString(6, "");
                stat.bindString(7, "");
                stat.bindString(8, "");
                stat.bindString(9, "");
                stat.bindString(10, "");
                stat.bindString(11, "");
                stat.bindString(12, "");
                stat.executeInsert();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 查询数据
     */
    private void query(int pageNo, int position, String input) {
        // Clears the shared list first so stale rows from the previous page never remain in the
        // adapter's data.
        data.clear();
        String tempINF;
        // Spinner position chooses the database column; a position greater than the number of
        // titles falls back to GYSBH.
        if (columnTitles.length < position) {
            tempINF = INFArray[0];
        } else {
            tempINF = INFArray[position];
        }
        // 获取数据库连接
        LoginOpenHelper helper = LoginOpenHelper.getInstance(mContext,
                Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        Log.i(TAG, "input:" + input);
        Log.e(TAG, "查询条件:" + tempINF + "   " + input.trim());
        // Counting pass: runs the same filter without a limit just to size the result.
        if (isfirst) {
            if (input.trim().length() != 0) {
                cursor = db.query("GYS", new String[]{"GYSBH", "Name",
                        "PinYin", "DWDH", "LXR", "LXDH", "QCQK", "Mail", "QQ",
                        "WeChat", "Remark", "Addr"}, tempINF + " LIKE ?",
                        new String[]{"%" + input.trim() + "%"}, null, null, null);
            } else {
                cursor = db.query("GYS", null, null, null, null, null, null);
            }

            // Ceiling division with a floor of one page: 0 rows gives 1, 10 gives 1, 11 gives 2,
            // 25 gives (24/10)+1 = 3.
            pageCount = (cursor.getCount() > 0) ? (((cursor.getCount() - 1) / limit) + 1)
                    : 1;// 第一次进入时,总共有多少页
            // Pulls the page back inside range, updating both the parameter and the field; on page
            // 5 when a filter leaves 2 pages, page 2 is shown.
            if (pageNo > pageCount)
                this.pageNo = pageNo = pageCount;
            tv_sum.setText(getString(R.string.page_result)
                    + cursor.getCount() + getString(R.string.page_a));// 显示总共多少条
            isfirst = false;
            cursor.close();
        }
        // Page fetch with SQLite's "offset,count" limit string; page 3 gives "20,10".
        if (input.trim().length() != 0) {
            cursor = db.query("GYS", new String[]{"GYSBH", "Name", "PinYin",
                            "DWDH", "LXR", "LXDH", "QCQK", "Mail", "QQ", "WeChat",
                            "Remark", "Addr"}, tempINF + " LIKE ?",
                    new String[]{"%" + input.trim() + "%"}, null, null, null,
                    limit * (pageNo - 1) + "," + limit);
        } else {
            // Passing null columns selects every column, so the filter column read below exists in
            // either branch.
            cursor = db.query("GYS", null, null, null, null, null, null, limit
                    * (pageNo - 1) + "," + limit);
        }
        setpageNo(pageNo, pageCount); // 设置页数
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // ID and Name hold raw trimmed values for the click listener, while GYSBH, DWDH and
            // Addr are prefixed with their titles for display.
            String ID = cursor.getString(cursor.getColumnIndex("GYSBH"));
            map.put("ID", ID == null ? "" : ID.toString().trim());
            String NAME = cursor.getString(cursor.getColumnIndex("Name"));
            map.put("Name", NAME == null ? "" : NAME.toString().trim());
            // 供货商编号,供应商名称，单位电话，地址显示在固定布局里
            String GYSBH = cursor.getString(cursor.getColumnIndex("GYSBH"));
            map.put("GYSBH", columnTitles[0] + ":"
                    + (GYSBH == null ? "" : GYSBH.toString().trim()));

            String DWDH = cursor.getString(cursor.getColumnIndex("DWDH"));
            map.put("DWDH", columnTitles[3] + ":"
                    + (DWDH == null ? "" : DWDH.toString().trim()));

            String Addr = cursor.getString(cursor.getColumnIndex("Addr"));
            map.put("Addr", columnTitles[11] + ":"
                    + (Addr == null ? "" : Addr.toString().trim()));

            // 当前筛选条件不是固定显示的项时,额外显示该项
            if (position != 0 && position != 1 && position != 3 && position != 11) {
                String option = cursor.getString(cursor
                        .getColumnIndex(tempINF));
                map.put("option", columnTitles[position] + ":"
                        + (option == null ? "" : option.toString().trim()));
            }
            data.add(map);
        }
        cursor.close();
        // The adapter is given the page's starting row offset, 20 on page 3, along with the rows.
        gysAdapter = new GYSAdapter(mContext, data, limit * (pageNo - 1));
        Log.i(TAG, "gysAdapter.getCount():" + gysAdapter.getCount());
        lv_result.setAdapter(gysAdapter);
        lv_result.setSelection(0);
        // Re-attached on every query along with the new adapter.
        lv_result.setOnItemClickListener(onItemClickListener);

    }

    /**
     * 页数的设置
     */
    private void setpageNo(int pageNo, int pageCount) {
        // With pageNo 3 and pageCount 5 the text is "3/5" followed by the page suffix string.
        String pageText = pageNo + "/" + pageCount + getString(R.string.page_page);
        tv_page.setText(pageText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back: // 返回按钮
                finish();
                break;
            case R.id.ibtn_add: // 新增供货商
                // checkUser must return true before the detail screen opens; otherwise the case
                // ends with no action.
                if (!SysApplication.getInstance().checkUser("GYS_EDIT", true)) // 如果没有编辑供货商的权限
                {
                    break;
                }
                Intent tempIntent = new Intent();
                Bundle bundle = new Bundle();
                // Mode 1 with an empty number opens the detail screen to create a supplier; its
                // result triggers a recount.
                bundle.putInt("mode", 1);
                bundle.putString("GYSBH", "");
                tempIntent.putExtras(bundle);
                tempIntent.setClass(mContext, GYSDetailActivity.class);
                startActivityForResult(tempIntent, DETAIL_REQUST_CODE);
                break;
            case R.id.ibtn_rewind:// 后退一页
                // Wraps from page 1 to the last page, using the page count from the latest
                // counting pass.
                pageNo--;
                if (pageNo < 1)
                    pageNo = pageCount;
                query(pageNo, sp_condition.getSelectedItemPosition(), input);
                break;
            case R.id.ibtn_forward:// 前进一页
                pageNo++;
                // Wraps past the last page back to page 1.
                if (pageNo > pageCount)
                    pageNo = 1;
                query(pageNo, sp_condition.getSelectedItemPosition(), input);
                break;
            case R.id.ibtn_scan: // 扫描按钮
                Intent tempIntent1 = new Intent();
                tempIntent1.setClass(mContext, CaptureActivity.class);
                tempIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanned text comes back through onActivityResult under
                // SCANNIN_GREQUEST_CODE.
                startActivityForResult(tempIntent1, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.btn_hide_add: // 传递条码当收货/供货商编号传递给明细

                if (!SysApplication.getInstance().checkUser("GYS_EDIT", true)) // 如果没有编辑供货商的权限
                {
                    break;
                }
                Intent tempIntent2 = new Intent();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("mode", 1);
                // Unlike the add button, the current search text is sent as the new supplier
                // number.
                bundle2.putString("GYSBH", et_barcode.getText().toString()
                        .trim());
                tempIntent2.putExtras(bundle2);
                tempIntent2.setClass(mContext, GYSDetailActivity.class);
                startActivityForResult(tempIntent2, DETAIL_REQUST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DETAIL_REQUST_CODE: // 返回此页数据刷新
                if (resultCode == RESULT_OK) {
                    // isfirst is set so the count and page total reflect rows added or changed in
                    // the detail screen. The current page number is kept unless it now lies past
                    // the last page.
                    isfirst = true;
                    // Rows may have been added or edited, so a recount is forced before reloading
                    // the current page.
                    query(pageNo, sp_condition.getSelectedItemPosition(), input);
                }
                break;
            case SCANNIN_GREQUEST_CODE: // 扫描返回结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Setting the text fires teWatcher, which filters the list by the scanned
                    // value from page 1.
                    et_barcode.setText(scanResult);
                    et_barcode.requestFocus();
                    et_barcode.selectAll();
                }
                break;

            default:
                break;
        }
    }

    // 扫码输入文本框监听
    private TextWatcher teWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change restarts from page 1 with a recount, since the old page may not
            // exist under the new filter.
            isfirst = true;
            input = s.toString().trim();
            pageNo = 1;
            query(pageNo, sp_condition.getSelectedItemPosition(), input);
        }
    };
    // spinner监听
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            isfirst = true;
            pageNo = 1;
            // Queries with the spinner's current selection rather than the position argument,
            // which is used only for the button visibility.
            query(pageNo, sp_condition.getSelectedItemPosition(), input);
            if (position == 0) {
                btn_hide_add.setVisibility(View.VISIBLE);
            } else {
                btn_hide_add.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * 来自从数据采集界面
     */
    public static final int FROM_DATA_FRAGMENT = 2;
    /**
     * 来自于扫码调用返回
     */
    public static final int FROM_SCAN_ACTIVITY = 1;
    /**
     * Request codes share values with the FROM_ constants but are compared only against
     * requestCode, not against request.
     */
    private static final int DETAIL_REQUST_CODE = 2; // 明细返回
    private static final int SCANNIN_GREQUEST_CODE = 1; // 扫码返回

    // list监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // From the data screen, a tap opens the tapped supplier in the detail screen in mode
            // 2, using its raw ID from the current page's data.
            if (request == FROM_DATA_FRAGMENT) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 2);// 1 是新建
                bundle.putString("GYSBH", data.get(position).get("ID"));
                Log.i("展开某商品信息", "GYSBH<" + data.get(position).get("ID"));
                resultIntent.putExtras(bundle);
                resultIntent.setClass(mContext, GYSDetailActivity.class);
                startActivityForResult(resultIntent, DETAIL_REQUST_CODE);
            } else if (request == FROM_SCAN_ACTIVITY) {
                // In scan mode the supplier number and name are returned to the caller as the
                // result and this screen closes.
                String GYSBH = data.get(position).get("ID");
                String Name = data.get(position).get("Name");
                Intent intent = new Intent();
                intent.putExtra("GYSBH", GYSBH);
                intent.putExtra("Name", Name);
                // 设置结果，并进行传送
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (request != -1) {
                finish();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
