/*
 * Shows people rows from a cursor in a RecyclerView: name, character, favorite heart, tint and
 * profile image. bindViewHolder gets a holder and the cursor, casts the holder and runs
 * bindPerson, which also fills the holder's Person so a later click can pass it on. A tap on the
 * heart area writes the toggled favorite to the content provider. A tap anywhere else hands the
 * Person to the registered PersonClickListener. Only cursor positions below eagerLoadCount
 * download their image; later rows show one only if Glide already has it cached.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Person;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Lists people from a cursor.
 */
public class PeopleAdapter2 extends CursorRecyclerAdapter {

	/**
	 * Holds a person.
	 */
	public class PersonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		final CircleImageView placeholderImage;

		/**
		 * Set from the row's favorite column on each bind and flipped locally by a heart tap, so
		 * both the Snackbar text and the next write read it.
		 */
		boolean favorite = false;
		/**
		 * Reused across binds. bindPerson overwrites its id, profile path, name, last update and
		 * image size, and onClick adds favorite and tint before handing it to the listener.
		 */
		Person details = new Person();

		AppCompatTextView name;
		AppCompatTextView nameHint;
		AppCompatTextView character;
		CircleImageView image;

		ImageView favIcon;
		RelativeLayout favContainer;

		int spare = 0;
		/**
		 * Zero means no tint has been chosen yet. bindPerson then picks a random material color
		 * and keeps it for every later row this holder shows.
		 */
		int tintColor = 0;

		/**
		 * Holds the cursor position of the holder's first bind only, since it is set together with
		 * the tint.
		 */
		int cursorPosition = 0;
		public PersonHolder (View itemView) {
			super(itemView);
			placeholderImage = (CircleImageView) itemView.findViewById(R.id.imagePlaceholder);
			name = (AppCompatTextView) itemView.findViewById(R.id.name);
			nameHint = (AppCompatTextView) itemView.findViewById(R.id.nameHint);
			character = (AppCompatTextView) itemView.findViewById(R.id.character);
			image = (CircleImageView) itemView.findViewById(R.id.image);
			favIcon = (ImageView) itemView.findViewById(R.id.imageFav);
			favContainer = (RelativeLayout) itemView.findViewById(R.id.favContainer);
			// When the layout has no R.id.image view, imageWithoutCirle is used with circular
			// cropping turned off. favContainer must exist in the layout, because it gets a click
			// listener with no null check.
			if (image == null) {
				image = (CircleImageView) itemView.findViewById(R.id.imageWithoutCirle);
				image.setDisableCircularTransformation(true);
			}
			itemView.setOnClickListener(this);
			favContainer.setOnClickListener(this);
		}

