/*
 * Row holder whose constructor finds the title, subtitle, date and comments text views once. It
 * keeps them in public fields so an adapter can fill them on each bind without new lookups, and
 * taps are handled by ListItemViewHolder.
 */
package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.view.View;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;

public class Dota2VodViewHolder extends ListItemViewHolder {

    public TextView mTitleView;
    public TextView mSubTitleView;
    public TextView mDateView;
    public TextView mCommentsView;

    public Dota2VodViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleView = (TextView) itemView.findViewById(R.id.sub_title_text);
        mDateView = (TextView) itemView.findViewById(R.id.date_text);
        mCommentsView = (TextView) itemView.findViewById(R.id.comments_text);
    }
}
