/*
 * Drives DBScanActivity under Robolectric on a fresh install with 10 of 6901 in CK001, and checks
 * what a transfer writes to DB, KC, DHCX, SENT and the settings file. The first test moves 3 units
 * to CK002. The second checks that a scan without warehouse 2 is refused, and that with isReScan
 * set to 1 a repeated barcode is stopped by a dialog. The typing and store-picking helpers come
 * from PDScanTest.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.PDScanTest.idle;
import static com.example.jxc.ui.PDScanTest.pickStore;
import static com.example.jxc.ui.PDScanTest.type;
import static com.example.jxc.ui.PDScanTest.unlockQuantity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfer scan (DBScanActivity): stock moves from the from-warehouse to the to-warehouse. */
@RunWith(RobolectricTestRunner.class)
public class DBScanTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2,INF3,INF4,INF5,INF6,INF7,INF8,INF9,INF10,INF11) VALUES"
				+ "('6901','Apple','','','','','','','','','')");
		AppTestSupport.db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',10,10,0)");
	}

	/**
	 * Builds the screen and drains the main looper; the first test expects warehouse 1 to be CK001
	 * afterwards.
	 */
	private DBScanActivity open() {
		DBScanActivity a = Robolectric.buildActivity(DBScanActivity.class).setup().get();
		idle();
		return a;
	}


	@Test
	public void transferThreeFromCK001ToCK002() {
		DBScanActivity a = open();
		assertEquals("CK001", ((EditText) a.findViewById(R.id.et_ck1)).getText().toString());
		pickStore(a, R.id.ibtn_ck2, "CK002");
		unlockQuantity(a);
		// The document number is typed in, so DB0001 appears in the transfer row, the DHCX entry
		// and the upload key.
		type(a.findViewById(R.id.et_dh), "DB0001\n");
		type(a.findViewById(R.id.et_barcode), "6901\n");
		type(a.findViewById(R.id.et_num), "3\n");

		// The transfer line stores both warehouses and employee 01. Stock moves 10 − 3 = 7 in
		// CK001 and 0 + 3 = 3 in CK002, which had no KC row before.
		assertEquals(1, count("SELECT count(*) FROM DB WHERE BAR='6901' AND NUM=3 AND 原仓库='CK001' AND 目的仓库='CK002' AND DH='DB0001' AND YGBH='01'"));
		assertEquals(1, count("SELECT count(*) FROM DB"));
		assertEquals(7, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK001'"));
		assertEquals(3, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK002'"));
		assertEquals(1, count("SELECT count(*) FROM DHCX WHERE DH='DB0001' AND Flag='DB'"));
		// One upload row is queued, prefixed YK with the document number and both warehouses, and
		// CK002 is kept as the last warehouse 2.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE ISsent='1' AND BAR LIKE 'YK-DB0001-CK001-CK002|6901,3,%,01'"));
		assertEquals(1, count("SELECT count(*) FROM SENT"));
		assertEquals("CK002", WriteReadSD.read("SDCK_DB2", Constants.SYSTEM_DIR));
	}

	@Test
	public void noToWarehouseAndRepeatedScanAreRefused() {
		// The setting is written before the screen opens, so the repeat check applies from the
		// first scan.
		WriteReadSD.writex("1", "isReScan", Constants.SYSTEM_DIR);
		DBScanActivity a = open();
		EditText bar = a.findViewById(R.id.et_barcode);
		type(a.findViewById(R.id.et_dh), "DB0001\n");
		type(bar, "6901\n");
		assertEquals("调入仓库不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM DB"));

		pickStore(a, R.id.ibtn_ck2, "CK002");
		type(bar, "6901\n");
		// Once warehouse 2 is chosen, a scan with no quantity typed stores one unit.
		assertEquals(1, count("SELECT count(*) FROM DB WHERE NUM=1"));

		// the same barcode again on this transfer document and warehouse pair
		type(bar, "6901\n");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String repeat = RuntimeEnvironment.getApplication().getString(R.string.rescan);
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(repeat));
		// The negative button drops the repeat: the barcode field is cleared, and the data stays
		// at one unit, CK001 stock of 10 − 1 = 9 and a single upload row.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", bar.getText().toString());
		assertEquals(1, count("SELECT NUM FROM DB WHERE BAR='6901'"));
		assertEquals(9, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK001'"));
		assertEquals(1, count("SELECT count(*) FROM SENT"));
	}
}
