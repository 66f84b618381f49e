package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the GCM client library and Google's push server, which cannot be reached here:
 * register makes a registration id, keeps it in the app's preferences and sends the registration
 * intent to the app's GCMIntentService, as the server's answer would.
 */
public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.google.android.gcm";
	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		if (android.os.Build.VERSION.SDK_INT < 8)
		{
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/** The app must declare the service that receives the registration: its GCMIntentService. */
	public static void checkManifest(Context context)
	{
		try
		{
			context.getPackageManager().getServiceInfo(serviceOf(context), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("No service " + serviceOf(context).getClassName() + " in the manifest");
		}
	}

	/** The registration id, or "" while the device is not registered. */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(EXTRA_REGISTRATION_ID, "");
	}

	public static boolean isRegistered(Context context)
	{
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		return prefs(context).getBoolean("onServer", false);
	}

	public static void register(Context context, String... senderIds)
	{
		String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
		Log.i(TAG, "registered for senders " + java.util.Arrays.toString(senderIds) + ": " + regId);
		Intent intent = new Intent(ACTION_REGISTRATION).setComponent(serviceOf(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static ComponentName serviceOf(Context context)
	{
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
