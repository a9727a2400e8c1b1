/*
 * Shows a single picture slot and lets the user replace it from the camera or the gallery through
 * the TakePhoto library. A pick result arrives in takeSuccess, and showImg copies it (or
 * watermarks it) into the cache under a temp_ name held in mImagePath. SaveImage later copies that
 * cache file into the picture directory under a given name, logs it with ImgLogDao and clears
 * mImagePath. Clicks on the controls are forwarded to the host through TakePhotoOnCallback. The
 * path stored as iv_image's tag is the state most methods share: it decides whether a picture
 * exists, what the viewer opens and what delete removes.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.ImgLogDao;
import com.example.jxc.entity.ImgLog;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragment;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * A TakePhotoFragment subclass, so camera, gallery and compression results come back through the
 * overridden takeSuccess, takeFail and takeCancel callbacks.
 */
public class MyTakePhotoFragment extends TakePhotoFragment {
    private static final String TAG="MyTakePhotoFragment";
    /**
     * Set in onAttach and cleared in onDetach, so the three click listeners must only fire while
     * the fragment is attached.
     */
    private TakePhotoOnCallback mListener;
    private Context mContext;
    TakePhoto takePhoto;
    CropOptions.Builder cBuilder;
    private Button btn_image,btn_more_image;
    private ToggleButton btn_hide;
    private TextView tv_expand;
    private ImageView iv_image;
    private RelativeLayout rl_take_photo;
    TakePhotoOptions.Builder tBuilder;
    /**
     * Each instance of this fragment keeps its own value. It holds the base name of the
     * image waiting in the cache, and null means nothing is waiting to be saved.
     */
    private String mImagePath;
    /**
     * Filled from the arguments bundle in onCreate; nothing else shown reads them.
     */
    private String mParam1,mParam2;
    /**
     * Either "photo" or "select" once a menu item is chosen, and empty before that. showImg reads
     * it to decide whether a watermark applies.
     */
    private String photoFrom="";
    /**
     * Together with zlState, set through setZL. When the state is "update" and the name is not
     * empty, takeSuccess saves each new picture under this name at once.
     */
    private String zlBar="";
    private String zlState="";
    /**
     * Both configs are rebuilt on every initTakePhoto call, and only the one matching the
     * PICTURE_QUALITY setting is handed to takePhoto.
     */
    CompressConfig configLow;
    private CompressConfig configHigh;
    private static final String ARG_PARAM1="param1";
    private static final String ARG_PARAM2="param2";

