package com.evtevel.dianwu.util;

import android.util.Base64;

import com.lanverix.commonlib.util.EvStringUtil;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys, signatures and AES encryption for the data that pages send through the bridge.
 */
public class LanveRixEncryptUtil {
    private static final Random random = new Random();

    /**
     * A key bound to the session: md5 of token and secret; "" without a token.
     */
    public static String generateDynamicKey(String accessToken, String secret) {
        if (EvStringUtil.isEmpty(accessToken)) {
            return "";
        }
        return EvStringUtil.md5(accessToken + secret);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomNumber(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * md5 of the fields sorted by name as "k=v&...&key=KEY"; upper-case hex when asked.
     */
    public static String signParam(Map<String, Object> model, boolean upperCase, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(model).entrySet()) {
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        String sign = EvStringUtil.md5(sb.append("key=").append(key).toString());
        return upperCase ? sign.toUpperCase() : sign;
    }

    /**
     * AES/ECB/PKCS5 with the first 16 characters of the key, Base64 encoded; "" on failure.
     */
    public static String encrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The reverse of encrypt; "" when the key does not fit.
     */
    public static String decrypt(String data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
