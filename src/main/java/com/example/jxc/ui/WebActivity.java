/*
 * Shows a titled page in a WebView, with all three settings read from the launching Intent's
 * extras: title goes to the header, and url is either loaded as given or resolved inside the app's
 * assets. The back button just closes the screen. The page is loaded once in onCreate and nothing
 * here reloads it.
 */
package com.example.jxc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;

/**
 * 网页界面
 * 参数：title 标题，url 地址，online 为 true 时加载网络地址，否则加载 assets 中的页面
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title", "");
        String url = bundle.getString("url", "");
        boolean online = bundle.getBoolean("online", false);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        ImageButton back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本界面打开
        webView.setWebViewClient(new WebViewClient());
        if (online) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/" + url);
        }
    }
}
