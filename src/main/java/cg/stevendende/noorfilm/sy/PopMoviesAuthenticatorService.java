package cg.stevendende.noorfilm.sy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator
 * when started.
 */
public class PopMoviesAuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private AccountAuthenticator mAuthenticator;
    @Override
    public void onCreate() {
        // Create a new authenticator object
        mAuthenticator = new AccountAuthenticator(this);
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The framework calls onCreate before onBind, so mAuthenticator is already set; every bind
        // returns the binder of that one authenticator instance.
        return mAuthenticator.getIBinder();
    }
}
