/*
 * Label and click listener of one button; DialogManager reads them to build the button.
 */
package com.melnodex.ui.widget.duodialog;

import android.view.View;

public class DialogButton {
    /**
     * Package-private, read directly by DialogManager.
     */
    final String text;
    final View.OnClickListener listener;

    /**
     * A null listener makes a button that only closes the dialog.
     */
    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
