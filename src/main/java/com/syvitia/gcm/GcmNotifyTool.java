/*
 * Registers the device with GCM and reports the registration id, along with locale and device
 * identifiers, to a push server. The instance init stores the activity in a static field, reads
 * the sender and game ids from manifest meta-data, and then starts GCM registration. Every static
 * helper reads s_OpenglActivity, so init must run first. registerNotify and unRegisterNotify build
 * query URLs from URL-encoded values and send them with a blocking GET on the calling thread.
 */
package com.syvitia.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class GcmNotifyTool {
	/**
	 * Shared by all static helpers here and by CommonUtility.putNotification; it stays null until
	 * init runs.
	 */
	public static Activity s_OpenglActivity = null;
	public static String SENDER_ID = "";
	public static String m_regId="";
	public static String m_gameid="";

	private static String TAG = "GcmNotifyTool";

	

	public void init(Activity activity) {

		s_OpenglActivity = activity;
		ApplicationInfo appInfo = null;
		try {
			appInfo = s_OpenglActivity.getPackageManager()
					.getApplicationInfo(
							s_OpenglActivity.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appInfo != null) {
			// Read from meta-data entries in the manifest's application element; a missing key
			// gives null.
			SENDER_ID=appInfo.metaData.getString("com.syvitia.gcm.senderId");
			Log.v(TAG, "SENDER_ID:"+SENDER_ID);
			
			m_gameid=appInfo.metaData.getString("com.syvitia.gcm.gameId");
		}

		pushNotify();
	}

	/**
	 * checkDevice and checkManifest throw when GCM cannot be used, and the catch lets init return
	 * normally. register only sends the request and the id arrives later, so the log right after
	 * it can still show false and an empty id.
	 */
	private static void pushNotify() {
		try {
			GCMRegistrar.checkDevice(s_OpenglActivity);
			GCMRegistrar.checkManifest(s_OpenglActivity);

			 m_regId = GCMRegistrar
					.getRegistrationId(s_OpenglActivity);
			if (m_regId.equals("")) {
				GCMRegistrar.register(s_OpenglActivity, SENDER_ID);
				Log.v(TAG,
						"新设备:" + GCMRegistrar.isRegistered(s_OpenglActivity)
								+ GCMRegistrar.getRegistrationId(s_OpenglActivity));
			} else {
				Log.v(TAG, "Already registered");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getAdvertisingIdInfo blocks and cannot be called on the main thread; any failure leaves the
	 * empty string.
	 */
	public static String getAdId(){
		String adId="";
		try {
			AdvertisingIdClient.Info adInfo= AdvertisingIdClient.getAdvertisingIdInfo(s_OpenglActivity);
			adId=adInfo.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adId;
		
	}

	/**
	 * Returns an empty string when the lookup throws.
	 */
	public static String getAndroidid() {
		String android_id = "";
		try {
			android_id = Settings.Secure.getString(
					s_OpenglActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID); // string
		} catch (Exception e) {
		}
		return android_id;
	}

	/**
	 * An exception, such as a missing permission, leaves the empty string; the platform call may
	 * also return null.
	 */
	public static String getImei() {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) s_OpenglActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (Exception ex) {
		}
		return imei;

	}

	/**
	 * Gives an empty string when there is no connection info or when the call throws.
	 */
	public static String getwifi_address() {
		String wifi_address = "";
		try {
			WifiManager wifi = (WifiManager) s_OpenglActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo _info = wifi.getConnectionInfo();
			if (_info != null) {
				wifi_address = _info.getMacAddress();
			}

		} catch (Exception e) {
		}
		return wifi_address;

	}
	
	/**
	 * Does nothing unless GCM already holds a registration id. Otherwise it gathers the values and
	 * sends one GET on the calling thread.
	 */
	public static void registerNotify(String iggid){
		
		 String regId = GCMRegistrar.getRegistrationId(s_OpenglActivity);
		 if(null!=regId &&""!=regId){
			 
			 Log.v(TAG, " my regid is "+regId);
			
			 String sTimeZone = CommonUtility.getTimeZone();// 时区
			 String sCountry = CommonUtility.getCountry();// 国家
			 
			 String strLanguage = Locale.getDefault().getLanguage();

			 String d_adid = GcmNotifyTool.getAdId();
			 String d_android_id = GcmNotifyTool.getAndroidid();
			 String d_imei = GcmNotifyTool.getImei();
			 String d_serial_id = "";
			 try {
			 d_serial_id = Build.SERIAL;
			 } catch (Exception ex) {
			 }
			 String d_wifi_address = GcmNotifyTool.getwifi_address();

			 Log.v(TAG, "iggid:"+iggid+" gameid:"+m_gameid );
		 // d_type is fixed at 3, and every other value passes through encodeParam.
		 String url="https://push.example/api/register_device.php?"+
				 "iggid="+encodeParam(iggid)+
		 		"&g_id="+encodeParam(m_gameid)+
		 		"&d_type=3"+
		 		"&d_regid="+encodeParam(regId)+
		 		"&tz_timezone="+encodeParam(sTimeZone)+
		 		"&d_country="+encodeParam(sCountry)+
				"&d_language="+encodeParam(strLanguage)+
				"&d_adid="+encodeParam(d_adid)+
				"&d_android_id="+encodeParam(d_android_id)+
				"&d_imei="+encodeParam(d_imei)+
				"&d_serial_id="+encodeParam(d_serial_id)+
				"&d_wifi_address="+encodeParam(d_wifi_address);
		
		 Log.v("registerNotify", "url is "+url);
		 httpGet(url);
		 }
		 
	}
	
	/**
	 * Sends the same user id and current registration id to the removal endpoint with a blocking
	 * GET.
	 */
	public static void unRegisterNotify(String iggid){
		Log.v(TAG, "iggid:"+iggid );
		
	String url="http://push.example/api/unregister_device.php?iggid="+encodeParam(iggid)+"&d_regid="+encodeParam(GCMRegistrar.getRegistrationId(s_OpenglActivity));
	Log.v("unRegisterNotify", "url is "+url);
	httpGet(url);
	}
	
	
	/**
	 * String.valueOf turns null into the text "null", so a missing value is sent as that word;
	 * spaces become "+", e.g. "a b&c" gives "a+b%26c".
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The body is logged only for status 200, and other statuses are ignored. Exceptions other
	 * than ClientProtocolException and IOException propagate, and finally always shuts down this
	 * call's connection manager.
	 */
	private static void httpGet(String url){
		

		HttpClient client=new DefaultHttpClient();

		HttpGet getUrl=new HttpGet(url);

		try {
			HttpResponse response = client.execute(getUrl);

			if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					String responseBody = EntityUtils.toString(entity);
					Log.e(TAG, "httpGet is "+responseBody);
			} 


		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace(); 		
		} finally {
			client.getConnectionManager().shutdown();
		}



	}


}
