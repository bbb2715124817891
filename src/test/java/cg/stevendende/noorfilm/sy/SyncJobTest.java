/*
 * Runs the movie sync as Android's sync manager would and checks what it writes to the database
 * and which notifications it posts. Each test starts with Fresh.start and then opens a writable
 * database through MovieDbHelper. The helpers use it to count and insert rows with raw SQL,
 * without going through the provider. A test either binds PopMoviesSyncService and calls startSync
 * through its ISyncAdapter binder, calls MovieSyncAdapter.onPerformSync directly, or hands an
 * update intent to SyncIntentService. It then polls with Fresh.until, because results are stored
 * asynchronously.
 */
package cg.stevendende.noorfilm.sy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.ShadowSyncRequests;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieDbHelper;
import cg.stevendende.noorfilm.ui.TotoActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/** The sync job and its notifications, against the stand-in, as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        // The database is opened only after Fresh.start has run, so the helpers work on the state
        // that start leaves.
        db = new MovieDbHelper(app).getWritableDatabase();
    }

    private SQLiteDatabase db;

    /**
     * Expects the query's first column on the first row to be an integer such as a count;
     * try-with-resources closes the cursor.
     */
    int count(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * mov_collection can hold several list names, so a movie is counted when the name appears
     * anywhere in it, through LIKE with % on both sides.
     */
    int movies(String collection) {
        return count("select count(*) from movie where mov_collection like ?", "%" + collection + "%");
    }

    /**
     * Inserts straight into the table, with "x" in each text column, rating 1.0 and one vote. The
     * collection "other" used by the tests matches none of the synced list names.
     */
    void storeMovie(long id, String collection) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        for (String c : new String[]{"mov_title", "mov_origin_title", "mov_rel_date", "mov_overview", "mov_categories",
                "mov_img_poster", "mov_img_backdrop", "mov_origin_language"}) v.put(c, "x");
        v.put("mov_rating", 1.0);
        v.put("mov_votes_count", 1);
        v.put("mov_collection", collection);
        db.insert("movie", null, v);
    }

    /**
     * Searches the saved intent of every posted notification's content PendingIntent for one
     * carrying the extra. A null value accepts any value of that extra, and the method returns
     * null when no intent matches.
     */
    Intent notificationIntent(String extra, String value) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent i = shadowOf(n.contentIntent).getSavedIntent();
            if (i.hasExtra(extra) && (value == null || value.equals(i.getStringExtra(extra)))) return i;
        }
        return null;
    }

    @Test
    @Config(shadows = ShadowSyncRequests.class)
    public void boundSyncServiceFillsProviderAndNotifiesNewMovies() throws Exception {
        // the first-hour rule has passed; the playlists were seen before
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_load", System.currentTimeMillis() - 2 * 3600000L)
                .putLong("first_load_lol", 1L).commit();
        // MainActivity sets up the sync account, synced automatically, and asks for a sync
        Robolectric.buildActivity(MainActivity.class).setup();
        String authority = app.getString(R.string.content_authority);
        // Takes the first account of the app's sync account type, which MainActivity created; the
        // index fails if there is none.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))[0];
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        // ShadowContentResolver counts sync requests, so a positive count shows that MainActivity
        // asked for a sync.
        assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);
        Intent bind = new Intent("android.content.SyncAdapter");
        // Binding with the "android.content.SyncAdapter" action returns the sync adapter's binder,
        // which is wrapped as ISyncAdapter to call it as the system does.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(PopMoviesSyncService.class, bind).create().get().onBind(bind));
        // A one-element array lets the anonymous ISyncContext record completion from inside its
        // callback.
        boolean[] finished = {false};
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager calls from the system
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            // onFinished is the adapter's completion signal, and the wait below requires it.
            public void onFinished(SyncResult result) {
                finished[0] = true;
            }
        }, authority, account, new Bundle());

        String[] lists = {"popular", "top_rated", "upcoming", "now_playing", "bolly", "india_pop", "srk", "shahrukh"};
        // Waits until every list has at least one movie, the sync has finished, the toto table has
        // both english and french rows, and both kinds of notification are posted.
        Fresh.until(() -> {
            for (String l : lists) if (movies(l) == 0) return false;
            return finished[0] && count("select count(*) from toto where t_type like '%english%'") > 0
                    && count("select count(*) from toto where t_type like '%french%'") > 0
                    && notificationIntent("cg.exampledev.noorfilm.notif.collection", null) != null
                    && notificationIntent("cg.exampledev.noorfilm.collection.toto", null) != null;
        });
        // a movie of both TMDB lists carries both collections
        assertEquals(1, count("select count(*) from movie where _id=610001 and mov_collection like '%bolly%' "
                + "and mov_collection like '%india_pop%'"));
        // new movies of a list open the home screen on that list (which lists have new movies depends on the
        // order in which the answers are stored)
        Intent open = notificationIntent("cg.exampledev.noorfilm.notif.collection", null);
        // Which list's notification turns up first depends on store order, so only membership in
        // the known lists is checked.
        String collection = open.getStringExtra("cg.exampledev.noorfilm.notif.collection");
        assertTrue(Arrays.asList(lists).contains(collection));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The intent's action carries the same list name as its extra.
        assertEquals(collection, open.getAction());
        // new playlist videos open the videos screen
        assertEquals(TotoActivity.class.getName(), notificationIntent("cg.exampledev.noorfilm.collection.toto",
                null).getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowSyncRequests.class)
    public void syncOfStoredMoviesFillsTheOpenCollection() throws Exception {
        // every movie was stored before (as a person's credit), so each list row merges into its stored movie
        for (long id = 610001; id <= 610018; id++) storeMovie(id, "other");
        // The home screen is built before the sync, so its grid is already on screen when rows
        // arrive. Waiting for grid children shows that the provider change reaches the open
        // collection.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Calling onPerformSync directly, with null account, authority and provider, bypasses the
        // sync manager; only the empty Bundle and SyncResult are passed.
        new MovieSyncAdapter(app, true).onPerformSync(null, new Bundle(), null, null, new SyncResult());
        Fresh.until(() -> grid.getChildCount() > 0);
    }

    @Test
    public void updateActionFillsStoredMovie() throws Exception {
        storeMovie(610001, "other");
        // The update action with the movie's URI is handed to SyncIntentService, and handleIntent
        // runs it on the test thread.
        Robolectric.buildIntentService(SyncIntentService.class, new Intent("cg.sampledev.noorfilm.updatemovie",
                MovieContract.MovieColumns.withMovieId(610001), app, SyncIntentService.class)).create().handleIntent();
        // Waits for trailers, reviews, cast rows and a non-empty tagline for movie 610001.
        Fresh.until(() -> count("select count(*) from trailers where movie_id=610001") > 0
                && count("select count(*) from reviews where mov_id=610001") > 0
                && count("select count(*) from character where c_movie=610001") > 0
                && count("select count(*) from movie where _id=610001 and mov_tagline<>''") > 0);
        // The detail answer also sets the runtime, which must be 152.
        assertEquals(1, count("select count(*) from movie where _id=610001 and mov_runtime=152"));
    }

    @Test
    public void syncInsideRefreshIntervalSkipsThatList() throws Exception {
        storeMovie(1, "other");
        // Recording a fresh top_rated refresh makes the next sync skip that list while it is
        // inside its interval.
        AppPrefs.markTopRatedRefreshed(app);
        new MovieSyncAdapter(app, true).onPerformSync(null, new Bundle(), null, null, new SyncResult());
        // The other lists and the toto table must fill first, so top_rated had the same chance to
        // be stored before it is checked.
        Fresh.until(() -> movies("popular") > 0 && movies("upcoming") > 0 && movies("bolly") > 0
                && count("select count(*) from toto") > 0);
        assertEquals(0, movies("top_rated"));
    }
}
