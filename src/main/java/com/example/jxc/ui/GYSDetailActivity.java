/*
 * Shows one supplier record of twelve text fields, keyed by the supplier number, and lets the user
 * view, edit, add or delete it against the local GYS table, with an online lookup. onCreate wires
 * the views, labels and a ServerStateFragment, then picks update or add setup from the "mode"
 * extra. Online replies return through serverResult, which arms a timeout posted to myHandler and
 * checks each reply in calibration before filling the fields. Saves write GYS, copy the record
 * through SentDao and post SENT_CHANGE so the counters refresh. The arr buffer, GYSBHStr and
 * change carry state between these steps.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.Base64Util;
import com.example.jxc.utils.PingyinUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the back, add, delete, save and search controls, and as the
 * fragment's callback, so online query results land in serverResult.
 */
public class GYSDetailActivity extends BaseActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback {

    /**
     * Values of the "mode" intent extra. The save button calls saveGYS in MODE_UPDATE and addGYS
     * in MODE_ADD, and a successful add or overwrite switches mode to MODE_UPDATE.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_UPDATE = 2;
    private final String TAG = "GYSDetailActivity";
    //服务器连接
    private FragmentManager fm;
    /**
     * Used once in onCreate to place the server fragment into R.id.content_server.
     */
    private FragmentTransaction ft;
    /**
     * Sends queries for onlineINF and reports send progress, errors and replies back through
     * serverResult.
     */
    private ServerStateFragment serverStateFragment;

    private Context mContext;

    /**
     * Labels take their text from bufx in initData, index 0 through 11 in this declaration order.
     */
    private TextView tv_GYSBH, tv_Name, tv_PinYin, tv_DWDH, tv_LXR, tv_LXDH, tv_QCQK, tv_Mail, tv_QQ, tv_WeChat, tv_Remark, tv_Addr;         //供应商信息标题
    /**
     * Index i of arr, index i of bufx and the i-th column of the GYS query all refer to the same
     * field, in this order.
     */
    private EditText et_GYSBH, et_Name, et_PinYin, et_DWDH, et_LXR, et_LXDH, et_QCQK, et_Mail, et_QQ, et_WeChat, et_Remark, et_Addr;       // 供应商输入框
    //界面————返回按钮、明细标题、添加按钮
    private ImageButton back, add;
    private TextView title;
    /**
     * Counter label computed from MainActivity's sent figures; it is set in initView and refreshed
     * by handler message 0.
     */
    private TextView tv_wc;
    private TextView tv_yc;

    private Button btn_delete, btn_save, btn_search;
    /**
     * Container that is disabled while an online search runs and re-enabled on reply, error or
     * timeout.
     */
    private LinearLayout ll_more_info;
    private TextView tv_state;

