/*
 * Tests the stock-take scan screen with local look-up only ("isLocal" set to "0"), on an app reset
 * before each test and seeded with two products and their CK001 stock. The static helpers are
 * package-visible and are also called from OnlineScanTest. Every helper idles the main looper
 * after acting, so the screen's queued handlers have run before anything is asserted.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stock-take scan (PDScanActivity), local look-up only. */
@RunWith(RobolectricTestRunner.class)
public class PDScanTest {

	@Before
	public void setUp() {
		// Resets the app before the log screen is set up and before any setting or row is written.
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		// Two products with only the barcode (INF1) and the name (INF2) filled.
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) VALUES"
				+ "('6901','Apple','','','','','','','','',''),('6902','Pear','','','','','','','','','')");
		// Stock rows of 10 and 4 in CK001, used to show that counting leaves KCNUM alone.
		AppTestSupport.db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',10,10,0),('6902','CK001',4,4,0)");
	}

	/**
	 * Runs everything queued on the main looper; without this, work the screens post would not run
	 * before the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tap the field and type (a scanner ends with a line feed). Robolectric's getCurrentFocus() only knows what is set here. */
	static void type(EditText et, String text) {
		// Focus is set before the text, so a listener that reacts to the line feed sees this field
		// as the focused one.
		et.requestFocus();
		shadowOf((Activity) et.getContext()).setCurrentFocus(et);
		et.setText(text);
		idle();
	}

	/** The user taps the warehouse button and picks a store from the store list. */
	static void pickStore(Activity a, int button, String store) {
		a.findViewById(button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Fails here if the button opens anything other than the store list.
		assertEquals(StoreManageActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", store));
		idle();
	}

	static void unlockQuantity(Activity a) {
		// The lock button opens a dialog; confirming it makes the quantity field typeable, which
		// the count test needs.
		a.findViewById(R.id.ibtn_num_lock).performClick();
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private PDScanActivity open() {
		PDScanActivity a = Robolectric.buildActivity(PDScanActivity.class).setup().get();
		idle();
		return a;
	}

	@Test
	public void countTwoItemsIntoASheet() {
		PDScanActivity a = open();
		// With nothing picked, the screen starts on CK001.
		assertEquals("CK001", ((EditText) a.findViewById(R.id.et_ck)).getText().toString());
		unlockQuantity(a);
		// The sheet number is typed first, so both scans go on PD0001.
		type(a.findViewById(R.id.et_dh), "PD0001\n");
		EditText bar = a.findViewById(R.id.et_barcode), num = a.findViewById(R.id.et_num);
		// Each barcode is followed by its quantity, and each entry ends with a line feed the way a
		// scanner sends it.
		type(bar, "6901\n");
		type(num, "8\n");
		type(bar, "6902\n");
		type(num, "5\n");

		// YGBH '01' is also the last field of each SENT line below.
		assertEquals(1, count("SELECT count(*) FROM PD WHERE BAR='6901' AND NUM=8 AND CK='CK001' AND DH='PD0001' AND YGBH='01'"));
		assertEquals(1, count("SELECT count(*) FROM PD WHERE BAR='6902' AND NUM=5 AND CK='CK001' AND DH='PD0001'"));
		assertEquals(2, count("SELECT count(*) FROM PD"));
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH='PD0001' AND Flag='PD'"));
		// Each upload line is "PD-", sheet, "-", store, "|", then barcode, quantity, a wildcard
		// field and '01'.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1' AND BAR LIKE 'PD-PD0001-CK001|6901,8,%,01'"));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1' AND BAR LIKE 'PD-PD0001-CK001|6902,5,%,01'"));
		assertEquals(2, count("SELECT count(*) FROM SENT"));
		// a stock-take does not touch the stock itself
		assertEquals(10, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK001'"));
	}

	@Test
	public void sameBarcodeTwiceOnASheetIsRefused() {
		// With isReScan at "1", a barcode repeated on the same sheet raises the rescan dialog
		// instead of being counted.
		WriteReadSD.writex("1", "isReScan", Constants.SYSTEM_DIR);
		PDScanActivity a = open();
		EditText bar = a.findViewById(R.id.et_barcode);
		type(a.findViewById(R.id.et_dh), "PD0001\n");
		type(bar, "6901\n");
		// No quantity was typed, so the first scan is stored with NUM 1.
		assertEquals(1, count("SELECT count(*) FROM PD WHERE BAR='6901' AND NUM=1"));

		type(bar, "6901\n");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String repeat = RuntimeEnvironment.getApplication().getString(R.string.rescan);
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(repeat));
		// Declining clears the barcode field and adds nothing to PD or SENT.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", bar.getText().toString());
		assertEquals(1, count("SELECT count(*) FROM PD"));
		assertEquals(1, count("SELECT NUM FROM PD WHERE BAR='6901'"));
		assertEquals(1, count("SELECT count(*) FROM SENT"));

		// the check is per sheet: the same barcode on another sheet is counted
		type(a.findViewById(R.id.et_dh), "PD0002\n");
		// A new sheet number resets the check, so the same barcode is counted and queued again.
		type(bar, "6901\n");
		assertEquals(1, count("SELECT count(*) FROM PD WHERE BAR='6901' AND DH='PD0002'"));
		assertEquals(2, count("SELECT count(*) FROM SENT"));
	}
}