    public MyTakePhotoFragment() {
        Log.i(TAG,"super");
    }
    /**
     * Only the two strings go into the arguments bundle, so they are the only values that survive
     * re-creation of the fragment by the framework.
     */
    public static MyTakePhotoFragment newInstance(String param1, String param2) {
        MyTakePhotoFragment fragment = new MyTakePhotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_take_photo, container, false);
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because initData touches the views found in initView. Any
        // pending cache name from an earlier lifecycle is dropped, so a fresh activity starts with
        // nothing to save.
        initData();
        initTakePhoto();
        mImagePath=null;
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG,"onAttach");
        super.onAttach(context);
        this.mContext = context;
        // Fails fast if the host cannot receive the click callbacks, instead of failing later with
        // a null listener on the first click.
        if (context instanceof TakePhotoOnCallback) {
            mListener = (TakePhotoOnCallback) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement TakePhotoOnCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener=null;
    }

    private void initView(View view, Bundle savedInstanceState) {
        // 点击事件
        btn_image=(Button)view.findViewById(R.id.btn_edit_image);
        btn_image.setOnClickListener(editImageOnClickListener);
        btn_more_image=(Button)view.findViewById(R.id.btn_more_image);
        btn_more_image.setOnClickListener(moreImageOnClickListener);
        iv_image=(ImageView)view.findViewById(R.id.iv_zl);
        iv_image.setOnClickListener(enlargeOnClickListener);
        rl_take_photo=(RelativeLayout)view.findViewById(R.id.rl_take_photo);
        tv_expand=(TextView)view.findViewById(R.id.tv_expand);
        btn_hide=(ToggleButton)view.findViewById(R.id.btn_hide);
    }

    private void initData(){
        // The stored default is true, so on first use the image controls are expanded and the
        // toggle is checked.
        if ((Boolean) SPUtil.get(mContext, "EXPAND_IMAGE_EDIT",true)){
            iv_image.setVisibility(View.VISIBLE);
            btn_image.setVisibility(View.VISIBLE);
            btn_more_image.setVisibility(View.VISIBLE);
            tv_expand.setVisibility(View.GONE);
            btn_hide.setChecked(true);
        }else {
            iv_image.setVisibility(View.GONE);
            btn_image.setVisibility(View.GONE);
            btn_more_image.setVisibility(View.GONE);
            tv_expand.setVisibility(View.VISIBLE);
            btn_hide.setChecked(false);
        }
        // The listener is attached only after setChecked, so restoring the saved state here does
        // not write the preference back.
        btn_hide.setOnCheckedChangeListener(hideListener);
    }

    private void initTakePhoto(){
        // getTakePhoto comes from the base fragment. This method is called again before each pick,
        // so a change to the PICTURE_QUALITY setting takes effect on the next photo.
        takePhoto=getTakePhoto();
        /***压缩*/
        boolean showProgressBar = true;
        //低质量
        configLow = new CompressConfig.Builder().create();
        // 200 * 1024 = 204,800 bytes, the low-quality size limit. For comparison, configHigh below
        // allows 1536 * 1024 = 1,572,864 bytes.
        configLow.setMaxSize(200 * 1024);// 压缩后的最大大小，单位B
        configLow.setMaxPixel(1280);// 长或宽不超过的最大像素，单位px
        configLow.enablePixelCompress(true);// 启用像素压缩
        configLow.enableQualityCompress(true);// 启用质量压缩
        configLow.enableReserveRaw(false);// 不保留原图
        //高质量
        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);// 压缩后的最大大小，单位B
        configHigh.setMaxPixel(2048);// 长或宽不超过的最大像素，单位px
        configHigh.enablePixelCompress(true);// 启用像素压缩
        configHigh.enableQualityCompress(true);// 启用质量压缩
        configHigh.enableReserveRaw(false);// 不保留原图
        //读取配置
        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        // Any value that is not one of the three known strings falls through to the low config,
        // the same as the default. The ORIGINAL branch enables no compression.
        if ("PICTURE_QUALITY_LOW".equals(pictureQuality)){
            takePhoto.onEnableCompress(configLow,showProgressBar);
        }else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)){
            takePhoto.onEnableCompress(configHigh,showProgressBar);
        }else if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)){
            //原图，不压缩
        }else {
            //默认低质量
            takePhoto.onEnableCompress(configLow,showProgressBar);
        }
        /***压缩*/
        /***相册、纠正*/
        tBuilder=new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);//true使用自带相册，false调的系统相册
        tBuilder.setCorrectImage(true);//是否纠正旋转
        takePhoto.setTakePhotoOptions(tBuilder.create());
        /***相册、纠正*/
        /***裁剪*/
        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
        /***裁剪*/
    }

    /**
     * 点击图片编辑
     */
    private View.OnClickListener editImageOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mListener.onClickEditImage();
        }
    };

    /**
     * Shows the take, select and delete menu, and offers delete only when the tagged file is
     * actually on disk. Each pick call only launches the camera or gallery; its result comes back
     * later in takeSuccess, by which time photoFrom has been set.
     */
    public void ClickEditImage(){
        if (checkImageExist()==true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.editImage)//设置提示框标题
                    .setIcon(android.R.drawable.ic_dialog_info)//设置提示框的图标
                    .setItems(new String[]{getString(R.string.takePhoto), getString(R.string.selectPhoto), getString(R.string.deletePhoto)}, new DialogInterface.OnClickListener() {//列表
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//which表示选中的选项
                            switch (which) {
                                case 0:
                                    PickFromCapture();
                                    photoFrom = "photo";
                                    break;
                                case 1:
                                    PickFromGallery();
                                    photoFrom = "select";
                                    break;
                                case 2:
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(getString(R.string.sys_prompt))
                                            .setMessage("确定要删除图片吗？")
                                            .setNegativeButton(getString(R.string.sys_cancel), null)//取消按钮
                                            .setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {//设置确认按钮
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The tag may point either at a cache file or at a
                                                    // saved picture. The DB removal and the file delete
                                                    // share one try block, so reSetImage still runs if
                                                    // either of them throws.
                                                    String imagePath = (String) iv_image.getTag(R.id.tag_image);
                                                    try {
                                                        ImgLogDao operate_table = new ImgLogDao(mContext);
                                                        operate_table.operation_del(imagePath);
                                                        File file = new File(imagePath);
                                                        file.delete();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    reSetImage();
                                                }
                                            }).show();
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.sys_cancel,null)
                    .create()
                    .show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.editImage)//设置提示框标题
                    .setIcon(android.R.drawable.ic_dialog_info)//设置提示框的图标
                    .setItems(new String[]{getString(R.string.takePhoto), getString(R.string.selectPhoto)}, new DialogInterface.OnClickListener() {//列表
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//which表示选中的选项
                            switch (which){
                                case 0:
                                    PickFromCapture();
                                    photoFrom="photo";
                                    break;
                                case 1:
                                    PickFromGallery();
                                    photoFrom="select";
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.sys_cancel,null)
                    .create()
                    .show();
        }
    }

    /***检查图片文件是否存在*/
    private boolean checkImageExist(){
        // A tag that is present but names a missing file counts as no picture. This hides the
        // delete option and makes the menu offer only take and select.
        boolean is_exists=false;
        if (iv_image.getTag(R.id.tag_image)==null){
            is_exists=false;
        }else {
            String imagePath = (String) iv_image.getTag(R.id.tag_image);
            File file = new File(imagePath);
            if(file.exists()){
                is_exists=true;
            }else {
                is_exists=false;
            }
        }
        return is_exists;
    }

    /**
     * 添加编号后保存图片
     */
    public void SaveImage(String barstr) {
        // The name is passed through PicFileCheck first. For example, if it comes back as "A1",
        // the cache file temp_123.jpg is copied to PICTURE_DIR/A1.jpg.
        barstr= PicFileCheck.solveFileName(barstr);
        // An empty or null mImagePath means no new picture is waiting, so the call does nothing. A
        // picture shown by showImgOnline or showImgOffline is therefore never re-saved.
        if (!TextUtils.isEmpty(mImagePath)) {
            // On copy failure the method returns before clearing mImagePath, so the cache file
            // stays pending and a later SaveImage can try again.
            if (!FileUtil.copyFile(Constants.CACHE_DIR + "/" + mImagePath + ".jpg", Constants.PICTURE_DIR + "/" + barstr + ".jpg")) {
                Log.e(TAG,"SaveImage copy failed："+barstr);
                return;
            }
            // From now on the shown picture is the saved one, so deleting it removes that file.
            iv_image.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + barstr + ".jpg");
            Log.i(TAG,"SaveImage Success："+barstr);
            ImgLogDao operate_table = new ImgLogDao(mContext);
            // operation_up returns a row id, which is queried back only so the stored record can
            // be logged.
            long id = operate_table.operation_up(Constants.PICTURE_DIR + "/" + barstr + ".jpg");
            ImgLog imgLog = new ImgLogDao(mContext).query(id);
            if (imgLog != null) {
                Log.i(TAG, imgLog.toString());
            }
            mImagePath=null;
        }
    }

    /**
     * Clears the pending cache name, the displayed picture and the tag together, so
     * checkImageExist, showPictureOne and SaveImage all see an empty slot.
     */
    public void reSetImage(){
        mImagePath=null;
        ImageLoader.load(iv_image,null);
        iv_image.setTag(R.id.tag_image,null);
    }

    //拍摄照片
    private void PickFromCapture() {
        // The file name is the current time in milliseconds, placed in the cache directory, whose
        // folders are created if missing before the URI is handed to the camera.
        File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Rebuilds the compression and option settings from the current preferences just before
        // launching.
        initTakePhoto();
        takePhoto.onPickFromCapture(imageUri);
    }

    //从相册选取照片
    private void PickFromGallery() {
        File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        initTakePhoto();
        takePhoto.onPickFromGallery();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        showImg(result.getImages());
        // Saving happens right after showImg. If showImg failed, it has cleared mImagePath, and
        // SaveImage then does nothing.
        if (zlState.equals("update")&&!StringUtils.isEmpty(zlBar)){
            SaveImage(zlBar);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    //显示单张图片
    private void showImg(ArrayList<TImage> images) {
        //UI线程测试
        Log.i(TAG,"UI Thread 1:"+(Looper.getMainLooper().getThread()== Thread.currentThread()));
        // An empty result list leaves the current picture, tag and mImagePath untouched, and only
        // the first image in the list is used.
        if (images.size()>0){
            Log.i(TAG,"showImg compress："+images.get(0).getCompressPath());
            Log.i(TAG,"showImg original："+images.get(0).getOriginalPath());
            String resultImagePath =images.get(0).getCompressPath();
            //读取配置
            String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
            // In original mode no compression is enabled, so the original path is used instead of
            // the compressed one.
            if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)){
                resultImagePath = images.get(0).getOriginalPath();
            }
            // For example, at time 123 the name becomes temp_123 and the file is
            // CACHE_DIR/temp_123.jpg. SaveImage later rebuilds this same path from mImagePath.
            mImagePath="temp_"+System.currentTimeMillis();
            String waterText = "时间: "+ TimeUtil.getFormatTimeSFM();
            //水印拍照保存在缓存目录
            if (photoFrom.equals("photo")&&MMKVUtil.decodeBool("WATERMARK",false)){
                if (WaterMaskUtil.saveWaterMask(mContext,0, waterText, resultImagePath, Constants.CACHE_DIR + "/" + mImagePath + ".jpg")){
                    ImageLoader.load(iv_image,Constants.CACHE_DIR + "/" + mImagePath + ".jpg");
                    iv_image.setTag(R.id.tag_image,Constants.CACHE_DIR + "/" + mImagePath + ".jpg");}else{
                    // On failure the pending name and the tag are cleared, but the image view is
                    // not reloaded, so whatever it showed before stays visible.
                    mImagePath = null;
                    iv_image.setTag(R.id.tag_image, null);
                }
            }else {
                //图片拷贝到缓存目录
                if(FileUtil.copyFile(resultImagePath, Constants.CACHE_DIR + "/" + mImagePath + ".jpg")){
                    ImageLoader.load(iv_image,Constants.CACHE_DIR + "/" + mImagePath + ".jpg");
                    iv_image.setTag(R.id.tag_image,Constants.CACHE_DIR + "/" + mImagePath + ".jpg");
                }else{
                    mImagePath = null;
                    iv_image.setTag(R.id.tag_image, null);
                }
            }
        }
    }

    /**
     * Shows an already stored picture and drops any pending cache name, so a following SaveImage
     * does nothing. An empty path only clears the tag and leaves the loaded picture and mImagePath
     * as they are. imageUrl is not read.
     */
    public void showImgOnline(String imagePath,String imageUrl){
        Log.i(TAG,"showImgOnline UI Thread 2:"+(Looper.getMainLooper().getThread()== Thread.currentThread()));
        if (imagePath==null||imagePath.isEmpty()){
            iv_image.setTag(R.id.tag_image,null);
        }else {
            ImageLoader.load(iv_image,imagePath);
            iv_image.setTag(R.id.tag_image,imagePath);
            mImagePath=null;
        }
    }

    /**
     * Same behaviour as showImgOnline, taking only the local path.
     */
    public void showImgOffline(String imagePath){
        Log.i(TAG,"showImgOffline UI Thread 2:"+(Looper.getMainLooper().getThread()== Thread.currentThread()));
        if (imagePath==null||imagePath.isEmpty()){
            iv_image.setTag(R.id.tag_image,null);
        }else {
            ImageLoader.load(iv_image,imagePath);
            iv_image.setTag(R.id.tag_image,imagePath);
            mImagePath=null;
        }
    }

    /**
     * Takes effect on the next takeSuccess only; pictures already waiting in the cache are not
     * saved by this call.
     */
    public void setZL(String state,String bar){
        zlState=state;
        zlBar=bar;
    }

    public void setMore(boolean flag){
        if (flag){
            btn_more_image.setVisibility(View.VISIBLE);
        }else {
            btn_more_image.setVisibility(View.GONE);
        }
    }

    /**
     * 查看单张大图
     * */
    public void showPictureOne(){
        // The tag is checked, not the file, so a tag pointing at a missing file still opens
        // ShowPicture with that path in the "imagePath" extra.
        if (iv_image.getTag(R.id.tag_image)==null){
            Toast.makeText(mContext,getString(R.string.scan_state_no_picture),Toast.LENGTH_SHORT).show();
        }else {
            String imagePath=(String) iv_image.getTag(R.id.tag_image);
            Intent intent_1 = new Intent(mContext, ShowPicture.class);
            intent_1.putExtra("imagePath", imagePath);
            startActivity(intent_1);
        }
    }

    /**
     * 点击编辑多图
     * */
    private View.OnClickListener moreImageOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mListener.onClickMoreImage();
        }
    };

    /**
     * 查看多图，暂无实现
     * */
    public void showPictureMultiple(){
    }

    /**
     * 点击查看图
     * */
    private View.OnClickListener enlargeOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mListener.onClickShowPicture();
        }
    };

    /**
     * 显示隐藏拍照
     * */
    private CompoundButton.OnCheckedChangeListener hideListener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written first and then read back, so the visible state always
            // follows what was stored. Calling setChecked with the value the toggle already has
            // does not change it.
            if (isChecked) {
                SPUtil.putAndApply(mContext, "EXPAND_IMAGE_EDIT", true);
            } else {
                SPUtil.putAndApply(mContext, "EXPAND_IMAGE_EDIT", false);
            }
            if ((Boolean) SPUtil.get(mContext, "EXPAND_IMAGE_EDIT", true)) {
                iv_image.setVisibility(View.VISIBLE);
                btn_image.setVisibility(View.VISIBLE);
                btn_more_image.setVisibility(View.VISIBLE);
                tv_expand.setVisibility(View.GONE);
                btn_hide.setChecked(true);
            } else {
                iv_image.setVisibility(View.GONE);
                btn_image.setVisibility(View.GONE);
                btn_more_image.setVisibility(View.GONE);
                tv_expand.setVisibility(View.VISIBLE);
                btn_hide.setChecked(false);
            }
        }
    };

    /**
     * Must be implemented by the context the fragment attaches to. Edit, view and more-images
     * clicks are passed to it; the fragment opens no menu or viewer on its own until a caller
     * invokes ClickEditImage or showPictureOne.
     */
    public interface TakePhotoOnCallback {
        //编辑图片
        void onClickEditImage();

        //查看大图
        void onClickShowPicture();

        //编辑多图
        void onClickMoreImage();
    }

}
