package com.example.jxc.ui;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Unpack scan screen. It reads its settings from files, MMKV and SharedPreferences, and receives
 * callbacks from the server, printer and dialog fragments.
 */
public class CBScanActivity extends BasePhotoActivity implements OnClickListener,
        ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback,
        EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback {

    private Context mContext;
    private TextView title;
    private TextView tv_wc, tv_yc, tv_yrNum_lable, tv_yrNum, tv_kcNum, tv_dis, tv_state,
            tv_query_data, tv_num_label, tv_dh_label,
            tv_barcode_label, tv_big_bar_label,
            tv_cut;
    private ImageView iv_zl;
    private ImageButton back;


    private ImageButton ibtn_search, ibtn_big_bar_search,
            ibtn_scan, ibtn_big_bar_scan,
            ibtn_dh, ibtn_ck1, ibtn_ck2, ibtn_num;
    private EditText et_barcode, et_big_bar, et_num, et_dh, et_ck1,
            et_ck2;

    private TabHost.OnTabChangeListener tabListener;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private TabMXFragment tabMXFragment;

    private Button btn_send, btn_print, btn_set, btn_info,
            btn_enlarge, btn_edit_zl, btn_photo_zl, btn_photo_dh;
    private ToggleButton btn_hide;
    private LinearLayout ll_hide;

    private DrawerLayout mDrawerLayout;
    private DrawerLayout.DrawerListener drawerListener;   //抽屉状态监听
    private ScanSetFragment scanSetFragment;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;

    private ScrollView sv_info;

    private OnClickListener enlargeOnClickListener;
    private String androidID = "";


    private Vibrator vibrator = null;

    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
            "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Per-item enable flags, indexed from INF2 onward.
     */
    private boolean cmdNums[];
    private String userName;
    private String[] tatial = null;

    private String CBDH = "";
    private String isReScan = "", isNoINVScan = "", isNoDataScan = "",
            isNUM = "", num_lock_type = "NUM_LOCK_CB",
            isDH = "", isCK = "", SDCK_DB1 = "", SDCK_DB2 = "", SJGS = "",
            isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex,
            alpha = 50;
    private String isWSXZ = "", WS_MAX = "", WS_MINI = "", isLH = "";
    private String isLocal = "", isCamera = "", isCUT = "";
    private String LIMIT_CONTENT_BAR = "";
    private String REGULAR_BAR = "";
    private OnClickListener dhSelectClickListener, dhAutoClickListener,
            ck1SelectClickListener, ck2SelectClickListener, numLockClickListener;

    private CompoundButton.OnCheckedChangeListener hideListener;

    private OnClickListener sendOnClickListener, infoOnClickListener, printOnClickListener;

    private String editDH = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpack_scan);
        mContext = this;
        // initView must run first because initData dereferences the views it finds.
        initView();
        initData();
        checkDHRefresh("DH_REFRESH_DATE_CB");
        initSpeak();

    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.unpack_title));

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_wc = findViewById(R.id.tv_wc);
        // Not-sent count is total minus sent. For example, 120 total with 80 sent shows 40.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity
                .getSentall() - MainActivity.getSentpovit()));
        tv_yc = findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":"
                + MainActivity.getSentpovit());

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.scan_goods_detail))
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getString(R.string.scan_invoice_detail))
                .setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(tabListener);


        tabHost.setCurrentTab(0);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, so an edge swipe cannot open the settings drawer.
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

        //发送按钮监听事件
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(sendOnClickListener);


        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);

        ibtn_search = findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);

        ibtn_big_bar_search = findViewById(R.id.ibtn_big_bar_search);
        ibtn_big_bar_search.setOnClickListener(this);

        ibtn_scan = findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ibtn_big_bar_scan = findViewById(R.id.ibtn_big_bar_scan);
        ibtn_big_bar_scan.setOnClickListener(this);

        et_barcode = findViewById(R.id.et_barcode);

        // One InputProcess instance is the text watcher, key listener and editor-action listener
        // of the same field, so all three share its state.
        InputProcess barcodeSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barcodeSee);
        et_barcode.setOnKeyListener(barcodeSee);
        et_barcode.setOnEditorActionListener(barcodeSee);


        et_big_bar = findViewById(R.id.et_big_bar);
        InputProcess bigBarSee = new InputProcess(et_big_bar);
        et_big_bar.addTextChangedListener(bigBarSee);
        et_big_bar.setOnKeyListener(bigBarSee);
        et_big_bar.setOnEditorActionListener(bigBarSee);

        et_num = findViewById(R.id.et_num);
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);

        et_dh = findViewById(R.id.et_dh);
        DHInputProcess dhSee = new DHInputProcess();
        et_dh.addTextChangedListener(dhSee);
        et_dh.setOnKeyListener(dhSee);
        et_dh.setOnEditorActionListener(dhSee);

        et_ck1 = findViewById(R.id.et_ck1);
        CKInputProcess ck1See = new CKInputProcess(et_ck1);
        et_ck1.addTextChangedListener(ck1See);
        et_ck1.setOnKeyListener(ck1See);
        et_ck1.setOnEditorActionListener(ck1See);

        et_ck2 = findViewById(R.id.et_ck2);
        CKInputProcess ck2See = new CKInputProcess(et_ck2);
        et_ck2.addTextChangedListener(ck2See);
        et_ck2.setOnKeyListener(ck2See);
        et_ck2.setOnEditorActionListener(ck2See);

        ibtn_dh = findViewById(R.id.ibtn_dh);
        ibtn_ck1 = findViewById(R.id.ibtn_ck1);
        ibtn_ck2 = findViewById(R.id.ibtn_ck2);

        ibtn_num = findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);

        sv_info = findViewById(R.id.sv_info);

        tv_yrNum = findViewById(R.id.tv_yrNum);
        tv_yrNum_lable = findViewById(R.id.tv_yrNum_lable);
        tv_yrNum_lable.setText(getString(R.string.unpack_transferring_num));

        tv_kcNum = findViewById(R.id.tv_kcNum);

        tv_dis = findViewById(R.id.tv_info);
        tv_state = findViewById(R.id.tv_state);

        tv_query_data = findViewById(R.id.tv_query_data);

        tv_num_label = findViewById(R.id.tv_num_label);
        tv_dh_label = findViewById(R.id.tv_dh_label);
        tv_barcode_label = findViewById(R.id.tv_barcode_label);
        tv_big_bar_label = findViewById(R.id.tv_big_bar_label);

        tv_cut = findViewById(R.id.tv_cut);

        iv_zl = findViewById(R.id.iv_zl);

        // All four fragments go into one transaction. commit() only schedules it, so their views
        // are not available yet in onCreate.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        tabMXFragment = new TabMXFragment();
        Bundle bundle = new Bundle();
        // TabMXFragment is told it shows "RK" detail opened from "ScanActivity".
        bundle.putString("TYPE", "RK");
        bundle.putString("FROM", "ScanActivity");
        tabMXFragment.setArguments(bundle);
        ft.replace(R.id.tab2, tabMXFragment);

        serverStateFragment = new ServerStateFragment();
        Bundle bundle2_M = new Bundle();
        bundle2_M.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(bundle2_M);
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
        isReScan = "0";
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);


        // NUM_LOCK only decides whether the lock toggle is shown, and it defaults to shown.
        boolean lock_num = MMKVUtil.decodeBool("NUM_LOCK", true);
        if (lock_num) {
            ibtn_num.setVisibility(View.VISIBLE);
        } else {
            ibtn_num.setVisibility(View.INVISIBLE);
        }

        // "1" locks the quantity at 1 and disables the field. Otherwise the field starts at 1 and
        // stays editable.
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

        // editDH comes from the launching intent. When present it overrides the stored number in
        // both numbering modes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editDH = bundle.getString("editDH");
        }


        CBDH = WriteReadSD.read("CBDH", Constants.SYSTEM_DIR);

        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        // Mode "2" means an automatic number. An editDH passed in the intent wins. Otherwise the
        // stored CBDH is reused, and only when it is blank is a new "CB" plus time value generated
        // and written back, so reopening the screen keeps the same number.
        if (isDH.trim().equals("2")) {
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (CBDH.trim().length() == 0) {
                String date = TimeUtil.getFormatTimeDH();
                String newDH = "CB" + date;
                et_dh.setText(newDH);
                WriteReadSD.writex(newDH, "CBDH", Constants.SYSTEM_DIR);
            } else {
                et_dh.setText(CBDH.trim());
            }
            // setCompoundDrawables draws nothing unless bounds are set, so bounds are set from the
            // drawable's minimum size first.
            Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
            nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, nav_dh, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        }

        // Modes "1" and "0" read the last number from SharedPreferences instead of the file and
        // fall back to "DH001". Any other isDH value leaves et_dh as laid out and gives ibtn_dh no
        // listener.
        if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
            String CBDHstr = (String) SPUtil.get(mContext, "CBDH", "");

            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (CBDHstr != null
                    && CBDHstr.trim().length() > 0) {
                et_dh.setText(CBDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            // Drops the automatic-mode marker that mode "2" puts on the field.
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }


        isCK = MMKVUtil.decodeString("IS_CK_INPUT_CB", "1");
        boolean isCk = SysApplication.getInstance().checkUser("STORE_EDIT", false);

        // Without the STORE_EDIT right, the warehouse fields are forced into the locked mode,
        // whatever IS_CK_INPUT_CB says.
        if (!isCk) {
            isCK = "1";
        }


        SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
        SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            // Stored defaults are filled in only when a field is blank, so text already present is
            // kept.
            if (et_ck1.getText().toString().trim().isEmpty()) {
                et_ck1.setText(SDCK_DB1);
            }
            if (et_ck2.getText().toString().trim().isEmpty()) {
                et_ck2.setText(SDCK_DB2);
            }
            // Clearing focusability as well as enabled state keeps focus, and so scanner input,
            // out of the locked warehouse fields.
            et_ck1.setEnabled(false);
            et_ck1.setFocusable(false);
            et_ck1.setFocusableInTouchMode(false);
            et_ck2.setEnabled(false);
            et_ck2.setFocusable(false);
            et_ck2.setFocusableInTouchMode(false);
            Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
            nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
            et_ck1.setCompoundDrawables(null, null, nav_ck, null);
            et_ck2.setCompoundDrawables(null, null, nav_ck, null);
            ibtn_ck1.setOnClickListener(ck1SelectClickListener);
            ibtn_ck2.setOnClickListener(ck2SelectClickListener);
        } else {
            et_ck1.setEnabled(true);
            et_ck1.setFocusable(true);
            et_ck1.setFocusableInTouchMode(true);
            et_ck2.setEnabled(true);
            et_ck2.setFocusable(true);
            et_ck2.setFocusableInTouchMode(true);
            et_ck1.setCompoundDrawables(null, null, null, null);
            et_ck2.setCompoundDrawables(null, null, null, null);
            ibtn_ck1.setOnClickListener(ck1SelectClickListener);
            ibtn_ck2.setOnClickListener(ck2SelectClickListener);
        }

        // Focus goes to the big barcode field so the first scan lands there. selectAll makes the
        // next scan replace any existing text.
        et_big_bar.requestFocus();
        et_big_bar.selectAll();

        isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);

        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        // "1" hides the reference image and its enlarge button. Any other value shows them.
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.INVISIBLE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }

        try {
            // A missing or non-numeric value leaves pictrueIndex at Constants.DefaultPicIndex.
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex",
                    Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            alpha = Integer.parseInt(WriteReadSD.read("alpha",
                    Constants.SYSTEM_DIR));
            // The stored alpha is a percentage, so 50 becomes 0.5f. If parsing fails, the
            // exception skips setAlpha and alpha keeps its previous value.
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
            // With camera mode "1", the scan buttons are hidden and plain labels take their place.
            ibtn_scan.setVisibility(View.GONE);
            tv_barcode_label.setVisibility(View.VISIBLE);
            ibtn_big_bar_scan.setVisibility(View.GONE);
            tv_big_bar_label.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.VISIBLE);
            tv_barcode_label.setVisibility(View.GONE);
            ibtn_big_bar_scan.setVisibility(View.VISIBLE);
            tv_big_bar_label.setVisibility(View.GONE);
        }

        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);

        isCUT = "1";

        // The cut indicator is shown only when UNPACK_AUTO is set, and it defaults to off.
        boolean cutFlag = MMKVUtil.decodeBool("UNPACK_AUTO", false);

        if (cutFlag) {
            tv_cut.setVisibility(View.VISIBLE);
        } else {
            tv_cut.setVisibility(View.GONE);
        }

        SharedPreferences spf = getSharedPreferences("childAccount", MODE_PRIVATE);
        // cmdNums has one slot fewer than INF. Slot i holds INF[i + 1], so INF1 is never read:
        // cmdNums[0] is INF2 and cmdNums[9] is INF11. A missing key counts as enabled.
        cmdNums = new boolean[INF.length - 1];

        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[i + 1], true);
        }
        // "01" is used when no user name is stored.
        userName = spf.getString("UserName", "01");
        ArrayList<String> title = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME)
                .serarchJBZLTitle();

        int size;
        // The size is assigned inside the test. When the title query returns nothing, the eleven
        // localized labels INF1 to INF11 are used instead, so tatial always has at least one
        // entry.
        if ((size = title.size()) > 0) {
            tatial = title.toArray(new String[size]);
        } else
            tatial = new String[]{getString(R.string.zl_INF1),
                    getString(R.string.zl_INF2), getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4), getString(R.string.zl_INF5),
                    getString(R.string.zl_INF6), getString(R.string.zl_INF7),
                    getString(R.string.zl_INF8), getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10), getString(R.string.zl_INF11),};


        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        // The default pattern accepts any barcode, including an empty one, that contains no double
        // quote.
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");
    }

}
