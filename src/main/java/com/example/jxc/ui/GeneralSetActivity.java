/*
 * Settings screen that loads saved preferences through SPUtil into a language label and three
 * toggles, and writes each user change back. onCreate stores mContext before initView and
 * initData, because the listeners and the handler use it. The UART toggle and the language dialog
 * send a message to mHandler. The handler then shows a toast and restarts the app through
 * SysApplication after 500 ms. The boot and show-web toggles only store their new value. The UART
 * row is shown only on API level 19 (KITKAT).
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.utils.SPUtil;

/**
 * 通用设置页面
 */
public class GeneralSetActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private TextView title;
    private ImageButton back;

    private ToggleButton tb_uart;                           //是否修改串口设置
    private final int REFRESH_LANUAGE = 0;                  //设置成功后，刷新语言 Handler What参数
    private final int REFRESH_UART = 1;                     //设置成功后，刷新串口设置 Handler What参数
    private LinearLayout ll_language;
    private TextView tv_lanuage;
    private ToggleButton tb_boot;
    private ToggleButton tb_show_web;
    private Context mContext;


    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread. Both message kinds show a toast and then schedule a restart.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {            //设置成功提醒，并重启APP
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_LANUAGE:                           //语言设置成功提醒，并重启APP
                    Toast.makeText(mContext, R.string.gs_reboot_language, Toast.LENGTH_SHORT).show();
                    // The 500 ms delay lets the toast appear before SysApplication restarts the
                    // app.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //重启应用
                            SysApplication.getInstance().reboot();
                        }
                    }, 500);
                    // Without this break the language case would fall into the UART case, showing
                    // a second toast and scheduling a second restart.
                    break;
                case REFRESH_UART:                              //串口设置成功提醒，并重启APP
                    Toast.makeText(mContext, R.string.gs_reboot_uart, Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SysApplication.getInstance().reboot();
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_set);
        // Must be set before initData attaches the listeners, since they pass mContext to SPUtil.
        mContext = this;
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        /**
         * 设置标题
         */
        title = findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.gs_title));
        /**
         * 设置返回按钮
         */
        back = findViewById(R.id.ibtn_back);
        // The back button and the language row share this activity as their click listener, and
        // onClick tells them apart by view id.
        back.setOnClickListener(this);

        //语言设置点击响应
        ll_language = findViewById(R.id.ll_language);
        ll_language.setOnClickListener(this);

        //串口设置是否修改
        tb_uart = findViewById(R.id.tb_uart);
        //是否开机自启动
        tb_boot = findViewById(R.id.tb_boot);

        tv_lanuage = findViewById(R.id.tv_lanuage);
        //是否显示主界面
        tb_show_web = findViewById(R.id.tb_show_web);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        /**
         * 初始化语言
         */
        if (((String) SPUtil.get(this, "language", "zh")).equals("zh")) {
            // The saved "language" value is read again for each branch, each time with default
            // "zh". So a missing key shows the simplified Chinese label.
            tv_lanuage.setText(getString(R.string.gs_zh));
        } else if (((String) SPUtil.get(this, "language", "zh")).equals("tw")) {
            tv_lanuage.setText(getString(R.string.gs_zh_tw));
        } else if (((String) SPUtil.get(this, "language", "zh")).equals("en")) {
            tv_lanuage.setText(getString(R.string.gs_en));
        } else {
            // Any value other than "zh", "tw" or "en" falls back to the simplified Chinese label.
            tv_lanuage.setText(getString(R.string.gs_zh));
        }
        /**
         * 初始化串口修改状态
         */
        if (((String) SPUtil.get(this, "uart", "no")).equals("yes")) {
            // The UART flag is saved as the string "yes" or "no". Any other value, including a
            // missing key, leaves the toggle unchecked.
            tb_uart.setChecked(true);
        } else {
            tb_uart.setChecked(false);
        }
        // The listener is attached only after setChecked restores the saved state. Attaching it
        // earlier would save the value again and send REFRESH_UART, restarting the app on every
        // visit.
        tb_uart.setOnCheckedChangeListener(uartListener);
        /**
         * 设置串口修改只有Anroid 4.4系统支持
         */
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            // On every API level except 19 the toggle is disabled and its row and divider are
            // hidden, so the saved UART flag cannot be changed.
            tb_uart.setEnabled(false);
            findViewById(R.id.ll_uart).setVisibility(View.GONE);
            findViewById(R.id.ll_uart_divider).setVisibility(View.GONE);
        }

        /**
         * 设置开机自启状态
         */
        if (((String) SPUtil.get(this, "boot", "NO")).equals("yes")) {
            // A missing key yields "NO", which does not equal "yes", so the toggle starts
            // unchecked.
            tb_boot.setChecked(true);
        } else {
            tb_boot.setChecked(false);
        }
        tb_boot.setOnCheckedChangeListener(bootListener);

        /**
         * 初始化是否显示首页
         */
        if ((boolean) SPUtil.get(this, "IS_SHOW_WEB", true)) {
            tb_show_web.setChecked(true);
        } else {
            tb_show_web.setChecked(false);
        }
        tb_show_web.setOnCheckedChangeListener(showWebListener);
    }


    @Override
    public void onClick(View v) {
        // Only the back button and the language row are handled here; clicks from any other view
        // are ignored.
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ll_language:
                showLanuageSelectDialog();
                break;
        }
    }

    private CompoundButton.OnCheckedChangeListener uartListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                //yes 修改串口设置
                SPUtil.putAndApply(mContext, "uart", "yes");
                // Both branches send REFRESH_UART, so any change the user makes to the UART toggle
                // restarts the app.
                mHandler.sendEmptyMessage(REFRESH_UART);
            } else {
                //no 不修改串口设置
                SPUtil.putAndApply(mContext, "uart", "no");
                mHandler.sendEmptyMessage(REFRESH_UART);
            }

        }
    };

    private CompoundButton.OnCheckedChangeListener bootListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The boot flag is saved as "yes" or "no" with no restart.
                SPUtil.putAndApply(mContext, "boot", "yes");
            } else {
                SPUtil.putAndApply(mContext, "boot", "no");
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener showWebListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The show-web flag is saved as a Boolean with no restart.
                SPUtil.putAndApply(mContext, "IS_SHOW_WEB", true);
            } else {
                SPUtil.putAndApply(mContext, "IS_SHOW_WEB", false);
            }
        }
    };

    /**
     * Opens a single-choice dialog of the three languages, with the saved one preselected.
     */
    private void showLanuageSelectDialog() {
        /**
         * 0 中文
         * 1 中文繁体
         * 2 英文
         */
        int select = 0;
        // Maps the saved code to the dialog index: "zh" gives 0, "tw" gives 1, "en" gives 2. Any
        // other value keeps the initial 0.
        if (((String) SPUtil.get(this, "language", "zh")).equals("zh")) {
            select = 0;
        } else if (((String) SPUtil.get(this, "language", "zh")).equals("tw")) {
            select = 1;
        } else if (((String) SPUtil.get(this, "language", "zh")).equals("en")) {
            select = 2;
        }
        // The anonymous listener below can capture only an effectively final local, so select is
        // copied here.
        final int finalSelect = select;

        new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.gs_switch_lanuage))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new String[]{

                                getString(R.string.gs_zh),
                                getString(R.string.gs_zh_tw),
                                getString(R.string.gs_en)

                        }, select,
                        new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {

                                // Choosing the language that is already selected does nothing but
                                // close the dialog. For example, with "en" saved, finalSelect is
                                // 2, and tapping index 2 skips every branch. Tapping index 0
                                // instead calls switchLanguage("zh") and sends REFRESH_LANUAGE.
                                if (which == 0 && finalSelect != which) {

                                    switchLanguage("zh");
                                    mHandler.sendEmptyMessage(REFRESH_LANUAGE);

                                } else if (which == 1 && finalSelect != which) {
                                    switchLanguage("tw");
                                    mHandler.sendEmptyMessage(REFRESH_LANUAGE);

                                } else if (which == 2 && finalSelect != which) {
                                    switchLanguage("en");
                                    mHandler.sendEmptyMessage(REFRESH_LANUAGE);

                                }
                                // Runs after every tap, so a single choice closes the dialog
                                // whether or not the language changed.
                                dialog.dismiss();

                            }

                        }

                ).create().show();
    }
}
