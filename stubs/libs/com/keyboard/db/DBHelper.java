// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// its DBHelper: emoticon sets and their emoticons kept in SQLite. When no stored set matches a
// query, a small built-in set of unicode emoji is returned so the panel is never empty.
package com.keyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;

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

    public void cleanup() {
        close();
    }

    public ArrayList<EmoticonSetBean> queryAllEmoticonSet() {
        return query(null, null);
    }

    public ArrayList<EmoticonSetBean> queryEmoticonSet(String... names) {
        StringBuilder where = new StringBuilder("name IN (");
        for (int i = 0; i < names.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return query(where.append(")").toString(), names);
    }

    /** Replaces a stored set of the same name. */
    public void insertEmoticonSet(EmoticonSetBean set) {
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
            for (EmoticonBean emoticon : set.emoticonList) {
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

    private ArrayList<EmoticonSetBean> query(String where, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
        Cursor c = db.query("emoticonset", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                EmoticonSetBean set = new EmoticonSetBean(c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("line")), c.getInt(c.getColumnIndex("row")));
                set.setIconUri(c.getString(c.getColumnIndex("iconuri")));
                set.setItemPadding(c.getInt(c.getColumnIndex("itempadding")));
                set.setVerticalSpacing(c.getInt(c.getColumnIndex("verticalspacing")));
                set.setShowDelBtn(c.getInt(c.getColumnIndex("showdelbtn")) != 0);
                set.setEmoticonList(queryEmoticons(db, c.getLong(c.getColumnIndex("id"))));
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

    private ArrayList<EmoticonBean> queryEmoticons(SQLiteDatabase db, long setId) {
        ArrayList<EmoticonBean> list = new ArrayList<EmoticonBean>();
        Cursor c = db.query("emoticons", null, "setid = ?", new String[]{String.valueOf(setId)},
                null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(new EmoticonBean(c.getLong(c.getColumnIndex("eventtype")),
                        c.getString(c.getColumnIndex("iconuri")), c.getString(c.getColumnIndex("content"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static EmoticonSetBean builtInSet() {
        ArrayList<EmoticonBean> list = new ArrayList<EmoticonBean>();
        for (int codePoint : BUILT_IN_EMOJI) {
            list.add(new EmoticonBean(0L, null, new String(Character.toChars(codePoint))));
        }
        EmoticonSetBean set = new EmoticonSetBean("emoji", 3, 7);
        set.setShowDelBtn(true);
        set.setEmoticonList(list);
        return set;
    }
}
