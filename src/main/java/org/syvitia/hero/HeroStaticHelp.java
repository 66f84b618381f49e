/*
 * Bridges the game's native layer to the Android activity `Hero`, exposing device information,
 * storage paths, dialogs, intents, Facebook login, billing and payment verification through mostly
 * static methods. Every static method reads the shared `s_instance`, so `init` (or `initAdx`) must
 * run before any of them. Login and cancel results are handed back to native code on the GL thread
 * through `mGLSurfaceView.queueEvent`, while UI work is posted with `runOnUiThread`.
 * `verifyPayment` posts a form built from the values stored by `setVerifyURL`, `setUserID` and
 * `setServerID`, so those setters are expected to run before a purchase is verified.
 */
package org.syvitia.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.sdk.FacebookTool;
import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.android.kingdomscharge_beta.R;
import com.syvitia.gcm.NetTool;
import com.syvitia.gcm.RegisterNotifyTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.syvitia.billing.BillingManager;
import org.syvitia.hero.util.AdxTool;
import org.json.JSONObject;

public class HeroStaticHelp {
	/**
	 * Created lazily by `bindFacebook`, `changeFacebookLogin`, `loginOut` or `initlogin`; the
	 * other Facebook methods do nothing while it is still null.
	 */
	static private FacebookTool s_mFaceBookTool = null;
	/**
	 * Set by `init` and handed out by `getJavaActivity`, so the instance-only methods such as
	 * `displayWebView` can be reached from a static context.
	 */
	static private HeroStaticHelp s_ZergStaticHelp;
	/**
	 * Name of the private preferences file in which `getUDID` caches the identifier it finds under
	 * the key `DeviceId`.
	 */
	private static final String PREFS_NAME = "MyPrefsFile";	
	private static HeroHelp mZergHelp = new HeroHelp();
	private static Hero s_instance;
	private static String muserID;
	/**
	 * `muserID` and `mserverId` are sent as `u_id` and `server_id` in `verifyPayment`; both stay
	 * null until their setters run.
	 */
	private static String mserverId;
	
	/**
	 * Endpoint that `verifyPayment` posts to; it is null until `setVerifyURL` is called.
	 */
	private static String mverifyURL;
	
	/**
	 * Must be called before any static method, since they all dereference `s_instance`. A
	 * `NameNotFoundException` from `HeroHelp.init` is only printed, and the activity and helper
	 * references stay set.
	 */
	public void init(Hero instance){
		s_instance = instance;
		s_ZergStaticHelp = this;
		
		try {
			mZergHelp.init(s_instance);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static String getMverifyURL() {
		return mverifyURL;
	}

	public static String getMuserID() {
		return muserID;
	}
	
	public static String getMserverId() {
		return mserverId;
	}

	/**
	 * Sets only the activity reference; `s_ZergStaticHelp` and `mZergHelp` are left untouched.
	 */
	public void initAdx(Hero instance){
		s_instance = instance;		
	}
	
	/**
	 * Looks for an identifier in this order: the cached preference, the Wi-Fi MAC address, the
	 * telephony device id, then `ANDROID_ID`. The first non-null value found is written back to
	 * preferences, so later calls return at the first check.
	 */
	public static String getUDID(){
		String str = null;
		
		SharedPreferences settings = s_instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(settings != null){
			str = settings.getString("DeviceId", null);
			if(str != null)
				return str;
		}
		
		TelephonyManager tm  = (TelephonyManager)s_instance.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager)s_instance.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		str = info.getMacAddress();
		if(str == null){
			// Only when Wi-Fi is off: it is switched on, and the MAC is polled up to 10 times, 500
			// ms apart. This can block the calling thread for about 5 seconds. If Wi-Fi is already
			// on and the MAC is null, no polling happens.
			if( !wifi.isWifiEnabled() )    {
	        	  wifi.setWifiEnabled(true);
		        for(int i=0; i<10; i++){
		        	WifiInfo _info = wifi.getConnectionInfo();
		        	str = _info.getMacAddress();
		        	if(str!=null)break;
		        	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
	        }
		}
		
		if(str == null){
			str = tm.getDeviceId();
			if(str == null){
				// Last fallback. If this is also null, control reaches the final block and null is
				// returned.
				str = Secure.getString(s_instance.getContentResolver(),Secure.ANDROID_ID);
				if(str != null){
					Editor editor = settings.edit();
					if(editor!=null){
						editor.putString("DeviceId", str);
						editor.commit();
					}
					return str;
				}
			}
			else{
				Editor editor = settings.edit();
				if(editor!=null){
					editor.putString("DeviceId", str);
					editor.commit();
				}
				return str;
			}
		}
		{
			Editor editor = settings.edit();
			if(editor!=null){
				editor.putString("DeviceId", str);
				editor.commit();
			}
		}
		return str;
	
	}
	
	/**
	 * Returns the numeric version code, or 0 when the package lookup fails.
	 */
	public static int getCurrentVersion(){
		int currentVersion = 0;  
		try {  
			PackageInfo info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);  
			currentVersion = info.versionCode;  
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}	
		return currentVersion;
	}
	
	/**
	 * Returns the version name, or an empty string when the lookup fails.
	 */
	public static String getVersion(){
		String str = "";  
		try {  
			PackageInfo info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);  
			str = info.versionName;  
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}
		return str;
	}
	
