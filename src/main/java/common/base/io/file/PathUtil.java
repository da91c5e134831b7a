/*
 * Builds file paths by joining parts with the platform separator, keeping exactly one separator at
 * each seam; combine is the two-part case.
 */
package common.base.io.file;

import java.io.File;

public class PathUtil {
    public static String combine(String dir, String name) {
        return join(dir, name);
    }

    /** Joins the parts with one separator between each; null or empty parts are skipped. */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                // Only one separator character is dropped at a seam. With '/' as separator, "a/"
                // and "/b" give "a/b", and "a" and "b" give "a/b". The first part's leading
                // separator is kept, because these checks run only once sb is non-empty.
                boolean endSep = sb.charAt(sb.length() - 1) == File.separatorChar;
                boolean startSep = p.charAt(0) == File.separatorChar;
                if (endSep && startSep) {
                    p = p.substring(1);
                } else if (!endSep && !startSep) {
                    sb.append(File.separatorChar);
                }
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
