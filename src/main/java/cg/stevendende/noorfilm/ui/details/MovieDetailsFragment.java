/*
 * Shows one movie's detail screen: a backdrop header with a collapsing toolbar, four tabbed child
 * fragments, favourite toggling and a delayed background refresh. onCreate loads the tab titles
 * and the image preference. onCreateView reads the movie and layout mode from the arguments and
 * then from any saved state. onViewCreated binds the backdrop and title, and onActivityCreated
 * builds the pager and posts the refresh check. The twoPane flag chooses between a toolbar menu
 * with a favourite action and an in-layout favourite image, and both favourite paths go through
 * toggleFavorite and updateFavoriteIcon.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.SettingsActivity;
import cg.stevendende.noorfilm.ui.TabIconTinter;
import cg.stevendende.noorfilm.ui.adapter.FragmentAdapter;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Retained across configuration changes through setRetainInstance in onCreate, so field values
 * survive rotation while the views are recreated.
 */
public class MovieDetailsFragment extends Fragment {

    /**
     * Movie being shown; its isPlayed() flag serves as the favourite state throughout this class.
     * It stays null until arguments or saved state supply it, and most methods return early while
     * it is null.
     */
    private Movie movie;

    private boolean restoredFromState = false;

    /**
     * Movie id kept separately so it can be written in onSaveInstanceState; 0 means no movie was
     * supplied.
     */
    private long movieId = 0;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ImageView backdropImageView;

    private ImageView favoriteImageView;
    private ImageView favoriteBackImageView;

    public ViewPager viewPager;

    private MenuItem favoriteMenuItem;
    private String[] tabTitles;


    private AppBarLayout appBarLayout;
    /**
     * Tab to reopen. It is restored from saved state in onCreateView and applied in
     * onActivityCreated; 0 is the home tab.
     */
    private int selectedTab = 0;
    View rootView;

    /**
     * onCreateView assigns whichever of these two classes the R.id.collapsing view casts to, and
     * later code picks a toolbar by checking which one is non-null.
     */
    private net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout collapsingToolbar;
    private android.support.design.widget.CollapsingToolbarLayout collapsingToolbarCompat;

    public FragmentAdapter pagerAdapter;

    /**
     * When true, the backdrop is loaded only from Glide's disk cache and never fetched over the
     * network. The value comes from AppPrefs in onCreate and again in onCreateView.
     */
    private boolean useSourceLoading = false;

    /**
     * Decides the UI variant: false uses the toolbar menu and window tinting, true uses the
     * in-layout favourite image views.
     */
    private boolean twoPane = false;
    private RelativeLayout favoriteHintContainer;

    /**
     * Column values for the movie row, taken from the arguments. toggleFavorite inserts them as a
     * new row when no existing row could be updated.
     */
    private ContentValues mutedColor;

    /**
     * Created in onCreate on the main thread. It carries the delayed syncRunnable, which onDestroy
     * removes.
     */
    public Handler handler;

    /**
     * Generates the palette asynchronously. It then applies the vibrant colour to whichever
     * collapsing toolbar exists and, in single-pane mode on API 21+, to the status bar.
     */
    private void applyPaletteColors(Bitmap background, final Context context) {
        Palette.from(background).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                try {
                    // Falls back to materialGrey when the palette finds no vibrant swatch.
                    int mVibrantColor = palette.getVibrantColor(context.getResources().getColor(R.color.materialGrey));
                    if (collapsingToolbar != null) {
                        collapsingToolbar.setContentScrimColor(mVibrantColor);
                    } else if (collapsingToolbarCompat != null) {
                        collapsingToolbarCompat.setContentScrimColor(mVibrantColor);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        if (!twoPane) {
                            try {
                                // The cast throws ClassCastException if the host is not an
                                // AppCompatActivity; in that case only the status-bar tint is
                                // skipped.
                                AppCompatActivity activity = (AppCompatActivity) getActivity();
                                activity.getWindow().setStatusBarColor(mVibrantColor);
                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                    // Reached when the fragment is detached before the palette finishes, because
                    // getActivity() is then null.
                    npe.printStackTrace();
                }
            }
        });
    }

