/*
 * Exports local SQLite tables to timestamped TXT or XLS files under Constants.EXPORT_DIR and then
 * offers to share them. Export settings are read from the EXP table at start and again when the
 * settings screen returns. These settings are the file type, the separator, the header flag and
 * one comma-separated column-index list per document category. Each click listener builds a file
 * name, runs its query into the shared cursor field, refuses empty results and (for the documents
 * and JBZL) exports touching attributes hidden from a child account, then starts a worker thread.
 * Each worker walks the cursor, writes lines or collects rows for WriteReadExcl, and reports to
 * mHandler with message 1001 (create progress dialog), 0 (one row done) and 110 (completion
 * dialog). The click must fill cursor, filename and the column arrays before the thread starts,
 * because the worker and handler read them from fields.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PackageUtil;
import com.example.jxc.utils.ShareUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadExcl;
import com.example.jxc.utils.WriteReadSD;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 导出数据
 */
public class ExportDataActivity extends BaseActivity {
	/**
	 * Column names looked up in the KC join cursor. A number in tital_kc is at once an index into
	 * this array, into tatialdata_kc (header text) and into FORMAT_KC. The three must keep the
	 * same order and length: 15 each when the fallback headers are used, that is five fixed
	 * columns plus INF2..INF11.
	 */
	private static final String[] INF_KC = {
			"BAR", "KCNUM", "RKNUM", "CKNUM", "CK",
			"INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Per-column format tokens, indexed by the same position as INF_KC; only the entries whose
	 * index is in the chosen column list reach WriteReadExcl.writeXLS, in the order of that list.
	 */
	private static final String[] FORMAT_KC = {
			"str", "num2", "num2", "num2", "str",
			"str",  "str",  "str",  "str",  "num4", "num4", "str",  "str",  "str",  "str"};

	/**
	 * 18 names for the RK export: positions 0–7 line up with the eight fixed RK headers built in
	 * initData, positions 8–17 with the INF2..INF11 headers appended after them.
	 */
	private static final String[] INF_RK = {
			"BAR", "NUM",   "DH",  "CK",  "YGBH",
			"TIME", "BZ2", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Aligned one-to-one with INF_RK; inserting or removing an entry here without doing the same
	 * there shifts the format of every later column.
	 */
	private static final String[] FORMAT_RK = {
			"str", "num2", "str", "str", "str",
			"str", "num4", "str", "str", "str",  "str",  "str",  "num4", "num4", "str",  "str",  "str",  "str"};

	/**
	 * Same layout as INF_RK except position 6 is SJ, the column that initData also locks whenever
	 * a child account hides INF7.
	 */
	private static final String[] INF_CK = {
			"BAR", "NUM",  "DH", "CK", "YGBH",
			"TIME", "SJ", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Format tokens aligned with INF_CK, 18 entries.
	 */
	private static final String[] FORMAT_CK = {
			"str", "num2", "str", "str", "str",
			"str", "num4", "str", "str", "str",  "str",  "str",  "num4", "num4", "str",  "str",  "str",  "str"};

	/**
	 * 16 names for the PD export: six fixed columns, then INF2..INF11, matching the six fixed PD
	 * headers plus ten appended ones.
	 */
	private static final String[] INF_PD = {
			"BAR", "NUM",  "DH", "CK", "YGBH",
			"TIME","INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Format tokens aligned with INF_PD, 16 entries.
	 */
	private static final String[] FORMAT_PD = {
			"str", "num2", "str", "str", "str",
			"str", "str",  "str",  "str",  "str",  "num4", "num4", "str",  "str",  "str",  "str"};

	/**
	 * 17 names for the DB export; the two non-ASCII entries at positions 3 and 4 are passed to
	 * getColumnIndex as they stand, so they must equal the DB table's column names exactly.
	 */
	private static final String[] INF_DB = {
			"BAR", "NUM",  "DH", "原仓库", "目的仓库",
			"YGBH","TIME",  "INF2", "INF3", "INF4",  "INF5",  "INF6",  "INF7", "INF8", "INF9", "INF10", "INF11"};
	/**
	 * Format tokens aligned with INF_DB, 17 entries.
	 */
	private static final String [] FORMAT_DB = {
			"str", "num2", "str", "str", "str",
			"str", "str", "str", "str", "str",  "str",  "num4", "num4", "str",  "str",  "str",  "str"};

	private ImageButton back;
	private TextView title;                     // 标题栏文字
	private Button btn_sj_format,btn_sj_format2;					// 设置按钮
	private LinearLayout ll_ext_set_sj;	// 导出区域，按传入的data显示
	private LinearLayout ll_ext_set_zl;	// 导出区域，按传入的data显示
	private LinearLayout ll_ext_set_tb;	// 导出区域，按传入的data显示


	private LinearLayout ll_ex_rk, ll_ex_ck, ll_ex_pd, ll_ex_db, ll_ex_kc;	// 导出数据-单据
	private LinearLayout ll_ex_zl, ll_ex_kh, ll_ex_warehouse, ll_ex_wc, ll_ex_gys;				// 导出数据-资料/同步
	/**
	 * Request code used by both settings buttons; onActivityResult reloads the EXP settings only
	 * for this code together with RESULT_OK.
	 */
	private static final int SET_FORMAT = 1001;

	private final String TAG = "ExportDataActivity";
	/**
	 * Replaced by one of the INF_* arrays in relativeclik before every document export; the worker
	 * thread indexes whichever array was assigned last.
	 */
	private String[] INF = {"BAR", "NUM",  "DH", "CK", "YGBH", "TIME","INF2",  "INF3",  "INF4",   "INF5",   "INF6",   "INF7",   "INF8",  "INF9",  "INF10",  "INF11"};
	/**
	 * Default format list; document exports read the field format instead, which relativeclik sets
	 * from a FORMAT_* array.
	 */
	private String[] FORMAT = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str",  "num4","num4", "str",  "str",  "str",  "str"};

	/**
	 * Header texts of the current document export; points at one of the five per-category lists
	 * below while a worker runs.
	 */
	private ArrayList<String> tatialdata = null;
	private ArrayList<String> tatialdata_kc = null;
	private ArrayList<String> tatialdata_rk = null;
	private ArrayList<String> tatialdata_ck = null;
	private ArrayList<String> tatialdata_pd = null;
	private ArrayList<String> tatialdata_db = null;

	private ArrayList<String> infdata = null;    //资料
	private ArrayList<String> gysInfdata = null;    //供应商
	private ArrayList<String> khInfdata = null;    //客户
	private ArrayList<String> warehouseInfdata = null;    //仓库

	/**
	 * Column lists as index strings from the EXP row, each ending with the sentinel "-1". The row
	 * loop in expRunnable depends on that last entry both to stop and to decide whether a
	 * separator follows a value.
	 */
	private List<String> tital = null;
	private List<String> tital_kc = null;
	private List<String> tital_rk = null;
	private List<String> tital_ck = null;
	private List<String> tital_pd = null;
	private List<String> tital_db = null;

	private List<String> format = null;     //对应列格式
	private String sepString = "";          //用哪个字母分开
	private String type = "";               //EXCEL / TXT
	/**
	 * True only when the EXP "head" column equals "1"; controls the header line in TXT output and
	 * is passed to writeXLS for spreadsheets.
	 */
	private boolean isHead = true;
	/**
	 * Written only by relativeclik; the other listeners declare a local variable of the same name
	 * instead.
	 */
	private String sqlString = "";
	private String filename="";
	/**
	 * Shared between threads: a click listener opens it on the UI thread, the worker iterates it,
	 * and mHandler reads its count for the progress maximum and the completion text.
	 */
	Cursor cursor=null;
	private Context mContext;
	/**
	 * Reset and incremented only by the unsynchronized-barcode export, once per row.
	 */
	int count=0;
	/**
	 * Created by mHandler on message 1001, advanced on message 0, and dismissed by the worker at
	 * the end of each export.
	 */
	private ProgressDialog proDia;
	/**
	 * Attributes a child account may hide; INF1 and INF2 are not listed, so they never end up in
	 * cmd_INFArray_NO.
	 */
	private String[] INF_SUB={"INF3",   "INF4",   "INF5",   "INF6",   "INF7",   "INF8",  "INF9",  "INF10",  "INF11"};
	/**
	 * Position i here matches infdata.get(i) in the JBZL lock check, so both must list INF1..INF11
	 * in the same order.
	 */
	private String[] INF_ALL = {"INF1",   "INF2",   "INF3",   "INF4",   "INF5",   "INF6",   "INF7",   "INF8",  "INF9",  "INF10",  "INF11"};
	private List<String> cmd_INFArray_NO = new ArrayList<>();           // 不可见的属性
	private String userName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exportdata);
		// Set before initView and initData because both, and every listener and runnable later,
		// use mContext for database, dialogs and strings.
		mContext=this;
		//初始化视图
		initView();
		//初始化数据
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 标题栏文字
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.EXPData));

		// 添加黑色后退键监听器
		back = (ImageButton) findViewById(R.id.ibtn_back);
		// The back button simply finishes the activity.
		back.setOnClickListener(blackClickListener);

		btn_sj_format = (Button) findViewById(R.id.btn_sj_format);
		// Both settings buttons open ExportSetActivity with the same request code and differ only
		// in the "request" extra, 2 here and 1 for the second button.
		btn_sj_format.setOnClickListener(formatClickListener);
		btn_sj_format2 = (Button) findViewById(R.id.btn_sj_format2);
		btn_sj_format2.setOnClickListener(formatClickListener2);
		// 导出数据-单据区域
		ll_ext_set_sj = (LinearLayout)findViewById(R.id.ll_ext_set_sj);
		ll_ex_rk = (LinearLayout) findViewById(R.id.ll_ex_rk);
		// Each document row gets its own relativeclik instance; the instance decides the category
		// from the clicked view's id.
		ll_ex_rk.setOnClickListener(new relativeclik());

		ll_ex_ck = (LinearLayout) findViewById(R.id.ll_ex_ck);
		ll_ex_ck.setOnClickListener(new relativeclik());

		ll_ex_pd = (LinearLayout) findViewById(R.id.ll_ex_pd);
		ll_ex_pd.setOnClickListener(new relativeclik());

		ll_ex_db = (LinearLayout) findViewById(R.id.ll_ex_db);
		ll_ex_db.setOnClickListener(new relativeclik());

		ll_ex_kc = (LinearLayout) findViewById(R.id.ll_ex_kc);
		ll_ex_kc.setOnClickListener(new relativeclik());

		// 导出数据-资料区域
		ll_ext_set_zl = (LinearLayout)findViewById(R.id.ll_ext_set_zl);
		ll_ex_zl = (LinearLayout)findViewById(R.id.ll_ex_zl);
		ll_ex_zl.setOnClickListener(zlClickListener);
		ll_ex_kh = (LinearLayout)findViewById(R.id.ll_ex_kh);
		ll_ex_kh.setOnClickListener(khClickListener);
		ll_ex_warehouse = (LinearLayout)findViewById(R.id.ll_ex_warehouse);
		ll_ex_warehouse.setOnClickListener(warehouseClickListener);
		ll_ex_gys = (LinearLayout)findViewById(R.id.ll_ex_gys);
		ll_ex_gys.setOnClickListener(gysClickListener);

		// 导出数据-同步区域
		ll_ext_set_tb = (LinearLayout)findViewById(R.id.ll_ext_set_tb);
		ll_ex_wc = (LinearLayout) findViewById(R.id.ll_ex_wc);
		ll_ex_wc.setOnClickListener(wcClickListener);

		// The caller must pass the "data" extra, since equals is called on it directly. "sj" shows
		// the document section, "zl" the JBZL/KH/GYS/warehouse section, and "tb" shows the
		// document section plus the sync section. Any other value leaves all three at their layout
		// visibility.
		String data=getIntent().getStringExtra("data");

		if(data.equals("sj")){
			ll_ext_set_sj.setVisibility(View.VISIBLE);
		}else if(data.equals("zl")){
			ll_ext_set_zl.setVisibility(View.VISIBLE);
		}else if(data.equals("tb")){
			ll_ext_set_sj.setVisibility(View.VISIBLE);
			ll_ext_set_tb.setVisibility(View.VISIBLE);
		}


	}


