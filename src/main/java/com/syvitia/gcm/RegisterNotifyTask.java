/*
 * Runs GcmNotifyTool.registerNotify for HeroStaticHelp.getMuserID() on a background thread, since
 * it makes a blocking HTTP request.
 */
package com.syvitia.gcm;

import android.os.AsyncTask;

import org.syvitia.hero.HeroStaticHelp;

public class RegisterNotifyTask extends AsyncTask<Void, Integer, Integer> {

	@Override
	protected Integer doInBackground(Void... params) {
		GcmNotifyTool.registerNotify(HeroStaticHelp.getMuserID());
		return null;
	}
	
}
