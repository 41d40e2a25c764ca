/*
 * Wraps the device in static methods. Texts load per language from /t/<code>.txt as id=text lines
 * and get {n} placeholders filled by a(); languages come from /t/lang.txt, images are boxes listed
 * in /i.txt, and sounds only record which id plays. Two soft-key slots hold command indices whose
 * labels paint at the bottom in a bar d() high; a_11 maps keys to digit characters, and each
 * record store keeps one record.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The device: screen, texts, images, sounds, soft keys, key mapping, records and languages.
 */
public class d
{
	private static final int COMMAND_COUNT = 15;

	private static Hashtable texts;
	private static String[][] languages;
	private static int language;

	private static Hashtable imageSizes;

	private static int soundLevel = 3;
	private static int effectsLevel = 3;
	static int sound = -1;		// the sound now playing (sounds are blank placeholders)

	private static String[] commandText = new String[COMMAND_COUNT];
	private static int[] commandTextId = new int[COMMAND_COUNT];
	static int[] softKeys = {-1, -1};

	/**
	 * When false, a(String, byte[]) drops writes.
	 */
	private static boolean keepWrites = true;
	private static GameFont softKeyFont;

	public static int a_3()
	{
		return GameMidlet.instance().canvas.getWidth();
	}

	public static int e()
	{
		return GameMidlet.instance().canvas.getHeight();
	}

	public static int d()
	{
		// Height of the soft-key bar: the label font plus 4 pixels.
		return font().getHeight() + 4;
	}

	//----------------
	// Texts
	//----------------

	public static String a_6(int id)
	{
		// The first text lookup loads the current language; an unknown id gives null.
		if (texts == null)
		{
			d(language);
		}

		return (String) texts.get(new Integer(id));
	}

	public static String a(String text, String[] args)
	{
		StringBuffer out = new StringBuffer();

		for (int n = 0; n < text.length(); n++)
		{
			char ch = text.charAt(n);
			int end = text.indexOf('}', n);

			// A brace needs a closing brace with at least one character between: "{0} pts" with
			// {"120"} gives "120 pts", while "{}" is copied as is.
			if (ch == '{' && end > n + 1)
			{
				int index = Integer.parseInt(text.substring(n + 1, end));
				out.append(args[index]);
				n = end;
			}

			else
			{
				out.append(ch);
			}
		}

		return out.toString();
	}

	/** Reads a UTF-8 resource as lines, or null when it is missing. */
	static Vector lines(String name)
	{
		InputStream in = d.class.getResourceAsStream(name);

		if (in == null)
		{
			return null;
		}

		Vector result = new Vector();
		StringBuffer line = new StringBuffer();

		try
		{
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int ch;

			while ((ch = reader.read()) != -1)
			{
				// Splits on newlines and drops carriage returns, so both line ends read the same;
				// a last line without an end is kept, and a read error keeps the lines read so
				// far.
				if (ch == '\n')
				{
					result.addElement(line.toString());
					line.setLength(0);
				}

				else if (ch != '\r')
				{
					line.append((char) ch);
				}
			}

			reader.close();
		}

		catch (Exception ex)
		{
		}

		if (line.length() > 0)
		{
			result.addElement(line.toString());
		}

		return result;
	}

