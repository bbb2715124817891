/*
 * Refreshes one movie's details, trailers, reviews and cast from the TMDb movie API into the app's
 * content provider, or starts a playlist refresh, depending on the intent action. onHandleIntent
 * sets the database helper and the fullUpdate flag, then calls the fetch methods, which only queue
 * Volley JSON requests and return at once. Each response listener later hands its JSON to
 * storeMovieJson, which parses it with TmdbJsonParser and writes through the ContentResolver. A
 * credits request is queued only when the database holds no people rows for that movie, so cast is
 * downloaded at most once while those rows remain.
 */
package cg.stevendende.noorfilm.sy;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.api.volley.JsonObjectRequest;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieDbHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncIntentService extends IntentService{
    /**
     * Replaced with a new helper at the start of each intent that has an action; both fetch
     * methods call it for the people count, so it must be set before either runs.
     */
    MovieDbHelper movieDatabase;
    /**
     * Set from each update intent and read by fetchMovie to decide whether to consider a credits
     * request; the storeMovieJson parameter of the same name is separate.
     */
    boolean fullUpdate =false;

    /**
     * These size tokens are public, non-final statics, so a change made by any class applies to
     * every reader.
     */
    public static String  thumbSize = "w92";
    public static String tinySize = "w45";
    public static String smallSize = "w185";
    public static String smallBackdropSize = "w185";
    public static String mediumSize = "w300";
    public static String profileSize = "w185";
    public static String mediumBackdropSize = "w300";
    public static String largeSize = "w500";
    public static String detailImageSize = "w780";
    public static String primaryImageSize = "w780";
    public static String fallbackImageSize = "w500";

    public SyncIntentService(){
        // IntentService uses this name for its worker thread, which handles the queued intents one
        // at a time.
        super("cg.stevendende.cg.stevendende.noorfilm.syncservice");
    }

    /**
     * For a movie URI whose last segment is 550, the details URL targets movie/550 with the device
     * language, such as fr, and videos plus reviews appended, so a single response carries
     * details, trailers and reviews.
     */
    private void fetchMovie(Uri movie) {
        // Construct the URL for the TMDb query
        String language = Locale.getDefault().getLanguage();
        Uri buildMovieUri = Uri.parse("http://api.themoviedb.org/3/movie/"+movie.getLastPathSegment()).buildUpon()
                .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("language",language)
                .appendQueryParameter("append_to_response", "videos,reviews")
                .build();

        JsonObjectRequest jitReq = new JsonObjectRequest(buildMovieUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.i("Service _____Fr", "success in popularMovies - " + response.toString());
                        // The Handler binds to the looper of the thread delivering the response,
                        // so the store runs on that thread at least one second after the response
                        // arrives.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Passes true as fullUpdate to the details parser, unlike
                                // fetchMovieWithCredits, which passes false.
                                storeMovieJson(response,  MovieContract.MovieColumns.parseId(movie), false, true);
                            }
                        }, 1000);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Service _____Fr", "error in popularMovies request");
            }
        });

        // Caching is off so every refresh reads current data from the server.
        jitReq.setShouldCache(false);
        // The request runs asynchronously, so this method returns before anything is stored.
        MySingleton.getInstance(this).addToRequestQueue(jitReq);

        // update credits, only if we are doing full update and casts are not already downloaded
        if(fullUpdate)  {
            // second request for credits
            Uri buildMovieUri2 = Uri.parse("http://api.themoviedb.org/3/movie/"+movie.getLastPathSegment()).buildUpon()
                    .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                    .appendQueryParameter("append_to_response", "credits")
                    .build();

            JsonObjectRequest creditsReq = new JsonObjectRequest(buildMovieUri2.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Log.i("Service___credits", "success in specific movie update - id=" + movie.getLastPathSegment());
                            storeMovieJson(response,  MovieContract.MovieColumns.parseId(movie),  true, false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Service___credits", "error in specific request id=" + movie.getLastPathSegment());
                }
            });


            creditsReq.setShouldCache(false);

            // The id is turned into a string by concatenation; a count of zero or less means no
            // cast is stored yet.
            if(movieDatabase.countPeopleForMovie(""+MovieContract.MovieColumns.parseId(movie)) <=0){
                // only perform request if needed
                MySingleton.getInstance(this).addToRequestQueue(creditsReq);
                Log.i("Service_", " Casts count = 0 ");
            }

        }
    }

    /**
     * Queues the same detail request fixed to English, plus a credits request when no cast is
     * stored; unlike fetchMovie, its details response is stored without delay.
     */
    private void fetchMovieWithCredits(Uri movie) {
        // Construct the URL for the TMDb query
        Uri buildMovieUri = Uri.parse("http://api.themoviedb.org/3/movie/"+movie.getLastPathSegment()).buildUpon()
                .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("language","en")
                .appendQueryParameter("append_to_response", "videos,reviews")
                .build();

        // second request for credits
        Uri buildMovieUri2 = Uri.parse("http://api.themoviedb.org/3/movie/"+movie.getLastPathSegment()).buildUpon()
                .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("append_to_response", "credits")
                .build();

        JsonObjectRequest creditsReq =new JsonObjectRequest(buildMovieUri2.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.i("Service___credits", "success in specific movie update - id=" + movie.getLastPathSegment());
                        storeMovieJson(response,  MovieContract.MovieColumns.parseId(movie),  true, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Service___credits", "error in specific request id=" + movie.getLastPathSegment());
            }
        });

        JsonObjectRequest jitReq =  new JsonObjectRequest(buildMovieUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.i("Service _____", "success in specific movie update - id=" + movie.getLastPathSegment());
                        storeMovieJson(response,  MovieContract.MovieColumns.parseId(movie), false, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Service _____", "error in specific request id=" + movie.getLastPathSegment());
            }
        });

        creditsReq.setShouldCache(false);
        jitReq.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(jitReq);
        // Skips the credits request when any people row already exists for this movie.
        if(movieDatabase.countPeopleForMovie(""+MovieContract.MovieColumns.parseId(movie)) ==0){
            // only perform request if needed
            MySingleton.getInstance(this).addToRequestQueue(creditsReq);
            Log.i("Service_", " Casts count = 0 , requesting casts");
        }
    }




    /**
     * The isCredits flag picks the branch: false parses details, trailers and reviews from one
     * combined response, true parses only the cast list from a credits response.
     */
    void storeMovieJson(JSONObject specificJson, long movieId, boolean isCredits,boolean fullUpdate){
        try {
            if(!isCredits){
                ContentValues movieValues[] =  new ContentValues[1];
                movieValues[0] =  TmdbJsonParser.movieDetailsToValues(specificJson, fullUpdate);
                                 // The row is picked by the movie-id URI, with no selection, and
                                 // the returned count is not checked.
                                 getContentResolver().update(MovieContract.MovieColumns.withMovieId(movieId), movieValues[0], null, null);

                ContentValues trailersValues[] = TmdbJsonParser.trailerValues(specificJson, movieId);
                Log.i("specific json", movieId + "__________trailers array size is: "+trailersValues.length);
                                 // An empty trailers array is still passed to bulkInsert, and the
                                 // count returned is ignored.
                                 getContentResolver().bulkInsert(MovieContract.TrailerColumns.withTrailersId(movieId),trailersValues);

                ContentValues reviewsValues[] = TmdbJsonParser.reviewValues(specificJson, movieId);
                Log.i("specific json", movieId + "__________ Reviews array size is: " + reviewsValues.length);
                                 getContentResolver().bulkInsert(MovieContract.ReviewColumns.withReviewsId(movieId),reviewsValues);
            } else{
                // The "cast" key selects the cast section of the credits JSON rather than crew.
                ContentValues castValues[] = TmdbJsonParser.castAndCrewValues(specificJson,movieId,"cast");
                Log.i("specific json", movieId + "__________credits(casts) aray size is: " + castValues.length);
                int castInsertCount =  getContentResolver().bulkInsert(MovieContract.PeopleColumns.withId(movieId), castValues);
                Log.i("specific json  casts", castInsertCount + " credits inserted");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ServerASync- eroor :", "___________ JSONException: JSON parsing exception");
        }
    }

    /**
     * Reassigned from the configuration locale after each intent; fetchMovie reads
     * Locale.getDefault() directly instead.
     */
    private String language = "en";

    @Override
    protected void onHandleIntent(Intent intent) {
        // Checking for a null action first keeps the equals calls below from throwing.
        if(intent.getAction()!=null){
            movieDatabase = new MovieDbHelper(getApplicationContext());
            if (intent.getAction().equals("cg.sampledev.noorfilm.updatemovie")) {
                Log.i("Service______En", intent.getData().toString());

                // The extra defaults to false when absent, which sends the intent down the
                // English-details-plus-credits path.
                fullUpdate = intent.getBooleanExtra("cg.sampledev.noorfilm.extra.uri", false);
                if(!fullUpdate){
                    // also never update credits if they are already downloaded
                    fetchMovieWithCredits(intent.getData());
                }
                // Runs for every update intent, so when fullUpdate is false two detail requests
                // are queued for the same movie, one English and one in the device language.
                fetchMovie(intent.getData());
            } else if (intent.getAction().equals("cg.stevendende.noorfilm.totoupdate")) {
                Log.i("Service toto", "toto imediat update");
                // Playlist fetching is handed to a static MovieSyncAdapter method, with this
                // service as the context.
                MovieSyncAdapter.fetchTotoPlaylists( SyncIntentService.this);
            }
        }else{
            Log.e("SyncIntentService", "_______________ intent has no ation, null");
        }

        // Runs after every intent, including one with no action.
        language = getResources().getConfiguration().locale.getLanguage();
    }
}
