/*
 * Draws the play field from Game's state and holds the art it needs. paint() first resizes both
 * PlayField and Game when the canvas size changed or resume() flagged it, then draws background,
 * bricks, paddle, ball and a score line whose texts come from d.a_6 with the value put in. load()
 * builds the intro sprites, the two number fonts and a picture per brick kind; drawNumber() draws
 * a number at any scale by resizing its pixels, and drawRankBar() draws a progress bar with a
 * rank.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game art: the play field (bricks, paddle, ball, score line), numbers drawn at any size,
 * the rank bar, the intro panel sprites and the picture of each brick kind.
 */
public class PlayField
{
	// colour of each brick kind, as the kinds' texts name them (kinds 2, 4, 13, 14, 18, 20 have none)
	static final int[] kindColours = {
		0xFF2020, 0xF08C1E, 0xF0E040, 0x30C040, 0x20C0B0, 0x2850F0,
		0x9038D0, 0xF490C0, 0x909090, 0x8B5A2B, 0xF8F8F8, 0xE8B818,
		0xC0C8D0, 0x80B0F0, 0xB0F060, 0x801018, 0x808010, 0x10E8F0,
		0x6048A0, 0x383838, 0xC8A0E0, 0xC01448,
	};
	// text ids of the score line: points, lives, seconds, count
	static final int[] labelIds = {262160, 262161, 262162, 262163};

	public static GameFont bigFont;			// number fonts
	public static GameFont mediumFont;
	public static Sprite[] panelSprites;	// the two panel sprites of the intro
	public static Image[][] kindImages;		// the picture of each kind
	public static boolean layoutChanged;
	/**
	 * Game.newGame() takes walls from this list in turn.
	 */
	public static int[] wallOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

	static String[] labels;
	static int screenW, screenH, barW, barH;
	static final Font smallFont = Font.getFont(0, 0, 8);

	public static void layout(int width, int height)
	{
		screenW = width;
		screenH = height;
		barW = width * 3 / 4;
		barH = Math.max(16, height / 12);
	}

