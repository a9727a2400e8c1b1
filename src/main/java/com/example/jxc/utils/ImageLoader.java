/*
 * Loads images into ImageViews with Glide, through the generated GlideApp entry point, and posts
 * every request to the view so it runs on the UI thread. When nothing else can be shown, each
 * overload shows the about drawable. The first overload reads a local path only. The other two
 * prefer an existing file at imagePath; otherwise they download imageUrl and write the result to
 * imagePath through saveDrawableToFile, so the next call finds it locally. The overload taking a
 * button also keeps the view's tag_image tag and that button in step with a downloaded image.
 */
package com.example.jxc.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.example.jxc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * 用于加载本地文件夹中的图片
     */
    public static void load(ImageView view, String imagePath){
        // post defers the request to the view's message queue, so it runs on the main thread even
        // when the caller is on a worker thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (imagePath != null && !imagePath.isEmpty()) {
                    File imageFile = new File(imagePath);
                    // Keying the cache on the file's modification time makes a file rewritten at
                    // the same path load fresh instead of from Glide's cache. A path with no file
                    // gets time 0 from File.lastModified and ends on the error drawable.
                    GlideApp.with(view)
                            .load(imageFile)
                            .placeholder(R.drawable.about)
                            .error(R.drawable.about)
                            .signature(new ObjectKey(imageFile.lastModified())) // 使用文件的最后修改时间作为签名
                            .into(view);

                } else {
                    // A null or empty path shows the about drawable directly.
                    GlideApp.with(view)
                            .load(R.drawable.about)
                            .placeholder(R.drawable.about)
                            .error(R.drawable.about)
                            .into(view);
                }
            }
        });
    }

    /**
     * 用于加载网络中的图片
     */
    public static void load(ImageView view, String imagePath, String imageUrl) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "imagePath:" + imagePath);
                Integer source = R.drawable.about; // default resource
                // The URL is tried only when imagePath is non-empty, because the download is saved
                // to that path. An empty path skips the network and shows the default.
                if (imagePath != null && !imagePath.isEmpty()) {
                    File imageFile = new File(imagePath);
                    // An existing file is chosen over the URL, so once a download has been saved,
                    // later calls read the file instead of fetching again.
                    if (imageFile.exists()) {
                        GlideApp.with(view).load(imageFile).placeholder(R.drawable.about).error(R.drawable.about).signature(new ObjectKey(imageFile.lastModified())).into(view);
                    } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        // Both Glide caches are bypassed and the image is kept at original size
                        // without transformation, so the drawable handed to the listener is the
                        // full image that gets written to disk.
                        GlideApp.with(view)
                                .load(imageUrl)
                                .override(Target.SIZE_ORIGINAL).dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_loading))
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide go on and show the error
                                        // drawable.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The download is written to imagePath. A failed write is
                                        // only printed, and returning false lets Glide still
                                        // display the image.
                                        File imageFile = new File(imagePath);
                                        try {
                                            saveDrawableToFile(resource, imageFile);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                }
                                )
                                .error(R.drawable.about)
                                .into(view);
                    } else {
                        // A URL without an http or https scheme falls back to the default
                        // drawable.
                        GlideApp.with(view).load(source).placeholder(R.drawable.about).error(R.drawable.about).into(view);
                    }
                } else {
                    GlideApp.with(view).load(source).placeholder(R.drawable.about).error(R.drawable.about).into(view);
                }
            }
        });
    }
    /**
     * Same selection as the overload with a path and a URL. In addition, the tag_image tag and the
     * remove button follow the download result; the local-file and default branches leave both
     * untouched.
     */
    public static void load(ImageView view, ImageButton ibtn_remove, String imagePath, String imageUrl) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "imagePath:" + imagePath);
                Integer source = R.drawable.about; // default resource
                if (imagePath != null && !imagePath.isEmpty()) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        GlideApp.with(view).load(imageFile).placeholder(R.drawable.about).error(R.drawable.about).signature(new ObjectKey(imageFile.lastModified())).into(view);
                    } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        GlideApp.with(view)
                                .load(imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_loading))
                                .override(Target.SIZE_ORIGINAL).dontTransform()
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // On a failed download the stored path is cleared and the
                                        // remove button hidden, so nothing is offered for removal.
                                        view.setTag(R.id.tag_image, null);
                                        ibtn_remove.setVisibility(View.GONE);
                                        return false;

                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        File imageFile = new File(imagePath);
                                        try {
                                            saveDrawableToFile(resource, imageFile);
                                            // Tag and button change only after the file was
                                            // written, so a save that throws leaves them as they
                                            // were.
                                            view.setTag(R.id.tag_image, imagePath);
                                            ibtn_remove.setVisibility(View.VISIBLE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                }
                                )
                                .error(R.drawable.about)
                                .into(view);
                    } else {
                        GlideApp.with(view).load(source).placeholder(R.drawable.about).error(R.drawable.about).into(view);
                    }
                } else {
                    GlideApp.with(view).load(source).placeholder(R.drawable.about).error(R.drawable.about).into(view);
                }
            }
        });
    }


    /**
     * Writes a drawable to the file, overwriting it. A BitmapDrawable's bitmap is encoded by file
     * extension: .png as PNG, .jpg or .jpeg as JPEG at quality 100, anything else as PNG. For
     * example, photo.jpeg becomes JPEG and photo.webp becomes PNG. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap of its intrinsic width and height and saved as PNG whatever the
     * extension.
     */
    public static void saveDrawableToFile(Drawable drawable, File file) throws IOException {
        if (drawable instanceof BitmapDrawable) {
            // 如果是 BitmapDrawable，可以直接获取 Bitmap 并保存
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            FileOutputStream outputStream = new FileOutputStream(file);
            if(file.getName().endsWith(".png")) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            else if(file.getName().endsWith(".jpg")||file.getName().endsWith(".jpeg")) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            else bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } else {
            // 如果是其他类型的 Drawable，先创建一个空白的 Bitmap
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            // 将 Drawable 绘制到 Bitmap 上
            Canvas canvas = new Canvas(bitmap);
            // Bounds must cover the canvas, or draw would use the drawable's current bounds, which
            // may be empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            // 将 Bitmap 保存到文件
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        }
    }

}
