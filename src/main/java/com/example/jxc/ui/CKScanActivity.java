/*
 * Runs the outbound scan screen. A barcode typed, scanned or picked from a list first passes
 * checkParameter. Its stock, already-scanned quantity, price and product fields are then looked
 * up, either in the local tables or through serverStateFragment, and solveCK decides whether to
 * warn, move focus or save through CK. Nearly every behaviour depends on settings that initData
 * reads from WriteReadSD and MMKVUtil into string fields, and that the settings drawer reads again
 * when it closes. Server lookups are asynchronous: a WAIT callback arms a timer, and either the
 * reply or the timeout message returns through myHandler, with isSolveBarcode deciding whether
 * solveCK follows. Enter presses in the entry fields reach forward through the inner input-process
 * classes, which moves focus or submits.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.db.CKDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import org.apache.commons.lang.StringUtils;
import android.app.Activity;
import android.content.SharedPreferences;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.SPUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.net.Uri;
import android.view.Gravity;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;
import java.io.File;
import org.devio.takephoto.model.TResult;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.SystemTTS;
import android.text.InputType;
import com.example.jxc.SYS;
import com.example.jxc.utils.ImageLoader;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.ToastUtil;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.Window;
import com.example.jxc.db.PrintDao;

/**
 * The activity is the callback target for the state, detail and setting fragments and the two edit
 * dialogs.
 *
 * Scan screen with two tabs, server, printer and scale status panels and a right-hand settings
 * drawer. It implements the fragment and dialog callbacks so those parts can report back to it.
 *
 * Scan-entry screen for a document. It also receives the callbacks of the server, printer and
 * scale state fragments, the detail dialogs and the detail tab.
 *
 * Scan screen that checks each barcode against the cut, length and content settings. It fills in
 * the warehouse and order defaults, opens the box and product screens, and stores product and
 * order photos under the barcode or order number.
 *
 * Scan screen that reacts to scale, printer, server, detail-list and dialog callbacks, and shows
 * server item replies through calibration.
 *
 * Outbound scan screen. Each accepted scan writes the outbound row, the order number, the stock
 * change, the document header and a pending-upload row, then resets the entry fields for the next
 * scan.
 *
 * Looks up a scanned barcode in the local JBZL and CK tables and fills the screen with the
 * product's fields, its picture, the summed NUM and the price.
 *
 * Outbound scanning screen. Enter moves through header fields, then barcode, price and quantity,
 * checking configured ranges before saving.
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
	 * Request codes for startActivityForResult. The calls and the switch in onActivityResult use
	 * the same numbers as literals: 1 scanner or product list, 2 order, 3 warehouse, 4 customer, 5
	 * product edit, 7 box, 8 stock search and 10 picture viewer. A change here must be made there
	 * as well.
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
	/**
	 * Message code that myHandler case 0 handles by reloading the upload counters and rewriting
	 * tv_wc and tv_yc. Callers such as CK, solveBatch and editMxResult send the literal 0.
	 */
	protected static final int SENT_CHANGE = 0;





	/**
	 * Built in the constructor, so it exists before onCreate. Besides messages 0, SEARCH_TIMEOUT
	 * and LOCAL_FIRST, it carries the delayed Runnables for focus moves, speech and photo
	 * refreshes. It is bound to the thread that constructs the activity, which for an activity is
	 * the main thread.
	 */
	Handler myHandler;// 定义Handler对象

	/**
	 * Set to this in onCreate before any view work. Every dialog, toast and DAO in the class uses
	 * it, so none of them may run from the constructor.
	 */
	private Context mContext;

	// 添加抽屉布局
	//开启抽屉布局
	private DrawerLayout mDrawerLayout;

	//文本输入框
	private EditText et_barcode, et_dh , et_kh, et_ck,
			et_num, et_sj;

	//工具栏按钮
	//选择客户
	//数量锁按钮
	private ImageButton ibtn_scan, ibtn_num, ibtn_dh, ibtn_kh, ibtn_ck,
			ibtn_search, back;

	//设置按钮
	//按钮组1（信息按钮 右侧的两个）
	//按钮组2
    private Button btn_discount, btn_send, btn_print, btn_set, btn_info,
            btn_enlarge, btn_edit_zl, btn_photo_zl, btn_photo_dh, btn_box;
	//拖拽按钮Toggle
	private ToggleButton btn_hide;
	//折叠控制ScrollView
	private LinearLayout ll_hide;
    /**
     * Scrolls the product text in tv_dis. Each lookup scrolls it back to the top so the first
     * field is visible.
     */
    private ScrollView sv_info;

	//标题
	//已完成商品总数
	//已出库商品总数
	//条形码输入标签
	//手动裁剪
	//两地库存的总数
	//提示、错误信息
	//服务连接状态
	//查询数据动态labele
	//span TextView
	private TextView tv_state, tv_dh_label, tv_kh_label_need, tv_ck_label, tv_query_data, title,
             tv_wc,tv_dis,tv_cut,tv_yrNum_lable,tv_yc,tv_kcNum,tv_num_label,tv_barcode_label;

    /**
     * iv_zl carries two tags: tag_image_bar holds the barcode the picture belongs to, and
     * tag_image holds the full local picture path, or null when none was found. The enlarge button
     * reads both. iv_cycle is looked up in initCycle, not in initView.
     */
    private ImageView iv_zl,iv_cycle;

	private ViewPager viewPager;
	//选项卡TabHost
	private TabHost tabHost;
	//TabWidget，是自动跟tabhost关联的
	private TabWidget tabWidget;

	//FragMent
	//弹出Fragement的布局管理器
	private ServerStateFragment serverStateFragment;//服务
	/**
	 * Prints orders and labels. printStopOthers and scaleStopOthers let this fragment and the
	 * scale fragment stop each other's running work.
	 */
	private PrintStateFragment printStateFragment; //打印
	/**
	 * Stays attached only in weight mode (isScale "0"). In count mode it is removed, so
	 * isResumed() is false and solveBarcode requests no reading.
	 */
	private ScaleStateFragment scaleStateFragment; //称
	/**
	 * Hosted in the right drawer. drawerListener calls its initData when the drawer opens and its
	 * saveData when it closes.
	 */
	private ScanSetFragment scanSetFragment;//设置
	//TabMx fragment
	private TabMXFragment tabMXFragment;  //详细
	/**
	 * Holds the last duplicate-scan prompt built by sendOnClickListener or solveCK.
	 */
	private Dialog dialogDuplicate;
	/**
	 * Set each time the order-photo button opens the dialog. takeSuccess calls initImage on it 500
	 * ms after an order photo is stored, so the dialog shows the new file.
	 */
	private EditDHImageDialog editDHImageDialog; // DH
	/**
	 * ft is replaced with a fresh beginTransaction() for each change, because a committed
	 * FragmentTransaction cannot be committed again.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Obtained from the base class by initTakePhoto, which runs before every capture or gallery
	 * pick and applies the compression setting again.
	 */
	private TakePhoto takePhoto;

	/**
	 * Read from the childAccount preferences with default "01". User "01" sees every product field
	 * in searchINF and calibration; other users see only the fields enabled in cmdNums.
	 */
	private String userName;

	// -----------------Bundle数据部分----------------
	private boolean[] cmdNums; // 权限

	/**
	 * barString is the barcode after any cut, and barAllString is the full scan when cut mode is
	 * on. ckString and dhString copy the warehouse and order fields as of the last check. khBH and
	 * khCompany hold the customer chosen from the list, and rkNum is the quantity text.
	 */
	private String ckString = "", dhString = "", barString = "", barAllString = "",
			khBH = "", khCompany = "", rkNum = "";

    private String kcNum =  "";

	/**
	 * Null until a Vibrator is assigned.
	 */
	//振动
	private Vibrator vibrator = null;

	/**
	 * Labels for the product fields INF1..INF11 by index; tatial[0] labels the barcode. They come
	 * from the JBZL title table, or from the zl_INF string resources when that table is empty.
	 */
	private String[] tatial = null;

    /**
     * Both configs are built again in initTakePhoto: low allows 200 KB and 1280 px, high allows
     * 1536 KB and 2048 px.
     */
    private CompressConfig configHigh;
    private CompressConfig configLow;

    /**
     * Rebuilt by initTakePhoto. tBuilder turns off the library's own gallery and turns on
     * orientation correction.
     */
    private CropOptions.Builder cBuilder;
    private TakePhotoOptions.Builder tBuilder;

	/**
	 * The price text as it is stored. searchSJ fills it from the product or from earlier rows, and
	 * CK and solveBatch format it to four decimals before writing.
	 */
	private String sjString = "", YG = "";

	/**
	 * JBZL column names. INF[pictrueIndex] is the picture column, and cmdNums[i] decides whether
	 * INF[i + 1] is shown.
	 */
	private String INF[] = { "INF1", "INF2", "INF3", "INF4", "INF5",
			"INF6", "INF7", "INF8","INF9","INF10","INF11" };

	// 是否是手动选择单号
	private String CKDH = "";


	// 是否重复扫描
	private String isReScan = "";

	// 录入数量扫描方式
	private String isNUM = "";

    /**
     * "0" makes the refresh button ask SerialDHUtil for the next serial order number. Any other
     * value builds "CK" plus TimeUtil.getFormatTimeDH().
     */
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

	/**
	 * "1" means the warehouse is not typed: it is either picked per barcode (IS_CK_SELECT) or
	 * fixed to the saved SDCK_CK. Users without STORE_EDIT permission are forced to "1".
	 */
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

    /**
     * Opening the drawer loads scanSetFragment's form. Closing it saves the form, then reads again
     * every setting this screen keeps in fields and rebuilds the views that depend on them.
     * initData does much of the same work at start, so a new setting generally needs reading in
     * both places.
     */
    @SuppressWarnings("deprecation")
    private DrawerListener drawerListener = new DrawerListener() {

        @Override
        public void onDrawerStateChanged(int arg0) {

        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {
        }

        @Override
        public void onDrawerOpened(View arg0) {
            // DrawerLayout打开时初始化其中参数
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View arg0) {
            // A failed save only shows its message. The settings below are still read from
            // whatever storage now holds.
            SerialDHResponse response = scanSetFragment.saveData();
            if (!response.isState()) {
                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
            }

            // isLocal picks the lookup route used by solveBarcode and the info button, and
            // setQueryDataMode updates the badge to match.
            isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
            isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);

            setQueryDataMode(isLocal);

            isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
            isCUT = "1";
            if (isCUT.equals("0")) {
                tv_cut.setVisibility(View.VISIBLE);
            } else {
                tv_cut.setVisibility(View.GONE);
            }

            // The box button needs both the extension flag and the feature flag. INVISIBLE rather
            // than GONE keeps its space in the toolbar.
            if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false) && MMKVUtil.decodeBool("BOX_SCAN", false)) {
                btn_box.setVisibility(View.VISIBLE);
            } else {
                btn_box.setVisibility(View.INVISIBLE);
            }

            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);

            isNUM = MMKVUtil.decodeString(num_lock_type, "1");// 解锁后，数量state变成了"0",锁定后数量state变成"1"
            String isCurrentScale = isScale;// 保存进行比较，如计数未锁定时切换计数模式时，需要将数量恢复；如切换前后是相同的则不该恢复现在记录的数
            isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
            if (isNUM.equals("1")) {// 需要检查解锁与锁定状态
                // While locked, a stored quantity that is out of range or not a number is reset to
                // "1" before the mode handling below. For example, an empty field throws in
                // parseDouble and lands in the catch.
                try {
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        et_num.setText("1");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    et_num.setText("1");
                }
                // While locked, the quantity is reset only if this save changed the count/weight
                // mode: weight starts from 0 and count from 1. If the mode stayed the same, the
                // locked value is kept.
                if (isScale.equals("0")) {// 计重模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
                    if (!isCurrentScale.equals(isScale)) {// 切换计数条件
                        et_num.setText("0");
                    }
                } else {// 计数模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    if (!isCurrentScale.equals(isScale)) {// 切换计数条件
                        et_num.setText("1");
                    }
                }
                // A locked quantity is read-only, so every scan reuses it and solveCK can save
                // without asking.
                et_num.setEnabled(false);
            } else {// 为解锁状态
                if (isScale.equals("0")) {// 计重模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                    et_num.setText("0");
                } else {// 计数模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                    et_num.setText("1");
                }
                et_num.setEnabled(true);
            }

            // The scale fragment is attached only in weight mode. Removing it in count mode makes
            // scaleStateFragment.isResumed() false, which stops solveBarcode from requesting
            // readings. Red text marks a weight.
            if (isScale.equals("0")) {// 计重模式
                ft = fm.beginTransaction();
                ft.replace(R.id.content_scale, scaleStateFragment);
                ft.commit();
                tv_num_label.setText(R.string.scan_weight);
                et_num.setTextColor(Color.parseColor("#FF0000"));
            } else {// 计数模式
                ft = fm.beginTransaction();
                ft.remove(scaleStateFragment);
                ft.commit();
                tv_num_label.setText(R.string.scan_num);
                et_num.setTextColor(Color.parseColor("#000000"));
            }

            // CKDH holds the last generated number for auto-number mode. isDHOld lets a switch
            // into that mode reload the order header.
            CKDH = WriteReadSD.read("CKDH", Constants.SYSTEM_DIR);

            String isDHOld = isDH;
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);

            // Mode "2" is auto-numbering. An empty order field takes the saved CKDH, or a new "CK"
            // plus timestamp number that is saved at once, and the right-hand button becomes the
            // refresh button.
            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (CKDH.trim().length() == 0) {
                        String date = TimeUtil.getFormatTimeDH();
                        String sql = "CK" + date;
                        et_dh.setText(sql);
                        WriteReadSD.writex(sql, "CKDH", Constants.SYSTEM_DIR);
                    } else {
                        et_dh.setText(CKDH.trim());
                    }
                }
                // setCompoundDrawables draws nothing without bounds, so the icon is first given
                // its own minimum size.
                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);

                // Only a switch into mode "2" reloads the customer and warehouse stored for the
                // number now shown.
                if (!isDHOld.equals(isDH)) {
                    initDJ();
                }
            }

            // Modes "0" and "1" pick an existing order from MXManageActivity instead of generating
            // one.
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null);
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            // The detail tab is refreshed for whichever number the field now holds.
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            // 还原隐藏的仓库与单号
            if (!btn_hide.isChecked()) {
                if (et_ck.getText().toString().trim().length() == 0) {
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText("出库单:" + dhString);
            }

            String s11 = isCK;
            // Defaults to "1" (not typed). Without STORE_EDIT permission the field is locked
            // whatever the setting says.
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_CK", "1");

            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
                isCK = "1";
            }

            if (isCK.trim().equals("1")) {
                // Select mode clears the warehouse because it is chosen per barcode after the
                // scan. The icon shows whether the search screen picks several warehouses (batch)
                // or one.
                if (MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                    et_ck.setText("");
                    et_ck.setEnabled(false);
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);
                    int drawableId;
                    if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {// 多仓库查询
                        drawableId = R.drawable.ic_text_pl;
                    } else {// 单仓库查询
                        drawableId = R.drawable.ic_text_dx;
                    }
                    Drawable nav_ck = getResources().getDrawable(drawableId);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null);
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                } else {// 输入仓库
                    if (et_ck.getText().toString().trim().isEmpty()) {
                        et_ck.setText("CK001");
                    }
                    WriteReadSD.writex(et_ck.getText().toString().trim(), "SDCK_CK", Constants.SYSTEM_DIR);
                    SDCK_CK = WriteReadSD.read("SDCK_CK", Constants.SYSTEM_DIR);
                    et_ck.setEnabled(false);
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);

                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null);
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                }
            } else {
                et_ck.setEnabled(true);
                et_ck.setFocusable(true);
                et_ck.setFocusableInTouchMode(true);
                et_ck.setCompoundDrawables(null, null, null, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
                ibtn_ck.setVisibility(View.VISIBLE);
            }

            isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);

            isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
            // isSj "1" locks the price, so the looked-up value is used as it is.
            if (isSj.trim().equals("1")) {
                et_sj.setEnabled(false);
            } else {
                et_sj.setEnabled(true);
            }

            // A value that does not parse keeps the previous pictrueIndex or alpha. alpha is a
            // percentage; for example, 50 becomes an alpha of 0.5.
            try {
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(0.01f * alpha);
            } catch (Exception e) {
                e.printStackTrace();
            }

            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);

            // isXSTP "1" hides the picture. Showing it again runs searchPic for the current
            // barcode so the view matches it.
            if (isXSTP.trim().equals("1")) {
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.INVISIBLE);
            } else {
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }

            // The length check needs WS_MINI <= WS_MAX as integers. If the minimum is larger (say
            // 20 and 10) or either value does not parse, the check is turned off in memory and in
            // storage, and the stored bounds become 0 and 15. The in-memory bounds are not
            // consulted while the check is off.
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            try {
                if (Integer.parseInt(WS_MINI) > Integer.parseInt(WS_MAX)) {
                    isWSXZ = "1";
                    WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                    Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isWSXZ = "1";
                WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
            }

            isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
            KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
            KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);

            // An unparseable threshold is replaced with 10, in storage and in the field.
            try {
                Double.parseDouble(KCTX_RKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                KCTX_RKNUM = "10";
                WriteReadSD.writex("10", "KCTX_RKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }
            // checkKCTX parses KCTX_CKNUM as the reminder threshold outside any try block, so a
            // bad stored value is replaced here in the same way.
            try {
                Double.parseDouble(KCTX_CKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                KCTX_CKNUM = "10";
                WriteReadSD.writex("10", "KCTX_CKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }
            // The cycle icon shows only when the extension is on and the mode is
            // CYCLE_MODE_CK_BAR, the same condition initCycle and the end of CK test.
            if (MMKVUtil.decodeBool("EXPAND_CYCLE", false)) {
                String cycle_mode = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
                if (cycle_mode.equals("CYCLE_MODE_CK_BAR")) {
                    iv_cycle.setVisibility(View.VISIBLE);
                } else {
                    iv_cycle.setVisibility(View.GONE);
                }
            } else {
                iv_cycle.setVisibility(View.GONE);
            }
            // The marker only shows the rule. CK and solveBatch refuse to save without a customer
            // when NEED_KH is set.
            if (MMKVUtil.decodeBool("NEED_KH", false)) {// 客户必须
                tv_kh_label_need.setVisibility(View.VISIBLE);
            } else {
                tv_kh_label_need.setVisibility(View.GONE);
            }
            // Runs 200 ms later. If no entry field has focus, or the focused one has just been
            // disabled by the settings above, focus goes to the barcode field so the next scan
            // lands there.
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!(et_dh.isFocused() || et_kh.isFocused() || et_ck.isFocused() || et_barcode.isFocused() || et_sj.isFocused() || et_num.isFocused())) {
                        et_barcode.requestFocus();
                    } else {
                        if ((et_ck.isFocused() && !et_ck.isEnabled()) || (et_sj.isFocused() && !et_sj.isEnabled()) || (et_num.isFocused() && !et_num.isEnabled())) {
                            et_barcode.requestFocus();
                        }
                    }
                }
            }, 200);
        }
    };

    private OnClickListener enlargeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pictrueIndex == 0) {
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    java.util.ArrayList<String> urls = new java.util.ArrayList<>();
                    //原图
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
                    //多图检查
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图2"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图3"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图4"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图5"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图6"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图7"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图8"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename + "@多图9"));
                    // The viewer receives the barcode and showManageBtn. On RESULT_OK, case 10 of
                    // onActivityResult calls searchPic so any change appears.
                    intent2.putExtra("urls", urls);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("showManageBtn", true);
                    intent2.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    startActivityForResult(intent2, 10);
                }
            } else {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String imagePath = (String) iv_zl.getTag(R.id.tag_image);
                    Intent intent2 = new Intent(mContext, ShowPicture.class);
                    intent2.putExtra("imagePath", imagePath);
                    startActivity(intent2);
                }
            }
        }
    };

    /**
     * Save path of the send button. The checks run in a fixed order, and each can stop the save:
     * checkParameter, duplicate scan, quantity parse, negative stock, checkNumber limits and the
     * stock reminder. Only then does beforeSave call CK. Dialog buttons that continue either click
     * this button again or call beforeSave directly.
     */
    private OnClickListener sendOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching to tab 0 also fires tabListener for "tab1", which clears the cached
            // discount total.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                return;
            }

            // 防重复扫描检查
            String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
            String modeTip = "";
            switch (mode) {
                case "RESCAN_MODE_LOCAL":
                    modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
                    break;
                case "RESCAN_MODE_ALL":
                    modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
                    break;
                case "RESCAN_MODE_DAY":
                    modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
                    break;
            }
            // A duplicate is let through when the user already chose to continue for exactly this
            // order, customer, warehouse and barcode (checkIgnoreReScan).
            if (isReScan.equals("1")) {// 防重复
                if (!checkIgnoreReScan()) {
                    CKDao mCKDao = new CKDao(mContext);
                    if (mCKDao.checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
                        // The flag is dropped as soon as a new duplicate is found, so each later
                        // scan is checked again.
                        ignoreReScan = false;
                        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
                        String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                        // All three prompt styles end with the return below, so a duplicate is not
                        // saved from this pass. Only the continue button of
                        // RESCAN_PROMPT_POP_CONTINUE records the ignore snapshot and clicks send
                        // again. Voice mode just puts the message at the top of tv_dis and plays
                        // the sound.
                        if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                            tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());// 显示在下方
                            // 声音提示提示
                            MainActivity.playRepeat(mContext);
                        } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                            MainActivity.playRepeat(mContext);
                            dialogDuplicate = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(modeTip).setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("CKScanActivity", "dialogDuplicate Negative");
                                    // Cancelling keeps the rejected barcode as the hint and
                                    // empties the field for the next scan.
                                    et_barcode.setHint(et_barcode.getText().toString().trim());
                                    et_barcode.setText("");
                                    et_barcode.requestFocus();
                                }
                            }).setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("CKScanActivity", "dialogDuplicate Positive");
                                    initIgnoreReScan();
                                    // With initIgnoreReScan recorded, the second pass through this
                                    // listener gets past the duplicate check for the same values.
                                    btn_send.performClick();
                                }
                            }).setOnCancelListener(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                    et_barcode.setHint(et_barcode.getText().toString().trim());
                                    et_barcode.setText("");
                                    et_barcode.requestFocus();
                                }
                            }).setOnDismissListener(new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.i("CKScanActivity", "dialogDuplicate onDismiss");
                                }
                            }).create();
                            dialogDuplicate.show();
                        } else {
                            MainActivity.playRepeat(mContext);
                            dialogDuplicate = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(modeTip).setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("CKScanActivity", "dialogDuplicate Negative");
                                    et_barcode.setHint(et_barcode.getText().toString().trim());
                                    et_barcode.setText("");
                                    et_barcode.requestFocus();
                                }
                            }).setOnCancelListener(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                    et_barcode.setHint(et_barcode.getText().toString().trim());
                                    et_barcode.setText("");
                                    et_barcode.requestFocus();
                                }
                            }).setOnDismissListener(new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.i("CKScanActivity", "dialogDuplicate onDismiss");
                                }
                            }).create();
                            dialogDuplicate.show();
                        }
                        return;
                    }
                }
            }

            // While locked, the locked text is the quantity; CK reads the field again anyway.
            if (isNUM.equals("1")) {// 需要检查解锁与锁定状态
                rkNum = et_num.getText().toString().trim();
            }
            // A non-numeric quantity such as "" or "1a" is refused with a spoken prompt. The field
            // is reset to 0 for weight or 1 for count and focused.
            try {
                Double.parseDouble(et_num.getText().toString().trim());
            } catch (Exception e2) {
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(R.string.scan_num_hint).setPositiveButton(R.string.S, null).create().show();
                if (isScale.equals("0")) {// 计重模式
                    et_num.setText("0");
                } else {// 计数模式
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                return;
            }

            // When refused for lack of stock, the quantity is unlocked in storage and on screen so
            // the user can type a smaller amount. isNUM is then read again so memory matches
            // storage.
            if (!checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                MMKVUtil.encode(num_lock_type, "0");// 从计数框锁的状态发出，用于解锁计数框
                et_num.setEnabled(true);
                if (isScale.equals("0")) {// 计重模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                    et_num.setText("0");
                } else {// 计数模式
                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                isNUM = MMKVUtil.decodeString(num_lock_type, "1");// 从计数框锁的状态发出，用于判断计数框是否被锁定
                return;
            }

            // checkNumber shows its own dialog when the price, quantity or subtotal is out of
            // range.
            if (!checkNumber()) {
                return;
            }

            // 库存提醒
            if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                MainActivity.playError(mContext);
                if (MMKVUtil.decodeString("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE").equals("KCTX_PROMPT_POP")) {// 库存提醒，库存不足时仅提示
                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx_prompt).setIcon(R.drawable.login_error_icon).setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_ck_num) + ": " + et_num.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_lower) + ": " + KCTX_CKNUM).setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreReScan = false;
                            et_barcode.requestFocus();
                            et_barcode.setFocusableInTouchMode(true);
                            et_barcode.selectAll();
                            return;
                        }
                    }).show();
                    return;
                } else {// 库存提醒，库存不足时可选择继续
                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx).setIcon(R.drawable.login_error_icon).setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_ck_num) + ": " + et_num.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_lower) + ": " + KCTX_CKNUM).setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            beforeSave();
                        }
                    }).setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-entry focuses the barcode when the quantity is locked, because
                            // only the barcode can change; otherwise it focuses the quantity.
                            ignoreReScan = false;
                            if (isNUM.equals("1")) {//锁定状态  条码框可以输入状态
                                et_barcode.requestFocus();
                                et_barcode.setFocusableInTouchMode(true);
                                et_barcode.selectAll();
                            } else {//未锁定状态  计数框可以输入状态
                                et_num.requestFocus();
                                et_num.setFocusableInTouchMode(true);
                                et_num.selectAll();
                            }
                            return;
                        }
                    }).show();
                    return;
                }
            }

            beforeSave();
        }
    };

    /**
     * Looks a barcode up without saving. It resets the stock, already-out, price and info displays
     * and sends the same QUERY request as solveBarcode, e.g. "QUERY□690123□CK001□CK□DH001".
     * isSolveBarcode is false, so the reply only fills the screen and solveCK is not called.
     */
    private OnClickListener infoOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                return;
            }
            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            et_sj.setText("0.00");
            tv_dis.setText("");
            isSolveBarcode = false;

            String bufString = "QUERY□" + barString + "□" + ckString + "□CK□" + dhString;

            isNoData = false;
            // isLocal "0" searches locally through LOCAL_FIRST. "2" passes true to send; "1" and
            // any other value pass false. The reply or the timeout comes back through serverResult
            // and myHandler.
            if (isLocal.equals("0")) {// 仅离线
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            } else if (isLocal.equals("1")) { // 仅在线
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {// 在线优先
                serverStateFragment.send(bufString, true);
            } else {// 离线优先
                serverStateFragment.send(bufString, false);
            }
            // With an editable price, focus goes to the price and an unlocked quantity is preset
            // to 1. Otherwise focus goes to the quantity, with the soft keyboard shown, or to the
            // barcode when the quantity is locked.
            if (isSj.equals("0")) {// 单价可更改
                et_sj.requestFocus();
                et_sj.setFocusableInTouchMode(true);
                et_sj.selectAll();

                if (!isNUM.equals("1")) {// 需要检查解锁与锁定状态
                    et_num.setText("1");
                }
            } else {// 单价不可更改
                if (isNUM.equals("1")) {// 需要检查解锁与锁定状态
                    et_barcode.requestFocus();
                } else {
                    if (et_num.getText().toString().trim().length() == 0) {
                        if (isScale.equals("0")) {// 计重模式
                            et_num.setText("0");
                        } else {// 计数模式
                            et_num.setText("1");
                        }
                    }
                    et_num.setFocusable(true);
                    et_num.setFocusableInTouchMode(true);
                    et_num.requestFocus();
                    et_num.selectAll();
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_num, 0);
                }
            }
        }
    };

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // Held in a field so the two inner listeners can dismiss the chooser after acting.
        AlertDialog dialog;

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            view.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            view.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_select_printer)).setView(view).show();
        }

        private OnClickListener bluetoothOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                // Bluetooth printing goes through printStateFragment with the current order and
                // the customer code from getKHBH.
                printStateFragment.printCK(dhString, getKHBH());
                dialog.dismiss();
            }
        };

        private OnClickListener computerOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有未上传的数据时不打印
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, getString(R.string.mx_detail_all_upload), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                serverStateFragment.sendPRINT("CK", dhString);
                dialog.dismiss();
            }
        };
    };

    /**
     * Opens the customer list in pick mode (request 1 in the bundle). Case 4 of onActivityResult
     * stores the chosen code and company.
     */
    private OnClickListener khSelectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, KHManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_kh_title));
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    };

    /**
     * Opens the order list for type CK. Case 2 of onActivityResult loads the chosen number.
     */
    private OnClickListener dhSelectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_ck_title));
            bundle.putString("mxType", "CK");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Creates a new order number. The number is saved as CKDH for the next start or drawer close,
     * the detail tab is refreshed for it, and the customer is cleared. In fixed-warehouse mode the
     * saved SDCK_CK is restored.
     */
    private OnClickListener dhAutoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String sql;
            if (isLH.equals("0")) {
                // A failed serial request shows its message and leaves the current number
                // unchanged.
                SerialDHResponse response = SerialDHUtil.create(mContext, "CK");
                Log.i("CKScanActivity", response.toString());
                if (!response.isState()) {
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                sql = response.getData();
            } else {
                // Produces "CK" followed by TimeUtil.getFormatTimeDH(), the same form initData and
                // the drawer use.
                String date = TimeUtil.getFormatTimeDH();
                sql = "CK" + date;
            }
            et_dh.setText(sql);
            WriteReadSD.writex(sql, "CKDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            et_kh.setText("");
            if (isCK.trim().equals("1")) {
                SDCK_CK = WriteReadSD.read("SDCK_CK", Constants.SYSTEM_DIR);
                et_ck.setText(SDCK_CK);
            }
        }
    };

    /**
     * In select mode a barcode must be entered first, because the stock search is per barcode.
     * Batch search opens KCSearchOnlineBatchActivity and single search opens
     * KCSearchOnlineActivity, both with request 8. Otherwise the warehouse list opens with request
     * 3.
     */
    private OnClickListener ckSelectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                if (StringUtils.isEmpty(et_barcode.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {// 多仓库查询
                    // Batch results are saved in solveBatch without another checkParameter, so
                    // barString and dhString are taken from the fields here.
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();

                    // 防重复扫描检查
                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
                    String modeTip = "";
                    switch (mode) {
                        case "RESCAN_MODE_LOCAL":
                            modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
                            break;
                        case "RESCAN_MODE_ALL":
                            modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
                            break;
                        case "RESCAN_MODE_DAY":
                            modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
                            break;
                    }
                    if (isReScan.equals("1")) {// 防重复
                        CKDao mCKDao = new CKDao(mContext);
                        // This check passes only barcode, order and mode, because the warehouses
                        // are not chosen until the batch screen returns. No ignore snapshot is
                        // taken, so continue opens the batch screen directly.
                        if (mCKDao.checkDuplicate(barString, dhString, mode)) {
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                                tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());// 显示在下方
                                // 声音提示提示
                                MainActivity.playRepeat(mContext);
                            } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(modeTip).setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("CKScanActivity", "dialogDuplicate Negative");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                }).setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("CKScanActivity", "dialogDuplicate Positive");
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("request", 1);
                                        bundle.putString("type", "CK");
                                        bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                                        bundle.putString("barString", et_barcode.getText().toString().trim());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 8);
                                    }
                                }).setOnCancelListener(new OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                }).setOnDismissListener(new OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.i("CKScanActivity", "dialogDuplicate onDismiss");

                                    }
                                }).create().show();
                            } else {
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(modeTip).setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("CKScanActivity", "dialogDuplicate Negative");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                }).setOnCancelListener(new OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                }).setOnDismissListener(new OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.i("CKScanActivity", "dialogDuplicate onDismiss");

                                    }
                                }).create().show();

                            }
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("type", "CK");
                    bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                } else {// 单仓库查询
                    // Single search returns one store in case 8, which then runs solveBarcode with
                    // that warehouse.
                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("titleString", getString(R.string.kc_search_online_select_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                }

            } else {// 输入仓库
                // Fixed and free warehouse modes pick from the full warehouse list. Case 3 stores
                // the choice as SDCK_CK when isCK is "1".
                Intent intent = new Intent();
                intent.setClass(mContext, StoreManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                bundle.putString("titleString", getString(R.string.kc_search_online_select_werahouse));
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        }
    };

    /**
     * Toggles the quantity lock, stored in MMKV under num_lock_type as "1" (locked) or "0"
     * (unlocked). Locking needs a non-empty number that DecimalFormatUtil.outOfRange accepts.
     * Unlocking asks for confirmation and resets the value to the mode default.
     */
    private OnClickListener numLockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isNUM.equals("0")) {// 需要锁定
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Text such as "1a" throws in parseDouble and is reported in the catch below.
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MMKVUtil.encode(num_lock_type, "1");// 计数框锁状态，1：锁定状态；0：未锁定
                    rkNum = et_num.getText().toString().trim();
                    if (isScale.equals("0")) {// 计重模式
                        ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
                    } else {// 计数模式
                        ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    }
                    // Disabled so the locked quantity is reused; focus returns to the barcode for
                    // the next scan.
                    et_num.setEnabled(false);
                    et_barcode.requestFocus();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {// 需要解锁
                MainActivity.playLose(mContext);
                new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setMessage(R.string.scan_dialog_num_unlock).setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        MMKVUtil.encode(num_lock_type, "0");// 计数框锁状态，1：锁定状态；0：未锁定
                        if (isScale.equals("0")) {// 计重模式
                            ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                            et_num.setText("0");
                        } else {// 计数模式
                            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                            et_num.setText("1");
                        }
                        et_num.setEnabled(true);
                        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                    }
                }).create().show();
            }
            // Runs right after the unlock dialog is shown, before the user answers, so the confirm
            // handler reads the state again itself.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };

    /**
     * Checked shows the header fields. Unchecked hides them, fills an empty warehouse and order
     * with CK001 and DH001, and shows the order in the title. serverResult case 6 and printResult
     * case 3 check it to show the header after printing.
     */
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == true) {
                ll_hide.setVisibility(View.VISIBLE);
                title.setText("出库扫描");
            } else {
                if (et_ck.getText().toString().trim().length() == 0) {
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText("出库单:" + dhString);
                ll_hide.setVisibility(View.GONE);
            }
        }
    };

    private OnEditorActionListener sjOnEditorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "actionId:" + actionId + " event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (isNUM.equals("1")) {// 记数锁定
                    btn_send.performClick();
                } else {//记数未锁定
                    et_num.setFocusableInTouchMode(true);
                    et_num.requestFocus();
                    et_num.selectAll();
                    et_num.requestFocus();
                }
            }
            return true;
        }
    };

    private OnKeyListener barOnKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {// 键盘回车为软件扫描头时
                Editable s = et_barcode.getText();
                String NowBarstr = s.toString();//获取  条码框的文本框值
                Log.i("出库 条码框", NowBarstr + "  len:" + NowBarstr.length());
                if (NowBarstr.trim().isEmpty()) {
                    if (et_barcode.length() > 0) {
                        et_barcode.setText("");
                    }
                    return false;
                }
                int i;
                if ((i = NowBarstr.indexOf("\n")) > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    Log.i("出库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("出库 条码框回车", "已录入条码，开始处理数据");
                    if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                        et_barcode.selectAll();//全选 值
                        ibtn_ck.performClick();//扫描完条码，点击
                    } else {
                        solveBarcode();
                    }

                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return false;
        }
    };

	//监听器
    private OnTabChangeListener tabListener = new OnTabChangeListener() {
        // Switching to tab1 forgets the discount total so a later discount fetches it again.
        // Switching to tab2 reloads the detail list for the current order; btn_discount relies on
        // the detail tab reporting its total through tabMxResult after this refresh.
        @Override
        public void onTabChanged(String tabId) {
            switch (tabId) {
                case "tab1":
                    yh_amount = "";
                    break;
                case "tab2":
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    break;
            }
        }
    };

    private TextWatcher barWatcher = new TextWatcher() {
        String NowBarstr = "";
        int i = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("出库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (NowBarstr.trim().isEmpty()) {
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
                return;
            }
            if ((i = NowBarstr.indexOf("\n")) > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                NowBarstr = s.delete(i, i + 1).toString().trim();
                Log.i("出库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                MainActivity.playScanOK(mContext);
                Log.i("出库 条码框回车", "已录入条码，开始处理数据");
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                    et_barcode.selectAll();//全选 值
                    ibtn_ck.performClick();//扫描完条码，点击
                } else {
                    solveBarcode();
                }
            }
        }
    };

	// TakePhoto
    private int pictrueIndex = Constants.DefaultPicIndex;// 默认图片
	/**
	 * Picture transparency in percent; 50 gives setAlpha(0.5f).
	 */
	private int alpha = 50;// 默认透明度

	// 其他变量
	private String androidID = "";// 获取设备的androidID

	//修改单号扫描
	private String editDH = null;

	//	忽略检测
	private boolean ignoreReScan = false;
	/**
	 * Snapshot taken by initIgnoreReScan when a duplicate is accepted. checkIgnoreReScan compares
	 * it with the current fields.
	 */
	private String ignoreDH = "";
	private String ignoreKH = "";
	private String ignoreCK = "";
	private String ignoreBAR = "";
	/**
	 * Set by the continue buttons of the range dialogs so the repeated send path skips that range
	 * prompt once. Cleared at the start of solveCK and at the end of CK.
	 */
	private boolean ignorePriceRange = false;
	private boolean ignoreNumRange = false; //手动添加数量

	// 图片暂存条码
	private String tempBar = "";

	/**
	 * "bar" or "dh": decides whether takeSuccess names the stored file after the barcode or after
	 * the order number.
	 */
	private String photoType="";//图片来源

	/**
	 * "photo" or "select": only camera pictures get a watermark.
	 */
	private String photoFrom = "";  //拍摄图片还是批量看图

    // 优惠金额
    private String yh_amount = "";

    /**
     * True while a discount waits for the detail tab to report the order total.
     */
    private boolean yh_click = false;

    /**
     * Message code for the lookup timeout; the TimerTask sends the literal 8.
     */
    private final int SEARCH_TIMEOUT = 8;
	/**
	 * One Timer for the activity's lifetime. Each WAIT callback replaces task, and onDestroy
	 * cancels both.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Set when the timeout fires; a server reply arriving after that is dropped in serverResult
	 * case 3.
	 */
	private boolean isTimeout;
    /**
     * Message code for the local lookup; solveBarcode sends the literal 9.
     */
    private final int LOCAL_FIRST = 9;
	/**
	 * Makes onResume switch to the detail tab only the first time.
	 */
	private boolean isFirst;
	/**
	 * True when a scan should continue into solveCK once its lookup finishes. The info button sets
	 * it false, and each result path clears it before calling solveCK so that call happens once.
	 */
	private boolean isSolveBarcode;
    //数据处理
	private boolean isNoData;

	//付货数量的总数
     private TextView tv_yrNum;

	// 打印
	int printcount;
	/**
	 * Label print settings that initPrintBQ loads once: the count, the printer type string, and
	 * the field index for each of the four lines, where a negative index means none.
	 */
	String priString;
	int print1;
	int print2;
	int print3;
	int print4;
	boolean isInitPrintBQ;

    /**
     * Product text waiting to be spoken together with the stock, used when stock speech is
     * enabled.
     */
    private String speakCache = "";

    /**
     * Runs before onCreate, so only plain fields and the Handler are set up here; the views and
     * mContext come later.
     */
    public CKScanActivity() {
        isFirst = true;
        isSolveBarcode = false;
        isNoData = false;
        isTimeout = false;

        timer = new java.util.Timer();
        task = null;

        myHandler = new Handler() {

            // Case 0 refreshes the upload counters. SEARCH_TIMEOUT sets isTimeout first so a late
            // reply is dropped. In online-first mode ("2") the timeout only reports the failure;
            // other modes fall back to the local tables. LOCAL_FIRST runs the same local lookups
            // directly.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        MainActivity.initSentData(mContext);

                        // For example, 12 stored and 9 sent show 3 here and 9 on tv_yc.
                        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                        break;
                    case SEARCH_TIMEOUT:
                        isTimeout = true;
                        if (isLocal.equals("2")) {
                            setState(getString(R.string.scan_state_timeout2));
                            MainActivity.playLose(mContext);
                            ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), 0);
                        } else {
                            ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), 0);
                            setState(getString(R.string.scan_state_offline_data));
                            // The order matters: searchINF sets isNoData for unknown barcodes and
                            // solveCK reads it, so all lookups must finish before solveCK runs.
                            searchCK(barString, ckString);
                            searchYS(barString, dhString, ckString);
                            searchSJ(dhString, barString);
                            searchINF(barString);
                            if (isSolveBarcode) {
                                isSolveBarcode = false;
                                solveCK();
                            }
                            // 离线数据查询
                        }
                        break;
                    case LOCAL_FIRST:
                        // 本地数据查询
                        Log.i("CKScanActivity", "本地资料优先");
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ckString);
                        searchYS(barString, dhString, ckString);
                        searchSJ(dhString, barString);
                        searchINF(barString);
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveCK();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

	/**
	 * The order matters. initView creates the views and fragments, and initData reads the settings
	 * into them. initDJ needs the number initData put in et_dh, checkDHRefresh needs isDH and
	 * editDH from initData, and initCycle sets the first focus last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_scan);
		mContext = this;

		initView();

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
		// Upload counters from MainActivity: this label shows getSentall() minus getSentpovit(),
		// and tv_yc shows getSentpovit().
		tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
		//已出库
		tv_yc = findViewById(R.id.tv_yc);
		tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

		//选项卡
		tabHost = findViewById(android.R.id.tabhost);
		// setup() must be called before addTab when the TabHost is not inside a TabActivity.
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
		tabHost.setCurrentTab(0);


		//右滑菜单
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// Locked closed so a swipe cannot open the settings. btn_set opens the drawer in code
		// after a permission check.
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
		// One listener object serves as text watcher, key listener and IME listener, so a typed
		// line break, an Enter key and an IME action all reach forward.
		InputProcess barcodeSee = new InputProcess(et_barcode);
		et_barcode.addTextChangedListener(barcodeSee);
		et_barcode.setOnKeyListener(barcodeSee);
		et_barcode.setOnEditorActionListener(barcodeSee);

		//数量处理
		et_num = findViewById(R.id.et_num);
		// The quantity field allows two decimals; the price field below uses the same class with
		// four.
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
		// All fragments are added in one transaction, committed at the end of this method.
		ft = fm.beginTransaction();

		//tabMx
		tabMXFragment = new TabMXFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", "CK");
		bundle.putString("FROM", "ScanActivity");
		tabMXFragment.setArguments(bundle);
		ft.replace(R.id.tab2, tabMXFragment);

		//ServerState
		serverStateFragment = new ServerStateFragment();
		Bundle searchOnlyBundle = new Bundle();
		searchOnlyBundle.putBoolean("isSearchOnly", false);
		serverStateFragment.setArguments(searchOnlyBundle);
		ft.replace(R.id.content_server, serverStateFragment);

		//PrintState
		printStateFragment = new PrintStateFragment();
		ft.replace(R.id.content_printer, printStateFragment);

		//ScaleState
		scaleStateFragment = new ScaleStateFragment();
		// Added unconditionally here; initData removes it again in count mode.
		ft.replace(R.id.content_scale, scaleStateFragment);

		//scan set
		scanSetFragment = new ScanSetFragment();
		ft.replace(R.id.right_drawer, scanSetFragment);


		ft.commit();

		//振动
		vibrator = (Vibrator) getSystemService( VIBRATOR_SERVICE );

	}

	/**
	 * Reads each setting into its field and sets the views it controls. Much of it matches
	 * onDrawerClosed. Here, however, the quantity is always reset to its default, and editDH from
	 * the intent takes priority for the order number.
	 */
	private void initData() {
		androidID = log.androidID;
		isReScan = WriteReadSD.read("isReScan",
				Constants.SYSTEM_DIR);
		isNoDataScan = WriteReadSD.read("isNoDataScan",
				Constants.SYSTEM_DIR);
		isLocal = WriteReadSD.read("isLocal",
				Constants.SYSTEM_DIR);
		setQueryDataMode(isLocal);
		isCamera = WriteReadSD.read("isCamera",
				Constants.SYSTEM_DIR);
		// Camera setting "1" hides the camera button and shows the barcode label in its place.
		if (isCamera.trim().equals("1")) {
			ibtn_scan.setVisibility(View.GONE);
			tv_barcode_label.setVisibility(View.VISIBLE);
		} else {
			ibtn_scan.setVisibility(View.VISIBLE);
			tv_barcode_label.setVisibility(View.GONE);
		}
		isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
		isCUT="1";
		if (isCUT.equals("0")) {
			tv_cut.setVisibility(View.VISIBLE);
		} else {
			tv_cut.setVisibility(View.GONE);
		}
		// The box and discount buttons each need both the extension flag and the feature flag.
		if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false) && MMKVUtil.decodeBool("BOX_SCAN", false)) {
			btn_box.setVisibility(View.VISIBLE);
		} else {
			btn_box.setVisibility(View.INVISIBLE);
		}
		if (MMKVUtil.decodeBool("EXPAND_DISCOUNT_CK", false) && MMKVUtil.decodeBool("DISCOUNT_CK", false)) {
			btn_discount.setVisibility(View.VISIBLE);
		} else {
			btn_discount.setVisibility(View.GONE);
		}

		// The lock button is shown unless NUM_LOCK is turned off.
		if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
			ibtn_num.setVisibility(View.VISIBLE);
		} else {
			ibtn_num.setVisibility(View.INVISIBLE);
		}
		
		// Without KH_EDIT permission the customer field cannot be typed into; the customer list
		// button stays active.
		if (!SysApplication.getInstance().checkUser("KH_EDIT", false)) {
			et_kh.setEnabled(false);
		}
		isNUM = MMKVUtil.decodeString(num_lock_type, "1");
		isScale = WriteReadSD.read("isScale",
				Constants.SYSTEM_DIR);
		// At startup the quantity is reset to 0 (weight) or 1 (count) in both lock states; only
		// the drawer keeps a locked value.
		if (isNUM.equals("1")) {
			if (isScale.equals("0")) {
				ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
				et_num.setText("0");
			} else {
				ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
				et_num.setText("1");
			}
			et_num.setEnabled(false);
		} else {
			if (isScale.equals("0")) {
				ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
				et_num.setText("0");
			} else {
				ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
				et_num.setText("1");
			}
			et_num.setEnabled(true);
		}
		if (isScale.equals("0")) {
			ft = fm.beginTransaction();
			ft.replace(R.id.content_scale, scaleStateFragment);
			ft.commit();
			tv_num_label.setText(R.string.scan_weight);
			et_num.setTextColor(Color.parseColor("#FF0000"));
		} else {
			ft = fm.beginTransaction();
			ft.remove(scaleStateFragment);
			ft.commit();
			tv_num_label.setText(R.string.scan_num);
			et_num.setTextColor(Color.parseColor("#000000"));
		}
		// editDH comes from the caller when an existing order is opened for editing. It also stops
		// checkDHRefresh from prompting.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			editDH = bundle.getString("editDH");
		}
		CKDH = WriteReadSD.read("CKDH", Constants.SYSTEM_DIR);
		isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
		if (isDH.trim().equals("2")) {
			// In auto mode the edited order comes first, then the saved CKDH, then a new number
			// that is saved at once.
			if (editDH != null) {
				et_dh.setText(editDH);
			} else if(CKDH.trim().length() == 0){
				String date = TimeUtil.getFormatTimeDH();
				String sql = "CK" + date;
				et_dh.setText(sql);
				WriteReadSD.writex(sql, "CKDH", Constants.SYSTEM_DIR);
			}else{
				et_dh.setText(CKDH.trim());
			}
			Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
			nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
			et_dh.setCompoundDrawables(null, null, nav_dh, null);
			ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
			ibtn_dh.setOnClickListener(dhAutoClickListener);
		}
		// Select modes read the last used number from SPUtil key "CKDH", which onDestroy writes,
		// and fall back to DH001. This store is separate from the WriteReadSD CKDH used in auto
		// mode.
		if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
			String CKDHstr = (String) SPUtil.get(mContext, "CKDH", "");
			if (editDH != null) {
				et_dh.setText(editDH);
			} else if (CKDHstr != null && CKDHstr.trim().length() > 0) {
				et_dh.setText(CKDHstr.trim());
			} else {
				et_dh.setText("DH001");
			}
			et_dh.setCompoundDrawables(null, null, null, null);
			ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
			ibtn_dh.setOnClickListener(dhSelectClickListener);
		}
		isCK = MMKVUtil.decodeString("IS_CK_INPUT_CK", "1");
		if(!SysApplication.getInstance().checkUser("STORE_EDIT", false)){
			isCK = "1";
		}
		// The fixed warehouse saved by earlier selections; initDJ and the number refresh restore
		// it.
		SDCK_CK = WriteReadSD.read("SDCK_CK",
				Constants.SYSTEM_DIR);
		if (isCK.trim().equals("1")) {
			// Same select/fixed/free warehouse setup as onDrawerClosed, except that fixed mode
			// fills an empty field with SDCK_CK instead of CK001.
			if (MMKVUtil.decodeBool("IS_CK_SELECT", false)) {
				et_ck.setText("");
				et_ck.setEnabled(false);
				et_ck.setFocusable(false);
				et_ck.setFocusableInTouchMode(false);
				int drawableId = R.drawable.ic_text_dx;
				if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {
					drawableId = R.drawable.ic_text_pl;
				}
				Drawable nav_ck = getResources().getDrawable(drawableId);
				nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
				et_ck.setCompoundDrawables(null, null, nav_ck, null);
				ibtn_ck.setOnClickListener(ckSelectClickListener);
			}else{
				if (et_ck.getText().toString().trim().isEmpty()) {
					et_ck.setText(SDCK_CK);
				}
				et_ck.setEnabled(false);
				et_ck.setFocusable(false);
				et_ck.setFocusableInTouchMode(false);
				Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
				nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
				et_ck.setCompoundDrawables(null, null, nav_ck, null);
				ibtn_ck.setOnClickListener(ckSelectClickListener);
			}
		} else {
			// Free typing starts at CK001.
			et_ck.setText("CK001");
			et_ck.setEnabled(true);
			et_ck.setFocusable(true);
			et_ck.setFocusableInTouchMode(true);
			et_ck.setCompoundDrawables(null, null, null, null);
			ibtn_ck.setOnClickListener(ckSelectClickListener);
			ibtn_ck.setVisibility(View.VISIBLE);
		}
		isNoINVScan = WriteReadSD.read("isNoINVScan",
				Constants.SYSTEM_DIR);
		isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
		if (isSj.trim().equals("1")) {
			et_sj.setText("0.00");
			et_sj.setEnabled(false);
		} else {
			et_sj.setText("0.00");
			et_sj.setEnabled(true);
		}
		// SJGS "1" makes CK and solveBatch stamp rows with TimeUtil.getFormatTimeSFM() instead of
		// getFormatTime().
		SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
		isXSTP = WriteReadSD.read("isXSTP",
				Constants.SYSTEM_DIR);
		if (isXSTP.trim().equals("1")) {
			iv_zl.setVisibility(View.INVISIBLE);
			btn_enlarge.setVisibility(View.INVISIBLE);
		} else {
			iv_zl.setVisibility(View.VISIBLE);
			btn_enlarge.setVisibility(View.VISIBLE);
		}
		try {
			pictrueIndex = Integer.parseInt(WriteReadSD.read(
					"pictrueIndex", Constants.SYSTEM_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			alpha = Integer.parseInt(WriteReadSD.read("alpha",
					Constants.SYSTEM_DIR));
			iv_zl.setAlpha(alpha * 0.01F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
		WS_MINI = WriteReadSD.read("WS_MINI",
				Constants.SYSTEM_DIR);
		WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
		isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
		KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM",
				Constants.SYSTEM_DIR);
		KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM",
				Constants.SYSTEM_DIR);
		isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
		SharedPreferences spf = getSharedPreferences(
				"childAccount", MODE_PRIVATE);
		// Ten flags for INF2..INF11 (INF.length - 1), read from keys INF2..INF11 with default
		// true, so an account without saved flags shows every field.
		cmdNums = new boolean[INF.length - 1];
		for (int i = 0; i < INF.length - 1; i++) {
			cmdNums[i] = spf.getBoolean(INF[i + 1], true);
		}
		userName = spf.getString("UserName", "01");
		LoginOpenHelper dbHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);
		ArrayList<String> title = dbHelper.serarchJBZLTitle();
		int size = title.size();
		if (size > 0) {
			tatial = title.toArray(new String[size]);
		} else {
			String[] TATIALS = new String[] { getString(R.string.zl_INF1),
					getString(R.string.zl_INF2), getString(R.string.zl_INF3),
					getString(R.string.zl_INF4), getString(R.string.zl_INF5),
					getString(R.string.zl_INF6), getString(R.string.zl_INF7),
					getString(R.string.zl_INF8), getString(R.string.zl_INF9),
					getString(R.string.zl_INF10), getString(R.string.zl_INF11) };
			tatial = TATIALS;
		}
		// The content rule and its custom pattern, which checkParameter passes to
		// RegexUtil.check_content. The default pattern matches any text without a double quote.
		LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR",
				"CONTENT_FREE");
		REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR",
				"^[^\\\"]*$");
		if (MMKVUtil.decodeBool("NEED_KH", false)) {
			tv_kh_label_need.setVisibility(View.VISIBLE);
		} else {
			tv_kh_label_need.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the header row of the current order from CKDJ. A stored customer code is shown first,
	 * then replaced by "Company(code)" when the customer table knows it; khBH and khCompany are
	 * set so getKHBH can map that text back. For example, code K01 with company Shop A shows "Shop
	 * A(K01)".
	 */
	private void initDJ() {
		Log.i("CKScanActivity", "initDJ");
		dhString = et_dh.getText().toString().trim();
		CKDJDao ckDao = new CKDJDao(mContext);
		Map<String, String> ckMap = ckDao.query(dhString);
		if (ckMap.get("KHBH") != null) {
			et_kh.setText(ckMap.get("KHBH"));
			KHDao kh = new KHDao(mContext);
			Map<String, String> m = kh.query(ckMap.get("KHBH"));
			if (m.get("COMPANY") != null) {
				khBH = m.get("KHBH");
				khCompany = m.get("COMPANY");
				et_kh.setText(khCompany + "(" + khBH + ")");
			}
		} else {
			et_kh.setText("");
		}
		// The stored warehouse is used unless warehouses are picked per barcode. When none is
		// stored, fixed mode restores SDCK_CK.
		if (!MMKVUtil.decodeBool("IS_CK_SELECT", false)) {
			if (ckMap.get("STORE") != null) {
				ckString = ckMap.get("STORE");
				et_ck.setText(ckMap.get("STORE"));
			} else {
				if (isCK.trim().equals("1")) {
					SDCK_CK = WriteReadSD.read("SDCK_CK",
							Constants.SYSTEM_DIR);
					et_ck.setText(SDCK_CK);
				}
			}
		}
	}

	/**
	 * Cycle mode CYCLE_MODE_CK_BAR alternates warehouse and barcode. With a typed warehouse, the
	 * first focus goes to an empty warehouse field, and CK clears that field again after each
	 * save. Otherwise focus starts on the barcode.
	 */
	private void initCycle(){
		iv_cycle = (ImageView) findViewById(R.id.iv_cycle);
		boolean expand_cycle = MMKVUtil.decodeBool("EXPAND_CYCLE", false);
		String CYCLE_MODE = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
		if(expand_cycle && CYCLE_MODE.equals("CYCLE_MODE_CK_BAR")){
			iv_cycle.setVisibility(View.VISIBLE);
			if (isCK.trim().equals("1")) {
				et_barcode.requestFocus();
				et_barcode.selectAll();
			} else {
				et_ck.setText("");
				et_ck.requestFocus();
				et_ck.selectAll();
			}
		}else{
			iv_cycle.setVisibility(View.GONE);
			et_barcode.requestFocus();
			et_barcode.selectAll();
		}
	}
	/**
	 * The first resume shows the detail tab, which loads the order's lines through tabListener.
	 */
	@Override
	protected void onResume() {
		Log.i("CKScanActivity", "onResume");
		super.onResume();
		if (isFirst) {
			isFirst = false;
			tabHost.setCurrentTab(1);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 comes from both the camera scanner and the product list. The chosen barcode
		// goes through the same path as an Enter in the barcode field.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_barcode.setText(result);
				if(isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)){
					et_barcode.selectAll();
					ibtn_ck.performClick();
				}else{
					solveBarcode();
				}
			}
			break;
		// When the detail tab is already shown it is refreshed directly, because setCurrentTab on
		// the current tab does not fire tabListener. initDJ then loads the order header.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_dh.setText(result);
				dhString = et_dh.getText().toString().trim();
				if (tabHost.getCurrentTab() == 1) {
					tabMXFragment.refreshData(dhString);
				} else {
					tabHost.setCurrentTab(1);
				}
				initDJ();
			}
			break;
		// In fixed-warehouse mode the choice is stored as SDCK_CK for later orders.
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_ck.setText(result);
				if(isCK.equals("1")){
					WriteReadSD.writex(result, "SDCK_CK", Constants.SYSTEM_DIR);
					SDCK_CK = WriteReadSD.read("SDCK_CK",
							Constants.SYSTEM_DIR);
				}
			}
			break;
		// In auto-number mode a customer change first starts a new order. This runs before the
		// customer is set, because the refresh clears the customer field.
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				if (isDH.equals("2")) {
					ibtn_dh.performClick();
					Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_SHORT).show();
				}
				Bundle bundle = data.getExtras();
				khBH = bundle.getString("khBH");
				khCompany = bundle.getString("khCompany");
				et_kh.setText(khCompany + "(" + khBH + ")");
			}
			break;
		// After a product edit, the edited barcode is looked up in the local tables only, and
		// focus goes to the price if it is editable, else to the quantity. Without RESULT_OK only
		// the picture is reloaded.
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				// 扫描代码
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_barcode.setText(result);
				et_barcode.selectAll();
				if(et_sj.isEnabled()){
					et_sj.requestFocus();
				}
				if(!et_sj.isEnabled() && et_num.isEnabled()){
					et_num.requestFocus();
				}
				// Cut mode stores the full text and cuts the barcode with CutUtil.getBar.
				if (isCUT.equals("0")) {
					barAllString = result;
					barString = CutUtil.getBar(result);
				} else {
					barString = result;
				}
				setState(getString(R.string.scan_state_offline_data));
				searchCK(barString, ckString);
				searchYS(barString, dhString, ckString);
				searchSJ(dhString, barString);
				searchINF(barString);
			} else {
				searchPic(barString);
			}
			break;
		// The box screen may have saved rows, so the counters and the detail tab are refreshed
		// whatever the result code.
		case 7:
			MainActivity.initSentData(mContext);
			tv_wc.setText(getString(R.string.scan_WC) + ":"
					+ (MainActivity.getSentall() - MainActivity.getSentpovit()));
			tv_yc.setText(getString(R.string.scan_YC) + ":"
					+ MainActivity.getSentpovit());
			dhString = et_dh.getText().toString().trim();
			if (tabHost.getCurrentTab() == 1) {
				tabMXFragment.refreshData(dhString);
			} else {
				tabHost.setCurrentTab(1);
			}
			break;
		// A non-empty store means a single warehouse was picked, and the scan continues through
		// solveBarcode with it. An empty store means the batch screen returned a price and a list
		// of warehouse quantities for solveBatch.
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				String store = data.getExtras().getString("store");
				if (StringUtils.isNotEmpty(store)){
					et_ck.setText(store);
					Toast.makeText(mContext, "选择的仓库："+store, Toast.LENGTH_SHORT).show();
					if(isCK.equals("1")){
						WriteReadSD.writex(store, "SDCK_CK", Constants.SYSTEM_DIR);
						SDCK_CK = WriteReadSD.read("SDCK_CK",
								Constants.SYSTEM_DIR);
					}
					solveBarcode();
				}else{
					String price = data.getStringExtra("price");
					List<KcBatchDto> list = data.getParcelableArrayListExtra("list");
					for (KcBatchDto kcBatchDto : list) {
						Log.i("CKScanActivity",kcBatchDto.toString());
					}
					solveBatch(list,price);
				}
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				searchPic(barString);
			}
			break;
		default:
			break;
		}
	}

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_scan:
                intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_search:
                intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                // Uses request 1 like the scanner, so a product picked from the list is handled as
                // a scan.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_set:
                //我的-扫码器直达页
                if (!(SysApplication.getInstance().getYG().equals("01") || MenuUtil.getMenuPermissions("MENU_SCAN_SETTINGS"))) {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;

            case R.id.btn_edit_zl:
                //手动编辑商品
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) return;
                intent = new Intent();
                intent.setClass(mContext, ZLDetailActivity.class);
                intent.putExtra("mode", 3);
                // Opens the product editor for the current barString; result 5 looks the barcode
                // up again.
                intent.putExtra("SelectINF1", barString);
                startActivityForResult(intent, 5);
                break;

            case R.id.btn_photo_zl:
                //商品图片,涉及到编辑权限
                if (!SysApplication.getInstance().checkUser("ZL_EDIT", true)) return;
                // photoType and photoFrom must be set before the capture, because takeSuccess
                // reads them when the picture returns. A barcode in the field or a remembered
                // barString is required, since it names the stored file.
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())) {
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The capture target is a timestamped file in CACHE_DIR; its folder is created if
                // missing.
                File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri uri = Uri.fromFile(file);
                takePhoto.onPickFromCapture(uri);
                break;
            case R.id.btn_photo_dh:
                //单据图片
                Bundle args = new Bundle();
                args.putString("dh",dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(args);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            case R.id.btn_discount:
                //优惠按键
                et_barcode.setText(R.string.scan_discount);
                if (checkParameter()) {
                    if (StringUtils.isEmpty(yh_amount)) {
                        yh_click = true;
                        tabHost.setCurrentTab(1);
                    } else {
                        yh_click = false;
                        solveYH(yh_amount);
                    }
                }
                break;
            // The box screen needs a non-empty order and warehouse. Its result (7) refreshes the
            // counters and the detail tab.
            case R.id.btn_box:
                dhString = et_dh.getText().toString().trim();
                ckString = et_ck.getText().toString().trim();
                if (StringUtils.isEmpty(dhString)) {
                    Toast.makeText(mContext, "单号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(ckString)) {
                    Toast.makeText(mContext, "仓库不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.setClass(mContext, BoxScanActivity.class);
                intent.putExtra("dh", dhString);
                intent.putExtra("kh", getKHBH());
                intent.putExtra("ck", ckString);
                startActivityForResult(intent, 7);
                break;
            default:
                break;
        }
    }

    @Override
    public void editDHImageResult(int flag,String dh) {
        // Flag 0 captures with the camera and flag 1 picks from the gallery. Both store the
        // picture under the order number and need one to be present.
        switch (flag) {
            case 0:
                //拍照
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri uri = Uri.fromFile(file);
                takePhoto.onPickFromCapture(uri);
                break;
            case 1:
                //从手机中选取
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())) {
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file1 = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file1.getParentFile().exists()) {
                    file1.getParentFile().mkdirs();
                }
                Uri uri1 = Uri.fromFile(file1);
                takePhoto.onPickFromGallery();
                break;
        }
    }

    //图片操作
    @Override
    public void takeSuccess(TResult result) {
        // The stored file is the compressed path unless quality is ORIGINAL, where initTakePhoto
        // set no compression. The name comes from the barcode or order field, else the remembered
        // value; with neither, nothing is stored. A camera picture with WATERMARK on gets a text
        // stamp; otherwise the file is copied. On success an unknown barcode gets a blank product
        // row, and the view refreshes 500 ms later.
        Log.i("CKScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("CKScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        //加水印，加完之后查询并赋值
        //根据配置选取原图或压缩图
        String fileName = result.getImage().getCompressPath();
        String PICTURE_QUALITY = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_ORIGINAL".equals(PICTURE_QUALITY)) {
            fileName = result.getImage().getOriginalPath();
        }
        tempBar = "";
        String lastName = "";
        switch (photoType) {
            case "bar":
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)){
                    tempBar = barString;
                } else return;
                // The watermark text is the barcode or order line plus the time from
                // TimeUtil.getFormatTimeSFM().
                lastName = "条码: " + tempBar + "\n时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)) {
                    tempBar = dhString;
                } else return;
                lastName = "单号: " + tempBar + "\n时间: " + TimeUtil.getFormatTimeSFM();
                break;
        }
        //规则：水印只用在相机拍，选取的忽略
        String fileName_water = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        boolean WATERMARK = MMKVUtil.decodeBool("WATERMARK", false);
        if (photoFrom.equals("photo") && WATERMARK) {
            if (WaterMaskUtil.saveWaterMask(mContext, 0, lastName, fileName, fileName_water)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                // A blank JBZL row with empty INF2..INF11 is created for an unknown barcode so
                // later lookups find it; order photos need no row.
                if (jbzl == null) {
                    switch (photoType) {
                        case "dh":
                            break;
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "","");
                            break;
                    }
                }
                // After 500 ms, a barcode photo runs searchINF again so the new picture shows, and
                // an order photo reloads the open order dialog.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                //重新搜索
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if(editDHImageDialog!=null){
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                        }
                    }
                }, 500);
            }
        } else {
            //拷贝一份，而不是重命名
            if (FileUtil.copyFile(fileName, fileName_water)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "dh":
                            break;
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "","");
                            break;
                    }
                }
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "dh":
                                if (editDHImageDialog!=null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            case "bar":
                                //重新搜索
                                searchINF(tempBar);
                                break;
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Compression follows PICTURE_QUALITY: LOW and unknown values use configLow, HIGH uses
     * configHigh, and ORIGINAL enables none. The options turn off the library gallery and turn on
     * orientation correction.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // 1- 配置压缩参数
        configLow = new CompressConfig.Builder().create();
        configLow.setMaxSize(200 * 1024);
        configLow.setMaxPixel(1280);
        configLow.enablePixelCompress(true);
        configLow.enableQualityCompress(true);
        configLow.enableReserveRaw(false);
        // 高配置压缩参数
        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);
        configHigh.setMaxPixel(2048);
        configHigh.enablePixelCompress(true);
        configHigh.enableQualityCompress(true);
        configHigh.enableReserveRaw(false);
        //2-根据选择进行配置压缩参数
        String PICTURE_QUALITY = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_LOW".equals(PICTURE_QUALITY)) {
            takePhoto.onEnableCompress(configLow, true);
        } else if ("PICTURE_QUALITY_HIGH".equals(PICTURE_QUALITY)) {
            takePhoto.onEnableCompress(configHigh, true);
        } else if ("PICTURE_QUALITY_ORIGINAL".equals(PICTURE_QUALITY)) {
            //原图不压缩
        } else {
            //默认压缩
            takePhoto.onEnableCompress(configLow, true);
        }

        // 配置TakePhoto，不使用自带相册
        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);
        //是否纠正图片的方向(必须)
        tBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(tBuilder.create());

        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800);
        cBuilder.setAspectY(800);
        cBuilder.setOutputX(800);
        cBuilder.setOutputY(800);
        cBuilder.setWithOwnCrop(true);
    }

    /**
     * 检测条码通用逻辑
     */
    private boolean checkParameter() {
        // First step shared by scan, info, send and discount. It derives barString (cut or whole),
        // clears the picture tags, checks length and content, and fills an empty warehouse and
        // order with CK001 and DH001. It then checks the order, customer and warehouse lengths
        // against LimitMaxUtil. A rejected barcode is cleared and kept as the hint.
        if (!et_barcode.getText().toString().trim().equals("")) {
            barAllString = "";
            if (isCUT.equals("0")) {
                barAllString = et_barcode.getText().toString().trim();
                // In cut mode the full scan must pass CutUtil.isOK, and tv_cut shows what
                // CutUtil.showResult made of it.
                if (!CutUtil.isOK(barAllString)) {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                    tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                    MainActivity.playError(mContext);
                    return false;
                } else {
                    barString = CutUtil.getBar(barAllString);
                    tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
                }
            } else {
                barString = et_barcode.getText().toString().trim();
            }
            // Cleared so a picture found for the previous barcode is not shown or enlarged for
            // this one.
            iv_zl.setTag(R.id.tag_image, null);
            iv_zl.setTag(R.id.tag_image_bar, null);
            //条码长度限制
            String temp = isCUT.equals("0") ? barAllString : barString;
            if (isWSXZ.equals("0")) {
                if (temp.length() < Integer.parseInt(WS_MINI) || temp.length() > Integer.parseInt(WS_MAX)) {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                    MainActivity.playBarLenght(mContext);
                    return false;
                }
            }
            //条码内容限制
            boolean YH = MMKVUtil.decodeBool("EXPAND_DISCOUNT_CK", false) && MMKVUtil.decodeBool("DISCOUNT_CK", false) && "优惠".equals(barString);
            if (!YH) {
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, temp)) {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();
                    StringBuffer sb = new StringBuffer();
                    sb.append("条码录入限制：");
                    switch (LIMIT_CONTENT_BAR) {
                        case "CONTENT_NUM":
                            sb.append(getString(R.string.CONTENT_NUM));
                            break;
                        case "CONTENT_EN":
                            sb.append(getString(R.string.CONTENT_EN));
                            break;
                        case "CONTENT_NUM_OR_EN":
                            sb.append(getString(R.string.CONTENT_NUM_OR_EN));
                            break;
                        case "CONTENT_CUSTOM":
                            sb.append(getString(R.string.CONTENT_CUSTOM));
                            sb.append("\n" + REGULAR_BAR);
                            break;
                    }
                    sb.append("\n");
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(4, 4, 4, 4);
                    TextView tv1 = new TextView(mContext);
                    tv1.setTextSize(20);
                    tv1.setText(sb.toString());
                    //引导语
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫码设置-条码录入限制");
                    //布局装载
                    ll.addView(tv1);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
            }

            // These defaults also update ckString and dhString, which the lookups and saves read.
            if (et_ck.getText().toString().trim().length() == 0) {
                ckString = "CK001";
                et_ck.setText("CK001");
            } else {
                ckString = et_ck.getText().toString().trim();
            }

            if (et_dh.getText().toString().trim().length() == 0) {
                dhString = "DH001";
                et_dh.setText("DH001");
            } else {
                dhString = et_dh.getText().toString().trim();
            }
            et_kh.getText().toString().trim().equals("");
            // Length errors are reported 500 ms later, after focus moves to the offending field
            // when it is enabled.
            if (dhString.length() > LimitMaxUtil.getDH()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (et_dh.isEnabled()) {
                            et_dh.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
            String khString = getKHBH();
            if (khString.length() > LimitMaxUtil.getKH()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_kh.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_kh_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
            if (ckString.length() > LimitMaxUtil.getCK()) {
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (et_ck.isEnabled()) {
                            et_ck.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return false;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Runs three range checks with DecimalFormatUtil.outOfRange: the price, the quantity, and
     * their product through DoubleUtils.mul (price 2.5 and quantity 4 give a subtotal of 10). A
     * field that does not parse is skipped by its catch rather than refused. The first failing
     * check shows a dialog and returns false.
     */
    private boolean checkNumber() {
        try {
            Double sj = Double.parseDouble(et_sj.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(sj)) {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_price_too_big)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                MainActivity.playError(mContext);
                et_sj.requestFocus();
                et_sj.selectAll();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Double num = Double.parseDouble(et_num.getText().toString().trim());
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                MainActivity.playError(mContext);
                et_num.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //小计超出范围
            Double sj = Double.parseDouble(et_sj.getText().toString().trim());
            Double num = Double.parseDouble(et_num.getText().toString().trim());
            Double sub = DoubleUtils.mul(sj, num);
            if (DecimalFormatUtil.outOfRange(sub)) {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_Subtotal_too_big)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                MainActivity.playError(mContext);
                et_sj.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /*
     * @Title: checkNoINVScan
     * @Description: 不允许负库存扫描
     * @param invStr:库存
     * @param numStr:数量
     */
    private boolean checkNoINVScan(String invStr, String numStr) {
        // Returns false, with a dialog, if the stock or the quantity does not parse. With
        // isNoINVScan "0" any result is allowed. Otherwise stock minus quantity must not be
        // negative: stock 5 with quantity 5 passes, while stock 3 with quantity 5 (-2) is refused.
        double inv = 0;
        double num = 0;
        try {
            inv = Double.parseDouble(invStr);
            num = Double.parseDouble(numStr);
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.playImputNum(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)
                    .setPositiveButton(R.string.S, null)
                    .show();
            return false;
        }
        if (isNoINVScan.equals("0"))    //允许负库存扫描
        {
            return true;
        } else {
            if (inv - num < 0) {
                MainActivity.playOutOfStock(mContext);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setIcon(R.drawable.login_error_icon)
                        .setMessage(getResources().getString(R.string.NKC))
                        .setPositiveButton(R.string.S, null)
                        .show();
                return false;
            }
            return true;
        }
    }

    /*
     * @Title: checkKCTX
     * @Description:库存提醒
     * @param invStr:库存
     * @param numStr:数量
     */
    private boolean checkKCTX(String invStr, String numStr) {
        // isKCTX "1" turns the reminder off. Otherwise it returns false when the stock left after
        // this scan would fall below KCTX_CKNUM: stock 12, quantity 3 and threshold 10 leave 9 and
        // return false, while quantity 2 leaves 10 and returns true. An unparseable stock or
        // quantity also returns false after a dialog.
        if (isKCTX.equals("1"))  //不检查库存提醒
        {
            return true;
        } else {
            double inv = 0;
            double num = 0;
            try {
                inv = Double.parseDouble(invStr);
                num = Double.parseDouble(numStr);
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)
                        .setPositiveButton(R.string.S, null)
                        .show();
                return false;
            }
            double kctx_cknum = Double.parseDouble(KCTX_CKNUM);
            if ((inv - num) < kctx_cknum) {
                return false;
            }
            return true;
        }
    }

    //条码查询-跳转正确选项卡
    private void solveBarcode() {
        // Starts processing one scan. The stock and already-out displays go to 0 in the accent
        // colour until a lookup answers. Then checkParameter runs, optional speech plays, and the
        // lookup is sent with isSolveBarcode true so its result path continues into solveCK.
        tabHost.setCurrentTab(0);
        tv_yrNum.setText("0");
        tv_kcNum.setText("0");
        setYRNumKCNum(true);
        et_sj.setText("0.00");
        tv_dis.setText("");
        if (!checkParameter()) {
            return;
        }
        et_barcode.requestFocus();
        et_barcode.selectAll();
        isSolveBarcode = true;

        /*
         * 扩展功能-读取资料信息
         */
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(barString);
                if (null != jbzl) {
                    // SPEAK_ZL_INF picks which product field is spoken. For an unknown barcode,
                    // only setting 0 speaks the barcode itself.
                    String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                    if (!StringUtils.isEmpty(speakStr)) {
                        // false marks product text. When stock speech is on, the text waits in
                        // speakCache and is spoken together with the stock.
                        speakCachePlay(speakStr, false);
                    }
                } else {
                    if (null == jbzl) {
                        if (MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) {
                            speakCachePlay(barString, false);
                        }
                    }
                }
            }
        }

        String bufString = "QUERY□" + barString + "□" + ckString + "□CK□" + dhString;

        isNoData = false;
        if (isLocal.equals("0"))   //离线-本地
        {
            // 9 is LOCAL_FIRST, used in offline mode; the online branches match the info button.
            myHandler.sendEmptyMessage(9);
        } else if (isLocal.equals("1"))   //在线-优先本地数据
        {
            serverStateFragment.send(bufString, false);
        } else if (isLocal.equals("2"))    //在线-优先电脑数据
        {
            serverStateFragment.send(bufString, true);
        } else    //默认
        {
            serverStateFragment.send(bufString, false);
        }

        // In weight mode each scan asks the scale for a reading, and scaleResult case 2 writes it
        // into the quantity field.
        if (scaleStateFragment != null && scaleStateFragment.isResumed()) {
            scaleStateFragment.send("Send");
        }
    }

    //判断例外,进行相应的处理
    private void solveCK() {
        /*
         * 忽略价格/数量上限需初始化
         */
        ignorePriceRange = false;
        // Decides what follows a finished lookup, in this order: a duplicate scan stops with a
        // prompt; an unknown product stops when isNoDataScan is "1"; an editable price takes
        // focus; a locked quantity goes through the stock and range checks and is saved. Otherwise
        // the quantity is preset and focused for input. The range ignore flags are reset first so
        // each scan asks again.
        Log.i("CKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("CKScanActivity", "ignoreNumRange:" + ignoreNumRange);

        /*
         * 重复扫描规则
         */
        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        switch (mode) {
            case "RESCAN_MODE_LOCAL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
                break;
            case "RESCAN_MODE_DAY":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
                break;
            case "RESCAN_MODE_ALL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
                break;
        }

        /*
         * 重复扫描
         */
        if ((isReScan.equals("1"))
                && (!checkIgnoreReScan())
                && (new CKDao(mContext).checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode))) {
            // The ignore snapshot is dropped so a later, different scan is checked again.
            ignoreReScan = false;
            Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
            if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                tv_dis.setText("--" + modeTip + "--\n" + tv_dis.getText().toString());
                MainActivity.playRepeat(mContext);
            } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                MainActivity.playRepeat(mContext);
                dialogDuplicate = new AlertDialog
                        .Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(modeTip)
                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Log.i("CKScanActivity", "dialogDuplicate Negative");
                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                            // Continue records the snapshot and runs solveCK again, which now gets
                            // past the duplicate test and moves on to the next branch.
                            public void onClick(DialogInterface arg0, int arg1) {
                                Log.i("CKScanActivity", "dialogDuplicate Positive");
                                initIgnoreReScan();
                                solveCK();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Log.i("CKScanActivity", "dialogDuplicate onDismiss");
                            }
                        })
                        .create();
                dialogDuplicate.show();
            } else {
                MainActivity.playRepeat(mContext);
                dialogDuplicate = new AlertDialog
                        .Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(modeTip)
                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Log.i("CKScanActivity", "dialogDuplicate Negative");
                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                Log.i("CKScanActivity", "dialogDuplicate onCancel");
                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Log.i("CKScanActivity", "dialogDuplicate onDismiss");
                            }
                        })
                        .create();
                dialogDuplicate.show();
            }
        }
        /*
         * 无资料扫描
         */
        else if ((isNoDataScan.equals("1"))
                && (isNoData)) {
            MainActivity.playNoData(mContext);
            new AlertDialog
                    .Builder(mContext)
                    .setIcon(R.drawable.login_error_icon)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.nozldata)
                    .setPositiveButton(R.string.S, null)
                    .create()
                    .show();
            et_barcode.setHint(et_barcode.getText().toString().trim());
            et_barcode.setText("");
            et_barcode.requestFocus();
        }
        /*
         * 焦点移至单价
         */
        else if (isSj.equals("0")) {
            et_sj.requestFocus();
            et_sj.selectAll();
            if (!isNUM.equals("1")) {
                et_num.setText("1");
            }
        }
        /*
         * 检查库存与数量后保存
         */
        else if (isNUM.equals("1")) {
            if (!checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                return;
            }
            if (!checkNumber()) {
                return;
            }
            if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                MainActivity.playError(mContext);
                if (MMKVUtil.decodeString("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE").equals("KCTX_PROMPT_POP"))        //不允许继续录入
                {
                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n"
                                    + getString(R.string.scan_dialog_kctx_ck_num) + ": " + et_num.getText().toString().trim() + "\n"
                                    + getString(R.string.scan_dialog_kctx_lower) + ": " + KCTX_CKNUM)
                            .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    ignoreReScan = false;
                                    et_barcode.requestFocus();
                                    et_barcode.setFocusableInTouchMode(true);
                                    et_barcode.selectAll();
                                }
                            }).show();

                } else    //允许继续录入
                {
                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx)
                            .setIcon(R.drawable.login_error_icon)
                            .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n"
                                    + getString(R.string.scan_dialog_kctx_ck_num) + ": " + et_num.getText().toString().trim() + "\n"
                                    + getString(R.string.scan_dialog_kctx_lower) + ": " + KCTX_CKNUM)
                            .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    beforeSave();
                                }
                            })
                            .setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    ignoreReScan = false;
                                    if (isNUM.equals("1")) {
                                        et_barcode.requestFocus();
                                        et_barcode.setFocusableInTouchMode(true);
                                        et_barcode.selectAll();
                                    } else {
                                        et_num.requestFocus();
                                        et_num.setFocusableInTouchMode(true);
                                        et_num.selectAll();
                                    }
                                }
                            }).show();

                }
                return;
            }
            beforeSave();
        }
        /*
         * 数量默认1或者0
         */
        else   //数量默认1或者0
        {
            if (isScale.equals("0"))    //录入数为0
            {
                et_num.setText("0");
            } else    //录入数为1
            {
                if (isCUT.equals("0")) {
                    et_num.setText("1");
                } else {
                    et_num.setText("1");
                }
            }
            et_num.requestFocus();
            et_num.selectAll();
        }
    }

    /**
     * The timer is cancelled so no timeout message arrives after the screen is gone. The current
     * number is saved with SPUtil under "CKDH", which initData reads in select mode. Speech is
     * released only when its extension is on.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        SPUtil.putAndApply(mContext, "CKDH", et_dh.getText().toString().trim());

        //扩展功能-读取資料信息
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            SystemTTS.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back closes an open settings drawer before closing the screen. Menu and volume keys return
     * false so the system handles them; every other key is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("CKScanActivity", "onKeyDown  keyCode:" + keyCode + " event:" + event);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) {
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        return true;
    }

    /**
     * Codes from the server fragment: 0 error, 1 not connected, 2 query sent, 3 reply, 4
     * exception, 5 connected, and 6 handled like a finished print in printResult case 3. Case 1
     * falls back to the local tables unless the mode is online-first, like the timeout in
     * myHandler.
     */
    @Override
    public void serverResult(int what, String result) {
        switch (what) {
            case 0: {
                //ERROR:
                Log.i("CKScanActivity", "ERROR:" + getString(R.string.Noset));
                setState(getString(R.string.Noset));
                Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                //NO_CONNECTION:
                Log.i("CKScanActivity", "NO_CONNECTION:服务器未连接");
                if (isLocal.equals("2")) {
                    setState(getString(R.string.scan_state_offline));
                    MainActivity.playLose(mContext);
                    Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
                } else {
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchSJ(dhString, barString);
                    searchINF(barString);
                    if (isSolveBarcode) {
                        isSolveBarcode = false;
                        solveCK();
                    }
                }
                break;
            }
            case 2: {
                //WAIT:
                Log.i("CKScanActivity", "WAIT:正在进行在线查询,请稍候...");
                setState(getString(R.string.scan_state_wait));
                tv_dis.setText("");
                // Each query arms a fresh timeout. The old task is cancelled, isTimeout is reset,
                // and a new task posts SEARCH_TIMEOUT after WAIT_TIME_ONLINE in online-first mode
                // or WAIT_TIME otherwise. schedule throws on a cancelled timer, and the catch
                // absorbs that.
                isTimeout = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread, so it only sends SEARCH_TIMEOUT
                        // (8) to myHandler and touches no views.
                        myHandler.sendEmptyMessage(8);
                    }
                };
                try {
                    if (isLocal.equals("2")) {
                        timer.schedule(task, Constants.WAIT_TIME_ONLINE);
                    } else {
                        timer.schedule(task, Constants.WAIT_TIME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                //SHOW:
                Log.i("CKScanActivity", result.trim());

                //防止超时与正常返回同时到达
                if (isTimeout)
                    break;

                if (task != null) {
                    task.cancel();
                    task = null;
                }

                // A reply that fails calibration only changes the state text; solveCK still runs
                // on whatever the screen now holds.
                if (!calibration(result.trim())) {
                    setState(getString(R.string.scan_state_verification_failed));
                }
                if (isSolveBarcode) {
                    isSolveBarcode = false;
                    solveCK();
                }
                break;
            }
            case 4: {
                //Exception:
                myHandler.sendEmptyMessage(0);
                break;
            }
            case 5: {
                //onConnected:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            }
            case 6: {
                // The header opens after the print. In auto-number mode with REFRESH_AFTER_PRINT
                // (default on), a new number is made and focus returns to the barcode. Without the
                // refresh the detail tab is shown; in select modes the order field is focused for
                // the next order.
                btn_hide.setChecked(true);
                if (isDH.trim().equals("2")) {
                    if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {
                        ibtn_dh.performClick();
                        Toast.makeText(mContext, result + "\n" + getString(R.string.scan_state_invoice_refreshed), Toast.LENGTH_LONG).show();
                        et_barcode.requestFocus();
                        et_barcode.setFocusableInTouchMode(true);
                        et_barcode.selectAll();
                    } else {
                        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        tabHost.setCurrentTab(1);
                    }
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void printResult(int what, String msg) {
        // 1 shows the message, 2 shows the NOPRINT dialog, and 3 handles a finished print the same
        // way serverResult case 6 does.
        switch (what) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton( R.string.NOPRINT,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case 3:
                btn_hide.setChecked(true);
                if (isDH.trim().equals("2")) {
                    if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {//如果是打印后刷新
                        ibtn_dh.performClick();
                        msg += "\n" + getString(R.string.scan_state_invoice_refreshed);
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        et_barcode.requestFocus();
                        et_barcode.setFocusableInTouchMode(true);
                        et_barcode.selectAll();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        tabHost.setCurrentTab(1);
                    }
                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;

        }
    }

    @Override
    public void scaleResult(int what, String msg) {
        // Case 2 carries a scale reading; it replaces the quantity only in weight mode.
        switch (what) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (isScale.equals("0")) {
                    et_num.setText(msg);
                }
                break;
        }
    }

    @Override
    public void tabMxResult(int what, String msg) {
        // Case 1 reports the order total. The total is cached for later discounts, and when a
        // discount is waiting (yh_click) the dialog opens now.
        switch (what) {
            case 1:
                yh_amount=msg;
                if(yh_click){
                    solveYH(msg);
                    yh_click=false;
                }
                break;
        }
    }

    //计算优惠
    private void solveYH(final String msg){
        // Asks for a rate from 0 to 100 and previews the discount as -(100 - rate) × total / 100;
        // total 200 and rate 90 give -20, formatted by getDecimal4. Confirming writes that
        // negative price with quantity 1 and clicks send, so the discount is saved as a row under
        // the discount text that btn_discount put in the barcode field.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView textView1 = new TextView(mContext);
        textView1.setTextSize(20);
        textView1.setGravity(Gravity.CENTER);
        textView1.setText("总计："+msg+"\n"+"请输入折扣率(0-100)%\n");
        final TextView textView2 = new TextView(mContext);
        textView2.setTextSize(20);
        textView2.setTextColor(getResources().getColor(R.color.accent));
        textView2.setGravity(Gravity.CENTER);
        textView2.setText("\n");

        final EditText editText = new EditText(mContext);
        editText.setHint("");
        editText.setTextSize(20);
        editText.setGravity(Gravity.CENTER);
        // Signed whole-number input. Both the watcher and the button accept only 0..100.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    int abs = Integer.parseInt(editText.getText().toString().trim());

                    if(abs<0||abs>100){
                        textView2.setText("\n优惠：0");
                        return;
                    }

                    String yh_sj="";
                    yh_sj = "-"+ DecimalFormatUtil.getDecimal4((100-abs)*Double.parseDouble(msg)/100);
                    textView2.setText("\n优惠："+yh_sj);
                }catch (Exception e){
                    e.printStackTrace();
                    textView2.setText("\n优惠：0");
                }
            }
        });
        linearLayout.addView(textView1);
        linearLayout.addView(editText);
        linearLayout.addView(textView2);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                .setCancelable(false).setTitle("优惠").setView(linearLayout)
                .setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm,null).create();
        dialog.show();
        //自定义 PositiveButton
        if(dialog!=null){
            // The positive button is replaced after show(), because getButton returns it only
            // then. The custom listener keeps the dialog open on invalid input instead of closing
            // it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(StringUtils.isEmpty(editText.getText().toString().trim())){
                        Toast.makeText(mContext, "请输入折扣率！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try{
                        int abs = Integer.parseInt(editText.getText().toString().trim());

                        if(abs<0||abs>100){
                            Toast.makeText(mContext, "请输入正确的折扣率 0-100 ！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String yh_sj="";
                        yh_sj = "-"+ DecimalFormatUtil.getDecimal4((100-abs)*Double.parseDouble(msg)/100);
                        //赋值优惠金额，数量为1
                        et_sj.setText(yh_sj);
                        et_num.setText("1");

                        //点击添加到明细里
                        btn_send.performClick();

                        // The detail tab is shown 200 ms later so the saved discount row appears.
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabHost.setCurrentTab(1);
                            }
                        }, 200);

                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(mContext, "请输入正确的折扣率 0-100 ！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            }, 200);
        }
    }


    //当称开始时，停止打印的线程
    @Override
    public void scaleStopOthers() {
        //停止打印的线程
        if (printStateFragment != null) {
            // Starting the scale stops the printing work, and printStopOthers does the reverse.
            printStateFragment.stopPrintRunnable();
        }
    }

    //当打印开始时，停止称的线程
    @Override
    public void printStopOthers() {
        //停止称的线程
        if (scaleStateFragment != null) {
            scaleStateFragment.stopScaleRunnable();
        }
    }

    //购物明细编辑后的操作
    @Override
    public void editMxResult(int what, String msg) {
        // Case 1 (a deletion) has no break, so after its message it also runs the case 0 refresh
        // of the detail list and counters.
        switch (what) {
            case 1:
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
            case 0:
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                myHandler.sendEmptyMessage(0);
                break;
        }

    }

    private boolean calibration(String msg) {
        //定义通讯协议
        String talk = "talk" + "□" + androidID + "□" + barString;
        String talkNew = "talkNew" + "□" + androidID + "□" + barString;
        // Tagged before parsing so the enlarge button refers to this barcode even when the reply
        // fails.
        iv_zl.setTag(R.id.tag_image_bar, barString);
        if (SYS.indexofString(msg, talkNew)) {
            //格式：数据■校验码
            String[] abc = SYS.splitString(msg, "■");
            if (SYS.indexofString(abc[0].trim(), talkNew)) {
                try {
                    int crc_c = SYS.crc_r(abc[0].getBytes("GBK"), abc[0].getBytes("GBK").length) % 99;
                    if (crc_c == Integer.parseInt(abc[1].trim())) {
                        // talkNew fields are split on □; index 3 onward are product fields. Stock
                        // sits at length - 3 and already-out at length - 2. A field 3 of "无--"
                        // means no product data, with stock in field 4 and already-out in field 5.
                        String[] tatial_info = SYS.splitString(abc[0], "□");
                        if (tatial_info[3].equals("无--")) {
                            tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[4].trim())));
                            tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[5].trim())));
                            setYRNumKCNum(false);
                            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                            // Online-first mode shows the server's stock with a no-data line and
                            // marks isNoData. Other modes fill the product fields and price from
                            // the local tables instead.
                            if(isLocal.equals("2"))//没有资料，但有库存
                            {
                                tv_dis.setText("");
                                setState(getString(R.string.scan_state_online_data));
                                isNoData = true;
                                tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                                sv_info.scrollTo(0, 0);//每次显示的都是第一条
                            }
                            else{
                                Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();//在线查无此商品，改查离线数据
                                setState(getString(R.string.scan_state_offline_data));
                                searchINF(barString);
                                searchSJ(dhString,barString);
                            }

                            return true;
                        }
                        tv_dis.setText("");
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        // Field i maps to label tatial[i - 2] and flag cmdNums[i - 3]; i = 3 uses
                        // tatial[1] and cmdNums[0], the same pairing searchINF uses for INF2. User
                        // "01" sees all fields.
                        for (int i = 3; i < tatial_info.length - 3; i++) {
                            Log.e("cmdNums", cmdNums[i - 3] + "");
                            if(cmdNums[i-3]&&!userName.equals("01")){//01可显示全部项
                                tv_dis.append(" " + tatial[i - 2] + ":" + (tatial_info[i].equals("(null)") ? "" : tatial_info[i]) + "\n");
                            }else{
                                if (userName.equals("01")) {
                                    tv_dis.append(" " + tatial[i - 2] + ":" + (tatial_info[i].equals("(null)") ? "" : tatial_info[i]) + "\n");
                                }
                            }
                            // The field whose label index equals pictrueIndex holds the picture
                            // name. Its local path becomes tag_image if the file exists.
                            if (pictrueIndex == i - 2) {
                                String picturePath = tatial_info[i].equals("(null)") ? "" : tatial_info[i];
                                Log.i("CKScanActivity", "picturePath:" + picturePath);

                                String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                                if (picname.length() > 0) {
                                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                                } else {
                                    Log.d("CKScanActivity", "产品图片不存在本机中：" + picturePath);
                                }
                            } else {
                                Log.d("CKScanActivity", "产品资料中不包含图片");
                            }
                        }
                        sv_info.scrollTo(0, 0);//每次显示的都是第一条
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[tatial_info.length - 3])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[tatial_info.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (isXSTP.equals("0")) {
                        if (iv_zl.getTag(R.id.tag_image) == null) {//查不到图片时，显示默认图片
                            iv_zl.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_zl.setImageResource(R.drawable.about);
                                }
                            });

                        } else {
                            Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                            ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                        }
                    }
                }
            } else {
                return false;
            }
        } else if (SYS.indexofString(msg, talk)) {
            // talk replies are split on commas. A field 1 of "无--" means no product data, with
            // stock in field 3 and already-out in field 5. Otherwise label/value pairs start at
            // field 1, stock is at length - 4 and already-out at length - 2.
            String[] abc = SYS.splitString(msg.trim(), "■");
            if (SYS.indexofString(abc[0].trim(), talk)) {
                try {
                    int crc_c = SYS.crc_r(abc[0].getBytes("GBK"), abc[0].getBytes("GBK").length) % 99;
                    if (crc_c == Integer.parseInt(abc[1].trim())) {
                        String[] abc2 = SYS.splitString(abc[0], ",");
                        if (abc2[1].equals("无--")) {
                            tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[3].trim())));
                            tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[5].trim())));
                            setYRNumKCNum(false);
                            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存

                            if(isLocal.equals("2"))//没有资料，但有库存
                            {
                                tv_dis.setText("");
                                setState(getString(R.string.scan_state_online_data));
                                isNoData = true;
                                tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                                sv_info.scrollTo(0, 0);//每次显示的都是第一条
                            }
                            else{
                                Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();//在线查无此商品，改查离线数据
                                setState(getString(R.string.scan_state_offline_data));
                                searchINF(barString);
                                searchSJ(dhString,barString);
                            }


                            return true;
                        }
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" 条码:" + barString + "\n");
                        // For example, 11 fields give pairs (1,2), (3,4) and (5,6), with stock in
                        // field 7 and already-out in field 9.
                        for (int i = 1; i < abc2.length - 5; i += 2) {
                            tv_dis.append(" " + abc2[i] + ":" + abc2[i + 1] + "\n");

                        }

                        isCUT.equals("0");
                        //因查询资料里有 多种价格   如：促销价,成本价
                        for (int i = 1; i < abc2.length - 5; i += 2) {
                            if (abc2[i].indexOf("售价") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            } else if (abc2[i].indexOf("售價") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            } else if (abc2[i].indexOf("Selling Price") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            }
                        }
                        sv_info.scrollTo(0, 0);//每次显示的都是第一条
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[abc2.length - 4])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[abc2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // In this format the picture comes from the local product table.
                    searchPic(barString);
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Colours follow the text: green for online data, the accent colour for local data, dark
     * orange for offline or timeout, and accent text on transparent for anything else. The
     * comparison is against the string resources, so callers must pass exactly those strings.
     */
    private void setState(String state) {
        if (state.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline)) || state.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(state);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(state);
        }
    }

    /**
     * Badge for the lookup route: "0" (local only) in red, "2" (online first) in green; other
     * modes hide it.
     */
    private void setQueryDataMode(String mode) {
        if (mode.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (mode.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true paints stock and already-out in the accent colour (not yet answered); false paints them
     * green (answered).
     */
    private void setYRNumKCNum(boolean b) {
        if (b) {//为真--红色
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Returns the customer code. It is the stored khBH when the field still shows
     * "khCompany(khBH)" from the list, otherwise the typed text, and "" for an empty field. For
     * example, "Shop A(K01)" gives "K01", while a typed "K02" gives "K02".
     */
    private String getKHBH() {
        String khbh = "";
        if (!TextUtils.isEmpty(et_kh.getText().toString().trim())) {
            if (et_kh.getText().toString().trim().equals(khCompany + "(" + khBH + ")")) {
                khbh = khBH;
            } else {
                khbh = et_kh.getText().toString().trim();
            }
        }
        return khbh;
    }

    private void CK() {
        // Writes one outbound scan. The customer, a zero price, and the price and quantity ranges
        // are checked first. A range continue sets its ignore flag and clicks send again, so the
        // whole send path runs once more. After the writes the display is updated locally instead
        // of by a new query, and the ignore flags are cleared at the end so the next scan is
        // checked in full.
        ckString = et_ck.getText().toString().trim();
        dhString = et_dh.getText().toString().trim();
        rkNum = et_num.getText().toString().trim();
        sjString = et_sj.getText().toString().trim();

        Log.i("CKScanActivity", "barString:" + barString);
        Log.i("CKScanActivity", "ckString:" + ckString);
        Log.i("CKScanActivity", "dhString:" + dhString);
        Log.i("CKScanActivity", "rkNum:" + rkNum);
        Log.i("CKScanActivity", "sjString:" + sjString);

        // SJGS chooses the timestamp format stored with the rows.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //获取销售价格4位小数
        try {
            // An unparseable price is stored as "0.00".
            sjString = "" + DecimalFormatUtil.getDecimal4(Double.valueOf(sjString.trim()));
        } catch (Exception e) {
            sjString = "0.00";
        }

        if (MMKVUtil.decodeBool("NEED_KH", false) && StringUtils.isEmpty(getKHBH())) {
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_kh)
                    .setPositiveButton(R.string.S, null).show();
            return;
        }
        //售价是否允许为0
        if (!MMKVUtil.decodeBool("SELLING_PRICE_ZERO",  true)) {
            if (DoubleUtils.isZero(sjString)) {
                MainActivity.playError(mContext);
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_selling_price_zero)
                        .setPositiveButton(R.string.S, null).show();
                return;
            }
        }

        // Unset limits default to -1E5 and 1E5. A value that DecimalFormatUtil.outOfRange rejects
        // is refused outright; a value only outside the configured limits may continue.
        Double num = Double.parseDouble(sjString);
        if (!ignorePriceRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -1E5)
                || num > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 1E5))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_price_too_big).setPositiveButton(R.string.S, null).create()
                        .show();
                return;
            }
            String temp = getString(R.string.MAX_LENGTH_PRICE) + "\n"
                    + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -1E5)) + "\n"
                    + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 1E5)) + "\n\n"
                    + getString(R.string.scan_dialog_price) + ":" + et_sj.getText().toString().trim();
            new AlertDialog.Builder(mContext).setTitle(
                    getString(R.string.scan_dialog_too_big)).setIcon(R.drawable.login_error_icon).setMessage(temp)
                    .setPositiveButton(getString(R.string.scan_dialog_continue_input),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Log.e("价格处理中", "继续录入");
                                    ignorePriceRange = true;
                                    btn_send.performClick();
                                }
                            })
                    .setNegativeButton(getString(R.string.sys_cancel), null).show();
            return;
        }

        // rkNum has already been checked as a number on both paths that reach here.
        num = Double.parseDouble(rkNum);
        if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -1E5)
                || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 1E5))) {
            MainActivity.playError(mContext);
            if (DecimalFormatUtil.outOfRange(num)) {
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null).create()
                        .show();
                return;
            }

            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n"
                    + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -1E5)) + "\n"
                    + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 1E5)) + "\n\n"
                    + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big)
                    .setIcon(R.drawable.login_error_icon).setMessage(temp)
                    .setPositiveButton(R.string.scan_dialog_continue_input,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Log.e("数量处理中", "继续录入");
                                    ignoreNumRange = true;
                                    btn_send.performClick();
                                }
                            })
                    .setNegativeButton(R.string.sys_cancel, null).show();
            return;
        }

        //1.保存仓库
        if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE",  "DATA_MODE_SUMMARY"))) {
            new CKDao(mContext).insertOrUpdate2(barString, getKHBH(), ckString, dhString, rkNum, time, SysApplication.getInstance()
                    .getYG(), sjString);
        } else {
            new CKDao(mContext).insert2(barString, getKHBH(), ckString, dhString, rkNum, time, SysApplication.getInstance().getYG(),
                    sjString);
        }
        //2.更新单号
        new DHCXDao(mContext).insertOrUpdate("CK", dhString);
        //3.更新库存
        new KCDao(mContext).insertOrUpdate(barString, ckString, "0", rkNum);
        //4.保存到单据中去
        ContentValues values = new ContentValues();
        values.put("DH", dhString);
        values.put("KHBH", getKHBH());
        values.put("STORE", ckString);
        values.put("YGBH", SysApplication.getInstance().getYG());
        if (new CKDJDao(mContext).insertOrUpdate(values)) {
            Log.i("CKScanActivity", "保存到单据信息");
        }
        //5.保存到待传数据库中
        byte pricesure = 1;
        if (sjString.trim().equals("0")) {
            pricesure = 0;
        }
        isCUT.equals("0");
        // With ADD_TIME_CK on, INF10 of the product is stamped with the current time and the row
        // is queued for upload. An unknown barcode gets a new row with "0" in INF6 and INF7, and
        // searchINF then shows the updated fields.
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false) && MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl == null) {
                new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "", "",
                        TimeUtil.getFormatTimeSFM(), "");
                new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", "", TimeUtil.getFormatTimeSFM(), "");
            } else {
                new ZLDao(mContext).insertOrUpdate(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
                new SentDao(mContext).insertZL(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
            }
            searchINF(barString);
        }

        //保存待传数据(售价为0时标志为0)
        new SentDao(mContext).insertCK(dhString, ckString, getKHBH(), barString, rkNum, time, SysApplication.getInstance().getYG(),
                sjString, pricesure);
        // Product speech or stock speech picks the first success sound; otherwise the second one
        // plays.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            MainActivity.playSuccess1OK(mContext);
        } else {
            if (isSpeakKC()) {
                MainActivity.playSuccess1OK(mContext);
            } else {
                MainActivity.playSuccessOK(mContext);
            }
        }
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));

        //6.扫描完成,设置焦点
        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString())
                - Double.valueOf(rkNum)));//减少库存
        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString())
                + Double.valueOf(rkNum)));//增加已入库数量
        myHandler.sendEmptyMessage(0);
        // The saved barcode stays visible as the hint while the field is emptied for the next
        // scan.
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");
        // In warehouse/barcode cycle mode the warehouse is cleared and focused, so each scan needs
        // its warehouse entered again.
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false) && MMKVUtil.decodeString("CYCLE_MODE",  "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
            et_ck.setHint(et_ck.getText().toString().trim());
            et_ck.setText("");
            et_ck.requestFocus();
        } else {
            et_barcode.requestFocus();
        }

        isCUT.equals("0");
        // TAKEPHOTO_AFTER_SCAN_CK opens the camera for the saved barcode at once. The field is
        // empty now, but barString is still set, so the photo check passes.
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CK", false)){
            btn_photo_zl.performClick();
        }
        // Counts the scan, then prints a label when PRINT_BQ_CK is on.
        ScanCountUtil.up();
        solvePrintBQ(barString);
        ignoreReScan = false;
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
        ignorePriceRange = false;
        Log.i("CKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("CKScanActivity", "ignoreNumRange:" + ignoreNumRange);
    }

    private void solveBatch(List<KcBatchDto> list, String price) {
        // Saves a batch returned by the multi-warehouse search, using the price from that screen.
        // Each KcBatchDto gives one outbound row, one stock change and one upload row with its own
        // store and quantity. No range or stock checks run here, and the displayed stock is not
        // adjusted. barString is the barcode taken when the search opened.
        dhString = et_dh.getText().toString().trim();
        et_sj.setText(price);
        sjString = price;

        Log.i("CKScanActivity", "dhString:" + dhString);
        Log.i("CKScanActivity", "sjString:" + sjString);

        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }

        //获取销售价格4位小数
        try {
            sjString = "" + DecimalFormatUtil.getDecimal4(Double.valueOf(sjString.trim()));
        } catch (Exception e) {
            sjString = "0.00";
        }
        if (MMKVUtil.decodeBool("NEED_KH", false) && StringUtils.isEmpty(getKHBH())) {
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_kh)
                    .setPositiveButton(R.string.S, null).show();
            return;
        }
        //售价是否允许为0
        if (!MMKVUtil.decodeBool("SELLING_PRICE_ZERO",  true)) {
            if (DoubleUtils.isZero(sjString)) {
                MainActivity.playError(mContext);
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_selling_price_zero)
                        .setPositiveButton(R.string.S, null).show();
                return;
            }
        }
        //更新单号
        new DHCXDao(mContext).insertOrUpdate("CK", dhString);
        // For example, entries (CK001, 2) and (CK002, 3) give two outbound rows, two stock changes
        // and two upload rows, all with the same price and time.
        for (KcBatchDto dto : list) {
            //一条条保存
            //1.保存仓库
            if ("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE",  "DATA_MODE_SUMMARY"))) {
                new CKDao(mContext).insertOrUpdate2(barString, getKHBH(), dto.getStore(), dhString, dto.getNum(), time, SysApplication
                        .getInstance().getYG(), sjString);
            } else {
                new CKDao(mContext).insert2(barString, getKHBH(), dto.getStore(), dhString, dto.getNum(), time,
                        SysApplication.getInstance().getYG(), sjString);
            }

            //2.更新库存
            new KCDao(mContext).insertOrUpdate(barString, dto.getStore(), "0", dto.getNum());

            //3.保存到待传数据库中
            byte pricesure = 1;
            if (sjString.trim().equals("0")) {
                pricesure = 0;
            }

            new SentDao(mContext).insertCK(dhString, dto.getStore(), getKHBH(), barString, dto.getNum(), time, SysApplication.getInstance().getYG(),
                    sjString, pricesure);
        }
        //保存到单据中去
        ContentValues values = new ContentValues();
        // The header row is written once for the whole batch.
        values.put("DH", dhString);
        values.put("KHBH", getKHBH());
        values.put("CK", "");
        values.put("YGBH", SysApplication.getInstance().getYG());
        if (new CKDJDao(mContext).insertOrUpdate(values)) {
            Log.i("CKScanActivity", "保存到单据信息");
        }
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false) && MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl == null) {
                new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "", "",
                        TimeUtil.getFormatTimeSFM(), "");
                new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", "", TimeUtil.getFormatTimeSFM(), "");
            } else {
                new ZLDao(mContext).insertOrUpdate(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
                new SentDao(mContext).insertZL(barString, jbzl.getInf2(), jbzl.getInf3(), jbzl.getInf4(), jbzl.getInf5(),
                        jbzl.getInf6(), jbzl.getInf7(), jbzl.getInf8(), jbzl.getInf9(), TimeUtil.getFormatTimeSFM(), jbzl.getInf11());
            }
            searchINF(barString);
        }

        MainActivity.playSuccessOK(mContext);
        ToastUtil.show(mContext, getString(R.string.scan_save_succese));
        //扫描完成,设置焦点
        myHandler.sendEmptyMessage(0);
        et_barcode.setHint(et_barcode.getText().toString().trim());
        et_barcode.setText("");
        if (MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_CK", false)){
            btn_photo_zl.performClick();
        }
        ScanCountUtil.up();
        solvePrintBQ(barString);
        ignoreReScan = false;
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);

        // The detail list is refreshed directly after switching, so the new rows show even when
        // that tab was already current.
        tabHost.setCurrentTab(1);
        tabMXFragment.refreshData(dhString);
    }

    //查询条码在该仓库的库存
    private void searchCK(String barString, String ck) {
        // Reads KCNUM for this barcode and warehouse from KC; with several rows the last one wins,
        // and with none it shows 0. The stock then goes to speakCachePlay, which speaks it with
        // any cached product text. An error leaves the display unchanged.
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"},
                "BAR=? and CK=?", new String[]{barString.trim(), ck.trim()}, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM")))));
                }
            } else {
                tv_kcNum.setText("0");
            }
            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sums NUM over outbound rows with this barcode, order and warehouse. An aggregate query
     * returns one row even when nothing matches, and its sum is then null. Double.valueOf then
     * throws, and the catch leaves tv_yrNum as the caller set it (0 after solveBarcode).
     */
    private void searchYS(String bar, String DH, String CK) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, com.example.jxc.constant.Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            //获得cursor游标
            cursor = db.query("CK", new String[]{"sum(NUM) as sum"}, "BAR=? and DH=? and CK=?", new String[]{bar, DH, CK}, null, null, null);
            //获得游标数据集的条目数
            int n = cursor.getCount();
            if(0 != n) {
                //下移游标
                while (cursor.moveToNext()) {
                    //返回对应列名的值
                    String value = cursor.getString(cursor.getColumnIndex("sum"));
                    //格式化实有数
                    String f_value = DecimalFormatUtil.getDecimal2(Double.valueOf(value));
                    tv_yrNum.setText(f_value);
                }
            } else {
                tv_yrNum.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    //查找商品信息
    private void searchINF(final String barcodes) {
        // Fills tv_dis from the JBZL row of the barcode. An unknown barcode vibrates (VIBRATE,
        // default on), sets isNoData and shows a no-data line. A known one shows the barcode line
        // and each permitted field, with "(null)" shown as empty, and records the picture path.
        // finally loads the picture or the default image when pictures are shown.
        tv_dis.setText("");
        String picturePath = "";
        iv_zl.setTag(R.id.tag_image_bar, barcodes);
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        try {
            // 执行查询语句
            cursor = db.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9","INF10","INF11" }, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
            // 推动游标，从而获得数据表里面的数据
            String[] strings = new String[11];
            String tempStr="";
            if (cursor.getCount() == 0) {//此商品不存在
                boolean isVibrator=MMKVUtil.decodeBool("VIBRATE", true);
                if (isVibrator) {
                    vibrator.vibrate(500);
                }
                isNoData=true;
                tv_dis.append(" " + tatial[0] + ":" + barcodes + "\n");
                tv_dis.append(" " + getString(R.string.NOinft)+"\n");
                sv_info.scrollTo(0, 0);
            } else {
                cursor.moveToNext();
                tempStr = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                if(tempStr.equals("(null)"))
                    tempStr="";
                strings[0] = " " + tatial[0] + ":" + tempStr;
                // cmdNums[i] decides whether INF[i + 1] is shown, unless the user is "01", who
                // sees all ten.
                for (int i = 0; i < 10; i++) {
                    // 用户 "01" 显示全部项目，其他用户只显示设置中勾选的项目
                    if (cmdNums[i] && !userName.equals("01")){
                        tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        if(tempStr.equals("(null)"))
                            tempStr="";
                        strings[i + 1] = " " + tatial[i + 1] + ":" + tempStr;}
                    else if (userName.equals("01")) {
                        tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        if(tempStr.equals("(null)"))
                            tempStr="";
                        strings[i + 1] = " " + tatial[i + 1] + ":" +tempStr ;
                    }
                }
                // Hidden fields stay null in strings and are skipped.
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i] != null)
                        tv_dis.append(" " + strings[i] + "\n");
                    sv_info.scrollTo(0, 0);
                }
                //开始寻找图片
                if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                        &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                        &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    picturePath=cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", picturePath);
                    if(picname.length()>0)//图片存在本机中
                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR+"/"+picname);
                    else
                        Log.d("CKScanActivity", "产品图片不存在本机中："+picturePath);
                } else
                    Log.d("CKScanActivity", "产品资料中不包含图片");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(isXSTP.equals("0")) {//用户设置显示图片
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    this.iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image) + "");
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }
            }
        }
    }
    //查找商品售价
    private void searchSJ(String dh ,String bar) {
        // Sets the price field. It uses INF7 of the product row when the product exists ("0.0" if
        // that does not parse); otherwise the last SJ of this barcode's rows in the current order;
        // otherwise "0.0". INF7 "12.5" gives 12.5; no product but an earlier row in this order at
        // 9.9 gives 9.9. An editable price is then focused.
        System.out.println("开始寻找售价");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        // 执行查询语句
        Cursor varcursor = db.rawQuery("select * from JBZL WHERE INF1=?", new String[]{bar.trim()});
        if (varcursor.getCount()!=0) {
            varcursor.moveToNext();
            try {
                Double.parseDouble(varcursor.getString(varcursor.getColumnIndex("INF7")).toString());
                sjString = varcursor.getString(varcursor.getColumnIndex("INF7")).toString();
            }catch (Exception e) {
                sjString = "0.0";
            }
            System.out.println("查找资料表售价：" + varcursor.getCount() + "条记录" + "   售价：" + sjString);
            varcursor.close();
        } else {
            varcursor.close();
            Cursor cursor = db.rawQuery("select *from CK WHERE DH=? AND BAR=?", new String[]{dh.trim(), bar.trim()});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    System.out.println("售价是:" + cursor.getString(cursor.getColumnIndex("SJ")));
                    sjString = cursor.getString(cursor.getColumnIndex("SJ"));
                }
                try {
                    Double.parseDouble(sjString);
                } catch (Exception e) {
                    sjString = "0.0";
                }
            } else {
                sjString = "0.0";
            }
            System.out.println("查找出库表售价：" + cursor.getCount() + "条记录" + "   售价：" + sjString);
            cursor.close();
        }
       if(isCUT.equals("0")){
       }
       et_sj.setText(sjString);
        //如果是修改售价就选中售价框
        if (isSj.equals("0")) {
            et_sj.requestFocus();
            et_sj.selectAll();
        }
    }
    //只从出库表中查找售价
    private void searchSJ2(String dh ,String bar) {
        System.out.println("开始寻找售价");
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.rawQuery("select *from CK WHERE DH=? AND BAR=?", new String[]{dh.trim(), bar.trim()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                System.out.println("售价是:" + cursor.getString(cursor.getColumnIndex("SJ")));
                sjString = cursor.getString(cursor.getColumnIndex("SJ"));
            }
            try {
                Double.parseDouble(sjString);
            } catch (Exception e) {
                sjString = "0.0";
            }
        } else {
            sjString = "0.0";
        }
        System.out.println("查找出库表售价：" + cursor.getCount() + "条记录" + "   售价：" + sjString);

        if(isCUT.equals("0")){
        }
        et_sj.setText(sjString);
        //如果是修改售价就选中售价框
        if (isSj.equals("0")) {
            et_sj.requestFocus();
            et_sj.selectAll();
        }
    }
    private void searchPic(String barcodes) {
        // Resets the tags now, queries the barcode's picture column off the main thread, and posts
        // the found path into tag_image through myHandler. onPostExecute then loads the picture or
        // the default image. The tag post was queued first on the same main looper, so it has
        // already run by then.
        iv_zl.setTag(R.id.tag_image, null);//设置默认值
        iv_zl.setTag(R.id.tag_image_bar, barcodes);//设置条码
        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                Cursor cursor = null;
                try {
                    // 执行查询语句
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?", new String[]{barcodes.trim()}, null, null, null);
                    int len=barcodes.trim().length();
                    Log.d("CKScanActivity", "图片条码：" + barcodes.trim()+"  len:"+len);
                    // 推动游标，从而获得数据表里面的数据
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        //开始寻找图片
                        if(cursor.getString(cursor.getColumnIndex(INF[pictrueIndex]))!=null
                                &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                &&!cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            String picturePath=cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", picturePath);
                            final String f_picname=picname;
                            if(picname.length()>0)
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR+"/"+f_picname);
                                    }
                                });
                             else
                                Log.d("CKScanActivity", "产品图片不存在本机中："+picturePath);
                        }else
                            Log.d("CKScanActivity", "产品资料中不包含图片");
                    } else {//此商品不存在
                        Log.d("CKScanActivity", "找不到产品资料");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                if(isXSTP.equals("0")) {//用户设置显示图片
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image) + "");
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        };
        asyncTack.execute();
    }

    /**
     * Activity的回车键事件分发
     */
    private void forward(int viewId) {
        // Routes Enter: order → customer → warehouse → barcode, skipping disabled fields by
        // recursion. The barcode starts the scan. The price checks its range, then sends when the
        // quantity is locked or moves to the quantity. The quantity checks its range, then sends.
        // Parse and other errors are swallowed, so a bad number leaves focus where it is.
        switch (viewId) {
            case R.id.et_sj:
                try {
                    Log.i("CKScanActivity", "forward:et_sj");
                    Double val = Double.parseDouble(et_sj.getText().toString().trim());
                    // For example, with LIMIT_MAX_PRICE 100, a price of 150 opens the range
                    // dialog. Continuing sets ignorePriceRange, so CK does not ask again.
                    if (val < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000)
                            || val > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000)) {
                        MainActivity.playError(mContext);
                        if (DecimalFormatUtil.outOfRange(val)) {
                            AlertDialog dlg = new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(R.string.scan_dialog_price_too_big)
                                    .setPositiveButton(R.string.S, null)
                                    .create();
                            dlg.show();
                            et_sj.requestFocus();
                            et_sj.selectAll();
                            return;
                        }
                        String temp = getString(R.string.MAX_LENGTH_PRICE)
                                + "\n" + getString(R.string.MIN) + ":"
                                + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000))
                                + "\n" + getString(R.string.MAX) + ":"
                                + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000))
                                + "\n\n" + getString(R.string.scan_dialog_price)
                                + ":" + et_sj.getText().toString().trim();
                        new android.app.AlertDialog
                                .Builder(mContext)
                                .setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(temp)
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input),
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Log.e("价格处理中", "继续录入");
                                                ignorePriceRange = true;
                                                // After continuing, a locked quantity sends at once
                                                // and an unlocked one takes focus.
                                                if (isNUM.equals("1")) {
                                                    btn_send.performClick();
                                                } else if (et_num.isEnabled()) {
                                                    et_num.setFocusableInTouchMode(true);
                                                    et_num.requestFocus();
                                                    et_num.selectAll();
                                                    et_num.requestFocus();
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.scan_dialog_reenter),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Log.e("入库数量处理中", "重新输入");
                                                et_sj.requestFocus();
                                                et_sj.selectAll();
                                            }
                                        }).show();
                        return;
                    }
                    if (isNUM.equals("1")) {
                        btn_send.performClick();
                    } else if (et_num.isEnabled()) {
                        et_num.setFocusableInTouchMode(true);
                        et_num.requestFocus();
                        et_num.selectAll();
                        et_num.requestFocus();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_num:
                try {
                    Log.i("CKScanActivity", "forward:et_num->btn_send");
                    Double val = Double.parseDouble(et_num.getText().toString().trim());
                    if ((val < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000)
                            || val > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000))) {
                        MainActivity.playError(mContext);
                        if (DecimalFormatUtil.outOfRange(val)) {
                            AlertDialog dlg = new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(R.string.scan_dialog_num_too_big)
                                    .setPositiveButton(R.string.S, null)
                                    .create();
                            dlg.show();
                            et_num.requestFocus();
                            et_num.selectAll();
                            return;
                        }
                        String temp = getString(R.string.MAX_LENGTH_NUM)
                                + "\n" + getString(R.string.MIN) + ":"
                                + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000))
                                + "\n" + getString(R.string.MAX) + ":"
                                + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000))
                                + "\n\n" + getString(R.string.scan_dialog_num)
                                + ":" + et_num.getText().toString().trim();
                        new android.app.AlertDialog
                                .Builder(mContext)
                                .setTitle(R.string.scan_dialog_too_big)
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(temp)
                                .setPositiveButton(R.string.scan_dialog_continue_input,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Log.e("数量处理中", "继续录入");
                                                ignoreNumRange = true;
                                                // Continue sends only when a barcode is present. The
                                                // barcode is then focused in a later message, after
                                                // the send path's own focus changes.
                                                if (et_barcode.getText().toString().trim().isEmpty()) {
                                                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    btn_send.performClick();
                                                }
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        et_barcode.requestFocus();
                                                        et_barcode.selectAll();
                                                    }
                                                });
                                            }
                                        })
                                .setNegativeButton(R.string.scan_dialog_reenter,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Log.e("入库数量处理中", "重新输入");
                                                // Re-entry resets the quantity to the mode default.
                                                if (isScale.equals("0")) {
                                                    et_num.setText("0");
                                                } else {
                                                    et_num.setText("1");
                                                }
                                                et_num.requestFocus();
                                                et_num.selectAll();
                                            }
                                        }).show();
                        return;
                    }
                    Log.e("入库数量处理中", "开始保存数据");
                    // An empty barcode cannot be saved, so Enter only reminds the user.
                    if (et_barcode.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    } else {
                        btn_send.performClick();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_kh:
                try {
                    Log.i("CKScanActivity", "forward:et_kh->et_ck");
                    // A disabled warehouse field is skipped by handling its Enter as well, which
                    // moves on to the barcode.
                    if (findViewById(R.id.et_ck).isEnabled()) {
                        findViewById(R.id.et_ck).requestFocus();
                    } else {
                        forward(R.id.et_ck);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_ck:
                try {
                    Log.i("CKScanActivity", "forward:et_ck->et_barcode");
                    if (findViewById(R.id.et_barcode).isEnabled()) {
                        findViewById(R.id.et_barcode).requestFocus();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_dh:
                try {
                    Log.i("CKScanActivity", "forward:et_dh->et_kh");
                    // In the same way, a disabled customer field passes straight to the warehouse
                    // step.
                    if (findViewById(R.id.et_kh).isEnabled()) {
                        findViewById(R.id.et_kh).requestFocus();
                    } else {
                        forward(R.id.et_kh);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.et_barcode:
                try {
                    if (StringUtils.isEmpty(et_barcode.getText().toString())) {
                        return;
                    }
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    // In per-barcode warehouse mode the scan first opens the stock search. Product
                    // speech plays here only in batch mode, because that path ends in solveBatch,
                    // which has no speech; single search returns through solveBarcode, which
                    // speaks.
                    if (this.isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)) {//  是否限制商品仓库
                        if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {
                            if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
                                if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {//扫码后语音播报
                                    JBZL j = new ZLDao(mContext)
                                            .query(et_barcode.getText().toString());
                                    if (j != null) {
                                        String speakStr = j.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                                        if (!StringUtils.isEmpty(speakStr)) {
                                            speak(speakStr);
                                        }
                                    } else if (j == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) {
                                        speak(et_barcode.getText().toString());
                                    }
                                }
                            }
                        }
                        et_barcode.selectAll();
                        ibtn_ck.performClick();
                    } else {
                        solveBarcode();
                    }
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
                break;
        }
    }

    private void checkDHRefresh(String TimeColumns) {
        // Once a day, in auto-number mode and not when editing an existing order, offers to start
        // a new number. The date of the last check is kept under the given MMKV key. The very
        // first run just records today. A stored date from another day plays a sound, records
        // today and shows the prompt, whose confirm clicks the refresh button. DH_REFRESH_REMIND
        // turns the prompt off.
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        } else if (!StringUtils.isEmpty(editDH)) {
            return;
        }
        if (this.isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(TimeColumns, "");
            String dateStr = TimeUtil.getFormatTime();
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(TimeColumns, dateStr);
                return;
            } else if (!dateStr.equals(date)) {
                MainActivity.playLose(mContext);
                MMKVUtil.encode(TimeColumns, dateStr);
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView tv_head = new TextView(mContext);
                tv_head.setTextSize(20);
                tv_head.setText(" " + getText(R.string.dh_refresh_remind) + "\n");
                TextView tv_remind = new TextView(mContext);
                tv_remind.setTextColor(getResources().getColor(R.color.red));
                tv_remind.setText(R.string.dh_refresh_remind_close);
                linearLayout.addView(tv_head);
                linearLayout.addView(tv_remind);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setView(linearLayout)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ibtn_dh.performClick();
                            }
                        })
                        .show();
            }
        }
    }

    private void initPrintBQ() {
        // Loaded once per screen: the PrintDao label count, the printer type from isPrint, and the
        // field index for each of the four label lines. A value that does not parse leaves its
        // field as before, 0 on the first load.
        if (isInitPrintBQ) {
            return;
        }
        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 && print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 && print2 > 10) {
                print2 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 && print3 > 10) {
                print3 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 && print4 > 10) {
                print4 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    private void solvePrintBQ(String bar) {
        if (!MMKVUtil.decodeBool("PRINT_BQ_CK", false)) {
            return;
        }
        initPrintBQ();

        String Print1_1a = "";
        String Print1_Value = "";
        String Print1_2a = "";
        String Print1_Value1 = "";
        String Print1_3a = "";
        String Print1_Value2 = "";
        String Print1_4a = "";
        String Print1_Value3 = "";

        JBZL j = new ZLDao(mContext).query(bar);
        if (j == null) {
            j = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }
        if (j != null) {// 有资料
            // Print1
            try {
                if (print1 < 0) {
                    Print1_Value = "";
                } else {
                    if (print1 == 0
                            && (priString.equals("6") || priString.equals("7"))) {
                        if (print2 == -1 && print3 == -1) {
                            Print1_Value = j.infString(print1);
                        } else {
                            Print1_1a = tatial[print1] + ":";
                            Print1_Value = j.infString(print1);
                        }
                    } else if (print1 == 0 && priString.equals("8")) {
                        Print1_Value = j.infString(print1);
                    } else {
                        Print1_1a = tatial[print1] + ":";
                        Print1_Value = j.infString(print1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Print2
            try {
                if (print2 < 0) {
                    Print1_Value1 = "";
                } else {
                    Print1_2a = tatial[print2] + ":";
                    Print1_Value1 = j.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Print3
            try {
                if (print3 < 0) {
                    Print1_Value2 = "";
                } else {
                    Print1_3a = tatial[print3] + ":";
                    Print1_Value2 = j.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Print4
            try {
                if (print4 < 0) {
                    Print1_Value3 = "";
                } else {
                    Print1_4a = tatial[print4] + ":";
                    Print1_Value3 = j.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printStateFragment.printTag(priString, printcount, bar,
                Print1_Value, Print1_Value1, Print1_Value2, Print1_Value3, null, null, null, null,
                Print1_1a, Print1_2a, Print1_3a, Print1_4a,
                print1, print2, print3, print4);
    }

    private void initSpeak() {
        // When either speech extension is on, speaks an empty string 200 ms after start, so
        // SystemTTS.getInstance has run before the first real announcement.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) || MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false))
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
    }

    /**
     * 重试时，数据与上一组一致，则不进行刷新
     */
    private void initIgnoreReScan() {
        // Snapshot of the order, customer code, warehouse and barcode the user chose to accept as
        // a duplicate.
        ignoreReScan = true;
        this.ignoreDH = et_dh.getText().toString().trim();
        this.ignoreKH = getKHBH();
        this.ignoreCK = et_ck.getText().toString().trim();
        this.ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    private boolean checkIgnoreReScan() {
        // True only while the flag is set and all four values still match. Changing the barcode
        // after continuing makes it false, so the new barcode is checked again.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreKH.equals(getKHBH())
                && ignoreCK.equals(et_ck.getText().toString().trim())
                && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    private void speak(final String s) {
        // Speech runs 200 ms later on the main thread through myHandler.
        Log.d("CKScanActivity", "语音播报:" + s);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(s);
            }
        }, 200);
    }

    private void speakCachePlay(String s, boolean playKC) {
        // With stock speech on, product text (playKC false) is cached, and stock text is appended
        // and spoken with it before the cache is cleared: "Milk" plus "  库存 5" is spoken as one
        // phrase. With stock speech off, product text is spoken at once and stock text is not
        // spoken.
        if (playKC) {
            if (isSpeakKC()) {
                speakCache += s;
                speak(speakCache);
                speakCache = "";
            }
        } else {
            if (isSpeakKC()) {
                speakCache = s;
            } else {
                speak(s);
            }
        }
    }

    private boolean isSpeakZL() {
        return MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false);
    }

    /**
     * True only when both the stock speech extension and its switch are on.
     */
    private boolean isSpeakKC() {
        return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
    }

    /**
     * 出库保存方法的入口
     */
    private void beforeSave() {
        CK();
    }

    private void showDialog(Context mContext) {
        final Dialog mDialog = new Dialog(mContext, R.style.DialogBottom);
        View view = View.inflate(mContext, R.layout.dialog_pop_bottom, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CK();
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        //设置对话框大小
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        //设置弹出动画
        window.setWindowAnimations(R.style.AnimBottom);
        mDialog.show();
    }

    /**
     * Guards the quantity and price fields. Each typed character is validated, and an invalid
     * result is rolled back to the text before the edit point. Digits after the point are limited
     * to xs: 2 by default, 4 for the price. An Enter, whether a typed line break, a key event or
     * an IME action, calls forward for the field.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String input;
        private EditText view;
        private int zs;
        private int xs = 2;

        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
            this.xs=xs;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //监控是否有输入、有输入什么
            input = "";
            // Only a single inserted character is recorded; a pasted or replaced block leaves
            // input empty.
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //监控是否有删除、如果有删除则不再处理DeleteFlag为0
            DeleteFlag = 1;
            // A pure deletion sets DeleteFlag 0, so afterTextChanged skips validation and a
            // backspace is not rolled back.
            if (count > 0 && after == 0)
                DeleteFlag = 0;
            // NoChange is the text before the edit point and serves as the rollback value: typing
            // "a" after "12" restores "12".
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        String OldNum = "";
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0, charnum = 0,  PointIndex = 0;
        String isNumERR, EnterFlag;


        @Override
        public void afterTextChanged(Editable s) {
            //监控最后修改的结果、如果有删除，则不再处理
            if (DeleteFlag == 0)
                return;

            NowNum = view.getText().toString(); //获取最终结果
            len = NowNum.length();

            // The cursor is kept at the end after each edit that is checked.
            view.setSelection(len);
            // 分析修改数据是否正确，如果错误则自动恢复为原来的输入值
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n"))
                EnterFlag = "Y";

            // A leading point is refused, e.g. ".5".
            if (PointIndex == 0) {
                isNumERR = "Y";//小数点不能放在头首
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Accepted characters are the digits 48..57, '.' (46), '-' (45), CR (13) and
                    // LF (10).
                    if ((charnum < 48 || charnum > 57) && charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                        isNumERR = "Y";//含有不认识的字符
                        break;
                    }
                    if (charnum == 46) {
                        // A point must be the first one and must not follow a minus, so "1.2.3"
                        // and "-.5" are refused.
                        if (i != PointIndex || NowNum.charAt(i - 1) == 45) {
                            isNumERR = "Y";//小数点占位错误
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        isNumERR = "Y";//负号占位错误
                        break;
                    }else if((charnum == 13||charnum == 10) && i==len-1){
                        EnterFlag="Y";
                    }else {
                        // With xs 2, "1.234" has 3 digits after the point and is refused, while
                        // "1.23" passes.
                        if (PointIndex != -1 && len - PointIndex - 1 > xs) {
                            isNumERR = "Y";//小数位大于xs位
                            break;
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {
                // 不能识别字符则保持上次结果
                view.setText(NoChange.trim());
                return;//非正常字符
            }

            // On Enter, a field that had text and is now emptied gets its old text back. A field
            // that was already empty stays empty and nothing is forwarded.
            if (EnterFlag.equals("Y")) {
                if (OldNum.length() > 0 && NowNum.trim().length() == 0)
                    view.setText(OldNum.trim());
                else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
            }
        }


        /**
         * 扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Enter is handled on key down; the matching key up is consumed so it is not handled
            // twice.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE.
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }

            return false;
        }


    }

    /**
     * Warehouse field: a typed line break is removed and forward moves on to the barcode, and
     * whitespace-only text is cleared. Enter keys and IME actions forward even when the field is
     * empty.
     */
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public CKInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("仓库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }

    }

    /**
     * Barcode field: a line break typed by a scanner, an Enter key or an IME action each call
     * forward for the barcode, which starts the scan. Whitespace-only text is cleared.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public InputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("输入框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    // With a second line break left, the nested pass that this delete starts
                    // moves on.
                    boolean nested = NowBarstr.replaceAll("[^\r\n]", "").length() > 1;
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    // For example, with "123\n\n" the outer pass sees two breaks and skips
                    // forward; the inner pass, left with "123\n", calls it, so forward runs once
                    // with "123".
                    if (!nested) {
                        forward(view.getId());
                    }
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }




        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }

    }


    /**
     * Customer field: same line-break and Enter handling as the warehouse field; forward moves on
     * to the warehouse.
     */
    private class KHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public KHInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("客户条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }


    }

    /**
     * Order field: each Enter path first reads the number, refreshes the detail tab and reloads
     * the header through initDJ, then forward moves on to the customer.
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public DHInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");//第一次出现的位置，扫码枪的回车可能排在下一次输入
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    initDJ();
                    forward(view.getId());
                }
            }else if(et_dh.getText().toString().length()>0){
                et_dh.setText("");
            }
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                initDJ();
                forward(view.getId());
                return true;
            }
            return false;
        }



        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                 initDJ();
                forward(view.getId());
                return true;
            }
            return false;
        }


    }

}
