package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

/**
 * Base holder of every list row. A tap on the item calls the listener with the row id bound by
 * the adapter; placeholder rows (id -1) have no data to open and ignore taps.
 */
public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private int mId;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setId(int id) {
        mId = id;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null && mId != -1) {
            mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), mId);
        }
    }
}
