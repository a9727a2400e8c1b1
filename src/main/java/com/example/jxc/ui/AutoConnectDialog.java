/*
 * Tests the saved server connection in a dialog and reports the result. initData loads the server
 * name, IP and port from files and checks that this device shares the first three IPv4 octets with
 * the saved IP. It then either reports incomplete settings or triggers btn_retry. btn_retry starts
 * a TestSocket, whose results come back to mHandler as message codes. A name reply stores the
 * server version, while a reply echoing this device's id counts as success and dismisses the
 * dialog. The hosting Activity must implement AutoConnectOnCallback, or onAttach throws.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.LocalIPResolver;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TestSocket;
import com.example.jxc.utils.WriteReadSD;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Formatter;

/**
 * 自动获取连接状态界面
 */
public class AutoConnectDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AutoConnectDialog";
    /**
     * Matches the 0x0008 case in mHandler, which shows the reboot prompt when no device id is
     * available.
     */
    private static final int REBOOT = 0x8;
    private AutoConnectOnCallback mCallback;
    private Activity mActivity;
    private Button btn_skip, btn_retry, btn_search, btn_hand;
    private TextView tv_info, tv_state;
    /**
     * Start as empty so that isEmpty and split still work when the settings files hold nothing.
     */
    private String androidID = "", name = "", ip = "", port = "";
    /**
     * isConnect becomes true on message 0x0001 and is read by the 6-second check that btn_retry
     * schedules.
     */
    private boolean isConnect = false, isOld = true;
    private Animation anim;
    /**
     * At most one socket test runs: btn_retry closes the previous one before creating another, and
     * onDestroyView closes the last.
     */
    private TestSocket testSocket = null;
    private ImageView iv_state;
    /**
     * Kept as a field so that repeated REBOOT messages reuse one alert instead of stacking new
     * ones.
     */
    private AlertDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            mCallback = (AutoConnectOnCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AutoConnectOnCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "tag = " + getTag());
        // 点击DialogFragment以外的区域不能取消
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.dialog_auto_connect, container, false);

        // initView must run first, because initData writes to tv_info, tv_state and iv_state and
        // clicks btn_retry or btn_hand.
        initView(view, savedInstanceState);

        initData();


        return view;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Swallows the IllegalStateException that FragmentManager throws, for example once the
        // host's state has been saved, so callers don't crash.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View view, Bundle savedInstanceState) {
        btn_skip = view.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(this);
        btn_retry = view.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        btn_search = view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        btn_hand = view.findViewById(R.id.btn_hand);
        btn_hand.setOnClickListener(this);
        tv_state = view.findViewById(R.id.tv_state);
        tv_info = view.findViewById(R.id.tv_info);
        iv_state = view.findViewById(R.id.iv_state);
        anim = AnimationUtils.loadAnimation(mActivity, R.anim.loading);
        iv_state.startAnimation(anim);
    }

    /**
     * 读取配置文件和校验ip
     */
    private void initData() {
        //读取配置文件
        String Text_of_output = WriteReadSD.read("IP", Constants.SYSTEM_DIR);
        if (Text_of_output.trim().length() > 0) {

            String[] str = SYS.splitString(Text_of_output.trim(), ":");
            ip = str[0].trim();
            port = str[1].trim();
        }
        Text_of_output = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR);
        if (Text_of_output.trim().length() > 0) {
            name = Text_of_output.trim();
        }
        //IPv4 如果本机与配置文件不是一个网段，且服务名为RS，则清空配置文件中的服务名
        String localhost = LocalIPResolver.getIPAddressWithoutType(mActivity);
        // A null local address skips the subnet check entirely.
        if (null != localhost) {
            String[] str1 = localhost.split("\\.");
            String[] str2 = ip.split("\\.");
            Log.i(TAG, localhost + " " + ip);
            Log.i(TAG, "str1:" + Arrays.toString(str1));
            Log.i(TAG, "str2:" + Arrays.toString(str2));
            if (str1.length != 4 || str2.length != 4
                    || !str1[0].equals(str2[0])
                    || !str1[1].equals(str2[1])
                    || !str1[2].equals(str2[2])) {
                // Only the name "RS" is cleared. The stored name is overwritten with an empty
                // value, and after 200 ms btn_hand is clicked, which opens manual settings if
                // permission allows.
                if (name.equals("RS")) {

                    WriteReadSD.writex("", "FWQM", Constants.SYSTEM_DIR);
                    name = "";
                    Toast.makeText(mActivity, R.string.netset_update_FWQM, Toast.LENGTH_LONG).show();
                    //执行手动设置界面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_hand.performClick();
                        }
                    }, 200);
                }
            }
        }

        tv_info.setText(getString(R.string.netset_server_name) + ":" + name + "\n"
                + getString(R.string.netset_ip) + ":" + ip + "\n"
                + getString(R.string.netset_port) + ":" + port);


        //调用查询标识函数
        androidID = log.androidID;
        // Without a device id, no connection is tried; REBOOT asks the user to restart instead.
        if (TextUtils.isEmpty(androidID)) {
            mHandler.sendEmptyMessage(REBOOT);
        } else {
            // If any of the three settings is empty, the spinner stops and the retry button stays
            // hidden, so no connection attempt starts.
            if (name.isEmpty() || ip.isEmpty() || port.isEmpty()) {
                tv_state.setText(getString(R.string.acd_incomplete));
                iv_state.setImageResource(R.drawable.ic_info_grey600_48dp);
                iv_state.setAnimation(null);
                btn_retry.setVisibility(View.INVISIBLE);
            } else {
                // performClick runs the btn_retry branch of onClick directly. The button is hidden
                // here and shown again only on failure.
                btn_retry.performClick();
                btn_retry.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                getDialog().dismiss();
                break;
            case R.id.btn_retry:
                // Reset before each attempt so that the 6-second check reacts only to a connection
                // made by this attempt.
                isConnect = false;
                isOld = true;
                //连接服务器
                // 获取应发送的命令
                String bufString = "QUERY□TESTxTESTxTEST□CK001□CK□DH001";
                // SYS.SenData builds the query from the fixed command text, the server name and
                // the device id.
                String sendStr = SYS.SenData(bufString, name, log.androidID);
                Log.i(TAG, "str:" + sendStr);

                // Stays -1 if port is not a number, and is passed to TestSocket as is.
                int portINT = -1;
                try {
                    portINT = Integer.parseInt(port.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (testSocket != null) {
                    testSocket.close();
                }

                //若为老版本则拼接老版的查询名称命令
                if (!SysApplication.isSERVER_VERSION) {
                    String str = "talkandroid□" + log.androidID + "□query□name□";
                    int len = 0;
                    try {
                        len = SYS.crc_r(str.getBytes("GBK"), str.getBytes("GBK").length);
                        len %= 99;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String sendStr2 = str + "■" + len + "■";
                    Log.i(TAG, "sendStr2:" + sendStr2);
                    testSocket = new TestSocket(mHandler, ip, portINT, sendStr, sendStr2);
                } else {
                    testSocket = new TestSocket(mHandler, ip, portINT, sendStr);
                }

                // The socket runs on its own and reports back through mHandler; the UI switches to
                // the waiting state meanwhile.
                testSocket.start();
                tv_state.setText(getString(R.string.netset_wait));
                iv_state.setImageResource(R.drawable.loading);
                anim = AnimationUtils.loadAnimation(mActivity, R.anim.loading);
                iv_state.startAnimation(anim);
                // 已连接但超时仍未完成校验时提示服务名错误
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isConnect && isVisible()) {
                                tv_state.setText(R.string.netset_error_servername);
                                iv_state.setImageResource(R.drawable.ic_unlink_grey600_72dp);
                                iv_state.setAnimation(null);
                                btn_retry.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 6000);
                break;
            case R.id.btn_search:
                // Searching and manual setup need YG "01" or the MENU_NET_SETTINGS permission;
                // otherwise only a toast is shown.
                if (SysApplication.getInstance().getYG().equals("01") ||
                        MenuUtil.getMenuPermissions("MENU_NET_SETTINGS")) {
                    SearchServerDialog dialog = new SearchServerDialog();
                    dialog.show(getFragmentManager(), "search_server_dialog");
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_hand:
                if (SysApplication.getInstance().getYG().equals("01") ||
                        MenuUtil.getMenuPermissions("MENU_NET_SETTINGS")) {
                    // The dialog is dismissed before NetSetActivity starts, so it doesn't stay
                    // over the settings screen.
                    getDialog().dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mActivity, NetSetActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Receives TestSocket results and the REBOOT message. Messages that arrive after the dialog is
     * gone or hidden are dropped, so late replies never touch the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getDialog() == null || !getDialog().isShowing()) {
                return;
            }
            switch (msg.what) {
                // Only records the connection. The UI waits for 0x0003, or for the 6-second check.
                case 0x0001://连接成功
                    Log.i(TAG, (String) msg.obj + " 成功");
                    isConnect = true;
                    break;
                case 0x0002://连接失败
                    Log.i(TAG, (String) msg.obj + " 失败");
                    tv_state.setText(getString(R.string.netset_error_fail));
                    iv_state.setImageResource(R.drawable.ic_unlink_grey600_72dp);
                    iv_state.setAnimation(null);
                    btn_retry.setVisibility(View.VISIBLE);
                    break;
                case 0x0003://连接并且接收成功 校验成功
                    // The reply text travels in the message data under the "REC" key.
                    String result = msg.getData().getString("REC");
                    Log.i(TAG, "IP:" + (String) msg.obj);
                    Log.i(TAG, "result:" + result);
                    // A name-format reply only stores the server version and leaves the dialog
                    // open. Only a reply that passes calibration ends the test with success.
                    if (RegexUtil.regex_name(result)) {
                        process_name(result);
                    } else if (calibration(result)) {
                        // The server version line is added only when a version is known and
                        // positive.
                        if (SysApplication.isSERVER_VERSION && SysApplication.SERVER_VERSION > 0) {
                            Toast.makeText(mActivity, getString(R.string.netset_success) + "\n"
                                    + getString(R.string.netset_server_name) + ":" + name + "\n"
                                    + getString(R.string.netset_server_version) + ":" + RegexUtil.restore_name(SysApplication.SERVER_VERSION) + "\n"
                                    + getString(R.string.netset_ip) + ":" + ip + "\n"
                                    + getString(R.string.netset_port) + ":" + port, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, getString(R.string.netset_success) + "\n"
                                    + getString(R.string.netset_server_name) + ":" + name + "\n"
                                    + getString(R.string.netset_ip) + ":" + ip + "\n"
                                    + getString(R.string.netset_port) + ":" + port, Toast.LENGTH_LONG).show();
                        }
                        getDialog().dismiss();
                        // time_up1 is called only when the server version flag is not set.
                        if (!SysApplication.isSERVER_VERSION) {
                            SysApplication.time_up1();
                        }
                    } else {
                        tv_state.setText(getString(R.string.netset_error_fail));
                        iv_state.setImageResource(R.drawable.ic_unlink_grey600_72dp);
                        iv_state.setAnimation(null);
                        btn_retry.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0x0008://未取得机器码
                    // Builds the reboot alert only if none is already showing.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.sys_prompt)).setMessage(getString(R.string.sys_need_reboot)).setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SysApplication.getInstance().reboot();
                            }
                        }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            /* @param dialog
                             * @param keyCode
                             *            键盘按键代码
                             * @param event
                             *            事件
                             * @return 是否对返回键进行处理 */
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // The first press of the back key (not a key repeat) also reboots,
                                // so the alert can't simply be backed out of.
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                    SysApplication.getInstance().reboot();
                                    dialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }
    };


    /**
     * 销毁Dialog 取消socket操作
     */
    @Override
    public void onDestroyView() {
        // Closing the socket stops it from working on after the dialog's views are gone.
        if (testSocket != null) {
           testSocket.close();
        }
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }


    /**
     * 校验发送是否正确
     *
     * @param str
     * @return
     */
    private boolean calibration(String str) {
        Log.i(TAG, str);
        Log.i(TAG, str);
        String sqlString = new String();
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);

        // The expected marker is "talk", "□", the device id, "□", then "TESTxTESTxTEST". The reply
        // is accepted when SYS.indexofString finds this marker in it.
        formatter.format("talk%s%s%sTESTxTESTxTEST", "□", log.androidID, "□");

        sqlString = formatter.toString();
        if (SYS.indexofString(str, sqlString)) {
            return true;
        } else {
            return false;
        }

    }

    public void process_name(String result) {
        Log.e(TAG, "校验:" + result);
        if (calibration_name(result)) {
            //版本号去掉点后组装成int
            Integer server_version = 0;
            try {
                String[] buf = SYS.splitString(result, "□");
                Log.i(TAG, "buf.length:" + buf.length);
                if (buf.length >= 5) {
                    server_version = Integer.parseInt((buf[3].replace(".", "")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored both in preferences and in SysApplication. Once isSERVER_VERSION is true,
            // later retries skip the second name-query command and calls to time_up1.
            SPUtil.putAndApply(mActivity, "SERVER_VERSION", server_version);
            SysApplication.SERVER_VERSION = server_version;
            SysApplication.isSERVER_VERSION = true;
            Log.i(TAG, "SERVER_VERSION：" + server_version);
        }
    }

    /**
     * 用于校验名称是否为正确格式
     *
     * @param str
     * @return
     */
    private boolean calibration_name(String str) {
        String sqlString = new String();
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        // The reply must carry the prefix "talkname", "□", the device id and "□".
        formatter.format("talkname%s%s%s", "□", log.androidID, "□");
        sqlString = formatter.toString();
        if (SYS.indexofString(str, sqlString)) {
            // Splitting on "■" gives buf[0] as the payload and buf[1] as its checksum. The GBK CRC
            // of buf[0], taken modulo 99, must equal buf[1]. Any exception, such as a missing
            // buf[1] or non-numeric text, gives false.
            String[] buf = SYS.splitString(str, "■");
            if (SYS.indexofString(buf[0].trim(), sqlString)) {
                try {
                    int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                    len %= 99;
                    if (len == Integer.parseInt(buf[1].trim())) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return false;
    }

    // 连接状态
    public interface AutoConnectOnCallback {

        /*关闭 Dialog  **/
        int FINISH = 0x0000;

        /**
         * Reports a connection state together with the server ip, port and name; FINISH (0) is one
         * such state.
         */
        void resultAutoConnect(int connectState, String ip, String port, String name);

    }
}
