/*
 * Tests the push path against HeroTest's local servers, whose requests request() reads back in
 * order. A start queues the GCM registration service, which each test runs by hand. Registration
 * with the push server goes over HTTPS; unregistration and message reports go over plain HTTP.
 * Messages become notifications whose intent launches Hero, and the remaining tests check
 * CommonUtility's file, HTTP, time-zone and device helpers and GcmNotifyTool's device IDs.
 */
package org.syvitia.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.syvitia.android.kingdomscharge_beta.GCMIntentService;
import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.gcm.CommonUtility;
import com.syvitia.gcm.GcmNotifyTool;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends HeroTest
{
	@Test
	public void registration()
	{
		Hero hero = start();
		assertEquals("YOUR_GCM_SENDER_ID", GcmNotifyTool.SENDER_ID);
		assertEquals("YOUR_GAME_ID", GcmNotifyTool.m_gameid);
		// Robolectric only records the services a start asks for, so the registration intent is
		// taken from that queue and handed to the service directly.
		Intent registration = shadowOf(hero.getApplication()).getNextStartedService();
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(registration);
		assertEquals("Device registered: regId = " + GCMRegistrar.getRegistrationId(hero),
				ShadowLog.getLogsForTag("GCMIntentService").get(0).msg);
		// Once registered, a second start must queue no new registration service.
		start();
		assertNull(shadowOf(hero.getApplication()).getNextStartedService());
	}

	@Test
	public void pushServerRegisterAndUnregister() throws Exception
	{
		Hero hero = start();
		shadowOf(hero.getSystemService(TelephonyManager.class)).setDeviceId("3550");
		// The space checks URL encoding: "u 1" goes out as u+1.
		HeroStaticHelp.setUserID("u 1");
		HeroStaticHelp.initAppData();
		String register = request();
		String regId = GCMRegistrar.getRegistrationId(hero);
		// The "TLS " prefix shows the request came through the HTTPS server on port 443, and the
		// trailing space is the empty body.
		assertEquals("TLS GET /api/register_device.php?iggid=u+1&g_id=YOUR_GAME_ID&d_type=3&d_regid=" + regId
				+ "&tz_timezone=" + CommonUtility.getTimeZone() + "&d_country=" + Locale.getDefault().getCountry()
				+ "&d_language=" + Locale.getDefault().getLanguage() + "&d_adid=" + GcmNotifyTool.getAdId()
				+ "&d_android_id=" + GcmNotifyTool.getAndroidid() + "&d_imei=3550&d_serial_id=" + android.os.Build.SERIAL
				+ "&d_wifi_address=" + URLEncoder.encode(GcmNotifyTool.getwifi_address(), "UTF-8") + " ", register);
		GcmNotifyTool.unRegisterNotify("u 1");
		// No TLS prefix here, so unregistration goes over plain HTTP on port 80.
		assertEquals("GET /api/unregister_device.php?iggid=u+1&d_regid=" + regId + " ", request());

		// With the GCM registrar's preferences cleared, no registration ID is left and initAppData
		// must send nothing; a 1 s poll keeps this negative check short, where request() would
		// wait 10 s.
		hero.getSharedPreferences("com.google.android.gcm", 0).edit().clear().commit();
		HeroStaticHelp.initAppData();
		assertNull(REQUESTS.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void messageReportedShownAndOpened() throws Exception
	{
		Hero hero = start();
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("m_qid", "q7").putExtra("msg", "Come back");
		service.onHandleIntent(message);
		// With Hero in no running task, the message is reported with q_status=2 and posted as
		// notification 0.
		assertEquals("GET /api/set_msg_opened.php?qid=q7&q_status=2 ", request());
		Notification notification = shadowOf(hero.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Come back", notification.tickerText);
		// The content intent is fired as a tap would fire it, and the looper is idled before the
		// started activity is read.
		notification.contentIntent.send();
		idle();
		Intent game = shadowOf(hero.getApplication()).getNextStartedActivity();
		assertEquals(Hero.class.getName(), game.getComponent().getClassName());
		assertTrue(game.hasCategory(Intent.CATEGORY_LAUNCHER));

		// Making Hero the top activity of the only task changes the report to q_status=5.
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(hero, Hero.class);
		shadowOf(hero.getSystemService(ActivityManager.class)).setTasks(List.of(front));
		service.onHandleIntent(message);
		assertEquals("GET /api/set_msg_opened.php?qid=q7&q_status=5 ", request());
		shadowOf(hero.getSystemService(ActivityManager.class)).setTasks(List.of());
		GCMIntentService.resetLineTime();
		service.onHandleIntent(message);
		assertEquals("GET /api/set_msg_opened.php?qid=q7&q_status=5 ", request());
	}

	@Test
	public void plainNotificationOpensTheGame()
	{
		Hero hero = start();
		// The notification is filed under the id given, 3, which is where getNotification looks.
		CommonUtility.putNotification(hero, 3, "Hello");
		Notification notification = shadowOf(hero.getSystemService(NotificationManager.class)).getNotification(3);
		assertEquals("Hello", notification.tickerText);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Hero.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void commonUtilityHelpers() throws Exception
	{
		Hero hero = start();
		String dir = hero.getFilesDir() + "/a/b";
		// mkDir creates both missing levels and returns true again when the directory already
		// exists.
		assertTrue(CommonUtility.mkDir(dir));
		assertTrue(CommonUtility.mkDir(dir));
		String path = dir + "/t.txt";
		try (FileWriter out = new FileWriter(path))
		{
			out.write("x,y\nz\n");
		}
		// The file is written with "\n", but getFileText joins lines with the platform separator
		// and drops the last break: "x,y\nz\n" reads as "x,y" + sep + "z".
		String sep = System.getProperty("line.separator");
		assertEquals("x,y" + sep + "z", CommonUtility.getFileText(path));
		// The split runs over that joined text, so the separator stays inside the second piece.
		assertArrayEquals(new String[] {"x", "y" + sep + "z"}, CommonUtility.getFileBySplit(path, ","));
		assertTrue(CommonUtility.delFile(path));
		assertNull(CommonUtility.getFileText(new File(path)));
		assertNull(CommonUtility.getFileBySplit(path, ","));

		assertEquals(200, CommonUtility.httpPostDo("http://127.0.0.1/post", new StringEntity("body")).getStatusLine().getStatusCode());
		assertEquals("POST /post body", request());
		// Nothing listens on port 1, so the failed connection yields null rather than an
		// exception.
		assertNull(CommonUtility.httpPostDo("http://127.0.0.1:1/post", new StringEntity("body")));

		TimeZone zone = TimeZone.getDefault();
		// GMT+08:00 yields "8"; the default zone is put back so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		assertEquals("8", CommonUtility.getTimeZone());
		TimeZone.setDefault(zone);
		assertEquals(Locale.getDefault().getCountry(), CommonUtility.getCountry());
		shadowOf(hero.getSystemService(TelephonyManager.class)).setDeviceId("3550");
		assertEquals("3550", CommonUtility.getDeviceId(hero));
		long now = System.currentTimeMillis();
		// The bytes hold the current epoch milliseconds as decimal text; now is read before the
		// call, so the difference stays small.
		assertTrue(Long.parseLong(new String(CommonUtility.getPhoneTime(), "UTF-8")) - now < 1000);
	}

	@Test
	public void deviceIdsForPush()
	{
		Hero hero = start();
		// 36 characters is the length of a UUID in its hyphenated text form.
		assertEquals(36, GcmNotifyTool.getAdId().length());
		Settings.Secure.putString(hero.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		assertEquals("a1", GcmNotifyTool.getAndroidid());
		shadowOf(hero.getSystemService(TelephonyManager.class)).setDeviceId("3550");
		assertEquals("3550", GcmNotifyTool.getImei());
		assertEquals(hero.getSystemService(WifiManager.class).getConnectionInfo().getMacAddress(), GcmNotifyTool.getwifi_address());
	}
}
