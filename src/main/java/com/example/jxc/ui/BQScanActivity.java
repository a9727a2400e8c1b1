/*
 * Runs a label-printing scan screen: barcodes come from a hardware scanner typing into et_barcode
 * and ending with a line break, from the camera or lookup screen via onActivityResult, or from the
 * send button, and all of them go through solveBarcode. solveBarcode adds each accepted code to
 * the in-memory data list shown in lv_data and, when auto-print is on, prints it at once; tapping
 * a row reprints that code, and the print button reprints every row. Every print builds an
 * eleven-slot value array from the ZLDao record for the code. prindtBQ then reloads the four field
 * indices through initPrintBQ and hands titles and values to the PrintStateFragment placed in
 * initView. Label type, auto-print and repeat settings persist through SPUtil under BQ_TYPE,
 * BQ_AUTO and BQ_REPEAT.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.WriteReadSD;
import com.obrino.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the PrintStateFragment callback: the fragment reports print outcomes through
 * printResult and asks for other print work to stop through printStopOthers.
 */
public class BQScanActivity extends BaseActivity implements PrintStateFragment.PrintOnCallback, View.OnClickListener {

    /**
     * Shared request code: both the camera scanner and the ZLManageActivity lookup return through
     * it, and onActivityResult treats either reply the same way, reading the "result" extra as a
     * barcode.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final String TAG = "BQScanActivity";
    /**
     * Request code for the PrintSet screen; onActivityResult has no case for it, so its reply
     * falls to the default branch.
     */
    private static final int PRINT_SET = 2;

    private Context mContext;
    private Vibrator vibrator = null;

    private TextView tv_wc, tv_yc, title;
    private ImageButton back, ibtn_scan, ibtn_search;
    private ToggleButton tb_auto, tb_repeat;
    private Spinner sp_type;// 标签类型
    private EditText et_num, et_barcode, et_extra;
    private LinearLayout ll_extra;
    private TextView tv_barcode_label;//无摄像头提示
    private ListView lv_data;
    private Button btn_send, btn_print, btn_print_set;

    /**
     * Field titles indexed like the value arrays built for printing: index 0 titles the barcode
     * and 1 to 10 title inf2 to inf11. It is filled in initData from the database or, if that
     * yields none, from eleven string resources.
     */
    private String bufx[] = null;                       //资料
    private List<String> infTilte = new ArrayList<>();
    private ArrayAdapter<String> typeAdapter;//标签类型适配器
    private SimpleAdapter mAdapter;
    /**
     * Rows behind lv_data, each holding NUM (running number) and DH (barcode); this class only
     * ever appends to it, and checkRepeat and both reprint paths read it.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    /**
     * Running row number, incremented before each append so the first row shows 1; nothing in this
     * class resets it.
     */
    private int flag = 0;
    /**
     * Ten spinner entries; the spinner position picks the model string in prindtBQ, e.g. position
     * 1 gives model 1.1.
     */
    private ArrayList<String> printList;//标签类型

