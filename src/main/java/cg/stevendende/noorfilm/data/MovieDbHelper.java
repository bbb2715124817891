/*
 * Creates and versions the app's SQLite file, with six tables whose names and columns come from
 * MovieContract, and offers a few direct read queries. Each read method opens the database with
 * getReadableDatabase, runs one query, reads the cursor, then closes both the cursor and the
 * database. Some catch and print exceptions and return a default of 0 or null, while
 * getMovieByTimestamp lets them reach the caller. onCreate builds the tables; onUpgrade drops all
 * six and calls onCreate again, so any version change wipes the stored rows.
 */
package cg.stevendende.noorfilm.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract.CharacterColumns;
import cg.stevendende.noorfilm.data.MovieContract.MovieColumns;
import cg.stevendende.noorfilm.data.MovieContract.PeopleColumns;
import cg.stevendende.noorfilm.data.MovieContract.ReviewColumns;
import cg.stevendende.noorfilm.data.MovieContract.TotoColumns;
import cg.stevendende.noorfilm.data.MovieContract.TrailerColumns;
import cg.stevendende.noorfilm.model.Movie;

public class MovieDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which deletes every
     * table along with its data.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "bollymovies.db";

    /**
     * Passes a null CursorFactory so default cursors are used; the file is opened only when a
     * get...Database call runs.
     */
    public MovieDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Selects only _ID from every movie row and takes the cursor's row count. When moveToNext
     * returns false the table is empty and the count stays 0; any exception is printed and 0 is
     * returned.
     */
    public int countMovies(){
        int no = 0;

        try{
            SQLiteDatabase d = this.getReadableDatabase();
            Cursor c = d.rawQuery("SELECT "+MovieContract.MovieColumns._ID+" FROM "+MovieContract.MovieColumns.TABLE_NAME, null);
            if(c!=null){
                if(c.moveToNext()){
                    no = c.getCount();
                }
            }
            c.close();
            d.close();
        }catch (Exception e){ e.printStackTrace(); }

        return no;
    }

    /**
     * The people table stores MOVIE_ID as TEXT, so the id is bound as a string through the ?
     * placeholder rather than pasted into the SQL. Returns the number of people rows for that
     * movie, or 0 when the cursor is null or the query fails; a failure in the inner try is
     * printed, while one from getReadableDatabase is dropped without output.
     */
    public int countPeopleForMovie(String movieId){
        int count = 0;

        try{
            SQLiteDatabase d = this.getReadableDatabase();
            Cursor c;

            try{
                c = d.query(MovieContract.PeopleColumns.TABLE_NAME,
                        new String[]{MovieContract.PeopleColumns._ID},
                        MovieContract.PeopleColumns.MOVIE_ID+"=?",
                        new String[]{movieId},
                        null, null, null);
                // Closes the database before the early return, because the normal close calls
                // below are skipped on this path.
                if(c==null){
                    d.close();
                    return 0;
                }
                count = c.getCount();
                c.close();
                d.close();
            }catch (Exception e){ e.printStackTrace(); }
        }catch (Exception e){  }

        return count;
    }

    /**
     * Matches MOV_TIMESTAMP exactly, binding the number as decimal text, and the final argument
     * limits the result to one row. When no row matches, it returns a new Movie with nothing set
     * rather than null, so callers cannot test for null to spot a miss. There is no try block, so
     * database errors reach the caller.
     */
    public Movie getMovieByTimestamp(long timestamp){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(MovieContract.MovieColumns.TABLE_NAME,
                MovieContract.movieProjection,
                MovieContract.MovieColumns.MOV_TIMESTAMP + "=?",
                new String[]{timestamp+""},
                null,
                null,
                null, "1");

        Movie movie = new Movie();
        // With the limit of 1 this loop runs at most once, reading values by their position in
        // MovieContract.movieProjection.
        while (c.moveToNext()){

            movie.setMovieId(c.getLong(0));
            movie.setTitle(c.getString(1));
            movie.setOriginalTitle(c.getString(4));
            movie.setOverview(c.getString(3));
            movie.setOverview(c.getString(7));

        }
        c.close();
        db.close();

        return movie;

    }

    /**
     * Finds at most one movie whose MOV_COLLECTION contains the given text: the value is wrapped
     * in %, so abc matches any stored text with abc anywhere in it, and a % or _ inside the
     * argument also acts as a LIKE wildcard. Utils.getSortClause sets the order and the limit
     * keeps only the first row. Returns null when nothing matches or when an exception is caught
     * and printed.
     */
    public Movie getMovieByCollection(Context c, String collection){

        Movie m = null;

        try{
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(MovieContract.MovieColumns.TABLE_NAME,
                    MovieContract.movieProjection,
                    MovieContract.MovieColumns.MOV_COLLECTION + " LIKE ?",
                    new String[]{"%"+collection+"%"},
                    null,
                    null,
                    Utils.getSortClause(c, collection),"1");

            // With the limit of 1, a match builds exactly one Movie; otherwise m stays null.
            if(cursor!=null){
                if(cursor.getCount() > 0){
                    while (cursor.moveToNext()){
                        m = new Movie();
                        m.setMovieId(cursor.getLong(0));
                        m.setTitle(cursor.getString(1));
                        m.setReleaseDateText(cursor.getString(5));
                        m.setOriginalTitle(cursor.getString(4));
                    }
                }
            }

            cursor.close();
            db.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return m;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // _ID is an INTEGER PRIMARY KEY without AUTOINCREMENT, and UNIQUE with ON CONFLICT IGNORE
        // makes an insert that repeats an existing _ID do nothing, so the stored row is kept.
        // Every NOT NULL column without a default must be supplied on each insert, or the insert
        // fails.
        final String SQL_MOVIE = "CREATE TABLE " + MovieContract.MovieColumns.TABLE_NAME + " (" +
                MovieColumns._ID + " INTEGER PRIMARY KEY NOT NULL," +
                MovieColumns.MOV_TITLE + " TEXT NOT NULL, " +
                MovieColumns.MOV_ORIGIN_TITLE + " TEXT NOT NULL, " +
                MovieColumns.MOV_RATING + " REAL NOT NULL, " +
                MovieColumns.MOV_POPULARITY + " REAL DEFAULT 0, "+
                MovieColumns.MOV_VOTES_COUNT + " INTEGER NOT NULL, "+
                MovieColumns.MOV_REL_DATE + " TEXT NOT NULL, "+
                MovieColumns.MOV_OVERVIEW + " TEXT NOT NULL, " +
                MovieColumns.MOV_ADULT + " BOOLEAN DEFAULT 0, " +
                MovieColumns.MOV_FAV_LOCAL + " BOOLEAN DEFAULT 0, "+
                MovieColumns.MOV_TRAILERS_LAST_UPDATE + " INTEGER DEFAULT 0, " +
                MovieColumns.MOV_CASTS_LAST_UPDATE + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_REVIEWS_LAST_UPDATE + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_CATEGORIES + " TEXT NOT NULL, "+
                MovieColumns.MOV_IMG_POSTER + " TEXT NOT NULL, "+
                MovieColumns.MOV_IMG_BACKDROP + " TEXT NOT NULL, "+
                MovieColumns.MOV_ORIGIN_LANGUAGE + " TEXT NOT NULL, "+
                MovieColumns.MOV_COLLECTION + " TEXT NOT NULL, "+
                MovieColumns.MOV_BUDGET + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_REVENUE + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_TAGLINE + " TEXT DEFAULT '', "+
                MovieColumns.MOV_STATUS + " TEXT DEFAULT 'unknown', "+
                MovieColumns.MOV_RUNTIME + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_COMPANIES + " TEXT DEFAULT '[]', "+
                MovieColumns.MOV_COUNTRIES + " TEXT DEFAULT '[]', "+
                MovieColumns.MOV_TIMESTAMP + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_SPEC_TIMESTAMP + " INTEGER DEFAULT 0, "+
                MovieColumns.MOV_NEW + " BOOLEAN DEFAULT true, "+
                MovieColumns.MOV_UNIVERSE + " INTEGER DEFAULT 1, "+
                " UNIQUE (" + MovieColumns._ID +") ON CONFLICT IGNORE);";

        // TRAIL_ID is unique under the default ABORT rule, so a plain second insert of the same
        // TRAIL_ID fails instead of being skipped. SQLite checks the movie reference only when
        // foreign-key support is switched on for the connection.
        final String SQL_TRAILERS = "CREATE TABLE " + MovieContract.TrailerColumns.TABLE_NAME +" ("+
                TrailerColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TrailerColumns.TRAIL_ID + " TEXT NOT NULL, "+
                TrailerColumns.TRAIL_NAME + " TEXT NOT NULL, "+
                TrailerColumns.TRAIL_VIDEO + " TEXT NOT NULL, "+
                TrailerColumns.MOV_ID + " INTEGER NOT NULL,"+
                TrailerColumns.TRAIL_LANGUAGE + " TEXT NOT NULL,"+
                TrailerColumns.TRAIL_SOURCE + " TEXT NOT NULL," +
                " FOREIGN KEY ("+ TrailerColumns.MOV_ID +")"+
                " REFERENCES "+ MovieColumns.TABLE_NAME+
                " (" + MovieColumns._ID + "), "+
                " UNIQUE (" + TrailerColumns.TRAIL_ID +")"+
                " );";

        // Follows the trailers layout, with a unique REV_ID and a movie reference through mov_id;
        // REV_URL is the only data column that may be null.
        final String SQL_REVIEWS = "CREATE TABLE " + MovieContract.ReviewColumns.TABLE_NAME +" ("+
                ReviewColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                ReviewColumns.REV_ID + " TEXT NOT NULL, "+
                ReviewColumns.REV_AUTHOR + " TEXT NOT NULL, "+
                ReviewColumns.REV_CONTENT + " TEXT NOT NULL, "+
                ReviewColumns.REV_URL + " TEXT, "+
                ReviewColumns.MOV_ID + " INTEGER NOT NULL, " +
                " FOREIGN KEY ("+ ReviewColumns.MOV_ID +")"+
                " REFERENCES "+ MovieColumns.TABLE_NAME+
                " (" + MovieColumns._ID + "), "+
                " UNIQUE (" + ReviewColumns.REV_ID +") );";

        // Links a movie and a person with a character name that defaults to ?; C_UNIQUE is the
        // text primary key, so its value must differ on every row.
        final String SQL_CHARACTER = "CREATE TABLE "+ CharacterColumns.TABLE_NAME +" ("+
                CharacterColumns.C_UNIQUE +" TEXT PRIMARY KEY, "+
                CharacterColumns.C_CHARACTER + " TEXT DEFAULT '?', "+
                CharacterColumns.C_MOVIE + " INTEGER NOT NULL, "+
                CharacterColumns.C_PEOPLE + " INTEGER NOT NULL, "+
                " UNIQUE (" + CharacterColumns.C_UNIQUE + ")"+
                " );";

        // PEOPLE_ID is unique, so each person has one row and that row holds a single MOVIE_ID
        // text value. The p_credit_id and p_department columns are written as literals and have no
        // MovieContract constant; cast order defaults to 1000 when not given.
        final String SQL_PEOPLE = "CREATE TABLE " + MovieContract.PeopleColumns.TABLE_NAME + " (" +
                PeopleColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PeopleColumns.PEOPLE_ID + " INTEGER NOT NULL, " +
                "p_credit_id TEXT, " +
                PeopleColumns.PEOPLE_NAME + " TEXT NOT NULL, " +
                PeopleColumns.PEOPLE_CHARACTER + " TEXT DEFAULT '?', "+
                PeopleColumns.PEOPLE_IMAGE + " TEXT, "+
                PeopleColumns.PEOPLE_ORDER + " INTEGER DEFAULT 1000, "+
                PeopleColumns.MOVIE_ID + " TEXT NOT NULL, "+
                PeopleColumns.P_FAV + " BOOLEAN DEFAULT 0, "+
                PeopleColumns.P_BIO + " TEXT DEFAULT '?', "+
                PeopleColumns.P_DEATH + " TEXT DEFAULT '', "+
                PeopleColumns.P_BIRTH + " TEXT DEFAULT '', "+
                PeopleColumns.P_BIRTHPLACE + " TEXT DEFAULT '?', "+
                PeopleColumns.P_GENDER + " INTEGER DEFAULT 0, "+
                PeopleColumns.P_HOME + " TEXT, "+
                PeopleColumns.P_NAMES + " TEXT, "+
                PeopleColumns.IMDB_ID + " TEXT, "+
                PeopleColumns.P_UPDATE + " INTEGER DEFAULT 0, "+
                PeopleColumns.P_MOVIECOUNT + " INTEGER DEFAULT 0, "+
                "p_department TEXT DEFAULT 'actor', " +
                PeopleColumns.P_JOB + " TEXT DEFAULT 'actor', "+
                " UNIQUE (" + PeopleColumns.PEOPLE_ID + ")" +
                " );";

        // T_MOVIE_KEY is unique, so each key has at most one row; T_TYPE defaults to english.
        final String SQL_TOTO = "CREATE TABLE " + TotoColumns.TABLE_NAME + " (" +
                TotoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TotoColumns.T_MOVIE_KEY + " TEXT NOT NULL, " +
                TotoColumns.T_TITLE + " TEXT, "+
                TotoColumns.T_POSITION + " INTEGER, " +
                TotoColumns.T_PUBDATE + " TEXT, " +
                TotoColumns.T_TYPE + " TEXT DEFAULT 'english', " +
                " UNIQUE (" + TotoColumns.T_MOVIE_KEY + ")" +
                " );";


        // The movie table is created before trailers and reviews, whose FOREIGN KEY clauses name
        // it.
        db.execSQL(SQL_MOVIE);
        db.execSQL(SQL_TRAILERS);
        db.execSQL(SQL_REVIEWS);
        db.execSQL(SQL_CHARACTER);
        db.execSQL(SQL_PEOPLE);
        db.execSQL(SQL_TOTO);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables that refer to movie before movie itself, then rebuilds them through
        // onCreate; every stored row is lost whatever oldVersion and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS " + MovieContract.TotoColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MovieContract.CharacterColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MovieContract.PeopleColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MovieContract.ReviewColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MovieContract.TrailerColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MovieColumns.TABLE_NAME);
        onCreate(db);
    }
}
