package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the Cocos2d-x engine's helper: the package name that the engine keeps.
 */
public class Cocos2dxHelper
{
	public static String sPackageName;

	static void init(Context context)
	{
		sPackageName = context.getApplicationInfo().packageName;
	}

	public static String getCocos2dxPackageName()
	{
		return sPackageName;
	}
}
