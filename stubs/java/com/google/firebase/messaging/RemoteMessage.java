// Stand-in for Firebase Cloud Messaging, which is not served here: a message as the host hands it over, made from the
// fields of a Bundle ("from": the sender).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }
}
