package cg.stevendende.noorfilm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cg.stevendende.noorfilm.api.volley.MySingleton;
import cg.stevendende.noorfilm.standin.StandInServer;
import cg.stevendende.noorfilm.sy.PopMoviesSyncService;

/**
 * Each test's start: the stand-in server up, and the app's statics (Volley queue, sync adapter, Glide), which
 * outlive a test's Application under Robolectric, dropped; the old queue's requests are cancelled first, so no
 * answer of an earlier test is delivered into this one.
 */
public final class Fresh {

    public static void start() throws Exception {
        StandInServer.ensureStarted();
        Field queue = MySingleton.class.getDeclaredField("instance");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            RequestQueue old = ((MySingleton) queue.get(null)).getRequestQueue();
            old.cancelAll(request -> true);
            old.stop();
        }
        Object retriever = RequestManagerRetriever.get();
        for (Field f : new Field[]{queue, Glide.class.getDeclaredField("glide"),
                PopMoviesSyncService.class.getDeclaredField("syncAdapter"),
                RequestManagerRetriever.class.getDeclaredField("applicationManager")}) {
            f.setAccessible(true);
            f.set(f.getDeclaringClass() == RequestManagerRetriever.class ? retriever : null, null);
        }
    }

    /** Runs the main looper until done holds, for at most a minute: network answers come on other threads. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private Fresh() {
    }
}
