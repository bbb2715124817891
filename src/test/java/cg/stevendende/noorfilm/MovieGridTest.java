/*
 * Checks MovieAdapter's item view types and its recycling side effect against real provider rows.
 * Each test stores some popular movies, queries them with the app's popular sort clause and swaps
 * the cursor into a new adapter. It then reads getItemViewType at chosen positions, or calls bind
 * and recycle by hand. The adapter's endReached and loadingMore fields change the types it
 * returns, so the test sets them directly.
 */
package cg.stevendende.noorfilm;

import static cg.stevendende.noorfilm.StartRows.count;
import static cg.stevendende.noorfilm.StartRows.insert;
import static cg.stevendende.noorfilm.StartRows.movie;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.ui.adapter.MovieAdapter;

/**
 * MovieAdapter's rules for the home grid: view types by position, orientation and loading state,
 * and the new flag cleared once when a card is recycled.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieGridTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores movies with ids from 100 upward. The recycling test takes position p to hold movie
     * 100 + p under this sort.
     */
    private MovieAdapter adapter(int rows) {
        ContentValues[] movies = new ContentValues[rows];
        for (int i = 0; i < rows; i++) movies[i] = movie(100 + i, "M" + i, "popular", 100 - i, 5, false);
        insert(app, movies);
        Cursor cursor = app.getContentResolver().query(MovieContract.MovieColumns.moviesUri,
                MovieContract.movieProjection, null, null, Utils.getSortClause(app, "popular"));
        MovieAdapter adapter = new MovieAdapter(app);
        adapter.swapCursor(cursor);
        return adapter;
    }

    private static int[] types(MovieAdapter adapter, int... positions) {
        int[] types = new int[positions.length];
        for (int i = 0; i < positions.length; i++) types[i] = adapter.getItemViewType(positions[i]);
        return types;
    }

    @Test
    public void viewTypesInPortrait() {
        MovieAdapter adapter = adapter(20);
        // header, cell, ad rows every ninth, and a lone last card (5: the ads flag is off)
        assertEquals("[2, 1, 1, 3, 3, 5]", java.util.Arrays.toString(types(adapter, 0, 1, 8, 9, 18, 19)));
        adapter.endReached = true;
        // Once the end is reached, position 19 changes from type 5 to type 3.
        assertEquals("[2, 1, 3]", java.util.Arrays.toString(types(adapter, 0, 9, 19)));
        adapter.loadingMore = true;
        // While more items are loading, every checked position is type 1, the header included.
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(types(adapter, 0, 9, 19)));
    }

    @Test
    public void viewTypesInLandscape() {
        // Set before the adapter is built, so the adapter and its views use landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        MovieAdapter adapter = adapter(19);
        // In landscape the pattern shifts: type 3 at positions 8 and 17, and type 4 at position
        // 18, the last of 19 rows.
        assertEquals("[2, 3, 1, 3, 4]", java.util.Arrays.toString(types(adapter, 0, 8, 9, 17, 18)));
    }

    @Test
    public void recyclingClearsTheNewFlagOnce() {
        MovieAdapter adapter = adapter(12);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new GridLayoutManager(app, 2));
        for (int position : new int[]{1, 9}) {
            long id = 100 + position;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            // Binding alone leaves mov_new at 1.
            adapter.bindViewHolder(holder, position);
            assertEquals(1, count(app, "select mov_new from movie where _id=?", id));

            // Recycling writes mov_new = 0 for the movie that was bound.
            adapter.onViewRecycled(holder);
            assertEquals(0, count(app, "select mov_new from movie where _id=?", id));

            ContentValues again = new ContentValues();
            again.put("mov_new", true);
            app.getContentResolver().update(MovieContract.MovieColumns.withMovieId(id), again, null, null);
            // A second recycle of the same holder, with no new bind, writes nothing, so the flag
            // that was set back to 1 stays.
            adapter.onViewRecycled(holder);
            assertEquals(1, count(app, "select mov_new from movie where _id=?", id));
        }
    }
}
