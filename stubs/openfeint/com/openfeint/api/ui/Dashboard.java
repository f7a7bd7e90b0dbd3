/*
 * Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): its dashboard is not shown
 * here; what the game asked to open is printed.
 */
package com.openfeint.api.ui;

public class Dashboard
{
	public static void open()
	{
		System.out.println("OpenFeint dashboard opened");
	}

	public static void openLeaderboard(String leaderboardID)
	{
		System.out.println("OpenFeint leaderboard " + leaderboardID + " opened");
	}
}
