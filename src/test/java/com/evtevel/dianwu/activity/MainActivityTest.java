/*
 * Checks MainActivity's load states and navigation bar. After loading ends, exactly one of the
 * failed, empty or retry-only states must show, and retrying returns to loading. The right-hand
 * buttons are then clicked, and the toast, the started tab screen and the OtherActivity it leads
 * to are checked.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.evtevel.dianwu.AppCase;
import com.lanverix.commonlib.ui.view.EvNavgationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MainActivityTest extends AppCase {

    @Test
    public void loadEndsInContentRetryOrEmptyRetryReloadsAndRightButtonsOpenScreens() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        await(() -> !texts().contains("加载中..."));
        List<String> shown = texts();
        // Counts the end states shown. The retry text counts alone only when the failure text is
        // absent, so a failure view that also shows retry is counted once.
        int states = (shown.contains("加载失败") ? 1 : 0) + (shown.contains("暂无数据") ? 1 : 0)
                + (shown.contains("重新加载") && !shown.contains("加载失败") ? 1 : 0);
        assertEquals(shown.toString(), 1, states);
        if (shown.contains("暂无数据")) {
            main.onRetryButtonClick();
        } else {
            click("重新加载");
        }
        assertTrue(texts().contains("加载中..."));

        ViewGroup right = ((EvNavgationBar) ReflectionHelpers.getField(main, "vNavgationBar")).vRightContainer;
        assertEquals(3, right.getChildCount());
        right.getChildAt(1).performClick();
        assertEquals("点击了编辑", ShadowToast.getTextOfLatestToast());
        assertEquals(AppTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        click("新增");
        assertTrue(follow() instanceof OtherActivity);
        click("确定");
        assertEquals("点击了确定", ShadowToast.getTextOfLatestToast());
    }
}
