/*
 * Shows movie search results in one RecyclerView that switches between two adapters. One is a
 * cursor adapter fed by loader 121 over the movies content URI; it is used while offline is false.
 * The other is a list adapter filled with ContentValues passed to updateSearch; it is used while
 * offline is true. onQueryChanged selects the cursor adapter and restarts the loader,
 * onCreateLoader turns the query field into a LIKE clause, and onLoadFinished swaps in the cursor
 * and toggles the empty message. The offline flag, query and scrollPosition are shared by both
 * paths, and each empty-view method acts only in its own mode. Clicks from either adapter go to
 * the host activity, which must implement OnMovieActionListener.
 */
package cg.stevendende.noorfilm.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.ui.adapter.MovieListAdapter;
import cg.stevendende.noorfilm.ui.adapter.MovieSearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchMovieFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MovieSearchAdapter.MovieSearchListener
        , MovieListAdapter.MovieListListener {

    /**
     * Callbacks the host activity must provide; onAttach casts the context to this type, so a host
     * without it fails there with ClassCastException.
     */
    public interface OnMovieActionListener{
        void onMovieClicked2(int position, ContentValues values);
        void onMovieAction(int position, Movie movie, ContentValues values);
    }

    public OnMovieActionListener listener;
    /**
     * Row to scroll to when loader results arrive; -1 means none was recorded. It is set when the
     * fragment stops being user-visible, from saved state, and to the position of the last movie
     * action.
     */
    private int scrollPosition = -1;
    private RecyclerView recyclerView;
    private RelativeLayout emptyContainer;
    private TextView emptyText;
    private String emptyMessage;
    public String query;

    private MovieSearchAdapter onlineAdapter;
    private MovieListAdapter offlineAdapter;
    private LinearLayoutManager layoutManager;

    View rootView;

    private boolean pendingReload = false;

    int offset = 0;
    boolean isActive = true;
    /**
     * True while the list adapter is shown, false while the cursor adapter is shown; it decides
     * which of setEmptyVisibility and setEmptyVisibility2 has effect. Its first value comes from
     * the status stored in AppPrefs.
     */
    boolean offline = false;

    /**
     * LIKE arguments of the last non-empty query, passed to the cursor adapter as its genres in
     * onLoadFinished. An empty query leaves them as they were.
     */
    public String[] queryArgs;


    /**
     * Reads the query field, not args. Each word is matched against both title columns, so two
     * words give four OR-ed conditions and four arguments. Example: "star wars" gives "mov_title
     * LIKE ? OR mov_origin_title LIKE ? OR mov_title LIKE ? OR mov_origin_title LIKE ?" with
     * %star%, %star%, %wars%, %wars%.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        Log.e("SearchFrag", " onCreateLoader-query="+query);

        String[] projection = MovieContract.MovieColumns.movieColumnsProjection;
        String sortOrder = "mov_title DESC, mov_popularity DESC";
        String where = "";
        String[] whereArgs = null;
        List<String> whereArgsList = new ArrayList<>();

        if(query!=null && !query.trim().isEmpty()) {

            // Runs of spaces count as one, so no empty word is bound as "%%", which LIKE matches
            // against any non-null title.
            String[] words = query.trim().split(" +");
            String[] wArgs = new String[words.length * 2];

            //build the where und where args separately
            int wordCount = 0;
            for (String word : words) {
                whereArgsList.add("%" + (word) + "%");
                whereArgsList.add("%" + (word) + "%");

                // The first word opens the clause without a leading OR; each later word appends
                // its pair after " OR ".
                if (wordCount == 0) {
                    where += "mov_title" +
                            " LIKE ? OR " + "mov_origin_title" + " LIKE ?";
                } else {
                    where += " OR mov_title LIKE ? OR mov_origin_title LIKE ?";
                }
                wordCount++;
            }
            whereArgs = whereArgsList.toArray(new String[whereArgsList.size()]);
            queryArgs = whereArgs;
        }else{
            // A null or blank query binds this fixed literal against mov_title instead of word
            // patterns, and queryArgs is not touched.
            whereArgs = new String[]{"/&@&@&@&@&/"};
            where = "mov_title" + " LIKE ? ";
        }
        loader = new CursorLoader(getActivity(), MovieContract.MovieColumns.moviesUri,
                projection, where, whereArgs, sortOrder);

        return loader;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnMovieActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_movie, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);
        emptyText = (TextView) rootView.findViewById(R.id.oopsTextView);
        offline = AppPrefs.getSearchLastStatus(getActivity());
        emptyMessage = getString(R.string.alert_search_empty);


        // Only the query is restored here; the scroll position is read back in
        // onViewStateRestored.
        if (savedInstanceState != null) {
            String q;
            // This is the same key that onSaveInstanceState writes.
            q = savedInstanceState.getString("cg.stevendende.noorfilm.movie.query");
            if (q != null)
                query = q;

        }
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSoundEffectsEnabled(true);

        offlineAdapter = new MovieListAdapter(getActivity());

        onlineAdapter = new MovieSearchAdapter(getActivity());

        // The first adapter shown follows the stored offline status; updateSearch and
        // onQueryChanged switch it later.
        if (offline) {
            recyclerView.setAdapter(offlineAdapter);
        } else {
            recyclerView.setAdapter(onlineAdapter);
        }

        //just make sure that the empty layout is invisible
        emptyContainer.setVisibility(View.INVISIBLE);

        //finally, set adapter listeners
        offlineAdapter.setListener(this);
        onlineAdapter.setListener(this);



        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);

        return rootView;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the cursor adapter holds loader data, so it is the only one that releases the
        // cursor.
        onlineAdapter.swapCursor(null);
    }



    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (onlineAdapter != null) {

            // Arguments and query are handed over before the cursor swap so the adapter has them
            // when it binds the new rows.
            onlineAdapter.setGenres(queryArgs);
            onlineAdapter.setQuery(query);

            // A null or empty cursor is handed to the adapter too, so no previous rows stay
            // listed. With an empty query the empty message is not shown either.
            if ((cursor != null && cursor.getCount() == 0) || cursor == null) {
                onlineAdapter.swapCursor(cursor);
                if (query != null && query.length() != 0) {
                    setEmptyVisibility2(View.VISIBLE);
                }
            } else {

                setEmptyVisibility2(View.INVISIBLE);

                onlineAdapter.swapCursor(cursor);

                // Returns to the remembered row; scrollPosition is -1 when none was recorded.
                recyclerView.scrollToPosition(scrollPosition);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // onQueryChanged restarts this same id. initLoader reuses a loader that already exists
        // under it, so a restored query only takes effect when a new loader has to be created.
        getLoaderManager().initLoader(121, null, this);

        Log.i("SearchMovieFrag", "onActivityCreated() load initialized");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If the view was never created, recyclerView is null and the first put throws, so the
        // query is not saved in that case either.
        try {
            outState.putInt("cg.stevendende.noorfilm.fragmovie.scroll", ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            outState.putString("cg.stevendende.noorfilm.movie.query", query);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Remembers the first visible row when the fragment is hidden, so the next load can scroll
        // back to it.
        if (isVisibleToUser != true  && recyclerView != null) {
            scrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // -1 also means "not stored", so a saved position of -1 leaves scrollPosition unchanged.
        if (savedInstanceState != null && savedInstanceState.getInt("cg.stevendende.noorfilm.fragmovie.scroll", -1) != -1) {
            scrollPosition = savedInstanceState.getInt("cg.stevendende.noorfilm.fragmovie.scroll");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && scrollPosition != -1 && recyclerView != null) {
            onlineAdapter.getItemCount();
        }
    }


    /**
     * Shows results supplied by the caller in the list adapter. With scrollUp false and both query
     * and results null it only calls clearSearch. With scrollUp true it clears the adapter's query
     * and redraws, keeping the current items. Otherwise results become the adapter's items, and
     * the empty message shows when they are null or empty.
     */
    public void updateSearch(String query, boolean scrollUp, final ArrayList<ContentValues> results) {

        if(getActivity()==null)
            return;

        if(!scrollUp && query==null && results == null){
            clearSearch();
            return;
        }

        // The adapter is swapped only when the cursor adapter is shown (offline false) or no query
        // has been set yet.
        if (!offline || this.query == null) {
            offline = true;
            recyclerView.setAdapter(offlineAdapter);
            offlineAdapter.setListener(this);
        }
        // offline ends up true on every call past the early return, which lets setEmptyVisibility
        // act below.
        offline = true;

        // A null query is stored as "", so the length checks in onQueryChanged never see null from
        // here.
        this.query = query==null?"":query;

        if (scrollUp) {
            offlineAdapter.setQuery(null);
            offlineAdapter.notifyDataSetChanged();
            hideEmptyView();
        } else {
            clearSearch();
            if (results == null || results.size() == 0) {
                setEmptyVisibility(View.VISIBLE);
            }

            offlineAdapter.items = results;
            offlineAdapter.setQuery(this.query);
            offlineAdapter.notifyDataSetChanged();

            Log.e("Hide calls", "___________________________________________");
        }


    }
    private void clearSearch() {
    }

    private void hideEmptyView() {
        setEmptyVisibility(View.INVISIBLE);
    }

    @Override
    public void onMovieAction(int position, Movie movie, ContentValues values) {
        listener.onMovieAction(position, movie, values);
        // The acted-on row becomes the scroll target for the next loader result.
        scrollPosition = position;
    }

    @Override
    public void onMovieClicked(int position, ContentValues values) {
        listener.onMovieClicked2(position, values);
        Log.i("Serach movie clecked", "_____________________________");
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        if(offline){
            emptyContainer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                emptyText.setText(getString(R.string.placeholder_empty_movie, emptyMessage, query));
            }
        }
    }

    /**
     * Switches to the cursor adapter and reloads for newQuery when it has at least two characters
     * or is shorter than the stored query. Example: stored "ab", new "a", 1 < 2, so loader 121
     * restarts with "a"; a first letter typed from "" does not reload.
     */
    public void onQueryChanged(String newQuery){
        if(getActivity()==null)
            return;

        if(newQuery==null){
            newQuery = "";
        }

        // This branch also runs when no query was set, so query is non-null for the length
        // comparison below. When it runs, it already sets query to newQuery, which leaves only the
        // two-character rule to trigger a reload.
        if (offline || this.query == null) {
            offline = false;
            layoutManager.removeAllViews();
            recyclerView.setAdapter(onlineAdapter);
            onlineAdapter.setListener(this);
            this.query = newQuery;
        }

        offline = false;

        if(newQuery.length()>1 || newQuery.length()<query.length() ){
            // onCreateLoader reads this.query, so it must be assigned before the restart.
            this.query = newQuery;
            onlineAdapter.setQuery(null);
            onlineAdapter.notifyDataSetChanged();
            getLoaderManager().restartLoader(121, null, this);
        }
        this.query = newQuery;
    }

    @Override
    public void setEmptyVisibility2(final int visibility) {
        if(!offline){
            emptyContainer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                emptyText.setText(getString(R.string.placeholder_empty_movie, emptyMessage, query));
            }
        }
    }


}
