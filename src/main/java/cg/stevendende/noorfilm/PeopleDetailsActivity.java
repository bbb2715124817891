/*
 * Shows a person's details fragment with a banner ad beneath it, and turns movie values reported
 * by the fragment into a launch of the movie details screen. On first creation it builds the
 * fragment from the launching intent's extras and adds it under a fixed tag. On recreation it
 * looks the fragment up by that tag and re-adds it only if it is detached. A string key travels
 * through the saved-state bundle in both directions, and the ad listener shows or hides the ad
 * container.
 */
package cg.stevendende.noorfilm;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.ui.DetailsActivity;
import cg.stevendende.noorfilm.ui.details.PersonDetailsFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Shows the details of a person, with a banner ad below them.
 */
public class PeopleDetailsActivity extends AppCompatActivity implements PersonDetailsFragment.ValuesListener {

    /**
     * Set in onCreate: either newly created, or found again by its tag after recreation.
     */
    PersonDetailsFragment peopleFragment;
    /**
     * Carried across recreation under the same bundle key in onSaveInstanceState, onCreate and
     * onRestoreInstanceState.
     */
    String movieKey;
    boolean ready = true;

    /**
     * Called by the fragment with a movie row. It builds a favorite Movie from the row and opens
     * DetailsActivity in single-pane mode at position 0, also passing the full values as an extra.
     */
    @Override
    public void onValuesUpdated(ContentValues values) {

        Movie m = new Movie();
        m.setMovieId(values.getAsLong("_id"));
        m.setTitle(values.getAsString("mov_title"));
        m.setOriginalTitle(values.getAsString("mov_img_backdrop"));
        m.setOverview(values.getAsString("mov_img_poster"));
        m.isFavorite = true;

        //show details
        Intent detailIntent = new Intent(this, DetailsActivity.class);
        detailIntent.putExtra("cg.stevendende.extra.movie.position", 0);
        detailIntent.putExtra("cg.stevendende.extra.movie", m);
        detailIntent.putExtra("cg.stevendende.extra.movie.mutedcolor", values);
        detailIntent.putExtra("cg.stevendende.extra.fragment.twopanes", false);
        // Request code 6 tags the result of this launch.
        startActivityForResult(detailIntent, 6);

    }

    private LinearLayout adsContainer;
    AdRequest adRequest;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // savedInstanceState is non-null when this activity is recreated
        // (e.g. when rotating the screen from portrait to landscape).
        if (savedInstanceState == null) {
            // The launching intent's extras become the fragment's arguments unchanged.
            peopleFragment = new PersonDetailsFragment();
            Bundle b = getIntent().getExtras();
            peopleFragment.setArguments(b);
            // Add the fragment to the container.
            try {
                // An IllegalStateException from the commit is only logged, which leaves the
                // container empty.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_details, peopleFragment, "tag.details.people.fragment").commit();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        } else {
            movieKey = savedInstanceState.getString("cg.filmdev.noorfilm.moviebd");

            // The fragment manager restores fragments on recreation, so the tag used at the first
            // commit finds this one; if it is missing, no fragment is added.
            peopleFragment = (PersonDetailsFragment) getSupportFragmentManager().findFragmentByTag("tag.details.people.fragment");
            if (peopleFragment != null) {

                Bundle b = getIntent().getExtras();
                if (b == null) b = new Bundle();

                peopleFragment.setArguments(b);

                // Re-adds the fragment only when it is detached, so an attached fragment is not
                // added twice.
                if (!peopleFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_details, peopleFragment, "tag.details.people.fragment").commit();
                }
            }


        }

        adsContainer = (LinearLayout) findViewById(R.id.adsContainer);


        /*START BANNER ADS setup*/
        adView = (AdView) findViewById(R.id.adDetails);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is made visible only after a banner actually loads.
                adsContainer.setVisibility(View.VISIBLE);
                Log.e("ads_status", "banner loaded in people");

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("ads_status", "banner failed to load in people");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad hides the whole container.
                adsContainer.setVisibility(View.GONE);
            }
        };
        adView.setAdListener(adListener);

        // The request registers MainActivity.testDeviceIdAlt as a test device.
        adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity.testDeviceIdAlt).build();
        //load the banner
        adView.loadAd(adRequest);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
            movieKey = savedInstanceState.getString("cg.filmdev.noorfilm.moviebd");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is written before calling super, alongside the framework's own saved state.
        outState.putString("cg.filmdev.noorfilm.moviebd", movieKey);

        super.onSaveInstanceState(outState);
    }
}
