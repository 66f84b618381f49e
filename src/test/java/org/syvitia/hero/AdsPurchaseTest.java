/*
 * Robolectric tests for AdX launch tracking, the install-referral report, how verifyPayment reads
 * the verify server's answer, and a purchase through the store stub. Each test starts the game
 * with start() and shapes the local server's answer through reply and status.
 */
package org.syvitia.hero;

import static org.junit.Assert.*;

import com.AdX.tag.AdXConnect;
import com.android.vending.billing.StoreBilling;
import com.syvitia.android.kingdomscharge_beta.Hero;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.hero.util.AdxTool;

public class AdsPurchaseTest extends HeroTest
{
	private static List<String> adx()
	{
		return ShadowLog.getLogsForTag("AdX").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchTrackingOncePerProcess()
	{
		ActivityController<Hero> first = Robolectric.buildActivity(Hero.class).setup();
		start();
		// Three launches give four entries: start() after the first activity adds nothing while
		// s_bAdx is set, and clearing it lets the third launch report again, now with update=true.
		ReflectionHelpers.setStaticField(AdxTool.class, "s_bAdx", false);
		start();
		String connect = "connect com.syvitia.android.kingdomscharge_beta update=";
		String launch = "event Launch data= currency=";
		assertEquals(List.of(connect + false, launch, connect + true, launch), adx());
		first.destroy();
		assertEquals("finalize", adx().get(5));
	}

	@Test
	public void referralReport() throws Exception
	{
		start();
		AdXConnect.setInstallReferral("utm_source=ads&x=1");
		HeroStaticHelp.setUserID("u2");
		// The referral is URL-encoded into channel, so "utm_source=ads&x=1" becomes
		// "utm_source%3Dads%26x%3D1"; a second request carries the full URL plus "_|_ok" as Base64
		// in datalog.
		String adlog = "/adlog.php?g_id=YOUR_GAME_ID&userid=u2&channel=utm_source%3Dads%26x%3D1";
		assertEquals("GET " + adlog + " ", request());
		String trace = request();
		String prefix = "GET /api/IGetTraceClientLog.php?datalog=";
		assertTrue(trace.startsWith(prefix));
		String log = new String(Base64.getDecoder().decode(trace.substring(prefix.length()).trim()), "UTF-8");
		assertEquals("http://collect.stats.example" + adlog + "_|_ok", log);

		AdXConnect.setInstallReferral(null);
		HeroStaticHelp.setUserID("u3");
		// With no referral, setting a user sends nothing within a second.
		assertNull(REQUESTS.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void verifyPayment() throws Exception
	{
		start();
		HeroStaticHelp.setVerifyURL("http://127.0.0.1/verify");
		HeroStaticHelp.setUserID("u1");
		HeroStaticHelp.setServerID("s9");
		// The code "2" sent as a string comes back as 2, while 7, a body that is not JSON, and a
		// 500 status with code 0 all give -1.
		reply = "{\"code\":\"2\"}";
		assertEquals(2, HeroStaticHelp.verifyPayment("data", "sig"));
		assertEquals("POST /verify signed_data=data&signature=sig&u_id=u1&device_id="
				+ URLEncoder.encode(HeroStaticHelp.getUDID(), "UTF-8")
				+ "&client_ver=1.2&ret_type=summary&server_id=s9", request());
		reply = "{\"code\":7}";
		assertEquals(-1, HeroStaticHelp.verifyPayment("data", "sig"));
		reply = "code 0";
		assertEquals(-1, HeroStaticHelp.verifyPayment("data", "sig"));
		reply = "{\"code\":0}";
		status = 500;
		assertEquals(-1, HeroStaticHelp.verifyPayment("data", "sig"));
	}

	@Test
	public void buyItem() throws Exception
	{
		start();
		HeroStaticHelp.setVerifyURL("http://127.0.0.1/verify");
		HeroStaticHelp.setUserID("u1");
		HeroStaticHelp.iapBuyItem("gems");
		idle();
		// Without setPays the store stub answers unpaid, so the purchase fails at once with code 1
		// and no verify request is made.
		assertTrue(calls().contains("onPurchaseFail(1)"));
		assertNull(REQUESTS.poll());

		StoreBilling.setPays(true);
		reply = "{\"code\":0}";
		HeroStaticHelp.iapBuyItem("gems");
		String verify = request();
		// The purchase data arrives URL-encoded, with the item as productId and the user id as
		// developerPayload.
		assertTrue(verify.contains("%22productId%22%3A%22gems%22") && verify.contains("%22developerPayload%22%3A%22u1%22"));
		// Verification runs on a worker thread, so the result is awaited.
		await(() -> calls().contains("onPurchaseOK()"));
		calls().clear();
		reply = "{\"code\":1}";
		HeroStaticHelp.iapBuyItem("gems");
		await(() -> calls().contains("onPurchaseFail(1)"));
	}
}
