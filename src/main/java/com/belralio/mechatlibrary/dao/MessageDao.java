/*
 * Stores messages in one SQLite table through SQLiteOpenHelper, one row per message. Image and
 * voice columns are filled only for those types. saveMessage inserts and replaces on a clash of
 * the unique id column; updateMessage updates by id and falls back to an insert when nothing
 * matched. The database is opened on first write.
 */
package com.belralio.mechatlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.VoiceMessage;

/**
 * 消息存储（SQLite 数据库 mc_message.db，表 message），以消息 id 为键。
 */
public class MessageDao {
    private static final String DB_NAME = "mc_message.db";
    private static final String TABLE = "message";
    private final SQLiteOpenHelper helper;

    public MessageDao(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version changes nothing in the
        // table.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is the local row key, while id holds the service id; SQLite lets a UNIQUE
                // column hold many NULLs, so messages without an id never clash.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " id TEXT UNIQUE, status TEXT, content TEXT, view_type INTEGER,"
                        + " content_type INTEGER, local_path TEXT, remote_url TEXT,"
                        + " duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the message, replacing a stored one with the same id.
     */
    public void saveMessage(Message2 message) {
        // REPLACE deletes the clashing row and inserts a new one, so the row gets a new _id.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(message),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates the stored message with the same id, or stores it when there is none.
     */
    public void updateMessage(Message2 message) {
        int rows = 0;
        // A null id skips the update, so every such call inserts another row.
        if (message.getId() != null) {
            rows = helper.getWritableDatabase().update(TABLE, toValues(message), "id = ?",
                    new String[]{message.getId()});
        }
        if (rows == 0) {
            saveMessage(message);
        }
    }

    private static ContentValues toValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("status", message.getStatus());
        values.put("content", message.getContent());
        values.put("view_type", message.getViewType());
        values.put("content_type", message.getContentType());
        // For other types these columns are absent, giving NULL on insert and leaving stored
        // values untouched on update.
        if (message instanceof ImageMessage) {
            values.put("local_path", ((ImageMessage) message).getLocalPath());
            values.put("remote_url", ((ImageMessage) message).getRemoteUrl());
        } else if (message instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) message;
            values.put("local_path", voice.getLocalPath());
            values.put("remote_url", voice.getRemoteUrl());
            values.put("duration", voice.getDuration());
        }
        return values;
    }
}
