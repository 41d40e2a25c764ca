import javax.microedition.lcdui.Graphics;

/**
 * Fills a triangle with the sky bands as seen through it: the bands are tilted by s (64 is a
 * slope of one pixel down per pixel across).
 */
public class Sky
{
	public static void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int step,
		int t, int s, int[] bandY, int[] bandColors)
	{
		int top = Math.min(y1, Math.min(y2, y3));
		int bottom = Math.max(y1, Math.max(y2, y3));
		// The bands tilt around the horizontal centre of the triangle.
		int middle = (Math.min(x1, Math.min(x2, x3)) + Math.max(x1, Math.max(x2, x3))) >> 1;
		// Each run of 4 * step pixels on a scanline gets one colour.
		int chunk = 4 * step;

		for (int y = top; y <= bottom; y++)
		{
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			int[] xs = {x1, x2, x3, x1};
			int[] ys = {y1, y2, y3, y1};

			// Where the scanline crosses each edge
			for (int n = 0; n < 3; n++)
			{
				int ya = ys[n];
				int yb = ys[n + 1];

				if ((y >= ya && y <= yb) || (y >= yb && y <= ya))
				{
					// A flat edge covers both of its ends.
					int x = ya == yb ? xs[n] : xs[n] + (xs[n + 1] - xs[n]) * (y - ya) / (yb - ya);
					left = Math.min(left, ya == yb ? Math.min(xs[n], xs[n + 1]) : x);
					right = Math.max(right, ya == yb ? Math.max(xs[n], xs[n + 1]) : x);
				}
			}

			for (int x = left; x <= right; x += chunk)
			{
				// 10 pixels right of the centre with s = 32 reads the bands 5 pixels lower.
				int seen = y + ((x - middle) * s >> 6);
				int band = 0;

				// bandY must rise; the band is the last whose start is at or above seen, and
				// anything above bandY[1] gets band 0.
				while (band < bandY.length - 1 && seen >= bandY[band + 1])
				{
					band++;
				}

				graphics.setColor(bandColors[band]);
				graphics.fillRect(x, y, Math.min(chunk, right - x + 1), 1);
			}
		}
	}
}
