package cg.stevendende.noorfilm.ui.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Adapts changes in the dataset to RecyclerView.
 */

public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private boolean dataValid;
	private Cursor cursor;
	private int idColumn;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged () {
			// After onInvalidated the count stays 0 until onChanged fires or a new cursor is set.
			dataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated () {
			dataValid = false;
			notifyDataSetChanged();
		}
	};

	public CursorAdapter (Cursor cursor) {
		// Stable ids rely on getItemId reading the "_id" column.
		setHasStableIds(true);
		swapCursor(cursor);
	}

	/**
	 * Implementers should bind the data into a specified ViewHolder given its position
	 * in {@link #onBindViewHolder} method's scope.
	 *
	 * @param holder
	 * 		to be bound.
	 * @param data
	 * 		to bind to the holder.
	 */

	protected abstract void bindView (VH holder, Cursor data);

	@Override
	public int getItemCount () {
		if (dataValid && cursor != null) return cursor.getCount();
		else return 0;
	}

	@Override
	public long getItemId (int i) {
		// This moves the cursor as a side effect. -1 matches RecyclerView.NO_ID when there is no
		// valid row.
		if (dataValid && cursor != null && cursor.moveToPosition(i))
			return cursor.getLong(idColumn);
		else
			return -1;
	}

	/**
	 * Change the underlying cursor to a new cursor. An existing cursor is not closed.
	 *
	 * @param cursor
	 *            the new cursor.
	 * @return the previous cursor or null if there is no previous cursor.
	 */
	public Cursor swapCursor (Cursor cursor) {
		// Passing the current cursor again does nothing and returns null, not the cursor.
		if (cursor == this.cursor) return null;
		Cursor oldCursor = this.cursor;
		if (oldCursor != null && observer != null) {
			oldCursor.unregisterDataSetObserver(observer);
		}
		this.cursor = cursor;
		if (this.cursor != null) {
			if (observer != null) {
				this.cursor.registerDataSetObserver(observer);
			}
			// Throws IllegalArgumentException when the cursor has no "_id" column. By then the
			// cursor is already stored and registered.
			this.idColumn = cursor.getColumnIndexOrThrow("_id");
			dataValid = true;
		}
		else {
			idColumn = -1;
			dataValid = false;
		}
		notifyDataSetChanged();
		return oldCursor;
	}


	@Override
	public void onBindViewHolder (VH holder, int i) {
		if (!dataValid) {
			Log.e("AbstractCursorAdapt", "this should only be called"+" when the cursor is valid");
		}
		// The shared cursor is left at row i, so bindView reads that row.
		if (!cursor.moveToPosition(i)) {
			Log.e("AbstractCursorAdapt", "couldn't move cursor to position "+i);
		}
		bindView(holder, cursor);
	}

}
