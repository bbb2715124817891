/*
 * Loads the rows of one collection with a CursorLoader and hands the cursor to a MovieAdapter
 * shown in a grid. The name comes from the arguments in onCreateView. setCollection changes it,
 * writes it back to the arguments and restarts the loader, so a recreated view keeps the last
 * collection. The host activity must implement CollectionListener: card actions go to it, and the
 * empty message follows the adapter's load state.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.ui.adapter.MovieAdapter;

/**
 * The grid of one movie collection: the movies whose mov_collection holds the collection name, in
 * Utils.getSortClause's order for that name.
 */
public class CollectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MovieAdapter.MovieAdapterListener {

    /**
     * Implemented by the host activity. onAttach casts the context to it, so any other host fails
     * there.
     */
    public interface CollectionListener {
        /**
         * Called after a movie of a list changed: favorites true for the favourites, false for the
         * collection named.
         */
        void reload(boolean favorites, String collection);

        /**
         * Receives the card's position, its movie and the ContentValues the card reported.
         */
        void onMovieItemClicked(int position, Movie movie, ContentValues values);
    }

    private static final String ARG_COLLECTION = "cg.stevendende.noorfilm.collection";
    /**
     * One loader per fragment. restartLoader under the same id replaces the old query.
     */
    private static final int LOADER_ID = 100;

    /**
     * Set in onAttach and cleared in onDetach, so actions arriving while detached are dropped.
     */
    public CollectionListener callback;
    private String collection;
    private MovieAdapter movieAdapter;
    private RelativeLayout emptyMessageContainer;

    public static CollectionFragment newInstance(String collection) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COLLECTION, collection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (CollectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection, container, false);
        // Read from the arguments each time the view is built. setCollection keeps the arguments
        // current.
        collection = getArguments().getString(ARG_COLLECTION);
        emptyMessageContainer = rootView.findViewById(R.id.emptyMessageContainer);

        movieAdapter = new MovieAdapter(getActivity());
        // Set from the default-collections image preference before any cursor reaches the adapter.
        movieAdapter.fullImageThreshold = AppPrefs.getIntPreference(
                getString(R.string.pref_max_images_default_collections_key), getActivity());
        movieAdapter.setListener(this);

        // Headers, ad rows and a lone last card take the whole row.
        final int spanCount = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 3 columns: view types 1 and 2 take one column each. With 2 columns
                // only type 1 does, and every other type spans the full row.
                int type = movieAdapter.getItemViewType(position);
                if (type == 1 || (type == 2 && spanCount == 3)) return 1;
                return spanCount;
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(movieAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that survived a configuration change rather than querying
        // again.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Lists another collection in this grid.
     */
    public void setCollection(String collection) {
        this.collection = collection;
        // The arguments exist because newInstance set them. Updating them lets a rebuilt view read
        // the new name.
        getArguments().putString(ARG_COLLECTION, collection);
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The card menu reports its changes under this collection's name.
        MovieAdapter.sourceTag = collection;
        // The pattern has % on both sides, so a row whose mov_collection names several collections
        // shows up in each of them.
        return new CursorLoader(getActivity(),
                MovieContract.MovieColumns.moviesUri,
                MovieContract.movieProjection,
                "movie.mov_collection LIKE ?",
                new String[]{"%" + collection + "%"},
                Utils.getSortClause(getActivity(), collection));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished query, including one after restartLoader, replaces the adapter's data.
        movieAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops the cursor here, as the CursorLoader contract requires before the
        // loader closes it.
        movieAdapter.swapCursor(null);
    }

    @Override
    public void onMovieAction(int position, Movie m, ContentValues update) {
        // Card actions are forwarded to the host as item clicks.
        if (callback != null) {
            callback.onMovieItemClicked(position, m, update);
        }
    }

    @Override
    public void onLoadStateChanged(int state, boolean empty, int size) {
        // The container is null until the view exists. state is passed straight to setVisibility,
        // so it is used as a View visibility value.
        if (emptyMessageContainer != null) {
            emptyMessageContainer.setVisibility(state);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
