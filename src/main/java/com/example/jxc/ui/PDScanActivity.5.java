package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.PDDao;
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

public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener,
		ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
		EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {
	private Context mContext;
	private TabHost tabHost;
	private EditText et_barcode;
	private EditText et_num;
	private ImageView iv_zl;
	private EditText et_ck;
	private EditText et_dh;
	private ImageButton ibtn_dh;
	private TextView tv_yrNum;
	private TextView tv_kcNum;
	private ToggleButton btn_hide;
	private TextView tv_dis;
	private TextView tv_cut;
	private ServerStateFragment serverStateFragment;

	private DrawerLayout mDrawerLayout;

	private String ckString = "";
	private String dhString = "";
	private String barString = "";
	private String barAllString = "";
	private String rkNum = "";

	private String isReScan = "";
	private String isNoDataScan = "";
	private String isNUM = "";
	private String isDH = "";
	private String isWSXZ = "";
	private String WS_MAX = "";
	private String WS_MINI = "";
	private String isLocal = "";
	private String isCUT = "";
	private String LIMIT_CONTENT_BAR = "";
	private String REGULAR_BAR = "";
	private boolean ignoreReScan = false;
	private boolean ignoreNumRange = false;

	private boolean isSolveBarcode;
	private boolean isNoData;
	private boolean isTimeout;

	private Timer timer;
	private TimerTask task;

	private String isYD;

	Handler myHandler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, so a held back key does not close the drawer and then
		// finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) {
				mDrawerLayout.closeDrawers();
			} else {
				this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu and volume keys return false so the system still handles them; every other key,
			// including repeated back presses, is consumed by the final return true.
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Both the timer and its pending task are cancelled so a timeout cannot post to the
		// handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		// The current document number is stored under "PDDH" on every exit, including an empty
		// one.
		SPUtil.putAndApply(mContext, "PDDH", et_dh.getText().toString().trim());
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false))
			SystemTTS.destroy();
		super.onDestroy();
	}


	private boolean checkParameter() {
		if (!et_barcode.getText().toString().trim().equals("")) {
			barAllString = "";
			// With cutting on ("0"), the full scanned text is kept in barAllString and only the
			// cut part goes into barString; a failed cut moves the scan into the hint and clears
			// the field.
			if (isCUT.equals("0")) {
				barAllString = et_barcode.getText().toString().trim();
				if (!CutUtil.isOK(barAllString)) {
					et_barcode.setHint(et_barcode.getText().toString().trim());
					et_barcode.setText("");
					et_barcode.requestFocus();
					Toast.makeText(mContext, getString(R.string.scan_state_cut_check_err), Toast.LENGTH_SHORT).show();
					tv_cut.setText("截取: " + getString(R.string.scan_state_cut_check_err));
					MainActivity.playError(mContext);
					return false;
				}
				barString = CutUtil.getBar(barAllString);

				tv_cut.setText("截取: " + CutUtil.showResult(barAllString));
			} else
				barString = et_barcode.getText().toString().trim();

			// Clears image tags left by the previous barcode so an earlier photo is not attached
			// to this one.
			iv_zl.setTag(R.id.tag_image, null);
			iv_zl.setTag(R.id.tag_image_bar, null);

			//判断条码长度
			String temp;
			// Length and pattern checks run on the full scanned text when cutting is on, not on
			// the cut result.
			if (isCUT.equals("0"))
				temp = barAllString;
			else
				temp = barString;
			if (isWSXZ.equals("0"))
				if (temp.length() < Integer.parseInt(WS_MINI) || temp.length() > Integer.parseInt(WS_MAX)) {
					et_barcode.setHint(et_barcode.getText().toString().trim());
					et_barcode.setText("");
					et_barcode.requestFocus();
					Toast.makeText(mContext, getString(R.string.scan_state_wsxz_check_err), Toast.LENGTH_SHORT).show();
					MainActivity.playBarLenght(mContext);
					return false;
				}
			//判断是否匹配自定义正则表达式
			if (!RegexUtil.check_content(LIMIT_CONTENT_BAR, REGULAR_BAR, temp)) {
				et_barcode.setHint(et_barcode.getText().toString().trim());
				et_barcode.setText("");
				et_barcode.requestFocus();
				StringBuffer tip = new StringBuffer();
				tip.append("条码录入限制：");
				switch (LIMIT_CONTENT_BAR) {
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

				TextView tv1 = new TextView(mContext);
				tv1.setTextSize(20);
				tv1.setText(tip.toString());
				TextView tv2 = new TextView(mContext);
				tv2.setTextColor(getResources().getColor(R.color.red));
				tv2.setText("修改设置请到: 我的-扫描设置-条码录入限制");

				ll.addView(tv1);
				ll.addView(tv2);

				new AlertDialog.Builder(mContext).
						setTitle(R.string.sys_prompt).
						setIcon(R.drawable.login_error_icon).
						setView(ll).
						setPositiveButton(R.string.sys_confirm, null).
						show();
				MainActivity.playError(mContext);
				return false;
			}

			// Empty warehouse or document fields fall back to CK001 and DH001, and the default is
			// written back into the field.
			if (et_ck.getText().toString().trim().length() == 0) {
				ckString = "CK001";
				et_ck.setText("CK001");
			} else
				ckString = et_ck.getText().toString().trim();
			if (et_dh.getText().toString().trim().length() == 0) {
				dhString = "DH001";
				et_dh.setText("DH001");
			} else
				dhString = et_dh.getText().toString().trim();
			//单号
			if (dhString.length() > LimitMaxUtil.getDH()) {
				MainActivity.playError(mContext);
				myHandler.postDelayed(new Runnable() {
					public void run() {
						if (et_dh.isEnabled())
							et_dh.requestFocus();
						Toast.makeText(mContext, getString(R.string.scan_state_dh_check_err),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);
				return false;
			}
			//仓库
			if (ckString.length() > LimitMaxUtil.getCK()) {
				MainActivity.playError(mContext);
				myHandler.postDelayed(new Runnable() {
					public void run() {
						if (et_ck.isEnabled())
							et_ck.requestFocus();
						Toast.makeText(mContext, getString(R.string.scan_state_ck_check_err),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);
				return false;
			}
		} else {
			// An empty barcode only shows a toast; no error sound plays and no field is changed.
			Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean checkNumber() {
		// Only a parsed value that is out of range returns false; a parse failure is logged and
		// the method still returns true.
		try {
			Double num = Double.parseDouble(et_num.getText().toString().trim());
			if (DecimalFormatUtil.outOfRange(num)) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//查询条码信息
	private void solveBarcode() {
		// The display is reset before validation, so a rejected scan still clears the previous
		// counts and message.
		tabHost.setCurrentTab(0);
		tv_yrNum.setText("0");
		tv_kcNum.setText("0");
		setYRNumKCNum(true);
		tv_dis.setText("");
		if (!checkParameter())
			return;
		et_barcode.requestFocus();
		et_barcode.selectAll();
		// Marks that the next server answer or offline fallback should continue into solvePD,
		// once.
		isSolveBarcode = true;
		//语音播报
		if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false)) {
			JBZL jbzl = new ZLDao(mContext).query(barString);
			if (jbzl != null) {
				String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
				if (!StringUtils.isEmpty(speakStr))
					speakCachePlay(speakStr, false);
			} else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0)
				speakCachePlay(barString, false);
		}
		// Fields are joined with □; for barcode 123, CK001 and DH001 the message is
		// QUERY□123□CK001□PD□DH001.
		String bufString = "QUERY□" + barString + "□" + ckString
				+ "□PD□" + dhString;

		// Reset before every query so an earlier no-data result does not block this barcode.
		isNoData = false;
		// "0" posts handler message 9, "2" sends with true, and "1" or any other value sends with
		// false.
		if (isLocal.equals("0")) {
			myHandler.sendEmptyMessage(9);
		} else if (isLocal.equals("1")) {
			serverStateFragment.send(bufString, false);
		} else if (isLocal.equals("2")) {
			serverStateFragment.send(bufString, true);
		} else
			serverStateFragment.send(bufString, false);
		if (isYD.equals("1"))
			tabHost.setCurrentTab(2);
	}

	//盘点
	private void solvePD() {
		// Reset on every call, including the re-run from the duplicate dialog.
		ignoreNumRange = false;
		Log.i("PDScanActivity", "ignoreNumRange:" + ignoreNumRange);
		String mode = MMKVUtil.decodeString("RESCAN_MODE", "RESCAN_MODE_LOCAL");
		String modeTip = "";
		// An unknown mode leaves modeTip empty, so the duplicate prompt has no message text.
		switch (mode) {
			case "RESCAN_MODE_LOCAL":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_local) + ")";
				break;
			case "RESCAN_MODE_ALL":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_all) + ")";
				break;
			case "RESCAN_MODE_DAY":
				modeTip = getString(R.string.rescan) + "(" + getString(R.string.reapeat_rule_day) + ")";
				break;
		}
		if (isReScan.equals("1")) {
			if (!checkIgnoreReScan()) {
				if (new PDDao(mContext).checkDuplicate(barString, dhString, ckString,
						MMKVUtil.decodeBool("RESCAN_ALL", false), mode)) {
					ignoreReScan = false;
					Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
					String rescan_prompt = MMKVUtil.decodeString("RESCAN_PROMPT", "RESCAN_PROMPT_POP");
					/*
					 * 重复扫码
					 */
					//①语音提示
					if (rescan_prompt.equals("RESCAN_PROMPT_VOICE")) {
						// Voice mode prepends the tip to the message area and still returns
						// without saving.
						tv_dis.setText("--" + modeTip + "--\n" + tv_dis.getText().toString());
						MainActivity.playRepeat(mContext);
					}
					//②弹窗提示
					else {
						if (rescan_prompt.equals("RESCAN_PROMPT_POP_CONTINUE")) {
							MainActivity.playRepeat(mContext);
							new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.login_error_icon)
									.setTitle(R.string.SYS)
									.setMessage(modeTip)
									.setNegativeButton(R.string.sys_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.i("PDScanActivity", "dialogDuplicate Negative");
													et_barcode.setHint(et_barcode.getText().toString().trim());
													et_barcode.setText("");
													et_barcode.requestFocus();
												}
											})
									.setPositiveButton(R.string.scan_dialog_continue_input,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													Log.i("PDScanActivity", "dialogDuplicate Positive");
													// Continue re-runs solvePD from the top after
													// calling initIgnoreReScan.
													initIgnoreReScan();
													solvePD();
												}
											})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onCancel");
											et_barcode.setHint(et_barcode.getText().toString().trim());
											et_barcode.setText("");
											et_barcode.requestFocus();
										}
									})
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onDismiss");
										}
									})
									.create().show();
						} else {
							MainActivity.playRepeat(mContext);
							new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.login_error_icon)
									.setTitle(R.string.SYS)
									.setMessage(modeTip)
									.setNegativeButton(R.string.sys_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.i("PDScanActivity", "dialogDuplicate Negative");
													et_barcode.setHint(et_barcode.getText().toString().trim());
													et_barcode.setText("");
													et_barcode.requestFocus();
												}
											})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onCancel");
											et_barcode.setHint(et_barcode.getText().toString().trim());
											et_barcode.setText("");
											et_barcode.requestFocus();
										}
									})
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.i("PDScanActivity", "dialogDuplicate onDismiss");
										}
									})
									.create().show();
						}
					}
					return;
				}
			}
		}
		//没有资料
		if (isNoDataScan.equals("1")) {
			// When no-data scanning is blocked and the query found no record, the scan is dropped
			// and the field cleared.
			if (isNoData) {
				MainActivity.playNoData(mContext);
				new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.login_error_icon)
						.setTitle(R.string.SYS)
						.setMessage(R.string.nozldata)
						.setPositiveButton(R.string.S, null)
						.create().show();
				et_barcode.setHint(et_barcode.getText().toString().trim());
				et_barcode.setText("");
				et_barcode.requestFocus();
				return;
			}
		}
		// With quantity entry on ("1"), the typed amount is saved directly; otherwise the quantity
		// is set to 1 and focused for the user to confirm.
		if (isNUM.equals("1")) {
			rkNum = et_num.getText().toString().trim();
			if (checkNumber())
				beforeSave();
		} else {
			et_num.setText("1");
			et_num.requestFocus();
			et_num.selectAll();
		}
	}

	@Override
	public void serverResult(int what, String result) {
		switch (what) {
			case 0:
				Log.i("PDScanActivity", "ERROR:" + getString(R.string.Noset));
				setState(getString(R.string.Noset));
				Toast.makeText(mContext, getString(R.string.Noset), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Log.i("PDScanActivity", "NO_CONNECTION:服务器未连接");
				// In mode "2" a lost connection only reports offline; other modes fall back to
				// local lookups and then finish the pending scan.
				if (isLocal.equals("2")) {
					setState(getString(R.string.scan_state_offline));
					MainActivity.playLose(mContext);
					Toast.makeText(mContext, R.string.scan_state_offline, Toast.LENGTH_SHORT).show();
				} else {
					setState(getString(R.string.scan_state_offline_data));
					searchCK(barString, ckString);
					searchYS(barString, dhString, ckString);
					searchINF(barString);
					if (isSolveBarcode) {
						isSolveBarcode = false;
						solvePD();
					}
				}
				break;
			case 2://等待
				Log.i("PDScanActivity", "WAIT:正在进行在线查询,请稍候...");
				setState(getString(R.string.scan_state_wait));
				tv_dis.setText("");
				isTimeout = false;
				// A TimerTask can be scheduled only once, so any earlier task is cancelled and a
				// new one built each time.
				if (task != null) {
					task.cancel();
					task = null;
				}
				task = new TimerTask() {
					@Override
					public void run() {
						// Message 8 is posted when the answer does not arrive in time.
						myHandler.sendEmptyMessage(8);
					}
				};
				// Scheduling on a cancelled Timer throws IllegalStateException, which is caught
				// here; mode "2" waits WAIT_TIME_ONLINE, others WAIT_TIME.
				try {
					if (isLocal.equals("2"))
						timer.schedule(task, Constants.WAIT_TIME_ONLINE);
					else
						timer.schedule(task, Constants.WAIT_TIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Log.i("PDScanActivity", result.trim());
				// An answer that arrives after isTimeout is set is ignored.
				if (!isTimeout) {
					if (task != null) {
						task.cancel();
						task = null;
					}
					// A failed calibration only changes the state text; the pending scan still
					// goes on to solvePD.
					if (!calibration(result.trim()))
						setState(getString(R.string.scan_state_verification_failed));
					if (isSolveBarcode) {
						isSolveBarcode = false;
						solvePD();
					}
				}
				break;
			case 4:
				myHandler.sendEmptyMessage(0);
				break;
			case 5://提示
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				btn_hide.setChecked(true);
				if (isDH.trim().equals("2")) {
					//先判断是否打印后刷新单号
					if (MMKVUtil.decodeBool("REFRESH_AFTER_PRINT", true)) {
						ibtn_dh.performClick();
						Toast.makeText(mContext, result + "\n" + getString(R.string.scan_state_invoice_refreshed),
								Toast.LENGTH_LONG).show();
						//扫描框获取焦点
						et_barcode.requestFocus();
						et_barcode.setFocusableInTouchMode(true);
						et_barcode.selectAll();
					} else {
						Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
						tabHost.setCurrentTab(1);
					}
				} else {
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					//单号框获取焦点
					et_dh.requestFocus();
					et_dh.setFocusableInTouchMode(true);
					et_dh.selectAll();
				}
				break;
		}
	}
}
