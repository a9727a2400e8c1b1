package com.example.jxc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.example.jxc.utils.OkHttpUtil;
import com.example.jxc.utils.ProgressDialogUtil;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;

/**
 * Inbound scan screen. Enter on each field moves focus along the order-number, supplier, warehouse
 * and barcode fields. The price and quantity are checked against configured limits before saving.
 * It also receives callbacks from the server, print and scale fragments and from the detail and
 * order-image dialogs.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private ImageButton ibtn_ck, ibtn_dh;
    private Button btn_send;
    private EditText et_dh, et_gys, et_ck, et_barcode, et_num, et_jj;
    private String[] tatial = null;
    /**
     * Mode flags are held as strings and compared as text. isNUM and isCK are checked against "1",
     * isDH against "2", and isScale against "0".
     */
    private String isNUM = "", isDH = "", isCK = "", isScale = "";
    private PrintStateFragment printStateFragment;
    private Context mContext;
    private String editDH = null;
    private boolean ignoreReScan = false;
    /**
     * Snapshot taken by initIgnoreReScan. checkIgnoreReScan compares the current fields against
     * it.
     */
    private String ignoreDH = "", ignoreGYS = "", ignoreCK = "", ignoreBAR = "";
    private boolean ignorePriceRange = false, ignoreNumRange = false;
    Handler myHandler;

    /**
     * Handles Enter on the field with id ids. Focus only moves to an enabled field. Every
     * exception is caught and logged, so a bad entry leaves focus where it was.
     */
    private void forward(int ids) {
        try {
            switch (ids) {
                case R.id.et_dh:
                    Log.i("RKScanActivity", "forward:et_dh->et_gys");
                    if (findViewById(R.id.et_gys).isEnabled()) {
                        findViewById(R.id.et_gys).requestFocus();
                    }
                    break;
                // Without the break inside the if, this case falls into the et_ck case whenever
                // et_ck is disabled.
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
                        // An empty barcode returns before the scan sound plays, so Enter on an
                        // empty field does nothing.
                        if (StringUtils.isEmpty(et_barcode.getText().toString()))
                            return;
                        MainActivity.playScanOK(mContext);
                        Log.i("入库 条码框回车", "已录入条码，开始处理数据");
                        // With warehouse mode "1" and warehouse selection on, the barcode goes to
                        // ibtn_ck's click handler instead of solveBarcode.
                        if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                            if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                                //语音播报
                                if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
                                    if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
                                        //播报 资料
                                        JBZL jbzl = new ZLDao(mContext).query(et_barcode.getText().toString());
                                        if (jbzl != null) {
                                            // Default field index is 1. When the setting is 0 and
                                            // the barcode is not in the local data, the raw
                                            // barcode is spoken instead.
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
                        // Empty or non-numeric text makes parseDouble throw. The catch below
                        // swallows it, so Enter does nothing.
                        Double jj = Double.parseDouble(et_jj.getText().toString().trim());
                        // The check is strict, so a price equal to a limit passes. Without stored
                        // limits the accepted range is -100000 to 100000.
                        if (jj < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000) || jj > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000)) {
                            MainActivity.playError(mContext);
                            // When outOfRange holds, the price is rejected outright and no
                            // continue option is offered.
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
                                            // Records that the user accepted a price outside the
                                            // limits.
                                            ignorePriceRange = true;
                                            // When isNUM is "1", the quantity field is skipped and
                                            // the record is sent right away.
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
                        // Same rules as the price: unparsable text is swallowed, and the
                        // comparison is strict against limits that default to ±100000.
                        Double num = Double.parseDouble(et_num.getText().toString().trim());
                        if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000) || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000)) {
                            MainActivity.playError(mContext);
                            // When outOfRange holds, the quantity is rejected outright and no
                            // continue option is offered.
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
                                            // Records that the user accepted a quantity outside
                                            // the limits.
                                            ignoreNumRange = true;
                                            if (et_barcode.getText().toString().trim().isEmpty()) {
                                                Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                            } else {
                                                btn_send.performClick();
                                            }
                                            // Focus is posted rather than set directly, so it
                                            // moves back to the barcode field after the dialog's
                                            // click handling has finished.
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
                                    // The quantity is reset to "0" when isScale is "0", otherwise
                                    // to "1".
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
                        // Saving needs a barcode. Without one, only a toast is shown.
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

    /**
     * Reminds the user to refresh the order number when the formatted time from TimeUtil differs
     * from the value stored under key. It runs only when the reminder setting is on (default
     * true), outside edit mode, and with order-number mode "2".
     */
    private void checkDHRefresh(String key) {
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true))
            return;
        if (!StringUtils.isEmpty(editDH)) //是修改模式不提醒
            return;
        if (isDH.trim().equals("2")) {
            String lastTime = MMKVUtil.decodeString(key, "");
            String nowTime = TimeUtil.getFormatTime();//当前日期
            // The first run only stores the time, so no reminder is shown on first use.
            if (StringUtils.isEmpty(lastTime)) {
                MMKVUtil.encode(key, nowTime);
                return;
            }
            if (!nowTime.equals(lastTime)) {
                MainActivity.playLose(mContext);
                // The new time is stored before the dialog opens, so cancelling still suppresses
                // the reminder until the time value changes again.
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
                                // Confirming triggers the same action as tapping the order-number
                                // button.
                                ibtn_dh.performClick();
                            }
                        }).show();
            }
        }
    }

    int printcount;
    String priString;
    int print1;
    int print2;
    int print3;
    int print4;
    boolean isInitPrintBQ;

    /**
     * Loads label print settings once per activity instance. Later changes to the files are not
     * picked up until the activity is recreated.
     */
    private void initPrintBQ() {
        if (isInitPrintBQ)
            return;
        printcount = PrintDao.QueryBQPrCount();
        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);
        try {
            // Values outside 0..10 become -1, which means no line. A read or parse failure leaves
            // the field unchanged, which is 0 on the first run, not -1.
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

    /**
     * Prints a label for barCode when PRINT_BQ_RK is on. Each of the four lines shows field printN
     * of the item data, with a title taken from tatial.
     */
    private void solvePrintBQ(String barCode) {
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
            // An unknown barcode gets a record holding only the barcode, so a label is still
            // printed with empty info fields.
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
                        // The title is assigned before the info. If tatial is null or too short,
                        // this throws, and both the title and the info stay empty for this line.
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

    /**
     * Sends an asynchronous GET. Callbacks run off the main thread, so results go through
     * myHandler2. what=10 carries the body text, what=11 means a network failure, and what=12
     * carries the HTTP status code as a string.
     */
    private void okhttpRequest(String urlstr) {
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
                    // string() reads the whole body into memory.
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


    private Handler myHandler2;
    private String speakCache;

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

    /**
     * Speaks after a 200 ms delay. myHandler must already be set, or this throws.
     */
    private void speak(final String speakStr) {
        Log.d("RKScanActivity", "语音播报:" + speakStr);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
            }
        }, 200);
    }

    /**
     * Builds spoken text in two steps when stock speech is on. A call with isClose false replaces
     * the cache rather than appending. A call with isClose true appends msg, speaks the result and
     * clears the cache. For example, caching "A" and then closing with "B" speaks "AB". With stock
     * speech off, isClose false speaks msg at once and isClose true says nothing.
     */
    private void speakCachePlay(String msg, boolean isClose) {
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

    /**
     * Both the expansion switch and the item-data switch must be on.
     */
    private boolean isSpeakZL() {
        return MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false);
    }

    /**
     * Both the expansion switch and the stock switch must be on.
     */
    private boolean isSpeakKC() {
        return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
    }


    // 重复保存检查 开始
    private void initIgnoreReScan() {
        // Captures the order number, supplier code, warehouse and barcode as trimmed text.
        ignoreReScan = true;
        ignoreDH = et_dh.getText().toString().trim();
        ignoreGYS = getGYSBH();
        ignoreCK = et_ck.getText().toString().trim();
        ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    // 重复保存检查
    private boolean checkIgnoreReScan() {
        // True only after initIgnoreReScan, and only while all four values still match the
        // snapshot exactly.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreGYS.equals(getGYSBH()) && ignoreCK.equals(et_ck.getText().toString().trim()) && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    // 保存
    private void beforeSave() {
        RK();
    }

    /**
     * Bottom sheet that spans the full width. Confirm saves through RK() and then closes. Cancel
     * only closes.
     */
    private void showDialog(Context context) {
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
}
