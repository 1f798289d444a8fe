/*
 * Covers the tracing service, the battery receiver that decides when chapters download, and the
 * download service. shelve() stores a book the way the reader does and, for a chapter above 0,
 * fetches that chapter from the site, so tests start with rows and files in place; book() reads a
 * row back. alarmMinutes() and fireAlarm() read and fire the next alarm the services schedule.
 * downloadStarts() drives one battery broadcast with a chosen last-attempt time. Settings changes
 * go through SettingsJobsTest's settings screen helpers.
 */
package com.calbedor.esbook.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calbedor.esbook.AppFixture;
import com.calbedor.esbook.ECFSetting;
import com.calbedor.esbook.ECFSplash;
import com.calbedor.esbook.SettingsJobsTest;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppConfig;
import unnamed.BookDatabase;
import unnamed.ChapterFetchTask;
import unnamed.NovelSiteConfig;

/** Update tracing and background chapter download. */
@RunWith(RobolectricTestRunner.class)
public class TraceServicesTest {

	/**
	 * The default preferences file name for this package; the download switches written to it
	 * below change what the receiver does.
	 */
	private static final String PREFS = "com.calbedor.esbook_preferences";
	private Application app;
	private NotificationManager notices;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
		app = RuntimeEnvironment.getApplication();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * A shelf book as the reader stores it (the book row, then its current chapter fetched from
	 * the site; chapter 0: never fetched), marked traced as the shelf does.
	 */
	private void shelve(String id, String md, String title, String latest, String info, int chapter, boolean traced) throws Exception {
		String key = URLEncoder.encode(title, "UTF-8");
		// For example id "1004", md "11" and chapter 2 give "c1004_11_002".
		String cmd = String.format("c%s_%s_%03d", id, md, chapter);
		Map book = new HashMap();
		String[] kv = { "id", id, "md", md, "title", title, "author", "-", "type", "-", "info", info, "latest", latest, "cmd", cmd, "key", key };
		for (int i = 0; i < kv.length; i += 2)
			book.put(kv[i], kv[i + 1]);
		BookDatabase db = new BookDatabase(app);
		db.insertBookInfo(book);
		// The traced mark is set by a second update after the insert.
		if (traced) {
			Map trace = new HashMap();
			trace.put("hastrace", 1);
			db.updateBookInfo(id, md, trace);
		}
		db.close();
		// The host depends on the source: md "11" uses one host, any other md the other.
		String host = md.equals("11") ? "www.moxiang.example" : "www.qingzhu.example";
		String kurl = URLEncoder.encode("http://" + host + "/" + id + "/" + chapter + ".html", "UTF-8");
		// Chapter 0 means never fetched, so no chapter file or chapter row exists for that book.
		if (chapter > 0)
			new ChapterFetchTask(new Handler(Looper.getMainLooper()), app, id, md, "1", kurl, cmd, key).run();
	}

	private Map book(String id, String md) {
		BookDatabase db = new BookDatabase(app);
		Map m = db.findBookByIdAndMd(id, md);
		db.close();
		return m;
	}

