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
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;

/**
 * Records a transfer scan. Each save writes a pair: the big barcode leaves warehouse 1 with
 * quantity -1, and the small barcode enters warehouse 2 with the entered quantity.
 */
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private EditText et_barcode;// 小条编码
    private EditText et_big_bar;//大条编号
    private EditText et_num;//读取数量
    private Button btn_send;//载入
    private ScrollView sv_info;
    private Vibrator vibrator = null;    //震动的对象
    private ImageView iv_zl;//产品资料
    private EditText et_ck1;
    private EditText et_ck2;
    private EditText et_dh;
    private TextView tv_yrNum;//已入数量
    private TextView tv_kcNum;//库存数量
    private Context mContext;
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private String[] tatial = null;
    Handler myHandler;
    private String ck1String = "";//大条仓库
    private String ck2String = "";//小标仓库
    private String dhString = "";
    private String bigBarString = "";
    private String barString = "";
    private String rkNum = "";//入库数量
    private String SJGS = "";//时间格式
    private Button btn_photo_zl;
    private String isXSTP = "0";//是否只显示图片
    private String userName;//登录用户
    private int pictrueIndex = Constants.DefaultPicIndex;
    private TextView tv_dis;//产品信息
    private boolean cmdNums[];//各资料字段是否显示

    private String isCUT = "";//判断是否已经检验

    private boolean ignoreNumRange = false;

    /*设置已入数量和库存数量的颜色*/
    private void setYRNumKCNum(boolean isRed) {
        if (isRed) {
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }



    /**
     * 保存到本地
     */
    private void CB() {

        barString = et_barcode.getText().toString().trim();
        ck1String = et_ck1.getText().toString().trim();//出库仓库1
        ck2String = et_ck2.getText().toString().trim();//出库仓库2
        dhString = et_dh.getText().toString().trim();//调货单号
        rkNum = et_num.getText().toString().trim();//数量

        Log.i("CBScanActivity","bigBarString:"+bigBarString);
        Log.i("CBScanActivity","barString:"+barString);
        Log.i("CBScanActivity","ck1String:"+ck1String);
        Log.i("CBScanActivity","ck2String:"+ck2String);
        Log.i("CBScanActivity","dhString:"+dhString);
        Log.i("CBScanActivity","rkNum:"+rkNum);

        String time;
        // SJGS "1" selects getFormatTimeSFM. Any other value, including the empty default, uses
        // getFormatTime.
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //是否启用数量范围
        Double num = Double.parseDouble(rkNum);
        // An empty or non-numeric quantity makes parseDouble throw before anything is written.
        // Unset limits default to -100000 and 100000, and ignoreNumRange skips this check once
        // after the user confirms.
        if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d) ||
                num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d))) {
            MainActivity.playError(mContext);
            // Values that DecimalFormatUtil reports as out of range offer no continue option, so
            // nothing is saved.
            if (DecimalFormatUtil.outOfRange(num)) {
                //数字超大
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null).create().show();
                return;
            }
            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                    getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0d)) + "\n" +
                    getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0d)) + "\n\n"
                    + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.scan_dialog_too_big))
                    .setIcon(R.drawable.login_error_icon)
                    .setMessage(temp)
                    .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("数量处理中", "继续录入");
                            // Set before performClick so that the repeated send passes the range
                            // check. It is cleared again only at the end of a completed save.
                            ignoreNumRange = true;
                            btn_send.performClick();
                        }
                    })
                    .setNegativeButton(getString(R.string.sys_cancel), null)
                    .show();
            return;
        }

        // An unset DATA_MODE counts as summary mode, which goes through insertOrUpdate2. Detail
        // mode always inserts a new row per scan.
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))) {
            //合并模式
            //大条记录
            new RKDao(mContext).insertOrUpdate2(bigBarString, "", ck1String, dhString, "-1", time, SysApplication.getInstance().getYG(), "0");
            //小条记录
            new RKDao(mContext).insertOrUpdate2(barString, "", ck2String, dhString, rkNum, time, SysApplication.getInstance().getYG(), "0");

        } else {
            //明细模式
            //大条记录
            new RKDao(mContext).insert2(bigBarString, "", ck1String, dhString, "-1", time, SysApplication.getInstance().getYG(), "0");
            //小条记录
            new RKDao(mContext).insert2(barString, "", ck2String, dhString, rkNum, time, SysApplication.getInstance().getYG(), "0");
        }


        //定货仓库查询表记录
        new DHCXDao(mContext).insertOrUpdate("RK", dhString);
        //调货信息出库 调出仓库负库存
        new KCDao(mContext).insertOrUpdate(bigBarString, ck1String, "-1", "0");
        //调入仓库 库存增加
        new KCDao(mContext).insertOrUpdate(barString, ck2String, rkNum, "0");
        //待发记录生成 大条仓库出库
        new SentDao(mContext).insertRK(dhString, ck1String, "", bigBarString, "-1", time, SysApplication.getInstance().getYG(), "0");
        //待发记录生成 小条仓库入库
        new SentDao(mContext).insertRK(dhString, ck2String, "", barString, rkNum, time, SysApplication.getInstance().getYG(), "0");
        // The alternate success sound needs both the expansion switch and the speak switch to be
        // on.
        if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && /*播音资料*/ MMKVUtil.decodeBool("SPEAK_ZL",false)){
            MainActivity.playSuccess1OK(mContext);
        }else {
            MainActivity.playSuccessOK(mContext);
        }
        ToastUtil.show(mContext, this.getString(R.string.scan_save_succese));
        // The displayed figures are adjusted locally instead of re-queried. With stock 10,
        // entered-so-far 2 and quantity 3 they become 7 and 5. Text that does not parse as a
        // number throws here.
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString()) - Double.valueOf(rkNum)));
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));
        //发送消息

        myHandler.sendEmptyMessage(0);
        // The last codes stay visible as hints. Only the big barcode is cleared and focused for
        // the next scan, while the small barcode text is kept.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_big_bar.setHint(et_big_bar.getText().toString().trim());
        et_big_bar.setText("");
        et_big_bar.requestFocus();
        isCUT.equals("0");
        // When this option is on, the photo button is triggered after every saved scan.
        if(/*拍照 调拨*/ MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CB",false)){
            btn_photo_zl.performClick();//拍照
        }

        ScanCountUtil.up();
        ignoreNumRange = false;//重置
        Log.i("CBScanActivity","ignoreNumRange:"+ignoreNumRange);
    }


    /*采用表头仓库作为库存条件*/
    private void searchCK(String barcodeString, String CK) {
        // If several KC rows match, the last one read sets the display. Exceptions are swallowed,
        // so the previous value stays shown.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"}, "BAR=? and CK=?", new String[]{
                        barcodeString.trim(),
                        CK.trim(),
                },
                null, null, null);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM"))).doubleValue()));
                }
            } else {
                // No stock row shows 0 without changing the colour.
                tv_kcNum.setText("0");//不必要设置为红
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }


    /*采用表头作为  条件查询已入数量*/
    private void searchYS(String bar, String DH, String CK) {
        Cursor cursor = null;
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        try {
            // SUM over RK, filtered by barcode, order number and warehouse.
            cursor = db.query("RK", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?",
                    new String[]{bar, DH, CK},
                    null, null, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("sum"))).doubleValue()));
                }
            } else {
                tv_yrNum.setText("0");//不必要设置为红
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }

    private boolean isNoData;

    /**
     * Fills the product panel from JBZL, where INF1 holds the barcode. Only the first matching row
     * is used. Field 0 is always shown. Fields 1 to 10 are shown when cmdNums enables them, and
     * user "01" always sees all of them. The text "(null)" is shown as empty.
     */
    private void searchINF(String barcodes) {

        tv_dis.setText("");
        // The barcode tag is set before the lookup, so it exists even for unknown products.
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("JBZL", new String[]{"INF" + "1", "INF" + "2", "INF" + "3", "INF" + "4", "INF" + "5", "INF" + "6", "INF" + "7", "INF" + "8", "INF" + "9", "INF" + "10", "INF" + "11"}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            String infinfomation[] = new String[11];
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                String image = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                infinfomation[0] = " " + tatial[0] + ":" + (image.equals("(null)") ? "" : image);
                for (int i = 0; i < 10; i++) {
                    if (cmdNums[i] && !userName.equals("01")) {
                        String image1 = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        infinfomation[i + 1] = " " + tatial[i + 1] + ":" + (image1.equals("(null)") ? "" : image1);
                    } else {
                        if (userName.equals("01")) {
                            String image1 = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                            infinfomation[i + 1] = " " + tatial[i + 1] + ":" + (image1.equals("(null)") ? "" : image1);
                        }
                    }
                }
                for (int i = 0; i < infinfomation.length; i++) {
                    if (infinfomation[i] != null) {
                        //产品信息
                        tv_dis.append(" " + infinfomation[i] + "\n");
                    }
                    sv_info.scrollTo(0, 0);
                }

                //判断产品资料中是否有图片
                if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {    // 获得图片名和路径
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String tempPicture = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                    if (tempPicture.length() > 0) {
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + tempPicture);
                    } else {
                        Log.d("CBScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                } else {
                    Log.d("CBScanActivity", "产品资料中不包含图片");
                }
            } else {
                // For an unknown product the device vibrates for 500 ms unless VIBRATE is turned
                // off, since it defaults to on. The barcode is then listed with a no-data note.
                if (MMKVUtil.decodeBool("VIBRATE", true)) {
                    vibrator.vibrate(500);  //震动500ms
                }
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");   // 提示无此产品
                sv_info.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }

        // Images are loaded only when isXSTP is "0". Without a tagged path the default picture is
        // shown.
        if (isXSTP.equals("0")) {
            if (iv_zl.getTag(R.id.tag_image) == null) { // 本机无图片则显示默认图片
                // Posted so that setImageResource runs on the view's UI thread queue.
                iv_zl.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_zl.setImageResource(R.drawable.about);//显示图片
                    }
                });
            } else {
                Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
            }
        }
    }

}
