/*
 * Android fragment that owns the screen's Bluetooth scale button and the scale connection kept in
 * static fields on MainActivity. The service reports to mHandler, which updates the button label
 * and rebuilds the scale's text stream into lines, parsing each weight and passing it to the host
 * activity through ScaleOnCallback. onStart creates the service or re-points it at this handler,
 * and onResume starts a reconnect loop every 8 seconds. Clicking the button stops the service and
 * opens DeviceListActivity, whose chosen address is saved to a file and connected in
 * onActivityResult. The host activity must implement ScaleOnCallback, or attaching fails.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.service.BluetoothChatService;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.WriteReadSD;

import java.io.UnsupportedEncodingException;

public class ScaleStateFragment extends Fragment {
    /**
     * Callback the host activity implements; the int constants are the first argument of
     * scaleResult, and this fragment sends DATA with a formatted weight and NO_CONNECT with an
     * error text.
     */
    public interface ScaleOnCallback {
        public static final int ERROR = 0;
        public static final int NO_CONNECT= 1;
        public static final int DATA= 2;
        public static final int SUCCESSE = 3;
        public void scaleStopOthers();
        public void scaleResult(int i, String data);

    }
    ScaleOnCallback mCallback; // 回调函数对象

    private static final String TAG = "ScaleStateFragment";
    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;
    private Activity mActivity;

    // Layout Views
    private Button btn_scale;

    private static final String charsetName = "GBK";// 设置编码
    /**
     * Holds only the most recent chunk decoded from the service.
     */
    private String readMessage = "";
    /**
     * Accumulates chunks across messages until a newline completes a line; the unfinished tail
     * stays here between messages.
     */
    private String read_text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_state_scale, container, false);

        initView(view, savedInstanceState);
        initData();

        Log.i(TAG, "onCreateView");

        return view;
    }


    // 通常在onAttach()方法中，将context转型为Activity。
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        Log.i(TAG, "onAttach");
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // activity.
            mCallback = (ScaleOnCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ScaleOnCallback");
        }
    }


    // The Handler that gets information back from the BluetoothChatService
    Handler mHandler = new Handler() {
        // msg.what 1 carries a connection state in arg1, and 13 carries a byte buffer in obj with
        // its valid length in arg1; other values are ignored.
        @Override
        public void handleMessage(Message msg) {
            String btname = msg.getData().getString("device_name");
            System.out.println("蓝牙称" + btname + "状态:" + msg.arg1);

            switch (msg.what) {
                case 1: // 连接状态变化
                    switch (msg.arg1) {
                        // 3 is shown as connected and 2 as connecting, matching the state checks
                        // in the runnables and send().
                        case 3:
                            btn_scale.setText(R.string.scale_connected_to);
                            break;
                        case 2:
                            btn_scale.setText(R.string.scale_connecting);
                            break;
                        case 1:
                        case 0:
                            btn_scale.setText(R.string.scale_not_connected);
                            break;
                    }
                    break;

                case 13: // 读取到数据
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes are decoded, with the platform default charset,
                    // not the GBK used for sending.
                    readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i(TAG, "readMessage:" + readMessage);

                    read_text = read_text + readMessage;

                    Log.i(TAG, "read_text:" + read_text);

                    // Chunks from the service are appended to read_text, and each complete line
                    // ending with "\n" is handled in turn. Partial lines wait for the next chunk.
                    int end;
                    while ((end = read_text.indexOf("\n")) >= 0) {
                        String temp = read_text.substring(0, end).trim();
                        Log.i(TAG, "temp:" + temp);

                        if (temp.endsWith("kg")) {
                            try {
                                // Takes the seven characters just before "kg": for "W:  012.50kg"
                                // (length 12) that is substring(3, 10) = " 012.50", which
                                // parseDouble reads as 12.5. A line shorter than nine characters
                                // throws and is caught below.
                                String temp1 = temp.substring(temp.length() - 9, temp.length() - 2);

                                Log.i(TAG, "截取:" + temp1);

                                String num = DecimalFormatUtil.getDecimal2(Double.parseDouble(temp1));

                                Log.i(TAG, "重量:" + num);
                                mCallback.scaleResult(ScaleOnCallback.DATA, num);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other lines must split into exactly two whitespace-separated tokens,
                            // e.g. "N 3.2" gives 3.2; a non-numeric second token throws
                            // NumberFormatException, which is caught.
                            String[] array = temp.split("\\s+");
                            if (array.length == 2) {
                                try {
                                    String num = DecimalFormatUtil.getDecimal2(Double.parseDouble(array[1]));
                                    Log.i(TAG, "重量:" + num);
                                    mCallback.scaleResult(ScaleOnCallback.DATA, num);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Every complete line is removed from the buffer, whether or not it
                        // parsed, so a bad line never leaks into the next reading.
                        read_text = read_text.substring(end + 1);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // The service is static on MainActivity and survives this fragment being recreated, so an
        // existing one is only pointed at this fragment's handler rather than rebuilt.
        if (MainActivity.scaleService == null) {
            startScale();
        }else if (MainActivity.scaleService != null) {
            MainActivity.scaleService.setHandler(mHandler);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // The reconnect loop first runs 100 ms after resuming and then reschedules itself.
        mHandler.postDelayed(scaleRunnable, 100L);    // 100毫秒后开始执行run()方法内容
        if (MainActivity.scaleService != null) {
            // Sends the current service state through the same path as a real state change, so the
            // button label is correct right after resuming.
            Message msg = mHandler.obtainMessage(1, MainActivity.scaleService.getState(), 1);
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onDStop");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Drops pending runs so neither runnable fires on this handler after the fragment is
        // destroyed.
        mHandler.removeCallbacks(scaleRunnable);
        mHandler.removeCallbacks(sendRunnable);
        BluetoothChatService scaleService = MainActivity.scaleService;
    }

    /**
     * Stops the reconnect loop and the service; the loop starts again on the next onResume.
     */
    public void stopScaleRunnable() {
        Log.i(TAG, "stopScaleRunnable");
        mHandler.removeCallbacks(scaleRunnable);

        if (MainActivity.scaleService != null) {
            MainActivity.scaleService.stop();
        }
    }

    private void initView(View view, Bundle savedInstanceState) {
        btn_scale = (Button) view.findViewById(R.id.btn_scale);
        btn_scale.setOnClickListener(scaleOnClickListener);
    }

    private void initData() {
    }

    private void startScale() {
        // Creating the service also makes it non-null for the later state checks in the runnables
        // and send().
        MainActivity.scaleService = new BluetoothChatService(mActivity, mHandler);     // 新建一个蓝牙聊天服务
        MainActivity.scaleService.setHandler(mHandler);
        connectScale();
    }

    public void connectScale(){
        // 首先获取连接秤的mac地址信息
        String Text_of_output = WriteReadSD.read("SCALEMAC", Constants.SYSTEM_DIR);
        MainActivity.scale_device = null;
        MainActivity._bluetooth = BluetoothAdapter.getDefaultAdapter();     // 获取蓝牙设备

        if (Text_of_output.length() > 0) {
            MainActivity.scale_device = MainActivity._bluetooth.getRemoteDevice(Text_of_output.trim()); // 通过Mac地址获取蓝牙设备
            MainActivity.scaleService.connect(MainActivity.scale_device);   // 连接蓝牙设备
        }
    }


    private Runnable scaleRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the early returns, so the loop keeps running while
            // Bluetooth is off and resumes checking once it is on.
            mHandler.postDelayed(this, 8000L);    // 每隔8秒执行run()方法内容

            if (MainActivity._bluetooth == null)
                return;
            if (!MainActivity._bluetooth.isEnabled())
                return;

            // 如果在8秒内都没有连接上电子秤，重新开始连接
            if (MainActivity.scaleService.getState() != 3 &&
                    MainActivity.scaleService.getState() != 2) {
                connectScale();
            }
        }
    };

    // 发送重量数据
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules every 200 ms and sends the "Send" command only while connected.
            mHandler.postDelayed(this, 200L);    // 每隔200毫秒执行run()方法内容

            if (MainActivity.scaleService.getState() != 3) {
                return;
            }

            // 向蓝牙秤发送指令
            sendbtMessage("Send");

        }
    };

    private View.OnClickListener scaleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Enabling is requested asynchronously, so the next check normally still sees
            // Bluetooth off and returns; the picker opens on a later click.
            if (!MainActivity._bluetooth.isEnabled()) {   // 当蓝牙没有被打开，请求打开
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }

            if (!MainActivity._bluetooth.isEnabled())
                return;

            // 直接在蓝牙列表界面设置电子秤
            Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
            // 现将电子秤原来连接的信息展示出来
            String Text_of_output = WriteReadSD.read("SCALEMAC", Constants.SYSTEM_DIR);
            serverIntent.putExtra("MAC", Text_of_output);
            // 电子秤连接界面
            serverIntent.putExtra("TITLE", getString(R.string.dl_title_scale));
            serverIntent.putExtra("TYPE", "SCALE");

            // The old service and reconnect loop are stopped first so the loop does not reconnect
            // to the old MAC while a new device is chosen, and the host is told to stop its other
            // scale users.
            if (MainActivity.scaleService != null) {
                Log.i(TAG, "MainActivity.scaleService.stop()");
                MainActivity.scaleService.stop();   // 停止原先的蓝牙服务
                mHandler.removeCallbacks(scaleRunnable);    // 停止原先的连接线程
                mCallback.scaleStopOthers();   // 将单据界面使用的电子科停下来
            }
            // 根据返回信息，重新设置电子秤
            startActivityForResult(serverIntent, 4);
        }
    };

    // 通过蓝牙向电子秤发送消息
    private void sendbtMessage(String message) {
        System.out.print(message);
        // Messages sent while not connected are dropped silently; send() is the variant that
        // reports this.
        if (MainActivity.scaleService.getState() != 3) {
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            try {
                // Text is encoded as GBK before writing.
                MainActivity.scaleService.write(message.getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        switch (requestCode) {

            case 4:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    Log.i(TAG, "address:" + address);
                    // 获取远程蓝牙设备
                    MainActivity.scale_device = MainActivity._bluetooth.getRemoteDevice(address);

                    // Saving the address makes connectScale and the reconnect loop use the new
                    // device from now on.
                    WriteReadSD.writex(address, "SCALEMAC", Constants.SYSTEM_DIR);

                    // 如果电子秤和打印机都连接在同一个设备上，先要去掉打印机的连接信息
                    String tempAddress = WriteReadSD.read("PTMAC", Constants.SYSTEM_DIR);
                    // The same address saved as the printer's is cleared from PTMAC, so one device
                    // is not stored as both scale and printer.
                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(tempAddress) && address.equals(tempAddress)) {
                        WriteReadSD.writex("", "PTMAC", Constants.SYSTEM_DIR);
                    }
                    // Reconnects the same service instance that was stopped when the picker
                    // opened.
                    MainActivity.scaleService.connect(MainActivity.scale_device);

                }
                break;
        }
    }

    /**
     * Unlike sendbtMessage, reports a missing connection to the host through scaleResult with
     * NO_CONNECT and a readable message.
     */
    public void send(String message) {
        if (MainActivity.scaleService.getState() != 3) {
            mCallback.scaleResult(ScaleOnCallback.NO_CONNECT, getString(R.string.ssf_not_connected));
            return;
        }
        sendbtMessage(message);
    }


}
