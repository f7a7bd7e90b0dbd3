/*
 * Checks game-network sign-in, score and achievement submission, and the polling that collects
 * them back, all through DemoRenderer and its static state. start resets that state, since static
 * fields outlive each test and each run() alike. It also clears the player system property and
 * builds a first run, and run() builds another activity to act as a restart of the program.
 */
package com.dratetec.deadrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenFeintTest
{
	private DemoRenderer renderer;
	private final int[] scores = new int[DemoRenderer.NUM_LEADERBOARDS];
	private final int[] achievements = new int[DemoRenderer.NUM_ACHIEVEMENTS];

	@Before public void start()
	{
		DemoRenderer.m_collectionState = 0;
		DemoRenderer.m_userSubmit = false;
		DemoRenderer.m_scoreReplace = false;
		Arrays.fill(DemoRenderer.m_collectedAchievement, false);
		OFDelegate.m_getNewScores = false;
		System.clearProperty("openfeint.player");
		renderer = run();
	}

	/** A new run of the program: a new activity, with OpenFeint set up again. */
	private static DemoRenderer run()
	{
		return Robolectric.buildActivity(DemoActivity.class).setup().get().mGLView.mRenderer;
	}

	@Test public void signInStoresTheUserAndComparesItWithTheLast()
	{
		// The first run has no stored user, so signing in as ann counts as a change. That change
		// is read only once, new scores are due, and collection starts at state 1.
		System.setProperty("openfeint.player", "ann");
		renderer.javaOpenFeintInit();
		assertEquals("ann", DemoRenderer.readLastUser(renderer.m_main));
		assertTrue(renderer.javaOFUserChanged());
		assertFalse("read once", renderer.javaOFUserChanged());
		assertTrue(renderer.javaOFGetNewScores());
		assertEquals(1, DemoRenderer.m_collectionState);

		System.setProperty("openfeint.player", "bob");
		renderer = run();
		renderer.javaOpenFeintInit();
		// In a new run as bob the stored user differs, so the replace type is set and
		// javaOFUserChanged answers false.
		assertTrue("another player", renderer.javaOFGetReplaceType());
		assertFalse(renderer.javaOFUserChanged());

		renderer = run();
		renderer.javaOpenFeintInit();
		assertFalse("the same player", renderer.javaOFGetReplaceType());
		assertTrue(renderer.javaOFUserChanged());
	}

	@Test public void scoresAndAchievementsAreSentOnlyWhenSignedInAndZeroIsNot()
	{
		// Before sign-in, the 500 for board 0 and achievement 2 are dropped. After sign-in, 700
		// reaches board 1, and the later 0 is not sent, so 700 stays.
		renderer.javaSubmitScore(0, 500);
		renderer.javaSubmitAchievement(2);
		renderer.javaOpenFeintInit();
		renderer.javaSubmitScore(1, 700);
		renderer.javaSubmitScore(1, 0);
		renderer.javaSubmitAchievement(4);

		renderer.javaLoggedIn();
		renderer.javaGetScoresPoll(scores, achievements);
		// The literal has three entries, one per board, and only board 1 holds a score.
		assertArrayEquals(new int[] {0, 700, 0}, scores);
		assertEquals(0, achievements[2]);
		assertEquals(1, achievements[4]);
	}

	@Test public void pollCollectsInThreeStepsAndNeedsTheNetwork()
	{
		assertFalse(renderer.javaLoggedIn());
		renderer.javaOpenFeintInit();
		renderer.javaSubmitScore(2, 42);
		renderer.javaSubmitAchievement(31);
		assertTrue(renderer.javaLoggedIn());
		assertEquals(1, DemoRenderer.m_collectionState);
		// Each poll moves collection one step, from 1 to 2 and then to 3, by which point the score
		// for board 2 and achievement 31 are filled in.
		assertEquals(2, renderer.javaGetScoresPoll(scores, achievements));
		assertEquals(3, renderer.javaGetScoresPoll(scores, achievements));
		assertEquals(42, scores[2]);
		assertEquals(1, achievements[31]);

		ConnectivityManager connectivity = (ConnectivityManager)renderer.m_main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the renderer reports itself offline, and the poll answers -1.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(renderer.javaNetworkConnected());
		assertEquals(-1, renderer.javaGetScoresPoll(scores, achievements));
	}

	@Test public void failedAnswersAreAskedAgainAndCountedOnce()
	{
		renderer.javaOpenFeintInit();
		renderer = run();
		// New scores are due from the last sign-in, before this run has signed in: all fail.
		assertTrue(renderer.javaOFGetNewScores());
		// While nobody is signed in, every request fails, so the poll stays at 2 instead of
		// finishing. After sign-in it reaches 3.
		assertEquals(2, renderer.javaGetScoresPoll(scores, achievements));
		assertEquals("failures are not answers", 2, renderer.javaGetScoresPoll(scores, achievements));
		renderer.javaOpenFeintInit();
		assertEquals(3, renderer.javaGetScoresPoll(scores, achievements));
		// Each board is counted once, however many times its request failed first.
		assertEquals(DemoRenderer.NUM_LEADERBOARDS, DemoRenderer.m_collectedScores);
	}

	@Test public void dashboardRefreshesTheAchievements()
	{
		renderer.javaOpenFeintInit();
		renderer.javaSubmitAchievement(3);
		// Opening a leaderboard and then the dashboard refreshes the achievements, so achievement
		// 3 ends up marked as collected.
		renderer.javaOpenLeaderboard(1);
		renderer.javaOpenDashBoard();
		assertTrue(DemoRenderer.m_collectedAchievement[3]);
	}
}
