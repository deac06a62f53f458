/*
 * Lists match rows in a grid through querySelectedSource, narrowed by the match-type filter saved
 * in ApplicationPrefs. prepareRefreshableFragment fills the header's filters spinner and restores
 * its saved position. Picking an entry saves it and notifies the Match URI, which mObserver
 * watches between onResume and onPause. getCursor reads the saved filter again on every query, and
 * row taps go through onItemClick to openRowUrl.
 */
package com.lanrirel.Dota2MatchTicker.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;
import com.lanrirel.Dota2MatchTicker.adapters.MatchesAdapter;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.google.android.gms.ads.AdView;

/**
 *
 * This class is responsible for handling creation/binding of Matches list. The filters spinner
 * holds "all" at position 0, then one entry per Tables.MatchType in ordinal order.
 *
 */
public class MatchesFragment extends RefreshableFragment<MatchesAdapter> implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * One placeholder, bound in getCursor to the chosen type as a string.
     */
    private static final String TYPE_SELECTION = "type=?";

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return createSourceGridView(inflater, container);
    }

    public void onResume(){
        super.onResume();
        getActivity().getContentResolver().registerContentObserver(Tables.Match.CONTENT_URI, true, mObserver);
    }

    public void onPause(){
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected Cursor getCursor() {
        final int filter = ApplicationPrefs.gSelectedMatchesFilter.get();
        // Example: saved filter 3 skips this branch and binds "2", the type whose ordinal is 2.
        // Filter 0 queries with no selection at all.
        if (filter == 0) {
            return querySelectedSource(Tables.Match.CONTENT_URI, null, null);
        }
        return querySelectedSource(Tables.Match.CONTENT_URI, TYPE_SELECTION, new String[]{String.valueOf(filter - 1)});
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        openRowUrl(Tables.Match.CONTENT_URI, id);
    }

    @Override
    public boolean prepareRefreshableFragment(Spinner sourceSpinner, Spinner filterSpinner,
                                              AdView adView, boolean isOnRotation){
        super.prepareRefreshableFragment(sourceSpinner, filterSpinner, adView, isOnRotation);
        // The source spinner is the activity's own; the filters spinner is shown beside it.
        ((HomeActivity) getActivity()).prepareSourceSpinner();
        if(filterSpinner != null) {
            filterSpinner.setVisibility(View.VISIBLE);
            // The entries' order must match the index mapping in getCursor, since the saved
            // position is used directly as the filter.
            filterSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.matches_filters)));
            // The saved position is shown before the listener is attached.
            filterSpinner.setSelection(ApplicationPrefs.gSelectedMatchesFilter.get());
            filterSpinner.setOnItemSelectedListener(this);
        }
        return true;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View v,
                               final int position, final long id) {
        ApplicationPrefs.gSelectedMatchesFilter.put(position);
        // No reload is called here. The change notice on the Match URI reaches this fragment's own
        // mObserver, registered in onResume, just as provider changes do.
        getActivity().getContentResolver().notifyChange(Tables.Match.CONTENT_URI, null);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    protected MatchesAdapter createAdapter(Cursor c) {
        mAdapter = new MatchesAdapter(getActivity(), c);
        mAdapter.setOnItemClickListener(this);
        mRecList.setAdapter(mAdapter);
        return mAdapter;
    }
}
