package com.example.jxc.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;

/**
 * Scan screen that looks up a scanned barcode in the JBZL item table and the RK table to show item
 * fields, a price and a picture.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback,
        ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback {

    /**
     * One flag per optional field: cmdNums[i] controls the column INF[i + 1], and only the first
     * 10 entries are read.
     */
    private boolean[] cmdNums;

    private EditText et_jj;// 价格
    private ImageView iv_zl;// 产品资料图片

    private Context mContext;

    private ScrollView sv_info;

    private TextView tv_dis;// 资料内容

    private String userName;

    private Vibrator vibrator = null;// 手机震动提示

    /**
     * Column names of JBZL, where INF[0] (INF1) is the barcode column. tatial holds the matching
     * labels and must have at least 11 entries.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private String[] tatial = null;

    private String jjString = "";// 产品进价

    private String isSj = "";

    private String isXSTP = "0";// 是否显示图片

    /**
     * Index into INF, so it must be 0..10; that column holds the item's picture file name.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;//定义图片来源

    private String isCUT = "";

    private boolean isNoData;//条码不存在，

    Handler myHandler;


    /**
     * Shows one barcode's fields. User "01" sees all fields, other users only those enabled in
     * cmdNums. Needs tatial, cmdNums and userName set before the call.
     */
    private void searchINF(String barcodess) {
        tv_dis.setText("");
        iv_zl.setTag(R.id.tag_image_bar, barcodess);
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        Cursor cursor = null;
        try {

            cursor = dbb.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9",
                    "INF10", "INF11"}, "INF1=?",
                    new String[]{barcodess.trim()}, null, null, null);
            String[] str = new String[11];

            // Not found: vibrate for 500 ms unless the VIBRATE setting is off (it defaults to on),
            // set isNoData and show the barcode with a not-found message.
            if (cursor.getCount() == 0) {
                if (MMKVUtil.decodeBool("VIBRATE", true))
                    vibrator.vibrate(500);
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodess + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");

                sv_info.scrollTo(0, 0);
            } else {

                //  暂存 ，指令的 下个内容
                int index = 0;
                // Only the first matching row is used.
                cursor.moveToNext();

                //给条码信息赋值
                String tempStr0 = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                // A stored literal "(null)" is shown as empty.
                str[0] = " " + tatial[0] + ":" + (tempStr0.equals("(null)") ? "" : tempStr0);
                // 显示指令
                for (int i = 0; i < 10; i++) {
                    // Fields that are not shown stay null in str and are skipped when it is
                    // printed.
                    if (cmdNums[i] && !userName.equals("01")) {

                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        index = i + 1;
                        str[index] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    } else {
                        if (userName.equals("01")) {
                            String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                            str[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                        }
                    }

                }

                // Output follows column order, INF1 first.
                for (int i = 0; i < str.length; i++) {
                    if (str[i] != null)
                        tv_dis.append(" " + str[i] + "\n");
                    sv_info.scrollTo(0, 0);
                }

                // A picture column that is null, empty or "(null)" leaves no image tag.
                if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    Log.d("RKScanActivity", "产品资料中不包含图片");
                } else {
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                    // An empty name means no matching file was found in PICTURE_DIR.
                    if (picname.length() > 0) {
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    } else {
                        Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing column, is only printed. The finally block still runs
            // the image step.
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }


            // Runs in finally so the image view is updated even after an error. Images appear only
            // when isXSTP is "0", and no tag means the placeholder is shown.
            if (isXSTP.equals("0")) {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }
            }

        }
    }

    /**
     * 搜寻进价
     */
    private void searchJJ(String dh, String bar) {
        // Price comes from JBZL.INF6 first. If the barcode is not in JBZL, it comes from the last
        // RK row's BZ2 for this order and barcode. A non-numeric or null value becomes "0.0".
        System.out.println("开始寻找售价");
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // 资料库
        Cursor cursor = dbb.rawQuery("select * from JBZL WHERE INF1=?", new String[]{bar.trim()});
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            try {
                // The parse only checks the value, and the original text is kept: "12.50" stays
                // "12.50", while "abc" becomes "0.0".
                Double.parseDouble(cursor.getString(cursor.getColumnIndex("INF6")).toString());
                jjString = cursor.getString(cursor.getColumnIndex("INF6")).toString();


            } catch (Exception e) {
                jjString = "0.0";
            }
            System.out.println("查找资料表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);
        } else {
            cursor.close();
            // 查找 RK 表的价格
            cursor = dbb.rawQuery("select *from RK WHERE DH=? AND BAR=?",
                    new String[]{dh.trim(), bar.trim()});
            if (cursor.getCount() > 0) {
                // After the loop, jjString holds the BZ2 of the last row.
                while (cursor.moveToNext()) {
                    System.out.println("进价是:" + cursor.getString(cursor.getColumnIndex("BZ2")));
                    jjString = cursor.getString(cursor.getColumnIndex("BZ2"));
                }
                try {

                    // A null BZ2 makes the parse throw, so it falls back to "0.0".
                    Double.parseDouble(jjString);


                } catch (Exception e) {
                    jjString = "0.0";
                }


            } else {
                jjString = "0.0";
            }

            System.out.println("查找出库表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);
        }

        isCUT.equals("0");
        et_jj.setText(jjString);
        // With isSj "0", the price gets focus and is fully selected, so typing replaces it.
        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
        }

    }

    /**
     * 搜寻进价
     */
    private void searchJJ2(String dh, String bar) {
        // Same as the RK step of searchJJ, without checking JBZL first.
        System.out.println("开始寻找售价");
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        Cursor cursor = dbb.rawQuery("select *from RK WHERE DH=? AND BAR=?",
                new String[]{dh.trim(), bar.trim()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                System.out.println("进价是:" + cursor.getString(cursor.getColumnIndex("BZ2")));
                jjString = cursor.getString(cursor.getColumnIndex("BZ2"));
            }
            try {

                Double.parseDouble(jjString);


            } catch (Exception e) {
                jjString = "0.0";
            }

        } else {
            jjString = "0.0";
        }

        System.out.println("查找出库表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);

        isCUT.equals("0");
        et_jj.setText(jjString);

        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
        }

    }

    /**
     * 异步查找产品图片并显示
     */
    private void searchPic(String barcodes) {

        // Reads the picture column on a background thread. The image view is updated in
        // onPostExecute on the main thread.
        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

                Cursor cursor = null;
                try {
                    //产品图片
                    iv_zl.setTag(R.id.tag_image, null);
                    iv_zl.setTag(R.id.tag_image_bar, barcodes);
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                            new String[]{barcodes.trim()}, null, null, null);
                    Log.d("RKScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            Log.d("RKScanActivity", "产品资料中不包含图片");
                        } else {

                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            final String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                // The path tag is set through myHandler rather than from this
                                // worker thread.
                                myHandler.post(new Runnable() {//在主线程中设置图片路径
                                    @Override
                                    public void run() {
                                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                                    }
                                });

                            } else {
                                Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        }
                    } else
                        Log.d("RKScanActivity", "找不到产品资料");
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Same display rule as searchINF: only when isXSTP is "0", with the placeholder
                // used when there is no path tag.
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }

            }
        };
        asyncTack.execute();
    }

}
