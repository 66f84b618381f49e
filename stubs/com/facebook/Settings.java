package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK 3 settings: the install ping, which cannot reach Facebook here,
 * is logged under the tag "FacebookSettings".
 */
public final class Settings
{
	public static void publishInstallAsync(Context context, String applicationId)
	{
		Log.i("FacebookSettings", "install ping for app " + applicationId + " from " + context.getPackageName());
	}
}
