/*
 * Hosts the game's Android activity and uses a DemoGLSurfaceView as its content view. At creation
 * it reports device features to native code through nativeProjectCfg: a QWERTY keyboard, a
 * trackball, and VFP or NEON found in /proc/cpuinfo. It also points the native file system at the
 * packres.png asset inside the installed package. Lifecycle callbacks drive the renderer's saved
 * state, the native pause, accelerometer registration and the sound pool. Sounds live in a flat
 * int table with four slots per sound, indexed by sound number times SOUND_LOAD_STRUCT_SIZE;
 * soundLoad fills in the pool ids, and the play, stop, pause and resume methods act on those
 * entries.
 */
package com.dratetec.deadrunner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.openfeint.api.OpenFeint;

import java.io.IOException;
import java.io.InputStream;

public class DemoActivity extends Activity
{
	/**
	 * Offsets within each four-int sound entry; SOUND_LOAD_STRUCT_SIZE is the stride between
	 * entries.
	 */
	private static final int          SOUND_LOAD_STRUCT_ID      = 0;
	private static final int          SOUND_LOAD_STRUCT_STREAM  = 1;
	private static final int          SOUND_LOAD_STRUCT_RES_ID  = 2;
	private static final int          SOUND_LOAD_STRUCT_LOOP    = 3;
	private static final int          SOUND_LOAD_STRUCT_SIZE    = 4;

	private SensorManager             m_sensorManager;
	private SensorEventListener       m_sensorListener;

	public static final int  PRJ_CFG_KEYBOARD   = 1;
	public static final int  PRJ_CFG_VFP        = 2;
	public static final int  PRJ_CFG_NEON       = 3;
	public static final int  PRJ_CFG_TRACKBALL  = 4;

    public static final boolean OPENFEINT_ENABLED = false;

	public static native void nativeProjectCfg(final int cfg,final int enabled);
	private native void  nativePause();
	private static native boolean nativeSetFileSystem(final String resdir,final int respos,final int respos_length);

	/**
	 * Must equal the length of m_soundStore divided by four (24 / 4 = 6). The ambient entry's loop
	 * value of -1 makes SoundPool repeat it until it is stopped; 0 plays a sound once.
	 */
	private static final int          NUM_SOUNDS       = 6;
	// Per sound: pool sound id, playing stream id, raw resource id, loop count
	private static int[]              m_soundStore     =
	{
		-1,0,R.raw.bush1,0,
		-1,0,R.raw.bush2,0,
		-1,0,R.raw.hittree,0,
		-1,0,R.raw.pickup,0,
		-1,0,R.raw.chasedeath,0,
		-1,0,R.raw.ambient,-1
	};
	/**
	 * Null until soundLoad and again after soundUnload; each sound method checks for null, so it
	 * does nothing in those states.
	 */
	private SoundPool                 m_soundPool;

	public DemoGLSurfaceView mGLView;
	
	/**
	 * Loads the native library when the class is initialised, before any of its native methods can
	 * run.
	 */
	static
	{
        System.loadLibrary("deadrunner");
	}
	
	@Override protected void onCreate(final Bundle savedInstanceState)
	{      	
		super.onCreate(savedInstanceState);

		if(getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY)
		{
			nativeProjectCfg(PRJ_CFG_KEYBOARD, 1);
		}
		else
		{
			nativeProjectCfg(PRJ_CFG_KEYBOARD, 0);
		}

		if(getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL)
		{
			nativeProjectCfg(PRJ_CFG_TRACKBALL, 1);
		}
		else
		{
			nativeProjectCfg(PRJ_CFG_TRACKBALL, 0);
		}

		mGLView = new DemoGLSurfaceView(this);
		setContentView(mGLView);
		mGLView.setId(0xFF8888FF);

		// Called for its side effect of reporting VFP and NEON to native code; the cpuinfo text it
		// returns is discarded.
		ReadCPUinfo();	
		mGLView.setActivity(this);
		OFDelegate.setActivity(this);
		OpenFeint.initialize(this,new OFDelegate());
		
		// The boolean result is not checked, so startup goes on even when the asset lookup fails.
		initFileSystem("packres.png");
		
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		// Forwards the three accelerometer axis values to the view. The listener is only
		// registered in onStart, onResume and onRestart.
		m_sensorListener = new SensorEventListener()
		{
			public void onSensorChanged(SensorEvent event)
			{
				mGLView.setOrientation(event.values[0],event.values[1],event.values[2]); 
			}

			public void onAccuracyChanged(Sensor sensor,int accuracy)
			{
			}
		};
                    
		// keepAlive calls into mGLView, so it must run after the view has been created above.
		keepAlive(true);
	} 

