/*
 * Checks that HomeBusiness confirmation accepts only the logged-in user's id. Also checks that the
 * store's monthly data comes back in full, while a token the server does not know fails with an
 * empty message.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertEquals;

import com.lanverix.commonlib.http.EvBaseResponse;

import org.junit.Test;

public class HomeBusinessTest extends BackendCase {
    @Test
    public void confirmationAcceptsOnlyTheLoggedInUser() {
        EvBaseResponse confirmed = ok(l -> HomeBusiness.confirmation(token, "10001", l));
        assertEquals("确认成功", confirmed.getMessage());
        assertEquals("用户不匹配", fail(l -> HomeBusiness.confirmation(token, "10002", l)));
    }

    @Test
    public void monthlyBusinessDataOfTheStore() {
        assertEquals("{\"month\":\"2026-12\",\"order_count\":128,\"sales_amount\":35600.5}",
                json(ok(l -> HomeBusiness.queryBizData(token, "s001", l))).getAsJsonObject().get("data").toString());
        assertEquals("", fail(l -> HomeBusiness.queryBizData("stale", "s001", l)));
    }
}
