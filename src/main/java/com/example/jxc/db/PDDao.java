/*
 * Reads and writes stock-count rows in the PD table of the app's SQLite database. Each row is
 * keyed by document number DH, area CK and barcode BAR, and some methods also address rows by the
 * row number BH. Most write methods follow one pattern: query the matching rows, insert a new row
 * when there are none, and otherwise add the scanned quantity to the stored NUM and update. Read
 * methods copy columns into string maps, and the checkDuplicate overloads report whether a barcode
 * was already scanned within a chosen scope. Each database method catches and prints its own
 * exceptions, so callers get an empty list, an empty string, -1 or false instead of an error.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDDao {
	/**
	 * Obtained once in the constructor from LoginOpenHelper.getInstance for Constants.DB_NAME.
	 * Every method opens its database through this helper and closes only its own cursor, never
	 * the database.
	 */
	private LoginOpenHelper helper = null;
	private static final String TAG = "PDDao";

	public PDDao(Context context) {
		helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
	}

	/**
	 * 获取数据
	 *
	 * @param dh
	 *            盘点单号
	 * @return 条码和数量列表
	 */
	public List<Map<String, String>> getAll(String dh) {
		// Returns one map per PD row of document dh, holding BAR and NUM as strings. With no rows
		// the list is empty, and on an exception it holds only the rows read before the failure.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("PD", new String[]{"BAR", "NUM"},
					"DH=?", new String[]{dh}, null, null, null);
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
				map.put("NUM", cursor.getString(cursor.getColumnIndex("NUM")));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询数据，根据单号和条码
	 *
	 * @param dh
	 *            盘点单号
	 * @param barcode
	 *            条码
	 * @return 匹配的记录列表
	 */
	public List<Map<String, String>> getByDhBarcode(String dh, String barcode) {
		// Follows the same pattern as getAll, but filters by both document and barcode and also
		// returns DH, CK and BZ6. Several rows can match because CK is not part of the filter.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("PD", new String[]{"DH", "CK", "BAR", "NUM", "BZ6"},
					"DH=? AND BAR=?", new String[]{dh, barcode}, null, null, null);
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("DH", cursor.getString(cursor.getColumnIndex("DH")));
				map.put("CK", cursor.getString(cursor.getColumnIndex("CK")));
				map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
				map.put("NUM", cursor.getString(cursor.getColumnIndex("NUM")));
				map.put("BZ6", cursor.getString(cursor.getColumnIndex("BZ6")));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 保存已录入数量，预留扩展
	 *
	 * @param BAR
	 * @param CK
	 * @param DH
	 * @param numAlready
	 */
	public void update(String BAR, String CK, String DH, String numAlready) {
		// Sets BZ6 to numAlready on every row matching BAR, CK and DH. When the query finds no
		// rows, nothing is written.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query("PD",
						new String[] { "BAR", "NUM", "CK", "DH" },
						"BAR=? and CK=? and DH=?", new String[] {
								BAR, CK, DH }, null,
						null, null);
			if (cursor.getCount() == 0)
				;
			else {
				while (cursor.moveToNext()) {
					try {
						Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContentValues values = new ContentValues();
				values.put("BZ6", numAlready);
				String whereClause = "BAR = ? and CK =? and DH=?";
				String[] whereValue = { BAR, CK, DH };
				db.update("PD", values, whereClause, whereValue);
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
	 * 初始化已录入数量，预留扩展
	 *
	 * @param DH
	 */
	public void initAll(String DH) {
		// Resets BZ6 to the text "0" on all rows of document DH, whatever their CK or BAR. A
		// document with no rows is left untouched.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query("PD",
						new String[] { "BAR", "NUM", "CK", "DH" },
						" DH=?", new String[] {
								DH }, null,
						null, null);
			if (cursor.getCount() == 0)
				;
			else {
				while (cursor.moveToNext()) {
					try {
						Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContentValues values = new ContentValues();
				values.put("BZ6", "0");
				String whereClause = "DH=?";
				String[] whereValue = { DH };// 根据盘点单号更新
				db.update("PD", values, whereClause, whereValue);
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
	 * 录入商品
	 *
	 * @param bAR
	 *            条码
	 * @param numm
	 *            数量
	 * @param cK
	 *            货区
	 * @param dH
	 *            单号
	 * @param time
	 *            时间
	 * @param yGBH
	 *            工号
	 */
	public void insertOrUpdate(String bAR, String cK, String dH, String numm,
							   String time, String yGBH) {
		// Adds numm to the quantity stored for the BAR, CK and DH triple, or inserts a row with
		// numm as its quantity when the triple is new.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query("PD",
					new String[] { "BAR", "NUM", "CK", "DH" },
					"BAR=? and CK=? and DH=?", new String[] {
					bAR, cK, dH }, null,
					null, null);
			if (cursor.getCount() == 0) {// 若数据不存在，则插入新数据
				ContentValues va = new ContentValues();
				va.put("BAR", bAR);
				// The quantity is parsed before the insert, so a non-numeric numm throws
				// NumberFormatException, the catch prints it and no row is written.
				va.put("NUM", Double.parseDouble(numm));
				va.put("CK", cK);
				va.put("DH", dH);
				va.put("TIME", time);
				va.put("YGBH", yGBH);
				db.insert("PD", null, va);
			} else {// 若数据存在，则更新数据
				// If several rows share the triple, ckNum ends as the NUM of the last row the
				// cursor returns, and the update below writes that total to all of them. For
				// example, a stored 3 plus numm "2" gives NUM 5.0.
				double ckNum = 0;
				while (cursor.moveToNext()) {
					try {
						ckNum = Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContentValues values = new ContentValues();
				// On the update path YGBH comes from SysApplication.getInstance().getYG(), not
				// from the yGBH argument; only the insert path stores yGBH.
				values.put(
						"YGBH",
						SysApplication.getInstance()
								.getYG());
				values.put("NUM", ckNum + Double.parseDouble(numm));
				values.put("TIME", time);
				String whereClause = "BAR = ? and CK =? and DH=?";
				String[] whereValue = {bAR, cK, dH };
				db.update("PD", values, whereClause, whereValue);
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
	 * 录入商品，允许多行同样商品
	 *
	 * @param bAR
	 *            条码
	 * @param numm
	 *            数量
	 * @param cK
	 *            货区
	 * @param dH
	 *            单号
	 * @param time
	 *            时间
	 * @param yGBH
	 *            工号
	 */
	public void insertOrUpdate2(String bAR, String cK, String dH, String numm,
								String time, String yGBH) {
		// Like insertOrUpdate, except that when rows for the triple exist, only one of them
		// receives the added quantity, so a barcode can keep several separate rows.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query(
					"PD",
					new String[] {"BH", "BAR", "NUM", "CK", "DH" },
					"BAR=? and CK=? and DH=?",
					new String[] {bAR, cK, dH }, null, null, "BH desc");
			if (cursor.getCount() == 0) {// 若数据不存在，则插入新数据
				ContentValues va = new ContentValues();
				va.put("BAR", bAR);
				va.put("NUM", Double.parseDouble(numm));
				va.put("CK", cK);
				va.put("DH", dH);
				va.put("TIME", time);
				va.put("YGBH", yGBH);
				db.insert("PD", null, va);
			} else {// 若数据存在，更新同一条码的最后一条数据的数量
				double ckNum = 0;
				int bh = -1;
				// The loop stops at the first row whose BH can be read. For example, rows BH 7
				// with NUM 2 and BH 4 with NUM 5, plus numm "3", set row 7 to 5.0 and leave row 4
				// alone.
				while (cursor.moveToNext()) {
					try {
						ckNum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						bh = cursor.getInt(cursor.getColumnIndex("BH"));
					} catch (Exception e) {
						e.printStackTrace();
						// 编号读取失败时尝试下一行
						continue;
					}
					break;
				}
				ContentValues values = new ContentValues();
				values.put("YGBH", SysApplication.getInstance().getYG());
				values.put("NUM", ckNum + Double.parseDouble(numm));
				values.put("TIME", time);
				// Only the chosen row is updated, keyed by BH alone.
				String whereClause = "BH = ? ";
				String[] whereValue = {bh + "" };
				db.update("PD", values, whereClause, whereValue);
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
	 * Adds numm to the row with the given BH, checked together with BAR, CK and DH. When that
	 * combination does not exist, it inserts a new row from the other fields, and bH is not stored
	 * in that row.
	 */
	public void insertOrUpdate4(String bAR, String cK, String dH, String numm, String time, String yGBH, String bH) {
		Log.i(TAG,"bh:" + bH);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query(
					"PD",
					new String[] { "BAR", "NUM", "CK", "DH" },
					"BAR=? and CK=? and DH=? and BH=?",
					new String[] {bAR, cK, dH, bH }, null, null, null);
			if (cursor.getCount() == 0) {// 若数据不存在，则插入新数据
				ContentValues va = new ContentValues();
				va.put("BAR", bAR);
				va.put("NUM", Double.parseDouble(numm));
				va.put("CK", cK);
				va.put("DH", dH);
				va.put("TIME", time);
				va.put("YGBH", yGBH);
				db.insert("PD", null, va);
			} else {// 若数据存在，则更新数据
				double ckNum = 0;
				while (cursor.moveToNext()) {
					try {
						ckNum = Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContentValues values = new ContentValues();
				values.put(
						"YGBH",
						SysApplication.getInstance()
								.getYG());
				values.put("NUM", ckNum + Double.parseDouble(numm));
				values.put("TIME", time);
				// Once the four-key query has found the row, the update filters on BH alone.
				String whereClause = "BH = ? ";
				String[] whereValue = {bH + "" };
				db.update("PD", values, whereClause, whereValue);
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
	 * 录入商品,扫第二码
	 *
	 * @param bAR 条码
	 * @param numm 数量
	 * @param cK 货区
	 * @param dH 单号
	 * @param time 时间
	 * @param yGBH 工号
	 * @param bZ3 第二条码
	 *
	 */
	public void insertOrUpdate3(String bAR, String cK, String dH, String numm, String time, String yGBH, String bZ3) {
		// Performs the same accumulate-or-insert as insertOrUpdate with the branches swapped, and
		// also writes the second barcode bZ3. On update, BZ3 is overwritten on every row that
		// matches the triple.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query("PD",
					new String[] { "BAR", "NUM", "CK", "DH" },
					"BAR=? and CK=? and DH=?", new String[] {
					bAR, cK, dH }, null,
					null, null);
			if (cursor.getCount() != 0) {// 若数据存在，则更新数据
				double ckNum = 0;
				while (cursor.moveToNext()) {
					try {
						ckNum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContentValues values = new ContentValues();
				values.put("YGBH", SysApplication.getInstance().getYG());
				values.put("NUM", ckNum + Double.parseDouble(numm));
				values.put("TIME", time);
				values.put("BZ3", bZ3);
				String whereClause = "BAR = ? and CK =? and DH=?";
				String[] whereValue = {bAR, cK, dH };
				db.update("PD", values, whereClause, whereValue);
			} else {// 若数据不存在，则插入新数据
				ContentValues va = new ContentValues();
				va.put("BAR", bAR);
				va.put("NUM", Double.parseDouble(numm));
				va.put("CK", cK);
				va.put("DH", dH);
				va.put("TIME", time);
				va.put("YGBH", yGBH);
				va.put("BZ3", bZ3);
				db.insert("PD", null, va);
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
	 * 录入商品
	 *
	 * @param bAR 条码
	 * @param numm 数量
	 * @param cK 货区
	 * @param dH 单号
	 * @param time 时间
	 * @param yGBH 工号
	 *
	 */
	public void insert2(String bAR, String cK, String dH, String numm, String time,
						String yGBH) {
		// Always appends a new row, even when the BAR, CK and DH triple already exists, so
		// repeated scans become separate rows. A non-numeric numm makes parseDouble throw before
		// the insert, and nothing is written.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			// 插入新数据
			ContentValues va = new ContentValues();
			va.put("BAR", bAR);
			va.put("NUM", Double.parseDouble(numm));
			va.put("CK", cK);
			va.put("DH", dH);
			va.put("TIME", time);
			va.put("YGBH", yGBH);
			db.insert("PD", null, va);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 录入商品，扫第二码
	 *
	 * @param bAR 条码
	 * @param numm 数量
	 * @param cK 货区
	 * @param dH 单号
	 * @param time 时间
	 * @param yGBH 工号
	 * @param bZ3 第二条码
	 *
	 */
	public void insert3(String bAR, String cK, String dH, String numm, String time,
						String yGBH, String bZ3) {
		// Works like insert2 and additionally stores the second barcode in BZ3.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			// 插入新数据
			ContentValues va = new ContentValues();
			va.put("BAR", bAR);
			va.put("NUM", Double.parseDouble(numm));
			va.put("CK", cK);
			va.put("DH", dH);
			va.put("TIME", time);
			va.put("YGBH", yGBH);
			va.put("BZ3", bZ3);
			db.insert("PD", null, va);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取单据的所有仓库
	 *
	 * @param dh
	 *            单号
	 * @return 以空格分隔的仓库
	 */
	public String getAllCK(String dh) {
		// Groups the document's rows by CK so each area appears once, and appends each area
		// followed by two spaces. Areas "A" and "B" give "A  B  " with trailing spaces, and a
		// document with no rows gives an empty string.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String CKs = "";
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("PD", new String[] { "CK" },
					"DH=?", new String[] { dh }, "CK", null, null);
			while (cursor.moveToNext()) {
				CKs = CKs
						+ cursor.getString(cursor.getColumnIndex("CK"))
						+ "  ";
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
	 * 删除指定的项
	 *
	 * @param bar
	 *            条码
	 * @param ck
	 *            仓库
	 * @param dh
	 *            单号
	 */
	public int delete(String bar, String ck, String dh) {
		// Returns the number of rows removed, 0 when nothing matches, or -1 when opening the
		// database or deleting throws.
		SQLiteDatabase database = null;
		int row = -1;
		try {
			database = helper.getWritableDatabase();
			row = database.delete("PD", "BAR = ? and CK =? and DH=?",
					new String[] { bar, ck, dh });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 删除指定的项
	 *
	 * @param bh
	 *            编号
	 */
	public int delete2(String bh) {
		// Removes the row identified by BH and returns the same values as delete.
		Log.i(TAG, "BH:" + bh);
		SQLiteDatabase database = null;
		int row = -1;
		try {
			database = helper.getWritableDatabase();
			row = database.delete("PD", "BH=?", new String[] { bh });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 检查本地是否存在重复数据
	 * @param BAR 条码
	 * @param DH 单号
	 * @param CK 仓库
	 * @param all true 从全部判断是否重复；false从当前单据判断是否重复
	 * @return true 存在；false不存在
	 */
	public boolean checkDuplicate(String BAR, String DH, String CK, boolean all) {
		// With all true, the match is on barcode alone across every document and area; otherwise
		// all three keys must match. A failed query also returns false, so callers cannot tell an
		// error from a missing row.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			if (all)
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=?", new String[]{BAR},
						null, null, null);
			else
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=? and CK=? and DH=?", new String[]{BAR, CK, DH},
						null, null, null);
			if (cursor.getCount() != 0) {// 有重复数据
				return true;
			} else {// 数据不存在
				return false;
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
	 * 检查本地是否存在重复数据
	 * @param BAR 条码
	 * @param DH 单号
	 * @param CK 仓库
	 * @param all 未使用
	 * @param mode 判重范围：全部、当前单据或当天
	 * @return true 存在；false不存在
	 */
	public boolean checkDuplicate(String BAR, String DH, String CK, boolean all, String mode) {
		// Chooses the scope from mode. RESCAN_MODE_ALL checks the barcode only, and
		// RESCAN_MODE_LOCAL checks barcode, area and document. RESCAN_MODE_DAY checks the barcode
		// among rows whose TIME text starts with TimeUtil.getFormatTime(). Any other mode leaves
		// the cursor null, getCount throws inside the try, and the method returns false.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			if ("RESCAN_MODE_ALL".equals(mode))
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=?", new String[]{BAR},
						null, null, null);
			else if ("RESCAN_MODE_LOCAL".equals(mode))
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=? and CK=? and DH=?", new String[]{BAR, CK, DH},
						null, null, null);
			else if ("RESCAN_MODE_DAY".equals(mode)) {
				// The trailing % in the LIKE argument makes this a prefix match on TIME, so the
				// stored time text must begin in the same format this call returns.
				String date = TimeUtil.getFormatTime();
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=? and TIME like ?", new String[]{BAR, date+"%"},
						null, null, null);
			}
			if (cursor.getCount() != 0) {// 有重复数据
				return true;
			} else {// 数据不存在
				return false;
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
	 * 检查本地是否存在重复数据
	 * @param BAR 条码
	 * @param DH 单号
	 * @param mode 判重范围：全部、当前单据或当天
	 * @return true 存在；false不存在
	 */
	public boolean checkDuplicate(String BAR, String DH, String mode) {
		// Uses the same scopes as the five-argument overload, except that RESCAN_MODE_LOCAL
		// ignores CK and matches barcode and document only.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			if ("RESCAN_MODE_ALL".equals(mode))
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=?", new String[]{BAR},
						null, null, null);
			else if ("RESCAN_MODE_LOCAL".equals(mode))
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=? and DH=?", new String[]{BAR, DH},
						null, null, null);
			else if ("RESCAN_MODE_DAY".equals(mode)) {
				String date = TimeUtil.getFormatTime();
				cursor = db.query("PD", new String[] { "BAR" },
						"BAR=? and TIME like ?", new String[]{BAR, date+"%"},
						null, null, null);
			}
			if (cursor.getCount() != 0) {// 有重复数据
				return true;
			} else {// 数据不存在
				return false;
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
	 * 扫第二码实时判重：
	 * 同时判断原条码和第二条码在当前单据中是否已经存在；
	 * @param BAR 条码
	 * @param DH 单号
	 * @param CK 仓库
	 * @param BZ3 第二条码
	 * @return true 存在；false不存在或第二条码为空
	 */
	public boolean checkDuplicate(String BAR, String DH, String CK, String BZ3) {
		if (BZ3 == null || BZ3.isEmpty()) {
			return false;
		}

		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// A row counts if its BAR equals BAR or its BZ3 equals BZ3, in both cases within
			// document DH; CK is not part of the filter. For example, a row with BAR "X" and BZ3
			// "Y" makes both ("X", DH, CK, "Z") and ("W", DH, CK, "Y") return true.
			cursor = db.query("PD", new String[] { "BAR" }, "(BAR=? and DH=?) or (BZ3=? and DH=?)",
					new String[] { BAR, DH, BZ3, DH }, null, null, null);
			count = cursor.getCount();
			if (count != 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
}
