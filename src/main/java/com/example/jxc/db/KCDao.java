/*
 * Reads and writes table KC, whose rows are found by a BAR and CK pair and hold the numeric
 * columns RKNUM, CKNUM and KCNUM. One insertOrUpdate adds new amounts onto the stored totals; the
 * other overwrites them with given values. delete removes rows by BH, and queryKCNUM sums KCNUM
 * over the whole table. Every method catches any exception and only prints it, so callers get no
 * sign that a write failed.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;
import com.example.jxc.utils.DecimalFormatUtil;

/**
 * DB表KC Dao
 *
 */
public class KCDao {
	/**
	 * Helper that every method opens its database from, set once in the constructor.
	 */
	private LoginOpenHelper helper = null;  

    public KCDao(Context context) {  
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);  
    }

    /**
     * Accumulating form: rkNum is added to RKNUM, ckNum to CKNUM, and KCNUM changes by rkNum minus
     * ckNum. Both amounts must parse as doubles; otherwise a NumberFormatException is caught
     * before any write, and the row is left unchanged.
     */
    public void insertOrUpdate(String bar,String ck,String rkNum,String ckNum) {
        Cursor cursor = null;  
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("KC", new String[] { "BAR","RKNUM", "CKNUM", "CK", "KCNUM" }, 
            		"BAR=? and CK=?", new String[] {bar,ck}, null, null, null);
            // A nonzero count means the BAR and CK pair already exists, so its totals are updated
            // in place instead of a second row being inserted.
            if (cursor.getCount() != 0) {
            	double RKnum = 0;
            	double CKnum = 0;
            	double KCnum = 0;
            	// If several rows match, each pass overwrites the three locals, so only the last
            	// row's values are used as the base. A null stored value makes parseDouble throw,
            	// and nothing is written.
            	while (cursor.moveToNext()) {
                   	 RKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("RKNUM")));
                     CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("CKNUM")));
                     KCnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("KCNUM")));
                }
            	ContentValues values = new ContentValues(); 
                RKnum = RKnum + Double.parseDouble(rkNum);
                CKnum = CKnum + Double.parseDouble(ckNum);
                // Example: stored 10, 3, 7 with rkNum "5" and ckNum "2" gives RKNUM 15, CKNUM 5
                // and KCNUM 10.
                KCnum = KCnum + Double.parseDouble(rkNum) - Double.parseDouble(ckNum);                
                values.put("RKNUM", RKnum);
                values.put("CKNUM", CKnum);
                values.put("KCNUM", KCnum);
                String where = "BAR = ? and CK =? ";
                String[] whereValue = { bar,ck };
                db.update("KC", values, where, whereValue);
            } else {
            	double RKnum = Double.parseDouble(rkNum);
            	double CKnum = Double.parseDouble(ckNum);
            	// A new pair starts from zero, so KCNUM is just the difference; for example, "8"
            	// and "3" store 8, 3 and 5.
            	double KCnum = RKnum - CKnum;
                ContentValues va = new ContentValues(); 
                va.put("BAR", bar); 
                va.put("RKNUM", RKnum);
                va.put("CKNUM", CKnum);
                va.put("KCNUM", KCnum); 
                va.put("CK", ck);
                db.insert("KC", null, va); 
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (cursor != null)  
                cursor.close();  
        }  
    }
    
    /**
     * Overwriting form: the three strings are stored as given, with no parsing and no check that
     * kcNum equals rkNum minus ckNum. The parameter order is kcNum, rkNum, ckNum, unlike the
     * column order in the query.
     */
    public void insertOrUpdate(String bar,String ck,String kcNum,String rkNum,String ckNum) {
        Cursor cursor = null;  
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("KC", new String[] { "BAR","RKNUM", "CKNUM", "CK", "KCNUM" }, 
            		"BAR=? and CK=?", new String[] {bar,ck}, null, null, null);
            // The cursor only decides between update and insert; its column values are never read.
            if (cursor.getCount() != 0) {
            	ContentValues values = new ContentValues();                 
                values.put("RKNUM", rkNum);
                values.put("CKNUM", ckNum);
                values.put("KCNUM", kcNum);
                String where = "BAR = ? and CK =? ";
                String[] whereValue = { bar,ck };
                db.update("KC", values, where, whereValue);
            } else {
                ContentValues va = new ContentValues(); 
                va.put("BAR", bar); 
                va.put("CK", ck);
                va.put("RKNUM", rkNum);
                va.put("CKNUM", ckNum);
                va.put("KCNUM", kcNum); 
                db.insert("KC", null, va); 
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (cursor != null)  
                cursor.close();  
        }  
    }
    
    /**
     * Removes every KC row whose BH equals bh; any failure is printed and ignored.
     */
    public void delete(String bh) {

        try {  
            SQLiteDatabase db = helper.getWritableDatabase();  
            db.delete("KC", "BH = ?",  
                    new String[] { bh });  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    
    public String queryKCNUM() {
        
    	// Returned unchanged if the query throws.
    	String kcnum = "0";
    	try {  
    		SQLiteDatabase db = helper.getReadableDatabase();  
            String sql = "SELECT sum(KCNUM) sKCNUM from KC";
            Cursor cu = db.rawQuery(sql, new String[]{});
            // An aggregate query yields one row, and its sum goes through
            // DecimalFormatUtil.getDecimal02 to become the returned string.
            if (cu.moveToNext()) {
				 double sum = cu.getDouble(cu.getColumnIndex("sKCNUM"));
				 kcnum = DecimalFormatUtil.getDecimal02(sum);				
			}
            cu.close();
		} catch (Exception e) {		
			e.printStackTrace();
		}
    	return kcnum;
    }
}
