/*
 * Escapes text byte by byte in UTF-8, reverses it, and joins a map into a query string with each
 * key and value escaped.
 */
package com.priberix.gacommon.base;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Percent-encoding for url parameters. escape encodes every character outside
 * [A-Za-z0-9] and "-_.!~*'()+/," as UTF-8 %XX, so "&", "=", ":", "#", "?", "%" and spaces are
 * encoded and "+" stays "+". unescape(escape(s)) gives s back.
 */
public class UrlEncoder {
    private static final String UNRESERVED = "-_.!~*'()+/,";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xFF turns the signed byte into 0..255, so every byte of a multibyte
            // character is 0x80 or more, fails the tests below and is escaped: "é" becomes
            // "%C3%A9".
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || UNRESERVED.indexOf(c) > -1) {
                sb.append(c);
            } else {
                // High nibble, then low nibble; the & 0xF drops the sign bits that >> copies in
                // from a negative byte. A space, 0x20, gives "%20".
                sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
        }
        return sb.toString();
    }

    /**
     * A "%" not followed by two hex digits is kept as it is.
     */
    public static String unescape(String s) {
        if (s == null) {
            return null;
        }
        // Three bytes per char is always enough: one char yields at most three UTF-8 bytes, a
        // surrogate pair yields four for two chars, and a %XX triple yields one.
        byte[] out = new byte[s.length() * 3];
        int n = 0;
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) > -1 && Character.digit(s.charAt(i + 2), 16) > -1) {
                // Bytes are gathered first and decoded once at the end, so "%C3%A9" joins into one
                // character instead of two broken ones.
                out[n++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 3;
            } else {
                // Other characters go in as their own UTF-8 bytes, so they can sit beside decoded
                // bytes.
                for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) {
                    out[n++] = b;
                }
                i += Character.charCount(c);
            }
        }
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    /**
     * "k=v&k2=v2" with both sides escaped; a null value gives "k=".
     */
    public static String encodeParams(Map<String, String> params) {
        return encodeObjParams(params);
    }

    public static String encodeObjParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // A null map gives the empty string.
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // "&" goes only between pairs, in the map's iteration order: {a="1 2", b=null} gives
            // "a=1%202&b=".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(escape(entry.getKey())).append("=");
            if (entry.getValue() != null) {
                sb.append(escape(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }
}
