/*
 * Imports stock rows (store, barcode, quantity) into the local KC table, and writes empty text and
 * Excel templates. Rows come either from a server, paged over a socket, or from a chosen
 * tab-separated text or .xls file. For a download, the button queues KC, and QueueTimerTask takes
 * it off the capacity-1 queue and calls WaitDown, which connects, may first query the server
 * version, and sends a checksummed request. Replies reach myHandler, SolveNetDataNew caches the
 * records in ACache and hands their ids to ToDBThread, which writes them to SQLite and asks for
 * the next page until the end marker; meanwhile MyTimerNew resends after 30 quiet seconds and
 * gives up after 60. A local file goes through zldr on a thread, then SolveZldr on the UI thread,
 * then KCToDB, and background threads change views only by posting to mHandler.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.ACache;
import com.example.jxc.utils.Base64Util;
import com.example.jxc.utils.LHHSocket;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadExcl;
import com.example.jxc.utils.WriteReadSD;
import com.dalnovan.Explorer_TestActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;

/**
 * 导入 （在线）
 */
public class ImportKCActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 日志标签
     */
    private static final String TAG = "ImportKCActivity";
    public static final String bm = "GBK";
    private Context mContext;
    private TextView title;
    private ImageButton back;
    private Button btn_download_kc;
    private Button btn_template_kc_txt;
    private Button btn_template_kc_excel;

    private LinearLayout ll_select_store;//仓库选择线性布局
    private TextView tv_store;//仓库显示文本框
    private LinearLayout ll_select_kc;
    private ProgressBar pb_progress_kc;
    private TextView pb_text_kc;

    /**
     * Socket wrapper built in WaitDown with myHandler as its callback target. It is rebuilt
     * whenever it is null, not alive, or the last reported connection state was a failure, and it
     * is closed in onDestroy.
     */
    public LHHSocket lhhSocket;
    File file;
    /**
     * Column names for the inventory template in file column order: barcode, store, stock
     * quantity. Both template buttons write them as the header row, and the local importer reads
     * data columns in this same order.
     */
    private ArrayList<String> kcdata = null;
    private ArrayList<String> kcRow1 = null;
    private String filename = "";
    private int DownTypeIndex = 0;
    /**
     * Client tag inserted after "talkandroid-" in requests to servers at or above SERVER_8665. It
     * is read from the FWQM file in the system directory, or set to the fixed default in initData
     * when that file is empty.
     */
    private String fwq = "";
    private boolean is_check_server_version = false;
    /**
     * Static so the timer threads see it. It is cleared first in onDestroy so a running MyTimerNew
     * cancels itself and no new watchdog is scheduled after the screen is gone.
     */
    static boolean isActive;
    public static final int Down_Online = 0;
    public static final int Down_Local = 1;

    private String inputFileType = null;
    private boolean connSuccess = false;
    /**
     * Seconds without progress for the current watchdog. It is static and shared, and it is reset
     * by each new MyTimerNew, by its cancel, and by every received header or data frame.
     */
    static int timerCount = 0;
    private static final int BUTTUN_STATE = 8;


    /**
     * Record total announced by the server's header frame, or the number of data rows after a
     * local import; used as the progress maximum.
     */
    private int recordcount = 0;
    /**
     * Running count of record ids saved by ToDBThread for the current download; reset when a
     * queued download starts and again when a header frame arrives.
     */
    private int recvCount = 0;
    /**
     * True when the last validated local file was an .xls sheet; KCToDB uses it to choose between
     * zllist and the text lines in inf.
     */
    private boolean iszlExcel = false;
    /**
     * Lines of the chosen text file, header first; filled by zldr and set back to null by KCToDB
     * once the text import ends.
     */
    String[] inf = null;
    private String filepath = "";
    private String filetxt = "";
    private String fileexcel = "";
    Timer timeOutTimer;
    Timer queueTimer;
    /**
     * Result code of zldr, read by SolveZldr on the UI thread: 0 empty or missing file, 1 valid, 2
     * wrong column count, 3 empty sheet, 4 and 5 error markers returned by the Excel reader.
     */
    int zldrSign = 0;
    private static final int RETRY = 3;
    private static final int IMPUT_PROGRESS = 9;
    private static final int WAIT = 1;
    private static final int DOWNLOADING = 2;
    private static final int READY = 0;
    private static final int ShowWarn = 2;
    /**
     * Rows of the chosen sheet as column-index maps, with row 0 as the header; cleared after the
     * Excel import.
     */
    private LinkedList<HashMap<Integer, String>> zllist;
    private static final int SOLVEZLDR = 206;
    boolean isSaving = false;
    private static final int DOWNLOAD_PROGRESS = 0;
    int currentItem_kc = 0;
    private static final int FINISH_DOWN = 1;
    private static final int FINISH_TEMPLATE = 110;
    private static final int DOWNLOAD_SEND = 5;
    private static final int DOWNLOAD_TIMER = 7;
    private static final int SELECT_CK = 3;
    final int SAVE_COUNT = 200;
    /**
     * Disk cache that holds each downloaded record under "kcnew" plus its id. Records stay there
     * from SolveNetDataNew until the worker thread's insert, which removes each entry it writes.
     */
    private ACache mCache;
    /**
     * Download type that QueueTimerTask is currently running, or null when none. It is static, and
     * it is cleared only once the download button is enabled again.
     */
    static String currentDownload = null;
    /**
     * Set when a data frame carries the "end" marker. It stays set for the rest of the download,
     * so every later batch is also saved as final, and it is reset when the next queued download
     * starts.
     */
    boolean isEnd = false;
    /**
     * Data frames are accepted only after a header frame has set this; reset when a queued
     * download starts.
     */
    boolean isDownloading = false;
    /**
     * Pending download requests. With capacity 1, at most one request can wait while another runs,
     * and offer returns false when the slot is taken.
     */
    BlockingQueue<String> queue = new ArrayBlockingQueue<>(1);

    /**
     * 检查服务器版本
     */
    private static final int CHECK_SERVER_P_SHOW = 222;
    private static final int CHECK_SERVER_P_DISMISS = 333;
    private static final int SERVER_VERSION_LOW = 111;
    private ProgressDialog checkServerDialog;
    /**
     * Background looper thread that writes downloaded batches to SQLite; started in initData and
     * stopped in onDestroy.
     */
    private ToDBThread mToDBThread;

    /**
     * Request kinds passed through the queue, WaitDown and message bundles. VERSION is the silent
     * check sent at start-up; VERSION_CLICK is the check shown with a progress dialog before a
     * store-filtered download.
     */
    private static class ImputType {
        static final String KC = "KC";
        static final String VERSION = "VERSION";
        static final String VERSION_CLICK = "VERSION_CLICK";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData ends with WaitDown, which reads
        // tv_store and posts button state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_kc);
        mContext = this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "Time0:" + TimeUtil.getFormatTimeDH());
        // Tear-down order: isActive is cleared first so running watchdog tasks stop, then both
        // timers are cancelled, the socket closed, queued KCToDB runs removed from mHandler, and
        // the worker stopped.
        isActive = false;
        try {
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer = null;
                Log.i(TAG, "timeOutTimer.cancel();");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (queueTimer != null) {
                queueTimer.cancel();
                queueTimer = null;
                Log.i(TAG, "queueTimer.cancel();");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (lhhSocket != null) {
            lhhSocket.close();
        }
        Log.i(TAG, "Time1:" + TimeUtil.getFormatTimeDH());
        mHandler.removeCallbacks(KCToDB);
        Log.i(TAG, "Time2:" + TimeUtil.getFormatTimeDH());
        // quitSafely, available from API 18, lets database messages already queued on the worker
        // finish; quit drops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mToDBThread.quitSafely();
        } else {
            mToDBThread.quit();
        }
        Log.i(TAG, "Time3:" + TimeUtil.getFormatTimeDH());
        super.onDestroy();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.import_inventory_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        // Back only closes the screen; the socket and threads are released in onDestroy.
        back.setOnClickListener(blackClickListener);
        ll_select_kc = (LinearLayout) findViewById(R.id.ll_select_kc);
        ll_select_kc.setOnClickListener(this);
        btn_download_kc = (Button) findViewById(R.id.btn_download_kc);
        btn_download_kc.setOnClickListener(this);
        pb_progress_kc = (ProgressBar) findViewById(R.id.pb_progress_kc);
        pb_text_kc = (TextView) findViewById(R.id.pb_text_kc);
        ll_select_store = (LinearLayout) findViewById(R.id.ll_select_store);
        ll_select_store.setOnClickListener(storeSelectClickListener);
        tv_store = (TextView) findViewById(R.id.tv_store);
        btn_template_kc_txt = (Button) findViewById(R.id.btn_template_kc_txt);
        btn_template_kc_txt.setOnClickListener(this);
        btn_template_kc_excel = (Button) findViewById(R.id.btn_template_kc_excel);
        btn_template_kc_excel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        kcdata = new ArrayList<String>();
        kcdata.add(getString(R.string.kc_BAR));
        kcdata.add(getString(R.string.kc_CK));
        kcdata.add(getString(R.string.kc_KCNUM));
        initMyDialog();
        initCheckServerDialog();
        // An empty FWQM read falls back to the fixed default tag.
        String Text_of_output = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR);
        if (Text_of_output.length() > 0) {
            fwq = Text_of_output.trim();
        } else {
            fwq = "RS";
        }
        mCache = ACache.get(mContext);
        // setUIHandler must come before start, since onLooperPrepared throws when no UI handler
        // has been set.
        mToDBThread = new ToDBThread("ToDBThread");
        mToDBThread.setUIHandler(mHandler);
        mToDBThread.start();
        isActive = true;
        // The queue is polled every 200 ms on the queue timer's own thread, starting after an
        // initial 200 ms delay.
        queueTimer = new Timer();
        queueTimer.schedule(new QueueTimerTask(), 200, 200);
        // Sends a silent server-version query as soon as the screen opens, so a later
        // store-filtered download can pick the right request form.
        WaitDown(ImputType.VERSION, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_kc:
                // The contains check and the capacity-1 queue together keep repeated taps from
                // queueing KC twice. The button switches to WAIT only when the offer succeeds.
                if (!queue.contains(ImputType.KC)) {
                    if (queue.offer(ImputType.KC)) {
                        setButtonState(ImputType.KC, WAIT);
                        setProgressState(ImputType.KC, 0, 0, "", false);
                    }
                }
                break;
            case R.id.ll_select_kc:
                // A local import is allowed only while the download button is enabled, meaning no
                // online download is waiting or running.
                if (btn_download_kc.isEnabled()) {
                    inputFileType = ImputType.KC;
                    showFileChooser();
                } else {
                    Toast.makeText(mContext, R.string.data_error_unable_offline, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_template_kc_txt:
                // Text template: one header line holding the three column names, each followed by
                // a tab, ended with CRLF. Any existing file with that name is deleted first.
                filename = getResources().getString(R.string.template_KC) + ".txt";
                String header = "";
                for (int i = 0; i < kcdata.size(); i++) {
                    header += kcdata.get(i) + "\t";
                }
                File targetFile7 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile7.exists()) {
                    targetFile7.delete();
                }
                WriteReadSD.write(header + "\r\n", filename, Constants.EXPORT_DIR);
                // FINISH_TEMPLATE reads filename to show the export path, so filename must be set
                // before this message is sent.
                mHandler.sendEmptyMessage(FINISH_TEMPLATE);
                break;
            case R.id.btn_template_kc_excel:
                // Excel template: an empty data list with kcdata as the header row, written to the
                // export directory after any old file is deleted.
                filename = getResources().getString(R.string.template_KC) + ".xls";
                File targetFile8 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile8.exists()) {
                    targetFile8.delete();
                }
                List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, list, kcdata);
                mHandler.sendEmptyMessage(FINISH_TEMPLATE);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener blackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImportKCActivity.this.finish();
        }
    };
    /**
     * 仓库选择点击事件
     */
    private View.OnClickListener storeSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Store choice is blocked during a download because WaitDown and the page requests
            // read tv_store. The text is cleared before StoreManageActivity opens, so a cancelled
            // pick leaves no store selected.
            if (btn_download_kc.isEnabled()) {
                tv_store.setText("");
                Intent intent = new Intent();
                intent.setClass(mContext, StoreManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                bundle.putString("titleString", getString(R.string.kc_search_online_select_werahouse));
                intent.putExtras(bundle);
                startActivityForResult(intent, SELECT_CK);
            } else {
                Toast.makeText(mContext, R.string.download_select_store_wait, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Connects if needed, then either sends a server-version query or builds the inventory request
     * and hands it to StartDwon. It is called from initData, from QueueTimerTask on the timer
     * thread, and from process_name after a manual version check.
     */
    private void WaitDown(final String type, boolean isSend) {
        Log.i(TAG, "WaitDown");
        try {
            // The previous watchdog is cancelled so two MyTimerNew tasks never count against the
            // shared timerCount at once.
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer = null;
                Log.i(TAG, "timeOutTimer.cancel();");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // connSuccess is set only when myHandler gets message 6, so a socket that exists but has
        // not reported a connection is rebuilt.
        if (lhhSocket == null || !lhhSocket.isAlive() || !connSuccess) {
            // The IP file must hold host:port. When it is empty, the attempt ends at once with the
            // connection-failed state, RETRY and a toast.
            String Text_of_output = WriteReadSD.read("IP", Constants.SYSTEM_DIR);
            if (Text_of_output.length() <= 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        setProgressState(type, 0, 0, getString(R.string.download_state_connection_failed), true);
                        setButtonState(type, RETRY);
                        Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // The text before the colon is used as host and the text after it as port, both
            // trimmed.
            String[] tempstr3 = SYS.splitString(Text_of_output, ":");
            final String iPString = tempstr3[0].trim();
            final String portString = tempstr3[1].trim();
            if (lhhSocket != null) {
                lhhSocket.close();
            }
            connSuccess = false;
            try {
                // A construction error leaves lhhSocket null, which the delayed send in StartDwon
                // reports as server not online. The connection outcome itself arrives later
                // through myHandler.
                lhhSocket = new LHHSocket(myHandler, iPString, Integer.valueOf(portString));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                lhhSocket = null;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                lhhSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
                lhhSocket = null;
            }
        }
        String mType = type;
        String store = tv_store.getText().toString().trim();
        // A store-filtered KC download made before the server version is known is turned into a
        // manual version check. process_name then calls WaitDown(KC) again once the version is
        // stored.
        if (StringUtils.isNotEmpty(store) && !SysApplication.isSERVER_VERSION && type == ImputType.KC) {
            mType = ImputType.VERSION_CLICK;
        }
        if (mType == ImputType.VERSION_CLICK) {
            if (!SysApplication.isSERVER_VERSION) {
                // Version query frame: fixed prefix, the id from log.androidID, then "query" and
                // "name" separated by □, then the checksum mod 99 between ■ marks. Unlike the
                // download request it is not zero-padded, so 5 is written as ■5■.
                String sendStr = "";
                sendStr += "talkandroid□";
                sendStr += log.androidID + "□query□name□";
                int len = 0;
                try {
                    len = SYS.crc_r(sendStr.getBytes("GBK"), sendStr.getBytes("GBK").length);
                    len = len % 99;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sendStr += "■" + len + "■";
                Log.i(TAG, "sendStr:" + sendStr);
                StartVersionClick(sendStr);
            }
            // Both version branches return without sending anything when the version is already
            // known.
            return;
        } else if (mType == ImputType.VERSION) {
            if (!SysApplication.isSERVER_VERSION) {
                String sendStr = "";
                sendStr += "talkandroid□";
                sendStr += log.androidID + "□query□name□";
                int len = 0;
                try {
                    len = SYS.crc_r(sendStr.getBytes("GBK"), sendStr.getBytes("GBK").length);
                    len = len % 99;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sendStr += "■" + len + "■";
                Log.i(TAG, "sendStr:" + sendStr);
                StartVersion(sendStr);
            }
            return;
        }
        String strRequest = "";
        String request = "";
        // Request choice. No store gives the inventory request, tagged with fwq from SERVER_8665.
        // A store gives a subinventory request only from SERVER_8834; older or unknown servers get
        // SERVER_VERSION_LOW, which clears the store, and the whole-inventory request.
        if (type == ImputType.KC && isSend) {

            if (StringUtils.isEmpty(store)) {
                if (SysApplication.SERVER_VERSION >= Constants.SERVER_8665 && SysApplication.isSERVER_VERSION) {
                    strRequest = "talkandroid-" + fwq + "□request□inventory□new□";
                } else {
                    strRequest = "talkandroid□request□inventory□new□";
                }
            } else {
                if (SysApplication.SERVER_VERSION >= Constants.SERVER_8834 && SysApplication.isSERVER_VERSION) {
                    strRequest = "talkandroid-" + fwq + "□request□subinventory□new□" + store + "□";
                } else if (SysApplication.SERVER_VERSION >= Constants.SERVER_8665 && SysApplication.SERVER_VERSION < Constants.SERVER_8834 && SysApplication.isSERVER_VERSION) {
                    mHandler.sendEmptyMessage(SERVER_VERSION_LOW);
                    strRequest = "talkandroid-" + fwq + "□request□inventory□new□";
                } else {
                    mHandler.sendEmptyMessage(SERVER_VERSION_LOW);
                    strRequest = "talkandroid□request□inventory□new□";
                }
            }
        }
        int crc = 0;
        try {
            crc = SYS.crc_r(strRequest.getBytes("GBK"), strRequest.getBytes("GBK").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        crc = crc % 99;
        // Frame is body + ■ + two-digit checksum + ■. For example, a crc_r result of 203 gives 203
        // % 99 = 4 and the ending "■04■", the four characters StartDwon strips again for the
        // watchdog.
        request = String.format("%s■%02d■", strRequest, crc);
        StartDwon(type, request);
    }

    /**
     * Adds the same ■checksum■ ending as WaitDown to a bare request body and writes it if the
     * socket is alive. It is used for watchdog resends and next-page requests, and does nothing
     * when the socket is not alive.
     */
    private void sendRequest(String strRequest) {
        int crc = 0;
        try {
            crc = SYS.crc_r(strRequest.getBytes("GBK"), strRequest.getBytes("GBK").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        crc = crc % 99;
        String request = String.format("%s■%02d■", strRequest, crc);
        Log.e("分页指令", request);
        if (lhhSocket != null && lhhSocket.isAlive()) {
            lhhSocket.writeData(request);
        }
    }

    /**
     * Shows the fetching state, then waits 2 s before sending, which gives a socket created just
     * before in WaitDown time to report its connection. If it is still not connected, the failed
     * state and RETRY follow one second later.
     */
    private void StartDwon(final String type, final String request) {
        Log.e("查询指令", request);
        setProgressState(type, 0, 0, getString(R.string.download_state_getdata), true);
        setButtonState(type, WAIT);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (lhhSocket != null && lhhSocket.isAlive() && connSuccess) {
                    lhhSocket.writeData(request);
                    // No watchdog is started once the screen is being destroyed.
                    if (isActive) {
                        // The watchdog resends the request body, without its 4-character "■crc■" ending.
                        timeOutTimer = new Timer();
                        timeOutTimer.schedule(new MyTimerNew(type, request.substring(0, request.length() - 4)), 0, 1000);
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            setProgressState(type, 0, 0, getString(R.string.download_state_connection_failed), true);
                            setButtonState(type, RETRY);
                            Toast.makeText(mContext, getString(R.string.ServerNotOnline), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }, 1000);
                }
            }
        }, 2000);
    }

    /**
     * Sends the version query 1 s later, and only if the socket is connected. Nothing here reports
     * a failed send, so the version simply stays unknown.
     */
    private void StartVersion(final String request) {
        Log.e("查询指令", request);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (lhhSocket != null && lhhSocket.isAlive() && connSuccess) {
                    lhhSocket.writeData(request);
                    SysApplication.time_up1();
                }
            }
        }, 1000);
    }

    /**
     * Shows the version dialog and sends the query after 1 s. After 6 s, a dialog that is still
     * showing means no valid reply came: it is dismissed, a failure toast appears and the KC
     * button returns to READY. A valid reply dismisses the dialog earlier in process_name, so the
     * 6 s check then does nothing.
     */
    private void StartVersionClick(final String request) {
        Log.e("查询指令 手动", request);
        mHandler.sendEmptyMessage(CHECK_SERVER_P_SHOW);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (lhhSocket != null && lhhSocket.isAlive() && connSuccess) {
                    lhhSocket.writeData(request);
                    SysApplication.time_up1();
                }
            }
        }, 1000);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (checkServerDialog.isShowing()) {
                    mHandler.sendEmptyMessage(CHECK_SERVER_P_DISMISS);
                    Toast.makeText(mContext, "连接失败！", Toast.LENGTH_SHORT).show();
                    setButtonState(ImputType.KC, READY);
                }
            }
        }, 6000);
    }

    /**
     * Per-download watchdog, run every second from time 0 on timeOutTimer's thread; request is the
     * body without its checksum. timerCount rises by one each tick unless a received frame resets
     * it, so tick 30 sends one resend and tick 60 ends the download with RETRY.
     */
    private class MyTimerNew extends TimerTask {
        private String type = "";
        private String request = "";

        protected MyTimerNew(String type, String request) {
            this.type = type;
            this.request = request;
            // Starting the count from zero here keeps a new watchdog from inheriting the previous
            // one's elapsed ticks.
            timerCount = 0;
        }

        @Override
        public void run() {
            Log.i(TAG, "timerCount:" + timerCount);
            if (!isActive) {
                cancel();
                return;
            }
            timerCount = timerCount + 1;
            // 60秒之后没有反应则判断为超时
            if (timerCount == 30) {
                // The resend goes through mHandler, where sendRequest adds the checksum and writes
                // the request on the UI thread.
                downloadSend(request);
            } else if (timerCount >= 60) {
                // The timeout state shows the received count against the announced total, with
                // RETRY so the user can start again.
                setProgressState(type, recordcount, recvCount, getString(R.string.download_state_timeout), true);
                setButtonState(type, RETRY);
                cancel();
            }
        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        @Override
        public boolean cancel() {
            // The shared counter is cleared whenever this task is cancelled.
            timerCount = 0;
            Log.i(TAG, "MyTimerNew cancel");
            return super.cancel();
        }

    }

    /**
     * 处理后台返回的数据
     *
     * @param result
     */
    public void process_name(String result) {
        Log.e(TAG, "校验:" + result);
        // Acts only on replies that pass calibration_name. The version is field 3 of the □-split
        // reply with its dots removed, so "8.8.34" becomes 8834. With fewer than five fields, or
        // on a parse error, it stays 0, yet the version is still marked as known.
        if (calibration_name(result)) {
            Integer server_version = 0;
            try {
                String buf[] = SYS.splitString(result, "□");
                Log.i(TAG, "buf.length:" + buf.length);
                if (buf.length >= 5) {
                    server_version = Integer.parseInt(buf[3].replace(".", ""));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Stored in shared preferences and in SysApplication; later request choices in
            // WaitDown and ToDBThread read it there.
            SPUtil.putAndApply(mContext, "SERVER_VERSION", server_version);
            SysApplication.SERVER_VERSION = server_version;
            SysApplication.isSERVER_VERSION = true;
            Log.i(TAG, "SERVER_VERSION：" + server_version);
            // An open dialog means this reply answers a manual check, so the pending KC download
            // is restarted now that the version is known.
            if (checkServerDialog.isShowing()) {
                mHandler.sendEmptyMessage(CHECK_SERVER_P_DISMISS);
                WaitDown(ImputType.KC, true);
            }
        }
    }

    /**
     * 校验后台数据是否与请求同名
     *
     * @param result
     * @return
     */
    private boolean calibration_name(String result) {
        // Accepts a reply only when all of these hold: it contains "talkname□" + device id + □,
        // the part before the first ■ still contains it, and that part's checksum mod 99 equals
        // the number after the ■. Any parse error counts as a rejection.
        String sqlString2 = new String();
        sqlString2 = String.format("talkname%s%s%s", "□", log.androidID, "□");
        if (SYS.indexofString(result, sqlString2)) {

            String buf[] = SYS.splitString(result, "■");
            if (!SYS.indexofString(buf[0].trim(), sqlString2)) {
                return false;
            }
            try {
                int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                len = len % 99;
                if (len == Integer.parseInt(buf[1].trim())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs every 200 ms on the queue timer's thread. A running KC download counts as finished once
     * the button is enabled again (READY or RETRY), and only then is the next queued type taken.
     */
    private class QueueTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentDownload != null) {
                switch (currentDownload) {
                    case ImputType.KC:
                        if (btn_download_kc.isEnabled()) {
                            currentDownload = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (currentDownload == null) {
                String temp = queue.poll();
                if (temp != null) {
                    currentDownload = temp;
                    switch (currentDownload) {
                        case ImputType.KC:
                            // Per-download counters and flags are reset before WaitDown, so
                            // progress, the end flag and the watchdog count from an earlier run do
                            // not carry into this one.
                            recordcount = 0;
                            recvCount = 0;
                            currentItem_kc = 0;
                            isEnd = false;
                            timerCount = 0;
                            isDownloading = false;
                            WaitDown(ImputType.KC, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Lets background threads show a long toast by posting the trimmed text through mHandler.
     */
    private void ShowWarnStr(String warn) {
        Message msg = new Message();
        msg.what = ShowWarn;
        Bundle bundle = new Bundle();
        bundle.putString("warn", warn.trim());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Non-cancellable dialog shown while zldr checks the chosen file; SolveZldr dismisses it.
     */
    private void initMyDialog() {
        myDialog1 = new ProgressDialog(mContext);
        myDialog1.setTitle(getString(R.string.data_prompt));
        myDialog1.setMessage(getString(R.string.data_wait));
        myDialog1.setCancelable(false);
    }

    private void initCheckServerDialog() {
        checkServerDialog = new ProgressDialog(mContext);
        checkServerDialog.setTitle(getString(R.string.data_prompt));
        checkServerDialog.setMessage("正在检查服务器版本");
        checkServerDialog.setCancelable(false);
    }

    private ProgressDialog myDialog1;

    // 文件选择
    private void showFileChooser() {
        Intent intent = new Intent(mContext, Explorer_TestActivity.class);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Packs the progress values into a DOWNLOAD_PROGRESS message, so callers on timer, socket or
     * worker threads change the views only through mHandler.
     */
    private void setProgressState(String type, int max, int progress, String state, boolean visible) {
        Message msg = new Message();
        msg.what = DOWNLOAD_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("max", max);
        bundle.putInt("progress", progress);
        bundle.putString("state", state);
        bundle.putBoolean("visible", visible);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * DOWNLOAD_SEND only resends the body. DOWNLOAD_TIMER, built below, also replaces the
     * watchdog.
     */
    private void downloadSend(String request) {
        Message msg = mHandler.obtainMessage();
        msg.what = DOWNLOAD_SEND;
        Bundle bundle = new Bundle();
        bundle.putString("request", request);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Used for next-page requests: mHandler sends the body and restarts the watchdog with this
     * body, so a later resend repeats this page.
     */
    private void downloadTimer(String request) {
        Message msg = mHandler.obtainMessage();
        msg.what = DOWNLOAD_TIMER;
        Bundle bundle = new Bundle();
        bundle.putString("request", request);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * state is READY, WAIT, DOWNLOADING or RETRY. These values share numbers with message codes,
     * but they are read only from the bundle.
     */
    private void setButtonState(String type, int state) {
        Message msg = new Message();
        msg.what = BUTTUN_STATE;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("state", state);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 保存文件选择
        if (resultCode == 2 && requestCode == 1) {
            filepath = data.getStringExtra("filepath");
            filetxt = "lhh666";
            fileexcel = "lhh666";
            if (filepath.endsWith("txt") || filepath.endsWith("xls")) {
                if (filepath.endsWith("txt")) {
                    filetxt = filepath;
                } else {
                    fileexcel = filepath;
                }
                // inputFileType was set when the file row was tapped. Validation runs on
                // zldrThread while myDialog1 blocks input.
                switch (inputFileType) {
                    case ImputType.KC:
                        myDialog1.show();
                        new zldrThread().start();
                        break;
                }
            } else {
                Toast.makeText(mContext, getString(R.string.data_error_file), Toast.LENGTH_SHORT).show();
            }

        }
        // The store picker returns the chosen store name under "result".
        if (requestCode == SELECT_CK && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            tv_store.setText(result);
        }
    }

    /**
     * Handles one inventory frame from the socket. Frames with any other prefix are ignored, and a
     * frame whose checksum does not match the part before ■ is dropped with a toast; parse errors
     * drop it silently.
     */
    private void SolveNetDataNew(String recvData) throws UnsupportedEncodingException {
        if (!recvData.startsWith("talkAndroidPrINew") && !recvData.startsWith("talkAndroidTraINew")) {
            return;
        }
        String checkData[] = SYS.splitString(recvData.trim(), "■");
        int len;
        try {
            len = SYS.crc_r(checkData[0].getBytes("GBK"), checkData[0].getBytes("GBK").length);
            len = len % 99;
            if (len != Integer.parseInt(checkData[1])) {
                Toast.makeText(mContext, checkData[0] + ":" + String.valueOf(len) + getString(R.string.data_error_validation), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Header frame: field 1 is the record total. It resets the counters, sets isDownloading,
        // and shows either the no-data result, which also stops the watchdog, or the downloading
        // state. Fields 2 to 4 are decoded only for the log.
        if (recvData.startsWith("talkAndroidPrINew")) {
            String[] infbuf = SYS.splitString(checkData[0].trim(), "□");
            int TranNum = Integer.parseInt(infbuf[1]);

            recordcount = 0;
            recvCount = 0;
            timerCount = 0;
            isDownloading = true;
            recordcount = TranNum;
            if (TranNum == 0) {
                setProgressState(ImputType.KC, TranNum, 0, getString(R.string.download_state_nodata), true);
                setButtonState(ImputType.KC, READY);
                if (timeOutTimer != null) {
                    timeOutTimer.cancel();
                    timeOutTimer = null;
                }
                ShowWarnStr(getString(R.string.UpKC_ok) + getString(R.string.data_total) + TranNum + getString(R.string.data_a));
            } else {
                setProgressState(ImputType.KC, TranNum, 0, getString(R.string.download_state_downloging), true);
                setButtonState(ImputType.KC, DOWNLOADING);
            }
            String[] tempINF = SYS.splitString(checkData[0].trim(), "□");
            HashMap<Integer, String> map = new HashMap<Integer, String>();
            map.put(0, Base64Util.decode(tempINF[2].trim()));
            map.put(1, Base64Util.decode(tempINF[3].trim()));
            map.put(2, Base64Util.decode(tempINF[4].trim()));
            Log.e(TAG, map.get(0) + " " + map.get(1) + " " + map.get(2));
        } else if (recvData.startsWith("talkAndroidTraINew")) {
            // Data frame: records are separated by commas and fields by □. Fields 1 to 3 are
            // Base64 store, barcode and stock, and field 4 is the record id. Frames that arrive
            // before a header are ignored.
            if (isDownloading) {
                // Any accepted data frame restarts the watchdog count.
                timerCount = 0;
                String[] infArray = SYS.splitString(checkData[0].trim(), ",");
                ArrayList<String> tempList = new ArrayList<String>();
                for (String temp : infArray) {
                    String[] tempINF = SYS.splitString(temp.trim(), "□");
                    HashMap<Integer, String> map = new HashMap<Integer, String>();
                    map.put(0, Base64Util.decode(tempINF[1].trim()));// 仓库
                    map.put(1, Base64Util.decode(tempINF[2].trim()));// 商品条码
                    map.put(2, Base64Util.decode(tempINF[3].trim()));// 库存
                    // The literal "end" marks the final record. It is cached and listed under that
                    // name, so its cache key is "kcnewend".
                    if ("end".equals(tempINF[4].trim())) {
                        isEnd = true;
                        System.out.println("end inf:" + temp.trim());
                        mCache.put("kcnew" + tempINF[4].trim(), map);
                        tempList.add(tempINF[4].trim());
                    } else {
                        // Other ids must decode to an integer. A record whose id does not is
                        // skipped and never reaches the database.
                        String item = "";
                        try {
                            item = Base64Util.decode(tempINF[4].trim());
                            Integer.parseInt(item);
                            mCache.put("kcnew" + item, map);
                            tempList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("bad id" + temp.trim());
                        }
                    }
                }
                // The batch of ids goes to the worker thread, which reads the records back from
                // the cache; the flag tells it whether to ask for another page.
                if (isEnd) {
                    mToDBThread.sendMessage(ImputType.KC, tempList, true);
                } else {
                    mToDBThread.sendMessage(ImputType.KC, tempList, false);
                }
            }
        }
    }

    class zldrThread extends Thread {
        @Override
        public void run() {
            // zldr reads files, so it runs on this thread; the result code is left in zldrSign for
            // SolveZldr.
            zldrSign = zldr();
            mHandler.sendEmptyMessage(SOLVEZLDR);
        }
    }

    private void SolveZldr() {
        if (myDialog1.isShowing()) {
            myDialog1.dismiss();
        }
        // Codes 0, 2, 3, 4 and 5 each show a dialog with a fixed message and stop here; only code
        // 1 goes on to the import.
        if (zldrSign == 0) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                    .setPositiveButton(R.string.setinf, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        if (zldrSign == 2) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                    .setPositiveButton(R.string.gscw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }
        if (zldrSign == 3) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                    .setPositiveButton(R.string.out_of_memory, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        if (zldrSign == 4) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                    .setPositiveButton(R.string.error_file, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        if (zldrSign == 5) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                    .setPositiveButton(R.string.error_file2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        // Progress max is the number of data rows, header excluded.
        // incrementProgressBy(-getProgress()) brings the bar back to 0, and each inserted row
        // later adds one through IMPUT_PROGRESS.
        imputProDia = new ProgressDialog(mContext);
        imputProDia.setTitle(getString(R.string.UpKC_updating));
        imputProDia.setMessage(getString(R.string.UpKC_wait));
        imputProDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        imputProDia.show();
        imputProDia.incrementProgressBy(-imputProDia.getProgress());
        if (iszlExcel == false) {
            imputProDia.setMax(inf.length - 1);
        } else {
            imputProDia.setMax(zllist.size() - 1);
        }

        // The import runs on a new plain thread, not on mHandler.
        switch (inputFileType) {
            case ImputType.KC:
                Thread zlThread2 = new Thread(KCToDB);
                zlThread2.start();
                break;
        }

    }

    private ProgressDialog imputProDia;

    /**
     * Checks the chosen file and loads it into zllist or inf, returning the code kept in zldrSign.
     * Neither file existing gives 0, as does text content that is empty after trimming.
     */
    private int zldr() {
        int num = 0;
        String Text_of_output;
        iszlExcel = false;
        file = new File(filetxt);
        if (!file.exists()) {
            file = new File(fileexcel);
            if (file.exists()) {
                zllist = new LinkedList<HashMap<Integer, String>>(WriteReadExcl.readExcel(fileexcel));
                num = 1;
                if (zllist.size() == 0) {
                    num = 3;
                    return num;
                } else if (zllist.get(0).get(0).equals("lhhError")) {
                    num = 4;
                    return num;
                } else if (zllist.get(0).get(0).equals("lhhError2")) {
                    num = 5;
                    return num;
                }
                int count = 0;
                HashMap<Integer, String> mymap = zllist.get(0);
                // Counts non-empty header cells over keys 0 to size-1, so a four-cell header with
                // one blank cell still counts 3 and passes.
                for (int x = 0; x < mymap.size(); x++) {
                    if (!mymap.get(x).isEmpty()) {
                        count++;
                    }
                }

                switch (inputFileType) {
                    case ImputType.KC:
                        if (count != 3) {
                            num = 2;
                        }
                        break;
                }

                iszlExcel = true;
            }
        } else {

            Text_of_output = WriteReadSD.read(filetxt);
            if (Text_of_output.trim().length() == 0) {
                num = 0;
            } else {
                String[] tempstr3 = new String[0];
                inf = new String[0];

                // Trimming the whole text and then the header line removes a trailing tab and CR,
                // so the text template's header ends up as the three names separated by tabs.
                inf = SYS.splitString(Text_of_output.trim(), "\n");
                tempstr3 = SYS.splitString(inf[0].trim(), "\t");

                switch (inputFileType) {
                    case ImputType.KC:
                        // Any header other than exactly three tab-separated fields gives 2.
                        if (tempstr3.length != 3) {
                            num = 2;
                        } else {
                            num = 1;
                        }
                        break;
                }
            }
        }
        return num;
    }

    /**
     * 处理网络连接状态和服务器返回的数据
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    connSuccess = true;
                    Log.i(TAG, "connSuccess" + connSuccess);
                    break;
                case 7:
                    connSuccess = false;
                    Log.i(TAG, "connSuccess" + connSuccess);
                    Toast.makeText(mContext, getString(R.string.download_state_connection_failed), Toast.LENGTH_LONG).show();
                    break;
                case 17:
                    try {
                        String recvData = msg.getData().getString("REC");
                        Log.i("接收商品资料", recvData);
                        if (recvData.startsWith("talkAndroidPrINew") || recvData.startsWith("talkAndroidTraINew")) {
                            SolveNetDataNew(recvData);
                        } else if (RegexUtil.regex_name(recvData)) {
                            process_name(recvData);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.data_error_validation), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 界面更新
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS: {
                    String type = msg.getData().getString("type", "");
                    int max = msg.getData().getInt("max");
                    int progress = msg.getData().getInt("progress");
                    String state = msg.getData().getString("state");
                    boolean visible = msg.getData().getBoolean("visible");
                    if (ImputType.KC.equals(type)) {
                        pb_progress_kc.setMax(max);
                        pb_progress_kc.setProgress(progress);
                        // The label is the state text, a tab, then progress/max, for example the
                        // downloading text followed by 120/500.
                        pb_text_kc.setText(state + "\t" + progress + "/" + max);
                        if (visible) {
                            pb_progress_kc.setVisibility(View.VISIBLE);
                            pb_text_kc.setVisibility(View.VISIBLE);
                        } else {
                            pb_progress_kc.setVisibility(View.INVISIBLE);
                            pb_text_kc.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }
                case ShowWarn: {
                    String warn = msg.getData().getString("warn").trim();
                    Toast.makeText(mContext, warn, Toast.LENGTH_LONG).show();
                    break;
                }
                case DOWNLOAD_SEND: {
                    String request = msg.getData().getString("request");
                    sendRequest(request);
                    break;
                }
                case SOLVEZLDR:
                    SolveZldr();
                    break;
                case CHECK_SERVER_P_SHOW:
                    checkServerDialog.show();
                    break;
                case CHECK_SERVER_P_DISMISS:
                    if (checkServerDialog.isShowing()) {
                        checkServerDialog.dismiss();
                    }
                    break;
                // Next-page request: it is sent with its checksum, and the old watchdog is
                // replaced by one whose 30-tick resend repeats this page request instead of the
                // first one.
                case DOWNLOAD_TIMER: {
                    String request = msg.getData().getString("request");
                    sendRequest(request);
                    try {
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isActive) {
                        timeOutTimer = new Timer();
                        MyTimerNew myTimerNew = new MyTimerNew(ImputType.KC, request);
                        timeOutTimer.schedule(myTimerNew, 0, 1000);
                    }
                    break;
                }
                case BUTTUN_STATE: {
                    String type = msg.getData().getString("type");
                    int state = msg.getData().getInt("state");
                    if (ImputType.KC.equals(type)) {
                        switch (state) {
                            // READY and RETRY enable the button. QueueTimerTask, the store row and
                            // the file row all read the enabled state as meaning no download is
                            // running.
                            case READY:
                                btn_download_kc.setText(R.string.onlineimput_state_ready);
                                btn_download_kc.setEnabled(true);
                                btn_download_kc.setTag(READY);
                                break;
                            case WAIT:
                                btn_download_kc.setText(R.string.onlineimput_state_wait);
                                btn_download_kc.setEnabled(false);
                                btn_download_kc.setTag(WAIT);
                                break;
                            case DOWNLOADING:
                                btn_download_kc.setText(R.string.onlineimput_state_downloading);
                                btn_download_kc.setEnabled(false);
                                btn_download_kc.setTag(DOWNLOADING);
                                break;
                            case RETRY:
                                btn_download_kc.setText(R.string.onlineimput_state_retry);
                                btn_download_kc.setEnabled(true);
                                btn_download_kc.setTag(RETRY);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case IMPUT_PROGRESS:
                    imputProDia.incrementProgressBy(1);
                    break;
                // filename holds whichever template was written last. The media scan, on by
                // default through the EXPORT_REFRESH setting, runs 500 ms after the dialog.
                case FINISH_TEMPLATE:
                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                            .setMessage("模板导出完成\n" + Constants.EXPORT_DIR + File.separator + filename)
                            .setPositiveButton(R.string.sys_confirm, null).create().show();
                    if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaScannerConnection.scanFile(mContext,
                                        new String[]{Constants.EXPORT_DIR + File.separator + filename}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i(TAG, "Finished scanning " + path);
                                            }
                                        });
                            }
                        }, 500);
                    }
                    break;
                // Sent when a store was chosen but the server is too old for subinventory
                // requests. Clearing the store makes the later page requests use the
                // whole-inventory form as well.
                case SERVER_VERSION_LOW:
                    tv_store.setText("");
                    Toast.makeText(mContext, R.string.download_select_store_tip, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Worker looper that saves each downloaded batch and then asks for the next page. Its messages
     * are handled one at a time, so batches are written in arrival order.
     */
    private class ToDBThread extends HandlerThread implements Handler.Callback {
        private final String TYPE = "type";
        private final String ITEMS = "items";
        private final String END = "end";
        private Handler mUIHandler;
        private Handler mWorkerHandler;
        private final String TAG = getClass().getSimpleName();

        public ToDBThread(String name) {
            super(name);
        }

        /**
         * The worker handler exists only from here on, so sendMessage must not be called earlier.
         * Starting without a UI handler throws on the worker thread.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            mWorkerHandler = new Handler(getLooper(), this);
            if (mUIHandler == null) {
                throw new IllegalArgumentException("Not set UIHandler!");
            }
        }

        public ToDBThread setUIHandler(Handler UIHandler) {
            mUIHandler = UIHandler;
            return this;
        }

        /**
         * items are record ids; the records themselves stay in mCache until they are inserted.
         */
        public void sendMessage(String type, ArrayList<String> items, boolean end) {
            Message message = mWorkerHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(TYPE, type);
            bundle.putStringArrayList(ITEMS, items);
            bundle.putBoolean(END, end);
            message.setData(bundle);
            mWorkerHandler.sendMessage(message);
        }

        @Override
        public boolean handleMessage(Message msg) {
            String type = msg.getData().getString(TYPE, "");
            switch (type) {
                case ImputType.KC:
                    try {
                        List<String> items = msg.getData().getStringArrayList(ITEMS);
                        Log.i(TAG, "KCToDB_onlie start");
                        HashMap<Integer, String> map;
                        // CK and BAR are bound from map keys 0 and 1, matching the server's field
                        // order of store then barcode; RKNUM and CKNUM start at 0.
                        String sql = "insert into KC(CK,BAR,KCNUM,RKNUM,CKNUM) values(?,?,?,0,0)";
                        String sql1 = "delete from KC where CK = ? and BAR = ?";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        SQLiteStatement stat1 = dbwW.compileStatement(sql1);
                        // The first transaction removes existing rows for every (store, barcode)
                        // pair in the batch, so the inserts below replace stock instead of adding
                        // rows beside it.
                        dbwW.beginTransaction();
                        for (String item : items) {
                            map = (HashMap<Integer, String>) mCache.getAsObject("kcnew" + item);
                            // Ids whose record is no longer in the cache are skipped in both
                            // passes.
                            if (map != null) {
                                stat1.bindString(1, map.get(0).trim());
                                stat1.bindString(2, map.get(1).trim());
                                stat1.executeUpdateDelete();
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();

                        dbwW.beginTransaction();
                        for (String item : items) {
                            map = (HashMap<Integer, String>) mCache.getAsObject("kcnew" + item);
                            if (map != null) {
                                Log.i(TAG, "item:kcnew" + item + "  ck:" + map.get(0) + "  bar:" + map.get(1));
                                stat.bindString(1, ignoreNUll(map.get(0).trim()));
                                stat.bindString(2, ignoreNUll(map.get(1).trim()));
                                stat.bindString(3, ignoreNUll(map.get(2).trim()));
                                stat.executeInsert();
                                // A cache entry is removed only after its row has been inserted.
                                mCache.remove("kcnew" + item);
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        isSaving = false;
                        Log.i(TAG, "保存:" + items);
                        boolean end = msg.getData().getBoolean(END);
                        // recvCount counts ids in the batch, the end marker included.
                        recvCount += items.size();
                        // A non-final batch continues paging from the last id of this batch, in
                        // the form WaitDown used: subinventory with the store, or inventory tagged
                        // with fwq from SERVER_8665. For example, last id 400 with no store gives
                        // a body ending "inventory□400□".
                        if (!end) {
                            setProgressState(ImputType.KC, recordcount, recvCount, getString(R.string.download_state_downloging), true);
                            String store = tv_store.getText().toString().trim();
                            if (StringUtils.isEmpty(store)) {
                                if (SysApplication.SERVER_VERSION >= Constants.SERVER_8665 && SysApplication.isSERVER_VERSION) {
                                    downloadTimer("talkandroid-" + fwq + "□request□inventory□" + items.get(items.size() - 1) + "□");
                                } else {
                                    downloadTimer("talkandroid□request□inventory□" + items.get(items.size() - 1) + "□");
                                }
                            } else {
                                downloadTimer("talkandroid-" + fwq + "□request□subinventory□" + items.get(items.size() - 1) + "□" + store + "□");
                            }
                        } else {
                            // The final batch shows completion, frees the button through READY and
                            // stops the watchdog.
                            setProgressState(ImputType.KC, recordcount, recvCount, getString(R.string.download_state_completion), true);
                            setButtonState(ImputType.KC, READY);
                            try {
                                if (timeOutTimer != null) {
                                    timeOutTimer.cancel();
                                    timeOutTimer = null;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean quit() {
            // Both quit paths drop the UI handler reference before the looper stops.
            Log.i(TAG, "ToDBThread.quit()");
            this.mUIHandler = null;
            return super.quit();
        }

        @Override
        public boolean quitSafely() {
            Log.i(TAG, "ToDBThread.quitSafely()");
            this.mUIHandler = null;
            return super.quitSafely();
        }
    }

    /**
     * Imports the checked local file in one transaction, using Excel rows from zllist or text
     * lines from inf and skipping the header row. Each row needs a barcode in column 0 and a store
     * in column 1, or it counts as ignored. A matching existing row is deleted before the insert.
     * The stock cell is parsed as a number, so "12" is stored as "12.0" and unparsable text as
     * "0".
     */
    private Runnable KCToDB = new Runnable() {
        public void run() {
            if (iszlExcel) {
                HashMap<Integer, String> map = zllist.get(0);
                String sql = "insert into KC(BAR,CK,KCNUM,RKNUM,CKNUM) values(?,?,?,0,0)";
                SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                SQLiteStatement stat = dbwW.compileStatement(sql);
                dbwW.beginTransaction();
                int ignore = 0;
                List<String> dataStrings = new ArrayList<>();
                for (int i = 1; i < zllist.size(); i++) {
                    dataStrings.clear();
                    HashMap<Integer, String> mymap = zllist.get(i);
                    for (int x = 0; x < mymap.size(); x++) {
                        dataStrings.add(mymap.get(x));
                    }
                    String temp = mymap.get(0);
                    String readdata;
                    readdata = temp;
                    System.out.println("readdata" + readdata);

                    // A row with fewer than three cells gets four blank strings appended, so
                    // get(1) and get(2) exist. Blank cells trim to empty, which sends the row to
                    // the ignored count.
                    if (dataStrings.size() < 3) {
                        for (int j = 0; j < 4; j++) {
                            dataStrings.add("     ");
                        }
                    }
                    System.out.println("读到商品条码是:" + dataStrings.get(0) + "temp" + TextUtils.isEmpty(dataStrings.get(0).trim()));
                    System.out.println("读到仓库是:" + dataStrings.get(1) + "temp" + TextUtils.isEmpty(dataStrings.get(1).trim()));
                    System.out.println("读到库存是:" + dataStrings.get(2) + "temp" + TextUtils.isEmpty(dataStrings.get(2).trim()));
                    if (TextUtils.isEmpty(dataStrings.get(0).trim()) || TextUtils.isEmpty(dataStrings.get(1).trim())) {
                        ignore++;
                        continue;
                    }
                    // The delete uses the same helper's writable database, inside the transaction
                    // opened above.
                    SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    String where = "BAR = ? and CK = ?";
                    String[] whereValue = {dataStrings.get(0).trim(), dataStrings.get(1).trim()};
                    String table = "KC";
                    dbw.delete(table, where, whereValue);
                    stat.bindString(1, dataStrings.get(0).trim());
                    stat.bindString(2, dataStrings.get(1).trim());
                    String kcnum = "0";
                    try {
                        double KCNUM = Double.parseDouble(dataStrings.get(2).trim());
                        kcnum = KCNUM + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stat.bindString(3, kcnum);
                    stat.executeInsert();
                    // Only inserted rows advance the dialog; ignored rows do not.
                    mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                }
                // recordcount is the number of data rows, ignored ones included; the result toast
                // shows it together with the ignored count.
                recordcount = zllist.size() - 1;
                imputProDia.dismiss();
                zllist.clear();
                dbwW.setTransactionSuccessful();
                dbwW.endTransaction();

                String str = getString(R.string.UpSupplier_ok) + "\n" + getString(R.string.data_total) + recordcount + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + ignore;
                ShowWarnStr(str);
            } else {
                // The header line is split with a tab appended so its last column is closed, and
                // the names are kept by index in inftitle.
                List<String> tempINF = SYS.NewsplitString1(inf[0] + "\t", "\t", 4);

                int ignore = 0;
                HashMap<Integer, String> inftitle = new HashMap<Integer, String>();// 保存表头列名
                for (int i = 0; i < tempINF.size(); i++) {
                    inftitle.put(i, tempINF.get(i).trim());
                }
                String sql = "insert into KC(BAR,CK,KCNUM,RKNUM,CKNUM) values(?,?,?,0,0)";
                SQLiteDatabase dbwW = LoginOpenHelper.getInstance(ImportKCActivity.this, Constants.DB_NAME).getWritableDatabase();
                SQLiteStatement stat = dbwW.compileStatement(sql);
                dbwW.beginTransaction();
                List<String> dataStrings = new ArrayList<>();
                for (int i = 1; i < inf.length; i++) {
                    // Each data line gets the same appended tab before splitting; a trailing CR is
                    // removed later by the per-field trim.
                    dataStrings = SYS.NewsplitString1(inf[i] + "\t", "\t", 4);

                    if (dataStrings.size() < 3) {
                        for (int j = 0; j < 4; j++) {
                            dataStrings.add("     ");
                        }
                    }
                    System.out.println("读到商品条码是:" + dataStrings.get(0) + "temp" + TextUtils.isEmpty(dataStrings.get(0).trim()));
                    System.out.println("读到仓库是:" + dataStrings.get(1) + "temp" + TextUtils.isEmpty(dataStrings.get(1).trim()));
                    System.out.println("读到库存是:" + dataStrings.get(2) + "temp" + TextUtils.isEmpty(dataStrings.get(2).trim()));
                    if (TextUtils.isEmpty(dataStrings.get(0).trim()) || TextUtils.isEmpty(dataStrings.get(1).trim())) {
                        ignore++;
                        continue;
                    }

                    SQLiteDatabase dbw = LoginOpenHelper.getInstance(ImportKCActivity.this, Constants.DB_NAME).getWritableDatabase();
                    String where = "BAR = ? and CK = ?";
                    String[] whereValue = {dataStrings.get(0).trim(), dataStrings.get(1).trim()};
                    String table = "KC";
                    dbw.delete(table, where, whereValue);
                    stat.bindString(1, dataStrings.get(0).trim());
                    stat.bindString(2, dataStrings.get(1).trim());
                    String kcnum = "0";
                    try {
                        double KCNUM = Double.parseDouble(dataStrings.get(2).trim());
                        kcnum = KCNUM + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stat.bindString(3, kcnum);
                    stat.executeInsert();
                    mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                }
                // As in the Excel branch, the total counts every line after the header, ignored
                // lines included.
                recordcount = inf.length - 1;
                dbwW.setTransactionSuccessful();
                dbwW.endTransaction();
                imputProDia.dismiss();

                String str = getString(R.string.UpSupplier_ok) + "\n" + getString(R.string.data_total) + recordcount + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + ignore;
                ShowWarnStr(str);
                // inf is released once the text import has ended.
                inf = null;
            }
        }
    };


    /**
     * 把"(null)"字符串换成空字符串
     *
     * @param inGet 输入字符串
     * @return 如果是"(null)"则返回空字符串，否则原样返回
     */

    private String ignoreNUll(String inGet) {
        // Callers trim first, so " (null) " also becomes empty.
        if (inGet.equals("(null)")) {
            inGet = "";
        }
        return inGet;
    }

}
