/*
 * Carries the cdnhost that subclass conversions join onto their relative paths; it stays null
 * unless it is set.
 */
package com.melnodex.newstory.gson.bean;

public class BaseBean {
    private String cdnhost;

    public BaseBean() {
    }

    public BaseBean(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

}