	/** Splits a line at each separator character. */
	static String[] fields(String line, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int end;

		while ((end = line.indexOf(separator, start)) >= 0)
		{
			parts.addElement(line.substring(start, end));
			start = end + 1;
		}

		// Empty fields between adjacent separators are kept, and there is always at least one
		// field: "a  b" split on spaces gives "a", "" and "b".
		parts.addElement(line.substring(start));

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	//----------------
	// Languages
	//----------------

	public static String[][] a_4()
	{
		if (languages == null)
		{
			Vector list = lines("/t/lang.txt");
			languages = new String[list.size()][];

			for (int n = 0; n < languages.length; n++)
			{
				String[] parts = fields((String) list.elementAt(n), '\t');
				// Reorders each tab-separated line so the first field, the file code, comes last,
				// where a_9() reads it at index 2.
				languages[n] = new String[] {parts[1], parts[2], parts[0]};
			}
		}

		return languages;
	}

	public static int c()
	{
		return language;
	}

	public static void d(int index)
	{
		language = index;
		texts = new Hashtable();

		Vector list = lines("/t/" + a_9() + ".txt");

		for (int n = 0; n < list.size(); n++)
		{
			String line = (String) list.elementAt(n);
			int split = line.indexOf('=');

			// Lines starting with # or without = are skipped; the id before the first = is
			// trimmed, and a backslash followed by n in the text becomes a line break.
			if (line.startsWith("#") || split < 0)
			{
				continue;
			}

			StringBuffer text = new StringBuffer();

			for (int m = split + 1; m < line.length(); m++)
			{
				char ch = line.charAt(m);

				if (ch == '\\' && m + 1 < line.length() && line.charAt(m + 1) == 'n')
				{
					text.append('\n');
					m++;
				}

				else
				{
					text.append(ch);
				}
			}

			texts.put(Integer.valueOf(line.substring(0, split).trim()), text.toString());
		}

		// Labels of commands set with a text id are looked up again in the new language.
		for (int n = 0; n < COMMAND_COUNT; n++)
		{
			if (commandTextId[n] != 0)
			{
				commandText[n] = a_6(commandTextId[n]);
			}
		}
	}

	public static String a_9()
	{
		return a_4()[language][2];
	}

	//----------------
	// Images
	//----------------

	public static Image a_14(int id)
	{
		if (imageSizes == null)
		{
			imageSizes = Sprite.table("/i.txt");
		}

		int[] size = (int[]) imageSizes.get(new Integer(id));

		// Unknown ids give null.
		return size == null ? null : Sprite.box(size[0], size[1], size[2]);
	}

	public static void a_10(int unused)
	{
	}

	//----------------
	// Sound (blank placeholders: what plays is only recorded)
	//----------------

	public static void a_5(int level)
	{
		soundLevel = level;

		// Level 0 also stops the current sound.
		if (level == 0)
		{
			d_3();
		}
	}

	public static int f_3()
	{
		return soundLevel;
	}

	public static void b(int level)
	{
		effectsLevel = level;
	}

	public static int b_2()
	{
		return effectsLevel;
	}

	public static void b(int id, int loops)
	{
		// At level 0 nothing is recorded.
		if (soundLevel != 0)
		{
			sound = id;
		}
	}

	public static void d_3()
	{
		sound = -1;
	}

	public static void g_3()
	{
		b(458752, -1);
	}

	//----------------
	// Soft keys
	//----------------

	public static void a(int cmd, int textId, int type)
	{
		// Keeping the id lets a language change relabel the command.
		commandTextId[cmd] = textId;
		commandText[cmd] = a_6(textId);
	}

	public static void a(int cmd, String text)
	{
		// Sets the label directly; an id stored earlier still relabels it on the next language
		// change.
		commandText[cmd] = text;
	}

	public static void e_3()
	{
		softKeys[0] = -1;
		softKeys[1] = -1;
	}

	public static void a_8(int cmd, int side)
	{
		softKeys[side] = cmd;
	}

	/** The command shown on a side, or -1. */
	static int softKey(int side)
	{
		return softKeys[side];
	}

	private static Font font()
	{
		return softKeyFont != null ? softKeyFont.font : Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	static void paintSoftKeys(Graphics graphics)
	{
		int width = a_3();
		int height = e();

		// Resets the clip so the labels show whatever clip the game painted with.
		graphics.setClip(0, 0, width, height);
		graphics.setFont(font());

		for (int side = 0; side < 2; side++)
		{
			if (softKeys[side] >= 0 && commandText[softKeys[side]] != null)
			{
				String text = commandText[softKeys[side]];
				int boxWidth = font().stringWidth(text) + 6;

				graphics.setColor(0x202020);
				// Each label sits in a box 6 pixels wider than its text, on the bottom edge.
				graphics.fillRect(side == 0 ? 0 : width - boxWidth, height - d(), boxWidth, d());
				graphics.setColor(0xffffff);
				graphics.drawString(text, side == 0 ? 3 : width - 3, height - 2,
					Graphics.BOTTOM | (side == 0 ? Graphics.LEFT : Graphics.RIGHT));
			}
		}
	}

	public static void a(GameFont defaultFont)
	{
		softKeyFont = defaultFont;
	}

	//----------------
	// Keys
	//----------------

	public static int a_11(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			// Number keys pass through; their codes are already the characters '0' to '9'.
			return keyCode;
		}

		int action = 0;

		try
		{
			// getGameAction() throws for an invalid key code, which then maps to 0.
			action = GameMidlet.instance().canvas.getGameAction(keyCode);
		}

		catch (IllegalArgumentException ex)
		{
		}

		switch (action)
		{
			case Canvas.UP:
				return '2';

			case Canvas.LEFT:
				return '4';

			case Canvas.FIRE:
				return '5';

			case Canvas.RIGHT:
				return '6';

			case Canvas.DOWN:
				return '8';
		}

		return 0;
	}

	//----------------
	// Records
	//----------------

	public static void a(String name, byte[] data)
	{
		if (!keepWrites)
		{
			return;
		}

		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);

			// The first write adds the store's first record; later writes replace record 1.
			// Failures are ignored.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}

			else
			{
				store.setRecord(1, data, 0, data.length);
			}

			store.closeRecordStore();
		}

		catch (Exception ex)
		{
		}
	}

	public static byte[] a_13(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			// Opens without creating, so a missing store, an empty one or an error gives null.
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			return data;
		}

		catch (Exception ex)
		{
			return null;
		}
	}

	/** Whether the record writes that follow are kept. */
	public static void b(boolean keep)
	{
		keepWrites = keep;
	}

	public static Object b_3(int index)
	{
		return GameMidlet.instance().getAppProperty("Property-" + index);
	}

	//----------------
	// Services
	//----------------

	public static c a_15()
	{
		return new c();
	}

	public static ScoreBoard a_16()
	{
		return new ScoreBoard();
	}
}
