/*
 * Shows a cursor of movies as a grid in which the first row, ad-layout rows and the closing row
 * get their own layouts. getItemViewType picks each row's type from four inputs: its position, the
 * row count, the orientation read at construction, and the loadingMore and endReached flags.
 * onCreateViewHolder inflates a layout for each type, and bindView casts the holder by that same
 * type, copies cursor columns into the holder's Movie and starts Glide image loads. Each
 * getItemCount call reports load state to the listener. Favourite toggles and the clearing of the
 * new flag are written straight to the content provider, while other clicks go to the listener.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Utils;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.dialog.MovieMenuDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Cursor-backed adapter for the movie grid. getItemViewType(position) assigns each row a view type: 2 is the
 * first row, 3 and 5 use AdViewHolder, 4 is the last row and 1 is an ordinary cell. onCreateViewHolder(ViewGroup,
 * int) and bindView cast holders by these same numbers.
 */
public class MovieAdapter extends CursorAdapter<RecyclerView.ViewHolder> {
    /**
     * Passed to MovieMenuDialogFragment.newInstance when either holder's menu dots are clicked;
     * being static, it is shared by every adapter instance.
     */
    public static String sourceTag;
    /**
     * Set to the movie id on each favourite click in either holder; static and shared across
     * instances.
     */
    static long favoriteMovieId;
    static int gridSpacing = 0;
    private MovieAdapterListener listener;
    /**
     * Each holder's tint comes from nextInt(17), so materialColors must hold at least 17 entries
     * or the lookup throws ArrayIndexOutOfBoundsException.
     */
    Random random = new Random();
    /**
     * Rows whose cursor position is at or above this value load images from the disk cache only
     * and show noImageShadow.
     */
    public int fullImageThreshold = 100000;
    public List<Object> items;
    public boolean loadingMore = false;
    /**
     * Besides shaping row types, this decides whether an empty cursor is reported to the listener
     * as empty.
     */
    public boolean endReached = false;
    /**
     * In portrait, before endReached, this chooses type 4 or 5 for the last row.
     */
    public boolean adsEnabled = true;
    public int circleDegrees = 360;


    /**
     * Loaded once from R.array.materialColors and indexed at random in bindView for title
     * background tints.
     */
    private int[] materialColors;
    /**
     * A non-empty query keeps an empty cursor from being reported as empty; it changes no row
     * types.
     */
    private String filterQuery;

    int placeholderImage;
    int placeholderBackdrop;
    int placeholderPortrait;

    Context context;
    /**
     * Set once in the constructor from the orientation at that moment. View types, layouts and
     * image sizes all depend on it, so it does not follow later configuration changes.
     */
    private boolean portrait = true;

