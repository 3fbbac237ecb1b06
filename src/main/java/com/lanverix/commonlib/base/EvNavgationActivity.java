package com.lanverix.commonlib.base;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverix.commonlib.ui.view.EvNavgationBar;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptManager;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.ScreenUtils;

import java.util.List;

/**
 * A screen with a navigation bar over its content. Subclasses call super.findViews() before
 * setCustomerContentLayout; super.initData() then covers getPlaceHolder() with the loading,
 * retry and empty prompts of mEmptyPromptManager, whose retry button calls onRetryButtonClick.
 * themeStyle 0 is a dark bar with white text, 1 a light bar with black text.
 */
public class EvNavgationActivity extends EvBaseActivity {
    protected LinearLayout vNavgationRootContainer;
    protected EvNavgationBar vNavgationBar;
    protected FrameLayout vNavgationContentContainer;
    protected EvEmptyPromptManager mEmptyPromptManager;
    protected int themeStyle = 0;
    protected EvPageParam pageParam;

    @Override
    public void findViews() {
        vNavgationRootContainer = new LinearLayout(this);
        vNavgationRootContainer.setOrientation(LinearLayout.VERTICAL);
        vNavgationBar = new EvNavgationBar(this);
        vNavgationBar.setBackgroundColor(themeStyle == 0 ? Color.rgb(45, 140, 240) : Color.WHITE);
        vNavgationBar.tvTitle.setTextColor(barTextColor());
        vNavgationRootContainer.addView(vNavgationBar, LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dip2px(this, 48));
        vNavgationContentContainer = new FrameLayout(this);
        vNavgationRootContainer.addView(vNavgationContentContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(vNavgationRootContainer);
    }

    @Override
    public void initData() {
        mEmptyPromptManager = new EvEmptyPromptManager(getPlaceHolder(), new Runnable() {
            @Override
            public void run() {
                onRetryButtonClick();
            }
        });
    }

    @Override
    public void setListeners() {
    }

    /**
     * The view that the loading, retry and empty prompts cover: the whole content by default.
     */
    public Object getPlaceHolder() {
        return vNavgationContentContainer;
    }

    public void onRetryButtonClick() {
    }

    public void setCustomerContentLayout(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, vNavgationContentContainer, true);
    }

    public void setNavgationTitle(String title) {
        vNavgationBar.tvTitle.setText(title);
    }

    /**
     * Colours are "r,g,b"; one that is not three numbers leaves the current colour.
     */
    public void setCustomerNavigationTitle(String title, String titleColor, int fontSize, String barColor, boolean dividerShown) {
        setNavgationTitle(title);
        vNavgationBar.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        Integer color = parseRgb(titleColor);
        if (color != null) {
            vNavgationBar.tvTitle.setTextColor(color);
        }
        color = parseRgb(barColor);
        if (color != null) {
            vNavgationBar.setBackgroundColor(color);
        }
        setNavgationBarDividerVisiable(dividerShown);
    }

    private static Integer parseRgb(String rgb) {
        List<String> parts = EvStringUtil.splitToList(",", rgb);
        if (parts.size() != 3) {
            return null;
        }
        return Color.rgb(Integer.parseInt(parts.get(0).trim()), Integer.parseInt(parts.get(1).trim()),
                Integer.parseInt(parts.get(2).trim()));
    }

    public void setNavgationBarDividerVisiable(boolean visiable) {
        vNavgationBar.vDivider.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setLeftButtonVisiable(boolean visiable) {
        vNavgationBar.vLeftContainer.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setRightButonVisiable(boolean visiable) {
        vNavgationBar.vRightContainer.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * A back button on the left that closes the screen.
     */
    public void setDefaultBack() {
        TextView back = barText("返回", barTextColor());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vNavgationBar.setCustomerLeftView(back);
        setLeftButtonVisiable(true);
    }

    /**
     * Adds an icon button to the right buttons (a screen may have several).
     */
    public void setupRightButton(int iconResId, View.OnClickListener listener) {
        addRightButton(barIcon(iconResId), listener);
    }

    /**
     * Makes an icon button the only right button, shown or hidden.
     */
    public void setupRightButton(int iconResId, boolean visiable, View.OnClickListener listener) {
        setRightButton(barIcon(iconResId), visiable, listener);
    }

    /**
     * Adds a text button to the right buttons.
     */
    public void setupRightButton(String title, int titleColor, View.OnClickListener listener) {
        addRightButton(barText(title, titleColor), listener);
    }

    /**
     * Makes a text button the only right button, shown or hidden.
     */
    public void setupRightButton(String title, int titleColor, boolean visiable, View.OnClickListener listener) {
        setRightButton(barText(title, titleColor), visiable, listener);
    }

    private void setRightButton(View button, boolean visiable, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        vNavgationBar.setCustomerRightView(button);
        setRightButonVisiable(visiable);
    }

    private void addRightButton(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        vNavgationBar.addCustomerRightView(button);
        setRightButonVisiable(true);
    }

    private ImageView barIcon(int iconResId) {
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconResId);
        return icon;
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int barTextColor() {
        return themeStyle == 0 ? Color.WHITE : Color.BLACK;
    }

    /**
     * True for a screen at least 1.97 times as long as it is wide (an all-screen phone).
     */
    public boolean isAllScreenDevice(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        return longSide / shortSide >= 1.97f;
    }

    public void showLoading() {
        mEmptyPromptManager.showLoading();
    }

    public void showRetry() {
        mEmptyPromptManager.showRetry();
    }

    public void showContent() {
        mEmptyPromptManager.showContent();
    }
}
