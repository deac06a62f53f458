package com.lanrirel.Dota2MatchTicker.fragments;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.adapters.CursorHolder;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.utils.CursorAdaptingUtil;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * Base of the tab lists: loads each adapter's cursor in the background and handles the refresh
 * view.
 *
 */
public abstract  class RefreshableFragment<T extends CursorHolder> extends Fragment {

    protected static final String SOURCE_SELECTION = "source=?";
    protected static final String ORDER = "sorted_order ASC";

    protected RecyclerView mRecList;
    protected T mAdapter;

    /**
     * Created with the fragment, so onChange is posted to the looper of the thread that built the
     * fragment. Every change reloads the cursor in the background.
     */
    protected ContentObserver mObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            new CursorLoadingAsyncTask().execute();
        }
    };

    private SwipeRefreshLayout mRefreshLayout;
    private StaggeredGridLayoutManager mGridLayoutManager;

    protected abstract Cursor getCursor();
    protected abstract T createAdapter(Cursor c);

    /**
     * getCursor runs off the main thread. The result is handed to the adapter in onPostExecute,
     * which runs on the main thread.
     */
    final class CursorLoadingAsyncTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            // A fragment that has left its activity has no list to load for.
            if (!isAdded()) {
                return null;
            }
            return getCursor();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (result == null) {
                return;
            }
            // The first load of each list view builds and attaches the adapter. Later loads swap
            // the new cursor into that same adapter.
            if (mAdapter == null || mRecList.getAdapter() == null){
                mAdapter = createAdapter(result);
            } else {
                mAdapter.swapCursor(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     *
     * Prepares the recycler view and the refresh layout handling in one place
     */
    protected void prepareRecyclerView(View v){
        mRecList = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecList.setHasFixedSize(true);
        // Two columns when the dualpane resource is true, otherwise one.
        mGridLayoutManager = new StaggeredGridLayoutManager(getResources().getBoolean(R.bool.dualpane) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        mRecList.setLayoutManager(mGridLayoutManager);

        // Looked up in the activity, not in the fragment view, so it may be null.
        // updateRefreshLayoutState skips its work in that case.
        mRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.refresh_laytout);

        // Image loading is paused while scrolling and while flinging. Only the scroll state is
        // forwarded, and the list argument is passed as null.
        final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mRecList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-evaluated on every scroll, so swipe-to-refresh follows the list position.
                updateRefreshLayoutState();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listener.onScrollStateChanged(null, newState);
            }
        });
    }

    public void onResume(){
        super.onResume();
    }

    public boolean prepareRefreshableFragment(Spinner sourceSpinner,Spinner filterSpinner, AdView adView,boolean isOnRotation){
        // On rotation the refresh layout state is left as it is.
        if(!isOnRotation) {
            updateRefreshLayoutState();
        }
        return false;
    }

    /**
     * Refresh is allowed when the grid shows no children, or when position 0 is the first
     * completely visible item in the first column.
     */
    private void updateRefreshLayoutState(){
        if (mRefreshLayout != null && getActivity() != null){
            boolean enable = true;
            if (mGridLayoutManager.getChildCount() > 0){

                // One slot per span, e.g. two slots in dual pane. Only slot 0 is checked below.
                int[] firstVisibleItems = new int[mGridLayoutManager.getSpanCount()];
                mGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);

                enable = firstVisibleItems[0] == 0;
            }
            mRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Inflates the grid of a tab whose rows come from the two data sources, titles its dual-pane
     * columns with the source names and starts the first load.
     */
    protected View createSourceGridView(LayoutInflater inflater, ViewGroup container) {
        final View v = inflater.inflate(R.layout.fragment_grid, container, false);
        prepareRecyclerView(v);
        final String[] sources = getResources().getStringArray(R.array.sources);
        final TextView leftTitleTextView = (TextView) v.findViewById(R.id.left_title_text);
        final TextView rightTitleTextView = (TextView) v.findViewById(R.id.right_title_text);
        if (leftTitleTextView != null) {
            leftTitleTextView.setText(sources[Tables.DataSource.GG.ordinal()]);
        }
        if (rightTitleTextView != null) {
            rightTitleTextView.setText(sources[Tables.DataSource.JD.ordinal()]);
        }
        new CursorLoadingAsyncTask().execute();
        return v;
    }

    /**
     * Rows of the table in sorted_order, narrowed by the selection if there is one: in dual pane
     * those of every source, with the placeholder rows of CursorAdaptingUtil so that GG and JD
     * stand side by side; otherwise those of the source selected in ApplicationPrefs.
     */
    protected Cursor querySelectedSource(Uri uri, String selection, String[] selectionArgs) {
        final ContentResolver resolver = getActivity().getContentResolver();
        if (getResources().getBoolean(R.bool.dualpane)) {
            final Cursor rawCursor = resolver.query(uri, null, selection, selectionArgs, ORDER);
            final Cursor adaptedCursor = CursorAdaptingUtil.getAdaptedCursor(rawCursor);
            rawCursor.close();
            return adaptedCursor;
        }
        final ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(ApplicationPrefs.gSelectedSource.get()));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return resolver.query(uri, null, selection == null ? SOURCE_SELECTION : SOURCE_SELECTION + " AND " + selection,
                args.toArray(new String[args.size()]), ORDER);
    }

    /**
     * Opens the url of the row with the given id in the browser.
     */
    protected void openRowUrl(Uri uri, long id) {
        final Cursor c = getActivity().getContentResolver().query(
                Uri.withAppendedPath(uri, "" + id), null, null, null, null);
        if (c.moveToFirst()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndex("url")))));
        }
        c.close();
    }
}
