/*
 * Tests of the download store on a fresh database per test. Videos are keyed by id and episodes by
 * video id and index. Lookups return null or an empty list when nothing matches, and progress
 * written through updateDownloadMovieState survives clearing the session cache.
 */
package com.garvevia.tv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadMovieServiceTest {

    private DownloadMovieService service;

    @Before
    public void setUp() throws Exception {
        // Nulls both singletons so getInstance builds a new database session for this test.
        MovieServiceTest.clear(DBManager.class, "instance");
        MovieServiceTest.clear(DownloadMovieService.class, "downloadMovieService");
        service = DownloadMovieService.getInstance();
    }

    private static DownloadMoviePlay play(long videoId, int jishu) {
        String file = "/data/dl/" + videoId + "/" + jishu + ".m3u8";
        // File path /data/dl/<id>/<index>.m3u8 and a name one above the index, e.g. play(12, 3) is
        // named 4.
        return new DownloadMoviePlay(null, videoId, jishu, String.valueOf(jishu + 1), "t", "http://x", file, 0, 0, 0, 0, 0);
    }

    @Test
    public void keepsVideoAndReplacesItBySameId() {
        service.saveDownloadMovie(new DownloadMovie(null, 12, "old", null, null, null, null, null, null, null, null, null, null));
        // The second save with id 12 replaces the first, so the count stays 1.
        service.saveDownloadMovie(new DownloadMovie(null, 12, "new", "img", "A", null, null, null, null, null, null, null, "[]"));
        DownloadMovie stored = service.getDownloadMovieInfo("12");
        assertEquals("new", stored.getTitle());
        assertEquals("A", stored.getActor());
        assertEquals("[]", stored.getPlayJson());
        assertEquals(1, DBManager.getInstance().getDaoSession().getDownloadMovieDao().count());
        assertNull(service.getDownloadMovieInfo("13"));
        // A non-numeric id gives null rather than an error.
        assertNull(service.getDownloadMovieInfo("abc"));
    }

    @Test
    public void episodesComeBackOrderedByJishuAndNeverNull() {
        service.saveDownloadMoviePlay(play(12, 3));
        service.saveDownloadMoviePlay(play(12, 0));
        service.saveDownloadMoviePlay(play(12, 1));
        service.saveDownloadMoviePlay(play(99, 0));
        // Saving (12, 1) again must not add a row, or the result would read 0113 instead of 013.
        service.saveDownloadMoviePlay(play(12, 1));
        StringBuilder jishus = new StringBuilder();
        for (DownloadMoviePlay p : service.getDownloadMoviePlays("12")) {
            jishus.append(p.getJishu());
        }
        // Sorted by index although saved as 3, 0, 1; video 99's row is filtered out.
        assertEquals("013", jishus.toString());
        assertTrue(service.getDownloadMoviePlays("13").isEmpty());
        // The string null matches no video and yields an empty list, not null.
        assertTrue(service.getDownloadMoviePlays("null").isEmpty());
    }

    @Test
    public void getsOneEpisodeAndUpdatesItsProgress() {
        service.saveDownloadMoviePlay(play(12, 0));
        service.saveDownloadMoviePlay(play(12, 1));
        DownloadMoviePlay episode = service.getDownloadMoviePlay(12, 1);
        assertEquals("/data/dl/12/1.m3u8", episode.getFilePath());
        assertNull(service.getDownloadMoviePlay(12, 2));
        episode.setLastViewTime(45000);
        episode.setVideoTotalTime(180000);
        episode.setLastViewProgress(25);
        episode.setState(1);
        service.updateDownloadMovieState(episode);
        // read the row back from the database, not from greenDAO's identity cache
        DBManager.getInstance().getDaoSession().clear();
        DownloadMoviePlay stored = service.getDownloadMoviePlay(12, 1);
        assertEquals(45000, stored.getLastViewTime());
        assertEquals(180000, stored.getVideoTotalTime());
        assertEquals(25, stored.getLastViewProgress());
        assertEquals(1, stored.getState());
    }
}
