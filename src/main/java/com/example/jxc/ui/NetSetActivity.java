/*
 * Lets the user enter, check and store the server address, port and server name that the app
 * connects to. At creation the stored values are read back into the fields through WriteReadSD,
 * and on each resume the device's own address is shown. Save, test and the search dialog callback
 * each check that the fields are filled and the port is in range, then write the "IP" entry as
 * ip:port and the "FWQM" entry. Test sends a query on a TestSocket thread whose messages arrive on
 * mHandler, which saves only when the reply passes calibration. A 6-second timeout task closes the
 * wait dialog if it is still open.
 */
package com.example.jxc.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.LocalIPResolver;
import com.example.jxc.utils.TestSocket;
import com.example.jxc.utils.WriteReadSD;

import java.util.Arrays;

/**
 * 类: NetSetActivity
 * 功能: 设置访问的服务和端口
 */
public class NetSetActivity extends BaseActivity implements View.OnClickListener,
        SearchServerDialog.SearchServerOnCallback {

    private Context mContext;
    private static final String TAG = "NetSetActivity";
    // 标题、返回
    private TextView title;
    private ImageButton back;
    // 被使用的IP和端口
    private EditText et_ip, et_port;
    // 服务器名
    private EditText et_servername;
    // 自动寻找
    private Button btn_search;
    // 保存、测试
    private Button btn_save, btn_test;
    // 显示本机IP地址
    private TextView tv_localhost;
    // 读取的保存内容 临时处理
    String Text_of_output = "";
    // 等待对话框
    private ProgressDialog dialog;
    // 是否返回响应
    private boolean isConnect = false;
    // 用于标识是否新旧版本
    private boolean isOld = true;
    // 超时任务
    private Runnable mTimeoutTask;

    /**
     * initView must run before initData, because initData writes into the EditTexts that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netset);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.netset_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_test = findViewById(R.id.btn_test);
        btn_test.setOnClickListener(this);
        btn_search =findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        tv_localhost =findViewById(R.id.tv_localhost);
        et_ip = findViewById(R.id.et_ip);
        et_port = findViewById(R.id.et_port);
        et_servername = findViewById(R.id.et_servername);
        // One wait dialog is built here and reused by every test: checkNet shows it, and the
        // handler or the timeout task dismisses it.
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(getString(R.string.sys_prompt));
        dialog.setMessage(getString(R.string.netset_wait));
    }

    private void initData() {
        // 显示上次保存的IP和端口
        Text_of_output = "";
        // The saved entry has the form ip:port, as the save paths write it, so splitting on ':'
        // puts the address in str[0] and the port in str[1].
        Text_of_output = WriteReadSD.read("IP", Constants.SYSTEM_DIR);
        if (Text_of_output.trim().length() > 0) {
            String[] str = SYS.splitString(Text_of_output.trim(), ":");
            et_ip.setText(str[0].trim());
            et_port.setText(str[1].trim());
        }
        Text_of_output = "";
        // An empty stored name explicitly clears the field rather than leaving whatever text the
        // layout held.
        Text_of_output = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR);
        if (Text_of_output.trim().length() > 0) {
            et_servername.setText(Text_of_output.trim());
        } else {
            et_servername.setText("");
        }
        Text_of_output = ""; // 赋值为空
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read on every resume rather than once, so the shown address follows network
        // changes made while the screen was away. Null means no address was found.
        String hostIp = LocalIPResolver.getIPAddress(mContext);
        if (hostIp != null) {
            tv_localhost.setText(hostIp);
        } else {
            tv_localhost.setText(getString(R.string.netset_error_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            // With all three fields filled, the values are checked and saved and the screen
            // closes. With any field empty, nothing is saved and the screen stays open.
            case R.id.btn_save:
                // 保存 拿到IP+端口
                // 三项都不为空
                if ((et_ip.getText().toString().trim().length() > 0) &&
                        (et_port.getText().toString().trim().length() > 0) &&
                        (et_servername.getText().toString().trim().length() > 0)) {
                    // 判断端口的范围
                    try {
                        // Text such as "abc", or a number beyond int range, throws and lands in
                        // the catch. Values like -1 or 70000 parse but fail the range check, while
                        // 0 and 65535 pass. Either way, break leaves the switch without saving.
                        int port = Integer.parseInt(et_port.getText().toString().trim());
                        if ((port < 0) || (port > 65535)) {
                            Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // RS as the server name is accepted only when isAllowRS approves the entered
                    // address. Otherwise the stored name is wiped, the field is cleared and
                    // nothing else is written.
                    if ((!isAllowRS(et_ip.getText().toString().trim())) && (et_servername.getText().toString().trim().equals("RS"))) {
                        //如果本机IP和输入的IP不相同，并且输入的下位机版本是RS则清空
                        WriteReadSD.writex("", "FWQM", Constants.SYSTEM_DIR);
                        et_servername.setText("");
                        Toast.makeText(mContext, R.string.netset_update_FWQM, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Written as ip:port, the exact form that initData splits back apart.
                    String str = et_ip.getText().toString().trim() + ":" + et_port.getText().toString().trim();
                    WriteReadSD.writex(str, "IP", Constants.SYSTEM_DIR);
                    WriteReadSD.writex(et_servername.getText().toString().trim(), "FWQM", Constants.SYSTEM_DIR);
                    Toast.makeText(mContext, getString(R.string.netset_success_save),
                            Toast.LENGTH_SHORT).show();
                    //更新标记
                    SysApplication.isSERVER_VERSION = false;
                    // Both shared SysApplication fields are reset after every save, just as after
                    // a successful test reply and a search result.
                    SysApplication.timeSERVER_VERSION = 0;

                    finish();
                } else {
                    Toast.makeText(mContext, getString(R.string.netset_error_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_test:
                //测试
                //判断三项都不空为可用
                if ((et_ip.getText().toString().trim().length() > 0) &&
                        (et_port.getText().toString().trim().length() > 0) &&
                        (et_servername.getText().toString().trim().length() > 0)){
                    // 判断端口的范围
                    try {
                        // These are the same checks as the save path. Only the last step differs:
                        // checkNet runs instead of the values being written.
                        int port = Integer.parseInt(et_port.getText().toString().trim());
                        if ((port < 0) || (port > 65535)) {
                            Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ((!isAllowRS(et_ip.getText().toString().trim())) && (et_servername.getText().toString().trim().equals("RS"))) {
                        //如果本机IP和输入的IP不相同，并且输入的下位机版本是RS则清空
                        WriteReadSD.writex("", "FWQM", Constants.SYSTEM_DIR);
                        et_servername.setText("");
                        Toast.makeText(mContext, R.string.netset_update_FWQM, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Nothing is written here. Saving happens later in mHandler, and only if the
                    // reply passes calibration.
                    checkNet();
                }else {
                    Toast.makeText(mContext, getString(R.string.netset_error_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_search:
                //自动搜索
                SearchServerDialog searchServerDialog = new SearchServerDialog();
                // The dialog reports back through resultSearchServer, which this activity
                // implements.
                searchServerDialog.show(getSupportFragmentManager(), "search_server_dialog");
                break;
            default:
                break;
        }

    }

    /**
     * Starts a background test exchange and returns at once. Both flags are reset first, so a
     * result left over from an earlier test cannot count for this one. If the port fails to parse,
     * the exception is only printed: no socket starts and no dialog shows, but the timeout is
     * still scheduled.
     */
    private synchronized void checkNet() {
        // 发送测试数据并显示等待框
        try {
            isConnect = false;
            isOld = true;
            String ip = et_ip.getText().toString().trim();
            String port = et_port.getText().toString().trim();
            String fwqm = et_servername.getText().toString().trim();
            String FuncName = "QUERY";
            String data = "TESTxTESTxTEST";
            String dh ="CK001□CK□DH001";
            // The function name, the test data and dh are joined with □, then passed to
            // SYS.SenData together with the server name and log.androidID. calibration later
            // expects that same id and test data in the reply.
            String sendStr = SYS.SenData(FuncName + "□" + data + "□" + dh, fwqm, log.androidID);
            Log.i(TAG, "sendStr:" + sendStr);
            int portInt = Integer.parseInt(port.trim());
            // TestSocket is given mHandler, so whatever it posts is handled in handleMessage on
            // the thread that created the handler.
            new TestSocket(mHandler, ip, portInt, sendStr).start();
            dialog.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any timeout still pending from an earlier test is cancelled so it cannot close this
        // test's dialog early.
        mHandler.removeCallbacks(mTimeoutTask);
        mTimeoutTask = new Runnable() {
            @Override
            public void run() {
                //超时关闭等待框

                if (dialog.isShowing()) {
                    // The dialog still being open after 6 seconds means neither a code 2 message
                    // nor a code 3 reply closed it. If a code 1 message set isConnect, the
                    // server-name message is shown; otherwise the dialog just closes silently.
                    dialog.dismiss();
                    //判断返回值
                    if (isConnect) {
                        Toast.makeText(mContext, getString(R.string.netset_error_servername),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        mHandler.postDelayed(mTimeoutTask, 6000);       // 时间为6秒
    }

    /**
     * Handles the messages produced by the test that checkNet starts, on the thread that created
     * the handler, so it may touch views and the dialog. Codes 2 and 3 close the wait dialog. Code
     * 1 only sets isConnect, which the timeout task reads; code 0 is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    Log.i(TAG, (String) msg.obj + " 成功");
                    isConnect = true;
                    break;
                case 2:
                    Log.i(TAG, (String) msg.obj + " 失败");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(mContext,
                            getString(R.string.netset_error_fail),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3: // 返回的字符串，校验其中是否包含发送的标识
                    // The fields are read again at reply time, so what gets saved is whatever they
                    // hold when the reply arrives.
                    String ip = et_ip.getText().toString().trim();
                    String port = et_port.getText().toString().trim();
                    String fwqm = et_servername.getText().toString().trim();
                    String s_result = msg.getData().getString("REC");
                    Log.i(TAG, "IP:" + (String) msg.obj);
                    Log.i(TAG, "result:" + s_result);
                    // Only a reply that passes calibration saves the settings; any other reply is
                    // reported as a failure.
                    if (calibration(s_result)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(mContext,
                                getString(R.string.netset_success_server),
                                Toast.LENGTH_SHORT)
                                .show();
                        // 测试成功后保存
                        String str2 = ip.trim() + ":" + port.trim();
                        WriteReadSD.writex(str2, "IP", Constants.SYSTEM_DIR);
                        WriteReadSD.writex(fwqm.trim(), "FWQM", Constants.SYSTEM_DIR);
                        //更新标记
                        SysApplication.isSERVER_VERSION = false;
                        SysApplication.timeSERVER_VERSION = 0;
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(mContext,
                                getString(R.string.netset_error_fail),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 来自自动搜索IP地址的回调
     * what（情况）、IP地址、端口、FWQM（服务器名）
     */
    @Override
    public void resultSearchServer(int what, String ip, String port, String fwqm) {
        // The found values go into the fields first, so the checks below read them back trimmed,
        // in the same way as the button paths.
        et_ip.setText(ip);
        et_port.setText(port);
        et_servername.setText(fwqm);
        // Unlike Save, this path makes no RS check and does not close the screen; on success it
        // saves and stays open.
        if (et_ip.getText().toString().trim().length() > 0 && et_port.getText().toString().trim().length() > 0 && et_servername.getText().toString().trim().length() > 0) {
            // 判断端口的范围
            try {
                int portInt = Integer.parseInt(et_port.getText().toString().trim());
                if ((portInt < 0) || (portInt > 65535)) {
                    Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception ex) {
                Toast.makeText(mContext, getString(R.string.netset_error_port), Toast.LENGTH_SHORT).show();
                return;
            }
            String str = et_ip.getText().toString().trim() + ":" + et_port.getText().toString().trim();
            WriteReadSD.writex(str, "IP", Constants.SYSTEM_DIR);
            WriteReadSD.writex(et_servername.getText().toString().trim(), "FWQM", Constants.SYSTEM_DIR);
            Toast.makeText(mContext, getString(R.string.netset_success_save), Toast.LENGTH_SHORT).show();
            //更新标记
            SysApplication.isSERVER_VERSION = false;
            SysApplication.timeSERVER_VERSION = 0;
        } else {
            Toast.makeText(mContext, getString(R.string.netset_error_empty), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 比对发送内容
     */
    private boolean calibration(String result) {
        // The expected marker is "talk", □, log.androidID, □, then the same TESTxTESTxTEST data
        // that checkNet sends. SYS.indexofString compares it against the reply, and its answer is
        // returned.
        String sendStr = String.format("talk%s%s%sTESTxTESTxTEST", "□", log.androidID, "□");
        if (SYS.indexofString(result, sendStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 比对IP，判断是否用下位机测试判断
     */
    private boolean isAllowRS(String ip) {
        // If the device has no address, this returns true and the RS check is not applied at all.
        String hostIP = LocalIPResolver.getIPAddressWithoutType(mContext);
        if (hostIP != null) {
            //如果有网络存在，判断IP段是否一致
            String[] a1 = hostIP.split("\\.");
            String[] a2 = ip.split("\\.");
            Log.i(TAG, hostIP + " " + ip);
            Log.i(TAG, "str1:" + Arrays.toString(a1));
            Log.i(TAG, "str2:" + Arrays.toString(a2));
            // Both addresses must split into exactly four dot-separated parts, and the first three
            // parts must match. For example, A.B.C.5 against A.B.C.9 gives true, A.B.D.9 gives
            // false, and a name without four parts gives false.
            if ((a1.length == 4) && (a2.length == 4)) {
                if (a1[0].equals(a2[0]) && a1[1].equals(a2[1]) && a1[2].equals(a2[2])) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
