package cg.stevendende.noorfilm.api.volley;

import a.a.a.a.c;

import android.app.Application;
import android.content.Context;

import com.a.a.a.i;
import com.a.a.l;
import com.a.a.m;

/**
 * Application class holding the shared request queue
 */
public class MySingleton extends Application {
    private m requestQueue;
    private static MySingleton instance;
    private static Context ctx;
    /**
     * The platform creates the Application through this public constructor. That object is
     * separate from the one getInstance returns.
     */
    public MySingleton() {
    }

    private MySingleton(Context context) {
        // Static, so the first caller's context is the one used for every later queue creation.
        ctx = context;
        requestQueue = getRequestQueue();
        try {
            c.a(ctx, new com.b.a.a_2());
        } catch (Exception e) {
            // Failures here are swallowed so construction still completes.
            e.printStackTrace();
        }
        
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public m getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = i.a(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(l<T> req) {
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.e.a_2.a(this);
    }
}
