/*
 * Drives the home screen: it binds the layout's tiles and buttons to the screens for scanning,
 * detail management, stock queries, export, import and data clearing, and gates most of them
 * behind a menu-permission check. Android calls onAttach first, which stores the host activity.
 * onCreateView then runs initView to bind views and configure an embedded WebView, onViewCreated
 * loads or hides the web page, and every onResume calls initData to refresh the upload counters
 * read from MainActivity. State shared across launches lives in SPUtil keys (IS_SHOW_WEB,
 * HOME_EXPAND_SHOW, APP_VERSION, UPLOAD_WARN_ID) and the MMKV key RESET_UPLOAD. Link clicks in the
 * page are passed through mHandler so they open in WebActivity.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.entity.Sent;
import com.example.jxc.utils.EncryptionUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WebAppInterface;
import com.example.jxc.utils.WriteReadSD;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * HomeFragment
 * 功能：出入库入口
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    /**
     * Page loaded into the WebView. The WebViewClient callbacks compare URLs against this exact
     * string, so the scroll and hide branches run only when the reported URL matches it character
     * for character.
     */
    private static final String WEB_PAGE_URL = "http://show.example/show/app/";

    /**
     * Host activity captured in onAttach. It is the Context for SPUtil, the DAOs, Toasts and
     * Intents, and it is cast to MainActivity for the two clean buttons, so the fragment has to be
     * hosted by a MainActivity.
     */
    private Activity mActivity;

    private Button btn_sj_clean;
    private Button btn_sj_output;
    private ImageButton ibtn_upload;
    private ImageButton ibtn_upload_warn;

    private LinearLayout ll_rkscan;
    private LinearLayout ll_ckscan;
    private LinearLayout ll_pdscan;
    private LinearLayout ll_dbscan;
    private LinearLayout ll_ckll;
    private LinearLayout ll_kccx_offline;
    private LinearLayout ll_kccx_online;
    private LinearLayout ll_import_kc;

    private TextView tv_home_rkscan;
    private TextView tv_home_ckscan;

    private LinearLayout ll_rkmx;
    private LinearLayout ll_ckmx;
    private LinearLayout ll_pdmx;
    private LinearLayout ll_dbmx;

    private Button btn_init;

    private LinearLayout ll_expand_head;
    private LinearLayout ll_expand_body;
    private ImageView iv_expand_show;
    private LinearLayout ll_unpack;

    private TextView tv_tb;

    private Button btn_tb_clean;
    private Button btn_tb_output;

    private WebView webView;

    private ScrollView sv_home;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs here, after onAttach has set mActivity, because it reads SPUtil through
        // mActivity; onViewCreated afterwards relies on webView already being bound.
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        Log.i(TAG,"onCreateView");

        initView(view,savedInstanceState);

        return view;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");

        // IS_SHOW_WEB defaults to true, so the page loads unless the preference was saved as
        // false. Even after loading, the WebViewClient error callbacks can still hide the view.
        boolean is_show_web = (boolean) SPUtil.get(mActivity,"IS_SHOW_WEB",true);

        if(is_show_web){
            try{
                webView.loadUrl(WEB_PAGE_URL);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            webView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        Log.i(TAG,"onStart");
        super.onStart();
    }


    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();

        // initData runs on every resume, so the counters and the warning button reflect uploads or
        // resets made in other screens or in the reset dialog.
        initData();
    }

    /**
     * Binds every clickable view to this fragment's onClick, restores the expand state and
     * configures the WebView. The two upload listeners are instance fields initialised at
     * construction, so they already exist when this method assigns them.
     */
    private void initView(View view, Bundle savedInstanceState)
    {

        btn_init = (Button) view.findViewById(R.id.btn_init);
        btn_init.setOnClickListener(this);


        tv_home_rkscan = (TextView) view.findViewById(R.id.tv_home_rkscan);
        tv_home_ckscan = (TextView) view.findViewById(R.id.tv_home_ckscan);

        ll_rkscan = (LinearLayout) view.findViewById(R.id.ll_rkscan);
        ll_rkscan.setOnClickListener(this);
        ll_ckscan = (LinearLayout) view.findViewById(R.id.ll_ckscan);
        ll_ckscan.setOnClickListener(this);
        ll_pdscan = (LinearLayout) view.findViewById(R.id.ll_pdscan);
        ll_pdscan.setOnClickListener(this);
        ll_dbscan = (LinearLayout) view.findViewById(R.id.ll_dbscan);
        ll_dbscan.setOnClickListener(this);
        ll_ckll= view.findViewById(R.id.ll_ckll);
        ll_ckll.setOnClickListener(this);
        ll_kccx_offline = (LinearLayout)view.findViewById(R.id.ll_kccx_offline);
        ll_kccx_offline.setOnClickListener(this);
        ll_kccx_online = (LinearLayout)view.findViewById(R.id.ll_kccx_online);
        ll_kccx_online.setOnClickListener(this);
        ll_import_kc = (LinearLayout)view.findViewById(R.id.ll_import_kc);
        ll_import_kc.setOnClickListener(this);

        ll_rkmx = (LinearLayout) view.findViewById(R.id.ll_rkmx);
        ll_rkmx.setOnClickListener(this);
        ll_ckmx = view.findViewById(R.id.ll_ckmx);
        ll_ckmx.setOnClickListener(this);
        ll_pdmx = view.findViewById(R.id.ll_pdmx);
        ll_pdmx.setOnClickListener(this);
        ll_dbmx = view.findViewById(R.id.ll_dbmx);
        ll_dbmx.setOnClickListener(this);
        ll_expand_head = view.findViewById(R.id.ll_expand_head);
        ll_expand_body = view.findViewById(R.id.ll_expand_body);
        iv_expand_show = view.findViewById(R.id.iv_expand_show);

        // Restores the expanded or collapsed state that the ll_expand_head click saves. With no
        // saved value the section starts collapsed with the right-pointing icon.
        boolean is_show = (boolean) SPUtil.get(mActivity,"HOME_EXPAND_SHOW",false);

        if(is_show){
            ll_expand_body.setVisibility(View.VISIBLE);
            iv_expand_show.setImageResource(R.drawable.ic_down_grey);
        }else{
            ll_expand_body.setVisibility(View.GONE);
            iv_expand_show.setImageResource(R.drawable.ic_right_grey);
        }

        ll_expand_head.setOnClickListener(this);

        ll_unpack= view.findViewById(R.id.ll_unpack);
        ll_unpack.setOnClickListener(this);

        btn_sj_output = (Button) view.findViewById(R.id.btn_sj_output);
        btn_sj_output.setOnClickListener(this);
        btn_sj_clean = (Button) view.findViewById(R.id.btn_sj_clean);
        btn_sj_clean.setOnClickListener(this);
        btn_sj_output = (Button) view.findViewById(R.id.btn_sj_output);
        btn_sj_output.setOnClickListener(this);

        tv_tb = (TextView) view.findViewById(R.id.tv_tb);

        btn_tb_clean = (Button) view.findViewById(R.id.btn_tb_clean);
        btn_tb_clean.setOnClickListener(this);
        btn_tb_output = (Button) view.findViewById(R.id.btn_tb_output);
        btn_tb_output.setOnClickListener(this);

        ibtn_upload = (ImageButton) view.findViewById(R.id.ibtn_upload);
        ibtn_upload.setOnClickListener(uploadClickListenter);
        ibtn_upload_warn = (ImageButton) view.findViewById(R.id.ibtn_upload_warn);
        ibtn_upload_warn.setOnClickListener(uploadWarnClickListenter);

        sv_home = view.findViewById(R.id.sv_home);
        //显示网页
        webView = view.findViewById(R.id.wv_home);
        // JavaScript is enabled and WebAppInterface is exposed to page scripts under the name
        // "Android", so the loaded page can call that object's JavaScript-annotated methods. File
        // access from the page is switched off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.addJavascriptInterface(new WebAppInterface(mActivity), "Android");
        // MyWebViewClient decides which links stay inside this WebView and hides the view when the
        // home page fails. The download listener hands downloads to another app.
        webView.setWebViewClient(new MyWebViewClient());
        //设置下载事件
        webView.setDownloadListener(new MyWebViewDownLoadListener());


    }


    /**
     * Rebuilds the upload summary from MainActivity's static counters. It shows sentall minus
     * sentpovit, then sentpovit, then an extra line only when the isolate count is positive. For
     * example, with sentall 10, sentpovit 3 and isolate 0, the text reads WC:7,YC:3. The method
     * also runs the one-time repair after a version change and decides whether the warning button
     * is visible.
     */
    public void initData() {
        String temp = "";
        if (MainActivity.getSentisolate() > 0) {
            temp = "\n" + getString(R.string.home_GL)  + ":" +
                    MainActivity.getSentisolate();
        }
        tv_tb.setText(getString(R.string.home_WC) + ":" + (MainActivity.getSentall() - MainActivity.getSentpovit())+ "," +
                getString(R.string.home_YC) + ":" +
                MainActivity.getSentpovit() + temp);

        if("DEFAULT".equals("WHOLESALE")){
            tv_home_rkscan.setText(R.string.home_RKScan_W);
            tv_home_ckscan.setText(R.string.home_CKScan_W);
        }

        // The stored version defaults to an empty string, so the first run also counts as a
        // version change. That writes a version-log line and calls repairNull on both the RK and
        // CK DAOs.
        String app_version = (String) SPUtil.get(mActivity,"APP_VERSION","");

        if(!app_version.equals(getString(R.string.app_version))){

            //修改版本，数据修复
            //logger version detail
            versionLog(getString(R.string.app_version));

            RKDJDao rkdjDao = new RKDJDao(mActivity);

            rkdjDao.repairNull();

            CKDJDao ckdjDao = new CKDJDao(mActivity);

            ckdjDao.repairNull();

        }

        // Saving the current version afterwards means the repair runs once per version change
        // rather than on every resume.
        SPUtil.putAndApply(mActivity,"APP_VERSION",getString(R.string.app_version));

        // The warning button is hidden first and then shown again by either rule below. If this
        // reset were removed, a warning from an earlier resume would remain after its cause is
        // gone.
        ibtn_upload_warn.setVisibility(View.GONE);

        if (MainActivity.getSentall() - MainActivity.getSentpovit() > 0) {
            SentDao sentDao = new SentDao(mActivity);
            Sent sent = sentDao.queryFirst();

            // The warning shows only when data is waiting and the first queued Sent record's bh
            // equals the saved UPLOAD_WARN_ID. The "-1" default applies when no id has been saved.
            String warn_id = (String) SPUtil.get(mActivity,"UPLOAD_WARN_ID","-1");

            if(sent!=null && warn_id.equals(sent.getBh() + "")){
                ibtn_upload_warn.setVisibility(View.VISIBLE);
            }

        }

        //隔离的，一直显示警告按钮
        if (MainActivity.getSentisolate() > 0) {
            ibtn_upload_warn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        Boolean b = false;
        // Most cases follow one pattern: the action runs when SysApplication's getYG() equals "01"
        // or MenuUtil grants the named menu key; otherwise a no-permission toast appears and
        // nothing opens.
        switch (v.getId()) {

            case R.id.ll_rkscan:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_RK_SCAN")) {
                    intent = new Intent();
                    intent.setClass(mActivity, RKScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_ckscan:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_CK_SCAN")) {
                    intent = new Intent();
                    intent.setClass(mActivity, CKScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_pdscan:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_PD_SCAN")) {
                    intent = new Intent();
                    intent.setClass(mActivity, PDScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_dbscan:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_DB_SCAN")) {
                    intent = new Intent();
                    intent.setClass(mActivity, DBScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_ckll:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_KC_BROWSE")) {
                    intent = new Intent();
                    intent.setClass(mActivity, WarehouseBrowseActivity.class);
                    bundle = new Bundle();
                    // The target activity reads request 2 and the title string from the extras
                    // bundle.
                    bundle.putInt("request", 2);
                    bundle.putString("titleString", getString(R.string.warehouse_browse_title));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_kccx_offline:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_KC_OFFLINE")) {
                    intent = new Intent();
                    intent.setClass(mActivity, KCSearchActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_kccx_online:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_KC_ONLINE")) {
                    intent = new Intent();
                    intent.setClass(mActivity, KCSearchOnlineActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_rkmx:

                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_RK_MX")) {
                    intent = new Intent();
                    // All four detail tiles open the same MXManageActivity. Only the title and
                    // mxType ("RK", "CK", "PD" or "DB") differ, so a new detail type needs only a
                    // new case with its own pair of values.
                    intent.setClass(mActivity, MXManageActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("request", 2);
                    bundle.putString("titleString", getString(R.string.mx_manage_rk_title));
                    bundle.putString("mxType", "RK");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_ckmx:

                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_CK_MX")) {
                    intent = new Intent();
                    intent.setClass(mActivity, MXManageActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("request", 2);
                    bundle.putString("titleString", getString(R.string.mx_manage_ck_title));
                    bundle.putString("mxType", "CK");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_pdmx:
                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_PD_MX")) {
                    intent = new Intent();
                    intent.setClass(mActivity, MXManageActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("request", 2);
                    bundle.putString("titleString", getString(R.string.mx_manage_pd_title));
                    bundle.putString("mxType", "PD");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_dbmx:

                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_DB_MX")) {
                    intent = new Intent();
                    intent.setClass(mActivity, MXManageActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("request", 2);
                    bundle.putString("titleString", getString(R.string.mx_manage_db_title));
                    bundle.putString("mxType", "DB");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btn_sj_output:

                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_EXP")) {
                    intent = new Intent();
                    intent.setClass(mActivity, ExportDataActivity.class);
                    // Both export buttons share ExportDataActivity under the same MENU_EXP
                    // permission. The "data" extra ("sj" here, "tb" for the other button) selects
                    // which data set it exports.
                    intent.putExtra("data", "sj");
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // Clearing does not use the menu-permission pattern. MainActivity.checkUserPermission
            // receives "DATA" here and "TB" for the other clean button.
            case R.id.btn_sj_clean:

                ((MainActivity) mActivity).checkUserPermission("DATA");

                break;

            case R.id.btn_tb_output:

                if (SysApplication.getInstance().getYG().equals("01") || MenuUtil
                        .getMenuPermissions("MENU_EXP")) {
                    intent = new Intent();
                    intent.setClass(mActivity, ExportDataActivity.class);
                    intent.putExtra("data", "tb");
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btn_tb_clean:

                ((MainActivity) mActivity).checkUserPermission("TB");

                break;
            case R.id.ll_expand_head:
                Log.i(TAG,"ll_expand_head");
                // Flips the saved HOME_EXPAND_SHOW flag and applies the matching visibility and
                // icon. The default b is false, which matches the default initView reads, so both
                // places treat "no saved value" as collapsed.
                boolean is_show = (boolean) SPUtil.get(mActivity,"HOME_EXPAND_SHOW",b);

                if(is_show){
                    SPUtil.putAndApply(mActivity,"HOME_EXPAND_SHOW",false);
                    ll_expand_body.setVisibility(View.GONE);
                    iv_expand_show.setImageResource(R.drawable.ic_right_grey);
                }else{
                    SPUtil.putAndApply(mActivity,"HOME_EXPAND_SHOW",true);
                    ll_expand_body.setVisibility(View.VISIBLE);
                    iv_expand_show.setImageResource(R.drawable.ic_down_grey);
                }

                break;
            case R.id.ll_unpack:

                    // The unpack and stock-import tiles open their activities directly, without a
                    // menu-permission branch.
                    intent = new Intent();
                    intent.setClass(mActivity,CBScanActivity.class);
                    startActivity(intent);

                break;

            case R.id.ll_import_kc:

                intent = new Intent();
                intent.setClass(mActivity, ImportKCActivity.class);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * The upload button has two modes. When nothing is waiting (sentall equals sentpovit) it shows
     * a toast, and a run of rapid taps opens the reset-all-uploads dialog. Otherwise it opens
     * SyncDialog.
     */
    private View.OnClickListener uploadClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (MainActivity.getSentall() - MainActivity.getSentpovit() == 0) {

                long nowTime = new Date().getTime();

                // Taps less than 1000 ms apart increase clickNum; a slower tap resets it to 0 and
                // shows the toast. Because clickTime starts at -1, the first tap always resets.
                // Taps 2 to 5 within a second each bring clickNum to 4 on the fifth tap; a sixth
                // quick tap makes it 5 and opens nothing.
                if((nowTime - clickTime)<1000){

                    clickNum++;
                    clickTime = nowTime;
                }else{

                    clickNum = 0;
                    clickTime = nowTime;
                    Toast.makeText(mActivity, getString(R.string.home_no_data_to_upload),
                            Toast.LENGTH_SHORT)
                            .show();
                }

                Log.i(TAG,"clickNum:"+clickNum+" clickTime:"+clickTime);

                if(clickNum==4){

                    // The reset code is created once, stored in MMKV and shown in the dialog.
                    // Until a successful reset replaces it, every dialog shows the same code, and
                    // the expected key is derived from it.
                    String temp = MMKVUtil.decodeString("RESET_UPLOAD","");

                    if(StringUtils.isEmpty(temp)){
                        temp = EncryptionUtil.getUUID12()+"-ru";
                        MMKVUtil.encode("RESET_UPLOAD", temp);
                    }

                    final String temp1 = temp;

                    LinearLayout llAlert = new LinearLayout(mActivity);
                    llAlert.setOrientation(LinearLayout.VERTICAL);

                    final TextView tv1 = new TextView(mActivity);
                    tv1.setTextSize(20);
                    tv1.setGravity(Gravity.CENTER);
                    tv1.setText("重传全部数据\n");


                    final TextView tv2 = new TextView(mActivity);
                    tv2.setTextSize(20);
                    tv2.setTextColor(getResources().getColor(R.color.accent));
                    tv2.setGravity(Gravity.CENTER);
                    tv2.setText(temp +"\n");


                    final EditText et1 = new EditText(mActivity);
                    et1.setHint("请输入密钥");

                    llAlert.addView(tv1);
                    llAlert.addView(tv2);
                    llAlert.addView(et1);



                    // Both buttons are created with null listeners. After show(), the positive
                    // button gets its own listener, because getButton returns the button only once
                    // the dialog is shown. That replacement listener keeps the dialog open on an
                    // empty or wrong key and dismisses it only on success.
                    AlertDialog dialog= new AlertDialog.Builder(mActivity)
                            .setIcon(R.drawable.login_error_icon)
                            .setCancelable(false)
                            .setTitle("重传全部数据")
                            .setView(llAlert)
                            .setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .create();
                    dialog.show();

                    if(dialog!=null){
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(StringUtils.isEmpty(et1.getText().toString().trim())){
                                    Toast.makeText(mActivity,"请输入密钥！",
                                            Toast.LENGTH_SHORT).show();
                                }else{


                                    // On a matching key, resetUpload is called on SentDao and a
                                    // new reset code is stored. The next reset therefore shows a
                                    // new code and needs a different key.
                                    if(resetPassword(temp1,et1.getText().toString().trim())){
                                        SentDao sentDao = new SentDao(mActivity);

                                        sentDao.resetUpload();

                                        MMKVUtil.encode("RESET_UPLOAD", EncryptionUtil.getUUID12()+"-ru");


                                        Toast.makeText(mActivity,"重置成功！",
                                                Toast.LENGTH_LONG).show();

                                        // After 500 ms, MainActivity reloads its sent counters and
                                        // initData redraws the summary and warning button from
                                        // them.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity.initSentData(mActivity);

                                                initData();
                                            }
                                        },500);

                                        dialog.dismiss();

                                    }else{
                                        Toast.makeText(mActivity,"密钥错误！",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }
                        });
                    }

                }

                return;
            }

            // Reached only when sentall minus sentpovit is non-zero, because the no-data branch
            // returns before this point.
            SyncDialog syncDialog = new SyncDialog();
            syncDialog.show(getFragmentManager(), "sync_dialog");

        }
    };

    /**
     * Returns true when the key equals a five-character string derived from the code. That string
     * is built from two digits computed from the code's GBK bytes, followed by the code's
     * characters at indexes 9, 5 and 6. The comparison is exact, case-sensitive and done on the
     * trimmed input.
     */
    private boolean resetPassword(String temp, String key) {

        int len = 0;

        try {
            // SYS.crc_r receives the GBK bytes and their length. If GBK encoding threw, len would
            // stay 0, the two digits would be "00", and the code below would still run.
            len = SYS.crc_r(temp.getBytes("GBK"), temp.getBytes("GBK").length);

            // The remainder keeps the value between -98 and 98. For example, 1234 % 99 = 46 gives
            // "46"; a negative result such as -5 formats as "-5", which still has two characters.
            len = len % 99;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String s = String.format("%02d",len);

        // The key is the character at index 1, then the two digits, then the characters at indexes
        // 9, 5 and 6. substring throws if the code is shorter than 10 characters. For example,
        // digits "46" with those characters being a, x, c, d and e give "a46xcd"... more precisely
        // "a" + "46" + "x" + "c" + "d" = "a46xcd".
        String pasString = temp.substring(1, 2) + s + temp.substring(9, 10) + temp.substring(5, 6)
                + temp.substring(6, 7);

        if (pasString.equals(key)) {
            return true;
        }

        return false;
    }

    /**
     * Tap-tracking state for the upload button's rapid-tap gesture. The initial -1 guarantees the
     * first tap takes the reset branch.
     */
    private long clickTime = -1;
    private int clickNum = 0;

    private View.OnClickListener uploadWarnClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(mActivity, UploadWarnActivity.class);
            startActivity(intent);

        }
    };



    /**
     * Handles only what == 100, which shouldOverrideUrlLoading posts with the clicked URL as obj.
     * It opens WebActivity with that URL, the home web title and online set to true; any other
     * message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.home_webview_title));
                bundle.putString("url", (String) msg.obj);
                bundle.putBoolean("online", true);
                intent.putExtras(bundle);
                intent.setClass(mActivity, WebActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Appends one line, made of the formatted time, a tab, the message and a CRLF, to
     * version_log.txt in Constants.LOG_DIR.
     */
    private void versionLog(String msg) {

        String hms = TimeUtil.getFormatTimeSFM();
        String logStr = hms + "\t" + msg;
        WriteReadSD.write(logStr + "\r\n", "version_log.txt", Constants.LOG_DIR);

    }

    /**
     * Downloads started in the page are not handled by this WebView. The URL goes out as an
     * ACTION_VIEW intent, and if no app can open it, the error is logged and nothing else happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no activity to handle download url", e);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        //shouldOverrideUrlLoading只有在点击新的连接后才会执行；
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false 时由 WebView 自行加载；true 时由当前应用处理

            Log.i(TAG,"shouldOverrideUrlLoading url:"+url);

            Uri parse = Uri.parse(url);
            String host = parse.getHost();

            if ("www.example.com".equals(host)) {
                return false;
            }
            // With a hit-test result, the URL is posted as message 100 after 200 ms so that
            // mHandler opens it in WebActivity. With no result, the URL is loaded in this WebView.
            WebView.HitTestResult hit = view.getHitTestResult();

            if (hit != null) {
                int hitType = hit.getType();
                Log.i(TAG,"hit:"+hitType);
                Message message = new Message();
                message.what = 100;
                message.obj = url;
                mHandler.sendMessageDelayed(message, 200);
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        //页面加载开始
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG,"onPageStarted url:"+url);
            super.onPageStarted(view, url, favicon);
        }

        //页面加载完毕
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG,"onPageFinished url:"+url);
            super.onPageFinished(view, url);
            // Only the home page triggers the scroll. The SysApplication flag is set straight
            // away, so the scroll happens once per application instance even if the page loads
            // again later.
            if(WEB_PAGE_URL.equals(url)){
                final int position = webView.getTop();
                Log.i(TAG,"position:"+position);

                if(!SysApplication.getInstance().had_web_show) {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls the ScrollView to half of the WebView's top offset, captured
                            // when the page finished; a top of 800 scrolls to 400. The 200 ms
                            // delay posts the scroll rather than running it inside the
                            // page-finished callback.
                            sv_home.smoothScrollTo(0, position / 2);
                        }
                    },200);

                    SysApplication.getInstance().had_web_show = true;
                }
            }

        }

        //页面加载错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG,"onReceivedError url:"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG,"errorCode:"+errorCode);
            // The view is hidden only when the home page itself fails, so a failure inside a
            // followed link leaves it visible.
            if(WEB_PAGE_URL.equals(failingUrl)){
                webView.setVisibility(View.GONE);
            }

        }

        //网络请求错误
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.i(TAG,"onReceivedHttpError url:"+request.getUrl());
            super.onReceivedHttpError(view, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();
            Log.i(TAG,"statusCode:"+statusCode);
            String url = request.getUrl().toString();
            Log.i(TAG,"url:"+url);
            if(WEB_PAGE_URL.equals(url)) {
                // Only HTTP 404 and 500 on the home page hide the view. Other error codes, and
                // errors on sub-resources whose URL differs, leave it visible.
                if (404 == statusCode || 500 == statusCode) {
                    webView.setVisibility(View.GONE);
                }
            }
        }
    }

    class ChangReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }


}
