/*
 * Binds rows of a match cursor to RecyclerView cards and manages per-match start reminders. A row
 * whose first column is -1 gets view type 1 and the dummy layout, and nothing more is bound to it.
 * Every other row fills a match card with the event, team names and country flags, and
 * prepareTypedViews then decorates the card by match type. For upcoming matches, match_value holds
 * a start time in epoch milliseconds, shown as a countdown, and the notify checkbox flips a stored
 * flag through the content resolver and sets or cancels an AlarmManager broadcast to
 * AlarmReceiver. All methods share mCursor's position, so each one moves it before reading.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.holders.MatchesViewHolder;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.receiver.AlarmReceiver;

import java.util.Arrays;
import java.util.Locale;

public class MatchesAdapter extends RecyclerView.Adapter<MatchesViewHolder> implements CursorHolder, SectionIndexer {

    /**
     * Shared by getItemViewType and onBindViewHolder, which each move it to the requested position
     * first because the other read may have left it elsewhere.
     */
    private Cursor mCursor;
    /**
     * Source of resources, strings, drawables, the content resolver and the toast context for
     * everything below.
     */
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MatchesAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.mCursor = cursor;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Column 0 is read as the row id, and -1 marks a placeholder row that onCreateViewHolder
        // inflates with the dummy layout.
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
        // Replaces the cursor without closing the old one and redraws every item; the returned
        // value is the new cursor, not the previous one.
        this.mCursor = newCursor;
        notifyDataSetChanged();
        return mCursor;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(MatchesViewHolder matchesViewHolder, int i) {
        mCursor.moveToPosition(i);
        // The id is stored even for placeholder rows, which then skip binding because the dummy
        // layout has none of the match views.
        matchesViewHolder.setId(mCursor.getInt(0));
        if (mCursor.getInt(0) == -1) {
            return;
        }
        // match_value is either a result or, for an upcoming match, a start time in milliseconds;
        // prepareTypedViews later tests this text and may replace it with a countdown.
        matchesViewHolder.mResultView.setText(mCursor.getString(mCursor.getColumnIndex("match_value")));
        matchesViewHolder.mTitleView.setText(mCursor.getString(mCursor.getColumnIndex("event_name")));
        matchesViewHolder.mFirstTeamNameView.setText(mCursor.getString(mCursor.getColumnIndex("first_team_name")));
        matchesViewHolder.mSecondTeamNameView.setText(mCursor.getString(mCursor.getColumnIndex("second_team_name")));
        // Placeholders are set first so that a recycled holder doesn't keep the previous match's
        // flag when the country code is missing or unknown.
        matchesViewHolder.mSecondTeamImageView.setImageResource(R.drawable.placeholder);
        matchesViewHolder.mFirstTeamImageView.setImageResource(R.drawable.placeholder);

        // The two arrays are parallel: the index of a code in iso_country_codes selects the image
        // resource at the same index in iso_country_images.
        String[] countryCodes = mContext.getResources().getStringArray(R.array.iso_country_codes);
        TypedArray imgs = mContext.getResources().obtainTypedArray(R.array.iso_country_images);

        prepareCountryImage(mCursor.getString(mCursor.getColumnIndex("first_team_country_code")),
                matchesViewHolder.mFirstTeamImageView, countryCodes, imgs);

        prepareCountryImage(mCursor.getString(mCursor.getColumnIndex("second_team_country_code")),
                matchesViewHolder.mSecondTeamImageView, countryCodes, imgs);

        // Recycled only after both flags are resolved, since prepareCountryImage reads resource
        // ids from it.
        imgs.recycle();

        // Runs last because it inspects the result text set above.
        prepareTypedViews(mCursor, matchesViewHolder.mResultView, matchesViewHolder.mNotifyMeCheckbox, matchesViewHolder.mNotificationsLayout);
    }

    @Override
    public MatchesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Type 0 is a real match card, and any other type gets the dummy layout used for -1 rows.
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.matches_grid_item, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dummy_item, viewGroup, false);
        }
        MatchesViewHolder vh = new MatchesViewHolder(v);
        // The listener is copied into each holder at creation, so a later setOnItemClickListener
        // reaches only holders created afterwards.
        vh.setOnItemClickListener(mOnItemClickListener);
        return vh;
    }

    public void prepareTypedViews(Cursor cursor, TextView resultView, CheckBox notifyMeCheckbox, LinearLayout notificationsLayout) {

        int matchCategory = cursor.getInt(cursor.getColumnIndex("type"));
        // The stored type is an ordinal into Tables.MatchType, so that enum's constant order must
        // match the values written to this column.
        Tables.MatchType matchType = Tables.MatchType.values()[matchCategory];
        Drawable rightDrawable = null;

        switch (matchType) {
            case UPCOMING:
                rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_menu_recent_history);
                // Stored as an integer, with 1 meaning registered.
                boolean notificationRegistered = cursor.getInt(cursor.getColumnIndex("notification_registred"))==1;
                // Clearing the listener before setChecked keeps a recycled holder's old listener
                // from firing and toggling another match's notification.
                notifyMeCheckbox.setOnCheckedChangeListener(null);
                notifyMeCheckbox.setChecked(notificationRegistered);
                // True only when the text is all digits, as for a start time: "1500000000000"
                // passes, "2:1" does not.
                boolean isTimeAvailable = resultView.getText().toString().matches("[0-9]+");
                // The row's _id is captured now, so the listener acts on this match even after the
                // cursor moves on.
                notifyMeCheckbox.setOnCheckedChangeListener(new OnNotificationCheckedListener(cursor.getInt(cursor.getColumnIndex("_id"))));
                if(isTimeAvailable){
                    isTimeAvailable = prepareTimeView(cursor, resultView);
                }
                // The notify controls show only for an upcoming match whose numeric start time is
                // still in the future.
                notificationsLayout.setVisibility(isTimeAvailable ? View.VISIBLE : View.GONE);
                break;
            case LIVE:
                rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_media_ff);
                notificationsLayout.setVisibility(View.GONE);
                break;
            case RECENT:
                rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_menu_info_details);
                notificationsLayout.setVisibility(View.GONE);
                break;
        }
        // A type outside the three cases leaves rightDrawable null, which removes any icon left on
        // a recycled view.
        resultView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    public void prepareRecentMatch(View parentView, TextView scoreTextView) {
        Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_menu_info_details);
        scoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    public boolean prepareTimeView(Cursor cursor, TextView scoreTextView) {
        boolean isTimeAvailable;
        // Parsing needs digits-only text; prepareTypedViews calls this only after its digits
        // check.
        long timeMills = Long.parseLong(cursor.getString(cursor.getColumnIndex("match_value")));
        long timeDiff = timeMills - System.currentTimeMillis();

        // For example, a start 90,000 ms away shows "1m 30s ", while a start at or before now
        // shows the postponed string and hides the notify controls.
        if (timeDiff > 0) {
            scoreTextView.setText(getFormattedTime(timeDiff));
            isTimeAvailable = true;
        } else {
            scoreTextView.setText(mContext.getString(R.string.postp));
            isTimeAvailable = false;
        }
        return isTimeAvailable;
    }

    private String getFormattedTime(long timeInMills) {
        StringBuilder stringBuilder = new StringBuilder();
        // Whole minutes come first and are then split into hours and leftover minutes: 3,725,000
        // ms gives 62 min, so 1 hour and 2 min, printed "1h 2m ".
        int mins = (int) ((timeInMills / 1000) / 60);
        int hours = mins / 60;
        mins %= 60;
        int sec = 0;
        if (hours > 0) {
            stringBuilder.append(hours).append("h ");
        } else {
            // Seconds are shown only under an hour: 125,000 ms gives "2m 5s ". Zero parts are
            // dropped and each part keeps a trailing space.
            sec = (int) ((timeInMills / 1000) % 60);
        }
        if (mins > 0) {
            stringBuilder.append(mins).append("m ");
        }
        if (sec > 0) {
            stringBuilder.append(sec).append("s ");
        }
        return stringBuilder.toString();
    }

    public void prepareCountryImage(String countryCode, ImageView teamImageView, String[] countryCodes, TypedArray imgs) {
        // Upper-casing with Locale.ENGLISH makes "se" match "SE" whatever the device locale; a
        // null code or a code not in the list gives -1.
        int imageIndex = countryCode == null ? -1 : (Arrays.asList(countryCodes).indexOf(countryCode.toUpperCase(Locale.ENGLISH)));
        // A missing or unknown code keeps the placeholder set by onBindViewHolder.
        if (imageIndex == -1) {
            return;
        }
        int refId = imgs.getResourceId(imageIndex, -1);
        teamImageView.setImageResource(refId);
    }

    /**
     * Created on each bind with that match's id, so each checkbox toggles its own match.
     */
    private final class OnNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private int mMatchId;

        public OnNotificationCheckedListener(int matchId) {
            mMatchId = matchId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Re-reads the single match row through the provider URI with the id appended, rather
            // than using the adapter cursor, whose position and data may have changed.
            Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(Tables.Match.CONTENT_URI, mMatchId + ""), null, null, null, null);
            cursor.moveToFirst();
            // The new state comes from inverting the stored flag, not from isChecked.
            processNotificationState(cursor, mMatchId);
            cursor.close();
        }
    }

    /**
     * cursor must already be positioned on the match row, and id must be that row's _id.
     */
    public void processNotificationState(Cursor cursor, int id) {
        boolean isNotificationRegistered = cursor.getInt(cursor.getColumnIndex("notification_registred")) == 1;
        // Inverts the stored flag, writes it back for this _id, then sets or cancels the alarm to
        // match.
        isNotificationRegistered = !isNotificationRegistered;
        ContentValues contentValues = new ContentValues();
        contentValues.put("notification_registred", isNotificationRegistered);
        mContext.getContentResolver().update(Tables.Match.CONTENT_URI, contentValues, "_id=?", new String[]{id + ""});
        if (isNotificationRegistered) {
            // match_value is passed as the alarm time in epoch milliseconds.
            registerNotification(
                    cursor.getString(cursor.getColumnIndex("match_value")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("first_team_name")),
                    cursor.getString(cursor.getColumnIndex("second_team_name")));
        } else {
            unregisterNotification(
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("first_team_name")),
                    cursor.getString(cursor.getColumnIndex("second_team_name")));
        }
    }

    private void registerNotification(String time, String url, String firstTeamName, String secondTeamName) {

        Intent alarmIntent = new Intent(MatchTickerApplication.getAppContext(), AlarmReceiver.class);
        alarmIntent.putExtra(AlarmReceiver.EXTRA_MATCH_URL, url);
        alarmIntent.putExtra(AlarmReceiver.EXTRA_TEAMS, firstTeamName + " vs " + secondTeamName);
        // The url as data gives each match its own PendingIntent, so one alarm neither replaces
        // nor cancels another match's.
        alarmIntent.setData(Uri.parse(url));
        // Request code 0 is the same for every match, so the data URI is what tells them apart;
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MatchTickerApplication.getAppContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MatchTickerApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP fires at the given wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(time), pendingIntent);
        Toast.makeText(mContext, mContext.getString(R.string.notification_registred), Toast.LENGTH_SHORT).show();

    }

    private void unregisterNotification(String url, String firstTeamName, String secondTeamName) {

        Intent alarmIntent = new Intent(MatchTickerApplication.getAppContext(), AlarmReceiver.class);
        alarmIntent.putExtra(AlarmReceiver.EXTRA_MATCH_URL, url);
        alarmIntent.putExtra(AlarmReceiver.EXTRA_TEAMS, firstTeamName + " vs " + secondTeamName);
        alarmIntent.setData(Uri.parse(url));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(MatchTickerApplication.getAppContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MatchTickerApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        // Intent matching ignores extras but not the data, so this rebuilds the PendingIntent that
        // registerNotification used for this match and cancels the alarm set there.
        alarmManager.cancel(pendingIntent);
        Toast.makeText(mContext, mContext.getString(R.string.notification_dismissed), Toast.LENGTH_SHORT).show();

    }

    /**
     * Only holders created after this call receive the listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
