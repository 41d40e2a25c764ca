/*
 * Keeps parallel per-row arrays (type, text, command, value, state, icon, images, toggle labels)
 * plus a title and two soft-key commands, and lays them out in a box inside layoutWidth by
 * layoutHeight. Setters only mark the layout stale, and ensureLayout rebuilds it before each key,
 * touch or draw call, so b(w, h) must give a size first. Keys (c) and touch (b) change the
 * selection, the scroll and toggle values, and store a result pair for a chosen row. a_3, called
 * each frame with the elapsed milliseconds, returns that pair once and clears it. Drawing records
 * its origin so later touches map into panel coordinates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A panel: a menu of selectable rows, a text page or the hint dialog, with a title, soft keys,
 * keys, touch, scrolling and drawing.
 */
public class e
{
	public static final int c_2 = 1;		// background style: none (drawn over what is there)
	public static final int b_4 = 2;		// background style: white

	/**
	 * Row type codes; ROW_NONE rows keep a slot but get zero height, so they are not drawn, hit or
	 * selectable.
	 */
	static final int ROW_NONE = -1;
	static final int ROW_BUTTON = 0;
	static final int ROW_TEXT = 1;
	static final int ROW_TOGGLE = 2;

	/**
	 * Spacing in pixels around the title and row text, and between an icon, value or marker and
	 * the text.
	 */
	private static final int PAD = 3;
	/**
	 * Total pointer travel in pixels during one press; at this much or more, the release chooses
	 * nothing.
	 */
	private static final int DRAG_LIMIT = 6;

	/**
	 * Colours are 0xRRGGBB; the two background values are the ends of the gradient that mix
	 * blends.
	 */
	private static final int BACKGROUND_TOP = 0xE6F7FF;
	private static final int BACKGROUND_BOTTOM = 0x8FD3F0;
	private static final int BOX = 0x163A60;
	private static final int FRAME = 0xFFFFFF;
	private static final int TITLE = 0x0B2440;
	private static final int PLATE = 0x1E4A7A;
	private static final int PLATE_LOCKED = 0x50606E;
	private static final int HIGHLIGHT = 0xFFC020;
	private static final int TEXT = 0xFFFFFF;
	private static final int TEXT_HIGHLIGHT = 0x000000;
	private static final int TEXT_LOCKED = 0xA0A8B0;
	private static final int TEXT_LOCKED_HIGHLIGHT = 0x6A5A30;

	/**
	 * Fallback font for measuring and drawing when neither a panel font nor a GameFont with its
	 * own Font is set.
	 */
	public static Font panelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Shared by every panel and advanced only by a_3; its bit 8 makes the scroll arrows bob a
	 * pixel every 256 ms.
	 */
	public static int d_4;					// animation clock in ms
	public static boolean introMusicOff;
	public static Sprite arrowUp;			// scroll arrows
	public static Sprite arrowDown;
	public static Sprite toggleOff;			// toggle marks
	public static Sprite toggleOn;
	public static Sprite rowMarker;			// marker at the end of the highlighted button row
	public static Sprite lockedMarker;		// marker at the end of a locked button row

	/**
	 * Set for all panels by the static a(GameFont, GameFont); when normalFont is set and the panel
	 * has no font, text is drawn with these and line height comes from normalFont.
	 */
	static GameFont normalFont;
	static GameFont highlightFont;

	public int margin = 4;			// inner margin
	public int layoutWidth;
	public int layoutHeight;
	public int d_3;					// background style: 0, c_2 or b_4
	/**
	 * After setRow or b this is the first button or toggle row if the current one is neither, or 0
	 * when none qualifies.
	 */
	public int selected;			// selected row

