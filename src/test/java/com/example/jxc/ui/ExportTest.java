/*
 * Drives the export screen in Robolectric against a fresh database: setUp stores one product, two
 * RK rows and one KC row, and then opens ExportDataActivity with "sj" data. Each export goes
 * through exportBy, which clicks a tile and waits for the file. lines reads that file back into
 * rows and requires every file to end with CRLF. The first test checks the default tab layout and
 * sharing through FileProvider. The second test changes ExportSetActivity through changeSettings.
 * That screen's result has to reach the export screen before the next export, which then follows
 * the new settings.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Consumer;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/** Job 29 "sj" export and job 43 export layouts (EXP row). */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * The screen under test, opened in setUp with extra "data" = "sj" and rebuilt for each test,
	 * so settings changed in one test start from the defaults in the next.
	 */
	private ExportDataActivity export;

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// Runs the launcher once so that the folders, the database and the default settings exist
		// before the rows below are inserted.
		Robolectric.buildActivity(log.class).setup();
		// Only barcode 6901 has a product row, so only its INF8 ("red") appears in exports; 6902's
		// INF8 column comes out empty.
		db().execSQL("INSERT INTO JBZL(INF1,INF2,INF6,INF7,INF8) VALUES('6901','Apple','2.5','4','red')");
		// In the default RK layout the price column shows each row's BZ2 (2.5 here, 1.5 for 6902,
		// which has no product row to supply INF6).
		db().execSQL("INSERT INTO RK(BAR,NUM,CK,DH,TIME,YGBH,BZ1,BZ2) VALUES('6901',3,'CK001','RK001','2024-03-01 10:00:00','01','G01','2.5')");
		db().execSQL("INSERT INTO RK(BAR,NUM,CK,DH,TIME,YGBH,BZ1,BZ2) VALUES('6902',2.5,'CK001','RK001','2024-03-01 10:01:00','01','G01','1.5')");
		// A fractional stock number, exported as "5.5" in the stock file.
		db().execSQL("INSERT INTO KC(BAR,CK,KCNUM,RKNUM,CKNUM) VALUES('6901','CK001',5.5,5.5,0)");
		export = Robolectric.buildActivity(ExportDataActivity.class, new Intent().putExtra("data", "sj")).setup().get();
	}

	/** Clicks an export tile and waits for the worker thread and the result dialog; returns the file. */
	private File exportBy(int tileId) throws InterruptedException {
		return AppTestSupport.exportedFile(() -> export.findViewById(tileId).performClick());
	}

	private String[] lines(File f) {
		String text = WriteReadSD.read(f.getPath());
		// Dropping the final CRLF before splitting with limit -1 keeps empty inner fields and adds
		// no empty last row, so a header plus two rows gives exactly 3 entries.
		assertTrue(text.endsWith("\r\n"));
		return text.substring(0, text.length() - 2).split("\r\n", -1);
	}

	private String s(int id) {
		return export.getString(id);
	}

	@Test
	public void exportDocumentsAndStockAsTxtWithTheDefaultLayout() throws Exception {
		File rk = exportBy(R.id.ll_ex_rk);
		// The name is the localized RK prefix, an underscore, then a suffix, with .txt as long as
		// the format setting is text.
		assertTrue(rk.getName(), rk.getName().startsWith(s(R.string.exp_file_rk) + "_") && rk.getName().endsWith(".txt"));
		String[] rows = lines(rk);
		// One header row and one row per RK record.
		assertEquals(3, rows.length);
		// expline 0,6,14,1,3,2,5,7: 条码 进价 信息8 数量 仓库 单号 时间 备注1；整数数量不带小数点
		assertEquals(String.join("\t", s(R.string.rk_BAR), s(R.string.zl_INF6), s(R.string.zl_INF8), s(R.string.rk_NUM),
				s(R.string.rk_CK), s(R.string.rk_DH), s(R.string.rk_TIME), s(R.string.rk_BZ1)), rows[0]);
		assertEquals("6901\t2.5\tred\t3\tCK001\tRK001\t2024-03-01 10:00:00\tG01", rows[1]);
		// The two tabs after 1.5 are the empty INF8 of a barcode without a product row; the
		// quantity 2.5 keeps its decimals.
		assertEquals("6902\t1.5\t\t2.5\tCK001\tRK001\t2024-03-01 10:01:00\tG01", rows[2]);

		// 结果对话框的"分享"经 FileProvider 交出文件
		sameExternalFilesAsBaseDir();
		// In the result dialog's view, child 1 holds the file name and child 2 is the share
		// control.
		ViewGroup result = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(rk.getName(), ((TextView) result.getChildAt(1)).getText().toString());
		result.getChildAt(2).performClick();
		Intent chooser = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, and the file travels as its EXTRA_STREAM content URI
		// rather than as a path.
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The authority has to match the provider declared for the app, or FileProvider would not
		// build the URI.
		assertEquals("com.example.jxc.fileprovider", shared.getAuthority());
		assertTrue(shared.toString(), shared.getPath().endsWith("/" + rk.getName()));

		// expline_kc 0,11,4,1: 条码 信息8 仓库 库存数量
		String[] stock = lines(exportBy(R.id.ll_ex_kc));
		assertEquals(String.join("\t", s(R.string.kc_BAR), s(R.string.zl_INF8), s(R.string.kc_CK), s(R.string.kc_KCNUM)), stock[0]);
		assertEquals("6901\tred\tCK001\t5.5", stock[1]);
	}

	/**
	 * Robolectric gives every test a new external-files folder while Constants.BASE_DIR keeps the one of
	 * the first test of the run; as on a device, the app's external files folder is put back to BASE_DIR
	 * (and FileProvider's cached roots dropped) so that FileProvider sees the export folder.
	 */
	private void sameExternalFilesAsBaseDir() {
		ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_FILES_DIR",
				Paths.get(Constants.BASE_DIR).getParent().getParent().getParent());
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		assertEquals(Constants.BASE_DIR, export.getExternalFilesDir(null).getAbsolutePath());
	}

	/** 设置 → ExportSetActivity; the caller changes it, then it is left with back like a user does. */
	private void changeSettings(Consumer<Activity> change) {
		export.findViewById(R.id.btn_sj_format).performClick();
		// The intent that opened the settings screen is reused both to build it and to hand its
		// result back.
		Intent open = shadowOf(export).getNextStartedActivityForResult().intent;
		ActivityController<ExportSetActivity> set = Robolectric.buildActivity(ExportSetActivity.class, open).setup();
		change.accept(set.get());
		// Back is how the settings screen sets its result; the screen is then taken through pause,
		// stop and destroy before the result code is read and delivered.
		set.get().onBackPressed();
		set.pause().stop().destroy();
		shadowOf(export).receiveResult(open, shadowOf(set.get()).getResultCode(), null);
	}

	@Test
	public void separatorColumnsHeaderAndExcelFollowTheExportSettings() throws Exception {
		changeSettings(set -> {
			((Spinner) set.findViewById(R.id.sp_separator)).setSelection(0); // ","
			// 入库页：第 3 列留空，后面的列不再导出
			((Spinner) set.findViewById(R.id.tab2).findViewById(R.id.sp_sx3)).setSelection(0);
			((ToggleButton) set.findViewById(R.id.tb_exp_head)).setChecked(false);
		});
		String[] rows = lines(exportBy(R.id.ll_ex_rk));
		// With the header off, only the two data rows remain, and each keeps only the columns
		// before the blank third slot.
		assertEquals(2, rows.length);
		assertEquals("6901,2.5", rows[0]);
		assertEquals("6902,1.5", rows[1]);

		changeSettings(set -> {
			((Spinner) set.findViewById(R.id.sp_format)).setSelection(1); // EXCEL
			((ToggleButton) set.findViewById(R.id.tb_exp_head)).setChecked(true);
			set.findViewById(R.id.tab2).findViewById(R.id.btn_default).performClick();
		});
		// This export uses the Excel format, header on and the RK page's default columns restored
		// by the settings above.
		File xls = exportBy(R.id.ll_ex_rk);
		assertTrue(xls.getName(), xls.getName().endsWith(".xls"));
		Workbook book = Workbook.getWorkbook(xls);
		Sheet sheet = book.getSheet(0);
		assertEquals(3, sheet.getRows());
		// Eight columns, the same default layout as the text export in the first test.
		assertEquals(8, sheet.getColumns());
		assertEquals(s(R.string.rk_BAR), sheet.getCell(0, 0).getContents());
		assertEquals(s(R.string.rk_BZ1), sheet.getCell(7, 0).getContents());
		assertEquals("6902", sheet.getCell(0, 2).getContents());
		// The price is written as a numeric cell, so it is read back through NumberCell rather
		// than as text.
		assertEquals(1.5, ((NumberCell) sheet.getCell(1, 2)).getValue(), 0.0001);
		// An empty string cell for 6902's missing INF8.
		assertEquals("", sheet.getCell(2, 2).getContents());
		// Excel 保留小数
		assertEquals(2.5, ((NumberCell) sheet.getCell(3, 2)).getValue(), 0.0001);
		assertEquals("G01", sheet.getCell(7, 2).getContents());
		book.close();
	}
}
