/*
 * Makes placeholder sprite frames from the data file /s.txt: table() reads its lines into an
 * id-to-numbers map, loaded once, and frames() turns each id into a box image of the listed width,
 * height and colour, or null when the id is missing. A Sprite instance steps through its frames
 * every 200 ms when looping and draws the current one centred on a point; null frames draw nothing
 * and report zero size.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: frames made from the sprite data (blank placeholder art), drawn around their centre, and a
 * frame clock.
 */
public class Sprite
{
	private static final int FRAME_MILLIS = 200;

	private static Hashtable sprites;	// id -> {width, height, colour}

	private Image[] frames;
	private boolean loop;
	private int time;
	int frame;

	public Sprite(Image[] frames, boolean loop)
	{
		this.frames = frames;
		this.loop = loop;
	}

	public static void load() throws Exception
	{
		sprites = table("/s.txt");
	}

	/** Reads a data file of lines "hexid number..." into id -> int[]. */
	static Hashtable table(String name)
	{
		Hashtable result = new Hashtable();
		Vector list = d.lines(name);

		for (int n = 0; n < list.size(); n++)
		{
			String line = ((String) list.elementAt(n)).trim();

			// Blank lines and lines starting with # are skipped; a repeated id replaces the
			// earlier one.
			if (line.length() == 0 || line.startsWith("#"))
			{
				continue;
			}

			String[] parts = d.fields(line, ' ');
			int[] values = new int[parts.length - 1];

			for (int m = 1; m < parts.length; m++)
			{
				// The third number after the id, the colour, is hex; the others are decimal.
				values[m - 1] = Integer.parseInt(parts[m], m == 3 ? 16 : 10);
			}

			result.put(new Integer(Integer.parseInt(parts[0], 16)), values);
		}

		return result;
	}

	/** A blank placeholder image: a box of one colour with a darker edge. */
	static Image box(int width, int height, int colour)
	{
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();

		// The edge halves each channel: 0xF08C1E gives 0x78460F, and the mask stops each channel's
		// low bit spilling into the top of the next.
		graphics.setColor((colour >> 1) & 0x7f7f7f);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(colour);
		graphics.fillRect(1, 1, width - 2, height - 2);

		return image;
	}

	public static Image[] frames(int[] ids)
	{
		if (sprites == null)
		{
			sprites = table("/s.txt");
		}

		Image[] result = new Image[ids.length];

		for (int n = 0; n < ids.length; n++)
		{
			int[] data = (int[]) sprites.get(new Integer(ids[n]));

			if (data != null)
			{
				result[n] = box(data[0], data[1], data[2]);
			}
		}

		return result;
	}

	public static Image[] frames(int id)
	{
		return frames(new int[] {id});
	}

	public void update(int time)
	{
		if (loop)
		{
			this.time += time;
			// Frame from the total time: 650 ms over 3 frames is frame 0 again; a non-looping
			// sprite stays on its frame.
			frame = (this.time / FRAME_MILLIS) % frames.length;
		}
	}

	public void draw(Graphics graphics, int x, int y)
	{
		Image image = frames[frame];

		if (image != null)
		{
			graphics.drawImage(image, x - offset(), y - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int offset()
	{
		return frames[frame] == null ? 0 : frames[frame].getWidth() / 2;
	}

	public int width()
	{
		return frames[frame] == null ? 0 : frames[frame].getWidth();
	}

	public int height()
	{
		return frames[frame] == null ? 0 : frames[frame].getHeight();
	}
}
