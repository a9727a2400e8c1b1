package com.example.jxc.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Scan-entry screen for a document. It also receives the callbacks of the server, printer and
 * scale state fragments, the detail dialogs and the detail tab.
 */
public class CKScanActivity extends BasePhotoActivity implements
		View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
		ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback,
		TabMXFragment.TabMxOnCallback {

	private Context mContext;
	private ImageButton ibtn_scan;
	private ImageButton ibtn_dh;
	private ImageButton ibtn_num;
	private EditText et_barcode;
	private EditText et_num;
	private EditText et_dh;
	private EditText et_ck;
	private ImageButton ibtn_ck;
	private EditText et_kh;
	private EditText et_sj;
	private ImageView iv_zl;
	private TextView title;
	private TextView tv_barcode_label;
	private TextView tv_num_label;
	private TextView tv_kh_label_need;
	private TextView tv_cut;
	private TabHost tabHost;
	private Button btn_box;
	private Button btn_enlarge;
	private Button btn_discount;
	private ScaleStateFragment scaleStateFragment;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TextView tv_wc;
	private TextView tv_yc;

	private TabMXFragment tabMXFragment;

	private String androidID = "";
	private String[] INF = new String[] { "INF1", "INF2", "INF3", "INF4",
			"INF5", "INF6", "INF7", "INF8", "INF9", "INF10","INF11" };
	private boolean[] cmdNums;
	private String[] tatial = null;
	private String userName;

	private String ckString = "";

	private String dhString = "";

	private String barString = "";
	private String barAllString = "";
	private String khBH = "";
	private String khCompany = "";
	private String CKDH = "";
	private String isReScan = "";
	private String isNUM = "";
	private String num_lock_type = "NUM_LOCK_CK";
	private String isDH = "";
	private String isCK = "";
	private String SDCK_CK = "";
	private String isNoINVScan = "";
	private String isNoDataScan = "";
	private String isSj = "";
	private String SJGS = "";
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isScale = "";
	private String isLocal = "";
	private String isCamera = "";
	private String isCUT = "";
	private String isKCTX = "";
	private String KCTX_RKNUM = "";
	private String KCTX_CKNUM = "";
	private String isXSTP = "0";
	private int pictrueIndex = Constants.DefaultPicIndex;
	private int alpha = 50;
	private String isLH = "";
	private String LIMIT_CONTENT_BAR = "";
	private String REGULAR_BAR = "";
	private String editDH = null;
	private boolean isFirst;
	private View.OnClickListener dhSelectClickListener;
	private View.OnClickListener dhAutoClickListener;
	private View.OnClickListener ckSelectClickListener;

	/**
	 * Reads every scan setting and applies it to the views. It must run after the views, fm and
	 * scaleStateFragment are set up, because each branch here dereferences them.
	 */
	private void initData() {
		androidID = log.androidID;
		isReScan = WriteReadSD.read("isReScan",
				Constants.SYSTEM_DIR);
		isNoDataScan = WriteReadSD.read("isNoDataScan",
				Constants.SYSTEM_DIR);
		isLocal = WriteReadSD.read("isLocal",
				Constants.SYSTEM_DIR);
		setQueryDataMode(isLocal);
		isCamera = WriteReadSD.read("isCamera",
				Constants.SYSTEM_DIR);
		if (isCamera.trim().equals("1")) {
			ibtn_scan.setVisibility(View.GONE);
			tv_barcode_label.setVisibility(View.VISIBLE);
		} else {
			ibtn_scan.setVisibility(View.VISIBLE);
			tv_barcode_label.setVisibility(View.GONE);
		}
		isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
		isCUT="1";
		if (isCUT.equals("0")) {
			tv_cut.setVisibility(View.VISIBLE);
		} else {
			tv_cut.setVisibility(View.GONE);
		}
		// The box button needs both the expansion flag and the setting. INVISIBLE keeps its layout
		// space, while the discount button uses GONE and collapses.
		if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false) && MMKVUtil.decodeBool("BOX_SCAN", false)) {
			btn_box.setVisibility(View.VISIBLE);
		} else {
			btn_box.setVisibility(View.INVISIBLE);
		}
		if (MMKVUtil.decodeBool("EXPAND_DISCOUNT_CK", false) && MMKVUtil.decodeBool("DISCOUNT_CK", false)) {
			btn_discount.setVisibility(View.VISIBLE);
		} else {
			btn_discount.setVisibility(View.GONE);
		}

		if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
			ibtn_num.setVisibility(View.VISIBLE);
		} else {
			ibtn_num.setVisibility(View.INVISIBLE);
		}
		
		if (!SysApplication.getInstance().checkUser("KH_EDIT", false)) {
			et_kh.setEnabled(false);
		}
		// The lock defaults to "1" (locked). isScale "0" means a scale is used: the quantity
		// becomes a weight starting at "0". Otherwise it is a count starting at "1".
		isNUM = MMKVUtil.decodeString(num_lock_type, "1");
		isScale = WriteReadSD.read("isScale",
				Constants.SYSTEM_DIR);
		if (isNUM.equals("1")) {
			if (isScale.equals("0")) {
				ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
				et_num.setText("0");
			} else {
				ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
				et_num.setText("1");
			}
			et_num.setEnabled(false);
		} else {
			if (isScale.equals("0")) {
				ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
				et_num.setText("0");
			} else {
				ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
				et_num.setText("1");
			}
			et_num.setEnabled(true);
		}
		if (isScale.equals("0")) {
			ft = fm.beginTransaction();
			ft.replace(R.id.content_scale, scaleStateFragment);
			ft.commit();
			tv_num_label.setText(R.string.scan_weight);
			et_num.setTextColor(Color.parseColor("#FF0000"));
		} else {
			ft = fm.beginTransaction();
			ft.remove(scaleStateFragment);
			ft.commit();
			tv_num_label.setText(R.string.scan_num);
			et_num.setTextColor(Color.parseColor("#000000"));
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			editDH = bundle.getString("editDH");
		}
		CKDH = WriteReadSD.read("CKDH", Constants.SYSTEM_DIR);
		isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
		// In mode "2" the number comes first from the intent's editDH, then from the stored CKDH.
		// If both are empty, a new "CK" + time number is generated and written back, so reopening
		// the screen keeps the same number.
		if (isDH.trim().equals("2")) {
			if (editDH != null) {
				et_dh.setText(editDH);
			} else if(CKDH.trim().length() == 0){
				String date = TimeUtil.getFormatTimeDH();
				String sql = "CK" + date;
				et_dh.setText(sql);
				WriteReadSD.writex(sql, "CKDH", Constants.SYSTEM_DIR);
			}else{
				et_dh.setText(CKDH.trim());
			}
			Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
			nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
			et_dh.setCompoundDrawables(null, null, nav_dh, null);
			ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
			ibtn_dh.setOnClickListener(dhAutoClickListener);
		}
		// In modes "1" and "0" the number comes from SharedPreferences instead of the file store.
		// "DH001" is the fallback when neither the intent nor the preference gives one.
		if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
			String CKDHstr = (String) SPUtil.get(mContext, "CKDH", "");
			if (editDH != null) {
				et_dh.setText(editDH);
			} else if (CKDHstr != null && CKDHstr.trim().length() > 0) {
				et_dh.setText(CKDHstr.trim());
			} else {
				et_dh.setText("DH001");
			}
			et_dh.setCompoundDrawables(null, null, null, null);
			ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
			ibtn_dh.setOnClickListener(dhSelectClickListener);
		}
		isCK = MMKVUtil.decodeString("IS_CK_INPUT_CK", "1");
		// Without the STORE_EDIT right, the warehouse can never be typed, whatever IS_CK_INPUT_CK
		// says.
		if(!SysApplication.getInstance().checkUser("STORE_EDIT", false)){
			isCK = "1";
		}
		SDCK_CK = WriteReadSD.read("SDCK_CK",
				Constants.SYSTEM_DIR);
		// With "1" the warehouse is chosen, not typed. In select mode the field starts blank and
		// is picked per scan through ibtn_ck. Otherwise the fixed warehouse SDCK_CK is used.
		if (isCK.trim().equals("1")) {
			if (MMKVUtil.decodeBool("IS_CK_SELECT", false)) {
				et_ck.setText("");
				et_ck.setEnabled(false);
				et_ck.setFocusable(false);
				et_ck.setFocusableInTouchMode(false);
				int drawableId = R.drawable.ic_text_dx;
				if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {
					drawableId = R.drawable.ic_text_pl;
				}
				Drawable nav_ck = getResources().getDrawable(drawableId);
				nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
				et_ck.setCompoundDrawables(null, null, nav_ck, null);
				ibtn_ck.setOnClickListener(ckSelectClickListener);
			}else{
				// This fills the field only when it is blank, so a value already present is not
				// overwritten.
				if (et_ck.getText().toString().trim().isEmpty()) {
					et_ck.setText(SDCK_CK);
				}
				et_ck.setEnabled(false);
				et_ck.setFocusable(false);
				et_ck.setFocusableInTouchMode(false);
				Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
				nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
				et_ck.setCompoundDrawables(null, null, nav_ck, null);
				ibtn_ck.setOnClickListener(ckSelectClickListener);
			}
		} else {
			et_ck.setText("CK001");
			et_ck.setEnabled(true);
			et_ck.setFocusable(true);
			et_ck.setFocusableInTouchMode(true);
			et_ck.setCompoundDrawables(null, null, null, null);
			ibtn_ck.setOnClickListener(ckSelectClickListener);
			ibtn_ck.setVisibility(View.VISIBLE);
		}
		isNoINVScan = WriteReadSD.read("isNoINVScan",
				Constants.SYSTEM_DIR);
		isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
		if (isSj.trim().equals("1")) {
			et_sj.setText("0.00");
			et_sj.setEnabled(false);
		} else {
			et_sj.setText("0.00");
			et_sj.setEnabled(true);
		}
		SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
		isXSTP = WriteReadSD.read("isXSTP",
				Constants.SYSTEM_DIR);
		if (isXSTP.trim().equals("1")) {
			iv_zl.setVisibility(View.INVISIBLE);
			btn_enlarge.setVisibility(View.INVISIBLE);
		} else {
			iv_zl.setVisibility(View.VISIBLE);
			btn_enlarge.setVisibility(View.VISIBLE);
		}
		// If the value fails to parse, pictrueIndex keeps Constants.DefaultPicIndex.
		try {
			pictrueIndex = Integer.parseInt(WriteReadSD.read(
					"pictrueIndex", Constants.SYSTEM_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			alpha = Integer.parseInt(WriteReadSD.read("alpha",
					Constants.SYSTEM_DIR));
			// alpha is a percentage, so 50 becomes 0.5F. If parsing fails, alpha stays 50 and the
			// image alpha is left unchanged.
			iv_zl.setAlpha(alpha * 0.01F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
		WS_MINI = WriteReadSD.read("WS_MINI",
				Constants.SYSTEM_DIR);
		WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
		isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
		KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM",
				Constants.SYSTEM_DIR);
		KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM",
				Constants.SYSTEM_DIR);
		isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
		SharedPreferences spf = getSharedPreferences(
				"childAccount", MODE_PRIVATE);
		// cmdNums has one slot fewer than INF and is offset by one. cmdNums[0] holds INF2 and
		// cmdNums[9] holds INF11, so INF1 is never read. A missing key counts as enabled.
		cmdNums = new boolean[INF.length - 1];
		for (int i = 0; i < INF.length - 1; i++) {
			cmdNums[i] = spf.getBoolean(INF[i + 1], true);
		}
		userName = spf.getString("UserName", "01");
		LoginOpenHelper dbHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
		ArrayList<String> title = dbHelper.serarchJBZLTitle();
		int size = title.size();
		// Titles come from the database when it has any. Otherwise 11 string resources are used,
		// one per INF key.
		if (size > 0) {
			tatial = title.toArray(new String[size]);
		} else {
			String[] TATIALS = new String[] { getString(R.string.zl_INF1),
					getString(R.string.zl_INF2), getString(R.string.zl_INF3),
					getString(R.string.zl_INF4), getString(R.string.zl_INF5),
					getString(R.string.zl_INF6), getString(R.string.zl_INF7),
					getString(R.string.zl_INF8), getString(R.string.zl_INF9),
					getString(R.string.zl_INF10), getString(R.string.zl_INF11) };
			tatial = TATIALS;
		}
		LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR",
				"CONTENT_FREE");
		// The default pattern accepts any barcode without a double quote.
		REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR",
				"^[^\\\"]*$");
		if (MMKVUtil.decodeBool("NEED_KH", false)) {
			tv_kh_label_need.setVisibility(View.VISIBLE);
		} else {
			tv_kh_label_need.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the customer and the warehouse saved with the document currently in et_dh.
	 */
	private void initDJ() {
		Log.i("CKScanActivity", "initDJ");
		dhString = et_dh.getText().toString().trim();
		CKDJDao ckDao = new CKDJDao(mContext);
		Map<String, String> ckMap = ckDao.query(dhString);
		// The customer shows as "Company(KHBH)" only when the customer record has a COMPANY.
		// Otherwise the raw code read from the document stays in the field.
		if (ckMap.get("KHBH") != null) {
			et_kh.setText(ckMap.get("KHBH"));
			KHDao kh = new KHDao(mContext);
			Map<String, String> m = kh.query(ckMap.get("KHBH"));
			if (m.get("COMPANY") != null) {
				khBH = m.get("KHBH");
				khCompany = m.get("COMPANY");
				et_kh.setText(khCompany + "(" + khBH + ")");
			}
		} else {
			et_kh.setText("");
		}
		// In select mode the warehouse is picked per scan, so the document's stored warehouse is
		// not applied.
		if (!MMKVUtil.decodeBool("IS_CK_SELECT", false)) {
			if (ckMap.get("STORE") != null) {
				ckString = ckMap.get("STORE");
				et_ck.setText(ckMap.get("STORE"));
			} else {
				if (isCK.trim().equals("1")) {
					SDCK_CK = WriteReadSD.read("SDCK_CK",
							Constants.SYSTEM_DIR);
					et_ck.setText(SDCK_CK);
				}
			}
		}
	}

	
	
	private ImageView iv_cycle;
	private void initCycle(){
		iv_cycle = (ImageView) findViewById(R.id.iv_cycle);
		boolean expand_cycle = MMKVUtil.decodeBool("EXPAND_CYCLE", false);
		String CYCLE_MODE = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
		// In cycle mode, focus starts on the warehouse only when it is typed. When it is chosen,
		// scanning starts at the barcode.
		if(expand_cycle && CYCLE_MODE.equals("CYCLE_MODE_CK_BAR")){
			iv_cycle.setVisibility(View.VISIBLE);
			if (isCK.trim().equals("1")) {
				et_barcode.requestFocus();
				et_barcode.selectAll();
			} else {
				et_ck.setText("");
				et_ck.requestFocus();
				et_ck.selectAll();
			}
		}else{
			iv_cycle.setVisibility(View.GONE);
			et_barcode.requestFocus();
			et_barcode.selectAll();
		}
	}
	@Override
	protected void onResume() {
		Log.i("CKScanActivity", "onResume");
		super.onResume();
		// The tab is switched to tab 1 only on the first resume after isFirst is set. Later
		// resumes keep whatever tab the user left open.
		if (isFirst) {
			isFirst = false;
			tabHost.setCurrentTab(1);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_barcode.setText(result);
				// In select mode the barcode is kept and the warehouse picker is opened. The
				// barcode is processed in case 8 once a warehouse comes back.
				if(isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)){
					et_barcode.selectAll();
					ibtn_ck.performClick();
				}else{
					solveBarcode();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_dh.setText(result);
				dhString = et_dh.getText().toString().trim();
				// TabHost ignores setCurrentTab for the tab that is already current. On tab 1 the
				// list is refreshed directly; otherwise the tab change is left to load it.
				if (tabHost.getCurrentTab() == 1) {
					tabMXFragment.refreshData(dhString);
				} else {
					tabHost.setCurrentTab(1);
				}
				initDJ();
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_ck.setText(result);
				// The chosen warehouse is saved as the fixed default, so later screens and the
				// fallback in initDJ reuse it.
				if(isCK.equals("1")){
					WriteReadSD.writex(result, "SDCK_CK", Constants.SYSTEM_DIR);
					SDCK_CK = WriteReadSD.read("SDCK_CK",
							Constants.SYSTEM_DIR);
				}
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				// In auto-number mode, picking a customer re-runs the number button's action
				// before the customer is shown.
				if (isDH.equals("2")) {
					ibtn_dh.performClick();
					Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_SHORT).show();
				}
				Bundle bundle = data.getExtras();
				khBH = bundle.getString("khBH");
				khCompany = bundle.getString("khCompany");
				et_kh.setText(khCompany + "(" + khBH + ")");
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				// 扫描代码
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_barcode.setText(result);
				et_barcode.selectAll();
				if(et_sj.isEnabled()){
					et_sj.requestFocus();
				}
				if(!et_sj.isEnabled() && et_num.isEnabled()){
					et_num.requestFocus();
				}
				if (isCUT.equals("0")) {
					barAllString = result;
					barString = CutUtil.getBar(result);
				} else {
					barString = result;
				}
				// These searches use ckString and dhString as they stand; the result only sets
				// barString.
				setState(getString(R.string.scan_state_offline_data));
				searchCK(barString, ckString);
				searchYS(barString, dhString, ckString);
				searchSJ(dhString, barString);
				searchINF(barString);
			} else {
				// When the scan is cancelled, the picture is looked up again for the previous
				// barString.
				searchPic(barString);
			}
			break;
		case 7:
			MainActivity.initSentData(mContext);
			// The first count is total minus the pivot count. For example, 12 and 9 give 3.
			tv_wc.setText(getString(R.string.scan_WC) + ":"
					+ (MainActivity.getSentall() - MainActivity.getSentpovit()));
			tv_yc.setText(getString(R.string.scan_YC) + ":"
					+ MainActivity.getSentpovit());
			dhString = et_dh.getText().toString().trim();
			if (tabHost.getCurrentTab() == 1) {
				tabMXFragment.refreshData(dhString);
			} else {
				tabHost.setCurrentTab(1);
			}
			break;
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				String store = data.getExtras().getString("store");
				// A non-empty store means a warehouse was picked and the pending barcode is
				// processed. Otherwise the result carries a batch list and a price.
				if (StringUtils.isNotEmpty(store)){
					et_ck.setText(store);
					Toast.makeText(mContext, "选择的仓库："+store, Toast.LENGTH_SHORT).show();
					if(isCK.equals("1")){
						WriteReadSD.writex(store, "SDCK_CK", Constants.SYSTEM_DIR);
						SDCK_CK = WriteReadSD.read("SDCK_CK",
								Constants.SYSTEM_DIR);
					}
					solveBarcode();
				}else{
					String price = data.getStringExtra("price");
					List<KcBatchDto> list = data.getParcelableArrayListExtra("list");
					for (KcBatchDto kcBatchDto : list) {
						Log.i("CKScanActivity",kcBatchDto.toString());
					}
					solveBatch(list,price);
				}
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				searchPic(barString);
			}
			break;
		default:
			break;
		}
	}
}
