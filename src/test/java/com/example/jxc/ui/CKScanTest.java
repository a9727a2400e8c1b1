/*
 * Drives CKScanActivity under Robolectric on the install that RKScanTest.localInstall prepares,
 * with 5 of 6901 and 3 of 6902 in CK001. The first test picks a customer, scans one item out and
 * checks the CK, KC, CKDJ, DHCX and SENT rows. It then turns on the stock reminder from the side
 * drawer and checks that a scan leaving too little stock waits on a dialog. The second test opens
 * BoxScanActivity from the stock-out screen, ticks off a stock-take sheet and saves the sheet as
 * stock-out lines.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.RKScanTest.clickLatestDialog;
import static com.example.jxc.ui.RKScanTest.frames;
import static com.example.jxc.ui.RKScanTest.idle;
import static com.example.jxc.ui.RKScanTest.one;
import static com.example.jxc.ui.RKScanTest.tapTab;
import static com.example.jxc.ui.RKScanTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.utils.MMKVUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stock-out scanning in local mode, the low-stock prompt, and box check-out against a stock-take sheet. */
@RunWith(RobolectricTestRunner.class)
public class CKScanTest {

	@Before
	public void setUp() {
		RKScanTest.localInstall();
		AppTestSupport.db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',5,5,0),('6902','CK001',3,3,0)");
	}

	/**
	 * Builds the screen, drains the main looper and selects tab 0 before any field is typed into.
	 */
	private CKScanActivity open() {
		CKScanActivity a = Robolectric.buildActivity(CKScanActivity.class).setup().get();
		idle();
		tapTab(a, 0);
		return a;
	}

	@Test
	public void stockOutThenLowStockPromptFromTheDrawer() {
		AppTestSupport.db().execSQL("INSERT INTO KH(KHBH,NAME,COMPANY) VALUES('K01','Li','Corner Shop')");
		CKScanActivity a = open();
		a.findViewById(R.id.ibtn_kh).performClick();
		// Row 0 of the customer list is the K01 record inserted above; the field shows it as the
		// company name with the number in brackets.
		RKScanTest.pick(a, KHManageActivity.class, 0);
		assertEquals("Corner Shop(K01)", ((EditText) a.findViewById(R.id.et_kh)).getText().toString());
		// picking a customer starts a new order number
		String dh = ((EditText) a.findViewById(R.id.et_dh)).getText().toString();
		assertTrue(dh, dh.startsWith("CK"));
		tapTab(a, 0);
		type(a.findViewById(R.id.et_barcode), "6901\n");

		// One scan of 6901 takes out one unit. The CK line carries customer K01 in BZ1, stock goes
		// from 5 to 4, and CKNUM counts 1.
		assertEquals(1, count("SELECT count(*) FROM CK WHERE BAR='6901' AND NUM=1 AND CK='CK001' AND DH=? AND BZ1='K01' AND SJ='4.0000'", dh));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND KCNUM=4 AND CKNUM=1"));
		assertEquals(1, count("SELECT count(*) FROM CKDJ WHERE DH=? AND KHBH='K01' AND STORE='CK001' AND YGBH='01'", dh));
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH=? AND Flag='CK'", dh));
		String sent = one("SELECT BAR FROM SENT");
		// The upload row starts with type, document number, warehouse and customer before the bar,
		// then the line fields, and ends with 4.0000 and 1.
		assertTrue(sent, sent.startsWith("CK-" + dh + "-CK001-K01|6901,1,") && sent.endsWith(",01,4.0000,1"));

		// the drawer turns on the stock reminder: warn when less than 10 would be left
		a.findViewById(R.id.btn_set).performClick();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		frames(drawer);
		a.findViewById(R.id.tb_kctx).performClick();
		EditText below = a.findViewById(R.id.et_kctx_cknum);
		below.setText("10");
		// The back key is sent while the drawer is open; after the animation frames the drawer is
		// closed, and the threshold of 10 stays as typed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

		// 6902 has 3 in stock, so one out would leave 2, which is below 10. A dialog asks first,
		// and no CK row exists until its positive button is pressed. After that, stock is 2 and
		// two CK uploads are queued.
		type(a.findViewById(R.id.et_barcode), "6902\n");
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(0, count("SELECT count(*) FROM CK WHERE BAR='6902'"));
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count("SELECT count(*) FROM CK WHERE BAR='6902' AND NUM=1"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6902' AND KCNUM=2"));
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'CK-%'"));
	}

	@Test
	public void boxCheckOutAgainstAStockTakeSheet() {
		// With both flags set, the test expects btn_box to be visible once a customer is entered.
		MMKVUtil.encode("EXPAND_BOX_SCAN", true);
		MMKVUtil.encode("BOX_SCAN", true);
		// Sheet BOX1 lists 2 of 6901 and 1 of 6902 in CK001. Its DHCX row with Flag PD is what the
		// test expects row 0 of the document list to be.
		AppTestSupport.db().execSQL("INSERT INTO PD(BAR,NUM,CK,DH,TIME,YGBH) VALUES"
				+ "('6901',2,'CK001','BOX1','2026-01-01 10:00:00','01'),('6902',1,'CK001','BOX1','2026-01-01 10:00:00','01')");
		AppTestSupport.db().execSQL("INSERT INTO DHCX(DH,Flag) VALUES('BOX1','PD')");
		CKScanActivity a = open();
		String dh = ((EditText) a.findViewById(R.id.et_dh)).getText().toString();
		// The customer K01 is typed straight in, and the box lines saved below carry it in BZ1.
		type(a.findViewById(R.id.et_kh), "K01\n");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_box).getVisibility());
		a.findViewById(R.id.btn_box).performClick();
		Intent boxIntent = shadowOf(a).getNextStartedActivity();
		BoxScanActivity box = Robolectric.buildActivity(BoxScanActivity.class, boxIntent).setup().get();
		idle();

