package com.dratetec.deadrunner;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's SoundPool, which also records the streams that stop, pause and resume reach.
 * Registered for every test in robolectric.properties.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool
{
	static final List<String> calls = new ArrayList<String>();

	@Implementation protected void stop(int streamID)   { calls.add("stop " + streamID); }
	@Implementation protected void pause(int streamID)  { calls.add("pause " + streamID); }
	@Implementation protected void resume(int streamID) { calls.add("resume " + streamID); }
}
