/*
 * Checks three ways a scanned code reaches the stock-in screen, plus the speech that can follow a
 * scan. A serial scanner is modelled by appending bytes to a temporary file that ShadowUartComm
 * uses as the port. A broadcast carries the code in its "msg_str" extra. A typed scan ending in a
 * newline can be spoken through SystemTTS. Every test opens the screen with its barcode field
 * focused. The serial test turns the "uart" setting on, so tearDown writes it back to "no" and
 * restarts the application.
 */
package com.example.jxc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.devices.ShadowUartComm;
import com.example.jxc.utils.SPUtil;
import com.example.jxc.utils.SystemTTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Scanners that type into the open screen (the serial (UART) scanner, the RSBT broadcast) and speech after a scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUartComm.class)
public class ScannerInputTest {
	/**
	 * Each test gets a new folder, so the port file starts empty.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		// Pointing the shadow at a new empty file means only bytes written in this test are read
		// as scanner input.
		ShadowUartComm.port = tmp.newFile("ttyS3");
	}

	@After
	public void tearDown() {
		// Writes the setting back and restarts the application, as the serial port switch does, so
		// later tests start without the serial reader.
		SPUtil.putAndApply(RuntimeEnvironment.getApplication(), "uart", "no");
		SysApplication.getInstance().reboot();
	}

	/** The stock-in screen with the cursor in its barcode field (field tapped). */
	private static EditText openBarcodeField() {
		RKScanActivity rk = Robolectric.buildActivity(RKScanActivity.class).setup().get();
		EditText barcode = rk.findViewById(R.id.et_barcode);
		// Focus is given to the view and also recorded on the shadow activity, so code that asks
		// the activity for its current focus finds the barcode field.
		barcode.requestFocus();
		shadowOf(rk).setCurrentFocus(barcode);
		return barcode;
	}

	@Test
	public void serialScannerLineAppearsInTheBarcodeField() throws Exception {
		// the serial port switch (shown on Android 4.4 devices) saves "uart" and restarts the app
		GeneralSetActivity set = Robolectric.buildActivity(GeneralSetActivity.class).setup().get();
		((ToggleButton) set.findViewById(R.id.tb_uart)).setChecked(true);
		// Switching the toggle saves "uart" and restarts the application; a second of main-looper
		// time lets that work run before the screen opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		EditText barcode = openBarcodeField();
		// The file is opened in append mode, so the port reader sees these bytes added to the
		// port. The line ends in "\r\n", and the field is expected to hold only the text before
		// it.
		try (FileOutputStream port = new FileOutputStream(ShadowUartComm.port, true)) {
			port.write("690123测试\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The port is read off the main thread, so the test polls up to 300 times, 50 ms apart,
		// until text arrives.
		for (int i = 0; i < 300 && barcode.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("690123测试", barcode.getText().toString());
	}

	@Test
	public void rsbtBroadcastTypesIntoTheBarcodeField() {
		EditText barcode = openBarcodeField();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.runshan.action.RSBT")
				.putExtra("msg_str", "6901234567892"));
		// Broadcasts reach their receivers on the main looper, so it is idled before the field is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6901234567892", barcode.getText().toString());
	}

	@Test
	public void scanSpeaksTheProductNameWhenTheSettingsAsk() {
		ContentValues v = new ContentValues();
		// INF3 to INF11 are filled with empty strings so the inserted JBZL row has every column
		// set. INF1 holds the scanned barcode and INF2 the text that should be spoken.
		for (int i = 3; i <= 11; i++) v.put("INF" + i, "");
		v.put("INF1", "6901234567892");
		v.put("INF2", "可口可乐");
		AppTestSupport.db().insert("JBZL", null, v);
		// Dropping the speech engine makes the next speech create a new one, so the last spoken
		// text can only come from this test.
		SystemTTS.destroy();
		// scan settings: speech expansion on, speak the product data (field 1, the name)
		ScanSetting settings = Robolectric.buildActivity(ScanSetting.class).setup().get();
		((CompoundButton) settings.findViewById(R.id.sw_speak_zl)).setChecked(true);
		((RadioGroup) settings.findViewById(R.id.rg_speak_zl)).check(R.id.rb_speak_zl_open);

		EditText barcode = openBarcodeField();
		barcode.setText("6901234567892\n");
		// One second of looper time lets the lookup after the scan and the speech request run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("可口可乐", shadowOf(SystemTTS.textToSpeech).getLastSpokenText());
	}
}
