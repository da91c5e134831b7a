/*
 * Shows a progress dialog that uses the custom dialog style and the load_dialog layout in place of
 * the ProgressDialog content. The setters only record the cancel flags and the message text.
 * setupDialog applies them from onCreate, so they have to be set before the dialog is first shown.
 * The window is then sized to wrap its content.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.child.story.R;

import framework.core.common.utils.StringUtils;

public class LoadingDialog extends ProgressDialog {
    /**
     * Only recorded here; setupDialog passes it to setCancelable during onCreate, so a later
     * change does not reach a dialog that has already been created.
     */
    private boolean cancelable;
    private boolean canceledOutside;
    /**
     * Written into tv_load_dialog only when it is non-empty; null or empty keeps the text the
     * layout defines.
     */
    private String messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, R.style.CustomProgressDialog);
    }

    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOutside(boolean flag) {
        canceledOutside = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog(this.getContext());
    }

    public void setMessageText(String text) {
        messageText = text;
    }

    /**
     * Runs after super.onCreate, so setContentView replaces the content ProgressDialog installed
     * and findViewById then searches the load_dialog layout.
     */
    private void setupDialog(Context context) {
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOutside);
        this.setContentView(R.layout.load_dialog);
        if (!StringUtils.isEmpty(messageText)) {
            ((TextView) findViewById(R.id.tv_load_dialog)).setText(messageText);
        }

        // Set after the content view, so the window takes the layout's own size in both
        // directions.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

}