	/**
	 * kind 0 is a menu whose keys move the highlight; other kinds scroll a line per key, and kind
	 * 2 also keeps the full height and draws its own plate.
	 */
	int kind;
	/**
	 * Style 3 gives an inset box, centred and only as tall as its content; style 1 keeps short
	 * content at the top.
	 */
	int style;
	String titleText;
	Sprite titleSprite;
	int titleStyle;					// 0 on a bar, 1 straight on the background
	String[] rowText;
	int[] rowType;
	int[] rowCmd;
	int[] rowValue;
	/**
	 * State 1 locks a row: it is drawn in locked colours and cannot be chosen or flipped.
	 */
	int[] rowState;
	Sprite[] rowStyle;
	Image[][] rowImages;
	String[][] rowValues;
	/**
	 * Command for each soft-key side, -1 for none; a() hands the set ones on.
	 */
	int[] softKeys = {-1, -1};
	Font font;
	/**
	 * Pixels the content is scrolled up, kept within 0..maxScroll by scrollBy.
	 */
	int scroll;
	int maxScroll;

	/**
	 * Set by each setter that affects layout; ensureLayout lays out again while it is set.
	 */
	private boolean changed = true;
	/**
	 * Font the current layout was measured with; if measureFont returns a different one, the
	 * layout is redone.
	 */
	private Font layoutFont;
	private int lineH;
	private String[] titleLines;
	/**
	 * Per-row wrapped lines, top offset within the content and height; a height of 0 hides the row
	 * from drawing and hit tests.
	 */
	private String[][] rowLines;
	private int[] rowY;
	private int[] rowH;
	/**
	 * Box geometry relative to the draw origin: viewY and viewH bound the clipped scrolling area,
	 * contentY centres short content in it, and rowsW excludes the arrow strip.
	 */
	private int boxX, boxY, boxW, boxH, titleH, viewY, viewH, contentY, contentH, rowsW;
	/**
	 * Origin of the last draw, taken off touch coordinates; 0,0 until the first draw.
	 */
	private int drawX, drawY;
	private int pressedRow = -1;
	private int touchY, dragged;
	/**
	 * Pending {1, command} for a chosen row or {0, key} from c, handed out and cleared by a_3.
	 */
	private int[] result;

	public e()
	{
		a(0, 0, 0);
	}

	/**
	 * Discards all rows, the title and the soft keys, and allocates fresh arrays with every row
	 * ROW_NONE until set; the font, margin, background style and layout size are kept.
	 */
	public void a(int kind, int rows, int style)
	{
		this.kind = kind;
		this.style = style;
		titleText = null;
		titleSprite = null;
		titleStyle = 0;
		rowText = new String[rows];
		rowType = new int[rows];
		rowCmd = new int[rows];
		rowValue = new int[rows];
		rowState = new int[rows];
		rowStyle = new Sprite[rows];
		rowImages = new Image[rows][];
		rowValues = new String[rows][];
		rowLines = new String[rows][];
		rowY = new int[rows];
		rowH = new int[rows];
		for (int n = 0; n < rows; n++)
		{
			rowType[n] = ROW_NONE;
		}
		softKeys[0] = -1;
		softKeys[1] = -1;
		selected = 0;
		// With no rows set yet this puts the selection on 0; setRow moves it to the first button
		// or toggle as rows arrive.
		b();
		changed = true;
	}

	public void a(String title, Sprite sprite)
	{
		a(title, sprite, 0);
	}

	public void a(String title, Sprite sprite, int titleStyle)
	{
		titleText = title;
		titleSprite = sprite;
		this.titleStyle = titleStyle;
		changed = true;
	}

	/**
	 * setRow clears the images, so they are stored after it.
	 */
	public void a(int row, int type, String text, Image[] images, int cmd)
	{
		setRow(row, type, text, null, cmd);
		rowImages[row] = images;
	}

	public void a(int row, int type, String text, Sprite style, int cmd)
	{
		setRow(row, type, text, style, cmd);
	}

	/**
	 * The toggle's value cycles over the label count, or over 0 and 1 when values is null.
	 */
	public void a(int row, String text, Sprite style, String[] values, Image[] unused, int cmd)
	{
		setRow(row, ROW_TOGGLE, text, style, cmd);
		rowValues[row] = values;
	}

	/**
	 * Resets the row's images, labels and value. A selection on a row that cannot take it moves to
	 * the first selectable row: after a(kind, 5, style), setting row 2 as a button moves the
	 * selection from 0 to 2, and setting row 0 later leaves it at 2.
	 */
	private void setRow(int row, int type, String text, Sprite style, int cmd)
	{
		rowType[row] = type;
		rowText[row] = text;
		rowStyle[row] = style;
		rowCmd[row] = cmd;
		rowImages[row] = null;
		rowValues[row] = null;
		rowValue[row] = 0;
		if (!selectable(selected))
		{
			selected = firstSelectable();
		}
		changed = true;
	}

