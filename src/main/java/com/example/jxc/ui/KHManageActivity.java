/*
 * Shows the rows of the KH table as a paged list, filtered by a LIKE match on a column picked in a
 * spinner, and opens a detail screen for adding or viewing a row, or returns the picked row to the
 * caller. onCreate wires the views, then appendData inserts a blank KH row for each new BZ1 code
 * found in CK, then initData builds the spinner labels and runs the first query. query, the text
 * watcher, the spinner listener and the paging buttons share pageNo, pageCount, input and the
 * isfirst flag. When isfirst is set, the next query recounts matches and clamps the page before
 * loading it. bufx must be filled before query runs, because query reads its labels.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.example.jxc.adpter.KHAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.SPUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")

public class KHManageActivity extends BaseActivity implements OnClickListener {

	private final String TAG="KHManageActivity";
	private ImageButton back, ibtn_rewind, ibtn_forward;
	private ImageButton add, ibtn_scan;
	private LinearLayout ll_empty;
	private KHAdapter khAdapter;
	private ArrayAdapter spAdaper;
	/**
	 * Ten rows per page and pageNo starts at 1; pageCount is set only by a recounting query, e.g.
	 * 25 matches give (25-1)/10+1 = 3 pages.
	 */
	private int limit = 10, pageNo = 1, pageCount = 0;
	private ListView lv_result;
	private final static int SCANNIN_GREQUEST_CODE = 1;
	private EditText et_barcode;
	private Context mContext;
	/**
	 * When true, the next query counts all matches, recomputes pageCount and clamps pageNo, then
	 * clears the flag.
	 */
	private boolean isfirst = false;
	private TextView title, tv_page,tv_sum;
	private java.util.List<String> infTilte = new ArrayList<String>();
	/**
	 * Rows of the current page only; the list adapter and the item click listener read entries
	 * from it by list position.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Column names indexed by spinner position, in the same order as the default labels in bufx.
	 */
	private String[] INFArray={"KHBH","NAME","PINGYIN","COMPANY","OFFICE","PHONE","ADDRESS","EMAIL","QQ","WECHAT","BZ1","BZ2"};
	/**
	 * Spinner labels, also used by query as prefixes for displayed values (indexes 0, 3, 6 and the
	 * selected position).
	 */
	String[] bufx=null;
	private Spinner sp_condition;
	/**
	 * Trimmed filter text; an empty value means every row matches.
	 */
	private String input = "",titleString="";
	private Button btn_hide_add;
	public static final int FROM_SCAN_ACTIVITY=1;
	public static final int FROM_DATA_FRAGMENT =2;
	/**
	 * Stays -1 when the intent has no extras, and then a list item click does nothing.
	 */
	private int request=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kh_manage);
		mContext = this;
		isfirst = true;
		initView();
		// Runs before initData so that rows appended here are included in the first count and
		// page.
		appendData();
		initData();
	}

	private void initView() {
		
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.manage_kh_title));

		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		add = (ImageButton) findViewById(R.id.ibtn_add);
		add.setOnClickListener(this);
		
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		lv_result = (ListView) findViewById(R.id.lv_result);
		lv_result.setEmptyView(ll_empty);
		
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
		ibtn_scan.setOnClickListener(this);
		
		btn_hide_add=(Button)findViewById(R.id.btn_hide_add);
		btn_hide_add.setOnClickListener(this);
		
		ibtn_rewind = (ImageButton) findViewById(R.id.ibtn_rewind);
		ibtn_rewind.setOnClickListener(this);
		ibtn_forward = (ImageButton) findViewById(R.id.ibtn_forward);
		ibtn_forward.setOnClickListener(this);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_page = (TextView) findViewById(R.id.tv_page);

		
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		et_barcode.addTextChangedListener(teWatcher);
		// 初始化筛选
		sp_condition = (Spinner) findViewById(R.id.sp_condition);
		sp_condition.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	private void initData() {
		
		if(MainActivity.isCamera()){
			ibtn_scan.setVisibility(View.VISIBLE);
		}else{
			ibtn_scan.setVisibility(View.GONE);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 获取intent中的数据
			request = bundle.getInt("request");
			titleString = getIntent().getExtras().getString("titleString");  
			if(titleString!=null){
				title.setText(titleString);
			}
		}
		
		// 优先使用数据库中的标题，否则使用默认标题
		int size;
		// Database titles replace the default labels whenever at least one is returned.
		if ((size=(infTilte = LoginOpenHelper.getInstance(mContext,
				Constants.DB_NAME).serarchKHTitle()).size()) > 0) {
			bufx=infTilte.toArray(new String[size]);
		} else {
			bufx = new String[] { getString(R.string.kh_KHBH),
					getString(R.string.kh_NAME), getString(R.string.kh_PINGYIN),getString(R.string.kh_COMPANY),
					getString(R.string.kh_OFFICE), getString(R.string.kh_PHONE),getString(R.string.kh_ADDRESS),
					getString(R.string.kh_EMAIL), getString(R.string.kh_QQ),getString(R.string.kh_WECHAT),
					getString(R.string.kh_BZ1), getString(R.string.kh_BZ2)};
		}
		spAdaper = new ArrayAdapter(mContext,
				android.R.layout.simple_spinner_dropdown_item, bufx);
		sp_condition.setAdapter(spAdaper);
		try{
			// Restores the last filter position, defaulting to 3; any exception from the cast or
			// the selection is only printed.
			sp_condition.setSelection((Integer) SPUtil.get(mContext, "KH_FILTER", 3));
		}catch(Exception e){
			e.printStackTrace();
		}
		// This listener replaces the one set in initView. Later selections save the position under
		// KH_FILTER and then run the initView listener, which resets the page and the hidden add button.
		sp_condition.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				SPUtil.putAndApply(mContext,"KH_FILTER", position);
				onItemSelectedListener.onItemSelected(parent, view, position, id);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		query(pageNo, sp_condition.getSelectedItemPosition(), input);
	}
	
	/** 导入表以后添加新的编号 */
	@SuppressWarnings("resource")
	private void appendData() {
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
		// EXCEPT yields each BZ1 value of CK that is not already a KHBH in KH, with duplicates
		// removed.
		String sql_select="SELECT BZ1 AA FROM CK EXCEPT SELECT KHBH AA FROM KH GROUP BY AA";
		Cursor cursor = db.rawQuery(sql_select,null);
		String sql_add="insert into KH"+ "(KHBH, NAME," + "PINGYIN, COMPANY, OFFICE, PHONE, ADDRESS, EMAIL, QQ,"
				+ "WECHAT, BZ1," + "BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql_add);
		// All inserts share one transaction; if an insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every insert.
		db.beginTransaction();
		try {
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				Log.i(TAG,"追加:"+cursor.getString(0));
				// Null, empty and whitespace-only codes are skipped, so no blank KHBH row is
				// created.
				if(!TextUtils.isEmpty(cursor.getString(0))&&!cursor.getString(0).toString().trim().equals("")){
					stat.bindString(1,cursor.getString(0));
					// Every other column is bound as an empty string rather than left null.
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
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		stat.close();
		if (null != cursor) {
			cursor.close();
		}
		}
	}
	
	/** 根据指定条件查询 */
	private void query(int pageNo, int position, String input) {
		data.clear();
		// Falls back to column 0 when the position is greater than the number of labels.
		int index=bufx.length>=position?position:0;
		String tempINF = INFArray[index];
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext,
				Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = null;
		// The input is wrapped in % on both sides so LIKE matches it anywhere, e.g. "13" becomes
		// "%13%".
		String TERM = "%";
		Log.i(TAG,"input:"+input);
		Log.e(TAG, "查询条件:" + tempINF+"   "+input.trim());
		if (isfirst) {
			if (input.trim().length() != 0) {
				cursor = db.query("KH", new String[] {  "KHBH","NAME","PINGYIN",
						"COMPANY","OFFICE","PHONE","ADDRESS","EMAIL","QQ",
						"WECHAT", "BZ1","BZ2"},
						tempINF + " LIKE ?",
						new String[] { TERM + input.trim() + TERM }, null,
						null, null);
			} else {
				cursor = db.query("KH", null, null, null, null, null,null, null);
			}
			// A zero count still gives one page, so the display reads 1/1 and the LIMIT offset
			// stays at 0.
			pageCount = cursor.getCount() > 0 ? ((cursor.getCount() - 1) / limit + 1): 1;
			if (pageNo > pageCount)
				this.pageNo = pageNo = pageCount;
			tv_sum.setText(getString(R.string.page_result)+cursor.getCount()+getString(R.string.page_a));
			isfirst = false;
			cursor.close();
		}
		// The LIMIT string is "offset,count", e.g. page 3 gives "20,10".
		if (input.trim().length() != 0) {
			cursor = db.query("KH", new String[] {  "KHBH","NAME",
					"PINGYIN","COMPANY","OFFICE","PHONE","ADDRESS","EMAIL","QQ",
					"WECHAT","BZ1","BZ2" }, tempINF + " LIKE ?",
					new String[] { TERM + input.trim() + TERM }, null, null,
					null, limit * (pageNo - 1) + "," + limit);
		} else {
			cursor = db.query("KH", null, null, null, null, null, null,
					limit * (pageNo - 1) + "," + limit);
		}
		setpageNo(pageNo, pageCount);
		// Map keys: "-1" raw KHBH, "0" name, "1" labelled KHBH, "2" phone, "3" labelled company,
		// "4" labelled address, "5" the filtered column, "6" raw company.
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			String item00 = cursor.getString(cursor.getColumnIndex("KHBH"));
			map.put("-1", item00 == null ? "" : item00.toString().trim());
			String item0 =cursor.getString(cursor.getColumnIndex("NAME"));
			map.put("0",item0 == null ? "" : item0.toString().trim());
			String item1 = cursor.getString(cursor.getColumnIndex("KHBH"));
			map.put("1",bufx[0]+":"+ (item1 == null ? "" : item1.toString().trim()));
			String item2 = cursor.getString(cursor.getColumnIndex("PHONE"));
			map.put("2", item2 == null ? "" : item2.toString().trim());
			String item3 = cursor.getString(cursor.getColumnIndex("COMPANY"));
			map.put("3",bufx[3]+":"+(item3 == null ? "" : item3.toString().trim()));
			String item4 = cursor.getString(cursor.getColumnIndex("ADDRESS"));
			map.put("4", bufx[6]+":"+(item4 == null ? "" : item4.toString().trim()));
			// These positions are KHBH, NAME, COMPANY, PHONE and ADDRESS, which the map already
			// holds, so no extra line is added.
			if(position==0||position==1||position==5||position==6||position==3){
				//不添加
			}else{
				String item5 = cursor.getString(cursor.getColumnIndex(tempINF));
				map.put("5",bufx[position]+":"+ (item5 == null ? "" : item5.toString().trim()));
			}
			map.put("6",  item3==null?"":item3.toString().trim());
			data.add(map);
		}
		cursor.close();
		// A new adapter is built on every query and given the page's starting offset, e.g. page 2
		// gives 10.
		khAdapter = new KHAdapter(mContext, data,limit * (pageNo - 1));
		Log.i(TAG,"khAdapter.getCount():"+khAdapter.getCount());
		lv_result.setAdapter(khAdapter);
		lv_result.setSelection(0);
		lv_result.setOnItemClickListener(onItemClickListener);
	}
	
	private TextWatcher teWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit, including text set from a scan result, returns to page 1 and forces a
			// recount.
			isfirst = true;
			input = s.toString().trim();
			pageNo = 1;
			query(pageNo,sp_condition.getSelectedItemPosition(), input);
		}
	};

	// 项选择事件
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			isfirst = true;
			pageNo = 1;
			//根据条件查询
			query(pageNo, sp_condition.getSelectedItemPosition(), input);
			// The hidden add button is shown only when filtering by column 0 (KHBH), so the typed
			// text can be passed on as the new code.
			if(position==0){
				btn_hide_add.setVisibility(View.VISIBLE);
			}else{
				btn_hide_add.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	private void setpageNo(int pageNo, int pageCount) {
		// Shows the page as "current/total" followed by a suffix string, e.g. "2/3".
		String t = pageNo + "/" + pageCount + getString(R.string.page_page);
		tv_page.setText(t);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_add:
			// Adding needs the KH_EDIT permission; without it nothing is launched.
			if(!SysApplication.getInstance().checkUser("KH_EDIT", true)){
				return;
			}
			Intent intent =new Intent();
			Bundle bundle = new Bundle ();
			// Mode 1 with an empty KHBH opens the detail screen for a blank new row.
			bundle.putInt("mode", 1);
			bundle.putString("KHBH", "");
			// 添加到Intent中并且跳 
			intent.putExtras( bundle);
			intent.setClass(mContext, KHDetailActivity.class);
			startActivityForResult(intent, DETAIL_REQUST_CODE);
			break;
		case R.id.btn_hide_add:
			if(!SysApplication.getInstance().checkUser("KH_EDIT", true)){
				return;
			}
			intent =new Intent();
			bundle = new Bundle ();
			bundle.putInt("mode", 1);
			// Same as ibtn_add, but the search text is passed as the new row's KHBH.
			bundle.putString("KHBH",et_barcode.getText().toString().trim());
			// 添加到Intent中并且跳 
			intent.putExtras( bundle);
			intent.setClass(mContext, KHDetailActivity.class);
			startActivityForResult(intent, DETAIL_REQUST_CODE);
			break;
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.ibtn_scan:
			intent = new Intent();
			intent.setClass(mContext, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.ibtn_rewind:
			// Paging wraps around: going back from page 1 shows the last page.
			pageNo--;
			if (pageNo < 1) {
				pageNo = pageCount;
			}
			query(pageNo, sp_condition.getSelectedItemPosition(), input);
			break;
		case R.id.ibtn_forward:
			pageNo++;
			// Going forward from the last page wraps to page 1.
			if (pageNo > pageCount) {
				pageNo = 1;
			}
			query(pageNo, sp_condition.getSelectedItemPosition(), input);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				// Setting the text fires the text watcher, which reruns the query with the scanned
				// value as the filter.
				et_barcode.setText(scanResult);
				et_barcode.requestFocus();
				et_barcode.selectAll();
			}
			break;
		case DETAIL_REQUST_CODE:
			if(resultCode==RESULT_OK){
				// After the detail screen returns OK, the count is redone and the current page
				// reloaded, clamped if rows were removed.
				isfirst=true;
				query(pageNo, sp_condition.getSelectedItemPosition(), input);
			}
			break;
		}
	}

	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// From the data screen a tap opens the row's details in mode 2 (keyed by raw KHBH);
			// from the scan screen the KHBH and company are handed back to the caller and this
			// screen closes.
			if(request==FROM_DATA_FRAGMENT){
				Intent intent =new Intent();
				Bundle bundle = new Bundle ();
				bundle.putInt("mode", 2);
				bundle.putString("KHBH",data.get(arg2).get("-1"));
				Log.i("展开某商品信息", "khBH<"+data.get(arg2).get("-1"));
				// 添加到Intent中并且跳 
				intent.putExtras(bundle);
				intent.setClass(mContext, KHDetailActivity.class);
				startActivityForResult(intent, DETAIL_REQUST_CODE);
			}else if(request==FROM_SCAN_ACTIVITY){
				String khBH=data.get(arg2).get("-1");
				String khCompany=data.get(arg2).get("6");
				Intent intent=new Intent();
				intent.putExtra("khBH", khBH);
				intent.putExtra("khCompany", khCompany);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
			
		}
	};

	/**
	 * Differs from SCANNIN_GREQUEST_CODE (1) so onActivityResult can tell scan results from detail
	 * results.
	 */
	private static final int DETAIL_REQUST_CODE = 2;//接收子界面返回码

	@Override
	public boolean onKeyDown(int keyCode ,KeyEvent event) {
		// Only the first back-key event is handled; it finishes the screen whatever request is and
		// returns true to consume the key.
		if(keyCode  ==  KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if(request!=-1){
				finish();
			}else{
				finish();
			}
			return true ;
		}else{
			return super .onKeyDown(keyCode,event); 
		}
	}
}
