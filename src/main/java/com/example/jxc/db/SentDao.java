/*
 * Builds delimited text records for several kinds of entries and queues each one as a row of the
 * SQLite table SENT, with the record in BAR, a state in ISsent and an encoding marker in CODE.
 * Each insert method except insert(String) passes its text fields to checkCHR. If any field holds
 * a separator or one of two box characters, or the code mode read at construction equals
 * "CODE_MODE_BASE64", most fields go through Base64Util.encode and CODE is "base64"; otherwise the
 * fields are joined as given and CODE is "normal". queryFirst hands out a row in state "1",
 * updateState and delete act on a row by its BH key, and resetUpload puts every row back to "1".
 * Exceptions inside the database steps are printed and turned into a default result such as -1, 0,
 * null or an empty list.
 */
package com.example.jxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.entity.Sent;
import com.example.jxc.utils.Base64Util;
import com.example.jxc.utils.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SentDao {

    private static final String TAG = "SentDao";
    /**
     * Source of database handles, set in the constructor for the database named by
     * Constants.DB_NAME and not reassigned anywhere in this class.
     */
    private LoginOpenHelper helper = null;

    /**
     * Copied from SysApplication once, when the DAO is built, so a later change to the
     * application's code mode is not seen by this instance. It is compared against the literal
     * "CODE_MODE_BASE64" to force Base64 output even when no field holds a separator.
     */
    private String codeMode = "";//编码模式

    /**
     * Written to the CODE column by the typed insert methods: "base64" when the fields in BAR went
     * through Base64Util.encode, "normal" when they were joined as given.
     */
    public static final String CODE_base64 = "base64";
    public static final String CODE_normal = "normal";

    /**
     * SysApplication.getInstance() must already return the application object here, because the
     * code mode is read now rather than on each insert.
     */
    public SentDao(Context context) {
        helper = LoginOpenHelper.getInstance(context, Constants.DB_NAME);
        codeMode = SysApplication.getInstance().getCodeMode();
    }

    /**
     * Queues an already built string as it is, with no separator check, no encoding and no CODE
     * value. Returns the new row id, or -1 when SQLiteDatabase.insert reports an error or an
     * exception is caught.
     */
    public long insert(String bar) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", bar);
            cv.put("ISsent", "1");//默认值为未上传
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds an RK record: three header fields joined by "-", then "|", then five body values
     * joined by ",". In normal mode, DH "A1", CK "W1", GYS "G7", bc "690123", sl "2", sj "9.5", bz
     * "note" and jjly "0" give "RK-A1-W1-G7|690123,2,9.5,note,0". Only DH, CK, GYS, bc and bz are
     * checked and encoded; sl, sj and jjly are appended raw in both modes.
     */
    public long insertRK(String DH, String CK, String GYS, String bc, String sl, String sj, String bz, String jjly) {
        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(GYS) || checkCHR(bc) || checkCHR(bz))
            flagCHR = true;

        // One separator in any checked field switches all checked fields to Base64 together, so
        // those positions are either all encoded or all plain. For example, bz "a,b" joined as
        // given would add a comma and shift jjly one place to the right.
        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "RK-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "-"
                        + Base64Util.encode(GYS) + "|"
                        + Base64Util.encode(bc) + ","
                        + sl + ","
                        + sj + ","
                        + Base64Util.encode(bz) + ","
                        + jjly;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "RK-"
                    + DH + "-"
                    + CK + "-"
                    + GYS + "|"
                    + bc + ","
                    + sl + ","
                    + sj + ","
                    + bz + ","
                    + jjly;
        }
        // Both log lines use the "rkString" label whatever the record kind. Every typed insert
        // method logs this way before writing.
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            // The handle is fetched from helper on each call and is not closed here. The write
            // adds one SENT row with BAR, ISsent "1" and CODE, and returns its row id or -1.
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same as the eight-argument insertRK, with bz6 appended after ",,," so that two empty values
     * sit between jjly and bz6. For example, jjly "0" and bz6 "x" end the record with ",0,,,x".
     * bz6 is also checked and, in Base64 mode, encoded.
     */
    public long insertRK(String DH, String CK, String GYS, String bc, String sl, String sj, String bz, String jjly, String bz6) {
        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(GYS) || checkCHR(bc) || checkCHR(bz) || checkCHR(bz6))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "RK-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "-"
                        + Base64Util.encode(GYS) + "|"
                        + Base64Util.encode(bc) + ","
                        + sl + ","
                        + sj + ","
                        + Base64Util.encode(bz) + ","
                        + jjly + ",,,"
                        + Base64Util.encode(bz6);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "RK-"
                    + DH + "-"
                    + CK + "-"
                    + GYS + "|"
                    + bc + ","
                    + sl + ","
                    + sj + ","
                    + bz + ","
                    + jjly + ",,,"
                    + bz6;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a CK record: DH, CK and KHBH joined by "-", then "|", then BC, SL, SJ, YGBH, lx and
     * JFL joined by ",". JFL is a byte, so concatenation writes its decimal value; for example,
     * (byte) 3 appends "3". SL, SJ, lx and JFL are neither checked nor encoded in either mode.
     */
    public long insertCK(String DH, String CK, String KHBH, String BC, String SL, String SJ, String YGBH, String lx, byte JFL) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(KHBH) || checkCHR(BC) || checkCHR(YGBH))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "CK-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "-"
                        + Base64Util.encode(KHBH) + "|"
                        + Base64Util.encode(BC) + ","
                        + SL + ","
                        + SJ + ","
                        + Base64Util.encode(YGBH) + ","
                        + lx + ","
                        + JFL;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "CK-"
                    + DH + "-"
                    + CK + "-"
                    + KHBH + "|"
                    + BC + ","
                    + SL + ","
                    + SJ + ","
                    + YGBH + ","
                    + lx + ","
                    + JFL;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Extends the nine-argument insertCK with BZ after ",,,", leaving two empty values between JFL
     * and BZ. BZ joins the separator check and is encoded in Base64 mode.
     */
    public long insertCK(String DH, String CK, String KHBH, String BC, String SL, String SJ, String YGBH, String lx, byte JFL, String BZ) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(KHBH) || checkCHR(BC) || checkCHR(YGBH) || checkCHR(BZ))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "CK-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "-"
                        + Base64Util.encode(KHBH) + "|"
                        + Base64Util.encode(BC) + ","
                        + SL + ","
                        + SJ + ","
                        + Base64Util.encode(YGBH) + ","
                        + lx + ","
                        + JFL + ",,,"
                        + Base64Util.encode(BZ);//备注
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "CK-"
                    + DH + "-"
                    + CK + "-"
                    + KHBH + "|"
                    + BC + ","
                    + SL + ","
                    + SJ + ","
                    + YGBH + ","
                    + lx + ","
                    + JFL + ",,,"
                    + BZ;//备注
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a PD record with only two header fields, DH and CK, before "|". In normal mode, DH
     * "A1", CK "W1", BC "690123", SL "5", SJ "9.5" and YGBH "E01" give
     * "PD-A1-W1|690123,5,9.5,E01". SL and SJ stay raw in both modes.
     */
    public long insertPD(String DH, String CK, String BC, String SL, String SJ, String YGBH) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(BC) || checkCHR(YGBH))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "PD-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "|"
                        + Base64Util.encode(BC) + ","
                        + SL + ","
                        + SJ + ","
                        + Base64Util.encode(YGBH);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "PD-"
                    + DH + "-"
                    + CK + "|"
                    + BC + ","
                    + SL + ","
                    + SJ + ","
                    + YGBH;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The record prefix is "YK-", with CK1 and CK2 as the second and third header fields. For
     * example, DH "A1", CK1 "W1" and CK2 "W2" give the header "YK-A1-W1-W2|", followed by BC, SL,
     * SJ and YGBH joined by ",".
     */
    public long insertDB(String DH, String CK1, String CK2, String BC, String SL, String SJ, String YGBH) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK1) || checkCHR(CK2) || checkCHR(BC) || checkCHR(YGBH))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "YK-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK1) + "-"
                        + Base64Util.encode(CK2) + "|"
                        + Base64Util.encode(BC) + ","
                        + SL + ","
                        + SJ + ","
                        + Base64Util.encode(YGBH);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "YK-"
                    + DH + "-"
                    + CK1 + "-"
                    + CK2 + "|"
                    + BC + ","
                    + SL + ","
                    + SJ + ","
                    + YGBH;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a UD record with no header part: "UD|" followed by eleven values joined by ",". Every
     * value is checked, and in Base64 mode every value is encoded, so none is left raw.
     */
    public long insertZL(String BC, String MC, String PinYin, String JLDW, String DWBC, String WFSLDW, String SPSX, String JHJ, String LSJ, String KCYJ, String KCECSJ) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(BC) || checkCHR(MC) || checkCHR(PinYin) || checkCHR(JLDW) || checkCHR(DWBC) || checkCHR(WFSLDW) || checkCHR(SPSX) || checkCHR(JHJ) || checkCHR(LSJ) || checkCHR(KCYJ) || checkCHR(KCECSJ))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "UD|"
                        + Base64Util.encode(BC) + ","
                        + Base64Util.encode(MC) + ","
                        + Base64Util.encode(PinYin) + ","
                        + Base64Util.encode(JLDW) + ","
                        + Base64Util.encode(DWBC) + ","
                        + Base64Util.encode(WFSLDW) + ","
                        + Base64Util.encode(SPSX) + ","
                        + Base64Util.encode(JHJ) + ","
                        + Base64Util.encode(LSJ) + ","
                        + Base64Util.encode(KCYJ) + ","
                        + Base64Util.encode(KCECSJ);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "UD|"
                    + BC + ","
                    + MC + ","
                    + PinYin + ","
                    + JLDW + ","
                    + DWBC + ","
                    + WFSLDW + ","
                    + SPSX + ","
                    + JHJ + ","
                    + LSJ + ","
                    + KCYJ + ","
                    + KCECSJ;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a UDGYS record from twelve caller values plus the current time, all joined by ","
     * after "UDGYS|". All twelve caller values are checked. In Base64 mode all thirteen values,
     * the time included, are encoded.
     */
    public long insertGYS(String GYSBH, String Name, String PinYin, String DWDH, String LXR, String LXDH, String QCQK, String Mail, String QQ, String WeChat, String Remark, String Addr) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(GYSBH) || checkCHR(Name) || checkCHR(PinYin) || checkCHR(DWDH) || checkCHR(LXR) || checkCHR(LXDH) || checkCHR(QCQK) || checkCHR(Mail) || checkCHR(QQ) || checkCHR(WeChat) || checkCHR(Remark) || checkCHR(Addr))
            flagCHR = true;
        // Taken when the record is built, not when the row is later read. It is not passed to
        // checkCHR, so its characters never force Base64 mode on their own.
        String timeString = TimeUtil.getFormatTimeSFM();//获取系统时间
        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "UDGYS|"
                        + Base64Util.encode(GYSBH) + ","
                        + Base64Util.encode(Name) + ","
                        + Base64Util.encode(PinYin) + ","
                        + Base64Util.encode(DWDH) + ","
                        + Base64Util.encode(LXR) + ","
                        + Base64Util.encode(LXDH) + ","
                        + Base64Util.encode(QCQK) + ","
                        + Base64Util.encode(Mail) + ","
                        + Base64Util.encode(QQ) + ","
                        + Base64Util.encode(WeChat) + ","
                        + Base64Util.encode(Remark) + ","
                        + Base64Util.encode(Addr) + ","
                        + Base64Util.encode(timeString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "UDGYS|"
                    + GYSBH + ","
                    + Name + ","
                    + PinYin + ","
                    + DWDH + ","
                    + LXR + ","
                    + LXDH + ","
                    + QCQK + ","
                    + Mail + ","
                    + QQ + ","
                    + WeChat + ","
                    + Remark + ","
                    + Addr + ","
                    + timeString;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a UDKH record of twelve values joined by "," after "UDKH|"; every value is checked
     * and, in Base64 mode, encoded. In normal mode, KHBH "K1" and NAME "N1" with the other ten
     * values empty give "UDKH|K1,N1" followed by ten commas.
     */
    public long insertKH(String KHBH, String NAME, String PINGYIN, String COMPANY, String OFFICE, String PHONE, String ADDRESS, String EMAIL, String QQ, String WECHAT, String BZ1, String BZ2) {

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(KHBH) || checkCHR(NAME) || checkCHR(PINGYIN) || checkCHR(COMPANY) || checkCHR(OFFICE) || checkCHR(PHONE) || checkCHR(ADDRESS) || checkCHR(EMAIL) || checkCHR(QQ) || checkCHR(WECHAT) || checkCHR(BZ1) || checkCHR(BZ2))
            flagCHR = true;
        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "UDKH|"
                        + Base64Util.encode(KHBH) + ","
                        + Base64Util.encode(NAME) + ","
                        + Base64Util.encode(PINGYIN) + ","
                        + Base64Util.encode(COMPANY) + ","
                        + Base64Util.encode(OFFICE) + ","
                        + Base64Util.encode(PHONE) + ","
                        + Base64Util.encode(ADDRESS) + ","
                        + Base64Util.encode(EMAIL) + ","
                        + Base64Util.encode(QQ) + ","
                        + Base64Util.encode(WECHAT) + ","
                        + Base64Util.encode(BZ1) + ","
                        + Base64Util.encode(BZ2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "UDKH|"
                    + KHBH + ","
                    + NAME + ","
                    + PINGYIN + ","
                    + COMPANY + ","
                    + OFFICE + ","
                    + PHONE + ","
                    + ADDRESS + ","
                    + EMAIL + ","
                    + QQ + ","
                    + WECHAT + ","
                    + BZ1 + ","
                    + BZ2;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds the shortest record, "UDStore|" plus two values. In normal mode, STORE "S1" and ADDR
     * "Road 5" give "UDStore|S1,Road 5".
     */
    public long insertSTORE(String STORE, String ADDR) {//门店资料上传

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(STORE) || checkCHR(ADDR))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "UDStore|"
                        + Base64Util.encode(STORE) + ","
                        + Base64Util.encode(ADDR);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "UDStore|"
                    + STORE + ","
                    + ADDR;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The record order differs from the parameter order: GYSBH is the third header field, and YGBH
     * comes last, after Time. In normal mode, DH "D1", CK "W1", GYSBH "G7", amounts 100, 80, 5 and
     * 15, Remark "ok", Time "12:00" and YGBH "E01" give "RKDJ-D1-W1-G7|100,80,5,15,ok,12:00,E01".
     * Only DH, CK, YGBH, GYSBH and Remark are checked, but in Base64 mode the four amounts and
     * Time are encoded too.
     */
    public long insertRKDJ(String DH, String CK, String YGBH, String GYSBH, String YFJE, String SFJE, String YHJE, String QKJE, String Remark, String Time) {//入库单据

        String ResultBar, code;
        boolean flagCHR = false;
        if (checkCHR(DH) || checkCHR(CK) || checkCHR(YGBH) || checkCHR(GYSBH) || checkCHR(Remark))
            flagCHR = true;

        if (flagCHR || codeMode.equals("CODE_MODE_BASE64")) {
            code = CODE_base64;
            ResultBar = null;
            try {
                ResultBar = "RKDJ-"
                        + Base64Util.encode(DH) + "-"
                        + Base64Util.encode(CK) + "-"
                        + Base64Util.encode(GYSBH) + "|"
                        + Base64Util.encode(YFJE) + ","
                        + Base64Util.encode(SFJE) + ","
                        + Base64Util.encode(YHJE) + ","
                        + Base64Util.encode(QKJE) + ","
                        + Base64Util.encode(Remark) + ","
                        + Base64Util.encode(Time) + ","
                        + Base64Util.encode(YGBH);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            code = CODE_normal;
            ResultBar = "RKDJ-"
                    + DH + "-"
                    + CK + "-"
                    + GYSBH + "|"
                    + YFJE + ","
                    + SFJE + ","
                    + YHJE + ","
                    + QKJE + ","
                    + Remark + ","
                    + Time + ","
                    + YGBH;
        }
        Log.i(TAG, "rkString:" + ResultBar);
        Log.i(TAG, "code:" + code);

        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BAR", ResultBar);
            cv.put("ISsent", "1");//默认值为未上传
            cv.put("CODE", code);
            id = db.insert("SENT", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns one row whose ISsent is "1", or null when there is none or the query fails. The SQL
     * has no ORDER BY, so it does not fix which of several pending rows comes back. A row stays
     * eligible until updateState gives it another state or delete removes it.
     */
    public Sent queryFirst() {
        Sent sent = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = "SELECT * FROM SENT WHERE ISsent = ? limit 1";
            String[] params = new String[]{"1"};
            cursor = db.rawQuery(sql, params);
            // moveToFirst returns false on an empty result, which leaves sent null.
            if (cursor.moveToFirst()) {
                sent = new Sent();
                sent.setBh(cursor.getLong(cursor.getColumnIndex("BH")));
                sent.setBar(cursor.getString(cursor.getColumnIndex("BAR")));
                sent.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                sent.setState(cursor.getString(cursor.getColumnIndex("ISsent")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database handle stays open for later calls.
            if (db != null && cursor != null) {
                cursor.close();
            }
        }
        return sent;
    }

    /**
     * Sets ISsent on the row whose BH equals bh, with the key bound as text. Nothing is returned,
     * so a missing row and a caught exception look the same to the caller. A null bh becomes the
     * text "null" and matches no row.
     */
    public void updateState(Long bh, String state) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ISsent", state);
            String where = "BH = ?";
            String[] whereValue = {bh + ""};
            db.update(" SENT", values, where, whereValue);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the row with key bh. Returns the number of rows removed, 0 when none matched, or -1
     * when an exception was caught.
     */
    public int delete(Long bh) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String where = "BH = ?";
            String[] whereValue = {bh + ""};
            result = db.delete(" SENT", where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts rows in state "2" by running the full select and reading Cursor.getCount. Returns 0
     * when nothing matches or the query fails.
     */
    public int countState2() {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            String sql = "SELECT * FROM SENT WHERE ISsent = ?";
            String[] params = new String[]{"2"};
            c = db.rawQuery(sql, params);
            result = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns every row in state "2" as a Sent object, in cursor order. The list is created before
     * the query, so the result is never null. It is empty when nothing matches, and if an
     * exception stops the loop it holds the rows read so far.
     */
    public List<Sent> listState2() {
        List<Sent> sentList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = "SELECT * FROM SENT WHERE ISsent = ?";
            String[] params = new String[]{"2"};
            cursor = db.rawQuery(sql, params);
            // A new cursor sits before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                Sent sent = new Sent();
                sent.setBh(cursor.getLong(cursor.getColumnIndex("BH")));
                sent.setBar(cursor.getString(cursor.getColumnIndex("BAR")));
                sent.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                sent.setState(cursor.getString(cursor.getColumnIndex("ISsent")));
                sentList.add(sent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && cursor != null) {
                cursor.close();
            }
        }
        return sentList;
    }

    public void resetUpload() {//重置为未上传
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ISsent", "1");
            // A null where clause updates every row, including rows in state "2" and rows already
            // at "1", so queryFirst can return any of them again.
            db.update("SENT", values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the text holds "-", "|", ",", "□" or "■". The first three are the
     * separators the insert methods use to join fields, so a value holding one would change how
     * the joined record splits. A null argument throws NullPointerException; the insert methods
     * call this before their try blocks, so that exception reaches their caller and no row is
     * written.
     */
    private boolean checkCHR(String string) {
        if ((string.indexOf("-") != -1) || (string.indexOf("|") != -1) || (string.indexOf(",") != -1)||(string.indexOf("□")!=-1)||(string.indexOf("■")!=-1))
            return true;//检查是否有特殊字符
        else
            return false;
    }

}
