import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base: owns the full-screen canvas and the frame loop, and hands frames, paint, keys,
 * soft keys, touches and the show/hide/size notices to the game.
 */
public abstract class j extends MIDlet implements Runnable
{
	private static final int FRAME_MILLIS = 30;

	private static j instance;

	public boolean e_2 = false;		// quit requested

	private long frameStart;
	private int frameLength;
	private boolean started;
	Canvas canvas;

	public static j a()
	{
		return instance;
	}

	public abstract void d(int time);

	public abstract void a(Graphics graphics);

	public abstract void a(int key, int event);

	public abstract void a(int x, int y, int action);

	public abstract void b(int type);

	public abstract String[][] a_4();

	public abstract String a(int value);

	public abstract e a_3();

	public void e()
	{
		frameStart = System.currentTimeMillis();
	}

	public int e_3()
	{
		return frameLength;
	}

	public static void f()
	{
		Thread.yield();
	}

	protected void startApp()
	{
		if (started)
		{
			b(1);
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
		b(0);
	}

	protected void destroyApp(boolean unconditional)
	{
		e_2 = true;
	}

	public void run()
	{
		synchronized (this)
		{
			b(2);
		}

		e();

		while (!e_2)
		{
			long now = System.currentTimeMillis();
			frameLength = (int) (now - frameStart);
			frameStart = now;

			synchronized (this)
			{
				d(frameLength);
			}

			canvas.repaint();
			canvas.serviceRepaints();

			long wait = FRAME_MILLIS - (System.currentTimeMillis() - now);

			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}

			catch (InterruptedException ex)
			{
			}
		}

		notifyDestroyed();
	}

	private class Screen extends Canvas
	{
		private int softKey(int keyCode)
		{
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
			synchronized (j.this)
			{
				j.this.a(graphics);
				d.paintSoftKeys(graphics);
			}
		}

		protected void keyPressed(int keyCode)
		{
			synchronized (j.this)
			{
				int command = softKey(keyCode);

				if (command >= 0)
				{
					j.this.a(command, 3);
				}

				else if (keyCode != -6 && keyCode != -7)
				{
					j.this.a(keyCode, 0);
				}
			}
		}

		protected void keyReleased(int keyCode)
		{
			synchronized (j.this)
			{
				if (keyCode != -6 && keyCode != -7)
				{
					j.this.a(keyCode, 1);
				}
			}
		}

		private void pointer(int x, int y, int action)
		{
			synchronized (j.this)
			{
				if (y >= getHeight() - d.d())
				{
					int command = d.softKey(x < getWidth() / 2 ? 0 : 1);

					if (command >= 0)
					{
						if (action == 0)
						{
							j.this.a(command, 3);
						}
						return;
					}
				}

				j.this.a(x, y, action);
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
			synchronized (j.this)
			{
				j.this.b(1);
			}
		}

		protected void hideNotify()
		{
			synchronized (j.this)
			{
				j.this.b(0);
			}
		}

		protected void sizeChanged(int w, int h)
		{
			synchronized (j.this)
			{
				j.this.b(4);
			}
		}
	}
}
