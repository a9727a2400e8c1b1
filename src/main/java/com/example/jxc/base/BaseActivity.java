/*
 * Wraps the base context of each activity that extends this class with the language saved under
 * the "language" preference, defaulting to simplified Chinese; switchLanguage only saves a new
 * choice.
 */
package com.example.jxc.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.jxc.constant.ConstantLanguages;
import com.example.jxc.utils.AppLanguageUtils;
import com.example.jxc.utils.SPUtil;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = (String) SPUtil.get(newBase, "language", ConstantLanguages.SIMPLIFIED_CHINESE);
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, language));
    }

    protected void switchLanguage(String language) {
        // Saving changes nothing on screen by itself: this class reads the value only in
        // attachBaseContext, which runs when an activity is created.
        SPUtil.putAndApply(this, "language", language);
    }
}