    /**
     * In update mode saveGYS uses this as the WHERE key, so it must hold the number the row had
     * when loaded, not the edited text.
     */
    private String GYSBHStr = "";  //用来保存当前编号。MODE_UPDATE时为编辑状态下编号，MODE_ADD时为添加编号
    private List<String> infTilte = new ArrayList<>();  //列名数组
    /**
     * Number of titles returned by GYSDao; zero selects the built-in labels.
     */
    private int size = 0;
    /**
     * Also supplies the field names shown in the validation toasts of addGYS and saveGYS.
     */
    private String[] bufx = null;  //列名数组
    /**
     * Shared twelve-slot buffer written by searchINF, the COVER handler, addGYS and saveGYS; each
     * one overwrites every slot before using it. calibration declares its own local arr that hides
     * this one.
     */
    private String[] arr = new String[12];
    /**
     * Stays 0 until onCreate reads the extra; any value other than 1 or 2 skips both setup
     * branches and makes the save button do nothing.
     */
    private int mode = 0;
    /**
     * Limits the delayed automatic search to the first onResume, so coming back to this screen
     * later does not query again.
     */
    private boolean isFirst = true;
    /**
     * Once set it never resets; the back button, the Back key and delete then return RESULT_OK.
     */
    private boolean change = false;  //用来标记用户是否编辑过，如果编辑过的话，则在结束后回调通知上一个界面。
    private static final int SCANNIN_GREQUEST_CODE = 1;   //条形码请求码
    /**
     * What-code handled by case 0 of myHandler, which refreshes the two counters.
     */
    protected static final int SENT_CHANGE = 0;
    boolean isSearchinf = false;
    /**
     * Set by the SEARCH_TIMEOUT message and cleared when a new send starts (serverResult case 2);
     * a success reply that arrives while it is true is dropped.
     */
    private boolean isTimeout = false;  //服务器查询是否已超时
    /**
     * One timer serves all search timeouts and is cancelled in onDestroy; a cancelled Timer
     * rejects new tasks, which is why the schedule call is wrapped in a try.
     */
    private Timer timer = new Timer();
    /**
     * At most one pending timeout task; it is replaced on each send and cleared when a reply
     * arrives.
     */
    private TimerTask task = null;
    /**
     * Inserted into the expected reply prefixes that calibration builds.
     */
    private String androidID = "";  //设备的id号
    /**
     * Message code posted by the timeout task to myHandler.
     */
    private final int SEARCH_TIMEOUT = 8;     //查询超时
    /**
     * Message code posted by the overwrite dialog in addGYS.
     */
    private final int COVER = 103;         //是否覆盖旧记录
    /**
     * Set by calibration when the server marks the supplier as locked; the et_GYSBH watcher
     * compares each edit against it to lock or unlock et_QCQK.
     */
    private String noteditableGYSBH = "";   //不可编辑的供应商编号(初始供应商一个)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gys_detail);
        mContext = this;
        // initView must run first: initData writes labels into the TextViews it finds, and the
        // mode setup below touches et_GYSBH and the buttons.
        initView();
        initData();

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        serverStateFragment = new ServerStateFragment();
        Bundle bundle = new Bundle();
        // The fragment is created with isSearchOnly set to false before it is committed into
        // R.id.content_server.
        bundle.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(bundle);
        ft.replace(R.id.content_server, serverStateFragment);
        ft.commit();
        //根据请求码初始化
        mode = getIntent().getExtras().getInt("mode");
        // Update mode locks the number and loads the local row; add mode unlocks it and uses the
        // "GYSBH" extra, which may be empty.
        if (mode == MODE_UPDATE) {
            initView_update();
            initData_update();
        } else if (mode == MODE_ADD) {
            initView_add();
            GYSBHStr = getIntent().getExtras().getString("GYSBH");
            initData_add(GYSBHStr);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Only the first resume schedules the search. It runs through performClick, so it takes
        // the same path as a tap: the blank-number check, disabling the inputs, and sending via
        // onlineINF.
        if (isFirst){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == MODE_UPDATE){
                        btn_search.performClick();
                    }
                }
            },1000);
            isFirst = false;

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending timeout task from posting SEARCH_TIMEOUT after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //界面元素
        title = (TextView) findViewById(R.id.tv_title);
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        add = (ImageButton) findViewById(R.id.ibtn_add);
        add.setOnClickListener(this);
        tv_wc = (TextView)findViewById(R.id.tv_wc);
        // Unsent count is the total minus MainActivity.getSentpovit(); with a total of 10 and 4,
        // this label ends in ":6" and tv_yc ends in ":4".
        tv_wc.setText(mContext.getString(R.string.scan_WC)+":"+(MainActivity.getSentall()-MainActivity.getSentpovit()));
        tv_yc = (TextView)findViewById(R.id.tv_yc);
        tv_yc.setText(mContext.getString(R.string.scan_YC)+":"+(MainActivity.getSentpovit()));
        //文本
        tv_GYSBH = (TextView) findViewById(R.id.tv_GYSBH);
        tv_Name = (TextView) findViewById(R.id.tv_Name);
        tv_PinYin = (TextView) findViewById(R.id.tv_PinYin);
        tv_DWDH = (TextView) findViewById(R.id.tv_DWDH);
        tv_LXR = (TextView) findViewById(R.id.tv_LXR);
        tv_LXDH = (TextView) findViewById(R.id.tv_LXDH);
        tv_QCQK = (TextView) findViewById(R.id.tv_QCQK);
        tv_Mail = (TextView) findViewById(R.id.tv_Mail);
        tv_QQ = (TextView) findViewById(R.id.tv_QQ);
        tv_WeChat = (TextView) findViewById(R.id.tv_WeChat);
        tv_Remark = (TextView) findViewById(R.id.tv_Remark);
        tv_Addr = (TextView) findViewById(R.id.tv_Addr);

        //输入框
        et_GYSBH = (EditText) findViewById(R.id.et_GYSBH);
        // Each input gets one InputProcess acting as text watcher, editor-action listener and key
        // listener, so Enter from the text, the soft keyboard or a hardware key all reach forward
        // with this field's id.
        InputProcess see_et_GYSBH = new InputProcess(et_GYSBH);
        et_GYSBH.addTextChangedListener(see_et_GYSBH);

        //添加一个编辑监听，当供应商编号与不可编辑的供应商编号一致时，无法编辑期初欠款
        et_GYSBH.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // et_QCQK is re-enabled first on every edit, so moving away from the locked number
                // unlocks it; only an exact trimmed match locks it again.
                et_QCQK.setEnabled(true);
                et_QCQK.setFocusable(true);
                et_QCQK.setFocusableInTouchMode(true);
                // Blank text never locks the field, whatever noteditableGYSBH holds.
                if (!s.toString().trim().isEmpty()){
                    if (s.toString().trim().equals(noteditableGYSBH)){
                        et_QCQK.setEnabled(false);
                        et_QCQK.setFocusable(false);
                        et_QCQK.setFocusableInTouchMode(false);
                    }
                }
            }
        });

        et_GYSBH.setOnEditorActionListener(see_et_GYSBH);
        et_GYSBH.setOnKeyListener(see_et_GYSBH);


        et_Name = (EditText) findViewById(R.id.et_Name);
        InputProcess see_Name = new InputProcess(et_Name);
        et_Name.addTextChangedListener(see_Name);
        et_Name.setOnEditorActionListener(see_Name);
        et_Name.setOnKeyListener(see_Name);


        // et_PinYin gets no InputProcess; it is filled from et_Name, and forward skips it, going
        // from et_Name straight to et_DWDH.
        et_PinYin = (EditText) findViewById(R.id.et_PinYin);

        et_DWDH = (EditText) findViewById(R.id.et_DWDH);
        InputProcess see_DWDH = new InputProcess(et_DWDH);
        et_DWDH.addTextChangedListener(see_DWDH);
        et_DWDH.setOnEditorActionListener(see_DWDH);
        et_DWDH.setOnKeyListener(see_DWDH);


        et_LXR = (EditText) findViewById(R.id.et_LXR);
        InputProcess see_LXR = new InputProcess(et_LXR);
        et_LXR.addTextChangedListener(see_LXR);
        et_LXR.setOnEditorActionListener(see_LXR);
        et_LXR.setOnKeyListener(see_LXR);


        et_LXDH = (EditText) findViewById(R.id.et_LXDH);
        InputProcess see_LXDH = new InputProcess(et_LXDH);
        et_LXDH.addTextChangedListener(see_LXDH);
        et_LXDH.setOnEditorActionListener(see_LXDH);
        et_LXDH.setOnKeyListener(see_LXDH);


        // et_QCQK is the field that the watcher above and calibration lock for a locked supplier.
        et_QCQK = (EditText) findViewById(R.id.et_QCQK);
        InputProcess see_address = new InputProcess(et_QCQK);
        et_QCQK.addTextChangedListener(see_address);
        et_QCQK.setOnEditorActionListener(see_address);
        et_QCQK.setOnKeyListener(see_address);


        et_Mail = (EditText) findViewById(R.id.et_Mail);
        InputProcess see_Mail = new InputProcess(et_Mail);
        et_Mail.addTextChangedListener(see_Mail);
        et_Mail.setOnEditorActionListener(see_Mail);
        et_Mail.setOnKeyListener(see_Mail);


        et_QQ = (EditText) findViewById(R.id.et_QQ);
        InputProcess see_QQ = new InputProcess(et_QQ);
        et_QQ.addTextChangedListener(see_QQ);
        et_QQ.setOnEditorActionListener(see_QQ);
        et_QQ.setOnKeyListener(see_QQ);


        et_WeChat = (EditText) findViewById(R.id.et_WeChat);
        InputProcess see_WeChat = new InputProcess(et_WeChat);
        et_WeChat.addTextChangedListener(see_WeChat);
        et_WeChat.setOnEditorActionListener(see_WeChat);
        et_WeChat.setOnKeyListener(see_WeChat);

        et_Remark = (EditText) findViewById(R.id.et_Remark);
        InputProcess see_Remark = new InputProcess(et_Remark);
        et_Remark.addTextChangedListener(see_Remark);
        et_Remark.setOnEditorActionListener(see_Remark);
        et_Remark.setOnKeyListener(see_Remark);


        et_Addr = (EditText) findViewById(R.id.et_Addr);
        InputProcess see_Addr = new InputProcess(et_Addr);
        et_Addr.addTextChangedListener(see_Addr);
        et_Addr.setOnEditorActionListener(see_Addr);
        et_Addr.setOnKeyListener(see_Addr);


        //按钮
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        tv_state = (TextView) findViewById(R.id.tv_state);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        // Wraps the detail inputs; setEnabledAll toggles the whole tree during an online search.
        ll_more_info = (LinearLayout) findViewById(R.id.ll_more_info);

    }

    /**
     * 获得输入框的提示内容
     */
    private void initData() {
        //查询设备id
        androidID = log.androidID;
        // Titles come from GYSDao; the label code reads indexes 0 to 11, so a non-empty title list
        // is used as is and needs at least twelve entries.
        infTilte = new GYSDao(mContext).serarchGYSTitle();
        size = infTilte.size();
        // toArray with an array of the exact size fills that array and returns it.
        if (size > 0) {
            //转换列名数组
            bufx = (String[]) infTilte.toArray(new String[size]);
        } else {
            // No stored titles, so the twelve string resources serve as labels, in the same field
            // order.
            bufx = new String[12];
            bufx[0] = getString(R.string.gys_GYSBH);
            bufx[1] = getString(R.string.gys_Name);
            bufx[2] = getString(R.string.gys_PinYin);
            bufx[3] = getString(R.string.gys_DWDH);
            bufx[4] = getString(R.string.gys_LXR);
            bufx[5] = getString(R.string.gys_LXDH);
            bufx[6] = getString(R.string.gys_QCQK);
            bufx[7] = getString(R.string.gys_Mail);
            bufx[8] = getString(R.string.gys_QQ);
            bufx[9] = getString(R.string.gys_WeChat);
            bufx[10] = getString(R.string.gys_Remark);
            bufx[11] = getString(R.string.gys_Addr);
        }
        //文本框显示列名
        tv_GYSBH.setText(bufx[0]);
        tv_Name.setText(bufx[1]);
        tv_PinYin.setText(bufx[2]);
        tv_DWDH.setText(bufx[3]);
        tv_LXR.setText(bufx[4]);
        tv_LXDH.setText(bufx[5]);
        tv_QCQK.setText(bufx[6]);
        tv_Mail.setText(bufx[7]);
        tv_QQ.setText(bufx[8]);
        tv_WeChat.setText(bufx[9]);
        tv_Remark.setText(bufx[10]);
        tv_Addr.setText(bufx[11]);

    }

    /**
     * 初始化修改界面，设置标题名称，显示删除和添加按钮
     */
    private void initView_update() {
        title.setText(getString(R.string.manage_gys_detail_title));   //切换明细标题
        add.setVisibility(View.VISIBLE);                //显示添加按钮
        btn_delete.setVisibility(View.VISIBLE);         //显示删除按钮
        // Locking the number in update mode keeps it equal to GYSBHStr, the key saveGYS updates
        // by.
        et_GYSBH.setEnabled(false);                 //编辑框置为灰色，且无法编辑，光标不动
        et_GYSBH.setFocusable(false);
        et_GYSBH.setFocusableInTouchMode(false);
    }

    /**
     * 初始化添加数据界面，设置标题名称，隐藏删除和添加按钮
     */
    private void initView_add() {
        title.setText(getString(R.string.manage_gys_add_title));  //切换标题"添加供应商"
        add.setVisibility(View.INVISIBLE);               //隐藏添加按钮
        btn_delete.setVisibility(View.INVISIBLE);        //隐藏删除按钮
        // Add mode needs the number editable because it becomes the new row's key.
        et_GYSBH.setEnabled(true);              //供应商编号输入框可编辑
        et_GYSBH.setFocusable(true);
        et_GYSBH.setFocusableInTouchMode(true);
    }

    /**
     * 修改数据模式，从上一级目录中获得编号，直接显示在编辑框内
     */
    private void initData_update() {
        // Reads the number from the same extra as add mode and loads the local row; the online
        // query follows later from onResume.
        GYSBHStr = getIntent().getExtras().getString("GYSBH");
        searchINF(GYSBHStr);

    }

    /**
     * 添加数据模式，等待输入条形码（如果有）
     */
    private void initData_add(String GYSBH) {
        // A non-empty number is shown and looked up locally; if GYS has no such row, searchINF
        // keeps the number, clears the rest and shows a toast. An empty number clears all twelve
        // fields.
        if (!TextUtils.isEmpty(GYSBH)) {
            //条码
            et_GYSBH.setText(GYSBH);
            searchINF(GYSBH);
        } else {
            //非条码，所有输入框显示空信息
            et_GYSBH.setText("");
            et_Name.setText("");
            et_PinYin.setText("");
            et_DWDH.setText("");
            et_LXR.setText("");
            et_LXDH.setText("");
            et_QCQK.setText("");
            et_Mail.setText("");
            et_QQ.setText("");
            et_WeChat.setText("");
            et_Remark.setText("");
            et_Addr.setText("");

        }
    }

    /**
     * 查找当前编号是否已经存在于数据库当中
     *
     * @param GYSBH 供应商编号
     */
    private void searchINF(String GYSBH) {
        // Loads the row whose number equals the trimmed argument; a null argument throws inside
        // the try and is only printed.
        LoginOpenHelper op = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        SQLiteDatabase db = op.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"GYSBH", "Name", "PinYin", "DWDH", "LXR", "LXDH", "QCQK", "Mail", "QQ", "WeChat", "Remark", "Addr"};
            String selection = "GYSBH=?";
            String[] selectionArgs = new String[]{GYSBH.trim()};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            //cursor
            cursor = db.query("GYS", columns, selection, selectionArgs, groupBy, having, orderBy);
            // Only the first matching row is read.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Each column is read as text; a stored "(null)" text is shown as an empty field
                // below.
                arr[0] = cursor.getString(cursor.getColumnIndex("GYSBH")).toString();
                arr[1] = cursor.getString(cursor.getColumnIndex("Name")).toString();
                arr[2] = cursor.getString(cursor.getColumnIndex("PinYin")).toString();
                arr[3] = cursor.getString(cursor.getColumnIndex("DWDH")).toString();
                arr[4] = cursor.getString(cursor.getColumnIndex("LXR")).toString();
                arr[5] = cursor.getString(cursor.getColumnIndex("LXDH")).toString();
                arr[6] = cursor.getString(cursor.getColumnIndex("QCQK")).toString();
                arr[7] = cursor.getString(cursor.getColumnIndex("Mail")).toString();
                arr[8] = cursor.getString(cursor.getColumnIndex("QQ")).toString();
                arr[9] = cursor.getString(cursor.getColumnIndex("WeChat")).toString();
                arr[10] = cursor.getString(cursor.getColumnIndex("Remark")).toString();
                arr[11] = cursor.getString(cursor.getColumnIndex("Addr")).toString();
                et_GYSBH.setText(arr[0].equals("(null)") ? "" : arr[0]);
                et_Name.setText(arr[1].equals("(null)") ? "" : arr[1]);
                et_PinYin.setText(arr[2].equals("(null)") ? "" : arr[2]);
                et_DWDH.setText(arr[3].equals("(null)") ? "" : arr[3]);
                et_LXR.setText(arr[4].equals("(null)") ? "" : arr[4]);
                et_LXDH.setText(arr[5].equals("(null)") ? "" : arr[5]);
                et_QCQK.setText(arr[6].equals("(null)") ? "" : arr[6]);
                et_Mail.setText(arr[7].equals("(null)") ? "" : arr[7]);
                et_QQ.setText(arr[8].equals("(null)") ? "" : arr[8]);
                et_WeChat.setText(arr[9].equals("(null)") ? "" : arr[9]);
                et_Remark.setText(arr[10].equals("(null)") ? "" : arr[10]);
                et_Addr.setText(arr[11].equals("(null)") ? "" : arr[11]);
            } else {
                //查无信息
                //将查询的号传输过来
                et_GYSBH.setText(GYSBH);
                // No row: the searched number stays in et_GYSBH, the other eleven fields are
                // cleared and a "not found" toast is shown.
                cleanInfo();
                Toast.makeText(mContext, R.string.manage_gys_NOinft, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as a null value reaching toString, is printed and leaves the
            // fields as far as they were set.
            e.printStackTrace();
        } finally {
            // The cursor and the helper's database handle are closed on every path.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 去服务器搜寻供应商信息
     *
     * @param gysbh 供应商编号
     */
    private void onlineINF(String gysbh) {
        //通过服务器查找
        String bufString = "query□GYS□" + gysbh;
        // The request is the word query, the table name GYS and the raw number joined by □; number
        // S01 gives "query□GYS□S01". The answer arrives later through serverResult, not as a
        // return value.
        serverStateFragment.send(bufString, false);
    }

    /**
     * 设置状态提示信息
     */
    private void setState(String message) {
        tv_state.setText(message);
    }

    /**
     * 将由view包含的所有view，置为可用或不可用
     *
     * @param v
     * @param enabled
     */
    private static void setEnabledAll(View v, boolean enabled) {
        // Recurses depth first so every nested child takes the same state; a view that is not a
        // ViewGroup only sets its own flag.
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                setEnabledAll(child, enabled);
            }
        }
    }

    /**
     * 校验服务器返回信息，并把数据显示到控件中
     */
    private boolean calibration(String data) {
        String sqlselect = null;
        String sqlNoInfo = null;
        // Two expected reply prefixes built from the device id and the Base64 of the current
        // number: sqlselect ends after the number and a comma, while sqlNoInfo continues with a
        // Base64 placeholder field, a comma and □.
        try {
            sqlselect = new String();
            sqlselect = String.format("talkGYS□%s□%s,", androidID, Base64Util.encode(et_GYSBH.getText().toString().trim()));
            sqlNoInfo = new String();
            sqlNoInfo = String.format("talkGYS□%s□%s,%s,□", androidID, Base64Util.encode(et_GYSBH.getText().toString().trim()), Base64Util.encode("无--"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A reply not starting with talkGYS is left untouched and still counts as valid, because
        // the method returns true.
        if (data.startsWith("talkGYS")) {
            // The text before ■ is the payload and the text after it is the payload's check
            // number.
            String[] rebackString = SYS.splitString(data.trim(), "■");
            Log.e(TAG, data+":"+rebackString[0]);
            //验证内容是否没有被篡改
            int crc = 0;
            try {
                // The check number is the value SYS.crc_r computes over the payload's GBK bytes,
                // reduced mod 99; a value of 250 gives 52, so the reply must end in ■52.
                crc = SYS.crc_r(rebackString[0].getBytes("GBK"), rebackString[0].getBytes("GBK").length);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // A mismatch shows a toast and returns false, and serverResult then falls back to the
            // local row.
            int crc_check = crc % 99;
            if (crc_check != Integer.parseInt(rebackString[1].trim())) {
                //检验未通过，数据被更改
                Toast.makeText(mContext, getString(R.string.kc_search_online_validation_error), Toast.LENGTH_SHORT).show();
                return false;
            }
            // sqlNoInfo begins with the whole of sqlselect, so a no-data reply also contains the
            // data prefix; this test therefore has to come first. Both prefixes include the
            // current number, so a reply for another number matches neither and changes nothing.
            if (SYS.indexofString(data, sqlNoInfo)) {
                //无数据
                cleanInfo();
                // No online record: the fields are cleared, then any local row for the number is
                // loaded.
                searchINF(et_GYSBH.getText().toString().trim());
                setState(getString(R.string.manage_zl_not_online_data));
            } else if (SYS.indexofString(data, sqlselect)) {
                boolean gysIsEnabled = true;
                //有数据
                String[] rebackdata = SYS.splitString(rebackString[0], "□");
                // Payload fields split by □: index 2 holds the comma-separated Base64 values and
                // index 3 is "true" for a locked supplier. Fewer than five fields skips the fill
                // but still returns true.
                if ((rebackdata != null) && (rebackdata.length >= 5)) {
                    if (rebackdata[3]!=null){
                        if (rebackdata[3].equals("true")){
                            //供应商不可编辑
                            gysIsEnabled = false;
                        }
                    }
                    String[] arr = SYS.splitString(rebackdata[2], ",");
                    // At least 13 comma entries are required; only the first twelve are decoded
                    // into the inputs, in column order.
                    if ((arr == null) || (arr.length < 13)) {
                        return false;
                    }
                    // Setting et_GYSBH fires its watchers, which re-enable et_QCQK before the lock
                    // below is applied. Name is set before PinYin, so the server's PinYin replaces
                    // the one generated by et_Name's watcher.
                    et_GYSBH.setText(Base64Util.decode(arr[0]));
                    et_Name.setText(Base64Util.decode(arr[1]));
                    et_PinYin.setText(Base64Util.decode(arr[2]));
                    et_DWDH.setText(Base64Util.decode(arr[3]));
                    et_LXR.setText(Base64Util.decode(arr[4]));
                    et_LXDH.setText(Base64Util.decode(arr[5]));
                    et_QCQK.setText(Base64Util.decode(arr[6]));
                    et_Mail.setText(Base64Util.decode(arr[7]));
                    et_QQ.setText(Base64Util.decode(arr[8]));
                    et_WeChat.setText(Base64Util.decode(arr[9]));
                    et_Remark.setText(Base64Util.decode(arr[10]));
                    et_Addr.setText(Base64Util.decode(arr[11]));
                    setState(getString(R.string.scan_state_online_data));
                    if (!gysIsEnabled){
                        //如果供应商不可编辑，则期初欠款不可编辑
                        noteditableGYSBH = Base64Util.decode(arr[0]);
                        // Remembering the number lets the et_GYSBH watcher lock et_QCQK again
                        // whenever this number is typed later.
                        et_QCQK.setEnabled(false);
                        et_QCQK.setFocusable(false);
                        et_QCQK.setFocusableInTouchMode(false);
                    }
                }

            }
        }
        return true;
    }

    /**
     * 检查信息
     *
     * @param data
     */
    private boolean check(String data) {
        //验证返回信息是否是当前编号的返回信息
        String sqlString = new String();
        sqlString = String.format("talkGYS□%s□%s%s", androidID);
        //如果有此字段
        if (SYS.indexofString(data, sqlString)) {
            //进行数据分析
            String[] rebackString = SYS.splitString(data.trim(), "■");
            String[] string;
            try {
                string = SYS.splitString(rebackString[0], ",");
                if (string[1].equals(et_GYSBH.getText().toString().trim())) {
                    //为本条记录
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 服务器返回得到的是Base64编码的返回信息
     */
    @Override
    public void serverResult(int errorCode, String data) {
        // Codes handled here: 1 communication error, 2 about to send, 3 reply received, 4 refresh
        // counters, 5 and 6 show data as a toast; other codes are ignored.
        switch (errorCode) {
            // On an error the local row is shown again and the inputs are re-enabled, so the
            // screen never stays locked.
            case 1:
                //通信错误
                searchINF(et_GYSBH.getText().toString().trim());
                btn_search.setEnabled(true);
                setEnabledAll(ll_more_info, true);
                setState(getString(R.string.kc_search_online_error));
                break;

            case 2:
                //发送前
                setState(getString(R.string.kc_search_online_wait));
                // Starts a fresh timeout. Any earlier task is cancelled so only the latest send
                // can time out; after Constants.WAIT_TIME the task posts SEARCH_TIMEOUT from the
                // timer thread to myHandler.
                isTimeout = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        myHandler.sendEmptyMessage(SEARCH_TIMEOUT);
                    }
                };
                try {
                    // schedule throws on a cancelled timer; the exception is printed and no
                    // timeout is armed for this send.
                    timer.schedule(task, Constants.WAIT_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 3:
                //服务器搜索成功
                if (!isTimeout) {
                    // A reply after the timeout is skipped, because SEARCH_TIMEOUT has already
                    // reloaded the local row and re-enabled the inputs.
                    btn_search.setEnabled(true);
                    setEnabledAll(ll_more_info, true);
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    //验证服务器返回信息
                    if (!calibration(data.trim())) {
                        //验证未通过
                        //去本地查找
                        setState(getString(R.string.kc_search_online_validation));
                        // A reply that fails calibration gives way to the local row.
                        searchINF(et_GYSBH.getText().toString().trim());
                    }
                }
                break;
            // Refresh is posted to myHandler so the counter labels are updated in handleMessage.
            case 4:
                //刷新
                myHandler.sendEmptyMessage(SENT_CHANGE);
                break;
            case 5:
                Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Created on the activity's thread, so timer callbacks and dialog buttons reach the views
     * through it. Handles COVER, SEARCH_TIMEOUT and SENT_CHANGE (0).
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Overwrite was confirmed in addGYS. The fields are read again because they may
                // have changed while the dialog was open, and the row with the same number is
                // updated in place.
                case COVER:
                    arr[0] = et_GYSBH.getText().toString().trim();
                    arr[1] = et_Name.getText().toString().trim();
                    arr[2] = et_PinYin.getText().toString().trim();
                    arr[3] = et_DWDH.getText().toString().trim();
                    arr[4] = et_LXR.getText().toString().trim();
                    arr[5] = et_LXDH.getText().toString().trim();
                    arr[6] = et_QCQK.getText().toString().trim();
                    arr[7] = et_Mail.getText().toString().trim();
                    arr[8] = et_QQ.getText().toString().trim();
                    arr[9] = et_WeChat.getText().toString().trim();
                    arr[10] = et_Remark.getText().toString().trim();
                    arr[11] = et_Addr.getText().toString().trim();
                    // Only the number is required on this path.
                    if (TextUtils.isEmpty(arr[0])) {
                        Toast.makeText(mContext, getString(R.string.manage_gys_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        SQLiteDatabase db = null;
                        int update_row = -1;
                        try {
                            LoginOpenHelper op = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                            db = op.getWritableDatabase();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("GYSBH", arr[0]);
                            contentValues.put("Name", arr[1]);
                            contentValues.put("PinYin", arr[2]);
                            contentValues.put("DWDH", arr[3]);
                            contentValues.put("LXR", arr[4]);
                            contentValues.put("LXDH", arr[5]);
                            contentValues.put("QCQK", arr[6]);
                            contentValues.put("Mail", arr[7]);
                            contentValues.put("QQ", arr[8]);
                            contentValues.put("WeChat", arr[9]);
                            contentValues.put("Remark", arr[10]);
                            contentValues.put("Addr", arr[11]);
                            String whereClause = "GYSBH = ? ";
                            String[] whereArgs = new String[]{arr[0]};
                            // update returns the count of changed rows; success requires exactly
                            // one.
                            update_row = db.update("GYS", contentValues, whereClause, whereArgs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same follow-up as a successful add: record through SentDao, refresh the
                        // counters, lock the number, and switch to update mode with GYSBHStr set
                        // to the saved number.
                        if (update_row == 1) {
                            SentDao sentDao = new SentDao(mContext);
                            sentDao.insertGYS(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11]);
                            myHandler.sendEmptyMessage(SENT_CHANGE);
                            Toast.makeText(mContext, getString(R.string.manage_zl_cover_success), Toast.LENGTH_SHORT).show();
                            initView_update();
                            GYSBHStr = arr[0];
                            mode = MODE_UPDATE;
                            change = true;
                        } else {
                            Toast.makeText(mContext, getString(R.string.manage_zl_cover_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case SEARCH_TIMEOUT:
                    // Marks the search as timed out so a late reply is dropped, then shows the
                    // local row and re-enables the inputs.
                    isTimeout = true;
                    searchINF(et_GYSBH.getText().toString().trim());
                    btn_search.setEnabled(true);
                    setEnabledAll(ll_more_info, true);
                    setState(getString(R.string.manage_zl_timeout));
                    break;
                case 0:
                    // Recomputes the sent totals in MainActivity before the two counters read
                    // them.
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(mContext.getString(R.string.scan_WC)+":"+(MainActivity.getSentall()-MainActivity.getSentpovit()));
                    tv_yc.setText(mContext.getString(R.string.scan_YC)+":"+(MainActivity.getSentpovit()));
                    break;
            }
        }
    };
    /**
     * 清空界面的内容
     */
    private void cleanInfo() {
        // Clears every field except et_GYSBH, so the searched number stays visible.
        et_Name.setText("");
        et_PinYin.setText("");
        et_DWDH.setText("");
        et_LXR.setText("");
        et_LXDH.setText("");
        et_QCQK.setText("");
        et_Mail.setText("");
        et_QQ.setText("");
        et_WeChat.setText("");
        et_Remark.setText("");
        et_Addr.setText("");
    }

    /**
     * Text watcher that regenerates et_PinYin from whatever TextView it watches and forwards when
     * the text holds a line break; unlike InputProcess it fills PinYin for any field.
     */
    private class nameWatcher implements TextWatcher {
        private TextView view;

        public nameWatcher(View view) {
            // Non-TextView views are rejected at construction, since the view's id is read later
            // for forward.
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // PinYin is set to the initials that PingyinUtils.converterToFirstSpell returns for
            // the trimmed text.
            String Py = PingyinUtils.converterToFirstSpell(s.toString().trim());
            et_PinYin.setText(Py);   //拼音填到输入框中
            String text = s.toString();
            if (!text.trim().isEmpty()) {
                if ((text.indexOf("\n") > -1) || (text.indexOf("\r") > -1)) {
                    //输入回车或换行
                    forward(view.getId());
                }
            }
        }
    }

    /**
     * 转交焦点，执行按钮调用函数操作
     * 目标不可用时继续转到下一项，最后触发保存按钮
     */
    private void forward(int id) {
        Log.i(TAG, "forward");
        // The cases fall through on purpose: each returns after focusing its next field if that
        // field is enabled, otherwise it drops into the next case to try the one after. From
        // et_LXDH with et_QCQK locked, the et_LXDH case finds it disabled, falls into the et_QCQK
        // case and focuses et_Mail. Any exception ends the chain.
        switch (id) {
            case R.id.et_GYSBH:
                //编号到搜索
                try {
                    MainActivity.playScanOK(mContext);
                    // The number field plays the scan sound and starts the online search; if
                    // search is disabled because a search is running, control falls through and
                    // focus goes to et_DWDH.
                    if (findViewById(R.id.btn_search).isEnabled()) {
                        findViewById(R.id.btn_search).performClick();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_Name:
                try {
                    if (findViewById(R.id.et_DWDH).isEnabled()) {
                        findViewById(R.id.et_DWDH).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_DWDH:
                try {
                    if (findViewById(R.id.et_LXR).isEnabled()) {
                        findViewById(R.id.et_LXR).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_LXR:
                try {
                    if (findViewById(R.id.et_LXDH).isEnabled()) {
                        findViewById(R.id.et_LXDH).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_LXDH:
                try {
                    if (findViewById(R.id.et_QCQK).isEnabled()) {
                        findViewById(R.id.et_QCQK).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_QCQK:
                try {
                    if (findViewById(R.id.et_Mail).isEnabled()) {
                        findViewById(R.id.et_Mail).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_Mail:
                try {
                    if (findViewById(R.id.et_QQ).isEnabled()) {
                        findViewById(R.id.et_QQ).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_QQ:
                try {
                    if (findViewById(R.id.et_WeChat).isEnabled()) {
                        findViewById(R.id.et_WeChat).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_WeChat:
                try {
                    if (findViewById(R.id.et_Remark).isEnabled()) {
                        findViewById(R.id.et_Remark).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_Remark:
                try {
                    if (findViewById(R.id.et_Addr).isEnabled()) {
                        findViewById(R.id.et_Addr).requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            case R.id.et_Addr:
                // The last field clicks save if enabled and hides the soft keyboard; any exception
                // here, such as no focused view, ends quietly.
                try {
                    Log.i(TAG, "触发保存按钮");
                    if (findViewById(R.id.btn_save).isEnabled()) {
                        findViewById(R.id.btn_save).performClick();
                        //关闭软键盘
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    return;
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                // RESULT_OK is set only after a save, overwrite or delete; otherwise the activity
                // finishes with the default result.
                if (change){
                    this.setResult(RESULT_OK);
                }
                this.finish();
                break;
            // Add, delete and save each need the GYS_EDIT check from SysApplication to pass; a
            // refusal just stops the action.
            case R.id.ibtn_add:
                //添加按钮切换到添加界面
                if (!SysApplication.getInstance().checkUser("GYS_EDIT", true)) {
                    break;
                }
                // Switching to add mode clears all fields and unlocks the number; the record shown
                // before stays in the database.
                mode = MODE_ADD;
                initView_add();
                GYSBHStr = "";
                initData_add(GYSBHStr);
                break;
            case R.id.btn_delete:
                //删除按钮
                if (!SysApplication.getInstance().checkUser("GYS_EDIT", true)) {
                    break;
                }
                // Deletes by GYSBHStr, the loaded number, not by the field text.
                deleteGYS(GYSBHStr);
                break;
            case R.id.btn_save:
                //保存按钮的点击事件
                if (!SysApplication.getInstance().checkUser("GYS_EDIT", true)) {
                    break;
                }
                // With mode 0 nothing is saved.
                if (mode == MODE_UPDATE) {
                    saveGYS();
                } else if (mode == MODE_ADD) {
                    addGYS();
                }
                break;
            case R.id.btn_search:
                // A blank number shows the number label followed by the empty message.
                if (et_GYSBH.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, tv_GYSBH.getText().toString() + getString(R.string.manage_gys_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Inputs stay disabled until serverResult case 1 or 3 or the timeout re-enables
                // them.
                btn_search.setEnabled(false);
                setEnabledAll(ll_more_info, false);
                onlineINF(et_GYSBH.getText().toString().trim());
                break;
        }

    }

    /**
     * Joins the three listener roles for one field, so every kind of Enter goes to forward with
     * that field's id.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private TextView view;

        public InputProcess(View view) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG, "afterTextChanged");
            // Only et_Name regenerates PinYin; the text is trimmed first, so a trailing line break
            // does not reach the conversion.
            if (view.getId() == R.id.et_Name) {
                String Py = PingyinUtils.converterToFirstSpell(s.toString().trim());
                et_PinYin.setText(Py);   //拼音填到输入框中
            }
            String text = s.toString();
            if (!text.trim().isEmpty()) {
                Log.i(TAG, "NowBarstr:" + text);
                // A line break inside the text moves on to the next field; the break stays in the
                // text, but searches and saves trim it.
                if ((text.indexOf("\n") > -1) || (text.indexOf("\r") > -1)) {
                    //输入回车或换行
                    Log.i(TAG, "输入回车或换行");
                    forward(view.getId());
                }
            }
        }

        //实体键盘回车键的处理
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey");
            // The Enter key-up is consumed with no other effect; only key-down forwards, so one
            // press moves focus once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //抬起事件直接消费
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //按下回车，转交焦点
                forward(view.getId());
                return true;
            }
            return false;
        }

        //获取软键盘回车键的点击事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction");
            // Soft-keyboard Next and Done both forward; other actions go to default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * 删除当前明细
     *
     * @param GYSBH 供应商编号
     */
    private void deleteGYS(final String GYSBH) {
        // Asks for confirmation showing the number; cancelling does nothing.
        final AlertDialog.Builder dialog = new AlertDialog
                .Builder(mContext)
                .setTitle(getString(R.string.sys_prompt))
                .setMessage(getString(R.string.manage_zl_ask_delete) + "\n" + GYSBH)
                .setNegativeButton(getString(R.string.sys_cancel), null)
                .setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = null;
                        try {
                            LoginOpenHelper op = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                            db = op.getReadableDatabase();
                            String selection = "GYSBH = ?";
                            int delete_row = db.delete("GYS", selection, new String[]{GYSBH});
                            // The success toast needs exactly one deleted row, but the screen
                            // closes with RESULT_OK whatever the count.
                            if (delete_row == 1) {
                                Toast.makeText(mContext, getString(R.string.manage_zl_delete_success), Toast.LENGTH_SHORT).show();
                            }
                            change = true;
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            // If delete throws, the error is printed and the screen stays open.
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                });
        dialog.create().show();
    }

    /**
     * 添加供应商
     */
    private void addGYS() {
        // All fields are read into arr, trimmed.
        arr[0] = et_GYSBH.getText().toString().trim();
        arr[1] = et_Name.getText().toString().trim();
        arr[2] = et_PinYin.getText().toString().trim();
        arr[3] = et_DWDH.getText().toString().trim();
        arr[4] = et_LXR.getText().toString().trim();
        arr[5] = et_LXDH.getText().toString().trim();
        arr[6] = et_QCQK.getText().toString().trim();
        arr[7] = et_Mail.getText().toString().trim();
        arr[8] = et_QQ.getText().toString().trim();
        arr[9] = et_WeChat.getText().toString().trim();
        arr[10] = et_Remark.getText().toString().trim();
        arr[11] = et_Addr.getText().toString().trim();
        // Number and name are both required; the toast names them with the labels bufx[0] and
        // bufx[1].
        if (TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty((arr[1]))) {
            Toast.makeText(mContext, bufx[0] + "、" + bufx[1] + getString(R.string.manage_gys_empty), Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            long insert_row = -1;
            try {
                LoginOpenHelper op = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                db = op.getWritableDatabase();
                // Duplicate check by the exact trimmed number.
                cursor = db.query("GYS", new String[]{"GYSBH"}, "GYSBH=?", new String[]{arr[0]}, null, null, null);
                if (cursor.getCount() > 0) {
                    // Existing number: the user is asked whether to overwrite, and the positive
                    // button posts COVER, which does the update later; dismissing does nothing.
                    // insert_row stays -1 on this path, so the add-failed toast below appears as
                    // well.
                    AlertDialog.Builder builder = new AlertDialog
                            .Builder(mContext)
                            .setTitle(getString(R.string.sys_prompt))
                            .setMessage(arr[0] + getString(R.string.manage_zl_ask_cover))
                            .setPositiveButton(getString(R.string.manage_zl_cover), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    myHandler.sendEmptyMessage(COVER);
                                }
                            });
                    builder.create().show();
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("GYSBH", arr[0]);
                    contentValues.put("Name", arr[1]);
                    contentValues.put("PinYin", arr[2]);
                    contentValues.put("DWDH", arr[3]);
                    contentValues.put("LXR", arr[4]);
                    contentValues.put("LXDH", arr[5]);
                    contentValues.put("QCQK", arr[6]);
                    contentValues.put("Mail", arr[7]);
                    contentValues.put("QQ", arr[8]);
                    contentValues.put("WeChat", arr[9]);
                    contentValues.put("Remark", arr[10]);
                    contentValues.put("Addr", arr[11]);
                    // insert returns the new row id, or -1 on failure.
                    insert_row = db.insert("GYS", null, contentValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    cursor.close();
                    db.close();
                }
            }

            // After an insert the record goes through SentDao and the counters refresh. The screen
            // then switches to update mode for the new number, so a second save updates rather
            // than inserts.
            if (insert_row != -1) {
                //插入SENT
                SentDao sentDao = new SentDao(mContext);
                sentDao.insertGYS(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11]);
                myHandler.sendEmptyMessage(SENT_CHANGE);
                Toast.makeText(mContext, getString(R.string.manage_zl_add_success), Toast.LENGTH_SHORT).show();
                initView_update();
                GYSBHStr = arr[0];
                mode = MODE_UPDATE;
                change = true;
            } else {
                Toast.makeText(mContext, getString(R.string.manage_zl_add_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 保存供应商
     */
    private void saveGYS() {
        arr[0] = et_GYSBH.getText().toString().trim();
        arr[1] = et_Name.getText().toString().trim();
        arr[2] = et_PinYin.getText().toString().trim();
        arr[3] = et_DWDH.getText().toString().trim();
        arr[4] = et_LXR.getText().toString().trim();
        arr[5] = et_LXDH.getText().toString().trim();
        arr[6] = et_QCQK.getText().toString().trim();
        arr[7] = et_Mail.getText().toString().trim();
        arr[8] = et_QQ.getText().toString().trim();
        arr[9] = et_WeChat.getText().toString().trim();
        arr[10] = et_Remark.getText().toString().trim();
        arr[11] = et_Addr.getText().toString().trim();
        // Same rule as addGYS: number and name must both be non-empty.
        if (TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty((arr[1]))) {
            Toast.makeText(mContext, bufx[0] + "、" + bufx[1] + getString(R.string.manage_gys_empty), Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int update_row = -1;
            try {
                LoginOpenHelper op = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
                db = op.getWritableDatabase();
                // Tells whether the edited number already belongs to a row; it matters only when
                // the number was changed.
                cursor = db.query("GYS", new String[]{"GYSBH"}, "GYSBH=?", new String[]{arr[0]}, null, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("GYSBH", arr[0]);
                contentValues.put("Name", arr[1]);
                contentValues.put("PinYin", arr[2]);
                contentValues.put("DWDH", arr[3]);
                contentValues.put("LXR", arr[4]);
                contentValues.put("LXDH", arr[5]);
                contentValues.put("QCQK", arr[6]);
                contentValues.put("Mail", arr[7]);
                contentValues.put("QQ", arr[8]);
                contentValues.put("WeChat", arr[9]);
                contentValues.put("Remark", arr[10]);
                contentValues.put("Addr", arr[11]);
                String whereClause = " GYSBH = ? ";
                // The WHERE key is GYSBHStr, the number as loaded, so a changed number renames
                // that row.
                String[] whereArgs = new String[]{GYSBHStr};
                //判断编号是否改变过
                if (arr[0].equals(GYSBHStr)) {
                    //编号未改变，直接修改
                    update_row = db.update("GYS", contentValues, whereClause, whereArgs);
                } else {
                    //编号改变过，查询新编号是否重复
                    //编号查重，查询不到则修改，查询到的话，提示重复
                    if (cursor.getCount() > 0) {
                        // New number taken: the user is told to re-enter, and update_row stays -1,
                        // so the failed toast also shows. Loaded S01, field S02 and an existing
                        // S02 row give no update.
                        AlertDialog.Builder builder = new AlertDialog
                                .Builder(mContext)
                                .setTitle(getString(R.string.sys_prompt))
                                .setMessage(arr[0] + getString(R.string.manage_zl_ask_reenter))
                                .setPositiveButton(getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        builder.create().show();
                    } else {
                        // New number free: the S01 row becomes S02 and takes the other fields too.
                        update_row = db.update("GYS", contentValues, whereClause, whereArgs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    cursor.close();
                    db.close();
                }
            }
            // Exactly one updated row counts as success: record through SentDao, refresh the
            // counters, and move GYSBHStr to the saved number so later saves and delete use it.
            if (update_row == 1) {
                //插入SENT
                SentDao sentDao = new SentDao(mContext);
                sentDao.insertGYS(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11]);
                myHandler.sendEmptyMessage(SENT_CHANGE);
                Toast.makeText(mContext, getString(R.string.manage_zl_update_success), Toast.LENGTH_SHORT).show();
                change = true;
                GYSBHStr = arr[0];
            } else {
                Toast.makeText(mContext, getString(R.string.manage_zl_update_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key does the same as the back button. All other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (change){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return false;
    }
}
