package com.example.jxc.ui;
import android.app.Dialog;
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

/**
 * The activity is the callback target for the state, detail and setting fragments and the two edit
 * dialogs.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
		ServerStateFragment.ServerOnCallback,
		PrintStateFragment.PrintOnCallback,
		ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback,
        TabMXFragment.TabMxOnCallback {


	private final static String TAG = "CKScanActivity";
	/**
	 * Request codes must stay distinct from one another so each returned result can be matched to
	 * its request; 6 is currently unused.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SELECT_DH = 2;
	private static final int SELECT_CK = 3;
	private static final int SELECT_KH = 4;
	private static final int EDIT_ZL = 5;
	private static final int BOX = 7;
	private static final int SELECT_CK_KC = 8;
	private static final int BATCH_CK_KC = 9;
	private static final int SHOW_PICTURE_MULTIPLE = 10;
	protected static final int SENT_CHANGE = 0;





	Handler myHandler;// 定义Handler对象

	private Context mContext;

	// 添加抽屉布局
	private DrawerLayout mDrawerLayout;

	private EditText et_barcode, et_dh , et_kh, et_ck,
			et_num, et_sj;

	private ImageButton ibtn_scan, ibtn_num, ibtn_dh, ibtn_kh, ibtn_ck,
			ibtn_search, back;

    private Button btn_discount, btn_send, btn_print, btn_set, btn_info,
            btn_enlarge, btn_edit_zl, btn_photo_zl, btn_photo_dh, btn_box;
	private ToggleButton btn_hide;
	private LinearLayout ll_hide;
    private ScrollView sv_info;

	private TextView tv_state, tv_dh_label, tv_kh_label_need, tv_ck_label, tv_query_data, title,
             tv_wc,tv_dis,tv_cut,tv_yrNum_lable,tv_yc,tv_kcNum,tv_num_label,tv_barcode_label;

    private ImageView iv_zl,iv_cycle;

	private ViewPager viewPager;
	private TabHost tabHost;
	private TabWidget tabWidget;

	//FragMent
	private ServerStateFragment serverStateFragment;//服务
	private PrintStateFragment printStateFragment; //打印
	private ScaleStateFragment scaleStateFragment; //称
	private ScanSetFragment scanSetFragment;//设置
	private TabMXFragment tabMXFragment;  //详细
	private Dialog dialogDuplicate;
	private EditDHImageDialog editDHImageDialog; // DH
	private FragmentManager fm;
	/**
	 * A FragmentTransaction can be committed only once, so each fragment change needs a fresh one
	 * from fm.
	 */
	private FragmentTransaction ft;

	private TakePhoto takePhoto;

	private String userName;

	// -----------------Bundle数据部分----------------
	private boolean[] cmdNums; // 权限

	/**
	 * These start as empty strings, not null, so they are non-null until reassigned.
	 */
	private String ckString = "", dhString = "", barString = "", barAllString = "",
			khBH = "", khCompany = "", rkNum = "";

    private String kcNum =  "";

	/**
	 * Null until a Vibrator is assigned.
	 */
	private Vibrator vibrator = null;

	/**
	 * Null until an array is assigned.
	 */
	private String[] tatial = null;

    private CompressConfig configHigh;
    private CompressConfig configLow;

    private CropOptions.Builder cBuilder;
    private TakePhotoOptions.Builder tBuilder;

	private String sjString = "", YG = "";

	/**
	 * Eleven keys in order: index 0 holds "INF1" and index 10 holds "INF11".
	 */
	private String INF[] = { "INF1", "INF2", "INF3", "INF4", "INF5",
			"INF6", "INF7", "INF8","INF9","INF10","INF11" };

	// 是否是手动选择单号
	private String CKDH = "";


	// 是否重复扫描
	private String isReScan = "";

	// 录入数量扫描方式
	private String isNUM = "";

    private String isLH = "";

    //条形码限制
    private String LIMIT_CONTENT_BAR = "";

	// 数量锁定方式
	private String num_lock_type = "NUM_LOCK_CK";

    // 循环扫描模式
    private String CYCLE_MODE="";

	//默认选择采购单号
	private String isDH = "";

	//屏蔽输入不存在条码扫?
	private String isNoINVScan = "";

    //屏蔽不可扫描条码?
    private String REGULAR_BAR = "";

	private String isCK = "";

	// 默认选择中转仓库
	private String SDCK_CK = "";

	// 屏蔽无条码扫描?
	private String isNoDataScan = "";

	// 扫描输入实洋
	private String isSj = "";

	// 输入实洋范围
	private String SJGS = "";

	// 无数据重量范围
	private String isWSXZ = "";

	// 无数据重量上限
	private String WS_MAX = "";

	// 无数据重量下限
	private String WS_MINI = "";

	// 连接电子秤
	private String isScale = "";

    // 是否使用相机扫描条码
    private String isCamera = "";

	// 是否连接本地服务
	private String isLocal = "";

	// 扫描条码自动截取
	private String isCUT = "";

    // 论箱扫描
    private String BOX_SCAN = "";

	// 快速库存调整时，是否隐藏更新按钮
	private String isKCTX = "";

	// 快速库存调整时，入库单号
	private String KCTX_RKNUM = "";

	// 快速库存调整时，出库仓库
	private String KCTX_CKNUM = "";

    // 选择商品图片
    private String isXSTP = "0";

	private DrawerLayout.DrawerListener drawerListener;
	private View.OnClickListener enlargeOnClickListener, sendOnClickListener, infoOnClickListener,
			printOnClickListener,khSelectClickListener, dhSelectClickListener, dhAutoClickListener,
			ckSelectClickListener, numLockClickListener;

	private CompoundButton.OnCheckedChangeListener hideListener;
	private TextView.OnEditorActionListener sjOnEditorActionListener;
	private View.OnKeyListener barOnKeyListener;
	private TabHost.OnTabChangeListener tabListener;
	private TextWatcher barWatcher;

	// TakePhoto
    private int pictrueIndex = Constants.DefaultPicIndex;// 默认图片
	/**
	 * Default transparency value is 50.
	 */
	private int alpha = 50;// 默认透明度

	// 其他变量
	private String androidID = "";// 获取设备的androidID

	//修改单号扫描
	private String editDH = null;

	//	忽略检测
	private boolean ignoreReScan = false;
	private String ignoreDH = "";
	private String ignoreKH = "";
	private String ignoreCK = "";
	private String ignoreBAR = "";
	private boolean ignorePriceRange = false;
	private boolean ignoreNumRange = false; //手动添加数量

	// 图片暂存条码
	private String tempBar = "";

	private String photoType="";//图片来源

	private String photoFrom = "";  //拍摄图片还是批量看图

    // 优惠金额
    private String yh_amount = "";

    private boolean yh_click = false;

	/**
	 * Blank final: Java requires this to be assigned exactly once, in every constructor or an
	 * instance initializer, and it cannot change afterwards.
	 */
	private final int SEARCH_TIMEOUT;
	/**
	 * java.util.Timer runs its tasks on its own background thread, not the UI thread, so views
	 * must not be touched directly from the task.
	 */
	private Timer timer;
	private TimerTask task;
	private boolean isTimeout;
	/**
	 * Also a blank final, under the same assign-once rule as SEARCH_TIMEOUT.
	 */
	private final int LOCAL_FIRST;
	private boolean isFirst;
	private boolean isSolveBarcode;
	private boolean isNoData;

     private TextView tv_yrNum;

	// 打印
	int printcount;
	String priString;
	int print1;
	int print2;
	int print3;
	int print4;
	boolean isInitPrintBQ;

	private String speakCache;

}
