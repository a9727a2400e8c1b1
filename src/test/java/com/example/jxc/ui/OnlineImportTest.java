/*
 * Tests the import screens against a server started for each test: each download button fills one
 * SQLite table from the server. Downloads run in the background, so after every click
 * AppTestSupport.count is polled with waitFor until the table reaches its expected row count, and
 * only then is the next button clicked. Spot checks then confirm which columns the server's fields
 * end up in.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.jxc.R;
import com.example.jxc.ServerTestSupport;
import com.example.jxc.server.InventoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads of master data and of one warehouse's inventory from the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OnlineImportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InventoryServer server;

	@Before
	public void setUp() throws Exception {
		// Started fresh for each test and closed in tearDown, so its data is the same in every
		// test.
		server = ServerTestSupport.start(tmp.getRoot().toPath(), "1");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void downloadsGoodsSuppliersCustomersAndWarehouses() throws Exception {
		ImportActivity a = Robolectric.buildActivity(ImportActivity.class).setup().get();
		// six goods come in two pages of the server (five a page)
		a.findViewById(R.id.btn_download_zl).performClick();
		// Polls until all six goods rows are in, which means both pages have been stored.
		waitFor(() -> count("SELECT count(*) FROM JBZL") == 6);
		a.findViewById(R.id.btn_download_gys).performClick();
		waitFor(() -> count("SELECT count(*) FROM GYS") == 3);
		a.findViewById(R.id.btn_download_kh).performClick();
		waitFor(() -> count("SELECT count(*) FROM KH") == 2);
		a.findViewById(R.id.btn_download_ck).performClick();
		waitFor(() -> count("SELECT count(*) FROM STORE") == 2);

		// One row per table with exact values, which checks the column mapping; JBZLTitle gets a
		// row of column captions along with the goods.
		assertEquals(1, count("SELECT count(*) FROM JBZL WHERE INF1='6905678901234' AND INF2='矿泉水550ml整箱' AND INF7='32.00'"));
		assertEquals(1, count("SELECT count(*) FROM JBZLTitle WHERE INF2='品名' AND INF6='进价'"));
		assertEquals(1, count("SELECT count(*) FROM GYS WHERE GYSBH='G003' AND Name='日用百货批发部' AND Remark='现结'"));
		assertEquals(1, count("SELECT count(*) FROM KH WHERE KHBH='K002' AND COMPANY='芳芳小卖部' AND BZ2='周结'"));
		assertEquals(1, count("SELECT count(*) FROM STORE WHERE STORE='CK002' AND ADDR='广州市白云区分仓'"));
	}

	@Test
	public void downloadsTheInventoryOfOneWarehouse() throws Exception {
		ImportKCActivity a = Robolectric.buildActivity(ImportKCActivity.class).setup().get();
		// The store button starts a picker; receiveResult feeds back "CK002" under the key
		// "result", as if the user had picked it.
		a.findViewById(R.id.ll_select_store).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "CK002"));
		a.findViewById(R.id.btn_download_kc).performClick();
		// count is used here to read the KCNUM value itself: 24 and 15 for the two barcodes stored
		// in CK002.
		waitFor(() -> count("SELECT count(*) FROM KC") == 2);
		assertEquals(24, count("SELECT KCNUM FROM KC WHERE CK='CK002' AND BAR='6901234567890'"));
		assertEquals(15, count("SELECT KCNUM FROM KC WHERE CK='CK002' AND BAR='6904567890123'"));
	}
}
