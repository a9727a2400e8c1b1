/*
 * Checks that a paired Bluetooth scale can be chosen from the device list on the stock-in screen
 * and that a barcode scan then puts the scale's weight into the quantity field. The device and
 * socket shadows feed the line "ST,GS,  12.345kg" to the app's scale connection. That connection
 * is kept in the static MainActivity.scaleService, so setUp clears it and tearDown stops it. The
 * test picks the scale, waits for the connection on the real clock, scans, and waits again for the
 * weight.
 */
package com.example.jxc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.devices.BluetoothScale;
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

import java.util.function.BooleanSupplier;

/** The Bluetooth scale on the stock-in screen: chosen from the device list, its weight fills the quantity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPeerBluetoothDevice.class, ShadowPeerBluetoothSocket.class})
public class ScaleTest {

	@Before
	public void setUp() {
		// Building the launcher activity after a fresh install runs its first-start work, so the
		// stock-in screen finds its tables and settings.
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		// These are static fields and survive from one test to the next, so they are cleared to
		// start each test with no scale or printer connection.
		MainActivity.scaleService = null;
		MainActivity.printService = null;
	}

	@After
	public void tearDown() {
		// Stopping the scale service ends its connection, so no background reader is left running
		// into the next test.
		if (MainActivity.scaleService != null) MainActivity.scaleService.stop();
		MainActivity.scaleService = null;
	}

	// Polls at most 300 times with a 50 ms sleep, about 15 s in all, and runs posted main-thread
	// work after each check. It returns quietly on timeout; the caller's next assertion reports
	// the failure. The last idle runs whatever was posted after the condition became true.
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weightFromTheScaleGoesIntoTheQuantity() throws Exception {
		// The paired device sends this reply when the app reads from it.
		new BluetoothScale("Scale", "00:11:22:33:44:55", "ST,GS,  12.345kg\r\n").pair();
		// Both settings are written to the system directory before the screen is built, so they
		// are in place when it starts.
		WriteReadSD.writex("0", "isScale", Constants.SYSTEM_DIR);
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		RKScanActivity rk = Robolectric.buildActivity(RKScanActivity.class).setup().get();

		// choose the scale in the device list
		rk.findViewById(R.id.btn_scale).performClick();
		// The scale button starts DeviceListActivity for a result. Robolectric does not run that
		// activity by itself, so the test builds it from the same intent and hands its result back
		// to the stock-in screen.
		ShadowActivity.IntentForResult pick = shadowOf(rk).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView paired = list.findViewById(R.id.lv_paired_devices);
		shadowOf(paired).performItemClick(0);
		shadowOf(rk).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The picked device's MAC is saved as SCALEMAC.
		assertEquals("00:11:22:33:44:55", WriteReadSD.read("SCALEMAC", Constants.SYSTEM_DIR).trim());
		// The connection is made off the main thread, so the test polls until getState returns 3.
		waitFor(() -> MainActivity.scaleService.getState() == 3);

		EditText num = rk.findViewById(R.id.et_num);
		assertEquals("0", num.getText().toString());
		EditText barcode = rk.findViewById(R.id.et_barcode);
		shadowOf(rk).setCurrentFocus(barcode);   // the cursor is in the barcode field
		// The trailing newline ends the scan.
		barcode.setText("6901234567892\n");      // a scan: the screen asks the scale for the weight
		// The scale sends 12.345 and the field is expected to show 12.35, two decimals.
		waitFor(() -> num.getText().toString().equals("12.35"));
		assertEquals("12.35", num.getText().toString());
	}
}
