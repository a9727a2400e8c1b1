/*
 * Lets a user rename eleven custom titles, filling the fields from HeaderUtil.getJBZL when the
 * screen opens. The reset and save buttons both pass a SysApplication.checkUser check and a
 * confirmation dialog before calling ZLDao. After either write, initData reloads the fields so the
 * screen shows what HeaderUtil.getJBZL now returns, and RESULT_OK is set for the caller. Fields
 * map to list positions 0 to 10, and that order must match in initData, the save list and the save
 * map.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.HeaderUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 资料设置
 */
public class ZLSettingsActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = ZLSettingsActivity.class.getSimpleName();

	private Context mContext;

	// 头部标题
	private TextView title;
	private ImageButton back;

	/**
	 * The eleven inputs are tied by position: et_inf1 shows and saves index 0, and et_inf11 shows
	 * and saves index 10.
	 */
	private EditText et_inf1; // 自定义标题1
	private EditText et_inf2; // 自定义标题2
	private EditText et_inf3; // 自定义标题3
	private EditText et_inf4;
	private EditText et_inf5;
	private EditText et_inf6;
	private EditText et_inf7;
	private EditText et_inf8;
	private EditText et_inf9;
	private EditText et_inf10;
	private EditText et_inf11;

	private Button btn_reset;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zl_settings);
		// Kept as a field so the anonymous dialog listeners can create ZLDao and toasts with this
		// activity as their context.
		mContext = this;

		// initView must run first, because initData writes into the EditText fields that it looks
		// up.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.zl_settings_title));

		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);

		et_inf1 = (EditText) findViewById(R.id.et_inf1);
		et_inf2 = (EditText) findViewById(R.id.et_inf2);
		et_inf3 = (EditText) findViewById(R.id.et_inf3);
		et_inf4 = (EditText) findViewById(R.id.et_inf4);
		et_inf5 = (EditText) findViewById(R.id.et_inf5);
		et_inf6 = (EditText) findViewById(R.id.et_inf6);
		et_inf7 = (EditText) findViewById(R.id.et_inf7);
		et_inf8 = (EditText) findViewById(R.id.et_inf8);
		et_inf9 = (EditText) findViewById(R.id.et_inf9);
		et_inf10 = (EditText) findViewById(R.id.et_inf10);
		et_inf11 = (EditText) findViewById(R.id.et_inf11);

		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	/**
	 * Copies the names list into the fields in index order. The list needs at least eleven
	 * entries, since get(10) on a shorter ArrayList throws IndexOutOfBoundsException. It runs
	 * again after a reset or save, so any unsaved edits are replaced.
	 */
	private void initData() {
		HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
		ArrayList<String> name = headerEntity.getName();
		et_inf1.setText(name.get(0));
		et_inf2.setText(name.get(1));
		et_inf3.setText(name.get(2));
		et_inf4.setText(name.get(3));
		et_inf5.setText(name.get(4));
		et_inf6.setText(name.get(5));
		et_inf7.setText(name.get(6));
		et_inf8.setText(name.get(7));
		et_inf9.setText(name.get(8));
		et_inf10.setText(name.get(9));
		et_inf11.setText(name.get(10));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_reset:
			// The dialog is shown only when checkUser returns true for ZL_EDIT; otherwise the
			// click does nothing here.
			if (SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
				new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.sys_prompt).setMessage(R.string.zl_settings_reset)
						.setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ZLDao dao = new ZLDao(mContext);
								// Clears the stored titles, then reloads the fields so they show
								// what HeaderUtil.getJBZL returns afterwards.
								dao.clearJBZLTitle();
								// 刷新界面
								initData();
								// 提示
								Toast.makeText(mContext, R.string.zl_settings_reset_success, Toast.LENGTH_SHORT).show();
								// 设置返回码
								ZLSettingsActivity.this.setResult(Activity.RESULT_OK, null);
							}

						}).create().show();
			}
			break;
		case R.id.btn_save:
			if (SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
				// Collects the trimmed text of all eleven fields in index order, so a field
				// holding only spaces becomes an empty string.
				ArrayList<String> infs = new ArrayList<String>();
				infs.add(et_inf1.getText().toString().trim());
				infs.add(et_inf2.getText().toString().trim());
				infs.add(et_inf3.getText().toString().trim());
				infs.add(et_inf4.getText().toString().trim());
				infs.add(et_inf5.getText().toString().trim());
				infs.add(et_inf6.getText().toString().trim());
				infs.add(et_inf7.getText().toString().trim());
				infs.add(et_inf8.getText().toString().trim());
				infs.add(et_inf9.getText().toString().trim());
				infs.add(et_inf10.getText().toString().trim());
				infs.add(et_inf11.getText().toString().trim());

				// Any blank title blocks the save. For example, if et_inf4 holds two spaces,
				// infs.get(3) is "", StringUtils.isEmpty returns true, and the empty-input toast
				// appears before any dialog is shown.
				boolean flag = true;
				for (String inf : infs) {
					if (StringUtils.isEmpty(inf)) {
						flag = false;
						break;
					}
				}
				if (!flag) {
					Toast.makeText(mContext, R.string.zl_settings_save_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				// Keys 0 to 10 keep the positions used in infs. The map is final because the
				// listener below captures it and writes it only after the user confirms.
				final HashMap<Integer, String> map = new HashMap<Integer, String>();
				map.put(0, infs.get(0));
				map.put(1, infs.get(1));
				map.put(2, infs.get(2));
				map.put(3, infs.get(3));
				map.put(4, infs.get(4));
				map.put(5, infs.get(5));
				map.put(6, infs.get(6));
				map.put(7, infs.get(7));
				map.put(8, infs.get(8));
				map.put(9, infs.get(9));
				map.put(10, infs.get(10));

				// 弹出提示框
				AlertDialog dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.sys_prompt)
						.setMessage(R.string.zl_settings_save).setNegativeButton(R.string.sys_cancel, null)
						.setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ZLDao dao = new ZLDao(mContext);
								// Titles are written only on the positive button; cancel changes
								// nothing. RESULT_OK is set without finishing, so the caller
								// receives it when this activity later finishes.
								dao.insertJBZLTitle(map);
								// 刷新界面
								initData();
								// 提示
								Toast.makeText(mContext, R.string.zl_settings_save_success, Toast.LENGTH_SHORT).show();
								// 设置返回码
								ZLSettingsActivity.this.setResult(Activity.RESULT_OK, null);
							}
						}).create();
				dialog.show();
			}
			break;
		}
	}
}
