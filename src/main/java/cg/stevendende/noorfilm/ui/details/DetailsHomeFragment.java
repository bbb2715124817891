/*
 * Shows one movie's stored row. The id comes from the arguments FragmentAdapter sets, the row is
 * queried through the content resolver and converted by CursorToMovieTask, and the result fills
 * the text views. The observer on that movie's URI is registered once the activity exists and
 * removed with the view.
 */
package cg.stevendende.noorfilm.ui.details;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cg.stevendende.noorfilm.CursorToMovieTask;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;

/**
 * The overview tab: the stored movie row, read through CursorToMovieTask, and read again each time
 * the row changes (e.g. when SyncIntentService has fetched the movie's details).
 */
public class DetailsHomeFragment extends Fragment {

    private long movieId;
    private TextView titleView;
    private TextView taglineView;
    private TextView genresView;
    private TextView releaseDateView;
    private TextView runtimeView;
    private TextView overviewView;
    private TextView budgetView;
    private TextView revenueView;

    private final ContentObserver movieObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadMovie();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_home, container, false);
        // Defaults to 0 when there are no arguments or no id, which is how FragmentAdapter leaves
        // them when it has no movie.
        movieId = getArguments() != null ? getArguments().getLong("cg.example.noorfilm.details.m.id", 0) : 0;
        titleView = (TextView) rootView.findViewById(R.id.title);
        taglineView = (TextView) rootView.findViewById(R.id.tagline);
        genresView = (TextView) rootView.findViewById(R.id.genres);
        releaseDateView = (TextView) rootView.findViewById(R.id.releaseDate);
        runtimeView = (TextView) rootView.findViewById(R.id.runtime);
        overviewView = (TextView) rootView.findViewById(R.id.overview);
        budgetView = (TextView) rootView.findViewById(R.id.budget);
        revenueView = (TextView) rootView.findViewById(R.id.revenue);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // false means only changes notified for this exact movie URI trigger a reload, not changes
        // to URIs below it.
        getActivity().getContentResolver().registerContentObserver(
                MovieContract.MovieColumns.withMovieId(movieId), false, movieObserver);
        loadMovie();
    }

    @Override
    public void onDestroyView() {
        // Removed together with the view, because every reload writes into these text views.
        getActivity().getContentResolver().unregisterContentObserver(movieObserver);
        super.onDestroyView();
    }

    private void loadMovie() {
        // The query runs here and its cursor is the task's first argument. onPostExecute runs on
        // the main thread and casts the result to Movie.
        new CursorToMovieTask() {
            @Override
            protected void onPostExecute(Object movie) {
                showMovie((Movie) movie);
            }
        }.execute(getActivity().getContentResolver().query(
                MovieContract.MovieColumns.withMovieId(movieId), null, null, null, null), "");
    }

    private void showMovie(Movie movie) {
        // A load can finish after the view is gone, or yield no movie. Both cases are ignored.
        if (movie == null || getView() == null)
            return;
        titleView.setText(movie.getTitle());
        taglineView.setText(movie.getTagline());
        genresView.setText(movie.getTrailer());
        releaseDateView.setText(movie.getReleaseDateText());
        // A runtime of zero or less leaves the field blank. Otherwise the value is formatted into
        // details_runtime.
        runtimeView.setText(movie.getRuntime() > 0 ? getString(R.string.details_runtime, movie.getRuntime()) : "");
        overviewView.setText(movie.getOverview());
        budgetView.setText(movie.getReleaseTime() > 0 ? getString(R.string.details_budget, movie.getReleaseTime()) : "");
        revenueView.setText(movie.getUpdateTime() > 0 ? getString(R.string.details_revenue, movie.getUpdateTime()) : "");
    }
}
