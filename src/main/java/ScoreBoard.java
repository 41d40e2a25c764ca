/*
 * Keeps five tables of five values, kept largest first by submit(), in the record "h" as 25 ints
 * table by table. submit() enters values into a table and saves; paint() shows one table with its
 * name from the MIDlet's tableNames(), and key() or touch() step through the tables in a ring.
 * Choosing the soft-key command 5 that open() puts on the right side makes the next update()
 * return 1, once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The high-score board: five tables of the best five values each, saved in the record "h",
 * shown one table at a time with 4/6 (or a touch on the left/right third) to switch tables.
 * A value already in its table is not entered again.
 */
public final class ScoreBoard
{
	private static final int TABLES = 5;
	private static final int ROWS = 5;

	int[][] scores = new int[TABLES][ROWS];
	int table;
	private boolean left;
	private String[][] names;
	private Font font;
	private int lineHeight;
	private int rowTop;
	private int rowStep;

	public ScoreBoard()
	{
		byte[] data = d.a_13("h");

		if (data != null)
		{
			try
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// Reads into a new array so a short or broken record leaves the tables at zero.
				int[][] read = new int[TABLES][ROWS];

				for (int t = 0; t < TABLES; t++)
				{
					for (int n = 0; n < ROWS; n++)
					{
						read[t][n] = in.readInt();
					}
				}

				scores = read;
			}

			catch (IOException ex)
			{
			}
		}
	}

	public void submit(int t, int[] values, String[] unused)
	{
		for (int v = 0; v < values.length; v++)
		{
			int value = values[v];
			int[] row = scores[t];

			// The game hands in the same result more than once (its check, its results and
			// leaving play): a value already in the table is that result again.
			boolean known = false;

			// Any equal value, zero included, counts as known.
			for (int n = 0; n < ROWS; n++)
			{
				known |= value == row[n];
			}

			for (int n = 0; n < ROWS && !known; n++)
			{
				// Inserts before the first smaller value and drops the last: {500, 300, 200, 0, 0}
				// with 250 becomes {500, 300, 250, 200, 0}; a value smaller than all five is not
				// entered.
				if (value > row[n])
				{
					for (int m = ROWS - 1; m > n; m--)
					{
						row[m] = row[m - 1];
					}

					row[n] = value;
					break;
				}
			}
		}

		save();
	}

	public int[] best(int t, int n)
	{
		int[] best = new int[n];

		// Rows past five stay 0 in the result.
		for (int m = 0; m < n && m < ROWS; m++)
		{
			best[m] = scores[t][m];
		}

		return best;
	}

	public void open(int t)
	{
		table = t;
		left = false;
		layout();
		// Clears both soft keys, then shows command 5 on the right.
		d.e_3();
		d.a_8(5, 1);
	}

	public int update(int time)
	{
		if (left)
		{
			left = false;
			return 1;
		}

		return 0;
	}

	public void paint(Graphics g)
	{
		int width = d.a_3();
		int height = d.e() - d.d();
		int x = width >> 1;
		int y = lineHeight >> 1;

		if (names == null)
		{
			layout();
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, width, d.e());
		g.setFont(font);

		g.setColor(0xffcc00);
		drawText(g, d.a_6(262150), x, y);
		y += lineHeight + (lineHeight >> 1);

		g.setColor(0xffffff);
		drawText(g, names[table][0], x, y);

		int arrowY = y + (lineHeight >> 1);
		int size = lineHeight >> 1;
		g.fillTriangle(4, arrowY, 4 + size, arrowY - size, 4 + size, arrowY + size);
		// Arrows at both edges mark the table switch.
		g.fillTriangle(width - 5, arrowY, width - 5 - size, arrowY - size, width - 5 - size, arrowY + size);
		y = rowTop;

		for (int n = 0; n < ROWS; n++)
		{
			g.drawString(String.valueOf(n + 1), width >> 2, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(GameMidlet.instance().valueText(scores[table][n]), width - (width >> 2), y, Graphics.TOP | Graphics.RIGHT);
			y += rowStep;
		}

		g.setColor(0xaaaaaa);
		drawText(g, d.a_6(262151), x, height - lineHeight - 2);
	}

	public void key(int key, int event)
	{
		if (event == 0)
		{
			int digit = d.a_11(key);

			if (digit == '4')
			{
				table = (table + TABLES - 1) % TABLES;
			}

			else if (digit == '6')
			{
				table = (table + 1) % TABLES;
			}
		}

		else if (event == 3 && key == 5)
		{
			left = true;
		}
	}

	public void touch(int x, int y, int action)
	{
		// Only presses above the soft-key bar count; the middle third does nothing.
		if (action != 0 || y >= d.e() - d.d())
		{
			return;
		}

		int third = d.a_3() / 3;

		if (x < third)
		{
			table = (table + TABLES - 1) % TABLES;
		}

		else if (x >= d.a_3() - third)
		{
			table = (table + 1) % TABLES;
		}
	}

	public void layout()
	{
		names = GameMidlet.instance().tableNames();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();

		// Title, table name and a gap above the rows; the hint line below them.
		rowTop = (lineHeight >> 1) + lineHeight * 3;
		int space = d.e() - d.d() - lineHeight - 2 - rowTop;
		rowStep = Math.max(lineHeight, Math.min(lineHeight + (lineHeight >> 1), space / ROWS));
	}

	private void drawText(Graphics g, String text, int x, int y)
	{
		if (text != null)
		{
			g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void save()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			for (int t = 0; t < TABLES; t++)
			{
				for (int n = 0; n < ROWS; n++)
				{
					out.writeInt(scores[t][n]);
				}
			}

			out.flush();
		}

		catch (IOException ex)
		{
		}

		// Write failures are ignored; d.a() keeps the bytes as the store's single record.
		d.a("h", bytes.toByteArray());
	}
}
