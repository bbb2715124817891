/*
 * Shows the details of one person: name, age, birthplace, biography, department labels, movie
 * credits, two picture rows and a favourite toggle kept in a content provider. The Person comes
 * from the fragment arguments and is passed through Utils.loadPersonDetails in onViewCreated.
 * bindPersonViews then draws it and, when the stored copy is stale, calls fetchPersonDetails,
 * which queues a Volley request after a short delay. Each response is parsed by TmdbJsonParser
 * into a Person, a row of ContentValues and image paths; the fragment rebinds its views, writes
 * the row back through the content resolver and feeds the adapters. refreshPerson sends a request
 * in the device language for swipe-to-refresh and for non-English devices, and the screen is held
 * in portrait while resumed.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.api.volley.JsonObjectRequest;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.adapter.PeopleAdapter;
import cg.stevendende.noorfilm.ui.adapter.PosterAdapter;
import cg.stevendende.noorfilm.ui.adapter.ReversedPosterAdapter;
import cg.stevendende.noorfilm.ui.customviews.ExpandableTextLayoutMain;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the credits adapter and for both picture adapters. Unless listener is
 * assigned before attach, the host context must implement ValuesListener, because onAttach casts
 * it.
 */
public class PersonDetailsFragment extends Fragment implements
        PeopleAdapter.PeopleAdapterListener, PosterAdapter.PosterClickListener
{
    private Toolbar toolbar;
    AppBarLayout appBar;
    ExpandableTextLayoutMain bioText;
    CircleImageView profileImage;
    TextView peopleName;
    ImageView backdropImage;
    TextView ageTv;
    TextView ageHint;
    TextView directorTv;
    TextView producerTv;
    TextView writerTv;
    TextView choreographerTv;
    TextView actorTv;
    RecyclerView picturesRecyclerView;
    RecyclerView picturesRecyclerView2;
    TextView bioHint;
    RecyclerView moviesRecyclerView;
    TextView moviesCountTv;
    FloatingActionButton favoriteFab;
    ProgressBar moviesProgress;
    TextView birthPlace;
    SwipeRefreshLayout swipeRefresh;
    ImageView backButton;
    TextView noMoviesTv;
    TextView picturesHint;
    NestedScrollView nestedScrollView;
    RelativeLayout adsNativeLayout;
    /**
     * Public so a caller can assign it before attach; onAttach fills it from the context only
     * while it is still null, and onDetach clears it.
     */
    public ValuesListener listener;
    PeopleAdapter movieAdapter;
    PosterAdapter pictureAdapter;
    ReversedPosterAdapter extraPictureAdapter;
    /**
     * Stays null until a response parses at least one credit, so the credits adapter starts with a
     * null list when the view is first created.
     */
    ArrayList<ContentValues> movieCredits;
    /**
     * Set from the arguments in onCreateView, then replaced by Utils.loadPersonDetails and by the
     * Person that each parsed response returns.
     */
    Person people;
    /**
     * Provider row built by the parser. It is null until a response arrives, and the insert branch
     * of onFab does nothing while it is null.
     */
    ContentValues peopleValues;
    /**
     * Filled only by fetchPersonDetails; refreshPerson does not ask for images, so its responses
     * leave this list as it is.
     */
    ArrayList<String> imagePaths;
    TextView noMoviesFoundTv;
    View rootView;
    boolean windowFlagSet = false;
    /**
     * Together with firstTimeBio, limits the fade-in animations to the first bind that has data.
     * This flag is cleared only once a department string has been bound.
     */
    private boolean firstTimeCredits = true;
    /**
     * Cleared only when a biography longer than two characters is bound, so the birthplace fade
     * can repeat on each bind until that happens.
     */
    private boolean firstTimeBio = true;
    /**
     * The first successful refreshPerson response stays silent; every later one shows the
     * up-to-date snackbar.
     */
    boolean loadedOnce = false;
    /**
     * Image path appended to the TMDB image base URL and the large size segment when the person
     * has no backdrop path.
     */
    private String defaultBackdrop = "/kHXEpyfl6zqn8a6YuozZUujufXf.jpg";
    /**
     * Starts true and is replaced in onCreate by the Firebase Remote Config value for the people
     * native ad key.
     */
    private boolean adsEnabled = true;

    void onFab(View view)
    {
        // When inDatabase is true, p_fav is flipped on the existing row by id. The local flag,
        // the snackbar and the icon change only when the provider reports at least one updated
        // row.
        if(people.inDatabase)
        {
            ContentValues values2 = new ContentValues();
            // Holds the toggled value, so a current favourite is written as false and a
            // non-favourite as true.
            values2.put("p_fav", !people.isFavorite());
            int update = view.getContext().getApplicationContext().getContentResolver().update(MovieContract.PeopleColumns.withId(people.getPersonId()), values2, null, null);
            if (update > 0)
            {
                people.setFavorite(!people.isFavorite());
                Snackbar.make(view, people.getName() + (people.isFavorite()? " added to favorites" : " removed from favorites"), Snackbar.LENGTH_SHORT).show();
                updateFavoriteIcon();
            }
        }else{
            // A person not yet stored is inserted as a new favourite, with the parsed row plus
            // p_fav and p_id. Until a network response has filled peopleValues, pressing the
            // button has no effect.
            if(peopleValues != null)
            {
                peopleValues.put("p_fav", true);
                peopleValues.put("p_id", people.getPersonId());
                Uri uri = getActivity().getContentResolver().insert(MovieContract.PeopleColumns.peopleUri, peopleValues);
                // Counts as success only when the provider returns a URI whose last segment is not
                // "0"; a returned URI ending in /0 leaves the flags and the icon unchanged.
                if (uri!= null && !(uri.getLastPathSegment().equals("0")))
                {
                    people.inDatabase = true;
                    people.setFavorite(true);
                    Snackbar.make(view, people.getName() + (people.isFavorite()? " added to favorites" : " removed from favorites"), Snackbar.LENGTH_SHORT).show();
                    updateFavoriteIcon();

                }
            }

        }
    }
    /**
     * Finishes the whole host activity instead of popping a fragment back stack.
     */
    void onbackbutton()
    {
        getActivity().finish();
    }
    /**
     * Makes one TMDB call for the person with movie_credits and images appended. Volley delivers
     * both listeners on the main thread, so they can touch views directly.
     */
    public void fetchPersonDetails(final long peopleId)
    {
        moviesProgress.setVisibility(View.VISIBLE);

        // The Uri builder encodes each query parameter, so the id and the appended sections need
        // no manual escaping.
        Uri uri = Uri.parse("http://api.themoviedb.org/3/person/" + peopleId).buildUpon()
                .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("append_to_response", "movie_credits,images")
                .build();
        final JsonObjectRequest req = new JsonObjectRequest(uri.toString(), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        swipeRefresh.setRefreshing(false);
                        moviesProgress.setVisibility(View.INVISIBLE);
                        try {
                            // The parser returns an array of Person, ContentValues row and image
                            // path list, in that order; the three casts below depend on that
                            // order.
                            Object[] vals = TmdbJsonParser.applyPersonDetails(people, response);
                            people = (Person) vals[0];
                            // Stamping the current time means a bindPersonViews(false) call within
                            // the next five seconds will not fetch again.
                            people.setLastUpdated(System.currentTimeMillis());
                            peopleValues = (ContentValues) vals[1];
                            imagePaths = (ArrayList<String>) vals[2];
                            // Passing true stops the rebind from calling fetchPersonDetails again,
                            // which would otherwise repeat the request on every response.
                            bindPersonViews(true);
                            getActivity().getContentResolver().update(MovieContract.PeopleColumns.withId(people.getPersonId()), peopleValues
                                    ,null, null);

                        } catch (JSONException | IllegalStateException | NullPointerException e) {
                            e.printStackTrace();
                        }

                        moviesProgress.setVisibility(View.GONE);
                        try {
                            // Credits are parsed on their own. A null or empty result leaves the
                            // previous list, the picture adapters and the count untouched.
                            ArrayList<ContentValues> movieCreditsv = TmdbJsonParser.personCastValues(response);
                            if(movieCreditsv != null && movieCreditsv.size() > 0) {
                                movieCredits = movieCreditsv;
                                movieAdapter.movies = movieCredits;
                                // Both picture rows take the same image list; the second row is
                                // laid out reversed, so it shows the images from the other end.
                                pictureAdapter.posterPaths = imagePaths;
                                extraPictureAdapter.setPosterPaths(imagePaths);
                                movieAdapter.notifyDataSetChanged();
                                pictureAdapter.notifyDataSetChanged();

                                ContentValues values = new ContentValues();
                                // The stored count is the number of parsed credit entries; for
                                // example, 42 entries give p_movcount 42, and the on-screen count
                                // is set to the same value.
                                values.put("p_movcount", movieCredits.size());
                                // Checked here because the fragment may have detached while the
                                // request was in flight.
                                if (getActivity() != null) {
                                    getActivity().getContentResolver().update(MovieContract.PeopleColumns.withId(people.getPersonId()), values, null, null);
                                }

                                people.setMovieCount(movieCredits.size());
                                moviesCountTv.setText(String.format("%d", people.getMovieCount()));
                            }
                        } catch (JSONException | IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)

                    {
                        moviesProgress.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                        // A null list is replaced with an empty one before movieAdapter.notifyDataSetChanged() runs,
                        // so the adapter never holds null after a failure.
                        movieAdapter.movies = movieAdapter.movies == null? new ArrayList<ContentValues>(): movieAdapter.movies;
                        movieAdapter.notifyDataSetChanged();

                    }
                });
        // Caching lets Volley answer a repeated request from its cache. The tag matches the one in
        // refreshPerson, so a cancel by that tag stops both kinds of request.
        req.setShouldCache(true);
        req.setTag("tag_people_det");

        // Queues the request 500 ms later on the main thread's Handler. The activity check skips
        // queueing if the fragment detached during that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null)
                MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
                // Localized details are fetched separately when the device language is not English
                if(!Locale.getDefault().getLanguage().toLowerCase().equals(Locale.ENGLISH.getLanguage().toLowerCase()))
                refreshPerson();
            }
        }, 500);

    }
    @Override
    public void onPause()
    {
        // Lifts the portrait lock set in onActivityCreated and onResume so the host activity can rotate freely again.
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onPause();

    }

    /**
     * Finds every view, creates the three adapters and wires their listeners, then reads the
     * Person from the arguments before onViewCreated needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.people_details_fragment, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        adsNativeLayout = (RelativeLayout) rootView.findViewById(R.id.adsNative2);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        backButton = (ImageView) rootView.findViewById(R.id.icBackImg);
        bioText = (ExpandableTextLayoutMain) rootView.findViewById(R.id.expandable_text);
        bioHint = (TextView) rootView.findViewById(R.id.bioHint);
        birthPlace = (TextView) rootView.findViewById(R.id.birthPlace);
        peopleName = (TextView) rootView.findViewById(R.id.peopleName);
        noMoviesTv = (TextView) rootView.findViewById(R.id.noMoviesFoundTv);
        picturesHint = (TextView) rootView.findViewById(R.id.picturesHint);
        ageTv = (TextView) rootView.findViewById(R.id.ageTv);
        ageHint = (TextView) rootView.findViewById(R.id.ageHint);
        actorTv = (TextView) rootView.findViewById(R.id.actorTv);
        producerTv = (TextView) rootView.findViewById(R.id.produccerTv);
        directorTv = (TextView) rootView.findViewById(R.id.directorTv);
        writerTv = (TextView) rootView.findViewById(R.id.writterTv);
        choreographerTv = (TextView) rootView.findViewById(R.id.choreographerTv);
        favoriteFab = (FloatingActionButton) rootView.findViewById(R.id.fabFavorite);
        profileImage = (CircleImageView) rootView.findViewById(R.id.profileImage);
        backdropImage = (ImageView) rootView.findViewById(R.id.backdropImageView);
        moviesRecyclerView = (RecyclerView) rootView.findViewById(R.id.moviesRecyclerView);
        picturesRecyclerView = (RecyclerView) rootView.findViewById(R.id.picturesRecyclerView);
        picturesRecyclerView2 = (RecyclerView) rootView.findViewById(R.id.picturesRecyclerView2);
        moviesProgress = (ProgressBar) rootView.findViewById(R.id.moviesProgress);
        noMoviesFoundTv = (TextView) rootView.findViewById(R.id.noMoviesFoundTv);
        moviesCountTv = (TextView) rootView.findViewById(R.id.moviesCountTv);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        profileImage.setDisableCircularTransformation(false);
        // The default biography text stays visible until a real biography longer than two
        // characters is bound.
        bioText.setText(getString(R.string.people_details_bio_default));
        movieAdapter = new PeopleAdapter(getActivity());
        pictureAdapter = new PosterAdapter(getActivity());
        extraPictureAdapter = new ReversedPosterAdapter(getActivity());

        movieAdapter.setListener(this);
        pictureAdapter.setClickListener(this);
        extraPictureAdapter.setClickListener(this);
        movieAdapter.movies = movieCredits;
        moviesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        picturesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The third argument enables reverse layout, so this row starts from the opposite end of
        // the first picture row.
        picturesRecyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        // Scrolls the two picture rows together, in opposite directions
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // The listener is removed from the other list before scrollBy and added back after
                // it, because scrollBy would fire onScrolled there and echo the scroll back. For
                // example, dx = 30 on the first row scrolls the second by -30.
                if (recyclerView == picturesRecyclerView) {
                    picturesRecyclerView2.removeOnScrollListener(this);
                    picturesRecyclerView2.scrollBy(-dx, dy);
                    picturesRecyclerView2.addOnScrollListener(this);
                } else if (recyclerView == picturesRecyclerView2) {
                    picturesRecyclerView.removeOnScrollListener(this);
                    picturesRecyclerView.scrollBy( -dx, dy);
                    picturesRecyclerView.addOnScrollListener(this);

                }
            }
        };
        // Hides the profile image while the app bar is fully collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // With a total scroll range of 400, an offset of -400 hides the image and an
                // offset of 0 shows it; any offset in between leaves the current visibility as it
                // is.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                {
                    profileImage.setVisibility(View.GONE);
                } else if (verticalOffset == 0)
                {
                    profileImage.setVisibility(View.VISIBLE);
                }
            }
        });
        picturesRecyclerView.addOnScrollListener(onScrollListener);
        picturesRecyclerView2.addOnScrollListener(onScrollListener);
        moviesRecyclerView.setAdapter(movieAdapter);
        picturesRecyclerView.setAdapter(pictureAdapter);
        picturesRecyclerView2.setAdapter(extraPictureAdapter);

        Bundle arguments = getArguments();
        // Without a Person parcel, people keeps whatever value it held before.
        if (arguments != null&& arguments.getParcelable("cg.stevendende.noorfilm.people") != null)
        {
            this.people = (Person) arguments.getParcelable("cg.stevendende.noorfilm.people");
        }
        if (!windowFlagSet)
        {
            // On KitKat or later and only on non-tablets, the window may lay out beyond the screen
            // limits, so the backdrop can extend under the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                if(!Utils.isTablet(getActivity()))
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
        return rootView;
    }

    /**
     * Passes only the ContentValues on to the host; the action and the movie are not used here.
     */
    @Override
    public void onMovieAction(int action, Movie movie, ContentValues values) {
        if(listener != null)listener.onValuesUpdated(values);

    }

    /**
     * Any poster tap in either picture row only shows the person's current name in a snackbar.
     */
    @Override
    public void onPosterClick(int action, Movie movie, String path) {
        Snackbar.make(getView(), peopleName.getText(), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the picture hint and both picture rows together, so they always share one
     * visibility.
     */
    @Override
    public void onEmptyChanged(boolean isEmpty) {
        if (!isEmpty) {
            picturesHint.setVisibility(View.VISIBLE);
            picturesRecyclerView2.setVisibility(View.VISIBLE);
            picturesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            picturesHint.setVisibility(View.GONE);
            picturesRecyclerView2.setVisibility(View.GONE);
            picturesRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the message's space in the layout when credits exist.
     */
    @Override
    public void onEmptyStateChanged(boolean isempty) {
        if(isempty)
            noMoviesFoundTv.setVisibility(View.VISIBLE);
        else
            noMoviesFoundTv.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement ValuesListener, this cast throws ClassCastException
        // during attach.
        if(listener == null)
            listener = (ValuesListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once per fragment creation, so a remote value that changes later takes effect only
        // on the next onCreate.
        adsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ads_enabled_people_native_big");


    }

    /**
     * Wires the click and refresh handlers, then loads the stored person, the default backdrop and
     * the images before the first bindPersonViews, which may start a network fetch.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        favoriteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFab(v);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbackbutton();
            }
        });
        // Runs before anything below reads people, so the images and views use the result of
        // Utils.loadPersonDetails.
        people = Utils.loadPersonDetails(people, getActivity());
        defaultBackdrop = AppPrefs.getDefaultBackgroundImage(getActivity());
        loadProfileImages();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a network, the spinner keeps turning for one second before it stops and
                // the internet alert appears.
                if(Utils.isNetworkAvailable(getActivity()))
                    refreshPerson();
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            Snackbar.make(nestedScrollView, R.string.alert_internet, Snackbar.LENGTH_SHORT).show();
                        }
                    }, 1000);
                }
            }
        });
        // A person without a backdrop gets the default from AppPrefs.getDefaultBackgroundImage, which replaces the
        // field's initial value before this point.
        if(people.getBackdropPath()!= null){
            // The backdrop URL is built from the image base, the large size segment and the
            // person's backdrop path.
            Glide.with(getActivity()).load("https://image.tmdb.org/t/p/" + SyncIntentService.largeSize + people.getBackdropPath())
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(backdropImage);
        }else{
            Glide.with(getActivity()).load("https://image.tmdb.org/t/p/" + SyncIntentService.largeSize + defaultBackdrop)
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(backdropImage);
        }

        // false lets the staleness check in bindPersonViews start fetchPersonDetails.
        bindPersonViews(false);

    }
    /**
     * Asks for the person in the device language with movie_credits only. The credits in this
     * response are not passed to the adapter, and the image list is left unchanged.
     */
    private void refreshPerson() {
        Uri uri = Uri.parse("http://api.themoviedb.org/3/person/" + people.getPersonId()).buildUpon()
                .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("language", Locale.getDefault().getLanguage().toLowerCase())
                .appendQueryParameter("append_to_response", "movie_credits")
                .build();
        final JsonObjectRequest req = new JsonObjectRequest(uri.toString(), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        moviesProgress.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                        try {
                            Object[] vals = TmdbJsonParser.applyPersonDetails(people, response);
                            // Uses the same array order as in fetchPersonDetails, but the third
                            // element is ignored because no images were requested.
                            people = (Person) vals[0];
                            peopleValues = (ContentValues) vals[1];
                            people.setLastUpdated(System.currentTimeMillis());
                            bindPersonViews(true);
                            getActivity().getContentResolver().update(MovieContract.PeopleColumns.withId(people.getPersonId()), peopleValues
                                    ,null, null);
                            // Reloaded after the rebind because the parsed Person can carry a
                            // different profile path.
                            loadProfileImages();
                            if(loadedOnce)
                                Snackbar.make(nestedScrollView, R.string.alert_internet_uptodate, Snackbar.LENGTH_SHORT).show();
                            else
                                loadedOnce = true;

                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            // A response that fails to parse, or arrives after the fragment loses
                            // its activity, shows the error snackbar instead of updating the
                            // views.
                            Snackbar.make(nestedScrollView, R.string.alert_internet_is_but_error, Snackbar.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)

                    {
                        moviesProgress.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                        Snackbar.make(nestedScrollView, R.string.alert_internet_is_but_error, Snackbar.LENGTH_SHORT).show();
                    }
                });
        req.setShouldCache(true);
        req.setTag("tag_people_det");
        // Any exception thrown while queueing is ignored, so that refresh is dropped without a
        // message.
        try{
            MySingleton.getInstance(getActivity()).addToRequestQueue(req);
        }catch (Exception ignored){}
    }
    /**
     * Each URL is the TMDB image base, a size segment and the person's profile path; both loads
     * target the profile image view.
     */
    private void loadProfileImages()
    {
        Glide.with(getActivity()).load("https://image.tmdb.org/t/p/" + this.people.getImageSize() + this.people.getProfilePath())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(this.profileImage);
        Glide.with(getActivity()).load("https://image.tmdb.org/t/p/" + SyncIntentService.smallSize + this.people.getProfilePath())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(this.profileImage);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            android.support.v7.app.AppCompatActivity appCompatActivity = (android.support.v7.app.AppCompatActivity) getActivity();
            // The cast needs the host to be an AppCompatActivity. onResume sets the same portrait
            // lock, so it also applies again after each pause.
            appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateFavoriteIcon() {
        // Picks the filled or the outline icon from the current favourite flag, so it must run
        // after every change to that flag.
        favoriteFab.setImageResource(this.people.isFavorite() ?
                R.drawable.ic_favorite_material_people :
                R.drawable.ic_favorite_material_people_off);
    }

    /**
     * Copies the current Person into the views. When fromNetwork is false, it also decides whether
     * the stored data is stale enough to fetch again.
     */
    private void bindPersonViews(boolean fromNetwork) {
        if (this.people != null) {

            peopleName.setText(this.people.getName());

            // The age text comes from Utils.getTimeAgo, using the birthday and the deathday.
            ageTv.setText(Utils.getTimeAgo(this.people.getBirthday(), this.people.getDeathday()));

            moviesCountTv.setText(String.format("%d", this.people.getMovieCount()));

            // A birthplace of two characters or fewer is treated as missing, and the view's
            // visibility is left as it is.
            if (this.people.getBirthplace() != null && this.people.getBirthplace().length() > 2) {
                birthPlace.setVisibility(View.VISIBLE);
                if(firstTimeBio)
                {
                    birthPlace.setAlpha(0);
                    birthPlace.setText(this.people.getBirthplace());
                    android.support.v4.view.ViewCompat.animate(birthPlace).alpha(1.0F).setDuration(1000L).start();
                }else
                    birthPlace.setText(this.people.getBirthplace());
            }
            if (this.people.getBiography() != null && this.people.getBiography().length() > 2) {
                bioText.setVisibility(View.VISIBLE);
                if(firstTimeBio)
                {
                    bioText.setAlpha(0);
                    bioText.setText(this.people.getBiography());
                    android.support.v4.view.ViewCompat.animate(bioText).alpha(1.0F).setDuration(500L).start();
                }else
                    bioText.setText(this.people.getBiography());
                firstTimeBio = false;


            }
            // Gender code 1 switches the actor, producer and director labels to their female
            // strings; only the actor label is always made visible here.
            if(this.people.getGender() == 1)
            {
                actorTv.setVisibility(View.VISIBLE);
                actorTv.setAlpha(0.6f);
                try {
                    // getString throws when the fragment is not attached, so that failure is
                    // ignored for this label only.
                    actorTv.setText(getString(R.string.people_details_actress));
                }catch (Exception ignored){}
                android.support.v4.view.ViewCompat.animate(actorTv).alpha(1.0F).setDuration(500L).start();
                producerTv.setText(getString(R.string.people_details_produccer_female));
                directorTv.setText(getString(R.string.people_details_director_female));
            }
            // Departments are matched by lower-case substring, so "Executive Producer" shows the
            // producer label, and several labels can show at once.
            if(this.people.getDepartment() != null)
            {
                if(this.people.getDepartment().toLowerCase().contains("producer"))
                {
                    producerTv.setVisibility(View.VISIBLE);
                    if(firstTimeCredits)
                    {
                        producerTv.setAlpha(0);
                        android.support.v4.view.ViewCompat.animate(producerTv).alpha(1.0F).setDuration(500L).start();
                    }
                }
                if(this.people.getDepartment().toLowerCase().contains("director"))
                {
                    directorTv.setVisibility(View.VISIBLE);
                    if(firstTimeCredits) {
                        directorTv.setAlpha(0);
                        android.support.v4.view.ViewCompat.animate(directorTv).alpha(1.0F).setDuration(500L).start();
                    }
                }
                if(this.people.getDepartment().toLowerCase().contains("writer"))
                {
                    writerTv.setVisibility(View.VISIBLE);
                    if(firstTimeCredits) {
                        writerTv.setAlpha(0);
                        android.support.v4.view.ViewCompat.animate(writerTv).alpha(1.0F).setDuration(500L).start();
                    }
                }
                if(this.people.getDepartment().toLowerCase().contains("choreographer"))
                {
                    choreographerTv.setVisibility(View.VISIBLE);
                    if(firstTimeCredits) {
                        choreographerTv.setAlpha(0);
                        android.support.v4.view.ViewCompat.animate(choreographerTv).alpha(1.0F).setDuration(500L).start();
                    }
                }
                firstTimeCredits = false;

            }
            updateFavoriteIcon();

            // Reload from the network when the stored data was never updated or is older than five seconds
            if (!fromNetwork && (this.people.getLastUpdated() == 0 || System.currentTimeMillis() - this.people.getLastUpdated() > 5000)) {
                // Passes the person's id from the stored data, so the request uses the same id
                // that was loaded locally.
                fetchPersonDetails(this.people.getPersonId());
            }

        }
    }
    /**
     * Drops the host listener and the ad view reference so that neither is used after the fragment
     * leaves its activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
        adView = null;

    }

    /**
     * Clears Glide's pending loads for both image views so they do not complete into views that
     * have been destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Glide.clear(backdropImage);
        Glide.clear(profileImage);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null)
        {
            android.support.v7.app.AppCompatActivity appCompatActivity = (android.support.v7.app.AppCompatActivity) getActivity();
            // Portrait is set again on every resume because onPause releases it to the full
            // sensor.
            appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Gets the ContentValues from actions in the credits adapter, which onMovieAction forwards.
     */
    public interface ValuesListener
    {
        void onValuesUpdated(ContentValues values);
    }
    com.google.android.gms.ads.NativeExpressAdView adView;


}
