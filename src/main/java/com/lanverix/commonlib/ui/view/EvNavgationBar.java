/*
 * All four child views are built in code, with no layout file. The title sits centred, and the
 * left and right containers are pinned to their sides at full height with 10dp side padding. A
 * grey divider runs along the bottom. The left slot holds at most one view, replaced whole by
 * setCustomerLeftView. The right row can be replaced by a single view or added to. Callers reach
 * the children through the public final fields to set text, colours and visibility.
 */
package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A navigation bar: a left slot for one view, a right row of buttons, a centred title and a
 * divider line at the bottom.
 */
public class EvNavgationBar extends RelativeLayout {
    public final FrameLayout vLeftContainer;
    public final LinearLayout vRightContainer;
    public final TextView tvTitle;
    public final View vDivider;

    public EvNavgationBar(Context context) {
        super(context);
        // 10dp in pixels, truncated: density 2.75 gives 27.5, so 27.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, whatever the widths of the side containers.
        titleParams.addRule(CENTER_IN_PARENT);
        // Added first, so the side containers and divider draw above the title where they overlap.
        addView(tvTitle, titleParams);

        vLeftContainer = new FrameLayout(context);
        vLeftContainer.setPadding(pad, 0, pad, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(vLeftContainer, leftParams);

        vRightContainer = new LinearLayout(context);
        vRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        vRightContainer.setPadding(pad, 0, pad, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(vRightContainer, rightParams);

        vDivider = new View(context);
        vDivider.setBackgroundColor(Color.rgb(221, 221, 221));
        // Height 1 is one raw pixel, not dp, so the line is equally thin on every density.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(vDivider, dividerParams);
    }

    public void setCustomerLeftView(View view) {
        setSlot(vLeftContainer, view);
    }

    public void setCustomerRightView(View view) {
        // Clearing first leaves exactly one view in the row.
        vRightContainer.removeAllViews();
        addCustomerRightView(view);
    }

    /**
     * Adds a view to the right of the right buttons already there.
     */
    public void addCustomerRightView(View view) {
        vRightContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static void setSlot(FrameLayout slot, View view) {
        // Clearing keeps one view in the slot; a view that already has a parent makes addView
        // throw IllegalStateException.
        slot.removeAllViews();
        slot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }
}
