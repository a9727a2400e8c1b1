package com.example.jxc.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.example.jxc.utils.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages of ShowPictureMultiple: one zoomable PhotoView per image path, loaded with ImageLoader
 * (a missing file shows the default picture).
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImageUrls;

    public ImagePagerAdapter(Context context, List<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        // Same zoom limit as the single picture viewer.
        photoView.setMaximumScale(4);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.load(photoView, mImageUrls.get(position));
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
