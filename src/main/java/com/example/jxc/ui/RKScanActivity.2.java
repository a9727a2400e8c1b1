package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

// 入库扫描（条码录入、拍照）
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback,EditDHImageDialog.EditDHImageCallback {

    private TabHost tabHost;
    private Context mContext;

    private EditText et_dh, et_gys, et_ck, et_barcode, et_num,et_jj;
    private Button btn_send, btn_tmsc, btn_enlarge, btn_account;
    private TextView tv_dis, title, tv_yrNum, tv_kcNum, tv_num_label, tv_cut, tv_wc, tv_yc,tv_gys_label_need;
    private ImageButton ibtn_dh, ibtn_ck, ibtn_num;
    private ImageView iv_zl, iv_cycle;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ToggleButton btn_hide;
    private Dialog dialogDuplicate;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private ScaleStateFragment scaleStateFragment;
    private TabMXFragment tabMXFragment;
    private ScanSetFragment scanSetFragment;
    private LinearLayout ll_hide,ll_jj;
    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String rkNum = "";

    private String dhState = "";
    private String RKDH = "";
    private String isReScan = "";
    private String isNoDataScan = "";
    private String isSj = "";
    private String isNUM = "";
    /**
     * Storage key for the quantity lock: "1" locked, "0" unlocked.
     */
    private String num_lock_type = "NUM_LOCK_RK";//数量自动锁定设置
    private String isDH = "";
    private String isCK = "";
    private String SDCK_RK = "";
    private String isXSTP = "0";
    /**
     * Selects the image viewer in enlargeOnClickListener. 0 means the multi-image view.
     */
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Thumbnail opacity in percent, applied as alpha * 0.01.
     */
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
    private String isCUT = "";
    private String isKCTX = "";
    private String KCTX_RKNUM = "";
    private String KCTX_CKNUM = "";
    private boolean ignoreReScan = false;
    /**
     * These must not be 0, 10 or 11, the other cases handled by myHandler.
     */
    private final int SEARCH_TIMEOUT = 8;
    private final int LOCAL_FIRST = 9;
    private boolean isFirst = true;
    private boolean isSolveBarcode = false;
    private boolean isNoData = false;
    private boolean isTimeout = false;
    private Timer timer = new Timer();
    private TimerTask task = null;

    /**
     * Created on the main thread, so each case may touch views. SEARCH_TIMEOUT and LOCAL_FIRST run
     * the same local lookup. Only SEARCH_TIMEOUT sets isTimeout and obeys isLocal "2".
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_TIMEOUT:
                    isTimeout = true;
                    // isLocal "2" is the mode sent with true in infoOnClickListener. On timeout it
                    // only reports the failure and does not fall back to local data.
                    if (isLocal.equals("2")) {
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        // The local lookups run before checkRKDJ(), so the display is filled even
                        // when the document check then fails.
                        searchCK(barString, ckString);
                        searchYS(barString, dhString, ckString);
                        searchJJ(dhString, barString);
                        searchINF(barString);
                        if (checkRKDJ(dhString, ckString, getGYSBH())) {
                            // isSolveBarcode is cleared before solveRK(), so a later LOCAL_FIRST
                            // or SEARCH_TIMEOUT message does not process the same barcode again
                            // unless the flag is set anew.
                            if (isSolveBarcode) {
                                isSolveBarcode = false;
                                solveRK();
                            }
                        }else {
                            // The rejected barcode is kept as the hint so it stays visible. Focus
                            // moves to et_dh so the document field can be corrected first.
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_dh.requestFocus();
                        }
                    }
                    break;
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
                case 0://更新未传、已传数量
                    MainActivity.initSentData(mContext);
                    // Unsent = total minus sent: getSentall() 12 and getSentpovit() 9 show 3
                    // unsent and 9 sent.
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                default:
                    break;
            }
        }
    };

    private TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Unknown tab ids leave index at -1 and do nothing. Only tab2 reloads the detail list,
            // using the current et_dh text.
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

    public RKScanActivity() {
    }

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
            // The selection returns under request code 2. The supplier list uses 6 and the
            // warehouse list uses 3.
            startActivityForResult(intent, 2);
        }
    };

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
            String requestCode;
            // isLH "0" takes a serial from SerialDHUtil and leaves the fields untouched if that
            // fails. Other values use "RK" plus the formatted time.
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
            // Stored as RKDH so a later empty et_dh can be refilled. The supplier is cleared for
            // the new document, and a fixed warehouse is reloaded.
            WriteReadSD.writex(requestCode, "RKDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            et_gys.setText("");

            //判断是否启用固定仓库
            if (isCK.trim().equals("1")) {
                SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                et_ck.setText(SDCK_RK);
            }
            tabHost.setCurrentTab(1);
        }
    };

    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {
        // With IS_CK_SELECT_RK the warehouse is looked up from the entered barcode, so an empty
        // barcode is refused first. Batch and single search both return under request code 8.
        @Override
        public void onClick(View v) {
            if (MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                if (StringUtils.isEmpty(et_barcode.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();
                    String modeTip = "";
                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
                    // An unrecognised RESCAN_MODE leaves modeTip empty, and the prompt then shows
                    // no text.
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
                        // This overload gets no warehouse, unlike the check in
                        // sendOnClickListener. A hit stops here and does not open the batch search
                        // directly.
                        if (new RKDao(mContext).checkDuplicate(barString, dhString, mode)) {
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            // VOICE only notes the duplicate at the top of tv_dis and plays a
                            // sound. POP_CONTINUE also offers to go on. Any other value, including
                            // the default, shows a dialog that can only be cancelled.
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
                                                // The cancel button and back both move the barcode
                                                // into the hint and clear the field, ready for the
                                                // next scan.
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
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
            if (isNUM.equals("0")) {//未锁定
                // An empty field is refused first. Text that does not parse throws from
                // parseDouble and lands in the catch below.
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The lock is stored under num_lock_type, so it survives the next settings
                        // reload. rkNum holds the locked amount.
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
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {//已锁定
                MainActivity.playLose(mContext);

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
                                    // Weight mode (isScale "0") restarts at "0", count mode at
                                    // "1".
                                    et_num.setText("0");
                                } else {
                                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                                    et_num.setText("1");
                                }
                                et_num.setEnabled(true);
                                isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                            }
                        })
                        .create().show();
            }
            // This line runs as soon as the click is handled. While the unlock dialog is still
            // open, isNUM therefore stays "1". The positive button reads it again at 453 once the
            // user confirms.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };

    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The header stays editable while the toggle is checked.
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
        @Override
        public void onClick(View v) {
            // The order is parameters, then checkRKDJ, duplicate check, quantity parse,
            // checkNumber, stock warning, and finally beforeSave(). Any failing step returns
            // without saving.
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

            // The continue button in the POP_CONTINUE dialog calls initIgnoreReScan() and then
            // btn_send.performClick(), which runs this listener again. checkIgnoreReScan() must
            // then return true, or the same duplicate dialog comes back on every click.
            if (isReScan.equals("1") && !checkIgnoreReScan()) {
                if(new RKDao(mContext).checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)){
                    // A detected duplicate clears ignoreReScan, so the skip granted by a previous
                    // continue does not carry over.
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

            // With the quantity locked, the field is disabled, so its text is the locked amount.
            if (isNUM.equals("1")) {
                rkNum = et_num.getText().toString().trim();
            }

            try {
                // Only checks that the quantity parses. The parsed value is not kept. On failure
                // the field returns to "0" for weight or "1" for count and is selected for
                // retyping.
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
                if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                    //库存提醒
                    MainActivity.playError(mContext);
                    // KCTX_PROMPT "KCTX_PROMPT_POP" only lets the user cancel, so nothing is
                    // saved. Any other value, including the default, offers continue, which calls
                    // beforeSave().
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
                                ignoreReScan = false;
                                // A locked et_num is disabled, so focus goes back to the barcode
                                // instead.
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
            tabHost.setCurrentTab(0);

            if (!checkParameter()) return;

            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");

            // With isSolveBarcode false, the handler's local lookup only refreshes the display and
            // never reaches solveRK(), so this query does not save a record.
            isSolveBarcode = false;
            // Fields in order, joined by "□": QUERY, barString, ckString, RK, dhString,
            // getGYSBH(). For example "123", "CK001", "DH001", "G1" give
            // "QUERY□123□CK001□RK□DH001□G1".
            String bufString = "QUERY□" + barString + "□" + ckString + "□RK□" + dhString + "□" + getGYSBH();
            isNoData = false;
            dhState = "isOK";
            // isLocal "0" answers from local data through LOCAL_FIRST without contacting the
            // server. "1" sends with false and "2" with true. Any other value behaves like "1".
            if (isLocal.equals("0")) {
                myHandler.sendEmptyMessage(LOCAL_FIRST);//本地资料优先
            } else if (isLocal.equals("1")) {
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {
                serverStateFragment.send(bufString, true);
            } else {
                serverStateFragment.send(bufString, false);
            }
            // isSj "0" sends focus to et_jj and sets the quantity to 1 unless it is locked.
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
                    // requestFocus() alone does not bring up the keyboard, so it is shown
                    // explicitly for quantity entry.
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_num, 0);
                }
            }
        }
    };

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        // Assigned in onClick before either option can be tapped, since both options live inside
        // this dialog.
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
                // Printing from the computer is refused while getSentall() exceeds getSentpovit(),
                // that is, while unsent records remain.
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
            if (et_dh.getText().toString().trim().isEmpty()){
                Toast.makeText(mContext, R.string.dh_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            // serverStateFragment is detached before settlement starts. The settlement result
            // comes back under request code 7.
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
            // The account button appears only when EXPAND_ACCOUNT is on and isAccount is "0".
            if (MMKVUtil.decodeBool("EXPAND_ACCOUNT",false)&&isAccount.equals("0")) {
                btn_account.setVisibility(View.VISIBLE);
            } else {
                btn_account.setVisibility(View.GONE);
            }

            //检查数量锁定
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");//获取锁定状态
            //检查是否称重模块
            String isScaleOld = isScale;
            isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
            if (isNUM.equals("1")) {
                try {
                    // A locked quantity that does not parse or is out of range becomes "1" before
                    // the weight/count handling below.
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
                // When unlocked, the quantity is reset to its default on every drawer close,
                // whatever was typed.
                if (isScale.equals("0")) {
                    ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                    et_num.setText("0");
                } else {
                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                    et_num.setText("1");
                }
                et_num.setEnabled(true);
            }
            // The scale fragment is attached to content_scale only in weight mode, and the number
            // turns red to mark a weight.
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
            // Kept so that initDJ() runs only when the isDH mode changes to "2", not on every
            // drawer close.
            String isDHOld = isDH;
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);

            // In mode "2" an empty et_dh takes the stored RKDH. If RKDH is empty too, a new "RK"
            // plus time value is made and written back, so the next close reuses it.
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
                // setCompoundDrawables() draws nothing for a drawable without bounds, so the
                // bounds are set from its minimum size first.
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);

                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
                if (!isDHOld.equals(isDH)) {//单号模式改变时重置单据
                    initDJ();
                }
            }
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
            // Without the STORE_EDIT permission the fixed warehouse mode is forced, whatever
            // IS_CK_INPUT_RK holds.
            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
                isCK = "1";
            }
            if (isCK.trim().equals("1")) {//启用固定仓库
                // In select mode et_ck is emptied and locked. A warehouse is picked through
                // ckSelectClickListener only after a barcode is entered.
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
                    if (et_ck.getText().toString().trim().isEmpty()) {
                        et_ck.setText("CK001");
                    }
                    // The value is written and read back, so SDCK_RK always matches what the file
                    // now holds.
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
            // For users whose getYG() is not "01", SUB_SHOW_JJ "N" forces isSj to "1" and hides
            // the ll_jj row, overriding the stored isSj.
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
                // A value that does not parse keeps the previous pictrueIndex.
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获取浏览图透明度
            try {
                // alpha is a percentage: 50 gives setAlpha(0.5f).
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(alpha * 0.01f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //检查是否显示商品缩略图
            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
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
            // Only 17, 15 and 13 are accepted. Any other value becomes 17 in memory, and the file
            // is left as it was.
            if (!TMWS.equals("17") && !TMWS.equals("15") && !TMWS.equals("13")) {
                TMWS = "17";
            }
            //检查是否位数限制
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            // A minimum above the maximum, or a value that does not parse, turns the limit off and
            // stores 0 and 15. For example WS_MINI 20 with WS_MAX 10 triggers this. The WS_MINI
            // and WS_MAX fields keep the values read above.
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
            //是否库存提醒
            isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
            KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
            KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
            // Only the stored value is replaced with "10". KCTX_RKNUM keeps the text read above
            // until the next drawer close reads it again.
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

            //是否周转
            if (MMKVUtil.decodeBool("EXPAND_CYCLE",false) && MMKVUtil.decodeString("CYCLE_MODE","CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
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
            // pictrueIndex 0 opens the multi-image viewer keyed by tag_image_bar, with the base
            // name and "@多图2" to "@多图9", nine paths in all. Other values show the single path in
            // tag_image.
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
            SerialDHResponse response = SerialDHUtil.create(mContext, "BAR");
            Log.i("RKScanActivity", response.toString());
            if (!response.isState()) {
                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                return;
            }
            String temp = response.getData();

            // The trailing "\r" makes barWatcher treat the generated code like a scan ended with
            // Enter. That strips the "\r" and calls solveBarcode().
            String tm = temp + "\r";
            et_barcode.setText(tm);
        }
    };

    private TextWatcher barWatcher = new TextWatcher() {
        String NowBarstr = "";
        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The Editable is edited in place, so s.delete() calls this watcher again with the shorter
        // text before solveBarcode() runs. Only the first "\n" is looked for, or the first "\r" if
        // there is no "\n". Text that is only whitespace, such as a lone "\r", is cleared without
        // being processed.
        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if (((i = NowBarstr.indexOf("\n")) > -1) || ((i = NowBarstr.indexOf("\r")) > -1)) {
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
     * HTTP_SUCCESS and HTTP_FAIL equal cases 10 and 11 of myHandler, which handles them the same
     * way.
     */
    int printcount = 0;
    String priString = "0";
    int print1 = -1;
    int print2 = -1;
    int print3 = -1;
    int print4 = -1;
    boolean isInitPrintBQ = false;
    private final int HTTP_SUCCESS = 10;
    private final int HTTP_FAIL = 11;
    private final int HTTP_CODE = 12;

    /**
     * Same as myHandler's 10 and 11, plus HTTP_CODE, which shows the returned status code.
     */
    private Handler myHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The result is appended, so earlier lines in tv_dis stay.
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

    private String speakCache = "";
}
