/*
 * Text message with contentType 0; its text lives in the inherited content field.
 */
package com.belralio.mechatlibrary.model;

/**
 * 文本消息
 */
public class TextMessage extends Message2 {

    public TextMessage(int viewType, String content) {
        super(viewType, 0);
        setContent(content);
    }
}
