import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts the game in MicroEmulator as the host does, and plays it with keys and touches. */
public class Player
{
	/**
	 * STATE values are those of DCWall.screenState and PANEL values those of activePanel. The
	 * negative numbers are the key codes passed to keyPressed.
	 */
	static final int STATE_MENU = 1, STATE_WAIT = 2, STATE_PLAY = 3, STATE_HISCORE = 5, STATE_MENUTWO = 8, STATE_GAMEINFO = 9;
	static final int PANEL_USERSELECT = 0, PANEL_SOUND = 1, PANEL_MAIN = 2, PANEL_EXIT = 3;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts the game; with fresh, the record stores of earlier starts are removed first. */
	static void start(boolean fresh)
	{
		if (fresh)
		{
			// Removing the emulator's folder in the user home makes this a first start, with the
			// language list and the sound question.
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		}

		// "--rms file" keeps the record stores on disk, so a second JVM with the same user.home
		// sees them in restartAndRun.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "DCWall"});
		until("the game runs", () -> GameMidlet.instance() != null);
	}

	/** A fresh start, through the language list, the sound question and the intro, to the main menu. */
	static void toMainMenu()
	{
		start(true);
		until("the language list", () -> DCWall.screenState == STATE_MENU && DCWall.activePanel == PANEL_USERSELECT);
		key(FIRE);
		until("the sound question", () -> DCWall.activePanel == PANEL_SOUND);
		key(SOFT_LEFT);
		until("the splash", () -> DCWall.screenState == STATE_WAIT);
		key(FIRE);
		until("the intro", () -> DCWall.screenState == STATE_GAMEINFO);
		key(FIRE);
		until("the main menu", () -> DCWall.screenState == STATE_MENU && DCWall.activePanel == PANEL_MAIN);
		// A few frames, so the main menu is ready for keys.
		frames(3);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then lets a few frames pass. */
	static void key(int code)
	{
		// Two frames (80 ms) between press and release, so the frame loop sees the key held.
		display().keyPressed(code);
		frames(2);
		display().keyReleased(code);
		frames(2);
	}

	static void keys(int... codes)
	{
		for (int code : codes)
		{
			key(code);
		}
	}

	static void touch(int x, int y)
	{
		display().pointerPressed(x, y);
		frames(2);
		display().pointerReleased(x, y);
		frames(2);
	}

	static void frames(int count)
	{
		// A frame is counted as 40 ms.
		sleep(count * 40);
	}

	static void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static void until(String what, BooleanSupplier condition)
	{
		// 20 s limit with a poll every 10 ms. The failure message gives the state and panel where
		// it stopped.
		long end = System.currentTimeMillis() + 20000;

		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("never reached: " + what + " (state " + DCWall.screenState + ", panel " + DCWall.activePanel + ")");
			}
			sleep(10);
		}
	}

	/**
	 * Closes the game and starts it again in a new JVM sharing the record stores, where the
	 * named static method of the named test class runs on the second start; fails with its output
	 * if that method fails, else returns its output.
	 */
	static String restartAndRun(Class<?> test, String method)
	{
		try
		{
			// Falls back to java.class.path when not run under Surefire.
			String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
				"-cp", classPath, "Player", test.getName(), method).redirectErrorStream(true).start();
			// stderr is merged into stdout and read to the end before waitFor, so a full pipe
			// cannot hold up the child.
			String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

			if (child.waitFor() != 0)
			{
				throw new AssertionError("the second start failed:\n" + output);
			}
			return output;
		}
		catch (java.io.IOException | InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/** The second start of restartAndRun. */
	public static void main(String[] args) throws Exception
	{
		// Exit status is 0 only if the method returned normally. System.exit also ends the
		// emulator's threads.
		int status = 1;

		try
		{
			start(false);
			Class.forName(args[0]).getDeclaredMethod(args[1]).invoke(null);
			status = 0;
		}
		catch (java.lang.reflect.InvocationTargetException ex)
		{
			// Prints the method's own exception, not the reflective wrapper.
			ex.getCause().printStackTrace();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		System.exit(status);
	}

	/** Runs the set-up (or the test's own steps of Game) while the frame loop waits. */
	static void sync(Runnable r)
	{
		synchronized (GameMidlet.instance())
		{
			r.run();
		}
	}

	static void ball(int x, int y, int vx, int vy)
	{
		// ballOn is cleared so the ball moves freely. Positions are shifted into fixed point;
		// velocities are used as given.
		Game.ballOn = false;
		Game.ballX = x << Game.FP;
		Game.ballY = y << Game.FP;
		Game.ballVX = vx;
		Game.ballVY = vy;
	}

	/** Puts a brick of the kind at row 2, column col and returns its index. */
	static int brick(int col, int kind)
	{
		// Index of row 2. Hits are 1 + kind % 3: kind 0 gives 1, kind 5 gives 3, kind 9 gives 1.
		int n = 2 * Game.COLS + col;
		Game.brickKind[n] = kind;
		Game.brickHits[n] = 1 + kind % 3;
		return n;
	}

	/** The ball just below brick n, moving up at it. */
	static void below(int n)
	{
		// x is the brick's centre; y is one ball size under the brick's bottom edge.
		ball(Game.left + n % Game.COLS * Game.brickW + Game.brickW / 2, Game.wallTop + (n / Game.COLS + 1) * Game.brickH + Game.ballSize, 0, -Game.speed);
	}

	static void lastBrick()
	{
		sync(() -> {
			java.util.Arrays.fill(Game.brickKind, -1);
			// 1, so breaking this brick clears the wall.
			Game.bricksLeft = 1;
			below(brick(4, 0));
		});
	}

	/** A private static field of DCWall. */
	static Object field(String name)
	{
		try
		{
			Field field = DCWall.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/** Chooses the row of the shown panel that gives cmd. */
	static void pick(int cmd)
	{
		e panel = panel(DCWall.activePanel);
		int row = 0;
		// A row of type ROW_NONE is skipped even when its command matches.
		while (row < panel.rowCmd.length && (panel.rowCmd[row] != cmd || panel.rowType[row] == e.ROW_NONE))
		{
			row++;
		}
		if (row == panel.rowCmd.length)
		{
			throw new AssertionError("no row for " + cmd + " on panel " + DCWall.activePanel);
		}
		// Sets the selection directly, then confirms it with FIRE.
		panel.selected = row;
		key(FIRE);
	}

	/** Play, after the wall's intro (5 skips it). */
	static void play()
	{
		until("play", () -> DCWall.screenState == STATE_PLAY);
		// FIRE skips the wall intro.
		key(FIRE);
		until("the ball waits", () -> Game.phase == 1);
	}

	/** Pause, then Quit to the main menu. */
	static void quit()
	{
		key(SOFT_LEFT);
		// 4 is the pause panel.
		until(4);
		key(SOFT_RIGHT);
		until(PANEL_MAIN);
	}

	/** Waits for a panel of the menus. */
	static void until(int panel)
	{
		until("panel " + panel, () -> DCWall.screenState == STATE_MENU && DCWall.activePanel == panel);
	}

	static e panel(int index)
	{
		return ((e[]) field("panels"))[index];
	}

	static void delete(File file)
	{
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();

		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}
}
