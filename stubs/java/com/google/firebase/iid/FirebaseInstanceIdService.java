// Stand-in for Firebase Instance ID, which is not served here: a service whose onTokenRefresh the host calls when the
// token changes; no Firebase host runs here, so only a caller that starts it does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
