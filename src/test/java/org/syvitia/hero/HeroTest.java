package org.syvitia.hero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.syvitia.android.kingdomscharge_beta.Hero;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.AdX.tag.AdXConnect;
import com.android.vending.billing.StoreBilling;
import com.facebook.sdk.FacebookTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.hero.util.AdxTool;
import org.syvitia.hero.util.ConnectionChangeReceiver;

/**
 * Starts Hero as the launcher does, with a local HTTP server on 127.0.0.1:80, and its HTTPS twin on
 * 127.0.0.1:443 (the test trust store's key, for push.example), that the test hosts file points the
 * code's host names at. Resets the per-process state that a real start has fresh.
 */
@RunWith(HeroTest.Runner.class)
public abstract class HeroTest
{
	/**
	 * Robolectric, with the Apache HTTP client taken whole from the class path, as the platform's
	 * legacy library gives it on a device: android-all's few older classes of it (SSLSocketFactory
	 * among them) would otherwise stand in for the client's own and break its https.
	 */
	public static class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> test) throws InitializationError
		{
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	static final BlockingQueue<String> REQUESTS = new LinkedBlockingQueue<>();
	static volatile String reply = "ok";
	static volatile int status = 200;
	/** The server records and answers each request only once this is open, or after 10 s. */
	static volatile CountDownLatch hold = new CountDownLatch(0);
	private static HttpServer server;

	@Before
	public void freshProcess() throws Exception
	{
		if (server == null)
		{
			HttpHandler answer = x -> {
				try
				{
					hold.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				REQUESTS.add((x instanceof HttpsExchange ? "TLS " : "") + x.getRequestMethod() + " " + x.getRequestURI() + " "
						+ new String(x.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] body = reply.getBytes("UTF-8");
				x.sendResponseHeaders(status, body.length);
				x.getResponseBody().write(body);
				x.close();
			};
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", answer);
			server.start();
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
			secure.createContext("/", answer);
			secure.start();
		}
		REQUESTS.clear();
		hold = new CountDownLatch(0);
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
