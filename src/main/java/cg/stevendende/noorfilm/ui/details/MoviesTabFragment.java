/*
 * Shows the user's favourite movies from the content provider in a RecyclerView grid through a
 * CursorLoader with a fixed id. The loader is started in onActivityCreated and restarted by
 * setQuery; it selects rows with mov_fav_local = 1 and, when there is a query, keeps only titles
 * that match any space-separated word of it. Results are sorted by rating and then by popularity
 * and swapped into MovieAdapter. Column spans are recomputed for each result so the first item and
 * an unpaired last item fill a whole row. Clicks and refresh requests go to the host activity
 * through MovieSelectionListener, and the scroll position is saved and restored through the
 * instance-state bundle.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.ui.adapter.MovieAdapter;

/**
 * Fragment containing the list of all movies tagged as favorites
 */
public class MoviesTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MovieAdapter.MovieAdapterListener {


    View rootView;
    private RecyclerView recyclerView;
    private MovieAdapter movieAdapter;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout emptyMessageContainer;
    private TextView emptyMessageView;
    private String query;
    private String emptyText;
    private String emptySearchText;
    /**
     * The last clicked adapter position; onSaveInstanceState saves it when no item is fully
     * visible, and onViewCreated scrolls back to the saved value.
     */
    private int scrollPosition = -1;
    /**
     * When true, the next onLoadFinished scrolls to the top, asks the host to refresh if any rows
     * arrived, and then clears the flag.
     */
    public boolean reloadPending = false;
    /**
     * The same id is passed to initLoader and restartLoader, so each new query replaces the loader
     * instead of adding a second one.
     */
    int loaderId = 111;
    int firstPosition = 0;
    boolean autoLoad  = true;
    boolean isLandscape = false;
    boolean isWideScreen = false;
    int screenDensity = 160;
    int spanCount = 2;
    /**
     * The host receives item clicks, plus onRefreshRequested after a pending reload finishes with
     * at least one row.
     */
    public interface MovieSelectionListener {
        void onMovieItemClicked(int pos, Movie mv, ContentValues values);
        void onRefreshRequested();
    }

