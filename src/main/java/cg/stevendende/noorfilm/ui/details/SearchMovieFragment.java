/*
 * Searches favourite people by name and lists them with PeopleSearchAdapter2. Loader 30 builds its
 * selection from query when it is created: an empty query lists all favourites, otherwise any word
 * of the query may match p_name, and rows come back sorted by name. searchMovies sets a new query
 * and restarts the loader; onActivityCreated restarts it too after recreation, because query is
 * restored in onCreate and onCreateView. onLoadFinished swaps the cursor, updates the empty
 * message and applies any scroll position still waiting from saved state. Clicks are passed to the
 * host activity, which must implement OnMovieClickListener.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.adapter.PeopleSearchAdapter2;

import pl.droidsonroids.gif.GifImageView;

public class SearchMovieFragment extends android.support.v4.app.Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>
        , PeopleSearchAdapter2.PersonSearchListener {
    /**
     * Set in onAttach and cleared in onDetach; onPersonClicked calls it without a null check.
     */
    public OnMovieClickListener listener;
    public String query;
    public String[] queryWords;
    GifImageView loaderImage;
    View rootView;
    int pendingCount = 0;
    boolean
            firstLoad = true
            , scrolled = false
    ;
    /**
     * Scroll position still waiting to be applied; NO_POSITION means there is none.
     */
    private int scrollPosition = RecyclerView.NO_POSITION;
    private boolean
            loading = false
            , ready = false
    ;
    private PeopleSearchAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    private String
            emptySearchMessage
            , emptyCollectionMessage
    ;
    private RecyclerView recyclerView;
    private RelativeLayout emptyMessageContainer;
    private TextView emptyTextView;
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] arguments;
        String where;
        // A null or empty query selects every favourite, p_fav = "1".
        if (query == null || query.isEmpty() || query.length() == 0) {
            arguments = new String[]{"1"};
            where = "p_fav = ?";
        } else {

            // Each word becomes one LIKE argument joined with OR. For example "tom hanks" gives
            // {"%tom%", "%hanks%"} and "p_fav=1 AND (p_name LIKE ? OR p_name LIKE ?  )". Two
            // adjacent spaces yield an empty word, "%%", which matches any name.
            String[] words = query.split(" ");
            arguments = new String[words.length];
            int i = 0;
            where = "";
            for (String word : words) {
                arguments[i] = "%" + word + "%";
                where = (i == 0) ? ("p_fav=1 AND (p_name LIKE ?") : where + " OR p_name LIKE ? ";
                i = i + 1;
            }
            where += " )";
            // Only set for a non-empty query, so an empty query leaves the previous patterns in
            // place.
            queryWords = arguments;
        }
        Uri movieUri = MovieContract.PeopleColumns.withPath("limit");
        return new android.support.v4.content.CursorLoader(getActivity(),
                movieUri,
                MovieContract.PeopleColumns.peopleProjection,
                where, arguments, "p_name");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_movie, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyMessageContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);
        emptyTextView = (TextView) rootView.findViewById(R.id.oopsTextView);
        loaderImage = (GifImageView) rootView.findViewById(R.id.loaderImg);
        emptySearchMessage = getString(R.string.alert_search_empty);
        emptyCollectionMessage = getString(R.string.alert_collection_empty);
        // The query is read from the same key in onCreate. Here it is only overwritten when the
        // saved value is non-null.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString("cg.example.noorfilm.movie.query");
            if (query != null) {
                this.query = query;
            }
        }
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Built here but attached to the RecyclerView only in onViewCreated.
        adapter = new PeopleSearchAdapter2(getActivity());
        adapter.searching = true;
        adapter.setListener(this);
        return rootView;
    }

    @Override
    public void onPersonClicked(int position, Person person) {
        // Throws NullPointerException if a click arrives after onDetach has cleared listener.
        listener.onMovieClick(position, person);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnMovieClickListener.
        listener = (OnMovieClickListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restored here, before onCreateLoader runs, so a recreated loader uses the same
            // selection.
            query = savedInstanceState.getString("cg.example.noorfilm.movie.query");
        }

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        if (adapter != null)
            adapter.swapCursor(null);

    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null) {
            // Set before the swap so the new rows are bound with the current query.
            adapter.setQuery(query);
            // Zero or no rows show the message only for a non-empty query; with an empty query and
            // no favourites the container keeps its current visibility. Any rows hide it with
            // INVISIBLE.
            if ((cursor != null && cursor.getCount() == 0) || cursor == null) {
                if (query != null && query.length() != 0) {
                    updateEmptyState(RelativeLayout.VISIBLE, true, 0);
                }
            } else {
                updateEmptyState(View.INVISIBLE, false, cursor.getCount());

            }
            adapter.swapCursor(cursor);
            // A position restored while the list was still empty is applied once rows are in.
            if (scrollPosition != RecyclerView.NO_POSITION && adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(scrollPosition);
                scrollPosition = RecyclerView.NO_POSITION;
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setAdapter(adapter);
        if (savedInstanceState != null) {

            // A different key from the query key; it is absent when onSaveInstanceState could not
            // read the layout manager.
            int scrolledPosition = savedInstanceState.getInt("cg.example.noorfilm.main.scroll", RecyclerView.NO_POSITION);
            scrollPosition = scrolledPosition;
            // The saved position is applied only while adapter.getItemCount() is above 0. Otherwise it is
            // kept in scrollPosition.
            if (scrollPosition != RecyclerView.NO_POSITION && recyclerView != null && adapter.getItemCount() > 0)
                recyclerView.scrollToPosition(scrollPosition);


        }
    }


    /**
     * Uses the same loader id 30 as onActivityCreated, so the new query feeds the same callbacks.
     */
    public void searchMovies(String query) {
        // Without an activity getLoaderManager cannot be used, and the new query is not even
        // stored.
        if (getActivity() == null) return;
        this.query = query;
        // restartLoader discards the old loader, so onCreateLoader runs again and builds the
        // selection from the new query.
        getLoaderManager().restartLoader(30, null, this);
    }

    @Override
    public void updateEmptyState(int visibility, boolean emptyCollection, int itemCount) {
        emptyMessageContainer.setVisibility(visibility);
        if (visibility == RelativeLayout.VISIBLE) {
            //set message
            if (emptyCollection && (query == null || query.isEmpty())) {
                //Message empty collection
                emptyTextView.setText(emptyCollectionMessage);
            } else {
                //Empty search
                String message = getString(R.string.placeholder_empty_movie, emptySearchMessage, query);

                emptyTextView.setText(message);

            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        // A retained loader keeps the selection it was built with, so a restored query builds anew.
        if (savedInstance != null) getLoaderManager().restartLoader(30, null, this);
        else getLoaderManager().initLoader(30, null, this);
        Log.i("SearchMovieFrag", "onActivityCreated() load initialized");
        super.onActivityCreated(savedInstance);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null recyclerView is caught so super.onSaveInstanceState(outState) still runs. The scroll key is then
        // simply absent.
        try {
            // The cast holds because the layout manager set in onCreateView is a
            // LinearLayoutManager.
            LinearLayoutManager LinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            outState.putInt("cg.example.noorfilm.main.scroll", LinearLayoutManager.findFirstVisibleItemPosition());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Saved even when null; onCreate and onCreateView then read back null, and onCreateView
        // keeps the current query.
        outState.putString("cg.example.noorfilm.movie.query", query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recyclerView != null)
            recyclerView.destroyDrawingCache();
    }

    @Override
    public void onDestroyView() {
        // The adapter is released with the view and recreated in onCreateView; onLoadFinished and
        // onLoaderReset check it for null because loader callbacks can arrive while no view
        // exists.
        adapter.swapCursor(null);
        adapter = null;
        super.onDestroyView();

    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }


    /**
     * Callback the host activity must implement to receive the position and Person of a tapped
     * search result.
     */
    public interface OnMovieClickListener {

        public void onMovieClick(int position, Person person);
    }
}
