package cg.stevendende.noorfilm.fb;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cg.stevendende.noorfilm.api.MyFirebaseInstanceIDService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J14: the Firebase services, created and called as the Firebase host does it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void tokenRefreshAndMessageRunTheirBodies() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(logged("Firebase ID", "Refreshed token: " + token));
        Robolectric.buildService(FIIS.class).create().get().onTokenRefresh();

        Bundle data = new Bundle();
        data.putString("from", "/topics/new_movies");
        Robolectric.buildService(FMS.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertTrue(logged("MyFirebaseMsgService", "From: /topics/new_movies"));
    }
}
