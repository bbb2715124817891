/*
 * Feeds an app widget list with movies from one collection. The constructor reads the widget id
 * and the collection key saved for it under "pref_widget_c" plus the id, falling back to
 * "popular". onCreate queries the movie provider and copies each row into movies. getViewAt checks
 * that the cursor can reach a position, then reads the movie at that same index. onDataSetChanged
 * closes the cursor and rebuilds both, and onDestroy closes the cursor.
 */
package cg.stevendende.noorfilm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;

import java.util.ArrayList;
import java.util.List;

class CollectionRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private int widgetId;
    private String collection;

    private List<Movie> movies = new ArrayList<>();
    private Context context;
    private Cursor cursor;

    public CollectionRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        collection = preferences.getString("pref_widget_c" + widgetId, "popular");
        Log.d("cineplus_wdt", "Factory selected collection : " + collection);
    }


    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Rows are keyed by the first projected column; a position the cursor cannot reach falls
        // back to the position itself.
        return cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }


    @Override
    public RemoteViews getViewAt(int position) {
        // Rejects invalid positions and a missing cursor. The movies list was filled in cursor
        // order, so a reachable cursor position is also a list index.
        if (position == AdapterView.INVALID_POSITION || cursor == null || !cursor.moveToPosition(position))
            return null;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item_movie);

        rv.setTextViewText(R.id.title, movies.get(position).getTitle());
        // Numbers become text by concatenation, so a rating of 7.5 shows as "7.5".
        rv.setTextViewText(R.id.rating, "" + movies.get(position).getRating());
        rv.setTextViewText(R.id.popularity, "" + movies.get(position).getPopularity());

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {

        String sortOrder = Utils.getSortClause(context, collection);
        // The selection string is null and the only argument is the collection key between %
        // wildcards, such as "%popular%"; the sort clause is also derived from the key.
        cursor = context.getContentResolver().query(MovieContract.MovieColumns.moviesUri, MovieContract.movieExtendedProjection, null, new String[]{"%" + collection + "%"}, sortOrder);
        if (cursor != null) {
            Log.d("cineplus_wdt", "Factory cursor not null  : " + collection);
            while (cursor.moveToNext()) {
                Movie movie = new Movie();
                // Column indexes follow the order of movieExtendedProjection.
                movie.setTitle(cursor.getString(1));
                movie.setYoutubeKey(cursor.getString(6));
                movie.setOverview(cursor.getString(2));
                movie.setPopularity((float) cursor.getDouble(10));
                movie.setRating((float) cursor.getDouble(11));
                movies.add(movie);
            }
        }else{
            Log.d("cineplus_wdt", "Factory cursor is null  : " + collection);
        }

    }

    @Override
    public void onDataSetChanged() {
        if (cursor != null) {
            cursor.close();
        }

        // The query runs under the app's own identity instead of the widget host's, and that
        // identity is restored afterwards.
        final long identityToken = Binder.clearCallingIdentity();
        // onCreate queries the collection again and rebuilds the movies list that getViewAt reads.
        movies.clear();
        onCreate();
        Binder.restoreCallingIdentity(identityToken);
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

}
