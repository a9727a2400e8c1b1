/*
 * Shows up to nine photos stored on the device for one barcode, and lets the user add, view,
 * delete or download them. onCreate reads the barcode from the intent and derives a base file name
 * from it. It then starts one background scan per slot (initImage), which stores any found file
 * path in the ImageView's tag_image tag. A tap on a slot either opens a take-or-select dialog (no
 * file) or a multi-picture viewer (file present), and each slot's remove button deletes its file.
 * The click listeners record the tapped slot in tempBar, tempIv, tempIbtn and tempPosition. The
 * later dialog callbacks and takeSuccess read those fields, so a new photo always lands in the
 * slot tapped last.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.ImgLogDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.ImgLog;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * BasePhotoActivity supplies getTakePhoto(), and the photo library reports a finished pick or
 * capture back through the takeSuccess override below.
 */
public class ImageMoreActivity extends BasePhotoActivity implements
		OnClickListener {
	private static final String TAG = "ImageMoreActivity";
	private ImageButton back;
	private TextView title;
	private Context mContext;
	private TakePhoto takePhoto;
	// 信息，条码
	private String info = "", bar = "", filename = "";
	private String photoType = "", photoFrom = "", tempBar = "";
	private TextView tv_info, tv_bar;

	// 图片
	private ImageView iv_image1, iv_image2, iv_image3, iv_image4, iv_image5,
			iv_image6, iv_image7, iv_image8, iv_image9;
	/**
	 * A slot's remove button is visible only while initImage has found a local file for that slot.
	 */
	private ImageButton ibtn_remove1, ibtn_remove2, ibtn_remove3, ibtn_remove4,
			ibtn_remove5, ibtn_remove6, ibtn_remove7, ibtn_remove8,
			ibtn_remove9;
	private Button btn_download_img;
	/**
	 * These three fields hold the slot from the last click; tempPosition (0 to 8) is the index the
	 * viewer opens at.
	 */
	private ImageView tempIv = null;
	private ImageButton tempIbtn = null;
	private int tempPosition = 0;

	/**
	 * Both compress configs are rebuilt on every initTakePhoto call, so they always match the
	 * current settings.
	 */
	private CompressConfig configLow; // 压缩配置
	private CompressConfig configHigh; // 压缩配置
	private TakePhotoOptions.Builder tBuilder;// 选择图片的配置
	private CropOptions.Builder cBuilder;// 剪切图片的配置

	/**
	 * The base for remote picture URLs, read from MMKV in initData; the download listener appends
	 * each slot's file name to it.
	 */
	private String img_base_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must bind the views before initData writes tv_info and
		// before initImageAll scans into the image views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_more);
		mContext = this;
		initView();
		initData();
		initImageAll();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.imgmore_title);
		back = (ImageButton) findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);

		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_bar = (TextView) findViewById(R.id.tv_bar);

		iv_image1 = (ImageView) findViewById(R.id.iv_image1);
		iv_image2 = (ImageView) findViewById(R.id.iv_image2);
		iv_image3 = (ImageView) findViewById(R.id.iv_image3);
		iv_image4 = (ImageView) findViewById(R.id.iv_image4);
		iv_image5 = (ImageView) findViewById(R.id.iv_image5);
		iv_image6 = (ImageView) findViewById(R.id.iv_image6);
		iv_image7 = (ImageView) findViewById(R.id.iv_image7);
		iv_image8 = (ImageView) findViewById(R.id.iv_image8);
		iv_image9 = (ImageView) findViewById(R.id.iv_image9);

		iv_image1.setOnClickListener(imageListener);
		iv_image2.setOnClickListener(imageListener);
		iv_image3.setOnClickListener(imageListener);
		iv_image4.setOnClickListener(imageListener);
		iv_image5.setOnClickListener(imageListener);
		iv_image6.setOnClickListener(imageListener);
		iv_image7.setOnClickListener(imageListener);
		iv_image8.setOnClickListener(imageListener);
		iv_image9.setOnClickListener(imageListener);

		ibtn_remove1 = (ImageButton) findViewById(R.id.ibtn_remove1);
		ibtn_remove2 = (ImageButton) findViewById(R.id.ibtn_remove2);
		ibtn_remove3 = (ImageButton) findViewById(R.id.ibtn_remove3);
		ibtn_remove4 = (ImageButton) findViewById(R.id.ibtn_remove4);
		ibtn_remove5 = (ImageButton) findViewById(R.id.ibtn_remove5);
		ibtn_remove6 = (ImageButton) findViewById(R.id.ibtn_remove6);
		ibtn_remove7 = (ImageButton) findViewById(R.id.ibtn_remove7);
		ibtn_remove8 = (ImageButton) findViewById(R.id.ibtn_remove8);
		ibtn_remove9 = (ImageButton) findViewById(R.id.ibtn_remove9);

		ibtn_remove1.setOnClickListener(removeListener);
		ibtn_remove2.setOnClickListener(removeListener);
		ibtn_remove3.setOnClickListener(removeListener);
		ibtn_remove4.setOnClickListener(removeListener);
		ibtn_remove5.setOnClickListener(removeListener);
		ibtn_remove6.setOnClickListener(removeListener);
		ibtn_remove7.setOnClickListener(removeListener);
		ibtn_remove8.setOnClickListener(removeListener);
		ibtn_remove9.setOnClickListener(removeListener);

		btn_download_img = (Button) findViewById(R.id.btn_download_img);
		btn_download_img.setOnClickListener(downloadListener);
		btn_download_img.setVisibility(View.INVISIBLE);

	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// With no extras, bar and filename keep their "" defaults and every slot is looked up
		// under the empty base name.
		if (bundle != null) {
			bar = bundle.getString("bar");
			filename = PicFileCheck.solveFileName(bar);
		}

		// 取得字段名称（没有自定义标题时用默认标题）
		List<String> mTitleList = HeaderUtil.getJBZL(mContext).getName();
		// 取得同条码的产品信息记录
		JBZL zl = new ZLDao(mContext).query(bar);
		// With no product record, the second line ends after its label.
		if (zl != null) {
			// This needs at least two header titles. For bar "690123" the text reads title0 +
			// "：690123", a newline, then title1 + "：" + inf2.
			info = mTitleList.get(0) + "：" + bar + "\n" + mTitleList.get(1) + "："
					+ zl.getInf2();
		} else {
			info = mTitleList.get(0) + "：" + bar + "\n" + mTitleList.get(1) + "："
					+ "";
		}
		tv_info.setText(info);

		// If the key is absent, the default "" leaves download URLs as bare file names.
		img_base_url = MMKVUtil.decodeString("IMG_BASE_URL", "");
	}

	private void initImageAll() {
		initImage(iv_image1, ibtn_remove1, filename);
		initImage(iv_image2, ibtn_remove2, filename + "@多图2");
		initImage(iv_image3, ibtn_remove3, filename + "@多图3");
		initImage(iv_image4, ibtn_remove4, filename + "@多图4");
		initImage(iv_image5, ibtn_remove5, filename + "@多图5");
		initImage(iv_image6, ibtn_remove6, filename + "@多图6");
		initImage(iv_image7, ibtn_remove7, filename + "@多图7");
		initImage(iv_image8, ibtn_remove8, filename + "@多图8");
		initImage(iv_image9, ibtn_remove9, filename + "@多图9");

	}

	/**
	 * The handler is built with the activity on the main thread, so posted runnables touch views
	 * safely. Its switch handles no message codes; only post and postDelayed are used.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Each call rescans one slot. The background step first posts a reset (tag null, button
	 * hidden), then posts the found path if there is one. Both posts reach the main queue before
	 * doInBackground returns, so onPostExecute reads the tag from this scan.
	 */
	private void initImage(final ImageView iv, final ImageButton ibtn,
			final String imgName) {
		// 在后台查找本机图片，找到后记录到控件的tag中
		AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
			// 后台启动
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							iv.setTag(R.id.tag_image, null);
							ibtn.setVisibility(View.GONE);
						}
					});
					// An empty result means no file in PICTURE_DIR matched imgName; otherwise the
					// result is appended after the directory to form the full path.
					String picname = PicFileCheck.GetFullPicName(
							Constants.PICTURE_DIR + "/",
							imgName);
					if (picname.length() > 0) {
						final String f_picname = picname;
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								iv.setTag(R.id.tag_image, Constants.PICTURE_DIR
										+ "/" + f_picname);
							}
						});

					} else {
						// The tag stays null here, so onPostExecute shows the camera placeholder.
						Log.d(TAG, "产品图片不存在本机中：" + imgName);
					}
				} catch (Exception e) {
					// The reset was posted before the lookup, so a failure still leaves the slot
					// showing the placeholder.
					e.printStackTrace();
				}
				return null;
			}

			// 任务完成时的处理
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				final String picturePath = (String) iv
						.getTag(R.id.tag_image);

				// A null tag means no local file: the slot shows the camera icon and the remove
				// button stays hidden.
				if (null == picturePath) {
					iv.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageResource(R.drawable.ic_camera_alt_grey600_72dp);
							ibtn.setVisibility(View.GONE);
						}
					});
				} else {
					Log.d(TAG, "picturePath:" + iv.getTag(R.id.tag_image));

					// The remove button appears only once a file path was found.
					ImageLoader.load(iv, (String) iv.getTag(R.id.tag_image));
					ibtn.setVisibility(View.VISIBLE);

				}
			}
		};
		asyncTack.execute();
	}

	private OnClickListener imageListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each case copies one slot's name, views and index into the shared temp fields; an id
			// not listed leaves them as before.
			switch (view.getId()) {
			case R.id.iv_image1:
				tempBar = filename;
				tempIv = iv_image1;
				tempIbtn = ibtn_remove1;
				tempPosition = 0;
				break;
			case R.id.iv_image2:
				tempBar = filename + "@多图2";
				tempIv = iv_image2;
				tempIbtn = ibtn_remove2;
				tempPosition = 1;
				break;
			case R.id.iv_image3:
				tempBar = filename + "@多图3";
				tempIv = iv_image3;
				tempIbtn = ibtn_remove3;
				tempPosition = 2;
				break;
			case R.id.iv_image4:
				tempBar = filename + "@多图4";
				tempIv = iv_image4;
				tempIbtn = ibtn_remove4;
				tempPosition = 3;
				break;
			case R.id.iv_image5:
				tempBar = filename + "@多图5";
				tempIv = iv_image5;
				tempIbtn = ibtn_remove5;
				tempPosition = 4;
				break;
			case R.id.iv_image6:
				tempBar = filename + "@多图6";
				tempIv = iv_image6;
				tempIbtn = ibtn_remove6;
				tempPosition = 5;
				break;
			case R.id.iv_image7:
				tempBar = filename + "@多图7";
				tempIv = iv_image7;
				tempIbtn = ibtn_remove7;
				tempPosition = 6;
				break;
			case R.id.iv_image8:
				tempBar = filename + "@多图8";
				tempIv = iv_image8;
				tempIbtn = ibtn_remove8;
				tempPosition = 7;
				break;
			case R.id.iv_image9:
				tempBar = filename + "@多图9";
				tempIv = iv_image9;
				tempIbtn = ibtn_remove9;
				tempPosition = 8;
				break;
			}
			// The tag written by initImage picks the branch: null opens the take-or-select dialog,
			// and a path opens the viewer.
			String picturePath = (String) view.getTag(R.id.tag_image);
			if (null == picturePath) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.editImage)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(
								new String[] { getString(R.string.takePhoto),
										getString(R.string.selectPhoto) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											PickFromCapture();
											// photoFrom is set right after the pick starts, and
											// takeSuccess arrives later, so the value is ready
											// when it is read.
											photoFrom = "photo";
											break;
										case 1:
											PickFromGallery();
											photoFrom = "select";
											break;
										}
									}
								})
						.setNegativeButton(R.string.sys_cancel, null).create()
						.show();
			} else {
				// The viewer gets all nine paths in slot order. A slot with no file adds only
				// PICTURE_DIR + "/", because GetFullPicName returns an empty string for it.
				Intent intent = new Intent(mContext, ShowPictureMultiple.class);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图2"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图3"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图4"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图5"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图6"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图7"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图8"));
				urls.add(Constants.PICTURE_DIR
						+ "/"
						+ PicFileCheck.GetFullPicName(Constants.PICTURE_DIR
								+ "/", filename + "@多图9"));
				// tempPosition from the switch above makes the viewer open at the tapped image.
				intent.putExtra("urls", urls);
				intent.putExtra("position", tempPosition);
				intent.putExtra("showManageBtn", false);
				startActivity(intent);
			}
		}
	};

	private OnClickListener removeListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Deletion needs only the name and views, so tempPosition is not set here.
			switch (view.getId()) {
			case R.id.ibtn_remove1:
				tempBar = filename;
				tempIv = iv_image1;
				tempIbtn = ibtn_remove1;
				break;
			case R.id.ibtn_remove2:
				tempBar = filename + "@多图2";
				tempIv = iv_image2;
				tempIbtn = ibtn_remove2;
				break;
			case R.id.ibtn_remove3:
				tempBar = filename + "@多图3";
				tempIv = iv_image3;
				tempIbtn = ibtn_remove3;
				break;
			case R.id.ibtn_remove4:
				tempBar = filename + "@多图4";
				tempIv = iv_image4;
				tempIbtn = ibtn_remove4;
				break;
			case R.id.ibtn_remove5:
				tempBar = filename + "@多图5";
				tempIv = iv_image5;
				tempIbtn = ibtn_remove5;
				break;
			case R.id.ibtn_remove6:
				tempBar = filename + "@多图6";
				tempIv = iv_image6;
				tempIbtn = ibtn_remove6;
				break;
			case R.id.ibtn_remove7:
				tempBar = filename + "@多图7";
				tempIv = iv_image7;
				tempIbtn = ibtn_remove7;
				break;
			case R.id.ibtn_remove8:
				tempBar = filename + "@多图8";
				tempIv = iv_image8;
				tempIbtn = ibtn_remove8;
				break;
			case R.id.ibtn_remove9:
				tempBar = filename + "@多图9";
				tempIv = iv_image9;
				tempIbtn = ibtn_remove9;
				break;
			}
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.sys_prompt))
					.setMessage(
							"确定要删除图片吗？\n"
									+ tempBar + ".jpg")
					.setNegativeButton(getString(R.string.sys_cancel), null)
					.setPositiveButton(getString(R.string.sys_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The path assumes a .jpg file, the same name takeSuccess
									// writes.
									final String mImagePath = Constants.PICTURE_DIR
											+ "/" + tempBar + ".jpg";
									// 在imgLog里记录删除信息
									new ImgLogDao(mContext)
											.operation_del(mImagePath);

									File file = new File(mImagePath);
									file.delete();
									// Rescanning after the delete puts the placeholder back and
									// hides the remove button when the file is gone.
									initImage(tempIv, tempIbtn, tempBar);
								}
							}).show();
		}
	};

	private OnClickListener downloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageLoader.load(iv_image1, ibtn_remove1, Constants.PICTURE_DIR
					+ "/" + filename + ".jpg", img_base_url + filename + ".jpg");
			ImageLoader.load(iv_image2, ibtn_remove2, Constants.PICTURE_DIR
					+ "/" + filename + "@多图2.jpg", img_base_url + filename
					+ "@多图2.jpg");
			ImageLoader.load(iv_image3, ibtn_remove3, Constants.PICTURE_DIR
					+ "/" + filename + "@多图3.jpg", img_base_url + filename
					+ "@多图3.jpg");
			ImageLoader.load(iv_image4, ibtn_remove4, Constants.PICTURE_DIR
					+ "/" + filename + "@多图4.jpg", img_base_url + filename
					+ "@多图4.jpg");
			ImageLoader.load(iv_image5, ibtn_remove5, Constants.PICTURE_DIR
					+ "/" + filename + "@多图5.jpg", img_base_url + filename
					+ "@多图5.jpg");
			ImageLoader.load(iv_image6, ibtn_remove6, Constants.PICTURE_DIR
					+ "/" + filename + "@多图6.jpg", img_base_url + filename
					+ "@多图6.jpg");
			ImageLoader.load(iv_image7, ibtn_remove7, Constants.PICTURE_DIR
					+ "/" + filename + "@多图7.jpg", img_base_url + filename
					+ "@多图7.jpg");
			ImageLoader.load(iv_image8, ibtn_remove8, Constants.PICTURE_DIR
					+ "/" + filename + "@多图8.jpg", img_base_url + filename
					+ "@多图8.jpg");
			ImageLoader.load(iv_image9, ibtn_remove9, Constants.PICTURE_DIR
					+ "/" + filename + "@多图9.jpg", img_base_url + filename
					+ "@多图9.jpg");
		}
	};

	// implement onClick method of interface Onclick - click event
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; slots and remove buttons use
		// their own listeners.
		if (v.getId() == R.id.ibtn_back) {
			this.finish();
		}
	}

	/**
	 * The capture target in CACHE_DIR is named by the current time in milliseconds. Its directory
	 * is created first if missing.
	 */
	private void PickFromCapture() {
		// 保存文件路径
		File file = new File(Constants.CACHE_DIR, "/"
				+ System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(file);

		// initTakePhoto must run first because it assigns takePhoto and applies the compress and
		// option settings.
		initTakePhoto();
		// 拍照
		takePhoto.onPickFromCapture(imageUri);
	}

	private void PickFromGallery() {
		// 保存文件路径
		File file = new File(Constants.CACHE_DIR, "/"
				+ System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(file);

		// The gallery pick takes no target URI; the chosen file's path comes back through TResult
		// in takeSuccess.
		initTakePhoto();
		// 选择图片
		takePhoto.onPickFromGallery();
	}

	/**
	 * Compression follows the MMKV "PICTURE_QUALITY" value. LOW and any unknown value use
	 * configLow, HIGH uses configHigh, and ORIGINAL enables no compression.
	 */
	private void initTakePhoto() {
		takePhoto = getTakePhoto();

		configLow = new CompressConfig.Builder().create();
		// 200 * 1024 gives 204800 bytes, and the longer edge is capped at 1280 pixels.
		configLow.setMaxSize(200 * 1024); // 目标大小，以字节为单位
		configLow.setMaxPixel(1280); // 目标分辨率，以长边为单位
		configLow.enablePixelCompress(true);
		configLow.enableQualityCompress(true);
		configLow.enableReserveRaw(false);

		configHigh = new CompressConfig.Builder().create();
		// 1536 * 1024 gives 1572864 bytes, and the longer edge is capped at 2048 pixels.
		configHigh.setMaxSize(1536 * 1024); // 目标大小，以字节为单位
		configHigh.setMaxPixel(2048); // 目标分辨率，以长边为单位
		configHigh.enablePixelCompress(true);
		configHigh.enableQualityCompress(true);
		configHigh.enableReserveRaw(false);

		String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY",
				"PICTURE_QUALITY_LOW");
		if ("PICTURE_QUALITY_LOW".equals(pictureQuality)) {
			takePhoto.onEnableCompress(configLow, true); // 启用压缩
		} else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
			takePhoto.onEnableCompress(configHigh, true); // 启用高清压缩
		} else if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
			// 原图，不压缩
		} else {
			takePhoto.onEnableCompress(configLow, true); // 启用压缩
		}

		tBuilder = new TakePhotoOptions.Builder();
		// 是否使用自带相册
		tBuilder.setWithOwnGallery(false);
		tBuilder.setCorrectImage(true);// 纠正旋转图片
		// 是否启用纠正拍照的照片旋转角度（有些系统拍照出来的图片会有旋转角度）
		takePhoto.setTakePhotoOptions(tBuilder.create());

		cBuilder = new CropOptions.Builder();
		// Equal aspect values give a square crop with an 800 by 800 pixel output.
		cBuilder.setAspectX(800).setAspectY(800);
		cBuilder.setOutputX(800).setOutputY(800);
		cBuilder.setWithOwnCrop(true);
	}

	/**
	 * The result is written to PICTURE_DIR + "/" + tempBar + ".jpg", so an existing file for that
	 * slot is replaced.
	 */
	@Override
	public void takeSuccess(TResult result) {
		Log.i(TAG, "takeSuccess compress：" + result.getImage().getCompressPath());
		Log.i(TAG, "takeSuccess original：" + result.getImage().getOriginalPath());

		String resultImagePath = result.getImage().getCompressPath();

		String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY",
				"PICTURE_QUALITY_LOW");
		// With ORIGINAL quality no compression was enabled, so the original path is used instead
		// of the compressed one.
		if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
			resultImagePath = result.getImage().getOriginalPath();
		}
		String waterText = "条码: " + tempBar + "\n时间: "
				+ TimeUtil.getFormatTimeSFM();
		final String mImagePath = Constants.PICTURE_DIR + "/" + tempBar
				+ ".jpg";

		Boolean isPhotoReplace = false;
		// Only camera shots get the watermark, and only when the WATERMARK flag is on. If
		// saveWaterMask fails, isPhotoReplace stays false and the slot is not refreshed.
		if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {
			if (WaterMaskUtil.saveWaterMask(mContext, 0, waterText, resultImagePath,
					mImagePath)) {
				isPhotoReplace = true;
			}
		} else {
			if (FileUtil.copyFile(resultImagePath, mImagePath)) {
				isPhotoReplace = true;
			}
		}
		if (isPhotoReplace) {
			// 如果信息表中没有该条码,创建
			ZLDao zlDao = new ZLDao(mContext);
			JBZL zl = zlDao.query(bar);
			if (zl == null) {
				// The product record is keyed by bar, not tempBar, so all nine slots share one
				// record; when none exists, an empty one is created.
				zlDao.insertOrUpdate(bar, "", "", "", "", "", "", "", "", "",
						"");
			}

			// The runnable reads tempIv, tempIbtn and tempBar when it runs, 500 ms later, not when
			// it is posted.
			myHandler.postDelayed(new Runnable() {
				public void run() {
					initImage(tempIv, tempIbtn, tempBar);
				}
			}, 500);
		}

		// 在imgLog里记录图片信息
		long ilogId = new ImgLogDao(mContext).operation_up(mImagePath);
		ImgLog ilog = new ImgLogDao(mContext).query(ilogId);
		if (ilog != null) {
			Log.i(TAG, ilog.toString());
		}
	}

}
