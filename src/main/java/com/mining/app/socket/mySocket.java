/*
 * Holds one TCP connection to a PC server, opened by connect and ended by stop. connect makes a
 * fresh socket the current mSocket and starts a thread that connects, then reads GBK lines and
 * forwards each one to the handler. writeData queues writes on one background thread, which uses
 * whatever mOut is current when it runs. Each reader thread checks that its socket is still
 * mSocket before it changes state or sends anything. mState, mSocket and mOut are used under the
 * object's lock.
 */
package com.mining.app.socket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 与 PC 服务器的长连接（GBK）。状态变化发 what=16（arg1 = 新状态），收到的每一行发 what=17，
 * 文本放在 Bundle 的 "REC" 里（不含行结束符）。writeData 原样写出，不加结束符。
 */
public class mySocket {
    public static final int STATE_CLOSED = 0;      // 未连接 / 服务器断开
    public static final int STATE_FAILED = 1;      // 连接失败
    public static final int STATE_CONNECTING = 2;  // 正在连接
    public static final int STATE_CONNECTED = 3;   // 已连接
    public static final int STATE_LOST = 7;        // 连接中断（只作消息，getState 为 1）
    public static final int MESSAGE_STATE_CHANGE = 16;
    public static final int MESSAGE_READ = 17;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler mHandler;
    private final String mIp;
    private final int mPort;
    private int mState = STATE_CLOSED;
    private Socket mSocket;
    private OutputStream mOut;
    // 按调用顺序写出，且不在调用线程（主线程）上做网络操作；空闲 1 秒后写线程退出
    private final ExecutorService mWriter = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public mySocket(Context context, Handler handler, String ip, int port) {
        mHandler = handler;
        mIp = ip;
        mPort = port;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 关闭旧连接（若有），在新线程里连接并读取。
     */
    public synchronized void connect() {
        // close drops the old socket first. Its reader thread then gets an IOException or finds
        // mSocket changed, and its setState calls are ignored.
        close();
        final Socket socket = new Socket();
        mSocket = socket;
        // The CONNECTING message is sent from the caller's thread, under the lock, before the
        // connect thread starts.
        setState(socket, STATE_CONNECTING, STATE_CONNECTING);
        new Thread() {
            @Override
            public void run() {
                BufferedReader reader;
                try {
                    // Blocks for up to 5 seconds without holding the lock, so stop, getState and
                    // writeData are not held up while it waits.
                    socket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT);
                    socket.setKeepAlive(true);
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
                    // Checked again under the lock: if stop or a new connect replaced mSocket
                    // while the connect ran, this thread leaves without touching state.
                    synchronized (mySocket.this) {
                        if (mSocket != socket) {
                            return;
                        }
                        // mOut is set only at this point, so writes that run before the connection
                        // is up find null and are dropped.
                        mOut = socket.getOutputStream();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setState(socket, STATE_FAILED, STATE_FAILED);
                    return;
                }
                // If stop ran between the check above and this call, setState sees another socket
                // and does nothing; the read loop then ends on the closed socket.
                setState(socket, STATE_CONNECTED, STATE_CONNECTED);
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The check and the send happen under one lock, so no line from a socket
                        // that stop or connect has replaced reaches the handler after their state
                        // message.
                        synchronized (mySocket.this) {
                            if (mSocket != socket) {
                                return;
                            }
                            Message msg = mHandler.obtainMessage(MESSAGE_READ);
                            Bundle bundle = new Bundle();
                            bundle.putString("REC", line);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                    // 服务器关闭了连接
                    setState(socket, STATE_CLOSED, STATE_CLOSED);
                } catch (IOException e) {
                    // stop() 或重新 connect() 关闭了这个 socket 时 setState 不做任何事
                    setState(socket, STATE_FAILED, STATE_LOST);
                }
            }
        }.start();
    }

    /**
     * 主动断开；有连接时发一次 what=16（arg1 = STATE_CLOSED），界面据此更新。
     */
    public synchronized void stop() {
        // Recorded before close clears mSocket, so a stop with nothing open sends no message but
        // still sets mState to STATE_CLOSED.
        boolean open = mSocket != null;
        close();
        mState = STATE_CLOSED;
        if (open) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CLOSED, -1).sendToTarget();
        }
    }

    /**
     * The task reads mOut when it runs, not when it is queued. A write queued during a reconnect
     * goes to the new connection if it is up by then, and is dropped if none is.
     */
    public void writeData(final String str) {
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream out;
                synchronized (mySocket.this) {
                    out = mOut;
                }
                if (out == null) {
                    return;
                }
                try {
                    // Written as GBK with no line ending, so the caller must add whatever
                    // delimiter the server expects.
                    out.write(str.getBytes("GBK"));
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs only with the lock held. Clearing mSocket is what every reader thread's identity check
     * sees.
     */
    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSocket = null;
        mOut = null;
    }

    /**
     * 只有当前连接的线程才能改状态并通知 handler。
     */
    private synchronized void setState(Socket socket, int state, int arg1) {
        if (mSocket != socket) {
            return;
        }
        mState = state;
        // An end state (closed or failed) also closes the socket and clears mOut, so writes queued
        // after a failure are dropped.
        if (state != STATE_CONNECTED && state != STATE_CONNECTING) {
            close();
        }
        // Sent while still holding the lock, so state messages reach the handler in the order the
        // states were set.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, arg1, -1).sendToTarget();
    }
}