	/**
	 * 初始化数据
	 */
	private void initData() {
		// Settings come from the first row of EXP; the result of moveToNext is not checked, so the
		// table must hold at least one row before this activity opens.
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cu=db.query("EXP", null, null,null, null, null, null);
		cu.moveToNext();

		//取数据
		type=cu.getString(cu.getColumnIndex("type")).toString().trim();
		System.out.println("读出来的type:"+type);
		// Not trimmed, so a space or tab stored as the separator survives.
		sepString=cu.getString(cu.getColumnIndex("sep")).toString();

		System.out.println("分隔符是:"+sepString);
		if(cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1"))
		{ isHead=true;} else { isHead=false; }
		System.out.println("导出抬头:"+isHead);

		String expline_rk = cu.getString(cu.getColumnIndex("expline")).toString().trim();
		System.out.println("RK导出列是:" + expline_rk);
		tital_rk = new ArrayList<String>();
		// The empty ArrayList from the line above is replaced at once by the list from
		// SYS.NewsplitString. If that split yields ["0","1","3"], adding the sentinel gives
		// ["0","1","3","-1"].
		tital_rk = SYS.NewsplitString(expline_rk, ",");
		tital_rk.add("-1");  //加一个结尾的值

		String expline_ck = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
		System.out.println("CK导出列是:" + expline_ck);
		tital_ck = new ArrayList<String>();
		tital_ck = SYS.NewsplitString(expline_ck, ",");
		tital_ck.add("-1");  //加一个结尾的值

		String expline_pd = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();
		System.out.println("PD导出列是:" + expline_pd);
		tital_pd = new ArrayList<String>();
		tital_pd = SYS.NewsplitString(expline_pd, ",");
		tital_pd.add("-1");  //加一个结尾的值


		String expline_db = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();
		System.out.println("DB导出列是:" + expline_db);
		tital_db = new ArrayList<String>();
		tital_db = SYS.NewsplitString(expline_db, ",");
		tital_db.add("-1");  //加一个结尾的值

		String expline_kc = cu.getString(cu.getColumnIndex("expline_kc")).toString().trim();
		System.out.println("KC导出列是:" + expline_kc);
		tital_kc = new ArrayList<String>();
		tital_kc = SYS.NewsplitString(expline_kc, ",");
		tital_kc.add("-1");  //加一个结尾的值
		cu.close();


		//得到资料表字段名称
		ArrayList<String> title_jbzl = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();

		// Fixed RK headers; positions 0–7 pair with INF_RK 0–7, and position 6 takes its text from
		// the zl_INF6 string.
		tatialdata_rk = new ArrayList<>();
		tatialdata_rk.add(getString(R.string.rk_BAR));
		tatialdata_rk.add(getString(R.string.rk_NUM));
		tatialdata_rk.add(getString(R.string.rk_DH));
		tatialdata_rk.add(getString(R.string.rk_CK));
		tatialdata_rk.add(getString(R.string.rk_YGBH));
		tatialdata_rk.add(getString(R.string.rk_TIME));
		tatialdata_rk.add(getString(R.string.zl_INF6));
		tatialdata_rk.add(getString(R.string.rk_BZ1));

		// Fixed CK headers; position 6, paired with the SJ column, takes its text from the zl_INF7
		// string.
		tatialdata_ck = new ArrayList<String>();
		tatialdata_ck.add(getString(R.string.ck_BAR));
		tatialdata_ck.add(getString(R.string.ck_NUM));
		tatialdata_ck.add(getString(R.string.ck_DH));
		tatialdata_ck.add(getString(R.string.ck_CK));
		tatialdata_ck.add(getString(R.string.ck_YGBH));
		tatialdata_ck.add(getString(R.string.ck_TIME));
		tatialdata_ck.add(getString(R.string.zl_INF7));
		tatialdata_ck.add(getString(R.string.ck_BZ1));//备注1

		// Six fixed PD headers paired with INF_PD 0–5.
		tatialdata_pd = new ArrayList<String>();
		tatialdata_pd.add(getString(R.string.pd_BAR));
		tatialdata_pd.add(getString(R.string.pd_NUM));
		tatialdata_pd.add(getString(R.string.pd_DH));
		tatialdata_pd.add(getString(R.string.pd_CK));
		tatialdata_pd.add(getString(R.string.pd_YGBH));
		tatialdata_pd.add(getString(R.string.pd_TIME));

		// Seven fixed DB headers paired with INF_DB 0–6, including the two warehouse columns at
		// positions 3 and 4.
		tatialdata_db = new ArrayList<String>();
		tatialdata_db.add(getString(R.string.db_BAR));
		tatialdata_db.add(getString(R.string.db_NUM));
		tatialdata_db.add(getString(R.string.db_DH));
		tatialdata_db.add(getString(R.string.db_FROM));
		tatialdata_db.add(getString(R.string.db_TO));
		tatialdata_db.add(getString(R.string.db_YGBH));
		tatialdata_db.add(getString(R.string.db_TIME));

		// Five fixed KC headers paired with INF_KC 0–4.
		tatialdata_kc = new ArrayList<String>();
		tatialdata_kc.add(getString(R.string.kc_BAR));
		tatialdata_kc.add(getString(R.string.kc_KCNUM));
		tatialdata_kc.add(getString(R.string.kc_RKUNM));
		tatialdata_kc.add(getString(R.string.kc_CKNUM));
		tatialdata_kc.add(getString(R.string.kc_CK));


		// With database titles, the first title replaces header 0 of every category and titles 1
		// onward are appended. Eleven titles therefore give RK 8 + 10 = 18 entries, the same as
		// INF_RK. infdata then refers to the very list returned by serarchJBZLTitle.
		if (title_jbzl.size() > 0) {
			infdata = title_jbzl;
			tatialdata_rk.set(0, title_jbzl.get(0));
			tatialdata_ck.set(0, title_jbzl.get(0));
			tatialdata_pd.set(0, title_jbzl.get(0));
			tatialdata_db.set(0, title_jbzl.get(0));
			tatialdata_kc.set(0, title_jbzl.get(0));
			for (int i = 1; i < title_jbzl.size(); i++) {
				tatialdata_rk.add(title_jbzl.get(i));
				tatialdata_ck.add(title_jbzl.get(i));
				tatialdata_pd.add(title_jbzl.get(i));
				tatialdata_db.add(title_jbzl.get(i));
				tatialdata_kc.add(title_jbzl.get(i));
			}
		} else {
			// Fallback labels INF1..INF11 for the JBZL export, plus INF2..INF11 appended to every
			// category, ten entries each.
			infdata = new ArrayList<>();
			infdata.add(getString(R.string.zl_INF1));
			infdata.add(getString(R.string.zl_INF2));
			infdata.add(getString(R.string.zl_INF3));
			infdata.add(getString(R.string.zl_INF4));
			infdata.add(getString(R.string.zl_INF5));
			infdata.add(getString(R.string.zl_INF6));
			infdata.add(getString(R.string.zl_INF7));
			infdata.add(getString(R.string.zl_INF8));
			infdata.add(getString(R.string.zl_INF9));
			infdata.add(getString(R.string.zl_INF10));
			infdata.add(getString(R.string.zl_INF11));



			tatialdata_rk.add(getString(R.string.zl_INF2));
			tatialdata_rk.add(getString(R.string.zl_INF3));
			tatialdata_rk.add(getString(R.string.zl_INF4));
			tatialdata_rk.add(getString(R.string.zl_INF5));
			tatialdata_rk.add(getString(R.string.zl_INF6));
			tatialdata_rk.add(getString(R.string.zl_INF7));
			tatialdata_rk.add(getString(R.string.zl_INF8));
			tatialdata_rk.add(getString(R.string.zl_INF9));
			tatialdata_rk.add(getString(R.string.zl_INF10));
			tatialdata_rk.add(getString(R.string.zl_INF11));

			tatialdata_ck.add(getString(R.string.zl_INF2));
			tatialdata_ck.add(getString(R.string.zl_INF3));
			tatialdata_ck.add(getString(R.string.zl_INF4));
			tatialdata_ck.add(getString(R.string.zl_INF5));
			tatialdata_ck.add(getString(R.string.zl_INF6));
			tatialdata_ck.add(getString(R.string.zl_INF7));
			tatialdata_ck.add(getString(R.string.zl_INF8));
			tatialdata_ck.add(getString(R.string.zl_INF9));
			tatialdata_ck.add(getString(R.string.zl_INF10));
			tatialdata_ck.add(getString(R.string.zl_INF11));

			tatialdata_pd.add(getString(R.string.zl_INF2));
			tatialdata_pd.add(getString(R.string.zl_INF3));
			tatialdata_pd.add(getString(R.string.zl_INF4));
			tatialdata_pd.add(getString(R.string.zl_INF5));
			tatialdata_pd.add(getString(R.string.zl_INF6));
			tatialdata_pd.add(getString(R.string.zl_INF7));
			tatialdata_pd.add(getString(R.string.zl_INF8));
			tatialdata_pd.add(getString(R.string.zl_INF9));
			tatialdata_pd.add(getString(R.string.zl_INF10));
			tatialdata_pd.add(getString(R.string.zl_INF11));

			tatialdata_db.add(getString(R.string.zl_INF2));
			tatialdata_db.add(getString(R.string.zl_INF3));
			tatialdata_db.add(getString(R.string.zl_INF4));
			tatialdata_db.add(getString(R.string.zl_INF5));
			tatialdata_db.add(getString(R.string.zl_INF6));
			tatialdata_db.add(getString(R.string.zl_INF7));
			tatialdata_db.add(getString(R.string.zl_INF8));
			tatialdata_db.add(getString(R.string.zl_INF9));
			tatialdata_db.add(getString(R.string.zl_INF10));
			tatialdata_db.add(getString(R.string.zl_INF11));

			tatialdata_kc.add(getString(R.string.zl_INF2));
			tatialdata_kc.add(getString(R.string.zl_INF3));
			tatialdata_kc.add(getString(R.string.zl_INF4));
			tatialdata_kc.add(getString(R.string.zl_INF5));
			tatialdata_kc.add(getString(R.string.zl_INF6));
			tatialdata_kc.add(getString(R.string.zl_INF7));
			tatialdata_kc.add(getString(R.string.zl_INF8));
			tatialdata_kc.add(getString(R.string.zl_INF9));
			tatialdata_kc.add(getString(R.string.zl_INF10));
			tatialdata_kc.add(getString(R.string.zl_INF11));

		}


		//获得客户属性
		ArrayList<String> title_kh = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchKHTitle();
		// Only the header texts come from here; the KH rows are read from twelve fixed column
		// names, so a title list of another length changes the header but not the row width.
		if (title_kh.size() > 0) {
			khInfdata = title_kh;
		} else {
			khInfdata = new ArrayList<>();
			khInfdata.add(getString(R.string.kh_KHBH));
			khInfdata.add(getString(R.string.kh_NAME));
			khInfdata.add(getString(R.string.kh_PINGYIN));
			khInfdata.add(getString(R.string.kh_COMPANY));
			khInfdata.add(getString(R.string.kh_OFFICE));
			khInfdata.add(getString(R.string.kh_PHONE));
			khInfdata.add(getString(R.string.kh_ADDRESS));
			khInfdata.add(getString(R.string.kh_EMAIL));
			khInfdata.add(getString(R.string.kh_QQ));
			khInfdata.add(getString(R.string.kh_WECHAT));
			khInfdata.add(getString(R.string.kh_BZ1));
			khInfdata.add(getString(R.string.kh_BZ2));
		}

		//获得供应商属性
		ArrayList<String> title_gys = new GYSDao(mContext).serarchGYSTitle();
		// Same rule for GYS: database titles replace the twelve fallback headers, while the rows
		// always hold the twelve columns listed in gysRunnable.
		if (title_gys.size() > 0) {
			gysInfdata = title_gys;
		} else{
			gysInfdata=new ArrayList<>();
			gysInfdata.add(getString(R.string.gys_GYSBH));
			gysInfdata.add(getString(R.string.gys_Name));
			gysInfdata.add(getString(R.string.gys_PinYin));
			gysInfdata.add(getString(R.string.gys_DWDH));
			gysInfdata.add(getString(R.string.gys_LXR));
			gysInfdata.add(getString(R.string.gys_LXDH));
			gysInfdata.add(getString(R.string.gys_QCQK));
			gysInfdata.add(getString(R.string.gys_Mail));
			gysInfdata.add(getString(R.string.gys_QQ));
			gysInfdata.add(getString(R.string.gys_WeChat));
			gysInfdata.add(getString(R.string.gys_Remark));
			gysInfdata.add(getString(R.string.gys_Addr));
		}

		// 获得仓库属性
		warehouseInfdata = new ArrayList<>();
		// Two headers matching the STORE and ADDR columns written by warehouseRunnable.
		warehouseInfdata.add(getString(R.string.store_name));
		warehouseInfdata.add(getString(R.string.store_address));

		// 子账号时获得不导出的属性
		SharedPreferences spf = getSharedPreferences("childAccount", 0);
		// A missing user name counts as "01", and only other names load per-attribute visibility
		// flags.
		userName = spf.getString("UserName", "01");
		if (!userName.equals("01")) {
			for (int i = 0; i < INF_SUB.length; i++) {
				// A missing flag defaults to true, so an attribute is hidden only when its flag is
				// stored as false.
				if (spf.getBoolean(INF_SUB[i], true) == false) {
					cmd_INFArray_NO.add(INF_SUB[i]);
					if(INF_SUB[i].equals("INF7")){
						cmd_INFArray_NO.add("SJ");//INF7 不可导出时 SJ 也不可导出
					}
				}
			}
		}
		// cmd_INFArray_NO is filled once here and is not reloaded in onActivityResult.
		for (String tmp : cmd_INFArray_NO) {
			Log.i(TAG, "不导出的属性:" + tmp);
		}
	}

	/*设置页返回时调用*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    //设置成功返回时重读导出设置
	    if ((requestCode == SET_FORMAT)&&(resultCode == RESULT_OK)){
	    	// Repeats the EXP reading from initData: type, separator, header flag and the five
	    	// column lists are replaced. Header texts and hidden attributes keep their earlier
	    	// values.
	    	SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			Cursor cu=db.query("EXP", null, null,null, null, null, null);
			cu.moveToNext();

			//取数据
			type=cu.getString(cu.getColumnIndex("type")).toString().trim();
			System.out.println("读出来的type:"+type);
			sepString=cu.getString(cu.getColumnIndex("sep")).toString();
			System.out.println("分隔符是:"+sepString);
			if(cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1"))
			{ isHead=true;} else { isHead=false; }
			System.out.println("导出抬头:"+isHead);

			String expline_rk = cu.getString(cu.getColumnIndex("expline")).toString().trim();
			System.out.println("RK导出列是:" + expline_rk);
			tital_rk = new ArrayList<String>();
			tital_rk = SYS.NewsplitString(expline_rk, ",");
			tital_rk.add("-1");  //加一个结尾的值

			String expline_ck = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
			System.out.println("CK导出列是:" + expline_ck);
			tital_ck = new ArrayList<String>();
			tital_ck = SYS.NewsplitString(expline_ck, ",");
			tital_ck.add("-1");  //加一个结尾的值

			String expline_pd = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();
			System.out.println("PD导出列是:" + expline_pd);
			tital_pd = new ArrayList<String>();
			tital_pd = SYS.NewsplitString(expline_pd, ",");
			tital_pd.add("-1");  //加一个结尾的值

			String expline_db = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();
			System.out.println("DB导出列是:" + expline_db);
			tital_db = new ArrayList<String>();
			tital_db = SYS.NewsplitString(expline_db, ",");
			tital_db.add("-1");  //加一个结尾的值

			String expline_kc = cu.getString(cu.getColumnIndex("expline_kc")).toString().trim();
			System.out.println("KC导出列是:" + expline_kc);
			tital_kc = new ArrayList<String>();
			tital_kc = SYS.NewsplitString(expline_kc, ",");
			tital_kc.add("-1");  //加一个结尾的值
			cu.close();

		}
	  }

	// 导出数据-设置按钮 监听器
	private View.OnClickListener formatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// 打开导出设置页
			intent.setClass(mContext, ExportSetActivity.class);
			// Opens the settings page for result; a RESULT_OK return triggers the reload in
			// onActivityResult.
			intent.putExtra("request", 2);
			startActivityForResult(intent, SET_FORMAT);
		}
	};	// 导出数据-设置按钮 监听器
	private View.OnClickListener formatClickListener2 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// 打开导出设置页
			intent.setClass(mContext, ExportSetActivity.class);
			// Same page and request code as the other button, with request extra 1.
			intent.putExtra("request", 1);
			startActivityForResult(intent, SET_FORMAT);
		}
	};


/**********************************************************************************************************************/
	class relativeclik  implements View.OnClickListener

	{

		@Override
		public void onClick(View v) {
			// Only the five document rows register this listener, so one case always sets category
			// before the equals calls below.
			String category = null;

			switch (v.getId()){
				case R.id.ll_ex_rk:
					category="RK";
					sqlString=new String();
					// The LEFT JOIN keeps every RK row; when no JBZL.INF1 matches BAR, the JBZL
					// columns are null and the worker writes empty cells for them. String.format
					// without arguments returns the text unchanged.
					sqlString = String.format("SELECT RK.*,JBZL.* from RK LEFT JOIN JBZL ON RK.BAR = JBZL.INF1 ");
					if(type.trim().equals("TXT")){
						// The timestamp makes the name unique per second; the extension follows
						// type.
						filename=getString(R.string.exp_file_rk)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
					}else{
						filename=getString(R.string.exp_file_rk)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
					}
					break;
				case  R.id.ll_ex_ck:
					category="CK";
					sqlString=new String();
					sqlString = String.format("SELECT CK.*,JBZL.* from CK LEFT JOIN JBZL ON CK.BAR = JBZL.INF1 ");
					if(type.trim().equals("TXT")){
						filename=getString(R.string.exp_file_ck)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
					}else{
						filename=getString(R.string.exp_file_ck)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
					}
					break;
				case  R.id.ll_ex_pd:
					category="PD";
					sqlString=new String();
					sqlString = String.format("SELECT PD.*,JBZL.* from PD LEFT JOIN JBZL ON PD.BAR = JBZL.INF1");
					if(type.trim().equals("TXT")){
						filename=getString(R.string.exp_file_pd)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
					}else{
						filename=getString(R.string.exp_file_pd)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
					}
					break;
				case  R.id.ll_ex_db:
					category="DB";
					sqlString=new String();
					sqlString = String.format("SELECT DB.*,JBZL.* from DB LEFT JOIN JBZL ON DB.BAR = JBZL.INF1");
					if(type.trim().equals("TXT")){
						filename=getString(R.string.exp_file_db)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
					}else{
						filename=getString(R.string.exp_file_db)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
					}
					break;
				case R.id.ll_ex_kc:
					category="KC";
					sqlString=new String();
					sqlString = String.format("SELECT KC.*,JBZL.* from KC LEFT JOIN JBZL ON KC.BAR = JBZL.INF1");
					if(type.trim().equals("TXT")){
						filename=getString(R.string.exp_file_kc)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
					}else{
						filename=getString(R.string.exp_file_kc)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
					}
					break;
				default:
			}
			//判断导出目录是否存在，若无则创建
			File dirPath, targetFile = null;
			// mkdir creates only the last level, so the parent of EXPORT_DIR has to exist already.
			dirPath = new File(Constants.EXPORT_DIR);
			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			targetFile = new File(Constants.EXPORT_DIR, filename);
			// Removes any file already at this name before the worker writes to it.
			if (targetFile.exists()) {targetFile.delete();}

			//得到数据，进行导出活动
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			// The query runs on the UI thread; the open cursor is handed to the worker through the
			// field.
			cursor = db.rawQuery(sqlString, null);
			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).
						setPositiveButton(R.string.nodata,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								/*nothing*/ }
						}).show();
				cursor.close();
				return;
			}
			// The shared INF, tital, tatialdata and format fields are switched to this category
			// here, before the thread starts; the worker only reads them.
			if (category.equals("RK")) {
				INF=INF_RK;
				tital=tital_rk;
				tatialdata=tatialdata_rk;
				format = Arrays.asList(FORMAT_RK);
			} else if (category.equals("CK")) {
				INF=INF_CK;
				tital=tital_ck;
				tatialdata=tatialdata_ck;
				format = Arrays.asList(FORMAT_CK);
			} else if (category.equals("PD")) {
				INF=INF_PD;
				tital=tital_pd;
				tatialdata=tatialdata_pd;
				format = Arrays.asList(FORMAT_PD);
			} else if (category.equals("DB")) {
				INF=INF_DB;
				tital=tital_db;
				tatialdata=tatialdata_db;
				format = Arrays.asList(FORMAT_DB);
			} else if (category.equals("KC")) {
				INF=INF_KC;
				tital=tital_kc;
				tatialdata=tatialdata_kc;
				format = Arrays.asList(FORMAT_KC);
			}

			// 是否包含隐藏的属性，提示
			String tmp = "";
			boolean isLock = false;
			// Maps each chosen index to its column name. Example: a child account hides INF7 and
			// the RK list contains "13"; INF_RK[13] is "INF7", so the export is locked and
			// tatialdata_rk.get(13) is listed. For CK, index 6 (SJ) is locked by the same flag.
			for (String s : tital) {
				if (!s.equals("-1")) {
					String tt = INF[Integer.parseInt(s)];
					if (cmd_INFArray_NO.contains(tt)) {
						isLock = true;
						tmp += tatialdata.get(Integer.parseInt(s)) + "\n";
					}
				}
			}
			// Any hidden column blocks the whole export, not just that column; the cursor is
			// closed since no worker will use it.
			if (isLock) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.sys_prompt)
						.setMessage(getString(R.string.tip_export_sub) + tmp)
						.setPositiveButton(R.string.sys_confirm, null)
						.create().show();
				cursor.close();
				return;
			}
			//创建导出线程
			Thread expThread = new Thread(expRunnable);
			expThread.start();
		}
	}
	private Runnable expRunnable = new Runnable() {
		public void run() {
			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				// proDia is created by the handler on message 1001, and the dismiss call at the
				// end of this runnable reads that field.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// Header texts in the user's column order, with the sentinel skipped; used for the TXT
			// header line and as the spreadsheet header row.
			List<String> tt = new ArrayList<>();
			for(String s:tital){
				if(!s.equals("-1")){//最后一个-1
					tt.add(tatialdata.get(Integer.parseInt(s)));
				}
			}
			// Format tokens in the same order as tt, so header i and format i describe the same
			// column.
			List<String> ff = new ArrayList<>();
			for(String s:tital){
				if(!s.equals("-1")){
					ff.add(format.get(Integer.parseInt(s)));
				}
			}

			// 文本时先写上抬头
			if(type.trim().equals("TXT")) {
				// Example: tt = [A, B, C] with separator "," gives "A,B,C"; no separator follows
				// the last text.
				String header="";
				for(int i=0;i<tt.size();i++){
					//每一列用一个sepString分开
					header=header+tt.get(i)+(i==tt.size()-1?"":sepString);
				}
				//写入抬头
				if(isHead){
					// Written before any row, so when present it is always the first line of the
					// file.
					WriteReadSD.write(header+"\r\n", filename, Constants.EXPORT_DIR);
				}
			}

			// Rows collect here only for spreadsheets; TXT rows go straight to the file inside the
			// loop.
			List<ArrayList<String>> list=new ArrayList<>();
			while(cursor.moveToNext()) {
				String string = "";
				ArrayList<String> tmparray = new ArrayList<>();
				// The loop breaks at the entry before the sentinel, so get(i+1) stays in range.
				// Example: tital ["0","1","-1"]. At i=0 BAR's value is added and, as "1" follows,
				// a separator. At i=1 NUM's value is added and, as "-1" follows, the loop breaks,
				// giving "bar,num".
				for(int i=0;i<tital.size();i++){
					System.out.println("抬头是:"+tital.get(i+1).trim());

					if(!tital.get(i).trim().equals("-1")){
						//导出的是否有值，有则加入，无则加空值
						if (cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])) != null) {

							tmparray.add(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
							// Only the TXT line gets the number through SYS.doubleTranStr; the
							// spreadsheet cell added just above keeps the raw trimmed text.
							if (INF[Integer.parseInt(tital.get(i).trim())].equals("NUM")) {
								String tmp_value = cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
								// A whole quantity is written without ".0"; a fraction stays
								tmp_value = SYS.doubleTranStr(Double.parseDouble(tmp_value));
								string = string + tmp_value;
							}else{
								string = string + cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
							}
							System.out.println("导出的数据是:"+INF[Integer.parseInt(tital.get(i).trim())]+string);

						}else{
							string=string+"";
							tmparray.add("");
						}
					}
					// The separator is placed between values only, so no line ends with one.
					if(tital.get(i+1).trim().equals("-1")){
						break;
					}else if(!tital.get(i+1).trim().equals("-1")){
						string=string+sepString;
					}
				}
				if(type.trim().equals("TXT")){
					WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);
				}else{
					list.add(tmparray);
				}


				// One progress tick per row, matching the maximum of cursor.getCount() set on
				// message 1001.
				mHandler.sendEmptyMessage(0);
			}
			Log.e("tt",tt.toString());
			Log.e("tital",tital.toString());
			Log.e("tatialdata",tatialdata.toString());
			Log.e("format",format.toString());
			// writeXLS gets the full path, the collected rows, the ordered headers tt, the ordered
			// formats ff and the header flag; a type other than "EXCEL" or "TXT" produces no file.
			if(type.trim().equals("EXCEL")) {
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list,tt,ff, isHead);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);

			// Dismissed after the completion message is queued; the handler's result dialog is a
			// separate dialog.
			proDia.dismiss();

			// Closed last, after every read of this cursor in this runnable.
			cursor.close();
		}
	};
