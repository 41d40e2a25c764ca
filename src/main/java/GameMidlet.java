/*
 * Starts the game on a full-screen canvas and drives it: the first startApp() installs the canvas
 * and starts a thread that calls frame() about every 30 ms, then repaints and waits for the paint.
 * Every frame, paint, key, touch and notice call holds the lock on the MIDlet, so none of them run
 * at the same time. Notices pass 0 on hide or pause, 1 on show or resume, 2 once the thread starts
 * and 4 on a size change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base: owns the full-screen canvas and the frame loop, and hands frames, paint, keys,
 * soft keys, touches and the show/hide/size notices to the game.
 */
public abstract class GameMidlet extends MIDlet implements Runnable
{
	private static final int FRAME_MILLIS = 30;

	private static GameMidlet instance;

	public boolean quit = false;

	private long frameStart;
	private int frameLength;
	private boolean started;
	Canvas canvas;

	public static GameMidlet instance()
	{
		return instance;
	}

	public abstract void frame(int time);

	public abstract void paint(Graphics graphics);

	public abstract void key(int key, int event);

	public abstract void touch(int x, int y, int action);

	public abstract void notice(int type);

	public abstract String[][] tableNames();

	public abstract String valueText(int value);

	public abstract e newPanel();

	/**
	 * Makes the next frame's time count from now instead of from the previous frame.
	 */
	public void restartClock()
	{
		frameStart = System.currentTimeMillis();
	}

	public int frameLength()
	{
		return frameLength;
	}

	public static void yieldTime()
	{
		Thread.yield();
	}

	protected void startApp()
	{
		// A second startApp() is a resume from pause: only the notice is sent.
		if (started)
		{
			notice(1);
			return;
		}

		started = true;
		instance = this;
		canvas = new Screen();
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(this).start();
	}

	protected void pauseApp()
	{
		notice(0);
	}

	protected void destroyApp(boolean unconditional)
	{
		quit = true;
	}

	public void run()
	{
		synchronized (this)
		{
			notice(2);
		}

		restartClock();

		while (!quit)
		{
			long now = System.currentTimeMillis();
			// The length includes the previous frame's sleep, so frame() gets the real time since
			// the last one.
			frameLength = (int) (now - frameStart);
			frameStart = now;

			synchronized (this)
			{
				frame(frameLength);
			}

			canvas.repaint();
			canvas.serviceRepaints();

			// Sleeps the rest of the 30 ms: a 12 ms frame sleeps 18, a 40 ms frame still sleeps 1.
			long wait = FRAME_MILLIS - (System.currentTimeMillis() - now);

			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}

			catch (InterruptedException ex)
			{
			}
		}

		// Reached once destroyApp() sets quit.
		notifyDestroyed();
	}

	private class Screen extends Canvas
	{
		private int softKey(int keyCode)
		{
			// Key codes -6 and -7 map to sides 0 and 1, which d.paintSoftKeys() draws left and
			// right, giving that side's command or -1.
			if (keyCode == -6)
			{
				return d.softKey(0);
			}

			if (keyCode == -7)
			{
				return d.softKey(1);
			}

			return -1;
		}

		protected void paint(Graphics graphics)
		{
			synchronized (GameMidlet.this)
			{
				GameMidlet.this.paint(graphics);
				d.paintSoftKeys(graphics);
			}
		}

		protected void keyPressed(int keyCode)
		{
			synchronized (GameMidlet.this)
			{
				int command = softKey(keyCode);

				if (command >= 0)
				{
					// Event 3 marks a soft-key command; a soft key with no command does nothing,
					// and soft-key releases are dropped.
					GameMidlet.this.key(command, 3);
				}

				else if (keyCode != -6 && keyCode != -7)
				{
					GameMidlet.this.key(keyCode, 0);
				}
			}
		}

		protected void keyReleased(int keyCode)
		{
			synchronized (GameMidlet.this)
			{
				if (keyCode != -6 && keyCode != -7)
				{
					GameMidlet.this.key(keyCode, 1);
				}
			}
		}

		private void pointer(int x, int y, int action)
		{
			synchronized (GameMidlet.this)
			{
				// A touch on the soft-key bar works as the soft key of that half, on press only;
				// when that side has no command it goes on as a touch.
				if (y >= getHeight() - d.d())
				{
					int command = d.softKey(x < getWidth() / 2 ? 0 : 1);

					if (command >= 0)
					{
						if (action == 0)
						{
							GameMidlet.this.key(command, 3);
						}
						return;
					}
				}

				GameMidlet.this.touch(x, y, action);
			}
		}

		protected void pointerPressed(int x, int y)
		{
			pointer(x, y, 0);
		}

		protected void pointerReleased(int x, int y)
		{
			pointer(x, y, 1);
		}

		protected void pointerDragged(int x, int y)
		{
			pointer(x, y, 2);
		}

		protected void showNotify()
		{
			synchronized (GameMidlet.this)
			{
				GameMidlet.this.notice(1);
			}
		}

		protected void hideNotify()
		{
			synchronized (GameMidlet.this)
			{
				GameMidlet.this.notice(0);
			}
		}

		protected void sizeChanged(int w, int h)
		{
			synchronized (GameMidlet.this)
			{
				GameMidlet.this.notice(4);
			}
		}
	}
}
