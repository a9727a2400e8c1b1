/*
 * Makes sure the YGZL table holds a row whose YGBH is "01". init01 inserts that row, with an empty
 * YGXM and YGMM set to "111111", only when it is absent. reset01 does the same insert when the row
 * is absent, and otherwise writes "111111" back into YGMM of the existing row.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;

public class YGZLDao {
	private static final String TAG = "KHDao";
	private LoginOpenHelper helper = null;
	
	public YGZLDao(Context context){
		helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
	}
	
	public void init01(){    //01
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			
			// Only YGBH is fetched, because the row count alone decides whether to insert.
			Cursor cursor =  db.query("YGZL", new String[]{"YGBH"}, "YGBH=?", new String[]{"01"}, null, null, null);
            if(cursor.getCount() == 0){   //如果不存在则插入
    			ContentValues values = new ContentValues();
    			values.put("YGBH", "01");
    			values.put("YGXM","");
    			values.put("YGMM", "111111");
    			db.insert("YGZL", null, values);
            }
            cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void reset01(){    //01
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			
			Cursor cursor =  db.query("YGZL", new String[]{"YGBH"}, "YGBH=?", new String[]{"01"}, null, null, null);
            // A count of zero leads to the same insert as init01, so reset01 also works on a table
            // that was never initialised.
            if(cursor.getCount() == 0){   //如果不存在则插入
    			ContentValues values = new ContentValues();
    			values.put("YGBH", "01");
    			values.put("YGXM","");
    			values.put("YGMM", "111111");
    			db.insert("YGZL", null, values);
            }else{
				//修改
            		ContentValues values = new ContentValues();
					// Only YGMM is changed, so YGXM of the existing row keeps its value.
					values.put("YGMM", "111111");						
					//更新条件
					String whereClause = "YGBH = ?";
					//占位符对应的具体的值
					String [] whereArgs = {"01"};
					//修改
					db.update("YGZL", values, whereClause, whereArgs);
            }
            cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