    public MovieAdapter(Context context) {
        // The adapter starts with no cursor, and rows appear once one is swapped in.
        super(null);
        this.materialColors = context.getResources().getIntArray(R.array.materialColors);
        this.placeholderImage = R.drawable.alt_image;
        this.placeholderBackdrop = R.drawable.alt_image_backdrop;
        this.placeholderPortrait = R.drawable.alt_image_portrait;
        // Converts 47 dp to pixels for the current density and stores it in the static field
        // shared by all instances.
        gridSpacing = Utils.dpToPx(context, 47);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else {
            portrait = true;
        }
        // Remote Config returns false for a missing key, which selects type 5 instead of 4 for the
        // portrait last row.
        adsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ads_enabled_main_native");
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Besides returning the count, this reports to the listener on every call: state 0 when empty,
     * or 4 otherwise. "empty" is true only after endReached with no filter query set. getItemViewType(position)
     * calls this too, so the listener must tolerate repeated identical calls.
     */
    @Override
    public int getItemCount() {
        // Example: 0 rows, endReached true and filterQuery null report (0, true, 0). The same with
        // filterQuery "drama" reports (0, false, 0), and 12 rows report (4, false, 12).
        if (super.getItemCount() == 0) {
            if (listener != null) {
                listener.onLoadStateChanged(0, endReached && (filterQuery == null || filterQuery.isEmpty()), super.getItemCount());
            }

        } else {
            if (listener != null) {
                listener.onLoadStateChanged(4, false, super.getItemCount());
            }
        }

        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it says nothing about which movie a row holds.
        return position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Types 3 and 5 were built as AdViewHolder and every other type as MovieViewHolder, so
        // this test must match onCreateViewHolder.
        if (holder.getItemViewType() != 3 && holder.getItemViewType() != 5) {
            MovieViewHolder holder1 = (MovieViewHolder) holder;

            // Cancels any pending Glide load so that a late result cannot land in the reused view.
            Glide.clear(holder1.posterImage);
            // A row bound with mov_new set writes mov_new false once it is recycled, so the new
            // badge shows until the row first leaves the screen. newFlagCleared stops a second
            // write until the next bind resets it.
            if (holder1.isNew && !holder1.newFlagCleared) {
                ContentValues values = new ContentValues();
                values.put("mov_new", false);
                holder.itemView.getContext().getContentResolver().update(MovieContract.MovieColumns.withMovieId(holder1.movieItem.getMovieId()), values, null, null);
                holder1.newFlagCleared = true;
            }
        } else {
            // Does the same cleanup for the ad layout, clearing its backdrop request and the row's
            // new flag.
            AdViewHolder holder2 = (AdViewHolder) holder;
            Glide.clear(holder2.backdropImage);
            if (holder2.isNew && !holder2.flagCleared) {
                ContentValues values = new ContentValues();
                values.put("mov_new", false);
                holder.itemView.getContext().getContentResolver().update(MovieContract.MovieColumns.withMovieId(holder2.movieItem.getMovieId()), values, null, null);
                holder2.flagCleared = true;
            }
        }

        super.onViewRecycled(holder);
    }

    /**
     * Scratch fields that are written and read within a single bindView call.
     */
    String posterPath;
    String imageSize;

    @Override
    protected void bindView(final RecyclerView.ViewHolder holder, final Cursor cursor) {
        // The type is recomputed from the cursor position rather than read from the holder. This
        // call also fires the load-state listener through getItemCount.
        final int dataType = getItemViewType(cursor.getPosition());

        // Type 4 holders are MovieViewHolder, so this cast holds. The movie branch below issues a
        // second request into the same posterImage.
        if (dataType == 4) {
            Glide.with(holder.itemView.getContext()).load(placeholderBackdrop).crossFade().into(((MovieViewHolder) holder).posterImage);
        }

        // Types 3 and 5 were inflated as AdViewHolder; every other type reaches the
        // MovieViewHolder branch.
        if (dataType == 3 || dataType == 5) {
            AdViewHolder holder1 = (AdViewHolder) holder;
            // Zero marks a holder with no tint yet, so each holder draws one color and keeps it
            // across rebinds, also storing it as the movie's sort order. A palette entry equal to
            // 0 would be drawn again on every bind.
            if (holder1.colorIndex == 0) {
                holder1.colorIndex = materialColors[random.nextInt(17)];
                holder1.movieItem.setSortOrder(holder1.colorIndex);
            }

            // In this branch dataType is 3 or 5, so the title background is always tinted.
            if (dataType != 2 || !portrait) {
                holder1.titleContainer.setBackgroundColor(holder1.colorIndex);
            }

            // Columns are read by index, so the projection order matters: 0 id, 1 title, 2
            // overview and image path, 3 favourite and played, 4 original title and alternate
            // path, 5 release date text, 6 genres, 7 last modified, 8 new flag.
            holder1.titleText.setContentDescription(cursor.getString(1));
            holder1.titleText.setText(cursor.getString(1));

            holder1.genresText.setText(cursor.getString(6));
            // Column 3 equal to 1 shows the favourite badge and any other value hides it, so a
            // recycled holder never keeps a stale badge.
            holder1.isFavorite = cursor.getInt(3) == 1;
            if (holder1.isFavorite) {
                holder1.favContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.favContainer.setVisibility(View.GONE);
            }

            holder1.movieItem.setMovieId(cursor.getLong(0));
            holder1.movieItem.setTitle(cursor.getString(1));
            holder1.movieItem.setOriginalTitle(cursor.getString(4));
            holder1.movieItem.setOverview(cursor.getString(2));
            holder1.movieItem.setReleaseDateText(cursor.getString(5));
            holder1.movieItem.setPlayed((cursor.getInt(3) == 1));
            holder1.movieItem.setLastModified(cursor.getLong(7));
            // Resetting flagCleared lets onViewRecycled write mov_new false again for the movie
            // now bound.
            holder1.isNew = (cursor.getInt(8) == 1);
            holder1.flagCleared = false;
            holder1.movieItem.setNew(holder1.isNew);

            if (holder1.isNew) {
                holder1.newlyAddedContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.newlyAddedContainer.setVisibility(View.GONE);
            }


            // The default path is column 2. Column 4 replaces it in portrait unless it contains
            // "null", and in landscape whenever it is non-null. Example: a column 4 value of
            // "/b.jpg" wins in both orientations, while the text "null" becomes the path only in
            // landscape.
            posterPath = cursor.getString(2);

            if (portrait) {
                imageSize = SyncIntentService.profileSize;
                if (cursor.getString(4)!=null) {
                    if (!cursor.getString(4).contains("null")) {
                        posterPath = holder1.movieItem.getOriginalTitle();
                    }

                }
            } else {
                if (cursor.getString(4)!=null) {
                    posterPath = holder1.movieItem.getOriginalTitle();
                }
            }

            // This runs after both branches, so every ad row requests largeSize whatever the
            // orientation.
            imageSize = SyncIntentService.largeSize;


            // Example: with the default threshold of 100000, a typical cursor takes the network
            // branch below; setting it to 50 makes rows from position 50 on cache-only.
            if (cursor.getPosition() >= fullImageThreshold) {
                holder1.noImageShadow.setVisibility(View.VISIBLE);

                // The fetcher never downloads, so only images already in the disk cache are shown
                Glide.with(holder.itemView.getContext()).using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public String getId() {
                                return model;
                            }

                            @Override
                            public void cleanup() {

                            }

                            @Override
                            public InputStream loadData(Priority priority) throws IOException {
                                throw new IOException();
                            }

                            @Override
                            public void cancel() {

                            }
                        };
                    }
                }).load(("https://image.tmdb.org/t/p/" + imageSize + posterPath)).placeholder(placeholderBackdrop).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder1.backdropImage);

                // In landscape the ad layout also shows a poster taken from column 2 at
                // profileSize, again from cache only.
                if (!portrait) {
                    Glide.with(holder.itemView.getContext()).using(new StreamModelLoader<String>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                            return new DataFetcher<InputStream>() {
                                @Override
                                public String getId() {
                                    return model;
                                }

                                @Override
                                public void cleanup() {

                                }

                                @Override
                                public InputStream loadData(Priority priority) throws IOException {
                                    throw new IOException();
                                }

                                @Override
                                public void cancel() {

                                }
                            };
                        }
                    }).load(("https://image.tmdb.org/t/p/" + SyncIntentService.profileSize + cursor.getString(2))).placeholder(placeholderPortrait).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder1.posterImage);
                    holder1.posterImage.setVisibility(View.VISIBLE);
                }

            } else {
                // ALL keeps the downloaded source on disk along with the resized result.
                Glide.with(holder.itemView.getContext()).load(("https://image.tmdb.org/t/p/" + imageSize + posterPath)).placeholder(placeholderBackdrop).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.backdropImage);
                if (!portrait) {
                    holder1.posterImage.setVisibility(View.VISIBLE);
                    Glide.with(holder.itemView.getContext()).load(("https://image.tmdb.org/t/p/" + SyncIntentService.profileSize + cursor.getString(2))).placeholder(placeholderPortrait).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.posterImage);
                }
                // INVISIBLE rather than GONE keeps the shadow's space in the layout.
                holder1.noImageShadow.setVisibility(View.INVISIBLE);
            }

        } else {
            MovieViewHolder holder1 = (MovieViewHolder) holder;
            // Makes the same one-time tint choice as the ad branch, kept in tintColor.
            if (holder1.tintColor == 0) {
                holder1.tintColor = materialColors[random.nextInt(17)];
                holder1.movieItem.setSortOrder(holder1.tintColor);
            }

            // In portrait the header row keeps its layout background; every other case gets the
            // tint.
            if (dataType != 2 || !portrait) {
                holder1.titleContainer.setBackgroundColor(holder1.tintColor);
            }


            holder1.titleText.setText(cursor.getString(1));

            holder1.genresText.setText(cursor.getString(6));
            holder1.isFavorite = cursor.getInt(3) == 1;
            if (holder1.isFavorite) {
                holder1.favContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.favContainer.setVisibility(View.GONE);
            }


            holder1.movieItem.setMovieId(cursor.getLong(0));
            holder1.movieItem.setTitle(cursor.getString(1));
            holder1.movieItem.setOriginalTitle(cursor.getString(4));
            holder1.movieItem.setOverview(cursor.getString(2));
            holder1.movieItem.setReleaseDateText(cursor.getString(5));
            holder1.movieItem.setPlayed((cursor.getInt(3) == 1));
            holder1.movieItem.setLastModified(cursor.getLong(7));
            holder1.isNew = (cursor.getInt(8) == 1);
            // Resetting this lets onViewRecycled clear mov_new again for the movie now bound.
            holder1.newFlagCleared = false;
            holder1.movieItem.setNew(holder1.isNew);

            if (holder1.isNew) {
                holder1.newlyAddedContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.newlyAddedContainer.setVisibility(View.GONE);
            }


            posterPath = cursor.getString(2);

            // In portrait, ordinary rows use profileSize with the column 2 path, while types 2 and
            // 4 switch to largeSize and prefer column 4. In landscape it is always largeSize, with
            // column 4 whenever it is non-null. Example: a portrait type 1 row loads base +
            // profileSize + column 2.
            if (portrait) {
                imageSize = SyncIntentService.profileSize;
                if (dataType == 2 || dataType == 3 || dataType == 4) {
                    if (cursor.getString(4)!=null) {
                        if (!cursor.getString(4).contains("null")) {
                            posterPath = holder1.movieItem.getOriginalTitle();
                        }

                    }
                    imageSize = SyncIntentService.largeSize;
                }
            } else {
                if (cursor.getString(4)!=null) {
                    posterPath = holder1.movieItem.getOriginalTitle();
                }
                imageSize = SyncIntentService.largeSize;
            }


            if (cursor.getPosition() >= fullImageThreshold) {
                // The placeholder follows the holder's creation type: backdrop for the header,
                // none for the last row, alt_image otherwise.
                holder1.noImageShadow.setVisibility(View.VISIBLE);

                // The fetcher never downloads, so only images already in the disk cache are shown
                Glide.with(holder.itemView.getContext()).using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public String getId() {
                                return model;
                            }

                            @Override
                            public void cleanup() {

                            }

                            @Override
                            public InputStream loadData(Priority priority) throws IOException {
                                throw new IOException();
                            }

                            @Override
                            public void cancel() {

                            }
                        };
                    }
                }).load(("https://image.tmdb.org/t/p/" + imageSize + posterPath)).placeholder(holder1.viewType == 2 ? placeholderBackdrop : holder1.viewType == 4 ? 0 : placeholderImage).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder1.posterImage);

            } else {
                // From Jelly Bean on, rows from position 5 zoom in with anim_zoom; the first five
                // rows and older devices cross-fade instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cursor.getPosition() >= 5) {

                    Glide.with(holder.itemView.getContext()).load(("https://image.tmdb.org/t/p/" + imageSize + posterPath)).placeholder(holder1.viewType == 2 ? placeholderBackdrop : holder1.viewType == 4 ? 0 : placeholderImage).animate(R.anim.anim_zoom).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.posterImage);
                } else {


                    Glide.with(holder.itemView.getContext()).load(("https://image.tmdb.org/t/p/" + imageSize + posterPath)).placeholder(holder1.viewType == 2 ? placeholderBackdrop : holder1.viewType == 4 ? 0 : placeholderImage).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.posterImage);
                }
                holder1.noImageShadow.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * The listener is called from every getItemCount, so a new one is used from the next count or
     * layout pass.
     */
    public void setListener(MovieAdapterListener listener) {
        this.listener = listener;
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    /**
     * While loadingMore, every row is type 1. Otherwise, row 0 is 2. Before endReached, ad rows
     * are positions 9, 18, 27… in portrait, and 8, 17, 26… in landscape. Each call to getItemCount() here
     * also fires the listener.
     */
    @Override
    public int getItemViewType(int position) {
        if (position==0&&!loadingMore) {
           return 2;
        }
        if (!endReached&&!loadingMore) {

            // Position 0 has already returned 2, so in portrait this catches 9, 18, 27… and wins
            // even when that position is the last row.
            if (position%9==0&&portrait) {
                return 3;
            }
            if (!portrait&&position==8&&position%8==0) {
                return 3;
            }else if (!portrait&&(position+1)%9==0&&position>9) {
                return 3;
            }

            // For the last row before endReached, portrait gives 4 (ads on) or 5 (ads off) when
            // (count-1)%9 is odd, else 1. Example: 20 rows give 19%9=1, so 4 or 5; 21 rows give
            // 20%9=2, so 1. Landscape tests count%9 instead: 21 rows give 3, so 4.
            if (position == getItemCount() - 1&&!loadingMore) {
                Log.e("Adapter",((getItemCount()-1)%9)%2+" last item p:"+position);
                return (((getItemCount()-1)%9)%2==1&&portrait?adsEnabled?4:5:!portrait&&getItemCount()%9%2==1?4:1);
            }
        } else if (position == getItemCount() - 1&&!loadingMore) {
            // After endReached, the last row gets 4, or 3 past position 6, when the parity test
            // passes: portrait tests whether count-1 is odd, landscape whether count is. Example
            // in portrait: 10 rows give 9 and position 9, so 3; 6 rows give position 5, so 4; 11
            // rows give 1.
            return (portrait&&(getItemCount()-1)%2==1) ? position>6?3:4 : !portrait&&getItemCount()%2==1?position>6?3:4:1;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        } else if (viewType == 3 || viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_ads, parent, false);
            // Ad holders return early and record no viewType; bindView recovers their type through
            // getItemViewType.
            return new AdViewHolder(view);
        } else if (viewType == 2 && portrait) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_header, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_last, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        }
        MovieViewHolder holder = new MovieViewHolder(view);
        // bindView reads this stored type to choose the image placeholder.
        holder.viewType = viewType;
        return holder;
    }

    /**
     * Clears the listener and drops the cursor when detached.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        listener = null;
        swapCursor(null);
    }

    /**
     * onMovieAction receives the adapter position and the holder's Movie; both holders here pass a
     * null ContentValues. onLoadStateChanged receives 0 or 4, the empty flag and the cursor size.
     */
    public interface MovieAdapterListener {
        void onMovieAction(int position, Movie m, ContentValues update);

        void onLoadStateChanged(int state, boolean empty, int size);
    }

    /**
     * Holder for types 3 and 5, inflated from item_movie_ads. Unlike MovieViewHolder, it takes
     * clicks on its CardView rather than on the whole item view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Zero means no tint has been chosen yet; bindView fills it once.
         */
        int colorIndex = 0;
        int spanSize = 3;
        CardView cardView;
        final ImageView posterImage;
        final ImageView backdropImage;
        final TextView titleText;

        final TextView genresText;

        RelativeLayout favContainer;


        final RelativeLayout titleContainer;
        final RelativeLayout noImageShadow;
        final RelativeLayout newlyAddedContainer;
        final RelativeLayout menuDots;
        final ImageView favoriteImage;
        /**
         * One Movie per holder, overwritten field by field on each bind. Clicks hand on this same
         * object, so it reflects whichever row was bound last.
         */
        private Movie movieItem = new Movie();
        private boolean isNew = false;
        private boolean flagCleared = false;
        private boolean isFavorite = false;
        ProgressBar progressBar;

        public AdViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.container);

            progressBar = (ProgressBar) view.findViewById(R.id.adsProgress);
            posterImage = (ImageView) view.findViewById(R.id.imagePoster);
            backdropImage = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
            genresText = (TextView) view.findViewById(R.id.genres);
            titleContainer = (RelativeLayout) view.findViewById(R.id.titleContainer);
            newlyAddedContainer = (RelativeLayout) view.findViewById(R.id.newlyAddedContainer);
            noImageShadow = (RelativeLayout) view.findViewById(R.id.noImageShadow);
            favoriteImage = (ImageView) view.findViewById(R.id.favoriteImage);
            favContainer = (RelativeLayout) view.findViewById(R.id.favContainer);
            menuDots = (RelativeLayout) view.findViewById(R.id.menuDots);
            favContainer.setOnClickListener(this);
            cardView.setOnClickListener(this);
            menuDots.setOnClickListener(this);

            // Network state is checked once, when the holder is created, so the bar does not
            // follow later changes.
            progressBar.setVisibility(Utils.isNetworkAvailable(view.getContext()) ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onClick(final View view) {
            // isFavorite is not flipped here but refreshed from column 3 on the next bind, so the
            // Snackbar text reflects the state before the click.
            if (view.getId() == R.id.favContainer) {
                ContentValues update = new ContentValues();
                update.put("mov_fav_local", !isFavorite);
                final long movieId = movieItem.getMovieId();
                final boolean wasFavorite = isFavorite;
                favoriteMovieId = movieId;

                // The row to update is chosen by the bound Movie's id, through the application
                // context's resolver.
                view.getContext().getApplicationContext().getContentResolver().update(MovieContract.MovieColumns.withMoviesId(movieId), update, null, null);
                Snackbar snackbar = Snackbar
                        .make(view, movieItem.getTitle() + (isFavorite ? " removed from favorites" : " added to favorites"), Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.snack_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo writes back the value mov_fav_local had, whichever way the first click
                        // went.
                        ContentValues restore = new ContentValues();
                        restore.put("mov_fav_local", wasFavorite);

                        // The toast appears only when the restore changed at least one row and the
                        // movie had been a favourite, that is, when undo put it back.
                        if (view.getContext().getApplicationContext().getContentResolver().update(MovieContract.MovieColumns.withMoviesId(movieId), restore, null, null) > 0 && wasFavorite) {

                            Toast.makeText(view.getContext(), view.getResources().getString(R.string.movie_restored_as_fav), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                snackbar.show();

            } else if (view.getId() == R.id.menuDots) {

                MovieMenuDialogFragment dialog = MovieMenuDialogFragment.newInstance(movieItem, sourceTag);
                // The view's context must be an AppCompatActivity; any other context throws
                // ClassCastException here.
                dialog.show((((AppCompatActivity) view.getContext()).getSupportFragmentManager()), "dialog");
            } else {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and the listener receives it unchanged.
                    listener.onMovieAction(getAdapterPosition(), movieItem, null);

                }
            }
        }


        @Override
        public boolean onLongClick(View view) {
            // The constructor registers no long-click listener; returning false leaves the event
            // unconsumed.
            return false;

        }
    }

    /**
     * Holder for every type except 3 and 5. Clicks on the whole item view open the movie, while
     * the badge and menu views handle their own clicks.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int tintColor = 0;
        /**
         * onCreateViewHolder overwrites this with the type the holder was created for.
         */
        int viewType = 1;
        final ImageView posterImage;
        final TextView titleText;
        final TextView genresText;

        RelativeLayout favContainer;

        final RelativeLayout titleContainer;
        final RelativeLayout noImageShadow;
        final ImageView favoriteImage;
        RelativeLayout menuDots;
        RelativeLayout newlyAddedContainer;
        private Movie movieItem = new Movie();
        private boolean isNew = false;
        private boolean newFlagCleared = false;
        private boolean isFavorite = false;


        public MovieViewHolder(View view) {
            super(view);
            posterImage = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
            genresText = (TextView) view.findViewById(R.id.genres);
            titleContainer = (RelativeLayout) view.findViewById(R.id.titleContainer);
            newlyAddedContainer = (RelativeLayout) view.findViewById(R.id.newlyAddedContainer);
            noImageShadow = (RelativeLayout) view.findViewById(R.id.noImageShadow);
            favoriteImage = (ImageView) view.findViewById(R.id.favoriteImage);
            favContainer = (RelativeLayout) view.findViewById(R.id.favContainer);
            menuDots = (RelativeLayout) view.findViewById(R.id.menuDots);
            favContainer.setOnClickListener(this);
            menuDots.setOnClickListener(this);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(final View view) {
            // Works like the ad holder's toggle: the new value negates the last bound state, and
            // undo writes that state back.
            if (view.getId() == R.id.favContainer) {
                ContentValues update = new ContentValues();
                update.put("mov_fav_local", !isFavorite);
                final long movieId = movieItem.getMovieId();
                final boolean wasFavorite = isFavorite;
                favoriteMovieId = movieId;

                view.getContext().getApplicationContext().getContentResolver().update(MovieContract.MovieColumns.withMoviesId(movieId), update, null, null);
                Snackbar snackbar = Snackbar.make(view, movieItem.getTitle() + (isFavorite ? " removed from favorites" : " added to favorites"), Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.snack_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ContentValues restore = new ContentValues();
                        restore.put("mov_fav_local", wasFavorite);
                        if (view.getContext().getApplicationContext().getContentResolver().update(MovieContract.MovieColumns.withMoviesId(movieId), restore, null, null) > 0 && wasFavorite) {

                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.movie_restored_as_fav), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                snackbar.show();

            } else if (view.getId() == R.id.menuDots) {

                MovieMenuDialogFragment dialog = MovieMenuDialogFragment.newInstance(movieItem, sourceTag);
                dialog.show((((AppCompatActivity) view.getContext()).getSupportFragmentManager()), "dialog");
            } else {
                if (listener != null) {
                    listener.onMovieAction(getAdapterPosition(), movieItem, null);

                }
            }
        }


    }
}
