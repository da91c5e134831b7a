/*
 * Passes response bodies through decrypt, which returns its input unchanged.
 */
package framework.core.base.crypto;

public class CipherUtils {
    /** The body is taken as sent: no cipher is applied. */
    public static String decrypt(String body) {
        return body;
    }
}
