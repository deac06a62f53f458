/*
 * Lists rating rows from querySelectedSource in the grid from createSourceGridView. Row taps go by
 * id to openRowUrl, and mObserver watches the Rating URI for changes between onResume and onPause.
 */
package com.lanrirel.Dota2MatchTicker.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanrirel.Dota2MatchTicker.adapters.RatingAdapter;
import com.lanrirel.Dota2MatchTicker.provider.Tables;

/**
 *
 * This class is responsible for handling creation/binding of Rating list
 *
 */
public class RatingFragment extends RefreshableFragment<RatingAdapter> implements AdapterView.OnItemClickListener {

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return createSourceGridView(inflater, container);
    }

    public void onResume(){
        super.onResume();
        // With notifyForDescendants true, changes to row URIs under the Rating table also reach
        // the observer.
        getActivity().getContentResolver().registerContentObserver(Tables.Rating.CONTENT_URI, true, mObserver);
    }

    public void onPause(){
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected Cursor getCursor() {
        // No selection or arguments of its own, so every row querySelectedSource returns for the
        // table is shown.
        return querySelectedSource(Tables.Rating.CONTENT_URI, null, null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        openRowUrl(Tables.Rating.CONTENT_URI, id);
    }

    @Override
    protected RatingAdapter createAdapter(Cursor c) {
        // Stored in mAdapter, wired to this fragment's onItemClick and set on the list before it
        // is returned.
        mAdapter = new RatingAdapter(getActivity(), c);
        mAdapter.setOnItemClickListener(this);
        mRecList.setAdapter(mAdapter);
        return mAdapter;
    }
}
