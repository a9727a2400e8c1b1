package com.example.jxc.ui;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextWatcher;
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
import androidx.viewpager.widget.ViewPager;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import java.util.Timer;
import java.util.TimerTask;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

public class PDScanActivity extends BasePhotoActivity implements
		View.OnClickListener,ServerStateFragment.ServerOnCallback,PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback,EditDHImageDialog.EditDHImageCallback {
	/**
	 * These codes and SCANNIN_GREQUEST_CODE (1) are all different values. Keep any new code
	 * distinct from them.
	 */
	protected static final int SENT_CHANGE = 0;
	private static final int SELECT_DH = 2;
	private static final int SELECT_CK = 3;// 接受其他窗口传过来的参数
	private static final int SELECT_CK_KC = 8;
	private static final int SHOW_PICTURE_MULTIPLE = 10;
	private static final int BATCH_CK_KC = 9;
	private static final int EDIT_ZL = 5;// 接受其他窗口传过来的参数

	private static final String TAG = "PDScanActivity";
	private EditText et_barcode;
	private EditText et_num;
	private EditText et_ck;
	private EditText et_dh;

	private ToggleButton btn_hide;
	private Button btn_send;
	private Button btn_pdtj;
	private Button btn_info;
	private Button btn_print;
	private Button btn_edit_zl;
	private Button btn_set;
	private Button btn_photo_zl;
	private Button btn_photo_dh;
	private Button btn_enlarge;
	private TextView tv_query_data;

	private ImageButton ibtn_search;
	private ImageButton ibtn_num;
	private ImageButton ibtn_ck;
	private ImageButton ibtn_dh;// 单号选择按钮
	private ImageButton ibtn_scan;
	private ImageButton back;
	private ImageView iv_cycle;
	private ImageView iv_zl;
	private TextView tv_cut;
	private TextView tv_state;// 数据暂存状态
	private TextView tv_dis;// 操作提示文本框
	private TextView tv_kcNum;// 库存数量文本框
	private TextView tv_yrNum;// 已扫入数量文本框
	private TextView tv_yrNum_lable;
	private TextView tv_barcode_label;
	private TextView tv_num_label;
	private TextView tv_ck_label;
	private TextView tv_dh_label; // 盘点单
	private TextView title; // 标题

	private TextView tv_wc;
	private TextView tv_yc;

	private LinearLayout ll_hide;

	private ScrollView sv_info;

	private DrawerLayout mDrawerLayout;
	private Context mContext;
	private String androidID = "";

	/**
	 * The index is one less than the number in the key: INF[0] is "INF1" and INF[10] is "INF11".
	 */
	private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
	private String[] tatial = null;

	// 获取震动
	private Vibrator vibrator = null;

	/**
	 * These start empty rather than null, so string calls on them cannot throw before a value is
	 * set.
	 */
	private String ckString = "";// 仓库选择代码
	private String dhString = "";// 单号选择代码
	private String barString = "";// 条码

	private String barAllString = "";// 条码

	private String rkNum = "";// 已扫入数量
	private String kcNum = "";

	private String YG = "";
	private String PDDH = "";
	private String isReScan = "";// 是否重复盘点
	private String isNoDataScan = "";
	private String isNUM = ""; // 是否启用数量输入控件
	private String num_lock_type = "NUM_LOCK_PD"; // 数量输入锁定类型
	private String isDH = ""; // 是否启用单号选择

	private String isCK = "";

	private String SDCK_PD = "";
	private String SJGS = "";
	/**
	 * isXSTP starts as "0", while the other flag strings start empty.
	 */
	private String isXSTP = "0";
	// 照片index
	private int pictrueIndex = Constants.DefaultPicIndex;

	// dialog透明度
	private int alpha = 50;

	/**
	 * A TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks.
	 * Restarting the timer needs a fresh task, and a fresh Timer too if this one was cancelled.
	 */
	private Timer timer;
	private TimerTask task;
	private boolean isFirst;
	private boolean isSolveBarcode;
	private boolean isNoData;
	private boolean isTimeout;
	private boolean[] cmdNums;
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isLH = "";
	private String isLocal = "";
	private String isCamera = "";
	private String isCUT = "";
	private String LIMIT_CONTENT_BAR = "";
	private String REGULAR_BAR = "";
	private String CYCLE_MODE = "";
	/**
	 * editDH starts as null, unlike the other string fields, which start empty. Check it for null
	 * before calling methods on it.
	 */
	private String editDH = null;
	private boolean ignoreReScan = false;
	private String ignoreDH = "";
	private String ignoreCK = "";
	private String ignoreBAR = "";
	private boolean ignoreNumRange = false;
	private String tempBar = "";
	private String photoType = "";
	private String photoFrom = "";
	boolean isInitPrintBQ;

	/**
	 * Timer tasks run on the Timer's own thread, not the main thread. Android views may only be
	 * touched from the main thread, so view updates from a task have to be posted through a
	 * Handler.
	 */
	Handler myHandler;
	private TakePhoto takePhoto;

	private CompressConfig configHigh;

	private CompressConfig configLow;

	private TakePhotoOptions.Builder tBuilder;

	private CropOptions.Builder cBuilder;

	private FragmentManager fm;
	/**
	 * A FragmentTransaction can be committed only once, so each change of fragments needs a new
	 * transaction from fm.
	 */
	private FragmentTransaction ft;

	private ServerStateFragment serverStateFragment;
	private PrintStateFragment printStateFragment;
	private ScanSetFragment scanSetFragment;
	private TabMXFragment tabMXFragment;
	private TabHost.TabSpec tab1;
	private TabHost.TabSpec tab2;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ViewPager viewPager;
	private String userName;
	private String isYD;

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

	private EditDHImageDialog editDHImageDialog;
	String priString;
	int printcount = 0;
	int print1 = 0;
	int print2 = 0;
	int print3 = 0;
	int print4 = 0;

	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * SEARCH_TIMEOUT and LOCAL_FIRST have no initializer, so Java requires every constructor to
	 * assign each of them exactly once. After that they can never change.
	 */
	private final int SEARCH_TIMEOUT;
	private final int LOCAL_FIRST;

	private String speakCache;

}
