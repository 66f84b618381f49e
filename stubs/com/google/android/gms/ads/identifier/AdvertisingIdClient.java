package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id: one id per device, made on first use and kept
 * in the app's preferences.
 */
public class AdvertisingIdClient
{
	public static synchronized Info getAdvertisingIdInfo(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
		String id = prefs.getString("adid", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adid", id).commit();
		}
		return new Info(id);
	}

	public static final class Info
	{
		private final String mId;

		Info(String id)
		{
			mId = id;
		}

		public String getId()
		{
			return mId;
		}
	}
}
