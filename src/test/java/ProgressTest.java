import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving, stats, achievements, rewards and rank, in the paid game (the trial keeps no progress). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest
{
	static final int PANEL_STATSMENU = 14, PANEL_STATS = 15, PANEL_ACHTEXT = 16, PANEL_RANK = 17, PANEL_FIRSTTIME = 19,
		PANEL_SCORE = 24, PANEL_ACHNEW = 29, PANEL_REWARDS = 32;

	@BeforeClass
	public static void start()
	{
		c.paid = true;
		G.toMainMenu();
	}

	@Test
	public void a_aClearedWallGivesAchievementsOneByOneThenARewardThatUnlocksAMode()
	{
		int[] achState = (int[]) G.field("achState");
		// Four achievements (80 points) were reached before: the next one makes 100 and unlocks mode 3.
		for (int n = 45; n < 49; n++)
		{
			achState[n] = 2;
		}
		boolean[] achDone = (boolean[]) G.field("achDone");
		achDone[0] = achDone[1] = true;

		G.pick(200);
		G.until("the hints question", () -> DCWall.activePanel == PANEL_FIRSTTIME);
		G.key(G.SOFT_RIGHT);
		G.play();

		G.lastBrick();
		G.until("the score panel", () -> DCWall.activePanel == PANEL_SCORE);
		G.key(G.SOFT_LEFT);

		G.until("a new achievement", () -> DCWall.activePanel == PANEL_ACHNEW);
		int first = (Integer) G.field("achIndex2");
		assertEquals("the first new one: 5 points of progress in arcade", 0, first);
		G.key(G.SOFT_LEFT);
		G.until("the next one", () -> (Integer) G.field("achIndex2") != first || DCWall.activePanel != PANEL_ACHNEW);
		assertEquals(PANEL_ACHNEW, DCWall.activePanel);
		while (DCWall.activePanel == PANEL_ACHNEW)
		{
			assertEquals(2, achState[(Integer) G.field("achIndex2")]);
			G.key(G.SOFT_LEFT);
			G.frames(2);
		}

		assertEquals(PANEL_REWARDS, DCWall.activePanel);
		assertEquals(d.a_6(131129), G.panel(PANEL_REWARDS).rowText[0]);
		G.key(G.SOFT_LEFT);
		G.play();
		G.quit();
		assertEquals("mode 3 unlocked", 0, G.panel(G.PANEL_MAIN).rowState[3]);
		assertEquals("mode 4 still locked", 1, G.panel(G.PANEL_MAIN).rowState[4]);
	}

	@Test
	public void b_theStatisticsShowEveryValue()
	{
		synchronized (GameMidlet.instance())
		{
			Game.bricksBroken = 4321;
			Game.paddleHits = 765;
			Game.longestRally = 98;
		}
		G.pick(PANEL_STATSMENU);
		G.pick(PANEL_STATS);
		G.until("the statistics", () -> DCWall.activePanel == PANEL_STATS);

		String[] rows = G.panel(PANEL_STATS).rowText;
		assertTrue(rows[10], rows[10].contains("4321") && rows[10].contains("765"));
		assertTrue(rows[7], rows[7].contains("98"));
		assertTrue("achievements counted: " + rows[14], rows[14].contains("" + DCWall.achievementCount()));
		for (String row : rows)
		{
			assertFalse(row, row.contains("{"));
		}
		G.key(G.SOFT_RIGHT);
		G.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
	}

	@Test
	public void c_theAchievementBrowserStepsThroughAllFifty()
	{
		G.pick(PANEL_ACHTEXT);
		G.until("the achievements", () -> DCWall.activePanel == PANEL_ACHTEXT);
		assertEquals(d.a_6(65538), G.panel(31).titleText);

		G.key('4');
		assertEquals("wraps to the last", d.a_6(65636), G.panel(31).titleText);
		G.touch(d.a_3() - 4, G.panel(30).layoutHeight + DCWall.a_12.height() - 4);
		assertEquals("the right arrow wraps to the first", d.a_6(65538), G.panel(31).titleText);
		G.key('6');
		assertTrue(G.panel(PANEL_ACHTEXT).rowText[0].startsWith(d.a_6(65541)));

		G.key(G.SOFT_RIGHT);
		G.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
	}

	@Test
	public void d_theRankFollowsThePointsAndShowsTheOthers()
	{
		synchronized (GameMidlet.instance())
		{
			Game.totalPoints = 4500;
		}
		G.pick(PANEL_RANK);
		G.until("the rank", () -> DCWall.activePanel == PANEL_RANK);
		assertEquals("4000..6000 is rank 7", d.a_6(71), G.panel(PANEL_RANK).titleText);
		G.key('6');
		assertEquals(d.a_6(72), G.panel(PANEL_RANK).titleText);

		G.key(G.SOFT_RIGHT);
		G.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
		G.key(G.SOFT_RIGHT);
		G.until("the main menu", () -> DCWall.activePanel == G.PANEL_MAIN);
	}

	@Test
	public void e_settingsAndProgressComeBackAfterANewStart()
	{
		// Leaving a game saves the progress
		G.pick(200);
		G.until("the difficulty panel", () -> DCWall.activePanel == 20);
		G.pick(204);
		G.until("play", () -> DCWall.screenState == G.STATE_PLAY);
		G.quit();
		// Leaving the options after a change saves the settings
		G.pick(5);
		G.until("the options", () -> DCWall.activePanel == 5);
		while (G.panel(5).selected != 7)
		{
			G.key(G.DOWN);
		}
		G.key('6');
		G.key(G.SOFT_RIGHT);
		G.until("the main menu", () -> DCWall.activePanel == G.PANEL_MAIN);

		String expected = values();
		assertTrue(expected, expected.contains("hints true"));
		String output = G.restartAndRun(ProgressTest.class, "printValues");
		assertTrue(expected + " in " + output, output.contains(expected));
	}

	static void printValues()
	{
		G.until("the sound question", () -> DCWall.screenState == G.STATE_MENU && DCWall.activePanel == G.PANEL_SOUND);
		System.out.println(values());
	}

	static String values()
	{
		return "values: hints " + G.field("hintsOn") + ", total " + Game.totalPoints() + ", bricks " + Game.bricksBroken + ", stats " + Game.wallsCleared + " " + Game.gamesPlayed
			+ ", achievements " + DCWall.achievementCount() + ", rewards " + ((boolean[]) G.field("achDone"))[2] + ", time " + (Integer) G.field("playMillis") / 1000;
	}
}
