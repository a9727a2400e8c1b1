/*
 * Lets the user pick an export file format, a field separator and whether a header row is written,
 * and shows five tabs that each host a TabEXPSetFragment for one category (KC, RK, CK, PD, DB).
 * onCreate builds the separator list, fills both spinners, and loads the settings from the EXP
 * table, inserting default values when the table is empty. It then attaches the tab fragments and
 * picks the opening tab from the intent extras. Every onPause writes the chosen format, separator
 * and header flag back to the EXP row whose BH is 1. Both the back key and the title-bar back
 * button return RESULT_OK to the caller.
 */
package com.example.jxc.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ExportSetActivity extends BaseActivity {
    private static final String TAG = "ExportSetActivity";
    private Context mContext;

    /**
     * Possible values of the "request" extra; only FROM_EXPORT_ZL changes the layout, by hiding
     * the sequence row.
     */
    public static final int FROM_EXPORT_ZL = 1;//导出资料
    public static final int FROM_EXPORT_DATA = 2;//导出数据
    private TextView title;
    private ImageButton back;
    private TabHost tabHost;// 选项卡布局管理类
    private TabWidget tabWidget;// 选项面板布局管理类
    private ToggleButton tb_exp_head;

    private Spinner sp_format;
    private Spinner sp_separator;
    //导出格式的下拉列表适配器
    private ArrayAdapter<String> formatAdapter;
    //导出分隔符下拉列表适配器
    private ArrayAdapter<String> separatorAdapter;
    private TabEXPSetFragment tabKC;
    private TabEXPSetFragment tabRK;
    private TabEXPSetFragment tabCK;
    private TabEXPSetFragment tabPD;
    private TabEXPSetFragment tabDB;

    private FragmentManager fm;
    private FragmentTransaction ft;

    private ArrayList<String> fgfList = null;
    /**
     * Order matters because the format spinner is selected by index: 0 is TXT and 1 is EXCEL.
     */
    private String[] TYP = {"TXT", "EXCEL"};
    /**
     * Stays -1 only when the intent has no extras at all; if extras exist but lack "request",
     * getInt yields 0.
     */
    private int request = -1;//1 导出资料 2 导出数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportset);
        mContext = this;

        // Spinner labels. The tab, space and enter entries are localized display strings that
        // saveData converts to "\t", " " and "\r" before storing them; every other entry is stored
        // as the literal character.
        String[] FGF = {",", ";", "~", getString(R.string.esf_sep_tabs), getString(R.string.esf_sep_space), getString(R.string.esf_sep_enter), "+", "-", "_"};
        fgfList = new ArrayList<>(Arrays.asList(FGF));

        initView();
        initSpinner();
        // Runs after initView and initSpinner because it sets selections on the spinners and the
        // toggle, which must already be found and have their adapters.
        initExportSet();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.EXPset));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(blackClickListener);

        sp_format = (Spinner) findViewById(R.id.sp_format);
        sp_separator = (Spinner) findViewById(R.id.sp_separator);
        tb_exp_head = (ToggleButton) findViewById(R.id.tb_exp_head);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is looked up by id rather than
        // supplied by a TabActivity.
        tabHost.setup();// 初始化TabHost面板

        tabWidget = tabHost.getTabWidget();

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.esf_tab_kc)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.esf_tab_rk)).setContent(R.id.tab2));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.esf_tab_ck)).setContent(R.id.tab3));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.esf_tab_pd)).setContent(R.id.tab4));
        tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(getString(R.string.esf_tab_db)).setContent(R.id.tab5));

        tabHost.setCurrentTab(0);
    }

    private void initData() {
        fm = getSupportFragmentManager();
        // One transaction places all five fragments; each one learns which category it edits from
        // its "category" argument.
        ft = fm.beginTransaction();
        tabKC = new TabEXPSetFragment();
        Bundle args = new Bundle();
        args.putString("category", "KC");
        tabKC.setArguments(args);
        ft.replace(R.id.tab1, tabKC);

        tabRK = new TabEXPSetFragment();
        Bundle args2 = new Bundle();
        args2.putString("category", "RK");
        tabRK.setArguments(args2);
        ft.replace(R.id.tab2, tabRK);

        tabCK = new TabEXPSetFragment();
        Bundle args3 = new Bundle();
        args3.putString("category", "CK");
        tabCK.setArguments(args3);
        ft.replace(R.id.tab3, tabCK);

        tabPD = new TabEXPSetFragment();
        Bundle args4 = new Bundle();
        args4.putString("category", "PD");
        tabPD.setArguments(args4);
        ft.replace(R.id.tab4, tabPD);

        tabDB = new TabEXPSetFragment();
        Bundle args5 = new Bundle();
        args5.putString("category", "DB");
        tabDB.setArguments(args5);
        ft.replace(R.id.tab5, tabDB);

        // commit is asynchronous, so the fragments are attached on a later pass of the main
        // thread, not on return.
        ft.commit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            request = bundle.getInt("request");
            Log.i(TAG, "request:" + request);
            String type = bundle.getString("type");
            // A null or unrecognized type leaves the first tab, set in initView, selected.
            if (type != null && type.equals("KC")) {
                tabHost.setCurrentTab(0);
            } else if (type != null && type.equals("RK")) {
                tabHost.setCurrentTab(1);
            } else if (type != null && type.equals("CK")) {
                tabHost.setCurrentTab(2);
            } else if (type != null && type.equals("PD")) {
                tabHost.setCurrentTab(3);
            } else if (type != null && type.equals("DB")) {
                tabHost.setCurrentTab(4);
            }
        }

        // INVISIBLE hides the sequence row but keeps its space in the layout.
        if (request == FROM_EXPORT_ZL) {//如果进入的类型为导出资料 那么序号不显示
            findViewById(R.id.ll_sequence).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化两个Spinner数据
     */
    private void initSpinner() {
        //导出类型
        formatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYP);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_format.setAdapter(formatAdapter);

        //导出分隔符
        separatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fgfList);
        separatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_separator.setAdapter(separatorAdapter);
    }

    /**
     * 初始化导出设置的数据
     */
    private void initExportSet() {
        SQLiteDatabase db;
        db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // Reads every row of EXP, but only the first one is used below.
        Cursor cu = db.query("EXP", null, null, null, null, null, null);
        // First run: one row of defaults is inserted (TXT, tab separator, header on), and the
        // controls are set to the same values.
        if (cu.getCount() == 0) {
            db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
            ContentValues va = new ContentValues();
            va.put("expline", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_kc", "0,11,4,1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_ck", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_pd", "0,12,1,3,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_db", "0,13,1,3,4,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("sep", "\t");
            va.put("type", "TXT");
            va.put("head", "1");
            db.insert("EXP", null, va);
            sp_format.setSelection(0);
            sp_separator.setSelection(fgfList.indexOf(getString(R.string.esf_sep_tabs)));
            tb_exp_head.setChecked(true);
        } else {
            // Moves from before-first to the first row; any further rows are ignored.
            cu.moveToNext();

            //设置导出类型spinner默认选中
            String typeValue = cu.getString(cu.getColumnIndex("type")).toString().trim();
            if (typeValue.equals("TXT")) {
                sp_format.setSelection(0);
            } else {
                // Any stored type other than "TXT" selects EXCEL.
                sp_format.setSelection(1);
            }
            System.out.println("读出来的type:" + typeValue);

            //设置分隔符spinner默认选中
            String sepValue = cu.getString(cu.getColumnIndex("sep")).toString();
            // Maps the stored raw separator back to its label position; for example "\t" finds the
            // tabs label at index 3.
            if (sepValue.equals(" ")) {
                int selection = fgfList.indexOf(getString(R.string.esf_sep_space));
                sp_separator.setSelection(selection);
            } else if (sepValue.equals("\t")) {
                int selection = fgfList.indexOf(getString(R.string.esf_sep_tabs));
                sp_separator.setSelection(selection);
            } else if (sepValue.equals("\r")) {
                int selection = fgfList.indexOf(getString(R.string.esf_sep_enter));
                sp_separator.setSelection(selection);
            } else {
                // Literal separators are their own labels, so ";" is found at index 1.
                int selection = fgfList.indexOf(sepValue);
                sp_separator.setSelection(selection);
            }
            System.out.println("读出来的fgf:" + sepValue);

            //设置导出是否包含表头
            String head = cu.getString(cu.getColumnIndex("head")).toString().trim();
            // Only the exact string "1" turns the header on; any other value turns it off.
            if (head.equals("1")) {
                tb_exp_head.setChecked(true);
            } else {
                tb_exp_head.setChecked(false);
            }
            System.out.println("读出来的head:" + head);
        }
        cu.close();
    }

    /**
     * 保存导出设置信息
     */
    private void saveData() {
        String format = (String) sp_format.getSelectedItem();
        //将显示名称转换为实际的分隔符
        String separator = separatorAdapter.getItem(sp_separator.getSelectedItemPosition());
        if (separator.equals(getString(R.string.esf_sep_tabs))) {
            separator = "\t";
        } else if (separator.equals(getString(R.string.esf_sep_space))) {
            separator = " ";
        } else if (separator.equals(getString(R.string.esf_sep_enter))) {
            separator = "\r";
        }
        String head;
        if (tb_exp_head.isChecked()) {
            head = "1";
        } else {
            head = "0";
        }
        Log.i(TAG, format + " " + separator + " " + head);
        SQLiteDatabase dw = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sep", separator);
        values.put("type", format);
        values.put("head", head);
        // Only the row with BH equal to "1" is updated; if no such row exists, the update changes
        // nothing.
        String where = "BH = ? ";
        String[] whereValue = {"1"};
        dw.update("EXP", values, where, whereValue);
        System.out.println("保存成功");
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        saveData();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Both exit paths report RESULT_OK without any data, since the settings are already
        // written to EXP by onPause.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Title-bar back button, with the same result as the back key.
     */
    private View.OnClickListener blackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();

        }
    };
}