	/**
	 * Only stores the command; a() passes it on.
	 */
	public void a(int cmd, int side)
	{
		softKeys[side] = cmd;
	}

	/**
	 * Calls d.e_3, then hands each set soft-key command with its side to d.a_8, and drops any
	 * press in progress and any pending result.
	 */
	public void a()
	{
		d.e_3();
		for (int side = 0; side < 2; side++)
		{
			if (softKeys[side] >= 0)
			{
				d.a_8(softKeys[side], side);
			}
		}
		pressedRow = -1;
		result = null;
	}

	/**
	 * Returns to the first selectable row and the top without a new layout.
	 */
	public void b()
	{
		selected = firstSelectable();
		scroll = 0;
		pressedRow = -1;
		result = null;
	}

	/**
	 * null falls back to the GameFont's Font or panelFont.
	 */
	public void a(Font font)
	{
		this.font = font;
		changed = true;
	}

	public int a_4(int row)
	{
		return rowValue[row];
	}

	/**
	 * Value and state changes need no new layout: toggle widths already use the widest label, and
	 * a state only changes colours.
	 */
	public void e(int row, int v)
	{
		rowValue[row] = v;
	}

	public void d(int row, int state)
	{
		rowState[row] = state;
	}

	public static void a(GameFont normal, GameFont highlighted)
	{
		normalFont = normal;
		highlightFont = highlighted;
	}

	//----------------
	// Layout
	//----------------

	public void b(int w, int h)
	{
		// Sets the size, returns to the top and lays out at once, then scrolls a menu so its
		// selected row is visible.
		layoutWidth = w;
		layoutHeight = h;
		scroll = 0;
		layout();
		if (kind == 0)
		{
			showRow(selected);
		}
	}

	private void ensureLayout()
	{
		// Lays out again when a setter marked the panel or the measuring font differs from the one
		// last used.
		if (changed || layoutFont != measureFont())
		{
			layout();
		}
	}

	private void layout()
	{
		// Recomputes the title height, row heights, box placement, view window, centring and
		// scroll range in that order, as each step uses the one before.
		changed = false;
		layoutFont = measureFont();
		Font f = layoutFont;
		// Line height follows what drawText will use: the GameFont's own height, or the Font
		// height plus one pixel.
		lineH = (font == null && normalFont != null) ? normalFont.lineHeight() : f.getHeight() + 1;

		int avail = layoutHeight;
		// Except for kind 2, when a GameMidlet instance exists and the panel is at least d.e()
		// tall, d.d() pixels below the box are left free.
		if (kind != 2 && GameMidlet.instance() != null && layoutHeight >= d.e())
		{
			avail = layoutHeight - d.d();
		}
		// Style 3 insets a twelfth of the width on each side: at width 176 the inset is 14, so
		// boxW is 148 and boxX is 14.
		boxW = style == 3 ? layoutWidth - 2 * (layoutWidth / 12) : layoutWidth;
		boxX = (layoutWidth - boxW) >> 1;
		// At boxW 148 and margin 4 the wrap width is 148 - 8 - 6 = 134.
		int width = boxW - 2 * margin - 2 * PAD;

		titleLines = titleText == null ? null : wrap(titleText, width);
		titleH = 0;
		if (titleSprite != null)
		{
			titleH += titleSprite.height();
		}
		if (titleLines != null)
		{
			titleH += titleLines.length * lineH;
		}
		if (titleH > 0)
		{
			// PAD above and below the title, plus 2 pixels left under the title bar, which is
			// drawn titleH - 2 tall.
			titleH += 2 * PAD + 2;
		}

		contentH = layoutRows(width);
		int need = 2 * margin + titleH + contentH;
		// Style 3 boxes shrink to their content, capped at the space and centred in it; other
		// styles take the whole height from the top.
		boxH = style == 3 ? Math.min(need, avail) : avail;
		boxY = style == 3 ? (avail - boxH) >> 1 : 0;
		viewY = boxY + margin + titleH;
		viewH = Math.max(0, boxY + boxH - margin - viewY);
		rowsW = boxW - 2 * margin;
		// Overflowing content gives up a strip for the arrows and is wrapped again at the narrower
		// width; this can add lines, so contentH comes from the second pass.
		if (contentH > viewH)
		{
			rowsW -= arrowWidth();
			contentH = layoutRows(rowsW - 2 * PAD);
		}
		// Content shorter than the view is centred in it, but for the dialog and the plain (style 1) panels
		contentY = (kind != 2 && style != 1 && contentH < viewH) ? (viewH - contentH) >> 1 : 0;
		maxScroll = Math.max(0, contentH - viewH);
		// Clamps the old scroll position to the new range.
		scrollBy(0);
	}

