/*
 * Shows and edits one customer record from the SQLite table KH, in either add or update mode
 * picked by the "mode" intent extra. onCreate wires the views, loads field titles, adds a
 * server-status fragment and then fills the form, either from the database or as a blank form. The
 * save button sends the form to addKH or saveKH depending on mode. Both read the twelve fields
 * into the shared arr buffer, write the row, mirror it through SentDao and refresh the two
 * counters through myHandler. Enter and Next keys move focus along a fixed chain, and the last
 * field presses save. The change flag decides whether leaving returns RESULT_OK.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.PingyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the callback target of the embedded ServerStateFragment, so server events can
 * update this screen.
 */
public class KHDetailActivity extends BaseActivity implements View.OnClickListener,ServerStateFragment.ServerOnCallback {
	private final  String TAG = "KHDetailActivity";
	/**
	 * Message code that myHandler handles by reloading and redrawing the two sent counters.
	 */
	protected static final int SENT_CHANGE = 0;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Context mContext;
	private ImageButton back,add;
	private TextView title, tv_bz1, tv_bz2, tv_company, tv_office,tv_pinyin,tv_khbh,
			tv_wechat, tv_qq, tv_email, tv_address, tv_phone,tv_name;
	private EditText et_khbh, et_bz1, et_bz2, et_company,et_pinyin, et_office,et_name,
			et_wechat, et_qq, et_email, et_address, et_phone;
	private Button btn_save;
	private Button btn_delete;
	/**
	 * Customer code of the row currently shown. saveKH uses it as the WHERE key, so it must be
	 * updated whenever the stored code changes.
	 */
	private String khbhStr="";
	/**
	 * Field titles read from KHDao; replaced in initData before any use.
	 */
	private List<String> infTilte= new ArrayList<String>();;
	private int size=0;
	/**
	 * Twelve display titles indexed like arr: 0 is the code, 3 the company, and so on. Validation
	 * messages build their text from bufx[0] and bufx[3].
	 */
	private String[] bufx= null;
	/**
	 * Shared buffer of the twelve column values in the order KHBH, NAME, PINGYIN, COMPANY, OFFICE,
	 * PHONE, ADDRESS, EMAIL, QQ, WECHAT, BZ1, BZ2. It is overwritten by searchINF, addKH and
	 * saveKH.
	 */
	private String[] arr= new String[12];;
	private TextView tv_wc,tv_yc;
	
