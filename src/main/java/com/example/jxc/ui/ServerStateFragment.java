/*
 * Keeps a socket link to a configured server, sends rows flagged ISsent = 1 in the SENT table one
 * at a time, and reports outcomes to the host activity through ServerOnCallback. initData reads
 * the server name and host:port from files, builds mySocket around mHandler and connects. mHandler
 * then gets connection states (what 16) and received text (what 17), updates the button and
 * isconnect, and routes each reply. socketRunnable polls every 100 ms and sends the pending row
 * tagged with the sequence number Running. process checks the server's acknowledgement against
 * that number before marking the row done, while socketConnect and onResume re-establish a dropped
 * or stale link.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.WriteReadSD;
import com.mining.app.socket.mySocket;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity must implement ServerOnCallback; onAttach throws ClassCastException otherwise,
 * and every result, including errors, goes through that single callback.
 */
public class ServerStateFragment extends Fragment {

    private static final String TAG = "ServerStateFragment";
    private Button btn_server;
    private AlertDialog dialog;

    private Activity mActivity;
    ServerOnCallback mCallback;

    private mySocket mysocket = null;
    private boolean isSocketInit = false;
    /**
     * Period of the socketConnect watchdog, and the idle age of last_success past which onResume
     * considers reconnecting: 120000 ms is two minutes.
     */
    private final int CHECK_TIME = 120000;
    /**
     * A stop longer than this (5*60*1000 = 300000 ms, five minutes) makes onResume drop and reopen
     * the connection.
     */
    private final long UNUSED_RECONNECT = 5*60*1000L;
    /**
     * Set in onStop; it stays -1 until the first stop, which keeps onResume from reconnecting on
     * the first resume.
     */
    private long time_onstop = -1;
    private long time_onresume = -1;
    /**
     * Time of the most recent received message (what 17), used by onResume to judge whether the
     * link is stale.
     */
    private long last_success = -1;
    private String androidID = "";
    private String iPString = "";
    private String portString = "0";
    private String fwq = "";

    private boolean isconnect = false;//服务器连接状态
    /**
     * Sequence number sent with each row: 1 to 20 during normal cycling, and 21 or more after a
     * reset or reconnect, in which case the next expected acknowledgement is "01".
     */
    private int Running = 21;
    /**
     * True while a row has been written and its acknowledgement is still awaited; it blocks
     * resending in socketRunnable and blocks send(..., false).
     */
    private boolean isSent = false;
    /**
     * Counts 100 ms polls spent waiting for an acknowledgement; after 21 polls (about 2.1 s)
     * socketRunnable clears isSent so the same row is written again.
     */
    private int sentTry = 0;
    private static final int REBOOT = 8;
    /**
     * The BAR and BH of the row in flight; process uses them as the key when it sets ISsent to 0
     * after the acknowledgement.
     */
    String SentData = "";
    String BH = "";

    private boolean isSearchOnly = false;//当前显示为查询

