package com.lanverix.commonlib.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class EvUIKit
{
	/** The view's bounds in screen coordinates. */
	public static Rect getViewPos(View view)
	{
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
	}

	/** The screen's bounds in pixels, origin at 0,0. */
	public static Rect getScreenBounds()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
