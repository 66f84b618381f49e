/*
 * Share dialog that can present only when the Facebook app is installed; presenting sends it the
 * link and name.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK 3 share dialog: presentable only when the Facebook app is
 * installed; presenting starts its share activity with the link and name.
 */
public class FacebookDialog
{
	private static final String FACEBOOK_APP = "com.facebook.katana";

	private final Activity mActivity;
	private final Intent mIntent;

	private FacebookDialog(Activity activity, Intent intent)
	{
		mActivity = activity;
		mIntent = intent;
	}

	public void present()
	{
		mActivity.startActivity(mIntent);
	}

	public static class ShareDialogBuilder
	{
		private final Activity mActivity;
		private String mLink;
		private String mName;

		public ShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		public ShareDialogBuilder setLink(String link)
		{
			mLink = link;
			return this;
		}

		public ShareDialogBuilder setName(String name)
		{
			mName = name;
			return this;
		}

		public boolean canPresent()
		{
			try
			{
				mActivity.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
				return true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}

		public FacebookDialog build()
		{
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP);
			intent.putExtra("link", mLink);
			intent.putExtra("name", mName);
			return new FacebookDialog(mActivity, intent);
		}
	}
}
