package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Adapter for movie search data from the database.
 */
public class MovieSearchAdapter extends CursorAdapter {


    //  Movie search listener shared by all the view holders.
    private MovieSearchListener listener;
    //  Maximum number of items.
    public int maxItems = 10;
    //  Image size to use in the item view.
    public String posterSize = SyncIntentService.profileSize;
    //  String for the currently searched keywords.
    //  Used to check whether any results should be displayed.
    private String query;
    private String[] genres;
    //  Set to true by the view holders when a user adds or removes a movie from the favorites list.
    //  Reset when a view holder is recycled.
    //  Defaults to false.
    boolean favoriteChanged = false;
    private int selectedIndex = 0;
    //  Context variable
    Context context;

    /**
     * Constructor that passes null as the cursor to super.
     *
     * @param context Activity's context.
     */
    public MovieSearchAdapter(Context context) {
        // No cursor exists at construction; rows appear only once one is supplied, and onDetachedFromRecyclerView sets it
        // back to null.
        super(null);
        this.context =
                context;
    }

    /**
     * Counting also drives the empty state through the listener, so every count call may push a
     * visibility change.
     */
    @Override
    public int getItemCount() {
        // Without keywords the list is empty and the empty state is hidden, whatever rows the
        // cursor still holds from an earlier search.
        if (query == null || query.isEmpty()) {
            if (listener != null) {
                listener.setEmptyVisibility2(View.GONE);
            }
            return 0;
        }
        if (super.getItemCount() == 0) {
            if (listener != null) {
                //Displays the empty state
                listener.setEmptyVisibility2(View.VISIBLE);
            }
        } else {
            if (listener != null) {
                //Hides the empty state
                listener.setEmptyVisibility2(View.GONE);
            }
        }
        return super.getItemCount();
    }


    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the movie ID, so an id does not identify the same movie
        // after the cursor changes.
        return position;
    }


    /**
     * Creates a view to display a single movie's data from the database.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int
     * @return MovieSearchViewHolder
     */
    public MovieSearchViewHolder createMovieViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_movie_search, parent, false);
        return new MovieSearchViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only ever creates MovieSearchViewHolder.
        recycleHolder((MovieSearchViewHolder) holder);
    }

    @Override
    protected void bindView(final RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindMovieHolder((MovieSearchViewHolder) viewHolder, cursor);
    }

    /**
     * Calls cleanup on the current view holder when it is recycled.
     *
     * @param holder MovieSearchViewHolder
     */
    public void recycleHolder(MovieSearchViewHolder holder) {
        super.onViewRecycled(holder);
        // favoriteChanged belongs to the adapter, so recycling any holder clears a flag set by a
        // click in another holder.
        favoriteChanged = false;
    }


    /**
     * Binds the data from the database to the movie view holder.
     *
     * @param holder MovieSearchViewHolder
     * @param cursor cursor with movies data
     */
    protected void bindMovieHolder(MovieSearchViewHolder holder, Cursor cursor) {
        //  Cursor position 1, String: movie title
        holder.titleView.setContentDescription(cursor.getString(1));
        holder.titleView.setText(cursor.getString(1));

        //  Cursor position 6, String: movie categories
        holder.genresView.setText(cursor.getString(6));

        //  Cursor position 8, String: release date as yyyy-MM-dd
        String relDate = cursor.getString(8);

        // Expects yyyy-MM-dd: month from 5..7, day from 8..10, year from 0..4. For example,
        // "2015-06-19" shows "Jun 19 2015" in an English locale. A shorter string throws
        // StringIndexOutOfBoundsException, and a non-numeric month throws NumberFormatException.
        if (relDate != null && !relDate.isEmpty()) {
            if (holder.releaseDateView != null) {
                // The calendar only supplies the localized month name; the day and year are copied
                // from the string.
                Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
                //  Avoids rolling over into the next month on days the release month doesn't have
                cal.set(Calendar.DAY_OF_MONTH, 1);
                //  Calendar months are zero based
                cal.set(Calendar.MONTH, Integer.valueOf(relDate.substring(5, 7)) - 1);
                holder.releaseDateView.setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + relDate.substring(8, 10) + " " + relDate.substring(0, 4));
            }
        }

        //  Cursor position 9, Float: rating, halved for the rating bar
        if (holder.ratingBar != null) {
            // For example, 6.8 becomes 3.4 stars.
            float rating = cursor.getFloat(9) / 2;
            holder.ratingBar.setRating(rating);
        }

        //  Update the holder's favorite state
        //  Cursor position 3, Integer Value: 1
        if (holder.ratingBar != null) {
            if (cursor.getInt(3) == 1) {
                holder.favorite = true;
            } else {
                holder.favorite = false;
            }
        }

        //  Display the favorite icon
        if (holder.favorite && holder.favoriteIcon != null) {
            // Both branches set an image, so a recycled holder never keeps the previous movie's
            // heart.
            holder.favoriteIcon.setImageResource(R.drawable.ic_heart_on);
        } else if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_heart_off);
        }

        //  Update the holder's movie object
        holder.movie.setMovieId(cursor.getLong(0));     //  movie ID -> long
        holder.movie.setTitle(cursor.getString(1));     //  movie title -> string
        holder.movie.setOriginalTitle(cursor.getString(4));     //  movie original title -> String
        // Column 5 is the release text kept on the model, separate from the yyyy-MM-dd column 8
        // formatted above.
        holder.movie.setReleaseDateText(cursor.getString(5));
        // The played flag reads the same column 3 as the favorite state.
        holder.movie.setPlayed(cursor.getInt(3) == 1);
        holder.movie.setLastModified(cursor.getLong(10));
    }

    /**
     * Sets search results listener for all the View Holders.
     * Should be set to null when the search results are no longer visible.
     *
     * @param listener MovieSearchListener
     */
    public void setListener(MovieSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the current search keywords.
     * Used to determine whether the list is displayed.
     *
     * @param query String
     */
    public void setQuery(String query) {
        // Observers are not notified; the new value is only read at the next getItemCount call.
        this.query = query;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    /**
     * Creates a movie view holder.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int id view
     * @return MovieSearchViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMovieViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the listener stops it outliving the RecyclerView, and the null cursor
        // leaves no rows after detaching.
        listener = null;
        swapCursor(null);
    }

    /**
     * Defines the callbacks for the children views.
     */
    public interface MovieSearchListener {
        /**
         * Receives View.VISIBLE or View.GONE.
         */
        void setEmptyVisibility2(int v);

        /**
         * The search adapter always passes null for the ContentValues argument.
         */
        void onMovieAction(int position, Movie movie, ContentValues values);
    }

    /**
     * Holds a reference to a movie item's view and related info.
     */
    public class MovieSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        private Movie movie = new Movie();
        //  Whether the movie is in the user's favorites list
        private boolean favorite = false;

        /**
         * Constructor that assigns all the object to their view's children counter parts.
         * @param view View
         */
        public MovieSearchViewHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(R.id.titre);
            releaseDateView = (AppCompatTextView) view.findViewById(R.id.releaseDate);
            genresView = (AppCompatTextView) view.findViewById(R.id.genres);

            ratingBar = (SimpleRatingBar) view.findViewById(R.id.ratingBar);

            favoriteIcon = (ImageView) view.findViewById(R.id.imageFav);
            favoriteContainer = (RelativeLayout) view.findViewById(R.id.favContainer);

            // The item listener is registered before the favorite container, so the item stays
            // clickable in layouts where the container is missing.
            view.setOnClickListener(this);
            try {
                favoriteContainer.setOnClickListener(this);
            } catch (NullPointerException e) {
                //  The layout may not contain a favorite container
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.favContainer) {
                ContentValues cv = new ContentValues();
                // Writes the inverse of the flag from the last bind. The holder's flag and icon
                // change only when the updated row is bound again, and the Snackbar wording uses
                // the value from before the click.
                cv.put("mov_fav_local", !favorite);
                favoriteChanged = true;
                // Updates by the movie ID stored on the holder's model at bind time.
                v.getContext().getApplicationContext().getContentResolver().update(MovieContract.MovieColumns.withMoviesId(movie.getMovieId()), cv, null,
                        null);
                Snackbar.make(
                        v, movie.getTitle() + (favorite ? " removed from favorites" : " added to favorites"), Snackbar.LENGTH_LONG).show();
            } else if (listener != null) {
                listener.onMovieAction(getAdapterPosition(), movie, null);
            }
        }
    }


}