	/**
	 * Stacks the rows from offset 0 and returns the total height. A text row is its lines, then
	 * its tallest image after a PAD gap, with PAD at top and bottom: 3 lines at lineH 14 and a
	 * 20-pixel image give 42 + 20 + 3 + 6 = 71. With no text and no images its height is 0.
	 * Buttons and toggles wrap beside their icon, leaving room for the end marker or for the
	 * widest label and toggle mark; one line at lineH 14 with no icon gives 14 + 6 + 2 = 22.
	 */
	private int layoutRows(int width)
	{
		int y = 0;
		for (int n = 0; n < rowType.length; n++)
		{
			rowY[n] = y;
			rowH[n] = 0;
			rowLines[n] = null;
			if (rowType[n] == ROW_TEXT)
			{
				int height = 0;
				if (rowText[n] != null && rowText[n].length() > 0)
				{
					rowLines[n] = wrap(rowText[n], width);
					height = rowLines[n].length * lineH;
				}
				int imageH = imagesHeight(rowImages[n]);
				if (imageH > 0)
				{
					height += imageH + (height > 0 ? PAD : 0);
				}
				rowH[n] = height > 0 ? height + 2 * PAD : 0;
			}
			else if (rowType[n] != ROW_NONE)
			{
				int iconW = 0, iconH = 0;
				if (rowStyle[n] != null)
				{
					iconW = rowStyle[n].width() + PAD;
					iconH = rowStyle[n].height();
				}
				int textW = width - iconW;
				if (rowType[n] == ROW_TOGGLE)
				{
					textW -= valuesWidth(rowValues[n]) + spriteWidth(toggleOff, toggleOn) + 2 * PAD;
				}
				else
				{
					textW -= spriteWidth(rowMarker, lockedMarker) + PAD;
				}
				rowLines[n] = wrap(rowText[n] == null ? "" : rowText[n], textW);
				rowH[n] = Math.max(rowLines[n].length * lineH, iconH) + 2 * PAD + 2;
			}
			y += rowH[n];
		}
		return y;
	}

	/**
	 * Panel font first, then the GameFont's Font, then panelFont.
	 */
	private Font measureFont()
	{
		if (font != null)
		{
			return font;
		}
		return (normalFont != null && normalFont.font != null) ? normalFont.font : panelFont;
	}

	/**
	 * Breaks at each newline, then splits each piece wider than width. The cut is the longest
	 * prefix that fits, at least one character, moved back to the last space at or before it when
	 * that space is past index 0. The rest is trimmed and tested again, so a long word is cut
	 * mid-word and a one-character line is kept even when too wide. Because the loop runs while
	 * start <= length, empty text gives one empty line, and "a" followed by a newline gives "a"
	 * and an empty line. It measures with layoutFont, which layout sets before wrapping.
	 */
	private String[] wrap(String text, int width)
	{
		Font f = layoutFont;
		Vector lines = new Vector();
		int start = 0;
		int length = text.length();
		while (start <= length)
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = length;
			}
			String line = text.substring(start, end);
			while (line.length() > 1 && f.stringWidth(line) > width)
			{
				int cut = line.length() - 1;
				while (cut > 1 && f.substringWidth(line, 0, cut) > width)
				{
					cut--;
				}
				int space = line.lastIndexOf(' ', cut);
				if (space > 0)
				{
					cut = space;
				}
				lines.addElement(line.substring(0, cut));
				line = line.substring(cut).trim();
			}
			lines.addElement(line);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Tallest non-null image, or 0 when there are none.
	 */
	private static int imagesHeight(Image[] images)
	{
		int height = 0;
		for (int n = 0; images != null && n < images.length; n++)
		{
			if (images[n] != null)
			{
				height = Math.max(height, images[n].getHeight());
			}
		}
		return height;
	}

