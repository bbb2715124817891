/*
 * Shows one movie's trailers in a RecyclerView through a CursorLoader and opens a clicked trailer
 * in another app. onCreateView reads the movie id, builds the adapter and registers this fragment
 * as its click listener before attaching it to the list. onActivityCreated starts the loader; each
 * result is swapped into that same adapter, the progress bar is hidden and the empty message is
 * toggled. A click builds a view intent for the video id, and a preference read at click time
 * picks the player.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.Toast;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.ui.adapter.TrailersAdapter;

/**
 * The trailers tab: the movie's trailers through TrailersAdapter. A click plays the video in the
 * browser or in the YouTube player, as AppPrefs.isBrowserFavPlayer picks.
 */
public class TrailersFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        TrailersAdapter.TrailerClickListener {

    // columns as TrailersAdapter reads them: 1 video id, 2 language, 3 name, 4 title
    private static final String[] trailersProjection = {
            "trailers._id",
            "trailers." + MovieContract.TrailerColumns.TRAIL_VIDEO,
            "trailers." + MovieContract.TrailerColumns.TRAIL_LANGUAGE,
            "trailers." + MovieContract.TrailerColumns.TRAIL_NAME,
            "movie." + MovieContract.MovieColumns.MOV_TITLE
    };

    private long movieId;
    private TrailersAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyMessageContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_people, container, false);
        // Falls back to 0 when no arguments or no id are given.
        movieId = getArguments() != null ? getArguments().getLong("cg.example.noorfilm.details.m.id", 0) : 0;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        emptyMessageContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);
        ((TextView) rootView.findViewById(R.id.emptyMessage)).setText(R.string.details_trailers_empty);
        // Built before any load, so onLoadFinished and onLoaderReset can use it without a null
        // check.
        adapter = new TrailersAdapter(getActivity());
        adapter.setListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started once the views exist. initLoader with id 4 gives a recreated fragment the
        // loader's existing result instead of querying again.
        getLoaderManager().initLoader(4, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MovieContract.TrailerColumns.withTrailersId(movieId),
                trailersProjection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swapped before the count check, so a null or empty result also clears trailers shown
        // earlier.
        adapter.swapCursor(data);
        progressBar.setVisibility(View.GONE);
        // The empty message shows when the cursor is null or has zero rows, for example a movie
        // with no trailers stored yet.
        emptyMessageContainer.setVisibility(data != null && data.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor the loader is about to close.
        adapter.swapCursor(null);
    }

    @Override
    public void onTrailerClick(int position, String videoId) {
        // A true preference gives an http view intent built from the youtube_base_url string plus
        // the id. Otherwise it uses the vnd.youtube scheme, which only an app registered for that
        // scheme can open.
        Intent intent = AppPrefs.isBrowserFavPlayer(getActivity())
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_base_url) + videoId))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        // startActivity throws ActivityNotFoundException when nothing on the device handles the
        // intent; the toast is shown in place of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.alert_cant_handle, Toast.LENGTH_SHORT).show();
        }
    }
}
