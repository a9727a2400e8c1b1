/*
 * Shows the data-management screen: a title, ten LinearLayout rows and three buttons, each with
 * this fragment as its click listener. onClick maps the clicked view id to an explicit Intent. The
 * management rows pass a "request" extra of 2. The statistics rows pass a "mode" extra of 1 plus
 * one empty string extra. The label row starts BQScanActivity with no extras. Export is gated by a
 * permission check, and clearing is handed to the host MainActivity.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.utils.MenuUtil;

public class DataFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "DataFragment";
	/**
	 * The host activity, used as the Intent and Toast context; it is set in onAttach and set again
	 * in onCreateView, so it is available by the time any click arrives.
	 */
	private Activity mActivity;
	private TextView title;
	private LinearLayout ll_spgl, ll_sptj, ll_spbq, ll_gysgl, ll_gystj, ll_khgl, ll_khtj,
			ll_ckgl, ll_cktj, ll_yggl;
	private Button btn_zl_imput, btn_zl_output, btn_zl_clean;
	/**
	 * Inflates without attaching, because the fragment manager adds the returned view to the
	 * container itself; all listeners are wired before the view is returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化fragment的布局，参数为：资源,容器，是否把加载的布局附加到容器中
		View view = inflater.inflate(R.layout.fragment_data, container, false);
		Log.i(TAG, "onCreateView");
		
		initView(view, savedInstanceState);
		this.mActivity = getActivity();		
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Captures the host as soon as the fragment is attached, before any view exists.
		mActivity = activity;
	}

	

	/**
	 * Looks up each row and button in fragment_data and registers this fragment as the listener.
	 * Every id must exist in that layout, or findViewById returns null and the following
	 * setOnClickListener throws.
	 */
	private void initView(View view, Bundle savedInstanceState) {

		title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(getString(R.string.data_title));

		ll_spgl = (LinearLayout) view.findViewById(R.id.ll_spgl);
		ll_spgl.setOnClickListener(this);

		ll_sptj = (LinearLayout) view.findViewById(R.id.ll_sptj);
		ll_sptj.setOnClickListener(this);
		
		ll_spbq = (LinearLayout) view.findViewById(R.id.ll_spbq);
		ll_spbq.setOnClickListener(this);

		ll_gysgl = (LinearLayout) view.findViewById(R.id.ll_gysgl);
		ll_gysgl.setOnClickListener(this);

		ll_gystj = (LinearLayout) view.findViewById(R.id.ll_gystj);
		ll_gystj.setOnClickListener(this);

		ll_khgl = (LinearLayout) view.findViewById(R.id.ll_khgl);
		ll_khgl.setOnClickListener(this);

		ll_khtj = (LinearLayout) view.findViewById(R.id.ll_khtj);
		ll_khtj.setOnClickListener(this);

		ll_ckgl = (LinearLayout) view.findViewById(R.id.ll_ckgl);
		ll_ckgl.setOnClickListener(this);

		ll_cktj = (LinearLayout) view.findViewById(R.id.ll_cktj);
		ll_cktj.setOnClickListener(this);
		
		ll_yggl = (LinearLayout) view.findViewById(R.id.ll_yggl);
		ll_yggl.setOnClickListener(this);
		//数据导入、导出、清除
		btn_zl_imput = (Button) view.findViewById(R.id.btn_zl_imput);
		btn_zl_imput.setOnClickListener(this);
		
		btn_zl_output = (Button) view.findViewById(R.id.btn_zl_output);
		btn_zl_output.setOnClickListener(this);
		
		btn_zl_clean = (Button) view.findViewById(R.id.btn_zl_clean);		
		btn_zl_clean.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id, and each case builds its own Intent against
		// mActivity; an unknown id falls to default and starts nothing.
		switch (v.getId()) {
		case R.id.ll_spgl:// 商品管理
			// Management screens receive "request" set to 2, the same value the supplier, customer
			// and warehouse management cases pass below.
			Intent intent = new Intent();
			intent.setClass(mActivity, ZLManageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("request", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_spbq://商品标签
			Intent intent55 = new Intent();
			intent55.setClass(mActivity, BQScanActivity.class);
			startActivity(intent55);
			break;
		case R.id.ll_sptj:// 商品统计
			// The statistics entries share one pattern: "mode" set to 1 plus one empty string
			// extra, whose key differs per target (SelectINF1, GYSBH, KHBH, STORE).
			Intent intent5 = new Intent();
			Bundle bundle5 = new Bundle();
			bundle5.putInt("mode", 1);
			bundle5.putString("SelectINF1", "");
			intent5.putExtras(bundle5);
			intent5.setClass(mActivity, ZLDetailActivity.class);
			startActivity(intent5);
			break;

		case R.id.ll_gysgl:// 供应商管理
			Intent intent8 = new Intent();
			intent8.setClass(mActivity, GYSManageActivity.class);
			Bundle bundle8 = new Bundle();
			bundle8.putInt("request", 2);
			intent8.putExtras(bundle8);
			startActivity(intent8);
			break;

		case R.id.ll_gystj:// 供应商统计
			Intent intent9 = new Intent();
			Bundle bundle9 = new Bundle();
			bundle9.putInt("mode", 1);
			bundle9.putString("GYSBH", "");
			intent9.putExtras(bundle9);
			intent9.setClass(mActivity, GYSDetailActivity.class);
			startActivity(intent9);
			break;
		case R.id.ll_khgl://客户管理
			Intent intent1 = new Intent();
			intent1.setClass(mActivity, KHManageActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("request", 2);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.ll_khtj://客户统计
			Intent intent6 = new Intent();
			Bundle bundle6 = new Bundle();
			bundle6.putInt("mode", 1);
			bundle6.putString("KHBH", "");
			intent6.putExtras(bundle6);
			intent6.setClass(mActivity, KHDetailActivity.class);
			startActivity(intent6);
			break;
		case R.id.ll_ckgl:// 仓库管理
			Intent intent2 = new Intent();
			intent2.setClass(mActivity, StoreManageActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("request", 2);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.ll_cktj://仓库统计
			Intent intent7 = new Intent();
			Bundle bundle7 = new Bundle();
			bundle7.putInt("mode", 1);
			bundle7.putString("STORE", "");
			intent7.putExtras(bundle7);
			intent7.setClass(mActivity, StoreDetailActivity.class);
			startActivity(intent7);
			break;
		case R.id.btn_zl_imput://数据导入
			Intent intent4 = new Intent();
			intent4.setClass(mActivity, ImportActivity.class);
			startActivity(intent4);
			break;
		case R.id.btn_zl_output://数据导出
			// Export starts only when getYG() returns "01" or MenuUtil grants MENU_EXP; otherwise
			// a short no_permission toast is shown and no activity starts.
			if(SysApplication.getInstance().getYG().equals("01")
					|| MenuUtil.getMenuPermissions("MENU_EXP")){
				Intent intent3 = new Intent();
				intent3.setClass(mActivity, ExportDataActivity.class);
				// ExportDataActivity receives "zl" under the "data" key.
				intent3.putExtra("data", "zl");
				startActivity(intent3);
			}else{
				Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_zl_clean://数据清除
			//验证是否有权限
			MainActivity activity=(MainActivity) mActivity;
			activity.checkUserPermission("ZL");
			
			break;
		default:
			break;
		}
	}

}
