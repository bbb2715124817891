/*
 * An Application subclass that also holds a lazily created Volley RequestQueue. getInstance builds
 * one instance through the private constructor, which stores the context in a static field,
 * creates the queue and starts Crashlytics through Fabric, logging any failure. The instance the
 * platform creates with the public constructor is separate from that one and installs MultiDex in
 * attachBaseContext.
 */
package cg.stevendende.noorfilm.api.volley;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Application class holding the shared request queue
 */
public class MySingleton extends Application {
    private RequestQueue requestQueue;
    private static MySingleton instance;
    private static Context ctx;
    public MySingleton() {
    }

    private MySingleton(Context context) {
        ctx = context;
        requestQueue = getRequestQueue();
        try {
            Fabric.with(ctx, new com.crashlytics.android.Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Synchronized so concurrent first calls create only one instance; after that, the context
     * argument is ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Lazy creation relies on ctx having been set by the private constructor.
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before the rest of the app's classes load from
        // secondary dex files.
        android.support.multidex.MultiDex.install(this);
    }
}
