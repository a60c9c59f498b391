// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// its DBHelper: emoticon sets and their emoticons kept in SQLite. When no stored set matches a
// query, a small built-in set of unicode emoji is returned so the panel is never empty.
package com.keyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.keyboard.b.a_2;
import com.keyboard.b.b_2;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static final int[] BUILT_IN_EMOJI = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604,
            0x1F605, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F622, 0x1F62D,
            0x1F620, 0x1F631, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F339};

    public DBHelper(Context context) {
        super(context, "emoticons.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS emoticonset (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " line INTEGER, row INTEGER, iconuri TEXT, itempadding INTEGER,"
                + " verticalspacing INTEGER, showdelbtn INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS emoticons (id INTEGER PRIMARY KEY AUTOINCREMENT, setid INTEGER,"
                + " eventtype INTEGER, iconuri TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** cleanup */
    public void a() {
        close();
    }

    /** queryAllEmoticonSet */
    public ArrayList<b_2> c() {
        return query(null, null);
    }

    /** queryEmoticonSet(names...) */
    public ArrayList<b_2> a(String... names) {
        StringBuilder where = new StringBuilder("name IN (");
        for (int i = 0; i < names.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return query(where.append(")").toString(), names);
    }

    /** insertEmoticonSet: replaces a stored set of the same name. */
    public void a(b_2 set) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String[] name = {set.name};
            db.delete("emoticons", "setid IN (SELECT id FROM emoticonset WHERE name = ?)", name);
            db.delete("emoticonset", "name = ?", name);
            ContentValues values = new ContentValues();
            values.put("name", set.name);
            values.put("line", set.line);
            values.put("row", set.row);
            values.put("iconuri", set.iconUri);
            values.put("itempadding", set.itemPadding);
            values.put("verticalspacing", set.verticalSpacing);
            values.put("showdelbtn", set.showDelBtn ? 1 : 0);
            long setId = db.insert("emoticonset", null, values);
            for (a_2 emoticon : set.emoticonList) {
                ContentValues item = new ContentValues();
                item.put("setid", setId);
                item.put("eventtype", emoticon.eventType);
                item.put("iconuri", emoticon.iconUri);
                item.put("content", emoticon.content);
                db.insert("emoticons", null, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<b_2> query(String where, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<b_2> sets = new ArrayList<b_2>();
        Cursor c = db.query("emoticonset", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                b_2 set = new b_2(c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("line")), c.getInt(c.getColumnIndex("row")));
                set.b(c.getString(c.getColumnIndex("iconuri")));
                set.b(c.getInt(c.getColumnIndex("itempadding")));
                set.e(c.getInt(c.getColumnIndex("verticalspacing")));
                set.a(c.getInt(c.getColumnIndex("showdelbtn")) != 0);
                set.a(queryEmoticons(db, c.getLong(c.getColumnIndex("id"))));
                sets.add(set);
            }
        } finally {
            c.close();
        }
        if (sets.isEmpty()) {
            sets.add(builtInSet());
        }
        return sets;
    }

    private ArrayList<a_2> queryEmoticons(SQLiteDatabase db, long setId) {
        ArrayList<a_2> list = new ArrayList<a_2>();
        Cursor c = db.query("emoticons", null, "setid = ?", new String[]{String.valueOf(setId)},
                null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(new a_2(c.getLong(c.getColumnIndex("eventtype")),
                        c.getString(c.getColumnIndex("iconuri")), c.getString(c.getColumnIndex("content"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static b_2 builtInSet() {
        ArrayList<a_2> list = new ArrayList<a_2>();
        for (int codePoint : BUILT_IN_EMOJI) {
            list.add(new a_2(0L, null, new String(Character.toChars(codePoint))));
        }
        b_2 set = new b_2("emoji", 3, 7);
        set.a(true);
        set.a(list);
        return set;
    }
}
