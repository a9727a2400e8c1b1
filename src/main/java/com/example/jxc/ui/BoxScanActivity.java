/*
 * Outbound scan screen that checks scanned goods against the check-sheet rows (table PD) of one
 * sheet number and then books them out to the customer and warehouse passed in the Intent. A
 * barcode comes from a scanner suffix, the search screen or the send button and goes to forward(),
 * which looks the barcode up in PD for pd_dh. forward() then either moves focus to the quantity
 * box or, when the quantity is locked, range-checks it and clicks send, so that solveBarcode()
 * adds the quantity to the row's BZ6 column. Every change calls refreshData(), whose GetDataTask
 * fills dataTemp and the *Temp counters in the background and copies them into data and the totals
 * on the main thread. The save button reads those totals and rows to write the outbound records
 * and then reloads the sheet; the sheet number and quantity-lock state persist in MMKV under
 * BOX_DH and BOX_ISNUM.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.CheckAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.CKDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PDDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CheckUtil;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 出库扫描，获取扫描码或手工输入条码、数量，列出当前单号的明细并校验数量
 */

public class BoxScanActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "BoxScanActivity";
    private Context mContext;
    private TextView title;
    private ImageButton back, ibtn_search,ibtn_num;
    private Button btn_send, btn_save, btn_select;
    private EditText et_barcode, et_num;
    private ListView mListView;
    private CheckAdapter checkAdapter;
    /**
     * Rows shown by checkAdapter; the adapter is built on this exact list, so it is only cleared
     * and refilled, never replaced, and only on the main thread in onPostExecute.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    /**
     * Work list that queryPDData fills on the background thread; onPostExecute copies it into data
     * and then clears it.
     */
    private List<Map<String, String>> dataTemp = new ArrayList<Map<String, String>>();

    /**
     * Replaced by a fresh instance on every refreshData call, because an AsyncTask can be executed
     * only once.
     */
    private GetDataTask mGetDataTask =new GetDataTask();
    /**
     * Request code for ZLManageActivity; its "result" extra is treated as a scanned barcode.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code for MXManageActivity in PD mode; its "result" extra is a new sheet number.
     */
    private static final int SELECT_INTRODUCE = 6;
    /**
     * Sheet number whose PD rows are listed and updated; set from MMKV at start and by
     * refreshData, and read by the background query.
     */
    private String pd_dh = "";
    /**
     * Quantity text captured when the lock is applied and again by solveBarcode just before it is
     * parsed.
     */
    private String rkNum = "";
    private String barString = "";
    /**
     * Target order number, customer and warehouse from the launching Intent; used only in the save
     * dialog text and in the outbound records it writes.
     */
    private String source_dh = "";
    private String source_kh = "";
    private String source_ck = "";
    private ProgressBar pb_wait;

    private TextView tv_dh, tv_already, tv_should;
    /**
     * Row and quantity totals of the list on screen; rowsAlready counts rows flagged FINISH, and
     * the two row counts decide the save colour and which save dialog appears.
     */
    private int rowsAlready = 0;
    private int rowsShould = 0;
    /**
     * Totals built by queryPDData off the main thread; published into the four fields above only
     * in onPostExecute.
     */
    private int rowsAlreadyTemp = 0;
    private int rowsShouldTemp = 0;
    private double totalAlreadyTemp = 0.00;
    private double totalShouldTemp = 0.00;
    /**
     * Both totals start at 0.00; totalAlready above zero makes the select button ask for
     * confirmation before switching sheets.
     */
    private Double totalAlready, totalShould = totalAlready = 0.00;

    /**
     * Builds the views, loads intent and MMKV state, then hides the soft keyboard so a hardware
     * scanner can type into the focused box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_scan);
        mContext = this;
        initView();
        initData();

        // The 200 ms delay lets the window gain focus first, because hiding needs the token of the
        // currently focused view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Sets RESULT_OK with no data whenever the screen is destroyed, regardless of whether anything
     * was booked out.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SCANNIN_GREQUEST_CODE puts the returned barcode in the box and validates it at once;
        // SELECT_INTRODUCE switches the sheet number.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    // Called explicitly because setText without a trailing newline does not make
                    // barWatcher forward the code.
                    forward(R.id.et_barcode);
                }
                break;
            case SELECT_INTRODUCE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String str = bundle.getString("result");
                    // Stored so the same sheet is reopened next time; the sheet is then passed to
                    // PDDao.initAll before the list is reloaded for it.
                    MMKVUtil.encode("BOX_DH",str);
                    tv_dh.setText(str);
                    PDDao pddaodbHelper = new PDDao(mContext);
                    pddaodbHelper.initAll(str);
                    refreshData(str);
                }
            default:
                break;
        }
    }

    /**
     * Binds every view and listener; the quantity box gets one NumInputProcess as its text
     * watcher, key listener and editor-action listener, so all three input paths share the same
     * forward rules.
     */
    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.scan_box_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        et_barcode = findViewById(R.id.et_barcode);
        et_barcode.addTextChangedListener(barWatcher);
        ibtn_search = findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        et_num = findViewById(R.id.et_num);
        NumInputProcess numSee = new NumInputProcess((TextView) et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);
        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);
        btn_select = findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.pull_to_refresh_listview);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        pb_wait = (ProgressBar) findViewById(R.id.pb_wait);
        tv_dh = (TextView) findViewById(R.id.tv_dh);
        tv_already = (TextView) findViewById(R.id.tv_already);
        tv_should = (TextView) findViewById(R.id.tv_should);
    }

    /**
     * Reads the Intent extras, attaches the adapter, restores the lock state and schedules the
     * first load.
     */
    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            source_dh = intent.getStringExtra("dh");
            source_kh = intent.getStringExtra("kh");
            source_ck = intent.getStringExtra("ck");
        }

        // The adapter holds a reference to data, which is why data is only mutated in place.
        checkAdapter = new CheckAdapter(mContext, data, 0);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setAdapter(checkAdapter);
        et_num.setText("1");
        // BOX_ISNUM true means the quantity is unlocked and editable per scan; false (the default)
        // keeps it fixed at the shown value, which starts as 1 in both branches.
        if(MMKVUtil.decodeBool("BOX_ISNUM",false)){
            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(true);
        }else{
            ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(false);
        }

        // Restores the last chosen sheet number; tv_dh shows it even before the list loads.
        String dh = MMKVUtil.decodeString("BOX_DH");
        pd_dh = dh;
        tv_dh.setText(dh);

        // The first load is delayed 500 ms and skipped entirely when no sheet number has been
        // saved yet.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (StringUtils.isEmpty(pd_dh)) {
                } else {
                    refreshData(pd_dh);
                }
            }

        }, 500);

    }

    /**
     * Only used to post the delayed first load; it handles no messages of its own.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        }
    };

    /**
     * Watches the barcode box for the CR or LF suffix a scanner appends; that character ends the
     * scan and starts validation.
     */
    private TextWatcher barWatcher = new TextWatcher() {
        //记录当前条码
        String NowBarstr = "";
        int pos = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            // Whitespace-only content is wiped so the box stays empty between scans.
            if (!NowBarstr.trim().isEmpty()) {
                //判断是否包含换行输入(条码枪可能会有换行的后缀)，如果包含，则处理&清空显示
                pos = NowBarstr.indexOf("\n");
                // LF is checked first; if absent, a CR is looked for, and both branches do the
                // same work.
                if (pos > -1) {
                    // Deleting from the Editable runs this watcher again on the shorter text,
                    // which has no newline, so the nested call does nothing and this call
                    // continues with the trimmed code.
                    NowBarstr = s.delete(pos, pos + 1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    // forward reads the box itself, so the newline must be removed before this
                    // call.
                    forward(R.id.et_barcode);
                    //关闭或隐藏输入法
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    //检测是否有回车
                    pos = NowBarstr.indexOf("\r");
                    if (pos > -1) {
                        NowBarstr = s.delete(pos, pos + 1).toString().trim();
                        Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                        MainActivity.playScanOK(mContext);
                        Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                        forward(R.id.et_barcode);
                        //关闭或隐藏输入法
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } else {
                // Length is tested first because setText("") would otherwise fire this watcher
                // again on an already empty box.
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };

    /**
     * watcher监视器 处理数量输入
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * The quantity box this helper forwards from; its id is passed to forward.
         */
        private TextView view;
        String input;   //存放 onTextChanged() 输入进来的字符
        /**
         * OldNum is the whole text before the latest edit, NowNum the text after it.
         */
        String OldNum = "", NowNum;
        int len;    //输入框当前内容的长度
        int charnum;    //当前检测字符的编码
        int PointIndex; //当前内容的'.'座标,如果有几个'.'则以左起为主
        String NoChange;    //原内容里修改位置之前不变的部分
        String isNumERR;    //检测是否输入内容非法
        String EnterFlag;   //检测是否有回车换行
        /**
         * Set to 0 in beforeTextChanged when characters are removed and nothing inserted, so
         * deleting never triggers rollback or forward.
         */
        int DeleteFlag = 1; //为0时表示正在删除内容

        /**
         * Takes a View so the type check can reject anything that is not a TextView.
         */
        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        // onTextChanged方法是在文本发生改变的时候调用的,本例中指editText里面的内容
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 仅当新输入了单个字符时记录该字符
            input = "";
            // Only a single inserted character is recorded, so a CR or LF typed alone can be
            // recognised in afterTextChanged; pastes and replacements leave input empty.
            if (before == 0 && count == 1) {
                input = et_num.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //所有变化都是发生在内容变化之前,s表示变化之前的内容,start表示变化之前的起始位置
            //count表示变化之前需要被替换掉的字符串的长度,after是替换成的字符串的长度.
            DeleteFlag = 1;
            //正在删除时，afterTextChanged 不做处理
            if (count > 0 && after == 0) {
                // Pure deletion, for example backspace on "12" giving "1", is allowed through
                // without checks.
                DeleteFlag = 0;
            }
            // NoChange is the unchanged prefix before the edit point; for "12.34" with '5' typed
            // at the end it is "12.34", which becomes the rollback value if the new text is
            // rejected.
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validates the whole new text, rolls back to NoChange on any illegal character, and
            // forwards when Enter arrives as text.
            if (DeleteFlag == 0) return;
            //当前内容
            NowNum = et_num.getText().toString();
            // 光标移动到最后一位
            et_num.setSelection(NowNum.length());
            len = NowNum.length();
            isNumERR = "N";
            //重置 "." 序号
            PointIndex = NowNum.indexOf(".");
            //设置标记初始为 否
            EnterFlag = "N";
            // A single CR or LF just typed marks this change as Enter, independent of the scan
            // below.
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            //加入禁止第一位输入"."
            if (PointIndex == 0) {
                // A leading '.' such as ".5" is rejected outright; this also guarantees a '.'
                // found later has a character before it to inspect.
                isNumERR = "Y";
            } else {
                //检测当前字串的内容
                for (int i = 0; i < len; i++) {
                    //输入 在小数点 -号左边内容 只允许为数字或小数点,小数点右边允许两位小数
                    charnum = (int) NowNum.charAt(i);
                    // Only digits (48 to 57), '.', '-', CR and LF pass the first test; anything
                    // else, such as 'a', stops the scan with an error.
                    Log.e("出库数量处理中", "** " + charnum);
                    //允许的内容
                    if (charnum < 48 || charnum > 57) {
                        // Codes 46, 45, 13 and 10 are '.', '-', CR and LF.
                        if (charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                    // A '.' is valid only at the first '.' position and not right after '-', so
                    // "1.2.3" and "-.5" both fail.
                    if (charnum == 46) {
                        //如果不在预期位置
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            // Because PointIndex is greater than 0 here, the charAt(i - 1) test
                            // cannot go below index 0.
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        //如果不在预期位置
                        isNumERR = "Y";
                        // '-' is accepted only as the first character, so "5-" fails.
                        break;
                    } else {
                        //如果是换行或回车，则仅当在串尾才允许
                        if ((charnum == 13 || charnum == 10) && i == len - 1) {
                            // A CR or LF as the last character counts as Enter, for example a
                            // scanner suffix on "3\n".
                            EnterFlag = "Y";
                        } else {
                            //如果有小数点，检查是否已经有两位小数，如果是，则报错 且终止字串的检测
                            if (PointIndex != -1 && (len - PointIndex - 1) > 2) {
                                // With a point, more than two digits after it fails: in "12.345",
                                // len 6 and PointIndex 2 give 6 - 2 - 1 = 3, which exceeds 2.
                                isNumERR = "Y";
                                break;
                            }
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            if (isNumERR.equals("Y")) {
                // Setting the prefix runs the watchers again on the restored text, which is then
                // checked the same way.
                et_num.setText(NoChange.trim());
                return;
            } else {
                // Enter on an emptied box restores the previous text if there was any; a box that
                // stays empty is cleared and nothing is forwarded.
                if (EnterFlag.equals("Y")) {
                    //如果开始字串有内容但现在没有，则恢复原内容
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                        et_num.setText(OldNum.trim());
                    } else {
                        if (NowNum.trim().length() == 0) {
                            et_num.setText("");
                            return;
                        }
                    }
                    //当回车或换行时，内容不为空则进行forward跳转
                    if (!view.getText().toString().trim().isEmpty()) {
                        // Reads the view text after any restore above, so a restored value can
                        // still be forwarded.
                        forward(view.getId());
                    }
                }
            }
        }

        /**
         * Consumes Enter: the key-up is swallowed and the key-down forwards a non-empty quantity,
         * so each press forwards once.
         */
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "onKey:ACTION_DOWN");
                if (!this.view.getText().toString().trim().isEmpty()) {
                    forward(this.view.getId());
                }
                return true;
            }
            return false;
        }


        /**
         * Treats the soft keyboard's Next and Done actions like Enter; other actions are left to
         * the system.
         */
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                //判断是否是“下一项”或“完成”键
                if (!this.view.getText().toString().trim().isEmpty()) {
                    forward(this.view.getId());
                }
                return true;
            }
            return false;
        }
    }


    /**
     * Toggles the quantity lock; locking is refused unless the box holds a non-zero value that
     * DecimalFormatUtil.outOfRange accepts.
     */
    private OnClickListener numLockClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The stored flag true means currently unlocked, so this branch performs the lock.
            if(MMKVUtil.decodeBool("BOX_ISNUM",false)) {

                // A value that Double.parseDouble rejects, such as "-", lands in the catch and
                // shows the invalid-quantity toast.
                try {
                    if ( TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", 0).show();
                    } else if (Double.parseDouble(et_num.getText().toString().trim()) == 0) {
                        Toast.makeText(mContext, "数量不能锁定为“0”", 0).show();
                    } else if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", 0).show();
                    } else {
                        // Besides MMKV, the lock writes "1" under the name isNUM in the system
                        // directory file store.
                        WriteReadSD.writex("1","isNUM", Constants.SYSTEM_DIR);
                        MMKVUtil.encode("BOX_ISNUM",false);
                        // The locked value stays in the disabled box, so every following scan
                        // reuses it through forward and solveBarcode.
                        rkNum = et_num.getText().toString().trim();
                        et_num.setEnabled(false);
                        ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                        et_barcode.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext,"数量不合法",Toast.LENGTH_SHORT).show();
                }
            }else {
                // Unlocking always resets the quantity to 1.
                MMKVUtil.encode("BOX_ISNUM",true);
                et_num.setEnabled(true);
                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                et_num.setText("1");
            }
        }
    };

    /**
     * Dispatches the buttons: select sheet, send the current scan, back, save (book out) and
     * barcode search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // A confirmation is shown only when some quantity has already been recorded; both
                // paths open the same selection screen.
                if (totalAlready > 0) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setMessage("切换规格，已录入的数据将被清空")
                            .setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, MXManageActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("request", 1);
                                    bundle.putString("titleString", getString(R.string.scan_select_pd_title));
                                    bundle.putString("mxType","PD");
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, SELECT_INTRODUCE);
                                }
                            }).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MXManageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("titleString", getString(R.string.scan_select_pd_title));
                    bundle.putString("mxType","PD");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SELECT_INTRODUCE);
                }
                break;
            // Processes the barcode and quantity currently in the two boxes.
            case R.id.btn_send:
                solveBarcode();
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_save:
                // Text shown in both save dialogs, listing the target order, customer and
                // warehouse from the Intent.
                String temp = "出库到\n单号：" + source_dh + "\n客户：" + source_kh + "\n仓库：" + source_ck + "\n";
                // Unequal row counts mean at least one row is not flagged FINISH; an error sound
                // plays and a forced save is offered.
                if (rowsShould != rowsAlready) {
                    MainActivity.playError(mContext);
                    new AlertDialog.Builder(mContext).setTitle("货品未齐全，确定要出库吗?").setIcon(R.drawable.login_error_icon)
                            .setMessage(temp).setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton("强制出库", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Forced save books out only what was scanned: each row's raw
                                    // BZ6 text from the "num_aleardy" key.
                                    CKDao CKdao = new CKDao(mContext);
                                    ZLDao ZLdao = new ZLDao(mContext);
                                    KCDao KCdao = new KCDao(mContext);
                                    SentDao SentDao = new SentDao(mContext);
                                    String time;
                                    // The SJGS setting read from the system directory picks
                                    // between the two TimeUtil timestamp formats; one timestamp is
                                    // shared by every record of this save.
                                    if(WriteReadSD.read("SJGS",Constants.SYSTEM_DIR).equals("1")) {
                                        time = TimeUtil.getFormatTimeSFM();
                                    }else{
                                        time = TimeUtil.getFormatTime();
                                    }
                                    // Rows run in list order, BH descending; a missing or
                                    // unparsable quantity stays 0.00.
                                    for (Map<String, String> map : data) {
                                        Double amount = 0.00;
                                        try {

                                            amount = Double.parseDouble(map.get("num_aleardy"));

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        // Rows whose scanned amount counts as zero are skipped, so
                                        // nothing is written for items never scanned.
                                        if(DoubleUtils.isZero(amount+"")){
                                            continue;
                                        }
                                        Double sj = 0d;
                                        // The price is INF7 of the JBZL record for the barcode; a
                                        // missing record or unparsable text leaves 0.
                                        JBZL jbzl = ZLdao.query(map.get("barcode"));
                                        if (jbzl != null) {
                                            try {
                                                sj = Double.parseDouble(jbzl.getInf7());
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Each row goes to three stores: the outbound detail via
                                        // CKDao, stock via KCDao and the outgoing queue via
                                        // SentDao.
                                        CKdao.insertOrUpdate2(map.get("barcode"), source_kh, source_ck, source_dh, DecimalFormatUtil.getDecimal2(amount), time, SysApplication.getInstance().getYG(),DecimalFormatUtil.getDecimal4(sj));
                                        KCdao.insertOrUpdate(map.get("barcode"), source_ck, "0", DecimalFormatUtil.getDecimal2(amount.doubleValue()));

                                        // The last argument is 1 when a price was found and 0
                                        // otherwise.
                                        SentDao.insertCK(source_dh, source_ck, source_kh, map.get("barcode"), DecimalFormatUtil.getDecimal2(amount.doubleValue()), time, SysApplication.getInstance().getYG(),DecimalFormatUtil.getDecimal4(sj.doubleValue()),(byte) (sj!=0d?1:0));
                                    }
                                    // After all rows, the order number is recorded under type CK
                                    // and a header row with order, customer, warehouse and
                                    // employee is written.
                                    DHCXDao DHCXdao = new DHCXDao(mContext);
                                    DHCXdao.insertOrUpdate("CK", source_dh);

                                    ContentValues cv = new ContentValues();
                                    cv.put("DH", source_dh);
                                    cv.put("KHBH", source_kh);
                                    cv.put("STORE", source_ck);
                                    cv.put("YGBH", SysApplication.getInstance().getYG());
                                    new CKDJDao(mContext).insertOrUpdate(cv);
                                    // Resets the sheet through PDDao.initAll and reloads it, so
                                    // the screen shows the sheet as it stands after the save.
                                    PDDao pddaodbHelper = new PDDao(mContext);
                                    pddaodbHelper.initAll(pd_dh);
                                    refreshData(pd_dh);
                                    Toast.makeText(mContext,"出库成功",0).show();
                                }
                            }).show();
                } else {
                    // All rows are complete, so the normal save books out each row's expected
                    // quantity.
                    new AlertDialog.Builder(mContext).setTitle("出库").setIcon(R.drawable.login_error_icon)
                            .setMessage(temp).setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CKDao CKdao = new CKDao(mContext);
                                    ZLDao ZLdao = new ZLDao(mContext);
                                    KCDao KCdao = new KCDao(mContext);
                                    SentDao SentDao = new SentDao(mContext);
                                    String time;
                                    if(WriteReadSD.read("SJGS",Constants.SYSTEM_DIR).equals("1")) {
                                        time = TimeUtil.getFormatTimeSFM();
                                    }else{
                                        time = TimeUtil.getFormatTime();
                                    }
                                    // Unlike the forced path, no row is skipped, so rows with a
                                    // zero expected quantity are written too.
                                    for (Map<String, String> map : data) {
                                        Double amount = 0.00;
                                        Double sj = 0d;
                                        try {

                                            // "num_should" holds NUM already formatted to two
                                            // decimals by queryPDData; parse failure leaves 0.00.
                                            amount = Double.parseDouble(map.get("num_should"));

                                        } catch (Exception e1) {
                                        }
                                        JBZL jbzl = ZLdao.query(map.get("barcode"));
                                        if (jbzl != null) {
                                            try {
                                                sj = Double.parseDouble(jbzl.getInf7());
                                            } catch (Exception e) {
                                            }
                                        }
                                        CKdao.insertOrUpdate2(map.get("barcode"), source_kh, source_ck, source_dh, DecimalFormatUtil.getDecimal2(amount), time, SysApplication.getInstance().getYG(),DecimalFormatUtil.getDecimal4(sj));
                                        KCdao.insertOrUpdate(map.get("barcode"), source_ck, "0", DecimalFormatUtil.getDecimal2(amount.doubleValue()));

                                        SentDao.insertCK(source_dh, source_ck, source_kh, map.get("barcode"), DecimalFormatUtil.getDecimal2(amount.doubleValue()), time, SysApplication.getInstance().getYG(),DecimalFormatUtil.getDecimal4(sj.doubleValue()),(byte) (sj!=0d?1:0));
                                    }
                                    DHCXDao DHCXdao = new DHCXDao(mContext);
                                    DHCXdao.insertOrUpdate("CK", source_dh);

                                    ContentValues cv = new ContentValues();
                                    cv.put("DH", source_dh);
                                    cv.put("KHBH", source_kh);
                                    cv.put("STORE", source_ck);
                                    cv.put("YGBH", SysApplication.getInstance().getYG());
                                    new CKDJDao(mContext).insertOrUpdate(cv);
                                    PDDao pddaodbHelper = new PDDao(mContext);
                                    pddaodbHelper.initAll(pd_dh);
                                    refreshData(pd_dh);
                                    Toast.makeText(mContext,"出库成功",0).show();
                                }
                            }).show();
                }
                break;
            // Opens the item search screen; its result returns through SCANNIN_GREQUEST_CODE and
            // is validated like a scan.
            case R.id.ibtn_search:
                Intent intentZL = new Intent();
                intentZL.setClass(mContext, ZLManageActivity.class);
                Bundle bundleZL = new Bundle();
                bundleZL.putInt("request", 1);
                intentZL.putExtras(bundleZL);
                startActivityForResult(intentZL, SCANNIN_GREQUEST_CODE);
                break;
            default:
                break;
        }

    }

    /**
     * Sets pd_dh to the trimmed sheet number and starts a new load; an empty number changes pd_dh
     * but loads nothing, and a null one is swallowed by the catch.
     */
    public void refreshData(String dh) {
        try {
            pd_dh = dh.toString().trim();
            Log.i(TAG, " dh:" + pd_dh);
            if (!TextUtils.isEmpty(pd_dh)) {
                // A load still in progress is cancelled, so its onPostExecute does not run.
                if(mGetDataTask != null && mGetDataTask.getStatus() == AsyncTask.Status.RUNNING){
                    mGetDataTask.cancel(true);
                }
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the sheet rows off the main thread; onPreExecute and onPostExecute run on the main
     * thread around doInBackground.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts skips the query.
            if(isCancelled())return null;

            try {
                // Reads pd_dh at run time, so it loads whatever sheet number was set last.
                queryPDData(pd_dh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pb_wait.setVisibility(View.INVISIBLE);
            // The list and totals are swapped in together, so the totals always match the rows
            // passed to the adapter.
            data.clear();
            data.addAll(dataTemp);
            rowsAlready = rowsAlreadyTemp;
            rowsShould = rowsShouldTemp;
            totalAlready = totalAlreadyTemp;
            totalShould = totalShouldTemp;
            // Clearing dataTemp afterwards leaves it empty for the next query.
            dataTemp.clear();
            checkAdapter.notifyDataSetChanged();
            mListView.setEnabled(true);
            mListView.setFocusableInTouchMode(false);
            tv_already.setText("已验 行数:" + rowsAlready + " 数量:" + DecimalFormatUtil.getDecimal2(totalAlready.doubleValue()));
            tv_should.setText("应验 行数:" + rowsShould + " 数量:" + DecimalFormatUtil.getDecimal2(totalShould.doubleValue()));
            // The save button turns red only when every row is FINISH, including an empty sheet
            // where both counts are 0.
            if (rowsAlready == rowsShould)
                btn_save.setBackgroundResource(R.drawable.btn_flat_red_selector);
            else
                btn_save.setBackgroundResource(R.drawable.btn_flat_gray_selector);

            super.onPostExecute(result);
        }

        /**
         * Shows the spinner, blocks list taps and puts placeholder totals up while loading.
         */
        @Override
        protected void onPreExecute() {
            // 显示进度条
            pb_wait.setVisibility(View.VISIBLE);
            mListView.setEnabled(false);
            mListView.setFocusableInTouchMode(false);
            tv_already.setText("0.00");
            tv_should.setText("0.00");
            super.onPreExecute();
        }

    }


    /**
     * Runs on the background thread; fills dataTemp and the *Temp counters for sheet dh, and each
     * row map feeds CheckAdapter.
     */
    private void queryPDData(String dh) {
        SQLiteDatabase db =
                LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        // Counters restart at zero so totals never carry over from a previous load.
        dataTemp.clear();
        rowsAlreadyTemp = 0;
        rowsShouldTemp = 0;
        totalAlreadyTemp = totalShouldTemp = 0.00;
        try {
            // The LEFT JOIN keeps PD rows whose barcode has no JBZL record, giving null INF
            // columns; newest BH comes first.
            String sql = "select PD.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6," +
                    "JBZL.INF7,JBZL.INF8" +
                    "  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from PD LEFT JOIN JBZL ON " +
                    "PD.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = db.rawQuery(sql, new String[]{dh});
            Log.i(TAG, "cursor.getCount():" + cursor.getCount());
            if (cursor.getCount() != 0) {
                // i numbers the rows from 1 in display order.
                for (int i = 1; cursor.moveToNext(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    // A null BAR or TIME throws here or below and ends the loop in the outer
                    // catch; rows added before stay in dataTemp.
                    map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    map.put("0", i + "");
                    map.put("name",cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                    map.put("barcode", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                    // "num_aleardy" keeps the raw BZ6 text, or "" when null, and is what the
                    // forced save reads.
                    map.put("num_aleardy", cursor.getString(cursor.getColumnIndex("BZ6")) == null ? "" : cursor.getString(cursor.getColumnIndex("BZ6")).toString());
                    double num_should = 0.00;
                    try {
                        // A missing or unparsable NUM counts as 0.00.
                        num_should = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    } catch (Exception e) {
                    }
                    map.put("num_should", DecimalFormatUtil.getDecimal2(num_should));
                    double num_aleardy = 0.00;
                    try {
                        num_aleardy = Double.parseDouble(cursor.getString(cursor.getColumnIndex("BZ6")).toString());
                    } catch (Exception e) {
                    }
                    // "num_already" is the parsed BZ6 formatted to two decimals, separate from the
                    // raw "num_aleardy" entry.
                    map.put("num_already", DecimalFormatUtil.getDecimal2(num_aleardy));
                    // Example: two rows with NUM 10 and 5 and BZ6 10 and 2 give rowsShould 2,
                    // totalShould 15, totalAlready 12, and rowsAlready counts each row that
                    // getFlag marks FINISH.
                    String flag = CheckUtil.getFlag(num_aleardy + "", num_should + "");
                    map.put("check", flag);
                    if (flag.equals("FINISH")) rowsAlreadyTemp++;
                    rowsShouldTemp++;
                    totalAlreadyTemp += num_aleardy;
                    totalShouldTemp += num_should;
                    map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString());
                    dataTemp.add(map);
                }
            } else {
                Log.i(TAG, "NO DATA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path; the database object comes from the shared
            // helper.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Adds the quantity box value to the scanned row for this sheet, rejecting unknown barcodes
     * and totals that getFlag marks OVERFLOW.
     */
    private void solveBarcode() {

        // Both boxes must be non-empty; each missing one gets its own toast.
        if (!et_barcode.getText().toString().trim().equals("")) {
            if (!et_num.getText().toString().trim().equals("")) {
                barString = et_barcode.getText().toString().trim();
                rkNum = et_num.getText().toString().trim();
                PDDao PDdao = new PDDao(mContext);
                // Matches by sheet number and barcode; when several rows match only the first is
                // used.
                List<Map<String, String>> list = PDdao.getByDhBarcode(pd_dh, barString);
                if (list.size() == 0) {
                    // The rejected code is left as the hint so the operator can see what was
                    // scanned.
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    new AlertDialog.Builder(mContext).setTitle("不存在的货品").setPositiveButton(R.string.sys_confirm, null).show();
                    MainActivity.playError(mContext);
                } else {
                    Map<String, String> map = list.get(0);
                    Double num = 0.00;
                    Double num_should = 0.00;
                    Double num_had = 0.00;
                    Double num_result = 0.00;
                    String ck = map.get("CK");
                    String num_should_str = map.get("NUM");
                    String num_had_str = map.get("BZ6");
                    try {
                        // Unparsable quantity, NUM or BZ6 values each count as 0.00.
                        num = Double.parseDouble(rkNum);
                    } catch (Exception e) {
                    }
                    try {
                        num_should = Double.parseDouble(num_should_str);
                    } catch (Exception e) {
                    }
                    try {
                        num_had = Double.parseDouble(num_had_str);
                    } catch (Exception e) {
                    }
                    // Example: NUM 10, BZ6 8 and quantity 3 give 11, which getFlag compares with
                    // 10; quantity 2 gives 10.
                    num_result = DoubleUtils.sum(num, num_had);
                    String FINISHFLAG = CheckUtil.getFlag(num_result + "", num_should + "");
                    // On OVERFLOW nothing is stored and the barcode box is cleared for the next
                    // scan.
                    if (FINISHFLAG.equals("OVERFLOW")) {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_barcode.requestFocus();
                        new AlertDialog.Builder(mContext).setTitle("数量过多").setPositiveButton(R.string.sys_confirm, null).show();
                        MainActivity.playError(mContext);
                    } else {
                        // Stores the new cumulative amount, not the increment, for the row's
                        // barcode, warehouse and sheet.
                        PDdao.update(barString, ck, pd_dh, num_result + "");
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_barcode.requestFocus();
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        // Different sounds mark a row that is now FINISH and one that still needs
                        // more.
                        if (FINISHFLAG.equals("FINISH")) {
                            MainActivity.playSuccessOK(mContext);
                        } else {
                            MainActivity.playSuccess1OK(mContext);
                        }
                        // Reloads so the list, totals and save colour show the new amount; the
                        // scan counter goes up only after a stored update.
                        refreshData(pd_dh);
                        /*记录扫描次数*/ScanCountUtil.up();
                    }
                }
            } else {
                Toast.makeText(mContext, getString(R.string.scan_state_enter_num), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按钮自动触发实现，根据ID进行选择跳转实现
     *
     * @param currentviewID 触发源控件ID
     */
    private void forward(int currentviewID) {
        // Moves the flow on from the box with this id; parse and lookup failures are swallowed by
        // the catch blocks, so a bad value does nothing.
        switch (currentviewID) {
            // Enter in the quantity box: check the value against the MMKV limits, then send when a
            // barcode is present.
            case R.id.et_num:
                try {
                    Log.i(TAG, "forward:et_num->btn_send");
                    Double num_input = Double.parseDouble(et_num.getText().toString().trim());
                    // Limits default to -100000 and 100000 when LIMIT_MIN_NUM or LIMIT_MAX_NUM is
                    // not stored; with those, 150000 goes to the dialogs below and 5 goes straight
                    // to send.
                    if (num_input < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0) || num_input > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {
                        MainActivity.playError(mContext);
                        // Values DecimalFormatUtil.outOfRange rejects can't be overridden; the
                        // quantity is selected for re-entry.
                        if (DecimalFormatUtil.outOfRange(num_input)) {
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                                    .setMessage(R.string.scan_dialog_num_too_big)
                                    .setPositiveButton(R.string.S, null).create().show();
                            et_num.requestFocus();
                            et_num.selectAll();
                        } else {
                            // Otherwise a dialog lists the limits and the entered value; continue
                            // sends it anyway and re-enter resets the quantity to 1.
                            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n\n" + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setMessage(temp)
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e("入库数量处理中", "继续录入");
                                            // The send click runs solveBarcode with the quantity
                                            // as it stands, still outside the limits.
                                            if (!et_barcode.getText().toString().trim().isEmpty()) {
                                                btn_send.performClick();
                                            } else {
                                                Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                            }
                                            // Posting the focus change lets it run after the
                                            // dialog has closed, so the barcode box ends up
                                            // focused.
                                            new Handler().post(new Runnable() {
                                                public void run() {
                                                    et_barcode.requestFocus();
                                                    et_barcode.selectAll();
                                                }
                                            });

                                        }
                                    }).setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("入库数量处理中", "重新输入");
                                    et_num.setText("1");
                                    et_num.requestFocus();
                                    et_num.selectAll();
                                }
                            }).show();
                        }
                    } else {
                        // Within the limits, the send button's click handler runs solveBarcode.
                        Log.e("入库数量处理中", "开始保存数据");
                        if (!et_barcode.getText().toString().trim().isEmpty()) {
                            btn_send.performClick();
                        } else {
                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
                break;
            // A completed scan: the barcode must exist in the current sheet before any quantity is
            // taken.
            case R.id.et_barcode:
                try {

                    barString = et_barcode.getText().toString().trim();
                    PDDao PDdao = new PDDao(mContext);
                    // This lookup only validates; solveBarcode repeats it when the send button is
                    // clicked.
                    List<Map<String, String>> list = PDdao.getByDhBarcode(pd_dh, barString);
                    if (list.size() == 0) {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_barcode.requestFocus();
                        new AlertDialog.Builder(mContext).setTitle("不存在的货品").setPositiveButton(R.string.sys_confirm, null).show();
                        MainActivity.playError(mContext);
                    } else {
                        Log.i(TAG, "forward:et_barcode->et_num");
                        //焦点走向数量输入框
                        if(findViewById(R.id.et_num).isEnabled()){
                            findViewById(R.id.et_num).requestFocus();
                        }else{
                            Log.i(TAG, "forward:et_num->btn_send");
                            // With the quantity locked, the same limit checks and dialogs as the
                            // et_num case run at once, so one scan records one locked quantity.
                            Double num_input = Double.parseDouble(et_num.getText().toString().trim());
                            if (num_input < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0) || num_input > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {
                                MainActivity.playError(mContext);
                                if (DecimalFormatUtil.outOfRange(num_input)) {
                                    new AlertDialog.Builder(mContext)
                                            .setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                                            .setMessage(R.string.scan_dialog_num_too_big)
                                            .setPositiveButton(R.string.S, null).create().show();
                                    et_num.requestFocus();
                                    et_num.selectAll();
                                } else {
                                    String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n\n" + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big)
                                            .setIcon(R.drawable.login_error_icon)
                                            .setMessage(temp)
                                            .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.e("入库数量处理中", "继续录入");
                                                    if (!et_barcode.getText().toString().trim().isEmpty()) {
                                                        btn_send.performClick();
                                                    } else {
                                                        Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                                    }
                                                    new Handler().post(new Runnable() {
                                                        public void run() {
                                                            et_barcode.requestFocus();
                                                            et_barcode.selectAll();
                                                        }
                                                    });

                                                }
                                            }).setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e("入库数量处理中", "重新输入");
                                            et_num.setText("1");
                                            et_num.requestFocus();
                                            et_num.selectAll();
                                        }
                                    }).show();
                                }
                            } else {
                                Log.e("入库数量处理中", "开始保存数据");
                                if (!et_barcode.getText().toString().trim().isEmpty()) {
                                    btn_send.performClick();
                                } else {
                                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
                break;
        }
    }


}
