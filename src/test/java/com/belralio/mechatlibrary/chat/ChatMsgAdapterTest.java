/*
 * Checks the rows ChatExample starts with, by view visibility and text: time, join event, text
 * with emoji, image, sent voice and failed text at positions 0 to 5. It also checks rows added
 * afterwards. The second test waits for the image to load, clicks it, and checks that the zoom
 * screen is started with the cached file's URL.
 */
package com.belralio.mechatlibrary.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralio.mechatlibrary.model.AllocMessage;
import com.belralio.mechatlibrary.model.TextMessage;
import com.belralio.mechatlibrary.ui.ZoomImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The rows of the chat list as ChatExample hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatMsgAdapterTest {

    @After
    public void tearDown() {
        // The image loader is a process-wide singleton; destroying it keeps one test's loads and
        // settings from reaching the next test.
        ImageLoader.getInstance().destroy();
    }

    private static String text(ChatHost host, int position, String id) {
        // Reads the text of a TextView, found by id name, in the row at the given position.
        return host.<TextView>view(position, id).getText().toString();
    }

    @Test
    public void rowsShowEachKind() {
        ChatHost host = new ChatHost();
        assertEquals("2015-06-01 10:00", text(host, 0, "timeTv"));
        assertEquals("客服小美 为您服务", text(host, 1, "uname_tv"));
        assertTrue(host.shown(1, "event_join"));
        assertFalse(host.shown(1, "event_redirect"));

        // The emoji at the end of the text row is drawn as its picture.
        Spanned text = (Spanned) host.<TextView>view(2, "content_text").getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span starts two characters before the end, so the emoji occupies the text's last two
        // characters.
        assertEquals(text.length() - 2, text.getSpanStart(spans[0]));
        assertFalse(host.shown(2, "content_voice_rl"));

        // The sent voice row: duration after the padding, arrived so neither spinner nor icon.
        assertTrue(host.shown(4, "content_voice_rl"));
        assertFalse(host.shown(4, "content_text"));
        assertEquals("         2\"", text(host, 4, "content_voice"));
        assertFalse(host.shown(4, "progress_bar"));
        assertFalse(host.shown(4, "send_state"));
        // Position 5 is the failed message, so its failure icon is shown and its spinner is
        // hidden.
        assertTrue(host.shown(5, "send_state"));
        assertFalse(host.shown(5, "progress_bar"));

        TextMessage sending = new TextMessage(0, "在吗？");
        sending.setStatus("sending");
        // The redirect AllocMessage becomes position 6 and fills the redirect container; the
        // sending text becomes position 7.
        host.add(new AllocMessage("redirect", "客服小王", null, null, "已为您转接"), sending);
        assertTrue(host.shown(6, "event_redirect"));
        assertFalse(host.shown(6, "event_join"));
        assertEquals("客服小王", text(host, 6, "avatar1_name"));
        assertEquals("已为您转接", text(host, 6, "avatar2_name"));
        // Status sending shows the spinner and hides the failure icon.
        assertTrue(host.shown(7, "progress_bar"));
        assertFalse(host.shown(7, "send_state"));
    }

    @Test
    public void loadedImageOpensZoom() throws Exception {
        ChatHost host = new ChatHost();
        ImageView picture = host.view(3, "content_pic");
        // The test treats the click listener's presence as the sign that the loader thread has
        // finished, then checks that the drawable is set.
        ChatHost.waitFor(picture::hasOnClickListeners);
        assertNotNull(picture.getDrawable());

        picture.performClick();
        // Robolectric records started activities instead of launching them, so the next recorded
        // one must be the zoom screen.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), intent.getComponent().getClassName());
        // picUrl is the file URL of the image in the cache directory.
        assertEquals("file://" + new File(host.activity.getCacheDir(), "example_pic.png"),
                intent.getStringExtra("picUrl"));
    }
}
