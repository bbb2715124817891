/*
 * Drives DetailsActivity under Robolectric against the app's content provider. Rows are put in
 * with bulkInsert or update. The activity is built from the intent a movie card sends or from one
 * made by open. The main looper is idled, or polled with Fresh.until, until views show the
 * expected text. Started services and activities are read back from the shadows in the order they
 * were queued, so each getNextStartedService or getNextStartedActivity call takes one entry. The
 * tab and tabShows helpers reach the pages held by MovieDetailsFragment's child fragment manager.
 */
package cg.stevendende.noorfilm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.PeopleDetailsActivity;
import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.ShadowSyncRequests;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.data.MovieContract.MovieColumns;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.customviews.ExpandableTextLayout;
import cg.stevendende.noorfilm.ui.details.DetailsCastsFragment;
import cg.stevendende.noorfilm.ui.details.DetailsHomeFragment;
import cg.stevendende.noorfilm.ui.details.DetailsReviewsFragment;
import cg.stevendende.noorfilm.ui.details.MovieDetailsFragment;
import cg.stevendende.noorfilm.ui.details.TrailersFragment;

/** Movie details with its ads and consent, on the stand-in's movie "Monsoon Letters". */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * Id of the row storeMovie inserts; the tests open, sync and toggle favourite on this same id.
     */
    private static final long MOVIE = 610001;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void standIn() throws Exception {
        Fresh.start();
    }

    /** The row the lists sync stores for the movie, before its details are fetched. */
    private void storeMovie() {
        ContentValues cv = new ContentValues();
        cv.put("_id", MOVIE);
        cv.put("mov_title", "Monsoon Letters");
        cv.put("mov_origin_title", "Barsaat Ke Khat");
        cv.put("mov_rating", 7.9);
        cv.put("mov_votes_count", 1840);
        cv.put("mov_rel_date", "2019-07-12");
        cv.put("mov_overview", "A postman in a hill town delivers the letters of two strangers.");
        cv.put("mov_categories", "Drama, Romance");
        cv.put("mov_img_poster", "/monsoon_poster.jpg");
        cv.put("mov_img_backdrop", "/monsoon_backdrop.jpg");
        cv.put("mov_origin_language", "hi");
        // The collection matches the sort order the main test sets before building MainActivity,
        // so the home grid lists this row.
        cv.put("mov_collection", "popular");
        cv.put("mov_timestamp", 1000L);
        app.getContentResolver().bulkInsert(MovieColumns.moviesUri, new ContentValues[]{cv});
    }

    /** The intent a movie card sends: the backdrop path travels as the original title. */
    private static Intent open(Movie movie, ContentValues values) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        // Always position 0 and single-pane mode; values goes under the muted-colour key and may
        // be null.
        intent.putExtra("cg.stevendende.extra.movie.position", 0);
        intent.putExtra("cg.stevendende.extra.movie", movie);
        intent.putExtra("cg.stevendende.extra.movie.mutedcolor", values);
        intent.putExtra("cg.stevendende.extra.fragment.twopanes", false);
        return intent;
    }

    /**
     * Only id, title, two image paths and lastModified are set; the overview field carries the
     * poster path, in the same way the original title carries the backdrop path.
     * onlyAMovieOlderThanTwoHoursIsSynced shows that lastModified decides whether a sync is
     * requested.
     */
    private static Movie movie(long id, String title, long lastModified) {
        Movie m = new Movie();
        m.setMovieId(id);
        m.setTitle(title);
        m.setOriginalTitle("/monsoon_backdrop.jpg");
        m.setOverview("/monsoon_poster.jpg");
        m.setLastModified(lastModified);
        return m;
    }

    /**
     * Advances the main looper clock by millis and runs every task due within that span, including
     * delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first walk that adds the text of view itself and of every TextView below it to into,
     * then returns that same list.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /**
     * Looks up the details fragment by its tag and returns its first child fragment of the
     * requested class, failing the test with an AssertionError when no such child is attached.
     */
    private static <T extends Fragment> T tab(DetailsActivity activity, Class<T> type) {
        MovieDetailsFragment details = (MovieDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag.details.fragment");
        for (Fragment f : details.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static boolean tabShows(DetailsActivity activity, Class<? extends Fragment> type, String text) {
        View root = tab(activity, type).getView();
        // An exact 1080 x 1920 measure and layout makes the tab's RecyclerViews create and bind
        // their rows; without this pass the lists have no children for texts to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root, new ArrayList<>()).contains(text);
    }

    private int favouriteInDb(long id) {
        try (Cursor c = app.getContentResolver().query(MovieColumns.withMovieId(id), null, null, null, null)) {
            // Returns mov_fav_local of the movie row, or -1 when the query finds no row.
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("mov_fav_local")) : -1;
        }
    }

    @Test
    @Config(shadows = ShadowSyncRequests.class)
    public void storedMovieShowsFetchedDetailsTabsFavouriteAndOpensCastMember() throws Exception {
        // The row is stored and the sort order set before MainActivity is built, so the grid's
        // first load already contains the movie.
        storeMovie();
        // a card of the home grid of the movie's collection opens it
        AppPrefs.setSortOrder("popular", app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        Fresh.until(() -> grid.getChildCount() > 0);
        // Before the movie has been opened, its card shows the newly-added badge.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.newlyAddedContainer).getVisibility());
        grid.getChildAt(0).performClick();
        // The click only queues an intent; building DetailsActivity from it opens the movie
        // exactly as the card sends it.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the movie opened is no longer new when the home grid reads its collection again
        shadowOf(home).clickMenuItem(R.id.collection_popular);
        Fresh.until(() -> grid.getChildAt(0).findViewById(R.id.newlyAddedContainer).getVisibility() == View.GONE);
        CollapsingToolbarLayout collapsing = activity.findViewById(R.id.collapsing);
        assertEquals("Monsoon Letters", collapsing.getTitle().toString());
        ImageView backdrop = activity.findViewById(R.id.backdropImageView);
        Fresh.until(() -> backdrop.getDrawable() != null);

        // the stale movie is synced after 4 s; the host runs the service it started
        idle(4100);
        // Pops the update request that the 4100 ms idle let fire, 100 ms after its 4 s delay.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("cg.sampledev.noorfilm.updatemovie", sync.getAction());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, under the
        // ShadowSyncRequests shadow this test's Config installs. Each tab is then polled until its
        // fetched text appears.
        Robolectric.buildIntentService(SyncIntentService.class, sync).create().startCommand(0, 1);
        Fresh.until(() -> tabShows(activity, DetailsHomeFragment.class, "Every rain brings a letter."));
        // Asserted without polling, because it is expected once the overview text from the same
        // update is shown.
        assertTrue(tabShows(activity, DetailsHomeFragment.class, "152 min"));
        Fresh.until(() -> tabShows(activity, DetailsCastsFragment.class, "Meera Sethuraman"));
        Fresh.until(() -> tabShows(activity, TrailersFragment.class, "Monsoon Letters - Official Trailer"));
        Fresh.until(() -> tabShows(activity, DetailsReviewsFragment.class, "cinephile42"));

        // favourite from the menu, and back
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem favourite = toolbar.getMenu().findItem(R.id.action_toggle_favorite);
        // Each call toggles the favourite state. The first sets mov_fav_local to 1 with the filled
        // icon, and the second sets it back to 0 with the off icon. The same MenuItem is read both
        // times, so its icon is changed in place.
        toolbar.getMenu().performIdentifierAction(R.id.action_toggle_favorite, 0);
        assertEquals(1, favouriteInDb(MOVIE));
        assertEquals(R.drawable.ic_favorite_material, shadowOf(favourite.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.action_toggle_favorite, 0);
        assertEquals(0, favouriteInDb(MOVIE));
        assertEquals(R.drawable.ic_heart_toolbar_off, shadowOf(favourite.getIcon()).getCreatedFromResId());

        // the sync item asks for the (still stale) movie again; the settings item opens the settings
        toolbar.getMenu().performIdentifierAction(R.id.action_sync_movie, 0);
        // Reads the service queued by the sync item; the delayed request was already popped above.
        assertEquals("cg.sampledev.noorfilm.updatemovie", shadowOf(app).getNextStartedService().getAction());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a cast member opens the person's details
        RecyclerView cast = tab(activity, DetailsCastsFragment.class).getView().findViewById(R.id.recyclerView);
        // The first cast row is expected to be the person with id 87773, whose name and id travel
        // in the Person parcel.
        cast.getChildAt(0).performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(PeopleDetailsActivity.class.getName(), person.getComponent().getClassName());
        Person p = person.getParcelableExtra("cg.stevendende.noorfilm.people");
        assertEquals("Kabir Devanand Rao", p.getName());
        assertEquals(87773, p.getPersonId());

        // back from a credit's movie opened from there, the cast still opens the person and a trailer plays
        Robolectric.buildActivity(DetailsActivity.class, open(movie(MOVIE, "Monsoon Letters",
                System.currentTimeMillis()), null)).setup().destroy();
        cast.getChildAt(0).performClick();
        assertEquals(87773, ((Person) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra("cg.stevendende.noorfilm.people")).getPersonId());
        RecyclerView trailers = tab(activity, TrailersFragment.class).getView().findViewById(R.id.recyclerView);
        trailers.getChildAt(0).performClick();
        // A trailer row starts a view intent on a vnd.youtube: URI made from the trailer's video
        // key.
        assertEquals("vnd.youtube:Mn5Lt7Rq2Xa", shadowOf(activity).getNextStartedActivity().getDataString());

    }

    /**
     * Opens the stored movie with the given lastModified and idles past the 4 s delay. Returns the
     * next queued service, or null when none was started.
     */
    private Intent syncStartedFor(long lastModified) {
        Robolectric.buildActivity(DetailsActivity.class, open(movie(MOVIE, "Monsoon Letters", lastModified), null)).setup();
        idle(4100);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void onlyAMovieOlderThanTwoHoursIsSynced() {
        storeMovie();
        long now = System.currentTimeMillis();
        // One hour (3,600,000 ms) is under the two-hour limit, so nothing starts. Three hours
        // (10,800,000 ms) is over it, so the update targets the movie URI with the boolean extra
        // set to true.
        assertNull(syncStartedFor(now - 60 * 60 * 1000L));
        Intent stale = syncStartedFor(now - 3 * 60 * 60 * 1000L);
        assertEquals(MovieColumns.withMovieId(MOVIE), stale.getData());
        assertTrue(stale.getBooleanExtra("cg.sampledev.noorfilm.extra.uri", false));
        // never synced, in English: details and credits are both fetched
        assertFalse(syncStartedFor(0).hasExtra("cg.sampledev.noorfilm.extra.uri"));
    }

    @Test
    public void favouriteOfAMovieNotStoredInsertsIt() throws Exception {
        // a credit of a person, as the person screen hands it on (PeopleDetailsActivity.onValuesUpdated)
        ContentValues values = TmdbJsonParser.personCastValues(new org.json.JSONObject(
                "{\"movie_credits\":{\"cast\":[{\"id\":610003,\"title\":\"Night Train to Kotagiri\","
                        + "\"poster_path\":\"/night.jpg\",\"original_title\":\"Night Train to Kotagiri\","
                        + "\"release_date\":\"2017-03-24\",\"character\":\"Inspector Vikram\"}]}}")).get(0);
        // The parcel marks the movie as favourite, and the values parsed from the credit ride
        // along as the intent extra.
        Movie m = movie(610003, "Night Train to Kotagiri", System.currentTimeMillis());
        m.isFavorite = true;
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, open(m, values)).setup().get();
        // No row exists yet for 610003, so the toggle below must insert one rather than update
        // one.
        assertEquals(-1, favouriteInDb(610003));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_toggle_favorite, 0);
        assertEquals(1, favouriteInDb(610003));
        try (Cursor c = app.getContentResolver().query(MovieColumns.withMovieId(610003), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The inserted row is filed under the collection value other.
            assertEquals("other", c.getString(c.getColumnIndexOrThrow("mov_collection")));
        }
    }

    @Test
    public void openedWithoutAMovieSurvivesARotation() {
        // No extras at all; setup followed by recreate must finish without throwing, which is the
        // whole check.
        Robolectric.buildActivity(DetailsActivity.class).setup().recreate();
    }

    /**
     * Measures at an exact 400 px width with unbounded height, so the returned height follows the
     * wrapped text.
     */
    private static int measured(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aReviewRowEnlargesOnlyAShortTextAndMeasuresItEnlarged() {
        ExpandableTextLayout review = LayoutInflater.from(app).inflate(R.layout.item_details_review, null)
                .findViewById(R.id.expandable_text);
        TextView shown = review.findViewById(R.id.expandable_id_show_textview);
        // Base text size from the inflated layout, read before any text is set.
        float size = shown.getTextSize();
        review.setText("A short review.");
        int height = measured(review);
        assertEquals(2 * size, shown.getTextSize(), 0); // one line: twice the size
        assertEquals(measured(review), height); // and measured so
        StringBuilder text = new StringBuilder();
        // Eighty copies of a 32-character sentence give 2560 characters, far more than one line at
        // 400 px.
        for (int i = 0; i < 80; i++) text.append("A long review, line after line. ");
        review.setText(text.toString());
        measured(review);
        // With many lines, the text size is back at the base value after measuring.
        assertEquals(size, shown.getTextSize(), 0);
    }

    /**
     * Applies the resource qualifiers, builds a details activity for the movie and reads the cast
     * grid's span count. It destroys the activity before returning, so each call in the column
     * test starts from a new activity under its own qualifiers.
     */
    private int castColumns(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
                open(movie(MOVIE, "Monsoon Letters", System.currentTimeMillis()), null)).setup();
        RecyclerView cast = tab(controller.get(), DetailsCastsFragment.class).getView().findViewById(R.id.recyclerView);
        int columns = ((GridLayoutManager) cast.getLayoutManager()).getSpanCount();
        controller.destroy();
        return columns;
    }

    @Test
    public void castGridColumnsFollowDeviceOrientationAndDensity() {
        storeMovie();
        assertEquals(1, castColumns("port-xhdpi"));
        assertEquals(3, castColumns("land-mdpi"));
        assertEquals(4, castColumns("land-hdpi"));
        assertEquals(5, castColumns("land-xhdpi"));
        assertEquals(6, castColumns("land-xxxhdpi"));
        assertEquals(3, castColumns("large-port-xhdpi"));
        assertEquals(1, castColumns("large-port-mdpi"));
        assertEquals(4, castColumns("large-land-hdpi"));
    }
}
