/*
 * Holds two cache services in one process-wide instance: deleting cached files by path, and
 * remembering which allowed installer package the app came from.
 */
package lib.core.cache;

import android.content.Context;

import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.util.List;

public class CacheMgr {
    private static final CacheMgr INSTANCE = new CacheMgr();
    private String channel;

    public static CacheMgr getInstance() {
        return INSTANCE;
    }

    /** Deletes the cached file or directory at path (a relative path is under the app cache dir). */
    public void clear(Context context, String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File f = new File(path);
        // A relative path resolves under the cache directory. Without a context to find that
        // directory, nothing is deleted.
        if (!f.isAbsolute()) {
            if (context == null) {
                return;
            }
            f = new File(context.getCacheDir(), path);
        }
        FileUtils.deleteRecursively(f.getPath());
    }

    /**
     * The package that installed this app when it is one of packages, found once and kept;
     * "" otherwise.
     */
    public synchronized String getChannel(Context context, List<String> packages) {
        // The channel is computed once. A null context leaves it unset so that a later call
        // retries, and packages is read only on that first computation.
        if (channel == null && context != null) {
            String installer = null;
            try {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
            }
            // A failed lookup, or an installer outside packages, stores "". That value is then
            // kept like any other answer.
            channel = installer != null && packages != null && packages.contains(installer) ? installer : "";
        }
        return channel == null ? "" : channel;
    }
}