	/**
	 * Widest label in layoutFont, so the row's wrap does not depend on which value is shown.
	 */
	private int valuesWidth(String[] values)
	{
		int width = 0;
		for (int n = 0; values != null && n < values.length; n++)
		{
			if (values[n] != null)
			{
				width = Math.max(width, layoutFont.stringWidth(values[n]));
			}
		}
		return width;
	}

	private static int spriteWidth(Sprite first, Sprite second)
	{
		return Math.max(first == null ? 0 : first.width(), second == null ? 0 : second.width());
	}

	/**
	 * The arrow sprites' width, at least 8, plus the 2-pixel gap before them.
	 */
	private static int arrowWidth()
	{
		return Math.max(spriteWidth(arrowUp, arrowDown), 8) + 2;
	}

	//----------------
	// Selection and scrolling
	//----------------

	private boolean selectable(int row)
	{
		// Only button and toggle rows take the highlight; out-of-range indexes such as -1 from
		// rowAt are rejected.
		return row >= 0 && row < rowType.length
			&& (rowType[row] == ROW_BUTTON || rowType[row] == ROW_TOGGLE);
	}

	private int firstSelectable()
	{
		for (int n = 0; n < rowType.length; n++)
		{
			if (selectable(n))
			{
				return n;
			}
		}
		// With no selectable row this gives 0 even though row 0 cannot be chosen; choose and the
		// key handlers check again.
		return 0;
	}

	/**
	 * Steps in direction dir with wrap-around, trying each row at most once, and leaves the
	 * selection as it is when none qualifies.
	 */
	private void move(int dir)
	{
		int count = rowType.length;
		int row = selected;
		for (int n = 0; n < count; n++)
		{
			// Adding count keeps the remainder non-negative: with 13 rows, going up from 0 gives
			// (0 - 1 + 13) % 13 = 12.
			row = (row + dir + count) % count;
			if (selectable(row))
			{
				selected = row;
				showRow(row);
				return;
			}
		}
	}

	private void showRow(int row)
	{
		// Scrolls the least needed to show the row and ignores hidden rows; for a row taller than
		// the view the second test wins and shows its bottom. For example, top 100, height 22,
		// scroll 0 and viewH 110 give scroll 12.
		if (row < 0 || row >= rowY.length || rowH[row] == 0)
		{
			return;
		}
		int top = contentY + rowY[row];
		if (top < scroll)
		{
			scroll = top;
		}
		if (top + rowH[row] > scroll + viewH)
		{
			scroll = top + rowH[row] - viewH;
		}
		scrollBy(0);
	}

	private void scrollBy(int amount)
	{
		// maxScroll is at least 0, so content that fits stays at scroll 0.
		scroll = Math.max(0, Math.min(maxScroll, scroll + amount));
	}

	private void step(int code)
	{
		// '2' goes up and any other code down; menus move the highlight, while other kinds scroll
		// one line.
		int dir = code == '2' ? -1 : 1;
		if (kind == 0)
		{
			move(dir);
		}
		else
		{
			scrollBy(dir * lineH);
		}
	}

	private void choose(int row)
	{
		// Ignores locked and non-selectable rows; a toggle flips forward, which also reports its
		// command, and a button reports {1, command}.
		if (!selectable(row) || rowState[row] == 1)
		{
			return;
		}
		if (rowType[row] == ROW_TOGGLE)
		{
			flip(row, 1);
			return;
		}
		result = new int[] {1, rowCmd[row]};
	}

	private void flip(int row, int dir)
	{
		// Cycles over the label count, or 2 without labels: with 3 labels at 0, dir -1 gives (0 -
		// 1 + 3) % 3 = 2.
		int count = rowValues[row] == null ? 2 : rowValues[row].length;
		rowValue[row] = (rowValue[row] + dir + count) % count;
		result = new int[] {1, rowCmd[row]};
	}

