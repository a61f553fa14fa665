/*
 * Maps DownloadMoviePlay objects to DOWNLOAD_MOVIE_PLAY rows and back for greenDAO, with at most
 * one row per pair of videoId and jishu. createTable defines twelve columns plus a unique index,
 * the two bindValues overloads write an entity into a statement, and readKey and readEntity
 * rebuild values from a cursor. All of them share one column order, from _id at 0 to
 * LAST_VIEW_PROGRESS at 11.
 */
package com.garvevia.tv.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvevia.tv.model.DownloadMoviePlay;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_MOVIE_PLAY", in greenDAO's generated form.
 */
public class DownloadMoviePlayDao extends AbstractDao<DownloadMoviePlay, Long> {

    public static final String TABLENAME = "DOWNLOAD_MOVIE_PLAY";

    /**
     * Properties of entity DownloadMoviePlay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoId = new Property(1, long.class, "videoId", false, "VIDEO_ID");
        /**
         * Jishu is an int column that forms the unique index together with VideoId; Episode at
         * ordinal 3 is a separate nullable text column.
         */
        public final static Property Jishu = new Property(2, int.class, "jishu", false, "JISHU");
        public final static Property Episode = new Property(3, String.class, "episode", false, "EPISODE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property DownloadUrl = new Property(5, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        /**
         * Source through LastViewProgress are primitives, so their columns are NOT NULL and are
         * bound on every write with no null check.
         */
        public final static Property Source = new Property(7, int.class, "source", false, "SOURCE");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        public final static Property LastViewTime = new Property(9, long.class, "lastViewTime", false, "LAST_VIEW_TIME");
        public final static Property VideoTotalTime = new Property(10, long.class, "videoTotalTime", false, "VIDEO_TOTAL_TIME");
        public final static Property LastViewProgress = new Property(11, int.class, "lastViewProgress", false, "LAST_VIEW_PROGRESS");
    }


    public DownloadMoviePlayDao(DaoConfig config) {
        super(config);
    }

    public DownloadMoviePlayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix guards the index as well as the table, so a repeat call
        // skips both.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only EPISODE, TITLE, DOWNLOAD_URL and FILE_PATH may hold NULL. The unique index created
        // afterwards on (VIDEO_ID, JISHU) rejects a second row for the same pair: rows (42, 1) and
        // (42, 2) can coexist, but another (42, 1) makes a plain insert fail.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_MOVIE_PLAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" INTEGER NOT NULL ," + // 1: videoId
                "\"JISHU\" INTEGER NOT NULL ," + // 2: jishu
                "\"EPISODE\" TEXT," + // 3: episode
                "\"TITLE\" TEXT," + // 4: title
                "\"DOWNLOAD_URL\" TEXT," + // 5: downloadUrl
                "\"FILE_PATH\" TEXT," + // 6: filePath
                "\"SOURCE\" INTEGER NOT NULL ," + // 7: source
                "\"STATE\" INTEGER NOT NULL ," + // 8: state
                "\"LAST_VIEW_TIME\" INTEGER NOT NULL ," + // 9: lastViewTime
                "\"VIDEO_TOTAL_TIME\" INTEGER NOT NULL ," + // 10: videoTotalTime
                "\"LAST_VIEW_PROGRESS\" INTEGER NOT NULL );"); // 11: lastViewProgress
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DOWNLOAD_MOVIE_PLAY_VIDEO_ID_JISHU ON \"DOWNLOAD_MOVIE_PLAY\"" +
                " (\"VIDEO_ID\" ASC,\"JISHU\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadMoviePlay entity) {
        // Clearing matters because null text fields are left unbound, and they must come out NULL
        // rather than keep the last entity's values.
        stmt.clearBindings();

        // Positions are the column ordinal plus one, so jishu at ordinal 2 binds to position 3 and
        // filePath at 6 binds to position 7. A null id leaves position 1 NULL, so SQLite picks the
        // key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());
        stmt.bindLong(3, entity.getJishu());

        String episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindString(4, episode);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        // These five ints and longs are bound every time, ending with lastViewProgress at position
        // 12.
        stmt.bindLong(8, entity.getSource());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getLastViewTime());
        stmt.bindLong(11, entity.getVideoTotalTime());
        stmt.bindLong(12, entity.getLastViewProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadMoviePlay entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement, so any change to one
        // must be made to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());
        stmt.bindLong(3, entity.getJishu());

        String episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindString(4, episode);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getSource());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getLastViewTime());
        stmt.bindLong(11, entity.getVideoTotalTime());
        stmt.bindLong(12, entity.getLastViewProgress());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, and a NULL _id yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadMoviePlay readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the entity's all-fields constructor must keep that
        // order. With offset 0, jishu comes from column 2 and lastViewProgress from column 11.
        DownloadMoviePlay entity = new DownloadMoviePlay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // videoId
            cursor.getInt(offset + 2), // jishu
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // episode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // downloadUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
            cursor.getInt(offset + 7), // source
            cursor.getInt(offset + 8), // state
            cursor.getLong(offset + 9), // lastViewTime
            cursor.getLong(offset + 10), // videoTotalTime
            cursor.getInt(offset + 11) // lastViewProgress
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadMoviePlay entity, int offset) {
        // Overwrites every field of an existing entity, id included, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.getLong(offset + 1));
        entity.setJishu(cursor.getInt(offset + 2));
        entity.setEpisode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Primitive columns are read with no isNull check, because the NOT NULL schema keeps them
        // filled.
        entity.setSource(cursor.getInt(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setLastViewTime(cursor.getLong(offset + 9));
        entity.setVideoTotalTime(cursor.getLong(offset + 10));
        entity.setLastViewProgress(cursor.getInt(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(DownloadMoviePlay entity, long rowId) {
        // The returned rowid is _id, because _id is the INTEGER PRIMARY KEY. Storing it on the
        // entity marks the entity as stored.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadMoviePlay entity) {
        // A null entity gives a null key here, but hasKey below needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadMoviePlay entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh these entities in place through the setters.
        return true;
    }

}
