/*
 * Drives a native game from a GLSurfaceView and serves the native side's calls back into Java. The
 * GL callbacks start the native code, pass it the screen size and run one native step per frame,
 * spaced at least 33 ms apart. The native side calls the java* methods for sound, file storage,
 * OpenFeint leaderboards and achievements, web views and HTTP. Score collection is a state machine
 * in the static m_collectionState that javaGetScoresPoll advances: 0 idle, 1 requested, 2 waiting
 * for the static counters to reach their targets, 3 done. Each HTTP request holds one of eight
 * slots until didComplete or didError frees it and passes the result to native code, unless exit()
 * has set m_exited.
 */
package com.dratetec.deadrunner;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer,DDHttpResponse {
	
    //native init and run methods
    private native void nativeProjectInit(int maxMem,int totalMem);
    /**
     * A true result makes onDrawFrame finish the activity.
     */
    private native boolean nativeProjectRun(); //true = exit
    private native void nativeResume();
    private native void nativeSetScreenSize(int screenx,int screeny,int offx,int offy);
    /**
     * The classid and id passed to javaHTTPConnection come back here unchanged, so the native side
     * can match each response to its request.
     */
    private native void nativeHttpConnectionSuccess(int classid,int id,byte[] data,int length);
    private native void nativeHttpConnectionFailure(int classid,int id);
    private native void nativeSaveState();
    private native void nativeExit();

    public DemoActivity m_main;
    
    /**
     * While set, onDrawFrame skips frames; when set at surface creation, onSurfaceCreated resumes
     * the native code, resets touch state and clears it.
     */
    public boolean m_interupted = false;
    public boolean m_exited = false;
    /**
     * Static, so it is shared by every renderer instance; no frame is run until it is set.
     */
    public static boolean m_surfaceCreated = false;

    /**
     * 0 idle, 1 fetch requested, 2 fetching, 3 all results in; javaGetScoresPoll moves it from 1
     * to 2 and from 2 to 3.
     */
    public static int  m_collectionState = 0;

    public int m_screenx = 320;
    public int m_screeny = 480;
    public int m_screenoffx = 0;
    public int m_screenoffy = 0;
    /**
     * -1 means no frame has run yet, so the first frame skips the wait.
     */
    private long m_prevFrameTime = -1;
    
    //Number of frames rendered so far
    public int m_frameCount = 0;
    
    //Simple connection manager for concurrent http connections
    private static final int MAX_CONNECTIONS = 8;
    /**
     * A slot is free when its entry is null; javaHTTPConnection takes the lowest free one.
     */
    private DDHttpConnection[] m_connections = new DDHttpConnection[MAX_CONNECTIONS];
    /**
     * Holds each slot's request id, or -1 when empty, so a free slot never matches a real id in
     * didComplete or didError.
     */
    private int[] m_connectionIds = new int[MAX_CONNECTIONS];

    
    public DemoRenderer() {
    	//init null ids
    	for (int i=0;i<MAX_CONNECTIONS;i++) {
    		this.m_connectionIds[i] = -1;
    	}
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeProjectInit((int)Runtime.getRuntime().maxMemory(),(int)Runtime.getRuntime().totalMemory());

        // Runs after nativeProjectInit, so the resume always follows a fresh init of the native
        // side.
        if (m_interupted) {
            nativeResume(); 	
        	m_main.mGLView.initTouchVars();
        	m_interupted = false;
        }
        
        m_surfaceCreated = true;
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        m_screenx = w;
        m_screeny = h;
        m_screenoffx = 0;
        m_screenoffy = 0;
        nativeSetScreenSize(m_screenx,m_screeny,m_screenoffx,m_screenoffy);           
    }
    
    public void onDrawFrame(GL10 gl) {
    	if ((m_surfaceCreated) && (!m_interupted) && (!m_exited)) {
    		long minsleep = 1;
            // 33 ms between frame starts caps the loop at about 30 frames per second.
            long framewait = 16+16+1;
            
	   		if (m_prevFrameTime!=-1) {
	   			try
	   			{
	   				// This 1 ms sleep yields the thread even when the frame is already late.
	   				Thread.sleep(minsleep);   				
	   			}
	   			catch (Exception e)
	   			{
	   				
	   			}

	    		// Loops because a sleep may end early; e.g. previous frame at 1000 ms and now 1010
	    		// ms gives a 23 ms sleep, repeated until 33 ms have passed.
	    		while (System.currentTimeMillis() - m_prevFrameTime < framewait)
	    		{
	    			try
	    			{
	    				Thread.sleep(framewait-(System.currentTimeMillis()-m_prevFrameTime));
	    			}
	    			catch (Exception e)
	    			{
	    			}	     			
	    		}  				
	   		}
	   		// The time is taken before the native step, so the step's own run time counts toward
	   		// the 33 ms budget.
	   		m_prevFrameTime = System.currentTimeMillis();
	    			    	
	    	if (nativeProjectRun()) {
	    		m_main.finish();
	    	}
	    	m_frameCount++;
    	}
    }
    
    //JAVA GAME INTERFACES   
       
    public void javaLoadSound() {
    	m_main.soundLoad();
    }
    
    //RMS functions
    
    public byte[] javaReadRMS(String filename) {
    	// Stays null when the file is missing or any read step throws.
    	byte[] databuff = null;
    	
    	try {
    		  FileInputStream fileStream = m_main.openFileInput(filename);
    		  FileChannel fileChannel = fileStream.getChannel();
    		  long fileSize=fileChannel.size();
    		  databuff = new byte[(int)fileSize];
    		  fileStream.read(databuff, 0,(int)fileSize);
        	  fileStream.close();    		
    	} catch (Exception e){
    	}

    	return databuff;
    }
    
    public boolean javaWriteRMS(String filename, byte[] data, int size) {
    	boolean retval = false;
    	
        try {
        	FileOutputStream fileStream = m_main.openFileOutput(filename, Context.MODE_PRIVATE);
        	fileStream.write(data, 0,size);
        	fileStream.close();        	
        	retval = true;
        } catch (Exception e){
        }
        
        return retval;
    }
    
    //OPENFEINT MANAGEMENT
    
    //Last user    
    public static void writeLastUser(DemoActivity dact,String lastuser) {
    	try {
          FileOutputStream fileStream = dact.openFileOutput("lastuser", Context.MODE_PRIVATE);
          // Stored as UTF-8, the encoding readLastUser decodes with.
          byte[] data = lastuser.getBytes("utf-8");
          fileStream.write(data, 0,data.length);
          fileStream.close();        	
        } catch (Exception e){
        }
	}

    public static String readLastUser(DemoActivity dact) {
    	String nstr = null;
    	
    	try {
    		  FileInputStream fileStream = dact.openFileInput("lastuser");
    		  FileChannel fileChannel = fileStream.getChannel();
    		  long fileSize=fileChannel.size();
    		  byte[] databuff = new byte[(int)fileSize];
    		  fileStream.read(databuff, 0,(int)fileSize);
        	  fileStream.close();
        	  // Returns null when no user has been saved yet, which OFDelegate.userLoggedIn treats
        	  // as a first login.
        	  nstr = new String(databuff,"utf-8");
    	} catch (Exception e){
    	}

    	return nstr;
    }
        
    public void javaOpenDashBoard() {
    	Dashboard.open();
    	//when dashboard opens, get updated achievements list
        Achievement.list(new AchListCB());
    }
    
    public static final int NUM_LEADERBOARDS = 3;
    public static final int NUM_ACHIEVEMENTS = 32;
    
    //OpenFeint leaderboard ids, indexed by the game's leaderboard number
    static final String[] leaderboards_list = 
    	{
    		"415844",
    		"418404",
    		"495613"
    	};
    	
    //OpenFeint achievement ids, indexed by the game's achievement number
    static final String[] achievements_list =
    	{
    		"496504",
    		"496514",
    		"496524",
    		"496534",
    		"496544",
    		"496554",
    		"496564",
    		"496574",
    		"496584",
    		"496594",
    		"496604",
    		"496614",
    		"496624",
    		"496634",
    		"496654",
    		"496664",
    		"496674",
    		"496684",
    		"496694",
    		"496704",
    		"496714",
    		"496724",
    		"496734",
    		"496744",
    		"595322",
    		"595332",
    		"595342",
    		"595362",
    		"595372",
    		"595382",
    		"595392",
    		"595402"
    	};

    
    public static int getAchievementID(String res_id) {
    	int retid = -1;
    	
    	// Linear search of the id table; returns -1 for an unknown id, and res_id must not be null
    	// since equals is called on it.
    	for (int i = 0;i<NUM_ACHIEVEMENTS;i++) {
    		if (res_id.equals(achievements_list[i])) {
    			retid = i;
    			break;
    		}
    	}
    	
    	return retid;
    }
    
 
    public void javaOpenLeaderboard(int id) {
    	// id must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
    	Dashboard.openLeaderboard(leaderboards_list[id]);
    }
    
    public void javaSubmitScore(int id,int score) {
    	if (OpenFeint.isUserLoggedIn()) {
        	// A zero score is never submitted.
        	if (score!=0) {
        		new Score(score).submitTo(new Leaderboard(leaderboards_list[id]), null);
        	}
    	}
    }    
    
    public void javaSubmitAchievement(int achievement) {
    	if (OpenFeint.isUserLoggedIn()) {
    		new Achievement(achievements_list[achievement]).unlock(null);
    	}
    }
    
    public void javaOpenFeintInit() {
    	if (!OpenFeint.isUserLoggedIn()) {
    		OpenFeint.login();
    	}
    }
    

	
	public boolean javaLoggedIn() {
		boolean res = OpenFeint.isUserLoggedIn();
		//start collecting scores and achievements
		if (res) {
			if (OpenFeint.isNetworkConnected()) {
				// Only moves 0 to 1, so a login check during or after a collection does not
				// restart it.
				if (m_collectionState==0) m_collectionState = 1;
			}
		}
		return res;
	}
	
	public boolean javaNetworkConnected() {
		return OpenFeint.isNetworkConnected();
	}
	
	public boolean javaOFGetNewScores() {
		// Set by OFDelegate.userLoggedIn and cleared here, so each login triggers one
		// re-collection.
		boolean retv =  OFDelegate.m_getNewScores;
		if (retv) {
			OFDelegate.m_getNewScores = false;
			// A fetch already in state 2 is left running; from 0 or 3 a new one is requested.
			if (m_collectionState!=2) m_collectionState = 1;
		}
		return retv;
	}

	public boolean javaOFGetReplaceType() {
		return m_scoreReplace;
	}
	
	public boolean javaOFUserChanged() {
		// Read-and-clear, so the native side sees each login at most once.
		boolean retv = m_userSubmit;
		m_userSubmit = false;
		return retv;
	}

	public static int m_collectedScores;
	public static int m_collectedAchievements;
	/**
	 * An entry of -1 marks a failed fetch, which state 2 retries on the next poll.
	 */
	public static long[] m_collectedScore = new long[NUM_LEADERBOARDS];
	public static boolean[] m_collectedAchievement = new boolean[NUM_ACHIEVEMENTS];
	
	public static boolean m_userSubmit = false;
	public static boolean m_scoreReplace = false;

	private void getLeaderboardScore(int lb) {
	    CurrentUser user = OpenFeint.getCurrentUser();
	    Leaderboard l = new Leaderboard(leaderboards_list[lb]);
	    l.getUserScore(user, new ScoreCB(lb));
	}
	
	/**
	 * Returns -1 without network, else the collection state; scores needs at least 3 entries and
	 * achievements at least 32.
	 */
	public int javaGetScoresPoll(int[] scores,int[] achievements) {
		int result;
                
        if (!OpenFeint.isNetworkConnected()) {
        	result = -1; //No network connection
        } else {     
		   switch (m_collectionState) {
		   	  case 1:
		   		  m_collectedScores = 0;
		   		  m_collectedAchievements = 0;
		          for(int lb=0;lb<NUM_LEADERBOARDS;lb++) {
		   			  m_collectedScore[lb] = 0;
		   			  getLeaderboardScore(lb);
		          }
		          Achievement.list(new AchListCB());
		          // State 2 is entered only after every request has been issued.
		          m_collectionState++;
		   		break;
		   	  case 2:
		   		  //retry errored scores
		   		  for(int lb=0;lb<NUM_LEADERBOARDS;lb++) {
		   			  if (m_collectedScore[lb]==-1) {
		   				  // Takes back the count the failed answer added, so the retried board is
		   				  // counted once when it answers.
		   				  // Both are reset before asking, as the answer may come at once.
		   				  m_collectedScores--;
		   				  m_collectedScore[lb] = 0;
		   				  getLeaderboardScore(lb);
		   			  }
		   		  }  
		   		  //retry errored achievement request
		   		  if (m_collectedAchievements==-1) {
		   			  m_collectedAchievements = 0;
		   			  Achievement.list(new AchListCB());
		   		  }
		   		  			  
		   		  // Done when all three boards have answered and the achievement list has answered
		   		  // once without error.
		   		  if ((m_collectedScores==NUM_LEADERBOARDS)&&
		   			  (m_collectedAchievements==1))
		   			  m_collectionState++;
		   		break;
		   }
		   
		   //copy over info
		   if (m_collectionState>=2) {
			  for(int lb=0;lb<NUM_LEADERBOARDS;lb++) {
				  scores[lb] = (int)m_collectedScore[lb];
			  }
		   	  for (int a = 0;a<NUM_ACHIEVEMENTS;a++) {
		   		  achievements[a] = m_collectedAchievement[a] ? 1 : 0;
		   	  }
		   }
		   
		   //force a gc if we are done
		   if (m_collectionState==3) {
			   // Runs on every poll for as long as the state stays 3.
			   System.gc();
		   }
		   
		   result = m_collectionState;
        }
		
		return result;
	}

	public void javaWebView(String url) {
		m_main.startWebView(url);
	}
   

	public void javaPlaySound(int index,int volume,int x,int y,int volMaster) {
		m_main.soundPlay(index,volume,x,y,volMaster);
	}
	
	public void javaSoundStop(int sid) {
		m_main.soundStop(sid);
	}
	
	public void javaSoundStopAll() {
		m_main.soundStopAll();
	}

	public void javaSoundVol(int sid,int volMaster) {
		m_main.soundVol(sid,volMaster);
	}

	public void javaVibrate(int ms) {
		m_main.vibrate(ms);
	}
	
	public String javaGetAppVersion() {
		return m_main.getVersion();
	}
						
	//HTTP connections
	
	public boolean javaHTTPConnection(int classid,int id,String url,byte[] postData) {
		boolean retval = false;
		int idx = -1;
		
		for (int i=0;i<MAX_CONNECTIONS;i++) {
			if (m_connections[i]==null) {
				m_connections[i] = new DDHttpConnection(this,classid,id,url,postData);
				m_connectionIds[i] = id;
				idx = i;
				break;
			}
		}
		
		if (idx != -1) {
			retval = true;
		} else {
			// With all eight slots busy, failure is reported to native code at once and false is
			// returned.
			this.didError(classid,id);
		}
		
		
		return retval;
	}
		
	public void didComplete(int classid,int id,byte[] data,int length) {
		for (int i=0;i<MAX_CONNECTIONS;i++) {
			// No break, so every slot holding this id is freed.
			if (m_connectionIds[i]==id) {
				m_connections[i] = null;
				m_connectionIds[i] = -1;
			}
		}
		// After exit() the native side is no longer called, though the slot is still freed.
		if (!m_exited) this.nativeHttpConnectionSuccess(classid,id,data,length);
	}
	
	public void didError(int classid,int id) {
		for (int i=0;i<MAX_CONNECTIONS;i++) {
			if (m_connectionIds[i]==id) {
				m_connections[i] = null;
				m_connectionIds[i] = -1;
			}
		}
		if (!m_exited) this.nativeHttpConnectionFailure(classid,id);
	}
	
	//detect that savestate needs to occur

	public void saveState() {
		if (!m_exited) {
			nativeSaveState();
		}
	}
	
	//set the exit flag and notify native code
	
	public void exit() {
		// Set before nativeExit so callbacks arriving later skip native calls.
		m_exited = true;
		nativeExit();
	}
		
}
