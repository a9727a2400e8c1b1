package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;

import org.apache.commons.lang.StringUtils;

/**
 * Outbound scanning screen. Enter moves through header fields, then barcode, price and quantity,
 * checking configured ranges before saving.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback {

    private Context mContext;
    private ImageButton ibtn_dh /* 读取单号按钮 */,
            ibtn_ck;
    private Button btn_send /* 保存按钮 */;
    private EditText et_ck,
            et_dh /* 单号输入框 */,
            et_kh /* 客户名称输入框 */,
            et_barcode /* 编号输入框 */,
            et_num /* 数量输入框 */,
            et_sj /* 价格输入框 */;

    /**
     * Snapshot used by checkIgnoreReScan. The flag alone is not enough, because all four strings
     * must also match.
     */
    private boolean ignoreReScan = false;
    private String ignoreKH = "";
    private String ignoreDH = "";
    private String ignoreCK = "";
    private String ignoreBAR = "";
    /**
     * Set when the user chooses "continue" in the out-of-range dialog for that field.
     */
    private boolean ignorePriceRange = false;
    private boolean ignoreNumRange = false;

    private String[] tatial = null;// 列名
    private String isNUM = ""; // 数量框
    private String isDH = ""; // 单号框
    private String isCK = ""; // 仓库
    private String isScale = ""; // 获取电子秤数量
    private String editDH = null; // 单号是否可编辑

    private PrintStateFragment printStateFragment;// 打印标签状态条

    /**
     * Activity的回车键事件分发
     */
    private void forward(int viewId) {
        switch (viewId) {
            case R.id.et_sj:
                try {
                    Log.i("CKScanActivity", "forward:et_sj");
                    // Empty or non-numeric text throws here. The catch below swallows it, so Enter
                    // does nothing and shows no message.
                    Double val = Double.parseDouble(et_sj.getText().toString().trim());
                    // Both limits are inclusive and come from MMKV, defaulting to -100000 and
                    // 100000. For example, 100000 passes but 100000.01 opens the dialog.
                    if (val < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000)
                            || val > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000)) {
                        MainActivity.playError(mContext);
                        // When outOfRange reports true, there is no "continue" option. The user
                        // must correct the field.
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
                                                // The flag is set before performClick, which runs
                                                // the send button's listener synchronously. The
                                                // override is therefore in place during that save.
                                                ignorePriceRange = true;
                                                // When isNUM is "1", the quantity field is skipped
                                                // and Enter on price saves directly.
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
                    // Same rules as price, using the LIMIT_*_NUM keys and ignoreNumRange.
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
                                                // With no barcode, only a toast is shown and nothing
                                                // is saved.
                                                if (et_barcode.getText().toString().trim().isEmpty()) {
                                                    Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    btn_send.performClick();
                                                }
                                                // Posted rather than run inline, so focus moves to
                                                // the barcode after this dialog callback has
                                                // returned. This happens whether or not the save
                                                // ran.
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
                                                // Re-entry resets quantity to "0" when isScale is
                                                // "0", otherwise to "1".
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
                    // An in-range quantity saves only when a barcode is present.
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
                    // Enter chains dh → kh → ck → barcode, skipping disabled fields by recursion.
                    // The chain ends at et_ck, which does not recurse.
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
                    // An empty barcode returns before the scan sound and before the keyboard is
                    // hidden.
                    if (StringUtils.isEmpty(et_barcode.getText().toString())) {
                        return;
                    }
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                    // When isCK is "1" and IS_CK_SELECT is on, the barcode goes through the ck
                    // button instead of solveBarcode. Speech here needs IS_CK_BATCH_CK,
                    // EXPAND_SPEAK_ZL and SPEAK_ZL all on.
                    if (this.isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT", false)) {//  是否限制商品仓库
                        if (MMKVUtil.decodeBool("IS_CK_BATCH_CK", false)) {
                            if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
                                if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {//扫码后语音播报
                                    JBZL j = new ZLDao(mContext)
                                            .query(et_barcode.getText().toString());
                                    if (j != null) {
                                        // SPEAK_ZL_INF chooses which record field is spoken. With
                                        // no record and SPEAK_ZL_INF equal to 0, the raw barcode
                                        // is spoken instead.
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
        // Skipped when DH_REFRESH_REMIND is off (default on) or editDH is non-empty.
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        } else if (!StringUtils.isEmpty(editDH)) {
            return;
        }
        // The reminder applies only when isDH equals "2". TimeColumns is the MMKV key, so each
        // caller keeps its own stamp.
        if (this.isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(TimeColumns, "");
            String dateStr = TimeUtil.getFormatTime();
            // On first use the stamp is only recorded, and no reminder plays.
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(TimeColumns, dateStr);
                return;
            } else if (!dateStr.equals(date)) {
                // The new stamp is stored before the dialog is shown. Cancelling still suppresses
                // the reminder until the getFormatTime string changes again.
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
                                // Confirming re-reads the number through the same path as the read
                                // button.
                                ibtn_dh.performClick();
                            }
                        })
                        .show();
            }
        }
    }

    boolean isInitPrintBQ = false;

    String priString;
    int printcount;
    /**
     * Column indexes into tatial and JBZL.infString. A negative value leaves that label slot
     * blank.
     */
    int print1, print2, print3, print4;

    private void initPrintBQ() {
        // Settings are read only once per activity instance. The flag is set even when a parse
        // fails, so a bad PrintN value is not read again until the activity is recreated.
        if (isInitPrintBQ) {
            return;
        }
        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
        try {
            // If the file value does not parse, the exception is caught and the field keeps its
            // previous value. On a first run that value is the int default 0, so the slot prints
            // column 0 rather than staying blank.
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
            // An unknown barcode gets a JBZL holding only the barcode, so a label is still
            // printed.
            j = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }
        // An exception in one slot, such as tatial being null or too short, stops only that slot.
        // Its strings keep whatever was assigned before the throw, and the other slots still run.
        if (j != null) {// 有资料
            // Print1
            try {
                if (print1 < 0) {
                    Print1_Value = "";
                } else {
                    // In print modes "6" and "7", column 0 is printed without its caption only
                    // when slots 2 and 3 are both -1. In mode "8", column 0 never gets a caption.
                    // Any other case uses "caption:" from tatial.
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
        // Argument order is values 1-4, four nulls, captions 1-4, then the raw column indexes.
        printStateFragment.printTag(priString, printcount, bar,
                Print1_Value, Print1_Value1, Print1_Value2, Print1_Value3, null, null, null, null,
                Print1_1a, Print1_2a, Print1_3a, Print1_4a,
                print1, print2, print3, print4);
    }

    Handler myHandler;

    private void initSpeak() {
        // Speaking an empty string produces no audible text. It only calls SystemTTS.getInstance
        // ahead of the first real announcement.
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
        ignoreReScan = true;
        this.ignoreDH = et_dh.getText().toString().trim();
        // The customer is compared through getKHBH(), not through the et_kh text.
        this.ignoreKH = getKHBH();
        this.ignoreCK = et_ck.getText().toString().trim();
        this.ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("CKScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    private boolean checkIgnoreReScan() {
        // True only after initIgnoreReScan, and only while all four values still match the
        // snapshot exactly after trimming.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreKH.equals(getKHBH())
                && ignoreCK.equals(et_ck.getText().toString().trim())
                && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    private String speakCache;

    /**
     * Every announcement is delayed 200 ms on myHandler, which must already be created.
     */
    private void speak(final String s) {
        Log.d("CKScanActivity", "语音播报:" + s);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(s);
            }
        }, 200);
    }

    /**
     * When SPEAK_KC is active, a non-KC message is held back and spoken together with the next KC
     * message, then cleared. When it is inactive, non-KC text is spoken at once and KC text is not
     * spoken at all.
     */
    private void speakCachePlay(String s, boolean playKC) {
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

    private boolean isSpeakKC() {
        return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
    }

    /**
     * 出库保存方法的入口
     */
    private void beforeSave() {
        CK();
    }

    /**
     * The mContext parameter shadows the field. Confirm calls CK() before dismissing, and cancel
     * only dismisses.
     */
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
        // Full width and wrapped height, pinned to the bottom so it appears as a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        //设置弹出动画
        window.setWindowAnimations(R.style.AnimBottom);
        mDialog.show();
    }

}
