/*
 * Robolectric tests that drive the product screens from end to end and check the results through
 * SQL counts on JBZL, JBZLAttrs, JBZLTitle and SENT. ZLDetailActivity handles add, update and
 * delete. ZLManageActivity handles the list, its filters and the pick. ZLSettingsActivity and
 * ZLShowActivity handle field titles and list columns. The static helpers build activities from
 * intents, type text, click rows and confirm the latest alert dialog. After clicks whose work is
 * posted, the main looper is idled so that work finishes before the database is queried.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Products (jobs 32–35): list with filters and pick, add/edit/delete, field titles, list columns. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/**
	 * The barcode shared by the tests; it starts with "6901234", so the barcode filter below keeps
	 * it and drops the "123" product.
	 */
	static final String BAR = "6901234567892";

	/**
	 * Runs before each test, so every test starts with an empty product table and no queued SENT
	 * rows.
	 */
	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// setup() takes log through create, start and resume before any product screen opens.
		Robolectric.buildActivity(log.class).setup();
	}

	/**
	 * "mode" picks add or update, and "SelectINF1" names the product to load; add passes ""
	 * because no product is selected yet.
	 */
	static ZLDetailActivity openDetail(int mode, String bar) {
		Intent i = new Intent().putExtra("mode", mode).putExtra("SelectINF1", bar);
		return Robolectric.buildActivity(ZLDetailActivity.class, i).setup().get();
	}

	/**
	 * Sets the text directly, with no focus or key events; the list filters react to this alone,
	 * as the adapter counts checked after it show.
	 */
	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works on any view tree, a built list row or an activity's decor view.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * If no dialog has been shown, getLatestDialog gives null and the click fails; the idle lets
	 * the button's handler finish its database work.
	 */
	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds the product through the add screen, as Data → 商品添加 does. */
	static ZLDetailActivity addProduct(String bar, String name) {
		// The unit "瓶" and the values "1.5" and "2" set here reappear in the JBZL row, the SENT
		// string and the "零售价:2" column checked later.
		ZLDetailActivity add = openDetail(ZLDetailActivity.MODE_ADD, "");
		set(add, R.id.et_inf1, bar);
		set(add, R.id.et_inf2, name);
		set(add, R.id.et_inf4, "瓶");
		set(add, R.id.et_inf6, "1.5");
		set(add, R.id.et_inf7, "2");
		add.findViewById(R.id.btn_save).performClick();
		// Lets the posted save work and the toast finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	/**
	 * The "request" extra sets what a row tap does: FROM_DATA_FRAGMENT opens the detail screen,
	 * and FROM_SCAN_ACTIVITY returns the barcode and finishes.
	 */
	static ZLManageActivity openList(int request) {
		return Robolectric.buildActivity(ZLManageActivity.class, new Intent().putExtra("request", request)).setup().get();
	}

	static View row(ZLManageActivity list, int position) {
		ListView lv = list.findViewById(R.id.lv_result);
		// Builds the row fresh, with no recycled view, so it shows the adapter's current filtered
		// data.
		return lv.getAdapter().getView(position, null, lv);
	}

	static void clickRow(ZLManageActivity list, int position) {
		ListView lv = list.findViewById(R.id.lv_result);
		// Passing the built row to performItemClick fires the list's item-click listener just as a
		// tap would.
		lv.performItemClick(row(list, position), position, 0);
	}

	@Test
	public void addListFilterEditPickDelete() {
		ZLDetailActivity added = addProduct(BAR, "矿泉水");
		assertEquals(added.getString(R.string.manage_zl_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("SELECT count(*) FROM JBZL WHERE INF1=? AND INF2=? AND INF4=? AND INF6=? AND INF7=?",
				BAR, "矿泉水", "瓶", "1.5", "2"));
		// The queued upload is "UD|" followed by all eleven INF fields joined by commas, with
		// empty fields left blank: BAR, 矿泉水, "", 瓶, "", 1.5, 2 and four blanks. ISsent is '1',
		// which sets what each row's ISsent holds after the add.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR=? AND ISsent='1'", "UD|" + BAR + ",矿泉水,,瓶,,1.5,2,,,,"));
		assertEquals(1, count("SELECT count(*) FROM JBZLAttrs WHERE Barcode=?", BAR));
		addProduct("123", "other");

		// Listed (Data → 商品管理), and found by the barcode filter.
		ZLManageActivity list = openList(ZLManageActivity.FROM_DATA_FRAGMENT);
		ListView lv = list.findViewById(R.id.lv_result);
		assertEquals(2, lv.getAdapter().getCount());
		set(list, R.id.et_barcode, "6901234");
		// Typing the prefix narrows two rows to one at once.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("矿泉水", text(row(list, 0), R.id.tv_item_zl_name));
		// The barcode cell has a label before the colon, so only the suffix is compared.
		assertTrue(text(row(list, 0), R.id.tv_item_zl_barcode).endsWith(":" + BAR));

		// Edited: the row opens the detail screen in update mode.
		clickRow(list, 0);
		// Robolectric only records the started intent, so the test builds the detail activity from
		// it itself.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ZLDetailActivity.class.getName(), edit.getComponent().getClassName());
		ZLDetailActivity detail = Robolectric.buildActivity(ZLDetailActivity.class, edit).setup().get();
		assertEquals("矿泉水", ((EditText) detail.findViewById(R.id.et_inf2)).getText().toString());
		// In update mode the barcode cannot be changed; the rows are found by INF1.
		assertFalse(detail.findViewById(R.id.et_inf1).isEnabled());
		// A second later the screen asks the PC server; without one the local record stays editable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("矿泉水", ((EditText) detail.findViewById(R.id.et_inf2)).getText().toString());
		assertTrue(detail.findViewById(R.id.et_inf2).isEnabled());
		set(detail, R.id.et_inf2, "纯净水");
		detail.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM JBZL WHERE INF1=? AND INF2=?", BAR, "纯净水"));
		// The edit updates the row in place and queues a second UD string for the same barcode, so
		// two match the prefix; the save needs no idle.
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UD|" + BAR + "%'"));

		// Picked from a scan screen: pick mode returns the barcode as "result".
		ZLManageActivity pick = openList(ZLManageActivity.FROM_SCAN_ACTIVITY);
		set(pick, R.id.et_barcode2, "纯净");
		assertEquals(1, ((ListView) pick.findViewById(R.id.lv_result)).getAdapter().getCount());
		clickRow(pick, 0);
		// A tap in pick mode finishes the list with RESULT_OK and the barcode under "result".
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(BAR, shadowOf(pick).getResultIntent().getStringExtra("result"));

		// Deleted: the product and its attribute rows go.
		detail.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertEquals(0, count("SELECT count(*) FROM JBZL WHERE INF1=?", BAR));
		assertEquals(0, count("SELECT count(*) FROM JBZLAttrs WHERE Barcode=?", BAR));
		// Only the "123" product is left.
		assertEquals(1, count("SELECT count(*) FROM JBZL"));
	}

	@Test
	public void emptyBarcodeRefusedDuplicateOverwrittenAfterAsking() {
		ZLDetailActivity add = openDetail(ZLDetailActivity.MODE_ADD, "");
		set(add, R.id.et_inf2, "no barcode");
		add.findViewById(R.id.btn_save).performClick();
		// With no barcode the save stops at a toast and writes neither JBZL nor SENT.
		assertEquals(add.getString(R.string.manage_zl_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM JBZL"));
		assertEquals(0, count("SELECT count(*) FROM SENT"));

		addProduct(BAR, "矿泉水");
		// Clears the dialogs recorded so far, so confirm below answers the overwrite question.
		ShadowAlertDialog.reset();
		add = openDetail(ZLDetailActivity.MODE_ADD, "");
		set(add, R.id.et_inf1, BAR);
		set(add, R.id.et_inf2, "新名");
		add.findViewById(R.id.btn_save).performClick();
		// The save waits for the answer: the old name stands until confirm.
		assertEquals(1, count("SELECT count(*) FROM JBZL WHERE INF2=?", "矿泉水"));
		confirm();
		assertEquals(1, count("SELECT count(*) FROM JBZL"));
		assertEquals(1, count("SELECT count(*) FROM JBZL WHERE INF2=?", "新名"));
		// One UD string from the first add and one from the overwrite.
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UD|%'"));
	}

	@Test
	public void fieldTitlesAndListColumns() {
		addProduct(BAR, "矿泉水");
		ZLManageActivity list = openList(ZLManageActivity.FROM_DATA_FRAGMENT);

		// Field titles: a title left empty is refused; renamed titles show in the product screens.
		list.findViewById(R.id.btn_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The chosen item is passed straight to the list's onMenuItemClick, as a tap on it would
		// be.
		list.onMenuItemClick(menu.getMenu().findItem(R.id.menu_action_settings));
		Intent next = shadowOf(list).getNextStartedActivity();
		ZLSettingsActivity settings = Robolectric.buildActivity(ZLSettingsActivity.class, next).setup().get();
		set(settings, R.id.et_inf3, " ");
		settings.findViewById(R.id.btn_save).performClick();
		assertEquals(settings.getString(R.string.zl_settings_save_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM JBZLTitle"));
		set(settings, R.id.et_inf3, "拼音");
		set(settings, R.id.et_inf2, "品名");
		set(settings, R.id.et_inf7, "零售价");
		settings.findViewById(R.id.btn_save).performClick();
		// Saving titles asks first; once confirmed, one JBZLTitle row holds them and the screen
		// ends with RESULT_OK.
		confirm();
		assertEquals(1, count("SELECT count(*) FROM JBZLTitle WHERE INF2=? AND INF7=?", "品名", "零售价"));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		ZLDetailActivity detail = openDetail(ZLDetailActivity.MODE_UPDATE, BAR);
		// A detail screen opened after the save shows the renamed titles.
		assertEquals("品名", text(detail.getWindow().getDecorView(), R.id.tv_inf2));
		assertEquals("零售价", text(detail.getWindow().getDecorView(), R.id.tv_inf7));

		// List columns: INF7 chosen in the column screen shows with its title in the list.
		list.findViewById(R.id.btn_more).performClick();
		list.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_action_show));
		Intent showIntent = shadowOf(list).getNextStartedActivity();
		ZLShowActivity show = Robolectric.buildActivity(ZLShowActivity.class, showIntent).setup().get();
		assertEquals("零售价", text(show.getWindow().getDecorView(), R.id.tv_inf7));
		((CheckBox) show.findViewById(R.id.cb_inf7)).setChecked(true);
		show.findViewById(R.id.ibtn_back).performClick();
		// The column screen's result code is handed back by hand with no data intent, and the list
		// redraws its rows from it.
		shadowOf(list).receiveResult(showIntent, shadowOf(show).getResultCode(), null);
		String inf = text(row(list, 0), R.id.tv_item_zl_inf);
		// Chosen columns show as title:value; INF7 was saved as "2", so "零售价:2" appears. "拼音:"
		// also shows, and the raw name "INF8" never does.
		assertTrue(inf, inf.contains("零售价:2"));
		assertTrue(inf, inf.contains("拼音:"));
		assertFalse(inf, inf.contains("INF8"));
		Spinner sp = list.findViewById(R.id.sp_condition2);
		// The second condition spinner lists the renamed titles.
		assertEquals("品名", sp.getSelectedItem());
	}
}
