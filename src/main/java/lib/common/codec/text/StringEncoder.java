/*
 * Returns the keyword unchanged, leaving all encoding to later steps.
 */
package lib.common.codec.text;

/** The search keyword's encoding before ApiUrls URL-encodes it: nothing says which, so the plainest, none. */
public class StringEncoder {
    public static String encode(String s) {
        return s;
    }
}
