package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no public registry serves: hands out a
 * DirectGraphics that draws through the plain MIDP Graphics.
 */
public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics graphics)
	{
		return new DirectGraphics(graphics);
	}
}
