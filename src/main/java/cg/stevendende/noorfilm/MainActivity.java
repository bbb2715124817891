/*
 * Runs the home screen. A CollectionFragment under MAIN_FRAGMENT_TAG in mainContainer shows the
 * collection stored by AppPrefs, and the favourites list (CollectionsFragment) replaces it on the
 * back stack under FAVORITES_FRAGMENT_TAG. Menu choices go through showCollection, which saves the
 * name, pops the favourites, retargets the existing grid and updates the title. Fragments call
 * back through the listener interfaces it implements: background URLs, reload requests, search
 * hints and item clicks that open DetailsActivity or PeopleDetailsActivity. On each back stack
 * change, the favourites search field is shown or hidden according to whether the favourites
 * fragment is present.
 */
package cg.stevendende.noorfilm;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Arrays;

import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.search.SearchActivity;
import cg.stevendende.noorfilm.sy.MovieSyncAdapter;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.DetailsActivity;
import cg.stevendende.noorfilm.ui.SettingsActivity;
import cg.stevendende.noorfilm.ui.TotoActivity;
import cg.stevendende.noorfilm.ui.details.CollectionFragment;
import cg.stevendende.noorfilm.ui.details.CollectionsFragment;
import cg.stevendende.noorfilm.ui.details.MoviesTabFragment;
import cg.stevendende.noorfilm.ui.details.SearchMovieFragment;
import cg.stevendende.noorfilm.ui.dialog.AboutDialogFragment;
import cg.stevendende.noorfilm.ui.dialog.MovieMenuDialogFragment;

