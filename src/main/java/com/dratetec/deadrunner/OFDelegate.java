package com.dratetec.deadrunner;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;

//Responds to feint specific events
class OFDelegate extends OpenFeintDelegate {	
	
   public static String uname;
	public static boolean m_getNewScores = false;
			
	private boolean readLU = false;
	
	//Need access to parent to read/save last user
	private static DemoActivity activity;
		
    public static void setActivity(DemoActivity dact) {
      activity = dact;
      
    }
	
	public void userLoggedIn(CurrentUser user) {
		//see if new and old users are different
		if (!readLU) {
			// The stored name is read once per delegate; later logins compare against uname in
			// memory.
			uname = DemoRenderer.readLastUser(activity);
			readLU = true;
		}
		//a different user than last time flags the local scores for replacement,
		//otherwise the current state is flagged for submission
		if (uname!=null) {
			// A different user leaves m_userSubmit as it was.
			if (!user.name.equals(uname)) {
				DemoRenderer.m_scoreReplace = true;
			} else {
				DemoRenderer.m_userSubmit = true;
				DemoRenderer.m_scoreReplace = false;
			}		
		} else {
			DemoRenderer.m_userSubmit = true;
			DemoRenderer.m_scoreReplace = false;
		}
		// Persisted so the next app start compares against this user.
		DemoRenderer.writeLastUser(activity, user.name);
		uname = user.name;

		// Picked up by javaOFGetNewScores to restart score collection.
		m_getNewScores = true;
	}
}
