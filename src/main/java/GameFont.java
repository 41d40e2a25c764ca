import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font: a MIDP font with a colour (-1 draws in the colour the Graphics already has).
 */
public class GameFont
{
	Font font;
	int color;
	int number;		// the number about to be drawn

	public GameFont(Font font, int style, int color) throws IOException
	{
		this.font = font;
		this.color = color;
	}

	public int height()
	{
		return font.getHeight();
	}

	public int lineHeight()
	{
		// Two pixels of spacing between lines.
		return font.getHeight() + 2;
	}

	public void draw(Graphics graphics, String text, int x, int y, int anchor)
	{
		// A colour of -1 keeps the colour the Graphics already has.
		if (color != -1)
		{
			graphics.setColor(color);
		}

		graphics.setFont(font);
		graphics.drawString(text, x, y, anchor);
	}

	public void setNumber(int n)
	{
		number = n;
	}
}
