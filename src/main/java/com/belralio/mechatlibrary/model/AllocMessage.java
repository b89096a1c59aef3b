/*
 * Carries the agent details for an allocation row. The super call fixes viewType 3 and contentType
 * -1, and no content is ever set, so it matches neither the image nor the voice branch in
 * ChatManager or MessageDao. All fields are set once with no setters; ChatExample passes null for
 * the target avatar and the description.
 */
package com.belralio.mechatlibrary.model;

/**
 * 客服分配/转接事件。allocType: "alloc_us", "re_alloc_us" 或 "redirect"。
 */
public class AllocMessage extends Message2 {
    private String allocType;
    private String name;
    private String avatarUrl;
    private String targetAvatarUrl;
    private String description;

    public AllocMessage(String allocType, String name, String avatarUrl,
                        String targetAvatarUrl, String description) {
        super(3, -1);
        this.allocType = allocType;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.targetAvatarUrl = targetAvatarUrl;
        this.description = description;
    }

    public String getAllocType() {
        return allocType;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTargetAvatarUrl() {
        return targetAvatarUrl;
    }

    public String getDescription() {
        return description;
    }
}
