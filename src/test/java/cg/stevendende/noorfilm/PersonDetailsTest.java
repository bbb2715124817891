package cg.stevendende.noorfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.data.MovieContract.PeopleColumns;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.DetailsActivity;
import cg.stevendende.noorfilm.ui.adapter.PeopleAdapter;

/** A person's details, stored first, then from the stand-in TMDB person request. */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailsTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores a person as the cast sync does (people bulkInsert with the movie it plays in). */
    private void store(long id, String name, int gender, String job, long updated) {
        ContentValues cv = new ContentValues();
        cv.put("p_id", id);
        cv.put("p_name", name);
        // The one linked movie is 610001, the id DetailsActivity is opened with in the first test.
        cv.put("movie_id", "#610001");
        cv.put("p_character", "Chacha");
        cv.put("p_bio", "Stored biography of " + name);
        cv.put("p_gender", gender);
        cv.put("p_job", job);
        // Stored last-update time; callers pass either 0 or the current time.
        cv.put("p_update", updated);
        app.getContentResolver().bulkInsert(PeopleColumns.peopleUri, new ContentValues[]{cv});
    }

    private PeopleDetailsActivity open(long id, String name, boolean favourite) {
        Person p = new Person();
        p.setPersonId(id);
        p.setName(name);
        p.setFavorite(favourite);
        Intent i = new Intent(app, PeopleDetailsActivity.class).putExtra("cg.stevendende.noorfilm.people", p);
        PeopleDetailsActivity a = Robolectric.buildActivity(PeopleDetailsActivity.class, i).setup().get();
        // Runs everything already posted to the main looper before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String column(long id, String col) {
        // Returns null when no row has that p_id, as for a person never stored.
        Cursor c = app.getContentResolver().query(PeopleColumns.withPath("row"), new String[]{col},
                "p_id = ?", new String[]{String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static boolean shows(View v, String s) {
        // Matches only a TextView whose text equals s exactly and which is shown, meaning it and
        // its ancestors are visible and attached. Groups are searched depth first.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void storedPersonThenFetchedDetailsCreditsPicturesFavouriteOfflineAndCredit() throws Exception {
        store(70015, "Farid Qureshi", 0, "actor", 0);
        // from a movie's cast tab: DetailsActivity hands the clicked person on
        Movie m = new Movie();
        m.setMovieId(610001);
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("cg.stevendende.extra.movie", m)).setup().get();
        Person p = new Person();
        p.setPersonId(70015);
        p.setName("Farid Qureshi");
        // Starts PeopleDetailsActivity through the cast-click path; the intent it starts is picked
        // up below.
        d.onCastClick(0, p);
        // the fetch goes out 500 ms after the screen binds, a time its animations run past: the queue holds it
        // until the stored person is checked
        RequestQueue queue = MySingleton.getInstance(app).getRequestQueue();
        // Stopping the queue holds the fetch back, so the checks below see only the stored row.
        queue.stop();
        PeopleDetailsActivity a = Robolectric.buildActivity(PeopleDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View root = a.findViewById(R.id.fragment_details);
        assertEquals("Farid Qureshi", text(root, R.id.peopleName));
        assertTrue(shows(root, "Stored biography of Farid Qureshi"));
        // Restarting the queue lets the held person request go out.
        queue.start();

        final RecyclerView credits = root.findViewById(R.id.moviesRecyclerView);
        Fresh.until(() -> credits.getAdapter().getItemCount() > 0 && text(root, R.id.birthPlace).length() > 0);
        assertTrue(shows(root, "Farid Qureshi was a made-up character actor of this stand-in."));
        assertEquals("Lucknow, India", text(root, R.id.birthPlace));
        assertEquals("71", text(root, R.id.ageTv));
        int count = credits.getAdapter().getItemCount();
        // The count label matches the number of credits in the list, and p_movcount stores the
        // same number below.
        assertEquals(String.valueOf(count), text(root, R.id.moviesCountTv));
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.picturesRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.picturesRecyclerView2)).getAdapter().getItemCount());
        // The fetched biography replaces the stored one in the row.
        assertEquals("Farid Qureshi was a made-up character actor of this stand-in.", column(70015, "p_bio"));
        assertEquals(String.valueOf(count), column(70015, "p_movcount"));

        // favourite: the stored row's p_fav flips
        root.findViewById(R.id.fabFavorite).performClick();
        // Tapping favourite on a stored person sets p_fav to 1.
        assertEquals("1", column(70015, "p_fav"));

        // offline pull to refresh: the no-internet message
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefresh);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // 1100 ms of looper time lets delayed work posted by the refresh run before the message is
        // searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.alert_internet)));

        // a credit opens that movie's details
        credits.measure(0, 0);
        credits.layout(0, 0, 1000, 400);
        credits.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        long credit = ((Movie) next.getParcelableExtra("cg.stevendende.extra.movie")).getMovieId();
        // A copy of the adapter's movie list, kept for comparison after other screens have run.
        ArrayList<ContentValues> own = new ArrayList<>(((PeopleAdapter) credits.getAdapter()).movies);
        // The clicked credit opens the movie whose _id is first in that list.
        assertEquals(own.get(0).getAsLong("_id").longValue(), credit);

        // that movie's cast member opened and fetched, then back, back: the credits and the pictures are still
        // this person's own, and answer
        shadowOf(cm).setActiveNetworkInfo(online);
        ActivityController<DetailsActivity> movie = Robolectric.buildActivity(DetailsActivity.class, next).setup();
        Person other = new Person();
        other.setPersonId(87773);
        other.setName("Kabir Devanand Rao");
        movie.get().onCastClick(0, other);
        ActivityController<PeopleDetailsActivity> person = Robolectric.buildActivity(PeopleDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView otherCredits = person.get().findViewById(R.id.moviesRecyclerView);
        Fresh.until(() -> otherCredits.getAdapter().getItemCount() > 0);
        // Both screens are destroyed, as pressing back twice would do.
        person.destroy();
        movie.destroy();
        credits.layout(0, 0, 1000, 400);
        // After another person's screen fetched its own credits, the first person's list keeps its
        // count, its titles in order, and the movie its first item opens.
        assertEquals(own.size(), credits.getAdapter().getItemCount());
        for (int i = 0; i < credits.getChildCount(); i++)
            assertEquals(own.get(i).getAsString("mov_title"), text(credits.getChildAt(i), R.id.titre));
        credits.getChildAt(0).performClick();
        assertEquals(credit, ((Movie) shadowOf(app).getNextStartedActivity()
                .getParcelableExtra("cg.stevendende.extra.movie")).getMovieId());
        for (int list : new int[]{R.id.picturesRecyclerView, R.id.picturesRecyclerView2}) {
            // Advances the looper five seconds before each list's picture is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            RecyclerView pictures = root.findViewById(list);
            pictures.measure(0, 0);
            pictures.layout(0, 0, 1000, 400);
            assertEquals(1, pictures.getAdapter().getItemCount());
            pictures.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A picture click shows a snackbar with the person's name.
            assertEquals("Farid Qureshi", ((TextView) a.findViewById(android.support.design.R.id.snackbar_text))
                    .getText().toString());
        }
    }

    @Test
    public void rolesFromTheJobTextWithActressLabels() throws Exception {
        store(70012, "Ama Osei", 1, "Actor,Executive Producer,Choreographer", System.currentTimeMillis());
        // The queue is stopped before opening, so the roles come from the stored p_job text.
        MySingleton.getInstance(app).getRequestQueue().stop(); // the stored roles, not fetched ones
        View root = open(70012, "Ama Osei", false).findViewById(R.id.fragment_details);
        // Gender 1 selects the actress label, and the producer label uses its female form.
        assertEquals(app.getString(R.string.people_details_actress), text(root, R.id.actorTv));
        // Executive Producer in the job text shows the producer label and Choreographer shows its
        // own. Director and Writer, which are not in the text, stay hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.produccerTv).getVisibility());
        assertEquals(app.getString(R.string.people_details_produccer_female), text(root, R.id.produccerTv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.choreographerTv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.directorTv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.writterTv).getVisibility());
    }

    @Test
    public void favouriteInsertsAPersonNotStoredAndTheNextTapRemovesIt() throws Exception {
        // opened from a search result, which hands the person on as favourite
        PeopleDetailsActivity a = open(70016, "Claire Dumont", true);
        final View root = a.findViewById(R.id.fragment_details);
        Fresh.until(() -> text(root, R.id.birthPlace).length() > 0);
        // The first tap inserts the row with p_fav 1 and the fetched birthplace, even though the
        // person arrived flagged as favourite.
        root.findViewById(R.id.fabFavorite).performClick();
        assertEquals("1", column(70016, "p_fav"));
        assertEquals("Lyon, France", column(70016, "p_birthplace"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a.getWindow().getDecorView(), "Claire Dumont added to favorites"));
        // The second tap clears p_fav to 0 on the same row.
        root.findViewById(R.id.fabFavorite).performClick();
        assertEquals("0", column(70016, "p_fav"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a.getWindow().getDecorView(), "Claire Dumont removed from favorites"));
    }

    @Test
    public void ageInWholeYearsToDeathOrToday() {
        // From 1949-04-12 to 2020-08-09 gives 71 because the April birthday has passed by August.
        // From 1949-09-12 gives 70, one less, because September has not yet come.
        assertEquals("71", Utils.getTimeAgo("1949-04-12", "2020-08-09"));
        assertEquals("70", Utils.getTimeAgo("1949-09-12", "2020-08-09"));
        // A null end date counts to today, so the age is above 70.
        assertTrue(Integer.parseInt(Utils.getTimeAgo("1950-01-01", null)) > 70);
    }
}
