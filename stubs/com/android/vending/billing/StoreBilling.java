package com.android.vending.billing;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the app store's billing service, which cannot be reached here: every purchase is
 * answered unpaid (the user cancelled) unless a test's own call set it to pay. A paid answer holds
 * the purchase data (JSON naming the item and payload) and a signature over it.
 */
public final class StoreBilling
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	private static volatile boolean sPays = false;

	public static void setPays(boolean pays)
	{
		sPays = pays;
	}

	public static Answer buy(Context context, String itemId, String payload)
	{
		if (!sPays)
		{
			return new Answer(RESULT_USER_CANCELED, null, null);
		}
		try
		{
			String data = new JSONObject().put("packageName", context.getPackageName())
					.put("productId", itemId).put("developerPayload", payload)
					.put("purchaseToken", UUID.randomUUID().toString()).toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
			return new Answer(RESULT_OK, data, Base64.encodeToString(digest, Base64.NO_WRAP));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static final class Answer
	{
		public final int code;
		public final String purchaseData;
		public final String signature;

		Answer(int code, String purchaseData, String signature)
		{
			this.code = code;
			this.purchaseData = purchaseData;
			this.signature = signature;
		}
	}
}
