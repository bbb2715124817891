/*
 * Feeds a RecyclerView from a database Cursor, with stable item ids read from the "_id" column.
 * swapCursor moves the DataSetObserver from the old cursor to the new one and hands the old cursor
 * back to the caller. The observer keeps dataValid in step with the cursor, so while data is
 * invalid the count falls to zero and ids fall to -1. Subclasses bind one row in bindViewHolder.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private boolean dataValid;
    private Cursor cursor;
    private int idColumn;
    /**
     * Lives on whichever cursor swapCursor installs, so a requery or invalidation of that cursor
     * refreshes the whole list.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    };


    public CursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }


    @Override
    public int getItemCount() {
        return (dataValid && cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {

        // moveToPosition also checks the range, so an out-of-range position gives -1.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);

        }

        return -1;
    }

    public Cursor swapCursor(Cursor cursor) {

        // Swapping in the same cursor returns null, so the caller gets nothing back to close.
        if (cursor == this.cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;

        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        this.cursor = cursor;

        if (this.cursor != null) {

            if (observer != null) this.cursor.registerDataSetObserver(observer);
        }
        // Stays -1 when the cursor has no "_id" column.
        idColumn = this.cursor != null ? this.cursor.getColumnIndex("_id") : -1;
        dataValid = (cursor != null);
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Moves the cursor to the bound row, except for the last row or a single-row list.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemCount() > 1 && position != getItemCount() - 1) {
            if (!dataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }

            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        }
        bindViewHolder(holder, this.cursor);

    }


    protected abstract void bindViewHolder(VH holder, Cursor cursor);

}
