package org.syvitia.hero.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.syvitia.android.kingdomscharge_beta.R;

import org.syvitia.hero.HeroHelp;

/**
 * Registered by Hero for connectivity changes: when no network is connected, shows the network-lost
 * dialog, once until one of its buttons clears m_bIsShow.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public static boolean m_bIsShow = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info == null || !info.isConnected()) && !m_bIsShow) {
			m_bIsShow = true;
			HeroHelp.showNetDialog(context.getString(R.string.net_title),
					context.getString(R.string.net_message));
		}
	}

	public static void ShowNetworkSet(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