/**
 * The home screen: one movie collection as a grid (CollectionFragment), the chosen background
 * behind it, and the menu that switches collection and opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements MovieMenuDialogFragment.ImageUrlListener,
        CollectionFragment.CollectionListener, CollectionsFragment.TitleListener,
        MoviesTabFragment.MovieSelectionListener, SearchMovieFragment.OnMovieClickListener {

    // Ads and consent settings the other screens read.
    public static final String testDeviceIdAlt = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final String[] publisherIds = {"pub-0123456789012345"};
    public static final String[] adUnitIds = {"ca-app-pub-3940256099942544/6300978111"};
    public static final String personalAdsKey = "cg.stevendende.noorfilm.ads.personalized";

    /**
     * Tag the grid is added under. getCollectionFragment looks it up by the same tag, so the two
     * must agree.
     */
    static final String MAIN_FRAGMENT_TAG = "tag.main.fragment";
    /**
     * Used both as the fragment tag and as the back stack entry name, so showCollection can pop
     * the favourites by name.
     */
    public static final String FAVORITES_FRAGMENT_TAG = "tag.favorites.fragment";

    private ImageView backgroundImage;
    private TextView collectionTitle;
    private SearchView favoritesSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backgroundImage = findViewById(R.id.backgroundImage);
        collectionTitle = findViewById(R.id.collectionTitle);
        // The favourites' search field, shown while they are: its query narrows them.
        favoritesSearch = findViewById(R.id.favoritesSearch);
        // Submitting and typing both forward the query to the favourites fragment's setQuery, and
        // do nothing while the favourites are not in the manager.
        favoritesSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                CollectionsFragment favorites = getFavoritesFragment();
                if (favorites != null) {
                    favorites.setQuery(query);
                }
                // Returning true marks the query as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Opening the favourites adds a back stack entry and Back pops it, so each change
                // checks the tag again to show or hide the field.
                favoritesSearch.setVisibility(getFavoritesFragment() != null ? View.VISIBLE : View.GONE);
            }
        });

        // A new-movies notification opens the collection it tells of.
        String notified = getIntent().getStringExtra("cg.exampledev.noorfilm.notif.collection");
        // The extra is stored before the sort order is read below, so the notified collection is
        // shown now and also opens next time.
        if (notified != null) {
            AppPrefs.setSortOrder(notified, this);
        }
        String collection = AppPrefs.getSortOrder(this);

        // On recreation the fragment manager restores the grid itself, so it is added only on a
        // fresh start. Adding it again would put a second grid under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainContainer, CollectionFragment.newInstance(collection), MAIN_FRAGMENT_TAG)
                    .commit();
        }
        // Title and background are set on every create, recreation included, because the views are
        // new each time.
        showCollectionTitle(collection);
        // The URL is the image host's base, the size segment from SyncIntentService and the stored
        // default image path. It goes through the same method the menu dialog uses to change the
        // background.
        onImageUrlSelected("https://image.tmdb.org/t/p/" + SyncIntentService.primaryImageSize
                + AppPrefs.getDefaultBackgroundImage(this));

        // Done before the immediate sync request below is made.
        MovieSyncAdapter.ensureSyncAccount(this);
        // The Bollywood lists come with the first sync: ask for it until they are in.
        if (AppPrefs.isFirstBollyLaunch(this)) {
            MovieSyncAdapter.requestImmediateSync(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Collection items pass the names the grid queries by and showCollectionTitle maps to
        // titles. The other items open a dialog or another activity.
        switch (item.getItemId()) {
            case R.id.collection_popular:
                showCollection("popular");
                return true;
            case R.id.collection_top_rated:
                showCollection("top_rated");
                return true;
            case R.id.collection_upcoming:
                showCollection("upcoming");
                return true;
            case R.id.collection_now_playing:
                showCollection("now_playing");
                return true;
            case R.id.collection_bolly:
                showCollection("bolly");
                return true;
            case R.id.collection_india_pop:
                showCollection("india_pop");
                return true;
            case R.id.action_about:
                AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog.about");
                return true;
            case R.id.action_videos:
                startActivity(new Intent(this, TotoActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_favorites:
                // The favourites are added only once, so a second tap while they are shown pushes
                // no extra back stack entry.
                if (getFavoritesFragment() == null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainContainer, new CollectionsFragment(), FAVORITES_FRAGMENT_TAG)
                            .addToBackStack(FAVORITES_FRAGMENT_TAG)
                            .commit();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the collection in the grid and keeps it as the one to open next time.
     */
    public void showCollection(String collection) {
        AppPrefs.setSortOrder(collection, this);
        // POP_BACK_STACK_INCLUSIVE pops the favourites entry itself, not only what lies above it,
        // so the grid comes back. With no such entry the call does nothing.
        getSupportFragmentManager().popBackStack(FAVORITES_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CollectionFragment fragment = getCollectionFragment();
        // The lookup is null when no grid is under the tag. The stored sort order still makes the
        // next onCreate open this collection.
        if (fragment != null) {
            fragment.setCollection(collection);
        }
        showCollectionTitle(collection);
    }

    private void showCollectionTitle(String collection) {
        // The collections' names, in the order of the widget's list.
        int index = Arrays.asList("popular", "top_rated", "upcoming", "now_playing", "bolly", "india_pop").indexOf(collection);
        collectionTitle.setText(index < 0 ? collection : getResources().getStringArray(R.array.pref_widget_options)[index]);
    }

    private CollectionsFragment getFavoritesFragment() {
        return (CollectionsFragment) getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT_TAG);
    }

    private CollectionFragment getCollectionFragment() {
        return (CollectionFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
    }

    @Override
    public void onImageUrlSelected(String url) {
        // Glide ties the load to this activity's lifecycle and centre-crops the image to fill the
        // background view.
        Glide.with(this).load(url).centerCrop().into(backgroundImage);
    }

    @Override
    public void reload(boolean favorites, String collection) {
        // Only one list is refreshed per call. For false, the grid restarts its loader with the
        // named collection. For true, the favourites are given their current query again.
        CollectionFragment fragment = getCollectionFragment();
        if (!favorites && fragment != null) {
            fragment.setCollection(collection);
        }
        CollectionsFragment favoritesFragment = getFavoritesFragment();
        if (favorites && favoritesFragment != null) {
            favoritesFragment.setQuery(favoritesFragment.query);
        }
    }

    @Override
    public void onMovieItemClicked(int position, Movie movie, ContentValues values) {
        // Carries the clicked position, the Parcelable movie and the ContentValues the card
        // reported. The two-panes flag is passed as false.
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("cg.stevendende.extra.movie.position", position);
        intent.putExtra("cg.stevendende.extra.movie", movie);
        intent.putExtra("cg.stevendende.extra.movie.mutedcolor", values);
        intent.putExtra("cg.stevendende.extra.fragment.twopanes", false);
        startActivity(intent);
    }

    @Override
    public void onTitleChanged(String title) {
        // The favourites fragment reports its title, which becomes the search field's hint.
        favoritesSearch.setQueryHint(title);
    }

    /**
     * Refresh requests reaching the activity are ignored here.
     */
    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onMovieClick(int position, Person person) {
        // Person is Parcelable, so the whole object travels in the extra.
        Intent intent = new Intent(this, PeopleDetailsActivity.class);
        intent.putExtra("cg.stevendende.noorfilm.people", person);
        startActivity(intent);
    }
}
