/*
 * Starts the AdX tracking SDK once per process on the activity's UI thread, and reports the
 * install referral to two HTTP endpoints. The SDK is started differently depending on whether this
 * is the first run of the installed version. checkRun makes that call by comparing the package
 * version name with the one kept in a private preferences file, then storing the current one.
 * initAdx must run before start, destroy or AdxRunnable, because all of them read the static
 * activity reference it sets.
 */
package org.syvitia.hero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.android.kingdomscharge_beta.R;
import com.syvitia.gcm.NetTool;

import java.net.URLEncoder;

import org.syvitia.hero.HeroStaticHelp;

public class AdxTool {

	private static final String url_adx = "http://collect.stats.example/adlog.php?";
	private static String s_file = "tmp";
	private static String s_data = "run";
	private static String s_version = null;
	private static String s_tag = "Hero";
	private static boolean s_bAdx = false;
	
	private static Hero g_instance = null;
	
	public void initAdx(Hero act){
		g_instance = act;
		start();
	}
	
	public void start() {
		try{
			// ADX, if return false, it's first start
			if (!checkRun(g_instance)) {
				g_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The static flag is set before the SDK calls, so repeated start calls (or
						// a failing first attempt) never initialize the SDK a second time in this
						// process.
						if (!s_bAdx) {
							s_bAdx = true;
							try {
								AdXConnect.getAdXConnectInstance(g_instance, false, 0);
								AdXConnect.getAdXConnectEventInstance(g_instance, "Launch", "", "");
							} catch (Exception e) {
								
							}
						}
					}
				});
			}
			else {
				g_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!s_bAdx) {
								s_bAdx = true;
								AdXConnect.getAdXConnectInstance(g_instance, true, 0);
								AdXConnect.getAdXConnectEventInstance(g_instance, "Launch", "", "");
							}
						} catch (Exception e) {
							
						}
					}
				});
			}
			// ADX END
		}
		catch (Exception e) {
			
		}
	}
	
	public void destroy() {
		try{
			Log.v("test", "destroy begin");
			// ADX Destroy
			AdXConnect.getAdXConnectInstance(g_instance.getApplicationContext(), false, AdXConnect.LOGLEVEL).finalize();
			Log.v("test", "destroy end");
			// ADX END
		}catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
    /**
     * The version name is looked up once and cached in s_version. A lookup failure returns true
     * without touching preferences. Example: stored "1.0" and installed "1.1" writes "1.1" and
     * returns false, and every later call returns true.
     */
    public static boolean checkRun(Context context){
        if (s_version == null) {
            try {
            	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                s_version = info.versionName;
            } catch (Exception e) {
                Log.v(s_tag, "check run fail");
                return true;
            }
        }
        
        SharedPreferences prefs = context.getSharedPreferences(s_file, Context.MODE_PRIVATE);
        String storedVersion = prefs.getString(s_data, null);
        if (storedVersion == null || !storedVersion.equals(s_version)) {
            // commit writes synchronously, so the next launch sees the new version even if the
            // process dies soon after.
            prefs.edit().putString(s_data, s_version).commit();
            Log.v(s_tag, "check run f");
            return false;
        }else{
        	Log.v(s_tag, "check run t");
        	return true;
        }
    }	

    public static class AdxRunnable implements Runnable {
		private Context context = null;

		public AdxRunnable(Context ctx) {
			context = ctx;
		}
		
		@Override
		public void run() {
			Log.v(s_tag, "my ref in");
			
			try{
				// The referral is read through g_instance rather than the context field, so
				// initAdx must already have run.
				String strRef = AdXConnect.getAdXReferral(g_instance, 30);
			    
			    String uid = HeroStaticHelp.getMuserID();
			    // Without a user id or a referral, nothing is sent.
			    if(uid != null && strRef != null) {
			    	// Only the referral is URL-encoded, so its own & or = characters cannot split
			    	// the query; the game id and user id are appended as they are.
			    	strRef = URLEncoder.encode(strRef, "UTF-8");
			    	String url = url_adx + "g_id=" + context.getString(R.string.game_id) + "&userid=" + uid + "&channel=" + strRef;
			    	String web = NetTool.executeHttpGet(url);
			    	
			    	Log.v(s_tag, "adlog: " + url);
			    	Log.v(s_tag, "adlog web: " + web);
			    	
			    	// The request URL and its response are joined with "_|_" and Base64-encoded
			    	// without line breaks, so the whole log fits on one query line.
			    	String log = url + "_|_" + web;
			    	log = Base64.encodeToString(log.getBytes("UTF-8"), Base64.NO_WRAP);
			    	url = "http://tracelog.example/api/IGetTraceClientLog.php?datalog=" + log;
			    	web = NetTool.executeHttpGet(url);
			    	
			    	Log.v(s_tag, "url: " + url);
			    	Log.v(s_tag, "url web: " + web);
			    }
			}catch(Exception e){
				
			}
	
		    Log.v(s_tag, "my ref out");
		}
	}
}
