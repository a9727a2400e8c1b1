/*
 * Reads and writes the KH table, one row per KHBH holding twelve text columns, plus KHTitle, which
 * holds one row of twelve labels for those same columns. insertOrUpdate upserts a whole KH row by
 * KHBH, and query reads it back as a map keyed by column name. insertKHTitle replaces KHTitle's
 * contents, and serarchKHTitle returns them as a list in the same column order. insert, delete and
 * update pass caller-built arguments straight to KH, return -1 when an exception is caught, and
 * otherwise return the database call's own result.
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

/**
 * DB表KH Dao
 * KHDao
 */
public class KHDao {
	private static final String TAG = "KHDao";
	/**
	 * Helper that every method opens its database from, set once in the constructor.
	 */
	private LoginOpenHelper helper = null;  

    public KHDao(Context context) {  
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);  
    }
    
    /**
     * Upsert keyed on KHBH: all twelve columns are written on both paths, so a null argument
     * stores NULL in that column. Exceptions are printed and swallowed.
     */
    public void insertOrUpdate(String KHBH,String NAME, String PINGYIN, String COMPANY, String OFFICE, 
    		String PHONE, String ADDRESS, String EMAIL, String  QQ, String WECHAT, String BZ1, String BZ2) {
        Cursor cursor = null;  
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Only KHBH is fetched, because the cursor serves just as an existence test.
            cursor = db.query("KH", new String[] { "KHBH"}, 
            		"KHBH=?", new String[] { KHBH}, null, null, null);
            // The update applies to every row with this KHBH, so duplicates, if any exist, all
            // receive the same values.
            if (cursor.getCount() != 0) {
            	ContentValues values = new ContentValues();
            	
            	values.put("KHBH", KHBH);
            	values.put("NAME", NAME);
                values.put("PINGYIN", PINGYIN);
                values.put("COMPANY", COMPANY); 
                values.put("OFFICE", OFFICE);
                values.put("PHONE", PHONE);
                values.put("ADDRESS", ADDRESS);
                values.put("EMAIL", EMAIL);
                values.put("QQ", QQ);
                values.put("WECHAT", WECHAT);
                values.put("BZ1", BZ1);
                values.put("BZ2", BZ2);
                String where = "KHBH = ?";
                String[] whereValue = { KHBH};
                db.update("KH", values, where, whereValue);
            } else {            		
                ContentValues values = new ContentValues();
                values.put("KHBH", KHBH);
                values.put("NAME", NAME);
                values.put("PINGYIN", PINGYIN);
                values.put("COMPANY", COMPANY);
                values.put("OFFICE", OFFICE);
                values.put("PHONE", PHONE);
                values.put("ADDRESS", ADDRESS);
                values.put("EMAIL", EMAIL);
                values.put("QQ", QQ);
                values.put("WECHAT", WECHAT);
                values.put("BZ1", BZ1);
                values.put("BZ2", BZ2);
                db.insert("KH", null, values);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (cursor != null)  
                cursor.close();  
        }  
    }
    
    /**
     * Map keys 0 to 11 supply the labels in column order from KHBH to BZ2. A missing or null entry
     * makes bindString throw an IllegalArgumentException, which this method does not catch.
     */
    public void insertKHTitle(HashMap<Integer, String> title){        
        SQLiteDatabase db = helper.getWritableDatabase();
        // The old row is deleted before the transaction begins, so the deletion stands even if the
        // insert below fails.
        db.execSQL("delete from KHTitle");    
        String sql = "insert into KHTitle"+
        		"(KHBH,NAME,PINGYIN,COMPANY,OFFICE,PHONE,ADDRESS,EMAIL,QQ,WECHAT,BZ1,BZ2) "
        		+ "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // The statement is compiled once and closed in the finally block, after the transaction
        // ends.
        SQLiteStatement stat = db.compileStatement(sql);   
        //开启事务
        db.beginTransaction();
        try {
        
        stat.bindString(1,title.get(0));
        stat.bindString(2,title.get(1));
        stat.bindString(3,title.get(2));
        stat.bindString(4,title.get(3));
        stat.bindString(5,title.get(4));
        stat.bindString(6,title.get(5));
        stat.bindString(7,title.get(6));
        stat.bindString(8,title.get(7));
        stat.bindString(9,title.get(8));
        stat.bindString(10,title.get(9));
        stat.bindString(11,title.get(10));
        stat.bindString(12,title.get(11));
        // Only after setTransactionSuccessful does endTransaction commit; any exception thrown
        // before it rolls the insert back.
        stat.executeInsert();

        //设置事务标志为成功  当结束事务时就会提交事务
        db.setTransactionSuccessful();
        } finally {
      //结束事务
        db.endTransaction();
        stat.close();
        }
    }
    
    /**
     * Returns an empty list when KHTitle has no rows. Otherwise it returns exactly twelve labels,
     * whose list index i matches map key i in insertKHTitle.
     */
    public ArrayList<String> serarchKHTitle() {
    	SQLiteDatabase db = helper.getReadableDatabase();
    	ArrayList<String> title = new ArrayList<String>();
		Cursor cursor = db.query("KHTitle", null, null, null, null, null, null);
    	// Only the first row is read, which matches insertKHTitle keeping a single row.
    	cursor.moveToFirst();
    	if(!cursor.isAfterLast()){
    		title.add(cursor.getString(cursor.getColumnIndex("KHBH")));
    		title.add(cursor.getString(cursor.getColumnIndex("NAME")));
    		title.add(cursor.getString(cursor.getColumnIndex("PINGYIN")));
    		title.add(cursor.getString(cursor.getColumnIndex("COMPANY")));
    		title.add(cursor.getString(cursor.getColumnIndex("OFFICE")));
    		title.add(cursor.getString(cursor.getColumnIndex("PHONE")));
    		title.add(cursor.getString(cursor.getColumnIndex("ADDRESS")));
    		title.add(cursor.getString(cursor.getColumnIndex("EMAIL")));
    		title.add(cursor.getString(cursor.getColumnIndex("QQ")));
    		title.add(cursor.getString(cursor.getColumnIndex("WECHAT")));
    		title.add(cursor.getString(cursor.getColumnIndex("BZ1")));
    		title.add(cursor.getString(cursor.getColumnIndex("BZ2")));
    	}
    	cursor.close();
    	return title;
    }
    
    /**
     * Returns an empty map for a null KHBH or when no row matches; database exceptions are not
     * caught here.
     */
    public Map<String,String> query(String KHBH) {
    	Map<String,String> map = new HashMap<String, String>();
        if (KHBH == null) {
        	Log.i(TAG, "KHBH == null");
			return map;
		}
        SQLiteDatabase dbr = helper.getReadableDatabase();
        String sqlString = "Select * from KH WHERE KHBH=?";
        Cursor cu = dbr.rawQuery(sqlString, new String[]{KHBH});

        // If several rows share a KHBH, each pass overwrites the same keys, so the last row's
        // values win.
        while (cu.moveToNext()) {
        	map.put("KHBH", cu.getString(cu.getColumnIndex("KHBH")));
        	map.put("NAME", cu.getString(cu.getColumnIndex("NAME")));
        	map.put("PINGYIN", cu.getString(cu.getColumnIndex("PINGYIN")));
        	map.put("COMPANY", cu.getString(cu.getColumnIndex("COMPANY")));
        	map.put("OFFICE", cu.getString(cu.getColumnIndex("OFFICE")));
        	map.put("PHONE", cu.getString(cu.getColumnIndex("PHONE")));
        	map.put("ADDRESS", cu.getString(cu.getColumnIndex("ADDRESS")));
        	map.put("EMAIL", cu.getString(cu.getColumnIndex("EMAIL")));
        	map.put("QQ", cu.getString(cu.getColumnIndex("QQ")));
        	map.put("WECHAT", cu.getString(cu.getColumnIndex("WECHAT")));
        	map.put("BZ1", cu.getString(cu.getColumnIndex("BZ1")));
        	map.put("BZ2", cu.getString(cu.getColumnIndex("BZ2")));
        }  
        cu.close();
        return map;
    }
    
    /** 
     * 插入 
     */  
    public long insert(ContentValues values) {  
        // -1 is returned both when an exception is caught and when SQLiteDatabase.insert itself
        // reports failure.
        long rowid = -1;  
  
        try {  
            SQLiteDatabase database = helper.getWritableDatabase();  
            rowid = database.insert("KH", null, values);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return rowid;  
    }  
    
    /** 
     * 删除 
     */  
    public int delete(String whereClause, String[] whereArgs) {  
        // A null whereClause makes SQLiteDatabase.delete remove every KH row. -1 signals a caught
        // exception, not zero rows deleted.
        int rows = -1;  
  
        try {  
            SQLiteDatabase database = helper.getWritableDatabase();  
            rows = database.delete("KH", whereClause, whereArgs);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return rows;  
    }  
    
    /** 
     * 修改 
     */  
    public int update(ContentValues values, String whereClause, String[] whereArgs) {  
        // Returns the number of rows changed, or -1 if an exception was caught.
        int rows = -1;  
  
        try {  
            SQLiteDatabase database = helper.getWritableDatabase();  
            rows = database.update("KH", values, whereClause, whereArgs);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return rows;  
    }
}
