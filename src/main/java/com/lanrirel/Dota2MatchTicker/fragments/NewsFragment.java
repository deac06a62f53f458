/*
 * Lists news rows from querySelectedSource in the grid built by createSourceGridView. Taps are
 * passed by id to openRowUrl, and mObserver watches the News URI between onResume and onPause.
 */
package com.lanrirel.Dota2MatchTicker.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanrirel.Dota2MatchTicker.adapters.NewsAdapter;
import com.lanrirel.Dota2MatchTicker.provider.Tables;

/**
 *
 * This class is responsible for handling creation/binding of News list
 *
 */
public class NewsFragment extends RefreshableFragment<NewsAdapter> implements AdapterView.OnItemClickListener {

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return createSourceGridView(inflater, container);
    }

    public void onResume(){
        super.onResume();
        // notifyForDescendants true also covers single row URIs under the table. onPause removes
        // the observer again.
        getActivity().getContentResolver().registerContentObserver(Tables.News.CONTENT_URI, true, mObserver);
    }

    public void onPause(){
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected Cursor getCursor() {
        // Passes no selection of its own, unlike the type filter in MatchesFragment.
        return querySelectedSource(Tables.News.CONTENT_URI, null, null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        openRowUrl(Tables.News.CONTENT_URI, id);
    }

    @Override
    protected NewsAdapter createAdapter(Cursor c) {
        // Keeps the adapter in mAdapter, routes its taps to this fragment and puts it on the list
        // before returning it.
        mAdapter = new NewsAdapter(getActivity(), c);
        mAdapter.setOnItemClickListener(this);
        mRecList.setAdapter(mAdapter);
        return mAdapter;
    }
}
