/*
 * Tests the watch history screen against a freshly cleared local store. Saved movies are grouped
 * under day labels, and rows either open the detail screen or delete themselves. A separate test
 * checks that logging in stamps logged-out history with the user id. rows reads the RecyclerView's
 * laid-out children once layout settles, giving a label row's label or a movie row's title|episode
 * text.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.model.MovieService;
import com.garvevia.tv.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        DownloadListActivityTest.freshStore();
    }

    /**
     * Every test movie has last episode index 2, which the screen shows one-based as 看到第3集.
     */
    private static HistoryMovie movie(String videoId, String viewTime) {
        HistoryMovie m = new HistoryMovie();
        m.setVideoId(videoId);
        m.setTitle("片" + videoId);
        // Same yyyy-MM-dd HH:mm:ss text as in the test below; today's time falls under 今天 and the
        // 2020 date under 更早.
        m.setViewTime(viewTime);
        m.setLastViewJi(2);
        return m;
    }

    /** Label or title of each shown row, "|" then the episode text for movie rows. */
    private static List<String> rows(RecyclerView rv) {
        // Waits until no layout is pending, so the children match the adapter's current items.
        TestServer.waitFor(() -> !rv.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Label rows are told apart by their visible label view; movie rows keep that view
            // hidden.
            boolean label = row.findViewById(R.id.tv_history_label).getVisibility() == View.VISIBLE;
            rows.add(label ? text(row, R.id.tv_history_label) : text(row, R.id.tv_history_title) + "|" + text(row, R.id.tv_history_ji));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mineRowOpensGroupedHistoryThatOpensDetailAndDeletes() {
        // A current time and an old date put the two movies under different labels.
        MovieService.getInstance().saveMovie(movie("11", DateUtil.getFormatTime(new Date())));
        MovieService.getInstance().saveMovie(movie("12", "2020-01-01 10:00:00"));
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.tv_mine_watch_history).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        RecyclerView rv = history.findViewById(R.id.rv_history);
        // Four children: two labels and two movies, newest group first.
        assertEquals("[今天, 片11|看到第3集, 更早, 片12|看到第3集]", rows(rv).toString());

        rv.getChildAt(1).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals("com.garvevia.tv.activity.VideoDetailActivity", detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("videoId"));
        // Child 0 is the 今天 label row, whose click starts no activity.
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());

        // Deleting the only older movie also removes its 更早 label.
        rv.getChildAt(3).findViewById(R.id.tv_history_delete).performClick();
        assertEquals("[今天, 片11|看到第3集]", rows(rv).toString());
        // The remaining movie is now child 1, and deleting it empties the list and shows the empty
        // hint.
        rv.getChildAt(1).findViewById(R.id.tv_history_delete).performClick();
        assertEquals("[]", rows(rv).toString());
        assertTrue(history.findViewById(R.id.tv_history_empty).isShown());
    }

    @Test
    public void loginGivesLoggedOutHistoryTheUserId() {
        // Saved while logged out, with no view time.
        MovieService.getInstance().saveMovie(movie("11", null));
        User user = TestServer.login("13800000009");
        // After login, the earlier history carries the new user's id as a string.
        assertEquals(String.valueOf(user.getId()), MovieService.getInstance().getMovie("11").getUserId());
    }
}
