package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.PDDao;
import com.example.jxc.entity.SerialDHResponse;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SerialDHUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import com.example.jxc.utils.ToastUtils;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Stock-count (PD) scanning screen. It keeps warehouse, document number, barcode and quantity in
 * fields that are re-read from settings each time the settings drawer closes. Saving, querying and
 * printing all go through the click listeners below.
 */
public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener ,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback {

    private Context mContext;
    private EditText et_barcode, et_num, et_ck, et_dh;//et_barcode扫码框et_num数量框et_ck仓库框et_dh单号框
    private TextView tv_kcNum; //库存TextView
    private TextView tv_yrNum;   //已盘TextView
    private TextView tv_dis; //描述TextView
    private TextView title;  //标题
    private TextView tv_wc;
    private TextView tv_yc;
    private TextView tv_cut;
    private ToggleButton btn_hide;//隐藏按键
    private Button btn_send; //扫码保存按键
    private Button btn_enlarge;//弹出图片按键
    private ImageView iv_zl;// 单品的图片ImageView
    private LinearLayout ll_hide;
    private ImageButton ibtn_num;//数量Button
    private ImageButton ibtn_dh;//单号Button
    private ImageButton ibtn_ck;//仓库Button
    private ImageView iv_cycle;//循环

    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
    private String ckString = "";//仓库名
    private String dhString = "";//单号名
    private String barString = "";//条码

    /**
     * Holds the quantity to save; set when locking and refreshed from the box on each locked save.
     */
    private String rkNum = "";//记录数量
    private String PDDH = "";//单号名
    private String isReScan = "";
    private String isNoDataScan = "";
    private String isNUM="";
    private String num_lock_type="NUM_LOCK_PD";
    private String isDH = "";//扫描单号方式
    private String isCK = "";//扫描仓库方式
    private String SDCK_PD = "";//SDCK名
    private String isXSTP="0";//是否显示图片
    private int pictrueIndex = Constants.DefaultPicIndex;
    private int alpha = 50;//透明度
    private String isWSXZ = "";//尾数限制
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isLH = "";//盘点单号连号
    private String isLocal = "";//查询资料方式
    private String isCUT = "";
    /**
     * Cleared whenever a duplicate is detected in sendOnClickListener.
     */
    private boolean ignoreReScan = false;

    /**
     * Message ids must stay distinct from 0, which myHandler uses for the upload counter refresh.
     */
    private final  int  SEARCH_TIMEOUT = 8;
    private final  int  LOCAL_FIRST = 9;
    private boolean isFirst = true ;
    private boolean isSolveBarcode = false ;
    private boolean isNoData = false;
    private boolean isTimeout = false;
    private Timer timer = new Timer();
    private TimerTask task = null;

    private TabHost tabHost; // 创建TabHost对象
    private TabMXFragment tabMXFragment;

    private ScanSetFragment scanSetFragment;// 设置界面

    private String isYD = "" ;

    Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            int msgId=msg.what;
            switch(msgId){
                // Server query took too long. In mode "2" there is no local fallback, only the
                // timeout warning and sound; in all other modes the local tables are searched
                // instead.
                case SEARCH_TIMEOUT: //超时
                    isTimeout = true ;
                    if(isLocal.equals("2")){ //强制本地查找
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    }else{
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout), Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ckString);
                        searchYS(barString, dhString, ckString);
                        searchINF(barString);
                        // A barcode scanned while the query was pending is saved here once the
                        // local data is in; the flag is cleared first so the save happens only
                        // once.
                        if(isSolveBarcode){
                            isSolveBarcode = false ;
                            solvePD();
                        }
                    }
                    break;
                case LOCAL_FIRST: //本地查找
                    Log.i("PDScanActivity", "本地资料优先");
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchINF(barString);
                    if(isSolveBarcode){
                        isSolveBarcode = false ;
                        solvePD();
                    }
                    break;
                case 0:
                    MainActivity.initSentData(mContext);
                    // Not-yet-uploaded count is total minus uploaded, e.g. 10 records with 7
                    // uploaded shows 3.
                    tv_wc.setText(getString(R.string.scan_WC)  + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());
                    break;
                default:
                    break;
            }
        }
    };

    /*注册监听 ----------------------------------------------------------------------------------------------*/
    private TabHost.OnTabChangeListener tabListener=new TabHost.OnTabChangeListener(){
        @Override
        public void onTabChanged(String tabId) {
            int clickFragment = -1 ;
            switch (tabId) {
                case "tab1":
                    clickFragment = 0 ;
                    break;
                case "tab2":
                    clickFragment = 1 ;
                    break;
            }
            // Only the detail tab needs refreshing, always with the document number currently
            // typed.
            if(clickFragment==1){
                dhString=et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
            }
        }
    };

    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {//单号框点击事件
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.scan_select_pd_title));
            bundle.putString("mxType", "PD");
            // SCAN_MODE is sent only when isYD is "0" or "1"; any other value leaves it out.
            if(isYD.equals("0"))
                bundle.putString("SCAN_MODE", "JBPD");
            else  if(isYD.equals("1"))
                bundle.putString("SCAN_MODE", "YDPD");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };

    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {//连号点击事件
    	@Override
    	public void onClick(View v) {
            String sql;
            // isLH "0" takes the next serial number. If that fails, the message is shown and the
            // document box is left unchanged. Any other value builds "PD" plus the formatted
            // current time.
            if (isLH.equals("0")) { //单组PDA编号 - 连续序列号模式
                SerialDHResponse dhResponse = SerialDHUtil.create(mContext, "PD");
                Log.i("PDScanActivity", dhResponse.toString());
                if (!dhResponse.isState()) {
                    Toast.makeText(mContext, dhResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                sql = dhResponse.getData();
            } else { // 单组PDA - 时间模式
                String date = TimeUtil.getFormatTimeDH();
                sql = "PD" + date;
            }
            et_dh.setText(sql);
            // Persisted as PDDH so that closing the drawer in auto mode reuses this number for an
            // empty box instead of making a new one.
            WriteReadSD.writex(sql, "PDDH", Constants.SYSTEM_DIR);

            dhString=et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
    	}
    };

    private View.OnClickListener ckSelectClickListener = new View.OnClickListener() {//仓库框点击事件
        @Override
        public void onClick(View v) {
            // In select mode a barcode must be entered first, because the picker searches stock
            // for that barcode.
            if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
                if(StringUtils.isEmpty(et_barcode.getText().toString().trim())){
                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false)) {
                    barString = et_barcode.getText().toString().trim();
                    dhString = et_dh.getText().toString().trim();

                    String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
                    String modeTip = "";
                    // An unknown RESCAN_MODE leaves the tip empty.
                    switch (mode) {
                        case "RESCAN_MODE_LOCAL":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_local) + ")";
                            break;
                        case "RESCAN_MODE_ALL":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_all) + ")";
                            break;
                        case "RESCAN_MODE_DAY":
                            modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_day) + ")";
                            break;
                    }
                    if (isReScan.equals("1")) {
                        PDDao pdDao = new PDDao(mContext);
                        // Duplicate test without the warehouse, because the warehouse has not been
                        // chosen yet at this point.
                        if (pdDao.checkDuplicate(barString, dhString, mode)) {
                            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                            // In voice mode the tip is prepended to the description and the method
                            // still returns, so no batch picker opens; only the "continue" dialog
                            // can reach the picker for a repeated barcode.
                            if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                                tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                                MainActivity.playRepeat(mContext);
                            } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                                MainActivity.playRepeat(mContext);
                                new AlertDialog.Builder(mContext)
                                        .setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Positive");
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("request", 1);
                                                bundle.putString("type", "PD");
                                                bundle.putString("titleString", getString(R.string.kc_search_online_batch_title));
                                                bundle.putString("barString", et_barcode.getText().toString().trim());
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 8);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            } else {
                                MainActivity.playRepeat(mContext);

                                new AlertDialog.Builder(mContext)
                                        .setIcon(R.drawable.login_error_icon)
                                        .setTitle(R.string.SYS)
                                        .setMessage(modeTip)
                                        .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("PDScanActivity", "dialogDuplicate Negative");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                                et_barcode.setText("");
                                                et_barcode.requestFocus();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                            }
                                        })
                                        .create().show();
                            }
                            return;
                        }
                    }

                    // Both pickers use request code 8; the warehouse list uses code 3 and the
                    // document list code 2, so results are told apart by code.
                    Intent intent = new Intent();
                    intent.setClass(mContext, KCSearchOnlineBatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request", 1);
                    bundle.putString("type", "PD");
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

    private View.OnClickListener numLockClickListener = new View.OnClickListener() {//数量点击事件
    	@Override
    	public void onClick(View v) {
    		// "0" means unlocked, so this branch locks the quantity. Empty, zero, out-of-range and
    		// non-numeric values are refused; the catch handles text that Double.parseDouble
    		// cannot read.
    		if(isNUM.equals("0")){ //锁定
                try {
                    if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (Double.parseDouble(et_num.getText().toString().trim())== 0) {
                        Toast.makeText(mContext, "数量不能锁定为“0”", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Lock state is persisted, so it survives leaving the screen and is re-read
                    // when the drawer closes.
                    MMKVUtil.encode(num_lock_type, "1");
                    rkNum = et_num.getText().toString().trim();
                    et_num.setEnabled(false);
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    et_barcode.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }

            } else if(isNUM.equals("1")){ // 解锁
                MainActivity.playLose(mContext);
                new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(R.string.scan_dialog_num_unlock)
                    .setNegativeButton(R.string.sys_cancel,null)
                    .setPositiveButton(R.string.sys_confirm,new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            MMKVUtil.encode(num_lock_type, "0");
                            et_num.setEnabled(true);
                            ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                            // Unlocking always resets the quantity to 1.
                            et_num.setText("1");
                            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                        }
                    })
                    .create().show();
            }

            // Runs as soon as the button is pressed, before any unlock dialog is answered; the
            // dialog's confirm button reads the value again after writing "0". A missing key reads
            // as locked.
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
    	}
    };

    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ll_hide.setVisibility(View.VISIBLE);
                title.setText("盘点扫描");
            } else {
                // Same defaults as on drawer close: hiding the panel must never leave the
                // warehouse or document empty, since they are no longer visible to fill in.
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

                title.setText("盘点单:" + dhString);
                ll_hide.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {//保存点击事件
        @Override
        public void onClick(View v) {
            // Switches to the first tab before validating so any message appears on the scan page.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) return;

            String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
            String modeTip = "";
            switch (mode) {
                case "RESCAN_MODE_LOCAL":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_local) + ")";
                    break;
                case "RESCAN_MODE_ALL":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_all) + ")";
                    break;
                case "RESCAN_MODE_DAY":
                    modeTip = getString(R.string.rescan) +"("+ getString(R.string.reapeat_rule_day) + ")";
                    break;
            }

            if (isReScan.equals("1")) {
                if (!checkIgnoreReScan()) {
                    PDDao pdDao = new PDDao(mContext);
                    // This check includes the warehouse and the RESCAN_ALL flag, unlike the
                    // warehouse-picker check, which passes only barcode, document and mode.
                    if (pdDao.checkDuplicate(barString, dhString, ckString, MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
                        // Cleared as soon as a duplicate is found, so a "continue" from an earlier
                        // dialog never carries over to a later barcode.
                        ignoreReScan = false;
                        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
                        String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                        if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
                            tv_dis.setText("--" + modeTip + "--" + "\n" + tv_dis.getText().toString());
                            MainActivity.playRepeat(mContext);
                        } else if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Positive");
                                            initIgnoreReScan();
                                            // Re-enters sendOnClickListener from the top after
                                            // initIgnoreReScan(), so checkParameter and the
                                            // quantity checks run again; checkIgnoreReScan() is
                                            // expected to let this second pass skip the duplicate
                                            // check.
                                            btn_send.performClick();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                        } else {
                            MainActivity.playRepeat(mContext);
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.login_error_icon)
                                    .setTitle(R.string.SYS)
                                    .setMessage(modeTip)
                                    .setNegativeButton(R.string.sys_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("PDScanActivity", "dialogDuplicate Negative");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onCancel");
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.i("PDScanActivity", "dialogDuplicate onDismiss");
                                        }
                                    })
                                    .create().show();
                        }
                        return;
                    }
                }
            }

            // When the quantity is locked, rkNum is refreshed from the disabled box, so the saved
            // amount is the one fixed at lock time.
            if (isNUM.equals("1")) { // 数量锁定
                rkNum = et_num.getText().toString().trim();
            }
            // The parse only validates; a non-numeric quantity resets the box to 1 and stops the
            // save. This runs after the duplicate check, so a repeated barcode is reported before
            // a bad quantity.
            try {
                Double.parseDouble(et_num.getText().toString().trim());
            } catch (Exception e) {
                MainActivity.playImputNum(mContext);
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_num_hint)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                et_num.setText("1");
                et_num.requestFocus();
                et_num.setFocusableInTouchMode(true);
                et_num.selectAll();
                return;
            }

            /**YD验货**/
            if(isYD.equals("1")) {
                // Document number must look like "order^!^customer" with at least one character on
                // each side, e.g. "A123^!^C9"; "A123^!^" and "^!^C9" are both rejected.
                String patten = ".+\\^{1}\\!{1}\\^{1}.+";
                if(Pattern.matches(patten, et_dh.getText().toString())) {
                    if (isBarcodeToYD(et_barcode.getText().toString(), et_dh.getText().toString())) {
                        // The save needs a positive remaining quantity for this barcode, and the
                        // scanned quantity must not exceed it: remaining 5 with quantity 3 saves,
                        // quantity 6 shows the warning, remaining 0 always warns.
                        if (getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()) > 0 &&
                                Integer.valueOf(et_num.getText().toString()) <= getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString())
                        ) {
                            if (checkNumber()) {
                                beforeSave();

                                ToastUtil.show(mContext, getString(R.string.scan_save_succese));
                                // Adds the saved quantity to the counted total with two-decimal
                                // formatting, e.g. shown "2" plus rkNum "3" gives 5.
                                tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));

                                myHandler.sendEmptyMessage(0);//用来更新状态中上传
                                tabHost.setCurrentTab(2);

                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();

                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        } else{
                                //警告框
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("警告");
                            builder.setMessage("扫描数量大于验货剩余数量！\n剩余数量:" + getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()));
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tabHost.setCurrentTab(2);
                                    if (et_num.isEnabled()) {
                                        // Pre-fills the remaining quantity only when the quantity
                                        // box is editable; while the quantity is locked, the
                                        // locked value stays.
                                        et_num.setText("" + getYDBarCodeSize(et_barcode.getText().toString(), et_dh.getText().toString()));
                                        et_num.requestFocus();
                                        et_num.selectAll();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }else{
                        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                        builder.setTitle("警告");
                        builder.setMessage("扫描的条码不是订单内的条码！");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tabHost.setCurrentTab(2);
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        });
                        builder.show();
                    }
                }else{//格式错误
                    //警告框
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setTitle("错误");
                    builder.setMessage("单号格式错误:应为: 订单^!^客户编号 ");
                    builder.setNegativeButton("确定", null);
                    builder.show();
                }
            }else{
                /* 正常模式 */
                if(checkNumber()){
                    beforeSave();
                }
            }
        }
    };

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {//信息点击事件
        @Override
        public void onClick(View v) {

            tabHost.setCurrentTab(0);
            if (!checkParameter()) return;

            // Counted, stock and description are cleared before the query so stale values from the
            // previous barcode are not shown.
            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");

            // A plain info query must not trigger a save when its results arrive.
            isSolveBarcode = false ;
            // Query text is fields joined by "□", e.g. barcode 6901, warehouse CK001, document PD1
            // gives "QUERY□6901□CK001□PD□PD1".
            String bufString = "QUERY□" + barString + "□" + ckString + "□PD□" + dhString;

            /** 查询资料方式 **/
            if(isLocal.equals("0")){
                // Mode "0" searches local data first through the handler; "1" queries the server;
                // "2" queries the server with the flag set; any other value behaves like "1".
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            }else if(isLocal.equals("1")){
                serverStateFragment.send(bufString, false);
            }else if(isLocal.equals("2")){
                serverStateFragment.send(bufString, true);
            }else{ //异常赋值
                serverStateFragment.send(bufString, false);
            }

            isNoData = false ;

            if(isNUM.equals("1"))
                et_barcode.requestFocus();
            else {
                // With the quantity unlocked, focus moves to the quantity box (empty becomes 1)
                // and the soft keyboard opens for entry; when locked, focus goes straight back to
                // the barcode.
                if(et_num.getText().toString().trim().length() == 0)
                    et_num.setText("1");

                et_num.setFocusable(true);//获取焦点
                et_num.setFocusableInTouchMode(true);//获取焦点 触摸有效
                et_num.requestFocus();//获取焦点 光标出现
                et_num.selectAll();
                //打开软键盘

                InputMethodManager inputManager =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(et_num, 0);
            }
        }
    };

    private View.OnClickListener printOnClickListener = new View.OnClickListener() {//打印单据点击事件
        // Shared by both device choices so either one can close the dialog opened in onClick.
        AlertDialog dialog;

        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printPD(dhString);
                dialog.dismiss();
            }
        };

        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing on the computer needs every scan uploaded first; while any record is
                // pending, the dialog just closes with a message.
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, "请确保扫描记录已全部上传!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                serverStateFragment.sendPRINT("PD", dhString);
                dialog.dismiss();
            }
        };

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            view.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            view.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle("选择打印设备")
                    .setView(view)
                    .show();
        }
    };

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {//抽屉隐藏
        @Override
        public void onDrawerStateChanged(int arg0) {
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {

        }

        @Override
        public void onDrawerOpened(View arg0) { // 抽屉打开
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View arg0) { // 抽屉关闭
            SerialDHResponse response = scanSetFragment.saveData(); // 保存设置
            if (!response.isState()) Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
            isLH = WriteReadSD.read("isLH",Constants.SYSTEM_DIR);
            isLocal = WriteReadSD.read("isLocal",Constants.SYSTEM_DIR);
            setQueryDataMode(isLocal);
            isCUT = WriteReadSD.read("isCUT",Constants.SYSTEM_DIR);
            isCUT = "1";
            if(isCUT.equals("0"))
                tv_cut.setVisibility(View.VISIBLE);
            else
                tv_cut.setVisibility(View.GONE);
            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);

            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
            if(isNUM.equals("1")){
                try{
                    // An out-of-range or unreadable locked quantity falls back to 1 but stays
                    // locked.
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        et_num.setText("1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    et_num.setText("1");
                }
                et_num.setEnabled(false);
                ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
            } else {
                // An unlocked quantity is reset to 1 every time the drawer closes.
                et_num.setText("1");
                et_num.setEnabled(true);
                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            }

            PDDH = WriteReadSD.read("PDDH", Constants.SYSTEM_DIR);
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
            // isDH "2" is auto numbering. An empty box takes the stored PDDH, or a new time-based
            // number when none is stored. "0" and "1" switch to picking from the document list.
            // Other values leave the icon and listener as they were.
            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (PDDH.trim().length() == 0) {
                        String date = "";
                        date = TimeUtil.getFormatTimeDH();
                        String sql = "PD" + date;
                        et_dh.setText(sql);
                        WriteReadSD.writex(sql, "PDDH", Constants.SYSTEM_DIR);
                    } else
                        et_dh.setText(PDDH.trim());
                }

                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null); // 设置单号框右侧图标
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
            }
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null); // 设置单号框右侧图标
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            /*单号 done ---------------------------*/
            dhString=et_dh.getText().toString().trim();
            // The detail tab is refreshed with the document settled above, before the hidden-panel
            // default below can replace an empty one with DH001.
            tabMXFragment.refreshData(dhString);

            // With the panel hidden, the warehouse and document fall back to CK001 and DH001 so a
            // save always has both values.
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
                title.setText("盘点单:" + dhString);
            }

            // Without STORE_EDIT permission the warehouse box is forced read-only, whatever the
            // IS_CK_INPUT_PD setting.
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_PD", "1");
            if (!SysApplication.getInstance().checkUser("STORE_EDIT", false))
                isCK = "1"; // 权限判断

            if (isCK.trim().equals("1")) { // 仓库框不可编辑
                // Select mode clears the warehouse so one must be picked per barcode; the icon
                // shows batch (pl) or single (dx) picking.
                if (MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) { // 选择仓库模式
                    et_ck.setText("");
                    et_ck.setEnabled(false);//禁止输入
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);
                    int rscId = R.drawable.ic_text_dx;
                    if (MMKVUtil.decodeBool("IS_CK_BATCH_PD", false))
                        rscId = R.drawable.ic_text_pl;
                    Drawable nav_ck = getResources().getDrawable(rscId);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null); // 设置仓库框右侧图标
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                } else {
                    if (et_ck.getText().toString().trim().isEmpty())
                        et_ck.setText("CK001");
                    /*仓库 done ---------------------------*/
                    WriteReadSD.writex(et_ck.getText().toString().trim(), "SDCK_PD", Constants.SYSTEM_DIR);
                    // Fixed-warehouse mode writes the current warehouse (CK001 when empty) to
                    // SDCK_PD and reads it back into SDCK_PD.
                    SDCK_PD = WriteReadSD.read("SDCK_PD", Constants.SYSTEM_DIR);
                    et_ck.setEnabled(false);//禁止输入
                    et_ck.setFocusable(false);
                    et_ck.setFocusableInTouchMode(false);
                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck.setCompoundDrawables(null, null, nav_ck, null); // 设置仓库框右侧图标
                    ibtn_ck.setOnClickListener(ckSelectClickListener);
                }
            } else {
                et_ck.setEnabled(true);//恢复输入
                et_ck.setFocusable(true);
                et_ck.setFocusableInTouchMode(true);
                et_ck.setCompoundDrawables(null, null, null, null); // 设置仓库框右侧图标
                ibtn_ck.setOnClickListener(ckSelectClickListener);
                ibtn_ck.setVisibility(View.VISIBLE);
            }

            /* 图片面板设置 ---------------------------*/
            try{
                // A missing or non-numeric setting keeps the previous index.
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                // Alpha is stored as a percentage: 50 gives 0.5f.
                iv_zl.setAlpha(alpha*0.01f);
            }catch (Exception e){
                e.printStackTrace();
            }

            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
            // "1" hides the picture; INVISIBLE keeps its space in the layout so the other views do
            // not shift.
            if(isXSTP.trim().equals("1")){
                iv_zl.setVisibility(View.INVISIBLE);
                btn_enlarge.setVisibility(View.INVISIBLE);
            }else{
                searchPic(barString);
                iv_zl.setVisibility(View.VISIBLE);
                btn_enlarge.setVisibility(View.VISIBLE);
            }

            /* 尾数限制设置 ---------------------------*/
            isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
            WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
            WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
            //判断设置是否有误 有误会自动设置为默认0-15
            try {
                // A minimum above the maximum, e.g. 20 and 10, or text that is not a number,
                // resets the stored limit to enabled with the range 0 to 15 and warns the user.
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

            /***盘点验货**/
            isYD = "0" ;
            // isYD is reset to "0" on every drawer close, before initYD runs.
            initYD();

            // The cycle icon shows only when cycling is enabled and set to the
            // warehouse-plus-barcode mode.
            if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)
                    && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")){
                iv_cycle.setVisibility(View.VISIBLE);
            }else{
                iv_cycle.setVisibility(View.GONE);
            }

            //0.2秒后再获取焦点
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Delayed 200 ms. Focus goes to the barcode when no input has it, or when it
                    // sits on a warehouse or quantity box that has just been disabled.
                    if(!et_dh.isFocused() && !et_ck.isFocused() && !et_barcode.isFocused() && !et_num.isFocused()) {
                        et_barcode.requestFocus();
                    } else {
                        if((et_ck.isFocused() && !et_ck.isEnabled())
                        || (et_num.isFocused()) && !et_num.isEnabled()) et_barcode.requestFocus();
                    }
                }
            }, 200);
        }
    };

    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {//弹出图片点击事件
        @Override
        public void onClick(View v) {

            // Index 0 uses local files: the main picture plus "@多图2" to "@多图9", nine paths in all,
            // opened with request code 10. Other values show the single server image stored in the
            // tag.
            if(pictrueIndex == 0){ //使用本地图片
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String bar = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();
                    // 大图 - 主图
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar));
                    // 多图 - 附图2~9
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图2"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图3"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图4"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图5"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图6"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图7"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图8"));
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", bar + "@多图9"));
                    intent2.putExtra("urls", urls);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("showManageBtn", true);
                    intent2.putExtra("bar", (String) iv_zl.getTag(R.id.tag_image_bar));
                    startActivityForResult(intent2, 10);
                }
            }else{ //服务器
                if (iv_zl.getTag(R.id.tag_image) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String abspath = (String)iv_zl.getTag(R.id.tag_image);
                    Intent intent2 = new Intent(mContext, ShowPicture.class);
                    intent2.putExtra("imagePath", abspath);
                    startActivity(intent2);
                }
            }
        }
    };

    private TextWatcher barWatcher= new TextWatcher() {
        String NowBarstr = "";
        int i = 0; //第一个回车符

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            // Scanners end a barcode with a line break. Only the first "\n" (or "\r" when there is
            // no "\n") is removed. Deleting from the Editable changes the text and calls this
            // watcher again, so solveBarcode runs only once a break has been found. Text of only
            // whitespace is cleared.
            if (!NowBarstr.trim().isEmpty()) {
                //indexof方法：查找指定字符第一次出现位置 没有返回-1
                //\n ascii 10 \r 13
                //第一次出现回车换行处就是要截取的位置
                if (((i = NowBarstr.indexOf("\n")) > -1) || ((i = NowBarstr.indexOf("\r")) > -1)) {
                    //去掉回车
                    NowBarstr=s.delete(i, i+1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车","已录入条码，开始处理数据");
                    solveBarcode();//处理条码
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };

    private View.OnClickListener pdtjOnClick=new View.OnClickListener(){//盘点统计点击事件
        @Override
        public void onClick(View v) {
            Intent intentPDTJ = new Intent();
            // Same rule: with any isYD value other than "0" or "1", no SCAN_MODE extra is added.
            if(isYD.equals("1")){  //验货模式
                intentPDTJ.putExtra("SCAN_MODE", "YDPD");
            }else if(isYD.equals("0")){
                intentPDTJ.putExtra("SCAN_MODE", "JBPD");
            }
            intentPDTJ.putExtra("DH", et_dh.getText().toString().trim());
            intentPDTJ.setClass(mContext, PDYKActivity.class) ;
            startActivity(intentPDTJ);
        }
    };

    int printcount = 0;
    String priString = "0";

    int print1=-1;//地址
    int print2=-1;//商品编码
    int print3=-1;//数量
    int print4=-1;//金额

    boolean isInitPrintBQ = false;
    private String speakCache = "";

    @SuppressWarnings("deprecation")
    public PDScanActivity() {

    }

}
