/*
 * On each Firebase instance-ID token refresh, reads the current token from FirebaseInstanceId and
 * passes it to sendRegistrationToServer.
 */
package cg.stevendende.noorfilm.fb;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FIIS extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String s) {

    }
}
