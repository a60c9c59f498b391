/*
 * Maps Chat objects to and from the CHAT SQLite table through the hooks that greenDAO's
 * AbstractDao calls when it inserts, updates and loads rows. Column positions are fixed in four
 * places that must agree: the Properties ordinals, the column order in createTable, the bind
 * indices in bindValues and the offsets read in both readEntity methods. Adding or reordering a
 * column means changing all four together. The Long id is the key: a null id is left unbound so
 * AUTOINCREMENT assigns one, and updateKeyAfterInsert copies that value back into the entity.
 * Booleans are kept as 0 or 1 in an INTEGER column.
 */
package com.welvivik.cigar.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CHAT.
 */
public class ChatDao extends AbstractDao<Chat, Long> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row and the last is its SQL name;
         * only Id is flagged as the primary key, and its column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property ToUserId = new Property(2, Integer.class, "toUserId", false, "TO_USER_ID");
        public final static Property Pic = new Property(3, String.class, "pic", false, "PIC");
        public final static Property NotRead = new Property(4, Integer.class, "notRead", false, "NOT_READ");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Date = new Property(7, Long.class, "date", false, "DATE");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        /**
         * SQLite has no boolean type, so isTop is stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsTop = new Property(9, Boolean.class, "isTop", false, "IS_TOP");
        public final static Property ReserveId = new Property(10, Integer.class, "reserveId", false, "RESERVE_ID");
        public final static Property ReserveString = new Property(11, String.class, "reserveString", false, "RESERVE_STRING");
    };


    public ChatDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"TO_USER_ID\" INTEGER," + // 2: toUserId
                "\"PIC\" TEXT," + // 3: pic
                "\"NOT_READ\" INTEGER," + // 4: notRead
                "\"TITLE\" TEXT," + // 5: title
                "\"CONTENT\" TEXT," + // 6: content
                "\"DATE\" INTEGER," + // 7: date
                "\"TYPE\" INTEGER," + // 8: type
                "\"IS_TOP\" INTEGER," + // 9: isTop
                "\"RESERVE_ID\" INTEGER," + // 10: reserveId
                "\"RESERVE_STRING\" TEXT);"); // 11: reserveString
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // Clears earlier bindings first, so a field that is null on this entity goes in as SQL
        // NULL instead of a value bound for a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one higher than the Properties ordinals because SQLiteStatement
            // counts from 1: id, ordinal 0, binds at 1, and reserveString, ordinal 11, binds at
            // 12.
            stmt.bindLong(1, id);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Integer toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindLong(3, toUserId);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(4, pic);
        }
 
        Integer notRead = entity.getNotRead();
        if (notRead != null) {
            stmt.bindLong(5, notRead);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(8, date);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Boolean isTop = entity.getIsTop();
        if (isTop != null) {
            // true is stored as 1 and false as 0; both readEntity methods turn any non-zero value
            // back into true.
            stmt.bindLong(10, isTop ? 1L: 0L);
        }
 
        Integer reserveId = entity.getReserveId();
        if (reserveId != null) {
            stmt.bindLong(11, reserveId);
        }
 
        String reserveString = entity.getReserveString();
        if (reserveString != null) {
            stmt.bindString(12, reserveString);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Chat entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column; offset shifts every read when the entity's columns
        // do not start at cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL column becomes a null field instead
        // of relying on what getInt or getLong return for NULL.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // toUserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pic
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // notRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // date
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isTop
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // reserveId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // reserveString
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Refills an existing object in place, using the same column-to-field mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setToUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNotRead(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsTop(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setReserveId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setReserveString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Writes SQLite's row id into the entity so later updates and deletes by key find the row.
        // Because _id is INTEGER PRIMARY KEY, the row id and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
