/*
 * Shows one product's detail screen: the JBZL field values for the barcode passed in as
 * "SelectINF1", its stock rows from the KC table, and a product picture resolved off the UI
 * thread. onCreate runs initView, which binds views and hides field rows according to stored
 * preferences, and then initData, which loads labels and picture settings and runs the three
 * lookups in order. Tapping a stock row opens an edit dialog whose save or delete goes through
 * KCDao and then re-runs searchKC to refresh the list. The ImageView's tags carry the barcode and
 * the resolved picture path from searchPic to the enlarge button.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.WriteReadSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field rows, stock list and picture all key on the barcode kept in barstr, which every later
 * refresh (after an edit, a delete or picture management) reuses.
 */
public class KCDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView title;
	private ImageButton back;
	private final String TAG = "KCDetailActivity";

	private TextView tv_inf1;
	private TextView tv_inf2;
	private TextView tv_inf3;
	private TextView tv_inf4;
	private TextView tv_inf5;
	private TextView tv_inf6;
	private TextView tv_inf7;
	private TextView tv_inf8;
	private TextView tv_inf9;
	private TextView tv_inf10;
	private TextView tv_inf11;
	private LinearLayout ll_empty;
	private ListView lv_result;
	private String userName;
	private String barstr = "";
	private List<String> infTilte = new ArrayList<String>();
	private AlertDialog alertDialog;
	/**
	 * Field labels, index-aligned with the INF1..INF11 columns; filled in initData from database
	 * titles or the resource fallback, and read by searchINF and the edit dialog.
	 */
	String[] bufx = null;
	/**
	 * Same order as INF, so showTV.get(i) is the row showing column INF[i].
	 */
	private List<TextView> showTV = new ArrayList<TextView>();
	/**
	 * Column names of JBZL; an index into this array picks both a display row and, in searchPic,
	 * the column holding the picture name.
	 */
	private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
			"INF7", "INF8", "INF9", "INF10", "INF11", };
	/**
	 * Read from the system directory in initData; "1" hides the picture and the enlarge button,
	 * and onPostExecute loads a picture only when the value is exactly "0".
	 */
	private String isXSTP = "0";
	private ImageView iv_zl;
	private Button btn_enlarge;
	/**
	 * 0 means the picture file is named after the barcode; any other value is an index into INF
	 * naming the column whose value is the picture file name. It keeps the default when the stored
	 * value can't be parsed.
	 */
	private int pictrueIndex=Constants.DefaultPicIndex;
	private final static int SHOW_PICTURE_MULTIPLE = 10;
	private int alpha = 50; // 图片透明度
	/**
	 * Per-column visibility flags; the first two are forced true, so the first two rows are never
	 * hidden.
	 */
	private boolean[] cmdNums;
	/**
	 * BH of the stock row last opened in the edit dialog; delectKCbyBH deletes by this key.
	 */
	private String kcBH;
	/**
	 * Created on the main thread when the activity is built, so runnables posted from the
	 * background task run on the UI thread; handleMessage does nothing and only post is used.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kc_detail);

		mContext = this;
		initView();
		initData();
		// -1 equals Activity.RESULT_OK, so the caller receives OK even if the user leaves without
		// changing anything.
		setResult(-1, null);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.kc_detail_title));
		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);

		tv_inf1 = (TextView) findViewById(R.id.tv_inf1);
		tv_inf2 = (TextView) findViewById(R.id.tv_inf2);
		tv_inf3 = (TextView) findViewById(R.id.tv_inf3);
		tv_inf4 = (TextView) findViewById(R.id.tv_inf4);
		tv_inf5 = (TextView) findViewById(R.id.tv_inf5);
		tv_inf6 = (TextView) findViewById(R.id.tv_inf6);
		tv_inf7 = (TextView) findViewById(R.id.tv_inf7);
		tv_inf8 = (TextView) findViewById(R.id.tv_inf8);
		tv_inf9 = (TextView) findViewById(R.id.tv_inf9);
		tv_inf10 = (TextView) findViewById(R.id.tv_inf10);
		tv_inf11 = (TextView) findViewById(R.id.tv_inf11);
		ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
		lv_result=(ListView)findViewById(R.id.lv_result);
		lv_result.setEmptyView(ll_empty);
		lv_result.setOnItemClickListener(itemClickListener);
		showTV.add(tv_inf1);
		showTV.add(tv_inf2);
		showTV.add(tv_inf3);
		showTV.add(tv_inf4);
		showTV.add(tv_inf5);
		showTV.add(tv_inf6);
		showTV.add(tv_inf7);
		showTV.add(tv_inf8);
		showTV.add(tv_inf9);
		showTV.add(tv_inf10);
		showTV.add(tv_inf11);
		// "UserName" defaults to "01" when unset, and user "01" sees every row regardless of the
		// flags.
		SharedPreferences spf = getSharedPreferences("childAccount",Context.MODE_PRIVATE);
		userName = spf.getString("UserName", "01");
		cmdNums=new boolean[INF.length];
		cmdNums[0]=true;
		cmdNums[1]=true;
		// Starts at 2 because rows 0 and 1 are always shown; a missing preference defaults to
		// true. Example: INF5 stored as false for user "02" hides tv_inf5, at index 4.
		for (int i = 2; i < INF.length; i++) {
			cmdNums[i]=spf.getBoolean(INF[i], true);
			if(!cmdNums[i]&&!userName.equals("01")){
				showTV.get(i).setVisibility(View.GONE);
			}
		}
		
		// 图片
		iv_zl = (ImageView) findViewById(R.id.iv_zl);
		btn_enlarge = (Button) findViewById(R.id.btn_enlarge);
		btn_enlarge.setOnClickListener(enlargeOnClickListener);
		// isXSTP still holds its initial "0" here, so this branch shows the picture; initData
		// repeats the check after reading the stored value.
		if (isXSTP.trim().equals("1")) {
			iv_zl.setVisibility(View.INVISIBLE);
			btn_enlarge.setVisibility(View.INVISIBLE);
		} else {
			iv_zl.setVisibility(View.VISIBLE);
			btn_enlarge.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		int size = 0;
		// Labels from the database are used when any exist; an empty list falls back to the eleven
		// resource strings.
		infTilte = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
		size = infTilte.size();
		if (size > 0) {
			Log.i(TAG, "size:" + size);
			bufx = infTilte.toArray(new String[size]);
		} else {
			bufx = new String[] { getString(R.string.zl_INF1),
					getString(R.string.zl_INF2), getString(R.string.zl_INF3),
					getString(R.string.zl_INF4), getString(R.string.zl_INF5),
					getString(R.string.zl_INF6), getString(R.string.zl_INF7),
					getString(R.string.zl_INF8), getString(R.string.zl_INF9),
					getString(R.string.zl_INF10), getString(R.string.zl_INF11), };
		}
		isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
		if (isXSTP.trim().equals("1")) {
			iv_zl.setVisibility(View.INVISIBLE);
			btn_enlarge.setVisibility(View.INVISIBLE);
		} else {
			iv_zl.setVisibility(View.VISIBLE);
			btn_enlarge.setVisibility(View.VISIBLE);
		}

		// A missing or non-numeric value throws, is caught here and leaves the default index in
		// place.
		try {
			pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
			// The stored value is a percentage: 50 gives an alpha of 0.5f and 100 is fully opaque.
			iv_zl.setAlpha(alpha * 0.01f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The barcode from the launching intent drives all three lookups below and is kept in
		// barstr for later refreshes.
		barstr = getIntent().getExtras().getString("SelectINF1");
		searchINF(barstr);
		searchKC(barstr);
		searchPic(barstr);
	}

	/**
	 * 查询资料信息
	 */
	private void searchINF(String barcodes) {
		// Records the barcode on the image so the enlarge button can build file names from it.
		iv_zl.setTag(R.id.tag_image_bar,barcodes);
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("JBZL", new String[] { "INF1", "INF2",
					"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9",
					"INF10", "INF11" }, "INF1=?",
					new String[] { barcodes.trim() }, null, null, null);
			// A NULL column becomes "", and the literal text "(null)" is shown as empty when each
			// row is composed.
			String[] arr = new String[11];
			// Only the first matching row is used if several share the barcode.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				arr[0] = cursor.isNull(cursor.getColumnIndex("INF1")) ? "" : cursor.getString(cursor.getColumnIndex("INF1"))
						.toString();
				arr[1] = cursor.isNull(cursor.getColumnIndex("INF2")) ? "" : cursor.getString(cursor.getColumnIndex("INF2"))
						.toString();
				arr[2] = cursor.isNull(cursor.getColumnIndex("INF3")) ? "" : cursor.getString(cursor.getColumnIndex("INF3"))
						.toString();
				arr[3] = cursor.isNull(cursor.getColumnIndex("INF4")) ? "" : cursor.getString(cursor.getColumnIndex("INF4"))
						.toString();
				arr[4] = cursor.isNull(cursor.getColumnIndex("INF5")) ? "" : cursor.getString(cursor.getColumnIndex("INF5"))
						.toString();
				arr[5] = cursor.isNull(cursor.getColumnIndex("INF6")) ? "" : cursor.getString(cursor.getColumnIndex("INF6"))
						.toString();
				arr[6] = cursor.isNull(cursor.getColumnIndex("INF7")) ? "" : cursor.getString(cursor.getColumnIndex("INF7"))
						.toString();
				arr[7] = cursor.isNull(cursor.getColumnIndex("INF8")) ? "" : cursor.getString(cursor.getColumnIndex("INF8"))
						.toString();
				arr[8] = cursor.isNull(cursor.getColumnIndex("INF9")) ? "" : cursor.getString(cursor.getColumnIndex("INF9"))
						.toString();
				arr[9] = cursor.isNull(cursor.getColumnIndex("INF10")) ? "" : cursor.getString(cursor.getColumnIndex("INF10"))
						.toString();
				arr[10] = cursor.isNull(cursor.getColumnIndex("INF11")) ? "" : cursor.getString(cursor.getColumnIndex("INF11"))
						.toString();
				// Each row reads "label:value"; for example, the label "Name" with the stored text
				// "(null)" displays "Name:".
				tv_inf1.setText(bufx[0]
						+ ":"
						+ (arr[0].equals("(null)") ? "" : arr[0]));

				tv_inf2.setText(bufx[1]
						+ ":"
						+ (arr[1].equals("(null)") ? "" : arr[1]));

				tv_inf3.setText(bufx[2]
						+ ":"
						+ (arr[2].equals("(null)") ? "" : arr[2]));

				tv_inf4.setText(bufx[3]
						+ ":"
						+ (arr[3].equals("(null)") ? "" : arr[3]));

				tv_inf5.setText(bufx[4]
						+ ":"
						+ (arr[4].equals("(null)") ? "" : arr[4]));

				tv_inf6.setText(bufx[5]
						+ ":"
						+ (arr[5].equals("(null)") ? "" : arr[5]));

				tv_inf7.setText(bufx[6]
						+ ":"
						+ (arr[6].equals("(null)") ? "" : arr[6]));

				tv_inf8.setText(bufx[7]
						+ ":"
						+ (arr[7].equals("(null)") ? "" : arr[7]));

				tv_inf9.setText(bufx[8]
						+ ":"
						+ (arr[8].equals("(null)") ? "" : arr[8]));

				tv_inf10.setText(bufx[9]
						+ ":"
						+ (arr[9].equals("(null)") ? "" : arr[9]));

				tv_inf11.setText(bufx[10]
						+ ":"
						+ (!arr[10].equals("(null)") ? arr[10] : ""));

			} else {
				// With no JBZL row, the first line still shows the searched barcode, the other
				// rows show only their labels, and a short toast reports that nothing was found.
				tv_inf1.setText(bufx[0] + ":" + barcodes.trim());

				tv_inf2.setText(bufx[1] + ":");

				tv_inf3.setText(bufx[2] + ":");

				tv_inf4.setText(bufx[3] + ":");

				tv_inf5.setText(bufx[4] + ":");

				tv_inf6.setText(bufx[5] + ":");

				tv_inf7.setText(bufx[6] + ":");

				tv_inf8.setText(bufx[7] + ":");

				tv_inf9.setText(bufx[8] + ":");

				tv_inf10.setText(bufx[9] + ":");

				tv_inf11.setText(bufx[10] + ":");

				Toast.makeText(mContext, R.string.NOinft, 0).show();
			}
		} catch (Exception e) {
			// Any failure is only logged, and the views keep whatever text they already had.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}
	
	/**
	 * Backing list for the stock ListView; its positions match the list positions that the item
	 * click handler relies on. Each map holds bh, bar, ck and kc.
	 */
	List<Map<String, String>> kcData = new ArrayList<Map<String, String>>();
	private void searchKC(String barcodes){
		// Cleared first so that repeated calls after edits or deletes don't append duplicates.
		kcData.clear();
			SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)
					.getReadableDatabase();
			// Lists every KC row whose BAR equals the barcode as passed, without trimming it as
			// searchINF does.
			Cursor cursor = db.query("KC", new String[] { "BH","BAR", "CK",
					"KCNUM" }, "BAR=? ", new String[] { barcodes }, null, null,
					null);
			try {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						Map<String, String> map = new HashMap<String, String>();
						// BH is read as an int and stored as its string form, which later becomes
						// the key passed to KCDao.delete.
						map.put("bh", ""+cursor.getInt(cursor.getColumnIndex("BH")));
						map.put("bar", cursor.getString(cursor.getColumnIndex("BAR")));
						map.put("ck", cursor.getString(cursor.getColumnIndex("CK")));
						// Stock is formatted by getDecimal02 before display, and the same string
						// prefills the edit field.
						map.put("kc", DecimalFormatUtil.getDecimal02(cursor.getDouble(cursor.getColumnIndex("KCNUM"))));
						kcData.add(map);
					}
				}else{
					 kcData.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			// A new adapter is set on each call and binds only ck and kc; an empty list shows
			// ll_empty instead.
			SimpleAdapter kcAdapter = new SimpleAdapter(mContext, kcData,
					R.layout.item_kc_detail_selectable, new String[] { "ck","kc" },
					new int[] { R.id.tv_ck,R.id.tv_kc });
			lv_result.setAdapter(kcAdapter);
	}

	/**
	 * 异步加载图片
	 */
	@SuppressWarnings("deprecation")
	private void searchPic(String barcodes) {
		// Clears the old path so a stale picture isn't shown if this lookup finds nothing, and
		// refreshes the barcode tag for the enlarge button.
		iv_zl.setTag(R.id.tag_image, null);
		iv_zl.setTag(R.id.tag_image_bar, barcodes);
		AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Cursor cursor = null;
				try {
					// When pictrueIndex is 0, no database read happens: GetFullPicName looks for a
					// file in PICTURE_DIR named after the trimmed barcode, and an empty result
					// means none exists.
					if(pictrueIndex==0){//默认优先使用产品图片条码命名
						String picname=PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", barcodes.trim());
						if(picname.length()>0){
							final String f_picname=picname;
							// doInBackground runs off the UI thread, so the tag is written through
							// myHandler on the main thread.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/"+f_picname);
								}
							});
						}else{
							Log.d(TAG, "产品图片不存在本机中："+barcodes.trim());
						}
						return null;
					}
					SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
					// Otherwise the picture name comes from column INF[pictrueIndex] of the
					// product's JBZL row; for example, index 3 reads INF4.
					cursor = dbb.query("JBZL", new String[] { INF[pictrueIndex]},
							"INF1=?", new String[] { barcodes.trim() }, null,
							null, null);
					barcodes.trim();
					Log.d(TAG, "图片条码："+barcodes.trim()+"  len:"+barcodes.trim().length());
					if (cursor.getCount() != 0) {
						cursor.moveToNext();
						// The name must be non-null, non-empty and not the text "(null)" before a
						// file lookup is attempted.
						if (cursor.getString(cursor
								.getColumnIndex(INF[pictrueIndex])) != null
								&& !cursor.getString(
										cursor.getColumnIndex(INF[pictrueIndex]))
										.isEmpty()
								&& !cursor
										.getString(
												cursor.getColumnIndex(INF[pictrueIndex]))
										.equals("(null)")) {
							String picturePath = cursor.getString(
									cursor.getColumnIndex(INF[pictrueIndex]))
									.toString();
							String picname=PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
							if(picname.length()>0){
								final String f_picname=picname;
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/"+f_picname);
									}
								});
							}else{
								Log.d(TAG, "产品图片不存在本机中："+picturePath);
							}
						} else {
							Log.d(TAG, "产品资料中不包含图片");
						}

					} else {
						Log.d(TAG, "找不到产品资料");
					}

				} catch (Exception e) {
					// Any error, including an index outside INF, is logged and leaves the image
					// tag null.
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread after the background work: with no resolved path a default
				// drawable is shown, otherwise ImageLoader loads the file at the tagged path.
				if (isXSTP.equals("0")) {
					if (iv_zl.getTag(R.id.tag_image)==null){
						iv_zl.post(new Runnable() {
							@Override
							public void run() {
								iv_zl.setImageResource(R.drawable.about);
							}
						});
					}else{
						Log.d(TAG, "picturePath:"+iv_zl.getTag(R.id.tag_image));
						ImageLoader.load(iv_zl,(String) iv_zl.getTag(R.id.tag_image));
					}
				}
			}

		};
		// Started from initData, and again from onActivityResult when the picture viewer reports
		// changes.
		asyncTack.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Opens the stock edit dialog only when checkUser grants "KC_EDIT"; the row's map is taken
	 * from kcData by list position.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (SysApplication.getInstance().checkUser("KC_EDIT",true)) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_kc, null);
				TextView tv_barcode = (TextView) v.findViewById(R.id.tv_barcode);
				TextView tv_store = (TextView) v.findViewById(R.id.tv_store);
				final EditText et_stock = (EditText) v.findViewById(R.id.et_stock);
				Button btn_delete=(Button)v.findViewById(R.id.btn_delete);
				btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delectKCbyBH();

					}
				});
				// A single NumInputProcess acts as text watcher, key listener and editor action
				// listener, with its default of two decimal places.
				NumInputProcess numSee = new NumInputProcess(et_stock);
				et_stock.addTextChangedListener(numSee);
				et_stock.setOnKeyListener(numSee);
				et_stock.setOnEditorActionListener(numSee);

				final Map<String, String> map=kcData.get(position);

				// Saved because the dialog's delete handler takes no arguments and needs to know
				// which row to remove.
				kcBH=map.get("bh");
				tv_barcode.setText(bufx[0] + ":" + map.get("bar"));
				tv_store.setText(KCDetailActivity.this.getString(R.string.kc_search_online_werahouse) + ":" + map.get("ck"));
				et_stock.setText(map.get("kc"));
				alertDialog=new AlertDialog.Builder(mContext)
						.setTitle(R.string.kc_detail_edit_dialog_title)
						.setView(v)
						.setNegativeButton(R.string.sys_cancel, null)
						.setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If the field is empty or not a number, parsing throws and the
								// stock is saved as "0"; otherwise a value such as "3.456" is
								// saved as getDecimal02 of 3.456.
								String kcNum = "0";
								try {
									kcNum = DecimalFormatUtil.getDecimal02(Double.parseDouble(et_stock.getText().toString().trim()));
								} catch (Exception e2) {
									e2.printStackTrace();
								}

								// Saves by barcode and warehouse rather than by BH; updateKC then
								// refreshes the list and closes the dialog.
								updateKC(map.get("bar"),map.get("ck"),kcNum);
							}
						})
						.create();
				alertDialog.show();
			}
		}
	};

	/*
	 * 数量输入限制
	 */
	private class NumInputProcess implements TextWatcher,
			TextView.OnEditorActionListener, View.OnKeyListener {
		/**
		 * Validates the stock field after each edit: beforeTextChanged saves the text and the
		 * prefix before the edit point, onTextChanged captures a single typed character, and
		 * afterTextChanged rolls a bad result back to that prefix. inputin holds the one inserted
		 * character, or "" for any other kind of edit.
		 */
		String inputin;

		private EditText view;
		/**
		 * Digits allowed after the decimal point; the one-argument constructor keeps 2.
		 */
		private int decimalDigits = 2;// 接受后两位小数，默认为2位
		String OldNum = "";
		/**
		 * Text before the edit position, which an invalid edit is rolled back to.
		 */
		String NoChange = "";
		String isNumERR;
		/**
		 * Set to 0 while the current edit is a pure deletion, which makes afterTextChanged skip
		 * validation.
		 */
		int DeleteFlag = 1;
		String NowNum = "";
		String EnterFlag;
		int len = 0;// 接收变化的String长度
		int charnum = 0;
		int PointIndex = 0;// 小数点索引
		/**
		 * Number of characters after the point, compared against decimalDigits.
		 */
		private int zs;

		public NumInputProcess(View view) {
			if (!(view instanceof TextView)) {
				throw new ClassCastException("view must be an instance Of EditText");
			}
			this.view = (EditText) view;
		}

		public NumInputProcess(View view, int decimalDigits) {
			if (!(view instanceof TextView)) {
				throw new ClassCastException("view must be an instance Of EditText");
			}
			this.view = (EditText) view;
			this.decimalDigits = decimalDigits;
		}

		// 对改变数量的文字进行处理
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			inputin = "";
			// Captures the character only for a one-character insertion with nothing replaced, so
			// pastes and replacements leave inputin empty.
			if (before == 0 && count == 1) {
				inputin = view.getText().toString().substring(start,
						start + count);
			}
			Log.e("出库数量输入的内容", inputin);
		}

		// 修改前内容
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			DeleteFlag = 1;
			// count > 0 with after == 0 means characters were removed and none added; a
			// replacement (after > 0) is still validated.
			if (count > 0 && after == 0) {
				// 表示在删除
				DeleteFlag = 0;
			}
			// For example, inserting at position 3 of "12.3" gives NoChange "12.", which is the
			// rollback target if the result fails.
			NoChange = s.toString().substring(0, start);
			OldNum = s.toString();
			Log.e("出库数量修改前", OldNum);

		}

		// 修改完毕
		public void afterTextChanged(Editable s) {

			// A deletion is accepted as it stands, without any checks.
			if (DeleteFlag == 0) {
				// 表示在删除,停止计算
				return;
			}

			NowNum = view.getText().toString();
			len = NowNum.length();
			// Keeps the cursor at the end after each validated insertion.
			view.setSelection(len);
			isNumERR = "N";
			PointIndex = NowNum.indexOf(".");
			EnterFlag = "N";
			if (inputin.equals("\r") || inputin.equals("\n")) {
				// 表示输入了回车
				EnterFlag = "Y";
			}

			// A leading point, as in ".5", is rejected immediately.
			if (PointIndex == 0) {
				isNumERR = "Y";
			} else {
				for (int i = 0; i < len; i++) {
					charnum = NowNum.charAt(i);

					Log.e("出库数量处理中", "** " + charnum);
					// 如果字符不是数字、小数点、负号或回车则判定为输入错误
					if ((charnum < 48 || charnum > 57) && (charnum != 46)
							&& (charnum != 45) && (charnum != 13)
							&& (charnum != 10)) {
						isNumERR = "Y";
						break;
					}
					if (charnum == 46) {
						// Only the first point is accepted (indexOf gives its position), and not
						// one directly after a leading minus, so "-.5" and "1.2.3" both fail.
						if (i != PointIndex || NowNum.charAt(i - 1) == 45) {
							// 判定小数点不能出现多个
							isNumERR = "Y";
							break;
						}
					} else if (charnum == 45 && i != 0) {
						isNumERR = "Y";
						break;
					} else if ((charnum == 13 || charnum == 10)
							&& i == len - 1) {
						EnterFlag = "Y";
					} else {
						if (PointIndex != -1) {
							// 存在小数点
							zs = len - PointIndex - 1;// 计算小数位数
							if (zs > decimalDigits) {
								isNumERR = "Y";
								break;
							}
						}
					}
				}
			}

			Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:"
					+ EnterFlag);
			// setText here fires this watcher again, and any non-empty restored text goes through
			// the same checks.
			if (isNumERR.equals("Y")) {
				// 表示输入的不是数字
				view.setText(NoChange.trim());
			} else {
				// 判定是否输入了回车
				if (EnterFlag.equals("Y")) {
					// An Enter that leaves the field blank restores the previous text.
					if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
						// 表输入的是回车，但为无效回车
						view.setText(OldNum.trim());
						view.getText().toString().trim().isEmpty();
					} else {
						// 数量为空
						if (NowNum.trim().length() == 0)
							view.setText("");
						else {
							view.getText().toString().trim().isEmpty();
						}
					}

				}

			}

		}

		// 对回车键的处理
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Both the down and up events of key code 66 are consumed, so the EditText never
			// handles that key itself.
			if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
			if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.i(TAG, "onKey:ACTION_DOWN");
				view.getText().toString().trim().isEmpty();
				return true;
			}
			return false;
		}

		// 对软键盘动作的处理
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.i(TAG, "onEditorAction："+"actionId:"+actionId+"event:"+event);
			// NEXT and DONE are consumed, so the platform's default action for them, such as
			// moving focus on NEXT, does not run.
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				Log.i(TAG, "onEditorAction："+"in");
				view.getText().toString().trim().isEmpty();
				return true;
			}

			return false;
		}
	}
	/**
	 * Opens a viewer for the product picture, choosing the branch by pictrueIndex in the same way
	 * as searchPic.
	 */
	private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pictrueIndex==0){
				if (iv_zl.getTag(R.id.tag_image_bar)==null){
					Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
				}else{
					// solveFileName turns the barcode into a base file name, and nine candidate
					// paths follow: the base name, then "@多图2" through "@多图9", each resolved by
					// GetFullPicName.
					String filename = PicFileCheck.solveFileName((String)iv_zl.getTag(R.id.tag_image_bar));
					Intent intent2=new Intent(mContext,ShowPictureMultiple.class);
					ArrayList<String> urls=new ArrayList<String>();
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图2"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图3"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图4"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图5"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图6"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图7"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图8"));
						urls.add(Constants.PICTURE_DIR + "/"+PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图9"));
					intent2.putExtra("urls",urls);
					intent2.putExtra("position",0);
					// Launched for a result with SHOW_PICTURE_MULTIPLE so that onActivityResult
					// can reload the thumbnail; "showManageBtn" and "bar" are passed to the
					// viewer.
					intent2.putExtra("showManageBtn",true);
					intent2.putExtra("bar",(String)iv_zl.getTag(R.id.tag_image_bar));
					startActivityForResult(intent2,SHOW_PICTURE_MULTIPLE);
				}
			}else{
				// For column-named pictures, only the path resolved by searchPic is shown; without
				// one, a toast reports that there is no picture.
				if (iv_zl.getTag(R.id.tag_image)==null){
					Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
				}else{
					String imagePath=(String) iv_zl.getTag(R.id.tag_image);
					Intent intent=new Intent(mContext,ShowPicture.class);
					intent.putExtra("imagePath", imagePath);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * Deletes the KC row keyed by kcBH, rebuilds the list from barstr and closes the edit dialog
	 * if it is still showing.
	 */
	private void delectKCbyBH() {
		KCDao kcDao = new KCDao(mContext);
		kcDao.delete(kcBH);
		searchKC(barstr);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
	private void updateKC(String bar, String ck, String kcNum) {
		KCDao kcDao = new KCDao(mContext);
		// The two "0.0" arguments are passed as fixed values alongside the new stock figure.
		kcDao.insertOrUpdate(bar, ck, kcNum, "0.0", "0.0");
		searchKC(barstr);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,"onActivityResult: requestCode:"+requestCode+" resultCode:"+resultCode);
		switch (requestCode) {
			case SHOW_PICTURE_MULTIPLE:
				// Only RESULT_OK from the multi-picture viewer triggers a reload, so the thumbnail
				// reflects any picture changes made there.
				if (resultCode==Activity.RESULT_OK){
					searchPic(barstr);
				}
				break;
		}
	}
}
