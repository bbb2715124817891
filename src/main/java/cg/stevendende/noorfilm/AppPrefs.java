/*
 * Static helpers that read and write the default SharedPreferences: image limits, sort order,
 * player choice, search status, background image, notification switches, and timestamps that
 * throttle refreshes and ads. Most methods fetch the preferences from the Context they are given,
 * so the class holds no state except the fixed ad interval. Image-limit getters are gated by a
 * max-images switch, and collection notification getters by a master notification switch; when the
 * switch is off they return fixed values. Timestamps work in pairs: a mark method stores the
 * current time, and the matching due check compares the elapsed time against a window, treating a
 * missing value as due.
 */
package cg.stevendende.noorfilm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * App preference manager
 */
public class AppPrefs {
    /**
     * Minimum gap between ads that isAdDue checks: 108000 ms, that is 108 seconds, measured from
     * the time markAdEnabled stored.
     */
    private static int adIntervalMillis = 108000;


    /**
     * The pref argument is a key whose value is stored as a string and parsed with
     * Integer.valueOf. When the key is absent, the collections default resource is used instead,
     * and a stored non-numeric string throws NumberFormatException. With the max-images switch
     * off, the result is a fixed 100000.
     */
    public static int getIntPreference(String pref, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (isMaxImagesSwitchOn(context, prefs))
            return Integer.valueOf(prefs.getString(pref, context.getString(R.string.pref_max_images_default_collections_default_value)));
        else
            return 100000;
    }

