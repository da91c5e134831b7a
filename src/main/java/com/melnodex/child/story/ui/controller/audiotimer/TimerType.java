/*
 * Defines the timer choices, each with a display label and a number. The static block tags the
 * first four as song counts (TYPE_SONGS) and the last four as minute counts (TYPE_MINUTES).
 */
package com.melnodex.child.story.ui.controller.audiotimer;

public enum TimerType {

    Audio1("播完当前",1),
    Audio2("播完2首后", 2),
    Audio5("播完5首后", 5),
    Audio10("播完10首后", 10),
    Minutes15("15分钟", 15),
    Minutes30("30分钟", 30),
    Minutes45("45分钟", 45),
    Minutes60("60分钟", 60);

    public static final int TYPE_SONGS = 1;
    public static final int TYPE_MINUTES = 2;

    private int type;

    private String des;
    private int value;

    TimerType(String des, int value) {
        this.des = des;
        this.value = value;
    }

    public String getDes() {
        return des;
    }

    static {
        // This runs once, after every constant has been built. Any new constant must also be
        // tagged here, or its type stays 0.
        Audio1.type = TYPE_SONGS;
        Audio2.type = TYPE_SONGS;
        Audio5.type = TYPE_SONGS;
        Audio10.type = TYPE_SONGS;

        Minutes15.type = TYPE_MINUTES;
        Minutes30.type = TYPE_MINUTES;
        Minutes45.type = TYPE_MINUTES;
        Minutes60.type = TYPE_MINUTES;
    }

    // 剩余的集数
    public int getNums() {
        // Only song-count entries return their value, so Audio5 gives 5. Minute entries such as
        // Minutes30 fall outside the switch and give 0.
        int value = 0;
        switch (this) {
            case Audio1:
            case Audio2:
            case Audio5:
            case Audio10:
                value = getValue();
                break;
        }
        return value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
