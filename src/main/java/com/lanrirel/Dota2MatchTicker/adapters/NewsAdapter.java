/*
 * Binds rows of a news cursor to RecyclerView items showing title, date and comment count. A row
 * whose first column is -1 becomes view type 1 with the dummy layout and is otherwise left
 * unbound. getItemViewType and onBindViewHolder share the cursor's position, so each moves it
 * before reading.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.holders.NewsViewHolder;

public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> implements CursorHolder {

    private Cursor mCursor;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public NewsAdapter(Context context, Cursor cursor) {
        this.mCursor = cursor;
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
    public void onBindViewHolder(NewsViewHolder newsViewHolder, int i) {
        // Reads are positional, so the cursor is moved to i first because getItemViewType may have
        // left it elsewhere.
        mCursor.moveToPosition(i);
        newsViewHolder.setId(mCursor.getInt(0));
        // Placeholder rows use dummy_item, which has none of the news views, so binding stops
        // here.
        if (mCursor.getInt(0) == -1) {
            return;
        }
        newsViewHolder.mTitleView.setText(mCursor.getString(mCursor.getColumnIndex("title")));
        newsViewHolder.mDateView.setText(mCursor.getString(mCursor.getColumnIndex("date")));
        newsViewHolder.mCommentsView.setText(mCursor.getString(mCursor.getColumnIndex("comments_number")));
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_grid_item, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dummy_item, viewGroup, false);
        }
        NewsViewHolder vh = new NewsViewHolder(v);
        // The listener is copied at creation, so it must be set before holders are built.
        vh.setOnItemClickListener(mOnItemClickListener);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        // Column 0 must hold the row id, and -1 selects type 1, the dummy layout.
        int index = mCursor.getInt(0);
        int type = 0;
        if (index == -1) {
            type = 1;
        }
        return type;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
