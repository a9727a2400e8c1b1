/*
 * Builds a two-tab settings screen for scanning and document entry and keeps every option in step
 * with persistent storage. onCreate and the two init methods follow one pattern per option: read
 * the stored value, select the matching radio button, switch or spinner item, and only then attach
 * a listener, so each later change is saved at once. Values live in two stores: WriteReadSD text
 * flags under Constants.SYSTEM_DIR, mostly "0" and "1", and MMKVUtil keys holding booleans, fixed
 * option strings, an int, doubles and text. Price and quantity ranges and the barcode regular
 * expression are edited in dialogs whose confirm button validates before saving, with the inner
 * NumInputProcess filtering typed numbers. The field-title adapter built in onCreate is reused by
 * initExpandView, so that call must stay after it.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.WriteReadSD;
import com.example.jxc.view.AmountView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Fields fall into three sets: raw flag strings read back from WriteReadSD, the controls each
 * option is bound to, and the counter and dialog state used by initView. The flag strings are read
 * only while onCreate picks the starting button; no listener updates them afterwards, so they do
 * not track later changes.
 */
public class ScanSetting extends BaseActivity {

    /**
     * Log tag used by the key and editor-action logging in NumInputProcess; the other log calls in
     * that class pass literal tags of their own.
     */
    private static final String TAG = "ScanSetting";
    /**
     * Set at the start of onCreate; the dialogs, the views built inside them and every toast use
     * it, so none of the listeners that rely on it may run before onCreate.
     */
    private Context mContext;
    private TextView title;
    private ImageButton back;
    /**
     * Holds the raw text last read for its key; "0" selects the allow button and any other value
     * selects the other button.
     */
    private String isNoINVScan = "";//无库存商品是否允许扫码
    private String isNoDataScan = "";//无基础资料商品是否允许扫码
    /**
     * Raw flag values read in onCreate; each is trimmed and compared with "0" (and isDH also with
     * "1") to choose the starting button.
     */
    private String isReScan = "";
    private String isCK = "";
    private String isDH = "";
    private String isNUM = "";
    private String isSJ = "";

    /**
     * Radio groups backed by WriteReadSD flags; their named listener fields further down map each
     * button id to the "0", "1" or "2" text that onCreate reads back.
     */
    private RadioGroup Scangroup, CKcangroup, DHcangroup, SJcangroup, SLcangroup, NoINVcangroup, NoDatacangroup;
    private RadioButton SButton, NButton, SCKButton, NCKButton, SDHButton, NDHButton, ADHButton, SRButton, MRButton, XGButton, BGButton;

    private String isXSTP = "";
    private RadioButton XSButton, NXSButton;
    private RadioGroup XSTPgroup;
    private Spinner ZDSpinner;
    private ArrayList<String> zd_list;
    private ArrayAdapter<String> zd_adapter;
    /**
     * Spinner position restored from the "pictrueIndex" flag; if that text fails to parse, the
     * value set here is kept, and onCreate applies it only when it falls inside the field list.
     */
    private int index = Constants.DefaultPicIndex - 1;
    /**
     * SJGS "0" selects R.id.nyr and any other value selects R.id.nyrsfm.
     */
    private String SJGS = "";
    /**
     * isCamera comes from WriteReadSD; codeMode comes from the MMKV key "CODE_MODE" with
     * "CODE_MODE_AUTO" as its default.
     */
    private String isCamera = "";
    private String codeMode = "";

    private RadioGroup sjgsgroup;

    private RadioGroup cameraGroup;
    private RadioButton openButton, closeButton;

    private RadioGroup codeModeGroup;
    private RadioButton codeModeAutoButton, codeModeBase64Button;

    /**
     * Overwritten each time one of the three editors opens; each confirm handler dismisses its
     * dialog through this field rather than through a local reference.
     */
    private AlertDialog alertDialog;
    /**
     * Four counters for "LIMIT_MAX_DH", "LIMIT_MAX_CK", "LIMIT_MAX_GYS" and "LIMIT_MAX_KH"; one
     * shared listener tells them apart by view id.
     */
    private AmountView mAmountViewDH;
    private AmountView mAmountViewCK;
    private AmountView mAmountViewGYS;
    private AmountView mAmountViewKH;
    private TextView tv_limit_price;
    private ImageButton ibtn_edit_limit_price;
    private TextView tv_limit_num;
    private ImageButton ibtn_edit_limit_num;
    private ImageButton ibtn_edit_regular_bar;
    private LinearLayout ll_regular_bar;
    private TextView tv_regular_bar;
    private Spinner sp_content_bar;

    private TabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Radio groups bound to MMKVUtil keys; each is wired by an anonymous listener inside onCreate
     * rather than through a named field.
     */
    private RadioGroup rg_num_lock, rg_vibrate, rg_picture_quality, rg_watermark, rg_data_mode, rg_exprot_refresh,
            rg_pop_before_save, rg_rescan_prompt, rg_kctx_prompt, rg_repeat_rule, rg_refresh_after_print, rg_dh_refresh_remind;
    private Spinner sp_speak_zl_inf;
    /**
     * Each expandable option pairs a Switch saved under an "EXPAND_" key with a radio group
     * holding the option itself; rg_account is the one body group saved through WriteReadSD
     * instead of MMKV.
     */
    private RadioGroup rg_speak_zl, rg_speak_kc, rg_account, rg_box_scan, rg_discount_ck, rg_cycle, rg_rk_add_time, rg_ck_add_time;
    private Switch sw_speak_zl, sw_speak_kc, sw_account, sw_box_scan, sw_discount_ck, sw_cycle, sw_rk_add_time, sw_ck_add_time;
    /**
     * Both test buttons run the same speech check against the shared SystemTTS instance.
     */
    private Button btn_speak_zl_test, btn_speak_kc_test;
    private RadioButton rb_num_lock_show, rb_num_lock_hide, rb_vibrate_open, rb_vibrate_close,
            rb_picture_quality_low, rb_picture_quality_high, rb_picture_quality_original,
            rb_watermark_open, rb_watermark_close,
            rb_data_mode_summary, rb_data_mode_streaming,
            rb_exprot_refresh_open, rb_exprot_refresh_close,
            rb_pop_before_save_open, rb_pop_before_save_close,
            rb_rescan_prompt_pop, rb_rescan_prompt_pop_continue, rb_rescan_prompt_voice,
            rb_kctx_prompt_pop, rb_kctx_prompt_pop_continue,
            rb_repeat_rule_local, rb_repeat_rule_all,
            rb_refresh_after_print_open, rb_refresh_after_print_close,
            rb_dh_refresh_remind_open, rb_dh_refresh_remind_close;

    private ArrayList<String> contentBarList;//存放ListItem的集合
    private ArrayAdapter<String> contentBarAdapter;//数据适配器

    /**
     * Wires the first part of the screen in a fixed order: title and back button, tabs, each
     * option's restore-and-listen block, then initExpandView and initView. Each block calls check
     * or setSelection before adding its listener, because RadioGroup.check reports the change to
     * any listener already attached, which would immediately rewrite the value that was just read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_setting);

        mContext = ScanSetting.this;

        // Keeps the soft keyboard closed when the screen opens, so a focusable field on either tab
        // does not bring it up on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.scanset_title));
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(blackClickListener);

        // Looked up by the framework tabhost id rather than through a TabActivity, so setup must
        // run before any tab is added.
        tabHost = findViewById(android.R.id.tabhost);

        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        // Each tab shows an existing child of the layout rather than an inflated view; the tags
        // "tab1" and "tab2" only identify the tabs inside the TabHost.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.scanset_tab1)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.scanset_tab2)).setContent(R.id.tab2));


        Scangroup = (RadioGroup) findViewById(R.id.xz);
        SButton = (RadioButton) findViewById(R.id.qs);
        NButton = (RadioButton) findViewById(R.id.tj);

        // Trimmed text "0" selects R.id.tj and any other stored value selects R.id.qs; CFSM writes
        // the same mapping back, so the screen and the flag stay consistent.
        isReScan = WriteReadSD.read("isReScan", Constants.SYSTEM_DIR);
        if (isReScan.trim().equals("0")) {
            Scangroup.check(R.id.tj);
        } else {
            Scangroup.check(R.id.qs);
        }
        Scangroup.setOnCheckedChangeListener(CFSM);

        /**
         * 重复扫描规则选择
         */
        rg_repeat_rule = (RadioGroup) findViewById(R.id.rg_repeat_rule);
        rb_repeat_rule_local = (RadioButton) findViewById(R.id.rb_repeat_rule_local);
        rb_repeat_rule_all = (RadioButton) findViewById(R.id.rb_repeat_rule_all);
        // Defaults to false when the key has never been written, so a first run starts on the
        // local rule.
        if (MMKVUtil.decodeBool("RESCAN_ALL", false)) {
            rg_repeat_rule.check(R.id.rb_repeat_rule_all);
        } else {
            rg_repeat_rule.check(R.id.rb_repeat_rule_local);
        }

