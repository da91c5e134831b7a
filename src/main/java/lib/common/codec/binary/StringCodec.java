/*
 * Percent-encodes text in two ways. One works byte by byte and keeps the RFC 3986 unreserved
 * characters; the other runs a string through URLEncoder in a named charset.
 */
package lib.common.codec.binary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL (percent) encoding, for values put into a query string. */
public class StringCodec {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Percent-encodes the first len bytes; unreserved ASCII characters are kept. */
    public static byte[] encode(byte[] src, int len) {
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            int b = src[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                sb.append((char) b);
            } else {
                // The high nibble is written before the low one: a space (0x20) becomes %20 and
                // byte 0xE4 becomes %E4. len must not exceed src.length.
                sb.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
            }
        }
        return sb.toString().getBytes();
    }

    public static String encode(String s, String charset) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so here a space becomes + rather than %20. A null string
        // gives null.
        return s == null ? null : URLEncoder.encode(s, charset);
    }
}
