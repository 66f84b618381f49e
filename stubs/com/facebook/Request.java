package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 graph request; Facebook's graph cannot be reached here. An open
 * session's request for a path is answered later, on the main looper, from a small graph that only
 * a test's or a run's own call fills (putGraph); any other request gets a FacebookRequestError.
 */
public class Request
{
	private static final Map<String, JSONObject> GRAPH = new ConcurrentHashMap<String, JSONObject>();

	private final Session mSession;
	private final String mGraphPath;
	private final Callback mCallback;
	private Bundle mParameters;

	public interface Callback
	{
		public void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		public void onCompleted(GraphUser user, Response response);
	}

	/** Sets what the graph answers for graphPath ("me", "me/friends"). */
	public static void putGraph(String graphPath, JSONObject answer)
	{
		GRAPH.put(graphPath, answer);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback)
	{
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public static void executeBatchAsync(Request... requests)
	{
		for (Request request : requests)
		{
			request.executeAsync();
		}
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	public Session getSession()
	{
		return mSession;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject answer = GRAPH.get(mGraphPath);
				Response response;
				if (mSession == null || !mSession.isOpened() || answer == null)
				{
					response = new Response(Request.this, null, new FacebookRequestError("no answer for " + mGraphPath));
				}
				else
				{
					response = new Response(Request.this, new GraphObject(answer), null);
				}
				if (mCallback != null)
				{
					mCallback.onCompleted(response);
				}
			}
		});
	}
}