    /**
     * apply writes asynchronously but updates the in-memory preferences at once, so
     * getDefaultBackgroundImage sees the new value right away.
     */
    public static void setDefaultBackgroundImage(Context cx, String image) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cx.getString(R.string.pref_default_backgroung_image), image);
        editor.apply();
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its boolean result is
     * ignored. getSearchLastStatus reads the value back and defaults to true.
     */
    public static void setSearchLastStatus(Context cx, boolean status) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(cx.getString(R.string.pref_search_last_status_key), status);
        editor.commit();
    }

    /**
     * True while the int under "first_bolly" is absent or 0; no method in this class sets it.
     */
    public static boolean isFirstBollyLaunch(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);

        return prefs.getInt("first_bolly", 0) == 0;
    }

    /**
     * Master switch for every image-limit getter. It defaults to true, so limits apply until the
     * user turns it off.
     */
    public static boolean isMaxImagesSwitchOn(Context ctx, SharedPreferences prefs) {
        return prefs.getBoolean(ctx.getString(R.string.pref_max_images_switcher_key), true);
    }

    /**
     * Master switch for the per-collection notification getters. Its default comes from a string
     * resource parsed by Boolean.valueOf, which yields true only for "true", ignoring case.
     */
    public static boolean areNotificationsEnabled(SharedPreferences prefs, Context ctx) {
        return prefs.getBoolean(ctx.getString(R.string.pref_display_notifications_enabled_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_enabled_default)));
    }

    /**
     * Stored under the same key that getSortOrder reads; commit blocks until the write is on disk.
     */
    public static void setSortOrder(String sort, Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cx.getString(R.string.pref_sort_key), sort);
        editor.commit();
    }

    /**
     * Due when no refresh was ever marked (stored 0) or when more than 10000 ms (5 * 2000) have
     * passed since markPopularRefreshed. Example: marked at T, a check at T+8000 gives false and a
     * check at T+10001 gives true.
     */
    public static boolean isPopularRefreshDue(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        long time = s.getLong("pref.timeelapsed.popular", 0L);
        if (time == 0) {
            return true;
        } else if (Calendar.getInstance().getTimeInMillis() - time <= (5 * 2000l)) {
            return false;
        } else
            return true;
    }

    /**
     * Same rule as isPopularRefreshDue with a 50000 ms window (5 * 10000), so a check 30 seconds
     * after markTopRatedRefreshed returns false.
     */
    public static boolean isTopRatedRefreshDue(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        long time = s.getLong("pref.timeelapsed.toprated", 0L);
        if (time == 0) {
            return true;
        } else if (Calendar.getInstance().getTimeInMillis() - time <= (5 * 10000l)) {
            return false;
        } else
            return true;
    }

    /**
     * Same rule with a 4000 ms window (5 * 800), the shortest of the three refresh windows.
     */
    public static boolean isUpcomingRefreshDue(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        long time = s.getLong("pref.timeelapsed.upcomingmovies", 0L);
        if (time == 0) {
            return true;
        } else if (Calendar.getInstance().getTimeInMillis() - time <= (5 * 800l)) {
            return false;
        } else
            return true;
    }

    /**
     * Stores the current wall-clock time that isTopRatedRefreshDue compares against, so the next
     * check measures from the moment this runs.
     */
    public static void markTopRatedRefreshed(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = s.edit();
        editor.putLong("pref.timeelapsed.toprated", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    public static void markPopularRefreshed(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = s.edit();
        editor.putLong("pref.timeelapsed.popular", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    public static void markUpcomingRefreshed(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = s.edit();
        editor.putLong("pref.timeelapsed.upcomingmovies", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    /**
     * Falls back to "bolly", which is also one of the collection types NotificationHelper handles.
     */
    public static String getSortOrder(Context c) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        return s.getString(c.getString(R.string.pref_sort_key), "bolly");
    }

    /**
     * Works like getIntPreference, but the key and default come from the cast resources, and with
     * the switch off the limit is fixed at 1000.
     */
    public static int getCastsMaxImages(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        if (isMaxImagesSwitchOn(cx, prefs))
            return Integer.valueOf(prefs.getString(cx.getString(R.string.pref_max_images_casts_key), cx.getString(R.string.pref_max_images_casts_default_value)));
        else
            return 1000;
    }

    /**
     * Search limit, parsed from the stored string, or 10000 when the max-images switch is off.
     */
    public static int getSearchMaxImages(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        if (isMaxImagesSwitchOn(cx, prefs))
            return Integer.valueOf(prefs.getString(cx.getString(R.string.pref_max_images_search_key), cx.getString(R.string.pref_max_images_search_default_value)));
        else return 10000;

    }

    /**
     * Returns the stored details flag only when the max-images switch is on, and false otherwise
     * whatever is stored. The flag itself defaults to false.
     */
    public static boolean showMaxImagesInDetails(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        if (isMaxImagesSwitchOn(cx, prefs))
            return prefs.getBoolean(cx.getString(R.string.pref_max_images_movie_details_key), false);
        else return false;

    }


    /**
     * Compares the stored player choice with the embedded-browser resource value. When nothing is
     * stored, the embedded-YouTube value is used, so the result is false. Each call logs its
     * outcome.
     */
    public static boolean isBrowserFavPlayer(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        if (prefs.getString(cx.getString(R.string.pref_fav_player_key), cx.getString(R.string.pref_fav_player_embeded_youtube)).equals(cx.getString(R.string.pref_fav_player_embeded_browser))) {
            Log.i("favplayer is", "true");
            return true;
        } else {
            Log.i("favplayer is", "false");
            return false;
        }

    }


    /**
     * A collection switch counts only when the master notification switch is on. Its default is
     * the same enabled-default resource that the master switch uses.
     */
    public static boolean isPopularNotificationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (areNotificationsEnabled(prefs, ctx))
            return prefs.getBoolean(ctx.getString(R.string.pref_notifications_enabled_popular_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_enabled_default)));
        else
            return false;
    }

    public static boolean isTopRatedNotificationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (areNotificationsEnabled(prefs, ctx))
            return prefs.getBoolean(ctx.getString(R.string.pref_notifications_enabled_toprated_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_enabled_default)));
        else
            return false;

    }

    /**
     * Unlike the other collection switches, this default comes from the disabled-default resource.
     */
    public static boolean isUpcomingNotificationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (areNotificationsEnabled(prefs, ctx))
            return prefs.getBoolean(ctx.getString(R.string.pref_notifications_enabled_upcoming_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_disbled_default)));
        else
            return false;
    }

    public static boolean isNowPlayingNotificationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (areNotificationsEnabled(prefs, ctx))
            return prefs.getBoolean(ctx.getString(R.string.pref_notifications_enabled_nowplaying_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_enabled_default)));
        else
            return false;
    }

    public static boolean isBollywoodNotificationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (areNotificationsEnabled(prefs, ctx))
            return prefs.getBoolean(ctx.getString(R.string.pref_notifications_enabled_bollywood_key), Boolean.valueOf(ctx.getString(R.string.pref_display_notifications_enabled_default)));
        else
            return false;
    }

    /**
     * The default is parsed from a string resource with Boolean.valueOf.
     */
    public static boolean isAnimationsEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(ctx.getString(R.string.pref_animations_enabled_key), Boolean.valueOf(ctx.getString(R.string.pref_animations_enabled_default_value)));
    }

    public static boolean getSearchLastStatus(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        return prefs.getBoolean(cx.getString(R.string.pref_search_last_status_key), true);
    }

    public static String getDefaultBackgroundImage(Context cx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        return prefs.getString(cx.getString(R.string.pref_default_backgroung_image), cx.getString(R.string.pref_default_backgroung_image_default_value));
    }

    /**
     * Records now as the last ad time, which isAdDue measures from; commit makes the write
     * synchronous.
     */
    public static void markAdEnabled(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong("pref.ad.enable", Calendar.getInstance().getTimeInMillis());
        ed.commit();
    }

    /**
     * Due when at least adIntervalMillis have passed since markAdEnabled. With nothing stored, the
     * time is 0, so the difference equals the current epoch time and an ad is due. Example: stored
     * at T, a check at T+100000 gives false and a check at T+108000 gives true.
     */
    public static boolean isAdDue(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (Calendar.getInstance().getTimeInMillis() - preferences.getLong("pref.ad.enable", 0) >= adIntervalMillis)
            return true;
        else
            return false;
    }
}
