/*
 * Preference screen that loads the preferences XML and binds each listed preference to one shared
 * static listener that keeps its summary in step with its value. For list preferences, the
 * listener also sends a content-resolver change notification on the reviews, trailers or movies
 * URI, chosen by key, so observers of those URIs are told of the change. bindSummaryToValue calls
 * the listener once with a null value, so summaries show the stored values when the screen opens.
 * The multi-pane layout is used only on extra-large screens.
 */
package cg.stevendende.noorfilm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static and shared by every bound preference. It returns true on every path, so every change
     * is accepted and stored.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // A null newValue marks the initial call from bindSummaryToValue. The value is then
            // read from the default SharedPreferences, defaulting to an empty string when unset.
            String stringValue = newValue != null ? newValue.toString() : null;
            if (preference instanceof ListPreference) {

                if (newValue == null) {
                    stringValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "");
                }
                ListPreference listPreference = (ListPreference) preference;

                // Each key maps to one URI: the favorite-player key notifies reviewsUri, the casts
                // key notifies trailersUri, and the three collection keys notify moviesUri. These
                // notifications also fire during the initial bind in onCreate.
                if (preference.getKey().equals(preference.getContext().getString(R.string.pref_fav_player_key))) {

                    preference.getContext().getContentResolver().notifyChange(MovieContract.ReviewColumns.reviewsUri, null, false);

                } else if (preference.getKey().equals(preference.getContext().getString(R.string.pref_max_images_casts_key))) {

                    preference.getContext().getContentResolver().notifyChange(MovieContract.TrailerColumns.trailersUri, null, false);

                } else if (preference.getKey().equals(preference.getContext().getString(R.string.pref_max_images_default_collections_key))
                        || preference.getKey().equals(preference.getContext().getString(R.string.pref_max_images_favorite_collection_key))
                        || preference.getKey().equals(preference.getContext().getString(R.string.pref_max_images_personal_collection_key))) {

                    preference.getContext().getApplicationContext().getContentResolver().notifyChange(MovieContract.MovieColumns.moviesUri, null, false);

                    Log.i("SettingsActivity", "notified Loader of the collections changes");

                }

                // findIndexOfValue gives -1 for a value that is not among the entry values, and
                // the summary is then cleared to null.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            } else if (preference instanceof SwitchPreference || preference instanceof CheckBoxPreference) {
                return true;
            } else {

                if (newValue == null) {
                    stringValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "");
                }
                preference.setSummary(stringValue);

            }

            return true;
        }
    };

    /**
     * The listener is attached first and then called once with null, so the summary reflects the
     * stored value before any user change.
     */
    private static void bindSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, null);
    }

    private static boolean isXLargeScreen(Context context) {

        // Masks out the size bits of screenLayout; XLARGE is the largest size constant, so the
        // comparison matches only extra-large screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {

        // Only the base PreferenceFragment class name is accepted; any other fragment name given
        // to this activity is refused.
        if (PreferenceFragment.class.getName().equals(fragmentName)) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        addPreferencesFromResource(R.xml.preference_screen);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.settingsBg));


        // Each key listed must exist in preference_screen: findPreference returns null for an
        // unknown key, and bindSummaryToValue would then dereference null.
        bindSummaryToValue(findPreference(getString(R.string.pref_fav_player_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_switcher_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_default_collections_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_personal_collection_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_favorite_collection_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_casts_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_search_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_max_images_movie_details_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_display_notifications_enabled_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_notifications_enabled_popular_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_notifications_enabled_toprated_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_notifications_enabled_upcoming_key)));
        bindSummaryToValue(findPreference(getString(R.string.pref_notifications_enabled_nowplaying_key)));
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

}
