/*
 * Works out where a voice message's audio lives on disk. One method checks the local path recorded
 * on the message, and the other derives the cache file that a download should be written into.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;
import android.net.Uri;

import com.belralio.mechatlibrary.model.VoiceMessage;

import java.io.File;

/**
 * 语音文件路径
 */
public class FileUtils {

    /**
     * True when the message has a local path and that file exists.
     */
    public static boolean isVoiceFileExists(VoiceMessage message) {
        String path = message.getLocalPath();
        return path != null && new File(path).exists();
    }

    /**
     * The file a voice message is downloaded into: cache/voice/ plus the URL's last path segment,
     * or the message id when the URL has none.
     */
    public static File getVoiceFile(Context context, VoiceMessage message) {
        File dir = new File(context.getCacheDir(), "voice");
        // mkdirs returns false when the directory already exists; the result is ignored, so
        // repeated calls just leave the directory in place.
        dir.mkdirs();
        String name = null;
        if (message.getRemoteUrl() != null) {
            // A URL with no path yields a null segment, which the next check catches.
            name = Uri.parse(message.getRemoteUrl()).getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            // For example, message id 42 gives the file name voice_42.
            name = "voice_" + message.getId();
        }
        return new File(dir, name);
    }
}
