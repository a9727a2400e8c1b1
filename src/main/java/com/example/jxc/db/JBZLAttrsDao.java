/*
 * Saves barcodes in the JBZLAttrs table together with a Name and an Item split out of the barcode
 * text on "!", and lists the Items stored under a given Name. insertOrUpdate derives both fields
 * on every call and then updates or inserts by Barcode. checkAttrs is a static format check that
 * needs no database.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.SYS;
import com.example.jxc.constant.Constants;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JBZLAttrsDao {
    private LoginOpenHelper helper = null;

    public JBZLAttrsDao(Context context) {
        this.helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    public void insertOrUpdate(String Barcode) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("JBZLAttrs",new String[]{"Barcode"},"Barcode=?",new String[]{Barcode},null,null,null);
            // Name and Item default to empty strings. They are filled from split positions 1 and 2
            // only when SYS.splitString returns at least three parts; otherwise both are stored
            // empty.
            String Name = "";
            String Item = "";
            String[] arry = SYS.splitString(Barcode,"!");
            if (arry != null && arry.length > 2) {
                Name = arry[1];
                Item = arry[2];
            }
            // Barcode already present: every row with that barcode gets the freshly derived Name
            // and Item.
            if (cursor.getCount() != 0) {
                ContentValues cv = new ContentValues();
                cv.put("Barcode", Barcode);
                cv.put("Name", Name);
                cv.put("Item", Item);
                String where = "Barcode = ?";
                String[] whereValue ={ Barcode};
                db.update("JBZLAttrs",cv, where, whereValue);
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put("Barcode", Barcode);
                cv.put("Name", Name);
                cv.put("Item", Item);
                db.insert("JBZLAttrs",null,cv);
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
     * Returns the Item column of each row whose Name matches, in cursor order, or an empty list
     * when none match.
     */
    public ArrayList<String> serarchJBZLAttrs(String Name){
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<String> attrs = new ArrayList<String>();
        Cursor cursor = db.query(
                "JBZLAttrs",
                null,
                "Name = ?",
                new String[]{Name},
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            attrs.add(cursor.getString(cursor.getColumnIndex("Item")));
        }
        cursor.close();
        return attrs;
    }

    /**
     * True when the barcode starts with "!", then has at least one character, another "!", and at
     * least one more character. "!a!b" and "!a!b!c" match; "!!b" and "!a!" do not. A null Barcode
     * throws NullPointerException from matcher.
     */
    public static boolean checkAttrs(String Barcode) {
        boolean flag = false;
        String regEx = "^!.+!.+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(Barcode);
        flag = matcher.find();
        return flag;
    }
}
