/*
 * Collects crash output and uploads it to a remote collection endpoint. sendLogAndCash and
 * autoSendLog start ProgressSendLogTask instances on a dump path. Each task zips that dump
 * together with debug.log into live_crash.zip in the document path's debug folder. When the task's
 * flag is 1, sendCash reads that zip, Base64-encodes it, posts it as a form field and then deletes
 * the dump. sendErroreLog instead writes a text report to live_crash.log, gzips it and posts that.
 * The meta-data value held in the static mGameid is sent as g_id by both upload methods, so it is
 * only filled once setContext has run.
 */
package org.syvitia.hero;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import com.syvitia.android.kingdomscharge_beta.Hero;
import com.syvitia.android.kingdomscharge_beta.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.syvitia.hero.util.FileHelp;

public class UncaughtExceptionHandler 
{
    /**
     * Context handed to the tasks that autoSendLog starts; assigned only in setContext.
     */
    private Context mContext;

    /**
     * Static so the static upload methods can send it as g_id; it stays null until setContext
     * reads the manifest entry.
     */
    private static String mGameid = null;
    
    public UncaughtExceptionHandler() 
	{
	}

    public void setContext( Context ctx )
    {
        mContext = ctx;
        try { 
			// GET_META_DATA is needed so that appInfo.metaData is filled from the manifest's
			// meta-data entries.
			ApplicationInfo  appInfo = mContext.getPackageManager().getApplicationInfo( mContext.getPackageName(), PackageManager.GET_META_DATA );
			if ( appInfo != null ) {
			    mGameid = appInfo.metaData.getString( "com.syvitia.gcm.gameId" );
			}
		} 
		catch ( PackageManager.NameNotFoundException e ) 
		{ 
			e.printStackTrace(); 
		}
    }
    
    /**
     * Runs in foreground mode: passing false as the flag makes the task show a progress dialog and
     * end the process when it finishes; isSucc 1 also triggers the upload.
     */
    public void sendLogAndCash(String path, int isSucc, Context context) 
    {  
    	ProgressSendLogTask sendTask = new ProgressSendLogTask();
    	sendTask.setmStrInPath(path, isSucc, false, context);
    	sendTask.execute();
    }
    
    /**
     * Its fields must be set through setmStrInPath before execute(), because onPreExecute already
     * needs mcontext to show the dialog.
     */
    public class ProgressSendLogTask extends AsyncTask<Void, Integer, Integer> 
    {    
        private String 	 mStrInPath;
        private Context  mcontext = null;
        private ProgressDialog mDialog = null;
        private int 	 mIsSucc = 0;
        /**
         * True for background runs started by autoSendLog, which show no dialog and never kill the
         * process.
         */
        private boolean  m_bIsBackFlag = false;
        
        public void setmStrInPath(String strInPath, int isSucc, boolean bFlag, Context context)
        {
        	mStrInPath = strInPath;
        	mcontext = context;
        	mIsSucc = isSucc;
        	m_bIsBackFlag = bFlag;
        }

        @Override
        protected void onPreExecute()
        {
    		if (m_bIsBackFlag == false)
    			mDialog = ProgressDialog.show(mcontext, 
    					mcontext.getResources().getString(R.string.chashTitle),
    					mcontext.getResources().getString(R.string.chashConten));
        }


    	@Override
    	protected Integer doInBackground(Void... params)
    	{
			// Every task writes to this same archive path, replacing whatever an earlier task left
			// there, and sendCash later reads the same path.
			String fileNameZip = "live_crash.zip";
			String pathTemp = HeroStaticHelp.getGetDocumentPath()+ "/debug/";
			File dir = new File(pathTemp);
			if(dir.exists() == false)
			{
				dir.mkdirs();
			}
			try 
			{ 		
				File fileDump = new File(mStrInPath);
				// File.length() returns 0 for a missing file as well as an empty one, so both
				// cases skip building the archive.
				if (fileDump.length() > 0)
				{
					ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(pathTemp+fileNameZip));
					FileHelp.ZipFolderToZip(mStrInPath, outZip);
					String strLogPath = pathTemp + "debug.log";
					// debug.log from the same debug folder becomes a second entry in the archive.
					FileHelp.ZipFolderToZip(strLogPath, outZip);
					
					// finish() writes the zip's central directory; an archive closed without it
					// could not be opened.
					outZip.finish();
					outZip.close();
				}
				
			}
			catch (Exception e) 
			{ 
				e.printStackTrace();  
				
			}
    		// This check runs even when zipping threw, because that exception is caught and only
    		// printed above.
    		if (1 == mIsSucc)
    		{
    			sendCash(mStrInPath, mcontext);
    		}

    		return 1;
    	}
    	
    	@Override
		protected void onProgressUpdate(Integer... progresses) 
    	{
		}
    	
