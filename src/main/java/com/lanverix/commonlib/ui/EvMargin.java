/*
 * Four public int fields set by the constructor; Zero is one shared instance with all four at 0.
 */
package com.lanverix.commonlib.ui;

/**
 * Distances in pixels from the four sides.
 */
public class EvMargin
{
	public static final EvMargin Zero = new EvMargin(0, 0, 0, 0);

	public int left;
	public int top;
	public int right;
	public int bottom;

	public EvMargin(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
