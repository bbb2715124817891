/*
 * Hosts a two-page ViewPager with the favourite-movies tab (MoviesTabFragment) at index 0 and the
 * people tab (SearchMovieFragment) at index 1, and gives both child fragments this fragment's own
 * arguments. The host activity must implement TitleListener; it receives a hint string for the
 * selected tab each time a tab is chosen or a query is set. The last query is kept in the query
 * field and sent again to a tab when it is selected. setQuery routes the text by the selected tab:
 * index 1 goes to searchMovies and any other index goes to MoviesTabFragment.setQuery. The adapter
 * is built only once per fragment instance, so a recreated view reuses the same child fragments.
 */
package cg.stevendende.noorfilm.ui.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.ui.adapter.FragmentTabAdapter;

public class CollectionsFragment extends Fragment {

    /**
     * Implemented by the host activity, which gets movieHint for tab position 0 and actorHint for
     * any other position.
     */
    public interface TitleListener {
        void onTitleChanged(String title);
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;
    private int selectedTab = -1;
    /**
     * Assigned in onAttach and cleared in onDetach; onTabSelected skips the callback while it is
     * null.
     */
    public TitleListener listener;
    View rootView;
    /**
     * Filled from string resources in onCreateView, so the hints exist only once a view has been
     * created.
     */
    public String movieHint;
    public String actorHint;
    TabLayout.OnTabSelectedListener tabSelectedListener;
    Handler handler;
    boolean reloading = false;
    boolean initialLoad  = true;
    /**
     * The last query stored by setQuery; it starts empty and is sent again on every tab selection,
     * so a newly shown tab filters by the same text.
     */
    public String query = "";
    private MySingleton requestSingleton;
    private boolean loaded = false;
    private String actorType ="actor";
    private String movieType ="movie";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         rootView = inflater.inflate(R.layout.fragment_collections, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager =  rootView.findViewById(R.id.viewPager);
        movieHint = getString(R.string.search_hint_movie_fav);
        actorHint = getString(R.string.search_hint_actor_fav);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // TitleListener.
        listener =(TitleListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only used in onDestroyView to drop any queued callbacks and messages.
        handler = new Handler();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A tab selection first sends the stored query to the newly selected page and then reports
        // that tab's hint with its position.
        tabSelectedListener = new TabLayout.OnTabSelectedListener(){
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        setQuery(query);
                        CollectionsFragment.this.onTabSelected(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        try {
            // Because the adapter is created only when null, a view rebuilt from the back stack
            // reattaches the same two child fragments; setQuery depends on index 0 being the movie
            // tab and index 1 being the people tab.
            if (pagerAdapter == null) {
                pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());

                MoviesTabFragment movieFragment = new MoviesTabFragment();
                SearchMovieFragment peopleFragment = new SearchMovieFragment();
                movieFragment.setArguments(getArguments());
                peopleFragment.setArguments(getArguments());
                pagerAdapter.addFragment(movieFragment, getString(R.string.tab_movie));
                pagerAdapter.addFragment(peopleFragment, getString(R.string.tab_fav_people));
                Log.i("CollectionFrag", "____________ ViewPager adapter recreated ____________");
            }

            // With only two pages, a limit of 2 keeps the page that is not visible alive instead
            // of destroying its view.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);

            // Creates the tabs from the adapter's page titles and keeps tab selection in step with
            // swipes.
            tabLayout.setupWithViewPager(viewPager);

        } catch (IllegalStateException e) {
            // If an IllegalStateException is thrown here, it is only logged, and the ViewPager may
            // be left without an adapter.
            e.printStackTrace();
        }
    }

    public void setQuery(String query){
        reloading = true;
        // When tabLayout is still null, the hint for position 0 (movieHint) is reported.
        onTabSelected(tabLayout == null ? 0 : tabLayout.getSelectedTabPosition());
        // Returns before storing the query when getActivity() is null, so an early call only updates the
        // hint.
        if(getActivity() == null) return;

        this.query = query;

        try {
            // Any position other than 1, including -1 when no tab is selected, is sent to the
            // movie tab. Example: with tab 1 selected, the query "star" calls
            // searchMovies("star").
            if(tabLayout.getSelectedTabPosition() == 1) {
                ((SearchMovieFragment) pagerAdapter.fragments.get(1)).searchMovies(query);
                Log.i("ColFrag", "in reload PEOPLE");

            } else {
                ((MoviesTabFragment) pagerAdapter.fragments.get(0)).setQuery(query);
                Log.i("ColFrag", "in reload MOVIE");
            }
        } catch (NullPointerException e) {
            // A NullPointerException from either child call is logged; the query has already been
            // stored by this point.
            e.printStackTrace();
        }
    }

    /**
     * Maps position 0 to movieHint and every other value, including -1, to actorHint.
     */
    void onTabSelected(int position){
        if(listener != null){

            String hint = (position == 0)?movieHint : actorHint;
            listener.onTitleChanged(hint);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener prevents onTabSelected from calling into an activity that is no
        // longer attached.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onDestroyView() {
        // Pending handler callbacks are removed before super.onDestroyView(), so none run after this point.
        handler.removeCallbacksAndMessages(null);
        requestSingleton = null;
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
