/*
 * Plays the paid game, with c.paid set true before the start, through a cleared wall that brings
 * achievements and a reward, then the statistics, achievement and rank panels, then a save that
 * must come back after a restart. Tests run in name order on one game, each leaving the menu from
 * which the next picks its row with Player.pick. Values are written into DCWall's arrays by
 * reflection, or into Game under the MIDlet instance's lock, before a panel opens, so the panel
 * must show them. The last test compares a line of values made here with the same line printed by
 * a second JVM that Player.restartAndRun starts on the same record stores.
 */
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
		// Set before the start, so the game comes up paid.
		c.paid = true;
		Player.toMainMenu();
	}

	@Test
	public void a_aClearedWallGivesAchievementsOneByOneThenARewardThatUnlocksAMode()
	{
		int[] achState = (int[]) Player.field("achState");
		// Four achievements (80 points) were reached before: the next one makes 100 and unlocks mode 3.
		for (int n = 45; n < 49; n++)
		{
			achState[n] = 2;
		}
		boolean[] achDone = (boolean[]) Player.field("achDone");
		// achDone is DCWall's own array, so these writes change the game's state directly.
		achDone[0] = achDone[1] = true;

		// Command 200 is the arcade row of the main menu.
		Player.pick(200);
		Player.until("the hints question", () -> DCWall.activePanel == PANEL_FIRSTTIME);
		Player.key(Player.SOFT_RIGHT);
		Player.play();

		Player.lastBrick();
		Player.until("the score panel", () -> DCWall.activePanel == PANEL_SCORE);
		Player.key(Player.SOFT_LEFT);

		Player.until("a new achievement", () -> DCWall.activePanel == PANEL_ACHNEW);
		int first = (Integer) Player.field("achIndex2");
		assertEquals("the first new one: 5 points of progress in arcade", 0, first);
		Player.key(Player.SOFT_LEFT);
		// Waits for a different achievement or a different panel, since the panel may stay open
		// while its index changes.
		Player.until("the next one", () -> (Integer) Player.field("achIndex2") != first || DCWall.activePanel != PANEL_ACHNEW);
		assertEquals(PANEL_ACHNEW, DCWall.activePanel);
		while (DCWall.activePanel == PANEL_ACHNEW)
		{
			// Every achievement shown is one already in state 2 when its panel opens.
			assertEquals(2, achState[(Integer) Player.field("achIndex2")]);
			Player.key(Player.SOFT_LEFT);
			Player.frames(2);
		}

		assertEquals(PANEL_REWARDS, DCWall.activePanel);
		assertEquals(d.a_6(131129), Player.panel(PANEL_REWARDS).rowText[0]);
		Player.key(Player.SOFT_LEFT);
		Player.play();
		Player.quit();
		// rowState 0 marks a row that can be chosen and 1 a locked one.
		assertEquals("mode 3 unlocked", 0, Player.panel(Player.PANEL_MAIN).rowState[3]);
		assertEquals("mode 4 still locked", 1, Player.panel(Player.PANEL_MAIN).rowState[4]);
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
		Player.pick(PANEL_STATSMENU);
		Player.pick(PANEL_STATS);
		Player.until("the statistics", () -> DCWall.activePanel == PANEL_STATS);

		String[] rows = Player.panel(PANEL_STATS).rowText;
		assertTrue(rows[10], rows[10].contains("4321") && rows[10].contains("765"));
		assertTrue(rows[7], rows[7].contains("98"));
		// The count in row 14 must equal DCWall.achievementCount().
		assertTrue("achievements counted: " + rows[14], rows[14].contains("" + DCWall.achievementCount()));
		for (String row : rows)
		{
			// A brace left in any row would mean a value was not filled in.
			assertFalse(row, row.contains("{"));
		}
		Player.key(Player.SOFT_RIGHT);
		Player.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
	}

	@Test
	public void c_theAchievementBrowserStepsThroughAllFifty()
	{
		Player.pick(PANEL_ACHTEXT);
		Player.until("the achievements", () -> DCWall.activePanel == PANEL_ACHTEXT);
		assertEquals(d.a_6(65538), Player.panel(31).titleText);

		// '4' steps back and wraps from the first achievement to the last.
		Player.key('4');
		assertEquals("wraps to the last", d.a_6(65636), Player.panel(31).titleText);
		// The touch is 4 pixels inside d.a_3() and inside panel 30's layoutHeight plus the height
		// of a_12, where the right arrow is expected.
		Player.touch(d.a_3() - 4, Player.panel(30).layoutHeight + DCWall.a_12.height() - 4);
		assertEquals("the right arrow wraps to the first", d.a_6(65538), Player.panel(31).titleText);
		Player.key('6');
		assertTrue(Player.panel(PANEL_ACHTEXT).rowText[0].startsWith(d.a_6(65541)));

		Player.key(Player.SOFT_RIGHT);
		Player.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
	}

	@Test
	public void d_theRankFollowsThePointsAndShowsTheOthers()
	{
		synchronized (GameMidlet.instance())
		{
			Game.totalPoints = 4500;
		}
		Player.pick(PANEL_RANK);
		Player.until("the rank", () -> DCWall.activePanel == PANEL_RANK);
		assertEquals("4000..6000 is rank 7", d.a_6(71), Player.panel(PANEL_RANK).titleText);
		// '6' steps to the next rank's title.
		Player.key('6');
		assertEquals(d.a_6(72), Player.panel(PANEL_RANK).titleText);

		Player.key(Player.SOFT_RIGHT);
		Player.until("the stats menu", () -> DCWall.activePanel == PANEL_STATSMENU);
		Player.key(Player.SOFT_RIGHT);
		Player.until("the main menu", () -> DCWall.activePanel == Player.PANEL_MAIN);
	}

	@Test
	public void e_settingsAndProgressComeBackAfterANewStart()
	{
		// Leaving a game saves the progress
		Player.pick(200);
		Player.until("the difficulty panel", () -> DCWall.activePanel == 20);
		// Command 204 continues the saved arcade game, and quitting it saves the progress.
		Player.pick(204);
		Player.until("play", () -> DCWall.screenState == Player.STATE_PLAY);
		Player.quit();
		// Leaving the options after a change saves the settings
		Player.pick(5);
		Player.until("the options", () -> DCWall.activePanel == 5);
		// Moves down to row 7 of the options, where '6' changes the setting that the expected line
		// reads as hints true.
		while (Player.panel(5).selected != 7)
		{
			Player.key(Player.DOWN);
		}
		Player.key('6');
		Player.key(Player.SOFT_RIGHT);
		Player.until("the main menu", () -> DCWall.activePanel == Player.PANEL_MAIN);

		String expected = values();
		assertTrue(expected, expected.contains("hints true"));
		// The second JVM runs printValues and its output must contain the same line.
		String output = Player.restartAndRun(ProgressTest.class, "printValues");
		assertTrue(expected + " in " + output, output.contains(expected));
	}

	static void printValues()
	{
		// The second start keeps the record stores, so the test waits only for the sound question
		// before printing.
		Player.until("the sound question", () -> DCWall.screenState == Player.STATE_MENU && DCWall.activePanel == Player.PANEL_SOUND);
		System.out.println(values());
	}

	static String values()
	{
		// Play time is compared in whole seconds, by integer division of playMillis.
		return "values: hints " + Player.field("hintsOn") + ", total " + Game.totalPoints() + ", bricks " + Game.bricksBroken + ", stats " + Game.wallsCleared + " " + Game.gamesPlayed
			+ ", achievements " + DCWall.achievementCount() + ", rewards " + ((boolean[]) Player.field("achDone"))[2] + ", time " + (Integer) Player.field("playMillis") / 1000;
	}
}
