/*
 * Checks that EvPageParam.getPageParamFromExt fills every field from an ext JSON string and
 * returns null for text that is not JSON. Colours stay as their comma-separated strings, and
 * numbers and booleans come through typed. The nested rightButtonActionData object arrives as a
 * Map whose values can be read by key.
 */
package com.lanverix.commonlib.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EvPageParamTest {
    @Test
    public void readsEveryFieldFromExtAndNullForText() {
        EvPageParam param = EvPageParam.getPageParamFromExt("{\"title\":\"订单\",\"titleColor\":\"1,2,3\","
                + "\"titleFontSize\":20,\"navbarBackgroundColor\":\"4,5,6\",\"isNavBarDividerLineShow\":true,"
                + "\"isEnableProgress\":true,\"rightButtonType\":2,\"rightButtonTitle\":\"保存\","
                + "\"rightButtonTitleColor\":\"7,8,9\",\"rightButtonAction\":\"save\",\"rightButtonActionData\":{\"id\":\"5\"}}");
        assertEquals("订单", param.title);
        assertEquals("1,2,3", param.titleColor);
        assertEquals(20, param.titleFontSize);
        assertEquals("4,5,6", param.navbarBackgroundColor);
        assertTrue(param.isNavBarDividerLineShow);
        assertTrue(param.isEnableProgress);
        assertEquals(2, param.rightButtonType);
        assertEquals("保存", param.rightButtonTitle);
        assertEquals("7,8,9", param.rightButtonTitleColor);
        assertEquals("save", param.rightButtonAction);
        assertEquals("5", ((Map<?, ?>) param.rightButtonActionData).get("id"));

        // Unparseable input yields null rather than an empty param, so callers must check for it.
        assertNull(EvPageParam.getPageParamFromExt("not json"));
    }
}
