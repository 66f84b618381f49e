/*
 * Robolectric runs each method here in place of HeroNativeHelp's method of the same name, so a
 * call only logs and appends "name(arguments)" to one shared list, read through calls(), and
 * reaches no native code.
 */
package org.syvitia.hero;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library behind HeroNativeHelp, which cannot load here: a
 * Robolectric shadow (named in robolectric.properties) that logs each call the Java code makes
 * and records it as "name(arguments)".
 */
@Implements(className = "org.syvitia.hero.HeroNativeHelp", isInAndroidSdk = false)
public class ShadowHeroNativeHelp
{
	private static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	/** Every call received so far, oldest first. */
	public static List<String> calls()
	{
		return CALLS;
	}

	private static void record(String name, Object... args)
	{
		String call = name + "(" + TextUtils.join(", ", args) + ")";
		Log.i("HeroNative", call);
		CALLS.add(call);
	}

	@Implementation
	public static void setDeviceInfo(String strDeviceInfo)
	{
		record("setDeviceInfo", strDeviceInfo);
	}

	@Implementation
	public static void nativeLoginReturn(String strLoginResult)
	{
		record("nativeLoginReturn", strLoginResult);
	}

	@Implementation
	public static void nativeLoginOutReturn()
	{
		record("nativeLoginOutReturn");
	}

	@Implementation
	public static void nativeEixtLoginView()
	{
		record("nativeEixtLoginView");
	}

	@Implementation
	public static void nativeFackRequestWait()
	{
		record("nativeFackRequestWait");
	}

	@Implementation
	public static void bindFackbookCallBack(String strCallBack)
	{
		record("bindFackbookCallBack", strCallBack);
	}

	@Implementation
	public static void nativeExitApp()
	{
		record("nativeExitApp");
	}

	@Implementation
	public static void nativeGetFriendListReturn(String strFriendFree)
	{
		record("nativeGetFriendListReturn", strFriendFree);
	}

	@Implementation
	public static void nativeGetRuquestIds(String strIds)
	{
		record("nativeGetRuquestIds", strIds);
	}

	@Implementation
	public static void onPurchaseOK()
	{
		record("onPurchaseOK");
	}

	@Implementation
	public static void onPurchaseFail(int errno)
	{
		record("onPurchaseFail", errno);
	}
}
