/*
 * A single SQLiteOpenHelper stores private messages per owner and peer, along with a row per peer
 * for the nickname and avatar. insertMessage writes the message and makes sure the peer row
 * exists, inside one transaction. updatePerson does the same for the avatar. getMessages reads one
 * conversation joined to that peer row.
 */
package com.welvidor.natives.zcommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvidor.natives.zcommon.entity.DBMessage;
import com.welvidor.natives.zcommon.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of private messages: one row per message (owner = the signed-in user, peer =
 * the other side) and one row per peer with the nickname and avatar saved with the messages.
 */
public class MessageDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "messages.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_MESSAGE = "message";
    private static final String TABLE_PERSON = "person";

    /**
     * The helper holds the application context, so no Activity is kept alive by the shared
     * instance.
     */
    private static MessageDao instance;

    public static synchronized MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(context.getApplicationContext());
        }
        return instance;
    }

    private MessageDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is kept as a number and has_read as 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_id INTEGER, "
                + "owner_id INTEGER, "
                + "peer_id INTEGER, "
                + "msg_type INTEGER, "
                + "from_to INTEGER, "
                + "msg TEXT, "
                + "gift_id INTEGER, "
                + "date INTEGER, "
                + "has_read INTEGER)");
        // uid is the primary key, so each peer has at most one row.
        db.execSQL("CREATE TABLE " + TABLE_PERSON + " ("
                + "uid INTEGER PRIMARY KEY, "
                + "nickname TEXT, "
                + "avatar TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so all stored messages and peers are lost before
        // the tables are created again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSON);
        onCreate(db);
    }

    /**
     * The conversation of ownerId with peerId, newest first; every message carries the peer's
     * saved avatar.
     */
    public List<DBMessage> getMessages(int ownerId, int peerId) {
        List<DBMessage> messages = new ArrayList<DBMessage>();
        // The LEFT JOIN still returns messages whose peer has no row, with a null avatar. Ordering
        // by _id breaks ties between messages with the same date, putting the later insert first.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT m.message_id, m.msg_type, m.from_to, m.msg, m.gift_id, m.date, m.has_read, p.avatar"
                        + " FROM " + TABLE_MESSAGE + " m LEFT JOIN " + TABLE_PERSON + " p ON m.peer_id = p.uid"
                        + " WHERE m.owner_id = ? AND m.peer_id = ? ORDER BY m.date DESC, m._id DESC",
                new String[] {String.valueOf(ownerId), String.valueOf(peerId)});
        try {
            while (cursor.moveToNext()) {
                DBMessage message = new DBMessage();
                // The object's id is the message_id column, not the local _id.
                message.setId(cursor.getLong(0));
                message.setMsgType(cursor.getInt(1));
                message.setFromTo(cursor.getInt(2));
                message.setMsg(cursor.getString(3));
                message.setGiftId(cursor.getInt(4));
                message.setDate(cursor.getLong(5));
                // Any nonzero stored value reads as true.
                message.setHasRead(cursor.getInt(6) != 0);
                message.setOwnerId(ownerId);
                // Only messages that reached the server are stored.
                message.setSendState(1);
                message.getPerson().setUid(peerId);
                message.getPerson().setAvatar(cursor.getString(7));
                messages.add(message);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return messages;
    }

    /**
     * Stores one message and keeps the peer's nickname.
     */
    public void insertMessage(MessageInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        // If any step throws, endTransaction runs without the success mark, and the message row
        // and peer row are rolled back together.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("message_id", info.getMessageId());
            values.put("owner_id", info.getOwnerUid());
            values.put("peer_id", info.getPeerUid());
            values.put("msg_type", info.getMsgType());
            values.put("from_to", info.getFromTo());
            values.put("msg", info.getMsg());
            values.put("gift_id", info.getGiftId());
            values.put("date", info.getDate());
            // Own messages and messages shown on the open conversation are read.
            values.put("has_read", 1);
            db.insert(TABLE_MESSAGE, null, values);

            ensurePerson(db, info.getPeerUid());
            // A null nickname leaves whatever nickname was saved before.
            if (info.getPeerNick() != null) {
                ContentValues person = new ContentValues();
                person.put("nickname", info.getPeerNick());
                db.update(TABLE_PERSON, person, "uid = ?",
                        new String[] {String.valueOf(info.getPeerUid())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the avatar of a peer.
     */
    public void updatePerson(DBMessage.Person person) {
        SQLiteDatabase db = getWritableDatabase();
        // The row is made first so that the update below has a row to change. This method does not
        // use a transaction.
        ensurePerson(db, person.getUid());
        ContentValues values = new ContentValues();
        values.put("avatar", person.getAvatar());
        db.update(TABLE_PERSON, values, "uid = ?", new String[] {String.valueOf(person.getUid())});
    }

    private static void ensurePerson(SQLiteDatabase db, int uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // CONFLICT_IGNORE leaves an existing peer row untouched; a new row starts with a null
        // nickname and avatar.
        db.insertWithOnConflict(TABLE_PERSON, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
