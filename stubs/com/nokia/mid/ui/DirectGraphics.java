package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: the two calls the game makes, drawn through the
 * plain MIDP Graphics. Its fills have no alpha, so setARGBColor sets a solid colour; fillPolygon
 * keeps the alpha by drawing the polygon as an image with an alpha channel.
 */
public class DirectGraphics
{
	private final Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	public void setARGBColor(int argb)
	{
		graphics.setColor(argb & 0xffffff);
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb)
	{
		int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
		int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;

		for (int n = 0; n < nPoints; n++)
		{
			left = Math.min(left, xPoints[xOffset + n]);
			right = Math.max(right, xPoints[xOffset + n]);
			top = Math.min(top, yPoints[yOffset + n]);
			bottom = Math.max(bottom, yPoints[yOffset + n]);
		}

		int width = right - left;
		int height = bottom - top;

		if (width <= 0 || height <= 0)
		{
			return;
		}

		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++)
		{
			// Inside where the scanline's centre has crossed an odd number of edges
			for (int n = 0; n < nPoints; n++)
			{
				int xa = xPoints[xOffset + n] - left;
				int ya = yPoints[yOffset + n] - top;
				int xb = xPoints[xOffset + (n + 1) % nPoints] - left;
				int yb = yPoints[yOffset + (n + 1) % nPoints] - top;

				if (ya != yb && y >= Math.min(ya, yb) && y < Math.max(ya, yb))
				{
					int x = xa + (xb - xa) * (2 * (y - ya) + 1) / (2 * (yb - ya));

					for (int m = Math.max(0, x); m < width; m++)
					{
						pixels[y * width + m] ^= argb;
					}
				}
			}
		}

		graphics.drawImage(Image.createRGBImage(pixels, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
	}
}
