/*
 * Keeps the list of INF codes to display in preferences under ZL_SHOW_INF as a comma-joined
 * string, with INF1 to INF4 always first. get and save apply the same filter: they keep only codes
 * found in all, drop duplicates, and keep the given order after the fixed four.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class ZLShowUtil {
    public static final ArrayList<String> all = new ArrayList<>(Arrays.asList("INF1","INF2","INF3","INF4","INF5","INF6","INF7","INF8","INF9","INF10","INF11","IMG"));
    public static final ArrayList<String> def = new ArrayList<>(Arrays.asList("INF1","INF2","INF3","INF4"));
    private static final String TAG = "ZLShowUtil";
    /**
     * 获取要显示指令列表，INF1、INF2、INF3、INF4 是默认必须要显示的
     * @param context
     * @return
     */
    public static ArrayList<String> get(Context context){
        ArrayList<String> result = new ArrayList<>();
        result.add("INF1");
        result.add("INF2");
        result.add("INF3");
        result.add("INF4");
        // With nothing stored, the default yields INF1 to INF4 plus INF9. A stored
        // "INF9,XYZ,INF2," gives INF1 to INF4 then INF9, because unknown codes, repeats and the
        // empty trailing item kept by limit -1 all fail the checks.
        String[] allInf = ((String) SPUtil.get(context,"ZL_SHOW_INF","INF1,INF2,INF3,INF4,INF9")).split(",",-1);
        for (String str: allInf) {
            if(all.contains(str)&&!result.contains(str)){
                result.add(str);
            }
        }
        return result;
    }

    /**
     * 保存要显示的指令列表
     * @param context
     * @param result
     */
    public static void save(Context context, ArrayList<String> result){
        ArrayList<String> result2 = new ArrayList<>();
        result2.add("INF1");
        result2.add("INF2");
        result2.add("INF3");
        result2.add("INF4");
        for (String str:
                result) {
            if(all.contains(str)&&!result2.contains(str)){
                result2.add(str);
            }
        }
        String allS = StringUtils.join(result2,",");
        Log.i(TAG,allS);
        SPUtil.putAndApply(context,"ZL_SHOW_INF",allS);
    }
}
