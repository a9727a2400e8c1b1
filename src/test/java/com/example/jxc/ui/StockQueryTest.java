/*
 * Checks the offline stock search and the stock detail of one product. setUp stores two products
 * and three stock rows: 6901 with 5 in CK001 and 3 in CK002, and 6902 with 1 in CK001, 9 in all.
 * openDetailOf6901InCK002 walks the search filters, which update the list at once, and opens the
 * detail of 6901 in CK002. The tests then edit or delete that warehouse row through a dialog and
 * read the stored value back with kc. AsyncTasks run inline, so the detail screen's picture lookup
 * finishes inside setup.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.utils.MenuUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 21–22: offline stock search and the stock of one product per warehouse. */
@RunWith(RobolectricTestRunner.class)
public class StockQueryTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// Building the launcher runs its first-start work, which is expected to create JBZL and KC
		// before the rows below are inserted.
		Robolectric.buildActivity(log.class).setup();
		db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) "
				+ "VALUES('6901','Apple','500g','bag','fruit','2.5','4','','','','')");
		db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) "
				+ "VALUES('6902','Pear','','','','1','2','','','','')");
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',5,6,1)");
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK002',3,3,0)");
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6902','CK001',1,1,0)");
		// KCDetailActivity looks for the picture in an AsyncTask: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs the work posted to the main looper, such as the list refresh after a spinner change.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the stored stock of one barcode in one warehouse, or -1 when no row exists; the
	 * delete test relies on that -1.
	 */
	private static double kc(String bar, String ck) {
		try (Cursor c = db().rawQuery("SELECT KCNUM FROM KC WHERE BAR=? AND CK=?", new String[]{bar, ck})) {
			return c.moveToFirst() ? c.getDouble(0) : -1;
		}
	}

	private static KCDetailActivity openDetailOf6901InCK002() {
		KCSearchActivity search = Robolectric.buildActivity(KCSearchActivity.class).setup().get();
		idle();
		ListView lv = search.findViewById(R.id.lv_result);
		// With no filter, all three stock rows are listed and the total text contains 9.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(((TextView) search.findViewById(R.id.tv_sum)).getText().toString().contains("9"));

		((EditText) search.findViewById(R.id.et_barcode)).setText("6901");
		// The barcode filter 6901 keeps its two warehouse rows; adding warehouse CK002 leaves one.
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) search.findViewById(R.id.et_ck)).setText("CK002");
		assertEquals(1, lv.getAdapter().getCount());

		// 库存筛选：库存大于0 / 小于等于0
		((EditText) search.findViewById(R.id.et_barcode)).setText("");
		((EditText) search.findViewById(R.id.et_ck)).setText("");
		Spinner stock = search.findViewById(R.id.sp_kc_condition);
		// Setting 6902's stock to 0 gives each stock filter a different answer. Position 2 keeps
		// only the zero row (1), and position 1 keeps the two rows of 6901 (2).
		db().execSQL("UPDATE KC SET KCNUM=0 WHERE BAR='6902'");
		stock.setSelection(2);
		// The spinner's selection is handled through the main looper, so the list is only checked
		// after an idle.
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		stock.setSelection(1);
		idle();
		assertEquals(2, lv.getAdapter().getCount());

		((EditText) search.findViewById(R.id.et_ck)).setText("CK002");
		// With position 1 still selected, the CK002 filter leaves the 6901 row with stock 3.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		// The row click starts the detail screen for a result, with the barcode in SelectINF1; the
		// test builds that screen from the same intent.
		Intent open = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals("6901", open.getStringExtra("SelectINF1"));
		KCDetailActivity detail = Robolectric.buildActivity(KCDetailActivity.class, open).setup().get();
		idle();
		return detail;
	}

	@Test
	public void searchByBarcodeAndWarehouseThenEditStockInDetail() {
		KCDetailActivity detail = openDetailOf6901InCK002();
		assertTrue(((TextView) detail.findViewById(R.id.tv_inf1)).getText().toString().endsWith(":6901"));
		assertTrue(((TextView) detail.findViewById(R.id.tv_inf2)).getText().toString().endsWith(":Apple"));
		ListView stores = detail.findViewById(R.id.lv_result);
		// The detail lists 6901 in both warehouses; row 1 is CK002 with 3.
		assertEquals(2, stores.getAdapter().getCount());
		StoreRow row = new StoreRow(stores, 1);
		assertEquals("CK002", row.ck);
		assertEquals("3", row.kc);

		shadowOf(stores).performItemClick(1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText stock = edit.findViewById(R.id.et_stock);
		// The stock field is cleared before the new value is typed.
		stock.setText("");
		stock.setText("7.5");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Saving changes only the CK002 row: it becomes 7.5, while CK001 keeps 5 and the list row
		// shows the new value.
		assertEquals(7.5, kc("6901", "CK002"), 0.001);
		assertEquals(5, kc("6901", "CK001"), 0.001);
		assertEquals("7.5", new StoreRow(stores, 1).kc);
	}

	@Test
	public void editAndDeleteOfAStockRowNeedKcEdit() {
		// Logging in as the sub-account "02", which has no permissions yet.
		RuntimeEnvironment.getApplication().getSharedPreferences("childAccount", Context.MODE_PRIVATE).edit()
				.putString("UserName", "02").commit();
		KCDetailActivity detail = openDetailOf6901InCK002();
		ListView stores = detail.findViewById(R.id.lv_result);
		shadowOf(stores).performItemClick(1);
		// Without KC_EDIT a row click opens no dialog and only shows the no_permission toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(detail.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());

		// With KC_EDIT granted, the same click opens the edit dialog.
		MenuUtil.setPermissions("02", Collections.singleton("KC_EDIT"));
		shadowOf(stores).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_delete).performClick();
		idle();
		// Delete removes the CK002 row at once, with no further confirmation. kc returns -1, CK001
		// keeps 5, and the list shrinks to one row.
		assertEquals(-1, kc("6901", "CK002"), 0);
		assertEquals(5, kc("6901", "CK001"), 0.001);
		assertEquals(1, stores.getAdapter().getCount());
	}

	/** One row of item_kc_detail_selectable as the list shows it. */
	private static class StoreRow {
		final String ck;
		final String kc;

		/**
		 * Builds the row view from the adapter with no recycled view, so the text is what the list
		 * shows for that position at the time of the call.
		 */
		StoreRow(ListView lv, int position) {
			android.view.View v = lv.getAdapter().getView(position, null, lv);
			ck = ((TextView) v.findViewById(R.id.tv_ck)).getText().toString();
			kc = ((TextView) v.findViewById(R.id.tv_kc)).getText().toString();
		}
	}
}