    /**
     * This Handler is passed to mySocket in initData. Its what 16 carries a connection state in
     * arg1, and its what 17 carries received text under the key "REC"; all UI and state changes
     * run here on its thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    switch (msg.arg1) {
                        // States 0, 1 and 7 all mean disconnected; only 0 also shows a toast.
                        case 0:
                            btn_server.setText(R.string.Noconnected);
                            Toast.makeText(mActivity, R.string.dk,
                                    Toast.LENGTH_SHORT).show();
                            isconnect = false;
                            break;
                        case 1:
                            btn_server.setText(R.string.Noconnected);
                            isconnect = false;
                            break;
                        case 2:
                            btn_server.setText(R.string.connectting);
                            break;
                        case 3://连接成功后发送消息获取当前服务器版本
                            // On the first connection of the process, ask for the server's
                            // name/version before the query; the test query is delayed by 100 ms
                            // so the two writes go out as separate messages.
                            if (!SysApplication.isSERVER_VERSION) {
                                String sendStr = "talkandroid□" + log.androidID + "□query□name□";
                                int len = 0;
                                try {
                                    // The checksum is SYS.crc_r over the GBK bytes, reduced modulo
                                    // 99 and appended between ■ marks as a plain decimal (for
                                    // example 7, not 07). If GBK is unavailable, 0 is appended.
                                    len = SYS.crc_r(sendStr.getBytes("GBK"), sendStr.getBytes("GBK").length);
                                    len = len % 99;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                sendStr += ("■" + len + "■");
                                Log.i(TAG, "sendStr:" + sendStr);
                                mysocket.writeData(sendStr);
                                SysApplication.time_up1();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mysocket.writeData(SYS.SenData("QUERY□TESTxTESTxTEST□CK001□CK□DH001", fwq, androidID));
                                    }
                                }, 100L);
                            } else {
                                mysocket.writeData(SYS.SenData("QUERY□TESTxTESTxTEST□CK001□CK□DH001", fwq, androidID));
                            }

                            break;
                        case 7:
                            btn_server.setText(R.string.Noconnected);
                            isconnect = false;
                            break;
                    }
                    break;
                case 17:
                    btn_server.setText(R.string.SKconnected);
                    isconnect = true;
                    last_success = new Date().getTime();
                    // Replies are checked in a fixed order: a sequence acknowledgement for this
                    // device, then a name/version reply, then the test-query echo (CHECK_SUCCESS),
                    // and anything else goes to the activity as RESULT.
                    String strpl = msg.getData().getString("REC");
                    Log.i(TAG, strpl);
                    if (regex(strpl, androidID)) {
                        process(strpl);
                    } else if (RegexUtil.regex_name(strpl)) {
                        process_name(strpl);
                    } else if (strpl.startsWith("talk□" + androidID + "□TESTxTESTxTEST")) {
                        mCallback.serverResult(ServerOnCallback.CHECK_SUCCESS, strpl);
                    } else {
                        mCallback.serverResult(ServerOnCallback.RESULT, strpl);
                    }
                    break;
                case REBOOT:
                    // Reuses a dialog that is already showing, so repeated REBOOT messages
                    // (socketRunnable and onResume both post them) open only one.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(mActivity)
                                .setTitle(getString(R.string.sys_prompt))
                                .setMessage(getString(R.string.sys_need_reboot))
                                .setPositiveButton(getString(R.string.S),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                SysApplication.getInstance().reboot();
                                            }
                                        }).create();
                        // The dialog cannot be dismissed by touch or cancel; the only ways out are
                        // the button or the back key, and both reboot.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {
                                    // 按返回
                                    SysApplication.getInstance().reboot();
                                    dialog.dismiss();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable socketRunnable = new Runnable() {
        public void run() {
            // Without a device id nothing can be addressed, so the loop asks for a reboot and
            // stops rescheduling itself.
            if (TextUtils.isEmpty(androidID)) {
                mHandler.sendEmptyMessage(REBOOT);
                return;
            }
            // Work is done only while connected and while MainActivity's sent-all count is ahead
            // of its sent-pivot, meaning rows are still outstanding.
            if (isconnect && MainActivity.getSentall() > MainActivity.getSentpovit()) {
                Log.i(TAG, "Running:" + Running + " sentTry:" + sentTry);
                LoginOpenHelper sqldb = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME);
                SQLiteDatabase dbw = sqldb.getReadableDatabase();
                Cursor cur = null;
                try {
                    // Only the first row with ISsent = "1" is used, so rows go out one at a time,
                    // and the next is read only after process has flipped this one to "0".
                    cur = dbw.query("SENT", new String[]{"BAR", "ISsent", "BH", "CODE"},
                            "ISsent= ?", new String[]{"1"},
                            null, null, null);
                    if (null != cur) {
                        if (0 != cur.getCount() && cur.moveToFirst()) {
                            SentData = cur.getString(cur.getColumnIndex("BAR"));
                            BH = cur.getString(cur.getColumnIndex("BH"));
                            String code = "normal";
                            try {
                                // CODE may be missing or null on some rows; any failure leaves the
                                // encoding as "normal".
                                String code_get = cur.getString(cur.getColumnIndex("CODE"));
                                if (code_get.equals("base64")) {
                                    code = "base64";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!isSent) {
                                Log.i(TAG, "发送的数据:" + androidID + "*****" + SentData + ":" + BH + " isSent:" + isSent + "code:" + code);
                                // Payload layout: BAR, then "\r□RK", then BH, "□" and the encoding
                                // name; SYS.SenData wraps it with the server name, device id and
                                // the current Running number.
                                String SentStr = SentData + "\r□RK" + BH + "□" + code;
                                mysocket.writeData(SYS.SenData(SentStr, fwq, androidID, Running));
                                Log.e(TAG, "LHHSEND：" + SentData);
                                isSent = true;
                                sentTry = 0;
                            } else {
                                sentTry++;
                                if (sentTry > 20) {
                                    isSent = false;
                                    sentTry = 0;
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "没有啊*****");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "也没有啊*****");
                    e.printStackTrace();
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
            // Reschedules itself unconditionally, so the loop runs every 100 ms until
            // removeCallbacks stops it.
            mHandler.postDelayed(this, 100);
        }
    };

    // socket 状态：0、1 为未连接，3 为已连接
    private Runnable socketConnect = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "我进来连接服务器");
            // Reconnects when the socket reports state 0 or 1, or when no reply has marked the
            // link as connected. The sequence resets to 21 so the server's next acknowledgement is
            // expected as "01".
            if (mysocket.getState() == 0 || mysocket.getState() == 1 || !isconnect) {
                isSent = false;
                Running = 21;
                sentTry = 0;
                mysocket.connect();
            }
            // Reschedules itself every CHECK_TIME, so this acts as a two-minute watchdog.
            mHandler.postDelayed(this, CHECK_TIME);
        }
    };

    private boolean regex(String strpl, String android) {
        boolean rs;
        // Matches an exact acknowledgement such as "talk□<id>□05□■42■": two digits of sequence,
        // then two digits of checksum. The device id is inserted unescaped into the pattern.
        String regEx_android = "^talk□" + android + "□[0-9]{2}□■[0-9]{2}■$";
        Pattern pat_android = Pattern.compile(regEx_android);
        Matcher mat_android = pat_android.matcher(strpl);
        rs = mat_android.find();
        return rs;
    }

    public ServerStateFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_state_server, container, false);
        initView(rootView, savedInstanceState);
        try {
            // Missing arguments are tolerated and leave isSearchOnly false. This runs before
            // onActivityCreated, so the flag is set before the send loop is scheduled.
            isSearchOnly = getArguments().getBoolean("isSearchOnly");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        super.onAttach(activity);
        mActivity = activity;
        try {
            mCallback = (ServerOnCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // In search-only mode only the watchdog runs, and no rows are sent. If setup fails, the
        // button is rewired to report ERROR instead of toggling the link.
        if (initData()) {
            if (!isSearchOnly) {
                mHandler.postDelayed(socketRunnable, 100);
            }
            mHandler.postDelayed(socketConnect, CHECK_TIME);
        } else {
            btn_server.setOnClickListener(serverFaileOnClickListener);
        }
    }

    private View.OnClickListener serverOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button acts as a toggle. When connected it stops the socket and both loops;
            // otherwise it resets the sequence, reconnects and restarts the loops. Old callbacks
            // are removed before posting, so no loop runs twice.
            if (mysocket.getState() == 3 || isconnect) {
                mysocket.stop();
                isconnect = false;
                mHandler.removeCallbacks(socketRunnable);
                mHandler.removeCallbacks(socketConnect);
            } else if (mysocket.getState() == 0 || mysocket.getState() == 1 || !isconnect) {
                isSent = false;
                Running = 21;
                sentTry = 0;
                mysocket.connect();
                mHandler.removeCallbacks(socketRunnable);
                mHandler.removeCallbacks(socketConnect);
                if (!isSearchOnly) {
                    mHandler.postDelayed(socketRunnable, 100);
                }
                mHandler.postDelayed(socketConnect, CHECK_TIME);
            }
        }
    };

    private View.OnClickListener serverFaileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * 初始化失败
             */
            mCallback.serverResult(ServerOnCallback.ERROR, null);
        }
    };

    @Override
    public void onResume() {
        time_onresume = new Date().getTime();
        Log.i(TAG, "onResume:" + time_onresume + " " + time_onstop + " " + (time_onresume - time_onstop));
        super.onResume();
        // Refreshes androidID on every resume, and asks for a reboot if it has become empty.
        if (TextUtils.isEmpty(androidID = log.androidID)) {
            mHandler.sendEmptyMessage(REBOOT);
        }
        // A reconnect is forced only if the socket was created, the fragment was stopped before,
        // nothing was received for over two minutes, and the stop lasted over five minutes. For
        // example, a 6-minute stop with the last reply 7 minutes ago reconnects.
        if (isSocketInit && time_onstop > 0 && new Date().getTime() - last_success > CHECK_TIME) {
            if (time_onresume - time_onstop > UNUSED_RECONNECT) {//停止状态超过5分钟，重新连接服务器
                Log.i(TAG, "onResume:重连服务器");
                if (mysocket.getState() == 3 || isconnect) {
                    mysocket.stop();
                    isconnect = false;
                    mHandler.removeCallbacks(socketRunnable);
                    mHandler.removeCallbacks(socketConnect);
                    // After stop(), reconnecting is deferred by 200 ms rather than done at once.
                    mHandler.postDelayed(new Runnable() {//延时后重新连接
                        @Override
                        public void run() {
                            isSent = false;
                            Running = 21;
                            sentTry = 0;
                            mysocket.connect();
                            if (!isSearchOnly) {
                                mHandler.postDelayed(socketRunnable, 100);
                            }
                            mHandler.postDelayed(socketConnect, CHECK_TIME);
                        }
                    },200);
                } else if (mysocket.getState() == 0 || mysocket.getState() == 1 || !isconnect) {
                    isSent = false;
                    Running = 21;
                    sentTry = 0;
                    mysocket.connect();
                    mHandler.removeCallbacks(socketRunnable);
                    mHandler.removeCallbacks(socketConnect);
                    if (!isSearchOnly) {
                        mHandler.postDelayed(socketRunnable, 100);
                    }
                    mHandler.postDelayed(socketConnect, CHECK_TIME);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        time_onstop = new Date().getTime();
        Log.i(TAG, "onStop:" + time_onstop);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // mysocket stays null when initData failed before creating it, hence the check.
        if (mysocket != null) {
            mysocket.stop();
        }
        if (!isSearchOnly) {
            if (socketRunnable != null) {
                mHandler.removeCallbacks(socketRunnable);
            }
        }
        mHandler.removeCallbacks(socketRunnable);
        mHandler.removeCallbacks(socketConnect);
        // Resets the sequence so any later reuse starts from the "01" acknowledgement state.
        Running = 21;
        sentTry = 0;
    }

    private void initView(View rootView, Bundle savedInstanceState) {
        btn_server = (Button) rootView.findViewById(R.id.btn_server);
        btn_server.setOnClickListener(serverOnClickListener);
    }

    /**
     * Returns false on any setup failure. It reports ERROR to the callback for bad or missing IP
     * settings, but not for a missing device id, which only returns false.
     */
    private boolean initData() {
        /**
         * 初始化，读取配置，打开socket连接服务器。
         */
        if (TextUtils.isEmpty(androidID = log.androidID)) {
            return false;
        }
        String Text_of_output = "";
        Text_of_output = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR);
        // An empty FWQM file falls back to the server name "RS".
        if (Text_of_output.length() > 0) {
            String strpl = Text_of_output.trim();
            fwq = strpl;
        } else {
            fwq = "RS";
        }
        Text_of_output = WriteReadSD.read("IP", Constants.SYSTEM_DIR);
        if (Text_of_output.length() > 0) {
            // The IP file holds "host:port". Without a port, portString becomes "", parseInt
            // throws, and the catch reports ERROR.
            String s[] = SYS.splitString(Text_of_output, ":");
            iPString = s[0].trim();
            portString = s.length > 1 ? s[1].trim() : "";
            Log.i(TAG, "fwq:" + fwq + " iPString:" + iPString + " portString:" + portString);
            try {
                mysocket = new mySocket(mActivity,
                        mHandler, iPString,
                        Integer.parseInt(portString));
                isSocketInit = true;
                mysocket.connect();
            } catch (Exception ex) {
                ex.printStackTrace();
                mCallback.serverResult(ServerOnCallback.ERROR, null);
                return false;
            }
        } else {
            mCallback.serverResult(ServerOnCallback.ERROR, null);
            // Leaving isSocketInit false also keeps onResume from attempting a reconnect.
            isSocketInit = false;//配置错误，不在回来重连
            return false;
        }
        return true;
    }

    /**
     * Called for a reply that matched regex. It rebuilds the acknowledgement expected for Running
     * and compares whole strings, so a reply for any other sequence number is ignored.
     */
    public void process(String strpl2) {
        Log.e(TAG, "校验:" + strpl2);
        isSent = false;
        String num = "";
        // The expected number is Running + 1, wrapping after 20: Running 5 expects "06", and
        // Running 20 or the reset value 21 expects "01".
        if (Running >= 20) {
            num = "01";
        } else {
            num = String.format("%02d", Running + 1);
        }
        String buf = "talk□" + androidID + "□" + num + "□";
        try {
            int len = SYS.crc_r(
                    buf.getBytes("GBK"),
                    buf.getBytes("GBK").length);
            len = len % 99;
            buf = buf + "■"
                    + String.format("%02d", len) + "■";
            // On a match the row is marked sent, the in-flight fields are cleared, Running
            // advances (wrapping 20 to 1), and the sent-pivot moves by one without passing
            // sent-all. CHANGE then tells the activity it can continue.
            if (buf.equals(strpl2)) {
                LoginOpenHelper sqldb = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME);
                SQLiteDatabase dbe = sqldb.getWritableDatabase();
                ContentValues sqv = new ContentValues();
                sqv.put("ISsent", "0");
                dbe.update("SENT", sqv, "BAR=? and BH=?", new String[]{SentData, BH});
                Log.e(TAG, "条码:" + SentData);
                SentData = "";
                BH = "";
                if (Running >= 20) {
                    Running = 1;
                } else {
                    Running += 1;
                }
                if (MainActivity.getSentpovit() < MainActivity.getSentall()) {
                    MainActivity.setSentpovit(MainActivity.getSentpovit() + 1);
                }
                mCallback.serverResult(ServerOnCallback.CHANGE, null);
            } else {
                // On a mismatch, only the reset state moves (21 to 22 and so on), which still
                // expects "01"; in the 1-to-20 range the number stays put.
                if (Running > 20) {
                    Running += 1;
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            if (Running > 20) {
                Running += 1;
            }
        }
    }

    /*
    * 获取服务器版本号
    * */
    public void process_name(String strpl2) {
        // Applies only replies that pass calibration_name. Field 3 with its dots removed becomes
        // the version, for example "1.2.3" gives 123. Fewer than five fields or a parse failure
        // store 0.
        Log.e(TAG, "校验:" + strpl2);
        if (calibration_name(strpl2)) {
            String buf[];
            Integer server_version = 0;
            try {
                buf = SYS.splitString(strpl2, "□");
                Log.i(TAG, "buf.length:" + buf.length);
                if (buf.length >= 5) {
                    String tmp = buf[3].replace(".","");
                    server_version = Integer.parseInt(tmp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The version is both persisted and held in SysApplication. Setting isSERVER_VERSION
            // stops the name query from being sent on later connections.
            SPUtil.putAndApply(mActivity, "SERVER_VERSION", server_version);
            SysApplication.SERVER_VERSION = server_version;
            SysApplication.isSERVER_VERSION = true;
            Log.i(TAG, "SERVER_VERSION：" + server_version);
        }
    }

    private boolean calibration_name(String strpl2) {
        String buf = new String();
        // The reply must contain "talkname□<id>□" both anywhere and inside the text before the
        // first ■.
        String sqlString = String.format("talkname%s%s%s", "□", log.androidID, "□");
        if (SYS.indexofString(strpl2, sqlString)) {
            String str[] = SYS.splitString(strpl2, "■");
            if (!SYS.indexofString(str[0].trim(), sqlString)) {
                return false;
            }
            try {
                // The checksum is recomputed over that leading text and compared with the number
                // after the first ■, using the same modulo 99 as outgoing messages. A missing or
                // non-numeric checksum returns false.
                int len = SYS.crc_r(str[0].getBytes("GBK"), str[0].getBytes("GBK").length);
                len = len % 99;
                if (len == Integer.parseInt(str[1].trim())) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * 向服务器写入数据，判断状态回调
     *
     * @param bufString
     * @param isFront   true 写入,结果回调WAIT表示当前数据发送至服务器，NO_CONNECTION表示暂时无可用的连接
     *                  false 检查,结果回调WAIT表示当前数据发送至服务器，NO_CONNECTION表示暂时无可用的连接
     *                  或上次的数据还没有反馈
     */
    public void send(String bufString, boolean isFront) {
        // With isFront the data is written whenever the link is up, even if a row is still
        // awaiting acknowledgement. Without isFront a pending row makes it report NO_CONNECTION.
        if (isFront) {
            if (isconnect) {
                mysocket.writeData(SYS.SenData(bufString, fwq, androidID));
                mCallback.serverResult(ServerOnCallback.WAIT, null);
            } else {
                mCallback.serverResult(ServerOnCallback.NO_CONNECTION, null);
            }
        } else {
            if (isSent) {//上次的数据还没有反馈
                mCallback.serverResult(ServerOnCallback.NO_CONNECTION, null);
            } else {
                if (isconnect) {
                    mysocket.writeData(SYS.SenData(bufString, fwq, androidID));
                    mCallback.serverResult(ServerOnCallback.WAIT, null);
                    // Restarts the acknowledgement timeout count for the row in flight.
                    sentTry = 0;
                } else {
                    mCallback.serverResult(ServerOnCallback.NO_CONNECTION, null);
                }
            }
        }
    }

    /**
     * @param type     打印类型
     * @param dhString
     */
    public void sendPRINT(String type, String dhString) {
        // PRINT_SUCCESSE is reported as soon as the request is written, not when the server
        // answers. The body is "PRINT□" plus the document string, then "□" and the type.
        if (isconnect) {
            String bufString = "PRINT□" + dhString + "□" + type;
            mysocket.writeData(SYS.SenData(bufString, fwq, androidID));
            mCallback.serverResult(ServerOnCallback.PRINT_SUCCESSE, getString(R.string.serverstate_print_succese));
        } else {
            mCallback.serverResult(ServerOnCallback.PRINT_FAILE, getString(R.string.serverstate_print_faile));
        }
    }

    /**
     * 标签打印
     *
     * @param barString
     * @param amt       打印数量
     */
    public void sendBQ(String barString, int amt) {
        if (isconnect) {
            // Label variant: the body is "PRINT□" plus the barcode, "□BQ□" and the quantity,
            // reported the same way as sendPRINT.
            String bufString = "PRINT□" + barString + "□BQ□" + amt;
            mysocket.writeData(SYS.SenData(bufString, fwq, androidID));
            mCallback.serverResult(ServerOnCallback.PRINT_SUCCESSE, getString(R.string.serverstate_print_succese));
        } else {
            mCallback.serverResult(ServerOnCallback.PRINT_FAILE, getString(R.string.serverstate_print_faile));
        }
    }

    /**
     * Codes passed as the first argument of serverResult; the second argument is null for ERROR,
     * NO_CONNECTION, WAIT and CHANGE.
     */
    public interface ServerOnCallback {
        /**
         * 发生错误时的回调
         */
        static final int ERROR = 0;
        /**
         * 没有可用的连接  result = null
         */
        static final int NO_CONNECTION = 1;
        /**
         * 数据发送至服务器等待反馈  result = null
         */
        static final int WAIT = 2;
        /**
         * 服务器反馈结果
         */
        static final int RESULT = 3;
        /**
         * 上次的数据处理完成，通知可以处理下次的数据了  result = null
         */
        static final int CHANGE = 4;
        /**
         * 打印失败
         */
        static final int PRINT_FAILE = 5;
        /**
         * 打印数据已发送至服务器
         */
        static final int PRINT_SUCCESSE = 6;
        /**
         * 服务器返回校验成功
         */
        static final int CHECK_SUCCESS = 7;

        void serverResult(int result, String msg);
    }
}