    public MovieSelectionListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_movie, container, false);
        recyclerView =  rootView.findViewById(R.id.recyclerView);
        // The density is truncated to an int, for example 1.5 becomes 1 and 2.625 becomes 2.
        screenDensity = (int) getActivity().getResources().getDisplayMetrics().density;
        if (getArguments() != null) {
            getArguments();
        }

        movieAdapter = new MovieAdapter(getActivity());
        movieAdapter.endReached = true;
        // Read from a preference now and read again in onActivityResult for request code 5.
        movieAdapter.fullImageThreshold = AppPrefs.getIntPreference(
                getString(R.string.pref_max_images_favorite_collection_key), getActivity());

        spanCount = 2;

        // Tablets get a single column and the wide-screen layout; phones get two columns.
        if(Utils.isTablet(getActivity())){
            spanCount = 1;
            isWideScreen = true;
        } else {
            spanCount =  2;
            isWideScreen = false;
        }

        movieAdapter.loadingMore = isWideScreen;

        // The orientation is read once per view creation and is used by both span lookups.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            isLandscape = true;
        else isLandscape = false;

        gridLayoutManager = new GridLayoutManager(getContext(),spanCount);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(true);

        // This first lookup applies until a cursor arrives: on a phone in portrait, item 0 spans
        // both columns; otherwise each item takes one span.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(i == 0){
                    if(isLandscape || isWideScreen) return 1;
                    return 2;
                }
                return 1;
            }
        });

        movieAdapter.setListener(this);
        recyclerView.setAdapter(movieAdapter);
        emptyMessageContainer =  rootView.findViewById(R.id.emptyMessageContainer);
        emptyMessageView = rootView.findViewById(R.id.oopsTextView);
        emptySearchText = getString(R.string.alert_search_empty);
        emptyText = getString(R.string.alert_collection_empty);
        recyclerView.setSoundEffectsEnabled(true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // Request code 5 re-reads the image threshold, so a changed preference applies without
       // recreating the view.
       if(requestCode == 5) {
           if (movieAdapter != null) {
               movieAdapter.fullImageThreshold = AppPrefs.getIntPreference(
                       getString(R.string.pref_max_images_favorite_collection_key), getActivity());
           }
       }
    }

    @Override
    public void onMovieAction(int position, Movie mv, ContentValues values) {

        callback.onMovieItemClicked(position, mv,values);
        // Kept so onSaveInstanceState can fall back to it when no item is fully visible.
        scrollPosition = position;
        Log.i("Fragment Main ", "item clicked : Callback to Activity at position:" + position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener assigned before attach is kept; otherwise the host is cast, which throws
        // ClassCastException if it does not implement MovieSelectionListener.
        if(callback == null) {
            callback = (MovieSelectionListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        String[] selectionArgs;

        // A null or empty query selects every favourite, with "1" bound to the single placeholder.
        if(query == null || query.isEmpty()){
            selectionArgs = new String[]{ "1"} ;
            selection = "movie.mov_fav_local = ? ";
        } else {
            // Example: "dark knight" gives the arguments "%dark%" and "%knight%" and the selection
            // "movie.mov_fav_local=1  AND(movie.mov_title LIKE ? OR movie.mov_title LIKE ? )". The
            // parentheses keep the favourite condition applied to every keyword. Repeated spaces
            // produce an empty keyword, which becomes "%%" and matches any title.
            String[] keywords = query.split(" ");

            selectionArgs = new String[keywords.length];
            int counter = 0;
            selection = "";
            for (String keyword : keywords) {
                selectionArgs[counter] = "%" + keyword + "%";
                if(counter == 0){
                    selection +=  "movie.mov_fav_local=1 " + " AND(movie." + "mov_title" + " LIKE ?";
                } else {
                    selection += " OR movie." + "mov_title" + " LIKE ? ";
                }
                counter++;
            }

            selection += ")";
        }


        // Rows are ordered by rating first, with popularity breaking ties.
        return new android.support.v4.content.CursorLoader(getActivity(),
                MovieContract.MovieColumns.moviesUri,
                MovieContract.movieProjection,
                selection,
                selectionArgs,
                "movie.mov_rating DESC, movie.mov_popularity DESC");
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Gives the adapter null in place of the cursor that the loader is resetting.
        movieAdapter.swapCursor(null);
    }

    private boolean isLoading = false;
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, final Cursor data) {

        movieAdapter.setFilterQuery(query);

        if(gridLayoutManager != null){
            // Rebuilt for each result because the rule for the last item depends on the row count.
            // In portrait on a phone with 4 rows, item 0 spans 2, items 1 and 2 share a row, and
            // item 3 has (4-1)%2 = 1, so it spans 2. In landscape with 3 rows, 3%2 = 1, so the
            // last item spans 2. On a wide screen every item spans 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if(i == 0 && !isLandscape && !isWideScreen){
                        return 2;
                    }

                    if(data != null && i == data.getCount() - 1 && !isWideScreen){
                        if(!isLandscape && (data.getCount() - 1 ) % 2 == 1) {
                            return 2;
                        }

                        if(isLandscape && (data.getCount()) % 2 == 1) {
                            return 2;
                        }
                    }
                    return 1;
                }
            });

        }

        movieAdapter.swapCursor(data);

        // The scroll to the top runs only once per pending reload; the flag is cleared even if
        // scrolling throws.
        if(reloadPending){
            try {
                recyclerView.smoothScrollToPosition(0);
                reloadPending = false;
                Log.e("MainFag__ loader fini", "RV smoothScrolled to 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(data != null && data.getCount() > 0) {
                Log.e("MainFag__ loader fini","load first item called");
                // The host is asked to refresh only when the reload returned at least one row.
                callback.onRefreshRequested();
            }
            reloadPending = false;
        }
        isLoading = false;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null){
            // Restores the position saved in onSaveInstanceState. It scrolls only if the adapter already has
            // items.
            scrollPosition =  savedInstanceState.getInt("cg.appdev.noorfilm.col.scroll", RecyclerView.NO_POSITION);
            Log.i("MainFrag", "onViewCeated , saved position is :" + scrollPosition);

            if(scrollPosition != RecyclerView.NO_POSITION && recyclerView != null && movieAdapter.getItemCount() > 0) {
                try {
                    recyclerView.scrollToPosition(scrollPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onLoadStateChanged(int state, boolean empty, int type) {
        // The state is a View visibility constant applied directly to the container. When the
        // container is visible and the result is non-empty or there is a query, the text is
        // formatted from emptySearchText and the query, for example "xyz"; otherwise the plain
        // empty-collection text is shown.
        emptyMessageContainer.setVisibility(state);
        if(state == View.VISIBLE){
            if(!empty || (query != null && !query.isEmpty()))
                emptyMessageView.setText(getString(R.string.placeholder_empty_movie,emptySearchText,query));
            else emptyMessageView.setText(emptyText);
        }
    }

    public void setQuery(String query){

        // While detached, the query is not stored and no loader is restarted.
        if(getActivity() == null) return;
        // Stored before the call, so onCreateLoader builds its selection from the new query.
        this.query = query;
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If a loader with this id already exists, initLoader reconnects to it and delivers its
        // last cursor instead of querying again.
        getLoaderManager().initLoader(loaderId, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onAttach assigns the callback again only because it is null by then.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int scroll = RecyclerView.NO_POSITION;
        try {
            // When findFirstCompletelyVisibleItemPosition() gives -1, the last clicked position is saved instead.
            scroll = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            outState.putInt("cg.appdev.noorfilm.col.scroll", (scroll == -1) ? scrollPosition : scroll);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onStop() {
        super.onStop();
        recyclerView.destroyDrawingCache();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is released and view references are dropped after super.onDestroyView().
        movieAdapter.swapCursor(null);
        gridLayoutManager = null;
        recyclerView = null;
        rootView = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
