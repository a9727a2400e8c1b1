/*
 * Reads and writes rows of the CKDJ table, keyed by DH, through a shared LoginOpenHelper. query
 * gathers one row's columns into a map, and insertOrUpdate inserts a new DH or updates an existing
 * row only when a supplied column differs. deleteByDH removes rows by DH, and repairNull turns
 * NULL STORE values into empty strings. Each method gets its database from the helper when called,
 * and the writing methods report failures as false, -1 or nothing.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.example.jxc.constant.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CKDJDao {

    private static final String TAG = "CKDJDao";
    private LoginOpenHelper helper;
    private SQLiteDatabase dbr;
    private SQLiteDatabase dbw;

    //构造方法
    public CKDJDao(Context context) {//constructor method
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    /**
     * 根据DH单号查询出对应的CKDJ
     */
    public Map<String, String> query(String DH) {//query CKDJ according to DH
        // If no row matches, the map comes back empty; if several rows share the DH, each pass
        // overwrites the same keys, so the last row read wins.
        Map<String, String> map = new HashMap<String, String>();
        dbr = helper.getReadableDatabase();
        String sqlString = "Select * from CKDJ WHERE DH=?";
        Cursor cu = dbr.rawQuery(sqlString, new String[]{DH});
        while (cu.moveToNext()) {
            map.put("DH", cu.getString(cu.getColumnIndex("DH")));//DH
            map.put("KHBH", cu.getString(cu.getColumnIndex("KHBH")));
            map.put("STORE", cu.getString(cu.getColumnIndex("STORE")));//WAREHOUSE
            map.put("YGBH", cu.getString(cu.getColumnIndex("YGBH")));
            map.put("TIME", cu.getString(cu.getColumnIndex("TIME")));//DATE
            map.put("STATE", cu.getString(cu.getColumnIndex("STATE")));//STATE
            map.put("BZ", cu.getString(cu.getColumnIndex("BZ")));//BZ
        }
        cu.close();

        return map;
    }


    /**
     * 将数据插入或者修改到数据表 返回true ，false，其中false意味着重复或异常
     */
    public boolean insertOrUpdate(ContentValues values) {
        // The result is true when a row was inserted or updated, and false when the stored row
        // already matches every supplied value or an exception occurred.
        boolean repetition = false;
        Set<String> set = values.keySet();
        for (String key : set) {
            Log.i(TAG, key + ":" + (String) values.get(key));
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getWritableDatabase();
            //0.判断该DH是否存在
            c = db.query("CKDJ", new String[]{"DH", "KHBH", "STORE", "YGBH", "TIME", "STATE", "BZ"}, "DH = ?", new String[]{(String) values.get("DH")}, null, null, null);
            if (c.moveToFirst()) {
                //1.DH存在
                //2.判断该数据表存档是否重复
                for (String key : set) {
                    // Every key in values must be one of the seven queried columns, or
                    // getColumnIndex gives -1 and the read throws, which returns false. For
                    // example, stored STATE "0" against supplied STATE "1" sets the flag and leads
                    // to the update below.
                    if (!TextUtils.equals(c.getString(c.getColumnIndex(key)), (String) values.get(key))) {
                        repetition = true;
                    }
                    Log.i(TAG, "" + repetition + c.getString(c.getColumnIndex(key)) + (String) values.get(key));
                }
                //3.存档不重复，进行修改
                if (repetition) {
                    //修改 UPDATE
                    String whereClause = " DH =? ";
                    String[] whereArgs = {(String) values.get("DH")};
                    // Only the supplied columns are rewritten; TIME keeps its stored value unless
                    // values carries one.
                    db.update("CKDJ", values, whereClause, whereArgs);
                }
            } else {
                //DH不存在，直接插入
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // TIME is stamped only on first insert, as local time in the pattern shown,
                // overwriting any TIME in values.
                String date = sDateFormat.format(new Date());
                values.put("TIME", date);
                db.insert("CKDJ", null, values);
                repetition = true;
            }
            return repetition;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 根据DH删除表中的记录。
     *
     * @return 返回 -1代表异常，返回0代表没找到，大于0代表找到记录
     */
    public int deleteByDH(String dh) {
        SQLiteDatabase db = null;
        int row = -1;
        try {
            db = helper.getWritableDatabase();
            String whereClause = "DH=?";
            String[] whereArgs = {dh};
            //有则删除，没有则无效，返回0
            return db.delete("CKDJ", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return row;
        }
    }

    /**
     * 修复仓库为null的bug；
     */
    public void repairNull() {
        Log.i(TAG, "修复仓库为null的bug");
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Running this repeatedly is harmless, since rows already holding '' no longer match
            // IS NULL.
            String sql = "UPDATE CKDJ SET STORE ='' WHERE STORE IS NULL";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
