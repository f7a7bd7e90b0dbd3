package com.dratetec.deadrunner;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's view: holds the renderer joined to the activity, and hands touch and tilt to
 * native code.
 */
class DemoGLSurfaceView extends GLSurfaceView
{
	private static final int  MAX_TOUCHES = 2;

	private native void nativeTouch(final int index,final int id,final int x,final int y,final int down);
	private native void nativeOrientation(final float x,final float y,final float z);

	public DemoRenderer mRenderer;

	// Per pointer index: pointer id (-1 when free), position and whether the finger is down
	public int[]     m_touchId   = new int[MAX_TOUCHES];
	public int[]     m_touchX    = new int[MAX_TOUCHES];
	public int[]     m_touchY    = new int[MAX_TOUCHES];
	public boolean[] m_touchDown = new boolean[MAX_TOUCHES];

	public DemoGLSurfaceView(final Context context)
	{
		super(context);
		mRenderer = new DemoRenderer();
		setRenderer(mRenderer);
		initTouchVars();
	}

	public void setActivity(final DemoActivity activity)
	{
		mRenderer.m_main = activity;
	}

	public void setOrientation(final float x,final float y,final float z)
	{
		nativeOrientation(x,y,z);
	}

	public void initTouchVars()
	{
		for(int i = 0 ; i < MAX_TOUCHES ; i++)
		{
			m_touchId[i]   = -1;
			m_touchX[i]    = 0;
			m_touchY[i]    = 0;
			m_touchDown[i] = false;
		}
	}

	@Override public boolean onTouchEvent(final MotionEvent event)
	{
		final int action = event.getActionMasked();
		final int count  = EclairMethods.getPointerCount(event);
		for(int i = 0 ; i < count ; i++)
		{
			// Every pointer is down but the one that lifts, or all of them when the gesture ends.
			final boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
			                   (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == i);
			m_touchId[i]   = EclairMethods.getPointerId(event,i);
			m_touchX[i]    = EclairMethods.getX(event,i);
			m_touchY[i]    = EclairMethods.getY(event,i);
			m_touchDown[i] = !up;
			nativeTouch(i,m_touchId[i],m_touchX[i],m_touchY[i],up ? 0 : 1);
		}
		return true;
	}
}
