/*
 * Exercises the chat adapter's voice rows under Robolectric. A local HTTP server serves files from
 * a temporary folder, and ChatHost holds the activity, the adapter and the row views. Each test
 * taps rows and checks the adapter's isDownloading, playingPosition and mediaPlayer, the toasts
 * shown, the row icon and the progress ring. The shadow MediaPlayer can only prepare a path after
 * its media info is registered, so every file a test plays is registered first. The second test
 * relies on row 4 already being the host's voice row backed by example_voice.wav in the cache dir,
 * with added messages starting at row 6.
 */
package com.belralio.mechatlibrary.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.UpdateServer;

/** Voice rows download a missing file, play, stop and switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VoicePlaybackTest {
    /**
     * The rule's folder is the server's root, so only the files written into it can be downloaded,
     * and it is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private ChatHost host;

    @Before
    public void setUp() throws Exception {
        // Five known bytes that the first test reads back from the downloaded copy, proving the
        // content arrived unchanged.
        Files.write(new File(folder.getRoot(), "x.amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // url() builds addresses from the port this server reports.
        server = UpdateServer.start(folder.getRoot(), 0);
        // A new host per test gives each test its own activity and adapter.
        host = new ChatHost();
    }

    @After
    public void tearDown() {
        // The ImageLoader singleton outlives a test in the same JVM, so it is destroyed to let the
        // next host set it up again.
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.port() + "/" + name;
    }

    /**
     * Without registered info the shadow player has no media info for the path. The millis become
     * the duration the player reports.
     */
    private static void playable(String path, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private void tap(int position) {
        host.view(position, "content_voice_rl").performClick();
    }

    /**
     * ChatHost.background gives the resource id of the pic_voice background, which the tests
     * compare with mc_voice_play and mc_voice_stop.
     */
    private int icon(int position) {
        return ChatHost.background(host.view(position, "pic_voice"));
    }

    /** The progress ring's steps, after 300 ms more of playback. */
    private int progress(int position) throws Exception {
        // The adapter's progress updates are posted to the main looper, so they only run when the
        // looper is advanced. A row that is not playing stays at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ring(position, "progress");
    }

    /**
     * The ring's values are read straight from RoundProgressBar's declared fields on the row's
     * mc_play_progressbar view.
     */
    private int ring(int position, String field) throws Exception {
        Field f = RoundProgressBar.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(host.view(position, "mc_play_progressbar"));
    }

    @Test
    public void tapDownloadsMissingFileThenPlays() throws Exception {
        // There is no local path, so the first tap has to download from the URL. The last argument
        // is the duration in seconds.
        VoiceMessage voice = new VoiceMessage(1, null, url("x.amr"), 3);
        host.add(voice);
        // The download lands in cacheDir/voice under the URL's file name. It is registered before
        // downloading so the later tap can prepare it.
        String path = new File(host.activity.getCacheDir(), "voice/x.amr").getAbsolutePath();
        playable(path, 3000);

        // A second tap while the first download runs starts no other.
        tap(6);
        tap(6);
        // One toast in all shows that the second tap started no second download.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("开始下载语音"));
        // The download runs off the main thread, so this polls until the adapter clears its flag.
        ChatHost.waitFor(() -> !host.adapter.isDownloading);
        assertTrue(ShadowToast.showedToast("语音下载完成"));
        // A successful download sets the message's local path, so the next tap plays instead of
        // downloading.
        assertEquals(path, voice.getLocalPath());
        assertEquals("#!AMR", new String(Files.readAllBytes(new File(path).toPath())));

        tap(6);
        assertTrue(host.adapter.mediaPlayer.isPlaying());
        assertEquals(6, host.adapter.playingPosition);
        // Lets posted UI work update the row's icon before it is read.
        ChatHost.settle();
        assertEquals(host.res("drawable", "mc_voice_stop"), icon(6));
        assertTrue(progress(6) > 0);
    }

    @Test
    public void tapAgainStopsAndAnotherRowSwitches() throws Exception {
        // The host has already put example_voice.wav in the cache dir. The copy gives row 6 a file
        // of its own.
        File first = new File(host.activity.getCacheDir(), "example_voice.wav");
        File second = new File(host.activity.getCacheDir(), "second.wav");
        Files.copy(first.toPath(), second.toPath());
        // 2000 ms matches the 2-second duration given to the added message.
        playable(first.getPath(), 2000);
        playable(second.getPath(), 2000);
        host.add(new VoiceMessage(1, second.getPath(), null, 2));
        int play = host.res("drawable", "mc_voice_play");
        int stop = host.res("drawable", "mc_voice_stop");

        tap(4);
        assertEquals(4, host.adapter.playingPosition);
        // Tapping the playing row again stops it: the player stops, playingPosition goes back to
        // -1, the icon returns to play and the ring resets.
        tap(4);
        ChatHost.settle();
        assertFalse(host.adapter.mediaPlayer.isPlaying());
        assertEquals(-1, host.adapter.playingPosition);
        assertEquals(play, icon(4));
        assertEquals(0, progress(4));

        tap(4);
        ChatHost.settle();
        // Tapping another row while row 4 plays moves playback to row 6 and resets row 4's icon
        // and ring.
        tap(6);
        ChatHost.settle();
        assertTrue(host.adapter.mediaPlayer.isPlaying());
        assertEquals(6, host.adapter.playingPosition);
        assertEquals(stop, icon(6));
        assertEquals(play, icon(4));
        // Row 6 was never played: the switch sets its ring to ten steps a second too.
        assertEquals(20, ring(6, "maxProgress"));
        // Each progress() call advances another 300 ms, so row 6 is checked after 600 ms of
        // playback.
        assertEquals(0, progress(4));
        assertTrue(progress(6) > 0);
    }

    @Test
    public void downloadFailureClearsFlag() throws Exception {
        // missing.amr was never written to the folder, so the request fails.
        VoiceMessage voice = new VoiceMessage(1, null, url("missing.amr"), 3);
        host.add(voice);
        tap(6);
        // The flag is set during the tap itself, before the background download finishes.
        assertTrue(host.adapter.isDownloading);
        ChatHost.waitFor(() -> !host.adapter.isDownloading);
        assertTrue(ShadowToast.showedToast("语音下载失败"));
        // A failed download leaves the local path unset, which is why the next tap downloads
        // again.
        assertNull(voice.getLocalPath());

        // The next tap tries again.
        tap(6);
        assertTrue(host.adapter.isDownloading);
        ChatHost.waitFor(() -> !host.adapter.isDownloading);
    }

    @Test
    public void unknownDurationBlankUntilMeasured() throws Exception {
        String path = new File(host.activity.getCacheDir(), "example_voice.wav").getPath();
        // This path is registered in the context-and-Uri form rather than the plain-path form
        // playable() uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(2500, 0));
        // A duration of -1 means unknown. The id lets the measured value be looked up in the
        // database.
        VoiceMessage local = new VoiceMessage(1, path, null, -1);
        local.setId("v1");
        List<MediaPlayer> measuring = new ArrayList<>();
        // Collects every player the shadow creates while the rows are added, so the count proves
        // exactly one measurement.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> measuring.add(player));
        host.add(new VoiceMessage(1, null, url("x.amr"), -1), local);

        // The remote row still has no file, so its seconds stay blank. The local row was measured
        // at 2500 ms and shows 2, the whole seconds.
        assertEquals("  \"         ", host.<TextView>view(6, "content_voice").getText().toString());
        assertEquals("2\"         ", host.<TextView>view(7, "content_voice").getText().toString());
        // The measured seconds are written back to the message table.
        assertEquals("2", host.stored("SELECT duration FROM message WHERE id = ?", "v1"));
        // the player that measured it is released
        assertEquals(1, measuring.size());
        // A shadow player only reaches END after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(measuring.get(0)).getState());
    }
}
