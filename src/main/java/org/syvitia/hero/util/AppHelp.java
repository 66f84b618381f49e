/*
 * Adds a home-screen launcher shortcut for the hosting activity at most once. The shortcut is
 * skipped when a flag in a private preferences file says it was already made, or when the
 * launcher's favorites table already has an entry titled with the app name. init must be called
 * with the activity first, since every other method reads it. hasShortcut finds the launcher's
 * provider authority by scanning installed packages for a provider guarded by the launcher
 * READ_SETTINGS permission.
 */
package org.syvitia.hero.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.android.kingdomscharge_beta.R;

import java.util.List;

public class AppHelp {
	
	private static final String PREFS_NAME = "MYAPPHELP";	
	
	private Hero mAppContext = null;
	
	public AppHelp() {
	}
	
	public void init(Hero app) {
		mAppContext = app;
	}
	
	/**
	 * Returns the authority of the first provider whose read or write permission equals the given
	 * one. It returns null for an empty permission or when nothing matches.
	 */
	private String getAuthorityFromPermission(Context context, String permission){
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        List<PackageInfo> packInfos =
        	context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos == null) {
            return null;
        }
        for (PackageInfo info : packInfos) {
            ProviderInfo[] providers = info.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (permission.equals(provider.readPermission) ||
                            permission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        }
        return null;
    }
	
	private boolean hasShortcut() {
	    String AUTHORITY =
	    	getAuthorityFromPermission(
	    			mAppContext.getApplicationContext(), "com.android.launcher.permission.READ_SETTINGS");
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
	    ContentResolver cr = mAppContext.getContentResolver();
	    Cursor c = cr.query(CONTENT_URI,
	    		new String[] { "title"},
	    		"title=?",
	    		new String[] {mAppContext.getString(R.string.app_name)},
	    		null);
	    // The result is true only if the query returns at least one row titled with the app name.
	    boolean found = (c != null && c.moveToNext());
	    if (c != null) c.close();
	    return found;

	}
	  
	//插入到快捷方式
	public void createShortCut() {
		
		try	{
			SharedPreferences settings =
					mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// The stored flag is tested first, so the package scan and provider query are skipped
			// once a shortcut has been requested.
			if (!settings.getBoolean("hasShortcut", false) && !hasShortcut())
			{
				SharedPreferences.Editor editor = null;
				if (settings != null)  editor = settings.edit();
				if (editor != null)
				{
					// The flag is saved before the broadcast is built, so a failed broadcast or a
					// launcher that ignores it is never retried.
					editor.putBoolean("hasShortcut", true);
					editor.commit();
				}

				Intent shortcutintent =
					new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				// 是否允许重复创建  
				shortcutintent.putExtra("duplicate", false);
				// 设置快捷方式的标题  
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						mAppContext.getString(R.string.app_name));

				// 设置快捷方式的图标  
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
					mAppContext.getApplicationContext(), R.drawable.icon);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				// The class name is the package name plus the local class name, which matches the
				// activity only when it lies under the application's package.
				ComponentName comp =
					new ComponentName(mAppContext.getPackageName(),
							mAppContext.getPackageName()+"."+
							mAppContext.getLocalClassName());
				// ACTION_MAIN with the LAUNCHER category makes the shortcut open the activity the
				// same way the launcher icon does.
				Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				// 设置快捷方式的执行的动作  
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

				mAppContext.sendBroadcast(shortcutintent);
			}
		}
		catch (Exception e) {
			
		}
	}
}
