/*
 * Logs image operations in the ImgLog table and reads them back. operation_up and operation_del
 * each insert one row holding the file name cut from the path, the file's MD5, a creation time,
 * the operation "up" or "del", an empty result and state 1. update later sets result and state on
 * a row by id. queryTopState1 fetches the lowest-id state-1 rows, query loads one row by id, and
 * statistics compares the total count with the count still at state 1.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.jxc.constant.Constants;
import com.example.jxc.entity.ImgLog;
import com.example.jxc.utils.MD5Util;
import com.example.jxc.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImgLogDao {
    private final static String TAG = "ImgLogDao";
    private LoginOpenHelper helper = null;

    /**
     * Reassigned by operation_up, operation_del, query, queryTopState1 and statistics; update uses
     * its own local instead.
     */
    private SQLiteDatabase db;

    public ImgLogDao(Context context) {
        this.helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    /**
     * Returns the new row id. It returns -1 when MD5Util gives null for the path or when any step
     * throws, and in both cases nothing is logged.
     */
    public long operation_up(
            String imagePath
    ) {
        long id = -1;
        try {
            String md5 = MD5Util.calculateMD5(imagePath);
            if (md5 == null) {
                return -1;
            }
            // Keeps the text after the last slash: for "/sdcard/pic/a.jpg" lastIndexOf gives 11
            // and the name is "a.jpg". A path with no slash gives -1, so the whole path is kept.
            int i = imagePath.lastIndexOf("/");
            String name = imagePath.substring(i + 1);

            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("md5", md5);

            String createTime = TimeUtil.getFormatTimeSFM();
            cv.put("createTime", createTime);
            cv.put("updateTime", "");
            String operation = "up";
            cv.put("operation", operation);

            cv.put("result", "");
            int state = 1;
            // state is stored as the text "1", built from the int.
            cv.put("state", state + "");

            id = db.insert("ImgLog", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Unlike operation_up, a null MD5 does not stop the insert; the md5 column gets the text "read
     * error" instead.
     */
    public long operation_del(
            String imagePath
    ) {
        long id = -1;
        try {
            String md5 = MD5Util.calculateMD5(imagePath);
            if (md5 == null) {
                md5 = "read error";
            }
            int i = imagePath.lastIndexOf("/");
            String name = imagePath.substring(i + 1);

            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("md5", md5);

            String createTime = TimeUtil.getFormatTimeSFM();
            cv.put("createTime", createTime);
            cv.put("updateTime", "");
            String operation = "del";
            cv.put("operation", operation);

            cv.put("result", "");
            int state = 1;
            cv.put("state", state + "");

            id = db.insert("ImgLog", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Matches the row by the id column, using id as the bound string. state goes in as an int
     * here, whereas both insert methods put the text "1". Failures are printed and ignored.
     */
    public void update(String id, String result, int state) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("result", result);
            cv.put("state", state);

            String where = "id = ?";
            String[] whereValue ={ id };
            db.update("ImgLog",cv, where, whereValue); // update操作
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row with that id as an ImgLog, or null when none exists; the cursor is closed on
     * both paths.
     */
    public ImgLog query(long id) {
        db = helper.getReadableDatabase();
        String sqlString = "select * from ImgLog where id = ?";
        Cursor cu = db.rawQuery(sqlString, new String[]{id + ""});
        Log.i(TAG, "ImgLogDao count:" + cu.getCount());
        if (cu.moveToNext()) {
            ImgLog imgLog = new ImgLog();
            imgLog.setId(cu.getLong(cu.getColumnIndex("id")));
            imgLog.setName(cu.getString(cu.getColumnIndex("name")));
            imgLog.setMd5(cu.getString(cu.getColumnIndex("md5")));
            imgLog.setCreateTime(cu.getString(cu.getColumnIndex("createTime")));
            imgLog.setUpdateTime(cu.getString(cu.getColumnIndex("updateTime")));
            imgLog.setOperation(cu.getString(cu.getColumnIndex("operation")));
            imgLog.setResult(cu.getString(cu.getColumnIndex("result")));
            imgLog.setState(cu.getInt(cu.getColumnIndex("state")));
            cu.close();
            return imgLog;
        }
        cu.close();
        return null;
    }

    /**
     * top is concatenated into the LIMIT clause, and ascending id puts the earliest-inserted
     * state-1 rows first. For example, top 5 returns at most five rows; in SQLite a negative LIMIT
     * means no limit.
     */
    public List<ImgLog> queryTopState1(
            int top
    ) {
        List<ImgLog> list = new ArrayList<ImgLog>();
        db = helper.getReadableDatabase();
        String sqlString = "select * from ImgLog where state = 1 order by id asc limit " + top;
        Cursor cu = db.rawQuery(sqlString, null);
        Log.i(TAG, "ImgLogDao count:" + cu.getCount());
        while (cu.moveToNext()) {
            ImgLog imgLog = new ImgLog();
            imgLog.setId(cu.getLong(cu.getColumnIndex("id")));
            imgLog.setName(cu.getString(cu.getColumnIndex("name")));
            imgLog.setMd5(cu.getString(cu.getColumnIndex("md5")));
            imgLog.setCreateTime(cu.getString(cu.getColumnIndex("createTime")));
            imgLog.setUpdateTime(cu.getString(cu.getColumnIndex("updateTime")));
            imgLog.setOperation(cu.getString(cu.getColumnIndex("operation")));
            imgLog.setResult(cu.getString(cu.getColumnIndex("result")));
            imgLog.setState(cu.getInt(cu.getColumnIndex("state")));
            list.add(imgLog);
        }
        cu.close();
        return list;
    }

    /**
     * Builds a map with "all" as the total row count, "wc" as the count with state '1' and "yc" as
     * their difference. For 10 rows with 3 at state 1, the map holds all=10, wc=3 and yc=7.
     */
    public Map<String,Integer> statistics() {
        Map<String,Integer> map = new HashMap<String,Integer>();
        db = helper.getReadableDatabase();
        String sqlString = "select count(*) from ImgLog";
        Cursor cu = db.rawQuery(sqlString, null);
        int all = 0;
        if (cu.moveToNext()) {
            all = cu.getInt(0);
            map.put("all",all);
        }
        cu.close();
        sqlString = "select count(*) from ImgLog where state = '1'";
        cu = db.rawQuery(sqlString, null);
        int wc = 0;
        if (cu.moveToNext()) {
            wc = cu.getInt(0);
            map.put("wc",wc);
        }
        cu.close();
        // yc is derived rather than queried, so it is put even if a count cursor were empty; a
        // missing count stays 0.
        map.put("yc",all - wc);
        return map;
    }
}
