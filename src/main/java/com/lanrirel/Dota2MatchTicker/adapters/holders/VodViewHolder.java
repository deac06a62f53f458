/*
 * Row holder whose constructor finds the title, subtitle, views, comments and likes text views
 * once and keeps them in public fields for an adapter to fill on each bind. Taps are handled by
 * ListItemViewHolder.
 */
package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.view.View;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;

public class VodViewHolder extends ListItemViewHolder {

    public TextView mTitleView;
    public TextView mSubTitleView;
    public TextView mViewsText;
    public TextView mCommentsView;
    public TextView mLikesText;

    public VodViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleView = (TextView) itemView.findViewById(R.id.sub_title_text);
        mViewsText = (TextView) itemView.findViewById(R.id.views_text);
        mCommentsView = (TextView) itemView.findViewById(R.id.comments_text);
        mLikesText = (TextView) itemView.findViewById(R.id.likes_text);
    }
}
