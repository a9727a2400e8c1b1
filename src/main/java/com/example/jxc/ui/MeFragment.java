/*
 * Shows the "me" tab, a settings and account page whose rows and buttons all route through one
 * click handler. initView binds the views and registers this fragment as their listener. onResume
 * refreshes the account label and the administrator or user identity each time the page is shown.
 * Clicks use the host activity stored in onAttach to open other screens, open a download page in a
 * browser, or ask for confirmation before exiting the app. Network, scan and print settings are
 * gated: operator "01" passes directly, while anyone else needs the matching menu permission from
 * MenuUtil.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class MeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity captured in onAttach; it is the context for every intent, toast and dialog, so
	 * clicks only work while the fragment is attached.
	 */
	private Activity mActivity;
	private TextView title;

	private static final String TAG = "MeFragment";
	private LinearLayout ll_netset;
	private LinearLayout ll_scanset;
	private LinearLayout ll_printset;
	private LinearLayout ll_generalset;
	private TextView tv_account;
	private TextView tv_identity;
	private Button btn_help;
	private Button btn_about;
	private Button btn_download;
	private Button btn_exit;
	private Button btn_account;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public MeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		Log.i(TAG, "onCreateView");
		
		// Views must be bound here, before onResume reads tv_account and tv_identity.
		initView(view, savedInstanceState);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, not just once, so a change of operator made on another screen
		// shows when the user returns. The same getYG value picks the identity: "01" shows the
		// administrator string, any other value the user string.
		tv_account.setText(SysApplication.getInstance().getYG());
		if (SysApplication.getInstance().getYG().equals("01")) {
			tv_identity.setText(getString(R.string.me_administrator));
		} else {
			tv_identity.setText(getString(R.string.me_user));
		}
	}

	private void initView(View view, Bundle savedInstanceState) {
		title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(getString(R.string.me_title));
		
		btn_help = (Button) view.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(this);
		btn_about = (Button) view.findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		btn_download = (Button) view.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		btn_account = (Button) view.findViewById(R.id.btn_account);
		btn_account.setOnClickListener(this);
		ll_generalset = (LinearLayout) view.findViewById(R.id.ll_generalset);
		ll_generalset.setOnClickListener(this);
		ll_netset = (LinearLayout) view.findViewById(R.id.ll_netset);
		ll_netset.setOnClickListener(this);
		ll_scanset = (LinearLayout) view.findViewById(R.id.ll_scanset);
		ll_scanset.setOnClickListener(this);
		ll_printset = (LinearLayout) view.findViewById(R.id.ll_printset);
		ll_printset.setOnClickListener(this);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_identity = (TextView) view.findViewById(R.id.tv_identity);
	}

	@Override
	public void onClick(View v) {
		// Each case builds its own intent; ids not listed fall to default and do nothing.
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_about:
			intent = new Intent();
			intent.setClass(mActivity, Aboutjxc.class);
			startActivity(intent);
			break;
		case R.id.btn_download:
			intent = new Intent();
			// An implicit ACTION_VIEW with an http URI lets the system choose a browser to open
			// the download page.
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.downloads.example/download.html");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.btn_exit:
			exit();
			break;
		case R.id.btn_help:
			intent = new Intent();
			Bundle bundle_helps = new Bundle();
	        // WebActivity receives a title and a page name under the keys "title" and "url"; here
	        // the page is the relative name help.html, not a full address.
	        bundle_helps.putString("title", this.getString(R.string.me_help));
	        bundle_helps.putString("url", "help.html");
	        intent.putExtras(bundle_helps);
			intent.setClass(mActivity, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_account:
			intent = new Intent();
			intent.setClass(mActivity, zhgl.class);
			startActivity(intent);
			break;
		case R.id.ll_generalset:
			intent = new Intent();
			intent.setClass(mActivity, GeneralSetActivity.class);
			startActivity(intent);
			break;

		// The same two-step gate is repeated for scan and print settings below; only the target
		// activity and the permission key differ.
		case R.id.ll_netset:
			// 操作员为01，是管理员权限，不受限制
			if (SysApplication.getInstance().getYG().equals("01")) {
				intent = new Intent();
				intent.setClass(mActivity, NetSetActivity.class);
				// 跳转到网络设置界面
				startActivity(intent);
			} else {
				// 如果是普通员工,需要判断是否有权限
				if (MenuUtil.getMenuPermissions("MENU_NET_SETTINGS")) {
					intent = new Intent();
					intent.setClass(mActivity, NetSetActivity.class);
					// 跳转到网络设置界面
					startActivity(intent);
				} else {
					Toast.makeText(mActivity, R.string.no_permission,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_scanset:
			if (SysApplication.getInstance().getYG().equals("01")) {
				intent = new Intent();
				intent.setClass(mActivity, ScanSetting.class);
				// 跳转到扫码设置界面
				startActivity(intent);
			} else {
				// Non-administrators need MENU_SCAN_SETTINGS; without it a short no-permission
				// toast is shown and nothing opens.
				if (MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS")) {
					intent = new Intent();
					intent.setClass(mActivity, ScanSetting.class);
					// 跳转到扫码设置界面
					startActivity(intent);
				} else {
					Toast.makeText(mActivity, R.string.no_permission,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_printset:
			// 操作员为01，是管理员权限，不受限制
			if (SysApplication.getInstance().getYG().equals("01")) {
				intent = new Intent();
				// 跳转到打印设置界面
				intent.setClass(mActivity, PrintSet.class);
				startActivity(intent);
			} else {
				// 如果是普通员工,需要判断是否有权限
				if (MenuUtil.getMenuPermissions("MENU_PRINT_SETTINGS")) {
					intent = new Intent();
					// 跳转到打印设置界面
					intent.setClass(mActivity, PrintSet.class);
					startActivity(intent);
				} else {
					Toast.makeText(mActivity, R.string.no_permission,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Yes stops the print service held statically by MainActivity, if one exists, before asking
	 * SysApplication to exit. No has an empty listener, so the dialog just closes.
	 */
	private void exit() {
		new AlertDialog.Builder(mActivity).setTitle(R.string.SYS).setMessage(R.string.exit)
                .setPositiveButton(R.string.S,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	// The null check covers the case where no print service was ever
                            	// started, so exit still proceeds.
                            	if (MainActivity.printService != null)
                                	MainActivity.printService.stop();
                                SysApplication.getInstance().exit();
                            }
                        }).setNegativeButton(R.string.N,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
	}
}
