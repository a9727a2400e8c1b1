/*
 * Shows a list of the candidate records passed in the "request" extra. It sends nothing back.
 */
package com.example.jxc;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.jxc.base.BaseActivity;

import java.util.ArrayList;

/**
 * 显示服务器按条码搜索到的候选资料（ZLDetailActivity 以请求码 35 打开，extra "request"）。
 * 只供查看，不返回结果；按返回键关闭。
 */
public class UpShow extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upshow);
        ArrayList<String> request = getIntent().getStringArrayListExtra("request");
        ListView lv_request = (ListView) findViewById(R.id.lv_request);
        // Each string appears as one row, unchanged, in simple_list_item_1.
        lv_request.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, request));
    }
}
