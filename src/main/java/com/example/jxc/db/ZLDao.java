/*
 * Data access for the JBZL table, whose eleven text columns INF1 to INF11 are keyed by INF1, and
 * for JBZLTitle, which holds one row of header labels for those columns. The two insertOrUpdate
 * overloads run the same upsert: one reads the values from a JBZL object and the other takes them
 * as arguments. insert, delete, update and the selection-based query pass caller-built values and
 * where clauses straight to SQLite, while query(inf1) maps one row back into a JBZL. The row
 * methods print failures and report them through -1 or null results, while the title methods let
 * exceptions through.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.example.jxc.constant.Constants;
import com.example.jxc.entity.JBZL;

import java.util.ArrayList;
import java.util.HashMap;

public class ZLDao {
	
	private LoginOpenHelper helper = null;
	
	public ZLDao(Context context){
		helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
	}
	
	public void insertOrUpdate(JBZL m){
		// Declared before the try so the finally block can close it whatever happens in between.
		Cursor cursor = null;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			   cursor = db.query("JBZL", new String[]{"INF1"}, "INF1=?", new String[]{m.getInf1()}, null, null, null);
               // A match on INF1 updates every row carrying that INF1. INF1 is rewritten with its
               // own value along with the other ten columns.
               if(cursor.getCount() != 0){   //如果存在，更新
            		ContentValues values = new ContentValues();
    				values.put("INF1", m.getInf1());
    				values.put("INF2", m.getInf2());
    				values.put("INF3", m.getInf3());
    				values.put("INF4", m.getInf4());
    				values.put("INF5", m.getInf5());
    				values.put("INF6", m.getInf6());
    				values.put("INF7", m.getInf7());
    				values.put("INF8", m.getInf8());
    				values.put("INF9", m.getInf9());
    				values.put("INF10", m.getInf10());
    				values.put("INF11", m.getInf11());
    					
    				//更新条件
    				String whereClause = "INF1 = ?";
    				//占位符对应的具体的值
    				String [] whereArgs = {m.getInf1()};
    				//修改
    				db.update("JBZL", values, whereClause, whereArgs);		
				}else{   //如果不存在则插入
					ContentValues values = new ContentValues();
					values.put("INF1", m.getInf1());
					values.put("INF2", m.getInf2());
					values.put("INF3", m.getInf3());
					values.put("INF4", m.getInf4());
					values.put("INF5", m.getInf5());
					values.put("INF6", m.getInf6());
					values.put("INF7", m.getInf7());
					values.put("INF8", m.getInf8());
					values.put("INF9", m.getInf9());
					values.put("INF10", m.getInf10());
					values.put("INF11", m.getInf11());
					db.insert("JBZL", null, values);	
				}	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Same upsert as the JBZL overload, taking the eleven column values directly. INF1 serves both
	 * as a stored value and as the lookup key.
	 */
	public void insertOrUpdate(String INF1,String INF2,String INF3,String INF4,String INF5,String INF6,String INF7,String INF8,String INF9,String INF10,String INF11){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();		
			 cursor = db.query("JBZL", new String[]{"INF1"}, "INF1=?", new String[]{INF1}, null, null, null);
             if(cursor.getCount() != 0){   //如果存在，更新
             		ContentValues values = new ContentValues();
    				values.put("INF1", INF1);
    				values.put("INF2", INF2);
    				values.put("INF3", INF3);
    				values.put("INF4", INF4);
    				values.put("INF5", INF5);
    				values.put("INF6", INF6);
    				values.put("INF7", INF7);
    				values.put("INF8", INF8);
    				values.put("INF9", INF9);
    				values.put("INF10", INF10);
    				values.put("INF11", INF11);						
    				//更新条件
    				String whereClause = "INF1 = ?";
    				//占位符对应的具体的值
    				String [] whereArgs = {INF1};
    				//修改
    				db.update("JBZL", values, whereClause, whereArgs);		
			   }else{   //如果不存在则插入
					ContentValues values = new ContentValues();
					values.put("INF1", INF1);
					values.put("INF2", INF2);
					values.put("INF3", INF3);
					values.put("INF4", INF4);
					values.put("INF5", INF5);
					values.put("INF6", INF6);
					values.put("INF7", INF7);
					values.put("INF8", INF8);
					values.put("INF9", INF9);
					values.put("INF10", INF10);
					values.put("INF11", INF11);
					db.insert("JBZL", null, values);	
				}	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	//插入JBZL表头
	public void insertJBZLTitle(HashMap<Integer, String> title){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes old header rows so at most one remains. The delete runs outside the transaction
		// below, so it stays in effect even if the insert fails.
		db.execSQL("delete from JBZLTitle");
		String sql = "insert into JBZLTitle(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) values(?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		try{
		// Map keys 0 to 10 map in order onto INF1 to INF11; for example, key 3 binds parameter 4,
		// which is INF4. Every key must be present, because bindString rejects null.
		stat.bindString(1, title.get(0));
		stat.bindString(2, title.get(1));
		stat.bindString(3, title.get(2));
		stat.bindString(4, title.get(3));
		stat.bindString(5, title.get(4));
		stat.bindString(6, title.get(5));
		stat.bindString(7, title.get(6));
		stat.bindString(8, title.get(7));
		stat.bindString(9, title.get(8));
		stat.bindString(10, title.get(9));
		stat.bindString(11, title.get(10));
		stat.executeInsert();
		db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			stat.close();
		}
	}
	
	//查询JBZL表头
	public ArrayList<String> serarchJBZLTitle(){
		
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> title = new ArrayList<String>();
		Cursor cursor = db.query("JBZLTitle", null, null, null, null, null, null);
		// An empty table skips the loop and returns an empty list. Otherwise the break limits
		// reading to the first row, giving eleven labels in column order.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			title.add(cursor.getString(cursor.getColumnIndex("INF1")));
			title.add(cursor.getString(cursor.getColumnIndex("INF2")));
			title.add(cursor.getString(cursor.getColumnIndex("INF3")));
			title.add(cursor.getString(cursor.getColumnIndex("INF4")));
			title.add(cursor.getString(cursor.getColumnIndex("INF5")));
			title.add(cursor.getString(cursor.getColumnIndex("INF6")));
			title.add(cursor.getString(cursor.getColumnIndex("INF7")));
			title.add(cursor.getString(cursor.getColumnIndex("INF8")));
			title.add(cursor.getString(cursor.getColumnIndex("INF9")));
			title.add(cursor.getString(cursor.getColumnIndex("INF10")));
			title.add(cursor.getString(cursor.getColumnIndex("INF11")));
			break;
		}
		cursor.close();
		return title;
	}
	
	//清空JBZL表头
	public void clearJBZLTitle(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every header row, so serarchJBZLTitle afterwards returns an empty list.
		db.execSQL("delete from JBZLTitle");
	}
	
	/**
	 * 插入
	 * @param values
	 * @return
	 */
	public long insert(ContentValues values){
		long rowId = -1;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			rowId = db.insert("JBZL", null, values);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return rowId;
	}
	
	/**
	 * 删除JBZL
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int delete(String whereClause,String [] whereArgs){
		// Returns -1 only when an exception was caught. Otherwise it returns the number of deleted
		// rows, and a null whereClause removes every row.
		int row = -1;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			row = db.delete("JBZL", whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		return row;
	}
	
	/**
	 * 更新JBZL
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(ContentValues values,String whereClause,String [] whereArgs){
		// Returns -1 on a caught exception. Otherwise it returns the number of rows changed, and a
		// null whereClause applies the values to every row.
		int row = -1;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			row = db.update("JBZL", values, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		return row;
	}
	
	/**
	 * 查询JBZL
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Cursor query(String selection,String []selectionArgs){
		
		// The cursor is handed to the caller, who must close it. Null comes back if opening the
		// database or running the query failed.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try{
			db = helper.getReadableDatabase();			
			// The true flag requests distinct rows, with all columns and no grouping, ordering or
			// limit.
			cursor = db.query(true, "JBZL", null, selection, selectionArgs, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 通过INF1查询
	 * @param inf1
	 * @return
	 */
	public  JBZL query(String inf1) {
		SQLiteDatabase db = null;
		Cursor cu = null;
		JBZL m = null;
		
		try{
			db = helper.getReadableDatabase();
			String sql = "SELECT * FROM JBZL WHERE INF1 = ? limit 1";
			cu = db.rawQuery(sql, new String[] { inf1 });
			// The limit 1 and the break mean at most one row becomes a JBZL. With no match, m
			// stays null.
			while (cu.moveToNext()) {
				m = new JBZL();
				m.setInf1(cu.getString(cu.getColumnIndex("INF1")));
				m.setInf2(cu.getString(cu.getColumnIndex("INF2")));
				m.setInf3(cu.getString(cu.getColumnIndex("INF3")));
				m.setInf4(cu.getString(cu.getColumnIndex("INF4")));
				m.setInf5(cu.getString(cu.getColumnIndex("INF5")));
				m.setInf6(cu.getString(cu.getColumnIndex("INF6")));
				m.setInf7(cu.getString(cu.getColumnIndex("INF7")));
				m.setInf8(cu.getString(cu.getColumnIndex("INF8")));
				m.setInf9(cu.getString(cu.getColumnIndex("INF9")));
				m.setInf10(cu.getString(cu.getColumnIndex("INF10")));
				m.setInf11(cu.getString(cu.getColumnIndex("INF11")));
				break;
			}
		}catch (Exception e){
			
			e.printStackTrace();
		}finally{
			// When rawQuery threw, cu is still null and there is nothing to close.
			if(db != null && cu != null){
				cu.close();
			}
		}
		// Null both when no row has this INF1 and when the lookup threw.
		return m;
	}
}
