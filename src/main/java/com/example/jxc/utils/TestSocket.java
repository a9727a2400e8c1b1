/*
 * Runs one TCP exchange on its own thread and reports each stage to a Handler: CONN_SUCCESS or
 * CONN_FAIL after connecting, then GET_DATA for each chunk received. run connects, sends the
 * optional sendStr2 and then sendStr, and reads GBK text until the stream ends or fails. Each
 * message's obj is the IP, and received text travels in the Bundle under "REC". writeData needs
 * the writer that run creates after connecting, and close tears down the streams and socket from
 * another thread.
 */
package com.example.jxc.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.jxc.SYS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TestSocket extends Thread{
    private static final String TAG = "TestSocket";
    private Handler handler;
    private Socket socket;
    private InputStream is;
    private OutputStream os;
    private BufferedReader mBufferedReadersever;
    private PrintWriter mPrintWritersever;
    private String IP;
    private int Port;
    private String sendStr = "";
    private String sendStr2 = "";

    public static final int CONN_SUCCESS = 1;
    public static final int CONN_FAIL = 2;
    public static final int GET_DATA = 3;

    public TestSocket(Handler handler,String IP,int Port,String sendStr) {
        this.handler = handler;
        this.IP = IP;
        this.Port = Port;
        this.sendStr = sendStr;
    }

    public TestSocket(Handler handler,String IP,int Port,String sendStr,String sendStr2) {
        this.handler = handler;
        this.IP = IP;
        this.Port = Port;
        this.sendStr = sendStr;
        this.sendStr2 = sendStr2;
    }

    @Override
    public void run() {
        try {
            try {
                // When NetUtil.isboolIp accepts the string, its four dotted parts are parsed into
                // bytes, so InetAddress.getByAddress builds the address without a name lookup. A
                // part such as 200 is stored as the byte -56, which getByAddress still reads as
                // octet 200. Otherwise InetSocketAddress resolves IP as a host name.
                if(NetUtil.isboolIp(IP)){
                    socket = new Socket();
                    String[] temp= IP.split("\\.");
                    byte[] iparr = new byte[] {(byte) Integer.parseInt(temp[0]),(byte) Integer.parseInt(temp[1]),(byte) Integer.parseInt(temp[2]),(byte) Integer.parseInt(temp[3]) };
                    SocketAddress remoteAddr = new InetSocketAddress(InetAddress.getByAddress(iparr), Port);
                    socket.setKeepAlive(false);
                    socket.setTcpNoDelay(false);
                    // The attempt gives up after 5000 ms, which lands in the catch below and sends
                    // CONN_FAIL.
                    socket.connect(remoteAddr, 5*1000);
                }else{
                    socket = new Socket();
                    socket.setKeepAlive(false);
                    socket.setTcpNoDelay(false);
                    socket.connect(new InetSocketAddress(IP, Port), 5*1000);
                }

                Message msg = Message.obtain();
                msg.what = CONN_SUCCESS;
                msg.obj = IP;
                handler.sendMessage(msg);

            } catch (Exception e) {
                Log.e(TAG, "Exception IP："+IP);
                Message msg = Message.obtain();
                msg.what = CONN_FAIL;
                msg.obj = IP;
                handler.sendMessage(msg);
            }
        }catch (Throwable e){
            throw e;
        }

        // Only a connected socket goes on to send and read; after CONN_FAIL the thread simply
        // ends.
        if(socket!=null&&socket.isConnected()){

            try {
                os = socket.getOutputStream();
                is = socket.getInputStream();
                // Both directions use the GBK charset, so the peer must encode and decode text the
                // same way.
                mBufferedReadersever = new BufferedReader(new InputStreamReader(is, "GBK"));
                mPrintWritersever = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os, "GBK")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            char[] buffer = new char[4096];
            int rc = 0;

            try {
                // Each write runs on its own short-lived thread, so the 100 ms pause is what lets
                // sendStr2 go out ahead of sendStr.
                if(sendStr2!=null&&!sendStr2.isEmpty()){
                    writeData(sendStr2);
                    Log.i(TAG, "writeData："+sendStr2);
                    sleep(100);
                }

                writeData(sendStr);
                Log.i(TAG, "writeData："+sendStr);

                // read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096
                // chars is passed with its length rc to SYS.getInfoBuff, trimmed, and posted as
                // one GET_DATA message, so one reply may arrive split over several messages.
                while ((rc = mBufferedReadersever.read(buffer)) > 0) {

                    StringBuilder sb = new StringBuilder("");
                    sb.append(SYS.getInfoBuff(buffer, rc));
                    buffer = new char[4096];
                    System.out.println("有数据了:" + sb.toString().trim());
                    Message msg = Message.obtain();
                    msg.what = GET_DATA;
                    msg.obj = IP;
                    Bundle data = new Bundle();
                    data.putString("REC",sb.toString().trim());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes on a new thread and returns at once. It must only be called after run has connected
     * and set mPrintWritersever.
     */
    public void writeData(final String str)
    {
        try
        {
            new Thread() {
                public void run() {

                    mPrintWritersever.write(str);
                    mPrintWritersever.flush();
                    Log.i(TAG, "writeData");
                };
            }.start();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shuts down both directions before closing the reader, the streams and the socket, which ends
     * a blocked read in run. If any step throws, the finally block still closes the socket and
     * clears the field.
     */
    public void close(){
        if(socket!=null){
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                System.out.println("socket.shutdownInput();");
                mBufferedReadersever.close();
                is.close();
                System.out.println("is.close();");
                mPrintWritersever.close();
                os.close();
                System.out.println("os.close();");

                socket.close();
                socket = null;
                System.out.println("socket.close();");
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket = null;
                }
            }
        }
    }

}
