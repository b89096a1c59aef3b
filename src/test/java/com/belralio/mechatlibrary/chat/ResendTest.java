/*
 * Drives resending through the failure icon against a local chat service started on a free port.
 * The service URL is handed to ChatManager through a system property before the host activity is
 * built. Each test taps icons, checks that the rebound row immediately shows the spinner, then
 * waits on the main looper until the send settles. It then compares what the service received with
 * the row stored in mc_message.db. Text and other content take different send paths, and the
 * service's agent-online flag decides whether non-text content is retried.
 */
package com.belralio.mechatlibrary.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belralio.mechatlibrary.ChatManager;
import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ChatService;

/** Tapping a sent message's failure icon sends it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ResendTest {
    private ChatService service;
    private ChatHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the service pick a free port, which is read back through port().
        service = ChatService.start(0);
        // The property is set before the activity exists and cleared in tearDown, so it does not
        // reach other test classes.
        System.setProperty(ChatManager.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + service.port());
        host = new ChatHost();
    }

    @After
    public void tearDown() {
        // failureShowsIconAgain stops the service itself and nulls the field, hence the null
        // check.
        if (service != null) {
            service.stop();
        }
        System.clearProperty(ChatManager.SERVICE_URL_PROPERTY);
        ImageLoader.getInstance().destroy();
    }

    private static Message2 failed(Message2 message) {
        message.setStatus("failure");
        return message;
    }

    private static ImageMessage image() {
        // The image is marked failure so that its row shows the icon resend needs to tap.
        return (ImageMessage) failed(new ImageMessage(0, null, "http://127.0.0.1/a.png"));
    }

    /** Taps the row's failure icon; the row rebound at once shows the spinner. */
    private void resend(int position) {
        host.view(position, "send_state").performClick();
        // getView with no recycled view binds a fresh row from the adapter's current state,
        // without waiting for the list to lay out again.
        View row = host.adapter.getView(position, null, host.list);
        assertEquals(View.VISIBLE, row.findViewById(host.res("id", "progress_bar")).getVisibility());
        assertEquals(View.GONE, row.findViewById(host.res("id", "send_state")).getVisibility());
    }

    @Test
    public void failedTextResendArrives() throws Exception {
        // Position 5 is the failed text the example starts with.
        resend(5);
        ChatHost.waitFor(() -> !host.shown(5, "progress_bar"));
        assertFalse(host.shown(5, "send_state"));
        // The service received exactly one message: the resent text.
        assertEquals(1, service.messages().size());
        assertTrue(service.messages().get(0).contains("我的订单什么时候发货？"));
        // The stored row got id 1, status arrived and content type 0.
        assertEquals("1|arrived|0", host.stored(
                "SELECT id, status, content_type FROM message WHERE content = ?", "我的订单什么时候发货？"));
    }

    @Test
    public void otherContentGoesThroughResendMessage() throws Exception {
        // With an agent online, the added image is sent through the resend path and ends up
        // arrived.
        service.setAgentOnline(true);
        ImageMessage image = image();
        host.add(image);
        resend(6);
        ChatHost.waitFor(() -> "arrived".equals(image.getStatus()));
        // The id assigned on arrival is written back into the message object.
        assertEquals("1", image.getId());
        assertTrue(service.messages().get(0).contains("a.png"));
        assertEquals("arrived|1", host.stored("SELECT status, content_type FROM message WHERE id = ?", "1"));
        assertFalse(host.shown(6, "progress_bar"));
    }

    /**
     * "no service online" sends a resent message with content type 0 through sendMessage: a plain
     * Message2 holding text takes resendMessage, not being a TextMessage. An image is left sending.
     */
    @Test
    public void noServiceOnlineRetriesTextOnly() throws Exception {
        // An anonymous Message2 subclass carries text content without being a TextMessage.
        Message2 plain = failed(new Message2(0, 0) {
            {
                setContent("还在吗");
            }
        });
        ImageMessage image = image();
        host.add(image, plain);
        resend(6);
        resend(7);
        ChatHost.waitFor(() -> "arrived".equals(plain.getStatus()));
        assertEquals(1, service.messages().size());
        assertTrue(service.messages().get(0).contains("还在吗"));
        assertEquals("arrived", host.stored("SELECT status FROM message WHERE id = ?", "1"));
        // With no agent online, the image stays sending and is never stored.
        assertEquals("sending", image.getStatus());
        assertNull(host.stored("SELECT id FROM message WHERE content_type = 1"));
        assertTrue(host.shown(6, "progress_bar"));
    }

    @Test
    public void failureShowsIconAgain() throws Exception {
        // Stopping the service first makes every send fail.
        service.stop();
        service = null;
        host.add(image());
        // Position 5 is the example's failed text and position 6 the added image; both are resent.
        resend(5);
        resend(6);
        ChatHost.waitFor(() -> host.shown(5, "send_state") && host.shown(6, "send_state"));
        assertFalse(host.shown(5, "progress_bar"));
        assertFalse(host.shown(6, "progress_bar"));
        // The image's row is stored with status failure.
        assertEquals("failure", host.stored("SELECT status FROM message WHERE content_type = 1"));
    }
}
