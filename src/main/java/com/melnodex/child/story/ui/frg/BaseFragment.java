/*
 * Shared base for the app's fragments, with host-activity lookup, keyboard handling and a default
 * key handler. getHostActivity falls back to MainActivity.Instance when the fragment is detached.
 * The soft-input helper sends messages to a handler that retries showing the keyboard and then
 * requests focus on the target view.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.ui.activity.ActivityHost;
import com.melnodex.child.story.ui.activity.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Cumulative wait, in milliseconds, after which the keyboard retries stop.
     */
    public static final int LIMIT_TIME = 3000;
    /**
     * Delay between keyboard retries in milliseconds. Example: retries continue while the wait is
     * below 3000, so there are at most 61 attempts, and the last one comes 3000 ms after the
     * first.
     */
    public static final int IDLE = 50;
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;

    public static final int SOFT_INPUT_SHOW = 0;
    public static final int SOFT_INPUT_HIDDEN = 1;

    public String pageTitle;
    protected Bundle extras = new Bundle();
    public String defaultText = "";
    protected InputMethodManager inputMethodManager;

    /**
     * Gets the input manager in onCreate, so the fragment must be attached then, because
     * getActivity is called without a null check.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns MainActivity.Instance when the fragment has no activity, so callers may still get a
     * usable context after it is detached.
     */
    public FragmentActivity getHostActivity()
    {
        FragmentActivity a = super.getActivity();
        if(a == null)
            return MainActivity.Instance;
        else
            return a;
    }

    /**
     * 获取当前fragment所在的Activity
     * <p>
     * returns null if the host activity is not an ActivityHost.
     */
    public ActivityHost getHostCallback()
    {
        // Returns null for any host that is not an ActivityHost, and callers must check for that.
        FragmentActivity activity = getHostActivity();
        if (activity != null && activity instanceof ActivityHost)
        {
            return (ActivityHost) activity;
        }
        return null;
    }


    /**
     * Runs on the thread that created the fragment. INPUT_METHOD_SHOW retries showSoftInput every
     * IDLE ms until it succeeds or the wait reaches LIMIT_TIME, then requests focus on the target.
     * INPUT_METHOD_DISAPPEAR hides the keyboard for the target's window.
     */
    @SuppressLint("HandlerLeak")
    private Handler softInputHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            View dest = (View) msg.obj;
            switch (msg.what)
            {
                case INPUT_METHOD_SHOW:
                    boolean isSuccess = inputMethodManager.showSoftInput(dest, 0);
                    if (!isSuccess && waitedMillis < LIMIT_TIME)
                    {
                        waitedMillis += BaseFragment.IDLE;
                        // The retry needs a copy of the message, because the handled message is
                        // recycled once this callback returns.
                        Message temp_msg = Message.obtain(msg);
                        softInputHandler.sendMessageDelayed(temp_msg, IDLE);
                    } else
                    {
                        // focusRequested is never reset, so focus is requested at most once per
                        // fragment instance. The wait counter is reset only at that moment.
                        if (!focusRequested)
                        {
                            waitedMillis = 0;
                            // request focus once the soft input is shown or the wait has timed out
                            dest.requestFocus();
                            focusRequested = true;
                        }
                    }
                    break;
                case INPUT_METHOD_DISAPPEAR:
                    inputMethodManager.hideSoftInputFromWindow(dest.getWindowToken(), 0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Total retry time accumulated so far; shared by every show request on this fragment.
     */
    private int waitedMillis = 0;
    private boolean focusRequested = false;

    /**
     * Posts the action with its target view, and the handler carries it out. action is
     * INPUT_METHOD_SHOW or INPUT_METHOD_DISAPPEAR; other values are ignored.
     */
    protected void sendSoftInputMessage(int action, View destView)
    {
        Message message = softInputHandler.obtainMessage(action);
        message.obj = destView;
        softInputHandler.sendMessage(message);
    }

    /**
     * The cast is unchecked, so a mismatch with the caller's expected type only fails at the point
     * of assignment.
     */
    public <T extends View> T findView(View root, @IdRes int id)
    {
        return (T) root.findViewById(id);
    }

    /**
     * 处理系统按键事件
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event)
    {
        // Returns false so the event is not consumed. Subclasses override it to handle key events.
        return false;
    }
}
