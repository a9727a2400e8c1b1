package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class CKScanActivity extends BasePhotoActivity implements OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback {

    /**
     * Handler message codes. This field and LOCAL_FIRST must differ from each other and from 0.
     * They must also stay final with constant initialisers to be usable as switch labels.
     */
    private final int SEARCH_TIMEOUT = 8;

    private TextView title;
    private TextView tv_num_label;
    private TextView tv_kcNum, tv_yrNum;
    private EditText et_barcode, et_num;
    private EditText et_kh, et_ck, et_dh, et_sj;
    private ImageButton ibtn_ck, ibtn_dh, ibtn_num;
    private ImageView iv_zl, iv_cycle;
    private Button btn_send, btn_box, btn_enlarge;
    private TextView tv_yc, tv_wc, tv_dis, tv_cut, tv_kh_label_need;
    private ToggleButton btn_hide;

    private LinearLayout ll_hide;

    private Dialog dialogDuplicate;

    private Context mContext;


    private TabHost tabHost;


    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String rkNum = "";
    private String CKDH = "";
    private String isReScan = "";
    private String isNUM = "";
    private String num_lock_type = "NUM_LOCK_CK";
    private String isDH = "";
    private String isCK = "";
    private String SDCK_CK = "";
    private String isNoINVScan = "";
    private String isNoDataScan = "";
    private String isSj = "";
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isScale = "";
    private String isLocal = "";
    private String isCUT = "";
    private String isKCTX = "";
    private String KCTX_RKNUM = "";
    private String KCTX_CKNUM = "";
    private String isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex;
    private int alpha = 50;
    private String isLH = "";

    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private ScaleStateFragment scaleStateFragment;
    private ScanSetFragment scanSetFragment;
    private TabMXFragment tabMXFragment;

    private boolean ignoreReScan = false;

    private String yh_amount = "";


    /**
     * Runs before onCreate, so mContext is not yet set here. The handler only touches it when a
     * message arrives, and it handles messages on the thread that builds the activity.
     */
    public CKScanActivity() {
        isFirst = true;
        isSolveBarcode = false;
        isNoData = false;
        isTimeout = false;

        timer = new java.util.Timer();
        task = null;

        myHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Refreshes the upload counters. Unsent is all minus sent: 10 in all with 7
                    // sent shows 3 unsent and 7 sent.
                    case 0:
                        MainActivity.initSentData(mContext);

                        tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                        tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                        break;
                    // A server query took too long. With isLocal "2" the timeout is only reported.
                    // Any other mode falls back to the same local queries as LOCAL_FIRST.
                    case SEARCH_TIMEOUT:
                        isTimeout = true;
                        if (isLocal.equals("2")) {
                            setState(getString(R.string.scan_state_timeout2));
                            MainActivity.playLose(mContext);
                            ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), 0);
                        } else {
                            ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), 0);
                            setState(getString(R.string.scan_state_offline_data));
                            searchCK(barString, ckString);
                            searchYS(barString, dhString, ckString);
                            searchSJ(dhString, barString);
                            searchINF(barString);
                            // isSolveBarcode is cleared before solveCK so a pending barcode is
                            // handled only once, even if a later message arrives.
                            if (isSolveBarcode) {
                                isSolveBarcode = false;
                                solveCK();
                            }
                            // 离线数据查询
                        }
                        break;
                    // Same local lookup as the timeout fallback, except isTimeout is left
                    // unchanged.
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


    Handler myHandler;

    private java.util.Timer timer;
    private TimerTask task;
    private boolean isSolveBarcode;
    private boolean isNoData;
    private boolean isTimeout;
    private boolean isFirst;
    /**
     * Handler message code for a local-only lookup. It must stay distinct from 0 and
     * SEARCH_TIMEOUT.
     */
    private final int LOCAL_FIRST = 9;


    /**
     * Tab two reloads its details for the document number now in the field. Going back to tab one
     * clears yh_amount.
     */
    private OnTabChangeListener tabListener = new OnTabChangeListener() {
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
     * isLH "0" takes the next number from SerialDHUtil. If that fails, the message is shown and
     * the field is left as it was. Otherwise the number is "CK" plus the time.
     */
    private OnClickListener dhAutoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String sql;
            if (isLH.equals("0")) {
                SerialDHResponse response = SerialDHUtil.create(mContext, "CK");
                Log.i("CKScanActivity", response.toString());
                if (!response.isState()) {
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                sql = response.getData();
            } else {
                String date = TimeUtil.getFormatTimeDH();
                sql = "CK" + date;
            }
            et_dh.setText(sql);
            // Saved as CKDH so that drawer close can restore this number when the field is empty.
            WriteReadSD.writex(sql, "CKDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            et_kh.setText("");
            // With isCK "1" the warehouse is refilled from the saved SDCK_CK value.
            if (isCK.trim().equals("1")) {
                SDCK_CK = WriteReadSD.read("SDCK_CK", Constants.SYSTEM_DIR);
                et_ck.setText(SDCK_CK);
            }
        }
    };

    /**
     * Request code 8 is the online stock search, batch or single. Request code 3 is choosing a
     * warehouse from the store list.
     */
    private OnClickListener ckSelectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                // The stock search needs a barcode, so an empty field stops here.
                if (StringUtils.isEmpty(et_barcode.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {// 多仓库查询
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();

                    // 防重复扫描检查
                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
                    String modeTip = "";
                    // An unrecognised mode leaves modeTip empty.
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
                        // Only barcode, dh and mode are compared here, because the warehouse has
                        // not been chosen yet at this point.
                        if (mCKDao.checkDuplicate(barString, dhString, mode)) {
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            // The voice prompt only prepends the notice to tv_dis and plays a
                            // sound. No dialog is shown and the search below is still skipped.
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
                            // A duplicate ends here, so the search below does not start.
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

    private OnClickListener numLockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Locking requires a non-empty quantity that parses and is in range. A parse failure
            // ends up in the catch and shows the invalid-quantity toast.
            if (isNUM.equals("0")) {// 需要锁定
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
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
                            // Unlocking resets the quantity to the mode default: 0 in weight mode.
                            et_num.setText("0");
                        } else {// 计数模式
                            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                            // 1 in count mode.
                            et_num.setText("1");
                        }
                        et_num.setEnabled(true);
                        // The dialog is asynchronous, so the isNUM re-read after this if/else runs
                        // before the user answers. This second read is what makes isNUM reflect
                        // the unlock once it is confirmed.
                        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                    }
                }).create().show();
            }
            // Re-reads the stored lock state after either branch so isNUM always mirrors MMKV. A
            // missing key reads as "1", which is the locked state.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };

    /**
     * Hiding the header fields fills an empty warehouse or document number with CK001 or DH001, so
     * the title and later sends always have a value.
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

    /**
     * Enter or Next from the price field sends at once when the count is locked, and otherwise
     * moves to the count field.
     */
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
            // Always consumes the action, so the IME never moves focus by itself.
            return true;
        }
    };

    /**
     * Handles Enter from a keyboard-type scanner. Text that is only whitespace is cleared and
     * ignored.
     */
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
                    // Deleting from the Editable also fires barWatcher on et_barcode. Only one
                    // break is removed: the first "\n", or the first "\r" if there is no "\n".
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    Log.i("出库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("出库 条码框回车", "已录入条码，开始处理数据");
                    // When the warehouse is chosen per scan, the barcode goes to the warehouse
                    // search instead of solveBarcode. selectAll lets the next scan replace it.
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
            // Always returns false, so the key event still reaches the default handling.
            return false;
        }
    };

    /**
     * Checks run in a fixed order: parameters, duplicate, quantity parse, no-inventory, number,
     * stock reminder, then beforeSave. Any failure returns before saving.
     */
    private OnClickListener sendOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The form lives on the first tab, so send always switches back to it first.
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
            if (isReScan.equals("1")) {// 防重复
                // A duplicate the user has chosen to continue past is let through once by
                // checkIgnoreReScan. ignoreReScan is cleared again whenever a duplicate is found,
                // so the next identical scan is checked again.
                if (!checkIgnoreReScan()) {
                    CKDao mCKDao = new CKDao(mContext);
                    // Unlike the check in ckSelectClickListener, this one also compares ckString
                    // and honours RESCAN_ALL.
                    if (mCKDao.checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
                        ignoreReScan = false;
                        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
                        String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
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
                                    et_barcode.setHint(et_barcode.getText().toString().trim());
                                    et_barcode.setText("");
                                    et_barcode.requestFocus();
                                }
                            }).setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("CKScanActivity", "dialogDuplicate Positive");
                                    // Arms the one-time bypass, then re-runs the whole send chain
                                    // from the start. Every check after the duplicate check still
                                    // applies.
                                    initIgnoreReScan();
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

            // While locked, the quantity sent is whatever is in the field now.
            if (isNUM.equals("1")) {// 需要检查解锁与锁定状态
                rkNum = et_num.getText().toString().trim();
            }
            // Parsed only to validate the quantity. On failure the field is reset to the mode
            // default (0 for weight, 1 for count) and focused.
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

            // When the no-inventory check fails, the count lock is released and reset, so the next
            // entry needs a quantity typed by hand.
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
                // Re-read so isNUM matches the "0" just stored.
                isNUM = MMKVUtil.decodeString(num_lock_type, "1");// 从计数框锁的状态发出，用于判断计数框是否被锁定
                return;
            }

            if (!checkNumber()) {
                return;
            }

            // 库存提醒
            if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                MainActivity.playError(mContext);
                // The prompt setting defaults to KCTX_PROMPT_POP_CONTINUE. Only KCTX_PROMPT_POP
                // blocks the save outright, with no way to continue.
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
                    // "Continue" saves despite low stock. "Re-enter" clears ignoreReScan so the
                    // next send checks for duplicates again.
                    new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_kctx).setIcon(R.drawable.login_error_icon).setMessage(getString(R.string.scan_dialog_kctx_stock) + ": " + tv_kcNum.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_ck_num) + ": " + et_num.getText().toString().trim() + "\n" + getString(R.string.scan_dialog_kctx_lower) + ": " + KCTX_CKNUM).setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            beforeSave();
                        }
                    }).setNegativeButton(R.string.scan_dialog_reenter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
     * Clears the shown stock, amount, price and notes before querying, so old values never sit
     * next to a new barcode.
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

            // Fields are joined with "□" in the order barcode, ck, the literal CK, dh. For
            // example, barcode "123", ck "CK001" and dh "DH001" give "QUERY□123□CK001□CK□DH001".
            String bufString = "QUERY□" + barString + "□" + ckString + "□CK□" + dhString;

            isNoData = false;
            // isLocal "0" queries only local data through the handler. "1" and any unknown value
            // send without the flag, and only "2" passes true.
            if (isLocal.equals("0")) {// 仅离线
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            } else if (isLocal.equals("1")) { // 仅在线
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {// 在线优先
                serverStateFragment.send(bufString, true);
            } else {// 离线优先
                serverStateFragment.send(bufString, false);
            }
            // isSj "0" means the price can be edited, so focus goes to the price. An unlocked
            // count is reset to 1.
            if (isSj.equals("0")) {// 单价可更改
                et_sj.requestFocus();
                et_sj.setFocusableInTouchMode(true);
                et_sj.selectAll();

                if (!isNUM.equals("1")) {// 需要检查解锁与锁定状态
                    et_num.setText("1");
                }
            } else {// 单价不可更改
                // With a fixed price, a locked count returns to the barcode. Otherwise focus goes
                // to the count with the keyboard shown, and an empty count gets the mode default.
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


    private OnClickListener enlargeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 0 opens the multi-picture viewer with the base file plus the suffixes @多图2 to
            // @多图9, nine paths in all. Other values show the single tagged image.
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
     * Catches scanners that type a line break straight into the text, which the key listener may
     * not see.
     */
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
                // setText("") re-enters this watcher. The length check above makes the second pass
                // stop instead of setting the text again.
                return;
            }
            if ((i = NowBarstr.indexOf("\n")) > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                // Deleting from the Editable inside afterTextChanged re-enters this watcher before
                // the rest of this call runs. Only one break is removed: the first "\n", or the
                // first "\r" if there is no "\n".
                NowBarstr = s.delete(i, i + 1).toString().trim();
                Log.i("出库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                MainActivity.playScanOK(mContext);
                Log.i("出库 条码框回车", "已录入条码，开始处理数据");
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Same routing as in barOnKeyListener.
                if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)) {// 选择仓库
                    et_barcode.selectAll();//全选 值
                    ibtn_ck.performClick();//扫描完条码，点击
                } else {
                    solveBarcode();
                }
            }
        }
    };

    int printcount = 0;
    String priString = "0";
    int print1 = -1, print2 = -1, print3 = -1, print4 = -1;
    boolean isInitPrintBQ = false;
    private String speakCache = "";

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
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
                // Reads the document number fresh from the field, since it may have been edited
                // since the last refresh.
                dhString = et_dh.getText().toString().trim();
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
     * The deprecation suppression covers the getDrawable(int) calls inside the drawer callbacks.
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
            // Saves the drawer settings first, then re-reads every setting and re-applies it to
            // the screen. A failed save is only reported, and the re-read still happens.
            SerialDHResponse response = scanSetFragment.saveData();
            if (!response.isState()) {
                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
            }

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

            // The box button needs both box settings on. It stays INVISIBLE rather than GONE, so
            // the layout keeps its space.
            if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false) && MMKVUtil.decodeBool("BOX_SCAN", false)) {
                btn_box.setVisibility(View.VISIBLE);
            } else {
                btn_box.setVisibility(View.INVISIBLE);
            }

            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);

            // "1" means locked and "0" means unlocked. A missing key counts as locked.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");// 解锁后，数量state变成了"0",锁定后数量state变成"1"
            // The old mode is kept so the count is reset to the new mode's default only when the
            // mode actually changed. An unchanged mode keeps the locked value.
            String isCurrentScale = isScale;// 保存进行比较，如计数未锁定时切换计数模式时，需要将数量恢复；如切换前后是相同的则不该恢复现在记录的数
            isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
            // A locked count is kept, but it falls back to 1 when it is unparseable or out of
            // range.
            if (isNUM.equals("1")) {// 需要检查解锁与锁定状态
                try {
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        et_num.setText("1");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    et_num.setText("1");
                }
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

            // The scale fragment is present only in weight mode. Count mode removes it and
            // switches the label and text colour back.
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

            CKDH = WriteReadSD.read("CKDH", Constants.SYSTEM_DIR);

            String isDHOld = isDH;
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);

            // Mode "2" numbers automatically. An empty field is filled from the stored CKDH, or
            // from a new "CK"+time number that is then saved as CKDH.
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
                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);

                // initDJ runs only when the mode has just switched to "2", not on every drawer
                // close.
                if (!isDHOld.equals(isDH)) {
                    initDJ();
                }
            }

            // Modes "1" and "0" pick the document number from a list instead of generating it.
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null);
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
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
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_CK", "1");

            // Without STORE_EDIT permission the warehouse field is forced into the non-editable
            // mode, whatever the stored setting.
            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
                isCK = "1";
            }

            // isCK "1" makes the warehouse field read-only. It is filled either by the per-scan
            // search or by the saved manual value.
            if (isCK.trim().equals("1")) {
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
                    // Manual warehouse mode: an empty field becomes "CK001". The value is saved as
                    // SDCK_CK, which dhAutoClickListener restores after a new number.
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
            if (isSj.trim().equals("1")) {
                et_sj.setEnabled(false);
            } else {
                et_sj.setEnabled(true);
            }

            // If a stored value does not parse, the previous pictrueIndex is kept.
            try {
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // alpha is a percentage. 50 gives an image alpha of 0.5.
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(0.01f * alpha);
            } catch (Exception e) {
                e.printStackTrace();
            }

            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);

            // isXSTP "1" hides the picture and the enlarge button. Any other value reloads the
            // picture for the current barcode.
            if (isXSTP.trim().equals("1")) {
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.INVISIBLE);
            } else {
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }

            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            // A minimum above the maximum, or values that do not parse, resets the stored settings
            // to isWSXZ "1", WS_MINI 0 and WS_MAX 15.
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

            // An unparseable threshold is rewritten in storage as 10.
            try {
                Double.parseDouble(KCTX_RKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                WriteReadSD.writex("10", "KCTX_RKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }
            try {
                Double.parseDouble(KCTX_CKNUM);
            } catch (Exception e) {
                e.printStackTrace();
                WriteReadSD.writex("10", "KCTX_CKNUM", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_kctx_set_err, Toast.LENGTH_LONG).show();
            }
            // The cycle icon is shown only when EXPAND_CYCLE is on and the cycle mode is
            // CYCLE_MODE_CK_BAR.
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
            if (MMKVUtil.decodeBool("NEED_KH", false)) {// 客户必须
                tv_kh_label_need.setVisibility(View.VISIBLE);
            } else {
                tv_kh_label_need.setVisibility(View.GONE);
            }
            // Runs 200 ms later, after the drawer has closed. Focus goes to the barcode field when
            // no input has it or when the focused input has just been disabled.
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


}
