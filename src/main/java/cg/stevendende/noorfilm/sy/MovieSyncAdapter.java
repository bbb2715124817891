/*
 * Fills a local movie content provider from remote services whenever the Android sync framework
 * runs this adapter. The static helpers look up or create the sync account. The first time the
 * account is added, they register a daily periodic sync, turn on automatic sync and request an
 * immediate sync. Each onPerformSync call queues JSON requests on the shared MySingleton queue for
 * movie lists, person credits, two YouTube playlists and two numbered lists. Each listener that
 * receives a response parses it into ContentValues, bulk inserts the rows through the content
 * resolver and may show a notification. Some listeners also stamp refresh times in AppPrefs, and
 * those times decide what the next run fetches.
 */
package cg.stevendende.noorfilm.sy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.NotificationHelper;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.api.volley.JsonObjectRequest;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieDbHelper;
import cg.stevendende.noorfilm.model.Movie;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls this adapter only through onPerformSync. The static methods need only a
 * Context, so they can set up the account or trigger syncs from outside a sync run.
 */
public class MovieSyncAdapter extends AbstractThreadedSyncAdapter {

    public final String logTag = MovieSyncAdapter.class.getSimpleName();

    public MovieSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Runs only from getSyncAccount, right after the account has been added. It registers the
     * periodic schedule, then enables automatic sync for the content authority, then asks for a
     * first sync at once. Both addPeriodicSync and requestImmediateSync call getSyncAccount again,
     * so they go back through its account check.
     */
    private static void configureAccount(Account newAccount, Context context) {
        //sync once a day with an eight hour flex window
        addPeriodicSync(context, 86400, 28800);
        // Automatic sync lets the framework start syncs for this account and authority by itself,
        // including the periodic ones registered above.
        ContentResolver.setSyncAutomatically(
                newAccount,
                context.getResources().getString(R.string.content_authority),
                true
        );
        // Without this, the first data would only arrive at the first periodic run, which can be a
        // day later.
        requestImmediateSync(context);
    }

