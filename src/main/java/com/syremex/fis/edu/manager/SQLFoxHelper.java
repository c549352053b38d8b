/*
 * Keeps downloaded book data in an SQLite database. The tables are listed once in TABLES and
 * created from that list, and an upgrade drops and recreates all of them. Reads copy each cursor
 * row into ContentValues through one shared path that then closes the cursor. put stamps the
 * un_key and replaces any row with the same key. Lookups by key, by column equality, by LIKE
 * pattern or by raw SQL return lists, or null for a missing key.
 */
package com.syremex.fis.edu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本数据库。每张表的行以唯一的 un_key 为键，列与 BookFoxResources 写入的一致
 */
public class SQLFoxHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "book_fox.db";

    /**
     * Each entry is a table name followed by a space and its column list. onUpgrade cuts the name
     * at the first space, so the name must come first. un_key is UNIQUE in every table, which is
     * what lets put replace by key.
     */
    private static final String[] TABLES = {
            "book (un_key TEXT UNIQUE, bookNo INTEGER, name TEXT, bookVer INTEGER, description TEXT,"
                    + " bookseries TEXT, pageCount INTEGER)",
            "book_page (un_key TEXT UNIQUE, page INTEGER, free INTEGER, audio TEXT, image TEXT,"
                    + " anchors TEXT, unit INTEGER)",
            "book_menu (un_key TEXT UNIQUE, name TEXT, page INTEGER, mbookNo INTEGER)",
            "book_anchor (un_key TEXT UNIQUE, page INTEGER, bookNoAnchor INTEGER, seq INTEGER, l INTEGER,"
                    + " t INTEGER, r INTEGER, b INTEGER, s INTEGER, e INTEGER, words TEXT, chinese TEXT)",
            "book_word (un_key TEXT UNIQUE, free INTEGER, unit INTEGER, audio TEXT, name TEXT)",
            "book_word_anchor (un_key TEXT UNIQUE, unit INTEGER, seq INTEGER, eng TEXT, symbol TEXT,"
                    + " wbookNo INTEGER, chinese TEXT, start INTEGER, wordend INTEGER)",
            "table_book_is_down (un_key TEXT UNIQUE, isDown INTEGER, downBookNo INTEGER)",
    };

    /**
     * The caller supplies the version, and raising it triggers onUpgrade.
     */
    public SQLFoxHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Each entry becomes a statement such as CREATE TABLE IF NOT EXISTS book_menu (un_key
            // TEXT UNIQUE, name TEXT, ...).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    /**
     * 版本变化时重建所有表，课本数据会重新下载
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // Takes the text before the first space, so "book_menu (un_key ..." gives "book_menu".
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }

    /**
     * un_key 为 key 的行，没有时为 null
     */
    public ContentValues get(String table, String key) {
        List<ContentValues> list = query(table, "un_key = ?", new String[]{key});
        // Since un_key is unique, at most one row can match.
        return list.isEmpty() ? null : list.get(0);
    }

    public ContentValues get(String table, int key) {
        // un_key is a TEXT column, so a key of 5 looks up the string "5".
        return get(table, String.valueOf(key));
    }

    /**
     * column 等于 value 的所有行
     */
    public List<ContentValues> getList(String table, String column, String value) {
        // Only the value is bound as an argument, and the column name goes into the SQL text
        // itself.
        return query(table, column + " = ?", new String[]{value});
    }

    /**
     * column 匹配 LIKE 模式 pattern 的所有行
     */
    public List<ContentValues> getListByLike(String table, String column, String pattern) {
        return query(table, column + " LIKE ?", new String[]{pattern});
    }

    /**
     * 执行完整的查询语句 sql，参数为 args；没有结果时为空列表
     */
    public List<ContentValues> getByMoreCondition(String table, String sql, String[] args) {
        // Runs sql as given through rawQuery, and the rows go through the same copying as the
        // other reads.
        return toList(getWritableDatabase().rawQuery(sql, args));
    }

    /**
     * 插入一行，un_key 已存在时替换
     */
    public void put(String table, String key, ContentValues values) {
        // Writes un_key into the caller's ContentValues, so the object passed in is changed.
        values.put("un_key", key);
        // On a key clash, REPLACE deletes the old row and inserts this one, so any column missing
        // from values ends up NULL.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<ContentValues> query(String table, String selection, String[] args) {
        // Passing null for the columns selects every column of the table.
        return toList(getWritableDatabase().query(table, null, selection, args, null, null, null));
    }

    private List<ContentValues> toList(Cursor cursor) {
        List<ContentValues> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            list.add(values);
        }
        // Closed after the last row is read. The list holds copies, so it stays usable after the
        // cursor is closed.
        cursor.close();
        return list;
    }
}
