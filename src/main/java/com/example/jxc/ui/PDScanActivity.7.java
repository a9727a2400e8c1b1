package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PDDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import java.util.List;

/**
 * <dl>
 * <dt>PDScanActivity</dt>
 * <p>盘点录入界面</p>
 * <dt>主要功能：</dt>
 * <dd>1.显示商品资料</dd>
 * <dd>2.显示商品预览图界面</dd>
 * <dl>
 */
public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback,
        EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback {

    private Button btn_send;

    private Button btn_photo_zl;

    /**
     * Display switches for INF2..INF11. searchINF reads indexes 0 to 9, so it needs at least 10
     * entries.
     */
    private boolean[] cmdNums;

    private EditText et_barcode;
    private EditText et_ck;
    private ImageView iv_zl;
    private TextView tv_dis;
    private TextView tv_kcNum;
    private TextView tv_yrNum;
    private EditText et_num;
    private EditText et_dh;

    private Vibrator vibrator = null;


    private ScrollView sv_info;
    /**
     * JBZL column names in table order. Index 0 is the barcode column used in the lookup, and
     * indexes 1 to 10 line up with cmdNums 0 to 9.
     */
    private String[] INF = new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
            "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Field labels shown before each value. searchINF reads indexes 0 to 10.
     */
    private String[] tatial = null;

    private String userName;

    private Context mContext;

    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String rkNum = "";
    private String SJGS = "";
    private String isXSTP = "0";//是否显示图片标识 0为显示

    /**
     * Index into INF for the column holding the picture path, so it must be between 0 and 10.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;

    private String isCUT = "";

    private TabHost tabHost;
    private TabMXFragment tabMXFragment;

    private boolean ignoreReScan = false;//忽略重复校验
    private boolean ignoreNumRange = false;//忽略数量范围校验

    private boolean isNoData;

    Handler myHandler;

    /**
     * 盘点数据校验并保存
     */
    private void PD() {

        ckString = et_ck.getText().toString().trim();
        dhString = et_dh.getText().toString().trim();
        rkNum = et_num.getText().toString().trim();

        Log.i("PDScanActivity", "barString:" + barString);
        Log.i("PDScanActivity", "ckString:" + ckString);
        Log.i("PDScanActivity", "dhString:" + dhString);
        Log.i("PDScanActivity", "rkNum:" + rkNum);

        String time = "";
        if(SJGS.equals("1")){
            time = TimeUtil.getFormatTimeSFM();
        }else{
            time = TimeUtil.getFormatTime();
        }

        //检测数量是否在范围内
        final Double num = Double.parseDouble(rkNum);
        if (!ignoreNumRange && (
                num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.00) ||
                        num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.00))) {
            MainActivity.playError(mContext);
            // Values that DecimalFormatUtil cannot represent only get a plain warning with no way
            // to continue. Only values inside its range but outside the configured limits offer
            // "continue input".
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS).setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null).create().show();
            } else {
                String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                        getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.00)) + "\n" +
                        getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.00)) + "\n\n" +
                        getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                new AlertDialog.Builder(mContext).
                        setTitle(getString(R.string.scan_dialog_too_big)).
                        setIcon(R.drawable.login_error_icon)
                        .setMessage(temp)
                        .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("数量处理中", "继续录入");
                                ignoreNumRange = true;
                                // Re-enters the send button's click handling with ignoreNumRange
                                // set, so the same quantity is saved without the range prompt. The
                                // flag is cleared again at the end of a successful save.
                                btn_send.performClick();
                            }
                        })
                        .setNegativeButton(getString(R.string.sys_cancel), null)//参数null为点击关闭对话框
                        .show();
                return;
            }
            return;
        }

        // In summary mode repeated entries for the same key are accumulated into one PD row.
        // Otherwise every entry is kept as its own row. SentDao below records each entry in both
        // modes.
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
            //累加，不保留过程数据
            new PDDao(mContext).insertOrUpdate2(barString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG());
        } else {
            //保留过程数据
            new PDDao(mContext).insert2(barString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG());
        }

        new DHCXDao(mContext).insertOrUpdate("PD", dhString);
        //发送窗口，读写数据
        new SentDao(mContext).insertPD(dhString, ckString, barString, rkNum, time, SysApplication.getInstance().getYG());

        // The alternate success sound is played when both speak switches are on or when
        // isSpeakKC() holds. Otherwise the plain one is used.
        if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))
            MainActivity.playSuccess1OK(mContext);
        else{
            if(isSpeakKC())
                MainActivity.playSuccess1OK(mContext);
            else
                MainActivity.playSuccessOK(mContext);
        }

        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        // Adds this entry to the shown total instead of querying again, e.g. shown 12.5 plus entry
        // 3 gives 15.5. tv_yrNum must already hold numeric text, which searchYS ensures with "0"
        // or a formatted sum.
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));
        myHandler.sendEmptyMessage(0);

        // Keeps the barcode just saved visible as a hint after the field is cleared.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");

        if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)) {
            String cycleMode = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
            // In warehouse-then-barcode cycling the warehouse is cleared as well, and input
            // restarts there.
            if(cycleMode.equals("CYCLE_MODE_CK_BAR")) {//盘点选仓库模式
                et_ck.setHint(et_ck.getText().toString().trim());
                et_ck.setText("");
                //结单后游标回到仓库
                et_ck.requestFocus();
            }else{
                //结单后游标回到品名
                et_barcode.requestFocus();
            }
        }else{
            //结单后游标回到品名
            et_barcode.requestFocus();
        }

        isCUT.equals("0");

        //MMKV方式拍照
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_PD", false))
        {
            btn_photo_zl.performClick();
        }

        //结单数量增加
        ScanCountUtil.up();

        //处理行级打印
        solvePrintBQ(barString);

        //重置限制,不同条码之间
        ignoreReScan = false;
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
        ignoreNumRange = false;
        Log.i("PDScanActivity", "ignoreNumRange:" + ignoreNumRange);
    }

    /**
     * 批量盘点
     */
    private void solveBatch(List<KcBatchDto> records) {
        dhString = et_dh.getText().toString().trim();
        // One timestamp is shared by every batch row saved in this call.
        String time = "";
        if(SJGS.equals("1")){
            time = TimeUtil.getFormatTimeSFM();
        }else{
            time = TimeUtil.getFormatTime();
        }

        // The document number is registered once before the loop, not per batch.
        new DHCXDao(mContext).insertOrUpdate("PD", dhString);

        //多批次结单
        for(KcBatchDto batch:records){
            // The data mode is read again for each batch, with the same meaning as in PD.
            if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
                //累加，不保留过程数据
                new PDDao(mContext).insertOrUpdate2(barString, batch.getStore(), dhString, batch.getNum(), time, SysApplication.getInstance().getYG());
            } else {
                //保留过程数据
                new PDDao(mContext).insert2(barString, batch.getStore(), dhString, batch.getNum(), time, SysApplication.getInstance().getYG());
            }

            //发送窗口，读写数据
            new SentDao(mContext).insertPD(dhString, batch.getStore(), barString, batch.getNum(), time, SysApplication.getInstance().getYG());
        }

        MainActivity.playSuccessOK(mContext);
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        myHandler.sendEmptyMessage(0);

        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");

        //MMKV方式拍照
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_PD", false))
        {
            btn_photo_zl.performClick();
        }

        //结单数量增加
        ScanCountUtil.up();

        //处理行级打印
        solvePrintBQ(barString);

        ignoreReScan = false;
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);


        //明细页刷新，结单完成，切到明细界面
        tabHost.setCurrentTab(1);
        tabMXFragment.refreshData(dhString);
    }

    /**
     * 统计该仓库中的库存数量
     */
    private void searchCK(String bar, String CK) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC",
                new String[]{"KCNUM"},
                "BAR=? and CK=?", new String[]{bar.trim(), CK.trim()},
                null, null, null);
        try {
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    // If several KC rows match, the loop overwrites the text each time and the
                    // last row wins.
                    String kcnum = cursor.getString(cursor.getColumnIndex("KCNUM"));
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(kcnum)));
                }
            } else {
                tv_kcNum.setText("0");
            }
            // Runs inside the try, so a failed parse of KCNUM skips the speech and leaves the
            // previous stock text. The exception is swallowed.
            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
        } catch (Exception e) {
            //查询或播报失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 统计该单号中的盘点数量
     */
    private void searchYS(String bar, String DH, String CK) {
        Cursor cursor = null;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        try {
            cursor = db.query("PD", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?", new String[]{bar, DH, CK}, null, null, null);
            // An aggregate query always returns exactly one row, so this count is never zero. With
            // no matching records the row exists but sum is null.
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    String sum = cursor.getString(cursor.getColumnIndex("sum"));
                    //无记录时sum为null
                    tv_yrNum.setText(sum == null ? "0" : DecimalFormatUtil.getDecimal2(Double.valueOf(sum)));
                }
            } else {
                tv_yrNum.setText("0");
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
     * <dt>searchINF</dt>
     * 查询基本资料
     */
    private void searchINF(String barcodes) {
        String[] mpp = new String[11];

        tv_dis.setText("");
        // The barcode tag is set before the query, so it is present even when no record is found.
        iv_zl.setTag(R.id.tag_image_bar,barcodes);

        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            // Unknown barcode: vibrates if enabled, sets isNoData, and shows only the barcode with
            // a no-data notice.
            if (0 == cursor.getCount()) {
                if (MMKVUtil.decodeBool("VIBRATE", true)) {
                    vibrator.vibrate(500);
                }
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                sv_info.scrollTo(0, 0);
            } else {
                cursor.moveToNext();
                String tempStr0 = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                // "(null)" stored as text is shown as an empty value.
                mpp[0] = " " + tatial[0] + ":" + (tempStr0.equals("(null)") ? "" : tempStr0) + "";
                for (int i = 0; i < 10; i++) {
                    boolean checked = cmdNums[i];
                    // User "01" sees every field regardless of cmdNums. For other users, unchecked
                    // fields stay null in mpp and are not printed below.
                    if (checked && !userName.equals("01")) {

                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        mpp[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    } else if (userName.equals("01")) {
                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        mpp[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    }
                }

                for (int k = 0; k < mpp.length; k++) {
                    if (mpp[k] != null) {
                        tv_dis.append(" " + mpp[k] + "" + "\n");
                    }
                    sv_info.scrollTo(0, 0);
                }

                //缩略图获取路径 图片Index

                if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                        && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();

                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/",picturePath);

                    // An empty name from GetFullPicName means the file is not on the device. In
                    // that case tag_image is not set here.
                    if(picname.length() > 0){
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    }else{
                        Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                }else{
                    Log.d("PDScanActivity", "产品资料中不包含图片");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // This sits in finally so the picture or the default image is set even when the query
            // throws. The default image is used only when no tag_image path is set.
            if (isXSTP.equals("0")) {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    //设置默认显示
                    iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("PDScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                    //显示图片
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }

            }
        }

    }

}
