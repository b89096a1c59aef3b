/*
 * Timestamp row with viewType 2 and contentType -1; the time string is kept as given and never
 * parsed here.
 */
package com.belralio.mechatlibrary.model;

/**
 * 时间消息Item
 */
public class TimeMessage extends Message2 {
    private String time;

    public TimeMessage(String time) {
        super(2, -1);
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
