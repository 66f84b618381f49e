package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3 web dialog, whose page cannot be loaded here: a dialog titled
 * with its action. The user's answer (complete) is handed to its listener; closing it is a cancel.
 */
public class WebDialog extends Dialog
{
	private final Bundle mParams;
	private final OnCompleteListener mListener;

	public interface OnCompleteListener
	{
		public void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, String action, Bundle params, OnCompleteListener listener)
	{
		super(context);
		mParams = params;
		mListener = listener;
		setTitle(action);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mListener.onComplete(null, new FacebookOperationCanceledException("cancelled"));
			}
		});
	}

	/** What the dialog's page was asked with. */
	public Bundle getParams()
	{
		return mParams;
	}

	/** The user's answer: closes the dialog and hands the values to the listener. */
	public void complete(Bundle values)
	{
		dismiss();
		mListener.onComplete(values, null);
	}

	public static class Builder
	{
		private final Context mContext;
		private final String mAction;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		public Builder(Context context, Session session, String action, Bundle params)
		{
			mContext = context;
			mAction = action;
			mParams = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mAction, mParams, mListener);
		}
	}
}
