// Stand-in for the Android device that hosts the app (run: mvn -q test -Dtest=Launcher, see
// README). It starts the stand-in servers on a folder of feed files (-Dfeeds, the sample feeds by
// default), lets Robolectric create MatchTickerApplication and HomeActivity as the manifest
// declares, waits for the first sync and prints what each tab shows.
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.R;
import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static FeedServer gFeeds;
    private static AnalyticsServer gAnalytics;

    @BeforeClass
    public static void startServers() throws Exception {
        gAnalytics = new AnalyticsServer(System.getProperty("lanrirel.api.url"), Collections.singleton("token"));
        gFeeds = new FeedServer(new File(System.getProperty("feeds")), 80);
    }

    @AfterClass
    public static void stopServers() {
        gFeeds.stop();
        gAnalytics.stop();
    }

    @Test
    public void start() throws Exception {
        final HomeActivity activity = startHome();
        // Lets each tab's list reload what the sync stored.
        idle(() -> false, 1500);
        final StringBuilder screen = new StringBuilder();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            idle(() -> false, 300);
            screen.append("== ").append(pager.getAdapter().getPageTitle(tab)).append('\n');
            for (String row : rowTexts(tabList(activity, tab))) {
                screen.append("  ").append(row.isEmpty() ? "(placeholder)" : row).append('\n');
            }
        }
        Thread.sleep(500);
        screen.append("== analytics stand-in received\n");
        synchronized (gAnalytics.records) {
            for (String record : gAnalytics.records) {
                screen.append(record).append('\n');
            }
        }
        System.out.println(screen);
    }

    /** Creates HomeActivity as the manifest declares it and waits for the sync that it starts. */
    public static HomeActivity startHome() throws InterruptedException {
        final AtomicInteger finishedTasks = countRefreshes();
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(() -> finishedTasks.get() >= 4, 20000);
        return activity;
    }

    /** Counts the ends of loading tasks, which each notify HomeActivity.REFRESH_URI. */
    public static AtomicInteger countRefreshes() {
        final AtomicInteger finishedTasks = new AtomicInteger();
        MatchTickerApplication.getAppContext().getContentResolver().registerContentObserver(HomeActivity.REFRESH_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        finishedTasks.incrementAndGet();
                    }
                });
        return finishedTasks;
    }

    /** The list of the tab at the given position. */
    public static RecyclerView tabList(HomeActivity activity, int tab) {
        return (RecyclerView) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.recycler_view);
    }

    /** Binds every row through the list's own adapter and gives the texts it shows, "" for a placeholder. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> rowTexts(RecyclerView list) {
        final List<String> rows = new ArrayList<String>();
        final RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            final List<String> texts = new ArrayList<String>();
            appendTexts(bind(list, position).itemView, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** A new row view of the list, bound by the list's own adapter as it binds the row at position. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        final RecyclerView.Adapter adapter = list.getAdapter();
        final RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static void appendTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper until done holds or the time is up, while the app's threads work. */
    public static void idle(BooleanSupplier done, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
