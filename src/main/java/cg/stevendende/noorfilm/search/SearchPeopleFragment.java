/*
 * Shows people search results in a RecyclerView with two adapters. PeopleSearchAdapter2 is fed by
 * loader 122 through a CursorLoader on the people URI built from the query. SearchPeopleAdapter is
 * filled with ContentValues by updateSearch. onQueryChanged selects the cursor adapter and
 * restarts the loader, onLoadFinished swaps in the cursor and calls updateEmptyState, and
 * updateSearch selects the list adapter. The offline flag picks whether updateEmptyState or
 * onVisibilityRequest has effect. Both adapters are created in onCreateView and dropped in
 * onDestroyView, so later users of the cursor adapter check it for null or rebuild it.
 */
package cg.stevendende.noorfilm.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.adapter.PeopleSearchAdapter2;
import cg.stevendende.noorfilm.ui.adapter.SearchPeopleAdapter;

import java.util.ArrayList;

public class SearchPeopleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PeopleSearchAdapter2.PersonSearchListener, SearchPeopleAdapter.OnPersonActionListener {


    /**
     * Host activity callbacks; onAttach casts the context to this type. The names cross over: the
     * fragment's onPersonAction with ContentValues calls onPersonClicked here, and its
     * onPersonClicked with a Person calls onPersonAction.
     */
    public interface OnPersonActionListener{
        void onPersonClicked(int position, ContentValues values);

        void onPersonAction(int position, Person person);
    }

    public OnPersonActionListener listener;

    private RecyclerView recyclerView;
    private RelativeLayout emptyContainer;
    private TextView emptyText;
    private String emptyMessage;
    public String query;
    private PeopleSearchAdapter2 onlineAdapter;
    private SearchPeopleAdapter offlineAdapter;

    /**
     * Row to scroll to after a load; -1 means none. It is set from saved state in onCreateView and
     * onViewStateRestored, and when the fragment is hidden.
     */
    private int scrollPosition = -1;

    View rootView;
    private LinearLayoutManager layoutManager;

    int offset = 0;
    boolean pendingReload = true;
    /**
     * True while the list adapter is shown; its first value is the status stored in AppPrefs.
     */
    boolean offline = false;
    private boolean isActive = false;

    /**
     * LIKE arguments of the last non-empty query, passed to the cursor adapter as genres.
     */
    public String[] queryArgs;



    @Override
    public void onResume() {
        // Re-registers this fragment as the cursor adapter's listener on every resume.
        super.onResume();
        if(onlineAdapter!=null)
            onlineAdapter.setListener(this);
    }

