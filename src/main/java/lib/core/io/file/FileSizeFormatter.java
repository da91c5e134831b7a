/*
 * Measures files and directory trees in bytes and renders sizes in binary units, with one decimal
 * place or two for gigabytes.
 */
package lib.core.io.file;

import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.util.Locale;

public class FileSizeFormatter {
    /** E.g. 512B, 1.5KB, 12.3MB, 1.02GB; "" for a size of 0 or less. */
    public static String format(long size) {
        if (size <= 0) {
            return "";
        }
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            // Locale.US keeps a dot as the decimal mark. 1536 bytes is 1536 / 1024.0 = 1.5, giving
            // "1.5KB".
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        // Everything from 1 GiB up stays in GB, so 2 TiB prints as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(long size) {
        return format(size);
    }

    /** Length of a file, or the total of the files under a directory. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        // listFiles gives null for an unreadable directory, which then counts as 0. Subdirectories
        // are summed recursively.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                total += getSize(f);
            }
        }
        return total;
    }

    public static long getFileLength(String path) {
        return FileUtils.getFileLength(path);
    }
}
