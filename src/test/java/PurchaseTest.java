/*
 * Without setting c.paid, checks the trial: the purchase entry opens the STATE_MENUTWO screen,
 * which a key or a touch closes, the options have no reset row, the about panel has its own text,
 * arcade starts over with h_2 at 1 and five lives, and a level run gives no continue. Tests run in
 * name order on one game and each ends on the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The purchase entry and the trial that the stand-in's unpaid answer keeps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest
{
	@BeforeClass
	public static void start()
	{
		Player.toMainMenu();
	}

	/** Ends the game (the game's game-over flag) and confirms its panels up to the results. */
	static e gameOver()
	{
		// Setting the flag ends the game; SOFT_LEFT is then pressed on each poll until panel 25
		// opens, and that panel is returned.
		Game.gameOver = true;
		Player.until(23);
		Player.until("the results", () ->
		{
			Player.key(Player.SOFT_LEFT);
			Player.frames(3);
			return DCWall.activePanel == 25;
		});
		return Player.panel(25);
	}

	@Test
	public void a_theEntryShowsTheStandInsScreenWhichAKeyOrATouchCloses()
	{
		assertEquals(d.a_6(262144), Player.panel(Player.PANEL_MAIN).rowText[12]);
		for (int close = 0; close < 2; close++)
		{
			Player.pick(212);
			Player.until("the purchase screen", () -> DCWall.screenState == Player.STATE_MENUTWO);
			if (close == 0)
			{
				Player.key('3');
			}
			else
			{
				Player.touch(88, 100);
			}
			Player.until(Player.PANEL_MAIN);
			// smallScreen stays true after either way of closing.
			assertEquals("still the trial", true, Player.field("smallScreen"));
		}
	}

	@Test
	public void b_theTrialHasNoResetAndItsOwnAbout()
	{
		Player.pick(5);
		Player.until(5);
		for (int cmd : Player.panel(5).rowCmd)
		{
			// No row of the options gives command 18, the reset.
			assertNotEquals("Reset", 18, cmd);
		}
		Player.key(Player.SOFT_RIGHT);
		Player.until(Player.PANEL_MAIN);
		assertEquals(d.a_6(131085), Player.panel(13).rowText[0]);
	}

	@Test
	public void c_theTrialArcadeIsAlwaysANewGameOnEasy()
	{
		Player.pick(200);
		Player.until(19);
		Player.key(Player.SOFT_RIGHT);
		Player.play();
		assertEquals(d.a_6(65663), gameOver().rowText[1]);
		Player.pick(210);
		Player.until(Player.PANEL_MAIN);

		// Set to 3 before arcade starts, h_2 must come back as 1.
		DCWall.h_2 = 3;
		Player.pick(200);
		Player.play();
		assertEquals(1, DCWall.h_2);
		assertEquals(5, Game.lives);
		Player.quit();
	}

	@Test
	public void d_theTrialLevelRunOffersNoContinue()
	{
		Player.pick(201);
		Player.play();
		gameOver();
		Player.pick(210);
		Player.until(Player.PANEL_MAIN);
		assertEquals(3, Player.field("continuesLeft"));

		Player.pick(201);
		Player.play();
		// A new run starts again at 4 continues, after the game over left 3.
		assertEquals("a new run", 4, Player.field("continuesLeft"));
		Player.quit();
	}
}
