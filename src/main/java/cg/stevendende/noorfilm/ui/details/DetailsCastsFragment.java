/*
 * Shows the cast of one movie in a grid. The movie id comes from the fragment arguments in
 * onCreateView and may be replaced from saved state in onViewCreated; loader 3 is started
 * afterwards in onActivityCreated and queries people joined with their character rows for that id.
 * onLoadFinished hands the cursor to PeopleAdapter2 and switches between the progress bar and the
 * empty message. onCreateView picks the column count and image size from device type, orientation
 * and screen density. Taps on a person go through onPersonClick to the host activity, which must
 * implement OnCastClickListener.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.adapter.PeopleAdapter2;

public class DetailsCastsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PeopleAdapter2.PersonClickListener {
    private RecyclerView recyclerView;
    /**
     * Stays 0 when no arguments are given and no state is saved; it is bound as the only selection
     * argument of the cast query.
     */
    private long movieId;
    private GridLayoutManager layoutManager;
    private PeopleAdapter2 adapter;
    private RelativeLayout emptyMessageContainer;
    private ProgressBar progressBar;

    /**
     * Callback the host activity must implement; onAttach casts the context to it.
     */
    public interface OnCastClickListener {

        public void onCastClick(int position, Person person);
    }

    public OnCastClickListener listener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i("DetailsCasts_", "_onCreateLoader()");
        return new CursorLoader(getActivity(),
                MovieContract.PeopleColumns.withId(movieId),
                MovieContract.PeopleColumns.characterPeopleProjection,
                "people.p_id=character.c_people AND character.c_movie = ?",
                new String[]{movieId + ""},
                "people.p_order"
        );


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_people, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // The same key is written in onSaveInstanceState and read in onViewCreated, so the id
            // survives recreation.
            movieId = args.getLong("cg.example.noorfilm.details.m.id", 0);
            Log.i("DetailsCasts", "MovieID=" + movieId);
        }
        // Created here because onLoadFinished uses it to hide the progress bar after a delay.
        handler = new Handler();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new PeopleAdapter2(getActivity());
        adapter.setClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        emptyMessageContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);


        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Log.i("DetailsCast", "Screen density = " + screenDensity);
        // Six columns remain only where no branch below sets a count: tablet landscape at
        // densities 241 to 319, and phone landscape at densities other than 120, 160, 240 and 320
        // to 480. For example, a phone in landscape at 640 dpi gets 6 columns and
        // smallBackdropSize.
        int numCols = 6;
        if (Utils.isTablet(getActivity())) {
            // Default image size for tablets; only tablet landscape at 241 to 319 dpi replaces it.
            adapter.imageSize = SyncIntentService.smallSize;

            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape turns images off on tablets and phones alike; phone portrait never
                // sets showImages, so the adapter's own value is kept there.
                adapter.showImages = false;

                // For example, 280 dpi is above 240 but below 320, so numCols stays 6 and the
                // smaller backdrop size is used.
                if (screenDensity > 240)

                {
                    if (screenDensity >= 320)
                        numCols = 5;
                    else
                        adapter.imageSize = SyncIntentService.smallBackdropSize;

                } else
                    numCols = 4;
            } else {

                adapter.showImages = true;

                if (screenDensity >= 320)
                    numCols = 3;
                else
                    numCols = 1;
            }


        } else {
            if (getActivity().getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE)
            {
                adapter.showImages = false;
                if (screenDensity == 120 || screenDensity == 160) {
                    numCols = 3;
                } else if (screenDensity ==
                        240) {
                    numCols = 4;
                } else {
                    if (screenDensity >= 320 && screenDensity <= 480) {
                        numCols = 5;
                        adapter.imageSize = SyncIntentService.smallSize;
                    } else {
                        adapter.imageSize = SyncIntentService.smallBackdropSize;
                    }

                }


            } else {
                // Only 320 to 480 dpi and 640 dpi or more set a size here; densities such as 240
                // or 560 keep the adapter's existing imageSize.
                if (screenDensity >= 320 && screenDensity <= 480) {
                    adapter.imageSize = SyncIntentService.smallSize;
                } else if (screenDensity >= 640) {
                    adapter.imageSize = SyncIntentService.smallBackdropSize;
                }
                numCols = 1;

            }

        }
        // Vertical grid; the cast to LinearLayoutManager in onSaveInstanceState works because
        // GridLayoutManager extends it.
        layoutManager = new GridLayoutManager(getActivity(), numCols,
                LinearLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onPersonClick(int id, Person person) {
        // listener is null after onDetach, so a click arriving then is ignored.
        if (listener != null)
            listener.onCastClick(id, person);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnCastClickListener.
        listener = (OnCastClickListener) context;
    }

    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.i("DetailsCasts_", "_onLoaderReset()");
        // Drops the adapter's reference to the cursor that the loader is about to release.
        adapter.swapCursor(null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only results for id 3, the id started in onActivityCreated(Bundle), are handled.
        if (loader.getId() != 3)
            return;


        // With rows, the empty message is hidden at once but the progress bar only 1500 ms later;
        // with a null or empty cursor both change immediately.
        if (data != null && data.getCount() > 0) {
            Log.i("DetailsCasts_", "_onLoadFinished() cursor size=" + data.getCount());
            adapter.swapCursor(data);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.GONE);


                }
            }, 1500);
            emptyMessageContainer.setVisibility(RelativeLayout.GONE);
        } else {
            Log.i("DetailsCasts_", "_onLoadFinished() cursor is null");
            progressBar.setVisibility(ProgressBar.GONE);
            emptyMessageContainer.setVisibility(RelativeLayout.VISIBLE);

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (savedInstanceState != null) {

            // Read before onActivityCreated creates the loader, so a restored id is the one
            // queried.
            movieId = savedInstanceState.getLong("cg.example.noorfilm.details.m.id", 0);
            // The keys read here must match those written in onSaveInstanceState(Bundle), including the double dot.
            recyclerView.scrollToPosition(savedInstanceState.getInt("cg.example..casts.scroll", 0));
            Log.e("DetailsCast scroll", "onViewCreated() " + savedInstanceState.getInt("cg.example..casts.scroll", 0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 3 must match the check in onLoadFinished. initLoader reuses an existing loader and
        // its original query, for example after rotation.
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {

            // Stored before the scroll position, so the id is kept even if reading the layout
            // manager throws NullPointerException.
            outState.putLong("cg.example.noorfilm.details.m.id", movieId);
            outState.putInt("cg.example..casts.scroll",
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            Log.e("DetailsCast scroll", "onSaveInstanceState() " +
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        recyclerView.destroyDrawingCache();

        // Marks every item as changed so the rows rebind when the fragment becomes visible again.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
