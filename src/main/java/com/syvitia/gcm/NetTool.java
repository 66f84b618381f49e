package com.syvitia.gcm;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetTool {

	/**
	 * A blocking GET; returns the response body as text, whatever the status. Callers catch the
	 * exceptions.
	 */
	public static String executeHttpGet(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return EntityUtils.toString(response.getEntity());
	}
}
