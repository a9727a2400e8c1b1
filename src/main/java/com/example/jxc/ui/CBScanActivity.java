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
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * Scan screen activity: view references, listeners and the state used by the
 * scanning and photo-capture flow.
 */
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener,
		ServerStateFragment.ServerOnCallback,PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

	private static final String TAG = "CBScanActivity";
	private Context mContext;
	protected static final int SENT_CHANGE = 0;
	/**
	 * The int codes 1 to 6 and 10 declared here and below are all distinct. A new code must not
	 * reuse any of them, or two cases compared against the same value could not be told apart.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SCANNIN_GREQUEST_CODE_BIG = 6;
	private static final int SELECT_DH = 2;
	private static final int SHOW_PICTURE_MULTIPLE = 10;
	private TakePhotoOptions.Builder tBuilder;
	private CropOptions.Builder cBuilder;
	private TakePhoto takePhoto;
	private static final int SELECT_CK1 = 3;
	private static final int SELECT_CK2 = 4;
	private static final int EDIT_ZL = 5;
	private TabMXFragment tabMXFragment;
	private ScanSetFragment scanSetFragment;
	private ServerStateFragment serverStateFragment;
	private PrintStateFragment printStateFragment;
	private EditDHImageDialog editDHImageDialog;
	private FragmentTransaction ft;
	private FragmentManager fm;

	private String androidID = "";
	private Vibrator vibrator = null;
	private TextView tv_state;
	private EditText et_barcode;
	private TextView tv_dis;
	private TextView tv_wc;
	private TextView tv_yc;
	private TextView tv_dh_label;
	private EditText et_dh, et_ck1, et_ck2, et_big_bar;
	private TextView tv_barcode_label, tv_big_bar_label;
	private ImageButton ibtn_scan, ibtn_ck1, ibtn_ck2, ibtn_dh, ibtn_search,
			ibtn_big_bar_search, ibtn_big_bar_scan;
	private Button btn_send, btn_info, btn_print, btn_enlarge, btn_edit_zl,
			btn_photo_zl, btn_photo_dh, btn_set;
	private TextView title, tv_cut,tv_query_data;
	private ImageButton back;
	private ToggleButton btn_hide;
	private ImageButton ibtn_num;
	private EditText et_num;
	private TextView tv_num_label;

	private TextView tv_yrNum;
	private TextView tv_yrNum_lable;
	private TextView tv_kcNum;

	private String userName;

	/**
	 * Eleven keys from "INF1" to "INF11", where entry i holds the key numbered i + 1.
	 */
	private String[] INF = { "INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
			"INF7", "INF8", "INF9", "INF10", "INF11" };
	/**
	 * Also null until assigned, with the same rule as cmdNums.
	 */
	private String[] tatial = null;
	
	private String ck1String = "", ck2String = "", dhString = "",bigBarString ="", barString ="",barAllString = "";
	private String rkNum = "";
	private String kcNum = "";
	private Timer timer;
	private TimerTask task;
	/**
	 * Always prints at least one integer digit and exactly two decimals with no grouping, so 3.456
	 * gives "3.46" and 0.5 gives "0.50". Rounding is DecimalFormat's default half-even.
	 */
	DecimalFormat df = new DecimalFormat("######0.00"); // 格式化小数

	private LinearLayout ll_hide;
	private ImageView iv_zl;
	private ScrollView sv_info;
	private DrawerLayout mDrawerLayout;
	private ViewPager viewPager;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private String YG = "";
	private String CBDH = "";

	/**
	 * Null until assigned, so indexing it before then throws NullPointerException.
	 */
	private boolean[] cmdNums;
	private String isReScan = ""; 
	private String isNoINVScan = ""; 
	private String isNoDataScan = ""; 
	private String isNUM = ""; 
	private String num_lock_type = "NUM_LOCK_CB"; 
	private String isDH = "";
	private String isCK = "";
	private String SDCK_DB1 = "";
	private String SDCK_DB2 = "";
	private String SJGS = "";

	private String isXSTP = "0";
	/**
	 * Starts from the shared Constants.DefaultPicIndex rather than a literal, so it follows any
	 * change to that constant.
	 */
	private int pictrueIndex = Constants.DefaultPicIndex;
	private int alpha = 50;
	private boolean isFirst ;
	private boolean isSolveBarcode;
	private boolean isNoData;
	private boolean isTimeout;
	/**
	 * Both this and LOCAL_FIRST are blank finals, so every constructor must assign each exactly
	 * once, or the class will not compile.
	 */
	private final int SEARCH_TIMEOUT;
	private final int LOCAL_FIRST;
	Handler myHandler;
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isLH = "";
	private String isLocal = "";
	private String isCamera = "";
	private String isCUT = "";
	private String LIMIT_CONTENT_BAR= "";
	private String REGULAR_BAR= "";
	private CompressConfig configLow;
	private CompressConfig configHigh;
	/**
	 * Starts as null, unlike the other text fields here, so code reading it must allow for null.
	 */
	private String editDH = null;
	private boolean ignoreNumRange = false;

	private TabHost.OnTabChangeListener tabListener;
	private View.OnClickListener dhSelectClickListener;

	private View.OnClickListener dhAutoClickListener;
	private View.OnClickListener ck1SelectClickListener;

	private View.OnClickListener ck2SelectClickListener;
	private View.OnClickListener numLockClickListener;
	
	private CompoundButton.OnCheckedChangeListener hideListener;

	
	private View.OnClickListener sendOnClickListener;

	private View.OnClickListener infoOnClickListener;
	
	private View.OnClickListener printOnClickListener;
	private DrawerLayout.DrawerListener drawerListener;

	private View.OnClickListener enlargeOnClickListener;
	private String tempBar  ="";
	private String photoType = "";
	private String photoFrom = "";
	private TextWatcher barWatcher;
	int printcount;
	String priString;
	int print1;
	int print2;
	int print3;
	int print4;
	boolean isInitPrintBQ;
	
}
