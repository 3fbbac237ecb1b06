/*
 * Checks that LanveRixEncryptUtil's encrypt and decrypt round-trip a JSON string with non-ASCII
 * text only when both use the key derived from the same token and secret. A key derived from a
 * different token must not recover the plain text.
 */
package com.evtevel.dianwu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lanverix.commonlib.EvBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EvBaseApplication.class)
public class LanveRixEncryptUtilTest {
    @Test
    public void onlyTheSameKeyDecrypts() {
        String plain = "{\"amount\":\"12.50\",\"note\":\"店务\"}";
        String key = LanveRixEncryptUtil.generateDynamicKey("token1", "secret");
        String sealed = LanveRixEncryptUtil.encrypt(plain, key);
        assertNotEquals(plain, sealed);
        assertEquals(plain, LanveRixEncryptUtil.decrypt(sealed, key));
        // Only the token differs here, which shows that the derived key depends on it.
        assertNotEquals(plain, LanveRixEncryptUtil.decrypt(sealed, LanveRixEncryptUtil.generateDynamicKey("token2", "secret")));
    }
}
