package com.lanverix.commonlib.ui;

/**
 * Alignment bits: each side has an outer bit (outside the reference, 0x01 left, 0x04 top,
 * 0x10 right, 0x40 bottom) and an inner bit (inside it, 0x02 left, 0x08 top, 0x20 right,
 * 0x80 bottom). 0 means centred.
 */
public class EvAlign
{
	private static final int INNER_BITS = 0x02 | 0x08 | 0x20 | 0x80;

	/** True when align uses only inner bits (0, centred, included). */
	public static boolean isAlignInner(int align)
	{
		return (align & ~INNER_BITS) == 0;
	}
}
