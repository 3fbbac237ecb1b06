package com.lanverix.commonlib.base;

import com.lanverix.commonlib.util.EvGsonUtil;

/**
 * How a page wants its navigation bar, read from the "ext" JSON a page passes on; the JSON keys
 * are the field names. Colours are "r,g,b" strings.
 */
public class EvPageParam {
    public String title;
    public String titleColor;
    public int titleFontSize;
    public String navbarBackgroundColor;
    public boolean isNavBarDividerLineShow;
    public boolean isEnableProgress;
    /** 2 gives a text button with rightButtonTitle; any other value the refresh button. */
    public int rightButtonType;
    public String rightButtonTitle;
    public String rightButtonTitleColor;
    /** The command sent to the page, with rightButtonActionData, when the right button is clicked. */
    public String rightButtonAction;
    public Object rightButtonActionData;

    /**
     * The parameters in ext, or null when ext is not a JSON object.
     */
    public static EvPageParam getPageParamFromExt(String ext) {
        return EvGsonUtil.toType(ext, EvPageParam.class);
    }

    /**
     * The default bar: dark 18sp title on white, with the divider line.
     */
    public static EvPageParam getDefaultPageParam1() {
        EvPageParam param = new EvPageParam();
        param.titleColor = "51,51,51";
        param.titleFontSize = 18;
        param.navbarBackgroundColor = "255,255,255";
        param.isNavBarDividerLineShow = true;
        return param;
    }
}
