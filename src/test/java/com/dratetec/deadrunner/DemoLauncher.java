package com.dratetec.deadrunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game in Robolectric, which stands in for Android here: it starts DemoActivity as
 * Android would, and since Robolectric draws nothing, plays the GL thread's part on the
 * activity's own renderer. Run it with: mvn -q test -Dtest=DemoLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher
{
	@Test public void run()
	{
		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
		DemoActivity activity = controller.get();
		DemoRenderer renderer = activity.mGLView.mRenderer;
		System.out.println("started: version " + activity.getVersion());

		renderer.onSurfaceCreated(null,null);
		renderer.onSurfaceChanged(null,800,480);
		System.out.println("surface: " + renderer.m_screenx + "x" + renderer.m_screeny);
		draw(renderer,2000);

		controller.pause();
		System.out.println("paused: interrupted " + renderer.m_interupted);
		controller.resume();
		renderer.onSurfaceCreated(null,null);
		System.out.println("resumed: interrupted " + renderer.m_interupted);
		draw(renderer,500);

		controller.pause().stop().destroy();
		System.out.println("finished: interrupted " + renderer.m_interupted + ", exited " + renderer.m_exited);
	}

	private static void draw(DemoRenderer renderer,long millis)
	{
		final int  frames = renderer.m_frameCount;
		final long start  = System.currentTimeMillis();
		while(System.currentTimeMillis() - start < millis)
		{
			renderer.onDrawFrame(null);
		}
		System.out.println("drew " + (renderer.m_frameCount - frames) + " frames in " + (System.currentTimeMillis() - start) + " ms");
	}
}
