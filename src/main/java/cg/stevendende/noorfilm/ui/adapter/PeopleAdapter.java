/*
 * Lists a person's film credits from a list of ContentValues; each row shows title, release year,
 * character name and a poster thumbnail. onBindViewHolder reads the row by position and starts a
 * Glide load, and getItemCount reports to the listener whether the list is empty. A row click
 * passes the bound ContentValues to the listener. All rows share one layout and holder type.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

public class PeopleAdapter extends RecyclerView.Adapter {
    /**
     * This adapter's own rows. A holder click hands on the row it was bound to.
     */
    public ArrayList<ContentValues> movies;
    /**
     * Scratch fields that are overwritten on every bind.
     */
    String posterPath;
    String imageBasePath;
    Random random = new Random();
    /**
     * Example: with the default 100, rows 0 to 99 load posters and rows from 100 on show
     * alt_image.
     */
    public int imageLoadLimit = 100;
    private boolean portrait = true;
    public boolean isLoading = false;
    int placeholderImage;
    private PeopleAdapterListener listener;
    public PeopleAdapter(Context context) {
        movies = new ArrayList<>();
        this.placeholderImage = R.drawable.alt_image;
    }

    @Override
    public int getItemCount() {

        // A null list is reported as not empty yet counts 0 rows, while an empty list is reported
        // as empty. The listener fires on every call.
        if (movies!=null && movies.size()==0) {
            if (listener!=null) {
                listener.onEmptyStateChanged(true);
            }
        } else {
            if (listener!=null) {
                listener.onEmptyStateChanged(false);
            }
        }
        return movies != null ? movies.size() : 0;
    }

    public PeopleViewHolder createPeopleViewHolder(ViewGroup parent, int viewType) {
        return new PeopleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_people_details, parent, false));
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {

        // Every holder comes from createPeopleViewHolder, so this cast always holds.
        PeopleViewHolder holder1 = (PeopleViewHolder) holder;
        // Only the base behaviour runs; the Glide request on posterImage is not cleared here.
        recycleHolder(holder1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PeopleViewHolder holder1 = (PeopleViewHolder) holder;
        bindMovieHolder(holder1, position);
    }

    public void setListener(PeopleAdapterListener listener) {
        this.listener = listener;
    }

    public void recycleHolder(PeopleViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindMovieHolder(PeopleViewHolder holder1, final int position) {
        // Stores the bind position on the holder; clicks report getAdapterPosition instead.
        holder1.position = position;
        holder1.titleText.setText(movies.get(position).getAsString("mov_title"));
        String date = movies.get(position).getAsString("mov_rel_date");
        // "2015-06-12" shows as "2015". A null or shorter date clears the year left by the previous
        // bind.
        if (date != null && date.length() >= 4) {
            holder1.releaseDateText.setText(date.substring(0, 4));
        } else {
            holder1.releaseDateText.setText(null);
        }
        holder1.characterText.setText(movies.get(position).getAsString("p_character"));
        holder1.movie = movies.get(position);
        // Every row uses the thumbnail size. Example: a poster of "/p.jpg" loads base + thumbSize
        // + "/p.jpg", and a null poster becomes the text "null" in the URL.
        imageBasePath = SyncIntentService.thumbSize;


        posterPath = movies.get(position).getAsString("mov_img_poster");


        // Past the limit no request is made and the view is reset to its placeholder. NONE
        // writes nothing to the disk cache.
        if (position < imageLoadLimit) {
            Glide.with(holder1.itemView.getContext()).load(("https://image.tmdb.org/t/p/" +
                    imageBasePath + posterPath))
                    .centerCrop()
                    .placeholder(placeholderImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder1.posterImage);

        } else {
            Glide.clear(holder1.posterImage);
            holder1.posterImage.setImageResource(placeholderImage);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPeopleViewHolder(parent, viewType);
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Clears this adapter's listener.
        super.onDetachedFromRecyclerView(recyclerView);
        listener = null;

    }

    public interface PeopleAdapterListener {
        /**
         * onMovieAction receives the adapter position, a null Movie and the row's ContentValues.
         */
        void onMovieAction(int position, Movie m, ContentValues movie);

        void onEmptyStateChanged(boolean b);
    }

    class PeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContentValues movie;
        int position;
        CircleImageView posterImage;
        AppCompatTextView titleText;
        AppCompatTextView characterText;
        AppCompatTextView releaseDateText;



        public PeopleViewHolder(View view) {
            super(view);
            titleText = (AppCompatTextView) view.findViewById(R.id.titre);
            characterText = (AppCompatTextView) view.findViewById(R.id.character);
            releaseDateText = (AppCompatTextView) view.findViewById(R.id.releaseDate);
            posterImage = (CircleImageView) view.findViewById(R.id.posterImage);
            // Shows the poster as a plain rectangle instead of cropping it to a circle.
            posterImage.setDisableCircularTransformation(true);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // A holder clicked before any bind passes a null ContentValues. Any exception the
            // listener throws is caught and dropped here.
            if (listener != null) {
                try  {
                    listener.onMovieAction(getAdapterPosition(), null, movie);
                } catch (Exception e) {
                }
            }
        }

    }
}
