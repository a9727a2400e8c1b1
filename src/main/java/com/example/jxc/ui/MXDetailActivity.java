/*
 * Shows one stored document, identified by the DH, BH and mxType extras, and lets the user view,
 * print, edit, delete, photograph and export it. onCreate calls initView, then initData, then
 * initImage. initData fills the header text from the DAO row, attaches the item, server and
 * printer fragments, and loads the export settings through initExport. Export is split across
 * threads. The btn_export click opens the shared cursor and chooses the INF, tital, tatialdata and
 * format arrays. expRunnable then reads that cursor on a worker thread and reports to mHandler:
 * SET_FORMAT once, 0 per row and 110 when done. The fragments report back through the callback
 * methods, and myHandler refreshes the two upload counters.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PackageUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.RsFileUtil;
import com.example.jxc.utils.ShareUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.example.jxc.utils.WriteReadExcl;
import com.example.jxc.utils.WriteReadSD;
import com.dalnovan.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * Receives results from EditMxDialog, PrintStateFragment, ServerStateFragment and TabMXFragment
 * through the implemented callbacks. getTakePhoto and the takeSuccess callback come from
 * BasePhotoActivity.
 */
public class MXDetailActivity extends BasePhotoActivity implements
		View.OnClickListener, EditMxDialog.EditMxCallback,
		PrintStateFragment.PrintOnCallback, ServerStateFragment.ServerOnCallback, TabMXFragment.TabMxOnCallback{
	private final String TAG = "MXDetailActivity";
	private ImageButton back;
	private Button btn_export;
	private Button btn_pdtj;
	private Context mContext;
	/**
	 * Name of the export file, without its folder. It is set in the btn_export branch and read
	 * later by expRunnable and by the media scan in message 110, so a new export overwrites it.
	 */
	private String filename = "";
	private TextView title;
	/**
	 * Export format read from column "type" of the EXP table. Only "TXT" and "EXCEL" are compared
	 * against it.
	 */
	private String type = "";
	/**
	 * Whether a header row is written, taken from the EXP column "head" being "1".
	 */
	private boolean isHead = true;
	/**
	 * Separator placed between TXT fields. It is not trimmed, so a space or tab separator
	 * survives.
	 */
	private String sepString = "";
	private Button btn_edit;
	private ImageButton ibtn_share;
	private Button btn_print;
	private Button btn_print_set;

	private TextView tv_wc;
	private TextView tv_yc;
	private String sqlString = "";
	/**
	 * Shared export cursor. The btn_export click opens it, and it is closed either by that click
	 * on an early exit or by expRunnable at the end. mHandler reads its row count for the progress
	 * maximum and the result dialog.
	 */
	Cursor cursor = null;
	int count = 0;

	/**
	 * Column names indexed by the numbers stored in tital. btn_export replaces this array with the
	 * INF_* array for the current mxType before the worker starts.
	 */
	private String[] INF = { "BAR", "NUM", "DH", "CK", "YGBH", "TIME", "INF2",
			"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10",
			"INF11" };
	/**
	 * Each INF_* array lines up position by position with the matching tatialdata_* labels and
	 * FORMAT_* entries. For example, index 1 is NUM in all four, labelled by the *_NUM string and
	 * formatted "num2".
	 */
	private static final String[] INF_RK = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "BZ2", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11",};
	private static final String[] INF_CK = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "SJ", "BZ1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11",};
	private static final String[] INF_PD = {"BAR", "NUM", "DH", "CK", "YGBH", "TIME", "INF2", "INF3", "INF4",  "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11",};
	/**
	 * Positions 3 and 4 are looked up in the DB table by these literal column names.
	 */
	private static final String[] INF_DB = {"BAR", "NUM", "DH", "原仓库", "目的仓库", "YGBH", "TIME", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11",};

	/**
	 * Cell format per position, passed to writeXLS through ff. Each array has the same length as
	 * its INF_* array: 18, 18, 16 and 17.
	 */
	private static final String[] FORMAT_RK = {"str", "num2", "str", "str", "str", "str", "num4", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
	private static final String[] FORMAT_CK = {"str", "num2", "str", "str", "str", "str", "num4", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
	private static final String[] FORMAT_PD = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};
	private static final String[] FORMAT_DB = {"str", "num2", "str", "str", "str", "str", "str", "str", "str", "str", "str", "num4", "num4", "str", "str", "str", "str"};

	/**
	 * Message handled by myHandler to recompute and show the two counters.
	 */
	protected static final int SENT_CHANGE = 0;
	/**
	 * Message that makes mHandler create and size the progress dialog.
	 */
	private static final int SET_FORMAT = 1001;

	/**
	 * Request codes for the three settings screens. onActivityResult switches on them.
	 */
	private final int PRINT_SET = 1;
	private final int EXPORT_SET = 2;
	private final int SHOW_SET = 3;

	private String[] FORMAT = { "str", "num2", "str", "str", "str", "str",
			"str", "str", "str", "str", "num4", "num4", "str", "str", "str",
			"str" };
	/**
	 * Header labels for the current export. It points at one of the tatialdata_* lists, chosen by
	 * mxType.
	 */
	private ArrayList<String> tatialdata = null;
	private ArrayList<String> tatialdata_rk = null;
	private ArrayList<String> tatialdata_ck = null;
	private ArrayList<String> tatialdata_pd = null;
	private ArrayList<String> tatialdata_db = null;

	/**
	 * Export column indexes as strings, each list ending with the sentinel "-1". Loops stop at the
	 * sentinel.
	 */
	private List<String> tital = null;
	private List<String> tital_rk = null;
	private List<String> tital_ck = null;
	private List<String> tital_pd = null;
	private List<String> tital_db = null;
	private List<String> format = null;

	/**
	 * Document kind from the intent. "RK", "CK", "PD" and "DB" select the header, buttons, query
	 * table and arrays.
	 */
	String mxType = "";
	String dh = "";
	String bh = "";
	private TextView tv_dh;
	private TextView tv_bz;
	private ImageView iv_dh_image;
	private ImageButton ibtn_dh_image_remove;

	/**
	 * True only until the first onResume, which passes bh to refreshData. Later resumes, and any
	 * edit result, pass "" or just dh.
	 */
	boolean isFirst = true;
	/**
	 * Header row of the document from RKDJDao or CKDJDao. The print listener reads GYSBH or KHBH
	 * from it.
	 */
	private Map<String, String> map;
	private ProgressDialog proDia;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TabMXFragment tabMXFragment;
	private ServerStateFragment serverStateFragment;
	private PrintStateFragment printStateFragment;

	/**
	 * Attributes that a child account can be denied. initData checks each one against the
	 * childAccount preferences.
	 */
	private String[] INF_SUB = {"INF3","INF4","INF5","INF6","INF7","INF8","INF9","INF10","INF11",};
	/**
	 * Column names the current account may not export. The btn_export check compares the selected
	 * INF names against this list.
	 */
	private List<String> cmd_INFArray_NO = new ArrayList<String>();
	private String userName;
	private ScrollView sv_bz;

	private TakePhoto takePhoto;
	private CropOptions.Builder cBuilder;
	private TakePhotoOptions.Builder tBuilder;
	private CompressConfig configHigh;
	private CompressConfig configLow;
	/**
	 * Document number the last photo is saved under. It is copied from dh in takeSuccess and used
	 * by the delayed initImage call.
	 */
	private String tempBar = "";
	private String photoType = "";
	/**
	 * "photo" after the camera choice and "select" after the gallery choice. takeSuccess applies a
	 * watermark only for "photo".
	 */
	private String photoFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mx_detail);
		mContext = this;

		initView();
		initData();
		initImage(dh);
	}

	/**
	 * Finds the views and wires the listeners. The counters show MainActivity.getSentall() minus
	 * getSentpovit() and getSentpovit() itself; for example, 10 and 7 show 3 and 7.
	 */
	private void initView() {
		title = findViewById(R.id.tv_title);
		title.setText("单据详情");
		back = findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		ibtn_share = findViewById(R.id.ibtn_share);
		ibtn_share.setOnClickListener(this);
		// The share button stays invisible here, so its onClick branch is reachable only if it is
		// made visible elsewhere.
		ibtn_share.setVisibility(View.INVISIBLE);

		tv_wc = findViewById(R.id.tv_wc);
		tv_wc.setText(getString(R.string.scan_WC) + ":"
				+ (MainActivity.getSentall() - MainActivity.getSentpovit()));

		tv_yc = findViewById(R.id.tv_yc);
		tv_yc.setText(getString(R.string.scan_YC) + ":"
				+ MainActivity.getSentpovit());

		tv_dh = findViewById(R.id.tv_dh);
		tv_bz = findViewById(R.id.tv_bz);

		btn_print = findViewById(R.id.btn_print);
		btn_print.setOnClickListener(printOnClickListener);
		btn_print_set = findViewById(R.id.btn_print_set);
		btn_print_set.setOnClickListener(this);
		btn_pdtj = findViewById(R.id.btn_pdtj);
		btn_pdtj.setOnClickListener(this);
		sv_bz = findViewById(R.id.sv_bz);

		btn_export = findViewById(R.id.btn_export);
		btn_export.setOnClickListener(this);
		btn_edit = findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(editClickListener);

		ibtn_dh_image_remove = findViewById(R.id.ibtn_dh_image_remove);
		ibtn_dh_image_remove.setOnClickListener(this);
		iv_dh_image = findViewById(R.id.iv_dh_image);
		iv_dh_image.setOnClickListener(this);
	}

	/**
	 * Reads the intent extras, fills the header by mxType, attaches the fragments, loads the
	 * export settings and builds the list of columns the account may not export.
	 */
	private void initData() {
		// 创建文件夹
		File folder = new File(Constants.EXPORT_DIR);
		// mkdir creates only the last folder level, so this relies on the parent of EXPORT_DIR
		// existing.
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdir();
		}

		Bundle bundle = getIntent().getExtras();
		// Without extras, mxType stays "" so no branch below matches, and dh stays "" for every
		// query.
		if (bundle != null) {
			mxType = bundle.getString("mxType");
			dh = bundle.getString("DH");
			bh = bundle.getString("BH");
		}
		Log.i(TAG, "mxType:" + mxType + " dh:" + dh);

		if (mxType.equals("RK")) {
			title.setText(getString(R.string.mx_detail_rk_title));
			initRKDJ();
		} else if (mxType.equals("CK")) {
			title.setText(getString(R.string.mx_detail_ck_title));
			sv_bz.setVisibility(View.VISIBLE);
			map = new CKDJDao(mContext).query(dh);
			tv_bz.setText("");
			// When the customer row exists, setText replaces the text with company name and code.
			// Otherwise the raw KHBH, or "null", is appended to the empty text.
			if (map.get("KHBH") != null) {
				Map<String, String> map2 = new KHDao(mContext).query(map.get("KHBH"));
				if (map2.get("KHBH") != null) {
					tv_bz.setText(getString(R.string.kh_title) + ":" + map2.get("COMPANY") + "("+ map2.get("KHBH") +")\n");
				} else {
					tv_bz.append(getString(R.string.kh_KHBH) + ":" + map.get("KHBH") + "\n");
				}
			} else {
				Log.i(TAG, "KHBH == null");
				tv_bz.append(getString(R.string.kh_KHBH) + ":" + map.get("KHBH") + "\n");
			}
			tv_bz.append(getString(R.string.mx_detail_warehouse) + map.get("STORE") + "\n");
			tv_bz.append(getString(R.string.mx_detail_userid) + ":" + map.get("YGBH") + "\n");
			tv_bz.append(getString(R.string.mx_detail_create_time) + ":" + map.get("TIME") + "\n");
		} else if (mxType.equals("PD")) {
			title.setText(getString(R.string.mx_detail_pd_title));
			btn_print.setVisibility(View.VISIBLE);
			btn_print_set.setVisibility(View.VISIBLE);
			btn_pdtj.setVisibility(View.VISIBLE);
		} else if (mxType.equals("DB")) {
			title.setText(getString(R.string.mx_detail_db_title));
			btn_print.setVisibility(View.VISIBLE);
			btn_print_set.setVisibility(View.VISIBLE);
		}
		// All three fragments are replaced in a single transaction. commit schedules the change
		// rather than applying it immediately.
		tv_dh.setText(dh);

		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		tabMXFragment = new TabMXFragment();
		Bundle bundleTabMX = new Bundle();
		bundleTabMX.putString("TYPE", mxType);
		bundleTabMX.putString("FROM", "MXDetailActivity");
		tabMXFragment.setArguments(bundleTabMX);
		ft.replace(R.id.content_mx, tabMXFragment);

		serverStateFragment = new ServerStateFragment();
		Bundle bundleServer = new Bundle();
		// isSearchOnly false keeps the server fragment in its full mode for this screen.
		bundleServer.putBoolean("isSearchOnly", false);
		serverStateFragment.setArguments(bundleServer);
		ft.replace(R.id.content_server, serverStateFragment);

		printStateFragment = new PrintStateFragment();
		ft.replace(R.id.content_printer, printStateFragment);

		ft.commit();

		// 初始化导出设置
		initExport();

		// 子账号不允许导出的属性
		SharedPreferences sharedPref = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
		// "01" is the default user name, and for it no column is restricted. Any other name checks
		// each INF_SUB key, where a missing key counts as allowed.
		userName = sharedPref.getString("UserName", "01");
		if(!userName.equals("01")){
			for(int i = 0;i < INF_SUB.length; i++){
				if(!sharedPref.getBoolean(INF_SUB[i],true)){
					cmd_INFArray_NO.add(INF_SUB[i]);
					// Denying INF7 also denies SJ. SJ is position 6 in INF_CK, so that CK column
					// is blocked together with INF7.
					if(INF_SUB[i].equals("INF7")){
						cmd_INFArray_NO.add("SJ");
					}
				}
			}
		}
		for(String str:cmd_INFArray_NO){
			Log.i(TAG,"不导出的属性:" + str);
		}
	}

	/**
	 * Looks for a picture file for dhString in PICTURE_DIR on a background thread and stores its
	 * path as the image view's tag. onPostExecute then shows either the picture or the camera
	 * placeholder.
	 */
	private void initImage(String dhString) {
		AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// View changes are posted to myHandler because doInBackground runs off the
					// main thread. These posts are queued on the main looper before the result, so
					// onPostExecute sees the updated tag.
					myHandler.post(new Runnable() {
						public void run() {
							iv_dh_image.setTag(R.id.tag_image, null);
							ibtn_dh_image_remove.setVisibility(View.GONE);
						}
					});

					String f_picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", dhString);
					// An empty name means no file was found. The tag then stays null from the
					// first post.
					if (f_picname.length() > 0) {
						myHandler.post(new Runnable() {
							public void run() {
								iv_dh_image.setTag(R.id.tag_image,Constants.PICTURE_DIR + "/" + f_picname);
							}
						});
					} else {
						Log.d("MXDetailActivity", "产品图片不存在本机中：" + dhString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null tag shows the placeholder and hides the remove button. A path loads the
				// file and shows the button, so a click on the image either offers a photo or
				// opens the viewer.
				if (iv_dh_image.getTag(R.id.tag_image) == null) {
					iv_dh_image.post(new Runnable() {
						@Override
						public void run() {
							iv_dh_image.setImageResource(R.drawable.ic_camera_alt_grey600_72dp);
							ibtn_dh_image_remove.setVisibility(View.GONE);
						}
					});
				} else {
					String picturePath = (String) iv_dh_image.getTag(R.id.tag_image);
					Log.d(TAG, "picturePath:" + picturePath);
					ImageLoader.load(iv_dh_image, picturePath);
					ibtn_dh_image_remove.setVisibility(View.VISIBLE);
				}
			}
		};
		asyncTack.execute();
	}

	/**
	 * Reads the first row of the EXP table into type, sepString and isHead, plus one column list
	 * per document kind. It then builds the header labels for each kind.
	 */
	private void initExport() {
		SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cu = db.query("EXP", null, null, null, null, null, null);
		cu.moveToNext();
		type = cu.getString(cu.getColumnIndex("type")).toString().trim();
		System.out.println("读出来的type:" + type);

		sepString = cu.getString(cu.getColumnIndex("sep")).toString();
		System.out.println("分隔符是:" + sepString);

		if (cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1")) {
			isHead = true;
		} else {
			isHead = false;
		}
		System.out.println("导出抬头:" + isHead);

		// RK
		String expline_rk = cu.getString(cu.getColumnIndex("expline")).toString().trim();
		System.out.println("RK导出列是:" + expline_rk);
		this.tital_rk = new ArrayList<String>();
		// The split result replaces the ArrayList created on the line before. The appended "-1" is
		// the sentinel that ends every loop over tital.
		this.tital_rk = SYS.NewsplitString(expline_rk, ",");
		this.tital_rk.add("-1");
		// CK
		String expline_ck = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
		System.out.println("CK导出列是:" + expline_ck);
		this.tital_ck = new ArrayList<String>();
		this.tital_ck = SYS.NewsplitString(expline_ck, ",");
		this.tital_ck.add("-1");
		// PD
		String expline_pd = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();
		System.out.println("PD导出列是:" + expline_pd);
		this.tital_pd = new ArrayList<String>();
		this.tital_pd = SYS.NewsplitString(expline_pd, ",");
		this.tital_pd.add("-1");
		// DB
		String expline_db = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();
		System.out.println("DB导出列是:" + expline_db);
		this.tital_db = new ArrayList<String>();
		this.tital_db = SYS.NewsplitString(expline_db, ",");
		this.tital_db.add("-1");
		cu.close();

		// Entry 0 of this list is skipped. Entries from index 1 follow the fixed labels, so they
		// line up with INF2 onward in every INF_* array.
		ArrayList<String> title = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();

		tatialdata_rk = new ArrayList<String>();
		tatialdata_rk.add(getString(R.string.rk_BAR));
		tatialdata_rk.add(getString(R.string.rk_NUM));
		tatialdata_rk.add(getString(R.string.rk_DH));
		tatialdata_rk.add(getString(R.string.rk_CK));
		tatialdata_rk.add(getString(R.string.rk_YGBH));
		tatialdata_rk.add(getString(R.string.rk_TIME));
		tatialdata_rk.add(getString(R.string.zl_INF6));
		tatialdata_rk.add(getString(R.string.rk_BZ1));

		tatialdata_ck = new ArrayList<String>();
		tatialdata_ck.add(getString(R.string.ck_BAR));
		tatialdata_ck.add(getString(R.string.ck_NUM));
		tatialdata_ck.add(getString(R.string.ck_DH));
		tatialdata_ck.add(getString(R.string.ck_CK));
		tatialdata_ck.add(getString(R.string.ck_YGBH));
		tatialdata_ck.add(getString(R.string.ck_TIME));
		tatialdata_ck.add(getString(R.string.zl_INF7));
		tatialdata_ck.add(getString(R.string.ck_BZ1));

		tatialdata_pd = new ArrayList<String>();
		tatialdata_pd.add(getString(R.string.pd_BAR));
		tatialdata_pd.add(getString(R.string.pd_NUM));
		tatialdata_pd.add(getString(R.string.pd_DH));
		tatialdata_pd.add(getString(R.string.pd_CK));
		tatialdata_pd.add(getString(R.string.pd_YGBH));
		tatialdata_pd.add(getString(R.string.pd_TIME));

		tatialdata_db = new ArrayList<String>();
		tatialdata_db.add(getString(R.string.db_BAR));
		tatialdata_db.add(getString(R.string.db_NUM));
		tatialdata_db.add(getString(R.string.db_DH));
		tatialdata_db.add(getString(R.string.db_FROM));
		tatialdata_db.add(getString(R.string.db_TO));
		tatialdata_db.add(getString(R.string.db_YGBH));
		tatialdata_db.add(getString(R.string.db_TIME));

		// With no stored titles, the INF2 to INF11 string resources are used, which gives ten
		// labels per list, the same number as INF2 to INF11.
		if (title.size() > 0) {
			for (int i = 1; i < title.size(); i++) {
				tatialdata_rk.add(title.get(i));
				tatialdata_ck.add(title.get(i));
				tatialdata_pd.add(title.get(i));
				tatialdata_db.add(title.get(i));
			}
		} else {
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
		}
	}

	/**
	 * Builds the header text for an "RK" document from RKDJDao.query(dh, "0"). When query(dh, "1")
	 * also returns a row, it appends the four money fields and the remark.
	 */
	private void initRKDJ(){
		map = new RKDJDao(mContext).query(dh, "0");
		if (map != null) {
			sv_bz.setVisibility(View.VISIBLE);
			tv_bz.setText("");
			// When the supplier row exists, setText shows the name and code. Otherwise the raw
			// GYSBH is appended.
			if (map.get("GYSBH") != null) {
				Map<String, String> map2 = new GYSDao(mContext).query(map.get("GYSBH"));
				if (map2.get("GYSBH") != null) {
					tv_bz.setText(getString(R.string.gys_title) + ":" + map2.get("Name") + "("+ map2.get("GYSBH") +")\n");
				} else {
					tv_bz.append(getString(R.string.gys_GYSBH) + ":" + map.get("GYSBH") + "\n");
				}
			} else {
				Log.i(TAG, "GYSBH == null");
				tv_bz.append(getString(R.string.gys_GYSBH) + ":" + map.get("GYSBH") + "\n");
			}

			tv_bz.append(getString(R.string.mx_detail_warehouse) + map.get("CK") + "\n");
			tv_bz.append(getString(R.string.mx_detail_userid) + ":" + map.get("YGBH") + "\n");
			tv_bz.append(getString(R.string.mx_detail_create_time) + ":" + map.get("Time") + "\n");

			Map<String, String> map2 = new RKDJDao(mContext).query(dh, "1");
			if (map2 != null) {
				double qkNum = 0, yfNum = 0, yhNum = 0, sfNum = 0;
				// The fields are parsed in order inside one try block. If QKJE is "abc", the
				// exception skips the other three and all four print 0.00. If only SFJE fails, the
				// other three keep their values.
				try {
					if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
						qkNum = Double.parseDouble(map.get("QKJE"));
					}
					if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
						yfNum = Double.parseDouble(map.get("YFJE"));
					}
					if (map.get("YHJE") != null && !map.get("YHJE").isEmpty()) {
						yhNum = Double.parseDouble(map.get("YHJE"));
					}
					if (map.get("SFJE") != null && !map.get("SFJE").isEmpty()) {
						sfNum = Double.parseDouble(map.get("SFJE"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				tv_bz.append(getString(R.string.rkdj_yfje) + ":" + DecimalFormatUtil.getDecimal2(yfNum) + "    ");
				tv_bz.append(getString(R.string.rkdj_yhje) + ":" + DecimalFormatUtil.getDecimal2(yhNum) + "\n");
				tv_bz.append(getString(R.string.rkdj_sfje) + ":" + DecimalFormatUtil.getDecimal2(sfNum) + "    ");
				tv_bz.append(getString(R.string.rkdj_qkje) + ":" + DecimalFormatUtil.getDecimal2(qkNum) + "\n");

				tv_bz.append(getString(R.string.rkdj_bz) + ":" + map.get("Remark") + "\n");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			tabMXFragment.refreshData(dh,bh);
			isFirst = false;
		} else {
			tabMXFragment.refreshData(dh,"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ibtn_back:
				finish();
				break;
			case R.id.btn_print_set:
				// The settings list maps which 0, 1 and 2 to export settings, print settings and
				// display settings. Each is opened for a result that onActivityResult handles.
				AlertDialog.Builder printSetDialog = new AlertDialog.Builder(mContext);
				printSetDialog.setTitle(R.string.mx_set).setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[]{getString(R.string.mx_export_set), getString(R.string.mx_print_set), getString(R.string.mx_show_title)},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:
												Intent expIntent = new Intent();
												expIntent.setClass(mContext, ExportSetActivity.class);
												Bundle expBundle = new Bundle();
												expBundle.putString("type", mxType);
												// The request code also travels as the "request"
												// extra, and the Bundle carries the document kind as
												// "type".
												expIntent.putExtra("request", EXPORT_SET);
												expIntent.putExtras(expBundle);
												startActivityForResult(expIntent, EXPORT_SET);
												break;
											case 1:
												Intent printIntent = new Intent();
												printIntent.setClass(mContext, PrintSet.class);
												Bundle printBundle = new Bundle();
												printBundle.putString("type", mxType);
												printIntent.putExtras(printBundle);
												startActivityForResult(printIntent, PRINT_SET);
												break;
											case 2:
												Intent showIntent = new Intent();
												showIntent.setClass(mContext, MXShowActivity.class);
												startActivityForResult(showIntent, SHOW_SET);
												break;
										}
									}
								}).setNegativeButton(R.string.sys_cancel, null).create().show();
				break;



			// With no picture tagged, the user picks camera or gallery. Otherwise the stored path
			// opens in ShowPicture.
			case R.id.iv_dh_image: {
				String imagePath = (String) iv_dh_image.getTag(R.id.tag_image);
				if (imagePath == null) {
					new AlertDialog.Builder(mContext).setTitle(R.string.editImage)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(new String[]{getString(R.string.takePhoto), getString(R.string.selectPhoto)}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											// photoFrom is set right after the picker starts. The
											// result arrives later in takeSuccess, which reads it
											// then.
											PickFromCapture();
											photoFrom = "photo";
											break;
										case 1:
											PickFromGallery();
											photoFrom = "select";
											break;
									}
								}
							}).setNegativeButton(R.string.sys_cancel, null).create().show();
				} else {
					Intent intent = new Intent(mContext, ShowPicture.class);
					intent.putExtra("imagePath", imagePath);
					startActivity(intent);
				}
				break;
			}
			case R.id.ibtn_dh_image_remove: {
				AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
				normalDialog.setTitle(getString(R.string.sys_prompt));
				normalDialog.setMessage("确定要删除图片吗？");
				normalDialog.setNegativeButton(getString(R.string.sys_cancel), null);
				normalDialog.setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes PICTURE_DIR/dh.jpg, the same name takeSuccess writes, and reruns
						// initImage so the view returns to the placeholder.
						String mImagePath = Constants.PICTURE_DIR + "/" + dh + ".jpg";
						File file = new File(mImagePath);
						file.delete();
						initImage(dh);
					}
				});
				normalDialog.show();
				break;
			}


			case R.id.ibtn_share: {
				String filename1 = Constants.EXPORT_DIR + "/" + "商品.txt";
				ShareUtil.shareFile(mContext, filename1);
				break;
			}
			// Chooses the query and file name by mxType. The ? is bound to dh, and the name has
			// the form "label-DH_yyyyMMddHHmmss" with .txt for TXT and .xls for any other type.
			case R.id.btn_export:
				if (mxType.equals("RK")) {
					sqlString = String.format("");
					sqlString = "SELECT RK.*,JBZL.* from RK LEFT JOIN JBZL ON RK.BAR = JBZL.INF1 where RK.DH = ?";
					// 导出文件命名：类型-单号_时间
					if (type.trim().equals("TXT")) {
						// sanitizeFileName is applied to dh before it becomes part of the file
						// name, because a document number is user data.
						filename = getString(R.string.esf_tab_rk) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
					} else {
						filename = getString(R.string.esf_tab_rk) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
					}
				} else if (mxType.equals("CK")) {
					sqlString = String.format("");
					sqlString = "SELECT CK.*,JBZL.* from CK LEFT JOIN JBZL ON CK.BAR = JBZL.INF1 where CK.DH = ?";
					// 导出文件命名：类型-单号_时间
					if (type.trim().equals("TXT")) {
						filename = getString(R.string.esf_tab_ck) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
					} else {
						filename = getString(R.string.esf_tab_ck) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
					}
				} else if (mxType.equals("PD")) {
					sqlString = String.format("");
					sqlString = "SELECT PD.*,JBZL.* from PD LEFT JOIN JBZL ON PD.BAR = JBZL.INF1 where PD.DH = ?";
					// 导出文件命名：类型-单号_时间
					if (type.trim().equals("TXT")) {
						filename = getString(R.string.esf_tab_pd) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
					} else {
						filename = getString(R.string.esf_tab_pd) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
					}
				} else if (mxType.equals("DB")) {
					sqlString = String.format("");
					sqlString = "SELECT DB.*,JBZL.* from DB LEFT JOIN JBZL ON DB.BAR = JBZL.INF1 where DB.DH = ?";
					// 导出文件命名：类型-单号_时间
					if (type.trim().equals("TXT")) {
						filename = getString(R.string.esf_tab_db) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".txt";
					} else {
						filename = getString(R.string.esf_tab_db) + "-" + RsFileUtil.sanitizeFileName(dh) + "_" + TimeUtil.getFormatTime_yyyyMMddHHmmss() + ".xls";
					}
				}

				// Deletes a file of the same name first, because WriteReadSD.write is called once
				// per line in TXT mode.
				File targetFile = new File(Constants.EXPORT_DIR, filename);
				if (targetFile.exists()) {
					targetFile.delete();
				}

				SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
				cursor = db.rawQuery(sqlString, new String[] { dh });

				// No matching rows shows a dialog, closes the cursor and returns before any thread
				// starts.
				if (cursor.getCount() == 0) {
					new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
							.setPositiveButton(R.string.nodata, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					cursor.close();
					return;
				}
				// The arrays are chosen here on the main thread, before the worker starts, because
				// expRunnable reads these fields without further checks.
				if (mxType.equals("RK")) {
					INF = INF_RK;
					this.tital = tital_rk;
					this.tatialdata = tatialdata_rk;
					this.format = Arrays.asList(FORMAT_RK);
				} else if (mxType.equals("CK")) {
					INF = INF_CK;
					this.tital = tital_ck;
					this.tatialdata = tatialdata_ck;
					this.format = Arrays.asList(FORMAT_CK);
				} else if (mxType.equals("PD")) {
					INF = INF_PD;
					this.tital = tital_pd;
					this.tatialdata = tatialdata_pd;
					this.format = Arrays.asList(FORMAT_PD);
				} else if (mxType.equals("DB")) {
					INF = INF_DB;
					this.tital = tital_db;
					this.tatialdata = tatialdata_db;
					this.format = Arrays.asList(FORMAT_DB);
				}

				// 导出列中含有子账号不允许导出的属性时提示并终止
				boolean hasOtherNO_INF = false;
				String tip = "";
				// Collects labels of blocked columns. For CK with tital ["1","14","-1"] and INF8
				// denied, INF_CK[14] is INF8, so tatialdata_ck.get(14) is added and the export
				// stops.
				for (String index: tital) {
					if(!index.equals("-1")){
						String inf = INF[Integer.parseInt(index)];
						if(cmd_INFArray_NO.contains(inf)){
							hasOtherNO_INF = true;
							tip += (tatialdata.get(Integer.parseInt(index)) + "\n");
						}
					}
				}
				if(hasOtherNO_INF){
					new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setMessage(getString(R.string.tip_export_sub) + tip)
							.setPositiveButton(R.string.sys_confirm, null).create().show();
					cursor.close();
					return;
				}

				// The button stays disabled until expRunnable posts the re-enable to the main
				// thread.
				btn_export.setEnabled(false);
				Thread expThread = new Thread(expRunnable);
				expThread.start();

				break;

			case R.id.btn_pdtj:
				Intent intentPDTJ = new Intent();
				// Opens PDYKActivity in "JBPD" mode for this document.
				intentPDTJ.putExtra("SCAN_MODE", "JBPD");
				intentPDTJ.putExtra("DH", dh);
				intentPDTJ.setClass(mContext, PDYKActivity.class);
				startActivity(intentPDTJ);
				break;

			default:
				break;
		}
	}

	/**
	 * Creates the cache folder if needed and gives the camera a file named by the current
	 * milliseconds. initTakePhoto must run first so the compression settings apply.
	 */
	private void PickFromCapture() {
		String path = Constants.CACHE_DIR;
		File file = new File(path, "/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
		Uri imageUri = Uri.fromFile(file);

		initTakePhoto();
		takePhoto.onPickFromCapture(imageUri);
	}

	/**
	 * Applies the same setup as the camera path. The chosen image comes back through takeSuccess.
	 */
	private void PickFromGallery() {
		String path = Constants.CACHE_DIR;
		File file = new File(path, "/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
		Uri imageUri = Uri.fromFile(file);

		initTakePhoto();
		takePhoto.onPickFromGallery();
	}

	/**
	 * Low quality caps images at 200 KB and 1280 px, and high quality at 1536 KB and 2048 px.
	 * PICTURE_QUALITY_ORIGINAL enables no compression, and unknown values fall back to low.
	 */
	private void initTakePhoto(){
		takePhoto = getTakePhoto();
		configLow = new CompressConfig.Builder()
				.create();
		configLow.setMaxSize(200*1024);
		configLow.setMaxPixel(1280);
		configLow.enablePixelCompress(true);
		configLow.enableQualityCompress(true);
		configLow.enableReserveRaw(false);

		configHigh = new CompressConfig.Builder()
				.create();
		configHigh.setMaxSize(1536*1024);
		configHigh.setMaxPixel(2048);
		configHigh.enablePixelCompress(true);
		configHigh.enableQualityCompress(true);
		configHigh.enableReserveRaw(false);

		String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
		if ("PICTURE_QUALITY_LOW".equals(pictureQuality)) {
			takePhoto.onEnableCompress(configLow, true);	//是否显示压缩进度对话框
		} else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
			takePhoto.onEnableCompress(configHigh, true);	//是否显示压缩进度对话框
		} else if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {}
		else {
			takePhoto.onEnableCompress(configLow, true);	//是否显示压缩进度对话框
		}

		tBuilder = new TakePhotoOptions.Builder();
		tBuilder.setWithOwnGallery(false);
		// setCorrectImage asks the library to fix the picture's rotation, and
		// setWithOwnGallery(false) uses the system picker.
		tBuilder.setCorrectImage(true);
		takePhoto.setTakePhotoOptions(tBuilder.create());

		cBuilder = new CropOptions.Builder();
		cBuilder.setAspectX(800);
		cBuilder.setAspectY(800);
		cBuilder.setOutputX(800);
		cBuilder.setOutputY(800);
		cBuilder.setWithOwnCrop(true);
	}

	@Override
	public void takeSuccess(TResult result) {
		Log.i(TAG, "takeSuccess compress：" + result.getImage().getCompressPath());
		Log.i(TAG, "takeSuccess original：" + result.getImage().getOriginalPath());
		String picturePath = result.getImage().getCompressPath();
		String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
		if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
			picturePath = result.getImage().getOriginalPath();
		}

		tempBar = dh;
		String tagStr = "单号: " + tempBar + "\n时间: " + TimeUtil.getFormatTimeSFM();
		String mImagePath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
		// The watermark text holds the document number and the current time and is drawn into
		// mImagePath. A failed save skips the database and display steps.
		if(photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)){
			boolean isSuccess = WaterMaskUtil.saveWaterMask(mContext, 0, tagStr, picturePath, mImagePath);
			if(isSuccess) {
				// 存在JBZL表中
				ZLDao dao = new ZLDao(mContext);
				JBZL jbzl = dao.query(tempBar);
				// Adds a JBZL row keyed by the document number only when none exists, so an
				// existing row is not overwritten.
				if (jbzl == null) {
					dao.insertOrUpdate(tempBar,"入库单","","","","","","","","","");
				}
				// 显示
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initImage(tempBar);
					}
				},500);
			}
		} else {
			boolean isSuccess = FileUtil.copyFile(picturePath, mImagePath);
			if (isSuccess) {
				// 存在JBZL表中
				ZLDao dao = new ZLDao(mContext);
				JBZL jbzl = dao.query(tempBar);
				if (jbzl == null) {
					dao.insertOrUpdate(tempBar,"入库单","","","","","","","","","");
				}
				// 显示
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initImage(tempBar);
					}
				},500);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case EXPORT_SET:
				if (resultCode == RESULT_OK) {
					SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
					Cursor cu = db.query("EXP", null, null, null, null, null, null);
					cu.moveToNext();
					type = cu.getString(cu.getColumnIndex("type")).toString().trim();
					System.out.println("读出来的type:" + type);

					sepString = cu.getString(cu.getColumnIndex("sep")).toString();
					System.out.println("分隔符是:" + sepString);

					if (cu.getString(cu.getColumnIndex("head")).toString().trim().equals("1")) {
						isHead = true;
					} else {
						isHead = false;
					}
					System.out.println("导出抬头:" + isHead);

					// RK
					String expline_rk = cu.getString(cu.getColumnIndex("expline")).toString().trim();
					System.out.println("RK导出列是:" + expline_rk);
					this.tital_rk = new ArrayList<String>();
					this.tital_rk = SYS.NewsplitString(expline_rk, ",");
					this.tital_rk.add("-1");
					// CK
					String expline_ck = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
					System.out.println("CK导出列是:" + expline_ck);
					this.tital_ck = new ArrayList<String>();
					this.tital_ck = SYS.NewsplitString(expline_ck, ",");
					this.tital_ck.add("-1");
					// PD
					String expline_pd = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();
					System.out.println("PD导出列是:" + expline_pd);
					this.tital_pd = new ArrayList<String>();
					this.tital_pd = SYS.NewsplitString(expline_pd, ",");
					this.tital_pd.add("-1");
					// DB
					String expline_db = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();
					System.out.println("DB导出列是:" + expline_db);
					this.tital_db = new ArrayList<String>();
					this.tital_db = SYS.NewsplitString(expline_db, ",");
					this.tital_db.add("-1");
					cu.close();
				}
				break;
			case PRINT_SET:
				tabMXFragment.initGL();
				tabMXFragment.refreshData(dh);
				break;
			case SHOW_SET:
				tabMXFragment.initSHOW();
				tabMXFragment.refreshData(dh);
				break;
		}
	}

	@Override
	public void editMxResult(int what, String result) {
		switch (what) {
			case 1:
				Toast.makeText(mContext, getString(R.string.mx_detail_delete_success), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				isFirst = false;
				// 删除后同样刷新列表
			case 0: {
				tabMXFragment.refreshData(dh);
				myHandler.sendEmptyMessage(SENT_CHANGE);
				if (mxType.equals("RK")) {
					initRKDJ();
				}
				setResult(RESULT_OK);
				isFirst = false;
				break;
			}
		}
	}

	@Override
	public void serverResult(int what, String result) {
		switch (what) {
			case 0:
				Log.i(TAG,"ERROR:" + getString(R.string.Noset));
				Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Log.i(TAG,"NO_CONNECTION:服务器未连接");
				break;
			case 4:
				// 更新上传数量
				myHandler.sendEmptyMessage(SENT_CHANGE);
				break;
			case 5:
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void printResult(int what, String result) {
		switch (what) {
			case 1:
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;
		}
	}

	@Override
	public void printStopOthers() {
	}

	@Override
	public void tabMxResult(int what, String result) {
		if (what == 2){
			// 删除单号 删除该单号的全部信息
			LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase().delete(mxType, "DH=?", new String[]{dh});
			new DHCXDao(mContext).deleteByDH(dh);
			if (mxType.equals("RK")) {
				new RKDJDao(mContext).deleteByDH(dh);
			}
			if (mxType.equals("CK")) {
				new CKDJDao(mContext).deleteByDH(dh);
			}
			Toast.makeText(mContext, R.string.mx_detail_delete_dh_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Runs on the main thread. SENT_CHANGE recomputes MainActivity's counts and shows the same
	 * difference as initView.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case SENT_CHANGE:
					MainActivity.initSentData(mContext);
					tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
					tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
					break;
			}
		}
	};

	/**
	 * Handles the worker's messages on the main thread: 0 advances the progress by one, SET_FORMAT
	 * creates the dialog, and 110 shows the result.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					proDia.incrementProgressBy(1);
					break;
				case 110:
					if(MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The scan uses the filename field and the dialog uses msg.obj.
								// The worker sends the same value in both, so both name one file.
								MediaScannerConnection.scanFile(mContext, new String[]{Constants.EXPORT_DIR + File.separator + MXDetailActivity.this.filename}, null,
										new MediaScannerConnection.OnScanCompletedListener() {
											public void onScanCompleted(String path, Uri uri) {
												Log.i(TAG, "Finished scanning " + path);
											}
										});
							}
						}, 500);
					}
					String filename = (String) msg.obj;

					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					TextView tv1 = new TextView(mContext);
					String views1 = "共导出" + cursor.getCount() + "条数据\n" + getString(R.string.dCts);
					tv1.setText(views1);

					TextView tv2 = new TextView(mContext);
					tv2.setTextColor(getResources().getColor(R.color.red));
					tv2.setText(filename);

					Button btn1 = new Button(mContext);
					btn1.setText("分享");
					// setBounds gives the drawable its own size, and that one drawable is set on
					// both sides of both buttons.
					Drawable drawable =  getResources().getDrawable(R.drawable.ic_share_white_36dp);
					// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					btn1.setCompoundDrawables(drawable, null, drawable, null);
					btn1.setGravity(Gravity.CENTER);
					btn1.setOnClickListener(new View.OnClickListener() {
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
						public void onClick(View v) {
							String filename1 = Constants.EXPORT_DIR + "/" + filename;
							Intent intent =new Intent(Intent.ACTION_VIEW);
							// The file's full path is passed as a query parameter of a custom URI.
							// When no app handles it, the toast shows instead.
							intent.setData(Uri.parse("zzz://page/upload?filename=" +filename1));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext,"云中转站 未安装！",Toast.LENGTH_SHORT).show();
							}
						}
					});

					ll.addView(tv1);
					ll.addView(tv2);
					ll.addView(btn1);
					// The upload button is added only when that package is installed and the
					// device model starts with "RS-".
					if(PackageUtil.isAppInstalled(mContext, "com.rskj.commmonitor") &&
								Build.MODEL.startsWith("RS-")){
						ll.addView(btn2);
					}
					ll.addView(tv3);

					new AlertDialog.Builder(mContext)
							.setTitle(R.string.sys_prompt)
							.setView(ll)
							.setPositiveButton(R.string.sys_confirm, null)
							.create()
							.show();
					break;
				case SET_FORMAT:
					// 初始化进度条
					proDia = new ProgressDialog(mContext);
					proDia.setTitle(getString(R.string.exp_dialog_title)); // 设置标题
					proDia.setMessage(getString(R.string.exp_dialog_wait)); // 设置内容
					proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置风格为长进度条
					proDia.show();
					proDia.incrementProgressBy(-proDia.getProgress());
					proDia.setMax(cursor.getCount()); // 最大值
					break;
			}
		}
	};

	/**
	 * Opens a choice between Bluetooth and computer printing. The dialog field is set in onClick
	 * so that both inner listeners can dismiss it.
	 */
	private View.OnClickListener printOnClickListener = new View.OnClickListener() {
		AlertDialog dialog;
		private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mxType.equals("RK")) {
					// RK passes the supplier code from the header row, or "" when it is missing.
					// CK does the same with the customer code.
					if(map != null && map.get("GYSBH") != null) {
						printStateFragment.printRK(dh, map.get("GYSBH"));
					} else {
						printStateFragment.printRK(dh, "");
					}
				} else if(mxType.equals("CK")) {
					if(map.get("KHBH") != null) {
						printStateFragment.printCK(dh, map.get("KHBH"));
					} else {
						printStateFragment.printCK(dh, "");
					}
				} else if (mxType.equals("PD")) {
					printStateFragment.printPD(dh);
				} else if (mxType.equals("DB")){
					printStateFragment.printDB(dh);
				}
				dialog.dismiss();
			}
		};

		private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Computer printing goes ahead only when getSentall is not greater than
				// getSentpovit. Otherwise it shows a message and closes the dialog.
				if(MainActivity.getSentall() > MainActivity.getSentpovit()){
					Toast.makeText(mContext, getString(R.string.mx_detail_all_upload), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					return;
				}
				if(mxType.equals("RK")) {
					serverStateFragment.sendPRINT("RK", dh);
				} else if(mxType.equals("CK")) {
					serverStateFragment.sendPRINT("CK", dh);
				} else if (mxType.equals("PD")) {
					serverStateFragment.sendPRINT("PD", dh);
				} else if (mxType.equals("DB")){
					// DB documents are sent under the code "YK".
					serverStateFragment.sendPRINT("YK", dh);
				}
				dialog.dismiss();
			}
		};

		@Override
		public void onClick(View v) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
			view.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
			view.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
			dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_select_printer)).setView(view).show();
		}
	};

	/**
	 * Runs off the main thread. It reads the shared cursor and the arrays the click set, writes
	 * the file, and reports to mHandler. When there are fewer than 200 rows it pauses 300 ms after
	 * asking for the progress dialog.
	 */
	private Runnable expRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(SET_FORMAT);
			if(cursor.getCount() < 200){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// tt holds the header labels and ff the cell formats of the chosen columns in order,
			// with the "-1" sentinel dropped.
			List<String> tt = new ArrayList<String>();
			for (String s:tital) {
				if(!s.equals("-1")){
					tt.add(tatialdata.get(Integer.parseInt(s)));
				}
			}

			List<String> ff = new ArrayList<String>();
			for (String s:tital) {
				if(!s.equals("-1")){
					ff.add(format.get(Integer.parseInt(s)));
				}
			}

			StringBuilder builder = new StringBuilder();

			// In TXT mode the header is joined with sepString and written only when isHead is
			// true. In Excel mode writeXLS receives tt and isHead instead.
			if (type.trim().equals("TXT")) {
				for (int i = 0; i < tt.size(); i++) {
					builder.append(tt.get(i));
					builder.append(i == tt.size() - 1 ? "" : sepString);
				}
				if (isHead) {
					WriteReadSD.write(builder.toString() + "\r\n", filename, Constants.EXPORT_DIR);
				}
			}

			List<ArrayList<String>> list = new ArrayList<>();
			// Each row builds two forms: s is the TXT line and sarray holds the cells for Excel.
			// With tital ["0","1","-1"] and ",", a row with BAR "A1" and NUM "12.0" gives "A1,12".
			while (cursor.moveToNext()) {
				String s = "";
				ArrayList<String> sarray = new ArrayList<String>();
				// 导出制定列的数据
				for (int i = 0; i < tital.size(); i++) {
					System.out.println("抬头是:" + tital.get(i + 1).trim());
					if (tital.get(i).trim().equals("-1")) {
						break;
					} else {
						// A null value adds an empty cell and no text, but the separator below is
						// still added. The TXT columns therefore stay aligned.
						if(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])) != null){
							sarray.add(cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim());
							// 整数型格式 切割一下
							if (INF[Integer.parseInt(tital.get(i).trim())].equals("NUM")) {
								// In TXT output a whole quantity loses its ".0", so "12.0"
								// becomes "12" and "12.5" stays. sarray already holds the full
								// trimmed value, so Excel keeps the decimals.
								String num = cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).trim();
								s += SYS.doubleTranStr(Double.parseDouble(num));
							} else {
								s += cursor.getString(cursor.getColumnIndex(INF[Integer.parseInt(tital.get(i).trim())])).toString().trim();
							}

							Log.i(TAG,"导出的数据是:" + INF[Integer.parseInt(tital.get(i).trim())] + s);


						}else{
							if(type.trim().equals("TXT")){
								s = s + "";
								sarray.add("");
							}else{
								s = s + "";
								sarray.add("");
							}
						}
					}
					// A separator is appended only when the next entry is not the sentinel, so a
					// line has no trailing separator.
					if (tital.get(i + 1).trim().equals("-1")) {
						break;
					} else {
						if (tital.get(i + 1).trim().equals("-1")) {
						} else {
							s = s + sepString;
						}
					}
				}

				if (type.trim().equals("TXT")) {
					WriteReadSD.write(s + "\r\n", filename, Constants.EXPORT_DIR);
				} else {
					list.add(sarray);
				}
				// One progress tick per row, matching the maximum set from getCount.
				mHandler.sendEmptyMessage(0);
			}
			// Excel rows are collected in memory and written in a single writeXLS call after the
			// last row.
			if (type.trim().equals("EXCEL")) {
				Log.e(TAG, "tt:" +tt.toString());
				Log.e(TAG, "tital:" +tital.toString());
				Log.e(TAG, "tatialdata:" +tatialdata.toString());
				Log.e("format", format.toString());
				WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list, tt, ff, isHead);
			}

			// The completion message carries the file name. The cursor is closed here, and the
			// button is re-enabled through a post because views belong to the main thread.
			Message msg = new Message();
			msg.what = 110;
			msg.obj = filename;
			mHandler.sendMessage(msg);
			proDia.dismiss();
			cursor.close();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btn_export.setEnabled(true);
				}
			});
		}
	};

	/**
	 * Requires the MX_EDIT permission from SysApplication. It then returns to MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, passing mxType and the document number as editDH.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!SysApplication.getInstance().checkUser("MX_EDIT", true)) {
				return;
			}

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mxType", mxType);
			bundle.putString("editDH", dh);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

}
