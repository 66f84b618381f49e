/*
 * Wraps the Facebook session for one activity. A first call to getFacebookToolInstance stores the
 * activity and callback in static fields and sets up the active session, which every other method
 * then reads. Login, logout and session changes all pass through one shared status callback. It
 * forwards each change to the registered FacebookCallback, except the close caused by Logout,
 * which it reports to the native side instead. The user and friend list requests run
 * asynchronously and hand their results to the same callback. Game invitations fetch the friend
 * list, drop filtered ids and open a full-screen request dialog whose recipients come back through
 * sendRuquestCallback.
 */
package com.facebook.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

import org.syvitia.hero.HeroNativeHelp;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookTool
{
private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
//static
private static FacebookTool mfacebookTool = null;
/**
 * Shared by every instance and set only on the first getFacebookToolInstance call; dialogs,
 * session requests and install publishing all use it.
 */
private static volatile Activity mstaticContext = null;
private static FacebookCallback mfacebookCallback = null;
/**
 * Filled by getFacebookUserInfo from the fetched user and read through getStrUserId; it stays
 * empty until a user request returns a user.
 */
private static String mStrUserId = "";

private Session.StatusCallback mstatusCallback = new SessionStatusCallback();
private boolean mIsBind = false;
/**
 * Set by Logout just before closing the session, so that SessionStatusCallback treats the next
 * status change as the logout result instead of forwarding it.
 */
private boolean mIsLoginOut = false;

/**
 * Must run before the other methods, since they read the static activity, callback and active
 * session set here. Later calls keep the first activity and callback. Returns true only when the
 * active session's state is CREATED_TOKEN_LOADED, and a newly created session in that state is
 * also opened for reading.
 */
public boolean getFacebookToolInstance(Activity context,FacebookCallback facebookCallback)
{
	boolean bIsLogIned = true;
	if (mfacebookTool == null)
	{
		mstaticContext = context;
		mfacebookTool = new FacebookTool();
		mfacebookCallback = facebookCallback;
	}
	Session session = Session.getActiveSession();

	if (session == null)
	{
		session = new Session(mstaticContext);
		Session.setActiveSession(session);
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		{
			session.openForRead(new Session.OpenRequest(
					mstaticContext).setCallback(mstatusCallback));
		}
		else
		{
			bIsLogIned = false;
		}
	}
	else
	{
		if (!session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		{
			bIsLogIned = false;
		}
	}
	return bIsLogIned;
}

public String GetAccessKey()
{
	Session session = Session.getActiveSession(); // get active facebook
	// session
	if (session != null)
	{
		return session.getAccessToken(); // get facebook access token
	}
	else
	{
		return "";
	}
}

public boolean isBindLogin()
{
	return mIsBind;
}
public String getStrUserId()
{
	return mStrUserId;
}

/**
 * Relies on the active session set up by getFacebookToolInstance. A session that is neither opened
 * nor closed is opened in place; otherwise openActiveSession builds a new one and may show the
 * login UI. Either way the result arrives in SessionStatusCallback, which forwards it because
 * mIsLoginOut is cleared here.
 */
public void loginFacebook(boolean bFlag)
{
	mIsLoginOut = false;
	mIsBind = bFlag;
	Session session = Session.getActiveSession();
	if (!session.isOpened() && !session.isClosed())
	{
		session.openForRead(new Session.OpenRequest(
				mstaticContext).setCallback(mstatusCallback));
	}
	else
	{
		Session.openActiveSession(mstaticContext, true, mstatusCallback);
	}
}
/**
 * The native logout notification is sent at once when the session is not open; for an open session
 * SessionStatusCallback sends it later, once the close has happened.
 */
public void Logout()
{
	Session session = Session.getActiveSession();
	if (!session.isClosed())
	{
		if (!session.isOpened())
		{
			HeroNativeHelp.nativeLoginOutReturn();
		}
		else
		{
			mIsLoginOut = true;
			session.closeAndClearTokenInformation();
		}
	}
	else
	{
		HeroNativeHelp.nativeLoginOutReturn();
	}
}
public void getFacebookUserInfo()
{
	// 获取GraphUser对象
	if ((Session.getActiveSession() != null)
			&& Session.getActiveSession().isOpened())
	{
		Request request = Request.newMeRequest(Session
				.getActiveSession(), new Request.GraphUserCallback()
		{
			@Override
			public void onCompleted(GraphUser me, Response response)
			{
				// Drops the result if the active session was replaced while the request was in
				// flight.
				if (response.getRequest().getSession() == Session
						.getActiveSession())
				{
					if (mfacebookCallback != null)
					{
						if (me != null)
						{
							// Cached for getStrUserId before the callback runs.
							mStrUserId = me.getId();
						}
						mfacebookCallback.graphUserCallback(me, response);
					}
				}
			}
		});
		request.executeAsync();
	}
}
public void getfriends()
{
	if ((Session.getActiveSession() != null)
			&& Session.getActiveSession().isOpened())
	{
		Request request = new Request(Session.getActiveSession(),
				"me/friends", null, HttpMethod.GET, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				// No callback is made when the response has no graph object or the result lacks a
				// data array.
				GraphObject graphObject = response.getGraphObject();
				if (graphObject == null)
				{
					return;
				}
				JSONObject json = graphObject.getInnerJSONObject();
				if (mfacebookCallback != null)
				{
					JSONArray object = json.optJSONArray("data");
					if (object != null)
					{
						mfacebookCallback.getFriendListCallback(object
								.toString());
					}
				}
			}
		});
		request.executeAsync();
	}
}
public void shareGameApp(String link,String name)
{
	FacebookDialog.ShareDialogBuilder builder =new FacebookDialog.ShareDialogBuilder(mstaticContext)
	.setLink(link)
	.setName(name);
    // The share dialog is shown only when canPresent allows it; otherwise the call does nothing.
    if (builder.canPresent()) 
    {
        builder.build().present();
    }
}