	@Override protected void onPause()
	{
		super.onPause();

		mGLView.onPause();

		// onResume clears this flag again only once DemoRenderer.m_surfaceCreated is set.
		mGLView.mRenderer.m_interupted = true;
		mGLView.mRenderer.saveState();
		nativePause();
		// Pauses only sounds with a stored stream id; soundResumeAll in onResume picks the same
		// ones up again.
		soundPauseAll(); 
	}

	@Override protected void onResume()
	{
		super.onResume();

		mGLView.onResume();
		soundResumeAll();

		// onStart, onResume and onRestart all register the listener, but only onStop and onDestroy
		// unregister it.
		m_sensorManager.registerListener(m_sensorListener,m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST); 

		if(DemoRenderer.m_surfaceCreated)
		{
			mGLView.mRenderer.m_interupted = false;
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
		m_sensorManager.registerListener(m_sensorListener,m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST); 
	}

	@Override protected void onStop() 
	{
		super.onStop(); 
		// saveState also runs in onPause and onDestroy.
		mGLView.mRenderer.saveState();
		m_sensorManager.unregisterListener(m_sensorListener);
	}

	@Override protected void onRestart()
	{
		super.onRestart();
		m_sensorManager.registerListener(m_sensorListener,m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST); 
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		mGLView.mRenderer.saveState();
		mGLView.mRenderer.exit();
		// Streams are stopped while the pool still exists; soundUnload then releases the pool and
		// sets it to null.
		soundStopAll(); 
		soundUnload(); 
		m_sensorManager.unregisterListener(m_sensorListener);
	}

	/**
	 * Passes native code the APK path plus the byte offset and length of the asset within it.
	 * openFd throws for an asset stored compressed; that throw, like any other, ends in the empty
	 * catch and a return of false.
	 */
	private boolean initFileSystem(final String resfile)
	{
		boolean ret = false;
		try
		{
			final String name = getPackageName();
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(name,0);
			AssetFileDescriptor fd  = getAssets().openFd(resfile);
			ret = nativeSetFileSystem(appInfo.sourceDir,(int)fd.getStartOffset(),(int)fd.getLength());
			fd.close();
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	public void soundLoad()
	{
		if(m_soundPool == null)
		{
			final int MAX_STREAMS = 4;
			m_soundPool = new SoundPool(MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
			// Each entry is reset before loading. An entry with resource id 0 keeps pool id -1,
			// which every other sound method treats as not loaded.
			for(int i = 0,idx = 0 ; i < NUM_SOUNDS ; i++,idx+=SOUND_LOAD_STRUCT_SIZE)
			{
				m_soundStore[idx+SOUND_LOAD_STRUCT_ID] = -1;
				m_soundStore[idx+SOUND_LOAD_STRUCT_STREAM] = 0;
				if(m_soundStore[idx+SOUND_LOAD_STRUCT_RES_ID] != 0)
				{
					m_soundStore[idx+SOUND_LOAD_STRUCT_ID] = m_soundPool.load(this,m_soundStore[idx+SOUND_LOAD_STRUCT_RES_ID],1);
				}
			}
		}
	}
	public void soundUnload()
	{
		if(m_soundPool != null)
		{
			for(int i = 0,idx = 0 ; i < NUM_SOUNDS ; i++,idx+=SOUND_LOAD_STRUCT_SIZE)
			{
				if(m_soundStore[idx+SOUND_LOAD_STRUCT_ID] >= 0)
				{
					m_soundPool.unload(m_soundStore[idx+SOUND_LOAD_STRUCT_ID]);
					m_soundStore[idx+SOUND_LOAD_STRUCT_ID] = -1;
				}
			}
			m_soundPool.release();
			m_soundPool = null;
		}
	}
	public void soundPlay(final int sid,final int vol,final int x,final int y,final int volMaster)
	{
		// A sid outside 0 to NUM_SOUNDS-1 fails the range check below before sidx is used as an
		// index.
		final int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
		if(m_soundPool != null && sid >= 0 && sid < NUM_SOUNDS && m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
		{
			// vol is a percentage for both channels, so vol 50 gives 0.5.
			final float sndVol = vol*0.01f;
			AudioManager mgr    = (AudioManager)getSystemService(AUDIO_SERVICE);
			// volMaster sets the volume of the whole music stream, with integer division: a
			// maximum of 15 and volMaster 60 give 15 * 60 / 100 = 9.
			final int stmVol    = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volMaster/100;
			mgr.setStreamVolume(AudioManager.STREAM_MUSIC,stmVol,0);
			// The returned stream id replaces the one stored for this sound, so stop, pause and
			// resume then act on the newest playback only.
			m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] = m_soundPool.play(m_soundStore[sidx+SOUND_LOAD_STRUCT_ID],sndVol,sndVol,1,m_soundStore[sidx+SOUND_LOAD_STRUCT_LOOP],1.0f);
		}
	}
	public void soundVol(final int sid,final int volMaster)
	{
		final int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
		if(m_soundPool != null && sid >= 0 && sid < NUM_SOUNDS && m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
		{
			AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE);
			final int stmVol = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volMaster/100;
			mgr.setStreamVolume(AudioManager.STREAM_MUSIC,stmVol,0);
		}
	}
	public void soundStop(final int sid)
	{
		final int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
		if(m_soundPool != null && sid >= 0 && sid < NUM_SOUNDS && m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
		{
			// Unlike soundStopAll, this leaves the stream id stored, so soundPauseAll and
			// soundResumeAll still pass it to the pool.
			m_soundPool.stop(m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM]);
		}
	}
	public void soundStopAll()
	{
		if(m_soundPool != null)
		{
			for(int i = 0,sidx = 0 ; i < NUM_SOUNDS ; i++,sidx+=SOUND_LOAD_STRUCT_SIZE)
			{
				// A stream id of 0 means the sound was never played or has already been stopped
				// here.
				if(m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0 && m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] != 0)
				{
					m_soundPool.stop(m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM]);
					m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] = 0;
				}
			}
		}
	}
	public void soundPauseAll()
	{
		if(m_soundPool != null)
		{
			for(int i = 0,sidx = 0 ; i < NUM_SOUNDS ; i++,sidx+=SOUND_LOAD_STRUCT_SIZE)
			{
				// Stream ids are kept so that soundResumeAll can resume the same streams.
				if(m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0 && m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] != 0)
				{
					m_soundPool.pause(m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM]);
				}
			}
		}
	}
	public void soundResumeAll()
	{
		if(m_soundPool != null)
		{
			for(int i = 0,sidx = 0 ; i < NUM_SOUNDS ; i++,sidx+=SOUND_LOAD_STRUCT_SIZE)
			{
				if(m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0 && m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] != 0)
				{
					m_soundPool.resume(m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM]);
				}
			}
		}
	}
	
	public void vibrate(int ms)
	{
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null)
		{
			// Any throwable, for example a SecurityException when the vibrate permission is
			// missing, is swallowed.
			try
			{
				vibrator.vibrate(ms);
			}
			catch(Throwable th)
			{
			}
		}
	}
                    
    public void startWebView(final String url)
    {
    	try
    	{
    		// If no app handles the URL, the exception is ignored.
    		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(viewIntent);
    	}
    	catch(Exception e)
    	{
    	}
    }
    
	public void keepAlive(boolean on)
	{
		// mGLView is created in onCreate, so calling this before onCreate runs would throw a
		// NullPointerException.
		mGLView.setKeepScreenOn(on);
	}

	private String ReadCPUinfo()
	{
		String result = "";
		try
		{
			String[] args = { "/system/bin/cat","/proc/cpuinfo" };
			// Runs cat on /proc/cpuinfo. If an IOException occurs, result keeps whatever text had
			// been read by then, possibly none.
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in  = process.getInputStream();
			byte[] buf      = new byte[1024];
			int count;
			while((count = in.read(buf)) != -1)
			{
				result += new String(buf, 0, count);
			}
			in.close();    
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		System.out.println("----- CPUInfo -----");
		System.out.println(result);
		System.out.println("BOARD "+android.os.Build.BOARD);
		System.out.println("BRAND "+android.os.Build.BRAND);
		System.out.println("CPU "+android.os.Build.CPU_ABI);
		System.out.println("DEVICE "+android.os.Build.DEVICE);
		System.out.println("DISPLAY "+android.os.Build.DISPLAY);
		System.out.println("FINGERPRINT "+android.os.Build.FINGERPRINT);
		System.out.println("HOST "+android.os.Build.HOST);
		System.out.println("ID "+android.os.Build.ID);
		System.out.println("MANU "+android.os.Build.MANUFACTURER);
		System.out.println("MODEL "+android.os.Build.MODEL);
		System.out.println("PRODUCT "+android.os.Build.PRODUCT);
		System.out.println("TAGS "+android.os.Build.TAGS);
		// A plain substring test on the whole text. It only ever sends 1; when a feature is
		// absent, nothing is sent for it.
		if(result.contains("vfp"))
		{
			nativeProjectCfg(PRJ_CFG_VFP,1);
		}
		if(result.contains("neon"))
		{
			nativeProjectCfg(PRJ_CFG_NEON,1);
		}

		long maxMem   = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		System.out.println("Free memory="+maxMem+" total="+totalMem);

		return result;
	}
    public String getVersion()
    {
    	try
    	{
    		// Looks the package up by this class's Java package name, so it finds the app only
    		// when that name equals the application package; any lookup failure returns null.
    		PackageInfo pInfo = getPackageManager().getPackageInfo(getClass().getPackage().getName(), PackageManager.GET_META_DATA);
    		return pInfo.versionName;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }	
}
