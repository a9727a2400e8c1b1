/*
 * Robolectric tests of the supplier, customer and store list and detail screens and of the
 * warehouse stock browser, all on a fresh install. Each list screen opens with a "request" extra:
 * 2 manages, with add and row taps starting a detail screen, and 1 picks, where a row tap ends the
 * screen with RESULT_OK and the chosen record in the result intent. The helpers open an activity,
 * start the detail screen from the add button or a row, and read the pick result. The tests check
 * the GYS, KH and STORE rows and the SENT lines written on save, duplicate-code handling,
 * filtering, codes taken from documents and stock, and the per-warehouse stock list.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.ProductTest.confirm;
import static com.example.jxc.ui.ProductTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Suppliers, customers, stores (jobs 38–40) and the warehouse stock list (Home 仓库浏览). */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
	}

	/**
	 * Builds the activity through its whole setup lifecycle with the given intent and returns the
	 * instance.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Every list screen here shows its rows in lv_result.
	 */
	private static ListView list(Activity a) {
		return a.findViewById(R.id.lv_result);
	}

	private static void click(Activity a, int position) {
		ListView lv = list(a);
		// performItemClick is passed a row view built by the adapter for that position, so the
		// click listener gets a real row and not null.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void insert(String table, String... kv) {
		ContentValues cv = new ContentValues();
		// kv alternates column and value; an odd count throws ArrayIndexOutOfBoundsException at
		// kv[i + 1] for the last column.
		for (int i = 0; i < kv.length; i += 2) cv.put(kv[i], kv[i + 1]);
		AppTestSupport.db().insert(table, null, cv);
	}

	/** Opens the detail screen the list's add button starts. */
	private static <T extends Activity> T addFrom(Activity manage, Class<T> detail) {
		// The add button starts the detail screen; the helper builds it from the intent the list
		// screen started.
		manage.findViewById(R.id.ibtn_add).performClick();
		return open(detail, shadowOf(manage).getNextStartedActivity());
	}

	private static <T extends Activity> T editFrom(Activity manage, Class<T> detail, int position) {
		click(manage, position);
		return open(detail, shadowOf(manage).getNextStartedActivity());
	}

	private static Intent picked(Activity pick, int position) {
		click(pick, position);
		// Fails unless the tap finished the pick screen with RESULT_OK, so a non-picking row tap
		// cannot pass as a pick.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		return shadowOf(pick).getResultIntent();
	}

	@Test
	public void supplierAddEditPickAndChecks() {
		Activity manage = open(GYSManageActivity.class, new Intent().putExtra("request", 2));
		GYSDetailActivity add = addFrom(manage, GYSDetailActivity.class);
		set(add, R.id.et_GYSBH, "G001");
		// A save with only the code filled stores no supplier.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(0, count("SELECT count(*) FROM GYS"));
		set(add, R.id.et_Name, "北京华联");
		// The pinyin field is filled from the name: 北京华联 gives BJHL.
		assertEquals("BJHL", text(add, R.id.et_PinYin));
		set(add, R.id.et_DWDH, "0101");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM GYS WHERE GYSBH='G001' AND Name='北京华联' AND PinYin='BJHL' AND DWDH='0101'"));
		// Each save also adds a SENT line: "UDGYS|" and then code, name, pinyin and phone,
		// separated by commas, with ISsent set to '1'.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UDGYS|G001,北京华联,BJHL,0101,%' AND ISsent='1'"));

		// A second supplier with the same code: asked, then overwritten.
		GYSDetailActivity again = addFrom(manage, GYSDetailActivity.class);
		set(again, R.id.et_GYSBH, "G001");
		set(again, R.id.et_Name, "华联超市");
		// A duplicate code is not written straight away; only after confirm() is the existing row
		// replaced, so GYS still holds one row.
		again.findViewById(R.id.btn_save).performClick();
		assertEquals(0, count("SELECT count(*) FROM GYS WHERE Name='华联超市'"));
		confirm();
		assertEquals(1, count("SELECT count(*) FROM GYS"));
		assertEquals(1, count("SELECT count(*) FROM GYS WHERE Name='华联超市'"));
		// The overwrite counts as a second save and adds a second UDGYS line.
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UDGYS|G001,%'"));

		// Reopened so the list shows the overwritten supplier.
		manage = open(GYSManageActivity.class, new Intent().putExtra("request", 2));
		assertEquals(1, list(manage).getAdapter().getCount());
		GYSDetailActivity edit = editFrom(manage, GYSDetailActivity.class, 0);
		assertEquals("华联超市", text(edit, R.id.et_Name));
		set(edit, R.id.et_Addr, "北京");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM GYS WHERE Addr='北京'"));
		// Editing adds a third UDGYS line for the same code.
		assertEquals(3, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UDGYS|G001,%'"));

		Activity pick = open(GYSManageActivity.class, new Intent().putExtra("request", 1));
		set(pick, R.id.et_barcode, "G00");
		Intent result = picked(pick, 0);
		assertEquals("G001", result.getStringExtra("GYSBH"));
		assertEquals("华联超市", result.getStringExtra("Name"));
		set(pick, R.id.et_barcode, "G002");
		// "G002" matches nothing, so the list is empty.
		assertEquals(0, list(pick).getAdapter().getCount());
	}

	@Test
	public void customerAddEditPickAndChecks() {
		Activity manage = open(KHManageActivity.class, new Intent().putExtra("request", 2));
		KHDetailActivity add = addFrom(manage, KHDetailActivity.class);
		set(add, R.id.et_khbh, "K001");
		set(add, R.id.et_name, "张三");
		add.findViewById(R.id.btn_save).performClick();
		// With only code and name filled, nothing is stored.
		assertEquals(0, count("SELECT count(*) FROM KH"));
		set(add, R.id.et_company, "华联");
		set(add, R.id.et_phone, "138");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM KH WHERE KHBH='K001' AND NAME='张三' AND PINGYIN='ZS' AND COMPANY='华联'"));
		// The UDKH line holds code, name, pinyin (张三 gives ZS), company, an empty field, then the
		// phone.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UDKH|K001,张三,ZS,华联,,138,%'"));

		// The same code again is refused.
		KHDetailActivity again = addFrom(manage, KHDetailActivity.class);
		set(again, R.id.et_khbh, "K001");
		set(again, R.id.et_company, "other");
		// Unlike suppliers, a duplicate customer code is refused with no confirmation, and the
		// first row keeps its company.
		again.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM KH"));
		assertEquals(0, count("SELECT count(*) FROM KH WHERE COMPANY='other'"));

		manage = open(KHManageActivity.class, new Intent().putExtra("request", 2));
		KHDetailActivity edit = editFrom(manage, KHDetailActivity.class, 0);
		assertEquals("华联", text(edit, R.id.et_company));
		set(edit, R.id.et_address, "上海");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(1, count("SELECT count(*) FROM KH WHERE ADDRESS='上海'"));
		// The edit adds a second UDKH line.
		assertEquals(2, count("SELECT count(*) FROM SENT WHERE BAR LIKE 'UDKH|K001,%'"));

		// Pick, filtered on the company (the default filter column).
		Activity pick = open(KHManageActivity.class, new Intent().putExtra("request", 1));
		// Position 3 is the company column the pick filter uses by default.
		assertEquals(3, ((Spinner) pick.findViewById(R.id.sp_condition)).getSelectedItemPosition());
		set(pick, R.id.et_barcode, "nothing");
		assertEquals(0, list(pick).getAdapter().getCount());
		set(pick, R.id.et_barcode, "华");
		Intent result = picked(pick, 0);
		// The pick result carries the customer code as "khBH" and the company as "khCompany".
		assertEquals("K001", result.getStringExtra("khBH"));
		assertEquals("华联", result.getStringExtra("khCompany"));
	}

	@Test
	public void storeAddEditPickAndChecks() {
		Activity manage = open(StoreManageActivity.class, new Intent().putExtra("request", 2));
		StoreDetailActivity add = addFrom(manage, StoreDetailActivity.class);
		add.findViewById(R.id.btn_save).performClick();
		// Saving an empty store shows the manage_store_empty toast.
		assertEquals(add.getString(R.string.manage_store_empty), ShadowToast.getTextOfLatestToast());
		set(add, R.id.et_store, "CK001");
		set(add, R.id.et_addr, "一号库");
		add.findViewById(R.id.btn_save).performClick();
		// A store added by hand gets BZ '0'.
		assertEquals(1, count("SELECT count(*) FROM STORE WHERE STORE='CK001' AND ADDR='一号库' AND BZ='0'"));
		// The UDStore line is exactly code and address.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR='UDStore|CK001,一号库'"));

		// Reset so the dialog checked below can only come from this duplicate save.
		ShadowAlertDialog.reset();
		StoreDetailActivity again = addFrom(manage, StoreDetailActivity.class);
		set(again, R.id.et_store, "CK001");
		again.findViewById(R.id.btn_save).performClick();
		// A duplicate store code brings up a dialog, and no second STORE row is written.
		assertTrue(ShadowAlertDialog.getLatestDialog() != null);
		assertEquals(1, count("SELECT count(*) FROM STORE"));

		manage = open(StoreManageActivity.class, new Intent().putExtra("request", 2));
		StoreDetailActivity edit = editFrom(manage, StoreDetailActivity.class, 0);
		set(edit, R.id.et_addr, "二号库");
		edit.findViewById(R.id.btn_save).performClick();
		// The edit adds a UDStore line with the new address.
		assertEquals(1, count("SELECT count(*) FROM SENT WHERE BAR='UDStore|CK001,二号库'"));

		Activity pick = open(StoreManageActivity.class, new Intent().putExtra("request", 1));
		set(pick, R.id.et_input, "二号");
		Intent result = picked(pick, 0);
		// The picked store code comes back as "result", with its address as "ADDR".
		assertEquals("CK001", result.getStringExtra("result"));
		assertEquals("二号库", result.getStringExtra("ADDR"));
	}

	@Test
	public void appendAddsTheCodesDocumentsUse() {
		// A CK document row that names customer K009 in BZ1, and a second with an empty BZ1.
		insert("CK", "BAR", "1", "NUM", "1", "CK", "CK001", "DH", "CK1", "BZ1", "K009");
		insert("CK", "BAR", "1", "NUM", "1", "CK", "CK001", "DH", "CK1", "BZ1", "");
		// Warehouse CK009 appears only in KC; CK001 is already a store.
		insert("KC", "BAR", "1", "CK", "CK009", "KCNUM", "5", "RKNUM", "5", "CKNUM", "0");
		insert("STORE", "STORE", "CK001", "ADDR", "", "BZ", "0");

		Activity kh = open(KHManageActivity.class, new Intent().putExtra("request", 2));
		// Opening the customer list adds K009 as its only customer; the empty BZ1 adds no row.
		assertEquals(1, count("SELECT count(*) FROM KH"));
		assertEquals(1, count("SELECT count(*) FROM KH WHERE KHBH='K009'"));
		assertEquals(1, list(kh).getAdapter().getCount());

		// The warehouse found only in the stock list comes in as a temporary store, shown on demand.
		Activity store = open(StoreManageActivity.class, new Intent().putExtra("request", 2));
		// CK009 comes in with BZ '1' and stays off the list until tb_temporarily is checked, which
		// brings it to 2 rows.
		assertEquals(1, count("SELECT count(*) FROM STORE WHERE STORE='CK009' AND BZ='1'"));
		assertEquals(1, list(store).getAdapter().getCount());
		((ToggleButton) store.findViewById(R.id.tb_temporarily)).setChecked(true);
		assertEquals(2, list(store).getAdapter().getCount());

		open(KHManageActivity.class, new Intent().putExtra("request", 2));
		// Opening the customer list again adds no duplicate K009.
		assertEquals(1, count("SELECT count(*) FROM KH"));
	}

	@Test
	public void warehouseStockListShowsThatWarehouseFiltered() {
		insert("JBZL", "INF1", "A1", "INF2", "苹果");
		insert("JBZL", "INF1", "B2", "INF2", "香蕉");
		insert("KC", "BAR", "A1", "CK", "CK001", "KCNUM", "5", "RKNUM", "5", "CKNUM", "0");
		insert("KC", "BAR", "B2", "CK", "CK001", "KCNUM", "0", "RKNUM", "2", "CKNUM", "2");
		// CK001 holds A1 (5) and B2 (0); CK002 holds A1 (7).
		insert("KC", "BAR", "A1", "CK", "CK002", "KCNUM", "7", "RKNUM", "7", "CKNUM", "0");

		Activity browse = open(WarehouseBrowseActivity.class, new Intent().putExtra("request", 2).putExtra("titleString", "仓库浏览"));
		// One row per warehouse: CK001 and CK002.
		assertEquals(2, list(browse).getAdapter().getCount());
		set(browse, R.id.et_barcode, "002");
		// "002" leaves only CK002; the filter is cleared again before the tap so row 0 is CK001.
		assertEquals(1, list(browse).getAdapter().getCount());
		set(browse, R.id.et_barcode, "");
		click(browse, 0);
		Intent next = shadowOf(browse).getNextStartedActivity();
		// The detail screen gets the warehouse code as "KCH".
		assertEquals("CK001", next.getStringExtra("KCH"));

		WarehouseDetailActivity detail = open(WarehouseDetailActivity.class, next);
		ListView lv = list(detail);
		assertEquals(2, lv.getAdapter().getCount());
		// The sum row shows 5 + 0 = 5 for CK001.
		assertTrue(text(detail, R.id.tv_sum), text(detail, R.id.tv_sum).contains("5"));
		// Filter on the name column.
		((Spinner) detail.findViewById(R.id.sp_condition)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		set(detail, R.id.et_barcode, "苹");
		assertEquals(1, lv.getAdapter().getCount());
		TextView kc = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_kc);
		// Only 苹果 matches, and its row shows stock 5.
		assertTrue(kc.getText().toString(), kc.getText().toString().endsWith("5"));
		// Stock filter: zero or less.
		set(detail, R.id.et_barcode, "");
		((Spinner) detail.findViewById(R.id.sp_kc_condition)).setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		TextView name = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_zl_name);
		// Only B2, with stock 0, passes the zero-or-less filter, so its name is 香蕉.
		assertEquals("香蕉", name.getText().toString());
	}
}
