package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;

import org.apache.commons.lang.StringUtils;

/**
 * Scan screen for order number, two ck boxes, big barcode, barcode and quantity. Enter in each box
 * moves focus on or runs that step.
 */
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener
        , ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback
        , EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    /**
     * The activity itself, used as the context for DAOs, dialogs and sounds.
     */
    private Context mContext;

    private ImageView iv_zl;

    private TabHost tabHost;

    private TextView tv_cut;

    private ImageButton ibtn_dh;

    private EditText et_ck1, et_ck2, et_dh, et_big_bar, et_barcode, et_num;
    private Button btn_send;

    /**
     * Column names of the JBZL table; pictrueIndex picks the column holding the picture path.
     */
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    private String[] tatial = null;

    private String ck1String = "", ck2String = "", dhString = "", bigBarString = "", barString = "", isDH = "";
    private String isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex;

    private String editDH = null;

    private boolean ignoreNumRange = false; // 忽略数量范围的判断

    /**
     * 各输入框回车后的跳转与处理
     */
    private void forward(int viewId) {
        // Every exception in this method is swallowed here, so a non-numeric quantity on Enter
        // does nothing at all: no sound, no dialog, no save.
        try {
            // Focus walks dh, ck1, ck2, big bar and skips disabled boxes by falling through to the
            // next case. If the big bar box is disabled, focus does not move.
            switch (viewId) {
                case R.id.et_dh:
                    Log.i("CBScanActivity", "forward:et_dh->et_ck");
                    if (findViewById(R.id.et_ck1).isEnabled()) {
                        findViewById(R.id.et_ck1).requestFocus();
                        break;
                    }
                    // 不可用时继续跳到下一个输入框
                case R.id.et_ck1:
                    Log.i("CBScanActivity", "forward:et_ck1->et_ck2");
                    if (findViewById(R.id.et_ck2).isEnabled()) {
                        findViewById(R.id.et_ck2).requestFocus();
                        break;
                    }
                    // 不可用时继续跳到下一个输入框
                case R.id.et_ck2:
                    Log.i("CBScanActivity", "forward:et_ck2->et_big_bar");
                    if (findViewById(R.id.et_big_bar).isEnabled()) {
                        findViewById(R.id.et_big_bar).requestFocus();
                    }

                    break;
                case R.id.et_big_bar:
                    Log.i("CBScanActivity", "forward:et_ck2->et_big_bar");

                    // Read the boxes before the lookups, which take these values as arguments.
                    // dhString is not re-read here.
                    bigBarString = et_big_bar.getText().toString().trim();// 条码
                    ck1String = et_ck1.getText().toString().trim();
                    ck2String = et_ck2.getText().toString().trim();

                    setYRNumKCNum(true);

                    setState(getString(R.string.scan_state_offline_data));// 离线管理资料

                    searchCK(bigBarString, ck1String);

                    searchYS(bigBarString, dhString, ck1String);

                    // INF
                    searchINF(bigBarString);

                    tabHost.setCurrentTab(0);

                    // Auto unpack reads the inner barcode and quantity from the big barcode's
                    // record. The getStringByInf indices come from UNPACK_SMALL_BAR (default 2)
                    // and UNPACK_SMALL_NUM (default 3). Both must be usable before solveCB runs.
                    if (MMKVUtil.decodeBool("UNPACK_AUTO", false)) {
                            int index_bar = MMKVUtil.decodeInt("UNPACK_SMALL_BAR", 2);
                            int index_num = MMKVUtil.decodeInt("UNPACK_SMALL_NUM", 3);
                            JBZL jbzl = new ZLDao(mContext).query(bigBarString);
                            if (jbzl != null){
                                String str_bar = jbzl.getStringByInf(index_bar);
                                String str_num = jbzl.getStringByInf(index_num);

                                boolean unpack_success = true;

                                if (!StringUtils.isEmpty(str_bar)){
                                    et_barcode.setText(str_bar);
                                }else {
                                    et_barcode.setText("");
                                    et_barcode.setHint(R.string.scan_bar_hint);
                                    unpack_success = false;
                                }

                                // The parse only validates the value; the original text goes into
                                // et_num. A null or non-numeric value clears the box and marks the
                                // unpack as failed.
                                try {
                                    Double.parseDouble(str_num);
                                    et_num.setText("" + str_num);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    et_num.setText("");
                                    et_num.setHint(R.string.scan_num_hint);
                                    unpack_success = false;
                                }
                                // Refresh barString from the box so the unpacked barcode, or an
                                // empty one, is what the later steps see.
                                barString = et_barcode.getText().toString().trim();
                                if (unpack_success){
                                    // The keyboard is hidden before solveCB runs.
                                    tv_cut.setText("拆包成功");
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    solveCB();
                                }else {
                                    MainActivity.playError(mContext);
                                    tv_cut.setText("拆包失败，资料有误！");
                                    // Select the big barcode so the next scan replaces it.
                                    et_big_bar.selectAll();
                                }
                            }else {
                                MainActivity.playError(mContext);
                                tv_cut.setText("拆包失败，无资料！");
                                et_barcode.setText("");
                                et_barcode.setHint(R.string.scan_bar_hint);
                                barString = et_barcode.getText().toString().trim();
                                et_num.setText("");
                                et_num.setHint(R.string.scan_num_hint);
                                et_big_bar.selectAll();
                            }
                    }else {
                        if (findViewById(R.id.et_barcode).isEnabled()) {
                            findViewById(R.id.et_barcode).requestFocus();
                        }
                    }
                    break;
                case R.id.et_barcode:
                    // Enter on an empty barcode box is ignored silently.
                    if (StringUtils.isEmpty(et_barcode.getText().toString()))
                        return;

                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");

                    solveBarcode();

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.et_num:
                    Log.i("CBScanActivity", "forward:et_num->btn_send");
                    // The quantity is checked against the limits before anything is saved.
                    Double num = Double.parseDouble(et_num.getText().toString().trim());
                    // 数量超出范围处理
                    if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)
                            || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {

                        MainActivity.playError(mContext);

                        // Values that outOfRange rejects can't be overridden; the user has to
                        // retype them.
                        if (DecimalFormatUtil.outOfRange(num)) {
                            new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
                                    .setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null)
                                    .create().show();

                            et_num.requestFocus();
                            et_num.selectAll();
                            return;
                        }

                        String temp = getString(R.string.MAX_LENGTH_NUM) + "\n"
                                + getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n"
                                + getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0))
                                + "\n\n" + getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();

                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon).setMessage(temp)
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("数量处理中", "继续录入");
                                        // Set before btn_send is clicked, so the flag is already
                                        // true when the send handler runs. Nothing here sets it
                                        // back to false.
                                        ignoreNumRange = true;

                                        if (et_barcode.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                        } else {
                                            btn_send.performClick();
                                        }

                                        // Posted so it runs after this dialog callback returns;
                                        // the focus then lands on the barcode box for the next
                                        // scan.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                et_barcode.requestFocus();
                                                et_barcode.selectAll();
                                            }
                                        });
                                    }
                                }).setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("入库数量处理中", "重新输入");
                                // Re-enter resets the quantity to 1 rather than clearing it.
                                et_num.setText("1");
                                et_num.requestFocus();
                                et_num.selectAll();
                            }
                        }).show();
                    } else {
                        Log.e("入库数量处理中", "开始保存数据");


                        // A quantity alone is not sent; a barcode has to be entered first.
                        if (et_barcode.getText().toString().trim().isEmpty()) {
                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_send.performClick();

                        }

                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Handler myHandler;

    /**
     * 获取图片
     */
    private void searchPic(final String barcodes) {

        AsyncTask<Void, Void, Void> asyncTack = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {

                SQLiteDatabase dbb = LoginOpenHelper.getInstance(mContext,Constants.DB_NAME).getReadableDatabase();

                Cursor cursor = null;
                try {
                    // Clear the tag first. Otherwise a barcode without a picture would reuse the
                    // previous product's path in onPostExecute.
                    iv_zl.setTag(R.id.tag_image,null); // 先清空Tag一次
                    // Records which barcode the image request was made for.
                    iv_zl.setTag(R.id.tag_image_bar,barcodes); // 设置barcode tag

                    // Fetches only the picture column, chosen by pictrueIndex, for rows whose INF1
                    // equals the trimmed barcode. Only the first row is used.
                    cursor = dbb.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?",
                            new String[]{barcodes.trim()}, null, null, null);
                    barcodes.trim();
                    Log.d("CBScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();
                        // Null, empty and the literal text "(null)" all count as "no picture".
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) != null
                                && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                && !cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();

                            String f_picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            // 判断图片路径是否存在于本机中，若存在显示图片，若不存在，可显示默认图片

                            if (f_picname.length() > 0) {
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 设置资料图片
                                        iv_zl.setTag(R.id.tag_image,Constants.PICTURE_DIR + "/" + f_picname);
                                    }
                                });
                            } else {
                                Log.d("CBScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        } else {
                            Log.d("CBScanActivity", "产品资料中不包含图片");
                        }

                    } else {
                        Log.d("CBScanActivity", "找不到产品资料");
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
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The image view is only updated while isXSTP is "0".
                if (isXSTP.equals("0")) {
                    // A null tag means no usable picture was found, so the built-in default is
                    // shown.
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl,(String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        };

        asyncTack.execute();
    }


    /**
     * Daily reminder to refresh the order number, only when isDH is "2". The last date is stored
     * under the key passed as type, so each type is tracked separately. It is skipped when the
     * reminder is turned off or editDH is set.
     */
    private void checkDHRefresh(final String type) {
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        }

        if (!StringUtils.isEmpty(editDH)) {
            return;
        }

        //检查是否需要刷新单号
        if (isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(type, "");
            String CurrentDate = TimeUtil.getFormatTime();
            // First use only records today's date, so no prompt is shown that time.
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(type, CurrentDate);
                return;
            } else {
                // Dates are compared as formatted text, so any change in the formatted value
                // triggers the prompt.
                if (!CurrentDate.equals(date)) {
                    MainActivity.playLose(mContext);
                    // Stored before the dialog, so Cancel also silences the prompt until the date
                    // changes again.
                    MMKVUtil.encode(type, CurrentDate);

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

                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt)
                            .setView(ll)
                            .setNegativeButton(R.string.sys_cancel, null).
                            setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm does the same as pressing the order number button.
                                    ibtn_dh.performClick();
                                }
                            }).show();
                }
            }
        }
    }

    //-- 【i】打印标签
    private PrintStateFragment printStateFragment;
    int printcount;
    String priString;
    int print1, print2, print3, print4;
    boolean isInitPrintBQ = false;

    /**
     * Loaded once per activity instance; later changes to the settings files are not picked up.
     */
    private void initPrintBQ() {
        if (isInitPrintBQ) {
            return;
        }

        printcount = PrintDao.QueryBQPrCount();

        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);

        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            // A field index outside 0..10 becomes -1, which solvePrintBQ treats as "no field". If
            // parsing fails, the field keeps its current value, which is 0 on the first call.
            if (print1 < 0 || print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 || print2 > 10) {
                print2 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 || print3 > 10) {
                print3 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 || print4 > 10) {
                print4 = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    /**
     * 【i】打印标签
     */
    private void solvePrintBQ(String bar) {
        // Label printing runs only when PRINT_BQ_DB is on.
        if (!MMKVUtil.decodeBool("PRINT_BQ_DB", false))
            return;

        initPrintBQ();

        String date1 = "", date2 = "", date3 = "", date4 = "";
        String tatial1 = "", tatial2 = "", tatial3 = "", tatial4 = "";

        ZLDao zlDao = new ZLDao(mContext);
        JBZL jbzl = zlDao.query(bar);
        // With no stored record, a record holding only the barcode is used so a label still prints
        // with empty fields.
        if (jbzl == null){ //失败也初始化
            jbzl = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }

        if (jbzl != null) {
            // Each field has its own try, so a failure clears only that field and the label still
            // prints.
            try {
                if (print1 < 0) {
                    date1 = "";
                } else if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                    if (print2 == -1 && print3 == -1) {
                        date1 = jbzl.infString(print1);
                    } else {
                        tatial1 = tatial[print1] + ":";
                        date1 = jbzl.infString(print1);
                    }
                } else if (print1 == 0 && priString.equals("8")) {
                    date1 = jbzl.infString(print1);
                } else {
                    tatial1 = tatial[print1] + ":";
                    date1 = jbzl.infString(print1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print2 < 0) {
                    date2 = "";
                } else {
                    tatial2 = tatial[print2] + ":";
                    date2 = jbzl.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print3 < 0) {
                    date3 = "";
                } else {
                    tatial3 = tatial[print3] + ":";
                    date3 = jbzl.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (print4 < 0) {
                    date4 = "";
                } else {
                    tatial4 = tatial[print4] + ":";
                    date4 = jbzl.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Indices of -1 are passed through unchanged along with the empty text.
        printStateFragment.printTag(priString, printcount, bar, date1, date2, date3, date4, null, null, null, null, tatial1, tatial2, tatial3, tatial4, print1, print2, print3, print4);
    }

    private void initSpeak() {
        // Only when EXPAND_SPEAK_ZL is on; the call is made 200 ms later through myHandler.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
        }
    }

}
