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
		Player.toMainMenu();
	}

	/**
	 * Static because JUnit makes an instance per test; b sets it, d reads it.
	 */
	static int points;

	static ScoreBoard board()
	{
		return (ScoreBoard) Player.field("scoreBoard");
	}

	static void openBoard()
	{
		Player.pick(103);
		Player.until("the board", () -> DCWall.screenState == Player.STATE_HISCORE);
		assertEquals("opens at total points", 0, board().table);
	}

	@Test
	public void a_theBoardSwitchesTablesByKeyAndTouchAndGoesBack()
	{
		openBoard();
		Player.key(Player.RIGHT);
		assertEquals(1, board().table);
		Player.keys('4', '4');
		assertEquals("4 wraps", 4, board().table);
		// Right-hand touch steps forward, wrapping 4 to 0; left-hand touch steps back, 0 to 4.
		Player.touch(170, 60);
		assertEquals(0, board().table);
		Player.touch(5, 60);
		assertEquals(4, board().table);
		Player.key(Player.SOFT_RIGHT);
		Player.until(Player.PANEL_MAIN);
	}

	@Test
	public void b_anArcadeScoreShowsOnceInItsTableAndOnTheStatsPage()
	{
		Player.pick(200);
		Player.until(19);
		Player.key(Player.SOFT_RIGHT);
		Player.play();
		Player.key(Player.FIRE);
		Player.until("points", () -> Game.points > 0);
		// With one life the next missed ball ends the game.
		Game.lives = 1;
		// The paddle keeps to the other half from the ball.
		Player.until("game over", () ->
		{
			// ballX is fixed point, so it is shifted down by FP first.
			Game.paddleX = (Game.ballX >> Game.FP) < Game.W / 2 ? Game.W : 0;
			return DCWall.activePanel == 23;
		});
		points = Game.points;
		assertEquals(d.a_6(131090), gameOver());

		openBoard();
		Player.keys(Player.RIGHT, Player.RIGHT);
		assertArrayEquals(new int[] {points, 0, 0, 0, 0}, board().scores[2]);
		Player.key(Player.SOFT_RIGHT);
		Player.until(Player.PANEL_MAIN);

		Player.pick(14);
		Player.until(14);
		Player.pick(15);
		Player.until(15);
		assertEquals(d.a(d.a_6(131108), new String[] {"" + points}), Player.panel(15).rowText[4]);
		Player.key(Player.SOFT_RIGHT);
		Player.until(14);
		Player.key(Player.SOFT_RIGHT);
		Player.until(Player.PANEL_MAIN);
	}

	@Test
	public void c_theTablesComeBackAfterANewStart()
	{
		Player.restartAndRun(ScoresTest.class, "secondStart");
	}

	static void secondStart()
	{
		// Waits past the restart until the board exists and the sound question shows.
		Player.until("the board", () -> Player.field("scoreBoard") != null && DCWall.activePanel == Player.PANEL_SOUND);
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
			Player.pick(200);
			Player.until(20);
			Player.pick(205);
			Player.until(21);
			Player.key(Player.SOFT_LEFT);
			Player.until("play", () -> DCWall.screenState == Player.STATE_PLAY);
			// Sets the score and ends the game directly instead of playing.
			Game.points = value;
			Game.gameOver = true;
			assertEquals(d.a_6(value == 1 ? 131089 : 131090), gameOver());
		}
		assertArrayEquals(new int[] {2 * points, points, 1, 0, 0}, board().scores[2]);
	}

	/** The game over's title; then its panels up to the results, and Main menu. */
	static String gameOver()
	{
		Player.until(23);
		String title = Player.panel(23).titleText;
		Player.until("the results", () ->
		{
			// Pressed every 3 frames until the results panel shows.
			Player.key(Player.SOFT_LEFT);
			Player.frames(3);
			return DCWall.activePanel == 25;
		});
		Player.pick(210);
		Player.until(Player.PANEL_MAIN);
		return title;
	}
}