	public static void load(int part)
	{
		// Loads on the first call whatever the part, and again for part 1.
		if (part == 1 || bigFont == null)
		{
			panelSprites = new Sprite[] {new Sprite(Sprite.frames(0x230000), false), new Sprite(Sprite.frames(0x230001), false)};
			try
			{
				bigFont = new GameFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE), 0, -1);
				mediumFont = new GameFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, -1);
			}
			catch (IOException ex)
			{
			}
			kindImages = new Image[22][];
			for (int n = 0; n < 22; n++)
			{
				// Each kind picture is a 24 by 10 box of its colour with a one-pixel black edge.
				Image image = Image.createImage(24, 10);
				Graphics gr = image.getGraphics();
				gr.setColor(0x000000);
				gr.fillRect(0, 0, 24, 10);
				gr.setColor(kindColours[n]);
				gr.fillRect(1, 1, 22, 8);
				kindImages[n] = new Image[] {image};
			}
			loadTexts();
		}
	}

	public static void loadTexts()
	{
		labels = new String[labelIds.length];
		for (int n = 0; n < labelIds.length; n++)
		{
			labels[n] = d.a_6(labelIds[n]);
		}
	}

	public static void resume()
	{
		layoutChanged = true;
	}

	static String label(int index, int value)
	{
		if (labels == null)
		{
			loadTexts();
		}
		// A missing text shows the bare number; otherwise {0} in the text gets the value.
		return labels[index] == null ? "" + value : d.a(labels[index], new String[] {"" + value});
	}

	public static void paint(Graphics gr, int width, int height)
	{
		if (layoutChanged || width != Game.W || height != Game.H)
		{
			layout(width, height);
			Game.layout(width, height);
			layoutChanged = false;
		}
		gr.setColor(0x102040);
		gr.fillRect(0, 0, width, height);

		// bricks (dropping in during the wall intro)
		int time = Game.phase == 4 ? Game.introTime : (Game.freshGame ? 0 : 3000);
		// The bricks fall in with the square of the time left: the drop is the full height at 0
		// ms, a quarter of it at 1500 ms and 0 at 3000 ms. A fresh game outside the intro keeps
		// them off screen.
		int drop = (3000 - time) * (3000 - time) / 3000 * height / 3000;
		for (int n = 0; n < Game.COLS * Game.ROWS; n++)
		{
			int kind = Game.brickKind[n];
			if (kind >= 0)
			{
				int x = Game.left + (n % Game.COLS) * Game.brickW;
				int y = Game.wallTop + (n / Game.COLS) * Game.brickH - drop;
				gr.setColor(0x000000);
				gr.fillRect(x, y, Game.brickW, Game.brickH);
				gr.setColor(kindColours[kind]);
				gr.fillRect(x + 1, y + 1, Game.brickW - 2, Game.brickH - 2);
				// Each extra hit a brick needs shows as a small square, black on light bricks such
				// as kind 10 (distance 21 from white) and white on the rest.
				gr.setColor(distance(kindColours[kind], 0xffffff) < 200 ? 0x000000 : 0xffffff);
				for (int m = 1; m < Game.brickHits[n]; m++)
				{
					gr.fillRect(x + 3 * m, y + 2, 2, 2);
				}
			}
		}

		gr.setColor(0xf0f0f0);
		gr.fillRect(Game.paddleX - Game.paddleW / 2, Game.paddleY, Game.paddleW, Game.paddleH);
		gr.setColor(0xffff80);
		gr.fillArc((Game.ballX >> Game.FP) - Game.ballSize / 2, (Game.ballY >> Game.FP) - Game.ballSize / 2,
			Game.ballSize, Game.ballSize, 0, 360);

		// score line
		gr.setColor(0x000000);
		gr.fillRect(0, 0, width, Game.top);
		gr.setColor(0xffffff);
		gr.setFont(smallFont);
		gr.drawString(label(0, Game.points), 2, 2, Graphics.TOP | Graphics.LEFT);
		gr.drawString(label(1, Game.lives), width - 2, 2, Graphics.TOP | Graphics.RIGHT);
		if (Game.mode == 2)
		{
			gr.drawString(label(2, Game.roundTime / 1000), width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}
		else if (Game.mode == 3)
		{
			gr.drawString(label(3, DCWall.d_3 + Game.gameBricks + 1), width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void drawNumber(Graphics gr, GameFont font, int x, int y, int value, int scale, boolean plus, boolean centre)
	{
		String text = (plus && value > 0 ? "+" : "") + value;
		int colour = (font.color == -1 ? gr.getColor() : font.color) & 0xffffff;
		font.setNumber(value);
		int tw = font.font.stringWidth(text) + 2;
		int th = font.height();
		// scale is in 256ths: 256 draws at font size, 512 doubles both sides. The size then
		// shrinks to fit the screen keeping its shape, and the position is kept on screen.
		int dw = Math.max(1, tw * scale >> 8);
		int dh = Math.max(1, th * scale >> 8);
		if (screenW > 0 && dw > screenW)
		{
			dh = dh * screenW / dw;
			dw = screenW;
		}
		if (screenH > 0 && dh > screenH)
		{
			dw = dw * screenH / dh;
			dh = screenH;
		}
		int left = centre ? x - dw / 2 : x;
		int top = centre ? y - dh / 2 : y;
		if (screenW > 0)
		{
			left = Math.max(0, Math.min(screenW - dw, left));
			top = Math.max(0, Math.min(screenH - dh, top));
		}
		// At font size the text is drawn straight.
		if (dw == tw && dh == th)
		{
			gr.setColor(colour);
			font.draw(gr, text, left + 1, top, Graphics.TOP | Graphics.LEFT);
			return;
		}

		// draw at normal size into an image, then scale its pixels (an RGB image keeps the
		// transparent background when drawn)
		int back = colour ^ 0xffffff;
		// The background is the inverse colour, so it can always be told apart from the text.
		Image image = Image.createImage(tw, th);
		Graphics ig = image.getGraphics();
		ig.setColor(back);
		ig.fillRect(0, 0, tw, th);
		ig.setColor(colour);
		font.draw(ig, text, 1, 0, Graphics.TOP | Graphics.LEFT);
		int[] source = new int[tw * th];
		image.getRGB(source, 0, tw, 0, 0, tw, th);
		int[] pixels = new int[dw * dh];
		for (int py = 0; py < dh; py++)
		{
			for (int px = 0; px < dw; px++)
			{
				// Nearest-pixel scaling: each target pixel reads the source pixel at the same
				// fraction across, and becomes the text colour when nearer to it than to the
				// background, else fully transparent.
				int pixel = source[(py * th / dh) * tw + px * tw / dw];
				pixels[py * dw + px] = distance(pixel, colour) < distance(pixel, back) ? 0xff000000 | colour : 0;
			}
		}
		gr.drawImage(Image.createRGBImage(pixels, dw, dh, true), left, top, Graphics.TOP | Graphics.LEFT);
		// Leaves the graphics in the number's colour.
		gr.setColor(colour);
	}

	// how far apart two colours are (sum of the channel differences)
	static int distance(int first, int second)
	{
		int sum = 0;
		for (int shift = 0; shift < 24; shift += 8)
		{
			// Ranges 0 to 765: white against 0xF0E040 gives 15 + 31 + 191 = 237.
			sum += Math.abs(((first >> shift) & 0xff) - ((second >> shift) & 0xff));
		}
		return sum;
	}

	public static void drawRankBar(Graphics gr, int x, int y, int value, int max, int rank)
	{
		int inner = barW - barH - 4;
		// The fill is clamped to 0..max, and max 0 or less leaves it empty. With barW 180 and barH
		// 20 the track is 156 wide, and 50 of 100 fills 78.
		int fill = max <= 0 ? 0 : inner * Math.max(0, Math.min(max, value)) / max;
		gr.setColor(0x000000);
		gr.fillRect(x, y, barW, barH);
		gr.setColor(0xffffff);
		gr.fillRect(x + barH, y + 2, inner, barH - 4);
		gr.setColor(0x00BAEB);
		gr.fillRect(x + barH, y + 2, fill, barH - 4);
		gr.setColor(0xffffff);
		gr.setFont(smallFont);
		// The square at the left shows rank + 1.
		gr.drawString("" + (rank + 1), x + barH / 2, y + (barH - smallFont.getHeight()) / 2,
			Graphics.TOP | Graphics.HCENTER);
	}

	public static int rankBarWidth()
	{
		return barW;
	}

	public static int rankBarHeight()
	{
		return barH;
	}
}
