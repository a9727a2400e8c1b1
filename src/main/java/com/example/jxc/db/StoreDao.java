/*
 * Keeps warehouse rows in the STORE table, keyed by the STORE column, plus a STORETitle table that
 * holds one row of two header labels. Every insert and update writes BZ as "0". insertOrUpdate
 * picks update or insert by first querying for the key, while insert adds a row without that
 * check. query returns one row's columns as a map, and the title methods replace or read the
 * header row.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.example.jxc.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StoreDao {
	private LoginOpenHelper helper = null;
	
	public StoreDao(Context context){
		helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
	}
	/**
	 * 插入或更新
	 * @param store
	 * @param addr
	 */
	public void insertOrUpdate(String store,String addr){
		// Declared outside the try so the finally block can close it even when the query or a
		// write throws.
		Cursor cursor = null;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();		
			 cursor = db.query("STORE", new String[]{"STORE"}, "STORE=?", new String[]{store}, null, null, null);
             if(cursor.getCount() != 0){   //如果存在，更新
             		ContentValues values = new ContentValues();
    				values.put("STORE", store);
    				values.put("ADDR", addr);
    				values.put("BZ", "0");
    					
    				//更新条件
    				String whereClause = "STORE = ?";
    				//占位符对应的具体的值
    				String [] whereArgs = {store};
    				//修改
    				db.update("STORE", values, whereClause, whereArgs);		
			   }else{   //如果不存在则插入
					ContentValues values = new ContentValues();
					values.put("STORE", store);
					values.put("ADDR", addr);
			    	values.put("BZ", "0");
					db.insert("STORE", null, values);	
				}	
		}catch(Exception e){
			// Errors are only printed, so the caller gets no signal when nothing was written.
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	/**
	 * 插入
	 * @param store
	 * @param addr
	 * @return
	 */
	public long insert(String store,String addr){
		// Stays -1 if the write throws, and SQLiteDatabase.insert also returns -1 on its own
		// failure, so -1 covers both cases.
		long rowId = -1;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("STORE", store);
			values.put("ADDR", addr);
			values.put("BZ", "0");
			rowId = db.insert("STORE", null, values);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return rowId;
	}
	
	//插入仓库表头
	public void insertSTORETitle(HashMap<Integer, String> title){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clears older header rows so the table keeps only one. This delete runs before the
		// transaction begins, so it is not undone if the insert fails.
		db.execSQL("delete from STORETitle");
		String sql = "insert into STORETitle(STORE,ADDR) values(?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		try{
		// Map keys 0 and 1 fill STORE and ADDR. A missing key yields null, which bindString
		// rejects.
		stat.bindString(1, title.get(0));
		stat.bindString(2, title.get(1));
		stat.executeInsert();
		db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			stat.close();
		}
	}
	
	public ArrayList<String> serarchSTORETitle(){
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> title = new ArrayList<String>();
		Cursor cursor = db.query("STORETitle", null, null, null, null, null, null);
		// On an empty table, moveToFirst leaves the cursor after the last row, the loop is skipped
		// and an empty list is returned. Otherwise the break reads only the first row, giving
		// [STORE label, ADDR label].
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			title.add(cursor.getString(cursor.getColumnIndex("STORE")));
			title.add(cursor.getString(cursor.getColumnIndex("ADDR")));
			break;
		}
		cursor.close();
		return title;
	}

	/**
	 * 通过仓库查询
	 * @param store
	 * @return
	 */
	public  Map<String,String> query(String store) {
		Map<String,String>  map = new HashMap<String,String>();
		SQLiteDatabase db = null;
		Cursor cu = null;
		// Null or "" returns the empty map without opening the database.
		if(StringUtils.isEmpty(store)){
			return map;
		}
		db = helper.getReadableDatabase();
		String sql = "Select * from STORE WHERE STORE=?";
		cu = db.rawQuery(sql, new String[] { store });
		// If several rows match, each later row overwrites both keys, so the map ends up holding
		// the last row read.
		while (cu.moveToNext()) {
			map.put("STORE", cu.getString(cu.getColumnIndex("STORE"))) ;
			map.put("ADDR", cu.getString(cu.getColumnIndex("ADDR"))) ;
		}
		cu.close();

		return map;
	}


}
