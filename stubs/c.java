import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stand-in for the phone's try-and-buy billing service, which is not rebuilt. It always
 * answers unpaid (the trial); only a test's own call, setting paid, makes it answer paid.
 * Its screen, a panel of the game's, only says that buying is not possible here, and any key or
 * touch closes it.
 */
public final class c
{
	static boolean paid;

	private static boolean open;
	private static boolean closed;

	private e panel;

	public int b()
	{
		return paid ? 1 : 4;
	}

	public boolean a(int event)
	{
		if (event == 4)
		{
			open = true;
			closed = false;
			a();
			panel.a();
		}

		return false;
	}

	public int a_3(int time)
	{
		if (closed)
		{
			closed = false;
			return b();
		}

		return 0;
	}

	public String a_5()
	{
		return paid ? null : d.a_6(262144);
	}

	public int a_6()
	{
		return 1;
	}

	public void a(int key, int event)
	{
		if (event == 0 || event == 3)
		{
			close();
		}
	}

	public void a(int x, int y, int action)
	{
		if (action == 0)
		{
			close();
		}
	}

	public void a(Graphics g)
	{
		if (panel == null)
		{
			a();
		}

		panel.a(g, 0, 0);
	}

	public void a()
	{
		panel = GameMidlet.instance().newPanel();
		panel.a(1, 1, 3);
		panel.a(0, 1, d.a_6(262145), (Image[]) null, -1);
		panel.a(5, 1);
		panel.b(d.a_3(), d.e());
	}

	private void close()
	{
		if (open)
		{
			open = false;
			closed = true;
		}
	}
}
