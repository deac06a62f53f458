/*
 * Hosts five tabs in a ViewPager inside a pull-to-refresh layout, with a header that holds a
 * source spinner, a filters spinner and a banner ad. A refresh is requested by a broadcast to
 * SyncReceiver, sent both at setup and on a pull gesture. The refresh indicator is driven by a
 * ContentObserver on REFRESH_URI that counts notifications and is registered only between onResume
 * and onPause. Choosing a source stores its index in prefs and notifies every table URI. When a
 * page is selected, the visible fragment may take over the header; otherwise the default source
 * spinner is restored.
 */
package com.lanrirel.Dota2MatchTicker.activities;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.TabsAdapter;
import com.lanrirel.Dota2MatchTicker.fragments.LiveStreamsFragment;
import com.lanrirel.Dota2MatchTicker.fragments.MatchesFragment;
import com.lanrirel.Dota2MatchTicker.fragments.NewsFragment;
import com.lanrirel.Dota2MatchTicker.fragments.RatingFragment;
import com.lanrirel.Dota2MatchTicker.fragments.RefreshableFragment;
import com.lanrirel.Dota2MatchTicker.fragments.VodsFragments;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.receiver.SyncReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class HomeActivity extends ActionBarActivity implements
        AdapterView.OnItemSelectedListener,
        ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = "HomeActivity";

    private static final String SELECTED_TAB_EXTRA = "selected_tab_extra";
    private static final String REFRESH_STATE = "refresh_state";

    public static final String AUTHORITY = "com.lanrirel.dota2matchticker.refresh";
    /**
     * Resolves to the content scheme with this authority and no path. The observer is registered
     * for descendants, so a change notified on any path under it also counts.
     */
    public static final Uri REFRESH_URI = new Uri.Builder().authority(AUTHORITY).scheme(ContentResolver.SCHEME_CONTENT).build();

    private SwipeRefreshLayout mRefreshLayout;

    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    /**
     * Handler() binds to the looper of the thread that creates the activity, which is the main
     * thread, so onChange can touch views.
     */
    private DataRefreshingObserver mObserver = new DataRefreshingObserver(new Handler());
    private Spinner mSourceTypeSpinner;
    private Spinner mFiltersSpinner;
    private AdView mAdView;
    private PauseOnScrollListener mPauseListener;
    /**
     * Set on restore and cleared by the next onPageSelected, so only the first fragment prepared
     * after a restore sees true.
     */
    private boolean mRestoredState;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // When a different orientation is requested, all setup is skipped and the view fields stay
        // null, because changing the orientation recreates the activity.
        if(!changeOrientation(savedInstanceState))
        {

            mViewPager = (ViewPager) findViewById(R.id.pager);
            mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_laytout);
            mRefreshLayout.setOnRefreshListener(this);
            final PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setTabIndicatorColorResource(R.color.main_blue);
            mSourceTypeSpinner = (Spinner) findViewById(R.id.source_type_spinner);
            mFiltersSpinner = (Spinner) findViewById(R.id.filters_spinner);
            mTabsAdapter = new TabsAdapter(this, mViewPager);
            mAdView = (AdView) findViewById(R.id.adView);
            // The ad view can be absent from some layouts, so loading the ad is guarded.
            if(mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("9F99D37E713893797BC2F766BF39719A")
                        .addTestDevice("9B7F0D4B153078E57F6F6496FF867605")
                        .addTestDevice("F852ED4E664D958930EB08370BECCC33")
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();

                mAdView.loadAd(adRequest);
            }

            mTabsAdapter.addTab(getString(R.string.news), NewsFragment.class, null);
            mTabsAdapter.addTab(getString(R.string.matches), MatchesFragment.class, null);
            mTabsAdapter.addTab(getString(R.string.streams), LiveStreamsFragment.class, null);
            mTabsAdapter.addTab(getString(R.string.vods), VodsFragments.class, null);
            mTabsAdapter.addTab(getString(R.string.rating), RatingFragment.class, null);

            mViewPager.setOnPageChangeListener(this);
            // A limit of 5 pages on each side covers all five tabs, so every fragment stays
            // created while other pages are shown.
            mViewPager.setOffscreenPageLimit(5);
            // An explicit intent sends a sync request straight to SyncReceiver on each pass that
            // completes setup.
            MatchTickerApplication.getAppContext().sendBroadcast(new Intent(MatchTickerApplication.getAppContext(), SyncReceiver.class));

            if (savedInstanceState != null)
            {
                mRestoredState = true;
                // Restores whether pull-to-refresh is enabled, not whether the indicator was
                // showing. A pass that skipped setup saved no flag, so that leaves it enabled.
                mRefreshLayout.setEnabled(savedInstanceState.getBoolean(REFRESH_STATE, true));

            }
            // With both flags false, the listener pauses image loading neither during drags nor
            // during flings.
            mPauseListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
            prepareSourceSpinner();
        }

    }

    /**
     * Requests landscape on dual-pane layouts and portrait otherwise.
     * Returns true if the orientation had to be changed.
     */
    public boolean changeOrientation(Bundle savedInstanceState)
    {
        // On a dual-pane resource configuration landscape is wanted, and otherwise portrait.
        final int currentOrientation = getResources().getConfiguration().orientation;
        int requestedOrientation;
        if (getResources().getBoolean(R.bool.dualpane))
        {
            requestedOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else
        {
            requestedOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        if(currentOrientation != requestedOrientation)
        {
            // Configuration and ActivityInfo use separate sets of orientation constants, so the
            // wanted value is translated before it is requested.
            setRequestedOrientation(requestedOrientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The observer gets notifications only while the activity is resumed. Changes that arrive
        // while it is paused are not counted.
        getContentResolver().registerContentObserver(REFRESH_URI, true, mObserver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The keys are written only when setup ran and created the views, and super is called only
        // when outState is non-null.
        if(outState != null)
        {
            if (mViewPager != null)
            {
                outState.putInt(SELECTED_TAB_EXTRA, mViewPager.getCurrentItem());
            }
            if(mRefreshLayout != null)
            {
                outState.putBoolean(REFRESH_STATE, mRefreshLayout.isEnabled());
            }
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The spinner position is stored as the selected source index. Every table URI is then
        // notified, so anything observing those tables learns that the source changed.
        ApplicationPrefs.gSelectedSource.put(position);
        getContentResolver().notifyChange(Tables.News.CONTENT_URI, null);
        getContentResolver().notifyChange(Tables.Match.CONTENT_URI, null);
        getContentResolver().notifyChange(Tables.Rating.CONTENT_URI, null);
        getContentResolver().notifyChange(Tables.LiveStreams.CONTENT_URI, null);
        getContentResolver().notifyChange(Tables.Vods.CONTENT_URI, null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    public void startProgressIndication()
    {
        // Called by the observer on its first notification; the call below is made on its fourth.
        mRefreshLayout.setRefreshing(true);
    }
    public void stopProgressIndication()
    {
        mRefreshLayout.setRefreshing(false);

    }

    public Fragment getCurrentVisibleFragment()
    {
        // Looks up the fragment by the tag format android:switcher:<pager id>:<position>. For
        // example, page 1 gives the tag ending in ":1". The result is null if no fragment carries
        // that tag.
        return getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mViewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The cast requires every tab fragment to be a RefreshableFragment; any other fragment
        // type throws ClassCastException.
        RefreshableFragment sourceTypeOwner = (RefreshableFragment) getCurrentVisibleFragment();
        // A false result means the fragment did not set up the header, so the default source
        // spinner layout is restored.
        if (sourceTypeOwner != null && !sourceTypeOwner.prepareRefreshableFragment(mSourceTypeSpinner, mFiltersSpinner, mAdView, mRestoredState))
        {
            prepareSourceSpinner();
        }
        mRestoredState = false;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // ViewPager scroll states 0 (idle), 1 (dragging) and 2 (settling) have the same values as
        // AbsListView's idle, touch-scroll and fling states, so they can be passed straight
        // through. The view argument is null because there is no list view.
        mPauseListener.onScrollStateChanged(null, state);
        Log.i(TAG, "ViewPager Scroll state:" + state);
    }

    /**
     * Default header: the source spinner is visible and the ad and filters are hidden. The saved
     * index is selected while no listener is attached, so the restore goes through neither
     * onItemSelected nor the listener of the tab shown before.
     */
    public void prepareSourceSpinner()
    {
        if (mSourceTypeSpinner != null)
        {
            mSourceTypeSpinner.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
            mFiltersSpinner.setVisibility(View.GONE);
            mSourceTypeSpinner.setOnItemSelectedListener(null);
            // A new adapter is built from the sources string array on each call.
            mSourceTypeSpinner.setAdapter(new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.sources)));
            // The stored index must be a valid position in the sources array.
            mSourceTypeSpinner.setSelection(ApplicationPrefs.gSelectedSource.get());
            mSourceTypeSpinner.setOnItemSelectedListener(HomeActivity.this);
        }
    }

    @Override
    public void onRefresh()
    {
        // Sends the same sync request as setup. The indicator is cleared later by the observer,
        // not here.
        MatchTickerApplication.getAppContext().sendBroadcast(new Intent(MatchTickerApplication.getAppContext(), SyncReceiver.class));
    }

    /**
     * Shows the refresh indicator on the first change notification and hides it
     * after four notifications.
     */
    private final class DataRefreshingObserver extends ContentObserver
    {
        /**
         * Counts notifications since the last reset and is touched only on the main thread.
         */
        private int mNotificationsCount;

        private DataRefreshingObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            if(mNotificationsCount == 0)
            {
                startProgressIndication();
            }
            mNotificationsCount++;
            // For example, with four notifications the first starts the indicator and the fourth
            // stops it and resets the count to 0, so a fifth notification starts the indicator
            // again.
            if(mNotificationsCount >= 4)
            {
                stopProgressIndication();
                resetNotificationsCount();
            }
        }

        public void resetNotificationsCount()
        {
            mNotificationsCount = 0;
        }
    }

}
