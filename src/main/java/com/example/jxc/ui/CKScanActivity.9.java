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
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;

/**
 * Looks up a scanned barcode in the local JBZL and CK tables and fills the screen with the
 * product's fields, its picture, the summed NUM and the price.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback{
    private String userName;
    private Context mContext;
    private ScrollView sv_info;
    private ImageView iv_zl;
    private TextView tv_dis;
    private EditText et_sj;
    private TextView tv_yrNum;
    Handler myHandler;
    private Vibrator vibrator = null;
    /**
     * Column names of JBZL; index i here matches tatial[i] for the label and cmdNums[i - 1] for
     * the visibility flag.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9","INF10","INF11"};
    private boolean[] cmdNums;
    private String[] tatial = null;
    private String  sjString = "";
    private String isSj="";
    private String isCUT="";
    /**
     * "0" means pictures are shown; any other value leaves iv_zl untouched.
     */
    private String isXSTP="0";
    /**
     * Index into INF, so it must stay within 0..10.
     */
    private int pictrueIndex= com.example.jxc.constant.Constants.DefaultPicIndex;
    private boolean isNoData;
    /**
     * Shows in tv_yrNum the sum of NUM over the CK rows that match barcode, DH and CK.
     */
    private void searchYS(String bar, String DH, String CK) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, com.example.jxc.constant.Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            //获得cursor游标
            cursor = db.query("CK", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?", new String[]{bar, DH, CK}, null, null, null);
            //获得游标数据集的条目数
            int n = cursor.getCount();
            if(0 != n) {
                //下移游标
                while (cursor.moveToNext()) {
                    //返回对应列名的值
                    String value = cursor.getString(cursor.getColumnIndex("sum"));
                    //格式化实有数
                    String f_value = DecimalFormatUtil.getDecimal2(Double.valueOf(value));
                    tv_yrNum.setText(f_value);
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
    //查找商品信息
    private void searchINF(final String barcodes) {
        tv_dis.setText("");
        String picturePath = "";
        // The barcode is tagged before the query so image loading can tell which scan the view
        // belongs to.
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // 执行查询语句
            cursor = db.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9","INF10","INF11" }, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            // 推动游标，从而获得数据表里面的数据
            String[] strings = new String[11];
            String tempStr="";
            if (cursor.getCount() == 0) {//此商品不存在
                boolean isVibrator=MMKVUtil.decodeBool("VIBRATE", true);
                if (isVibrator) {
                    vibrator.vibrate(500);
                }
                // Marks the current scan as an unknown product; a found product does not reset it
                // here.
                isNoData=true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft)+"\n");
                sv_info.scrollTo(0, 0);
            } else {
                cursor.moveToNext();
                // Rows can hold the literal text "(null)", which is shown as empty. A real NULL
                // column makes toString throw, and the catch stops the listing at that field.
                tempStr = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                if(tempStr.equals("(null)"))
                    tempStr="";
                strings[0] = " " + tatial[0] + ":" + tempStr;
                // strings[0] always holds INF1. The loop fills strings[1..10] from INF2..INF11, so
                // cmdNums needs at least 10 entries and tatial at least 11.
                for (int i = 0; i < 10; i++) {
                    // 用户 "01" 显示全部项目，其他用户只显示设置中勾选的项目
                    if (cmdNums[i] && !userName.equals("01")){
                        tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        if(tempStr.equals("(null)"))
                            tempStr="";
                        strings[i + 1] = " " + tatial[i + 1] + ":" + tempStr;}
                    else if (userName.equals("01")) {
                        tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        if(tempStr.equals("(null)"))
                            tempStr="";
                        strings[i + 1] = " " + tatial[i + 1] + ":" +tempStr ;
                    }
                }
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i] != null)
                        tv_dis.append(" " + strings[i] + "\n");
                    sv_info.scrollTo(0, 0);
                }
                //开始寻找图片
                if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                        &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                        &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    picturePath=cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", picturePath);
                    // An empty name means no matching file exists in PICTURE_DIR, so tag_image
                    // keeps whatever value it had before.
                    if(picname.length()>0)//图片存在本机中
                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR+"/"+picname);
                    else
                        Log.d("CKScanActivity", "产品图片不存在本机中："+picturePath);
                } else
                    Log.d("CKScanActivity", "产品资料中不包含图片");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This runs even after an exception, so the image area is always updated when pictures
            // are enabled.
            if(isXSTP.equals("0")) {//用户设置显示图片
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    this.iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image) + "");
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }
            }
        }
    }
    //查找商品售价
    private void searchSJ(String dh ,String bar) {
        System.out.println("开始寻找售价");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        // 执行查询语句
        Cursor varcursor = db.rawQuery("select * from JBZL WHERE INF1=?", new String[]{bar.trim()});
        if (varcursor.getCount()!=0) {
            varcursor.moveToNext();
            try {
                // A value that does not parse as a double, including null, becomes "0.0".
                Double.parseDouble(varcursor.getString(varcursor.getColumnIndex("INF7")).toString());
                sjString = varcursor.getString(varcursor.getColumnIndex("INF7")).toString();
            }catch (Exception e) {
                sjString = "0.0";
            }
            System.out.println("查找资料表售价：" + varcursor.getCount() + "条记录" + "   售价：" + sjString);
        } else {
            varcursor.close();
            Cursor cursor = db.rawQuery("select *from CK WHERE DH=? AND BAR=?", new String[]{dh.trim(), bar.trim()});
            if (cursor.getCount() > 0) {
                // If several CK rows match, the last one's SJ wins, e.g. rows with 5 then 6.5 give
                // "6.5".
                while (cursor.moveToNext()) {
                    System.out.println("售价是:" + cursor.getString(cursor.getColumnIndex("SJ")));
                    sjString = cursor.getString(cursor.getColumnIndex("SJ"));
                }
                try {
                    Double.parseDouble(sjString);
                } catch (Exception e) {
                    sjString = "0.0";
                }
            } else {
                sjString = "0.0";
            }
            System.out.println("查找出库表售价：" + cursor.getCount() + "条记录" + "   售价：" + sjString);
        }
       if(isCUT.equals("0")){
       }
       et_sj.setText(sjString);
        //如果是修改售价就选中售价框
        if (isSj.equals("0")) {
            et_sj.requestFocus();
            et_sj.selectAll();
        }
    }
    //只从出库表中查找售价
    private void searchSJ2(String dh ,String bar) {
        System.out.println("开始寻找售价");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.rawQuery("select *from CK WHERE DH=? AND BAR=?", new String[]{dh.trim(), bar.trim()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                System.out.println("售价是:" + cursor.getString(cursor.getColumnIndex("SJ")));
                sjString = cursor.getString(cursor.getColumnIndex("SJ"));
            }
            try {
                Double.parseDouble(sjString);
            } catch (Exception e) {
                sjString = "0.0";
            }
        } else {
            sjString = "0.0";
        }
        System.out.println("查找出库表售价：" + cursor.getCount() + "条记录" + "   售价：" + sjString);

        if(isCUT.equals("0")){
        }
        et_sj.setText(sjString);
        //如果是修改售价就选中售价框
        if (isSj.equals("0")) {
            et_sj.requestFocus();
            et_sj.selectAll();
        }
    }
    /**
     * Finds the picture off the UI thread and shows it in onPostExecute.
     */
    private void searchPic(String barcodes) {
        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Resetting the tag first makes a barcode without a local picture fall back to
                    // the default image.
                    iv_zl.setTag(R.id.tag_image, null);//设置默认值
                    iv_zl.setTag(R.id.tag_image_bar, barcodes);//设置条码
                    // 执行查询语句
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
                    int len=barcodes.trim().length();
                    Log.d("CKScanActivity", "图片条码：" + barcodes.trim()+"  len:"+len);
                    // 推动游标，从而获得数据表里面的数据
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        //开始寻找图片
                        if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                                &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            String picturePath=cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", picturePath);
                            final String f_picname=picname;
                            if(picname.length()>0)
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR+"/"+f_picname);
                                    }
                                });
                             else
                                Log.d("CKScanActivity", "产品图片不存在本机中："+picturePath);
                        }else
                            Log.d("CKScanActivity", "产品资料中不包含图片");
                    } else {//此商品不存在
                        Log.d("CKScanActivity", "找不到产品资料");
                    }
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
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                if(isXSTP.equals("0")) {//用户设置显示图片
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image) + "");
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        };
        asyncTack.execute();
    }
}
