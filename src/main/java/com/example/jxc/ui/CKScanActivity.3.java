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
 * Scan screen with two tabs, server, printer and scale status panels and a right-hand settings
 * drawer. It implements the fragment and dialog callbacks so those parts can report back to it.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener , ServerStateFragment.ServerOnCallback,
								PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback,
																	EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback{
	private Context mContext;
	//标题
	private TextView title;
	private ImageButton back;
	private Button btn_box;
	//已完成商品总数
	
	private TextView tv_wc;
	//已出库商品总数
	
	private TextView tv_yc;

	
	private TextView tv_dh_label;
	//条形码输入标签
	private TextView tv_barcode_label;
	private TextView tv_ck_label;
	private TextView tv_num_label;

	//手动裁剪
	private TextView tv_cut;


	private ImageView iv_zl;
	private Button btn_photo_zl;
	private Button btn_photo_dh;
	private Button btn_edit_zl;

	//设置按钮
	private Button btn_set;

	//按钮组1（信息按钮 右侧的两个）
	private Button btn_info; //导航按钮

	private Button btn_send;//发货按钮

	private Button btn_print;//打印按钮

	//按钮组2
	private Button btn_enlarge; //放大图片
	private Button btn_discount;//修改优惠
	//折叠控制ScrollView
	private LinearLayout ll_hide;
	//拖拽按钮Toggle
	private ToggleButton btn_hide;

	private ScrollView sv_info;

	//付货数量的总数
	private TextView tv_yrNum;
	private TextView tv_yrNum_lable;
	//两地库存的总数
	private TextView tv_kcNum;
	//提示、错误信息
	private TextView tv_dis;
	//服务连接状态
	private TextView tv_state;
	//查询数据动态labele
	private TextView tv_query_data;
	//工具栏按钮
	private ImageButton ibtn_search;
	private ImageButton ibtn_scan;

	private ImageButton ibtn_dh;
	private ImageButton ibtn_ck;
	//选择客户
	private ImageButton ibtn_kh;
	//数量锁按钮
	private ImageButton ibtn_num;
	//文本输入框
	private EditText et_barcode;
	private EditText et_num;
	private EditText et_dh;
	private EditText et_ck;
	private EditText et_kh;
	private EditText et_sj;
	//span TextView
	private TextView tv_kh_label_need;


	//弹出Fragement的布局管理器
	private ServerStateFragment serverStateFragment;
	private PrintStateFragment printStateFragment;
	private ScaleStateFragment scaleStateFragment;
	private ScanSetFragment scanSetFragment;
	private FragmentManager fm;
	private FragmentTransaction ft;

	//TabMx fragment
	private TabMXFragment tabMXFragment;

	//开启抽屉布局
	private DrawerLayout mDrawerLayout;

	//选项卡TabHost
	private TabHost tabHost;
	//TabWidget，是自动跟tabhost关联的
	private TabWidget tabWidget;

	//振动
	private Vibrator vibrator = null;

	//监听器
	private TabHost.OnTabChangeListener tabListener;
	private View.OnClickListener khSelectClickListener;
	private View.OnClickListener numLockClickListener;
	private CompoundButton.OnCheckedChangeListener hideListener;
	private View.OnClickListener sendOnClickListener;
	private View.OnClickListener infoOnClickListener;
	private View.OnClickListener printOnClickListener;
	private DrawerLayout.DrawerListener drawerListener;
	private View.OnClickListener enlargeOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout must be set before initView(), because every findViewById call there reads
		// from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_scan);
		mContext = this;

		initView();

		// Runs after initView(), so the views found there are already assigned when the data steps
		// start.
		initData();

		initDJ();

		//打开刷新DH锁
		//条件为今天是否点了刷新按钮
		checkDHRefresh("DH_REFRESH_DATE_CK");

		initSpeak();

		//周期事件处理
		initCycle();
	}

	private void initView() {
		title = findViewById(R.id.tv_title);

		if("DEFAULT".equals("WHOLESALE")){
			title.setText(R.string.home_CKScan_W);
		}else {
			title.setText(getString(R.string.scan_ck_title));
		}

		back = findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);

		//底盘
		btn_box = findViewById(R.id.btn_box);
		btn_box.setOnClickListener(this);

		//已完成
		tv_wc = findViewById(R.id.tv_wc);
		// Completed count is the total sent minus the pivot count, which is shown below as already
		// out. For example, 10 and 4 give 6 here and 4 below.
		tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
		//已出库
		tv_yc = findViewById(R.id.tv_yc);
		tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

		//选项卡
		tabHost = findViewById(android.R.id.tabhost);
		// setup() must run before addTab() when the TabHost is looked up by id rather than hosted
		// by a TabActivity.
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();

		tabHost.addTab(tabHost ////物品明细
							   .newTabSpec("tab1")
							   .setIndicator(getString(R.string.scan_goods_detail))
							   .setContent(R.id.tab1));

		tabHost.addTab(tabHost ////单子明细
							   .newTabSpec("tab2")
							   .setIndicator(getString(R.string.scan_invoice_detail))
							   .setContent(R.id.tab2));


		//监听
		tabHost.setOnTabChangedListener(tabListener);
		// Opens on the first tab, "tab1", the goods detail tab.
		tabHost.setCurrentTab(0);


		//右滑菜单
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// Locked closed, so a swipe cannot open the settings drawer; it opens only from code.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(drawerListener);


		//设置按钮
		btn_set = findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);

		//放大图按钮
		btn_enlarge = findViewById(R.id.btn_enlarge);
		//开启监听
		btn_enlarge.setOnClickListener(enlargeOnClickListener);

		//修改样图按钮
		btn_edit_zl = findViewById(R.id.btn_edit_zl);
		btn_edit_zl.setOnClickListener(this);



		//照相按钮zl
		btn_photo_zl = findViewById(R.id.btn_photo_zl);
		btn_photo_zl.setOnClickListener(this);

		//照相按钮dh
		btn_photo_dh = findViewById(R.id.btn_photo_dh);
		btn_photo_dh.setOnClickListener(this);

		//优惠按钮
		btn_discount = findViewById(R.id.btn_discount);
		btn_discount.setOnClickListener(this);

		//拖拽图片
		ll_hide = findViewById(R.id.ll_hide);
		//拖拽按钮Toggle
		btn_hide = findViewById(R.id.btn_hide);
		btn_hide.setOnCheckedChangeListener(hideListener);

		//信息按钮
		btn_info = findViewById(R.id.btn_info);
		btn_info.setOnClickListener(infoOnClickListener);

		//发货按钮
		btn_send = findViewById(R.id.btn_send);
		btn_send.setOnClickListener(sendOnClickListener);

		//打印按钮
		btn_print = findViewById(R.id.btn_print);
		btn_print.setOnClickListener(printOnClickListener);

		//查询按钮
		ibtn_search = findViewById(R.id.ibtn_search);
		ibtn_search.setOnClickListener(this);

		//扫描按钮
		ibtn_scan = findViewById(R.id.ibtn_scan);
		ibtn_scan.setOnClickListener(this);

		//条码输入框
		et_barcode = findViewById(R.id.et_barcode);
		// One object serves as text watcher, key listener and editor action listener. Typing,
		// hardware keys and the IME action all go through the same handler.
		InputProcess barcodeSee = new InputProcess(et_barcode);
		et_barcode.addTextChangedListener(barcodeSee);
		et_barcode.setOnKeyListener(barcodeSee);
		et_barcode.setOnEditorActionListener(barcodeSee);

		//数量处理
		et_num = findViewById(R.id.et_num);
		NumInputProcess numSee = new NumInputProcess(et_num);
		et_num.addTextChangedListener(numSee);
		et_num.setOnKeyListener(numSee);
		et_num.setOnEditorActionListener(numSee);

		//单号输入框
		et_dh = findViewById(R.id.et_dh);
		DHInputProcess dhSee = new DHInputProcess(et_dh);
		et_dh.addTextChangedListener(dhSee);
		et_dh.setOnKeyListener(dhSee);
		et_dh.setOnEditorActionListener(dhSee);

		//仓库输入框
		et_ck = findViewById(R.id.et_ck);
		CKInputProcess ckSee = new CKInputProcess(et_ck);
		et_ck.addTextChangedListener(ckSee);
		et_ck.setOnKeyListener(ckSee);
		et_ck.setOnEditorActionListener(ckSee);

		//客户输入框
		et_kh = findViewById(R.id.et_kh);
		KHInputProcess khSee = new KHInputProcess(et_kh);
		et_kh.addTextChangedListener(khSee);
		et_kh.setOnKeyListener(khSee);
		et_kh.setOnEditorActionListener(khSee);

		//售价输入框
		et_sj = findViewById(R.id.et_sj);
		// The sale price field reuses the quantity processor, built with an extra argument.
		NumInputProcess sjSee = new NumInputProcess(et_sj, 4);
		et_sj.addTextChangedListener(sjSee);
		et_sj.setOnKeyListener(sjSee);
		et_sj.setOnEditorActionListener(sjSee);

		//单号仓库情况按钮
		ibtn_dh = findViewById(R.id.ibtn_dh);
		//仓库情况按钮
		ibtn_ck = findViewById(R.id.ibtn_ck);
		//选择客户按钮
		ibtn_kh = findViewById(R.id.ibtn_kh);
		ibtn_kh.setOnClickListener(khSelectClickListener);
		//数量锁按钮
		ibtn_num = findViewById(R.id.ibtn_num_lock);
		ibtn_num.setOnClickListener(numLockClickListener);

		//信息滚动区
		sv_info = findViewById(R.id.sv_info);

		//已发货
		tv_yrNum = findViewById(R.id.tv_yrNum);
		tv_yrNum_lable = findViewById(R.id.tv_yrNum_lable);
		tv_yrNum_lable.setText(getString(R.string.scan_out_num));

		//库存数量
		tv_kcNum = findViewById(R.id.tv_kcNum);


		//提示信息
		tv_dis = findViewById(R.id.tv_info);

		//服务状态
		tv_state = findViewById(R.id.tv_state);

		//查询单据动态label
		tv_query_data = findViewById(R.id.tv_query_data);


		//工具栏 仓库
		tv_ck_label = findViewById(R.id.tv_ck_label);

		tv_num_label = findViewById(R.id.tv_num_label);

		//单号
		tv_dh_label = findViewById(R.id.tv_dh_label);
		//条码、客户的label
		tv_barcode_label = findViewById(R.id.tv_barcode_label);

		//手动裁剪
		tv_cut = findViewById(R.id.tv_cut);

		//span label 客户
		tv_kh_label_need = findViewById(R.id.tv_kh_label_need);

		//样图
		iv_zl = findViewById(R.id.iv_zl);

		//fragment
		fm = getSupportFragmentManager();
		// All fragment replacements are collected in this single transaction and applied together
		// by one commit().
		ft = fm.beginTransaction();

		//tabMx
		tabMXFragment = new TabMXFragment();
		Bundle bundle = new Bundle();
		// Arguments are set before the fragment is added. The fragment reads this screen's type
		// and source from TYPE and FROM.
		bundle.putString("TYPE", "CK");
		bundle.putString("FROM", "ScanActivity");
		tabMXFragment.setArguments(bundle);
		// The invoice detail tab's content area is filled by this fragment rather than by static
		// views.
		ft.replace(R.id.tab2, tabMXFragment);

		//ServerState
		serverStateFragment = new ServerStateFragment();
		Bundle searchOnlyBundle = new Bundle();
		// isSearchOnly is false, so the server panel is created in its full mode rather than
		// search-only.
		searchOnlyBundle.putBoolean("isSearchOnly", false);
		serverStateFragment.setArguments(searchOnlyBundle);
		ft.replace(R.id.content_server, serverStateFragment);

		//PrintState
		printStateFragment = new PrintStateFragment();
		ft.replace(R.id.content_printer, printStateFragment);

		//ScaleState
		scaleStateFragment = new ScaleStateFragment();
		ft.replace(R.id.content_scale, scaleStateFragment);

		//scan set
		scanSetFragment = new ScanSetFragment();
		// The scan settings fragment lives in the right drawer that was locked above.
		ft.replace(R.id.right_drawer, scanSetFragment);


		// commit() is asynchronous, so these fragments are not yet attached when initView()
		// returns.
		ft.commit();

		//振动
		vibrator = (Vibrator) getSystemService( VIBRATOR_SERVICE );

	}

}