		// pick the sheet from the stock-take document list
		box.findViewById(R.id.btn_select).performClick();
		RKScanTest.pick(box, MXManageActivity.class, 0);
		// Choosing the sheet stores its number under BOX_DH and loads its two lines into the box
		// list.
		assertEquals("BOX1", MMKVUtil.decodeString("BOX_DH"));
		ListView items = box.findViewById(R.id.pull_to_refresh_listview);
		assertEquals(2, items.getAdapter().getCount());

		EditText bar = box.findViewById(R.id.et_barcode);
		type(bar, "6901\n");
		type(bar, "6901\n");
		type(bar, "6902\n");
		// Two scans of 6901 and one of 6902 bring BZ6 up to NUM on both sheet rows. 6903 is not on
		// the sheet, so it brings up a dialog instead.
		assertEquals(2, count("SELECT count(*) FROM PD WHERE DH='BOX1' AND BZ6=NUM"));
		type(bar, "6903\n");
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().dismiss();

		// Saving after confirmation writes the ticked quantities as CK lines under the stock-out
		// screen's document number. Stock becomes 5 − 2 = 3 and 3 − 1 = 2, the upload rows carry
		// quantities with two decimals, and BZ6 on the sheet goes back to 0.
		box.findViewById(R.id.btn_save).performClick();
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count("SELECT count(*) FROM CK WHERE DH=? AND BAR='6901' AND NUM=2 AND BZ1='K01' AND SJ='4.0000'", dh));
		assertEquals(1, count("SELECT count(*) FROM CK WHERE DH=? AND BAR='6902' AND NUM=1 AND SJ='3.0000'", dh));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND KCNUM=3"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6902' AND KCNUM=2"));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE ?", "CK-" + dh + "-CK001-K01|6901,2.00,%"));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE ?", "CK-" + dh + "-CK001-K01|6902,1.00,%"));
		assertEquals(1, count("SELECT count(*) FROM CKDJ WHERE DH=? AND KHBH='K01'", dh));
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH=? AND Flag='CK'", dh));
		assertEquals(2, count("SELECT count(*) FROM PD WHERE DH='BOX1' AND BZ6='0'"));
	}
}
