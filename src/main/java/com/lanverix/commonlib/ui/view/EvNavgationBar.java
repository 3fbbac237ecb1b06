package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A navigation bar: a left and a right slot for one view each, a centred title and a divider
 * line at the bottom.
 */
public class EvNavgationBar extends RelativeLayout {
    public final FrameLayout vLeftContainer;
    public final FrameLayout vRightContainer;
    public final TextView tvTitle;
    public final View vDivider;

    public EvNavgationBar(Context context) {
        super(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleParams);

        vLeftContainer = new FrameLayout(context);
        vLeftContainer.setPadding(pad, 0, pad, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(vLeftContainer, leftParams);

        vRightContainer = new FrameLayout(context);
        vRightContainer.setPadding(pad, 0, pad, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(vRightContainer, rightParams);

        vDivider = new View(context);
        vDivider.setBackgroundColor(Color.rgb(221, 221, 221));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(vDivider, dividerParams);
    }

    public void setCustomerLeftView(View view) {
        setSlot(vLeftContainer, view);
    }

    public void setCustomerRightView(View view) {
        setSlot(vRightContainer, view);
    }

    private static void setSlot(FrameLayout slot, View view) {
        slot.removeAllViews();
        slot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }
}
