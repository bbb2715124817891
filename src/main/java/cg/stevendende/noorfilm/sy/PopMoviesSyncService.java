package cg.stevendende.noorfilm.sy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that instantiates the sync adapter once and returns its IBinder.
 */

public class PopMoviesSyncService extends Service {

    /**
     * Static, so the lock and the adapter are shared by every instance of this service in the
     * process.
     */
    private static final Object syncLock = new Object();
    private static MovieSyncAdapter syncAdapter = null;


    @Override
    public void onCreate() {
        Log.d("PopMoviesSyncService", "onCreate - PopMoviesSyncService");
        // The null check under the lock creates at most one adapter per process, even if onCreate
        // runs again. The application context keeps the adapter from holding onto this service.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new MovieSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructor is called by this class's onCreate()
         * method when it instantiates.
         */
        IBinder ret = syncAdapter.getSyncAdapterBinder();
        return ret;
    }
}
