/*
 * Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): an achievement by its id.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

public class Achievement
{
	private final String  resourceID;
	public boolean        isUnlocked;

	public Achievement(String resourceID)
	{
		this.resourceID = resourceID;
	}

	public String resourceID()
	{
		return resourceID;
	}

	/** Unlocks it for the signed-in player; answers on the caller's thread. */
	public void unlock(UnlockCB cb)
	{
		CurrentUser user = CurrentUser.online();
		if(user == null)
		{
			if(cb != null) cb.onFailure("not signed in or no network");
			return;
		}
		user.unlocked.add(resourceID);
		isUnlocked = true;
		if(cb != null) cb.onSuccess();
	}

	/** Answers on the caller's thread with the achievements that the player has unlocked. */
	public static void list(ListCB cb)
	{
		CurrentUser user = CurrentUser.online();
		if(user == null)
		{
			cb.onFailure("not signed in or no network");
			return;
		}
		List<Achievement> achievements = new ArrayList<Achievement>();
		for(String id : user.unlocked)
		{
			Achievement achievement = new Achievement(id);
			achievement.isUnlocked = true;
			achievements.add(achievement);
		}
		cb.onSuccess(achievements);
	}

	public static abstract class UnlockCB
	{
		public abstract void onSuccess();
		public abstract void onFailure(String exceptionMessage);
	}

	public static abstract class ListCB
	{
		public abstract void onSuccess(List<Achievement> achievements);
		public abstract void onFailure(String exceptionMessage);
	}
}
