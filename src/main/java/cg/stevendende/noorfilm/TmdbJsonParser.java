/*
 * Converts JSON responses into ContentValues rows keyed by database column names, and fills a
 * Person model from a person response. Each static method reads one response shape. The list
 * methods copy one row per element of a results-style array, and the credits method also filters
 * the crew. genreNames is shared by the movie list methods; it turns genre id arrays into readable
 * names using a separately supplied genres JSON list. Required keys are read with getX calls that
 * throw JSONException, so one incomplete element aborts that method's whole batch unless the step
 * has its own catch.
 */
package cg.stevendende.noorfilm;

import android.content.ContentValues;
import android.util.Log;

import cg.stevendende.noorfilm.model.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TmdbJsonParser {

    /*TYPE MOVIE*/

    public static ContentValues movieDetailsToValues(JSONObject jsonBody, boolean updateSpecialTimeStamp) throws JSONException {
        //values
        ContentValues cv = new ContentValues();

        // Budget, revenue, status and runtime are stored as text, because getString converts
        // numbers to their string form; for example, a budget of 1000000 becomes "1000000".
        cv.put("mov_budget", jsonBody.getString("budget"));
        cv.put("mov_revenue", jsonBody.getString("revenue"));
        cv.put("mov_status", jsonBody.getString("status"));
        cv.put("mov_runtime", jsonBody.getString("runtime"));
        // Rating and popularity keep numeric types through getDouble.
        cv.put("mov_rating", jsonBody.getDouble("vote_average"));
        cv.put("mov_origin_language", jsonBody.getString("original_language"));

        cv.put("mov_popularity", jsonBody.getDouble("popularity"));

        // The companies and countries arrays are stored as their serialized JSON text, not parsed
        // into names.
        cv.put("mov_companies", jsonBody.getString("production_companies"));
        cv.put("mov_countries", jsonBody.getString("production_countries"));
        cv.put("mov_title", jsonBody.getString("title"));

        // getString returns the text "null" for a JSON null. That text therefore counts as
        // missing, and the column is left out instead of storing the word.
        String over = jsonBody.getString("overview");
        if (over != null && !over.equals("null")) {

            cv.put("mov_overview", over);

            Log.i("ApI parser", "overview = " + over);

        } else {

            Log.i("ApI parser", "overview is null = " + over);
        }


        String tag = jsonBody.getString("tagline");
        // An empty tagline leaves the column out rather than storing blank text.
        if (tag != null && !tag.isEmpty()) {
            cv.put("mov_tagline", tag);
        }

        // The timestamp is written only on request, so the caller decides whether this update
        // refreshes it.
        if (updateSpecialTimeStamp) {
            cv.put("mov_specific_timestamp", System.currentTimeMillis());
        }

        return cv;
    }

    /**
     * Maps each id in the ids JSON array to the name of the first genres entry with that id,
     * joining names with ", " in the order of the ids. For example, ids "[28,12]" with genres
     * [{id:12,name:Adventure},{id:28,name:Action}] give "Action, Adventure". Ids without a match
     * are skipped, so no matches give an empty string, and a parse error returns whatever was
     * joined before it.
     */
    public static String genreNames(String ids, String genres) {
        String names = "";
        try {
            JSONArray arr = new JSONArray(ids);
            JSONArray genresArray = new JSONArray(genres);

            for (int i = 0; i < arr.length(); i++) {
                int value = arr.getInt(i);

                // Linear scan per id, so the cost is the number of ids times the number of genres
                // entries.
                for (int be = 0; be < genresArray.length(); be++) {

                    if (value == genresArray.getJSONObject(be).getInt("id")) {

                        if (names.isEmpty()) {
                            names += genresArray.getJSONObject(be).getString("name");
                        } else {
                            names += ", " + genresArray.getJSONObject(be).getString("name");
                        }
                        // Stops at the first match, so a duplicated genre id adds its name once.
                        break;
                    }
                }
            }

        } catch (JSONException jEx) {
            // keep the names collected so far
        }
        return names;
    }

    /**
     * Builds one row per search result with id, name and profile path; movie_id gets the fixed
     * marker "search#" rather than a movie key.
     */
    public static ArrayList<ContentValues> peopleSearchValues(JSONObject jsonBody) throws JSONException {
        ArrayList<ContentValues> people = new ArrayList<>();

        JSONArray personArray = jsonBody.getJSONArray("results");
        for (int i = 0; i < personArray.length(); i++) {
            // These are the values that will be collected.
            JSONObject body = personArray.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("p_id", body.getLong("id"));
            cv.put("p_name", body.getString("name"));
            // A JSON null profile_path is stored as the text "null".
            cv.put("p_image", body.getString("profile_path"));
            cv.put("movie_id", "search#");

            people.add(cv);
        }
        return people;
    }

    /**
     * Builds the same movie columns as movieResultValues from jsonBody.results. It also sets
     * mov_fav_local to false and leaves out the adult, timestamp and collection columns.
     */
    public static ArrayList<ContentValues> moviesListValues(JSONObject jsonBody, String genres) throws JSONException {

        ArrayList<ContentValues> listMovies = new ArrayList<>();


        JSONArray array = jsonBody.getJSONArray("results");

        for (int i = 0; i < array.length(); i++) {
            long id;
            String title;
            String poster_path, backdrop_path;
            String overview;
            float vote_average;
            String release_date;
            String original_title;
            String original_language;

            double popularity, vote_count;
            String categories;

            // Get the JSON object representing the movie
            JSONObject movie = array.getJSONObject(i);
            ContentValues cv = new ContentValues();

            id = movie.getLong("id");

            title = movie.getString("title");

            // Narrowed to float, so precision beyond float is dropped.
            vote_average = (float) movie.getDouble("vote_average");
            cv.put("mov_rating", vote_average);
            //not favorite yet
            cv.put("mov_fav_local", false);

            // The genre_ids array is serialized back to text because genreNames parses both of its
            // arguments from strings.
            categories = genreNames(movie.getJSONArray("genre_ids").toString(), genres);
            cv.put("mov_categories", categories);

            original_title = movie.getString("original_title");

            poster_path = movie.getString("poster_path");

            overview = movie.getString("overview");

            release_date = movie.getString("release_date");

            backdrop_path = movie.getString("backdrop_path");

            original_language = movie.getString("original_language");

            popularity = movie.getDouble("popularity");

            // Read as a double, so the column receives a floating value such as 120.0 for 120
            // votes.
            vote_count = movie.getDouble("vote_count");


            cv.put("_id", id);
            cv.put("mov_title", title);
            cv.put("mov_img_poster", poster_path);
            cv.put("mov_overview", overview);
            cv.put("mov_origin_title", original_title);
            cv.put("mov_img_backdrop", backdrop_path);
            cv.put("mov_origin_language", original_language);
            cv.put("mov_rel_date", release_date);
            cv.put("mov_votes_count", vote_count);
            cv.put("mov_popularity", popularity);


            listMovies.add(cv);
        }
        return listMovies;
    }


    /**
     * Reads videos.results nested in a movie response and tags each video row with the movie key.
     * Every element must have id, site, name, key and iso_639_1.
     */
    public static ContentValues[] trailerValues(JSONObject jsonBody, long movieKey) throws JSONException {

        ContentValues[] itemsReturn = null;

        JSONArray arrJson = jsonBody.getJSONObject("videos").getJSONArray("results");

        // Sized to the element count up front; the Vector only stages rows before the array copy.
        Vector<ContentValues> videoVector = new Vector<>(arrJson.length());

        for (int i = 0; i < arrJson.length(); i++) {
            // Get the JSON object representing the trailer

            String trail_id, trail_source, trail_name, trail_video, trail_language;

            JSONObject trailer = arrJson.getJSONObject(i);

            ContentValues cv = new ContentValues();
            cv.put("movie_id", movieKey);
            trail_id = trailer.getString("id");
            cv.put("trail_id", trail_id);
            trail_source = trailer.getString("site");
            cv.put("trail_source", trail_source);
            trail_name = trailer.getString("name");
            cv.put("trail_name", trail_name);
            trail_video = trailer.getString("key");
            cv.put("trail_video", trail_video);
            trail_language = trailer.getString("iso_639_1");
            cv.put("trail_language", trail_language);

            videoVector.add(cv);
        }


        // Copying only when non-empty, then falling back to a zero-length array, gives callers an
        // empty array, never null, when there are no videos.
        if (videoVector.size() > 0) {

            itemsReturn = new ContentValues[videoVector.size()];
            videoVector.toArray(itemsReturn);

        }
        videoVector.clear();
        if (itemsReturn == null) {
            itemsReturn = new ContentValues[0];
        }

        return itemsReturn;
    }

    /**
     * Collects the credits array named by type in JSON order, then appends selected crew entries.
     * Each element of that array must carry id, cast_id, name, character, profile_path and order,
     * or the whole call throws.
     */
    public static ContentValues[] castAndCrewValues(JSONObject jsonBody, long movieKey, String type) throws JSONException {
        ContentValues[] cValues = null;

        JSONObject creditsJson = jsonBody.getJSONObject("credits");
        JSONArray castArr = creditsJson.getJSONArray(type);

        Vector<ContentValues> peopleVector = new Vector<>(castArr.length());

        for (int i = 0; i < castArr.length(); i++) {
            // Get the JSON object representing the cast member

            long p_id;
            String p_name, p_credit_id, p_character, p_image, p_order;

            JSONObject personItemCast = castArr.getJSONObject(i);

            ContentValues cv = new ContentValues();
            // movie_id is the key with "#" appended, so 550 becomes "550#"; search rows hold
            // "search#" in the same column.
            cv.put("movie_id", movieKey + "#");
            p_id = personItemCast.getLong("id");
            cv.put("p_id", p_id);
            p_credit_id = personItemCast.getString("cast_id");
            cv.put("p_credit_id", p_credit_id);
            p_name = personItemCast.getString("name");
            cv.put("p_name", p_name);
            p_character = personItemCast.getString("character");
            cv.put("p_character", p_character);
            p_image = personItemCast.getString("profile_path");
            cv.put("p_image", p_image);
            //actor
            p_order = personItemCast.getString("order");
            cv.put("p_order", p_order);

            peopleVector.add(cv);
        }

        // Crew parsing has its own catch. A missing crew array or a bad crew entry is logged, and
        // the cast rows are kept along with any crew rows added before the failure.
        try {
            JSONArray crewArr = creditsJson.getJSONArray("crew");
            boolean gotDirector = false, gotProducer = false;
            for (int i = 0; i < crewArr.length(); i++) {
                JSONObject personItem = crewArr.getJSONObject(i);
                String p_name, p_credit_id, p_job, p_character, p_image;
                // Crew rows get p_order 1000 and reuse the job text as p_character. Jobs are
                // compared lowercased: the director and producer flags admit only the first of
                // each, while writer and screenplay admit every entry. For example, two directors
                // and two writers yield one director and both writers.
                ContentValues cv = new ContentValues();
                cv.put("movie_id", movieKey + "#");
                p_credit_id = personItem.getString("id");
                cv.put("p_id", personItem.getLong("id"));
                p_credit_id = personItem.getString("credit_id");
                cv.put("p_credit_id", p_credit_id);
                p_name = personItem.getString("name");
                cv.put("p_name", p_name);
                p_job = personItem.getString("job");
                cv.put("p_job", p_job);
                p_character = personItem.getString("job");
                cv.put("p_character", p_character);
                p_image = personItem.getString("profile_path");
                cv.put("p_image", p_image);
                //last
                cv.put("p_order", 1000);
                //first few
                if (personItem.getString("job").toLowerCase().equals("director")
                        && !gotDirector) {
                    peopleVector.add(cv);
                    gotDirector = true;
                } else if (personItem.getString("job").toLowerCase().equals("producer") && !gotProducer) {
                    peopleVector.add(cv);
                    gotProducer = true;
                } else if (personItem.getString("job").toLowerCase().equals("writer")
                        || personItem.getString("job").toLowerCase().equals("screenplay")) {
                    peopleVector.add(cv);
                }

            }

        } catch (JSONException j) {
            j.printStackTrace();
        }

        // Never null: no people gives a zero-length array.
        if (peopleVector.size() > 0) {

            cValues = new ContentValues[peopleVector.size()];
            peopleVector.toArray(cValues);

        }
        peopleVector.clear();
        if (cValues == null) {
            cValues = new ContentValues[0];
        }

        return cValues;
    }

    /**
     * Returns null only for a null body. Otherwise it returns an array, possibly empty, of movie
     * rows from results, each tagged with movCollection and a batch timestamp.
     */
    public static ContentValues[] movieResultValues(JSONObject jsonBody, String movCollection, String genres) throws JSONException {
        ContentValues[] results = null;

        /**
         * Movie results
         */

        if (jsonBody == null) {
            return null;
        }

        //get array of items
        JSONArray resultsArray = jsonBody.getJSONArray("results");

        Vector<ContentValues> movieVector = new Vector<>(resultsArray.length());


        // Read once before the loop so every row in the batch gets the same mov_timestamp.
        long specTime = System.currentTimeMillis();

        for (int i = 0; i < resultsArray.length(); i++) {
            long id;
            String title;
            String poster_path, backdrop_path;
            String overview;
            float vote_average;
            String release_date;
            String original_title;
            String original_language;

            double popularity, vote_count;
            String categories;

            // Get the JSON object representing the movie
            JSONObject movie = resultsArray.getJSONObject(i);
            ContentValues cv = new ContentValues();

            id = movie.getLong("id");

            title = movie.getString("title");

            vote_average = (float) movie.getDouble("vote_average");

            // get proper names for the genre ids
            categories = genreNames(movie.getJSONArray("genre_ids").toString(), genres);

            original_title = movie.getString("original_title");

            poster_path = movie.getString("poster_path");

            overview = movie.getString("overview");

            release_date = movie.getString("release_date");

            backdrop_path = movie.getString("backdrop_path");

            original_language = movie.getString("original_language");

            popularity = movie.getDouble("popularity");

            vote_count = movie.getDouble("vote_count");

            cv.put("_id", id);
            cv.put("mov_title", title);
            cv.put("mov_origin_title", original_title);
            cv.put("mov_img_poster", poster_path);
            cv.put("mov_img_backdrop", backdrop_path);
            cv.put("mov_overview", overview);
            cv.put("mov_origin_language", original_language);
            cv.put("mov_rel_date", release_date);
            cv.put("mov_rating", vote_average);
            cv.put("mov_votes_count", vote_count);
            cv.put("mov_popularity", popularity);
            // adult is required here, so a result without it aborts the whole batch, unlike
            // moviesListValues, which never reads it.
            cv.put("mov_adult", movie.getBoolean("adult"));
            cv.put("mov_timestamp", specTime);

            // MovieCounter finds these rows by matching this column with LIKE against its category
            // argument.
            cv.put("mov_collection", movCollection);
            //genres
            cv.put("mov_categories", categories);

            movieVector.add(cv);
        }

        if (movieVector.size() > 0) {

            results = new ContentValues[movieVector.size()];
            movieVector.toArray(results);


        }
        movieVector.clear();
        if (results == null) {
            results = new ContentValues[0];
        }

        return results;
    }


     /*TYPE PEOPLE*/

    public static Object[] applyPersonDetails(Person selectedPerson, JSONObject jsonBody) throws JSONException {
        //values
        ContentValues cv = new ContentValues();
        // Fills selectedPerson from the details body and returns a three-element Object array: the
        // same Person, the ContentValues row, and the list of profile image paths, in that order.
        // Callers must cast the elements by position.
        List<String> photos = new ArrayList<>();

        // p_fav comes from the Person passed in, not from the response; also_known_as is stored as
        // the array's JSON text.
        cv.put("p_fav", selectedPerson.isFavorite());
        cv.put("p_names", jsonBody.getString("also_known_as"));
        cv.put("p_gender", jsonBody.getInt("gender"));
        cv.put("imdb_id", jsonBody.getString("imdb_id"));
        cv.put("p_name", selectedPerson.getName());
        // movie_id is fixed at 0 for detail rows, unlike the "search#" marker used for search
        // rows.
        cv.put("movie_id", 0);

        String birth = jsonBody.getString("birthday");
        String death = jsonBody.getString("deathday");
        String birthplace = jsonBody.getString("place_of_birth");
        String bio = jsonBody.getString("biography");

        // Birth and death dates are kept only when they are not the text "null" and are longer
        // than two characters; otherwise the column and the Person field stay null.
        if (birth != null && !birth.equals("null") && birth.length() > 2) {

            cv.put("p_birth", birth);

        }

        if (death != null && !death.equals("null") && death.length() > 2) {

            cv.put("p_death", death);

        }

        if (birthplace != null && birthplace.length() > 2 && !birthplace.equals("null")) {

            cv.put("p_birthplace", birthplace);

        }

        // An empty or "null" biography leaves p_bio unset.
        if (bio != null && !bio.equals("null") && !bio.isEmpty()) {
            cv.put("p_bio", bio);

        }


        try {
            //extra info - job...
            JSONArray jobArr = jsonBody.getJSONObject("movie_credits").getJSONArray("crew");
            // Starts from "Actor" and appends each crew job not already present; for example, crew
            // jobs Director, Writer, Director give "Actor,Director,Writer".
            String foundJob = "Actor";

            for (int i = 0; i < jobArr.length(); i++) {

                String thisJob = jobArr.getJSONObject(i).getString("job");
                // contains tests for a substring of the joined text, so a job that is part of one
                // already added is also skipped.
                if (!foundJob.contains(thisJob)) {
                    foundJob += "," + thisJob;
                }
            }

            cv.put("p_job", foundJob);

        } catch (JSONException j) {
            // Without movie_credits.crew, p_job is absent and setDepartment receives null.
            j.printStackTrace();
            Log.e("crash", "____ extra people parse");
        }

        try {
            //extra info - photos...
            JSONArray photosArr = jsonBody.getJSONObject("images").getJSONArray("profiles");

            // Collects profile image file paths in response order; a parse failure keeps the paths
            // gathered before it.
            for (int i = 0; i < photosArr.length(); i++) {

                photos.add(photosArr.getJSONObject(i).getString("file_path"));
            }


        } catch (JSONException j) {
            j.printStackTrace();
            Log.e("crash", "____ extra people images parse");
        }

        // Person fields are read back from cv, so values filtered out above reach the Person as
        // null.
        selectedPerson.setBirthday(cv.getAsString("p_birth"));
        selectedPerson.setDeathday(cv.getAsString("p_death"));
        selectedPerson.setBirthplace(cv.getAsString("p_birthplace"));
        selectedPerson.setBiography(cv.getAsString("p_bio"));
        // getInt above already required gender, so p_gender is always present here.
        selectedPerson.setGender(cv.getAsInteger("p_gender"));
        selectedPerson.setDepartment(cv.getAsString("p_job"));

        Object[] returnedArr = {selectedPerson, cv, photos};

        return returnedArr;
    }

    /**
     * Turns movie_credits.cast into minimal movie rows: real id, titles, date and poster, plus
     * fixed placeholders for rating, popularity, overview, language, vote count and categories.
     * The poster path also serves as the backdrop.
     */
    public static ArrayList<ContentValues> personCastValues(JSONObject jsonBody) throws JSONException {

        ArrayList<ContentValues> listMovies = new ArrayList<>();

        JSONArray array = jsonBody.getJSONObject("movie_credits")
                .getJSONArray("cast");


        for (int i = 0; i < array.length(); i++) {
            long id;
            String title;
            String poster_path, character;
            String release_date;
            String original_title;

            // Get the JSON object representing the movie
            JSONObject movie = array.getJSONObject(i);
            ContentValues cv = new ContentValues();
            //not favorite yet
            cv.put("mov_fav_local", false);

            id = movie.getLong("id");
            title = movie.getString("title");
            poster_path = movie.getString("poster_path");
            original_title = movie.getString("original_title");
            release_date = movie.getString("release_date");
            character = movie.getString("character");

            cv.put("_id", id);
            cv.put("mov_title", title);
            cv.put("mov_origin_title", original_title);
            cv.put("mov_rel_date", release_date);
            cv.put("mov_img_poster", poster_path);

            //set dummies...
            cv.put("mov_rating", 0);
            cv.put("mov_popularity", 0);
            cv.put("mov_overview", "...");
            cv.put("mov_origin_language", "?");

            cv.put("mov_votes_count", 0);
            cv.put("mov_img_backdrop", poster_path);
            cv.put("mov_overview", "...");

            // Repeated puts on one key keep only the last value, so mov_categories ends as
            // "other".
            cv.put("mov_categories", "[}");
            cv.put("mov_categories", "other");
            cv.put("mov_categories", "other");


            // p_character holds the person's role in that movie, stored next to the movie columns.
            cv.put("p_character", character);


            listMovies.add(cv);
        }
        return listMovies;
    }

    /**
     * Reads reviews.results and tags each review with the movie key under mov_id, a different
     * column name from the movie_id used for trailers and credits. Never returns null.
     */
    public static ContentValues[] reviewValues(JSONObject reviewJson, long movieKey) throws JSONException {
        ContentValues[] cValues = null;

        JSONArray results = reviewJson.getJSONObject("reviews").getJSONArray("results");

        Vector<ContentValues> reviewVector = new Vector<>(results.length());

        for (int i = 0; i < results.length(); i++) {
            String rev_content, rev_author, rev_id, rev_url;
            JSONObject final_review = results.getJSONObject(i);

            ContentValues cv = new ContentValues();

            cv.put("mov_id", movieKey);
            rev_id = final_review.getString("id");
            cv.put("rev_id", rev_id);
            rev_content = final_review.getString("content");
            cv.put("rev_content", rev_content);
            rev_author = final_review.getString("author");
            cv.put("rev_author", rev_author);
            rev_url = final_review.getString("url");
            cv.put("rev_url", rev_url);

            reviewVector.add(cv);
        }
        if (reviewVector.size() > 0) {

            cValues = new ContentValues[reviewVector.size()];
            reviewVector.toArray(cValues);

        }
        reviewVector.clear();

        if (cValues == null) {
            cValues = new ContentValues[0];
        }
        return cValues;
    }

    /**
     * Reads the items array, where each item's snippet holds the title, publish time and
     * resourceId.videoId. trailerId is stored as t_type on every row.
     */
    public static ContentValues[] youtubeTrailerValues(JSONObject trailerJson, String trailerId) throws JSONException {
        ContentValues[] cValues = null;

        JSONArray results = trailerJson.getJSONArray("items");

        // The loop below runs backwards, so the first row is the last item of the response,
        // reversing its order.
        Vector<ContentValues> trailerVector = new Vector<>(results.length());

        // walk the items from last to first
        for (int i = results.length() - 1; i > -1; i--) {
            String t_title, t_movkey;

            JSONObject resultsTrailer = results.getJSONObject(i);
            JSONObject snippet = resultsTrailer.getJSONObject("snippet");
            ContentValues cvTrailer = new ContentValues();

            cvTrailer.put("t_type", trailerId);
            t_title = snippet.getString("title");
            cvTrailer.put("t_title", t_title);
            // publishedAt passes through Utils.formatReleaseDate with a null second argument
            // before it is stored.
            String pub = Utils.formatReleaseDate(snippet.getString("publishedAt"), null);
            cvTrailer.put("t_pubdate", pub);
            JSONObject resources = snippet.getJSONObject("resourceId");
            t_movkey = resources.getString("videoId");
            cvTrailer.put("t_movkey", t_movkey);

            trailerVector.add(cvTrailer);
        }
        // Never null: no items gives a zero-length array.
        if (trailerVector.size() > 0) {

            cValues = new ContentValues[trailerVector.size()];
            trailerVector.toArray(cValues);

        }
        trailerVector.clear();

        if (cValues == null) {
            cValues = new ContentValues[0];
        }
        return cValues;
    }


    /**
     * Builds the same columns as movieResultValues, but from the movie_credits.cast array of a
     * person response. A null body gives null; otherwise the result is a possibly empty array.
     */
    public static ContentValues[] personMovieValues(JSONObject jsonBody, String movCollection, String genres) throws JSONException {
        ContentValues[] results = null;

        /**
         * Movie results
         */

        if (jsonBody == null) {
            return null;
        }

        //get array of items
        JSONArray resultsArray = jsonBody.getJSONObject("movie_credits").getJSONArray("cast");

        Vector<ContentValues> movieVector = new Vector<>(resultsArray.length());


        // One timestamp shared by every row of this batch.
        long specTime = System.currentTimeMillis();

        for (int i = 0; i < resultsArray.length(); i++) {
            long id;
            String title;
            String poster_path, backdrop_path;
            String overview;
            float vote_average;
            String release_date;
            String original_title;
            String original_language;

            double popularity, vote_count;
            String categories;

            // Get the JSON object representing the movie
            JSONObject movie = resultsArray.getJSONObject(i);
            ContentValues cv = new ContentValues();

            id = movie.getLong("id");

            title = movie.getString("title");

            vote_average = (float) movie.getDouble("vote_average");

            // get proper names for the genre ids
            categories = genreNames(movie.getJSONArray("genre_ids").toString(), genres);

            original_title = movie.getString("original_title");

            poster_path = movie.getString("poster_path");

            overview = movie.getString("overview");

            release_date = movie.getString("release_date");

            backdrop_path = movie.getString("backdrop_path");

            original_language = movie.getString("original_language");

            popularity = movie.getDouble("popularity");

            vote_count = movie.getDouble("vote_count");

            cv.put("_id", id);
            cv.put("mov_title", title);
            cv.put("mov_origin_title", original_title);
            cv.put("mov_img_poster", poster_path);
            cv.put("mov_img_backdrop", backdrop_path);
            cv.put("mov_overview", overview);
            cv.put("mov_origin_language", original_language);
            cv.put("mov_rel_date", release_date);
            cv.put("mov_rating", vote_average);
            cv.put("mov_votes_count", vote_count);
            cv.put("mov_popularity", popularity);
            // adult is required for each cast entry here, unlike personCastValues, which reads the
            // same array without it.
            cv.put("mov_adult", movie.getBoolean("adult"));
            cv.put("mov_timestamp", specTime);

            // Tagging with movCollection lets MovieCounter count these rows by category.
            cv.put("mov_collection", movCollection);
            //genres
            cv.put("mov_categories", categories);

            movieVector.add(cv);
        }

        if (movieVector.size() > 0) {

            results = new ContentValues[movieVector.size()];
            movieVector.toArray(results);


        }
        movieVector.clear();
        if (results == null) {
            results = new ContentValues[0];
        }

        return results;
    }
}
