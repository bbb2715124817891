/*
 * Holds the names that the content URIs, the SQLite schema and the queries all share: one base
 * URI, plus a nested class per table with its table name, column names, URI builders and fixed
 * column lists. MovieDbHelper builds its tables from these constants and reads cursors by position
 * within these column lists, so the order of entries in each array is part of the contract. Each
 * builder appends one or more path segments to its table's URI, and each parseId turns a segment
 * back into a number.
 */
package cg.stevendende.noorfilm.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class MovieContract {

    /**
     * Root of every URI here; each table class appends its own path segment to it, for example
     * movies or trailer.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://cg.stevendende.noorfilm");

    /**
     * Same first ten columns as movieProjection, in the same order, plus popularity at index 10
     * and rating at index 11, so code that reads by index works on either list up to index 9.
     * Every name carries the movie table prefix so it stays unambiguous when a query joins another
     * table that also has _ID.
     */
    public static final String[] movieExtendedProjection = {
            MovieColumns.TABLE_NAME + "." + MovieColumns._ID,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_TITLE,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_IMG_POSTER,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_FAV_LOCAL,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_IMG_BACKDROP,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_TAGLINE,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_CATEGORIES,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_SPEC_TIMESTAMP,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_NEW,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_ORIGIN_TITLE,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_POPULARITY,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_RATING
    };

    /**
     * Ten movie columns read by position: 0 is _ID, 1 the title, 4 the backdrop image, 7 the
     * specific timestamp and 9 the original title, so inserting or reordering entries changes what
     * index-based reads return.
     */
    public static final String[] movieProjection = {
            MovieColumns.TABLE_NAME + "." + MovieColumns._ID,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_TITLE,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_IMG_POSTER,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_FAV_LOCAL,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_IMG_BACKDROP,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_TAGLINE,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_CATEGORIES,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_SPEC_TIMESTAMP,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_NEW,
            MovieColumns.TABLE_NAME + "." + MovieColumns.MOV_ORIGIN_TITLE
    };

    /**
     * _ID comes from BaseColumns and is the movie table's integer primary key; the other constants
     * are the movie table's column names.
     */
    public static final class MovieColumns implements BaseColumns{
        /**
         * Package-private, so only code in this package, such as MovieDbHelper, builds SQL from
         * the raw table name.
         */
        static final String TABLE_NAME = "movie";

        /**
         * moviesUri ends in the segment movies and movieUri in movie; ids are appended through
         * withMoviesId and withMovieId.
         */
        public static final Uri moviesUri = CONTENT_URI.buildUpon().appendPath("movies").build();
        public static final Uri movieUri = CONTENT_URI.buildUpon().appendPath("movie").build();

        public static final String MOV_TITLE = "mov_title";
        public static final String MOV_ORIGIN_TITLE = "mov_origin_title";
        public static final String MOV_IMG_POSTER = "mov_img_poster";
        public static final String MOV_IMG_BACKDROP = "mov_img_backdrop";
        public static final String MOV_REL_DATE = "mov_rel_date";
        public static final String MOV_RATING = "mov_rating";
        public static final String MOV_FAV_LOCAL = "mov_fav_local";
        public static final String MOV_CATEGORIES = "mov_categories";
        /**
         * Matched exactly by MovieDbHelper.getMovieByTimestamp; the schema stores 0 when an insert
         * leaves it out.
         */
        public static final String MOV_TIMESTAMP = "mov_timestamp";
        public static final String MOV_SPEC_TIMESTAMP = "mov_specific_timestamp";
        public static final String MOV_TAGLINE = "mov_tagline";
        public static final String MOV_POPULARITY = "mov_popularity";
        public static final String MOV_VOTES_COUNT = "mov_votes_count";
        public static final String MOV_OVERVIEW = "mov_overview";
        public static final String MOV_ADULT = "mov_adult";
        public static final String MOV_TRAILERS_LAST_UPDATE = "mov_trailers_last";
        public static final String MOV_CASTS_LAST_UPDATE = "mov_casts_last";
        public static final String MOV_REVIEWS_LAST_UPDATE = "mov_reviews_last";
        public static final String MOV_ORIGIN_LANGUAGE = "mov_origin_language";
        public static final String MOV_COLLECTION = "mov_collection";
        public static final String MOV_BUDGET = "mov_budget";
        public static final String MOV_REVENUE = "mov_revenue";
        public static final String MOV_STATUS = "mov_status";
        public static final String MOV_RUNTIME = "mov_runtime";
        public static final String MOV_COMPANIES = "mov_companies";
        public static final String MOV_COUNTRIES = "mov_countries";
        public static final String MOV_NEW = "mov_new";
        public static final String MOV_UNIVERSE = "mov_universe";

        /**
         * Unlike the two outer lists, this one has MOV_REL_DATE at index 8, rating at 9 and the
         * specific timestamp at 10, and it leaves out MOV_NEW.
         */
        public static final String[] movieColumnsProjection = {
                TABLE_NAME + "." + _ID,
                TABLE_NAME + "." + MOV_TITLE,
                TABLE_NAME + "." + MOV_IMG_POSTER,
                TABLE_NAME + "." + MOV_FAV_LOCAL,
                TABLE_NAME + "." + MOV_IMG_BACKDROP,
                TABLE_NAME + "." + MOV_TAGLINE,
                TABLE_NAME + "." + MOV_CATEGORIES,
                TABLE_NAME + "." + MOV_ORIGIN_TITLE,
                TABLE_NAME + "." + MOV_REL_DATE,
                TABLE_NAME + "." + MOV_RATING,
                TABLE_NAME + "." + MOV_SPEC_TIMESTAMP
        };

        /**
         * Reads the second path segment: for movie/42 the segments are movie and 42, so the result
         * is 42, and anything after that segment is ignored. A URI with only one segment throws
         * IndexOutOfBoundsException, and a segment that is not a whole number throws
         * NumberFormatException.
         */
        public static long parseId(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        /**
         * withAppendedId adds the id as one more segment, so withMoviesId(42) gives movies/42
         * under the base URI.
         */
        public static Uri withMoviesId(long id){
            return ContentUris.withAppendedId(moviesUri, id);
        }

        public static Uri withMovieId(long id){
            return ContentUris.withAppendedId(movieUri, id);
        }

    }

    /**
     * Trailer rows point to a movie through MOV_ID, which here names the column movie_id, not the
     * mov_id used by ReviewColumns.
     */
    public static final class TrailerColumns implements BaseColumns{
        static final String TABLE_NAME = "trailers";

        public static final Uri trailersUri = CONTENT_URI.buildUpon().appendPath("trailers").build();
        public static final Uri trailerUri = CONTENT_URI.buildUpon().appendPath("trailer").build();

        public static final String TRAIL_ID = "trail_id";
        public static final String TRAIL_NAME = "trail_name";
        public static final String TRAIL_VIDEO = "trail_video";
        public static final String MOV_ID = "movie_id";
        public static final String TRAIL_LANGUAGE = "trail_language";
        public static final String TRAIL_SOURCE = "trail_source";

        /**
         * Takes the last segment instead of index 1: trailer/7 yields 7, and a URI with more
         * segments after the id yields the final one; non-numeric text throws
         * NumberFormatException.
         */
        public static long parseId(Uri uri){
            return Long.parseLong(uri.getLastPathSegment());
        }

        public static Uri withTrailersId(long id){
            return ContentUris.withAppendedId(trailersUri, id);
        }

        public static Uri withTrailerId(long id){
            return ContentUris.withAppendedId(trailerUri, id);
        }
    }

    /**
     * Review table; REV_ID is unique in the schema, and MOV_ID here names the column mov_id.
     */
    public static final class ReviewColumns implements BaseColumns{
        static final String TABLE_NAME = "reviews";
        public static final Uri reviewsUri = CONTENT_URI.buildUpon().appendPath("reviews").build();
        public static final Uri reviewUri = CONTENT_URI.buildUpon().appendPath("review").build();

        public static final String REV_ID = "rev_id";
        public static final String REV_AUTHOR = "rev_author";
        public static final String REV_CONTENT = "rev_content";
        public static final String REV_URL = "rev_url";
        public static final String MOV_ID = "mov_id";

        public static long parseId(Uri uri){
            return Long.parseLong(uri.getLastPathSegment());
        }

        public static Uri withReviewsId(long id){
            return ContentUris.withAppendedId(reviewsUri, id);
        }

        public static Uri withReviewId(long id){
            return ContentUris.withAppendedId(reviewUri, id);
        }
    }

    /**
     * People table, holding one row per PEOPLE_ID, with the cast fields and the detail fields that
     * peopleFullProjection reads.
     */
    public static final class PeopleColumns implements  BaseColumns{
        static final String TABLE_NAME = "people";
        public static final Uri peopleUri = CONTENT_URI.buildUpon().appendPath("people").build();

        public static final String PEOPLE_ID = "p_id";
        public static final String PEOPLE_NAME = "p_name";
        public static final String PEOPLE_CHARACTER = "p_character";
        public static final String PEOPLE_IMAGE = "p_image";
        public static final String PEOPLE_ORDER = "p_order";
        public static final String MOVIE_ID = "movie_id";
        public static final String P_FAV = "p_fav";
        public static final String P_BIRTH = "p_birth";
        public static final String P_DEATH = "p_death";
        public static final String P_BIO = "p_bio";
        public static final String P_BIRTHPLACE = "p_birthplace";
        public static final String P_NAMES = "p_names";
        public static final String P_GENDER = "p_gender";
        public static final String P_HOME = "p_homepage";
        public static final String P_MOVIECOUNT = "p_movcount";
        public static final String P_JOB = "p_job";
        public static final String IMDB_ID = "imdb_id";
        public static final String P_UPDATE = "p_update";

        /**
         * Starts with the character table's c_name, so it fits only a query that joins character
         * with people; the table prefixes keep the two _ID columns apart. Index 0 is the character
         * name and index 1 the people row _ID.
         */
        public static final String[] characterPeopleProjection = {
                CharacterColumns.TABLE_NAME + "." + CharacterColumns.C_CHARACTER,
                TABLE_NAME + "." + _ID,
                TABLE_NAME + "." + PEOPLE_ID,
                TABLE_NAME + "." + PEOPLE_NAME,
                TABLE_NAME + "." + PEOPLE_IMAGE,
                TABLE_NAME + "." + PEOPLE_ORDER,
                TABLE_NAME + "." + P_FAV,
                TABLE_NAME + "." + P_UPDATE,
                TABLE_NAME + "." + P_MOVIECOUNT
        };

        /**
         * Short people list that, unlike the full one, includes _ID and MOVIE_ID along with birth
         * and death.
         */
        public static final String[] peopleProjection = {
                TABLE_NAME + "." + _ID,
                TABLE_NAME + "." + PEOPLE_ID,
                TABLE_NAME + "." + PEOPLE_NAME,
                TABLE_NAME + "." + PEOPLE_IMAGE,
                TABLE_NAME + "." + MOVIE_ID,
                TABLE_NAME + "." + P_BIRTH,
                TABLE_NAME + "." + P_DEATH,
                TABLE_NAME + "." + P_FAV,
                TABLE_NAME + "." + P_UPDATE,
                TABLE_NAME + "." + P_MOVIECOUNT
        };

        /**
         * Has no _ID, so index 0 is P_NAMES and index 1 PEOPLE_ID; code reading it by position
         * must use these offsets.
         */
        public static final String[] peopleFullProjection = {
                TABLE_NAME + "." + P_NAMES,
                TABLE_NAME + "." + PEOPLE_ID,
                TABLE_NAME + "." + PEOPLE_NAME,
                TABLE_NAME + "." + PEOPLE_IMAGE,
                TABLE_NAME + "." + P_BIRTH,
                TABLE_NAME + "." + P_DEATH,
                TABLE_NAME + "." + P_BIRTHPLACE,
                TABLE_NAME + "." + P_BIO,
                TABLE_NAME + "." + P_GENDER,
                TABLE_NAME + "." + IMDB_ID,
                TABLE_NAME + "." + P_HOME,
                TABLE_NAME + "." + P_JOB,
                TABLE_NAME + "." + P_FAV,
                TABLE_NAME + "." + P_UPDATE,
                TABLE_NAME + "." + P_MOVIECOUNT
        };

        /**
         * Appends the id as one segment under people, so withId(5) gives people/5.
         */
        public static Uri withId(long id){
            return ContentUris.withAppendedId(peopleUri, id);
        }

        /**
         * appendPath encodes the text as a single segment, so a slash inside path stays within
         * that segment instead of adding a level.
         */
        public static Uri withPath(String path){
            return peopleUri.buildUpon().appendPath(path).build();
        }

    }

    /**
     * Links a movie (C_MOVIE) to a person (C_PEOPLE) with the role name in C_CHARACTER; C_UNIQUE
     * is the table's text primary key. It has a URI but no builders or column lists.
     */
    public static final class CharacterColumns implements BaseColumns{
        static final String TABLE_NAME = "character";
        public static final Uri characterUri = CONTENT_URI.buildUpon().appendPath("character").build();

        public static final String C_UNIQUE = "c_unique";
        public static final String C_CHARACTER = "c_name";
        public static final String C_MOVIE = "c_movie";
        public static final String C_PEOPLE = "c_people";
    }

    /**
     * Toto table; each row is keyed by the unique T_MOVIE_KEY.
     */
    public static final class TotoColumns implements BaseColumns{
        static final String TABLE_NAME = "toto";
        public static final Uri totoUri = CONTENT_URI.buildUpon().appendPath("toto").build();

        public static final String T_MOVIE_KEY = "t_movkey";
        public static final String T_TITLE = "t_title";
        public static final String T_POSITION = "t_position";
        public static final String T_PUBDATE = "t_pubdate";
        public static final String T_TYPE = "t_type";

        /**
         * These names carry no table prefix, so the list fits single-table queries; in a join, _ID
         * would be ambiguous.
         */
        public final static String[] totoProjection = {
                _ID,
                T_MOVIE_KEY,
                T_TITLE,
                T_POSITION,
                T_PUBDATE,
                T_TYPE
        };

        public static Uri withId(long id){
            return ContentUris.withAppendedId(totoUri, id);
        }

        /**
         * Packs four values into four segments after toto, in the order key, position, pubdate,
         * type, turning the numbers into decimal text by string concatenation. For example
         * buildKeyUri("k", 3, 100, 2) gives toto/k/3/100/2, so a reader must take the segments
         * back in that same order.
         */
        public static Uri buildKeyUri(String key, int postion, long pubdate, long type){
            return totoUri.buildUpon().appendPath(key).appendPath(postion+"").appendPath(pubdate+"").appendPath(type+"").build();
        }
    }
}
