/*
 * Runs imports of goods, customers, warehouses and stock end to end and checks the resulting
 * database rows. open builds an import screen and keeps its controller so tearDown can destroy it.
 * choose makes the round trip through the file chooser by clicking the file's name and delivering
 * the chooser's result to the importer. Imports finish on another thread, so importDialog and the
 * stock test poll through waitFor until the final dialog or toast appears. Templates made by each
 * screen's template button supply the header rows of the test files.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.AppTestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnovan.Explorer_TestActivity;
import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Jobs 41–42: templates and imports of goods, customers and stock from .txt and .xls files. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/** The import screen under test; destroyed after the test so its timer and database thread stop. */
	private ActivityController<? extends Activity> screen;

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// The launcher run creates the folders, database and defaults that the import screens
		// write to.
		Robolectric.buildActivity(log.class).setup();
	}

	@After
	public void tearDown() {
		// screen stays null when a test fails before it opens a screen.
		if (screen != null) screen.pause().stop().destroy();
	}

	/**
	 * Records the controller in screen, so any screen opened here is destroyed after the test.
	 */
	private <T extends Activity> T open(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		screen = controller;
		return controller.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds; idling the main looper each time
		// lets results posted by the worker thread reach the UI. The final assert fails the test
		// if the condition never became true.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the import row, picks the file in the chooser and hands its result back, as Android does. */
	private static void choose(Activity importer, int selectId, File file) {
		importer.findViewById(selectId).performClick();
		Intent open = shadowOf(importer).getNextStartedActivityForResult().intent;
		Explorer_TestActivity chooser = Robolectric.buildActivity(Explorer_TestActivity.class, open).setup().get();
		ListView lv = chooser.findViewById(R.id.lv_file);
		ListAdapter rows = lv.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Matches the exact file name shown in the chooser; clicking it finishes the chooser
			// with its result.
			if (rows.getItem(i).equals(file.getName())) shadowOf(lv).performItemClick(i);
		}
		assertEquals(2, shadowOf(chooser).getResultCode());
		// Delivers result code 2 and the chooser's intent as the system would, so the importer
		// starts reading the file.
		shadowOf(importer).receiveResult(open, 2, shadowOf(chooser).getResultIntent());
	}

	/** The dialog that ends an import of ImportActivity: the result text, or the format error. */
	private static AlertDialog importDialog(Activity importer, int selectId, File file) throws InterruptedException {
		// Taken before the import, so a dialog left from an earlier import in the same test is not
		// taken as this one's result.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		choose(importer, selectId, file);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The progress dialog shown while the import runs is itself an AlertDialog, so it is
			// excluded until the final dialog replaces it.
			return d != before && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static String jbzl(String bar, String column) {
		try (Cursor c = db().rawQuery("SELECT " + column + " FROM JBZL WHERE INF1=?", new String[]{bar})) {
			// Returns null when no product has that barcode.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void goodsTemplateFilledWithThreeProductsImportsTwoAndCountsOneIgnored() throws Exception {
		ImportActivity importer = open(ImportActivity.class);
		// Expected text: the success line, then "total 2" and "ignore 1" lines with a space on
		// each side of the number, which the stock toast later does not have.
		String ok = importer.getString(R.string.UpGoods_ok) + "\n" + importer.getString(R.string.data_total) + " 2 "
				+ importer.getString(R.string.data_a) + "\n" + importer.getString(R.string.data_ignore) + " 1 " + importer.getString(R.string.data_a);

		// Writes the goods template into the export folder, named after the template_JBZL string.
		importer.findViewById(R.id.btn_template_zl_txt).performClick();
		File txtTemplate = new File(Constants.EXPORT_DIR, importer.getString(R.string.template_JBZL) + ".txt");
		String template = WriteReadSD.read(txtTemplate.getPath());
		// The header is the template's first line, up to the first CRLF.
		String header = template.substring(0, template.indexOf("\r\n"));
		assertEquals(11, header.trim().split("\t").length);
		// Row two has no barcode and is ignored; row three has "x" as INF7, which is stored as "0"
		// (checked below). That gives two imported and one ignored.
		WriteReadSD.writex(header + "\r\n"
				+ "6901\tApple\t500g\tbag\tfruit\t2.5\t4\t\t\t\t\t\r\n"
				+ "\tNo barcode\t\t\t\t1\t2\t\t\t\t\t\r\n"
				+ "6902\tPear\t\t\t\t1.5\tx\t\t\t\t\t\r\n", "goods.txt", Constants.EXPORT_DIR);
		assertEquals(ok, message(importDialog(importer, R.id.ll_select_zl, new File(Constants.EXPORT_DIR, "goods.txt"))));
		assertEquals(2, count("SELECT count(*) FROM JBZL"));
		assertEquals("Apple", jbzl("6901", "INF2"));
		assertEquals("2.5", jbzl("6901", "INF6"));
		assertEquals("0", jbzl("6902", "INF7"));
		// After the import JBZLTitle holds one row and nothing is queued in SENT.
		assertEquals(1, count("SELECT count(*) FROM JBZLTitle"));
		assertEquals(0, count("SELECT count(*) FROM SENT"));

		// 同样的三行写进 Excel 模板
		importer.findViewById(R.id.btn_template_zl_excel).performClick();
		File xlsTemplate = new File(Constants.EXPORT_DIR, importer.getString(R.string.template_JBZL) + ".xls");
		File goodsXls = new File(Constants.EXPORT_DIR, "goods.xls");
		Workbook read = Workbook.getWorkbook(xlsTemplate);
		assertEquals(11, read.getSheet(0).getColumns());
		// Copies the Excel template, header row included, so the data rows below start at row
		// index 1.
		WritableWorkbook book = Workbook.createWorkbook(goodsXls, read);
		WritableSheet sheet = book.getSheet(0);
		// 6903 is new, the blank barcode is ignored again, and 6901 already exists, so its row is
		// overwritten and the message still reads two imported and one ignored.
		String[][] rows = {{"6903", "Plum", "", "", "", "3", "5"}, {"", "No barcode", "", "", "", "1", "2"}, {"6901", "Green apple", "", "", "", "2", "3"}};
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r + 1, rows[r][c]));
		}
		book.write();
		book.close();
		read.close();
		assertEquals(ok, message(importDialog(importer, R.id.ll_select_zl, goodsXls)));
		assertEquals(3, count("SELECT count(*) FROM JBZL"));
		assertEquals("Green apple", jbzl("6901", "INF2"));
		// The numeric "3" from the sheet is stored as "3.0", while the text file's "2.5" was
		// stored as written.
		assertEquals("3.0", jbzl("6903", "INF6"));
	}

	@Test
	public void importChecksColumnCountsAndEmptyKeys() throws Exception {
		ImportActivity importer = open(ImportActivity.class);
		String wrongFormat = importer.getString(R.string.gscw);

		// 商品 11 列：10 列的文本和 10 列的 Excel 都不导入
		WriteReadSD.writex("a\tb\tc\td\te\tf\tg\th\ti\tj\r\n6901\tApple\t\t\t\t\t\t\t\t\t\r\n", "ten.txt", Constants.EXPORT_DIR);
		// A wrong column count shows up as the positive button's text, not as the dialog message.
		AlertDialog d = importDialog(importer, R.id.ll_select_zl, new File(Constants.EXPORT_DIR, "ten.txt"));
		assertEquals(wrongFormat, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		WritableWorkbook book = Workbook.createWorkbook(new File(Constants.EXPORT_DIR, "ten.xls"));
		WritableSheet sheet = book.createSheet("Sheet1", 0);
		for (int c = 0; c < 10; c++) sheet.addCell(new Label(c, 0, "t" + c));
		sheet.addCell(new Label(0, 1, "6901"));
		book.write();
		book.close();
		d = importDialog(importer, R.id.ll_select_zl, new File(Constants.EXPORT_DIR, "ten.xls"));
		assertEquals(wrongFormat, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Neither ten-column file added a product.
		assertEquals(0, count("SELECT count(*) FROM JBZL"));

		// 客户 12 列：编号和公司都必填，编号去掉 "-"
		importer.findViewById(R.id.btn_template_kh_txt).performClick();
		String template = WriteReadSD.read(new File(Constants.EXPORT_DIR, importer.getString(R.string.template_KH) + ".txt").getPath());
		// K-01 is stored as K01, K02 has no company and the row with no number is skipped, giving
		// two ignored rows.
		WriteReadSD.writex(template.substring(0, template.indexOf("\r\n")) + "\r\n"
				+ "K-01\tTom\t\tACME\t\t\t\t\t\t\t\t\t\r\n"
				+ "K02\tAnn\t\t\t\t\t\t\t\t\t\t\t\r\n"
				+ "\tBob\t\tBobCo\t\t\t\t\t\t\t\t\t\r\n", "customers.txt", Constants.EXPORT_DIR);
		d = importDialog(importer, R.id.ll_select_kh, new File(Constants.EXPORT_DIR, "customers.txt"));
		assertTrue(message(d), message(d).startsWith(importer.getString(R.string.UpCustomer_ok)));
		assertTrue(message(d), message(d).endsWith(importer.getString(R.string.data_ignore) + " 2 " + importer.getString(R.string.data_a)));
		assertEquals(1, count("SELECT count(*) FROM KH"));
		assertEquals(1, count("SELECT count(*) FROM KH WHERE KHBH='K01' AND COMPANY='ACME'"));

		// 仓库 2 列：名称必填
		WriteReadSD.writex("仓库\t地址\r\nCK009\tNorth\r\n\tSouth\r\n", "stores.txt", Constants.EXPORT_DIR);
		importDialog(importer, R.id.ll_select_warehouse, new File(Constants.EXPORT_DIR, "stores.txt"));
		assertEquals(1, count("SELECT count(*) FROM STORE"));
		assertEquals(1, count("SELECT count(*) FROM STORE WHERE STORE='CK009' AND ADDR='North' AND BZ='0'"));
	}

	@Test
	public void stockImportSetsKcForTheRowsOfTheFile() throws Exception {
		// Existing stock for two barcodes: 6901 is in the import file and 6902 is not.
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',5,6,1)");
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6902','CK001',1,1,0)");
		ImportKCActivity importer = open(ImportKCActivity.class);
		importer.findViewById(R.id.btn_template_kc_txt).performClick();
		String template = WriteReadSD.read(new File(Constants.EXPORT_DIR, importer.getString(R.string.template_KC) + ".txt").getPath());
		assertEquals(3, template.trim().split("\t").length);
		// The rows are appended straight after the template text, which therefore has to end with
		// a line break.
		WriteReadSD.writex(template + "6901\tCK001\t9\r\n6903\tCK002\t4.5\r\n\tCK001\t2\r\n", "stock.txt", Constants.EXPORT_DIR);
		choose(importer, R.id.ll_select_kc, new File(Constants.EXPORT_DIR, "stock.txt"));
		// The expected toast has no spaces around the counts: three rows read and one ignored, the
		// one with no barcode.
		String done = importer.getString(R.string.UpSupplier_ok) + "\n" + importer.getString(R.string.data_total) + 3
				+ importer.getString(R.string.data_a) + "\n" + importer.getString(R.string.data_ignore) + 1;
		// ImportKCActivity reports by toast rather than by dialog, so the poll watches the latest
		// toast text.
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, count("SELECT count(*) FROM KC"));
		// 6901 now has KCNUM 9 and RKNUM 0, so the file's number replaced the old stock instead of
		// being added to it.
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6901' AND CK='CK001' AND KCNUM=9 AND RKNUM=0"));
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6903' AND CK='CK002' AND KCNUM=4.5"));
		// 6902, absent from the file, keeps its earlier stock; with the new 6903 row there are
		// three KC rows in all.
		assertEquals(1, count("SELECT count(*) FROM KC WHERE BAR='6902' AND KCNUM=1"));
	}
}
