/*
 * Builds and posts the ongoing playback notification, whose play/pause and next buttons send
 * broadcasts back to a receiver held in this class. showNotification gets the manager (creating
 * the channel on Android O and later), builds the notification and posts it under one fixed id, so
 * each call replaces the last one. buildPlayingNotification registers the button receiver once and
 * builds a custom RemoteViews layout; if that throws, buildCompatNotification returns a plain text
 * notification instead. Button presses read the shared PlayState2.mPlaying flag and answer with
 * app broadcasts or toasts.
 */
package com.melnodex.child.story.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melnodex.base.utils.DeviceCheckUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.umeng.UmengHelper;

import framework.core.common.utils.StringUtils;

public class PlayNotification {
    /**
     * Fixed id given to notify, so showing again updates the same notification rather than
     * stacking new ones.
     */
    public static final int NOTIFICATION_ID = 67329;

    /**
     * 播放、暂停按钮对应的action
     */
    private static String playPauseAction = "Erge_Listen_PlayPauseBtn";

    /**
     * 上一首按钮对应的action
     */
    private static String preAction = "Erge_Listen_PreBtn";

    /**
     * 下一首按钮对应的action
     */
    private static String nextAction = "Erge_Listen_NextBtn";


    private static final String CHANNEL_ID = "channel_id_listen";
    private static final String CHANNEL_NAME = "channel_name_listen";
    /**
     * Holds the last notification built by the custom-layout path; the compat fallback never
     * assigns it.
     */
    public static Notification noti;
    /**
     * Guards registerControlReceiver and is never set back to false here, so the receiver is
     * registered at most once per process.
     */
    private static boolean controlReceiverRegistered = false;
    /**
     * Immutable PendingIntents on API 23 and later, where the flag exists; no flags below that.
     */
    private static final int PENDING_FLAGS = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;

