/*
 * Shows a privacy consent dialog that cannot be cancelled. Its body text gets two tappable 《…》
 * spans, which open the policy page and the agreement page in WebViewActivity. showPrivacyDialog
 * creates the dialog, gives it the listener and the host activity, and then shows it. onCreate
 * inflates the layout, styles the text and wires the three buttons to onClick. Agreeing stores the
 * consent flag through PreferenceUtils, then dismisses the dialog and notifies the listener; close
 * and disagree only notify the listener.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.newstory.ui.act.WebViewActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public static final String PRIVACY_POLICY_URL = "https://policy.example/baby/private_policy/story.html";
    public static final String PRIVACY_AGREEMENT_URL = "http://cdn.example/bb/private_policy/story_user_protocol.html";

    public interface PrivacyListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Only showPrivacyDialog sets this field. The link colour and openWebPage both use it, so a
     * dialog built directly through the constructor has no activity to style links with or to
     * start pages from.
     */
    private Activity activity;
    private PrivacyListener listener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                // The flag is written before dismiss and the callback, so it is already stored
                // when onAgree runs.
                PreferenceUtils.putBoolean("key_pricavy", true);
                dismiss();
                if (null != listener) {
                    listener.onAgree();
                }
                return;
            // Close and disagree share one branch, and it does not dismiss the dialog; the dialog
            // stays up unless the listener closes it.
            case R.id.iv_close:
            case R.id.bt_disagree:
                if (null != listener) {
                    listener.onDisagree();
                }
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_privacy);
        // With both cancel paths off, back presses and outside touches cannot close the dialog, so
        // a choice must come through the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Both helpers run after setContentView because they look up views in the inflated layout.
        setupPrivacyText();
        bindButtons();
    }

    /**
     * A null activity shows nothing, and the listener is never called.
     */
    public static void showPrivacyDialog(Activity activity, PrivacyListener listener) {
        if (activity == null) {
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(activity);
        privacyDialog.listener = listener;
        privacyDialog.activity = activity;
        privacyDialog.show();
    }

    private void setupPrivacyText() {
        final TextView tvContent = findViewById(R.id.tv_content);
        String content = getContext().getResources().getString(R.string.privacy_dialog_des);
        String policy_text = "隐私政策";
        // The first 《 and the first 》 bound the policy link. The span ends at end + 1 so the
        // closing bracket is part of the link; for example, brackets at 3 and 8 give a span
        // covering characters 3 through 8.
        int start = content.indexOf("《");
        final int end = content.indexOf("》");
        SpannableString spanString = new SpannableString(content);
        if (start >= 0 && end >= 0) {
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage(policy_text, PRIVACY_POLICY_URL);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_color_new));
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets taps on a ClickableSpan reach its onClick.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        }
        String agreement_text = "用户协议";
        // The second bracket pair is searched for after the first 》. If no 》 was found, end is -1,
        // so Math.max gives 0 and the search starts at the beginning of the text.
        start = content.indexOf("《", Math.max(end + 1, 0));
        final int end2 = content.indexOf("》", Math.max(end + 1, 0));
        if (start >= 0 && end2 >= 0) {
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage(agreement_text, PRIVACY_AGREEMENT_URL);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_color_new));
                }
            }, start, end2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set once both spans are attached. If neither bracket pair exists, the text
        // shows with no links.
        tvContent.setText(spanString);
    }

    // 打开链接
    private void openWebPage(String adTitle, String adUrl) {
        // Passes the page title and URL as the extras adTitle and adUrl, and starts the page from
        // the host activity.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", adTitle);
        intent.putExtra("adUrl", adUrl);
        activity.startActivity(intent);
    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }
}
