/*
 * Shows people search results held in a list of ContentValues and lets the user mark each person
 * as a favorite. Binding reads each person's stored favorite flag once from the local "people"
 * table and sets the heart icon to match. It loads the profile image with Glide, going to the
 * network only for the first eagerLoadCount positions. Tapping the heart inserts or updates the
 * person through the content resolver. Tapping elsewhere adds the holder's random placeholder
 * color to the item and passes it to OnPersonActionListener. Nothing shows until setQuery supplies
 * a non-empty query.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.AnimationHelper;
import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.data.MovieDbHelper;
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
import java.util.ArrayList;
import java.util.Random;

public class SearchPeopleAdapter extends RecyclerView.Adapter<SearchPeopleAdapter.PersonViewHolder> {
    /**
     * onDetachedFromRecyclerView sets it back to null.
     */
    private OnPersonActionListener listener;
    /**
     * Positions below this count load their image from the network; the constructor replaces the
     * default with the value from AppPrefs.
     */
    private int eagerLoadCount = 10;
    private final int[] colors;
    Random random = new Random();
    /**
     * Filled directly by the caller; getItemCount returns its size only while a query is set, and
     * each binding indexes it by adapter position.
     */
    public ArrayList<ContentValues> results;

    private String query;
    public String imageSize = SyncIntentService.tinySize;
    private String[] columns;
    /**
     * Last bound position, compared with the next one to choose the slide direction.
     */
    private int lastPosition = 0;
    /**
     * Queried directly during binding to read a person's stored favorite flag.
     */
    MovieDbHelper database;

    public SearchPeopleAdapter(Context context) {
        eagerLoadCount = AppPrefs.getSearchMaxImages(context);
        colors = context.getResources().getIntArray(R.array.materialColors);

        database = new MovieDbHelper(context);
    }


    @Override
    public int getItemCount() {
        // A null or empty query asks the listener to hide the list each time the count is read,
        // and reports zero even if results still holds rows.
        if (query == null || query.isEmpty()) {
            if (listener != null) listener.onVisibilityRequest(View.GONE);
            return 0;
        } else {
            if (results != null) return results.size();
            else return 0;
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_search, parent, false);

        return new PersonViewHolder(v);
    }

    public void setListener(OnPersonActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onViewRecycled(PersonViewHolder holder) {
        super.onViewRecycled(holder);
        // Reset together; if checked stayed true, the next binding would skip the lookup and keep
        // the previous person's heart.
        holder.checked = false;
        holder.existsInDb = null;
        holder.exists = false;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        holder.nameView.setContentDescription(results.get(position).getAsString("p_name"));
        holder.nameView.setText(results.get(position).getAsString("p_name"));
        holder.nameHintView.setText(results.get(position).getAsString("p_name"));

        // checked makes this block run once per binding; onViewRecycled clears it and the exists
        // state before the holder shows another person. existsInDb stays null for a person not stored
        // until the heart is first pressed in onClick.
        if (!holder.checked) {
            try {
                holder.checked = true;
                Log.i("exists", " ried");
                // Looks up p_fav for the row whose p_id matches this result. With no row,
                // existsInDb stays null; with a row, it becomes "true" or "false" depending on
                // whether p_fav equals 1.
                Cursor stored = database.getReadableDatabase().query("people", new String[]{"p_fav"}, "p_id=?",
                        new String[]{results.get(position).getAsString("p_id")}, null, null, null);
                if (stored.moveToFirst()) holder.existsInDb = String.valueOf(stored.getInt(0) == 1);
                stored.close();

            } catch (Exception e) {
                // A failing lookup is only printed; the holder stays checked with existsInDb null,
                // so the heart shows off and the first press inserts.
                e.printStackTrace();
            }
            if (holder.existsInDb != null) {
                // For example, "false" gives exists false and the heart off, but the non-null
                // value still sends the next heart press to an update rather than an insert.
                holder.exists = Boolean.parseBoolean(holder.existsInDb);
                Log.i("exists", " does not exist");
            }
        }
        if (holder.existsInDb == null)
            Log.i("SearchPeopleAdapter", "existInDb is null for : " + results.get(position).getAsString("p_name"));
        else
            Log.i("SearchPeopleAdapter _ ", "exist " + results.get(position).getAsString("p_name") + " exists in DB");
        if (holder.exists)
            holder.favIcon.setImageResource(R.drawable.ic_heart_on);
        else
            holder.favIcon.setImageResource(R.drawable.ic_heart_off);


        // The holder keeps the same ContentValues object as results, so the put and remove calls
        // in onClick change the entry in the list.
        holder.item = results.get(position);


        // A color is chosen only for a fresh holder; onViewRecycled does not reset it, so a reused
        // holder keeps its first color.
        if (holder.color == 0) {
            holder.color = colors[random.nextInt(colors.length)];
            holder.placeholder.setColorFilter(holder.color);
        }


        // Paths that are null or contain "null" get no request, and the profile image view keeps
        // no image from an earlier person.
        if (results.get(position).getAsString("p_image") != null && !results.get(position).getAsString("p_image").contains("null")) {
            DrawableRequestBuilder request;

            // Example: with eagerLoadCount 10, positions 0 to 9 download their image without
            // writing it to the disk cache, while position 10 and later use the cache-only loader
            // below.
            if (position < eagerLoadCount) {
                String url = "https://image.tmdb.org/t/p/" + imageSize + results.get(position).getAsString("p_image");
                request = Glide.with(holder.itemView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop();
            } else {
                final String url = "https://image.tmdb.org/t/p/" + imageSize + results.get(position).getAsString("p_image");

                // beyond the eager count, only images already in the disk cache are shown
                request = Glide.with(holder.itemView.getContext())
                        .using(new StreamModelLoader<String>() {
                            @Override
                            public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                                return new DataFetcher<InputStream>() {
                                    @Override
                                    public InputStream loadData(Priority priority) throws IOException {
                                        // Throwing here turns any cache miss into a failed load,
                                        // so no network request is made for these positions.
                                        throw new IOException();
                                    }

                                    @Override
                                    public String getId() {
                                        return model;
                                    }

                                    @Override
                                    public void cleanup() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                };
                            }
                        })
                        .load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE);
            }
            request.into(holder.profileImage);
        }
        else Glide.clear(holder.profileImage);



        // Birth and death text is set only when a birth date is present. Otherwise the views keep
        // no text from an earlier binding of the holder.
        holder.birthView.setText(null);
        holder.deathView.setText(null);
        if(!(results.get(position).getAsString("p_birth") == null) && !results.get(position).getAsString("p_birth").isEmpty()) {

            holder.birthView.setText(results.get(position).getAsString("p_birth"));
            // A death date appears only together with a birth date; a null or empty death value
            // leaves the view cleared.
            if(!TextUtils.isEmpty(results.get(position).getAsString("p_death")))
                holder.deathView.setText(results.get(position).getAsString("p_death"));
        }

        // A position above the last bound one passes true and any other passes false. Because
        // lastPosition starts at 0, position 0 passes false.
        if (position > lastPosition) AnimationHelper.slideItemIn(holder, true);
        else AnimationHelper.slideItemIn(holder, false);
        lastPosition = position;


    }

    public void setQuery(String query) {
        this.query = query;
        // Only an empty query triggers a refresh here; with a non-empty query, nothing visible
        // changes until some other notify call.
        if (TextUtils.isEmpty(query)) notifyDataSetChanged();
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        listener = null;

    }

    /**
     * onPersonAction gets a tapped row's adapter position and its item with the color added.
     * onVisibilityRequest gets View visibility constants, which this adapter sends only as GONE
     * for an empty query.
     */
    public interface OnPersonActionListener {
        void onPersonAction(int position, ContentValues item);

        void onVisibilityRequest(int visibility);
    }

    /**
     * Holds one result row and tracks its favorite state: exists drives the heart icon, and
     * existsInDb marks that the row is stored.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
         AppCompatTextView nameView;
         TextView birthView;
         TextView deathView;
         CircleImageView placeholder;
         CircleImageView profileImage;
         AppCompatTextView nameHintView;
         ImageView favIcon;
         RelativeLayout favContainer;
        private ContentValues item;
        int color = 0;
        /**
         * Stays null for a person not stored until the first heart press inserts the person. After
         * that, presses toggle p_fav by updating the p_id row.
         */
        private String existsInDb = null;
        private boolean checked = false;
        /**
         * Favorite state shown by the heart: set from the stored flag at bind, and flipped after
         * an insert or after an update that changed a row.
         */
        private boolean exists = false;


        public PersonViewHolder(View v) {
            super(v);

            nameView = (AppCompatTextView) v.findViewById(R.id.name);
            birthView = (TextView) v.findViewById(R.id.peopleBithDate);
            deathView = (TextView) v.findViewById(R.id.peopleDeathDate);
            placeholder = (CircleImageView) v.findViewById(R.id.imagePlaceholder);
            profileImage = (CircleImageView) v.findViewById(R.id.profleImage);
            nameHintView = (AppCompatTextView) v.findViewById(R.id.nameHint);
            favIcon = (ImageView) v.findViewById(R.id.imageFav);
            favContainer = (RelativeLayout) v.findViewById(R.id.favContainer);

            favContainer.setOnClickListener(this);

            v.setOnClickListener(this);
            exists = false;

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.favContainer) {

                if (existsInDb == null) {

                    // Tags the inserted row with a marker movie id and drops any color an earlier
                    // row tap put in the item, so the color is not inserted with the person.
                    item.put("movie_id", "search#");
                    item.put("p_fav", true);
                    item.remove("color");

                    // The heart turns on and existsInDb becomes "true" right after the insert
                    // call, so later presses take the update branches below.
                    v.getContext().getApplicationContext().getContentResolver().insert(MovieContract.PeopleColumns.peopleUri, item);

                    favIcon.setImageResource(R.drawable.ic_heart_on);
                    exists = true;
                    existsInDb = "true";
                    Snackbar.make(v, item.getAsString("p_name") + " added to favorites", Snackbar.LENGTH_LONG).show();

                } else if (!exists) {

                    Snackbar.make(v, item.get("p_name") + " set as favorite", Snackbar.LENGTH_SHORT).show();

                    ContentValues values = new ContentValues();
                    values.put("p_fav", true);

                    // Updates the row addressed by the person's p_id; the icon and exists change
                    // only when at least one row changed, while the snackbar above shows either
                    // way.
                    int r = v.getContext().getApplicationContext().getContentResolver().update(MovieContract.PeopleColumns.withId(Long.valueOf(item.getAsLong("p_id"))), values, null, null);
                    if (r > 0) {

                        favIcon.setImageResource(R.drawable.ic_heart_on);
                        exists = true;
                    }
                } else {
                    Snackbar.make(v, item.get("p_name") + " removed from favorites", Snackbar.LENGTH_SHORT).show();
                    ContentValues values = new ContentValues();
                    values.put("p_fav", false);
                    int r = v.getContext().getApplicationContext().getContentResolver().update(MovieContract.PeopleColumns.withId(Long.valueOf(item.getAsLong("p_id"))

                    ), values, null, null);
                    // As above, a zero update count leaves the heart on.
                    if (r > 0) {

                        favIcon.setImageResource(R.drawable.ic_heart_off);
                        exists = false;
                    }
                }
            } else {
                // The placeholder color travels with the item to the listener; getAdapterPosition
                // returns NO_POSITION if the holder is no longer bound to a position.
                item.put("color", color);
                if (listener != null) listener.onPersonAction(getAdapterPosition(), item);
            }
        }
    }
}