	public static boolean getSdCardStatus(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Free space in whole megabytes: available blocks × block size, divided by 1024 twice. For
	 * example, 250000 blocks × 4096 bytes = 1,024,000,000 bytes, which gives 976. The product is a
	 * long, so it does not overflow before the cast. Returns 0 when external storage is not
	 * mounted.
	 */
	public static int getFreeSpace(){
		int freeSpaceInMB = 0;
		if( getSdCardStatus() ){
			File sdcardDir = Environment.getExternalStorageDirectory(); 
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();  
			long availCount = sf.getAvailableBlocks(); 
			freeSpaceInMB = (int)(availCount*blockSize/1024/1024); 
		}
		return freeSpaceInMB;
	}
	
	/**
	 * Returns the internal files directory when external storage is not mounted. Otherwise it
	 * returns the app's external files directory, or a path built from the Cocos2d-x package name
	 * when that directory is null.
	 */
	public static String getGetDocumentPath(){
		String path = "";
		if( !getSdCardStatus() ){
			File f = s_instance.getFilesDir(); 
			String str = f.getPath();
			return str;
		}
		else{
			File externalDir = s_instance.getExternalFilesDir(null);
			if(externalDir == null){
				String strPack = Cocos2dxHelper.getCocos2dxPackageName();
				path = Environment.getExternalStorageDirectory() + "/Android/data/" + strPack + "/files";
			}
			else{
				path = externalDir.getAbsolutePath();
			}
		}		
		return path;
	}
	
	/**
	 * Only finishes the activity; `exitApp` kills the process instead.
	 */
	public static void cleanAndExit(){
		if( s_instance != null ){
			s_instance.finish();
		}
	}
	
	public static String getDeviceInfo(){
		return mZergHelp.getDevice();
	}
	
	/**
	 * Returns true whether or not a dialog was shown. Only the positive button calls
	 * `nativeExitApp`.
	 */
	public static boolean showQuitDialog(){
		if( s_instance != null ){
			Dialog dialog = new AlertDialog.Builder(s_instance)
			.setTitle( s_instance.getString(R.string.app_name))
			.setMessage(s_instance.getString(R.string.exit_game))
			.setPositiveButton( s_instance.getString(R.string.Ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					HeroNativeHelp.nativeExitApp();
				}
			})
			.setNegativeButton( s_instance.getString(R.string.Cancel), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			dialog.show();
		}
		
		return true;
	}
	
	public static void doUpdateAppFromMarket() {    
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Cocos2dxHelper.sPackageName));
		Log.v("test", "market://details?id=" + Cocos2dxHelper.sPackageName);
		// Needed so the market activity can start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		s_instance.startActivity(intent);
	}
	
	/**
	 * If parsing fails or no app can handle the URL, the exception is swallowed and nothing
	 * happens.
	 */
	public static void openOutWebView(String strUrl){
		try{
			Intent it = new Intent(Intent.ACTION_VIEW); 
			it.setData(Uri.parse(strUrl)); 
			s_instance.startActivity(it); 				
		} catch( Exception e ){
			
		}
	}
	
	/**
	 * The text goes in as the subject; no body extra is set.
	 */
	public static void sendMail(String strToMail, String strContext) {  
		String[] receiverString = new String[]{strToMail};
		
		Intent intent=new Intent(Intent.ACTION_SEND);  
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, receiverString);  
		intent.putExtra(Intent.EXTRA_SUBJECT, strContext);
		s_instance.startActivity(intent);  
	}  
	
	public static void showWebview(final String strUrl){
		Log.v("test","android showWebview");  
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if(strUrl.indexOf("market://")==-1){
						Intent i=new Intent(s_instance,WebViewActivity.class);  
						i.putExtra("URL",strUrl);
						i.putExtra("showDialog",false);
						s_instance.startActivityForResult(i,0);
					}
					else{
						Uri uri = Uri.parse(strUrl + s_instance.getApplicationInfo().packageName);  
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);  					
						s_instance.startActivity(intent);
					}
									
				} catch( Exception e ){
					
				}				
			}
		});
	}
	
	public static void setVerifyURL(String url){
		mverifyURL = url;
	}
	
	/**
	 * Besides storing the id, initializes `BillingManager` with it and starts an `AdxTool`
	 * runnable on a new thread. Each call starts another thread.
	 */
	public static void setUserID(String userID){
		muserID = userID;
		BillingManager.getInstance().init(s_instance, userID);
		Thread adxThread = new Thread(new AdxTool.AdxRunnable(s_instance));
		adxThread.start();
	}
	
	public static void setServerID(String serverId){
		mserverId = serverId;
	}

	/**
	 * Kills this process at once, so activity lifecycle callbacks do not run.
	 */
	public static void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Returns an empty string if the UTF-8 encoding is unavailable.
	 */
	public static String uRLEncoderencode(final String strText){
		String strUrl = "";
		try {
			strUrl = URLEncoder.encode(strText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strUrl;
	}
	
	/**
	 * Posted to the UI thread; does nothing if the Facebook tool has not been created yet.
	 */
	public static void getfriends(){
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( s_mFaceBookTool != null ){
					s_mFaceBookTool.getfriends();
				}	
			}
		});   
	}
	
	/**
	 * The request runs on a thread of its own. Any exception is dropped without a log.
	 */
	public static void httpGet(final String strUrl){
		new Thread(new Runnable() {
			@Override
			public void run() {
			try{
				NetTool.executeHttpGet(strUrl);
				// Logged only after the request returns without an exception.
				Log.v("test", strUrl);
			}catch( Exception e ){
				
			}
		}
	}).start();
}	
	/**
	 * Returns the helper instance registered by `init`, not the activity, or null if `init` has
	 * not run.
	 */
	public static Object getJavaActivity(){
		return s_ZergStaticHelp;
	}
	 
	//初始化WebView  
	public void displayWebView(int x, int y, int width, int height){
		// This method and the view methods below are instance methods that forward their arguments
		// unchanged to the same-named methods on `Hero`.
		s_instance.displayWebView(x, y, width, height);
	}
	
	//加载URL  
	public void updateURL(String url){
		s_instance.updateURL(url);
	}
	
	//销毁WebView  
	public void removeWebView(){
		s_instance.removeWebView();
	}
	
	//初始化LoadView  
	public void displayLoadView(int nType, int x, int y, int width, int height)
	{
		s_instance.displayLoadView(nType, x, y, width, height);
	}
	
	//销毁LoadView  
	public void removeLoadView()
	{
		s_instance.removeLoadView();
	}
	