	//----------------
	// Input and animation
	//----------------

	public void c(int key, int event)
	{
		// Event 3 chooses the selection for key 0 and otherwise reports {0, key}; keys with event
		// 0 are mapped by d.a_11 to the digit codes below, and other events are ignored.
		ensureLayout();
		if (event == 3)
		{
			if (key == 0)
			{
				choose(selected);
			}
			else
			{
				result = new int[] {0, key};
			}
			return;
		}
		if (event != 0)
		{
			return;
		}
		int code = d.a_11(key);
		switch (code)
		{
			case '2':
			case '8':
				step(code);
				break;

			case '4':
			case '6':
				// '4' flips backwards and '6' forwards, and only for an unlocked toggle under the
				// menu highlight.
				if (kind == 0 && selectable(selected) && rowType[selected] == ROW_TOGGLE && rowState[selected] != 1)
				{
					flip(selected, code == '4' ? -1 : 1);
				}
				break;

			case '5':
				if (kind == 0)
				{
					choose(selected);
				}
				break;
		}
	}

	public void b(int x, int y, int action)
	{
		// Action 0 records the pressed row and moves a menu's highlight onto it. Action 2 scrolls
		// with the pointer and adds its movement to dragged even when nothing scrolls. Action 1
		// chooses only on the pressed row after less than DRAG_LIMIT of total travel, so pressing
		// at y 160 and dragging to 100 (60 pixels) chooses nothing.
		ensureLayout();
		int row = rowAt(x - drawX, y - drawY);
		if (action == 0)
		{
			pressedRow = row;
			touchY = y;
			dragged = 0;
			if (kind == 0 && selectable(row))
			{
				selected = row;
			}
		}
		else if (action == 2)
		{
			if (maxScroll > 0)
			{
				scrollBy(touchY - y);
			}
			dragged += Math.abs(touchY - y);
			touchY = y;
		}
		else if (action == 1)
		{
			if (row >= 0 && row == pressedRow && dragged < DRAG_LIMIT)
			{
				choose(row);
			}
			pressedRow = -1;
		}
	}

	private int rowAt(int x, int y)
	{
		// Points outside the row strip miss, which excludes the title and the arrow strip.
		if (x < boxX + margin || x >= boxX + margin + rowsW || y < viewY || y >= viewY + viewH)
		{
			return -1;
		}
		// Converts to a content offset: y 130 with viewY 40, contentY 0 and scroll 12 gives 102,
		// which is then matched against each visible row's span.
		int contentPos = y - viewY - contentY + scroll;
		for (int n = 0; n < rowType.length; n++)
		{
			if (rowH[n] > 0 && contentPos >= rowY[n] && contentPos < rowY[n] + rowH[n])
			{
				return n;
			}
		}
		return -1;
	}

	public int[] a_3(int time)
	{
		// Call each frame with the elapsed milliseconds: advances the shared clock and each
		// non-null one of the six shared sprites, and returns the pending result once, or null.
		d_4 += time;
		Sprite[] sprites = {arrowUp, arrowDown, toggleOff, toggleOn, rowMarker, lockedMarker};
		for (int n = 0; n < sprites.length; n++)
		{
			if (sprites[n] != null)
			{
				sprites[n].update(time);
			}
		}
		int[] chosen = result;
		result = null;
		return chosen;
	}

	//----------------
	// Drawing
	//----------------

