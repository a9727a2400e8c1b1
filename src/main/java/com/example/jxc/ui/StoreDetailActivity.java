/*
 * Screen for viewing, adding, editing and deleting one row of the local STORE table, plus two
 * scan-count labels and a server-state fragment. onCreate reads the "mode" extra and prepares
 * either update mode (name locked, row loaded by name) or add mode (name editable). Save runs
 * addStore or saveStore according to mode, and after a successful add the screen switches itself
 * to update mode for the new row. Each successful change passes the store to SentDao, refreshes
 * the counts through myHandler and sets change, so leaving the screen returns RESULT_OK.
 * InputProcess turns Enter, IME actions and typed line breaks into forward(), which moves focus to
 * the address box or triggers save.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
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
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.SentDao;
import com.example.jxc.db.StoreDao;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback {
	
	private Context mContext;
	private final String TAG = "StoreDetailActivity";

	private TextView title, tv_store, tv_addr,tv_wc,tv_yc;
	private EditText et_store,et_addr;
	/**
	 * Values compared with the "mode" intent extra and held in mode; any other value runs neither
	 * setup branch, and btn_save then does nothing.
	 */
	public static final int MODE_UPDATE = 2;// 修改门店信息模式
	public static final int MODE_ADD = 1;
	private ImageButton back, add;
	private Button btn_delete, btn_save;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ServerStateFragment serverStateFragment;
	/**
	 * Name of the row being edited, used as the WHERE key for update and delete, so it must follow
	 * every successful rename or add.
	 */
	private String storeStr = "";
	private List<String> infTilte = new ArrayList<String>();
	private int size = 0;
	private String[] bufx = null;
	/**
	 * Reused buffer: index 0 holds the trimmed store name and index 1 the trimmed address, read
	 * from the fields at each add or save.
	 */
	private String[] arr = new String[2];
	private int mode = 0;// 打开门店窗口的操作方式
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Set after any successful add, save or delete; the back button and back key return RESULT_OK
	 * only when it is true.
	 */
	private boolean change = false;// 门店是否改变
	protected static final int SENT_CHANGE = 0;


	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENT_CHANGE:// 扫描统计更改
				// 修改扫描数量
				MainActivity.initSentData(mContext);
				tv_wc.setText(getString(R.string.scan_WC) + ":"
						+ (MainActivity.getSentall() - MainActivity.getSentpovit()));
				tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		mContext = this;
		// initView must run before initData, which writes the labels into tv_store and tv_addr
		// that initView looks up.
		initView();
		initData();
		fm = getSupportFragmentManager();
		// 开启一个Fragment事务
		ft = fm.beginTransaction();
		serverStateFragment = new ServerStateFragment();
		// Fragment传值
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSearchOnly", false);
		serverStateFragment.setArguments(bundle);
		// 添加到控件中
		ft.replace(R.id.content_server, serverStateFragment);
		// 事务提交
		ft.commit();
		
		// getExtras() must be non-null, so callers must always put the mode extra; the STORE extra
		// is optional in add mode.
		mode = getIntent().getExtras().getInt("mode");
		if (mode == MODE_UPDATE) { // 修改
			initView_update();
			initData_update();
		} else if (mode == MODE_ADD) { // 添加
			initView_add();
			storeStr = getIntent().getExtras().getString("STORE");
			initData_add(storeStr);
		}


	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		add = (ImageButton) findViewById(R.id.ibtn_add);
		add.setOnClickListener(this);
		tv_wc = (TextView) findViewById(R.id.tv_wc);
		// Pending count is getSentall minus getSentpovit, e.g. 10 and 4 give 6; the handler
		// recomputes both labels the same way.
		tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
		tv_yc = (TextView) findViewById(R.id.tv_yc);
		tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
		tv_store=(TextView) findViewById(R.id.tv_store);
		tv_addr=(TextView) findViewById(R.id.tv_addr);
		et_store=(EditText)findViewById(R.id.et_store);
		// Each field gets its own InputProcess so forward() receives that field's id and knows
		// which step comes next.
		InputProcess ip = new InputProcess(et_store);
		et_store.addTextChangedListener(ip);
		et_store.setOnEditorActionListener(ip);
		et_store.setOnKeyListener(ip);
		et_addr=(EditText)findViewById(R.id.et_addr);
		InputProcess ip2 = new InputProcess(et_addr);
		et_addr.addTextChangedListener(ip2);
		et_addr.setOnEditorActionListener(ip2);
		et_addr.setOnKeyListener(ip2);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	private void initData() {
		// 从数据库获取标题展示
		StoreDao storeDao = new StoreDao(mContext);
		infTilte = storeDao.serarchSTORETitle();
		size = infTilte.size();
		if (size > 0) {
			bufx = infTilte.toArray(new String[size]);
		} else {
			bufx = new String[] { getString(R.string.store_name), getString(R.string.store_address) };
		}
		tv_store.setText(bufx[0]);
		tv_addr.setText(bufx[1]);
	}

	private void initView_update() {
		title.setText(getString(R.string.manage_store_detail_title));
		add.setVisibility(View.VISIBLE);
		btn_delete.setVisibility(View.VISIBLE);
		// The store name is the row key, so it is locked in update mode; only the address is
		// edited.
		et_store.setEnabled(false);
		et_store.setFocusable(false);
		et_store.setFocusableInTouchMode(false);
	}

	private void initView_add() {
		title.setText(getString(R.string.manage_store_add_title));
		add.setVisibility(View.INVISIBLE);
		btn_delete.setVisibility(View.INVISIBLE);
		et_store.setEnabled(true);
		et_store.setFocusable(true);
		et_store.setFocusableInTouchMode(true);
		et_store.requestFocus();
	}

	private void initData_update() {
		storeStr = getIntent().getExtras().getString("STORE"); // 门店名称
		searchINF(storeStr);
	}

	private void initData_add(String store) {
		// A name passed in is looked up so an existing row fills the address; an empty one clears
		// both fields.
		if (!TextUtils.isEmpty(store)) {
			et_store.setText(store);
			searchINF(store);
		} else {
			et_store.setText("");
			et_addr.setText("");
		}
	}

	/*
	 * 检索
	 */
	private void searchINF(String storeStr) {
		LoginOpenHelper loginOpenHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
		SQLiteDatabase database = loginOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The lookup uses the trimmed name; if it matches, the row's own STORE value
			// overwrites the field, otherwise the raw argument is kept and a not-found toast
			// shows.
			cursor = database.query("STORE", new String[] { "STORE", "ADDR" }, "STORE=?", new String[] { storeStr.trim() },
					null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				et_store.setText(cursor.getString(0));
				et_addr.setText(cursor.getString(1));
			} else {
				// 不存在，则存入门店号
				et_store.setText(storeStr);
				Toast.makeText(mContext, R.string.NOinft, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Enter in the name box moves focus to the address box; Enter in the address box, or in the
	 * name box while the address box is disabled, clicks save and hides the keyboard. Exceptions
	 * thrown here are caught and dropped.
	 */
	private void forward(int resource_id){
	//按回车后跳转到地址框，地址框不可用或在地址框中时触发保存
		Log.i(TAG, "forward");
		try {
			switch (resource_id) {
			case R.id.et_store:
				// No break outside this if: with the address box disabled, control falls into the
				// et_addr case and saves.
				if(findViewById(R.id.et_addr).isEnabled()){
					// 地址输入框获取焦点
					findViewById(R.id.et_addr).requestFocus();
					break;
				}
			case R.id.et_addr:
				Log.i(TAG, "触发保存按钮");
				if(findViewById(R.id.btn_save).isEnabled()){
					findViewById(R.id.btn_save).performClick();
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard only after save has run, using whatever view holds focus
					// at that moment.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Deletes the row after the user confirms; whether or not exactly one row went, it marks
	 * change, returns RESULT_OK and closes the screen.
	 */
	private void deleteStore(final String storeStr) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt))
				.setMessage(getString(R.string.manage_zl_ask_delete) + "\n" + storeStr)// 是否删除门店？
				.setNegativeButton(getString(R.string.sys_cancel), null).setPositiveButton(getString(R.string.sys_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SQLiteDatabase database = null;
								try {
									LoginOpenHelper loginOpenHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
									database = loginOpenHelper.getReadableDatabase();
									int count_delete = database.delete("STORE", "STORE = ?", new String[] { storeStr });
									// The success toast needs exactly one deleted row; zero rows
									// shows nothing but still finishes.
									if (count_delete == 1) {
										Toast.makeText(mContext, getString(R.string.manage_zl_delete_success), Toast.LENGTH_SHORT)
												.show();// 删除成功
									}
									change = true;// 标记变量改变
									setResult(RESULT_OK);
									StoreDetailActivity.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (database != null) {
										database.close();
									}
								}
							}
						});
		dialog.create().show();
	}

	/*
	 * 添加新门店
	 */
	private void addStore() {

		// Trimming also drops a scanner's trailing line break, e.g. "S001\n" is stored as "S001".
		arr[0] = et_store.getText().toString().trim();
		arr[1] = et_addr.getText().toString().trim();
		if (TextUtils.isEmpty(arr[0])) {// 添加一条新信息的时候输入门店不能为空
			Toast.makeText(mContext, getString(R.string.manage_store_empty), Toast.LENGTH_SHORT).show();// 门店名称不能为空
		} else {
			SQLiteDatabase database = null;
			// Stays -1 unless the insert or revive succeeds; insert returns the new row id or -1
			// on failure.
			long x = -1;
			Cursor cursor = null;
			try {
				LoginOpenHelper loginOpenHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
				database = loginOpenHelper.getWritableDatabase();
				cursor = database.query("STORE", new String[] { "STORE", "ADDR", "BZ" }, "STORE=?",
						new String[] { arr[0] }, null, null, null);
				// A row with this name already exists, so an insert would duplicate the key.
				if (cursor.moveToFirst()) {// 该门店已存在
					// A row whose BZ is "1" is revived in place: ADDR is overwritten and BZ reset
					// to "0", and x is set so the success path runs.
					if ("1".equals(cursor.getString(cursor.getColumnIndex("BZ")))
							) {
						// 若数据库中存在此信息并且是删除状态
						// 更新
						ContentValues cv = new ContentValues();
						cv.put("STORE", arr[0]);
						cv.put("ADDR", arr[1]);
						cv.put("BZ", "0");//没有标记
						String where = " STORE = ? ";
						String[] whereValue = { arr[0] };
						database.update("STORE", cv, where, whereValue);
						// update() returns a row count, not an id, so x is set by hand to mark
						// success.
						x=1;
					} else {
						//提示门店已存在，请重新输入
						new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt))
						.setMessage(arr[0] + getString(R.string.manage_zl_ask_reenter))
						.setPositiveButton(getString(R.string.sys_confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										//空
									}
								}).create().show();
					}
				} else {
					ContentValues cv = new ContentValues();
					cv.put("STORE", arr[0]);
					cv.put("ADDR", arr[1]);
					cv.put("BZ", "0");
					x = database.insert("STORE", null, cv);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (database != null) {
					cursor.close();
					database.close();
				}
			}
			// 如果新增本地成功
			if (x != -1) {
				// 新增云端
				SentDao sentDao = new SentDao(mContext);
				// Runs only after the local write succeeded, so SentDao never receives a store
				// that failed locally.
				sentDao.insertSTORE(arr[0], arr[1]);
				myHandler.sendEmptyMessage(SENT_CHANGE);// 变化上传及时提示
				// 成功操作
				Toast.makeText(mContext, getString(R.string.manage_zl_add_success), Toast.LENGTH_SHORT).show();// 添加门店信息成功
				// 根据模式 界面变化
				initView_update();
				storeStr = arr[0];
				mode = MODE_UPDATE;
				change = true;// 标记变量改变
			} else {
				// 添加失败
				Toast.makeText(mContext, getString(R.string.manage_zl_add_fail), Toast.LENGTH_SHORT).show();// 添加门店信息失败
			}
		}
	}

	/**
	 * Updates the row keyed by storeStr with the field values. With an unchanged name it updates
	 * directly; with a new name it refuses when that name already exists. Only an update count of
	 * exactly 1 counts as success.
	 */
	private void saveStore() {
		arr[0] = et_store.getText().toString().trim();
		arr[1] = et_addr.getText().toString().trim();
		if (TextUtils.isEmpty(arr[0])) {// 修改信息的时候输入门店不能为空
			Toast.makeText(mContext, getString(R.string.manage_store_empty), Toast.LENGTH_SHORT).show();// 门店名称不能为空
		} else {
			SQLiteDatabase database = null;
			int count_update = -1;
			Cursor cursor = null;
			try {
				LoginOpenHelper loginOpenHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
				database = loginOpenHelper.getWritableDatabase();
				// 直接更新 但是需要进行额外判断
				cursor = database.query("STORE",
						new String[] { "STORE", "ADDR", "BZ" }, "STORE=?", new String[] { arr[0] }, null, null, null);
				// BZ is reset to "0" on every save, so editing a row also clears its mark.
				ContentValues cv = new ContentValues();
				cv.put("STORE", arr[0]);
				cv.put("ADDR", arr[1]);
				cv.put("BZ", "0");// 不删除标记
				String where = " STORE = ? ";
				// WHERE uses the old name, so a rename rewrites the STORE column of the row that
				// was loaded.
				String[] whereValue = { storeStr };
				if (arr[0].equals(storeStr)) {// 门店名称没有变化直接变更
					count_update = database.update("STORE", cv, where, whereValue);
				} else {
					// 判断是否存在该门店
					if (cursor.getCount() > 0) {// 存在 不可更改
						// count_update stays -1 here, so the update-fail toast also shows after
						// this dialog. Example: editing "A", typing "B" while "B" exists gives
						// both.
						new AlertDialog.Builder(mContext).setTitle(getString(R.string.sys_prompt))
								.setMessage(arr[0] + getString(R.string.manage_zl_ask_reenter)).setPositiveButton(
										getString(R.string.sys_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// 只有提示 无操作 不添加
											}
										})
								.create().show();
					} else {// 若不存在
						count_update = database.update("STORE", cv, where, whereValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (database != null) {
					cursor.close();
					database.close();
				}
			}
			// 如果本地更新成功
			if (count_update == 1) {
				// 云端更新
				SentDao sentDao = new SentDao(mContext);
				// Same call as in addStore, made only after a one-row local update.
				sentDao.insertSTORE(arr[0], arr[1]);
				myHandler.sendEmptyMessage(SENT_CHANGE);// 变化上传及时提示
				// 成功后操作
				Toast.makeText(mContext, getString(R.string.manage_zl_update_success), Toast.LENGTH_SHORT).show();
				change = true;// 标记变量改变
				// Keeps the key in step with a rename so later saves and deletes target the
				// renamed row.
				storeStr = arr[0];
			} else {
				Toast.makeText(mContext, getString(R.string.manage_zl_update_fail), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Callback from ServerStateFragment: code 4 refreshes the scan counts through the handler,
	 * codes 5 and 6 show the result text as a toast, and other codes are ignored.
	 */
	@Override
	public void serverResult(int taskCode, String result) {
		switch (taskCode) {
		case 4:// 服务器发生变化
			// 修改扫描数量
			myHandler.sendEmptyMessage(SENT_CHANGE);
			break;

		case 5:// 操作成功提示
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		case 6:// 操作失败提示
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Dispatches the four buttons; add and save first need checkUser("STORE_EDIT", true) to pass,
	 * while back and delete do not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			if(change){//是否改变
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.ibtn_add:
			if (!SysApplication.getInstance().checkUser("STORE_EDIT", true)) {
				break;
			}
			mode = MODE_ADD;
			initView_add();
			// storeStr is cleared so no stale key is left from the row that was being edited.
			storeStr = "";
			initData_add("");
			break;
		case R.id.btn_delete:
			// 删除按钮，确认后删除
			deleteStore(storeStr);
			break;
		case R.id.btn_save:
			if (!SysApplication.getInstance().checkUser("STORE_EDIT", true)) {
				break;
			}
			// The current mode picks the action; it can differ from the launch mode once add
			// succeeds or ibtn_add is pressed.
			if (mode == MODE_UPDATE) {// 当前是修改模式 直接修改
				saveStore();
			} else if (mode == MODE_ADD) {// 当前是添加模式 直接添加
				addStore();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as ibtn_back; other keys return false without being
		// handled here.
		switch (keyCode) {// 判断是否按下回退键
		case KeyEvent.KEYCODE_BACK:
			if(change){//是否改变
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return false;
	}
	
	/**
	 * Shared handler for the name and address fields that sends every way of finishing input to
	 * forward() with the field's id.
	 */
	private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
		private TextView view;

		/**
		 * Accepts any View but throws ClassCastException unless it is a TextView.
		 */
		public InputProcess(View view) {
			if (view instanceof TextView) {
				this.view = (TextView) view;
			} else {
				throw new ClassCastException("view must be an instance Of TextView");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged");
			String NowBarstr = s.toString();
			// Blank text is skipped, so a lone line break in an empty field does not trigger
			// forward().
			if (!NowBarstr.trim().isEmpty()) {
				Log.i(TAG, "NowBarstr:" + NowBarstr);
				// Catches line breaks typed or scanned into the text, e.g. "S001\n" in the name
				// box moves focus to the address box.
				if (NowBarstr.indexOf("\n") > -1 || NowBarstr.indexOf("\r") > -1) {
					Log.i(TAG, "输入回车或换行");
					forward(view.getId());
				}
			}

		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i(TAG, "onKey");
			//若是回车,事件处理
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				// The Enter key-up is consumed without action so one key press triggers forward()
				// only once, on key-down.
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				forward(view.getId());
				return true;
			}
			return false;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.i(TAG, "onEditorAction");
			// The NEXT and DONE actions from the soft keyboard advance the same way as a hardware
			// Enter.
			if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
				forward(view.getId());
				return true;
			}
			return false;
		}
	}

}
