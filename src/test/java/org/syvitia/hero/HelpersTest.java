/*
 * Robolectric tests for the helpers that native code calls through HeroStaticHelp. They cover
 * device, version, locale and network info; storage paths and free space; and the quit and
 * network-lost dialogs. They also cover the overlays Hero lays over the GL view, the in-game web
 * page and links that open other apps, httpGet returning before the server answers, and the
 * launcher shortcut being made once.
 */
package org.syvitia.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.android.kingdomscharge_beta.R;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.hero.util.AppHelp;
import org.syvitia.hero.util.ConnectionChangeReceiver;

public class HelpersTest extends HeroTest
{
	/**
	 * The package name, which market and store links get appended to.
	 */
	private static final String PACKAGE = "com.syvitia.android.kingdomscharge_beta";

	@Test
	public void deviceAndAppInfo()
	{
		Hero hero = start();
		String udid = HeroStaticHelp.getUDID();
		// Device info begins with the UDID and the version code 12; a DeviceId saved in
		// MyPrefsFile is read on each call and wins over the generated one.
		assertTrue(HeroStaticHelp.getDeviceInfo().startsWith(udid + "@12@"));
		hero.getSharedPreferences("MyPrefsFile", 0).edit().putString("DeviceId", "stored").commit();
		assertEquals("stored", HeroStaticHelp.getUDID());
		assertEquals("35", HeroHelp.GetandroidSDk());
		assertEquals(12, HeroStaticHelp.getCurrentVersion());
		assertEquals("1.2", HeroStaticHelp.getVersion());
		Locale locale = Locale.getDefault();
		// Language and country follow the default locale, which is put back so later tests are not
		// affected.
		Locale.setDefault(Locale.CANADA_FRENCH);
		assertEquals("fr", HeroStaticHelp.getLanguage());
		assertEquals("CA", HeroStaticHelp.getCountry());
		Locale.setDefault(locale);
		ConnectivityManager manager = hero.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Wifi and mobile share one NetworkInfo, so a single state change flips both: disconnected
		// gives an empty name, and connected gives the type name.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wifi);
		assertEquals("", HeroStaticHelp.getActiveNetWorkName());
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertEquals("WIFI", HeroStaticHelp.getActiveNetWorkName());
		long now = System.currentTimeMillis();
		// The phone time is the current time in milliseconds, as text.
		assertTrue(Long.parseLong(new String(HeroStaticHelp.getPhoneTime())) - now < 1000);
		// Encoding follows form rules: a space becomes +, & and = are percent-escaped, and the
		// euro sign becomes its three UTF-8 bytes.
		assertEquals("a+b%26c%3D%E2%82%AC", HeroStaticHelp.uRLEncoderencode("a b&c=€"));
	}

	@Test
	public void storage()
	{
		Hero hero = start();
		// Without mounted storage there is no SD card, free space is 0, and documents go to the
		// internal files folder.
		assertFalse(HeroStaticHelp.getSdCardStatus());
		assertEquals(0, HeroStaticHelp.getFreeSpace());
		assertEquals(hero.getFilesDir().getPath(), HeroStaticHelp.getGetDocumentPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 262144, 262144);
		assertTrue(HeroStaticHelp.getSdCardStatus());
		// 262144 blocks of Robolectric's 4096-byte size make 1 GiB, reported as 1024, so free
		// space is counted in megabytes; documents then move to the external files folder.
		assertEquals(1024, HeroStaticHelp.getFreeSpace());
		assertEquals(hero.getExternalFilesDir(null).getAbsolutePath(), HeroStaticHelp.getGetDocumentPath());
	}

