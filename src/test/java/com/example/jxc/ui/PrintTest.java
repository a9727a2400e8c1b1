/*
 * Robolectric tests of Bluetooth printing against a simulated paired device, with shadows standing
 * in for the device and its socket. setUp pairs a BluetoothPrinter and clears MainActivity's
 * static print and scale services; tearDown stops any print service a test started, since that
 * static field outlives each test. choosePrinter takes the printer button through
 * DeviceListActivity and passes its result back to the host, then waitConnected polls the service.
 * One test seeds a two-line stock-in document, changes its print template and checks the printed
 * text column by column; the other prints labels with chosen fields from the label screen and the
 * product screen.
 */
package com.example.jxc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.devices.BluetoothPrinter;
import com.example.jxc.devices.ShadowPeerBluetoothDevice;
import com.example.jxc.devices.ShadowPeerBluetoothSocket;
import com.example.jxc.utils.STRPrintUtil;
import com.example.jxc.utils.WriteReadSD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Bluetooth printer: choosing it, the print settings, a stock-in document and labels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPeerBluetoothDevice.class, ShadowPeerBluetoothSocket.class})
public class PrintTest {
	private static final String DH = "RK0000000001";
	// The simulated printer; its text() returns everything sent to it, and clear() empties it.
	private BluetoothPrinter printer;

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();   // default PRINT templates
		// The services are static on MainActivity, so they are cleared for this test to build its
		// own.
		MainActivity.printService = null;
		MainActivity.scaleService = null;
		printer = new BluetoothPrinter("Printer", "66:55:44:33:22:11");
		printer.pair();
	}

	@After
	public void tearDown() {
		if (MainActivity.printService != null) MainActivity.printService.stop();
		MainActivity.printService = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitConnected() throws InterruptedException {
		// Polls every 50 ms, up to 300 times (15 s), until the service reports state 3, then idles
		// so the UI picks up the connection.
		for (int i = 0; i < 300 && MainActivity.printService.getState() != 3; i++) Thread.sleep(50);
		idle();
	}

	/** Taps the printer button of the host's PrintStateFragment and picks the printer from the device list. */
	private void choosePrinter(Activity host) throws InterruptedException {
		host.findViewById(R.id.btn_printer).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		// Taps the first paired device, which is the printer paired in setUp.
		shadowOf((ListView) list.findViewById(R.id.lv_paired_devices)).performItemClick(0);
		// Delivers the device list's result code and intent to the host, as returning from the
		// picker would.
		shadowOf(host).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitConnected();
	}

	private static void stockInDocument() {
		ContentValues v = new ContentValues();
		v.put("INF1", "6901234567892");
		v.put("INF2", "可口可乐330ml");
		v.put("INF6", "2.50");
		AppTestSupport.db().insert("JBZL", null, v);
		v.put("INF1", "6920000000017");
		v.put("INF2", "农夫山泉");
		v.put("INF6", "1.20");
		AppTestSupport.db().insert("JBZL", null, v);
		// Quantities 2 and 3 on one document: 2 × 2.50 + 3 × 1.20 = 8.60 in all.
		String[][] rows = {{"6901234567892", "2"}, {"6920000000017", "3"}};
		for (String[] r : rows) {
			v = new ContentValues();
			v.put("BAR", r[0]);
			v.put("NUM", r[1]);
			v.put("CK", "CK001");
			v.put("DH", DH);
			v.put("TIME", "2024-05-06 10:00:00");
			v.put("YGBH", "01");
			AppTestSupport.db().insert("RK", null, v);
		}
		v = new ContentValues();
		v.put("DH", DH);
		v.put("CK", "CK001");
		v.put("YGBH", "01");
		v.put("GYSBH", "G001");
		v.put("isDel", "0");
		AppTestSupport.db().insert("RKDJ", null, v);
	}

	/** Display width as the printer counts it: CJK characters take two columns. */
	private static int width(String s) {
		// For example "农夫山" is 3 characters plus 3 CJK characters, 6 columns.
		return s.length() + STRPrintUtil.getChineseNum(s);
	}

	private static int count(String text, String part) {
		int n = 0;
		// The search restarts one character after each match, so overlapping matches count: "aa"
		// is found twice in "aaa".
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
		return n;
	}

	@Test
	public void settingsThenStockInDocumentOnThePrinter() throws Exception {
		stockInDocument();
		Intent intent = new Intent().putExtra("mxType", "RK").putExtra("DH", DH);
		MXDetailActivity mx = Robolectric.buildActivity(MXDetailActivity.class, intent).setup().get();

		// no printer chosen yet: printing shows the "no printer" dialog
		mx.findViewById(R.id.btn_print).performClick();
		// Without a chosen printer, the Bluetooth option leads to the dialog whose positive button
		// reads NOPRINT.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_bluetooth).performClick();
		idle();
		AlertDialog noPrinter = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noPrinter.isShowing());
		assertEquals(mx.getString(R.string.NOPRINT), noPrinter.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		noPrinter.dismiss();

		choosePrinter(mx);
		// The chosen printer's address is stored as PTMAC in the system directory.
		assertEquals(printer.address, WriteReadSD.read("PTMAC", Constants.SYSTEM_DIR).trim());

		// print settings of the RK template: another title, two copies
		mx.findViewById(R.id.btn_print_set).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult set = shadowOf(mx).getNextStartedActivityForResult();
		Activity printSet = Robolectric.buildActivity(PrintSet.class, set.intent).setup().get();
		((EditText) printSet.findViewById(R.id.et_ps_tt)).setText("星光便利店");
		((EditText) printSet.findViewById(R.id.et_ps_ls)).setText("2");
		printSet.findViewById(R.id.btn_save).performClick();
		// The RK template now has the new title and two copies, and its paper size is 58mm.
		assertEquals(1, AppTestSupport.count("SELECT count(*) FROM PRINT WHERE type='RK' AND tt=? AND ls='2' AND size='58mm'", "星光便利店"));

		mx.findViewById(R.id.btn_print).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_bluetooth).performClick();
		// Every count of 2 below is one per copy.
		String text = printer.text();
		assertEquals(2, count(text, "星光便利店"));
		assertEquals(2, count(text, mx.getString(R.string.print_doc_rk)));
		assertEquals(2, count(text, DH));
		// lines: barcode, name (wrapped in its column), price, quantity and subtotal; then the totals
		assertEquals(2, count(text, "6901234567892"));
		// The name column holds the first three characters, "农夫山", followed by the price.
		assertEquals(2, count(text, "6920000000017    农夫山  1.20   "));
		// Total quantity 2 + 3 = 5.00 and total amount 8.60.
		assertEquals(2, count(text, mx.getString(R.string.scan_total_quantity) + "5.00"));
		assertEquals(2, count(text, mx.getString(R.string.print_total_amount) + "8.60"));
		// 58 mm: 32 columns; the table rows between the dividers fill them exactly
		String divider = "--------------------------------";
		List<String> table = new ArrayList<>();
		// Copies are split on ESC @; the first two characters, the length of that sequence, are
		// skipped so the split does not start with an empty piece.
		for (String copy : text.substring(2).split("\u001B@")) {
			List<String> lines = java.util.Arrays.asList(copy.split("\n"));
			// Takes the lines between each copy's first and last divider, leaving out any divider
			// between them.
			for (String line : lines.subList(lines.indexOf(divider) + 1, lines.lastIndexOf(divider))) {
				if (!line.equals(divider)) table.add(line);
			}
		}
		// Eight table lines per copy, two copies.
		assertEquals(2 * 8, table.size());
		for (String line : table) assertEquals(line, 32, width(line));
		// The wrapped end of the cola's name, "乐330ml", on its own line in the name column.
		assertTrue(table.contains("                 乐330ml        "));
		// Quantity 2.00, price 2.50 and subtotal 5.00 for the cola.
		assertTrue(table.contains("2.00             2.50    5.00   "));
	}

	@Test
	public void labelsPrintTheChosenFields() throws Exception {
		ContentValues v = new ContentValues();
		v.put("INF1", "6901234567892");
		v.put("INF2", "可口可乐");
		v.put("INF3", "330ml");
		v.put("INF6", "2.50");
		AppTestSupport.db().insert("JBZL", null, v);
		// With PTMAC already stored, the label screen connects on opening, with no device list.
		WriteReadSD.writex(printer.address, "PTMAC", Constants.SYSTEM_DIR);
		BQScanActivity bq = Robolectric.buildActivity(BQScanActivity.class).setup().get();
		waitConnected();

		// label settings: line 1 the name (INF2), line 2 the purchase price (INF6), lines 3 and 4 off
		bq.findViewById(R.id.btn_print_set).performClick();
		// The label settings screen opens from the result intent the print set button started.
		Activity printSet = Robolectric.buildActivity(PrintSet.class, shadowOf(bq).getNextStartedActivityForResult().intent).setup().get();
		((EditText) printSet.findViewById(R.id.et_ps_print1)).setText("1");
		((EditText) printSet.findViewById(R.id.et_ps_print2)).setText("5");
		((EditText) printSet.findViewById(R.id.et_ps_print3)).setText("-1");
		((EditText) printSet.findViewById(R.id.et_ps_print4)).setText("-1");
		printSet.findViewById(R.id.btn_save).performClick();

		((EditText) bq.findViewById(R.id.et_num)).setText("2");
		((EditText) bq.findViewById(R.id.et_barcode)).setText("6901234567892");
		// Two labels are printed, so every expected part shows twice.
		bq.findViewById(R.id.btn_send).performClick();
		String text = printer.text();
		assertEquals(2, count(text, bq.getString(R.string.zl_INF2) + ":可口可乐\n"));
		assertEquals(2, count(text, bq.getString(R.string.zl_INF6) + ":2.50\n"));
		assertEquals(2, count(text, "{B6901234567892"));     // the barcode (CODE128) under the lines
		// The spec (INF3) and the barcode label (INF1) are on lines that were turned off.
		assertEquals(0, count(text, "330ml"));
		assertEquals(0, count(text, bq.getString(R.string.zl_INF1)));

		// the product screen prints the number of copies typed into its print dialog
		printer.clear();
		ZLDetailActivity zl = ProductTest.openDetail(ZLDetailActivity.MODE_UPDATE, "6901234567892");
		waitConnected();
		zl.findViewById(R.id.btn_print).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_printnum)).setText("3");
		d.findViewById(R.id.tv_bluetooth).performClick();
		idle();
		assertEquals(3, count(printer.text(), "{B6901234567892"));
	}
}
