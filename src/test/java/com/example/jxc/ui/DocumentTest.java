/*
 * Drives the stock-in document list (MXManageActivity), its detail (MXDetailActivity) and the
 * column chooser (MXShowActivity) under Robolectric against seeded tables. setUp writes two
 * stock-in documents, RK001 with two lines and RK002 with one, along with their DHCX entries and
 * RKDJ headers. It also adds employee 01 with password 111111 and a product record for 6901. Tests
 * open a screen with an Intent, act on its views, dialogs and popup menu, drain the main looper
 * with idle, and read back tables, adapters and TextViews. A detail screen's result reaches the
 * list only through an explicit receiveResult call.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.AppTestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 16, 17 and 20: the stock-in document list, its detail and column chooser, deleting documents. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		db().execSQL("INSERT INTO YGZL(YGBH,YGXM,YGMM) VALUES('01','admin','111111')");
		db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF6,INF7) VALUES('6901','Apple','500g','2.5','4')");
		db().execSQL("INSERT INTO GYS(GYSBH,Name) VALUES('G01','Supplier One')");
		// RK001 holds 3 of 6901 at 2.5 and 2 of 6902 at 1.5, giving a quantity of 5 and an amount
		// of 3 × 2.5 + 2 × 1.5 = 10.5. RK002 holds 1 of 6901 on a later day.
		db().execSQL("INSERT INTO RK(BAR,NUM,CK,DH,TIME,YGBH,BZ1,BZ2) VALUES('6901',3,'CK001','RK001','2024-03-01 10:00:00','01','G01','2.5')");
		db().execSQL("INSERT INTO RK(BAR,NUM,CK,DH,TIME,YGBH,BZ1,BZ2) VALUES('6902',2,'CK001','RK001','2024-03-01 10:01:00','01','G01','1.5')");
		db().execSQL("INSERT INTO RK(BAR,NUM,CK,DH,TIME,YGBH,BZ1,BZ2) VALUES('6901',1,'CK001','RK002','2024-03-05 09:00:00','01','G01','2.5')");
		db().execSQL("INSERT INTO DHCX(DH,Flag) VALUES('RK001','RK')");
		db().execSQL("INSERT INTO DHCX(DH,Flag) VALUES('RK002','RK')");
		db().execSQL("INSERT INTO RKDJ(DH,CK,YGBH,GYSBH,YFJE,SFJE,YHJE,QKJE,Remark,Time,isDel) "
				+ "VALUES('RK001','CK001','01','G01','10.5','5','0','5.5','note','2024-03-01 10:00:00','0')");
		// 已结算：结算行（isDel 1）存在时明细显示金额
		db().execSQL("INSERT INTO RKDJ(DH,CK,YGBH,GYSBH,YFJE,SFJE,YHJE,QKJE,Remark,Time,isDel) "
				+ "VALUES('RK001','CK001','01','G01','10.5','5','0','5.5','note','2024-03-01 10:00:00','1')");
		db().execSQL("INSERT INTO RKDJ(DH,CK,YGBH,GYSBH,YFJE,SFJE,YHJE,QKJE,Remark,Time,isDel) "
				+ "VALUES('RK002','CK001','01','G01','2.5','0','0','2.5','','2024-03-05 09:00:00','0')");
		// Called once the tables are seeded, and again in a test whenever SENT changes, before the
		// app checks for pending uploads.
		MainActivity.initSentData(RuntimeEnvironment.getApplication());
		// TabMXFragment loads the lines in an AsyncTask: run it at once so idle() shows them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home → 入库明细 opens the list with these extras. */
	private static MXManageActivity openRKList() {
		// FROM_DATA_FRAGMENT with mxType RK makes the list show stock-in documents under the given
		// title.
		Intent i = new Intent().putExtra("request", MXManageActivity.FROM_DATA_FRAGMENT).putExtra("mxType", "RK")
				.putExtra("titleString", "入库明细");
		MXManageActivity list = Robolectric.buildActivity(MXManageActivity.class, i).setup().get();
		idle();
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsDocumentsDetailShowsLinesTotalsAndDeleteRemovesLines() {
		MXManageActivity list = openRKList();
		ListView lv = list.findViewById(R.id.lv_result);
		// The list shows the two documents, and the sum label includes 2.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(text(list, R.id.tv_sum).contains("2"));

		// Row 1 is RK001. It is opened for a result, with the document number passed as the DH
		// extra.
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MXDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("RK001", open.getStringExtra("DH"));

		MXDetailActivity detail = Robolectric.buildActivity(MXDetailActivity.class, open).setup().get();
		idle();
		assertEquals(2, ((ListView) detail.findViewById(R.id.pull_to_refresh_listview)).getAdapter().getCount());
		// RK001 detail: 2 lines, quantity 3 + 2 shown as 5.00, and amount 10.5000 from the prices
		// in BZ2. The header shows the supplier, payable 10.50, outstanding 5.50 and the remark
		// from RKDJ.
		assertEquals("2", text(detail, R.id.tv_count));
		assertEquals("5.00", text(detail, R.id.tv_total));
		assertEquals("10.5000", text(detail, R.id.tv_amount));
		String head = text(detail, R.id.tv_bz);
		assertTrue(head, head.contains("Supplier One(G01)"));
		assertTrue(head.replace("\n", "|"), head.contains("10.50") && head.contains("5.50") && head.contains("note"));

		// Deleting after confirmation removes RK001 from RK, DHCX and RKDJ, including both RKDJ
		// rows, leaves RK002 alone and finishes the detail screen.
		detail.findViewById(R.id.btn_hide_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("SELECT count(*) FROM RK WHERE DH='RK001'"));
		assertEquals(0, count("SELECT count(*) FROM DHCX WHERE DH='RK001'"));
		assertEquals(0, count("SELECT count(*) FROM RKDJ WHERE DH='RK001'"));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE DH='RK002'"));
		assertTrue(detail.isFinishing());

		// The list shrinks to one document only after it is handed the detail's RESULT_OK.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, lv.getAdapter().getCount());
	}

	/**
	 * Months are zero-based as in DatePicker, so 2024, 2, 1 is shown as 2024-03-01.
	 */
	private static void pickDate(Activity a, int viewId, int year, int month, int day) {
		a.findViewById(viewId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The popup → 删除单据, then the password typed into the confirm dialog. */
	private static AlertDialog batchDelete(MXManageActivity list) {
		// Opens the popup on btn_more and calls the menu's listener directly with the delete item,
		// then returns the latest alert dialog that call produced.
		list.findViewById(R.id.btn_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_action_delete_mx));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirmWithPassword(AlertDialog dialog, String password) {
		// The password field is taken as child 2 of the dialog's view, so this helper depends on
		// that layout's order.
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(2)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void batchDeleteByDateNeedsNoPendingUploadAndThePassword() {
		MXManageActivity list = openRKList();
		Spinner condition = list.findViewById(R.id.sp_condition);
		// Condition 2 with both dates on 2024-03-01 leaves two entries. After the delete the list
		// is empty, while RK002, dated 2024-03-05, is untouched.
		condition.setSelection(2);
		idle();
		pickDate(list, R.id.tv_date_start, 2024, 2, 1);
		pickDate(list, R.id.tv_date_end, 2024, 2, 1);
		assertEquals("2024-03-01", text(list, R.id.tv_date_start));
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_result)).getAdapter().getCount());

		// 有未上传的记录时不允许批量删除
		db().execSQL("INSERT INTO SENT(BAR,ISsent,CODE) VALUES('RK-RK001-CK001-G01|6901,3','1','normal')");
		MainActivity.initSentData(RuntimeEnvironment.getApplication());
		// A SENT row with ISsent 1 counts as a pending upload, so the delete dialog shows the
		// refusal message instead.
		AlertDialog refused = batchDelete(list);
		assertEquals("存在未传数据，不允许批量删除！", shadowOf(refused).getMessage().toString());
		db().execSQL("UPDATE SENT SET ISsent='0'");
		MainActivity.initSentData(RuntimeEnvironment.getApplication());

		// A wrong password shows Check_PWErr and deletes nothing: 3 RK lines and 2 DHCX rows
		// remain.
		confirmWithPassword(batchDelete(list), "000000");
		assertEquals(list.getString(R.string.Check_PWErr), ShadowToast.getTextOfLatestToast());
		assertEquals(3, count("SELECT count(*) FROM RK"));
		assertEquals(2, count("SELECT count(*) FROM DHCX"));

		// Employee 01's password deletes RK001's lines, its DHCX entry and its RKDJ header.
		confirmWithPassword(batchDelete(list), "111111");
		assertEquals(0, count("SELECT count(*) FROM RK WHERE DH='RK001'"));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE DH='RK002'"));
		assertEquals(0, count("SELECT count(*) FROM DHCX WHERE DH='RK001'"));
		assertEquals(0, count("SELECT count(*) FROM RKDJ WHERE DH='RK001'"));
		assertEquals(1, count("SELECT count(*) FROM RKDJ WHERE DH='RK002'"));
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_result)).getAdapter().getCount());
	}

	@Test
	public void columnChooserAddsProductFieldsToTheDetailLines() {
		Intent open = new Intent().putExtra("mxType", "RK").putExtra("DH", "RK001");
		MXDetailActivity detail = Robolectric.buildActivity(MXDetailActivity.class, open).setup().get();
		idle();
		ListView lines = detail.findViewById(R.id.pull_to_refresh_listview);
		String spec = detail.getString(R.string.zl_INF3) + ":500g";
		assertFalse(line(lines, 1).contains(spec));

		detail.findViewById(R.id.btn_print_set).performClick();
		// Item 2 of the print-settings dialog starts MXShowActivity for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
		MXShowActivity show = Robolectric.buildActivity(MXShowActivity.class, choose).setup().get();
		((CheckBox) show.findViewById(R.id.cb_inf3)).setChecked(true);
		// 最多勾选 5 个字段（INF1、INF2 已勾选）
		int[] more = {R.id.cb_inf4, R.id.cb_inf5, R.id.cb_inf6, R.id.cb_inf7};
		// INF1 and INF2 start ticked and INF3 makes three, so INF4 to INF6 reach the limit of
		// five. Ticking INF7 is undone, and the mx_show_tip toast is shown.
		for (int id : more) ((CheckBox) show.findViewById(id)).setChecked(true);
		assertFalse(((CheckBox) show.findViewById(R.id.cb_inf7)).isChecked());
		assertEquals(show.getString(R.string.mx_show_tip), ShadowToast.getTextOfLatestToast());
		show.onBackPressed();
		shadowOf(detail).receiveResult(choose, shadowOf(show).getResultCode(), null);
		idle();
		assertTrue(line(lines, 1), line(lines, 1).contains(spec));
	}

	/** The rows of the TXT file that the export started by start writes. */
	private static String[] exported(Runnable start) throws Exception {
		// Splits the exported TXT file on CRLF; the tests read the lines from rows[1] on.
		return WriteReadSD.read(AppTestSupport.exportedFile(start).getPath()).split("\r\n");
	}

	@Test
	public void listAndDetailExportKeepTheFractionOfAQuantity() throws Exception {
		// 6902 is changed to 2.5, so the export must keep that fraction while 3 is written with no
		// decimals.
		db().execSQL("UPDATE RK SET NUM=2.5 WHERE BAR='6902'");
		MXManageActivity list = openRKList();
		// default RK columns: 条码 进价 信息8 数量 …
		String[] rows = exported(() -> {
			list.findViewById(R.id.btn_more).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_action_export_mx));
		});
		// Column 3 is the quantity. Both the list export and the RK001 detail export must give 3
		// and 2.5.
		assertEquals("3", rows[1].split("\t")[3]);
		assertEquals("2.5", rows[2].split("\t")[3]);

		Intent open = new Intent().putExtra("mxType", "RK").putExtra("DH", "RK001");
		MXDetailActivity detail = Robolectric.buildActivity(MXDetailActivity.class, open).setup().get();
		idle();
		rows = exported(() -> detail.findViewById(R.id.btn_export).performClick());
		assertEquals("3", rows[1].split("\t")[3]);
		assertEquals("2.5", rows[2].split("\t")[3]);
	}

	@SuppressWarnings("unchecked")
	private static String line(ListView lines, int position) {
		// Each adapter item is a map from column key to text. Key 2 is the text that gains the
		// fields chosen in the column chooser.
		return ((Map<String, String>) lines.getAdapter().getItem(position)).get("2");
	}
}
