/*
 * Runs a two-tab search screen, with movies on tab 0 and people on tab 1, fed by a SearchView in
 * the toolbar menu. Every query goes through search(). Depending on the online flag stored in
 * AppPrefs, it either sends a Volley JSON request to the TMDB search endpoint and pushes the
 * parsed rows into the tab fragment through updateSearch, or hands the text to the current
 * fragment's onQueryChanged for local filtering. Tab changes, the online switch and SearchView
 * submit or typing all re-run search, and the first two replay lastQuery. In parallel, onCreate
 * starts a consent check that loads an interstitial ad as personalized or non-personalized, shown
 * at most once per result kind after results arrive.
 */
package cg.stevendende.noorfilm.search;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.PeopleDetailsActivity;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.TmdbJsonParser;
import cg.stevendende.noorfilm.api.volley.JsonObjectRequest;
import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.DetailsActivity;
import cg.stevendende.noorfilm.ui.adapter.FragmentTabAdapter;
import cg.stevendende.noorfilm.ui.adapter.MovieListAdapter;
import cg.stevendende.noorfilm.ui.adapter.MovieSearchAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Receives callbacks from both tab fragments and the list adapters, and turns each pick into a
 * DetailsActivity or PeopleDetailsActivity launch.
 */
public class SearchActivity extends AppCompatActivity
        implements SearchMovieFragment.OnMovieActionListener, SearchPeopleFragment.OnPersonActionListener,
        MovieSearchAdapter.MovieSearchListener,
        MovieListAdapter.MovieListListener {
    /**
     * Fragment order matters: index 0 must be SearchMovieFragment and index 1
     * SearchPeopleFragment, because the code casts fragments.get(0) and fragments.get(1) to those
     * types directly.
     */
    private FragmentTabAdapter pagerAdapter;
    private TabLayout tabLayout;
    private SwitchCompat switcher;
    private TextView onlineText;
    private int selectedTab = -1;
    /**
     * Mirrors the switch, but search() reads the AppPrefs flag itself, so the stored preference is
     * what picks the online or offline path.
     */
    boolean online = false;
    private MySingleton volleySingleton;
    Toolbar toolbar;
    MenuItem searchMenuItem;
    /**
     * Starts empty and holds the text of the latest search() call, which tab changes and switch
     * toggles replay.
     */
    public String lastQuery = "";
    /**
     * Base endpoints only; searchMovies and searchPeople append the key, the language and the
     * query as URL parameters.
     */
    public String movieSearchUrl = "http://api.themoviedb.org/3/search/movie";
    public String personSearchUrl = "http://api.themoviedb.org/3/search/person";
    /**
     * Latest SearchView text, kept even when empty; it is written back into the view on expand and
     * on menu prepare, and saved under "search_query_pop".
     */
    String searchQuery;
    /**
     * The four hints are filled in onCreate and picked by updateHintForTab from the online flag
     * and the tab position.
     */
    public String movieOnlineHint;
    public String actorOnlineHint;
    public String movieOfflineHint;
    public String actorOfflineHint;
    private String genresNames;
    public Uri movieSearchUri;
    public Uri personSearchUri;
    /**
     * Overwritten by each online search, so it only ever refers to the most recent request.
     */
    JsonObjectRequest request;
    private ViewPager viewPager;
    GifImageView loaderImage;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    ConsentForm consentForm;
    boolean personalizedAds = false;
    /**
     * These two flags limit interstitial display to once for movie results and once for people
     * results per activity instance.
     */
    boolean movieAdShown = false;
    boolean personAdShown = false;
    public boolean adFree = false;
    /**
     * Read by setSearchHint to enable or disable the SearchView submit button.
     */
    public boolean submitEnabled = true;
    public boolean reloadEnabled = true;
    public boolean searchExpanded = true;

    /**
     * Volley request tags, so pending movie or people searches can be cancelled by kind with
     * cancelAll.
     */
    private String actorType = "actor";
    private String movieType = "movie";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        MobileAds.initialize(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.e("SearchFrag", "onCreateView called");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        switcher = (SwitchCompat) findViewById(R.id.switcher);
        onlineText = (TextView) findViewById(R.id.onlineTV);
        loaderImage = (GifImageView) findViewById(R.id.loaderImg);
        movieOnlineHint = getString(R.string.search_hint_movie_online);
        actorOnlineHint = getString(R.string.search_hint_actor_online);
        movieOfflineHint = getString(R.string.search_hint_movie_offline);
        actorOfflineHint = getString(R.string.search_hint_actor_offline);
        genresNames = getString(R.string.movies_genres_names);

        //check user preference for online and offline search
        online = AppPrefs.getSearchLastStatus(this);
        if (online) {
            onlineText.setText(getString(R.string.search_online));
            onlineText.setTextColor(getResources().getColor(R.color.materialGreenClear));
        } else {
            onlineText.setText(getString(R.string.search_offline));
            onlineText.setTextColor(getResources().getColor(R.color.materialRed));
        }
        //tablayout
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                search(lastQuery, AppPrefs.getSearchLastStatus(SearchActivity.this));
                updateHintForTab(AppPrefs.getSearchLastStatus(SearchActivity.this), tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        // pagerAdapter is an instance field that starts null in every new activity, so this block
        // runs on each onCreate, recreation included.
        if (savedInstanceState == null || pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new SearchMovieFragment(), getString(R.string.tab_movie));
            pagerAdapter.addFragment(new SearchPeopleFragment(), getString(R.string.tab_actor));
            viewPager.setAdapter(pagerAdapter);
            // With two pages, a limit of 2 keeps both fragments attached, so fragments.get(1) is
            // usable while tab 0 is showing.
            viewPager.setOffscreenPageLimit(2);
        }

        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setupWithViewPager(viewPager);

        //switcher
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                online = isChecked;
                AppPrefs.setSearchLastStatus(SearchActivity.this, online);
                if (isChecked) {
                    onlineText.setText(getString(R.string.search_online));
                    onlineText.setTextColor(getResources().getColor(R.color.materialGreenClear));
                    // The Volley singleton is fetched lazily here and in the search methods; each
                    // use checks for null first.
                    if (null == volleySingleton) {
                        volleySingleton = MySingleton.getInstance(SearchActivity.this);
                    }
                    //stop search for movies
                    volleySingleton.getRequestQueue().cancelAll(movieType);
                    //.stop search for people
                    volleySingleton.getRequestQueue().cancelAll(actorType);
                    // Going online cancels any pending request and resets the visible fragment
                    // with a null query and no results before the replay below.
                    if (tabLayout.getSelectedTabPosition() == 1) {
                        ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch(null, false, null);
                    } else {
                        ((SearchMovieFragment) pagerAdapter.fragments.get(0)).updateSearch(null, false, null);
                    }

                } else {
                    onlineText.setText(getString(R.string.search_offline));
                    onlineText.setTextColor(getResources().getColor(R.color.materialRed));
                }
                updateHintForTab(online, tabLayout.getSelectedTabPosition());
                // Replays the last query in the new mode, so a filter typed offline is re-run
                // against the server after switching.
                search(lastQuery, online);
            }
        });
        // CompoundButton calls the listener only when the checked state actually changes, so
        // whether this triggers the online path depends on the switch's starting state.
        switcher.setChecked(online);
        // Ads load asynchronously once the consent status is known, so interstitialAd can still be
        // null while searches run.
        checkConsentStatus();
    }

    //listener for search query submit and text changes
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Removes focus from the SearchView before an explicit submit, which runs in whichever
            // mode is stored.
            searchMenuItem.getActionView().clearFocus();
            search(s, AppPrefs.getSearchLastStatus(SearchActivity.this));
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Live search while typing runs only offline; online searches wait for submit to avoid
            // a network call per keystroke.
            if (!AppPrefs.getSearchLastStatus(SearchActivity.this)) {
                // Needs at least two characters: "a" filters nothing, "av" calls search("av",
                // false).
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    search(s, false);
                    Log.i("movies_search", s);
                }
            }
            // Recorded in both modes and for every change, so a cleared field stores "".
            searchQuery = s;
            return true;
        }
    };

    /**
     * Builds a new InterstitialAd on every call, replacing any earlier one; show() in the search
     * callbacks uses whichever instance is current.
     */
    private void loadAds(boolean isPersonalised) {
        personalizedAds = isPersonalised;
        interstitialAd = new InterstitialAd(SearchActivity.this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Answers.getInstance().logCustom(new CustomEvent("search_inter_clicked"));
                // A click is logged as a custom Answers event and recorded in AppPrefs.
                AppPrefs.markAdEnabled(SearchActivity.this);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        //non-personalized requests carry the "npa" extras bundle
        adRequest = personalizedAds ?
                new AdRequest.Builder()
                        .addTestDevice(MainActivity.testDeviceIdAlt)
                        .build()
                : new AdRequest.Builder()
                .addTestDevice(MainActivity.testDeviceIdAlt)
                .addNetworkExtrasBundle(AdMobAdapter.class, createNonPersonalizedBundle())
                .build();
        interstitialAd.loadAd(adRequest);

    }

    @Override
    public void onMovieClicked(int position, ContentValues details) {
        openDetails(position, null, details);
    }

    /**
     * Every launch sends position, movie, colour values and twopanes=false, and DetailsActivity
     * reads these fixed extra keys; film may be null.
     */
    private void openDetails(int position, Movie film, ContentValues details) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("cg.stevendende.extra.movie.position", position);
        intent.putExtra("cg.stevendende.extra.movie", film);
        intent.putExtra("cg.stevendende.extra.movie.mutedcolor", details);
        intent.putExtra("cg.stevendende.extra.fragment.twopanes", false);
        startActivity(intent);
    }

    @Override
    public void onMovieAction(int position, Movie film, ContentValues details) {
        openDetails(position, film, details);
    }

    @Override
    public void onPersonAction(int pos, Person person) {
        Intent intent = new Intent(this, PeopleDetailsActivity.class);
        intent.putExtra("cg.stevendende.noorfilm.people", person);
        startActivity(intent);
    }

    /**
     * Any exception is swallowed because searchMenuItem stays null until onCreateOptionsMenu, and
     * tab setup in onCreate can ask for a hint before then.
     */
    public void setSearchHint(String hint){
        try{
            ((SearchView)searchMenuItem.getActionView()).setQueryHint(hint);
            // Submit is enabled or disabled on every hint change.
            if (submitEnabled){
                ((SearchView)searchMenuItem.getActionView()).setSubmitButtonEnabled(true);
            }else{
                ((SearchView)searchMenuItem.getActionView()).setSubmitButtonEnabled(false);
            }
        } catch (Exception e){
            //search menu item may not be created yet
        }

    }

    //perform search online or offline
    public void search(String query, boolean isOnline) {
        if (tabLayout.getSelectedTabPosition() == 1) {
            //search actor
            if (AppPrefs.getSearchLastStatus(SearchActivity.this)) {
                // Exceptions from the online request setup are discarded, so a failed start leaves
                // the fragment as it was.
                try {
                    searchPeople(query);
                } catch (Exception e) {
                }
            } else {
                // Offline, the page fragment is found by the tag "android:switcher:<pager
                // id>:<current item>"; if no fragment has that tag, the query is ignored.
                SearchPeopleFragment frag = ((SearchPeopleFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem()));
                if (frag != null) {
                    frag.onQueryChanged(query);
                }
            }
        } else {
            //search movie
            if (AppPrefs.getSearchLastStatus(SearchActivity.this)) {
                try {
                    searchMovies(query);
                } catch (Exception e) {
                }
            } else {
                SearchMovieFragment frag = ((SearchMovieFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem()));
                if (frag != null) {
                    frag.onQueryChanged(query);
                }
            }
        }
        // Stored even when the search was skipped or threw, so the next tab change or toggle
        // replays this text.
        lastQuery = query;
    }

    /**
     * Position 0 takes the movie hint; any other position takes the actor hint.
     */
    void updateHintForTab(boolean isOnline, int position) {
        if (!isOnline) {
            if (position == 0) {
                setSearchHint(movieOfflineHint);
            } else {
                setSearchHint(actorOfflineHint);
            }
        } else {
            if (position == 0) {
                setSearchHint(movieOnlineHint);
            } else {
                setSearchHint(actorOnlineHint);
            }
        }
    }

    @Override
    public void setEmptyVisibility(int visibility) {

    }

    @Override
    public void onPersonClicked(int position, ContentValues details) {
        Person person = new Person();
        person.setPersonId(details.getAsLong("p_id"));
        person.setName(details.getAsString("p_name"));
        person.setProfilePath(details.getAsString("p_image"));
        person.setImageSize(details.getAsString("image_size"));
        person.setTintColor(details.getAsInteger("color"));
        person.setFavorite(true);
        onPersonAction(position, person);
    }

    @Override
    public void setEmptyVisibility2(int visibility) {

    }

    @Override
    public void onMovieClicked2(int position, ContentValues details) {
        Movie movie = new Movie();
        movie.setMovieId(details.getAsLong("_id"));
        movie.setTitle(details.getAsString("mov_title"));
        movie.setOriginalTitle(details.getAsString("mov_img_backdrop"));
        movie.setOverview(details.getAsString("mov_img_poster"));
        movie.isFavorite = true;
        openDetails(position, movie, details);
    }

    //perform search online
    private void searchMovies(final String query) {
        ((SearchMovieFragment) pagerAdapter.fragments.get(0)).updateSearch(query, true, null);
        loaderImage.setVisibility(View.VISIBLE);
        Uri.Builder builder = Uri.parse(movieSearchUrl).buildUpon();
        // language takes the default locale's toString form; a French-France device sends "fr_FR".
        builder.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("language", Locale.getDefault().toString())
                .appendQueryParameter("query", query);
        movieSearchUri = builder.build();

        request = new JsonObjectRequest(movieSearchUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loaderImage.setVisibility(View.GONE);
                try {
                    ((SearchMovieFragment) pagerAdapter.fragments.get(0)).updateSearch(query, false,
                            TmdbJsonParser.moviesListValues(response, genresNames));
                    //admob ad
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // isLoaded stays false until the ad request completes; if no ad
                                // was created yet, the exception is caught and nothing is shown.
                                if (!movieAdShown && interstitialAd.isLoaded()) {
                                    movieAdShown = true;
                                    interstitialAd.show();
                                }
                            } catch (Exception e) {
                                //do nothing on error;
                            }
                        }
                    }, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((SearchMovieFragment) pagerAdapter.fragments.get(0)).updateSearch(query, false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((SearchMovieFragment) pagerAdapter.fragments.get(0)).updateSearch(query, false, null);
                // The error path hides the loader with INVISIBLE, while success uses GONE.
                loaderImage.setVisibility(View.INVISIBLE);
            }
        });
        request.setTag(movieType);
        // Caching is off, so each search hits the server again.
        request.setShouldCache(false);

        if (volleySingleton == null) {
            volleySingleton = MySingleton.getInstance(SearchActivity.this);
        }
        // Both tags are cancelled before adding, so only the newest movie or people search can
        // deliver a response.
        volleySingleton.getRequestQueue().cancelAll(movieType);
        volleySingleton.getRequestQueue().cancelAll(actorType);
        volleySingleton.getRequestQueue().add(request);
    }

    /**
     * Unlike movie search, an empty query returns at once without touching the fragment or the
     * network. The request carries no language parameter.
     */
    private void searchPeople(final String query) {
        if(TextUtils.isEmpty(query)){
            return;
        }
        ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch(query, true, null); //show progress and init progressbar
        loaderImage.setVisibility(View.VISIBLE);
        Uri.Builder builder = Uri.parse(personSearchUrl).buildUpon();
        builder.appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                .appendQueryParameter("query", query);
        personSearchUri = builder.build();

        //stop previous search for movies
        volleySingleton.getRequestQueue().cancelAll(movieType);
        //stop previous search for people
        volleySingleton.getRequestQueue().cancelAll(actorType);

        request = new JsonObjectRequest(personSearchUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loaderImage.setVisibility(View.GONE);
                try {
                    ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch(query, false,
                            TmdbJsonParser.peopleSearchValues(response));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Uses its own flag, so a movie interstitial does not stop one
                                // from being shown after people results.
                                if (!personAdShown && interstitialAd.isLoaded()) {
                                    personAdShown = true;
                                    interstitialAd.show();
                                }
                            } catch (Exception e) {
                                //do nothing on error;
                            }
                        }
                    }, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch(query, false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loaderImage.setVisibility(View.INVISIBLE);
                ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch(query, false, null);
            }
        });
        request.setTag(actorType);
        // Caching is off here too, so a repeated people query goes back to the server.
        request.setShouldCache(false);

        if (volleySingleton == null) {
            volleySingleton = MySingleton.getInstance(SearchActivity.this);
        }
        // Only the add is needed here, since both tags were already cancelled above.
        volleySingleton.getRequestQueue().add(request);
    }

    /**
     * Asks the consent SDK for the current status for the publisher ids. PERSONALIZED and
     * NON_PERSONALIZED load ads directly, UNKNOWN opens the form, and any other status or a failed
     * update loads no ad.
     */
    public void checkConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(MainActivity.publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                   loadAds(true);
                } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    loadAds(false);
                } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                    showConsentForm();
                }
                Log.d("ads_consent", "onConsentInfoUpdated, Consent Status = ${consentStatus.name}");
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                Log.d("ads_consent", "onFailedToUpdateConsentInfo - $errorDescription");
            }
        });
    }

    /**
     * Offers personalized, non-personalized and ad-free choices. load() is asynchronous and show()
     * is called only from onConsentFormLoaded, after loading completes.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        // If URL parsing throws, privacyUrl stays null and is passed to the builder as is.
        try {
            // TODO: Replace with your app's privacy policy URL.
            privacyUrl = new URL("https://www.your.com/privacyurl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(SearchActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d("ads_consent", "Requesting Consent: onConsentFormLoaded");
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String s) {
                        // On form error it falls back to the stored consent status: personalized
                        // only for PERSONALIZED, and non-personalized for anything else.
                        ConsentInformation consentInformation = ConsentInformation.getInstance(
                                SearchActivity.this);
                        loadAds(consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED);
                        Log.d("ads_consent", "Requesting Consent: onConsentFormError. $reason");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                  Boolean userPrefersAdFree) {
                        Log.d("ads_consent", "Requesting Consent: onConsentFormClosed");

                        // Choosing ad-free loads no interstitial at all; the null check guards the
                        // boxed Boolean before unboxing.
                        if (userPrefersAdFree != null && userPrefersAdFree) {
                            Log.d("ads_consent", "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d("ads_consent", "Requesting Consent: onConsentFormClosed. " +
                                    "Consent Status = $consentStatus");
                            if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                                loadAds(true);
                            } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                                loadAds(false);
                            } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                                loadAds(false);
                            }
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d("ads_consent", "Requesting Consent: onConsentFormOpened");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // load() only starts fetching the form; it is shown later from onConsentFormLoaded.
        consentForm.load();
    }

    /**
     * Returns a fresh bundle on each call, holding npa set to "1".
     */
    private Bundle createNonPersonalizedBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.getItem(0);
        MenuItemCompat.OnActionExpandListener expansionListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchExpanded = true;
                // Expanding restores searchQuery without submitting, so offline mode filters
                // through the text listener and online mode does not fetch.
                if(searchQuery != null){
                    ((SearchView)(menuItem.getActionView())).setQuery(searchQuery, false);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Returning true lets the view collapse normally.
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, expansionListener);
        ((SearchView)searchMenuItem.getActionView()).setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs after onCreate built the pager, and primes the people fragment with an empty query and
     * no loading state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((SearchPeopleFragment) pagerAdapter.fragments.get(1)).updateSearch("", false, null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(searchMenuItem != null){
            searchMenuItem.expandActionView();
            if(searchQuery != null){
                ((SearchView)searchMenuItem.getActionView()).setQuery(searchQuery, true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore value of members from saved state
        if(savedInstanceState.getString("search_query_pop") != null) {
            searchQuery = savedInstanceState.getString("search_query_pop");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if(searchMenuItem != null) {
            savedInstanceState.putString("search_query_pop", ((SearchView) searchMenuItem.getActionView()).getQuery().toString());
        }else if (searchQuery != null){
            savedInstanceState.putString("search_query_pop", searchQuery);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        if (null == volleySingleton) {
            volleySingleton = MySingleton.getInstance(SearchActivity.this);
        }
        //stop search for movies
        try {
            volleySingleton.getRequestQueue().cancelAll(movieType);
        } catch (Exception e) {
        }
        //.stop search for people
        try {
            volleySingleton.getRequestQueue().cancelAll(actorType);
        } catch (Exception e) {
        }

        super.onStop();
    }

}
