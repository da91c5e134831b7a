/*
 * Mutable settings holder whose no-arg constructor keeps the defaults enable 1, skip 0 and times
 * 1.
 */
package com.melnodex.child.story.gson;

public class GradeConfigBean {
    private int enable = 1;
    private int skip = 0;
    private int times = 1;
    /**
     * No constructor sets curSkip or hasSetBirth, so they start at 0 and false until a setter is
     * called.
     */
    private int curSkip;
    private boolean hasSetBirth;

    public GradeConfigBean(){}
    public GradeConfigBean(int enable, int skip, int times) {
        this.enable = enable;
        this.skip = skip;
        this.times = times;
    }
    public int getCurSkip() {
        return curSkip;
    }

    public int getEnable() {
        return enable;
    }

    public int getSkip() {
        return skip;
    }

    public int getTimes() {
        return times;
    }

    public boolean isHasSetBirth() {
        return hasSetBirth;
    }

    public void setCurSkip(int curSkip) {
        this.curSkip = curSkip;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setHasSetBirth(boolean hasSetBirth) {
        this.hasSetBirth = hasSetBirth;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
