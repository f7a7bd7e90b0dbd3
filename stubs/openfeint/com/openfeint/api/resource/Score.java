/*
 * Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): a score, submitted to a
 * leaderboard of the signed-in player.
 */
package com.openfeint.api.resource;

public class Score
{
	public long score;

	public Score(long score)
	{
		this.score = score;
	}

	/** Keeps it as the player's score on the board; answers on the caller's thread. */
	public void submitTo(Leaderboard leaderboard,SubmitToCB cb)
	{
		CurrentUser user = CurrentUser.online();
		if(user == null)
		{
			if(cb != null) cb.onFailure("not signed in or no network");
			return;
		}
		user.scores.put(leaderboard.resourceID,score);
		if(cb != null) cb.onSuccess();
	}

	public static abstract class SubmitToCB
	{
		public abstract void onSuccess();
		public abstract void onFailure(String exceptionMessage);
	}
}
