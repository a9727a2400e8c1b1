/*
 * Signs an employee in by comparing the entered password with the YGMM column of the YGZL row
 * whose YGBH equals the entered number. On a match the number is saved as the current employee and
 * MainActivity opens. The default administrator row is created before anything else, so a fresh
 * database still has an account to log in with.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.YGZLDao;

/**
 * 员工登录：员工编号和密码与 YGZL 核对，通过后记为当前员工并进入主界面
 */
public class YGDL extends BaseActivity implements View.OnClickListener {
	private EditText et_yg, et_password;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ygdl);
		// 没有管理员 01 时建立（密码 111111）
		new YGZLDao(this).init01();
		et_yg = findViewById(R.id.et_yg);
		et_password = findViewById(R.id.et_password);
		btn_login = findViewById(R.id.btn_login);
		// 默认上次登录的员工
		et_yg.setText(SysApplication.getInstance().getYG());
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			default:
				break;
		}
	}

	private void login() {
		String yg = et_yg.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (password.length() == 0) {
			Toast.makeText(this, R.string.Check_PWNull, Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = LoginOpenHelper.getInstance(this, Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = db.query("YGZL", new String[]{"YGMM"}, "YGBH=?", new String[]{yg}, null, null, null);
		// An unknown employee number yields no row, so moveToFirst is false and the login fails
		// with the same message as a wrong password. The entered password is trimmed and the
		// stored one is not, and the comparison is exact and case-sensitive.
		boolean pass = cursor.moveToFirst() && password.equals(cursor.getString(0));
		cursor.close();
		if (!pass) {
			Toast.makeText(this, R.string.Check_PWErr, Toast.LENGTH_SHORT).show();
			return;
		}
		// 当前员工：SysApplication.getYG() 和各界面读取的 childAccount "UserName"
		getSharedPreferences("childAccount", Context.MODE_PRIVATE).edit().putString("UserName", yg).apply();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Closing the login screen keeps Back in MainActivity from returning here.
		finish();
	}
}
