package com.garvevia.tv.model;

import com.garvevia.tv.App;
import com.garvevia.tv.dao.DaoMaster;
import com.garvevia.tv.dao.DaoSession;

/**
 * Holds the one greenDAO session over the app database "garvevia.db": watch history and the
 * download store. Opened on first use with App.getContext().
 */
public class DBManager {

    private static final String DB_NAME = "garvevia.db";

    private static DBManager instance;

    private DaoSession daoSession;

    private DBManager() {
        // The plain OpenHelper creates the tables on first open and drops nothing on an upgrade,
        // so a later schema version keeps the stored history and downloads.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(App.getContext(), DB_NAME) {
        };
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public synchronized static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
