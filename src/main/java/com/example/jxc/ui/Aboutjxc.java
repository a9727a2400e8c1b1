/*
 * Shows an about screen with the device model and the androidID read from log, and handles taps on
 * its rows. The version-history row and the second WeChat row open WebActivity, passing a title
 * and a page name as Bundle extras. The other WeChat row opens a web address in an external
 * viewer, and the back button finishes the activity.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;

/**
 * 软件说明
 */
public class Aboutjxc extends BaseActivity implements View.OnClickListener {
    private TextView title, tv_model, tv_id;
    /**
     * Set in onCreate and used as the Intent source when starting WebActivity.
     */
    Context mContext;

    private LinearLayout ll_history,ll_wechat,ll_wechat1;
    //返回
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_jxc);
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.ab_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(backClickListener);
        tv_model = findViewById(R.id.tv_model);
        // Build.MODEL is the device model name reported by the system.
        String model = Build.MODEL;
        tv_model.setText(model);
        tv_id = findViewById(R.id.tv_id);
        String id = log.androidID;
        tv_id.setText(id);
        RelativeLayout update = findViewById(R.id.rlyUpdate);
        update.setOnClickListener(updateLis);
        // onClick passes mContext to setClass. This is set before any row tap can arrive, because
        // taps are only delivered after onCreate returns.
        mContext = this;

        ll_wechat1 = findViewById(R.id.ll_wechat1);
        ll_wechat1.setOnClickListener(this);

        ll_wechat = findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);

        ll_history = findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);
    }

    private View.OnClickListener updateLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onClick(View v) {
        // help carries the WebActivity extras; intent is used for the ACTION_VIEW case.
        Intent intent,help;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ll_history:
                //版本历史
            	help = new Intent();
                bundle = new Bundle();
                // The "title" and "url" keys are how this screen tells WebActivity which heading
                // and page to show.
                bundle.putString("title", "版本历史");
                bundle.putString("url", "release-notes.html");
                help.putExtras(bundle);
                help.setClass(mContext, WebActivity.class);
                startActivity(help);
                break;
            case R.id.ll_wechat:
                intent = new Intent();
                // ACTION_VIEW with a web Uri lets the system choose an app to open the address,
                // outside this app.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.vendor.example/");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.ll_wechat1:
                //微信公众号
            	help = new Intent();
                bundle = new Bundle();
                bundle.putString("title", "微信公众号");
                // Same extras as the history row, pointing at a different page.
                bundle.putString("url", "wechat1.html");
                help.putExtras(bundle);
                help.setClass(mContext, WebActivity.class);
                startActivity(help);
                break;
            default:
                break;
        }
    }
}
