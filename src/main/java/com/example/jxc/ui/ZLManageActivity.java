/*
 * Lists rows of the local JBZL SQLite table ten at a time. Two spinner-and-text pairs each filter
 * on one column with a substring LIKE match. initData builds the user's visible columns, wires the
 * spinners and runs the first query. Each filter edit or spinner change resets to page 1 and sets
 * isfirst, so query first counts the matches for pageCount and the total, then loads one page into
 * data and a fresh ZLAdapter. Row taps open the detail screen or return the row's barcode,
 * depending on the "request" extra. Results from the scanner, detail, settings and show screens
 * refill a field, re-query or rebuild everything through initData.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.ZLAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.ZLShowUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements both click and popup-menu listeners, so this one instance handles the toolbar and
 * paging buttons as well as the overflow menu items shown from btn_more.
 */
public class ZLManageActivity extends BaseActivity implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private final String TAG = "ZLManageActivity";
    /**
     * Request codes for the detail, settings and show screens; they differ from the scan codes 1
     * and 2 because onActivityResult routes every result through one switch on them.
     */
    private static final int DETAIL_REQUST_CODE = 3;// 资料编辑返回标志
    private static final int ZL_SETTINGD = 4;
    private static final int ZL_SHOW = 5;
    /**
     * Page size; it is used both for pageCount and for the LIMIT offset of each page query.
     */
    private int limit = 10;
    private Context mContext;
    /**
     * pageNo is 1-based and pageCount is set only by the counting pass in query, so paging clicks
     * reuse the last count.
     */
    private int pageNo = 1;
    private int pageCount = 0;
    private int total = 0;
    /**
     * When true, the next query also counts all matching rows; every filter change and a saved
     * detail set it before calling query.
     */
    private boolean isfirst = false;
    private List<String> infTilte = new ArrayList<String>();
    /**
     * Rows of the current page only, cleared at the start of each query; the item click handler
     * indexes it by list position.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

    private TextView title;
    private ImageButton back;
    private ImageButton add;
    private LinearLayout ll_empty;
    private ListView lv_result;
    private ImageButton ibtn_rewind;
    private ImageButton ibtn_forward;
    private TextView tv_sum;
    private TextView tv_page;
    private EditText et_barcode;
    private Spinner sp_condition;
    private ImageButton ibtn_scan;
    private EditText et_barcode2;
    private Spinner sp_condition2;
    private ImageButton ibtn_scan2;
    private ZLAdapter zlAdapter;
    private Button btn_more;
    /**
     * JBZL column names in table order; index i pairs with the header label bufx[i].
     */
    private String[] INFArray = new String[]{"INF1", "INF2", "INF3", "INF4",
            "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private Button btn_hide_add;
    /**
     * Header labels from HeaderUtil.getJBZL, in the same order as INFArray.
     */
    String[] bufx = null;
    /**
     * Column names whose label:value lines go into each row's "inf" text.
     */
    private ArrayList showList;
    /**
     * Trimmed text of the two filter fields; empty means that filter is off.
     */
    private String input = "";
    private String input2 = "";
    /**
     * Parallel lists of the labels and column names this user may see; spinner positions index
     * these, not INFArray.
     */
    private List<String> cmd_dufx = new ArrayList<String>();
    private List<String> cmd_INFArray = new ArrayList<String>();
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int SCANNIN_GREQUEST_CODE2 = 2;

    private ArrayAdapter spAdaper;
    private int request = -1;// 本次启动的请求来源标识，-1 表示无

    /**
     * Values a caller passes under the "request" extra to choose what a row tap does.
     */
    public static final int FROM_SCAN_ACTIVITY = 1;//从扫描跳转
    public static final int FROM_DATA_FRAGMENT = 2;//从数据查询跳转
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zl_manage);
        mContext = ZLManageActivity.this;
        // Set before initData so the first query also counts the rows.
        isfirst = true;
        initView();
        initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist without "request", getInt gives 0, which matches neither FROM
            // constant, so row taps do nothing, while the back key still returns a result because
            // 0 is not -1.
            request = bundle.getInt("request");
            Log.i(TAG, "request:" + request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.manage_zl_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        add = (ImageButton) findViewById(R.id.ibtn_add);
        add.setOnClickListener(this);
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv_result = (ListView) findViewById(R.id.lv_result);
        // The list shows ll_empty whenever the adapter holds no rows.
        lv_result.setEmptyView(ll_empty);
        ibtn_rewind = (ImageButton) findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = (ImageButton) findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_page = (TextView) findViewById(R.id.tv_page);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        et_barcode.addTextChangedListener(teWatcher);
        sp_condition = (Spinner) findViewById(R.id.sp_condition);
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        et_barcode2 = (EditText) findViewById(R.id.et_barcode2);
        et_barcode2.addTextChangedListener(teWatcher2);
        sp_condition2 = (Spinner) findViewById(R.id.sp_condition2);
        ibtn_scan2 = (ImageButton) findViewById(R.id.ibtn_scan2);
        ibtn_scan2.setOnClickListener(this);
        btn_hide_add = (Button) findViewById(R.id.btn_hide_add);
        btn_hide_add.setOnClickListener(this);
    }

    /**
     * Also called again after the settings and show screens return, so it rebuilds the column
     * lists, the shared adapter, the listeners and the first page from scratch.
     */
    private void initData() {
        // The scan buttons appear only when MainActivity reports a camera.
        if (MainActivity.isCamera()) {
            ibtn_scan.setVisibility(View.VISIBLE);
            ibtn_scan2.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.GONE);
            ibtn_scan2.setVisibility(View.GONE);
        }
        HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
        // The loop below reads bufx[0] to bufx[10], so the header list must hold at least eleven
        // names.
        bufx = headerEntity.getName().toArray(new String[headerEntity.getName().size()]);
        // New lists are created, so the spinner adapter made below wraps the rebuilt ones.
        cmd_dufx = new ArrayList<String>();
        cmd_INFArray = new ArrayList<String>();
        showList = ZLShowUtil.get(mContext);
        SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
        // With no stored UserName the default "01" applies, which gives the full column set.
        userName = spf.getString("UserName", "01");
        // User "01" gets all eleven columns. Others always get INF1 and INF2, then INF3 to INF11
        // only where the boolean preference named after the column is true, with a missing key
        // counting as true. If INF5 is false, positions run 0 INF1, 1 INF2, 2 INF3, 3 INF4, 4
        // INF6, so position 4 filters on INF6.
        if (userName.equals("01")) {
            for (int i = 0; i < INFArray.length; i++) {
                cmd_INFArray.add(INFArray[i]);
                cmd_dufx.add(bufx[i]);
            }
        } else {
            cmd_INFArray.add(INFArray[0]);
            cmd_dufx.add(bufx[0]);

            cmd_INFArray.add(INFArray[1]);
            cmd_dufx.add(bufx[1]);

            for (int i = 2; i < INFArray.length; i++) {
                if (spf.getBoolean(INFArray[i], true)) {
                    cmd_INFArray.add(INFArray[i]);
                    cmd_dufx.add(bufx[i]);
                }
            }

        }
        // Both spinners share this one adapter over the visible labels.
        spAdaper = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, cmd_dufx);
        sp_condition.setAdapter(spAdaper);
        try {
            // Restores the saved column; a saved 9 with only five visible columns falls back to 0,
            // and a failed cast also falls back to 0.
            int mPosition = (int) SPUtil.get(mContext, "ZL_FILTER", 0);
            if (cmd_INFArray.size() > mPosition) {
                sp_condition.setSelection(mPosition);
            } else {
                sp_condition.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sp_condition.setSelection(0);
        }

        sp_condition2.setAdapter(spAdaper);
        try {
            // The second spinner defaults to position 1 (INF2), so the two filters start on
            // different columns.
            int mPosition2 = (int) SPUtil.get(mContext, "ZL_FILTER2", 1);
            if (cmd_INFArray.size() > mPosition2) {
                sp_condition2.setSelection(mPosition2);
            } else {
                sp_condition2.setSelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sp_condition2.setSelection(1);
        }
        sp_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the choice, then resets paging and the count, because the same text now
                // matches another column.
                SPUtil.putAndApply(mContext, "ZL_FILTER", position);
                isfirst = true;
                pageNo = 1;
                total = 0;
                query(pageNo, sp_condition.getSelectedItemPosition(), input,
                        sp_condition2.getSelectedItemPosition(), input2);
                // Position 0 is INF1 in both branches above, so the extra add button shows
                // whenever either filter is on INF1, letting a typed barcode seed a new record.
                if (sp_condition.getSelectedItemPosition() == 0 || sp_condition2.getSelectedItemPosition() == 0) {
                    btn_hide_add.setVisibility(View.VISIBLE);
                } else {
                    btn_hide_add.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_condition2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SPUtil.putAndApply(mContext, "ZL_FILTER2", position);
                isfirst = true;
                pageNo = 1;
                total = 0;
                query(pageNo, sp_condition.getSelectedItemPosition(), input,
                        sp_condition2.getSelectedItemPosition(), input2);
                if (sp_condition.getSelectedItemPosition() == 0 || sp_condition2.getSelectedItemPosition() == 0) {
                    btn_hide_add.setVisibility(View.VISIBLE);
                } else {
                    btn_hide_add.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loads page 1 with whatever filter text the fields already hold.
        query(pageNo, sp_condition.getSelectedItemPosition(), input,
                sp_condition2.getSelectedItemPosition(), input2);
    }

    /**
     * position and position2 are spinner positions into cmd_INFArray; pageNos is the 1-based page
     * to load.
     */
    private void query(int pageNos, int position, String input, int position2, String input2) {
        data.clear();

        // The column names go into the selection text, while the typed values are bound through
        // the ? placeholders.
        String tempINF = cmd_INFArray.get(position);
        String tempINF2 = cmd_INFArray.get(position2);

        LoginOpenHelper helper = LoginOpenHelper.getInstance(
                mContext, Constants.DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        Log.i(TAG, "input:" + input);
        Log.e("查询条码", tempINF + "   " + input.trim());

        // 第一次查询出总条数
        if (isfirst) {
            Cursor cursor;
            // Four cases: both filters, only the first, only the second, or none. Values are
            // wrapped in % for a substring match, so "123" matches "A1234".
            if (input.trim().length() != 0 && input2.trim().length() != 0) {
                String columns[] = {INFArray[0], INFArray[1], INFArray[2],
                        INFArray[3], INFArray[4], INFArray[5], INFArray[6],
                        INFArray[7], INFArray[8], INFArray[9], INFArray[10]};
                String selection = tempINF + " LIKE ? AND " + tempINF2
                        + " LIKE ?";
                String selectionArgs[] = {"%" + input.trim() + "%",
                        "%" + input2.trim() + "%"};
                cursor = db.query("JBZL", columns, selection, selectionArgs,
                        null, null, null);
            } else if (input.trim().length() != 0 && input2.trim().length() == 0) {
                String columns[] = {INFArray[0], INFArray[1], INFArray[2],
                        INFArray[3], INFArray[4], INFArray[5], INFArray[6],
                        INFArray[7], INFArray[8], INFArray[9], INFArray[10]};
                String selection = tempINF + " LIKE ?";
                String selectionArgs[] = {"%" + input.trim() + "%"};
                cursor = db.query("JBZL", columns, selection, selectionArgs,
                        null, null, null);
            } else if (input.trim().length() == 0 && input2.trim().length() != 0) {
                String columns[] = {INFArray[0], INFArray[1], INFArray[2],
                        INFArray[3], INFArray[4], INFArray[5], INFArray[6],
                        INFArray[7], INFArray[8], INFArray[9], INFArray[10]};
                String selection = tempINF2 + " LIKE ?";
                String selectionArgs[] = {"%" + input2.trim() + "%"};
                cursor = db.query("JBZL", columns, selection, selectionArgs,
                        null, null, null);
            } else {
                cursor = db.query("JBZL", null, null, null, null, null, null, null);
            }
            total = cursor.getCount();
            pageCount = cursor.getCount() > 0 ? (cursor.getCount() - 1) / limit
                    + 1 : 1;
            tv_sum.setText(getString(R.string.page_result) + cursor.getCount()
                    + getString(R.string.page_a));
            cursor.close();
            // Cleared so that later paging clicks skip the count and keep the same pageCount.
            isfirst = false;
        }
        Cursor cursor;
        // The LIMIT string is "offset,count"; page 3 gives "20,10".
        if (input.trim().length() != 0 && input2.trim().length() != 0) {
            cursor = db.query("JBZL", new String[]{INFArray[0],
                            INFArray[1], INFArray[2], INFArray[3], INFArray[4],
                            INFArray[5], INFArray[6], INFArray[7], INFArray[8],
                            INFArray[9], INFArray[10]}, tempINF + " LIKE ? AND "
                            + tempINF2 + " LIKE ?",
                    new String[]{"%" + input.trim() + "%",
                            "%" + input2.trim() + "%"}, null, null, null,
                    limit * (pageNos - 1) + "," + limit);
        } else if (input.trim().length() != 0 && input2.trim().length() == 0) {
            cursor = db.query("JBZL", new String[]{INFArray[0],
                            INFArray[1], INFArray[2], INFArray[3], INFArray[4],
                            INFArray[5], INFArray[6], INFArray[7], INFArray[8],
                            INFArray[9], INFArray[10]}, tempINF + " LIKE ?",
                    new String[]{"%" + input.trim() + "%"}, null, null, null,
                    limit * (pageNos - 1) + "," + limit);
        } else if (input.trim().length() == 0 && input2.trim().length() != 0) {
            cursor = db.query("JBZL", new String[]{INFArray[0],
                            INFArray[1], INFArray[2], INFArray[3], INFArray[4],
                            INFArray[5], INFArray[6], INFArray[7], INFArray[8],
                            INFArray[9], INFArray[10]}, tempINF2 + " LIKE ?",
                    new String[]{"%" + input2.trim() + "%"}, null, null, null,
                    limit * (pageNos - 1) + "," + limit);
        } else {
            cursor = db.query("JBZL", null, null, null, null, null,
                    null, limit * (pageNos - 1) + "," + limit);
        }

        // The page label uses pageCount from the last counting pass.
        setpageNo(pageNos, pageCount);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            // Key "-1" holds the raw INF1 barcode that the click handlers and the add button read;
            // "0" holds INF2 and "1" the labelled INF1.
            map.put("-1", cursor.getString(cursor.getColumnIndex("INF1"))
                    .toString());// barCode
            map.put("0", cursor.getString(cursor.getColumnIndex("INF2"))
                    .toString());
            map.put("1", bufx[0].toString().trim() + ":"
                    + cursor.getString(cursor.getColumnIndex("INF1")).toString());
            StringBuffer sb;

            // Collects one label:value line for each of INF3 to INF11 that is both in showList and
            // visible to this user, in column order; the final trim drops the trailing newline.
            sb = new StringBuffer();
            if (showList.contains("INF3") && cmd_INFArray.contains("INF3")) {
                sb.append(bufx[2].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF3"))
                        + "\n");
            }
            if (showList.contains("INF4") && cmd_INFArray.contains("INF4")) {
                sb.append(bufx[3].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF4"))
                        + "\n");
            }
            if (showList.contains("INF5") && cmd_INFArray.contains("INF5")) {
                sb.append(bufx[4].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF5"))
                        + "\n");
            }
            if (showList.contains("INF6") && cmd_INFArray.contains("INF6")) {
                sb.append(bufx[5].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF6"))
                        + "\n");
            }
            if (showList.contains("INF7") && cmd_INFArray.contains("INF7")) {
                sb.append(bufx[6].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF7"))
                        + "\n");
            }
            if (showList.contains("INF8") && cmd_INFArray.contains("INF8")) {
                sb.append(bufx[7].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF8"))
                        + "\n");
            }
            if (showList.contains("INF9") && cmd_INFArray.contains("INF9")) {
                sb.append(bufx[8].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF9"))
                        + "\n");
            }
            if (showList.contains("INF10") && cmd_INFArray.contains("INF10")) {
                sb.append(bufx[9].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF10"))
                        + "\n");
            }
            if (showList.contains("INF11") && cmd_INFArray.contains("INF11")) {
                sb.append(bufx[10].toString().trim()
                        + ":"
                        + cursor.getString(cursor.getColumnIndex("INF11"))
                        + "\n");
            }
            map.put("inf", sb.toString().trim());
            // The first filter column's value is added as option1 only when it is not INF1 or INF2
            // and not already in showList, so it is not shown twice; filtering on INF7, when INF7
            // is not in showList, adds "label7:value".
            if (!cmd_INFArray.get(position).equals(INFArray[0])
                    && !cmd_INFArray.get(position).equals(INFArray[1])
                    && !showList.contains(cmd_INFArray.get(position))) {
                map.put(
                        "option1",
                        cmd_dufx.get(position).toString().trim()
                                + ":"
                                + cursor.getString(
                                cursor.getColumnIndex(tempINF))
                                .toString());
            }
            // option2 follows the same rule and is skipped when both spinners pick the same
            // column, which option1 already covers.
            if (position != position2
                    && (!cmd_INFArray.get(position2).equals(INFArray[0])
                    && !cmd_INFArray.get(position2).equals(INFArray[1]) && !showList
                    .contains(cmd_INFArray.get(position2)))) {
                map.put(
                        "option2",
                        cmd_dufx.get(position2).toString().trim()
                                + ":"
                                + cursor.getString(
                                cursor.getColumnIndex(tempINF2))
                                .toString());
            }
            data.add(map);
        }

        cursor.close();
        // A new adapter is built for each page and given the page's row offset, which is 20 on
        // page 3.
        zlAdapter = new ZLAdapter(mContext, data, limit * (pageNos - 1));
        Log.i(TAG, "zlAdapter.getCount():" + zlAdapter.getCount());
        lv_result.setAdapter(zlAdapter);
        // Scrolls back to the first row of the newly loaded page.
        lv_result.setSelection(0);
        lv_result.setOnItemClickListener(onItemClickListener);

    }

    /**
     * afterTextChanged fires on every edit, including setText from a scan result, so each
     * keystroke runs both the count and the page query.
     */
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
            // A changed filter can change the match count, so it recounts and goes back to page 1.
            isfirst = true;
            input = s.toString().trim();
            pageNo = 1;
            total = 0;
            query(pageNo, sp_condition.getSelectedItemPosition(), input,
                    sp_condition2.getSelectedItemPosition(), input2);

        }
    };
    private TextWatcher teWatcher2 = new TextWatcher() {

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
            isfirst = true;
            // Stores the second field's trimmed text, then reloads from page 1 the same way as the
            // first field.
            input2 = s.toString().trim();
            pageNo = 1;
            total = 0;
            query(pageNo, sp_condition.getSelectedItemPosition(), input,
                    sp_condition2.getSelectedItemPosition(), input2);
        }
    };

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            isfirst = true;
            pageNo = 1;
            total = 0;
            query(pageNo, sp_condition.getSelectedItemPosition(), input,
                    sp_condition2.getSelectedItemPosition(), input2);
            if (position == 0) {
                btn_hide_add.setVisibility(View.VISIBLE);
            } else {
                btn_hide_add.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };
    /**
     * What a tap does depends on request: FROM_DATA_FRAGMENT opens the detail screen in mode 2 for
     * the row's INF1, FROM_SCAN_ACTIVITY returns the barcode and closes, and any other value does
     * nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (request == FROM_DATA_FRAGMENT) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 2);
                // position matches data because data holds only the rows of the current page.
                bundle.putString("SelectINF1", data.get(position).get("-1"));
                Log.i("展开某商品信息", "INF1<" + data.get(position).get("-1"));
                resultIntent.putExtras(bundle);
                resultIntent.setClass(mContext, ZLDetailActivity.class);
                startActivityForResult(resultIntent, DETAIL_REQUST_CODE);
            } else if (request == FROM_SCAN_ACTIVITY) {

                String mybarcode = data.get(position).get("-1");
                Log.i("商品浏览 返回选中的商品", "barcode :" + data.get(position).get("-1"));
                Intent intent = new Intent();
                intent.putExtra("result", mybarcode);
                setResult(RESULT_OK, intent);
                ZLManageActivity.this.finish();

            }
        }
    };


    /**
     * The parameters shadow the fields; with page 2 of 3 the label reads "2/3" followed by the
     * page suffix.
     */
    private void setpageNo(int pageNo, int pageCount) {
        String s = pageNo + "/" + pageCount + getString(R.string.page_page);
        tv_page.setText(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.ibtn_add:
                // Editing needs the ZL_EDIT right; mode 1 with an empty INF1 opens a blank record.
                if (SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1);
                    bundle.putString("SelectINF1", "");//点击item时所选的条码
                    resultIntent.putExtras(bundle);
                    resultIntent.setClass(mContext, ZLDetailActivity.class);
                    startActivityForResult(resultIntent, DETAIL_REQUST_CODE);
                }
                break;
            case R.id.ibtn_rewind:
                // Paging wraps: with pageCount 3, rewinding from page 1 goes to page 3 and
                // forwarding from page 3 goes to page 1. No recount happens, because isfirst stays
                // false.
                pageNo--;
                if (pageNo < 1) {
                    pageNo = pageCount;
                }
                query(pageNo, sp_condition.getSelectedItemPosition(), input,
                        sp_condition2.getSelectedItemPosition(), input2);
                break;
            case R.id.ibtn_forward:
                pageNo++;
                if (pageNo > pageCount) {
                    pageNo = 1;
                }
                query(pageNo, sp_condition.getSelectedItemPosition(), input,
                        sp_condition2.getSelectedItemPosition(), input2);
                break;
            case R.id.ibtn_scan: {
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each scan button has its own request code, so the result lands in the matching
                // field.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
            break;
            case R.id.ibtn_scan2: {
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE2);
            }
            break;
            case R.id.btn_more: {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_zl_manage, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }
            break;
            case R.id.btn_hide_add:
                if (SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1);
                    // The new record is prefilled from the first field when its spinner is on INF1
                    // and it holds text, otherwise from the second field under the same rule, else
                    // left empty.
                    if (sp_condition.getSelectedItemPosition() == 0 && StringUtils.isNotEmpty(et_barcode.getText().toString().trim())) {
                        bundle.putString("SelectINF1", et_barcode.getText().toString().trim());
                    } else if (sp_condition2.getSelectedItemPosition() == 0 && StringUtils.isNotEmpty(et_barcode2.getText().toString().trim())) {
                        bundle.putString("SelectINF1", et_barcode2.getText().toString().trim());
                    } else {
                        bundle.putString("SelectINF1", "");
                    }
                    resultIntent.putExtras(bundle);
                    resultIntent.setClass(mContext, ZLDetailActivity.class);
                    startActivityForResult(resultIntent, DETAIL_REQUST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 返回扫描结果
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns the code under "result"; setting it into the field fires
                    // that field's watcher, which re-queries from page 1.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    et_barcode.requestFocus(); // 请求焦点
                    et_barcode.selectAll(); // 全选
                }
                break;
            case SCANNIN_GREQUEST_CODE2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode2.setText(result);
                    et_barcode2.requestFocus(); // 请求焦点
                    et_barcode2.selectAll(); // 全选
                }
                break;
            // A saved detail can add or change rows, so it recounts and reloads the current page.
            case DETAIL_REQUST_CODE:
                if (resultCode == RESULT_OK) {
                    isfirst = true;
                    total = 0;
                    query(pageNo, sp_condition.getSelectedItemPosition(), input,
                            sp_condition2.getSelectedItemPosition(), input2);
                }
                break;
            // The settings and show screens can change the visible columns or showList, so the
            // whole setup is rebuilt.
            case ZL_SETTINGD:
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "ZL_SETTINGD");
                    initData();
                }
                break;
            case ZL_SHOW: {
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "ZL_SHOW");
                    initData();
                }
            }
            break;
            default:

                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for no repeat makes a held back key act once. A screen started with a request
        // value returns RESULT_OK with an empty "result", so no row is picked; otherwise it just
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (request != -1) {
                Intent intent = new Intent();
                intent.putExtra("result", "");
                setResult(RESULT_OK, intent);
                this.finish();
            } else {
                this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both items open screens for a result that triggers initData on return; returning false
        // still lets the menu close.
        switch (item.getItemId()) {
            case R.id.menu_action_show: {
                Intent intent = new Intent();
                intent.setClass(ZLManageActivity.this, ZLShowActivity.class);
                startActivityForResult(intent, ZL_SHOW);
            }
            break;
            case R.id.menu_action_settings: {
                Intent intent = new Intent();
                intent.setClass(ZLManageActivity.this,
                        ZLSettingsActivity.class);
                startActivityForResult(intent, ZL_SETTINGD);
            }
            break;
        }
        return false;
    }


}
