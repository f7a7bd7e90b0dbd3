/*
 * Stores one leaderboard's score for the current user in DemoRenderer's static slot for that
 * board, and counts each answer, success or failure, toward completion.
 */
package com.dratetec.deadrunner;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

class ScoreCB extends Leaderboard.GetUserScoreCB {
	int leaderboard_id;
	public ScoreCB(int id)
	{
		leaderboard_id = id;
	}
    public void onSuccess(Score score)
    {
    	long value = 0;
    	// A null score stores 0.
    	if (score!=null) value = score.score;
    	DemoRenderer.m_collectedScore[leaderboard_id] = value;
    	DemoRenderer.m_collectedScores++;
    }
    public void onFailure(String error)
    {
    	// -1 marks the score for a retry by the next poll
    	DemoRenderer.m_collectedScore[leaderboard_id] = -1;
    	DemoRenderer.m_collectedScores++;
    }
}
