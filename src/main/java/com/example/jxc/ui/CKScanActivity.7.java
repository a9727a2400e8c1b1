package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;

import org.apache.commons.lang.StringUtils;

/**
 * Scan screen that reacts to scale, printer, server, detail-list and dialog callbacks, and shows
 * server item replies through calibration.
 */
public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback,
        EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback {

    private ImageView iv_zl;
    private EditText et_barcode, et_dh, et_sj, et_num;
    /**
     * One display flag per item field of a talkNew reply, indexed by field index minus 3.
     */
    private boolean[] cmdNums;

    private ImageButton ibtn_dh;

    private TextView tv_dis, tv_yrNum, tv_kcNum;

    private ScrollView sv_info;
    private ToggleButton btn_hide;
    private TabHost tabHost;
    private Button btn_send;

    private ScaleStateFragment scaleStateFragment;
    private PrintStateFragment printStateFragment;
    private TabMXFragment tabMXFragment;

    private Context mContext;

    private String userName, androidID = "", isDH = "";
    /**
     * Field labels, indexed by field index minus 2. tatial[0] labels the barcode on the no-data
     * screen.
     */
    private String[] tatial = null;
    private String dhString = "", barString = "";
    /**
     * These flags are compared as strings such as "0" and "2", not as numbers.
     */
    private String isScale = "",isLocal="",isCUT = "",isXSTP = "0";
    private int pictrueIndex = Constants.DefaultPicIndex;

    private String yh_amount="";
    private boolean yh_click=false;


    @Override
    public void printResult(int what, String msg) {
        switch (what) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setPositiveButton( R.string.NOPRINT,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case 3:
                btn_hide.setChecked(true);
                // With isDH "2", clicking ibtn_dh after a print gives a new invoice, unless
                // REFRESH_AFTER_PRINT is stored as false. In that case the detail tab is shown
                // instead. Any other isDH returns focus to the invoice field.
                if (isDH.trim().equals("2")) {
                    if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {//如果是打印后刷新
                        ibtn_dh.performClick();
                        msg += "\n" + getString(R.string.scan_state_invoice_refreshed);
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        et_barcode.requestFocus();
                        et_barcode.setFocusableInTouchMode(true);
                        et_barcode.selectAll();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        tabHost.setCurrentTab(1);
                    }
                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;

        }
    }

    @Override
    public void scaleResult(int what, String msg) {
        switch (what) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Scale readings overwrite the quantity only when isScale is "0".
                if (isScale.equals("0")) {
                    et_num.setText(msg);
                }
                break;
        }
    }

    @Override
    public void tabMxResult(int what, String msg) {
        switch (what) {
            case 1:
                yh_amount=msg;
                // The total also arrives on ordinary refreshes. The dialog opens only if yh_click
                // was set first, and the flag is cleared so the next total does not reopen it.
                if(yh_click){
                    solveYH(msg);
                    yh_click=false;
                }
                break;
        }
    }

    //计算优惠
    private void solveYH(final String msg){
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView textView1 = new TextView(mContext);
        textView1.setTextSize(20);
        textView1.setGravity(Gravity.CENTER);
        textView1.setText("总计："+msg+"\n"+"请输入折扣率(0-100)%\n");
        final TextView textView2 = new TextView(mContext);
        textView2.setTextSize(20);
        textView2.setTextColor(getResources().getColor(R.color.accent));
        textView2.setGravity(Gravity.CENTER);
        textView2.setText("\n");

        final EditText editText = new EditText(mContext);
        editText.setHint("");
        editText.setTextSize(20);
        editText.setGravity(Gravity.CENTER);
        // The signed flag lets "-" be typed, so negative rates reach the range check.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    int abs = Integer.parseInt(editText.getText().toString().trim());

                    if(abs<0||abs>100){
                        textView2.setText("\n优惠：0");
                        return;
                    }

                    String yh_sj="";
                    // The discount is the part of the total not kept: (100 - rate)% of msg, shown
                    // negative. A total of 200 with rate 85 gives -(15 * 200 / 100) = -30,
                    // formatted by getDecimal4. A rate outside 0-100, or anything unparsable,
                    // shows 0.
                    yh_sj = "-"+ DecimalFormatUtil.getDecimal4((100-abs)*Double.parseDouble(msg)/100);
                    textView2.setText("\n优惠："+yh_sj);
                }catch (Exception e){
                    e.printStackTrace();
                    textView2.setText("\n优惠：0");
                }
            }
        });
        linearLayout.addView(textView1);
        linearLayout.addView(editText);
        linearLayout.addView(textView2);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon)
                .setCancelable(false).setTitle("优惠").setView(linearLayout)
                .setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm,null).create();
        dialog.show();
        //自定义 PositiveButton
        if(dialog!=null){
            // The positive button gets its own listener after show(), because getButton only
            // returns the button once the dialog is shown. This listener does not dismiss, so the
            // dialog stays open on empty or out-of-range input and closes only on success.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(StringUtils.isEmpty(editText.getText().toString().trim())){
                        Toast.makeText(mContext, "请输入折扣率！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try{
                        int abs = Integer.parseInt(editText.getText().toString().trim());

                        if(abs<0||abs>100){
                            Toast.makeText(mContext, "请输入正确的折扣率 0-100 ！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String yh_sj="";
                        // This is the same formula as the preview. The negative amount becomes the
                        // price with quantity 1, and btn_send adds it as one detail line.
                        yh_sj = "-"+ DecimalFormatUtil.getDecimal4((100-abs)*Double.parseDouble(msg)/100);
                        //赋值优惠金额，数量为1
                        et_sj.setText(yh_sj);
                        et_num.setText("1");

                        //点击添加到明细里
                        btn_send.performClick();

                        // The tab switch is posted 200 ms later rather than done inside the click.
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabHost.setCurrentTab(1);
                            }
                        }, 200);

                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(mContext, "请输入正确的折扣率 0-100 ！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Focus is requested 200 ms after show() so the keyboard targets the rate field.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            }, 200);
        }
    }


    //当称开始时，停止打印的线程
    @Override
    public void scaleStopOthers() {
        //停止打印的线程
        if (printStateFragment != null) {
            // Scale and printer threads do not run together: starting the scale stops printing,
            // and printStopOthers does the reverse. The fragment fields may still be null.
            printStateFragment.stopPrintRunnable();
        }
    }

    //当打印开始时，停止称的线程
    @Override
    public void printStopOthers() {
        //停止称的线程
        if (scaleStateFragment != null) {
            scaleStateFragment.stopScaleRunnable();
        }
    }

    //购物明细编辑后的操作
    @Override
    public void editMxResult(int what, String msg) {
        switch (what) {
            case 1:
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
            // Case 1 has no break on purpose. After the delete toast it falls through to case 0
            // and reloads the detail list for the invoice number now in et_dh.
            case 0:
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                myHandler.sendEmptyMessage(0);
                break;
        }

    }

    //数据处理
    private boolean isNoData;
    Handler myHandler;

    /**
     * Returns false only when a header is in msg but not in its data part, or when parsing throws.
     * Every other path returns true, including a msg with neither header.
     */
    private boolean calibration(String msg) {
        //定义通讯协议
        String talk = "talk" + "□" + androidID + "□" + barString;
        String talkNew = "talkNew" + "□" + androidID + "□" + barString;
        iv_zl.setTag(R.id.tag_image_bar, barString);
        // Both formats must echo this device's androidID and the scanned barcode. talkNew fields
        // are split by "□", talk fields by ",".
        if (SYS.indexofString(msg, talkNew)) {
            //格式：数据■校验码
            String[] abc = SYS.splitString(msg, "■");
            if (SYS.indexofString(abc[0].trim(), talkNew)) {
                try {
                    // The reply is "data■checksum", and the checksum must equal crc_r over the GBK
                    // bytes of the data part, taken mod 99. For example, a CRC of 1234 must arrive
                    // as 46. No field reaches the screen unless it matches.
                    int crc_c = SYS.crc_r(abc[0].getBytes("GBK"), abc[0].getBytes("GBK").length) % 99;
                    if (crc_c == Integer.parseInt(abc[1].trim())) {
                        String[] tatial_info = SYS.splitString(abc[0], "□");
                        // "无--" in the first item field means there is no item data. Stock is then
                        // at [4] and the tv_yrNum value at [5]. With isLocal "2" only the barcode
                        // and a no-info line are shown; otherwise the offline data is searched.
                        if (tatial_info[3].equals("无--")) {
                            tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[4].trim())));
                            tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[5].trim())));
                            setYRNumKCNum(false);
                            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                            if(isLocal.equals("2"))//没有资料，但有库存
                            {
                                tv_dis.setText("");
                                setState(getString(R.string.scan_state_online_data));
                                isNoData = true;
                                tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                                sv_info.scrollTo(0, 0);//每次显示的都是第一条
                            }
                            else{
                                Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();//在线查无此商品，改查离线数据
                                setState(getString(R.string.scan_state_offline_data));
                                searchINF(barString);
                                searchSJ(dhString,barString);
                            }

                            return true;
                        }
                        tv_dis.setText("");
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        // Item fields run from index 3 up to length-4. Stock is read from length-3
                        // and the tv_yrNum value from length-2. Field i uses label tatial[i-2] and
                        // flag cmdNums[i-3]; "(null)" is shown blank.
                        for (int i = 3; i < tatial_info.length - 3; i++) {
                            Log.e("cmdNums", cmdNums[i - 3] + "");
                            if(cmdNums[i-3]&&!userName.equals("01")){//01可显示全部项
                                tv_dis.append(" " + tatial[i - 2] + ":" + (tatial_info[i].equals("(null)") ? "" : tatial_info[i]) + "\n");
                            }else{
                                if (userName.equals("01")) {
                                    tv_dis.append(" " + tatial[i - 2] + ":" + (tatial_info[i].equals("(null)") ? "" : tatial_info[i]) + "\n");
                                }
                            }
                            // The field whose label index equals pictrueIndex holds the picture
                            // file name. The tag is set only if PicFileCheck finds that file in
                            // PICTURE_DIR.
                            if (pictrueIndex == i - 2) {
                                String picturePath = tatial_info[i].equals("(null)") ? "" : tatial_info[i];
                                Log.i("CKScanActivity", "picturePath:" + picturePath);

                                String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                                if (picname.length() > 0) {
                                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                                } else {
                                    Log.d("CKScanActivity", "产品图片不存在本机中：" + picturePath);
                                }
                            } else {
                                Log.d("CKScanActivity", "产品资料中不包含图片");
                            }
                        }
                        sv_info.scrollTo(0, 0);//每次显示的都是第一条
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[tatial_info.length - 3])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tatial_info[tatial_info.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // This runs on every path, including the no-data return and exceptions. With
                    // isXSTP "0" it loads the tagged picture, or the default image when no tag is
                    // set.
                    if (isXSTP.equals("0")) {
                        if (iv_zl.getTag(R.id.tag_image) == null) {//查不到图片时，显示默认图片
                            iv_zl.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_zl.setImageResource(R.drawable.about);
                                }
                            });

                        } else {
                            Log.d("CKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                            ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                        }
                    }
                }
            } else {
                return false;
            }
        } else if (SYS.indexofString(msg, talk)) {
            String[] abc = SYS.splitString(msg.trim(), "■");
            if (SYS.indexofString(abc[0].trim(), talk)) {
                try {
                    int crc_c = SYS.crc_r(abc[0].getBytes("GBK"), abc[0].getBytes("GBK").length) % 99;
                    if (crc_c == Integer.parseInt(abc[1].trim())) {
                        String[] abc2 = SYS.splitString(abc[0], ",");
                        // abc2[0] is the header, and label,value pairs start at index 1. "无--" as
                        // the first label means there is no item; stock is then at [3] and the
                        // tv_yrNum value at [5].
                        if (abc2[1].equals("无--")) {
                            tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[3].trim())));
                            tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[5].trim())));
                            setYRNumKCNum(false);
                            speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存

                            if(isLocal.equals("2"))//没有资料，但有库存
                            {
                                tv_dis.setText("");
                                setState(getString(R.string.scan_state_online_data));
                                isNoData = true;
                                tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                                tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                                sv_info.scrollTo(0, 0);//每次显示的都是第一条
                            }
                            else{
                                Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();//在线查无此商品，改查离线数据
                                setState(getString(R.string.scan_state_offline_data));
                                searchINF(barString);
                                searchSJ(dhString,barString);
                            }


                            return true;
                        }
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" 条码:" + barString + "\n");
                        // Pairs stop before the last five entries. Stock is read from length-4 and
                        // the tv_yrNum value from length-2.
                        for (int i = 1; i < abc2.length - 5; i += 2) {
                            tv_dis.append(" " + abc2[i] + ":" + abc2[i + 1] + "\n");

                        }

                        isCUT.equals("0");
                        //因查询资料里有 多种价格   如：促销价,成本价
                        for (int i = 1; i < abc2.length - 5; i += 2) {
                            if (abc2[i].indexOf("售价") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            } else if (abc2[i].indexOf("售價") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            } else if (abc2[i].indexOf("Selling Price") > -1) {
                                et_sj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(abc2[i + 1])));
                                break;
                            }
                        }
                        sv_info.scrollTo(0, 0);//每次显示的都是第一条
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[abc2.length - 4])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(abc2[abc2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);//播报库存
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // searchPic runs on every talk path, including the no-data return and
                    // exceptions.
                    searchPic(barString);
                }
            } else {
                return false;
            }
        }

        return true;
    }

}
