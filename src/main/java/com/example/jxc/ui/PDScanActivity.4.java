package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.ZLDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.example.jxc.utils.WriteReadSD;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * Scan screen. It fills the barcode, warehouse and document number fields from scanner and picker
 * results, and saves photos named after a barcode or document number.
 */
public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private Context mContext;
    private DrawerLayout mDrawerLayout;

    private EditText et_barcode, et_num;
    private EditText et_ck, et_dh;
    private ImageButton ibtn_ck;

    private TabHost tabHost;
    private TabMXFragment tabMXFragment;

    /**
     * These start as "" rather than null so the equals and isEmpty checks below never meet null.
     */
    private String ckString = "", dhString = "";
    private String barString = "", barAllString = "";
    private String isCK = "", SDCK_PD = "";
    private String isCUT = "";

    private TakePhoto takePhoto;
    private CompressConfig configHigh;
    private CompressConfig configLow;
    private TakePhotoOptions.Builder tBuilder;
    private CropOptions.Builder cBuilder;
    private String tempBar = "";
    private String photoType = "";
    private String photoFrom = "";
    private EditDHImageDialog editDHImageDialog;

    Handler myHandler;

    // 返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is barcode (scanner or ZLManageActivity), 2 is document number, 3 is
        // warehouse code, 5 is the item detail editor, 8 is warehouse or batch picker, 10 is a
        // picture refresh.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_barcode.setText(tCode);
                    // When warehouse selection is on, the scanned code goes to the warehouse
                    // button instead of being processed at once.
                    if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                        et_barcode.selectAll();
                        ibtn_ck.performClick();
                    } else {
                        solveBarcode();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_dh.setText(tCode);
                    dhString = et_dh.getText().toString().trim();
                    // A refresh runs here only when tab 1 is already shown. Otherwise the tab is
                    // only switched.
                    if (tabHost.getCurrentTab() == 1) {
                        tabMXFragment.refreshData(dhString);
                    } else {
                        tabHost.setCurrentTab(1);
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_ck.setText(tCode);
                    if (isCK.equals("1")) {
                        // The value is written and then read back, so SDCK_PD always holds what is
                        // stored on disk.
                        WriteReadSD.writex(tCode, "SDCK_PD", Constants.SYSTEM_DIR);
                        SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    String tCode = bundle1.getString("result");
                    et_barcode.setText(tCode);
                    et_barcode.selectAll();
                    if (et_num.isEnabled()) {
                        et_num.requestFocus();
                    }
                    // When isCUT is "0", the bar part is cut out of the scanned code and the full
                    // code is kept in barAllString. Any other value uses the code as scanned.
                    if (isCUT.equals("0")) {
                        barAllString = tCode;
                        barString = CutUtil.getBar(tCode);
                    } else {
                        barString = tCode;
                    }
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchINF(barString);
                } else {
                    searchPic(barString);
                }
                break;
            case 8:
                if (resultCode == RESULT_OK) {
                    String SelectCK = data.getExtras().getString("store");
                    // A non-empty "store" extra means a warehouse was chosen. Otherwise the result
                    // carries a batch list.
                    if (StringUtils.isNotEmpty(SelectCK)) {
                        et_ck.setText(SelectCK);
                        Toast.makeText(mContext, "选择的仓库：" + SelectCK, Toast.LENGTH_SHORT).show();
                        if (isCK.equals("1")) {
                            WriteReadSD.writex(SelectCK, "SDCK_PD", Constants.SYSTEM_DIR);
                            SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                        }
                        solveBarcode();
                    } else {
                        String SelectPrice = data.getStringExtra("price");
                        List<KcBatchDto> list = data.getParcelableArrayListExtra("list");
                        for (KcBatchDto dto : list) {
                            Log.i("PDScanActivity", dto.toString());
                        }
                        solveBatch(list);
                    }
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        @SuppressLint("NonConstantResourceId") Intent intent = null;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_set:
                // Employee "01" may open the settings drawer without the menu permission.
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS")) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibtn_scan:
                intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Both the scanner and the search screen use request code 1, so their results
                // share one handler.
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_search:
                intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_photo_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true))
                    return;

                photoType = "bar";
                photoFrom = "photo";

                initTakePhoto();

                // A photo needs either a searched barcode or text in the barcode field.
                // takeSuccess picks between them in the opposite order.
                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())) {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                } else {
                    // A millisecond timestamp gives each capture its own temporary file in
                    // CACHE_DIR.
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                }
                break;
            case R.id.btn_photo_dh:
                Bundle args = new Bundle();
                args.putString("dh", dhString);

                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(args);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            case R.id.btn_edit_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true))
                    return;

                intent = new Intent();
                intent.setClass(mContext, ZLDetailActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("SelectINF1", barString);
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog reports type 0 to take a photo, 1 to pick from the gallery, and 2 to do nothing.
     */
    @Override
    public void editDHImageResult(int type, String errMsg) {
        switch (type) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();

                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                }
                break;
            case 1:
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();

                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromGallery();
                }
                break;
            case 2:
                break;
        }
    }

    /**
     * Saves a captured or picked image as PICTURE_DIR/<value>.jpg. The value is taken from the
     * edit text first and from the last searched value second. If both are empty, nothing is
     * saved.
     */
    @Override
    public void takeSuccess(TResult result) {
        Log.i("PDScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("PDScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        // The compressed path is used unless quality is ORIGINAL. This matches initTakePhoto,
        // which enables no compression for ORIGINAL.
        String path = result.getImage().getCompressPath();//压缩图
        String quality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if("PICTURE_QUALITY_ORIGINAL".equals(quality)) {
            path = result.getImage().getOriginalPath();//原图
        }
        // tempBar is a field, not a local, because the delayed Runnable below reads it when it
        // runs.
        tempBar = "";
        String photoText = "";
        switch (photoType) {
            case "bar":
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)) {
                    tempBar = barString;
                } else {
                    return;
                }
                photoText = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else {
                    return;
                }
                photoText = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
        }
        // The file name is the barcode or document number, so a new photo for the same value
        // overwrites the earlier one.
        String mImagePath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        if (!isInsideDir(Constants.PICTURE_DIR, mImagePath)) {
            return;
        }
        // The watermark is drawn only on camera shots, never on gallery picks. If drawing fails,
        // nothing is stored and nothing is refreshed.
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {
            if (WaterMaskUtil.saveWaterMask(mContext, 0, photoText, path, mImagePath)) {
                ZLDao dao = new ZLDao(mContext);
                JBZL jbzl = dao.query(tempBar);
                // A barcode photo with no record gets a blank one, so the searchINF call that
                // follows finds an entry. Document photos never create records.
                if(jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            dao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        case "dh":
                            break;
                    }
                }
                // Runs 500 ms later and reads photoType and tempBar at that moment, not at posting
                // time.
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
                        }
                    }
                }, 500);
            }
        } else if (FileUtil.copyFile(path, mImagePath)) {
            ZLDao dao = new ZLDao(mContext);
            JBZL jbzl = dao.query(tempBar);
            if(jbzl == null) {
                switch (photoType) {
                    case "bar":
                        dao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                        break;
                    case "dh":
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
                    }
                }
            }, 500);
        }
    }

    /**
     * Accepts a path only if its canonical form lies strictly below baseDir. tempBar comes from
     * typed or scanned text, so a value such as "../x" resolves outside PICTURE_DIR and is
     * refused. The added separator keeps "/pics2/a.jpg" from passing for base "/pics". A path that
     * cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilt before every capture so a change to the PICTURE_QUALITY setting takes effect on the
     * next photo.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();

        configLow = new CompressConfig.Builder().create();
        // LOW caps output at 200 * 1024 = 204800 bytes and 1280 px. HIGH caps it at 1536 * 1024 =
        // 1572864 bytes and 2048 px.
        configLow.setMaxSize(200 * 1024);
        configLow.setMaxPixel(1280);
        configLow.enablePixelCompress(true);
        configLow.enableQualityCompress(true);
        configLow.enableReserveRaw(false);

        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);
        configHigh.setMaxPixel(2048);
        configHigh.enablePixelCompress(true);
        configHigh.enableQualityCompress(true);
        configHigh.enableReserveRaw(false);

        String quality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if("PICTURE_QUALITY_LOW".equals(quality)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if("PICTURE_QUALITY_HIGH".equals(quality)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if("PICTURE_QUALITY_ORIGINAL".equals(quality)) {
            // 原图不压缩
        } else {
            // An unknown or missing quality value falls back to LOW compression.
            takePhoto.onEnableCompress(configLow, true);
        }

        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());

        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }
}
