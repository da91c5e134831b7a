package com.melnodex.child.story.media.data;

/**
 * States a media player reports while handling an item.
 */
public enum PlayState {
    ADSHOW,// 正在显示广告画面
    STOPPED,// 停止
    PAUSED, // 暂停
    PLAYING, // 播放中
    BUFFERING, // 缓冲中
    PREPAREING, // 初始化中
    PREPARED, // 初始化完成
    TRACKEND, // 播放完成过度状态
    SEEKING, // 跳转中
    DLOADCOMPELETE,
    ERROR,
    COMPLETED
}
