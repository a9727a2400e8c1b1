package com.example.jxc.ui;

import android.app.AlertDialog;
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
import com.example.jxc.db.RKDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.SystemTTS;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 入库扫描界面
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private Context mContext;

    private TabHost tabHost;
    private DrawerLayout mDrawerLayout;

    private ScaleStateFragment scaleStateFragment; //电子秤运行fragment
    private ServerStateFragment serverStateFragment; //服务器运行fragment
    private PrintStateFragment printStateFragment; //打印机运行fragment

    private TabMXFragment tabMXFragment; //tab页中的入库明细

    private EditText et_barcode, et_num, et_jj, et_dh;//条码，数量，单价，单号
    private TextView tv_kcNum, tv_yrNum, tv_dis;//库存数量，以扫数量，服务器返回字符串显示
    private ToggleButton btn_hide; //隐藏按钮
    private ImageButton ibtn_dh;

    private String ckString = ""; //仓库
    private String dhString = ""; //单号
    private String barString = ""; //条码

    private String rkNum = ""; //用于保存当前条码的数量

    private String dhState = ""; //判断是否存在单号

    private String isReScan = ""; //是否判断重复扫码
    private String isNoDataScan = ""; //是否判断无资料扫码
    private String isSj = ""; //是否判断商家售价
    private String isNUM = ""; //是否判断数量
    private String isDH = ""; //是否判断单号
    private String isScale = ""; //是否启用电子秤
    private String isAccount = ""; //是否实时记账入库
    private String isLocal = ""; //服务器离线时操作模式
    private String isCUT = ""; //是否允许小数点
    private String KCTX_RKNUM = ""; //用于保存库存提醒扫码是否累加需要存储当前数量

    private boolean ignoreReScan = false; //重复扫码忽略标志:是否继续扫码
    private boolean ignorePriceRange = false; //进货价格超出范围忽略标志:是否继续保存
    private boolean ignoreNumRange = false; //数量超出范围忽略标志:是否继续保存

    private boolean isSolveBarcode; //用于标识条码已经进入处理
    private boolean isNoData; //用于标识验证数据是否为空

    /**
     * 扫码状态判断:任务控制量：WAITTIME等待时间ms
     */
    private Timer timer;
    private TimerTask task;
    private boolean isTimeout; //用于标识任务是否超时

    Handler myHandler;

    /**
     * 处理条码
     */
    private void solveBarcode() {
        // Resets the tab, counters, price and message area before the parameter check, so a scan
        // rejected by checkParameter still clears the previous item's figures.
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

        // Set before the query is sent. serverResult clears it before calling solveRK, so each
        // scan reaches solveRK at most once, whichever of the online or offline replies arrives.
        isSolveBarcode = true; //用于标识条码已经进入
        // The article is only spoken when both speech switches are on. With no stored record, the
        // raw barcode is spoken only when SPEAK_ZL_INF is 0.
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

        // Fields are joined with "□" in a fixed order: command, barcode, warehouse, the literal
        // "RK", order number, then getGYSBH(). With barcode 123, warehouse A and order D1 the
        // message starts "QUERY□123□A□RK□D1□".
        String bufString = "QUERY" + "□"
                + barString + "□"
                + ckString + "□"
                + "RK" + "□"
                + dhString + "□"
                + getGYSBH();
        // Both flags are reset before sending, so the reply handling starts from "data present"
        // and "order OK" for this scan.
        isNoData = false; //用于标识验证数据不为空
        dhState = "isOK";
        // With isLocal "0" the server is skipped and handler message 9 is posted. Only "2" passes
        // true to send; "1" and any other value pass false.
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
        // The scale is only asked for a reading while its fragment is resumed.
        if (scaleStateFragment != null && scaleStateFragment.isResumed())
            scaleStateFragment.send("Send");
    }

    /**
     * 处理入库：重复扫码、无资料检查及数量处理
     */
    private void solveRK() {
        // The range-ignore flags are cleared on every pass, including the pass re-entered from the
        // duplicate dialog.
        ignorePriceRange = false;
        Log.i("RKScanActivity", "ignorePriceRange:" + ignorePriceRange);
        ignoreNumRange = false;
        Log.i("RKScanActivity", "ignoreNumRange:" + ignoreNumRange);

        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        // An unknown RESCAN_MODE leaves the tip empty, but the same mode string is still passed to
        // checkDuplicate.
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

        // The duplicate lookup runs only when isReScan is "1" and checkIgnoreReScan returns false.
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
                        // Voice mode shows no dialog. It prepends the tip to the message area and
                        // still returns, so a duplicate is never saved in this mode.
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
                                            // The rejected barcode moves into the hint, so the
                                            // operator still sees it while the cleared field waits
                                            // for the next scan.
                                            et_barcode.setHint(et_barcode.getText().toString().trim());
                                            et_barcode.setText("");
                                            et_barcode.requestFocus();
                                        }
                                    })
                                    .setPositiveButton(R.string.scan_dialog_continue_input, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { //点“继续输入”时忽略重复扫码并继续
                                            Log.i("RKScanActivity", "dialogDuplicate Positive");
                                            // Re-runs solveRK from the top. The duplicate check is
                                            // bypassed on that pass only if checkIgnoreReScan now
                                            // returns true.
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
                        // Any prompt value other than the two above, including the default
                        // RESCAN_PROMPT_POP, offers only cancel, so the scan cannot be continued.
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
        // isNoData is set false in solveBarcode, so this check only fires if the reply handling
        // has set it since.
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

        // With isSj "0" the price field takes focus for manual entry. Quantity defaults to 1
        // unless isNUM is "1", in which case the entered count is kept.
        if (isSj.equals("0")) {
            et_jj.requestFocus();
            et_jj.selectAll();
            if (!isNUM.equals("1")) { //计数则不弹出数量框
                et_num.setText("1"); //数量为1
            }
        } else {
            if (isNUM.equals("1")) {
                // The current quantity is kept for later steps before it is validated.
                rkNum = et_num.getText().toString().trim();
                if (checkNumber()) {
                    // Compares the shown stock with the entered quantity. When the check fails,
                    // the record is not saved unless the operator chooses to continue.
                    if (!checkKCTX(tv_kcNum.getText().toString().trim(),//当前库存
                            et_num.getText().toString().trim())) { //判断是否超出库存提醒
                        MainActivity.playError(mContext);
                        // The default KCTX_PROMPT is POP_CONTINUE. Only "KCTX_PROMPT_POP" gives a
                        // cancel-only dialog with no way to save.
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
                                            // Continue skips any further stock check and goes
                                            // straight to saving.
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
                // With isScale "0" the quantity starts at 0 because scaleResult fills it in from
                // the scale. Otherwise it is 1.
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
        // The timer and the pending timeout are cancelled first, so message 8 cannot be posted
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The current order number is stored under "RKDH" on every exit.
        SPUtil.putAndApply(mContext, "RKDH", et_dh.getText().toString().trim());
        // Speech is only released when the extended speech switch is on.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
            SystemTTS.destroy();
        super.onDestroy();
    }

    @Override //判断是否退出系统
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no key repeat closes the right drawer if it is open, otherwise it finishes.
        // Held-back repeats fall through and are consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) { //隐藏右侧抽屉布局
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu and volume keys return false, so the system still handles them.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //volume
            return false;
        }
        // Every other key, including back, is consumed here.
        return true; //结束系统对keyCode的处理
    }

    @Override
    public void serverResult(int what, String result) {
        switch (what) {
            case 0: {
                Log.i("RKScanActivity", "ERROR:" + getString(R.string.Noset));
                setState(getString(R.string.Noset));
                Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Log.i("RKScanActivity", "NO_CONNECTION:服务器未连接");
                // With isLocal "2" nothing happens offline beyond the warning. Other modes fall
                // back to local lookups and continue the scan if checkRKDJ passes.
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
                        // When the order check fails, the barcode is parked in the hint and focus
                        // moves to the order number so it can be corrected.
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
                // Clears the timeout flag for this query. Any earlier timeout task is cancelled,
                // so only one is ever pending.
                isTimeout = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new TimerTask() {
                    public void run() {
                        // TimerTask runs off the UI thread, so the timeout is reported through the
                        // handler as message 8.
                        myHandler.sendEmptyMessage(8);
                    }
                };
                // Exceptions from schedule are only logged. This includes a cancelled or null
                // timer after onDestroy, in which case no timeout will fire.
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
                // Replies arriving after the timeout are ignored entirely.
                if (!isTimeout) {
                    // Cancelled first so the timeout cannot fire after a reply that did arrive in
                    // time.
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // A failed calibration only changes the state text. The order check and
                    // solveRK still run.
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
            // Kept identical to printResult case 3. With order mode "2" and real-time posting, the
            // order is refreshed through the order button if REFRESH_AFTER_PRINT is on (default
            // true), otherwise the detail tab is shown. Other order modes return focus to the
            // order number.
            case 6: {//print finished run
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
        switch (what) {
            case 2: {
                // A scale reading only overwrites the quantity when isScale is "0", the mode
                // solveRK sets to 0 and waits on.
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
        // Scale and printer each stop the other's runnable, so at most one of them is polling at a
        // time.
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
        switch (what) {
            case 0: { //0 需要更新数据
                // The order number is re-read from the field so the detail list matches what is
                // shown before handler message 0 is sent.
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

}
