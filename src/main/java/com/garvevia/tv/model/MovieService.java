/*
 * Keeps a watch history in a local greenDAO table, one record per video, and offers it to the rest
 * of the app through a single lazily created instance. The first getInstance call binds the
 * application context and the DAO, so every other method depends on that call having run.
 * saveMovie updates the stored rows for a video or inserts a new one. The read methods return the
 * newest views first, either as one list or split into today, the last seven days and earlier.
 * updateMovies and deleteMovies handle account ownership and removal of entries.
 */
package com.garvevia.tv.model;

import android.content.Context;
import android.text.TextUtils;

import com.garvevia.tv.App;
import com.garvevia.tv.dao.HistoryMovieDao;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.DateUtil;
import com.garvevia.tv.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MovieService {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static MovieService movieService;

    private Context context;

    /**
     * Set only by init, so calling any query before getInstance has run would throw a
     * NullPointerException.
     */
    private HistoryMovieDao movieDao;

    private MovieService() {
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances or call init
     * twice.
     */
    public synchronized static MovieService getInstance() {
        if (movieService == null) {
            movieService = new MovieService();
            movieService.init(App.getContext());
        }
        return movieService;
    }

    public void init(Context context) {
        this.context = context;
        movieDao = DBManager.getInstance().getDaoSession().getHistoryMovieDao();
    }

    /**
     * Returns null for a null or empty id. When several rows share the id, the descending ViewTime
     * order makes index 0 the most recently viewed one.
     */
    public HistoryMovie getMovie(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        List<HistoryMovie> queryList = movieDao.queryBuilder().where(HistoryMovieDao.Properties.VideoId.eq(videoId)).orderDesc(HistoryMovieDao.Properties.ViewTime).build().forCurrentThread().list();
        if (queryList != null && queryList.size() > 0) {
            HistoryMovie movie = queryList.get(0);
            if (movie != null) {
                MyLog.d("TEST---getMovie videoid:" + queryList.size());
                MyLog.d("TEST---getMovie url:" + movie.getLastPlayUrl());
                MyLog.d("TEST---getMovie time:" + movie.getLastViewJi());
            }
            return movie;
        }
        return null;
    }

    /**
     * Synchronized so that the check-then-update-or-insert sequence for one video id cannot
     * interleave with another save on this instance.
     */
    public synchronized void saveMovie(HistoryMovie movie) {
        if (movie == null) {
            return;
        }

        String videoId = movie.getVideoId();
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        List<HistoryMovie> queryList = movieDao.queryBuilder().where(HistoryMovieDao.Properties.VideoId.eq(videoId)).build().forCurrentThread().list();
        if (queryList != null && queryList.size() > 0) {
            // Every existing row for the id is overwritten, so duplicate rows all receive the same
            // data and a fresh ViewTime.
            for (HistoryMovie queryMovie : queryList) {
                MyLog.d("TEST---saveMovie queryMovie:" + queryMovie);
                if (queryMovie != null) {
                    queryMovie.setImgUrl(movie.getImgUrl());
                    queryMovie.setTitle(movie.getTitle());
                    queryMovie.setViewTime(DateUtil.getFormatTime(new Date()));
                    queryMovie.setLastViewJi(movie.getLastViewJi());
                    queryMovie.setLastPlayUrl(movie.getLastPlayUrl());
                    // A playback position or duration of 0 or less is treated as unknown and keeps
                    // the stored value rather than resetting it.
                    if (movie.getLastViewTime() > 0)
                        queryMovie.setLastViewTime(movie.getLastViewTime());
                    if (movie.getTotalTime() > 0)
                        queryMovie.setTotalTime(movie.getTotalTime());
                    queryMovie.setSource(movie.getSource());
                    // The user id is stamped only while logged in, so rows saved when logged out
                    // keep whatever user id they had.
                    if (AppInfoSPManager.getInstance().isLogined()) {
                        queryMovie.setUserId(AppInfoSPManager.getInstance().getUserId());
                    }
                    MyLog.d("TEST---111111111111");
                    MyLog.d("TEST---saveMovie:" + movie.getLastViewTime());
                    movieDao.update(queryMovie);
                } else {
                    MyLog.d("TEST---222222222222");
                    MyLog.d("TEST---saveMovie getImgUrl:" + movie.getImgUrl());
                    MyLog.d("TEST---saveMovie getLastPlayUrl:" + movie.getLastPlayUrl());
                    MyLog.d("TEST---saveMovie getLastViewTime:" + movie.getLastViewTime());
                    movieDao.save(movie);
                }
            }
        } else {
            MyLog.d("TEST---33333333");
            movieDao.save(movie);
        }
    }

    /**
     * Splits history into three ranges using two cutoffs: midnight today and midnight seven days
     * ago. The ge and lt filters compare ViewTime as text, so the split only lines up when stored
     * times use the same yyyy-MM-dd HH:mm:ss layout.
     */
    public List<HistoryMovie> getAllMoviesByTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // substring(0, 10) keeps only the yyyy-MM-dd part, so a current time of 14:05:33 becomes
        // 00:00:00 of the same day.
        String day = dateFormat.format(calendar.getTime()).substring(0, 10) + " 00:00:00";
        MyLog.d("TEST----day:" + day);

        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -7);
        String sevenDay = dateFormat.format(calendar.getTime()).substring(0, 10) + " 00:00:00";
        MyLog.d("TEST----sevenDay:" + sevenDay);

        List<HistoryMovie> today_list = movieDao.queryBuilder()
                .where(HistoryMovieDao.Properties.VideoId.isNotNull(), HistoryMovieDao.Properties.ViewTime.ge(day))
                .orderDesc(HistoryMovieDao.Properties.ViewTime).limit(1000).build().forCurrentThread().list();

        // lt(day) together with ge(sevenDay) makes this range disjoint from the other two, so no
        // record appears twice.
        List<HistoryMovie> within_7_days_list = movieDao.queryBuilder()
                .where(HistoryMovieDao.Properties.VideoId.isNotNull(), HistoryMovieDao.Properties.ViewTime.lt(day), HistoryMovieDao.Properties.ViewTime.ge(sevenDay))
                .orderDesc(HistoryMovieDao.Properties.ViewTime).limit(1000).build().forCurrentThread().list();

        List<HistoryMovie> early_list = movieDao.queryBuilder()
                .where(HistoryMovieDao.Properties.VideoId.isNotNull(), HistoryMovieDao.Properties.ViewTime.lt(sevenDay))
                .orderDesc(HistoryMovieDao.Properties.ViewTime).limit(1000).build().forCurrentThread().list();

        List<HistoryMovie> list = new ArrayList<>();

        // Each non-empty group is preceded by a marker HistoryMovie carrying its label ("today",
        // "within seven days", "earlier"). Empty groups get no marker, and each group is capped at
        // 1000 rows.
        if (today_list != null && today_list.size() > 0) {
            list.add(new HistoryMovie("今天", 1));
            list.addAll(today_list);
        }

        if (within_7_days_list != null && within_7_days_list.size() > 0) {
            list.add(new HistoryMovie("七天内", 1));
            list.addAll(within_7_days_list);
        }

        if (early_list != null && early_list.size() > 0) {
            list.add(new HistoryMovie("更早", 1));
            list.addAll(early_list);
        }

        return list;
    }

    public List<HistoryMovie> getAllMovies() {
        return movieDao.queryBuilder().where(HistoryMovieDao.Properties.VideoId.isNotNull()).orderDesc(HistoryMovieDao.Properties.ViewTime).limit(1000).build().forCurrentThread().list();
    }

    public List<HistoryMovie> getAllMoviesLimit(int limit) {
        return movieDao.queryBuilder().where(HistoryMovieDao.Properties.VideoId.isNotNull()).orderDesc(HistoryMovieDao.Properties.ViewTime).limit(limit).build().forCurrentThread().list();
    }

    /**
     * Assigns the current user id from AppInfoSPManager to every row that has none, for example
     * after a login.
     */
    public void updateMovies() {
        List<HistoryMovie> list = movieDao.queryBuilder().where(HistoryMovieDao.Properties.UserId.isNull()).build().forCurrentThread().list();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (HistoryMovie movie : list) {
            if (movie != null && TextUtils.isEmpty(movie.getUserId())) {
                movie.setUserId(AppInfoSPManager.getInstance().getUserId());
                movieDao.update(movie);
            }
        }
    }

    /**
     * movie must not be null, because getTitle is called before any check. Rows without a video id
     * are left in place.
     */
    public void deleteMovies(HistoryMovie movie) {
        MyLog.d("TEST-----deleteMovies:" + movie.getTitle());
        if (!TextUtils.isEmpty(movie.getVideoId()))
            movieDao.delete(movie);
    }

    /**
     * greenDAO's unique() returns null when nothing matches and expects at most one matching row.
     */
    public HistoryMovie getVideoById(String videoId) {
        return movieDao.queryBuilder().where(HistoryMovieDao.Properties.VideoId.eq(videoId)).build().forCurrentThread().unique();
    }
}