	public static void a(Graphics g)
	{
		// Fills the clip with 8-pixel horizontal bands that blend from BACKGROUND_TOP at the top
		// towards BACKGROUND_BOTTOM.
		int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), h = g.getClipHeight();
		for (int n = 0; n < h; n += 8)
		{
			g.setColor(mix(BACKGROUND_TOP, BACKGROUND_BOTTOM, n, h));
			g.fillRect(x, y + n, w, 8);
		}
	}

	private static int mix(int from, int to, int part, int whole)
	{
		// Blends each 8-bit channel linearly by part/whole, with whole held at 1 or more. For red
		// at part 4 of 8: 230 + (143 - 230) * 4 / 8 = 230 - 43 = 187, since integer division
		// truncates.
		int colour = 0;
		for (int shift = 0; shift < 24; shift += 8)
		{
			int a0 = (from >> shift) & 0xff, a1 = (to >> shift) & 0xff;
			colour |= (a0 + (a1 - a0) * part / Math.max(1, whole)) << shift;
		}
		return colour;
	}

	public void a(Graphics g, int x, int y)
	{
		// Draws the background or plate, then the title, then the rows clipped to the view, and
		// the scroll arrows after the clip is restored; the origin is stored for touch mapping.
		ensureLayout();
		drawX = x;
		drawY = y;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

		if (kind == 2)
		{
			box(g, x + boxX, y + boxY, boxW, boxH, PLATE);
		}
		else
		{
			// b_4 paints the clip white, c_2 leaves it as it is, and any other value paints the
			// gradient.
			if (d_3 == b_4)
			{
				g.setColor(0xffffff);
				g.fillRect(clipX, clipY, clipW, clipH);
			}
			else if (d_3 != c_2)
			{
				a(g);
			}
			if (style == 3)
			{
				box(g, x + boxX, y + boxY, boxW, boxH, BOX);
			}
		}

		int left = x + boxX + margin;
		int width = boxW - 2 * margin;
		if (titleH > 0)
		{
			int top = y + boxY + margin;
			if (titleStyle == 0)
			{
				g.setColor(TITLE);
				g.fillRect(left, top, width, titleH - 2);
			}
			top += PAD;
			if (titleSprite != null)
			{
				drawSprite(g, titleSprite, left + ((width - titleSprite.width()) >> 1), top);
				top += titleSprite.height();
			}
			for (int n = 0; titleLines != null && n < titleLines.length; n++)
			{
				drawText(g, titleLines[n], left + (width >> 1), top + n * lineH, Graphics.TOP | Graphics.HCENTER, 0);
			}
		}

		// clipRect intersects with the caller's clip, which is saved above and restored below so
		// the arrows fall outside the view clip.
		g.clipRect(x + boxX, y + viewY, boxW, viewH);
		int top = y + viewY + contentY - scroll;
		for (int n = 0; n < rowType.length; n++)
		{
			int rowTop = top + rowY[n];
			// Only rows that overlap the view are drawn.
			if (rowH[n] > 0 && rowTop < y + viewY + viewH && rowTop + rowH[n] > y + viewY)
			{
				drawRow(g, n, left, rowTop, rowsW);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);

		if (maxScroll > 0)
		{
			int arrowX = left + rowsW + 2;
			// 0 or 1, flipping every 256 ms, so both arrows shift a pixel inwards and back.
			int bob = (d_4 >> 8) & 1;
			if (scroll > 0 && arrowUp != null)
			{
				drawSprite(g, arrowUp, arrowX, y + viewY + bob);
			}
			if (scroll < maxScroll && arrowDown != null)
			{
				drawSprite(g, arrowDown, arrowX, y + viewY + viewH - arrowDown.height() - bob);
			}
		}
	}

	private void drawRow(Graphics g, int n, int left, int top, int width)
	{
		// Text rows get a full plate with centred lines and the images below them; buttons and
		// toggles get a plate inset one pixel at top and bottom, coloured by highlight and lock.
		int height = rowH[n];
		if (rowType[n] == ROW_TEXT)
		{
			g.setColor(PLATE);
			g.fillRect(left, top, width, height);
			int y = top + PAD;
			for (int m = 0; rowLines[n] != null && m < rowLines[n].length; m++)
			{
				drawText(g, rowLines[n][m], left + (width >> 1), y, Graphics.TOP | Graphics.HCENTER, 0);
				y += lineH;
			}
			if (rowLines[n] != null)
			{
				y += PAD;
			}
			drawImages(g, rowImages[n], left + (width >> 1), y);
			return;
		}

		boolean locked = rowState[n] == 1;
		boolean high = kind == 0 && n == selected;
		// mode 0 is plain, 1 highlighted, 2 locked and 3 locked and highlighted; it picks the text
		// colour and, capped at 2, the icon frame. Only kind 0 panels highlight.
		int mode = locked ? (high ? 3 : 2) : (high ? 1 : 0);
		g.setColor(high ? HIGHLIGHT : (locked ? PLATE_LOCKED : PLATE));
		g.fillRect(left, top + 1, width, height - 2);

		int x = left + PAD;
		int right = left + width - PAD;
		Sprite icon = rowStyle[n];
		if (icon != null)
		{
			icon.frame = Math.min(mode, 2);
			drawSprite(g, icon, x, top + ((height - icon.height()) >> 1));
			x += icon.width() + PAD;
		}

		if (rowType[n] == ROW_TOGGLE)
		{
			String[] values = rowValues[n];
			int v = rowValue[n];
			if (values != null && v >= 0 && v < values.length && values[v] != null)
			{
				drawText(g, values[v], right, top + ((height - lineH) >> 1), Graphics.TOP | Graphics.RIGHT, mode);
				// The toggle mark sits left of the value label, so the label's width plus PAD
				// comes off the right edge.
				right -= layoutFont.stringWidth(values[v]) + PAD;
			}
			Sprite mark = v == 0 ? toggleOff : toggleOn;
			if (mark != null)
			{
				drawSprite(g, mark, right - mark.width(), top + ((height - mark.height()) >> 1));
			}
		}
		else
		{
			Sprite mark = locked ? lockedMarker : (high ? rowMarker : null);
			if (mark != null)
			{
				drawSprite(g, mark, right - mark.width(), top + ((height - mark.height()) >> 1));
			}
		}

		String[] lines = rowLines[n];
		int y = top + ((height - lines.length * lineH) >> 1);
		for (int m = 0; m < lines.length; m++)
		{
			drawText(g, lines[m], x, y + m * lineH, Graphics.TOP | Graphics.LEFT, mode);
		}
	}

	private static void drawImages(Graphics g, Image[] images, int centreX, int top)
	{
		int total = 0;
		for (int n = 0; images != null && n < images.length; n++)
		{
			if (images[n] != null)
			{
				total += images[n].getWidth() + PAD;
			}
		}
		// Centres the images with PAD gaps: widths 20 and 30 give a total of 56, the trailing PAD
		// is dropped, and drawing starts at centreX - 26.
		int x = centreX - ((total - PAD) >> 1);
		for (int n = 0; images != null && n < images.length; n++)
		{
			if (images[n] != null)
			{
				g.drawImage(images[n], x, top, Graphics.TOP | Graphics.LEFT);
				x += images[n].getWidth() + PAD;
			}
		}
	}

	private static void box(Graphics g, int x, int y, int w, int h, int colour)
	{
		g.setColor(colour);
		g.fillRect(x, y, w, h);
		g.setColor(FRAME);
		// The frame lies inside the filled rectangle, hence w - 1 and h - 1.
		g.drawRect(x, y, w - 1, h - 1);
	}

	private static void drawSprite(Graphics g, Sprite sprite, int left, int top)
	{
		// Passes Sprite.draw the left edge moved by sprite.offset() and the sprite's vertical
		// middle.
		sprite.draw(g, left + sprite.offset(), top + sprite.height() / 2);
	}

	private void drawText(Graphics g, String text, int x, int y, int anchor, int mode)
	{
		// With a GameFont, mode 0 draws with normalFont and sets no colour, while other modes
		// switch to highlightFont in the mode colour; without one, the panel font or panelFont is
		// drawn in the mode colour.
		if (font == null && normalFont != null)
		{
			GameFont f = normalFont;
			if (mode != 0 && highlightFont != null)
			{
				f = highlightFont;
				g.setColor(textColour(mode));
			}
			f.draw(g, text, x, y, anchor);
			return;
		}
		g.setFont(font != null ? font : panelFont);
		g.setColor(textColour(mode));
		g.drawString(text, x, y, anchor);
	}

	private static int textColour(int mode)
	{
		switch (mode)
		{
			case 1:
				return TEXT_HIGHLIGHT;

			case 2:
				return TEXT_LOCKED;

			case 3:
				return TEXT_LOCKED_HIGHLIGHT;
		}
		return TEXT;
	}
}
