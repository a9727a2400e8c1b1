package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BasePhotoActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.DHCXDao;
import com.example.jxc.db.KCDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.db.RKDao;
import com.example.jxc.db.SentDao;
import com.example.jxc.db.ZLDao;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.entity.JBZL;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.ScanCountUtil;
import com.example.jxc.utils.TimeUtil;
import com.example.jxc.utils.ToastUtil;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback{

	Handler myHandler;
	private EditText et_ck,et_dh,et_barcode,et_num,et_jj;
	private Button btn_send;
	private Button btn_photo_zl;

	private Context mContext;
	private TextView tv_kcNum;
	private TextView tv_yrNum;
	private String ckString="";
	private String dhString="";
	private String barString="";
	private String rkNum="";
	private String jjString="";
	private String SJGS="";
	private String isCUT="";
	private boolean ignoreReScan = false;
	private boolean ignorePriceRange = false;
	private boolean ignoreNumRange = false;

	private TabHost tabHost;
	private TabMXFragment tabMXFragment;

	private void RK(){
		ckString=et_ck.getText().toString().trim(); //仓库号
		dhString = et_dh.getText().toString().trim();
		rkNum=et_num.getText().toString().trim();
		jjString=et_jj.getText().toString().trim();

		Log.i("RKScanActivity", "barString:"+barString);
		Log.i("RKScanActivity", "ckString:"+ckString);
		Log.i("RKScanActivity", "dhString:"+dhString);
		Log.i("RKScanActivity", "rkNum:"+rkNum);
		Log.i("RKScanActivity", "jjString:"+jjString);

		String formatTime=null;//系统获取的时间
		if(SJGS.equals("1")){
			formatTime=TimeUtil.getFormatTimeSFM();
		}else{
			formatTime= TimeUtil.getFormatTime();
		}

		try {
			// Normalises the price to four decimals. Any unparseable input becomes "0.00", which
			// keeps the parse below from throwing.
			jjString =DecimalFormatUtil.getDecimal4(Double.valueOf(jjString.trim()))+"";
		}catch (Exception e){
			jjString = "0.00";
		}

		// The supplier check runs before the range checks, so a missing supplier blocks the save
		// even after an override has been confirmed.
		if (MMKVUtil.decodeBool("NEED_GYS", false) && StringUtils.isEmpty(getGYSBH())) {// 需要供应商，但是供应商编号为空
			MainActivity.playError(mContext);
			new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_gys).setPositiveButton(R.string.S, null).show();
			return ;
		}

		// 进价超出设定范围
		Double jj = Double.parseDouble(jjString);
		// The limits default to -100000 and 100000 when not configured. The entered text is shown
		// in the dialog, not the normalised value.
		if (!ignorePriceRange && (jj < MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000.0) || jj > MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000.0))) {
			MainActivity.playError(mContext);

			// A value outside Double's handled range gets a plain error dialog with no "continue"
			// option, so it can never be overridden.
			if(DecimalFormatUtil.outOfRange(jj)){//处理Double的取值范围
				new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
						.setMessage(R.string.scan_dialog_price_too_big).setPositiveButton(R.string.S, null).create().show();
				return ;
			}

			String temp = getString(R.string.MAX_LENGTH_PRICE) + "\n" +
					getString(R.string.MIN) +":"+DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MIN_PRICE", -100000.0)) + "\n" +
					getString(R.string.MAX) +":"+DecimalFormatUtil.getDecimal04(MMKVUtil.decodeDouble("LIMIT_MAX_PRICE", 100000.0)) + "\n" + "\n" +
					getString(R.string.scan_dialog_price)+":"+et_jj.getText().toString().trim();
			new AlertDialog.Builder(mContext).setTitle(getString(R.string.scan_dialog_too_big)).setIcon(R.drawable.login_error_icon)
					.setMessage(temp)
					.setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("价格处理中", "继续录入");
							// The flag lets the re-entered RK() skip this check when btn_send is
							// clicked again. All three ignore flags are cleared only at the end of
							// a completed save, so they carry over between clicks until then.
							ignorePriceRange = true;
							btn_send.performClick();
						}
					}).setNegativeButton(getString(R.string.sys_cancel), null).show();
			return;
		}

		// 数量超出设定范围
		Double num = Double.parseDouble(rkNum);
		if (!ignoreNumRange && (num < MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0) || num > MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0))) {
			MainActivity.playError(mContext);
			if(DecimalFormatUtil.outOfRange(num)){//处理Double的取值范围
				new AlertDialog.Builder(mContext).setIcon(R.drawable.login_error_icon).setTitle(R.string.SYS)
						.setMessage(R.string.scan_dialog_num_too_big).setPositiveButton(R.string.S, null).create().show();
				return ;
			}
			String temp = getString(R.string.MAX_LENGTH_NUM) + "\n" +
					getString(R.string.MIN) +":"+DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MIN_NUM", -100000.0)) + "\n" +
					getString(R.string.MAX) +":"+DecimalFormatUtil.getDecimal02(MMKVUtil.decodeDouble("LIMIT_MAX_NUM", 100000.0)) + "\n" + "\n" +
					getString(R.string.scan_dialog_num)+":"+et_num.getText().toString().trim();
			new AlertDialog.Builder(mContext).setTitle(R.string.scan_dialog_too_big).setIcon(R.drawable.login_error_icon).setMessage(temp)
					.setPositiveButton(getString(R.string.scan_dialog_continue_input), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("数量处理中", "继续录入");
							ignoreNumRange = true;
							btn_send.performClick();
						}
					}).setNegativeButton(getString(R.string.sys_cancel), null).show();
			return;
		}


		// In summary mode insertOrUpdate2 is used; in any other mode insert2 is called for every
		// scan.
		if("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))){
			new RKDao(mContext).insertOrUpdate2(barString, getGYSBH(), ckString, dhString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
		}else{
			new RKDao(mContext).insert2(barString, getGYSBH(), ckString, dhString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
		}

		new DHCXDao(mContext).insertOrUpdate("RK",dhString);//保存或更新到单号查询
		//将入库数量插入到库存表中KC_table
		new KCDao(mContext).insertOrUpdate(barString, ckString, rkNum, "0");

		// 将入库单号保存到单据信息表中RKDJ_table
		ContentValues cv = new ContentValues();
		cv.put("DH", dhString);
		cv.put("GYSBH", getGYSBH());
		cv.put("CK", ckString);
		cv.put("YGBH", SysApplication.getInstance().getYG());

		double qk_je=0;
		try {
			// The amount for this scan is quantity times price, for example 3 × 2.5 = 7.5. It
			// falls back to 0 if either value fails to parse.
			qk_je=DoubleUtils.mul(Double.parseDouble(rkNum), Double.parseDouble(jjString));
		} catch (Exception e) {
			qk_je=0;
			e.printStackTrace();
		}
		if (new RKDJDao(mContext).insertOrUpdate_Scan(dhString,ckString,SysApplication.getInstance().getYG(),getGYSBH(),qk_je)) {
			Log.i("RKScanActivity", "保存到单据信息");
		}
		// 记录待上传的入库数据
		new SentDao(mContext).insertRK(dhString, ckString ,getGYSBH(), barString, rkNum, formatTime, SysApplication.getInstance().getYG(),jjString);


		if(isCUT.equals("0")){
		}else{
		}

		// Both the expand switch and the option must be on. A barcode with no ZL record gets one
		// with empty fields and "0" in two slots. An existing record keeps its fields and only
		// gets a new time, and the same row is queued for upload.
		if(MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)&&MMKVUtil.decodeBool("ADD_TIME_RK",  false)){
			JBZL cursor = new ZLDao(mContext).query(barString);
			if (cursor == null) {
				new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "",TimeUtil.getFormatTimeSFM(), "", "");
				new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", TimeUtil.getFormatTimeSFM(), "", "");
			} else {
				new ZLDao(mContext).insertOrUpdate(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
				new SentDao(mContext).insertZL(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
			}
			searchINF(barString);
		}

		// This runs after insertOrUpdate_Scan, so it reads the saved header and adds this scan's
		// amount to both its QKJE and YFJE totals. For example, QKJE 10 plus qk_je 7.5 gives 17.5.
		// If a stored total fails to parse, the totals keep whatever was parsed before the
		// failure, without the new amount.
		Map<String,String> _rkdjMap = new RKDJDao(mContext).query(dhString,"1");
		if(_rkdjMap!=null){
			double qk_allJE = 0.00;
			double yf_allJE = 0.00;
			try{
				if(_rkdjMap.get("QKJE")!=null&&!_rkdjMap.get("QKJE").isEmpty()){
					qk_allJE=Double.parseDouble(_rkdjMap.get("QKJE"));
				}
				if(_rkdjMap.get("YFJE")!=null&&!_rkdjMap.get("YFJE").isEmpty()) {
					yf_allJE = Double.parseDouble(_rkdjMap.get("YFJE"));

				}
				qk_allJE=DoubleUtils.sum(qk_allJE,qk_je);
				yf_allJE=DoubleUtils.sum(yf_allJE,qk_je);
			}catch (Exception ex){
				ex.printStackTrace();
			}

			String yf_allJE_String=DecimalFormatUtil.getDecimal4(yf_allJE);
			String qk_allJE_String=DecimalFormatUtil.getDecimal4(qk_allJE);
			String reTime = TimeUtil.getFormatTimeSFM();
			ContentValues cv_yf = new ContentValues();
			cv_yf.put("DH", _rkdjMap.get("DH"));
			cv_yf.put("CK", _rkdjMap.get("CK"));
			cv_yf.put("YGBH", _rkdjMap.get("YGBH"));
			cv_yf.put("GYSBH", _rkdjMap.get("GYSBH"));
			cv_yf.put("YFJE", yf_allJE_String);
			cv_yf.put("SFJE", _rkdjMap.get("SFJE"));
			cv_yf.put("YHJE", _rkdjMap.get("YHJE"));
			cv_yf.put("QKJE", qk_allJE_String);
			cv_yf.put("Remark", _rkdjMap.get("Remark"));
			cv_yf.put("Time", reTime);

			new RKDJDao(mContext).insertOrUpdate_Account(cv_yf,"1");
			// Only this scan's amount is queued for upload, not the running totals written above.
			// SFJE and YHJE are sent as "0.00".
			new SentDao(mContext).insertRKDJ(_rkdjMap.get("DH"),_rkdjMap.get("CK"),_rkdjMap.get("YGBH"),_rkdjMap.get("GYSBH")
					,DecimalFormatUtil.getDecimal4(qk_je),"0.00","0.00",DecimalFormatUtil.getDecimal4(qk_je),_rkdjMap.get("Remark"),reTime);
		}

		//成功提示音
		if(MMKVUtil.decodeBool("EXPAND_SPEAK_ZL", false) &&MMKVUtil.decodeBool("SPEAK_ZL",  false)){
			// 播放入库数量或者资料
			MainActivity.playSuccess1OK(mContext);
		}else if(isSpeakKC()){
			// 播放入库数量或者资料
			MainActivity.playSuccess1OK(mContext);
		}else{
			MainActivity.playSuccessOK(mContext);
		}

		ToastUtil.show(mContext, getString(R.string.scan_save_succese));

		// The on-screen totals are raised by the scanned quantity instead of being re-queried.
		// This needs both text views to already hold numbers.
		tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_kcNum.getText().toString()) + Double.valueOf(rkNum)));
		tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(tv_yrNum.getText().toString()) + Double.valueOf(rkNum)));

		myHandler.sendEmptyMessage(0);

		// The last barcode stays visible as the hint after the field is cleared.
		et_barcode.setHint(et_barcode.getText().toString().trim());
		et_barcode.setText("");

		// In cycle mode CYCLE_MODE_CK_BAR the warehouse field is cleared and focused for the next
		// pair, and the barcode field is cleared as well.
		if(MMKVUtil.decodeBool("EXPAND_CYCLE", false)&&MMKVUtil.decodeString("CYCLE_MODE", "CYCLE_MODE_NULL").equals("CYCLE_MODE_CK_BAR")){
			et_ck.setHint(et_ck.getText().toString().trim());
			et_ck.setText("");
			et_ck.requestFocus();
		}else{
			et_barcode.requestFocus();
		}

		if(isCUT.equals("0")){
		}else{
		}

		if(MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_RK", false)){
			btn_photo_zl.performClick();
		}

		ScanCountUtil.up();
		solvePrintBQ(barString);

		// 恢复出错提示项
		ignoreReScan = false;
		Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
		ignorePriceRange = false;
		Log.i("RKScanActivity", "ignorePriceRange:" + ignorePriceRange);
		ignoreNumRange = false;
		Log.i("RKScanActivity", "ignoreNumRange:" + ignoreNumRange);
	}

	/**
	 * Books one RK, KC and upload row per batch entry, each with that entry's store and quantity.
	 * The price and quantity range checks of RK() are not applied here.
	 */
	private void solveBatch(List<KcBatchDto> lists, String finalCostPrice) {
		dhString = et_dh.getText().toString().trim();
		// The batch cost price is written back to the price field and then normalised the same way
		// as in RK().
		et_jj.setText(finalCostPrice);
		jjString =finalCostPrice;

		Log.i("RKScanActivity", "dhString:"+dhString);
		Log.i("RKScanActivity", "jjString:"+jjString);


		String formatTime=null;//系统获取的时间
		if(SJGS.equals("1")){
			formatTime=TimeUtil.getFormatTimeSFM();
		}else{
			formatTime= TimeUtil.getFormatTime();
		}
		try {
			jjString =DecimalFormatUtil.getDecimal4(Double.valueOf(jjString.trim()))+"";
		}catch (Exception e){
			jjString = "0.00";
		}

		if (MMKVUtil.decodeBool("NEED_GYS", false) && StringUtils.isEmpty(getGYSBH())) {// 需要供应商，但是供应商编号为空
			MainActivity.playError(mContext);
			new AlertDialog.Builder(mContext).setTitle(R.string.SYS).setMessage(R.string.scan_dialog_need_gys).setPositiveButton(R.string.S, null).show();
			return ;
		}

		new DHCXDao(mContext).insertOrUpdate("RK",dhString);//保存或更新到单号查询
		for (KcBatchDto kcBatchDto:lists
		) {

			if("DATA_MODE_SUMMARY".equals(MMKVUtil.decodeString("DATA_MODE", "DATA_MODE_SUMMARY"))){
				new RKDao(mContext).insertOrUpdate2(barString, getGYSBH(), kcBatchDto.getStore(), dhString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
			}else{
				new RKDao(mContext).insert2(barString, getGYSBH(), kcBatchDto.getStore(), dhString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);//将数据保存到数据库RK_table
			}
			//将入库数量插入到库存表中KC_table
			new KCDao(mContext).insertOrUpdate(barString, kcBatchDto.getStore(), kcBatchDto.getNum(), "0");
			// 记录待上传的入库数据
			new SentDao(mContext).insertRK(dhString, kcBatchDto.getStore() ,getGYSBH(), barString, kcBatchDto.getNum(), formatTime, SysApplication.getInstance().getYG(),jjString);
		}
		// 将入库单号保存到单据信息表中RKDJ_table
		ContentValues cv = new ContentValues();
		cv.put("DH", dhString);
		cv.put("GYSBH", getGYSBH());
		// The header's CK is left empty because the rows can span several stores.
		cv.put("CK", "");
		cv.put("YGBH", SysApplication.getInstance().getYG());

		if (new RKDJDao(mContext).insertOrUpdate(cv)) {
			Log.i("RKScanActivity", "保存到单据信息");
		}
		if(MMKVUtil.decodeBool("EXPAND_ADD_TIME_RK", false)&&MMKVUtil.decodeBool("ADD_TIME_RK",  false)){
			JBZL cursor = new ZLDao(mContext).query(barString);
			if (cursor == null) {
				new ZLDao(mContext).insertOrUpdate(barString, "", "", "", "", "0", "0", "",TimeUtil.getFormatTimeSFM(), "", "");
				new SentDao(mContext).insertZL(barString, "", "", "", "", "0", "0", "", TimeUtil.getFormatTimeSFM(), "", "");
			} else {
				new ZLDao(mContext).insertOrUpdate(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
				new SentDao(mContext).insertZL(barString, cursor.getInf2(), cursor.getInf3(), cursor.getInf4(), cursor.getInf5(), cursor.getInf6(),
						cursor.getInf7(), cursor.getInf8(), TimeUtil.getFormatTimeSFM(), cursor.getInf10(), cursor.getInf11());
			}
			searchINF(barString);
		}
		//成功提示音
		MainActivity.playSuccessOK(mContext);

		ToastUtil.show(mContext, getString(R.string.scan_save_succese));

		myHandler.sendEmptyMessage(0);
		et_barcode.setHint(et_barcode.getText().toString().trim());
		et_barcode.setText("");

		if(MMKVUtil.decodeBool("TAKEPHOTO_AFTER_SCAN_RK", false)){
			btn_photo_zl.performClick();//跳转拍照界面
		}

		ScanCountUtil.up();
		solvePrintBQ(barString);//打印标签

		// 恢复出错提示项
		ignoreReScan = false;
		Log.i("RKScanActivity", "ignoreReScan:" + ignoreReScan);
		// The view switches to tab 1 and the detail list is reloaded for this document number.
		tabHost.setCurrentTab(1);

		tabMXFragment.refreshData(dhString);

	}

	/**
	 * Shows the stock of a barcode in one warehouse and speaks it. With no row the display is "0";
	 * with several rows the last one wins. Any failure leaves the current display unchanged.
	 */
	private void searchCK(String bar,String ck) {
		SQLiteDatabase db;
		db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		Cursor cursor = db.query("KC", new String[] { "KCNUM" }, "BAR=? and CK=?", new String[] { bar.trim(),ck.trim() },null, null, null);
		try {
			if(cursor.getCount() == 0){
				tv_kcNum.setText("0");
			}else{
				while (cursor.moveToNext()) {
					tv_kcNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("KCNUM")))));
				}
			}
			speakCachePlay("  库存 "+ DecimalFormatUtil.getDecimal02(Double.parseDouble(tv_kcNum.getText().toString())), true);
		} catch (Exception e) {
			// 库存查询失败时保持当前显示
		} finally {
			// The cursor is closed in every path, including a failed parse.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Shows the quantity already received for this barcode, document and warehouse.
	 */
	private void searchYS(String bar,String DH,String CK) {
		Cursor cursor = null;
		SQLiteDatabase db;
		db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();
		try {
			// SUM without GROUP BY always returns one row. When nothing matches, its value is
			// NULL, the parse throws, and tv_yrNum keeps its previous text.
			cursor = db.query("RK", new String[] { "sum(NUM) as sum" }, "BAR=? and DH=? and CK=?", new String[] {bar,DH,CK }, null, null, null);
			if(cursor.getCount() == 0){
				tv_yrNum.setText("0");
			}else{
				while (cursor.moveToNext()) {
					tv_yrNum.setText(DecimalFormatUtil.getDecimal2(Double.valueOf(cursor.getString(cursor.getColumnIndex("sum")))));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

}
