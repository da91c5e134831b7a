/*
 * Process-wide static playback state shared by PlayManager, PlayService and their readers. It
 * holds the audio chapter list and index, book metadata, the video list and index, play modes,
 * error indexes and the current picture book with its parent. Writers set fields directly or
 * through setBook, setPictureStory and clear. Readers use getCurrentChapter and getCurrentVideo,
 * which range-check the index and return null when it is out of range. mRequestType 18 marks a
 * picture book; PlayManager sets 4 for audio.
 */
package com.melnodex.child.story.media;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadInfo;
import com.melnodex.child.story.data.RecentBean;

import java.util.ArrayList;
import java.util.List;

public class PlayState2 {

    public static int mRid;
    public static int mBookId;
    public static List<CommonBean> mChapterList;
    /**
     * 18 makes isPictureRequest true.
     */
    public static int mRequestType = 0;// 类似请求类型

    public static List<CommonBean> mVideoList;
    public static int mVideoIndex;
    public static CommonBean mVideoParentBean;

    public static boolean mPlaying = false;

    public static long mTotalCount;
    public static String mBookTitle;
    public static String mArtist;
    public static int mType;
    public static String mDigest = "";
    public static CommonBean mCurBook;
    public static int mPlayMode = 0;
    public static int mVideoPlayMode = 0;
    /**
     * Holds App.getContext() as read when this class is first loaded.
     */
    public static Context mActivity = App.getContext();
    /**
     * -1 means no chapter is selected, so getCurrentChapter returns null and getCurrentRid returns
     * -1.
     */
    public static int mIndex = -1;

    /**
     * 存放出错的下标
     */
    public static List<Integer> mErrorList = new ArrayList<Integer>();

    //图书
    public static CommonBean mPictureStoryBean;
    public static CommonBean mPictureStoryParentBean;


    /**
     * Needs a non-null mCurBook. The book id, whole title and type come from the shared state; the
     * chapter id, name, artist and duration come from the bean; the remaining fields are zero or
     * empty.
     */
    public static DownloadInfo buildRecord(CommonBean commonBean) {
        DownloadInfo downloadInfo = new DownloadInfo(mBookId, commonBean.mRid, mCurBook.getWholeTitle(),
                commonBean.mName, 0, 0, 0, "", 0, "", commonBean.mArtist, commonBean.mDuration, mType);
        return downloadInfo;
    }

    public static String getIndexLabel() {
        // Uses the raw index, so index 0 gives "第0回".
        return "第" + PlayState2.mIndex + "回";
    }

    public static CommonBean getCurrentChapter() {
        CommonBean bean = null;
        // Example: with a list of 3 items, index 3 or -1 returns null instead of throwing.
        if (PlayState2.mIndex >= 0 && PlayState2.mChapterList != null
                && PlayState2.mIndex < PlayState2.mChapterList.size()) {
            bean = PlayState2.mChapterList.get(PlayState2.mIndex);
        }
        return bean;
    }

    public static CommonBean getCurrentVideo() {
        CommonBean bean = null;
        if (PlayState2.mVideoIndex >= 0 && PlayState2.mVideoList != null
                && PlayState2.mVideoIndex < PlayState2.mVideoList.size()) {
            bean = PlayState2.mVideoList.get(PlayState2.mVideoIndex);
        }
        return bean;
    }

    public static int getCurrentRid() {
        CommonBean bean = getCurrentChapter();
        if (bean == null) {
            return -1;
        }
        return bean.mRid;
    }

    /**
     * 是否是图书类型
     */
    public static boolean isPictureRequest() {
        return mRequestType == 18;
    }
    public static void setBook(RecentBean recentBean){
        if(recentBean == null)
            return;
        mChapterList = null;
        // The list is cleared while the index is restored, so getCurrentChapter stays null until a
        // chapter list is set again. mBookId and mRid both take recentBean.mRid.
        PlayState2.mBookId = PlayState2.mRid = recentBean.mRid;
        PlayState2.mIndex = recentBean.mIndex;
        PlayState2.mCurBook = recentBean;
        PlayState2.mType = recentBean.mType;
        PlayState2.mDigest = recentBean.mDigest;


        PlayState2.mTotalCount = recentBean.mPlayCount;
        PlayState2.mBookTitle = recentBean.mName;
        PlayState2.mArtist = recentBean.mArtist;
    }

    /**
     * 清空所有状态
     */
    public static void clear() {
        // mRequestType, mType, mDigest, play modes, the error list, the video fields and the
        // picture-book fields are kept.
        mChapterList = null;
        mRid = 0;
        mBookId = 0;
        mIndex = -1;
        mCurBook = null;
        mTotalCount = 0;
        mBookTitle  = "";
        mArtist = "";
    }

    public static void setPictureStory(CommonBean bean, CommonBean parent) {
        mPictureStoryBean = bean;
        mPictureStoryParentBean = parent;
        // Stays 18 until playChapters sets 4.
        mRequestType = 18;
    }
}
