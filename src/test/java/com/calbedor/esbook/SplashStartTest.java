/*
 * Launches ECFSplash under different network and site conditions. It checks which screen the
 * splash hands over to, what it writes to the app's data directory and preferences, and which
 * services it starts. setUp points the proxy at a SiteServer kept for the whole class and clears
 * NovelSiteConfig.sid. launch() destroys any earlier splash, resets dialogs and waits for either a
 * started activity or a dialog. tearDown points the proxy back at the server, since one test aims
 * it at a closed port.
 */
package com.calbedor.esbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.calbedor.esbook.service.DownloadChapterService;
import com.calbedor.esbook.service.TraceBookInfoService;
import com.calbedor.site.SiteServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.NovelSiteConfig;
import unnamed.ScriptUpdateHelper;

/** Startup through the launcher activity: first run, later run, no network, site down. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

	/**
	 * Static, so the server started by the first setUp is reused by each later one rather than
	 * started again.
	 */
	private static SiteServer site;
	private Application app;
	private ActivityController<ECFSplash> splash;

	@Before
	public void setUp() throws Exception {
		if (site == null)
			site = SiteServer.start();
		SiteServer.setProxy(site.port());
		// sid is static and outlives a test; clearing it lets each test see whether the launch
		// loads it again.
		NovelSiteConfig.sid = null;
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (splash != null)
			splash.pause().stop().destroy();
		SiteServer.setProxy(site.port());
	}

	/** Launches the splash and returns the screen it hands over to (null if none in time). */
	private Intent launch() throws Exception {
		// One test launches three times; the previous splash is torn down first so only one is
		// live at a time.
		if (splash != null)
			splash.pause().stop().destroy();
		// Without the reset, a dialog from an earlier launch would end the wait at once.
		ShadowAlertDialog.reset();
		splash = Robolectric.buildActivity(ECFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The wait's result is ignored: on timeout launch returns null, which the no-network and
		// site-down tests expect.
		AppFixture.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		// Takes and removes the intent, so each handover is read once.
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	private File file(String rel) {
		// rel starts with a slash, e.g. "/files/temp/script.xml" is appended to dataDir.
		return new File(app.getApplicationInfo().dataDir + rel);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunInstallsScriptLoadsSidAndOpensHotList() throws Exception {
		Intent next = launch();
		assertEquals(EsbookSearchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromLogin", false));
		assertTrue(file("/files/temp/script.xml").isFile());
		assertTrue(file("/files/settings/head.dat").isFile());
		assertTrue(file("/files/scripts/esbook.lua").length() > 0);
		SharedPreferences st = prefs("ScriptSetting");
		assertEquals("esbook.lua", st.getString("stfilename", null));
		assertEquals(1, st.getInt("stversion", -1));
		assertEquals("com.calbedor.esbook&1", st.getString("sthead", null));
		assertTrue(NovelSiteConfig.sid.length() > 0);
		// Started services are read back in the order they were started: tracing first, then
		// chapter download.
		assertEquals(TraceBookInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(DownloadChapterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	/** A later run fetches the script configuration; new chapters found by tracing open the shelf once. */
	@Test
	public void laterRunFetchesConfigurationAndNewChaptersOpenShelf() throws Exception {
		launch();
		// The first launch installed the script; deleting it and setting stversion to 0 forces the
		// next launch to fetch it again, and openShelfKey 1 sends that launch to the shelf.
		assertTrue(file("/files/scripts/esbook.lua").delete());
		prefs("ScriptSetting").edit().putInt("stversion", 0).commit();
		prefs(NovelSiteConfig.prefFileName).edit().putInt(NovelSiteConfig.openShelfKey, 1).commit();
		NovelSiteConfig.sid = null;
		Intent next = launch();
		assertEquals(EsbookShelfActivity.class.getName(), next.getComponent().getClassName());
		// Opening the shelf resets the key to 0, so the third launch goes to the search screen
		// again.
		assertEquals(0, prefs(NovelSiteConfig.prefFileName).getInt(NovelSiteConfig.openShelfKey, -1));
		assertTrue(file("/files/scripts/esbook.lua").length() > 0);
		assertEquals(1, prefs("ScriptSetting").getInt("stversion", -1));
		assertTrue(NovelSiteConfig.sid.length() > 0);
		next = launch();
		assertEquals(EsbookSearchActivity.class.getName(), next.getComponent().getClassName());

		// a script address whose answer is no script fails the update and keeps the version
		File xml = file("/files/temp/script.xml");
		// A configuration with version 2 whose content address answers with no script.
		Files.write(xml.toPath(), ("<script><stfilename>esbook.lua</stfilename><stversion>2</stversion>"
				+ "<stcontent>http://wap.baidu.com/</stcontent></script>").getBytes("UTF-8"));
		// updateScript returns null on this failure; the stored version stays 1 and the installed
		// script is kept.
		assertNull(new ScriptUpdateHelper(app).updateScript(xml.getPath()));
		assertEquals(1, prefs("ScriptSetting").getInt("stversion", -1));
		assertTrue(file("/files/scripts/esbook.lua").length() > 0);
	}

	/** No network: the "no internet" dialog; its button goes on offline to the shelf. */
	@Test
	public void noNetworkDialogGoesOnOfflineToShelf() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash shows its dialog and starts nothing, so launch returns
		// null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, launch());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.startupNoInternetTitle), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFixture.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(EsbookShelfActivity.class.getName(), next.getComponent().getClassName());
		// The script is installed even when starting offline.
		assertTrue(file("/files/scripts/esbook.lua").isFile());
	}

	/** The site check fails: the retry/exit dialog shows and no screen opens. */
	@Test
	public void siteDownShowsRetryExitDialog() throws Exception {
		// Binding port 0 takes a free port; closing it leaves a port with nothing listening, so
		// the site check through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		SiteServer.setProxy(closed.getLocalPort());
		assertEquals(null, launch());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.ECFStringWarning), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.ECFStringRetryInitialApp), shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.ECFStringExit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
