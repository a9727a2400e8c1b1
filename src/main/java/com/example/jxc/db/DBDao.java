/*
 * Keeps scanned transfer lines in the local SQLite table DB, where each row ties a barcode (BAR)
 * to a source and a destination warehouse, a bill number (DH), a quantity (NUM), a time and YGBH.
 * The insertOrUpdate variants add the scanned quantity to a matching row or insert a new row, and
 * the insert methods always add a row. Rows are removed either by their four identifying fields or
 * by their BH number. The checkDuplicate overloads decide whether a scan is a repeat under
 * different scopes. Every method catches its own exceptions and logs them, so callers see only a
 * default result, never a thrown error.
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

public class DBDao {

    /**
     * The single source of database handles for every method below; it is set once in the
     * constructor from LoginOpenHelper.getInstance with the database name in Constants.DB_NAME.
     */
    private LoginOpenHelper helper = null;
    private static final String TAG = "DBDao";

    public DBDao(Context context) {
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
    }

    /**
     * 已有记录则累加数量并更新，没有则插入新数据
     *
     * @param BAR 条码
     * @param CK1 原仓库
     * @param CK2 目的仓库
     * @param DH  单号
     * @param num 数量
     */
    public void insertOrUpdate(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH) {
        Cursor cursor = null;
        try {

            SQLiteDatabase database = helper.getWritableDatabase();
            // Rows are matched on all four of BAR, source warehouse, destination warehouse and DH,
            // so the same barcode on another bill or route counts as a separate line.
            cursor = database.query("DB", new String[]{"BAR", "NUM", "DH"},
                    "BAR=? and 原仓库=? and 目的仓库=? and DH=?", new String[]{BAR, CK1, CK2, DH}, null, null, null);

            if (cursor.getCount() == 0) {
                ContentValues values1 = new ContentValues();
                values1.put("BAR", BAR);
                // An unparsable num throws NumberFormatException here, which the outer catch logs,
                // so nothing is written.
                values1.put("NUM", Double.parseDouble(num));
                values1.put("原仓库", CK1);
                values1.put("目的仓库", CK2);
                values1.put("DH", DH);
                values1.put("TIME", time);
                values1.put("YGBH", YGBH);
                database.insert("DB", null, values1);
            } else {
                double CKnum = 0.00;
                // If several rows match, CKnum ends up holding the NUM of the last row read. A row
                // whose NUM fails to parse keeps the previous value, or 0.00 if it is the first
                // row.
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContentValues values = new ContentValues();
                // On update, YGBH is taken from SysApplication.getInstance().getYG(), not from the
                // YGBH parameter, which is only stored on insert.
                values.put("YGBH", SysApplication.getInstance().getYG());
                // For example, a stored NUM of 3 and num "2" give 5.0. The where clause below
                // repeats the query's four fields, so every matching row receives this same total.
                values.put("NUM", CKnum + Double.parseDouble(num));
                values.put("TIME", time);
                String[] temp = {BAR, CK1, CK2, DH};
                String where = "BAR = ? and 原仓库=? and 目的仓库=?  and DH=?";
                database.update("DB", values, where, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 没有就新增一条  有就取出编号最大那条的数量 累加 然后修改数量
     */
    public void insertOrUpdate2(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            // Sorting by BH descending puts the row with the highest BH first, and the loop below
            // stops on that row.
            cursor = database.query("DB", new String[]{"BH", "BAR", "NUM", "DH"},
                    "BAR=? and 原仓库=? and 目的仓库=? and DH=?", new String[]{BAR, CK1, CK2, DH}, null, null, "BH desc");

            if (cursor.getCount() == 0) {
                ContentValues values1 = new ContentValues();
                values1.put("BAR", BAR);
                values1.put("NUM", Double.parseDouble(num));
                values1.put("原仓库", CK1);
                values1.put("目的仓库", CK2);
                values1.put("DH", DH);
                values1.put("TIME", time);
                values1.put("YGBH", YGBH);
                database.insert("DB", null, values1);
            } else {
                int BH = -1;
                double CKnum = 0.00;
                // The loop reads NUM and BH from the current row and breaks once BH is read. If
                // getInt throws, it moves on to the next row and overwrites CKnum from that row.
                // Example: rows BH 7 with NUM 5 and BH 3 with NUM 2, and num "1", leave row 7 at
                // 6.0 while row 3 is untouched.
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        BH = cursor.getInt(cursor.getColumnIndex("BH"));
                        // 第一条读到编号的记录即为目标
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ContentValues values = new ContentValues();
                values.put("YGBH", SysApplication.getInstance().getYG());
                values.put("NUM", CKnum + Double.parseDouble(num));
                values.put("TIME", time);
                // Only the single row picked above is updated, unlike insertOrUpdate, which
                // updates every row matching the four fields.
                String[] temp = {"" + BH};
                String where = "BH = ? ";
                database.update("DB", values, where, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按编号累加数量，没有则插入新数据
     *
     * @param bh 编号
     */
    public void insertOrUpdate4(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH, String bh) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();

            // The lookup also requires BH to equal bh, so a row with matching fields but a
            // different BH falls into the insert branch.
            cursor = database.query("DB", new String[]{"BAR", "NUM", "DH"},
                    "BAR=? and 原仓库=? and 目的仓库=? and DH=?  and BH=?", new String[]{BAR, CK1, CK2, DH, bh}, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues values1 = new ContentValues();
                values1.put("BAR", BAR);
                values1.put("NUM", Double.parseDouble(num));
                values1.put("原仓库", CK1);
                values1.put("目的仓库", CK2);
                values1.put("DH", DH);
                values1.put("TIME", time);
                values1.put("YGBH", YGBH);
                // The inserted row is not given the bh value, so its BH is whatever the table
                // assigns.
                database.insert("DB", null, values1);
            } else {
                double CKnum = 0.00;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("YGBH", SysApplication.getInstance().getYG());
                // The quantity is computed as in insertOrUpdate, but the update below is keyed
                // only on BH = bh and not on the other four fields.
                values.put("NUM", CKnum + Double.parseDouble(num));
                values.put("TIME", time);
                String[] temp = {"" + bh};
                String where = "BH = ? ";
                database.update("DB", values, where, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    /**
     * 已有记录则累加数量并更新BZ3，没有则插入新数据
     */
    public void insertOrUpdate3(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH, String BZ3) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();

            cursor = database.query("DB", new String[]{"BAR", "NUM", "DH"},
                    "BAR=? and 原仓库=? and 目的仓库=? and DH=?", new String[]{BAR, CK1, CK2, DH}, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues values1 = new ContentValues();
                values1.put("BAR", BAR);
                values1.put("NUM", Double.parseDouble(num));
                values1.put("原仓库", CK1);
                values1.put("目的仓库", CK2);
                values1.put("DH", DH);
                values1.put("TIME", time);
                values1.put("YGBH", YGBH);
                // BZ3 is stored on insert and overwritten on update, so an existing row always
                // ends up with the latest BZ3 passed in.
                values1.put("BZ3", BZ3);
                database.insert("DB", null, values1);
            } else {
                double CKnum = 0.00;
                while (cursor.moveToNext()) {
                    try {
                        CKnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("YGBH", SysApplication.getInstance().getYG());
                values.put("NUM", CKnum + Double.parseDouble(num));
                values.put("TIME", time);
                values.put("BZ3", BZ3);

                String[] temp = {BAR, CK1, CK2, DH};
                String where = "BAR = ? and 原仓库=? and 目的仓库=?  and DH=?";
                database.update("DB", values, where, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * 单条插入
     */
    public void insert2(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH) {
        Cursor cursor = null;
        try {
            // Each call adds a new row even when an identical BAR, warehouses and DH already
            // exist. The cursor declared above is never opened, so the finally block has nothing
            // to close.
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues values1 = new ContentValues();
            values1.put("BAR", BAR);
            values1.put("NUM", Double.parseDouble(num));
            values1.put("原仓库", CK1);
            values1.put("目的仓库", CK2);
            values1.put("DH", DH);
            values1.put("TIME", time);
            values1.put("YGBH", YGBH);
            database.insert("DB", null, values1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 单条插入（含BZ3） 不判重
     */
    public void insert3(String BAR, String CK1, String CK2, String DH, String num, String time, String YGBH, String BZ3) {
        // Like insert2, but it also stores BZ3. No lookup is done first, so repeated calls create
        // separate rows.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues values1 = new ContentValues();
            values1.put("BAR", BAR);
            values1.put("NUM", Double.parseDouble(num));
            values1.put("原仓库", CK1);
            values1.put("目的仓库", CK2);
            values1.put("DH", DH);
            values1.put("TIME", time);
            values1.put("YGBH", YGBH);
            values1.put("BZ3", BZ3);
            database.insert("DB", null, values1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 根据条码和仓库删除
     *
     * @param BAR 条码
     * @param CK1 原仓库
     * @param CK2 目的仓库
     * @param DH  单号
     * @return 删除的行数，出错时为-1
     */
    public int delete(String BAR, String CK1, String CK2, String DH) {
        int index = -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            String[] temp = {BAR, CK1, CK2, DH};
            // SQLiteDatabase.delete returns the number of rows removed, which can be more than one
            // when several rows share these four fields. It stays -1 only if an exception is
            // caught.
            index = database.delete("DB", "BAR = ? and 原仓库 =? and 目的仓库 =? and DH=?", temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 根据BH删除
     *
     * @return 删除的行数，出错时为-1
     */
    public int delete2(String BH) {
        // The requested BH is logged before deleting so the call can be traced.
        Log.i(TAG, "BH:" + BH);
        int index = -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            String[] temp = {BH};
            // Only the row with this BH is removed, whatever its BAR, warehouses or bill.
            index = database.delete("DB", "BH=?", temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 获取原仓库
     */
    public String getAllCK_FROM(String DH) {
        String CKs = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            // Grouping by the source warehouse column makes each distinct source warehouse on the
            // bill appear once.
            cursor = database.query("DB", new String[]{"原仓库"},
                    "DH=?", new String[]{DH}, "原仓库", null, null);
            while (cursor.moveToNext()) {
                String ck = cursor.getString(cursor.getColumnIndex("原仓库"));
                // Each name is followed by two spaces, so warehouses A and B produce "A  B  " with
                // a trailing separator. A bill with no rows, or a failed query, yields "".
                CKs += ck + "  ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return CKs;
    }


    /**
     * 获取目的仓库
     */
    public String getAllCK_TO(String DH) {
        String CKs = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            // Same as getAllCK_FROM but for the destination column, with the same distinct values,
            // two-space separator and empty-string result.
            cursor = database.query("DB", new String[]{"目的仓库"},
                    "DH=?", new String[]{DH}, "目的仓库", null, null);
            while (cursor.moveToNext()) {
                String ck = cursor.getString(cursor.getColumnIndex("目的仓库"));
                CKs += ck + "  ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return CKs;
    }

    /**
     * 检测条码是否重复
     *
     * @param BAR  条码
     * @param DH   单号
     * @param CK1  原仓库
     * @param CK2  目的仓库
     * @param bool 是否是全部 true为全部
     */
    public boolean checkDuplicate(String BAR, String DH, String CK1, String CK2, boolean bool) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // When bool is true, any row with this barcode counts as a duplicate, on any bill or
            // route. When false, the row must match BAR, both warehouses and DH.
            if (bool) {
                cursor = database.query("DB", new String[]{"BAR"}, "BAR=? ", new String[]{BAR}, null, null, null);
            } else {
                cursor = database.query("DB", new String[]{"BAR"}, "BAR=? and 原仓库=? and 目的仓库 =? and DH=?", new String[]{BAR, CK1, CK2, DH}, null, null, null);
            }

            // A duplicate is any non-empty result. If the query fails, the catch logs it and the
            // method falls through to return false.
            if (cursor.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * 按重扫模式检验条码是否重复
     *
     * @param BAR  条码
     * @param DH   单号
     * @param CK1  原仓库
     * @param CK2  目的仓库
     * @param bool 未使用
     * @param mode 重扫模式
     */
    public boolean checkDuplicate(String BAR, String DH, String CK1, String CK2, boolean bool, String mode) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // The scope of the duplicate check is chosen by mode. The bool parameter is not read
            // in this overload.
            if ("RESCAN_MODE_ALL".equals(mode)) {
                //全部重扫
                cursor = database.query("DB", new String[]{"BAR"}, "BAR=? ", new String[]{BAR}, null, null, null);
            } else if ("RESCAN_MODE_LOCAL".equals(mode)) {
                //单据内重扫
                cursor = database.query("DB", new String[]{"BAR"}, "BAR=? and 原仓库=? and 目的仓库 =? and DH=?", new String[]{BAR, CK1, CK2, DH}, null, null, null);
            } else if ("RESCAN_MODE_DAY".equals(mode)) {
                //当日重扫
                String s_date = TimeUtil.getFormatTime();
                // The day check matches rows whose TIME text begins with the string returned by
                // TimeUtil.getFormatTime(), using it as a LIKE prefix followed by %.
                cursor = database.query("DB", new String[]{"BAR"}, "BAR=?  and TIME like ?", new String[]{BAR, s_date + "%"}, null, null, null);
            }
            if (cursor.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 检测单据内条码或BZ3有没重复，BZ3为空时不检测
     */
    public boolean checkDuplicate(String BAR, String DH, String CK1, String CK2, String BZ3) {
        // A null or empty BZ3 skips the query entirely and returns false, even if the barcode
        // already exists on the bill.
        if (BZ3 != null && !BZ3.isEmpty()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = helper.getReadableDatabase();
                // Warehouses are ignored here. A scan counts as a duplicate if the same bill
                // already holds either this barcode or this BZ3 value, so a new barcode with a
                // reused BZ3 still returns true.
                cursor = database.query("DB", new String[]{"BAR"}, "(BAR=? and DH=?) or (BZ3=? and DH=?)", new String[]{BAR, DH, BZ3, DH}, null, null, null);
                if (cursor.getCount() != 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }


}
