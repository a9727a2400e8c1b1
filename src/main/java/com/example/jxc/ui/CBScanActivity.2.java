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

/**
 * Scan screen for moving stock between two stores: picks the two stores and a document number,
 * takes barcodes with a quantity, queries stock locally or online, and keeps the settings drawer
 * in sync.
 */
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private Context mContext;
    // variables
    private String ck1String = "";
    private String ck2String = "";
    private String dhString = "";
    private String barString = "";
    private String rkNum = "";
    private String CBDH = "";
    private String isReScan = "";
    private String isNoINVScan = "";
    private String isNoDataScan = "";
    private String isNUM = "";
    /**
     * MMKV key for the quantity lock; "1" means locked, "0" unlocked, and reads fall back to "1"
     * when the key is absent.
     */
    private String num_lock_type = "NUM_LOCK_CB";
    private String isDH = "";
    private String isCK = "";
    private String SDCK_DB1 = "";
    private String SDCK_DB2 = "";
    private String isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex;
    /**
     * Stored as a percent and scaled by 0.01 for setAlpha, so 50 gives 0.5f.
     */
    private int alpha = 50;   //图片透明度
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isLH  = "";
    private String isLocal = "";
    private String isCUT = "";
    private TabHost tabHost;
    private TabMXFragment tabMXFragment;
    /**
     * Message codes for myHandler; they must differ from each other and from 0, which refreshes
     * the sent counters.
     */
    private final int SEARCH_TIMEOUT = 8;
    private final int LOCAL_FIRST = 9;
    private boolean isFirst = true;
    /**
     * When true, the next local lookup runs solveCB once; it is cleared before solveCB so the call
     * never repeats.
     */
    private boolean isSolveBarcode = false;
    private boolean isNoData = false;
    private boolean isTimeout = false;
    private Timer timer = new Timer();
    private TimerTask task = null;
    // title
    private TextView title;
    private ToggleButton btn_hide;
    // mid
    private LinearLayout ll_hide;
    private EditText et_ck1, et_ck2, et_dh;
    private ImageButton ibtn_ck1, ibtn_ck2, ibtn_dh;
    private EditText et_big_bar, et_barcode, et_num;
    private Button btn_enlarge;
    private ImageButton ibtn_num;
    private ImageView iv_zl;
    private TextView tv_wc, tv_yc, tv_kcNum, tv_yrNum, tv_dis,tv_cut;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * branches run on the UI thread and may touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MainActivity.initSentData(mContext);
                    // Unsent count is total minus the sent pointer: 10 total and pointer 7 shows 3
                    // unsent and 7 sent.
                    tv_wc.setText(getString(R.string.scan_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit()));
                    tv_yc.setText(getString(R.string.scan_YC) + ":" + MainActivity.getSentpovit());

                    break;
                // Local-first mode: read stock, received amount and item info from local data,
                // then finish a waiting scan.
                case LOCAL_FIRST:
                    Log.i("CBScanActivity", "本地资料优先");
                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ck2String);
                    searchYS(barString, dhString, ck2String);
                    searchINF(barString);
                    if (isSolveBarcode) {
                        isSolveBarcode = false;
                        solveCB();
                    }
                    break;
                // Mode "2" is online-only, so a timeout only reports the failure; every other mode
                // falls back to the same local lookup as LOCAL_FIRST.
                case SEARCH_TIMEOUT:
                    isTimeout = true;
                    if (isLocal.equals("2")) {
                        setState(getString(R.string.scan_state_timeout2));
                        MainActivity.playLose(mContext);
                        ToastUtils.toastShow(mContext, getString(R.string.scan_state_timeout2), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.toastShow(mContext, "在线查询超时，开始本地查询", Toast.LENGTH_SHORT);
                        setState(getString(R.string.scan_state_offline_data));
                        searchCK(barString, ck2String);
                        searchYS(barString, dhString, ck2String);
                        searchINF(barString);
                        if (isSolveBarcode) {
                            isSolveBarcode = false;
                            solveCB();
                        }
                    }
                    break;
            }
        }
    };
    //tab
    private TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            switch (tabId) {
                case "tab1":
                    break;
                case "tab2":
                    // Re-read the number field so the detail tab lists the document currently
                    // typed, not the last saved one.
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    break;
            }
        }
    };
    private View.OnClickListener dhSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, MXManageActivity.class);
            Bundle bundle = new Bundle();
            // Request codes 2, 3 and 4 tell apart the document, from-store and to-store picks;
            // keep them distinct.
            bundle.putInt("request", 1);
            bundle.putString("titleString", getString(R.string.unpack_select_cb_title));
            bundle.putString("mxType", "RK");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    };
    private View.OnClickListener dhAutoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sql;
            // isLH "0" takes a number from SerialDHUtil and, on failure, shows its message and
            // leaves the field unchanged; other values build "CB" plus a formatted time.
            if(isLH.equals("0")) {
                SerialDHResponse serialDHResponse = SerialDHUtil.create(mContext, "CB");
                Log.i("CBScanActivity",serialDHResponse.toString());
                if(serialDHResponse.isState()) {
                    sql = serialDHResponse.getData();
                }else{
                    Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                String date = TimeUtil.getFormatTimeDH();
                sql = "CB" + date;
            }
            et_dh.setText(sql);
            // Saved under "CBDH" so closing the drawer can restore the same number when the field
            // is empty.
            WriteReadSD.writex(sql, "CBDH", Constants.SYSTEM_DIR);
            dhString = et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
        }
    };
    private View.OnClickListener ck1SelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择调出仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
        }
    };
    private View.OnClickListener ck2SelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, StoreManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("request", 1);
            bundle.putString("titleString", "选择调入仓库");
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    };
    private View.OnClickListener numLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Locking needs a non-empty, non-zero, in-range number; text that is not a number
            // makes parseDouble throw and lands in the catch.
            if (isNUM.equals("0")) {
                try {
                    if(TextUtils.isEmpty(et_num.getText().toString().trim())){
                        Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // "0.0" and "-0" also compare equal to 0 here and are refused.
                    if ((Double.parseDouble(et_num.getText().toString().trim())) == 0) {
                        Toast.makeText(mContext, "数量不能锁定为“0”", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (DecimalFormatUtil.outOfRange(Double.parseDouble(et_num.getText().toString().trim()))) {
                        Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MMKVUtil.encode(num_lock_type, "1");
                    rkNum = et_num.getText().toString().trim();
                    et_num.setEnabled(false);
                    ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                    et_big_bar.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
                }
            } else if (isNUM.equals("1")) {
                MainActivity.playLose(mContext);
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setMessage(R.string.scan_dialog_num_unlock)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MMKVUtil.encode(num_lock_type, "0");
                                et_num.setEnabled(true);
                                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                                et_num.setText("1");
                                isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                            }
                        }).create();
                dialog.show();
            }
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        }
    };
    private CompoundButton.OnCheckedChangeListener hideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the input panel; unchecked collapses it and shows the document number
            // in the title.
            if (isChecked) { //显示操作界面
                ll_hide.setVisibility(View.VISIBLE);
                title.setText(R.string.unpack_title);
            } else {
                //隐藏操作界面
                if (et_ck1.getText().toString().trim().length() != 0)
                    ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() != 0)
                    ck2String = et_ck2.getText().toString().trim();
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText(dhString);
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                title.setText(getText(R.string.unpack_title_hide) + dhString);
                ll_hide.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        AlertDialog dialog;

        @Override
        public void onClick(View v) {
            // Go back to the first tab before checking input; on failure reopening the panel lets
            // the user fill the missing fields.
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                btn_hide.setChecked(true);
                return;
            }
            // An unknown mode leaves modeTip empty, so the duplicate dialog would show no text.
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
            // The duplicate query runs only when rescanning is "1"; the && skips the database
            // otherwise.
            if (isReScan.equals("1") && new RKDao(mContext).checkDuplicate(barString, dhString, ck2String ,MMKVUtil.decodeBool("RESCAN_ALL",false),mode)) {
                MainActivity.playRepeat(mContext);
                dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(modeTip)
                        .setPositiveButton(R.string.S, null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.i("CBScanActivity", "dialogDuplicate onCancel");
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismiss also follows a cancel, so the field may be cleared
                                // twice; both handlers only clear and refocus.
                                Log.i("CBScanActivity", "dialogDuplicate onDismiss");
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .create();
                dialog.show();
                // The rejected barcode moves into the hint so it stays visible while the field is
                // emptied for the next scan.
                et_barcode.setHint(et_barcode.getText().toString().trim());
                et_barcode.setText("");
                et_barcode.requestFocus();
            } else {
                if (isNUM.equals("1")) {
                    if (et_num.getText().toString().trim().length() == 0)
                        rkNum = et_num.getText().toString().trim();
                }
                try {
                    // Parsing only checks that the quantity is a number; a failure plays a prompt,
                    // resets it to 1 and selects it.
                    double isInt = Double.parseDouble(et_num.getText().toString().trim());
                } catch (Exception e) {
                    MainActivity.playImputNum(mContext);
                    dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                            .setTitle(R.string.SYS)
                            .setMessage(R.string.scan_num_hint)
                            .create();
                    dialog.show();
                    et_num.setText("1");
                    et_num.requestFocus();
                    et_num.setFocusableInTouchMode(true);
                    et_num.selectAll();
                    return;
                }
                // When the stock check fails, the quantity lock is dropped so the user can type a
                // smaller number.
                if (!checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                    MMKVUtil.encode(num_lock_type, "0");
                    et_num.setEnabled(true);
                    ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                    et_num.setText("1");
                    et_num.requestFocus();
                    et_num.setFocusableInTouchMode(true);
                    et_num.selectAll();
                    isNUM = MMKVUtil.decodeString(num_lock_type, "1");
                    return;
                }
                if (checkNumber()) {
                    CB();
                }
            }
        }
    };
    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabHost.setCurrentTab(0);
            if (!checkParameter()) {
                btn_hide.setChecked(true);
                return;
            }
            //刷新信息
            tv_yrNum.setText("0");
            tv_kcNum.setText("0");
            tv_dis.setText("");
            // This lookup only displays data; clearing the flag keeps the result handlers from
            // calling solveCB.
            isSolveBarcode = false;
            // Fields go in a fixed order joined by "□": bar "A1", stores "S1" and "S2", number
            // "DH001" give "QUERY□A1□S1□YK□S2□DH001".
            String bufString = "QUERY□" + barString + "□" + ck1String + "□YK□" + ck2String + "□" + dhString;
            // "0" queries local data first through the handler, "1" online with false, "2" online
            // with true, and any other value behaves like "1".
            if (isLocal.equals("0")) {
                myHandler.sendEmptyMessage(LOCAL_FIRST);
            } else if (isLocal.equals("1")) {
                serverStateFragment.send(bufString, false);
            } else if (isLocal.equals("2")) {
                serverStateFragment.send(bufString, true);
            } else {
                //默认在线
                serverStateFragment.send(bufString, false);
            }
            isNoData = false;
            // With the quantity locked the next input is a barcode; unlocked, focus moves to the
            // quantity, prefilled with 1, and the keyboard opens.
            if (isNUM.equals("1")) {
                et_barcode.requestFocus();

            } else {
                if (et_num.getText().toString().trim().length() == 0) {
                    et_num.setText("1");
                }
                et_num.setFocusable(true);
                et_num.setFocusableInTouchMode(true);
                et_num.requestFocus();
                et_num.selectAll();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_num, 0);
            }
        }
    };
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        AlertDialog dialog;
        private View.OnClickListener bluetoothOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhString = et_dh.getText().toString().trim();
                printStateFragment.printDB(dhString);
                dialog.dismiss();
            }
        };
        private View.OnClickListener computerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing from the computer is refused while any record is unsent, that is, while
                // total exceeds the sent pointer.
                if (MainActivity.getSentall() > MainActivity.getSentpovit()) {
                    Toast.makeText(mContext, R.string.mx_detail_all_upload, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                dhString = et_dh.getText().toString().trim();
                serverStateFragment.sendPRINT("YK", dhString);
                dialog.dismiss();
            }
        };

        @Override
        public void onClick(View v) {
            View selectView = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_select, null);
            selectView.findViewById(R.id.tv_bluetooth).setOnClickListener(bluetoothOnClickListener);
            selectView.findViewById(R.id.tv_computer).setOnClickListener(computerOnClickListener);
            // dialog is assigned here before either option can be tapped, since both options live
            // inside this dialog's view.
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.dialog_select_printer).setView(selectView).show();
        }
    };
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        // Opening the drawer loads the stored settings; closing saves them and re-applies every
        // setting below.
        @Override
        public void onDrawerOpened(View drawerView) {
            //获得初始化的数据
            scanSetFragment.initData();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            SerialDHResponse serialDHResponse = scanSetFragment.saveData();
            if(!serialDHResponse.isState()){
                Toast.makeText(mContext, serialDHResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
            isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
            isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
            // Must follow reading isLocal so the query mode matches the value just read.
            setQueryDataMode(isLocal);
            isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
            isCUT = "1";
            if(isCUT.equals("0")){

            }else{
                if(MMKVUtil.decodeBool("UNPACK_AUTO",false)){
                    tv_cut.setVisibility(View.VISIBLE);
                }else{
                    tv_cut.setVisibility(View.GONE);
                }
            }
            isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
            isReScan = "0";
            isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
            isNUM = MMKVUtil.decodeString(num_lock_type, "1");
            // A locked quantity keeps its value unless it is out of range or not a number, in
            // which case it becomes 1; an unlocked quantity always resets to 1.
            if (isNUM.equals("1")) {
                try {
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
                et_num.setText("1");
                et_num.setEnabled(true);
                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
            }
            CBDH = WriteReadSD.read("CBDH", Constants.SYSTEM_DIR);
            isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
            // Mode "2" numbers documents automatically: an empty field takes the saved "CBDH", or
            // a new "CB" plus time number when none is saved.
            if (isDH.trim().equals("2")) {
                if (et_dh.getText().toString().trim().isEmpty()) {
                    if (CBDH.trim().length() == 0) {
                        String date = TimeUtil.getFormatTimeDH();
                        String sql = "CB" + date;
                        et_dh.setText(sql);
                        WriteReadSD.writex(sql, "CBDH", Constants.SYSTEM_DIR);
                    } else {
                        et_dh.setText(CBDH.trim());
                    }
                }
                Drawable nav_dh = getResources().getDrawable(R.drawable.ic_text_zd);
                nav_dh.setBounds(0, 0, nav_dh.getMinimumWidth(), nav_dh.getMinimumHeight());
                et_dh.setCompoundDrawables(null, null, nav_dh, null);
                ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
                ibtn_dh.setOnClickListener(dhAutoClickListener);
            }
            // Modes "0" and "1" pick the number from a list; other values leave the button's
            // listener unchanged.
            if (isDH.trim().equals("1") || isDH.trim().equals("0")) {
                et_dh.setCompoundDrawables(null, null, null, null);
                ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                ibtn_dh.setOnClickListener(dhSelectClickListener);
            }
            // Refresh the detail list because the number may have changed above.
            dhString=et_dh.getText().toString().trim();
            tabMXFragment.refreshData(dhString);
            // With the panel hidden, apply the same defaults as hideListener so the title shows
            // the current number.
            if (!btn_hide.isChecked()) {
                if (et_ck1.getText().toString().trim().length() != 0)
                    ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() != 0)
                    ck2String = et_ck2.getText().toString().trim();
                if (et_dh.getText().toString().trim().length() == 0) {
                    dhString = "DH001";
                    et_dh.setText(dhString);
                } else {
                    dhString = et_dh.getText().toString().trim();
                }
                //显示提示标题
                title.setText(getText(R.string.unpack_title_hide) + dhString);
            }
            //仓库
            isCK = MMKVUtil.decodeString("IS_CK_INPUT_CB", "1");
            // Without the STORE_EDIT right the stores are always locked.
            if(!SysApplication.getInstance().checkUser("STORE_EDIT",false)){
                isCK = "1";
            }
            if (isCK.trim().equals("1")) {
                // A lock needs both stores filled; otherwise the lock is turned off and stored as
                // "0".
                if (et_ck1.getText().toString().trim().isEmpty() || et_ck2.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.scan_state_ck_lock_err, Toast.LENGTH_SHORT).show();
                    WriteReadSD.writex("0", "isCK", Constants.SYSTEM_DIR);
                    isCK = "0";
                } else {
                    // Each store is written and then read back, so SDCK_DB1 and SDCK_DB2 hold what
                    // the file returns.
                    WriteReadSD.writex(et_ck1.getText().toString().trim(), "SDCK_DB1", Constants.SYSTEM_DIR);
                    SDCK_DB1 = WriteReadSD.read("SDCK_DB1", Constants.SYSTEM_DIR);
                    WriteReadSD.writex(et_ck2.getText().toString().trim(), "SDCK_DB2", Constants.SYSTEM_DIR);
                    SDCK_DB2 = WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR);
                    et_ck1.setEnabled(false);
                    et_ck1.setFocusable(false);
                    et_ck1.setFocusableInTouchMode(false);
                    et_ck2.setEnabled(false);
                    et_ck2.setFocusable(false);
                    et_ck2.setFocusableInTouchMode(false);
                    Drawable nav_ck = getResources().getDrawable(R.drawable.ic_text_sd);
                    nav_ck.setBounds(0, 0, nav_ck.getMinimumWidth(), nav_ck.getMinimumHeight());
                    et_ck1.setCompoundDrawables(null, null, nav_ck, null);
                    et_ck2.setCompoundDrawables(null, null, nav_ck, null);
                    // The picker buttons stay active in both branches; only the text fields are
                    // locked.
                    ibtn_ck1.setOnClickListener(ck1SelectClickListener);
                    ibtn_ck2.setOnClickListener(ck2SelectClickListener);
                }
            } else {
                et_ck1.setEnabled(true);
                et_ck1.setFocusable(true);
                et_ck1.setFocusableInTouchMode(true);
                et_ck2.setEnabled(true);
                et_ck2.setFocusable(true);
                et_ck2.setFocusableInTouchMode(true);
                et_ck1.setCompoundDrawables(null, null, null, null);
                et_ck2.setCompoundDrawables(null, null, null, null);
                ibtn_ck1.setOnClickListener(ck1SelectClickListener);
                ibtn_ck2.setOnClickListener(ck2SelectClickListener);
            }
            isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
            try {
                // A missing or non-numeric value keeps the previous index, at first
                // Constants.DefaultPicIndex.
                pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
                iv_zl.setAlpha(alpha * 0.01f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
            // "1" hides the picture and the enlarge button; any other value reloads the picture
            // for the current barcode.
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
            try {
                // A minimum above the maximum, or values that are not integers, reset the limit to
                // on with range 0 to 15 and warn the user.
                if (Integer.parseInt(WS_MINI) > Integer.parseInt(WS_MAX)) {
                    isWSXZ = "1";
                    WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                    WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                    Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
                }
                ;
            } catch (Exception e) {
                e.printStackTrace();
                isWSXZ = "1";
                WriteReadSD.writex("1", "isWSXZ", Constants.SYSTEM_DIR);
                WriteReadSD.writex("0", "WS_MINI", Constants.SYSTEM_DIR);
                WriteReadSD.writex("15", "WS_MAX", Constants.SYSTEM_DIR);
                Toast.makeText(mContext, R.string.scan_state_wsxz_set_err, Toast.LENGTH_LONG).show();
            }
            // The 200 ms delay lets the drawer finish closing before focus moves: to the big
            // barcode field when nothing has focus, or to the barcode field when focus sits on a
            // disabled field.
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!et_dh.isFocused() && !et_ck1.isFocused() && !et_ck2.isFocused() && !et_big_bar.isFocused() && !et_barcode.isFocused() && !et_num.isFocused()) {
                        et_big_bar.requestFocus();
                    } else if ((et_ck1.isFocused() && !et_ck1.isEnabled()) || (et_ck2.isFocused() && !et_ck2.isEnabled()) || (et_num.isFocused() && !et_num.isEnabled())) {
                        et_barcode.requestFocus();
                    }
                }
            }, 200);
        }
    };
    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 0 opens the multi-image viewer with the base picture and the "@多图2" to "@多图9"
            // variants, nine paths in all; other indexes show the single path in tag_image.
            if (pictrueIndex == 0) {
                if (iv_zl.getTag(R.id.tag_image_bar) == null) {
                    Toast.makeText(mContext, getString(R.string.scan_state_no_picture), Toast.LENGTH_SHORT).show();
                } else {
                    String filename = PicFileCheck.solveFileName((String) iv_zl.getTag(R.id.tag_image_bar));
                    Intent intent2 = new Intent(mContext, ShowPictureMultiple.class);
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(Constants.PICTURE_DIR + "/" + PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", filename));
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
                    final String imagePath = (String) iv_zl.getTag(R.id.tag_image);
                    Intent intent = new Intent(mContext, ShowPicture.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        }
    };
    private ScanSetFragment scanSetFragment;
    private ServerStateFragment serverStateFragment;
    private PrintStateFragment printStateFragment;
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
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                // The scanner ends input with "\n" or "\r"; only the first one found is removed,
                // and the delete calls this watcher again with that character gone.
                if ((i = NowBarstr.indexOf("\n")) > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    solveBarcode();
                    //隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                //去除空白字符
                if (et_barcode.length() > 0) {
                    et_barcode.setText("");
                }
            }
        }
    };

    int printcount = 0;
    String priString = "0";
    int print1 = -1;
    int print2 = -1;
    int print3 = -1;
    int print4 = -1;
    boolean isInitPrintBQ = false;

    public CBScanActivity() {
    }

}
