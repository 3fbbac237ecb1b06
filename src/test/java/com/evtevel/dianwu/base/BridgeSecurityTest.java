/*
 * Checks encryption of page data with a key derived from the session token. It also checks
 * authorisation of other apps against the server, keeping only the authorisations that pass.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtevel.dianwu.bean.AuthItem;
import com.evtevel.dianwu.db.EvDBManager;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.LanveRixEncryptUtil;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.lanverix.commonlib.util.EvGsonUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Data a page has encrypted and signed, and other apps' authorisations it has checked. */
public class BridgeSecurityTest extends WebBridgeCase {
    @Test
    public void encryptSignsTheModelWithTheSessionKey() throws Exception {
        loginSeedUser();
        TbsBridgeWebView web = web(openPage("付款"));
        // The test derives the same key from the current access token so it can decrypt what the
        // page was given.
        String key = LanveRixEncryptUtil.generateDynamicKey(AppShareDataManager.getInstance().mAccessToken, "YOUR_ENCRYPT_SECRET");

        JSONObject signed = json(callNative(web, "encrypt", "{\"amount\":\"12.50\"}", "sign", "1"));
        assertEquals("0", signed.getString("code"));
        Map<String, Object> model = EvGsonUtil.toType(LanveRixEncryptUtil.decrypt(signed.getString("data"), key), Map.class);
        assertEquals("12.50", model.get("amount"));
        // Signing adds a 32-character nonce and a timestamp in seconds, allowed to be up to 5
        // seconds off the test clock.
        assertEquals(32, ((String) model.get("nonce")).length());
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong((String) model.get("timestamp")), 5);
        // The sign entry must equal signParam over the decrypted model with the same key.
        assertEquals(LanveRixEncryptUtil.signParam(model, false, key), model.get("sign"));

        // Without sign, the text is encrypted unchanged, even if it is not JSON.
        JSONObject plain = json(callNative(web, "encrypt", "note=店务"));
        assertEquals("note=店务", LanveRixEncryptUtil.decrypt(plain.getString("data"), key));

        JSONObject empty = json(callNative(web, "encrypt", "", "sign", "1"));
        assertEquals("-1", empty.getString("code"));
        assertEquals("加密数据不能为空", empty.getString("msg"));
        // Signing text that is not JSON answers code -3.
        assertEquals("-3", json(callNative(web, "encrypt", "amount=12.50", "sign", "1")).getString("code"));
    }

    @Test
    public void authvertifyAsksTheServerAndKeepsValidAuthorisations() throws Exception {
        loginSeedUser();
        TbsBridgeWebView web = homeTab();
        // Without data the call answers nothing.
        assertNull(callNative(web, "authvertify", null));
        // callAndWait is used because the answer comes only after the server replies.
        assertEquals("0", json(callAndWait(web, "authvertify", map("appid", "app001", "authtoken", "apptoken001"))).getString("code"));
        assertEquals("-2", json(callAndWait(web, "authvertify", map("appid", "app002", "authtoken", "apptoken002"))).getString("code"));
        JSONObject unknown = json(callAndWait(web, "authvertify", map("appid", "app009", "authtoken", "x")));
        assertEquals("-1", unknown.getString("code"));
        assertEquals("授权失败:应用授权无效", unknown.getString("msg"));
        List<String> kept = new ArrayList<>();
        for (AuthItem item : EvDBManager.getInstance().getDaoSession().getAuthItemDao().loadAll()) {
            kept.add(item.getAppId() + ":" + item.getCompanyId());
        }
        // Only app001 is kept, with its company c001; the -2 and -1 answers store nothing.
        assertEquals("[app001:c001]", kept.toString());
    }
}
