/*
 * Counts rows through the content resolver in one of three ways chosen by the arguments: movies
 * whose collection contains the category, favorite movies, or favorite people.
 */
package cg.stevendende.noorfilm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cg.stevendende.noorfilm.data.MovieContract.MovieColumns;
import cg.stevendende.noorfilm.data.MovieContract.PeopleColumns;

public class MovieCounter {

    // counts the movies of a collection, or the favorite movies or people
    public static int countMovies(Context c, String category, boolean isMovie) {
        int count = 0;
        Uri uri;
        String where;
        String[] argz;

        // Any category other than "favorite" ignores isMovie. The % wrapping makes LIKE match a
        // substring, so "popular" also matches a collection value such as "popular,top".
        if (!category.equals("favorite")) {
            where = "movie.mov_collection LIKE ?";
            argz = new String[]{"%" + category + "%"};
            uri = MovieColumns.moviesUri;
        } else if (isMovie) {
            where = "movie.mov_fav_local = ?";
            argz = new String[]{"1"};
            uri = MovieColumns.moviesUri;
        } else {
            where = "people.p_fav = ?";
            argz = new String[]{"1"};
            uri = PeopleColumns.peopleUri;
        }

        // The projection asks for a single aggregate, so the count sits in column 0 of the only
        // row.
        Cursor favs = c.getContentResolver().query(uri,
                new String[]{"count(*) AS count"},
                where,
                argz,
                null);

        // A null cursor or a failed read leaves count at 0.
        if (favs != null) {
            favs.moveToFirst();
            try {
                count = favs.getInt(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            favs.close();
        }
        return count;

    }
}
