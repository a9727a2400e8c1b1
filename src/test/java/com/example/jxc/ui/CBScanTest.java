/*
 * Drives CBScanActivity under Robolectric on a fresh install and checks the rows an unpack writes.
 * setUp seeds product records for B01 and 6901, with 5 of B01 in CK001 and 2 of 6901 in CK002.
 * Each test opens the screen, types barcodes and a quantity into its fields, each ending in a
 * newline, and reads the results back from RK, KC, DHCX, SENT and the settings file. The typing
 * and store-picking helpers come from PDScanTest.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.PDScanTest.idle;
import static com.example.jxc.ui.PDScanTest.pickStore;
import static com.example.jxc.ui.PDScanTest.type;
import static com.example.jxc.ui.PDScanTest.unlockQuantity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unpack scan (CBScanActivity): one big pack out of warehouse 1, small packs into warehouse 2. */
@RunWith(RobolectricTestRunner.class)
public class CBScanTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) VALUES"
				+ "('B01','Box of apples','','','','','','','','',''),('6901','Apple','','','','','','','','','')");
		AppTestSupport.db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('B01','CK001',5,5,0),('6901','CK002',2,2,0)");
	}

	/**
	 * Builds and sets up the screen, then drains the main looper so start-up work has run before a
	 * test reads a field; the first test expects warehouse 1 to be CK001 by then.
	 */
	private CBScanActivity open() {
		CBScanActivity a = Robolectric.buildActivity(CBScanActivity.class).setup().get();
		idle();
		return a;
	}


	@Test
	public void unpackOneBigPackIntoSmallOnes() {
		CBScanActivity a = open();
		assertEquals("CK001", ((EditText) a.findViewById(R.id.et_ck1)).getText().toString());
		pickStore(a, R.id.ibtn_ck2, "CK002");
		unlockQuantity(a);
		// The document number is read before any scan, because both stock lines must be stored
		// under it.
		String dh = ((EditText) a.findViewById(R.id.et_dh)).getText().toString();
		type(a.findViewById(R.id.et_big_bar), "B01\n");
		type(a.findViewById(R.id.et_barcode), "6901\n");
		type(a.findViewById(R.id.et_num), "12\n");

		// The single big pack leaves CK001 as a stock line of -1, and the 12 small packs enter
		// CK002 as +12, both under the same document number.
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='B01' AND NUM=-1 AND CK='CK001' AND DH=?", dh));
		assertEquals(1, count("SELECT count(*) FROM RK WHERE BAR='6901' AND NUM=12 AND CK='CK002' AND DH=?", dh));
		assertEquals(2, count("SELECT count(*) FROM RK"));
		// Stock follows the lines: B01 in CK001 goes 5 − 1 = 4, and 6901 in CK002 goes 2 + 12 =
		// 14, which the screen shows as 14.00.
		assertEquals(4, count("SELECT KCNUM FROM KC WHERE BAR='B01' AND CK='CK001'"));
		assertEquals(14, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK002'"));
		assertEquals("14.00", ((TextView) a.findViewById(R.id.tv_kcNum)).getText().toString());
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH=? AND Flag='RK'", dh));
		// Each line is queued for upload once with ISsent '1', with one row per warehouse, and the
		// chosen warehouse 2 is kept in the SDCK_DB2 setting.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1' AND BAR LIKE ?", "RK-" + dh + "-CK001-|B01,-1,%,01,0"));
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1' AND BAR LIKE ?", "RK-" + dh + "-CK002-|6901,12,%,01,0"));
		assertEquals(2, count("SELECT count(*) FROM SENT"));
		assertEquals("CK002", WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR));
	}

	@Test
	public void noWarehouse2IsRefused() {
		CBScanActivity a = open();
		type(a.findViewById(R.id.et_big_bar), "B01\n");
		type(a.findViewById(R.id.et_barcode), "6901\n");
		// With no warehouse 2 chosen, the small-pack barcode gets this toast and nothing is
		// stored: no RK or SENT row, and B01 stock in CK001 stays at 5.
		assertEquals("调入仓库不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM RK"));
		assertEquals(0, count("SELECT count(*) FROM SENT"));
		assertEquals(5, count("SELECT KCNUM FROM KC WHERE BAR='B01' AND CK='CK001'"));
	}
}
