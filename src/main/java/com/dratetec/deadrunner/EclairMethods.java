/*
 * Static wrappers that read the pointer count, pointer ids and int-truncated coordinates from a
 * MotionEvent by pointer index.
 */
package com.dratetec.deadrunner;

import android.view.MotionEvent;

/**
 * Multi-touch MotionEvent helpers; the pointer count is capped at two.
 */
class EclairMethods
{
	static int getPointerCount(MotionEvent ev)
	{
		int pointerCount = ev.getPointerCount();
		if (pointerCount>2)
			pointerCount = 2;
		return pointerCount;
	}

	static int getX(MotionEvent ev, int pointerIndex)
	{
		// Fractional pixel positions are cut toward zero.
		return (int)ev.getX(pointerIndex);
	}
		
	static int getY(MotionEvent ev, int pointerIndex)
	{
		return (int)ev.getY(pointerIndex);
	}
	
	static int getPointerId(MotionEvent ev, int pointerIndex)
	{
		return ev.getPointerId(pointerIndex);
	}
}
