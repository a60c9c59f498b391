/*
 * Maps Message entities to rows of the MESSAGE SQLite table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates, loads and deletes. createTable and dropTable set up
 * or remove the schema. bindValues writes an entity's fourteen fields into statement slots 1 to
 * 14, and readEntity reads them back from cursor columns offset+0 to offset+13. The Properties
 * ordinals, the CREATE TABLE column order, the bind slots and the cursor positions must therefore
 * all agree. After an insert, the AUTOINCREMENT row id is copied back into the entity.
 */
package com.welvivik.cigar.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MESSAGE: the chat messages kept on the device, one row per (userId, messageId).
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * The positions follow the column order of createTable.
     */
    public static class Properties {
        /**
         * The key maps to the "_id" column, the name Android's CursorAdapter requires; the true
         * flag marks this property as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property ToUserId = new Property(3, Integer.class, "toUserId", false, "TO_USER_ID");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property W = new Property(5, Integer.class, "w", false, "W");
        public final static Property H = new Property(6, Integer.class, "h", false, "H");
        public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
        public final static Property Data = new Property(8, String.class, "data", false, "DATA");
        public final static Property Date = new Property(9, Long.class, "date", false, "DATE");
        public final static Property ActionUid = new Property(10, Integer.class, "actionUid", false, "ACTION_UID");
        public final static Property ActionAvatar = new Property(11, String.class, "actionAvatar", false, "ACTION_AVATAR");
        public final static Property ReserveId = new Property(12, Integer.class, "reserveId", false, "RESERVE_ID");
        public final static Property ReserveString = new Property(13, String.class, "reserveString", false, "RESERVE_STRING");
    };


    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has MESSAGE makes
        // execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never hand out again the id of a deleted row, so an id seen
        // once keeps pointing at no other message.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"TO_USER_ID\" INTEGER," + // 3: toUserId
                "\"TYPE\" INTEGER," + // 4: type
                "\"W\" INTEGER," + // 5: w
                "\"H\" INTEGER," + // 6: h
                "\"STATE\" INTEGER," + // 7: state
                "\"DATA\" TEXT," + // 8: data
                "\"DATE\" INTEGER," + // 9: date
                "\"ACTION_UID\" INTEGER," + // 10: actionUid
                "\"ACTION_AVATAR\" TEXT," + // 11: actionAvatar
                "\"RESERVE_ID\" INTEGER," + // 12: reserveId
                "\"RESERVE_STRING\" TEXT);"); // 13: reserveString
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored message; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // greenDAO reuses the statement, and null fields below are skipped rather than bound, so
        // without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT value on insert;
        // a set id is written as that exact row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        // Slots count from 1 while Property ordinals count from 0: userId has ordinal 2 and so
        // goes to slot 3.
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Integer toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindLong(4, toUserId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        Integer w = entity.getW();
        if (w != null) {
            stmt.bindLong(6, w);
        }
 
        Integer h = entity.getH();
        if (h != null) {
            stmt.bindLong(7, h);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(9, data);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(10, date);
        }
 
        Integer actionUid = entity.getActionUid();
        if (actionUid != null) {
            stmt.bindLong(11, actionUid);
        }
 
        String actionAvatar = entity.getActionAvatar();
        if (actionAvatar != null) {
            stmt.bindString(12, actionAvatar);
        }
 
        Integer reserveId = entity.getReserveId();
        if (reserveId != null) {
            stmt.bindLong(13, reserveId);
        }
 
        // Slot 14 is the last column; a new column needs a new Property, a new slot here and a new
        // cursor read in readEntity, all at the same position.
        String reserveString = entity.getReserveString();
        if (reserveString != null) {
            stmt.bindString(14, reserveString);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // greenDAO uses this key to update, delete or cache an entity; a null entity, or one whose
        // id was never set, yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's block; offset lets the same reader work when
        // MESSAGE columns start later in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Each column is tested with isNull first, because getInt and getLong read NULL as 0, and
        // the wrapper fields would then lose the difference between absent and zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setToUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setW(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setH(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setData(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // date is a Long property, so it is read with getLong like id; getInt would cut off values
        // above 2^31 - 1.
        entity.setDate(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setActionUid(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setActionAvatar(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReserveId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setReserveString(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writing the new row id into the entity lets a later update or delete of the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Enables update() for Message, which upateMessageToDb relies on.
        return true;
    }

}
