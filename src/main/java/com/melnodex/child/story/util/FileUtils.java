/*
 * Static helpers for paths, files and storage space. The copy, move and delete methods report
 * failure as false rather than throwing, and clean up a partly written destination. The read and
 * write helpers use the platform default charset unless an encoding is given. The listing helpers
 * return null for a missing directory. The space queries read StatFs on external storage or the
 * data directory, and each query returns 0 or -1 when a lookup fails. The cache-size methods
 * combine StorageDirs, the download database and DownloadMgr temp paths.
 */
package com.melnodex.child.story.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.core.download.DownloadMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;
import lib.core.io.file.FileSizeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String FILE_SPACE_NAME = "file_space";

    /*
     * 复制或移动文件
     *
     * @param sourceFullName 源文件路径
     *
     * @param destinationFullName 目的文件路径
     *
     * @param overwriting 目标文件存在时是否覆盖
     *
     * @param copy 是否以复制的方式。如果为true，则直接复制；为false，则先尝试移动，移动失败再复制
     *
     * @return 成功返回true。失败返回false。
     */
    public static boolean copyOrRenameFile(String sourceFullName, String destinationFullName,
                                           boolean overwriting, boolean copy) {
        // A missing source fails at once, before the destination is touched.
        File src = new File(sourceFullName);
        if (!src.exists())
            return false;
        File dst = new File(destinationFullName);
        // An existing destination is deleted up front, because renameTo and copyFile are not asked
        // to replace it here; without overwriting, an existing destination makes the call return
        // false.
        if (dst.exists()) {
            if (overwriting)
                dst.delete();
            else
                return false;
        }
        boolean b = false;
        // Rename is tried only when copy is false. When copy is true, or the rename fails (for
        // example across file systems), the bytes are copied instead, and the source path is then
        // removed with deleteRecursively after a successful copy.
        if (!copy)
            b = src.renameTo(dst);
        if (!b) {
            b = copyFile(src, dst);
            if (b)
                deleteRecursively(sourceFullName);
        }
        return b;
    }

    /**
     * Move is copyOrRenameFile with copy=false, so it renames when possible and otherwise copies
     * and then deletes the source.
     */
    public static boolean moveFile(String sourceFullName,
                                   String destinationFullName, boolean overwriting) {
        return copyOrRenameFile(sourceFullName, destinationFullName,
                overwriting, false);
    }

    public static boolean copyFile(String sourceFullName,
                                   String destinationFullName) {
        return copyFile(new File(sourceFullName), new File(destinationFullName));
    }

    public static boolean copyFile(File src, File dst) {
        // Any existing destination is deleted before copying, so the copy always overwrites. A
        // directory source fails when FileInputStream opens it and returns false.
        if (!src.exists())
            return false;
        if (dst.exists())
            dst.delete();

        byte[] buf;
        try {
            // A fixed 1 KB buffer streams the file in chunks. An allocation failure is reported as
            // false instead of being thrown.
            buf = new byte[1024];
        } catch (OutOfMemoryError e) {
            return false;
        }
        boolean ret = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Read returns -1 only at end of file; each chunk writes exactly count bytes, so a
            // short final read adds no stray bytes.
            while (true) {
                int count = in.read(buf);
                if (count == -1)
                    break;
                out.write(buf, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // Both streams are closed separately, so a failing close on one still lets the other
            // close, and close errors are ignored.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        // On any error the partly written destination is deleted, so a failed copy never leaves a
        // truncated file behind.
        if (ret == false) {
            dst.delete();
        }
        return ret;
    }

    public static boolean deleteRecursively(String source) {
        // An empty or null path and a path that is already gone both count as deleted (true).
        if (source == null || source.length() == 0)
            return true;
        File f = new File(source);
        if (!f.exists()) {
            return true;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. The first
        // child that cannot be deleted stops the walk and returns false, leaving later siblings
        // and the directory in place.
        if (f.isDirectory()) {
            for (String sub : f.list()) {
                if (!deleteRecursively(source + File.separator + sub)) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * Opens in "rw" mode, which creates the file if it is missing. setLength then truncates or
     * extends the file to exactly fileSize bytes; any exception returns false.
     */
    public static boolean setFileSize(String filename, long fileSize) {
        try {
            RandomAccessFile raf = new RandomAccessFile(filename, "rw");
            try {
                raf.setLength(fileSize);
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean writeBytes(File file, byte[] bytes) {
        try {
            // FileOutputStream truncates an existing file, so the result holds only these bytes.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean createEmptyFile(File f) {
        if (f == null)
            return false;
        try {
            // An existing file is deleted first, so the result is always a new zero-length file.
            if (f.exists())
                f.delete();
            f.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writeText(String file, String text) {
        if (TextUtils.isEmpty(file) || null == text)
            return false;
        try {
            // getBytes uses the platform default charset.
            return writeBytes(new File(file), text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] readBytes(String filename) {
        if (TextUtils.isEmpty(filename))
            return null;
        return readBytes(new File(filename));
    }

    public static byte[] readBytes(File f) {
        // Returns null for a missing file and for any Throwable, including an out-of-memory error
        // on a large file.
        if (!f.exists())
            return null;
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                // The buffer is sized from available() and filled by a single read call.
                byte[] bytes = new byte[in.available()];
                in.read(bytes);
                return bytes;
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static String readText(String filename) {
        if (TextUtils.isEmpty(filename))
            return null;
        byte[] bytes = readBytes(new File(filename));
        if (bytes == null)
            return null;
        // Decodes with the platform default charset; use readTextWithEncoding for a specific one.
        return new String(bytes);
    }

    public static String readTextWithEncoding(String filename, String encoding) {
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(encoding)) {
            return null;
        }
        byte[] bytes = readBytes(new File(filename));
        if (bytes == null)
            return null;
        try {
            // An unknown encoding name returns null rather than throwing.
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getFileLength(String file) {
        if (TextUtils.isEmpty(file))
            return 0;
        // File.length yields 0 for a missing file, the same as an empty path.
        return new File(file).length();
    }

    public static String getFileName(String fullName) {
        if (TextUtils.isEmpty(fullName))
            return "";
        int pos = fullName.lastIndexOf(File.separator);
        // The path is trimmed only when a separator is found past index 0 and is not the last
        // character. For example, "/sdcard/a.mp3" gives "a.mp3", but "/a.mp3" and "dir/" come back
        // unchanged.
        if (pos > 0 && pos != fullName.length() - 1)
            fullName = fullName.substring(pos + 1, fullName.length());
        return fullName;
    }

    public static String getFileNameWithoutExtension(String fullName) {
        if (TextUtils.isEmpty(fullName))
            return "";
        int pos = fullName.lastIndexOf(File.separator);
        // The extension is stripped only in the same case as getFileName. "/x/a.mp3" gives "a",
        // "a.mp3" with no separator is returned with its extension, and "/x/readme" gives ""
        // because removeExtension returns empty without a dot.
        if (pos > 0 && pos != fullName.length() - 1)
            fullName = FileUtils.removeExtension(fullName.substring(pos + 1, fullName.length()));
        return fullName;
    }

    // 没有扩展名时返回空串
    public static String removeExtension(String fullName) {
        if (TextUtils.isEmpty(fullName))
            return "";
        // Cuts at the last dot, so "a.b.mp3" gives "a.b".
        int pos = fullName.lastIndexOf(".");
        return pos != -1 ? fullName.substring(0, pos) : "";
    }

    // 返回最后一个分隔符之前的目录部分，没有分隔符时返回空串
    public static String getParentPath(String fullName) {
        // The path must not be null, since there is no null check. For example, "/sdcard/a.mp3"
        // gives "/sdcard" and "/a" gives "".
        int pos = fullName.lastIndexOf(File.separator);
        return pos != -1 ? fullName.substring(0, pos) : "";
    }

    public static String getFileExtension(String fullName) {
        if (TextUtils.isEmpty(fullName))
            return "";
        // The last dot anywhere in the string is used, so "a.mp3" gives "mp3" and "a." gives "".
        int pos = fullName.lastIndexOf(".");
        if (pos == -1)
            return "";
        String ext = fullName.substring(pos + 1, fullName.length());
        if (TextUtils.isEmpty(ext))
            return "";
        else
            return ext;
    }

    public static boolean fileExists(String file) {
        if (TextUtils.isEmpty(file))
            return false;
        return new File(file).exists();
    }

    public static boolean createDir(String dir) {
        File f = new File(dir);
        // An existing directory succeeds without calling mkdirs. mkdirs also creates missing
        // parents, and it returns false if a plain file already occupies the path.
        if (f.exists() && f.isDirectory()) {
            return true;
        }
        return f.mkdirs();
    }

    public static File[] listFiles(String dir) {
        return listFilesWithExtensions(dir, null);
    }

    public static File[] listFilesWithExtensions(String dir,
                                                 final String[] extensions) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            return null;
        }
        // A null or empty extensions array disables filtering and returns every entry.
        return f.listFiles(extensions == null || extensions.length <= 0 ? null
                : new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                if (!TextUtils.isEmpty(filename)) {
                    for (String ext : extensions) {
                        // The name is lower-cased before a plain suffix test, so extensions must
                        // be given in lower case. Including the dot (".mp3") avoids matching names
                        // such as "xmp3".
                        if (filename.toLowerCase(Locale.getDefault()).endsWith(ext))
                            return true;
                    }
                }
                return false;
            }
        });
    }

    public static File[] listFilesByRegex(String dir, final String regex,
                                          final String withoutRegex) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(regex))
            return null;
        File f = new File(dir);
        if (!f.isDirectory())
            return null;
        return f.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                if (filename == null || "".equals(filename)) {
                    return false;
                }
                try {
                    // String.matches requires the whole name to match. A name that also fully
                    // matches withoutRegex is excluded, and an invalid pattern throws inside the
                    // try, which rejects the name.
                    if (filename.matches(regex)) {
                        if (withoutRegex == null || withoutRegex.length() == 0)
                            return true;
                        else
                            return !filename.matches(withoutRegex);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
    }

    public static boolean deleteFilesExcept(String dir, String subName) {
        File[] files = listFiles(dir);
        if (files != null) {
            for (File f : files) {
                // The test is a suffix of the absolute path, not an exact name. Delete results are
                // ignored, and a non-empty subdirectory simply stays, yet the method still returns
                // true.
                if (!f.getAbsolutePath().endsWith(subName))
                    f.delete();
            }
        }
        return true;
    }

    public static ArrayList<File> listSubDirs(String dir) {
        // Never returns null; a missing directory or an unreadable listing gives an empty list.
        ArrayList<File> subDirs = new ArrayList<File>();
        File f = new File(dir);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File sub : files) {
                    if (sub.isDirectory()) {
                        subDirs.add(sub);
                    }
                }
            }
        }

        return subDirs;
    }

    public static File[] findFilesByWildcard(String dir, String wildcard) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(wildcard))
            return null;
        // Converts the wildcard to an anchored regex: '?' becomes '.', '*' becomes '.*', and each
        // run of other characters is quoted between \Q and \E. For example, "a*.mp3" becomes
        // ^\Qa\E.*\Q.mp3\E$, so the dot matches only a literal dot.
        StringBuilder sb = new StringBuilder();
        sb.append('^');
        boolean isOthers = false;
        for (int i = 0; i < wildcard.length(); ++i) {
            char ch = wildcard.charAt(i);
            if (!isOthers) {
                if (ch == '?') {
                    sb.append('.');
                } else if (ch == '*') {
                    sb.append(".*");
                } else {
                    sb.append("\\Q");
                    sb.append(ch);
                    isOthers = true;
                }
            } else {
                if (ch == '?' || ch == '*') {
                    sb.append("\\E");
                    if (ch == '?') {
                        sb.append('.');
                    } else {
                        sb.append(".*");
                    }
                    isOthers = false;
                } else {
                    sb.append(ch);
                }
            }
        }
        // A wildcard that ends in literal characters still has an open \Q run, which is closed
        // here before the anchor.
        if (isOthers) {
            sb.append("\\E");
        }
        sb.append('$');

        Pattern p = null;
        ArrayList<File> stack = null;
        try {
            p = Pattern.compile(sb.toString());
            File dirFile = new File(dir);
            stack = listMatchingFiles(dirFile, p);
        } catch (Exception e) {
            return null;
        }

        // An empty match set is reported as null, the same as an error.
        if (stack == null || stack.size() == 0)
            return null;
        File[] files = new File[stack.size()];
        stack.toArray(files);
        return files;
    }

    /**
     * Only one level is searched. A file root is tested against its own name; a directory root
     * tests its immediate children, including subdirectories whose names match. Returns null when
     * a file does not match or a directory has no entries.
     */
    private static ArrayList<File> listMatchingFiles(File root, Pattern p) {
        if (root == null)
            return null;
        if (root.isFile()) {
            if (p.matcher(root.getName()).matches()) {
                ArrayList<File> stack = new ArrayList<File>();
                stack.add(root);
                return stack;
            }
        } else if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                ArrayList<File> stack = new ArrayList<File>();
                for (File f : files) {
                    if (p.matcher(f.getName()).matches())
                        stack.add(f);
                }
                return stack;
            }
        }
        return null;
    }

    public static boolean hasEnoughSpace() {
        long total = getExternalFreeSpace();
        // True only above 32 MiB (33,554,432 bytes) after getExternalFreeSpace has already
        // subtracted its 5 MiB reserve. Unmounted storage (0) and a StatFs failure (-1) both give
        // false.
        return total > 1024 * 1024 * 32;
    }

    public static long getCacheSize() {
        return FileSizeFormatter.getSize(new File(StorageDirs.getDir(2)));
    }

    public static long getFavoriteCacheSize() {
        List<StoryRecord> records = DataManager.getInstance().getDownloadDbHelper().getAll();
        long cacheSize = 0;
        // A null or empty record list returns 0. A temp file that does not exist adds 0, because
        // File.length is 0 for missing files.
        if (records == null || records.size() == 0)
            return cacheSize;
        for (StoryRecord record : records) {
            CommonBean story = StoryRecord.toCommonBean(record);
            // the partial file of each record (finished ones are counted with the download folder)
            cacheSize += new File(DownloadMgr.getTempPath(story)).length();
        }
        return cacheSize;
    }

    public static long getExternalFreeSpaceTotal() {
        // Measures Environment.getDataDirectory, the internal data partition, not external
        // storage.
        File f = Environment.getDataDirectory();
        StatFs sf = null;
        try {
            sf = new StatFs(f.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // blockSize is held in a long, so the product is computed in 64-bit arithmetic. The 5 MiB
        // reserve is subtracted, so the result goes negative when less than 5 MiB is free.
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        return freeBlocks * blockSize - 5 * 1024 * 1024;
    }

    public static long getExternalFreeSpace() {
        String status = Environment.MEDIA_UNKNOWN;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Only MEDIA_MOUNTED is measured; any other state returns 0, and a StatFs failure returns
        // -1. For example, 10,000 free blocks of 4096 bytes give 40,960,000 - 5,242,880 =
        // 35,717,120.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = null;
            try {
                sf = new StatFs(path.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            return freeBlocks * blockSize - 5 * 1024 * 1024;
        } else {
            return 0;
        }
    }

    public static String getExternalFreeSpaceText() {
        String freeSpaceText = "";
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Unlike getExternalFreeSpace, no 5 MiB reserve is subtracted here. Any error or
                // an unmounted card leaves the empty string.
                freeSpaceText = FileSizeFormatter.formatSize(availableBlocks * blockSize);
            }
        } catch (Exception e) {
        }
        return freeSpaceText;
    }

    public static long getExternalTotalSize() {
        String status = Environment.MEDIA_UNKNOWN;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Every failure path returns 0, so 0 cannot be told apart from storage that is not
        // mounted.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = null;
            try {
                sf = new StatFs(path.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            long blockSize = sf.getBlockSize();
            long totalBlocks = sf.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getDataTotalSize() {
        File f = Environment.getDataDirectory();
        StatFs sf = null;
        try {
            sf = new StatFs(f.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is -1 here, unlike getExternalTotalSize, which returns 0.
            return -1;
        }
        long blockSize = sf.getBlockSize();
        long totalBlocks = sf.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static boolean isExternalStorageMounted() {
        String status;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    public static String sanitizeFileName(String name) {
        if (name == null || name.length() <= 0)
            return name;
        // Each listed punctuation mark, backslash, slash, dot and whitespace character becomes
        // '_'. For example, "a b.mp3" becomes "a_b_mp3", so pass only the base name if an
        // extension must survive. Null and empty input is returned unchanged.
        String regEx = "[`\\\\~!@#\\$%\\^&\\*+=\\|\\{\\}:;\\,/\\.<>\\?·\\s\"]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("_").trim();
    }
}
