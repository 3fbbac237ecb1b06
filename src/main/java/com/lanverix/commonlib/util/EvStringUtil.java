/*
 * String helpers: null-or-empty checks, MD5 as hex, and splitting on a literal separator.
 */
package com.lanverix.commonlib.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvStringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // Sign 1 reads the digest as a positive number, and %032x restores the leading zeros
            // that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static String[] splitString(String str, String separator) {
        if (isEmpty(str)) {
            return new String[0];
        }
        // Pattern.quote makes the separator literal, so "." or "|" splits on that character. split
        // drops trailing empty pieces, so "a,b,," gives two items.
        return str.split(java.util.regex.Pattern.quote(separator));
    }

    public static List<String> splitToList(String separator, String str) {
        // The copy into an ArrayList lets the result grow, which the Arrays.asList view cannot.
        return new ArrayList<>(Arrays.asList(splitString(str, separator)));
    }
}
