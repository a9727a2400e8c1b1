/*
 * Reads and writes receipt header rows in the RKDJ table, keyed by document number DH and flagged
 * by isDel. The lookups return column-name maps. The three upsert methods query by DH (plus isDel
 * in two of them), then either update the found row or insert a new one stamped with the current
 * time. Exceptions inside their try blocks are printed and turned into a false return. deleteByDH
 * and repairNull are single-statement writes.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.example.jxc.constant.Constants;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 入库单操作类
 *
 */
public class RKDJDao {

	private LoginOpenHelper helper = null;
    private SQLiteDatabase dbr = null;
    private SQLiteDatabase dbw = null;
    DecimalFormat df = new DecimalFormat("######0.00");
    
    private static final String TAG = "RKDJDao";
    
    public RKDJDao(Context context) {
   	 helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
   }
    
    /**
	 * 根据入库单号查询
	 * @param DH
	 */
	public Map<String, String> query(String DH){
		// Empty map when no row has this DH; if several do, the last row read wins. isDel is not
		// filtered, so deleted rows are returned too.
		Map<String, String> map = new HashMap<String, String>();
		dbr = helper.getReadableDatabase();
		String sql = "Select * from RKDJ WHERE DH=?";
       	Cursor cu = dbr.rawQuery(sql, new String[]{DH});
       	while (cu.moveToNext()) {
       		map.put("DH", cu.getString(cu.getColumnIndex("DH")));
       		map.put("BH", cu.getString(cu.getColumnIndex("BH")));
       		map.put("CK", cu.getString(cu.getColumnIndex("CK")));
       		map.put("YGBH", cu.getString(cu.getColumnIndex("YGBH")));
       		map.put("GYSBH", cu.getString(cu.getColumnIndex("GYSBH")));
       		map.put("YFJE", cu.getString(cu.getColumnIndex("YFJE")));
       		map.put("SFJE", cu.getString(cu.getColumnIndex("SFJE")));
       		map.put("YHJE", cu.getString(cu.getColumnIndex("YHJE")));
       		map.put("QKJE", cu.getString(cu.getColumnIndex("QKJE")));
       		map.put("Remark", cu.getString(cu.getColumnIndex("Remark")));
       		map.put("Time", cu.getString(cu.getColumnIndex("Time")));
       		
       	}
        cu.close();
	       	return map;
	}
	public Map<String, String> query(String DH,String isDel){
		// Unlike the single-argument query, this returns null rather than an empty map when
		// nothing matches, so callers must null-check.
		Map<String, String> map = null;
		dbr = helper.getReadableDatabase();
		String sql = "Select * from RKDJ WHERE DH=? and isDel=?";
       	Cursor cu = dbr.rawQuery(sql, new String[]{DH,isDel});
       	while (cu.moveToNext()) {
       		map = new HashMap<String, String>();
       		map.put("DH", cu.getString(cu.getColumnIndex("DH")));
       		map.put("BH", cu.getString(cu.getColumnIndex("BH")));
       		map.put("CK", cu.getString(cu.getColumnIndex("CK")));
       		map.put("YGBH", cu.getString(cu.getColumnIndex("YGBH")));
       		map.put("GYSBH", cu.getString(cu.getColumnIndex("GYSBH")));
       		map.put("YFJE", cu.getString(cu.getColumnIndex("YFJE")));
       		map.put("SFJE", cu.getString(cu.getColumnIndex("SFJE")));
       		map.put("YHJE", cu.getString(cu.getColumnIndex("YHJE")));
       		map.put("QKJE", cu.getString(cu.getColumnIndex("QKJE")));
       		map.put("Remark", cu.getString(cu.getColumnIndex("Remark")));
       		map.put("Time", cu.getString(cu.getColumnIndex("Time")));
       		map.put("isDel", cu.getString(cu.getColumnIndex("isDel")));
       		
       	}
        cu.close();
	       	return map;
	}
	/**
	 * 更新入库单
	 */
	public boolean insertOrUpdate(ContentValues values){
		boolean flag = false;
		// The keys of values drive both the logging and the change check. Every value must be a
		// String, because this cast runs outside the try. Every key must be an RKDJ column,
		// otherwise the column lookup below fails and the method returns false.
		Set<String> set = values.keySet();
		for (String string : set) {
			Log.i(TAG,string+":"+(String) values.get(string));
		}
		Cursor cu = null;
		try{
			dbw = helper.getWritableDatabase();
			String table = "RKDJ";
			String selection = "DH = ?";
			String[] selectionArgs = new String[]{(String) values.get("DH")};
			cu = dbw.query(table, null, selection, selectionArgs, null, null, null);
			// The row is rewritten only if some supplied value differs from the stored one
			// (TextUtils.equals treats two nulls as equal). For example, stored SFJE "0" and new
			// "0" leave flag false and skip the update, while new "10" sets it.
			if (cu.moveToFirst()) {//单据存在，修改
				for (String str : set) {
					String old_str = cu.getString(cu.getColumnIndex(str));
					if (!TextUtils.equals(old_str, (String) values.get(str))) {
						flag = true;
					}
					Log.i(TAG,flag+cu.getString(cu.getColumnIndex(str))+(String) values.get(str));
				}
				if (flag) {
					String whereClause = " DH =? ";
					String[] whereArgs = new String[]{(String) values.get("DH")};
					// The update is not limited by isDel, so every row with this DH is changed.
					dbw.update(table, values, whereClause, whereArgs);
				}
			}else{//单据不存在，新建
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				// TIME is added only on insert, and it is added to the caller's own ContentValues;
				// updates keep the original time.
				values.put("TIME", date);
				dbw.insert(table, null, values);
				flag = true;
			}
		}catch(Exception err){
			err.printStackTrace();
			flag = false;
		}finally {
			if(cu!=null){
				cu.close();
				cu=null;
			}
		}

		return flag;
	}
	
