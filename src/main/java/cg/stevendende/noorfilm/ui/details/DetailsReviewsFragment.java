/*
 * Lists one movie's reviews in a RecyclerView fed by a CursorLoader over the content provider.
 * onCreateView reads the movie id from the arguments and finds the views. onActivityCreated then
 * starts the loader, whose query returns each review row together with the movie's tagline.
 * onLoadFinished hides the progress bar and either shows the empty message or passes the cursor to
 * an adapter it builds on the first non-empty result.
 */
package cg.stevendende.noorfilm.ui.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.ui.adapter.ReviewsAdapter;

/**
 * The reviews tab: the movie's reviews through ReviewsAdapter, each headed by the movie's tagline.
 */
public class DetailsReviewsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // columns as ReviewsAdapter reads them: 1 author, 2 content, 3 url; 4 the movie's tagline
    private static final String[] reviewsProjection = {
            "reviews._id",
            "reviews." + MovieContract.ReviewColumns.REV_AUTHOR,
            "reviews." + MovieContract.ReviewColumns.REV_CONTENT,
            "reviews." + MovieContract.ReviewColumns.REV_URL,
            "movie." + MovieContract.MovieColumns.MOV_TAGLINE
    };

    /**
     * Id of the movie whose reviews are queried; it is 0 when the fragment has no arguments or no
     * id under that key.
     */
    private long movieId;
    /**
     * Stays null until a load returns at least one row, which is why onLoaderReset checks it
     * before use.
     */
    private ReviewsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout emptyMessageContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared list layout with its progress bar, empty message and RecyclerView; the
        // empty text is set to the reviews wording below.
        View rootView = inflater.inflate(R.layout.fragment_details_people, container, false);
        movieId = getArguments() != null ? getArguments().getLong("cg.example.noorfilm.details.m.id", 0) : 0;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        emptyMessageContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);
        ((TextView) rootView.findViewById(R.id.emptyMessage)).setText(R.string.details_reviews_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView so every view field is set before a result
        // arrives. initLoader with id 5 reuses an existing loader with that id, so a recreated
        // fragment gets the cached cursor without a new query.
        getLoaderManager().initLoader(5, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MovieContract.ReviewColumns.withReviewsId(movieId),
                reviewsProjection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        progressBar.setVisibility(View.GONE);
        // moveToFirst also places the cursor on row 0, which the tagline read below relies on. A
        // null or empty cursor shows the empty message and leaves the adapter untouched.
        if (data == null || !data.moveToFirst()) {
            emptyMessageContainer.setVisibility(View.VISIBLE);
            return;
        }
        emptyMessageContainer.setVisibility(View.GONE);
        // the adapter takes the tagline when it is made, so it is made once the reviews are there
        if (adapter == null) {
            adapter = new ReviewsAdapter(getActivity(), data.getString(4));
            recyclerView.setAdapter(adapter);
        }
        // Runs on every load, the first included, so later content changes reach the list through
        // the same adapter.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the cursor out of the adapter before the loader closes it.
        if (adapter != null)
            adapter.swapCursor(null);
    }
}
