/*
 * Posts big-picture notifications, both for new movies in a collection and for a video teaser.
 * Each public method checks preferences, then asks Glide for an image asynchronously. Only when
 * the bitmap arrives does its callback build the launch Intent and hand everything to
 * showNotification, which sets up the style, sound, tap action and a random id before posting. The
 * notificationText field carries the text from the public method to that callback, and
 * notifyNewMovies also relies on AppPrefs for the per-collection switches and on a "first_load"
 * timestamp it seeds itself.
 */
package cg.stevendende.noorfilm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.TotoActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Random;

/**
 * Helper to display the new movies notification
 */
public class NotificationHelper {
    /**
     * Written by the public methods before their image load starts and read only inside the load
     * callback, so the callback uses whatever text the latest call on this instance stored.
     */
    String notificationText;

    /**
     * Helper to show the notification
     *
     * @param ctxt       The packagecontext
     * @param intent     The intent to display
     * @param content    The notification content
     * @param title      The notification title
     * @param moviebd    The notification background as a bitmap
     * @param bigContent The number of new items
     */
    private void showNotification(Context ctxt, Intent intent, String content,
                                  String title, Bitmap moviebd, int bigContent) {
        // The expanded view shows the loaded image as the big picture and the launcher icon as the
        // large icon, with the title on top and the content as summary.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

        style.bigPicture(moviebd);
        Bitmap b = BitmapFactory.decodeResource(ctxt.getResources(),
                R.mipmap.ic_launcher);
        style.bigLargeIcon(b);
        style.setBigContentTitle(title);
        style.setSummaryText(content);
        Uri notif = null;
        // If building the resource Uri fails, the exception is swallowed and notif stays null,
        // which is then passed to setSound as it is.
        try {
            notif = Uri.parse("android.resource://" + ctxt.getPackageName() +
                    "/" + R.raw.alert);
        } catch (Exception e) {

        }
        // Priority 2 is NotificationCompat's maximum priority, and the count is shown as
        // content-info text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt)
                .setColor(ctxt.getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title).setSound(notif).setPriority(2)
                .setContentInfo(bigContent + "").setContentText(content).setStyle(style);
        //setContentIntent handels the notification response or click

        PendingIntent setContentIntent;
        // The action must be non-null, and both callers set one. "actionlol" comes only from
        // showVideoNotification and opens MainActivity with the given intent on top of it, so
        // backing out lands in MainActivity. Any other action opens only the given activity.
        if (intent.getAction().equals("actionlol")) {
            Intent openApp = new Intent(ctxt, MainActivity.class);
            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request codes 5 and 0 keep the two kinds of PendingIntent apart. FLAG_UPDATE_CURRENT
            // gives each its newest extras and keeps it valid for every notification sharing it.
            setContentIntent = PendingIntent.getActivities(ctxt, 5, new Intent[]{openApp, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            setContentIntent = PendingIntent.getActivity(ctxt, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(setContentIntent);

        intent.getStringExtra("cg.exampledev.noorfilm.collection.toto");

        NotificationManager notMan = (NotificationManager) ctxt
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();
        // The flag is assigned rather than OR-ed in, so FLAG_AUTO_CANCEL is the only flag left and
        // the notification is dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id is the sum of two random values in 0..999, giving 0..1998 (for example 417 + 902
        // = 1319). Distinct ids let several notifications show at once, though two can collide, in
        // which case the later one replaces the earlier.
        notMan.notify(
                new Random().nextInt(1000) + new Random().nextInt(1000),
                notification);
    }

    /**
     * Notify about new movies in collections
     *
     * @param ctxt               Context of package
     * @param movie              Movie object
     * @param o                  Number of new movies
     * @param collectionType     Name of collection
     */
    public void notifyNewMovies(final Context ctxt,
                                final Movie movie, int o, final String collectionType) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctxt);
        // The very first call only records the time and posts nothing. Later calls also stay
        // silent for one hour (60*60*1000 = 3600000 ms) after that time.
        long first = prefs.getLong("first_load", 0);
        if (first == 0) {
            SharedPreferences.Editor ee = prefs.edit();
            ee.putLong("first_load", System.currentTimeMillis());
            ee.apply();
            return;
        }
        if (System.currentTimeMillis() - first <= (60 * 60 * 1000)) {
            return;
        }

        // A collection type that matches none of the five names leaves validate false, so nothing
        // is posted.
        boolean validate = false;
        if (collectionType.equals("popular")) {
            validate = AppPrefs.isPopularNotificationsEnabled(ctxt);
            // The format arguments are the count and a suffix: "s" when o > 1 and a space
            // otherwise, so o = 3 gives "s" while 1 or 0 gives " ".
            notificationText = ctxt.getString(
                    R.string.parametred_new_notification_popular, o,
                    (o > 1 ? "s" : " "));
        } else if (collectionType.equals("top_rated")) {
            validate = AppPrefs.isTopRatedNotificationsEnabled(ctxt);
            notificationText = ctxt.getString(
                    R.string.parametred_new_notification_top_rated, o,
                    (o > 1 ? "s" : " "));
        } else if (collectionType.equals("upcoming")) {
            validate = AppPrefs.isUpcomingNotificationsEnabled(ctxt);
            notificationText = ctxt.getString(
                    R.string.parametred_new_notification_upcoming, o,
                    (o > 1 ? "s" : " "));
        } else if (collectionType.equals("now_playing")) {
            validate = AppPrefs.isNowPlayingNotificationsEnabled(ctxt);
            notificationText = ctxt.getString(
                    R.string.parametred_new_notification_now_playing, o,
                    (o > 1 ? "s" : " "));
        } else if (collectionType.equals("bolly") || collectionType.equals("india_pop")) {
                validate = AppPrefs.isBollywoodNotificationsEnabled(ctxt);
                notificationText = ctxt.getString(
                        R.string.parametred_new_notification_bollywood, o,
                        (o > 1 ? "s" : " "));

        }
        if (!validate)
            return;



    final String title = ctxt.getString(R.string.app_name);

    final int count = o;
    // The image path is the backdrop size constant followed by the movie's original-title field.
    // The image is cached on disk, and nothing is posted unless Glide delivers a bitmap to
    // onResourceReady.
    Glide.with(ctxt.getApplicationContext()).load(
            "https://image.tmdb.org/t/p/" + SyncIntentService.mediumBackdropSize
                    + movie.getOriginalTitle())
            .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(
            new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // The action is the collection type, which at this point is one of the five
                    // matched names, so showNotification takes its single-activity branch.
                    Intent starter = new Intent(ctxt, MainActivity.class);
                    starter.setAction(collectionType);
                    starter.putExtra("cg.exampledev.noorfilm.notif.movie", movie);
                    starter.putExtra("cg.exampledev.noorfilm.notif.collection", collectionType);
                    starter.putExtra("cg.exampledev.noorfilm.notif.count", count);
                    showNotification(ctxt, starter, notificationText, title, bitmap, count);
                }
            });

  }

