package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cg.stevendende.noorfilm.AnimationHelper;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;

/**
 * Adapter for a list of movies held as ContentValues.
 */
public class MovieListAdapter extends RecyclerView.Adapter {


    //  Movie list listener shared by all the view holders.
    private MovieListListener listener;
    //  String for the currently searched keywords.
    //  Used to check whether any results should be displayed.
    private String query;
    //  Item animations
    Animation topAnimation;
    Animation bottomAnimation;
    //  List of items to be displayed
    public ArrayList<ContentValues> items;
    //  Position of the last bound item, used to choose the slide-in direction.
    //  Defaults to 0
    private int lastAnimatedPosition = 0;

    /**
     * Constructor that initializes the list of items and loads the item animations.
     *
     * @param context Activity's context.
     */
    public MovieListAdapter(Context context) {
        super();
        items = new ArrayList<>();
        topAnimation = AnimationUtils.loadAnimation(context, R.anim.item_search_top);
        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.item_search_bottom);
    }

    @Override
    public int getItemCount() {
        // Without keywords the count is 0 and the empty state is hidden. This adapter never asks
        // the listener to show it.
        if (query == null || query.isEmpty()) {
            if (listener != null) {
                listener.setEmptyVisibility(View.GONE);
            }
            return 0;
        }
        if (items != null){
            return items.size();
        } else {
            return 0;
        }
    }



    /**
     * Creates a view to display a single movie.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int
     * @return MovieListViewHolder
     */
    public MovieListViewHolder createMovieViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_movie_search, parent, false);
        return new MovieListViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((MovieListViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        bindMovieHolder((MovieListViewHolder) viewHolder, position);
    }

    /**
     * Sets the listener for all the View Holders.
     * Should be set to null when the list is no longer visible.
     *
     * @param listener MovieListListener
     */
    public void setListener(MovieListListener listener) {
        this.listener = listener;
    }

    /**
     * Calls cleanup on the current view holder when it is recycled.
     *
     * @param holder MovieListViewHolder
     */
    public void recycleHolder(MovieListViewHolder holder) {
        // Unlike the search adapters, nothing extra needs resetting here.
        super.onViewRecycled(holder);
    }


    /**
     * Binds the movie at the given position to the view holder.
     *
     * @param holder MovieListViewHolder
     * @param position position of the movie in the items list
     */
    public void bindMovieHolder(MovieListViewHolder holder, int position) {
        // The position is stored so that a click looks up the same entry in items.
        holder.position = position;
        holder.titleView.setContentDescription(items.get(position).getAsString("mov_title"));
        holder.titleView.setText(items.get(position).getAsString("mov_title"));
        holder.genresView.setText(items.get(position).getAsString("mov_categories"));
        holder.releaseDateView.setText(items.get(position).getAsString("mov_rel_date"));
        // Every item must carry mov_rating and mov_fav_local; a missing key unboxes null and
        // throws NullPointerException. For example, a rating of 7.4 shows 3.7 stars.
        holder.ratingBar.setRating(((float) items.get(position).getAsFloat("mov_rating") / 2));
        // The holder shares the ContentValues object held in items, so edits made on click also
        // change the list entry.
        holder.movie = items.get(position);
        holder.favorite = items.get(position).getAsBoolean("mov_fav_local");
        if (holder.favorite) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_heart_on);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_heart_off);
        }
        // True when binding below the last bound item. For example, last 4 and now 5 gives true;
        // last 4 and now 3 gives false.
        AnimationHelper.slideItemIn(holder, position > lastAnimatedPosition);

        // Updated after the comparison, so the next bind compares against this position.
        lastAnimatedPosition = position;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Creates a movie view holder.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int id view
     * @return MovieListViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMovieViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the listener is cleared; items keeps its contents.
        listener = null;
    }

    /**
     * Defines the callbacks for the children views.
     */
    public interface MovieListListener {
        void setEmptyVisibility(int v);

        void onMovieClicked(int position, ContentValues movie);
    }

    /**
     * Holds a reference to a movie item's view and related info.
     */
    class MovieListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //  RecyclerView item containers with View.OnClickListeners
        RelativeLayout favoriteContainer;
        //  Text views
        AppCompatTextView titleView;
        AppCompatTextView genresView;
        AppCompatTextView releaseDateView;
        //  ImageViews
        ImageView favoriteIcon;
        SimpleRatingBar ratingBar;
        //  Movie's data
        ContentValues movie;
        //  Whether the movie is in the user's favorites list
        private boolean favorite = false;
        //  Position of the bound movie in the items list
        int position;

        /**
         * Constructor that assigns all the object to their view's children counter parts.
         * @param view View
         */
        public MovieListViewHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(R.id.titre);
            releaseDateView = (AppCompatTextView) view.findViewById(R.id.releaseDate);
            genresView = (AppCompatTextView) view.findViewById(R.id.genres);

            ratingBar = (SimpleRatingBar) view.findViewById(R.id.ratingBar);

            favoriteIcon = (ImageView) view.findViewById(R.id.imageFav);
            favoriteContainer = (RelativeLayout) view.findViewById(R.id.favContainer);

            favoriteContainer.setOnClickListener(this);
            // The container and the whole item share this listener; onClick tells them apart by
            // view id.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.favContainer) {
                // Only adds. A second click just reports that the movie is already a favorite.
                if (!favorite) {
                    // The movie object is also the entry in items, so these keys and the favorite
                    // flag persist there and later binds show the heart on.
                    movie.put("mov_universe", "other");
                    movie.put("mov_collection", "other");
                    movie.put("mov_fav_local", true);
                    // The URI comes from the item's "_id" key, which must be present.
                    v.getContext().getContentResolver().insert(MovieContract.MovieColumns.withMoviesId(movie.getAsLong("_id")), movie);
                    favoriteIcon.setImageResource(R.drawable.ic_heart_on);
                    favorite = true;
                    Snackbar.make(v, movie.get("mov_title") + " added to favorites", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(v, movie.get("mov_title") + " already in your favorites", Snackbar.LENGTH_SHORT).show();
                }

            } else if (listener != null) {
                // Uses the position stored at bind time to pick the entry from items.
                listener.onMovieClicked(getAdapterPosition(), items.get(position));
            }
        }
    }


}
