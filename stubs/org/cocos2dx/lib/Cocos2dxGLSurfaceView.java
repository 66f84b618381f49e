package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's GL view: no renderer runs here, so each queued event runs
 * in order on the main looper, in place of the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public void queueEvent(Runnable event)
	{
		mHandler.post(event);
	}
}
