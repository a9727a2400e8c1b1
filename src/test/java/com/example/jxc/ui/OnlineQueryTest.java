/*
 * Tests the screens that query the server live: the per-warehouse stock look-up, the batch
 * quantity screen that returns stock-in quantities per warehouse to RKScanActivity, and the
 * product and supplier detail screens that fill from the server. Every screen first waits until
 * its server button shows the connected text. Changes on the server are then checked with ask,
 * sending a QUERY request and splitting the reply first on "■" and then on "□".
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ServerTestSupport.ask;
import static com.example.jxc.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.ServerTestSupport;
import com.example.jxc.adpter.KcBatchAdapter;
import com.example.jxc.server.InventoryServer;
import com.example.jxc.utils.MMKVUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Online stock query, the batch quantity screen, and the online fills of products and suppliers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineQueryTest {
	/** Known only to the server: 120 in CK001, 24 in CK002, purchase price 0.80. */
	private static final String WATER = "6901234567890";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InventoryServer server;

	@Before
	public void setUp() throws Exception {
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
	}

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

	@Test
	public void stockQueryShowsTheStockOfEachWarehouse() throws Exception {
		KCSearchOnlineActivity a = Robolectric.buildActivity(KCSearchOnlineActivity.class).setup().get();
		// The search runs only after the connected label appears, so the look-up goes to the
		// server.
		waitFor(() -> text(a, R.id.btn_server).equals(str(R.string.SKconnected)));
		((EditText) a.findViewById(R.id.et_barcode)).setText(WATER);
		a.findViewById(R.id.btn_search).performClick();
		waitFor(() -> text(a, R.id.tv_state).equals(str(R.string.kc_search_online_success)));
		assertTrue(text(a, R.id.tv_inf1).contains("矿泉水550ml"));
		ListView list = a.findViewById(R.id.lv_result);
		// One row per warehouse, each a map with keys "ck" and "kc" in CK001, CK002 order,
		// matching the 120 and 24 stated for WATER.
		assertEquals(2, list.getCount());
		assertEquals("CK001", ((Map<?, ?>) list.getItemAtPosition(0)).get("ck"));
		assertEquals("120", ((Map<?, ?>) list.getItemAtPosition(0)).get("kc"));
		assertEquals("CK002", ((Map<?, ?>) list.getItemAtPosition(1)).get("ck"));
		assertEquals("24", ((Map<?, ?>) list.getItemAtPosition(1)).get("kc"));
	}

	@Test
	public void batchScreenReturnsQuantitiesPerWarehouseToStockIn() throws Exception {
		// Both flags are set before RKScanActivity opens; with them the warehouse button starts
		// the batch screen, whose intent is captured below.
		MMKVUtil.encode("IS_CK_SELECT_RK", true);
		MMKVUtil.encode("IS_CK_BATCH_RK", true);
		RKScanActivity rk = Robolectric.buildActivity(RKScanActivity.class).setup().get();
		waitFor(() -> text(rk, R.id.btn_server).equals(str(R.string.SKconnected)));
		((EditText) rk.findViewById(R.id.et_barcode)).setText(WATER);
		rk.findViewById(R.id.ibtn_ck).performClick();
		Intent request = shadowOf(rk).getNextStartedActivity();

		// Building the batch screen from the intent that RK started gives it whatever RK put in
		// that intent.
		KCSearchOnlineBatchActivity batch = Robolectric.buildActivity(KCSearchOnlineBatchActivity.class, request).setup().get();
		ListView list = batch.findViewById(R.id.lv_result);
		// The rows load in the background, so the test waits for both warehouses.
		waitFor(() -> list.getCount() == 2);
		// nothing entered yet: refused
		batch.findViewById(R.id.btn_save).performClick();
		assertEquals(str(R.string.kc_batch_tip_no_select), ShadowToast.getTextOfLatestToast());
		// A new row view is built for each position and typed into; the save below sees 3 and 2,
		// so the adapter takes the amounts from these views.
		KcBatchAdapter adapter = (KcBatchAdapter) list.getAdapter();
		for (int i = 0; i < 2; i++) {
			// the quantity typed into the row's amount field of CK001 / CK002
			((EditText) adapter.getView(i, null, list).findViewById(R.id.etAmount)).setText(i == 0 ? "3" : "2");
		}
		batch.findViewById(R.id.btn_save).performClick();
		// Saving asks for confirmation; the positive button accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerTestSupport.run(20);
		assertTrue(batch.isFinishing());
		// Returns the batch screen's result intent to RK as its activity result, and RK then
		// writes the stock-in rows.
		shadowOf(rk).receiveResult(request, Activity.RESULT_OK, shadowOf(batch).getResultIntent());

		assertEquals(3, count("SELECT SUM(NUM) FROM RK WHERE BAR=? AND CK='CK001'", WATER));
		assertEquals(2, count("SELECT SUM(NUM) FROM RK WHERE BAR=? AND CK='CK002'", WATER));
		// at the purchase price the server gave
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE ?", "%|" + WATER + ",_,%,0.8000"));
		// Asks the server only once no SENT row has ISsent '1' left.
		waitFor(() -> count("SELECT count(*) FROM SENT WHERE ISsent='1'") == 0);
		// Fields 13 to 16 hold the warehouse and stock pairs: CK001 120+3=123 and CK002 24+2=26.
		String[] r = ask(server, "QUERY□" + WATER + "□CK001□CX").split("■")[0].split("□");
		assertEquals("CK001", r[13]);
		assertEquals("123", r[14]);
		assertEquals("CK002", r[15]);
		assertEquals("26", r[16]);
	}

	@Test
	public void productAndSupplierScreensFillFromTheServer() throws Exception {
		// In add mode with a barcode, the product screen looks it up on the server and fills the
		// name and the price.
		Intent zl = new Intent().putExtra("mode", ZLDetailActivity.MODE_ADD).putExtra("SelectINF1", "6903456789012");
		ZLDetailActivity p = Robolectric.buildActivity(ZLDetailActivity.class, zl).setup().get();
		waitFor(() -> text(p, R.id.tv_state).equals(str(R.string.scan_state_online_data)));
		assertEquals("抽纸", text(p, R.id.et_inf2));
		assertEquals("3.80", text(p, R.id.et_inf7));

		Intent gys = new Intent().putExtra("mode", GYSDetailActivity.MODE_ADD).putExtra("GYSBH", "G001");
		GYSDetailActivity g = Robolectric.buildActivity(GYSDetailActivity.class, gys).setup().get();
		// The supplier screen needs the connection before its search button is clicked.
		waitFor(() -> text(g, R.id.btn_server).equals(str(R.string.SKconnected)));
		g.findViewById(R.id.btn_search).performClick();
		waitFor(() -> text(g, R.id.et_Name).equals("清泉饮品有限公司"));
		assertEquals("1200.00", text(g, R.id.et_QCQK));
		assertEquals("广州市天河路1号", text(g, R.id.et_Addr));
		// After the online fill, the opening-balance field can still be edited.
		assertTrue(g.findViewById(R.id.et_QCQK).isEnabled());
	}
}
