/*
 * Tests the network settings screen, and the startup connection check that leads to server search,
 * against an inventory server on localhost started for each test. Before each test the stored
 * address ("IP") and server name ("FWQM") are overwritten, so the values read back can only come
 * from saves made during that test. Each test clicks a button, then polls a toast, a dialog's
 * state text or the stored values with waitFor until the background network work has finished. A
 * port just released by freePort gives the connection-failure path.
 */
package com.example.jxc.ui;

import static com.example.jxc.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.ServerTestSupport;
import com.example.jxc.constant.Constants;
import com.example.jxc.server.InventoryServer;
import com.example.jxc.utils.WriteReadSD;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Network settings against the server from stubs/: test, failure, search. */
@RunWith(RobolectricTestRunner.class)
public class NetSetTest {
	/**
	 * Gives each test a fresh folder that serves as the server's root, and JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InventoryServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test, closed in tearDown, so no listening socket carries over to the
		// next test.
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
		// Clears the stored address and name so values left by an earlier test cannot satisfy the
		// reads below.
		WriteReadSD.writex("", "IP", Constants.SYSTEM_DIR);
		WriteReadSD.writex("", "FWQM", Constants.SYSTEM_DIR);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * Resolves the same string resource the screens show, so the text comparisons do not depend on
	 * the locale.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Only fills the three fields; the test and save buttons read them when clicked.
	 */
	private static void type(NetSetActivity a, String ip, int port, String name) {
		((EditText) a.findViewById(R.id.et_ip)).setText(ip);
		((EditText) a.findViewById(R.id.et_port)).setText(String.valueOf(port));
		((EditText) a.findViewById(R.id.et_servername)).setText(name);
	}

	@Test
	public void testConnectsAndSavesOrReportsWrongNameOrFailure() throws Exception {
		// setup() drives the activity through create, start and resume, so findViewById returns
		// its views.
		NetSetActivity a = Robolectric.buildActivity(NetSetActivity.class).setup().get();
		type(a, "127.0.0.1", server.getPort(), "RS");
		a.findViewById(R.id.btn_test).performClick();
		waitFor(() -> str(R.string.netset_success_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("127.0.0.1:" + server.getPort(), WriteReadSD.read("IP", Constants.SYSTEM_DIR));
		assertEquals("RS", WriteReadSD.read("FWQM", Constants.SYSTEM_DIR));

		// a server of another name stays silent: after 6 s the name is reported wrong
		type(a, "127.0.0.1", server.getPort(), "XX");
		a.findViewById(R.id.btn_test).performClick();
		// The name stays "RS" because a wrong name is never saved.
		ServerTestSupport.waitFast(() -> str(R.string.netset_error_servername).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("RS", WriteReadSD.read("FWQM", Constants.SYSTEM_DIR));

		// Nothing listens on a port that freePort has just closed, so the test fails and the
		// earlier good address stays stored.
		type(a, "127.0.0.1", freePort(), "RS");
		a.findViewById(R.id.btn_test).performClick();
		waitFor(() -> str(R.string.netset_error_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("127.0.0.1:" + server.getPort(), WriteReadSD.read("IP", Constants.SYSTEM_DIR));

		// Save with the port left empty keeps the good address
		((EditText) a.findViewById(R.id.et_port)).setText("");
		a.findViewById(R.id.btn_save).performClick();
		// Checked right after the click with no wait, so the empty-field refusal happens
		// synchronously on the main thread.
		assertEquals(str(R.string.netset_error_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:" + server.getPort(), WriteReadSD.read("IP", Constants.SYSTEM_DIR));
	}

	@Test
	public void startCheckFailsThenSearchFindsTheServerAndShowsItsNameAndVersion() throws Exception {
		// An unreachable stored address with the right name makes the check that MainActivity
		// starts on launch fail.
		WriteReadSD.writex("127.0.0.1:" + freePort(), "IP", Constants.SYSTEM_DIR);
		WriteReadSD.writex("RS", "FWQM", Constants.SYSTEM_DIR);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs queued work before the dialog is looked up by its tag.
		ServerTestSupport.run(100);
		AutoConnectDialog check = (AutoConnectDialog) main.getSupportFragmentManager().findFragmentByTag("auto_connect_dialog");
		TextView state = check.getView().findViewById(R.id.tv_state);
		waitFor(() -> state.getText().toString().equals(str(R.string.netset_error_fail)));

		check.getView().findViewById(R.id.btn_search).performClick();
		ServerTestSupport.run(100);
		SearchServerDialog search = (SearchServerDialog) main.getSupportFragmentManager().findFragmentByTag("search_server_dialog");
		ListView list = search(search, server.getPort());
		// The stored address is asserted with no wait, so a pick saves it at once; the toast that
		// follows lists the name, the version, the IP and the port on separate lines.
		list.performItemClick(null, 0, 0);
		assertEquals("127.0.0.1:" + server.getPort(), WriteReadSD.read("IP", Constants.SYSTEM_DIR));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(str(R.string.netset_success) + "\n" + str(R.string.netset_server_name) + ":RS\n"
				+ str(R.string.netset_server_version) + ":8.8.3.4\n" + str(R.string.netset_ip) + ":127.0.0.1\n"
				+ str(R.string.netset_port) + ":" + server.getPort(), ShadowToast.getTextOfLatestToast());
		ServerTestSupport.run(100);
		// A successful pick also dismisses the auto-connect dialog.
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("auto_connect_dialog"));
	}

	/** Sweeps the device's Wi-Fi /24 (127.0.0.x) for servers on the port; the result list when done. */
	private static ListView search(SearchServerDialog d, int port) throws Exception {
		((EditText) d.getView().findViewById(R.id.et_port)).setText(String.valueOf(port));
		// The search runs in the background; the test treats the re-enabled cancel button as the
		// sign that it has finished.
		d.getView().findViewById(R.id.btn_start).performClick();
		ListView list = d.getView().findViewById(R.id.lv_result);
		waitFor(() -> d.getView().findViewById(R.id.btn_cancel).isEnabled());
		assertEquals(1, list.getCount());
		// A row has the form IP, tab, name, tab, newline, then four spaces and "V" followed by the
		// version.
		assertEquals("127.0.0.1\tRS\t\n    V8.8.3.4", list.getItemAtPosition(0));
		return list;
	}

	/**
	 * Binding port 0 lets the OS choose a free port, and try-with-resources closes the socket, so
	 * the port is free and nothing listens on it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void searchListsTheServerAndPickingItFillsTheSettings() throws Exception {
		NetSetActivity a = Robolectric.buildActivity(NetSetActivity.class).setup().get();
		a.findViewById(R.id.btn_search).performClick();
		ServerTestSupport.run(100);
		SearchServerDialog d = (SearchServerDialog) a.getSupportFragmentManager().findFragmentByTag("search_server_dialog");
		ListView list = search(d, server.getPort());
		// The same pick made from the settings screen fills its fields and saves the address.
		list.performItemClick(null, 0, 0);
		ServerTestSupport.run(100);
		assertEquals("127.0.0.1", ((EditText) a.findViewById(R.id.et_ip)).getText().toString());
		assertEquals("RS", ((EditText) a.findViewById(R.id.et_servername)).getText().toString());
		assertEquals("127.0.0.1:" + server.getPort(), WriteReadSD.read("IP", Constants.SYSTEM_DIR));
	}
}
