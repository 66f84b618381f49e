/*
 * Imitates the SDK 3 session with no login server. A token cached in preferences opens a new
 * session at once; otherwise openForRead starts a com.facebook.LOGIN activity. A result holding
 * access_token opens the session, and any other result closes it. Status callbacks are posted to
 * the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3 session; Facebook's login service cannot be reached here. The
 * token is cached in the app's preferences, so a new session finds it (CREATED_TOKEN_LOADED) and
 * opens without UI. Otherwise opening starts the login activity for a result: a result carrying
 * "access_token" opens the session with it, any other closes it. Status callbacks come later, on
 * the main looper.
 */
public class Session
{
	private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static final String ACTION_LOGIN = "com.facebook.LOGIN";
	private static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String PREFS = "com.facebook.SharedPreferencesTokenCachingStrategy";
	private static Session sActiveSession = null;

	private final SharedPreferences mTokenCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState;
	private String mToken;
	private StatusCallback mCallback;

	public interface StatusCallback
	{
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private final Activity mActivity;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	public Session(Context context)
	{
		mTokenCache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mToken = mTokenCache.getString(EXTRA_ACCESS_TOKEN, null);
		mState = mToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public static void setActiveSession(Session session)
	{
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.getState() == SessionState.CREATED_TOKEN_LOADED)
		{
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public void openForRead(OpenRequest request)
	{
		mCallback = request.mCallback;
		if (mState == SessionState.CREATED_TOKEN_LOADED)
		{
			open(mToken);
			return;
		}
		mState = SessionState.OPENING;
		request.mActivity.startActivityForResult(new Intent(ACTION_LOGIN), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mState != SessionState.OPENING)
		{
			return false;
		}
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null)
		{
			mTokenCache.edit().putString(EXTRA_ACCESS_TOKEN, token).commit();
			open(token);
		}
		else
		{
			setState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return true;
	}

	public void closeAndClearTokenInformation()
	{
		mTokenCache.edit().clear().commit();
		mToken = null;
		setState(SessionState.CLOSED);
	}

	public SessionState getState()
	{
		return mState;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken()
	{
		return mToken;
	}

	private void open(String token)
	{
		mToken = token;
		setState(SessionState.OPENED);
	}

	private void setState(final SessionState state)
	{
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.call(Session.this, state, null);
				}
			});
		}
	}
}
