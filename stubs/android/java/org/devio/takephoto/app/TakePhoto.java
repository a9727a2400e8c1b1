// Stand-in for org.devio.takephoto.app.TakePhoto of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers, not from the library: the four members they call, doing the work with the platform's
// camera and gallery intents. The camera writes through the app's FileProvider
// ("<package>.fileprovider", whose paths must cover the cache directory) into a file in the
// cache directory, which is then copied to the file the caller asked for.
package org.devio.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery for its host (a
 * TakePhotoFragmentActivity or a TakePhotoFragment), optionally turns it upright and compresses
 * it, and reports to the host's takeSuccess / takeFail / takeCancel on the main thread.
 */
public class TakePhoto {

    /** Request codes, clear of the small codes the app's screens use. */
    static final int REQUEST_CAPTURE = 0x1A01;
    static final int REQUEST_PICK = 0x1A02;

    private static final String DIR_NAME = "takephoto";

    /**
     * What the host receives.
     */
    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;

    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private TakePhotoOptions takePhotoOptions;

    /** Capture: the file the caller asked for, and the cache file the camera writes to. */
    private File outputFile;
    private File captureFile;

    TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    TakePhoto(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Compress every following picture with config; showCompressDialog shows a progress dialog
     * while it runs. Without this call pictures are not compressed and getCompressPath is null.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    /**
     * Starts the camera. The picture ends up in the file of outPutUri (a file: Uri), which is the
     * original path of the result.
     */
    public void onPickFromCapture(Uri outPutUri) {
        Context context = getContext();
        try {
            outputFile = new File(outPutUri.getPath());
            captureFile = new File(getDir(context), System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            // No camera app, no FileProvider for the cache directory, or the CAMERA permission is
            // declared but not granted (the camera intent then refuses to start).
            e.printStackTrace();
            listener.takeFail(new TResult(null), e.toString());
        }
    }

    /**
     * Starts the gallery. The picked picture is copied to a new file in the app's cache
     * directory, which is the original path of the result.
     */
    public void onPickFromGallery() {
        Intent intent;
        if (takePhotoOptions != null && takePhotoOptions.isWithOwnGallery()) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            listener.takeFail(new TResult(null), e.toString());
        }
    }

    /**
     * Called by the host with every activity result; only this TakePhoto's request codes are
     * handled.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CAPTURE) {
                captureFile.delete();
            }
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(new TResult(null), "result code " + resultCode);
            return;
        }
        Context context = getContext();
        final File original;
        try {
            if (requestCode == REQUEST_CAPTURE) {
                original = outputFile;
                copy(new FileInputStream(captureFile), original);
                captureFile.delete();
            } else {
                original = new File(getDir(context), System.currentTimeMillis() + ".jpg");
                copy(context.getContentResolver().openInputStream(data.getData()), original);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.takeFail(new TResult(null), e.toString());
            return;
        }
        process(original);
    }

    /**
     * Turns upright and compresses on a worker thread, then reports on the main thread.
     */
    private void process(final File original) {
        final CompressConfig config = compressConfig;
        final boolean correct = takePhotoOptions != null && takePhotoOptions.isCorrectImage();
        final ProgressDialog dialog;
        if (config != null && showCompressDialog) {
            dialog = new ProgressDialog(activity != null ? activity : fragment.requireActivity());
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            dialog = null;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String compressPath = null;
                Throwable error = null;
                try {
                    compressPath = compress(original, config, correct);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    error = e;
                }
                final TResult result = new TResult(new TImage(original.getPath(), compressPath));
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (failure == null) {
                            listener.takeSuccess(result);
                        } else {
                            listener.takeFail(result, failure.toString());
                        }
                    }
                });
            }
        }, "TakePhoto").start();
    }

    /**
     * Returns the compressed path (null without config). The picture is decoded and written again
     * only when something changes: it has to be turned upright, its longer side is over maxPixel
     * (pixel compression) or its file is over maxSize (quality compression; JPEG quality goes down
     * from 90 in steps of 10, not below 10). The new picture replaces the original unless
     * reserveRaw is set, in which case it goes to "<name>_compress.jpg" beside it.
     */
    private static String compress(File original, CompressConfig config, boolean correct) throws IOException {
        String path = original.getPath();
        int degrees = correct ? readDegrees(path) : 0;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        boolean scale = config != null && config.isEnablePixelCompress() && longer > config.getMaxPixel();
        boolean quality = config != null && config.isEnableQualityCompress() && original.length() > config.getMaxSize();
        if (!scale && !quality && degrees == 0) {
            return config != null ? path : null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scale) {
            // Decode at the largest power-of-two reduction that still keeps the longer side at or
            // over maxPixel, then scale exactly.
            int sample = 1;
            while (longer / (sample * 2) >= config.getMaxPixel()) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        if (scale) {
            float ratio = config.getMaxPixel() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (ratio < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                        Math.round(bitmap.getHeight() * ratio), true);
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }

        byte[] data;
        if (config != null && config.isEnableQualityCompress()) {
            int q = 90;
            data = encode(bitmap, q);
            while (data.length > config.getMaxSize() && q > 10) {
                q -= 10;
                data = encode(bitmap, q);
            }
        } else {
            data = encode(bitmap, 100);
        }
        bitmap.recycle();

        File target = original;
        if (config != null && config.isEnableReserveRaw()) {
            String name = original.getName();
            int dot = name.lastIndexOf('.');
            target = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        }
        FileOutputStream out = new FileOutputStream(target);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return config != null ? target.getPath() : null;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int readDegrees(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private Context getContext() {
        return activity != null ? activity : fragment.requireContext();
    }

    private static File getDir(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
