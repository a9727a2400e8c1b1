/*
 * Keeps the detail fields chosen for display, stored through SPUtil as one comma-joined string
 * under MX_SHOW_INF. Reading and saving apply the same filter: INF1 and INF2 always come first,
 * only names found in all are kept, and repeats are dropped.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class MXShowUtil {
    private static final String TAG="MXShowUtil";
    public static final ArrayList<String> all = new ArrayList<String>(Arrays.asList("INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11", "IMG"));
    public static final ArrayList<String> def = new ArrayList<String>(Arrays.asList("INF1", "INF2"));


    public static ArrayList<String> get(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add("INF1");
        list.add("INF2");
        String MXShowStr = (String) SPUtil.get(context,"MX_SHOW_INF","INF1,INF2");
        // The split keeps empty pieces, but they are dropped because "" is not in all;
        // "INF3,,XYZ,INF3,IMG" gives [INF1, INF2, INF3, IMG].
        for (String inf : MXShowStr.split(",", -1)) {
            if (MXShowUtil.all.contains(inf) && !list.contains(inf)) {
                list.add(inf);
            }
        }
        return list;
    }

    /**
     * Normalizes the list the same way before joining, so get later returns exactly the saved
     * list.
     */
    public static void save(Context context,ArrayList<String> list) {
        ArrayList<String> result = new ArrayList<>();
        result.add("INF1");
        result.add("INF2");
        for (String i : list) {
            if (all.contains(i) && !result.contains(i)) {
                result.add(i);
            }
        }
        String infstr = StringUtils.join(result, ",");
        Log.i(TAG, infstr);
        SPUtil.putAndApply(context,"MX_SHOW_INF",infstr);
    }


    public static String solveShow() {
        return null;
    }
}
