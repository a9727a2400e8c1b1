package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.CKDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.SentDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Outbound scan screen. Each accepted scan writes the outbound row, the order number, the stock
 * change, the document header and a pending-upload row, then resets the entry fields for the next
 * scan.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback {


    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String khBH = "";
    private String khCompany = "";
    private String rkNum = "";

    private String sjString = "";
    private String SJGS = "";
    private String isCUT = "";


    private Context mContext;
    private EditText et_barcode;
    private EditText et_ck;
    private EditText et_dh;
    private EditText et_num;
    private EditText et_sj;
    private Button btn_send;
    private Button btn_photo_zl;
    private EditText et_kh;

    private TextView tv_query_data;
    private TextView tv_state;
    private TextView tv_yrNum;
    private TextView tv_kcNum;

    private TabHost tabHost;
    private TabMXFragment tabMXFragment;

    /**
     * These flags let one send pass skip a range check after the user picks "continue" in the
     * warning dialog. They are cleared only at the end of a completed save, so a flag set in one
     * pass stays set if a later check stops that pass.
     */
    private boolean ignoreReScan = false;
    private boolean ignorePriceRange = false;
    private boolean ignoreNumRange = false;

    Handler myHandler;

    /**
     * Picks colours by matching the text against known state strings. Any other text is shown in
     * the accent colour on a transparent background.
     */
    private void setState(String state) {
        if (state.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline)) || state.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(state);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(state);
        }
    }

    /**
     * "0" shows the local-data label on red, "2" the online label on green, and any other value
     * hides the label.
     */
    private void setQueryDataMode(String mode) {
        if (mode.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (mode.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True shows both counters in the accent (red) colour, false in green.
     */
    private void setYRNumKCNum(boolean b) {
        if (b) {//为真--红色
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Returns the stored customer code when the field still shows the display form
     * "company(code)". Otherwise it returns the typed text as the code. For example, with
     * khCompany "A" and khBH "K01", "A(K01)" gives "K01" and "K02" gives "K02". An empty field
     * gives "".
     */
    private String getKHBH() {
        String khbh = "";
        if (!TextUtils.isEmpty(et_kh.getText().toString().trim())) {
            if (et_kh.getText().toString().trim().equals(khCompany + "(" + khBH + ")")) {
                khbh = khBH;
            } else {
                khbh = et_kh.getText().toString().trim();
            }
        }
        return khbh;
    }

    /**
     * Saves one outbound scan of barString. Validation runs before any write, so an early return
     * leaves the database untouched.
     */
    private void CK() {
        ckString = et_ck.getText().toString().trim();
        dhString = et_dh.getText().toString().trim();
        rkNum = et_num.getText().toString().trim();
        sjString = et_sj.getText().toString().trim();

        Log.i("CKScanActivity", "barString:" + barString);
        Log.i("CKScanActivity", "ckString:" + ckString);
        Log.i("CKScanActivity", "dhString:" + dhString);
        Log.i("CKScanActivity", "rkNum:" + rkNum);
        Log.i("CKScanActivity", "sjString:" + sjString);

        String time = "";
        // SJGS "1" uses the time format from getFormatTimeSFM, and any other value uses
        // getFormatTime.
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //获取销售价格4位小数
        try {
            // A price that cannot be parsed becomes "0.00", so the parseDouble for the range check
            // below never sees bad text.
            sjString = "" + DecimalFormatUtil.getDecimal4(Double.valueOf(sjString.trim()));
        } catch (Exception e) {
            sjString = "0.00";
        }

        if (MMKVUtil.decodeBool("NEED_KH", false) && StringUtils.isEmpty(getKHBH())) {
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_kh)
                    .setPositiveButton(R.string.S, null).show();
            return;
        }
        //售价是否允许为0
        if (!MMKVUtil.decodeBool("SELLING_PRICE_ZERO",  true)) {
            if (DoubleUtils.isZero(sjString)) {
                MainActivity.playError(mContext);
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_selling_price_zero)
                        .setPositiveButton(R.string.S, null).show();
                return;
            }
        }

        Double num = Double.parseDouble(sjString);
        // The default limits are -100000 to 100000 when none are stored.
        if (!ignorePriceRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -1E5)
                || num > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 1E5))) {
            MainActivity.playError(mContext);
            // In this case the dialog only has an OK button, so it cannot be overridden.
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_price_too_big).setPositiveButton(R.string.S, null).create()
                        .show();
                return;
            }
            String temp = getString(R.string.MAX_LENGTH_PRICE) + "\n"
                    + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -1E5)) + "\n"
                    + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 1E5)) + "\n\n"
                    + getString(R.string.scan_dialog_price) + ":" + et_sj.getText().toString().trim();
            new AlertDialog.Builder(mContext).setTitle(
                    getString(R.string.scan_dialog_too_big)).setIcon(R.drawable.login_error_icon).setMessage(temp)
                    .setPositiveButton(getString(R.string.scan_dialog_continue_input),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Log.e("价格处理中", "继续录入");
                                    // Sets the flag and clicks send again, so the next pass skips
                                    // the price range check.
                                    ignorePriceRange = true;
                                    btn_send.performClick();
                                }
                            })
                    .setNegativeButton(getString(R.string.sys_cancel), null).show();
            return;
        }

        num = Double.parseDouble(rkNum);
        if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -1E5)
                || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 1E5))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null).create()
                        .show();
                return;
            }

            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n"
                    + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -1E5)) + "\n"
                    + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 1E5)) + "\n\n"
                    + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big)
                    .setIcon(R.drawable.login_error_icon).setMessage(temp)
                    .setPositiveButton(R.string.scan_dialog_continue_input,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Log.e("数量处理中", "继续录入");
                                    // Same re-send pattern for the quantity range.
                                    ignoreNumRange = true;
                                    btn_send.performClick();
                                }
                            })
                    .setNegativeButton(R.string.sys_cancel, null).show();
            return;
        }

        //1.保存仓库
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE",  "DATA_MODE_SUMMARY"))) {
            new CKDao(mContext).insertOrUpdate2(barString, getKHBH(), ckString, dhString, rkNum, time, SysApplication.getInstance()
                    .getYG(), sjString);
        } else {
            new CKDao(mContext).insert2(barString, getKHBH(), ckString, dhString, rkNum, time, SysApplication.getInstance().getYG(),
                    sjString);
        }
        //2.更新单号
        new DHCXDao(mContext).insertOrUpdate("CK", dhString);
        //3.更新库存
        new KCDao(mContext).insertOrUpdate(barString, ckString, "0", rkNum);
        //4.保存到单据中去
        ContentValues values = new ContentValues();
        values.put("DH", dhString);
        values.put("KHBH", getKHBH());
        values.put("STORE", ckString);
        values.put("YGBH", SysApplication.getInstance().getYG());
        if (new CKDJDao(mContext).insertOrUpdate(values)) {
            Log.i("CKScanActivity", "保存到单据信息");
        }
        //5.保存到待传数据库中
        byte pricesure = 1;
        if (sjString.trim().equals("0")) {
            pricesure = 0;
        }
        isCUT.equals("0");
        // Both the expansion switch and the feature switch must be on. If no base record exists
        // for the barcode, one is created with empty fields and "0" in the sixth and seventh
        // places. Otherwise the existing fields are kept and only the time is refreshed. Each
        // change is also queued for upload.
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false) && MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl == null) {
                new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "", "",
                        TimeUtil.getFormatTimeSFM(), "");
                new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", "", TimeUtil.getFormatTimeSFM(), "");
            } else {
                new ZLDao(mContext).insertOrUpdate(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
                new SentDao(mContext).insertZL(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
            }
            searchINF(barString);
        }

        //保存待传数据(售价为0时标志为0)
        new SentDao(mContext).insertCK(dhString, ckString, getKHBH(), barString, rkNum, time, SysApplication.getInstance().getYG(),
                sjString, pricesure);
        // The SPEAK_ZL setting, or isSpeakKC, selects playSuccess1OK. Otherwise playSuccessOK is
        // played.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            MainActivity.playSuccess1OK(mContext);
        } else {
            if (isSpeakKC()) {
                MainActivity.playSuccess1OK(mContext);
            } else {
                MainActivity.playSuccessOK(mContext);
            }
        }
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));

        //6.扫描完成,设置焦点
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString())
                - Double.valueOf(rkNum)));//减少库存
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString())
                + Double.valueOf(rkNum)));//增加已入库数量
        myHandler.sendEmptyMessage(0);
        // The last barcode stays visible as a hint after the field is cleared.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");
        // In the warehouse-then-barcode cycle, the warehouse field is cleared and focused so the
        // next scan starts there.
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false) && MMKVUtil.decodeString("CYCLE_MODE",  "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
            et_ck.setHint(et_ck.getText().toString().trim());
            et_ck.setText("");
            et_ck.requestFocus();
        } else {
            et_barcode.requestFocus();
        }

        isCUT.equals("0");
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CK", false)){
            btn_photo_zl.performClick();
        }
        ScanCountUtil.up();
        solvePrintBQ(barString);
        // The override flags are reset here, after a completed save, so the next scan is checked
        // against the ranges again.
        ignoreReScan = false;
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
        ignorePriceRange = false;
        Log.i("CKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("CKScanActivity", "ignoreNumRange:" + ignoreNumRange);
    }

    /**
     * Saves one barcode split across stores, with one row per batch entry. The price comes from
     * the caller and replaces the price field. This path checks the customer and zero price, but
     * not the price or quantity limits.
     */
    private void solveBatch(List<KcBatchDto> list, String price) {
        dhString = et_dh.getText().toString().trim();
        et_sj.setText(price);
        sjString = price;

        Log.i("CKScanActivity", "dhString:" + dhString);
        Log.i("CKScanActivity", "sjString:" + sjString);

        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //获取销售价格4位小数
        try {
            sjString = "" + DecimalFormatUtil.getDecimal4(Double.valueOf(sjString.trim()));
        } catch (Exception e) {
            sjString = "0.00";
        }
        if (MMKVUtil.decodeBool("NEED_KH", false) && StringUtils.isEmpty(getKHBH())) {
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_kh)
                    .setPositiveButton(R.string.S, null).show();
            return;
        }
        //售价是否允许为0
        if (!MMKVUtil.decodeBool("SELLING_PRICE_ZERO",  true)) {
            if (DoubleUtils.isZero(sjString)) {
                MainActivity.playError(mContext);
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_selling_price_zero)
                        .setPositiveButton(R.string.S, null).show();
                return;
            }
        }
        //更新单号
        new DHCXDao(mContext).insertOrUpdate("CK", dhString);
        // Each entry writes its own outbound row, stock change and pending-upload row for its own
        // store and quantity. With an empty list none of these are written, but the header, sound
        // and reset below still run.
        for (KcBatchDto dto : list) {
            //一条条保存
            //1.保存仓库
            if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE",  "DATA_MODE_SUMMARY"))) {
                new CKDao(mContext).insertOrUpdate2(barString, getKHBH(), dto.getStore(), dhString, dto.getNum(), time, SysApplication
                        .getInstance().getYG(), sjString);
            } else {
                new CKDao(mContext).insert2(barString, getKHBH(), dto.getStore(), dhString, dto.getNum(), time,
                        SysApplication.getInstance().getYG(), sjString);
            }

            //2.更新库存
            new KCDao(mContext).insertOrUpdate(barString, dto.getStore(), "0", dto.getNum());

            //3.保存到待传数据库中
            byte pricesure = 1;
            // Same rule as the single scan: the flag is 0 only for the exact text "0".
            if (sjString.trim().equals("0")) {
                pricesure = 0;
            }

            new SentDao(mContext).insertCK(dhString, dto.getStore(), getKHBH(), barString, dto.getNum(), time, SysApplication.getInstance().getYG(),
                    sjString, pricesure);
        }
        //保存到单据中去
        ContentValues values = new ContentValues();
        values.put("DH", dhString);
        values.put("KHBH", getKHBH());
        // The header is written with an empty "CK" value because the entries can span several
        // stores.
        values.put("CK", "");
        values.put("YGBH", SysApplication.getInstance().getYG());
        if (new CKDJDao(mContext).insertOrUpdate(values)) {
            Log.i("CKScanActivity", "保存到单据信息");
        }
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false) && MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl == null) {
                new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "", "",
                        TimeUtil.getFormatTimeSFM(), "");
                new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", "", TimeUtil.getFormatTimeSFM(), "");
            } else {
                new ZLDao(mContext).insertOrUpdate(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
                new SentDao(mContext).insertZL(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
            }
            searchINF(barString);
        }

        MainActivity.playSuccessOK(mContext);
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        //扫描完成,设置焦点
        myHandler.sendEmptyMessage(0);
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CK", false)){
            btn_photo_zl.performClick();
        }
        ScanCountUtil.up();
        solvePrintBQ(barString);
        ignoreReScan = false;
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);

        // Switches to the second tab and reloads the detail list for this order so the split rows
        // are shown.
        tabHost.setCurrentTab(1);
        tabMXFragment.refreshData(dhString);
    }

    //查询条码在该仓库的库存
    private void searchCK(String barString, String ck) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"},
                "BAR=? and CK=?", new String[]{barString.trim(), ck.trim()}, null, null, null);
        try {
            // When several rows match, the last one read is the value left on screen.
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM")))));
                }
            } else {
                tv_kcNum.setText("0");
            }
            // Speaks the value now shown, formatted by getDecimal02.
            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


}
