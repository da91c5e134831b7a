/*
 * Null-tolerant emptiness and blankness checks, plus a letter test that accepts ASCII letters
 * only.
 */
package framework.core.common.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // trim removes every char up to U+0020, so a string of only tabs and newlines counts as
        // blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
