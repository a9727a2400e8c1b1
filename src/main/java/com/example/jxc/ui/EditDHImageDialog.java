/*
 * Shows a centred, untitled dialog for viewing, replacing or removing the picture tied to the
 * number passed in the "dh" argument. initData reads that argument and calls initImage, which
 * looks up the picture file on a background thread and stores its full path as a tag on the
 * ImageView. onPostExecute then either loads that path or shows a default camera icon. Each button
 * press is reported to the host through EditDHImageCallback, which the host must implement.
 * Viewing the picture and deleting the file are handled here.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.PicFileCheck;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class EditDHImageDialog extends DialogFragment implements
		View.OnClickListener {
	private final static String TAG = "EditDHImageDialog";
	/**
	 * This is the host activity cast in onAttach; every callback call in this class passes null as
	 * picInf.
	 */
	private EditDHImageCallback mCallback;// 供回调的接口
	private Button btn_cancel;
	private Button btn_confirm;
	private Button btn_photo, btn_select;// 图像按钮
	private ImageView iv_dh_image;// 产品图像
	private ImageButton ibtn_dh_image_remove;// 清除图像按钮
	private Activity mActivity;
	/**
	 * Created together with the dialog, so it posts to the looper of the constructing thread;
	 * initImage uses it to change views from the background task.
	 */
	private Handler myHandler = new Handler();// 刷新主线程界面
	/**
	 * Picture number from the "dh" argument. It keeps the empty default when getArguments()
	 * returns null, because that exception is caught, and it becomes null when the key is missing;
	 * StringUtils.isEmpty treats both as having no number.
	 */
	private String dh = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// A host that does not implement the callback fails here, at attach time, rather than on
		// its first button press.
		try {
			// 示例化该接口来确保主Activity实现了该接口
			mCallback = (EditDHImageCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Callbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return super.onCreateDialog(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "tag = " + getTag());
		/** 对话框去掉标题 */
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置对话框位置 */
		getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);

		// The window calls above run before the dialog's content is set from the view returned
		// here, as requestWindowFeature requires.
		View view = inflater.inflate(R.layout.dialog_edit_dhimage, container,
				false);
		initView(view, savedInstanceState);
		initData();
		return view;

	}

	private void initView(View view, Bundle savedInstanceState) {
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		ibtn_dh_image_remove = (ImageButton) view
				.findViewById(R.id.ibtn_dh_image_remove);
		ibtn_dh_image_remove.setOnClickListener(this);

		iv_dh_image = (ImageView) view.findViewById(R.id.iv_dh_image);
		iv_dh_image.setOnClickListener(this);

		btn_photo = (Button) view.findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(this);

		btn_select = (Button) view.findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);

	}

	/** 接收传入参数初始化数据 */
	private void initData() {
		try {
			Bundle bundle = getArguments();
			dh = bundle.getString("dh");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initImage(dh);
	}

	/** 显示图像 */
	public void initImage(final String dhString) {

		// Example: with dhString "A01" and a name returned by GetFullPicName, the tag becomes
		// PICTURE_DIR + "/" + that name and ImageLoader shows it. With an empty result, the tag
		// stays null and the camera icon is shown.
		AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// 没有编号时显示默认图像
					if (StringUtils.isEmpty(dhString)) {
						// An empty number leaves the tag as it was, so onPostExecute shows the
						// previous state; on first display that is the default icon.
						return null;
					}
					try {
						// Clears the previous path and hides the remove button first, so a lookup
						// that finds nothing does not leave an old path in the tag.
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								iv_dh_image.setTag(R.id.tag_image, null);
								ibtn_dh_image_remove.setVisibility(View.GONE);
							}
						});

						final String f_picname = PicFileCheck.GetFullPicName(
								Constants.PICTURE_DIR + "/", dhString);
						// An empty result is treated as no file; a non-empty result is a bare file
						// name, so the directory is prepended before storing it.
						if (f_picname.length() > 0) {// 存在图片文件时
							myHandler.post(new Runnable() {

								@Override
								public void run() {
									iv_dh_image.setTag(R.id.tag_image,
											Constants.PICTURE_DIR + "/"
													+ f_picname);
								}
							});

						} else {
							Log.d(TAG, "产品图片不存在本机中：" + dhString);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				} catch (Throwable e) {
					throw e;
				}

			}

			@Override
			protected void onPostExecute(Void result) {

				// The tag changes were posted to the main thread before doInBackground returned,
				// so they are queued ahead of this callback and the tag read below sees them.
				super.onPostExecute(result);

				// 显示图片

				if (iv_dh_image.getTag(R.id.tag_image) == null) {
					iv_dh_image.post(new Runnable() {

						@Override
						public void run() {
							iv_dh_image
									.setImageResource(R.drawable.ic_camera_alt_grey600_72dp);
							ibtn_dh_image_remove.setVisibility(View.GONE);
						}
					});

				} else {
					Log.d(TAG,
							"picturePath:"
									+ iv_dh_image.getTag(R.id.tag_image));
					// ImageLoader receives the full path stored in the tag; the remove button is
					// made visible only in this branch.
					ImageLoader.load(
							iv_dh_image,
							(String) iv_dh_image.getTag(R.id.tag_image));
					ibtn_dh_image_remove.setVisibility(View.VISIBLE);
				}

			}
		};
		asyncTack.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_photo:// 相机
			mCallback.editDHImageResult(EditDHImageCallback.PHOTO, null);
			break;
		case R.id.btn_select:// 相册
			mCallback.editDHImageResult(EditDHImageCallback.SELECT, null);
			break;
		case R.id.iv_dh_image:// 显示图像

			// SHOW is reported on every tap on the image, before the branch. With no stored path,
			// PHOTO is also reported, so the host receives two calls.
			mCallback.editDHImageResult(EditDHImageCallback.SHOW, null);
			String imagePath = (String) iv_dh_image.getTag(R.id.tag_image);
			if (imagePath == null) {
				mCallback.editDHImageResult(EditDHImageCallback.PHOTO, null);
			} else {
				Intent intent = new Intent(mActivity, ShowPicture.class);
				intent.putExtra("imagePath", imagePath);
				startActivity(intent);
			}
			break;
		case R.id.ibtn_dh_image_remove:// 清除图像
			mCallback.editDHImageResult(EditDHImageCallback.DELETE, null);
			// DELETE is reported before the user confirms, so the host is notified even when the
			// confirmation is cancelled.
			new AlertDialog.Builder(mActivity)
					.setTitle(getString(R.string.sys_prompt))
					.setMessage(R.string.deletePhotoAsk)
					.setNegativeButton(getString(R.string.sys_cancel), null)
					.setPositiveButton(getString(R.string.sys_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除图片
									String mImagePath = Constants.PICTURE_DIR
											+ "/"
											+ dh + ".jpg";
									// Deletes PICTURE_DIR/dh.jpg and reruns initImage, which
									// clears the tag and shows the default icon if no file is
									// found any more.
									File file = new File(mImagePath);
									file.delete();
									initImage(dh);
								}
							}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 供图片编辑对话框的回调的接口
	 * 
	 */
	public interface EditDHImageCallback {

		/**
		 * Values passed as achieve: PHOTO for the camera button or a tap on an empty image, SELECT
		 * for the album button, DELETE for the remove button, SHOW for any tap on the image.
		 */
		public static final int PHOTO = 0;
		public static final int SELECT = 1;

		public static final int DELETE = 2;
		public static final int SHOW = 3;

		void editDHImageResult(int achieve, String picInf);
	}

}
