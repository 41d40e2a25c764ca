/*
 * Drives the running game through the Player helpers with keys and touches, then polls the game's
 * static fields until each expected screen or panel appears. The tests run in name order on one
 * game started once, and each ends back on the main menu, which is where the next one begins. The
 * helpers wait for play to settle, confirm the panels that follow a game or a wall, and step
 * through menus. Set-ups that place the ball or bricks write Game's fields inside Player.sync,
 * which holds the lock on the game's MIDlet instance. Tests a to h cover the modes, pause, hints,
 * the paddle and the bricks, and z covers a typed code and the scores.
 */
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
	/**
	 * Panel indexes, compared with DCWall.activePanel by at(); MAIN is the same index as
	 * Player.PANEL_MAIN.
	 */
	static final int MAIN = 2, PAUSE = 4, FIRSTTIME = 19, DIFFICULTY = 20, GAMEOVER = 23, SCORE = 24,
		RESULT = 25, FAILED = 26, COMPLETE = 27, QUIT = 35;

	@BeforeClass
	public static void start()
	{
		// One fresh start for the whole class: the record stores are deleted, and the language
		// list, sound question and intro are passed.
		Player.toMainMenu();
	}

	static boolean at(int panel)
	{
		// Requires the menu screen state as well, so an activePanel value left over during play
		// does not count as that panel.
		return DCWall.screenState == Player.STATE_MENU && DCWall.activePanel == panel;
	}

	static boolean dialog()
	{
		return (Boolean) Player.field("dialogShown");
	}

	static int holdTimer()
	{
		return (Integer) Player.field("holdTimer");
	}

	/** Play, past the wall intro, with no dialog and no countdown. */
	static void play()
	{
		// All five must hold at once: play state, the fresh game's intro over, phase 1, no dialog
		// and no countdown; Player.until fails after 20 seconds otherwise.
		Player.until("play", () -> DCWall.screenState == Player.STATE_PLAY && !Game.freshGame && Game.phase == 1 && !dialog() && holdTimer() <= 0);
	}

	/** Confirms the game over, score, achievement and reward panels until the condition holds. */
	static void okUntil(String what, BooleanSupplier condition)
	{
		Player.until(what, () -> {
			// Each poll presses the left soft key while one of these panels shows, so a chain of
			// them is confirmed one per poll; Player.key lets four 40 ms frames pass, which gives
			// the next panel time to open.
			if (at(GAMEOVER) || at(SCORE) || at(29) || at(32))		// 29, 32: new achievement, rewards
			{
				Player.key(Player.SOFT_LEFT);
			}
			// Checked after the key so that the condition can hold right after the last panel
			// closes.
			return condition.getAsBoolean();
		});
	}

	static void menu(int row)
	{
		// Rows count from the selected one: menu(3) presses DOWN twice and then FIRE, and menu(1)
		// only FIRE.
		for (int n = 1; n < row; n++)
		{
			Player.key(Player.DOWN);
		}
		Player.key(Player.FIRE);
	}

	static void set(String name, Object value)
	{
		try
		{
			Field field = DCWall.class.getDeclaredField(name);
			field.setAccessible(true);
			// The value must box to the field's type, for example an Integer for an int field;
			// otherwise Field.set throws IllegalArgumentException, which this catch does not wrap.
			field.set(null, value);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static void step(int millis)
	{
		// Advances the game in 20 ms steps, rounding millis up: step(40) and step(30) both make
		// two steps.
		for (int t = 0; t < millis; t += 20)
		{
			Game.step(20);
		}
	}

	/** The ball just under the paddle, falling. */
	static void fall()
	{
		// Player.ball also sets ballOn false, so the ball moves freely; with no sideways speed and
		// a downward speed below the paddle it is lost within a few steps.
		Player.ball(Game.W / 2, Game.paddleY + Game.paddleH + Game.ballSize, 0, Game.speed);
	}

	static void gameOver()
	{
		Player.sync(() -> {
			Game.lives = 1;
			fall();
		});
		// With one life left, losing the ball ends the game, and the game over panel follows.
		Player.until(GAMEOVER);
	}

	static void pauseAndQuit()
	{
		play();
		Player.key(Player.SOFT_LEFT);
		Player.until(PAUSE);
		// The right soft key on the pause panel quits; callers then wait for MAIN, or for QUIT
		// when the mode asks first.
		Player.key(Player.SOFT_RIGHT);
	}

	@Test
	public void a_arcadeWallsFollowWithLivesAndPointsUntilGameOverThenRetry()
	{
		// The first main row starts arcade; on the first start the FIRSTTIME panel asks first, and
		// SOFT_RIGHT answers it.
		Player.key(Player.FIRE);
		Player.until(FIRSTTIME);
		Player.key(Player.SOFT_RIGHT);
		Player.until("the wall intro", () -> DCWall.screenState == Player.STATE_PLAY && Game.phase == 4);
		play();
		int perfect = Game.perfectWalls;
		Player.lastBrick();
		Player.until(SCORE);
		// One hit on a kind 0 brick gives 10 points, and no ball was lost, so the wall counts as
		// perfect.
		assertEquals(10, Game.points);
		assertEquals("a perfect wall", perfect + 1, Game.perfectWalls);
		// barValue is read only once DCWall.u_3 reaches 6, and it must then equal the total
		// points.
		Player.until("the rank bar counted up", () -> DCWall.u_3 == 6);
		assertEquals(Game.totalPoints(), Player.field("barValue"));
		okUntil("the next wall", () -> DCWall.screenState == Player.STATE_PLAY);
		play();
		assertEquals(10, Game.points);
		// Points and lives carry over to the next wall, which is built with more than one brick.
		assertEquals(5, Game.lives);
		assertTrue(Game.bricksLeft > 1);

		gameOver();
		okUntil("the results", () -> at(RESULT));
		assertEquals(211, Player.panel(RESULT).rowCmd[0]);
		assertEquals(210, Player.panel(RESULT).rowCmd[1]);
		// FIRE takes the selected row, which gives command 211; lives back at 5 and points at 0
		// show a new game.
		Player.key(Player.FIRE);
		play();
		assertEquals(5, Game.lives);
		assertEquals(0, Game.points);
		pauseAndQuit();
		Player.until(MAIN);
	}

	@Test
	public void b_levelRunBuildsTheNextWallWithBonusThenResultsFailedAndComplete()
	{
		menu(2);
		play();
		assertEquals(0, DCWall.g_4);
		int lives = Game.lives, points = Game.points, total = Game.totalPoints();
		Player.lastBrick();
		Player.until("the next wall", () -> DCWall.g_4 == 1 && Game.bricksLeft > 1 && !Game.wallCleared);
		// 1010 is the 10 of the kind 0 brick plus the bonus for the cleared wall; the lives stay
		// as they were.
		assertEquals(points + 1010, Game.points);
		assertEquals(total + 1010, Game.totalPoints());
		assertEquals(lives, Game.lives);

		gameOver();
		okUntil("the results", () -> at(RESULT));
		assertEquals(d.a(d.a_6(65659), new String[] {"3"}), Player.panel(RESULT).rowText[0]);
		Player.key(Player.FIRE);
		play();
		// A retry after the game over keeps the run at g_4 1 but restores five lives.
		assertEquals(1, DCWall.g_4);
		assertEquals(5, Game.lives);

		set("continuesLeft", 1);
		gameOver();
		okUntil("failed", () -> at(FAILED));
		Player.key(Player.SOFT_LEFT);
		Player.until(MAIN);

		menu(2);
		play();
		// Setting g_4 to 60 before the last brick makes clearing it lead to COMPLETE.
		Player.sync(() -> DCWall.g_4 = 60);
		Player.lastBrick();
		okUntil("complete", () -> at(COMPLETE));
		Player.key(Player.SOFT_LEFT);
		Player.until(MAIN);
	}

	@Test
	public void c_modes3And4ShowTimeAndCountAtGameOver()
	{
		boolean[] rewards = (boolean[]) Player.field("achDone");
		// DCWall's own array is written, so the main menu built again after the exit question
		// shows row 3 with state 0.
		rewards[2] = rewards[4] = true;
		Player.keys(Player.SOFT_RIGHT, Player.SOFT_RIGHT);		// the exit question, No: the main menu again
		Player.until(MAIN);
		assertEquals(0, Player.panel(MAIN).rowState[3]);

		menu(3);
		Player.until(DIFFICULTY);
		Player.key(Player.FIRE);
		// Game.mode counts from 0, so the third mode is 2 and the fourth 3.
		Player.until("mode 3", () -> DCWall.screenState == Player.STATE_PLAY && Game.mode == 2);
		Player.key(Player.SOFT_LEFT);		// skip
		play();
		gameOver();
		// timeScore is in milliseconds; 12345 gives 12 seconds on the game over panel.
		int seconds = (Integer) Player.field("timeScore") / 1000;
		assertEquals(d.a(d.a_6(131132), new String[] {"" + seconds}), Player.panel(GAMEOVER).rowText[0]);
		okUntil("the results", () -> at(RESULT));
		Player.key(Player.SOFT_LEFT);
		play();
		// The retry started a new time, so it is still under one second.
		assertTrue((Integer) Player.field("timeScore") < 1000);
		pauseAndQuit();
		// In this mode quitting asks first: SOFT_RIGHT goes back to pause, and after a second quit
		// SOFT_LEFT confirms it.
		Player.until(QUIT);
		Player.key(Player.SOFT_RIGHT);
		Player.until(PAUSE);
		Player.key(Player.SOFT_RIGHT);
		Player.until(QUIT);
		Player.key(Player.SOFT_LEFT);
		Player.until(MAIN);

		menu(4);
		Player.until(DIFFICULTY);
		Player.key(Player.FIRE);
		Player.until("mode 4", () -> DCWall.screenState == Player.STATE_PLAY && Game.mode == 3);
		Player.key(Player.FIRE);
		play();
		Player.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			Player.brick(6, 0);
			// Both bricks are kind 0, which takes one hit; the ball breaks the one at column 2,
			// and the one at column 6 keeps the wall from being cleared.
			Player.below(Player.brick(2, 0));
		});
		Player.until("a brick broken", () -> Game.gameBricks == 1);
		gameOver();
		// the count: DCWall's base (-5 at difficulty 1) + bricks broken (1) + 1
		assertEquals(d.a(d.a_6(131134), new String[] {"-3"}), Player.panel(GAMEOVER).rowText[0]);
		okUntil("the results", () -> at(RESULT));
		Player.key(Player.SOFT_RIGHT);
		Player.until(MAIN);
	}

	@Test
	public void d_pauseTogglesSoundAndHintsResumesAfterTheCountdownAndQuits()
	{
		Player.key(Player.FIRE);
		play();
		Player.key(Player.SOFT_LEFT);
		Player.until(PAUSE);
		Player.keys(Player.DOWN, Player.FIRE);
		// The second pause row toggles: d.f_3() reads 0 after the first press and non-zero after
		// the second.
		assertEquals(0, d.f_3());
		Player.key(Player.FIRE);
		assertNotEquals(0, d.f_3());
		Player.keys(Player.DOWN, Player.FIRE);
		assertTrue((Boolean) Player.field("hintsOn"));
		Player.key(Player.FIRE);
		assertFalse((Boolean) Player.field("hintsOn"));

		// Back to the first row, Resume, which starts a countdown of more than 2000 ms.
		Player.keys(Player.UP, Player.UP, Player.FIRE);
		Player.until("the countdown", () -> DCWall.screenState == Player.STATE_PLAY && holdTimer() > 2000);
		Player.key(Player.FIRE);
		assertTrue("5 skips the countdown", holdTimer() <= 0);
		// ballOn stays true, so skipping the countdown leaves the ball on the paddle.
		assertTrue(Game.ballOn);

		Player.key(Player.SOFT_LEFT);
		Player.until(PAUSE);
		Player.key(Player.FIRE);
		Player.until("the countdown", () -> DCWall.screenState == Player.STATE_PLAY && holdTimer() > 2000);
		Player.touch(88, 120);
		assertTrue("a touch skips the countdown", holdTimer() <= 0);
		assertTrue("and does not launch the ball", Game.ballOn);
		pauseAndQuit();
		Player.until(MAIN);
	}

	@Test
	public void e_aFreshGameSkipsItsIntroAndHintsWaitForTheCountdown()
	{
		set("hintsOn", true);
		// With hintsOn set before the start, this game is fresh, and its intro can be skipped with
		// FIRE within two seconds.
		Player.key(Player.FIRE);
		Player.until("the wall intro", () -> DCWall.screenState == Player.STATE_PLAY && Game.phase == 4 && Game.freshGame);
		long skip = System.currentTimeMillis();
		Player.key(Player.FIRE);
		Player.until("the skipped intro", () -> !Game.freshGame && Game.phase == 1);
		assertTrue(System.currentTimeMillis() - skip < 2000);

		Player.until("the controls hint", () -> dialog());
		assertEquals(d.a_6(2), ((e) Player.field("dialog")).rowText[0]);
		Player.touch(88, 100);
		assertTrue("a touch on the dialog does not launch", Game.ballOn);
		// Closing the hint starts the countdown; the next hint waits until the countdown is over.
		Player.key(Player.FIRE);
		assertFalse(dialog());
		assertTrue(holdTimer() > 2000);
		Player.until("the next hint", () -> dialog());
		assertTrue("after the countdown", holdTimer() <= 0);
		Player.key(Player.SOFT_LEFT);
		assertFalse(dialog());

		set("hintsOn", false);
		play();
		for (int n = 0; n < Game.COLS * Game.ROWS; n++)
		{
			// Every brick left on the wall is empty or of a kind already in kindsSeen.
			assertTrue(Game.brickKind[n] < 0 || Game.kindsSeen[Game.brickKind[n]]);
		}
		Player.key(Player.FIRE);
		// With no dialog showing and hints off, FIRE launches the ball.
		assertFalse("play goes on", Game.ballOn);
		pauseAndQuit();
		Player.until(MAIN);
	}

	@Test
	public void f_thePaddleMovesWithKeysAndTouchAndSendsTheBallByWhereItHits()
	{
		Player.keys(Player.FIRE, Player.FIRE);		// Arcade, skip
		play();
		Player.display().keyPressed(Player.LEFT);
		// paddleX is the paddle's centre, so holding LEFT stops it half a width from the left
		// edge.
		Player.until("the paddle at the left side", () -> Game.paddleX == Game.paddleW / 2);
		Player.display().keyReleased(Player.LEFT);
		// A waiting ball rides the paddle: its fixed-point x shifted right by FP equals paddleX.
		assertEquals(Game.paddleX, Game.ballX >> Game.FP);
		Player.display().keyPressed(Player.RIGHT);
		Player.until("the paddle at the right side", () -> Game.paddleX == Game.W - Game.paddleW / 2);
		Player.display().keyReleased(Player.RIGHT);
		int launched = Game.ballsLaunched;
		Player.touch(60, 120);
		assertEquals(60, Game.paddleX);
		assertFalse(Game.ballOn);
		// A touch moves the paddle's centre to the touched x and launches the ball, counted in
		// ballsLaunched.
		assertEquals(launched + 1, Game.ballsLaunched);

		Player.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			int hits = Game.paddleHits;
			Player.ball(Game.paddleX, Game.paddleY - Game.ballSize, 0, Game.speed);
			// The ball is placed just above the paddle's centre, falling; after 100 ms it has
			// bounced.
			step(100);
			assertEquals("the centre sends it straight up", 0, Game.ballVX);
			assertEquals(-Game.speed, Game.ballVY);
			Player.ball(Game.paddleX + Game.paddleW / 2, Game.paddleY - Game.ballSize, 0, Game.speed);
			step(100);
			// A hit on the paddle's edge leaves a horizontal speed larger than the vertical one,
			// still moving up.
			assertTrue("an edge sends it steeper", Game.ballVX > -Game.ballVY && Game.ballVY < 0);
			assertEquals(hits + 2, Game.paddleHits);
			Player.ball(Game.ballSize, Game.top + Game.ballSize, -Game.speed / 2, -Game.speed / 2);
			step(100);
			// Started in the top-left corner moving up and left, the ball comes off both walls
			// with both speeds reversed.
			assertTrue("off the side and the top", Game.ballVX > 0 && Game.ballVY > 0);
		});
		gameOver();
		okUntil("the results", () -> at(RESULT));
		// The second results row gives command 210, back to the main menu.
		menu(2);
		Player.until(MAIN);
	}

	@Test
	public void g_bricksGivePointsPerHitAndBreakAfterTheirHits()
	{
		Player.keys(Player.FIRE, Player.FIRE);
		play();
		Player.sync(() -> {
			Arrays.fill(Game.brickKind, -1);
			// bricksLeft must match the two bricks placed, so breaking both clears the wall.
			Game.bricksLeft = 2;
			// brick gives 1 + kind % 3 hits: kind 5 takes 3 and kind 9 takes 1.
			int strong = Player.brick(1, 5), weak = Player.brick(6, 9), points = Game.points, total = Game.totalPoints(), broken = Game.bricksBroken, strongBroken = Game.strongBricks;
			Player.below(strong);
			step(100);
			assertTrue("bounced", Game.ballVY > 0);
			// Each hit on the kind 5 brick gives 20 points, so its three hits make 60.
			assertEquals(points + 20, Game.points);
			assertEquals(total + 20, Game.totalPoints());
			assertEquals(2, Game.brickHits[strong]);
			assertEquals(5, Game.brickKind[strong]);
			Player.below(strong);
			step(100);
			Player.below(strong);
			step(100);
			assertEquals(-1, Game.brickKind[strong]);
			assertEquals(points + 60, Game.points);
			Player.below(weak);
			step(100);
			assertEquals(-1, Game.brickKind[weak]);
			// The kind 9 brick gives 40 for its single hit: 60 + 40 = 100.
			assertEquals(points + 100, Game.points);
			assertEquals(2, Game.gameBricks);
			assertEquals(broken + 2, Game.bricksBroken);
			// Only the brick that took more than one hit adds to strongBricks.
			assertEquals(strongBroken + 1, Game.strongBricks);
			assertTrue(Game.wallCleared);
		});
		okUntil("the next wall", () -> DCWall.screenState == Player.STATE_PLAY);
		pauseAndQuit();
		Player.until(MAIN);
	}

	@Test
	public void h_aLostBallCostsALifeAndSpoilsThePerfectWallTheLastEndsTheGame()
	{
		Player.keys(Player.FIRE, Player.FIRE);
		play();
		Player.sync(() -> {
			int lost = Game.ballsLost, perfect = Game.perfectWalls, walls = Game.wallsCleared, over = Game.gamesOver;
			fall();
			// Two 20 ms steps are enough to lose a ball placed just below the paddle.
			step(40);
			assertEquals(4, Game.lives);
			assertEquals(lost + 1, Game.ballsLost);
			assertTrue("back on the paddle", Game.ballOn);
			assertEquals(Game.paddleX, Game.ballX >> Game.FP);
			assertFalse(Game.gameOver);

			Arrays.fill(Game.brickKind, -1);
			Game.bricksLeft = 1;
			Player.below(Player.brick(3, 0));
			step(100);
			assertTrue(Game.wallCleared);
			assertEquals(walls + 1, Game.wallsCleared);
			// The lost ball earlier on this wall keeps it from counting as perfect.
			assertEquals(perfect, Game.perfectWalls);
			int y = Game.ballY;
			step(100);
			assertEquals("nothing moves on a cleared wall", y, Game.ballY);

			// wallCleared is reset so that the ball moves again and can be lost.
			Game.wallCleared = false;
			Game.lives = 1;
			fall();
			step(40);
			assertTrue(Game.gameOver);
			assertEquals(0, Game.lives);
			assertEquals(over + 1, Game.gamesOver);
		});
		Player.until(GAMEOVER);
		okUntil("the results", () -> at(RESULT));
		menu(2);
		Player.until(MAIN);
	}

	@Test
	public void z_theCodeShowsItsDialogAndScoresAreNoLongerSubmittedOrSaved()
	{
		// The digits go to Player.key as the character codes of '0' to '9'.
		for (int k : new int[] {7, 4, 6, 4, 7, 6, 6, 4})
		{
			Player.key('0' + k);
		}
		Player.until("the code's dialog", () -> dialog());
		assertEquals(d.a_6(131120), ((e) Player.field("dialog")).rowText[0]);
		int row = Player.panel(MAIN).selected;
		Player.touch(88, 150);
		Player.key(Player.FIRE);
		Player.frames(5);
		// The touch falls on the dialog over the main menu, so the selected row is unchanged after
		// it closes.
		assertTrue("a touch on the dialog chooses no row under it", at(MAIN) && Player.panel(MAIN).selected == row);
		assertTrue(DCWall.a_21);

		// The stored progress is read before the game and compared after it.
		byte[] progress = d.a_13("g");
		Player.keys(Player.FIRE, Player.FIRE);
		play();
		Player.sync(() -> Game.points = 54321);
		gameOver();
		okUntil("the results", () -> at(RESULT));
		menu(2);
		Player.until(MAIN);
		int[] arcade = ((ScoreBoard) Player.field("scoreBoard")).best(2, 5);
		// A game ending with 54321 points must not appear among the scores that best(2, 5)
		// returns.
		assertFalse(Arrays.toString(arcade), Arrays.stream(arcade).anyMatch(v -> v == 54321));
		assertArrayEquals(progress, d.a_13("g"));
	}
}
