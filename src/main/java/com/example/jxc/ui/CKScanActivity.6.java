package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.SystemTTS;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback,
        ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback,
        TabMXFragment.TabMxOnCallback {
    private Context mContext;
    private DrawerLayout mDrawerLayout;

    private TabHost tabHost;

    private ToggleButton btn_hide;

    private ImageButton ibtn_dh;

    private EditText et_barcode;
    private EditText et_num;
    private EditText et_sj;
    private EditText et_dh;

    private TextView tv_yrNum;
    private TextView tv_kcNum;
    private TextView tv_dis;

    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String isReScan = "";
    private String isNUM = "";
    private String isDH = "";
    private String isNoINVScan = "";
    private String isNoDataScan = "";
    private String isSj = "";
    private String isScale = "";
    private String isLocal = "";
    private String isCUT = "";
    private String isKCTX = "";
    private String KCTX_CKNUM = "";

    private ServerStateFragment serverStateFragment;
    private ScaleStateFragment scaleStateFragment;

    private boolean ignoreReScan = false;
    private boolean ignorePriceRange = false;
    private boolean ignoreNumRange = false;
    private boolean isSolveBarcode;
    private boolean isNoData;
    private boolean isTimeout;

    private Dialog dialogDuplicate;

    private Timer timer;
    private TimerTask task;

    Handler myHandler;

    /**
     * The three checks run in order: price, then quantity, then subtotal. A field that fails to
     * parse is only logged, and that check passes. Empty input therefore returns true. Example
     * subtotal: price 12.5 × quantity 4 = 50, which is then range-checked.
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
        // Parsing happens before the "allow negative" test. Stock or quantity that cannot be read
        // blocks the save even when negative stock is allowed.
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
            // A result of exactly zero is allowed. Stock 3 with quantity 5 gives −2 and is
            // blocked.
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
        // "1" returns before anything is parsed, so bad values are never reported when the
        // reminder is off.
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
            // Remaining stock that equals the threshold passes. Stock 10, quantity 8 and threshold
            // 5 give 2 < 5, so the result is false. This method shows nothing on that path, and
            // the caller shows the dialog.
            if ((inv - num) < kctx_cknum) {
                return false;
            }
            return true;
        }
    }

    //条码查询-跳转正确选项卡
    private void solveBarcode() {
        // The display is reset before checkParameter, so a rejected scan still clears the previous
        // item's figures.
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
        // This marks the scan as pending. serverResult calls solveCK once when an answer or the
        // offline fallback arrives.
        isSolveBarcode = true;

        /*
         * 扩展功能-读取资料信息
         */
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
                ZLDao zlDao = new ZLDao(mContext);
                JBZL jbzl = zlDao.query(barString);
                if (null != jbzl) {
                    String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                    if (!StringUtils.isEmpty(speakStr)) {
                        speakCachePlay(speakStr, false);
                    }
                } else {
                    if (null == jbzl) {
                        // When there is no record, the barcode itself is spoken, but only when
                        // SPEAK_ZL_INF is 0.
                        if (MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) {
                            speakCachePlay(barString, false);
                        }
                    }
                }
            }
        }

        // Fields are joined by "□": QUERY, barcode, ckString, CK, dhString.
        String bufString = "QUERY□" + barString + "□" + ckString + "□CK□" + dhString;

        // Reset before every query so that a no-data result from an earlier scan cannot trigger
        // the no-data branch.
        isNoData = false;
        // "0" stays offline through handler message 9. "2" sends with true, and "1" and any
        // unknown value send with false.
        if (isLocal.equals("0"))   //离线-本地
        {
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

        // The scale is asked for a reading only while its fragment is resumed.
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
        // Both range-ignore flags go back to false on every pass, so an override given for one
        // scan never carries over to the next.
        Log.i("CKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("CKScanActivity", "ignoreNumRange:" + ignoreNumRange);

        /*
         * 重复扫描规则
         */
        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        // An unknown mode leaves modeTip empty, and the duplicate dialog then shows no message.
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
            // Cleared here so the next scan is checked for duplicates again.
            ignoreReScan = false;
            Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
            String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
            // In voice mode the rule text is put above the existing display and nothing is saved
            // on this pass. The user has to act again.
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
                                // The rejected code moves into the hint and the field is cleared.
                                // The next scan starts empty while the last code stays in view.
                                et_barcode.setHint(et_barcode.getText().toString().trim());
                                et_barcode.setText("");
                                et_barcode.requestFocus();
                            }
                        })
                        .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Log.i("CKScanActivity", "dialogDuplicate Positive");
                                // initIgnoreReScan runs before the whole chain is run again from
                                // the top. That way the checkIgnoreReScan test meets the new
                                // state.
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
            // The order is negative stock, then value ranges, then the stock reminder.
            // Out-of-range values are rejected before the reminder dialog can offer "continue".
            if (!checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                return;
            }
            if (!checkNumber()) {
                return;
            }
            if (!checkKCTX(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim())) {
                MainActivity.playError(mContext);
                // The default KCTX_PROMPT_POP_CONTINUE lets the user save anyway. Only
                // KCTX_PROMPT_POP blocks the save.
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
                // Returns so that beforeSave runs only from the dialog's continue button and never
                // runs while the dialog is open.
                return;
            }
            beforeSave();
        }
        /*
         * 数量默认1或者0
         */
        else   //数量默认1或者0
        {
            // isScale "0" pre-fills 0, and every other value pre-fills 1. Focus moves to the
            // quantity so the user confirms it.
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

    @Override
    protected void onDestroy() {
        // The timer and task are stopped first so that a pending timeout cannot post message 8 to
        // the handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The current invoice number is stored under "CKDH" on every exit.
        SPUtil.putAndApply(mContext, "CKDH", et_dh.getText().toString().trim());

        //扩展功能-读取資料信息
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            SystemTTS.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("CKScanActivity", "onKeyDown  keyCode:" + keyCode + " event:" + event);
        // A repeat count of 0 ignores auto-repeat from a held key. Back closes the open drawer
        // first and finishes only when the drawer is closed.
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
                // Mode "2" depends on the server's data, so losing the connection only reports the
                // failure. The other modes fall back to local lookups and then continue with
                // solveCK as if the server had answered.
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
                    // isSolveBarcode is cleared before solveCK so one scan is handled only once,
                    // even if several callbacks arrive.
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
                isTimeout = false;
                // Each WAIT replaces the previous timeout task, so only one timeout is ever
                // pending per query.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        myHandler.sendEmptyMessage(8);
                    }
                };
                // Mode "2" waits WAIT_TIME_ONLINE and every other mode waits WAIT_TIME.
                // java.util.Timer throws IllegalStateException when it has been cancelled, and
                // that failure is caught so no timeout is armed.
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

                // Cancelling here stops message 8 from firing later and marking this scan as timed
                // out after it has already been answered.
                if (task != null) {
                    task.cancel();
                    task = null;
                }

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
                // Mode "2" with REFRESH_AFTER_PRINT on (true by default) clicks the invoice button
                // to refresh it and returns to the barcode. Otherwise the result stays on tab 1.
                // Other modes send focus to the invoice field.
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
}
