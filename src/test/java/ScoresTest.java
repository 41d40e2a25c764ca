import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The high-score board (paid, so that the tables are kept). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest
{
	@BeforeClass
	public static void start()
	{
		c.paid = true;
		G.toMainMenu();
	}

	static int points;

	static ScoreBoard board()
	{
		return (ScoreBoard) G.field("scoreBoard");
	}

	static void openBoard()
	{
		G.pick(103);
		G.until("the board", () -> DCWall.screenState == G.STATE_HISCORE);
		assertEquals("opens at total points", 0, board().table);
	}

	@Test
	public void a_theBoardSwitchesTablesByKeyAndTouchAndGoesBack()
	{
		openBoard();
		G.key(G.RIGHT);
		assertEquals(1, board().table);
		G.keys('4', '4');
		assertEquals("4 wraps", 4, board().table);
		G.touch(170, 60);
		assertEquals(0, board().table);
		G.touch(5, 60);
		assertEquals(4, board().table);
		G.key(G.SOFT_RIGHT);
		G.until(G.PANEL_MAIN);
	}

	@Test
	public void b_anArcadeScoreShowsOnceInItsTableAndOnTheStatsPage()
	{
		G.pick(200);
		G.until(19);
		G.key(G.SOFT_RIGHT);
		G.play();
		G.key(G.FIRE);
		G.until("points", () -> Game.points > 0);
		Game.lives = 1;
		// The paddle keeps to the other half from the ball.
		G.until("game over", () ->
		{
			Game.paddleX = (Game.ballX >> Game.FP) < Game.W / 2 ? Game.W : 0;
			return DCWall.activePanel == 23;
		});
		points = Game.points;
		assertEquals(d.a_6(131090), gameOver());

		openBoard();
		G.keys(G.RIGHT, G.RIGHT);
		assertArrayEquals(new int[] {points, 0, 0, 0, 0}, board().scores[2]);
		G.key(G.SOFT_RIGHT);
		G.until(G.PANEL_MAIN);

		G.pick(14);
		G.until(14);
		G.pick(15);
		G.until(15);
		assertEquals(d.a(d.a_6(131108), new String[] {"" + points}), G.panel(15).rowText[4]);
		G.key(G.SOFT_RIGHT);
		G.until(14);
		G.key(G.SOFT_RIGHT);
		G.until(G.PANEL_MAIN);
	}

	@Test
	public void c_theTablesComeBackAfterANewStart()
	{
		G.restartAndRun(ScoresTest.class, "secondStart");
	}

	static void secondStart()
	{
		G.until("the board", () -> G.field("scoreBoard") != null && DCWall.activePanel == G.PANEL_SOUND);
		// One game so far: its points are all the points ever scored.
		assertTrue(Game.totalPoints > 0);
		assertEquals(Game.totalPoints, board().scores[0][0]);
		assertEquals(Game.totalPoints, board().scores[2][0]);
	}

	@Test
	public void d_aLowerScoreGoesBelowAndAHigherOneOnTop()
	{
		for (int value : new int[] {1, 2 * points})
		{
			G.pick(200);
			G.until(20);
			G.pick(205);
			G.until(21);
			G.key(G.SOFT_LEFT);
			G.until("play", () -> DCWall.screenState == G.STATE_PLAY);
			Game.points = value;
			Game.gameOver = true;
			assertEquals(d.a_6(value == 1 ? 131089 : 131090), gameOver());
		}
		assertArrayEquals(new int[] {2 * points, points, 1, 0, 0}, board().scores[2]);
	}

	/** The game over's title; then its panels up to the results, and Main menu. */
	static String gameOver()
	{
		G.until(23);
		String title = G.panel(23).titleText;
		G.until("the results", () ->
		{
			G.key(G.SOFT_LEFT);
			G.frames(3);
			return DCWall.activePanel == 25;
		});
		G.pick(210);
		G.until(G.PANEL_MAIN);
		return title;
	}
}
