/*
 * Maps DownloadMovie objects to DOWNLOAD_MOVIE rows and back for greenDAO. createTable defines
 * thirteen columns, the bindValues pair writes an entity into an insert or update statement, and
 * readKey and readEntity rebuild values from a cursor. Every method relies on one fixed column
 * order, from _id at 0 to PLAY_JSON at 12, so Properties, the CREATE statement, the binding and
 * the reading must change together.
 */
package com.garvevia.tv.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvevia.tv.model.DownloadMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_MOVIE", in greenDAO's generated form.
 */
public class DownloadMovieDao extends AbstractDao<DownloadMovie, Long> {

    public static final String TABLENAME = "DOWNLOAD_MOVIE";

    /**
     * Properties of entity DownloadMovie.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, and the one marked true is the
         * primary key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * VideoId is a primitive long, so it can't be null in the entity, which matches the NOT
         * NULL column.
         */
        public final static Property VideoId = new Property(1, long.class, "videoId", false, "VIDEO_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Actor = new Property(4, String.class, "actor", false, "ACTOR");
        public final static Property Area = new Property(5, String.class, "area", false, "AREA");
        public final static Property Year = new Property(6, String.class, "year", false, "YEAR");
        public final static Property Director = new Property(7, String.class, "director", false, "DIRECTOR");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Introduction = new Property(9, String.class, "introduction", false, "INTRODUCTION");
        public final static Property Category = new Property(10, String.class, "category", false, "CATEGORY");
        public final static Property UpdateText = new Property(11, String.class, "updateText", false, "UPDATE_TEXT");
        public final static Property PlayJson = new Property(12, String.class, "playJson", false, "PLAY_JSON");
    }


    /**
     * Builds a DAO without a session; DaoSession uses the session-taking constructor below.
     */
    public DownloadMovieDao(DaoConfig config) {
        super(config);
    }

    public DownloadMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this gives CREATE TABLE IF NOT EXISTS, so a second call on the
        // same database is skipped rather than failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. VIDEO_ID is UNIQUE, so at
        // most one row per videoId can exist, and a plain insert of a second row with the same
        // videoId fails.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_MOVIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" INTEGER NOT NULL UNIQUE ," + // 1: videoId
                "\"TITLE\" TEXT," + // 2: title
                "\"IMG_URL\" TEXT," + // 3: imgUrl
                "\"ACTOR\" TEXT," + // 4: actor
                "\"AREA\" TEXT," + // 5: area
                "\"YEAR\" TEXT," + // 6: year
                "\"DIRECTOR\" TEXT," + // 7: director
                "\"TYPE\" TEXT," + // 8: type
                "\"INTRODUCTION\" TEXT," + // 9: introduction
                "\"CATEGORY\" TEXT," + // 10: category
                "\"UPDATE_TEXT\" TEXT," + // 11: updateText
                "\"PLAY_JSON\" TEXT);"); // 12: playJson
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadMovie entity) {
        // Clearing first matters if the statement is reused. A null field below is left unbound,
        // and without this step it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        // Bind positions are one-based, one more than the column ordinal: id at ordinal 0 goes to
        // position 1, and title at 2 goes to position 3. An entity with no id leaves position 1
        // NULL, so SQLite assigns the next key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // videoId is a primitive, so it is bound on every call with no null check.
        stmt.bindLong(2, entity.getVideoId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(5, actor);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(6, area);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(7, year);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(8, director);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(10, introduction);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(11, category);
        }

        String updateText = entity.getUpdateText();
        if (updateText != null) {
            stmt.bindString(12, updateText);
        }

        String playJson = entity.getPlayJson();
        if (playJson != null) {
            stmt.bindString(13, playJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadMovie entity) {
        // Makes the same bindings as the DatabaseStatement version above, but for a raw
        // SQLiteStatement, and the two must bind identical positions.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(5, actor);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(6, area);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(7, year);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(8, director);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(10, introduction);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(11, category);
        }

        String updateText = entity.getUpdateText();
        if (updateText != null) {
            stmt.bindString(12, updateText);
        }

        String playJson = entity.getPlayJson();
        if (playJson != null) {
            stmt.bindString(13, playJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so with offset 3 the id
        // is read from column 3. A NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadMovie readEntity(Cursor cursor, int offset) {
        // Constructor arguments go in column order, so the entity's all-fields constructor must
        // keep this parameter order. Nullable text columns become null, not an empty string.
        DownloadMovie entity = new DownloadMovie( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // area
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // year
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // director
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // introduction
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // category
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateText
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // playJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadMovie entity, int offset) {
        // Refills an existing entity in place from the cursor, in the same column order as the
        // constructor path. Every field is overwritten, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // videoId is read without a null check because the column is NOT NULL.
        entity.setVideoId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArea(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setYear(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDirector(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIntroduction(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCategory(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateText(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPlayJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(DownloadMovie entity, long rowId) {
        // After an insert the new rowid equals _id, since _id is the INTEGER PRIMARY KEY. Writing
        // it back lets later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadMovie entity) {
        // Returns null for a null entity instead of failing; hasKey below needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadMovie entity) {
        // True means the entity already has a row key, which greenDAO uses to tell a stored entity
        // from a new one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type, which the
        // setter-based readEntity above supports.
        return true;
    }

}