/**********************************************************************************************************************/


	// 导出资料 监听器
	private View.OnClickListener zlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//判断导出目录是否存在，若无则创建
			File dirPath, targetFile = null;
			// The name is built before the directory check so targetFile can be tested for an
			// existing file.
			if(type.trim().equals("TXT")){
				filename=getString(R.string.exp_file_zl)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}else{
				filename=getString(R.string.exp_file_zl)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}
			dirPath = new File(Constants.EXPORT_DIR);
			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			if (targetFile.exists()) {targetFile.delete();}

			//得到数据，进行导出活动
			String sqlString = "SELECT * FROM JBZL";
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			cursor = db.rawQuery(sqlString, null);

			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/*nothing*/
					}
				}).show();
				cursor.close();
				return;
			}

			// 是否包含隐藏的属性，提示
			String tmp = "";
			boolean isLock = false;
			// Checks by position: INF_ALL[i] pairs with infdata.get(i). Since this export always
			// writes every column, any hidden attribute from INF3 on blocks it.
			for(int i=0; i<INF_ALL.length; i++){
				if (cmd_INFArray_NO.contains(INF_ALL[i])){
					isLock = true;
					tmp += infdata.get(i) + "\n";
				}
			}
			if (isLock) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.sys_prompt)
						.setMessage(getString(R.string.tip_export_sub) + tmp)
						.setPositiveButton(R.string.sys_confirm, null)
						.create().show();
				cursor.close();
				return;
			}

			//创建导出线程
			Thread zlThread = new Thread(zlRunnable);
			zlThread.start();
		}
	};


	private Runnable zlRunnable = new Runnable() {
		public void run() {
			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// 文本时先写上抬头
			if(type.trim().equals("TXT")) {
				String header="";
				// The header comes from infdata, database titles or the eleven fallback labels.
				for(int i=0;i<infdata.size();i++){
					//每一列用一个sepString分开
					header=header+infdata.get(i)+(i==infdata.size()-1?"":sepString);
				}
				//写入抬头
				if(isHead){
					WriteReadSD.write(header+"\r\n", filename, Constants.EXPORT_DIR);
				}
			}
			List<ArrayList<String>> list=new ArrayList<>();
			while(cursor.moveToNext()) {
				if(type.trim().equals("EXCEL")){
					ArrayList<String> tmparray_EXCEL=new ArrayList<>();
					// Each row holds INF1..INF11 in fixed order, whatever the header list holds.
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF1")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF2")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF3")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF4")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF5")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF6")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF7")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF8")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF9")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF10")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("INF11")).toString().trim());
					list.add(tmparray_EXCEL);
				}else{
					// Eleven values joined by sepString with no trailing separator, written
					// straight to the file.
					String string =cursor.getString(cursor.getColumnIndex("INF1")).toString().trim()+sepString+
							cursor.getString(cursor.getColumnIndex("INF2")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF3")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF4")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF5")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF6")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF7")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF8")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF9")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF10")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("INF11")).toString().trim() ;
					System.out.println(string);
					WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);
				}
				mHandler.sendEmptyMessage(0);
			}
			//判断是否是EXCEL类型，再做处理
			if(type.trim().equals("EXCEL")) {
				// This writeXLS call passes no format list, unlike the document export.
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list,infdata, isHead);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);

			// The cursor is closed only after the progress dialog is dismissed; no other code
			// closes it once the worker runs.
			proDia.dismiss();
			cursor.close();
		}
	};

	// 导出供应商 监听器
	private View.OnClickListener gysClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//判断导出目录是否存在，若无则创建
			File dirPath, targetFile = null;
			if(type.trim().equals("TXT")){
				filename=getString(R.string.exp_file_gys)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}else{
				filename=getString(R.string.exp_file_gys)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}
			dirPath = new File(Constants.EXPORT_DIR);

			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			if (targetFile.exists()) {targetFile.delete();}

			//得到数据，进行导出活动
			String sqlString = "SELECT * FROM GYS";
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			cursor = db.rawQuery(sqlString, null);
			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/*nothing*/
					}
				}).show();
				cursor.close();
				return;
			}

			//创建导出线程
			Thread gysThread = new Thread(gysRunnable);
			gysThread.start();
		}
	};


	private Runnable gysRunnable = new Runnable() {
		public void run() {
			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// 文本时先写上抬头
			if(type.trim().equals("TXT")) {
				String header="";
				// The header count follows gysInfdata, while every row below holds exactly twelve
				// values.
				for(int i=0;i<gysInfdata.size();i++){
					//每一列用一个sepString分开
					header=header+gysInfdata.get(i)+(i==gysInfdata.size()-1?"":sepString);
				}
				//写入抬头
				if(isHead){
					WriteReadSD.write(header+"\r\n", filename, Constants.EXPORT_DIR);
				}
			}
			List<ArrayList<String>> list=new ArrayList<>();
			while(cursor.moveToNext()) {
				if(type.trim().equals("EXCEL")){
					ArrayList<String> tmparray_EXCEL=new ArrayList<>();
					// Twelve columns, in the same order as the fallback gysInfdata headers, so
					// header i names column i when the fallback applies.
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("GYSBH")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("Name")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("PinYin")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("DWDH")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("LXR")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("LXDH")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("QCQK")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("Mail")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("QQ")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("WeChat")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("Remark")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("Addr")).toString().trim());
					list.add(tmparray_EXCEL);
				}else{
					// Same twelve columns joined by sepString, one line per supplier row.
					String string =cursor.getString(cursor.getColumnIndex("GYSBH")).toString().trim()+sepString+
							cursor.getString(cursor.getColumnIndex("Name")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("PinYin")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("DWDH")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("LXR")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("LXDH")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("QCQK")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("Mail")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("QQ")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("WeChat")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("Remark")).toString().trim() +sepString +
							cursor.getString(cursor.getColumnIndex("Addr")).toString().trim();
					System.out.println(string);
					WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);
				}
				mHandler.sendEmptyMessage(0);
			}
			//判断是否是EXCEL类型，再做处理
			if(type.trim().equals("EXCEL")) {
				// Spreadsheet output with gysInfdata as the header row.
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list,gysInfdata, isHead);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);
			proDia.dismiss();
			cursor.close();
		}
	};





	// 导出客户 监听器
	private View.OnClickListener khClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//判断导出目录是否存在，若无则创建
			File dirPath, targetFile = null;
			if(type.trim().equals("TXT")){
				filename=getString(R.string.exp_file_kh)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}else{
				filename=getString(R.string.exp_file_kh)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}
			dirPath = new File(Constants.EXPORT_DIR);

			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			if (targetFile.exists()) {targetFile.delete();}

			//得到数据，进行导出活动
			String sqlString = "SELECT * FROM KH";
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			cursor = db.rawQuery(sqlString, null);
			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/*nothing*/
					}
				}).show();
				cursor.close();
				return;
			}

			//创建导出线程
			Thread khThread = new Thread(khRunnable);
			khThread.start();
		}
	};


	private Runnable khRunnable = new Runnable() {
		public void run() {
			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// 文本时先写上抬头
			if(type.trim().equals("TXT")) {
				String header="";
				// Header texts from khInfdata, joined like the other TXT headers.
				for(int i=0;i<khInfdata.size();i++){
					//每一列用一个sepString分开
					header=header+khInfdata.get(i)+(i==khInfdata.size()-1?"":sepString);
				}
				//写入抬头
				if(isHead){
					WriteReadSD.write(header+"\r\n", filename, Constants.EXPORT_DIR);
				}
			}
			List<ArrayList<String>> list=new ArrayList<>();
			while(cursor.moveToNext()) {
				if(type.trim().equals("EXCEL")){
					ArrayList<String> tmparray_EXCEL=new ArrayList<>();
					// Twelve fixed KH columns, in the same order as the fallback khInfdata
					// headers.
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("KHBH")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("NAME")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("PINGYIN")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("COMPANY")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("OFFICE")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("PHONE")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("ADDRESS")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("EMAIL")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("QQ")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("WECHAT")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("BZ1")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("BZ2")).toString().trim());
					list.add(tmparray_EXCEL);
				}else{
					// The TXT line holds the same twelve values in the same order as the
					// spreadsheet row.
					String string =cursor.getString(cursor.getColumnIndex("KHBH")).toString().trim()+sepString+
							cursor.getString(cursor.getColumnIndex("NAME")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("PINGYIN")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("COMPANY")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("OFFICE")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("PHONE")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("ADDRESS")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("EMAIL")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("QQ")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("WECHAT")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("BZ1")).toString().trim()+ sepString  +
							cursor.getString(cursor.getColumnIndex("BZ2")).toString().trim() ;
					System.out.println(string);
					WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);
				}
				mHandler.sendEmptyMessage(0);
			}
			//判断是否是EXCEL类型，再做处理
			if(type.trim().equals("EXCEL")) {
				// Spreadsheet output with khInfdata as the header row.
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list,khInfdata, isHead);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);
			proDia.dismiss();
			cursor.close();
		}
	};

	/**
	 * 仓库数据导出
	 */
	// 导出仓库 监听器
	private View.OnClickListener warehouseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//判断导出目录是否存在，若无则创建
			File dirPath, targetFile = null;
			if(type.trim().equals("TXT")){
				filename=getString(R.string.exp_file_store)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}else{
				filename=getString(R.string.exp_file_store)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".xls";
				targetFile = new File(Constants.EXPORT_DIR, filename);
			}
			dirPath = new File(Constants.EXPORT_DIR);

			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			if (targetFile.exists()) {targetFile.delete();}

			//得到数据，进行导出活动
			String sqlString = "SELECT * FROM STORE";
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			cursor = db.rawQuery(sqlString, null);
			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/*nothing*/
					}
				}).show();
				cursor.close();
				return;
			}

			//创建导出线程
			Thread warehouseThread = new Thread(warehouseRunnable);
			warehouseThread.start();
		}
	};

	private Runnable warehouseRunnable = new Runnable() {
		public void run() {
			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// 文本时先写上抬头
			if(type.trim().equals("TXT")) {
				String header="";
				for(int i=0;i<warehouseInfdata.size();i++){
					//每一列用一个sepString分开
					header=header+warehouseInfdata.get(i)+(i==warehouseInfdata.size()-1?"":sepString);
				}
				//写入抬头
				if(isHead){
					WriteReadSD.write(header+"\r\n", filename, Constants.EXPORT_DIR);
				}
			}
			List<ArrayList<String>> list=new ArrayList<>();
			while(cursor.moveToNext()) {
				if(type.trim().equals("EXCEL")){
					ArrayList<String> tmparray_EXCEL=new ArrayList<>();
					// Two cells per row, STORE then ADDR, matching the two warehouseInfdata
					// headers.
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("STORE")).toString().trim());
					tmparray_EXCEL.add(cursor.getString(cursor.getColumnIndex("ADDR")).toString().trim());
					list.add(tmparray_EXCEL);
				}else{
					// One line per warehouse: name, separator, address.
					String string =cursor.getString(cursor.getColumnIndex("STORE")).toString().trim()+sepString+
							cursor.getString(cursor.getColumnIndex("ADDR")).toString().trim();
					System.out.println(string);
					WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);

				}
				mHandler.sendEmptyMessage(0);
			}
			//判断是否是EXCEL类型，再做处理
			if(type.trim().equals("EXCEL")) {
				// Spreadsheet output with warehouseInfdata as the header row.
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list,warehouseInfdata, isHead);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);
			proDia.dismiss();
			cursor.close();
		}
	};


	/********************************************************************************/
	// 导出数据-同步 监听器
	private View.OnClickListener wcClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Always a .txt name, whatever the EXP type, since this export writes only plain
			// lines.
			filename=getString(R.string.exp_file_unsynchronized)+"_"+ TimeUtil.getFormatTime_yyyyMMddHHmmss()+".txt";
			File targetFile = new File(Constants.EXPORT_DIR, filename);

			//判断导出目录是否存在，若无则创建
			File dirPath;
			dirPath = new File(Constants.EXPORT_DIR);
			if (!dirPath.exists() || !dirPath.isDirectory()) {
				dirPath.mkdir();
			}
			if (targetFile.exists()) {
				targetFile.delete();
			}

			// Reset before the query so the count covers this export only.
			count=0;
			//得到数据，进行导出活动
			String sqlString = "SELECT * FROM SENT where ISsent='1'";
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
			cursor = db.rawQuery(sqlString, null);
			// 没有数据时提示
			if (cursor.getCount() == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/*nothing*/
					}
				}).show();
				cursor.close();
				return;
			}

			//创建导出线程
			Thread wcThread = new Thread(wcRunnable);
			wcThread.start();


		}
	};


	private Runnable wcRunnable = new Runnable() {
		public void run() {

			// 发送初始化进度条消息
			mHandler.sendEmptyMessage(1001);

			// 当记录数小于 200 时候，延时显示对话框，反正速度快。
			if (cursor.getCount() < 200) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// One BAR value per line with no header line, even when isHead is true; count tallies
			// the rows written.
			while(cursor.moveToNext()) {
				count++;
				StringBuilder stringBuilder=new StringBuilder();

				String string =cursor.getString(cursor.getColumnIndex("BAR")).toString().trim();
				WriteReadSD.write(string+"\r\n", filename, Constants.EXPORT_DIR);

				mHandler.sendEmptyMessage(0);
			}

			// 导出完毕，发送完成消息 同时传递文本路径信息
			android.os.Message msg = new android.os.Message();
			msg.what = 0x6e;
			msg.obj = filename;
			mHandler.sendMessage(msg);
			proDia.dismiss();
			cursor.close();
		}
	};

	// 后退键监听器
	private View.OnClickListener blackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Created during construction on the main thread, so its messages run there; both the click
	 * listeners and the worker threads send to it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					// A new dialog is made for every export; it cannot be cancelled, so it stays
					// until the worker dismisses it.
					proDia = new ProgressDialog(mContext);
					proDia.setTitle(getString(R.string.exp_dialog_title));
					proDia.setMessage(getString(R.string.exp_dialog_wait));
					proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					proDia.setCancelable(false);
					proDia.show();
					// 重置进度条
					proDia.incrementProgressBy(-proDia.getProgress());
					proDia.setMax(cursor.getCount());
					break;
				case 0:
					//刷新
					proDia.incrementProgressBy(1);
					break;
				case 110:
					//刷新媒体库
					if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								MediaScannerConnection.scanFile(mContext,
										new String[]{Constants.EXPORT_DIR + File.separator + filename},
										null,
										new MediaScannerConnection.OnScanCompletedListener() {

											public void onScanCompleted(String path, Uri uri) {
												Log.i(TAG, "Finished scanning " + path);
											}
										});
							}
						}, 500);
					}
					// The name comes from the message; the final local shadows the field so the
					// button listeners below keep this export's name.
					String mfilename = (String) msg.obj;
					final String filename = mfilename;

					//用来显示消息的 LinearLayout
					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					TextView messgeText = new TextView(mContext);
					// The total shown is the shared cursor's row count, not the count field.
					messgeText.setText("共导出" + cursor.getCount() + "条数据\n"+getString(R.string.dCts));
					TextView messgeText2 = new TextView(mContext);
					messgeText2.setTextColor(getResources().getColor(R.color.red));
					messgeText2.setText(filename);

					Button btn = new Button(mContext);
					btn.setText("分享");
					// Bounds are set from the drawable's minimum size before it is placed at both
					// ends of the share button; the same drawable is reused for the upload button.
					Drawable drawable= getResources().getDrawable(R.drawable.ic_share_white_36dp);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					btn.setCompoundDrawables(drawable,null,drawable,null);
					btn.setGravity(Gravity.CENTER);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userfilepath = Constants.EXPORT_DIR + "/" + filename;
							// Shares the full path of the exported file through ShareUtil.
							ShareUtil.shareFile(mContext, userfilepath);// 分享文件
						}
					});

					TextView messgeText3 = new TextView(mContext);
					Button button_send_jzzz = new Button(mContext);
					button_send_jzzz.setText("上传到 云中转站");
					button_send_jzzz.setCompoundDrawables(drawable,null,drawable,null);
					button_send_jzzz.setGravity(Gravity.CENTER);
					button_send_jzzz.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userfilepath = Constants.EXPORT_DIR + "/" + filename;
							Intent intent_jzzz = new Intent(Intent.ACTION_VIEW);
							// The full file path goes into the filename query parameter of a
							// custom-scheme URI. When no activity handles it, a toast is shown
							// instead of a crash.
							intent_jzzz.setData(Uri.parse("zzz://page/upload?filename="+userfilepath));
							intent_jzzz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent_jzzz);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, "云中转站 未安装！", Toast.LENGTH_SHORT).show();
							}

						}
					});

					ll.addView(messgeText);
					ll.addView(messgeText2);
					ll.addView(btn);
					// The upload button is added only when a specific package is installed and the
					// device model starts with "RS-".
					if((PackageUtil.isAppInstalled(mContext,"com.rskj.commmonitor"))&&(Build.MODEL.startsWith("RS-"))){ //是否安装指定的APP
						ll.addView(button_send_jzzz);
					}
					// An empty text view closes the layout below the buttons.
					ll.addView(messgeText3);

					// The confirm button has no listener; it only closes the dialog.
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.sys_prompt)
							.setView(ll)
							.setPositiveButton(R.string.sys_confirm, null)
							.create().show();
					break;
				default:
					break;
			}
		}

	};

}
