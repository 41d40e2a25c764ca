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

	/** Chooses the row of the shown panel that gives cmd. */
	static void pick(int cmd)
	{
		e panel = G.panel(DCWall.b_3);
		int row = 0;
		while (row < panel.rowCmd.length && panel.rowCmd[row] != cmd)
		{
			row++;
		}
		assertTrue("no row for " + cmd + " on panel " + DCWall.b_3, row < panel.rowCmd.length);
		panel.e_4 = row;
		G.key(G.FIRE);
	}

	static void panel(int panel)
	{
		G.until("panel " + panel, () -> DCWall.a_8 == G.STATE_MENU && DCWall.b_3 == panel);
	}

	/** Play, after the wall's intro (5 skips it). */
	static void play()
	{
		G.until("play", () -> DCWall.a_8 == G.STATE_PLAY);
		G.key(G.FIRE);
		G.until("the ball waits", () -> g.J == 1);
	}

	/** Ends the game (g's game-over flag) and confirms its panels up to the results. */
	static e gameOver()
	{
		g.b_2 = true;
		panel(23);
		G.until("the results", () ->
		{
			G.key(G.SOFT_LEFT);
			G.frames(3);
			return DCWall.b_3 == 25;
		});
		return G.panel(25);
	}

	/** Pause, then Quit to the main menu. */
	static void quit()
	{
		G.key(G.SOFT_LEFT);
		panel(4);
		G.key(G.SOFT_RIGHT);
		panel(G.PANEL_MAIN);
	}

	@Test
	public void a_theEntryShowsTheStandInsScreenWhichAKeyOrATouchCloses()
	{
		assertEquals(d.a_6(262144), G.panel(G.PANEL_MAIN).rowText[12]);
		for (int close = 0; close < 2; close++)
		{
			pick(212);
			G.until("the purchase screen", () -> DCWall.a_8 == G.STATE_MENUTWO);
			if (close == 0)
			{
				G.key('3');
			}
			else
			{
				G.touch(88, 100);
			}
			panel(G.PANEL_MAIN);
			assertEquals("still the trial", true, G.field("smallScreen"));
		}
	}

	@Test
	public void b_theTrialHasNoResetAndItsOwnAbout()
	{
		pick(5);
		panel(5);
		for (int cmd : G.panel(5).rowCmd)
		{
			assertNotEquals("Reset", 18, cmd);
		}
		G.key(G.SOFT_RIGHT);
		panel(G.PANEL_MAIN);
		assertEquals(d.a_6(131085), G.panel(13).rowText[0]);
	}

	@Test
	public void c_theTrialArcadeIsAlwaysANewGameOnEasy()
	{
		pick(200);
		panel(19);
		G.key(G.SOFT_RIGHT);
		play();
		assertEquals(d.a_6(65663), gameOver().rowText[1]);
		pick(210);
		panel(G.PANEL_MAIN);

		DCWall.h_2 = 3;
		pick(200);
		play();
		assertEquals(1, DCWall.h_2);
		assertEquals(5, g.U);
		quit();
	}

	@Test
	public void d_theTrialLevelRunOffersNoContinue()
	{
		pick(201);
		play();
		gameOver();
		pick(210);
		panel(G.PANEL_MAIN);
		assertEquals(3, G.field("continuesLeft"));

		pick(201);
		play();
		assertEquals("a new run", 4, G.field("continuesLeft"));
		quit();
	}
}
