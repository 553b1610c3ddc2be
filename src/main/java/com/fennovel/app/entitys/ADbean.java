package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One advertisement. type is the slot it belongs to (2 = home box dialog, 3 = list banner); times
 * are epoch milliseconds; pics is the picture URL, whose last path segment names the local file.
 */
public class ADbean implements Serializable {
    /**
     * Ads stored through serialization read back only while this value stays the same.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    private String content;
    private String clickUrl;
    private String pics;
    private long startTime;
    /**
     * Nothing here checks that endTime comes after startTime.
     */
    private long endTime;



    public int getType() {
        return type;
    }


    public String getContent() {
        return content;
    }


    public String getClickUrl() {
        return clickUrl;
    }


    public String getPics() {
        return pics;
    }


    public long getStartTime() {
        return startTime;
    }


    public long getEndTime() {
        return endTime;
    }

}
