/*
 * Lists rows of the STORE table page by page, ten at a time, filtered by the search box text
 * (matched against STORE or ADDR) and by a toggle that decides whether rows with BZ "1" are shown.
 * On creation it first copies into STORE any CK value from KC that STORE lacks, marking those rows
 * with BZ "1". A shared isfirst flag makes the next query also count all matching rows to
 * recompute the total and pageCount; search edits, toggle changes and a saved detail screen all
 * set it before querying again. What a row tap does depends on the "request" extra: open the
 * detail screen, or return the chosen store to the caller.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.SPUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreManageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values a caller passes in the "request" extra; onItemClickListener compares request against
	 * them to choose the tap behaviour.
	 */
	public final static int FROM_SCAN_ACTIVITY = 1;
	public final static int FROM_DATA_FRAGMENT = 2;
	private final String TAG = "StoreManageActivity";
	/**
	 * Request codes for startActivityForResult, so onActivityResult can tell a scan result from a
	 * detail-screen result.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int DETAIL_REQUST_CODE = 2;

	private Context mContext;
	private EditText et_input;
	private ListView lv_result;
	private ImageButton back;

	private TextView title;
	private ImageButton add;
	private LinearLayout ll_empty;// 无数据提示进布局
	private SimpleAdapter adapter;
	/**
	 * Page size, used both for the page count and for the LIMIT offset.
	 */
	private int limit = 10;// 每页限制查询次数
	private int pageNo = 1;// 默认需要访问的页码
	/**
	 * Only recomputed by query when isfirst is set.
	 */
	private int pageCount = 0;// 需要访问的最大页数
	private TextView tv_sum;//查询结果总数
	private TextView tv_page;//查询页数
	private ImageButton ibtn_rewind;
	private ImageButton ibtn_forward;
	private ImageButton ibtn_scan;
	/**
	 * When true, the next query also runs an unlimited count query to refresh tv_sum and
	 * pageCount, then clears the flag.
	 */
	private boolean isfirst = false;
	private List<Map<String,String>> data = new ArrayList<>();
	private String input = "";
	private String titleString = "";
	/**
	 * Stays -1 when no extras arrive, which matches neither constant, so row taps then do nothing.
	 */
	private int request = -1;
	private Button btn_hide_add;//隐藏添加按钮
	private ToggleButton tb_temporarily;//临时展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_manage);
		mContext = this;
		// The order matters: views must exist before query uses them, and appendData runs first so
		// the rows it inserts are included in the first count.
		isfirst = true;
		initView();
		appendData();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.manage_store_title));
		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		add = (ImageButton) findViewById(R.id.ibtn_add);
		add.setOnClickListener(this);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		lv_result = (ListView) findViewById(R.id.lv_result);
		lv_result.setEmptyView(ll_empty);
		ibtn_rewind = (ImageButton) findViewById(R.id.ibtn_rewind);
		ibtn_rewind.setOnClickListener(this);
		ibtn_forward = (ImageButton) findViewById(R.id.ibtn_forward);
		ibtn_forward.setOnClickListener(this);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_page = (TextView) findViewById(R.id.tv_page);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.addTextChangedListener(teWatcher);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
		ibtn_scan.setOnClickListener(this);
		btn_hide_add = (Button) findViewById(R.id.btn_hide_add);
		btn_hide_add.setOnClickListener(this);
		tb_temporarily = (ToggleButton) findViewById(R.id.tb_temporarily);
	}

	private void initData() {
		
		boolean iscamera = MainActivity.isCamera();
		if (iscamera) {
			ibtn_scan.setVisibility(View.VISIBLE);
		} else {
			ibtn_scan.setVisibility(View.GONE);
		}
		// The toggle starts checked only when the user passes this check and the saved preference
		// is true.
		if (SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_STORE_TEMPORARY_SHOW")) {
			if ((boolean)SPUtil.get(mContext, "STORE_TEMPORARY_SHOW", false)) {
				tb_temporarily.setChecked(true);
			} else {
				tb_temporarily.setChecked(false);
			}
		} else {
			tb_temporarily.setChecked(false);
		}
		
		// The listener is attached after the initial setChecked calls, so restoring the saved
		// state neither writes the preference nor triggers a query.
		tb_temporarily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches save the new state, return to page 1 and recount, because the
				// visible row set changes.
				if (SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_STORE_TEMPORARY_SHOW")) {
					if (isChecked) {
						SPUtil.putAndApply(mContext, "STORE_TEMPORARY_SHOW", true);
						isfirst = true;
						pageNo = 1;
						query(pageNo, input);
					} else {
						SPUtil.putAndApply(mContext, "STORE_TEMPORARY_SHOW", false);
						isfirst = true;
						pageNo = 1;
						query(pageNo, input);
					}
				} else {
					// Without permission a check is undone; that setChecked(false) calls this
					// listener again with isChecked false, which then does nothing.
					if (isChecked) {
						Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
						tb_temporarily.setChecked(false);
					}
				}
				
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is missing, so request becomes 0 rather than -1
			// when extras exist without it.
			request=getIntent().getExtras().getInt("request");
			titleString=getIntent().getExtras().getString("titleString");
			if(titleString!=null){
				title.setText(titleString);
			}
		}
		query(pageNo, input);
	}

	/**
	 * 刷脚本 把KC表已经混入库存表里面的仓库自动添加到STORE表里面
	 */
	private void appendData() {
		LoginOpenHelper openHelper = LoginOpenHelper.getInstance(mContext,Constants.DB_NAME);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// EXCEPT yields the distinct CK values in KC that are absent from STORE; with KC holding A
		// and B and STORE holding A, only B is inserted.
		String sql_select = "SELECT CK AA FROM KC EXCEPT SELECT STORE AA FROM STORE GROUP BY AA";
		Cursor cursor = db.rawQuery(sql_select, null);
		String sql_add = "insert into STORE(STORE,ADDR,BZ) values(?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql_add);
		// One transaction wraps all inserts, and the compiled statement is reused with fresh
		// bindings for each row.
		db.beginTransaction(); // 手动设置开始事务
		if (cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				Log.i(TAG, "追加:" + cursor.getString(0));
				stat.bindString(1, cursor.getString(0));
				stat.bindString(2, "");
				// BZ "1" flags these added rows; query hides them unless the toggle is on and
				// labels them when shown.
				stat.bindString(3, "1");
				stat.executeInsert();
			}
		}

		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		stat.close();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 使用输入框中的数据去数据库往存在表中查询，然后加载到ListView中
	 * 
	 * @param pageNo
	 * @param input
	 */
	private void query(int pageNo,String input) {
		data.clear();
		LoginOpenHelper openHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor;
		System.out.println(input);
		String temporary = null;
		// "1=1" matches every row; otherwise rows whose BZ is 1 are left out.
		if (tb_temporarily.isChecked()) {
			temporary = "1=1";
		} else {
			temporary = "BZ = 0";
		}
		if (isfirst){
			if(input.trim().length()!=0){
				// 这里要查询两次数据库。第一次可以得到数据总条数，后续计算处理页数
				cursor = db.query(
						"STORE",
						new String[]{"STORE","ADDR","BZ"},
						"(STORE LIKE ? OR ADDR LIKE ?)" + " AND " + temporary,
						new String[]{"%"+input.trim()+"%","%"+input.trim()+"%"},
						null, null, null);
			}else {
				cursor = db.query("STORE",	null,	temporary,	null,null,  null, null,	null);
			}
			// For 25 matches the result is (25-1)/10+1 = 3 pages; for no matches it stays 1, so
			// the label reads "1/1" and paging wraps to page 1.
			pageCount = (cursor.getCount() > 0) ? (cursor.getCount()-1)/limit + 1 : 1;   //总页数
			tv_sum.setText(this.getString(R.string.page_result) + cursor.getCount() + this.getString(R.string.page_a));
			cursor.close();
			isfirst = false;
		}
		// The same filter is run again with a LIMIT of "offset,count"; for page 3 that is "20,10".
		if(input.trim().length()!=0){
			// 这次是真正查询加载数据，可以进行限制加载
			cursor = db.query(
					"STORE",
					new String[]{"STORE","ADDR","BZ"},
					"(STORE LIKE ? OR ADDR LIKE ?)" + " AND " + temporary,
					new String[]{"%"+input.trim()+"%","%"+input.trim()+"%"},
					null, null, null,
					limit * (pageNo - 1) + "," + limit);
		}else {
			cursor = db.query("STORE",	null,	temporary,	null,null,  null, null,	limit * (pageNo - 1) + "," + limit);
		}
		setpageNo(pageNo,pageCount);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<>();
			// NUM continues across pages: the third row of page 2 gets 10*1+2+1 = 13.
			map.put("NUM",""+(limit * (pageNo - 1) + data.size() + 1));
			map.put("STORE", cursor.getString(cursor.getColumnIndex("STORE")).toString());
			map.put("ADDR", cursor.getString(cursor.getColumnIndex("ADDR")).toString());
			map.put("BZ", cursor.getString(cursor.getColumnIndex("BZ")).toString());
			// Only rows whose BZ is "1" get the temporary label; others show an empty string.
			if ("1".equals(cursor.getString(cursor.getColumnIndex("BZ")))) {
				map.put("BZ_SHOW", this.getString(R.string.manage_store_temporary));
			} else {
				map.put("BZ_SHOW","");
			}
			data.add(map);
		}
		cursor.close();
		// A new adapter is built over the same data list each time, so a tap position indexes
		// directly into data.
		adapter = new SimpleAdapter(mContext, data, R.layout.item_store, new String[]{"NUM","STORE","ADDR","BZ_SHOW"},
				new int[]{R.id.tv_item_store_num,R.id.tv_item_store_name,R.id.tv_item_store_addr,R.id.tv_item_store_bz});
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(onItemClickListener);
		if(cursor!=null){
			cursor.close();
		}
	}

	private void setpageNo(int pageNo,int pageCount) {
		String pageNoStr = pageNo + "/" + pageCount + this.getString(R.string.page_page);
		tv_page.setText(pageNoStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hide_add:
			//判断权限
			if(!SysApplication.getInstance().checkUser("STORE_EDIT",true)){
				break;
			}
			Intent resultIntent1 = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("mode", 1);
			// Opens the detail screen in mode 1, with the current search text filled in as the new
			// store name.
			bundle1.putString("STORE", et_input.getText().toString().trim());
			resultIntent1.putExtras(bundle1);
			// 以输入框内容进入仓库新建页面
			resultIntent1.setClass(mContext, StoreDetailActivity.class);
			this.startActivityForResult(resultIntent1, DETAIL_REQUST_CODE);
			break;
		case R.id.ibtn_scan:
			Intent i = new Intent();
			i.setClass(mContext, CaptureActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(i, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.ibtn_rewind:
			// Going back from page 1 wraps to the last page.
			pageNo--;
			if(pageNo<1){
				pageNo=pageCount;
			}
			query(pageNo,input);
			break;
		case R.id.ibtn_forward:
			pageNo++;
			// Going forward from the last page wraps to page 1.
			if(pageNo>pageCount){
				pageNo=1;
			}
			query(pageNo,input);
			break;
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.ibtn_add:
			//判断权限
			if(!SysApplication.getInstance().checkUser("STORE_EDIT",true)){
				break;
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 1);
			bundle.putString("STORE", "");
			resultIntent.putExtras(bundle);
			// 进入仓库新建页面
			resultIntent.setClass(mContext, StoreDetailActivity.class);
			this.startActivityForResult(resultIntent, DETAIL_REQUST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("result");
				// Setting the text fires teWatcher, which reruns the search on page 1; selectAll
				// lets the next scan or typing replace it.
				et_input.setText(result);
				et_input.requestFocus();
				et_input.selectAll();
			}
			break;
		case DETAIL_REQUST_CODE:
			// 详情页面保存成功则刷新列表
			if(resultCode==RESULT_OK){
				// A saved detail may add or change rows, so the count is refreshed while the
				// current page is kept.
				isfirst = true;
				query(pageNo,input);
			}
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
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit recounts and returns to page 1, since the old page may lie beyond the new
			// page count.
			isfirst=true;
			input=s.toString().trim();
			pageNo=1;
			query(pageNo,input);
			
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Mode 2 opens the tapped store in the detail screen, keyed by its STORE value.
			if (request==FROM_DATA_FRAGMENT) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 2);
				bundle.putString("STORE", data.get(position).get("STORE"));
				Log.i("展开某单据信息","STORE<" + data.get(position).get("STORE"));
				resultIntent.putExtras(bundle);
				resultIntent.setClass(mContext, StoreDetailActivity.class);
				startActivityForResult(resultIntent,DETAIL_REQUST_CODE);
			}else  if (request==FROM_SCAN_ACTIVITY) {
				//扫码首页 传递回仓库信息
				String result=data.get(position).get("STORE");
				Intent intent = new Intent();
				intent.putExtra("result", result);
				intent.putExtra("STORE", data.get(position).get("STORE"));
				intent.putExtra("ADDR", data.get(position).get("ADDR"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

}
