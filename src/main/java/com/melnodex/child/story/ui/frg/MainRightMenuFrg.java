/*
 * Side menu panel with three switches (wifi_only, night mode, welcome sound) and buttons for
 * settings, exit, feedback and rating. A switch row's button only toggles its ToggleButton. Every
 * change, whether it comes from the row or from the switch, therefore reaches
 * checkedChangeListener, which applies it. Settings, feedback and rating are not run directly;
 * each is wrapped in a Callback and handed to MainActivity.Instance, which must be non-null
 * whenever these handlers run.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melnodex.base.utils.PackageUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import frame.base.core.callback.Callback;

public class MainRightMenuFrg extends Fragment implements View.OnClickListener {

    private ToggleButton wifiOnlyToggle;
    private ToggleButton nightModeToggle;
    private ToggleButton welcomeSoundToggle;

    /**
     * Every lookup is null-checked, so a layout without some of these ids still inflates and the
     * missing controls are skipped.
     */
    private void initViews(View view) {
        View v = view.findViewById(R.id.btn_wifi_only);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_go_setting);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_app_exit);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_feed_back);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_praise);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_welcome_sound);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = view.findViewById(R.id.btn_night_mode);
        if (v != null) {
            v.setOnClickListener(this);
        }

        wifiOnlyToggle = (ToggleButton) view.findViewById(R.id.wifi_only_tbtn);
        if (wifiOnlyToggle != null) {
            // Each switch gets its saved value before the listener is attached, so setting the
            // first state does not write it back or call into MainActivity.
            wifiOnlyToggle.setChecked(NetworkStateUtil.isMockEnabled());
            wifiOnlyToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        nightModeToggle = (ToggleButton) view.findViewById(R.id.night_mode_tbtn);
        if (nightModeToggle != null) {
            // Night mode defaults to off and welcome sound to on when nothing is stored.
            nightModeToggle.setChecked(PreferenceUtils.getBoolean("sp_night_model", false));
            nightModeToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        welcomeSoundToggle = (ToggleButton) view.findViewById(R.id.welcome_sound_tbtn);
        if (welcomeSoundToggle != null) {
            welcomeSoundToggle.setChecked(PreferenceUtils.getBoolean("key_welcome_sound", true));
            welcomeSoundToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * Hands the callback to the activity instead of calling it; when it runs is up to
     * MainActivity.
     */
    private void runInMainActivity(Callback<Object> callback) {
        MainActivity.Instance.setControllerCallback(callback);
    }

    /**
     * Created as a field initializer, so it is non-null by the time onCreateView runs initViews.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.night_mode_tbtn://夜间模式

                    // Night mode goes to the activity; this listener does not store it, though the
                    // switch reads "sp_night_model" at startup.
                    MainActivity.Instance.setNightMode(isChecked);
                    break;

                case R.id.welcome_sound_tbtn://欢迎音

                    // Unlike night mode, the welcome sound choice is written straight to
                    // preferences under the key read at startup.
                    PreferenceUtils.putBoolean("key_welcome_sound", isChecked);
                    break;

                case R.id.wifi_only_tbtn://仅WiFi

                    NetworkStateUtil.setMockEnabled(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wifi_only://仅WiFi

                // Toggling fires checkedChangeListener, so a row click and a tap on the switch
                // share one path.
                if (wifiOnlyToggle != null) {
                    wifiOnlyToggle.toggle();
                }
                break;

            case R.id.btn_go_setting://设置

                // Replaces the main child layout with a new MenuFragment.
                runInMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object1, Object object2) {
                        NavigationUtils.replaceMainFragment(R.id.app_child_layout, new MenuFragment());
                        return null;
                    }
                });
                break;

            case R.id.btn_app_exit://退出应用

                MainHeaderController.onLogout();
                break;

            case R.id.btn_feed_back://用户反馈

                runInMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object1, Object object2) {
                        // Built with the application context and shown under the tag
                        // "FeedbackFrg".
                        Fragment fragment = Fragment.instantiate(App.getContext(), FeedbackFrg.class.getName());
                        NavigationUtils.showMainFragment(fragment, "FeedbackFrg");
                        return null;
                    }
                });
                break;

            case R.id.btn_praise://去评分

                runInMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object1, Object object2) {
                        // getActivity() is read when the callback runs, not when the button is
                        // clicked.
                        PackageUtils.rateApp(getActivity());
                        return null;
                    }
                });
                break;

            case R.id.btn_welcome_sound://欢迎音

                if (welcomeSoundToggle != null) {
                    welcomeSoundToggle.toggle();
                }
                break;

            case R.id.btn_night_mode://夜间模式

                if (nightModeToggle != null) {
                    nightModeToggle.toggle();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_main_right_menu, container, false);
        initViews(view);
        return view;
    }
}
