/*
 * Shows upload progress while it sends rows of the local SENT table to a server over a socket, one
 * at a time, and waits for a checksummed acknowledgment of each. initData reads the server name
 * and host:port from storage, opens the socket and starts socketRunnable, which ticks on mHandler
 * every 100 ms. Socket events come back through mHandler, where replies shaped like an
 * acknowledgment go to process; process marks the row sent, advances Running and bumps
 * MainActivity's counter. The timer and the handler share Running, isSent, sentTry, tryNun,
 * SentData and BH, and both run on mHandler's thread. The hosting Activity must implement
 * SyncOnCallback.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.WriteReadSD;
import com.mining.app.socket.mySocket;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "SyncDialog";

    private Activity mActivity;

    private static final int UPDATE_STATE = 111;
    private static final int REBOOT = 8;

    private SyncOnCallback mCallback;

    /**
     * Lets the host react when the user picks maintenance (MAINTENANCE) or when the dialog's view
     * is torn down (FINISH).
     */
    public interface SyncOnCallback {
        int FINISH = 0;
        int MAINTENANCE = 1;

        void resultSync(int type, String result);
    }

    private Button btn_cancel;
    private Button btn_retry;

    private TextView tv_state;
    private TextView tv_upload;
    private ProgressBar pb_upload;
    private LinearLayout ll_maintenance;
    private TextView tv_log;
    private Button btn_maintenance;
    private mySocket mysocket = null;

    private String androidID = "";
    private String iPString = "";
    private String portString = "0";
    private String fwq = "";
    /**
     * Sequence number sent with each frame and used to build the expected acknowledgment; it
     * starts at 21 so that the first expected acknowledgment ID is "01", then cycles 1 to 20.
     */
    private int Running = 21;
    /**
     * True while a frame has been written and its acknowledgment has not yet arrived; it stops
     * socketRunnable from writing the same row again on every tick.
     */
    private boolean isSent = false;
    /**
     * Counts 100 ms ticks since the last write; past 20 the row is written again.
     */
    private int sentTry = 0;
    /**
     * Counts how often the current row has timed out; reset to 0 whenever a reply matches the
     * acknowledgment pattern.
     */
    private int tryNun = 0;

    /**
     * SentData and BH hold the BAR and BH of the row in flight; process uses both to find the row
     * to update.
     */
    String SentData = "";
    String BH = "";

    /**
     * Static, so the connection flag outlives any single dialog instance.
     */
    public static boolean isconnect = false;

    private AlertDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        //确保Activity实现了SyncOnCallback的回调方法
        try {
            // Fails fast on attach, because onClick and onDestroyView call mCallback without a
            // null check.
            mCallback = (SyncOnCallback) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SyncOnCallback");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "tag = " + getTag());

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);

        View view = inflater.inflate(R.layout.dialog_sync, container, false);
        initView(view, savedInstanceState);

        return view;
    }

    @Override
    public void onStart() {
        // initData runs on every start, so each time the dialog becomes visible it opens a fresh
        // connection and restarts the polling loop.
        initData();
        super.onStart();
    }

    private void initView(View view, Bundle savedInstanceState) {
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        tv_upload = (TextView) view.findViewById(R.id.tv_upload);

        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(retryOnClickListener);

        pb_upload = (ProgressBar) view.findViewById(R.id.pb_upload);
        ll_maintenance = (LinearLayout) view.findViewById(R.id.ll_maintenance);
        tv_log = (TextView) view.findViewById(R.id.tv_log);

        btn_maintenance = (Button) view.findViewById(R.id.btn_maintenance);
        btn_maintenance.setOnClickListener(this);
    }

    private void initData() {
        // For example, with getSentall 10 and getSentpovit 4 the label shows 6 and 4, and the
        // bar's maximum is 6; UPDATE_STATE then moves the bar one step per acknowledged row.
        tv_upload.setText(getString(R.string.home_WC) + ":" + (MainActivity.getSentall()- MainActivity.getSentpovit()) + ", " + getString(R.string.home_YC) + ":" + MainActivity.getSentpovit());
        pb_upload.setMax(MainActivity.getSentall() - MainActivity.getSentpovit());
        pb_upload.setProgress(0);

        androidID = log.androidID;

        String fwqm = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR);

        // An empty FWQM entry falls back to "RS" as the server name passed to SYS.SenData.
        if(fwqm.length() > 0) {
            fwqm = fwqm.trim();
            fwq = fwqm;
        } else {
            fwq = "RS";
        }

        String ip = WriteReadSD.read("IP", Constants.SYSTEM_DIR);

        // The IP entry is expected as host:port; if it is empty, iPString stays "" and portString
        // stays "0", and only the state text reports it.
        if(ip.length() > 0) {
            String[] iPString_port = SYS.splitString(ip, ":");
            iPString = iPString_port[0].trim();
            portString = iPString_port[1].trim();
        } else {
            tv_state.setText(getResources().getString(R.string.Noset));
        }

        Log.i(TAG, "fwq:" + fwq + " iPString:" + iPString + " portString:" + portString);

        // Stopping the old socket and removing the pending runnable first keeps a restart from
        // leaving two connections or two polling loops running.
        if(mysocket != null) {
            mysocket.stop();
        }
        mHandler.removeCallbacks(socketRunnable);

        try {
            mysocket = new mySocket(mActivity, mHandler, iPString, Integer.parseInt(portString));
            mysocket.connect();

            mHandler.postDelayed(socketRunnable, 100);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tv_state.setText(getResources().getString(R.string.Errorset));
            btn_retry.setVisibility(View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_maintenance:
                mCallback.resultSync(SyncOnCallback.MAINTENANCE, "maintenance");
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Raised by socketRunnable when androidID is empty; the isShowing check keeps
                // repeated messages from stacking alert dialogs.
                case REBOOT:
                    if(dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(mActivity)
                                .setTitle(getString(R.string.sys_prompt))
                                .setMessage(getString(R.string.sys_need_reboot))
                                .setPositiveButton(getString(R.string.sys_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SysApplication.getInstance().reboot();
                                            }
                                        }).create();
                        dialog.show();
                    }
                    break;
                case UPDATE_STATE:
                    // When every row is counted as sent, the cancel button is relabelled as a
                    // confirm button, but it still only dismisses the dialog.
                    if(MainActivity.getSentall() == MainActivity.getSentpovit()) {
                        tv_state.setText(getString(R.string.sync_upload_completed));
                        btn_cancel.setText(getString(R.string.sys_confirm));
                    } else {
                        tv_state.setText(getString(R.string.sync_uploading));
                    }
                    tv_upload.setText(getString(R.string.home_WC) + ":" + (MainActivity.getSentall()- MainActivity.getSentpovit()) + ", " + getString(R.string.home_YC) + ":" + MainActivity.getSentpovit());
                    pb_upload.setProgress(pb_upload.getProgress() + 1);
                    break;
                // Only arg1 3 sets isconnect to true, which is what lets socketRunnable send; 1, 7
                // and 0 clear it, and 0 also shows a toast.
                case 16:
                    // socket connection state change
                    switch (msg.arg1) {
                        case 2:
                            tv_state.setText(R.string.connectting);
                            break;
                        case 3:
                            isconnect = true;
                            break;
                        case 1:
                            tv_state.setText(R.string.Noconnected);
                            isconnect = false;
                            break;
                        case 7:
                            tv_state.setText(R.string.Noconnected);
                            isconnect = false;
                            break;
                        case 0:
                            tv_state.setText(R.string.Noconnected);
                            Toast.makeText(mActivity, R.string.dk, Toast.LENGTH_SHORT).show();
                            isconnect = false;
                            break;
                    }
                    break;
                case 17:
                    // data received from the socket
                    if(tv_state.getText().toString().equals(getString(R.string.Noconnected))) {
                        tv_state.setText(R.string.SKconnected);
                    }

                    String FS = msg.getData().getString("REC");

                    Log.i(TAG, FS);

                    // regex only checks the reply's shape; process then compares it with the exact
                    // acknowledgment it expects.
                    if (regex(FS, androidID)) {
                        process(FS);
                        tryNun = 0;
                    } else if(FS.startsWith("talk" + "□" + androidID + "□" + "UPLOAD" + "x" + "TEST" + "x" + "TEST")) {
                        if(tryNun >= 5) {
                            SPUtil.putAndApply(mActivity, "UPLOAD_WARN_ID", BH);

                            tv_log.setText(R.string.sync_tip_upload_fail);
                            btn_maintenance.setVisibility(View.VISIBLE);
                            mysocket.stop();
                            isconnect = false;
                            mHandler.removeCallbacks(socketRunnable);
                            tryNun = 0;
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener retryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works as a toggle: a live connection is closed, otherwise the socket reconnects with
            // Running, isSent and sentTry reset so the next row goes out as a fresh first frame.
            if (mysocket.getState() == 3 || isconnect) {
                mysocket.stop();
                isconnect = false;
                mHandler.removeCallbacks(socketRunnable);
            } else if (mysocket.getState() == 0 || mysocket.getState() == 1 || !isconnect) {
                isSent = false;
                Running = 21;
                sentTry = 0;
                mysocket.connect();
                mHandler.removeCallbacks(socketRunnable);
                mHandler.postDelayed(socketRunnable, 100);
            }
        }
    };

    private Runnable socketRunnable = new Runnable() {
        @Override
        public void run() {

            // The loop sends only while connected and while getSentall exceeds getSentpovit;
            // otherwise it just reschedules itself.
            if (isconnect && (MainActivity.getSentall() > MainActivity.getSentpovit())) {
                if (TextUtils.isEmpty(androidID)) {
                    // Returning here without reposting ends the polling loop, so nothing is sent
                    // without a device ID.
                    mHandler.sendEmptyMessage(REBOOT);
                    return;
                }

                Log.i(TAG, "Running:" + Running + " sentTry:" + sentTry + " tryNum:" + tryNun);

                SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();

                Cursor cursor = null;

                try {

                    // Rows with ISsent "1" are pending; only the first row the query returns is
                    // handled on each tick.
                    cursor = db.query("SENT", new String[]{"BAR", "ISsent", "BH", "CODE"}, "ISsent= ?", new String[]{"1"}, null, null, null);

                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                SentData = cursor.getString(cursor.getColumnIndex("BAR"));
                                BH = cursor.getString(cursor.getColumnIndex("BH"));
                                String code = "normal";
                                try {
                                    // A null or missing CODE throws inside this try and leaves
                                    // code as "normal"; only the exact value "base64" changes it.
                                    if (cursor.getString(cursor.getColumnIndex("CODE")).equals("base64")) {
                                        code = "base64";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (!isSent) {

                                    Log.i(TAG, "发送的数据:" + androidID + "*****" + SentData + ":" + BH + " isSent:" + isSent + "code:" + code);

                                    // The payload is the BAR value and a carriage return, then
                                    // "RK" plus BH and the encoding name, with the same separator
                                    // character as the talk frames between fields.
                                    String SentStr = SentData + "\r" + "□" + "RK" + BH + "□" + code;

                                    mysocket.writeData(SYS.SenData(SentStr, fwq, androidID, Running));
                                    Log.e(TAG, "LHHSEND：" + SentData);
                                    isSent = true;
                                    sentTry = 0;

                                    if (tryNun == 0) {
                                        tv_log.setText(getString(R.string.uw_id) + " " + BH + " " + getString(R.string.uw_send));
                                    }

                                } else {
                                    // With 100 ms ticks a write is repeated after about 21 ticks,
                                    // or about 2.1 s without an acknowledgment, and each repeat
                                    // raises tryNun.
                                    sentTry++;
                                    if (sentTry > 20) {
                                        isSent = false;
                                        sentTry = 0;
                                        tryNun++;
                                        tv_log.setText(getString(R.string.uw_id) + " " + BH + " " + getString(R.string.uw_retry) + " " + tryNun + " " + getString(R.string.uw_time));
                                    }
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
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            // After more than five timeouts the loop slows to 3 s and sends a QUERY frame each
            // tick; the handler stops the socket when the matching reply arrives.
            if (tryNun > 5) {
                mysocket.writeData(SYS.SenData("QUERY" + "□" + "UPLOAD" + "x" + "TEST" + "x" + "TEST" + "□" + "CK" + "001" + "□" + "CK" + "□" + "DH" + "001", fwq, androidID));
                mHandler.postDelayed(socketRunnable, 3000);
            } else {
                mHandler.postDelayed(socketRunnable, 100);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

        // The socket and the posted runnable are stopped here because both would otherwise keep
        // using views that no longer exist.
        if(mysocket != null) {
            mysocket.stop();
        }

        if(socketRunnable != null) {
            mHandler.removeCallbacks(socketRunnable);
        }

        // The host is told FINISH on every view teardown, whatever the upload reached.
        mCallback.resultSync(SyncOnCallback.FINISH, "finish");
    }

    private boolean regex(String srt, String deviceid) {
        String regEx = "^talk" + "□" + deviceid + "□" + "[0-9]{2}" + "□" + "\u25A0[0-9]{2}\u25A0$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(srt);
        boolean rs = matcher.find();
        return rs;
    }

    public void process(String str) {
        Log.e(TAG, "校验:" + str);
        // Clearing isSent first makes the next tick either send the next row or resend this one,
        // whether or not the check below succeeds.
        isSent = false;
        // The expected ID follows Running: at 20 or above it is "01", otherwise Running + 1, so
        // Running 5 expects "06" and Running 21 expects "01".
        String ID = Running >= 20 ? "01" : String.format("%02d", Running + 1);
        String bufx = "talk" + "□" + androidID + "□" + ID + "□";
        try {
            int len = SYS.crc_r(bufx.getBytes("GBK"), bufx.getBytes("GBK").length);
            len = len % 99;
            bufx = bufx + "\u25A0" + String.format("%02d", len) + "\u25A0";
            // Only an exact match counts as an acknowledgment; the row is then marked ISsent "0"
            // by its BAR and BH so that the next query skips it.
            if (bufx.equals(str)) {
                SQLiteDatabase dbe = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ISsent", "0");//修改ISsent为0
                dbe.update("SENT", values, "BAR=? and BH=?", new String[]{SentData, BH});//修改条件

                Log.e(TAG, "条码:" + SentData);
                SentData = "";
                BH = "";
                // Running wraps from 20 (or above) back to 1, which matches the "01" expected
                // above.
                Running = Running >= 20 ? 1 : Running + 1;
                // The cap keeps getSentpovit from passing getSentall when more acknowledgments
                // arrive than were counted.
                if(MainActivity.getSentpovit() < MainActivity.getSentall()) {
                    MainActivity.setSentpovit(MainActivity.getSentpovit() + 1);
                }
                mHandler.sendEmptyMessage(UPDATE_STATE);
            } else {
                // On a mismatch Running stays the same unless it is above 20, as it is before the
                // first acknowledgment, when it moves up by one, for example from 21 to 22.
                if (Running > 20) {
                    Running = Running + 1;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (Running > 20) {
                Running = Running + 1;
            }
        }
    }
}
