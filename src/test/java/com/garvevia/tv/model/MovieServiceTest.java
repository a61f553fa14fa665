/*
 * Tests of the viewing-history store, each on an empty table because setUp nulls the database and
 * service singletons. They cover how saveMovie merges into an existing row with and without a
 * stored token, which row getMovie picks, newest-first listing and its limit, grouping into today,
 * seven days and earlier behind header rows, filling missing user ids, and deletion.
 */
package com.garvevia.tv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieServiceTest {

    private MovieService service;

    @Before
    public void setUp() throws Exception {
        // A fresh database for every test: the singletons would keep the previous test's session.
        clear(DBManager.class, "instance");
        clear(MovieService.class, "movieService");
        service = MovieService.getInstance();
    }

    /**
     * The null target is allowed because the field is static.
     */
    static void clear(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static HistoryMovie movie(String videoId, String viewTime, long position, String userId) {
        HistoryMovie m = new HistoryMovie();
        m.setVideoId(videoId);
        m.setTitle("title" + videoId);
        m.setViewTime(viewTime);
        m.setLastViewTime(position);
        m.setUserId(userId);
        return m;
    }

    private static HistoryMovie movie(String videoId, String viewTime) {
        return movie(videoId, viewTime, 0, null);
    }

    /** Midnight at the start of the day `days` from today, plus `seconds`. */
    private static String midnight(int days, int seconds) {
        Calendar c = Calendar.getInstance();
        // Truncates to 00:00:00 today before the offsets apply, e.g. midnight(0, -1) is 23:59:59
        // yesterday.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.add(Calendar.DATE, days);
        c.add(Calendar.SECOND, seconds);
        return DateUtil.getFormatTime(c.getTime());
    }

    @Test
    public void saveUpdatesTheRowKeepingZeroPositionAndUserIdWhileLoggedOut() {
        HistoryMovie first = movie("1", "2020-01-01 10:00:00", 5000, "u1");
        first.setTotalTime(60000);
        service.saveMovie(first);
        // Null viewTime, zero position, another user: the merge keeps 5000 ms, the 60000 total and
        // u1, takes the new play URL and stamps the current time.
        HistoryMovie next = movie("1", null, 0, "other");
        next.setLastPlayUrl("http://x/3.m3u8");
        service.saveMovie(next);
        // A row with an empty id and a null movie are both ignored, leaving one row.
        service.saveMovie(movie("", "2020-01-01 10:00:00"));
        service.saveMovie(null);

        HistoryMovie stored = service.getMovie("1");
        assertEquals(1, service.getAllMovies().size());
        assertEquals("http://x/3.m3u8", stored.getLastPlayUrl());
        assertEquals(5000, stored.getLastViewTime());
        assertEquals(60000, stored.getTotalTime());
        assertEquals("u1", stored.getUserId());
        // Only the date part is compared, since the stamp is the save time.
        assertEquals(DateUtil.getFormatTime(new Date()).substring(0, 10), stored.getViewTime().substring(0, 10));
    }

    @Test
    public void saveSetsUserIdAndPositionWhileLoggedIn() {
        service.saveMovie(movie("1", "2020-01-01 10:00:00"));
        // With a token and user id stored, the save takes user id 42 and the new 7000 ms position.
        AppInfoSPManager.getInstance().setUsertoken("token");
        AppInfoSPManager.getInstance().setUserId("42");
        service.saveMovie(movie("1", null, 7000, null));

        assertEquals("42", service.getMovie("1").getUserId());
        assertEquals(7000, service.getMovie("1").getLastViewTime());
    }

    @Test
    public void getMovieReturnsNewestRowOrNull() {
        // two rows for one id can only come from outside saveMovie
        DBManager.getInstance().getDaoSession().getHistoryMovieDao().insertInTx(
                movie("1", "2020-01-01 10:00:00"), movie("1", "2021-01-01 10:00:00"));
        // Of two rows for one id, the newer viewTime wins.
        assertEquals("2021-01-01 10:00:00", service.getMovie("1").getViewTime());
        assertNull(service.getMovie("2"));
        assertNull(service.getMovie(""));
    }

    @Test
    public void getAllMoviesByTimeGroupsAtTodayAndSevenDaysAgoMidnight() {
        // Boundaries: today's midnight itself is today, one second earlier is within seven days,
        // as is midnight seven days ago, and one second before that is earlier.
        service.saveMovie(movie("today0", midnight(0, 0)));
        service.saveMovie(movie("today1", midnight(0, 60)));
        service.saveMovie(movie("week0", midnight(0, -1)));
        service.saveMovie(movie("week1", midnight(-7, 0)));
        service.saveMovie(movie("early", midnight(-7, -1)));
        // Each group starts with a type 1 header row and lists newest first, so today1 precedes
        // today0.
        assertEquals("[今天, today1, today0, 七天内, week0, week1, 更早, early]", rows(service.getAllMoviesByTime()));

        service.deleteMovies(service.getMovie("week0"));
        service.deleteMovies(service.getMovie("week1"));
        // With the seven-day group emptied, its header is gone too.
        assertEquals("[今天, today1, today0, 更早, early]", rows(service.getAllMoviesByTime()));
    }

    private static String rows(List<HistoryMovie> list) {
        List<String> rows = new ArrayList<>();
        for (HistoryMovie m : list) {
            rows.add(m.getType() == 1 ? m.getLabel() : m.getVideoId());
        }
        return rows.toString();
    }

    @Test
    public void getAllMoviesAndLimitAreNewestFirst() {
        service.saveMovie(movie("a", "2020-01-01 10:00:00"));
        service.saveMovie(movie("b", "2020-03-01 10:00:00"));
        service.saveMovie(movie("c", "2020-02-01 10:00:00"));

        // Sorted by viewTime descending, not by save order.
        assertEquals("[b, c, a]", rows(service.getAllMovies()));
        assertEquals("[b, c]", rows(service.getAllMoviesLimit(2)));
    }

    @Test
    public void updateMoviesFillsOnlyMissingUserIds() {
        service.saveMovie(movie("a", "2020-01-01 10:00:00", 0, "7"));
        service.saveMovie(movie("b", "2020-01-01 10:00:00"));
        AppInfoSPManager.getInstance().setUserId("42");

        // Fills 42 only where userId is null; the row owned by 7 keeps it.
        service.updateMovies();
        assertEquals("7", service.getMovie("a").getUserId());
        assertEquals("42", service.getMovie("b").getUserId());
    }

    @Test
    public void deleteMoviesRemovesTheRowGetVideoByIdFinds() {
        service.saveMovie(movie("a", "2020-01-01 10:00:00"));
        service.saveMovie(movie("b", "2020-01-01 10:00:00"));

        // The row getVideoById returns is what deleteMovies removes; b is untouched.
        service.deleteMovies(service.getVideoById("a"));
        assertNull(service.getVideoById("a"));
        assertEquals("titleb", service.getVideoById("b").getTitle());
    }
}
