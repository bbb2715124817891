package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Adapter for Persons' search data from the database.
 */
public class PeopleSearchAdapter2 extends CursorAdapter {


    //  Number of leading positions whose profile images may be fetched from the network.
    public int eagerLoadCount = 10;
    //  Profile image size to show in the item view.
    //  Defaults tinySize.
    public String profileSize = SyncIntentService.tinySize;
    //  Current display mode.
    public int displayMode = 1;
    //  Colors to use to choose a color to be used for a person's placeholder profile image.
    private int[] materialColors;
    //  Indicator of wether the phone is in portrait or landscape mode.
    //  Defaults to true.
    private boolean isPortrait = true;
    //  Random color generator
    Random random = new Random();
    //  People Search Listener shared by all the View Holders.
    private PersonSearchListener listener;
    //  Whether a search is in progress; results are counted even without keywords.
    //  Defaults to false.
    public boolean searching = false;
    //  Text to highlight, passed to each bound person.
    String highlightText;
    private int selectedIndex = 0;
    //  Currently searched keywords.
    private String query;
    private String[] genres;

    /**
     * Constructor that passes null as the cursor to super.
     * Also checks if the current device is in portrait or landscape.
     * Initializes the list of materialColors that defines the placeholder image color for
     * a person if a profile image is not set.
     *
     * @param context Activity's context.
     */
    public PeopleSearchAdapter2(Context context) {
        // No cursor exists at construction; onDetachedFromRecyclerView sets it back to null later.
        super(null);
        materialColors = context.getResources().getIntArray(R.array.materialColors);
        // Orientation is read only here, so it reflects the configuration at construction.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
    }

    @Override
    public int getItemCount() {
        //  If keyword(s) isn't/aren't provided
        if (!searching && (query == null || query.isEmpty())) {
            if (listener != null) {
                listener.updateEmptyState(View.INVISIBLE, false, 0);
            }
            return 0;
        }
        int itemCount = super.getItemCount();
        if (itemCount == 0) {
            if (listener != null) {
                // The second argument is true only for a search without keywords that found
                // nothing. For example, searching with "" and 0 rows gives (VISIBLE, true, 0);
                // "ann" with 0 rows gives (VISIBLE, false, 0).
                listener.updateEmptyState(View.VISIBLE, searching && (query == null || query.isEmpty()), itemCount);
            }
        } else {
            if (listener != null) {
                listener.updateEmptyState(View.INVISIBLE, false, itemCount);
            }
        }
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Creates a view to display a single person data from the database.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int
     * @return PersonViewHolder
     */
    public PersonViewHolder createPersonViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_people_search, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((PersonViewHolder) holder);
    }

    @Override
    protected void bindView(final RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindPersonHolder((PersonViewHolder) viewHolder, cursor);
    }

