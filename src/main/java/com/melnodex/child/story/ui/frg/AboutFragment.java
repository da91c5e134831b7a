/*
 * Builds the about screen's content view. It shows the app name with the version code and channel,
 * then a notice that comes from remote config or falls back to built-in text. Last comes contact
 * text, chosen by the device locale's country.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.remoteconfig.AboutConfig;
import com.melnodex.child.story.remoteconfig.AppConfig;

import framework.core.common.utils.StringUtils;

public class AboutFragment extends BaseTitleFrg {


    private static final String TAG = "AboutFragment";

    @Override
    protected View createContentView(ViewGroup container) {
        AppLog.d(TAG, "onCreateView");
        View view = getInflater().inflate(R.layout.fragment_about, container, false);
        TextView textView = (TextView) view.findViewById(R.id.about_app_name);
        if (textView != null) {
            // The result reads name(versionCode_channel). For example, version code 120 and
            // channel abc give "AppName(120_abc)".
            textView.setText(String.format("%s(%s_%s)",
                    AppEnvironment.getResString(R.string.app_name),
                    AppEnvironment.VERSION_CODE, AppEnvironment.UMENG_CHANNEL));
        }
        TextView nextTv = (TextView) view.findViewById(R.id.custom_about);
        // Remote-config text is used whenever it is non-empty; otherwise the fixed Chinese notice
        // below is shown.
        if (!StringUtils.isEmpty(AppConfig.CUSTOM_ABOUT)) {
            nextTv.setText(AppConfig.CUSTOM_ABOUT);
        } else {
            nextTv.setText("故事多多属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，故事多多平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n" +
                    "如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知故事多多平台。\n" +
                    "权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。");
        }


        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);

        String currentCountry = getResources().getConfiguration().locale.getCountry();

        if (currentCountry.equals("CN")) {
            final AboutConfig config = AppConfig.ABOUT_CONF;
            String string = getString(R.string.about_content_new);
            contentTv.setText(
                    String.format(string, config.getQqGroup(),
                            config.getQq(), config.getFeedback(), config.getCopyright()));
        } else {
            contentTv.setText(R.string.about_content);
        }


        return view;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }


}
