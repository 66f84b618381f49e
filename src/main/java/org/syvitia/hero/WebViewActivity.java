/*
 * Shows the URL passed as the "URL" intent extra in a JavaScript-enabled WebView after clearing
 * all stored cookies. Link clicks load inside the same view, a progress bar follows page loading,
 * and the back button closes the activity.
 */
package org.syvitia.hero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syvitia.android.kingdomscharge_beta.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity 
{
	
	private WebView m_wv;	
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	private static WebViewActivity g_thirdLoginActivity;
	private boolean   m_showDialog = false;
	private Button mBtnBack;
	public ProgressBar mProgressBar = null;

	 public void onCreate(Bundle savedInstanceState) 
	 {
	 		super.onCreate(savedInstanceState);
	      	setContentView(com.muzhiwan.mzwsdkinjectshell.R.layout.test);	
	      	
	      	// The sync manager is created before CookieManager is used, and all cookies are
	      	// removed so each page starts with none stored.
	      	CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();

	      	
	      	g_thirdLoginActivity = this;
	      	setCtrl();
	      	initData();	
	  }	 
	 	
	 // 初始化控件
	 private void setCtrl()
	 {
		 m_wv = findViewById(R.id.wv);
		 mProgressBar = findViewById(R.id.progressBarId);
		 
		 m_wv.getSettings().setJavaScriptEnabled(true);
		 m_wv.setWebViewClient( webViewClient );
		 m_wv.setWebChromeClient(webChromeClient);
	        
	     mBtnBack = findViewById(R.id.snsSetbackId);
	     mBtnBack.setOnClickListener(onBack);
	 }
	 
    private WebChromeClient webChromeClient = new WebChromeClient(){
    	@Override
    	public void onProgressChanged(WebView view, int progress)
    	{		      
    		// At 100 the bar is hidden and the field set to null; any later progress below 100
    		// looks the view up again and shows it, so null here means hidden.
    		if (progress==100)
    		{
    			if (mProgressBar != null)
    			{
				    mProgressBar.setVisibility(View.GONE);
				    mProgressBar = null;
    			}
    		}
    	    else  
    	    {
		    	if (mProgressBar == null)
		    	{
			    	mProgressBar = findViewById(R.id.progressBarId);
			        mProgressBar.setVisibility(View.VISIBLE); 
		    	}
    	    }
    	    	super.onProgressChanged(view, progress);
    		} 
    	};
	 	
	private void initData()
	{

		String url = getIntent().getStringExtra("URL");
		// Defaults to true, so the bar is shown unless the intent passes false; progress below 100
		// still shows it either way.
		m_showDialog = getIntent().getBooleanExtra("showDialog", true);

		m_wv.loadUrl(url);
		
		if (m_showDialog)
		{
			mProgressBar.setVisibility(View.VISIBLE); 
		}

	}	
	
    private WebViewClient webViewClient = new WebViewClient(){
    	@Override
    	public boolean shouldOverrideUrlLoading( WebView view, String url )
        { 
	    	
    		// 用webview显示html页面
	    	view.loadUrl( url );
	        // Returning true after loading the URL here keeps navigation inside this WebView
	        // instead of handing the link to another app.
	        view.requestFocus();	
	    	
	    	return true;	      
      }
    };
	
    private Button.OnClickListener onBack = new Button.OnClickListener() 
    {
        public void onClick(View v) 
        {
			// Ends the activity and returns to whatever screen launched it.
			finish();	
        }
    };
}
