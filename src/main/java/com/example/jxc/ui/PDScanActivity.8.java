package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.ImageLoader;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.PicFileCheck;
import com.example.jxc.utils.SystemTTS;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.WriteReadSD;

import org.apache.commons.lang.StringUtils;

/**
 * Inventory-count scan screen: moves focus through order no., warehouse, barcode and quantity,
 * checks quantity limits, shows product pictures, prints labels and speaks product or stock info.
 */
public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener, 
					ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
					EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

	private EditText et_dh;
	private EditText et_ck;
	private EditText et_barcode;
	private EditText et_num;
	private Button btn_send;
	private ImageButton ibtn_dh, ibtn_ck;
	private ImageView iv_zl;

	private Context mContext;

	private PrintStateFragment printStateFragment;

    /**
     * Column names of JBZL indexed 0..10, so pictrueIndex and the print field indexes must stay
     * within 0..10.
     */
    private String[] INF = { "INF1", "INF2", "INF3", "INF4", "INF5", "INF6",
            "INF7", "INF8", "INF9", "INF10", "INF11" };
    private String[] tatial = null;   //标签字段名称

	private String isDH = "";
	private String isCK = "";
	private String isXSTP = "0";

    private int pictrueIndex = Constants.DefaultPicIndex;

    private String editDH = null;      //无需刷新单号的单号编辑

    private boolean ignoreNumRange = false; //无视数量上下限，直接录入

    Handler myHandler;

	/**
	 * 根据条码显示图片
	 */
	private void searchPic(final String barcodes) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {			
			@Override
			protected Void doInBackground(Void... params) {
                SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Cleared first so a barcode without a usable picture leaves the tag null and
                    // onPostExecute shows the default image; tag_image_bar keeps the barcode this
                    // lookup was for.
                    iv_zl.setTag(R.id.tag_image, null);
                    iv_zl.setTag(R.id.tag_image_bar, barcodes);
                    cursor = db.query("JBZL", new String[]{INF[pictrueIndex]}, "INF1=?", new String[]{barcodes.trim()},
                            null, null, null);

                    Log.d("PDScanActivity", "图片条码：" + barcodes.trim() + "  len:" + barcodes.trim().length());
                    // Only the first matching row is used when several share the same INF1.
                    if (cursor.getCount() != 0) {
                        cursor.moveToNext();

                        //判断是否有图片
                        if (cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])) == null
                                || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).isEmpty()
                                || cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).equals("(null)")) {
                            Log.d("PDScanActivity", "产品资料中不包含图片");

                        } else {
                            String picturePath = cursor.getString(cursor.getColumnIndex(INF[pictrueIndex])).toString();
                            //图片名称加后缀名
                            String picname = PicFileCheck.GetFullPicName(Constants.PICTURE_DIR + "/", picturePath);
                            // An empty name means no file with this base name exists in
                            // PICTURE_DIR.
                            if (picname.length() > 0) {
                                iv_zl.setTag(R.id.tag_image, Constants.PICTURE_DIR + "/" + picname);
                            } else {
                                Log.d("PDScanActivity", "产品图片不存在本机中：" + picturePath);
                            }
                        }
                    } else {
                        Log.d("PDScanActivity", "找不到产品资料");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Pictures are shown only while isXSTP is "0"; otherwise the view is left
				// unchanged.
				if (isXSTP.equals("0")) {
					if (iv_zl.getTag(R.id.tag_image) == null) {
                        iv_zl.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_zl.setImageResource(R.drawable.about);
                            }
                        });
					} else {
						Log.d("PDScanActivity", "picturePath:" + iv_zl.getTag(R.id.tag_image));
						ImageLoader.load(iv_zl, (String) iv_zl.getTag(R.id.tag_image));
					}
				}
			}			
		};
		
		task.execute();
	}

	/**
	 * 移动焦点：根据前一个焦点控制后一个控件
	 * @param preViewId:当前焦点控件
	 **/
	private void forward(int preViewId) {
		switch(preViewId){
		// When et_ck is enabled the break leaves the switch; when it is disabled, control falls
		// through to the et_ck case and focus goes straight to the barcode box.
		case R.id.et_dh:
			try {
				Log.i("PDScanActivity", "forward:et_dh->et_ck");
				if (findViewById(R.id.et_ck).isEnabled()) {
					findViewById(R.id.et_ck).requestFocus();
					break;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				break;
			}
		case R.id.et_ck:
			try {
				Log.i("PDScanActivity", "forward:et_ck->et_baecode");
				if (findViewById(R.id.et_barcode).isEnabled()) {
					findViewById(R.id.et_barcode).requestFocus();					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.et_barcode:
			try{
				// An empty barcode does nothing: no sound, no lookup, no keyboard change.
				if(StringUtils.isEmpty(et_barcode.getText().toString())){
					break;
				}

				//播放扫描完毕提示音
                MainActivity.playScanOK(mContext);

				Log.i("入库 条码框回车", "已录入条码，开始处理数据");

				//避免库存扫描成库存盘点 需要再条码编辑状态下  才走这条路。
				if (isCK.trim().equals("1") && MMKVUtil.decodeBool("IS_CK_SELECT_PD", false)) {
					//是盘点库存扫描后数量自动覆盖 或 库存扫描时语音播报扫描货品
					if ((MMKVUtil.decodeBool("IS_CK_BATCH_PD", false) && MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false))) {
						JBZL jbzl = new ZLDao(mContext).query(et_barcode.getText().toString());

						if (jbzl != null) {
							String speakStr = jbzl.getStringByInf(MMKVUtil.decodeInt("SPEAK_ZL_INF", 1));
							if (!StringUtils.isEmpty(speakStr)) {
								speak(speakStr);
							}
						} else if (jbzl == null && MMKVUtil.decodeInt("SPEAK_ZL_INF", 1) == 0) { //资料内无此项货品，且语音播报为条码时，播报扫描条码
							speak(et_barcode.getText().toString());
						}
					}
					et_barcode.selectAll();
					ibtn_ck.performClick();//盘点随机仓库扫描，且自动确认
				}else {
					solveBarcode();
				}
				//隐藏软键盘
				InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.et_num:
            try {
                Log.i("PDScanActivity", "forward:et_num->btn_send");
                // A non-numeric quantity throws here and is caught below, so nothing is sent.
                Double num = Double.parseDouble(et_num.getText().toString().trim());
                // Limits default to -100000 and 100000 when not configured; a value equal to a
                // limit is accepted.
                if (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)
                        || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) {
                    //播放错误铃
                    MainActivity.playError(mContext);

                    // Values beyond what DecimalFormatUtil can handle get only an error dialog,
                    // with no way to force the entry.
                    if (DecimalFormatUtil.outOfRange(num)) {
                        //弹窗提示数量过大
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setIcon(R.drawable.login_error_icon)
                                .setTitle(R.string.SYS)
                                .setMessage(R.string.scan_dialog_num_too_big)
                                .setPositiveButton(R.string.S, null)
                                .create();
                        dialog.show();
                        et_num.requestFocus();
                        et_num.selectAll();
                    } else {
                        String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
                                getString(R.string.MIN) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" +
                                getString(R.string.MAX) + ":" + DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n\n" +
                                getString(R.string.scan_dialog_num) + ":" + et_num.getText().toString().trim();
                        //弹出询问控制窗口
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.scan_dialog_too_big))
                                .setIcon(R.drawable.login_error_icon)
                                .setMessage(temp)
                                .setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("数量处理中", "继续录入");
                                        // Set before the send click so the out-of-range quantity
                                        // is accepted this time.
                                        ignoreNumRange = true;
                                        if (et_barcode.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                                        } else {
                                            btn_send.performClick();
                                        }

                                        // Posted so the focus change runs after this click has
                                        // been handled, not during it.
                                        new android.os.Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_barcode.requestFocus();
                                                et_barcode.selectAll();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getString(R.string.scan_dialog_reenter), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("入库数量处理中", "重新输入");
                                        // Re-entry resets the quantity to 1 rather than keeping
                                        // the rejected value.
                                        et_num.setText("1");
                                        et_num.requestFocus();
                                        et_num.selectAll();
                                    }
                                })
                                .show();
                    }
                } else {    //数量在上下限则无视直接保存
                    Log.e("入库数量处理中", "开始保存数据");
                    if (et_barcode.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, getString(R.string.scan_state_enter_barcode), Toast.LENGTH_SHORT).show();
                    } else {
                        btn_send.performClick();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
			break;
		}
	}
	/**
	 * Yd628 初始化
	 */
    private void initYD() {
    }
	/**
	 * Yd628 二维扫描回调
	 * @param BarcodeStr 扫出结果
	 */
	public void ydBarcodeSR(String BarcodeStr) {
		// The quantity is reset to 1 and focused only when it is editable; otherwise only the
		// barcode is filled in.
		et_barcode.setText(BarcodeStr);
		if (et_num.isEnabled()) {
			et_num.setText("1");
			et_num.requestFocus();
			et_num.selectAll();
		}
	}
	/**
	 * 库存条码查询
	 */
    private boolean isBarcodeToYD(String barStr, String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        // True if any stock row matches this barcode in this warehouse.
        Cursor cursor = db.query("KC", new String[]{"BAR"}, "BAR = ? AND CK = ?",new String[]{barStr, dhStr}, null, null, null, null);
        if (cursor.getCount() > 0) {
        	if (cursor != null) {
        		cursor.close();
        	}
            return true;
        }
        if (cursor != null) {
        	cursor.close();
        }
        return false;
    }

    /**
     * 获得该条码的剩余可扫描数量
     */
	private int getYDBarCodeSize(String barStr, String dhStr) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = db.query("KC", new String[]{"KCNUM"}, "BAR = ? AND CK = ?",new String[]{barStr, dhStr}, null, null, null, null);
        if (cursor.moveToNext()) {
        	int YDSize = cursor.getInt(cursor.getColumnIndex("KCNUM"));
        	Cursor cursor1 = db.query("PD", new String[]{"NUM"}, "BAR = ? AND DH = ?",new String[]{barStr, dhStr}, null, null, null, null);
        	int ScanSize = 0;
            // Only the first PD row is counted; no counted row means 0 scanned.
            if (cursor1.moveToNext()) {
            	ScanSize = cursor1.getInt(cursor1.getColumnIndex("NUM"));
            }
            if (cursor1 != null) {
            	cursor1.close();
            }
            cursor.close();
            return YDSize - ScanSize;	
        }
        if (cursor != null) {
        	cursor.close();
        }
        return 0;
	}

    /**
     * Reminds at most once per day per count order no.: the last-seen day is stored in MMKV under
     * the order no. itself.
     */
    private void checkDHRefresh(String dh) {
        if (!MMKVUtil.decodeBool("DH_REFRESH_REMIND", true)) {
            return;
        }
        // No reminder while an order no. is being edited without refresh.
        if (!StringUtils.isEmpty(editDH)) {
            return;
        }
        //盘点单号
        if (isDH.trim().equals("2")) {
            String date = MMKVUtil.decodeString(dh, "");
            String currentDate = TimeUtil.getFormatTime();
            // The first use of an order no. only records today's date.
            if (StringUtils.isEmpty(date)) {
                MMKVUtil.encode(dh, currentDate);
            } else {
                if (!currentDate.equals(date)) {
                    MainActivity.playLose(mContext);
                    // Stored before the dialog is shown, so cancelling still suppresses the
                    // reminder for the rest of the day.
                    MMKVUtil.encode(dh, currentDate);
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv1 = new TextView(mContext);
                    tv1.setTextSize(20);
                    tv1.setText(" " + getText(R.string.dh_refresh_remind) + "\n");
                    TextView tv2 = new TextView(mContext);
                    tv2.setTextColor(getResources().getColor(R.color.red));
                    tv2.setText(R.string.dh_refresh_remind_close);
                    ll.addView(tv1);
                    ll.addView(tv2);
                    new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setView(ll)
                            .setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.dh_refresh_remind_confim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ibtn_dh.performClick();
                                }
                            }).show();
                }
            }
        }
    }

    boolean isInitPrintBQ = false;
    int printcount;//条码打印数量
    String priString;//是否绑定标签/蓝牙打印
    int print1;//打印机打印第1个标签字段的信息
    int print2;//打印机打印第2个标签字段的信息
    int print3;//打印机打印第3个标签字段的信息
    int print4;//打印机打印第4个标签字段的信息

    private void initPrintBQ() {
        // Settings are read only once per activity instance, even if some reads failed.
        if (isInitPrintBQ) return;
        printcount = PrintDao.QueryBQPrCount();
        //当前:是否绑定标签

        priString = WriteReadSD.read("isPrint", Constants.SYSTEM_DIR);

        //获取打印机打印字段
        try {//打印字段1
            // Only 0..10 (one per INF column) is a valid field; anything else becomes -1, meaning
            // "not printed". When parsing fails the field keeps its previous value, which is 0
            // before the first load.
            print1 = Integer.parseInt(WriteReadSD.read("Print1", Constants.SYSTEM_DIR));
            if (print1 < 0 || print1 > 10)
                print1 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段2
            print2 = Integer.parseInt(WriteReadSD.read("Print2", Constants.SYSTEM_DIR));
            if (print2 < 0 || print2 > 10)
                print2 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段3
            print3 = Integer.parseInt(WriteReadSD.read("Print3", Constants.SYSTEM_DIR));
            if (print3 < 0 || print3 > 10)
                print3 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//打印字段4
            print4 = Integer.parseInt(WriteReadSD.read("Print4", Constants.SYSTEM_DIR));
            if (print4 < 0 || print4 > 10)
                print4 = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitPrintBQ = true;
    }

    /**
     * 处理条码打印
     *
     * @param bar 条码
     */
    private void solvePrintBQ(String bar) {
        // Label printing is off unless PRINT_BQ_PD is set.
        if (!MMKVUtil.decodeBool("PRINT_BQ_PD", false)) {
            return;
        }


        initPrintBQ();

        JBZL jbzl = null;
        //这里打印的时候需要将条码标签字段信息带过去
        //打印模式为德佟打印的时候是打印条码的
        String inf1 = "";
        String inf2 = "";
        String inf3 = "";
        String inf4 = "";

        String tatialStr1 = "";
        String tatialStr2 = "";
        String tatialStr3 = "";
        String tatialStr4 = "";

        jbzl = new ZLDao(mContext).query(bar);
        if (jbzl == null) {
            // Unknown barcodes still print: the placeholder holds the barcode and empty fields.
            jbzl = new JBZL(bar, "", "", "", "", "", "", "", "", "", "");
        }
        if (jbzl != null) {
            //根据条码标签字段获得资料的相应字段
            try {
                // Each field is filled in its own try, so a failing field stays empty and the
                // others still print.
                if (print1 < 0)
                    inf1 = "";
                else {
                    // For print type 6 or 7 the first field gets no "name:" prefix only when
                    // fields 2 and 3 are both off; print type 8 never prefixes field 0.
                    if (print1 == 0 && (priString.equals("6") || priString.equals("7"))) {
                        if (print2 == -1 && print3 == -1) {
                            tatialStr1 = "";
                            inf1 = jbzl.infString(print1);
                        } else {
                            tatialStr1 = tatial[print1] + ":";
                            inf1 = jbzl.infString(print1);
                        }
                    } else if (print1 == 0 && priString.equals("8")) {
                        tatialStr1 = "";
                        inf1 = jbzl.infString(print1);
                    } else {
                        tatialStr1 = tatial[print1] + ":";
                        inf1 = jbzl.infString(print1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print2 < 0)
                    inf2 = "";
                else {
                    tatialStr2 = tatial[print2] + ":";
                    inf2 = jbzl.infString(print2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print3 < 0)
                    inf3 = "";
                else {
                    tatialStr3 = tatial[print3] + ":";
                    inf3 = jbzl.infString(print3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (print4 < 0)
                    inf4 = "";
                else {
                    tatialStr4 = tatial[print4] + ":";
                    inf4 = jbzl.infString(print4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        printStateFragment.printTag(priString, printcount, bar, inf1, inf2, inf3, inf4, null, null, null, null,
                tatialStr1, tatialStr2, tatialStr3, tatialStr4, print1, print2, print3, print4);
    }


    /**
     * Speaks an empty string 200 ms later when either speech expansion flag is on.
     */
    private void initSpeak() {
        if (MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) || MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false)) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    SystemTTS.getInstance(getApplicationContext()).speak("");
                }
            }, 200);
        }
    }

	private void speak(final String speakStr) {
		Log.d("PDScanActivity", "语音播报:" + speakStr);
		// Every announcement is delayed 200 ms through myHandler.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
			}
		}, 200);
	}

	private String speakCache; //播报的内容

	/**
	 * 语音播放  存储并播放播报内容 是否开启语音播放库存
	 * @param str 播放的内容
	 * @param newCache 为真时追加缓存并播放，随后清空缓存
	 */
	private void speakCachePlay(String str, boolean newCache) {
		if (newCache) {
			if (isSpeakKC()) {
				speakCache = speakCache + str;
				speak(speakCache);
				speakCache = "";
			}
		} else {
			if (isSpeakKC()) {
				speakCache = str;
			} else {
				speak(str);
			}
		}
	}

	/**
	 * 开启语音播放 条码
	 * @return 开前提：开总开关，语音播放条码 才可播放
	 */
	private boolean isSpeakZL() {
		// Both the speech master switch and product speech must be on.
		return MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) && MMKVUtil.decodeBool("SPEAK_ZL", false);
	}

	/**
	 * 开启语音播放 库存
	 * @return 开前提：开启库存 才可播放
	 */
	private boolean isSpeakKC() {
		// Both the stock speech expansion and stock speech must be on.
		return MMKVUtil.decodeBool("EXPAND_SPEAK_KC", false) && MMKVUtil.decodeBool("SPEAK_KC", false);
	}

}
