/*
 * Looks up the chat row layouts, their child view ids, one string and one drawable by resource
 * name through Resources.getIdentifier. Every public getter fixes one name and type and funnels
 * into getResourceId, directly or through getLayoutId or getId. Renaming a resource therefore
 * means changing only its literal here. A result of 0 means no such resource exists, so callers
 * must check for it before inflating a layout or finding a view with it.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;

/**
 * 按名称取资源 id，库不依赖宿主的 R 类。找不到时返回 0。
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes the name first and the type second, the reverse of this method's
        // parameters. The package searched is the context's own.
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    private static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    private static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getSendLayoutId(Context context) {
        // The right-hand row layout is used for sent messages and the left-hand one, below, for
        // received ones.
        return getLayoutId(context, "mc_item_chatdetail_right");
    }

    public static int getReceiveLayoutId(Context context) {
        return getLayoutId(context, "mc_item_chatdetail_left");
    }

    public static int getTimeLayoutId(Context context) {
        return getLayoutId(context, "mc_item_chatdetail_time");
    }

    public static int getAllocLayoutId(Context context) {
        // The event layout holds both the join container and the redirect container, whose ids are
        // looked up further down.
        return getLayoutId(context, "mc_item_chatdetail_event");
    }

    public static int getTextContentId(Context context) {
        return getId(context, "content_text");
    }

    /**
     * 图片消息显示图片的 ImageView
     */
    public static int getAvatarId(Context context) {
        return getId(context, "content_pic");
    }

    public static int getImageLayoutId(Context context) {
        return getId(context, "content_pic_rl");
    }

    public static int getVoiceDurationId(Context context) {
        // content_voice is the TextView holding the duration text; the tests check its text, such
        // as 2".
        return getId(context, "content_voice");
    }

    public static int getSendingProgressId(Context context) {
        return getId(context, "progress_bar");
    }

    public static int getFailureIconId(Context context) {
        return getId(context, "send_state");
    }

    public static int getTimeTextId(Context context) {
        return getId(context, "timeTv");
    }

    public static int getAllocContainerId(Context context) {
        return getId(context, "event_join");
    }

    public static int getAllocAvatarId(Context context) {
        return getId(context, "avatar");
    }

    public static int getAllocNameId(Context context) {
        return getId(context, "uname_tv");
    }

    public static int getRedirectLayoutId(Context context) {
        return getId(context, "event_redirect");
    }

    public static int getRedirectFromAvatarId(Context context) {
        return getId(context, "avatar1");
    }

    public static int getRedirectToAvatarId(Context context) {
        return getId(context, "avatar2");
    }

    public static int getRedirectTitleId(Context context) {
        // In the redirect row the title is shown in avatar1_name and the description in
        // avatar2_name, as these two getters map them.
        return getId(context, "avatar1_name");
    }

    public static int getRedirectDescId(Context context) {
        return getId(context, "avatar2_name");
    }

    public static int getAllocatedStringId(Context context) {
        // Unlike the id getters, these two look up a string and a drawable, so only the type
        // argument differs.
        return getResourceId(context, "string", "mc_allocate_us");
    }

    public static int getFailureDrawableId(Context context) {
        return getResourceId(context, "drawable", "mc_fail");
    }
}
