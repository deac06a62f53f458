/*
 * Binds team-rating rows to RecyclerView items with place, rating, team name, a statistic with its
 * percentage, and a logo loaded through Universal Image Loader. Rows whose first column is -1 get
 * view type 1 and the dummy layout; all others use rating_grid_item. getItemViewType and
 * onBindViewHolder share the cursor's position and move it before each read.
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
import com.lanrirel.Dota2MatchTicker.adapters.holders.RatingViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RatingAdapter extends RecyclerView.Adapter<RatingViewHolder> implements CursorHolder {

    private Cursor mCursor;
    private ImageLoader mImageLoader;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public RatingAdapter(Context context, Cursor cursor) {
        this.mCursor = cursor;
        // getInstance returns the shared loader, which must be initialised with a configuration
        // before displayImage is used.
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        int index = mCursor.getInt(0);
        int type = 0;
        if (index == -1) {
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
    public void onBindViewHolder(RatingViewHolder ratingViewHolder, int i) {
        mCursor.moveToPosition(i);
        ratingViewHolder.setId(mCursor.getInt(0));
        // Placeholder rows have no rating views to fill, so only the id is stored.
        if (mCursor.getInt(0) == -1) {
            return;
        }
        ratingViewHolder.mPlaceView.setText(mCursor.getString(mCursor.getColumnIndex("team_place")));
        ratingViewHolder.mRatingView.setText(mCursor.getString(mCursor.getColumnIndex("rating")));
        ratingViewHolder.mTeamNameView.setText(mCursor.getString(mCursor.getColumnIndex("team_name")));
        // For example, statistic "12" and percent "60" show as "12(60%)".
        ratingViewHolder.mStatisticView.setText(mCursor.getString(mCursor.getColumnIndex("statistic")) +
                "(" + mCursor.getString(mCursor.getColumnIndex("statistic_percent")) + "%)");
        String url = mCursor.getString(mCursor.getColumnIndex("image_url"));
        // The placeholder is set before the asynchronous load so that a recycled view doesn't show
        // the previous team's logo while the new one is loading.
        ratingViewHolder.mTeamLogoView.setImageResource(R.drawable.placeholder);
        mImageLoader.displayImage(url, ratingViewHolder.mTeamLogoView);
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rating_grid_item, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dummy_item, viewGroup, false);
        }
        RatingViewHolder vh = new RatingViewHolder(v);
        // Holders get whatever listener is set at creation time, so setOnItemClickListener must
        // come first.
        vh.setOnItemClickListener(mOnItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
