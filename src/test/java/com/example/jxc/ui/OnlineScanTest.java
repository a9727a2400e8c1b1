package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ServerTestSupport.ask;
import static com.example.jxc.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.ToneGenerator;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.ServerTestSupport;
import com.example.jxc.constant.Constants;
import com.example.jxc.server.InventoryServer;
import com.example.jxc.utils.WriteReadSD;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.nio.file.Files;
import java.nio.file.Path;

/** Stock-in, stock-out and stock-take scanning in online mode against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScanTest {
	/** Known only to the server: 30 in CK001. */
	private static final String CHIPS = "6902345678901";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InventoryServer server;

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a scan screen and waits for its server link. */
	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		T a = Robolectric.buildActivity(screen).setup().get();
		waitFor(() -> text(a, R.id.btn_server).equals(str(R.string.SKconnected)));
		return a;
	}

	/** Scans a barcode as the scanner types it into the focused barcode field. */
	private static void type(Activity a, String bar) {
		EditText et = a.findViewById(R.id.et_barcode);
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et);
		et.setText(bar + "\n");
	}

	private static <T extends Activity> T scan(Class<T> screen, String bar) throws Exception {
		T a = open(screen);
		type(a, bar);
		return a;
	}

	/** Stock of the barcode in CK001 as the server reports it to a look-up. */
	private String serverStock(String bar) throws Exception {
		String[] f = ask(server, "QUERY□" + bar + "□CK001□CX").split("■")[0].split("□");
		return f[f.length - 1];
	}

	/** Taps print, picks the PC, and returns the server's print.log once written. */
	private String printOnThePC(Activity a) throws Exception {
		a.findViewById(R.id.btn_print).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_computer).performClick();
		Path log = tmp.getRoot().toPath().resolve("print.log");
		waitFor(() -> Files.exists(log));
		return Files.readString(log);
	}

	@Test
	public void stockInShowsTheServersProductAndUploadsTheScan() throws Exception {
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
		RKScanActivity a = scan(RKScanActivity.class, CHIPS);
		waitFor(() -> count("SELECT count(*) FROM SENT WHERE ISsent='0'") == 1);
		assertTrue(text(a, R.id.tv_info).contains("品名:原味薯片"));
		assertEquals(str(R.string.scan_state_online_data), text(a, R.id.tv_state));
		assertEquals("3.2000", text(a, R.id.et_jj));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR=?", CHIPS));
		assertEquals("31", serverStock(CHIPS));
		assertEquals("31.00", text(a, R.id.tv_kcNum));
		waitFor(() -> text(a, R.id.tv_yc).equals(str(R.string.scan_YC) + ":1"));

		// printing the order on the PC: the server prints it with the uploaded line
		String dh = text(a, R.id.et_dh);
		String printed = printOnThePC(a);
		assertTrue(printed, printed.contains("PRINT " + dh + " RK"));
		assertTrue(printed, printed.contains(CHIPS + "\t原味薯片\t1\t3.2"));
	}

	@Test
	public void stockOutAndStockTakeChangeTheServersData() throws Exception {
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
		CKScanActivity ck = scan(CKScanActivity.class, CHIPS);
		waitFor(() -> count("SELECT count(*) FROM SENT WHERE ISsent='0'") == 1);
		assertTrue(text(ck, R.id.tv_info).contains("品名:原味薯片"));
		assertEquals("29", serverStock(CHIPS));
		// at the server's sale price
		assertEquals(1, count("SELECT count(*) FROM CK WHERE BAR=? AND SJ='5.5000'", CHIPS));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE ?", "CK-%|" + CHIPS + ",1,%,5.5000%"));

		PDScanActivity pd = scan(PDScanActivity.class, CHIPS);
		waitFor(() -> count("SELECT count(*) FROM SENT WHERE ISsent='0'") == 2);
		String dh = text(pd, R.id.et_dh);
		// the stock-take count is kept on the server's stock-take document
		String[] r = ask(server, "QUERY□" + CHIPS + "□CK001□PD□" + dh).split("■")[0].split("□");
		assertEquals("1", r[r.length - 2]);
		assertEquals("29", serverStock(CHIPS));

		// tapping the connected status button disconnects, and the button says so
		pd.findViewById(R.id.btn_server).performClick();
		waitFor(() -> text(pd, R.id.btn_server).equals(str(R.string.Noconnected)));
	}

	@Test
	public void unpackIsPrintedOnThePC() throws Exception {
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
		CBScanActivity a = open(CBScanActivity.class);
		PDScanTest.pickStore(a, R.id.ibtn_ck2, "CK002");
		PDScanTest.type(a.findViewById(R.id.et_big_bar), "6905678901234\n");
		PDScanTest.type(a.findViewById(R.id.et_barcode), "6901234567890\n");
		waitFor(() -> count("SELECT count(*) FROM SENT WHERE ISsent='0'") == 2);
		String dh = text(a, R.id.et_dh);
		String printed = printOnThePC(a);
		assertTrue(printed, printed.contains("PRINT " + dh + " YK"));
		assertTrue(printed, printed.contains("6905678901234\t矿泉水550ml整箱\t-1"));
	}

	@Test
	public void lookUpTimeoutUsesLocalDataAndOfflineServerPlaysTheOfflineSound() throws Exception {
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) VALUES(?,'本地薯片','','','','2.00','4.00','','','','')",
				new Object[]{CHIPS});
		// a server of another name answers the version query but none of the look-ups
		WriteReadSD.writex("XX", "FWQM", Constants.SYSTEM_DIR);
		RKScanActivity a = scan(RKScanActivity.class, CHIPS);
		waitFor(() -> text(a, R.id.tv_state).equals(str(R.string.scan_state_wait)));
		waitFor(() -> text(a, R.id.tv_state).equals(str(R.string.scan_state_offline_data)));
		assertTrue(text(a, R.id.tv_info).contains("本地薯片"));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR=?", CHIPS));

		// online only ("2"): with the server gone nothing is looked up locally, the offline sound plays
		WriteReadSD.writex("RS", "FWQM", Constants.SYSTEM_DIR);
		WriteReadSD.writex("2", "isLocal", Constants.SYSTEM_DIR);
		RKScanActivity b = open(RKScanActivity.class);
		server.close();
		waitFor(() -> text(b, R.id.btn_server).equals(str(R.string.Noconnected)));
		ShadowToneGenerator.reset();
		type(b, CHIPS);
		ServerTestSupport.run(200);
		assertEquals(str(R.string.scan_state_offline), text(b, R.id.tv_state));
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_SUP_RADIO_NOTAVAIL));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR=?", CHIPS));
	}
}
