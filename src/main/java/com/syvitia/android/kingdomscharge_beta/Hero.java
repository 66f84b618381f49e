/*
 * Hosts the game's GL surface in a frame layout and lays up to three overlays on top of it, a web
 * view, a progress bar and a loading label, each at a place and size the caller gives. onCreate
 * builds the views first, then starts the helpers, the crash-log sender, the launcher shortcut and
 * a connectivity receiver, which onDestroy unregisters. Every overlay change goes through
 * setOverlay on the UI thread, where mOverlays holds the one current view of each kind. Facebook
 * and billing results are handed to native code through mGLSurfaceView.queueEvent, so the native
 * calls run on the GL thread whatever thread the result came on.
 */
package com.syvitia.android.kingdomscharge_beta;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.sdk.FacebookCallback;
import com.syvitia.gcm.CommonUtility;
import com.syvitia.gcm.GcmNotifyTool;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.syvitia.billing.BillingManager;
import org.syvitia.hero.HeroHelp;
import org.syvitia.hero.HeroNativeHelp;
import org.syvitia.hero.HeroStaticHelp;
import org.syvitia.hero.UncaughtExceptionHandler;
import org.syvitia.hero.util.AdxTool;
import org.syvitia.hero.util.AppHelp;
import org.syvitia.hero.util.ConnectionChangeReceiver;

/**
 * The launcher activity: the game's GL view, with the in-game web view and loading overlays above
 * it, and the Java helpers that the native code calls, each started once here.
 */
public class Hero extends Cocos2dxActivity implements FacebookCallback, BillingManager.PurchaseListener
{
	/**
	 * Kinds of overlay, used as indices into mOverlays; setOverlay builds the text label for any
	 * kind that is neither WEB_VIEW nor LOAD_VIEW.
	 */
	private static final int WEB_VIEW = 0;
	private static final int LOAD_VIEW = 1;
	private static final int LOAD_TEXT_VIEW = 2;

	/**
	 * Public so the test helpers can reach the frame layout through its parent; it is also the
	 * queue through which results reach native code.
	 */
	public Cocos2dxGLSurfaceView mGLSurfaceView;
	private FrameLayout mFrameLayout;
	/**
	 * One slot per kind, null while that kind is not shown; read and written only inside Runnables
	 * passed to runOnUiThread.
	 */
	private final View[] mOverlays = new View[3];
	private HeroStaticHelp mStaticHelp;
	private AdxTool mAdxTool;
	private ConnectionChangeReceiver mNetReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The GL view is added first, so it is child 0 and every overlay added later is drawn
		// above it.
		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);

		mStaticHelp = new HeroStaticHelp();
		mStaticHelp.init(this);
		new HeroHelp().collectDeviceInfo();
		CommonUtility.init(this);
		new GcmNotifyTool().init(this);
		mAdxTool = new AdxTool();
		mAdxTool.initAdx(this);

		AppHelp appHelp = new AppHelp();
		appHelp.init(this);
		appHelp.createShortCut();

		UncaughtExceptionHandler crashHandler = new UncaughtExceptionHandler();
		crashHandler.setContext(this);
		crashHandler.autoSendLog();

		// Registered here and unregistered in onDestroy; unregistering a receiver that was never
		// registered throws, so the two calls must stay paired.
		mNetReceiver = new ConnectionChangeReceiver();
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mNetReceiver);
		mAdxTool.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results, such as the Facebook login activity's answer, to the helper after the
		// base class has seen them.
		mStaticHelp.onActivityResult(requestCode, resultCode, data);
	}

	public void displayWebView(int x, int y, int width, int height)
	{
		setOverlay(WEB_VIEW, true, x, y, width, height);
	}

	/**
	 * Has no effect when no web view is shown, and the URL is not kept for a later one. Because
	 * setOverlay also goes through runOnUiThread, a display followed by updateURL from one thread
	 * loads into the new view.
	 */
	public void updateURL(final String url)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mOverlays[WEB_VIEW] != null)
				{
					((WebView) mOverlays[WEB_VIEW]).loadUrl(url);
				}
			}
		});
	}

	public void removeWebView()
	{
		setOverlay(WEB_VIEW, false, 0, 0, 0, 0);
	}

	/**
	 * nType is not used; only the place and size matter.
	 */
	public void displayLoadView(int nType, int x, int y, int width, int height)
	{
		setOverlay(LOAD_VIEW, true, x, y, width, height);
	}

	public void removeLoadView()
	{
		setOverlay(LOAD_VIEW, false, 0, 0, 0, 0);
	}

	public void displayLoadTextView(int nType, int x, int y, int width, int height)
	{
		setOverlay(LOAD_TEXT_VIEW, true, x, y, width, height);
	}

	public void removeLoadTextView()
	{
		setOverlay(LOAD_TEXT_VIEW, false, 0, 0, 0, 0);
	}

	/**
	 * On the UI thread: takes the overlay of that kind away, then, when bShow is set, puts a new one
	 * at x, y with that size.
	 */
	private void setOverlay(final int nKind, final boolean bShow, final int x, final int y, final int width, final int height)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Dropping the old view first means a second display replaces rather than stacks,
				// and a remove with nothing shown just leaves the slot null.
				mFrameLayout.removeView(mOverlays[nKind]);
				mOverlays[nKind] = null;
				if (!bShow)
				{
					return;
				}
				View view;
				if (nKind == WEB_VIEW)
				{
					view = new WebView(Hero.this);
				}
				else if (nKind == LOAD_VIEW)
				{
					view = new ProgressBar(Hero.this);
				}
				else
				{
					TextView text = new TextView(Hero.this);
					text.setText(R.string.loading);
					view = text;
				}
				// Width and height become the layout size and x, y the left and top margins; for
				// example, displayWebView(10, 20, 300, 200) gives a 300 by 200 view whose top-left
				// corner sits 10 across and 20 down in the frame.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = x;
				params.topMargin = y;
				mFrameLayout.addView(view, params);
				mOverlays[nKind] = view;
			}
		});
	}

	@Override
	public void SessionStatusCallback(Session session, SessionState state, Exception exception)
	{
		// Only an opened session passes its token on; other states and the exception are ignored.
		if (session.isOpened())
		{
			mStaticHelp.fackBookLoginReturn(session.getAccessToken());
		}
	}

	@Override
	public void graphUserCallback(GraphUser user, Response response)
	{
	}

	@Override
	public void sendRuquestCallback(Vector<String> vectString, String strId)
	{
		// Ids are joined with commas, so 1 and 3 become "1,3"; strId is not passed on.
		final String strIds = TextUtils.join(",", vectString);
		mGLSurfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				HeroNativeHelp.nativeGetRuquestIds(strIds);
			}
		});
	}

	@Override
	public void getFriendListCallback(final String strResult)
	{
		mGLSurfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				HeroNativeHelp.nativeGetFriendListReturn(strResult);
			}
		});
	}

	@Override
	public void onPurchaseOK()
	{
		mGLSurfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				HeroNativeHelp.onPurchaseOK();
			}
		});
	}

	@Override
	public void onPurchaseFail(final int errno)
	{
		// errno is passed unchanged; from BillingManager.purchase it is the store's code for an
		// unpaid answer, otherwise the verify server's code.
		mGLSurfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				HeroNativeHelp.onPurchaseFail(errno);
			}
		});
	}
}
