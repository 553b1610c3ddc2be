package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One advertisement. type is the slot it belongs to (2 = home box dialog, 3 = list banner); times
 * are epoch milliseconds; pics is the picture URL, whose last path segment names the local file.
 */
public class ADbean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private String content;
    private String clickUrl;
    private String pics;
    private long startTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
