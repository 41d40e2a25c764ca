import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start of the game for all the tests, which run in name order; the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@BeforeClass
	public static void start()
	{
		Player.toMainMenu();
	}

	@Test
	public void a_aFreshStartReachesTheMainMenuWithTheLockedModes()
	{
		// MicroEmulator's current MIDlet must be the game's own instance.
		assertSame(GameMidlet.instance(), org.microemu.MIDletBridge.getCurrentMIDlet());
		assertEquals("sound on after Yes", 3, d.f_3());
		e main = Player.panel(Player.PANEL_MAIN);
		assertEquals(d.a_6(65640), main.rowText[1]);
		assertEquals("mode 3 locked", 1, main.rowState[3]);
		assertEquals("mode 4 locked", 1, main.rowState[4]);
	}

	@Test
	public void b_aSecondStartSkipsTheLanguageList()
	{
		// secondStart runs on a new start, which must go straight to the sound question.
		Player.restartAndRun(StartTest.class, "secondStart");
	}

	static void secondStart()
	{
		Player.until("the sound question", () -> DCWall.screenState == Player.STATE_MENU && DCWall.activePanel == Player.PANEL_SOUND);
	}

	/**
	 * Named c so it runs last: it ends the MIDlet the other tests use.
	 */
	@Test
	public void c_exitAsksFirstAndYesEndsTheMidlet()
	{
		Player.key(Player.SOFT_RIGHT);
		Player.until("the exit question", () -> DCWall.activePanel == Player.PANEL_EXIT);
		// Soft right answers No, soft left below answers Yes.
		Player.key(Player.SOFT_RIGHT);
		Player.until("No returns to the main menu", () -> DCWall.activePanel == Player.PANEL_MAIN);

		Player.key(Player.SOFT_RIGHT);
		Player.until("the exit question", () -> DCWall.activePanel == Player.PANEL_EXIT);
		Player.key(Player.SOFT_LEFT);
		Player.until("the MIDlet ends", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.instance());
	}
}
