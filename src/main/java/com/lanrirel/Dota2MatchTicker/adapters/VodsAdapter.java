/*
 * Binds stream and VOD rows to three kinds of RecyclerView items. getItemViewType maps a -1 id in
 * column 0 to type 0, the dummy layout with a plain ListItemViewHolder. A source of
 * StreamSource.VOD maps to type 1 (VodViewHolder), and any other source to type 2
 * (Dota2VodViewHolder). onCreateViewHolder and onBindViewHolder switch on the same numbers, so all
 * three must stay in step. Unlike the sibling adapters, type 0 here is the placeholder, not the
 * real item.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.holders.Dota2VodViewHolder;
import com.lanrirel.Dota2MatchTicker.adapters.holders.ListItemViewHolder;
import com.lanrirel.Dota2MatchTicker.adapters.holders.VodViewHolder;
import com.lanrirel.Dota2MatchTicker.provider.Tables;

public class VodsAdapter extends RecyclerView.Adapter<ListItemViewHolder> implements CursorHolder {

    private Cursor mCursor;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public VodsAdapter(Cursor cursor) {
        this.mCursor = cursor;
    }

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        int type = 0;
        int index = mCursor.getInt(0);
        if (index == -1) {
            return type;
        }
        // source holds an ordinal into Tables.StreamSource and is read only for real rows.
        Tables.StreamSource streamSource = Tables.StreamSource.values()[mCursor.getInt(mCursor.getColumnIndex("source"))];
        type = 2;
        if (streamSource == Tables.StreamSource.VOD) {
            type = 1;
        }
        return type;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        this.mCursor = newCursor;
        notifyDataSetChanged();
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder listItemViewHolder, int i) {
        mCursor.moveToPosition(i);
        listItemViewHolder.setId(mCursor.getInt(0));
        if (mCursor.getInt(0) == -1) {
            return;
        }
        // Dispatches on the holder's own view type, which matches the cast because
        // onCreateViewHolder built that holder class for that type; placeholder rows returned
        // above, so type 0 never gets here.
        switch (listItemViewHolder.getItemViewType()) {
            case 1:
                bindVodView((VodViewHolder) listItemViewHolder, mCursor);
                break;
            case 2:
                bindDota2VodView((Dota2VodViewHolder) listItemViewHolder, mCursor);
                break;
        }
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListItemViewHolder vh = null;
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vod_grid_item, viewGroup, false);
                vh = new VodViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dota_2_vods_grid_item, viewGroup, false);
                vh = new Dota2VodViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dummy_item, viewGroup, false);
                vh = new ListItemViewHolder(v);
                break;

        }
        // The listener is copied into each holder at creation, so it must be set before the list
        // is laid out.
        vh.setOnItemClickListener(mOnItemClickListener);
        return vh;
    }

    /**
     * Uses the stream name as the title and the translation name as the subtitle, along with view,
     * comment and like counts.
     */
    public void bindVodView(VodViewHolder holder, Cursor cursor) {
        holder.mTitleView.setText(cursor.getString(cursor.getColumnIndex("stream_name")));
        holder.mViewsText.setText(cursor.getString(cursor.getColumnIndex("views_number")));
        holder.mCommentsView.setText(cursor.getString(cursor.getColumnIndex("comments_number")));
        holder.mLikesText.setText(cursor.getString(cursor.getColumnIndex("likes_number")));
        holder.mSubTitleView.setText(cursor.getString(cursor.getColumnIndex("translation_name")));

    }

    /**
     * Uses the translation name as the title and the stream name as the subtitle, the reverse of
     * bindVodView.
     */
    public void bindDota2VodView(Dota2VodViewHolder holder, Cursor cursor) {
        holder.mTitleView.setText(cursor.getString(cursor.getColumnIndex("translation_name")));
        holder.mDateView.setText(cursor.getString(cursor.getColumnIndex("date")));
        // In this layout the comments view shows game_type rather than a comment count.
        holder.mCommentsView.setText(cursor.getString(cursor.getColumnIndex("game_type")));
        holder.mSubTitleView.setText(cursor.getString(cursor.getColumnIndex("stream_name")));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
