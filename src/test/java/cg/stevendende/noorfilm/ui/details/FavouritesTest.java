/*
 * Opens MainActivity's favourites section and checks its movie and people tabs against rows put
 * straight into the provider with storeMovie, storePerson and favourite. The tab helper selects a
 * page and finds it by tag under the collections fragment. The favoritesSearch SearchView's text
 * filters whichever tab is shown, and shown lays a list out at a fixed size to read its texts in
 * adapter order. The controller field keeps the last MainActivity that favourites built, so tests
 * can recreate it to check state across a rotation.
 */
package cg.stevendende.noorfilm.ui.details;

import static cg.stevendende.noorfilm.search.SearchActivityTest.storeMovie;
import static cg.stevendende.noorfilm.search.SearchActivityTest.storePerson;
import static cg.stevendende.noorfilm.Fresh.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.PeopleDetailsActivity;
import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.ShadowSyncRequests;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.search.SearchActivity;
import cg.stevendende.noorfilm.ui.DetailsActivity;

/** The favourites section of MainActivity (CollectionsFragment with its movie and people tabs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequests.class)
public class FavouritesTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Stores the movie, then marks it favourite and sets its rating in a separate update on the
     * same id; a movie stored only with storeMovie stays out of the tab.
     */
    static void favourite(long id, String title, double rating) {
        storeMovie(id, title, title);
        ContentValues cv = new ContentValues();
        cv.put("mov_fav_local", true);
        cv.put("mov_rating", rating);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(MovieContract.MovieColumns.withMoviesId(id), cv, null, null);
    }

    /** Texts of the given view in the rows a tab lists, in list order. */
    static List<String> shown(Fragment tab, int textId) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The tall exact layout leaves room for every row the tests store, so each one is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Texts go into slots by adapter position, so the result follows list order whatever order
        // the children sit in; the array is sized by the child count.
        String[] texts = new String[list.getChildCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts[list.getChildAdapterPosition(row)] = ((TextView) row.findViewById(textId)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    static View row(Fragment tab, int textId, String text) {
        // Called only for its layout pass, so the rows exist before the search.
        shown(tab, textId);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static String emptyMessage(Fragment tab) {
        View empty = tab.getView().findViewById(R.id.emptyMessageContainer);
        // Null when the empty-message container is not visible; otherwise the text of its message
        // view.
        return empty.getVisibility() == View.VISIBLE
                ? ((TextView) tab.getView().findViewById(R.id.oopsTextView)).getText().toString() : null;
    }

    /**
     * Set by favourites; the rotation steps recreate the activity through it.
     */
    private ActivityController<MainActivity> controller;

    MainActivity favourites() {
        // Builds MainActivity, picks the favourites menu item and drains the main looper so the
        // collections fragment is attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment tab(MainActivity a, int position) {
        // Selecting the tab and idling lets the ViewPager attach the page first. The tag format is
        // the one FragmentPagerAdapter gives its pages: viewPager id, then position.
        Fragment collections = a.getSupportFragmentManager().findFragmentByTag(MainActivity.FAVORITES_FRAGMENT_TAG);
        ((TabLayout) collections.getView().findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        return collections.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Sets the text without submitting it, so the tabs are expected to filter as the text changes.
     */
    static void query(MainActivity a, String text) {
        ((SearchView) a.findViewById(R.id.favoritesSearch)).setQuery(text, false);
    }

    @Test
    public void listsFavouriteMoviesAndPeopleNarrowsByQueryAndOpensThem() throws Exception {
        // The setup stores two favourites rated 6 and 8, one movie that is not a favourite, two
        // favourite people and one who is not; only Ama gets a birth date.
        favourite(1, "Paper Moons", 6);
        favourite(2, "Iron Meadow", 8);
        storeMovie(3, "Harbour Lights", "Harbour Lights");
        storePerson(70012, "Ama Osei", true);
        storePerson(70011, "Tom Hallberg", true);
        storePerson(70016, "Claire Dumont", false);
        ContentValues dates = new ContentValues();
        dates.put("p_birth", "1991-01-30");
        ctx.getContentResolver().update(MovieContract.PeopleColumns.withId(70012), dates, null, null);
        MainActivity a = favourites();

        Fragment movies = tab(a, 0);
        until(() -> Arrays.asList("Iron Meadow", "Paper Moons").equals(shown(movies, R.id.title)));
        RecyclerView grid = movies.getView().findViewById(R.id.recyclerView);
        // The movie at position 0 takes a span of 2 in the grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        query(a, "moons");
        until(() -> Arrays.asList("Paper Moons").equals(shown(movies, R.id.title)));
        row(movies, R.id.title, "Paper Moons").performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, ((Movie) details.getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());

        query(a, "");
        Fragment people = tab(a, 1);
        until(() -> Arrays.asList("Ama Osei", "Tom Hallberg").equals(shown(people, R.id.name)));
        // Tom has no birth date, so his date view is empty.
        assertEquals(Arrays.asList("1991-01-30", ""), shown(people, R.id.peopleBithDate));
        query(a, "tom");
        until(() -> Arrays.asList("Tom Hallberg").equals(shown(people, R.id.name)));
        // its row, reused, shows none of Ama's dates
        assertEquals(Arrays.asList(""), shown(people, R.id.peopleBithDate));
        row(people, R.id.name, "Tom Hallberg").performClick();
        Intent person = shadowOf(a).getNextStartedActivity();
        assertEquals(PeopleDetailsActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(70011, ((Person) person.getParcelableExtra("cg.stevendende.noorfilm.people")).getPersonId());
        // back from the search screen opened from the menu, the person still opens
        shadowOf(a).clickMenuItem(R.id.action_search);
        // Opening the search screen from the menu and destroying it must leave the people tab's
        // clicks working.
        Robolectric.buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().destroy();
        row(people, R.id.name, "Tom Hallberg").performClick();
        assertEquals(70011, ((Person) shadowOf(a).getNextStartedActivity()
                .getParcelableExtra("cg.stevendende.noorfilm.people")).getPersonId());

        // the filter survives a rotation
        MainActivity rotated = controller.recreate().get();
        // The recreated instance must still list only Tom under the same query.
        until(() -> Arrays.asList("Tom Hallberg").equals(shown(tab(rotated, 1), R.id.name)));
    }

    @Test
    public void queryKeepsFavouritesHoldingAnyOfItsWords() throws Exception {
        favourite(1, "Paper Moons", 6);
        favourite(2, "Iron Meadow", 8);
        favourite(3, "Harbour Lights", 7);
        storeMovie(4, "Paper Lanterns", "Paper Lanterns");
        storePerson(2, "Tom Hallberg", true);
        storePerson(1, "Ama Osei", true);
        storePerson(3, "Tom Dumont", false);
        MainActivity a = favourites();
        Fragment movies = tab(a, 0);
        // Each of the two words matches one favourite; Paper Lanterns shares paper but is not a
        // favourite.
        query(a, "paper meadow");
        until(() -> Arrays.asList("Iron Meadow", "Paper Moons").equals(shown(movies, R.id.title)));

        Fragment people = tab(a, 1);
        // Tom Dumont shares tom but is not a favourite person.
        query(a, "tom osei");
        until(() -> Arrays.asList("Ama Osei", "Tom Hallberg").equals(shown(people, R.id.name)));
    }

    @Test
    public void queryHoldsWhenFavouritesChangeAndReachesTheTabsAfterRotation() throws Exception {
        new CollectionsFragment().setQuery("moons"); // before its view is made: only the hint
        favourite(1, "Paper Moons", 6);
        favourite(2, "Iron Meadow", 8);
        storePerson(1, "Ama Osei", true);
        storePerson(2, "Tom Hallberg", true);
        MainActivity a = favourites();
        Fragment movies = tab(a, 0);
        query(a, "moons");
        until(() -> Arrays.asList("Paper Moons").equals(shown(movies, R.id.title)));
        // every answer the list takes after a change keeps the query
        favourite(3, "Harbour Moons", 7);
        // For three seconds the main looper runs one task at a time, and the list is laid out
        // after each one. Any intermediate load that ignored the query would show Iron Meadow and
        // fail here.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(shown(movies, R.id.title).contains("Iron Meadow"));
        }
        // Once settled, the new favourite that also matches appears beside Paper Moons.
        assertEquals(Arrays.asList("Harbour Moons", "Paper Moons"), shown(movies, R.id.title));

        // after a rotation the query reaches the tabs shown
        MainActivity rotated = controller.recreate().get();
        Fragment people = tab(rotated, 1);
        query(rotated, "osei");
        until(() -> Arrays.asList("Ama Osei").equals(shown(people, R.id.name)));
    }

    @Test
    public void emptyCollectionAndUnmatchedQueryShowTheirMessages() throws Exception {
        MainActivity a = favourites();
        String collectionEmpty = ctx.getString(R.string.alert_collection_empty);
        // The no-match text is the placeholder string formatted with the search-empty alert and
        // the query.
        String noMatch = ctx.getString(R.string.placeholder_empty_movie, ctx.getString(R.string.alert_search_empty), "zzyzx");
        Fragment movies = tab(a, 0);
        until(() -> collectionEmpty.equals(emptyMessage(movies)));
        query(a, "zzyzx");
        until(() -> noMatch.equals(emptyMessage(movies)));

        // The query is cleared before switching tabs, so the people tab is first checked with no
        // favourites and no filter.
        query(a, "");
        Fragment people = tab(a, 1);
        until(() -> collectionEmpty.equals(emptyMessage(people)));
        query(a, "zzyzx");
        until(() -> noMatch.equals(emptyMessage(people)));
    }
}
