/*
 * Holds one ChatDao and one MessageDao for a single session. Each DAO gets its own clone of the
 * master config, so its identity cache belongs to this session alone. clear() empties those
 * caches.
 */
package com.welvivik.cigar.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the DAOs of this schema.
 */
public class DaoSession extends AbstractDaoSession {

    private final ChatDao chatDao;
    private final MessageDao messageDao;

    private final DaoConfig chatDaoConfig;
    private final DaoConfig messageDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from other sessions created from the
        // same master map.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        chatDao = new ChatDao(chatDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        // Registering maps each entity class to its DAO, so the generic session methods can find
        // the right DAO for a Chat or Message.
        registerDao(Chat.class, chatDao);
        registerDao(Message.class, messageDao);
    }
    
    /**
     * After clearing, loads go back to the database instead of returning previously cached entity
     * objects.
     */
    public void clear() {
        chatDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

}