	/**
	 * Stays 0 if the intent carries a mode other than MODE_ADD or MODE_UPDATE. In that case the
	 * save button does nothing.
	 */
	private int mode=0;         //界面初始状态
	/**
	 * Once true, leaving through ibtn_back, the back key or a delete returns RESULT_OK to the
	 * caller.
	 */
	private boolean change=false;//数据是否有过增删改
	public static final int MODE_ADD = 1;    //新增
	public static final int MODE_UPDATE = 2; //修改
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ServerStateFragment serverStateFragment;  //服务器状态信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData and the mode-specific setup, because both write into
		// the views it looks up.
		setContentView(R.layout.activity_kh_detail);
		mContext=this;
		initView();
		initData();
		// The fragment is told isSearchOnly=false and placed in R.id.content_server. It reports
		// back through serverResult.
		fm = getSupportFragmentManager();//初始化服务器连接状态信息；
		ft = fm.beginTransaction();
		serverStateFragment = new ServerStateFragment();
		Bundle bundle= new Bundle();
		bundle.putBoolean("isSearchOnly",false);
		serverStateFragment.setArguments(bundle);
		ft.replace(R.id.content_server, serverStateFragment);
		ft.commit();	
		// getExtras() must be non-null here, so the caller has to supply "mode". Update mode also
		// reads "KHBH" inside initData_update; add mode reads it here and may leave it empty.
		mode=this.getIntent().getExtras().getInt("mode");
		if(mode==MODE_UPDATE){
			initView_update();	
			initData_update();
		}
		else if(mode==MODE_ADD){
			initView_add();
			khbhStr= this.getIntent().getExtras().getString("KHBH");	
			initData_add(khbhStr);	
		}
	}
	
	/**
	 * 初始化UI(客户信息)
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		add = (ImageButton) findViewById(R.id.ibtn_add);
		add.setOnClickListener(this);
		tv_wc = (TextView) findViewById(R.id.tv_wc);
		// Unsent count is total minus sent, e.g. getSentall()=10 and getSentpovit()=4 gives WC:6
		// and YC:4.
		tv_wc.setText(getString(R.string.scan_WC)+":"+(MainActivity.getSentall()-MainActivity.getSentpovit()));
		tv_yc = (TextView) findViewById(R.id.tv_yc);
		tv_yc.setText(getString(R.string.scan_YC)+":"+MainActivity.getSentpovit());
		tv_khbh = (TextView) findViewById(R.id.tv_khbh);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pinyin = (TextView) findViewById(R.id.tv_pinyin);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_office = (TextView) findViewById(R.id.tv_office);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_bz1 = (TextView) findViewById(R.id.tv_bz1);
		tv_bz2 = (TextView) findViewById(R.id.tv_bz2);
		
		// Each editable field except et_pinyin gets one InputProcess. It acts as text watcher,
		// editor-action listener and key listener, so Enter or Next moves focus through forward.
		et_khbh = (EditText) findViewById(R.id.et_khbh);
		InputProcess see_khbh=new InputProcess(et_khbh);
		et_khbh.addTextChangedListener(see_khbh);//设置EditText值改变监听器	
		et_khbh.setOnEditorActionListener(see_khbh);//监听虚拟键盘回车键
		et_khbh.setOnKeyListener(see_khbh);//监听输入
		
		et_name = (EditText) findViewById(R.id.et_name);
		InputProcess see_name=new InputProcess(et_name);
		et_name.addTextChangedListener(see_name);//设置EditText值改变监听器	
		et_name.setOnEditorActionListener(see_name);//监听虚拟键盘回车键
		et_name.setOnKeyListener(see_name);//监听输入
		
		// No listener here: its text is written by the name watcher whenever et_name changes.
		et_pinyin = (EditText) findViewById(R.id.et_pinyin);
		
		et_company = (EditText) findViewById(R.id.et_company);
		InputProcess see_company=new InputProcess(et_company);
		et_company.addTextChangedListener(see_company);//设置EditText值改变监听器	
		et_company.setOnEditorActionListener(see_company);//监听虚拟键盘回车键
		et_company.setOnKeyListener(see_company);//监听输入
		
		et_office = (EditText) findViewById(R.id.et_office);
		InputProcess see_office=new InputProcess(et_office);
		et_office.addTextChangedListener(see_office);//设置EditText值改变监听器	
		et_office.setOnEditorActionListener(see_office);//监听虚拟键盘回车键
		et_office.setOnKeyListener(see_office);//监听输入
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		InputProcess see_phone=new InputProcess(et_phone);
		et_phone.addTextChangedListener(see_phone);//设置EditText值改变监听器	
		et_phone.setOnEditorActionListener(see_phone);//监听虚拟键盘回车键
		et_phone.setOnKeyListener(see_phone);//监听输入
		
		et_address = (EditText) findViewById(R.id.et_address);
		InputProcess see_address=new InputProcess(et_address);
		et_address.addTextChangedListener(see_address);//设置EditText值改变监听器	
		et_address.setOnEditorActionListener(see_address);//监听虚拟键盘回车键
		et_address.setOnKeyListener(see_address);//监听输入
		
		et_email = (EditText) findViewById(R.id.et_email);
		InputProcess see_email=new InputProcess(et_email);
		et_email.addTextChangedListener(see_email);//设置EditText值改变监听器	
		et_email.setOnEditorActionListener(see_email);//监听虚拟键盘回车键
		et_email.setOnKeyListener(see_email);//监听输入
		
		et_qq = (EditText) findViewById(R.id.et_qq);
		InputProcess see_qq=new InputProcess(et_qq);
		et_qq.addTextChangedListener(see_qq);//设置EditText值改变监听器	
		et_qq.setOnEditorActionListener(see_qq);//监听虚拟键盘回车键
		et_qq.setOnKeyListener(see_qq);//监听输入
		
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		InputProcess see_wechat=new InputProcess(et_wechat);
		et_wechat.addTextChangedListener(see_wechat);//设置EditText值改变监听器	
		et_wechat.setOnEditorActionListener(see_wechat);//监听虚拟键盘回车键
		et_wechat.setOnKeyListener(see_wechat);//监听输入
		
		et_bz1 = (EditText) findViewById(R.id.et_bz1);
		InputProcess see_bz1=new InputProcess(et_bz1);
		et_bz1.addTextChangedListener(see_bz1);//设置EditText值改变监听器	
		et_bz1.setOnEditorActionListener(see_bz1);//监听虚拟键盘回车键
		et_bz1.setOnKeyListener(see_bz1);//监听输入
		
		et_bz2 = (EditText) findViewById(R.id.et_bz2);
		InputProcess see_bz2=new InputProcess(et_bz2);
		et_bz2.addTextChangedListener(see_bz2);//设置EditText值改变监听器	
		et_bz2.setOnEditorActionListener(see_bz2);//监听虚拟键盘回车键
		et_bz2.setOnKeyListener(see_bz2);//监听输入
		
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}
	
	/**初始化资料选项标题*/
	private void initData(){
		// Titles from the database win if there are any. The list must then hold at least twelve
		// entries, or the indexing below throws.
		infTilte= new KHDao(mContext).serarchKHTitle();
		size=infTilte.size();
		// With no stored titles, the localized default labels are used in the same twelve-slot
		// order.
		if(size>0) bufx = infTilte.toArray(new String[size]);
		else{
			bufx = new String[]{getString(R.string.kh_KHBH), getString(R.string.kh_NAME), getString(R.string.kh_PINGYIN),
					getString(R.string.kh_COMPANY), getString(R.string.kh_OFFICE), getString(R.string.kh_PHONE),
					getString(R.string.kh_ADDRESS), getString(R.string.kh_EMAIL), getString(R.string.kh_QQ),
					getString(R.string.kh_WECHAT), getString(R.string.kh_BZ1), getString(R.string.kh_BZ2)};}
		tv_khbh.setText(bufx[0]);
		tv_name.setText(bufx[1]);
		tv_pinyin.setText(bufx[2]);
		tv_company.setText(bufx[3]);
		tv_office.setText(bufx[4]);
		tv_phone.setText(bufx[5]);
		tv_address.setText(bufx[6]);
		tv_email.setText(bufx[7]);
		tv_qq.setText(bufx[8]);
		tv_wechat.setText(bufx[9]);
		tv_bz1.setText(bufx[10]);
		tv_bz2.setText(bufx[11]);
	}
	
	/**
	 * Update mode locks the code field, because saves are keyed on the stored code, and it shows
	 * the add and delete buttons.
	 */
	private void initView_update(){  //初始化UI（修改跟新客户信息）
		title.setText(getString(R.string.manage_kh_detail_title));
		add.setVisibility(View.VISIBLE);
		btn_delete.setVisibility(View.VISIBLE);
		et_khbh.setEnabled(false);
		et_khbh.setFocusable(false);
		et_khbh.setFocusableInTouchMode(false);
	}
	
	/**
	 * Add mode unlocks the code field, hides add and delete, and puts the cursor in the code
	 * field.
	 */
	private void initView_add(){  //初始化UI（新增客户信息）
		title.setText(getString(R.string.manage_kh_add_title));
		add.setVisibility(View.INVISIBLE);
		btn_delete.setVisibility(View.INVISIBLE);
		et_khbh.setEnabled(true);
		et_khbh.setFocusable(true);
		et_khbh.setFocusableInTouchMode(true);
		et_khbh.requestFocus();
	}
	
	private void initData_update(){
		khbhStr= this.getIntent().getExtras().getString("KHBH");
		searchINF(khbhStr);
	}
	
	/**
	 * A non-empty code, e.g. from a scan, pre-fills the code and tries to load an existing row. An
	 * empty or null code clears every field for a fresh entry.
	 */
	private void initData_add(String str){//判断扫描是否有效
		if (!TextUtils.isEmpty(str)) {
			et_khbh.setText(str);
			searchINF(str);
		} else {//清空客户信息
			et_khbh.setText("");			
			et_name.setText("");
			et_pinyin.setText("");
			et_company.setText("");
			et_office.setText("");
			et_phone.setText("");
			et_address.setText("");
			et_email.setText("");
			et_qq.setText("");
			et_wechat.setText("");
			et_bz1.setText("");
			et_bz2.setText("");
		}
	}
	
	/**
	 * Loads the row whose KHBH exactly matches the trimmed code and copies its twelve columns into
	 * arr and the edit fields. A column holding the literal text "(null)" is shown as empty. With
	 * no match, the code is kept in et_khbh and a not-found toast appears. Any exception,
	 * including a null code, is only printed.
	 */
	private void searchINF(String khbh){
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = null;
		try {
			String selection = " KHBH = ? ";//限定查询条件
			String [] com = {"KHBH", "NAME", "PINGYIN", "COMPANY", "OFFICE","PHONE", 
					"ADDRESS", "EMAIL", "QQ","WECHAT", "BZ1","BZ2"};//限定查询列 
			String [] arg4 = {khbh.trim()};//精确查找
			// The query names the twelve columns explicitly, so getColumnIndex below finds each of
			// them.
			cursor = db.query("KH", com, selection, arg4, null, null, null);//执行查询							
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				arr[0]=cursor.getString(cursor.getColumnIndex("KHBH")).toString();
				arr[1]=cursor.getString(cursor.getColumnIndex("NAME")).toString();
				arr[2]=cursor.getString(cursor.getColumnIndex("PINGYIN")).toString();
				arr[3]=cursor.getString(cursor.getColumnIndex("COMPANY")).toString();
				arr[4]=cursor.getString(cursor.getColumnIndex("OFFICE")).toString();
				arr[5]=cursor.getString(cursor.getColumnIndex("PHONE")).toString();
				arr[6]=cursor.getString(cursor.getColumnIndex("ADDRESS")).toString();
				arr[7]=cursor.getString(cursor.getColumnIndex("EMAIL")).toString();
				arr[8]=cursor.getString(cursor.getColumnIndex("QQ")).toString();
				arr[9]=cursor.getString(cursor.getColumnIndex("WECHAT")).toString();
				arr[10]=cursor.getString(cursor.getColumnIndex("BZ1")).toString();
				arr[11]=cursor.getString(cursor.getColumnIndex("BZ2")).toString();
				et_khbh.setText(arr[0].equals("(null)") ? "" : arr[0]);
				et_name.setText(arr[1].equals("(null)") ? "" : arr[1]);
				et_pinyin.setText(arr[2].equals("(null)") ? "" : arr[2]);
				et_company.setText(arr[3].equals("(null)") ? "" : arr[3]);
				et_office.setText(arr[4].equals("(null)") ? "" : arr[4]);
				et_phone.setText(arr[5].equals("(null)") ? "" : arr[5]);
				et_address.setText(arr[6].equals("(null)") ? "" : arr[6]);
				et_email.setText(arr[7].equals("(null)") ? "" : arr[7]);
				et_qq.setText(arr[8].equals("(null)") ? "" : arr[8]);
				et_wechat.setText(arr[9].equals("(null)") ? "" : arr[9]);
				et_bz1.setText(arr[10].equals("(null)") ? "" : arr[10]);
				et_bz2.setText(arr[11].equals("(null)") ? "" : arr[11]);
			}
			else{
				et_khbh.setText(khbh);
				Toast.makeText(mContext, R.string.NOinft,Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cursor and database are closed here whether the lookup succeeded, found nothing or
			// threw.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * <p>服务器回调函数</p>
	 */
	@Override
	public void serverResult(int flag, String result) {
		// Flags 5 and 6 just toast the server's text. Flag 4 posts SENT_CHANGE to myHandler, so
		// the counter redraw runs on the handler's thread instead of in the callback.
		switch (flag) {
		case 5:
			Toast.makeText(mContext,result,Toast.LENGTH_SHORT).show();
			break;			
		case 4:
			//直接修改控件视图
			myHandler.sendEmptyMessage(SENT_CHANGE);
			break;
		case 6:
			Toast.makeText(mContext,result,Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main thread's looper and can touch views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENT_CHANGE:	
				// initSentData reloads the totals before both labels are redrawn with the same
				// formula as in initView.
				MainActivity.initSentData(mContext);//初始化数据计数
				tv_wc.setText(getString(R.string.scan_WC)+":"+(MainActivity.getSentall()-MainActivity.getSentpovit()));
				tv_yc.setText(getString(R.string.scan_YC)+":"+MainActivity.getSentpovit());
				break;
			default:
				break;
			}
		};
	};
	
	/**输入框回车（或换行）后转向（TAB）
	 */
	private void forward(int id) {
		Log.i(TAG,"forward");
		//目标输入框不可编辑时顺延到下一个输入框
		switch (id) {
		case R.id.et_khbh:
			try {
				if(findViewById(R.id.et_company).isEnabled()){ //判断是否可编辑	
					findViewById(R.id.et_company).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_company:
			try {
				if(findViewById(R.id.et_name).isEnabled()){ 	
					findViewById(R.id.et_name).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_name:
			try {
				if(findViewById(R.id.et_office).isEnabled()){ 	
					findViewById(R.id.et_office).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_office:
			try {
				if(findViewById(R.id.et_phone).isEnabled()){ 	
					findViewById(R.id.et_phone).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_phone:
			try {
				if(findViewById(R.id.et_address).isEnabled()){ 	
					findViewById(R.id.et_address).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_address:
			try {
				if(findViewById(R.id.et_email).isEnabled()){ 	
					findViewById(R.id.et_email).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_email:
			try {
				if(findViewById(R.id.et_qq).isEnabled()){ 	
					findViewById(R.id.et_qq).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_qq:
			try {
				if(findViewById(R.id.et_wechat).isEnabled()){ 	
					findViewById(R.id.et_wechat).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_wechat:
			try {
				if(findViewById(R.id.et_bz1).isEnabled()){ 	
					findViewById(R.id.et_bz1).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		case R.id.et_bz1:
			try {
				if(findViewById(R.id.et_bz2).isEnabled()){ 	
					findViewById(R.id.et_bz2).requestFocus();
					return;
				}
			} catch (Exception e) {
				return;
			}
		// The last field, or a fall-through reaching it, clicks save when it is enabled and then
		// hides the soft keyboard for whichever view has focus. Exceptions here are swallowed.
		case R.id.et_bz2:
			try {
				Log.i(TAG,"触发保存按钮");
				if(findViewById(R.id.btn_save).isEnabled()){ 	
					findViewById(R.id.btn_save).performClick();//触发按钮操作	
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		            //获取当前获得焦点的View关闭软件盘 
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation before deleting the row whose KHBH equals the given code. Cancel does
	 * nothing.
	 */
	private void deleteKH(String barcodes) {	
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.sys_prompt))
				.setMessage(getString(R.string.manage_zl_ask_delete) + "\n" + barcodes)
				.setNegativeButton(getString(R.string.sys_cancel), null)
				.setPositiveButton(getString(R.string.sys_confirm),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase db = null;
						try {
							db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
							String whereClause = " KHBH = ? ";
							String[] whereArgs = { barcodes };
							// The success toast appears only when exactly one row was removed. As
							// long as no exception is thrown, the screen still reports RESULT_OK
							// and finishes.
							int a = db.delete("KH", whereClause, whereArgs);
							if (a == 1) {
								Toast.makeText(mContext, getString(R.string.manage_zl_delete_success), Toast.LENGTH_SHORT).show();								
							}
							change=true;
							setResult(RESULT_OK);
							finish();	
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}
					}
				});
		AlertDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * Inserts the form as a new KH row. The code and company must be non-empty after trimming, and
	 * the code must not already exist. On success the screen switches to update mode for that
	 * code.
	 */
	private void addKH() {
		arr[0]=et_khbh.getText().toString().trim();
		arr[1]=et_name.getText().toString().trim();
		arr[2]=et_pinyin.getText().toString().trim();
		arr[3]=et_company.getText().toString().trim();
		arr[4]=et_office.getText().toString().trim();
		arr[5]=et_phone.getText().toString().trim();
		arr[6]=et_address.getText().toString().trim();
		arr[7]=et_email.getText().toString().trim();
		arr[8]=et_qq.getText().toString().trim();
		arr[9]=et_wechat.getText().toString().trim();
		arr[10]=et_bz1.getText().toString().trim();
		arr[11]=et_bz2.getText().toString().trim();	
		// The required-field message joins the titles of slots 0 and 3, so it follows any custom
		// titles from the database.
		if (TextUtils.isEmpty(arr[0])||TextUtils.isEmpty(arr[3])) {
			Toast.makeText(mContext,bufx[0] + "、" + bufx[3] + getString(R.string.manage_kh_empty),Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long checkint = -1;
		try {
			db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
			String selection = " KHBH = ? ";//限定查询条件
			String [] columns = {"KHBH"};//限定查询列 
			String [] query = {arr[0]};//精确查找
			cursor = db.query("KH", columns, selection, query, null, null, null);//执行查询							
			// An existing code only opens a re-enter dialog. checkint stays -1, so the add-failed
			// toast below is shown as well.
			if (cursor.getCount() > 0) {
				AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.sys_prompt))
						.setMessage(arr[0]+ getString(R.string.manage_zl_ask_reenter))
						.setPositiveButton(getString(R.string.sys_confirm),new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {}
						});
				AlertDialog dialog1 = customBuilder.create();
				dialog1.show();
			} else { // 不存在可以添加到数据库
					ContentValues values = new ContentValues();
					values.put("KHBH", arr[0]);
					values.put("NAME", arr[1]);
					values.put("PINGYIN", arr[2]);
					values.put("COMPANY", arr[3]);
					values.put("OFFICE",  arr[4]);
					values.put("PHONE",   arr[5]);
					values.put("ADDRESS", arr[6]);
					values.put("EMAIL",   arr[7]);
					values.put("QQ",      arr[8]);
					values.put("WECHAT",  arr[9]);
					values.put("BZ1",     arr[10]);
					values.put("BZ2",     arr[11]);
					// insert returns the new row id, or -1 on failure, which selects the branch
					// below.
					checkint = db.insert("KH", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				cursor.close();
				db.close();
			}
		}
		if(checkint != -1){
			//数据库插入客户信息
			SentDao sendao=new SentDao(mContext);
			sendao.insertKH(arr[0],arr[1],arr[2],arr[3],arr[4],arr[5],arr[6],
					arr[7],arr[8],arr[9],arr[10],arr[11]);
			myHandler.sendEmptyMessage(SENT_CHANGE);
			Toast.makeText(mContext, getString(R.string.manage_zl_add_success), Toast.LENGTH_SHORT).show();
			// mode=2 is MODE_UPDATE. Together with khbhStr this makes the next save update the row
			// just inserted instead of inserting again.
			initView_update();
			khbhStr = arr[0];
			mode=2;
			change=true;
		}else {
			Toast.makeText(mContext, getString(R.string.manage_zl_add_fail), Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Updates the row keyed by khbhStr with the form values, and also lets the code itself be
	 * renamed. It applies the same required-field rule as addKH and reports success only when
	 * exactly one row changes.
	 */
	private void saveKH() {
		arr[0]=et_khbh.getText().toString().trim();
		arr[1]=et_name.getText().toString().trim();
		arr[2]=et_pinyin.getText().toString().trim();
		arr[3]=et_company.getText().toString().trim();
		arr[4]=et_office.getText().toString().trim();
		arr[5]=et_phone.getText().toString().trim();
		arr[6]=et_address.getText().toString().trim();
		arr[7]=et_email.getText().toString().trim();
		arr[8]=et_qq.getText().toString().trim();
		arr[9]=et_wechat.getText().toString().trim();
		arr[10]=et_bz1.getText().toString().trim();
		arr[11]=et_bz2.getText().toString().trim();	
		if (TextUtils.isEmpty(arr[0])||TextUtils.isEmpty(arr[3])) {
			Toast.makeText(mContext,bufx[0] + "、" + bufx[3] + getString(R.string.manage_kh_empty),Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int a = -1;
		try {
			db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
			String selection = " KHBH = ? ";//限定查询条件
			String [] columns = {"KHBH"};//限定查询列 
			String [] query = {arr[0]};//精确查找
			// Checks whether the typed code already exists. The query array is reused below, after
			// this query has run, to hold the old key.
			cursor = db.query("KH", columns, selection, query, null, null, null);//执行查询									
			ContentValues values = new ContentValues();
			values.put("KHBH", arr[0]);
			values.put("NAME", arr[1]);
			values.put("PINGYIN", arr[2]);
			values.put("COMPANY", arr[3]);
			values.put("OFFICE",  arr[4]);
			values.put("PHONE",   arr[5]);
			values.put("ADDRESS", arr[6]);
			values.put("EMAIL",   arr[7]);
			values.put("QQ",      arr[8]);
			values.put("WECHAT",  arr[9]);
			values.put("BZ1",     arr[10]);
			values.put("BZ2",     arr[11]);
			selection = " KHBH = ? ";//限定查询条件
			// From here the WHERE argument is the previously stored code, so the update targets
			// the row that was loaded, not the row for the typed code.
			query[0] = khbhStr;
			// Unchanged code means a plain update. A changed code that already exists opens the
			// re-enter dialog and leaves a at -1, so the fail toast follows. A changed code that
			// is free renames the row. For example, khbhStr "K01" and typed "K02" with no K02 row
			// updates the K01 row to K02, and khbhStr becomes "K02".
			if(arr[0].equals(khbhStr)){  //不修改bm
				a = db.update("KH", values, selection, query);
			}
			else if(cursor.getCount()>0){	//已有过该bm，提示重新输入				
						AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext)
								.setTitle(getString(R.string.sys_prompt))
								.setMessage(arr[0]+ getString(R.string.manage_zl_ask_reenter))
								.setPositiveButton(getString(R.string.sys_confirm),new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,int which) {}
								});
						AlertDialog dialog1 = customBuilder.create();
						dialog1.show();																	
			}else { 			
					a = db.update("KH", values, selection, query);						
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				cursor.close();
				db.close();
			}
		}
		if(a==1){
			//数据库插入客户信息
			SentDao sendao=new SentDao(mContext);
			sendao.insertKH(arr[0],arr[1],arr[2],arr[3],arr[4],arr[5],arr[6],
					arr[7],arr[8],arr[9],arr[10],arr[11]);
			myHandler.sendEmptyMessage(SENT_CHANGE);
			Toast.makeText(mContext, getString(R.string.manage_zl_update_success), Toast.LENGTH_SHORT).show();
			change=true;
			// Keeps the key in step with a renamed code so later saves and deletes find the row.
			khbhStr = arr[0];
		}else {
			Toast.makeText(mContext, getString(R.string.manage_zl_update_fail), Toast.LENGTH_SHORT).show();
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			if(change) setResult(RESULT_OK);
			finish();
			break;
		case R.id.ibtn_add:
			// The add and save buttons both require the KH_EDIT right through SysApplication.
			// Without it the click returns immediately.
			if(!SysApplication.getInstance().checkUser("KH_EDIT",true)) return; //无修改权限
			mode = MODE_ADD;
			initView_add();
			khbhStr="";
			// Switching to add mode clears khbhStr and every field, leaving the change flag as it
			// was.
			initData_add("");
			break;
		case R.id.btn_delete:
			// Delete uses khbhStr, the stored code, not whatever is currently typed in et_khbh.
			deleteKH(khbhStr);
			break;
		case R.id.btn_save:
			if(!SysApplication.getInstance().checkUser("KH_EDIT",true)) return; //无修改权限
			// Mode decides the write: update mode calls saveKH, add mode calls addKH, and any
			// other value does nothing.
			if(mode==MODE_UPDATE) saveKH();
			else if(mode==MODE_ADD) addKH();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like ibtn_back. Other keys return false and are not passed
		// to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){//捕捉返回键
			if(change) setResult(RESULT_OK);
			finish();  
			return true;		
		}
		return false;
	}

	/**
	 * Per-field listener bundle. The view passed in decides which next field forward moves to and
	 * whether pinyin is regenerated.
	 */
	private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
		private TextView view;	
		public InputProcess(View view) {
			// Rejects anything that is not a TextView at construction time, since the callbacks
			// rely on getId of that view.
			if (!(view instanceof TextView)){
				throw new ClassCastException("view must be an instance Of TextView");
			}
			this.view=(TextView)view; 
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {	
			Log.i(TAG,"afterTextChanged");
			// For et_name, et_pinyin is refilled from PingyinUtils.converterToFirstSpell of the
			// trimmed name on every change.
			if(view.getId() == R.id.et_name){
				String pinying= PingyinUtils.converterToFirstSpell(s.toString().trim());
			    et_pinyin.setText(pinying);  
			}
			String NowBarstr = s.toString();	
	        if(!NowBarstr.trim().isEmpty()){
				Log.i(TAG, "NowBarstr:" + NowBarstr);
				// Enter keys that reach the text as a newline or carriage return, as some scanners
				// send them, also move focus. Text that is only whitespace is ignored.
				if ( NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {  //EditText中输入回车或者换行换行
					Log.i(TAG, "输入回车或换行");
					forward(view.getId()); 
				}
	        }
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {//响应回车
			Log.i(TAG, "onKey");
			// Enter is handled on key-down and both down and up are consumed, so one press moves
			// focus only once.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)&& (event.getAction() == KeyEvent.ACTION_UP)){// 如果是回车键
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_ENTER)&& (event.getAction() == KeyEvent.ACTION_DOWN)) { 
				forward(view.getId());
				return true;
			}
			return false;
		}	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {//监听键盘中动作
			Log.i(TAG, "onEditorAction");
			// Both Next and Done on the soft keyboard move to the next field, so Done does not
			// close the keyboard here.
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				forward(view.getId());
				return true;
			}
			return false;
		}
	}
	
	/**
	 * A text watcher that always regenerates et_pinyin from the watched text and moves focus when
	 * the text contains a newline or carriage return.
	 */
	private class nameWatcher implements TextWatcher{
		private TextView view;
		public nameWatcher(View view) {
			if (!(view instanceof TextView)){
				throw new ClassCastException("view must be an instance Of TextView");
			}
			this.view=(TextView)view;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The pinyin is updated before the newline check, so it reflects the text even when
			// focus then moves on.
			String pinying= PingyinUtils.converterToFirstSpell(s.toString().trim());
			et_pinyin.setText(pinying);  
			String NowBarstr = s.toString();	
	        if(!NowBarstr.trim().isEmpty()){
	        	if (NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {  									
	        		forward(view.getId());
				}
	        }
		}
	}

}
