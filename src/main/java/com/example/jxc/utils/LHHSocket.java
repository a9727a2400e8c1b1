/*
 * Owns one socket whose streams are opened by the reader thread in run. writeData and close reach
 * those same fields from other threads. The constructor starts the thread at once, so handler, IP
 * and Port are read right after they are assigned. When the peer ends the stream, the thread just
 * finishes and sends no message.
 */
package com.example.jxc.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Line-based TCP client running on its own thread. The handler receives CONN_SUCCESS after
 * connecting and opening the streams, GET_DATA for each received line with the text under "REC",
 * and CONN_FAIL when reading throws. Both directions use GBK.
 */
public class LHHSocket extends Thread {
    private BufferedReader mBufferedReadersever;
    /**
     * Values placed in Message.what for the handler.
     */
    public static final int CONN_SUCCESS = 0x6;
    public static final int CONN_FAIL = 0x7;
    public static final int GET_DATA = 0x11;
    private PrintWriter mPrintWritersever;
    private OutputStream os;
    private InputStream is;
    Socket socket;
    Handler handler;
    String IP;
    int Port;

    public LHHSocket(Handler handler, String IP, int Port) throws UnknownHostException, IOException {
        this.handler = handler;
        this.IP = IP;
        this.Port = Port;
        this.start();
    }

    @Override
    public void run() {
        try {
            // If connecting throws, the error is only printed and socket stays null. The next
            // block then fails before CONN_SUCCESS, readLine fails on the null reader, and the
            // handler gets CONN_FAIL.
            socket = new Socket(IP, Port);
            socket.setKeepAlive(true);
            socket.setReuseAddress(false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            os = socket.getOutputStream();
            is = socket.getInputStream();
            mBufferedReadersever = new BufferedReader(new InputStreamReader(is, "GBK"));
            mPrintWritersever = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os, "GBK")));
            // Sent once the writer exists, so a writeData on this message has a writer to use.
            Message msg = Message.obtain();
            msg.what = CONN_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        while (true) {
            try {
                String sentence;
                while (true) {
                    // readLine strips the line terminator, so REC holds the text without it. Null
                    // means end of stream, which breaks both loops and ends the thread with no
                    // message.
                    if ((sentence = mBufferedReadersever.readLine()) == null) break;
                    Message msg = Message.obtain();
                    msg.what = GET_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putString("REC", sentence);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = CONN_FAIL;
                handler.sendMessage(msg);
                return;
            }
        }

    }

    /**
     * Each call writes on a new thread, so two quick calls may reach the socket in either order.
     * The text is sent as given, with no line terminator added.
     */
    public void writeData(String str) {
        new Thread() {
            @Override
            public void run() {
                try {
                    mPrintWritersever.write(str);
                    mPrintWritersever.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shuts both directions, then closes reader, input stream, writer, output stream and socket in
     * that order. socket is nulled only at the end, so a second call after success does nothing,
     * while a call that threw midway leaves socket set and can be repeated.
     */
    public void close() {
        if (socket != null) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
