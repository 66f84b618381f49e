package com.syvitia.android.kingdomscharge_beta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives a tap on a push notification (CommonUtility.putNotification2) and opens the game as the
 * launcher does.
 */
public class MyReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("MyReceiver", "notification opened, m_qid is " + intent.getStringExtra("m_qid")
				+ ", m_line is " + intent.getStringExtra("m_line"));
		Intent game = new Intent(context, Hero.class);
		game.setAction(Intent.ACTION_MAIN);
		game.addCategory(Intent.CATEGORY_LAUNCHER);
		game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(game);
	}
}
