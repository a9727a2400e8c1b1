/*
 * Hosts three tab fragments in one container, adding them once and switching between them by
 * showing one and hiding the rest. It also forwards an intent carrying editDH to the matching scan
 * screen. Static members give other screens shared Bluetooth services, upload counts loaded from
 * the SENT table by initSentData, a camera-scan setting and tone helpers, some of which also
 * vibrate. checkUserPermission clears groups of tables after a permission check and a password
 * dialog. The dialog callbacks refresh the counts and home tab, open the upload warning screen, or
 * save a searched server and restart the connection check.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.constant.PERMISSIONS;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.service.BluetoothChatService;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.WriteReadSD;

/**
 * 主界面：首页 / 数据 / 我的 三个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        SyncDialog.SyncOnCallback, AutoConnectDialog.AutoConnectOnCallback,
        SearchServerDialog.SearchServerOnCallback {

    /**
     * 蓝牙（打印机、电子秤各页面共用）
     */
    public static BluetoothAdapter _bluetooth = null;
    public static BluetoothChatService printService = null;
    public static BluetoothChatService scaleService = null;
    public static BluetoothDevice scale_device = null;

    /**
     * SENT 上传计数：全部（不含隔离）、已传、隔离
     */
    private static int sentall = 0;
    private static int sentpovit = 0;
    private static int sentisolate = 0;

    /**
     * Created lazily on the first tone and then reused by every play call in the process.
     */
    private static ToneGenerator toneGenerator;

    /**
     * Indexes match the tabs array and the showTab index: 0 home, 1 data, 2 me; the tags let the
     * fragments be found again after the activity is recreated.
     */
    private static final String[] TAGS = {"home", "data", "me"};

    private HomeFragment homeFragment;
    private DataFragment dataFragment;
    private MeFragment meFragment;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The order here must match the fragment array in showTab, because both are walked with
        // the same index.
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_data),
                findViewById(R.id.tv_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are created only on a fresh start; after recreation the FragmentManager
        // already holds them, and adding new ones would stack duplicates in the container.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            dataFragment = new DataFragment();
            meFragment = new MeFragment();
            // commitNow adds the fragments synchronously, so the showTab transaction that follows
            // can hide them.
            fm.beginTransaction()
                    .add(R.id.fl_main, homeFragment, TAGS[0])
                    .add(R.id.fl_main, dataFragment, TAGS[1])
                    .add(R.id.fl_main, meFragment, TAGS[2])
                    .commitNow();
            showTab(0);
            //从单据明细"修改"进入
            editDH(getIntent());
            //检查服务器连接
            new AutoConnectDialog().show(fm, "auto_connect_dialog");
        } else {
            homeFragment = (HomeFragment) fm.findFragmentByTag(TAGS[0]);
            dataFragment = (DataFragment) fm.findFragmentByTag(TAGS[1]);
            meFragment = (MeFragment) fm.findFragmentByTag(TAGS[2]);
            // Restores the visible tab from hidden state: if data is visible it picks 1, else if
            // me is visible it picks 2, otherwise 0.
            showTab(!dataFragment.isHidden() ? 1 : !meFragment.isHidden() ? 2 : 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, then handles an edit
        // request arriving while the activity already exists.
        setIntent(intent);
        editDH(intent);
    }

    @Override
    protected void onResume() {
        // Counts are reloaded from the database each time the activity returns to the foreground.
        initSentData(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                showTab(0);
                break;
            case R.id.tv_tab_data:
                showTab(1);
                break;
            case R.id.tv_tab_me:
                showTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * One transaction shows the fragment at index and hides the others, and it updates the tab
     * highlight and colour in the same pass; an index outside 0 to 2 hides all three and selects
     * no tab.
     */
    private void showTab(int index) {
        Fragment[] fragments = {homeFragment, dataFragment, meFragment};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.accent) : Color.GRAY);
        }
        ft.commit();
    }

    /**
     * 把 mxType + editDH 交给对应的扫码界面继续编辑该单据
     */
    private void editDH(Intent intent) {
        // Does nothing unless an editDH extra is present; an unknown or missing mxType returns
        // without starting anything, and only editDH is passed on to the scan screen.
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.getString("editDH") == null) {
            return;
        }
        Class<?> cls;
        switch (bundle.getString("mxType", "")) {
            case "RK":
                cls = RKScanActivity.class;
                break;
            case "CK":
                cls = CKScanActivity.class;
                break;
            case "PD":
                cls = PDScanActivity.class;
                break;
            case "CB":
                cls = CBScanActivity.class;
                break;
            case "DB":
                cls = DBScanActivity.class;
                break;
            default:
                return;
        }
        Intent scan = new Intent(this, cls);
        scan.putExtra("editDH", bundle.getString("editDH"));
        startActivity(scan);
    }

    /*************************************** 上传计数 ***************************************/

    /**
     * 从 SENT 表重新统计：ISsent "1" 未传，"0" 已传，"2" 隔离
     */
    public static void initSentData(Context context) {
        // Example: rows with ISsent 1, 1, 0 and 2 give sentall 3, sentpovit 1 and sentisolate 1.
        // Under SQL comparison rules, rows whose ISsent is NULL are counted in none of the three.
        SQLiteDatabase db = LoginOpenHelper.getInstance(context, Constants.DB_NAME).getReadableDatabase();
        sentall = (int) DatabaseUtils.queryNumEntries(db, "SENT", "ISsent <> ?", new String[]{"2"});
        sentpovit = (int) DatabaseUtils.queryNumEntries(db, "SENT", "ISsent = ?", new String[]{"0"});
        sentisolate = (int) DatabaseUtils.queryNumEntries(db, "SENT", "ISsent = ?", new String[]{"2"});
    }

    public static int getSentall() {
        return sentall;
    }

    public static int getSentpovit() {
        return sentpovit;
    }

    /**
     * The value set here holds only until the next initSentData call overwrites it.
     */
    public static void setSentpovit(int povit) {
        sentpovit = povit;
    }

    public static int getSentisolate() {
        return sentisolate;
    }

    /**
     * 设置文件 isCamera 为 "0" 时使用摄像头扫码
     */
    public static boolean isCamera() {
        // The setting is trimmed before the comparison; any value other than "0" turns camera
        // scanning off.
        return WriteReadSD.read("isCamera", Constants.SYSTEM_DIR).trim().equals("0");
    }

    /*************************************** 提示音 ***************************************/

    public static void playScanOK(Context context) {
        play(context, ToneGenerator.TONE_PROP_BEEP, 100, false);
    }

    public static void playSuccessOK(Context context) {
        play(context, ToneGenerator.TONE_PROP_ACK, 200, false);
    }

    public static void playSuccess1OK(Context context) {
        play(context, ToneGenerator.TONE_PROP_PROMPT, 150, false);
    }

    public static void playImputNum(Context context) {
        play(context, ToneGenerator.TONE_CDMA_PIP, 200, false);
    }

    /**
     * This method and every one after it pass warn as true, so they may also vibrate; the ones
     * above only sound a tone.
     */
    public static void playError(Context context) {
        play(context, ToneGenerator.TONE_PROP_NACK, 400, true);
    }

    public static void playRepeat(Context context) {
        play(context, ToneGenerator.TONE_PROP_BEEP2, 300, true);
    }

    public static void playLose(Context context) {
        play(context, ToneGenerator.TONE_SUP_RADIO_NOTAVAIL, 500, true);
    }

    public static void playBarLenght(Context context) {
        play(context, ToneGenerator.TONE_SUP_ERROR, 400, true);
    }

    public static void playNoData(Context context) {
        play(context, ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 400, true);
    }

    public static void playOutOfStock(Context context) {
        play(context, ToneGenerator.TONE_SUP_CONGESTION, 500, true);
    }

    /**
     * 播放提示音；警告类提示在开启震动（MMKV VIBRATE）时同时震动
     */
    private static void play(Context context, int tone, int durationMs, boolean warn) {
        // If the generator cannot be created or started, the exception is caught and printed, and
        // the vibration below still runs.
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(tone, durationMs);
        } catch (RuntimeException e) {
            //无可用音频时不出声
            e.printStackTrace();
        }
        // The VIBRATE flag defaults to true, so warnings vibrate until it is explicitly turned
        // off.
        if (warn && MMKVUtil.decodeBool("VIBRATE", true)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The vibration lasts as long as the tone, from 300 to 500 ms for the warning sounds.
            vibrator.vibrate(durationMs);
        }
    }

    /*************************************** 数据清除 ***************************************/

    /**
     * 清除数据：校验权限和当前员工密码后清表
     * DATA 单据和库存，TB 单据、库存和上传队列，ZL 商品、供应商、客户和仓库资料
     */
    public void checkUserPermission(final String type) {
        // Employee "01" skips the menu permission check; everyone else needs the CLEAR permission.
        if (!SysApplication.getInstance().getYG().equals("01")
                && !MenuUtil.getMenuPermissions(PERMISSIONS.CLEAR)) {
            Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        // TB clears the same tables as DATA plus SENT; any type other than DATA, TB or ZL returns
        // before a dialog is shown.
        final String[] tables;
        int message;
        if (type.equals("DATA")) {
            tables = new String[]{"RK", "CK", "PD", "DB", "DHCX", "KC", "RKDJ", "CKDJ"};
            message = R.string.main_clear_data;
        } else if (type.equals("TB")) {
            tables = new String[]{"RK", "CK", "PD", "DB", "DHCX", "KC", "RKDJ", "CKDJ", "SENT"};
            message = R.string.main_clear_tb;
        } else if (type.equals("ZL")) {
            tables = new String[]{"JBZL", "JBZLAttrs", "GYS", "KH", "STORE"};
            message = R.string.main_clear_zl;
        } else {
            return;
        }

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The padding is given in pixels, so its visible size depends on screen density.
        ll.setPadding(16, 16, 16, 16);
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setText(message);
        final EditText et = new EditText(this);
        et.setHint(R.string.PWInputHint);
        et.setSingleLine(true);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ll.addView(tv);
        ll.addView(et);

        new AlertDialog.Builder(this)
                .setTitle(R.string.sys_prompt)
                .setIcon(R.drawable.login_error_icon)
                .setView(ll)
                .setPositiveButton(R.string.S, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty password only shows a toast; the dialog has already closed, so
                        // the user must open it again.
                        String password = et.getText().toString().trim();
                        if (password.length() == 0) {
                            Toast.makeText(MainActivity.this, R.string.Check_PWNull, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SQLiteDatabase db = LoginOpenHelper.getInstance(MainActivity.this, Constants.DB_NAME).getWritableDatabase();
                        // 校验当前员工的密码
                        long match = DatabaseUtils.queryNumEntries(db, "YGZL", "YGBH = ? AND YGMM = ?",
                                new String[]{SysApplication.getInstance().getYG(), password});
                        if (match == 0) {
                            Toast.makeText(MainActivity.this, R.string.Check_PWErr, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A delete with no where clause removes every row of each listed table,
                        // one table at a time.
                        for (String table : tables) {
                            db.delete(table, null, null);
                        }
                        // The counts are reloaded because clearing TB empties SENT, and the home
                        // tab is refreshed only while its fragment is attached.
                        initSentData(MainActivity.this);
                        if (homeFragment.isAdded()) {
                            homeFragment.initData();
                        }
                        Toast.makeText(MainActivity.this, R.string.main_clear_success, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.N, null)
                .create()
                .show();
    }

    /*************************************** 回调 ***************************************/

    /**
     * 同步对话框结束时刷新首页计数；"维护"打开上传异常界面
     */
    @Override
    public void resultSync(int type, String result) {
        // MAINTENANCE opens the upload warning screen and FINISH reloads the counts; any other
        // type is ignored.
        if (type == SyncDialog.SyncOnCallback.MAINTENANCE) {
            Intent intent = new Intent();
            intent.setClass(this, UploadWarnActivity.class);
            startActivity(intent);
        } else if (type == SyncDialog.SyncOnCallback.FINISH) {
            initSentData(this);
            if (homeFragment.isAdded()) {
                homeFragment.initData();
            }
        }
    }

    /**
     * AutoConnectDialog 不回调结果，这里无需处理
     */
    @Override
    public void resultAutoConnect(int connectState, String ip, String port, String name) {
    }

    /**
     * 连接检查对话框中"搜索"选中的服务器：保存为网络设置，重新检查连接
     */
    @Override
    public void resultSearchServer(int state, String ip, String port, String name) {
        // The address is stored as "ip:port" under IP and the server name under FWQM.
        WriteReadSD.writex(ip + ":" + port, "IP", Constants.SYSTEM_DIR);
        WriteReadSD.writex(name, "FWQM", Constants.SYSTEM_DIR);
        // The static server-version flag and its timestamp are reset so they no longer describe
        // the previous server.
        SysApplication.isSERVER_VERSION = false;
        SysApplication.timeSERVER_VERSION = 0;
        ((AutoConnectDialog) getSupportFragmentManager().findFragmentByTag("auto_connect_dialog")).dismiss();
        new AutoConnectDialog().show(getSupportFragmentManager(), "auto_connect_dialog");
    }
}
