/*
 * Covers the main screen after the launcher has run: login, the tiles on the three tabs, employee
 * permissions, the account screen, clearing data, sounds and vibration, and the language setting.
 * login goes through YGDL and builds the MainActivity it starts. Clicks and their outcomes are
 * read through click, assertOpens and assertRefused. assertOpens checks the class of the started
 * screen and that the package manager can resolve it. assertRefused checks that no screen starts
 * and that the "no permission" toast appears. Accounts and rows are inserted straight into the
 * database, and each test logs in again whenever it needs another user.
 */
package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The main screen: login, the Home / Data / Me tiles, permissions, accounts, clearing data, sounds, languages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The application is used for strings, the next started activity after a language restart, and
	 * system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// the launcher makes the folders, MMKV, the database and the default settings, then stops at registration
		Robolectric.buildActivity(log.class).setup();
		// Drops the launcher's start of registration, so later reads of started activities see
		// only what the test causes.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Logs in through YGDL and starts the MainActivity it hands on to. */
	private MainActivity login(String yg, String password) {
		// Account 01 with password 111111 exists after the launcher run and is shown as the
		// administrator.
		YGDL ygdl = Robolectric.buildActivity(YGDL.class).setup().get();
		((EditText) ygdl.findViewById(R.id.et_yg)).setText(yg);
		((EditText) ygdl.findViewById(R.id.et_password)).setText(password);
		ygdl.findViewById(R.id.btn_login).performClick();
		Intent next = shadowOf(ygdl).getNextStartedActivity();
		assertNotNull(yg + " logged in", next);
		// A successful login hands on to MainActivity; a null intent means the login was refused.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Clicks a tile and returns the screen it starts (null when it starts none). */
	private static Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each click sees only what it started
		// itself.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpens(MainActivity main, int id, Class<?> screen) {
		Intent next = click(main, id);
		// The tile's resource name labels each assertion, so a failure names the tile.
		String tile = main.getResources().getResourceEntryName(id);
		assertNotNull(tile + " opens a screen", next);
		assertEquals(tile, screen.getName(), next.getComponent().getClassName());
		// the screen is registered, so the system can start it
		assertNotNull(tile, main.getPackageManager().resolveActivity(next, 0));
	}

	private void assertRefused(MainActivity main, int id) {
		assertRefusedIn(main, id, app.getString(R.string.no_permission));
	}

	private static void assertRefusedIn(MainActivity main, int id, String message) {
		// Cleared first, so a toast from an earlier click cannot pass the check.
		ShadowToast.reset();
		assertNull(main.getResources().getResourceEntryName(id), click(main, id));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).isShown();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void adminLogsInToTheHomeTabAndTheTabsSwitch() {
		MainActivity main = login("01", "111111");
		// At login only the home tab's tiles are shown; the data and "me" tabs' views exist but
		// are hidden.
		assertTrue(shown(main, R.id.ll_rkscan));
		assertFalse(shown(main, R.id.ll_spgl));
		assertFalse(shown(main, R.id.btn_about));
		// the home page is remote: its WebView (with the "Android" bridge) gets no file access
		assertFalse(((WebView) main.findViewById(R.id.wv_home)).getSettings().getAllowFileAccess());

		main.findViewById(R.id.tv_tab_data).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, R.id.ll_spgl));
		assertFalse(shown(main, R.id.ll_rkscan));

		main.findViewById(R.id.tv_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, R.id.btn_about));
		assertFalse(shown(main, R.id.ll_spgl));
		assertEquals("01", text(main, R.id.tv_account));
		assertEquals(app.getString(R.string.me_administrator), text(main, R.id.tv_identity));
	}

	@Test
	public void editingADocumentReopensItsScanScreen() {
		// MXDetailActivity's "edit" starts MainActivity with the document's type and number
		Intent edit = new Intent(app, MainActivity.class).putExtra("mxType", "CK").putExtra("editDH", "CK0000000007");
		// The edit intent alone makes MainActivity start the matching scan screen, with no login
		// and no click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CKScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("CK0000000007", scan.getStringExtra("editDH"));
	}

	@Test
	public void everyTileOpensItsScreen() throws IOException {
		MainActivity main = login("01", "111111");
		// Several tiles open the same class (MXManageActivity, ExportDataActivity), so only the
		// started class is compared, not the extras that tell them apart.
		Object[][] tiles = {
				{R.id.ll_rkscan, RKScanActivity.class}, {R.id.ll_ckscan, CKScanActivity.class},
				{R.id.ll_pdscan, PDScanActivity.class}, {R.id.ll_dbscan, DBScanActivity.class},
				{R.id.ll_ckll, WarehouseBrowseActivity.class}, {R.id.ll_kccx_offline, KCSearchActivity.class},
				{R.id.ll_kccx_online, KCSearchOnlineActivity.class}, {R.id.ll_rkmx, MXManageActivity.class},
				{R.id.ll_ckmx, MXManageActivity.class}, {R.id.ll_pdmx, MXManageActivity.class},
				{R.id.ll_dbmx, MXManageActivity.class}, {R.id.btn_sj_output, ExportDataActivity.class},
				{R.id.btn_tb_output, ExportDataActivity.class}, {R.id.ll_unpack, CBScanActivity.class},
				{R.id.ll_import_kc, ImportKCActivity.class},
				{R.id.ll_spgl, ZLManageActivity.class}, {R.id.ll_sptj, ZLDetailActivity.class},
				{R.id.ll_spbq, BQScanActivity.class}, {R.id.ll_gysgl, GYSManageActivity.class},
				{R.id.ll_gystj, GYSDetailActivity.class}, {R.id.ll_khgl, KHManageActivity.class},
				{R.id.ll_khtj, KHDetailActivity.class}, {R.id.ll_ckgl, StoreManageActivity.class},
				{R.id.ll_cktj, StoreDetailActivity.class}, {R.id.btn_zl_imput, ImportActivity.class},
				{R.id.btn_zl_output, ExportDataActivity.class},
				{R.id.btn_account, zhgl.class}, {R.id.ll_generalset, GeneralSetActivity.class},
				{R.id.ll_netset, NetSetActivity.class}, {R.id.ll_scanset, ScanSetting.class},
				{R.id.ll_printset, PrintSet.class}};
		for (Object[] tile : tiles) {
			assertOpens(main, (Integer) tile[0], (Class<?>) tile[1]);
		}

		// Me → About shows this device's id
		Intent about = click(main, R.id.btn_about);
		Aboutjxc aboutjxc = Robolectric.buildActivity(Aboutjxc.class, about).setup().get();
		// log.androidID is filled by the launcher run in setUp.
		assertFalse(log.androidID.isEmpty());
		assertEquals(log.androidID, text(aboutjxc, R.id.tv_id));
		aboutjxc.findViewById(R.id.ll_history).performClick();
		assertEquals("release-notes.html", shadowOf(aboutjxc).getNextStartedActivity().getStringExtra("url"));
		aboutjxc.findViewById(R.id.ll_wechat1).performClick();
		assertEquals("wechat1.html", shadowOf(aboutjxc).getNextStartedActivity().getStringExtra("url"));
		for (String page : new String[]{"help.html", "release-notes.html", "wechat1.html"}) {
			// in.read() > 0 means each asset exists and starts with a nonzero byte.
			try (InputStream in = app.getAssets().open(page)) {
				assertTrue(page, in.read() > 0);
			}
		}

		// Me → Help shows the help page from the assets
		Intent help = click(main, R.id.btn_help);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		assertEquals(app.getString(R.string.me_help), text(web, R.id.tv_title));
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}

	@Test
	public void guardedTilesNeedThePermissionTheAdministratorOpensThem() {
		// Employee 05 has an empty name, password 555 and no permissions.
		ContentValues yg = new ContentValues();
		yg.put("YGBH", "05");
		yg.put("YGXM", "");
		yg.put("YGMM", "555");
		AppTestSupport.db().insert("YGZL", null, yg);
		AppTestSupport.db().insert("RK", null, rk());

		MainActivity main = login("05", "555");
		assertEquals(app.getString(R.string.me_user), text(main, R.id.tv_identity));
		for (int id : new int[]{R.id.ll_rkscan, R.id.ll_kccx_online, R.id.ll_dbmx, R.id.btn_sj_output,
				R.id.btn_zl_output, R.id.ll_netset, R.id.ll_scanset, R.id.ll_printset, R.id.btn_sj_clean}) {
			assertRefused(main, id);
		}
		// Refused clicks, including clear data, opened no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// not guarded
		assertOpens(main, R.id.ll_unpack, CBScanActivity.class);

		// The same test logs in again as the administrator, who opens the guarded tiles.
		main = login("01", "111111");
		assertOpens(main, R.id.ll_rkscan, RKScanActivity.class);
		assertOpens(main, R.id.ll_printset, PrintSet.class);
	}

	@Test
	public void accountScreenAddsAnEmployeeWhoOpensOnlyHisMenus() {
		MainActivity main = login("01", "111111");
		zhgl accounts = Robolectric.buildActivity(zhgl.class, click(main, R.id.btn_account)).setup().get();
		accounts.findViewById(R.id.btn_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_ygbh)).setText("02");
		((EditText) dialog.findViewById(R.id.et_ygxm)).setText("张三");
		((EditText) dialog.findViewById(R.id.et_ygmm)).setText("222");
		// Every child of this layout is a permission CheckBox; check picks one by its label.
		LinearLayout boxes = dialog.findViewById(R.id.ll_permissions);
		check(boxes, R.string.perm_menu_ck_scan);
		check(boxes, R.string.perm_menu_net_settings);
		// The positive button saves the employee and closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, count("SELECT count(*) FROM YGZL WHERE YGBH='02' AND YGMM='222'"));
		// The list now shows two employees, the administrator and 02.
		assertEquals(2, ((ListView) accounts.findViewById(R.id.lv_yg)).getAdapter().getCount());

		main = login("02", "222");
		assertEquals("02", SysApplication.getInstance().getYG());
		assertOpens(main, R.id.ll_ckscan, CKScanActivity.class);
		assertOpens(main, R.id.ll_netset, NetSetActivity.class);
		assertRefused(main, R.id.ll_rkscan);
		assertRefused(main, R.id.ll_scanset);
		assertRefused(main, R.id.btn_zl_output);
		// the account screen is the administrator's
		Robolectric.buildActivity(zhgl.class, click(main, R.id.btn_account)).setup();
		assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
	}

	private static void check(ViewGroup boxes, int label) {
		String text = boxes.getContext().getString(label);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			if (box.getText().toString().equals(text)) {
				box.setChecked(true);
				return;
			}
		}
		// Fails the test when no box carries the label, for example after a string change.
		throw new AssertionError("no permission box " + text);
	}

	private static ContentValues rk() {
		ContentValues v = new ContentValues();
		v.put("BAR", "6901");
		v.put("NUM", 2);
		v.put("CK", "CK001");
		v.put("DH", "RK0000000001");
		return v;
	}

	@Test
	public void clearDataNeedsTheRightPassword() {
		AppTestSupport.db().insert("RK", null, rk());
		ContentValues kc = new ContentValues();
		kc.put("BAR", "6901");
		kc.put("CK", "CK001");
		kc.put("KCNUM", 2);
		AppTestSupport.db().insert("KC", null, kc);
		ContentValues sent = new ContentValues();
		sent.put("BAR", "x");
		sent.put("ISsent", "1");
		AppTestSupport.db().insert("SENT", null, sent);
		ContentValues zl = new ContentValues();
		zl.put("INF1", "6901");
		AppTestSupport.db().insert("JBZL", null, zl);

		MainActivity main = login("01", "111111");
		main.findViewById(R.id.btn_sj_clean).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog has a single EditText, found by walking its views.
		EditText password = findEditText(dialog.getWindow().getDecorView());
		// A password other than the administrator's 111111 leaves the data untouched.
		password.setText("123456");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.Check_PWErr), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("SELECT count(*) FROM RK"));
		assertEquals(1, count("SELECT count(*) FROM KC"));

		main.findViewById(R.id.btn_sj_clean).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		findEditText(dialog.getWindow().getDecorView()).setText("111111");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.main_clear_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM RK"));
		assertEquals(0, count("SELECT count(*) FROM KC"));
		// documents and stock only: the upload queue and the products stay
		assertEquals(1, count("SELECT count(*) FROM SENT"));
		assertEquals(1, count("SELECT count(*) FROM JBZL"));
	}

	private static EditText findEditText(View v) {
		// Depth-first search that returns the first EditText in child order, or null when the tree
		// has none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	@Test
	public void eachEventPlaysItsOwnSoundAndWarningsVibrate() {
		Context c = app;
		// Clears the tones recorded by earlier calls, so only the ten below are counted.
		ShadowToneGenerator.reset();
		MainActivity.playScanOK(c);
		MainActivity.playSuccessOK(c);
		MainActivity.playSuccess1OK(c);
		MainActivity.playImputNum(c);
		MainActivity.playError(c);
		MainActivity.playRepeat(c);
		MainActivity.playLose(c);
		MainActivity.playBarLenght(c);
		MainActivity.playNoData(c);
		MainActivity.playOutOfStock(c);
		assertEquals(10, ShadowToneGenerator.getPlayedTones().size());
		Set<Integer> tones = new HashSet<>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			tones.add(tone.type());
		}
		// Ten calls gave ten different tone types, so no two events share a sound.
		assertEquals(10, tones.size());

		Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Cancelled first, so isVibrating afterwards reflects only the playError call made with
		// VIBRATE off.
		vibrator.cancel();
		MMKVUtil.encode("VIBRATE", false);
		MainActivity.playError(c);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void generalSettingsSwitchesToEnglishAndBack() {
		MainActivity main = login("01", "111111");
		assertEquals("首页", text(main, R.id.tv_tab_home));
		GeneralSetActivity settings = Robolectric.buildActivity(GeneralSetActivity.class,
				click(main, R.id.ll_generalset)).setup().get();
		assertEquals(app.getString(R.string.gs_zh), text(settings, R.id.tv_lanuage));
		settings.findViewById(R.id.ll_language).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Advancing the clock one second lets the delayed restart run before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("en", SPUtil.get(app, "language", "zh"));
		// the app restarts from the launcher
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(log.class.getName(), restart.getComponent().getClassName());

		// After the restart the login and the tab labels appear in English.
		main = login("01", "111111");
		assertEquals("Home", text(main, R.id.tv_tab_home));
		assertEquals("Data", text(main, R.id.tv_tab_data));
		settings = Robolectric.buildActivity(GeneralSetActivity.class, click(main, R.id.ll_generalset)).setup().get();
		assertEquals("General settings", text(settings, R.id.tv_title));
		assertEquals("English", text(settings, R.id.tv_lanuage));
		// an employee's "no permission" is in English too
		ContentValues yg = new ContentValues();
		yg.put("YGBH", "05");
		yg.put("YGMM", "555");
		AppTestSupport.db().insert("YGZL", null, yg);
		main = login("05", "555");
		assertRefusedIn(main, R.id.ll_rkscan, "No permission");
		// With true as its second argument, checkUser refuses employee 05 and shows the same
		// English toast.
		assertFalse(SysApplication.getInstance().checkUser("ZL_EDIT", true));
		assertEquals("No permission", ShadowToast.getTextOfLatestToast());

		// The settings screen opened in the English session is reused to switch to "tw".
		settings.findViewById(R.id.ll_language).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("tw", SPUtil.get(app, "language", "zh"));
		main = login("01", "111111");
		// The home tab label now appears in traditional Chinese.
		assertEquals("首頁", text(main, R.id.tv_tab_home));
	}
}
