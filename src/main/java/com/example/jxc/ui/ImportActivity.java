/*
 * Imports goods (ZL), suppliers (GYS), customers (KH) and warehouses (CK) into local SQLite
 * tables, either from a picked txt or xls file or by download over LHHSocket, and writes templates
 * for each type. Download buttons put a type in a queue, and QueueTimerTask starts one queued type
 * at a time through WaitDown, which sends a request ending in a mod-99 checksum. Replies reach
 * myHandler and are parsed into ACache, then written by background threads or by ToDBThread, which
 * also requests each next batch. A picked file passes zldr's column check, and then SolveZldr
 * starts the matching import Runnable. All four types share the same download counters.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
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
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.JBZLAttrsDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.StoreDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.utils.ACache;
import com.example.jxc.utils.Base64Util;
import com.example.jxc.utils.LHHSocket;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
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

/**
 * Implements View.OnClickListener itself, so the four file rows, the four download buttons and the
 * eight template buttons all go to onClick below. The back button has its own listener, which only
 * finishes the activity.
 */
public class ImportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImportActivity";

    private Context mContext;
    private TextView title;
    private ImageButton back;

    private int DownTypeIndex = 0;

    private LinearLayout ll_select_zl, ll_select_gys, ll_select_kh, ll_select_warehouse;
    private Button btn_download_zl, btn_download_gys, btn_download_kh, btn_download_ck;
    private Button btn_template_zl_txt, btn_template_gys_txt, btn_template_kh_txt, btn_template_ck_txt;
    private Button btn_template_zl_excel, btn_template_gys_excel, btn_template_kh_excel, btn_template_ck_excel;
    private ProgressBar pb_progress_zl, pb_progress_gys, pb_progress_kh, pb_progress_ck;
    private TextView pb_text_zl, pb_text_gys, pb_text_kh, pb_text_ck;


    /**
     * Server code read from the FWQM file in initData, or "RS" when that file is empty. WaitDown
     * puts it after "talkandroid-" in download requests once the server has reported a version at
     * or above Constants.SERVER_8665.
     */
    private String fwq = "";

    /**
     * Records which ImputType the file chooser was opened for. onClick sets it before
     * showFileChooser, zldr reads it to pick the expected column count, and SolveZldr reads it to
     * pick the import Runnable.
     */
    private String inputFileType = null;

    // 资料表头
    private ArrayList<String> infdata = null;
    //供应商表头
    private ArrayList<String> gysInfdata = null;
    //客户表头
    private ArrayList<String> khInfdata = null;
    //仓库表头
    private ArrayList<String> warehouseInfdata = null;

    //模板
    //资料
    private ArrayList<String> infRow1 = null;
    //供应商
    private ArrayList<String> gysRow1 = null;
    //客户
    private ArrayList<String> khRow1 = null;
    //仓库
    private ArrayList<String> warehouseRow1 = null;

    /**
     * Name of the template written last. The FINISH_TEMPLATE branch of mHandler builds the
     * displayed and media-scanned path from it, so it has to be set before message 110 is sent.
     */
    private String filename = "";
    /**
     * Connection made in WaitDown. It reports connection state and received text to myHandler, and
     * WaitDown reuses it as long as isAlive holds and connSuccess is true.
     */
    public LHHSocket lhhSocket;
    /**
     * Set true only when myHandler receives message 6. It goes false on message 7 and whenever
     * WaitDown opens a new socket, and StartDwon and StartVersion write only while it is true.
     */
    private boolean connSuccess = false;
    /**
     * Its meaning depends on the path. The old protocol stores the announced total plus one for
     * the header row, the new protocol stores the announced total, and the local import Runnables
     * store the number of rows actually imported.
     */
    private int recordcount = 0; //记录总数
    /**
     * In the old protocol this counts records received so far, header included. In the new
     * protocol ToDBThread adds each saved batch's size to it, and that size includes an "end"
     * entry when one is present.
     */
    private int recvCount = 0; //接收总数
    /**
     * Set by zldr: true when the chosen file was read as Excel into zllist, false when it was read
     * as text lines into inf. Every import Runnable branches on it.
     */
    private boolean iszlExcel = false;
    /**
     * Wait dialog that cannot be cancelled. It is shown while zldrThread reads and checks the
     * chosen file, and SolveZldr dismisses it.
     */
    private ProgressDialog myDialog1;

    /**
     * Lines of a chosen text file, split on "\n". inf[0] is the header line and the rest are data
     * rows, and the text import Runnables set it back to null when they finish.
     */
    String[] inf = null;
    /**
     * Holds whichever watchdog is running: MyTimer for the old protocol or MyTimerNew for the new
     * one. WaitDown and the DOWNLOAD_TIMER branch of mHandler cancel an existing watchdog before
     * replacing it.
     */
    Timer timeOutTimer;
    private String filepath = "";
    File file;
    /**
     * onActivityResult resets filetxt and fileexcel together, and only the one matching the chosen
     * extension receives the path. zldr tests filetxt for existence first and falls back to
     * fileexcel.
     */
    private String filetxt = "";

    private String fileexcel = "";

    /**
     * Result code of zldr. It is written on zldrThread before the SOLVEZLDR message is sent, and
     * SolveZldr reads it on the main thread.
     */
    int zldrSign = 0;
    /**
     * Guards the periodic old-protocol flush. It is set before ZLToDB_onlie, KHToDB_onlie or
     * StoreToDB_onlie starts and cleared when that save ends or fails, so a 200-record boundary
     * reached during a save does not start a second one.
     */
    boolean isSaving = false;
    /**
     * Index of the last record in the window given to an old-protocol flush. The flush reads the
     * SAVE_COUNT cache keys that end at this index.
     */
    int currentItem_zl = 0, currentItem_gys = 0, currentItem_kh = 0, currentItem_ck = 0;
    /**
     * Tick counter shared by MyTimer and MyTimerNew. Each incoming announcement, record or batch
     * resets it to 0, so the watchdog limits count seconds of silence rather than total download
     * time.
     */
    static int timerCount = 0;
    /**
     * Size of an old-protocol flush window. Records are cached one at a time and written to the
     * database after every 200th data record, for example after records 200 and 400, and once more
     * after the last one.
     */
    final int SAVE_COUNT = 200;
    /**
     * Set when a new-protocol batch contains the "end" marker. It is reset only when
     * QueueTimerTask starts the next download, so it stays true for the rest of the current one.
     */
    boolean isEnd = false;
    /**
     * Cleared in onDestroy. Both watchdog tasks check it at the start of every tick and cancel
     * themselves once it is false.
     */
    static boolean isActive;

    /**
     * Type currently downloading, or null when none is. QueueTimerTask clears it once that type's
     * button is enabled again and then takes the next type from queue.
     */
    static String currentDownload = null;
    /**
     * Record or batch messages are ignored until an announcement for the type sets this flag.
     * QueueTimerTask clears it before each new request.
     */
    boolean isDownloading = false;
    //请求队列
    BlockingQueue<String> queue = new ArrayBlockingQueue<String>(4);
    /**
     * The request queue above holds at most 4 entries, which is one per download type because
     * onClick refuses a type that is already queued. queueTimer drains the queue.
     */
    Timer queueTimer;
    /**
     * Holds received records as HashMaps between parsing and the database write. Keys are a type
     * prefix plus an index or id, such as "zl5" or "zlnew42", and each entry is removed once it
     * has been inserted.
     */
    private ACache mCache;


    /**
     * Worker looper that writes new-protocol batches to the database and then triggers the request
     * for the next batch. initData creates and starts it, and onDestroy stops it.
     */
    private ToDBThread mToDBThread;


    //导入/下载类型
    private static class ImputType {
        /**
         * Not a data type. It is used only for the server version query made from initData, and
         * WaitDown returns as soon as that query has been scheduled.
         */
        static final String VERSION = "VERSION";
        static final String ZL = "ZL";
        static final String GYS = "GYS";
        static final String KH = "KH";
        static final String CK = "CK";
        static final String YG = "YG";
    }

    /**
     * Charset used to turn requests and replies into bytes for SYS.crc_r. The sending and checking
     * sides must use the same charset, or the mod-99 values will not match.
     */
    public static final String bm = "GBK";

    /**
     * Value bound to the STORE.BZ column for every imported or downloaded warehouse. initData sets
     * it to "0" when the user has the MENU_STORE_TEMPORARY_SHOW permission and to "1" otherwise.
     */
    String isTemporaryStore = "0";

    /**
     * initView has to run before initData, because initData starts QueueTimerTask and the version
     * query, and their later callbacks read the download buttons and progress views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        mContext = this;
        initView();
        initData();
    }

    /**
     * Shuts things down in order: the watchdog, then the queue poller, the socket, any import
     * Runnables posted to mHandler, and finally ToDBThread.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "Time0:" + TimeUtil.getFormatTimeDH());
        // Cleared first, so that every later watchdog tick cancels itself at the top of run and
        // does not post a timeout state.
        isActive = false;
        try {
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer = null;
                Log.i(TAG, "timeOutTimer.cancel();");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (queueTimer != null) {
                queueTimer.cancel();
                queueTimer = null;
                Log.i(TAG, "queueTimer.cancel();");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lhhSocket != null) {
            lhhSocket.close();
        }
        Log.i(TAG, "Time1:" + TimeUtil.getFormatTimeDH());

        mHandler.removeCallbacks(ZLToDB);
        mHandler.removeCallbacks(GYSToDB);
        mHandler.removeCallbacks(KHToDB);
        mHandler.removeCallbacks(StoreToDB);

        Log.i(TAG, "Time2:" + TimeUtil.getFormatTimeDH());

        // quitSafely, available from API 18, still handles batch messages that are already due
        // before the looper stops. quit drops every pending message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mToDBThread.quitSafely();
        } else {
            mToDBThread.quit();
        }

        Log.i(TAG, "Time3:" + TimeUtil.getFormatTimeDH());

        super.onDestroy();
    }

    /**
     * Binds the views and sets this activity as the listener for the file rows, download buttons
     * and template buttons. Progress bars and their texts get no listener and are changed through
     * DOWNLOAD_PROGRESS messages.
     */
    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.data_imput_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(blackClickListener);
        ll_select_zl = findViewById(R.id.ll_select_zl);
        ll_select_zl.setOnClickListener(this);
        ll_select_gys = findViewById(R.id.ll_select_gys);
        ll_select_gys.setOnClickListener(this);
        ll_select_kh = findViewById(R.id.ll_select_kh);
        ll_select_kh.setOnClickListener(this);
        ll_select_warehouse = findViewById(R.id.ll_select_warehouse);
        ll_select_warehouse.setOnClickListener(this);
        btn_download_zl = findViewById(R.id.btn_download_zl);
        btn_download_zl.setOnClickListener(this);
        btn_download_gys = findViewById(R.id.btn_download_gys);
        btn_download_gys.setOnClickListener(this);
        btn_download_kh = findViewById(R.id.btn_download_kh);
        btn_download_kh.setOnClickListener(this);
        btn_download_ck = findViewById(R.id.btn_download_ck);
        btn_download_ck.setOnClickListener(this);
        pb_progress_zl = findViewById(R.id.pb_progress_zl);
        pb_text_zl = findViewById(R.id.pb_text_zl);
        pb_progress_gys = findViewById(R.id.pb_progress_gys);
        pb_text_gys = findViewById(R.id.pb_text_gys);
        pb_progress_kh = findViewById(R.id.pb_progress_kh);
        pb_text_kh = findViewById(R.id.pb_text_kh);
        pb_progress_ck = findViewById(R.id.pb_progress_ck);
        pb_text_ck = findViewById(R.id.pb_text_ck);
        btn_template_zl_txt = findViewById(R.id.btn_template_zl_txt);
        btn_template_zl_txt.setOnClickListener(this);
        btn_template_zl_excel = findViewById(R.id.btn_template_zl_excel);
        btn_template_zl_excel.setOnClickListener(this);
        btn_template_gys_txt = findViewById(R.id.btn_template_gys_txt);
        btn_template_gys_txt.setOnClickListener(this);
        btn_template_gys_excel = findViewById(R.id.btn_template_gys_excel);
        btn_template_gys_excel.setOnClickListener(this);
        btn_template_kh_txt = findViewById(R.id.btn_template_kh_txt);
        btn_template_kh_txt.setOnClickListener(this);
        btn_template_kh_excel = findViewById(R.id.btn_template_kh_excel);
        btn_template_kh_excel.setOnClickListener(this);
        btn_template_ck_txt = findViewById(R.id.btn_template_ck_txt);
        btn_template_ck_txt.setOnClickListener(this);
        btn_template_ck_excel = findViewById(R.id.btn_template_ck_excel);
        btn_template_ck_excel.setOnClickListener(this);
    }

    private void initData() {
        // File.mkdir creates only the last path element, so the export folder is made only if its
        // parent already exists.
        File folder = new File(Constants.EXPORT_DIR);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdir(); //新建导出文件夹
        }

        initMyDialog();
        // The server code comes from the FWQM file in the system directory. An empty read falls
        // back to "RS".
        String Text_of_output = WriteReadSD.read("FWQM", Constants.SYSTEM_DIR); //读取服务区码
        if (Text_of_output.length() > 0) {
            fwq = Text_of_output.trim();
        } else {
            fwq = "RS";
        }

        mCache = ACache.get(mContext);

        // setUIHandler must be called before start, because onLooperPrepared throws
        // IllegalArgumentException on the worker thread when no UI handler was set.
        mToDBThread = new ToDBThread("ToDBThread");
        mToDBThread.setUIHandler(mHandler);
        mToDBThread.start();
        // isActive is set before the queue timer and any watchdog start, so watchdogs made from
        // now on keep ticking.
        isActive = true;
        queueTimer = new Timer();
        // QueueTimerTask runs on the Timer's own thread: first after 200 ms, then every 200 ms
        // until onDestroy cancels it.
        queueTimer.schedule(new QueueTimerTask(), 200, 200);

        //检查版本号
        WaitDown(ImputType.VERSION, true);

        // 资料表头
        ArrayList<String> title_jbzl = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        // Goods headers come from the JBZL title stored in the database when one exists. Otherwise
        // the 11 default labels are used, which matches the 11 columns zldr requires for a goods
        // file.
        if (title_jbzl.size() > 0) {
            infdata = title_jbzl;
        } else {
            infdata = new ArrayList<>();
            infdata.add(getString(R.string.zl_INF1));
            infdata.add(getString(R.string.zl_INF2));
            infdata.add(getString(R.string.zl_INF3));
            infdata.add(getString(R.string.zl_INF4));
            infdata.add(getString(R.string.zl_INF5));
            infdata.add(getString(R.string.zl_INF6));
            infdata.add(getString(R.string.zl_INF7));
            infdata.add(getString(R.string.zl_INF8));
            infdata.add(getString(R.string.zl_INF9));
            infdata.add(getString(R.string.zl_INF10));
            infdata.add(getString(R.string.zl_INF11));
        }

        // 客户信息
        ArrayList<String> title_kh = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchKHTitle();
        // Customer headers fall back to 12 default labels when the database has none. Twelve is
        // also the column count zldr requires for a KH file.
        if (title_kh.size() > 0) {
            khInfdata = title_kh;
        } else {
            khInfdata = new ArrayList<>();
            khInfdata.add(getString(R.string.kh_KHBH));
            khInfdata.add(getString(R.string.kh_NAME));
            khInfdata.add(getString(R.string.kh_PINGYIN));
            khInfdata.add(getString(R.string.kh_COMPANY));
            khInfdata.add(getString(R.string.kh_OFFICE));
            khInfdata.add(getString(R.string.kh_PHONE));
            khInfdata.add(getString(R.string.kh_ADDRESS));
            khInfdata.add(getString(R.string.kh_EMAIL));
            khInfdata.add(getString(R.string.kh_QQ));
            khInfdata.add(getString(R.string.kh_WECHAT));
            khInfdata.add(getString(R.string.kh_BZ1));
            khInfdata.add(getString(R.string.kh_BZ2));
        }

        // 供应商信息
        ArrayList<String> title_gys = new GYSDao(mContext).serarchGYSTitle();
        // Supplier headers fall back to 12 default labels, matching the 12 columns zldr requires
        // for a GYS file.
        if (title_gys.size() > 0) {
            gysInfdata = title_gys;
        } else {
            gysInfdata = new ArrayList<>();
            gysInfdata.add(getString(R.string.gys_GYSBH));
            gysInfdata.add(getString(R.string.gys_Name));
            gysInfdata.add(getString(R.string.gys_PinYin));
            gysInfdata.add(getString(R.string.gys_DWDH));
            gysInfdata.add(getString(R.string.gys_LXR));
            gysInfdata.add(getString(R.string.gys_LXDH));
            gysInfdata.add(getString(R.string.gys_QCQK));
            gysInfdata.add(getString(R.string.gys_Mail));
            gysInfdata.add(getString(R.string.gys_QQ));
            gysInfdata.add(getString(R.string.gys_WeChat));
            gysInfdata.add(getString(R.string.gys_Remark));
            gysInfdata.add(getString(R.string.gys_Addr));
        }

        // 仓库信息
        warehouseInfdata = new ArrayList<>();
        // Warehouse headers are always these two labels and are never read from the database. zldr
        // requires exactly 2 columns for CK files.
        warehouseInfdata.add(getString(R.string.store_name));//0 仓库名称
        warehouseInfdata.add(getString(R.string.store_address));//1 仓库地址

        // Sample second row for the goods template, with one cell per header column. Only column
        // 0, the barcode that ZLToDB skips a row on when empty, carries the required marker.
        infRow1 = new ArrayList<>();
        infRow1.add("（该列必填）");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");
        infRow1.add("");

        // In the supplier sample, columns 0 and 1 carry the required marker. GYSToDB itself skips
        // only rows whose column 0 is empty.
        gysRow1 = new ArrayList<>();
        gysRow1.add("（该列必填）");
        gysRow1.add("（该列必填）");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");
        gysRow1.add("");

        // In the customer sample, columns 0 and 3 carry the marker. This matches KHToDB, which
        // skips a row when the code (0) or the company (3) is empty.
        khRow1 = new ArrayList<>();
        khRow1.add("（该列必填）");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("（该列必填）");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");
        khRow1.add("");

        // In the warehouse sample, only the name column is marked. StoreToDB skips rows with an
        // empty name.
        warehouseRow1 = new ArrayList<>();
        warehouseRow1.add("（该列必填）");
        warehouseRow1.add("");

        //仓库门店上传权限
        if (MenuUtil.getMenuPermissions("MENU_STORE_TEMPORARY_SHOW")) {
            // Having the temporary-store menu permission gives "0" and lacking it gives "1".
            // StoreToDB, StoreToDB_onlie and ToDBThread write this value into STORE.BZ.
            isTemporaryStore = "0";
        } else {
            isTemporaryStore = "1";
        }

    }


    /**
     * Runs every 200 ms on the Timer thread and starts at most one download per tick. It reads the
     * enabled state of the buttons, which is set on the main thread, to tell when the current
     * download has ended.
     */
    private class QueueTimerTask extends TimerTask {
        @Override
        public void run() {
            // A download counts as ended once its button is enabled again. That happens when
            // setButtonState sets READY (0) or RETRY (3); WAIT (1) and DOWNLOADING (2) keep the
            // button disabled.
            if (currentDownload != null) {
                switch (currentDownload) {
                    case ImputType.ZL://检查商品
                        if (btn_download_zl.isEnabled()) {
                            currentDownload = null;
                        }
                        break;
                    case ImputType.GYS://检查供应商
                        if (btn_download_gys.isEnabled()) {
                            currentDownload = null;
                        }
                        break;
                    case ImputType.KH://检查客户
                        if (btn_download_kh.isEnabled()) {
                            currentDownload = null;
                        }
                        break;
                    case ImputType.CK://检查仓库
                        if (btn_download_ck.isEnabled()) {
                            currentDownload = null;
                        }
                        break;
                }
            }
            // poll returns null when the queue is empty, so nothing starts until a download button
            // has been pressed.
            if (currentDownload == null) {
                String temp = queue.poll();
                if (temp != null) {
                    currentDownload = temp;
                    switch (currentDownload) {
                        case ImputType.ZL:
                            // All four types share recordcount, recvCount, isEnd, timerCount and
                            // isDownloading. Each new request resets them, so values left from the
                            // previous type cannot leak into its progress or batch handling.
                            recordcount = 0;
                            recvCount = 0;
                            //滚动存数变量
                            currentItem_zl = 0;
                            isEnd = false;
                            timerCount = 0;
                            isDownloading = false;
                            // WaitDown runs here on the Timer thread. It opens the socket if
                            // needed and leaves the actual write to a Runnable posted on mHandler.
                            WaitDown(ImputType.ZL, true);
                            break;
                        case ImputType.GYS:
                            recordcount = 0;
                            recvCount = 0;
                            //滚动存数变量
                            currentItem_gys = 0;
                            isEnd = false;
                            timerCount = 0;
                            isDownloading = false;
                            WaitDown(ImputType.GYS, true);
                            break;
                        case ImputType.KH:
                            recordcount = 0;
                            recvCount = 0;
                            //滚动存数变量
                            currentItem_kh = 0;
                            isEnd = false;
                            timerCount = 0;
                            isDownloading = false;
                            WaitDown(ImputType.KH, true);
                            break;
                        case ImputType.CK:
                            recordcount = 0;
                            recvCount = 0;
                            //滚动存数变量
                            currentItem_ck = 0;
                            isEnd = false;
                            timerCount = 0;
                            isDownloading = false;
                            WaitDown(ImputType.CK, true);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Only finishes the activity; onDestroy then stops the timers, the socket and ToDBThread.
     */
    private View.OnClickListener blackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //本地文件导入
            case R.id.ll_select_zl:
                // A local import is refused while any download button is disabled, meaning a
                // download is waiting or running. Both paths write recordcount and the same
                // tables.
                if (btn_download_zl.isEnabled() && btn_download_gys.isEnabled() && btn_download_kh.isEnabled() && btn_download_ck.isEnabled()) {
                    inputFileType = ImputType.ZL;
                    showFileChooser();
                } else {
                    Toast.makeText(mContext, R.string.data_error_unable_offline, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_select_gys:
                if (btn_download_zl.isEnabled() && btn_download_gys.isEnabled() && btn_download_kh.isEnabled() && btn_download_ck.isEnabled()) {
                    inputFileType = ImputType.GYS;
                    showFileChooser();
                } else {
                    Toast.makeText(mContext, R.string.data_error_unable_offline, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_select_kh:
                if (btn_download_zl.isEnabled() && btn_download_gys.isEnabled() && btn_download_kh.isEnabled() && btn_download_ck.isEnabled()) {
                    inputFileType = ImputType.KH;
                    showFileChooser();
                } else {
                    Toast.makeText(mContext, R.string.data_error_unable_offline, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_select_warehouse:
                if (btn_download_zl.isEnabled() && btn_download_gys.isEnabled() && btn_download_kh.isEnabled() && btn_download_ck.isEnabled()) {
                    inputFileType = ImputType.CK;
                    showFileChooser();
                } else {
                    Toast.makeText(mContext, R.string.data_error_unable_offline, Toast.LENGTH_SHORT).show();
                }
                break;
            //在线下载
            case R.id.btn_download_zl:
                // contains keeps each type in the queue at most once. offer returns false without
                // blocking when all 4 slots are taken, and in that case the button state is left
                // as it was.
                if (!queue.contains(ImputType.ZL)) {
                    if (queue.offer(ImputType.ZL)) {
                        // The button goes to WAIT (disabled) and the progress row is hidden until
                        // QueueTimerTask picks this type up.
                        setButtonState(ImputType.ZL, 1);
                        setProgressState(ImputType.ZL, 0, 0, "", false);
                    }
                }
                break;
            case R.id.btn_download_gys:
                if (!queue.contains(ImputType.GYS)) {
                    if (queue.offer(ImputType.GYS)) {
                        setButtonState(ImputType.GYS, 1);
                        setProgressState(ImputType.GYS, 0, 0, "", false);
                    }
                }
                break;
            case R.id.btn_download_kh:
                if (!queue.contains(ImputType.KH)) {
                    if (queue.offer(ImputType.KH)) {
                        setButtonState(ImputType.KH, 1);
                        setProgressState(ImputType.KH, 0, 0, "", false);
                    }
                }
                break;
            case R.id.btn_download_ck:
                if (!queue.contains(ImputType.CK)) {
                    if (queue.offer(ImputType.CK)) {
                        setButtonState(ImputType.CK, 1);
                        setProgressState(ImputType.CK, 0, 0, "", false);
                    }
                }
                break;
            case R.id.btn_template_zl_txt:
                filename = getResources().getString(R.string.template_JBZL) + ".txt";
                String head = "";
                // Every header is followed by a tab, so 11 goods headers give 11 tabs, the last
                // one trailing before the CRLF. The sample row is joined the same way.
                for (int i = 0; i < infdata.size(); i++) {
                    head += infdata.get(i) + "\t";
                }
                String data = "";
                for (int i = 0; i < infRow1.size(); i++) {
                    data += infRow1.get(i) + "\t";
                }

                // The old template file is deleted before the header line and the sample line are
                // written with WriteReadSD.write, each ending in CRLF.
                File targetFile1 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile1.exists()) {
                    targetFile1.delete();
                }
                WriteReadSD.write(head + "\r\n", filename, Constants.EXPORT_DIR);
                WriteReadSD.write(data + "\r\n", filename, Constants.EXPORT_DIR);
                // Message 110 is FINISH_TEMPLATE. It shows the path built from the filename field
                // and may media-scan the file.
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_zl_excel:
                // The Excel template gets infdata as its header row and infRow1 as its only data
                // row through WriteReadExcl.writeXLS, at the export directory plus filename.
                filename = getResources().getString(R.string.template_JBZL) + ".xls";
                File targetFile_zl = new File(Constants.EXPORT_DIR, filename);
                if (targetFile_zl.exists()) {
                    targetFile_zl.delete();
                }
                List<ArrayList<String>> datalist_zl = new ArrayList<>();
                datalist_zl.add(infRow1);
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, datalist_zl, infdata);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_gys_txt:
                // The supplier text template has 12 tab-ended header cells and 12 sample cells.
                filename = getResources().getString(R.string.template_GYS) + ".txt";
                String head_gys = "";
                for (int i = 0; i < gysInfdata.size(); i++) {
                    head_gys += gysInfdata.get(i) + "\t";
                }
                String data_gys = "";
                for (int i = 0; i < gysRow1.size(); i++) {
                    data_gys += gysRow1.get(i) + "\t";
                }

                File targetFile3 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile3.exists()) {
                    targetFile3.delete();
                }
                WriteReadSD.write(head_gys + "\r\n", filename, Constants.EXPORT_DIR);
                WriteReadSD.write(data_gys + "\r\n", filename, Constants.EXPORT_DIR);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_gys_excel:
                // The supplier Excel template uses gysInfdata as its header and gysRow1 as its
                // single row.
                filename = getResources().getString(R.string.template_GYS) + ".xls";
                File targetFile_gys = new File(Constants.EXPORT_DIR, filename);
                if (targetFile_gys.exists()) {
                    targetFile_gys.delete();
                }
                List<ArrayList<String>> datalist_gys = new ArrayList<>();
                datalist_gys.add(gysRow1);
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, datalist_gys, gysInfdata);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_kh_txt:
                // The customer text template has 12 columns, with the marker in columns 0 and 3 of
                // the sample line.
                filename = getResources().getString(R.string.template_KH) + ".txt";
                String head_KH = "";
                for (int i = 0; i < khInfdata.size(); i++) {
                    head_KH += khInfdata.get(i) + "\t";
                }
                String data_KH = "";
                for (int i = 0; i < khRow1.size(); i++) {
                    data_KH += khRow1.get(i) + "\t";
                }

                File targetFile5 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile5.exists()) {
                    targetFile5.delete();
                }
                WriteReadSD.write(head_KH + "\r\n", filename, Constants.EXPORT_DIR);
                WriteReadSD.write(data_KH + "\r\n", filename, Constants.EXPORT_DIR);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_kh_excel:
                filename = getResources().getString(R.string.template_KH) + ".xls";
                File targetFile_kh = new File(Constants.EXPORT_DIR, filename);
                if (targetFile_kh.exists()) {
                    targetFile_kh.delete();
                }
                List<ArrayList<String>> datalist_kh = new ArrayList<>();
                datalist_kh.add(khRow1);
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, datalist_kh, khInfdata);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_ck_txt:
                // The warehouse text template has only the name and address columns.
                filename = getResources().getString(R.string.template_CK) + ".txt";
                String head_CK = "";
                for (int i = 0; i < warehouseInfdata.size(); i++) {
                    head_CK += warehouseInfdata.get(i) + "\t";
                }
                String data_CK = "";
                for (int i = 0; i < warehouseRow1.size(); i++) {
                    data_CK += warehouseRow1.get(i) + "\t";
                }

                File targetFile7 = new File(Constants.EXPORT_DIR, filename);
                if (targetFile7.exists()) {
                    targetFile7.delete();
                }
                WriteReadSD.write(head_CK + "\r\n", filename, Constants.EXPORT_DIR);
                WriteReadSD.write(data_CK + "\r\n", filename, Constants.EXPORT_DIR);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            case R.id.btn_template_ck_excel:
                filename = getResources().getString(R.string.template_CK) + ".xls";
                File targetFile_ck = new File(Constants.EXPORT_DIR, filename);
                if (targetFile_ck.exists()) {
                    targetFile_ck.delete();
                }
                List<ArrayList<String>> datalist_ck = new ArrayList<>();
                datalist_ck.add(warehouseRow1);
                WriteReadExcl.writeXLS(Constants.EXPORT_DIR.toString() + "/" + filename, datalist_ck, warehouseInfdata);
                mHandler.sendEmptyMessage(110);//通知模板导出完成
                break;
            default:
                break;
        }
    }

    /**
     * Prepares one request. It cancels any watchdog, opens a new LHHSocket from the saved IP file
     * when no usable connection exists, builds the request text with its checksum, and passes it
     * to StartVersion or StartDwon, which send it on mHandler after a delay.
     */
    private void WaitDown(final String type, boolean isSend) {
        try {
            // timeOutTimer is shared by all types, so a watchdog left from the previous request is
            // stopped before the new one is made.
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer = null;
                Log.i(TAG, "timeOutTimer.cancel();");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //check connect
        if (lhhSocket == null || (!lhhSocket.isAlive()) || !connSuccess) {
            // The IP file holds "host:port". The text is split on ":" and trimmed, so "server :
            // 9000" gives host "server" and port 9000.
            String Text_of_output = WriteReadSD.read("IP", Constants.SYSTEM_DIR);
            if (Text_of_output.length() > 0) {
                String ipString;
                String portString;
                String str[];
                str = SYS.splitString(Text_of_output, ":");
                ipString = str[0].trim();
                portString = str[1].trim();
                // connSuccess is cleared before connecting. It turns true again only when the new
                // socket reports message 6 to myHandler.
                connSuccess = false;
                try {
                    // A non-numeric port or a failed connect leaves lhhSocket null. StartDwon's
                    // check then finds no socket and shows the connection failure.
                    lhhSocket = new LHHSocket(myHandler, ipString, Integer.valueOf(portString));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                    lhhSocket = null;
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                    lhhSocket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    lhhSocket = null;
                }
            } else {
                // With no IP configured, the failure state, RETRY and a toast are posted to
                // mHandler, because WaitDown may run on the Timer thread, where toasts and view
                // changes cannot be made.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressState(type, 0, 0, getString(R.string.download_state_connection_failed), true);
                        setButtonState(type, 3);
                        Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

        } else {
            Log.i(TAG, "lhhSocket!=null");
        }

        if (type == ImputType.VERSION) {
            // The version query is skipped once SysApplication.isSERVER_VERSION is true, which
            // process_name sets after a valid reply.
            if (SysApplication.isSERVER_VERSION) {
                return;
            }
            // The version request is made of □-separated fields, with log.androidID in the second
            // field.
            String sendStr = "talkandroid□" + log.androidID + "□query□name□";
            int len = 0;
            try {
                // The checksum is SYS.crc_r over the GBK bytes, reduced mod 99. Here it is
                // appended between ■ marks without zero padding, so 7 gives "■7■", while the
                // download requests below use "■07■".
                len = SYS.crc_r(sendStr.getBytes(bm), sendStr.getBytes(bm).length);
                len = len % 99;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sendStr = sendStr + "■" + len + "■";
            Log.i(TAG, "sendStr:" + sendStr);
            StartVersion(sendStr);
            return;
        }
        // isSend true asks for the batched "new" format, and every WaitDown call in this class
        // passes true. When the server version is known and at least Constants.SERVER_8665, the
        // sender tag also carries fwq, for example "talkandroid-RS" with the default code.
        String str = "";
        if (type == ImputType.ZL) {
            if (isSend) {
                if ((SysApplication.SERVER_VERSION >= Constants.SERVER_8665) && SysApplication.isSERVER_VERSION) {
                    str = "talkandroid-" + fwq + "□request□goods□new□";
                } else {
                    str = "talkandroid□request□goods□new□";
                }
            } else {
                str = "talkandroid□request□goods□";
            }
        } else if (type == ImputType.GYS) {
            if (isSend) {
                if ((SysApplication.SERVER_VERSION >= Constants.SERVER_8665) && SysApplication.isSERVER_VERSION) {
                    str = "talkandroid-" + fwq + "□request□supplier□new□";
                } else {
                    str = "talkandroid□request□supplier□new□";
                }
            } else {
                str = "talkandroid□request□supplier□";
            }
        } else if (type == ImputType.KH) {
            if (isSend) {
                if ((SysApplication.SERVER_VERSION >= Constants.SERVER_8665) && SysApplication.isSERVER_VERSION) {
                    str = "talkandroid-" + fwq + "□request□customer□new□";
                } else {
                    str = "talkandroid□request□customer□new□";
                }
            } else {
                str = "talkandroid□request□customer□";
            }
        } else if (type == ImputType.CK) {
            if (isSend) {
                if ((SysApplication.SERVER_VERSION >= Constants.SERVER_8665) && SysApplication.isSERVER_VERSION) {
                    str = "talkandroid-" + fwq + "□request□warehouse□new□";
                } else {
                    str = "talkandroid□request□warehouse□new□";
                }
            } else {
                str = "talkandroid□request□warehouse□";
            }
        }
        int len = 0;
        try {
            len = SYS.crc_r(str.getBytes(bm), str.getBytes(bm).length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Worked example: a crc_r result of 1234 gives 1234 % 99 = 46, so the request ends in
        // "■46■". A result of 7 gives "■07■" because of the %02d format.
        len = len % 99;
        str = String.format("%s■%02d■", str, len);
        // StartDwon shows the waiting state and writes only after 2 seconds, which gives a socket
        // opened just above time to report message 6.
        StartDwon(type, str);
    }

    /**
     * Appends the same two-digit mod-99 checksum as WaitDown and writes the request if the socket
     * is alive. Unlike StartDwon it does not check connSuccess, and it drops the request without
     * notice when the socket is gone.
     */
    private void sendRequest(String strRequest) {
        int crcR = 0;
        try {
            crcR = SYS.crc_r(strRequest.getBytes(bm), strRequest.getBytes(bm).length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        crcR %= 99;
        final String str = String.format("%s■%02d■", strRequest, crcR);
        if (lhhSocket != null && lhhSocket.isAlive()) {
            lhhSocket.writeData(str);
        }
    }


    /**
     * Message codes for mHandler. The template branches of onClick send FINISH_TEMPLATE as the
     * literal 110.
     */
    private final static int DOWNLOAD_PROGRESS = 0;// 通知下载进度
    private final static int FINISH_DOWN = 1;
    private final static int ShowWarn = 2; // 显示提示框
    private final static int DOWNLOAD_SEND = 5;
    private final static int FINISH_TEMPLATE = 110;
    private final static int SOLVEZLDR = 206;
    private final static int DOWNLOAD_TIMER = 7;
    private final static int BUTTUN_STATE = 8;
    private static final int IMPUT_PROGRESS = 9;

    /**
     * Main-thread handler for progress rows, button states, dialogs and the requests made by the
     * watchdogs and ToDBThread. setProgressState, setButtonState, ShowWarnStr, downloadSend and
     * downloadTimer post here, so they can be called from the Timer, socket, worker and import
     * threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    // A progress update names one of the four rows by type. Its text reads state,
                    // a tab, then progress/max, for example "downloading\t50/200", and visible
                    // chooses VISIBLE or INVISIBLE for both the bar and the text.
                    String type = msg.getData().getString("type", "");
                    int max = msg.getData().getInt("max");
                    int progress = msg.getData().getInt("progress");
                    String state = msg.getData().getString("state");
                    boolean visible = msg.getData().getBoolean("visible");
                    if (ImputType.ZL.equals(type)) {
                        pb_progress_zl.setMax(max);
                        pb_progress_zl.setProgress(progress);
                        pb_text_zl.setText(state + "\t" + progress + "/" + max);
                        if (visible) {
                            pb_progress_zl.setVisibility(View.VISIBLE);
                            pb_text_zl.setVisibility(View.VISIBLE);
                        } else {
                            pb_progress_zl.setVisibility(View.INVISIBLE);
                            pb_text_zl.setVisibility(View.INVISIBLE);
                        }
                    } else if (ImputType.GYS.equals(type)) {
                        pb_progress_gys.setMax(max);
                        pb_progress_gys.setProgress(progress);
                        pb_text_gys.setText(state + "\t" + progress + "/" + max);
                        if (visible) {
                            pb_progress_gys.setVisibility(View.VISIBLE);
                            pb_text_gys.setVisibility(View.VISIBLE);
                        } else {
                            pb_progress_gys.setVisibility(View.INVISIBLE);
                            pb_text_gys.setVisibility(View.INVISIBLE);
                        }
                    } else if (ImputType.KH.equals(type)) {
                        pb_progress_kh.setMax(max);
                        pb_progress_kh.setProgress(progress);
                        pb_text_kh.setText(state + "\t" + progress + "/" + max);
                        if (visible) {
                            pb_progress_kh.setVisibility(View.VISIBLE);
                            pb_text_kh.setVisibility(View.VISIBLE);
                        } else {
                            pb_progress_kh.setVisibility(View.INVISIBLE);
                            pb_text_kh.setVisibility(View.INVISIBLE);
                        }
                    } else if (ImputType.CK.equals(type)) {
                        pb_progress_ck.setMax(max);
                        pb_progress_ck.setProgress(progress);
                        pb_text_ck.setText(state + "\t" + progress + "/" + max);
                        if (visible) {
                            pb_progress_ck.setVisibility(View.VISIBLE);
                            pb_text_ck.setVisibility(View.VISIBLE);
                        } else {
                            pb_progress_ck.setVisibility(View.INVISIBLE);
                            pb_text_ck.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case ShowWarn:
                    // Shows the trimmed text in a modal prompt with a single confirm button that
                    // does nothing more than close it.
                    String str = msg.getData().getString("warn");
                    str = str.trim();
                    AlertDialog.Builder builder61 = new AlertDialog.Builder(mContext);
                    builder61.setTitle(getString(R.string.sys_prompt)).setMessage(str).setPositiveButton(getString(R.string.sys_confirm), null);
                    builder61.create().show();
                    break;
                case DOWNLOAD_SEND:
                    // DOWNLOAD_SEND only resends a request; MyTimerNew sends it after 30 silent
                    // seconds.
                    String request = msg.getData().getString("request");
                    sendRequest(request);
                    break;
                case DOWNLOAD_TIMER:
                    // DOWNLOAD_TIMER sends the next-batch request and starts a fresh MyTimerNew
                    // for it. ToDBThread passes only the request string, so the type is recovered
                    // from the text.
                    String reqquest = msg.getData().getString("request");
                    sendRequest(reqquest);
                    try {
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeOutTimer = new Timer();
                    // Requests containing □supplier□ map to GYS, □customer□ to KH, □warehouse□ to
                    // CK, and anything else to ZL.
                    MyTimerNew myTimerNew = new MyTimerNew(reqquest.contains("□supplier□") ? ImputType.GYS : reqquest.contains("□customer□") ? ImputType.KH : reqquest.contains("□warehouse□") ? ImputType.CK : ImputType.ZL, reqquest);
                    // The new watchdog ticks every second starting now. It resends at tick 30 and
                    // times out at tick 60, unless a batch resets timerCount before then.
                    timeOutTimer.schedule(myTimerNew, 0, 1000);
                    break;
                case BUTTUN_STATE:
                    // Button states: 0 READY and 3 RETRY enable the button, 1 WAIT and 2
                    // DOWNLOADING disable it, and the tag stores the same number. QueueTimerTask
                    // and the local-import check in onClick both rely on these enabled states.
                    String APP_Type = msg.getData().getString("type");
                    int buttonState = msg.getData().getInt("state");
                    switch (APP_Type) {
                        case ImputType.ZL:
                            switch (buttonState) {
                                case 0:
                                    btn_download_zl.setText(R.string.onlineimput_state_ready);
                                    btn_download_zl.setEnabled(true);
                                    btn_download_zl.setTag(0);
                                    break;
                                case 1:
                                    btn_download_zl.setText(R.string.onlineimput_state_wait);
                                    btn_download_zl.setEnabled(false);
                                    btn_download_zl.setTag(1);
                                    break;
                                case 2:
                                    btn_download_zl.setText(R.string.onlineimput_state_downloading);
                                    btn_download_zl.setEnabled(false);
                                    btn_download_zl.setTag(2);
                                    break;
                                case 3:
                                    btn_download_zl.setText(R.string.onlineimput_state_retry);
                                    btn_download_zl.setEnabled(true);
                                    btn_download_zl.setTag(3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case ImputType.GYS:
                            switch (buttonState) {
                                case 0:
                                    btn_download_gys.setText(R.string.onlineimput_state_ready);
                                    btn_download_gys.setEnabled(true);
                                    btn_download_gys.setTag(0);
                                    break;
                                case 1:
                                    btn_download_gys.setText(R.string.onlineimput_state_wait);
                                    btn_download_gys.setEnabled(false);
                                    btn_download_gys.setTag(1);
                                    break;
                                case 2:
                                    btn_download_gys.setText(R.string.onlineimput_state_downloading);
                                    btn_download_gys.setEnabled(false);
                                    btn_download_gys.setTag(2);
                                    break;
                                case 3:
                                    btn_download_gys.setText(R.string.onlineimput_state_retry);
                                    btn_download_gys.setEnabled(true);
                                    btn_download_gys.setTag(3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case ImputType.KH:
                            switch (buttonState) {
                                case 0:
                                    btn_download_kh.setText(R.string.onlineimput_state_ready);
                                    btn_download_kh.setEnabled(true);
                                    btn_download_kh.setTag(0);
                                    break;
                                case 1:
                                    btn_download_kh.setText(R.string.onlineimput_state_wait);
                                    btn_download_kh.setEnabled(false);
                                    btn_download_kh.setTag(1);
                                    break;
                                case 2:
                                    btn_download_kh.setText(R.string.onlineimput_state_downloading);
                                    btn_download_kh.setEnabled(false);
                                    btn_download_kh.setTag(2);
                                    break;
                                case 3:
                                    btn_download_kh.setText(R.string.onlineimput_state_retry);
                                    btn_download_kh.setEnabled(true);
                                    btn_download_kh.setTag(3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case ImputType.CK:
                            switch (buttonState) {
                                case 0:
                                    btn_download_ck.setText(R.string.onlineimput_state_ready);
                                    btn_download_ck.setEnabled(true);
                                    btn_download_ck.setTag(0);
                                    break;
                                case 1:
                                    btn_download_ck.setText(R.string.onlineimput_state_wait);
                                    btn_download_ck.setEnabled(false);
                                    btn_download_ck.setTag(1);
                                    break;
                                case 2:
                                    btn_download_ck.setText(R.string.onlineimput_state_downloading);
                                    btn_download_ck.setEnabled(false);
                                    btn_download_ck.setTag(2);
                                    break;
                                case 3:
                                    btn_download_ck.setText(R.string.onlineimput_state_retry);
                                    btn_download_ck.setEnabled(true);
                                    btn_download_ck.setTag(3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                case IMPUT_PROGRESS:
                    // Moves the import dialog forward by one per imported row. imputProDia was
                    // created in SolveZldr before the import thread started.
                    imputProDia.incrementProgressBy(1);// 设置进度条的进度加1
                    break;
                case SOLVEZLDR:
                    // Runs on the main thread after zldrThread has stored zldrSign.
                    SolveZldr();
                    break;
                case FINISH_TEMPLATE:
                    // Shows where the template was written, using the filename field set by the
                    // template branch of onClick.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.sys_prompt))
                            .setMessage("模板导出完成\n" + Constants.EXPORT_DIR + File.separator + filename)
                            .setPositiveButton(R.string.sys_confirm, null).create().show();
                    // The MMKV flag EXPORT_REFRESH, which counts as true when unset, turns on the
                    // media scan; the scan runs 500 ms later.
                    if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Tell the media scanner about the new file so that it is
                                // immediately available to the user.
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
                default:
                    break;
            }
        }
    };

    // 接收服务器连接状态及数据
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes come from LHHSocket: 6 means connected, 7 means a connection error, and 17
            // means a received line, stored in the "REC" bundle entry.
            switch (msg.what) {
                case 6://连接成功
                    // StartDwon and StartVersion read connSuccess before writing, and WaitDown
                    // reads it to decide whether to reconnect.
                    connSuccess = true;
                    Log.i(TAG, "connSuccess" + connSuccess);
                    break;
                case 7://连接异常
                    connSuccess = false;
                    Log.i(TAG, "connSuccess" + connSuccess);
                    Toast.makeText(mContext, getString(R.string.download_state_connection_failed), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 17://接收数据
                    try {
                        String recvData = msg.getData().getString("REC");
                        Log.i("接收商品资料", recvData);
                        // The "New" prefixes must be tested first. "talkAndroidPreNew…" also
                        // starts with "talkAndroidPre", so SolveNetData would otherwise treat it
                        // as the old per-record format.
                        if (recvData.startsWith("talkAndroidPreNew") || recvData.startsWith("talkAndroidTranNew") ||
                                recvData.startsWith("talkAndroidPrSNew") || recvData.startsWith("talkAndroidTraSNew") ||
                                recvData.startsWith("talkAndroidPrCNew") || recvData.startsWith("talkAndroidTraCNew") ||
                                recvData.startsWith("talkAndroidPrWNew") || recvData.startsWith("talkAndroidTraWNew")) {
                            //分割数据
                            SolveNetDataNew(recvData);
                        } else {
                            //版本号
                            if (RegexUtil.regex_name(recvData)) {
                                // Replies that match RegexUtil.regex_name are handled as version
                                // answers; any other text goes to the old-format parser.
                                process_name(recvData);
                            } else {
                                //分割数据
                                SolveNetData(recvData);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // An encoding failure while the checksum is computed shows the
                        // validation-error toast, and the message is dropped.
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.data_error_validation), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Watchdog for the old per-record protocol, started at the announcement and ticking once a
     * second. After 30 ticks with no record it flushes what is cached for ZL, KH or CK, shows the
     * timeout and sets RETRY.
     */
    private class MyTimer extends TimerTask {
        private String type = "";

        protected MyTimer(String type) {
            this.type = type;
            // Resets the shared tick counter when the task is built, so the count starts from zero
            // before it is scheduled.
            timerCount = 0;
        }

        @Override
        public void run() {
            Log.i(TAG, "timerCount:" + timerCount);
            if (!isActive) {
                cancel();
                return;
            }
            timerCount++;
            // Worked example: records stop at recvCount 151, the header plus 150 rows. After 30
            // idle ticks the flush runs with currentItem 150 and writes cache keys "zl1" to
            // "zl150".
            if (timerCount >= 30) {
                switch (this.type) {
                    case ImputType.ZL:
                        if (recvCount - 1 > 0) {
                            Log.i(TAG, "recvCount - 1:" + (recvCount - 1));
                            ZLToDB_onlie(recvCount - 1);
                        }
                        break;
                    case ImputType.KH:
                        if (recvCount - 1 > 0) {
                            Log.i(TAG, "recvCount - 1:" + (recvCount - 1));
                            KHToDB_onlie(recvCount - 1);
                        }
                        break;
                    case ImputType.CK:
                        if (recvCount - 1 > 0) {
                            Log.i(TAG, "recvCount - 1:" + (recvCount - 1));
                            StoreToDB_onlie(recvCount - 1);
                        }
                        break;
                }
                // Both counts drop one for the header, so the row shows data records only.
                setProgressState(this.type, recordcount - 1, recvCount - 1,
                        getString(R.string.download_state_timeout), true);
                setButtonState(this.type, 3);
                cancel();
            }
        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        /**
         * Resetting timerCount on cancel means whatever watchdog comes next starts counting from
         * zero.
         */
        @Override
        public boolean cancel() {
            timerCount = 0;
            Log.i(TAG, "MyTimer cancel");
            return super.cancel();
        }

    }

    /**
     * Watchdog for one new-protocol batch request. After 30 silent seconds it resends the stored
     * request through DOWNLOAD_SEND; after 60 it marks the type timed out with RETRY and stops.
     */
    private class MyTimerNew extends TimerTask {
        private String type = "";
        private String str = "";

        protected MyTimerNew(String type, String str) {
            this.type = type;
            this.str = str;
            timerCount = 0;
        }

        @Override
        public void run() {
            Log.i(TAG, "timerCount:" + timerCount);
            if (!isActive) {
                cancel();
                return;
            }
            timerCount++;
            // The test is == 30, so the resend happens once; ticks 31 to 59 only count up.
            if (timerCount == 30) {
                downloadSend(str);
            } else if (timerCount >= 60) {
                // Unlike MyTimer, this watchdog flushes nothing, because ToDBThread writes each
                // batch as soon as it arrives.
                setProgressState(type, recordcount, recvCount,
                        getString(R.string.download_state_timeout), true);
                setButtonState(type, 3);
                cancel();
            }

        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        @Override
        public boolean cancel() {
            timerCount = 0;
            Log.i(TAG, "MyTimerNew cancel");
            return super.cancel();
        }

    }

    /**
     * 检查版本号
     */
    public void process_name(String result) {
        // Only a reply that passes calibration_name changes the version. A reply that passes the
        // check but cannot be parsed still marks the version as known, with the value 0.
        Log.e(TAG, "校验:" + result);
        if (calibration_name(result)) {
            int version = 0;
            String strs[];
            try {
                strs = SYS.splitString(result, "□");
                Log.i(TAG, "buf.length:" + strs.length);
                if (strs.length >= 5) {
                    // Field 3 with its dots removed becomes the version number, so "1.2.3" gives
                    // 123. A reply with fewer than 5 □-separated fields leaves the version at 0.
                    version = Integer.parseInt(strs[3].replace(".", ""));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The version is stored both in SharedPreferences and in SysApplication. WaitDown
            // compares it with Constants.SERVER_8665 and stops sending further version queries.
            SPUtil.putAndApply(mContext, "SERVER_VERSION", version);
            SysApplication.SERVER_VERSION = version;
            SysApplication.isSERVER_VERSION = true;
            Log.i(TAG, "SERVER_VERSION：" + version);
        }
    }

    /**
     * 校验版本号应答
     */
    private boolean calibration_name(String str) {
        // A reply is valid when the text before its first ■ contains "talkname□", then
        // log.androidID, then "□", and the number after that ■ equals crc_r of that text mod 99. A
        // missing field or a parse error returns false.
        String sqlString = new String();
        sqlString = String.format("talkname%s%s%s", "□", log.androidID, "□");
        if (SYS.indexofString(str, sqlString)) {
            String strs[] = SYS.splitString(str, "■");
            // Searching the text before ■ again confirms that the tag lies inside the checksummed
            // part, not only somewhere in the full reply.
            if (!SYS.indexofString(strs[0].trim(), sqlString)) {
                return false;
            }
            int len = 0;
            try {
                len = SYS.crc_r(strs[0].getBytes(bm), strs[0].getBytes(bm).length);
                len = len % 99;
                if (len == Integer.parseInt(strs[1].trim())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Handles the batched "New" protocol for all four types. An announcement (Pre/PrS/PrC/PrW)
     * carries the total and the Base64 column titles, which are saved as the type's header. A
     * batch (Tran/TraS/TraC/TraW) carries comma-separated records that are decoded into ACache,
     * and their ids go to ToDBThread.
     */
    private void SolveNetDataNew(String str) throws UnsupportedEncodingException {
        if (!(str.startsWith("talkAndroidPreNew") || str.startsWith("talkAndroidTranNew") ||
                str.startsWith("talkAndroidPrSNew") || str.startsWith("talkAndroidTraSNew") ||
                str.startsWith("talkAndroidPrCNew") || str.startsWith("talkAndroidTraCNew") ||
                str.startsWith("talkAndroidPrWNew") || str.startsWith("talkAndroidTraWNew"))) {
            return;
        }
        // A message is text, ■, checksum, ■. The checksum must equal crc_r of the text's GBK bytes
        // mod 99; on a mismatch a toast shows the computed value, and a missing or non-numeric
        // checksum is caught. Either way the message is dropped.
        String[] debugStrings = SYS.splitString(str.trim(), "■");
        try {
            int len = SYS.crc_r(debugStrings[0].getBytes(bm), debugStrings[0].getBytes(bm).length);
            len = len % 99;
            if (len != Integer.parseInt(debugStrings[1])) {
                Toast.makeText(mContext, debugStrings[0] + ":" + String.valueOf(len) + getString(R.string.data_error_validation), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String strs[];
        //商品
        if (str.startsWith("talkAndroidPreNew")) {
            // Field 1 of the □-split text is the record total, so "talkAndroidPreNew□350□…" sets
            // recordcount to 350 and starts accepting batches.
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            recordcount = 0;
            recvCount = 0;
            timerCount = 0;
            isDownloading = true;
            recordcount = TranNum;
            // A total of 0 shows "no data" and returns the button to READY at once, which lets
            // QueueTimerTask move on. Any other total shows DOWNLOADING.
            if (TranNum == 0) {
                setProgressState(ImputType.ZL, TranNum, 0, getString(R.string.download_state_nodata), true);
                setButtonState(ImputType.ZL, 0);
            } else {
                setProgressState(ImputType.ZL, TranNum, 0, getString(R.string.download_state_downloging), true);
                setButtonState(ImputType.ZL, 2);
            }
            String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
            HashMap<Integer, String> map = new HashMap<>();
            //解码
            map.put(0, Base64Util.decode(tempINF[2].trim()));
            map.put(1, Base64Util.decode(tempINF[3].trim()));
            map.put(2, Base64Util.decode(tempINF[4].trim()));
            map.put(3, Base64Util.decode(tempINF[5].trim()));
            map.put(4, Base64Util.decode(tempINF[6].trim()));
            map.put(5, Base64Util.decode(tempINF[7].trim()));
            map.put(6, Base64Util.decode(tempINF[8].trim()));
            map.put(7, Base64Util.decode(tempINF[9].trim()));
            map.put(8, Base64Util.decode(tempINF[10].trim()));
            map.put(9, Base64Util.decode(tempINF[11].trim()));
            map.put(10, Base64Util.decode(tempINF[12].trim()));
            // Fields 2 to 12 hold the 11 goods column titles. They are Base64-decoded into keys 0
            // to 10 and stored as the JBZL title through ZLDao.
            ZLDao zlDao = new ZLDao(mContext);
            zlDao.insertJBZLTitle(map);
        } else if (str.startsWith("talkAndroidTranNew")) {
            // A batch is used only after an announcement has set isDownloading. Each accepted
            // batch resets the watchdog counter.
            if (isDownloading) {
                timerCount = 0;
                // Records are separated by commas and fields within a record by □. For goods,
                // fields 1 to 11 are the columns and field 12 is either the literal "end" or the
                // Base64 form of the record id.
                String[] infArray = SYS.splitString(debugStrings[0].trim(), ",");
                ArrayList<String> tempList = new ArrayList<>();
                for (String temp : infArray) {
                    strs = SYS.splitString(temp.trim(), "□");
                    HashMap<Integer, String> map = new HashMap<>();
                    map.put(0, Base64Util.decode(strs[1].trim()));
                    map.put(1, Base64Util.decode(strs[2].trim()));
                    map.put(2, Base64Util.decode(strs[3].trim()));
                    map.put(3, Base64Util.decode(strs[4].trim()));
                    map.put(4, Base64Util.decode(strs[5].trim()));
                    map.put(5, Base64Util.decode(strs[6].trim()));
                    map.put(6, Base64Util.decode(strs[7].trim()));
                    map.put(7, Base64Util.decode(strs[8].trim()));
                    map.put(8, Base64Util.decode(strs[9].trim()));
                    map.put(9, Base64Util.decode(strs[10].trim()));
                    map.put(10, Base64Util.decode(strs[11].trim()));
                    // The end record is cached under "zlnewend" and listed like an id, so
                    // ToDBThread saves it too and then reports completion instead of asking for
                    // more.
                    if ("end".equals(strs[12].trim())) {
                        isEnd = true;
                        System.out.println("end inf:" + temp.trim());
                        mCache.put("zlnew" + strs[12].trim(), map);
                        tempList.add(strs[12].trim());
                    } else {
                        // A non-end id must decode to an integer. Otherwise the record is logged
                        // and left out of the batch, so it is neither cached nor saved.
                        try {
                            String item = Base64Util.decode(strs[12].trim());
                            Integer.parseInt(item);
                            mCache.put("zlnew" + item, map);
                            tempList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("bad id" + temp.trim());
                        }
                    }
                }
                // The whole batch goes to ToDBThread together with the end flag. The next request
                // is sent only after ToDBThread has saved this batch, so only one batch is in
                // flight at a time.
                if (isEnd) {
                    mToDBThread.sendMessage(ImputType.ZL, tempList, true);
                } else {
                    mToDBThread.sendMessage(ImputType.ZL, tempList, false);
                }
            }
        }

        //供应商
        else if (str.startsWith("talkAndroidPrSNew")) {
            // Supplier announcement: the count is in field 1 and 12 titles are in fields 2 to 13,
            // stored through GYSDao.
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            recordcount = 0;
            recvCount = 0;
            timerCount = 0;
            isDownloading = true;
            recordcount = TranNum;
            if (TranNum == 0) {
                setProgressState(ImputType.GYS, TranNum, 0, getString(R.string.download_state_nodata), true);
                setButtonState(ImputType.GYS, 0);
            } else {
                setProgressState(ImputType.GYS, TranNum, 0, getString(R.string.download_state_downloging), true);
                setButtonState(ImputType.GYS, 2);
            }
            String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
            HashMap<Integer, String> map = new HashMap<>();
            //解码
            map.put(0, Base64Util.decode(tempINF[2].trim()));
            map.put(1, Base64Util.decode(tempINF[3].trim()));
            map.put(2, Base64Util.decode(tempINF[4].trim()));
            map.put(3, Base64Util.decode(tempINF[5].trim()));
            map.put(4, Base64Util.decode(tempINF[6].trim()));
            map.put(5, Base64Util.decode(tempINF[7].trim()));
            map.put(6, Base64Util.decode(tempINF[8].trim()));
            map.put(7, Base64Util.decode(tempINF[9].trim()));
            map.put(8, Base64Util.decode(tempINF[10].trim()));
            map.put(9, Base64Util.decode(tempINF[11].trim()));
            map.put(10, Base64Util.decode(tempINF[12].trim()));
            map.put(11, Base64Util.decode(tempINF[13].trim()));
            //供应商属性 0 供应商编号；1供应商名；2拼音；3电话；4联系人；5联系人电话；6期初欠款；7邮箱；8QQ号；9微信号；10备注；11地址
            GYSDao gysDao = new GYSDao(mContext);
            gysDao.insertGYSTitle(map);
        } else if (str.startsWith("talkAndroidTraSNew")) {
            if (isDownloading) {
                timerCount = 0;
                String[] infArray = SYS.splitString(debugStrings[0].trim(), ",");
                ArrayList<String> tempList = new ArrayList<>();
                for (String temp : infArray) {
                    // Supplier records have 12 columns in fields 1 to 12 and the id or "end" in
                    // field 13, cached under "gysnew".
                    strs = SYS.splitString(temp.trim(), "□");
                    HashMap<Integer, String> map = new HashMap<>();
                    map.put(0, Base64Util.decode(strs[1].trim()));
                    map.put(1, Base64Util.decode(strs[2].trim()));
                    map.put(2, Base64Util.decode(strs[3].trim()));
                    map.put(3, Base64Util.decode(strs[4].trim()));
                    map.put(4, Base64Util.decode(strs[5].trim()));
                    map.put(5, Base64Util.decode(strs[6].trim()));
                    map.put(6, Base64Util.decode(strs[7].trim()));
                    map.put(7, Base64Util.decode(strs[8].trim()));
                    map.put(8, Base64Util.decode(strs[9].trim()));
                    map.put(9, Base64Util.decode(strs[10].trim()));
                    map.put(10, Base64Util.decode(strs[11].trim()));
                    map.put(11, Base64Util.decode(strs[12].trim()));
                    if ("end".equals(strs[13].trim())) {
                        isEnd = true;
                        System.out.println("end inf:" + temp.trim());
                        mCache.put("gysnew" + strs[13].trim(), map);
                        tempList.add(strs[13].trim());
                    } else {
                        try {
                            String item = Base64Util.decode(strs[13].trim());
                            Integer.parseInt(item);
                            mCache.put("gysnew" + item, map);
                            tempList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("bad id" + temp.trim());
                        }
                    }
                }
                if (isEnd) {
                    mToDBThread.sendMessage(ImputType.GYS, tempList, true);
                } else {
                    mToDBThread.sendMessage(ImputType.GYS, tempList, false);
                }
            }
        }
        //客户
        else if (str.startsWith("talkAndroidPrCNew")) {
            // Customer announcement: 12 titles in fields 2 to 13, stored through KHDao.
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            recordcount = 0;
            recvCount = 0;
            timerCount = 0;
            isDownloading = true;
            recordcount = TranNum;
            if (TranNum == 0) {
                setProgressState(ImputType.KH, TranNum, 0, getString(R.string.download_state_nodata), true);
                setButtonState(ImputType.KH, 0);
            } else {
                setProgressState(ImputType.KH, TranNum, 0, getString(R.string.download_state_downloging), true);
                setButtonState(ImputType.KH, 2);
            }
            String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
            HashMap<Integer, String> map = new HashMap<>();
            //解码
            map.put(0, Base64Util.decode(tempINF[2].trim()));
            map.put(1, Base64Util.decode(tempINF[3].trim()));
            map.put(2, Base64Util.decode(tempINF[4].trim()));
            map.put(3, Base64Util.decode(tempINF[5].trim()));
            map.put(4, Base64Util.decode(tempINF[6].trim()));
            map.put(5, Base64Util.decode(tempINF[7].trim()));
            map.put(6, Base64Util.decode(tempINF[8].trim()));
            map.put(7, Base64Util.decode(tempINF[9].trim()));
            map.put(8, Base64Util.decode(tempINF[10].trim()));
            map.put(9, Base64Util.decode(tempINF[11].trim()));
            map.put(10, Base64Util.decode(tempINF[12].trim()));
            map.put(11, Base64Util.decode(tempINF[13].trim()));
            KHDao khDao = new KHDao(mContext);
            khDao.insertKHTitle(map);
        } else if (str.startsWith("talkAndroidTraCNew")) {
            if (isDownloading) {
                timerCount = 0;
                String[] infArray = SYS.splitString(debugStrings[0].trim(), ",");
                ArrayList<String> tempList = new ArrayList<>();
                for (String temp : infArray) {
                    // Customer records have 12 columns in fields 1 to 12 and the id or "end" in
                    // field 13, cached under "khnew".
                    strs = SYS.splitString(temp.trim(), "□");
                    HashMap<Integer, String> map = new HashMap<>();
                    map.put(0, Base64Util.decode(strs[1].trim()));
                    map.put(1, Base64Util.decode(strs[2].trim()));
                    map.put(2, Base64Util.decode(strs[3].trim()));
                    map.put(3, Base64Util.decode(strs[4].trim()));
                    map.put(4, Base64Util.decode(strs[5].trim()));
                    map.put(5, Base64Util.decode(strs[6].trim()));
                    map.put(6, Base64Util.decode(strs[7].trim()));
                    map.put(7, Base64Util.decode(strs[8].trim()));
                    map.put(8, Base64Util.decode(strs[9].trim()));
                    map.put(9, Base64Util.decode(strs[10].trim()));
                    map.put(10, Base64Util.decode(strs[11].trim()));
                    map.put(11, Base64Util.decode(strs[12].trim()));
                    if ("end".equals(strs[13].trim())) {
                        isEnd = true;
                        System.out.println("end inf:" + temp.trim());
                        mCache.put("khnew" + strs[13].trim(), map);
                        tempList.add(strs[13].trim());
                    } else {
                        try {
                            String item = Base64Util.decode(strs[13].trim());
                            Integer.parseInt(item);
                            mCache.put("khnew" + item, map);
                            tempList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("bad id" + temp.trim());
                        }
                    }
                }
                if (isEnd) {
                    mToDBThread.sendMessage(ImputType.KH, tempList, true);
                } else {
                    mToDBThread.sendMessage(ImputType.KH, tempList, false);
                }
            }
        }
        //仓库
        else if (str.startsWith("talkAndroidPrWNew")) {
            // Warehouse announcement: only 2 titles, name and address, in fields 2 and 3.
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            recordcount = 0;
            recvCount = 0;
            timerCount = 0;
            isDownloading = true;
            recordcount = TranNum;
            if (TranNum == 0) {
                setProgressState(ImputType.CK, TranNum, 0, getString(R.string.download_state_nodata), true);
                setButtonState(ImputType.CK, 0);
            } else {
                setProgressState(ImputType.CK, TranNum, 0, getString(R.string.download_state_downloging), true);
                setButtonState(ImputType.CK, 2);
            }
            String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
            HashMap<Integer, String> map = new HashMap<>();
            //解码
            map.put(0, Base64Util.decode(tempINF[2].trim()));
            map.put(1, Base64Util.decode(tempINF[3].trim()));
            //属性 0 名称 1 地址
            StoreDao storeDao = new StoreDao(mContext);
            storeDao.insertSTORETitle(map);
        } else if (str.startsWith("talkAndroidTraWNew")) {
            if (isDownloading) {
                timerCount = 0;
                String[] infArray = SYS.splitString(debugStrings[0].trim(), ",");
                ArrayList<String> tempList = new ArrayList<>();
                for (String temp : infArray) {
                    // Warehouse records have the name and address in fields 1 and 2 and the id or
                    // "end" in field 3, cached under "cknew".
                    strs = SYS.splitString(temp.trim(), "□");
                    HashMap<Integer, String> map = new HashMap<>();
                    map.put(0, Base64Util.decode(strs[1].trim()));
                    map.put(1, Base64Util.decode(strs[2].trim()));
                    if ("end".equals(strs[3].trim())) {
                        isEnd = true;
                        System.out.println("end inf:" + temp.trim());
                        mCache.put("cknew" + strs[3].trim(), map);
                        tempList.add(strs[3].trim());
                    } else {
                        try {
                            String item = Base64Util.decode(strs[3].trim());
                            Integer.parseInt(item);
                            mCache.put("cknew" + item, map);
                            tempList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("bad id" + temp.trim());
                        }
                    }
                }
                if (isEnd) {
                    mToDBThread.sendMessage(ImputType.CK, tempList, true);
                } else {
                    mToDBThread.sendMessage(ImputType.CK, tempList, false);
                }
            }
        }
    }

    /**
     * Handles the older per-record protocol. An announcement carries the total and starts a
     * MyTimer watchdog, then each record message carries one row as plain □-separated fields.
     * Record 1 is the column header, and the rest are cached as "zl1", "zl2" and so on, flushed
     * every SAVE_COUNT records and at the last one.
     */
    private void SolveNetData(String str) throws UnsupportedEncodingException {
        // Any text that does not start with talkAndroid is ignored.
        if (!str.startsWith("talkAndroid")) {
            return;
        }
        String[] debugStrings = SYS.splitString(str.trim(), "■");
        int len = SYS.crc_r(debugStrings[0].getBytes(bm), debugStrings[0].getBytes(bm).length);
        len = len % 99;
        if (len != Integer.parseInt(debugStrings[1])) {
            Toast.makeText(mContext, debugStrings[0] + ":" + String.valueOf(len) + getString(R.string.data_error_validation), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String strs[];
        //商品
        if (str.startsWith("talkAndroidPre")) {
            timerCount = 0;
            isDownloading = true;
            // WaitDown already cancelled any earlier timeOutTimer before the request went out;
            // this creates the watchdog for the reply that follows.
            timeOutTimer = new Timer();
            MyTimer myTimer = new MyTimer(ImputType.ZL);
            timeOutTimer.schedule(myTimer, 0, 1000);
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            // recordcount counts the header too, so an announced total of 3 means 4 expected
            // records, the first one being the header.
            recordcount = TranNum + 1;
            Log.e("接收商品资料", "recordcount:" + recordcount);
            recvCount = 0;
            zllist = new LinkedList<>();
            pb_progress_zl.setVisibility(View.VISIBLE);
            pb_text_zl.setVisibility(View.VISIBLE);
            setProgressState(ImputType.ZL, TranNum, 0, getString(R.string.download_state_downloging), true);
            setButtonState(ImputType.ZL, 2);
        } else if (str.startsWith("talkAndroidTran")) {
            if (isDownloading) {
                timerCount = 0;
                Log.e("接收商品资料", str);
                // recvCount is incremented before it is used, so the first record, the header,
                // shows progress 0 out of recordcount - 1.
                setProgressState(ImputType.ZL, recordcount - 1, ++recvCount - 1,
                        getString(R.string.download_state_downloging), true);
                String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
                HashMap<Integer, String> map = new HashMap<>();
                map.put(0, tempINF[1].trim());
                map.put(1, tempINF[2].trim());
                map.put(2, tempINF[3].trim());
                map.put(3, tempINF[4].trim());
                map.put(4, tempINF[5].trim());
                map.put(5, tempINF[6].trim());
                map.put(6, tempINF[7].trim());
                map.put(7, tempINF[8].trim());
                map.put(8, tempINF[9].trim());
                map.put(9, tempINF[10].trim());
                map.put(10, tempINF[11].trim());
                //第一条为表头
                if (recvCount == 1) {
                    // Record 1 is the header and is saved as the JBZL title. If it is also the
                    // last record, meaning the total was 0, the download ends at once with "no
                    // data" and READY.
                    currentItem_zl = recvCount - 1;
                    ZLDao zlDao = new ZLDao(mContext);
                    zlDao.insertJBZLTitle(map);
                    if (recvCount == recordcount) {
                        setProgressState(ImputType.ZL, 0, 0, getString(R.string.download_state_nodata), true);
                        setButtonState(ImputType.ZL, 0);
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }
                        ShowWarnStr(getString(R.string.UpGoods_ok)
                                + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                    }
                } else if (recvCount >= recordcount) {
                    //最后一条记录
                    mCache.put("zl" + (recvCount - 1), map);
                    // For the last record, the row is cached and then flushed with currentItem set
                    // to its index. With 3 data records, recvCount 4 caches "zl3" and flushes keys
                    // -196 to 3, of which only "zl1" to "zl3" exist.
                    ZLToDB_onlie(currentItem_zl = recvCount - 1);
                    setProgressState(ImputType.ZL, recordcount - 1, recvCount - 1,
                            getString(R.string.download_state_completion), true);
                    setButtonState(ImputType.ZL, 0);
                    try {
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShowWarnStr(getString(R.string.UpGoods_ok)
                            + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                } else {
                    mCache.put("zl" + (recvCount - 1), map);
                    // A flush runs every SAVE_COUNT data records: at index 200 the window is keys
                    // 1 to 200, and at 400 it is keys 201 to 400. isSaving skips a boundary while
                    // an earlier flush is still writing.
                    if (((recvCount - 1) % SAVE_COUNT == 0) && !isSaving) {
                        isSaving = true;
                        currentItem_zl = recvCount - 1;
                        Log.i(TAG, "post ZLToDB_onlie");
                        ZLToDB_onlie(currentItem_zl);
                    }
                }
            }
        }
        //客户
        else if (str.startsWith("talkAndroidPrC")) {
            timerCount = 0;
            isDownloading = true;
            timeOutTimer = new Timer();
            MyTimer myTimer = new MyTimer(ImputType.KH);
            timeOutTimer.schedule(myTimer, 0, 1000);
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.valueOf(infs[1]);
            recordcount = TranNum + 1;
            recvCount = 0;
            Log.e("接收客户资料", "recordcount:" + recordcount);
            zllist = new LinkedList<>();
            pb_progress_kh.setVisibility(View.VISIBLE);
            pb_text_kh.setVisibility(View.VISIBLE);
            setProgressState(ImputType.KH, TranNum, 0, getString(R.string.download_state_downloging), true);
            setButtonState(ImputType.KH, 2);
        } else if (str.startsWith("talkAndroidTraC")) {
            if (isDownloading) {
                timerCount = 0;
                Log.e("接收客户资料", str);
                setProgressState(ImputType.KH, recordcount - 1, ++recvCount - 1,
                        getString(R.string.download_state_downloging), true);
                // Customer records have no fixed width. Every field after the prefix is copied, so
                // map key i holds field i + 1.
                strs = SYS.splitString(debugStrings[0], "□");
                HashMap<Integer, String> map = new HashMap<>();
                for (int i = 0; i < strs.length - 1; i++) {
                    map.put(i, strs[i + 1].trim());
                }
                //第一条为表头
                if (recvCount == 1) {
                    currentItem_kh = recvCount - 1;
                    KHDao khDao = new KHDao(mContext);
                    khDao.insertKHTitle(map);
                    if (recvCount == recordcount) {
                        setProgressState(ImputType.KH, 0, 0, getString(R.string.download_state_nodata), true);
                        setButtonState(ImputType.KH, 0);
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }
                        ShowWarnStr(getString(R.string.UpCustomer_ok)
                                + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                    }
                } else if (recvCount >= recordcount) {
                    //最后一条记录
                    mCache.put("kh" + (recvCount - 1), map);
                    KHToDB_onlie(currentItem_kh = recvCount - 1);
                    setProgressState(ImputType.KH, recordcount - 1, recvCount - 1,
                            getString(R.string.download_state_completion), true);
                    setButtonState(ImputType.KH, 0);
                    try {
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShowWarnStr(getString(R.string.UpCustomer_ok)
                            + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                } else {
                    mCache.put("kh" + (recvCount - 1), map);
                    if (((recvCount - 1) % SAVE_COUNT == 0) && !isSaving) {
                        isSaving = true;
                        currentItem_kh = recvCount - 1;
                        Log.i(TAG, "post KHToDB_onlie");
                        KHToDB_onlie(currentItem_kh);
                    }
                }
            }
        }
        //仓库
        else if (str.startsWith("talkAndroidPrW")) {
            timerCount = 0;
            isDownloading = true;
            timeOutTimer = new Timer();
            MyTimer myTimer = new MyTimer(ImputType.CK);
            timeOutTimer.schedule(myTimer, 0, 1000);
            String infs[] = SYS.splitString(debugStrings[0].trim(), "□");
            int TranNum = Integer.parseInt(infs[1]);
            recordcount = TranNum + 1;
            Log.e("接收仓库资料", "recordcount:" + recordcount);
            recvCount = 0;
            zllist = new LinkedList<>();
            pb_progress_ck.setVisibility(View.VISIBLE);
            pb_text_ck.setVisibility(View.VISIBLE);
            setProgressState(ImputType.CK, TranNum, 0, getString(R.string.download_state_downloging), true);
            setButtonState(ImputType.CK, 2);
        } else if (str.startsWith("talkAndroidTraW")) {
            if (isDownloading) {
                timerCount = 0;
                Log.e("接收仓库信息", str);
                setProgressState(ImputType.CK, recordcount - 1, ++recvCount - 1,
                        getString(R.string.download_state_downloging), true);
                String tempINF[] = SYS.splitString(debugStrings[0].trim(), "□");
                HashMap<Integer, String> map = new HashMap<>();
                // Warehouse records keep only fields 1 and 2, the name and the address.
                map.put(0, tempINF[1].trim());
                map.put(1, tempINF[2].trim());
                //属性 0 名称 1 地址
                //第一条为表头
                if (recvCount == 1) {
                    currentItem_ck = recvCount - 1;
                    StoreDao storeDao = new StoreDao(mContext);
                    storeDao.insertSTORETitle(map);
                    if (recvCount == recordcount) {
                        setProgressState(ImputType.CK, 0, 0, getString(R.string.download_state_nodata), true);
                        setButtonState(ImputType.CK, 0);
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }
                        ShowWarnStr(getString(R.string.UpStore_ok)
                                + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                    }
                } else if (recvCount >= recordcount) {
                    //最后一条记录
                    mCache.put("ck" + (recvCount - 1), map);
                    StoreToDB_onlie(currentItem_ck = recvCount - 1);
                    setProgressState(ImputType.CK, recordcount - 1, recvCount - 1,
                            getString(R.string.download_state_completion), true);
                    setButtonState(ImputType.CK, 0);
                    try {
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShowWarnStr(getString(R.string.UpStore_ok)
                            + getString(R.string.data_total) + (recordcount - 1) + getString(R.string.data_a));
                } else {
                    mCache.put("ck" + (recvCount - 1), map);
                    if (((recvCount - 1) % SAVE_COUNT == 0) && !isSaving) {
                        isSaving = true;
                        currentItem_ck = recvCount - 1;
                        Log.i(TAG, "post StoreToDB_onlie");
                        StoreToDB_onlie(currentItem_ck);
                    }
                }
            }

        }

    }

    /**
     * Posts DOWNLOAD_SEND so the resend runs on the main thread. MyTimerNew calls it from the
     * Timer thread.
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
     * Posts DOWNLOAD_TIMER from ToDBThread so that the next request and its new watchdog start on
     * the main thread.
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
     * Shows the waiting state, then after 2 seconds writes the request if the socket is alive and
     * connected. Otherwise, one second later, it shows the connection failure with RETRY and a
     * toast. The delay gives a socket opened just before in WaitDown time to report message 6.
     */
    private void StartDwon(final String type, final String str) {
        Log.e("查询指令", str);
        setProgressState(type, 0, 0, getString(R.string.download_state_getdata), true);
        setButtonState(type, 1);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lhhSocket != null && lhhSocket.isAlive() && connSuccess) {
                    lhhSocket.writeData(str);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgressState(type, 0, 0, getString(R.string.download_state_connection_failed), true);
                            setButtonState(type, 3);
                            Toast.makeText(mContext, getString(R.string.ServerNotOnline), Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);

                }
            }
        }, 2000);
    }

    /**
     * Sends the version query after 1 second if the socket is connected, then calls
     * SysApplication.time_up1. When it is not connected, nothing is sent and no error is shown.
     */
    private void StartVersion(final String str) {
        Log.e("查询指令", str);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lhhSocket != null && lhhSocket.isAlive() && connSuccess) {
                    lhhSocket.writeData(str);
                    SysApplication.time_up1();
                }
            }
        }, 1000);
    }

    /**
     * Lets the import threads and the download handlers raise the prompt dialog by posting a
     * ShowWarn message to mHandler.
     */
    private void ShowWarnStr(String str) {
        Message msg = new Message();
        msg.what = ShowWarn;
        Bundle bundle = new Bundle();
        str = str.trim();
        bundle.putString("warn", str);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Horizontal progress dialog created in SolveZldr for a local import. The import threads move
     * it forward through IMPUT_PROGRESS and dismiss it at the end.
     */
    private ProgressDialog imputProDia;

    /**
     * Runs zldr on its own thread, which keeps the file reading off the main thread. zldrSign is
     * written before SOLVEZLDR is sent, so SolveZldr sees the new code.
     */
    class zldrThread extends Thread {
        @Override
        public void run() {
            zldrSign = zldr();
            mHandler.sendEmptyMessage(SOLVEZLDR);
        }
    }

    /**
     * Created once from initData and reused for every file check.
     */
    private void initMyDialog() {
        myDialog1 = new ProgressDialog(mContext);
        myDialog1.setTitle(getString(R.string.data_prompt));
        myDialog1.setMessage(getString(R.string.data_wait));
        //点击后无法取消
        myDialog1.setCancelable(false);
    }

    /**
     * 选择文件
     */
    private void showFileChooser() {
        // Request code 1 is the code onActivityResult handles. The chooser activity returns the
        // picked path as the "filepath" extra.
        Intent intent = new Intent(mContext,
                Explorer_TestActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the chooser counts as a file choice; any other result leaves all
        // fields unchanged.
        if (resultCode == 2) {
            switch (requestCode) {
                case 1:
                    filepath = data.getStringExtra("filepath");
                    // Both file fields get the same fixed value first. After the extension check,
                    // only the one matching the suffix holds the picked path, and zldr's existence
                    // test chooses the reader from that.
                    filetxt = "lhh666";
                    fileexcel = "lhh666";

                    // The test is a plain suffix check for "txt" or "xls" with no dot, so an .xlsx
                    // file is refused.
                    if (!filepath.endsWith("txt") && (!filepath.endsWith("xls"))) {
                        Toast.makeText(mContext, getString(R.string.data_error_file), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (filepath.endsWith("txt")) {
                            filetxt = filepath;
                        } else {
                            fileexcel = filepath;
                        }
                    }

                    // All four types run the same check thread. The type matters only later,
                    // inside zldr and SolveZldr.
                    switch (inputFileType) {
                        case ImputType.ZL:
                            myDialog1.show();
                            zldrThread zldr = new zldrThread();
                            zldr.start();
                            break;
                        case ImputType.KH:
                            myDialog1.show();
                            zldr = new zldrThread();
                            zldr.start();
                            break;
                        case ImputType.GYS:
                            myDialog1.show();
                            zldr = new zldrThread();
                            zldr.start();
                            break;
                        case ImputType.CK:
                            myDialog1.show();
                            zldr = new zldrThread();
                            zldr.start();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    // 检查导入文件
    // 0读取文件失败 1读取文件成功 2格式有错 3表格为空 4、5表格读取出错
    private int zldr() {
        // Returns 1 when the header's column count fits inputFileType and 2 when it does not. It
        // returns 0 when the text is empty or neither path exists, and 3, 4 or 5 for an empty or
        // error-marked Excel sheet. Along the way it fills inf or zllist and sets iszlExcel.
        Integer check_obj = 0;
        int size = 0;
        iszlExcel = false;
        // filetxt is tried first. It points at an existing file only when the picked file ended in
        // txt.
        file = new File(filetxt);
        if (!file.exists()) {
            file = new File(fileexcel);
            if (file.exists()) {
                // WriteReadExcl.readExcel gives one HashMap per row, keyed by column index, and
                // row 0 is the header.
                zllist = new LinkedList<>(WriteReadExcl.readExcel(fileexcel));
                size = 1;
                if (zllist.size() == 0) {
                    return 3;
                }
                // The reader's error markers arrive in the first cell of the first row and map to
                // return codes 4 and 5.
                if (zllist.get(0).get(check_obj).equals("lhhError")) {
                    return 4;
                }
                if (zllist.get(0).get(check_obj).equals("lhhError2")) {
                    return 5;
                }
                //根据导入类型确定格式
                int len = 0;
                HashMap<Integer, String> mymap = zllist.get(0);
                // Only non-empty header cells count. A supplier sheet with 12 title cells, one of
                // them blank, gives 11 and fails the check with code 2.
                for (int i = 0; i < mymap.size(); i++) {
                    if (!mymap.get(i).isEmpty()) len++;
                }
                switch (inputFileType) {
                    case ImputType.ZL:
                        if (len != 11) {
                            size = 2;
                        }
                        break;
                    case ImputType.GYS:
                        if (len != 12) {
                            size = 2;
                        }
                        break;
                    case ImputType.KH:
                        if (len != 12) {
                            size = 2;
                        }
                        break;
                    case ImputType.CK:
                        if (len != 2) {
                            size = 2;
                        }
                        break;
                    default:
                        break;
                }
                iszlExcel = true;
            }

        } else {
            String Text_of_output = new String();
            Text_of_output = WriteReadSD.read(filetxt);
            // A text file that is empty after trimming returns 0 before inf is set.
            if (Text_of_output.trim().length() == 0) {
                return 0;
            }
            inf = new String[0];
            // The whole text is trimmed and split on "\n". A line ending in CRLF keeps its "\r",
            // which the trim of the header line removes before the tab split.
            inf = SYS.splitString(Text_of_output.trim(), "\n");
            String strs[];
            // The header is split on tabs, and its cell count must be 11 for goods, 12 for
            // suppliers and customers, and 2 for warehouses.
            strs = SYS.splitString(inf[0].trim(), "\t");
            switch (inputFileType) {
                case ImputType.ZL:
                    if (strs.length != 11) {
                        size = 2;
                    } else {
                        size = 1;
                    }
                    break;
                case ImputType.GYS:
                    if (strs.length != 12) {
                        size = 2;
                    } else {
                        size = 1;
                    }
                    break;
                case ImputType.KH:
                    if (strs.length != 12) {
                        size = 2;
                    } else {
                        size = 1;
                    }
                    break;
                case ImputType.CK:
                    if (strs.length != 2) {
                        size = 2;
                    } else {
                        size = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        return size;
    }

    /**
     * Button state numbers. setButtonState callers and the BUTTUN_STATE switch use them as
     * literals 0 to 3.
     */
    private final static int READY          = 0;
    private final static int WAIT           = 1;
    private final static int DOWNLOADING    = 2;
    private final static int RETRY          = 3;

    public final static int Down_Online = 0;
    public final static int Down_Local = 1;

    /**
     * Packs a progress update into a DOWNLOAD_PROGRESS message, so it can be called from the
     * Timer, socket, worker and import threads. The views change when mHandler handles the
     * message.
     */
    private void setProgressState(final String type, final int max, final int progress,
                                  final String state, final boolean visible) {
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
     * Packs a button state (0 to 3) into a BUTTUN_STATE message for mHandler, for the same
     * cross-thread reason.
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

    /**
     * Writes one old-protocol goods window to JBZL on a new thread. It reads cache keys "zl" plus
     * currentItem-199 through currentItem, deletes rows with those barcodes in one transaction,
     * then inserts the cached rows in a second transaction and removes their cache entries.
     * Missing keys are skipped, so a window that reaches below 1 writes only what exists.
     */
    private void ZLToDB_onlie(final int currentItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "ZLToDB_onlie start");
                    String sql = "insert into JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) values(?,?,?,?,?,?,?,?,?,?,?)";
                    String sql11 = "delete from JBZL where INF1 = ?";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    SQLiteStatement stat11 = dbwW.compileStatement(sql11);
                    HashMap<Integer, String> map;
                    //先删除记录
                    dbwW.beginTransaction();
                    // Deleting every barcode in the window first means a downloaded row replaces
                    // an existing row with the same INF1 instead of adding a second one.
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        // Worked example: currentItem 400 reads keys zl201 to zl400, since 400 -
                        // 200 + i + 1 runs from 201 to 400 for i = 0 to 199.
                        map = (HashMap<Integer, String>) mCache.getAsObject("zl" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            stat11.bindString(1, map.get(0).trim());
                            stat11.executeUpdateDelete();
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    dbwW.beginTransaction();
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        map = (HashMap<Integer, String>) mCache.getAsObject("zl" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            Log.i(TAG, "item:zl" + (currentItem - SAVE_COUNT + i + 1) + "  bar:" + map.get(0));
                            // Values are trimmed, then ignoreNUll turns the literal "(null)" into
                            // an empty string before binding.
                            stat.bindString(1, ignoreNUll(map.get(0).trim()));
                            stat.bindString(2, ignoreNUll(map.get(1).trim()));
                            stat.bindString(3, ignoreNUll(map.get(2).trim()));
                            stat.bindString(4, ignoreNUll(map.get(3).trim()));
                            stat.bindString(5, ignoreNUll(map.get(4).trim()));
                            stat.bindString(6, ignoreNUll(map.get(5).trim()));
                            stat.bindString(7, ignoreNUll(map.get(6).trim()));
                            stat.bindString(8, ignoreNUll(map.get(7).trim()));
                            stat.bindString(9, ignoreNUll(map.get(8).trim()));
                            stat.bindString(10, ignoreNUll(map.get(9).trim()));
                            stat.bindString(11, ignoreNUll(map.get(10).trim()));
                            stat.executeInsert();
                            mCache.remove("zl" + (currentItem - SAVE_COUNT + i + 1));
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    // isSaving is cleared on both success and failure, so the next 200-record
                    // boundary can start a flush.
                    isSaving = false;
                    Log.i(TAG, "保存:" + SAVE_COUNT);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in either loop leaves a transaction open on this thread.
                    // endOpenTransaction ends it without marking it successful, so SQLite rolls
                    // that transaction's changes back.
                    endOpenTransaction();
                    isSaving = false;
                }
            }
        }).start();
    }

    /** Ends the transaction that a failed save left open on this thread. */
    private void endOpenTransaction() {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
        // inTransaction reports only a transaction held by the calling thread, so this must run on
        // the thread whose save failed.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Maps the literal text "(null)" to an empty string and returns anything else unchanged.
     * Callers trim first, and a null argument throws NullPointerException.
     */
    private String ignoreNUll(String string) {
        if (string.equals("(null)")) {
            string = "";
        }
        return string;
    }

    /**
     * The same two-transaction window write as ZLToDB_onlie, for the KH table keyed by KHBH, with
     * 12 columns taken from cache keys "kh…".
     */
    private void KHToDB_onlie(final int currentItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "KHToDB_onlie start");
                    String sql = "insert into KH(KHBH,NAME,PINGYIN,COMPANY,OFFICE,PHONE,ADDRESS,EMAIL,QQ,WECHAT,BZ1,BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                    String sql11 = "delete from KH where KHBH = ?";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    SQLiteStatement stat11 = dbwW.compileStatement(sql11);
                    HashMap<Integer, String> map;
                    //先删除记录
                    dbwW.beginTransaction();
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        map = (HashMap<Integer, String>) mCache.getAsObject("kh" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            stat11.bindString(1, map.get(0).trim());
                            stat11.executeUpdateDelete();
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    dbwW.beginTransaction();
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        map = (HashMap<Integer, String>) mCache.getAsObject("kh" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            Log.i(TAG, "item:kh" + (currentItem - SAVE_COUNT + i + 1) + "  khbh:" + map.get(0));
                            stat.bindString(1, ignoreNUll(map.get(0).trim()));
                            stat.bindString(2, ignoreNUll(map.get(1).trim()));
                            stat.bindString(3, ignoreNUll(map.get(2).trim()));
                            stat.bindString(4, ignoreNUll(map.get(3).trim()));
                            stat.bindString(5, ignoreNUll(map.get(4).trim()));
                            stat.bindString(6, ignoreNUll(map.get(5).trim()));
                            stat.bindString(7, ignoreNUll(map.get(6).trim()));
                            stat.bindString(8, ignoreNUll(map.get(7).trim()));
                            stat.bindString(9, ignoreNUll(map.get(8).trim()));
                            stat.bindString(10, ignoreNUll(map.get(9).trim()));
                            stat.bindString(11, ignoreNUll(map.get(10).trim()));
                            stat.bindString(12, ignoreNUll(map.get(11).trim()));
                            stat.executeInsert();
                            mCache.remove("kh" + (currentItem - SAVE_COUNT + i + 1));
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    isSaving = false;
                    Log.i(TAG, "保存:" + SAVE_COUNT);
                } catch (Exception e) {
                    e.printStackTrace();
                    endOpenTransaction();
                    isSaving = false;
                }
            }
        }).start();
    }

    /**
     * The same window write for STORE, keyed by the name. The third column, BZ, always gets
     * isTemporaryStore rather than a downloaded value.
     */
    private void StoreToDB_onlie(final int currentItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "StoreToDB_onlie start");
                    String sql = "insert into STORE(STORE,ADDR,BZ) values(?,?,?)";
                    String sql11 = "delete from STORE where STORE = ?";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    SQLiteStatement stat11 = dbwW.compileStatement(sql11);
                    HashMap<Integer, String> map;
                    //先删除记录
                    dbwW.beginTransaction();
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        map = (HashMap<Integer, String>) mCache.getAsObject("ck" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            stat11.bindString(1, map.get(0).trim());
                            stat11.executeUpdateDelete();
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    dbwW.beginTransaction();
                    for (int i = 0; i < SAVE_COUNT; i++) {
                        map = (HashMap<Integer, String>) mCache.getAsObject("ck" + (currentItem - SAVE_COUNT + i + 1));
                        if (map != null) {
                            Log.i(TAG, "item:ck" + (currentItem - SAVE_COUNT + i + 1) + "  store:" + map.get(0));
                            stat.bindString(1, ignoreNUll(map.get(0).trim()));
                            stat.bindString(2, ignoreNUll(map.get(1).trim()));
                            stat.bindString(3, isTemporaryStore);
                            stat.executeInsert();
                            mCache.remove("ck" + (currentItem - SAVE_COUNT + i + 1));
                        }
                    }
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    isSaving = false;
                    Log.i(TAG, "保存:" + SAVE_COUNT);
                } catch (Exception e) {
                    e.printStackTrace();
                    endOpenTransaction();
                    isSaving = false;
                }
            }
        }).start();
    }

    // 在线下载的新格式数据分批写入数据库
    private class ToDBThread extends HandlerThread implements Handler.Callback {
        /**
         * Checked only in onLooperPrepared and cleared on quit. Progress reaches the UI through
         * setProgressState and downloadTimer, which use mHandler directly.
         */
        private Handler mUIHandler;
        /**
         * Created on the worker thread in onLooperPrepared. sendMessage needs it, so batches can
         * be sent only after start has prepared the looper.
         */
        private Handler mWorkerHandler;
        private final String TAG = getClass().getSimpleName();
        /**
         * Bundle keys shared by sendMessage and handleMessage.
         */
        private final String TYPE = "type";
        private final String ITEMS = "items";
        private final String END = "end";

        public ToDBThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The callback is this object, so every batch message reaches handleMessage on the
            // worker thread, one at a time and in arrival order.
            mWorkerHandler = new Handler(getLooper(), this);
            if (mUIHandler == null) {
                throw new IllegalArgumentException("Not set UIHandler!");
            }
        }

        /**
         * Returns this so calls can be chained. It must be called before start, because
         * onLooperPrepared rejects a missing UI handler.
         */
        public ToDBThread setUIHandler(Handler UIHandler) {
            mUIHandler = UIHandler;
            return this;
        }

        /**
         * Called from myHandler on the main thread. The id list, which may include "end", travels
         * in the Bundle, while the records themselves are already in mCache.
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

        /**
         * Saves one new-protocol batch. Existing rows with each cached record's key are deleted in
         * one transaction, the records are inserted in a second and removed from the cache, and
         * the batch size is added to recvCount. Then the method either requests the next batch
         * after the last id or reports completion.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.getData().getString(TYPE, "")) {
                case ImputType.ZL:
                    try {
                        List<String> items = msg.getData().getStringArrayList(ITEMS);
                        Log.i(TAG, "ZLToDB_onlie new start");
                        String sql = "insert into JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) values(?,?,?,?,?,?,?,?,?,?,?)";
                        String sql1 = "delete from JBZL where INF1 = ?";
                        String sql2 = "insert into JBZLAttrs(Barcode,Name,Item,Usable) values(?,?,?,?)";
                        String sql3 = "delete from JBZLAttrs where Barcode = ?";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        SQLiteStatement stat1 = dbwW.compileStatement(sql1);
                        SQLiteStatement stat2 = dbwW.compileStatement(sql2);
                        SQLiteStatement stat3 = dbwW.compileStatement(sql3);
                        //先删除记录
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("zlnew" + item);
                            if (map != null) {
                                stat1.bindString(1, map.get(0).trim());
                                stat1.executeUpdateDelete();
                                // JBZLAttrs rows are deleted only for barcodes accepted by
                                // JBZLAttrsDao.checkAttrs, the same test that decides below
                                // whether an attribute row is inserted.
                                if (JBZLAttrsDao.checkAttrs(map.get(0).trim())) {
                                    stat3.bindString(1, map.get(0).trim());
                                    stat3.executeUpdateDelete();
                                }
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("zlnew" + item);
                            if (map != null) {
                                Log.i(TAG, "item:zlnew" + item + "  bar:" + map.get(0));
                                stat.bindString(1, ignoreNUll(map.get(0).trim()));
                                stat.bindString(2, ignoreNUll(map.get(1).trim()));
                                stat.bindString(3, ignoreNUll(map.get(2).trim()));
                                stat.bindString(4, ignoreNUll(map.get(3).trim()));
                                stat.bindString(5, ignoreNUll(map.get(4).trim()));
                                stat.bindString(6, ignoreNUll(map.get(5).trim()));
                                stat.bindString(7, ignoreNUll(map.get(6).trim()));
                                stat.bindString(8, ignoreNUll(map.get(7).trim()));
                                stat.bindString(9, ignoreNUll(map.get(8).trim()));
                                stat.bindString(10, ignoreNUll(map.get(9).trim()));
                                stat.bindString(11, ignoreNUll(map.get(10).trim()));
                                stat.executeInsert();
                                // For an accepted barcode, parts 1 and 2 of its "!"-split become
                                // Name and Item, so "A!B!C" gives Name "B" and Item "C". With
                                // fewer than 3 parts both stay empty, and Usable is always "1".
                                if (JBZLAttrsDao.checkAttrs(ignoreNUll(map.get(0).trim()))) {
                                    String Barcode = ignoreNUll(map.get(0).trim());
                                    stat2.bindString(1, Barcode);
                                    String Name = "";
                                    String Item = "";
                                    String[] arry = SYS.splitString(Barcode, "!");
                                    if (arry != null && arry.length > 2) {
                                        Name = arry[1];
                                        Item = arry[2];
                                    }
                                    stat2.bindString(2, Name);
                                    stat2.bindString(3, Item);
                                    stat2.bindString(4, "1");
                                    stat2.executeInsert();
                                    Log.i(TAG, "Barcode:" + Barcode + " Name:" + Name + " Item:" + Item);
                                }
                                mCache.remove("zlnew" + item);
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        isSaving = false;
                        Log.i(TAG, "保存:" + items);
                        boolean end = msg.getData().getBoolean(END);
                        // recvCount counts saved items, including the "end" entry, and together
                        // with recordcount it drives the progress row.
                        recvCount += items.size();
                        if (!end) {
                            // For a batch that did not end the download, the next request names
                            // the last id of this batch, so ids up to 200 give
                            // "talkandroid□request□goods□200□". The DOWNLOAD_TIMER branch of
                            // mHandler adds the checksum through sendRequest and starts a new
                            // watchdog.
                            setProgressState(ImputType.ZL, recordcount, recvCount,
                                    getString(R.string.download_state_downloging), true);
                            //请求下一批
                            downloadTimer("talkandroid□request□goods□" + items.get(items.size() - 1) + "□");
                        } else {
                            setProgressState(ImputType.ZL, recordcount, recvCount,
                                    getString(R.string.download_state_completion), true);
                            // Completion sets READY, which lets QueueTimerTask start the next
                            // queued type, and stops the watchdog.
                            setButtonState(ImputType.ZL, 0);
                            try {
                                if (timeOutTimer != null) {
                                    timeOutTimer.cancel();
                                    timeOutTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a failure the open transaction is ended and no next request is sent;
                        // only a MyTimerNew that is already running can then resend or time out.
                        endOpenTransaction();
                    }
                    break;
                case ImputType.GYS:
                    try {
                        List<String> items = msg.getData().getStringArrayList(ITEMS);
                        Log.i(TAG, "GYSToDB_onlie new start");
                        // Suppliers use the same two-step write keyed by GYSBH, with 12 columns
                        // and no attribute table.
                        String sql = "insert into GYS(GYSBH,Name,PinYin,DWDH,LXR,LXDH,QCQK,Mail,QQ,WeChat,Remark,Addr) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                        String sql1 = "delete from GYS where GYSBH = ?";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        SQLiteStatement stat1 = dbwW.compileStatement(sql1);
                        //先删除记录
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("gysnew" + item);
                            if (map != null) {
                                stat1.bindString(1, map.get(0).trim());
                                stat1.executeUpdateDelete();
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("gysnew" + item);
                            if (map != null) {
                                Log.i(TAG, "item:gysnew" + item + "  gysbh:" + map.get(0));
                                stat.bindString(1, ignoreNUll(map.get(0).trim()));
                                stat.bindString(2, ignoreNUll(map.get(1).trim()));
                                stat.bindString(3, ignoreNUll(map.get(2).trim()));
                                stat.bindString(4, ignoreNUll(map.get(3).trim()));
                                stat.bindString(5, ignoreNUll(map.get(4).trim()));
                                stat.bindString(6, ignoreNUll(map.get(5).trim()));
                                stat.bindString(7, ignoreNUll(map.get(6).trim()));
                                stat.bindString(8, ignoreNUll(map.get(7).trim()));
                                stat.bindString(9, ignoreNUll(map.get(8).trim()));
                                stat.bindString(10, ignoreNUll(map.get(9).trim()));
                                stat.bindString(11, ignoreNUll(map.get(10).trim()));
                                stat.bindString(12, ignoreNUll(map.get(11).trim()));
                                stat.executeInsert();
                                mCache.remove("gysnew" + item);
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        isSaving = false;
                        Log.i(TAG, "保存:" + items);
                        boolean end = msg.getData().getBoolean(END);
                        recvCount += items.size();
                        if (!end) {
                            setProgressState(ImputType.GYS, recordcount, recvCount,
                                    getString(R.string.download_state_downloging), true);
                            //请求下一批
                            downloadTimer("talkandroid□request□supplier□" + items.get(items.size() - 1) + "□");
                        } else {
                            setProgressState(ImputType.GYS, recordcount, recvCount,
                                    getString(R.string.download_state_completion), true);
                            setButtonState(ImputType.GYS, 0);
                            try {
                                if (timeOutTimer != null) {
                                    timeOutTimer.cancel();
                                    timeOutTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endOpenTransaction();
                    }
                    break;
                case ImputType.KH:
                    try {
                        List<String> items = msg.getData().getStringArrayList(ITEMS);
                        Log.i(TAG, "KHToDB_onlie new start");
                        // Customers use the same two-step write keyed by KHBH, with 12 columns.
                        String sql = "insert into KH(KHBH,NAME,PINGYIN,COMPANY,OFFICE,PHONE,ADDRESS,EMAIL,QQ,WECHAT,BZ1,BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                        String sql1 = "delete from KH where KHBH = ?";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        SQLiteStatement stat1 = dbwW.compileStatement(sql1);
                        //先删除记录
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("khnew" + item);
                            if (map != null) {
                                stat1.bindString(1, map.get(0).trim());
                                stat1.executeUpdateDelete();
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("khnew" + item);
                            if (map != null) {
                                Log.i(TAG, "item:khnew" + item + "  khbh:" + map.get(0));
                                stat.bindString(1, ignoreNUll(map.get(0).trim()));
                                stat.bindString(2, ignoreNUll(map.get(1).trim()));
                                stat.bindString(3, ignoreNUll(map.get(2).trim()));
                                stat.bindString(4, ignoreNUll(map.get(3).trim()));
                                stat.bindString(5, ignoreNUll(map.get(4).trim()));
                                stat.bindString(6, ignoreNUll(map.get(5).trim()));
                                stat.bindString(7, ignoreNUll(map.get(6).trim()));
                                stat.bindString(8, ignoreNUll(map.get(7).trim()));
                                stat.bindString(9, ignoreNUll(map.get(8).trim()));
                                stat.bindString(10, ignoreNUll(map.get(9).trim()));
                                stat.bindString(11, ignoreNUll(map.get(10).trim()));
                                stat.bindString(12, ignoreNUll(map.get(11).trim()));
                                stat.executeInsert();
                                mCache.remove("khnew" + item);
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        isSaving = false;
                        Log.i(TAG, "保存:" + items);
                        boolean end = msg.getData().getBoolean(END);
                        recvCount += items.size();
                        if (!end) {
                            setProgressState(ImputType.KH, recordcount, recvCount,
                                    getString(R.string.download_state_downloging), true);
                            //请求下一批
                            downloadTimer("talkandroid□request□customer□" + items.get(items.size() - 1) + "□");
                        } else {
                            setProgressState(ImputType.KH, recordcount, recvCount,
                                    getString(R.string.download_state_completion), true);
                            setButtonState(ImputType.KH, 0);
                            try {
                                if (timeOutTimer != null) {
                                    timeOutTimer.cancel();
                                    timeOutTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endOpenTransaction();
                    }
                    break;
                case ImputType.CK:
                    try {
                        List<String> items = msg.getData().getStringArrayList(ITEMS);
                        Log.i(TAG, "StoreToDB_onlie new start");
                        // Warehouses are keyed by the STORE name, and BZ comes from
                        // isTemporaryStore.
                        String sql = "insert into STORE(STORE,ADDR,BZ) values(?,?,?)";
                        String sql1 = "delete from STORE where STORE = ?";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        SQLiteStatement stat1 = dbwW.compileStatement(sql1);
                        //先删除记录
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("cknew" + item);
                            if (map != null) {
                                stat1.bindString(1, map.get(0).trim());
                                stat1.executeUpdateDelete();
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        dbwW.beginTransaction();
                        for (String item : items) {
                            HashMap<Integer, String> map = (HashMap<Integer, String>) mCache.getAsObject("cknew" + item);
                            if (map != null) {
                                Log.i(TAG, "item:cknew" + item + "  store:" + map.get(0));
                                stat.bindString(1, ignoreNUll(map.get(0).trim()));
                                stat.bindString(2, ignoreNUll(map.get(1).trim()));
                                stat.bindString(3, isTemporaryStore);
                                stat.executeInsert();
                                mCache.remove("cknew" + item);
                            }
                        }
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        isSaving = false;
                        Log.i(TAG, "保存:" + items);
                        boolean end = msg.getData().getBoolean(END);
                        recvCount += items.size();
                        if (!end) {
                            setProgressState(ImputType.CK, recordcount, recvCount,
                                    getString(R.string.download_state_downloging), true);
                            //请求下一批
                            downloadTimer("talkandroid□request□warehouse□" + items.get(items.size() - 1) + "□");
                        } else {
                            setProgressState(ImputType.CK, recordcount, recvCount,
                                    getString(R.string.download_state_completion), true);
                            setButtonState(ImputType.CK, 0);
                            try {
                                if (timeOutTimer != null) {
                                    timeOutTimer.cancel();
                                    timeOutTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endOpenTransaction();
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including one with an unknown type.
            return true;
        }

        @Override
        public boolean quit() {
            Log.i(TAG, "ToDBThread.quit()");
            // The UI handler reference is dropped before the looper stops. quit discards pending
            // batch messages, while quitSafely below still handles those already due.
            mUIHandler = null;
            return super.quit();
        }

        @Override
        public boolean quitSafely() {
            Log.i(TAG, "ToDBThread.quitSafely()");
            mUIHandler = null;
            return super.quitSafely();
        }
    }

    /**
     * Rows that zldr read from an Excel file, with row 0 as the header. The Excel branch of each
     * import Runnable reads it and clears it when done.
     */
    private LinkedList<HashMap<Integer, String>> zllist;

    /**
     * The four local-import jobs, started on new threads from SolveZldr. Each reads inf or zllist
     * depending on iszlExcel.
     */
    private Runnable GYSToDB, ZLToDB, KHToDB, StoreToDB;

    {
        // Imports goods from the checked file. The header is saved as the JBZL title; then, inside
        // one transaction, each data row replaces any JBZL and JBZLAttrs rows with the same
        // barcode, and each imported row moves the progress dialog forward. Rows with an empty
        // barcode count as ignored.
        ZLToDB = new Runnable() {

            @Override
            public void run() {
                int count = 0;//过滤条数
                if (!iszlExcel) {
                    //获取首行
                    List<String> tempString = SYS.NewsplitString1(inf[0] + "\t", "\t", 12);
                    // The header line, with a tab appended, is split by SYS.NewsplitString1 with a
                    // limit of 12, and the result is stored as the JBZL title keyed by column
                    // index.
                    HashMap<Integer, String> inftitle = new HashMap<>();
                    for (int i = 0; i < tempString.size(); i++) {
                        inftitle.put(i, tempString.get(i).trim());
                    }
                    LoginOpenHelper loginDB = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                    loginDB.insertJBZLTitle(inftitle);

                    String sql = "insert into JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) values(?,?,?,?,?,?,?,?,?,?,?)";
                    String sql2 = "insert into JBZLAttrs(Barcode,Name,Item,Usable) values(?,?,?,?)";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    SQLiteStatement stat2 = dbwW.compileStatement(sql2);
                    List<String> tempList;
                    String jj, sj;
                    dbwW.beginTransaction();
                    for (int i = 1; i < inf.length; i++) {
                        tempList = SYS.NewsplitString1(inf[i] + "\t", "\t", 12);
                        // Short rows get 12 five-space cells, so indexes 0 to 10 exist. A row with
                        // 4 cells grows to 16, and columns 4 to 10 trim to empty strings.
                        if (tempList.size() < 11) {
                            for (int p = 0; p < 12; p++) {
                                tempList.add("     ");
                            }
                        }
                        System.out.println("读到的数据是:" + tempList.get(0).trim());
                        // A row with a blank barcode is skipped and added to count, which the
                        // final prompt shows as ignored.
                        if (TextUtils.isEmpty(tempList.get(0).trim())) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的条码
                            String where = "INF1= ?";
                            String[] whereValue = {tempList.get(0).trim()};
                            // Existing rows with this barcode are removed from both tables first,
                            // so an import replaces them instead of adding duplicates.
                            dbw.delete("JBZL", where, whereValue);
                            dbw.delete("JBZLAttrs", "Barcode = ?", whereValue);
                            try {
                                // Columns 5 and 6 are parsed as numbers and stored in Double's
                                // text form, so "12" becomes "12.0". Any value that does not parse
                                // is stored as "0".
                                jj = Double.parseDouble(tempList.get(5).trim()) + "";
                            } catch (Exception e) {
                                jj = "0";
                            }
                            try {
                                sj = Double.parseDouble(tempList.get(6).trim()) + "";
                            } catch (Exception e) {
                                sj = "0";
                            }

                            stat.bindString(1, tempList.get(0).trim());
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, tempList.get(2).trim());
                            stat.bindString(4, tempList.get(3).trim());
                            stat.bindString(5, tempList.get(4).trim());
                            stat.bindString(6, jj);
                            stat.bindString(7, sj);
                            stat.bindString(8, tempList.get(7).trim());
                            stat.bindString(9, tempList.get(8).trim());
                            stat.bindString(10, tempList.get(9).trim());
                            stat.bindString(11, tempList.get(10).trim());
                            stat.executeInsert();

                            // Attribute rows use the same checkAttrs test and "!" split as in
                            // ToDBThread.
                            if (JBZLAttrsDao.checkAttrs(ignoreNUll(tempList.get(0).trim()))) {
                                String Barcode = ignoreNUll(tempList.get(0).trim());
                                stat2.bindString(1, Barcode);
                                String Name = "";
                                String Item = "";
                                String[] arry = SYS.splitString(Barcode, "!");
                                if (arry != null && arry.length > 2) {
                                    Name = arry[1];
                                    Item = arry[2];
                                }
                                stat2.bindString(2, Name);
                                stat2.bindString(3, Item);
                                stat2.bindString(4, "1");
                                stat2.executeInsert();
                                Log.i(TAG, "Barcode:" + Barcode + " Name:" + Name + " Item:" + Item);
                            }
                            // Each inserted row moves the dialog one step. Skipped rows do not, so
                            // the bar can stop short of its maximum before it is dismissed.
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    // Worked example: a file of 101 lines with 3 blank barcodes reports 97
                    // imported and 3 ignored.
                    recordcount = inf.length - 1 - count;
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    imputProDia.dismiss();
                    ShowWarnStr(getString(R.string.UpGoods_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a));
                    inf = null;
                } else {
                    // In the Excel branch, the header map from row 0 of zllist is stored as the
                    // title unchanged.
                    HashMap<Integer, String> inftitle = zllist.get(0);
                    LoginOpenHelper loginDB = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                    loginDB.insertJBZLTitle(inftitle);
                    String sql = "insert into JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) values(?,?,?,?,?,?,?,?,?,?,?)";
                    String sql2 = "insert into JBZLAttrs(Barcode,Name,Item,Usable) values(?,?,?,?)";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    SQLiteStatement stat2 = dbwW.compileStatement(sql2);
                    List<String> tempList = new ArrayList<>();
                    String jj, sj;
                    dbwW.beginTransaction();
                    for (int i = 1; i < zllist.size(); i++) {
                        tempList.clear();
                        HashMap<Integer, String> mymap = zllist.get(i);
                        // Cells are copied in key order, 0 to size-1, into one reused list that is
                        // cleared for each row.
                        for (int p = 0; p < mymap.size(); p++) {
                            tempList.add(mymap.get(p));
                        }
                        String readdata = mymap.get(0);
                        System.out.println("readdata" + readdata);

                        if (tempList.size() < 11) {
                            for (int p = 0; p < 12; p++) {
                                tempList.add("     ");
                            }
                        }
                        System.out.println("读到的数据是:" + tempList.get(0));
                        if (TextUtils.isEmpty(tempList.get(0).trim())) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的条码
                            String where = "INF1= ?";
                            String[] whereValue = {tempList.get(0).trim()};
                            dbw.delete("JBZL", where, whereValue);
                            dbw.delete("JBZLAttrs", "Barcode = ?", whereValue);

                            try {
                                jj = Double.parseDouble(tempList.get(5).trim()) + "";
                            } catch (Exception e) {
                                jj = "0";
                            }
                            try {
                                sj = Double.parseDouble(tempList.get(6).trim()) + "";
                            } catch (Exception e) {
                                sj = "0";
                            }

                            stat.bindString(1, tempList.get(0).trim());
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, tempList.get(2).trim());
                            stat.bindString(4, tempList.get(3).trim());
                            stat.bindString(5, tempList.get(4).trim());
                            stat.bindString(6, jj);
                            stat.bindString(7, sj);
                            stat.bindString(8, tempList.get(7).trim());
                            stat.bindString(9, tempList.get(8).trim());
                            stat.bindString(10, tempList.get(9).trim());
                            stat.bindString(11, tempList.get(10).trim());
                            stat.executeInsert();

                            if (JBZLAttrsDao.checkAttrs(ignoreNUll(tempList.get(0).trim()))) {
                                String Barcode = ignoreNUll(tempList.get(0).trim());
                                stat2.bindString(1, Barcode);
                                String Name = "";
                                String Item = "";
                                String[] arry = SYS.splitString(Barcode, "!");
                                if (arry != null && arry.length > 2) {
                                    Name = arry[1];
                                    Item = arry[2];
                                }
                                stat2.bindString(2, Name);
                                stat2.bindString(3, Item);
                                stat2.bindString(4, "1");
                                stat2.executeInsert();
                                Log.i(TAG, "Barcode:" + Barcode + " Name:" + Name + " Item:" + Item);
                            }
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    recordcount = zllist.size() - 1 - count;
                    imputProDia.dismiss();
                    zllist.clear();

                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    inf = null;
                    ShowWarnStr(getString(R.string.UpGoods_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a));
                }
            }
        };
        // Imports suppliers the same way, replacing rows by GYSBH. Column 6 is parsed as a number
        // and falls back to "0".
        GYSToDB = new Runnable() {

            @Override
            public void run() {
                if (!iszlExcel) {
                    {
                        int count = 0; //过滤条数
                        List<String> tempString = SYS.NewsplitString1(inf[0] + "\t", "\t", 13);
                        // The header is split with a limit of 13, while the data rows below use
                        // 12.
                        HashMap<Integer, String> inftitle = new HashMap<>();
                        for (int i = 0; i < tempString.size(); i++) {
                            inftitle.put(i, tempString.get(i).trim());
                        }
                        GYSDao gysDao = new GYSDao(mContext);
                        gysDao.insertGYSTitle(inftitle);
                        String sql = "insert into GYS(GYSBH,Name,PinYin,DWDH,LXR,LXDH,QCQK,Mail,QQ,WeChat,Remark,Addr) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                        SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                        SQLiteStatement stat = dbwW.compileStatement(sql);
                        List<String> tempList;
                        dbwW.beginTransaction();
                        for (int i = 1; i < inf.length; i++) {
                            tempList = SYS.NewsplitString1(inf[i] + "\t", "\t", 12);
                            // Rows with fewer than 12 cells get 13 padding cells, so all 12 column
                            // indexes exist and missing ones trim to empty.
                            if (tempList.size() < 12) {
                                for (int p = 0; p < 13; p++) {
                                    tempList.add("     ");
                                }
                            }
                            //供应商属性 0 供应商编号；1供应商名；2拼音；3电话；4联系人；5联系人电话；6期初欠款；7邮箱；8QQ号；9微信号；10备注；11地址
                            System.out.println("读到供应商编号是:" + tempList.get(0) + "end" + TextUtils.isEmpty(tempList.get(0).trim()));
                            System.out.println("读到初期欠款是:" + tempList.get(6) + "end" + TextUtils.isEmpty(tempList.get(6).trim()));
                            if (TextUtils.isEmpty(tempList.get(0).trim())) {
                                count++;
                            } else {
                                SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                                //先删除将要插入的供应商
                                String where = "GYSBH= ?";
                                String[] whereValue = {tempList.get(0).trim()};
                                dbw.delete("GYS", where, whereValue);

                                stat.bindString(1, tempList.get(0).trim());
                                stat.bindString(2, tempList.get(1).trim());
                                stat.bindString(3, tempList.get(2).trim());
                                stat.bindString(4, tempList.get(3).trim());
                                stat.bindString(5, tempList.get(4).trim());
                                stat.bindString(6, tempList.get(5).trim());
                                // qcqk keeps "0" unless column 6 parses, so "300" is stored as
                                // "300.0" and "abc" as "0".
                                String qcqk = "0";
                                try {
                                    double d = Double.parseDouble(tempList.get(6).trim());
                                    qcqk = d + "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                stat.bindString(7, qcqk);
                                stat.bindString(8, tempList.get(7).trim());
                                stat.bindString(9, tempList.get(8).trim());
                                stat.bindString(10, tempList.get(9).trim());
                                stat.bindString(11, tempList.get(10).trim());
                                stat.bindString(12, tempList.get(11).trim());
                                stat.executeInsert();
                                mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                            }
                        }
                        recordcount = inf.length - 1 - count;
                        dbwW.setTransactionSuccessful();
                        dbwW.endTransaction();
                        imputProDia.dismiss();
                        String tip = getString(R.string.UpSupplier_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a);
                        ShowWarnStr(tip);
                        inf = null;
                    }
                } else {
                    int count = 0; //过滤条数
                    HashMap<Integer, String> inftitle = zllist.get(0);
                    GYSDao gysDao = new GYSDao(mContext);
                    gysDao.insertGYSTitle(inftitle);
                    String sql = "insert into GYS(GYSBH,Name,PinYin,DWDH,LXR,LXDH,QCQK,Mail,QQ,WeChat,Remark,Addr) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    List<String> tempList = new ArrayList<>();
                    dbwW.beginTransaction();
                    for (int i = 1; i < zllist.size(); i++) {
                        tempList.clear();
                        HashMap<Integer, String> mymap = zllist.get(i);
                        for (int p = 0; p < mymap.size(); p++) {
                            tempList.add(mymap.get(p));
                        }
                        String readdata = mymap.get(0);
                        System.out.println("readdata" + readdata);
                        if (tempList.size() < 12) {
                            for (int p = 0; p < 13; p++) {
                                tempList.add("     ");
                            }
                        }
                        //供应商属性 0 供应商编号；1供应商名；2拼音；3电话；4联系人；5联系人电话；6期初欠款；7邮箱；8QQ号；9微信号；10备注；11地址
                        System.out.println("读到供应商编号是:" + tempList.get(0) + "end" + TextUtils.isEmpty(tempList.get(0).trim()));
                        System.out.println("读到初期欠款是:" + tempList.get(6) + "end" + TextUtils.isEmpty(tempList.get(6).trim()));
                        if (TextUtils.isEmpty(tempList.get(0).trim())) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的供应商
                            String where = "GYSBH= ?";
                            String[] whereValue = {tempList.get(0).trim()};
                            dbw.delete("GYS", where, whereValue);

                            stat.bindString(1, tempList.get(0).trim());
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, tempList.get(2).trim());
                            stat.bindString(4, tempList.get(3).trim());
                            stat.bindString(5, tempList.get(4).trim());
                            stat.bindString(6, tempList.get(5).trim());
                            String qcqk = "0";
                            try {
                                double d = Double.parseDouble(tempList.get(6).trim());
                                qcqk = d + "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stat.bindString(7, qcqk);
                            stat.bindString(8, tempList.get(7).trim());
                            stat.bindString(9, tempList.get(8).trim());
                            stat.bindString(10, tempList.get(9).trim());
                            stat.bindString(11, tempList.get(10).trim());
                            stat.bindString(12, tempList.get(11).trim());
                            stat.executeInsert();
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);

                        }
                    }
                    recordcount = zllist.size() - 1 - count;

                    imputProDia.dismiss();
                    zllist.clear();

                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    String tip = getString(R.string.UpSupplier_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a);
                    ShowWarnStr(tip);
                }
            }
        };

        // Imports customers, replacing rows by KHBH. A row is ignored when its code or company is
        // empty once hyphens are removed, and both are stored without hyphens.
        KHToDB = new Runnable() {

            @Override
            public void run() {
                if (!iszlExcel) {
                    int count = 0; //过滤条数
                    List<String> tempString = SYS.NewsplitString1(inf[0] + "\t", "\t", 13);
                    HashMap<Integer, String> inftitle = new HashMap<>();
                    for (int i = 0; i < tempString.size(); i++) {
                        inftitle.put(i, tempString.get(i).trim());
                    }
                    KHDao khDao = new KHDao(mContext);
                    khDao.insertKHTitle(inftitle);
                    String sql = "insert into KH(KHBH,NAME,PINGYIN,COMPANY,OFFICE,PHONE,ADDRESS,EMAIL,QQ,WECHAT,BZ1,BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    List<String> tempList;
                    dbwW.beginTransaction();
                    for (int i = 1; i < inf.length; i++) {
                        tempList = SYS.NewsplitString1(inf[i] + "\t", "\t", 12);
                        if (tempList.size() < 12) {
                            for (int p = 0; p < 13; p++) {
                                tempList.add("     ");
                            }
                        }
                        System.out.println("读到客户编号是:" + tempList.get(0) + "end" + TextUtils.isEmpty(tempList.get(0).trim()));
                        System.out.println("读到公司名称是:" + tempList.get(3) + "end" + TextUtils.isEmpty(tempList.get(3).trim()));
                        //客户属性 0 客户编码；1 姓名；2 拼音；3 公司； 4 职称 5 电话；6 地址；7 邮箱；8 QQ;9 微信号;10备注1;11备注2；
                        if (TextUtils.isEmpty(tempList.get(0).trim().replaceAll("-", "").replaceAll("|", "")) || TextUtils.isEmpty(tempList.get(3).trim().replaceAll("-", "").replaceAll("|", ""))) {
                            count++;
                        } else {
                            // Worked example: a code "A-01" is stored, and matched for deletion,
                            // as "A01"; a code of just "--" makes the row count as ignored.
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的客户
                            String where = "KHBH= ?";
                            String[] whereValue = {tempList.get(0).trim().replaceAll("-", "").replaceAll("|", "")};
                            dbw.delete("KH", where, whereValue);
                            stat.bindString(1, tempList.get(0).trim().replaceAll("-", "").replaceAll("|", ""));
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, tempList.get(2).trim());
                            stat.bindString(4, tempList.get(3).trim().replaceAll("-", "").replaceAll("|", ""));
                            stat.bindString(5, tempList.get(4).trim());
                            stat.bindString(6, tempList.get(5).trim());
                            stat.bindString(7, tempList.get(6).trim());
                            stat.bindString(8, tempList.get(7).trim());
                            stat.bindString(9, tempList.get(8).trim());
                            stat.bindString(10, tempList.get(9).trim());
                            stat.bindString(11, tempList.get(10).trim());
                            stat.bindString(12, tempList.get(11).trim());
                            stat.executeInsert();
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    recordcount = inf.length - 1 - count;
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    imputProDia.dismiss();
                    String tip = getString(R.string.UpCustomer_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a);
                    ShowWarnStr(tip);
                    inf = null;
                } else {
                    int count = 0; //过滤条数 取excel数据
                    HashMap<Integer, String> inftitle = zllist.get(0);
                    LoginOpenHelper loginDB = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                    // The Excel branch stores the header through LoginOpenHelper.insertKHTitle,
                    // while the text branch uses KHDao.
                    loginDB.insertKHTitle(inftitle);
                    String sql = "insert into KH(KHBH,NAME,PINGYIN,COMPANY,OFFICE,PHONE,ADDRESS,EMAIL,QQ,WECHAT,BZ1,BZ2) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                    SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                    SQLiteStatement stat = dbwW.compileStatement(sql);
                    List<String> tempList = new ArrayList<>();
                    dbwW.beginTransaction();
                    for (int i = 1; i < zllist.size(); i++) {
                        tempList.clear();
                        HashMap<Integer, String> mymap = zllist.get(i);
                        for (int p = 0; p < mymap.size(); p++) {
                            tempList.add(mymap.get(p));
                        }
                        String readdata = mymap.get(0);
                        System.out.println("readdata" + readdata);

                        if (tempList.size() < 12) {
                            for (int p = 0; p < 13; p++) {
                                tempList.add("     ");
                            }
                        }
                        System.out.println("读到客户编号是:" + tempList.get(0) + "end" + TextUtils.isEmpty(tempList.get(0).trim()));
                        System.out.println("读到公司名称是:" + tempList.get(3) + "end" + TextUtils.isEmpty(tempList.get(3).trim()));
                        //客户属性 0 客户编码；1 姓名；2 拼音；3 公司； 4 职称 5 电话；6 地址；7 邮箱；8 QQ;9 微信号;10备注1;11备注2；
                        if (TextUtils.isEmpty(tempList.get(0).trim().replaceAll("-", "").replaceAll("|", "")) || TextUtils.isEmpty(tempList.get(3).trim().replaceAll("-", "").replaceAll("|", ""))) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的客户
                            String where = "KHBH= ?";
                            String[] whereValue = {tempList.get(0).trim().replaceAll("-", "").replaceAll("|", "")};
                            dbw.delete("KH", where, whereValue);
                            stat.bindString(1, tempList.get(0).trim().replaceAll("-", "").replaceAll("|", ""));
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, tempList.get(2).trim());
                            stat.bindString(4, tempList.get(3).trim().replaceAll("-", "").replaceAll("|", ""));
                            stat.bindString(5, tempList.get(4).trim());
                            stat.bindString(6, tempList.get(5).trim());
                            stat.bindString(7, tempList.get(6).trim());
                            stat.bindString(8, tempList.get(7).trim());
                            stat.bindString(9, tempList.get(8).trim());
                            stat.bindString(10, tempList.get(9).trim());
                            stat.bindString(11, tempList.get(10).trim());
                            stat.bindString(12, tempList.get(11).trim());
                            stat.executeInsert();
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    recordcount = zllist.size() - 1 - count;
                    imputProDia.dismiss();
                    zllist.clear();
                    dbwW.setTransactionSuccessful();
                    dbwW.endTransaction();
                    String tip = getString(R.string.UpCustomer_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a);
                    ShowWarnStr(tip);
                }
            }

        };
        // Imports warehouses inside one transaction that covers both the text and Excel branches.
        // A row with an empty name is ignored; any other row replaces a STORE row with the same
        // name and gets BZ from isTemporaryStore. No header row is saved.
        StoreToDB = new Runnable() {

            @Override
            public void run() {
                int count = 0; //过滤条数
                String sql = "insert into STORE(STORE,ADDR,BZ) values(?,?,?)";
                SQLiteDatabase dbwW = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                SQLiteStatement stat = dbwW.compileStatement(sql);
                dbwW.beginTransaction();
                List<String> tempList;
                if (!iszlExcel) {
                    for (int i = 1; i < inf.length; i++) {
                        tempList = SYS.NewsplitString1(inf[i] + "\t", "\t", 3);
                        // Rows with fewer than 2 cells get 3 padding cells, so the name and
                        // address indexes exist.
                        if (tempList.size() < 2) {
                            for (int p = 0; p < 3; p++) {
                                tempList.add("     ");
                            }
                        }
                        System.out.println("读到的数据是:" + tempList.get(0).trim());
                        if (TextUtils.isEmpty(tempList.get(0).trim())) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的仓库
                            String where = "STORE= ?";
                            String[] whereValue = {tempList.get(0).trim()};
                            dbw.delete("STORE", where, whereValue);
                            stat.bindString(1, tempList.get(0).trim());
                            stat.bindString(2, tempList.get(1).trim());
                            stat.bindString(3, isTemporaryStore);
                            stat.executeInsert();
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    // recordcount is the number of data lines minus the ignored rows.
                    recordcount = inf.length - 1 - count;
                } else {
                    List<String> tempString = new ArrayList<>();
                    for (int i = 1; i < zllist.size(); i++) {
                        tempString.clear();
                        HashMap<Integer, String> mymap = zllist.get(i);
                        for (int p = 0; p < mymap.size(); p++) {
                            tempString.add(mymap.get(p));
                        }
                        String readdata = mymap.get(0);
                        System.out.println("STORE" + readdata);
                        if (tempString.size() < 2) {
                            for (int p = 0; p < 3; p++) {
                                tempString.add("     ");
                            }
                        }
                        System.out.println("读到的数据是:" + tempString.get(0).trim());
                        if (TextUtils.isEmpty(tempString.get(0).trim())) {
                            count++;
                        } else {
                            SQLiteDatabase dbw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
                            //先删除将要插入的仓库
                            String where = "STORE= ?";
                            String[] whereValue = {tempString.get(0).trim()};
                            dbw.delete("STORE", where, whereValue);
                            stat.bindString(1, tempString.get(0).trim());
                            stat.bindString(2, tempString.get(1).trim());
                            stat.bindString(3, isTemporaryStore);
                            stat.executeInsert();
                            mHandler.sendEmptyMessage(IMPUT_PROGRESS);
                        }
                    }
                    recordcount = zllist.size() - 1 - count;
                    zllist.clear();
                }

                dbwW.setTransactionSuccessful();
                dbwW.endTransaction();
                imputProDia.dismiss();
                inf = null;
                ShowWarnStr(getString(R.string.UpStore_ok) + "\n" + getString(R.string.data_total) + " " + recordcount + " " + getString(R.string.data_a) + "\n" + getString(R.string.data_ignore) + " " + count + " " + getString(R.string.data_a));
            }
        };
    }

    /**
     * Runs on the main thread after the file check. Each of codes 0, 2, 3, 4 and 5 shows its own
     * dialog and returns, while code 1 opens the import progress dialog and starts the Runnable
     * for inputFileType on a new thread.
     */
    private void SolveZldr() {
        if (myDialog1.isShowing()) {
            myDialog1.dismiss();
        }
        if (zldrSign == 0) {
            // In these dialogs the title is R.string.SYS and the text is the label of the only
            // button, whose click does nothing. Code 3, an empty sheet, uses
            // R.string.out_of_memory.
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.setinf, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        } else if (zldrSign == 2) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.gscw, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        } else if (zldrSign == 3) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.out_of_memory, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        } else if (zldrSign == 4) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.error_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        } else if (zldrSign == 5) {
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.error_file2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        }

        imputProDia = new ProgressDialog(mContext);
        imputProDia.setTitle(getString(R.string.UpGoods_updating));
        imputProDia.setMessage(getString(R.string.UpGoods_wait));
        imputProDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平
        imputProDia.show();
        // Incrementing by minus the current progress puts the bar back at 0 before the maximum is
        // set.
        imputProDia.incrementProgressBy(-imputProDia.getProgress());
        // 启动线程导入数据
        if (!iszlExcel) {
            // The maximum is the number of data lines or rows with the header excluded, so a text
            // file of 101 lines gives 100.
            imputProDia.setMax(inf.length - 1);
        } else {
            imputProDia.setMax(zllist.size() - 1);
        }
        // The import Runnable runs on a plain new Thread, and its progress steps and final prompt
        // come back through mHandler messages.
        switch (inputFileType) {
            case ImputType.ZL:
                Thread load = new Thread(ZLToDB);
                load.start();
                break;
            case ImputType.GYS:
                load = new Thread(GYSToDB);
                load.start();
                break;
            case ImputType.KH:
                load = new Thread(KHToDB);
                load.start();
                break;
            case ImputType.CK:
                load = new Thread(StoreToDB);
                load.start();
                break;
        }
    }
}
