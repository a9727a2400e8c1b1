/*
 * Drives manual upload from the main screen against a local InventoryServer that each test starts
 * in a temporary folder and closes afterwards. Rows queued in SENT are sent from the sync dialog.
 * The first test waits until the dialog reports completion, then asks the server for the stored
 * total of one barcode in one warehouse. The second test queues a record the server never
 * acknowledges. It follows the maintenance button to the upload warning screen, isolates the
 * record (ISsent '2') and recovers it (ISsent '1'). openSync and confirm give pending work time to
 * run through ServerTestSupport.run.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ServerTestSupport.ask;
import static com.example.jxc.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.ServerTestSupport;
import com.example.jxc.db.SentDao;
import com.example.jxc.server.InventoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sync dialog (manual upload) and the upload warning screen, against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Barcode used for every uploaded record and for the server query.
	 */
	private static final String TEA = "6901234567891";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InventoryServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test, with its data in this test's temporary folder.
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static SyncDialog openSync(MainActivity main) throws Exception {
		// The upload button shows the sync dialog as a fragment tagged "sync_dialog", which is
		// looked up after pending work has run.
		main.findViewById(R.id.ibtn_upload).performClick();
		ServerTestSupport.run(100);
		return (SyncDialog) main.getSupportFragmentManager().findFragmentByTag("sync_dialog");
	}

	private static void confirm() throws Exception {
		// Accepts the latest confirmation dialog and then lets its work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerTestSupport.run(20);
	}

	@Test
	public void syncUploadsEverythingPendingThroughTheAckSequence() throws Exception {
		// 21 rows: the acknowledgements run 01 … 20 and wrap to 01
		for (int i = 1; i <= 21; i++) {
			// Each row is a stock-in of quantity "1" for TEA in CK001 with its own document
			// number.
			new SentDao(RuntimeEnvironment.getApplication()).insertRK("DHS" + i, "CK001", "G001", TEA, "1", "2024-05-01", "01", "1.90");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SyncDialog sync = openSync(main);
		TextView state = sync.getView().findViewById(R.id.tv_state);
		waitFor(() -> state.getText().toString().equals(str(R.string.sync_upload_completed)));
		// After completion no SENT row may still have an ISsent other than '0'.
		assertEquals(0, count("SELECT count(*) FROM SENT WHERE ISsent<>'0'"));
		// The reply is split on "■", and its first record is split on "□"; that record's last
		// field is expected to be 69.
		String[] r = ask(server, "QUERY□" + TEA + "□CK001□CX").split("■")[0].split("□");
		assertEquals("69", r[r.length - 1]);
	}

	@Test
	public void aRowTheServerNeverAcknowledgesIsIsolatedAndRecovered() throws Exception {
		// quantity "x": the server cannot read the record and never acknowledges it
		new SentDao(RuntimeEnvironment.getApplication()).insert("RK-DHX-CK001-G001|" + TEA + ",x,2024-05-01,01,1.90");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SyncDialog sync = openSync(main);
		View maintenance = sync.getView().findViewById(R.id.btn_maintenance);
		// resent every ~2 s; after five retries the upload test shows the server alive: maintenance
		ServerTestSupport.waitFast(() -> maintenance.getVisibility() == View.VISIBLE);
		maintenance.performClick();
		Intent warn = shadowOf(main).getNextStartedActivity();
		assertEquals(UploadWarnActivity.class.getName(), warn.getComponent().getClassName());

		// The server is closed before the warning screen opens, and the screen is still expected
		// to show the isolate section and the pending record.
		server.close();
		UploadWarnActivity a = Robolectric.buildActivity(UploadWarnActivity.class, warn).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_isolate).getVisibility());
		assertEquals("RK-DHX-CK001-G001|" + TEA + ",x,2024-05-01,01,1.90", ((TextView) a.findViewById(R.id.tv_sent)).getText().toString());
		a.findViewById(R.id.btn_isolate).performClick();
		confirm();
		// Isolating and confirming sets the record's ISsent to '2', and the list shows it.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='2'"));
		ListView list = a.findViewById(R.id.lv_result);
		assertEquals(1, list.getCount());

		// The recover button lives in the row view, so the row is built from the adapter and its
		// button clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_recover).performClick();
		confirm();
		// Recovering sets ISsent to '1' and empties the isolated list.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1'"));
		assertEquals(0, list.getCount());
	}
}
