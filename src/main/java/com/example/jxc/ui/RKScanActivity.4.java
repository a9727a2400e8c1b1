package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Inbound scanning screen. It reads its settings from WriteReadSD files, MMKV and
 * SharedPreferences, and acts as the callback target for the server, printer and scale fragments
 * and the detail and document-image dialogs.
 */
public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private Context mContext;

    private TextView title;
    private TextView tv_gys_label_need;
    private EditText et_dh;
    private ImageButton ibtn_dh;

    private EditText et_ck;
    private ImageButton ibtn_ck;

    private ImageView iv_zl;
    private ImageView iv_cycle;
    private Button btn_enlarge;

    private EditText et_gys;
    private EditText et_jj;
    private TextView tv_barcode_label;
    private EditText et_barcode;
    private TextView tv_cut;

    private TextView tv_num_label;

    private EditText et_num;
    private ImageButton ibtn_num;

    private ImageButton ibtn_scan;
    private Button btn_tmsc;
    private Button btn_account;

    private TabHost tabHost;
    private TabMXFragment tabMXFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ServerStateFragment serverStateFragment;
    private ScaleStateFragment scaleStateFragment;
    private LinearLayout ll_jj;

    private String userName;
    private String[] INF = {"INF1", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};

    private String androidID = "";

    private boolean isFirst;
    private boolean[] cmdNums;

    private String[] tatial = null;

    private String ckString = "";
    private String dhString = "";
    private String barString = "";
    private String barAllString = "";
    private String gysBH = "";
    private String gysName = "";

    private String RKDH = "";

    private String isReScan = "";
    private String isNoDataScan = "";
    private String isSj = "";
    private String isNUM = "";
    private String num_lock_type = "NUM_LOCK_RK";
    private String isDH = "";
    private String isCK = "";
    private String SDCK_RK = "";
    private String SJGS = "";
    private String isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex;
    private int alpha = 50;
    private String isTMSC = "";
    private String TMQZ = "";
    private String TMWS = "";
    private String isWSXZ = "";
    private String WS_MAX = "";
    private String WS_MINI = "";
    private String isScale = "";
    private String isAccount = "";
    private String isLH = "";
    private String isLocal = "";
    private String isCamera = "";

    private String isCUT = "";
    private String isKCTX = "";
    private String KCTX_RKNUM = "";
    private String KCTX_CKNUM = "";
    private String LIMIT_CONTENT_BAR = "";
    private String REGULAR_BAR = "";

    private String editDH = null;
    Handler myHandler;
    private View.OnClickListener dhSelectClickListener;
    private View.OnClickListener dhAutoClickListener;
    private View.OnClickListener ckSelectClickListener;

    /**
     * Reads every setting and sets up the views to match. The views, fm, scaleStateFragment and
     * the click listeners must already be assigned, because this method uses them all. isCK is set
     * here, and initDJ, initCycle and onActivityResult all depend on it.
     */
    private void initData() {
        androidID = log.androidID;

        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        isAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
        //是否显示结账按钮
        if (MMKVUtil.decodeBool("EXPAND_ACCOUNT", false) && isAccount.equals("0")) {
            btn_account.setVisibility(View.VISIBLE);
        } else {
            btn_account.setVisibility(View.GONE);
        }
        // 权限-供应商修改
        if(!SysApplication.getInstance().checkUser("GYS_EDIT",false)){
            et_gys.setEnabled(false);
        }
        //是否显示数量锁定
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            ibtn_num.setVisibility(View.VISIBLE);
        } else {
            ibtn_num.setVisibility(View.INVISIBLE);
        }
        // "1" means the quantity is locked, and that is the default. The key comes from
        // num_lock_type, so the inbound lock is stored apart from other screens.
        isNUM = MMKVUtil.decodeString(num_lock_type, "1");
        isScale = WriteReadSD.read("isScale", Constants.SYSTEM_DIR);
        // With the scale on ("0"), the quantity starts at 0 because the weight fills it in.
        // Without the scale it starts at 1. A locked quantity cannot be edited.
        if (isNUM.equals("1")) {
            if (isScale.equals("0")) {
                ibtn_num.setImageResource(R.drawable.ic_lock_kg_close_white_36dp);
                et_num.setText("0");
            } else {
                ibtn_num.setImageResource(R.drawable.ic_lock_outline_white_36dp);
                et_num.setText("1");
            }
            et_num.setEnabled(false);
        } else {
            if (isScale.equals("0")) {
                ibtn_num.setImageResource(R.drawable.ic_lock_kg_open_white_36dp);
                et_num.setText("0");
            } else {
                ibtn_num.setImageResource(R.drawable.ic_lock_open_white_36dp);
                et_num.setText("1");
            }
            et_num.setEnabled(true);
        }
        //是否启用电子称
        if (isScale.equals("0")) {
            ft = fm.beginTransaction();
            ft.replace(R.id.content_scale, scaleStateFragment);
            ft.commit();
            //启用电子称时，数量提示内容为：称重
            tv_num_label.setText(R.string.scan_weight);
            //启用电子称时，数量内容颜色为：红
            et_num.setTextColor(Color.parseColor("#FF0000"));
        } else {
            // The scale fragment is removed whenever the scale is off, so one attached earlier
            // does not stay on screen.
            ft = fm.beginTransaction();
            ft.remove(scaleStateFragment);
            ft.commit();
            //未启用电子称时，数量提示内容为：数量
            tv_num_label.setText(R.string.scan_num);
            //未启用电子称时，数量内容颜色为：黑
            et_num.setTextColor(Color.parseColor("#000000"));
        }

        //获取传递过来的数值
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            //编辑单据的单号
            editDH = bundle.getString("editDH");
        }

        //上次的入库单号
        RKDH = WriteReadSD.read("RKDH", Constants.SYSTEM_DIR);
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        //单号是否自动生成
        if (isDH.trim().equals("2")) {
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (RKDH.trim().length() == 0) {
                String date = TimeUtil.getFormatTimeDH();
                String dhString = "RK" + date;
                et_dh.setText(dhString);
                WriteReadSD.writex(dhString, "RKDH", Constants.SYSTEM_DIR);
            } else {
                et_dh.setText(RKDH.trim());
            }
            Drawable drawable = getResources().getDrawable(R.drawable.ic_text_zd);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            et_dh.setCompoundDrawables(null, null, drawable, null);
            ibtn_dh.setImageResource(R.drawable.ic_cached_white_36dp);
            ibtn_dh.setOnClickListener(dhAutoClickListener);
        } else if (isDH.trim().equals("1")) {
            String RKDHstr = (String) SPUtil.get(mContext, "RKDH", "");
            if (editDH != null) {
                et_dh.setText(editDH);
            } else if (RKDHstr != null && RKDHstr.trim().length() > 0) {
                et_dh.setText(RKDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        } else if (isDH.trim().equals("0")) {
            String RKDHstr = (String) SPUtil.get(mContext, "RKDH", "");
            if (RKDHstr != null && RKDHstr.trim().length() > 0) {
                et_dh.setText(RKDHstr.trim());
            } else {
                et_dh.setText("DH001");
            }
            et_dh.setCompoundDrawables(null, null, null, null);
            ibtn_dh.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
            ibtn_dh.setOnClickListener(dhSelectClickListener);
        }
        //仓库输入方式
        isCK = MMKVUtil.decodeString("IS_CK_INPUT_RK", "1");
        //权限-仓库修改
        if (!SysApplication.getInstance().checkUser("STORE_EDIT", false)) {
            // Without the STORE_EDIT permission, the store is forced into the non-editable mode
            // whatever the setting says.
            isCK = "1";
        }
        //锁定的入库仓库
        SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("1")) {
            //是否选择仓库
            if (MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                et_ck.setText("");
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable drawable;
                if (MMKVUtil.decodeBool("IS_CK_BATCH_RK", false)) {
                    drawable = getResources().getDrawable(R.drawable.ic_text_pl);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_text_dx);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, drawable, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            } else {
                // Text already in the field is kept. The locked store fills it only when it is
                // empty.
                if (et_ck.getText().toString().trim().isEmpty()) {
                    et_ck.setText(SDCK_RK);
                }
                et_ck.setEnabled(false);
                et_ck.setFocusable(false);
                et_ck.setFocusableInTouchMode(false);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_text_sd);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                et_ck.setCompoundDrawables(null, null, drawable, null);
                ibtn_ck.setOnClickListener(ckSelectClickListener);
            }
        } else {
            // Any isCK other than "1" gives free typing, starting from "CK001".
            et_ck.setText("CK001");
            et_ck.setEnabled(true);
            et_ck.setFocusable(true);
            et_ck.setFocusableInTouchMode(true);
            et_ck.setCompoundDrawables(null, null, null, null);
            ibtn_ck.setOnClickListener(ckSelectClickListener);
            ibtn_ck.setVisibility(View.VISIBLE);
        }

        isSj = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);

        // 非"01"用户且设置为不显示进价时，隐藏进价输入框
        if (!SysApplication.getInstance().getYG().equals("01") && "N".equals(MMKVUtil.decodeString("SUB_SHOW_JJ", ""))) {
            isSj = "1";
            ll_jj.setVisibility(View.GONE);
        }
        //进价输入框是否只读
        if (isSj.trim().equals("1")) {
            et_jj.setText("0.00");
            et_jj.setEnabled(false);
        } else {
            et_jj.setText("0.00");
            et_jj.setEnabled(true);
        }
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        //是否显示图片
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("1")) {
            iv_zl.setVisibility(View.INVISIBLE);
            btn_enlarge.setVisibility(View.GONE);
        } else {
            iv_zl.setVisibility(View.VISIBLE);
            btn_enlarge.setVisibility(View.VISIBLE);
        }
        // If parsing fails, the defaults stay in place: Constants.DefaultPicIndex and an alpha of
        // 50.
        try {
            //图片索引
            pictrueIndex = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //透明值
            alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
            // The alpha value is a percentage, so 50 becomes 0.5f. When the parse throws, this
            // call is skipped and the image keeps its current alpha.
            iv_zl.setAlpha(alpha * 0.01f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isTMSC = WriteReadSD.read("isTMSC", Constants.SYSTEM_DIR);
        if (isTMSC.trim().equals("1")) {
            btn_tmsc.setVisibility(View.GONE);
        } else {
            btn_tmsc.setVisibility(View.VISIBLE);
        }
        //条码前缀
        TMQZ = WriteReadSD.read("TMQZ", Constants.SYSTEM_DIR);
        //条码位数，只允许17、15、13，否则取17
        TMWS = WriteReadSD.read("TMWS", Constants.SYSTEM_DIR);
        // Any other value, including an empty one, falls back to 17.
        if (!TMWS.equals("17") && !TMWS.equals("15") && !TMWS.equals("13")) {
            TMWS = "17";
        }
        //是否限制位数
        isWSXZ = WriteReadSD.read("isWSXZ", Constants.SYSTEM_DIR);
        //最小位数
        WS_MINI = WriteReadSD.read("WS_MINI", Constants.SYSTEM_DIR);
        //最大位数
        WS_MAX = WriteReadSD.read("WS_MAX", Constants.SYSTEM_DIR);
        //是否提示库存
        isKCTX = WriteReadSD.read("isKCTX", Constants.SYSTEM_DIR);
        //提示库存-数额
        KCTX_RKNUM = WriteReadSD.read("KCTX_RKNUM", Constants.SYSTEM_DIR);
        KCTX_CKNUM = WriteReadSD.read("KCTX_CKNUM", Constants.SYSTEM_DIR);
        isLH = WriteReadSD.read("isLH", Constants.SYSTEM_DIR);
        //是否读取本地商品信息
        isLocal = WriteReadSD.read("isLocal", Constants.SYSTEM_DIR);
        setQueryDataMode(isLocal);
        //是否使用摄像头扫码
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
        if (isCamera.trim().equals("1")) {
            ibtn_scan.setVisibility(View.GONE);
            tv_barcode_label.setVisibility(View.VISIBLE);
        } else {
            ibtn_scan.setVisibility(View.VISIBLE);
            tv_barcode_label.setVisibility(View.GONE);
        }

        //是否启动截取条码
        isCUT = WriteReadSD.read("isCUT", Constants.SYSTEM_DIR);
        isCUT = "1";
        if (isCUT.equals("0")) {
            tv_cut.setVisibility(View.VISIBLE);
        } else {
            tv_cut.setVisibility(View.GONE);
        }

        SharedPreferences spf = this.getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // Ten flags for eleven names. cmdNums[i] holds the flag for INF[i + 1], so cmdNums[0] is
        // INF2 and INF1 has no flag. A missing key reads as true.
        cmdNums = new boolean[INF.length - 1];

        for (int i = 0; i < INF.length - 1; i++) {
            cmdNums[i] = spf.getBoolean(INF[(i + 1)], true);
        }

        userName = spf.getString("UserName", "01");
        ArrayList<String> jbzlTitles = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).serarchJBZLTitle();
        int num = jbzlTitles.size();
        // Titles come from the database when it has any, and their count need not be 11. Otherwise
        // the eleven string resources are used.
        if (num > 0) {
            tatial = new String[num];
            tatial = jbzlTitles.toArray(tatial);
        } else {
            tatial = new String[]{
                    getString(R.string.zl_INF1),
                    getString(R.string.zl_INF2),
                    getString(R.string.zl_INF3),
                    getString(R.string.zl_INF4),
                    getString(R.string.zl_INF5),
                    getString(R.string.zl_INF6),
                    getString(R.string.zl_INF7),
                    getString(R.string.zl_INF8),
                    getString(R.string.zl_INF9),
                    getString(R.string.zl_INF10),
                    getString(R.string.zl_INF11)};
        }

        LIMIT_CONTENT_BAR = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        // The default pattern accepts any text that contains no double quote.
        REGULAR_BAR = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");

        if (MMKVUtil.decodeBool("NEED_GYS", false)) {
            tv_gys_label_need.setVisibility(View.VISIBLE);
        } else {
            tv_gys_label_need.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the stored header of the document in et_dh, queried with status "0". When no record
     * exists, the supplier and store fields are left as they are.
     */
    private void initDJ() {
        Log.i("RKScanActivity", "initDJ");
        dhString = et_dh.getText().toString().trim();

        Log.i("RKScanActivity", "initDJ dhString:" + dhString);
        Map<String, String> map = new RKDJDao(mContext).query(dhString, "0");

        if (map == null) {
            Log.i("RKScanActivity", "initDJ null");
            return;
        }

        if (map.get("GYSBH") != null) {
            // The raw supplier code is shown first. It is replaced by "Name(code)" only when the
            // supplier lookup returns a name.
            et_gys.setText(map.get("GYSBH"));
            Map<String, String> map1 = new GYSDao(mContext).query(map.get("GYSBH"));
            if (map1.get("Name") != null) {
                gysBH = map1.get("GYSBH");
                gysName = map1.get("Name");
                et_gys.setText(gysName + "(" + gysBH + ")");
            }
        } else {
            et_gys.setText("");
        }

        // With per-scan store selection, the saved store is never restored. A record without CK
        // falls back to the locked store, re-read from its file, but only in mode "1".
        if (!MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
            if (map.get("CK") != null) {
                ckString = map.get("CK");
                et_ck.setText(map.get("CK"));
            } else {
                if (isCK.trim().equals("1")) {
                    SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                    et_ck.setText(SDCK_RK);
                }
            }
        }
    }

    /**
     * Must run after initData, since it reads isCK. In the store-then-barcode cycle mode, a locked
     * store sends focus to the barcode. Otherwise the store field is cleared and focused, so each
     * cycle starts with a store scan.
     */
    private void initCycle() {
        iv_cycle = findViewById(R.id.iv_cycle);
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false)
                && MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")) {
            iv_cycle.setVisibility(View.VISIBLE);
            if (isCK.trim().equals("1")) {
                et_barcode.requestFocus();
                et_barcode.selectAll();
            } else {
                et_ck.setText("");
                et_ck.requestFocus();
                et_ck.selectAll();
            }
        } else {
            iv_cycle.setVisibility(View.GONE);
            et_barcode.requestFocus();
            et_barcode.selectAll();
        }
    }

    @Override
    protected void onResume() {
        Log.i("RKScanActivity", "onResume");
        super.onResume();
        // Switches to tab 1 on the first resume only. Later resumes keep whatever tab the user is
        // on.
        if (isFirst) {
            isFirst = false;
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("RKScanActivity", "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    // With per-scan store selection, solveBarcode is put off. The store picker
                    // opens first, and case 8 runs solveBarcode once a store comes back.
                    if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_RK", false)) {
                        et_barcode.selectAll();
                        ibtn_ck.performClick();
                        return;
                    }
                    solveBarcode();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_dh.setText(result);
                    dhString = et_dh.getText().toString().trim();
                    // When tab 1 is already showing, the list is refreshed directly. Otherwise the
                    // tab is only switched.
                    if (tabHost.getCurrentTab() == 1) {
                        tabMXFragment.refreshData(dhString);
                    } else {

                        tabHost.setCurrentTab(1);
                    }
                    initDJ();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_ck.setText(result);
                    // In locked mode the choice is written to SDCK_RK and read back, so the field
                    // and the variable match the file.
                    if (isCK.equals("1")) {
                        WriteReadSD.writex(result, "SDCK_RK", Constants.SYSTEM_DIR);
                        SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    et_barcode.setText(result);
                    et_barcode.selectAll();

                    // Focus goes to the price if it is editable, then to the quantity if that is
                    // editable. Otherwise it stays on the selected barcode.
                    if (et_jj.isEnabled()) {
                        et_jj.requestFocus();
                    }
                    if (!et_jj.isEnabled()) {
                        if (et_num.isEnabled()) {
                            et_num.requestFocus();
                        }
                    }

                    // barAllString is updated only when cutting is on. barString holds the cut
                    // code, or else the full result.
                    if (isCUT.equals("0")) {
                        barAllString = result;
                        barString = CutUtil.getBar(result);
                    } else {
                        barString = result;
                    }

                    setState(getString(R.string.scan_state_offline_data));
                    searchCK(barString, ckString);
                    searchYS(barString, dhString, ckString);
                    searchJJ(dhString, barString);
                    searchINF(barString);
                } else {
                    // A result that is not OK still refreshes the picture for the previous
                    // barString.
                    searchPic(barString);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // In auto-number mode, picking a supplier starts a new document number through
                    // the refresh button before the supplier is shown.
                    if (isDH.equals("2")) {
                        ibtn_dh.performClick();
                        Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_LONG).show();
                    }
                    Bundle bundle = data.getExtras();
                    gysBH = bundle.getString("GYSBH");
                    gysName = bundle.getString("Name");

                    et_gys.setText(gysName + "(" + gysBH + ")");
                }
                break;
            case 7:
                Log.e("RKScanActivity", "onActivityResult ACCOUNT " + resultCode);
                // The server state fragment is put back whatever the result.
                ft = fm.beginTransaction();
                ft.replace(R.id.content_server, serverStateFragment);
                ft.commit();
                if (resultCode == RESULT_OK) {
                    myHandler.sendEmptyMessageAtTime(0, 200);

                    // After a successful settlement in auto-number mode, the user is asked whether
                    // to start a new document number.
                    if (isDH.equals("2")) {
                        new AlertDialog
                                .Builder(mContext)
                                .setTitle(R.string.sys_prompt)
                                .setMessage(R.string.scan_dialog_settlement)
                                .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ibtn_dh.performClick();
                                        Toast.makeText(mContext, R.string.scan_state_invoice_refreshed, Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton(R.string.sys_cancel, null)
                                .show();
                    }

                } else if (resultCode == 0) {
                    myHandler.sendEmptyMessageAtTime(0, 200);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    searchPic(barString);
                }
                break;
            case 8:
                if (resultCode == RESULT_OK) {
                    String store = data.getExtras().getString("store");
                    // A non-empty store means a single store was picked, and the pending barcode
                    // is then processed. An empty store means the batch picker returned a price
                    // and a list of KcBatchDto instead.
                    if (StringUtils.isNotEmpty(store)) {
                        et_ck.setText(store);
                        Toast.makeText(mContext, "选择的仓库：" + store, Toast.LENGTH_SHORT).show();

                        if (isCK.equals("1")) {
                            WriteReadSD.writex(store, "SDCK_RK", Constants.SYSTEM_DIR);
                            SDCK_RK = WriteReadSD.read("SDCK_RK", Constants.SYSTEM_DIR);
                        }
                        solveBarcode();
                    } else {
                        String price = data.getStringExtra("price");
                        List<KcBatchDto> kcBatchDtos = data.getParcelableArrayListExtra("list");
                        for (KcBatchDto kcBatchDto : kcBatchDtos) {
                            Log.i("RKScanActivity", kcBatchDto.toString());
                        }
                        solveBatch(kcBatchDtos, price);
                    }
                }
                break;
            default:
                break;
        }
    }

}
