/*
 * Wraps the dialog helper for one common case: a message with a cancel and a confirm button. It is
 * shown in the activity's common_dialog container through DialogManager, and each button forwards
 * to one method of DialogCallback.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogManager;

public class DialogUtils {

    public interface DialogCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * Untitled two-button dialog shown through DialogManager on the common dialog container.
     */
    public static void showConfirmDialog(Activity activity, String message, String cancelText,
                                         String confirmText, final DialogCallback callback) {
        // A null title makes DialogManager leave out the title row. Buttons are laid out in
        // argument order, so cancel sits on the left. DialogManager closes the dialog before
        // either callback runs.
        DialogManager.with(activity, R.id.common_dialog).show(null, message,
                new DialogButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is only used when a button is tapped, so a null callback
                        // fails at that tap, not when the dialog is shown.
                        callback.onCancel();
                    }
                }),
                new DialogButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm();
                    }
                }));
    }
}
