import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The four modes, pause, skip and hints played from the main menu, then the rules of play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	static final int MAIN = 2, PAUSE = 4, FIRSTTIME = 19, DIFFICULTY = 20, GAMEOVER = 23, SCORE = 24,
		RESULT = 25, FAILED = 26, COMPLETE = 27, QUIT = 35;

	@BeforeClass
	public static void start()
	{
		G.toMainMenu();
	}

	static boolean at(int panel)
	{
		return DCWall.screenState == G.STATE_MENU && DCWall.activePanel == panel;
	}

	static boolean dialog()
	{
		return (Boolean) G.field("dialogShown");
	}

	static int holdTimer()
	{
		return (Integer) G.field("holdTimer");
	}

	/** Play, past the wall intro, with no dialog and no countdown. */
	static void play()
	{
		G.until("play", () -> DCWall.screenState == G.STATE_PLAY && !Game.freshGame && Game.phase == 1 && !dialog() && holdTimer() <= 0);
	}

	/** Confirms the game over, score, achievement and reward panels until the condition holds. */
	static void okUntil(String what, BooleanSupplier condition)
	{
		G.until(what, () -> {
			if (at(GAMEOVER) || at(SCORE) || at(29) || at(32))		// 29, 32: new achievement, rewards
			{
				G.key(G.SOFT_LEFT);
			}
			return condition.getAsBoolean();
		});
	}

	static void menu(int row)
	{
		for (int n = 1; n < row; n++)
		{
			G.key(G.DOWN);
		}
		G.key(G.FIRE);
	}

	static void set(String name, Object value)
	{
		try
		{
			Field field = DCWall.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static void step(int millis)
	{
		for (int t = 0; t < millis; t += 20)
		{
			Game.step(20);
		}
	}

	/** The ball just under the paddle, falling. */
	static void fall()
	{
		G.ball(Game.W / 2, Game.paddleY + Game.paddleH + Game.ballSize, 0, Game.speed);
	}

	static void gameOver()
	{
		G.sync(() -> {
			Game.lives = 1;
			fall();
		});
		G.until(GAMEOVER);
	}

	static void pauseAndQuit()
	{
		play();
		G.key(G.SOFT_LEFT);
		G.until(PAUSE);
		G.key(G.SOFT_RIGHT);
	}

	@Test
	public void a_arcadeWallsFollowWithLivesAndPointsUntilGameOverThenRetry()
	{
		G.key(G.FIRE);
		G.until(FIRSTTIME);
		G.key(G.SOFT_RIGHT);
		G.until("the wall intro", () -> DCWall.screenState == G.STATE_PLAY && Game.phase == 4);
		play();
		int perfect = Game.perfectWalls;
		G.lastBrick();
		G.until(SCORE);
		assertEquals(10, Game.points);
		assertEquals("a perfect wall", perfect + 1, Game.perfectWalls);
		G.until("the rank bar counted up", () -> DCWall.u_3 == 6);
		assertEquals(Game.totalPoints(), G.field("barValue"));
		okUntil("the next wall", () -> DCWall.screenState == G.STATE_PLAY);
		play();
		assertEquals(10, Game.points);
		assertEquals(5, Game.lives);
		assertTrue(Game.bricksLeft > 1);

		gameOver();
		okUntil("the results", () -> at(RESULT));
		assertEquals(211, G.panel(RESULT).rowCmd[0]);
		assertEquals(210, G.panel(RESULT).rowCmd[1]);
		G.key(G.FIRE);
		play();
		assertEquals(5, Game.lives);
		assertEquals(0, Game.points);
		pauseAndQuit();
		G.until(MAIN);
	}

	@Test
	public void b_levelRunBuildsTheNextWallWithBonusThenResultsFailedAndComplete()
	{
		menu(2);
		play();
		assertEquals(0, DCWall.g_4);
		int lives = Game.lives, points = Game.points, total = Game.totalPoints();
		G.lastBrick();
		G.until("the next wall", () -> DCWall.g_4 == 1 && Game.bricksLeft > 1 && !Game.wallCleared);
		assertEquals(points + 1010, Game.points);
		assertEquals(total + 1010, Game.totalPoints());
		assertEquals(lives, Game.lives);

		gameOver();
		okUntil("the results", () -> at(RESULT));
		assertEquals(d.a(d.a_6(65659), new String[] {"3"}), G.panel(RESULT).rowText[0]);
		G.key(G.FIRE);
		play();
		assertEquals(1, DCWall.g_4);
		assertEquals(5, Game.lives);

		set("continuesLeft", 1);
		gameOver();
		okUntil("failed", () -> at(FAILED));
		G.key(G.SOFT_LEFT);
		G.until(MAIN);

		menu(2);
		play();
		G.sync(() -> DCWall.g_4 = 60);
		G.lastBrick();
		okUntil("complete", () -> at(COMPLETE));
		G.key(G.SOFT_LEFT);
		G.until(MAIN);
	}

	@Test
	public void c_modes3And4ShowTimeAndCountAtGameOver()
	{
		boolean[] rewards = (boolean[]) G.field("achDone");
		rewards[2] = rewards[4] = true;
		G.keys(G.SOFT_RIGHT, G.SOFT_RIGHT);		// the exit question, No: the main menu again
		G.until(MAIN);
		assertEquals(0, G.panel(MAIN).rowState[3]);

		menu(3);
		G.until(DIFFICULTY);
		G.key(G.FIRE);
		G.until("mode 3", () -> DCWall.screenState == G.STATE_PLAY && Game.mode == 2);
		G.key(G.SOFT_LEFT);		// skip
		play();
		gameOver();
		int seconds = (Integer) G.field("timeScore") / 1000;
		assertEquals(d.a(d.a_6(131132), new String[] {"" + seconds}), G.panel(GAMEOVER).rowText[0]);
		okUntil("the results", () -> at(RESULT));
		G.key(G.SOFT_LEFT);
		play();
		assertTrue((Integer) G.field("timeScore") < 1000);
		pauseAndQuit();
		G.until(QUIT);
		G.key(G.SOFT_RIGHT);
		G.until(PAUSE);
		G.key(G.SOFT_RIGHT);
		G.until(QUIT);
		G.key(G.SOFT_LEFT);
		G.until(MAIN);

		menu(4);
		G.until(DIFFICULTY);
		G.key(G.FIRE);
		G.until("mode 4", () -> DCWall.screenState == G.STATE_PLAY && Game.mode == 3);
		G.key(G.FIRE);
		play();
		G.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			G.brick(6, 0);
			G.below(G.brick(2, 0));
		});
		G.until("a brick broken", () -> Game.gameBricks == 1);
		gameOver();
		// the count: DCWall's base (-5 at difficulty 1) + bricks broken (1) + 1
		assertEquals(d.a(d.a_6(131134), new String[] {"-3"}), G.panel(GAMEOVER).rowText[0]);
		okUntil("the results", () -> at(RESULT));
		G.key(G.SOFT_RIGHT);
		G.until(MAIN);
	}

	@Test
	public void d_pauseTogglesSoundAndHintsResumesAfterTheCountdownAndQuits()
	{
		G.key(G.FIRE);
		play();
		G.key(G.SOFT_LEFT);
		G.until(PAUSE);
		G.keys(G.DOWN, G.FIRE);
		assertEquals(0, d.f_3());
		G.key(G.FIRE);
		assertNotEquals(0, d.f_3());
		G.keys(G.DOWN, G.FIRE);
		assertTrue((Boolean) G.field("hintsOn"));
		G.key(G.FIRE);
		assertFalse((Boolean) G.field("hintsOn"));

		G.keys(G.UP, G.UP, G.FIRE);
		G.until("the countdown", () -> DCWall.screenState == G.STATE_PLAY && holdTimer() > 2000);
		G.key(G.FIRE);
		assertTrue("5 skips the countdown", holdTimer() <= 0);
		assertTrue(Game.ballOn);

		G.key(G.SOFT_LEFT);
		G.until(PAUSE);
		G.key(G.FIRE);
		G.until("the countdown", () -> DCWall.screenState == G.STATE_PLAY && holdTimer() > 2000);
		G.touch(88, 120);
		assertTrue("a touch skips the countdown", holdTimer() <= 0);
		assertTrue("and does not launch the ball", Game.ballOn);
		pauseAndQuit();
		G.until(MAIN);
	}

	@Test
	public void e_aFreshGameSkipsItsIntroAndHintsWaitForTheCountdown()
	{
		set("hintsOn", true);
		G.key(G.FIRE);
		G.until("the wall intro", () -> DCWall.screenState == G.STATE_PLAY && Game.phase == 4 && Game.freshGame);
		long skip = System.currentTimeMillis();
		G.key(G.FIRE);
		G.until("the skipped intro", () -> !Game.freshGame && Game.phase == 1);
		assertTrue(System.currentTimeMillis() - skip < 2000);

		G.until("the controls hint", () -> dialog());
		assertEquals(d.a_6(2), ((e) G.field("dialog")).rowText[0]);
		G.touch(88, 100);
		assertTrue("a touch on the dialog does not launch", Game.ballOn);
		G.key(G.FIRE);
		assertFalse(dialog());
		assertTrue(holdTimer() > 2000);
		G.until("the next hint", () -> dialog());
		assertTrue("after the countdown", holdTimer() <= 0);
		G.key(G.SOFT_LEFT);
		assertFalse(dialog());

		set("hintsOn", false);
		play();
		for (int n = 0; n < Game.COLS * Game.ROWS; n++)
		{
			assertTrue(Game.brickKind[n] < 0 || Game.kindsSeen[Game.brickKind[n]]);
		}
		G.key(G.FIRE);
		assertFalse("play goes on", Game.ballOn);
		pauseAndQuit();
		G.until(MAIN);
	}

	@Test
	public void f_thePaddleMovesWithKeysAndTouchAndSendsTheBallByWhereItHits()
	{
		G.keys(G.FIRE, G.FIRE);		// Arcade, skip
		play();
		G.display().keyPressed(G.LEFT);
		G.until("the paddle at the left side", () -> Game.paddleX == Game.paddleW / 2);
		G.display().keyReleased(G.LEFT);
		assertEquals(Game.paddleX, Game.ballX >> Game.FP);
		G.display().keyPressed(G.RIGHT);
		G.until("the paddle at the right side", () -> Game.paddleX == Game.W - Game.paddleW / 2);
		G.display().keyReleased(G.RIGHT);
		int launched = Game.ballsLaunched;
		G.touch(60, 120);
		assertEquals(60, Game.paddleX);
		assertFalse(Game.ballOn);
		assertEquals(launched + 1, Game.ballsLaunched);

		G.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			int hits = Game.paddleHits;
			G.ball(Game.paddleX, Game.paddleY - Game.ballSize, 0, Game.speed);
			step(100);
			assertEquals("the centre sends it straight up", 0, Game.ballVX);
			assertEquals(-Game.speed, Game.ballVY);
			G.ball(Game.paddleX + Game.paddleW / 2, Game.paddleY - Game.ballSize, 0, Game.speed);
			step(100);
			assertTrue("an edge sends it steeper", Game.ballVX > -Game.ballVY && Game.ballVY < 0);
			assertEquals(hits + 2, Game.paddleHits);
			G.ball(Game.ballSize, Game.top + Game.ballSize, -Game.speed / 2, -Game.speed / 2);
			step(100);
			assertTrue("off the side and the top", Game.ballVX > 0 && Game.ballVY > 0);
		});
		gameOver();
		okUntil("the results", () -> at(RESULT));
		menu(2);
		G.until(MAIN);
	}

	@Test
	public void g_bricksGivePointsPerHitAndBreakAfterTheirHits()
	{
		G.keys(G.FIRE, G.FIRE);
		play();
		G.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			Game.bricksLeft = 2;
			int strong = G.brick(1, 5), weak = G.brick(6, 9), points = Game.points, total = Game.totalPoints(), broken = Game.bricksBroken, strongBroken = Game.strongBricks;
			G.below(strong);
			step(100);
			assertTrue("bounced", Game.ballVY > 0);
			assertEquals(points + 20, Game.points);
			assertEquals(total + 20, Game.totalPoints());
			assertEquals(2, Game.brickHits[strong]);
			assertEquals(5, Game.brickKind[strong]);
			G.below(strong);
			step(100);
			G.below(strong);
			step(100);
			assertEquals(-1, Game.brickKind[strong]);
			assertEquals(points + 60, Game.points);
			G.below(weak);
			step(100);
			assertEquals(-1, Game.brickKind[weak]);
			assertEquals(points + 100, Game.points);
			assertEquals(2, Game.gameBricks);
			assertEquals(broken + 2, Game.bricksBroken);
			assertEquals(strongBroken + 1, Game.strongBricks);
			assertTrue(Game.wallCleared);
		});
		okUntil("the next wall", () -> DCWall.screenState == G.STATE_PLAY);
		pauseAndQuit();
		G.until(MAIN);
	}

	@Test
	public void h_aLostBallCostsALifeAndSpoilsThePerfectWallTheLastEndsTheGame()
	{
		G.keys(G.FIRE, G.FIRE);
		play();
		G.sync(() -> {
			int lost = Game.ballsLost, perfect = Game.perfectWalls, walls = Game.wallsCleared, over = Game.gamesOver;
			fall();
			step(40);
			assertEquals(4, Game.lives);
			assertEquals(lost + 1, Game.ballsLost);
			assertTrue("back on the paddle", Game.ballOn);
			assertEquals(Game.paddleX, Game.ballX >> Game.FP);
			assertFalse(Game.gameOver);

			Arrays.fill(Game.brickKind, -1);
			Game.bricksLeft = 1;
			G.below(G.brick(3, 0));
			step(100);
			assertTrue(Game.wallCleared);
			assertEquals(walls + 1, Game.wallsCleared);
			assertEquals(perfect, Game.perfectWalls);
			int y = Game.ballY;
			step(100);
			assertEquals("nothing moves on a cleared wall", y, Game.ballY);

			Game.wallCleared = false;
			Game.lives = 1;
			fall();
			step(40);
			assertTrue(Game.gameOver);
			assertEquals(0, Game.lives);
			assertEquals(over + 1, Game.gamesOver);
		});
		G.until(GAMEOVER);
		okUntil("the results", () -> at(RESULT));
		menu(2);
		G.until(MAIN);
	}

	@Test
	public void z_theCodeShowsItsDialogAndScoresAreNoLongerSubmittedOrSaved()
	{
		for (int k : new int[] {7, 4, 6, 4, 7, 6, 6, 4})
		{
			G.key('0' + k);
		}
		G.until("the code's dialog", () -> dialog());
		assertEquals(d.a_6(131120), ((e) G.field("dialog")).rowText[0]);
		int row = G.panel(MAIN).selected;
		G.touch(88, 150);
		G.key(G.FIRE);
		G.frames(5);
		assertTrue("a touch on the dialog chooses no row under it", at(MAIN) && G.panel(MAIN).selected == row);
		assertTrue(DCWall.a_21);

		byte[] progress = d.a_13("g");
		G.keys(G.FIRE, G.FIRE);
		play();
		G.sync(() -> Game.points = 54321);
		gameOver();
		okUntil("the results", () -> at(RESULT));
		menu(2);
		G.until(MAIN);
		int[] arcade = ((ScoreBoard) G.field("scoreBoard")).best(2, 5);
		assertFalse(Arrays.toString(arcade), Arrays.stream(arcade).anyMatch(v -> v == 54321));
		assertArrayEquals(progress, d.a_13("g"));
	}
}
