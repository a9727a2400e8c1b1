/*
 * Registration screen. It shows the device ID, saves the entered code into the mm column of table
 * ZC, and returns to log to check it.
 */
package com.example.jxc;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.ui.log;

/**
 * 注册页：显示设备ID，输入注册码后存入 ZC.mm，再由启动页 log 重新检查
 */
public class Welcome extends BaseActivity implements View.OnClickListener {
	private TextView tv_id;
	private EditText et_code;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		tv_id = findViewById(R.id.tv_id);
		et_code = findViewById(R.id.et_code);
		btn_register = findViewById(R.id.btn_register);
		// log.androidID must already be set by the launch screen before this activity opens.
		tv_id.setText(log.androidID);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register:
				// The code is trimmed, so input made only of spaces counts as empty.
				String code = et_code.getText().toString().trim();
				if (code.length() == 0) {
					Toast.makeText(this, R.string.welcome_code_null, Toast.LENGTH_SHORT).show();
					return;
				}
				SQLiteDatabase db = LoginOpenHelper.getInstance(this, Constants.DB_NAME).getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("mm", code);
				// With a null where clause, the update changes every row in ZC. If ZC has no rows,
				// nothing is saved.
				db.update("ZC", values, null, null);
				// 由 log 重新检查注册码
				Intent intent = new Intent(this, log.class);
				// With CLEAR_TOP, an existing log activity in the stack is brought forward and the
				// activities above it are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}
}
