/*
 * Startup activity that prepares the app before login. It creates the storage folders and empties
 * the cache folder, starts MMKV, opens the database, and writes a default into each setting file
 * under the system directory that is missing or blank. It then seeds default EXP and PRINT rows,
 * reads a device ID and checks the ZC registration row. When the row exists and its stored code
 * matches one derived from the ID, YGDL opens with isRes true; otherwise Welcome opens. Everything
 * runs in one pass of onCreate, which can return early, and iniExpend runs last to copy older
 * flags into EXPAND_ keys once.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.Welcome;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.DeviceUtils;
import com.example.jxc.utils.EncryptionUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.WriteReadSD;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the last created instance in a static field and exposes the device IDs, registration state
 * and directory handles as public statics, so they outlive any single activity object.
 */
public class log extends BaseActivity {
	/**
	 * Assigned in onCreate before any setup step, so it is null until the first onCreate runs.
	 */
	private static log instance;
	EditText loginText, mmText;
	Button loginButton, returnButton, blackButton;
	/**
	 * Scratch text reused for the isReScan setting and later for the backup file read during the
	 * registration check.
	 */
	String Text_of_output;

	private String pictrueIndex;
	/**
	 * Each field receives the text read from the setting file of the same name. A field keeps the
	 * value read before any default is written, so a blank file leaves the field blank for this
	 * run. Most are only tested for blank and logged; isAccount is used again by iniExpend.
	 */
	private String isCK, SDCK_RK, SDCK_CK, SDCK_PD, SDCK_DB1, SDCK_DB2, isDH, isNUM, isSj, isPrint, isNoINVScan,
			isNoDataScan, isXSTP, alpha, SJGS, isTMSC, TMQZ, TMWS, isWSXZ, WS_MAX, WS_MINI, isKCTX,
			KCTX_RKNUM, KCTX_CKNUM, MENU, isScale, isAccount, Print1, Print2, Print3, Print4, bqPrintls, bqOffset, isYD,
			isLH, isLocal, isCamera, isCUT, launch;
	/**
	 * Built during the registration step from six characters of the stored u value followed by
	 * androidIDReal from index 6 onward.
	 */
	public static String androidID = "";
	/**
	 * Device ID from DeviceUtils, with Build.SERIAL as fallback; onCreate stops with a dialog if
	 * it is shorter than 11 characters after trimming.
	 */
	public static String androidIDReal = "";
	/**
	 * Set true only when the stored mm value equals the code derived from zcm, and false when they
	 * differ; the first-run branch leaves it unchanged.
	 */
	public static boolean isRes = false;
	public static boolean isAskBT = false;
	/**
	 * Each folder is created with mkdir, which makes only the last path element, so the parent
	 * must already exist.
	 */
	public static File pdir = new File(Constants.BASE_DIR);
	public static File picturedir = new File(Constants.PICTURE_DIR);
	public static File cachedir = new File(Constants.CACHE_DIR);
	public static File exportdir = new File(Constants.EXPORT_DIR);
	public static File fdir = new File(Constants.SYSTEM_DIR);
	public static File adir = new File(Constants.APLICATION_DIR);
	public static File ldir = new File(Constants.LOG_DIR);
	private final String TAG = "log";
	/**
	 * Charset used to turn the registration ID into bytes for the CRC.
	 */
	public static final String bm = "GBK";
	public InputStream is;
	public OutputStream os;
	byte zcFlag = 0;