    public static void cancelNotifications(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID;
            // any failure is printed and ignored.
            manager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*播放NotificationBar的按钮的广播接收器*/
    private static BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits the registered action strings, so the action is matched
            // against them to pick a handler.
            if (intent.getAction().equals(playPauseAction)) {
                togglePlayPause(context);
            } else if (intent.getAction().equals(nextAction)) {
                sendNextBroadcast(context);
            }
        }
    };

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the channel sound keeps frequent notification updates silent.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    @NonNull
    private static Intent buildMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private static void sendNextBroadcast(Context context) {
        // A next press is ignored unless something is currently playing.
        if (!PlayState2.mPlaying) {
            return;
        }
        context.sendBroadcast(new Intent("melnodex.child.listen.next"));
        UmengHelper.logEventWithValue("ActPlayOperate", "next");
    }

    private static void togglePlayPause(Context context) {
        // When playing, pause is requested by broadcast; when not playing, this never starts
        // playback itself but checks storage and then asks the user to pick a song.
        if (PlayState2.mPlaying) {
            context.sendBroadcast(new Intent("melnodex.child.listen.pause"));
            UmengHelper.logEventWithValue("ActPlayOperate", "PlayOrPause");
        } else {
            // Each failed check shows its own toast and stops, so at most one message appears per
            // press.
            if (!DeviceCheckUtils.isSdCardMounted()) {
                ToastUtils.showShort(AppConstants.TIP_NO_SDCARD_PLAY);
                return;
            }
            // 10 MB or less counts as no space: 10 shows TIP_NO_SPACE, while 11 goes on to the
            // choose-a-song prompt.
            if (DeviceCheckUtils.getSdCardAvailableMb() <= 10) {
                ToastUtils.showShort(AppConstants.TIP_NO_SPACE);
                return;
            }
            ToastUtils.showShort(AppEnvironment.getResString(R.string.choose_song_to_play));
        }
    }

    private static void registerControlReceiver(Context context) {
        // 只注册一次，否则每次刷新通知都会多收一次按钮广播
        if (controlReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(playPauseAction);
        filter.addAction(nextAction);
        filter.addAction(preAction);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later, runtime receivers must declare export; NOT_EXPORTED still
            // receives the notification buttons, since their PendingIntents are sent as this app.
            context.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(controlReceiver, filter);
        }
        // Set only after registerReceiver returns, so if registration throws, the next build tries
        // again.
        controlReceiverRegistered = true;
    }

    public static Notification buildPlayingNotification(String artistAndAlbmu) {
        Context context = App.getContext();
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                registerControlReceiver(context);

                Intent playPauseIntent = new Intent(playPauseAction);
                Intent nextIntent = new Intent(nextAction);

                // Both PendingIntents use request code 0, but their actions differ, so Android
                // keeps them as two separate intents instead of reusing one.
                PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent, PENDING_FLAGS);
                PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PENDING_FLAGS);

                final Intent nowPlayingIntent = buildMainIntent(context);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_content);
                remoteViews.setOnClickPendingIntent(R.id.paly_pause_music, playPausePendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.next_music, nextPendingIntent);

                // With empty text the layout keeps its own default text in the artist view.
                if (!StringUtils.isEmpty(artistAndAlbmu)) {
                    remoteViews.setTextViewText(R.id.notify_artist, artistAndAlbmu);
                }

                PendingIntent nowPlayingPendingIntent = PendingIntent.getActivity(context, 0, nowPlayingIntent, PENDING_FLAGS);
                // The ongoing flag keeps the notification from being swiped away; tapping its body
                // opens MainActivity.
                noti = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.app_logo_small)
                        .setContent(remoteViews)
                        .setOngoing(true)
                        .setContentIntent(nowPlayingPendingIntent)
                        .build();
                return noti;
            } else {
                return buildCompatNotification(context, artistAndAlbmu);
            }
        } catch (Exception e) {
            // Any exception while building the custom layout falls back to the simpler
            // notification without buttons.
            return buildCompatNotification(context, artistAndAlbmu);
        }
    }

    public static void showNotification(String artistAndAlbum) {
        try {
            NotificationManager notificationManager = getNotificationManager(App.getContext());
            Notification notification = buildPlayingNotification(artistAndAlbum);
            // Building or posting failures are swallowed, so a failed call leaves any earlier
            // notification unchanged.
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
        }
    }

    private static Bitmap decodeBitmap(Resources res, int defResId) {
        return BitmapFactory.decodeResource(res, defResId);
    }

    public static Notification buildCompatNotification(Context context, String artistAndAlbmu) {
        // The builder gets no channel id, and the result has no buttons: the title is the short
        // app name and the text comes from the artist string.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_logo_small);
        builder.setContentTitle(AppEnvironment.getResString(R.string.short_app_name));
        builder.setOngoing(true);

        if (!StringUtils.isEmpty(artistAndAlbmu)) {
            builder.setContentText(artistAndAlbmu);
            // The ticker reads the playing label, a colon and the artist text, for example
            // "<playing>: <artistAndAlbmu>".
            builder.setTicker(AppEnvironment.getResString(R.string.playing) + ": " + artistAndAlbmu);
        }

        // The large icon is set only when this guarded decode returns a bitmap.
        final Bitmap cover = decodeBitmapSafely(context.getResources(), R.drawable.app_logo);
        if (cover != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo));
        }

        // When the user taps the notification, start an activity to control the app
        final Intent nowPlayingIntent = buildMainIntent(context);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, nowPlayingIntent, PENDING_FLAGS));

        return builder.getNotification();
    }

    /**
     * On OutOfMemoryError it requests a GC and retries once; a second failure returns null, which
     * the caller treats as no icon.
     */
    private static Bitmap decodeBitmapSafely(Resources res, int defResId) {
        try {
            return decodeBitmap(res, defResId);
        } catch (OutOfMemoryError ooe) {
            // maybe we have too many decoded bitmaps in memory?
            // we just try to recover
            System.gc();
            try {
                return decodeBitmap(res, defResId);
            } catch (OutOfMemoryError ooe2) {
                // do not handle it
                return null;
            }
        }
    }
}
