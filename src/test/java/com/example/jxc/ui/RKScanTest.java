/*
 * Robolectric tests of RKScanActivity stock-in scanning in local mode. They check the saved
 * results in RK, KC, RKDJ, DHCX and SENT and the toasts, dialogs and tones the screen produces.
 * Before each test, localInstall runs AsyncTasks in place, writes isLocal "0" and inserts products
 * 6901 (INF6 2.5) and 6902 (INF6 1.5). The helpers act like a scanner: type sets focus and text
 * ending in a line feed, and pressEnter sends the Enter key. Each helper idles the main looper so
 * the activity's posted work is done before the asserts. openOrder fills order RKA001 and supplier
 * G01 and unlocks the quantity, which scan needs before it can enter one.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ToneGenerator;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stock-in scanning in local mode (isLocal "0"): save, detail tab, line edit, settlement, document photo,
 * the barcode checks and limits, the settings drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class RKScanTest {

	/** Fresh install behind the registration check, local look-ups only, two products. */
	static void localInstall() {
		AppTestSupport.freshInstall();
		// TabMXFragment and BoxScanActivity load their lists in an AsyncTask: run it in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(log.class).setup();
		// Written before any scan screen opens, so RKScanActivity reads it at start.
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		// INF6 is the price the scans use: a 6901 line has BZ2 '2.5000' and adds 2.5 per unit to
		// YFJE.
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) VALUES"
				+ "('6901','Apple','','','','2.5','4','','','',''),('6902','Pear','','','','1.5','3','','','','')");
	}

	@Before
	public void setUp() {
		localInstall();
	}

	/**
	 * The main looper is paused in Robolectric, so posted work runs only when idled.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tap the field and type (a scanner ends the code with a line feed); Robolectric only knows the focus set here. */
	static void type(EditText et, String text) {
		et.requestFocus();
		shadowOf((Activity) et.getContext()).setCurrentFocus(et);
		// The line feed at the end of the text ends the code, as a scanner's would; no Enter key
		// is sent.
		et.setText(text);
		idle();
	}

	static void pressEnter(EditText et) {
		// The quantity field acts on the Enter key, so both the down and up events are sent.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/**
	 * Tab 0 is the scan page and tab 1 is the detail list.
	 */
	static void tapTab(Activity a, int index) {
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	/** The unlock button asks first; the user confirms. */
	static void unlockQuantity(Activity a) {
		a.findViewById(R.id.ibtn_num_lock).performClick();
		idle();
		// Confirms the dialog that the unlock button shows.
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
	}

	static void clickLatestDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** The drawer slides in over animation frames: let the clock run and draw them. */
	static void frames(View drawer) {
		// 40 frames of 16 ms move the clock 640 ms, and computeScroll moves the drawer one step
		// each frame.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	/** The host opened a list screen for a pick: open it, tap a row, hand its answer back to the host. */
	static void pick(Activity host, Class<? extends Activity> listScreen, int row) {
		// Robolectric only records the started intent, so the list is built from it and its result
		// is fed back through receiveResult.
		Intent request = shadowOf(host).getNextStartedActivity();
		assertEquals(listScreen.getName(), request.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(listScreen, request).setup().get();
		idle();
		ListView rows = list.findViewById(R.id.lv_result);
		// Gives the row's position as its id as well.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		assertTrue(list.isFinishing());
		shadowOf(host).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
	}

	static List<Integer> tones() {
		List<Integer> types = new ArrayList<>();
		// Every tone played so far, in order, so a test can check for one or count repeats.
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) types.add(t.type());
		return types;
	}

	static String one(String sql, String... args) {
		try (Cursor c = AppTestSupport.db().rawQuery(sql, args)) {
			// Returns the first column of the first row, or null when no row matches; the cursor
			// is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static ListView detailList(Activity a) {
		return a.findViewById(R.id.pull_to_refresh_listview);
	}

	private RKScanActivity open() {
		RKScanActivity a = Robolectric.buildActivity(RKScanActivity.class).setup().get();
		idle();
		// Opens on the scan tab so the barcode and quantity fields are shown.
		tapTab(a, 0);
		return a;
	}

	/** Order RKA001, supplier G01, warehouse CK001, quantity unlocked. */
	private RKScanActivity openOrder() {
		RKScanActivity a = open();
		type(a.findViewById(R.id.et_dh), "RKA001\n");
		type(a.findViewById(R.id.et_gys), "G01\n");
		// The warehouse is not typed; it defaults to CK001, as the first test checks.
		unlockQuantity(a);
		return a;
	}

	private static void scan(Activity a, String bar, String num) {
		type(a.findViewById(R.id.et_barcode), bar + "\n");
		EditText et_num = a.findViewById(R.id.et_num);
		type(et_num, num);
		// Needs the quantity unlocked; while it is locked the barcode alone saves 1.
		pressEnter(et_num);
	}

	@Test
	public void stockInTwoProductsAndTheDetailTab() {
		// The supplier list shows this row, and the pick writes "Name(code)" into et_gys.
		AppTestSupport.db().execSQL("INSERT INTO GYS(GYSBH,Name) VALUES('G01','Orchard')");
		RKScanActivity a = open();
		a.findViewById(R.id.ibtn_gys).performClick();
		pick(a, GYSManageActivity.class, 0);
		assertEquals("Orchard(G01)", ((EditText) a.findViewById(R.id.et_gys)).getText().toString());
		type(a.findViewById(R.id.et_dh), "RKA001\n");
		unlockQuantity(a);
		assertEquals("CK001", ((EditText) a.findViewById(R.id.et_ck)).getText().toString());
		scan(a, "6901", "2");

		// BZ1 takes the supplier code and BZ2 the product's INF6 price, written with four
		// decimals.
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=2 AND CK='CK001' AND DH='RKA001' AND BZ1='G01' AND BZ2='2.5000'"));
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH='RKA001' AND Flag='RK'"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND CK='CK001' AND KCNUM=2 AND RKNUM=2"));
		// The payable is 2 × 2.5 = 5.0000, and nothing is paid yet, so the arrears QKJE is the
		// same.
		assertEquals("5.0000", one("SELECT YFJE FROM RKDJ WHERE DH='RKA001' AND isDel='0' AND GYSBH='G01' AND CK='CK001'"));
		assertEquals("5.0000", one("SELECT QKJE FROM RKDJ WHERE DH='RKA001'"));
		String sent = one("SELECT BAR FROM SENT WHERE ISsent='1'");
		// The upload string is "RK-order-warehouse-supplier|barcode,quantity," and ends with
		// ",01," and the price.
		assertTrue(sent, sent.startsWith("RK-RKA001-CK001-G01|6901,2,") && sent.endsWith(",01,2.5000"));
		assertEquals("2.00", ((TextView) a.findViewById(R.id.tv_kcNum)).getText().toString());

		tapTab(a, 1);
		ListView list = detailList(a);
		assertEquals(1, list.getAdapter().getCount());
		View line = list.getAdapter().getView(0, null, list);
		assertEquals("Apple", ((TextView) line.findViewById(R.id.tv_item_zl_name)).getText().toString());
		assertEquals("2.00", ((TextView) line.findViewById(R.id.tv_item_num)).getText().toString());
		assertEquals("5.0000", ((TextView) line.findViewById(R.id.tv_xj)).getText().toString());

		tapTab(a, 0);
		scan(a, "6902", "1");
		tapTab(a, 1);
		assertEquals(2, detailList(a).getAdapter().getCount());
		// 5.0000 + 1 × 1.5 = 6.5000, with one SENT line for each scan.
		assertEquals("6.5000", one("SELECT YFJE FROM RKDJ WHERE DH='RKA001'"));
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'RK-RKA001-%'"));
	}

	/** Scan settings: tap the radio of the duplicate-scan group whose text is the given string. */
	static void duplicateScan(int text) {
		// Settings screen whose radio choice RKScanActivity reads when it opens.
		ScanSetting settings = Robolectric.buildActivity(ScanSetting.class).setup().get();
		RadioGroup group = settings.findViewById(R.id.xz);
		RadioButton tapped = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (rb.getText().toString().equals(settings.getString(text))) tapped = rb;
		}
		// Fails with the string's text if no radio matches it.
		assertNotNull(settings.getString(text), tapped);
		tapped.performClick();
		idle();
		// Only finish is called, so the tap alone must store the choice for the next scan screen
		// to read.
		settings.finish();
	}

	@Test
	public void barcodeLengthContentAndDuplicateChecks() {
		WriteReadSD.writex("0", "isWSXZ", Constants.SYSTEM_DIR);
		// With these three values a 7-character code is refused and a 4-character one is accepted.
		WriteReadSD.writex("4", "WS_MINI", Constants.SYSTEM_DIR);
		WriteReadSD.writex("6", "WS_MAX", Constants.SYSTEM_DIR);
		// CONTENT_NUM allows digits only, as the "69A1" case shows.
		MMKVUtil.encode("LIMIT_CONTENT_BAR", "CONTENT_NUM");
		duplicateScan(R.string.ui_forbid);
		RKScanActivity a = open();
		EditText bar = a.findViewById(R.id.et_barcode);

		// too long: refused with the length sound, the code parked in the hint
		type(bar, "6901234\n");
		assertTrue(tones().contains(ToneGenerator.TONE_SUP_ERROR));
		// The refused code moves into the hint and the text is cleared for the next scan.
		assertEquals("6901234", bar.getHint().toString());
		assertEquals("", bar.getText().toString());
		// letters where only digits are allowed: refused with a dialog and the error sound
		type(bar, "69A1\n");
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(tones().contains(ToneGenerator.TONE_PROP_NACK));
		// None of the refused codes wrote RK, SENT or KC.
		assertEquals(0, count("SELECT count(*) FROM RK"));
		assertEquals(0, count("SELECT count(*) FROM SENT"));
		assertEquals(0, count("SELECT count(*) FROM KC"));
		ShadowAlertDialog.getLatestDialog().dismiss();

		// a good code is saved at once (quantity locked at 1), the same code again is a duplicate
		type(bar, "6901\n");
		// The quantity is still locked, so the code alone saves quantity 1.
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=1"));
		type(bar, "6901\n");
		// A repeat in forbid mode gives TONE_PROP_BEEP2 and a dialog, and writes nothing more.
		assertTrue(tones().contains(ToneGenerator.TONE_PROP_BEEP2));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=1"));
		assertEquals(1, count("SELECT count(*) FROM SENT"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND KCNUM=1"));
		ShadowAlertDialog.getLatestDialog().dismiss();

		// repeats allowed in the scan settings: the same order saves the same code a second time
		duplicateScan(R.string.ui_allow);
		// The new screen reads the allow choice, so the same code adds stock: KC goes to 2 and
		// SENT to 2.
		type(open().findViewById(R.id.et_barcode), "6901\n");
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND KCNUM=2"));
		assertEquals(2, count("SELECT count(*) FROM SENT"));
		// a scanner that ends its codes with CR LF: the code is handled once, with one scan beep
		int beeps = Collections.frequency(tones(), ToneGenerator.TONE_PROP_BEEP);
		type(open().findViewById(R.id.et_barcode), "6902\r\n");
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6902'"));
		// CR LF gives one RK row and exactly one more scan beep.
		assertEquals(beeps + 1, Collections.frequency(tones(), ToneGenerator.TONE_PROP_BEEP));
	}

	@Test
	public void quantityAndPriceLimits() {
		// Limits are read from MMKV: quantity at most 10 and price at most 2.
		MMKVUtil.encode("LIMIT_MAX_NUM", 10.0);
		MMKVUtil.encode("LIMIT_MAX_PRICE", 2.0);
		RKScanActivity a = openOrder();
		EditText num = a.findViewById(R.id.et_num);

		// quantity 20 over the limit 10: asked; "re-enter" puts 1 back and saves nothing
		type(a.findViewById(R.id.et_barcode), "6902\n");
		type(num, "20");
		pressEnter(num);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// The negative button, "re-enter", sets the quantity back to "1" and saves nothing.
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", num.getText().toString());
		assertEquals(0, count("SELECT count(*) FROM RK"));
		// "continue" accepts it
		type(num, "20");
		pressEnter(num);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming keeps 20 as entered, even though it is over the limit.
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6902' AND NUM=20"));

		// purchase price 2.5 from the product over the limit 2: asked before saving, "cancel" saves nothing
		scan(a, "6901", "1");
		// 6901 costs 2.5, more than the limit of 2, so the dialog comes before any save.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(0, count("SELECT count(*) FROM RK WHERE BAR='6901'"));
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, count("SELECT count(*) FROM RK WHERE BAR='6901'"));
		// Only the 6902 line from the quantity case was queued.
		assertEquals(1, count("SELECT count(*) FROM SENT"));
	}

	@Test
	public void editAndDeleteADetailLine() {
		RKScanActivity a = openOrder();
		scan(a, "6901", "2");
		scan(a, "6902", "1");
		tapTab(a, 1);
		ListView list = detailList(a);
		assertEquals(2, list.getAdapter().getCount());

		// newest first: line 2 is 6901 (2 × 2.5); change its quantity to 5
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		// The edit dialog is found by its fragment tag once the click has been idled.
		Dialog edit = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getDialog();
		EditText amount = edit.findViewById(R.id.etAmount);
		assertEquals("2.00", amount.getText().toString());
		amount.setText("5");
		edit.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=5"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND KCNUM=5"));
		// 5 × 2.5 + 1 × 1.5 = 14.0000.
		assertEquals("14.0000", one("SELECT YFJE FROM RKDJ WHERE DH='RKA001' AND isDel='0'"));
		// The queued line holds the change, 5 − 2 = 3.00, not the new total.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'RK-RKA001-CK001-G01|6901,3.00,%,01,2.5000'"));

		// delete 6902 (1 × 1.5): the line goes, stock and amount drop, a negative line is queued
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		edit = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getDialog();
		edit.findViewById(R.id.ibtn_delete).performClick();
		idle();
		assertEquals(0, count("SELECT count(*) FROM RK WHERE BAR='6902'"));
		// The KC row stays, with its stock back at 0.
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6902' AND KCNUM=0"));
		// 14 − 1.5 = 12.5000, and a -1.00 line is queued for the removal.
		assertEquals("12.5000", one("SELECT YFJE FROM RKDJ WHERE DH='RKA001' AND isDel='0'"));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'RK-RKA001-CK001-G01|6902,-1.00,%,01,1.5000'"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void settlementSavesPaidDiscountAndArrears() {
		MMKVUtil.encode("EXPAND_ACCOUNT", true);
		// Without these two settings, btn_account would not be tested this way; the test expects
		// it to open RKSettlementActivity.
		WriteReadSD.writex("0", "isAccount", Constants.SYSTEM_DIR);
		RKScanActivity a = openOrder();
		// 4 × 2.5 gives a payable of 10.0000.
		scan(a, "6901", "4");
		a.findViewById(R.id.btn_account).performClick();
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RKSettlementActivity.class.getName(), next.getComponent().getClassName());

		RKSettlementActivity s = Robolectric.buildActivity(RKSettlementActivity.class, next).setup().get();
		idle();
		EditText payable = s.findViewById(R.id.et_yf), discount = s.findViewById(R.id.et_bcyh), paid = s.findViewById(R.id.et_bcsf);
		assertEquals("10.0000", payable.getText().toString());
		assertEquals("10.0000", paid.getText().toString());
		type(discount, "1");
		// Paid follows payable minus discount: 10 − 1 = 9.0000.
		assertEquals("9.0000", paid.getText().toString());
		// Paid is typed over with 6, so the arrears are 10 − 6 − 1 = 3.0000.
		type(paid, "6");
		s.findViewById(R.id.btn_save).performClick();
		idle();

		// The settlement writes the same amounts to two RKDJ rows, isDel '0' and '1'.
		for (String isDel : new String[]{"0", "1"}) {
			assertEquals(1, count("SELECT count(*) FROM RKDJ WHERE DH='RKA001' AND isDel=? AND YFJE='10.0000' AND SFJE='6.0000'"
					+ " AND YHJE='1.0000' AND QKJE='3.0000' AND GYSBH='G01'", isDel));
		}
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'RKDJ-RKA001-CK001-G01|10.0000,6.0000,1.0000,3.0000,%'"));
		assertEquals("3.0000", ((EditText) s.findViewById(R.id.et_qk)).getText().toString());

		// a later scan of the settled order raises the settlement's payable and arrears too
		s.findViewById(R.id.ibtn_back).performClick();
		// Returns RESULT_OK to the scan screen as the settlement's answer.
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
		idle();
		tapTab(a, 0);
		scan(a, "6902", "2");
		// 2 × 1.5 = 3 is added to both payable and arrears: 13.0000 and 3 + 3 = 6.0000.
		assertEquals(1, count("SELECT count(*) FROM RKDJ WHERE DH='RKA001' AND isDel='1' AND YFJE='13.0000' AND QKJE='6.0000'"));
		// This line carries only the increase, 3.0000, with 0.00 paid and 0.00 discount.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'RKDJ-RKA001-CK001-G01|3.0000,0.00,0.00,3.0000,%'"));
	}

	@Test
	public void numberLockFromTheSettingsDrawer() {
		RKScanActivity a = open();
		EditText num = a.findViewById(R.id.et_num);
		// The quantity starts locked.
		assertFalse(num.isEnabled());

		a.findViewById(R.id.btn_set).performClick();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		// The drawer opens over animation frames, so the clock must run first.
		frames(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		a.findViewById(R.id.tb_num).performClick();
		// Back closes the open drawer instead of finishing the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
		assertFalse(a.isFinishing());

		// unlocked: the scan waits for a quantity instead of saving 1 at once
		assertTrue(num.isEnabled());
		type(a.findViewById(R.id.et_barcode), "6901\n");
		assertEquals(0, count("SELECT count(*) FROM RK"));
		// Focus moves to the quantity field and nothing is saved until Enter.
		assertTrue(num.hasFocus());
		type(num, "3");
		pressEnter(num);
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=3"));
		assertNotNull(one("SELECT BAR FROM SENT"));
	}

	@Test
	public void documentPhotoDeleteAndRetake() throws Exception {
		RKScanActivity a = openOrder();
		File photo = new File(Constants.PICTURE_DIR, "RKA001.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A small JPEG named after the order number, which the photo dialog shows.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		a.findViewById(R.id.btn_photo_dh).performClick();
		idle();
		Dialog dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_dhimage")).getDialog();
		View remove = dialog.findViewById(R.id.ibtn_dh_image_remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Removing asks first; once confirmed, the file is deleted and the remove button is
		// hidden.
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(photo.exists());
		assertEquals(View.GONE, remove.getVisibility());

		dialog.findViewById(R.id.btn_photo).performClick();
		idle();
		// Retaking starts the camera with ACTION_IMAGE_CAPTURE.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
	}
}
