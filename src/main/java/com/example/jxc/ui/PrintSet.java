/*
 * Edits print settings for five kinds of output, picked by a spinner whose positions match TYPES.
 * The four document kinds load a settings map from PrintDao into the ll_doc fields, validate it on
 * save and write it back through PrintDao.insertOrUpdate. The BQ kind instead reads and writes the
 * isPrint, Print1-4 and bqOffset entries through WriteReadSD, plus a copy count kept by PrintDao.
 * showType refreshes the visible panel whenever type changes, and onClick sends the save button to
 * saveDoc or saveBQ by that same field. The index hints beside the inputs come from the goods,
 * supplier and customer title lists, falling back to string resources.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.utils.WriteReadSD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印设置：按类型(入库/出库/盘点/调拨)编辑 PRINT 表的单据模板，
 * 类型"BQ"编辑标签设置(isPrint、Print1-4、bqPrintls、bqOffset)。
 * 传入 extra "type"(RK/CK/PD/DB/BQ)，没有时为 RK。
 */
public class PrintSet extends BaseActivity implements View.OnClickListener {

    /**
     * Positions must match the order of the labels added to sp_type in initData, because the
     * selected spinner position is used directly as an index into this array.
     */
    private static final String[] TYPES = {"RK", "CK", "PD", "DB", "BQ"};
    // 标签样式，顺序同标签界面的标签类型
    private static final String[] MODELS = {"1", "1.1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Number of items the column order (sx) is padded to in indexList; more items than this are
     * rejected.
     */
    private static final int SX_SIZE = 11;

    private Context mContext;
    private Spinner sp_type, sp_bq_model;
    private LinearLayout ll_doc, ll_kh, ll_bq;
    private EditText et_tt, et_sx, et_gl, et_kh, et_bz, et_ls, et_row_space;
    private EditText et_print1, et_print2, et_print3, et_print4, et_bq_ls, et_bq_offset;
    private TextView tv_sx_hint, tv_kh_hint, tv_bq_hint;
    private RadioGroup rg_size;
    private CheckBox cb_dh, cb_bar;
    /**
     * Current kind, kept in step with sp_type so the listener and the save button know which panel
     * and which storage apply.
     */
    private String type = "RK";
    /**
     * Goods field titles: index 0 is the barcode and 1-10 are the other fields. After initData it
     * always has at least 11 entries.
     */
    private List<String> zlTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_set);
        mContext = this;
        // initView must run first, since initData and showType write into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.mx_print_set);
        ImageButton back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        sp_type = (Spinner) findViewById(R.id.ps_type);
        ll_doc = (LinearLayout) findViewById(R.id.ll_ps_doc);
        ll_kh = (LinearLayout) findViewById(R.id.ll_ps_kh);
        ll_bq = (LinearLayout) findViewById(R.id.ll_ps_bq);
        et_tt = (EditText) findViewById(R.id.et_ps_tt);
        et_sx = (EditText) findViewById(R.id.et_ps_sx);
        et_gl = (EditText) findViewById(R.id.et_ps_gl);
        et_kh = (EditText) findViewById(R.id.et_ps_kh);
        et_bz = (EditText) findViewById(R.id.et_ps_bz);
        et_ls = (EditText) findViewById(R.id.et_ps_ls);
        et_row_space = (EditText) findViewById(R.id.et_ps_row_space);
        tv_sx_hint = (TextView) findViewById(R.id.tv_ps_sx_hint);
        tv_kh_hint = (TextView) findViewById(R.id.tv_ps_kh_hint);
        rg_size = (RadioGroup) findViewById(R.id.rg_ps_size);
        cb_dh = (CheckBox) findViewById(R.id.cb_ps_dh);
        cb_bar = (CheckBox) findViewById(R.id.cb_ps_bar);

