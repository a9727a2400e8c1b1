package com.example.jxc.ui;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.example.jxc.base.BasePhotoActivity;

/**
 * Scan screen built from activity_rk_scan: input fields with their own handlers, a two-tab area, a
 * side drawer, and status fragments for server, printer and scale. This class receives those
 * fragments' callbacks and the callbacks of the two edit dialogs.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private Vibrator vibrator = null;                    //震动用

    private ImageButton back;
    private TextView title;
    private TextView tv_wc, tv_yc;//未传，已传
    private TabHost tabHost;
    private TabWidget tabWidget;
    private DrawerLayout mDrawerLayout;
    private ImageView iv_zl;
    private TextView tv_dis;//显示信息用的
    private LinearLayout ll_hide, ll_jj;
    private ToggleButton btn_hide;
    private Button btn_enlarge;
    private Button btn_tmsc;
    private Button btn_edit_zl, btn_photo_zl, btn_photo_dh;
    private Button btn_info, btn_send, btn_print, btn_set, btn_account;
    private ImageButton ibtn_search, ibtn_scan;
    private EditText et_barcode;
    private EditText et_dh;
    private ImageButton ibtn_dh;
    private EditText et_num, et_jj;
    private ImageButton ibtn_num;
    private EditText et_gys;
    private ImageButton ibtn_gys;
    private EditText et_ck;
    private ImageButton ibtn_ck;
    private ScrollView sv_info;
    private TextView tv_yrNum, tv_yrNum_lable;
    private TextView tv_kcNum;
    private TextView tv_query_data;//查询出的产品资料
    private TextView tv_state;//货品的状态
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;//服务器状态用
    private PrintStateFragment printStateFragment;//打印机状态用
    private ScaleStateFragment scaleStateFragment;//连接电子秤状态用
    private ScanSetFragment scanSetFragment;//保存扫码中的一些复选框选中状态
    private TextView tv_gys_label_need, tv_ck_label, tv_num_label, tv_dh_label, tv_barcode_label;
    private TextView tv_cut;
    private Context mContext;
    private TabMXFragment tabMXFragment;//tab里面的明细
    private TabHost.OnTabChangeListener tabListener;
    private View.OnClickListener gysSelectClickListener;
    private View.OnClickListener numLockClickListener;
    private CompoundButton.OnCheckedChangeListener hideListener;
    private View.OnClickListener sendOnClickListener;
    private View.OnClickListener infoOnClickListener;
    private View.OnClickListener printOnClickListener;
    private View.OnClickListener accountOnClickListener;
    private DrawerLayout.DrawerListener drawerListener;
    private View.OnClickListener enlargeOnClickListener;
    private View.OnClickListener tmscOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, or every findViewById there returns null.
        setContentView(R.layout.activity_rk_scan);
        mContext = this;
        initView();
        initData();
        initDJ();
        checkDHRefresh("DH_REFRESH_DATE_RK");
        initSpeak();
        initCycle();
    }

    /**
     * 初始化View
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        if ("DEFAULT".equals("WHOLESALE")) {
            title.setText(R.string.home_RKScan_W);
        } else {
            title.setText(getString(R.string.scan_rk_title));
        }
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_wc = (TextView) findViewById(R.id.tv_wc);
        // Unsent is the total minus the sent count. With a total of 10 and 4 sent, this shows 6
        // here and 4 in tv_yc.
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));

        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab because this TabHost is found by id rather than hosted by
        // a TabActivity. Without it, adding tabs fails.
        tabHost.setup();

        tabWidget = tabHost.getTabWidget();
        // tab1 shows a view from the layout. tab2 is a container that TabMXFragment fills in the
        // transaction below.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.scan_goods_detail)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.scan_invoice_detail)).setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(tabListener);
        tabHost.setCurrentTab(0);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While locked closed, the drawer cannot be opened by a swipe, only from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(drawerListener);

        btn_set = (Button) findViewById(R.id.btn_set);
        btn_set.setOnClickListener(this);

        btn_enlarge = (Button) findViewById(R.id.btn_enlarge);
        btn_enlarge.setOnClickListener(enlargeOnClickListener);

        btn_tmsc = (Button) findViewById(R.id.btn_tmsc);
        btn_tmsc.setOnClickListener(tmscOnClickListener);

        btn_edit_zl = (Button) findViewById(R.id.btn_edit_zl);
        btn_edit_zl.setOnClickListener(this);
        btn_photo_zl = (Button) findViewById(R.id.btn_photo_zl);
        btn_photo_zl.setOnClickListener(this);
        btn_photo_dh = (Button) findViewById(R.id.btn_photo_dh);
        btn_photo_dh.setOnClickListener(this);

        ll_hide = (LinearLayout) findViewById(R.id.ll_hide);
        btn_hide = (ToggleButton) findViewById(R.id.btn_hide);
        btn_hide.setOnCheckedChangeListener(hideListener);

        btn_info = (Button) findViewById(R.id.btn_info);
        btn_info.setOnClickListener(infoOnClickListener);//初始化按钮点击事件
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(sendOnClickListener);
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);

        ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);

        et_barcode = (EditText) findViewById(R.id.et_barcode);
        // One object is the text watcher, key listener and editor-action listener, so typed text,
        // hardware key presses and the keyboard action all reach the same handler and share its
        // state.
        InputProcess barcodeSee = new InputProcess(et_barcode);
        et_barcode.addTextChangedListener(barcodeSee);
        et_barcode.setOnKeyListener(barcodeSee);
        et_barcode.setOnEditorActionListener(barcodeSee);

        et_num = (EditText) findViewById(R.id.et_num);
        NumInputProcess numSee = new NumInputProcess(et_num);
        et_num.addTextChangedListener(numSee);
        et_num.setOnKeyListener(numSee);
        et_num.setOnEditorActionListener(numSee);

        et_dh = (EditText) findViewById(R.id.et_dh);
        DHInputProcess dhSee = new DHInputProcess();
        et_dh.addTextChangedListener(dhSee);
        et_dh.setOnKeyListener(dhSee);
        et_dh.setOnEditorActionListener(dhSee);

        et_gys = (EditText) findViewById(R.id.et_gys);
        GYSInputProcess gysSee = new GYSInputProcess(et_gys);
        et_gys.addTextChangedListener(gysSee);
        et_gys.setOnKeyListener(gysSee);
        et_gys.setOnEditorActionListener(gysSee);

        et_ck = (EditText) findViewById(R.id.et_ck);
        CKInputProcess ckSee = new CKInputProcess();
        et_ck.addTextChangedListener(ckSee);
        et_ck.setOnKeyListener(ckSee);
        et_ck.setOnEditorActionListener(ckSee);

        ibtn_dh = (ImageButton) findViewById(R.id.ibtn_dh);
        ibtn_ck = (ImageButton) findViewById(R.id.ibtn_ck);
        ibtn_gys = (ImageButton) findViewById(R.id.ibtn_gys);
        ibtn_gys.setOnClickListener(gysSelectClickListener);
        ibtn_num = (ImageButton) findViewById(R.id.ibtn_num_lock);
        ibtn_num.setOnClickListener(numLockClickListener);

        et_jj = (EditText) findViewById(R.id.et_jj);
        NumInputProcess sjSee = new NumInputProcess(et_jj, 4);
        et_jj.addTextChangedListener(sjSee);
        et_jj.setOnKeyListener(sjSee);
        et_jj.setOnEditorActionListener(sjSee);

        ll_jj = (LinearLayout) findViewById(R.id.ll_jj);

        sv_info = (ScrollView) findViewById(R.id.sv_info);

        tv_yrNum = (TextView) findViewById(R.id.tv_yrNum);
        tv_yrNum_lable = (TextView) findViewById(R.id.tv_yrNum_lable);
        tv_yrNum_lable.setText(getString(R.string.scan_in_num));
        tv_kcNum = (TextView) findViewById(R.id.tv_kcNum);
        tv_dis = (TextView) findViewById(R.id.tv_info);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_query_data = (TextView) findViewById(R.id.tv_query_data);

        tv_ck_label = (TextView) findViewById(R.id.tv_ck_label);
        tv_num_label = (TextView) findViewById(R.id.tv_num_label);
        tv_dh_label = (TextView) findViewById(R.id.tv_dh_label);
        tv_barcode_label = (TextView) findViewById(R.id.tv_barcode_label);
        tv_cut = (TextView) findViewById(R.id.tv_cut);
        tv_gys_label_need = (TextView) findViewById(R.id.tv_gys_label_need);

        iv_zl = (ImageView) findViewById(R.id.iv_zl);

        btn_account = (Button) findViewById(R.id.btn_account);
        btn_account.setOnClickListener(accountOnClickListener);

        fm = getSupportFragmentManager();
        // All five fragments go into one transaction so they are attached together. replace keeps
        // one fragment per container, even when the activity is re-created and the manager has
        // already restored the previous ones.
        ft = fm.beginTransaction();
        //tab的fragment
        tabMXFragment = new TabMXFragment();
        Bundle data = new Bundle();
        data.putString("TYPE", "RK");
        data.putString("FROM", "ScanActivity");
        // Arguments must be set before the transaction is committed. Kept in the arguments bundle,
        // these values survive re-creation of the fragment.
        tabMXFragment.setArguments(data);
        ft.replace(R.id.tab2, tabMXFragment);
        //servser的fragment
        serverStateFragment = new ServerStateFragment();
        Bundle serverData = new Bundle();
        serverData.putBoolean("isSearchOnly", false);
        serverStateFragment.setArguments(serverData);
        ft.replace(R.id.content_server, serverStateFragment);
        //printer的fragment
        printStateFragment = new PrintStateFragment();
        ft.replace(R.id.content_printer, printStateFragment);
        //电子秤的fragment
        scaleStateFragment = new ScaleStateFragment();
        ft.replace(R.id.content_scale, scaleStateFragment);
        //扫码中的一些复选框选中状态
        scanSetFragment = new ScanSetFragment();
        ft.replace(R.id.right_drawer, scanSetFragment);
        // commit() only schedules the transaction. The fragments are attached later on the main
        // thread, so none of their views exist yet when initView returns and the remaining calls
        // in onCreate run.
        ft.commit();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

}
