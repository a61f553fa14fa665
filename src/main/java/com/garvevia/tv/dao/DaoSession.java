/*
 * Gives one set of the three DAOs, which share a database and an identity scope. Each config from
 * DaoMaster is cloned, so the cache this session sets up belongs to it alone and other sessions
 * don't see it. registerDao then maps each entity class to its DAO for the base class's generic
 * calls by entity type.
 */
package com.garvevia.tv.dao;

import com.garvevia.tv.model.DownloadMovie;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.HistoryMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the schema's DAOs, in greenDAO's generated form.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyMovieDaoConfig;
    private final DaoConfig downloadMovieDaoConfig;
    private final DaoConfig downloadMoviePlayDaoConfig;

    private final HistoryMovieDao historyMovieDao;
    private final DownloadMovieDao downloadMovieDao;
    private final DownloadMoviePlayDao downloadMoviePlayDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that was never registered, and clone() then throws. The
        // map must therefore come from a DaoMaster that registered all three DAOs.
        historyMovieDaoConfig = daoConfigMap.get(HistoryMovieDao.class).clone();
        historyMovieDaoConfig.initIdentityScope(type);

        downloadMovieDaoConfig = daoConfigMap.get(DownloadMovieDao.class).clone();
        downloadMovieDaoConfig.initIdentityScope(type);

        downloadMoviePlayDaoConfig = daoConfigMap.get(DownloadMoviePlayDao.class).clone();
        downloadMoviePlayDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its scope set, so it starts with a ready
        // cache.
        historyMovieDao = new HistoryMovieDao(historyMovieDaoConfig, this);
        downloadMovieDao = new DownloadMovieDao(downloadMovieDaoConfig, this);
        downloadMoviePlayDao = new DownloadMoviePlayDao(downloadMoviePlayDaoConfig, this);

        registerDao(HistoryMovie.class, historyMovieDao);
        registerDao(DownloadMovie.class, downloadMovieDao);
        registerDao(DownloadMoviePlay.class, downloadMoviePlayDao);
    }

    /**
     * Empties the three identity caches only. Database rows are untouched, and later loads build
     * fresh objects.
     */
    public void clear() {
        historyMovieDaoConfig.clearIdentityScope();
        downloadMovieDaoConfig.clearIdentityScope();
        downloadMoviePlayDaoConfig.clearIdentityScope();
    }

    public HistoryMovieDao getHistoryMovieDao() {
        return historyMovieDao;
    }

    public DownloadMovieDao getDownloadMovieDao() {
        return downloadMovieDao;
    }

    public DownloadMoviePlayDao getDownloadMoviePlayDao() {
        return downloadMoviePlayDao;
    }

}
