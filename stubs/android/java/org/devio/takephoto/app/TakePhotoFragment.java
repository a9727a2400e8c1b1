// Stand-in for org.devio.takephoto.app.TakePhotoFragment of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: the Fragment base of MyTakePhotoFragment, with getTakePhoto() and the take* callbacks
// it overrides.
package org.devio.takephoto.app;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.devio.takephoto.model.TResult;

public class TakePhotoFragment extends Fragment implements TakePhoto.TakeResultListener {

    private static final String TAG = "TakePhotoFragment";

    private TakePhoto takePhoto;

    public TakePhotoFragment() {
    }

    /**
     * A new, unconfigured TakePhoto on every call: the fragment calls this and configures the
     * result right before every pick, so a picture-quality setting changed in the meantime takes
     * effect. Activity results go to the last one handed out.
     */
    public TakePhoto getTakePhoto() {
        takePhoto = new TakePhoto(this, this);
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i(TAG, "takeSuccess: " + result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail: " + msg);
    }

    @Override
    public void takeCancel() {
        Log.i(TAG, "takeCancel");
    }
}
