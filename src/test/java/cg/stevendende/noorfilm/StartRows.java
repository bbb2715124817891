/*
 * Builds movie rows as ContentValues and inserts them through the app's content provider with
 * bulkInsert. It also counts results with raw SQL run on a MovieDbHelper database, so tests can
 * check what the provider wrote.
 */
package cg.stevendende.noorfilm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieDbHelper;

/**
 * Test input for the start screens: movie rows put in through the app's own provider.
 */
final class StartRows {

    static ContentValues movie(long id, String title, String collection, double popularity, double rating, boolean fav) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("mov_title", title);
        v.put("mov_origin_title", title);
        v.put("mov_rating", rating);
        v.put("mov_popularity", popularity);
        v.put("mov_votes_count", 10);
        // The day is id % 9 + 1, a single digit for non-negative ids: id 11 gives 2018-01-03.
        v.put("mov_rel_date", "2018-01-0" + (id % 9 + 1));
        v.put("mov_overview", "About " + title);
        v.put("mov_fav_local", fav);
        v.put("mov_categories", "Drama");
        v.put("mov_img_poster", "/poster" + id + ".jpg");
        v.put("mov_img_backdrop", "/backdrop" + id + ".jpg");
        v.put("mov_origin_language", "en");
        v.put("mov_collection", collection);
        v.put("mov_timestamp", 1000L);
        return v;
    }

    static void insert(Context c, ContentValues... movies) {
        c.getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, movies);
    }

    static int count(Context c, String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        SQLiteDatabase db = new MovieDbHelper(c).getReadableDatabase();
        // Reads the first column of the first row, so the query must return at least one row. A
        // boolean column such as mov_fav_local comes back as 0 or 1.
        try (Cursor cursor = db.rawQuery(sql, a)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private StartRows() {
    }
}
