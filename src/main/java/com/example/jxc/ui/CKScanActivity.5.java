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
import android.widget.TabHost;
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
 * Scan screen that checks each barcode against the cut, length and content settings. It fills in
 * the warehouse and order defaults, opens the box and product screens, and stores product and
 * order photos under the barcode or order number.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, ScaleStateFragment.ScaleOnCallback,
        PrintStateFragment.PrintOnCallback, TabMXFragment.TabMxOnCallback,
        EditMxDialog.EditMxCallback , EditDHImageDialog.EditDHImageCallback{
    private Context mContext;

    private TabHost tabHost;

    private ImageView iv_zl;

    private EditText et_barcode, et_dh,et_kh,et_ck;
    private TextView tv_cut;
    private DrawerLayout mDrawerLayout;

    private String ckString = "",dhString = "",barString = "", barAllString = "";
    private String isWSXZ = "", WS_MAX = "", WS_MINI = "",isCUT = "";
    private String LIMIT_CONTENT_BAR = "", REGULAR_BAR = "";
    private String tempBar = "";
    private String photoType = "", photoFrom = "";
    private String yh_amount = "";
    Handler myHandler;

    private boolean yh_click = false;

    private TakePhoto takePhoto;
    private TakePhotoOptions.Builder tBuilder;
    private CropOptions.Builder cBuilder;
    private CompressConfig configLow, configHigh;
    private EditDHImageDialog editDHImageDialog;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_scan:
                intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_search:
                intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_set:
                //我的-扫码器直达页
                if (!(SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS"))) {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;

            case R.id.btn_edit_zl:
                //手动编辑商品
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) return;
                intent = new Intent();
                intent.setClass(mContext, ZLDetailActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("SelectINF1", barString);
                startActivityForResult(intent, 5);
                break;

            case R.id.btn_photo_zl:
                //商品图片,涉及到编辑权限
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) return;
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                // initTakePhoto runs before the empty check, so the photo setup is rebuilt even
                // when the capture is refused.
                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())) {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file name is the current time in milliseconds, so two captures in the same
                // millisecond share a name. The cache folder is created first if it is missing.
                File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri uri = Uri.fromFile(file);
                takePhoto.onPickFromCapture(uri);
                break;
            case R.id.btn_photo_dh:
                //单据图片
                Bundle args = new Bundle();
                args.putString("dh",dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(args);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            case R.id.btn_discount:
                //优惠按键
                et_barcode.setText(R.string.scan_discount);
                // Without a stored yh_amount, this switches to tab 1 with yh_click set. Otherwise
                // the stored amount is applied at once and the flag is cleared.
                if (checkParameter()) {
                    if (StringUtils.isEmpty(yh_amount)) {
                        yh_click = true;
                        tabHost.setCurrentTab(1);
                    } else {
                        yh_click = false;
                        solveYH(yh_amount);
                    }
                }
                break;
            case R.id.btn_box:
                // The box screen reads the fields directly instead of going through
                // checkParameter. No CK001/DH001 defaults apply here, so empty order or warehouse
                // fields are refused.
                dhString = et_dh.getText().toString().trim();
                ckString = et_ck.getText().toString().trim();
                if (StringUtils.isEmpty(dhString)) {
                    Toast.makeText(mContext, "单号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(ckString)) {
                    Toast.makeText(mContext, "仓库不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.setClass(mContext, BoxScanActivity.class);
                intent.putExtra("dh", dhString);
                intent.putExtra("kh", getKHBH());
                intent.putExtra("ck", ckString);
                startActivityForResult(intent, 7);
                break;
            default:
                break;
        }
    }

    @Override
    public void editDHImageResult(int flag,String dh) {
        switch (flag) {
            case 0:
                //拍照
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                // A stored dhString or a non-empty order field is enough to start the capture.
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri uri = Uri.fromFile(file);
                takePhoto.onPickFromCapture(uri);
                break;
            case 1:
                //从手机中选取
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file1 = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file1.getParentFile().exists()) {
                    file1.getParentFile().mkdirs();
                }
                Uri uri1 = Uri.fromFile(file1);
                takePhoto.onPickFromGallery();
                break;
        }
    }

    //图片操作
    @Override
    public void takeSuccess(TResult result) {
        Log.i("CKScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("CKScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        //加水印，加完之后查询并赋值
        //根据配置选取原图或压缩图
        String fileName = result.getImage().getCompressPath();
        // The "PICTURE_QUALITY_ORIGINAL" value must match the check in initTakePhoto. That setting
        // turns compression off there, and here it switches to the original path.
        String PICTURE_QUALITY = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_ORIGINAL".equals(PICTURE_QUALITY)) {
            fileName = result.getImage().getOriginalPath();
        }
        // Text in the input field wins over the stored barString or dhString. If both are empty,
        // nothing is written and no refresh is posted.
        tempBar = "";
        String lastName = "";
        switch (photoType) {
            case "bar":
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)){
                    tempBar = barString;
                } else return;
                lastName = "条码: " + tempBar + "\n时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else return;
                lastName = "单号: " + tempBar + "\n时间: " + TimeUtil.getFormatTimeSFM();
                break;
        }
        //规则：水印只用在相机拍，选取的忽略
        String fileName_water = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        boolean WATERMARK = MMKVUtil.decodeBool("WATERMARK", false);
        if (photoFrom.equals("photo") && WATERMARK) {
            if (WaterMaskUtil.saveWaterMask(mContext, 0, lastName, fileName, fileName_water)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                // Only a barcode with no record gets a blank row. Order-number photos never create
                // one.
                if (jbzl == null) {
                    switch (photoType) {
                        case "dh":
                            break;
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "","");
                            break;
                    }
                }
                // photoType and tempBar are read when this runs, 500 ms later, not when it is
                // posted. Starting another photo flow inside that window makes the refresh follow
                // the new values.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                //重新搜索
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if(editDHImageDialog!=null){
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                        }
                    }
                }, 500);
            }
        } else {
            //拷贝一份，而不是重命名
            if (FileUtil.copyFile(fileName, fileName_water)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "dh":
                            break;
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "","");
                            break;
                    }
                }
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "dh":
                                if (editDHImageDialog!=null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            case "bar":
                                //重新搜索
                                searchINF(tempBar);
                                break;
                        }
                    }
                }, 500);
            }
        }
    }

    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // 1- 配置压缩参数
        configLow = new CompressConfig.Builder().create();
        // The low setting caps size at 200 * 1024 = 204800 bytes with the longest side at 1280 px.
        // The high setting caps it at 1536 * 1024 = 1572864 bytes and 2048 px.
        configLow.setMaxSize(200 * 1024);
        configLow.setMaxPixel(1280);
        configLow.enablePixelCompress(true);
        configLow.enableQualityCompress(true);
        configLow.enableReserveRaw(false);
        // 高配置压缩参数
        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);
        configHigh.setMaxPixel(2048);
        configHigh.enablePixelCompress(true);
        configHigh.enableQualityCompress(true);
        configHigh.enableReserveRaw(false);
        //2-根据选择进行配置压缩参数
        String PICTURE_QUALITY = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        // Any unrecognised or missing quality value falls back to the low setting. Only
        // "PICTURE_QUALITY_ORIGINAL" leaves compression off.
        if ("PICTURE_QUALITY_LOW".equals(PICTURE_QUALITY)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if ("PICTURE_QUALITY_HIGH".equals(PICTURE_QUALITY)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if ("PICTURE_QUALITY_ORIGINAL".equals(PICTURE_QUALITY)) {
            //原图不压缩
        } else {
            //默认压缩
            takePhoto.onEnableCompress(configLow, true);
        }

        // 配置TakePhoto，不使用自带相册
        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        //是否纠正图片的方向(必须)
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());

        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }

    /**
     * 检测条码通用逻辑
     */
    private boolean checkParameter() {
        // The whole validation runs only on a non-blank barcode. Blank input only shows a prompt
        // and returns false.
        if (!et_barcode.getText().toString().trim().equals("")) {
            barAllString = "";
            // Only isCUT "0" routes the scan through CutUtil. Any other value uses the trimmed
            // text as the barcode.
            if (isCUT.equals("0")) {
                barAllString = et_barcode.getText().toString().trim();
                if (!CutUtil.isOK(barAllString)) {
                    // A rejected scan moves into the hint and the field is cleared. The next scan
                    // starts empty while the rejected value stays visible.
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                    tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                    MainActivity.playError(mContext);
                    return false;
                } else {
                    barString = CutUtil.getBar(barAllString);
                    tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
                }
            } else {
                barString = et_barcode.getText().toString().trim();
            }
            // The image tags of the previous barcode are cleared before the length and content
            // checks. They stay cleared even when a later check rejects the scan.
            iv_zl.setTag(R.id.tag_image, null);
            iv_zl.setTag(R.id.tag_image_bar, null);
            //条码长度限制
            String temp = isCUT.equals("0") ? barAllString : barString;
            if (isWSXZ.equals("0")) {
                // Both bounds are inclusive and must hold integer text whenever isWSXZ is "0",
                // because Integer.parseInt throws on anything else. With WS_MINI "8" and WS_MAX
                // "13", lengths 8 to 13 pass.
                if (temp.length() < Integer.parseInt(WS_MINI) || temp.length() > Integer.parseInt(WS_MAX)) {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                    MainActivity.playBarLenght(mContext);
                    return false;
                }
            }
            //条码内容限制
            boolean YH = MMKVUtil.decodeBool("EXPAND_DISCOUNT_CK", false) && MMKVUtil.decodeBool("DISCOUNT_CK", false) && "优惠".equals(barString);
            if (!YH) {
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, temp)) {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    StringBuffer sb = new StringBuffer();
                    sb.append("条码录入限制：");
                    // A LIMIT_CONTENT_BAR value not listed here adds no rule text, and the dialog
                    // still opens.
                    switch (LIMIT_CONTENT_BAR) {
                        case "CONTENT_NUM":
                            sb.append(getString(R.string.CONTENT_NUM));
                            break;
                        case "CONTENT_EN":
                            sb.append(getString(R.string.CONTENT_EN));
                            break;
                        case "CONTENT_NUM_OR_EN":
                            sb.append(getString(R.string.CONTENT_NUM_OR_EN));
                            break;
                        case "CONTENT_CUSTOM":
                            sb.append(getString(R.string.CONTENT_CUSTOM));
                            sb.append("\n" + REGULAR_BAR);
                            break;
                    }
                    sb.append("\n");
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(4, 4, 4, 4);
                    TextView tv1 = new TextView(mContext);
                    tv1.setTextSize(20);
                    tv1.setText(sb.toString());
                    //引导语
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫码设置-条码录入限制");
                    //布局装载
                    ll.addView(tv1);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
            }

            // Empty warehouse and order fields fall back to "CK001" and "DH001". The defaults are
            // written back into the fields so later scans use the same values.
            if (et_ck.getText().toString().trim().length() == 0) {
                ckString = "CK001";
                et_ck.setText("CK001");
            } else {
                ckString = et_ck.getText().toString().trim();
            }

            if (et_dh.getText().toString().trim().length() == 0) {
                dhString = "DH001";
                et_dh.setText("DH001");
            } else {
                dhString = et_dh.getText().toString().trim();
            }
            et_kh.getText().toString().trim().equals("");
            // The length checks run after the defaults are filled in. On failure the method
            // returns false at once, while the focus change and the toast run 500 ms later on
            // myHandler.
            if (dhString.length() > LimitMaxUtil.getDH()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (et_dh.isEnabled()) {
                            et_dh.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
            String khString = getKHBH();
            // The customer length is measured on getKHBH(), not on the raw et_kh text.
            if (khString.length() > LimitMaxUtil.getKH()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_kh.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_kh_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
            if (ckString.length() > LimitMaxUtil.getCK()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (et_ck.isEnabled()) {
                            et_ck.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