//初始化LoadTextView  
	public void displayLoadTextView(int nType, int x, int y, int width, int height)
	{
		s_instance.displayLoadTextView(nType, x, y, width, height);
	}
	
	public void removeLoadTextView()
	{
		s_instance.removeLoadTextView();
	}
	
	/**
	 * Runs on the UI thread. Login with the flag `true` starts only when `getFacebookToolInstance`
	 * returns false; `changeFacebookLogin` always logs in with `false`.
	 */
	public static void bindFacebook(){     
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				if( s_mFaceBookTool == null ){
					s_mFaceBookTool = new FacebookTool();	
				}
				boolean bFlag = s_mFaceBookTool.getFacebookToolInstance(s_instance, s_instance);
				if(!bFlag)
					s_mFaceBookTool.loginFacebook(true);
			}
		});   
	}
	
	public static void changeFacebookLogin(){     
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( s_mFaceBookTool == null ){
					s_mFaceBookTool = new FacebookTool();	
				}
				s_mFaceBookTool.loginFacebook(false);
			}
		});   
	}

	public static void loginOut(){     
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( s_mFaceBookTool == null ){
					s_mFaceBookTool = new FacebookTool();	
				}
				s_mFaceBookTool.Logout();
			}
		});   
	}
		
	/**
	 * Unlike the other login methods, this runs on the calling thread. A false result reports an
	 * empty key to native code at once; otherwise native code is told to wait, through the GL
	 * thread.
	 */
	public static void initlogin(){
		if( s_mFaceBookTool == null ){
			s_mFaceBookTool = new FacebookTool();	
		}
		boolean bFlag = s_mFaceBookTool.getFacebookToolInstance(s_instance, s_instance);
		if( !bFlag ){
			HeroNativeHelp.nativeLoginReturn("");
		}
		else{
			s_instance.mGLSurfaceView.queueEvent(new Runnable(){
				@Override
				public void run() {
					 HeroNativeHelp.nativeFackRequestWait();
				}
			});
		}
	}
	
	/**
	 * Sends the access key to `bindFackbookCallBack` when `isBindLogin` is true, and to
	 * `nativeLoginReturn` otherwise. The key is read when the GL runnable runs, not when it is
	 * queued; `strKey` itself is unused.
	 */
	public void fackBookLoginReturn(String strKey)
	{
		 if( s_mFaceBookTool != null ){
			 if(s_mFaceBookTool.isBindLogin()){
				s_instance.mGLSurfaceView.queueEvent(new Runnable(){
					@Override
					public void run() {
						 HeroNativeHelp.bindFackbookCallBack(s_mFaceBookTool.GetAccessKey());
					}
				 });
			 }
			 else{
				s_instance.mGLSurfaceView.queueEvent(new Runnable(){
					@Override
					public void run() {
						 HeroNativeHelp.nativeLoginReturn(s_mFaceBookTool.GetAccessKey());
					}
				 });
			 }
		}
	}
	
	public void getFacebookUserInfo(){
		if( s_mFaceBookTool != null){
			s_mFaceBookTool.getFacebookUserInfo();
		}
	}
	
	public void publishInstallAsync()
    {
    	if( s_mFaceBookTool != null ){
    		s_mFaceBookTool.publishInstallAsync();
    	}
    }
	
	//监听facebook登陆结果
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if( s_mFaceBookTool != null ){
			 s_mFaceBookTool.activityResult(requestCode, resultCode, data);
			 if(resultCode == Activity.RESULT_CANCELED){
				 s_instance.mGLSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						 HeroNativeHelp.nativeEixtLoginView();
					}	
				 });
			 }
		 }
	 }
	 
	 /**
	  * Returns an empty string until the Facebook tool exists.
	  */
	 public static String getFacebookUserId(){
		 return(s_mFaceBookTool!=null?s_mFaceBookTool.getStrUserId():"");
	 }

	/**
	 * Blocking network call on the caller's thread, which also calls `getUDID` and its possible
	 * Wi-Fi polling. It returns the server's `code` only when it is 0, 1 or 2. A non-200 status,
	 * an empty entity, any other code and any exception all give -1. For example, `{"code":"1"}`
	 * gives 1 and `{"code":"3"}` gives -1.
	 */
	public static int verifyPayment(String signedData, String signature)
	{
		int ret;
		try {
			PackageInfo packageInfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);  
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(mverifyURL);
			Log.d("v3", "mverifyURL: " + mverifyURL);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("signed_data", signedData));
			params.add(new BasicNameValuePair("signature", signature));
			params.add(new BasicNameValuePair("u_id", muserID));
			params.add(new BasicNameValuePair("device_id", getUDID()));
			params.add(new BasicNameValuePair("client_ver", packageInfo.versionName));
			params.add(new BasicNameValuePair("ret_type", "summary"));
			params.add(new BasicNameValuePair("server_id", mserverId));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			post.setEntity(entity);
			
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();  
			if (status == 200) {
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String strResponse = EntityUtils.toString(responseEntity);
					JSONObject obj = new JSONObject(strResponse);
					ret = Integer.parseInt(obj.getString("code"));
					Log.d("v3", "code: " + ret);
					if (ret != 0 && ret != 1 && ret != 2)
						ret = -1;
				} else {
					ret = -1;
				}
			} else {
				ret = -1;
			}
		} catch (Exception e) {
			ret = -1;
			Log.d("v3", "an error occured while sending file...", e);
		}
		return ret;
	}
	
	/**
	 * Package-private. The purchase is started on the UI thread, with the activity passed as both
	 * the first and third argument.
	 */
	static void iapBuyItem(final String itemId)
	{
		s_instance.runOnUiThread(new Runnable()
		{   	
			@Override
			public void run()
			{		
				BillingManager.getInstance().purchase( s_instance, itemId, s_instance );		
			}
		});	
	}
	
	/**
	 * Returns the type name of the last connected network in `getAllNetworkInfo` order. The result
	 * is an empty string when none is connected, the manager or array is null, or any exception
	 * occurs.
	 */
	public static String getActiveNetWorkName()
	{
		try{
			String str = "";
			ConnectivityManager connectManager = (ConnectivityManager) s_instance.getSystemService( Context.CONNECTIVITY_SERVICE  );
			if(connectManager != null){
				NetworkInfo netInfos[] = connectManager.getAllNetworkInfo();
				if(netInfos != null){
					for(int i=0; i<netInfos.length; i++){
						if(netInfos[i].getState() == NetworkInfo.State.CONNECTED){
							str = netInfos[i].getTypeName();		
						}
					}
				}
			}
			return str;
			
		}
		catch(Exception e){
			return "";
		}		
	}
	
	/**
	 * Returns the current epoch milliseconds as decimal digits in UTF-8, one byte per digit (13
	 * digits give 13 bytes). Returns null if the encoding fails.
	 */
	public static byte[] getPhoneTime() {
		byte[] b = null;
		try {
			Date date = new Date();
			long time = date.getTime();
			String str = Long.toString(time);
			Log.v("MainStadyService", "getPhoneTime is " + str);
			b = str.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * `apkName` is a URI prefix to which the package name is appended. The log line always prints
	 * the market form, whatever prefix is passed.
	 */
	public static void doUpdateApp(String apkName) {    
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(apkName+ Cocos2dxHelper.sPackageName));
			Log.v("test", "market://details?id=" + Cocos2dxHelper.sPackageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			s_instance.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts `RegisterNotifyTask` from the UI thread; exceptions are ignored.
	 */
	public static void initAppData(){
		s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					new RegisterNotifyTask().execute();
				}catch(Exception e){
					
				}   
			}
	    });	
	}
	
	/**
	 * Language code of the default locale, for example `en`.
	 */
	public static String getLanguage(){
		String strLanguage = Locale.getDefault().getLanguage();
		return strLanguage;
	}
	
	/**
	 * Country code of the default locale, for example `US`, or empty if the locale has none.
	 */
	public static String getCountry(){
		String strCountry = Locale.getDefault().getCountry();
		return strCountry;
	}
}
