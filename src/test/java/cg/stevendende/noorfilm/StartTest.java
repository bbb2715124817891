/*
 * Exercises the launch path and the home screen against rows put into the provider. Each test
 * begins with Fresh.start and five movies in the popular and top_rated collections, opens
 * MainActivity on a collection chosen through AppPrefs, and waits with until for cards or the
 * empty message. Tests then click cards, their menus and the action bar, and check the titles of
 * the laid-out cards, the intents started, database rows counted through StartRows.count and
 * stored preferences. The helpers read RecyclerView children, so positions are child indexes on
 * screen.
 */
package cg.stevendende.noorfilm;

import static cg.stevendende.noorfilm.StartRows.count;
import static cg.stevendende.noorfilm.StartRows.insert;
import static cg.stevendende.noorfilm.StartRows.movie;
import static cg.stevendende.noorfilm.Fresh.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.ui.DetailsActivity;
import cg.stevendende.noorfilm.ui.SplashActivity;

/**
 * The start, the home collections and About, each from its own start on provider rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequests.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        // Ids matter to later checks: in popular order the cards are 12, 13, 11, and only 11
        // starts as a favourite.
        app = RuntimeEnvironment.getApplication();
        // Card 0 is the header; the popular order is B, C, A (popularity), top rated E, D (rating).
        insert(app,
                movie(11, "Alpha", "popular", 50, 6, true),
                movie(12, "Bravo", "popular", 90, 5, false),
                movie(13, "Charlie", "popular", 70, 9, false),
                movie(14, "Delta", "top_rated", 10, 8, false),
                movie(15, "Echo", "top_rated", 5, 9.5, false));
    }

    /**
     * The sort order is stored before the activity is built, so the screen opens on that
     * collection. until also returns when the empty message shows, so a collection with no rows
     * does not wait for cards.
     */
    private MainActivity home(String collection) throws InterruptedException {
        AppPrefs.setSortOrder(collection, app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0
                || activity.findViewById(R.id.emptyMessageContainer).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Reads the RecyclerView's laid-out children, not its adapter, so it lists only the cards on
     * screen, in child order. Each child must hold an R.id.title TextView.
     */
    private static List<String> titles(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The position is a child index, which matches the adapter position here because no test
     * scrolls the grid.
     */
    private static View card(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /**
     * Idling the main looper lets the dialog fragment's transaction run; before that, the lookup
     * by the dialog tag may find nothing.
     */
    private static DialogFragment openMenu(MainActivity activity, int position) {
        card(activity, position).findViewById(R.id.menuDots).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void splashPlaysThenOpensMainActivity() {
        // the launcher activity, as the system finds it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances the main looper by three seconds of simulated time; the splash must have
        // started the next activity by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the splash's logo and title move into the home screen's views of the same transition names
        View home = Robolectric.buildActivity(MainActivity.class, next).setup().get().getWindow().getDecorView();
        List<String> names = new ArrayList<>();
        transitionNames(home, names);
        assertTrue(names.containsAll(Arrays.asList("logo", "title")));
    }

    /**
     * Collects transition names depth-first over the whole view tree, including null for views
     * without one. containsAll only needs the two names to be present somewhere.
     */
    private static void transitionNames(View v, List<String> into) {
        into.add(v.getTransitionName());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            transitionNames(((ViewGroup) v).getChildAt(i), into);
    }

    @Test
    public void homeListsTheCollectionInSortOrderAndSwitches() throws Exception {
        MainActivity activity = home("popular");
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), titles(activity));
        TextView title = activity.findViewById(R.id.collectionTitle);
        assertEquals("Popular", title.getText().toString());
        // Child 1 is Charlie, id 13, which the details intent must carry as a Movie extra.
        card(activity, 1).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(13, ((Movie) details.getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());

        shadowOf(activity).clickMenuItem(R.id.collection_top_rated);
        // Waits until the grid shows the top-rated order, then checks that the choice was stored
        // and the heading changed.
        until(() -> titles(activity).equals(Arrays.asList("Echo", "Delta")));
        assertEquals("top_rated", AppPrefs.getSortOrder(app));
        assertEquals("Top rated", title.getText().toString());
    }

    @Test
    public void favouriteToggleAndUndoFromCardAndMenu() throws Exception {
        MainActivity activity = home("popular");
        // Child 2 is Alpha, id 11, the only favourite, so its favourite toggle clears
        // mov_fav_local to 0.
        View fav = card(activity, 2).findViewById(R.id.favContainer);
        assertEquals(View.VISIBLE, fav.getVisibility());
        fav.performClick();
        assertEquals(0, count(app, "select mov_fav_local from movie where _id=11"));

        // Idling lets the snackbar show so its undo action can be clicked; undo sets the flag back
        // to 1.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, count(app, "select mov_fav_local from movie where _id=11"));

        // The menu on child 0 acts on Bravo, id 12, which is not a favourite: toggling sets it to
        // 1, and undo sets it back to 0.
        openMenu(activity, 0).getDialog().findViewById(R.id.toggleFav).performClick();
        assertEquals(1, count(app, "select mov_fav_local from movie where _id=12"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(0, count(app, "select mov_fav_local from movie where _id=12"));
    }

    @Test
    public void cardMenuDeletesMovieWithItsRowsAndSetsBackground() throws Exception {
        ContentValues review = new ContentValues();
        review.put("rev_id", "r12");
        review.put("rev_author", "Ann");
        review.put("rev_content", "Fine");
        review.put("mov_id", 12);
        // Each related row is inserted through its own provider URI for movie 12, so the delete
        // must reach the review, trailer and character rows, not only the movie.
        app.getContentResolver().bulkInsert(MovieContract.ReviewColumns.withReviewsId(12), new ContentValues[]{review});
        ContentValues trailer = new ContentValues();
        trailer.put("trail_id", "t12");
        trailer.put("trail_name", "Trailer");
        trailer.put("trail_video", "abc");
        trailer.put("movie_id", 12);
        trailer.put("trail_language", "en");
        trailer.put("trail_source", "YouTube");
        app.getContentResolver().bulkInsert(MovieContract.TrailerColumns.withTrailersId(12), new ContentValues[]{trailer});
        ContentValues person = new ContentValues();
        person.put("p_id", 7);
        person.put("p_name", "Zed");
        person.put("p_character", "Hero");
        // The person row gives movie_id as the string "12", yet the check below finds it under
        // c_movie=12 in the character table.
        person.put("movie_id", "12");
        app.getContentResolver().bulkInsert(MovieContract.PeopleColumns.peopleUri, new ContentValues[]{person});
        assertEquals(1, count(app, "select count(*) from character where c_movie=12"));

        MainActivity activity = home("popular");
        // Child 0 is Bravo, id 12. Deleting it removes the movie and each related row, and the
        // grid drops to Charlie and Alpha.
        openMenu(activity, 0).getDialog().findViewById(R.id.delete).performClick();
        assertEquals(0, count(app, "select count(*) from movie where _id=12"));
        assertEquals(0, count(app, "select count(*) from reviews where mov_id=12"));
        assertEquals(0, count(app, "select count(*) from trailers where movie_id=12"));
        assertEquals(0, count(app, "select count(*) from character where c_movie=12"));
        until(() -> titles(activity).equals(Arrays.asList("Charlie", "Alpha")));

        // After the delete, child 0 is Charlie, id 13, whose backdrop path from StartRows.movie
        // becomes the default background.
        openMenu(activity, 0).getDialog().findViewById(R.id.useAsBg).performClick();
        assertEquals("/backdrop13.jpg", AppPrefs.getDefaultBackgroundImage(app));
    }

    @Test
    public void aNotificationOpensItsCollection() throws Exception {
        MainActivity home = home("popular");
        // A second MainActivity is started as a notification would start it, with top_rated as
        // both its action and its collection extra, over the popular screen.
        Intent fromNotification = new Intent(app, MainActivity.class).setAction("top_rated")
                .putExtra("cg.exampledev.noorfilm.notif.collection", "top_rated");
        ActivityController<MainActivity> over = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        until(() -> titles(over.get()).equals(Arrays.asList("Echo", "Delta")));
        // back from it, the home screen's card still opens its movie
        over.destroy();
        // Child 1 is still Charlie, id 13, from the popular list, even though the second screen
        // showed top_rated.
        card(home, 1).performClick();
        assertEquals(13, ((Movie) shadowOf(app).getNextStartedActivity()
                .getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());
    }

    @Test
    public void emptyCollectionShowsTheEmptyMessage() throws Exception {
        // No row is in upcoming, so home returns on the empty message rather than on cards.
        MainActivity activity = home("upcoming");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyMessageContainer).getVisibility());
        assertEquals(app.getString(R.string.start_collection_empty),
                ((TextView) activity.findViewById(R.id.oopsTextView)).getText().toString());
    }

    @Test
    public void aboutShowsNameVersionAndLibraries() throws Exception {
        MainActivity activity = home("popular");
        shadowOf(activity).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();
        // The About dialog is a DialogFragment tagged dialog.about, looked up after idling so that
        // its transaction has run.
        android.app.Dialog about = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog.about")).getDialog();
        assertEquals("NoorFilm", ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals("v1.1.0 pyaar", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.cardOpenSourceLibs).performClick();
        // The libraries card opens a plain AlertDialog, found as the latest one Robolectric
        // recorded.
        AlertDialog libraries = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open Source Libraries", shadowOf(libraries).getTitle().toString());
    }
}