        sp_bq_model = (Spinner) findViewById(R.id.ps_bq_model);
        et_print1 = (EditText) findViewById(R.id.et_ps_print1);
        et_print2 = (EditText) findViewById(R.id.et_ps_print2);
        et_print3 = (EditText) findViewById(R.id.et_ps_print3);
        et_print4 = (EditText) findViewById(R.id.et_ps_print4);
        et_bq_ls = (EditText) findViewById(R.id.et_ps_bq_ls);
        et_bq_offset = (EditText) findViewById(R.id.et_ps_bq_offset);
        tv_bq_hint = (TextView) findViewById(R.id.tv_ps_bq_hint);
    }

    private void initData() {
        // 商品资料标题：0 条码，1-10 为 INF2-INF11
        zlTitles = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        // Fewer than 11 database titles would make subList(0, 11) below throw, so the resource
        // defaults replace the whole list.
        if (zlTitles.size() < 11) {
            zlTitles = new ArrayList<>();
            int[] ids = {R.string.zl_INF1, R.string.zl_INF2, R.string.zl_INF3, R.string.zl_INF4, R.string.zl_INF5,
                    R.string.zl_INF6, R.string.zl_INF7, R.string.zl_INF8, R.string.zl_INF9, R.string.zl_INF10, R.string.zl_INF11};
            for (int id : ids) zlTitles.add(getString(id));
        }
        // Label fields accept indexes -1 to 10, so this hint lists titles 0-10 only.
        tv_bq_hint.setText(indexHint(zlTitles, 11));
        // The column order also allows 11 for the scanned quantity, so its hint gets a twelfth
        // entry. The copy leaves zlTitles itself unchanged.
        List<String> sxTitles = new ArrayList<>(zlTitles.subList(0, 11));
        sxTitles.add(getString(R.string.scan_num));
        tv_sx_hint.setText(indexHint(sxTitles, 12));

        List<String> models = new ArrayList<>();
        int[] modelNames = {R.string.printset_type1, R.string.printset_type2, R.string.printset_type3, R.string.printset_type4,
                R.string.printset_type5, R.string.printset_type6, R.string.printset_type7, R.string.printset_type8,
                R.string.printset_type9, R.string.printset_type10};
        for (int id : modelNames) models.add(getString(id));
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, models);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_bq_model.setAdapter(modelAdapter);

        List<String> types = new ArrayList<>();
        types.add(getString(R.string.esf_tab_rk));
        types.add(getString(R.string.esf_tab_ck));
        types.add(getString(R.string.esf_tab_pd));
        types.add(getString(R.string.esf_tab_db));
        types.add(getString(R.string.data_goods_bq));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_type.setAdapter(typeAdapter);

        Bundle bundle = getIntent().getExtras();
        // An unknown type string matches nothing and leaves the default RK at spinner position 0.
        if (bundle != null && bundle.getString("type") != null) {
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i].equals(bundle.getString("type"))) {
                    type = TYPES[i];
                    // Set before the listener is attached. When the spinner later reports this
                    // position, the guard in onItemSelected sees the same type and does not
                    // reload.
                    sp_type.setSelection(i);
                }
            }
        }
        showType();
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the reload when the reported position is already the current type, so
                // edits on screen are not overwritten by stored values.
                if (!TYPES[position].equals(type)) {
                    type = TYPES[position];
                    showType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * "0:条码  1:品名 …" 形式的序号说明
     */
    private String indexHint(List<String> titles, int count) {
        // Stops at whichever is shorter, count or the list, so a short list does not throw. For
        // titles [A, B, C] and count 2 the result is "0:A  1:B", and the trim drops the trailing
        // two spaces.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count && i < titles.size(); i++) {
            sb.append(i).append(":").append(titles.get(i)).append("  ");
        }
        return sb.toString().trim();
    }

    /**
     * 显示当前类型保存的设置
     */
    private void showType() {
        if (type.equals("BQ")) {
            ll_doc.setVisibility(View.GONE);
            ll_bq.setVisibility(View.VISIBLE);
            // When the stored value matches none of MODELS, the spinner keeps its previous
            // selection.
            String model = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR).trim();
            for (int i = 0; i < MODELS.length; i++) {
                if (MODELS[i].equals(model)) sp_bq_model.setSelection(i);
            }
            et_print1.setText(WriteReadSD.read("Print1", Constants.SYSTEM_DIR).trim());
            et_print2.setText(WriteReadSD.read("Print2", Constants.SYSTEM_DIR).trim());
            et_print3.setText(WriteReadSD.read("Print3", Constants.SYSTEM_DIR).trim());
            et_print4.setText(WriteReadSD.read("Print4", Constants.SYSTEM_DIR).trim());
            // The copy count comes from PrintDao rather than the settings directory, unlike the
            // other label values.
            et_bq_ls.setText(PrintDao.QueryBQPrCount() + "");
            et_bq_offset.setText(WriteReadSD.read("bqOffset", Constants.SYSTEM_DIR).trim());
            return;
        }
        ll_doc.setVisibility(View.VISIBLE);
        ll_bq.setVisibility(View.GONE);
        // Missing keys read as "" through str. An empty map therefore gives blank fields, 58mm and
        // both boxes unchecked.
        Map<String, Object> map = query(type);
        et_tt.setText(str(map.get("tt")));
        et_sx.setText(str(map.get("sx")));
        et_gl.setText(str(map.get("gl")));
        et_bz.setText(str(map.get("bz")));
        et_ls.setText(str(map.get("ls")));
        et_kh.setText(str(map.get("kh")));
        // Any size other than exactly "80mm" shows as 58mm, the same rule buildDocument uses to
        // pick 32 or 48 characters.
        if ("80mm".equals(str(map.get("size")))) {
            rg_size.check(R.id.rb_ps_80);
        } else {
            rg_size.check(R.id.rb_ps_58);
        }
        cb_dh.setChecked("1".equals(str(map.get("bz1"))));
        cb_bar.setChecked("1".equals(str(map.get("bz2"))));
        et_row_space.setText(str(map.get("bz3")));
        // 小计价格字段只用于入库/出库，供应商/客户字段只用于入库(供应商)/出库(客户)
        et_gl.setEnabled(type.equals("RK") || type.equals("CK"));
        if (type.equals("RK")) {
            ll_kh.setVisibility(View.VISIBLE);
            // The supplier hint lists indexes 0-11, the same range saveDoc accepts for kh.
            tv_kh_hint.setText(indexHint(partnerTitles(new GYSDao(mContext).serarchGYSTitle(), new int[]{
                    R.string.gys_GYSBH, R.string.gys_Name, R.string.gys_PinYin, R.string.gys_DWDH, R.string.gys_LXR,
                    R.string.gys_LXDH, R.string.gys_QCQK, R.string.gys_Mail, R.string.gys_QQ, R.string.gys_WeChat,
                    R.string.gys_Remark, R.string.gys_Addr}), 12));
        } else if (type.equals("CK")) {
            ll_kh.setVisibility(View.VISIBLE);
            tv_kh_hint.setText(indexHint(partnerTitles(new KHDao(mContext).serarchKHTitle(), new int[]{
                    R.string.kh_KHBH, R.string.kh_NAME, R.string.kh_PINGYIN, R.string.kh_COMPANY, R.string.kh_OFFICE,
                    R.string.kh_PHONE, R.string.kh_ADDRESS, R.string.kh_EMAIL, R.string.kh_QQ, R.string.kh_WECHAT,
                    R.string.kh_BZ1, R.string.kh_BZ2}), 12));
        } else {
            ll_kh.setVisibility(View.GONE);
        }
    }

    private List<String> partnerTitles(List<String> titles, int[] defTitles) {
        // Database titles are used only when their count equals the twelve defaults, so the hint
        // positions line up with the fields printed by index.
        if (titles.size() == defTitles.length) return titles;
        List<String> list = new ArrayList<>();
        for (int id : defTitles) list.add(getString(id));
        return list;
    }

    private Map<String, Object> query(String type) {
        PrintDao printDao = new PrintDao(mContext);
        if (type.equals("CK")) return printDao.queryCKPrintSet();
        if (type.equals("PD")) return printDao.queryPDPrintSet();
        if (type.equals("DB")) return printDao.queryDBPrintSet();
        // RK and any other value fall through to the RK settings. BQ never reaches here because
        // showType returns early for it.
        return printDao.queryRKPrintSet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_save:
                // Each saver shows its own error toast on failure, so only success sets RESULT_OK
                // and shows the saved message. The screen stays open in both cases.
                if (type.equals("BQ") ? saveBQ() : saveDoc()) {
                    setResult(RESULT_OK);
                    Toast.makeText(mContext, R.string.netset_success_save, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存单据模板；输入有误时提示并不保存
     */
    private boolean saveDoc() {
        // 字段顺序：-1 到 11，补足 11 项
        String sx = indexList(et_sx.getText().toString(), -1, 11, true);
        // Each check returns at the first bad field, so nothing is written unless every field
        // passes.
        if (sx == null) return inputError(R.string.ps_sx);
        String gl = et_gl.getText().toString().trim();
        // An empty gl fails inRange, so -1 must be typed to turn the price column off.
        if (et_gl.isEnabled() && !inRange(gl, -1, 10)) return inputError(R.string.ps_gl);
        String ls = et_ls.getText().toString().trim();
        // The copy count must be 1 to 99, because buildDocument repeats the whole document that
        // many times.
        if (!inRange(ls, 1, 99)) return inputError(R.string.ps_ls);
        String kh = null;
        if (type.equals("RK") || type.equals("CK")) {
            // Not padded: kh may hold any number of indexes 0-11, or none. For PD and DB, kh stays
            // null.
            kh = indexList(et_kh.getText().toString(), 0, 11, false);
            if (kh == null) return inputError(R.string.ps_kh);
        }
        String rowSpace = et_row_space.getText().toString().trim();
        // Row spacing may be left empty, which buildDocument treats as the printer's default
        // spacing. Otherwise it must be 0-255 dots.
        if (rowSpace.length() > 0 && !inRange(rowSpace, 0, 255)) return inputError(R.string.ps_row_space);
        String size = rg_size.getCheckedRadioButtonId() == R.id.rb_ps_80 ? "80mm" : "58mm";
        // The title is saved trimmed and the footer as typed. The two check boxes become "1" or
        // "0".
        new PrintDao(mContext).insertOrUpdate(type, sx, gl, et_bz.getText().toString(), ls, kh,
                et_tt.getText().toString().trim(), size, cb_dh.isChecked() ? "1" : "0",
                cb_bar.isChecked() ? "1" : "0", rowSpace);
        return true;
    }

    /**
     * 保存标签设置
     */
    private boolean saveBQ() {
        // All four label fields must parse as -1 to 10: -1 leaves a line unprinted and 0 is the
        // barcode.
        EditText[] prints = {et_print1, et_print2, et_print3, et_print4};
        for (EditText et : prints) {
            if (!inRange(et.getText().toString().trim(), -1, 10)) return inputError(R.string.ps_bq_fields);
        }
        String offset = et_bq_offset.getText().toString().trim();
        if (!inRange(offset, 0, 255)) return inputError(R.string.ps_bq_offset);
        // Runs before anything is written to the settings directory, so a rejected count leaves
        // all label values unchanged.
        if (!new PrintDao(mContext).InsertBQPrCount(et_bq_ls.getText().toString())) {
            return inputError(R.string.ps_bq_ls);
        }
        WriteReadSD.writex(MODELS[sp_bq_model.getSelectedItemPosition()], "isPrint", Constants.SYSTEM_DIR);
        for (int i = 0; i < prints.length; i++) {
            // Re-parsing normalises the text, so " 07" is stored as "7".
            WriteReadSD.writex(Integer.parseInt(prints[i].getText().toString().trim()) + "", "Print" + (i + 1), Constants.SYSTEM_DIR);
        }
        WriteReadSD.writex(Integer.parseInt(offset) + "", "bqOffset", Constants.SYSTEM_DIR);
        return true;
    }

    /**
     * Returns false so each saver can fail with a single return statement. The toast joins the
     * generic error text with the field's label.
     */
    private boolean inputError(int labelId) {
        Toast.makeText(mContext, getString(R.string.ps_input_error) + getString(labelId), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Null, empty or non-numeric text makes parseInt throw, which counts as out of range.
     */
    private static boolean inRange(String s, int min, int max) {
        try {
            int i = Integer.parseInt(s);
            return i >= min && i <= max;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 逗号分隔的序号，每项须在 min 到 max 之间；pad 时用 -1 补足 11 项。输入有误返回 null。
     */
    private static String indexList(String text, int min, int max, boolean pad) {
        List<String> list = new ArrayList<>();
        // Full-width commas are accepted as separators and empty items are skipped. With pad set,
        // "1，3, ,5" becomes 1, 3, 5 followed by eight -1 items, eleven in all.
        for (String s : text.replace('，', ',').split(",")) {
            s = s.trim();
            if (s.length() == 0) continue;
            if (!inRange(s, min, max)) return null;
            list.add(Integer.parseInt(s) + "");
        }
        if (pad) {
            // More than eleven items cannot be padded and are rejected like a bad value.
            if (list.size() > SX_SIZE) return null;
            while (list.size() < SX_SIZE) list.add("-1");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(list.get(i));
        }
        // Empty input without padding yields "", not null, so an empty kh is a valid setting.
        return sb.toString();
    }

    /**
     * Unlike the str in PrintStateFragment, this one does not trim.
     */
    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
