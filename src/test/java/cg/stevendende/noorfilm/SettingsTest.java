/*
 * Drives the settings screen under Robolectric: it is opened from the home screen's menu, its
 * preferences are given choices the way a user's pick reaches them, and the test checks their
 * summaries, which content URIs are notified and what AppPrefs then reads. A second test writes
 * shared preferences directly and checks how the max-images switch overrides the image limits
 * AppPrefs returns. Observers added through observe append to notified in the order they are told,
 * and the first test compares that list as a whole.
 */
package cg.stevendende.noorfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.ui.SettingsActivity;

/** The settings screen, the observers it notifies, and the AppPrefs rules that read it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequests.class)
public class SettingsTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in each and
     * holds only what that test's observers record.
     */
    private final List<Uri> notified = new ArrayList<>();

    /**
     * Registers with notifyForDescendants set, so a change on any URI below uri also counts. The
     * observer records the registered uri rather than the changed one, so several child changes
     * show up as repeats of the parent.
     */
    private void observe(Uri uri) {
        app.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(uri);
            }
        });
    }

    /** What a preference does with the user's choice: asks its listener, then stores the value. */
    private static void choose(Preference p, Object value) {
        // The listener runs first, while the old value is still stored, and it must accept the
        // value or the test fails. Only then is the value written: as a String for a
        // ListPreference, and as a Boolean for anything else, which must be a TwoStatePreference
        // or the cast throws.
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        if (p instanceof ListPreference) ((ListPreference) p).setValue((String) value);
        else ((TwoStatePreference) p).setChecked((Boolean) value);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void openedFromHomeShowsSummariesNotifiesObserversAndStoresWhatAppPrefsReads() {
        // Clicking the menu item only records the started intent. getNextStartedActivity hands
        // that intent back, and the settings activity is built from it, so it opens with whatever
        // the home screen put in the intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListPreference player = (ListPreference) s.findPreference(app.getString(R.string.pref_fav_player_key));
        ListPreference casts = (ListPreference) s.findPreference(app.getString(R.string.pref_max_images_casts_key));
        ListPreference favs = (ListPreference) s.findPreference(app.getString(R.string.pref_max_images_favorite_collection_key));
        assertEquals(app.getString(R.string.pref_fav_player_youtube), player.getSummary().toString());
        assertEquals("10 images", casts.getSummary().toString());

        observe(MovieContract.ReviewColumns.reviewsUri);
        observe(MovieContract.TrailerColumns.trailersUri);
        observe(MovieContract.MovieColumns.moviesUri);
        choose(player, app.getString(R.string.pref_fav_player_embeded_browser));
        choose(casts, "50");
        choose(favs, "5");
        // The three choices must yield exactly these three notifications, in this order; a
        // missing, extra or reordered one makes the lists differ.
        assertEquals(List.of(MovieContract.ReviewColumns.reviewsUri, MovieContract.TrailerColumns.trailersUri,
                MovieContract.MovieColumns.moviesUri), notified);
        // After the embeded-browser value is chosen, the summary shows the pref_fav_player_browser
        // string, not the value that was chosen.
        assertEquals(app.getString(R.string.pref_fav_player_browser), player.getSummary().toString());
        assertEquals("50 images", casts.getSummary().toString());

        assertTrue(AppPrefs.isBrowserFavPlayer(app));
        assertEquals(50, AppPrefs.getCastsMaxImages(app));
        assertEquals(5, AppPrefs.getIntPreference(app.getString(R.string.pref_max_images_favorite_collection_key), app));

        assertTrue(AppPrefs.isNowPlayingNotificationsEnabled(app));
        choose(s.findPreference(app.getString(R.string.pref_notifications_enabled_nowplaying_key)), false);
        assertFalse(AppPrefs.isNowPlayingNotificationsEnabled(app));
        assertTrue(AppPrefs.isPopularNotificationsEnabled(app));
        choose(s.findPreference(app.getString(R.string.pref_display_notifications_enabled_key)), false);
        assertFalse(AppPrefs.isPopularNotificationsEnabled(app));
    }

    /**
     * The defaults are 10, 10 and 20. Once the switch is stored as false, the same getters return
     * 1000, 10000 and 100000, and showMaxImagesInDetails is false even though its own key was just
     * stored as true. commit writes synchronously, so each read sees the write before it.
     */
    @Test
    public void imageLimitsFollowTheMaxImagesSwitch() {
        assertEquals(10, AppPrefs.getCastsMaxImages(app));
        assertEquals(10, AppPrefs.getSearchMaxImages(app));
        assertEquals(20, AppPrefs.getIntPreference(app.getString(R.string.pref_max_images_personal_collection_key), app));
        prefs.edit().putBoolean(app.getString(R.string.pref_max_images_movie_details_key), true).commit();
        assertTrue(AppPrefs.showMaxImagesInDetails(app));

        prefs.edit().putBoolean(app.getString(R.string.pref_max_images_switcher_key), false).commit();
        assertEquals(1000, AppPrefs.getCastsMaxImages(app));
        assertEquals(10000, AppPrefs.getSearchMaxImages(app));
        assertEquals(100000, AppPrefs.getIntPreference(app.getString(R.string.pref_max_images_personal_collection_key), app));
        assertFalse(AppPrefs.showMaxImagesInDetails(app));
    }
}
