/*
 * Checks the widget from setup to rows under Robolectric: movies are stored in two collections
 * through the content resolver, a widget is created on the shadow AppWidgetManager, and its
 * configuration activity, given that widget id, picks a collection and must finish with RESULT_OK
 * and the same id. The provider's update leaves a ListView whose remote adapter intent names
 * ListViewWidgetService. That service's factory is then read row by row, before and after a
 * further insert. Last, the configuration is opened with no widget id.
 */
package cg.stevendende.noorfilm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.data.MovieContract;

/** The widget's configuration, provider and list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Builds a TMDB-style page for TmdbJsonParser.movieResultValues, reading the arguments four at
     * a time as id, title, vote_average and popularity; every other field of a movie is fixed.
     * Values go in unescaped, so numbers must already be valid JSON numbers and titles must hold
     * no quote or backslash. A count that is not a multiple of four throws
     * ArrayIndexOutOfBoundsException, and no arguments give an empty results array.
     */
    private static JSONObject movies(String... idTitleRatingPopularity) throws Exception {
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < idTitleRatingPopularity.length; i += 4) {
            results.append(i == 0 ? "" : ",").append("{\"id\":").append(idTitleRatingPopularity[i])
                    .append(",\"title\":\"").append(idTitleRatingPopularity[i + 1])
                    .append("\",\"vote_average\":").append(idTitleRatingPopularity[i + 2])
                    .append(",\"popularity\":").append(idTitleRatingPopularity[i + 3])
                    .append(",\"genre_ids\":[],\"original_title\":\"O\",\"poster_path\":\"/p.jpg\",\"overview\":\"ov\","
                            + "\"release_date\":\"2001-01-01\",\"backdrop_path\":\"/b.jpg\",\"original_language\":\"en\","
                            + "\"vote_count\":10,\"adult\":false}");
        }
        return new JSONObject("{\"results\":[" + results + "]}");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void configuredWidgetListsItsCollectionThroughTheServiceItsProviderHandsOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, TmdbJsonParser.movieResultValues(
                movies("1", "Low", "9.0", "10.5", "2", "High", "6.5", "80.25", "3", "Mid", "7.0", "40.0"), "bolly", "[]"));
        ctx.getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, TmdbJsonParser.movieResultValues(
                movies("4", "Other", "5.0", "99.0"), "upcoming", "[]"));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // Recreates the widget's views on each update instead of reapplying actions to the old
        // ones, so the view read after configuration reflects the provider's latest RemoteViews,
        // remote adapter included.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(CollectionWidgetProvider.class, R.layout.widget_collection);
        // the launcher opens the configuration for the new widget; the user picks a collection
        WidgetConfigurationActivity config = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((Spinner) config.findViewById(R.id.recipes_spiner)).setSelection(4);
        // Position 4 has to be the collection stored as bolly: the list below expects exactly its
        // three movies and not the upcoming one.
        config.findViewById(R.id.add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());

        ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.widget_list);
        // The ListView keeps the intent handed to setRemoteAdapter in its private mRemoteAdapter.
        // Reading it back tells which RemoteViewsService the provider named, and the same intent
        // is then passed to onGetViewFactory, as the widget host would pass it.
        Intent service = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(list, "mRemoteAdapter"), "getRemoteViewsServiceIntent");
        assertEquals(ListViewWidgetService.class.getName(), service.getComponent().getClassName());
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(ListViewWidgetService.class).create().get().onGetViewFactory(service);
        // The host calls onCreate and then onDataSetChanged before asking for a count or views,
        // and the factory is driven in that order here.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        // Rows come by popularity, highest first (80.25, 40.0, 10.5), not by rating: Low rates 9.0
        // yet comes last. Other, at 99.0, is absent because it belongs to upcoming.
        String[][] expected = {{"High", "6.5", "80.25"}, {"Mid", "7.0", "40.0"}, {"Low", "9.0", "10.5"}};
        for (int i = 0; i < 3; i++) {
            View row = factory.getViewAt(i).apply(ctx, new FrameLayout(ctx));
            assertEquals(expected[i][0], text(row, R.id.title));
            assertEquals(expected[i][1], text(row, R.id.rating));
            assertEquals(expected[i][2], text(row, R.id.popularity));
        }
        // a new movie of the collection: the refreshed list shows it in its place
        ctx.getContentResolver().bulkInsert(MovieContract.MovieColumns.moviesUri, TmdbJsonParser.movieResultValues(
                movies("5", "Top", "8.0", "95.0"), "bolly", "[]"));
        // Top, at popularity 95.0, ranks above High at 80.25, so the refreshed order is Top, High,
        // Mid, Low, four rows in all.
        factory.onDataSetChanged();
        assertEquals(4, factory.getCount());
        assertEquals("Top", text(factory.getViewAt(0).apply(ctx, new FrameLayout(ctx)), R.id.title));
        assertEquals("Low", text(factory.getViewAt(3).apply(ctx, new FrameLayout(ctx)), R.id.title));

        // opened without a widget id, the configuration cancels
        WidgetConfigurationActivity noId = Robolectric.buildActivity(WidgetConfigurationActivity.class).create().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
    }
}
