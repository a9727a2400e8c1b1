/*
 * Opens the app's single SQLite database and creates every table when the file is first made.
 * getInstance keeps one helper per process. The title helper methods hand off to ZLDao and KHDao,
 * built with the stored application context.
 */
package com.example.jxc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库（版本 2，PDYKSummarizeActivity 以同一版本打开同一文件）。
 * 数量为 REAL，序号为自增 INTEGER，其余为 TEXT。
 */
public class LoginOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 2;
	/**
	 * The one shared helper. Every caller gets this same object.
	 */
	private static LoginOpenHelper instance;
	/** The application context, for the DAOs that keep the header tables. */
	private final Context context;

	private LoginOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
		this.context = context;
	}

	/**
	 * The name is used only on the first call. Later calls return the first helper, even if they
	 * pass a different name.
	 */
	public static synchronized LoginOpenHelper getInstance(Context context, String name) {
		if (instance == null) {
			// The application context is kept, so the helper never holds on to the Activity that
			// first asked for it.
			instance = new LoginOpenHelper(context.getApplicationContext(), name);
		}
		return instance;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not yet exist. All tables are
	 * created in this one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 注册
		db.execSQL("CREATE TABLE ZC(d TEXT, mm TEXT, zcm TEXT, flag TEXT, u TEXT)");
		// 导出设置（一行，BH=1）
		db.execSQL("CREATE TABLE EXP(BH INTEGER PRIMARY KEY AUTOINCREMENT, expline TEXT, expline_kc TEXT, expline_ck TEXT, "
				+ "expline_pd TEXT, expline_db TEXT, sep TEXT, type TEXT, head TEXT)");
		// 打印设置（每种单据一行）
		db.execSQL("CREATE TABLE PRINT(type TEXT, sx TEXT, gl TEXT, bz TEXT, ls TEXT, tt TEXT, kh TEXT, size TEXT, "
				+ "item TEXT, bz1 TEXT, bz2 TEXT, bz3 TEXT, bz4 TEXT)");
		// 商品资料及表头、属性
		db.execSQL("CREATE TABLE JBZL(INF1 TEXT, INF2 TEXT, INF3 TEXT, INF4 TEXT, INF5 TEXT, INF6 TEXT, INF7 TEXT, "
				+ "INF8 TEXT, INF9 TEXT, INF10 TEXT, INF11 TEXT)");
		// The title table has the same columns as JBZL, so a column's display name sits in the
		// column of the same name.
		db.execSQL("CREATE TABLE JBZLTitle(INF1 TEXT, INF2 TEXT, INF3 TEXT, INF4 TEXT, INF5 TEXT, INF6 TEXT, INF7 TEXT, "
				+ "INF8 TEXT, INF9 TEXT, INF10 TEXT, INF11 TEXT)");
		db.execSQL("CREATE TABLE JBZLAttrs(Barcode TEXT, Name TEXT, Item TEXT, Usable TEXT)");
		// 库存
		db.execSQL("CREATE TABLE KC(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, CK TEXT, KCNUM REAL, RKNUM REAL, CKNUM REAL)");
		// 入库、出库、盘点、调拨明细
		db.execSQL("CREATE TABLE RK(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, NUM REAL, CK TEXT, DH TEXT, TIME TEXT, "
				+ "YGBH TEXT, BZ1 TEXT, BZ2 TEXT, BZ3 TEXT)");
		db.execSQL("CREATE TABLE CK(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, NUM REAL, CK TEXT, DH TEXT, TIME TEXT, "
				+ "YGBH TEXT, BZ1 TEXT, SJ TEXT, BZ3 TEXT)");
		db.execSQL("CREATE TABLE PD(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, NUM REAL, CK TEXT, DH TEXT, TIME TEXT, "
				+ "YGBH TEXT, BZ3 TEXT, BZ6 TEXT)");
		// Two of the column names are non-ASCII and must be written exactly as they are in
		// queries.
		db.execSQL("CREATE TABLE DB(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, NUM REAL, 原仓库 TEXT, 目的仓库 TEXT, "
				+ "DH TEXT, TIME TEXT, YGBH TEXT, BZ3 TEXT)");
		// 单号索引
		db.execSQL("CREATE TABLE DHCX(BH INTEGER PRIMARY KEY AUTOINCREMENT, DH TEXT, Flag TEXT)");
		// 入库单、出库单
		db.execSQL("CREATE TABLE RKDJ(BH INTEGER PRIMARY KEY AUTOINCREMENT, DH TEXT, CK TEXT, YGBH TEXT, GYSBH TEXT, "
				+ "YFJE TEXT, SFJE TEXT, YHJE TEXT, QKJE TEXT, Remark TEXT, Time TEXT, isDel TEXT)");
		// CKDJ has no BH key, unlike RKDJ, so rows have no generated number.
		db.execSQL("CREATE TABLE CKDJ(DH TEXT, KHBH TEXT, STORE TEXT, YGBH TEXT, TIME TEXT, STATE TEXT, BZ TEXT)");
		// 供应商、客户、仓库及表头
		db.execSQL("CREATE TABLE GYS(GYSBH TEXT, Name TEXT, PinYin TEXT, DWDH TEXT, LXR TEXT, LXDH TEXT, QCQK TEXT, "
				+ "Mail TEXT, QQ TEXT, WeChat TEXT, Remark TEXT, Addr TEXT)");
		db.execSQL("CREATE TABLE GYSTitle(GYSBH TEXT, Name TEXT, PinYin TEXT, DWDH TEXT, LXR TEXT, LXDH TEXT, QCQK TEXT, "
				+ "Mail TEXT, QQ TEXT, WeChat TEXT, Remark TEXT, Addr TEXT)");
		db.execSQL("CREATE TABLE KH(KHBH TEXT, NAME TEXT, PINGYIN TEXT, COMPANY TEXT, OFFICE TEXT, PHONE TEXT, "
				+ "ADDRESS TEXT, EMAIL TEXT, QQ TEXT, WECHAT TEXT, BZ1 TEXT, BZ2 TEXT)");
		db.execSQL("CREATE TABLE KHTitle(KHBH TEXT, NAME TEXT, PINGYIN TEXT, COMPANY TEXT, OFFICE TEXT, PHONE TEXT, "
				+ "ADDRESS TEXT, EMAIL TEXT, QQ TEXT, WECHAT TEXT, BZ1 TEXT, BZ2 TEXT)");
		db.execSQL("CREATE TABLE STORE(STORE TEXT, ADDR TEXT, BZ TEXT)");
		db.execSQL("CREATE TABLE STORETitle(STORE TEXT, ADDR TEXT)");
		// 上传队列
		db.execSQL("CREATE TABLE SENT(BH INTEGER PRIMARY KEY AUTOINCREMENT, BAR TEXT, ISsent TEXT, CODE TEXT)");
		// 员工
		db.execSQL("CREATE TABLE YGZL(YGBH TEXT, YGXM TEXT, YGMM TEXT)");
		// 流水号
		db.execSQL("CREATE TABLE SerialDH(type TEXT, prefix TEXT, figures INTEGER, current INTEGER)");
		// 图片操作记录
		db.execSQL("CREATE TABLE ImgLog(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, md5 TEXT, createTime TEXT, "
				+ "updateTime TEXT, operation TEXT, result TEXT, state INTEGER)");
	}

	/**
	 * Empty: when VERSION rises, existing tables are left as they are and onCreate is not run
	 * again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存商品表头：先清空 JBZLTitle，再把键 0 … 10 存为 INF1 … INF11（同 ZLDao）
	 */
	public void insertJBZLTitle(HashMap<Integer, String> title) {
		// A new DAO is built for each call, so no DAO state is carried between calls.
		new ZLDao(context).insertJBZLTitle(title);
	}

	/**
	 * 商品表头 INF1 … INF11，没有表头时为空列表（同 ZLDao）
	 */
	public ArrayList<String> serarchJBZLTitle() {
		return new ZLDao(context).serarchJBZLTitle();
	}

	/**
	 * 保存客户表头：先清空 KHTitle，再把键 0 … 11 存为 KHBH … BZ2（同 KHDao）
	 */
	public void insertKHTitle(HashMap<Integer, String> title) {
		new KHDao(context).insertKHTitle(title);
	}

	/**
	 * 客户表头 KHBH … BZ2，没有表头时为空列表（同 KHDao）
	 */
	public ArrayList<String> serarchKHTitle() {
		return new KHDao(context).serarchKHTitle();
	}
}