	/**
	 * Returns whichever activity ran onCreate most recently, or null if none has.
	 */
	public static synchronized log getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		instance = this;
		// If the base folder is absent and cannot be created, a dialog lets the user close the
		// activity and every later step is skipped, including database setup, registration and
		// iniExpend.
		if (!pdir.exists() && !pdir.mkdir()) {
			new AlertDialog.Builder(log.this).setTitle(R.string.SYS).setPositiveButton(R.string.CJSB,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							log.this.finish();
						}
					}).show();
			return;
		}
		Log.i(TAG, "getExternalStorageDirectory：" + pdir.getAbsolutePath());
		Log.i(TAG, "getStoragePath：" + Constants.getStoragePath(this, true));

		// Created only after pdir exists; a failed mkdir on these subfolders is ignored.
		if (!picturedir.exists())
			picturedir.mkdir();

		if (!cachedir.exists())
			cachedir.mkdir();
		else {
			// The cache folder is emptied on every start. Only its direct entries are deleted, and
			// File.delete does not remove a subfolder that still holds files.
			if (cachedir.isDirectory()) {
				for (File afile : cachedir.listFiles()) {
					afile.delete();
				}
			}
		}

		if (!exportdir.exists())
			exportdir.mkdir();
		// 系统文件目录
		if (!fdir.exists())
			fdir.mkdir();

		if (!adir.exists())
			adir.mkdir();

		if (!ldir.exists())
			ldir.mkdir();

		// MMKV has to be initialized before MMKVUtil and the RESCAN_MODE keys below are used; the
		// call returns the root directory, which is printed.
		String mmkv = MMKV.initialize(Constants.MMKV_NAME);
		System.out.println("mmkv root: " + mmkv);
		MMKVUtil.getInstance();

		// Creates the helper under DB_NAME; every later database step fetches this same helper by
		// name.
		LoginOpenHelper.getInstance(log.this, Constants.DB_NAME);// 创建
		/********************************************* 重复码 *************************************************/

		Text_of_output = "";
		// A blank isReScan file is set to "0" with RESCAN_MODE set to local. Otherwise RESCAN_MODE
		// is written only if MMKV has no value yet: exactly "0" maps to local, and any other text
		// maps to all. That comparison uses the untrimmed text.
		Text_of_output = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
		System.out.println("重复:" + Text_of_output.trim());
		if (Text_of_output.trim().length() <= 0) {

			WriteReadSD.writex("0", "isReScan", Constants.SYSTEM_DIR);
			MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_LOCAL");

		} else {
			if (MMKVUtil.decodeString("RESCAN_MODE", null) == null) {
				if ("0".equals(Text_of_output)) {
					MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_LOCAL");
				} else {
					MMKVUtil.encode("RESCAN_MODE", "RESCAN_MODE_ALL");
				}
			}
		}

		/********************************************* 仓库 *************************************************/

		isCK = "";
		// Every setting below follows one pattern: read the file, and if the trimmed text is
		// empty, write a default; a file that already has text is never changed here.
		isCK = WriteReadSD.read("isCK", Constants.SYSTEM_DIR);
		System.out.println("仓库:" + isCK.trim());
		if (isCK.trim().length() <= 0) {
			WriteReadSD.writex("1", "isCK", Constants.SYSTEM_DIR);

		}

		/********************************************* SDCK_RK *************************************************/
		SDCK_RK = "";
		SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
		System.out.println("锁定入库仓库:" + SDCK_RK.trim());
		if (SDCK_RK.trim().length() <= 0) {
			WriteReadSD.writex("CK001", "SDCK_RK", Constants.SYSTEM_DIR);

		}

		/********************************************* SDCK_CK *************************************************/
		SDCK_CK = "";
		SDCK_CK = WriteReadSD.read("SDCK_CK", Constants.SYSTEM_DIR);
		System.out.println("锁定出库仓库:" + SDCK_CK.trim());
		if (SDCK_CK.trim().length() <= 0) {
			WriteReadSD.writex("CK001", "SDCK_CK", Constants.SYSTEM_DIR);

		}

		/********************************************* SDCK_PD *************************************************/
		SDCK_PD = "";
		SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
		System.out.println("锁定盘点仓库:" + SDCK_PD.trim());
		if (SDCK_PD.trim().length() <= 0) {
			WriteReadSD.writex("CK001", "SDCK_PD", Constants.SYSTEM_DIR);

		}

		/********************************************* SDCK_DB1 *************************************************/
		SDCK_DB1 = "";
		SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
		System.out.println("锁定调拨出库仓库:" + SDCK_DB1.trim());
		if (SDCK_DB1.trim().length() <= 0) {
			WriteReadSD.writex("CK001", "SDCK_DB1", Constants.SYSTEM_DIR);

		}

		/********************************************* SDCK_DB2 *************************************************/
		SDCK_DB2 = "";
		SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
		System.out.println("锁定调拨入库仓库:" + SDCK_DB2.trim());
		if (SDCK_DB2.trim().length() <= 0) {
			// The default here is empty, so a blank SDCK_DB2 file is simply written blank again on
			// each start.
			WriteReadSD.writex("", "SDCK_DB2", Constants.SYSTEM_DIR);

		}

		/********************************************* 单号 *************************************************/
		isDH = "";
		isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
		System.out.println("单号:" + isDH.trim());
		if (isDH.trim().length() <= 0) {
			WriteReadSD.writex("2", "isDH", Constants.SYSTEM_DIR);

		}

		/********************************************* 数量 *************************************************/
		isNUM = "";
		isNUM = WriteReadSD.read("isNUM", Constants.SYSTEM_DIR);
		System.out.println("数量:" + isNUM.trim());
		if (isNUM.trim().length() <= 0) {
			WriteReadSD.writex("1", "isNUM", Constants.SYSTEM_DIR);

		}

		/********************************************* 售价 *************************************************/
		isSj = "";
		isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
		System.out.println("售价:" + isSj.trim());
		if (isSj.trim().length() <= 0) {
			WriteReadSD.writex("1", "isSj", Constants.SYSTEM_DIR);

		}
		/********************************************* 打印 *************************************************/
		isPrint = "";
		isPrint = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
		if (isPrint.trim().length() <= 0) {
			// isPrint defaults to "1.1", unlike the single-digit defaults around it.
			WriteReadSD.writex("1.1", "isPrint", Constants.SYSTEM_DIR);

		}

		/********************************************* 打印1 *************************************************/
		Print1 = "";
		// Print1 through Print4 default to 0, 1, 2 and 3 in order.
		Print1 = WriteReadSD.read("Print1", Constants.SYSTEM_DIR);
		if (Print1.trim().length() <= 0) {
			WriteReadSD.writex("0", "Print1", Constants.SYSTEM_DIR);

		}

		/********************************************* 打印2 *************************************************/
		Print2 = "";
		Print2 = WriteReadSD.read("Print2", Constants.SYSTEM_DIR);
		if (Print2.trim().length() <= 0) {
			WriteReadSD.writex("1", "Print2", Constants.SYSTEM_DIR);

		}

		/********************************************* 打印3 *************************************************/
		Print3 = "";
		Print3 = WriteReadSD.read("Print3", Constants.SYSTEM_DIR);
		if (Print3.trim().length() <= 0) {
			WriteReadSD.writex("2", "Print3", Constants.SYSTEM_DIR);

		}

		/********************************************* 打印4 *************************************************/
		Print4 = "";
		Print4 = WriteReadSD.read("Print4", Constants.SYSTEM_DIR);
		if (Print4.trim().length() <= 0) {
			WriteReadSD.writex("3", "Print4", Constants.SYSTEM_DIR);

		}

		/********************************************************************************************/
		/********************************************* 标签联数 *************************************************/
		bqPrintls = "";
		bqPrintls = WriteReadSD.read("bqPrintls", Constants.SYSTEM_DIR);
		if (bqPrintls.trim().length() <= 0) {
			WriteReadSD.writex("1", "bqPrintls", Constants.SYSTEM_DIR);

		}
		/********************************************* 行偏 *************************************************/
		bqOffset = "";
		bqOffset = WriteReadSD.read("bqOffset", Constants.SYSTEM_DIR);
		if (bqOffset.trim().length() <= 0) {
			WriteReadSD.writex("0", "bqOffset", Constants.SYSTEM_DIR);

		}
		/********************************************* 显示图片 *************************************************/
		isXSTP = "";
		isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
		if (isXSTP.trim().length() <= 0) {
			WriteReadSD.writex("1", "isXSTP", Constants.SYSTEM_DIR);

		}

		/********************************************* 图片序号 *************************************************/
		pictrueIndex = "";
		pictrueIndex = WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR);
		if (pictrueIndex.trim().length() <= 0) {
			// The default index comes from Constants.DefaultPicIndex written as a decimal string.
			WriteReadSD.writex(Integer.toString(Constants.DefaultPicIndex), "pictrueIndex", Constants.SYSTEM_DIR);
		}

		/********************************************* 透明 *************************************************/
		alpha = "";
		alpha = WriteReadSD.read("alpha", Constants.SYSTEM_DIR);
		if (alpha.trim().length() <= 0) {
			WriteReadSD.writex("50", "alpha", Constants.SYSTEM_DIR);

		}

		/********************************************* 条码刷存 *************************************************/
		isTMSC = "";
		isTMSC = WriteReadSD.read("isTMSC", Constants.SYSTEM_DIR);
		if (isTMSC.trim().length() <= 0) {
			WriteReadSD.writex("1", "isTMSC", Constants.SYSTEM_DIR);

		}

		/********************************************* 条码前缀 *************************************************/
		TMQZ = "";
		TMQZ = WriteReadSD.read("TMQZ", Constants.SYSTEM_DIR);
		if (TMQZ.trim().length() <= 0) {
			WriteReadSD.writex("", "TMQZ", Constants.SYSTEM_DIR);

		}
		/********************************************* 条码位数 *************************************************/
		TMWS = "";
		TMWS = WriteReadSD.read("TMWS", Constants.SYSTEM_DIR);
		if (TMWS.trim().length() <= 0) {
			// TMWS defaults to 15, the same as WS_MAX, while WS_MINI defaults to 0.
			WriteReadSD.writex("15", "TMWS", Constants.SYSTEM_DIR);

		}

		/********************************************* 位数限制 *************************************************/
		isWSXZ = "";
		isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
		if (isWSXZ.trim().length() <= 0) {
			WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);

		}

		/********************************************* 条码最小位数 *************************************************/
		WS_MINI = "";
		WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
		if (WS_MINI.trim().length() <= 0) {
			WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);

		}
		/********************************************* 条码最大位数 *************************************************/
		WS_MAX = "";
		WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
		if (WS_MAX.trim().length() <= 0) {
			WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);

		}

		/********************************************* 库存提醒 *************************************************/
		isKCTX = "";
		isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
		if (isKCTX.trim().length() <= 0) {
			WriteReadSD.writex("1", "isKCTX", Constants.SYSTEM_DIR);

		}
		/******************************************* 库存提醒入库条数 ****************************************/
		KCTX_RKNUM = "";
		KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
		if (KCTX_RKNUM.trim().length() <= 0) {
			WriteReadSD.writex("10", "KCTX_RKNUM", Constants.SYSTEM_DIR);

		}
		/********************************************* 库存提醒出库条数 *************************************************/
		KCTX_CKNUM = "";
		KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
		if (KCTX_CKNUM.trim().length() <= 0) {
			WriteReadSD.writex("10", "KCTX_CKNUM", Constants.SYSTEM_DIR);

		}
		/********************************************* 无单扫码 *************************************************/
		isNoINVScan = "";
		isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
		if (isNoINVScan.trim().length() <= 0) {
			WriteReadSD.writex("0", "isNoINVScan", Constants.SYSTEM_DIR);

		}

		/********************************************* 无资料扫码 *************************************************/
		isNoDataScan = "";
		isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
		if (isNoDataScan.trim().length() <= 0) {
			WriteReadSD.writex("0", "isNoDataScan", Constants.SYSTEM_DIR);

		}
		/********************************************* 称重 *************************************************/
		isScale = "";
		isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
		if (isScale.trim().length() <= 0) {
			WriteReadSD.writex("1", "isScale", Constants.SYSTEM_DIR);

		}
		/********************************************* 记账 *************************************************/
		isAccount = "";
		isAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
		if (isAccount.trim().length() <= 0) {
			WriteReadSD.writex("1", "isAccount", Constants.SYSTEM_DIR);

		}

		/********************************************* 商家规格 *************************************************/
		SJGS = "";
		SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
		if (SJGS.trim().length() <= 0) {
			WriteReadSD.writex("1", "SJGS", Constants.SYSTEM_DIR);

		}

		/********************************************* 菜单显示 *************************************************/
		MENU = "";
		MENU = WriteReadSD.read("MENU", Constants.SYSTEM_DIR);
		if (MENU.trim().length() <= 0) {
			WriteReadSD.writex("", "MENU", Constants.SYSTEM_DIR);

		}

		/********************************************* 运单校验 *************************************************/
		isYD = "";
		isYD = WriteReadSD.read("isYD", Constants.SYSTEM_DIR);
		if (isYD.trim().length() <= 0) {
			WriteReadSD.writex("0", "isYD", Constants.SYSTEM_DIR);
		}
		/********************************************* 联号校验 *************************************************/
		isLH = "";
		isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
		if (isLH.trim().length() <= 0) {
			WriteReadSD.writex("1", "isLH", Constants.SYSTEM_DIR);
		}

		/********************************************* 本地扫描 *************************************************/
		isLocal = "";
		isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
		if (isLocal.trim().length() <= 0) {
			WriteReadSD.writex("1", "isLocal", Constants.SYSTEM_DIR);
		}

		/******************************************** 打开/关闭摄像头 **********************************************/
		isCamera = "";
		isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
		if (isCamera.trim().length() <= 0) {
			// The camera default depends on the device model: "1" when Build.MODEL starts with
			// "RS-", otherwise "0".
			if (Build.MODEL.startsWith("RS-")) {
				WriteReadSD.writex("1", "isCamera", Constants.SYSTEM_DIR);
			} else {
				WriteReadSD.writex("0", "isCamera", Constants.SYSTEM_DIR);
			}
		}

		/******************************************** isCUT **********************************************/
		isCUT = "";
		isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
		if (isCUT.trim().length() <= 0) {
			WriteReadSD.writex("1", "isCUT", Constants.SYSTEM_DIR);
		}

		/******************************************** 启动日期 **********************************************/
		launch = "";
		launch = WriteReadSD.read("launch", Constants.SYSTEM_DIR);

		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

		// With no stored launch date, today is written. With one, the stored date moves forward to
		// today only when today is later.
		if (launch.trim().length() <= 0) {
			String date = sDateFormat1.format(new Date()); // 当前日期
			WriteReadSD.writex(date, "launch", Constants.SYSTEM_DIR);

		} else {
			try {
				String date = sDateFormat1.format(new Date());// 当前日期
				Date launchDate = sDateFormat1.parse(launch);
				Date currentDate = sDateFormat1.parse(date);
				long cha = currentDate.getTime() - launchDate.getTime();
				// Both dates are parsed from day-only strings, so the difference is whole days.
				// For example, a stored date one day back gives 86400000 ms and days = 1, so today
				// is stored; the same day gives 0, and a future date gives a negative value, so
				// nothing is written.
				long days = cha / 1000 / 60 / 60 / 24;

				if (days > 0) {
					WriteReadSD.writex(date, "launch", Constants.SYSTEM_DIR);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Re-read so the logged value reflects any write just made.
		launch = WriteReadSD.read("launch", Constants.SYSTEM_DIR);
		Log.i(TAG, "launch:" + launch);

		/*********************************************************************************************/
		SQLiteDatabase db_del = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getReadableDatabase();
		Cursor cu = db_del.query("EXP", null, null, null, null, null, null);
		// An empty EXP table gets one row of export column lists. Each list has 16 comma-separated
		// entries, with -1 filling unused slots, plus a tab separator, type TXT and head "1".
		if (cu.getCount() == 0) {
			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();
			// 商品
			va.put("expline", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
			// 库存
			va.put("expline_kc", "0,11,4,1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
			// 出库
			va.put("expline_ck", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
			// 盘点
			va.put("expline_pd", "0,12,1,3,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
			// 调拨
			va.put("expline_db", "0,13,1,3,4,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
			va.put("sep", "\t");
			va.put("type", "TXT");
			va.put("head", "1");
			dw.insert("EXP", null, va);
		} else {
			// The update has no where clause, so any row with an empty head sets head to "1" on
			// every EXP row.
			while (cu.moveToNext()) {
				String head = cu.getString(cu.getColumnIndex("head"));
				if (StringUtils.isEmpty(head)) {
					SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
					ContentValues va = new ContentValues();
					va.put("head", "1");
					dw.update("EXP", va, null, null);
				}
			}
		}
		cu.close();

		/*********************************************************************************************/
		String sqlString = "Select * from PRINT WHERE type=?";
		cu = db_del.rawQuery(sqlString, new String[] { "RK" });
		String s;
		if (cu.getCount() == 0) {
			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();

			va.put("type", "RK");
			va.put("sx", "0,1,5,-1,-1,-1,-1,-1,-1,-1,-1");
			va.put("gl", "5");
			va.put("bz", "备注xxx");
			va.put("ls", "1");
			va.put("tt", "广州xxx超市");
			va.put("kh", "1,3,11");
			va.put("size", "58mm");
			va.put("item", "");
			va.put("bz1", "");
			va.put("bz2", "");
			va.put("bz3", "");
			va.put("bz4", "");

			dw.insert("PRINT", null, va);
			// s is "58mm" in both branches and becomes the size for any CK, PD or DB row inserted
			// below.
			s = "58mm";

		} else {
			cu.moveToFirst();

			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			s = "58mm";
			// An existing RK row with a null kh gets the same "1,3,11" that a new RK row receives.
			String kh = cu.getString(cu.getColumnIndex("kh"));
			if (kh == null) {
				ContentValues va = new ContentValues();
				va.put("kh", "1,3,11");
				dw.update("PRINT", va, "type = ?", new String[] { "RK" });
			}
		}
		cu.close();

		String sqlString1 = "Select * from PRINT WHERE type=?";
		cu = db_del.rawQuery(sqlString1, new String[] { "CK" });
		// Same insert-if-missing check for CK, which gets its own sx, gl and kh defaults.
		if (cu.getCount() == 0) {
			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();
			va.put("type", "CK");
			va.put("sx", "0,1,6,-1,-1,-1,-1,-1,-1,-1,-1");
			va.put("gl", "6");
			va.put("bz", "备注xxx");
			va.put("ls", "1");
			va.put("tt", "广州xxx超市");
			va.put("kh", "3,5,6");
			va.put("size", s);
			va.put("item", "");
			va.put("bz1", "");
			va.put("bz2", "");
			va.put("bz3", "");
			va.put("bz4", "");

			dw.insert("PRINT", null, va);

		}
		cu.close();

		String sqlString2 = "Select * from PRINT WHERE type=?";
		cu = db_del.rawQuery(sqlString2, new String[] { "PD" });
		// PD and DB rows are inserted without a kh value.
		if (cu.getCount() == 0) {
			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();
			va.put("type", "PD");
			va.put("sx", "0,1,11,-1,-1,-1,-1,-1,-1,-1,-1");
			va.put("gl", "6");
			va.put("bz", "备注xxx");
			va.put("ls", "1");
			va.put("tt", "广州xxx超市");
			va.put("size", s);
			va.put("item", "");
			va.put("bz1", "");
			va.put("bz2", "");
			va.put("bz3", "");
			va.put("bz4", "");
			dw.insert("PRINT", null, va);
		}
		cu.close();

		String sqlString3 = "Select * from PRINT WHERE type=?";
		cu = db_del.rawQuery(sqlString3, new String[] { "DB" });
		if (cu.getCount() == 0) {
			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();
			va.put("type", "DB");
			va.put("sx", "0,1,11,-1,-1,-1,-1,-1,-1,-1,-1");
			va.put("gl", "6");
			va.put("bz", "备注xxx");
			va.put("ls", "1");
			va.put("tt", "广州xxx超市");
			va.put("size", s);
			va.put("item", "");
			va.put("bz1", "");
			va.put("bz2", "");
			va.put("bz3", "");
			va.put("bz4", "");
			dw.insert("PRINT", null, va);
		}
		cu.close();

		/****************************************** 申请ID，获取注册码 ***************************************************/
		// 读取设备ID
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// DeviceUtils is tried first, and Build.SERIAL is used when it returns null or blank text.
		androidIDReal = DeviceUtils.GetOnlyID(getApplicationContext());
		if (androidIDReal == null || androidIDReal.trim().length() == 0) {
			androidIDReal = Build.SERIAL;
		}

		System.out.println("唯一 IMEI：" + tm.getDeviceId());
		System.out.println("唯一 序列号：" + androidIDReal);

		// Fewer than 11 trimmed characters stops setup with a dialog that closes the activity. No
		// registration check runs and iniExpend is skipped.
		if (androidIDReal.trim().length() < 11) {
			new AlertDialog.Builder(log.this).setTitle(R.string.getIDwarn).setMessage(
					getString(R.string.getIDerr).toString() + "\n\n" + "ID:" + log.androidIDReal).setPositiveButton(
							R.string.getIDexit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							log.this.finish();
						}
					}).show();
			return;

		}

		// 读取注册信息
		Cursor cursor = db_del.query("ZC", null, null, null, null, null, null);
		// First run: one ZC row is inserted with today's date, a fixed mm placeholder, zcm set to
		// the device ID, flag "0" and a fresh 32-character u. A backup file is then named from a
		// dot plus the 16-character MD5 of u, holding the MD5 of the device ID.
		if (cursor.getCount() == 0) {
			try {
				cursor.close();
			} catch (Exception et) {
				et.printStackTrace();
			}
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new Date()); // 当前日期
			String uString = EncryptionUtil.getUUID32();

			SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
			ContentValues va = new ContentValues();
			va.put("d", date);
			va.put("mm", "@@@@@@@@");
			va.put("zcm", androidIDReal);
			va.put("flag", "0");
			va.put("u", uString);
			dw.insert("ZC", null, va);

			String f = "." + EncryptionUtil.getMD5_16bit(uString, false);
			WriteReadSD.writex(EncryptionUtil.getMD5(androidIDReal, false), f, Constants.BACKUP);

			// Characters 4 to 9 of u, six in all, come first, followed by the device ID from index
			// 6. For example, a 16-character device ID gives 6 + 10 = 16 characters.
			String P1 = uString.substring(4, 10);
			androidID = P1 + androidIDReal.substring(6);

			Intent intent = new Intent();// 创建Intent对象
			intent.setClass(log.this, Welcome.class);// 设置Intent描述信息
			// On first run the flow always goes to Welcome and isRes is not assigned.
			startActivity(intent);// 执行意图

		} else {
			// Only the first ZC row is read.
			cursor.moveToNext();
			String db_u = cursor.getString(cursor.getColumnIndex("u"));

			try {
				cursor.close();
			} catch (Exception et) {
				et.printStackTrace();
			}

			// If u is missing or not 32 characters long, a new device ID from GetOnlyID_NEW and a
			// new u replace zcm and u on every ZC row, because the where clause is null, and a new
			// backup file is written for the new u.
			if (db_u == null || db_u.length() != 32) {
				androidIDReal = DeviceUtils.GetOnlyID_NEW(getApplicationContext());
				String uString = EncryptionUtil.getUUID32();
				SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("u", uString);
				values.put("zcm", androidIDReal);
				dw.update("ZC", values, null, null);
				String f = "." + EncryptionUtil.getMD5_16bit(uString, false);
				WriteReadSD.writex(EncryptionUtil.getMD5(androidIDReal, false), f, Constants.BACKUP);
			} else {
				String f = "." + EncryptionUtil.getMD5_16bit(db_u, false);
				Text_of_output = "";
				// When the backup file named from the stored u is blank or absent, the same
				// regeneration of ID, u and backup file runs.
				Text_of_output = WriteReadSD.read(f, Constants.BACKUP);
				if (Text_of_output.trim().length() <= 0) {
					androidIDReal = DeviceUtils.GetOnlyID_NEW(getApplicationContext());
					String uString = EncryptionUtil.getUUID32();
					SQLiteDatabase dw = LoginOpenHelper.getInstance(log.this, Constants.DB_NAME).getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("u", uString);
					values.put("zcm", androidIDReal);
					dw.update("ZC", values, null, null);
					f = "." + EncryptionUtil.getMD5_16bit(uString, false);
					WriteReadSD.writex(EncryptionUtil.getMD5(androidIDReal, false), f, Constants.BACKUP);
				}
			}

			// Queried again so the values written just above are the ones compared.
			Cursor cursor1 = db_del.query("ZC", null, null, null, null, null, null);
			cursor1.moveToNext();

			// The code is derived from the stored zcm, not from androidIDReal, and substring(9,
			// 10) below needs at least 10 characters.
			String id = cursor1.getString(cursor1.getColumnIndex("zcm")).toString().trim();
			String P1 = cursor1.getString(cursor.getColumnIndex("u")).toString().trim().substring(4, 10);
			androidID = P1 + androidIDReal.substring(6);
			int len = 0;
			try {
				// CRC over the GBK bytes, reduced modulo 99. For example, 250 % 99 = 52. If
				// encoding fails, len stays 0 and the CRC text is "00".
				len = SYS.crc_r(id.getBytes(bm), id.getBytes(bm).length);
				len = len % 99;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// %02d pads to two digits, so 7 becomes "07".
			String crc = String.format("%02d", len);
			// The expected code is the character at index 1, the two CRC digits, and the
			// characters at 9, 5 and 6. For example, an ID beginning "ABCDEFGHIJ" with CRC "52"
			// gives "B52JFG".
			String pw_id_ZC = id.substring(1, 2) + crc + id.substring(9, 10) + id.substring(5, 6) + id.substring(6, 7);
			String pw_db_ZC = cursor1.getString(cursor1.getColumnIndex("mm")).toString().trim();
			if (pw_id_ZC.equals(pw_db_ZC)) {
				Intent intent = new Intent();
				isRes = true;
				try {
					cursor1.close();
				} catch (Exception et) {
					et.printStackTrace();
				}
				intent.setClass(log.this, YGDL.class);
				// CLEAR_TOP removes any activities above an existing YGDL in the task before
				// showing it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);// 执行意图
			} else {
				isRes = false;
				try {
					cursor1.close();
				} catch (Exception et) {
					et.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(log.this, Welcome.class);
				startActivity(intent);// 执行意图
			}
		}

		// Reached only when onCreate does not return early, so the flag migration waits for a
		// later successful start.
		iniExpend();
	}

	/**
	 * Returns the cached ID and fetches it again with GetOnlyID only when it is empty. Unlike
	 * onCreate, it has no Build.SERIAL fallback.
	 */
	private String getAndroidID() {
		Log.i(TAG, "getAndroidID");
		if (TextUtils.isEmpty(androidIDReal)) {
			androidIDReal = DeviceUtils.GetOnlyID(getApplicationContext());
			Log.e(TAG, "getAndroidID id丢失重新获取");
		}
		return androidIDReal;
	}

	/**
	 * 将之前的配置迁移到新的扩展配置，只初始化一次
	 */
	private void iniExpend() {
		// Runs only while EXPAND_INIT is false. Each older flag that is true sets its EXPAND_
		// counterpart, and a flag that is false leaves any existing EXPAND_ value as it is.
		if (!MMKVUtil.decodeBool("EXPAND_INIT", false)) {
			if (MMKVUtil.decodeBool("ADD_TIME_RK", false)) {
				MMKVUtil.encode("EXPAND_ADD_TIME_RK", true);
			}
			if (MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
				MMKVUtil.encode("EXPAND_ADD_TIME_CK", true);
			}
			if (MMKVUtil.decodeBool("BOX_SCAN", false)) {
				MMKVUtil.encode("EXPAND_BOX_SCAN", true);
			}
			// Uses the isAccount text read earlier in this run, which is blank when the file was
			// just created, so EXPAND_ACCOUNT is set only if the file held exactly "0".
			if ("0".equals(isAccount)) {
				MMKVUtil.encode("EXPAND_ACCOUNT", true);
			}
			if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
				MMKVUtil.encode("EXPAND_SPEAK_ZL", true);
			}
			if (MMKVUtil.decodeBool("DISCOUNT_CK", false)) {
				MMKVUtil.encode("EXPAND_DISCOUNT_CK", true);
			}

			// Written after all copies, so the migration is skipped on every later start.
			MMKVUtil.encode("EXPAND_INIT", true);
		}
	}

}
