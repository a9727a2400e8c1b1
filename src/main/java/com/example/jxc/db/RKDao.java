/*
 * Data access for the RK table, reached through the shared LoginOpenHelper instance.
 * Insert-or-update methods look up rows by the BAR, CK and DH columns, and in most cases by a
 * numeric BZ2 match. They then either add the incoming quantity to an existing NUM or insert a new
 * row; the plain insert methods skip the lookup. Deletes remove rows by key triple or by BH. The
 * checkDuplicate overloads answer whether a barcode already exists under a chosen scope. Every
 * method catches and prints its own exceptions, so callers never see a failure, only a default
 * result.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.TimeUtil;

public class RKDao {
	
	private static final String TAG = "RKDao";
	/**
	 * Obtained once per DAO from LoginOpenHelper.getInstance with Constants.DB_NAME; each method
	 * opens its database through it and none of them closes the database.
	 */
	private LoginOpenHelper helper = null;
	
	public RKDao(Context context) {
		helper = LoginOpenHelper.getInstance(context,Constants.DB_NAME);
	}

	/**
	 * Adds num to the stored NUM of rows matching bar, ck and dh, or inserts a new row when none
	 * match. On update, YGBH comes from SysApplication rather than from ygdh, which only the
	 * insert path uses.
	 */
	public void insertOrUpdate(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("RK", new String[]{"BAR","NUM","CK","DH"}, "BAR=? and CK=? and DH=?", new String[]{bar,ck,dh}, null, null, null);
			// CKnum is overwritten on each pass rather than summed, so it ends as the NUM of the
			// last row that parsed. A row whose NUM fails to parse keeps the previous value, and
			// the value stays 0 if no row parses.
			if(cursor.getCount() != 0) {
				double CKnum = 0;
				while (cursor.moveToNext()) {
					try {
						String num2 =cursor.getString(cursor.getColumnIndex("NUM"));
						CKnum =Double.parseDouble(num2);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
				ContentValues values=new ContentValues();
				values.put("YGBH", SysApplication.getInstance().getYG());
				// Example: stored NUM "3" and num "2.5" write 5.5. The update matches on the same
				// triple as the query, so every duplicate row receives this total.
				values.put("NUM", CKnum+Double.parseDouble(num));
				values.put("TIME", time);
				values.put("BZ2", jj);
				values.put("BZ1", gys);
				String whereClause="BAR = ? and CK =? and DH=?";
				String[] whereArgs={bar,ck,dh};	
				db.update("RK", values, whereClause, whereArgs);	
			} else {
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				// A num that is not a number throws here; the outer catch then skips the insert,
				// and nothing is written.
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				db.insert("RK", null, va);   
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	//对进价相同的进行merge
	public void insertOrUpdate2(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			// Rows come newest-BH-first, so when several rows share a price, the one with the
			// highest BH is merged into.
			cursor = db.query("RK", new String[]{"BH","BAR","NUM","CK","DH","BZ2"}, "BAR=? and CK=? and DH=?", new String[]{bar,ck,dh}, null, null, "BH desc");
			if(cursor.getCount() != 0) {
				
				double CKnum = 0;
				String BZ2 = null;
				int BH = -1;
				// NUM is read before the price test in the same pass, so after the break CKnum
				// belongs to the matched row. Example: BH 5 with BZ2 "10", then BH 3 with BZ2
				// "12", and jj "12.0". The first pass does not match; the second matches, sets BH
				// to 3, and keeps that row's NUM.
				while (cursor.moveToNext()) {
					try {
						String num2 =cursor.getString(cursor.getColumnIndex("NUM"));
						CKnum =Double.parseDouble(num2);
					} catch (Exception e) {
							e.printStackTrace();
					}
					try{
						// The prices are compared as doubles, so "12" and "12.0" match. A BZ2 or
						// jj that does not parse is caught, and the row counts as a non-match.
						if(Double.parseDouble((cursor.getString(cursor.getColumnIndex("BZ2")))) == Double.parseDouble(jj)){
							BZ2 = cursor.getString(cursor.getColumnIndex("BZ2"));
							BH = cursor.getInt(cursor.getColumnIndex("BH"));
							Log.i(TAG, "BZ2进价:"+BZ2);
							Log.i(TAG, "BH:"+BH);
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// BZ2 stays null unless a price matched, so rows with the same key but a different
				// price get a separate inserted row instead.
				if(BZ2 != null){
					ContentValues values=new ContentValues();
					values.put("YGBH", SysApplication.getInstance().getYG());
					values.put("NUM", CKnum+Double.parseDouble(num));
					values.put("TIME", time);
					values.put("BZ2", jj);
					values.put("BZ1", gys);
					String whereClause="BH = ? ";
					String[] whereArgs={BH+""};	
					db.update("RK", values, whereClause, whereArgs);	
				}else{
					ContentValues va = new ContentValues();
					va.put("BAR", bar);
					va.put("NUM", Double.parseDouble(num));
					va.put("CK", ck);
					va.put("DH", dh);
					va.put("TIME", time);
					va.put("YGBH", ygdh);
					va.put("BZ2", jj);
					va.put("BZ1", gys);
					db.insert("RK", null, va); 
				}
			} else {
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				db.insert("RK", null, va);   
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
	}
	
	/**
	 * Merges into one known row: the query is limited to bh as well as the key triple, and the
	 * update targets bh directly, but only when that row's BZ2 equals jj numerically. Otherwise a
	 * new row is inserted.
	 */
	public void insertOrUpdate4(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj,String bh) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("RK", new String[]{"BH","BAR","NUM","CK","DH","BZ2"}, "BAR=? and CK=? and DH=? and BH=?", new String[]{bar,ck,dh,bh}, null, null, null);
			if(cursor.getCount() != 0) {
				
				double CKnum = 0;
				String BZ2 = null;
				while (cursor.moveToNext()) {
					try {
						String num2 =cursor.getString(cursor.getColumnIndex("NUM"));
						CKnum =Double.parseDouble(num2);
					} catch (Exception e) {
							e.printStackTrace();
					}
					try{
						if(Double.parseDouble((cursor.getString(cursor.getColumnIndex("BZ2")))) == Double.parseDouble(jj)){
							BZ2 = cursor.getString(cursor.getColumnIndex("BZ2"));
							Log.i(TAG, "BZ2进价:"+BZ2);
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(BZ2 != null){
					ContentValues values=new ContentValues();
					values.put("YGBH", SysApplication.getInstance().getYG());
					values.put("NUM", CKnum+Double.parseDouble(num));
					values.put("TIME", time);
					values.put("BZ2", jj);
					values.put("BZ1", gys);
					String whereClause="BH = ? ";
					String[] whereArgs={bh+""};	
					db.update("RK", values, whereClause, whereArgs);	
				}else{
					ContentValues va = new ContentValues();
					va.put("BAR", bar);
					va.put("NUM", Double.parseDouble(num));
					va.put("CK", ck);
					va.put("DH", dh);
					va.put("TIME", time);
					va.put("YGBH", ygdh);
					va.put("BZ2", jj);
					va.put("BZ1", gys);
					db.insert("RK", null, va); 
				}
			} else {
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				db.insert("RK", null, va);   
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
	}
	
	/**
	 * Same price-matched merge as the BH-descending variant, but it also writes bz3, and the query
	 * has no ORDER BY. When several rows share the price, SQLite does not define which one is
	 * found first.
	 */
	public void insertOrUpdate3(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj,String bz3) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("RK", new String[]{"BH","BAR","NUM","CK","DH","BZ2"}, "BAR=? and CK=? and DH=?", new String[]{bar,ck,dh}, null, null, null);
			if(cursor.getCount() != 0) {
				
				double CKnum = 0;
				String BZ2 = null;
				int BH = -1;
				while (cursor.moveToNext()) {
					try {
						String num2 =cursor.getString(cursor.getColumnIndex("NUM"));
						CKnum =Double.parseDouble(num2);
					} catch (Exception e) {
							e.printStackTrace();
					}
					try{
						if(Double.parseDouble((cursor.getString(cursor.getColumnIndex("BZ2")))) == Double.parseDouble(jj)){
							BZ2 = cursor.getString(cursor.getColumnIndex("BZ2"));
							BH = cursor.getInt(cursor.getColumnIndex("BH"));
							Log.i(TAG, "BZ2进价:"+BZ2);
							Log.i(TAG, "BH:"+BH);
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(BZ2 != null){
					ContentValues values=new ContentValues();
					values.put("YGBH", SysApplication.getInstance().getYG());
					values.put("NUM", CKnum+Double.parseDouble(num));
					values.put("TIME", time);
					values.put("BZ2", jj);
					values.put("BZ1", gys);
					values.put("BZ3", bz3);
					String whereClause="BH = ? ";
					String[] whereArgs={BH+""};	
					db.update("RK", values, whereClause, whereArgs);	
				}else{
					ContentValues va = new ContentValues();
					va.put("BAR", bar);
					va.put("NUM", Double.parseDouble(num));
					va.put("CK", ck);
					va.put("DH", dh);
					va.put("TIME", time);
					va.put("YGBH", ygdh);
					va.put("BZ2", jj);
					va.put("BZ1", gys);
					va.put("BZ3", bz3);
					db.insert("RK", null, va); 
				}
			} else {
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				va.put("BZ3", bz3);
				db.insert("RK", null, va);   
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Always inserts a new row, without looking for an existing one; the cursor is never assigned,
	 * so the finally block has nothing to close.
	 */
	public void insert2(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				db.insert("RK", null, va);   
			
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
	}
	
	/**
	 * Unconditional insert like insert2, plus the BZ3 column.
	 */
	public void insert3(String bar, String gys, String ck,
			String dh, String num, 
			String time, String ygdh,String jj,String bz3) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
				ContentValues va = new ContentValues();
				va.put("BAR", bar);
				va.put("NUM", Double.parseDouble(num));
				va.put("CK", ck);
				va.put("DH", dh);
				va.put("TIME", time);
				va.put("YGBH", ygdh);
				va.put("BZ2", jj);
				va.put("BZ1", gys);
				va.put("BZ3", bz3);
				db.insert("RK", null, va);   
			
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the number of rows removed for the key triple, 0 if none matched, or -1 if an
	 * exception was caught.
	 */
	public int delete(String bar, String ck, String dh) {
		SQLiteDatabase db = null;
		int ret = -1;
		try {
			db = helper.getWritableDatabase();
			ret = db.delete("RK", "BAR = ? and CK =? and DH=?", new String[]{bar, ck, dh});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Removes a single row by its BH; the return values follow the same rules as delete.
	 */
	public int delete2(String BH){
		SQLiteDatabase db = null;
		int ret = -1;
		try {
			db = helper.getWritableDatabase();
			ret = db.delete("RK", "BH=?", new String[]{BH});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Grouping by CK yields each distinct CK once for the order number dh. Each value is followed
	 * by two spaces, so CK values A and B give "A  B  ", and no rows give "".
	 */
	public String getAllCK(String dh) {
		String result = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("RK", new String[]{"CK"}, "DH=?", new String[]{dh}, "CK", null, null);
			while (cursor.moveToNext()) {
				result += (cursor.getString(cursor.getColumnIndex("CK")) + "  ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * When all is true, the barcode counts as a duplicate anywhere in the table; otherwise only
	 * within the same CK and DH. A query failure leaves count at 0, so errors report "not
	 * duplicate".
	 */
	public boolean checkDuplicate(String bar, String DH,String CK,boolean all) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = helper.getReadableDatabase();
			if (all) {
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
			} else {
					cursor = db.query("RK", new String[]{"BAR"}, "BAR=? and CK=? and DH=?", new String[]{bar,CK,DH}, null, null, null);
			}
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (count != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * If mode matches none of the three constants, cursor stays null and getCount throws. That
	 * exception is caught, count stays 0, and the method returns false.
	 */
	public boolean checkDuplicate(String bar,String DH,String CK, boolean all,String mode) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = helper.getReadableDatabase();
			if ("RESCAN_MODE_ALL".equals(mode)) {//全部重复
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
			} else if("RESCAN_MODE_LOCAL".equals(mode)){//本地重复
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=? and CK=? and DH=?", new String[]{bar,CK,DH}, null, null, null);
			}else if("RESCAN_MODE_DAY".equals(mode)){//当天重复
				// Matches rows whose TIME starts with the string TimeUtil.getFormatTime() returns,
				// using it as a LIKE prefix.
				String time = TimeUtil.getFormatTime();
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=? and TIME like ?", new String[]{bar,time+"%"}, null, null, null);
			}
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (count != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Same three modes as the five-argument overload, except that the local scope checks only BAR
	 * and DH, ignoring CK. An unknown mode likewise ends in false.
	 */
	public boolean checkDuplicate(String bar,String DH, String mode) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = helper.getReadableDatabase();
			if ("RESCAN_MODE_ALL".equals(mode)) {//全部重复
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
			} else if("RESCAN_MODE_LOCAL".equals(mode)){//本地重复
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=? and DH=?", new String[]{bar,DH}, null, null, null);
			}else if("RESCAN_MODE_DAY".equals(mode)){//当天重复
				String time = TimeUtil.getFormatTime();
				cursor = db.query("RK", new String[]{"BAR"}, "BAR=? and TIME like ?", new String[]{bar,time+"%"}, null, null, null);
			}
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (count != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * CK is accepted but not used in the query. A null or empty BZ3 returns false before the
	 * database is opened, so no barcode check happens at all in that case.
	 */
	public boolean checkDuplicate(String bar,String DH, String CK, String BZ3) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		if(BZ3==null||BZ3.isEmpty()){
			return false;
		}
		try {
			db = helper.getReadableDatabase();
			// A row is a duplicate within order DH if either its barcode or its BZ3 value is
			// already present there. Example: bar "X" and BZ3 "Y" match a row holding BAR "Z" and
			// BZ3 "Y" in the same DH.
			cursor = db.query("RK", new String[]{"BAR","BZ3"}, "(BAR=? and DH=?) or (BZ3=? and DH=?)", new String[]{bar,DH,BZ3,DH}, null, null, null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count != 0) {
			return true;
		}
		return false;
	}
}