        // Only the two known ids write; any other id reaches the default branch and leaves the
        // stored value as it was. The same shape repeats for every MMKV group below.
        rg_repeat_rule.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_repeat_rule_local:
                        MMKVUtil.encode("RESCAN_ALL", false);
                        break;
                    case R.id.rb_repeat_rule_all:
                        MMKVUtil.encode("RESCAN_ALL", true);
                        break;
                    default:
                        break;
                }
            }

        });

        // Refresh after printing defaults to on, so an unwritten key shows the open button.
        rg_refresh_after_print = (RadioGroup) findViewById(R.id.rg_refresh_after_print);
        rb_refresh_after_print_open = (RadioButton) findViewById(R.id.rb_refresh_after_print_open);
        rb_refresh_after_print_close = (RadioButton) findViewById(R.id.rb_refresh_after_print_close);

        if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {
            rg_refresh_after_print.check(R.id.rb_refresh_after_print_open);
        } else {
            rg_refresh_after_print.check(R.id.rb_refresh_after_print_close);
        }

        rg_refresh_after_print.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_refresh_after_print_open:
                        MMKVUtil.encode("REFRESH_AFTER_PRINT", true);
                        break;
                    case R.id.rb_refresh_after_print_close:
                        MMKVUtil.encode("REFRESH_AFTER_PRINT", false);
                        break;
                    default:
                        break;
                }
            }

        });

        // This reminder also defaults to on when the key is absent.
        rg_dh_refresh_remind = (RadioGroup) findViewById(R.id.rg_dh_refresh_remind);
        rb_dh_refresh_remind_open = (RadioButton) findViewById(R.id.rb_dh_refresh_remind_open);
        rb_dh_refresh_remind_close = (RadioButton) findViewById(R.id.rb_dh_refresh_remind_close);

        if (MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            rg_dh_refresh_remind.check(R.id.rb_dh_refresh_remind_open);
        } else {
            rg_dh_refresh_remind.check(R.id.rb_dh_refresh_remind_close);
        }

        rg_dh_refresh_remind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_dh_refresh_remind_open:
                        MMKVUtil.encode("DH_REFRESH_REMIND", true);
                        break;
                    case R.id.rb_dh_refresh_remind_close:
                        MMKVUtil.encode("DH_REFRESH_REMIND", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 扫码数字序列小键盘设置
         */
        rg_num_lock = (RadioGroup) findViewById(R.id.rg_num_lock);
        rb_num_lock_show = (RadioButton) findViewById(R.id.rb_num_lock_show);
        rb_num_lock_hide = (RadioButton) findViewById(R.id.rb_num_lock_hide);

        // The numeric keypad option defaults to shown; the listener maps hide to false and show to
        // true.
        if (MMKVUtil.decodeBool("NUM_LOCK", true)) {
            rg_num_lock.check(R.id.rb_num_lock_show);
        } else {
            rg_num_lock.check(R.id.rb_num_lock_hide);
        }

        rg_num_lock.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_num_lock_hide:
                        MMKVUtil.encode("NUM_LOCK", false);
                        break;
                    case R.id.rb_num_lock_show:
                        MMKVUtil.encode("NUM_LOCK", true);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 震动反馈
         */
        rg_vibrate = (RadioGroup) findViewById(R.id.rg_vibrate);
        rb_vibrate_open = (RadioButton) findViewById(R.id.rb_vibrate_open);
        rb_vibrate_close = (RadioButton) findViewById(R.id.rb_vibrate_close);

        // Vibration defaults to on.
        if (MMKVUtil.decodeBool("VIBRATE", true)) {
            rg_vibrate.check(R.id.rb_vibrate_open);
        } else {
            rg_vibrate.check(R.id.rb_vibrate_close);
        }

        rg_vibrate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_vibrate_open:
                        MMKVUtil.encode("VIBRATE", true);
                        break;
                    case R.id.rb_vibrate_close:
                        MMKVUtil.encode("VIBRATE", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 拍照图片质量
         */
        rg_picture_quality = (RadioGroup) findViewById(R.id.rg_picture_quality);
        rb_picture_quality_low = (RadioButton) findViewById(R.id.rb_picture_quality_low);
        rb_picture_quality_high = (RadioButton) findViewById(R.id.rb_picture_quality_high);
        rb_picture_quality_original = (RadioButton) findViewById(R.id.rb_picture_quality_original);

        // Three stored strings map to three buttons; an unknown value falls back to the
        // low-quality button, but the stored text is not rewritten until the user picks again.
        String pictureQuality = MMKVUtil.decodeString("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
        if ("PICTURE_QUALITY_LOW".equals(pictureQuality)) {
            rg_picture_quality.check(R.id.rb_picture_quality_low);
        } else if ("PICTURE_QUALITY_HIGH".equals(pictureQuality)) {
            rg_picture_quality.check(R.id.rb_picture_quality_high);
        } else if ("PICTURE_QUALITY_ORIGINAL".equals(pictureQuality)) {
            rg_picture_quality.check(R.id.rb_picture_quality_original);
        } else {
            rg_picture_quality.check(R.id.rb_picture_quality_low);
        }

        // The strings written here are the same three the restore code above compares against, so
        // renaming one means changing both places.
        rg_picture_quality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_picture_quality_low:
                        MMKVUtil.encode("PICTURE_QUALITY", "PICTURE_QUALITY_LOW");
                        break;
                    case R.id.rb_picture_quality_high:
                        MMKVUtil.encode("PICTURE_QUALITY", "PICTURE_QUALITY_HIGH");
                        break;
                    case R.id.rb_picture_quality_original:
                        MMKVUtil.encode("PICTURE_QUALITY", "PICTURE_QUALITY_ORIGINAL");
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 照片加水印
         */
        rg_watermark = (RadioGroup) findViewById(R.id.rg_watermark);
        rb_watermark_open = (RadioButton) findViewById(R.id.rb_watermark_open);
        rb_watermark_close = (RadioButton) findViewById(R.id.rb_watermark_close);

        // Watermark defaults to off.
        if (MMKVUtil.decodeBool("WATERMARK", false)) {
            rg_watermark.check(R.id.rb_watermark_open);
        } else {
            rg_watermark.check(R.id.rb_watermark_close);
        }

        rg_watermark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_watermark_open:
                        MMKVUtil.encode("WATERMARK", true);
                        break;
                    case R.id.rb_watermark_close:
                        MMKVUtil.encode("WATERMARK", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 数据模式
         */
        rg_data_mode = (RadioGroup) findViewById(R.id.rg_data_mode);
        rb_data_mode_summary = (RadioButton) findViewById(R.id.rb_data_mode_summary);
        rb_data_mode_streaming = (RadioButton) findViewById(R.id.rb_data_mode_streaming);

        // Only "DATA_MODE_SUMMARY" selects the summary button; every other stored text, not just
        // "DATA_MODE_STREAMING", shows streaming.
        String dataMode = MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY");

        if ("DATA_MODE_SUMMARY".equals(dataMode)) {
            rg_data_mode.check(R.id.rb_data_mode_summary);
        } else {
            rg_data_mode.check(R.id.rb_data_mode_streaming);
        }

        rg_data_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_data_mode_summary:
                        MMKVUtil.encode("DATA_MODE", "DATA_MODE_SUMMARY");
                        break;
                    case R.id.rb_data_mode_streaming:
                        MMKVUtil.encode("DATA_MODE", "DATA_MODE_STREAMING");
                        break;
                    default:
                        break;
                }
            }

        });

        rg_exprot_refresh = (RadioGroup) findViewById(R.id.rg_exprot_refresh);
        rb_exprot_refresh_open = (RadioButton) findViewById(R.id.rb_exprot_refresh_open);
        rb_exprot_refresh_close = (RadioButton) findViewById(R.id.rb_exprot_refresh_close);

        // Defaults to on; the stored key is "EXPORT_REFRESH" while the view ids are spelled
        // exprot, so search by key when tracing readers.
        if (MMKVUtil.decodeBool("EXPORT_REFRESH", true)) {
            rg_exprot_refresh.check(R.id.rb_exprot_refresh_open);
        } else {
            rg_exprot_refresh.check(R.id.rb_exprot_refresh_close);
        }

        rg_exprot_refresh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_exprot_refresh_open:
                        MMKVUtil.encode("EXPORT_REFRESH", true);
                        break;
                    case R.id.rb_exprot_refresh_close:
                        MMKVUtil.encode("EXPORT_REFRESH", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 保存前是否弹出确认
         */
        rg_pop_before_save = (RadioGroup) findViewById(R.id.rg_pop_before_save);
        rb_pop_before_save_open = (RadioButton) findViewById(R.id.rb_pop_before_save_open);
        rb_pop_before_save_close = (RadioButton) findViewById(R.id.rb_pop_before_save_close);

        // Save confirmation defaults to off.
        if (MMKVUtil.decodeBool("POP_BEFORE_SAVE", false)) {
            rg_pop_before_save.check(R.id.rb_pop_before_save_open);
        } else {
            rg_pop_before_save.check(R.id.rb_pop_before_save_close);
        }

        rg_pop_before_save.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pop_before_save_open:
                        MMKVUtil.encode("POP_BEFORE_SAVE", true);
                        break;
                    case R.id.rb_pop_before_save_close:
                        MMKVUtil.encode("POP_BEFORE_SAVE", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 重复扫描提示
         */
        rg_rescan_prompt = (RadioGroup) findViewById(R.id.rg_rescan_prompt);
        rb_rescan_prompt_pop = (RadioButton) findViewById(R.id.rb_rescan_prompt_pop);
        rb_rescan_prompt_pop_continue = (RadioButton) findViewById(R.id.rb_rescan_prompt_pop_continue);
        rb_rescan_prompt_voice = (RadioButton) findViewById(R.id.rb_rescan_prompt_voice);

        // Unknown values fall back to the plain pop-up choice, the same as the default.
        String rescanPrompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
        if ("RESCAN_PROMPT_POP".equals(rescanPrompt)) {
            rg_rescan_prompt.check(R.id.rb_rescan_prompt_pop);
        } else if ("RESCAN_PROMPT_POP_CONTINUE".equals(rescanPrompt)) {
            rg_rescan_prompt.check(R.id.rb_rescan_prompt_pop_continue);
        } else if ("RESCAN_PROMPT_VOICE".equals(rescanPrompt)) {
            rg_rescan_prompt.check(R.id.rb_rescan_prompt_voice);
        } else {
            rg_rescan_prompt.check(R.id.rb_rescan_prompt_pop);
        }

        rg_rescan_prompt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_rescan_prompt_pop:
                        MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
                        break;
                    case R.id.rb_rescan_prompt_pop_continue:
                        MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_POP_CONTINUE");
                        break;
                    case R.id.rb_rescan_prompt_voice:
                        MMKVUtil.encode("RESCAN_PROMPT", "RESCAN_PROMPT_VOICE");
                        break;
                    default:
                        break;
                }
            }

        });

        rg_kctx_prompt = (RadioGroup) findViewById(R.id.rg_kctx_prompt);
        rb_kctx_prompt_pop = (RadioButton) findViewById(R.id.rb_kctx_prompt_pop);
        rb_kctx_prompt_pop_continue = (RadioButton) findViewById(R.id.rb_kctx_prompt_pop_continue);

        // Unlike the rescan prompt, the default here is the pop-and-continue option, and the final
        // else repeats it for any unknown value.
        String kctxPrompt = MMKVUtil.decodeString("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE");
        if ("KCTX_PROMPT_POP".equals(kctxPrompt)) {
            rg_kctx_prompt.check(R.id.rb_kctx_prompt_pop);
        } else if ("KCTX_PROMPT_POP_CONTINUE".equals(kctxPrompt)) {
            rg_kctx_prompt.check(R.id.rb_kctx_prompt_pop_continue);
        } else {
            rg_kctx_prompt.check(R.id.rb_kctx_prompt_pop_continue);
        }

        rg_kctx_prompt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_kctx_prompt_pop:
                        MMKVUtil.encode("KCTX_PROMPT", "KCTX_PROMPT_POP");
                        break;
                    case R.id.rb_kctx_prompt_pop_continue:
                        MMKVUtil.encode("KCTX_PROMPT", "KCTX_PROMPT_POP_CONTINUE");
                        break;
                    default:
                        break;
                }
            }

        });


        CKcangroup = (RadioGroup) findViewById(R.id.cksz);
        SCKButton = (RadioButton) findViewById(R.id.xuck);
        NCKButton = (RadioButton) findViewById(R.id.bxck);

        // Trimmed "0" selects R.id.xuck and anything else R.id.bxck; CK writes "0" and "1" for
        // those same ids.
        isCK = WriteReadSD.read("isCK", Constants.SYSTEM_DIR);
        if (isCK.trim().equals("0")) {
            CKcangroup.check(R.id.xuck);
        } else {
            CKcangroup.check(R.id.bxck);
        }
        CKcangroup.setOnCheckedChangeListener(CK);

        DHcangroup = (RadioGroup) findViewById(R.id.dhsz);
        SDHButton = (RadioButton) findViewById(R.id.xudh);
        NDHButton = (RadioButton) findViewById(R.id.bxdh);
        ADHButton = (RadioButton) findViewById(R.id.zddh);

        // Three states: "0" for R.id.xudh, "1" for R.id.bxdh, and any other value lands on
        // R.id.zddh, which DH stores as "2".
        isDH = WriteReadSD.read("isDH", Constants.SYSTEM_DIR);
        if (isDH.trim().equals("0")) {
            DHcangroup.check(R.id.xudh);
        } else if (isDH.trim().equals("1")) {
            DHcangroup.check(R.id.bxdh);
        } else {
            DHcangroup.check(R.id.zddh);
        }
        DHcangroup.setOnCheckedChangeListener(DH);

        SLcangroup = (RadioGroup) findViewById(R.id.SL);
        SRButton = (RadioButton) findViewById(R.id.srsl);
        MRButton = (RadioButton) findViewById(R.id.mrsl);

        // There is no fallback branch, so a value other than "0" or "1" leaves both buttons
        // unchecked until the user picks one.
        isNUM = WriteReadSD.read("isNUM", Constants.SYSTEM_DIR);
        if (isNUM.trim().equals("0")) {
            SLcangroup.check(R.id.srsl);
        } else if (isNUM.trim().equals("1")) {
            SLcangroup.check(R.id.mrsl);
        }
        SLcangroup.setOnCheckedChangeListener(SL);

        SJcangroup = (RadioGroup) findViewById(R.id.cksetsj);
        XGButton = (RadioButton) findViewById(R.id.xysj);
        BGButton = (RadioButton) findViewById(R.id.bxsj);

        // The key is "isSj" with a lower-case j, matching what the sj listener writes; the field
        // name differs in case only.
        isSJ = WriteReadSD.read("isSj", Constants.SYSTEM_DIR);
        if (isSJ.trim().equals("0")) {
            SJcangroup.check(R.id.xysj);
        } else {
            SJcangroup.check(R.id.bxsj);
        }

        SJcangroup.setOnCheckedChangeListener(sj);


        NoINVcangroup = (RadioGroup) findViewById(R.id.NoINVSET);
        isNoINVScan = WriteReadSD.read("isNoINVScan", Constants.SYSTEM_DIR);
        // Compared without trim, unlike most flags here, so surrounding whitespace makes the value
        // count as something other than "0".
        if (isNoINVScan.equals("0")) {
            NoINVcangroup.check(R.id.NoINVAollowScan);
        } else {
            NoINVcangroup.check(R.id.NoINVNotScan);
        }
        NoINVcangroup.setOnCheckedChangeListener(NoINV);

        NoDatacangroup = (RadioGroup) findViewById(R.id.NoDataSET);
        isNoDataScan = WriteReadSD.read("isNoDataScan", Constants.SYSTEM_DIR);
        if (isNoDataScan.equals("0")) {
            NoDatacangroup.check(R.id.NoDataAollowScan);
        } else {
            NoDatacangroup.check(R.id.NoDataNotScan);
        }
        NoDatacangroup.setOnCheckedChangeListener(NoData);

        sjgsgroup = (RadioGroup) findViewById(R.id.sjge);

        // SJGS "0" selects R.id.nyr and any other value selects R.id.nyrsfm.
        SJGS = WriteReadSD.read("SJGS", Constants.SYSTEM_DIR);
        if (SJGS.equals("0")) {
            sjgsgroup.check(R.id.nyr);
        } else {
            sjgsgroup.check(R.id.nyrsfm);
        }
        sjgsgroup.setOnCheckedChangeListener(sjgsListener);

        XSTPgroup = (RadioGroup) findViewById(R.id.XSTPSET);
        XSButton = (RadioButton) findViewById(R.id.XSTPYes);
        NXSButton = (RadioButton) findViewById(R.id.XSTPNo);
        ZDSpinner = (Spinner) findViewById(R.id.tpzdSpinner);

        // isXSTP "0" selects the yes button; xstp writes "0" and "1" back for the two buttons.
        isXSTP = WriteReadSD.read("isXSTP", Constants.SYSTEM_DIR);
        if (isXSTP.trim().equals("0")) {
            XSTPgroup.check(R.id.XSTPYes);
        } else {
            XSTPgroup.check(R.id.XSTPNo);
        }
        XSTPgroup.setOnCheckedChangeListener(xstp);

        // Column titles from the local database feed both field spinners on this screen.
        zd_list = LoginOpenHelper.getInstance(this, Constants.DB_NAME).serarchJBZLTitle();

        // When the database returns no titles, eleven built-in labels are appended so the spinners
        // are not empty; stored positions then refer to this built-in order.
        if (zd_list.size() <= 0) {
            String bufx[] = {"条码", "名称", "货号", "规格", "型号", "进价", "售价", "单位", "备注一", "备注二", "备注三"};
            for (int i = 0; i < bufx.length; i++) {
                zd_list.add(bufx[i]);
            }
        }

        // Prints each title to standard output as a trace; nothing else reads this output.
        for (String zd : zd_list) {
            System.out.println(zd);
        }

        // This adapter is also given to sp_speak_zl_inf in initExpandView, so both spinners show
        // the same list and both stored positions index into it.
        zd_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zd_list);
        zd_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ZDSpinner.setAdapter(zd_adapter);

        // A non-numeric "pictrueIndex" throws NumberFormatException, which is caught, so index
        // keeps its field default.
        try {
            index = Integer.parseInt(WriteReadSD.read("pictrueIndex", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bounds check against the current list; with the eleven built-in labels, a stored 11 or
        // -1 is ignored and the spinner keeps its first item.
        if (index >= 0 && index < zd_list.size()) {
            ZDSpinner.setSelection(index, true);
        }
        // zd saves the position as text under "pictrueIndex", the same key read above.
        ZDSpinner.setOnItemSelectedListener(zd);

        // Stored as text under "alpha"; if parsing fails the field default of 50 is applied to the
        // seek bar.
        sbAlpha = (SeekBar) findViewById(R.id.seekBar1);
        try {
            alpha = Integer.parseInt(WriteReadSD.read("alpha", Constants.SYSTEM_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setProgress runs before the listener is attached, so restoring the value does not write
        // it back.
        sbAlpha.setProgress(alpha);
        sbAlpha.setOnSeekBarChangeListener(alpha_set);

        cameraGroup = (RadioGroup) findViewById(R.id.camera);
        openButton = (RadioButton) findViewById(R.id.camera_open);
        closeButton = (RadioButton) findViewById(R.id.camera_close);


        // isCamera "0" selects the open button and any other value the close button.
        isCamera = WriteReadSD.read("isCamera", Constants.SYSTEM_DIR);
        if (isCamera.trim().equals("0")) {
            cameraGroup.check(R.id.camera_open);
        } else {
            cameraGroup.check(R.id.camera_close);
        }

        cameraGroup.setOnCheckedChangeListener(camera);


        codeModeGroup = (RadioGroup) findViewById(R.id.rg_dcode_mode);
        codeModeAutoButton = (RadioButton) findViewById(R.id.rb_code_mode_auto);
        codeModeBase64Button = (RadioButton) findViewById(R.id.rb_code_mode_base64);

        // Anything other than the two known strings shows auto; the restore only sets the button,
        // while codeModeListener also updates SysApplication on a change.
        codeMode = MMKVUtil.decodeString("CODE_MODE", "CODE_MODE_AUTO");
        if (codeMode.equals("CODE_MODE_AUTO")) {
            codeModeGroup.check(R.id.rb_code_mode_auto);
        } else if (codeMode.equals("CODE_MODE_BASE64")) {
            codeModeGroup.check(R.id.rb_code_mode_base64);
        } else {
            codeModeGroup.check(R.id.rb_code_mode_auto);
        }
        codeModeGroup.setOnCheckedChangeListener(codeModeListener);

        // initExpandView uses zd_adapter and zd_list, so it has to run after both are built above.
        initExpandView();

        // initView binds the limits section: counters, price and quantity ranges, barcode content
        // type and regular expression.
        initView();

    }

    /**
     * Reads the group's checked id rather than the checkedId argument; inside this callback both
     * give the same id after a check.
     */
    private RadioGroup.OnCheckedChangeListener xstp = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.XSTPYes:
                    WriteReadSD.writex("0", "isXSTP", Constants.SYSTEM_DIR);
                    break;
                case R.id.XSTPNo:
                    WriteReadSD.writex("1", "isXSTP", Constants.SYSTEM_DIR);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * camera_open stores "0" and camera_close stores "1", the encoding onCreate compares against.
     */
    private RadioGroup.OnCheckedChangeListener camera = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.camera_open:
                    WriteReadSD.writex("0", "isCamera", Constants.SYSTEM_DIR);
                    break;

                case R.id.camera_close:
                    WriteReadSD.writex("1", "isCamera", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Saves the chosen position as decimal text under "pictrueIndex"; picking the third item
     * writes "2".
     */
    private AdapterView.OnItemSelectedListener zd = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            Spinner parentSpinner = (Spinner) adapterView;
            String strSelectedMsg = (String) parentSpinner.getItemAtPosition(position);

            WriteReadSD.writex(position + "", "pictrueIndex", Constants.SYSTEM_DIR);
        }

        // No selection leaves the stored index as it was.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Seek bar state, declared here between the listeners that use it; alpha starts at 50 and is
     * overwritten only by a parsed "alpha" value.
     */
    private int alpha = 50;
    private SeekBar sbAlpha;

    /**
     * Writes on every progress change, so a drag writes once per reported step rather than once at
     * release; start and stop of tracking do nothing.
     */
    private SeekBar.OnSeekBarChangeListener alpha_set = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so any setProgress call made after this listener is attached
            // would also be saved.
            WriteReadSD.writex(progress + "", "alpha", Constants.SYSTEM_DIR);

        }
    };

    /**
     * Binds the expandable options. Each has an "EXPAND_" switch saved as a boolean and a body
     * control restored and listened to the same way as in onCreate. Must run after zd_adapter
     * exists because the speech-field spinner shares it.
     */
    private void initExpandView() {
        sp_speak_zl_inf = findViewById(R.id.sp_speak_zl_inf);
        sp_speak_zl_inf.setAdapter(zd_adapter);

        // The speech-field position defaults to 1, the second item of the shared list, and is
        // applied only if it lies inside zd_list.
        int speakZlInfIndex = MMKVUtil.decodeInt("SPEAK_ZL_INF", 1);
        if (speakZlInfIndex >= 0 && speakZlInfIndex < zd_list.size()) {
            sp_speak_zl_inf.setSelection(speakZlInfIndex, true);
        }
        sp_speak_zl_inf.setOnItemSelectedListener(speakZlINF);

        sw_speak_zl = findViewById(R.id.sw_speak_zl);
        // Switch state restores from "EXPAND_SPEAK_ZL", default off; the listener below stores
        // isChecked directly.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false)) {
            sw_speak_zl.setChecked(true);
        } else {
            sw_speak_zl.setChecked(false);
        }
        sw_speak_zl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_SPEAK_ZL", true);
                } else {
                    MMKVUtil.encode("EXPAND_SPEAK_ZL", false);
                }
            }
        });

        sp_speak_zl_inf = findViewById(R.id.sp_speak_zl_inf);

        rg_speak_zl = findViewById(R.id.rg_speak_zl);
        if (MMKVUtil.decodeBool("SPEAK_ZL", false)) {
            rg_speak_zl.check(R.id.rb_speak_zl_open);
        } else {
            rg_speak_zl.check(R.id.rb_speak_zl_close);
        }

        rg_speak_zl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_speak_zl_open:
                        MMKVUtil.encode("SPEAK_ZL", true);
                        break;
                    case R.id.rb_speak_zl_close:
                        MMKVUtil.encode("SPEAK_ZL", false);
                        break;
                    default:
                        break;
                }
            }

        });

        // Test button: tears down the SystemTTS singleton and creates it again, then after one
        // second speaks a fixed test phrase through a fresh getInstance call.
        btn_speak_zl_test = findViewById(R.id.btn_speak_zl_test);
        btn_speak_zl_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemTTS.destroy();
                SystemTTS.getInstance(getApplicationContext());
                // The Handler is created on the UI thread, so the delayed runnable and its toast
                // run there; only a speak result of TextToSpeech.ERROR shows the failure toast,
                // any other code shows nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int code = SystemTTS.getInstance(getApplicationContext()).speak("这是测试语音");
                        if (code == TextToSpeech.ERROR) {
                            Toast.makeText(mContext, "测试失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            }
        });

        // Same switch-plus-group shape as the option above, keyed "EXPAND_SPEAK_KC" and
        // "SPEAK_KC", both defaulting to false.
        sw_speak_kc = findViewById(R.id.sw_speak_kc);
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false)) {
            sw_speak_kc.setChecked(true);
        } else {
            sw_speak_kc.setChecked(false);
        }
        sw_speak_kc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_SPEAK_KC", true);
                } else {
                    MMKVUtil.encode("EXPAND_SPEAK_KC", false);
                }
            }
        });

        rg_speak_kc = findViewById(R.id.rg_speak_kc);
        if (MMKVUtil.decodeBool("SPEAK_KC", false)) {
            rg_speak_kc.check(R.id.rb_speak_kc_open);
        } else {
            rg_speak_kc.check(R.id.rb_speak_kc_close);
        }

        rg_speak_kc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_speak_kc_open:
                        MMKVUtil.encode("SPEAK_KC", true);
                        break;
                    case R.id.rb_speak_kc_close:
                        MMKVUtil.encode("SPEAK_KC", false);
                        break;
                    default:
                        break;
                }
            }

        });

        // Same sequence as the first test button; each runnable calls getInstance again when it
        // fires, so it speaks through whichever instance exists at that moment.
        btn_speak_kc_test = findViewById(R.id.btn_speak_kc_test);
        btn_speak_kc_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemTTS.destroy();
                SystemTTS.getInstance(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int code = SystemTTS.getInstance(getApplicationContext()).speak("这是测试语音");
                        if (code == TextToSpeech.ERROR) {
                            Toast.makeText(mContext, "测试失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            }
        });

        // Switch "EXPAND_ADD_TIME_RK" and group "ADD_TIME_RK", both defaulting to false.
        sw_rk_add_time = findViewById(R.id.sw_rk_add_time);
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)) {
            sw_rk_add_time.setChecked(true);
        } else {
            sw_rk_add_time.setChecked(false);
        }
        sw_rk_add_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_ADD_TIME_RK", true);
                } else {
                    MMKVUtil.encode("EXPAND_ADD_TIME_RK", false);
                }
            }
        });

        rg_rk_add_time = findViewById(R.id.rg_rk_add_time);
        if (MMKVUtil.decodeBool("ADD_TIME_RK", false)) {
            rg_rk_add_time.check(R.id.rb_rk_add_time_open);
        } else {
            rg_rk_add_time.check(R.id.rb_rk_add_time_close);
        }

        rg_rk_add_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_rk_add_time_open:
                        MMKVUtil.encode("ADD_TIME_RK", true);
                        break;
                    case R.id.rb_rk_add_time_close:
                        MMKVUtil.encode("ADD_TIME_RK", false);
                        break;
                    default:
                        break;
                }
            }

        });

        // Switch "EXPAND_ADD_TIME_CK" and group "ADD_TIME_CK", both defaulting to false.
        sw_ck_add_time = findViewById(R.id.sw_ck_add_time);
        if (MMKVUtil.decodeBool("EXPAND_ADD_TIME_CK", false)) {
            sw_ck_add_time.setChecked(true);
        } else {
            sw_ck_add_time.setChecked(false);
        }
        sw_ck_add_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_ADD_TIME_CK", true);
                } else {
                    MMKVUtil.encode("EXPAND_ADD_TIME_CK", false);
                }
            }
        });

        rg_ck_add_time = findViewById(R.id.rg_ck_add_time);
        if (MMKVUtil.decodeBool("ADD_TIME_CK", false)) {
            rg_ck_add_time.check(R.id.rb_ck_add_time_open);
        } else {
            rg_ck_add_time.check(R.id.rb_ck_add_time_close);
        }

        rg_ck_add_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_ck_add_time_open:
                        MMKVUtil.encode("ADD_TIME_CK", true);
                        break;
                    case R.id.rb_ck_add_time_close:
                        MMKVUtil.encode("ADD_TIME_CK", false);
                        break;
                    default:
                        break;
                }
            }

        });


        sw_account = findViewById(R.id.sw_account);
        if (MMKVUtil.decodeBool("EXPAND_ACCOUNT", false)) {
            sw_account.setChecked(true);
        } else {
            sw_account.setChecked(false);
        }
        sw_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_ACCOUNT", true);
                } else {
                    MMKVUtil.encode("EXPAND_ACCOUNT", false);
                }
            }
        });

        rg_account = findViewById(R.id.rg_account);
        // Stored through WriteReadSD under "isAccount" rather than MMKV: "0" selects the open
        // button and anything else the close button.
        String bufChooseAccount = WriteReadSD.read("isAccount", Constants.SYSTEM_DIR);
        if (bufChooseAccount.equals("0")) {
            rg_account.check(R.id.rb_account_open);
        } else {
            rg_account.check(R.id.rb_account_close);
        }

        rg_account.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_account_open:
                        WriteReadSD.writex("0", "isAccount", Constants.SYSTEM_DIR);
                        break;
                    case R.id.rb_account_close:
                        WriteReadSD.writex("1", "isAccount", Constants.SYSTEM_DIR);
                        break;
                    default:
                        break;
                }
            }

        });

        // Switch "EXPAND_BOX_SCAN" and group "BOX_SCAN", both defaulting to false.
        sw_box_scan = findViewById(R.id.sw_box_scan);
        if (MMKVUtil.decodeBool("EXPAND_BOX_SCAN", false)) {
            sw_box_scan.setChecked(true);
        } else {
            sw_box_scan.setChecked(false);
        }
        sw_box_scan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_BOX_SCAN", true);
                } else {
                    MMKVUtil.encode("EXPAND_BOX_SCAN", false);
                }
            }
        });

        rg_box_scan = findViewById(R.id.rg_box_scan);
        if (MMKVUtil.decodeBool("BOX_SCAN", false)) {
            rg_box_scan.check(R.id.rb_box_scan_open);
        } else {
            rg_box_scan.check(R.id.rb_box_scan_close);
        }

        rg_box_scan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_box_scan_open:
                        MMKVUtil.encode("BOX_SCAN", true);
                        break;
                    case R.id.rb_box_scan_close:
                        MMKVUtil.encode("BOX_SCAN", false);
                        break;
                    default:
                        break;
                }
            }

        });

        // Switch "EXPAND_DISCOUNT_CK" and group "DISCOUNT_CK", both defaulting to false.
        sw_discount_ck = findViewById(R.id.sw_discount_ck);
        if (MMKVUtil.decodeBool("EXPAND_DISCOUNT_CK", false)) {
            sw_discount_ck.setChecked(true);
        } else {
            sw_discount_ck.setChecked(false);
        }
        sw_discount_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_DISCOUNT_CK", true);
                } else {
                    MMKVUtil.encode("EXPAND_DISCOUNT_CK", false);
                }
            }
        });

        rg_discount_ck = findViewById(R.id.rg_discount_ck);
        if (MMKVUtil.decodeBool("DISCOUNT_CK", false)) {
            rg_discount_ck.check(R.id.rb_discount_ck_open);
        } else {
            rg_discount_ck.check(R.id.rb_discount_ck_close);
        }

        rg_discount_ck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_discount_ck_open:
                        MMKVUtil.encode("DISCOUNT_CK", true);
                        break;
                    case R.id.rb_discount_ck_close:
                        MMKVUtil.encode("DISCOUNT_CK", false);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 循环模式
         */
        sw_cycle = findViewById(R.id.sw_cycle);
        if (MMKVUtil.decodeBool("EXPAND_CYCLE", false)) {
            sw_cycle.setChecked(true);
        } else {
            sw_cycle.setChecked(false);
        }
        sw_cycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MMKVUtil.encode("EXPAND_CYCLE", true);
                } else {
                    MMKVUtil.encode("EXPAND_CYCLE", false);
                }
            }
        });

        rg_cycle = findViewById(R.id.rg_cycle);
        // Only "CYCLE_MODE_CK_BAR" selects rb_cycle_ck_bar; the default "CYCLE_MODE_NULL" and any
        // other text select the close button, and closing writes "CYCLE_MODE_NULL" back.
        String cycleMode = MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL");
        if (cycleMode.equals("CYCLE_MODE_CK_BAR")) {
            rg_cycle.check(R.id.rb_cycle_ck_bar);
        } else {
            rg_cycle.check(R.id.rb_cycle_close);
        }

        rg_cycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_cycle_ck_bar:
                        MMKVUtil.encode("CYCLE_MODE", "CYCLE_MODE_CK_BAR");
                        break;
                    case R.id.rb_cycle_close:
                        MMKVUtil.encode("CYCLE_MODE", "CYCLE_MODE_NULL");
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Saves the speech-field position as an int under "SPEAK_ZL_INF", the key read with default 1
     * in initExpandView; unlike zd, it stores through MMKV rather than as text.
     */
    private AdapterView.OnItemSelectedListener speakZlINF = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            Spinner parentSpinner = (Spinner) adapterView;
            String strSelectedMsg = (String) parentSpinner.getItemAtPosition(position);

            MMKVUtil.encode("SPEAK_ZL_INF", position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * NoINV and NoData store "0" for their allow buttons and "1" for the others, the encoding
     * onCreate compares against.
     */
    private RadioGroup.OnCheckedChangeListener NoINV = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.NoINVAollowScan:
                    WriteReadSD.writex("0", "isNoINVScan", Constants.SYSTEM_DIR);
                    break;
                case R.id.NoINVNotScan:
                    WriteReadSD.writex("1", "isNoINVScan", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };
    private RadioGroup.OnCheckedChangeListener NoData = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.NoDataAollowScan:
                    WriteReadSD.writex("0", "isNoDataScan", Constants.SYSTEM_DIR);
                    break;
                case R.id.NoDataNotScan:
                    WriteReadSD.writex("1", "isNoDataScan", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Writes "isSj": R.id.xysj is "0" and R.id.bxsj is "1".
     */
    private RadioGroup.OnCheckedChangeListener sj = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.xysj:
                    WriteReadSD.writex("0", "isSj", Constants.SYSTEM_DIR);
                    break;
                case R.id.bxsj:
                    WriteReadSD.writex("1", "isSj", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * R.id.qs writes "1" and R.id.tj writes "0", matching onCreate, where "0" checks tj.
     */
    private RadioGroup.OnCheckedChangeListener CFSM = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.qs:
                    WriteReadSD.writex("1", "isReScan", Constants.SYSTEM_DIR);
                    break;
                case R.id.tj:
                    WriteReadSD.writex("0", "isReScan", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * R.id.xuck is "0" and R.id.bxck is "1".
     */
    private RadioGroup.OnCheckedChangeListener CK = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.bxck:
                    WriteReadSD.writex("1", "isCK", Constants.SYSTEM_DIR);
                    break;
                case R.id.xuck:
                    WriteReadSD.writex("0", "isCK", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * R.id.srsl is "0" and R.id.mrsl is "1"; when onCreate left both unchecked, the first pick
     * here is what creates a readable value.
     */
    private RadioGroup.OnCheckedChangeListener SL = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.mrsl:
                    WriteReadSD.writex("1", "isNUM", Constants.SYSTEM_DIR);
                    break;
                case R.id.srsl:
                    WriteReadSD.writex("0", "isNUM", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * The only flag with three values: R.id.xudh "0", R.id.bxdh "1", R.id.zddh "2".
     */
    private RadioGroup.OnCheckedChangeListener DH = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.bxdh:
                    WriteReadSD.writex("1", "isDH", Constants.SYSTEM_DIR);
                    break;
                case R.id.xudh:
                    WriteReadSD.writex("0", "isDH", Constants.SYSTEM_DIR);
                    break;
                case R.id.zddh:
                    WriteReadSD.writex("2", "isDH", Constants.SYSTEM_DIR);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * R.id.nyr stores "0" and R.id.nyrsfm stores "1".
     */
    private RadioGroup.OnCheckedChangeListener sjgsListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            switch (group.getCheckedRadioButtonId()) {
                case R.id.nyr:
                    WriteReadSD.writex("0", "SJGS", Constants.SYSTEM_DIR);
                    break;
                case R.id.nyrsfm:
                    WriteReadSD.writex("1", "SJGS", Constants.SYSTEM_DIR);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Back without repeat finishes the screen; menu and volume keys return false so the system
     * still handles them. Every other key, including repeats of a held back key, is consumed and
     * ignored, because super.onKeyDown is not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }

        return true;

    }

    /**
     * Toolbar back button finishes the screen, the same result as a single hardware back press.
     */
    private View.OnClickListener blackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ScanSetting.this.finish();
        }
    };

    /**
     * Binds the limits section. Counters restore text from MMKV with default "40"; the price and
     * quantity labels show stored min and max on two lines; the barcode content spinner and
     * regular expression come last. The edit buttons open dialogs through priceListener,
     * numListener and regularBarListener.
     */
    private void initView() {
        mAmountViewDH = findViewById(R.id.mAmountViewDH);
        mAmountViewDH.setOnAmountChangeListener(amountChangeListener);
        // Here the listener is attached before setNum, the reverse of the other controls; whether
        // restoring fires onAmountChange depends on AmountView.
        mAmountViewDH.setNum(MMKVUtil.decodeString("LIMIT_MAX_DH", "40"));

        mAmountViewCK = findViewById(R.id.mAmountViewCK);
        mAmountViewCK.setOnAmountChangeListener(amountChangeListener);
        mAmountViewCK.setNum(MMKVUtil.decodeString("LIMIT_MAX_CK", "40"));

        mAmountViewGYS = findViewById(R.id.mAmountViewGYS);
        mAmountViewGYS.setOnAmountChangeListener(amountChangeListener);
        mAmountViewGYS.setNum(MMKVUtil.decodeString("LIMIT_MAX_GYS", "40"));

        mAmountViewKH = findViewById(R.id.mAmountViewKH);
        mAmountViewKH.setOnAmountChangeListener(amountChangeListener);
        mAmountViewKH.setNum(MMKVUtil.decodeString("LIMIT_MAX_KH", "40"));


        ibtn_edit_limit_price = findViewById(R.id.ibtn_edit_limit_price);
        ibtn_edit_limit_price.setOnClickListener(priceListener);

        tv_limit_price = findViewById(R.id.tv_limit_price);
        StringBuilder limitPrice = new StringBuilder();
        // Label text is MIN:value, a newline, then MAX:value, with defaults -100000 and 100000
        // formatted by getDecimal04; priceListener's confirm handler rebuilds the same text after
        // saving.
        limitPrice.append(getString(R.string.MIN)).append(":")
                .append(DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000d)))
                .append("\n")
                .append(getString(R.string.MAX)).append(":")
                .append(DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000d)));
        tv_limit_price.setText(limitPrice.toString());

        ibtn_edit_limit_num = findViewById(R.id.ibtn_edit_limit_num);
        ibtn_edit_limit_num.setOnClickListener(numListener);

        tv_limit_num = findViewById(R.id.tv_limit_num);
        StringBuilder limitNum = new StringBuilder();
        // Quantity limits use the same defaults but getDecimal02, pairing with the two-decimal
        // input filter in numListener.
        limitNum.append(getString(R.string.MIN)).append(":")
                .append(DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000d)))
                .append("\n")
                .append(getString(R.string.MAX)).append(":")
                .append(DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000d)));
        tv_limit_num.setText(limitNum.toString());

        ll_regular_bar = findViewById(R.id.ll_regular_bar);
        sp_content_bar = findViewById(R.id.sp_content_bar);
        tv_regular_bar = findViewById(R.id.tv_regular_bar);
        ibtn_edit_regular_bar = findViewById(R.id.ibtn_edit_regular_bar);

        //数据
        contentBarList = new ArrayList<>();//创建集合
        // The order of these five items is the position mapping used by both the restore switch
        // and the selection listener: 0 CONTENT_FREE, 1 CONTENT_NUM, 2 CONTENT_EN, 3
        // CONTENT_NUM_OR_EN, 4 CONTENT_CUSTOM.
        contentBarList.add(getString(R.string.CONTENT_FREE));
        contentBarList.add(getString(R.string.CONTENT_NUM));
        contentBarList.add(getString(R.string.CONTENT_EN));
        contentBarList.add(getString(R.string.CONTENT_NUM_OR_EN));
        contentBarList.add(getString(R.string.CONTENT_CUSTOM));

        //2.声明并实例化适配器
        contentBarAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, contentBarList);
        //3.设置数据适配器下拉框的下拉样式
        contentBarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //4.给Spinner加载数据
        sp_content_bar.setAdapter(contentBarAdapter);

        // Unknown stored text falls to position 0, matching the listener's own default of
        // "CONTENT_FREE".
        String limitContentBar = MMKVUtil.decodeString("LIMIT_CONTENT_BAR", "CONTENT_FREE");
        switch (limitContentBar) {
            case "CONTENT_FREE":
                sp_content_bar.setSelection(0, true);
                break;
            case "CONTENT_NUM":
                sp_content_bar.setSelection(1, true);
                break;
            case "CONTENT_EN":
                sp_content_bar.setSelection(2, true);
                break;
            case "CONTENT_NUM_OR_EN":
                sp_content_bar.setSelection(3, true);
                break;
            case "CONTENT_CUSTOM":
                sp_content_bar.setSelection(4, true);
                break;
            default:
                sp_content_bar.setSelection(0, true);
        }

        // Stores the key string, not the position, so reordering the list means keeping both
        // switches and the list in step.
        sp_content_bar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                switch (position) {
                    case 0:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_FREE");
                        break;
                    case 1:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_NUM");
                        break;
                    case 2:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_EN");
                        break;
                    case 3:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_NUM_OR_EN");
                        break;
                    case 4:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_CUSTOM");
                        break;
                    default:
                        MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_FREE");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Default pattern ^[^"]*$ accepts any text without a double quote; the label shows the
        // stored pattern verbatim.
        String regularBar = MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$");
        tv_regular_bar.setText(regularBar);
        ibtn_edit_regular_bar.setOnClickListener(regularBarListener);

    }

    /**
     * 设置输入框变化监听
     */
    AmountView.OnAmountChangeListener amountChangeListener = new AmountView.OnAmountChangeListener() {
        // Dispatches on the sender's id and stores the amount through getDecimal0 under the key
        // initView restores from; an unknown id writes nothing.
        @Override
        public void onAmountChange(View view, double amount) {
            switch (view.getId()) {
                case R.id.mAmountViewDH:
                    MMKVUtil.encode("LIMIT_MAX_DH", DecimalFormatUtil.getDecimal0(amount));
                    break;
                case R.id.mAmountViewCK:
                    MMKVUtil.encode("LIMIT_MAX_CK", DecimalFormatUtil.getDecimal0(amount));
                    break;
                case R.id.mAmountViewGYS:
                    MMKVUtil.encode("LIMIT_MAX_GYS", DecimalFormatUtil.getDecimal0(amount));
                    break;
                case R.id.mAmountViewKH:
                    MMKVUtil.encode("LIMIT_MAX_KH", DecimalFormatUtil.getDecimal0(amount));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the price-range editor: two signed decimal fields prefilled with the stored min and
     * max, each filtered by a NumInputProcess allowing four decimals. Validation runs in the
     * confirm handler, which keeps the dialog open on any failure.
     */
    View.OnClickListener priceListener = new View.OnClickListener() {
        public void onClick(View v) {
            double min = 0;
            double max = 0;

            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(4, 8, 4, 8);

            TextView tv1 = new TextView(mContext);// 创建TextView组件
            tv1.setTextSize(20);
            tv1.setText(R.string.MIN);// 设置文本信息
            EditText et1 = new EditText(mContext);
            // The same NumInputProcess serves as text watcher, key listener and editor-action
            // listener for its field, so its state fields see all three kinds of event.
            NumInputProcess numSee1 = new NumInputProcess(et1, 4);
            et1.addTextChangedListener(numSee1);
            et1.setOnKeyListener(numSee1);
            et1.setOnEditorActionListener(numSee1);

            et1.setHint("");
            et1.setTextSize(20);
            // Signed and decimal flags let the keypad offer minus and point; the filter then
            // checks where they appear.
            et1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置EditText的输入类型为数字键盘
            min = MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000d);
            // setText runs after the watcher is attached, so the prefilled value passes through
            // the filter too; the decimal limit of 4 pairs with getDecimal04.
            et1.setText(DecimalFormatUtil.getDecimal04(min));

            TextView tv2 = new TextView(mContext);// 创建TextView组件
            tv2.setTextSize(20);
            tv2.setText(R.string.MAX);// 设置文本信息
            EditText et2 = new EditText(mContext);
            NumInputProcess numSee2 = new NumInputProcess(et2, 4);
            et2.addTextChangedListener(numSee2);
            et2.setOnKeyListener(numSee2);
            et2.setOnEditorActionListener(numSee2);

            et2.setHint("");
            et2.setTextSize(20);
            et2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置EditText的输入类型为数字键盘
            max = MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000d);
            et2.setText(DecimalFormatUtil.getDecimal04(max));

            ll.addView(tv1);// 将TextView添加到LinearLayout容器中
            ll.addView(et1);// 将EditText添加到LinearLayout容器中
            ll.addView(tv2);// 将TextView添加到LinearLayout容器中
            ll.addView(et2);// 将EditText添加到LinearLayout容器中

            // Both buttons get null handlers here; the positive one is replaced after show,
            // because getButton returns the button only once the dialog is shown, and a handler
            // set on the button directly does not dismiss the dialog by itself.
            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.MAX_LENGTH_PRICE)// 设置对话框的标题
                    .setView(ll)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .create();

            alertDialog.show();

            if (alertDialog != null) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-blank after trimming; otherwise a toast appears
                        // and the dialog stays open.
                        if (StringUtils.isEmpty(et1.getText().toString().trim()) || StringUtils.isEmpty(et2.getText().toString().trim())) {
                            Toast.makeText(mContext, "不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // A parse failure falls into the catch below and gives the same
                                // out-of-range toast as a range failure.
                                Double min = Double.parseDouble(et1.getText().toString().trim());
                                Double max = Double.parseDouble(et2.getText().toString().trim());

                                // Equal values pass; min 5 and max 3 is rejected with the
                                // range-error toast, while 3 and 3 continues to the range check.
                                if (min > max) {
                                    Toast.makeText(mContext, "数值范围有误", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Both values must pass DecimalFormatUtil.outOfRange before
                                    // either is saved, so a rejected pair leaves both stored
                                    // values unchanged.
                                    if (!(DecimalFormatUtil.outOfRange(min) || DecimalFormatUtil.outOfRange(max))) {
                                        MMKVUtil.encode("LIMIT_MIN_PRICE", min);
                                        MMKVUtil.encode("LIMIT_MAX_PRICE", max);

                                        // The label is rebuilt by reading back from MMKV rather
                                        // than from min and max, so it shows what was stored.
                                        StringBuilder limitPrice = new StringBuilder();
                                        limitPrice.append(getString(R.string.MIN)).append(":")
                                                .append(DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000d)))
                                                .append("\n")
                                                .append(getString(R.string.MAX)).append(":")
                                                .append(DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000d)));
                                        tv_limit_price.setText(limitPrice.toString());

                                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                                        alertDialog.dismiss();
                                    } else {
                                        Toast.makeText(mContext, "数值超出允许范围", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, "数值超出允许范围", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * Same flow as priceListener for "LIMIT_MIN_NUM" and "LIMIT_MAX_NUM", except the filters keep
     * the default of two decimals and values are formatted with getDecimal02.
     */
    View.OnClickListener numListener = new View.OnClickListener() {
        public void onClick(View v) {
            double min = 0;
            double max = 0;

            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(4, 8, 4, 8);

            TextView tv1 = new TextView(mContext);// 创建TextView组件
            tv1.setTextSize(20);
            tv1.setText(R.string.MIN);// 设置文本信息
            EditText et1 = new EditText(mContext);
            // The one-argument constructor leaves xs at 2.
            NumInputProcess numSee1 = new NumInputProcess(et1);
            et1.addTextChangedListener(numSee1);
            et1.setOnKeyListener(numSee1);
            et1.setOnEditorActionListener(numSee1);

            et1.setHint("");
            et1.setTextSize(20);
            et1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置EditText的输入类型为数字键盘
            min = MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000d);
            et1.setText(DecimalFormatUtil.getDecimal02(min));

            TextView tv2 = new TextView(mContext);// 创建TextView组件
            tv2.setTextSize(20);
            tv2.setText(R.string.MAX);// 设置文本信息
            EditText et2 = new EditText(mContext);
            NumInputProcess numSee2 = new NumInputProcess(et2);
            et2.addTextChangedListener(numSee2);
            et2.setOnKeyListener(numSee2);
            et2.setOnEditorActionListener(numSee2);

            et2.setHint("");
            et2.setTextSize(20);
            et2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置EditText的输入类型为数字键盘
            max = MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000d);
            et2.setText(DecimalFormatUtil.getDecimal02(max));

            ll.addView(tv1);// 将TextView添加到LinearLayout容器中
            ll.addView(et1);// 将EditText添加到LinearLayout容器中
            ll.addView(tv2);// 将TextView添加到LinearLayout容器中
            ll.addView(et2);// 将EditText添加到LinearLayout容器中

            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.MAX_LENGTH_NUM)// 设置对话框的标题
                    .setView(ll)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .create();

            alertDialog.show();

            if (alertDialog != null) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isEmpty(et1.getText().toString().trim()) || StringUtils.isEmpty(et2.getText().toString().trim())) {
                            Toast.makeText(mContext, "不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Double min = Double.parseDouble(et1.getText().toString().trim());
                                Double max = Double.parseDouble(et2.getText().toString().trim());

                                if (min > max) {
                                    Toast.makeText(mContext, "数值范围有误", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!(DecimalFormatUtil.outOfRange(min) || DecimalFormatUtil.outOfRange(max))) {
                                        // Saved only after the same blank, order and range checks
                                        // as the price dialog.
                                        MMKVUtil.encode("LIMIT_MIN_NUM", min);
                                        MMKVUtil.encode("LIMIT_MAX_NUM", max);

                                        StringBuilder limitNum = new StringBuilder();
                                        limitNum.append(getString(R.string.MIN)).append(":")
                                                .append(DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000d)))
                                                .append("\n")
                                                .append(getString(R.string.MAX)).append(":")
                                                .append(DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000d)));
                                        tv_limit_num.setText(limitNum.toString());

                                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                                        alertDialog.dismiss();
                                    } else {
                                        Toast.makeText(mContext, "数值超出允许范围", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, "数值超出允许范围", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * 编辑条码正则表达式
     */
    View.OnClickListener regularBarListener = new View.OnClickListener() {

        // Edits the barcode regular expression in a plain text field with no input filter. Any
        // non-blank trimmed text is stored and shown; the pattern is not compiled or tested here,
        // so readers of "REGULAR_BAR" receive it as entered.
        @Override
        public void onClick(View v) {

            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(4, 8, 4, 8);

            TextView tv1 = new TextView(mContext);// 创建TextView组件
            tv1.setTextSize(16);
            tv1.setText(R.string.REGULAR_DIALOG_MESSAGE);// 设置文本信息
            tv1.setPadding(0, 8, 0, 8);
            EditText et1 = new EditText(mContext);

            et1.setHint("");
            et1.setTextSize(20);
            et1.setText(MMKVUtil.decodeString("REGULAR_BAR", "^[^\\\"]*$"));

            ll.addView(tv1);// 将TextView添加到LinearLayout容器中
            ll.addView(et1);// 将EditText添加到LinearLayout容器中

            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.REGULAR_BAR)// 设置对话框的标题
                    .setView(ll)
                    .setNegativeButton(R.string.sys_cancel, null)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .create();

            alertDialog.show();

            if (alertDialog != null) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank input keeps the dialog open with a toast; surrounding whitespace
                        // is trimmed before saving and before updating the label.
                        if (StringUtils.isEmpty(et1.getText().toString().trim())) {
                            Toast.makeText(mContext, "不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            MMKVUtil.encode("REGULAR_BAR", et1.getText().toString().trim());
                            tv_regular_bar.setText(et1.getText().toString().trim());

                            alertDialog.dismiss();
                        }
                    }
                });
            }

        }
    };

    /**
     * Besides saving "CODE_MODE", passes the new mode to SysApplication, so the application object
     * is updated at the moment of change as well as the stored key.
     */
    private RadioGroup.OnCheckedChangeListener codeModeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_code_mode_auto:
                    MMKVUtil.encode("CODE_MODE", "CODE_MODE_AUTO");
                    SysApplication.getInstance().setCodeMode("CODE_MODE_AUTO");
                    break;
                case R.id.rb_code_mode_base64:
                    MMKVUtil.encode("CODE_MODE", "CODE_MODE_BASE64");
                    SysApplication.getInstance().setCodeMode("CODE_MODE_BASE64");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Input filter for one EditText through three interfaces. beforeTextChanged records the old
     * text and the prefix before the edit, onTextChanged records a single typed character, and
     * afterTextChanged checks the whole new text, replacing it with that prefix when it breaks the
     * rules: digits plus CR or LF, an optional leading minus, one point not first and not right
     * after the minus, and at most xs characters after the point. Enter, Next and Done are
     * consumed.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        /**
         * Maximum characters allowed after the point; 2 unless the second constructor sets it.
         */
        private int xs = 2;
        private int zs;
        private EditText view;

        /**
         * Rejects a view that is not a TextView with ClassCastException, then keeps it as the
         * EditText to inspect and rewrite.
         */
        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
            this.xs = xs;

        }

        /**
         * Per-edit state: set by beforeTextChanged and onTextChanged, then read by
         * afterTextChanged for the same edit.
         */
        String OldNum = "";
        String input;
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        String EnterFlag;
        String isNumERR;
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // input is cleared on every change and set only when exactly one character was
            // inserted without replacing anything; pasting, replacing or deleting leaves it empty.
            input = "";
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start
                        + count);
            Log.e("出库数量输入的内容", input);
        }

        /**
         * DeleteFlag 0 marks an edit that only removed characters, which afterTextChanged lets
         * through unchecked.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            DeleteFlag = 1;
            if (count > 0 && after == 0)
                DeleteFlag = 0;

            // NoChange keeps the text before the edit position; typing 5 at the end of 12.34 gives
            // start 5 and NoChange 12.34, the text restored if the result is rejected.
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Pure deletions skip validation, which also ends the nested call made when the text
            // is reset to empty.
            if (DeleteFlag == 0) return;

            NowNum = view.getText().toString();
            len = NowNum.length();

            // Moves the cursor to the end on each checked change, including the nested call caused
            // by a reset, so after a rejection the cursor sits after the restored prefix.
            view.setSelection(len);

            isNumERR = "N";
            // Index of the first point, or -1 when there is none; a point in first place is
            // rejected outright, so the loop can safely read the character before a point.
            PointIndex = NowNum.indexOf(".");

            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n"))
                EnterFlag = "Y";

            if (PointIndex == 0)
                isNumERR = "Y";
            else
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Allowed characters are digits 48 to 57, point 46, minus 45, CR 13 and LF 10;
                    // anything else rejects the text.
                    if ((charnum < 48 || charnum > 57) && (charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10)) {
                        isNumERR = "Y";
                        break;
                    }
                    if (charnum == 46) {
                        // A point other than the first one, or a point directly after the minus,
                        // is rejected; -.5 fails at index 1.
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        // A minus is allowed only at index 0, so 5-2 is rejected.
                        if (charnum == 45 && i != 0) {
                            isNumERR = "Y";
                            break;
                        }
                        // 末尾的回车换行视为确认输入，其余字符检查小数位数
                        if ((charnum == 13 || charnum == 10) && i == len - 1) {
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && len - PointIndex - 1 > xs) {
                            isNumERR = "Y";
                            break;
                        }
                    }
                }

            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR
                    + "  EnterFlag:" + EnterFlag);

            // A rejected text is replaced by the trimmed prefix, which drops the edit and
            // everything after it; setText re-enters this watcher, which checks the prefix in
            // turn.
            if (isNumERR.equals("Y"))
                view.setText(NoChange.trim());
            else if (EnterFlag.equals("Y")) {
                // On Enter, a field emptied by the edit gets its previous text back, and a field
                // that was already empty is cleared and left.
                if (OldNum.length() > 0 && NowNum.trim().length() == 0)
                    view.setText(OldNum.trim());
                else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }

                view.getText().toString().trim().isEmpty();
            }

        }

        /**
         * Consumes both the down and up events of the Enter key, so neither reaches the EditText's
         * default handling.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    return true;
                else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i(TAG, "onKey:ACTION_DOWN");
                    view.getText().toString().trim().isEmpty();

                    return true;
                }
            }

            return false;
        }

        /**
         * Next and Done are reported as handled, so the keyboard's default focus move or close
         * does not happen; other actions pass through.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i(TAG, "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "onEditorAction：in");
                view.getText().toString().trim().isEmpty();
                return true;
            }
            return false;
        }
    }


}
