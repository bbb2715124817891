/*
 * Runs as a Firebase instance ID service. On each token refresh, onTokenRefresh reads the current
 * token from the FirebaseInstanceId singleton, logs it at debug level and hands it to
 * sendRegistrationToServer.
 */
package cg.stevendende.noorfilm.api;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Logs the refreshed token and passes it on
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase ID", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
    }
}
