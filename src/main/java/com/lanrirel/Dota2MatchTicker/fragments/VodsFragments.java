/*
 * Shows the VOD list and keeps it in step with the stored VOD source. The view starts a background
 * load from RefreshableFragment, and while the fragment is resumed its content observer reloads
 * the list whenever the Vods table changes. Picking a source in the shared spinner stores its
 * position and notifies the Vods URI, so the reload queries with the new source. Dual pane shows
 * the rows of every source together; single pane shows only the selected source.
 */
package com.lanrirel.Dota2MatchTicker.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.VodsAdapter;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.utils.CursorAdaptingUtil;
import com.google.android.gms.ads.AdView;

/**
 *
 * This class is responsible for handling creation/binding of Vods list
 *
 */
public class VodsFragments extends RefreshableFragment<VodsAdapter> implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    protected static final String EXTRA_SOURCE = "extra_source";

    private TextView mLeftTitleTextView;
    private TextView mRightTitleTextView;

    /**
     * Public and empty so the framework can recreate the fragment by reflection.
     */
    public VodsFragments(){
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_grid, container, false);

        prepareRecyclerView(v);

        mRightTitleTextView = (TextView) v.findViewById(R.id.right_title_text);
        mLeftTitleTextView= (TextView) v.findViewById(R.id.left_title_text);
        if (mRightTitleTextView != null) {
            mRightTitleTextView.setText(R.string.dota2vods);
        }
        if (mLeftTitleTextView != null) {
            mLeftTitleTextView.setText(R.string.vod);
        }

        // Without this first load the list stays empty until the Vods table changes.
        new  CursorLoadingAsyncTask().execute();

        return v;
    }

    public void onResume(){
        super.onResume();
        // Descendant notification is on, so a change to a single row URI under the Vods URI also
        // triggers a reload.
        getActivity().getContentResolver().registerContentObserver(Tables.Vods.CONTENT_URI, true, mObserver);
    }

    public void onPause(){
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected Cursor getCursor() {

        Cursor c;
        // Dual pane takes every row and lets CursorAdaptingUtil reshape them for two columns;
        // single pane filters with source=? on the selected source.
        if(getResources().getBoolean(R.bool.dualpane)){
            Cursor rawCursor = getActivity().getContentResolver().query(
                    Tables.Vods.CONTENT_URI, null, null,
                    null, ORDER);

            c = CursorAdaptingUtil.getAdaptedVodsCursor(rawCursor);

        } else {
            c = getActivity().getContentResolver().query(
                    Tables.Vods.CONTENT_URI, null, SOURCE_SELECTION,
                    getSelectionArguments(), ORDER);

        }
        return c;
    }

    public String[] getSelectionArguments(){
        Tables.StreamSource source = getSource();
        // The ordinal of values()[i] is i itself, so a stored source of 1 becomes the argument
        // "1".
        return  new String[]{String.valueOf(source.ordinal())};
    }

    private Tables.StreamSource getSource(){
        // The stored spinner position is used as a StreamSource index, so each entry of
        // vod_sources maps to the enum constant at the same index; a value out of range throws
        // ArrayIndexOutOfBoundsException.
        return Tables.StreamSource.values()[ApplicationPrefs.gSelectedVodSource.get()];
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        // Finds the clicked row by appending its id to the Vods URI and opens its url column; the
        // id must name an existing row, because the result of moveToFirst is not checked.
        final Cursor c = getActivity().getContentResolver().query(
                Uri.withAppendedPath(Tables.Vods.CONTENT_URI, "" + id), null, null, null, null);
        c.moveToFirst();
        final String url = c.getString(c.getColumnIndex("url"));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        c.close();
    }

    @Override
    public boolean prepareRefreshableFragment(Spinner sourceSpinner, Spinner filterSpinner,
                                              AdView adView, boolean isOnRotation){
        super.prepareRefreshableFragment(sourceSpinner, filterSpinner, adView, isOnRotation);
        // When a source spinner is given, filterSpinner and adView are used too, so they must then
        // be non-null.
        if(sourceSpinner != null) {
            sourceSpinner.setVisibility(View.VISIBLE);
            filterSpinner.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            // Detached first, so restoring the selection reaches neither the previous listener nor
            // this one.
            sourceSpinner.setOnItemSelectedListener(null);
            sourceSpinner.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.vod_sources)));
            sourceSpinner.setSelection(ApplicationPrefs.gSelectedVodSource.get());
            sourceSpinner.setOnItemSelectedListener(this);
        }
        return true;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View v,
                               final int position, final long id) {
        // The position becomes the index that getSource reads back, and notifying the Vods URI
        // makes the registered observer run a fresh load with it.
        ApplicationPrefs.gSelectedVodSource.put(position);

        getActivity().getContentResolver().notifyChange(Tables.Vods.CONTENT_URI, null);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    protected VodsAdapter createAdapter(Cursor c) {
        // The loading task calls this only when no adapter is attached yet, so this method
        // attaches the adapter to the list itself and wires item clicks to this fragment.
        mAdapter = new VodsAdapter(c);
        mAdapter.setOnItemClickListener(this);
        mRecList.setAdapter(mAdapter);
        return  mAdapter;
    }
}
