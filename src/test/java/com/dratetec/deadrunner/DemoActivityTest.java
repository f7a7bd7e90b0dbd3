/*
 * Drives DemoActivity through Robolectric and checks several things: how the activity wires itself
 * up, its pause and surface lifecycle, touch and tilt input, and the renderer's sound, save,
 * vibrate, web and version calls against the platform services. Before each test builds a fresh
 * resumed activity, it resets the static renderer state and the recorded sound calls, since static
 * fields keep their values from one test to the next.
 */
package com.dratetec.deadrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest
{
	private ActivityController<DemoActivity> controller;
	private DemoActivity activity;
	private DemoRenderer renderer;

	@Before public void start()
	{
		// Static, so a surface created in an earlier test would otherwise count as already
		// existing here.
		DemoRenderer.m_surfaceCreated = false;
		RecordingSoundPool.calls.clear();
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		activity = controller.get();
		renderer = activity.mGLView.mRenderer;
	}

	private SensorManager sensors()
	{
		return (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@Test public void launchJoinsViewRendererAndSensor()
	{
		assertSame(activity.mGLView, activity.findViewById(0xFF8888FF));
		assertSame(activity, renderer.m_main);
		assertTrue(activity.mGLView.getKeepScreenOn());
		assertEquals(1, shadowOf(sensors()).getListeners().size());
	}

	@Test public void pauseInterruptsUntilTheSurfaceIsBackAndDestroyExits()
	{
		controller.pause();
		assertTrue(renderer.m_interupted);
		controller.resume();
		// Resume alone keeps the flag set while no surface has been created. The touch left down
		// here lets the next step show that a new surface resets the touches.
		assertTrue("no surface yet", renderer.m_interupted);
		activity.mGLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		renderer.onSurfaceCreated(null, null);
		assertFalse(renderer.m_interupted);
		assertFalse("touches reset on the new surface", activity.mGLView.m_touchDown[0]);

		controller.pause();
		controller.resume();
		assertFalse("the surface exists", renderer.m_interupted);
		// Destroy sets the exit flag and must also unregister the listener counted at launch.
		controller.pause().stop().destroy();
		assertTrue(renderer.m_exited);
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}

	/**
	 * Pointer ids start at 5 and coordinates grow by 100 per pointer, so pointer 1 sits at (110.7,
	 * 120).
	 */
	private static MotionEvent touch(int action, int pointers)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10.7f + 100 * i;
			coords[i].y = 20 + 100 * i;
		}
		return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test public void twoFingersLandInTheTouchVariables()
	{
		DemoGLSurfaceView view = activity.mGLView;
		// A third finger is left out.
		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3)));
		assertArrayEquals(new int[] {5, 6}, view.m_touchId);
		// The fractions of 10.7 and 110.7 are dropped, giving 10 and 110.
		assertArrayEquals(new int[] {10, 110}, view.m_touchX);
		assertArrayEquals(new int[] {20, 120}, view.m_touchY);
		// Pointer index 1 is packed above the index shift. onTouchEvent masks it off to get the
		// action and compares getActionIndex with each index, so only pointer 1 is marked up.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		assertTrue(view.m_touchDown[0]);
		assertFalse(view.m_touchDown[1]);

		view.initTouchVars();
		assertArrayEquals(new int[] {-1, -1}, view.m_touchId);
		assertFalse(view.m_touchDown[0]);
	}

	@Test public void tiltReachesTheNativeSide()
	{
		final float[] tilt = new float[3];
		// The view is swapped after setup yet still gets the event, so the listener has to look up
		// mGLView at each event rather than keep the first view.
		activity.mGLView = new DemoGLSurfaceView(activity)
		{
			@Override public void setOrientation(final float x, final float y, final float z)
			{
				tilt[0] = x;
				tilt[1] = y;
				tilt[2] = z;
				super.setOrientation(x, y, z);
			}
		};
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {1, 2, 9.8f}).build());
		assertArrayEquals(new float[] {1, 2, 9.8f}, tilt, 0);
	}

	private ShadowSoundPool pool()
	{
		return shadowOf((SoundPool)ReflectionHelpers.getField(activity, "m_soundPool"));
	}

	@Test public void soundPlaysWithItsVolumeOnTheMusicStreamAndAmbientLoops()
	{
		renderer.javaLoadSound();
		// Sound 5 plays at volume 50 with a last argument of 60. The music stream is set to 60
		// percent of its maximum by integer division, so a maximum of 15 gives 15 * 60 / 100 = 9,
		// and each side plays at 50 / 100 = 0.5.
		renderer.javaPlaySound(5, 50, 0, 0, 60);
		AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ShadowSoundPool.Playback playback = pool().getResourcePlaybacks(R.raw.ambient).get(0);
		assertEquals(0.5f, playback.leftVolume, 0.001f);
		assertEquals(0.5f, playback.rightVolume, 0.001f);
		// Loop -1 repeats without end. The pickup sound below plays once, with loop 0.
		assertEquals(-1, playback.loop);
		renderer.javaPlaySound(3, 100, 0, 0, 100);
		assertEquals(0, pool().getResourcePlaybacks(R.raw.pickup).get(0).loop);

		// javaSoundVol changes only the music stream volume, here to 20 percent: a maximum of 15
		// gives 15 * 20 / 100 = 3.
		renderer.javaSoundVol(5, 20);
		assertEquals(max * 20 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test public void soundLoadsOnceAndIgnoresIdsOutOfRange()
	{
		renderer.javaLoadSound();
		ShadowSoundPool first = pool();
		renderer.javaLoadSound();
		assertSame(first, pool());
		renderer.javaPlaySound(6, 100, 0, 0, 100);
		renderer.javaPlaySound(-1, 100, 0, 0, 100);
		renderer.javaSoundStop(6);
		// Only stop, pause and resume are recorded, so the empty list shows that javaSoundStop(6)
		// reached no stream. The plays with ids 6 and -1 need only return without error.
		assertTrue(RecordingSoundPool.calls.isEmpty());
	}

	@Test public void stopPauseAndResumeReachOnlyPlayingSounds()
	{
		renderer.javaLoadSound();
		renderer.javaPlaySound(0, 100, 0, 0, 100);
		controller.pause();
		controller.resume();
		// The second stop-all and the last pause add nothing, so a stopped stream is no longer
		// treated as playing.
		renderer.javaSoundStopAll();
		renderer.javaSoundStopAll();
		controller.pause();
		assertEquals(Arrays.asList("pause 1", "resume 1", "stop 1"), RecordingSoundPool.calls);
	}

	@Test public void savedDataReadsBackAndAMissingFileReadsNull()
	{
		// The second write replaces the whole file with just the first 3 bytes of its array, so
		// nothing of the 11-byte first write remains.
		assertTrue(renderer.javaWriteRMS("save", "hello world".getBytes(), 11));
		assertTrue(renderer.javaWriteRMS("save", "bye!!".getBytes(), 3));
		assertEquals("bye", new String(renderer.javaReadRMS("save")));
		// A name that was never written reads back as null, not as an empty array.
		assertNull(renderer.javaReadRMS("never"));
	}

	@Test public void vibrateReachesTheVibrator()
	{
		renderer.javaVibrate(120);
		assertEquals(120, shadowOf((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test public void webPageOpensAViewIntent()
	{
		renderer.javaWebView("http://localhost/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
	}

	@Test public void appVersionIsTheManifestVersionName()
	{
		assertEquals("1.0", renderer.javaGetAppVersion());
	}
}