//发送游戏邀请,可过滤好友和发消息
public void sendFilteredChallenge(Vector<String> vectFilterFriends,String strMsg)
{
	final Session session = Session.getActiveSession();
	// Fetch the friend list, then invite every friend not in the filter list
	Request facebookFriendsWithAndroidRequest = Request.newGraphPathRequest(
			session, "me/friends", new Request.Callback()
			{
				@Override
				public void onCompleted(Response response)
				{
					FacebookRequestError error = response.getError();
					if (error == null)
					{
						// Ignores results that belong to a session that is no longer active.
						if (session == Session.getActiveSession()
								&& response != null)
						{
							JSONArray dataArray = (JSONArray) response
									.getGraphObject().getProperty("data");
							// Next, we iterate over this JSONArray of
							// results
							if (dataArray.length() > 0)
							{
								ArrayList<String> filteredFriendIDs = new ArrayList<String>();
								for (int i = 0; i < dataArray.length(); i++)
								{
									JSONObject currentUser = dataArray
											.optJSONObject(i);
									if (currentUser == null)
									{
										continue;
									}

									String strId = currentUser
											.optString("id");
									boolean bFlag = false;
									// Ids are compared case-insensitively. For friends 1, 2 and 3
									// with filter list [2], ids 1 and 3 remain and become the
									// suggestions string "1,3".
									for (int j = 0; j < vectFilterFriends
											.size(); j++)
									{
										if (strId
												.equalsIgnoreCase(vectFilterFriends
														.get(j)))
										{
											bFlag = true;
											break;
										}
									}
									if (!bFlag)
									{
										filteredFriendIDs.add(currentUser
												.optString("id"));
									}
								}
								Bundle params = new Bundle();
								params.putString("message", strMsg);
								params.putString("suggestions", TextUtils
										.join(",", filteredFriendIDs
												.toArray(new String[filteredFriendIDs.size()])));
								showDialogWithoutNotificationBar(
										"apprequests", params);

							}
						}
					}
				}
			});
	Bundle extraParamsBundle = new Bundle();
	// Limits the returned friend fields to name and devices.
	extraParamsBundle.putString("fields", "name,devices");
	facebookFriendsWithAndroidRequest.setParameters(extraParamsBundle);
	Request.executeBatchAsync(facebookFriendsWithAndroidRequest);
}

public void facebookResume()
{

}

/**
 * Must be forwarded from the activity's onActivityResult so the session can finish a login started
 * by loginFacebook.
 */
public void activityResult(int requestCode, int resultCode, Intent data)
{
	Session.getActiveSession().onActivityResult(mstaticContext, requestCode,
			resultCode, data);
}

/**
 * Callback shared by every open call here; it does nothing when no FacebookCallback is registered.
 */
private class SessionStatusCallback implements Session.StatusCallback
{
	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		if (mfacebookCallback != null)
		{
			if (mIsLoginOut)
			{
				// Consumes only the one status change that follows Logout. The flag is cleared
				// even if the session is not yet closed, so later changes are forwarded again.
				mIsLoginOut = false;
				if (session.isClosed())
				{
					HeroNativeHelp.nativeLoginOutReturn();
				}
			}
			else
			{
				mfacebookCallback.SessionStatusCallback(session, state, exception);
			}

		}
	}
}

public void publishInstallAsync()
{
	Settings.publishInstallAsync(mstaticContext.getApplicationContext(),FACEBOOK_APPID);
}
/**
 * Builds a web dialog for the given action on the active session and shows it with its window
 * flagged full-screen, a flag set before show.
 */
private void showDialogWithoutNotificationBar(String action, Bundle params)
{
	WebDialog dialog = (new WebDialog.Builder(mstaticContext,
			Session.getActiveSession(), action, params)).setOnCompleteListener(
			new WebDialog.OnCompleteListener()
			{
				@Override
				public void onComplete(Bundle values, FacebookException error)
				{
					// A cancelled dialog is handled like a successful one; in both cases results
					// are reported only when the dialog returned values.
					if ((error == null)
							|| (error instanceof FacebookOperationCanceledException))
					{
						if (values != null)
						{
							String strRequestId = (String) values
									.getCharSequence("request");
							Vector<String> vectString = new Vector<String>();
							// Recipients come back under keys to[0], to[1] and so on. Only the
							// first 200 indices are scanned and missing or empty entries are
							// skipped, so to[0]="a" with to[2]="b" yields [a, b].
							for (int i = 0; i < 200; i++)
							{
								String strKey = "to[" + i + "]";
								String strValue = values.getString(strKey);
								if (strValue != null
										&& !strValue.equalsIgnoreCase(""))
								{
									vectString.add(strValue);
								}
							}
							mfacebookCallback.sendRuquestCallback(vectString,
									strRequestId);
						}
					}
				}
			}).build();
	Window dialog_window = dialog.getWindow();
	dialog_window
			.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	dialog.show();
}

/**
 * Computes the SHA digest of each signing certificate of the named package and logs it
 * Base64-encoded.
 */
public static void createKey(Activity activity)
{
	 try {
	        PackageInfo info = activity.getPackageManager().getPackageInfo("com.syvitia.android.kingdomscharge_beta",PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) 
	        {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            final String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	            Log.v("facebook", "hash key: " + sign);
	        }
	    } 
	    catch (Exception e) 
	    {
	    	
	    }
}
}
