/*
 * Stores and reads serial-number settings in the SerialDH table, with one row per type.
 * insertOrUpdate writes a SerialDH as an upsert keyed by type, and query loads that row back. Both
 * methods get the database from the shared helper and keep it in the db field.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;
import com.example.jxc.entity.SerialDH;

public class SerialDHDao {
	
	private LoginOpenHelper helper = null;
	/**
	 * Reassigned on every call, so it holds whichever handle the last method fetched.
	 */
	private SQLiteDatabase db;

	public SerialDHDao(Context context){
		helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
	}
	
	public void insertOrUpdate(SerialDH border){
		
			db = helper.getWritableDatabase();
			// 将对象对应到数据库中
			ContentValues values = new ContentValues();
			values.put("type", border.getType());
			values.put("prefix", border.getPrefix());
			values.put("figures", border.getFigures());
			values.put("current", border.getCurrent());
			String sql = "Select * from SerialDH WHERE type=? limit 1";
			Cursor cu = db.rawQuery(sql, new String[] { border.getType() });
			// A non-empty cursor means a row with this type already exists, so all four columns
			// are overwritten instead of a second row being added.
			if (cu.getCount() > 0) {
				// 更新
				db.update("SerialDH", values, "type=?", new String[] { border.getType() });
			} else {
				// 插入
				db.insert("SerialDH", null, values);
			}
			cu.close();
	}

	
	public SerialDH query(String type){
			db = helper.getReadableDatabase();
			SerialDH border = null;
			String sql = "Select * from SerialDH WHERE type=? limit 1";
			Cursor cu = db.rawQuery(sql, new String[] { type });
			while (cu.moveToNext()) {
				border = new SerialDH();
				border.setType(cu.getString(cu.getColumnIndex("type")));
				border.setPrefix(cu.getString(cu.getColumnIndex("prefix")));
				border.setFigures(cu.getInt(cu.getColumnIndex("figures")));
				border.setCurrent(cu.getLong(cu.getColumnIndex("current")));
				break;
			}
			// 记得关闭cursor
			cu.close();
			// Null when no row has this type.
			return border;
	}
}
