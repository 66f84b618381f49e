/*
 * Starts Hero twice. The first start must show the GL view, send the device info to native code,
 * queue GCM registration and register the connection receiver. The AdX launch event and the
 * shortcut broadcast must happen once across both starts.
 */
package org.syvitia.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syvitia.android.kingdomscharge_beta.GCMIntentService;
import com.syvitia.android.kingdomscharge_beta.Hero;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.hero.util.ConnectionChangeReceiver;

public class StartTest extends HeroTest
{
	@Test
	public void heroStartsEachPartOnce()
	{
		Hero hero = start();
		idle();
		assertTrue(hero.mGLSurfaceView.isShown());
		String info = HeroStaticHelp.getDeviceInfo();
		// The device info has 8 fields joined by '@'; native code gets it with '-' in their place.
		assertEquals(8, info.split("@").length);
		assertEquals("setDeviceInfo(" + info.replace('@', '-') + ")", calls().get(0));
		assertSame(ReflectionHelpers.getField(hero, "mStaticHelp"), HeroStaticHelp.getJavaActivity());

		Application app = hero.getApplication();
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(registration);
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver instanceof ConnectionChangeReceiver));

		// The log and broadcast counts span both starts, so a count of 1 means the second start
		// repeated neither.
		start();
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("AdX").stream().filter(l -> l.msg.equals("event Launch data= currency=")).count());
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}
}
