/*
 * Records (Flag, DH) pairs in the DHCX table and deletes them by DH, using the helper shared
 * through LoginOpenHelper.getInstance. insertOrUpdate adds a row only when that exact pair is
 * absent, so repeating a pair leaves the table unchanged. deleteByDH removes every row with the
 * DH, whatever its Flag.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;

public class DHCXDao {
    private LoginOpenHelper helper = null;

    public DHCXDao(Context context) {
        this.helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    /**
     * Returns the new row id. It returns -1 when the pair already exists or when any step throws,
     * because id keeps its initial value. Despite the name, no row is ever updated.
     */
    public long insertOrUpdate(String flag, String DH) {
        long id = -1;
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query(
                    "DHCX",
                    new String[]{"DH", "Flag"},
                    "Flag=? and DH=?",
                    new String[]{flag, DH},
                    null,
                    null,
                    null
            );
            // A count of zero is the only case that writes; a duplicate pair skips the insert.
            if (cursor.getCount() == 0) {
                ContentValues va = new ContentValues();
                va.put("Flag", flag);
                va.put("DH", DH);
                id = db.insert("DHCX",null,va);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null ) cursor.close();
        }
        return id;
    }

    /**
     * Returns the number of rows deleted, 0 when no row has that DH, or -1 when getting the
     * database or deleting throws.
     */
    public int deleteByDH(String DH) {
        int result = -1;
        SQLiteDatabase database;
        try {
            database = helper.getWritableDatabase();
            result = database.delete("DHCX", "DH=?", new String[]{DH});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
