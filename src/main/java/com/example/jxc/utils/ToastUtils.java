package com.example.jxc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * @功能说明： 自定义显示消息通知
 *            可以防止相同信息长时间点击屏幕，导致Toast显示时间过长
 */
public class ToastUtils {
    private static Toast toast = null;

    /**
     * @Title: toastShow
     * @Description: 显示信息
     * @param context 上下文对象
     * @param text 显示信息
     * @param duration 显示时间
     */
    public static void toastShow(Context context, String text, int duration){
        // One Toast is reused and later calls only change its text. The context and duration from
        // the first call stay for all later calls.
        if(toast == null){
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }else{
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * @Title: toastShow
     * @Description: 显示信息
     * @param context 上下文对象
     * @param resId 显示信息的字符串资源ID
     * @param duration 显示时间
     * @throws android.content.res.Resources.NotFoundException
     */
    public static void toastShow(Context context, int resId, int duration) throws Resources.NotFoundException{
        // Same reuse as the text version. An unknown resId throws Resources.NotFoundException.
        if(toast == null){
            toast = Toast.makeText(context.getApplicationContext(), context.getResources().getText(resId), duration);
        }else{
            toast.setText(context.getResources().getText(resId));
        }
        toast.show();
    }
}
