/*
 * Collects a device description and shows a network-error dialog for an app whose `Hero` object
 * serves as the Android `Context` and window source. `init` stores that object in a static field
 * and caches a device string built by `GetDeviceInfo`; every other method reads the static field,
 * so `init` must run first. The device string joins the UDID, app version code, device,
 * manufacturer, OS release, screen size, memory and SDK label. `collectDeviceInfo` builds the same
 * fields with '-' separators and hands them to native code instead of returning them.
 */
package org.syvitia.hero;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.syvitia.android.kingdomscharge_beta.Hero;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.syvitia.hero.util.ConnectionChangeReceiver;

public class HeroHelp {
	
	/**
	 * Static, so the static `showNetDialog` can reach it; it is assigned only in `init`, and every
	 * method dereferences it.
	 */
	private static Hero s_instance = null;
	
	/**
	 * A snapshot taken once in `init`; `getDevice` returns it unchanged, so later memory readings
	 * never appear in it.
	 */
	private  String strDeviceInfo;
	public void init(Hero instance) throws PackageManager.NameNotFoundException
	{
		// Must come before `GetDeviceInfo`, which reads `s_instance` for the package manager,
		// window manager and system services.
		s_instance = instance;
		strDeviceInfo = GetDeviceInfo();
	}
	
	
	/**
	 * Maps `SDK_INT` to a fixed release label for API levels 3 to 17, e.g. 16 gives "v4.1.2"; any
	 * other level falls to the default branch.
	 */
	public static String GetandroidSDk(){
		String strRes ="";
		int nVersionid = android.os.Build.VERSION.SDK_INT;
		switch (nVersionid) {
		case 3:
			strRes = "v1.5";
			break;
		case 4:
			strRes = "v1.6";
			break;
		case 5:
			strRes = "v2.0";
			break;
		case 6:
			strRes = "v2.0.1";
			break;
		case 7:
			strRes = "v2.1";
			break;
		case 8:
			strRes = "v2.2";
			break;
		case 9:
			strRes = "v2.3";
			break;
		case 10:
			strRes = "v2.3.3";
			break;
		case 11:
			strRes = "v3.0";
			break;
		case 12:
			strRes = "v3.1";
			break;
		case 13:
			strRes = "v3.2";
			break;
		case 14:
			strRes = "v4.0";
			break;
		case 15:
			strRes = "v4.0.3";
			break;
		case 16:
			strRes = "v4.1.2";
			break;
		case 17:
			strRes = "v4.2.2"; 
			break;
		default:
			// Unlisted levels come back as the bare number, e.g. API 21 gives "21", not a
			// "v"-prefixed label.
			strRes = String.format("%d", nVersionid);
			break;
		}
		return strRes;
	}
	
	public static void showNetDialog(String strTitle,String strContent)
	{
		 // Uses the stored instance as the dialog's Context, so this only works after `init`.
		 new AlertDialog.Builder(s_instance)
		 	.setTitle(strTitle)
         	.setMessage(strContent)
         	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {//添加确定按钮点击事件
         		public void onClick(DialogInterface dialog, int which) {//确定按钮点击事件
             		// Clears the receiver's shown flag before leaving, so a later connection
             		// change can show the dialog again.
             		ConnectionChangeReceiver.m_bIsShow = false;
             		ConnectionChangeReceiver.ShowNetworkSet(s_instance);
             	}
         	}).setNegativeButton("exit", new DialogInterface.OnClickListener() {//添加返回按钮
         		
             	@Override
	            public void onClick(DialogInterface dialog, int which) {//响应事件
					ConnectionChangeReceiver.m_bIsShow = false;
					// Ends the whole process at once, without finishing any activity first.
					android.os.Process.killProcess(android.os.Process.myPid());
           	}
         }).create().show();
	}
	/**
	 * Builds the same fields as `GetDeviceInfo` but with '-' separators, then passes the string to
	 * `HeroNativeHelp.setDeviceInfo`. Only `NameNotFoundException` is caught, in which case
	 * nothing is sent.
	 */
	public void collectDeviceInfo()
	{
		PackageInfo pinfo = null;
		try {
			pinfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
		
		StringBuilder reportText = new StringBuilder();
		reportText.append(HeroStaticHelp.getUDID()).append("-"); //UDID
		reportText.append(pinfo.versionCode).append("-");//versionCode
	    reportText.append(android.os.Build.DEVICE).append("-");   
	    reportText.append(android.os.Build.MANUFACTURER).append("-");//设备制造商
	    reportText.append(android.os.Build.VERSION.RELEASE).append("-");   //android 系统版本号
	    DisplayMetrics dm = new DisplayMetrics();  
        s_instance.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Width and height in pixels joined by '*', e.g. "1080*1920".
        String strPM = dm.widthPixels + "*" + dm.heightPixels;
        reportText.append(strPM).append("-");//屏幕分辨率
        reportText.append(getAvailMemory()).append("/").append(getTotalMemory()).append("-");//RAM内存大小
        reportText.append(GetandroidSDk());//SDK版本
        HeroNativeHelp.setDeviceInfo(reportText.toString()); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns fields joined by '@'; `strRes` is assigned only after the last append, so any
	 * exception along the way returns an empty string.
	 */
	public String GetDeviceInfo()
	{	
		PackageInfo pinfo = null;
		String strRes = "";
		try {
			pinfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
			
			StringBuilder reportText = new StringBuilder();
			reportText.append(HeroStaticHelp.getUDID()).append("@"); //UDID
			reportText.append(pinfo.versionCode).append("@");//versionCode
		    reportText.append(android.os.Build.DEVICE).append("@");//DEVICE  
		    reportText.append(android.os.Build.MANUFACTURER).append("@");//MANUFACTURER 设备制造商
		    reportText.append(android.os.Build.VERSION.RELEASE).append("@");   //android 系统版本号
		    DisplayMetrics dm = new DisplayMetrics();  
	        s_instance.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        String strPM = dm.widthPixels + "*" + dm.heightPixels;
	        reportText.append(strPM).append("@");//屏幕分辨率
	        reportText.append(getAvailMemory()).append("/").append(getTotalMemory()).append("@");//RAM内存大小AvailMem/TotalMem;
	        reportText.append(GetandroidSDk());//SDK版本
	        strRes = reportText.toString();
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}
	
	public String getDevice(){
		return strDeviceInfo;
	}

	private String getAvailMemory() {//得到系统内存情况
		ActivityManager am = (ActivityManager) s_instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Formats the available byte count as a readable size with a unit.
		return Formatter.formatFileSize(s_instance.getBaseContext(), mi.availMem); // 将获取的内存大小规格化 
	}
	
	/**
	 * Returns the first line of /proc/meminfo with all spaces removed, not a formatted size.
	 */
	private String getTotalMemory() {//得到系统内存情况
		long initial_memory = 0; 
		String result = "";																				
		String strMemInfoPath = "/proc/meminfo";// 系统内存信息    
		try {
			FileReader localFileReader = new FileReader(strMemInfoPath);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192); 
			String strFirstLine = localBufferedReader.readLine();// 读取meminfo 第一行，系统总内存大小 
			localBufferedReader.close(); 
			// A first line of "MemTotal:     2048000 kB" becomes "MemTotal:2048000kB".
			result = strFirstLine.replaceAll(" ", ""); 
			result.trim();
			} catch (IOException e) { 
				// On a read failure, falls back to the formatted size of zero bytes.
				result = Formatter.formatFileSize(s_instance.getBaseContext(), initial_memory);
			}
		return result;
    } 


}