	/**
	 * Only matches live rows (isDel "0"), so a deleted row with the same DH leads to a fresh
	 * insert.
	 */
	public boolean insertOrUpdate_Scan(String DH,String CK,String YGBH,String GYSBH,double change_JE){
		boolean flag = false;
		Cursor cu = null;
		try{
			dbw = helper.getWritableDatabase();
			String table = "RKDJ";
			String selection = "DH = ? and isDel = ?";
			String[] selectionArgs = new String[]{DH,"0"};
			cu = dbw.query(table, null, selection, selectionArgs, null, null, null);

				if (cu.moveToFirst()) {//单据存在，修改
					// The four parses run in order YFJE, SFJE, QKJE, YHJE, and the first failure
					// stops the rest. For example, YFJE "100" with SFJE null leaves yfje at 100
					// but qkje at 0, even if QKJE holds a number. The SFJE and YHJE results are
					// discarded; they only act as checks.
					double yfje = 0,qkje = 0;
					try {
						yfje = Double.parseDouble(cu.getString(cu.getColumnIndex("YFJE")));
						Double.parseDouble(cu.getString(cu.getColumnIndex("SFJE")));
						qkje = Double.parseDouble(cu.getString(cu.getColumnIndex("QKJE")));
						Double.parseDouble(cu.getString(cu.getColumnIndex("YHJE")));

					} catch (Exception e) {
						e.printStackTrace();
					}
						Log.e(TAG,"YFJE:"+DecimalFormatUtil.getDecimal4(DoubleUtils.sum(yfje, change_JE)));
						Log.e(TAG,"QKJE:"+DecimalFormatUtil.getDecimal4(DoubleUtils.sum(qkje, change_JE)));
						ContentValues values = new ContentValues();
						values.put("YFJE", DecimalFormatUtil.getDecimal4(DoubleUtils.sum(yfje, change_JE)));
						values.put("QKJE", DecimalFormatUtil.getDecimal4(DoubleUtils.sum(qkje, change_JE)));
						// CK and GYSBH are overwritten on every scan, but YGBH keeps the value
						// from when the row was created.
						values.put("CK", CK);
						values.put("GYSBH", GYSBH);
						String whereClause = " DH =? and isDel = ?";
						String[] whereArgs = new String[]{DH,"0"};
						dbw.update(table, values, whereClause, whereArgs);

						flag = true;
				}else{//单据不存在，新建
					// A new row starts with SFJE and YHJE at "0", and with both YFJE and QKJE set
					// to the formatted change amount.
					ContentValues values = new ContentValues();
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					values.put("DH",DH);
					values.put("CK",CK);
					values.put("YGBH",YGBH);
					values.put("GYSBH",GYSBH);
					values.put("YFJE", DecimalFormatUtil.getDecimal4(change_JE));
					values.put("SFJE","0");
					values.put("YHJE","0");
					values.put("QKJE", DecimalFormatUtil.getDecimal4(change_JE));
					values.put("Remark","");
					values.put("TIME", date);
					values.put("isDel","0");
					dbw.insert(table, null, values);
					flag = true;
				}

		}catch(Exception err){
			err.printStackTrace();
			flag = false;
		}finally {
			if(cu!=null){
				cu.close();
				cu=null;
			}
		}

		return flag;
	}
	/**
	 * Same change-detecting flow as insertOrUpdate, but both the lookup and the update are scoped
	 * to the given isDel. On insert, isDel is written from the argument rather than taken from
	 * values.
	 */
	public boolean insertOrUpdate_Account(ContentValues values,String isDel){
		boolean flag = false;
		Set<String> set = values.keySet();
		for (String string : set) {
			Log.i(TAG,string+":"+(String) values.get(string));
		}
		Cursor cu = null;
		try{
			dbw = helper.getWritableDatabase();
			String table = "RKDJ";
			String selection = "DH = ? and isDel = ?";
			String[] selectionArgs = new String[]{(String) values.get("DH"),isDel};
			cu = dbw.query(table, null, selection, selectionArgs, null, null, null);

			if (cu.moveToFirst()) {//单据存在，修改
				for (String str : set) {
					String old_str = cu.getString(cu.getColumnIndex(str));
					if (!TextUtils.equals(old_str, (String) values.get(str))) {
						flag = true;
					}
					Log.i(TAG,flag+cu.getString(cu.getColumnIndex(str))+(String) values.get(str));
				}
				if (flag) {
					String whereClause = " DH =? and isDel = ?";
					String[] whereArgs = new String[]{(String) values.get("DH"),isDel};
					dbw.update(table, values, whereClause, whereArgs);
				}
			}else{//单据不存在，新建
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				values.put("TIME", date);
				values.put("isDel", isDel);
				dbw.insert(table, null, values);
				flag = true;
			}
		}catch(Exception err){
			err.printStackTrace();
			flag = false;
		}finally {
			if(cu!=null){
				cu.close();
				cu=null;
			}
		}

		return flag;
	}
	/**
	 * 根据单号删除入库单
	 */
	public int deleteByDH(String DH){
		// Returns -1 only when an exception is caught, otherwise the number of rows removed (0 if
		// none). Rows are removed whatever their isDel value.
		int flag = -1;
		try {
			dbw = helper.getWritableDatabase();
			flag = dbw.delete("RKDJ", "DH=?", new String[]{DH});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	public void repairNull(){
		Log.i(TAG, "修复仓库为null的bug");
		try {
			dbw = helper.getWritableDatabase();
			// Rewrites NULL warehouse values as empty strings so later reads of CK see "" instead
			// of null; any error is only printed.
			String sql = "UPDATE RKDJ SET CK ='' WHERE CK IS NULL";
			dbw.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
