/*
 * Stores and loads print settings in the PRINT table, with one row per document-type key held in
 * column type. The four insertOrUpdate overloads each write a larger set of columns (bz1, then
 * bz2, then bz3). Each one looks the row up first and then either updates it or inserts a new one.
 * The query methods read back the row for the fixed keys "RK", "CK", "PD" and "DB" as column-name
 * maps. A label print count is kept outside the database as text through WriteReadSD under the
 * name "bqPrintls".
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import java.util.HashMap;
import java.util.Map;

/**
 * 打印设置表 操作类
 *
 */
public class PrintDao {

	/**
	 * Only helper is set once, in the constructor; every method fetches dbr and dbw again, so
	 * these fields just hold the handle from the latest call.
	 */
	private LoginOpenHelper helper = null;
    private SQLiteDatabase dbr = null;
    private SQLiteDatabase dbw = null;
    public PrintDao(Context context) {
   	 helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
   }
    public void insertOrUpdate(String type,
    		String sx,
    		String gl,
			String bz,
			String ls,String kh,String tt,String size) {
   	    dbw = helper.getWritableDatabase();
        dbr = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("sx", sx);
        values.put("gl", gl);
        values.put("bz", bz);
        values.put("ls", ls);
        values.put("kh", kh);
		values.put("tt", tt);
		values.put("size", size);
        // Counting matches on type chooses between update and insert: saving "RK" the first time
        // gives a count of 0 and inserts, and a later save sees 1 and updates.
        String sql = "Select * from PRINT WHERE type=?";
        Cursor cu = dbr.rawQuery(sql, new String[]{type});
        int i = cu.getCount();
        if (i > 0) {
       	 // An update changes only the columns put into values, so bz1 to bz4 and item keep
       	 // whatever they held before.
       	 dbw.update("PRINT", values, "type=?", new String[]{type});
        } else {
       	 dbw.insert("PRINT", null, values);
        }
        cu.close();
   }
    /**
     * Same flow as the first overload, plus the dh argument.
     */
    public void insertOrUpdate(String type,
    		String sx,
    		String gl,
			String bz,
			String ls,String kh,String tt,String size,String dh) {
   	    dbw = helper.getWritableDatabase();
        dbr = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("sx", sx);
        values.put("gl", gl);
        values.put("bz", bz);
        values.put("ls", ls);
        values.put("kh", kh);
		values.put("tt", tt);
		values.put("size", size);
		// dh is stored in column bz1, so the query maps return it under the key "bz1", not "dh".
		values.put("bz1", dh);
        String sql = "Select * from PRINT WHERE type=?";
        Cursor cu = dbr.rawQuery(sql, new String[]{type});
        int i = cu.getCount();
        if (i > 0) {
       	 dbw.update("PRINT", values, "type=?", new String[]{type});
        } else {
       	 dbw.insert("PRINT", null, values);
        }
        cu.close();
   }
	/**
	 * Adds bar, stored in bz2, to the columns written by the previous overload.
	 */
	public void insertOrUpdate(String type, String sx,
			String gl, String bz, String ls, String kh,String tt,String size,String dh,String bar) {
		dbw = helper.getWritableDatabase();
		dbr = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("sx", sx);
		values.put("gl", gl);
		values.put("bz", bz);
		values.put("ls", ls);
		values.put("kh", kh);
		values.put("tt", tt);
		values.put("size", size);
		values.put("bz1", dh);
		values.put("bz2", bar);
		String sql = "Select * from PRINT WHERE type=?";
		Cursor cu = dbr.rawQuery(sql, new String[] { type });
		int i = cu.getCount();
		if (i > 0) {
			dbw.update("PRINT", values, "type=?", new String[] { type });
		} else {
			dbw.insert("PRINT", null, values);
		}
		cu.close();
	}
/**
 * Adds row_space, stored in bz3; bz4 and item are never written by any overload here.
 */
public void insertOrUpdate(String type, String sx,
			String gl, String bz, String ls, String kh,String tt,String size,String dh,String bar,String row_space) {
		dbw = helper.getWritableDatabase();
		dbr = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("sx", sx);
		values.put("gl", gl);
		values.put("bz", bz);
		values.put("ls", ls);
		values.put("kh", kh);
		values.put("tt", tt);
		values.put("size", size);
		values.put("bz1", dh);
		values.put("bz2", bar);
		values.put("bz3", row_space);
		String sql = "Select * from PRINT WHERE type=?";
		Cursor cu = dbr.rawQuery(sql, new String[] { type });
		int i = cu.getCount();
		if (i > 0) {
			dbw.update("PRINT", values, "type=?", new String[] { type });
		} else {
			dbw.insert("PRINT", null, values);
		}
		cu.close();
	}
    /**
     * Returns an empty map when no "RK" row exists. If several rows share the type, each pass
     * overwrites the same keys, so the last row wins; columns never written come back as null
     * values.
     */
    public Map<String, Object> queryRKPrintSet() {
       	 Map<String, Object> map = new HashMap<String, Object>();
       	 dbr = helper.getReadableDatabase();
       	 String sql="Select * from PRINT WHERE type=?";
       	 Cursor cu = dbr.rawQuery(sql, new String[]{"RK"});
       	 while (cu.moveToNext()) {
       		 map.put("type", cu.getString(cu.getColumnIndex("type")));
       		 map.put("sx", cu.getString(cu.getColumnIndex("sx")));
       		 map.put("gl", cu.getString(cu.getColumnIndex("gl")));
       		 map.put("bz", cu.getString(cu.getColumnIndex("bz")));
       		 map.put("ls", cu.getString(cu.getColumnIndex("ls")));
       		 map.put("tt", cu.getString(cu.getColumnIndex("tt")));
       		 map.put("kh", cu.getString(cu.getColumnIndex("kh")));
       		 map.put("size", cu.getString(cu.getColumnIndex("size")));
			 map.put("item", cu.getString(cu.getColumnIndex("item")));
       		 map.put("bz1", cu.getString(cu.getColumnIndex("bz1")));
       		 map.put("bz2", cu.getString(cu.getColumnIndex("bz2")));
       		 map.put("bz3", cu.getString(cu.getColumnIndex("bz3")));
       		 map.put("bz4", cu.getString(cu.getColumnIndex("bz4")));
       	 }
        cu.close();
       	 return map;
    	}
	/**
	 * Same as the "RK" read but for "CK"; it also includes the kh column.
	 */
	public Map<String, Object> queryCKPrintSet() {
		Map<String, Object> map = new HashMap<String, Object>();
		dbr = helper.getReadableDatabase();
		String sql = "Select * from PRINT WHERE type=?";
		Cursor cu = dbr.rawQuery(sql, new String[] { "CK" });
		while (cu.moveToNext()) {
			map.put("type", cu.getString(cu.getColumnIndex("type")));
			map.put("sx", cu.getString(cu.getColumnIndex("sx")));
			map.put("gl", cu.getString(cu.getColumnIndex("gl")));
			map.put("bz", cu.getString(cu.getColumnIndex("bz")));
			map.put("ls", cu.getString(cu.getColumnIndex("ls")));
			map.put("tt", cu.getString(cu.getColumnIndex("tt")));
			map.put("kh", cu.getString(cu.getColumnIndex("kh")));
			map.put("size", cu.getString(cu.getColumnIndex("size")));
			 map.put("item", cu.getString(cu.getColumnIndex("item")));
			map.put("bz1", cu.getString(cu.getColumnIndex("bz1")));
			map.put("bz2", cu.getString(cu.getColumnIndex("bz2")));
			map.put("bz3", cu.getString(cu.getColumnIndex("bz3")));
			map.put("bz4", cu.getString(cu.getColumnIndex("bz4")));
		}
		cu.close();
		return map;
	}
	/**
	 * Unlike the "RK" and "CK" reads, this map has no "kh" key because that column is not copied.
	 */
	public Map<String, Object> queryPDPrintSet() {
		Map<String, Object> map = new HashMap<String, Object>();
		dbr = helper.getReadableDatabase();
		String sql = "Select * from PRINT WHERE type=?";
		Cursor cu = dbr.rawQuery(sql, new String[] { "PD" });
		while (cu.moveToNext()) {
			map.put("type", cu.getString(cu.getColumnIndex("type")));
			map.put("sx", cu.getString(cu.getColumnIndex("sx")));
			map.put("gl", cu.getString(cu.getColumnIndex("gl")));
			map.put("bz", cu.getString(cu.getColumnIndex("bz")));
			map.put("ls", cu.getString(cu.getColumnIndex("ls")));
			map.put("tt", cu.getString(cu.getColumnIndex("tt")));
			map.put("size", cu.getString(cu.getColumnIndex("size")));
			 map.put("item", cu.getString(cu.getColumnIndex("item")));
			map.put("bz1", cu.getString(cu.getColumnIndex("bz1")));
			map.put("bz2", cu.getString(cu.getColumnIndex("bz2")));
			map.put("bz3", cu.getString(cu.getColumnIndex("bz3")));
			map.put("bz4", cu.getString(cu.getColumnIndex("bz4")));
		}
		cu.close();
		return map;
	}
	/**
	 * Like the "PD" read, this omits "kh".
	 */
	public Map<String, Object> queryDBPrintSet() {
		Map<String, Object> map = new HashMap<String, Object>();
		dbr = helper.getReadableDatabase();
		String sql = "Select * from PRINT WHERE type=?";
		Cursor cu = dbr.rawQuery(sql, new String[] { "DB" });
		while (cu.moveToNext()) {
			map.put("type", cu.getString(cu.getColumnIndex("type")));
			map.put("sx", cu.getString(cu.getColumnIndex("sx")));
			map.put("gl", cu.getString(cu.getColumnIndex("gl")));
			map.put("bz", cu.getString(cu.getColumnIndex("bz")));
			map.put("ls", cu.getString(cu.getColumnIndex("ls")));
			map.put("tt", cu.getString(cu.getColumnIndex("tt")));
			map.put("size", cu.getString(cu.getColumnIndex("size")));
			map.put("item", cu.getString(cu.getColumnIndex("item")));
			map.put("bz1", cu.getString(cu.getColumnIndex("bz1")));
			map.put("bz2", cu.getString(cu.getColumnIndex("bz2")));
			map.put("bz3", cu.getString(cu.getColumnIndex("bz3")));
			map.put("bz4", cu.getString(cu.getColumnIndex("bz4")));
		}
		cu.close();
		return map;
	}
    /**
     * Static and file-based, so it needs no instance. It falls back to 1 when the stored text is
     * missing, blank or not an integer. For example "3" gives 3, "abc" gives 1, and " 3 " also
     * gives 1, because the text is trimmed only for the blank check, not before parsing.
     */
    public static int QueryBQPrCount(){
    	int printls = 1;
    	String LSbq=WriteReadSD.read("bqPrintls", Constants.SYSTEM_DIR);
   	 	if (LSbq != null && LSbq.trim().length() > 0) {
   	 		try {
   	 			printls =  Integer.valueOf(LSbq);
			} catch (Exception e) {
				printls = 1;//无法转换成数字时默认为1
			}
   	 	}
    	return printls;
    }

    /**
     * conts must be non-null because trim is called on it before the check. Text that parses as an
     * int is written back normalised through Integer.toString, so "007" is stored as "7". The
     * method returns true once writex is called; blank or non-numeric input writes nothing and
     * returns false.
     */
    public boolean InsertBQPrCount(String conts){
    	boolean bool = false;
    	String Lsbqls=conts.trim();
    	if (Lsbqls != null&&Lsbqls.length()>0) {
			int number = 0;
			try {
				number = Integer.valueOf(Lsbqls);
			} catch (Exception e) {
				return bool;//无法转换成数字时不保存
			}
			WriteReadSD.writex(Integer.toString(number), "bqPrintls", Constants.SYSTEM_DIR);
			bool = true;
		}
    	return bool;
    }
}