	private long alarmMinutes() {
		// Rounded to whole minutes; a trigger 10,800,000 ms ahead gives 180.
		return Math.round((alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 60000.0);
	}

	private void fireAlarm() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling runs the work the alarm posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void traceFindsNewChaptersAndNotifies() throws Exception {
		// a traced book the site no longer has comes first (info desc) and must not stop the run
		shelve("9999", "11", "失传之书", "第一章", "2014-01-01", 1, true);
		shelve("1001", "11", "星河剑歌", "第七章 剑宗遗迹", "2013-01-01", 7, true);
		shelve("1004", "11", "九州灵医", "第十二章 一针一药", "2013-01-02", 12, true);
		shelve("1002", "11", "剑影青云", "第一章 药童", "2013-01-03", 1, false);
		Robolectric.buildService(TraceBookInfoService.class).create().startCommand(0, 1);
		// The run ends in one notification even though the 9999 book is missing at the site and is
		// checked first.
		assertTrue(AppFixture.idleUntil(() -> shadowOf(notices).size() == 1));

		Map changed = book("1001", "11");
		assertEquals("第八章 星河初现", changed.get("latest"));
		assertEquals("2013-05-12", changed.get("info"));
		assertEquals("1", changed.get("hasnew"));
		// 1004 is already at its latest chapter, so nothing new is marked for it.
		assertEquals("0", book("1004", "11").get("hasnew"));
		// 1002 is not traced and is left as stored.
		assertEquals("第一章 药童", book("1002", "11").get("latest"));
		assertEquals("0", book("1002", "11").get("hasnew"));
		// The key the splash reads to open the shelf once is set to 1.
		assertEquals(1, app.getSharedPreferences(NovelSiteConfig.prefFileName, 0).getInt(NovelSiteConfig.openShelfKey, 0));

		Notification n = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("E搜书有书籍更新了！", String.valueOf(shadowOf(n).getContentTitle()));
		assertEquals(ECFSplash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// With no frequency chosen, the next check is set 180 minutes ahead.
		assertEquals(180, alarmMinutes());
	}

	@Test
	public void tracingSwitchInSettingsGovernsAlarmChecks() throws Exception {
		shelve("1001", "11", "星河剑歌", "第七章 剑宗遗迹", "2013-01-01", 7, true);
		// The controller is kept so the same service instance receives the later command from the
		// settings.
		ServiceController<TraceBookInfoService> c = Robolectric.buildService(TraceBookInfoService.class).create().startCommand(0, 1);
		TraceBookInfoService service = c.get();
		assertTrue(AppFixture.idleUntil(() -> shadowOf(notices).size() == 1));
		// Cleared so the later notification count starts from zero and the service start sent by
		// the settings is the next one read.
		notices.cancelAll();
		shadowOf(app).clearStartedServices();

		ECFSetting settings = SettingsJobsTest.openSettings();
		SettingsJobsTest.tap(settings, "trace_set");
		assertEquals("书籍追踪已关闭，已有的追踪任务将会被终止掉！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Delivering the intent the settings screen sent is what ends the service.
		c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// tracing off ends the service with its checks; the alarm finds no one
		assertTrue(shadowOf(service).isStoppedBySelf());
		c.destroy();
		// Stored after tracing is off, so a check would change its latest field; it stays
		// unchanged after the alarm.
		shelve("1003", "11", "长安夜雨", "第一章 夜雨", "2013-01-01", 1, true);
		fireAlarm();
		assertEquals("第一章 夜雨", book("1003", "11").get("latest"));

		// on again: the service starts anew and checks at once, then on each alarm
		SettingsJobsTest.tap(settings, "trace_set");
		// Frequency index 0 sets the check interval to 60 minutes.
		SettingsJobsTest.choose(settings, "tracking_frequency", 0);
		service = Robolectric.buildService(TraceBookInfoService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3).get();
		assertEquals(60, alarmMinutes());
		assertTrue(AppFixture.idleUntil(() -> shadowOf(notices).size() == 1));
		assertEquals("第五章 真相", book("1003", "11").get("latest"));
		Object first = service.traceTask;
		fireAlarm();
		// Each alarm starts a new trace task rather than reusing the first.
		assertNotSame(first, service.traceTask);
		assertEquals(60, alarmMinutes());
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a network of the given type the active one, connected or disconnected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED));
	}

	private static Intent battery(int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	/** One battery broadcast, the last attempt minutesAgo back (null: none yet); whether the download service started. */
	private boolean downloadStarts(int status, Integer minutesAgo) {
		// null clears the stored time; otherwise it is set minutesAgo back, e.g. 119 stores now
		// minus 7,140,000 ms.
		if (minutesAgo == null)
			app.getSharedPreferences("BatteryInterval", 0).edit().clear().commit();
		else
			app.getSharedPreferences("BatteryInterval", 0).edit()
					.putLong("interval", System.currentTimeMillis() - minutesAgo * 60000).commit();
		shadowOf(app).clearStartedServices();
		new BatteryBroadCastReceiver().onReceive(app, battery(status));
		Intent started = shadowOf(app).getNextStartedService();
		// True only when the receiver started the chapter download service for this broadcast.
		return started != null && started.getComponent().getClassName().equals(DownloadTraceBookChapterService.class.getName());
	}

	@Test
	public void batteryGateRules() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int charging = BatteryManager.BATTERY_STATUS_CHARGING;
		network(ConnectivityManager.TYPE_WIFI, true);
		// Charging on Wi-Fi with storage mounted and no stored time is the case that starts the
		// download.
		assertTrue(downloadStarts(charging, null));
		assertFalse(downloadStarts(BatteryManager.BATTERY_STATUS_DISCHARGING, null));
		// 119 minutes is refused and 120 is allowed, so at least 120 minutes must pass between
		// attempts.
		assertFalse(downloadStarts(charging, 119));
		assertTrue(downloadStarts(charging, 120));
		// a refused attempt also starts the 120-minute wait
		assertFalse(downloadStarts(BatteryManager.BATTERY_STATUS_FULL, null));
		new BatteryBroadCastReceiver().onReceive(app, battery(charging));
		// The refused full-battery attempt stored a time, so charging straight after starts
		// nothing.
		assertTrue(shadowOf(app).getNextStartedService() == null);
		// a stored time in the future (clock set back) waits again
		assertFalse(downloadStarts(charging, -600));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without mounted storage nothing downloads.
		assertFalse(downloadStarts(charging, null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_MOBILE, true);
		// Mobile data is refused while downloadchapter_onlywifi is unset, and allowed once it is
		// false.
		assertFalse(downloadStarts(charging, null));
		app.getSharedPreferences(PREFS, 0).edit().putBoolean("downloadchapter_onlywifi", false).commit();
		assertTrue(downloadStarts(charging, null));
		network(ConnectivityManager.TYPE_MOBILE, false);
		// A mobile network that is not connected is refused.
		assertFalse(downloadStarts(charging, null));
		network(ConnectivityManager.TYPE_WIFI, true);
		app.getSharedPreferences(PREFS, 0).edit().putBoolean("downloadchapter_set", false).commit();
		// downloadchapter_set false turns downloading off even when charging on Wi-Fi.
		assertFalse(downloadStarts(charging, null));
	}

	private static HashSet<String> texts() {
		// Names of the files in the chapters directory under AppConfig.rootPath.
		return new HashSet<String>(Arrays.asList(new File(AppConfig.rootPath + "chapters/").list()));
	}

	private static HashSet<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void downloadWhileChargingAndAgainLater() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, true);
		Robolectric.buildService(TraceBookInfoService.class).create().startCommand(0, 1);
		// a process the system started again for the service: no splash has run
		NovelSiteConfig.chapterDir = null;
		shadowOf(app).clearStartedServices();
		// Sent as a broadcast rather than by calling onReceive, so the download service is started
		// only if a registered receiver handles it.
		app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<DownloadTraceBookChapterService> c = Robolectric.buildService(DownloadTraceBookChapterService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		final DownloadTraceBookChapterService service = c.get();
		// nothing traced yet: the run ends at once
		assertTrue(AppFixture.idleUntil(() -> service.traceTask == null));

		shelve("1004", "11", "九州灵医", "第十二章 一针一药", "2013-05-14", 1, true);
		shelve("1001", "12", "星河剑歌", "第七章 剑宗遗迹", "2013-05-10", 5, true);
		shelve("1002", "11", "剑影青云", "第六章 守庐", "2013-05-01", 1, false);
		c.startCommand(0, 2);
		// startCommand sets traceTask at once; the wait below ends when the run clears it.
		assertTrue(service.traceTask != null);
		assertTrue(AppFixture.idleUntil(() -> service.traceTask == null));
		// default count 5, the shelved chapter included; 1001 at source 12 ends at its 7th chapter
		assertEquals(set("c1004_11_001.txt", "c1004_11_002.txt", "c1004_11_003.txt", "c1004_11_004.txt",
				"c1001_12_005.txt", "c1001_12_006.txt", "c1001_12_007.txt", "c1002_11_001.txt"), texts());
		// downloadchapter_section index 1 raises the count: the next run stores 1004's chapters 5
		// to 9, but not 10.
		SettingsJobsTest.choose(SettingsJobsTest.openSettings(), "downloadchapter_section", 1);
		c.startCommand(0, 3);
		assertTrue(AppFixture.idleUntil(() -> service.traceTask == null));
		HashSet<String> more = texts();
		for (int n = 5; n <= 9; n++)
			assertTrue(more.contains(String.format("c1004_11_%03d.txt", n)));
		assertFalse(more.contains("c1004_11_010.txt"));
		// 1002 is not traced, so it keeps only its shelved chapter.
		assertFalse(more.contains("c1002_11_002.txt"));
		BookDatabase db = new BookDatabase(app);
		Map ch5 = db.findChapterByCmd("c1004_11_005");
		db.close();
		// Each stored chapter links to the next: 1004's chapter 5 points at c1004_11_006 with
		// nextlno 2.
		assertEquals("c1004_11_006", ch5.get("nextcmd"));
		assertEquals(2, ch5.get("nextlno"));

		// a traced book whose chapter was never fetched is passed over, and the next book goes on
		shelve("1003", "11", "长安夜雨", "第一章 夜雨", "2013-06-01", 0, true);
		c.startCommand(0, 4);
		assertTrue(AppFixture.idleUntil(() -> service.traceTask == null));
		// Chapter 10, not stored by the previous run, shows that this run still reached 1004.
		assertTrue(texts().contains("c1004_11_010.txt"));
	}
}
