/*
 * Shows one image full screen, with pinch zoom up to four times its size. The image path comes
 * from the "imagePath" intent extra. A tap on the photo closes the screen.
 */
package com.example.jxc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.utils.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPicture extends BaseActivity {
	private static final String TAG = "ShowPicture";
	private PhotoView mPhotoView;
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		mPhotoView = (PhotoView) findViewById(R.id.image);

		// The path is kept as a view tag under tag_image and then read back for the load. Any code
		// holding only the view can find which image it shows.
		mPhotoView.setTag(R.id.tag_image,getIntent().getStringExtra("imagePath"));
		mPhotoView.setMaximumScale(4);
		ImageLoader.load(mPhotoView, (String) mPhotoView.getTag(R.id.tag_image));
		// The attacher is set up after the load starts. It fits the image to the centre of the
		// view, and update() makes it recompute its layout.
		mAttacher = new PhotoViewAttacher(mPhotoView);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}

			public void onOutsidePhotoTap() {

			}
		});
		mAttacher.update();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the attacher when the screen is destroyed.
		mAttacher.cleanup();
	}

}
