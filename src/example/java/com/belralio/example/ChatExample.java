/*
 * Builds a demo chat screen from the library's parts. It initialises the shared image loader if
 * needed, writes a generated picture and a silent voice clip into the cache directory, and lists
 * one message of each kind through ChatMsgAdapter in a plain ListView. The two files are written
 * before the messages are built because the image, avatar and voice messages point at their paths.
 * Any IOException aborts creation as a RuntimeException.
 */
package com.belralio.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.belralio.mechatlibrary.chat.ChatMsgAdapter;
import com.belralio.mechatlibrary.dao.MessageDao;
import com.belralio.mechatlibrary.model.AllocMessage;
import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.TextMessage;
import com.belralio.mechatlibrary.model.TimeMessage;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the chat library: image loader, message store and a ListView with
 * ChatMsgAdapter over one row of each kind. Started through the start class with
 * -Dstart.activity=com.belralio.example.ChatExample.
 */
public class ChatExample extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton that ZoomImageActivity also initialises, so init
        // runs only when nobody has done it yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        MessageDao messageDao = new MessageDao(this);
        File picture = new File(getCacheDir(), "example_pic.png");
        File voice = new File(getCacheDir(), "example_voice.wav");
        try {
            writePicture(picture);
            // Two seconds here matches the duration of 2 given to the VoiceMessage below.
            writeVoice(voice, 2);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        List<Message2> messages = new ArrayList<Message2>();
        messages.add(new TimeMessage("2015-06-01 10:00"));
        messages.add(new AllocMessage("alloc_us", "客服小美", "file://" + picture.getPath(),
                null, null));
        // The text ends in a surrogate pair, one code point taking two chars, which is the case
        // EmojiParser.parse steps over with Character.charCount.
        messages.add(new TextMessage(1, "您好，请问有什么可以帮您？\uD83D\uDE04"));
        messages.add(new ImageMessage(1, picture.getPath(), null));
        // viewType 0 is the sent side in Message2's table, so this row and the failed text below
        // carry a status.
        VoiceMessage voiceMessage = new VoiceMessage(0, voice.getPath(), null, 2);
        voiceMessage.setStatus("arrived");
        messages.add(voiceMessage);
        TextMessage failed = new TextMessage(0, "我的订单什么时候发货？");
        failed.setStatus("failure");
        messages.add(failed);

        ListView listView = new ListView(this);
        // Setting the divider to null drops the separators between rows.
        listView.setDivider(null);
        listView.setAdapter(new ChatMsgAdapter(this, messages, listView, messageDao));
        setContentView(listView);
    }

    /** A 96x96 solid PNG. */
    private static void writePicture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x4c, 0xaf, 0x50));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A silent 8 kHz 8-bit mono WAV of the given seconds. */
    private static void writeVoice(File file, int seconds) throws IOException {
        // At 8000 one-byte samples a second, 2 seconds gives 16000 data bytes after the 44-byte
        // header.
        int size = 8000 * seconds;
        byte[] wav = new byte[44 + size];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical PCM header in little-endian order: the RIFF size is the file length minus 8
        // (36 + 16000 = 16036), then format 1, one channel, 8000 Hz, byte rate 8000, block align 1
        // and 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        // 8-bit PCM samples are unsigned, so 0x80 is the midpoint, that is silence.
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 0x80;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav);
        out.close();
    }
}