    private FragmentManager fm;
    private FragmentTransaction ft;
    private PrintStateFragment printStateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bq_scan);
        mContext = this;
        // initView must run first because initData configures the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.data_goods_bq);
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        tv_wc = (TextView) findViewById(R.id.tv_wc);
        tv_wc.setVisibility(View.INVISIBLE);
        tv_yc = (TextView) findViewById(R.id.tv_yc);
        tv_yc.setVisibility(View.INVISIBLE);
        sp_type = (Spinner) findViewById(R.id.ps_bq_type);
        tb_auto = (ToggleButton) findViewById(R.id.tb_auto);
        tb_repeat = (ToggleButton) findViewById(R.id.tb_repeat);
        et_num = (EditText) findViewById(R.id.et_num);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        et_barcode.addTextChangedListener(barWatcher);
        et_extra = (EditText) findViewById(R.id.et_extra);
        ll_extra = (LinearLayout) findViewById(R.id.ll_extra);
        tv_barcode_label = (TextView) findViewById(R.id.tv_barcode_label);
        ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
        ibtn_scan.setOnClickListener(this);
        ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(printOnClickListener);
        btn_print_set = (Button) findViewById(R.id.btn_print_set);
        btn_print_set.setOnClickListener(this);
        lv_data = (ListView) findViewById(R.id.lv_data);

        // Places the PrintStateFragment into content_printer; every print call and printStopOthers
        // go through this instance.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        printStateFragment = new PrintStateFragment();
        ft.replace(R.id.content_printer, printStateFragment);
        ft.commit();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    private void initData() {
        //摄像头
        if (MainActivity.isCamera()){
            // With no camera the scan button is hidden and the hint label shown, leaving the
            // keyboard input, lookup button and send button as the ways to enter a code.
            tv_barcode_label.setVisibility(View.GONE);
            ibtn_scan.setVisibility(View.VISIBLE);
        }else{
            tv_barcode_label.setVisibility(View.VISIBLE);
            ibtn_scan.setVisibility(View.GONE);
        }

        //标签资料
        LoginOpenHelper openHelper = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME);//调用单例模式
        // Titles stored in the database take priority; the resource fallback has eleven entries to
        // match the eleven value slots.
        infTilte = openHelper.serarchJBZLTitle();
        int size;
        if ((size = infTilte.size()) > 0) {
            bufx = infTilte.toArray(new String[size]);
        } else {
            bufx = new String[]{
                    getString(R.string.zl_INF1), getString(R.string.zl_INF2), getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4), getString(R.string.zl_INF5), getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7), getString(R.string.zl_INF8), getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10), getString(R.string.zl_INF11),
            };
        }

        printList = new ArrayList<>();
        printList.add(getString(R.string.printset_type1));
        printList.add(getString(R.string.printset_type2));
        printList.add(getString(R.string.printset_type3));
        printList.add(getString(R.string.printset_type4));
        printList.add(getString(R.string.printset_type5));
        printList.add(getString(R.string.printset_type6));
        printList.add(getString(R.string.printset_type7));
        printList.add(getString(R.string.printset_type8));
        printList.add(getString(R.string.printset_type9));
        printList.add(getString(R.string.printset_type10));
        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, printList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉框的列表项样式
        sp_type.setAdapter(typeAdapter);
        // Restores the last chosen label type. A stored position at or beyond the ten entries is
        // ignored, leaving the spinner on its first entry and ll_extra as the layout set it.
        int type = (int) SPUtil.get(mContext, "BQ_TYPE", 0);
        if (typeAdapter.getCount() > type) {
         //第九种标签显示附加字段，其余隐藏
            if (type == 8) {
                ll_extra.setVisibility(View.VISIBLE);
            } else {
                ll_extra.setVisibility(View.GONE);
            }
            sp_type.setSelection(type);
        }

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves every selection so the next visit restores it. Position 8, the ninth type,
                // is the only one that shows the extra-text row, though prindtBQ reads et_extra
                // for every print.
                SPUtil.putAndApply(mContext, "BQ_TYPE", position);
                if (position == 8) {
                    ll_extra.setVisibility(View.VISIBLE);
                } else {
                    ll_extra.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Auto-print defaults to on when nothing has been stored; when it is off, solveBarcode
        // only lists the code.
        if ((boolean) SPUtil.get(mContext, "BQ_AUTO", true)) {
            tb_auto.setChecked(true);
        } else {
            tb_auto.setChecked(false);
        }
        tb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtil.putAndApply(mContext, "BQ_AUTO", true);
                } else {
                    SPUtil.putAndApply(mContext, "BQ_AUTO", false);
                }
            }
        });

        // Repeat also defaults to on. Checked means duplicates are accepted; unchecked makes
        // solveBarcode reject a code already in the list.
        if ((boolean) SPUtil.get(mContext, "BQ_REPEAT", true)) {
            tb_repeat.setChecked(true);
        } else {
            tb_repeat.setChecked(false);
        }
        tb_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtil.putAndApply(mContext, "BQ_REPEAT", true);
                } else {
                    SPUtil.putAndApply(mContext, "BQ_REPEAT", false);
                }
            }
        });

        //条码列表
        mAdapter = new SimpleAdapter(mContext, data,
                R.layout.item_mx, new String[]{"NUM", "DH"},
                new int[]{R.id.tv_item_mx_num, R.id.tv_item_mx_name});
        // Binds NUM and DH of each row to item_mx; any change to data needs notifyDataSetChanged
        // before it shows.
        lv_data.setAdapter(mAdapter);

        //列表点击打印
        lv_data.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 条码输入界面监听事件
     */
    private TextWatcher barWatcher = new TextWatcher() {

        // Shared between nested calls: deleting the line break inside afterTextChanged re-enters
        // this watcher before the outer call continues.
        String NowBarstr = "";
        int i = 0;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // Trace for a scanner sending ABC\r\n: the \n at index 4 is deleted, which re-enters and
        // deletes the \r at index 3. The innermost pass sees plain ABC and does nothing. The
        // middle pass reads ABC and runs solveBarcode, which clears the field, and the outer pass
        // then reads an empty field and returns.
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());

            if (!NowBarstr.trim().isEmpty()) {
                //遇到回车或换行即处理条码
                i = NowBarstr.indexOf("\n");
                // The \r search runs only when no \n is found; each pass removes one break, and
                // the nested pass removes the next.
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {
                    s.delete(i, i + 1);
                    NowBarstr = et_barcode.getText().toString().trim();
                    // An empty field means the nested pass already handled the code.
                    if (NowBarstr.isEmpty()) {
                        return;
                    }

                    Log.i("入库 条码框回车", NowBarstr + "  len:" + NowBarstr.length());
                    MainActivity.playScanOK(mContext);
                    Log.i("入库 条码框回车", "已录入条码，开始处理数据");

                    // solveBarcode reads the field itself, so the break must already be gone; it
                    // also clears the field, which re-enters this watcher with empty text and
                    // stops there.
                    solveBarcode();

                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard after each accepted code so the next scan does not
                    // land behind it.
                    imm.hideSoftInputFromWindow(BQScanActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }else{
                // Whitespace-only text, such as a lone line break or spaces, is cleared; the
                // setText re-enters with length zero, so it stops after one more pass.
                if (et_barcode.length()>0){
                    et_barcode.setText("");
                }
            }
        }
    };

    /**
     * 打印所有条码
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refers to the same list, not a copy, so rows added before the user confirms are
            // printed too.
            final List<Map<String, String>> temp = data;
            new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setMessage(R.string.bqs_print_all_barcode)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Prints every row in list order with one prindtBQ call each. Type and
                            // copy count are read again per row, so the values at confirm time
                            // apply.
                            for (Map map : temp) {
                                final String barString = (String) map.get("DH");
                                int type = sp_type.getSelectedItemPosition();
                                int num = 1;

                                try {
                                    // A blank or non-numeric count keeps one copy, and a number
                                    // such as 3 prints three copies. The parsed value is passed on
                                    // unchecked, so 0 or a negative reaches the fragment as typed.
                                    num = Integer.parseInt(et_num.getText().toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //获取数据库中资料数据
                                ZLDao dao = new ZLDao(mContext);
                                // Slot 0 is always the code. Slots 1 to 10 come from inf2 to inf11
                                // with nulls turned into empty strings, or stay empty when no
                                // record exists, so the array always has eleven entries.
                                JBZL mZL = dao.query(barString);
                                String data[] = new String[]{};
                                if (mZL == null){
                                    data = new String[]{
                                            barString,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                    };
                                }else{
                                    data = new String[]{
                                            barString,
                                            mZL.getInf2() == null ? "" : mZL.getInf2(),
                                            mZL.getInf3() == null ? "" : mZL.getInf3(),
                                            mZL.getInf4() == null ? "" : mZL.getInf4(),
                                            mZL.getInf5() == null ? "" : mZL.getInf5(),
                                            mZL.getInf6() == null ? "" : mZL.getInf6(),
                                            mZL.getInf7() == null ? "" : mZL.getInf7(),
                                            mZL.getInf8() == null ? "" : mZL.getInf8(),
                                            mZL.getInf9() == null ? "" : mZL.getInf9(),
                                            mZL.getInf10() == null ? "" : mZL.getInf10(),
                                            mZL.getInf11() == null ? "" : mZL.getInf11(),
                                    };
                                }
                                // The shared bufx titles and this row's values go to prindtBQ,
                                // which picks the fields to print.
                                prindtBQ(barString, type, num, bufx, data);
                            }
                        }
                    }).show();
        }
    };


    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes data directly because the adapter shows the rows in
            // list order.
            final String barString = (String) data.get(position).get("DH");
            new AlertDialog.Builder(mContext).setTitle(R.string.bqs_print_barcode)
                    .setMessage(barString)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打印数据
                            int type = sp_type.getSelectedItemPosition();
                            int num = 1;
                            try {
                                num = Integer.parseInt(et_num.getText().toString().trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //获取数据库中资料数据
                            ZLDao dao = new ZLDao(mContext);
                            // Same eleven-slot layout as the print-all path, so the configured
                            // field indices resolve identically.
                            JBZL mZL = dao.query(barString);
                            String data[] = new String[]{};
                            if (mZL == null){
                                data = new String[]{
                                        barString,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                };
                            }else{
                                data = new String[]{
                                        barString,
                                        mZL.getInf2() == null ? "" : mZL.getInf2(),
                                        mZL.getInf3() == null ? "" : mZL.getInf3(),
                                        mZL.getInf4() == null ? "" : mZL.getInf4(),
                                        mZL.getInf5() == null ? "" : mZL.getInf5(),
                                        mZL.getInf6() == null ? "" : mZL.getInf6(),
                                        mZL.getInf7() == null ? "" : mZL.getInf7(),
                                        mZL.getInf8() == null ? "" : mZL.getInf8(),
                                        mZL.getInf9() == null ? "" : mZL.getInf9(),
                                        mZL.getInf10() == null ? "" : mZL.getInf10(),
                                        mZL.getInf11() == null ? "" : mZL.getInf11(),
                                };
                            }
                            prindtBQ(barString, type, num, bufx, data);
                        }
                    }).show();

        }
    };

    /**
     * 处理条码流程
     */
    private void solveBarcode() {
        // Keeps the last code visible as the hint after the field is cleared.
        String barString = et_barcode.getText().toString().trim();//条码
        Log.i(TAG, "barString:" + barString);
        et_barcode.setHint(et_barcode.getText().toString().trim());
        // Clearing re-enters barWatcher with empty text, which is what makes the outer watcher
        // pass return early.
        et_barcode.setText("");
        et_barcode.requestFocus();//获取焦点

        // Empty input, e.g. send pressed on a blank field, only shows a toast and adds no row.
        if (barString.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!tb_repeat.isChecked()){
            //是否重复扫入
            if(checkRepeat(barString)){
                Toast.makeText(mContext, getString(R.string.scan_state_repeat), Toast.LENGTH_SHORT).show();
                MainActivity.playError(mContext);;
                return;
            }
        }

        Map<String, String> map = new HashMap<>();
        // Example: with two rows listed, the next code becomes row 3 and the list scrolls down to
        // it.
        flag++;
        map.put("NUM", "" + flag);
        map.put("DH", barString);
        data.add(map);
        mAdapter.notifyDataSetChanged();
        lv_data.setSelection(mAdapter.getCount() - 1);//滑动到底部
        System.out.println("\n保存条码：" + barString);

        // With auto-print off the code stays listed and can still be printed from the list or the
        // print-all button.
        if (!tb_auto.isChecked()) {//未勾选
            return;
        }

        //打印数据
        int type = sp_type.getSelectedItemPosition();
        int num = 1;

        try {
            num = Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取数据库中资料数据
        ZLDao dao = new ZLDao(mContext);
        // Builds the same eleven-slot array as the reprint paths, with the scanned code in slot 0.
        JBZL mZL = dao.query(barString);
        String data[] = new String[]{};
        if (mZL == null){
            data = new String[]{
                barString,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
            };
        }else{
            data = new String[]{
                    barString,
                    mZL.getInf2() == null ? "" : mZL.getInf2(),
                    mZL.getInf3() == null ? "" : mZL.getInf3(),
                    mZL.getInf4() == null ? "" : mZL.getInf4(),
                    mZL.getInf5() == null ? "" : mZL.getInf5(),
                    mZL.getInf6() == null ? "" : mZL.getInf6(),
                    mZL.getInf7() == null ? "" : mZL.getInf7(),
                    mZL.getInf8() == null ? "" : mZL.getInf8(),
                    mZL.getInf9() == null ? "" : mZL.getInf9(),
                    mZL.getInf10() == null ? "" : mZL.getInf10(),
                    mZL.getInf11() == null ? "" : mZL.getInf11(),
                };
        }
        prindtBQ(barString, type, num, bufx, data);
    }

    /**
     * 判断条码是否已在扫描列表中
     *
     * @param barString 条码
     * @return 已存在返回true
     */
    private boolean checkRepeat(String barString) {
        // Scans every listed row in order; the cost grows with the number of rows scanned so far.
        if (data == null || data.size() == 0) {
            return false;
        }
        for (Map map : data) {
            if (barString.equals(map.get("DH"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void printResult(int what, String result) {
        // Codes 1 and 3 show the fragment's message as a toast. Code 2 shows a dialog with fixed
        // texts whose only button does nothing, and result is not shown. Other codes are ignored.
        switch (what) {
            case 1:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton(R.string.NOPRINT,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case 3:
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void printStopOthers() {
        // Guards against a callback before the fragment field is set.
        if (printStateFragment != null) {
            printStateFragment.stopPrintRunnable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Writing the code into the field first lets solveBarcode read it like typed
                    // input; a code without a line break passes through barWatcher unchanged.
                    Bundle bundle = data.getExtras();
                    String barString = bundle.getString("result");
                    et_barcode.setText(barString);
                    solveBarcode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打印标签
     *
     * @param DH         条码
     * @param type       类型
     * @param printnum   打印份数
     * @param bufx       资料
     * @param arr        数据
     */
    private void prindtBQ(String DH, int type, int printnum, String[] bufx, String arr[]) {
        //先初始化打印内容
        initPrintBQ();
        // Titles and values stay empty for any field whose index is unused.
        String title1 = "";
        String title2 = "";
        String title3 = "";
        String title4 = "";
        // Model 1 is kept for any type outside 0 to 9.
        String model = "1";//默认样式
        String print1 = "";
        String print2 = "";
        String print3 = "";
        String print4 = "";
        // Maps spinner position to model: 0 gives 1, 1 gives 1.1, and 2 to 9 give the same digit,
        // e.g. position 6 selects model 6.
        switch (type) {
            case 0:
                model = "1";
                break;
            case 1:
                model = "1.1";
                break;
            case 2:
                model = "2";
                break;
            case 3:
                model = "3";
                break;
            case 4:
                model = "4";
                break;
            case 5:
                model = "5";
                break;
            case 6:
                model = "6";
                break;
            case 7:
                model = "7";
                break;
            case 8:
                model = "8";
                break;
            case 9:
                model = "9";
                break;
            default:
                break;
        }
        // An index below zero marks the field as unused, so its title and value stay empty.
        if (this.print1 < 0) {
            print1 = "";
        } else {
            // For models 6 and 7 with field 1 on the barcode slot, the title is dropped only when
            // fields 2 and 3 are both unused. For example, print1 0 with print2 and print3 at -1
            // prints the bare code, while print2 3 adds bufx[0] with a colon as the title.
            if (this.print1 == 0 && (model.equals("6") || model.equals("7"))) {
                if (this.print2 == -1 && this.print3 == -1) {
                    print1 = arr[this.print1].equals("(null)") ? "" : arr[this.print1];
                } else {
                    title1 = bufx[this.print1] + ":";
                    print1 = arr[this.print1].equals("(null)") ? "" : arr[this.print1];
                }
            } else if (this.print1 == 0 && model.equals("8")) {
                // Model 8 prints the barcode in field 1 without a title.
                print1 = arr[this.print1].equals("(null)") ? "" : arr[this.print1];
            } else {
                title1 = bufx[this.print1] + ":";
                // A stored literal "(null)" text prints as empty.
                print1 = arr[this.print1].equals("(null)") ? "" : arr[this.print1];
            }
        }
        if (this.print2 < 0) {
            print2 = "";
        } else {
            // Fields 2 to 4 always carry a title whenever they are used.
            title2 = bufx[this.print2] + ":";
            print2 = arr[this.print2].equals("(null)") ? "" : arr[this.print2];
        }
        if (this.print3 < 0) {
            print3 = "";
        } else {
            title3 = bufx[this.print3] + ":";
            print3 = arr[this.print3].equals("(null)") ? "" : arr[this.print3];
        }
        if (this.print4 < 0) {
            print4 = "";
        } else {
            title4 = bufx[this.print4] + ":";
            print4 = arr[this.print4].equals("(null)") ? "" : arr[this.print4];
        }
        // Read for every model, not only when ll_extra is shown.
        String etExtra = et_extra.getText().toString();
        // The raw indices are passed along with the texts, with -1 for each unused field.
        printStateFragment.printTag(model, printnum, DH, print1, print2, print3, print4, etExtra, null, null, null,
                title1, title2, title3, title4, this.print1, this.print2, this.print3, this.print4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_scan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(mContext, CaptureActivity.class);
                // Launches the scanner with FLAG_ACTIVITY_CLEAR_TOP; its code comes back through
                // onActivityResult.
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.ibtn_search:
                Intent openZLIntent = new Intent();
                openZLIntent.setClass(mContext, ZLManageActivity.class);
                Bundle bundle = new Bundle();
                // Passes request 1 to the lookup screen; its reply comes back under the scan
                // request code and is handled as a scanned barcode.
                bundle.putInt("request", 1);
                openZLIntent.putExtras(bundle);
                startActivityForResult(openZLIntent, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.btn_send:
                solveBarcode();
                break;
            case R.id.btn_print_set:
                Intent intent = new Intent();
                intent.setClass(mContext, PrintSet.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "BQ");
                intent.putExtras(bundle2);
                // Its reply arrives under PRINT_SET and falls to the default branch of
                // onActivityResult.
                startActivityForResult(intent, PRINT_SET);
                break;
            default:
                break;
        }
    }

    /**
     * For each of the four label fields, an index into bufx and the value array: 0 to 10, or -1
     * for unused. initPrintBQ refreshes them before each label and prindtBQ reads them.
     */
    int print1 = -1;
    int print2 = -1;
    int print3 = -1;
    int print4 = -1;

    /**
     * 初始化打印内容
     */
    private void initPrintBQ() {
        // Each file's text is parsed as an int, and an out-of-range value such as 12 becomes -1.
        // Unreadable or non-numeric text throws, is caught, and leaves the field at its previous
        // value, which is -1 before any successful read.
        try {
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 || print1 > 10) {
                print1 = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The other three fields follow the same rule independently, so one bad file does not
        // affect the rest.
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
    }
}
