/*
 * Checks a comma-separated list of column indices against an upper bound max. Both methods parse
 * each entry as an int. An entry that fails to parse, or falls below -1 or above max, counts as
 * -1. checkSX keeps such entries as -1 placeholders, while checkSXandFormat drops them.
 */
package com.example.jxc.utils;

import android.util.Log;

public class ExportUtil {
    private static final String TAG = "ExportUtil";


    public static String checkSX(String key, int max) {
        Log.i(TAG, "前:" + key);
        StringBuffer sb = new StringBuffer();
        // A null key throws here. Example with max 5: "2,x,9" gives "2,-1,-1". An empty key yields
        // one empty entry and so the result "-1".
        String[] sx_arr = key.split(",", -1);

        for (String str : sx_arr) {
            int index = -1;
            try {
                // Entries with surrounding spaces also fail parseInt and end up as -1.
                index = Integer.parseInt(str);
                if (index < -1 || index > max) {
                    index = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(index + ",");
        }
        String result = sb.toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        Log.i(TAG, "后:" + result);
        return result.toString();
    }

    public static String checkSXandFormat(String key, int max) {
        Log.i(TAG, "前:" + key);
        StringBuffer sb = new StringBuffer();
        String[] sx_arr = key.split(",", -1);

        for (String str : sx_arr) {
            int index = -1;
            try {
                index = Integer.parseInt(str);
                if (index < -1 || index > max) {
                    index = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With max 5, "2,x,9" gives "2". Input with no valid entry gives an empty string, so
            // the trailing-comma trim has nothing to remove.
            if (index > -1) {
                sb.append(index + ",");
            }
        }
        String result = sb.toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        Log.i(TAG, "后:" + result);
        return result.toString();
    }
}
