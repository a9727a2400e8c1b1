/*
 * Lets the user choose which of eleven custom titles and the image are shown, storing the choice
 * as a token list through ZLShowUtil. initData labels each row with names from HeaderUtil.getJBZL
 * and ticks a box when ZLShowUtil.get returns its token. It also hides permission labels based on
 * the childAccount preferences. saveData runs only from the header back button and onBackPressed,
 * each of which then sets RESULT_OK and finishes; onStop and onDestroy here only call super.
 * Tokens INF1 to INF11 and IMG must be spelled the same in initData and saveData for a choice to
 * survive being saved and read back.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.ZLShowUtil;

import java.util.ArrayList;

/**
 * 资料显示设置
 */
public class ZLShowActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = ZLShowActivity.class.getSimpleName();

	private Context mContext;

	// 头部标题
	private TextView title;
	private ImageButton back;

	/**
	 * cb_infN, tv_infN and tv_permissionN form one row per title; row N uses names index N-1 and
	 * the token INFN.
	 */
	private CheckBox cb_inf1; // 自定义标题1
	private CheckBox cb_inf2; // 自定义标题2
	private CheckBox cb_inf3;
	private CheckBox cb_inf4;
	private CheckBox cb_inf5;
	private CheckBox cb_inf6;
	private CheckBox cb_inf7;
	private CheckBox cb_inf8;
	private CheckBox cb_inf9;
	private CheckBox cb_inf10;
	private CheckBox cb_inf11;
	private CheckBox cb_img;

	private TextView tv_inf1; // 自定义标题1
	private TextView tv_inf2; // 自定义标题2
	private TextView tv_inf3;
	private TextView tv_inf4;
	private TextView tv_inf5;
	private TextView tv_inf6;
	private TextView tv_inf7;
	private TextView tv_inf8;
	private TextView tv_inf9;
	private TextView tv_inf10;
	private TextView tv_inf11;
	private TextView tv_img;

	/**
	 * initData hides some of these labels based on preferences. tv_permission_img is never changed
	 * here, so it keeps its layout visibility.
	 */
	private TextView tv_permission1;
	private TextView tv_permission2;
	private TextView tv_permission3;
	private TextView tv_permission4;
	private TextView tv_permission5;
	private TextView tv_permission6;
	private TextView tv_permission7;
	private TextView tv_permission8;
	private TextView tv_permission9;
	private TextView tv_permission10;
	private TextView tv_permission11;
	private TextView tv_permission_img;

	/**
	 * Token list last read from ZLShowUtil.get. saveData builds a fresh list instead of updating
	 * this one.
	 */
	private ArrayList<String> showList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zl_show);
		mContext = this;

		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.zl_show_title));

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
		tv_img = (TextView) findViewById(R.id.tv_img);

		cb_inf1 = (CheckBox) findViewById(R.id.cb_inf1);
		cb_inf2 = (CheckBox) findViewById(R.id.cb_inf2);
		cb_inf3 = (CheckBox) findViewById(R.id.cb_inf3);
		cb_inf4 = (CheckBox) findViewById(R.id.cb_inf4);
		cb_inf5 = (CheckBox) findViewById(R.id.cb_inf5);
		cb_inf6 = (CheckBox) findViewById(R.id.cb_inf6);
		cb_inf7 = (CheckBox) findViewById(R.id.cb_inf7);
		cb_inf8 = (CheckBox) findViewById(R.id.cb_inf8);
		cb_inf9 = (CheckBox) findViewById(R.id.cb_inf9);
		cb_inf10 = (CheckBox) findViewById(R.id.cb_inf10);
		cb_inf11 = (CheckBox) findViewById(R.id.cb_inf11);
		cb_img = (CheckBox) findViewById(R.id.cb_img);

		tv_permission1 = (TextView) findViewById(R.id.tv_permission1);
		tv_permission2 = (TextView) findViewById(R.id.tv_permission2);
		tv_permission3 = (TextView) findViewById(R.id.tv_permission3);
		tv_permission4 = (TextView) findViewById(R.id.tv_permission4);
		tv_permission5 = (TextView) findViewById(R.id.tv_permission5);
		tv_permission6 = (TextView) findViewById(R.id.tv_permission6);
		tv_permission7 = (TextView) findViewById(R.id.tv_permission7);
		tv_permission8 = (TextView) findViewById(R.id.tv_permission8);
		tv_permission9 = (TextView) findViewById(R.id.tv_permission9);
		tv_permission10 = (TextView) findViewById(R.id.tv_permission10);
		tv_permission11 = (TextView) findViewById(R.id.tv_permission11);
		tv_permission_img = (TextView) findViewById(R.id.tv_permission_img);
	}

	/**
	 * Needs at least eleven entries in the names list, since get(10) on a shorter ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	private void initData() {
		HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
		ArrayList<String> name = headerEntity.getName();
		tv_inf1.setText(name.get(0));
		tv_inf2.setText(name.get(1));
		tv_inf3.setText(name.get(2));
		tv_inf4.setText(name.get(3));
		tv_inf5.setText(name.get(4));
		tv_inf6.setText(name.get(5));
		tv_inf7.setText(name.get(6));
		tv_inf8.setText(name.get(7));
		tv_inf9.setText(name.get(8));
		tv_inf10.setText(name.get(9));
		tv_inf11.setText(name.get(10));

		// Each box is set by membership alone, so token order and duplicates do not matter. For
		// example, a stored list of INF2 and IMG ticks only cb_inf2 and cb_img and clears the
		// other ten.
		showList = ZLShowUtil.get(mContext);
		if (showList.contains("INF1")) {
			cb_inf1.setChecked(true);
		} else {
			cb_inf1.setChecked(false);
		}
		if (showList.contains("INF2")) {
			cb_inf2.setChecked(true);
		} else {
			cb_inf2.setChecked(false);
		}
		if (showList.contains("INF3")) {
			cb_inf3.setChecked(true);
		} else {
			cb_inf3.setChecked(false);
		}
		if (showList.contains("INF4")) {
			cb_inf4.setChecked(true);
		} else {
			cb_inf4.setChecked(false);
		}
		if (showList.contains("INF5")) {
			cb_inf5.setChecked(true);
		} else {
			cb_inf5.setChecked(false);
		}
		if (showList.contains("INF6")) {
			cb_inf6.setChecked(true);
		} else {
			cb_inf6.setChecked(false);
		}
		if (showList.contains("INF7")) {
			cb_inf7.setChecked(true);
		} else {
			cb_inf7.setChecked(false);
		}
		if (showList.contains("INF8")) {
			cb_inf8.setChecked(true);
		} else {
			cb_inf8.setChecked(false);
		}
		if (showList.contains("INF9")) {
			cb_inf9.setChecked(true);
		} else {
			cb_inf9.setChecked(false);
		}
		if (showList.contains("INF10")) {
			cb_inf10.setChecked(true);
		} else {
			cb_inf10.setChecked(false);
		}
		if (showList.contains("INF11")) {
			cb_inf11.setChecked(true);
		} else {
			cb_inf11.setChecked(false);
		}
		if (showList.contains("IMG")) {
			cb_img.setChecked(true);
		} else {
			cb_img.setChecked(false);
		}

		// Rows 1 and 2 always hide their permission label. Rows 3 to 11 hide theirs only when the
		// boolean under their token is true, and a missing key counts as true through the default.
		// When the value is false the label keeps its layout visibility, because no branch here
		// makes it visible.
		SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
		tv_permission1.setVisibility(View.INVISIBLE);
		tv_permission2.setVisibility(View.INVISIBLE);
		if (spf.getBoolean("INF3", true)) {
			tv_permission3.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF4", true)) {
			tv_permission4.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF5", true)) {
			tv_permission5.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF6", true)) {
			tv_permission6.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF7", true)) {
			tv_permission7.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF8", true)) {
			tv_permission8.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF9", true)) {
			tv_permission9.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF10", true)) {
			tv_permission10.setVisibility(View.INVISIBLE);
		}
		if (spf.getBoolean("INF11", true)) {
			tv_permission11.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the token list from scratch in a fixed order, INF1 to INF11 and then IMG, so an
	 * unticked box drops its token. With nothing ticked, an empty list is passed to
	 * ZLShowUtil.save.
	 */
	private void saveData() {
		ArrayList<String> list = new ArrayList<String>();
		if (cb_inf1.isChecked()) {
			list.add("INF1");
		}
		if (cb_inf2.isChecked()) {
			list.add("INF2");
		}
		if (cb_inf3.isChecked()) {
			list.add("INF3");
		}
		if (cb_inf4.isChecked()) {
			list.add("INF4");
		}
		if (cb_inf5.isChecked()) {
			list.add("INF5");
		}
		if (cb_inf6.isChecked()) {
			list.add("INF6");
		}
		if (cb_inf7.isChecked()) {
			list.add("INF7");
		}
		if (cb_inf8.isChecked()) {
			list.add("INF8");
		}
		if (cb_inf9.isChecked()) {
			list.add("INF9");
		}
		if (cb_inf10.isChecked()) {
			list.add("INF10");
		}
		if (cb_inf11.isChecked()) {
			list.add("INF11");
		}
		if (cb_img.isChecked()) {
			list.add("IMG");
		}

		ZLShowUtil.save(mContext, list);
	}

	@Override
	public void onBackPressed() {
		saveData();
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Only delegates to super; ticks are stored on the two back paths, not when the activity
	 * stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled, and it repeats the steps of onBackPressed so
		// both exits store the ticks before closing.
		switch (v.getId()) {
		case R.id.ibtn_back:
			saveData();
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}
}
