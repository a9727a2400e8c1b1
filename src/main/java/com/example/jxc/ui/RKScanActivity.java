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
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.db.RKDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import org.apache.commons.lang.StringUtils;
import android.content.SharedPreferences;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.SPUtil;
import java.util.List;
import java.util.Map;
import android.net.Uri;
import android.view.Gravity;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.WaterMaskUtil;
import com.dalnovan.utils.FileUtil;
import com.obrino.library.zxing.android.CaptureActivity;
import java.io.File;
import org.devio.takephoto.model.TResult;
import android.view.KeyEvent;
import com.example.jxc.utils.SystemTTS;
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
import com.example.jxc.utils.OkHttpUtil;
import com.example.jxc.utils.ProgressDialogUtil;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.view.inputmethod.EditorInfo;

/**
 * Stock-in scanning screen: request codes, view references, state strings and flags,
 * and the listeners used by the scan flow.
 *
 * 入库扫描（条码录入、拍照）
 *
 * Scan screen built from activity_rk_scan: input fields with their own handlers, a two-tab area, a
 * side drawer, and status fragments for server, printer and scale. This class receives those
 * fragments' callbacks and the callbacks of the two edit dialogs.
 *
 * Inbound scanning screen. It reads its settings from WriteReadSD files, MMKV and
 * SharedPreferences, and acts as the callback target for the server, printer and scale fragments
 * and the detail and document-image dialogs.
 *
 * 扫码入库
 *
 * 入库扫描界面
 *
 * Scan screen that looks up a scanned barcode in the JBZL item table and the RK table to show item
 * fields, a price and a picture.
 *
 * Inbound scan screen. Enter on each field moves focus along the order-number, supplier, warehouse
 * and barcode fields. The price and quantity are checked against configured limits before saving.
 * It also receives callbacks from the server, print and scale fragments and from the detail and
 * order-image dialogs.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private Context mContext;
    private static final String TAG = "RKScanActivity";
    /**
     * Filled in initData from log.androidID. calibration builds the talk and talkNew reply headers
     * from this value and the barcode, so a reply is accepted only when it names this value and
     * the barcode that was queried.
     */
    private String androidID = "";
    private Vibrator vibrator = null;

    /**
     * SENT_CHANGE has the value 0, which is the what code myHandler uses to refresh the unsent and
     * sent counters. The request-code constants below record the codes that the
     * startActivityForResult calls pass as plain literals (1, 2, 3, 5, 6, 7, 8 and 10).
     * onActivityResult switches on those same numbers, so a new screen result needs a matching
     * case there.
     */
    protected static final int SENT_CHANGE = 0;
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
     * Column names of the JBZL item table, in order. Index 0 is INF1, the barcode column that
     * searchINF and searchPic query by; pictrueIndex and the label print indexes also index into
     * this array. cmdNums has one entry fewer because INF1 is always shown.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Display labels for the eleven INF columns, with the same indexes as INF. initData takes them
     * from LoginOpenHelper.serarchJBZLTitle and uses the zl_INF1 to zl_INF11 string resources when
     * that list is empty. searchINF, calibration and solvePrintBQ use them as line titles.
     */
    private String[] tatial = null;
    /**
     * One visibility flag for each of INF2 to INF11, read from the childAccount preferences under
     * the keys INF2 to INF11 with default true. searchINF and calibration show a column to a user
     * other than "01" only when its flag is set. User "01" sees every column.
     */
    private boolean[] cmdNums;

    private TextView title, tv_state, tv_gys_label_need, tv_ck_label, tv_dh_label, tv_barcode_label, tv_yrNum_lable, tv_yrNum, tv_num_label, tv_kcNum;
    private TextView tv_wc, tv_yc;
    private Button btn_send, btn_info, btn_print, btn_account, btn_edit_zl, btn_enlarge, btn_tmsc, btn_set;
    private Button btn_photo_dh, btn_photo_zl;    //拍照
    private ImageButton back, ibtn_scan, ibtn_ck, ibtn_dh, ibtn_gys, ibtn_num, ibtn_search; //扫描  编辑框后的按钮
    private EditText et_barcode, et_dh, et_jj, et_gys, et_ck, et_num;
    private ScrollView sv_info;

    /**
     * Per-scan state shared by the lookup, check and save steps. barString is the barcode after
     * optional cutting and barAllString the full scanned text when cutting is on. dhString and
     * ckString are the document and warehouse. gysBH and gysName hold the supplier picked in
     * GYSManageActivity. dhState is the document status that calibration can take from a talk
     * reply and that showdhState judges.
     */
    private String ckString = "", dhString = "", barString = "", barAllString = "", gysBH = "", gysName = "", rkNum = "", kcNum = "", jjString = "", dhState = "", YG = "";
    private String RKDH = "";
    /**
     * Duplicate-scan switch from the isReScan file. Only "1" turns on the RKDao.checkDuplicate
     * tests in solveRK, in sendOnClickListener and in the batch warehouse path of
     * ckSelectClickListener.
     */
    private String isReScan = "";
    /**
     * When this is "1" and the lookup has set isNoData, solveRK refuses the scan with the no-data
     * dialog and clears the barcode, so only items known to the item table can be saved.
     */
    private String isNoDataScan = "";
    /**
     * Price entry setting. "1" disables et_jj, and any other value enables it. solveRK and
     * infoOnClickListener send focus to the price only for "0"; otherwise they go on to the
     * quantity step or save at once. For users other than "01" with SUB_SHOW_JJ "N", the value is
     * forced to "1".
     */
    private String isSj = "";
    /**
     * Quantity lock state read from MMKV under num_lock_type, default "1". With "1" et_num stays
     * disabled and solveRK saves right after a lookup using the locked value. With "0" the field
     * stays editable and gets focus so the user confirms each quantity.
     */
    private String isNUM = "";
    /**
     * MMKV key under which the quantity lock is stored, so the lock state carries over to the next
     * time this screen opens.
     */
    private String num_lock_type = "NUM_LOCK_RK";
    /**
     * Document-number mode from the isDH file. "2" generates numbers (RK plus a timestamp or a
     * SerialDHUtil serial) and wires ibtn_dh to dhAutoClickListener. "1" and "0" pick documents
     * from MXManageActivity. Only "2" triggers the refresh prompts after printing, settlement,
     * supplier change or a new day.
     */
    private String isDH = "";
    /**
     * Warehouse input mode from IS_CK_INPUT_RK, forced to "1" when the user lacks STORE_EDIT
     * permission. "1" disables et_ck and either fixes it to SDCK_RK or, with IS_CK_SELECT_RK,
     * makes the user choose a warehouse for each barcode from online stock.
     */
    private String isCK = "";
    /**
     * The fixed stock-in warehouse, kept in the SDCK_RK file. It is rewritten whenever a warehouse
     * is chosen through request codes 3 or 8 while isCK is "1", and restored into et_ck by
     * dhAutoClickListener and initDJ.
     */
    private String SDCK_RK = "";
    /**
     * When "1", RK and solveBatch stamp records with TimeUtil.getFormatTimeSFM; any other value
     * uses TimeUtil.getFormatTime.
     */
    private String SJGS = "";
    /**
     * Thumbnail switch. "1" hides iv_zl and the enlarge button. "0" lets searchINF, searchPic and
     * calibration load the resolved picture or the placeholder. Other values hide nothing but load
     * no picture either.
     */
    private String isXSTP = "0";
    /**
     * Index into INF of the column that holds the picture file name. When it is 0, the enlarge
     * button builds the nine multi-picture paths from the barcode instead of using a stored path.
     * calibration matches it against reply field i minus 2.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Thumbnail opacity in percent, applied as alpha * 0.01f; for example 50 becomes 0.5f. A
     * non-numeric file value keeps the previous number.
     */
    private int alpha = 50;

    /**
     * "1" hides btn_tmsc, the button that fills the barcode field with a SerialDHUtil "BAR"
     * number. Any other value shows it.
     */
    private String isTMSC = "";
    private String TMQZ = "";
    private String TMWS = "";
    /**
     * Barcode length limit switch. With "0", checkParameter rejects text shorter than WS_MINI or
     * longer than WS_MAX characters. For example, limits 8 and 13 reject a 14-character scan. The
     * drawer path resets invalid limits to off, 0 and 15.
     */
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    /**
     * Weighing switch. "0" attaches ScaleStateFragment, labels the quantity as weight in red and
     * resets quantities to 0. Any other value removes the fragment and resets quantities to 1.
     */
    private String isScale = "";
    /**
     * Settlement setting. With "0" and EXPAND_ACCOUNT on, the settlement button is shown. With
     * "1", a finished print in auto-number mode may replace the document number with a new one.
     */
    private String isAccount = "";
    /**
     * Number generation style for dhAutoClickListener. "0" asks SerialDHUtil for a serial RK
     * number and aborts on failure. Any other value builds "RK" plus TimeUtil.getFormatTimeDH.
     */
    private String isLH = "";
    /**
     * Query mode. "0" reads only local tables through LOCAL_FIRST. "2" queries the server with
     * send(..., true) and treats offline or timeout as a failed scan. "1" and any other value
     * query the server and fall back to local data when it is offline or slow.
     */
    private String isLocal = "";
    /**
     * "1" hides the camera scan button and shows the barcode label in its place. Other values show
     * the button that starts CaptureActivity with request code 1.
     */
    private String isCamera = "";
    /**
     * Barcode cutting switch. With "0", checkParameter requires CutUtil.isOK on the full scan,
     * barString becomes CutUtil.getBar of it, and length and content rules apply to the full text.
     */
    private String isCUT = "";
    /**
     * Stock alert switch. "1" makes checkKCTX pass every time. Any other value compares current
     * stock plus this quantity with KCTX_RKNUM.
     */
    private String isKCTX = "";
    /**
     * Stock alert thresholds kept as text and parsed when checked. For example, stock 8 plus
     * quantity 3 against "10" gives 11 and raises the alert. The drawer path replaces a
     * non-numeric value with "10".
     */
    private String KCTX_RKNUM = "";
    private String KCTX_CKNUM = "";
    /**
     * Name of the barcode content rule, default CONTENT_FREE, passed with REGULAR_BAR to
     * RegexUtil.check_content in checkParameter. The rejection dialog names the rule and, for
     * CONTENT_CUSTOM, also shows REGULAR_BAR.
     */
    private String LIMIT_CONTENT_BAR = "";
    private String REGULAR_BAR = "";
    private String CYCLE_MODE = "";

    /**
     * ll_hide holds the header fields that btn_hide shows or hides. ll_jj wraps the price row and
     * is hidden for users other than "01" when SUB_SHOW_JJ is "N".
     */
    private LinearLayout ll_hide, ll_jj;
    private ToggleButton btn_hide;
    /**
     * Document number from the editDH intent extra. When present, it takes precedence over the
     * stored or generated numbers in initData, and checkDHRefresh skips the daily refresh prompt.
     */
    private String editDH = null;
    private TextView tv_dis, tv_cut, tv_query_data;//点击 灰色背景
    /**
     * Holds the last duplicate-warning dialog built by sendOnClickListener.
     */
    private Dialog dialogDuplicate;

    /**
     * Set by initIgnoreReScan when the user chooses to continue past a duplicate warning.
     * checkIgnoreReScan honours it only while document, supplier, warehouse and barcode still
     * equal the ignore snapshot in the next fields. It is cleared after a save or when a new
     * duplicate is found.
     */
    private boolean ignoreReScan = false;
    private String ignoreDH = "", ignoreGYS = "", ignoreCK = "", ignoreBAR = "";
    /**
     * Set by the continue buttons of the price and quantity range dialogs so that the next pass
     * through btn_send skips that one range check in RK. solveRK resets both for each new scan,
     * and RK resets them after saving.
     */
    private boolean ignorePriceRange = false, ignoreNumRange = false;//是否忽略返回数据价格区间
    /**
     * Name used for the stored photo: the barcode or document number, giving
     * PICTURE_DIR/<name>.jpg. It is a field so the delayed runnable in takeSuccess can read it
     * after the method returns.
     */
    private String tempBar = "";//临时序列号

    /**
     * ft is reused for every transaction. initView attaches all fragments at once. Later the scale
     * fragment is replaced or removed when the weighing setting changes, and the server fragment
     * is removed during settlement and put back afterwards.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private ScaleStateFragment scaleStateFragment;
    private ScanSetFragment scanSetFragment;
    /**
     * Kept so that takeSuccess can call initImage on the open dialog after a document photo has
     * been stored.
     */
    private EditDHImageDialog editDHImageDialog;
    /**
     * Detail list on tab2. refreshData(dhString) reloads it whenever the document number changes
     * or tab2 is opened.
     */
    private TabMXFragment tabMXFragment;
    private DrawerLayout mDrawerLayout;
    /**
     * iv_zl shows the item thumbnail and carries two tags read by enlargeOnClickListener:
     * tag_image_bar holds the barcode last looked up, and tag_image holds the resolved picture
     * path or null. iv_cycle marks the warehouse-then-barcode cycle mode.
     */
    private ImageView iv_zl, iv_cycle;

    /**
     * "bar" or "dh", set before the camera or gallery starts so takeSuccess knows whether to name
     * the file after the barcode or after the document number.
     */
    private String photoType = "";
    /**
     * "photo" for a camera capture, which is watermarked in takeSuccess when WATERMARK is on.
     * "select" for a gallery pick, which is always copied unchanged.
     */
    private String photoFrom = "";

    private ViewPager viewPager;

    private TabHost tabHost;
    private TabWidget tabWidget;

    private CompressConfig configHigh;//高质量压缩
    private CompressConfig configLow;//低质量压缩
    private TakePhotoOptions.Builder tBuilder;
    private CropOptions.Builder cBuilder;

    /**
     * what codes for myHandler. 8 is posted by the server TimerTask when no reply arrived in time.
     * 9 is posted by solveBarcode and infoOnClickListener in local-only mode "0".
     */
    private final int SEARCH_TIMEOUT = 8;
    private final int LOCAL_FIRST = 9;
    /**
     * Lets onResume switch to the detail tab on the first resume only, so returning from another
     * screen keeps the current tab.
     */
    private boolean isFirst = true;
    /**
     * Set by solveBarcode and consumed once by whichever lookup path finishes first: local-first,
     * offline, timeout or reply. That path resets it before calling solveRK, so one scan leads to
     * at most one save attempt. An info query leaves it false.
     */
    private boolean isSolveBarcode;//是否解码条码
    /**
     * Reset before each lookup. searchINF sets it when JBZL has no row, and calibration sets it
     * for an unknown item in mode "2". solveRK reads it when isNoDataScan is "1".
     */
    private boolean isNoData;
    /**
     * Set when the timeout message fires, so that a late reply in serverResult case 3 is ignored.
     * serverResult case 2 clears it when a new wait starts.
     */
    private boolean isTimeout;

    /**
     * 扫码状态判断:任务控制量：WAITTIME等待时间ms
     */
    private Timer timer = new Timer();
    /**
     * At most one timeout task is pending. serverResult case 2 cancels the previous task before
     * scheduling a new one, case 3 cancels it when a reply arrives in time, and onDestroy cancels
     * both the task and the timer.
     */
    private TimerTask task;

    /**
     * Main-thread handler that finishes a lookup on timeout or in local-only mode, and refreshes
     * the sent and unsent counters for what 0. Cases 10 and 11 show an HTTP result or failure in
     * the info text.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout. In strict online mode "2" the scan fails with a sound and the timeout
                // message. In other modes local stock, scanned quantity, price and item data fill
                // the screen. If checkRKDJ accepts the document, a pending scan continues into
                // solveRK.
                case SEARCH_TIMEOUT:
                    isTimeout = true;
                    if (isLocal.equals("2")) {
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ckString);
                        searchYS(barString, dhString, ckString);
                        searchJJ(dhString, barString);
                        searchINF(barString);
                        // checkRKDJ rejects a document that already has a header with another
                        // supplier. The scanned code then moves into the hint so the user can
                        // still see it, the field empties, and focus returns to the document
                        // field.
                        if (checkRKDJ(dhString, ckString, getGYSBH())) {
                            if (isSolveBarcode) {
                                isSolveBarcode = false;
                                solveRK();
                            }
                        }else {
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_dh.requestFocus();
                        }
                    }
                    break;
                // Local-only mode runs the same local lookup at once, without contacting the
                // server, and continues a pending scan the same way as the timeout case.
                case LOCAL_FIRST:
                    Log.i("RKScanActivity", "本地资料优先");
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchJJ(dhString, barString);
                    searchINF(barString);
                    if (checkRKDJ(dhString, ckString, getGYSBH())) {
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveRK();
                        }
                    }else {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_dh.requestFocus();
                    }
                    break;
                case 10:
                    String result = (String) msg.obj;
                    tv_dis.append("\n结果：" + result);
                    break;
                case 11:
                    tv_dis.append("\n获取失败，请重试！");
                    MainActivity.playLose(mContext);
                    break;
                // Reloads the upload counts and shows unsent as total minus sent. For example, 12
                // records with 9 sent shows 3 unsent and 9 sent.
                case 0://更新未传、已传数量
                    MainActivity.initSentData(mContext);
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                default:
                    break;
            }
        }
    };

    /**
     * Only a switch to tab2 matters. The document field is read again and the detail list
     * reloaded, so the list matches the number currently typed.
     */
    private TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            int index = -1;
            switch (tabId) {
                case "tab1":
                    index = 0;
                    break;
                case "tab2":
                    index = 1;
                    break;
            }
            if (index == 1) {
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
            }
        }
    };

    /**
     * Opens MXManageActivity to pick an RK document. The result returns under request code 2,
     * which fills et_dh, refreshes the detail list and loads the document header through initDJ.
     */
    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_rk_title));
            bundle.putString("mxType", "RK");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Opens GYSManageActivity. Request code 6 returns GYSBH and Name, shown as Name(GYSBH), from
     * which getGYSBH recovers the code while the text is unchanged.
     */
    private View.OnClickListener gysSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, GYSManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_gys_title));
            intent.putExtras(bundle);
            startActivityForResult(intent, 6);
        }
    };

    // 自动生成单号
    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a new document number. With isLH "0" the number comes from SerialDHUtil, and
            // a failed response only shows its message. Otherwise it is "RK" plus
            // TimeUtil.getFormatTimeDH.
            String requestCode;
            if (isLH.equals("0")) {
                SerialDHResponse response = SerialDHUtil.create(mContext, "RK");
                Log.i("RKScanActivity", response.toString());
                if (!response.isState()) {
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                requestCode = response.getData();
            } else {
                String date = TimeUtil.getFormatTimeDH();
                requestCode = "RK" + date;
            }

            et_dh.setText(requestCode);
            // Writing the number to the RKDH file lets initData and the drawer reuse it after a
            // restart instead of generating another.
            WriteReadSD.writex(requestCode, "RKDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            // A new document starts without a supplier. In fixed-warehouse mode the stored SDCK_RK
            // warehouse is restored, and tab2 is shown with the empty detail list.
            et_gys.setText("");

            //判断是否启用固定仓库
            if (isCK.trim().equals("1")) {
                SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                et_ck.setText(SDCK_RK);
            }
            tabHost.setCurrentTab(1);
        }
    };

    /**
     * Warehouse button. With IS_CK_SELECT_RK the warehouse is chosen for each barcode from online
     * stock: batch mode opens KCSearchOnlineBatchActivity after a duplicate check, and single mode
     * opens KCSearchOnlineActivity, both under request code 8. Without it, StoreManageActivity
     * returns a plain warehouse under request code 3.
     */
    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                // A barcode must already be in the field, because the stock search screens are
                // opened with it as barString.
                if (StringUtils.isEmpty(et_barcode.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();
                    String modeTip = "";
                    // Duplicate scope from RESCAN_MODE, default local. The matching rule text is
                    // put into the warning shown to the user.
                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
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
                    if (isReScan.equals("1")) {
                        // This overload checks only barcode, document and mode, because the
                        // warehouses are not known until the batch screen returns its list.
                        if (new RKDao(mContext).checkDuplicate(barString, dhString, mode)) {
                            // RESCAN_PROMPT chooses the reaction. VOICE only puts the warning
                            // above the info text and plays a sound. POP_CONTINUE offers a button
                            // to open the batch search anyway. Any other value, including the
                            // default POP, only allows cancelling, which clears the barcode into
                            // its hint.
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                                tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                                MainActivity.playRepeat(mContext);
                            } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")){
                                // 是否覆盖
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Log.i("RKScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Continuing opens the same batch search, with the
                                                // same extras, as the path without a duplicate
                                                // below.
                                                Log.i("RKScanActivity", "dialogDuplicate Positive");
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("request", 1);
                                                bundle.putString("type", "RK");
                                                bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                                                bundle.putString("barString", et_barcode.getText().toString().trim());
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 8);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            }else {
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Log.i("RKScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            }
                            // A duplicate stops here whatever the prompt style. The batch search
                            // opens only from the POP_CONTINUE dialog's continue button.
                            return;
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("type", "RK");
                    bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("titleString", getString(R.string.kc_search_online_select_title));
                    bundle.putString("barString", et_barcode.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                }
            } else {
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

    // 锁定数量
    private View.OnClickListener numLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the quantity lock. Locking needs a non-empty value that parses and passes
            // DecimalFormatUtil.outOfRange. It stores "1", keeps the value in rkNum, disables
            // et_num and returns focus to the barcode.
            if (isNUM.equals("0")) {//未锁定
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        MMKVUtil.encode(num_lock_type, "1");
                        rkNum = et_num.getText().toString().trim();
                        if (isScale.equals("0")) {
                            ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
                        } else {
                            ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                        }

                        et_num.setEnabled(false);
                        et_barcode.requestFocus();
                    }
                } catch (Exception e) {
                    // A value that does not parse, such as "1.2.3", ends here with a toast, and
                    // the lock is not set.
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {//已锁定
                MainActivity.playLose(mContext);

                // Unlocking asks for confirmation first. Confirming stores "0", sets the open-lock
                // icon and resets the quantity to 0 when weighing or 1 when counting.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setMessage(R.string.scan_dialog_num_unlock)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MMKVUtil.encode(num_lock_type, "0");
                                if (isScale.equals("0")) {
                                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                                    et_num.setText("0");
                                } else {
                                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                                    et_num.setText("1");
                                }
                                et_num.setEnabled(true);
                                // Read again inside the callback, because the confirmation runs
                                // after the outer onClick has already refreshed isNUM while the
                                // stored value was still "1".
                                isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                            }
                        })
                        .create().show();
            }
            // Refreshes isNUM from MMKV so it reflects a lock just stored. After the unlock dialog
            // opens it stays "1" until the user confirms.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };

    /**
     * Checked shows the header fields. Unchecked hides them and shows the document number in the
     * title, first putting CK001 and DH001 into empty warehouse and document fields so the hidden
     * fields hold values for the next save.
     */
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ll_hide.setVisibility(View.VISIBLE);//可见
                title.setText("入库扫描");
            } else {
                //仓库
                if (et_ck.getText().toString().trim().length() == 0) {
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }

                //单号
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText("入库单:" + dhString);
                ll_hide.setVisibility(View.GONE);//不可见
            }
        }
    };

    // 提交单据
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        // Manual save path. The steps are: validate barcode and header, check the document against
        // its saved supplier, run the duplicate check unless this exact entry was allowed, require
        // a numeric quantity, check amounts and the stock alert, then call beforeSave, which runs
        // RK.
        @Override
        public void onClick(View v) {
            tabHost.setCurrentTab(0);

            if (!checkParameter()) return;
            if (!checkRKDJ(dhString, ckString, getGYSBH())) return;

            String modeTip = "";
            String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
            switch (mode){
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

            // checkIgnoreReScan lets the second pass started from the dialog skip the check, but
            // only while document, supplier, warehouse and barcode are unchanged since the user
            // pressed continue.
            if (isReScan.equals("1") && !checkIgnoreReScan()) {
                // This overload also takes the warehouse and the RESCAN_ALL flag, so the duplicate
                // rule can include or ignore them as RKDao decides.
                if(new RKDao(mContext).checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)){
                    ignoreReScan = false;
                    Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
                    String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                    if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                        tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                        MainActivity.playRepeat(mContext);
                    } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")){

                        // 是否覆盖
                        MainActivity.playRepeat(mContext);
                        dialogDuplicate = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                .setTitle(R.string.SYS)
                                .setMessage(modeTip)
                                .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i("RKScanActivity", "dialogDuplicate Negative");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                })
                                .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i("RKScanActivity", "dialogDuplicate Positive");
                                        //忽略『重复扫描提示』
                                        initIgnoreReScan();
                                        // initIgnoreReScan records the current entry, and
                                        // performClick then re-enters this listener, which now
                                        // passes the duplicate branch and goes on to the quantity
                                        // checks.
                                        btn_send.performClick();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                    }
                                })
                                .create();
                        dialogDuplicate.show();
                    }else {
                        MainActivity.playRepeat(mContext);
                        dialogDuplicate = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                .setTitle(R.string.SYS)
                                .setMessage(modeTip)
                                .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i("RKScanActivity", "dialogDuplicate Negative");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                        et_barcode.setHint(et_barcode.getText().toString().trim());
                                        et_barcode.setText("");
                                        et_barcode.requestFocus();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                    }
                                })
                                .create();
                        dialogDuplicate.show();
                    }
                    return;
                }
            }

            // With the lock on, rkNum follows the disabled field. RK reads the field again anyway,
            // so both paths save the same number.
            if (isNUM.equals("1")) {
                rkNum = et_num.getText().toString().trim();
            }

            // Only a parse test. An empty or non-numeric quantity plays a prompt, resets the field
            // to 0 when weighing or 1 when counting, selects it and stops the save.
            try {
                Double.parseDouble(et_num.getText().toString().trim());
            } catch (Exception e) {
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_num_hint)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                if (isScale.equals("0")) {
                    et_num.setText("0");
                } else {
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                return;
            }

            if (checkNumber()) {
                // checkKCTX returns false when current stock plus this quantity exceeds
                // KCTX_RKNUM, or after its own dialog when a number does not parse. With
                // KCTX_PROMPT_POP the alert only allows cancelling; the default also offers to
                // continue into beforeSave.
                if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                    //库存提醒
                    MainActivity.playError(mContext);
                    if (MMKVUtil.decodeString("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE").equals("KCTX_PROMPT_POP")) {
                        //仅限制
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.scan_dialog_kctx_prompt)
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n"
                                        + getString(R.string.scan_dialog_kctx_rk_num) + ": " + et_num.getText().toString().trim()+ "\n"
                                        + getString(R.string.scan_dialog_kctx_higher) +": " + KCTX_RKNUM)
                                .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        ignoreReScan = false;
                                        et_barcode.requestFocus();
                                        et_barcode.setFocusableInTouchMode(true);
                                        et_barcode.selectAll();
                                    }
                                }).show();
                    } else {
                        //提醒
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.scan_dialog_kctx)
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n"
                                        + getString(R.string.scan_dialog_kctx_rk_num) + ": " + et_num.getText().toString().trim() + "\n"
                                        + getString(R.string.scan_dialog_kctx_higher) + ": " + KCTX_RKNUM)
                                .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        beforeSave();
                                    }
                                }).setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Re-enter returns focus to the barcode when the quantity is
                                // locked, and to the quantity field when it is editable.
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
                } else {
                    beforeSave();
                }
            }
        }
    };

    //查询单据信息
    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Query without saving. The input is validated and the same QUERY request as
            // solveBarcode is sent, but isSolveBarcode stays false, so the result only fills the
            // screen and does not reach solveRK.
            tabHost.setCurrentTab(0);

            if (!checkParameter()) return;

            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");

            isSolveBarcode = false;
            // Fields are joined with □ in the order barcode, warehouse, type RK, document and
            // supplier code. For example, barcode 6901, warehouse CK001, document DH001 and no
            // supplier give QUERY□6901□CK001□RK□DH001□.
            String bufString = "QUERY□" + barString + "□" + ckString + "□RK□" + dhString + "□" + getGYSBH();
            isNoData = false;
            dhState = "isOK";
            if (isLocal.equals("0")) {
                myHandler.sendEmptyMessage(LOCAL_FIRST);//本地资料优先
            } else if (isLocal.equals("1")) {
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {
                serverStateFragment.send(bufString, true);
            } else {
                serverStateFragment.send(bufString, false);
            }
            // Focus then goes to an editable price, where a locked quantity keeps its value and an
            // unlocked one is set to 1. Otherwise it goes to the barcode when locked, or to the
            // quantity with the soft keyboard shown.
            if (isSj.equals("0")) {
                et_jj.requestFocus();
                et_jj.setFocusableInTouchMode(true);
                et_jj.selectAll();

                if (!isNUM.equals("1")) {
                    et_num.setText("1");
                }
            } else {
                if (isNUM.equals("1")) {//锁定数量
                    et_barcode.requestFocus();
                } else {//未锁定
                    if (et_num.getText().toString().trim().length() == 0) {
                        if (isScale.equals("0")) {
                            et_num.setText("0");
                        } else {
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

    /**
     * Asks which printer to use. The Bluetooth choice prints the current document through
     * PrintStateFragment.printRK. The computer choice asks the server to print through sendPRINT,
     * but only when the sent count has reached the total count, meaning nothing waits for upload.
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // The dialog is held in a field so that both choice listeners can dismiss it after acting.
        AlertDialog dialog;
        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printRK(dhString, getGYSBH());
                dialog.dismiss();
            }
        };
        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, getString(R.string.mx_detail_all_upload), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    dhString = et_dh.getText().toString().trim();
                    serverStateFragment.sendPRINT("RK", dhString);
                    dialog.dismiss();
                }
            }
        };

        @Override
        public void onClick(View view) {
            View printView = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            printView.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            printView.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);

            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.dialog_select_printer))
                    .setView(printView)
                    .show();
        }
    };

    //结算事件
    private View.OnClickListener accountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A document number is required. The server fragment is removed before
            // RKSettlementActivity starts, and onActivityResult case 7 attaches it again whatever
            // the result code.
            if (et_dh.getText().toString().trim().isEmpty()){
                Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            ft=fm.beginTransaction();
            ft.remove(serverStateFragment);
            ft.commit();

            Intent intent=new Intent(mContext, RKSettlementActivity.class);
            Bundle bundle=new Bundle();

            bundle.putString("dh", et_dh.getText().toString().trim());
            bundle.putString("gys", getGYSBH());
            bundle.putString("ck", et_ck.getText().toString().trim());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空实例
            startActivityForResult(intent, 7);
        }
    };

    /**
     * The drawer holds ScanSetFragment. Opening reloads its values. Closing saves them and reads
     * most of the settings initData reads, then applies them to the views again.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int arg0) {
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {
        }

        @Override
        public void onDrawerOpened(View arg0) {
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View arg0) {
            //参数设置的保存
            SerialDHResponse responseParam = scanSetFragment.saveData();
            // Save failures only show a toast; the settings below are still read again from
            // storage.
            if (!responseParam.isState()) {
                Toast.makeText(mContext, responseParam.getMsg(), Toast.LENGTH_SHORT).show();
            }
            SerialDHResponse responseTMSC = scanSetFragment.saveDataTMSC();
            if (!responseTMSC.isState()) {
                Toast.makeText(mContext, responseTMSC.getMsg(), Toast.LENGTH_SHORT).show();
            }

            isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
            //检查数据处理方式
            isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
            setQueryDataMode(isLocal);
            //检查是否切图
            isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
            isCUT="1";
            if (isCUT.equals("0")) {
                tv_cut.setVisibility(View.VISIBLE);
            } else {
                tv_cut.setVisibility(View.GONE);
            }
            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            //检查是否忽略无资料的扫描
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
            //检查结算按钮管理
            isAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
            if (MMKVUtil.decodeBool("EXPAND_ACCOUNT",false)&&isAccount.equals("0")) {
                btn_account.setVisibility(View.VISIBLE);
            } else {
                btn_account.setVisibility(View.GONE);
            }

            //检查数量锁定
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");//获取锁定状态
            //检查是否称重模块
            String isScaleOld = isScale;
            // The old scale mode was saved just above so that a switch between weighing and
            // counting can reset a locked quantity to the new default of 0 or 1.
            isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
            // When locked, an out-of-range or unparseable value first falls back to 1, and the
            // scale-specific reset below may then replace it.
            if (isNUM.equals("1")) {
                try {
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))){
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        et_num.setText("1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    et_num.setText("1");
                }
                if (isScale.equals("0")) {
                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
                    if (!isScaleOld.equals(isScale)) {
                        et_num.setText("0");
                    }
                } else {
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    if (!isScaleOld.equals(isScale)) {
                        et_num.setText("1");
                    }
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
            // The scale fragment stays attached only in weighing mode, so scaleResult readings and
            // solveBarcode's "Send" request happen only then.
            if (isScale.equals("0")) {//使用重量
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
            //检查是否自动生成单号
            RKDH = WriteReadSD.read("RKDH", Constants.SYSTEM_DIR);
            // The old number mode is kept so that a switch into auto mode can reload supplier and
            // warehouse through initDJ for the number now shown.
            String isDHOld = isDH;
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);

            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (RKDH.trim().length() == 0) {//本地RKDH为空
                        String date = TimeUtil.getFormatTimeDH();
                        String requestCode = "RK" + date;

                        et_dh.setText(requestCode);
                        WriteReadSD.writex(requestCode, "RKDH", Constants.SYSTEM_DIR);
                    } else {//本地RKDH不为空
                        et_dh.setText(RKDH.trim());
                    }
                }

                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);

                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
                if (!isDHOld.equals(isDH)) {//单号模式改变时重置单据
                    initDJ();
                }
            }
            // Manual modes remove the auto marker and pick documents from MXManageActivity through
            // ibtn_dh instead.
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null);
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            //检查是否隐藏单号
            if (!btn_hide.isChecked()) {
                //仓库
                if (et_ck.getText().toString().trim().length() == 0) {
                    // When the header is hidden, empty warehouse and document fields fall back to
                    // CK001 and DH001, as in hideListener, and the title shows the document.
                    ckString = "CK001";
                    et_ck.setText("CK001");
                } else {
                    ckString = et_ck.getText().toString().trim();
                }
                //单号
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText("入库单:" + dhString);
            }

            //是否启用固定仓库
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_RK", "1");
            // Without STORE_EDIT permission the warehouse is treated as fixed, whatever
            // IS_CK_INPUT_RK says.
            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
                isCK = "1";
            }
            if (isCK.trim().equals("1")) {//启用固定仓库
                // Per-barcode selection. The field is emptied and disabled, and ibtn_ck opens the
                // stock search. The right-hand marker shows batch or single selection, following
                // IS_CK_BATCH_RK.
                if (MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                    et_ck.setText("");
                    et_ck.setEnabled(false);
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);

                    int drawableId;
                    if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                        drawableId = R.drawable.ic_text_pl;
                    }else {
                        drawableId = R.drawable.ic_text_dx;
                    }
                    Drawable nav_ck = getResources().getDrawable(drawableId);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null);
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                } else {
                    // Fixed warehouse. An empty field becomes CK001 and the field value is written
                    // to SDCK_RK, so a warehouse typed before locking becomes the fixed one.
                    if (et_ck.getText().toString().trim().isEmpty()) {
                        et_ck.setText("CK001");
                    }
                    WriteReadSD.writex(et_ck.getText().toString().trim(), "SDCK_RK", Constants.SYSTEM_DIR);
                    SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                    et_ck.setEnabled(false);
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);

                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null);
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                }
            } else {//未启用固定仓库
                et_ck.setEnabled(true);
                et_ck.setFocusable(true);
                et_ck.setFocusableInTouchMode(true);
                et_ck.setCompoundDrawables(null, null, null, null);

                ibtn_ck.setOnClickListener(ckSelectClickListener);
                ibtn_ck.setVisibility(View.VISIBLE);
            }
            isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
            // Users other than "01" lose the price row when SUB_SHOW_JJ is "N", and the price is
            // then treated as read-only in every later step.
            if (!SysApplication.getInstance().getYG().equals("01") && "N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ",""))) {
                isSj = "1";
                ll_jj.setVisibility(View.GONE);
            }

            if (isSj.trim().equals("1")) {
                et_jj.setEnabled(false);
            } else {
                et_jj.setEnabled(true);
            }
            //获取浏览图显示状态
            try {
                // A missing or non-numeric file value throws NumberFormatException here, and the
                // previous index is kept.
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获取浏览图透明度
            try {
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(alpha * 0.01f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //检查是否显示商品缩略图
            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
            // When thumbnails are shown, searchPic reloads the picture for the current barcode,
            // because pictrueIndex may have pointed to another column before the drawer was
            // opened.
            if (isXSTP.trim().equals("1")) {
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.GONE);
            } else {
                //获取商品照片
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }
            //检查是否生成条码
            isTMSC = WriteReadSD.read("isTMSC", Constants.SYSTEM_DIR);
            if (isTMSC.trim().equals("1")) {
                btn_tmsc.setVisibility(View.GONE);
            } else {
                btn_tmsc.setVisibility(View.VISIBLE);
            }
            //检查条码前缀
            TMQZ = WriteReadSD.read("TMQZ", Constants.SYSTEM_DIR);
            //检查条码位数
            TMWS = WriteReadSD.read("TMWS", Constants.SYSTEM_DIR);//有效数据17,15,13
            if (!TMWS.equals("17") && !TMWS.equals("15") && !TMWS.equals("13")) {
                TMWS = "17";
            }
            //检查是否位数限制
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            try {
                // Limits are checked for sense. A minimum above the maximum, such as 20 and 10, or
                // non-numeric values switch the limit off and store 0 and 15 with a warning.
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
            //是否库存提醒
            isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
            KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
            KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
            // An unparseable threshold is replaced with "10", in storage and in the field.
            try {
                Double.parseDouble(KCTX_RKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                KCTX_RKNUM = "10";
                WriteReadSD.writex("10", "KCTX_RKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }
            try {
                Double.parseDouble(KCTX_CKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                KCTX_CKNUM = "10";
                WriteReadSD.writex("10", "KCTX_CKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }

            //是否周转
            if (MMKVUtil.decodeBool("EXPAND_CYCLE",false) && MMKVUtil.decodeString("CYCLE_MODE","CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
                // The cycle icon is shown only with EXPAND_CYCLE and CYCLE_MODE_CK_BAR, the same
                // condition under which RK clears the warehouse and focuses it after each save.
                iv_cycle.setVisibility(View.VISIBLE);
            } else {
                iv_cycle.setVisibility(View.GONE);
            }

            // 供应商加*
            if (MMKVUtil.decodeBool("NEED_GYS", false)){
                tv_gys_label_need.setVisibility(View.VISIBLE);
            }else {
                tv_gys_label_need.setVisibility(View.GONE);
            }

            //延时0.2s做判断焦点
            myHandler.postDelayed(new Runnable() {
                // After 200 ms, focus goes to the barcode if no input field has it, or if the
                // focused warehouse, price or quantity field has just been disabled by the new
                // settings.
                @Override
                public void run() {
                    //打开参数设置后焦点
                    if (!et_dh.isFocused() && !et_gys.isFocused() && !et_ck.isFocused() && !et_barcode.isFocused() && !et_jj.isFocused() && !et_num.isFocused()) {
                        et_barcode.requestFocus();
                    } else if ((et_ck.isFocused() && !et_ck.isEnabled()) || (et_jj.isFocused() && !et_jj.isEnabled()) || (et_num.isFocused() && !et_num.isEnabled())) {
                        et_barcode.requestFocus();
                    }
                }
            }, 200);
        }
    };
    //放大浏览图
    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With pictrueIndex 0, pictures are found by barcode. PicFileCheck.solveFileName of
            // the tagged barcode, plus the suffixes @多图2 to @多图9, gives nine candidate paths for
            // ShowPictureMultiple, which returns under request code 10 to reload the thumbnail.
            // Otherwise the stored tag_image path opens ShowPicture.
            if (pictrueIndex == 0) {
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();

                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图2"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图3"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图4"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图5"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图6"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图7"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图8"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename+"@多图9"));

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
                    //传递图片路径
                    Intent intent = new Intent(mContext, ShowPicture.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        }
    };

    private View.OnClickListener tmscOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gets a serial barcode from SerialDHUtil. The appended carriage return makes the
            // barcode field's watcher treat it like a scanner's Enter, so it is processed at once.
            SerialDHResponse response = SerialDHUtil.create(mContext, "BAR");
            Log.i("RKScanActivity", response.toString());
            if (!response.isState()) {
                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                return;
            }
            String temp = response.getData();

            String tm = temp + "\r";
            et_barcode.setText(tm);
        }
    };

    /**
     * On a line break in the text, the first \n (or else \r) is deleted, the scan sound plays and
     * solveBarcode runs. Text that is only whitespace is cleared.
     */
    private TextWatcher barWatcher = new TextWatcher() {
        String NowBarstr = "";
        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if (((i = NowBarstr.indexOf("\n")) > -1) || ((i = NowBarstr.indexOf("\r")) > -1)) {
                    // Deleting the break runs this watcher again. That nested pass finds no break
                    // and does nothing more, so solveBarcode runs once.
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    solveBarcode();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };

    /**
     * Label settings loaded by initPrintBQ: the copy count from PrintDao, the isPrint mode string
     * and four INF indexes, each set to -1 when outside 0 to 10. isInitPrintBQ stops them being
     * loaded a second time.
     */
    int printcount;
    String priString;
    int print1;
    int print2;
    int print3;
    int print4;
    boolean isInitPrintBQ;

    /**
     * what codes for myHandler2, posted from okhttpRequest's background callbacks.
     */
    private final int HTTP_SUCCESS = 10;
    private final int HTTP_FAIL = 11;
    private final int HTTP_CODE = 12;

    /**
     * Shows HTTP results in the info text on the main thread. A failure and a non-success status
     * code also play the failure sound.
     */
    private Handler myHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HTTP_SUCCESS:
                    String result = (String) msg.obj;
                    tv_dis.append("\n结果：" + result);
                    break;
                case HTTP_FAIL:
                    tv_dis.append("\n获取失败，请重试！");
                    MainActivity.playLose(mContext);
                    break;
                case HTTP_CODE:
                    String code = (String) msg.obj;
                    tv_dis.append("\n状态码：" + code);
                    MainActivity.playLose(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Text held by speakCachePlay until the stock figure is added, so item data and stock are
     * spoken as one phrase.
     */
    private String speakCache = "";

    public RKScanActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_scan);
        // The call order matters. Views must exist before initData writes settings into them,
        // initDJ needs et_dh as initData filled it, and checkDHRefresh reads isDH and editDH set
        // by initData.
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
        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));

        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

        // The tab host is set up by hand: tab1 shows item details and tab2 the document's detail
        // list in TabMXFragment. setCurrentTab(0) here does not refresh the list; onResume later
        // switches to tab2.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.scan_goods_detail)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.scan_invoice_detail)).setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(tabListener);
        tabHost.setCurrentTab(0);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is locked closed, so a swipe cannot open it. Only btn_set opens it, after the
        // permission check in onClick.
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
        // Each input field gets one listener object that handles text changes, hardware Enter and
        // IME actions. All of them lead to forward with that field's id.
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
        // The price field allows 4 decimal places; et_num uses the default of 2.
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

        // All fragments are added in one transaction. initData may remove the scale fragment again
        // straight after, when weighing is off.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        //tab的fragment
        tabMXFragment = new TabMXFragment();
        Bundle data = new Bundle();
        data.putString("TYPE", "RK");
        data.putString("FROM", "ScanActivity");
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
        ft.commit();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    private void initData() {
        // Loads every screen setting and applies it to the views. drawerListener.onDrawerClosed
        // repeats most of this after the settings are edited, so a new setting usually has to be
        // handled in both places.
        androidID = log.androidID;

        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        isAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
        //是否显示结账按钮
        if (MMKVUtil.decodeBool("EXPAND_ACCOUNT", false) && isAccount.equals("0")) {
            btn_account.setVisibility(View.VISIBLE);
        } else {
            btn_account.setVisibility(View.GONE);
        }
        // 权限-供应商修改
        if(!SysApplication.getInstance().checkUser("GYS_EDIT",false)){
            // Without GYS_EDIT permission the supplier cannot be typed; the picker on ibtn_gys is
            // still wired.
            et_gys.setEnabled(false);
        }
        //是否显示数量锁定
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            ibtn_num.setVisibility(View.VISIBLE);
        } else {
            ibtn_num.setVisibility(View.INVISIBLE);
        }
        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
        // Both lock states start the quantity at 0 for weighing or 1 for counting; only the icon
        // and whether et_num can be edited differ.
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
        //是否启用电子称
        if (isScale.equals("0")) {
            ft = fm.beginTransaction();
            ft.replace(R.id.content_scale, scaleStateFragment);
            ft.commit();
            //启用电子称时，数量提示内容为：称重
            tv_num_label.setText(R.string.scan_weight);
            //启用电子称时，数量内容颜色为：红
            et_num.setTextColor(Color.parseColor("#FF0000"));
        } else {
            ft = fm.beginTransaction();
            ft.remove(scaleStateFragment);
            ft.commit();
            //未启用电子称时，数量提示内容为：数量
            tv_num_label.setText(R.string.scan_num);
            //未启用电子称时，数量内容颜色为：黑
            et_num.setTextColor(Color.parseColor("#000000"));
        }

        //获取传递过来的数值
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            //编辑单据的单号
            editDH = bundle.getString("editDH");
        }

        //上次的入库单号
        RKDH = WriteReadSD.read("RKDH", Constants.SYSTEM_DIR);
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        //单号是否自动生成
        if (isDH.trim().equals("2")) {
            // Auto mode uses the edit document first, then the stored RKDH, and otherwise
            // generates a new RK-plus-time number and stores it.
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (RKDH.trim().length() == 0) {
                String date = TimeUtil.getFormatTimeDH();
                String dhString = "RK" + date;
                et_dh.setText(dhString);
                WriteReadSD.writex(dhString, "RKDH", Constants.SYSTEM_DIR);
            } else {
                et_dh.setText(RKDH.trim());
            }
            Drawable drawable = getResources().getDrawable(R.drawable.ic_text_zd);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, drawable, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        } else if (isDH.trim().equals("1")) {
            // Manual modes start from the document saved to SharedPreferences in onDestroy, or
            // DH001 when none is stored. Only mode "1" gives precedence to editDH.
            String RKDHstr = (String) SPUtil.get(mContext, "RKDH", "");
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (RKDHstr != null && RKDHstr.trim().length() > 0) {
                et_dh.setText(RKDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        } else if (isDH.trim().equals("0")) {
            String RKDHstr = (String) SPUtil.get(mContext, "RKDH", "");
            if (RKDHstr != null && RKDHstr.trim().length() > 0) {
                et_dh.setText(RKDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }
        //仓库输入方式
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_RK", "1");
        //权限-仓库修改
        if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
            isCK = "1";
        }
        //锁定的入库仓库
        SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
        // Fixed warehouse without per-barcode selection. An empty field takes SDCK_RK as stored;
        // unlike the drawer path, nothing is written back here.
        if (isCK.trim().equals("1")) {
            //是否选择仓库
            if (MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                et_ck.setText("");
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable drawable;
                if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                    drawable = getResources().getDrawable(R.drawable.ic_text_pl);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_text_dx);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, drawable, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            } else {
                if (et_ck.getText().toString().trim().isEmpty()) {
                    et_ck.setText(SDCK_RK);
                }
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_text_sd);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, drawable, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            }
        } else {
            // Free warehouse input always starts at CK001.
            et_ck.setText("CK001");
            et_ck.setEnabled(true);
            et_ck.setFocusable(true);
            et_ck.setFocusableInTouchMode(true);
            et_ck.setCompoundDrawables(null, null, null, null);
            ibtn_ck.setOnClickListener(ckSelectClickListener);
            ibtn_ck.setVisibility(View.VISIBLE);
        }

        // Read before the permission override below, which can force it to "1" for users who may
        // not see prices.
        isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);

        // 非"01"用户且设置为不显示进价时，隐藏进价输入框
        if (!SysApplication.getInstance().getYG().equals("01") && "N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ", ""))) {
            isSj = "1";
            ll_jj.setVisibility(View.GONE);
        }
        //进价输入框是否只读
        if (isSj.trim().equals("1")) {
            et_jj.setText("0.00");
            et_jj.setEnabled(false);
        } else {
            et_jj.setText("0.00");
            et_jj.setEnabled(true);
        }
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        //是否显示图片
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.GONE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }
        try {
            //图片索引
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //透明值
            alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
            iv_zl.setAlpha(alpha * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isTMSC = WriteReadSD.read("isTMSC", Constants.SYSTEM_DIR);
        if (isTMSC.trim().equals("1")) {
            btn_tmsc.setVisibility(View.GONE);
        } else {
            btn_tmsc.setVisibility(View.VISIBLE);
        }
        //条码前缀
        TMQZ = WriteReadSD.read("TMQZ", Constants.SYSTEM_DIR);
        //条码位数，只允许17、15、13，否则取17
        TMWS = WriteReadSD.read("TMWS", Constants.SYSTEM_DIR);
        if (!TMWS.equals("17") && !TMWS.equals("15") && !TMWS.equals("13")) {
            TMWS = "17";
        }
        //是否限制位数
        isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
        //最小位数
        WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
        //最大位数
        WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
        //是否提示库存
        isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
        //提示库存-数额
        KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
        KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
        isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
        //是否读取本地商品信息
        isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
        // Shows the red local-only or green online-only badge next to the state text.
        setQueryDataMode(isLocal);
        //是否使用摄像头扫码
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
        // Only "1" hides the camera button; any other value, including an empty file, shows it.
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(View.GONE);
            tv_barcode_label.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.VISIBLE);
            tv_barcode_label.setVisibility(View.GONE);
        }

        //是否启动截取条码
        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
        isCUT = "1";
        if (isCUT.equals("0")) {
            tv_cut.setVisibility(View.VISIBLE);
        } else {
            tv_cut.setVisibility(View.GONE);
        }

        SharedPreferences spf = this.getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // cmdNums has ten entries, for INF2 to INF11, read under the keys INF2 to INF11 with
        // default true, so a new account sees every column.
        cmdNums = new boolean[INF.length - 1];

        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[(i + 1)], true);
        }

        // userName "01" sees every column in searchINF and calibration, whatever cmdNums holds.
        userName = spf.getString("UserName", "01");
        ArrayList<String> jbzlTitles = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        int num = jbzlTitles.size();
        if (num > 0) {
            tatial = new String[num];
            tatial = jbzlTitles.toArray(tatial);
        } else {
            tatial = new String[]{
                    getString(R.string.zl_INF1),
                    getString(R.string.zl_INF2),
                    getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4),
                    getString(R.string.zl_INF5),
                    getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7),
                    getString(R.string.zl_INF8),
                    getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10),
                    getString(R.string.zl_INF11)};
        }

        // Barcode content rule and its pattern, both from MMKV with defaults. checkParameter
        // applies them to every scan.
        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");

        if (MMKVUtil.decodeBool("NEED_GYS", false)) {
            tv_gys_label_need.setVisibility(View.VISIBLE);
        } else {
            tv_gys_label_need.setVisibility(View.GONE);
        }

    }

    private void initDJ() {
        Log.i("RKScanActivity", "initDJ");
        // Loads the header of the current document from RKDJ with state "0". When the document has
        // no header, the fields stay as they are.
        dhString = et_dh.getText().toString().trim();

        Log.i("RKScanActivity", "initDJ dhString:" + dhString);
        Map<String, String> map = new RKDJDao(mContext).query(dhString, "0");

        if (map == null) {
            Log.i("RKScanActivity", "initDJ null");
            return;
        }

        if (map.get("GYSBH") != null) {
            et_gys.setText(map.get("GYSBH"));
            // The supplier is shown as Name(code) only when GYSDao knows a name for the code;
            // otherwise the raw code from the header stays in the field.
            Map<String, String> map1 = new GYSDao(mContext).query(map.get("GYSBH"));
            if (map1.get("Name") != null) {
                gysBH = map1.get("GYSBH");
                gysName = map1.get("Name");
                et_gys.setText(gysName + "(" + gysBH + ")");
            }
        } else {
            et_gys.setText("");
        }

        // The header's warehouse is used only when warehouses are not chosen per barcode. A header
        // without a warehouse restores SDCK_RK in fixed mode.
        if (!MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
            if (map.get("CK") != null) {
                ckString = map.get("CK");
                et_ck.setText(map.get("CK"));
            } else {
                if (isCK.trim().equals("1")) {
                    SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                    et_ck.setText(SDCK_RK);
                }
            }
        }
    }

    private void initCycle() {
        // In warehouse-then-barcode cycle mode, an editable warehouse field is cleared and focused
        // first. A fixed warehouse, or any other mode, starts on the barcode.
        iv_cycle = findViewById(R.id.iv_cycle);
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false)
                && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
            iv_cycle.setVisibility(View.VISIBLE);
            if (isCK.trim().equals("1")) {
                et_barcode.requestFocus();
                et_barcode.selectAll();
            } else {
                et_ck.setText("");
                et_ck.requestFocus();
                et_ck.selectAll();
            }
        } else {
            iv_cycle.setVisibility(View.GONE);
            et_barcode.requestFocus();
            et_barcode.selectAll();
        }
    }

    @Override
    protected void onResume() {
        Log.i("RKScanActivity", "onResume");
        super.onResume();
        // Showing tab2 on the first resume fires tabListener, which loads the detail list of the
        // initial document.
        if (isFirst) {
            isFirst = false;
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("RKScanActivity", "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
        // Request codes are the plain numbers passed at the matching startActivityForResult calls.
        switch (requestCode) {
            // A barcode scanned by camera or picked in ZLManageActivity. In per-barcode warehouse
            // mode the warehouse picker opens first, and its code 8 result calls solveBarcode.
            // Otherwise the code is processed at once.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                        et_barcode.selectAll();
                        ibtn_ck.performClick();
                        return;
                    }
                    solveBarcode();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_dh.setText(result);
                    dhString = et_dh.getText().toString().trim();
                    if (tabHost.getCurrentTab() == 1) {
                        tabMXFragment.refreshData(dhString);
                    } else {

                        tabHost.setCurrentTab(1);
                    }
                    // initDJ loads supplier and warehouse of the chosen document.
                    initDJ();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_ck.setText(result);
                    // A picked warehouse becomes the stored fixed warehouse while the warehouse is
                    // locked.
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(result, "SDCK_RK", Constants.SYSTEM_DIR);
                        SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                    }
                }
                break;
            // Item data was edited in ZLDetailActivity. The returned barcode is shown again with
            // local stock, scanned quantity, price and fields. Any other result only reloads the
            // picture.
            case 5:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    et_barcode.selectAll();

                    if (et_jj.isEnabled()) {
                        et_jj.requestFocus();
                    }
                    if (!et_jj.isEnabled()) {
                        if (et_num.isEnabled()) {
                            et_num.requestFocus();
                        }
                    }

                    if (isCUT.equals("0")) {
                        barAllString = result;
                        barString = CutUtil.getBar(result);
                    } else {
                        barString = result;
                    }

                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchJJ(dhString, barString);
                    searchINF(barString);
                } else {
                    searchPic(barString);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // In auto mode a new supplier first starts a new document number, because
                    // checkRKDJ rejects a document that already has another supplier.
                    if (isDH.equals("2")) {
                        ibtn_dh.performClick();
                        Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_LONG).show();
                    }
                    Bundle bundle = data.getExtras();
                    gysBH = bundle.getString("GYSBH");
                    gysName = bundle.getString("Name");

                    et_gys.setText(gysName + "(" + gysBH + ")");
                }
                break;
            case 7:
                Log.e("RKScanActivity", "onActivityResult ACCOUNT " + resultCode);
                // The server fragment removed by accountOnClickListener is attached again,
                // whatever the settlement result.
                ft = fm.beginTransaction();
                ft.replace(R.id.content_server, serverStateFragment);
                ft.commit();
                if (resultCode == RESULT_OK) {
                    myHandler.sendEmptyMessageAtTime(0, 200);

                    if (isDH.equals("2")) {
                        new AlertDialog
                                .Builder(mContext)
                                .setTitle(R.string.sys_prompt)
                                .setMessage(R.string.scan_dialog_settlement)
                                .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ibtn_dh.performClick();
                                        Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton(R.string.sys_cancel, null)
                                .show();
                    }

                } else if (resultCode == 0) {
                    myHandler.sendEmptyMessageAtTime(0, 200);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
            case 8:
                // Code 8 comes from the stock search screens. A single selection returns a store
                // and continues with solveBarcode. A batch returns a price and a list of store and
                // quantity entries, which solveBatch saves.
                if (resultCode == RESULT_OK) {
                    String store = data.getExtras().getString("store");
                    if (StringUtils.isNotEmpty(store)) {
                        et_ck.setText(store);
                        Toast.makeText(mContext, "选择的仓库：" + store, Toast.LENGTH_SHORT).show();

                        if (isCK.equals("1")) {
                            WriteReadSD.writex(store, "SDCK_RK", Constants.SYSTEM_DIR);
                            SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                        }
                        solveBarcode();
                    } else {
                        String price = data.getStringExtra("price");
                        List<KcBatchDto> kcBatchDtos = data.getParcelableArrayListExtra("list");
                        for (KcBatchDto kcBatchDto : kcBatchDtos) {
                            Log.i("RKScanActivity", kcBatchDto.toString());
                        }
                        solveBatch(kcBatchDtos, price);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_search://查询条码
                Intent intent = new Intent();
                intent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.ibtn_scan://扫描条码
                Intent new_intent = new Intent();
                new_intent.setClass(mContext, CaptureActivity.class);
                new_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(new_intent, 1);
                break;
            case R.id.btn_edit_zl:
                if (! SysApplication.getInstance().checkUser("ZL_EDIT",true)){
                    return;
                }
                Intent intent_xgzl = new Intent();
                intent_xgzl.setClass(mContext, ZLDetailActivity.class);
                intent_xgzl.putExtra("mode",  3);
                intent_xgzl.putExtra("SelectINF1",  barString);
                startActivityForResult(intent_xgzl, 5);
                break;
            case R.id.btn_set:
                // User "01" may always open the settings drawer; other users need the
                // MENU_SCAN_SETTINGS menu permission.
                if (SysApplication.getInstance().getYG().equals( "01" )) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else if (MenuUtil.getMenuPermissions( "MENU_SCAN_SETTINGS" )) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    Toast.makeText(mContext, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_photo_dh:
                Bundle bundle_tp = new Bundle();
                bundle_tp.putString("dh", dhString);
                editDHImageDialog = new EditDHImageDialog();
                editDHImageDialog.setArguments(bundle_tp);
                editDHImageDialog.show(getSupportFragmentManager(), "dialog_dhimage");
                break;
            case R.id.btn_photo_zl:
                if (! SysApplication.getInstance().checkUser("ZL_EDIT",true)){
                    return;
                }
                // photoType and photoFrom tell takeSuccess how to name and process the file. The
                // capture goes to a file in CACHE_DIR named by the current time.
                photoType = "bar";
                photoFrom = "photo";
                initTakePhoto();
                // A barcode in the field or from the last scan is required, because takeSuccess
                // names the picture after it.
                if (StringUtils.isEmpty(barString) && StringUtils.isEmpty(et_barcode.getText().toString())){
                    Toast.makeText(mContext, R.string.BAR, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file_bar = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                if (!file_bar.getParentFile().exists()) {
                    file_bar.getParentFile().mkdirs();
                }
                Uri imageUri_bar = Uri.fromFile(file_bar);
                takePhoto.onPickFromCapture(imageUri_bar);
                break;
            default:
                break;
        }
    }

    @Override
    public void editDHImageResult(int position, String fileList) {
        // Callback from EditDHImageDialog. Position 0 takes a document photo with the camera, and
        // 1 picks one from the gallery. Both need a document number.
        switch (position) {
            case 0:
                photoType = "dh";
                photoFrom = "photo";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())){
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }else {
                    File file_dh = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file_dh.getParentFile().exists()) {
                        file_dh.getParentFile().mkdirs();
                    }
                    Uri imageUri_dh = Uri.fromFile(file_dh);
                    takePhoto.onPickFromCapture(imageUri_dh);
                }
                break;
            case 1:
                photoType = "dh";
                photoFrom = "select";
                initTakePhoto();
                if (StringUtils.isEmpty(dhString) && StringUtils.isEmpty(et_dh.getText().toString())){
                    Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                }else {
                    File file_dh = new File(Constants.CACHE_DIR, "/" + System.currentTimeMillis() + ".jpg");
                    if (!file_dh.getParentFile().exists()) {
                        file_dh.getParentFile().mkdirs();
                    }
                    Uri.fromFile(file_dh);
                    takePhoto.onPickFromGallery();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i("RKScanActivity", "takeSuccess compress：" + result.getImage().getCompressPath());
        Log.i("RKScanActivity", "takeSuccess original：" + result.getImage().getOriginalPath());
        // Uses the compressed file unless PICTURE_QUALITY_ORIGINAL is set. The image is stored as
        // PICTURE_DIR/<barcode or document>.jpg, watermarked with the code and time when taken by
        // camera with WATERMARK on, and copied otherwise.
        String oldPath = result.getImage().getCompressPath();
        String imageQuality = MMKVUtil.decodeString("PICTURE_QUALITY","PICTURE_QUALITY_LOW");
        if( "PICTURE_QUALITY_ORIGINAL".equals(imageQuality)){
            oldPath = result.getImage().getOriginalPath();
        }
        tempBar = "";
        String text = "";
        switch (photoType) {
            case "bar":
                if (!StringUtils.isEmpty(et_barcode.getText().toString())) {
                    tempBar = et_barcode.getText().toString();
                } else if (!StringUtils.isEmpty(barString)){
                    tempBar = barString;
                } else {
                    return;
                }
                text = "条码: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            case "dh":
                if (!StringUtils.isEmpty(et_dh.getText().toString())) {
                    tempBar = et_dh.getText().toString();
                } else if (!StringUtils.isEmpty(dhString)){
                    tempBar = dhString;
                } else {
                    return;
                }
                text = "单号: " + tempBar + "\n" + "时间: " + TimeUtil.getFormatTimeSFM();
                break;
            default:
                break;
        }
        String newPath = Constants.PICTURE_DIR + "/" + tempBar + ".jpg";
        if (photoFrom.equals("photo") && MMKVUtil.decodeBool("WATERMARK", false)) {
            if(WaterMaskUtil.saveWaterMask(mContext, 0, text, oldPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                // A barcode photo for an unknown item creates an empty JBZL row, so searchINF then
                // finds the item and its picture. A document photo creates nothing.
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        default:
                            break;
                    }
                }
                // After 500 ms, the barcode case shows item data and the thumbnail again through
                // searchINF, and the document case reloads the dialog's images.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if (editDHImageDialog != null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },500);
            }
        } else {
            //复制图片到指定文件夹并重命名
            if (FileUtil.copyFile(oldPath, newPath)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(tempBar);
                if (jbzl == null) {
                    switch (photoType) {
                        case "bar":
                            zlDao.insertOrUpdate(tempBar, "", "", "", "", "", "", "", "", "", "");
                            break;
                        default:
                            break;
                    }
                }
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (photoType) {
                            case "bar":
                                searchINF(tempBar);
                                break;
                            case "dh":
                                if (editDHImageDialog != null) {
                                    editDHImageDialog.initImage(dhString);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },500);
            }
        }
    }

    /**
     * 拍照
     */
    private void initTakePhoto() {
        // Built again before each capture so the current PICTURE_QUALITY is used. Unknown values
        // fall back to the low profile, and ORIGINAL leaves compression off.
        takePhoto = getTakePhoto();
        //超过此大小压缩
        configLow = new CompressConfig.Builder().create();
        configLow.setMaxSize(200*1024);//限制200KB
        configLow.setMaxPixel(1280);//最大像素为1280
        configLow.enablePixelCompress(true);//是否开启像素压缩
        configLow.enableQualityCompress(true);//是否开启质量压缩
        configLow.enableReserveRaw(false);//是否保存原图

        configHigh = new CompressConfig.Builder().create();
        configHigh.setMaxSize(1536 * 1024);//限制1.5MB
        configHigh.setMaxPixel(2048);//最大像素为2048
        configHigh.enablePixelCompress(true);//是否开启像素压缩
        configHigh.enableQualityCompress(true);//是否开启质量压缩
        configHigh.enableReserveRaw(false);//是否保存原图

        String imageQuality = MMKVUtil.decodeString("PICTURE_QUALITY","PICTURE_QUALITY_LOW");
        if( "PICTURE_QUALITY_LOW".equals(imageQuality)){
            takePhoto.onEnableCompress(configLow, true);//是否显示压缩进度条
        } else if( "PICTURE_QUALITY_HIGH".equals(imageQuality)){
            takePhoto.onEnableCompress(configHigh, true);//是否显示压缩进度条
        } else if( "PICTURE_QUALITY_ORIGINAL".equals(imageQuality)){
            //原图不压缩
        }else {
            takePhoto.onEnableCompress(configLow, true);//是否显示压缩进度条
        }
        tBuilder = new TakePhotoOptions.Builder();
        tBuilder.setWithOwnGallery(false);//自带的选择图片
        tBuilder.setCorrectImage(true);//矫正拍照角度
        takePhoto.setTakePhotoOptions(tBuilder.create());
        cBuilder = new CropOptions.Builder();
        cBuilder.setAspectX(800).setAspectY(800);//1:1裁切
        cBuilder.setOutputX(800).setOutputY(800);//输出的结果图片宽高
        cBuilder.setWithOwnCrop(true);//是否用TakePhoto的裁剪
    }

    /**
     * 检查条码是否为空，是否符合位数及内容限制，截取获得条码内容
     * @return true:可继续操作下一步  false:不可继续操作下一步
     */
    private boolean checkParameter() {
        //条码(为空的情况下不允许执行)
        if(! this.et_barcode.getText().toString().trim().equals( "" )){
            // On success barString, ckString and dhString are set for the lookup that follows.
            // Each rejection returns false; most also clear the barcode into its hint and play an
            // error sound.
            barAllString = "";
            if(isCUT.equals("0")){//截取开启
                // With cutting on, a scan that CutUtil.isOK rejects is refused before any other
                // check, and the cut label shows the error.
                barAllString = this.et_barcode.getText().toString().trim();
                //判断是否是符合模板的二维码
                if(!CutUtil.isOK(barAllString)){
                    this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                    this.et_barcode.setText("");
                    this.et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                    this.tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                    MainActivity.playError(mContext);
                    return false;
                }
                this.barString = CutUtil.getBar(barAllString);
                this.tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
            }else{//截取关闭
                this.barString = this.et_barcode.getText().toString().trim();
            }
            // Picture tags are cleared so that the previous item's picture is not shown or
            // enlarged for this barcode.
            iv_zl.setTag(R.id.tag_image, null);
            iv_zl.setTag(R.id.tag_image_bar, null);
            // Length and content rules apply to the full scan when cutting is on, and to the
            // barcode itself otherwise.
            String checkStr;//条码验证字符串
            if(isCUT.equals("0")) {
                checkStr = barAllString;
            }else{
                checkStr = barString;
            }
            if(isWSXZ.equals("0")){
                // For example, WS_MINI 8 and WS_MAX 13 reject a 7-character or 14-character code
                // and accept 8 to 13 characters.
                if (checkStr.length() < Integer.parseInt(WS_MINI) || checkStr.length() > Integer.parseInt(WS_MAX)) {
                    this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                    this.et_barcode.setText("");
                    this.et_barcode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                    MainActivity.playBarLenght(mContext);
                    return false;
                }
            }
            //内容限制
            if(! RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, checkStr)){
                this.et_barcode.setHint(this.et_barcode.getText().toString().trim());
                this.et_barcode.setText("");
                this.et_barcode.requestFocus();
                // The dialog names the active content rule. For CONTENT_CUSTOM it also shows the
                // pattern, and it says where the setting can be changed.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("条码录入限制：");
                switch (LIMIT_CONTENT_BAR){
                    case "CONTENT_NUM":
                        stringBuffer.append(getString(R.string.CONTENT_NUM));
                        break;
                    case "CONTENT_EN":
                        stringBuffer.append(getString(R.string.CONTENT_EN));
                        break;
                    case "CONTENT_NUM_OR_EN":
                        stringBuffer.append(getString(R.string.CONTENT_NUM_OR_EN));
                        break;
                    case "CONTENT_CUSTOM":
                        stringBuffer.append(getString(R.string.CONTENT_CUSTOM));
                        stringBuffer.append("\n" + REGULAR_BAR);//追加自定义正则
                        break;
                    default:
                        break;
                }
                stringBuffer.append("\n");
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(4, 4, 4, 4);
                TextView textView_A = new TextView(mContext);
                textView_A.setTextSize(20f);
                textView_A.setText(stringBuffer.toString());
                TextView textView_B = new TextView(mContext);
                textView_B.setTextColor(getResources().getColor(R.color.red));
                textView_B.setText("修改设置请到: 我的-扫描设置-条码录入限制");
                ll.addView(textView_A);
                ll.addView(textView_B);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setIcon(R.drawable.login_error_icon).setView(ll)
                        .setPositiveButton(R.string.sys_confirm, null)
                        .show();
                MainActivity.playError(mContext);
                return false;
            }
            //输入规则验证通过以后再进行下列操作
            //仓库
            if (this.et_ck.getText().toString().trim().length()==0) {
                this.ckString = "CK001";
                this.et_ck.setText("CK001");
            }else{
                this.ckString = this.et_ck.getText().toString().trim();
            }
            //单号
            if (this.et_dh.getText().toString().trim().length()==0) {
                this.dhString = "DH001";
                this.et_dh.setText("DH001");
            }else{
                this.dhString = this.et_dh.getText().toString().trim();
            }
            // Header values longer than LimitMaxUtil's limits fail. The toast and refocus run 500
            // ms later through myHandler.
            if(this.dhString.length() > LimitMaxUtil.getDH()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(et_dh.isEnabled()){
                            et_dh.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
            //供应商
            String checkStr_gys = getGYSBH();
            if(checkStr_gys.length() > LimitMaxUtil.getGYS()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_gys.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_gys_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
            if(this.ckString.length() > LimitMaxUtil.getCK()){
                MainActivity.playError(mContext);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(et_ck.isEnabled()){
                            et_ck.requestFocus();
                        }
                        Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                    }
                },500);
                return false;
            }
        }else{
            //提示输入条码信息
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 判断箱数单位价数金额是否超出范围
     */
    private boolean checkNumber(){
        // Price, quantity and their product must each pass DecimalFormatUtil.outOfRange. A value
        // that does not parse skips its own check, and the product check is skipped if either
        // fails. For example, price 2.5 and quantity 4 test 10.
        try{
            Double jj = Double.parseDouble(et_jj.getText().toString().trim());//单价
            if(DecimalFormatUtil.outOfRange(jj)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_price_too_big)//单价超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_jj.requestFocus();
                et_jj.selectAll();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Double num = Double.parseDouble(et_num.getText().toString().trim());//箱数
            if(DecimalFormatUtil.outOfRange(num)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)//数量超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_num.requestFocus();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Double jj = Double.parseDouble(et_jj.getText().toString().trim());//单价
            Double num = Double.parseDouble(et_num.getText().toString().trim());//箱数
            Double je = DoubleUtils.mul(jj, num);//金额
            if(DecimalFormatUtil.outOfRange(je)){
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_Subtotal_too_big)//金额超出范围，请重新录入
                        .setPositiveButton(R.string.S, null)
                        .create()
                        .show();
                MainActivity.playError(mContext);
                et_jj.requestFocus();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 库存调项验证
     * @param kc 现库存
     * @param xsl 箱数
     */
    private boolean checkKCTX(String kc, String xsl) {
        // For example, stock 8, quantity 3 and KCTX_RKNUM "10" give 11 > 10 and false. Stock 7
        // gives exactly 10 and passes, because only a sum above the threshold fails.
        if (isKCTX.equals("1")) {//库存调项关闭
            return true;
        }else{//库存调项开启
            double nowStock;//现库存
            double thisCount;//此次入库数量
            try {
                nowStock = Double.parseDouble(kc);
                thisCount = Double.parseDouble(xsl);
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)//当前库存或箱数录入有误
                        .setPositiveButton(R.string.S, null).show();
                return false;
            }
            double maxThisCount = Double.parseDouble(KCTX_RKNUM);//调项最大值
            if ((nowStock + thisCount) > maxThisCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理条码
     */
    private void solveBarcode() {
        // Starts a scan. Stock, scanned quantity and price are reset with warning colours, the
        // input is validated, item data is spoken if enabled, and the barcode is looked up locally
        // (LOCAL_FIRST) or through the server fragment. myHandler or serverResult then calls
        // solveRK, because isSolveBarcode is set.
        tabHost.setCurrentTab(0);
        tv_yrNum.setText("0");
        tv_kcNum.setText("0");
        setYRNumKCNum(true);

        et_jj.setText("0.00");
        tv_dis.setText("");

        if (!checkParameter())
            return;

        et_barcode.requestFocus();
        et_barcode.selectAll();

        isSolveBarcode = true; //用于标识条码已经进入
        // Speaks the chosen INF of the local item, or the bare barcode when SPEAK_ZL_INF is 0 and
        // the item is unknown. speakCachePlay holds the text when stock is also spoken.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            ZLDao zlDao = new ZLDao(mContext);
            JBZL jbzl = zlDao.query(barString);
            if (jbzl != null) {
                String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                if (!StringUtils.isEmpty(speakStr)) {
                    speakCachePlay(speakStr, false);
                }
            } else {
                if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) {
                    speakCachePlay(barString, false);
                }
            }
        }

        String bufString = "QUERY" + "□"
                + barString + "□"
                + ckString + "□"
                + "RK" + "□"
                + dhString + "□"
                + getGYSBH();
        isNoData = false; //用于标识验证数据不为空
        dhState = "isOK";
        if (isLocal.equals("0")) {
            myHandler.sendEmptyMessage(9);
        } else {
            if (isLocal.equals("1")) {
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {
                serverStateFragment.send(bufString, true);
            } else {
                serverStateFragment.send(bufString, false);
            }
        }
        // An attached scale is asked for a fresh reading, which arrives through scaleResult.
        if (scaleStateFragment != null && scaleStateFragment.isResumed())
            scaleStateFragment.send("Send");
    }

    /**
     * 处理入库：重复扫码、无资料检查及数量处理
     */
    private void solveRK() {
        // Decides what follows a finished lookup. The range flags are reset so each scan checks
        // price and quantity again. Duplicates and no-data items stop here. With an editable
        // price, focus goes to it. With a locked quantity, the entry is saved at once after
        // checkNumber and the stock alert. Otherwise the quantity is reset and focused.
        ignorePriceRange = false;
        Log.i("RKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("RKScanActivity", "ignoreNumRange:" + ignoreNumRange);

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

        if (isReScan.equals("1")) { //判断是否存在重复扫码的限制
            if (!checkIgnoreReScan()) {
                RKDao rkDao = new RKDao(mContext);
                boolean isRepeat = rkDao.checkDuplicate(
                        barString,
                        dhString,
                        ckString,
                        MMKVUtil.decodeBool("RESCAN_ALL", false),
                        mode);
                if (isRepeat) { //存在重复扫码
                    ignoreReScan = false;
                    Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
                    String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                    switch (rescan_prompt) {
                        case "RESCAN_PROMPT_VOICE": {
                            tv_dis.setText("--" + modeTip + "--\n" + tv_dis.getText().toString());
                            MainActivity.playRepeat(mContext);
                            break;
                        }
                        case "RESCAN_PROMPT_POP_CONTINUE": {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { //点“取消”时清空条码
                                            Log.i("RKScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { //点“继续输入”时忽略重复扫码并继续
                                            Log.i("RKScanActivity", "dialogDuplicate Positive");
                                            // initIgnoreReScan records this entry, so the repeated
                                            // solveRK call passes the duplicate check for it.
                                            initIgnoreReScan();
                                            solveRK();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) { //Cancel
                                            Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {//Dismiss
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                            break;
                        }
                        default: {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { //点“取消”时清空条码
                                            Log.i("RKScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) { //Cancel
                                            Log.i("RKScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {//Dismiss
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("RKScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                            break;
                        }
                    }
                    return;

                }
            }
        }
        // isNoData was set for this barcode by searchINF, or by calibration in mode "2".
        if (isNoDataScan.equals("1") && isNoData) {
            MainActivity.playNoData(mContext);
            new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.nozldata)
                    .setPositiveButton(R.string.S, null)
                    .create().show();
            et_barcode.setHint(et_barcode.getText().toString().trim());
            et_barcode.setText("");
            et_barcode.requestFocus();
            return;
        }

        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
            if (!isNUM.equals("1")) { //计数则不弹出数量框
                et_num.setText("1"); //数量为1
            }
        } else {
            if (isNUM.equals("1")) {
                rkNum = et_num.getText().toString().trim();
                if (checkNumber()) {
                    if (!checkKCTX(tv_kcNum.getText().toString().trim(),//当前库存
                            et_num.getText().toString().trim())) { //判断是否超出库存提醒
                        MainActivity.playError(mContext);
                        if (MMKVUtil.decodeString("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE").equals("KCTX_PROMPT_POP")) {
                            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx_prompt)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " +
                                            tv_kcNum.getText().toString().trim() + "\n" +
                                            getString(R.string.scan_dialog_kctx_rk_num) + ": " +
                                            et_num.getText().toString().trim() + "\n" +
                                            getString(R.string.scan_dialog_kctx_higher) + ": " +
                                            KCTX_RKNUM)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ignoreReScan = false;
                                            et_barcode.requestFocus();
                                            et_barcode.setFocusableInTouchMode(true);
                                            et_barcode.selectAll();
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " +
                                            tv_kcNum.getText().toString().trim() + "\n" +
                                            getString(R.string.scan_dialog_kctx_rk_num) + ": " +
                                            et_num.getText().toString().trim() + "\n" +
                                            getString(R.string.scan_dialog_kctx_higher) + ": " +
                                            KCTX_RKNUM)
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            beforeSave();
                                        }
                                    })
                                    .setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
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
                                    })
                                    .show();
                        }
                        return;
                    }
                    beforeSave();
                }
            } else { //如果不显示数量则是以1或者电子秤数值为数量
                // Weighing starts from 0 so the scale reading or the user's input replaces it;
                // counting starts from 1.
                if (isScale.equals("0")) {
                    et_num.setText("0");
                } else {
                    if (isCUT.equals("0")) { //如果为是不显示小数点

                    }
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.selectAll();
            }
        }

    }

    @Override //对象销毁
    protected void onDestroy() {
        // Stops the timeout timer and task, saves the document number in SharedPreferences for the
        // manual number modes in initData, and releases text-to-speech when item speech is
        // enabled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        SPUtil.putAndApply(mContext, "RKDH", et_dh.getText().toString().trim());
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
            SystemTTS.destroy();
        super.onDestroy();
    }

    @Override //判断是否退出系统
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open drawer first and otherwise finishes the screen. Menu and volume
        // return false so the system handles them. Every other key returns true and is consumed
        // here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) { //隐藏右侧抽屉布局
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //volume
            return false;
        }
        return true; //结束系统对keyCode的处理
    }

    @Override
    public void serverResult(int what, String result) {
        // Callback from ServerStateFragment. 0 shows the Noset message, 1 means no connection, 2
        // means a query is waiting, 3 carries the reply text, 4 refreshes the upload counters, 5
        // shows a message and 6 reports a finished server print.
        switch (what) {
            case 0: {
                Log.i("RKScanActivity", "ERROR:" + getString(R.string.Noset));
                setState(getString(R.string.Noset));
                Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Log.i("RKScanActivity", "NO_CONNECTION:服务器未连接");
                // Offline in mode "2" fails the scan. Other modes fall back to local tables, the
                // same way as the timeout case in myHandler.
                if (isLocal.equals("2")) { //服务器离线时使用完全限制模式
                    setState(getString(R.string.scan_state_offline));
                    MainActivity.playLose(mContext);
                    Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
                } else { //服务器离线时使用本地数据

                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchJJ(dhString, barString);
                    searchINF(barString);
                    if (checkRKDJ(dhString, ckString, getGYSBH())) {
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveRK();
                        }
                    } else {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_dh.requestFocus();
                    }
                }
                break;
            }
            case 2: {
                Log.i("RKScanActivity", "WAIT:正在进行在线查询,请稍候...");
                setState(getString(R.string.scan_state_wait));
                tv_dis.setText("");
                isTimeout = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                // The task runs on the Timer thread and only posts what 8 (SEARCH_TIMEOUT) to the
                // main thread. Mode "2" waits Constants.WAIT_TIME_ONLINE and other modes
                // Constants.WAIT_TIME.
                task = new TimerTask() {
                    public void run() {
                        myHandler.sendEmptyMessage(8);
                    }
                };
                try {
                    if (isLocal.equals("2")) {
                        timer.schedule(task, Constants.WAIT_TIME_ONLINE);
                    } else {
                        timer.schedule(task, Constants.WAIT_TIME);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            }
            case 3: {
                Log.i("RKScanActivity", result.trim());
                // A reply after the timeout is dropped, because the timeout path has already shown
                // local data and continued the scan.
                if (!isTimeout) {
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // A failed parse only changes the state text. dhState, which may have come
                    // from the reply, then decides whether the scan goes on to solveRK.
                    if (!calibration(result.trim())) {
                        setState(getString(R.string.scan_state_verification_failed));
                    }
                    if (showdhState(dhState)) {
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveRK();
                        }
                    } else {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_dh.requestFocus();
                    }
                }
                break;
            }
            case 4: {
                myHandler.sendEmptyMessage(0);
                break;
            }
            case 5: {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            }
            case 6: {//print finished run
                // After a server print the header is shown. In auto mode with isAccount "1", the
                // document is replaced with a new number unless REFRESH_AFTER_PRINT is off, in
                // which case tab2 is shown.
                btn_hide.setChecked(true);
                if (isDH.trim().equals("2")) {
                    if (isAccount.equals("1")) {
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
                    }
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;
            }
        }
    }

    @Override
    public void printResult(int what, String result) {
        // what 3 repeats serverResult case 6 for a Bluetooth print; 1 shows a message and 2 a
        // printer dialog.
        switch (what) {
            case 1: {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                        .setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            }
            case 3: {//print finished run
                btn_hide.setChecked(true);
                if (isDH.trim().equals("2")) {
                    if (isAccount.equals("1")) {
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
                    }
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;
            }
        }
    }

    @Override
    public void scaleResult(int what, String result) {
        // what 2 delivers a reading, used only in weighing mode; 1 shows a message.
        switch (what) {
            case 2: {
                if (isScale.equals("0")) {
                    et_num.setText(result); //得到数量结果
                }
                break;
            }
            case 1: {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    }

    @Override
    public void scaleStopOthers() {
        // The scale fragment calls this to stop the printer's runnable; printStopOthers does the
        // reverse for the scale.
        if (printStateFragment != null) {
            printStateFragment.stopPrintRunnable();
        }
    }

    @Override
    public void printStopOthers() {
        if (scaleStateFragment != null) {
            scaleStateFragment.stopScaleRunnable();
        }
    }

    @Override
    public void editMxResult(int what, String result) {
        // After a detail row is edited (0) or deleted (1), the detail list and the upload counters
        // are refreshed.
        switch (what) {
            case 0: { //0 需要更新数据
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                myHandler.sendEmptyMessage(0);
                break;
            }
            case 1: { //1 删除成功也要刷新数据
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                myHandler.sendEmptyMessage(0);
                break;
            }
        }
    }

    // Parses a query reply; returns false when the reply does not match or parsing fails.
    private boolean calibration(String data) {
        // Two reply formats are accepted. talkNew□<id>□<barcode> carries □-separated fields, and
        // talk□<id>□<barcode> carries comma-separated label and value pairs. Both arrive as
        // header■checksum.
        String sqlString = String.format("talk%s%s%s%s", "□", androidID, "□", barString);
        String sqlNew = new String();
        sqlNew = String.format("talkNew%s%s%s%s", "□", androidID, "□", barString);
        // The barcode tag is set before parsing, so the enlarge button has a barcode even when the
        // reply brings no picture.
        iv_zl.setTag(R.id.tag_image_bar, barString);
        if (SYS.indexofString(data, sqlNew)) {
            String[] buf = SYS.splitString(data, "■");
            if (!SYS.indexofString(buf[0].trim(), sqlNew)) {
                return false;
            }
            try {
                int crc = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc = crc % 99;
                // The checksum is crc_r over the GBK bytes of the header, modulo 99, and buf[1]
                // must hold it as decimal text. On a mismatch nothing is displayed, false is
                // returned and the finally block still runs.
                if (crc != Integer.parseInt(buf[1].trim())) {
                    return false;
                }
                String[] result = SYS.splitString(buf[0], "□");
                // "无--" in field 3 marks an unknown item, with stock in field 4 and scanned
                // quantity in field 5. Mode "2" shows the no-data text and sets isNoData. Other
                // modes fall back to local item data and price.
                if (result[3].equals("无--")) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[4].trim()).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[5].trim()).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    if (isLocal.equals("2")) {
                        tv_dis.setText("");
                        setState(getString(R.string.scan_state_online_data));
                        isNoData = true;
                        tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                        tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                        sv_info.scrollTo(0, 0);
                    } else {
                        Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                        setState(getString(R.string.scan_state_offline_data));
                        searchINF(barString);
                        searchJJ(dhString, barString);
                    }
                } else {
                    tv_dis.setText("");
                    setState(getString(R.string.scan_state_online_data));
                    tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                    // Fields from index 3 up to the fourth-last are shown with the labels
                    // tatial[i-2]; the third-last is stock and the second-last the scanned
                    // quantity. For example, 16 fields show indexes 3 to 12 as tatial[1] to
                    // tatial[10], with stock in field 13.
                    for (int i = 3; i < result.length - 3; i++) {
                        Log.e("cmdNums", cmdNums[i - 3] + "");
                        if (cmdNums[i - 3] && !userName.equals("01")) {
                            tv_dis.append(" " + tatial[i - 2] + ":" + (result[i].equals("(null)") ? "" : result[i]) + "\n");
                        } else if (userName.equals("01")) {
                            tv_dis.append(" " + tatial[i - 2] + ":" + (result[i].equals("(null)") ? "" : result[i]) + "\n");
                        }
                        // The field at pictrueIndex gives the picture file name, which
                        // PicFileCheck resolves inside PICTURE_DIR.
                        if (pictrueIndex == i - 2) {
                            String picturePath = result[i].equals("(null)") ? "" : result[i];
                            Log.i("RKScanActivity", "picturePath:" + picturePath);
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                            } else {
                                Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        } else {
                            Log.d("RKScanActivity", "产品资料中不包含图片");
                        }
                    }
                    sv_info.scrollTo(0, 0);
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 3]).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 2]).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // finally also runs after a checksum failure or an exception, and shows the
                // placeholder or the tagged picture.
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        } else if (SYS.indexofString(data, sqlString)) {
            String[] buf = SYS.splitString(data.trim(), "■");
            if (!SYS.indexofString(buf[0].trim(), sqlString)) {
                return false;
            }
            try {
                int crc = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc = crc % 99;
                if (crc != Integer.parseInt(buf[1].trim())) {
                    return false;
                }
                String[] buf1 = SYS.splitString(buf[0], "□");
                // With more than four □ fields, field 3 is the document status that serverResult
                // passes to showdhState.
                if (buf1.length > 4) {
                    dhState = buf1[3];
                }
                // The same header split on commas. Odd indexes are labels and the next index holds
                // the value. Stock is at length-4 and scanned quantity at length-2. For example,
                // 11 parts show pairs (1,2), (3,4) and (5,6), with stock in part 7 and scanned
                // quantity in part 9.
                String[] result = SYS.splitString(buf[0], ",");
                // "无--" as the first value marks an unknown item. In that case stock is in part 3
                // and scanned quantity in part 5.
                if (result[1].equals("无--")) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[3].trim()).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[5].trim()).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    if (isLocal.equals("2")) {
                        tv_dis.setText("");
                        setState(getString(R.string.scan_state_online_data));
                        isNoData = true;
                        tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                        tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                        sv_info.scrollTo(0, 0);
                    } else {
                        Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                        setState(getString(R.string.scan_state_offline_data));
                        searchINF(barString);
                        searchJJ(dhString, barString);
                    }
                    return true;
                }
                setState(getString(R.string.scan_state_online_data));
                tv_dis.setText("");
                tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                for (int i = 1; i < result.length - 5; i += 2) {
                    tv_dis.append(" " + result[i] + ":" + result[i + 1] + "\n");
                }

                isCUT.equals("0");
                // The price comes from the first label containing one of the three price words,
                // rounded to four decimals.
                for (int i = 1; i < result.length - 5; i += 2) {
                    if (result[i].indexOf("进价") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    } else if (result[i].indexOf("進價") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    } else if (result[i].indexOf("Buying Price") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    }
                }
                sv_info.scrollTo(0, 0);
                tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 4]).doubleValue()));
                tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 2]).doubleValue()));
                setYRNumKCNum(false);
                speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // In this format, finally reloads the picture by barcode from the local item
                // table.
                searchPic(barString);
            }
            return true;
        }
        // A reply that matches neither header also returns true. false comes only from a header
        // check on buf[0], a checksum mismatch or a caught exception.
        return true;
    }

    private void setState(String s) {
        // Colours the state by message: green for online data, accent for local data, dark orange
        // for offline or online timeout, and plain accent text for anything else.
        if (s.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(s);
        } else if (s.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(s);
        } else if (s.equals(getString(R.string.scan_state_offline)) || s.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(s);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(s);
        }
    }

    private void setQueryDataMode(String s) {
        // Badge for the query mode: red local-only for "0", green online-only for "2", and hidden
        // for other values.
        if (s.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (s.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 警报数量
     *
     * @param isWaring 是否报警
     */
    private void setYRNumKCNum(boolean isWaring) {
        // Accent colour marks figures not yet confirmed by a lookup; green marks figures from a
        // lookup.
        if (isWaring) {
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

    private boolean showdhState(String dhState) {
        // Judges the status from a talk reply. Another supplier or a paid document blocks the scan
        // with a dialog. Another warehouse or any unknown value lets it continue.
        if (dhState.equals("isOK")) {
            return true;
        } else if (dhState.equals("UseOtherCK")) {
            getString(R.string.dhstate_UseOtherCK);
            return true;
        } else if (dhState.equals("UseOtherGYS")) {
            String state = getString(R.string.dhstate_UseOtherGYS);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        } else if (dhState.equals("HasPay")) {
            String state = getString(R.string.dhstate_HasPay);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        }
        return true;
    }

    private boolean checkRKDJ(String dh, String ck, String gys) {
        // Local version of showdhState. It compares the document's saved header with the supplier
        // and warehouse entered. For example, header supplier G01 and entered G02 gives
        // UseOtherGYS, an error dialog and false. A document without a header is accepted.
        String dhState = "";
        Map<String, String> datas = new RKDJDao(mContext).query(dh, "0");
        if (datas == null) {
            dhState = "isOK";
        } else {
            String cks = datas.get("CK");
            String gysbh = datas.get("GYSBH");
            if (!gys.trim().equals(gysbh.trim())) {
                dhState = "UseOtherGYS";
            }

            // This is checked only when the supplier matches, so when both differ, UseOtherGYS
            // is kept. When both match, dhState stays
            // empty and the method also returns true.
            if (dhState.isEmpty() && !ck.trim().equals(cks.trim())) {
                dhState = "UseOtherCK";
            }
        }

        if (dhState.equals("isOK")) {
            return true;
        } else if (dhState.equals("UseOtherCK")) {
            String state = getString(R.string.dhstate_UseOtherCK);
            return true;
        } else if (dhState.equals("UseOtherGYS")) {
            String state = getString(R.string.dhstate_UseOtherGYS);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        } else if (dhState.equals("HasPay")) {
            String state = getString(R.string.dhstate_HasPay);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        }
        return true;
    }

    private String getGYSBH() {
        // Returns the supplier code. While the field still shows the picked Name(code) text, the
        // stored code is used; otherwise the typed text is returned. For example, "ABC(G01)" gives
        // G01, "G07" gives G07 and an empty field gives an empty string.
        String gysbh = "";
        if (!TextUtils.isEmpty(et_gys.getText().toString().trim())) {
            if (et_gys.getText().toString().trim().equals(gysName + "(" + gysBH + ")")) {
                gysbh = gysBH;
            } else {
                gysbh = et_gys.getText().toString().trim();
            }
        }
        return gysbh;
    }

	private void RK(){
		// Saves one scan. The fields are read again from the views, the price is rounded to four
		// decimals (0.00 if it does not parse), a supplier is required when NEED_GYS is on, and
		// price and quantity are checked against the LIMIT ranges unless the user chose to
		// continue.
		ckString=et_ck.getText().toString().trim(); //仓库号
		dhString = et_dh.getText().toString().trim();
		rkNum=et_num.getText().toString().trim();
		jjString=et_jj.getText().toString().trim();

		Log.i("RKScanActivity", "barString:"+barString);
		Log.i("RKScanActivity", "ckString:"+ckString);
		Log.i("RKScanActivity", "dhString:"+dhString);
		Log.i("RKScanActivity", "rkNum:"+rkNum);
		Log.i("RKScanActivity", "jjString:"+jjString);

		String formatTime=null;//系统获取的时间
		if(SJGS.equals("1")){
			formatTime=TimeUtil.getFormatTimeSFM();
		}else{
			formatTime= TimeUtil.getFormatTime();
		}

		try {
			jjString =DecimalFormatUtil.getDecimal4(Double.valueOf(jjString.trim()))+"";
		}catch (Exception e){
			jjString = "0.00";
		}

		if (MMKVUtil.decodeBool("NEED_GYS", false) && StringUtils.isEmpty(getGYSBH())) {// 需要供应商，但是供应商编号为空
			MainActivity.playError(mContext);
			new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_gys).setPositiveButton(R.string.S, null).show();
			return ;
		}

		// 进价超出设定范围
		Double jj = Double.parseDouble(jjString);
		// The default range is -100000 to 100000. Continue sets ignorePriceRange and runs the
		// whole send path again through btn_send, which reaches this check again and now passes
		// it.
		if (!ignorePriceRange && (jj < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000.0) || jj > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000.0))) {
			MainActivity.playError(mContext);

			// A price that DecimalFormatUtil.outOfRange rejects gets only an OK button, so it
			// cannot be accepted through the continue path.
			if(DecimalFormatUtil.outOfRange(jj)){//处理Double的取值范围
				new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
						.setMessage(R.string.scan_dialog_price_too_big).setPositiveButton(R.string.S, null).create().show();
				return ;
			}

			String temp = getString(R.string.MAX_LENGTH_PRICE) + "\n" +
					getString(R.string.MIN) +":"+DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000.0)) + "\n" +
					getString(R.string.MAX) +":"+DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000.0)) + "\n" + "\n" +
					getString(R.string.scan_dialog_price)+":"+et_jj.getText().toString().trim();
			new AlertDialog.Builder(mContext).setTitle(getString(R.string.scan_dialog_too_big)).setIcon(R.drawable.login_error_icon)
					.setMessage(temp)
					.setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("价格处理中", "继续录入");
							ignorePriceRange = true;
							btn_send.performClick();
						}
					}).setNegativeButton(getString(R.string.sys_cancel), null).show();
			return;
		}

		// 数量超出设定范围
		Double num = Double.parseDouble(rkNum);
		// The quantity check follows the same pattern with LIMIT_MIN_NUM and LIMIT_MAX_NUM; the
		// price check has already passed or been skipped by this point.
		if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0) || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0))) {
			MainActivity.playError(mContext);
			if(DecimalFormatUtil.outOfRange(num)){//处理Double的取值范围
				new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
						.setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null).create().show();
				return ;
			}
			String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
					getString(R.string.MIN) +":"+DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" +
					getString(R.string.MAX) +":"+DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n" + "\n" +
					getString(R.string.scan_dialog_num)+":"+et_num.getText().toString().trim();
			new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big).setIcon(R.drawable.login_error_icon).setMessage(temp)
					.setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("数量处理中", "继续录入");
							ignoreNumRange = true;
							btn_send.performClick();
						}
					}).setNegativeButton(getString(R.string.sys_cancel), null).show();
			return;
		}


		// DATA_MODE_SUMMARY, the default, merges into an existing row through insertOrUpdate2.
		// Other modes add one row per scan with insert2.
		if("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))){
			new RKDao(mContext).insertOrUpdate2(barString, getGYSBH(), ckString, dhString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
		}else{
			new RKDao(mContext).insert2(barString, getGYSBH(), ckString, dhString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
		}

		new DHCXDao(mContext).insertOrUpdate("RK",dhString);//保存或更新到单号查询
		//将入库数量插入到库存表中KC_table
		new KCDao(mContext).insertOrUpdate(barString, ckString, rkNum, "0");

		// 将入库单号保存到单据信息表中RKDJ_table
		ContentValues cv = new ContentValues();
		cv.put("DH", dhString);
		cv.put("GYSBH", getGYSBH());
		cv.put("CK", ckString);
		cv.put("YGBH", SysApplication.getInstance().getYG());

		// Amount owed for this line, quantity times price; for example 3 × 2.5000 = 7.5. Values
		// that do not parse give 0.
		double qk_je=0;
		try {
			qk_je=DoubleUtils.mul(Double.parseDouble(rkNum), Double.parseDouble(jjString));
		} catch (Exception e) {
			qk_je=0;
			e.printStackTrace();
		}
		// The scan header (insertOrUpdate_Scan) receives this line's amount; the settled header
		// below adds it to its totals.
		if (new RKDJDao(mContext).insertOrUpdate_Scan(dhString,ckString,SysApplication.getInstance().getYG(),getGYSBH(),qk_je)) {
			Log.i("RKScanActivity", "保存到单据信息");
		}
		// 记录待上传的入库数据
		new SentDao(mContext).insertRK(dhString, ckString ,getGYSBH(), barString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);


		if(isCUT.equals("0")){
		}else{
		}

		// With ADD_TIME_RK, the item record gets the current time in its ninth field. A minimal
		// item is created when none exists, and the change is queued for upload through
		// SentDao.insertZL.
		if(MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)&&MMKVUtil.decodeBool("ADD_TIME_RK",  false)){
			JBZL cursor = new ZLDao(mContext).query(barString);
			if (cursor == null) {
				new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "",TimeUtil.getFormatTimeSFM(), "", "");
				new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", TimeUtil.getFormatTimeSFM(), "", "");
			} else {
				new ZLDao(mContext).insertOrUpdate(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
				new SentDao(mContext).insertZL(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
			}
			searchINF(barString);
		}

		// If the document already has a settled header (state "1"), this line's amount is added to
		// QKJE and YFJE; for example QKJE 100 plus 7.5 becomes 107.5000. The upload queue gets a
		// header entry carrying only this line's amount.
		Map<String,String> _rkdjMap = new RKDJDao(mContext).query(dhString,"1");
		if(_rkdjMap!=null){
			double qk_allJE = 0.00;
			double yf_allJE = 0.00;
			try{
				if(_rkdjMap.get("QKJE")!=null&&!_rkdjMap.get("QKJE").isEmpty()){
					qk_allJE=Double.parseDouble(_rkdjMap.get("QKJE"));
				}
				if(_rkdjMap.get("YFJE")!=null&&!_rkdjMap.get("YFJE").isEmpty()) {
					yf_allJE = Double.parseDouble(_rkdjMap.get("YFJE"));

				}
				qk_allJE=DoubleUtils.sum(qk_allJE,qk_je);
				yf_allJE=DoubleUtils.sum(yf_allJE,qk_je);
			}catch (Exception ex){
				ex.printStackTrace();
			}

			String yf_allJE_String=DecimalFormatUtil.getDecimal4(yf_allJE);
			String qk_allJE_String=DecimalFormatUtil.getDecimal4(qk_allJE);
			String reTime = TimeUtil.getFormatTimeSFM();
			ContentValues cv_yf = new ContentValues();
			cv_yf.put("DH", _rkdjMap.get("DH"));
			cv_yf.put("CK", _rkdjMap.get("CK"));
			cv_yf.put("YGBH", _rkdjMap.get("YGBH"));
			cv_yf.put("GYSBH", _rkdjMap.get("GYSBH"));
			cv_yf.put("YFJE", yf_allJE_String);
			cv_yf.put("SFJE", _rkdjMap.get("SFJE"));
			cv_yf.put("YHJE", _rkdjMap.get("YHJE"));
			cv_yf.put("QKJE", qk_allJE_String);
			cv_yf.put("Remark", _rkdjMap.get("Remark"));
			cv_yf.put("Time", reTime);

			new RKDJDao(mContext).insertOrUpdate_Account(cv_yf,"1");
			new SentDao(mContext).insertRKDJ(_rkdjMap.get("DH"),_rkdjMap.get("CK"),_rkdjMap.get("YGBH"),_rkdjMap.get("GYSBH")
					,DecimalFormatUtil.getDecimal4(qk_je),"0.00","0.00",DecimalFormatUtil.getDecimal4(qk_je),_rkdjMap.get("Remark"),reTime);
		}

		//成功提示音
		if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) &&MMKVUtil.decodeBool("SPEAK_ZL",  false)){
			// 播放入库数量或者资料
			MainActivity.playSuccess1OK(mContext);
		}else if(isSpeakKC()){
			// 播放入库数量或者资料
			MainActivity.playSuccess1OK(mContext);
		}else{
			MainActivity.playSuccessOK(mContext);
		}

		ToastUtil.show(mContext, getString(R.string.scan_save_succese));

		// Displayed stock and scanned totals are advanced locally instead of queried again; for
		// example stock 12.00 plus 3 shows 15.00.
		tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString()) + Double.valueOf(rkNum)));
		tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));

		myHandler.sendEmptyMessage(0);

		et_barcode.setHint(et_barcode.getText().toString().trim());
		et_barcode.setText("");

		// In cycle mode the warehouse is moved into its hint, cleared and focused, so the next
		// item starts with a warehouse scan.
		if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)&&MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")){
			et_ck.setHint(et_ck.getText().toString().trim());
			et_ck.setText("");
			et_ck.requestFocus();
		}else{
			et_barcode.requestFocus();
		}

		if(isCUT.equals("0")){
		}else{
		}

		// With TAKEPHOTO_AFTER_SCAN_RK the camera opens for the item just saved; barString is
		// still set, so the photo is named after it.
		if(MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_RK", false)){
			btn_photo_zl.performClick();
		}

		ScanCountUtil.up();
		// Counts the scan, then prints a label when PRINT_BQ_RK is on.
		solvePrintBQ(barString);

		// 恢复出错提示项
		ignoreReScan = false;
		Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
		ignorePriceRange = false;
		Log.i("RKScanActivity", "ignorePriceRange:" + ignorePriceRange);
		ignoreNumRange = false;
		Log.i("RKScanActivity", "ignoreNumRange:" + ignoreNumRange);
	}

	private void solveBatch(List<KcBatchDto> lists, String finalCostPrice) {
		// Saves one barcode into several warehouses from the batch stock search. Each KcBatchDto
		// gives a store and quantity for its own RK, KC and Sent rows, and all use the returned
		// price and the current supplier. No range, duplicate or stock-alert checks run here, and
		// the header gets an empty warehouse.
		dhString = et_dh.getText().toString().trim();
		et_jj.setText(finalCostPrice);
		jjString =finalCostPrice;

		Log.i("RKScanActivity", "dhString:"+dhString);
		Log.i("RKScanActivity", "jjString:"+jjString);


		String formatTime=null;//系统获取的时间
		if(SJGS.equals("1")){
			formatTime=TimeUtil.getFormatTimeSFM();
		}else{
			formatTime= TimeUtil.getFormatTime();
		}
		try {
			jjString =DecimalFormatUtil.getDecimal4(Double.valueOf(jjString.trim()))+"";
		}catch (Exception e){
			jjString = "0.00";
		}

		if (MMKVUtil.decodeBool("NEED_GYS", false) && StringUtils.isEmpty(getGYSBH())) {// 需要供应商，但是供应商编号为空
			MainActivity.playError(mContext);
			new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_gys).setPositiveButton(R.string.S, null).show();
			return ;
		}

		new DHCXDao(mContext).insertOrUpdate("RK",dhString);//保存或更新到单号查询
		// DATA_MODE picks merging or appending for each store, as in RK.
		for (KcBatchDto kcBatchDto:lists
		) {

			if("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))){
				new RKDao(mContext).insertOrUpdate2(barString, getGYSBH(), kcBatchDto.getStore(), dhString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
			}else{
				new RKDao(mContext).insert2(barString, getGYSBH(), kcBatchDto.getStore(), dhString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
			}
			//将入库数量插入到库存表中KC_table
			new KCDao(mContext).insertOrUpdate(barString, kcBatchDto.getStore(), kcBatchDto.getNum(), "0");
			// 记录待上传的入库数据
			new SentDao(mContext).insertRK(dhString, kcBatchDto.getStore() ,getGYSBH(), barString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);
		}
		// 将入库单号保存到单据信息表中RKDJ_table
		ContentValues cv = new ContentValues();
		cv.put("DH", dhString);
		cv.put("GYSBH", getGYSBH());
		cv.put("CK", "");
		cv.put("YGBH", SysApplication.getInstance().getYG());

		if (new RKDJDao(mContext).insertOrUpdate(cv)) {
			Log.i("RKScanActivity", "保存到单据信息");
		}
		if(MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)&&MMKVUtil.decodeBool("ADD_TIME_RK",  false)){
			JBZL cursor = new ZLDao(mContext).query(barString);
			if (cursor == null) {
				new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "",TimeUtil.getFormatTimeSFM(), "", "");
				new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", TimeUtil.getFormatTimeSFM(), "", "");
			} else {
				new ZLDao(mContext).insertOrUpdate(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
				new SentDao(mContext).insertZL(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
			}
			searchINF(barString);
		}
		//成功提示音
		MainActivity.playSuccessOK(mContext);

		ToastUtil.show(mContext, getString(R.string.scan_save_succese));

		myHandler.sendEmptyMessage(0);
		et_barcode.setHint(et_barcode.getText().toString().trim());
		et_barcode.setText("");

		if(MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_RK", false)){
			btn_photo_zl.performClick();//跳转拍照界面
		}

		ScanCountUtil.up();
		solvePrintBQ(barString);//打印标签

		// 恢复出错提示项
		ignoreReScan = false;
		Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
		// Shows the detail tab with the list reloaded, so the rows just written are visible.
		tabHost.setCurrentTab(1);

		tabMXFragment.refreshData(dhString);

	}

	private void searchCK(String bar,String ck) {
		SQLiteDatabase db;
		// Local stock for barcode and warehouse, taken from KC.KCNUM; 0 when there is no row.
		// Speaking stock completes any item text held by speakCachePlay. A parse failure leaves
		// the current display.
		db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = db.query("KC", new String[] { "KCNUM" }, "BAR=? and CK=?", new String[] { bar.trim(),ck.trim() },null, null, null);
		try {
			if(cursor.getCount() == 0){
				tv_kcNum.setText("0");
			}else{
				while (cursor.moveToNext()) {
					tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM")))));
				}
			}
			speakCachePlay("  库存 "+ DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
		} catch (Exception e) {
			// 库存查询失败时保持当前显示
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private void searchYS(String bar,String DH,String CK) {
		// Sums RK.NUM for barcode, document and warehouse to get the quantity already scanned. An
		// aggregate returns one row even with no matches, and its null sum fails to parse, so the
		// display keeps the 0 set before the lookup.
		Cursor cursor = null;
		SQLiteDatabase db;
		db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		try {
			cursor = db.query("RK", new String[] { "sum(NUM) as sum" }, "BAR=? and DH=? and CK=?", new String[] {bar,DH,CK }, null, null, null);
			if(cursor.getCount() == 0){
				tv_yrNum.setText("0");
			}else{
				while (cursor.moveToNext()) {
					tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("sum")))));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

    private void searchINF(String barcodess) {
        // Shows local item data from JBZL. An unknown barcode vibrates (unless VIBRATE is off),
        // sets isNoData and shows the no-data text. Otherwise str collects INF1 and each permitted
        // column, and the picture path comes from the pictrueIndex column.
        tv_dis.setText("");
        iv_zl.setTag(R.id.tag_image_bar, barcodess);
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        Cursor cursor = null;
        try {

            cursor = dbb.query("JBZL", new String[]{"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9",
                    "INF10", "INF11"}, "INF1=?",
                    new String[]{barcodess.trim()}, null, null, null);
            String[] str = new String[11];

            if (cursor.getCount() == 0) {
                if (MMKVUtil.decodeBool("VIBRATE", true))
                    vibrator.vibrate(500);
                isNoData = true;
                tv_dis.append(" " + tatial[0] + ":" + barcodess + "\n");
                tv_dis.append(" " + getString(R.string.NOinft) + "\n");

                sv_info.scrollTo(0, 0);
            } else {

                //  暂存 ，指令的 下个内容
                int index = 0;
                cursor.moveToNext();

                //给条码信息赋值
                String tempStr0 = cursor.getString(cursor.getColumnIndex(INF[0])).toString();
                str[0] = " " + tatial[0] + ":" + (tempStr0.equals("(null)") ? "" : tempStr0);
                // 显示指令
                for (int i = 0; i < 10; i++) {
                    // Users other than "01" see only the columns enabled in cmdNums; user "01"
                    // sees all ten.
                    if (cmdNums[i] && !userName.equals("01")) {

                        String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                        index = i + 1;
                        str[index] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                    } else {
                        if (userName.equals("01")) {
                            String tempStr = cursor.getString(cursor.getColumnIndex(INF[i + 1])).toString();
                            str[i + 1] = " " + tatial[i + 1] + ":" + (tempStr.equals("(null)") ? "" : tempStr);
                        }
                    }

                }

                for (int i = 0; i < str.length; i++) {
                    if (str[i] != null)
                        tv_dis.append(" " + str[i] + "\n");
                    sv_info.scrollTo(0, 0);
                }

                if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                    Log.d("RKScanActivity", "产品资料中不包含图片");
                } else {
                    String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                    String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                    if (picname.length() > 0) {
                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                    } else {
                        Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }


            // The thumbnail is updated even after an exception, using whatever tag_image holds at
            // that point.
            if (isXSTP.equals("0")) {
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    iv_zl.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_zl.setImageResource(R.drawable.about);
                        }
                    });
                } else {
                    Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                    ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                }
            }

        }
    }

    /**
     * 搜寻进价
     */
    private void searchJJ(String dh, String bar) {
        // Finds the price to show. It takes INF6 of the JBZL item when it parses; otherwise BZ2 of
        // the last RK row the cursor returns for this document and barcode; otherwise 0.0. The
        // price gets focus when isSj is "0".
        System.out.println("开始寻找售价");
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // 资料库
        Cursor cursor = dbb.rawQuery("select * from JBZL WHERE INF1=?", new String[]{bar.trim()});
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            try {
                Double.parseDouble(cursor.getString(cursor.getColumnIndex("INF6")).toString());
                jjString = cursor.getString(cursor.getColumnIndex("INF6")).toString();


            } catch (Exception e) {
                jjString = "0.0";
            }
            System.out.println("查找资料表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);
        } else {
            cursor.close();
            // 查找 RK 表的价格
            cursor = dbb.rawQuery("select *from RK WHERE DH=? AND BAR=?",
                    new String[]{dh.trim(), bar.trim()});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    System.out.println("进价是:" + cursor.getString(cursor.getColumnIndex("BZ2")));
                    jjString = cursor.getString(cursor.getColumnIndex("BZ2"));
                }
                try {

                    Double.parseDouble(jjString);


                } catch (Exception e) {
                    jjString = "0.0";
                }


            } else {
                jjString = "0.0";
            }

            System.out.println("查找出库表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);
        }

        cursor.close();
        isCUT.equals("0");
        et_jj.setText(jjString);
        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
        }

    }

    /**
     * 搜寻进价
     */
    private void searchJJ2(String dh, String bar) {
        // Same as the RK part of searchJJ: the price comes only from this document's RK rows for
        // the barcode, or 0.0.
        System.out.println("开始寻找售价");
        SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        Cursor cursor = dbb.rawQuery("select *from RK WHERE DH=? AND BAR=?",
                new String[]{dh.trim(), bar.trim()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                System.out.println("进价是:" + cursor.getString(cursor.getColumnIndex("BZ2")));
                jjString = cursor.getString(cursor.getColumnIndex("BZ2"));
            }
            try {

                Double.parseDouble(jjString);


            } catch (Exception e) {
                jjString = "0.0";
            }

        } else {
            jjString = "0.0";
        }

        System.out.println("查找出库表进价：" + cursor.getCount() + "条记录   " + "进价：" + jjString);

        isCUT.equals("0");
        et_jj.setText(jjString);

        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
        }

    }

    /**
     * 异步查找产品图片并显示
     */
    private void searchPic(String barcodes) {
        //产品图片
        iv_zl.setTag(R.id.tag_image, null);
        // Clears the picture tag and queries the pictrueIndex column of JBZL on a background
        // thread. A found file is posted to the main thread as tag_image, and onPostExecute loads
        // it or the placeholder.
        iv_zl.setTag(R.id.tag_image_bar, barcodes);

        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

                Cursor cursor = null;
                try {
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                            new String[]{barcodes.trim()}, null, null, null);
                    Log.d("RKScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty() || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            Log.d("RKScanActivity", "产品资料中不包含图片");
                        } else {

                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            final String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                // The post is queued on the main looper before AsyncTask queues
                                // onPostExecute, so the tag is already set when onPostExecute
                                // reads it.
                                myHandler.post(new Runnable() {//在主线程中设置图片路径
                                    @Override
                                    public void run() {
                                        iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                                    }
                                });

                            } else {
                                Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        }
                    } else
                        Log.d("RKScanActivity", "找不到产品资料");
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
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }

            }
        };
        asyncTack.execute();
    }

    private void forward(int ids) {
        try {
            // Enter handling for every field. It moves focus from document to supplier to
            // warehouse to barcode, skipping disabled fields. On the barcode it starts processing,
            // and on price or quantity it checks ranges and saves through btn_send.
            switch (ids) {
                case R.id.et_dh:
                    Log.i("RKScanActivity", "forward:et_dh->et_gys");
                    if (findViewById(R.id.et_gys).isEnabled()) {
                        findViewById(R.id.et_gys).requestFocus();
                    }
                    break;
                case R.id.et_gys:
                    Log.i("RKScanActivity", "forward:et_gys->et_ck");
                    if (findViewById(R.id.et_ck).isEnabled()) {
                        findViewById(R.id.et_ck).requestFocus();
                        break;
                    }
                    // 仓库框不可用时，继续转到条码框
                case R.id.et_ck:
                    Log.i("RKScanActivity", "forward:et_ck->et_baecode");
                    if (findViewById(R.id.et_barcode).isEnabled()) {
                        findViewById(R.id.et_barcode).requestFocus();
                    }
                    break;
                case R.id.et_barcode:
                    try {
                        // An empty barcode does nothing. In per-barcode warehouse mode the
                        // warehouse picker opens first, after item speech in batch mode. Otherwise
                        // solveBarcode runs.
                        if (StringUtils.isEmpty(et_barcode.getText().toString()))
                            return;
                        MainActivity.playScanOK(mContext);
                        Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                        if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                            if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                                //语音播报
                                if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
                                    if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
                                        //播报 资料
                                        JBZL jbzl = new ZLDao(mContext).query(et_barcode.getText().toString());
                                        if (jbzl != null) {
                                            int position = MMKVUtil.decodeInt("SPEAK_ZL_INF", 1);
                                            String speakStr = jbzl.getStringByInf(position);
                                            if (!StringUtils.isEmpty(speakStr))
                                                speak(speakStr);
                                        } else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0)
                                            speak(et_barcode.getText().toString());
                                    }
                                }
                            }
                            et_barcode.selectAll();

                            ibtn_ck.performClick();
                        } else {
                            solveBarcode();
                        }
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.et_jj:
                    try {
                        Log.i("RKScanActivity", "forward:et_jj");
                        Double jj = Double.parseDouble(et_jj.getText().toString().trim());
                        // A price outside LIMIT_MIN_PRICE to LIMIT_MAX_PRICE offers continue or
                        // re-enter. Continue sets ignorePriceRange and goes on as if the price
                        // were valid.
                        if (jj < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000) || jj > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000)) {
                            MainActivity.playError(mContext);
                            if (DecimalFormatUtil.outOfRange(jj)) {
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_price_too_big).setPositiveButton(R.string.S, null).create().show();
                                et_jj.requestFocus();
                                et_jj.selectAll();
                                return;
                            }
                            String temp = getString(R.string.MAX_LENGTH_PRICE) + "\n" + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000)) + "\n" + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000)) + "\n\n" + getString(R.string.scan_dialog_price) + ":" + et_jj.getText().toString().trim();
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.scan_dialog_too_big))
                                    .setIcon(R.drawable.login_error_icon)
                                    .setMessage(temp)
                                    .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e("价格处理中", "继续录入");
                                            ignorePriceRange = true;
                                            if (isNUM.equals("1")) {
                                                btn_send.performClick();
                                            } else {
                                                if (et_num.isEnabled()) {
                                                    et_num.setFocusableInTouchMode(true);
                                                    et_num.requestFocus();
                                                    et_num.selectAll();
                                                    et_num.requestFocus();
                                                }
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("入库数量处理中", "重新输入");
                                    et_jj.requestFocus();
                                    et_jj.selectAll();
                                }
                            }).show();
                            return;
                        }
                        // A valid price saves at once when the quantity is locked; otherwise focus
                        // moves to the quantity.
                        if (isNUM.equals("1")) {
                            btn_send.performClick();
                        } else {
                            if (et_num.isEnabled()) {
                                et_num.setFocusableInTouchMode(true);
                                et_num.requestFocus();
                                et_num.selectAll();
                                et_num.requestFocus();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.et_num: {
                    try {
                        Log.i("RKScanActivity", "forward:et_num->btn_send");
                        Double num = Double.parseDouble(et_num.getText().toString().trim());
                        // Quantity ranges work the same way. Continue sets ignoreNumRange and
                        // saves when a barcode is present, then returns focus to the barcode.
                        // Re-enter resets the quantity to 0 or 1.
                        if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000) || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000)) {
                            MainActivity.playError(mContext);
                            if (DecimalFormatUtil.outOfRange(num)) {
                                new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null).create().show();
                                et_num.requestFocus();
                                et_num.selectAll();
                                return;
                            }
                            String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000)) + "\n" + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000)) + "\n\n" + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                            new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big).setIcon(R.drawable.login_error_icon).setMessage(temp)
                                    .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e("数量处理中", "继续录入");
                                            ignoreNumRange = true;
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
                                    }).setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("入库数量处理中", "重新输入");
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
                        // Saving needs a barcode; without one only a toast appears.
                        if (et_barcode.getText().toString().trim().isEmpty()) {
                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_send.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDHRefresh(String key) {
        // Offers a new document number once per getFormatTime period in auto mode. The first run
        // only records the current value under the key. On a later value, the value is updated, a
        // sound plays and the prompt appears, whose confirm button presses ibtn_dh. Edit mode and
        // DH_REFRESH_REMIND off skip this.
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true))
            return;
        if (!StringUtils.isEmpty(editDH)) //是修改模式不提醒
            return;
        if (isDH.trim().equals("2")) {
            String lastTime = MMKVUtil.decodeString(key, "");
            String nowTime = TimeUtil.getFormatTime();//当前日期
            if (StringUtils.isEmpty(lastTime)) {
                MMKVUtil.encode(key, nowTime);
                return;
            }
            if (!nowTime.equals(lastTime)) {
                MainActivity.playLose(mContext);
                MMKVUtil.encode(key, nowTime);
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tv1 = new TextView(mContext);
                tv1.setTextSize(20);
                tv1.setText(" " + getText(R.string.dh_refresh_remind) + "\n");
                TextView tv2 = new TextView(mContext);
                tv2.setTextColor(getResources().getColor(R.color.red));
                tv2.setText(R.string.dh_refresh_remind_close);
                ll.addView(tv1);
                ll.addView(tv2);
                new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setView(ll)
                        .setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ibtn_dh.performClick();
                            }
                        }).show();
            }
        }
    }

    private void initPrintBQ() {
        // Runs once for this activity. An index outside 0 to 10 becomes -1, meaning no line. An
        // unparseable index keeps its previous value, which is 0 for a new activity.
        if (isInitPrintBQ)
            return;
        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 || print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 || print2 > 10) {
                print2 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 || print3 > 10) {
                print3 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 || print4 > 10) {
                print4 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    private void solvePrintBQ(String barCode) {
        // Builds up to four label lines from the item's INF fields at print1 to print4, each
        // titled with its tatial label. An unknown item prints with only its barcode. With print1
        // 0, mode "8", and modes "6" or "7" when print2 and print3 are both -1, print the first
        // value without its title.
        if (!MMKVUtil.decodeBool("PRINT_BQ_RK", false)) {
            return;
        }
        initPrintBQ();
        String title1 = "";
        String inf1 = "";
        String inf2 = "";
        String inf3 = "";
        String inf4 = "";
        String title2 = "";
        String title3 = "";
        String title4 = "";
        //从资料库取出商品资料,用于打印标签上
        JBZL jbzl = new ZLDao(mContext).query(barCode);
        if (jbzl == null) {
            jbzl = new JBZL(barCode, "", "", "", "", "", "", "", "", "", "");
        }
        if (jbzl != null) {
            try {
                if (print1 < 0) {
                    inf1 = "";
                } else if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                    // 当打印模式为6或7的时候
                    if (print2 == -1 && print3 == -1) {
                        inf1 = jbzl.infString(print1);
                    } else {
                        title1 = tatial[print1] + ":";
                        inf1 = jbzl.infString(print1);
                    }
                } else if (print1 == 0 && priString.equals("8")) {
                    inf1 = jbzl.infString(print1);
                } else {
                    title1 = tatial[print1] + ":";
                    inf1 = jbzl.infString(print1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print2 < 0) {
                    inf2 = "";
                } else {
                    title2 = tatial[print2] + ":";
                    inf2 = jbzl.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print3 < 0) {
                    inf3 = "";
                } else {
                    title3 = tatial[print3] + ":";
                    inf3 = jbzl.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print4 < 0) {
                    inf4 = "";
                } else {
                    title4 = tatial[print4] + ":";
                    inf4 = jbzl.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        printStateFragment.printTag(priString, printcount, barCode, inf1, inf2, inf3, inf4, null, null, null, null, title1, title2, title3, title4, print1, print2, print3, print4);
    }

    private void okhttpRequest(String urlstr) {
        // Sends a GET request while a progress dialog shows. The callbacks run off the main
        // thread, so results go to myHandler2: 10 with the body, 12 with a non-success status code
        // and 11 on failure.
        Log.i("RKScanActivity", "okhttpRequest url:" + urlstr);
        Request request = new Request.Builder()
                .url(urlstr)
                .get()
                .build();
        ProgressDialogUtil.showProgressDialog(mContext, "正在努力加载");
        OkHttpUtil.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
                myHandler2.sendEmptyMessage(11);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("RKScanActivity", "okhttpRequest response code:" + response.code());
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String responseBody = body.string();
                    Log.i("RKScanActivity", "okhttpRequest responseBody:" + responseBody);
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = responseBody;
                    myHandler2.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = "" + response.code();
                    myHandler2.sendMessage(msg);
                }
                ProgressDialogUtil.hideProgressDialog();
            }
        });
    }

    // 开启语音扩展时，延时播报空字符串
    private void initSpeak() {
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) || MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false))
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
    }

    private void speak(final String speakStr) {
        // Waits 200 ms, then speaks on the main thread through the shared SystemTTS instance.
        Log.d("RKScanActivity", "语音播报:" + speakStr);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
            }
        }, 200);
    }

    private void speakCachePlay(String msg, boolean isClose) {
        // Joins item and stock speech when stock speaking is on. A call with isClose false stores
        // its text; the stock call appends its own text, speaks both and empties the cache. For
        // example, item text plus "  库存 12" is spoken as one phrase. Without stock speaking, item
        // text is spoken at once and stock text is not spoken.
        if (isClose) {//结束只拼接才播报
            if (isSpeakKC()) {
                speakCache += msg;
                speak(speakCache);
                speakCache = "";
            }
        } else {//只缓存
            if (isSpeakKC())
                speakCache = msg;
            else
                speak(msg);
        }
    }

    private boolean isSpeakZL() {
        // Both the extension flag and the user switch must be on.
        return MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false);
    }

    private boolean isSpeakKC() {
        // Both EXPAND_SPEAK_KC and SPEAK_KC must be on for stock figures to be spoken.
        return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
    }

    // 重复保存检查 开始
    private void initIgnoreReScan() {
        // Records the entry that the user accepted as a duplicate.
        ignoreReScan = true;
        ignoreDH = et_dh.getText().toString().trim();
        ignoreGYS = getGYSBH();
        ignoreCK = et_ck.getText().toString().trim();
        ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    // 重复保存检查
    private boolean checkIgnoreReScan() {
        // True only while the flag is set and all four fields still equal the recorded values.
        // Changing any of them, such as scanning a new barcode, turns the duplicate check back on.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreGYS.equals(getGYSBH()) && ignoreCK.equals(et_ck.getText().toString().trim()) && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    // 保存
    private void beforeSave() {
        // sendOnClickListener and solveRK reach RK through this method once their checks have
        // passed.
        RK();
    }

    private void showDialog(Context context) {
        // A bottom dialog whose confirm button saves through RK directly and then closes.
        final Dialog dialog = new Dialog(context, R.style.DialogBottom);
        View view = View.inflate(context, R.layout.dialog_pop_bottom, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RK();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    // 仓库条码输入框处理
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Warehouse field. Enter, a typed line break, or Next and Done all move on through
         * forward(et_ck).
         */
        String NowBarstr = "";
        int index = 0;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                // The break is removed first. The delete runs this watcher again, and that pass
                // finds no further break.
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(R.id.et_ck);
                }
            } else {
                if (et_ck.getText().toString().length() > 0) {
                    et_ck.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            // Enter is acted on at key down, and its key up is consumed so it is not handled a
            // second time.
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }
    }

    private class InputProcess implements android.text.TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Used for the barcode field. Enter, a line break from a scanner, or Next and Done call
         * forward with the view's id.
         */
        String NowBarstr = "";
        int index = 0;
        private TextView view;

        public InputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("输入框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    // With a second line break left, the nested pass that this delete starts
                    // moves on.
                    boolean nested = NowBarstr.replaceAll("[^\r\n]", "").length() > 1;
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    // For example, "123\r\n": the outer pass deletes \n and skips forward, and the
                    // nested pass deletes \r and calls forward once.
                    if (!nested) {
                        forward(view.getId());
                    }
                }
            } else {
                // Text that is only whitespace is cleared, so a lone Enter leaves the field empty.
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    private class GYSInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Supplier field. It handles Enter the same way and forwards to the warehouse field when
         * that field is enabled.
         */
        String NowBarstr = "";
        int index = 0;
        private TextView view;

        public GYSInputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("供应商条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Document field. Each Enter path first reloads the detail list and the header (initDJ)
         * for the typed number, then moves on to the supplier.
         */
        String NowBarstr = "";
        int index = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    //下面的界面也需要刷新。
                    initDJ();
                    forward(R.id.et_dh);
                }
            } else {
                if (et_dh.getText().toString().length() > 0) {
                    et_dh.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                //下面的界面也需要刷新。
                initDJ();
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                //下面的界面也需要刷新。
                initDJ();
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    //数量输入框处理
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Filters numeric input for quantity (2 decimals) and price (4 decimals). After each
         * insertion the text is checked; invalid text is reset to the part before the edit
         * position, and an Enter inside the text forwards.
         */
        String EnterFlag;
        private int zs;
        /**
         * Maximum number of digits allowed after the decimal point.
         */
        private int xs = 2;
        String OldNum = "";// 修改前的数量
        /**
         * Text before the edit position, put back when a change is rejected.
         */
        String NoChange = "";//  无修改的部分
        /**
         * 0 when the change only removes characters; afterTextChanged then returns at once, so
         * deletions are not checked.
         */
        int DeleteFlag = 1;     // 是否删除操作
        String NowNum = "";    //  修改后的数量
        String isNumERR;    //  是否数字及格式错误
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        String input; // 输入的内容
        private EditText view;

        public NumInputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) v;
        }

        public NumInputProcess(View v, int xs) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) v;
            this.xs = xs;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a single inserted character is recorded, which detects an Enter typed as \r or
            // \n.
            if (before == 0 && count == 1) {
                input = view.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 此时不知是删除还是输入
            DeleteFlag = 1;
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();   // 记录修改前的内容
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) {
                return;
            }
            // 校验数据是否有修改，回车启到更新数据
            NowNum = view.getText().toString();
            len = NowNum.length();
            // The cursor is moved to the end after every change.
            view.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n"))
                EnterFlag = "Y";
            // A leading point is invalid, for example ".5".
            if (PointIndex == 0)
                isNumERR = "Y";     //输入.或则.12
            else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Allowed are digits, one point not directly after '-', a '-' only in first
                    // place, and a final CR or LF. For example, "12.345" with 2 decimals fails
                    // because three digits follow the point, and "-.5" fails too.
                    if ((charnum < 48 || charnum > 57) && charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) { //非数字也非小数点也非-也非回车及换行
                        isNumERR = "Y";
                        break;
                    } else if (charnum == 46)  //. 判断是不是只有一个小数点且在第1位及-.
                    {
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) { //- 判断是不是只有一个-
                        isNumERR = "Y";
                        break;
                    } else if ((charnum == 13 || charnum == 10) && i == len - 1) //回车及换行
                    {
                        EnterFlag = "Y";
                    } else if (PointIndex != -1 && len - PointIndex - 1 > xs) {       //判断小数位不超过指定位数
                        isNumERR = "Y";
                        break;
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            // A rejected edit goes back to NoChange; for example, typing "a" at the end of "12"
            // restores "12".
            if (isNumERR.equals("Y")) {
                view.setText(NoChange.trim());
            } else {
                if (EnterFlag.equals("Y")) {
                    // On Enter, a field left empty gets its previous text back, and a non-empty
                    // result forwards.
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {     // 回车
                        view.setText(OldNum.trim());   // 对OldNum去除回车及空格
                    } else if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                    if(!view.getText().toString().trim().isEmpty()){
                        forward(view.getId());
                    }
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                // Enter forwards only when the field is not empty, so an empty quantity or price
                // does not start a save.
                if(!view.getText().toString().trim().isEmpty()){
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                if(!view.getText().toString().trim().isEmpty()){
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }

}