    /**
     * Flips the favourite flag by updating the movie's row through the content provider. If no row
     * is updated, and only when movie.isFavorite is set, it inserts mutedColor as a new favourite
     * row instead. The snackbar, the in-memory flag and the icon change only after the provider
     * reports success.
     */
    private void toggleFavorite(MenuItem menuItem, Context context) {
        if (movie == null)
            return;
        ContentValues newValues = new ContentValues();

        // Writes the inverse of the current state: a favourite movie gets false, and any other
        // movie gets true.
        newValues.put("mov_fav_local", !movie.isPlayed());
        Uri mUri = MovieContract.MovieColumns.withMoviesId(movie.getMovieId());
        int updated = getActivity().getContentResolver()
                .update(mUri, newValues, null, null);
        // update returns the number of changed rows; 0 means the movie has no row yet.
        if (updated > 0) {
            // The message is chosen before the flag flips, so a movie that was a favourite reports
            // a removal.
            String intent = movie.getTitle() + " "
                    + (movie.isPlayed() ? getString(R.string.snack_favorite_removed) : getString(R.string.snack_favorite_added));
            Snackbar.make(rootView, intent, Snackbar.LENGTH_LONG).show();

            movie.setPlayed(!movie.isPlayed());
            updateFavoriteIcon(menuItem);
        } else {
            try {
                if (movie.isFavorite) {
                    // Marks the inserted row as a local favourite, with fixed universe and
                    // collection values of other.
                    mutedColor.put("mov_universe", "other");
                    mutedColor.put("mov_collection", "other");
                    mutedColor.put("mov_fav_local", true);

                    try {
                        // Drops the p_character key so it is not part of the inserted movie row.
                        mutedColor.remove("p_character");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Uri newItem = getActivity().getContentResolver().insert(
                            MovieContract.MovieColumns.withMoviesId(movie.getMovieId()),
                            mutedColor);

                    // A null URI, or one whose last segment is 0, counts as a failed insert, and
                    // the state stays unchanged.
                    if (newItem != null
                            && !newItem.getLastPathSegment().equals("0")) {
                        String favIntent = movie.getTitle() + " "
                                + (movie.isPlayed() ? getString(R.string.snack_favorite_removed) : getString(R.string.snack_favorite_added));

                        Snackbar.make(rootView, favIntent, Snackbar.LENGTH_LONG).show();
                        movie.setPlayed(!movie.isPlayed());

                        updateFavoriteIcon(menuItem);
                    }
                }
            } catch (Exception e) {
                // a failed insert leaves the favorite state unchanged
            }
        }
    }

    /**
     * Sets the title, the favourite icon and the backdrop image. The backdrop load then drives
     * applyPaletteColors.
     */
    private void bindMovieDetails(final Movie movie, final Context context) {
        if (movie == null)
            return;
        backdropImageView.setContentDescription(movie.getTitle());
        // Single-pane mode titles whichever collapsing toolbar was found in
        // onCreateView.
        if (!twoPane && collapsingToolbar != null)
            collapsingToolbar.setTitle(movie.getTitle());
        else if (!twoPane)
            collapsingToolbarCompat.setTitle(movie.getTitle());

        // favoriteMenuItem can still be null if the menu has not been created; in single-pane mode
        // updateFavoriteIcon then returns without doing anything.
        updateFavoriteIcon(favoriteMenuItem);
        String masterUrl;

        // Builds the URL as the image base path followed by SyncIntentService.detailImageSize and
        // movie.getOriginalTitle().
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || Utils.isTablet(context)) {
            masterUrl = "https://image.tmdb.org/t/p/"
                    + SyncIntentService.detailImageSize
                    + movie.getOriginalTitle();
        } else {
            masterUrl = "https://image.tmdb.org/t/p/"
                    + SyncIntentService.detailImageSize
                    + movie.getOriginalTitle();
        }


        // When that field is null or contains the text null, the URL uses fallbackImageSize and
        // the movie's overview field instead.
        if (movie.getOriginalTitle() == null || movie.getOriginalTitle().contains("null"))
            masterUrl = "https://image.tmdb.org/t/p/"
                    + SyncIntentService.fallbackImageSize
                    + movie.getOverview();
        DrawableRequestBuilder<String> glideFetcher;

        // Default path: a normal network load with a cross-fade, caching both the source and the
        // resized images on disk.
        if (!useSourceLoading) {
            glideFetcher =
                    Glide.with((getActivity() != null ? getActivity() : context))
                            .load(masterUrl)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

            glideFetcher.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstRes) {
                    // The bitmap goes to the palette. Returning false still lets Glide put the
                    // image into backdropImageView.
                    Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                    applyPaletteColors(bitmap, getActivity());
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstRes) {
                    // Returning false leaves failure handling to Glide, and no palette colours are
                    // applied.
                    return false;
                }
            }).into(backdropImageView);
        } else {
            // A loader that never downloads: only images already in the cache are shown
            StreamModelLoader<String> fetcher4Glide = new StreamModelLoader<String>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                    return new DataFetcher<InputStream>() {

                        @Override
                        public InputStream loadData(Priority priority) throws IOException {
                            // Every fetch fails, so a request through this loader can succeed only
                            // from an image already cached on disk.
                            throw new IOException();
                        }

                        @Override
                        public void cancel() {
                        }

                        @Override
                        public String getId() {
                            // The URL string serves as the fetcher id, which Glide uses when
                            // forming the cache key.
                            return model;
                        }

                        @Override
                        public void cleanup() {
                        }

                    };
                }
            };
            // SOURCE caching matches the failing fetcher: the lookup is against the original
            // downloaded image in the disk cache.
            glideFetcher = Glide.with(((context == null) ? getActivity() : context))
                    .using(fetcher4Glide)
                    .load(masterUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE);
            glideFetcher.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstRes) {
                    Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                    applyPaletteColors(bitmap, getActivity());
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstRes) {
                    return false;
                }
            }).into(backdropImageView);

        }
    }

    /**
     * Posted with a 4000 ms delay by onActivityCreated on a fresh start. It is a field so that
     * onDestroy can remove it.
     */
    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            syncMovieIfStale();
        }
    };

    /**
     * Starts SyncIntentService to refresh this movie when its last modification is more than two
     * hours old. It is called by the delayed runnable and by the sync menu action.
     */
    private void syncMovieIfStale() {
        if (movie == null || movie.getMovieId() < 1)
            return;

        // Languages for which the boolean extra below is set even when the movie has never been
        // modified.
        final String[] goodSyncLocales = {"fr", "es", "pt"};
        String currentLocale = Locale.getDefault().getLanguage();
        boolean goodLocale;
        goodLocale = Arrays.asList(goodSyncLocales).contains(currentLocale);
        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = calendar.getTimeInMillis();

        // 2 h is 7,200,000 ms. Example: a movie modified 3 h ago gives a difference of 10,800,000,
        // which is above the limit, so a sync starts; a movie modified 1 h ago returns early.
        long staleTime = 2 * 60 * 60 * 1000; // millis

        // A lastModified of 0 makes the difference equal to the whole current timestamp, so such a
        // movie always counts as stale.
        long lastModified = movie.getLastModified();
        if (currentTimestamp - lastModified <= staleTime)
            return;

        try {
            final Intent intent = new Intent("cg.sampledev.noorfilm.updatemovie",
                    MovieContract.MovieColumns.withMovieId(movie.getMovieId()),
                    getActivity().getApplicationContext(), SyncIntentService.class);
            // The extra is added when the movie has a modification time or the device language is
            // fr, es or pt; otherwise the intent is sent without it.
            if (lastModified > 0 || goodLocale) {

                intent.putExtra("cg.sampledev.noorfilm.extra.uri", true);
            }
            // The service is started through the application context. The catch below covers a
            // detached fragment, where getActivity() is null.
            getActivity().getApplicationContext().startService(intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Single-pane mode switches the toolbar menu icon, and two-pane mode shows or hides
     * favoriteImageView instead.
     */
    private void updateFavoriteIcon(MenuItem menuItem) {
        if (movie == null)
            return;
        if (!twoPane) {
            // Null when the menu has not been inflated yet.
            if (menuItem == null)
                return;

            if (movie.isPlayed()) {
                menuItem.setIcon(
                        R.drawable.ic_favorite_material);
            } else
                menuItem.setIcon(R.drawable.ic_heart_toolbar_off);
        } else {
            if(movie.isPlayed()){
                // In two-pane mode toggleFavorite passes a null item, so this image is the only
                // favourite indicator.
                favoriteImageView.setVisibility(View.VISIBLE);
            } else
                favoriteImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes the pending refresh so it cannot run after destruction. The viewPager calls rely on
     * onCreateView having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(syncRunnable);
        viewPager.destroyDrawingCache();
        viewPager.clearOnPageChangeListeners();
        viewPager.clearAnimation();
    }

    /**
     * Reads state in order: the arguments first, then the saved state, whose values override them.
     * It then configures the window and toolbar according to twoPane.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        backdropImageView = (ImageView) rootView.findViewById(R.id.backdropImageView);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);


        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // The mutedcolor values are read only when a movie is present.
            if (mArgs.getParcelable("cg.stevendende.extra.movie") != null) {
                movie = mArgs.getParcelable("cg.stevendende.extra.movie");
                mutedColor = mArgs.getParcelable("cg.stevendende.extra.movie.mutedcolor");

            }
            twoPane = mArgs.getBoolean("cg.stevendende.extra.fragment.twopanes", false);
            if (movie != null)
                movieId = movie.getMovieId();
            // Clearing the arguments means a later onCreateView of this retained fragment sees
            // only the saved state, not the original movie.
            mArgs.clear();
        }
        if (savedInstanceState != null) {
            restoredFromState = true;
            // These keys match the ones written in onSaveInstanceState.
            if (savedInstanceState.getParcelable("cg.sampledev.extra.movie") != null) {
                movie = savedInstanceState.getParcelable("cg.sampledev.extra.movie");
                mutedColor = savedInstanceState.getParcelable("cg.sampledev.extra.movie.mutedcolor");

            }
            movieId = savedInstanceState.getLong("cg.sampledev.noorfilm.details.m.id");
            twoPane = savedInstanceState.getBoolean("cg.sampledev.noorfilm.m.tablet", false);
            selectedTab = savedInstanceState.getInt("cg.sampledev.noorfilm.tab", 0);
            movie = savedInstanceState.getParcelable("cg.sampledev.extra.movie");
        } else
            restoredFromState = false;
        // Re-read on every view creation, so a settings change applies to the next backdrop load.
        useSourceLoading = AppPrefs.showMaxImagesInDetails(getActivity());
        if (!twoPane) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (!Utils.isTablet(getActivity())) {
                    // On phones in single-pane mode with API 19+, the window may draw behind the
                    // system bars, letting the backdrop reach the top of the screen.
                    getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        }

        if (!twoPane) {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

            // Installing the toolbar fails if the host is not an AppCompatActivity; the exception
            // is only logged.
            try {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ses) {
                ses.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    // The status bar stays grey until the backdrop's palette supplies a vibrant
                    // colour.
                    activity.getWindow().setStatusBarColor(getResources().getColor(R.color.materialGrey));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }

            }
            try {
                // The cast decides the layout variant: if the view is not the multiline toolbar,
                // the ClassCastException lands in the catch.
                collapsingToolbar = (net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout)
                        rootView.findViewById(R.id.collapsing);

            } catch (Exception se) {
                // the layout holds the two-pane views instead
                collapsingToolbarCompat = (android.support.design.widget.CollapsingToolbarLayout)
                        rootView.findViewById(R.id.collapsing);
                favoriteImageView = (ImageView) rootView.findViewById(R.id.favoriteImageView);
                favoriteBackImageView = (ImageView) rootView.findViewById(R.id.favoriteBackImageView);
                favoriteHintContainer = (RelativeLayout) rootView.findViewById(R.id.favoriteHintContainer);
            }
        } else {
            collapsingToolbarCompat = (android.support.design.widget.CollapsingToolbarLayout)
                    rootView.findViewById(R.id.collapsing);
            favoriteImageView = (ImageView) rootView.findViewById(R.id.favoriteImageView);
            favoriteBackImageView = (ImageView) rootView.findViewById(R.id.favoriteBackImageView);
            favoriteHintContainer = (RelativeLayout) rootView.findViewById(R.id.favoriteHintContainer);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the first TrailersFragment among the child fragments and stops
        // there, so the other tabs never see it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TrailersFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    /**
     * Runs before onCreateView. tabTitles must hold at least four entries for setupViewPager and
     * setupTabIcons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        handler = new Handler();
        Resources resources = getResources();

        tabTitles = resources.getStringArray(R.array.detail_fragments_titles);
        useSourceLoading = AppPrefs.showMaxImagesInDetails(getActivity());
    }

    /**
     * Replaces each of the first four tabs with an inflated custom_tab_item view that carries the
     * title and a top icon. setupViewPager must create the tabs first; otherwise getTabAt returns
     * null and the resulting exception is caught in onActivityCreated.
     */
    void setupTabIcons(TabLayout tabLayout, Context context) {
        if (context == null)
            return;
        TabLayout.Tab tabItem1 = tabLayout.getTabAt(0);

        TextView child = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.custom_tab_item, null);
        child.setText(tabTitles[0]);
        // Only this first tab gets an explicit text colour here.
        child.setTextColor(context.getResources().getColor(R.color.colorTabIcons));
        child.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_home, 0, 0);
        tabItem1.setCustomView(child);

        TabLayout.Tab tabItem2 = tabLayout.getTabAt(1);
        TextView child2 = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.custom_tab_item, null);
        child2.setText(tabTitles[1]);
        child2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_casting_dark, 0, 0);
        tabItem2.setCustomView(child2);

        TabLayout.Tab tabItem3 = tabLayout.getTabAt(2);
        TextView child3 = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.custom_tab_item, null);
        child3.setText(tabTitles[2]);
        child3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_trailers_dark, 0, 0);
        tabItem3.setCustomView(child3);

        TabLayout.Tab tabItem4 = tabLayout.getTabAt(3);
        TextView child4 = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.custom_tab_item, null);
        child4.setText(tabTitles[3]);
        child4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_reviews_dark, 0, 0);
        tabItem4.setCustomView(child4);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only single-pane mode inflates the details menu. In two-pane mode updateFavoriteIcon
        // receives null and uses the in-layout image instead.
        MenuItem menuItem = null;
        if (!twoPane) {
            menuInflater.inflate(R.menu.menu_details, menu);
            favoriteMenuItem = menu.findItem(R.id.action_toggle_favorite);

            menuItem = favoriteMenuItem;
        }
        updateFavoriteIcon(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!twoPane) {
            // Hides the favourite action once the app bar has collapsed past 60 px.
            appBarLayout.addOnOffsetChangedListener(
                    new AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                            if (favoriteMenuItem == null)
                                return;
                            try {

                                // The offset is 0 when the bar is expanded and grows negative as
                                // it collapses: -61 hides the action, while -60 or above shows it.
                                if (verticalOffset < -60) {
                                    favoriteMenuItem.setVisible(false);
                                } else if (verticalOffset >= -60) {
                                    favoriteMenuItem.setVisible(true);
                                }
                            } catch (InflateException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // In two-pane mode this image acts as the favourite toggle, with no menu item.
            favoriteBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFavorite(null, getActivity());
                }
            });
        }
        if (movie != null) {

            // Binding waits until now so that the backdrop view and toolbars found in onCreateView
            // exist.
            bindMovieDetails(movie, getActivity());
        }
    }


    /**
     * Always returns true, marking every item as handled, including items not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up finishes the whole host activity.
            getActivity().finish();
        } else if (id == R.id.action_toggle_favorite) {
            toggleFavorite(item, getActivity());
        } else if (id == R.id.action_sync_movie) {
            if (Utils.isNetworkAvailable(getActivity())) {
                // A manual sync still goes through the two-hour staleness check, so a recently
                // modified movie is not refreshed.
                syncMovieIfStale();
            } else
                Toast.makeText(getActivity(), getString(R.string.alert_internet), Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);

            // Uses request code 5; the result arrives in onActivityResult above.
            startActivityForResult(settingsIntent, 5);

        }
        return true;
    }

    /**
     * Builds the adapter with the movie and four tab fragments. Their fixed order matches
     * tabTitles and the icons in setupTabIcons and sets the indexes 0-3 used by selectedTab.
     */
    void setupViewPager() {

        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), movie);
        pagerAdapter.addFragment(new DetailsHomeFragment(), tabTitles[0]);
        pagerAdapter.addFragment(new DetailsCastsFragment(), tabTitles[1]);
        pagerAdapter.addFragment(new TrailersFragment(), tabTitles[2]);
        pagerAdapter.addFragment(new DetailsReviewsFragment(), tabTitles[3]);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With four tabs, a limit of 4 keeps every page alive, so switching tabs does not recreate
        // them.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.addOnTabSelectedListener(new TabIconTinter(getResources()));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Both branches rebuild the pager and tabs, but only a fresh start schedules the staleness
        // check. It is posted in finally, so it runs even if tab setup throws.
        if (bundle == null) {
            try {
                setupViewPager();
                setupTabIcons(tabLayout, getContext());
                viewPager.setCurrentItem(selectedTab);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.postDelayed(syncRunnable, 4000L);
            }
        } else {
            try {
                setupViewPager();
                setupTabIcons(tabLayout, getContext());
                viewPager.setCurrentItem(selectedTab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys match the ones read in onCreateView. The current pager page becomes
        // selectedTab on restore.
        outState.putParcelable("cg.sampledev.extra.movie", movie);
        outState.putParcelable("cg.sampledev.extra.movie.mutedcolor", mutedColor);
        outState.putLong("cg.sampledev.noorfilm.details.m.id", movieId);
        outState.putInt("cg.sampledev.noorfilm.tab", viewPager.getCurrentItem());
        outState.putBoolean("cg.sampledev.noorfilm.m.tablet", twoPane);

        getActivity().isFinishing();

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending Glide load into the backdrop so it does not complete into a view
        // that is being torn down.
        if (backdropImageView != null)
            Glide.clear(backdropImageView);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