		/**
		 * Checks the clicked view's id because this one listener is set on both the whole row and
		 * the heart container.
		 */
		@Override
		public void onClick (View v) {
			// check whether fav area was clicked.
			if (v.getId() == R.id.favContainer) {
				// update database.
				ContentValues cv = new ContentValues();
				// This writes the toggled value. holder.favorite flips below at once, and it also
				// updates when the row is bound again from the cursor.
				cv.put("p_fav", !favorite);
				v.getContext().getApplicationContext()
				 .getContentResolver()
				 .update(MovieContract.PeopleColumns.withId(details.getPersonId()),
				         cv, null, null);

				// The message reads the value before the flip below: true gives "removed", false
				// gives "added".
				Snackbar.make(v, details.getName() + (favorite
						? " removed from favorites" : " added to favorites"),
				                  Snackbar.LENGTH_SHORT).show();
				favorite = !favorite;
				Log.i("Fav clicked", "_________________ fav");
			} else {
				// Copies the holder's current favorite and tint into details so the listener gets
				// the state the row shows.
				details.setFavorite(favorite);
				details.setTintColor(tintColor);
				if (clickListener != null) {
					clickListener.onPersonClick(getAdapterPosition(), details);
				}
			}
		}

	}


	/**
	 * Callbacks for a click on a person item at an index.
	 */
	public interface PersonClickListener {
		void onPersonClick (int pos, Person person);
	}

	Random random = new Random();

	/**
	 * Size segment placed between the image base URL and the profile path; changing it only
	 * affects rows bound afterwards.
	 */
	public String imageSize = SyncIntentService.tinySize;
	Context context;

	private int[] materialColors;

	/**
	 * Rows at cursor positions below this count download their image; the constructor replaces the
	 * 10 with AppPrefs.getCastsMaxImages.
	 */
	private int eagerLoadCount = 10;
	public boolean showImages = true;

	private PersonClickListener clickListener;
	private int viewType = 1;
	private int columnCount = 2;
	public PeopleAdapter2(Context c) {
		// Passes no cursor to the base class, so rows only appear once a cursor is supplied later.
		super(null);
		this.context = c;
		materialColors = context.getResources().getIntArray(R.array.materialColors);
		eagerLoadCount = AppPrefs.getCastsMaxImages(c);
	}


	@Override
	public int getItemCount () {
		return super.getItemCount();
	}


	/**
	 * Inflates item_people for every view type; the viewType argument is not used.
	 */
	public PersonHolder createHolder (ViewGroup parent, int viewType) {
		View root;


		root = LayoutInflater.from(parent.getContext())
		                     .inflate(R.layout.item_people, parent, false);

		PersonHolder mvh = new PersonHolder(root);

		return mvh;
	}


	@Override
	public void onViewRecycled (RecyclerView.ViewHolder holder) {
		// This cast holds because onCreateViewHolder only creates PersonHolder instances.
		recycleHolder((PersonHolder) holder);
		return;
	}

	@Override
	protected void bindViewHolder (RecyclerView.ViewHolder holder, Cursor data) {
		bindPerson((PersonHolder) holder, data);
	}

	/**
	 * Clears the pending image request of the holder.
	 *
	 * @param holder
	 * 			to recycle.
	 */
	public void recycleHolder (PersonHolder holder) {
		super.onViewRecycled(holder);
		// Cancels any pending Glide load into the image so a request for the previous row can't
		// finish into the reused view.
		Glide.clear(holder.image);
	}

	/**
	 * @param holder
	 * 			To bind.
	 * @param data
	 * 			Data to show.
	 */
	protected void bindPerson (PersonHolder holder, Cursor data) {
		// Any exception from reading columns or starting loads is printed and swallowed, leaving
		// the row partly bound instead of failing the list.
		try {
			// Column 3 is the name, used for the text, the accessibility description and the hint;
			// column 0 is the character.
			holder.name.setContentDescription(data.getString(3));
			holder.name.setText(data.getString(3));
			holder.character.setText(data.getString(0));
			// Update favorite.
			holder.favorite = data.getInt(6) == 1;
			// The heart is reloaded on every bind because a recycled holder may still show another
			// row's icon.
			if (holder.favorite) Glide.with(holder.itemView.getContext())
			                          .load(R.drawable.ic_heart_on)
			                          .diskCacheStrategy(DiskCacheStrategy.RESULT)
			                          .into(holder.favIcon);
			else Glide.with(holder.itemView.getContext())
			          .load(R.drawable.ic_heart_off)
			          .diskCacheStrategy(DiskCacheStrategy.RESULT)
			          .into(holder.favIcon);

			// The tint is only picked on the holder's first bind, so a recycled holder keeps its
			// color across rows.
			if (holder.tintColor == 0) {
				holder.tintColor = materialColors[random.nextInt(materialColors.length)];
				holder.cursorPosition = data.getPosition();
				holder.placeholderImage.setColorFilter(holder.tintColor);
			}

			// Column 2 is the id used in the favorite update URI, column 4 the profile path and
			// column 7 the last update time.
			holder.details.setPersonId(data.getLong(2));
			holder.details.setProfilePath(data.getString(4));
			holder.details.setName(data.getString(3));
			holder.details.setLastUpdated(data.getLong(7));
			holder.details.setImageSize(imageSize);


			holder.nameHint.setText(data.getString(3));
			// Example with eagerLoadCount 10: positions 0 to 9 that have a path download and cache
			// both source and result, while position 10 goes to the cache-only branch.
			if (data.getString(4) != null &&
					data.getPosition() < eagerLoadCount) {
				Glide.with(holder.itemView.getContext())
				     .load("https://image.tmdb.org/t/p/" + imageSize + data.getString(4))
				     .centerCrop()
				     .diskCacheStrategy(DiskCacheStrategy.ALL)
				     .crossFade()
				     .into(holder.image);
			} else {
				// Beyond the eager load limit or without a path: the fetcher never downloads,
				// so only an already cached image is shown.
				Glide.with(holder.itemView.getContext())
				     .using(new StreamModelLoader<String>() {
					     @Override
					     public DataFetcher<InputStream> getResourceFetcher (final String model, int width, int
							     height) {
						     return new DataFetcher<InputStream>() {
							     @Override
							     public String getId () {
								     // Returns the URL as the fetcher id, which Glide uses in its
								     // cache key, so a source cached earlier under the same URL
								     // can still be found.
								     return model;
							     }

							     @Override
							     public void cleanup () {}

							     @Override
							     public void cancel () {}

							     @Override
							     public InputStream loadData (Priority p) throws IOException {
								     // Failing here turns every cache miss into a load failure
								     // instead of a network request.
								     throw new IOException();
							     }
						     };
					     }
				     })
				     .load("https://image.tmdb.org/t/p/" + imageSize + data.getString(4))
				     .centerCrop()
				     .diskCacheStrategy(DiskCacheStrategy.SOURCE)
				     .into(holder.image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To setup a recycler view's adapter's click listener.
	 * @param clickListener
	 * 			the implementation of the interface for handling clicks.
	 */
	public void setClickListener (PeopleAdapter2.PersonClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemViewType (int position) {
		// Always returns the viewType field, 1, which nothing in this class changes.
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
	                                                 int viewType) {

		return createHolder(parent, viewType);
	}

	@Override
	public void onDetachedFromRecyclerView (RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Clears the listener so holders stop reporting clicks after detach.
		this.clickListener = null;
		// Drops the cursor along with the listener.
		this.swapCursor(null);
	}
}
