/*
 * Base of every message. viewType and contentType are fixed at construction, id and status are set
 * later, and content is set only by subclasses through the protected setter. ChatManager fills id
 * and status after a successful send, and MessageDao keys rows on id, so an unsent message stays
 * keyless until then.
 */
package com.belralio.mechatlibrary.model;

/**
 * 消息基类。viewType: 0 发送, 1 接收, 2 时间, 3 分配；contentType: 0 文本, 1 图片, 2 语音,
 * 时间和分配消息用 -1（不走内容分支）。
 */
public class Message2 {
    private String id;
    private String status;
    private String content;
    private int viewType;
    private int contentType;

    public Message2(int viewType, int contentType) {
        this.viewType = viewType;
        this.contentType = contentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * "sending", "arrived" or "failure" for sent messages.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    protected void setContent(String content) {
        this.content = content;
    }

    public int getViewType() {
        return viewType;
    }

    public int getContentType() {
        return contentType;
    }
}
