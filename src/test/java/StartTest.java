import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void aFreshStartReachesTheMainMenuWithTheLockedModes()
	{
		G.toMainMenu();

		assertEquals("sound on after Yes", 3, d.f_3());
		e main = G.panel(G.PANEL_MAIN);
		assertEquals(d.a_6(65640), main.rowText[1]);
		assertEquals("mode 3 locked", 1, main.rowState[3]);
		assertEquals("mode 4 locked", 1, main.rowState[4]);
	}

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet()
	{
		G.toMainMenu();

		G.key(G.SOFT_RIGHT);
		G.until("the exit question", () -> DCWall.b_3 == G.PANEL_EXIT);
		G.key(G.SOFT_RIGHT);
		G.until("No returns to the main menu", () -> DCWall.b_3 == G.PANEL_MAIN);

		G.key(G.SOFT_RIGHT);
		G.until("the exit question", () -> DCWall.b_3 == G.PANEL_EXIT);
		G.key(G.SOFT_LEFT);
		G.until("the MIDlet ends", () -> j.a().e_2);
	}
}
