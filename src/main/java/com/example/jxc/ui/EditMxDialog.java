/*
 * Dialog that edits or deletes one detail line of an RK, CK, PD or DB record, whose type string
 * and current values arrive in the fragment arguments. Only the quantity and, by type, one price
 * field are editable. On confirm, saveData works out the quantity difference (new minus old) and
 * whether the price changed, closes early when nothing changed, and otherwise hands the values to
 * the matching per-type method, which writes through the DAOs and SentDao; on delete, the matching
 * delete method receives the negated old quantity. The host activity must implement EditMxCallback
 * and is told SAVE or DELETE after the writes, just before the dialog dismisses. The SJGS and
 * MODEL settings read in initData choose the time formatter and whether SentDao gets one
 * difference line or a negated-old plus new-full pair.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDao;
import com.example.jxc.db.DBDao;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.PDDao;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.db.RKDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;
import com.example.jxc.view.AmountView;

import java.util.Map;

/**
 * 编辑入库、出库、盘点、调拨明细
 */
public class EditMxDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "EditMxDialog";

    /**
     * Holds the editable quantity; saveData reads its string form for validation and getNum() for
     * the arithmetic, so both must agree.
     */
    private AmountView mAmountView;

    private TextView tv_name;
    private TextView tv_detail;

    private Button btn_cancel;
    private Button btn_confirm;
    private ImageButton ibtn_delete;

    private LinearLayout ll_sj;
    private EditText et_sj;
    private LinearLayout ll_jj;
    private EditText et_jj;

    /**
     * Values of the edited line, copied from the fragment arguments in initData; Bundle.getString
     * returns null for a missing key, so any of these can end up null. num, jj and sj are parsed
     * with Double.parseDouble on save or delete, so they must be numeric strings for those paths.
     */
    private String bh = "";
    private String type = "";
    private String dh = "";
    private String name = "";
    private String barcode = "";
    private String time = "";
    private String ck1 = "";
    private String ck2 = "";
    private String num = "";
    private String sj = "";
    private String kh = "";
    private String jj = "";
    private String gys = "";
    private String yg = "";

    /**
     * SJGS equal to "1" makes every write method use TimeUtil.getFormatTimeSFM instead of
     * getFormatTime; MODEL equal to DATA_MODE_SUMMARY makes the write methods send one difference
     * line instead of a negated-old plus new-full pair.
     */
    private String SJGS = "";
    private String MODEL = "";
    private Activity mActivity;
    /**
     * Set in onAttach and called once per completed save or delete, always with a null dh.
     */
    private EditMxCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        // The cast runs at attach time, so a host without EditMxCallback fails before the user can
        // edit anything rather than after the database writes of the first save.
        super.onAttach(activity);
        mActivity = activity;
        try {
            mCallback = (EditMxCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window setup is done here, before the view is returned, because
        // Window.requestWindowFeature must be called before content is added to the dialog's
        // window.
        Log.i(TAG, "tag = " + getTag());
        // 无标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取窗口对象
        Window dialogWindow = getDialog().getWindow();
        // Vertical centring plus FILL_HORIZONTAL makes the dialog span the screen width.
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        // 加载布局文件
        View view = inflater.inflate(R.layout.dialog_edit_mx, container, false);
        // initView must run before initData, which writes into the views initView looks up.
        initView(view, savedInstanceState);
        initData();
        return view;
    }

    /**
     * Looks up the views and attaches listeners; both price fields get a NumInputProcess allowing
     * 4 decimal places, whereas NumInputProcess otherwise defaults to 2.
     */
    private void initView(View view, @Nullable Bundle savedInstanceState) {
        mAmountView = view.findViewById(R.id.amount_view);
        mAmountView.setGoods_storage(1E15);
        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, double amount) {
            }
        });
        tv_name = view.findViewById(R.id.tv_name);
        tv_detail = view.findViewById(R.id.tv_detial);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        ibtn_delete = view.findViewById(R.id.ibtn_delete);
        ibtn_delete.setOnClickListener(this);

        ll_sj = view.findViewById(R.id.ll_sj);
        et_sj = view.findViewById(R.id.et_sj);
        // One NumInputProcess instance serves as text watcher, key listener and editor-action
        // listener, so its per-edit fields are shared by all three callbacks of this field.
        NumInputProcess sjSee = new NumInputProcess(et_sj, 4);
        et_sj.addTextChangedListener(sjSee);
        et_sj.setOnKeyListener(sjSee);// 软键盘点击完成的监听就可以走这了，不过需要进行键盘码判断
        et_sj.setOnEditorActionListener(sjSee);

        ll_jj = view.findViewById(R.id.ll_jj);
        et_jj = view.findViewById(R.id.et_jj);
        NumInputProcess jjSee = new NumInputProcess(et_jj, 4);
        et_jj.addTextChangedListener(jjSee);
        et_jj.setOnKeyListener(jjSee);// 软键盘点击完成的监听就可以走这了，不过需要进行键盘码判断
        et_jj.setOnEditorActionListener(jjSee);
    }

    /**
     * Reads the settings and line values, fills the labels and shows the price field for the type.
     * Any exception here, including a null arguments bundle or a null type, is caught, a toast is
     * shown and the dialog dismisses itself.
     */
    private void initData() {
        // SJGS is read from a file through WriteReadSD and MODEL from MMKV, which falls back to
        // DATA_MODE_SUMMARY when the key is unset.
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        MODEL = MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY");

        try {
            Bundle bundle = getArguments();
            bh = bundle.getString("bh");
            type = bundle.getString("type");
            dh = bundle.getString("dh");
            name = bundle.getString("name");
            barcode = bundle.getString("barcode");
            time = bundle.getString("time");
            ck1 = bundle.getString("ck1");
            ck2 = bundle.getString("ck2");
            num = bundle.getString("num");
            sj = bundle.getString("sj");
            kh = bundle.getString("kh");
            jj = bundle.getString("jj");
            gys = bundle.getString("gys");
            yg = bundle.getString("yg");

            Log.i(TAG, "bh:" + bh + " type:" + type + " dh:" + dh
                    + " name:" + name + " barcode:" + barcode + " time:" + time
                    + " \nck1:" + ck1 + " ck2:" + ck2 + " num:" + num + " sj:" + sj + " kh:" + kh + " jj:" + jj
                    + " gys:" + gys + " yg:" + yg);

            // type must be non-null from here on; a null type throws on the equals call and lands
            // in the catch below.
            tv_name.setText(name);
            // DB lines show both ck1 (from) and ck2 (to); every other type shows ck1 alone as the
            // warehouse.
            if (type.equals("DB")) {
                tv_detail.setText(getString(R.string.zl_INF1) + ":" + barcode + "\n" + getString(R.string.mx_detail_time) + time + "\n" + getString(R.string.mx_detail_invoice) + dh + "\n" + getString(R.string.mx_detail_from) + ck1 + "\n" + getString(R.string.mx_detail_to) + ck2 + "\n" + getString(R.string.mx_detail_yg) + yg);
            } else {
                tv_detail.setText(getString(R.string.zl_INF1) + ":" + barcode + "\n" + getString(R.string.mx_detail_time) + time + "\n" + getString(R.string.mx_detail_invoice) + dh + "\n" + getString(R.string.mx_detail_warehouse) + ck1 + "\n" + getString(R.string.mx_detail_yg) + yg);
            }
            // The view starts at the original quantity; saveData later compares the edited value
            // with num, not with whatever the view held at open.
            mAmountView.setNum(num);

            // Only CK sets the sale-price field and only RK the purchase-price field; PD and DB
            // change neither field's visibility here, and saveData never reads those fields for
            // them.
            if (type.equals("CK")) {
                ll_sj.setVisibility(View.VISIBLE);
                et_sj.setText(sj);
            }
            if (type.equals("RK")) {
                // The purchase-price row is hidden only when the current YG is not "01" and
                // SUB_SHOW_JJ is exactly "N"; both must hold. et_jj is filled either way, so a
                // hidden field still carries the old price that saveData validates and compares.
                if (!SysApplication.getInstance().getYG().equals("01") && "N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ", ""))) {
                    ll_jj.setVisibility(View.GONE);
                } else {
                    ll_jj.setVisibility(View.VISIBLE);
                }
                et_jj.setText(jj);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "编辑对话框初始化失败！", Toast.LENGTH_SHORT).show();
            EditMxDialog.this.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses without calling the callback, so nothing is written.
        switch (v.getId()) {
            case R.id.btn_cancel:
                EditMxDialog.this.dismiss();
                break;
            case R.id.btn_confirm:// 保存修改数据
                saveData();
                break;
            case R.id.ibtn_delete:
                deleteData();
                break;
        }
    }

    /**
     * Validates input, computes the quantity difference and price change, and dispatches by type.
     * Example: num "5" edited to 8 gives rkNumChange = 8 − 5 = 3; the type method receives 3 as
     * the difference and the new and old quantities 8 and 5 separately.
     */
    private void saveData() {
        // The string form is checked first so a non-numeric entry is rejected before getNum() is
        // used for any arithmetic.
        if (!DoubleUtils.isNum(mAmountView.getNumString())) {
            Toast.makeText(mActivity, getString(R.string.mx_detail_enter_num), Toast.LENGTH_SHORT).show();
            return;
        }
        String newNum = DecimalFormatUtil.getDecimal2(mAmountView.getNum());
        // num is the quantity the line had when the dialog opened; a lower new quantity gives a
        // negative difference, e.g. 5 edited to 2 gives -3.
        String rkNumChange = DecimalFormatUtil.getDecimal2(DoubleUtils.sub(Double.parseDouble(newNum), Double.parseDouble(num)));

        if (type.equals("RK")) {
            if (!DoubleUtils.isNum(et_jj.getText().toString().trim())) {
                Toast.makeText(mActivity, getString(R.string.mx_detail_enter_jj), Toast.LENGTH_SHORT).show();
                return;
            }
            // RK checks the quantity, the purchase price and price × quantity; a false result has
            // already shown a toast and moved focus, so the dialog just stays open.
            if (!checkNumber(true, true, false)) {
                return;
            }
            String newJJ = DecimalFormatUtil.getDecimal4(Double.parseDouble(et_jj.getText().toString().trim()));
            String jjChange = DecimalFormatUtil.getDecimal4(DoubleUtils.sub(Double.parseDouble(newJJ), Double.parseDouble(jj)));
            if (DoubleUtils.isZero(rkNumChange) && DoubleUtils.isZero(jjChange)) {// 数量和进价都没有改变，不做处理
                EditMxDialog.this.dismiss();
                return;
            }
            // isJJ tells RK whether to remove and re-insert the line with the new price or only
            // apply the quantity difference. Example: jj 2 edited to 2.5 gives a change of 0.5, so
            // isJJ is true.
            boolean isJJ = !DoubleUtils.isZero(jjChange);
            RK(barcode, gys, ck1, dh, rkNumChange, newNum, num, newJJ, jj, isJJ, bh);
        } else if (type.equals("CK")) {
            if (!DoubleUtils.isNum(et_sj.getText().toString().trim())) {
                Toast.makeText(mActivity, getString(R.string.mx_detail_enter_sj), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!checkNumber(true, false, true)) {
                return;
            }
            // CK mirrors the RK branch with et_sj and the sale price in place of the purchase
            // price.
            String newSJ = DecimalFormatUtil.getDecimal4(Double.parseDouble(et_sj.getText().toString().trim()));
            String sjChange = DecimalFormatUtil.getDecimal4(DoubleUtils.sub(Double.parseDouble(newSJ), Double.parseDouble(sj)));
            if (DoubleUtils.isZero(rkNumChange) && DoubleUtils.isZero(sjChange)) {// 数量和售价都没有改变，不做处理
                EditMxDialog.this.dismiss();
                return;
            }
            boolean isSJ = !DoubleUtils.isZero(sjChange);
            CK(barcode, kh, ck1, dh, rkNumChange, newNum, num, newSJ, sj, isSJ, bh);
        } else if (type.equals("PD")) {
            // PD and DB edit only the quantity, so only the quantity range is checked and an
            // unchanged quantity closes the dialog without writes or callback.
            if (!checkNumber(true, false, false)) {
                return;
            }
            if (DoubleUtils.isZero(rkNumChange)) {// 没有改变数量，不做处理
                EditMxDialog.this.dismiss();
                return;
            }
            PD(barcode, ck1, dh, rkNumChange, newNum, num, bh);

        } else if (type.equals("DB")) {
            if (!checkNumber(true, false, false)) {
                return;
            }
            if (DoubleUtils.isZero(rkNumChange)) {// 没有改变数量，不做处理
                EditMxDialog.this.dismiss();
                return;
            }
            // DB passes both ck1 and ck2 so the difference can be moved from one to the other.
            DB(barcode, ck1, ck2, dh, rkNumChange, newNum, num, bh);
        }
        // Reached after any branch that did not return early, including an unrecognised type that
        // wrote nothing; the callback runs after the writes so the host sees the updated tables.
        mCallback.editMxResult(EditMxCallback.SAVE, null);
        EditMxDialog.this.dismiss();
    }

    /**
     * Removes the whole line by reversing its full quantity: the old quantity is negated, e.g. num
     * "5" gives rkNum "-5", and each delete method passes that negative value to the DAO writes it
     * makes.
     */
    private void deleteData() {
        String rkNum = DecimalFormatUtil.getDecimal2(-Double.parseDouble(num));

        if (type.equals("RK")) {
            deleteRK(bh, barcode, gys, ck1, dh, rkNum, jj);
        } else if (type.equals("CK")) {
            deleteCK(bh, barcode, kh, ck1, dh, rkNum, sj);
        } else if (type.equals("PD")) {
            deletePD(bh, barcode, ck1, dh, rkNum);
        } else if (type.equals("DB")) {
            deleteDB(bh, barcode, ck1, ck2, dh, rkNum);
        }
        // Runs even when the type matched none of the branches above.
        mCallback.editMxResult(EditMxCallback.DELETE, null);
        EditMxDialog.this.dismiss();
    }

    /**
     * 入库
     *
     * @param barString  条码
     * @param gysString  供应商
     * @param ckString   仓库
     * @param dhString   单号
     * @param rkNum      入库数量（新数量-旧数量）
     * @param newNum     新数量
     * @param oldNum     旧数量
     * @param newJJ      新进价
     * @param oldJJ      旧进价
     * @param jjChange   进价是否改变
     * @param rkbhString 入库编号
     */
    private void RK(String barString, String gysString, String ckString, String dhString, String rkNum,
                    String newNum, String oldNum, String newJJ, String oldJJ, boolean jjChange, String rkbhString) {
        Log.i(TAG, "RK() rkNum：" + rkNum
                + " newNum:" + newNum + " oldNum:" + oldNum
                + " newJJ:" + newJJ + " oldJJ:" + oldJJ
                + " jjChange:" + jjChange + " rkbhString:" + rkbhString);
        // The stamp for the line and SentDao writes is chosen by SJGS; the RKDJ account update
        // further down always uses getFormatTimeSFM.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 单据查询
        DHCXDao DHCXDao1 = new DHCXDao(mActivity);
        // Records the RK document number through DHCXDao before any line changes.
        DHCXDao1.insertOrUpdate("RK", dhString);

        // 库存
        KCDao KCDao1 = new KCDao(mActivity);
        // Applies only the quantity difference to KCDao, in the first quantity slot (CK uses the
        // second). deleteRKOnly does not touch KCDao, so this is the single KCDao adjustment for
        // an edit, whichever branch follows.
        KCDao1.insertOrUpdate(barString, ckString, rkNum, "0");

        // change_JE is the amount difference: minus old quantity × old price plus new quantity ×
        // new price. Example: 5 at 2 (10) edited to 8 at 2.5 (20) gives change_JE = 10.
        double change_JE = 0.00;
        // 数量没变
        if (DoubleUtils.isZero(rkNum)) {
            // 进价改变
            if (jjChange) {
                // With a new price the row cannot simply be adjusted, so it is removed by
                // rkbhString and re-inserted with the full new quantity and price; deleteRKOnly
                // sends the negated old line with the old price, and insertRK then sends the new
                // full line.
                deleteRKOnly(rkbhString, barString, gysString, ckString, dhString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), oldJJ);
                new RKDao(mActivity).insertOrUpdate4(barString, gysString, ckString, dhString, newNum, time, SysApplication.getInstance().getYG(), newJJ, rkbhString);
                new SentDao(mActivity).insertRK(dhString, ckString, gysString, barString, newNum, time, SysApplication.getInstance().getYG(), newJJ);

                try {
                    // With the quantity unchanged this reduces to quantity × (new price − old
                    // price), e.g. 5 × (2.5 − 2) = 2.5. A parse failure leaves change_JE at
                    // whatever was computed so far.
                    change_JE = DoubleUtils.sub(change_JE, DoubleUtils.mul(Double.parseDouble(oldNum), Double.parseDouble(oldJJ)));
                    change_JE = DoubleUtils.sum(change_JE, DoubleUtils.mul(Double.parseDouble(newNum), Double.parseDouble(newJJ)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 数量改变，进价也改变
            if (jjChange) {
                // Same remove-and-reinsert as the price-only case: after the delete the row must
                // carry the full new quantity, not the difference.
                deleteRKOnly(rkbhString, barString, gysString, ckString, dhString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), oldJJ);
                new RKDao(mActivity).insertOrUpdate4(barString, gysString, ckString, dhString, newNum, time, SysApplication.getInstance().getYG(), newJJ, rkbhString);
                new SentDao(mActivity).insertRK(dhString, ckString, gysString, barString, newNum, time, SysApplication.getInstance().getYG(), newJJ);

                try {
                    change_JE = DoubleUtils.sub(change_JE, DoubleUtils.mul(Double.parseDouble(oldNum), Double.parseDouble(oldJJ)));
                    change_JE = DoubleUtils.sum(change_JE, DoubleUtils.mul(Double.parseDouble(newNum), Double.parseDouble(newJJ)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 进价没变
                // Price unchanged: the existing row is updated with the difference rkNum and the
                // old price instead of being removed.
                new RKDao(mActivity).insertOrUpdate4(barString, gysString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG(), oldJJ, rkbhString);
                // Summary mode sends one difference line; otherwise a negated old line and a full
                // new line are sent. Example: old 5, new 8 gives 3 in summary mode and -5 then 8
                // otherwise; both net to 3.
                if ("DATA_MODE_SUMMARY".equals(MODEL)) {// 汇总
                    new SentDao(mActivity).insertRK(dhString, ckString, gysString, barString, rkNum, time, SysApplication.getInstance().getYG(), oldJJ);
                } else {// 非汇总
                    new SentDao(mActivity).insertRK(dhString, ckString, gysString, barString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), time, SysApplication.getInstance().getYG(), oldJJ);
                    new SentDao(mActivity).insertRK(dhString, ckString, gysString, barString, newNum, time, SysApplication.getInstance().getYG(), oldJJ);
                }
                try {
                    // With the price unchanged this comes to (new − old quantity) × price, e.g. (8
                    // − 5) × 2 = 6.
                    change_JE = DoubleUtils.sub(change_JE, DoubleUtils.mul(Double.parseDouble(oldNum), Double.parseDouble(oldJJ)));
                    change_JE = DoubleUtils.sum(change_JE, DoubleUtils.mul(Double.parseDouble(newNum), Double.parseDouble(newJJ)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 保存到单据信息
        RKDJDao RKDJDao = new RKDJDao(mActivity);
        // Passes the amount difference to RKDJDao.insertOrUpdate_Scan for document dhString; the
        // boolean result is only logged.
        boolean b = RKDJDao.insertOrUpdate_Scan(dhString, ckString, SysApplication.getInstance().getYG(), gysString, change_JE);
        if (b) {
            Log.i(TAG, "保存到单据信息");
            Log.i(TAG, "change_JE:" + change_JE);
        }

        // Adds change_JE to both QKJE and YFJE of the document row queried with flag "1", writes
        // the row back and sends an RKDJ line; nothing here runs when the query returns null.
        Map<String, String> map = new RKDJDao(mActivity).query(dhString, "1");
        if (map != null) {
            double qkNum = 0.00;
            double yfNum = 0.00;
            try {
                // A missing or empty QKJE or YFJE counts as 0. If a parse throws, both additions
                // are skipped and only values parsed before the failure remain. Example: QKJE 100,
                // YFJE 100, change_JE 10 gives 110 for both.
                if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
                    qkNum = Double.parseDouble(map.get("QKJE"));
                }
                if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
                    yfNum = Double.parseDouble(map.get("YFJE"));
                }
                qkNum = DoubleUtils.sum(qkNum, change_JE);
                yfNum = DoubleUtils.sum(yfNum, change_JE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String yfString = DecimalFormatUtil.getDecimal4(yfNum);
            String qkString = DecimalFormatUtil.getDecimal4(qkNum);
            String timeString = TimeUtil.getFormatTimeSFM();
            // Every other column is copied from the queried row, so only YFJE, QKJE and Time
            // change; insertOrUpdate_Account gets the same "1" flag as the query.
            ContentValues values1 = new ContentValues();
            values1.put("DH", map.get("DH"));
            values1.put("CK", map.get("CK"));
            values1.put("YGBH", map.get("YGBH"));
            values1.put("GYSBH", map.get("GYSBH"));
            values1.put("YFJE", yfString);
            values1.put("SFJE", map.get("SFJE"));
            values1.put("YHJE", map.get("YHJE"));
            values1.put("QKJE", qkString);
            values1.put("Remark", map.get("Remark"));
            values1.put("Time", timeString);
            new RKDJDao(mActivity).insertOrUpdate_Account(values1, "1");

            SentDao SentDao = new SentDao(mActivity);
            // The sent document line carries change_JE in two amount positions with "0.00" between
            // them, that is the difference rather than the document totals.
            SentDao.insertRKDJ(map.get("DH"), map.get("CK"), map.get("YGBH"), map.get("GYSBH"), DecimalFormatUtil.getDecimal4(change_JE), "0.00", "0.00", DecimalFormatUtil.getDecimal4(change_JE), map.get("Remark"), timeString);
        }
    }

    /**
     * 只删除入库
     *
     * @param rkbhString 删除哪条入库编号
     */
    private void deleteRKOnly(String rkbhString, String barString, String gysString, String ckString, String dhString, String rkNum, String jjString) {
        // Removes only the row and sends its reversal; KCDao and RKDJDao are left to RK, which
        // adjusts them with the difference so they are not changed twice. rkNum must already be
        // negated, e.g. "-5".
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 按入库编号删除
        new RKDao(mActivity).delete2(rkbhString);

        SentDao SentDao = new SentDao(mActivity);
        SentDao.insertRK(dhString, ckString, gysString, barString, rkNum, time, SysApplication.getInstance().getYG(), jjString);
    }

    /**
     * 入库删除
     *
     * @param rkbhString 删除哪条入库编号
     */
    private void deleteRK(String rkbhString, String barString, String gysString, String ckString, String dhString, String rkNum, String jjString) {
        // Full removal of an RK line: the row by number, KCDao by the negated quantity in the
        // first slot, RKDJ by the negative amount, a reversal SentDao line, and the same QKJE/YFJE
        // adjustment as RK. Unlike RK it makes no DHCXDao write.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 按入库编号删除
        new RKDao(mActivity).delete2(rkbhString);

        // 库存
        KCDao KCDao1 = new KCDao(mActivity);
        KCDao1.insertOrUpdate(barString, ckString, rkNum, "0");

        double change_JE = 0.00;
        try {
            // rkNum is negative, so change_JE is the line amount with its sign flipped, e.g. -5 ×
            // 2 = -10, which lowers QKJE and YFJE by 10 below. If parsing fails change_JE stays 0
            // and the amounts keep their values.
            change_JE = DoubleUtils.mul(Double.parseDouble(rkNum), Double.parseDouble(jjString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存到单据信息
        RKDJDao RKDJDao = new RKDJDao(mActivity);
        boolean b = RKDJDao.insertOrUpdate_Scan(dhString, ckString, SysApplication.getInstance().getYG(), gysString, change_JE);
        if (b) {
            Log.i(TAG, "保存到单据信息");
        }

        SentDao SentDao = new SentDao(mActivity);
        // Sent after the RKDJ scan write and before the account update.
        SentDao.insertRK(dhString, ckString, gysString, barString, rkNum, time, SysApplication.getInstance().getYG(), jjString);

        Map<String, String> map = new RKDJDao(mActivity).query(dhString, "1");
        if (map != null) {
            double qkNum = 0.00;
            double yfNum = 0.00;
            try {
                if (map.get("QKJE") != null && !map.get("QKJE").isEmpty()) {
                    qkNum = Double.parseDouble(map.get("QKJE"));
                }
                if (map.get("YFJE") != null && !map.get("YFJE").isEmpty()) {
                    yfNum = Double.parseDouble(map.get("YFJE"));
                }
                qkNum = DoubleUtils.sum(qkNum, change_JE);
                yfNum = DoubleUtils.sum(yfNum, change_JE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String yfString = DecimalFormatUtil.getDecimal4(yfNum);
            String qkString = DecimalFormatUtil.getDecimal4(qkNum);
            String timeString = TimeUtil.getFormatTimeSFM();
            ContentValues values1 = new ContentValues();
            values1.put("DH", map.get("DH"));
            values1.put("CK", map.get("CK"));
            values1.put("YGBH", map.get("YGBH"));
            values1.put("GYSBH", map.get("GYSBH"));
            values1.put("YFJE", yfString);
            values1.put("SFJE", map.get("SFJE"));
            values1.put("YHJE", map.get("YHJE"));
            values1.put("QKJE", qkString);
            values1.put("Remark", map.get("Remark"));
            values1.put("Time", timeString);
            new RKDJDao(mActivity).insertOrUpdate_Account(values1, "1");

            SentDao = new SentDao(mActivity);
            SentDao.insertRKDJ(map.get("DH"), map.get("CK"), map.get("YGBH"), map.get("GYSBH"), DecimalFormatUtil.getDecimal4(change_JE), "0.00", "0.00", DecimalFormatUtil.getDecimal4(change_JE), map.get("Remark"), timeString);
        }

    }

    /**
     * 出库
     *
     * @param barString  条码
     * @param khString   客户
     * @param ckString   仓库
     * @param dhString   单号
     * @param ckNum      出库数量（新数量-旧数量）
     * @param newNum     新数量
     * @param oldNum     旧数量
     * @param newSJ      新售价
     * @param oldSJ      旧售价
     * @param sjChange   售价是否改变
     * @param ckbhString 出库编号
     */
    private void CK(String barString, String khString, String ckString, String dhString, String ckNum,
                    String newNum, String oldNum, String newSJ, String oldSJ, boolean sjChange, String ckbhString) {
        Log.i(TAG, "CK() ckNum：" + ckNum
                + " newNum:" + newNum + " oldNum:" + oldNum
                + " newSJ:" + newSJ + " oldSJ:" + oldSJ
                + " sjChange:" + sjChange + " ckbhString:" + ckbhString);
        // Same steps as RK for DHCXDao, KCDao, the line row and SentDao, but CK makes no amount or
        // RKDJ document update.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 单据查询
        DHCXDao DHCXDao1 = new DHCXDao(mActivity);
        DHCXDao1.insertOrUpdate("CK", dhString);

        // 库存
        KCDao KCDao1 = new KCDao(mActivity);
        // The difference goes into the second quantity slot, e.g. 5 edited to 8 passes "0" and
        // "3".
        KCDao1.insertOrUpdate(barString, ckString, "0", ckNum);

        // 数量没变
        if (DoubleUtils.isZero(ckNum)) {
            // 售价改变
            if (sjChange) {
                // Price change: the row is removed by ckbhString and re-inserted with full newNum
                // and newSJ; SentDao gets the negated old line from deleteCKOnly, flagged by the
                // old price, then the new full line with flag 1.
                deleteCKOnly(ckbhString, barString, khString, ckString, dhString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), oldSJ);
                new CKDao(mActivity).insertOrUpdate4(barString, khString, ckString, dhString, newNum, time, SysApplication.getInstance().getYG(), newSJ, ckbhString);
                new SentDao(mActivity).insertCK(dhString, ckString, khString, barString, newNum, time, SysApplication.getInstance().getYG(), newSJ, (byte) 1);
            }
        } else {
            // 数量改变，售价也改变
            if (sjChange) {
                deleteCKOnly(ckbhString, barString, khString, ckString, dhString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), oldSJ);
                new CKDao(mActivity).insertOrUpdate4(barString, khString, ckString, dhString, newNum, time, SysApplication.getInstance().getYG(), newSJ, ckbhString);
                new SentDao(mActivity).insertCK(dhString, ckString, khString, barString, newNum, time, SysApplication.getInstance().getYG(), newSJ, (byte) 1);
            } else {// 售价没变
                // Price unchanged: the row is updated by the difference with the old price, and
                // SentDao lines follow MODEL as in RK.
                new CKDao(mActivity).insertOrUpdate4(barString, khString, ckString, dhString, ckNum, time, SysApplication.getInstance().getYG(), oldSJ, ckbhString);
                if ("DATA_MODE_SUMMARY".equals(MODEL)) {// 汇总
                    new SentDao(mActivity).insertCK(dhString, ckString, khString, barString, ckNum, time, SysApplication.getInstance().getYG(), oldSJ, (byte) 1);
                } else {// 非汇总
                    new SentDao(mActivity).insertCK(dhString, ckString, khString, barString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), time, SysApplication.getInstance().getYG(), oldSJ, (byte) 1);
                    new SentDao(mActivity).insertCK(dhString, ckString, khString, barString, newNum, time, SysApplication.getInstance().getYG(), oldSJ, (byte) 1);
                }
            }
        }
    }

    /**
     * 出库只删除
     *
     * @param ckbhString 出库编号
     */
    private void deleteCKOnly(String ckbhString, String barString, String khString, String ckString, String dhString, String ckNum, String sjString) {
        // Removes the row and sends its reversal but, like deleteRKOnly, leaves KCDao to the
        // caller; ckNum must already be negated.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 按出库编号删除
        new CKDao(mActivity).delete2(ckbhString);

        // 售价为 0 时 flag 为 0，否则为 1
        byte flag;
        // The test is an exact string match after trim, so "0" gives flag 0 while a formatted zero
        // such as "0.00" gives flag 1.
        if (sjString.trim().equals("0")) {
            flag = (byte) 0;
        } else {
            flag = (byte) 1;
        }

        SentDao SentDao = new SentDao(mActivity);
        SentDao.insertCK(dhString, ckString, khString, barString, ckNum, time, SysApplication.getInstance().getYG(), sjString, flag);
    }

    /**
     * 出库删除
     *
     * @param ckbhString 出库编号
     */
    private void deleteCK(String ckbhString, String barString, String khString, String ckString, String dhString, String ckNum, String sjString) {
        // Full removal of a CK line: the row by number, KCDao by the negated quantity in the
        // second slot, and a reversal SentDao line flagged by the same zero-price rule as
        // deleteCKOnly.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // 按出库编号删除
        new CKDao(mActivity).delete2(ckbhString);

        // 库存
        KCDao KCDao1 = new KCDao(mActivity);
        // ckNum is negative here, e.g. "-5", so the second slot receives -5.
        KCDao1.insertOrUpdate(barString, ckString, "0", ckNum);

        // 售价为 0 时 flag 为 0，否则为 1
        byte flag;
        if (sjString.trim().equals("0")) {
            flag = (byte) 0;
        } else {
            flag = (byte) 1;
        }

        SentDao SentDao = new SentDao(mActivity);
        SentDao.insertCK(dhString, ckString, khString, barString, ckNum, time, SysApplication.getInstance().getYG(), sjString, flag);
    }

    /**
     * 盘点编辑
     */
    private void PD(String barString, String ckString, String dhString, String rkNum,
                    String newNum, String oldNum, String bhString) {
        // Applies only the quantity difference to the PD row identified by bhString and sends
        // SentDao lines by MODEL; no KCDao write is made for PD.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        // rkNum is the difference, not the full count, e.g. 5 edited to 8 passes 3.
        new PDDao(mActivity).insertOrUpdate4(barString, ckString, dhString, rkNum, time, SysApplication.getInstance().getYG(), bhString);
        if ("DATA_MODE_SUMMARY".equals(MODEL)) {// 汇总
            new SentDao(mActivity).insertPD(dhString, ckString, barString, rkNum, time, SysApplication.getInstance().getYG());
        } else {// 非汇总
            new SentDao(mActivity).insertPD(dhString, ckString, barString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), time, SysApplication.getInstance().getYG());
            new SentDao(mActivity).insertPD(dhString, ckString, barString, newNum, time, SysApplication.getInstance().getYG());
        }
    }

    /**
     * 盘点删除
     */
    private void deletePD(String bhString, String barString, String ckString, String dhString, String rkNum) {
        // Removes the row by bhString and sends the negated count; no KCDao or DHCXDao write is
        // made here.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        new PDDao(mActivity).delete2(bhString);

        new SentDao(mActivity).insertPD(dhString, ckString, barString,
                rkNum, time, SysApplication.getInstance().getYG());
    }

    /**
     * 调拨
     */
    private void DB(String barString, String ck1String, String ck2String, String dhString, String rkNum,
                    String newNum, String oldNum, String bhString) {
        // Applies the difference to the DB row, sends SentDao lines by MODEL, then moves the
        // difference between the two KCDao records.
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        new DBDao(mActivity).insertOrUpdate4(barString, ck1String, ck2String, dhString, rkNum, time, SysApplication.getInstance().getYG(), bhString);
        if ("DATA_MODE_SUMMARY".equals(MODEL)) {// 汇总
            new SentDao(mActivity).insertDB(dhString, ck1String, ck2String, barString, rkNum, time, SysApplication.getInstance().getYG());
        } else {// 非汇总
            new SentDao(mActivity).insertDB(dhString, ck1String, ck2String, barString, DecimalFormatUtil.getDecimal2(-Double.parseDouble(oldNum)), time, SysApplication.getInstance().getYG());
            new SentDao(mActivity).insertDB(dhString, ck1String, ck2String, barString, newNum, time, SysApplication.getInstance().getYG());
        }
        // The same difference goes out of ck1 through the second slot and into ck2 through the
        // first, e.g. 3 gives ck1 ("0","3") and ck2 ("3","0"); a negative difference reverses the
        // movement.
        new KCDao(mActivity).insertOrUpdate(barString, ck1String, "0", rkNum);
        new KCDao(mActivity).insertOrUpdate(barString, ck2String, rkNum, "0");
    }

    /**
     * Reverses a whole DB line: rkNum is negative, e.g. -5, and is passed through the same KCDao
     * slots DB uses, undoing DB's movement. It also records the document through DHCXDao, which
     * deletePD does not.
     */
    private void deleteDB(String bhString, String barString, String ck1String, String ck2String, String dhString, String rkNum) {
        String time = "";
        if (SJGS.equals("1")) {
            time = TimeUtil.getFormatTimeSFM();
        } else {
            time = TimeUtil.getFormatTime();
        }
        new DBDao(mActivity).delete2(bhString);
        // 单据查询
        DHCXDao DHCXDao1 = new DHCXDao(mActivity);
        DHCXDao1.insertOrUpdate("DB", dhString);
        // 库存
        new KCDao(mActivity).insertOrUpdate(barString, ck1String, "0", rkNum);
        new KCDao(mActivity).insertOrUpdate(barString, ck2String, rkNum, "0");

        new SentDao(mActivity).insertDB(dhString, ck1String, ck2String, barString, rkNum, time, SysApplication.getInstance().getYG());
    }

    /**
     * Filters typing in a price field: each non-deleting change is checked for digits, one decimal
     * point, a leading minus and CR/LF, and a rejected edit reverts the text to what stood before
     * the change position.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        private EditText view;
        private int zs;
        /**
         * Maximum digits after the decimal point; 2 unless the two-argument constructor sets it,
         * and both fields here pass 4.
         */
        private int xs = 2;
        /**
         * input holds the single character just typed, or is empty when the change was not one
         * inserted character.
         */
        String input;
        String isNumERR;
        String EnterFlag;
        /**
         * OldNum is the whole text before the change and NoChange the part left of the change
         * position; beforeTextChanged sets both and afterTextChanged uses them.
         */
        String OldNum = "";
        String NoChange = "";
        /**
         * 0 marks a pure deletion so afterTextChanged skips validation; any other change sets 1.
         */
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;

        public NumInputProcess(View view) {
            // Anything that is not a TextView is rejected up front; the cast on the next line
            // still requires an EditText.
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }

            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) view;
            this.xs = xs;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset on every change so a paste or replacement leaves input empty and cannot be
            // mistaken for Enter.
            input = "";
            if (before == 0 && count == 1) {
                // before == 0 and count == 1 means exactly one character was inserted at start; it
                // is read back from the view's current text.
                input = view.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count > 0 with after == 0 is removal without insertion; a replacement such as
            // selecting and typing has after > 0 and is still validated.
            DeleteFlag = 1;
            // 减少字符
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            // Kept so a rejected edit can fall back to the text left of the change; e.g. typing a
            // second point at the end of "1.5" restores "1.5".
            NoChange = s.toString().substring(0, start);// 光标前保持原来的文本内容

            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {// 输入的内容变化的监听
            // Skipping deletions lets the user remove characters even into text the checks would
            // reject, e.g. deleting the 1 from "1.5" leaves ".5".
            if (DeleteFlag == 0) {
                return;// 如果是按删除键，直接返回，不走以下方法
            }
            NowNum = view.getText().toString();
            len = NowNum.length();
            // The cursor is forced to the end after every checked change, so typing in the middle
            // jumps it to the end.
            view.setSelection(len);

            isNumERR = "N";
            // 判断小数点位置
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }

            // A leading point is always rejected, e.g. ".5".
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                // 过滤输入的内容，只能输入一个小数点，并且小数位后不能超过 xs 位
                for (int i = 0; i < len; i++) {
                    // Characters are tested by ASCII code: 48 to 57 are digits, 46 the point, 45
                    // the minus, 13 and 10 CR and LF.
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // 只能存在数字、小数点、负号以及回车换行
                    if ((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45 || charnum == 13
                            || charnum == 10) {
                    } else {
                        isNumERR = "Y";
                        break;
                    }
                    // 出现小数点的处理
                    if (charnum == 46) {
                        // i != PointIndex catches a second point, since PointIndex is the first
                        // one; a point right after the minus, as in "-.5", is rejected too. i − 1
                        // is never negative because a point at 0 already failed.
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        if (charnum == 45 && i != 0) {// 出现负号的处理 只能在字符的第一位
                            isNumERR = "Y";
                            break;
                        }
                        if ((charnum == 13 || charnum == 10) && i == len - 1) {// 换行符置于字符串的末尾
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && ((len - PointIndex - 1) > xs)) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                }
            }

            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            if (isNumERR.equals("Y")) {
                // setText re-enters this watcher with the shortened text, which is then checked
                // again; trim also drops surrounding whitespace and line breaks.
                view.setText(NoChange.trim());
                return;
            } else if (EnterFlag.equals("Y")) {
                // 回车：内容为空时恢复旧的数值
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    view.setText(OldNum.trim());
                } else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }
                if (!view.getText().toString().trim().isEmpty()) {
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both down and up events of Enter are consumed, so the key never reaches the
            // EditText's own handling; only ACTION_DOWN is logged.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {// 控制监听执行一次
                    Log.i(TAG, "onKey:ACTION_DOWN");
                    if (!view.getText().toString().trim().isEmpty()) {
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            // Returning true for NEXT and DONE marks the action handled, so the default focus move
            // or keyboard close for those actions does not run; other actions pass through.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {// 下一项按钮  完成按钮
                Log.i(TAG, "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {

                }
                return true;
            }
            return false;
        }
    }

    // 判断数值是否有效
    private boolean checkNumber(boolean checkNum, boolean checkJJ, boolean checkSJ) {
        // 判断 数量 数值是否有效
        if (checkNum) {
            // Each flagged check returns false after a toast and focusing the offending field; the
            // first failure wins. An exception while reading or parsing is only printed and that
            // check counts as passed, which is why saveData checks numeric form with
            // DoubleUtils.isNum first.
            try {
                Double totalPrice = mAmountView.getNum();
                if (DecimalFormatUtil.outOfRange(totalPrice)) {
                    Toast.makeText(mActivity.getApplicationContext(), "数量数值过大", Toast.LENGTH_SHORT).show();
                    mAmountView.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (checkJJ) {
            try {
                Double unitPrice = Double.parseDouble(et_jj.getText().toString().trim());
                if (DecimalFormatUtil.outOfRange(unitPrice)) {
                    Toast.makeText(mActivity.getApplicationContext(), "进价数值过大", Toast.LENGTH_SHORT).show();
                    et_jj.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Double unitPrice = Double.parseDouble(et_jj.getText().toString().trim());
                Double censusTotal = mAmountView.getNum();
                // The product is checked as well, since two in-range factors can still give an
                // out-of-range subtotal.
                Double totalPrice = DoubleUtils.mul(unitPrice, censusTotal);
                if (DecimalFormatUtil.outOfRange(totalPrice)) {
                    Toast.makeText(mActivity.getApplicationContext(), "进价x数量=小计 数值过大", Toast.LENGTH_SHORT).show();
                    et_jj.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (checkSJ) {
            try {
                Double unitPrice = Double.parseDouble(et_sj.getText().toString().trim());
                if (DecimalFormatUtil.outOfRange(unitPrice)) {
                    Toast.makeText(mActivity.getApplicationContext(), "售价数值过大", Toast.LENGTH_SHORT).show();
                    et_sj.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Double unitPrice = Double.parseDouble(et_sj.getText().toString().trim());
                Double censusTotal = mAmountView.getNum();
                Double totalPrice = DoubleUtils.mul(unitPrice, censusTotal);
                if (DecimalFormatUtil.outOfRange(totalPrice)) {
                    Toast.makeText(mActivity.getApplicationContext(), "售价x数量=小计 数值过大", Toast.LENGTH_SHORT).show();
                    et_sj.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Implemented by the host activity, which onAttach enforces; result is SAVE or DELETE, and the
     * calls in this class pass null for dh.
     */
    public interface EditMxCallback {

        /**
         * 编辑 明细 点击了保存按钮
         */
        int SAVE = 0;

        /**
         * 编辑 明细 点击了删除按钮
         */
        int DELETE = 1;

        void editMxResult(int result, String dh);
    }
}
