/*
 * Checks the rules the sync and notification jobs rest on. The first rule is which language each
 * TMDB list request asks for under a given device locale. languages watches the shared Volley
 * queue for queued requests during one sync run and records each list's language parameter.
 * Afterwards it restores the locale and cancels the queued requests. The second rule is when
 * NotificationHelper posts new-movie and new-video notifications, which depends on timestamps and
 * switches in the default shared preferences; posted notifications are read from the shadow
 * NotificationManager.
 */
package cg.stevendende.noorfilm.sy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.NotificationHelper;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.model.Movie;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sync and notification jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        Fresh.start();
    }

    /** The language asked of each TMDB list, by the sync run under the given device language. */
    private Map<String, String> languages(String deviceLanguage) {
        // The previous locale is saved so the finally block can restore it; otherwise later tests
        // would run under the changed locale.
        Locale before = Locale.getDefault();
        Map<String, String> asked = new HashMap<>();
        RequestQueue queue = MySingleton.getInstance(app).getRequestQueue();
        // Only QUEUED events for paths under /3/movie/ are kept. Each is keyed by its last path
        // segment, such as "popular", so a repeated request for the same list overwrites the
        // earlier entry.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            Uri uri = Uri.parse(request.getUrl());
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && uri.getPath().startsWith("/3/movie/")) {
                asked.put(uri.getLastPathSegment(), uri.getQueryParameter("language"));
            }
        };
        queue.addRequestEventListener(listener);
        try {
            // The locale is changed before the sync starts, because the adapter picks each
            // request's language from it.
            Locale.setDefault(new Locale(deviceLanguage));
            new MovieSyncAdapter(app, true).onPerformSync(null, new Bundle(), null, null, new SyncResult());
        } finally {
            Locale.setDefault(before);
            queue.removeRequestEventListener(listener);
            // Every queued request is cancelled, so none from this run can complete while later
            // checks run.
            queue.cancelAll(request -> true);
        }
        return asked;
    }

    @Test
    public void listsAskTheDeviceLanguageWhenSupportedElseEnglish() {
        // Under German, popular and top_rated ask "de" while upcoming and now_playing fall back to
        // "en". French is kept for both popular and now_playing, and Swedish gets "en" for the
        // lists checked, so the supported languages differ from list to list.
        Map<String, String> de = languages("de");
        assertEquals("de", de.get("popular"));
        assertEquals("de", de.get("top_rated"));
        assertEquals("en", de.get("upcoming"));
        assertEquals("en", de.get("now_playing"));
        Map<String, String> fr = languages("fr");
        assertEquals("fr", fr.get("popular"));
        assertEquals("fr", fr.get("now_playing"));
        Map<String, String> sv = languages("sv");
        assertEquals("en", sv.get("popular"));
        assertEquals("en", sv.get("upcoming"));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newMoviesNotifyOnlyAfterTheFirstHourAndWhenSwitchedOn() throws Exception {
        Movie movie = new Movie();
        movie.setOriginalTitle("/b610001.jpg");
        NotificationHelper helper = new NotificationHelper();
        long start = System.currentTimeMillis();
        // The first call stores first_load at the current time, no earlier than start.
        helper.notifyNewMovies(app, movie, 2, "popular");
        long first = prefs.getLong("first_load", 0);
        assertTrue(first >= start);
        // A later call leaves first_load unchanged.
        helper.notifyNewMovies(app, movie, 2, "top_rated");
        assertEquals(first, prefs.getLong("first_load", 0));
        // first_load is moved back by one hour plus one second (3600000 + 1000 ms), and
        // notifications_bollywood is switched off. After that the "bolly" call posts nothing and
        // the "popular" call posts.
        prefs.edit().putLong("first_load", start - 3600000L - 1000).putBoolean("notifications_bollywood", false).commit();
        helper.notifyNewMovies(app, movie, 2, "bolly");
        helper.notifyNewMovies(app, movie, 1, "popular");
        Fresh.until(() -> !posted().isEmpty());
        // After the first post appears, the main looper runs a further second, so any later posts
        // would show before exactly one is counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, posted().size());
        assertEquals("popular", shadowOf(posted().get(0).contentIntent).getSavedIntent()
                .getStringExtra("cg.exampledev.noorfilm.notif.collection"));
    }

    @Test
    public void newPlaylistVideosNotifyFromTheSecondFetchOn() throws Exception {
        NotificationHelper helper = new NotificationHelper();
        // The first call records first_load_lol; only the second call for the same playlist posts
        // a notification, carrying "english" in its extra.
        helper.showVideoNotification(app, "Mn5Lt7Rq2Xa", 3, "english");
        assertTrue(prefs.getLong("first_load_lol", 0) > 0);
        helper.showVideoNotification(app, "Mn5Lt7Rq2Xa", 3, "english");
        Fresh.until(() -> !posted().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, posted().size());
        assertEquals("english", shadowOf(posted().get(0).contentIntent).getSavedIntent()
                .getStringExtra("cg.exampledev.noorfilm.collection.toto"));
    }
}
