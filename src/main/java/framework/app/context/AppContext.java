/*
 * Gives process-wide access to the application context, the main-thread handler and the main
 * thread's id. The singleton holds no state; the context and handler come from App's static
 * accessors.
 */
package framework.app.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.App;

/** Reads through to App, which holds the process context and main handler. */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return App.getContext();
    }

    public long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public Handler getMainHandler() {
        return App.getMainHandler();
    }
}