    /**
     * Show new movie teaser
     *
     * @param ctxt           Context of package
     * @param youtubeId      Video id
     * @param o              Count
     * @param collectionType Collectiontype
     */
    public void showVideoNotification(final Context ctxt, final String youtubeId,
                                      int o, final String collectionType) {

        final String title = ctxt.getString(R.string.app_name);

        final int count = o;
        // The text is the count followed by a string resource.
        notificationText = o + " " + ctxt.getString(R.string.alert_notif_lol);

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctxt);
        // The first call only seeds "first_load_lol"; later calls show the notification.
        long first = sharedPreferences.getLong("first_load_lol", 0);
        if (first != 0) {

            // DiskCacheStrategy.NONE keeps the thumbnail out of the disk cache, so each teaser
            // image is fetched again.
            Glide.with(ctxt.getApplicationContext()).load(
                    "https://i.ytimg.com/vi/" + youtubeId + "/mqdefault.jpg").asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(
                            new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                                @Override
                  public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {

                                    // The "actionlol" action makes showNotification place
                                    // MainActivity beneath this activity.
                                    Intent starter = new Intent(ctxt,
                                            TotoActivity.class);
                                    starter.setAction("actionlol");
                                    starter.putExtra(
                                            "cg.exampledev.noorfilm.collection.toto",
                                            collectionType);
                                    showNotification(ctxt, starter,
                                            notificationText, title, bitmap,
                                            count);
                                }

                            });
            // Runs right after the load is queued, not after it completes. Only the zero check
            // reads this key, so refreshing it does not change what later calls do.
            SharedPreferences.Editor ee = sharedPreferences.edit();
            ee.putLong("first_load_lol", System.currentTimeMillis());
            ee.apply();
        } else {
            sharedPreferences.edit().putLong("first_load_lol", System.currentTimeMillis()).apply();
        }
    }
}
