/*
 * Builds a scan-settings screen whose rows, toggles, spinners and text fields load and save
 * persisted options, adjusted to whichever scan activity hosts it: RKScanActivity, CKScanActivity,
 * PDScanActivity, DBScanActivity or CBScanActivity. onCreateView records the host's simple class
 * name. initView then binds the widgets, shows or hides rows for that host and picks per-host
 * preference keys. initData loads each stored value into its widget before attaching the listener
 * that writes changes back. Values live in two stores: text entries through WriteReadSD under
 * Constants.SYSTEM_DIR, and key-value entries through MMKVUtil. The public saveDataTMSC and
 * saveData persist two serial-number records through SerialDHUtil from the current field contents.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.entity.SerialDH;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.WriteReadSD;

import java.util.ArrayList;

/**
 * Also acts as the click handler for the two time-tip icons. All state lives in fields filled by
 * initView and initData, and the listener fields read activityName and the key fields when they
 * fire.
 */
public class ScanSetFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "ScanSetFragment";
	/**
	 * Simple class name of the hosting activity, set in onCreateView. Every per-host branch, key
	 * choice and save compares against it, so a host whose name matches none of the five cases
	 * falls through to the defaults. onResume and onStop also use it as their log tag.
	 */
	String activityName = "";
	private Context mContext;
	private View view;
	private String isNoINVScan = "";
	private String isNoDataScan = "";
	private String isReScan = "";
	private String rescan_mode = "";
	private String rescan_prompt = "";
	private Spinner sp_rescan, sp_rescan_prompt; 
	private ToggleButton tbCK;		//出库时扫描商品是否需要自动进行锁定
	private ToggleButton tbDH;		//出库时扫描商品是否需要自动生成流水号，1不需要，2需要
	private ToggleButton tb_gys;	//供应商
	private ToggleButton tb_kh;		//客户
	private ToggleButton tbNum;		//出库时扫描商品是否需要 全向原单位
	private ToggleButton tbSJ;		//销售单扫描入账时商品是否需要自动设置成特价，0需要，1不需要
	private ToggleButton tbXSTP;		//是否显示销售图片
	private ToggleButton tbNoINVScan ;//是否扫描商品分店无库存提示
	private ToggleButton tbNoDataScan ;//是否扫描内容不在资料范围内提示
	private ToggleButton tbReScan;	//是否重复扫描
	private ToggleButton tbScale, tbAccount, tbYD, tbLocal;
	private ToggleButton tbCUT;		//自动扣减设置
	private ToggleButton tbPhoto;		//开关扫描后立即拍照
	private ToggleButton tbAddtimeRk;		//开关入库扫描时自动添加时间
	private ToggleButton tbAddtimeCk;		//开关出库扫描时自动添加时间
	private ToggleButton tbSellingPriceZero;		//资料不存在时, 开单价设置为0
	private ToggleButton tbBox;		//箱扫码
	private ToggleButton tbPrintBqRk,tbPrintBqCk,tbPrintBqPd,tbPrintBqDb;		//单据保存后打印标签
	private ToggleButton tb_speak_zl,tb_speak_kc;		//朗读资料说明
	private ToggleButton tb_cycle;		//周转筐
	private Spinner sp_speak_zl_inf;
	private Spinner sp_local;
	private ToggleButton tb_unpack_auto;		//箱码自动拆分
	private Spinner sp_unpack_small_bar;	//拆分条码
	private Spinner sp_unpack_small_num;	//拆分数量
	private TextView tv_auto_photo;
	/**
	 * MMKV key for the tbNum setting. initView replaces it per host, for example with NUM_LOCK_RK
	 * under RKScanActivity. The num listener reads it at each change, so writes go to the host's
	 * own key.
	 */
	String num_lock_type = "NUM_LOCK_CK";
	private SeekBar sbAlpha;
	/**
	 * Position restored into ZDSpinner. It stays Constants.DefaultPicIndex unless the stored
	 * pictrueIndex text parses as an int.
	 */
	private int index = Constants.DefaultPicIndex;
	/**
	 * SeekBar progress; stays 50 unless the stored alpha text parses as an int.
	 */
	private int alpha = 50;

	private String isCK = "";
	private String isDH = "";
	private String isNUM = "";
	private String isSJ = "";	
	private String isXSTP = "";
	private Spinner ZDSpinner;
	private Spinner sp_tmscws;
	private Spinner sp_lhws;
	private Spinner sp_is_ck_mode;
	private ArrayList<String> rescan_list, rescan_prompt_list, local_list, is_ck_mode_list;
	/**
	 * Titles shared by four spinners through zd_adapter; filled in initData from the database or
	 * from string resources.
	 */
	private ArrayList<String> zd_list;
	private ArrayAdapter<String> rescan_adapter, rescan_prompt_adapter, local_adapter, zd_adapter, is_ck_mode_adapter;

	private ToggleButton tbTMSC;		//前缀商码设置
	private EditText et_tmscqz;
	private EditText et_tmscjs;
	private ArrayList<String> ws_list,lhws_list;
	private ArrayAdapter<String> ws_adapter,lhws_adapter;
	private String isTMSC = "";
	private String TMQZ = "";
	private String TMWS = "";
	private ToggleButton tbWSXZ;		//位数限制
	private EditText etWSMINI;
	private EditText etWSMAX;
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isScale = "";
	private String isAccount = "";
	private String isYD = "";//原单是否打开
	private String isLocal = "";//是否打开上次查询的数据
	private String isCUT = "";
	private ToggleButton tbLH;
	private EditText et_lhqz;
	private EditText et_lhjs;
	private String isLH = "";
	private ToggleButton tbKCTX;
	private EditText et_kctx_rknum;
	private EditText et_kctx_cknum;
	private String isKCTX = "";
	private String KCTX_RKNUM = "";
	private String KCTX_CKNUM = "";
    /**
     * MMKV key pair behind the three-way mode spinner. RK and PD hosts swap in suffixed keys in
     * initView, while every other host keeps these initial names.
     */
    String is_ck_select_type = "IS_CK_SELECT";
    String is_ck_batch_type = "IS_CK_BATCH_CK";

	/**
	 * activityName is taken before initView and initData because both branch on it. initView must
	 * run first, since initData uses the widget fields it fills. Every host inflates the same
	 * R.layout.fragment_rkset layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_rkset, container, false);
		activityName = getActivity().getClass().getSimpleName();
		
		initView();
		initData();
		return view;
	}

	/**
	 * Keeps the context used by the tip dialogs and the no-permission toasts. The fragment
	 * lifecycle calls onAttach before onCreateView, so mContext is set before any of those can
	 * run.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onResume() {
		// Logs under the host activity's simple name rather than TAG, so entries are grouped by
		// host.
		Log.i(activityName, "onResume");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		Log.i(activityName, "onStop");
		super.onStop();

	}

	/**
	 * Binds every widget field, then sets row visibility from the host name and from MMKV EXPAND_
	 * flags, and last chooses the per-host preference keys. Later steps override earlier ones for
	 * the same row, so order matters: the ll_special check at the end decides that panel for every
	 * host.
	 */
	private void initView() {
		
		tbReScan = (ToggleButton) view.findViewById(R.id.tb_ReScan);
		sp_rescan = (Spinner) view.findViewById(R.id.sp_rescan);
		sp_rescan_prompt = (Spinner) view.findViewById(R.id.sp_rescan_prompt);
		tbCK = (ToggleButton) view.findViewById(R.id.tb_ck);
		tbDH = (ToggleButton) view.findViewById(R.id.tb_dh);
		tb_gys = (ToggleButton) view.findViewById(R.id.tb_gys);
		tb_kh = (ToggleButton) view.findViewById(R.id.tb_kh);
		tbNum = (ToggleButton) view.findViewById(R.id.tb_num);
		tbSJ = (ToggleButton) view.findViewById(R.id.tb_sj);
		tbXSTP = (ToggleButton) view.findViewById(R.id.tb_xstp);
		tbNoINVScan = (ToggleButton) view.findViewById(R.id.tb_noinv_scan);
		tbNoDataScan = (ToggleButton) view.findViewById(R.id.tb_nodata_scan);
		sbAlpha = (SeekBar) view.findViewById(R.id.seekBar1);
		tbTMSC=(ToggleButton)view.findViewById(R.id.tb_tmsc);
		et_tmscqz=(EditText)view.findViewById(R.id.et_tmqz);
		et_tmscjs=(EditText)view.findViewById(R.id.et_tmscjs);
		sp_tmscws=(Spinner)view.findViewById(R.id.sp_tmws);
		tbWSXZ=(ToggleButton)view.findViewById(R.id.tb_wsxz);
		etWSMINI=(EditText)view.findViewById(R.id.et_wsmini);
		etWSMAX=(EditText)view.findViewById(R.id.et_wsmax);
		tbScale = (ToggleButton) view.findViewById(R.id.tb_scale);
		tbAccount = (ToggleButton) view.findViewById(R.id.tb_account);
		tbYD = (ToggleButton) view.findViewById(R.id.tb_YD_scan);
		sp_local = (Spinner) view.findViewById(R.id.sp_local);
		sp_is_ck_mode = (Spinner) view.findViewById(R.id.sp_is_ck_mode);
		tbCUT = (ToggleButton) view.findViewById(R.id.tb_cut);
		tbPhoto = (ToggleButton) view.findViewById(R.id.tb_photo);
		tbAddtimeRk = (ToggleButton) view.findViewById(R.id.tb_addtimerk);
		tbAddtimeCk = (ToggleButton) view.findViewById(R.id.tb_addtimeck);
		iv_addtimerk_tip = (ImageView) view.findViewById(R.id.iv_addtimerk_tip);
		// Both tip icons route to this fragment's onClick, which tells them apart by view id.
		iv_addtimerk_tip.setOnClickListener(this);
		iv_addtimeck_tip = (ImageView) view.findViewById(R.id.iv_addtimeck_tip);
		iv_addtimeck_tip.setOnClickListener(this);
		tbSellingPriceZero = (ToggleButton) view.findViewById(R.id.tb_selling_price_zero);
		tbBox = (ToggleButton) view.findViewById(R.id.tb_box);
		tb_speak_zl = (ToggleButton) view.findViewById(R.id.tb_speak_zl);
		sp_speak_zl_inf = (Spinner) view.findViewById(R.id.sp_speak_zl_inf);
		tb_speak_kc = (ToggleButton) view.findViewById(R.id.tb_speak_kc);
		tbLH = (ToggleButton) view.findViewById(R.id.tb_lh);
		et_lhqz = (EditText)view.findViewById(R.id.et_lhqz);
		et_lhjs = (EditText)view.findViewById(R.id.et_lhjs);
		sp_lhws = (Spinner)view.findViewById(R.id.sp_lhws);
		tbKCTX = (ToggleButton) view.findViewById(R.id.tb_kctx);
		et_kctx_rknum = (EditText)view.findViewById(R.id.et_kctx_rknum);
		et_kctx_cknum = (EditText)view.findViewById(R.id.et_kctx_cknum);
		tbPrintBqRk = (ToggleButton) view.findViewById(R.id.tb_print_bq_rk);
		tbPrintBqCk = (ToggleButton) view.findViewById(R.id.tb_print_bq_ck);
		tbPrintBqPd = (ToggleButton) view.findViewById(R.id.tb_print_bq_pd);
		tbPrintBqDb = (ToggleButton) view.findViewById(R.id.tb_print_bq_db);
		tb_unpack_auto = (ToggleButton) view.findViewById(R.id.tb_unpack_auto);
		sp_unpack_small_bar = (Spinner) view.findViewById(R.id.sp_unpack_small_bar);
		sp_unpack_small_num = (Spinner) view.findViewById(R.id.sp_unpack_small_num);
		tv_auto_photo = (TextView) view.findViewById(R.id.tv_auto_photo);

		tb_cycle = (ToggleButton) view.findViewById(R.id.tb_cycle);

		// Each host block sets its own row visibility. A host outside the five names gets the
		// layout's default visibility for these rows.
		if (activityName.equals("RKScanActivity")) {
			tv_auto_photo.setText(R.string.ssf_auto_photo_rk);
			view.findViewById(R.id.tableRow5).setVisibility(View.GONE);
			// tableRow6 shows when getYG() returns "01" or when SUB_SHOW_JJ is anything other than
			// "N". A missing key decodes to "", which is not "N", so the row stays visible until
			// SUB_SHOW_JJ is explicitly stored as "N".
			if (SysApplication.getInstance().getYG().equals("01") ||
					(!"N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ", "")))) {
				view.findViewById(R.id.tableRow6).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			}
			view.findViewById(R.id.tableRowYD).setVisibility(View.GONE);
			view.findViewById(R.id.tableSellingPriceZero).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowBox).setVisibility(View.GONE);//箱扫码
			view.findViewById(R.id.tablePtintBqCk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqPd).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqDb).setVisibility(View.GONE);

			view.findViewById(R.id.tv_is_ck).setVisibility(View.GONE);
			view.findViewById(R.id.sp_is_ck_mode).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_unpack).setVisibility(View.GONE);//拆包设置

			view.findViewById(R.id.tableGYS).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tableKH).setVisibility(View.GONE);
			// Optional rows appear only when their EXPAND_ flag is stored as true. A missing flag
			// decodes to false and hides the row.
			if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)) {
				view.findViewById(R.id.tableAddTimeRk).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableAddTimeRk).setVisibility(View.GONE);
			}
			if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false)) {
				view.findViewById(R.id.tableAddTimeCk).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableAddTimeCk).setVisibility(View.GONE);
			}
			if (MMKVUtil.decodeBool("EXPAND_ACCOUNT", false)) {
				view.findViewById(R.id.tableRowAccount).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableRowAccount).setVisibility(View.GONE);
			}
		}
		// Unlike the RK block, this one shows tableSellingPriceZero and tableKH, hides tableGYS,
		// and lets EXPAND_BOX_SCAN decide the box-scan row.
		if (activityName.equals("CKScanActivity")) {
			tv_auto_photo.setText(R.string.ssf_auto_photo_ck);
			view.findViewById(R.id.ll_tmsc).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowAccount).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowYD).setVisibility(View.GONE);
			view.findViewById(R.id.tableSellingPriceZero).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tablePtintBqRk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqPd).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqDb).setVisibility(View.GONE);

			view.findViewById(R.id.tv_is_ck).setVisibility(View.GONE);
			view.findViewById(R.id.sp_is_ck_mode).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_unpack).setVisibility(View.GONE);//拆包设置

			view.findViewById(R.id.tableGYS).setVisibility(View.GONE);
			view.findViewById(R.id.tableKH).setVisibility(View.VISIBLE);
			if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)) {
				view.findViewById(R.id.tableAddTimeRk).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableAddTimeRk).setVisibility(View.GONE);
			}
			if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false)) {
				view.findViewById(R.id.tableAddTimeCk).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableAddTimeCk).setVisibility(View.GONE);
			}
			// The box-scan row is decided by its flag only here. The other host blocks that touch
			// tableRowBox hide it unconditionally.
			if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false)) {
				view.findViewById(R.id.tableRowBox).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.tableRowBox).setVisibility(View.GONE);
			}
		}
		// Hides most optional rows, including ll_special. The EXPAND_ check at the end of this
		// method can still show ll_special again.
		if (activityName.equals("PDScanActivity")) {
			tv_auto_photo.setText(R.string.ssf_auto_photo_pd);
			view.findViewById(R.id.tableRow5).setVisibility(View.GONE);
			view.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			view.findViewById(R.id.ll_tmsc).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowScale).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowAccount).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowBox).setVisibility(View.GONE);//箱扫码
			view.findViewById(R.id.tableRowYD).setVisibility(View.GONE);
			view.findViewById(R.id.ll_kctx).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeRk).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeCk).setVisibility(View.GONE);
			view.findViewById(R.id.tableSellingPriceZero).setVisibility(View.GONE);
			view.findViewById(R.id.ll_special).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqRk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqCk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqDb).setVisibility(View.GONE);

			view.findViewById(R.id.tv_is_ck).setVisibility(View.GONE);
			view.findViewById(R.id.sp_is_ck_mode).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_unpack).setVisibility(View.GONE);//拆包设置

			view.findViewById(R.id.tableGYS).setVisibility(View.GONE);
			view.findViewById(R.id.tableKH).setVisibility(View.GONE);
		}
		// This block leaves tv_is_ck and sp_is_ck_mode alone, so those keep their layout
		// visibility under DBScanActivity.
		if (activityName.equals("DBScanActivity")) {
			tv_auto_photo.setText(R.string.ssf_auto_photo_db);
			view.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			view.findViewById(R.id.ll_tmsc).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowScale).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowAccount).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowBox).setVisibility(View.GONE);//箱扫码
			view.findViewById(R.id.tableRowYD).setVisibility(View.GONE);
			view.findViewById(R.id.ll_kctx).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeRk).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeCk).setVisibility(View.GONE);
			view.findViewById(R.id.tableSellingPriceZero).setVisibility(View.GONE);
			view.findViewById(R.id.ll_special).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqRk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqCk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqPd).setVisibility(View.GONE);

			view.findViewById(R.id.ll_unpack).setVisibility(View.GONE);//拆包设置

			view.findViewById(R.id.tableGYS).setVisibility(View.GONE);
			view.findViewById(R.id.tableKH).setVisibility(View.GONE);
		}
		// The only host that shows ll_unpack. It also hides tableRow7 and ll_rescan, which no
		// other host block touches.
		if (activityName.equals("CBScanActivity")) {
			tv_auto_photo.setText(R.string.ssf_auto_photo_cb);
			view.findViewById(R.id.tableRow5).setVisibility(View.GONE);
			view.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			view.findViewById(R.id.tableRow7).setVisibility(View.GONE);
			view.findViewById(R.id.ll_tmsc).setVisibility(View.GONE);
			view.findViewById(R.id.ll_rescan).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowScale).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowAccount).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowBox).setVisibility(View.GONE);//箱扫码
			view.findViewById(R.id.tableRowYD).setVisibility(View.GONE);
			view.findViewById(R.id.ll_kctx).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeRk).setVisibility(View.GONE);
			view.findViewById(R.id.tableAddTimeCk).setVisibility(View.GONE);
			view.findViewById(R.id.tableSellingPriceZero).setVisibility(View.GONE);
			view.findViewById(R.id.ll_special).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqRk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqCk).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqPd).setVisibility(View.GONE);
			view.findViewById(R.id.tablePtintBqDb).setVisibility(View.GONE);

			view.findViewById(R.id.ll_unpack).setVisibility(View.VISIBLE);//拆包设置

			view.findViewById(R.id.tableGYS).setVisibility(View.GONE);
			view.findViewById(R.id.tableKH).setVisibility(View.GONE);
		}
		// tableCut is hidden for every host, after all the host-specific blocks have run.
		view.findViewById(R.id.tableCut).setVisibility(View.GONE);//隐藏自动扣减设置
		// The three speak rows move together on one flag, so they are either all shown or all
		// hidden.
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
			view.findViewById(R.id.tableSpeakZl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tableSpeakZl2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tableSpeakZl3).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tableSpeakZl).setVisibility(View.GONE);
			view.findViewById(R.id.tableSpeakZl2).setVisibility(View.GONE);
			view.findViewById(R.id.tableSpeakZl3).setVisibility(View.GONE);
		}
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false)) {
			view.findViewById(R.id.tableSpeakKC).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tableSpeakKC3).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tableSpeakKC).setVisibility(View.GONE);
			view.findViewById(R.id.tableSpeakKC3).setVisibility(View.GONE);
		}
		if (MMKVUtil.decodeBool("EXPAND_CYCLE", false)) {
			view.findViewById(R.id.tableRowCycle).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tableRowCycle).setVisibility(View.GONE);
		}

		// RK and PD get their own select, batch and number keys. CB and DB change only
		// num_lock_type, so their mode spinner reads and writes the same IS_CK_SELECT and
		// IS_CK_BATCH_CK keys as CKScanActivity.
		switch (activityName) {
			case "RKScanActivity":
				is_ck_select_type = "IS_CK_SELECT_RK";
				is_ck_batch_type = "IS_CK_BATCH_RK";
				num_lock_type = "NUM_LOCK_RK";
				break;
			case "CKScanActivity":
				is_ck_select_type = "IS_CK_SELECT";
				is_ck_batch_type = "IS_CK_BATCH_CK";
				num_lock_type = "NUM_LOCK_CK";
				break;
			case "PDScanActivity":
				is_ck_select_type = "IS_CK_SELECT_PD";
				is_ck_batch_type = "IS_CK_BATCH_PD";
				num_lock_type = "NUM_LOCK_PD";
				break;
			case "CBScanActivity":
				num_lock_type = "NUM_LOCK_CB";
				break;
			case "DBScanActivity":
				num_lock_type = "NUM_LOCK_DB";
				break;
			default:
				break;
		}
		// ll_special shows when any of the seven EXPAND_ flags is true and is hidden otherwise.
		// Because both branches set it, this overrides the GONE set earlier in the PD, DB and CB
		// blocks.
		if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK") || MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK") ||
				MMKVUtil.decodeBool("EXPAND_BOX_SCAN") || MMKVUtil.decodeBool("EXPAND_ACCOUNT") ||
				MMKVUtil.decodeBool("EXPAND_SPEAK_ZL") || MMKVUtil.decodeBool("EXPAND_SPEAK_KC") ||
				MMKVUtil.decodeBool("EXPAND_CYCLE")) {
			view.findViewById(R.id.ll_special).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ll_special).setVisibility(View.GONE);
		}
	}
	/**
	 * Loads each stored option into its widget, then attaches the listener that writes it back.
	 * Toggle listeners are attached after setChecked, because CompoundButton.setChecked notifies
	 * an attached listener and would write back the value just read. Most WriteReadSD flags store
	 * "0" for on and "1" for off. isYD, isDH, the IS_CK_INPUT_ keys and the num_lock keys use
	 * other encodings, noted where they are read.
	 */
	public void initData() {

		// Read here but applied to tbReScan further down, after the spinners are set up.
		isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
		/**重复扫描规则*/
		rescan_list = new ArrayList<String>();
		rescan_list.add(getString(R.string.reapeat_rule_local));
		rescan_list.add(getString(R.string.reapeat_rule_all));
		rescan_list.add(getString(R.string.reapeat_rule_day));
		rescan_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rescan_list);  
		rescan_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_rescan.setAdapter(rescan_adapter);
		// Each stored mode maps to spinner position 0, 1 or 2, and an unset key decodes to
		// RESCAN_MODE_LOCAL. Any other stored string also shows position 0, but nothing is written
		// until the user changes the selection.
		rescan_mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
		if ("RESCAN_MODE_LOCAL".equals(rescan_mode)) {
			sp_rescan.setSelection(0, true);
		} else if ("RESCAN_MODE_ALL".equals(rescan_mode)) {
			sp_rescan.setSelection(1, true);
		}
		else if ("RESCAN_MODE_DAY".equals(rescan_mode)) {
			sp_rescan.setSelection(2, true);
		}
		else {
			//默认
			sp_rescan.setSelection(0, true);	
		}
		sp_rescan.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order rescan_list was filled. Position 2 writes only
				// RESCAN_MODE, so RESCAN_ALL keeps whatever positions 0 or 1 last wrote. For
				// example, choosing 1 and then 2 leaves RESCAN_ALL true.
				switch (position) {
					case 0:
						MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_LOCAL");
						MMKVUtil.encode("RESCAN_ALL", false);
						break;
					case 1:
						MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_ALL");
						MMKVUtil.encode("RESCAN_ALL", true);
						break;
					case 2:
						MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_DAY");
						break;
					default:
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/**重复扫描提示*/
		rescan_prompt_list = new ArrayList<String>();
		rescan_prompt_list.add(getString(R.string.rescan_prompt_pop));
		rescan_prompt_list.add(getString(R.string.rescan_prompt_pop_continue));
		rescan_prompt_list.add(getString(R.string.rescan_prompt_voice));
		rescan_prompt_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rescan_prompt_list);
		rescan_prompt_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_rescan_prompt.setAdapter(rescan_prompt_adapter);
		// Unset defaults to RESCAN_PROMPT_POP. An unrecognised stored value displays position 0
		// without being rewritten.
		rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
		if ("RESCAN_PROMPT_POP".equals(rescan_prompt)) {
			sp_rescan_prompt.setSelection(0, true);
		} else if ("RESCAN_PROMPT_POP_CONTINUE".equals(rescan_prompt)) {
			sp_rescan_prompt.setSelection(1, true);
		}
		else if ("RESCAN_PROMPT_VOICE".equals(rescan_prompt)) {
			sp_rescan_prompt.setSelection(2, true);
		}
		else {
			sp_rescan_prompt.setSelection(0, true);
		}
		sp_rescan_prompt.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position order must match rescan_prompt_list: rescan_prompt_pop,
				// rescan_prompt_pop_continue, rescan_prompt_voice.
				switch (position) {
					case 0:
						MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
						break;
					case 1:
						MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_POP_CONTINUE");
						break;
					case 2:
						MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_VOICE");
						break;
					default:
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/**无库存时是否提示*/
		isNoINVScan = WriteReadSD.read("isNoINVScan",
				Constants.SYSTEM_DIR);
		/**是否提示不在资料范围内*/
		isNoDataScan = WriteReadSD.read("isNoDataScan",
				Constants.SYSTEM_DIR);
		/**扫描商品出库是否需要自动进行锁定*/
		switch (activityName) {
			// The IS_CK_INPUT_ key is chosen per host, with "1" as the default, so tbCK starts
			// checked when the host has never saved it. For any other host isCK stays "" and tbCK
			// keeps its layout state.
			case "RKScanActivity":
				isCK = MMKVUtil.decodeString("IS_CK_INPUT_RK", "1");
				break;
			case "CKScanActivity":
				isCK = MMKVUtil.decodeString("IS_CK_INPUT_CK", "1");
				break;
			case "PDScanActivity":
				isCK = MMKVUtil.decodeString("IS_CK_INPUT_PD", "1");
				break;
			case "DBScanActivity":
				isCK = MMKVUtil.decodeString("IS_CK_INPUT_DB", "1");
				break;
			case "CBScanActivity":
				isCK = MMKVUtil.decodeString("IS_CK_INPUT_CB", "1");
				break;
		}
		// isDH and isSj are read now but applied to their toggles further down, after the mode and
		// photo sections.
		isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
		isSJ = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
		//原单是否打开
		isYD = WriteReadSD.read("isYD", Constants.SYSTEM_DIR);
		// isYD is inverted relative to most flags: "1" checks tbYD and "0" clears it. Any other
		// value leaves the layout default. The yd listener writes the same encoding.
		if (isYD.equals("1")) {
			tbYD.setChecked(true);
		} else if(isYD.equals("0")){
			tbYD.setChecked(false);
		}
		tbYD.setOnCheckedChangeListener(yd);
		//是否打开上次查询的数据
		isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
		local_list = new ArrayList<String>();
		local_list.add(getString(R.string.query_data_local));
		local_list.add(getString(R.string.query_data_default));
		local_list.add(getString(R.string.query_data_online));
		local_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, local_list);
		local_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_local.setAdapter(local_adapter);
		// isLocal values "0", "1" and "2" map straight to positions 0 to 2. An unset or unknown
		// value shows position 1, the query_data_default entry.
		if(isLocal.equals("0")){
			sp_local.setSelection(0, true);
		}else if(isLocal.equals("1")){
			sp_local.setSelection(1, true);
		}else if(isLocal.equals("2")){
			sp_local.setSelection(2, true);
		}else {
			sp_local.setSelection(1, true);
		}
		sp_local.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Writes the position itself as the isLocal text, matching the read mapping above.
				switch (position) {
					case 0:
						WriteReadSD.writex("0","isLocal",Constants.SYSTEM_DIR);
						break;
					case 1:
						WriteReadSD.writex("1","isLocal",Constants.SYSTEM_DIR);
						break;
					case 2:
						WriteReadSD.writex("2","isLocal",Constants.SYSTEM_DIR);
						break;
					default:
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Entry order defines the mode positions used both when restoring and when saving below:
		// lock, select, batch.
		is_ck_mode_list = new ArrayList<String>();
		is_ck_mode_list.add(getString(R.string.is_ck_mode_lock));
		is_ck_mode_list.add(getString(R.string.is_ck_mode_select));
		is_ck_mode_list.add(getString(R.string.is_ck_mode_batch));
		is_ck_mode_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, is_ck_mode_list);
		is_ck_mode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_is_ck_mode.setAdapter(is_ck_mode_adapter);
		// Two booleans encode three modes. Select false gives position 0, whatever batch holds.
		// Select true with batch false gives 1. Both true give 2.
		if (MMKVUtil.decodeBool(is_ck_select_type, false)) {
			if (MMKVUtil.decodeBool(is_ck_batch_type, false)) {
				sp_is_ck_mode.setSelection(2, true);
			} else {
				sp_is_ck_mode.setSelection(1, true);
			}
		} else {
			sp_is_ck_mode.setSelection(0, true);
		}
		sp_is_ck_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 writes only the select key and leaves batch unchanged. The read above
				// ignores batch while select is false, and positions 1 and 2 both rewrite it.
				switch (position) {
					case 0:
						MMKVUtil.encode(is_ck_select_type, false);
						break;
					case 1:
						MMKVUtil.encode(is_ck_select_type, true);
						MMKVUtil.encode(is_ck_batch_type, false);
						break;
					case 2:
						MMKVUtil.encode(is_ck_select_type, true);
						MMKVUtil.encode(is_ck_batch_type, true);
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		//自动扣减设置按钮
		isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
		isCUT = "1";
		if (isCUT.equals("0")) {
			tbCUT.setChecked(true);
		} else {
			tbCUT.setChecked(false);
		}
		tbCUT.setOnCheckedChangeListener(cut);
		// The photo toggle uses a per-host TAKEPHOTO_AFTER_SCAN_ key defaulting to false. The
		// photo listener picks the same key from activityName. For an unknown host the toggle
		// keeps its layout state.
		switch (activityName) {
			case "RKScanActivity":
				if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_RK", false)) {
					tbPhoto.setChecked(true);
				} else {
					tbPhoto.setChecked(false);
				}
				break;
			case "CKScanActivity":
				if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CK", false)) {
					tbPhoto.setChecked(true);
				} else {
					tbPhoto.setChecked(false);
				}
				break;
			case "PDScanActivity":
				if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_PD", false)) {
					tbPhoto.setChecked(true);
				} else {
					tbPhoto.setChecked(false);
				}
				break;
			case "DBScanActivity":
				if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_DB", false)) {
					tbPhoto.setChecked(true);
				} else {
					tbPhoto.setChecked(false);
				}
				break;
			case "CBScanActivity":
				if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CB", false)) {
					tbPhoto.setChecked(true);
				} else {
					tbPhoto.setChecked(false);
				}
				break;
		}
		// Attached after the switch, so restoring the checked state does not write it back.
		tbPhoto.setOnCheckedChangeListener(photo);
		// ADD_TIME_RK and ADD_TIME_CK are global rather than per host. They are loaded for every
		// host, even where initView hid their rows.
		if (MMKVUtil.decodeBool("ADD_TIME_RK", false)) {
			tbAddtimeRk.setChecked(true);
		} else {
			tbAddtimeRk.setChecked(false);
		}
		// Only when getYG() returns "01" does the toggle get a checked-change listener that saves.
		// Otherwise a click listener runs after the ToggleButton has already flipped itself. It
		// restores the stored state and shows the no-permission toast. No checked-change listener
		// is attached in that branch, so nothing is written.
		if (SysApplication.getInstance().getYG().equals("01"))
			tbAddtimeRk.setOnCheckedChangeListener(addtimerk);
		else {
			tbAddtimeRk.setClickable(true);
			tbAddtimeRk.setOnClickListener(addtimerkClick);
		}
		if (MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
			tbAddtimeCk.setChecked(true);
		} else {
			tbAddtimeCk.setChecked(false);
		}
		if (SysApplication.getInstance().getYG().equals("01"))
			tbAddtimeCk.setOnCheckedChangeListener(addtimeck);
		else {
			tbAddtimeCk.setClickable(true);
			tbAddtimeCk.setOnClickListener(addtimeckClick);
		}
		//资料不存在时, 开单价设置为0
		if (MMKVUtil.decodeBool("SELLING_PRICE_ZERO", true)) {
			tbSellingPriceZero.setChecked(true);
		} else {
			tbSellingPriceZero.setChecked(false);
		}
		tbSellingPriceZero.setOnCheckedChangeListener(sellingPriceZero);
		//箱扫码
		if (MMKVUtil.decodeBool("BOX_SCAN", false)) {
			tbBox.setChecked(true);
		} else {
			tbBox.setChecked(false);
		}
		tbBox.setOnCheckedChangeListener(box);
		//单据保存后打印标签
		if (MMKVUtil.decodeBool("PRINT_BQ_RK", false)) {
			tbPrintBqRk.setChecked(true);
		} else {
			tbPrintBqRk.setChecked(false);
		}
		tbPrintBqRk.setOnCheckedChangeListener(printBqRk);
		if (MMKVUtil.decodeBool("PRINT_BQ_CK", false)) {
			tbPrintBqCk.setChecked(true);
		} else {
			tbPrintBqCk.setChecked(false);
		}
		tbPrintBqCk.setOnCheckedChangeListener(printBqCk);
		if (MMKVUtil.decodeBool("PRINT_BQ_PD", false)) {
			tbPrintBqPd.setChecked(true);
		} else {
			tbPrintBqPd.setChecked(false);
		}
		tbPrintBqPd.setOnCheckedChangeListener(printBqPd);
		if (MMKVUtil.decodeBool("PRINT_BQ_DB", false)) {
			tbPrintBqDb.setChecked(true);
		} else {
			tbPrintBqDb.setChecked(false);
		}
		tbPrintBqDb.setOnCheckedChangeListener(printBqDb);
		// Any failure to parse the stored pictrueIndex text, including a missing value, keeps the
		// default index and only prints the stack trace.
		try {
			index = Integer.parseInt(WriteReadSD.read("pictrueIndex",
					Constants.SYSTEM_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Titles come from the local database. Through zd_adapter they feed ZDSpinner,
		// sp_speak_zl_inf and both unpack spinners, so the positions stored for those spinners
		// index into this list.
		LoginOpenHelper mLoginOpenHelper = LoginOpenHelper.getInstance(getActivity(), Constants.DB_NAME);
		zd_list = mLoginOpenHelper.serarchJBZLTitle();
		// With no titles in the database, the eleven zl_INF string resources are used instead.
		// That list contains the entries 8 and 9 read by showTipRk and showTipCk.
		if (zd_list.size() <= 0) {
			String[] bufx = {getString(R.string.zl_INF1), getString(R.string.zl_INF2),
					getString(R.string.zl_INF3), getString(R.string.zl_INF4),
					getString(R.string.zl_INF5), getString(R.string.zl_INF6),
					getString(R.string.zl_INF7), getString(R.string.zl_INF8),
					getString(R.string.zl_INF9), getString(R.string.zl_INF10),
					getString(R.string.zl_INF11)
			};
			for (int i = 0; i < bufx.length; i++) {
				zd_list.add(bufx[i]);
			}
		}
		// Same fallback as the index: an unparsable or missing alpha value keeps 50.
		try {
			alpha = Integer.parseInt(WriteReadSD.read("alpha",
					Constants.SYSTEM_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// tbReScan is checked only for "0". Other values leave its layout state rather than
		// forcing it off. tbDH, tbAccount, tbSJ, tbNoINVScan and tbNoDataScan below follow the
		// same one-sided pattern.
		if (isReScan.equals("0")) {
			tbReScan.setChecked(true);
		}
		tbReScan.setOnCheckedChangeListener(reScan);
		// IS_CK_INPUT_ uses "1" for checked and "0" for cleared. The ck listener writes the same
		// values.
		if (isCK.equals("1")) {
			tbCK.setChecked(true);
		} else if(isCK.equals("0")){
			tbCK.setChecked(false);
		}
		tbCK.setOnCheckedChangeListener(ck);//自动锁定
		// isDH uses "2" for on. The dh listener writes "2" or "1".
		if (isDH.equals("2")) {
			tbDH.setChecked(true);
		}
		tbDH.setOnCheckedChangeListener(dh);
		//记账/销售
		isAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
		if (isAccount.equals("0")) {
			tbAccount.setChecked(true);
		}
		tbAccount.setOnCheckedChangeListener(account);
		/** 是否全向原单位*/
		isNUM = MMKVUtil.decodeString(num_lock_type, "1");
		//称重记录
		isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
		// isNUM comes from the per-host num_lock_type key with default "1", so tbNum starts
		// checked when the host has never saved it. Unlike tbReScan, tbScale is explicitly cleared
		// for any value other than "0".
		if (isNUM.equals("1")) {
			tbNum.setChecked(true);
		} else if(isNUM.equals("0")){
			tbNum.setChecked(false);
		}
		if (isScale.equals("0"))
		{
			tbScale.setChecked(true);
		}
		else {
			tbScale.setChecked(false);
		}
		// Both listeners are attached only after both toggles have been restored.
		tbNum.setOnCheckedChangeListener(num);
		tbScale.setOnCheckedChangeListener(scale);
		//商品实价
		if (isSJ.equals("0")) {
			tbSJ.setChecked(true);
		}
		tbSJ.setOnCheckedChangeListener(sj);
		isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
		// tbXSTP also drives ll_xstp_panel. The xstp listener toggles the same panel, so the panel
		// follows the switch.
		if (isXSTP.equals("0")) {
			tbXSTP.setChecked(true);
			view.findViewById(R.id.ll_xstp_panel).setVisibility(View.VISIBLE);
		} else {
			tbXSTP.setChecked(false);
			view.findViewById(R.id.ll_xstp_panel).setVisibility(View.GONE);
		}
		tbXSTP.setOnCheckedChangeListener(xstp);
		
		if (isNoINVScan.equals("0")) {
			tbNoINVScan.setChecked(true);
		}
		tbNoINVScan.setOnCheckedChangeListener(noincScan);
		
		if (isNoDataScan.equals("0")) {
			tbNoDataScan.setChecked(true);
		}
		tbNoDataScan.setOnCheckedChangeListener(nodataScan);
		zd_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, zd_list);

		zd_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ZDSpinner = (Spinner) view.findViewById(R.id.sp_zd);
		ZDSpinner.setAdapter(zd_adapter);
		// The restored position selects from zd_list as currently loaded, whether that is the
		// database titles or the fallback list.
		ZDSpinner.setSelection(index, true);
		ZDSpinner.setOnItemSelectedListener(zd);

		if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
			tb_speak_zl.setChecked(true);
		} else {
			tb_speak_zl.setChecked(false);
		}
		tb_speak_zl.setOnCheckedChangeListener(speakZl);
		sp_speak_zl_inf.setAdapter(zd_adapter);
		// SPEAK_ZL_INF defaults to position 1 of the shared title list. Like the unpack spinners,
		// it stores a position, not text.
		sp_speak_zl_inf.setSelection(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1), true);
		sp_speak_zl_inf.setOnItemSelectedListener(speakZlINF);

		if (MMKVUtil.decodeBool("SPEAK_KC", false)) {
			tb_speak_kc.setChecked(true);
		} else {
			tb_speak_kc.setChecked(false);
		}
		tb_speak_kc.setOnCheckedChangeListener(speakKC);

		// setProgress runs before alpha_set is attached, so restoring the value does not write it
		// back.
		sbAlpha.setProgress(alpha);
		sbAlpha.setOnSeekBarChangeListener(alpha_set);
		//前缀码设置
		isTMSC = WriteReadSD.read("isTMSC", Constants.SYSTEM_DIR);
		if (isTMSC.equals("0")) {
			tbTMSC.setChecked(true);
			view.findViewById(R.id.ll_tmsc_panel).setVisibility(View.VISIBLE);
		} else {
			tbTMSC.setChecked(false);
			view.findViewById(R.id.ll_tmsc_panel).setVisibility(View.GONE);
		}
		tbTMSC.setOnCheckedChangeListener(tmsc); 
		// Digit-count choices 4 to 10 in order, so position p means p + 4 digits. saveDataTMSC
		// adds the 4 back.
		ws_list=new ArrayList<String>();
		ws_list.add("4");
		ws_list.add("5");
		ws_list.add("6");
		ws_list.add("7");
		ws_list.add("8");
		ws_list.add("9");
		ws_list.add("10");
		ws_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ws_list);
		ws_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      	sp_tmscws.setAdapter(ws_adapter);
		// When the BAR serial record exists, it fills the prefix, current counter and digit count.
		// For example, getFigures() of 6 selects position 2, the "6" entry. With no record the
		// fields keep their layout contents.
		SerialDH serialDH = SerialDHUtil.get(getContext(), "BAR");
		if (serialDH != null) {
			et_tmscqz.setText(serialDH.getPrefix());
			et_tmscjs.setText(serialDH.getCurrent()+"");
			sp_tmscws.setSelection(serialDH.getFigures()-4,true);
		}
		//位数设置
		isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
		// Same on-is-"0" rule and panel pairing as the tbTMSC block above.
		if (isWSXZ.equals("0")) {
			tbWSXZ.setChecked(true);
			view.findViewById(R.id.ll_wsxz_panel).setVisibility(View.VISIBLE);
		} else {
			tbWSXZ.setChecked(false);
			view.findViewById(R.id.ll_wsxz_panel).setVisibility(View.GONE);
		}
		tbWSXZ.setOnCheckedChangeListener(wsxz);
		//位数限制
		WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
		etWSMINI.setText(WS_MINI);
  		etWSMINI.addTextChangedListener(wsmini);
		WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
		etWSMAX.setText(WS_MAX);
  		etWSMAX.addTextChangedListener(wsmax);

  		// isKCTX "0" shows ll_kctx_panel. Its two number fields follow the same set-then-watch
  		// order as the WS fields.
  		isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
		if (isKCTX.equals("0")) {
			tbKCTX.setChecked(true);
			view.findViewById(R.id.ll_kctx_panel).setVisibility(View.VISIBLE);
		} else {
			tbKCTX.setChecked(false);
			view.findViewById(R.id.ll_kctx_panel).setVisibility(View.GONE);
		}
		tbKCTX.setOnCheckedChangeListener(kctx);
		KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
		et_kctx_rknum.setText(KCTX_RKNUM);
		et_kctx_rknum.addTextChangedListener(kctxRknum);
		KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
		et_kctx_cknum.setText(KCTX_CKNUM);
		et_kctx_cknum.addTextChangedListener(kctxCknum);

		// isLH "0" shows ll_lh_panel. The lh listener keeps the panel in step with the switch.
		isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
		if (isLH.equals("0")) {
			tbLH.setChecked(true);
			view.findViewById(R.id.ll_lh_panel).setVisibility(View.VISIBLE);
		} else {
			tbLH.setChecked(false);
			view.findViewById(R.id.ll_lh_panel).setVisibility(View.GONE);
		}
		tbLH.setOnCheckedChangeListener(lh);
		SerialDH serialDH_lh = null;
		// The LH serial record is looked up under the host's code: RK, CK, PD, DB or CB. An
		// unknown host leaves it null, and the fields stay untouched.
		switch (activityName) {
			case "RKScanActivity":
				serialDH_lh = SerialDHUtil.get(getContext(), "RK");
				break;
			case "CKScanActivity":
				serialDH_lh = SerialDHUtil.get(getContext(), "CK");
				break;
			case "PDScanActivity":
				serialDH_lh = SerialDHUtil.get(getContext(), "PD");
				break;
			case "DBScanActivity":
				serialDH_lh = SerialDHUtil.get(getContext(), "DB");
				break;
			case "CBScanActivity":
				serialDH_lh = SerialDHUtil.get(getContext(), "CB");
				break;
		}
		//位数设置
		lhws_list=new ArrayList<String>();
		// Same 4-to-10 list as ws_list, so a stored figure count f maps to position f - 4 and
		// saveData adds 4 back.
		lhws_list.add("4");
		lhws_list.add("5");
		lhws_list.add("6");
		lhws_list.add("7");
		lhws_list.add("8");
		lhws_list.add("9");
		lhws_list.add("10");
		lhws_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lhws_list);
		lhws_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_lhws.setAdapter(lhws_adapter);
		if (serialDH_lh!=null) {
			et_lhqz.setText(serialDH_lh.getPrefix());
			et_lhjs.setText(serialDH_lh.getCurrent()+"");
			sp_lhws.setSelection(serialDH_lh.getFigures()-4,true);
		}

		//箱码自动拆分设置
		if (MMKVUtil.decodeBool("UNPACK_AUTO", false)) {
			tb_unpack_auto.setChecked(true);
			view.findViewById(R.id.table_unpack_small_bar).setVisibility(View.VISIBLE);
			view.findViewById(R.id.table_unpack_small_num).setVisibility(View.VISIBLE);
		} else {
			tb_unpack_auto.setChecked(false);
			view.findViewById(R.id.table_unpack_small_bar).setVisibility(View.GONE);
			view.findViewById(R.id.table_unpack_small_num).setVisibility(View.GONE);
		}
		// Saves the flag and shows or hides both detail rows together, so the rows always match
		// the switch.
		tb_unpack_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					MMKVUtil.encode("UNPACK_AUTO", true);
					view.findViewById(R.id.table_unpack_small_bar).setVisibility(View.VISIBLE);
					view.findViewById(R.id.table_unpack_small_num).setVisibility(View.VISIBLE);
				} else {
					MMKVUtil.encode("UNPACK_AUTO", false);
					view.findViewById(R.id.table_unpack_small_bar).setVisibility(View.GONE);
					view.findViewById(R.id.table_unpack_small_num).setVisibility(View.GONE);
				}
			}
		});
		// Both unpack spinners reuse the shared title adapter and store the selected position, not
		// the title text.
		sp_unpack_small_bar.setAdapter(zd_adapter);
		// Defaults are positions 2 and 3 of the shared list when the keys were never written.
		sp_unpack_small_bar.setSelection(MMKVUtil.decodeInt("UNPACK_SMALL_BAR", 2), true);
		sp_unpack_small_bar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				MMKVUtil.encode("UNPACK_SMALL_BAR", position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) { }
		});
		sp_unpack_small_num.setAdapter(zd_adapter);
		sp_unpack_small_num.setSelection(MMKVUtil.decodeInt("UNPACK_SMALL_NUM", 3), true);
		sp_unpack_small_num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				MMKVUtil.encode("UNPACK_SMALL_NUM", position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) { }
		});

		//周转筐相关设置
		if (MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
			tb_cycle.setChecked(true);
		} else {
			tb_cycle.setChecked(false);
		}
		tb_cycle.setOnCheckedChangeListener(cycle);

		//供应商相关设置
		if (MMKVUtil.decodeBool("NEED_GYS", false)) {
			tb_gys.setChecked(true);
		} else {
			tb_gys.setChecked(false);
		}
		tb_gys.setOnCheckedChangeListener(needGYS);

		//客户相关设置
		if (MMKVUtil.decodeBool("NEED_KH", false)) {
			tb_kh.setChecked(true);
		} else {
			tb_kh.setChecked(false);
		}
		tb_kh.setOnCheckedChangeListener(needKH);

	}


	/**
	 * Checked writes "0" and cleared writes "1", the encoding initData reads back. The same
	 * on-is-"0" rule holds for account, sj, xstp, tmsc, noincScan, nodataScan, wsxz, kctx, scale
	 * and lh.
	 */
	private CompoundButton.OnCheckedChangeListener reScan = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isReScan",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isReScan",Constants.SYSTEM_DIR);
			}
		}
	};
	/**
	 * Writes "1" or "0" under the host's IS_CK_INPUT_ key, mirroring the switch in initData. An
	 * unknown host writes nothing.
	 */
	private CompoundButton.OnCheckedChangeListener ck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				switch (activityName) {
					case "RKScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_RK", "1");
						break;
					case "CKScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_CK", "1");
						break;
					case "PDScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_PD", "1");
						break;
					case "DBScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_DB", "1");
						break;
					case "CBScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_CB", "1");
						break;
				}
			}else {
				switch (activityName) {
					case "RKScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_RK", "0");
						break;
					case "CKScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_CK", "0");
						break;
					case "PDScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_PD", "0");
						break;
					case "DBScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_DB", "0");
						break;
					case "CBScanActivity":
						MMKVUtil.encode("IS_CK_INPUT_CB", "0");
						break;
				}
			}
		}
	};
	/**
	 * Uses "2" for on and "1" for off, unlike the "0"/"1" toggles around it.
	 */
	private CompoundButton.OnCheckedChangeListener dh = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("2","isDH",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isDH",Constants.SYSTEM_DIR);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener account = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isAccount",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isAccount",Constants.SYSTEM_DIR);
			}
		}
	};
	/**
	 * Reads num_lock_type at the moment of change, so the value goes to the key initView chose for
	 * the host.
	 */
	private CompoundButton.OnCheckedChangeListener num = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode(num_lock_type, "1");
			}else {
				MMKVUtil.encode(num_lock_type, "0");
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener sj = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isSj",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isSj",Constants.SYSTEM_DIR);
			}
		}
	};
	/**
	 * Saves the flag and switches ll_xstp_panel together, so the panel matches the stored state.
	 */
	private CompoundButton.OnCheckedChangeListener xstp = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isXSTP",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_xstp_panel).setVisibility(View.VISIBLE);
			}else {
				WriteReadSD.writex("1","isXSTP",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_xstp_panel).setVisibility(View.GONE);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener tmsc = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isTMSC",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_tmsc_panel).setVisibility(View.VISIBLE);
			}else {
				WriteReadSD.writex("1","isTMSC",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_tmsc_panel).setVisibility(View.GONE);
			}
		}

	};
	private CompoundButton.OnCheckedChangeListener noincScan = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isNoINVScan",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isNoINVScan",Constants.SYSTEM_DIR);
			}
		}

	};
	private CompoundButton.OnCheckedChangeListener nodataScan = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isNoDataScan",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isNoDataScan",Constants.SYSTEM_DIR);
			}
		}

	};

	/**
	 * Stores the position as text under pictrueIndex. initData parses it back into index.
	 */
	private Spinner.OnItemSelectedListener zd=new Spinner.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Spinner spinner=(Spinner) parent;
			String str=(String)spinner.getItemAtPosition(position);
			WriteReadSD.writex(""+position, "pictrueIndex", Constants.SYSTEM_DIR);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}};
	private TextWatcher watcher = new TextWatcher() {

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
			String str = et_tmscqz.getText().toString().trim();
			WriteReadSD.writex(str, "TMQZ", Constants.SYSTEM_DIR);
		}
	};
	private Spinner.OnItemSelectedListener ws = new Spinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Spinner spinner=(Spinner) parent;
			String str = (String)spinner.getItemAtPosition(position);
			WriteReadSD.writex(str, "TMWS", Constants.SYSTEM_DIR);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Saves on every progress step. That covers dragging and any programmatic setProgress made
	 * after attachment. The start and stop tracking callbacks do nothing.
	 */
	private SeekBar.OnSeekBarChangeListener alpha_set = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {


		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			WriteReadSD.writex(progress+"","alpha",Constants.SYSTEM_DIR);
		}
	};
	private CompoundButton.OnCheckedChangeListener wsxz = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0", "isWSXZ", Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_wsxz_panel).setVisibility(View.VISIBLE);
			} else {
				WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_wsxz_panel).setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Writes the trimmed text after every edit, so clearing the field stores an empty string.
	 */
	private TextWatcher wsmini=new TextWatcher(){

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
			String str = etWSMINI.getText().toString().trim();
			WriteReadSD.writex(str, "WS_MINI", Constants.SYSTEM_DIR);
		}};
	private TextWatcher wsmax=new TextWatcher(){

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
			String str = etWSMAX.getText().toString().trim();
			WriteReadSD.writex(str, "WS_MAX", Constants.SYSTEM_DIR);
		}};
	/**
	 * Saves the flag and switches ll_kctx_panel with it.
	 */
	private CompoundButton.OnCheckedChangeListener kctx = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0", "isKCTX", Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_kctx_panel).setVisibility(View.VISIBLE);
			} else {
				WriteReadSD.writex("1", "isKCTX", Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_kctx_panel).setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Same per-edit, trimmed save as the WS watchers, under KCTX_RKNUM.
	 */
	private TextWatcher kctxRknum=new TextWatcher(){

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
			String str = et_kctx_rknum.getText().toString().trim();
			WriteReadSD.writex(str, "KCTX_RKNUM", Constants.SYSTEM_DIR);
		}};
	private TextWatcher kctxCknum=new TextWatcher(){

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
			String str = et_kctx_cknum.getText().toString().trim();
			WriteReadSD.writex(str, "KCTX_CKNUM", Constants.SYSTEM_DIR);
		}};
	private CompoundButton.OnCheckedChangeListener scale = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isScale",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isScale",Constants.SYSTEM_DIR);
			}
		}
	};
	/**
	 * Inverted relative to the neighbouring toggles: checked writes "1", cleared writes "0",
	 * matching the read in initData.
	 */
	private CompoundButton.OnCheckedChangeListener yd = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("1","isYD",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("0","isYD",Constants.SYSTEM_DIR);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener lh = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isLH",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_lh_panel).setVisibility(View.VISIBLE);
			}else {
				WriteReadSD.writex("1","isLH",Constants.SYSTEM_DIR);
				view.findViewById(R.id.ll_lh_panel).setVisibility(View.GONE);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener local = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isLocal",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isLocal",Constants.SYSTEM_DIR);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener cut = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WriteReadSD.writex("0","isCUT",Constants.SYSTEM_DIR);
			}else {
				WriteReadSD.writex("1","isCUT",Constants.SYSTEM_DIR);
			}
		}
	};
	/**
	 * Writes true or false under the host's TAKEPHOTO_AFTER_SCAN_ key. An unknown host writes
	 * nothing.
	 */
	private CompoundButton.OnCheckedChangeListener photo = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				switch (activityName) {
					case "RKScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_RK", true);
						break;
					case "CKScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_CK", true);
						break;
					case "PDScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_PD", true);
						break;
					case "DBScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_DB", true);
						break;
					case "CBScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_CB", true);
						break;
				}
			}else {
				switch (activityName) {
					case "RKScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_RK", false);
						break;
					case "CKScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_CK", false);
						break;
					case "PDScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_PD", false);
						break;
					case "DBScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_DB", false);
						break;
					case "CBScanActivity":
						MMKVUtil.encode("TAKEPHOTO_AFTER_SCAN_CB", false);
						break;
				}
			}
		}
	};
	/**
	 * Attached only when getYG() is "01". Turning it on also shows the tip dialog naming entry 8
	 * of zd_list.
	 */
	private CompoundButton.OnCheckedChangeListener addtimerk = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("ADD_TIME_RK",true);
				showTipRk();
			}else {
				MMKVUtil.encode("ADD_TIME_RK",false);
			}
		}
	};
	/**
	 * Runs after the ToggleButton has toggled itself on click. Re-applying the stored ADD_TIME_RK
	 * value undoes the user's change, and the toast explains why.
	 */
	private View.OnClickListener addtimerkClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MMKVUtil.decodeBool("ADD_TIME_RK", false)) {
				tbAddtimeRk.setChecked(true);
			} else {
				tbAddtimeRk.setChecked(false);
			}
			Toast.makeText(mContext, R.string.current_user_no_permission, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Same as addtimerk for ADD_TIME_CK, with the tip naming entry 9 of zd_list.
	 */
	private CompoundButton.OnCheckedChangeListener addtimeck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("ADD_TIME_CK",true);
				showTipCk();
			}else {
				MMKVUtil.encode("ADD_TIME_CK",false);
			}
		}
	};
	/**
	 * Same restore-and-toast behaviour as addtimerkClick, for the ADD_TIME_CK toggle.
	 */
	private View.OnClickListener addtimeckClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
				tbAddtimeCk.setChecked(true);
			} else {
				tbAddtimeCk.setChecked(false);
			}
			Toast.makeText(mContext, R.string.current_user_no_permission, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Saves the checked state directly as a boolean; initData reads it with default true.
	 */
	private CompoundButton.OnCheckedChangeListener sellingPriceZero = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("SELLING_PRICE_ZERO",true);
			}else {
				MMKVUtil.encode("SELLING_PRICE_ZERO",false);
			}
		}
	};
	/**
	 * Global BOX_SCAN flag. Its row is shown only under CKScanActivity with EXPAND_BOX_SCAN.
	 */
	private CompoundButton.OnCheckedChangeListener box = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("BOX_SCAN",true);
			}else {
				MMKVUtil.encode("BOX_SCAN",false);
			}
		}
	};

	/**
	 * Each print listener saves its own global PRINT_BQ_ key, whichever host is showing.
	 */
	private CompoundButton.OnCheckedChangeListener printBqRk = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("PRINT_BQ_RK",true);
			}else {
				MMKVUtil.encode("PRINT_BQ_RK",false);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener printBqCk = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("PRINT_BQ_CK", true);
			}else {
				MMKVUtil.encode("PRINT_BQ_CK", false);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener printBqPd = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("PRINT_BQ_PD", true);
			}else {
				MMKVUtil.encode("PRINT_BQ_PD", false);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener printBqDb = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("PRINT_BQ_DB", true);
			}else {
				MMKVUtil.encode("PRINT_BQ_DB", false);
			}
		}
	};

	/**
	 * SPEAK_ZL and SPEAK_KC are plain booleans read back with default false.
	 */
	private CompoundButton.OnCheckedChangeListener speakZl = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("SPEAK_ZL", true);
			} else {
				MMKVUtil.encode("SPEAK_ZL", false);
			}
		}
	};
	/**
	 * Stores the position into the shared title list, not the title text.
	 */
	private Spinner.OnItemSelectedListener speakZlINF=new Spinner.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Spinner spinner=(Spinner) parent;
			String str=(String)spinner.getItemAtPosition(position);
			MMKVUtil.encode("SPEAK_ZL_INF", position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private CompoundButton.OnCheckedChangeListener speakKC = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("SPEAK_KC", true);
			} else {
				MMKVUtil.encode("SPEAK_KC", false);
			}
		}
	};
	/**
	 * Stores one of two strings rather than a boolean, matching the equality check in initData.
	 */
	private CompoundButton.OnCheckedChangeListener cycle = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("CYCLE_MODE", "CYCLE_MODE_CK_BAR");
			} else {
				MMKVUtil.encode("CYCLE_MODE", "CYCLE_MODE_NULL");
			}
		}
	};
	/**
	 * Global flag, saved the same way whichever host shows the row.
	 */
	private CompoundButton.OnCheckedChangeListener needGYS = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("NEED_GYS", true);
			} else {
				MMKVUtil.encode("NEED_GYS", false);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener needKH = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				MMKVUtil.encode("NEED_KH", true);
			} else {
				MMKVUtil.encode("NEED_KH", false);
			}
		}
	};

	/**
	 * Builds the BAR serial record from the prefix text, the digit spinner and the counter text.
	 * The spinner position plus 4 is the digit count, so position 0 gives 4 digits. The result of
	 * SerialDHUtil.save is logged and returned.
	 */
	public SerialDHResponse saveDataTMSC(){
		/** 保存条码设置 */
		SerialDH serialDH=new SerialDH();
		serialDH.setType("BAR");
		serialDH.setPrefix(et_tmscqz.getText().toString());
		serialDH.setFigures(sp_tmscws.getSelectedItemPosition()+4);
		// An empty counter counts as "0". Text that is not a valid long makes Long.parseLong throw
		// NumberFormatException out of this method.
		String strJS = et_tmscjs.getText().toString().length() == 0 ? "0" : et_tmscjs.getText().toString();
		serialDH.setCurrent(Long.parseLong(strJS));
		SerialDHResponse serialDHResponse = SerialDHUtil.save(getContext(),"BAR",serialDH);
		Log.i(TAG, serialDHResponse.toString());
		return serialDHResponse;
	}

	/**
	 * Same construction as saveDataTMSC, but from the LH prefix, digit spinner and counter.
	 */
	public SerialDHResponse saveData(){
		SerialDHResponse serialDHResponse = null;
		SerialDH serialDH=new SerialDH();
		serialDH.setPrefix(et_lhqz.getText().toString());
		serialDH.setFigures(sp_lhws.getSelectedItemPosition()+4);
		String strJS = et_lhjs.getText().toString().length() == 0 ? "0" : et_lhjs.getText().toString();
		serialDH.setCurrent(Long.parseLong(strJS));
		// The record type and the storage key are both the host's code, so each host keeps its own
		// counter. For example, under PDScanActivity the record is typed and saved as PD.
		switch (activityName){
			case "RKScanActivity":
				serialDH.setType("RK");
				Log.i(TAG, serialDH.toString());
				serialDHResponse = SerialDHUtil.save(getContext(),"RK",serialDH);
				break;
			case "CKScanActivity":
				serialDH.setType("CK");
				serialDHResponse = SerialDHUtil.save(getContext(),"CK",serialDH);
				break;
			case "PDScanActivity":
				serialDH.setType("PD");
				serialDHResponse = SerialDHUtil.save(getContext(),"PD",serialDH);
				break;
			case "DBScanActivity":
				serialDH.setType("DB");
				serialDHResponse = SerialDHUtil.save(getContext(),"DB",serialDH);
				break;
			case "CBScanActivity":
				serialDH.setType("CB");
				serialDHResponse = SerialDHUtil.save(getContext(),"CB",serialDH);
				break;
		}
		Log.i(TAG, serialDHResponse.toString());
		return serialDHResponse;
	}
	/**
	 * Bound in initView and registered with this fragment as their click listener.
	 */
	private ImageView iv_addtimeck_tip, iv_addtimerk_tip;
	/**
	 * Confirm-only dialog whose message names entry 8 of zd_list. A title list with fewer than
	 * nine entries would make get(8) throw IndexOutOfBoundsException. The eleven-entry fallback
	 * meets this.
	 */
	private void showTipRk() {
		new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)
				.setTitle(R.string.sys_prompt)
				.setMessage("注意:\n1、添加入库时间到 商品资料-" + zd_list.get(8)
						+ "\n2、以本地资料为基础，会覆盖服务器上的资料" + "\n3、适用于快递行业等")
				.setPositiveButton(R.string.sys_confirm, null)
				.show();
	}
	/**
	 * Same dialog for the outbound time setting, reading entry 9, so zd_list needs at least ten
	 * entries.
	 */
	private void showTipCk() {
		new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)
				.setTitle(R.string.sys_prompt)
				.setMessage("注意:\n1、添加出库时间到 商品资料-" + zd_list.get(9)
						+ "\n2、以本地资料为基础，会覆盖服务器上的资料" + "\n3、适用于快递行业等")
				.setPositiveButton(R.string.sys_confirm, null)
				.show();
	}
	private void showTipBox() {
		new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)
				.setTitle(R.string.sys_prompt)
				.setMessage("注意:\n1、\n2、以本地资料为基础，会覆盖服务器上的资料")
				.setPositiveButton(R.string.sys_confirm, null)
				.show();
	}

	/**
	 * Handles only the two tip icons registered in initView. Any other view id does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_addtimerk_tip:
				showTipRk();
				break;
			case R.id.iv_addtimeck_tip:
				showTipCk();
				break;
			default:
				break;
		}
	}

}
