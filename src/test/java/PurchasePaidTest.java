/*
 * With c.paid set true before the start, checks that arcade's difficulty panel continues a saved
 * game or asks before a new one, that a level run offers to continue at its level, and that reset
 * in the options clears progress only after Yes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the game offers once the stand-in answers paid (the test's own call). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchasePaidTest
{
	@BeforeClass
	public static void start()
	{
		c.paid = true;
		Player.toMainMenu();
	}

	@Test
	public void a_theArcadeDifficultyPanelContinuesOrAsksBeforeANewGame()
	{
		Player.pick(200);
		Player.until(19);
		Player.key(Player.SOFT_RIGHT);
		Player.play();
		Game.points = 500;
		Game.lives = 3;
		Game.wallCleared = true;
		Player.until(24);
		// The left soft key is pressed on each poll until the next wall is in play.
		Player.until("the next wall", () ->
		{
			Player.key(Player.SOFT_LEFT);
			Player.frames(3);
			return DCWall.screenState == Player.STATE_PLAY;
		});
		Player.play();
		Player.quit();

		Player.pick(200);
		Player.until(20);
		// Command 204 keeps the 500 points and 3 lives set before the quit.
		Player.pick(204);
		Player.play();
		assertEquals(500, Game.points);
		assertEquals(3, Game.lives);
		Player.quit();

		Player.pick(200);
		Player.until(20);
		// Command 205 opens panel 21, where SOFT_LEFT starts anew with 0 points and 5 lives.
		Player.pick(205);
		Player.until(21);
		Player.key(Player.SOFT_LEFT);
		Player.play();
		assertEquals(0, Game.points);
		assertEquals(5, Game.lives);
		Player.quit();
	}

	@Test
	public void b_theLevelRunOffersToContinueAtItsLevel()
	{
		Player.pick(201);
		Player.play();
		Game.wallCleared = true;
		Player.until("the second wall", () -> DCWall.g_4 == 1 && !Game.wallCleared);
		PurchaseTest.gameOver();
		Player.pick(210);
		Player.until(Player.PANEL_MAIN);

		Player.pick(201);
		Player.until(28);
		// Command 214 continues at g_4 1 with 3 continues left.
		Player.pick(214);
		Player.play();
		assertEquals(1, DCWall.g_4);
		assertEquals(3, Player.field("continuesLeft"));
		Player.quit();
	}

	@Test
	public void c_resetInOptionsClearsTheProgressAfterYes()
	{
		Game.totalPoints = 1234;
		Player.pick(5);
		Player.until(5);
		Player.pick(18);
		Player.until(18);
		// SOFT_RIGHT on panel 18 leaves totalPoints as it was; SOFT_LEFT below clears it and g_4.
		Player.key(Player.SOFT_RIGHT);
		Player.until(5);
		assertEquals(1234, Game.totalPoints);

		Player.pick(18);
		Player.until(18);
		Player.key(Player.SOFT_LEFT);
		Player.until(5);
		assertEquals(0, Game.totalPoints);
		assertEquals(0, DCWall.g_4);
		Player.key(Player.SOFT_RIGHT);
		Player.until(Player.PANEL_MAIN);
	}
}
