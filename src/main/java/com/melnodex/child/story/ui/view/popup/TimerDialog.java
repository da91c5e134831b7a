/*
 * Dialog showing eight sleep-timer options in a two-column grid. Episode-count options (1, 2, 5
 * and 10) sit at even positions in the left column; minute options (15, 30, 45 and 60) sit at odd
 * positions in the right column. Tapping an option starts one kind of timer, stops the other, logs
 * an analytics event, updates the highlight and dismisses the dialog. Each time the dialog is
 * shown, updateCheckedItem reads SleepTimer and SleepController and highlights the matching
 * options. It relies on the fixed order of timerItems.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.audiotimer.TimerType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时弹窗
 */
public class TimerDialog extends Dialog {


    public TimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private RecyclerView recyclerView;
    private TimerAdapter timerAdapter;
    /**
     * Order matters: updateCheckedItem selects options by fixed index, and the adapter lays out
     * margins by position.
     */
    private List<TimerItem> timerItems;


    /**
     * The selected flag has no setter; the enclosing dialog writes the field directly.
     */
    private static class TimerItem {

        public TimerItem(TimerType timerType) {
            this.timerType = timerType;
        }

        private TimerType timerType;

        public boolean isSelected() {
            return selected;
        }

        private boolean selected;

        public TimerType getTimerType() {
            return timerType;
        }

    }

    /**
     * Binds each option's description, click target, margins and highlight color.
     */
    private static class TimerAdapter extends BaseQuickAdapter<TimerItem, BaseViewHolder> {

        public TimerAdapter(@Nullable List<TimerItem> data) {
            super(R.layout.item_audio_timer,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TimerItem item) {
            helper.setText(R.id.tv, item.getTimerType().getDes());
            helper.addOnClickListener(R.id.tv);
            TextView textView = (TextView) helper.getView(R.id.tv);
            android.support.constraint.ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            int itemIndex = helper.getLayoutPosition();
            // With two columns, even positions fall in the left column and odd positions in the
            // right, each with its own side margins.
            if (itemIndex % 2 == 0) {
                layoutParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_left);
                layoutParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_right);
            } else {
                layoutParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_left);
                layoutParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_right);
            }

            // Positions 0 and 1 form the top row and get the top-edge margin. Positions 2 to 5 get
            // normal margins, and positions 6 and 7 form the bottom row with the bottom-edge
            // margin. For example, position 7 is right column, bottom row.
            if (itemIndex < 2) {
                layoutParams.topMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_top_margin_top);
                layoutParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else if(itemIndex < 6) {
                layoutParams.topMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                layoutParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else {
                layoutParams.topMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                layoutParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.timer_dialog_bottom_margin_bottom);
            }

            // Every branch sets all four margins before the params are reapplied, so a reused row
            // never keeps margins from an earlier position.
            textView.setLayoutParams(layoutParams);

            int titleColor;
            if (item.selected) {
                titleColor = mContext.getResources().getColor(R.color.blue_color_new);
            } else {
                titleColor = mContext.getResources().getColor(R.color.gray);
            }
            helper.setTextColor(R.id.tv, titleColor);
        }
    }

    /**
     * Clears every flag, then marks at most one minute option and at most one episode option. 15,
     * 30, 45 and 60 minutes map to positions 1, 3, 5 and 7. 1, 2, 5 and 10 episodes map to
     * positions 0, 2, 4 and 6. Any other value marks nothing. It needs timerAdapter, so it is used
     * only after onCreate.
     */
    private void updateCheckedItem() {
        if (timerItems == null || timerItems.size() == 0) {
            return;
        }

        for (int i = 0; i < timerItems.size(); i++) {
            timerItems.get(i).selected = false;
        }
        int selectedMinute = SleepTimer.getDurationMinutes();
        if (selectedMinute > 0) {
            switch (selectedMinute) {
                case 15:
                    timerItems.get(1).selected = true;
                    break;
                case 30:
                    timerItems.get(3).selected = true;
                    break;
                case 45:
                    timerItems.get(5).selected = true;
                    break;
                case 60:
                    timerItems.get(7).selected = true;
                    break;
            }
        }
        // Episode-based timer state, checked after the minute-based one.
        selectedMinute = SleepController.getDefault().getMinutes();
        if (selectedMinute > 0) {
            switch (selectedMinute) {
                case 1:
                    timerItems.get(0).selected = true;
                    break;
                case 2:
                    timerItems.get(2).selected = true;
                    break;
                case 5:
                    timerItems.get(4).selected = true;
                    break;
                case 10:
                    timerItems.get(6).selected = true;
                    break;
            }
        }
        timerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_audio_timer);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv);
        timerItems = new ArrayList<>();
        timerItems.add(new TimerItem(TimerType.Audio1));
        timerItems.add(new TimerItem(TimerType.Minutes15));
        timerItems.add(new TimerItem(TimerType.Audio2));
        timerItems.add(new TimerItem(TimerType.Minutes30));
        timerItems.add(new TimerItem(TimerType.Audio5));
        timerItems.add(new TimerItem(TimerType.Minutes45));
        timerItems.add(new TimerItem(TimerType.Audio10));
        timerItems.add(new TimerItem(TimerType.Minutes60));

        timerAdapter = new TimerAdapter(timerItems);
        timerAdapter.bindToRecyclerView(recyclerView);
        // Type 1 cancels SleepTimer and starts the episode controller with getNums. Type 2 resets
        // the controller and starts SleepTimer with getValue. Either way only one kind of timer is
        // left running. Any other type changes no timer but is still logged, and the dialog still
        // closes.
        timerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TimerItem timerItem = (TimerItem) adapter.getItem(position);
                TimerType timerType = timerItem.getTimerType();
                // 类型 1 按集数定时，类型 2 按时间定时
                if (timerType.getType() == 1) {
                    SleepTimer.cancel();
                    SleepController.getDefault().startTimer(false,timerItem.getTimerType().getNums());
                } else if (timerType.getType() == 2) {
                    SleepController.getDefault().reset();
                    SleepTimer.start(timerItem.getTimerType().getValue());
                }
                // Records a timer_type analytics event carrying the option's description.
                MobclickAgent.onEvent(App.getContext(), "timer_type", timerType.getDes());
                updateCheckedItem();
                TimerDialog.this.dismiss();
            }
        });

        // Two spans give the left and right columns that convert's margin logic assumes.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));


        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Re-reads both timers on every show, so the highlight reflects timers that were started,
        // changed or expired while the dialog was hidden.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                refresh();
            }
        });
    }

    protected final void refresh() {
        updateCheckedItem();
    }

}
