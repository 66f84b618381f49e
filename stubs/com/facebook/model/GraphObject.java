package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 graph object: a JSON object of the graph.
 */
public class GraphObject
{
	private final JSONObject mJson;

	public GraphObject(JSONObject json)
	{
		mJson = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return mJson;
	}

	public Object getProperty(String propertyName)
	{
		return mJson.opt(propertyName);
	}
}
