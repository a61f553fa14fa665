package com.garvevia.tv.model;

import android.text.TextUtils;

import com.garvevia.tv.dao.DownloadMovieDao;
import com.garvevia.tv.dao.DownloadMoviePlayDao;
import com.garvevia.tv.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Access point for the download store: one DownloadMovie per video and one DownloadMoviePlay per
 * downloaded episode, in the same database as the watch history. One shared instance is kept.
 */
public class DownloadMovieService {

    private static DownloadMovieService downloadMovieService;

    private DownloadMovieDao movieDao;

    private DownloadMoviePlayDao playDao;

    private DownloadMovieService() {
        movieDao = DBManager.getInstance().getDaoSession().getDownloadMovieDao();
        playDao = DBManager.getInstance().getDaoSession().getDownloadMoviePlayDao();
    }

    public synchronized static DownloadMovieService getInstance() {
        if (downloadMovieService == null) {
            downloadMovieService = new DownloadMovieService();
        }
        return downloadMovieService;
    }

    /**
     * The stored details of the video, or null when the id is empty, not a number or not stored.
     */
    public DownloadMovie getDownloadMovieInfo(String videoId) {
        Long id = parseVideoId(videoId);
        if (id == null) {
            return null;
        }
        return movieDao.queryBuilder().where(DownloadMovieDao.Properties.VideoId.eq(id)).build().forCurrentThread().unique();
    }

    /**
     * Every stored episode of the video, ordered by jishu. Never null: an unknown or unreadable id
     * gives an empty list.
     */
    public List<DownloadMoviePlay> getDownloadMoviePlays(String videoId) {
        Long id = parseVideoId(videoId);
        if (id == null) {
            return new ArrayList<>();
        }
        return playDao.queryBuilder().where(DownloadMoviePlayDao.Properties.VideoId.eq(id)).orderAsc(DownloadMoviePlayDao.Properties.Jishu).build().forCurrentThread().list();
    }

    /**
     * Every stored episode of every video, for the downloads list: by video, then by jishu.
     */
    public List<DownloadMoviePlay> getAllDownloadMoviePlays() {
        return playDao.queryBuilder().orderAsc(DownloadMoviePlayDao.Properties.VideoId, DownloadMoviePlayDao.Properties.Jishu).build().forCurrentThread().list();
    }

    /**
     * One stored episode, or null. videoId and jishu are unique together, so there is at most one.
     */
    public DownloadMoviePlay getDownloadMoviePlay(long videoId, int jishu) {
        return playDao.queryBuilder().where(DownloadMoviePlayDao.Properties.VideoId.eq(videoId), DownloadMoviePlayDao.Properties.Jishu.eq(jishu)).build().forCurrentThread().unique();
    }

    /**
     * Writes back an episode read from the store (progress, duration, state). An episode that was
     * never stored has no id and is left alone, and one deleted meanwhile stays deleted.
     */
    public synchronized void updateDownloadMovieState(DownloadMoviePlay play) {
        if (play == null || play.getId() == null) {
            return;
        }
        playDao.update(play);
    }

    /**
     * Stores the video's details, replacing the row already kept for the same video id.
     */
    public synchronized void saveDownloadMovie(DownloadMovie movie) {
        if (movie == null) {
            return;
        }
        DownloadMovie stored = movieDao.queryBuilder().where(DownloadMovieDao.Properties.VideoId.eq(movie.getVideoId())).build().forCurrentThread().unique();
        movie.setId(stored != null ? stored.getId() : null);
        movieDao.save(movie);
    }

    /**
     * Stores one episode, replacing the row already kept for the same video id and jishu.
     */
    public synchronized void saveDownloadMoviePlay(DownloadMoviePlay play) {
        if (play == null) {
            return;
        }
        DownloadMoviePlay stored = getDownloadMoviePlay(play.getVideoId(), play.getJishu());
        play.setId(stored != null ? stored.getId() : null);
        playDao.save(play);
    }

    private Long parseVideoId(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        try {
            return Long.parseLong(videoId.trim());
        } catch (NumberFormatException e) {
            MyLog.d("TEST---download videoId not a number:" + videoId);
            return null;
        }
    }
}
