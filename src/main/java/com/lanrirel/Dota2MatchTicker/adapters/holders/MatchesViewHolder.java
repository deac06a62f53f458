/*
 * Row holder whose constructor finds, once, the title and result text, both team names and images,
 * a notify-me checkbox and the notifications layout. It keeps them in public fields for an adapter
 * to fill or toggle on each bind.
 */
package com.lanrirel.Dota2MatchTicker.adapters.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;

public class MatchesViewHolder extends ListItemViewHolder {

    public TextView mTitleView;
    public TextView mResultView;
    public TextView mFirstTeamNameView;
    public TextView mSecondTeamNameView;
    public ImageView mFirstTeamImageView;
    public ImageView mSecondTeamImageView;
    public CheckBox mNotifyMeCheckbox;
    public LinearLayout mNotificationsLayout;

    public MatchesViewHolder(View itemView) {
        // The super call runs first and makes this holder the click listener of the whole row. The
        // checkbox is a clickable view of its own, so it takes its own taps.
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mResultView = (TextView) itemView.findViewById(R.id.result_text);
        mFirstTeamNameView = (TextView) itemView.findViewById(R.id.first_team_name_text);
        mSecondTeamNameView = (TextView) itemView.findViewById(R.id.second_team_name_text);
        mFirstTeamImageView = (ImageView) itemView.findViewById(R.id.first_team_image);
        mSecondTeamImageView = (ImageView) itemView.findViewById(R.id.second_team_image);
        mNotifyMeCheckbox = (CheckBox) itemView.findViewById(R.id.notify_me_checkbox);
        mNotificationsLayout = (LinearLayout) itemView.findViewById(R.id.notifications_layout);
    }
}
