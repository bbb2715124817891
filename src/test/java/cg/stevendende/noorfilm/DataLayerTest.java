/*
 * Exercises the content provider's merge rules for movies, people and toto rows, and the refresh
 * intervals in AppPrefs. Rows come from TmdbJsonParser as a sync would produce them and go in
 * through ContentResolver bulkInsert, insert and update. They are read back with plain queries or
 * with the app's own readers: MovieCounter, CursorToMovieTask and Utils.loadPersonDetails. The
 * exact counts and ids asserted below assume the tables start empty in each test.
 */
package cg.stevendende.noorfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieContract.MovieColumns;
import cg.stevendende.noorfilm.data.MovieContract.PeopleColumns;
import cg.stevendende.noorfilm.data.MovieContract.TotoColumns;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;

/** The data layer through the provider the manifest registers, fed by the parser as the sync does. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Genre id-to-name list for the parser. Id 99, which movieList uses, is not in it, so that
     * genre is dropped.
     */
    private static final String GENRES = "[{\"id\":12,\"name\":\"Adventure\"},{\"id\":28,\"name\":\"Action\"},"
            + "{\"id\":18,\"name\":\"Drama\"}]";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /**
     * A one-movie TMDB-style page for id 550. Only the title varies, which shows whether a later
     * insert overwrites stored fields.
     */
    private static JSONObject movieList(String title) throws Exception {
        return new JSONObject("{\"results\":[{\"id\":550,\"title\":\"" + title + "\",\"vote_average\":8.4,"
                + "\"genre_ids\":[28,99,12],\"original_title\":\"O\",\"poster_path\":\"/p.jpg\",\"overview\":\"ov\","
                + "\"release_date\":\"1999-10-15\",\"backdrop_path\":\"/b.jpg\",\"original_language\":\"en\","
                + "\"popularity\":61.4,\"vote_count\":21000,\"adult\":false}]}");
    }

    /**
     * Asserts the cursor has a first row, returns that column as text, and closes the cursor even
     * when the assertion fails, so the cursor cannot be reused afterwards.
     */
    private static String one(Cursor c, String column) {
        try {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(column));
        } finally {
            c.close();
        }
    }

    @Test
    public void movieBulkInsertMergesCollectionKeepsNewAndQueriesByCollectionAndUri() throws Exception {
        // Genre names follow the order of genre_ids: 28 gives Action, 99 has no name in GENRES and
        // is skipped, and 12 gives Adventure.
        ContentValues[] popular = TmdbJsonParser.movieResultValues(movieList("Fight Club"), "popular", GENRES);
        assertEquals("Action, Adventure", popular[0].getAsString("mov_categories"));
        assertEquals(1, cr.bulkInsert(MovieColumns.moviesUri, popular));
        // A freshly inserted movie carries mov_new = 1.
        assertEquals("1", one(cr.query(MovieColumns.withMovieId(550), null, null, null, null), "mov_new"));
        popular[0].put("mov_tagline", "Mischief");
        // Inserting an id that is already stored returns null instead of a new row's Uri, yet its
        // values are still written, as the tagline read next shows.
        assertEquals(null, cr.insert(MovieColumns.moviesUri, popular[0]));
        assertEquals("Mischief", one(cr.query(MovieColumns.withMovieId(550), null, null, null, null), "mov_tagline"));

        ContentValues seen = new ContentValues();
        seen.put("mov_new", false);
        assertEquals(1, cr.update(MovieColumns.withMovieId(550), seen, null, null));

        ContentValues[] top = TmdbJsonParser.movieResultValues(movieList("Renamed"), "top_rated", GENRES);
        // The same movie from another collection: bulkInsert counts 0 new rows, appends top_rated
        // to mov_collection and keeps the title Fight Club. The repeat titled Again adds nothing,
        // and the stored value stays populartop_rated.
        assertEquals(0, cr.bulkInsert(MovieColumns.moviesUri, top));
        assertEquals(0, cr.bulkInsert(MovieColumns.moviesUri,
                TmdbJsonParser.movieResultValues(movieList("Again"), "top_rated", GENRES)));

        // Collection membership is a substring match on the concatenated collection names.
        Cursor byCollection = cr.query(MovieColumns.moviesUri, MovieContract.movieProjection,
                "movie.mov_collection LIKE ?", new String[]{"%top_rated%"}, Utils.getSortClause(ctx, "top_rated"));
        assertEquals(1, byCollection.getCount());
        assertEquals("Fight Club", one(byCollection, "mov_title"));
        Cursor row = cr.query(MovieColumns.withMovieId(550), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("populartop_rated", row.getString(row.getColumnIndexOrThrow("mov_collection")));
        // The merge keeps the mov_new value of 0 written by the update above.
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("mov_new")));
        // One stored movie is in top_rated and none is in upcoming.
        assertEquals(1, MovieCounter.countMovies(ctx, "top_rated", true));
        assertEquals(0, MovieCounter.countMovies(ctx, "upcoming", true));

        // Put back before the first row, where a fresh query leaves it, before the reader takes
        // it.
        row.moveToPosition(-1);
        Movie movie = new CursorToMovieTask().readMovieFromCursor(new Object[]{row, "popular"});
        assertEquals(550, movie.getMovieId());
        // The Movie's count holds vote_count (21000), and its youtube key holds the collection
        // string.
        assertEquals(21000, movie.getCount());
        assertEquals("populartop_rated", movie.getYoutubeKey());
    }

    @Test
    public void peopleBulkInsertLinksCharactersAppendsMovieIdsAndLoadsDetails() throws Exception {
        String credits = "{\"credits\":{\"cast\":[{\"id\":819,\"cast_id\":4,\"name\":\"Ed\",\"character\":\"Narrator\","
                + "\"profile_path\":\"/e.jpg\",\"order\":0}],\"crew\":["
                + "{\"id\":5,\"credit_id\":\"c5\",\"name\":\"Wri\",\"job\":\"Screenplay\",\"profile_path\":null},"
                + "{\"id\":1,\"credit_id\":\"c1\",\"name\":\"Dee\",\"job\":\"Director\",\"profile_path\":null},"
                + "{\"id\":2,\"credit_id\":\"c2\",\"name\":\"Dee2\",\"job\":\"Director\",\"profile_path\":null},"
                + "{\"id\":3,\"credit_id\":\"c3\",\"name\":\"Pro\",\"job\":\"Producer\",\"profile_path\":null},"
                + "{\"id\":4,\"credit_id\":\"c4\",\"name\":\"Pro2\",\"job\":\"Producer\",\"profile_path\":null},"
                + "{\"id\":6,\"credit_id\":\"c6\",\"name\":\"Snd\",\"job\":\"Sound\",\"profile_path\":null}]}}";
        // Keeps the cast entry plus the first Screenplay, Director and Producer crew entries. The
        // second Director (2), the second Producer (4) and the Sound job (6) are dropped, which
        // gives 819, 5, 1, 3.
        ContentValues[] people = TmdbJsonParser.castAndCrewValues(new JSONObject(credits), 550, "cast");
        List<Long> ids = new ArrayList<>();
        for (ContentValues v : people) ids.add(v.getAsLong("p_id"));
        assertEquals(List.of(819L, 5L, 1L, 3L), ids);
        assertEquals(4, cr.bulkInsert(PeopleColumns.peopleUri, people));
        // The same four people for movie 551 still count as 4 handled rows, though each person
        // keeps a single row, as the next queries show.
        assertEquals(4, cr.bulkInsert(PeopleColumns.peopleUri,
                TmdbJsonParser.castAndCrewValues(new JSONObject(credits.replace("Narrator", "Tyler")), 551, "cast")));

        String[] args = {"819"};
        // Movie ids build up in movie_id, each id followed by #, one per insert.
        assertEquals("550#551#", one(cr.query(PeopleColumns.withId(819), PeopleColumns.peopleProjection, null, null, null),
                "movie_id"));
        Cursor stored = cr.query(PeopleColumns.withId(819), PeopleColumns.peopleProjection, null, null, null);
        assertEquals(1, stored.getCount());
        cr.bulkInsert(MovieColumns.moviesUri, TmdbJsonParser.movieResultValues(movieList("Fight Club"), "popular", GENRES));
        cr.bulkInsert(MovieColumns.moviesUri, TmdbJsonParser.movieResultValues(
                new JSONObject(movieList("Other").toString().replace("550", "552")), "popular", GENRES));
        // Movies linked to the person through its row _id: only 550 of the two stored movies
        // matches, because 552 never appeared in the credits.
        Cursor byPerson = cr.query(Uri.withAppendedPath(MovieColumns.moviesUri, one(stored, "_id") + "/0"), null, null, null, null);
        assertEquals(1, byPerson.getCount());
        assertEquals("Fight Club", one(byPerson, "mov_title"));
        Cursor characters = cr.query(PeopleColumns.withId(819), PeopleColumns.characterPeopleProjection,
                "character.c_people = people.p_id AND people.p_id = ?", args, "character.c_movie");
        // One character row per movie the person plays in, ordered by c_movie, so the last row is
        // movie 551's Tyler.
        assertEquals(2, characters.getCount());
        characters.moveToLast();
        assertEquals("Tyler", characters.getString(0));
        characters.close();

        String details = "{\"also_known_as\":[\"E\"],\"gender\":2,\"imdb_id\":\"nm1\",\"birthday\":\"1969-08-18\","
                + "\"deathday\":null,\"place_of_birth\":null,\"biography\":\"An actor.\",\"movie_credits\":{\"crew\":["
                + "{\"job\":\"Director\"},{\"job\":\"Writer\"},{\"job\":\"Director\"}]},"
                + "\"images\":{\"profiles\":[{\"file_path\":\"/1.jpg\"},{\"file_path\":\"/2.jpg\"}]}}";
        Person person = new Person();
        person.setPersonId(819);
        person.setName("Ed");
        // Returns an array holding the row values at index 1 and the profile image paths at index
        // 2, and fills the passed Person.
        Object[] parsed = TmdbJsonParser.applyPersonDetails(person, new JSONObject(details));
        ContentValues values = (ContentValues) parsed[1];
        // Actor comes first, then the crew jobs in order of first appearance, with the repeated
        // Director kept once.
        assertEquals("Actor,Director,Writer", person.getDepartment());
        assertEquals(null, person.getBirthplace());
        assertEquals(List.of("/1.jpg", "/2.jpg"), parsed[2]);
        // Without movie_id the update leaves the stored 550#551# list untouched, because an update
        // writes only the keys it is given.
        values.remove("movie_id");
        values.put("p_update", 1234L);
        values.put("p_movcount", 7);
        assertEquals(1, cr.update(PeopleColumns.withId(819), values, null, null));

        Person loaded = new Person();
        loaded.setPersonId(819);
        // Reads the row back: the name and profile path come from the credits insert, the rest
        // from the update.
        loaded = Utils.loadPersonDetails(loaded, ctx);
        assertEquals("Ed", loaded.getName());
        assertEquals("/e.jpg", loaded.getProfilePath());
        assertEquals("1969-08-18", loaded.getBirthday());
        assertEquals("An actor.", loaded.getBiography());
        assertEquals(2, loaded.getGender());
        assertEquals("Actor,Director,Writer", loaded.getDepartment());
        assertEquals(1234L, loaded.getLastUpdated());
        assertEquals(7, loaded.getMovieCount());
        assertFalse(loaded.isFavorite());
    }

    @Test
    public void totoBulkInsertAppendsTypeAndPagesByType() {
        // Two new keys give 2. Inserting k2 again with type fr adds no row but appends fr to its
        // t_type, and the repeat leaves engfr unchanged.
        assertEquals(2, cr.bulkInsert(TotoColumns.totoUri, new ContentValues[]{toto("k1", "eng"), toto("k2", "eng")}));
        assertEquals(0, cr.bulkInsert(TotoColumns.totoUri, new ContentValues[]{toto("k2", "fr")}));
        assertEquals(0, cr.bulkInsert(TotoColumns.totoUri, new ContentValues[]{toto("k2", "fr")}));
        // The path segments after toto select type fr. Only k2 matches, whose t_type contains fr;
        // the eng page returns both rows.
        Uri page = TotoColumns.totoUri.buildUpon().appendPath("fr").appendPath("1").appendPath("0").appendPath("0").build();
        Cursor c = cr.query(page, TotoColumns.totoProjection, null, null, null);
        assertEquals(1, c.getCount());
        assertEquals("engfr", one(c, "t_type"));
        assertEquals(2, cr.query(page.buildUpon().path("toto/eng/1/0/0").build(), null, null, null, null).getCount());
        // Row _id 2 is k2, the second row put into the empty table.
        assertEquals("k2", one(cr.query(TotoColumns.withId(2), TotoColumns.totoProjection, null, null, null), "t_movkey"));
    }

    /**
     * A minimal toto row that reuses the key as its title.
     */
    private static ContentValues toto(String key, String type) {
        ContentValues v = new ContentValues();
        v.put("t_movkey", key);
        v.put("t_title", key);
        v.put("t_type", type);
        return v;
    }

    @Test
    public void refreshIsDueOnlyAfterEachCollectionsInterval() {
        // Popular has never been marked, so it is due at once.
        assertTrue(AppPrefs.isPopularRefreshDue(ctx));
        AppPrefs.markPopularRefreshed(ctx);
        AppPrefs.markTopRatedRefreshed(ctx);
        AppPrefs.markUpcomingRefreshed(ctx);
        assertFalse(AppPrefs.isPopularRefreshDue(ctx));
        assertFalse(AppPrefs.isTopRatedRefreshDue(ctx));
        assertFalse(AppPrefs.isUpcomingRefreshDue(ctx));
        long now = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("pref.timeelapsed.popular", now - 9000).putLong("pref.timeelapsed.toprated", now - 45000)
                .putLong("pref.timeelapsed.upcomingmovies", now - 5000).commit();
        // Popular refreshed 9 s ago and top rated 45 s ago are not yet due, while upcoming
        // refreshed 5 s ago already is, so upcoming's interval is under 5 s.
        assertFalse(AppPrefs.isPopularRefreshDue(ctx));
        assertFalse(AppPrefs.isTopRatedRefreshDue(ctx));
        assertTrue(AppPrefs.isUpcomingRefreshDue(ctx));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("pref.timeelapsed.popular", now - 11000).putLong("pref.timeelapsed.toprated", now - 51000).commit();
        // At 11 s and 51 s both are due, so popular's interval lies between 9 and 11 s and top
        // rated's between 45 and 51 s.
        assertTrue(AppPrefs.isPopularRefreshDue(ctx));
        assertTrue(AppPrefs.isTopRatedRefreshDue(ctx));
    }
}
