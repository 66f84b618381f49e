package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdX ad tracking library, whose server cannot be reached here: logs each connect,
 * event and finalize under the tag "AdX". The install referral is known only when a test's or a
 * run's own call gives it (setInstallReferral), as the store's install broadcast would.
 */
public class AdXConnect
{
	public static int LOGLEVEL = 0;
	private static final String TAG = "AdX";
	private static AdXConnect sInstance = null;
	private static String sReferral = null;

	public static void setInstallReferral(String referral)
	{
		sReferral = referral;
	}

	public static AdXConnect getAdXConnectInstance(Context context, boolean update, int logLevel)
	{
		if (sInstance == null)
		{
			sInstance = new AdXConnect();
		}
		Log.i(TAG, "connect " + context.getPackageName() + " update=" + update);
		return sInstance;
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency)
	{
		Log.i(TAG, "event " + event + " data=" + data + " currency=" + currency);
	}

	public static String getAdXReferral(Context context, int timeout)
	{
		return sReferral;
	}

	@Override
	public void finalize()
	{
		Log.i(TAG, "finalize");
	}
}
