/*
 * Exercises TotoActivity's list of stored YouTube playlist rows and the provider queries behind
 * it. Rows are stored in one of two ways: by running SyncIntentService on the intent the activity
 * starts when refreshed, or by passing hand-built playlistItems JSON through
 * TmdbJsonParser.youtubeTrailerValues and bulkInsert. Queries go to totoUri with a path made of
 * the type followed by three numbers. The adapter is checked against those same queries, including
 * the page it loads when scrolled to its last row.
 */
package cg.stevendende.noorfilm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.data.MovieContract.TotoColumns;
import cg.stevendende.noorfilm.sy.SyncIntentService;

/** TotoActivity over the toto table, and the provider's paging rule it lists by. */
@RunWith(RobolectricTestRunner.class)
public class TotoActivityTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /** Stores a playlist as the sync does: playlistItems JSON through the parser into the provider. */
    private void storePlaylist(String type, String prefix, int count) throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Item i gets title prefix+i, video id prefix+"vid"+i and a publish day cycling
            // through 1..28; for example, i = 29 gives day 02. Every item after the first is
            // preceded by a comma.
            items.append(i == 0 ? "" : ",").append("{\"snippet\":{\"title\":\"").append(prefix).append(i)
                    .append("\",\"publishedAt\":\"2020-03-").append(String.format("%02d", i % 28 + 1))
                    .append("T10:00:00Z\",\"resourceId\":{\"videoId\":\"").append(prefix).append("vid").append(i)
                    .append("\"}}}");
        }
        cr.bulkInsert(TotoColumns.totoUri,
                TmdbJsonParser.youtubeTrailerValues(new JSONObject("{\"items\":[" + items + "]}"), type));
        // Notifies without sync-to-network, so registered observers of totoUri reread the table.
        cr.notifyChange(TotoColumns.totoUri, null, false);
    }

    /**
     * Drains the main looper after setup so the first query result reaches the adapter before any
     * assertion.
     */
    private TotoActivity start(Intent intent) {
        TotoActivity activity = Robolectric.buildActivity(TotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The position must have a laid-out view holder, or findViewHolderForAdapterPosition returns
     * null.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts what the first-page path returns for a type; the paging test shows this is at most 25
     * rows.
     */
    private int rows(String type) {
        Cursor c = cr.query(TotoColumns.totoUri.buildUpon().appendEncodedPath(type + "/1/0/0").build(),
                TotoColumns.totoProjection, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void refreshFetchesThePlaylistNewestFirstThenOpensAndShares() throws Exception {
        // The video notification's extra picks the playlist.
        TotoActivity activity = start(new Intent(ctx, TotoActivity.class)
                .putExtra("cg.exampledev.noorfilm.collection.toto", "french"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.toto_list);
        assertEquals(0, list.getAdapter().getItemCount());

        // The listener is read from the private mListener field by reflection and called directly,
        // in place of a swipe gesture.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.toto_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("cg.stevendende.noorfilm.totoupdate", service.getAction());
        // The host runs the service it started; the list follows the stored rows.
        Robolectric.buildIntentService(SyncIntentService.class, service).create().handleIntent();
        // Waits until both playlists have rows and the adapter holds exactly the french page,
        // which shows that the extra chose french.
        Fresh.until(() -> rows("english") > 0 && rows("french") > 0 && list.getAdapter().getItemCount() == rows("french"));
        // The parser stores the playlist's items last to first, so its first item is the newest row.
        assertEquals("Le Verger de verre - Bande-annonce", text(list, 0, R.id.videoTitle));
        // The view with the language id is asserted to hold the publish date as month, day and
        // year.
        assertEquals("Aug 12 2021", text(list, 0, R.id.language));
        assertEquals("Lunes de papier - Bande-annonce", text(list, 1, R.id.videoTitle));
        ImageView thumbnail = (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnailImg);
        Fresh.until(() -> thumbnail.getDrawable() != null);

        // A row click opens that row's video through ACTION_VIEW on a vnd.youtube: URI.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("vnd.youtube:PpMn0nsFr01"), open.getData());

        // The share button is separate from the row click: it wraps an ACTION_SEND, whose text
        // holds the video's web URL, in a chooser.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.youtube_base_url) + "PpMn0nsFr01"));
    }

    private long[] ids(String path) {
        Cursor c = cr.query(TotoColumns.totoUri.buildUpon().appendEncodedPath(path).build(),
                TotoColumns.totoProjection, null, null, null);
        long[] ids = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) ids[i] = c.getLong(0);
        c.close();
        return ids;
    }

    @Test
    public void pagesHold25RowsOfTheTypeNewestFirstAndTheListLoadsTheNextAtItsEnd() throws Exception {
        // Insert order fixes the ids. Each playlist is stored last item first, so within a batch
        // the last item gets the lowest id.
        storePlaylist("english", "a", 20);
        storePlaylist("french", "f", 2);
        storePlaylist("english", "b", 10);
        // english ids: 1..20 and 23..32; french: 21, 22.
        long[] first = ids("english/1/0/0");
        // The first english page holds ids 32 down to 23 (10 rows), then 20 down to 6 (15 rows),
        // skipping the french 21 and 22.
        assertEquals(25, first.length);
        assertEquals(32, first[0]);
        assertEquals(6, first[24]);
        // With 6 in the third place, the page continues below id 6: ids 5 to 1, five rows.
        long[] next = ids("english/1/6/0");
        assertEquals(5, next.length);
        assertEquals(5, next[0]);
        // With 0 in the second place and 30 in the last, only the two english ids above 30 come
        // back, 32 first.
        long[] newer = ids("english/0/0/30");
        assertEquals(2, newer.length);
        assertEquals(32, newer[0]);
        // No id lies below 1, so this page is empty.
        assertEquals(0, ids("english/1/1/0").length);

        // Without the notification's extra (as MainActivity's menu opens it) the english playlist shows.
        TotoActivity activity = start(new Intent(ctx, TotoActivity.class));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.toto_list);
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolling to the 25th row, the last one loaded, makes the list fetch the next page of
        // five. Scrolling again to the end finds nothing more, so the count stays 30.
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, list.getAdapter().getItemCount());
        list.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, list.getAdapter().getItemCount());
        // Position 29 is id 1, the first row inserted; because the first batch was stored last to
        // first, that row holds a19.
        assertEquals("a19", text(list, 29, R.id.videoTitle));
    }
}
