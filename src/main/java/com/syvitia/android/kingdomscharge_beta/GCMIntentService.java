/*
 * Receives push messages, reports each one back to the push server with a status, and then posts a
 * notification. The status depends on whether an app activity is on top or resetLineTime was
 * called within the last three minutes. s_Time holds that reset time in milliseconds and is shared
 * statically.
 */
package com.syvitia.android.kingdomscharge_beta;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.syvitia.gcm.CommonUtility;
import com.syvitia.gcm.GcmNotifyTool;
import com.syvitia.gcm.NetTool;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService{
    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    
    /**
     * Zero until resetLineTime runs, so before that only the top-activity check can select status
     * 5.
     */
    private static long s_Time = 0;
    
    public GCMIntentService() {
        // Registers this service for the sender id defined by GcmNotifyTool.
        super(GcmNotifyTool.SENDER_ID);
    }
    
    public static void resetLineTime(){
        Date myDate = new Date();
        s_Time = myDate.getTime();
    }
    
    public static long getLineTime(){
        return s_Time;
    }

    @Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        }
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
        try {
        	boolean bIsAct = CommonUtility.isTopActivity(context);
        	Date myDate = new Date();
        	long timeDis = myDate.getTime();

        	// Report the message status for this qid to the push server
			String q_status = "2";
			// 180 * 1000 is 180000 ms. With a reset at 1000000 ms, a message at 1120000 gives a
			// gap of 120000 and status 5, while one at 1200000 with no activity on top gives 2.
			if(bIsAct || (timeDis - s_Time <= 180 * 1000)){
	        	q_status = "5";
			}
			
			String sid = intent.getStringExtra("m_qid");
	        
	        String url =  "http://push.example/api/set_msg_opened.php?qid=" + sid + "&q_status=" + q_status;
			// The report is sent before the notification, so if it throws, the catch below skips
			// the notification.
			String urlResult = NetTool.executeHttpGet(url);
			Log.v("MyReceiver", "onMessage the m_qid is " + sid);
			Log.v("MyReceiver", "onMessage url is " + url);
			Log.v("MyReceiver", "onMessage url result is " + urlResult);

	        String message = intent.getStringExtra("msg");
			generateNotification(context, message, sid, q_status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	private static void generateNotification(Context context, String message, String sid, String sGameLine) {
		Log.v("google push message is" , message);
		// The status string is passed along as the last argument.
		CommonUtility.putNotification2(context, 0, message, sid, sGameLine);
	}

}
