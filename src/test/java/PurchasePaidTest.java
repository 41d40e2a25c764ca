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
		G.toMainMenu();
	}

	@Test
	public void a_theArcadeDifficultyPanelContinuesOrAsksBeforeANewGame()
	{
		G.pick(200);
		G.until(19);
		G.key(G.SOFT_RIGHT);
		G.play();
		Game.points = 500;
		Game.lives = 3;
		Game.wallCleared = true;
		G.until(24);
		G.until("the next wall", () ->
		{
			G.key(G.SOFT_LEFT);
			G.frames(3);
			return DCWall.screenState == G.STATE_PLAY;
		});
		G.play();
		G.quit();

		G.pick(200);
		G.until(20);
		G.pick(204);
		G.play();
		assertEquals(500, Game.points);
		assertEquals(3, Game.lives);
		G.quit();

		G.pick(200);
		G.until(20);
		G.pick(205);
		G.until(21);
		G.key(G.SOFT_LEFT);
		G.play();
		assertEquals(0, Game.points);
		assertEquals(5, Game.lives);
		G.quit();
	}

	@Test
	public void b_theLevelRunOffersToContinueAtItsLevel()
	{
		G.pick(201);
		G.play();
		Game.wallCleared = true;
		G.until("the second wall", () -> DCWall.g_4 == 1 && !Game.wallCleared);
		PurchaseTest.gameOver();
		G.pick(210);
		G.until(G.PANEL_MAIN);

		G.pick(201);
		G.until(28);
		G.pick(214);
		G.play();
		assertEquals(1, DCWall.g_4);
		assertEquals(3, G.field("continuesLeft"));
		G.quit();
	}

	@Test
	public void c_resetInOptionsClearsTheProgressAfterYes()
	{
		Game.totalPoints = 1234;
		G.pick(5);
		G.until(5);
		G.pick(18);
		G.until(18);
		G.key(G.SOFT_RIGHT);
		G.until(5);
		assertEquals(1234, Game.totalPoints);

		G.pick(18);
		G.until(18);
		G.key(G.SOFT_LEFT);
		G.until(5);
		assertEquals(0, Game.totalPoints);
		assertEquals(0, DCWall.g_4);
		G.key(G.SOFT_RIGHT);
		G.until(G.PANEL_MAIN);
	}
}
