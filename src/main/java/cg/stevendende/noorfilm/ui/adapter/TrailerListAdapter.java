/*
 * Binds trailer rows from a cursor into cards with a YouTube thumbnail, a title, a date and a
 * share button, overriding bindView from its CursorAdapter parent. The constructor stores
 * connectivity and the player preference in static fields and caches share strings from resources,
 * so every holder created later reads what the most recent instance stored. Row taps go to
 * TrailerListClickListener with the video id when the device was online at construction. A share
 * tap builds a text intent with the video link. Detaching from the RecyclerView drops the listener
 * and the cursor.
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

public class TrailerListAdapter extends CursorAdapter<TrailerListAdapter.TrailerListViewHolder> {
    private TrailerListClickListener listener;
    /**
     * Static, so each new adapter overwrites it for all holders; set only in the constructor and
     * read both when a holder is created and on each click.
     */
    public static boolean hasInternet = true;
    /**
     * Static; setTrailersEnabled writes it through this, which reaches the same shared value for
     * every instance.
     */
    public static boolean trailersEnabled;
    public int offset = 0;
    public int videoWidth = 315;
    public int videoHeight = 190;
    static String alertInternet;
    static String shareVia;
    private String youtubeBaseUrl;
    private String shareBaseText;
    private String playStoreSuffix;

    public TrailerListAdapter(Context context) {
        // Starts with no cursor; rows appear once one is supplied through swapCursor.
        super(null);
        Log.e("TrailersAdapter", "new instance");
        hasInternet = Utils.isInternetConnected(context);
        trailersEnabled = AppPrefs.isBrowserFavPlayer(context);
        youtubeBaseUrl = context.getString(R.string.youtube_base_url);
        alertInternet = context.getString(R.string.alert_internet);
        shareBaseText = context.getString(R.string.share_toto_base_text);
        shareVia = context.getResources().getString(R.string.share_via);
        playStoreSuffix = context.getString(R.string.app_tag_sufix_playstore);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public TrailerListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("TrailersAdapter", "onCreateViewHolder() ");
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details_trailer, parent, false);
        return new TrailerListViewHolder(v);
    }

    @Override
    public void onViewRecycled(TrailerListViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops and destroys the holder's WebView before reuse and nulls the field, so the next
        // binding skips the player markup.
        if (holder.webView != null) {

            holder.webView.stopLoading();
            holder.webView.destroy();
            holder.webView = null;
        }
        // Cancels the pending thumbnail request so a late image cannot land on the reused holder.
        Glide.clear(holder.thumbnail);
    }

    @Override
    protected void bindView(final TrailerListViewHolder holder, Cursor cursor) {

        // Columns are read by index, with 1 the video id and 2 the title, so the cursor's
        // projection must keep this order.
        holder.videoId = cursor.getString(1);
        holder.videoTitle = cursor.getString(2);
        holder.titleView.setText(cursor.getString(2));
        if (holder.videoTitle != null)
            holder.nameView.setText(holder.videoTitle);
        else holder.nameView.setText(null);
        holder.nameView.setContentDescription(holder.videoTitle);

        // Column 4 holds the date, formatted already when the playlist was stored.
        holder.languageView.setText(cursor.getString(4));

        // The thumbnail address comes from the video id alone; DiskCacheStrategy.NONE keeps it out
        // of Glide's disk cache.
        String url = ("https://i.ytimg.com/vi/" + holder.videoId + "/mqdefault.jpg");

        Glide.with(holder.itemView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);


        // A new listener is made per binding so the tap reads this holder's current videoId.
        View.OnClickListener shareButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");

                // The share text joins the base text, the base video url followed by the video id,
                // and the store suffix, separated by spaces.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBaseText + " " + youtubeBaseUrl + holder.videoId + " " + playStoreSuffix);
                sharingIntent = Intent.createChooser(sharingIntent, shareVia);
                v.getContext().startActivity(sharingIntent);
            }
        };
        holder.shareButton.setOnClickListener(shareButtonListener);
        // Only a holder that has a WebView gets the embedded player, whose src uses the same id
        // column as videoId.
        if (holder.webView != null) {

            String trailerHtml = "<html><body><iframe class=\"youtube-player\" width=\"" + videoWidth + "\" height=\"" + videoHeight + "\" src=\"https://www.youtube.com/embed/" + cursor.getString(1) + "\" frameborder=\"0\"></iframe></body</html>";
            try {
                holder.webView.loadData(trailerHtml, "text/html", "utf-8");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


    }

    public void setListener(TrailerListClickListener listener) {
        this.listener = listener;

    }

    public void setTrailersEnabled(boolean trailersEnabled) {
        this.trailersEnabled = trailersEnabled;
    }

    /**
     * Drops the listener and releases the cursor through swapCursor(null), which
     * unregisters its observer.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeAllViews();

        listener = null;
        swapCursor(null);
    }

    public interface TrailerListClickListener {
        void onTrailerClick(int position, String videoId);
    }

    class TrailerListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView titleView;
        TextView languageView;
        RelativeLayout container;
        WebView webView;
        ImageView shareButton;
        ImageView thumbnail;
        String videoTitle;
        String videoId;

        public TrailerListViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            languageView = (TextView) v.findViewById(R.id.language);
            container = (RelativeLayout) v.findViewById(R.id.vidContainer);
            shareButton = (ImageView) v.findViewById(R.id.share);
            titleView = (TextView) v.findViewById(R.id.videoTitle);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnailImg);


            v.setOnClickListener(this);
            // Visibility is fixed when the holder is created, so a later change to hasInternet
            // affects only holders built afterwards.
            if (TrailerListAdapter.hasInternet)
                container.setVisibility(View.VISIBLE);

            else {
                container.setVisibility(View.GONE);

                Log.i("net_ping", "internet is available, starting PING...");
            }

        }

        @Override
        public void onClick(View v) {

            // Online taps go to the listener with this holder's adapter position and video id and
            // then show a loading snackbar; offline taps only show the stored alert text.
            if (hasInternet) {

                listener.onTrailerClick(getAdapterPosition(), videoId);

                Snackbar.make(v, "Video loading...", Snackbar.LENGTH_LONG).show();
            } else if (!hasInternet) {
                Snackbar.make(v, alertInternet, Snackbar.LENGTH_LONG).show();
            }


        }
    }
}
