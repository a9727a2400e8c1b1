package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback,
        EditDHImageDialog.EditDHImageCallback {

    private String androidID = "", userName;
    private Context mContext;
    private String[] tatial = null;
    private String dhString = "";
    private String barString = "";
    private String isDH = "";
    private String isXSTP = "0";
    private String isLocal = "";
    private int pictrueIndex = Constants.DefaultPicIndex;
    private boolean isNoData;

    private TextView tv_kcNum, tv_yrNum, tv_dis;
    private ScrollView sv_info;
    private EditText et_dh, et_barcode;
    private TabHost tabHost;
    private ToggleButton btn_hide;
    private ImageView iv_zl;
    private ImageButton ibtn_dh;

    private boolean[] cmdNums;
    private TextView tv_state;
    private TextView tv_query_data;
    private TabMXFragment tabMXFragment;

    @Override
    public void printResult(int msgID, String msg) {
        // 1 shows a short toast, 2 a dialog with only a dismiss button, 3 handles a finished
        // print; other ids are ignored.
        switch (msgID) {
            case 1:
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                new AlertDialog.Builder(mContext).setTitle(R.string.SYS)
                        .setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .show();
                break;
            case 3:
                btn_hide.setChecked(true);
                // In mode "2", a finished print either refreshes the invoice and returns focus to
                // the barcode field, or switches to tab 1, per the stored preference, which
                // defaults to refreshing.
                if (isDH.trim().equals("2")) {
                    boolean refreshAfterPrint = MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true);
                    if (refreshAfterPrint) {
                        // 点刷新
                        ibtn_dh.performClick();
                        Toast.makeText(mContext, msg + "\n" + getString(R.string.scan_state_invoice_refreshed), Toast.LENGTH_LONG).show();

                        et_barcode.requestFocus();
                        et_barcode.setFocusableInTouchMode(true);
                        et_barcode.selectAll();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        tabHost.setCurrentTab(1);
                    }

                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                    // In other modes, focus and selection go back to the invoice field so the next
                    // number overwrites the old one.
                    et_dh.requestFocus();
                    et_dh.setFocusableInTouchMode(true);
                    et_dh.selectAll();
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void printStopOthers() {

    }

    Handler myHandler;

    @Override
    public void editMxResult(int state, String msg) {
        // 0 and 1 both reload the detail list; any other state returns without reloading.
        switch (state) {
            case 0:
                break;
            case 1:
                Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        // The invoice number is re-read from the field so the list reloads for what is currently
        // entered.
        dhString = et_dh.getText().toString().trim();
        tabMXFragment.refreshData(dhString);
        myHandler.sendEmptyMessage(0);

    }


    /**
     * 校验并显示条码查询结果
     *
     * @return false:结果与条码不符或解析出错
     */
    private boolean calibration(String str) {
        String sqlString = String.format("talk%s%s%s%s", "\u25a1", androidID, "\u25a1", barString);
        String sqlNew = String.format("talkNew%s%s%s%s", "\u25a1", androidID, "\u25a1", barString);

        // The barcode is tagged before parsing, so the view carries it even when parsing fails.
        this.iv_zl.setTag(R.id.tag_image_bar, barString);

        if (SYS.indexofString(str, sqlNew)) {// 查询结果
            String[] buf = SYS.splitString(str, "\u25a0");// 去除校验位

            // This return comes before the try, so the finally block does not run and the image
            // view is left untouched.
            if (!SYS.indexofString(buf[0].trim(), sqlNew)) {// 校验条码
                return false;
            }
            try {
                int len = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                // The sender's checksum field is the CRC of the GBK bytes of the payload, reduced
                // mod 99, so a CRC of 250 must arrive as 52. GBK must match the sender's encoding,
                // or Chinese fields give a different CRC.
                len %= 99;
                if (len == Integer.parseInt(buf[1].trim())) {
                    String[] buf2 = SYS.splitString(buf[0], "\u25a1");

                    // A "无--" marker in the fourth field means the record has no product data.
                    // Only the two numbers are shown, then the local or offline path is taken.
                    if (buf2[3].equals("无--")) {
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[4].trim())));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
                        setYRNumKCNum(false);

                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                        // When isLocal is "2", the online answer is final, so the "no info" text
                        // is shown instead of a local search.
                        if (isLocal.equals("2")) {// 外网上查不到无数据
                            tv_dis.setText("");
                            setState(getString(R.string.scan_state_online_data));
                            isNoData = true;
                            tv_dis.append(" " + tatial[0] + ":" + barString
                                    + "\n");
                            tv_dis.append(" " + getString(R.string.NOinft)
                                    + "\n");
                            sv_info.scrollTo(0, 0);

                        } else {
                            Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                            setState(getString(R.string.scan_state_offline_data));
                            searchINF(barString);
                        }

                    } else {
                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        // The first three fields are the header and the last three are trailing
                        // values, so only buf2[3] to buf2[length-4] are shown. With 10 fields, i
                        // runs 3..6, stock is buf2[7] and the second figure is buf2[8].
                        for (int i = 3; i < buf2.length - 3; i++) {
                            Log.e("cmdNums", "" + cmdNums[i - 3]);
                            // cmdNums is offset by 3 and tatial by 2 from the field index. User
                            // "01" sees every field whatever cmdNums says.
                            if (cmdNums[i - 3] && !userName.equals("01")) {
                                tv_dis.append(" " + tatial[i - 2] + ":"
                                        + ((buf2[i].equals("(null)")) ? "" : buf2[i]) + "\n");
                            } else {
                                if (userName.equals("01")) {
                                    tv_dis.append(" " + tatial[i - 2] + ":"
                                            + ((buf2[i].equals("(null)")) ? "" : buf2[i]) + "\n");
                                }
                            }

                            // pictrueIndex uses tatial numbering (i - 2), so the picture column is
                            // matched the same way the labels are.
                            if (pictrueIndex == i - 2) {
                                String picturePath = (buf2[i].equals("(null)")) ? "" : buf2[i];
                                Log.i("PDScanActivity", "picturePath:" + picturePath);
                                String fileName = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                                if (fileName.length() > 0){
                                    iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + fileName);
                                }else {
                                    Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                                }
                            }else{
                                Log.d("PDScanActivity","产品资料中不包含图片");
                            }
                        }
                        sv_info.scrollTo(0, 0);
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 3])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // This runs even after the catch has returned false. An image load or the default
                // drawable is applied only when isXSTP is "0".
                if (isXSTP.equals("0")) {
                    if (this.iv_zl.getTag(R.id.tag_image)==null) {
                        // Posted to the view's queue so the default drawable is set after the
                        // current UI work.
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("PDScanActivity","picturePath:"+this.iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(this.iv_zl, (String) this.iv_zl.getTag(R.id.tag_image));
                    }
                }
            }

        } else if (SYS.indexofString(str, sqlString)) {// 查询结果
            String[] buf = SYS.splitString(str.trim(), "\u25a0"); // 去除校验位

            if (!SYS.indexofString(buf[0].trim(), sqlString)) {// 校验条码
                return false;
            }
            try {
                int len = SYS.crc_r(buf[0].getBytes("GBK"),
                        buf[0].getBytes("GBK").length);
                len %= 99;
                if (len == Integer.parseInt(buf[1].trim())) {
                    // The older reply is comma separated rather than split by the box character,
                    // and its field positions differ.
                    String[] buf2 = SYS.splitString(buf[0], ",");

                    if (buf2[1].equals("无--")) {
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[3].trim())));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
                        setYRNumKCNum(false);

                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);

                        if (isLocal.equals("2")) {// 外网上查不到无数据
                            tv_dis.setText("");
                            setState(getString(R.string.scan_state_online_data));
                            isNoData = true;
                            tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
                            tv_dis.append(" " + getString(R.string.NOinft) + "\n");
                            sv_info.scrollTo(0, 0);

                        } else {
                            Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
                            setState(getString(R.string.scan_state_offline_data));
                            searchINF(barString);
                        }
                    } else {

                        setState(getString(R.string.scan_state_online_data));
                        tv_dis.setText("");
                        tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                        // Fields after the marker come as label/value pairs. With 11 fields, the
                        // pairs are (1,2), (3,4), (5,6), stock is buf2[7] and the second figure is
                        // buf2[9].
                        for (int i = 1; i < buf2.length - 5; i = i + 2) {
                            tv_dis.append(" " + buf2[i] + ":" + buf2[i + 1] + "\n");
                        }
                        sv_info.scrollTo(0, 0);
                        tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 4])));
                        tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
                        setYRNumKCNum(false);
                        speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The picture lookup runs whether parsing succeeded or not.
                searchPic(barString);
            }

        }

        return true;

    }

    private void setState(String state) {
        // Colors are chosen by comparing the text with these string resources, so callers must
        // pass exactly those getString values. Anything else is shown as plain accent text.
        if (state.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(state);
        } else if (state.equals(getString(R.string.scan_state_offline)) ||
                state.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(state);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(state);
        }
    }

    private void setQueryDataMode(String mode) {
        // "0" marks local data, "2" online; any other value hides the label but keeps its layout
        // space.
        if (mode.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (mode.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    private void setYRNumKCNum(boolean isRed) {
        // true shows both numbers in the accent color, false in green.
        if (isRed) {
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

}
