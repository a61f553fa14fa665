/*
 * Maps HistoryMovie objects to HISTORY_MOVIE rows and back for greenDAO, with a Properties list, a
 * CREATE TABLE, two matching bindValues overloads and cursor readers. All of them are tied to one
 * column order, from _id at 0 to TOTAL_TIME at 10. Unlike in the download tables, the video id
 * here is text.
 */
package com.garvevia.tv.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvevia.tv.model.HistoryMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_MOVIE", in greenDAO's generated form.
 */
public class HistoryMovieDao extends AbstractDao<HistoryMovie, Long> {

    public static final String TABLENAME = "HISTORY_MOVIE";

    /**
     * Properties of entity HistoryMovie.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * VideoId is a String, so its column is nullable TEXT and queries on it compare text
         * rather than numbers; "42" and "042" count as different values.
         */
        public final static Property VideoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMG_URL");
        public final static Property ViewTime = new Property(4, String.class, "viewTime", false, "VIEW_TIME");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
        /**
         * LastViewJi, Source, LastViewTime and TotalTime are primitives, so their columns are NOT
         * NULL and are always bound.
         */
        public final static Property LastViewJi = new Property(6, int.class, "lastViewJi", false, "LAST_VIEW_JI");
        public final static Property LastPlayUrl = new Property(7, String.class, "lastPlayUrl", false, "LAST_PLAY_URL");
        public final static Property Source = new Property(8, int.class, "source", false, "SOURCE");
        public final static Property LastViewTime = new Property(9, long.class, "lastViewTime", false, "LAST_VIEW_TIME");
        public final static Property TotalTime = new Property(10, long.class, "totalTime", false, "TOTAL_TIME");
    }


    public HistoryMovieDao(DaoConfig config) {
        super(config);
    }

    public HistoryMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the CREATE does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no UNIQUE constraint or index on VIDEO_ID or USER_ID, so the schema lets
        // several rows share a video, and only _id is unique.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_MOVIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" TEXT," + // 1: videoId
                "\"TITLE\" TEXT," + // 2: title
                "\"IMG_URL\" TEXT," + // 3: imgUrl
                "\"VIEW_TIME\" TEXT," + // 4: viewTime
                "\"USER_ID\" TEXT," + // 5: userId
                "\"LAST_VIEW_JI\" INTEGER NOT NULL ," + // 6: lastViewJi
                "\"LAST_PLAY_URL\" TEXT," + // 7: lastPlayUrl
                "\"SOURCE\" INTEGER NOT NULL ," + // 8: source
                "\"LAST_VIEW_TIME\" INTEGER NOT NULL ," + // 9: lastViewTime
                "\"TOTAL_TIME\" INTEGER NOT NULL );"); // 10: totalTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryMovie entity) {
        // Clearing is needed because null text fields below are skipped, and a reused statement
        // would otherwise keep the earlier entity's strings.
        stmt.clearBindings();

        // Positions are the column ordinal plus one, so videoId at 1 binds to 2 and lastPlayUrl at
        // 7 binds to 8. A null id stays NULL, and SQLite assigns the next key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String viewTime = entity.getViewTime();
        if (viewTime != null) {
            stmt.bindString(5, viewTime);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
        // lastViewJi is a primitive int, bound every time between the nullable userId and
        // lastPlayUrl.
        stmt.bindLong(7, entity.getLastViewJi());

        String lastPlayUrl = entity.getLastPlayUrl();
        if (lastPlayUrl != null) {
            stmt.bindString(8, lastPlayUrl);
        }
        // The last three values are primitives bound on each call, with lastViewTime and totalTime
        // bound as longs.
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getLastViewTime());
        stmt.bindLong(11, entity.getTotalTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryMovie entity) {
        // Makes the same bindings for a raw SQLiteStatement, so both overloads must change
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String viewTime = entity.getViewTime();
        if (viewTime != null) {
            stmt.bindString(5, viewTime);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
        stmt.bindLong(7, entity.getLastViewJi());

        String lastPlayUrl = entity.getLastPlayUrl();
        if (lastPlayUrl != null) {
            stmt.bindString(8, lastPlayUrl);
        }
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getLastViewTime());
        stmt.bindLong(11, entity.getTotalTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row, and a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryMovie readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the entity's all-fields constructor must keep that
        // order. With offset 2, for example, title is read from column 4 and totalTime from column
        // 12.
        HistoryMovie entity = new HistoryMovie( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // viewTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
            cursor.getInt(offset + 6), // lastViewJi
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastPlayUrl
            cursor.getInt(offset + 8), // source
            cursor.getLong(offset + 9), // lastViewTime
            cursor.getLong(offset + 10) // totalTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryMovie entity, int offset) {
        // Refreshes an existing entity by overwriting each field, id included, in column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setViewTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The int and long columns skip the null check because they are NOT NULL.
        entity.setLastViewJi(cursor.getInt(offset + 6));
        entity.setLastPlayUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSource(cursor.getInt(offset + 8));
        entity.setLastViewTime(cursor.getLong(offset + 9));
        entity.setTotalTime(cursor.getLong(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(HistoryMovie entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so the insert's rowid is the key, and it is written back
        // to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryMovie entity) {
        // Tolerates a null entity, unlike hasKey below, which needs a non-null one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryMovie entity) {
        // True once the entity has a key, which greenDAO uses to tell a stored entity from a new
        // one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh these entities through the setters used in readEntity.
        return true;
    }

}
