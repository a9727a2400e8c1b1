/*
 * Keeps rows in the GYS table keyed by GYSBH, plus a GYSTitle table whose single row holds twelve
 * labels in the same column order as GYS. insertOrUpdate looks up the key and then either rewrites
 * or inserts all twelve fields, and query reads one key back into a map keyed by column name.
 * insertGYSTitle replaces the title row and serarchGYSTitle returns it as an ordered list, so the
 * two must agree on the twelve-column order. insert, delete and update pass straight through to
 * SQLiteDatabase on GYS and return -1 instead of throwing.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.example.jxc.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GYSDao {
    private final static String TAG = "GYSDao";
    private LoginOpenHelper helper = null;

    public GYSDao(Context context) {
        this.helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    /**
     * Upserts by GYSBH: the lookup cursor only decides between update and insert, and is closed in
     * finally on both paths. Exceptions are printed and swallowed, so callers get no failure
     * signal.
     */
    public void insertOrUpdate(String GYSBH , String Name,String PinYin, String DWDH, String LXR, String LXDH,String QCQK,String Mail,String QQ,String WeChat,String Remark,String Addr) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("GYS",new String[]{"GYSBH"},"GYSBH=?",new String[]{GYSBH},null,null,null);
            // A nonzero count means the key exists. The update then overwrites all twelve columns,
            // GYSBH included with its own value, on every row carrying that key.
            if (cursor.getCount() != 0) {
                ContentValues cv = new ContentValues();
                cv.put("GYSBH", GYSBH);
                cv.put("Name", Name);
                cv.put("PinYin", PinYin);
                cv.put("DWDH", DWDH);
                cv.put("LXR", LXR);
                cv.put("LXDH", LXDH);
                cv.put("QCQK", QCQK);
                cv.put("Mail", Mail);
                cv.put("QQ", QQ);
                cv.put("WeChat", WeChat);
                cv.put("Remark", Remark);
                cv.put("Addr", Addr);
                String where = "GYSBH = ?";
                String[] whereValue ={ GYSBH};
                db.update("GYS",cv, where, whereValue);
            }
            else {
                // The key is absent, so a fresh row is inserted with the same twelve fields; the
                // insert result is discarded.
                ContentValues cv = new ContentValues();
                cv.put("GYSBH", GYSBH);
                cv.put("Name", Name);
                cv.put("PinYin", PinYin);
                cv.put("DWDH", DWDH);
                cv.put("LXR", LXR);
                cv.put("LXDH", LXDH);
                cv.put("QCQK", QCQK);
                cv.put("Mail", Mail);
                cv.put("QQ", QQ);
                cv.put("WeChat", WeChat);
                cv.put("Remark", Remark);
                cv.put("Addr", Addr);
                db.insert("GYS",null,cv);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Clears GYSTitle, then writes one row whose columns come from map keys 0 through 11 in order.
     * A missing key yields null, and bindString throws IllegalArgumentException on null. The
     * delete runs before the transaction begins, so a rollback of the insert does not restore the
     * old row.
     */
    public void insertGYSTitle(HashMap<Integer,String> GYSTitle){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from GYSTitle");
        String sql = "insert into GYSTitle(GYSBH,Name,PinYin,DWDH,LXR,LXDH,QCQK,Mail,QQ,WeChat,Remark,Addr) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        //使用事务和SQLiteStatement语句插入
        SQLiteStatement stat = db.compileStatement(sql);
        // The insert commits only if setTransactionSuccessful is reached. Otherwise endTransaction
        // in finally rolls it back, and the compiled statement is closed either way.
        db.beginTransaction();
        try {
        stat.bindString(1,GYSTitle.get(0));
        stat.bindString(2,GYSTitle.get(1));
        stat.bindString(3,GYSTitle.get(2));
        stat.bindString(4,GYSTitle.get(3));
        stat.bindString(5,GYSTitle.get(4));
        stat.bindString(6,GYSTitle.get(5));
        stat.bindString(7,GYSTitle.get(6));
        stat.bindString(8,GYSTitle.get(7));
        stat.bindString(9,GYSTitle.get(8));
        stat.bindString(10,GYSTitle.get(9));
        stat.bindString(11,GYSTitle.get(10));
        stat.bindString(12,GYSTitle.get(11));
        stat.executeInsert();
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stat.close();
        }
    }

    /**
     * Returns the twelve labels of the first GYSTitle row in the order insertGYSTitle bound them,
     * or an empty list when the table is empty. Any further rows are ignored.
     */
    public ArrayList<String> serarchGYSTitle(){
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<String> GYSTitle = new ArrayList<String>();
        //为列名查询到列值
        Cursor cursor = db.query("GYSTitle",null,null,null,null,null,null);
        // On an empty cursor moveToFirst leaves the position after the last row, so isAfterLast
        // doubles as the emptiness test.
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("GYSBH")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("Name")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("PinYin")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("DWDH")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("LXR")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("LXDH")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("QCQK")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("Mail")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("QQ")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("WeChat")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("Remark")));
            GYSTitle.add(cursor.getString(cursor.getColumnIndex("Addr")));
        }
        cursor.close();
        return GYSTitle;
    }

    /**
     * Returns an empty map for a null key or when no row matches; otherwise each column is stored
     * under its own name. If several rows share the key, later rows overwrite earlier ones, so the
     * last row read wins.
     */
    public Map<String, String>  query(String GYSBH) {
        Map<String,String> map = new HashMap<String,String>();
        if (GYSBH == null) {
            Log.i(TAG,"GYSBH == null");
            return map;
        }
        SQLiteDatabase dbr = helper.getReadableDatabase();
        String sqlString = "Select * from GYS WHERE GYSBH=?";
        Cursor cu = dbr.rawQuery(sqlString, new String[]{GYSBH});
        while (cu.moveToNext()) {
            map.put("GYSBH",cu.getString(cu.getColumnIndex("GYSBH")));
            map.put("Name",cu.getString(cu.getColumnIndex("Name")));
            map.put("PinYin",cu.getString(cu.getColumnIndex("PinYin")));
            map.put("DWDH",cu.getString(cu.getColumnIndex("DWDH")));
            map.put("LXR",cu.getString(cu.getColumnIndex("LXR")));
            map.put("LXDH",cu.getString(cu.getColumnIndex("LXDH")));
            map.put("QCQK",cu.getString(cu.getColumnIndex("QCQK")));
            map.put("Mail",cu.getString(cu.getColumnIndex("Mail")));
            map.put("QQ",cu.getString(cu.getColumnIndex("QQ")));
            map.put("WeChat",cu.getString(cu.getColumnIndex("WeChat")));
            map.put("Remark",cu.getString(cu.getColumnIndex("Remark")));
            map.put("Addr",cu.getString(cu.getColumnIndex("Addr")));
        }
        cu.close();
        return map;
    }

    /**
     * Inserts the given values as-is and returns the row id, or -1 on failure.
     */
    public long insert(ContentValues values) {
        long id = -1;
        SQLiteDatabase database;
        try {
            database = helper.getWritableDatabase();
            id = database.insert("GYS", null,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the count of deleted rows, or -1 on an exception. A null whereClause deletes every
     * row in GYS.
     */
    public int delete(String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase database;
        try {
            database = helper.getWritableDatabase();
            result = database.delete("GYS", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the number of rows changed under whereClause, or -1 on an exception.
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase database;
        try {
            database = helper.getWritableDatabase();
            result = database.update("GYS", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
