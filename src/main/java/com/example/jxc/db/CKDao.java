/*
 * Keeps rows of the CK table in the SQLite database reached through LoginOpenHelper, where a row
 * is identified by its BAR, CK and DH values and also by its BH column. The insertOrUpdate
 * variants look up rows with the same BAR, CK and DH (and, in insertOrUpdate4, BH). They then
 * either add the incoming NUM to a matched row or insert a new row; insert2 and insert3 always
 * insert. delete and delete2 remove rows, and the checkDuplicate overloads only report whether a
 * matching row exists. Every method opens the database from the helper itself, so no call order is
 * required, and exceptions are caught and printed instead of being thrown.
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

public class CKDao {

    /**
     * Assigned once in the constructor and used by every method to open a readable or writable
     * database.
     */
    private LoginOpenHelper helper = null;
    private static final String TAG = "CKDao";

    public CKDao(Context context) {
        // The helper comes from LoginOpenHelper.getInstance with the database name from Constants.
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    // 插入或修改出库数据
    public void insertOrUpdate(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // No orderBy is given, so if several rows share this BAR, CK and DH, SQLite decides
            // the order in which the loop below sees them.
            cursor = db.query("CK", new String[]{"BAR", "NUM", "CK", "DH"}, "BAR=? and CK=? and DH=?", new String[]{bar, ck, dh}, null, null, null);
            if (cursor.getCount() != 0) {
                // The loop overwrites CKnum rather than summing, so it ends up holding the NUM of
                // the last row read. If that row's NUM fails to parse, it keeps the value from the
                // row before, or 0.
                double CKnum = 0;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContentValues values = new ContentValues();
                // The update path takes YGBH from SysApplication.getYG(), while the insert path
                // below stores the ygdh argument.
                values.put("YGBH", SysApplication.getInstance().getYG());
                // Adds the new quantity to the stored one: stored "3.0" plus num "2" writes 5.0. A
                // non-numeric num throws here, the outer catch prints it, and nothing is written.
                values.put("NUM", (CKnum + Double.parseDouble(num)));
                values.put("TIME", time);
                values.put("SJ", sj);
                values.put("BZ1", kh);
                String where = "BAR = ? and CK =? and DH=?";
                String[] whereValue = {bar, ck, dh};
                // The update matches on BAR, CK and DH, so every row with that key receives the
                // same NUM, TIME, SJ and BZ1.
                db.update("CK", values, where, whereValue);

            } else {
                // First scan of this barcode for this CK and DH, so a new row starts with NUM
                // equal to the parsed num.
                ContentValues va = new ContentValues();
                va.put("BAR", bar);
                va.put("NUM", Double.parseDouble(num));
                va.put("CK", ck);
                va.put("DH", dh);
                va.put("TIME", time);
                va.put("YGBH", ygdh);
                va.put("SJ", sj);
                va.put("BZ1", kh);
                db.insert("CK", null, va);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    //同一批次相同商品的更新，不同批次新增一条记录
    public void insertOrUpdate2(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // BH desc makes the loop check the highest BH first, so the most recently inserted row
            // with a matching price is the one chosen.
            cursor = db.query("CK", new String[]{"BH","BAR", "NUM", "CK", "DH", "SJ"}, "BAR=? and CK=? and DH=?", new String[]{bar, ck, dh}, null, null, "BH desc");
            if (cursor.getCount() == 0) {
                ContentValues va = new ContentValues();
                va.put("BAR", bar);
                va.put("NUM", Double.parseDouble(num));
                va.put("CK", ck);
                va.put("DH", dh);
                va.put("TIME", time);
                va.put("YGBH", ygdh);
                va.put("SJ", sj);
                va.put("BZ1", kh);
                db.insert("CK", null, va);
            } else {
                //查询出所有此条码的数据
                double CKnum = 0;
                String SJ = null;
                // -1 is only a placeholder; BH is used only when SJ was set in the same step.
                int BH = -1;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Prices are compared as numbers, so "10" and "10.0" match. If either
                        // price fails to parse, that row counts as a non-match and the scan moves
                        // on.
                        if (Double.parseDouble(cursor.getString(cursor.getColumnIndex("SJ"))) == Double.parseDouble(sj)) {
                            SJ = cursor.getString(cursor.getColumnIndex("SJ"));
                            BH = cursor.getInt(cursor.getColumnIndex("BH"));
                            Log.i(TAG, "SJ售价:" + SJ);
                            Log.i(TAG, "BH:" + BH);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // SJ stays null when no row had an equal price, and then the new price gets its
                // own row.
                if (SJ != null) {
                    //更新
                    ContentValues values = new ContentValues();
                    values.put("YGBH", SysApplication.getInstance().getYG());
                    values.put("NUM", (CKnum + Double.parseDouble(num)));
                    values.put("TIME", time);
                    values.put("SJ", sj);
                    values.put("BZ1", kh);
                    // Only the matched row is updated, by BH. For example, with rows BH 7 (SJ 12)
                    // and BH 4 (SJ 10, NUM 2), an incoming sj "10" with num "3" sets BH 4's NUM to
                    // 5.
                    String where = "BH = ? ";
                    String[] whereValue = {BH + ""};
                    db.update("CK", values, where, whereValue);
                } else {
                    //插入新数据
                    ContentValues va = new ContentValues();
                    va.put("BAR", bar);
                    va.put("NUM", Double.parseDouble(num));
                    va.put("CK", ck);
                    va.put("DH", dh);
                    va.put("TIME", time);
                    va.put("YGBH", ygdh);
                    va.put("SJ", sj);
                    va.put("BZ1", kh);
                    db.insert("CK", null, va);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * Same as insertOrUpdate2 except that the lookup is also narrowed to the given bh.
     */
    public void insertOrUpdate4(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj, String bh) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Adding BH=? to the filter means at most the rows with that bh are examined, rather
            // than all rows with this barcode.
            cursor = db.query("CK", new String[]{"BH","BAR", "NUM", "CK", "DH", "SJ"}, "BAR=? and CK=? and DH=? and BH=?", new String[]{bar, ck, dh,bh}, null, null, null);
            if (cursor.getCount() != 0) {
                //查询出此条码的数据
                double CKnum = 0;
                String SJ = null;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (Double.parseDouble(cursor.getString(cursor.getColumnIndex("SJ"))) == Double.parseDouble(sj)) {
                            SJ = cursor.getString(cursor.getColumnIndex("SJ"));
                            Log.i(TAG, "SJ售价:" + SJ);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A row with this bh whose price differs does not block insertion: the incoming
                // entry is then added as a new row, not merged.
                if (SJ != null) {
                    //更新
                    ContentValues values = new ContentValues();
                    values.put("YGBH", SysApplication.getInstance().getYG());
                    values.put("NUM", (CKnum + Double.parseDouble(num)));
                    values.put("TIME", time);
                    values.put("SJ", sj);
                    values.put("BZ1", kh);
                    String where = "BH = ? ";
                    // The update targets the bh argument directly; that row was confirmed by the
                    // query above to have this BAR, CK and DH.
                    String[] whereValue = {bh + ""};
                    db.update("CK", values, where, whereValue);
                } else {
                    //插入新数据
                    ContentValues va = new ContentValues();
                    va.put("BAR", bar);
                    va.put("NUM", Double.parseDouble(num));
                    va.put("CK", ck);
                    va.put("DH", dh);
                    va.put("TIME", time);
                    va.put("YGBH", ygdh);
                    va.put("SJ", sj);
                    va.put("BZ1", kh);
                    db.insert("CK", null, va);
                }
            } else {
                // No row with this BAR, CK, DH and bh exists, so a fresh row is inserted.
                ContentValues va = new ContentValues();
                va.put("BAR", bar);
                va.put("NUM", Double.parseDouble(num));
                va.put("CK", ck);
                va.put("DH", dh);
                va.put("TIME", time);
                va.put("YGBH", ygdh);
                va.put("SJ", sj);
                va.put("BZ1", kh);
                db.insert("CK", null, va);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * Follows the insertOrUpdate2 logic but also writes bz3 into BZ3 on both insert and update.
     */
    public void insertOrUpdate3(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj, String bz3) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Unlike insertOrUpdate2 there is no orderBy, so which equal-price row is merged into
            // depends on the order SQLite returns.
            cursor = db.query("CK", new String[]{"BH","BAR", "NUM", "CK", "DH", "SJ"}, "BAR=? and CK=? and DH=?", new String[]{bar, ck, dh}, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues va = new ContentValues();
                va.put("BAR", bar);
                va.put("NUM", Double.parseDouble(num));
                va.put("CK", ck);
                va.put("DH", dh);
                va.put("TIME", time);
                va.put("YGBH", ygdh);
                va.put("SJ", sj);
                va.put("BZ1", kh);
                va.put("BZ3", bz3);
                db.insert("CK", null, va);
            } else {
                //查询出所有此条码的数据
                double CKnum = 0;
                String SJ = null;
                int BH = -1;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The numeric price comparison works as in insertOrUpdate2, and a parse
                        // failure on either side counts as a non-match.
                        if (Double.parseDouble(cursor.getString(cursor.getColumnIndex("SJ"))) == Double.parseDouble(sj)) {
                            SJ = cursor.getString(cursor.getColumnIndex("SJ"));
                            BH = cursor.getInt(cursor.getColumnIndex("BH"));
                            Log.i(TAG, "SJ售价:" + SJ);
                            Log.i(TAG, "BH:" + BH);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (SJ != null) {
                    //更新
                    ContentValues values = new ContentValues();
                    values.put("YGBH", SysApplication.getInstance().getYG());
                    values.put("NUM", (CKnum + Double.parseDouble(num)));
                    values.put("TIME", time);
                    values.put("SJ", sj);
                    values.put("BZ1", kh);
                    // BZ3 is overwritten on the merged row, so the row keeps the bz3 of the latest
                    // scan.
                    values.put("BZ3", bz3);
                    String where = "BH = ? ";
                    String[] whereValue = {BH + ""};
                    db.update("CK", values, where, whereValue);
                } else {
                    //插入新数据
                    ContentValues va = new ContentValues();
                    // No equal-price row was found, so the entry becomes a separate row with its
                    // own BZ3.
                    va.put("BAR", bar);
                    va.put("NUM", Double.parseDouble(num));
                    va.put("CK", ck);
                    va.put("DH", dh);
                    va.put("TIME", time);
                    va.put("YGBH", ygdh);
                    va.put("SJ", sj);
                    va.put("BZ1", kh);
                    va.put("BZ3", bz3);
                    db.insert("CK", null, va);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Always inserts a new row, even when one with the same BAR, CK, DH and SJ already exists. The
     * cursor is never assigned, so the finally block has nothing to close.
     */
    public void insert2(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues va = new ContentValues();
            va.put("BAR", bar);
            // A non-numeric num throws here before insert runs; the catch prints it and no row is
            // added.
            va.put("NUM", Double.parseDouble(num));
            va.put("CK", ck);
            va.put("DH", dh);
            va.put("TIME", time);
            va.put("YGBH", ygdh);
            va.put("SJ", sj);
            va.put("BZ1", kh);
            db.insert("CK", null, va);

            } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Like insert2, but it also stores bz3 in BZ3.
     */
    public void insert3(String bar, String kh, String ck, String dh, String num, String time, String ygdh, String sj,String bz3) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues va = new ContentValues();
            va.put("BAR", bar);
            va.put("NUM", Double.parseDouble(num));
            va.put("CK", ck);
            va.put("DH", dh);
            va.put("TIME", time);
            va.put("YGBH", ygdh);
            va.put("SJ", sj);
            va.put("BZ1", kh);
            va.put("BZ3", bz3);
            db.insert("CK", null, va);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Removes every row with this BAR, CK and DH. It returns the number of rows deleted, 0 when
     * none matched, or -1 if opening the database or deleting threw.
     */
    public int delete(String bar, String ck, String dh) {
        int num = -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            num = database.delete("CK", "BAR = ? and CK =? and DH=?", new String[]{bar, ck, dh});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;

    }
    /**
     * Deletes by the BH column alone and returns the count of removed rows, or -1 on an exception.
     */
    public int delete2(String BH) {
        int num = -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            num = database.delete("CK", "BH=?", new String[]{BH});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;

    }
    /**
     * The parameters come in the order bar, DH, CK, while the query arguments go in the order bar,
     * CK, DH, so callers must pass DH before CK.
     */
    public boolean checkDuplicate(String bar, String DH, String CK, boolean all) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();


            // When all is true, the barcode counts as a duplicate if it appears anywhere in CK;
            // otherwise only within the same CK and DH.
            if (all) {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
            } else {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=? and CK=? and DH=?", new String[]{bar, CK, DH}, null, null, null);
            }
            if (cursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors report "not a duplicate", so a failed check lets the caller continue as if
            // the barcode were new.
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean checkDuplicate(String bar, String DH, String CK, boolean all, String mode) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            // The mode string chooses the scope; this overload does not use the all flag. For a
            // mode other than the three listed, no query runs and the method ends in the catch,
            // returning false.
            if ("RESCAN_MODE_ALL".equals(mode) ) {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
            } else if ("RESCAN_MODE_LOCAL".equals(mode)) {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=? and CK=? and DH=?", new String[]{bar, CK, DH}, null, null, null);
            } else if ("RESCAN_MODE_DAY".equals(mode)) {
                // DAY mode matches rows whose TIME text starts with TimeUtil.getFormatTime(). It
                // therefore relies on TIME being stored with that same string as its prefix.
                String time = TimeUtil.getFormatTime();
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=? and TIME like ?", new String[]{bar, time+"%"}, null, null, null);
            }

            if (cursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same scopes as the mode-based overload above, except that LOCAL mode matches on BAR and DH
     * only, across all values of CK.
     */
    public boolean checkDuplicate(String bar, String DH, String mode) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            if ("RESCAN_MODE_ALL".equals(mode) ) {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=?", new String[]{bar}, null, null, null);
            } else if ("RESCAN_MODE_LOCAL".equals(mode)) {
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=? and DH=?", new String[]{bar, DH}, null, null, null);
            } else if ("RESCAN_MODE_DAY".equals(mode)) {
                // The TIME prefix match works the same way as in the other DAY-mode check.
                String time = TimeUtil.getFormatTime();
                cursor = db.query("CK", new String[]{"BAR"}, "BAR=? and TIME like ?", new String[]{bar, time+"%"}, null, null, null);
            }

            if (cursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reports a duplicate when, within the same DH, a row has either the same barcode or the same
     * BZ3 value.
     */
    public boolean checkDuplicate(String bar, String DH, String CK, String BZ3) {
        Cursor cursor = null;
        try {
            // A null or empty BZ3 returns false without querying, even if the barcode itself is
            // already in this DH.
            if (BZ3 != null && !BZ3.isEmpty()) {
                SQLiteDatabase db = helper.getReadableDatabase();

                // Each alternative repeats DH=? because the OR would otherwise let a BAR or BZ3
                // match from another DH through.
                cursor = db.query("CK", new String[]{"BAR"}, "(BAR=? and DH=?) or (BZ3=? and DH=?)", new String[]{bar, DH, BZ3, DH}, null, null, null);

                if (cursor.getCount() != 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}
