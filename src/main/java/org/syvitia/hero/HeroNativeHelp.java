/*
 * Declares static native entry points that Java code calls to pass data and events to the native
 * side: device information, login and logout results, third-party binding, friend lists and
 * avatars, purchase outcomes and asset-copy progress. Their bodies come from a native library
 * through JNI, so calling one before that library is loaded throws `UnsatisfiedLinkError`.
 */
package org.syvitia.hero;

public class HeroNativeHelp {
	public static native void setAccessPlatform(int nPlatform);
	/**
	 * `HeroHelp.collectDeviceInfo` calls this with a string of '-'-separated fields.
	 */
	public static native void setDeviceInfo(String strDeviceInfo);
	public static native void nativeSetPoneInfo(String strUUID,String strDeiceInfo,String strSdkInfo);
	public static native void nativeLoginReturn(String strLoginResult);
	public static native void nativeLoginOutReturn();
	public static native void nativeEixtLoginView();
	//返回第三方平台登陆或登出的情况
	public static native void nativeThridLoginResultReturn(String strRes);
	public static native void nativeThrirdBindUrlResultReturn(String strRes);
	public static native void nativeDataChange();
	public static native void quickReconnect();
	public static native void nativeFackRequestWait();
	public static native void bindFackbookCallBack(String strCallBack);
	public static native void nativeExitApp();
	
	//好友
	public static native void nativeGetFriendListReturn(String strFriendFree);
	public static native void nativeUpdateUISprite(String strHeadPathName);
	public static native void nativeDownFacebookHeadReturn(String strPaths);
	//请求列表返回
	public static native void nativeGetRuquestIds(String strIds);
	//IAP
	public static native void onPurchaseOK();
	/**
	 * Takes an integer error code instead of a message string.
	 */
	public static native void onPurchaseFail(int errno);
	public static native void nativeCloseStoreUI();
	//资源文件
	public static native void endCopyAssetFile();
	/**
	 * Reports copy progress as an integer, and `endCopyAssetFile` marks completion.
	 */
	public static native void updateCopyAssetFileProgress(int nProgress);
}
