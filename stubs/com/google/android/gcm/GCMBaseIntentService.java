/*
 * Routes registration and receive intents to the app service's overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's intent service: hands the registration, unregistration,
 * error and message intents to the methods that the app's service overrides.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	/**
	 * The sender IDs are ignored here; the GCM library keeps them for retries.
	 */
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()))
		{
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null)
			{
				onRegistered(context, regId);
			}
			else if (intent.getStringExtra("unregistered") != null)
			{
				onUnregistered(context, intent.getStringExtra("unregistered"));
			}
			else
			{
				onError(context, intent.getStringExtra("error"));
			}
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction()))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
			{
				onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
			}
			else
			{
				onMessage(context, intent);
			}
		}
	}
}
