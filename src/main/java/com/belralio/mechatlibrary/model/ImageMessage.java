/*
 * Image message with contentType 1; the path and URL are fixed at construction and either may be
 * null, as in ChatExample's local-only picture.
 */
package com.belralio.mechatlibrary.model;

/**
 * 图片消息，本地文件优先，否则用远程地址。
 */
public class ImageMessage extends Message2 {
    private String localPath;
    private String remoteUrl;

    public ImageMessage(int viewType, String localPath, String remoteUrl) {
        super(viewType, 1);
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
