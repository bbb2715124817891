/*
 * Receives Firebase Cloud Messaging messages sent to this service and logs each sender at debug
 * level under the tag MyFirebaseMsgService.
 */
package cg.stevendende.noorfilm.fb;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FMS extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage rm) {
        Log.d("MyFirebaseMsgService", "From: " + rm.getFrom());
    }

}
