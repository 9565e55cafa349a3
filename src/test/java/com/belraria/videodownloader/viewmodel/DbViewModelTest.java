/*
 * Exercises DbViewModel's video-history and settings queries against the real xUtils database
 * under Robolectric. Before each test, open() initialises xUtils with the application, opens the
 * database through DbHelper and empties td_video_history. row() then saves rows whose create_time
 * grows with i, which makes the newest-first order predictable. The tests cover paging,
 * download-state updates and their formatted values, deletion, cursor leaks while settings are
 * written, and rows holding several media items.
 */
package com.belraria.videodownloader.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.xutils.x;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbViewModelTest {
    /**
     * sharedInstance is one object across tests, so the delete in open() is what keeps one test's
     * rows out of the next.
     */
    private final DbViewModel db = DbViewModel.sharedInstance();

    @Before
    public void open() {
        x.Ext.init(RuntimeEnvironment.getApplication());
        DbHelper.initDb();
        db.execNonQuery("delete from td_video_history");
    }

    private VideoHistoryModel row(int i, String videoUrl, String path) {
        VideoHistoryModel m = new VideoHistoryModel();
        m.history_id = "id" + i;
        // i=50 gives 00:00:50 and i=75 would give 00:01:15; zero padding keeps text order the same
        // as time order.
        m.create_time = String.format("2024-01-01 00:%02d:%02d", i / 60, i % 60);
        m.origin_url = "https://www.instagram.com/p/P" + i + "/embed/?x=1";
        m.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
        m.video_url = videoUrl;
        m.local_file_path = path;
        db.updateVideoHistory(m);
        return m;
    }

    @Test
    public void historyInsertPageUpdateDelete() {
        // This saves PAGE_SIZE + 1 rows, so exactly one spills onto page 2; the expected ids show
        // newest first, with page 2 holding only the oldest, id0.
        for (int i = 0; i <= BaseDbViewModel.PAGE_SIZE; i++) {
            row(i, "https://cdn/v" + i + ".mp4", "/d/v" + i + ".mp4");
        }
        List<VideoHistoryModel> page1 = db.arrayVideoHistorys(1);
        assertEquals(BaseDbViewModel.PAGE_SIZE, page1.size());
        assertEquals("id50", page1.get(0).history_id);
        assertEquals("id0", db.arrayVideoHistorys(2).get(0).history_id);
        // The stored origin_url is in embed form, yet the plain post link is expected to match.
        assertTrue(db.hasBeenDownloaded("https://www.instagram.com/p/P7/?x=1"));

        db.updateFinishDownload("id50");
        // 3145728 bytes is 3 × 1024 × 1024, hence 3.00 MB; 75 seconds is 1 min 15 s, hence 01:15.
        db.updateVideoSize("id50", 3145728);
        db.updateVideoTime("id50", 75);
        VideoHistoryModel last = db.queryLastestVideoHistory();
        assertEquals(1, last.is_download_finished);
        assertEquals("3.00 MB", last.getMbSizeDesc());
        assertEquals("01:15", last.getVideoTime());

        // 3L << 30 is 3221225472, above Integer.MAX_VALUE, so this checks the size survives a
        // round trip as a long; id49 is the second newest row.
        db.updateVideoSize("id49", 3L << 30); // a 3 GB file
        assertEquals(3L << 30, db.arrayVideoHistorys(1).get(1).size);

        db.delVideoHistory("id50");
        assertEquals("id49", db.queryLastestVideoHistory().history_id);
        assertNull(db.queryLocalVideoPath("id50"));
    }

    static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    /** Writing and reading a setting, and the single-value queries under them, leave no cursor open. */
    @Test
    public void settingsLeaveNoCursorOpen() {
        // Errors may already be recorded by earlier tests in the process, so only the change from
        // this baseline counts.
        long open = openCursors();
        db.updateSystemParam(DbViewModel.PN_AUTO_CHECKED_LAST_URL, "https://www.instagram.com/p/P1/");
        db.updateSystemParam(DbViewModel.PN_AUTO_CHECKED_LAST_URL, "https://www.instagram.com/p/P2/");
        assertEquals("https://www.instagram.com/p/P2/", db.getParamValue(DbViewModel.PN_AUTO_CHECKED_LAST_URL));
        assertEquals(open, openCursors());
    }

    @Test
    public void multiItemRowSurvivesReload() {
        // video_url holds a JSON list of two items with matching comma-separated paths; row 2 is
        // newer, so it comes first.
        row(1, "[{\"media_type\":\"mp4\",\"url\":\"u1\"},{\"media_type\":\"jpg\",\"url\":\"u2\"}]", "/d/a_0.mp4,/d/a_1.jpg");
        row(2, "https://cdn/v.mp4", "/d/v.mp4");
        List<VideoHistoryModel> rows = db.arrayVideoHistorys(1);
        VideoHistoryModel single = rows.get(0), multi = rows.get(1);
        assertFalse(single.isMulitiplyMedia());
        assertEquals(1, single.getMediaCount());
        assertEquals(VideoHistoryModel.MEDIA_TYPE_MP4, single.getMediaType());
        assertTrue(multi.isMulitiplyMedia());
        assertEquals(2, multi.getMediaCount());
        assertEquals(VideoHistoryModel.MEDIA_TYPE_MUTIPLY, multi.getMediaType());
    }
}
