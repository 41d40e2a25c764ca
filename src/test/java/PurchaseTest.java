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
		G.toMainMenu();
	}

	/** Ends the game (g's game-over flag) and confirms its panels up to the results. */
	static e gameOver()
	{
		Game.gameOver = true;
		G.until(23);
		G.until("the results", () ->
		{
			G.key(G.SOFT_LEFT);
			G.frames(3);
			return DCWall.activePanel == 25;
		});
		return G.panel(25);
	}

	@Test
	public void a_theEntryShowsTheStandInsScreenWhichAKeyOrATouchCloses()
	{
		assertEquals(d.a_6(262144), G.panel(G.PANEL_MAIN).rowText[12]);
		for (int close = 0; close < 2; close++)
		{
			G.pick(212);
			G.until("the purchase screen", () -> DCWall.screenState == G.STATE_MENUTWO);
			if (close == 0)
			{
				G.key('3');
			}
			else
			{
				G.touch(88, 100);
			}
			G.until(G.PANEL_MAIN);
			assertEquals("still the trial", true, G.field("smallScreen"));
		}
	}

	@Test
	public void b_theTrialHasNoResetAndItsOwnAbout()
	{
		G.pick(5);
		G.until(5);
		for (int cmd : G.panel(5).rowCmd)
		{
			assertNotEquals("Reset", 18, cmd);
		}
		G.key(G.SOFT_RIGHT);
		G.until(G.PANEL_MAIN);
		assertEquals(d.a_6(131085), G.panel(13).rowText[0]);
	}

	@Test
	public void c_theTrialArcadeIsAlwaysANewGameOnEasy()
	{
		G.pick(200);
		G.until(19);
		G.key(G.SOFT_RIGHT);
		G.play();
		assertEquals(d.a_6(65663), gameOver().rowText[1]);
		G.pick(210);
		G.until(G.PANEL_MAIN);

		DCWall.h_2 = 3;
		G.pick(200);
		G.play();
		assertEquals(1, DCWall.h_2);
		assertEquals(5, Game.lives);
		G.quit();
	}

	@Test
	public void d_theTrialLevelRunOffersNoContinue()
	{
		G.pick(201);
		G.play();
		gameOver();
		G.pick(210);
		G.until(G.PANEL_MAIN);
		assertEquals(3, G.field("continuesLeft"));

		G.pick(201);
		G.play();
		assertEquals("a new run", 4, G.field("continuesLeft"));
		G.quit();
	}
}
