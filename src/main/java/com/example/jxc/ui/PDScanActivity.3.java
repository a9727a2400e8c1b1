package com.example.jxc.ui;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;

/**
 * 盘点界面
 */
public class PDScanActivity extends BasePhotoActivity implements
        View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private TextView title;
    private TextView tv_cut;
    private ImageButton back, ibtn_scan, ibtn_search, ibtn_dh, ibtn_ck, ibtn_num;
    private Button btn_set, btn_enlarge, btn_edit_zl, btn_photo_zl, btn_photo_dh, btn_info, btn_send, btn_print, btn_pdtj;
    private LinearLayout ll_hide;
    private ToggleButton btn_hide;

    private Vibrator vibrator = null;
    private EditText et_barcode, et_dh, et_ck, et_num;
    private TextView tv_yrNum, tv_yrNum_lable, tv_kcNum, tv_dis, tv_state, tv_wc, tv_yc, tv_query_data,
            tv_dh_label, tv_ck_label, tv_barcode_label, tv_num_label;
    private ScrollView sv_info;

    private String androidID = "";
    private Context mContext;
    /**
     * Eleven permission keys. INF1 has no switch in cmdNums.
     */
    private String[] INF = new String[]{"INF1", "INF2", "INF3", "INF4",
            "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private String[] tatial = null;//标题名称

    /**
     * PDDH：保存的盘点单号
     * isReScan 是否开启重复扫描
     * isNoDataScan 是否是非基础资料扫描
     * isNUM：数量锁定，1：锁定
     * num_lock_type：数量锁定类型
     * isDH：单号输入方式（0/1：选择单号，2：自动生成单号）
     * isCK：仓库输入方式（1：不可手动输入）
     * <p>
     * alpha：相片透明度
     * pictrueIndex：相片显示
     * SDCK_PD:默认仓库
     * SJGS：数据格式
     * isXSTP:隐藏商品图片(0/1)
     * isWSXZ:条形码限制
     * WS_MAX:最多位数
     * WS_MINI:最少位数
     * isLocal  是否使用本地数据库
     * isCamera：1：隐藏扫描按钮
     * isCUT: 切割设置
     */
    private String PDDH = "", isReScan = "", isNoDataScan = "",
            isNUM = "", num_lock_type = "NUM_LOCK_PD",
            isDH = "", isCK = "",
            SDCK_PD = "", SJGS = "", isXSTP = "0";
    /**
     * alpha is a percentage, 0 to 100, applied to the product image.
     */
    private int pictrueIndex = Constants.DefaultPicIndex, alpha = 50;
    private String isWSXZ = "", WS_MAX = "", WS_MINI = "", isLH = "",
            isLocal = "", isCamera = "",
            isCUT = "";//数据处理常量
    private String LIMIT_CONTENT_BAR = "", REGULAR_BAR = "";//条形码内容限制，自定义正则校验
    private DrawerLayout mDrawerLayout;
    private String editDH = null;//编辑单号获取
    private ImageView iv_zl, iv_cycle;//产品详细信息图片

    private boolean isFirst;
    private String isYD;

    private TabHost tabHost;
    private TabWidget tabWidget;
    private TabHost.TabSpec tab1, tab2;
    private TabMXFragment tabMXFragment;
    //生命Fragment管理器
    private FragmentManager fm;
    private FragmentTransaction ft;
    //声明Frgment对象的实例
    private ScanSetFragment scanSetFragment;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private boolean[] cmdNums;
    private String userName;

    private TabHost.OnTabChangeListener tabListener;
    private View.OnClickListener dhSelectClickListener;
    private View.OnClickListener dhAutoClickListener;
    private View.OnClickListener ckSelectClickListener;
    private View.OnClickListener numLockClickListener;
    private CompoundButton.OnCheckedChangeListener hideListener;
    private View.OnClickListener sendOnClickListener;
    private View.OnClickListener infoOnClickListener;
    private View.OnClickListener printOnClickListener;
    private DrawerLayout.DrawerListener drawerListener;
    private View.OnClickListener enlargeOnClickListener;
    private TextWatcher barWatcher;
    private View.OnClickListener pdtjOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_scan);
        mContext = this;
        initView();
        initData();
        checkDHRefresh("DH_REFRESH_DATE_PD");
        initSpeak();
        initCycle();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.scan_pd_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        tv_wc = findViewById(R.id.tv_wc);
        // Unsent count is total minus the pivot count. For example, 10 and 3 show 7 here and 3 on
        // the next label.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
        tv_yc = findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tab1 = tabHost.newTabSpec("tab1").setIndicator(getString(R.string.scan_goods_detail)).setContent(R.id.tab1);
        tab2 = tabHost.newTabSpec("tab2").setIndicator(getString(R.string.scan_invoice_detail)).setContent(R.id.tab2);
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.setOnTabChangedListener(tabListener);
        tabHost.setCurrentTab(0);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, so a swipe cannot open the settings drawer. It opens only from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(drawerListener);
        btn_set = findViewById(R.id.btn_set);
        btn_set.setOnClickListener(this);
        btn_enlarge = findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);
        btn_edit_zl = findViewById(R.id.btn_edit_zl);
        btn_edit_zl.setOnClickListener(this);
        btn_photo_zl = findViewById(R.id.btn_photo_zl);
        btn_photo_zl.setOnClickListener(this);
        btn_photo_dh = findViewById(R.id.btn_photo_dh);
        btn_photo_dh.setOnClickListener(this);
        ll_hide = findViewById(R.id.ll_hide);
        btn_hide = findViewById(R.id.btn_hide);
        btn_hide.setOnCheckedChangeListener(hideListener);
        btn_info = findViewById(R.id.btn_info);
        btn_info.setOnClickListener(infoOnClickListener);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(sendOnClickListener);
        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);
        ibtn_search = findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        btn_pdtj = findViewById(R.id.btn_pdtj);
        btn_pdtj.setOnClickListener(pdtjOnClick);
        et_barcode = findViewById(R.id.et_barcode);//barcode
        et_barcode.addTextChangedListener(barWatcher);
        // One InputProcess object serves as text watcher, key listener and editor action listener,
        // so all three share its state. barWatcher was registered before it and is notified first.
        InputProcess barcodeSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barcodeSee);
        et_barcode.setOnKeyListener(barcodeSee);
        et_barcode.setOnEditorActionListener(barcodeSee);
        et_num = findViewById(R.id.et_num);//数量
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);
        et_dh = findViewById(R.id.et_dh);//单号
        DHInputProcess dhSee = new DHInputProcess();
        et_dh.addTextChangedListener(dhSee);
        et_dh.setOnKeyListener(dhSee);
        et_dh.setOnEditorActionListener(dhSee);
        et_ck = findViewById(R.id.et_ck);//仓库
        CKInputProcess ckSee = new CKInputProcess();
        et_ck.addTextChangedListener(ckSee);
        et_ck.setOnKeyListener(ckSee);
        et_ck.setOnEditorActionListener(ckSee);
        ibtn_dh = findViewById(R.id.ibtn_dh);
        ibtn_ck = findViewById(R.id.ibtn_ck);
        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);
        sv_info = findViewById(R.id.sv_info);
        tv_yrNum = findViewById(R.id.tv_yrNum);
        tv_yrNum_lable = findViewById(R.id.tv_yrNum_lable);
        tv_yrNum_lable.setText(getString(R.string.scan_stocktake_num));
        tv_kcNum = findViewById(R.id.tv_kcNum);
        tv_dis = findViewById(R.id.tv_info);
        tv_state = findViewById(R.id.tv_state);
        tv_query_data = findViewById(R.id.tv_query_data);
        tv_ck_label = findViewById(R.id.tv_ck_label);
        tv_num_label = findViewById(R.id.tv_num_label);
        tv_dh_label = findViewById(R.id.tv_dh_label);
        tv_barcode_label = findViewById(R.id.tv_barcode_label);
        tv_cut = findViewById(R.id.tv_cut);
        iv_zl = findViewById(R.id.iv_zl);

        fm = getSupportFragmentManager();
        // All four fragments go in through one transaction and appear together on commit. The
        // printer fragment is added, while the others replace their container's content.
        ft = fm.beginTransaction();
        tabMXFragment = new TabMXFragment();
        Bundle bundle = new Bundle();
        // TYPE "PD" and FROM tell the detail tab which document type and screen it serves.
        bundle.putString("TYPE", "PD");
        bundle.putString("FROM", "ScanActivity");
        tabMXFragment.setArguments(bundle);
        ft.replace(R.id.tab2, tabMXFragment);
        serverStateFragment = new ServerStateFragment();
        Bundle serverBundle = new Bundle();
        serverBundle.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(serverBundle);
        ft.replace(R.id.content_server, serverStateFragment);
        printStateFragment = new PrintStateFragment();
        ft.add(R.id.content_printer, printStateFragment);
        scanSetFragment = new ScanSetFragment();
        ft.replace(R.id.right_drawer, scanSetFragment);
        ft.commit();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initData() {
        androidID = log.androidID;
        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        // INVISIBLE rather than GONE keeps the lock button's space in the layout.
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            ibtn_num.setVisibility(LinearLayout.VISIBLE);
        } else {
            ibtn_num.setVisibility(LinearLayout.INVISIBLE);
        }
        // The lock defaults to "1" (locked). Both branches reset the quantity to "1". Locking only
        // disables editing, so each scan counts one unit.
        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        if (isNUM.equals("1")) {
            ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(false);
        } else {
            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            et_num.setText("1");
            et_num.setEnabled(true);
        }
        Bundle data = getIntent().getExtras();
        if (data != null) {
            editDH = data.getString("editDH");
        }
        PDDH = WriteReadSD.read("PDDH", Constants.SYSTEM_DIR);
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        // Auto-numbered order. The number passed by intent wins, then the saved PDDH. Only when
        // both are absent is a new "PD" + time number made. It is written back so later launches
        // reuse it.
        if (isDH.trim().equals("2")) {
            String date;
            if (editDH != null) {
                et_dh.setText(editDH);
            } else {
                if (PDDH.trim().length() == 0) {
                    date = TimeUtil.getFormatTimeDH();
                    date = "PD" + date;
                    et_dh.setText(date);
                    WriteReadSD.writex(date, "PDDH", Constants.SYSTEM_DIR);
                } else {
                    et_dh.setText(PDDH.trim());
                }
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so setBounds must
            // come first.
            Drawable nav_dh = getResources().getDrawable(
                    R.drawable.ic_text_zd);
            nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(),
                    nav_dh.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, nav_dh, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        }
        // This is a separate if, not an else of the "2" check. Mode "0" never looks at editDH, so
        // an order number passed by intent is only used in modes "1" and "2".
        if (isDH.trim().equals("1")) {
            // Modes "0" and "1" read PDDH from SPUtil preferences, while mode "2" reads and writes
            // PDDH through WriteReadSD. They are two separate stores under the same key.
            String PDDHstr = (String) SPUtil.get(mContext, "PDDH", "");
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (PDDHstr != null && PDDHstr.trim().length() > 0) {
                et_dh.setText(PDDHstr.trim());
            } else {
                // With no saved number, the order falls back to "DH001".
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        } else if (isDH.trim().equals("0")) {
            String PDDHstr = (String) SPUtil.get(mContext, "PDDH", "");
            if (PDDHstr != null && PDDHstr.trim().length() > 0) {
                et_dh.setText(PDDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_PD", "1");
        // Without the STORE_EDIT right, the warehouse is forced to non-manual, whatever
        // IS_CK_INPUT_PD holds.
        if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
            isCK = "1";
        }
        SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            // In select mode the field starts empty and the warehouse is chosen only through
            // ibtn_ck. The icon shows whether batch or single selection is active.
            if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                et_ck.setText("");
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable nav_ck;
                if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false)) {
                    nav_ck = getResources().getDrawable(R.drawable.ic_text_pl);
                } else {
                    nav_ck = getResources().getDrawable(R.drawable.ic_text_dx);
                }
                nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(),
                        nav_ck.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, nav_ck, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            } else {
                // The default warehouse SDCK_PD is filled in only when the field is still empty.
                if (et_ck.getText().toString().trim().isEmpty()) {
                    et_ck.setText(SDCK_PD);
                }
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(),
                        nav_ck.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, nav_ck, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            }
        } else {
            // Manual mode resets the warehouse to "CK001" every time initData runs.
            et_ck.setText("CK001");
            et_ck.setEnabled(true);
            et_ck.setFocusable(true);
            et_ck.setFocusableInTouchMode(true);
            et_ck.setCompoundDrawables(null, null, null, null);
            ibtn_ck.setOnClickListener(ckSelectClickListener);
            ibtn_ck.setVisibility(LinearLayout.VISIBLE);
        }
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(ImageView.INVISIBLE);
            btn_enlarge.setVisibility(ImageView.INVISIBLE);
        } else {
            iv_zl.setVisibility(ImageView.VISIBLE);
            btn_enlarge.setVisibility(ImageView.VISIBLE);
        }
        try {
            // Integer.parseInt throws on empty or non-numeric text. The exception is swallowed, so
            // pictrueIndex keeps Constants.DefaultPicIndex.
            String pictrueIndex_txt = WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR);
            pictrueIndex = Integer.parseInt(pictrueIndex_txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stored value is a percentage. For example, 50 becomes setAlpha(0.5f). If parsing
            // fails, setAlpha is skipped and the image keeps its layout alpha, not the field
            // default of 50.
            String alpha_txt = WriteReadSD.read("alpha", Constants.SYSTEM_DIR);
            alpha = Integer.parseInt(alpha_txt);
            iv_zl.setAlpha(alpha * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
        WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
        WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
        isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
        isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
        setQueryDataMode(isLocal);
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(ImageButton.GONE);
            tv_barcode_label.setVisibility(TextView.VISIBLE);
        } else {
            ibtn_scan.setVisibility(ImageButton.VISIBLE);
            tv_barcode_label.setVisibility(TextView.GONE);
        }
        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
        isCUT = "1";
        if ("1".equals("0")) {
            tv_cut.setVisibility(TextView.VISIBLE);
        } else {
            tv_cut.setVisibility(TextView.GONE);
        }

        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // 子账号权限开关，对应 INF2 之后的各项
        cmdNums = new boolean[INF.length - 1];
        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[i + 1], true);
        }
        // A missing user name defaults to "01".
        userName = spf.getString("UserName", "01");
        LoginOpenHelper help = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
        ArrayList<String> tatialName = help.serarchJBZLTitle();
        // Titles come from the database when it has any. Otherwise the 11 built-in titles are
        // used, one per INF key.
        int size = tatialName.size();
        if (size > 0) {
            tatial = new String[size];
            tatial = tatialName.toArray(tatial);
        } else {
            tatial = new String[]{getString(R.string.zl_INF1), getString(R.string.zl_INF2),
                    getString(R.string.zl_INF3), getString(R.string.zl_INF4), getString(R.string.zl_INF5), getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7), getString(R.string.zl_INF8), getString(R.string.zl_INF9), getString(R.string.zl_INF10), getString(R.string.zl_INF11)};//标题名称
        }
        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        // The default pattern accepts any text without a double quote. For example, AB12 passes
        // and A"B fails.
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$"); //默认：(排除双引号)
    }

    private void initCycle() {
        iv_cycle = findViewById(R.id.iv_cycle);
        // Cycle input runs only when EXPAND_CYCLE is on and the mode is CYCLE_MODE_CK_BAR. This
        // must run after initData, because it reads isCK and may clear the warehouse that initData
        // filled.
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false) && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {//启用循环输入，且为仓库-货品模式
            iv_cycle.setVisibility(ImageView.VISIBLE);
            // Warehouse is not typed in mode "1", so the cycle starts at the barcode. Otherwise
            // the warehouse field is emptied and focused first, replacing the "CK001" default.
            if (isCK.trim().equals("1")) {
                et_barcode.requestFocus();
                et_barcode.selectAll();//文本全选
            } else {
                et_ck.setText("");
                et_ck.requestFocus();
                et_ck.selectAll();//文本全选
            }
        } else {//未启用仓库-货品循环模式
            iv_cycle.setVisibility(ImageView.GONE);
            et_barcode.requestFocus();
            et_barcode.selectAll();//文本全选
        }
    }

    @Override
    protected void onResume() {
        Log.i("PDScanActivity", "onResume");
        super.onResume();
        // isFirst is one-shot: only the first resume after it is set switches to the invoice
        // detail tab.
        if (isFirst) {
            isFirst = false;
            tabHost.setCurrentTab(1);
        }
        // isYD is reset to "0" on every resume, before initYD runs.
        isYD = "0";
        initYD();
    }

}
