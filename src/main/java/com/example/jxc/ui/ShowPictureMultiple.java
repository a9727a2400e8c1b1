/*
 * Shows a swipeable pager of images whose URLs arrive in the "urls" extra, starting at the
 * "position" extra. A row of dots has one dot for each image, with the current page's dot
 * selected. A caption comes from nine fixed string resources, indexed by page. When the
 * "showManageBtn" extra is true, a button opens ImageMoreActivity, passes on the "bar" extra, and
 * closes this screen with RESULT_OK.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.jxc.R;
import com.example.jxc.adpter.ImagePagerAdapter;
import com.example.jxc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureMultiple extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ShowPictureMultiple";
	private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private TextView tv_image_name;
    private Button btn_image_manage;
	/**
	 * Dots in page order, so index i in this list is the dot for page i.
	 */
	private List<ImageView> indicators = new ArrayList<>();
	private List<String> imageUrls = null;
	private int position = 0;
	private boolean showManageBtn = false;
	/**
	 * Read from the launching intent and forwarded unchanged to ImageMoreActivity.
	 */
	private String bar = "";
	private String info = "";
	private Context mContext;
	/**
	 * Captions for pages 0 to 8 only. A page index of 9 or more matches no caption, so the text
	 * shown for the previous page stays.
	 */
	private String[] names;
	/**
	 * Request code used when starting ImageMoreActivity.
	 */
	private final int IMAGE_MORE = 104;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture_multiple);
		mContext = this;
		viewPager = findViewById(R.id.viewPager);
        indicatorLayout = findViewById(R.id.indicatorLayout);
		tv_image_name = findViewById(R.id.tv_image_name);
		btn_image_manage = (Button) findViewById(R.id.btn_image_manage);
		btn_image_manage.setOnClickListener(this);

		initData();
	}

	private void initData() {
		names = new String[]{
				getString(R.string.image_name1),
				getString(R.string.image_name2),
				getString(R.string.image_name3),
				getString(R.string.image_name4),
				getString(R.string.image_name5),
				getString(R.string.image_name6),
				getString(R.string.image_name7),
				getString(R.string.image_name8),
				getString(R.string.image_name9)
				};
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			imageUrls = bundle.getStringArrayList("urls");
			position = bundle.getInt("position",0);
			showManageBtn = bundle.getBoolean("showManageBtn",false);
			bar = bundle.getString("bar","");
			info = bundle.getString("info","");

			// Requires the "urls" extra whenever any extras are present, because the list is used
			// here without a null check.
			Log.i(TAG, "urls:" + imageUrls.size());
			for (String imagePath:imageUrls) {
				Log.i(TAG, imagePath);
			}
			Log.i(TAG, "position:" + position);

			if (showManageBtn){
				btn_image_manage.setVisibility(View.VISIBLE);
			}else {
				btn_image_manage.setVisibility(View.GONE);
			}

			// Captions only indices 0 to 8. For example, position 10 leaves tv_image_name with its
			// layout text.
			if (position >=0 && position < names.length){
				tv_image_name.setText(names[position]);
			}

			ImagePagerAdapter adapter = new ImagePagerAdapter(this,imageUrls);
			// Dots are built before the adapter is set, and initIndicators selects dot 0.
			initIndicators(imageUrls.size());
			// The listener is added before setCurrentItem. Jumping to a starting page such as 3
			// then fires onPageSelected(3), which moves the dot and caption off page 0.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					updateIndicators(position);
					if (position >= 0 && position < names.length) {
						tv_image_name.setText(names[position]);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(position);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initIndicators(int count) {
        indicatorLayout.removeAllViews();
		indicators.clear();
		for (int i = 0; i < count; i++) {
			ImageView indicator = new ImageView(this);
			indicator.setImageResource(R.drawable.dot_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, 8 on each side of each dot.
			params.setMargins(8, 0, 8, 0);
			indicatorLayout.addView(indicator, params);
			indicators.add(indicator);
		}
		// Set the first indicator as selected
		if (!indicators.isEmpty()) {
			indicators.get(0).setSelected(true);
		}
	}

	private void updateIndicators(int position) {
		for (int i = 0; i < indicators.size(); i++) {
			// Leaves exactly one dot selected for an index inside the list. An index outside the
			// list selects none.
			indicators.get(i).setSelected(i == position);  // 更新选中状态
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_image_manage){
			Intent intent = new Intent();
			intent.setClass(mContext,ImageMoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("bar",bar);
			intent.putExtras(bundle);
			startActivityForResult(intent,IMAGE_MORE);
			// RESULT_OK goes to the activity that started this screen. This screen closes right
			// after launching ImageMoreActivity.
			setResult(RESULT_OK);
			finish();
		}
	}
}
