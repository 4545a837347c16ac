/*
 * Base for cursor-backed adapters that inflate one layout resource; it keeps the construction
 * context and cursor in protected fields and declares an Entry with an id (default 0) and a kind.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

public abstract class FriendEntryAdapter<E extends FriendEntryAdapter.Entry>  extends ResourceCursorAdapter {
    protected Context mContext;
    protected Cursor mCursor;

    public static class Entry {
        public long id = 0;
        public int kind;
    }	
    
    public FriendEntryAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        this.mContext = context;
        this.mCursor = c;

    }
}
