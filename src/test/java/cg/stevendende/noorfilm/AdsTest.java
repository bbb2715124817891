package cg.stevendende.noorfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.search.SearchActivity;
import cg.stevendende.noorfilm.ui.DetailsActivity;

/** The screens ask consent and request their ads, with AppPrefs' ad timing; no ad is ever filled. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void fresh() throws Exception {
        Fresh.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsentInformation consent = ConsentInformation.getInstance(app);

    private Activity details() {
        Movie m = new Movie();
        m.setMovieId(610001);
        m.setLastModified(System.currentTimeMillis());
        return Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("cg.stevendende.extra.movie", m)).setup().get();
    }

    @Test
    public void consentAskedWhenAnAdIsDueBannersAndInterstitialNeverFilled() throws Exception {
        // an ad was just clicked: the next one is not due, so details asks no consent
        AppPrefs.markAdEnabled(app);
        details();
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        // 108 s later it is due: the consent form cannot load, so no consent is recorded, and the
        // banner is requested all the same and never filled
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref.ad.enable", System.currentTimeMillis() - 108000).commit();
        assertEquals(View.GONE, details().findViewById(R.id.adsContainer).getVisibility());
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        assertTrue(ShadowLog.getLogsForTag("ads_consent").stream()
                .anyMatch(l -> l.msg.equals("loading adsn customizedfalse")));

        Person p = new Person();
        p.setPersonId(70015);
        Activity person = Robolectric.buildActivity(PeopleDetailsActivity.class, new Intent(app,
                PeopleDetailsActivity.class).putExtra("cg.stevendende.noorfilm.people", p)).setup().get();
        assertTrue(ShadowLog.getLogsForTag("ads_status").stream()
                .anyMatch(l -> l.msg.equals("banner failed to load in people")));
        assertEquals(View.GONE, person.findViewById(R.id.adsContainer).getVisibility());

        // search asks consent on its own start: a form that cannot load records no consent, and
        // non-personalised ads are requested
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        Field request = SearchActivity.class.getDeclaredField("adRequest");
        request.setAccessible(true);
        assertNotNull(request.get(search));
    }
}
