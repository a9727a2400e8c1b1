package com.example.jxc.ui;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.ZLDao;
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

import org.apache.commons.lang.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    /**
     * Every request code must stay distinct, because onActivityResult tells the returning screens
     * apart by these values alone.
     */
    private static final int REQUEST_CODE_SCAN_ZL = 1;
    private static final int REQUEST_CODE_SCAN_DH = 2;
    private static final int REQUEST_CODE_SCAN_CK1 = 3;
    private static final int REQUEST_CODE_SCAN_CK2 = 4;
    private static final int REQUEST_CODE_SCAN_ZL_All = 5;
    private static final int REQUEST_CODE_SCAN_ZL2 = 6;
    private static final int REQUEST_CODE_PHOTO_ZL = 10;

    private EditText et_big_bar, et_barcode, et_dh;
    private DrawerLayout mDrawerLayout;
    private Context mContext;
    private EditText et_num;
    private EditText et_ck1, et_ck2;
    private String ck2String = "";
    private String dhString = "";
    private String barString = "";
    private String barAllString = "";
    private String isCK = "";
    private String SDCK_DB1 = "";
    private String SDCK_DB2 = "";
    private String isCUT = "";
    private boolean isFirst;
    private TabHost tabHost;
    private TabMXFragment tabMXFragment;
    private PrintStateFragment printStateFragment;
    Handler myHandler;
    private String tempBar = "";
    private String photoType = "";
    private String photoFrom = "";
    private TakePhoto takePhoto;
    private CropOptions.Builder cBuilder;
    private CompressConfig configHigh;
    private CompressConfig configLow;
    private TakePhotoOptions.Builder tBuilder;
    private EditDHImageDialog editDHImageDialog;

    @Override
    protected void onResume() {
        Log.i("CBScanActivity", "onResume");
        super.onResume();
        // Tab 1 is selected on the first resume only. Later resumes keep whichever tab the user
        // left open.
        if (isFirst) {
            isFirst = false;
            tabHost.setCurrentTab(1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK each branch expects an extras bundle carrying the scanned text under
        // "result".
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN_ZL:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_barcode.setText(scanResult);
                    solveBarcode();
                }
                break;
            case REQUEST_CODE_SCAN_DH:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_dh.setText(scanResult);
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                }
                break;
            case REQUEST_CODE_SCAN_CK1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_ck1.setText(scanResult);
                    // With isCK "1" the scanned warehouse is written to the SD file and read back,
                    // so the field value matches what was stored.
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(scanResult, "SDCK_DB1", Constants.SYSTEM_DIR);
                        SDCK_DB1 = (WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR));
                    }
                }
                break;
            case REQUEST_CODE_SCAN_CK2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_ck2.setText(scanResult);
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(scanResult, "SDCK_DB2", Constants.SYSTEM_DIR);
                        SDCK_DB2 = (WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR));
                    }
                }
                break;
            // This is the return from ZLDetailActivity (mode 3). On cancel the picture is still
            // reloaded for the current barString.
            case REQUEST_CODE_SCAN_ZL_All:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    et_barcode.setText(scanResult);
                    et_barcode.selectAll();
                    if (et_num.isEnabled()) {
                        et_num.requestFocus();
                    }
                    // With isCUT "0" the full scan is kept in barAllString and the searches use
                    // the cut part. Otherwise the whole scan is the barcode.
                    if (isCUT.equals("0")) {
                        barAllString = scanResult;
                        barString = (CutUtil.getBar(scanResult));
                    } else {
                        barString = (scanResult);
                    }
                    //设置状态.
                    setState(getString(R.string.scan_state_offline_data));

                    // The searches use ck2String and dhString as they stand; this result does not
                    // re-read them from their fields.
                    searchCK(barString, ck2String);
                    searchYS(barString, dhString, ck2String);
                    searchINF(barString);
                } else {
                    searchPic(barString);
                }
                break;
            case REQUEST_CODE_SCAN_ZL2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");

                    et_big_bar.setText(scanResult);

                    forward(R.id.et_big_bar);
                }
                break;
            case REQUEST_CODE_PHOTO_ZL:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_set:
                // User "01" skips the menu permission check.
                if (!SysApplication.getInstance().getYG().equals("01") &&
                        !MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS")) {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.ibtn_scan:// 打开扫描界面扫描条形码或二维码
                Intent intent1 = new Intent();
                intent1.setClass(mContext, CaptureActivity.class);
                // CLEAR_TOP drops any screens above an existing scanner instance instead of
                // stacking another one.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent1, REQUEST_CODE_SCAN_ZL);
                break;
            case R.id.ibtn_search:
                Intent intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                // The literal 1 equals REQUEST_CODE_SCAN_ZL, so the chosen item is handled like a
                // scanned barcode.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_photo_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                // Either the scanned value or the typed text is enough. The photo itself is named
                // later from whichever is non-empty.
                if (!StringUtils.isEmpty(barString) || !StringUtils.isEmpty(et_barcode.getText().toString())) {
                    // The millisecond name keeps each capture distinct in the cache. The directory
                    // is created on first use.
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                } else {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_print:
                // The field is re-read so that a hand-typed order number is printed.
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printDB(dhString);
                break;
            case R.id.btn_edit_zl:
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) {
                    return;
                }
                Intent intent2 = new Intent();
                intent2.setClass(mContext, ZLDetailActivity.class);
                intent2.putExtra("mode", 3);
                intent2.putExtra("SelectINF1", barString);
                startActivityForResult(intent2, REQUEST_CODE_SCAN_ZL_All);
                break;
            case R.id.ibtn_big_bar_search:
                Intent intent12 = new Intent();
                intent12.setClass(mContext, ZLManageActivity.class);
                Bundle bundle12 = new Bundle();
                bundle12.putInt("request", 1);
                intent12.putExtras(bundle12);
                startActivityForResult(intent12, REQUEST_CODE_SCAN_ZL2);
                break;
            case R.id.ibtn_big_bar_scan:
                Intent intent13 = new Intent();
                intent13.setClass(mContext, CaptureActivity.class);
                intent13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent13, REQUEST_CODE_SCAN_ZL2);
                break;
            case R.id.btn_photo_dh:
                Bundle bundle2 = new Bundle();
                // The dialog receives dhString, the last scanned or printed order number, not the
                // current field text.
                bundle2.putString("dh", dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(bundle2);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
        }
    }


    @Override
    public void editDHImageResult(int what, String result) {
        // 0 is a camera capture and 1 is a gallery pick. Both need an order number first.
        switch (what) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                if (!StringUtils.isEmpty(dhString) || !StringUtils.isEmpty(et_dh.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    takePhoto.onPickFromCapture(imageUri);
                } else {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();
                if (!StringUtils.isEmpty(dhString) || !StringUtils.isEmpty(et_dh.getText().toString())) {
                    File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri.fromFile(file);
                    takePhoto.onPickFromGallery();
                } else {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i("CBScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("CBScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());

        String takePhotoPath = result.getImage().getCompressPath();
        // ORIGINAL is the only setting for which initTakePhoto enables no compression, so the
        // original path is read instead of the compressed one.
        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            takePhotoPath = result.getImage().getOriginalPath();//原图
        }

        tempBar = "";
        String pictureName = "";
        switch (photoType) {
            case "bar":
                // Text typed in the field wins over the last scanned value. With both empty the
                // photo is dropped without saving.
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)) {
                    tempBar = barString;
                } else {
                    return;
                }
                pictureName = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else {
                    return;
                }
                pictureName = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            default:
                break;
        }
        // One file per barcode or order number, so a new photo for the same value replaces the
        // earlier one.
        String newPath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        // Nothing is saved or recorded when the name would resolve outside PICTURE_DIR.
        if (!isInsideDir(Constants.PICTURE_DIR, newPath)) {
            return;
        }
        //加水印
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {

            // If the watermark cannot be written, no record is created and no refresh is posted.
            if (WaterMaskUtil.saveWaterMask(mContext, 0, pictureName, takePhotoPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                // Only a barcode photo creates an empty record, so the picture has a row to belong
                // to. Order-number photos never add one.
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        case "dh":
                            break;
                    }
                }

                // The runnable reads photoType, tempBar and dhString when it runs, not when
                // posted. A new capture within the 500 ms changes what gets refreshed.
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
                }, 500);
            }
        } else {
            // A failed copy leaves the database and the screen untouched.
            if (FileUtil.copyFile(takePhotoPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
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
                            default:
                                break;
                        }
                    }
                }, 500);
            }
        }
    }


    /**
     * tempBar comes from scanned or typed text, so it can hold separators or ".." segments. Both
     * paths are canonicalised before the prefix test, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/pics2/a.jpg" from passing for base
            // "/pics". A path equal to the directory itself also fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This is rebuilt before every capture so a changed quality setting takes effect.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();

        configLow = new CompressConfig.Builder().create();
        // Low quality targets about 200 KB (200 * 1024 = 204,800 bytes) with the longer side at
        // most 1280 px.
        configLow.setMaxSize(200 * 1024);
        configLow.setMaxPixel(1280);
        configLow.enablePixelCompress(true);
        configLow.enableQualityCompress(true);
        configLow.enableReserveRaw(false);

        configHigh = new CompressConfig.Builder().create();
        // High quality targets 1.5 MB (1536 * 1024 = 1,572,864 bytes) with the longer side at most
        // 2048 px.
        configHigh.setMaxSize(1536 * 1024);
        configHigh.setMaxPixel(2048);
        configHigh.enablePixelCompress(true);
        configHigh.enableQualityCompress(true);
        configHigh.enableReserveRaw(false);

        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_LOW".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if (!"PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            takePhoto.onEnableCompress(configLow, true);
        }

        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        // Rotation is corrected so photos are not saved sideways.
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());
        //裁切配置参数
        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }

}
