package org.syvitia.hero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.android.kingdomscharge_beta.Hero;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.AdX.tag.AdXConnect;
import com.android.vending.billing.StoreBilling;
import com.facebook.sdk.FacebookTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.hero.util.AdxTool;
import org.syvitia.hero.util.ConnectionChangeReceiver;

/**
 * Starts Hero as the launcher does, with a local HTTP server on 127.0.0.1:80 that the test hosts
 * file points the code's host names at. Resets the per-process state that a real start has fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HeroTest
{
	static final BlockingQueue<String> REQUESTS = new LinkedBlockingQueue<>();
	static volatile String reply = "ok";
	static volatile int status = 200;
	private static HttpServer server;

	@Before
	public void freshProcess() throws Exception
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", x -> {
				REQUESTS.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] body = reply.getBytes("UTF-8");
				x.sendResponseHeaders(status, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
			server.start();
		}
		REQUESTS.clear();
		reply = "ok";
		status = 200;
		calls().clear();
		ReflectionHelpers.setStaticField(AdxTool.class, "s_bAdx", false);
		ConnectionChangeReceiver.m_bIsShow = false;
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(FacebookTool.class, "mfacebookTool", null);
		AdXConnect.setInstallReferral(null);
		StoreBilling.setPays(false);
	}

	static Hero start()
	{
		return Robolectric.buildActivity(Hero.class).setup().get();
	}

	/** Calls the native stand-in received, as "name(arguments)". */
	static List<String> calls()
	{
		return ShadowHeroNativeHelp.calls();
	}

	/** Runs what waits on the main looper: GL events, posted callbacks. */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, for 10 s at most, as work on other threads ends. */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
			idle();
		}
		org.junit.Assert.assertTrue(condition.getAsBoolean());
	}

	/** The next request the server got, as "METHOD uri body"; null after 10 s. */
	static String request() throws InterruptedException
	{
		return REQUESTS.poll(10, TimeUnit.SECONDS);
	}
}