    /**
     * Static, so any Context can trigger it. It builds two playlistItems URLs that differ only in
     * playlistId. The first response is stored tagged "english" and the second tagged "french".
     * Every success and every error listener notifies observers of totoUri, so the playlist screen
     * is told about a change whether or not rows were added.
     */
    public static void fetchTotoPlaylists(final Context context){
        Uri.Builder uriBuilder = Uri.parse("https://www.googleapis.com/youtube/v3/playlistItems").buildUpon();
        String url;
        uriBuilder.appendQueryParameter("part", "snippet");
        uriBuilder.appendQueryParameter("playlistId", "PL6X2vJR7l4-6mAb9agXfq3VCz-jCF1y4m");
        uriBuilder.appendQueryParameter("key", "YOUR_YOUTUBE_API_KEY");

        url = uriBuilder.build().toString();

        // Kept in a variable so the error listener can rebuild the Uri and log only its
        // playlistId.
        final Uri.Builder uriBuilder2 = Uri.parse("https://www.googleapis.com/youtube/v3/playlistItems").buildUpon();
        String url2;
        uriBuilder2.appendQueryParameter("part", "snippet");
        uriBuilder2.appendQueryParameter("playlistId", "PL6X2vJR7l4-66QDGS3_L-5XbIVLe3We22");
        uriBuilder2.appendQueryParameter("key", "YOUR_YOUTUBE_API_KEY");

        url2 = uriBuilder2.build().toString();
        JsonObjectRequest engObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        Log.i("Service _____", "success in toto request - " + response.toString());

                        // Parsing, inserting and the notification all happen inside
                        // insertTotoPlaylist. That method swallows its own failures, so the
                        // notifyChange below runs even when the insert fails.
                        insertTotoPlaylist(context, response, "english");

                        // Passing false for syncToNetwork keeps this change notice from asking the
                        // sync framework for another sync.
                        context.getContentResolver().notifyChange(MovieContract.TotoColumns.totoUri, null, false);

                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                //log the playlist only, the request url carries the api key
                Log.i("Service _____", "error in toto request - "
                        + uriBuilder.build().getQueryParameter("playlistId"));
                // Observers are notified even on failure, with no new rows, so anything waiting on
                // totoUri still receives a change callback.
                context.getContentResolver().notifyChange(MovieContract.TotoColumns.totoUri, null, false);

            }

        });

        JsonObjectRequest objectRequest2 = new JsonObjectRequest(url2, null,

                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        Log.i("Service _____", "success in toto request - " + response.toString());

                        insertTotoPlaylist(context, response, "french");

                        context.getContentResolver().notifyChange(MovieContract.TotoColumns.totoUri, null, false);

                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                //log the playlist only, the request url carries the api key
                Log.i("Service _____", "error in toto request - "
                        + uriBuilder2.build().getQueryParameter("playlistId"));
                context.getContentResolver().notifyChange(MovieContract.TotoColumns.totoUri, null, false);

            }

        });

        // With caching off, each sync goes to the network instead of replaying a stored response.
        engObjectRequest.setShouldCache(false);
        objectRequest2.setShouldCache(false);
        // The two requests run on the shared queue with no ordering between them, so the english
        // and french rows can be inserted in either order.
        MySingleton.getInstance(context).addToRequestQueue(engObjectRequest);
        MySingleton.getInstance(context).addToRequestQueue(objectRequest2);


    }

    /**
     * On API 19 and above, a SyncRequest carries both the period and a flex window. Below that,
     * the legacy call takes only the period, and the tolerance argument is not used. For example,
     * configureAccount passes 86400 and 28800, which means one sync per 24 hours that may start up
     * to 8 hours before the period ends.
     */
    public static void addPeriodicSync(Context ctx, int REFERENCE_INTERVAL_SECS, int TOLERANCE_INTERVAL_SECS){
        // getSyncAccount returns null when the account could not be added, and that value is
        // passed on to the framework calls below unchanged.
        Account accountObj = getSyncAccount(ctx);
        String authority = ctx.getResources().getString(R.string.content_authority);
        if (Build.VERSION.SDK_INT >= 19){
            ContentResolver.requestSync(new SyncRequest.Builder()
                    .syncPeriodic(REFERENCE_INTERVAL_SECS, TOLERANCE_INTERVAL_SECS)
                    .setSyncAdapter(accountObj, authority)
                    .setExtras(new Bundle())
                    .build());
        } else {
            ContentResolver.addPeriodicSync(accountObj,
                    authority, new Bundle(), REFERENCE_INTERVAL_SECS);
        }
    }

    /**
     * Chooses which groups to fetch based on whether the table already has rows. With 0 rows, for
     * example on a fresh install, all three groups are fetched without checking refresh times.
     * With any rows, such as 120, each group is fetched only if its own AppPrefs check says it is
     * due, so a run may fetch one, two, three or none of them.
     */
    private  void updateMoviesIfDue(){
        // Opens a new helper on each call only to read the row count.
        int count = new MovieDbHelper(getContext()).countMovies();
        Log.i("Service: db count__", "Count is " + count);
        if (count>0){
            /*popular data update*/
            if (AppPrefs.isPopularRefreshDue(getContext())){
                fetchPopularMovies();
            } else {
                Log.i("Service : ____ ", "Popular movie update interval not reached");
            }

            /*top rated data update*/
            if (AppPrefs.isTopRatedRefreshDue(getContext())){
                fetchTopRatedMovies();
            } else {
                Log.i("Service : ____ ", "Top rated movie update interval not reached");
            }

            /*fetch upcoming and now_playing movies*/
            if (AppPrefs.isUpcomingRefreshDue(getContext())){
                fetchUpcomingAndNowPlaying();
            } else {
                Log.i("Service : ____ ", "Upcoming movie update interval not reached");
            }
        }  else{
            fetchPopularMovies();
            fetchTopRatedMovies();
            fetchUpcomingAndNowPlaying();
        }
    }

    /**
     * EXPEDITED asks the framework to run this sync ahead of others. MANUAL makes it ignore the
     * user's sync settings and any backoff, so the sync runs even when automatic sync is off.
     */
    public static void requestImmediateSync(Context context) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(getSyncAccount(context),
                context.getResources().getString(R.string.content_authority), settingsBundle);
    }

    /**
     * Parses one playlist response into rows tagged with lang and bulk inserts them at totoUri. A
     * notification is built only when the provider reports more than zero inserted rows. It uses
     * the t_movkey value of the first parsed row. Any exception from parsing, inserting or
     * notifying is caught and logged, so a bad response never reaches the caller.
     */
    private static void insertTotoPlaylist(Context context, JSONObject json, String lang){

        try{
            ContentValues[] totoVideos = TmdbJsonParser.youtubeTrailerValues(json, lang);
            Log.i("toto json", "__________toto ArrayList size is: " + totoVideos.length);
            int insertedCount = context.getContentResolver().bulkInsert(MovieContract.TotoColumns.totoUri, totoVideos);
            if (insertedCount > 0){
                // The index is guarded by insertedCount > 0, which assumes the provider cannot
                // report inserted rows from an empty array.
                String  videoId = totoVideos[0].getAsString("t_movkey");
                new NotificationHelper().showVideoNotification(context.getApplicationContext(), videoId,
                        insertedCount, lang);
            }
            Log.e("SyncAdapter toto", "toto inserted count = " + insertedCount);

        }catch(Exception je){
            Log.e("SyncAdapter toto", "error parsing toto JSON");
            je.printStackTrace();
        }

    }

    /**
     * Builds the account from the app_name and sync_account_type strings, so every call produces
     * an equal Account for the same resources. A null password is taken to mean the account is not
     * registered yet. In that case the account is added with an empty password and then
     * configured. The method returns null only when adding fails.
     */
    public static Account getSyncAccount(Context context){
        AccountManager accountManager =(AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account newAccount = new Account(
                context.getString(R.string.app_name), context.getString(R.string.sync_account_type));
        if (null == accountManager.getPassword(newAccount)) {
            // If addAccountExplicitly returns false, configureAccount is skipped, so no periodic
            // or automatic sync is set up on that call.
            if (!accountManager.addAccountExplicitly(newAccount, "", null)){
                return null;
            }
            configureAccount(newAccount, context);
        }
        return newAccount;
    }

    /**
     * Queues three requests: the popular list in the chosen language, and the credits of two fixed
     * person ids. Appending movie_credits to a person request returns their filmography in the
     * same response. The person requests carry no language parameter. Only the popular response
     * marks a refresh time in AppPrefs. Every error listener here notifies moviesUri so observers
     * still see a change callback.
     */
    private void fetchPopularMovies() {
        Uri.Builder uriBuilder;
        Uri.Builder uriAdvanced;
        Uri.Builder uriTombo;
        String url;
        String url2;
        String url5;
        uriBuilder = Uri.parse("http://api.themoviedb.org/3/movie/popular").buildUpon();

        uriAdvanced = Uri.parse("http://api.themoviedb.org/3/person/87773").buildUpon();

        uriTombo = Uri.parse("http://api.themoviedb.org/3/person/35742").buildUpon();

        uriTombo.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriTombo.appendQueryParameter("append_to_response", "movie_credits");

        uriAdvanced.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriAdvanced.appendQueryParameter("append_to_response", "movie_credits");

        //use the device language when it is supported, english otherwise
        String[] supportedLangs = {"fr", "es", "it", "de", "pt", "ru", "ar", "ja", "hi"};
        String deviceLang = Locale.getDefault().getLanguage();
        // For example, a device language of "fr" is sent as "fr", while "zh" is not in the list
        // and falls back to "en".
        final String langCode = Arrays.asList(supportedLangs).contains(deviceLang)
                ? Locale.getDefault().getLanguage() : "en";

        uriBuilder.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        // langCode is already a String, so toString returns the same value.
        uriBuilder.appendQueryParameter("language", langCode.toString());

        url = uriBuilder.build().toString();
        url2 = uriAdvanced.build().toString();
        url5 = uriTombo.build().toString();

        //person 35742 movie credits request
        JsonObjectRequest tomboObjectRequest = new JsonObjectRequest(
                url5,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertPersonCredits(response, "shahrukh");
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                getContext().getContentResolver().notifyChange(MovieContract.MovieColumns.moviesUri, null);
            }

        });

        //person 87773 movie credits request
        JsonObjectRequest advancedObjectRequest = new JsonObjectRequest(
                url2,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertPersonCredits(response, "srk");
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                getContext().getContentResolver().notifyChange(MovieContract.MovieColumns.moviesUri, null);
            }

        });

        //popular movies request
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "popular");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markPopularRefreshed(getContext());
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                getContext().getContentResolver().notifyChange(MovieContract.MovieColumns.moviesUri, null);
            }

        });

        advancedObjectRequest.setShouldCache(false);
        objectRequest.setShouldCache(false);
        tomboObjectRequest.setShouldCache(false);
        // All three go onto the same queue. Their listeners can run in any order, and each inserts
        // its rows on its own.
        MySingleton.getInstance(getContext()).addToRequestQueue(advancedObjectRequest);
        MySingleton.getInstance(getContext()).addToRequestQueue(tomboObjectRequest);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Queues one request for the top rated list, using the same language rule as the popular list.
     * The refresh time is marked only in the success listener. If the request fails, AppPrefs
     * keeps the old time for the next isTopRatedRefreshDue check.
     */
    private void fetchTopRatedMovies() {
        Uri.Builder uriBuilder;
        uriBuilder = Uri.parse("http://api.themoviedb.org/3/movie/top_rated").buildUpon();
        //use the device language when it is supported, english otherwise
        String[] supportedLangs = {"fr", "es", "it", "de", "pt", "ru", "ar", "ja", "hi"};
        String deviceLang = Locale.getDefault().getLanguage();
        final String langCode = Arrays.asList(supportedLangs).contains(deviceLang)
                ? Locale.getDefault().getLanguage() : "en";

        uriBuilder.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder.appendQueryParameter("language", langCode.toString());

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                uriBuilder.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "top_rated");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markTopRatedRefreshed(getContext());
                    }

                }, new Response.ErrorListener() {

            // Empty error listener: unlike the popular requests, a failure here sends no
            // notifyChange.
            public void onErrorResponse(VolleyError error) {
            }

        });

        objectRequest.setShouldCache(false);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Discards the result. Its only effect is that the first call on a device creates and
     * configures the sync account.
     */
    public static void ensureSyncAccount(Context context) {
        getSyncAccount(context);
    }

    /**
     * Queues four requests: pages 1 and 2 of upcoming and pages 1 and 2 of now_playing. Every
     * success listener stamps the same upcoming refresh time, so one successful response out of
     * four is enough to mark the group refreshed. Only the upcoming page 1 request has an error
     * listener; the other three pass null.
     */
    private void fetchUpcomingAndNowPlaying() {
        Uri.Builder uriBuilder1, uriBuilder2, uriBuilder3, uriBuilder4;
        uriBuilder1 = Uri.parse("http://api.themoviedb.org/3/movie/upcoming").buildUpon();
        uriBuilder2 = Uri.parse("http://api.themoviedb.org/3/movie/upcoming").buildUpon();
        uriBuilder3 = Uri.parse("http://api.themoviedb.org/3/movie/now_playing").buildUpon();
        uriBuilder4 = Uri.parse("http://api.themoviedb.org/3/movie/now_playing").buildUpon();
        //use the device language when it is supported, english otherwise
        String[] supportedLangs = {"fr", "es", "pt", "ar", "it"};
        String deviceLang = Locale.getDefault().getLanguage();
        final String langCode;
        if (Arrays.asList(supportedLangs).contains(deviceLang)) {
            langCode = Locale.getDefault().getLanguage();
        } else {
            langCode = "en";
        }
        
        uriBuilder1.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder1.appendQueryParameter("language", langCode.toString());

        uriBuilder2.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder2.appendQueryParameter("language", langCode.toString());
        // page=2 fetches the next page after page 1 from uriBuilder1, so two pages of each list
        // are stored.
        uriBuilder2.appendQueryParameter("page", "2");
        
        uriBuilder3.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder3.appendQueryParameter("language", langCode.toString());
        
        uriBuilder4.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder4.appendQueryParameter("language", langCode.toString());
        uriBuilder4.appendQueryParameter("page", "2");

        //upcoming movies request
        JsonObjectRequest objectRequest1 = new JsonObjectRequest(
                uriBuilder1.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    // Both upcoming pages use the same list type tag, so their rows are stored as
                    // one list.
                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "upcoming");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markUpcomingRefreshed(getContext());
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                getContext().getContentResolver().notifyChange(MovieContract.MovieColumns.moviesUri, null);
            }

        });

        JsonObjectRequest objectRequest2 = new JsonObjectRequest(
                uriBuilder2.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        Log.i("Service _____", "success in upcoming request - " + response.toString());

                        // The success log above prints the whole response body before it is
                        // inserted.
                        insertMovies(response, "upcoming");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markUpcomingRefreshed(getContext());
                    }

                }, null);

        //now_playing movies request
        JsonObjectRequest objectRequest3 = new JsonObjectRequest(
                uriBuilder3.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "now_playing");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markUpcomingRefreshed(getContext());
                    }

                }, null);

        //now_playing movies page 2 request
        JsonObjectRequest objectRequest4 = new JsonObjectRequest(
                uriBuilder4.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "now_playing");

                        /*set last fetched flag once data is inserted*/
                        AppPrefs.markUpcomingRefreshed(getContext());
                    }

                }, null);



        objectRequest1.setShouldCache(false);
        objectRequest2.setShouldCache(false);
        objectRequest3.setShouldCache(false);
        objectRequest4.setShouldCache(false);

        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest1);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest2);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest3);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest4);
    }

    /**
     * Parses a list response into rows, using listType as the tag and the movies_genres_names
     * resource string for genres. An empty result does nothing. Otherwise the mov_timestamp of the
     * first row is read before the insert, and after the insert it is used to load a Movie to show
     * in the notification. Only JSONException is caught here. For example, if 20 rows are parsed
     * and bulkInsert returns 5, the notification reports 5 for that list type.
     */
    void insertMovies(JSONObject moviesJson, String listType){
        try {
            ContentValues[] moviesValues = TmdbJsonParser.movieResultValues(moviesJson,
                    listType, getContext().getString(R.string.movies_genres_names));
            if (moviesValues.length>0){
                // The parser must put mov_timestamp on the first row, because the Long is unboxed
                // into a primitive here.
                long refTimestamp = moviesValues[0].getAsLong("mov_timestamp");
                Log.i("movies json", listType + "__________ ArrayList size is: " + moviesValues.length);
                // A return value of zero from the provider means no notification is shown. Only
                // the log below records the result.
                int insertedCount = getContext().getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, moviesValues);

                if (insertedCount > 0){
                    NotificationHelper notifyMaker = new NotificationHelper();
                    Movie movie =
                            new MovieDbHelper(getContext().getApplicationContext())
                                    .getMovieByTimestamp(refTimestamp);
                    notifyMaker.notifyNewMovies(getContext().getApplicationContext(), movie, insertedCount,
                            listType);

                }

                Log.i("movies json", listType + "__________ inserted movies count is: " + insertedCount);
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("ServerASync- eroor :", "___________ JSONException: JSON parsing exception");
        }
    }

    /**
     * Follows the same flow as insertMovies, but parses a person's movie credits. personKey serves
     * both as the row tag passed to the parser and as the label in the notification.
     */
    void insertPersonCredits(JSONObject personJson, String personKey){
        try {
            ContentValues[] movies = TmdbJsonParser.personMovieValues(personJson, personKey, getContext().getString(R.string.movies_genres_names));
            if (movies.length>0) {
                long refTimestamp = movies[0].getAsLong("mov_timestamp");
                Log.i("movies json", personKey + "__________ ArrayList size is: " + movies.length);
                int insertedCount = getContext().getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, movies);

                if (insertedCount > 0){
                    NotificationHelper notifyMaker = new NotificationHelper();
                    Movie movie =
                            new MovieDbHelper(getContext().getApplicationContext())
                                    .getMovieByTimestamp(refTimestamp);
                    notifyMaker.notifyNewMovies(getContext().getApplicationContext(), movie,
                            insertedCount, personKey);
                }

                Log.i("movies json", personKey + "__________ inserted movies count is: " + insertedCount);
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("ServerASync- eroor :", "___________ JSONException: JSON parsing exception");
        }
    }

    /**
     * On every sync this requests page 1 of two numbered v4 lists, tagged "bolly" and "india_pop".
     * While the first_bolly preference is still 0, it also requests page 2 of both lists and page
     * 3 of the second. None of these requests stamps a refresh time, and every error listener is
     * empty.
     */
    private void  fetchBollywoodLists(){
        Uri.Builder uriBuilder1, uriBuilder2;
        uriBuilder1 = Uri.parse("http://api.themoviedb.org/4/list/18204").buildUpon();
        uriBuilder2 = Uri.parse("http://api.themoviedb.org/4/list/18460").buildUpon();

        uriBuilder1.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder1.appendQueryParameter("page", "1");

        uriBuilder2.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
        uriBuilder2.appendQueryParameter("page", "1");

        //indian popular list 1
        JsonObjectRequest objectRequest1 = new JsonObjectRequest(
                uriBuilder1.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        //parse json into contentValues list
                        insertMovies(response, "bolly");
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
            }

        });

        //indian popular list 2
        JsonObjectRequest objectRequest2 = new JsonObjectRequest(
                uriBuilder2.build().toString(),
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        insertMovies(response, "india_pop");
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
            }

        });

        objectRequest1.setShouldCache(false);
        objectRequest2.setShouldCache(false);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest1);
        MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest2);

        //make requests for lists pages 2-3 for first time installs only
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // 0 is the default for a key that has never been written, which is the state of a fresh
        // install.
        if (sp.getInt("first_bolly", 0) == 0){

            Uri.Builder builder1, builder2, builder3;
            builder1 = Uri.parse("http://api.themoviedb.org/4/list/18204").buildUpon();
            builder2 = Uri.parse("http://api.themoviedb.org/4/list/18460").buildUpon();
            builder3 = Uri.parse("http://api.themoviedb.org/4/list/18460").buildUpon();

            builder1.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
            builder1.appendQueryParameter("page", "2");

            builder2.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
            builder2.appendQueryParameter("page", "2");

            builder3.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY");
            builder3.appendQueryParameter("page", "3");

            //indian popular list 1
            JsonObjectRequest  objectRequest3 = new JsonObjectRequest(
                    builder1.build().toString(),
                    null,
                    new Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            //parse json into contentValues list
                            insertMovies(response, "bolly");
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                }

            });

            //indian popular list 2, page 2; marks the first time lists as fetched
            JsonObjectRequest objectRequest7 = new JsonObjectRequest(
                    builder2.build().toString(),
                    null,
                    new Response.Listener<JSONObject>() {

                        // Only this response sets the flag. If this request fails, pages 2 and 3
                        // of both lists are requested again on the next sync, even if the other
                        // two succeeded.
                        public void onResponse(JSONObject response) {
                            insertMovies(response, "india_pop");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("first_bolly", 1);
                            // apply writes the preference in the background. A sync that starts
                            // right after this could, in principle, still read 0.
                            editor.apply();
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                }

            });

            //indian popular list 2, page 3
            JsonObjectRequest objectRequest6 = new JsonObjectRequest(
                    builder3.build().toString(),
                    null,
                    new Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            insertMovies(response, "india_pop");
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                }

            });

            objectRequest3.setShouldCache(false);
            objectRequest7.setShouldCache(false);
            objectRequest6.setShouldCache(false);
            MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest3);
            // All three extra pages share the queue with the page 1 requests queued above. Nothing
            // orders them, so the inserts can happen in any order.
            MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest7);
            MySingleton.getInstance(getContext()).addToRequestQueue(objectRequest6);
        }
    }

    /**
     * Queues all the work and returns. The account, extras, provider and syncResult arguments are
     * never used, so nothing is recorded in syncResult about how the requests turn out.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Runs first and chooses the movie list requests from the row count and the AppPrefs
        // refresh times.
        updateMoviesIfDue();
        // The playlists and the numbered lists are fetched on every sync, with no refresh check.
        fetchTotoPlaylists(getContext());
        fetchBollywoodLists();
    }


}
