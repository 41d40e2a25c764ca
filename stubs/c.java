import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A stand-in for the phone's try-and-buy billing service, which is not rebuilt. It always
 * answers unpaid (the trial); only a test's own call, setting paid, makes it answer paid.
 * Its screen only says that buying is not possible here, and any key or touch closes it.
 */
public final class c
{
	static boolean paid;

	private static boolean open;
	private static boolean closed;

	private Font font;
	private Vector lines;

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
			lines = null;
			d.e_3();
			d.a_8(5, 1);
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
		if (lines == null)
		{
			a();
		}

		int lineHeight = font.getHeight();
		int y = (d.e() - d.d() - lines.size() * lineHeight) >> 1;

		g.setColor(0x000000);
		g.fillRect(0, 0, d.a_3(), d.e());
		g.setColor(0xffffff);
		g.setFont(font);

		for (int n = 0; n < lines.size(); n++)
		{
			g.drawString((String) lines.elementAt(n), d.a_3() >> 1, y, Graphics.TOP | Graphics.HCENTER);
			y += lineHeight;
		}
	}

	public void a()
	{
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lines = new Vector();
		String text = d.a_6(262145);
		int width = d.a_3() - 8;
		int start = 0;

		// Breaks at '\n' and at the last space that still fits the width.
		while (text != null && start < text.length())
		{
			int end = start;
			int space = -1;

			while (end < text.length() && text.charAt(end) != '\n'
				&& (end == start || font.substringWidth(text, start, end + 1 - start) <= width))
			{
				if (text.charAt(end) == ' ')
				{
					space = end;
				}

				end++;
			}

			if (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != ' ' && space > start)
			{
				end = space;
			}

			lines.addElement(text.substring(start, end));
			start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
		}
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
