/*
 * Runs menu scenarios against the live game: start goes to the main menu once, then each test
 * drives keys and touches through Player. Each waits on DCWall's screen state and active panel and
 * compares panel rows with strings fetched through d.a_6. The tests share that game state and run
 * in name order, so each ends where the next begins, mostly on the main menu. e_ switches the
 * language, so later tests see the new texts. select, open, shown and back are the navigation
 * steps they all build on.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu screens: each job from the main menu by keys and touch, then e's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/**
	 * Panel indexes as held in DCWall.activePanel.
	 */
	static final int MAIN = Player.PANEL_MAIN, OPTIONS = 5, USERS = 6, HELP = 8, LEVELS = 11, ABOUT = 13, STATSMENU = 14;

	@BeforeClass
	public static void start()
	{
		Player.toMainMenu();
	}

	/** Moves the highlight of the shown panel to row with 8, as a player would. */
	static void select(int row)
	{
		// Presses DOWN up to 20 times; move skips rows that cannot take the highlight, so the
		// assertion fails for such a row.
		e p = Player.panel(DCWall.activePanel);
		for (int n = 0; n < 20 && p.selected != row; n++)
		{
			Player.key(Player.DOWN);
		}
		assertEquals(row, p.selected);
	}

	/** Chooses a row of the shown panel with 5 and waits for the panel it opens. */
	static e open(int row, int panel)
	{
		select(row);
		Player.key(Player.FIRE);
		// Waits until the target panel is shown before its panel object is fetched.
		shown(panel);
		return Player.panel(panel);
	}

	static void shown(int panel)
	{
		Player.until("panel " + panel, () -> DCWall.screenState == Player.STATE_MENU && DCWall.activePanel == panel);
	}

	/** Back (right soft key) returns to the panel DCWall names in panelCodes. */
	static void back()
	{
		// The destination is read before the key press, while activePanel still names the panel
		// being left.
		int to = ((int[]) Player.field("panelCodes"))[DCWall.activePanel];
		Player.key(Player.SOFT_RIGHT);
		shown(to);
	}

	@Test
	public void a_helpShowsItsPagesAndStepsThroughTheSeenBricks()
	{
		e help = open(10, HELP);
		// Parallel by help row: the title text id, the panel the row opens, and the id of that
		// page's first text.
		int[] titles = {65673, 131073, 131075, 131077, 65675}, pages = {9, 10, LEVELS, 12, 33}, texts = {65674, 131074, 17, 131078, 131072};
		for (int n = 0; n < 5; n++)
		{
			assertEquals(d.a_6(titles[n]), help.rowText[n]);
			e page = open(n, pages[n]);
			assertEquals(d.a_6(texts[n]), page.rowText[0]);
			if (n == 2)
			{
				Game.kindsSeen[2] = Game.kindsSeen[3] = Game.kindsSeen[5] = true;	// kind 2 has no text: skipped
				// Each pair is an input and the index expected after it in levelTextIds and
				// kindImages; values over 1000 are touches at x = value - 1000, such as 1170 at x
				// 170.
				int[][] steps = {{Player.RIGHT, 3}, {1170, 5}, {'6', 0}, {1006, 5}, {Player.LEFT, 3}};
				for (int[] step : steps)
				{
					if (step[0] > 1000)
					{
						Player.touch(step[0] - 1000, d.e() / 2 + 5);	// the arrows at the sides
					}
					else
					{
						Player.key(step[0]);
					}
					assertEquals(d.a_6(((int[]) Player.field("levelTextIds"))[step[1]]), page.rowText[0]);
					// assertSame: the page must hold the very image array for that kind.
					assertSame(PlayField.kindImages[step[1]], page.rowImages[0]);
				}
			}
			back();
		}
		back();
	}

	@Test
	public void b_aboutShowsItsTextAndImage()
	{
		e about = open(11, ABOUT);
		// The expected text depends on the smallScreen flag.
		assertEquals(d.a_6((Boolean) Player.field("smallScreen") ? 131085 : 131084), about.rowText[0]);
		assertEquals(3, about.rowImages[2].length);
		// Only the width is compared with the image fetched by d.a_14.
		assertEquals(d.a_14(327681).getWidth(), about.rowImages[2][0].getWidth());
		assertEquals(d.a_6(131086), about.rowText[3]);
		back();
	}

	@Test
	public void c_statsEntriesOpenTheirPanels()
	{
		e stats = open(5, STATSMENU);
		for (int n = 0; n < 3; n++)
		{
			assertEquals(d.a_6(131080 + n), stats.rowText[n]);
			// Entry n opens panel 15 + n.
			open(n, 15 + n);
			back();
		}
		back();
	}

	@Test
	public void d_optionsTogglesSoundAndHintsAndSavesThem() throws Exception
	{
		e options = open(7, OPTIONS);
		int[] flags = (int[]) Player.field("stateFlags");
		// With two values, RIGHT flips row 4 forward from 1 to 0, and FIRE on the same row flips
		// it back to 1, since choose flips toggles.
		assertEquals(1, options.a_4(4));
		Player.key(Player.RIGHT);
		assertEquals(0, options.a_4(4));
		assertEquals(0, d.f_3());
		assertEquals("settings to save", 1, flags[3]);
		Player.key(Player.FIRE);
		assertEquals(1, options.a_4(4));
		assertTrue(d.f_3() != 0);
		assertEquals("the click", 393217, d.sound);

		select(7);
		// LEFT flips the hints toggle backwards: (0 - 1 + 2) % 2 = 1.
		Player.key(Player.LEFT);
		assertEquals(1, options.a_4(7));
		assertTrue((Boolean) Player.field("hintsOn"));
		back();
		// Leaving the panel is expected to have written record "s" as two ints followed by the
		// hints byte.
		DataInputStream s = new DataInputStream(new ByteArrayInputStream(d.a_13("s")));
		assertEquals(d.f_3(), s.readInt());
		assertEquals(d.c(), s.readInt());
		assertEquals("hints saved", 1, s.readByte());
	}

	@Test
	public void e_optionsLanguageRebuildsEveryTextInTheNewLanguage()
	{
		open(7, OPTIONS);
		open(9, USERS);
		back();
		e list = open(9, USERS);
		assertEquals(d.a_4()[0][0], list.rowText[0]);
		assertEquals(d.a_4()[1][0], list.rowText[1]);
		String english = d.a_6(65666);
		// Choosing row 1 of the list should return to OPTIONS with language 1, after which the
		// texts on OPTIONS, MAIN and panel 10 must already match the new d.a_6 results.
		open(1, OPTIONS);
		assertEquals(1, d.c());
		assertNotEquals(english, d.a_6(65666));
		assertEquals(d.a_6(65666), Player.panel(OPTIONS).titleText);
		assertEquals(d.a_6(65666), Player.panel(MAIN).rowText[7]);
		assertEquals(d.a_6(131074), Player.panel(10).rowText[0]);
		back();
	}

	@Test
	public void f_lockedRowsAreDrawnLockedAndCannotBeChosenByKeyOrTouch()
	{
		select(3);
		e main = Player.panel(MAIN);
		assertEquals(1, main.rowState[3]);
		// Draws the main panel into an off-screen image the size of the screen and compares two
		// pixels at x 140.
		Image shot = Image.createImage(d.a_3(), d.e());
		main.a(shot.getGraphics(), 0, 0);
		assertNotEquals("row 4 drawn locked", pixel(shot, 78), pixel(shot, 126));	// rows 2 and 4 (24 px each from y 52)
		Player.key(Player.FIRE);
		Player.touch(88, 136);	// row 4, locked too
		// Five frames let a_3 hand out any pending result; none may change the panel.
		Player.frames(5);
		assertEquals(Player.STATE_MENU, DCWall.screenState);
		assertEquals(MAIN, DCWall.activePanel);
	}

	static int pixel(Image shot, int y)
	{
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, 140, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void g_touchChoosesRowsFlipsTogglesAndPressesSoftKeys()
	{
		select(1);
		e main = Player.panel(MAIN);
		// The 60-pixel drag is well past DRAG_LIMIT, so the release scrolls by up to 60 and
		// chooses nothing.
		Player.display().pointerPressed(88, 160);
		Player.display().pointerDragged(88, 100);
		Player.display().pointerReleased(88, 100);
		Player.frames(5);
		assertTrue("a drag scrolls", main.scroll > 0);
		assertEquals("and chooses nothing", MAIN, DCWall.activePanel);

		// Row positions on screen shift up by the scroll amount.
		Player.touch(88, 160 - main.scroll);	// row 5: Stats
		shown(STATSMENU);
		Player.touch(150, d.e() - 2);	// the right soft key: Back
		shown(MAIN);

		open(7, OPTIONS);
		int hints = Player.panel(OPTIONS).a_4(7);
		Player.touch(88, 112);	// the hints toggle
		assertEquals(1 - hints, Player.panel(OPTIONS).a_4(7));
		back();
	}

	@Test
	public void h_theHighlightStaysInViewAndLongPagesWrapAndScrollWithinBounds() throws Exception
	{
		select(1);
		e main = Player.panel(MAIN);
		assertEquals(0, main.scroll);
		Player.key(Player.UP);
		// From row 1, UP must land on row 12 with the view scrolled fully down, and DOWN must wrap
		// back to row 1 at the top.
		assertEquals("wraps to the last row", 12, main.selected);
		assertEquals(main.maxScroll, main.scroll);
		Player.key(Player.DOWN);
		assertEquals(1, main.selected);
		assertEquals(0, main.scroll);

		open(10, HELP);
		e page = open(1, 10);
		assertTrue(page.maxScroll > 0);
		// rowLines is private, so it is read by reflection.
		java.lang.reflect.Field lines = e.class.getDeclaredField("rowLines");
		lines.setAccessible(true);
		String all = "";
		for (String line : ((String[][]) lines.get(page))[0])
		{
			// This bound, layoutWidth minus both margins, is looser than the width wrap used,
			// which also takes off the PADs and, when scrolling, the arrow strip; it assumes the
			// page is measured in panelFont.
			assertTrue("wrapped: " + line, e.panelFont.stringWidth(line) <= page.layoutWidth - 2 * page.margin);
			all += line;
		}
		// Whitespace is removed before comparing because wrap drops the space at each break and
		// trims the rest.
		assertEquals(page.rowText[0].replaceAll("\\s", ""), all.replaceAll("\\s", ""));
		for (int n = 0; n < 40; n++)
		{
			Player.key(Player.DOWN);
		}
		// Forty DOWN presses must leave scroll clamped at maxScroll, and one UP then scrolls back
		// by a line.
		assertEquals(page.maxScroll, page.scroll);
		Player.key(Player.UP);
		assertTrue(page.scroll < page.maxScroll);
		back();
		back();
	}
}
