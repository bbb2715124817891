/*
 * Static helpers used across the app, with no state of their own. They cover a dp-to-pixel
 * conversion, copying one person's row from the local content provider onto a Person, and mapping
 * a sort key to an SQL ordering on movie columns. They also turn yyyy-MM-dd dates into whole years
 * elapsed or a display string, check connectivity and tablet-size screens, and read the preferred
 * player setting. Methods that need resources, system services, the content resolver or
 * preferences take a Context, and none relies on another being called first.
 */
package cg.stevendende.noorfilm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;

public class Utils {
    /**
     * utility function for converting dips to pixels
     */
    public static int dpToPx(Context ctx, int dp) {
        // Scales by the screen's density bucket relative to the default density, so
        // the same dp value gives more pixels on denser screens.
        return Math.round(dp * (ctx.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics
                .DENSITY_DEFAULT));
    }

    /**
     * fills the given object with the details stored in the local database
     */
    public static Person loadPersonDetails(Person p, Context ctx) {
        // The URI built from the person id selects the row, so no selection, arguments or sort
        // order are passed.
        Cursor cur = ctx.getContentResolver().query
                (MovieContract.PeopleColumns.withId(p.getPersonId()),
                        MovieContract.PeopleColumns.peopleFullProjection, null,
                        null, null);
        // Only a non-null cursor with at least one row reaches the reads below; in every other
        // case p is returned unchanged and inDatabase is left as it was.
        if (cur != null && cur.getCount() > 0) {
        } else {
            if (cur == null) {

                return p;
            }
            // An empty cursor is closed before returning; a null one has nothing to close.
            cur.close();
            return p;
        }
        if (!cur.moveToFirst()) {
            return p;
        }
        // Each index is a position in peopleFullProjection, so reordering that projection shifts
        // every read here.
        p.setName(cur.getString(2));
        // Only a stored value of exactly 1 marks the person as favorite; 0 or any other number
        // reads as false.
        p.setFavorite(cur.getInt(12) == 1);
        p.setBiography(cur.getString(7));
        p.setBirthday(cur.getString(4));
        p.setDeathday(cur.getString(5));
        p.setDepartment(cur.getString(11));
        p.setBirthplace(cur.getString(6));
        p.setHomepage(cur.getString(10));
        p.setLastUpdated(cur.getLong(13));
        p.setProfilePath(cur.getString(3));
        p.setImdbId(cur.getString(9));
        p.setGender(cur.getInt(8));
        p.setNames(cur.getString(0));
        p.setMovieCount(cur.getInt(14));
        // Set only after every column has been copied, so it means the values above came from the
        // local database.
        p.inDatabase = true;
        cur.close();

        return p;
    }

    /**
     * returns a SQlite order clause according to sort type
     */
    public static String getSortClause(Context ctx, String sort) {
        String sortOrder;
        // A null key is replaced by the literal "popular" and then goes through the same
        // comparisons as any other key.
        if (sort == null)
            sort = "popular";
        // Every clause starts with movie.mov_new DESC, so rows flagged new come first whatever the
        // secondary ordering.
        if (sort.equals(ctx.getString(R.string.pref_sort_custom))) {
            sortOrder = "movie.mov_new DESC, movie.mov_rel_date DESC";
        } else if (sort.equals(ctx.getString(R.string.pref_sort_popular))) {
            sortOrder = "movie.mov_new DESC, movie.mov_popularity DESC, movie.mov_rating DESC";
        } else if (sort.equals(ctx.getString(R.string.pref_sort_toprated))) {
            sortOrder = "movie.mov_new DESC, movie.mov_rating DESC, movie.mov_popularity DESC";
        } else if (sort.equals("bolly")) {
            sortOrder = "movie.mov_new DESC, movie.mov_rel_date DESC, movie.mov_popularity DESC";
        } else if (sort.equals("india_pop")) {
            sortOrder = "movie.mov_new DESC, movie.mov_popularity DESC, movie.mov_rating DESC";
        } else {
			//default fallback
            sortOrder = "movie.mov_new DESC, movie.mov_timestamp, movie.mov_rel_date, movie.mov_rating DESC";
        }
        // The result is only the ORDER BY expression; in the fallback, mov_timestamp and
        // mov_rel_date carry no DESC and so sort ascending.
        return sortOrder;
    }

    /**
     * get the time since x, the release date of a movie
     *
     * @param dateReleased release time
     * @param dateNow      current time, or some date ahead of the date released
     */
    public static String getTimeAgo(String dateReleased, String dateNow) {
        // Both dates are parsed with this one pattern, and a new formatter is created on each
        // call.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The current clock is used unless dateNow is longer than 3 characters and parses, so a
        // null, short or malformed dateNow falls back to now.
        long now = System.currentTimeMillis();
        if (dateNow != null && dateNow.length() > 3) {
            try {
                Date nowDate = sdf.parse(dateNow);
                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTime(nowDate);
                now = calendarNow.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String timeAgo;
        try {
            Date dateUpd = sdf.parse(dateReleased);
            Calendar calendarRelease = Calendar.getInstance();
            calendarRelease.setTime(dateUpd);
            long timeRelease = calendarRelease.getTimeInMillis();
            // Both instants are reduced to whole seconds before subtracting, and a release after
            // now gives a negative difference.
            long timeSeconds = now / 1000 - timeRelease / 1000;
            // Integer division by 31,536,000 seconds (a 365-day year) truncates toward zero: 730
            // days apart gives "2", 729 days gives "1" and 364 days gives "0".
            timeAgo = String.valueOf(timeSeconds / (60 * 60 * 24 * 365));
        } catch (ParseException | NullPointerException e) {
            timeAgo = "??";
            e.printStackTrace();
        }

        return timeAgo;
    }

    /**
     * checking for internet
     *
     * @return true if conected, false otherwise
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        // A missing active network gives null, which the next line treats as not connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * a string formatting release date
     *
     * @param currentFormat the date in yyyy-MM-dd format
     * @param newFormat     unused
     */
    public static String formatReleaseDate(String currentFormat, String newFormat) {
        // Stays null, and is returned as null, when currentFormat does not parse; the newFormat
        // argument is never read.
        String dateString = null;
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The month abbreviation follows the device's default locale, because no locale is passed.
        DateFormat targetFormat = new SimpleDateFormat("MMM dd yyyy");
        try {
            Date date = originalFormat.parse(currentFormat);
            dateString = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Performs the same active-network check as isNetworkAvailable.
     */
    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isTablet(Context c) {
        // Masking keeps only the size bits of screenLayout, and because the size constants rise
        // with screen size, both large and xlarge layouts count as tablets.
        return (c.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getFavoritePlayer(Context c) {
        String favPlayer;
        try {
            // The stored value is looked up under the key resource, and the embedded-player
            // resource string is returned when nothing is stored.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            String defaultPlayer = c.getString(R.string.pref_fav_player_embeded_youtube);
            favPlayer = prefs.getString(c.getString(R.string.pref_fav_player_key), defaultPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading resources or preferences falls back to this fixed literal.
            favPlayer = "embeded_youtube";
        }
        return favPlayer;
    }
}
