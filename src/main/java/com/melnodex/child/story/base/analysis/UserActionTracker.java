/*
 * Builds analytics requests for favourite, play, download and resource-manager actions as GET URLs
 * and sends them from a NORMAL job on DuoThreadPool, ignoring the response. Feedback instead goes
 * as a form POST, and its completion flag is handed back on the main thread. Each public sender
 * returns right after queuing its job. The URL is assembled inside the job, so global values such
 * as channel, install flags, grade and device ids are read when the job runs, not when the call is
 * made. Fav, play and download URLs share one tail added by appendCommonParams.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.http.HttpUtil;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.InstallUtils;
import com.melnodex.core.thread.DuoThreadPool;

import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计的辅助函数类
 */
public class UserActionTracker {
    /**
     * Log tag used only by sendFeedbackLog; the other senders log under devlog or devlog1.
     */
    private static final String TAG = "Net_Request";

    /**
     * 发送收藏的log
     *
     * @param isAdd  是否是收藏
     */
    public static void sendFavLog(final int rid, final int pid,
                                  final boolean isAdd, final String fr, final int rootId,
                                  final int method, final SourceType srcType) {
        // Logs on the caller thread before queuing; rid, pid, fr and the rest are captured as
        // finals, so the job sees the values from this call.
        AppLog.warn("devlog", "send fav log::" + rid);
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                // The host constant is followed directly by type=log, so it must already end where
                // the first query parameter begins.
                builder.append(ApiUrls.BASE_DATA_HOST_V2);
                builder.append("type=log");
                builder.append("&act=fav");
                builder.append("&rid=").append(rid);
                builder.append("&pid=").append(pid);
                // actType tells add from remove: 1 when isAdd is true, 0 otherwise.
                builder.append("&actType=").append(isAdd ? 1 : 0);
                // fr is appended as given; a null fr shows up as the text null.
                builder.append("&from=").append(fr);
                builder.append("&rootid=").append(rootId);
                // Only the fav log remaps method, so a method of 21 goes out as 15 here but as 21
                // in play and download logs.
                builder.append("&method=").append(mapMethodCode(method));
                // A null source is sent as the literal "melnodex" instead of a numeric code, so the
                // server sees two forms for the default source.
                builder.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getCode());
                builder.append("&channel=").append(AppEnvironment.UMENG_CHANNEL);
                // newuser mirrors the static install flag as 1 or 0, read at job time.
                builder.append("&newuser=").append(InstallUtils.IS_FIRST_INSTALL ? 1 : 0);
                // Adds ver, grade, did, the optional imei and protect=1 after the action-specific
                // keys.
                appendCommonParams(builder);
                AppLog.warn("devlog", builder.toString());
                // The fetched bytes and any failure are dropped; the caller gets no signal either
                // way.
                HttpUtil.fetchBytes(builder.toString());
            }
        });
    }


    /*使用默认来源发送播放log*/
    public static void sendPlayLogDefaultSrc(int rid, int pid, final int rootid, int method, String fr) {
        // Callers that omit a source type are reported as SourceType.Melnodex, never as null.
        sendPlayLog(rid, pid, rootid, method, fr, SourceType.Melnodex);
    }

    /** Posts the feedback, then hands done whether the log host took it, on the main thread. */
    public static void sendFeedbackLog(final String data, final Callback<Object> done) {
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Feedback goes as form fields pl, ver, uid, act=fb and data rather than as a
                // query string.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pl", "ar"));
                params.add(new BasicNameValuePair("ver", AppEnvironment.VERSION_CODE));
                params.add(new BasicNameValuePair("uid", AppEnvironment.ANDROID_ID));
                params.add(new BasicNameValuePair("act", "fb"));
                params.add(new BasicNameValuePair("data", data));
                AppLog.info(TAG, params.toString());
                // The sent flag is read from isComplete() right after post returns, still on the
                // pool thread.
                final boolean sent = new HttpSession().post(ApiUrls.LOG_HOST + "/logs/log.php", params).isComplete();
                // The callback is bounced to the main handler, so done runs on the UI thread with
                // (sent, null); done must be non-null or the call throws there.
                App.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        done.call(sent, null);
                    }
                });
            }
        });
    }


    /**
     * 发送内容播放日志
     *
     * @param rid    内容id
     * @param fr     来源
     */
    public static void sendPlayLog(final int rid, final int pid, final int rootid, int method, final String fr, final SourceType srcType) {
        // Unlike the fav log, method is logged and sent unchanged, with no mapMethodCode step.
        AppLog.warn("devlog1", "send play log::" + rid+" rootId: "+rootid+" from:"+fr +" method: "+method);
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(ApiUrls.BASE_DATA_HOST_V2);
                builder.append("type=log");
                builder.append("&act=play");
                builder.append("&rid=").append(rid);
                builder.append("&pid=").append(pid);
                builder.append("&rootid=").append(rootid);
                builder.append("&method=").append(method);
                builder.append("&from=").append(fr);
                builder.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getCode());
                builder.append("&channel=").append(AppEnvironment.UMENG_CHANNEL);
                builder.append("&newuser=").append(InstallUtils.IS_FIRST_INSTALL ? 1 : 0);
                // fresh appears only in play logs, as the text form of whatever isFreshInstall()
                // returns when the job runs.
                builder.append("&fresh=").append(InstallUtils.isFreshInstall());
                appendCommonParams(builder);
                AppLog.warn("devlog1", builder.toString());
                HttpUtil.fetchBytes(builder.toString());
            }
        });


    }

    // method 21 按 15 上报，其余不变
    private static int mapMethodCode(int methodCode) {
        // For example, 21 returns 15, while 3 or 0 fall through and return unchanged.
        switch (methodCode) {
            case 21:
                return 15;
            default:
                break;
        }
        return methodCode;
    }

    /**
     * Shared tail of fav, play and download URLs; manager and feedback requests do not use it.
     */
    private static void appendCommonParams(StringBuilder url) {
        url.append("&ver=").append(AppEnvironment.VERSION_CODE);
        // grade joins sex and grade with an underscore, so sex 1 and grade 3 give grade=1_3.
        url.append("&grade=").append(AppConstants.global_sex + "_").append(AppConstants.global_grade);
        url.append("&did=").append(AppEnvironment.ANDROID_ID);
        // imei is left out whenever StringUtils.isEmpty reports it empty.
        if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
            url.append("&imei=").append(AppEnvironment.IMEI);
        }
        url.append("&protect=1");
    }

    /**
     * 发送下载的log
     */
    public static void sendDownloadLog(final int rid, final int pid,
                                       final boolean isAdd, final String fr, final int rootId,
                                       final int method, final SourceType srcType) {
        // Builds the same shape of URL as sendFavLog with act=dload, but sends method unmapped.
        AppLog.warn("devlog", "send dload log::" + rid);
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(ApiUrls.BASE_DATA_HOST_V2);
                builder.append("type=log");
                builder.append("&act=dload");
                builder.append("&rid=").append(rid);
                builder.append("&pid=").append(pid);
                builder.append("&actType=").append(isAdd ? 1 : 0);
                builder.append("&from=").append(fr);
                builder.append("&rootid=").append(rootId);
                builder.append("&method=").append(method);
                builder.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getCode());
                builder.append("&channel=").append(AppEnvironment.UMENG_CHANNEL);
                builder.append("&newuser=").append(InstallUtils.IS_FIRST_INSTALL ? 1 : 0);
                appendCommonParams(builder);
                AppLog.warn("devlog", builder.toString());
                HttpUtil.fetchBytes(builder.toString());
            }
        });
    }

    /**
     * 发送资源管理命令
     *
     * @param cmd   命令type
     */
    public static void sendManagerCmd(final int rid, final String cmd, final String param) {
        // Manager commands use their own fixed endpoint, not ApiUrls, and carry only type, rid,
        // cmd, param and grade, without the common tail.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            public void run() {
                StringBuilder url = new StringBuilder();
                url.append("http://web.storyapp.example/").append("/ringweb/bbweb_dev.php?");
                url.append("type=manager");
                url.append("&rid=").append(rid);
                // cmd and param are appended as given, so a null becomes the text null.
                url.append("&cmd=").append(cmd);
                url.append("&param=").append(param);
                url.append("&grade=").append(AppConstants.global_sex + "_").append(AppConstants.global_grade);
                HttpUtil.fetchBytes(url.toString());
            }
        });
    }

    public static void logStringEvent(String event){

    }

    @Deprecated
    public static void logTripleEvent(String event, String last1, String last2){

    }

    public static void logLongEvent(int event, long last1){

    }

}
