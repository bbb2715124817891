package cg.stevendende.noorfilm;

import android.content.ContentResolver;
import android.content.SyncRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part for sync requests built as a SyncRequest (MovieSyncAdapter.addPeriodicSync),
 * which Robolectric's content resolver does not take: the system queues them; here they are
 * accepted and left, like the other sync requests Robolectric records.
 */
@Implements(ContentResolver.class)
public class ShadowSyncRequests extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
    }
}