    /**
     * Reads the query field. Each word adds one OR-ed LIKE on p_name; for example, "tom hanks"
     * gives "p_name LIKE ? OR p_name LIKE ? " with %tom% and %hanks%. The query is also put into
     * the URI through withPath, even when it is null or blank.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        Log.e("SearchFrag", " onCreateLoader-query="+query);

        String[] projection = MovieContract.PeopleColumns.peopleProjection;
        String sortOrder = "p_name";
        String[] whereArgs;
        String where ="";

            // TextUtils.isEmpty covers null and "", and the trim check covers blanks. The fixed
            // literal is then bound, and queryArgs keeps its old value.
            if (TextUtils.isEmpty(query) || query.trim().isEmpty()) {
                whereArgs = new String[]{"/&@&@&@&@&/"};
                where = "p_name" + " LIKE ? ";
            } else {
                String[] words = query.trim().split(" +");
                whereArgs = new String[words.length];

                //build the where und where args separately
                int wordCount = 0;

                for (String word : words) {
                    whereArgs[wordCount] = "%" + (word) + "%";

                    // The first word assigns where instead of appending, so the clause has no
                    // leading OR.
                    if (wordCount == 0) {
                        where = "p_name" + " LIKE ?";

                    } else {
                        where += " OR p_name LIKE ? ";
                    }
                    wordCount++;
                }
                queryArgs = whereArgs;
            }

            loader = new CursorLoader(getActivity(), MovieContract.PeopleColumns.withPath(query),
                    projection, where, whereArgs, sortOrder);


        return loader;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (OnPersonActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_movie, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);
        emptyText = (TextView) rootView.findViewById(R.id.oopsTextView);
        offline = AppPrefs.getSearchLastStatus(getActivity());
        emptyMessage = getString(R.string.alert_search_empty);


        // The scroll position is read here as well as in onViewStateRestored. The query uses the
        // same key as the movie fragment.
        if(savedInstanceState!=null){
            String q = null;
            q = savedInstanceState.getString("cg.stevendende.noorfilm.movie.query");
            scrollPosition = savedInstanceState.getInt("cg.stevendende.noorfilm.fragpple.scroll", -1);
            if(q!=null)
                query = q;
        }
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Both adapters are rebuilt with every view, because onDestroyView discards them.
        offlineAdapter = new SearchPeopleAdapter(getActivity());
        offlineAdapter.setListener(this);
        onlineAdapter = new PeopleSearchAdapter2(getActivity());
        onlineAdapter.setListener(this);


        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.emptyMessageContainer);

        return rootView;
    }

    @Override
    public void onPersonAction(int position, ContentValues values) {
        listener.onPersonClicked(position, values);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(onlineAdapter !=null)
            onlineAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (onlineAdapter != null) {

            onlineAdapter.setGenres(queryArgs);
            onlineAdapter.setQuery(query);

            // A null or empty cursor is handed to the adapter too, so no previous rows stay listed.
            // The empty message appears only for a non-empty query.
            if ((cursor != null && cursor.getCount() == 0) || cursor == null) {
                onlineAdapter.swapCursor(cursor);
                if (query != null && query.length() != 0) {
                    // Only visibility affects updateEmptyState; the other two arguments do not
                    // change what it does.
                    updateEmptyState(View.VISIBLE, false, 0);
                }
            } else {

                // GONE hides the message without keeping its layout space.
                updateEmptyState(View.GONE, false, cursor.getCount());

                onlineAdapter.swapCursor(cursor);

                recyclerView.scrollToPosition(scrollPosition);
            }
            // The listener is set again after every result.
            onlineAdapter.setListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached here, after onCreateView has built both, following the stored
        // offline status.
        if(offline){
            recyclerView.setAdapter(offlineAdapter);
            offlineAdapter.setListener(this);
        }else{
            recyclerView.setAdapter(onlineAdapter);
            onlineAdapter.setListener(this);
        }

        if(savedInstanceState!=null && scrollPosition!=-1 && recyclerView!=null){
            onlineAdapter.getItemCount();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // onQueryChanged restarts this same id.
        getLoaderManager().initLoader(122, null, this);

        Log.i("SearchMovieFrag", "onActivityCreated() load initialized");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without a view, recyclerView is null and the first put throws, so the query is skipped
        // too.
        try{
            outState.putInt("cg.stevendende.noorfilm.fragpple.scroll", ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            outState.putString("cg.stevendende.noorfilm.movie.query", query);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser!=true  && recyclerView != null){
            // Remembers the first visible row when the fragment is hidden, for the next load to
            // scroll to.
            scrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(recyclerView!=null)
            recyclerView.destroyDrawingCache();
    }

    @Override
    public void onDestroyView() {
        // Both adapters are dropped here. onResume() and onLoaderReset check for a null onlineAdapter, and
        // onQueryChanged rebuilds it.
        onlineAdapter.swapCursor(null);
        //reset adapters
        onlineAdapter =null;
        offlineAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // -1 also means "not stored", so a saved -1 leaves scrollPosition unchanged.
        if(savedInstanceState!=null && savedInstanceState.getInt("cg.stevendende.noorfilm.fragpple.scroll", -1)!=-1){
            scrollPosition = savedInstanceState.getInt("cg.stevendende.noorfilm.fragpple.scroll");
        }
    }




    /**
     * Shows caller-supplied results in the list adapter. offline is reloaded from AppPrefs rather
     * than set true, so onVisibilityRequest shows the empty message only if the stored status is
     * offline. With scrollUp true, only the adapter's query is cleared and the message hidden.
     * Otherwise results replace the adapter's list, the query becomes its single column, and the
     * list redraws.
     */
    public void updateSearch(String query, boolean scrollUp, final ArrayList<ContentValues> results) {
        if(getActivity()==null)
            return;

        offline = AppPrefs.getSearchLastStatus(getActivity());
        recyclerView.setAdapter(offlineAdapter);


        // A null query is stored as "".
        this.query = query==null?"":query;


        if (scrollUp) {
            offlineAdapter.setQuery(null);

            hideEmptyView();
        } else {
            clearSearch();

            if(results==null ||results.size()==0){
                onVisibilityRequest(View.VISIBLE);
            }

            offlineAdapter.results = results;

            offlineAdapter.setQuery(this.query);
            offlineAdapter.setColumns(new String[]{this.query});
            offlineAdapter.notifyDataSetChanged();
            offlineAdapter.setListener(this);


        }
    }

    private void clearSearch() {
    }

    private void hideEmptyView() {
        onVisibilityRequest(View.GONE);
    }

    public void onQueryChanged(String newQuery){
        if(getActivity()==null)
            return;
        // After onDestroyView() has set onlineAdapter to null, this call throws and the catch builds and
        // registers a new adapter.
        try{
            onlineAdapter.setListener(this);
        }catch (Exception ex){
            onlineAdapter = new PeopleSearchAdapter2(getActivity());
            onlineAdapter.setListener(this);
        }
        // The cursor adapter is set on every call, even when it is already shown.
        recyclerView.setAdapter(onlineAdapter);
        query = newQuery==null?"":newQuery;
        if(newQuery==null){
            newQuery = "";
        }
        offline = false;
        // The adapter's query is cleared and the list redrawn before deciding whether to reload.
        onlineAdapter.setQuery(null);
        onlineAdapter.notifyDataSetChanged();
        // query already equals newQuery here, so the restart depends on newQuery having at least
        // two characters. "a" only redraws, while "ab" restarts loader 122, whose onCreateLoader
        // reads this.query.
        if( newQuery.length()>=2 || newQuery.length()<query.length() ){
            this.query = newQuery;
            getLoaderManager().restartLoader(122, null, this);
        }
        query = newQuery;
    }


    @Override
    public void updateEmptyState(int visibility, boolean isLoading, int itemCount) {
        if(!offline){
            emptyContainer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                emptyText.setText(getString(R.string.placeholder_empty_movie, emptyMessage, query));
            }
        }
    }

    @Override
    public void onPersonClicked(int position, Person person) {
        listener.onPersonAction(position, person);

    }

    @Override
    public void onVisibilityRequest(int updateState) {
        if (offline) {
            emptyContainer.setVisibility(updateState);
            if (updateState == View.VISIBLE) {
                emptyText.setText(getString(R.string.placeholder_empty_movie, emptyMessage, query));
            }
        }
    }


}
