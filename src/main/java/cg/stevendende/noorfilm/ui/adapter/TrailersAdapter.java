/*
 * Binds trailer rows from a cursor into cards showing a YouTube thumbnail, a name, a title and the
 * trailer's language. It builds on CursorRecyclerAdapter, which positions the cursor before
 * bindViewHolder runs. Every position uses one view type and one holder class, so the casts to
 * TrailerViewHolder hold for every holder this adapter creates. The constructor stores
 * connectivity, the player preference and the share strings in static fields, so each new instance
 * overwrites them for all holders. A share tap sends a text intent with the title and link, and
 * other taps reach TrailerClickListener when online.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

public class TrailersAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    private TrailerClickListener listener;
    /**
     * Set only by the constructor from Utils.isNetworkAvailable; holders read it at creation to
     * show or hide the video container, and again on each click.
     */
    public static boolean hasInternet = true;
    public static boolean trailersEnabled = true;
    public int videoWidth = 315;
    public int videoHeight = 190;
    /**
     * These share strings are static, so the most recently constructed adapter supplies them to
     * every holder's share intent.
     */
    private static String youtubeBaseUrl;
    private static String shareBaseText;
    static String alertInternet;
    static String shareVia;
    private static String playStoreSuffix;
    /**
     * Returned for every position by getItemViewType.
     */
    private int trailerViewType = 1;
    private int headerViewType = 2;
    public int thumbnailWidth = 320;
    private boolean adsEnabled = false;
    Context context;

    public TrailersAdapter(Context context) {
        super(null);
        Log.e("TrailersAdapter", "new instance");

        hasInternet = Utils.isNetworkAvailable(context);
        trailersEnabled = AppPrefs.isBrowserFavPlayer(context);
        youtubeBaseUrl = context.getString(R.string.youtube_base_url);
        alertInternet = context.getString(R.string.alert_internet);
        shareBaseText = context.getString(R.string.share_trailer_base_text);
        shareVia = context.getResources().getString(R.string.share_via);
        playStoreSuffix = context.getString(R.string.app_tag_sufix_playstore);
        this.context = context;
        // Reads the flag from the Remote Config values active at construction; later fetches do
        // not change this field.
        adsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ads_enabled_trailers_native_big");


    }


    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder creates only TrailerViewHolder; the thumbnail
        // request is cancelled before super so a late image cannot land on the reused holder.
        Glide.clear(((TrailerViewHolder) holder).thumbnail);
        super.onViewRecycled(holder);
    }




    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        holder.getItemViewType();
        TrailerViewHolder h;
        if(cursor != null) {
            h = ((TrailerViewHolder) holder);
            // Column layout read by index: 1 is the video id, 2 the language code, 3 the name and
            // 4 the title, so the cursor's projection must keep this order.
            h.videoId = cursor.getString(1);
            h.videoTitle = cursor.getString(4);
            h.nameView.setText(cursor.getString(3));
            h.titleView.setText(cursor.getString(4));
        }
        else {
            h = ((TrailerViewHolder) holder);
        }
        h.titleView.setContentDescription(h.videoTitle);
        // The stored language code becomes a Locale whose name is shown in the device language;
        // for example, code "fr" shows French on an English device.
        Locale locale = new Locale(cursor.getString(2));
        h.languageView.setText(locale.getDisplayLanguage());
        // The thumbnail address comes from the video id; centerCrop fills the view and
        // DiskCacheStrategy.NONE keeps the image out of the disk cache.
        String url = ("https://i.ytimg.com/vi/" + h.videoId + "/mqdefault.jpg");

        Glide.with(holder.itemView.getContext()).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(h.thumbnail);



        View.OnClickListener shareButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        };


        // Skipped when the holder has no WebView or the row had no video id.
        if (h.webView != null && h.videoId != null) {
            String trailerHtml = "<html><body><iframe class=\"youtube-player\" width=\"" + videoWidth + "\" height=\"" + videoHeight + "\" src=\"https://www.youtube.com/embed/" + cursor.getString(1) + "\" frameborder=\"0\"></iframe></body</html>";
            try {
                h.webView.loadData(trailerHtml, "text/html", "utf-8");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    public void setListener(TrailerClickListener listener) {
        this.listener = listener;

    }

    public void setTrailersEnabled(boolean trailersEnabled) {
        // Writes the static field, so the change applies to every adapter instance.
        this.trailersEnabled = trailersEnabled;
    }

    @Override
    public int getItemViewType(int position){
        return trailerViewType;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        Log.e("TrailersAdapter", "onCreateViewHolder() ");
        RecyclerView.ViewHolder viewHolder;
        View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details_trailer, parent, false);
            viewHolder = new TrailerViewHolder(v);

        return viewHolder;
    }

    /**
     * Drops the listener and releases the cursor through swapCursor(null), which
     * unregisters its observer.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        rv.removeAllViews();

        listener = null;
        swapCursor(null);
    }

    /**
     * Receives the adapter position and video id of a tapped card.
     */
    public interface TrailerClickListener {
        void onTrailerClick(int position, String videoId);
    }

    class TrailerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView titleView;
        TextView languageView;
        RelativeLayout container;
        WebView webView;
        ImageView shareButton;
        ImageView thumbnail;
        String videoTitle;
        String videoId;

        public TrailerViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            titleView = (TextView) v.findViewById(R.id.videoTitle);
            languageView = (TextView) v.findViewById(R.id.language);
            container = (RelativeLayout) v.findViewById(R.id.vidContainer);
            shareButton = (ImageView) v.findViewById(R.id.share);

            thumbnail = (ImageView) v.findViewById(R.id.thumbnailImg);


            v.setOnClickListener(this);
            // The holder listens to both the card and the share button, and onClick tells them
            // apart by the id R.id.share.
            shareButton.setOnClickListener(this);
            if (TrailersAdapter.hasInternet)
                container.setVisibility(View.VISIBLE);

            else {
                container.setVisibility(View.GONE);

                Log.i("net_ping", "internet is available, starting PING...");
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");

                // Joins the base text, the title, the video url and the store suffix with spaces;
                // a null title appears as the word null.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBaseText + " " +  videoTitle + " " + youtubeBaseUrl + videoId + " " + playStoreSuffix);
                sharingIntent = Intent.createChooser(sharingIntent, shareVia);
                v.getContext().startActivity(sharingIntent);
            } else {
                Snackbar snackbar;
                if (hasInternet ) {
                    // After detachment the listener is null, so online taps then only show the
                    // snackbar.
                    if (listener != null) listener.onTrailerClick(getAdapterPosition(), videoId);

                    snackbar = Snackbar.make(itemView.getRootView(), R.string.snack_movie_loading, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (!hasInternet) {
                    snackbar = Snackbar.make(v, alertInternet, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            Log.i("Fragment Main ", "item clicked : Callback to fragment");

        }
    }


}
