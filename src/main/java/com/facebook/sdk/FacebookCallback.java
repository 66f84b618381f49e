/*
 * Callbacks through which the Facebook helper reports session status changes, the fetched user,
 * request recipients with the request id, and the friend list as JSON.
 */
package com.facebook.sdk;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Vector;

public interface FacebookCallback
{

	public void SessionStatusCallback(Session session,
			SessionState state, Exception exception);
	public void graphUserCallback(GraphUser user, Response response);
	public void sendRuquestCallback(Vector<String> vectString,String strId);
	public void getFriendListCallback(String strResult);
}
