/*
 * Voice message with contentType 2. localPath and duration have setters while remoteUrl is fixed
 * at construction. ChatManager sends the remote URL and duration, and MessageDao stores all three.
 */
package com.belralio.mechatlibrary.model;

/**
 * 语音消息。duration 单位秒，-1 表示未知。
 */
public class VoiceMessage extends Message2 {
    private String localPath;
    private String remoteUrl;
    private int duration;

    public VoiceMessage(int viewType, String localPath, String remoteUrl, int duration) {
        super(viewType, 2);
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