    /**
     * Calls cleanup on the current view holder when it is recycled.
     *
     * @param holder PersonViewHolder
     */
    public void recycleHolder(PersonViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.profileImage != null) {
            // Clearing the request stops a pending load from landing in the view after it is
            // reused for another person.
            Glide.clear(holder.profileImage);
        }
    }


    /**
     * Binds the data from the database to the person view holder.
     *
     * @param holder PersonViewHolder
     * @param cursor cursor with peoples data
     */
    protected void bindPersonHolder(PersonViewHolder holder, Cursor cursor) {
            //  Cursor position 2, String value : person name
            holder.nameView.setContentDescription(cursor.getString(2));
            holder.nameView.setText(cursor.getString(2));

            // The hint view shows the same name as the name view.
            holder.nameHintView.setText(cursor.getString(2));

            //  Display the favorite icon
            holder.favorite = cursor.getInt(7) == 1;

            if (holder.favorite) {
                // Both branches load an icon, so a recycled holder never keeps the previous
                // person's state.
                Glide.with(holder.itemView.getContext()).load(R.drawable.ic_heart_on).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.favoriteIcon);
            } else {
                Glide.with(holder.itemView.getContext()).load(R.drawable.ic_heart_off).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.favoriteIcon);
            }

            //  If a color for the placeholder has not been chosen yet
            if (holder.color == 0) {
                //  Choose a random one from the list of colors.
                holder.color = materialColors[random.nextInt(materialColors.length)];
                //  Update placeholder color
                holder.placeholderImage.setColorFilter(holder.color);
            }
            //  If person image path is provided in the database
            //  Cursor position 4, String is not null
            DrawableRequestBuilder gRB;
            // Only cursor positions below eagerLoadCount fetch from the network; with the default
            // 10, position 9 is fetched and position 10 is not. Column 4 must be non-null, while
            // the path itself comes from column 3.
            if (cursor.getString(4) != null && cursor.getPosition() < eagerLoadCount) {
                //  Cursor position 3, String, person profile image path
                String fP = "https://image.tmdb.org/t/p/" + profileSize + cursor.getString(3);
                // ALL caches the fetched image, so rows bound later through the non-fetching
                // loader can reuse it.
                gRB = Glide.with(holder.itemView.getContext()).load(fP).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
            } else {
                //  Cursor position 3, String, person profile image path
                String fP = "https://image.tmdb.org/t/p/" + profileSize + cursor.getString(3);

                //  Loader that never fetches, so only an already cached image is shown.
                gRB = Glide.with(holder.itemView.getContext()).using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public String getId() {
                                // Returning the URL as the id gives the same cache key as a
                                // network load of that URL.
                                return model;
                            }

                            @Override
                            public InputStream loadData(Priority priority) throws IOException {
                                // Always failing means no request leaves the device; only a cached
                                // image can be shown.
                                throw new IOException();
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }
                        };
                    }
                }).load(fP).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE);
            }

            gRB.into(holder.profileImage);

            holder.birthDateView.setText(null);
            holder.deathDateView.setText(null);
            //  Update person's birth and death dates if available
            //  Cursor position 5, Date
            if (!cursor.getString(5).isEmpty()) {
                holder.birthDateView.setText(cursor.getString(5));
                if (!cursor.getString(6).isEmpty()) {
                    holder.deathDateView.setText(cursor.getString(6));
                }
            }
            //  Update the holder's person object and keywords to highlight
            //  Cursor position 1, Long value
            holder.person.setPersonId(cursor.getLong(1));
            //  Cursor position 3, String value
            holder.person.setProfilePath(cursor.getString(3));
            //  Cursor position 2, String value
            holder.person.setName(cursor.getString(2));
            //  Cursor position 8, Long value
            holder.person.setLastUpdated(cursor.getLong(8));
            //  Cursor position 7, Integer value
            holder.person.setFavorite(holder.favorite);
            //  Update the holder's highlight text
            holder.person.setHighlightText(highlightText);
    }

    /**
     * Sets search results listener for all the View Holders.
     * Should be set to null when the search results are no longer visible.
     *
     * @param listener PersonSearchListener
     */
    public void setListener(PersonSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the current search keywords.
     * Used to determine whether the list is displayed.
     *
     * @param query String
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    /**
     * Creates a person view holder.
     *
     * @param parent   View group (RecyclerView)
     * @param viewType int id view
     * @return PersonViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPersonViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        listener = null;
        // Clearing the listener and the cursor leaves no callbacks or rows after detaching.
        swapCursor(null);
    }

    /**
     * Defines the callbacks for the children views.
     */
    public interface PersonSearchListener {
        /**
         * v is View.VISIBLE or View.INVISIBLE, and itemCount is the count just computed.
         */
        void updateEmptyState(int v, boolean searching, int itemCount);

        void onPersonClicked(int position, Person person);
    }

    /**
     * Holds a reference to a person item's view and related info.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //  RecyclerView item containers with View.OnClickListeners
        RelativeLayout favoriteContainer;
        //  Text views
        AppCompatTextView nameView;
        TextView birthDateView;
        TextView deathDateView;
        AppCompatTextView nameHintView;
        //  ImageViews
        ImageView favoriteIcon;
        //  Profile image Placeholder
        CircleImageView placeholderImage;
        //  Profile image
        CircleImageView profileImage;
        //  Color to use when there is no profile image set
        //  Initializes to 0 when a new viewholder is created.
        //  Defaults to 0.
        int color = 0;
        //  Person's data
        private Person person = new Person();
        //  Whether the person is in the user's favorites list
        private boolean favorite = false;

        /**
         * Constructor that assigns all the object to their view's children counter parts.
         * @param view View
         */
        public PersonViewHolder(View view) {
            super(view);
            nameView = (AppCompatTextView) view.findViewById(R.id.name);

            birthDateView = (TextView) view.findViewById(R.id.peopleBithDate);
            deathDateView = (TextView) view.findViewById(R.id.peopleDeathDate);

            placeholderImage = (CircleImageView) view.findViewById(R.id.imagePlaceholder);
            profileImage = (CircleImageView) view.findViewById(R.id.profleImage);
            nameHintView = (AppCompatTextView) view.findViewById(R.id.nameHint);

            favoriteIcon = (ImageView) view.findViewById(R.id.imageFav);
            favoriteContainer = (RelativeLayout) view.findViewById(R.id.favContainer);

            // The container and the whole item share this listener; onClick tells them apart by
            // view id.
            favoriteContainer.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.favContainer) {
                ContentValues cv = new ContentValues();
                // Writes the inverse of the flag from the last bind. The flag, icon and Snackbar
                // wording change only after the cursor rebinds the row.
                cv.put("p_fav", !favorite);
                v.getContext().getApplicationContext().getContentResolver().update(MovieContract.PeopleColumns.withId(person.getPersonId()), cv, null,
                        null);
                Snackbar.make(
                        v, person.getName() + (favorite ? " removed from favorites" : " added to favorites"), Snackbar.LENGTH_SHORT).show();
            }
            //  Update the holder's color
            else {
                // Passes the placeholder color along with the person to the listener.
                person.setTintColor(color);
                if (listener != null) {
                    listener.onPersonClicked(getAdapterPosition(), person);
                }
            }
        }
    }


}
