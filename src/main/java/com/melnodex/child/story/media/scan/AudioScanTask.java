/*
 * Scans the device's external audio library on a background thread and turns each row into an
 * AudioMedia holding artist, title, duration, file path and a pinyin form of the title's first
 * character. Rows come back sorted by title and pass through an optional filter. The kept list
 * goes to the result listener on the main thread when the task finishes. A failed query still ends
 * in the result listener, with whatever rows were gathered before the failure.
 */
package com.melnodex.child.story.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PinyinUtils;
import com.melnodex.child.story.data.AudioMedia;

import frame.base.core.callback.Filter;
import lib.core.util.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioScanTask extends AsyncTask<Void, AudioMedia, List<AudioMedia>> {

    private Context context = null;
    private ResultCallback<AudioMedia> progressListener = null;
    private ResultCallback<List<AudioMedia>> resultListener = null;
    private Filter<AudioMedia> filter = null;

    /**
     * Leaves the filter and both listeners null, so every row is kept and the finished list
     * reaches no one.
     */
    public AudioScanTask(Context context) {
        this.context = context;
    }

    public AudioScanTask(Context context, ResultCallback<List<AudioMedia>> resultListener) {
        this(context, null, null, resultListener);
    }

    public AudioScanTask(Context context, Filter<AudioMedia> filter, ResultCallback<List<AudioMedia>> resultListener) {
        this(context, filter, null, resultListener);
    }


    /**
     * Any of filter, progressListener and resultListener may be null; each place that uses one
     * checks for null first.
     */
    public AudioScanTask(Context context, Filter<AudioMedia> filter, ResultCallback<AudioMedia> progressListener, ResultCallback<List<AudioMedia>> resultListener){
        this.context = context;
        this.filter = filter;
        this.progressListener = progressListener;
        this.resultListener = resultListener;
    }


    @Override
    protected void onProgressUpdate(AudioMedia... values) {
        if (progressListener != null) {
            progressListener.onSuccess(values[0]);
        }
    }

    @Override
    protected void onPostExecute(List<AudioMedia> audioMedias) {
        // Runs on the main thread after doInBackground, so the listener gets the list even when it
        // is empty or when the scan stopped on an exception.
        if (resultListener != null) {
            resultListener.onSuccess(audioMedias);
        }
    }

    @Override
    protected List<AudioMedia> doInBackground(Void... voids) {
        List<AudioMedia> list = new ArrayList<>();
        Cursor cursor = null;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] mediaFiles = new String[]{
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.DATA
        };

        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";
        try {

            // The projection limits the cursor to the five listed columns, and no selection is
            // passed, so every external audio row is returned, ordered by title.
            cursor = cr.query(uri, mediaFiles, null, null, MediaStore.Audio.Media.TITLE);
            // A null cursor reports "empty" through onError. The empty list is still returned, so
            // a result listener then also receives it through onSuccess.
            if (cursor == null) {
                if (resultListener != null) {
                    resultListener.onError("empty");
                }
                return list;
            }

            while (cursor.moveToNext()) {
                AudioMedia media = new AudioMedia();
                media.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                media.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                // Duration is read as an int; the media store keeps it in milliseconds.
                media.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                media.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // A null or empty title skips this step and leaves localUrl unset. Otherwise only
                // the first character is converted, so for a title like 小兔子 that is 小 alone.
                if (media.name != null && media.name.length() > 0){
                    media.localUrl = PinyinUtils.getPinyin(media.name.charAt(0));
                }
                // With no filter every row is kept. The filter sees the fully filled media,
                // including localUrl, so it can select on any of those fields.
                if (filter == null || filter.accept(media)){
                    list.add(media);
                }
            }
        } catch (Exception e) {
            // Any failure mid-scan is logged and swallowed, and rows added before it are still
            // returned.
            e.printStackTrace();
            AppLog.i("AudioScanner", "获取系统Media信息失败");
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