    	@Override
		protected void onPostExecute(Integer result) 
    	{      		

    		// Only foreground runs created a dialog, so only they dismiss it and then end the
    		// app's own process.
    		if ((mDialog!=null) && (m_bIsBackFlag== false))
    		{
    			mDialog.dismiss();
    			Process.killProcess(Process.myPid());
    		}
    	}
    }

    // send dump which is not uploaded by the crash handler
    public void autoSendLog()
    {
    	try
    	{
    		// Looks for .dmp files in the Debug folder and starts one background upload task per
    		// file found.
    		File dir = new File(HeroStaticHelp.getGetDocumentPath() + "/Debug");
    		// Falls back to the app's internal files directory when getSdCardStatus reports false.
    		if (HeroStaticHelp.getSdCardStatus() == false)
    			dir = new File(Hero.getContext().getFilesDir() + "/Debug");
    		// if the folder is not exist, create it.    		
    		if(!dir.exists())
    		{
    			// A folder that had to be created holds no dumps yet, so there is nothing to send.
    			dir.mkdirs();
    		}
    		else
    		{
        		File[] listfile = dir.listFiles(new FilenameFilter()
        		{

    				@Override
    				public boolean accept(File dir, String name) 
    				{
    					return name.endsWith(".dmp");  
    				}
        		});

        		// listFiles returns null if the folder cannot be read; the resulting exception is
        		// swallowed by the outer catch.
        		for (File item : listfile) 
        		{
        			ProgressSendLogTask sendTask = new ProgressSendLogTask();
        	      	// Flag 1 makes each dump upload, and true keeps the task in background mode
        	      	// with no dialog and no process kill.
        	      	sendTask.setmStrInPath(item.getPath(), 1, true, mContext);
        	       	sendTask.execute();
        		}
    		}
    	}
    	catch (Exception e)
    	{}
    }

    /**
     * Posts live_crash.zip for the given dump path. It returns early, without sending, when
     * context is null, when external storage is not mounted, or when the archive is empty.
     */
    private static void sendCash(String mCrashStr, Context context)
    {
    	try
    	{
	    	StringBuilder sb = new StringBuilder();
	        
	    	// A null path is replaced by a placeholder text so that the report line below still
	    	// has content.
	    	if (mCrashStr == null)
	 			mCrashStr = "ndk crash";
	    	
	    	if (context == null)
    	    {
    	      return;
    	    }
    	    else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	    {
    	      return;
    	    }
    	    else
    	    {

    	        // The same date string is reused later as the "date" form field.
    	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	        String date = formatter.format(new Date());
    	        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	        String version 			= pi.versionName + " (" + pi.versionCode + ")";
    	        
    	        sb.append(date + "----------\n");
    	        sb.append(String.format("Package:%s  Version:%s\n", context.getPackageName(), version));
    	        sb.append("Model:").append(Build.MODEL).append("\n");
    	        sb.append("Device:").append(Build.DEVICE).append("\n");
    	        sb.append("Product:").append(Build.PRODUCT).append("\n");
    	        sb.append("Manufacturer:").append(Build.MANUFACTURER).append("\n");
    	        sb.append("Version:").append(Build.VERSION.RELEASE).append("\n");    	       
    	        sb.append(mCrashStr).append("\n");
    	        
	    	    try
	    	    {
	    	        String fileNameZip = "live_crash.zip";
	    	        
	    	        String pathTemp = HeroStaticHelp.getGetDocumentPath()+ "/debug/";
	    	        
	    	        FileInputStream      fc = new FileInputStream(pathTemp+fileNameZip);
	    	        
	    	        
					// available() is taken as the whole file size, and a single read() is expected
					// to fill the buffer.
					int iLength = fc.available();
	    	        byte[] zipByte = new byte[iLength];
	    	        fc.read(zipByte);	
	    	        // An empty archive ends the call before any request is made, and the dump file
	    	        // is then kept.
	    	        if (iLength == 0)
	    	        {
	    	        	return;
	    	        }
		    	        DefaultHttpClient httpClient = new DefaultHttpClient();
		    	        HttpPost httpPost = new HttpPost("http://collect.example/bugcollect.php");
		    	        
		    	        List <NameValuePair>    nvps = new ArrayList <NameValuePair>();
		    	        nvps.add(new BasicNameValuePair("b_version_name", HeroStaticHelp.getVersion()));
		    	        nvps.add(new BasicNameValuePair("b_title", HeroStaticHelp.getUDID()));
		    	        nvps.add(new BasicNameValuePair("memo", "java"));
		    	        nvps.add(new BasicNameValuePair("date", date));
		    	        nvps.add(new BasicNameValuePair("g_id", mGameid));
		    	        		    	       
						// Base64.DEFAULT inserts line breaks; UrlEncodedFormEntity percent-encodes
						// them along with the rest of the value.
						String encode_str = Base64.encodeToString(zipByte, Base64.DEFAULT);
		    	       
		    	        nvps.add(new BasicNameValuePair("b_info", encode_str));

		    	        HttpEntity  entity 		= new UrlEncodedFormEntity(nvps);
		    	        httpPost.setEntity(entity);

		    	        // The response is not inspected: the dump is deleted after any request
		    	        // that completes, and only an exception thrown here keeps it.
		    	        httpClient.execute(httpPost);
		    	        
		    	        // delete the file
		    	        FileHelp.DeleteFile(mCrashStr);
	    	        
    			} catch (final Exception e) {  
    				Log.e("CrashHandler", "an error occured while writing file...", e);
    			}
    	    } 
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Writes a plain-text crash report, gzips it and posts it. With no context or no mounted
     * external storage it ends the process instead.
     */
    public static void sendErroreLog(String mCrashStr, Context context)
    {
    	try
    	{
	    	StringBuilder sb = new StringBuilder();
	        
	    	if (mCrashStr == null)
	 			mCrashStr = "ndk crash";
	    	
	    	if (context == null)
    	    {
    	      Process.killProcess(Process.myPid());
    	    }
    	    else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	    {
    	      Process.killProcess(Process.myPid());
    	    }
    	    else
    	    {

    	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	        String date = formatter.format(new Date());
    	        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	        String version 			= pi.versionName + " (" + pi.versionCode + ")";
    	        
    	        sb.append(date + "----------\n");
    	        sb.append(String.format("Package:%s  Version:%s\n", context.getPackageName(), version));
    	        sb.append("Model:").append(Build.MODEL).append("\n");
    	        sb.append("Device:").append(Build.DEVICE).append("\n");
    	        sb.append("Product:").append(Build.PRODUCT).append("\n");
    	        sb.append("Manufacturer:").append(Build.MANUFACTURER).append("\n");
    	        sb.append("Version:").append(Build.VERSION.RELEASE).append("\n");    	       
    	        // The report has this shape: "<date>----------", then Package/Version, Model,
    	        // Device, Product, Manufacturer and OS Version lines, then the crash text.
    	        sb.append(mCrashStr).append("\n");
    	        
	    	    try
	    	    {
	    	        String fileName = "live_crash.log";
	    	        String fileNameZip = "live_crash.gz";
	    	        
	    	        String path = HeroStaticHelp.getGetDocumentPath()+ "/debug/";
	    	        Log.e("jdoe crash", sb.toString());
	    	        File dir = new File(path);

	    	        if(!dir.exists())
	    	        {
	    	          dir.mkdirs(); 
	    	        }

	    	        File file = new File(path + fileName);

	    	        if (!file.exists())
	    	        {
	    	          file.createNewFile();
	    	        }

	    	        // Opening with append=false truncates the file, so live_crash.log holds only
	    	        // the latest report.
	    	        FileOutputStream fos = new FileOutputStream(file, false);
	    	        fos.write(sb.toString().getBytes());
	    	        fos.close();
	    	        
	    	        // process the log
	    	        BufferedReader in = new BufferedReader( 
	    	        		new InputStreamReader( new FileInputStream(path+fileName), "UTF8"));

	    	        BufferedOutputStream out = 
	    	                new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(path+fileNameZip))); 

	    	        
	    	        int c;
	    	        // Reads the log back one char at a time and writes each char as UTF-8 bytes
	    	        // into the gzip stream.
	    	        while ((c = in.read()) != -1) 
	    	        {
	    	            final String fixed = String.valueOf((char) c); 
	    	            out.write(fixed.getBytes("UTF8")); 
	    	        } 	    	        
	    	        in.close(); 
	    	        // Closing writes the gzip trailer; this has to happen before the .gz file is
	    	        // read back below.
	    	        out.close();
	    	        
	    	        // send to server
	    	        FileInputStream      fc = new FileInputStream(path+fileNameZip);
	    	        
	    	        
					int iLength = fc.available();
	    	        byte[] zipByte = new byte[iLength];
	    	        fc.read(zipByte);
	    	        {	    	        	
		    	        DefaultHttpClient httpClient = new DefaultHttpClient();
		    	        
		    	        HttpPost httpPost = new HttpPost("http://collect.example/bugcollect.php");
		    	        
		    	        List <NameValuePair>    nvps = new ArrayList <NameValuePair>();
		    	        // Unlike sendCash, this method sends versionCode as the version field
		    	        // rather than HeroStaticHelp.getVersion().
		    	        nvps.add(new BasicNameValuePair("b_version_name", ""+pi.versionCode));
		    	        nvps.add(new BasicNameValuePair("b_title", HeroStaticHelp.getUDID()));
		    	        nvps.add(new BasicNameValuePair("memo", "java"));
		    	        nvps.add(new BasicNameValuePair("date", date));
		    	        nvps.add(new BasicNameValuePair("g_id", mGameid));
		    	        
		    	        
		    	        
						String encode_str = Base64.encodeToString(zipByte, Base64.DEFAULT);
		    	       
		    	        nvps.add(new BasicNameValuePair("b_info", encode_str));

		    	        HttpEntity  entity = new UrlEncodedFormEntity(nvps);
		    	        httpPost.setEntity(entity);

		    	        httpClient.execute(httpPost);
	    	        }
	    	        
    			} catch (final Exception e) {  
    				Log.e("CrashHandler", "an error occured while writing file...", e);

    			}
    	    } 
    	} catch (Exception e) {
    	}
    }
    
    public static void sendLog( String mCrashStr, Context context ) {
    	
    }
}
