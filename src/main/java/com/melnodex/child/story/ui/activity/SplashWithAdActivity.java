/*
 * Runs the launch screen: it plays an optional welcome sound, prefetches three main tabs, counts
 * app starts, shows the splash image and schedules a move to MainActivity 1500 ms later. The move
 * goes through jumpToMain, which waits for privacyAccepted. That flag comes from stored consent,
 * from remote config turning the dialog off, or from the dialog's agree callback, which replays a
 * parked jump. The static sMainStarted flag outlives this instance, so a later launch while
 * MainActivity exists only forwards its intent and closes. Back is swallowed so the user cannot
 * leave during the splash.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.util.PrivacyDialog;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.StartAdConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class SplashWithAdActivity extends FragmentActivity {
    private final int jumpWhat = 1;
    private final int timeoutWhat = 3;

    private static final String TAG = "SplashWithAdActivity";
    /**
     * Static, so it stays set for the process after the first hand-off to MainActivity; onCreate
     * checks it to skip the splash.
     */
    private static boolean sMainStarted = false;

    @SuppressWarnings("deprecation")
    private android.media.MediaPlayer welcomePlayer;

    /** 0:dd 1:bd 2:gdt */
    private ViewGroup[] adLayouts = new ViewGroup[] { null, null, null };
    private int currentAdIndex = Integer.MIN_VALUE;

    private int[] slotIds;
    private int ddSlot = 0, bdSlot = 1, gdtSlot = 2, unsetSlot = -1;

    private android.os.Handler handler;

    private Timer timer = new Timer();
    private Timer delayTimer;
    private boolean finished = false;
    /** Ensures jump is executed only once. */
    private boolean jumpHandled = false;

    public boolean resumed = false;
    private boolean started = false;

    private ImageView topImage;
    private Button downloadButton;
    private ViewGroup fullAdLayout;

    private View adTipsView;
    private View adLayout;
    private StartAdConfig adHelper;
    /** true after privacy policy agreed or when the privacy dialog is not needed */
    private boolean privacyAccepted = false;
    /** jump requested before privacy agreed; defer and run when privacy passes */
    private boolean jumpPending = false;

    private void checkPrivacyPolicy() {
        // Stored consent: accept at once and start analytics via UmengHelper.
        if (PreferenceUtils.getBoolean("key_pricavy", false)) {
            privacyAccepted = true;
            UmengHelper.init();
            return;
        }
        // When remote config does not require the dialog, the jump is allowed, but
        // UmengHelper.init is not called here.
        if (!AppConfig.IS_PRIVATE_SHOW) {
            privacyAccepted = true;
            return;
        }

        PrivacyDialog.showPrivacyDialog(this, new PrivacyDialog.PrivacyListener() {
            @Override
            public void onAgree() {
                privacyAccepted = true;
                UmengHelper.init();
                // A jump that arrived before consent was parked by jumpToMain; run it now.
                if (jumpPending) {
                    jumpToMain();
                }
            }

            @Override
            public void onDisagree() {
                // Disagreeing only shows a toast; privacyAccepted stays false, so any pending jump
                // stays parked and the splash remains.
                ToastUtils.showShort(getResources().getString(R.string.privacy_disagree));
            }
        });
    }

    /**
     * Called from onResume only when resumed was already true on entry, and it then jumps at once;
     * otherwise it just marks the activity resumed.
     */
    private void jumpIfResumed() {
        if (resumed) {
            jumpToMain();
        } else {
            resumed = true;
        }
    }

    @SuppressWarnings("deprecation")
    private void playWelcomeSound() {
        if (!PreferenceUtils.getBoolean("key_welcome_sound", true)) {
            return;
        }
        // Runs 400 ms later through MessageManager, so the audio checks below happen then, not at
        // call time.
        MessageManager.getInstance().runDelayed(400, new MessageManager.Runner() {
            @Override
            public void call() {
                AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (aManager == null) {
                    return;
                }
                // Stays quiet when the ringer is silent or on vibrate, so the sound follows the
                // device mode.
                if (aManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || aManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    return;
                }
                try {
                    welcomePlayer = android.media.MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                    if (welcomePlayer == null) {
                        return;
                    }
                    // Stops and releases the player once playback completes and clears the field,
                    // so each player is freed after one play.
                    welcomePlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(android.media.MediaPlayer mp) {
                            if (mp != null) {
                                mp.setOnCompletionListener(null);
                                mp.stop();
                                mp.release();
                            }
                            welcomePlayer = null;
                        }
                    });
                    welcomePlayer.start();
                } catch (Exception e) {
                    AppLog.error(TAG, "wel-sound");
                }
            }
        });
    }

    /**
     * Fire-and-forget requests for main tabs 2, 3 and 4, with no callback. They are sent once the
     * network listener is registered, and run alongside the splash delay.
     */
    private void prefetchData() {
        RequestParams rp = ApiUrls.getMainTabRequest(2);
        HttpRequests.getJsonObjectRequest().asyncGet(rp, null, false, null, null);

        RequestParams rp2 = ApiUrls.getMainTabRequest(3);
        HttpRequests.getJsonObjectRequest().asyncGet(rp2, null, false, null, null);

        RequestParams rp3 = ApiUrls.getMainTabRequest(4);
        HttpRequests.getJsonObjectRequest().asyncGet(rp3, null, false, null, null);
    }

    private void jumpToMain() {
        // Before consent, only mark the jump as pending; onAgree calls back in.
        if (!privacyAccepted) {
            jumpPending = true;
            return;
        }
        // Drops any queued jump message so the handler cannot start MainActivity a second time
        // after this start.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(this, MainActivity.class);
        copyIntentData(intent);
        startActivity(intent);
        // Set before finish so later launches of this activity hand their intent to MainActivity
        // instead of showing the splash again.
        sMainStarted = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main is already running: pass this launch's intent to it through setPendingIntent and
        // close without showing the splash.
        if (sMainStarted && MainActivity.Instance != null) {
            MainActivity.Instance.setPendingIntent(getIntent());
            finish();
            return;
        }

        // 提前播放欢迎音效（不依赖数据接口）
        playWelcomeSound();

        setContentView(R.layout.activity_ad_initiate);
        AppEnvironment.initialize(this);
        NetworkStateUtil.registerNetworkListener();

        // 提前预拉取首页三个tab的数据
        prefetchData();

        // Launch counter kept in preferences under key_start_app_times; for example, a stored 4
        // becomes 5.
        int i = PreferenceUtils.getInt("key_start_app_times", 0);
        i++;
        PreferenceUtils.putInt("key_start_app_times", i);

        topImage = (ImageView) findViewById(R.id.image_top);
        downloadButton = (Button) findViewById(R.id.btn_down_apk);
        fullAdLayout = (ViewGroup) findViewById(R.id.layout_full_ad);
        adTipsView = findViewById(R.id.ad_tips_tv);

        adLayout = findViewById(R.id.ad_layout);
        adLayouts[ddSlot] = (RelativeLayout) findViewById(R.id.ad_layout_dd);
        adLayouts[bdSlot] = (FrameLayout) findViewById(R.id.ad_layout_bd);
        adLayouts[gdtSlot] = (FrameLayout) findViewById(R.id.ad_layout_gdt);

        showSplashImage(true);

        // Handles the delayed jump; timeoutWhat shares the path but first logs a splash_all
        // timeout event.
        handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case jumpWhat:
                case timeoutWhat:
                    if (msg.what == timeoutWhat) {
                        UmengHelper.logEventWithValue("splash_all", "timeout");
                    }
                    if (jumpHandled) {
                        return;
                    }
                    jumpHandled = true;
                    jumpToMain();
                    break;
                default:
                    break;
                }
            }
        };
        // Minimum splash time of 1500 ms; if consent is still missing when it fires, jumpToMain
        // parks the jump.
        handler.sendEmptyMessageDelayed(jumpWhat, 1500);

        // Runs after the jump is scheduled, but stored consent sets privacyAccepted synchronously
        // here, long before the 1500 ms message fires.
        checkPrivacyPolicy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending jump messages and cancels both timers so nothing fires after the activity
        // is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (delayTimer != null)
            delayTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored during the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the next onResume does not take the immediate-jump branch.
        resumed = false;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // An ordinary pause and resume leaves resumed false here, so the scheduled handler message
        // stays in charge of the jump.
        if (resumed) {
            jumpIfResumed();
        }
        resumed = true;
    }

    private void showSplashImage(boolean isShow) {
        // Shows the top image and hides the ad container.
        topImage.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
    }

    private void copyIntentData(Intent intent) {
        // Copies the launch intent's data, action and extras so whatever started the splash
        // reaches MainActivity unchanged.
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
    }

}
