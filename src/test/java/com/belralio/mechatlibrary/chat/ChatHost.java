/*
 * A test helper that boots ChatExample under Robolectric, finds its ListView and ChatMsgAdapter,
 * and offers short ways to add rows, find a view in a row, check visibility, read a background's
 * resource id and query the message database. Image loads and HTTP replies finish on other threads
 * and post to the main looper. settle advances that looper by 50 ms, and waitFor repeats settle
 * with real sleeps until a condition holds.
 */
package com.belralio.mechatlibrary.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belralio.example.ChatExample;
import com.belralio.mechatlibrary.model.Message2;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * ChatExample's host (image loader, MessageDao, ListView with ChatMsgAdapter) for the chat tests,
 * and waits for the callbacks that the loader's and async-http's threads post to the main looper.
 */
final class ChatHost {
    final ChatExample activity;
    final ListView list;
    final ChatMsgAdapter adapter;

    ChatHost() {
        activity = Robolectric.buildActivity(ChatExample.class).setup().get();
        // The list is taken as the first child of the activity's content frame, so the example
        // must set it as its root view.
        list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        adapter = (ChatMsgAdapter) list.getAdapter();
        // Runs the first layout pass so that rows exist before a test reads them.
        settle();
    }

    /** Appends rows after the example's six (positions 6, 7, ...) and lays the list out. */
    void add(Message2... messages) {
        for (Message2 m : messages) {
            adapter.addMessage(m);
        }
        // notifyDataSetChanged followed by settle makes the list rebuild its children, so view()
        // can find the new rows.
        adapter.notifyDataSetChanged();
        settle();
    }

    int res(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /** The view with id name in the list's row at position. */
    <T extends View> T view(int position, String name) {
        // getChildAt indexes only the visible rows, hence the subtraction; the tests' h1000dp
        // qualifier keeps every row on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(res("id", name));
    }

    boolean shown(int position, String name) {
        return view(position, name).getVisibility() == View.VISIBLE;
    }

    /** The drawable resource a view's background was made from. */
    static int background(View v) {
        // Relies on Robolectric's shadow recording the resource id that the drawable was loaded
        // from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** First row of a query on mc_message.db, columns joined by '|', or null. */
    String stored(String sql, String... args) {
        // Opens its own read-only connection to the database file the app writes, and closes it
        // before returning.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("mc_message.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, args);
        String row = null;
        if (c.moveToFirst()) {
            row = c.getString(0);
            for (int i = 1; i < c.getColumnCount(); i++) {
                // For the columns id, status and content_type, a row holding 1, arrived and 0
                // becomes "1|arrived|0"; a null column appears as "null".
                row += "|" + c.getString(i);
            }
        }
        c.close();
        db.close();
        return row;
    }

    /** Runs what is due on the main looper, a frame's layout included. */
    static void settle() {
        // idleFor moves the paused main looper's clock forward by 50 ms and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper with short real sleeps until done, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once 10 s of wall time have passed without the condition becoming
            // true.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The real sleep gives background threads time to post their results.
            Thread.sleep(10);
        }
    }
}
