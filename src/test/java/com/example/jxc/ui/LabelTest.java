/*
 * Prints labels for two products through BQScanActivity against a paired Bluetooth printer. setUp
 * pairs the printer and writes its address to the PTMAC file in SYSTEM_DIR, which the label
 * screen's print service connects to. The test adds one barcode by typing it and one by picking it
 * from the product search screen. It checks that a repeat and an empty barcode are refused, then
 * prints the list and counts what reached the printer. MainActivity.printService is static and
 * shared by every screen, so it is cleared in setUp and stopped and cleared in tearDown.
 */
package com.example.jxc.ui;

import static com.example.jxc.ui.ProductTest.addProduct;
import static com.example.jxc.ui.ProductTest.confirm;
import static com.example.jxc.ui.ProductTest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.devices.BluetoothPrinter;
import com.example.jxc.devices.ShadowPeerBluetoothDevice;
import com.example.jxc.devices.ShadowPeerBluetoothSocket;
import com.example.jxc.utils.WriteReadSD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Labels (job 37): barcodes scanned or picked into the list, all printed on the Bluetooth printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPeerBluetoothDevice.class, ShadowPeerBluetoothSocket.class})
public class LabelTest {
	private BluetoothPrinter printer;

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		// Starts each test with no print service set.
		MainActivity.printService = null;
		printer = new BluetoothPrinter("Printer", "66:55:44:33:22:12");
		printer.pair();
		// The address is written as the PTMAC file so the print service finds this printer.
		WriteReadSD.writex(printer.address, "PTMAC", Constants.SYSTEM_DIR);
	}

	@After
	public void tearDown() {
		if (MainActivity.printService != null) MainActivity.printService.stop();
		MainActivity.printService = null;
	}

	private static int count(String text, String part) {
		int n = 0;
		// Restarting one character after each match also counts overlapping matches: "aa" occurs
		// twice in "aaa".
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
		return n;
	}

	@Test
	public void twoBarcodesInTheListPrintedTogether() throws Exception {
		addProduct("6901234567892", "矿泉水");
		addProduct("6920000000017", "可乐");
		BQScanActivity bq = Robolectric.buildActivity(BQScanActivity.class).setup().get();
		// Waits up to 300 × 50 ms for the service state to reach 3; the loop does not fail on its
		// own, but the print checks below do if the state never reaches it.
		for (int i = 0; i < 300 && MainActivity.printService.getState() != 3; i++) Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		((ToggleButton) bq.findViewById(R.id.tb_auto)).setChecked(false);
		((ToggleButton) bq.findViewById(R.id.tb_repeat)).setChecked(false);
		ListView lv = bq.findViewById(R.id.lv_data);

		// One typed (a scanner ends it with Enter), one picked from the product list.
		// Robolectric's getCurrentFocus() only knows the focus set here (the user taps the field).
		bq.findViewById(R.id.et_barcode).requestFocus();
		shadowOf(bq).setCurrentFocus(bq.findViewById(R.id.et_barcode));
		set(bq, R.id.et_barcode, "6901234567892\n");
		bq.findViewById(R.id.ibtn_search).performClick();
		ShadowActivity.IntentForResult search = shadowOf(bq).getNextStartedActivityForResult();
		ZLManageActivity pick = Robolectric.buildActivity(ZLManageActivity.class, search.intent).setup().get();
		set(pick, R.id.et_barcode2, "可乐");
		ListView found = pick.findViewById(R.id.lv_result);
		// Picks the first match of the search for the product name; the screen's result carries
		// that product back to the label list.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		shadowOf(bq).receiveResult(search.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(2, lv.getAdapter().getCount());

		// The same barcode again is refused while repeats are off; an empty one is refused.
		set(bq, R.id.et_barcode, "6901234567892");
		// The first send of the already listed barcode is refused as a repeat, and the field is
		// left empty, so the second send is refused as empty.
		bq.findViewById(R.id.btn_send).performClick();
		assertEquals(bq.getString(R.string.scan_state_repeat), ShadowToast.getTextOfLatestToast());
		bq.findViewById(R.id.btn_send).performClick();
		assertEquals(bq.getString(R.string.scan_state_enter_barcode), ShadowToast.getTextOfLatestToast());
		assertEquals(2, lv.getAdapter().getCount());

		// Print all: the printer gets one label for each barcode in the list.
		bq.findViewById(R.id.btn_print).performClick();
		// confirm answers the confirmation dialog that "print all" opens.
		confirm();
		String text = printer.text();
		// Each barcode follows "{B" exactly once in the printed text, one label per list entry,
		// with each product name printed once as well.
		assertEquals(1, count(text, "{B6901234567892"));
		assertEquals(1, count(text, "{B6920000000017"));
		assertEquals(1, count(text, "矿泉水"));
		assertEquals(1, count(text, "可乐"));
	}
}
