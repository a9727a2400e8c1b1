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
 * Stock-in scanning screen: request codes, view references, state strings and flags,
 * and the listeners used by the scan flow.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private Context mContext;
    private static final String TAG = "RKScanActivity";
    private String androidID = "";
    /**
     * Stays null until it is assigned, so check it before use.
     */
    private Vibrator vibrator = null;

    protected static final int SENT_CHANGE = 0;
    /**
     * Request codes must stay distinct so that each returned result maps to one caller.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int SELECT_DH = 2;
    private static final int SELECT_CK = 3;

    private static final int EDIT_ZL = 5;
    private static final int SELECT_GYS = 6;
    private static final int ACCOUNT = 7;
    private static final int SELECT_CK_KC = 8;
    private static final int BATCH_CK_KC = 9;
    private static final int SHOW_PICTURE_MULTIPLE = 10;

    private String userName;
    private TakePhoto takePhoto;
    /**
     * Order matters: index i holds "INF" + (i + 1), so INF[0] is "INF1" and INF[10] is "INF11".
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Both arrays stay null until assigned; index into them only after that.
     */
    private String[] tatial = null;
    private boolean[] cmdNums;

    private TextView title, tv_state, tv_gys_label_need, tv_ck_label, tv_dh_label, tv_barcode_label, tv_yrNum_lable, tv_yrNum, tv_num_label, tv_kcNum;
    private TextView tv_wc, tv_yc;
    private Button btn_send, btn_info, btn_print, btn_account, btn_edit_zl, btn_enlarge, btn_tmsc, btn_set;
    private Button btn_photo_dh, btn_photo_zl;    //拍照
    private ImageButton back, ibtn_scan, ibtn_ck, ibtn_dh, ibtn_gys, ibtn_num, ibtn_search; //扫描  编辑框后的按钮
    private EditText et_barcode, et_dh, et_jj, et_gys, et_ck, et_num;
    private ScrollView sv_info;

    /**
     * These state strings start empty, not null, so string methods can be called on them before
     * they are first set.
     */
    private String ckString = "", dhString = "", barString = "", barAllString = "", gysBH = "", gysName = "", rkNum = "", kcNum = "", jjString = "", dhState = "", YG = "";
    private String RKDH = "";
    private String isReScan = "";
    private String isNoDataScan = "";
    private String isSj = "";
    private String isNUM = "";
    private String num_lock_type = "NUM_LOCK_RK";
    private String isDH = "";
    private String isCK = "";
    private String SDCK_RK = "";
    private String SJGS = "";
    private String isXSTP = "0";
    /**
     * Starts from the shared default picture index, not from zero.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    private int alpha = 50;

    private String isTMSC = "";
    private String TMQZ = "";
    private String TMWS = "";
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isScale = "";
    private String isAccount = "";
    private String isLH = "";
    private String isLocal = "";
    private String isCamera = "";
    private String isCUT = "";
    private String isKCTX = "";
    private String KCTX_RKNUM = "";
    private String KCTX_CKNUM = "";
    private String LIMIT_CONTENT_BAR = "";
    private String REGULAR_BAR = "";
    private String CYCLE_MODE = "";

    private LinearLayout ll_hide, ll_jj;
    private ToggleButton btn_hide;
    /**
     * Unlike the nearby state strings, this one starts as null; check for null before calling
     * methods on it.
     */
    private String editDH = null;
    private TextView tv_dis, tv_cut, tv_query_data;//点击 灰色背景
    private Dialog dialogDuplicate;

    private boolean ignoreReScan = false;
    private String ignoreDH = "", ignoreGYS = "", ignoreCK = "", ignoreBAR = "";
    private boolean ignorePriceRange = false, ignoreNumRange = false;//是否忽略返回数据价格区间
    private String tempBar = "";//临时序列号

    private FragmentManager fm;
    /**
     * A FragmentTransaction can be committed only once; begin a new one from fm for each change.
     */
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private ScaleStateFragment scaleStateFragment;
    private ScanSetFragment scanSetFragment;
    private EditDHImageDialog editDHImageDialog;
    private TabMXFragment tabMXFragment;
    private DrawerLayout mDrawerLayout;
    private ImageView iv_zl, iv_cycle;

    private String photoType = "";
    private String photoFrom = "";

    private ViewPager viewPager;

    private TabHost tabHost;
    private TabWidget tabWidget;

    private CompressConfig configHigh;//高质量压缩
    private CompressConfig configLow;//低质量压缩
    private TakePhotoOptions.Builder tBuilder;
    private CropOptions.Builder cBuilder;

    /**
     * Blank final fields must each be assigned exactly once in every constructor before it
     * returns, or the class does not compile.
     */
    private final int SEARCH_TIMEOUT;
    private final int LOCAL_FIRST;
    private boolean isFirst;//是否首次检索本地
    private boolean isSolveBarcode;//是否解码条码
    private boolean isNoData;
    private boolean isTimeout;

    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, so each new schedule needs a fresh task. Timer runs
     * tasks on its own background thread, so view updates from a task must go through a Handler.
     */
    private TimerTask task;

    Handler myHandler;

    private TabHost.OnTabChangeListener tabListener;
    private View.OnClickListener dhSelectClickListener;
    private View.OnClickListener gysSelectClickListener;
    private View.OnClickListener dhAutoClickListener;
    private View.OnClickListener ckSelectClickListener;
    private View.OnClickListener numLockClickListener;
    private CompoundButton.OnCheckedChangeListener hideListener;
    private View.OnClickListener sendOnClickListener;
    private View.OnClickListener infoOnClickListener;
    private View.OnClickListener printOnClickListener;
    private View.OnClickListener accountOnClickListener;
    private DrawerLayout.DrawerListener drawerListener;
    private View.OnClickListener enlargeOnClickListener;
    private View.OnClickListener tmscOnClickListener;
    private TextWatcher barWatcher;

    /**
     * Print counters and the flag start at zero and false.
     */
    int printcount;
    String priString;
    int print1;
    int print2;
    int print3;
    int print4;
    boolean isInitPrintBQ;

    /**
     * These blank finals follow the same rule: every constructor must assign each of them exactly
     * once.
     */
    private final int HTTP_SUCCESS;
    private final int HTTP_FAIL;
    private final int HTTP_CODE;
    private Handler myHandler2;
    private String speakCache;

}
