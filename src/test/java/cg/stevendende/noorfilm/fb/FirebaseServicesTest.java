/*
 * Checks that the Firebase services declared in the app's manifest can be found, built and called
 * the way the Firebase host would. services asks the package manager which services of this
 * package answer an intent action, loads each class by name, and builds and creates it through
 * Robolectric. The test then calls the token-refresh and message callbacks on those instances. It
 * confirms what each callback did by looking for exact log lines that ShadowLog captured under the
 * expected tag.
 */
package cg.stevendende.noorfilm.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Firebase services the manifest registers, created and called as the Firebase host does it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True when any captured log entry under the tag has exactly this message; a message that only
     * contains the text does not count.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    /** The app's services for a Firebase event, as the host finds them. */
    private List<Service> services(String action) throws Exception {
        List<Service> found = new ArrayList<>();
        // The intent is limited to the app's own package, so the counts asserted below come only
        // from this app's manifest entries.
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), 0)) {
            // The resolved manifest entry names the class, which is loaded by reflection;
            // asSubclass throws ClassCastException if it does not extend Service.
            found.add(Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class),
                    new Intent(action)).create().get());
        }
        return found;
    }

    @Test
    public void tokenRefreshAndMessageReachTheRegisteredServices() throws Exception {
        List<Service> tokens = services("com.google.firebase.INSTANCE_ID_EVENT");
        // Two services answer the instance-ID action, and each one gets onTokenRefresh, so
        // whichever of them logs the token is exercised.
        assertEquals(2, tokens.size());
        for (Service s : tokens) ((FirebaseInstanceIdService) s).onTokenRefresh();
        // The expected text is built from the token the shared FirebaseInstanceId instance returns
        // now, so it must equal what the service logged.
        assertTrue(logged("Firebase ID", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken()));

        List<Service> messaging = services("com.google.firebase.MESSAGING_EVENT");
        assertEquals(1, messaging.size());
        Bundle data = new Bundle();
        // RemoteMessage reports the bundle's "from" value as its sender, and the messaging service
        // logs it as "From: ...".
        data.putString("from", "/topics/new_movies");
        ((FirebaseMessagingService) messaging.get(0)).onMessageReceived(new RemoteMessage(data));
        assertTrue(logged("MyFirebaseMsgService", "From: /topics/new_movies"));
    }
}
