/*
 * Opens a SQLite database per user, in a file named from userId plus ".db", so each user gets a
 * separate local store. onCreate builds the schema for a fresh file, and onUpgrade re-ensures
 * tables with "if not exists" and rebuilds some under version conditions. The tables hold GPS
 * punch records, an upload queue with state, keyed definitions, records with a dirty flag, and
 * messaging data (messages, chats and chat users). CreateMessageTable is shared by both paths so
 * the messaging schema is defined once.
 */
package cloud.melvono.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperUtil extends SQLiteOpenHelper {
    public DbHelperUtil(Context context, String userId, int version) {
        // The version passed here decides whether SQLiteOpenHelper runs onCreate (no file yet) or
        // onUpgrade (stored version lower) when the database is first opened; the null factory
        // means default cursors.
        super(context, userId + ".db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite treats declared sizes such as varchar(20) or numeric(10.6) only as type affinity,
        // so longer values are still stored.
        db.execSQL("create table if not exists hr_punch_record (id integer primary key autoincrement, gps_lat numeric(10.6), gps_lng numeric(10.6), punch_time varchar(20), stay_minutes int)");
        db.execSQL("create table if not exists dic_upload (id integer primary key autoincrement, type int, key_name varchar(20), file_path varchar(100), state int, create_time varchar(20))");

        db.execSQL("create table if not exists dic_define (id integer primary key autoincrement, type int, key_name varchar(50), content text, modify_time varchar(20))");
        db.execSQL("create table if not exists dic_record (id integer primary key autoincrement, table_name varchar(50), rid integer, dirty int, content text, modify_time varchar(20))");
        CreateMessageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only dic_define, dic_record and im_user are ensured here, and because of "if not exists"
        // their existing rows survive. hr_punch_record is not touched in this method.
        db.execSQL("create table if not exists dic_define (id integer primary key autoincrement, type int, key_name varchar(50), content text, modify_time varchar(20))");
        db.execSQL("create table if not exists dic_record (id integer primary key autoincrement, table_name varchar(50), rid integer, dirty int, content text, modify_time varchar(20))");
        db.execSQL("create table if not exists im_user (user_id varchar(32) primary key, chat_name varchar(32), face_image varchar(150))");
        // The dic_upload rebuild runs only when the target version equals 12 exactly, so an upgrade
        // that skips over that version does not drop and recreate it. The message tables are
        // rebuilt on any upgrade that crosses version 7.
        if (newVersion == 12) {
            // Without IF EXISTS this drop raises an SQLException when dic_upload is absent. When
            // it succeeds, every queued upload row is discarded.
            db.execSQL("drop table dic_upload");
            db.execSQL("create table if not exists dic_upload (id integer primary key autoincrement, type int, key_name varchar(20), file_path varchar(100), state int, create_time varchar(20))");
        }

        if (oldVersion < 7 && newVersion >= 7) {
            // Both message tables lose all stored messages and chats before CreateMessageTable
            // recreates them; im_user is kept.
            db.execSQL("DROP TABLE IF EXISTS im_message");
            db.execSQL("DROP TABLE IF EXISTS im_chat");
            CreateMessageTable(db);
        }
    }

    private void CreateMessageTable(SQLiteDatabase db) {
        // im_message declares no primary key, so several rows can share the same id.
        db.execSQL("create table if not exists im_message (id varchar(32) , user_id varchar(32), group_id varchar(21), send_time int, direct int, chat_type int, state int, progress int, type varchar(15), unread int, content text, size int, length int, ack int, url varchar(150), path varchar(150), params text)");
        db.execSQL("create table if not exists im_chat (id integer primary key autoincrement, chat_name varchar(32), user_id varchar(32), group_id varchar(32),  last_message text, last_time int, unread int, remark varchar(100), face_image varchar(150), modify_time int)");
        db.execSQL("create table if not exists im_user (user_id varchar(32) primary key, chat_name varchar(32), face_image varchar(150))");
    }


}
