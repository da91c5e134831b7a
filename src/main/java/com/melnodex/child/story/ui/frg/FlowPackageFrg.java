/*
 * Shows a fixed promotion page for a monthly data package, with colored and enlarged spans in its
 * tip, price and activation texts. onCreate reads the type and source from the fragment arguments,
 * and a type of 1 hides every promotion view. Taps on the order and activation texts go to
 * handleAction with 0 and 1.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.ui.utils.ViewUtils;

public class FlowPackageFrg extends BaseTitleFrg implements View.OnClickListener {

    private static final String TAG = "FlowPackageFrg";

    private int packageType = 0;
    private String from = "unknown";

    @Override
    protected View createContentView(ViewGroup container) {
        AppLog.debug(TAG, "onCreateView");
        View rootView = getInflater().inflate(R.layout.frg_flow_package, container, false);
        TextView tvTitle = ViewUtils.findTextView(rootView, R.id.flow_package_title, "电信包月");
        TextView tvTips = ViewUtils.findTextView(rootView, R.id.flow_package_tips);
        SpannableString sTips = new SpannableString(
                "现在订购，即可享受播放或下载儿歌、故事等内容，流量费全免！");
        // Span ends are exclusive, so characters 23 to 28, the last six, 流量费全免！, take the color.
        sTips.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), 23,
                29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(sTips);

        TextView tvPrice = ViewUtils.findTextView(rootView, R.id.flow_package_price);
        SpannableString sPrice = new SpannableString("¥ 10/月");
        // "¥ 10" (characters 0 to 3) takes the color, and only "10" (characters 2 and 3) is
        // enlarged 1.73 times.
        sPrice.setSpan(new ForegroundColorSpan(Color.parseColor("#e43f38")), 0,
                4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sPrice.setSpan(new RelativeSizeSpan(1.73f), 2, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(sPrice);

        TextView tvActivateBtn = ViewUtils.findTextView(rootView, R.id.activate_flow_package);
        SpannableString sActivate = new SpannableString("如果您已开通畅听包，请立即激活状态 >>");
        // Characters 11 to 19, 立即激活状态 >>, take the color.
        sActivate.setSpan(new ForegroundColorSpan(Color.parseColor("#2bc6c8")),
                11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvActivateBtn.setText(sActivate);
        tvActivateBtn.setOnClickListener(this);
        TextView tvOrderBtn = ViewUtils.findTextView(rootView, R.id.order_flow_package_tv, "", this);
        // Type 1 hides all five promotion views, so only the rest of the layout remains.
        if (packageType == 1) {
            tvTitle.setVisibility(View.GONE);
            tvTips.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            tvActivateBtn.setVisibility(View.GONE);
            tvOrderBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    protected String getTitle() {
        return "流量包月";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_flow_package_tv:
                handleAction(0);
                break;
            case R.id.activate_flow_package:
                handleAction(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // getInt falls back to 0 when "type" is missing, and getString returns null when "frm"
            // is missing, replacing the "unknown" default.
            packageType = arg.getInt("type");
            from = arg.getString("frm");
        }
    }

    private void handleAction(int type) {
    }
}
