/*
 * Checks the first launch and the login screens. The launcher builds the database tables and
 * defaults, then sends an unregistered device to the registration screen. A wrong registration
 * code sends the user back through the launcher to registration again. An employee login only
 * moves on with the right password. setUp only resets to a fresh install, so each test's first
 * launch is the one being checked.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.Welcome;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the registration screen and the employee login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// No launch happens here, because the launcher's first-start work is what the tests check.
		AppTestSupport.freshInstall();
	}

	private static Intent launch() {
		// Builds the launcher and returns the intent it started, which tells which screen comes
		// next.
		Activity launcher = Robolectric.buildActivity(log.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void freshInstallMakesTablesDefaultsAndShowsRegistration() {
		Intent next = launch();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		// Each of the 21 listed tables must appear exactly once in sqlite_master; the table name
		// is the assertion message, so a failure names the missing table.
		for (String table : new String[]{"ZC", "EXP", "PRINT", "JBZL", "JBZLTitle", "JBZLAttrs", "KC", "RK", "CK", "PD",
				"DB", "DHCX", "RKDJ", "CKDJ", "GYS", "KH", "STORE", "SENT", "YGZL", "SerialDH", "ImgLog"}) {
			assertEquals(table, 1, count("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", table));
		}
		assertEquals(1, count("SELECT count(*) FROM ZC"));
		assertEquals(1, count("SELECT count(*) FROM EXP"));
		// One or more PRINT rows must exist for each of the four document types RK, CK, PD and DB.
		assertEquals(4, count("SELECT count(DISTINCT type) FROM PRINT WHERE type IN ('RK','CK','PD','DB')"));
		assertEquals("1", WriteReadSD.read("isLocal", Constants.SYSTEM_DIR));
		assertFalse(WriteReadSD.read("launch", Constants.SYSTEM_DIR).isEmpty());
		assertFalse(log.isRes);

		Activity welcome = Robolectric.buildActivity(Welcome.class, next).setup().get();
		TextView id = welcome.findViewById(R.id.tv_id);
		// The registration screen shows the device id the launcher computed, and that id has at
		// least 11 characters.
		assertEquals(log.androidID, id.getText().toString());
		assertTrue(log.androidID.length() >= 11);
	}

	@Test
	public void wrongRegistrationCodeStaysUnregistered() {
		Intent next = launch();
		Activity welcome = Robolectric.buildActivity(Welcome.class, next).setup().get();
		((EditText) welcome.findViewById(R.id.et_code)).setText("123456");
		// Pressing register with a wrong code restarts the launcher, and that launcher again opens
		// the registration screen.
		welcome.findViewById(R.id.btn_register).performClick();
		Intent again = shadowOf(welcome).getNextStartedActivity();
		assertEquals(log.class.getName(), again.getComponent().getClassName());
		Activity launcher = Robolectric.buildActivity(log.class, again).setup().get();
		assertEquals(Welcome.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertFalse(log.isRes);
		// The entered code is still stored in ZC's mm column, even though registration fails.
		assertEquals(1, count("SELECT count(*) FROM ZC WHERE mm='123456'"));
	}

	@Test
	public void employeeLoginRightAndWrong() {
		// Built without a launch, so the login runs against a fresh install.
		YGDL login = Robolectric.buildActivity(YGDL.class).setup().get();
		((EditText) login.findViewById(R.id.et_yg)).setText("01");
		((EditText) login.findViewById(R.id.et_password)).setText("123");
		login.findViewById(R.id.btn_login).performClick();
		// Password "123" is rejected with the Check_PWErr toast, and no screen is started.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Check_PWErr), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		((EditText) login.findViewById(R.id.et_password)).setText("111111");
		login.findViewById(R.id.btn_login).performClick();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Password "111111" opens MainActivity and records "01" as the current employee.
		assertEquals("01", SysApplication.getInstance().getYG());
	}
}
