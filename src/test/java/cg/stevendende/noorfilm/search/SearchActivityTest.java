/*
 * Drives the search screen end to end under Robolectric. Movies and people are inserted through
 * the content provider, and the activity is built with a remembered online or offline mode. A tab
 * is selected and a query is typed into the action-bar SearchView, then Fresh.until polls until
 * the tab's RecyclerView, laid out by shown, lists the expected texts. Offline queries are
 * answered from stored rows, and online ones from TMDB search answers. Clicking a row opens a
 * details screen, and clicking its favourite container writes the flag back to the provider.
 * ShadowSyncRequests shadows sync requests for every test here.
 */
package cg.stevendende.noorfilm.search;

import static cg.stevendende.noorfilm.Fresh.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.PeopleDetailsActivity;
import cg.stevendende.noorfilm.Fresh;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.ShadowSyncRequests;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.DetailsActivity;

/** SearchActivity, offline over the provider and online over the stand-in's TMDB search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequests.class)
public class SearchActivityTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Inserts one movie through the provider's movies URI. Only the id and the two titles vary, so
     * a query can target either the title or the original title. The rating is always 6.8, with 10
     * votes and collection "popular"; the keys must match the movie table's columns.
     */
    public static void storeMovie(long id, String title, String originalTitle) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("mov_title", title);
        cv.put("mov_origin_title", originalTitle);
        cv.put("mov_rating", 6.8);
        cv.put("mov_votes_count", 10);
        cv.put("mov_rel_date", "2015-06-19");
        cv.put("mov_overview", "o");
        cv.put("mov_categories", "Drama");
        cv.put("mov_img_poster", "/p.png");
        cv.put("mov_img_backdrop", "/b.png");
        cv.put("mov_origin_language", "en");
        cv.put("mov_collection", "popular");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MovieContract.MovieColumns.moviesUri, cv);
    }

    /**
     * Inserts one person through the people URI, always linked to movie "610001" and with the
     * favourite flag given.
     */
    public static void storePerson(long id, String name, boolean favourite) {
        ContentValues cv = new ContentValues();
        cv.put("p_id", id);
        cv.put("p_name", name);
        cv.put("p_image", "/i.png");
        cv.put("movie_id", "610001");
        cv.put("p_fav", favourite);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MovieContract.PeopleColumns.peopleUri, cv);
    }

    /** The rows a tab's list shows (text of the given view of each row), after laying the list out. */
    static List<String> shown(Fragment tab, int textId) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // requestLayout marks the list dirty, so the measure and layout below rebind rows for the
        // adapter's latest data instead of keeping the previous children.
        list.requestLayout();
        // No real layout pass happens under Robolectric, and RecyclerView only creates child views
        // during layout, so the list is measured and laid out by hand; the 4000-pixel height
        // leaves room for every row the tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        // Sorting makes comparisons independent of adapter order, which is why expected lists are
        // always written in alphabetical order.
        Collections.sort(texts);
        return texts;
    }

    /**
     * Returns the laid-out row whose given text view shows exactly this text. It only sees
     * children that exist now, so call shown (directly or through until) first. If no row matches,
     * the AssertionError fails the test.
     */
    static View row(Fragment tab, int textId, String text) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The mode is stored before the activity is built because the activity reads it during setup;
     * idling the main looper then runs the work setup posted.
     */
    SearchActivity start(boolean online) {
        AppPrefs.setSearchLastStatus(ctx, online);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Selecting a tab switches the ViewPager. After idling, the fragment is looked up by the tag
     * that FragmentPagerAdapter gives it, "android:switcher:" + pager id + ":" + position; the
     * tests use 0 for movies and 1 for people.
     */
    static Fragment tab(SearchActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * With submit false only a text change is reported to the SearchView's listener; with true the
     * query is also submitted. The online cases in these tests always submit.
     */
    static void type(SearchActivity a, String query, boolean submit) {
        ((SearchView) a.searchMenuItem.getActionView()).setQuery(query, submit);
    }

    /**
     * Reads an integer column from the first row the provider returns for the URI and selection,
     * and asserts that such a row exists; a null arg passes no selection arguments.
     */
    static int stored(Uri uri, String column, String selection, String arg) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection,
                arg == null ? null : new String[]{arg}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndexOrThrow(column));
        }
    }

    /**
     * Builds a mutable list to compare with shown's result through equals; called with no
     * arguments it gives the empty list.
     */
    static List<String> list(String... texts) {
        List<String> l = new ArrayList<>();
        Collections.addAll(l, texts);
        return l;
    }

    @Test
    public void searchesOfflineThenOnlineFavouritesAndOpensResults() throws Exception {
        // Only this movie's original title contains "khat", so the search below must also look at
        // original titles.
        storeMovie(1, "Monsoon Letters", "Barsaat Ke Khat");
        storeMovie(2, "Iron Meadow", "Iron Meadow");
        storePerson(70011, "Tom Hallberg", false);
        // Offline mode is set before the search menu item is clicked, so SearchActivity is then
        // built from the intent MainActivity actually started.
        AppPrefs.setSearchLastStatus(ctx, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment movies = tab(a, 0);
        type(a, "khat", false);
        // Results arrive asynchronously, so until keeps re-laying out the list until it shows
        // exactly this row.
        until(() -> list("Monsoon Letters").equals(shown(movies, R.id.titre)));
        // SimpleRatingBar's rating is read through its private field by reflection.
        Field stars = SimpleRatingBar.class.getDeclaredField("rating");
        stars.setAccessible(true);
        // The stored rating of 6.8 is shown as 6.8 / 2 = 3.4 stars, compared within 0.001.
        assertEquals(3.4f, stars.getFloat(row(movies, R.id.titre, "Monsoon Letters").findViewById(R.id.ratingBar)), 0.001f);
        // Clicking the row starts DetailsActivity with a Movie parcelable whose id is the stored
        // _id, 1.
        row(movies, R.id.titre, "Monsoon Letters").performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, ((Movie) details.getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());

        Fragment people = tab(a, 1);
        type(a, "hallberg", false);
        until(() -> list("Tom Hallberg").equals(shown(people, R.id.name)));

        // online: a person not stored is opened, then made favourite; a stored one (a movie's cast) too
        storePerson(70016, "Claire Dumont", false);
        // Clicking the switcher turns online mode on and saves it, as the next assertion checks.
        a.findViewById(R.id.switcher).performClick();
        assertTrue(AppPrefs.getSearchLastStatus(ctx));
        // The submitted online query "d" returns Claire Dumont, who is also stored locally, and
        // Kabir Devanand Rao, who is not.
        type(a, "d", true);
        until(() -> list("Claire Dumont", "Kabir Devanand Rao").equals(shown(people, R.id.name)));
        row(people, R.id.name, "Kabir Devanand Rao").performClick();
        Intent personDetails = shadowOf(a).getNextStartedActivity();
        assertEquals(PeopleDetailsActivity.class.getName(), personDetails.getComponent().getClassName());
        // The person's TMDB id, 87773, travels in the Person parcelable extra.
        assertEquals(87773, ((Person) personDetails.getParcelableExtra("cg.stevendende.noorfilm.people")).getPersonId());
        // Favouriting a person who was not stored still leaves a row with p_fav 1, read through
        // the people URI's "fav" path.
        row(people, R.id.name, "Kabir Devanand Rao").findViewById(R.id.favContainer).performClick();
        assertEquals(1, stored(MovieContract.PeopleColumns.withPath("fav"), "p_fav", "p_id = ?", "87773"));
        // For the already stored person 70016, the favourite click sets the flag on that row.
        row(people, R.id.name, "Claire Dumont").findViewById(R.id.favContainer).performClick();
        assertEquals(1, stored(MovieContract.PeopleColumns.withPath("fav"), "p_fav", "p_id = ?", "70016"));

        // Going back to tab 0 reuses the movies fragment obtained earlier, so the movies variable
        // still refers to the shown list.
        tab(a, 0);
        type(a, "moon", true);
        until(() -> list("Paper Moons").equals(shown(movies, R.id.titre)));
        row(movies, R.id.titre, "Paper Moons").findViewById(R.id.favContainer).performClick();
        // Favouriting the online movie 610008 sets mov_fav_local to 1 in the row read through that
        // movie id's URI.
        assertEquals(1, stored(MovieContract.MovieColumns.withMovieId(610008), "mov_fav_local", null, null));
        row(movies, R.id.titre, "Paper Moons").performClick();
        details = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(610008, ((Movie) details.getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());
    }

    @Test
    public void offlineSearchMatchesAnyWordOfTheQuery() throws Exception {
        storeMovie(1, "Monsoon Letters", "Barsaat Ke Khat");
        storeMovie(2, "Paper Moons", "Lunes de papier");
        storeMovie(3, "Iron Meadow", "Iron Meadow");
        storePerson(1, "Tom Hallberg", false);
        storePerson(2, "Ama Osei", true);
        storePerson(3, "Claire Dumont", false);
        SearchActivity a = start(false);

        Fragment movies = tab(a, 0);
        // The query is split into words and a row shows if it matches any one of them: "barsaat"
        // matches Monsoon Letters by its original title, and "paper" matches Paper Moons. The
        // double space must not produce an empty word that matches everything, since Iron Meadow
        // stays out.
        type(a, "barsaat  paper", false);
        until(() -> list("Monsoon Letters", "Paper Moons").equals(shown(movies, R.id.titre)));
        type(a, "meadow", false);
        until(() -> list("Iron Meadow").equals(shown(movies, R.id.titre)));

        Fragment people = tab(a, 1);
        type(a, "osei  hallberg", false);
        until(() -> list("Ama Osei", "Tom Hallberg").equals(shown(people, R.id.name)));
        ((SearchPeopleFragment) people).onQueryChanged(null);
        assertEquals(list(), shown(people, R.id.name));
    }

    @Test
    public void onlineOrOfflineModeIsRememberedAndSteersTyping() throws Exception {
        storeMovie(1, "Monsoon Letters", "Barsaat Ke Khat");
        SearchActivity a = start(false);
        // A start in offline mode labels the screen with search_offline.
        assertEquals(ctx.getString(R.string.search_offline), ((TextView) a.findViewById(R.id.onlineTV)).getText());
        a.findViewById(R.id.switcher).performClick();

        // A second activity is started with the saved mode; the switcher click saved online, so it
        // comes up checked and labelled online.
        SearchActivity again = start(AppPrefs.getSearchLastStatus(ctx));
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.switcher)).isChecked());
        assertEquals(ctx.getString(R.string.search_online), ((TextView) again.findViewById(R.id.onlineTV)).getText());
        Fragment movies = tab(again, 0);
        type(again, "monsoon", false);
        // In online mode, typing without submitting leaves the list empty after 300 ms and idling,
        // even though an offline search for "monsoon" would match the stored movie.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list(), shown(movies, R.id.titre));

        // Switching back saves offline mode, after which plain typing searches the provider again
        // and "monsoo" matches the stored title.
        again.findViewById(R.id.switcher).performClick();
        assertFalse(AppPrefs.getSearchLastStatus(ctx));
        type(again, "monsoo", false);
        until(() -> list("Monsoon Letters").equals(shown(movies, R.id.titre)));
    }

    @Test
    public void onlineResultsReachTheTabsRestoredAfterRotation() throws Exception {
        AppPrefs.setSearchLastStatus(ctx, true);
        // recreate destroys and rebuilds the activity as a rotation does, so the tab fragments
        // come from restored state; the test checks that online results still reach them.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
        Fragment movies = tab(a, 0);
        type(a, "moon", true);
        until(() -> list("Paper Moons").equals(shown(movies, R.id.titre)));
    }

    @Test
    public void emptyResultShowsTheMessageWithTheQuery() throws Exception {
        storeMovie(1, "Monsoon Letters", "Barsaat Ke Khat");
        SearchActivity a = start(false);
        Fragment movies = tab(a, 0);
        type(a, "khat", false);
        until(() -> list("Monsoon Letters").equals(shown(movies, R.id.titre)));
        View empty = movies.getView().findViewById(R.id.emptyMessageContainer);
        TextView message = movies.getView().findViewById(R.id.oopsTextView);
        // The expected message fills the placeholder with the empty-search alert text and the
        // query.
        String expected = ctx.getString(R.string.placeholder_empty_movie, ctx.getString(R.string.alert_search_empty), "zzyzx");

        type(a, "zzyzx", false);
        until(() -> empty.getVisibility() == View.VISIBLE && message.getText().toString().equals(expected));
        assertEquals(list(), shown(movies, R.id.titre));

        a.findViewById(R.id.switcher).performClick();
        // The message is cleared so the wait below can only pass once the online empty result
        // writes the message again.
        message.setText("");
        type(a, "zzyzx", true);
        until(() -> empty.getVisibility() == View.VISIBLE && message.getText().toString().equals(expected));
        assertEquals(list(), shown(movies, R.id.titre));
    }
}
