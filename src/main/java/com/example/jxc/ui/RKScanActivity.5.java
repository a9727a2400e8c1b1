package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * 扫码入库
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private String ckString = "";//仓库string
    private String dhString = "";//单号string
    private String barString = "";//条码string
    private String barAllString = "";//条码全部内容string
    private String isWSXZ = "";//自定义条码位数 0开启 1关闭
    private String WS_MAX = "";//条码位数最大值
    private String WS_MINI = "";//条码位数最小值
    private String isCUT = "";//自定义条码截取 0开启 1关闭
    private String isKCTX = "";//是否启用库存调项
    private String KCTX_RKNUM = "";//调项最大值
    private String LIMIT_CONTENT_BAR = "";//条码内容类型
    private String REGULAR_BAR = "";//条码自定义正则表达式
    private DrawerLayout mDrawerLayout;
    private EditText et_barcode;
    private EditText et_num;
    private EditText et_jj;
    private EditText et_ck;
    private EditText et_gys;
    private EditText et_dh;
    private TextView tv_cut;
    private ImageView iv_zl;
    private EditDHImageDialog editDHImageDialog;
    private Context mContext;
    private TakePhoto takePhoto;
    private TakePhotoOptions.Builder tBuilder;
    private CropOptions.Builder cBuilder;
    private CompressConfig configHigh,configLow;
    private String tempBar = "";//拍照临时条码
    private String photoType = "";//是拍的哪个图：条码图 or 单号图
    private String photoFrom = "";//拍照来源
    Handler myHandler;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_search://查询条码
                Intent intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                // The search and scan buttons both use request code 1, so the result handler
                // cannot tell them apart by code alone.
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_scan://扫描条码
                Intent new_intent = new Intent();
                new_intent.setClass(mContext, CaptureActivity.class);
                new_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(new_intent, 1);
                break;
            case R.id.btn_edit_zl:
                if (! SysApplication.getInstance().checkUser("ZL_EDIT",true)){
                    return;
                }
                Intent intent_xgzl = new Intent();
                intent_xgzl.setClass(mContext, ZLDetailActivity.class);
                intent_xgzl.putExtra("mode",  3);
                // Passes barString, the last value stored by checkParameter (cut result when
                // cutting is on), not the raw text in et_barcode.
                intent_xgzl.putExtra("SelectINF1",  barString);
                startActivityForResult(intent_xgzl, 5);
                break;
            case R.id.btn_set:
                // Employee code "01" opens the settings drawer without the MENU_SCAN_SETTINGS
                // permission check.
                if (SysApplication.getInstance().getYG().equals( "01" )) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else if (MenuUtil.getMenuPermissions( "MENU_SCAN_SETTINGS" )) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_photo_dh:
                Bundle bundle_tp = new Bundle();
                bundle_tp.putString("dh", dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(bundle_tp);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            case R.id.btn_photo_zl:
                if (! SysApplication.getInstance().checkUser("ZL_EDIT",true)){
                    return;
                }
                // photoType and photoFrom are set before the empty check, and takeSuccess relies
                // on them to decide how to name and store the result.
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                // Either a stored barString or text in the field is enough; takeSuccess prefers
                // the field text.
                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())){
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timestamp name only makes the capture target unique; takeSuccess later
                // copies the image to a path named after the barcode.
                File file_bar = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file_bar.getParentFile().exists()) {
                    file_bar.getParentFile().mkdirs();
                }
                Uri imageUri_bar = Uri.fromFile(file_bar);
                takePhoto.onPickFromCapture(imageUri_bar);
                break;
            default:
                break;
        }
    }

    @Override
    public void editDHImageResult(int position, String fileList) {
        // Position 0 takes a new photo of the order number and position 1 picks one from the
        // gallery; both store the result as a "dh" image.
        switch (position) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())){
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }else {
                    File file_dh = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file_dh.getParentFile().exists()) {
                        file_dh.getParentFile().mkdirs();
                    }
                    Uri imageUri_dh = Uri.fromFile(file_dh);
                    takePhoto.onPickFromCapture(imageUri_dh);
                }
                break;
            case 1:
                photoType = "dh";
                // "select" suppresses the watermark in takeSuccess, because the image was not
                // taken now.
                photoFrom = "select";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())){
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }else {
                    File file_dh = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file_dh.getParentFile().exists()) {
                        file_dh.getParentFile().mkdirs();
                    }
                    Uri.fromFile(file_dh);
                    takePhoto.onPickFromGallery();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i("RKScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("RKScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        String oldPath = result.getImage().getCompressPath();
        // With original quality, initTakePhoto turns on no compression, so the original path is
        // the one to use.
        String imageQuality = MMKVUtil.decodeString("PICTURE_QUALITY","PICTURE_QUALITY_LOW");
        if( "PICTURE_QUALITY_ORIGINAL".equals(imageQuality)){
            oldPath = result.getImage().getOriginalPath();
        }
        tempBar = "";
        String text = "";
        switch (photoType) {
            case "bar":
                // Text in the field wins over the stored value. If both are empty, nothing is
                // saved.
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)){
                    tempBar = barString;
                } else {
                    return;
                }
                text = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)){
                    tempBar = dhString;
                } else {
                    return;
                }
                text = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            default:
                break;
        }
        // One file per barcode or order number, so a new photo for the same value replaces the old
        // one. Example: barcode 6901234567890 gives PICTURE_DIR/6901234567890.jpg.
        String newPath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        // The watermark is added only to camera shots and only when the WATERMARK setting is on;
        // gallery picks and unwatermarked shots are copied unchanged.
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {
            if(WaterMaskUtil.saveWaterMask(mContext, 0, text, oldPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                // A barcode photo for an unknown barcode creates an empty item record so the photo
                // has something to attach to; order-number photos never create records.
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        default:
                            break;
                    }
                }
                // The refresh runs 500 ms later and reads photoType and tempBar when it runs, not
                // when it is posted.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if (editDHImageDialog != null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },500);
            }
        } else {
            //复制图片到指定文件夹并重命名
            if (FileUtil.copyFile(oldPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        default:
                            break;
                    }
                }
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if (editDHImageDialog != null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },500);
            }
        }
    }

    /**
     * 拍照
     */
    private void initTakePhoto() {
        // Rebuilt on every photo request so a quality setting changed in the meantime takes
        // effect.
        takePhoto = getTakePhoto();
        //超过此大小压缩
        configLow = new CompressConfig.Builder().create();
        // 200 * 1024 = 204800 bytes.
        configLow.setMaxSize(200*1024);//限制200KB
        configLow.setMaxPixel(1280);//最大像素为1280
        configLow.enablePixelCompress(true);//是否开启像素压缩
        configLow.enableQualityCompress(true);//是否开启质量压缩
        configLow.enableReserveRaw(false);//是否保存原图

        configHigh = new CompressConfig.Builder().create();
        // 1536 * 1024 = 1572864 bytes, i.e. 1.5 MB.
        configHigh.setMaxSize(1536 * 1024);//限制1.5MB
        configHigh.setMaxPixel(2048);//最大像素为2048
        configHigh.enablePixelCompress(true);//是否开启像素压缩
        configHigh.enableQualityCompress(true);//是否开启质量压缩
        configHigh.enableReserveRaw(false);//是否保存原图

        String imageQuality = MMKVUtil.decodeString("PICTURE_QUALITY","PICTURE_QUALITY_LOW");
        if( "PICTURE_QUALITY_LOW".equals(imageQuality)){
            takePhoto.onEnableCompress(configLow, true);//是否显示压缩进度条
        } else if( "PICTURE_QUALITY_HIGH".equals(imageQuality)){
            takePhoto.onEnableCompress(configHigh, true);//是否显示压缩进度条
        } else if( "PICTURE_QUALITY_ORIGINAL".equals(imageQuality)){
            //原图不压缩
        }else {
            takePhoto.onEnableCompress(configLow, true);//是否显示压缩进度条
        }
        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);//自带的选择图片
        tBuilder.setCorrectImage(true);//矫正拍照角度
        takePhoto.setTakePhotoOptions(tBuilder.create());
        cBuilder = new CropOptions.Builder();
        // Equal aspect values give a square crop; the output is 800 x 800.
        cBuilder.setAspectX(800).setAspectY(800);//1:1裁切
        cBuilder.setOutputX(800).setOutputY(800);//输出的结果图片宽高
        cBuilder.setWithOwnCrop(true);//是否用TakePhoto的裁剪
    }

    /**
     * 检查条码是否为空，是否符合位数及内容限制，截取获得条码内容
     * @return true:可继续操作下一步  false:不可继续操作下一步
     */
    private boolean checkParameter() {
        //条码(为空的情况下不允许执行)
        if(! this.et_barcode.getText().toString().trim().equals( "" )){
            barAllString = "";
            // When cutting is on, the value checked later is the full scanned string, while
            // barString becomes only the extracted part.
            if(isCUT.equals("0")){//截取开启
                barAllString = this.et_barcode.getText().toString().trim();
                //判断是否是符合模板的二维码
                if(!CutUtil.isOK(barAllString)){
                    // On failure the rejected input moves into the hint and the field is cleared,
                    // so the next scan starts empty but the user still sees what was refused.
                    this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                    this.et_barcode.setText("");
                    this.et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                    this.tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                    MainActivity.playError(mContext);
                    return false;
                }
                // barString changes here even if a later check returns false.
                this.barString = CutUtil.getBar(barAllString);
                this.tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
            }else{//截取关闭
                this.barString = this.et_barcode.getText().toString().trim();
            }
            // Clears the image tags of the previous item so an old picture is not linked to the
            // new barcode.
            iv_zl.setTag(R.id.tag_image, null);
            iv_zl.setTag(R.id.tag_image_bar, null);
            String checkStr;//条码验证字符串
            if(isCUT.equals("0")) {
                checkStr = barAllString;
            }else{
                checkStr = barString;
            }
            if(isWSXZ.equals("0")){
                // Bounds are inclusive: with min 8 and max 13, a 13-character code passes and a
                // 14-character one fails. WS_MINI and WS_MAX must be integer strings whenever the
                // check is on, otherwise parseInt throws.
                if (checkStr.length() < Integer.parseInt(WS_MINI) || checkStr.length() > Integer.parseInt(WS_MAX)) {
                    this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                    this.et_barcode.setText("");
                    this.et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                    MainActivity.playBarLenght(mContext);
                    return false;
                }
            }
            //内容限制
            if(! RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, checkStr)){
                this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                this.et_barcode.setText("");
                this.et_barcode.requestFocus();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("条码录入限制：");
                // The dialog names the active rule; for a custom rule the expression itself is
                // shown too.
                switch (LIMIT_CONTENT_BAR){
                    case "CONTENT_NUM":
                        stringBuffer.append(getString(R.string.CONTENT_NUM));
                        break;
                    case "CONTENT_EN":
                        stringBuffer.append(getString(R.string.CONTENT_EN));
                        break;
                    case "CONTENT_NUM_OR_EN":
                        stringBuffer.append(getString(R.string.CONTENT_NUM_OR_EN));
                        break;
                    case "CONTENT_CUSTOM":
                        stringBuffer.append(getString(R.string.CONTENT_CUSTOM));
                        stringBuffer.append("\n" + REGULAR_BAR);//追加自定义正则
                        break;
                    default:
                        break;
                }
                stringBuffer.append("\n");
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(4, 4, 4, 4);
                TextView textView_A = new TextView(mContext);
                textView_A.setTextSize(20f);
                textView_A.setText(stringBuffer.toString());
                TextView textView_B = new TextView(mContext);
                textView_B.setTextColor(getResources().getColor(R.color.red));
                textView_B.setText("修改设置请到: 我的-扫描设置-条码录入限制");
                ll.addView(textView_A);
                ll.addView(textView_B);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setIcon(R.drawable.login_error_icon).setView(ll)
                        .setPositiveButton(R.string.sys_confirm, null)
                        .show();
                MainActivity.playError(mContext);
                return false;
            }
            //输入规则验证通过以后再进行下列操作
            //仓库
            if (this.et_ck.getText().toString().trim().length()==0) {
                // An empty warehouse is filled with the default and written back to the field, so
                // later saves see the same value.
                this.ckString = "CK001";
                this.et_ck.setText("CK001");
            }else{
                this.ckString = this.et_ck.getText().toString().trim();
            }
            //单号
            if (this.et_dh.getText().toString().trim().length()==0) {
                this.dhString = "DH001";
                this.et_dh.setText("DH001");
            }else{
                this.dhString = this.et_dh.getText().toString().trim();
            }
            // The length limits apply after the defaults are filled in. Focus and the toast are
            // delayed 500 ms, and focus moves only if the field is enabled.
            if(this.dhString.length() > LimitMaxUtil.getDH()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(et_dh.isEnabled()){
                            et_dh.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
            //供应商
            String checkStr_gys = getGYSBH();
            if(checkStr_gys.length() > LimitMaxUtil.getGYS()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_gys.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_gys_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
            if(this.ckString.length() > LimitMaxUtil.getCK()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(et_ck.isEnabled()){
                            et_ck.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
        }else{
            //提示输入条码信息
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 判断箱数单位价数金额是否超出范围
     */
    private boolean checkNumber(){
        // Each value is checked in its own try. Empty or non-numeric text throws, is caught and
        // skipped, so such a field counts as in range.
        try{
            Double jj = Double.parseDouble(et_jj.getText().toString().trim());//单价
            if(DecimalFormatUtil.outOfRange(jj)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_price_too_big)//单价超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_jj.requestFocus();
                et_jj.selectAll();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Double num = Double.parseDouble(et_num.getText().toString().trim());//箱数
            if(DecimalFormatUtil.outOfRange(num)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)//数量超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_num.requestFocus();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Double jj = Double.parseDouble(et_jj.getText().toString().trim());//单价
            Double num = Double.parseDouble(et_num.getText().toString().trim());//箱数
            // Amount = price x quantity, e.g. 12.5 x 4 = 50. It is checked only when both fields
            // parse.
            Double je = DoubleUtils.mul(jj, num);//金额
            if(DecimalFormatUtil.outOfRange(je)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_Subtotal_too_big)//金额超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_jj.requestFocus();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Also reached when no field parses, so this method checks range only and not whether the
        // fields are filled.
        return true;
    }

    /**
     * 库存调项验证
     * @param kc 现库存
     * @param xsl 箱数
     */
    private boolean checkKCTX(String kc, String xsl) {
        // Only "1" turns the limit off; any other value, including an empty one, leaves it on.
        if (isKCTX.equals("1")) {//库存调项关闭
            return true;
        }else{//库存调项开启
            double nowStock;//现库存
            double thisCount;//此次入库数量
            try {
                // A stock or quantity that does not parse is refused with a dialog; the caller
                // gets false.
                nowStock = Double.parseDouble(kc);
                thisCount = Double.parseDouble(xsl);
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)//当前库存或箱数录入有误
                        .setPositiveButton(R.string.S, null).show();
                return false;
            }
            // KCTX_RKNUM is parsed outside the try, so a non-numeric setting throws to the caller.
            double maxThisCount = Double.parseDouble(KCTX_RKNUM);//调项最大值
            // Current stock plus this receipt may not exceed the maximum. Example: maximum 100,
            // stock 80 and quantity 30 give 110 and are refused, while quantity 20 gives exactly
            // 100 and passes. This path shows no message, so the caller must tell the user.
            if ((nowStock + thisCount) > maxThisCount) {
                return false;
            }
        }
        return true;
    }
}
