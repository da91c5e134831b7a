package com.melnodex.child.story.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import lib.core.util.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统Media Store中查询所有的Media信息
 */
public class MediaPathLoadTask extends AsyncTask<Void, String, List<String>> {

    /**
     * These constants pick the branch in doInBackground. Because they are private, callers reach
     * the image and placeholder modes only through the factories.
     */
    private static final int MODE_AUDIO = 0;
    private static final int MODE_EMPTY = 1;
    private static final int MODE_IMAGE = 2;

    private Context context = null;
    private int mode = MODE_AUDIO;

    private ResultCallback<String> progressListener = null;
    private ResultCallback<List<String>> resultListener = null;

    /**
     * Context only: audio mode with no listeners, so the paths are gathered but delivered to
     * nobody.
     */
    public MediaPathLoadTask(Context context) {
        this.context = context;
    }

    /**
     * The mode is assigned after construction but before the caller gets the task, so it is fixed
     * before execute can run.
     */
    public static MediaPathLoadTask createAudioTask(Context context, ResultCallback<String> progressListener, ResultCallback<List<String>> resultListener) {
        MediaPathLoadTask task = new MediaPathLoadTask(context, progressListener, resultListener);
        task.mode = MODE_AUDIO;
        return task;
    }

    public static MediaPathLoadTask createImageTask(Context context, ResultCallback<String> progressListener, ResultCallback<List<String>> resultListener) {
        MediaPathLoadTask task = new MediaPathLoadTask(context, progressListener, resultListener);
        task.mode = MODE_IMAGE;
        return task;
    }

    /**
     * Runs no query. doInBackground returns null, and the result listener then receives null as
     * its list.
     */
    public static MediaPathLoadTask createPlaceholderTask(Context context, ResultCallback<String> progressListener, ResultCallback<List<String>> resultListener) {
        MediaPathLoadTask task = new MediaPathLoadTask(context, progressListener, resultListener);
        task.mode = MODE_EMPTY;
        return task;
    }

    public MediaPathLoadTask(Context context, ResultCallback<List<String>> resultListener) {
        this(context, null, resultListener);
    }

    public MediaPathLoadTask(Context context, ResultCallback<String> progressListener, ResultCallback<List<String>> resultListener) {
        this.context = context;
        this.progressListener = progressListener;
        this.resultListener = resultListener;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (progressListener != null) {
            // Runs on the main thread for each publishProgress call. Every call here carries
            // exactly one path, so values[0] is the whole payload.
            progressListener.onSuccess(values[0]);
        }
    }

    @Override
    protected void onPostExecute(List<String> mediaPathList) {
        if (resultListener != null) {
            // Receives null in placeholder mode, and an empty list when a query failed or matched
            // nothing.
            resultListener.onSuccess(mediaPathList);
        }
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        // Stays null if mode matched none of the three constants; the constructors and factories
        // only ever set one of them.
        List<String> pathList = null;
        if (mode == MODE_AUDIO)
            pathList = queryAudioPaths();
        else if (mode == MODE_EMPTY)
            pathList = emptyResult();
        else if (mode == MODE_IMAGE)
            pathList = queryImagePaths();

        return pathList;
    }

    private List<String> queryAudioPaths() {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";

        try {

            // A null projection fetches all columns. The selection keeps only rows whose MIME type
            // is exactly audio/mpeg, in the provider's default order.
            cursor = cr.query(uri, null, selection, new String[]{"audio/mpeg"}, null);

            // If the query returned null, this call throws and the catch below ends the scan with
            // an empty list.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                path = toFileUri(path);
                list.add(path);
                // Publishing inside the loop lets the listener show paths while the scan is still
                // running; the same string is also kept for the final list.
                publishProgress(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    private List<String> queryImagePaths() {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        // This queries the images table with image MIME types.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = context.getContentResolver();
        // The two placeholders match image/jpeg or image/png. The Audio column constants name the
        // same columns the images table has, since both come from MediaStore.MediaColumns.
        String selection = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?" + " or " + MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";

        try {

            cursor = cr.query(uri, null, selection, new String[]{"image/jpeg", "image/png"}, null);

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                path = toFileUri(path);
                list.add(path);
                publishProgress(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    private String toFileUri(String path) {
        return "file" + "://" + path;
    }

    /**
     * The placeholder result is null rather than an empty list, so result listeners must handle a
     * null list.
     */
    private List<String> emptyResult() {
        return null;
    }


}
