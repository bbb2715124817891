/*
 * Shows one movie's details screen and a banner ad below it. On first launch it builds the details
 * fragment from the launching Intent's extras and clears the movie's new flag through the content
 * provider. On recreation it reattaches the tagged fragment and restores the movie id. When the
 * network is up and AppPrefs says an ad is due, it registers a listener that shows or hides the ad
 * container, then asks the consent SDK for the stored status. A known status goes straight to
 * loadAds; an unknown one goes to the consent form, whose callbacks end in loadAds. Cast taps from
 * the fragment open the person screen carrying the current movie id.
 */
package cg.stevendende.noorfilm.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.PeopleDetailsActivity;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.ui.details.DetailsCastsFragment;
import cg.stevendende.noorfilm.ui.details.MovieDetailsFragment;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.MalformedURLException;
import java.net.URL;

public class DetailsActivity extends AppCompatActivity implements
        DetailsCastsFragment.OnCastClickListener {

    /**
     * Banner view taken from the layout in onCreate; loadAds requests into it, and onPause,
     * onResume and onDestroy pause, resume and destroy it.
     */
    private AdView adView;
    AdRequest adRequest;
    ConsentForm consentForm;
    /**
     * Last value passed to loadAds; onSaveInstanceState writes it under
     * MainActivity.personalAdsKey.
     */
    boolean personalizedAds;
    private LinearLayout adsContainer;

    /**
     * True when onCreate received saved state; onResume shows the ad container and resumes the ad
     * only in that case.
     */
    private boolean isRestored = false;
    /**
     * Movie database id of the shown movie, taken from the incoming Movie or the saved state, and
     * copied onto each Person sent to the people screen.
     */
    String movieId;
    MovieDetailsFragment detailsFragment;

    /**
     * Both branches add the same test device; only the non-personalized branch attaches the npa
     * extras for the AdMob adapter. It is reached from the consent update listener and the form's
     * closed and error callbacks, so it can run after onCreate has returned.
     */
    private void loadAds(boolean personalized) {
        personalizedAds = personalized;
        Log.d("ads_consent", "loading adsn customized" + personalizedAds);
        adRequest =
                (personalizedAds ? new AdRequest.Builder().addTestDevice(MainActivity.testDeviceIdAlt) : new AdRequest.Builder().addTestDevice(MainActivity.testDeviceIdAlt).addNetworkExtrasBundle(
                        AdMobAdapter.class, createNonPersonalizedExtras())).build();

        adView.loadAd(adRequest);
    }

    /**
     * Reached only when the consent status is UNKNOWN. The closed callback below ends in loadAds,
     * so no ad is requested until the form is closed (or fails to load, below).
     */
    private void showConsentForm() {
        // If the URL constructor throws, myUrl stays null and is still handed to the form builder.
        URL myUrl = null;

        try {
            myUrl = new URL("https://www.your.com/privacyurl");
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // The form offers personalized, non-personalized and ad-free choices, and is shown only
        // from onConsentFormLoaded after load() below completes.
        consentForm =
                new ConsentForm.Builder(
                        this,
                        myUrl).withListener(
                        new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                /// consent form loaded successfully on this stage you have to show loaded form to user

                                Log.d("ads_consent", "Requesting Consent: onConsentFormLoaded");
                                consentForm.show();
                            }

                            @Override
                            public void onConsentFormError(String reason) {
                                // consent form error occurred
                                loadAds(ConsentInformation.getInstance(DetailsActivity.this).getConsentStatus()
                                        == ConsentStatus.PERSONALIZED); // no consent recorded: ads as the stored status allows
                                Log.d("ads_consent",
                                        "Requesting Consent: onConsentFormError. $reason");
                            }

                            @Override
                            public void onConsentFormOpened() {
                                /// consent form is open on this stage
                                Log.d("ads_consent",
                                        "Requesting Consent: onConsentFormOpened");

                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus,
                                                  Boolean userPrefersAdFree) {
                                ///consent form is closed on this stage
                                Log.d("ads_consent", "Requesting Consent: onConsentFormClosed");
                                // Both branches map the status the same way: PERSONALIZED and
                                // UNKNOWN give personalized ads, NON_PERSONALIZED gives
                                // non-personalized. Choosing ad-free therefore still ends in an ad
                                // request.
                                boolean personalized = false;

                                // A null userPrefersAdFree counts as false.
                                if (userPrefersAdFree != null ? userPrefersAdFree  : false) {
                                    //user opted out to remove ads
                                    Log.d("ads_consent", "Requesting Consent: User prefers AdFree");
                                    if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                                        personalized = true;
                                    } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                                        personalized = false;
                                    } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                                        personalized = true;
                                    }
                                } else {
                                        Log.d("ads_consent", "Requesting Consent: onConsentFormClosed. Consent Status = $consentStatus");

                                    if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                                        personalized = true;
                                    } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                                        personalized = false;
                                    } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                                        personalized = true;
                                    }
                                }
                                loadAds(personalized);

                            }

                        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();
        consentForm.load();
    }


    /**
     * Builds the network extras that request non-personalized ads.
     */
    private Bundle createNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        int orientation = getResources().getConfiguration().orientation;
        // On recreation the movie id comes back from the saved bundle, and the fragment is looked
        // up by its tag. It is put back into the container only if it was found and is not already
        // added.
        if (savedInstanceState != null) {
            isRestored = true;
            movieId = savedInstanceState.getString("cg.example.noorfilm.moviebd");
            detailsFragment = (MovieDetailsFragment) getSupportFragmentManager().findFragmentByTag("tag.details.fragment");
            if (detailsFragment != null && !detailsFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_details, detailsFragment, "tag.details.fragment").commit();
            }

        } else {
            isRestored = false;
        }
        adsContainer = (LinearLayout) findViewById(R.id.adsContainer);
        adView = (AdView) findViewById(R.id.adDetails);
        // First launch: the extras must carry the Movie under "cg.stevendende.extra.movie". They are
        // handed unchanged to the fragment as its arguments.
        if (savedInstanceState == null) {
            // Declared outside the try so the finally block can still clear the new flag when a
            // later step throws.
            Movie incomingMovie = null;
            try {
                detailsFragment = new cg.stevendende.noorfilm.ui.details.MovieDetailsFragment();
                Bundle args = getIntent().getExtras();
                // A missing extras bundle or movie raises NullPointerException, which the catch
                // only logs, so no fragment is attached in that case.
                incomingMovie = args.getParcelable("cg.stevendende.extra.movie");
                movieId = incomingMovie.getMovieDbId();
                detailsFragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_details, detailsFragment, "tag.details.fragment").commit();
            } catch (IllegalStateException | NullPointerException ex) {
                ex.printStackTrace();
            } finally {
                // Writes mov_new false to the movie's row so it stops counting as new. The row is
                // keyed by getMovieId, not by the database id stored in movieId.
                if (incomingMovie != null && incomingMovie.isNew()) {
                    ContentValues newNotified = new ContentValues();
                    newNotified.put("mov_new", false);
                    getContentResolver().update(MovieContract.MovieColumns.withMovieId(incomingMovie.getMovieId()), newNotified, null, null);
                }
            }
        }

        // The listener is set before checkAdConsent can reach loadAds, so the container's
        // visibility follows each load result. When the network is down or no ad is due, no
        // consent check or ad request happens at all.
        if (Utils.isNetworkAvailable(this) && AppPrefs.isAdDue(this)){
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adsContainer.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adsContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adsContainer.setVisibility(View.GONE);
                }
            });
            checkAdConsent();
        }


    }

    /**
     * Fetches the consent status for MainActivity.adUnitIds. PERSONALIZED or NON_PERSONALIZED
     * loads ads directly and UNKNOWN shows the form. A failed update only logs, so no ad is
     * requested then.
     */
    public void checkAdConsent() {
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(DetailsActivity.this);
        String[] publisherIds = MainActivity.adUnitIds;
        consentInformation.requestConsentInfoUpdate(publisherIds,
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            loadAds(true);
                        } else if (consentStatus
                                .equals(ConsentStatus.NON_PERSONALIZED)) {
                            loadAds(false);

                        } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                            showConsentForm();
                        }

                        Log.d("ads_consent",
                                "onConsentInfoUpdated, Consent Status = ${consentStatus.name}");
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        Log.d("ads_consent", "onFailedToUpdateConsentInfo - $errorDescription");
                    }
                });
    }

    @Override
    public void onCastClick(int pos, Person person) {

        // The current movie id is set on the person before it is parcelled into the Intent, so
        // PeopleDetailsActivity receives both together.
        person.setMovieId(movieId);
        Intent intent = new Intent(DetailsActivity.this, PeopleDetailsActivity.class);
        intent.putExtra("cg.stevendende.noorfilm.people", person);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // adView is null only if onCreate never reached findViewById; the ad is destroyed before
        // the superclass teardown.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the activity was recreated from saved state; the container is shown here
        // without waiting for onAdLoaded.
        if (adView != null && isRestored) {
            adsContainer.setVisibility(View.VISIBLE);
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Read back with this same key by onCreate and onRestoreInstanceState.
        outState.putString("cg.example.noorfilm.moviebd", movieId);
        outState.putBoolean(MainActivity.personalAdsKey, personalizedAds);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Repeats the read onCreate already did, so movieId holds the saved value in both
            // places.
            movieId = savedInstanceState.getString("cg.example.noorfilm.moviebd");

        }
    }
}
