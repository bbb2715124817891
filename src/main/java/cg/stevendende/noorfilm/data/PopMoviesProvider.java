/*
 * Exposes the app's movie database through an Android content provider: a UriMatcher turns each
 * incoming URI into an integer code, and query, insert, bulkInsert, update, delete and getType
 * switch on that code to choose a table, a join and the rows to touch. Reads go through shared
 * SQLiteQueryBuilder instances or direct queries on the helper's readable database. Writes use the
 * writable database, and bulkInsert wraps each batch in a transaction and merges rows that hit a
 * constraint into the existing ones. onCreate must run first because it creates the helper the
 * data methods use. Changes are announced through the ContentResolver, so cursors registered on
 * the same URI are refreshed.
 */
package cg.stevendende.noorfilm.data;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Provides access to a database of popular movies.
 */
public class PopMoviesProvider extends ContentProvider {

    /**
     * Created in onCreate and shared by every query and write; the readable or writable database
     * is fetched from it on each call rather than kept in a field.
     */
    private MovieDbHelper dbHelper;

    /**
     * Built once during class initialization and read by every data method to turn a URI into one
     * of the codes below; an unmatched URI yields UriMatcher.NO_MATCH, which falls to the default
     * branches.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    private static final SQLiteQueryBuilder trailerMovieQuery = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder reviewMovieQuery = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder movieQuery;

    static{
        // Listing two tables makes the builder issue an unfiltered cross join; the pairing
        // condition trailers.movie_id=movie._id comes from queryTrailers' selection, and
        // reviewMovieQuery relies on queryReviews in the same way.
        trailerMovieQuery.setTables("trailers,movie");

        reviewMovieQuery.setTables("reviews,movie");

        movieQuery = new SQLiteQueryBuilder();

        movieQuery.setTables(
                "movie"
        );

    }

    /**
     * Match codes: the hundreds digit picks the table family, and the last digit 0 or 1 separates
     * its two URI families, such as movies/... (100) and movie/... (101); character URIs use the
     * bare literal 600, and MOVIES_BY_PERSON (102) is declared at the bottom of the class.
     */
    private static final int MOVIE = 100;
    private static final int MOVIE_ID = 101;
    private static final int REVIEW = 200;
    private static final int REVIEW_ID = 201;
    private static final int TRAILER = 300;
    private static final int TRAILER_ID = 301;
    private static final int PEOPLE = 400;
    private static final int PEOPLE_ID = 401;
    private static final int TOTO_ID = 501;
    private static final int TOTO = 500;




