/*
 * Keeps one Bluetooth SPP link at a time. connect() starts a ConnectThread; on success,
 * connected() swaps in a ConnectedThread that reads in a loop and posts each read to mHandler.
 * write() hands bytes to a single-thread executor, which sends them in call order. The thread
 * fields and mState are guarded by this object's lock. connectionFailed and connectionLost act
 * only if their thread is still the current one, so a thread that connect() or stop() has replaced
 * cannot change the state.
 */
package com.example.jxc.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.jxc.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙串口(SPP)连接服务：电子秤、扫描枪、打印机共用。
 * 连接在 ConnectThread 中建立，读在 ConnectedThread 中进行，写交给单独的写线程按顺序发送。
 * 状态和读到的数据通过 Handler 发给界面：
 * what=1 状态变化(arg1 为状态)，what=13 读到数据(arg1 为字节数，obj 为 byte[])。
 * 每条消息的 Bundle 带 "device_name"；连接失败或断开时状态消息另带 "toast"。
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    // 串口服务(SPP)的 UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Handler 消息类型
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 13;

    // Bundle 中的键
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // 连接状态：0、1 为未连接，2 为连接中，3 为已连接
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    /**
     * volatile because the reader thread and setState both read it while the UI may swap it
     * through setHandler.
     */
    private volatile Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private ExecutorService mWriter;
    /**
     * Changed only inside synchronized methods or blocks.
     */
    private int mState;
    private String mDeviceName = "";

    public BluetoothChatService(Context context, Handler handler) {
        mContext = context.getApplicationContext();
        // Null on a device without Bluetooth. ConnectThread checks for this before cancelling
        // discovery.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * 更换接收消息的 Handler（界面重建后重新绑定）
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state, String toast) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        // Taking a local copy means a concurrent setHandler cannot make the null check and the
        // send use different handlers.
        Handler handler = mHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, mDeviceName);
            if (toast != null) {
                bundle.putString(TOAST, toast);
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 连接指定设备，先断开原有连接
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // A device with no name is reported by its address.
        mDeviceName = device.getName() == null ? device.getAddress() : device.getName();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The state is set after the thread starts, but under the same lock. A failure cannot post
        // STATE_NONE until this method returns, so STATE_CONNECTING always arrives first.
        setState(STATE_CONNECTING, null);
    }

    private synchronized void connected(BluetoothSocket socket) {
        Log.d(TAG, "connected");
        // This runs from ConnectThread.run while it holds the same lock. The lock is reentrant, so
        // the nested synchronized call does not block.
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        if (mWriter == null) {
            // One writer is created per connection and reused after later reconnects until stop()
            // shuts it down.
            mWriter = Executors.newSingleThreadExecutor();
        }
        setState(STATE_CONNECTED, null);
    }

    /**
     * 断开连接，停止全部线程
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mWriter != null) {
            mWriter.shutdown();
            mWriter = null;
        }
        setState(STATE_NONE, null);
    }

    /**
     * 发送数据；未连接时丢弃。数据在写线程中按调用顺序写出。
     */
    public void write(byte[] out) {
        final ConnectedThread r;
        final ExecutorService writer;
        synchronized (this) {
            // If the link is not connected, the call returns at once and nothing is queued.
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
            writer = mWriter;
        }
        // The array is queued as passed, without a copy, so the caller should not change it until
        // it has been written.
        final byte[] buffer = out;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                r.write(buffer);
            }
        });
    }

    private void connectionFailed(ConnectThread thread) {
        synchronized (this) {
            // 已被新的连接或 stop() 取代时不再报告
            if (mConnectThread != thread) return;
            mConnectThread = null;
        }
        setState(STATE_NONE, mContext.getString(R.string.bt_connect_failed));
    }

    private void connectionLost(ConnectedThread thread) {
        synchronized (this) {
            if (mConnectedThread != thread) return;
            mConnectedThread = null;
        }
        // setState takes the lock itself, so calling it after the synchronized block is still
        // serialized.
        setState(STATE_NONE, mContext.getString(R.string.bt_connection_lost));
    }

    /**
     * 建立 RFCOMM 连接
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                // If this fails, mmSocket stays null. connect() in run() then throws, and the
                // exception is reported as a failed connection.
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            setName("ConnectThread");
            // 搜索会拖慢连接
            if (mAdapter != null) {
                mAdapter.cancelDiscovery();
            }
            try {
                // This blocks until it connects or fails. cancel() closes the socket, which makes
                // this call throw.
                mmSocket.connect();
            } catch (Exception e) {
                Log.e(TAG, "connect() failed", e);
                try {
                    if (mmSocket != null) mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "close() failed", e2);
                }
                // After cancel() from connect() or stop(), mConnectThread is no longer this
                // thread, so connectionFailed returns without posting.
                connectionFailed(this);
                return;
            }
            // Holding the lock makes the cancellation check and connected() one step against
            // connect() and stop().
            synchronized (BluetoothChatService.this) {
                if (mConnectThread != this) {
                    // 连接期间已被取消
                    try {
                        mmSocket.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close() failed", e);
                    }
                    return;
                }
                connected(mmSocket);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }

    /**
     * 已连接：循环读取数据
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            setName("ConnectedThread");
            // One read delivers at most 1024 bytes, so a longer message from the device can arrive
            // split across several MESSAGE_READ messages.
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    // read returns -1 when the other side closes. That is turned into an exception
                    // so it takes the same path as a lost link.
                    if (bytes < 0) throw new IOException("end of stream");
                    // 每次读到的数据单独复制一份发出，避免被下一次读取覆盖
                    byte[] data = new byte[bytes];
                    System.arraycopy(buffer, 0, data, 0, bytes);
                    Handler handler = mHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage(MESSAGE_READ, bytes, -1, data);
                        Bundle bundle = new Bundle();
                        bundle.putString(DEVICE_NAME, mDeviceName);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "disconnected", e);
                    // When cancel() closed the socket, the thread has already been replaced, so
                    // connectionLost ignores this call.
                    connectionLost(this);
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                // A write error is only logged. It does not change the state; a lost link is
                // detected by the read loop.
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            try {
                // Closing the socket makes the blocking read in run() throw, which ends the loop.
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }
}
