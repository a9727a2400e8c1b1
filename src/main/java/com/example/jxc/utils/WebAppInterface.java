package com.example.jxc.utils;

import android.app.Activity;

/**
 * JavaScript bridge of the home page WebView (HomeFragment adds it under the name "Android").
 * Nothing in the app calls a method on it and the page is remote, so it exposes no
 * {@code @JavascriptInterface} method; it only holds the activity it was created for.
 */
public class WebAppInterface {

    private final Activity mActivity;

    public WebAppInterface(Activity activity) {
        mActivity = activity;
    }
}
