/*
 * Checks the preference screen ECFSetting, the help page and the desktop dialog. openSettings, tap
 * and choose are static so other tests can drive settings the same way: tap finds a row by
 * preference key in the list adapter, clicks it and idles the main looper, and choose then picks
 * an item in the dialog that tap opened. The cache test creates files in AppConfig.tempDir and
 * AppConfig.cachePath and compares directory listings after each clearing dialog; the points test
 * walks the ad-removal gate through balances of 0, 149 and 200.
 */
package com.calbedor.esbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

/** Settings, help and desktop dialog jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		net.youmi.android.appoffers.a.setPoints(0);
	}

	public static ECFSetting openSettings() {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(ECFSetting.class, new Intent(app, ECFSetting.class)).setup().get();
	}

	/** Taps the settings row of the preference with this key. */
	public static void tap(ECFSetting s, String key) {
		ListView list = s.getListView();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				// Idling lets the click's dialog or value change happen before the caller looks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// An unknown key fails the test instead of silently tapping nothing.
		throw new AssertionError("no row " + key);
	}

	/** Taps a list preference's row and picks the entry at this index in its dialog. */
	public static void choose(ECFSetting s, String key, int index) {
		tap(s, key);
		// The index is the entry's position in the dialog; for downloadchapter_section, index 1
		// stores 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		// String.valueOf turns a missing message into the text null rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void file(String dir, String name) throws Exception {
		// createNewFile returns false when the file already exists, so a leftover file fails here.
		assertTrue(new File(dir, name).createNewFile());
	}

	private static HashSet<String> list(String dir) {
		return new HashSet<String>(Arrays.asList(new File(dir).list()));
	}

	/** Taps a clearing row and answers its dialog; allowing it ends with the toast. */
	private void confirm(ECFSetting s, String key, int button) throws Exception {
		// Clearing old toasts makes the wait below stop only on this dialog's toast.
		ShadowToast.reset();
		tap(s, key);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		if (button == DialogInterface.BUTTON_POSITIVE) {
			assertTrue(AppFixture.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
			assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
			// The progress dialog shown while clearing must be gone once the toast is up.
			assertFalse(s.progressDialog.isShowing());
		}
	}

	@Test
	public void settingsShowStoreAndClearCaches() throws Exception {
		ECFSetting s = openSettings();
		ListAdapter rows = s.getListView().getAdapter();
		// Fifteen rows, with the tracking row at position 3.
		assertEquals(15, rows.getCount());
		assertEquals("追踪书架上的书", String.valueOf(((Preference) rows.getItem(3)).getTitle()));
		SharedPreferences prefs = app.getSharedPreferences("com.calbedor.esbook_preferences", 0);
		// shown preferences store their defaults; a choice is stored
		assertEquals("180", prefs.getString("tracking_frequency", null));
		assertTrue(prefs.getBoolean("downloadchapter_onlywifi", false));
		choose(s, "downloadchapter_section", 1);
		assertEquals("10", prefs.getString("downloadchapter_section", null));
		tap(s, "downloadchapter_set");
		// Turning downloadchapter_set off also disables the section choice.
		assertFalse(prefs.getBoolean("downloadchapter_set", true));
		assertFalse(s.findPreference("downloadchapter_section").isEnabled());

		file(AppConfig.tempDir, "a.tmp");
		file(AppConfig.tempDir, "b.pic");
		file(AppConfig.cachePath, "c.dat");
		file(AppConfig.cachePath, "d.pic");
		// Snapshot of cachePath, to show clearCache leaves it alone.
		HashSet<String> cache = list(AppConfig.cachePath);
		// Cancelling leaves every file in place.
		confirm(s, "clearCache", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list(AppConfig.tempDir).contains("a.tmp"));
		confirm(s, "clearCache", DialogInterface.BUTTON_POSITIVE);
		// clearCache removed a.tmp but kept b.pic in tempDir, and cachePath is as before.
		assertEquals(new HashSet<String>(Arrays.asList("b.pic")), list(AppConfig.tempDir));
		assertEquals(cache, list(AppConfig.cachePath));
		confirm(s, "clearDat", DialogInterface.BUTTON_POSITIVE);
		// clearDat removes c.dat and keeps d.pic; tempDir is unchanged.
		assertEquals(new HashSet<String>(Arrays.asList("d.pic")), list(AppConfig.cachePath));
		assertEquals(new HashSet<String>(Arrays.asList("b.pic")), list(AppConfig.tempDir));
	}

	@Test
	public void pointsAndRemoveAdsGate() throws Exception {
		ECFSetting s = openSettings();
		SharedPreferences prefs = app.getSharedPreferences("com.calbedor.esbook_preferences", 0);
		tap(s, "checking_points");
		assertTrue(message().startsWith("当前账户积分余额为0\n"));
		// unpaid: refused, ads stay
		tap(s, "drop_ad");
		// A zero balance gets the not-enough-points dialog, and noad stays false.
		assertEquals("账户积分不足", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(prefs.getBoolean("noad", false));
		net.youmi.android.appoffers.a.setPoints(149);
		tap(s, "drop_ad");
		// 149 is still short: the message shows the balance and noad stays false.
		assertTrue(message().startsWith("当前账户积分余额为:149"));
		assertFalse(prefs.getBoolean("noad", false));
		// paid: 150 points spent once, a second tap buys nothing
		net.youmi.android.appoffers.a.setPoints(200);
		// With 200 the gate passes and sets noad.
		tap(s, "drop_ad");
		assertEquals("你将享受无广告的特权！", message());
		assertTrue(prefs.getBoolean("noad", false));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		tap(s, "drop_ad");
		// Once noad is set a second tap opens no dialog, so the latest dialog is still the same
		// object.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(50, net.youmi.android.appoffers.a.a(s));
		// The balance shown is now 50, that is 200 less the 150 the first purchase took.
		tap(s, "checking_points");
		assertTrue(message().startsWith("当前账户积分余额为50\n"));
	}

	@Test
	public void helpShowsPageAndVersion() throws Exception {
		ECFHelpActivity h = Robolectric.buildActivity(ECFHelpActivity.class, new Intent(app, ECFHelpActivity.class)).setup().get();
		assertEquals("当前版本号：1.0", ((TextView) h.findViewById(R.id.version_text)).getText().toString());
		// The help activity loads help.html from the assets into its WebView; opening that asset
		// path below proves the page is packaged.
		String url = shadowOf((WebView) h.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/help.html", url);
		InputStream page = h.getAssets().open(url.substring("file:///android_asset/".length()));
		// The delimiter \A matches only at the start of input, so next() returns the whole file as
		// one token.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("<html"));
	}

	@Test
	public void desktopDialogOpens() {
		EsbookDesktopDialogActivity d = Robolectric.buildActivity(EsbookDesktopDialogActivity.class,
				new Intent(app, EsbookDesktopDialogActivity.class)).setup().get();
		ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
		// The layout's root is the content frame's first child, and its first child is the text
		// showing the app name.
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) root.getChildAt(0)).getText().toString());
	}
}
