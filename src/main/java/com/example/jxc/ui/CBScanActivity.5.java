package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.db.RKDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.CutUtil;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.LimitMaxUtil;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.RegexUtil;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.SystemTTS;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Scan screen that validates the scanned big-pack and small-pack barcodes, the quantity
 * and the warehouse fields, and runs the barcode lookup.
 */
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback,
        PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback
{
    private Context mContext;

    private ServerStateFragment serverStateFragment;

    private TabHost tabHost;
    private EditText et_big_bar, et_barcode, et_num, et_ck1, et_ck2, et_dh;
    private TextView tv_cut, tv_dis, tv_yrNum, tv_kcNum;
    private ToggleButton btn_hide;
    private ImageView iv_zl;
    private DrawerLayout mDrawerLayout;

    private String ck1String = "", ck2String = "", dhString = "";
    private String bigBarString = "", barString = "", barAllString = "";
    private String rkNum = "";
    private String isReScan = "", isNUM = "", isWSXZ = "", WS_MAX = "", WS_MINI = "", isLocal = "";
    private String isCUT = "";
    private String LIMIT_CONTENT_BAR = "", REGULAR_BAR = "";
    private boolean ignoreNumRange = false;
    private boolean isSolveBarcode;        // 是否已经处理了条码
    private boolean isNoData = false;        // 是否查出结果
    private Timer timer;
    private TimerTask task;
    Handler myHandler;

    /**
     * Checks run in a fixed order and stop at the first failure, which returns false: big-pack
     * barcode, small-pack barcode, length limits, content limits, cut rule, both warehouses, then
     * the lengths of the order number and the warehouses. The barcode, warehouse and order-number
     * fields are only updated once the checks before them have passed.
     */
    private boolean checkParameter()
    {
        if (!et_big_bar.getText().toString().trim().equals(""))
        {
            bigBarString = et_big_bar.getText().toString().trim();
            if (!et_barcode.getText().toString().trim().equals(""))
            {
                // When isCUT is "0", the full scan is kept in barAllString and only the cut part
                // in barString. Every later check and the query use barString.
                if (isCUT.equals("0"))
                {
                    barAllString = et_barcode.getText().toString().trim();
                    barString = CutUtil.getBar(barAllString);
                } else
                {
                    barString = et_barcode.getText().toString().trim();
                }

                // The image tags are cleared before any check, so an image from the previous
                // barcode is dropped even if this scan is rejected.
                iv_zl.setTag(R.id.tag_image, null);
                iv_zl.setTag(R.id.tag_image_bar, null);
                if (isWSXZ.equals("0"))
                {
                    // When isWSXZ is "0", WS_MINI and WS_MAX must hold integers, or parseInt
                    // throws. The limits are inclusive: with 8 and 13, a 13-character code passes
                    // and a 14-character one fails.
                    if (bigBarString.length() < Integer.parseInt(WS_MINI) || bigBarString.length() > Integer.parseInt(WS_MAX))
                    {
                        // The rejected code is moved into the hint, so it stays visible while the
                        // field is emptied for the next scan.
                        et_big_bar.setHint(et_big_bar.getText().toString().trim());
                        et_big_bar.setText("");
                        et_big_bar.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                        MainActivity.playBarLenght(mContext);
                        tv_dis.setText("大包条码位数不对！");
                        return false;
                    }
                }
                if (isWSXZ.equals("0"))
                {
                    if (isCUT.equals("0"))
                    {
                        // With cutting on, the length limit applies to the full scan, not the cut
                        // result.
                        if (barAllString.length() < Integer.parseInt(WS_MINI) || barAllString.length() > Integer.parseInt(WS_MAX))
                        {
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                            Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                            MainActivity.playBarLenght(mContext);
                            tv_dis.setText("小包条码位数不对！");
                            return false;
                        }
                    } else
                    {
                        if (barString.length() < Integer.parseInt(WS_MINI) || barString.length() > Integer.parseInt(WS_MAX))
                        {
                            et_barcode.setHint(et_barcode.getText().toString().trim());
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                            Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
                            MainActivity.playBarLenght(mContext);
                            tv_dis.setText("小包条码位数不对！");
                            return false;
                        }
                    }
                }
                // 检查条码内容限制
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, bigBarString))
                {
                    et_big_bar.setHint(et_big_bar.getText().toString().trim());
                    et_big_bar.setText("");
                    et_big_bar.requestFocus();

                    StringBuffer tip = new StringBuffer();
                    tip.append("条码录入限制：");
                    switch (LIMIT_CONTENT_BAR)
                    {
                        case "CONTENT_NUM":
                            tip.append(getString(R.string.CONTENT_NUM));
                            break;
                        case "CONTENT_EN":
                            tip.append(getString(R.string.CONTENT_EN));
                            break;
                        case "CONTENT_NUM_OR_EN":
                            tip.append(getString(R.string.CONTENT_NUM_OR_EN));
                            break;
                        case "CONTENT_CUSTOM":
                            tip.append(getString(R.string.CONTENT_CUSTOM));
                            tip.append("\n" + REGULAR_BAR);
                            break;
                    }
                    tip.append("\n");

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(4, 4, 4, 4);
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(20);
                    tv.setText(tip.toString());
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

                    ll.addView(tv);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
                if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, barString))
                {
                    et_barcode.setHint(et_barcode.getText().toString().trim());
                    et_barcode.setText("");
                    et_barcode.requestFocus();

                    StringBuffer tip = new StringBuffer();
                    tip.append("条码录入限制：");
                    switch (LIMIT_CONTENT_BAR)
                    {
                        case "CONTENT_NUM":
                            tip.append(getString(R.string.CONTENT_NUM));
                            break;
                        case "CONTENT_EN":
                            tip.append(getString(R.string.CONTENT_EN));
                            break;
                        case "CONTENT_NUM_OR_EN":
                            tip.append(getString(R.string.CONTENT_NUM_OR_EN));
                            break;
                        case "CONTENT_CUSTOM":
                            tip.append(getString(R.string.CONTENT_CUSTOM));
                            tip.append("\n" + REGULAR_BAR);
                            break;
                    }
                    tip.append("\n");

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(4, 4, 4, 4);
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(20);
                    tv.setText(tip.toString());
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

                    ll.addView(tv);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.sys_prompt)
                            .setIcon(R.drawable.login_error_icon)
                            .setView(ll)
                            .setPositiveButton(R.string.sys_confirm, null)
                            .show();
                    MainActivity.playError(mContext);
                    return false;
                }
                if (isCUT.equals("0"))
                {
                    // The cut rule must accept the full scan. Only then is the cut preview shown.
                    if (!CutUtil.isOK(barAllString))
                    {
                        et_barcode.setHint(et_barcode.getText().toString().trim());
                        et_barcode.setText("");
                        et_barcode.requestFocus();
                        Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
                        tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
                        MainActivity.playError(mContext);
                        return false;
                    }
                    tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
                }

                // 仓库&单号检查
                if (et_ck1.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(mContext, "调出仓库不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                ck1String = et_ck1.getText().toString().trim();
                if (et_ck2.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(mContext, "调入仓库不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                ck2String = et_ck2.getText().toString().trim();
                if (et_dh.getText().toString().trim().length() == 0)
                {
                    // An empty order number defaults to "DH001" and is written back into the
                    // field, so the next scan reuses it.
                    dhString = "DH001";
                    et_dh.setText("DH001");
                } else
                {
                    dhString = et_dh.getText().toString().trim();
                }
                // The length limits are checked only after all fields are filled. The error sound
                // plays at once. The toast and focus are posted 500 ms later, and focus moves only
                // if the field is enabled.
                if (dhString.length() > LimitMaxUtil.getDH())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_dh.isEnabled())
                            {
                                et_dh.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
                if (ck1String.length() > LimitMaxUtil.getCK())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_ck1.isEnabled())
                            {
                                et_ck1.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
                if (ck2String.length() > LimitMaxUtil.getCK())
                {
                    MainActivity.playError(mContext);
                    myHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (et_ck2.isEnabled())
                            {
                                et_ck2.requestFocus();
                            }
                            Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err), Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    return false;
                }
            } else
            {
                Toast.makeText(mContext, getString(R.string.unpack_state_enter_barcode), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else
        {
            Toast.makeText(mContext, getString(R.string.unpack_state_enter_big_barcode), Toast.LENGTH_SHORT).show();
            MainActivity.playError(mContext);
            et_big_bar.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Rejects a quantity that parses but is outside the allowed range. Text that fails to parse is
     * only logged and passes. From solveCB, checkNoINVScan has already parsed the same text.
     */
    private boolean checkNumber()
    {
        final Double num;
        try
        {
            num = Double.parseDouble(et_num.getText().toString().trim());

            if (DecimalFormatUtil.outOfRange(num))
            {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.login_error_icon)
                        .setTitle(R.string.SYS)
                        .setMessage(R.string.scan_dialog_num_too_big)
                        .setPositiveButton(R.string.S, null)
                        .create().show();
                MainActivity.playError(mContext);
                et_num.requestFocus();
                return false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Both the stock count and the quantity must parse as numbers. An empty or blank value fails,
     * because parseDouble throws on it.
     */
    private boolean checkNoINVScan(String invStr, String numStr)
    {
        try
        {

            Double.parseDouble(invStr);
            Double.parseDouble(numStr);

        } catch (Exception e)
        {
            e.printStackTrace();
            MainActivity.playImputNum(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.SYS)
                    .setMessage(R.string.scan_dialog_kctx_stock_or_num_error)
                    .setPositiveButton(R.string.S, null)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Validates the scanned fields and sends the lookup. Counts are reset to "0" before
     * validation, so a rejected scan never shows figures from the previous one.
     */
    private void solveBarcode()
    {
        tabHost.setCurrentTab(0);
        tv_yrNum.setText("0");
        tv_kcNum.setText("0");
        setQueryDataMode(isLocal);
        tv_dis.setText("");

        if (!checkParameter())
        {
            btn_hide.setChecked(true);
            return;
        }
        et_barcode.requestFocus();
        et_barcode.selectAll();
        // Set only after validation passes.
        isSolveBarcode = true;
        // 语音播报
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))
        {
            JBZL jbzl = new ZLDao(mContext).query(barString);
            if (jbzl != null)
            {
                String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
                if (!StringUtils.isEmpty(speakStr))
                {
                    speak(speakStr);
                }
            } else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0)
            {
                speak(barString);
            }
        }
        String bufString;
        // Fields are joined with "□", with the literal "YK" between the two warehouses. For
        // example, "A1", "01", "02" and "DH001" give "QUERY□A1□01□YK□02□DH001".
        bufString = "QUERY□" + barString + "□" + ck1String + "□YK□" + ck2String + "□" + dhString;
        // Cleared before dispatch, so the reply for this query sets it fresh.
        isNoData = false;
        // "0" is handled through handler message 9 without sending bufString. "2" sends with true.
        // "1" and any other value send with false.
        if (isLocal.equals("0"))
        {
            myHandler.sendEmptyMessage(9);
        } else if (isLocal.equals("1"))
        {
            serverStateFragment.send(bufString, false);
        } else if (isLocal.equals("2"))
        {
            serverStateFragment.send(bufString, true);
        } else
        {
            serverStateFragment.send(bufString, false);
        }
    }

    /**
     * Runs the repeat-scan check, then either records right away or moves focus to the quantity,
     * depending on isNUM.
     */
    private void solveCB()
    {
        // Reset on every call, so a range override from an earlier scan never carries over.
        ignoreNumRange = false;
        Log.i("CBScanActivity", "ignoreNumRange:" + ignoreNumRange);
        // 检查重扫
        String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
        String modeTip = "";
        // An unknown mode leaves the dialog message empty, but the mode is still passed to the
        // duplicate check.
        switch (mode)
        {
            case "RESCAN_MODE_LOCAL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
                break;
            case "RESCAN_MODE_DAY":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
                break;
            case "RESCAN_MODE_ALL":
                modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
                break;
            default:
                break;
        }
        RKDao rkDao = new RKDao(mContext);
        // Duplicate detection runs only when isReScan is "1". It keys on the cut barcode, the
        // order number and the destination warehouse.
        if (isReScan.equals("1") && rkDao.checkDuplicate(barString, dhString, ck2String, MMKVUtil.decodeBool("RESCAN_ALL", false), mode))
        {
            MainActivity.playRepeat(mContext);
            new AlertDialog.Builder(mContext)
                    .setIcon(R.drawable.login_error_icon)
                    .setTitle(R.string.SYS)
                    .setMessage(modeTip)
                    .setPositiveButton(R.string.S, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Both listeners clear the field, so closing the dialog by back or outside
                        // touch behaves like the button.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.i("CBScanActivity", "dialogDuplicate onCancel");
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.i("CBScanActivity", "dialogDuplicate onDismiss");
                            et_barcode.setText("");
                            et_barcode.requestFocus();
                        }
                    })
                    .create().show();

            // The field is also cleared right away, behind the dialog, with the repeated code kept
            // as the hint.
            et_barcode.setHint(et_barcode.getText().toString().trim());
            et_barcode.setText("");
            et_barcode.requestFocus();
        } else
        {
            MMKVUtil.decodeBool("UNPACK_AUTO", false);

            if (isNUM.equals("1"))
            {
                // In quantity mode, the typed quantity is recorded at once, provided both numbers
                // parse and are in range.
                if (checkNoINVScan(tv_kcNum.getText().toString().trim(), et_num.getText().toString().trim()))
                {
                    rkNum = et_num.getText().toString().trim();
                    if (checkNumber())
                    {
                        CB();
                    }
                }
            } else
            {
                // Otherwise focus goes to the quantity for manual entry. It is prefilled with "1"
                // unless UNPACK_AUTO is on.
                if (!MMKVUtil.decodeBool("UNPACK_AUTO", false))
                {
                    et_num.setText("1");
                }
                et_num.requestFocus();
                et_num.selectAll();
            }

        }
    }


    @Override
    protected void onDestroy()
    {
        // The timer and task are cancelled and nulled so no scheduled work runs after the activity
        // is gone.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        // The order number is saved under "CBDH" before super.onDestroy while the view still
        // exists.
        SPUtil.putAndApply(mContext, "CBDH", et_dh.getText().toString().trim());

        // Speech is released only when the expanded speech option is on.
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
        {
            SystemTTS.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press acts, and held-key repeats are consumed. An open right drawer
        // is closed first, and a second press finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            // 监听后退按钮
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer)))
            {
                mDrawerLayout.closeDrawers();
                return true;
            } else
            {
                finish(); // 退出activity
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // 监听菜单按钮
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return false;
        }
        // Every other key is consumed here and never reaches super.onKeyDown.
        return true;
    }

}
