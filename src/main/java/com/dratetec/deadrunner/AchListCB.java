/*
 * Receives the achievement list from the OpenFeint API and copies each achievement's unlocked flag
 * into DemoRenderer.m_collectedAchievement, at the slot DemoRenderer.getAchievementID gives for
 * its resource id.
 */
package com.dratetec.deadrunner;

import com.openfeint.api.resource.Achievement;

import java.util.List;

class AchListCB extends Achievement.ListCB
{
	@Override
	public void onSuccess(List<Achievement> achievements)
	{									
		for(int i = 0 ; i < achievements.size() ; i++)
		{
			Achievement achievement = achievements.get(i);										
			final int achid = DemoRenderer.getAchievementID(achievement.resourceID());
			// Only slots below NUM_ACHIEVEMENTS of m_collectedAchievement are written; -1 and
			// anything beyond are skipped.
			if(achid != -1 && achid < DemoRenderer.NUM_ACHIEVEMENTS)
			{
				DemoRenderer.m_collectedAchievement[achid] = achievement.isUnlocked;
			}
		}
		// The flag is set to 1 only after the loop has finished, and it is set to -1 on failure.
		DemoRenderer.m_collectedAchievements = 1;
	}
	
	@Override
	public void onFailure(String exceptionMessage)
	{
		DemoRenderer.m_collectedAchievements = -1;
	}
}