    /**
     * Returns the trailers of one movie: the id parsed from the URI is bound as the only argument,
     * no caller selection is accepted, and projection and sortOrder pass straight through to the
     * trailers-movie join.
     */
    private Cursor queryTrailers(Uri uri, String[] projection, String sortOrder){
        String movieId=""+MovieContract.TrailerColumns.parseId(uri);
        String[] selectionArgs = new String[1];
        selectionArgs[0]=movieId;
        Log.i("___provider trail movId",movieId);
        // The first clause pairs each trailer with its own movie inside the cross join; without it
        // every trailer row would be paired with the chosen movie.
        String selection= "trailers.movie_id=movie._id AND movie._id=?";
        Log.i("___provider trail query",trailerMovieQuery.getTables());

        return trailerMovieQuery.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Reads a single movie by _id through movieQuery. The selection is fixed, so caller-supplied
     * selectionArgs replace the id parsed from the URI, and their first element is bound to
     * movie._id instead.
     */
    private Cursor queryMovie(Uri uri, String[] projection, String sortOrder, String[] selectionArgs){

        String selection="movie._id = ? ";
        if(selectionArgs==null){
            selectionArgs = new String[1];
            selectionArgs[0]=""+MovieContract.MovieColumns.parseId(uri);
        }

        return movieQuery.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Serves the movies list: with no caller selection it filters mov_collection with LIKE, and
     * with no arguments it binds "%", so a plain query returns every movie whose mov_collection is
     * not null. A caller argument of the form "%x%" keeps only rows whose collection text contains
     * x.
     */
    private Cursor queryMoviesByCollection(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder){
        if(selection == null){
            selection="movie.mov_collection LIKE ? " ;
        }
        if(selectionArgs == null){
            selectionArgs = new String[1];
            selectionArgs[0]="%";//default value of movie categories
        }

        // Results are capped at 500 rows by the limit argument.
        return movieQuery.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                "500"
        );
    }

    /**
     * Returns the reviews of one movie, built like queryTrailers: the parsed id is bound to
     * movie._id, and the first clause keeps each review joined only to its own movie through
     * reviews.mov_id.
     */
    private Cursor queryReviews(Uri uri, String[] projection, String sortOrder){
        String movieId=""+MovieContract.ReviewColumns.parseId(uri);
        String[] selectionArgs = new String[1];
        selectionArgs[0]=movieId;
        String selection = "movie._id=reviews.mov_id AND movie._id=?";

        return reviewMovieQuery.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Serves movies/#/#: index 1 of the path segments is the first number after movies, and the
     * second number is not read. Movies come from a three-table join that follows character rows
     * from a movie to the people row whose _id equals that number.
     */
    private Cursor queryMoviesByPerson(Uri uri,String [] projection,String selection,String[] selectionArgs,String sortOrder){
        Cursor retCursor=null;
        // Projection, selection and sort order are ignored. The fixed column list is returned, and
        // path segment 1 is bound as people._id.
        retCursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT movie._id,"+
                        "movie.mov_title,"+
                        "movie.mov_origin_title,"+
                        "movie.mov_img_backdrop,"+
                        "movie.mov_fav_local,"+
                        "movie.mov_specific_timestamp,"+
                        "movie.mov_categories,"+
                        "movie.mov_rel_date"+
                        " FROM movie,people,character"+
                        " WHERE movie._id=character.c_movie AND character.c_people=people.p_id"+
                        " AND people._id=?",
               new String[] { uri.getPathSegments().get(1)  });

        return retCursor;
    }

    /**
     * Builds a UriMatcher that is used to determine which database request is being made.
     */
    static UriMatcher buildUriMatcher() {
        // Authority shared by every pattern below; a URI with any other authority matches nothing.
        String content = "cg.stevendende.noorfilm";

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // UriMatcher keeps a node's children in the order they were first added and takes the
        // first that fits, so under movies the number node created by movies/#/# is tried before
        // the wildcard, and movies/#, registered later, only sets MOVIE on that existing node.
        // Thus movies/5/7 gives MOVIES_BY_PERSON while movies/5 and movies/abc both give MOVIE.
        matcher.addURI(content, "movies",MOVIE);
        matcher.addURI(content, "movies/#/#",MOVIES_BY_PERSON);
        matcher.addURI(content, "movies/*",MOVIE);

        matcher.addURI(content, "movies/#",MOVIE);
        matcher.addURI(content, "movie/#",MOVIE_ID);
        matcher.addURI(content, "movie",MOVIE_ID);

        matcher.addURI(content, "reviews/#",REVIEW);
        matcher.addURI(content, "review",REVIEW_ID);
        matcher.addURI(content, "review/#",REVIEW_ID);

        matcher.addURI(content, "trailers/#", TRAILER);
        matcher.addURI(content, "trailer", TRAILER_ID);
        matcher.addURI(content, "trailer/#", TRAILER_ID);

        matcher.addURI(content, "people", PEOPLE);
        matcher.addURI(content, "people/#", PEOPLE);
        matcher.addURI(content, "people/*", PEOPLE_ID);

        matcher.addURI(content, "toto", TOTO);
        matcher.addURI(content, "toto/#", TOTO_ID);
        // Paged listing for query's TOTO case, which reads four segments after toto: a type, a
        // direction flag, a last id and a first id. Bare toto also gives TOTO.
        matcher.addURI(content, "toto/*/#/#/#/", TOTO);

        // Character rows have no named code; 600 is handled only by delete and getType.
        matcher.addURI(content, "character", 600);

        return matcher;
    }

    /**
     * Writes a batch into the table picked by the URI and returns how many rows were newly
     * inserted. Each supported case runs the batch in one transaction and catches failures row by
     * row, so one bad row does not stop the rest. Rows that collide with existing ones are merged
     * for movies, people and toto, and dropped for reviews and trailers. A notification on the
     * request URI fires only when the case counted a row, or for movies also merged one.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int insertRowNb=0;
        switch (uriMatcher.match(uri)) {
            case MOVIE: {
                int mergedRowNb=0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // Only inserted rows carry mov_new=true; on a conflict the flag is taken
                        // out below, so the update leaves the stored movie's mov_new column as it
                        // was.
                        value.put("mov_new",true);
                        try {
                            //add it to the base
                            if (db.insertOrThrow("movie", null, value) != -1) {
                                insertRowNb++;
                            }
                        }catch (SQLiteConstraintException e1){
                            e1.printStackTrace();
                            Log.e("Provider: ___ 1","SQLiteConstraintException: "+uri.getPath()+
                                    "  A arror occured in bulkinsert movies");
                            value.remove("mov_new");//remove this column prior to update
                            //update the existing row
                            try{
                                // _id and mov_timestamp are unboxed into long, so each incoming
                                // movie row needs both; the three values are saved before the
                                // removals below.
                                long movieKey=value.getAsLong("_id");
                                String tempCollections=value.getAsString("mov_collection");
                                long tempTimestamp=value.getAsLong("mov_timestamp");

                                // Dropping _id, mov_collection, mov_overview, mov_title and
                                // mov_timestamp makes the plain update keep the stored id,
                                // collection, overview and title; the collection is merged
                                // separately below.
                                value.remove("_id");//ensure the id would not be commited
                                value.remove("mov_collection");
                                value.remove("mov_overview");
                                value.remove("mov_title");
                                value.remove("mov_timestamp");
                                // The timestamp is written back one lower than supplied: an
                                // incoming 1000 is stored as 999.
                                value.put("mov_timestamp",tempTimestamp-1);

                                //udpate all other fields
                                db.update("movie",value,
                                        "_id = ?",new String[]{""+movieKey});

                                //add remains of collection
                                String updateMovieQuery=" update movie SET "+
                                        "mov_collection = CASE WHEN "+
                                        "mov_collection LIKE ?"+
                                        " THEN mov_collection ELSE "+
                                        "mov_collection||?"+
                                        " END"+
                                        " WHERE _id="+movieKey;
                                // Appends the incoming collection only when the stored text does
                                // not already contain it. Stored "ab" with incoming "cd" becomes
                                // "abcd"; incoming "b" leaves "ab" unchanged because "%b%"
                                // matches.
                                db.execSQL(updateMovieQuery, new Object[]{
                                        "%"+tempCollections+"%", String.valueOf(tempCollections)});
                                Log.i("Provider","SQL concat _____ "+updateMovieQuery);
                                mergedRowNb++;
                                Log.i("Provider: ___ 2","updated movie sqlupdate "+value.getAsString("mov_origin_title"));

                            }catch (SQLException e2){
                                Log.e("Provider: ___ 2",uri.getPath()+" sqlupdate An arror occured in bulkinsert try-update movie");
                            }
                        }catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached even when rows failed, because each failure is caught inside the
                    // loop; the batch commits with whatever rows succeeded.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Merged rows change the stored movies too, so they notify as new rows do; only
                // new rows are counted.
                if(insertRowNb>0 || mergedRowNb>0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            // Reviews and trailers are insert-only: a duplicate raises SQLiteConstraintException,
            // is printed and skipped, and does not count toward the result.
            case REVIEW:{
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        try {
                            //add it to the base
                            if (db.insertOrThrow("reviews", null, value) != -1) {
                                insertRowNb++;
                            }
                        }catch (SQLiteConstraintException e1) {
                            e1.printStackTrace();
                        }catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if(insertRowNb>0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case TRAILER:{
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        try {
                            //add it to the base

                            if (db.insertOrThrow("trailers", null, value) != -1) {
                                insertRowNb++;
                            }
                        }catch (SQLiteConstraintException e1) {
                            e1.printStackTrace();
                        }catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if(insertRowNb>0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            // Each person row is inserted and linked to a movie through a character row. If the
            // person already exists, its movie_id text is extended and the link is still added.
            // Both new people rows and, on the conflict path, new character links raise the
            // returned count.
            case PEOPLE:{
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        try {
                            //add it to the base
                            if (db.insertOrThrow("people", null, value) != -1) {
                                insertRowNb++;

                                //udpate characterTable
                                ContentValues characterValue = new ContentValues();
                                // A person without movie_id is stored without any character link.
                                String peopleMovieId = value.getAsString("movie_id");
                                if(peopleMovieId!=null){
                                    // c_unique joins p_id with the raw movie_id text, while
                                    // c_movie strips every "#" before parsing: p_id 42 with
                                    // movie_id "#550" gives c_unique "42-#550" and c_movie 550. A
                                    // constraint failure on the character insert is printed and
                                    // leaves the count unchanged.
                                    String unique = value.getAsLong("p_id") + "-" + peopleMovieId;
                                    long movieId = Long.valueOf(peopleMovieId.replace("#", ""));

                                    characterValue.put("c_movie", movieId);

                                    characterValue.put("c_people", value.getAsLong("p_id"));
                                    characterValue.put("c_unique", unique);
                                    characterValue.put("c_name", value.getAsString("p_character"));

                                    try {
                                        db.insertOrThrow("character", null, characterValue);
                                    }catch (SQLiteConstraintException e1) {
                                        e1.printStackTrace();
                                    }
                            }
                            }
                        }catch (SQLiteConstraintException e1) {
                            //do not add it to base because it already exists
                            e1.printStackTrace();
                            // The person already exists: p_id is unboxed into long, so every
                            // people row must carry it, and the new movie_id is appended to the
                            // stored text with the same contains-check used for movie collections.
                            long peopleKey=value.getAsLong("p_id");
                            String peopleMovieId = value.getAsString("movie_id");

                            //mov id attachment update
                            String updatePeopleQuery= " update people SET "+
                                    "movie_id = CASE WHEN "+
                                    "movie_id LIKE ?"+
                                    " THEN movie_id ELSE "+
                                    "movie_id||?"+
                                    " END"+
                                    " WHERE p_id="+peopleKey;
                            if(peopleMovieId!=null) {
                                db.execSQL(updatePeopleQuery, new Object[]{
                                        "%"+peopleMovieId+"%", peopleMovieId});

                                ContentValues characterValue = new ContentValues();

                                String unique = value.getAsLong("p_id") + "-" + peopleMovieId;
                                long movieId = Long.valueOf(peopleMovieId.replace("#", ""));

                                characterValue.put("c_movie", movieId);

                                characterValue.put("c_people", peopleKey);
                                characterValue.put("c_unique", unique);
                                characterValue.put("c_name", value.getAsString("p_character"));
                                try {
                                    db.insertOrThrow("character", null, characterValue);
                                    // A new link on an existing person counts like a new row, so
                                    // the result covers inserted people plus links added to known
                                    // people.
                                    insertRowNb++;
                                }catch (SQLiteConstraintException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            Log.e("Provider: ___ ","SQLiteConstraintException:  A arror occured in bulkinsert PEOPLE : Movie id: "+value.getAsString("movie_id"));
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException sql){
                    sql.printStackTrace();
                    // An SQLException escaping the per-row handlers skips
                    // setTransactionSuccessful, so endTransaction rolls the whole batch back and
                    // the count is reset to report nothing inserted.
                    insertRowNb=0;
                }finally {
                    db.endTransaction();
                }
                if(insertRowNb>0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case TOTO:{
                String toMatch="t_type";
                String concatString;
                // Only the first row's t_type is read, and it is reused for every conflict below,
                // so values needs at least one element and all rows are taken to share that type.
                concatString = values[0].getAsString(toMatch);//content values has the same type for all values
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        try {
                            //add it to the base
                            if (db.insertOrThrow("toto", null, value) != -1) {
                                insertRowNb++;
                            }
                        }catch (SQLiteConstraintException e1) {
                            //do not add it to base because it already exists (so put the new type)
                            e1.printStackTrace();
                            //avoid duplicate t_types.
                            String v = " update toto SET "+
                                    "t_type = CASE WHEN "+
                                    "t_type LIKE ?"+
                                    " THEN t_type ELSE "+
                                    "t_type||?"+
                                    " END"+
                                    " WHERE "+
                                    "t_movkey=?";
                            // Adds the batch's type to the existing row with the same t_movkey
                            // unless its t_type already contains it: stored "ab" plus type "cd"
                            // becomes "abcd". Merged rows are not counted, so a batch made only of
                            // duplicates sends no notification.
                            db.execSQL(v, new Object[]{
                                    "%"+concatString+"%", String.valueOf(concatString),
                                    String.valueOf(value.getAsString("t_movkey"))});

                            Log.e("Provider: ___ ","SQLiteConstraintException:  A arror occured in bulkinsert toto");
                        }catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if(insertRowNb>0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            default:
                // Other codes fall back to the base ContentProvider, which calls insert for each
                // value, so trailer and review single-item URIs are inserted one by one and the
                // remaining codes throw from insert.
                return super.bulkInsert(uri, values);
        }
        return insertRowNb;
    }

    /**
     * Deletes with the caller's selection from the table behind the code, except in the MOVIE
     * case, which deletes by the URI's last segment. A null selection deletes every row of that
     * table. Codes without a case, such as PEOPLE_ID, TOTO_ID and MOVIES_BY_PERSON, delete nothing
     * and return 0. The request URI is notified only when rows were removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted=0;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case TRAILER_ID:
            case TRAILER:{
                rowsDeleted=db.delete(
                        "trailers",
                        selection,
                        selectionArgs);
                break;
            }
            case MOVIE_ID:{
                rowsDeleted=db.delete(
                        "movie",
                        selection,
                        selectionArgs);
                break;
            }
            case PEOPLE:{
                rowsDeleted=db.delete(
                        "people",
                        selection,
                        selectionArgs);
                break;
            }
            case REVIEW_ID:
            case REVIEW:
            {
                rowsDeleted=db.delete(
                        "reviews",
                        selection,
                        selectionArgs);
                break;
            }
            case TOTO: {
                rowsDeleted=db.delete(
                        "toto",
                        selection,
                        selectionArgs);
                break;
            }
            case 600: {
                rowsDeleted=db.delete(
                        "character",
                        selection,
                        selectionArgs);
                break;
            }
            // movies/5 deletes the movie whose _id is "5"; the caller's selection and arguments
            // are ignored here.
            case MOVIE: {
                rowsDeleted=db.delete(
                        "movie",
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            }



            default:{
                break;
            }
        }
        if(rowsDeleted!=0)
            getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Reports a MIME type for each match code: only REVIEW_ID and TRAILER_ID give item types,
     * every other known code gives a directory type, and an unmatched URI throws.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MOVIE_ID:
                return "vnd.android.cursor.dir/cg.example.noorfilm/movie";
            case MOVIE:
                return "vnd.android.cursor.dir/cg.example.noorfilm/movies";
            case PEOPLE:
                return "vnd.android.cursor.dir/cg.example.noorfilm/people";
            case PEOPLE_ID:
                return "vnd.android.cursor.dir/cg.example.noorfilm/people";
            case REVIEW:
                return "vnd.android.cursor.dir/cg.example.noorfilm/reviews";
            case REVIEW_ID:
                return "vnd.android.cursor.item/cg.example.noorfilm/review";
            case TRAILER:
                return "vnd.android.cursor.dir/cg.example.noorfilm/trailers";
            case TRAILER_ID:
                return "vnd.android.cursor.item/cg.example.noorfilm/trailer";
            case MOVIES_BY_PERSON:
                return "vnd.android.cursor.dir/cg.example.noorfilm/movies";
            case TOTO_ID:
                return "vnd.android.cursor.dir/cg.example.noorfilm/people";
            case TOTO:
                return "vnd.android.cursor.dir/cg.example.noorfilm/people";
            case 600:
                return "vnd.android.cursor.dir/cg.example.noorfilm/character";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts one row and returns a URI built from the new row id, or null when the insert did not
     * produce a positive id. Movies, trailers through TRAILER_ID, reviews through REVIEW_ID,
     * people and toto are accepted; any other code throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        Uri returnUri=null;

        switch (match) {
            case MOVIE: {
                long _id=0;
                // On a conflict the row is updated through update(), whose MOVIE case parses the
                // last path segment as the id, so it is passed the row's _id. _id stays 0 and
                // null is returned.
                try{_id=db.insertOrThrow("movie", null, values);}catch (SQLiteConstraintException e){
                    //If movie already exists in base , just update it
                    e.printStackTrace();
                    update(MovieContract.MovieColumns.withMoviesId(values.getAsLong("_id")),values,null,null);
                }
                if ( _id > 0 )
                    returnUri = MovieContract.MovieColumns.withMoviesId(_id);
                break;
            }
            // A duplicate trailer, review or toto row is dropped with at most a log line, and the
            // method returns null.
            case TRAILER_ID: {
                long _id=0;
                try{_id = db.insertOrThrow("trailers", null, values);}catch (SQLiteConstraintException e){}
                if ( _id > 0 )
                    returnUri = MovieContract.TrailerColumns.withTrailerId(_id);
                break;
            }
            case REVIEW_ID: {
                long _id=0;
                try{_id = db.insertOrThrow("reviews", null, values);}catch (SQLiteConstraintException e){}
                if ( _id > 0 )
                    returnUri = MovieContract.ReviewColumns.withReviewId(_id);
                break;
            }
            case PEOPLE:{
                long _id=0;
                // The people case catches every SQLiteException, not just constraint conflicts, so
                // any failure ends in a null return.
                try{_id = db.insertOrThrow("people", null, values);}catch (SQLiteException e){}
                if ( _id > 0 )
                    returnUri = MovieContract.PeopleColumns.withId(_id);
                break;
            }
            case TOTO:{
                long _id=0;
                try{_id = db.insertOrThrow("toto", null, values);}catch (SQLiteConstraintException e){
                    Log.e("Provider: ___ ","________ SQLiteConstraintException: An arror occured in insert TOTO ");}
                if ( _id > 0 )
                    returnUri = MovieContract.TotoColumns.withId(_id);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The request URI is notified after every accepted insert, including one that failed or
        // turned into an update and returned null.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Creates the helper and reports success; the helper serves every later call and is closed in
     * shutdown.
     */
    @Override
    public boolean onCreate() {
        dbHelper= new MovieDbHelper(getContext());
        return true;
    }


    /**
     * Dispatches on the match code to a helper method or an inline query and returns a cursor
     * registered for change notifications on the request URI. An SQLiteException from any query is
     * printed and becomes a null return; an unknown URI throws UnsupportedOperationException,
     * which is not caught here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor=null;
        try {
            switch (uriMatcher.match(uri)) {
                case MOVIE: {
                    cursor = queryMoviesByCollection(uri, projection, selection, selectionArgs, sortOrder);
                    break;
                }
                case MOVIE_ID:
                    cursor = queryMovie(uri, projection, sortOrder, selectionArgs);
                    break;
                case MOVIES_BY_PERSON:
                {
                    cursor = queryMoviesByPerson(uri, projection, selection, selectionArgs, sortOrder);

                    break;
                }
                case TRAILER: {
                    cursor = queryTrailers(uri, projection, sortOrder);
                    break;
                }
                case REVIEW: {
                    cursor = queryReviews(uri, projection, sortOrder);
                    break;
                }
                case TRAILER_ID: {
                    // Reads one trailer by _id from the trailers table alone, without the movie
                    // join; the caller's selection and arguments are ignored.
                    String trailerId=""+MovieContract.TrailerColumns.parseId(uri);
                    String[] selectionArgsById = new String[1];
                    selectionArgsById[0]=trailerId;
                    String selectionById="_id=?";
                    cursor=dbHelper.getReadableDatabase().query("trailers",
                            projection,
                            selectionById,
                            selectionArgsById, null, null,  sortOrder
                    );
                    break;
                }
                case REVIEW_ID:{
                    String reviewId=""+MovieContract.ReviewColumns.parseId(uri);
                    String selectionByReviewId = "_id = ? ";
                    String[] selectionArgsByReviewId = new String[1];
                    selectionArgsByReviewId[0]=reviewId;
                    cursor=dbHelper.getReadableDatabase().query("reviews", projection, selectionByReviewId,
                            selectionArgsByReviewId, null, null, sortOrder);
                    break;
                }
                case PEOPLE: {
                    // The last segment is the default argument: for people/42 with no selection
                    // and no arguments, the query is people.p_id = '42' on the people table alone,
                    // capped at 100 rows.
                    String castName = uri.getLastPathSegment();
                    String table="character,people";

                    String selectionByPeople = "people.p_id = ? ";
                    String limit="100";
                    if(selectionArgs!=null){
                        // The caller's first argument doubles as a switch: "1" drops the character
                        // table from the join, while the same value is still bound into the
                        // caller's selection.
                        if(selectionArgs[0].equals("1")){//people only, without the character join
                            table="people";
                        }
                    }
                    // Without a caller selection, the p_id filter is used and the table is always
                    // people, whatever the switch above chose.
                    if(selection==null){selection=selectionByPeople;table="people";}

                    if(selectionArgs==null){
                        selectionArgs = new String[1];
                        selectionArgs[0]=castName;
                    }

                    cursor=dbHelper.getReadableDatabase().query(
                                table,
                                   projection,
                                   selection,
                                   selectionArgs, null, null, sortOrder,
                                  limit);

                    break;
                }
                // For people/<text> the text in the URI is not read; the caller's selection and
                // arguments alone decide the rows, up to 1000.
                case PEOPLE_ID:{
                    cursor=dbHelper.getReadableDatabase().query(
                            "people",
                            projection,
                            selection,
                            selectionArgs, null, null, sortOrder,
                            "1000");
                    break;
                }
                case TOTO :{
                    // path: toto/<type>/<direction>/<lastId>/<firstId>
                    String selectionR="t_type LIKE ? AND _id";
                    // Segment 1 is wrapped in % so t_type only needs to contain it, which also
                    // finds rows whose types were merged by bulkInsert's TOTO case.
                    String category="%"+uri.getPathSegments().get(1)+"%";
                    // Direction flag 1 pages backwards below lastId; any other number pages
                    // forward above firstId.
                    boolean lastTotoBool =(Integer.parseInt(uri.getPathSegments().get(2))==1);
                    String lastIdLoaded =uri.getPathSegments().get(3),firstIdLoaded =uri.getPathSegments().get(4);
                    // A lastId of "0" is replaced by a bound above any smaller _id, so the first
                    // backward page starts at the highest ids.
                    if(lastIdLoaded.equals("0"))
                        lastIdLoaded="100000000000";
                    if(selection==null)
                        selection=selectionR+ (lastTotoBool?" < ? ":" > ? "); //less than or more than the lastId depending
                    if(selectionArgs == null){
                        selectionArgs = new String[2];
                        selectionArgs[0]=category;
                        selectionArgs[1]=lastTotoBool? lastIdLoaded :firstIdLoaded;
                        // Worked trace: toto/ab/1/0/0 runs t_type LIKE '%ab%' AND _id <
                        // 100000000000 ordered by _id DESC with a limit of 25, and toto/ab/0/0/120
                        // uses _id > 120. The descending order is forced only when the arguments
                        // are built here; caller arguments keep the caller's sortOrder.
                        sortOrder= "_id DESC";
                    }
                    cursor=dbHelper.getReadableDatabase().query("toto",
                            projection,
                            selection,
                            selectionArgs, null, null, sortOrder,
                            "25");
                    break;
                }
                // toto/# returns at most one row, by default the one whose _id is the last
                // segment; sortOrder is ignored.
                case TOTO_ID :{
                    String id = uri.getLastPathSegment();
                    String selectionById="_id=?";
                    String limit="1";

                    if(selection==null){selection=selectionById;}

                    if(selectionArgs==null){
                        selectionArgs = new String[1];
                        selectionArgs[0]=id;
                    }

                    cursor=dbHelper.getReadableDatabase().query("toto",
                            projection,
                            selection,
                            selectionArgs, null, null, null,
                            limit);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
            // Registering the request URI lets a notifyChange from insert, update, delete or
            // bulkInsert on the same URI refresh this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }catch(SQLiteException e){
            e.printStackTrace();
        }

        // Null when a query threw SQLiteException.
        return cursor;
    }


    /**
     * Closes the helper and then runs the base shutdown.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void shutdown() {
        dbHelper.close();
        super.shutdown();
    }

    /**
     * Updates rows chosen by the id in the URI and returns how many changed. Every case except
     * MOVIE_ID ignores the caller's selection and arguments, and MOVIE_ID ignores only the
     * selection. Only the listed codes are accepted; others, including the trailer and review list
     * URIs, throw.
     */
    @Override
    public int update(Uri uri,ContentValues values,String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsUpdated;
        String selectionUpdate;
        String[] whereArgs;
        switch (match){
            case MOVIE:{
                Log.i("Provider_update","/movies");
                // The last segment must parse as a number; insert reaches this case with the URI
                // from withMoviesId when a movie already exists.
                long movie_id =Long.valueOf(uri.getLastPathSegment());
                selectionUpdate="_id = ?";
                whereArgs = new String[]{""+movie_id};
                rowsUpdated = db.update(
                        "movie",
                        values,
                        selectionUpdate,
                        whereArgs);
                break;
            }
            case MOVIE_ID:{
                // Caller arguments, when given, replace the parsed id, and their first element is
                // bound to movie._id.
                rowsUpdated = db.update(
                        "movie",
                        values,
                        "movie._id=?",
                        (selectionArgs==null)?new String[]{""+MovieContract.MovieColumns.parseId(uri)}:selectionArgs);
                break;
            }
            case TRAILER_ID: {
                long trailer_id = MovieContract.TrailerColumns.parseId(uri);
                selectionUpdate="_id = ? ";
                whereArgs = new String[]{""+trailer_id};
                rowsUpdated = db.update(
                        "trailers",
                        values,
                        selectionUpdate,
                        whereArgs);

                break;
            }
            case REVIEW_ID: {
                long review_id = MovieContract.ReviewColumns.parseId(uri);
                selectionUpdate="_id = ? ";
                whereArgs = new String[]{""+review_id};
                rowsUpdated = db.update(
                        "reviews",
                        values,
                        selectionUpdate,
                        whereArgs);

                break;
            }
            case PEOPLE: {
                long people_id = Long.valueOf(uri.getLastPathSegment());
                selectionUpdate="p_id = ? ";
                rowsUpdated = db.update(
                        "people",
                        values,
                        selectionUpdate,
                        new String[]{""+people_id});
                // peopleUri is notified rather than the request uri, even when no row changed.
                // The method returns before the general notification below.
                getContext().getContentResolver().notifyChange(MovieContract.PeopleColumns.peopleUri, null);
                return rowsUpdated;
            }
            case TOTO_ID: {
                long toto_id = Long.valueOf(uri.getLastPathSegment());
                selectionUpdate="_id = ? ";
                whereArgs = new String[]{""+toto_id};
                rowsUpdated = db.update(
                        "toto",
                        values,
                        selectionUpdate,
                        whereArgs);

                break;
            }
            default : {throw new UnsupportedOperationException("Unknown uri: " + uri);}
        }
        // Notifies the request URI only when at least one row changed; the PEOPLE case has already
        // returned after sending its own notification.
        if(rowsUpdated!=0){
            getContext().getContentResolver().notifyChange(uri, null);
            Log.e("change notified","change has notified update for "+uri);
        }
        return rowsUpdated;
    }


    /**
     * Being a compile-time constant, this value is inlined where buildUriMatcher and the switches
     * use it, so the matcher built during class initialization already sees 102 despite the
     * declaration's position.
     */
    private static final int MOVIES_BY_PERSON = 102;

}
