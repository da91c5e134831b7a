/*
 * Collects a feedback message and a contact line, and on submit sends them with app and device
 * details as one JSON string through UserActionTracker. submitFeedback stops with a toast when the
 * network is down or the message is empty. The callback then shows the outcome and leaves the
 * screen through NavigationUtils only on success.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.utils.ViewUtils;

import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {

    private EditText contentEdit = null;
    private EditText contactEdit = null;

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_feedback, container,
                false);
        contentEdit = (EditText) rootView.findViewById(R.id.et_fb_content);
        contactEdit = (EditText) rootView.findViewById(R.id.et_fb_contact);

        sendSoftInputMessage(0, contentEdit);
        // The message field gets focus as soon as the view is built.
        contentEdit.requestFocus();

        ViewUtils.findTextView(rootView, R.id.tv_btn_submit, "发送建议", this);
        return rootView;
    }

    @Override
    protected String getTitle() {
        return "意见反馈";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_submit:
                submitFeedback();
                break;
        }
    }

    // Escapes user input for use inside a JSON string literal.
    private static String escapeJson(String value) {
        // Example: the input a"b gives the quoted string "a\"b", and dropping its first and last
        // characters leaves a\"b for the builder to wrap in its own quotes.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private void submitFeedback() {
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtils.showShort("当前网络不可用，请稍后重试。");
            return;
        }
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入反馈内容");
            return;
        }
        // Only the message is required; an empty contact is sent as an empty string.
        String contact = contactEdit.getText().toString();
        // Only Msg and Contact go through escapeJson; the other values are appended as the
        // platform and AppEnvironment give them.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"AppId\":");
        sb.append(219);
        sb.append(",\"SVer\":\"");
        sb.append(AppEnvironment.VERSION_NAME);
        sb.append("\",\"Ver\":");
        sb.append(AppEnvironment.VERSION);
        sb.append(",\"OSVer\":\"");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("\",\"Brand\":\"");
        sb.append(Build.BRAND);
        sb.append("\",\"Network\":\"");
        sb.append(NetworkStateUtil.getNetworkTypeName());
        sb.append("\",\"YYS\":\"");
        sb.append(NetworkStateUtil.getNetworkTypeName());
        sb.append("\",\"Msg\":\"");
        sb.append(escapeJson(content));
        sb.append("\",\"Contact\":\"");
        sb.append(escapeJson(contact));
        sb.append("\",\"Device\":\"");
        sb.append(Build.MODEL);
        sb.append("\",\"Uid\":\"");
        sb.append(AppEnvironment.ANDROID_ID);
        sb.append("\"}");

        UserActionTracker.sendFeedbackLog(sb.toString(), new Callback<Object>() {
            @Override
            public Object call(Object sent, Object unused) {
                // what is shown follows the log host's answer
                if (Boolean.TRUE.equals(sent)) {
                    // Any answer other than Boolean.TRUE, null included, counts as failure and
                    // leaves the form open with its text.
                    ToastUtils.showShort("反馈成功");
                    NavigationUtils.popMainFragment();
                } else {
                    ToastUtils.showShort("反馈失败，请稍后重试");
                }
                return null;
            }
        });
    }

}
