/*
 * Row holder whose constructor finds the place, rating, team name and statistic text views and the
 * team logo image once. It keeps them in public fields for an adapter to fill, and taps are
 * handled by ListItemViewHolder.
 */
package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;

public class RatingViewHolder extends ListItemViewHolder {

    public TextView mPlaceView;
    public TextView mRatingView;
    public TextView mTeamNameView;
    public TextView mStatisticView;
    public ImageView mTeamLogoView;

    public RatingViewHolder(View itemView) {
        super(itemView);
        mPlaceView = (TextView) itemView.findViewById(R.id.place_text);
        mRatingView = (TextView) itemView.findViewById(R.id.rating_text);
        mTeamNameView = (TextView) itemView.findViewById(R.id.team_name_text);
        mStatisticView = (TextView) itemView.findViewById(R.id.statistic_text);
        mTeamLogoView = (ImageView) itemView.findViewById(R.id.team_logo_image);
    }
}
