package cg.stevendende.noorfilm.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.adapter.TrailerListAdapter;

/**
 * Lists the playlist videos of the toto table, newest first, in the pages of 25 rows that the
 * provider's toto/<type>/<direction>/<lastId>/<firstId> query gives. The type extra (the video
 * notification's) picks the playlist.
 */
public class TotoActivity extends AppCompatActivity implements TrailerListAdapter.TrailerListClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private String type;
    private TrailerListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private final ArrayList<Cursor> pages = new ArrayList<>();
    /** The oldest _id listed; 0 before the first page. */
    private long lastId;
    private boolean endReached;

    /** Stored rows changed (a sync or a refresh): the list starts again from the newest page. */
    private final ContentObserver totoObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refreshLayout.setRefreshing(false);
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toto);
        type = getIntent().getStringExtra("cg.exampledev.noorfilm.collection.toto");
        if (type == null) type = "english";

        adapter = new TrailerListAdapter(this);
        adapter.setListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.toto_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!endReached && !recyclerView.canScrollVertically(1)) loadNextPage();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.toto_refresh);
        refreshLayout.setOnRefreshListener(this);

        getContentResolver().registerContentObserver(MovieContract.TotoColumns.totoUri, true, totoObserver);
        loadNextPage();
    }

    /** Appends the 25 rows older than lastId (direction 1); an empty page ends the list. */
    private void loadNextPage() {
        Uri uri = MovieContract.TotoColumns.totoUri.buildUpon().appendPath(type).appendPath("1")
                .appendPath("" + lastId).appendPath("0").build();
        Cursor page = getContentResolver().query(uri, MovieContract.TotoColumns.totoProjection, null, null, null);
        if (page == null || !page.moveToLast()) {
            endReached = true;
            if (page != null) page.close();
            return;
        }
        lastId = page.getLong(0);
        pages.add(page);
        adapter.swapCursor(new MergeCursor(pages.toArray(new Cursor[0])));
    }

    private void reload() {
        Cursor old = adapter.swapCursor(null);
        if (old != null) old.close();
        pages.clear();
        lastId = 0;
        endReached = false;
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        startService(new Intent(this, SyncIntentService.class).setAction("cg.stevendende.noorfilm.totoupdate"));
    }

    /** Opens the video in the browser or in the YouTube app, as the favourite player setting says. */
    @Override
    public void onTrailerClick(int position, String videoId) {
        Uri video = AppPrefs.isBrowserFavPlayer(this)
                ? Uri.parse(getString(R.string.youtube_base_url) + videoId)
                : Uri.parse("vnd.youtube:" + videoId);
        startActivity(new Intent(Intent.ACTION_VIEW, video));
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(totoObserver);
        super.onDestroy();
    }
}
