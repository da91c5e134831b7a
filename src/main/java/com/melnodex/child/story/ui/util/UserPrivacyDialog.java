/*
 * Shows a second consent dialog, also not cancellable, with agree and disagree buttons.
 * showUserPrivacyDialog creates it with the listener and shows it. Either button dismisses the
 * dialog before notifying the listener, and only agreeing stores the key_user_pricavy flag through
 * PreferenceUtils.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;

public class UserPrivacyDialog extends Dialog implements View.OnClickListener {


    public interface UserPrivacyListener {
        void onAgree();

        void onDisagree();
    }

    private UserPrivacyListener listener;

    public UserPrivacyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                PreferenceUtils.putBoolean("key_user_pricavy", true);
                dismiss();
                if (null != listener) {
                    listener.onAgree();
                }
                return;
            // Unlike agree, this branch stores nothing, so the flag keeps whatever value it
            // already had.
            case R.id.bt_disagree:
                dismiss();
                if (null != listener){
                    listener.onDisagree();
                }
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_user_privacy);
        // Back presses and outside touches are ignored, so the two buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initContent();
        bindButtons();
    }

    public static void showUserPrivacyDialog(Activity activity, UserPrivacyListener listener) {
        // A null activity falls back to MainActivity.Instance. If that is also null, nothing is
        // shown and the listener is never called.
        if (activity == null) {
            activity = MainActivity.Instance;
        }
        if (activity == null) {
            return;
        }
        UserPrivacyDialog privacyDialog = new UserPrivacyDialog(activity);
        privacyDialog.listener = listener;
        privacyDialog.show();
    }

    private void initContent() {

    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }
}
