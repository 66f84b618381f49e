/*
 * Static helpers for the push code: file access, status-bar notifications, a single HTTP POST, a
 * foreground check, and device and locale values such as the time, time-zone offset, device id and
 * country. Most methods catch their own exceptions and return a fallback (false, null or an empty
 * string) instead of throwing. putNotification builds its tap target from
 * GcmNotifyTool.s_OpenglActivity, so GcmNotifyTool.init must have run first. putNotification2
 * instead sends a broadcast to MyReceiver carrying the m_qid and m_line extras.
 */
package com.syvitia.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvitia.android.kingdomscharge_beta.MyReceiver;
import com.syvitia.android.kingdomscharge_beta.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtility {
	/**
	 * Holds the context passed to init for the rest of the process.
	 */
	private static Context	mContext	= null;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Returns true when the path already exists or mkdirs succeeds, and false when mkdirs fails or
	 * an exception is thrown.
	 */
	public static boolean mkDir(final String dirPath) {
		boolean bRet = false;
		try {
			File docPath = new File(dirPath);
			if (!docPath.exists()) {
				bRet = docPath.mkdirs();
			} else {
				bRet = true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * The boolean from delete is not read, so this returns false only when an exception is thrown;
	 * a path that does not exist still returns true.
	 */
	public static boolean delFile(final String sPath) {
		boolean bRet = true;
		try {
			final File aFile = new File(sPath);
			aFile.delete();
		} catch (final Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Joins lines with the platform separator placed only between non-empty output, so a trailing
	 * newline is dropped and leading empty lines vanish. For example, "\n\nx" gives "x", because
	 * sb stays empty until "x" is appended. Returns null on any read error.
	 */
	public static String getFileText(File aFile) {
		String sText = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(aFile));

			StringBuffer sb = new StringBuffer();
			String tmp = null;
			String sSplit = System.getProperty("line.separator");
			tmp = br.readLine();
			while (tmp != null) {

				if (sb.length() == 0) {
					sb.append(tmp);
				} else {
					sb.append(sSplit + tmp);
				}

				tmp = br.readLine();
			}

			br.close();
			sText = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			sText = null;
		}
		return sText;
	}

	public static String getFileText(String sPath) {
		File file = new File(sPath);

		return getFileText(file);
	}

	/**
	 * split is a regular expression passed to String.split, so trailing empty pieces are removed;
	 * null means the file could not be read.
	 */
	public static String[] getFileBySplit(String sPath, String split) {
		String sTxt = getFileText(sPath);
		if (sTxt == null)
			return null;

		return sTxt.split(split);
	}

	/**
	 * The notification opens the launcher entry of the activity held in
	 * GcmNotifyTool.s_OpenglActivity; reusing an id replaces the notification already shown under
	 * it.
	 */
	public static void putNotification(Context context, int id,
			String sMessage) {

		// 显示的图标

		int icon = R.drawable.icon;
		// 在Statusbar显示的提示信息
		try {

			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, sMessage, when);

			// 消息的标题和内容

			String title = context.getString(R.string.app_name);

			// The class name is package + "." + local class name, e.g. package com.x with local
			// name ui.Main gives com.x.ui.Main; a null s_OpenglActivity throws here and is caught
			// below, so nothing is posted.
			ComponentName comp = new ComponentName(context.getPackageName(),
					context.getPackageName() + "."
							+ GcmNotifyTool.s_OpenglActivity.getLocalClassName());
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN)
					.setComponent(comp);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// 加载到notification
			notification.setLatestEventInfo(context, title, sMessage, intent);
			// Only lights are used, with no default sound or vibration; assigning flags directly
			// sets FLAG_AUTO_CANCEL alone, so a tap removes the notification.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(id, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tap delivers a broadcast to MyReceiver with sid as m_qid and sGameLine as m_line, instead
	 * of opening an activity.
	 */
	public static void putNotification2(Context context, int id,
			String sMessage,String sid, String sGameLine) {

		// 显示的图标

		int icon = R.drawable.icon;
		// 在Statusbar显示的提示信息
		try {

			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, sMessage, when);

			// 消息的标题和内容

			String title = context.getString(R.string.app_name);

			Intent notificationIntent = new Intent(context, MyReceiver.class);
			notificationIntent.putExtra("m_qid", sid);
			notificationIntent.putExtra("m_line", sGameLine);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Extras do not count when PendingIntents are matched, so with request code 0 and
			// FLAG_UPDATE_CURRENT each call rewrites the extras of the same PendingIntent; every
			// visible notification from this method then delivers the latest sid and line.
			PendingIntent intent = PendingIntent.getBroadcast(context, 0,
					notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			// 加载到notification
			notification.setLatestEventInfo(context, title, sMessage, intent);
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(id, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a new client for each call and returns the raw response, or null if building or
	 * executing the request throws; reading the entity is left to the caller.
	 */
	public static HttpResponse httpPostDo(String url, HttpEntity httpEnt) {
		HttpResponse httpResponse = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(httpEnt);
			// 将封装好的请求发送出去
			httpResponse = httpClient.execute(httppost);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse = null;
		}
		return httpResponse;

	}

	/**
	 * 判断APP是否处于前台
	 */
	public static boolean isTopActivity(Context context) {
		boolean isTop = false;
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested; the app counts as in front when that task's top
		// activity has this package name.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			System.out.println("--------------------------"
					+ tasksInfo.get(0).topActivity.getPackageName());
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				isTop = true;
			}
		}
		return isTop;
	}

	/**
	 * Converts the current epoch milliseconds to decimal text and then to UTF-8 bytes, e.g. a
	 * 13-digit value gives 13 bytes; returns null if encoding fails.
	 */
	public static byte[] getPhoneTime() {
		byte[] utf8 = null;
		try {
			Date nowDate = new Date();
			long timeDist = nowDate.getTime();
			String sTime = Long.toString(timeDist);
			Log.v("MainStadyService", "getPhoneTime is " + sTime);
			utf8 = sTime.getBytes("UTF-8");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return utf8;
	}

	public static String getTimeZone() {
		String _timezone = "";
		try {
			TimeZone tm = TimeZone.getDefault();
			int offset = tm.getOffset(System.currentTimeMillis());
			// The offset is in milliseconds for the current instant, so daylight time is included.
			// Whole hours print as integers, e.g. -18000000 gives "-5"; other offsets print as
			// float hours, e.g. 19800000 gives "5.5".
			_timezone = offset % 3600000 == 0 ? String.valueOf(offset / 3600000) : String.valueOf(offset / 3600000f); // 小时

		} catch (Exception e) {

		}
		return _timezone;
	}
	
	/**
	 * Returns an empty string on exception; the platform call itself may return null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();

		} catch (Exception e) {
		}
		return deviceId;
	}
	
	/**
	 * Returns the default locale's country code, which can be empty.
	 */
	public static String getCountry() {
		String _country = "";
		try {
			_country = Locale.getDefault().getCountry();
		} catch (Exception ex) {

		}
		return _country;
	}

}
