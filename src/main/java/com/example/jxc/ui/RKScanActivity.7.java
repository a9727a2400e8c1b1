package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.PicFileCheck;
import java.util.Map;

public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
    private Context mContext;
    private EditText et_jj;
    private EditText et_gys;

    private TextView tv_dis;
    private TextView tv_yrNum;
    private TextView tv_kcNum;
    private TextView tv_query_data;
    private TextView tv_state;
    private ScrollView sv_info;
    private String androidID = ""; //设备编号
    private boolean[] cmdNums;  //注意初始化
    /**
     * Index 0 labels the barcode line, and index i-2 labels reply column i.
     */
    private String[] tatial = null;
    private ImageView iv_zl;
    private String dhString = "";
    private String barString = "";
    private String userName;
    private String gysBH = "";
    private String gysName = "";
    private String dhState = "";
    private String isXSTP = "0";
    /**
     * This is compared with the label index i-2 to find the picture column.
     */
    private int pictrueIndex = Constants.DefaultPicIndex; //图片列
    private String isLocal = "";
    private String isCUT = "";
    private boolean isNoData;

    // Parses a query reply; returns false when the reply does not match or parsing fails.
    private boolean calibration(String data) {
        // Two reply headers are accepted: "talkNew" with □-separated fields, or "talk" with
        // comma-separated fields. Both must carry this device's androidID and the scanned barcode.
        String sqlString = String.format("talk%s%s%s%s", "□", androidID, "□", barString);
        String sqlNew = new String();
        sqlNew = String.format("talkNew%s%s%s%s", "□", androidID, "□", barString);
        // The barcode tag is set before any parsing, so it matches this scan even when the reply
        // is rejected.
        iv_zl.setTag(R.id.tag_image_bar, barString);
        if (SYS.indexofString(data, sqlNew)) {
            String[] buf = SYS.splitString(data, "■");
            if (!SYS.indexofString(buf[0].trim(), sqlNew)) {
                return false;
            }
            try {
                int crc = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc = crc % 99;
                // The checksum is crc_r over the GBK bytes of the header, modulo 99, and buf[1]
                // must hold it as decimal text. On a mismatch nothing is displayed, but true is
                // returned and the finally block still runs.
                if (crc != Integer.parseInt(buf[1].trim())) {
                    return true;
                }
                String[] result = SYS.splitString(buf[0], "□");
                // "无--" in this column marks a barcode without product data, and only stock and
                // the other quantity are read.
                if (result[3].equals("无--")) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[4].trim()).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[5].trim()).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    if (isLocal.equals("2")) {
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
                        searchJJ(dhString, barString);
                    }
                } else {
                    tv_dis.setText("");
                    setState(getString(R.string.scan_state_online_data));
                    tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                    // Columns 3 to length-4 are shown, each labelled tatial[i-2] and gated by
                    // cmdNums[i-3]. The last three carry stock, the other quantity and one
                    // trailing field. For a 10-field reply, columns 3..6 use labels 1..4 and flags
                    // 0..3, stock is at 7 and the other quantity at 8. Short tatial or cmdNums
                    // arrays throw, and the catch turns that into false.
                    for (int i = 3; i < result.length - 3; i++) {
                        Log.e("cmdNums", cmdNums[i - 3] + "");
                        // User "01" sees every column. Other users only see columns whose cmdNums
                        // flag is set.
                        if (cmdNums[i - 3] && !userName.equals("01")) {
                            tv_dis.append(" " + tatial[i - 2] + ":" + (result[i].equals("(null)") ? "" : result[i]) + "\n");
                        } else if (userName.equals("01")) {
                            tv_dis.append(" " + tatial[i - 2] + ":" + (result[i].equals("(null)") ? "" : result[i]) + "\n");
                        }
                        if (pictrueIndex == i - 2) {
                            String picturePath = result[i].equals("(null)") ? "" : result[i];
                            Log.i("RKScanActivity", "picturePath:" + picturePath);
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            if (picname.length() > 0) {
                                iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                            } else {
                                Log.d("RKScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        } else {
                            Log.d("RKScanActivity", "产品资料中不包含图片");
                        }
                    }
                    sv_info.scrollTo(0, 0);
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 3]).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 2]).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // This also runs after a checksum mismatch or a parse failure. The image is
                // touched only when isXSTP is "0", and tag_image is set only by a matched picture
                // column.
                if (isXSTP.equals("0")) {
                    if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
                    } else {
                        Log.d("RKScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
                        ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
                    }
                }
            }
        } else if (SYS.indexofString(data, sqlString)) {
            String[] buf = SYS.splitString(data.trim(), "■");
            if (!SYS.indexofString(buf[0].trim(), sqlString)) {
                return false;
            }
            try {
                int crc = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
                crc = crc % 99;
                if (crc != Integer.parseInt(buf[1].trim())) {
                    return true;
                }
                String[] buf1 = SYS.splitString(buf[0], "□");
                // The order state is taken only when the □ split has more than four parts,
                // otherwise the previous dhState is kept.
                if (buf1.length > 4) {
                    dhState = buf1[3];
                }
                String[] result = SYS.splitString(buf[0], ",");
                if (result[1].equals("无--")) {
                    tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[3].trim()).doubleValue()));
                    tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[5].trim()).doubleValue()));
                    setYRNumKCNum(false);
                    speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
                    // When isLocal is "2" the reply is shown as-is. Otherwise the local lookups
                    // are used instead.
                    if (isLocal.equals("2")) {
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
                        searchJJ(dhString, barString);
                    }
                    return true;
                }
                setState(getString(R.string.scan_state_online_data));
                tv_dis.setText("");
                tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
                // Comma fields from index 1 are label/value pairs, and the last five fields are
                // not pairs. For 11 fields the pairs are (1,2), (3,4), (5,6), stock is field 7 and
                // the other quantity field 9.
                for (int i = 1; i < result.length - 5; i += 2) {
                    tv_dis.append(" " + result[i] + ":" + result[i + 1] + "\n");
                }

                isCUT.equals("0");
                // Only the first label containing one of the three purchase-price spellings fills
                // et_jj, with four decimals. A non-numeric value throws and returns false.
                for (int i = 1; i < result.length - 5; i += 2) {
                    if (result[i].indexOf("进价") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    } else if (result[i].indexOf("進價") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    } else if (result[i].indexOf("Buying Price") > -1) {
                        et_jj.setText(DecimalFormatUtil.getDecimal4(Double.valueOf(result[i + 1]).doubleValue()));
                        break;
                    }
                }
                sv_info.scrollTo(0, 0);
                tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 4]).doubleValue()));
                tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(result[result.length - 2]).doubleValue()));
                setYRNumKCNum(false);
                speakCachePlay("  库存 " + DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // This runs on every outcome of this branch, including a checksum mismatch.
                searchPic(barString);
            }
            return true;
        }
        // A reply that matches neither header also returns true. false comes only from a header
        // check on buf[0] or a caught exception.
        return true;
    }

    /**
     * Matching is by exact equality with the localized resource strings. Any other text is drawn
     * in the accent colour on a transparent background.
     */
    private void setState(String s) {
        if (s.equals(getString(R.string.scan_state_online_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.green));
            tv_state.setText(s);
        } else if (s.equals(getString(R.string.scan_state_offline_data))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
            tv_state.setText(s);
        } else if (s.equals(getString(R.string.scan_state_offline)) || s.equals(getString(R.string.scan_state_timeout2))) {
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
            tv_state.setText(s);
        } else {
            tv_state.setTextColor(getResources().getColor(R.color.accent));
            tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_state.setText(s);
        }
    }

    /**
     * "0" means local data, "2" online data. Any other value hides the view but keeps its layout
     * space.
     */
    private void setQueryDataMode(String s) {
        if (s.equals("0")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
            tv_query_data.setText(getString(R.string.query_data_local));
        } else if (s.equals("2")) {
            tv_query_data.setVisibility(View.VISIBLE);
            tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
            tv_query_data.setText(getString(R.string.query_data_online));
        } else {
            tv_query_data.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 警报数量
     *
     * @param isWaring 是否报警
     */
    private void setYRNumKCNum(boolean isWaring) {
        // true draws both quantities in the accent colour, false in green.
        if (isWaring) {
            tv_yrNum.setTextColor(getResources().getColor(R.color.accent));
            tv_kcNum.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tv_yrNum.setTextColor(getResources().getColor(R.color.green));
            tv_kcNum.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Only UseOtherGYS and HasPay block, with an error sound and a dialog. UseOtherCK and unknown
     * states pass silently.
     */
    private boolean showdhState(String dhState) {
        if (dhState.equals("isOK")) {
            return true;
        } else if (dhState.equals("UseOtherCK")) {
            getString(R.string.dhstate_UseOtherCK);
            return true;
        } else if (dhState.equals("UseOtherGYS")) {
            String state = getString(R.string.dhstate_UseOtherGYS);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        } else if (dhState.equals("HasPay")) {
            String state = getString(R.string.dhstate_HasPay);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        }
        return true;
    }

    private boolean checkRKDJ(String dh, String ck, String gys) {
        String dhState = "";
        // A null result means no stored record for this order number, which passes. A record must
        // contain CK and GYSBH, and ck and gys must not be null.
        Map<String, String> datas = new RKDJDao(mContext).query(dh, "0");
        if (datas == null) {
            dhState = "isOK";
        } else {
            String cks = datas.get("CK");
            String gysbh = datas.get("GYSBH");
            if (!gys.trim().equals(gysbh.trim())) {
                dhState = "UseOtherGYS";
            }

            // This is checked after the supplier, so when both differ, UseOtherCK replaces
            // UseOtherGYS and the check passes without a dialog. When both match, dhState stays
            // empty and the method also returns true.
            if (!ck.trim().equals(cks.trim())) {
                dhState = "UseOtherCK";
            }
        }

        if (dhState.equals("isOK")) {
            return true;
        } else if (dhState.equals("UseOtherCK")) {
            String state = getString(R.string.dhstate_UseOtherCK);
            return true;
        } else if (dhState.equals("UseOtherGYS")) {
            String state = getString(R.string.dhstate_UseOtherGYS);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        } else if (dhState.equals("HasPay")) {
            String state = getString(R.string.dhstate_HasPay);
            MainActivity.playError(mContext);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sys_prompt)
                    .setMessage(state)
                    .setPositiveButton(R.string.sys_confirm, null)
                    .show();
            return false;
        }
        return true;
    }

    private String getGYSBH() {
        String gysbh = "";
        if (!TextUtils.isEmpty(et_gys.getText().toString().trim())) {
            // The field shows "name(code)" after a supplier is picked, and that returns the stored
            // code. Any other text is returned as typed. With gysName "A" and gysBH "001",
            // "A(001)" gives "001" and "002" gives "002". Empty text gives "".
            if (et_gys.getText().toString().trim().equals(gysName + "(" + gysBH + ")")) {
                gysbh = gysBH;
            } else {
                gysbh = et_gys.getText().toString().trim();
            }
        }
        return gysbh;
    }
}
