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
import java.util.Timer;
import java.util.TimerTask;

public class CBScanActivity
	extends BasePhotoActivity
	implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

	private String userName;
	private String androidID="";
    // 表格信息
    private String[] tatial = null;
	private boolean[] cmdNums;
	private Timer timer;
	private TimerTask task;
	private TabMXFragment tabMXFragment;
	
	private String ck2String = "";
	private String dhString = "";
	private String barString = "";
	private String isDH = "";
	private String isXSTP = "0";// 是否延迟切换图片0否 非0是
	private int pictrueIndex = Constants.DefaultPicIndex;// string中的图片序列
	private String isLocal = "";// 查询的数据源 0原始数据 1本地更新数据 2在线更新数据

	private Context mContext;
	private boolean isSolveBarcode;
	private boolean isNoData;

	private TextView tv_query_data;
	private EditText et_dh;
	private EditText et_barcode;
	private ToggleButton btn_hide;
	private ImageButton ibtn_dh;
	private TextView tv_dis;
	private ImageView iv_zl;
	private TextView tv_state;
	private TextView tv_kcNum;
	private TextView tv_yrNum;

	private TabHost tabHost;
	private ScrollView sv_info;

	private boolean isTimeout;
	Handler myHandler;

	@Override
	public void serverResult(int what, String result) {
		switch (what) {
		case 0:// 服务器地址未设置
			Log.i("CBScanActivity", "ERROR:" + getString(R.string.Noset));
			setState(getString(R.string.Noset));
			Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
			break;
		case 1:// 服务器未连接
			Log.i("CBScanActivity", "NO_CONNECTION:服务器未连接");
			// Online-only mode ("2") has no local fallback. Otherwise stock, budget and details
			// are read from local data.
			if (isLocal.equals("2")) {
				setState(getString(R.string.scan_state_offline));
				MainActivity.playLose(mContext);
				Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
			} else {
				setState(getString(R.string.scan_state_offline_data));
				searchCK(barString, ck2String);// 搜索库存
				searchYS(barString, dhString, ck2String);// 搜索预算
				searchINF(barString);// 搜索产品详情
				// The flag is cleared before solveCB, so the pending barcode is handled once per
				// reply.
				if (isSolveBarcode) {
					isSolveBarcode = false;
					solveCB();
				}
			}
			break;
		case 2:// 正在进行在线查询,请稍候...
			Log.i("CBScanActivity", "WAIT:正在进行在线查询,请稍候...");
			setState(getString(R.string.scan_state_wait));
			tv_dis.setText("");
			isTimeout = false;
			// Only one timeout task may be pending, so the old one is cancelled before a new one
			// is scheduled. When it fires it sends message 8 to myHandler.
			if (task != null) {
				task.cancel(); // 将原任务从队列中移除
				task = null;
			}
			task = new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(8);
				}
			};
			try {
				// Online queries ("2") get the longer WAIT_TIME_ONLINE.
				if (isLocal.equals("2")) {// 在线查询 稍长超时
					timer.schedule(task, Constants.WAIT_TIME_ONLINE); // 指定多少时间后执行这个任务
				} else {
					timer.schedule(task, Constants.WAIT_TIME); // 指定多少时间后执行这个任务
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:// 校验数据
			Log.i("CBScanActivity", result.trim());
			// Once isTimeout is set, a late reply is ignored entirely.
			if (!isTimeout) {
				if (task != null) {
					task.cancel();// 将原任务从队列中移除
					task = null;
				}
				if (!calibration(result.trim())) {
					setState(getString(R.string.scan_state_verification_failed));
				}
				if (isSolveBarcode) {
					isSolveBarcode = false;
					solveCB();
				}
			}
			break;
		case 4:
			myHandler.sendEmptyMessage(0);
			break;
		case 5:
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			btn_hide.setChecked(true);
			// After printing with isDH "2", REFRESH_AFTER_PRINT (default true) clicks ibtn_dh to
			// fetch a new invoice number and puts focus back on the barcode. Otherwise tab 1 is
			// shown. printResult case 3 does the same.
			if (isDH.trim().equals("2")) {
				if(MMKVUtil.decodeBool("REFRESH_AFTER_PRINT",true)){
					ibtn_dh.performClick();//刷新单号
					Toast.makeText(mContext, result +"\n"+getString(R.string.scan_state_invoice_refreshed),
							Toast.LENGTH_LONG).show();
					et_barcode.requestFocus();
					et_barcode.setFocusableInTouchMode(true);
					et_barcode.selectAll();
				}else{
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					tabHost.setCurrentTab(1);
				}
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
				// Without isDH "2", focus goes to the invoice field so the next number can be
				// typed.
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
	public void printResult(int what, String result) {
		switch (what) {
		case 1:
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.SYS)
					.setPositiveButton(R.string.NOPRINT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		case 3:
			btn_hide.setChecked(true);
			if (isDH.trim().equals("2")) {
				if(MMKVUtil.decodeBool("REFRESH_AFTER_PRINT",true)){
					ibtn_dh.performClick();
					Toast.makeText(mContext, result +"\n"+getString(R.string.scan_state_invoice_refreshed),
							Toast.LENGTH_LONG).show();
					et_barcode.requestFocus();
					et_barcode.setFocusableInTouchMode(true);
					et_barcode.selectAll();
				}else{
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					tabHost.setCurrentTab(1);
				}
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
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
	public void printStopOthers(){
	}

	/**
	 * 比对数据
	 */
	private boolean calibration(String response) {
		String sql = "";
		String sql_New = "";

		sql = String.format("talk%s%s%s%s", "□", androidID, "□", barString);
		sql_New = String.format("talkNew%s%s%s%s", "□", androidID, "□", barString);

		iv_zl.setTag(R.id.tag_image_bar, barString);
		// The reply must echo this device's androidID and the scanned barcode. The "talkNew"
		// layout, with fields split by "□", is tried first; the "talk" layout splits fields by
		// ",".
		if (SYS.indexofString(response, sql_New)) {
			String buf[] = SYS.splitString(response, "■");
			if (SYS.indexofString(buf[0].trim(), sql_New)) {
				try {
					// Integrity check: the CRC of the GBK bytes before "■", taken mod 99, must
					// equal the number after "■". For example, crc 1234 gives 1234 % 99 = 46, so
					// the trailer must read 46. On a mismatch nothing is shown and the method
					// still returns true.
					int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
					temp = temp % 99;
					if (temp == Integer.parseInt(buf[1].trim())) {
						String buf2[] = SYS.splitString(buf[0], "□");
						// "无--" in field 3 marks an unknown barcode. Stock and budget then sit at
						// fields 4 and 5.
						if (buf2[3].equals("无--")) {
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[4].trim())));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
							setYRNumKCNum(false);//刷新预算和库存颜色
							if (isLocal.equals("2")) {// 在线查询无信息
								tv_dis.setText("");
								setState(getString(R.string.scan_state_online_data));
								isNoData = true;
								// tatial[0] labels the barcode line.
								tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
								tv_dis.append(" " + getString(R.string.NOinft) + "\n");
								sv_info.scrollTo(0, 0);
							} else {// 离线查询在线无库存后再次未查询到资料
								Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
								setState(getString(R.string.scan_state_offline_data));
								searchINF(barString);
							}
						} else {
							tv_dis.setText("");
							setState(getString(R.string.scan_state_online_data));
							tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
							// Fields 3 up to length-4 are data columns. Column i is labelled
							// tatial[i-2] and shown only if cmdNums[i-3] is set. User "01" sees
							// every column whatever cmdNums holds. "(null)" is shown as empty.
							for (int i = 3; i < buf2.length - 3; i++) {
								Log.e("cmdNums", cmdNums[i-3]+"");
								if(cmdNums[i-3]&&!userName.equals("01")){
									tv_dis.append(" " + tatial[i - 2] + ":" + (buf2[i].equals("(null)")?"":buf2[i]) + "\n");
								}else if(userName.equals("01")){
									tv_dis.append(" " + tatial[i - 2] + ":" + (buf2[i].equals("(null)")?"":buf2[i]) + "\n");
								}
								// pictrueIndex counts in tatial positions, so it is matched
								// against i-2, not i.
								if (pictrueIndex == i - 2) {
									String buf3 = buf2[i].equals("(null)")?"":buf2[i];
									Log.i("CBScanActivity", "picturePath:"+buf3);
									String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR+"/", buf3);
									if (picname.length() > 0) {
										iv_zl.setTag(R.id.tag_image,
												Constants.PICTURE_DIR + "/" + picname);
									} else {
										Log.d("CBScanActivity", "产品图片不存在本机中：" + buf3);
									}
								} else {
									Log.d("CBScanActivity", "产品资料中不包含图片");
								}
							}
							sv_info.scrollTo(0, 0);
							// The third-last field is stock and the second-last is budget.
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 3])));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
							setYRNumKCNum(false);//刷新预算和库存颜色
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// 不延迟切换图片时直接显示产品图片
					if (isXSTP.equals("0")) {
						// This runs in finally, so the default image is posted even after a parse
						// error whenever no picture path was tagged.
						if (iv_zl.getTag(R.id.tag_image) == null) {
							iv_zl.post(new Runnable() {
								@Override
								public void run() {
									iv_zl.setImageResource(R.drawable.about);
								}
							});
						} else {
							Log.d("CBScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
							ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
						}
					}
				}
			} else {
				return false;
			}
		} else if (SYS.indexofString(response, sql)) {
			String buf[] = SYS.splitString(response.trim(), "■");
			if (SYS.indexofString(buf[0].trim(),sql)) {
				try {
					int temp = SYS.crc_r(buf[0].getBytes("GBK"), buf[0].getBytes("GBK").length);
					temp = temp % 99;
					if (temp == Integer.parseInt(buf[1].trim())) {
						// In the old layout, label and value pairs start at field 1. "无--" in
						// field 1 marks an unknown barcode, with stock at field 3 and budget at
						// field 5.
						String buf2[] = SYS.splitString(buf[0], ",");
						if (buf2[1].equals("无--")) {
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[3].trim())));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[5].trim())));
							setYRNumKCNum(false);//刷新预算和库存颜色
							if (isLocal.equals("2")) {// 在线查询无信息
								tv_dis.setText("");
								setState(getString(R.string.scan_state_online_data));
								isNoData = true;
								tv_dis.append(" " + tatial[0] + ":" + barString + "\n");
								tv_dis.append(" " + getString(R.string.NOinft) + "\n");
								sv_info.scrollTo(0, 0);
							} else {// 离线查询在线无库存后再次未查询到资料
								Toast.makeText(mContext, R.string.OnlineQueryFail02, Toast.LENGTH_SHORT).show();
								setState(getString(R.string.scan_state_offline_data));
								searchINF(barString);
							}
						} else {
							setState(getString(R.string.scan_state_online_data));
							tv_dis.setText("");
							tv_dis.append(" " + getString(R.string.zl_INF1) + ":" + barString + "\n");
							// i steps by 2 over label and value pairs and stops short of the
							// trailing stock and budget fields at length-4 and length-2.
							for (int i = 1; i < buf2.length - 5; i += 2) {
								tv_dis.append(" " + buf2[i] + ":" + buf2[i + 1] + "\n");
							}
							sv_info.scrollTo(0, 0);
							tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 4])));
							tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(buf2[buf2.length - 2])));
							setYRNumKCNum(false);//刷新预算和库存颜色
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// The old layout carries no picture path, so the picture is looked up by
					// barcode, also after an error.
					searchPic(barString);
				}
			} else {
				return false;
			}
		}
		return true;
	}

	private void setState(String state) {
		// States are recognised by comparing against localized strings. Any other text gets
		// accent-coloured text on a transparent background.
		if (state.equals(getString(R.string.scan_state_online_data))) {// 生成在线数据
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.green));
			tv_state.setText(state);
		} else if (state.equals(getString(R.string.scan_state_offline_data))) {// 生成离线数据
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.accent));
			tv_state.setText(state);
		} else if (state.equals(getString(R.string.scan_state_offline))
				|| state.equals(getString(R.string.scan_state_timeout2))) {// 离线或超时状态 白色字体 深橘黄色背景
			tv_state.setTextColor(getResources().getColor(R.color.white));
			tv_state.setBackgroundColor(getResources().getColor(R.color.darkorange));
			tv_state.setText(state);
		} else {// 其他
			tv_state.setTextColor(getResources().getColor(R.color.accent));
			tv_state.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_state.setText(state);
		}
	}

	private void setQueryDataMode(String mode) {
		if (mode.equals("0")) {// 离线模式 按钮显示红色
			tv_query_data.setVisibility(View.VISIBLE);
			tv_query_data.setBackgroundResource(R.drawable.btn_flat_red_selector2);
			tv_query_data.setText(getString(R.string.query_data_local));
		} else if (mode.equals("2")) {// 在线模式 按钮显示绿色
			tv_query_data.setVisibility(View.VISIBLE);
			tv_query_data.setBackgroundResource(R.drawable.btn_flat_green_selector);
			tv_query_data.setText(getString(R.string.query_data_online));
		}else {
			// Any mode other than "0" or "2", "1" included, hides the button.
			tv_query_data.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void editMxResult(int what, String result) {
		// Codes 0 and 1 both reload the detail tab for the current invoice number and send message
		// 0. Other codes return without reloading.
		switch (what) {
		case 0:

			break;

		case 1:
			Toast.makeText(mContext, getString(R.string.scan_delete_succese), Toast.LENGTH_SHORT).show();
			break;
		default:
			return;
		}
		dhString = et_dh.getText().toString().trim();
		tabMXFragment.refreshData(dhString);
		myHandler.sendEmptyMessage(0);
	}

}
