package cg.stevendende.noorfilm;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;

import cg.stevendende.noorfilm.standin.StandInServer;

/**
 * The start command (README): runs the app the way its host does, with the stand-in server
 * answering TMDB and YouTube. The launcher activity plays its splash, the activity it starts is
 * launched, the sync it asks for is run, then what the home screen lists is printed and a
 * screenshot is saved as target/home.png. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSyncRequests.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();

        // The launcher activity, as the system finds it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The activity the splash started.
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                .setup().get();

        // The sync it asked for: the system finds the app's sync service and account, binds the service and starts
        // a sync on its adapter.
        ResolveInfo syncService = app.getPackageManager()
                .queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0).get(0);
        Intent bind = new Intent("android.content.SyncAdapter").setClassName(app, syncService.serviceInfo.name);
        Service service = Robolectric.buildService(
                Class.forName(syncService.serviceInfo.name).asSubclass(Service.class), bind).create().get();
        IBinder binder = service.onBind(bind);
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))[0];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(null, app.getString(R.string.content_authority),
                account, new Bundle());
        ShadowBinder.reset();

        RecyclerView grid = home.findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 60000;
        int seen = -1;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            int now = grid.getAdapter().getItemCount();
            if (now != seen) {
                seen = now;
                stableSince = System.currentTimeMillis();
            } else if (now > 0 && System.currentTimeMillis() - stableSince > 5000) {
                break;
            }
        }

        System.out.println("Home: " + ((TextView) home.findViewById(R.id.collectionTitle)).getText()
                + ", " + seen + " movies");
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println((i + 1) + ". " + ((TextView) holder.itemView.findViewById(R.id.title)).getText());
        }

        View decor = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The display draws frames: the first one starts the images' fade-in, a later one shows them.
        decor.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot.eraseColor(0);
        decor.draw(new Canvas(shot));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
