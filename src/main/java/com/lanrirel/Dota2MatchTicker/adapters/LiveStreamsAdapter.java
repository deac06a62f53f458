/*
 * Binds rows of a live-streams cursor to grid cells of a RecyclerView. The id comes from column 0
 * and the other fields come from named columns, and banners load through the shared ImageLoader. A
 * new cursor comes in through swapCursor, which redraws every item. The click listener is passed
 * to each holder when the holder is created, so it must be set before any holders exist.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.holders.LiveStreamsViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveStreamsAdapter  extends RecyclerView.Adapter<LiveStreamsViewHolder> implements CursorHolder
{
    /**
     * Must be non-null, because getItemCount calls getCount on it without a check.
     */
    private Cursor mCursor;
    private ImageLoader mImageLoader;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public LiveStreamsAdapter(Cursor cursor)
    {
        mImageLoader = ImageLoader.getInstance();
        mCursor = cursor;
    }


    @Override
    public int getItemCount()
    {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(LiveStreamsViewHolder liveStreamsViewHolder, int position)
    {
        // Each bind moves the shared cursor to its own row before reading, because other binds
        // leave it on other rows.
        mCursor.moveToPosition(position);
        liveStreamsViewHolder.setId(mCursor.getInt(0));
        liveStreamsViewHolder.mTitleView.setText(mCursor.getString(mCursor.getColumnIndex("stream_name")));
        liveStreamsViewHolder.mViewsTextView.setText(mCursor.getString(mCursor.getColumnIndex("number_of_viewers")));
        liveStreamsViewHolder.mStreamerNameView.setText(mCursor.getString(mCursor.getColumnIndex("streamer_title")));
        liveStreamsViewHolder.mStreamingTimeView.setText(mCursor.getString(mCursor.getColumnIndex("streaming_time")));
        final String url = mCursor.getString(mCursor.getColumnIndex("image_url"));
        // The placeholder is set first so that a recycled view does not show the previous stream's
        // banner while the new one loads.
        liveStreamsViewHolder.mStreamBanner.setImageResource(R.drawable.placeholder);
        if(url != null && !url.isEmpty())
        {
            // Any load still pending for this view is cancelled so that a late result cannot
            // overwrite the new banner.
            mImageLoader.cancelDisplayTask(liveStreamsViewHolder.mStreamBanner);
            mImageLoader.displayImage(url, liveStreamsViewHolder.mStreamBanner);
        }
        else
        {
            mImageLoader.displayImage("drawable://" + R.drawable.placeholder, liveStreamsViewHolder.mStreamBanner);
        }

    }

    @Override
    public LiveStreamsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_streams_grid_item, viewGroup, false);
        LiveStreamsViewHolder holder = new LiveStreamsViewHolder(itemView);
        // The listener is captured when the holder is created. Calling setOnItemClickListener
        // later does not reach holders that already exist.
        holder.setOnItemClickListener(mOnItemClickListener);
        return holder;
    }

    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        mCursor = cursor;
        notifyDataSetChanged();

        // Returns the cursor just installed, not the one it replaced.
        return mCursor;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }
}
