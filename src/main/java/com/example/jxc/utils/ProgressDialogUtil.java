/*
 * Shows and hides one progress dialog that the user cannot cancel, kept in a static field.
 */
package com.example.jxc.utils;

import android.app.ProgressDialog;
import android.content.Context;

//显示中的提示框
public class ProgressDialogUtil {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String  message) {
        // Each call replaces the stored reference, so hideProgressDialog can dismiss only the
        // latest dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false); // 设置不可取消
        progressDialog.show();

    }

    // 隐藏不确定进度对话框
    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
