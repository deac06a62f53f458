/*
 * Row holder whose constructor looks up the title, views, streamer name and streaming time text
 * views and the banner image once. It leaves them in public fields for an adapter to fill on each
 * bind, and taps are handled by ListItemViewHolder.
 */
package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;

public class LiveStreamsViewHolder extends ListItemViewHolder {

    public TextView mTitleView;
    public TextView mViewsTextView;
    public TextView mStreamerNameView;
    public TextView mStreamingTimeView;
    public ImageView mStreamBanner;

    public LiveStreamsViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mViewsTextView = (TextView) itemView.findViewById(R.id.views_text);
        mStreamerNameView = (TextView) itemView.findViewById(R.id.streamer_name_text);
        mStreamingTimeView = (TextView) itemView.findViewById(R.id.streaming_time_text);
        mStreamBanner = (ImageView) itemView.findViewById(R.id.stream_banner_image);
    }
}
