/*
 * Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): a leaderboard by its id.
 */
package com.openfeint.api.resource;

public class Leaderboard
{
	final String resourceID;

	public Leaderboard(String resourceID)
	{
		this.resourceID = resourceID;
	}

	/** Answers on the caller's thread with the player's score, or null when it has none. */
	public void getUserScore(CurrentUser user,GetUserScoreCB cb)
	{
		if(user == null || CurrentUser.online() == null)
		{
			cb.onFailure("not signed in or no network");
			return;
		}
		Long score = user.scores.get(resourceID);
		cb.onSuccess(score == null ? null : new Score(score));
	}

	public static abstract class GetUserScoreCB
	{
		public abstract void onSuccess(Score score);
		public abstract void onFailure(String exceptionMessage);
	}
}
