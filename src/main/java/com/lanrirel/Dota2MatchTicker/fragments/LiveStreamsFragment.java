/*
 * Lists every row of the live streams table in a grid, sorted by the inherited ORDER. onCreateView
 * builds the grid with prepareRecyclerView and starts CursorLoadingAsyncTask, while getCursor and
 * createAdapter are the hooks this class supplies to its base. The adapter's taps come back to
 * onItemClick, which hands the row id to openRowUrl. Between onResume and onPause, mObserver
 * watches the table's URI.
 */
package com.lanrirel.Dota2MatchTicker.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.LiveStreamsAdapter;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.google.android.gms.ads.AdView;

/**
 *
 * This class is responsible for handling creation/binding of live streams list. Every stream
 * comes from one source, so the header shows the ad view instead of a source choice.
 *
 */
public class LiveStreamsFragment extends RefreshableFragment<LiveStreamsAdapter> implements AdapterView.OnItemClickListener {

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_grid, container, false);
        // Unlike the other tabs, it does not use createSourceGridView, since its query has no
        // source selection.
        prepareRecyclerView(v);
        new CursorLoadingAsyncTask().execute();
        return v;
    }

    public void onResume(){
        super.onResume();
        // With notifyForDescendants true, changes under the table URI, such as those to single row
        // URIs, also reach mObserver. onPause removes the observer, so no callbacks arrive while
        // paused.
        getActivity().getContentResolver().registerContentObserver(Tables.LiveStreams.CONTENT_URI, true, mObserver);
    }

    public void onPause(){
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected Cursor getCursor() {
        // Null projection and selection: all columns of all rows.
        return getActivity().getContentResolver().query(Tables.LiveStreams.CONTENT_URI, null, null, null, ORDER);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        openRowUrl(Tables.LiveStreams.CONTENT_URI, id);
    }

    @Override
    public boolean prepareRefreshableFragment(Spinner sourceSpinner, Spinner filterSpinner,
                                              AdView adView, boolean isOnRotation){
        // The base setup runs before the header is changed, and this method returns true in every
        // case.
        super.prepareRefreshableFragment(sourceSpinner, filterSpinner, adView, isOnRotation);
        if(sourceSpinner != null) {
            sourceSpinner.setVisibility(View.GONE);
            filterSpinner.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    protected LiveStreamsAdapter createAdapter(Cursor c) {
        // Kept in mAdapter, wired to this fragment's onItemClick and set on the list before it is
        // returned.
        mAdapter = new LiveStreamsAdapter(c);
        mAdapter.setOnItemClickListener(this);
        mRecList.setAdapter(mAdapter);
        return mAdapter;
    }
}
