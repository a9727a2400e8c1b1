/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.example.jxc.ui;

import com.example.jxc.base.BaseActivity;

public class ShareActivity extends BaseActivity {}
