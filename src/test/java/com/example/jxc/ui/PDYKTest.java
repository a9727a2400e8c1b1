/*
 * Robolectric tests of the stock-take profit/loss screen and of the screen that lists sheets for
 * it. setUp builds a fresh install with one sheet whose counts run above stock, below stock and
 * missing. The helpers drive the screen: shown reads the list's row maps into one sorted string,
 * choose switches the filter radio, and cover presses update and confirms the cover option. The
 * tests reach the screen from the scan screen, from a plain intent carrying "DH" and from the
 * sheet picker, then check the filtered rows and the KC stock after covering.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.PDScanTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stock-take profit/loss (PDYKActivity) and the sheet picker (PDYKSummarizeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PDYKTest {

	/** Sheet PD0001 in CK001: 6901 counted 12 of 10, 6902 counted 1 of 4, 6903 (7 in stock) not counted. */
	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		// Stores "0" as the isLocal setting in the system directory before any screen is built.
		WriteReadSD.writex("0", "isLocal", Constants.SYSTEM_DIR);
		AppTestSupport.db().execSQL("INSERT INTO JBZL(INF1,INF2) VALUES('6901','Apple'),('6902','Pear'),('6903','Plum')");
		AppTestSupport.db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',10,10,0),('6902','CK001',4,4,0),('6903','CK001',7,7,0)");
		AppTestSupport.db().execSQL("INSERT INTO PD(BAR,NUM,CK,DH,YGBH) VALUES('6901',12,'CK001','PD0001','01'),('6902',1,'CK001','PD0001','01')");
		// This DHCX row with Flag 'PD' is the single entry sheetPickerOpensTheSummary expects the
		// picker to list.
		AppTestSupport.db().execSQL("INSERT INTO DHCX(DH,Flag) VALUES('PD0001','PD')");
	}

	/** The list on screen as "barcode:counted/stock", sorted. */
	private static String shown(PDYKActivity a) {
		// Each adapter item is a map with BAR, PDNUM and KCNUM keys; a missing PDNUM prints as
		// "null", which is how the uncounted row reads "6903:null/7".
		ListAdapter adapter = ((ListView) a.findViewById(R.id.pdyk_list)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.add(row.get("BAR") + ":" + row.get("PDNUM") + "/" + row.get("KCNUM"));
		}
		// Sorting makes the result independent of adapter order; two rows for one barcode sort as
		// strings, so "6901:0.5/10" comes before "6901:12/10".
		Collections.sort(rows);
		return String.join(" ", rows);
	}

	/** Update stock, answered with "cover" (stock = counted). */
	private static void cover(PDYKActivity a) {
		a.findViewById(R.id.btn_update).performClick();
		// Idles so the update dialog is showing before getLatestDialog is read.
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.rb_cover)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work started by the positive button finish before the caller checks the
		// database.
		idle();
	}

	private static void choose(PDYKActivity a, int radio) {
		a.findViewById(radio).performClick();
		// Each radio click reloads the list, so the looper is idled before shown() reads it.
		idle();
	}

	@Test
	public void surplusShortageMissedAndUpdateStock() {
		// opened from the stock-take screen's statistics button with the sheet number
		PDScanActivity scan = Robolectric.buildActivity(PDScanActivity.class).setup().get();
		idle();
		((EditText) scan.findViewById(R.id.et_dh)).setText("PD0001");
		// The statistics button on the scan screen must start PDYKActivity with the sheet typed
		// into et_dh.
		scan.findViewById(R.id.btn_pdtj).performClick();
		Intent open = shadowOf(scan).getNextStartedActivity();
		assertEquals(PDYKActivity.class.getName(), open.getComponent().getClassName());
		PDYKActivity a = Robolectric.buildActivity(PDYKActivity.class, open).setup().get();
		idle();

		// Mode 1 lists every counted row; 6903 was never counted, so it is absent.
		assertEquals("6901:12/10 6902:1/4", shown(a));
		choose(a, R.id.pdyk_mode2);
		// Mode 2 keeps surplus only (12 counted above 10 in stock), mode 3 shortage only (1 below
		// 4), and mode 4 stock that was never counted.
		assertEquals("6901:12/10", shown(a));
		choose(a, R.id.pdyk_mode3);
		assertEquals("6902:1/4", shown(a));
		choose(a, R.id.pdyk_mode4);
		assertEquals("6903:null/7", shown(a));

		choose(a, R.id.pdyk_mode1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_update).getVisibility());
		cover(a);
		// Cover sets stock to the count: 6901 goes 10 to 12, 6902 goes 4 to 1, and the uncounted
		// 6903 keeps 7.
		assertEquals(12, count("SELECT KCNUM FROM KC WHERE BAR='6901' AND CK='CK001'"));
		assertEquals(1, count("SELECT KCNUM FROM KC WHERE BAR='6902' AND CK='CK001'"));
		assertEquals(7, count("SELECT KCNUM FROM KC WHERE BAR='6903' AND CK='CK001'"));
		// Covering writes no SENT rows.
		assertEquals(0, count("SELECT count(*) FROM SENT"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list is refreshed after 500 ms
		assertEquals("6901:12/12 6902:1/1", shown(a));
	}

	/** A barcode counted in two records: cover sets the stock to their sum, fractions kept. */
	@Test
	public void coverAddsUpTheRecordsOfOneBarcode() {
		// A second 6901 record of 0.5 on the same sheet.
		AppTestSupport.db().execSQL("INSERT INTO PD(BAR,NUM,CK,DH,YGBH) VALUES('6901',0.5,'CK001','PD0001','01')");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PDYKActivity.class).putExtra("DH", "PD0001");
		PDYKActivity a = Robolectric.buildActivity(PDYKActivity.class, open).setup().get();
		idle();
		// The two 6901 records stay separate rows on screen.
		assertEquals("6901:0.5/10 6901:12/10 6902:1/4", shown(a));
		cover(a);
		// Stock becomes 12 + 0.5 = 12.5; matching KCNUM=12.5 in the query shows the fraction was
		// not truncated.
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND CK='CK001' AND KCNUM=12.5"));
	}

	@Test
	public void sheetPickerOpensTheSummary() {
		PDYKSummarizeActivity s = Robolectric.buildActivity(PDYKSummarizeActivity.class).setup().get();
		idle();
		ListView list = s.findViewById(R.id.pdyk_dhXZ);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("PD0001", list.getAdapter().getItem(0));
		// Tapping the only sheet must open PDYKActivity with that sheet number as "DH".
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(PDYKActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("PD0001", open.getStringExtra("DH"));
	}
}
