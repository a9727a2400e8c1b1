/*
 * Shows a short toast, first cancelling the one from the previous call, so repeated messages
 * replace each other rather than queue.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast = null; //重复执行show是, 重复加入到队列, 需要显示的时间可能远远大于显示一个提示的时间

    public static void show(Context context, String msg)
    {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
