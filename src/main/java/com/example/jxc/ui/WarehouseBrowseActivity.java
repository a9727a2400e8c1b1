/*
 * Lists the distinct CK values of KC ten per page, filtered by a substring typed into the barcode
 * field, with page buttons that wrap around. query recounts the matches only when isfirst is set,
 * which happens on create and after each text change, then fetches one page with an offset limit.
 * The request extra decides what a tapped row does: it either opens WarehouseDetailActivity for
 * that CK or returns the CK to the caller as the result.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓库浏览
 */
public class WarehouseBrowseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WarehouseBrowseActivity.class.getSimpleName();
    private Context mContext;
    private TextView title;
    private ImageButton back;
    private LinearLayout ll_empty;
    private ListView lv_result;
    private ImageButton ibtn_rewind;
    private ImageButton ibtn_forward;
    private TextView tv_sum;
    private TextView tv_page;
    private EditText et_barcode;

    private ListAdapter adapter;


    private  int limit = 10;//一页显示多少条数据
    /**
     * 1-based index of the page shown.
     */
    private  int pageNo =1;//显示第几页
    /**
     * Set only when query recounts; it is at least 1, even with no matches.
     */
    private  int pageCount = 0;//一共有多少页
    /**
     * When true, the next query recounts pageCount and the total before it fetches a page.
     */
    private  boolean isfirst = false;

    private List<Map<String, String>> data = new ArrayList<>();
    private String input = "";
    private String titleString = "";
    /**
     * Taken from the "request" extra; it stays -1 when there are no extras, and row taps then do
     * nothing.
     */
    private int request = -1;
    public static final int FROM_SCAN_ACTIVITY = 1;
    public static final int FROM_DATA_FRAGMENT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_browse);
        mContext = this;
        isfirst = true;
        initView();
        initData();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.warehouse_browse_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv_result = (ListView) findViewById(R.id.lv_result);
        // The ListView shows this layout by itself whenever the adapter has no rows.
        lv_result.setEmptyView(ll_empty);
        ibtn_rewind = (ImageButton) findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(this);
        ibtn_forward = (ImageButton) findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(this);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_page = (TextView) findViewById(R.id.tv_page);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        et_barcode.addTextChangedListener(teWatcher);
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            request = bundle.getInt("request");
            // A title passed in the extras replaces the default one set in initView.
            titleString = getIntent().getExtras().getString("titleString");
            title.setText(titleString);
        }
        query(pageNo,input);
    }

    private void query(int pageNo, String input) {
        data.clear();
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        System.out.println(input);

        if(isfirst){
            Cursor cursor1;
            if (input.trim().length() == 0) {
                // Grouping by CK makes each warehouse value appear once, so the count is of
                // distinct values.
                cursor1 = db.query("KC", new String[]{ "CK" }, null, null, "CK", null, null, null);
            }
            else {
                cursor1 = db.query("KC", new String[]{ "CK" }, "CK LIKE ?", new String[]{ "%" + input.trim() + "%" }, "CK", null, null, null);
            }
            // Rounds up: 23 matches give (22 / 10) + 1 = 3 pages, while no matches give 1, so the
            // label reads 1/1.
            pageCount = cursor1.getCount()>0?((cursor1.getCount() -1) / limit +1):1;
            tv_sum.setText(getString(R.string.page_result)+cursor1.getCount()+getString(R.string.page_a));
            isfirst = false;
            cursor1.close();
        }
        Cursor cursor;
        if (input.trim().length() == 0) {
            // The limit text "offset,count" skips the earlier pages; page 3 becomes "20,10".
            cursor = db.query("KC", new String[]{ "CK" }, null, null, "CK", null, null, limit*(pageNo-1)+","+limit);
        }
        else {
            cursor = db.query("KC", new String[]{ "CK" }, "CK LIKE ?", new String[]{ "%" + input.trim() + "%" }, "CK", null, null, limit*(pageNo-1)+","+limit);
        }
        setpageNo(pageNo,pageCount);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            // NUM is the row number counted across pages: the first row of page 3 gets 10 * 2 + 0
            // + 1 = 21.
            map.put("NUM", limit*(pageNo-1) + data.size() + 1 + "");
            map.put("CK", cursor.getString(cursor.getColumnIndex("CK")).toString());
            data.add(map);
        }
        cursor.close();
        adapter = new SimpleAdapter(mContext, data, R.layout.item_warehouse_browse,
                new String[] { "NUM", "CK" }, new int[] {
                R.id.tv_item_warehouse_num, R.id.tv_item_warehouse_name });
        lv_result.setAdapter(adapter);
        // A new adapter is built on every query, and the listener is attached again with it.
        lv_result.setOnItemClickListener(onItemClickListener);

        if (cursor != null)
            cursor.close();
    }
    private void setpageNo(int pageNo,int pageCount) {
        String str = pageNo+"/"+pageCount+ getString(R.string.page_page);
        tv_page.setText(str);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_rewind:
                // Rewinding from page 1 wraps to the last page, and going forward past the last
                // page wraps to page 1.
                pageNo--;
                if (pageNo < 1) {
                    pageNo = pageCount;
                }
                query(pageNo,input);
                break;
            case R.id.ibtn_forward:
                pageNo++;
                if (pageNo > pageCount) {
                    pageNo = 1;
                }
                query(pageNo,input);
                break;
        }
    }
    private TextWatcher teWatcher = new TextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s){
            // Each edit resets to page 1 and forces a recount, because the filter changes the
            // number of matches.
            isfirst = true;
            input= s.toString().trim();
            pageNo = 1;
            query(pageNo,input);
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id)
        {
            // A FROM_DATA_FRAGMENT request opens the detail screen, passing the CK under the key
            // KCH.
            if (request == FROM_DATA_FRAGMENT) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("KCH", data.get(position).get("CK"));
                intent.putExtras(bundle);
                intent.setClass(mContext, WarehouseDetailActivity.class);
                startActivity(intent);
            } else if(request == FROM_SCAN_ACTIVITY) {
                String ck = data.get(position).get("CK");
                Log.i("商品浏览 返回选中的仓库号", "ck :" + ck);
                Intent intent = new Intent();
                intent.putExtra("result", ck);
                setResult(RESULT_OK, intent);
                //关闭掉这个Activity
                finish();
            }
        }
    };


}