	@Test
	public void quitDialog()
	{
		Hero hero = start();
		HeroStaticHelp.showQuitDialog();
		// The negative button dismisses without exiting; showQuitDialog then returns true for a
		// second dialog, whose positive button exits, and cleanAndExit finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(calls().contains("nativeExitApp()"));
		assertTrue(HeroStaticHelp.showQuitDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(calls().contains("nativeExitApp()"));
		HeroStaticHelp.cleanAndExit();
		assertTrue(hero.isFinishing());
	}

	@Test
	public void networkLostDialogShowsOnce()
	{
		Hero hero = start();
		shadowOf(hero.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Two broadcasts with no network show one dialog, since m_bIsShow stays set until a button
		// is pressed; the positive button clears it and opens the wireless settings.
		hero.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		hero.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hero.getString(R.string.net_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ConnectionChangeReceiver.m_bIsShow);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(hero).getNextStartedActivity().getAction());
	}

	private static View overlay(Hero hero)
	{
		// The GL view is child 0, so child 1 is the overlay; these tests show one at a time.
		ViewGroup frame = (ViewGroup) hero.mGLSurfaceView.getParent();
		return frame.getChildCount() > 1 ? frame.getChildAt(1) : null;
	}

	@Test
	public void webOverlay()
	{
		Hero hero = start();
		HeroStaticHelp help = (HeroStaticHelp) HeroStaticHelp.getJavaActivity();
		// Checked without idle, since on the main thread runOnUiThread runs the change at once.
		help.displayWebView(10, 20, 300, 200);
		help.updateURL("http://127.0.0.1/page");
		WebView web = (WebView) overlay(hero);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) web.getLayoutParams();
		// The place passes through as left margin, top margin, width and height.
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {place.leftMargin, place.topMargin, place.width, place.height});
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		help.removeWebView();
		assertNull(overlay(hero));
	}

	@Test
	public void loadingOverlays()
	{
		Hero hero = start();
		HeroStaticHelp help = (HeroStaticHelp) HeroStaticHelp.getJavaActivity();
		help.displayLoadView(0, 0, 0, 50, 50);
		assertTrue(overlay(hero) instanceof ProgressBar);
		help.removeLoadView();
		assertNull(overlay(hero));
		help.displayLoadTextView(0, 0, 0, 200, 50);
		assertEquals(hero.getString(R.string.loading), ((TextView) overlay(hero)).getText().toString());
		help.removeLoadTextView();
		assertNull(overlay(hero));
	}

	@Test
	public void webPage()
	{
		Hero hero = start();
		// An http URL opens WebViewActivity, whose progress bar hides at 100 and shows again at
		// 40; the back button finishes the page.
		HeroStaticHelp.showWebview("http://127.0.0.1/news");
		Intent intent = shadowOf(hero).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.wv);
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, page.findViewById(R.id.progressBarId).getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, page.findViewById(R.id.progressBarId).getVisibility());
		page.findViewById(R.id.snsSetbackId).performClick();
		assertTrue(page.isFinishing());

		HeroStaticHelp.showWebview("market://details?id=");
		assertEquals("market://details?id=" + PACKAGE, shadowOf(hero).getNextStartedActivity().getDataString());
	}

	@Test
	public void outsideApps()
	{
		Hero hero = start();
		HeroStaticHelp.openOutWebView("http://127.0.0.1/forum");
		assertEquals("http://127.0.0.1/forum", shadowOf(hero).getNextStartedActivity().getDataString());
		HeroStaticHelp.doUpdateAppFromMarket();
		assertEquals("market://details?id=" + PACKAGE, shadowOf(hero).getNextStartedActivity().getDataString());
		// doUpdateApp appends the package to whatever prefix it is given.
		HeroStaticHelp.doUpdateApp("amzn://apps/android?p=");
		assertEquals("amzn://apps/android?p=" + PACKAGE, shadowOf(hero).getNextStartedActivity().getDataString());
		// Mail opens a send intent with the address as a one-item array and the subject as given.
		HeroStaticHelp.sendMail("help@example.com", "Hero");
		Intent mail = shadowOf(hero).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hero", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void httpGet() throws Exception
	{
		start();
		// httpGet must return while hold is closed and nothing has arrived yet; only after
		// countDown does the GET, with its path and query intact, show up.
		hold = new CountDownLatch(1);
		HeroStaticHelp.httpGet("http://127.0.0.1/ping?x=1");
		assertNull("httpGet waited for the server on the main thread", REQUESTS.poll());
		hold.countDown();
		assertEquals("GET /ping?x=1 ", request());
	}

	@Test
	public void shortcut()
	{
		Hero hero = start();
		// start already sent one install-shortcut broadcast, named Hero and carrying a launcher
		// intent for this activity.
		Intent shortcut = shadowOf(hero.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Hero", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Hero.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// A second AppHelp's createShortCut sends no further broadcast, so the count stays at 1.
		AppHelp again = new AppHelp();
		again.init(hero);
		again.createShortCut();
		assertEquals(1, shadowOf(hero.getApplication()).getBroadcastIntents().size());
	}
}
