/*
 * Holds one play-history entry: the content and group ids, display strings for title, image,
 * source and path, and a creation timestamp. A record is built either through the full constructor
 * or through create(). create() sets only the two ids and the current time, leaving the string
 * fields null for the setters to fill. toCommonBean converts back to a CommonBean carrying only
 * the content id.
 */
package com.melnodex.child.story.util.db.entity;

import com.melnodex.child.story.data.CommonBean;

public class PlayRecord {

    private long contentId;

    private long groupId;

    private String title;

    private String image;

    private String source;

    private String path;

    /**
     * Boxed so it can be null on records made with the no-arg constructor. create() fills it with
     * epoch milliseconds.
     */
    private Long createTime;

    public PlayRecord(long contentId, long groupId,
                      String title,
                      String image,
                      String source,
                      String path,
                      Long createTime) {
        this.contentId = contentId;
        this.groupId = groupId;
        this.title = title;
        this.image = image;
        this.source = source;
        this.path =path;
        this.createTime = createTime;
    }

    /**
     * Returns null instead of a record when the bean is null or either id is zero or negative. For
     * example, groupId 0 yields null even with a valid bean.
     */
    public static PlayRecord create(long groupId, CommonBean bean) {
        if (bean == null || groupId <= 0 || bean.mRid <= 0) {
            return null;
        }
        PlayRecord playRecord = new PlayRecord();
        playRecord.setContentId(bean.mRid);
        playRecord.setGroupId(groupId);
        playRecord.setCreateTime(System.currentTimeMillis());

        return playRecord;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getContentId() {
        return contentId;
    }

    public CommonBean toCommonBean() {
        // The cast to int keeps only the low 32 bits. A contentId of 2147483648 becomes
        // -2147483648 in the built bean.
        return new CommonBean.CommonBeanBuilder().setRid((int)contentId).build();
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Leaves both ids at 0 and every reference field null. create() relies on this and then sets
     * the ids and the time.
     */
    public PlayRecord() {
    }


    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
