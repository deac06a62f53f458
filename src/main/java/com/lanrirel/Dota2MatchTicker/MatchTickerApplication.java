/*
 * Sets up process-wide state when the application starts: it keeps itself in a static field so
 * other code can reach a Context through getAppContext, and configures the shared ImageLoader
 * singleton that adapters use to load images. Android runs Application.onCreate before any
 * activity is created, so the loader is ready before any display call.
 */
package com.lanrirel.Dota2MatchTicker;

import android.app.Application;
import android.content.Context;

import com.lanrirel.tests.LanrirelTests;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "MatchTicker"
)
public class MatchTickerApplication extends Application
{
    private static final String TEST_API_TOKEN = "token";
    private static final String IMAGES_DIR = "images/";

    /**
     * Stays null until onCreate runs, so getAppContext returns null before that.
     */
    private static MatchTickerApplication gAppContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        LanrirelTests.letsDoThis(this,TEST_API_TOKEN);

        gAppContext = this;
        // These defaults apply to every display call that passes no options of its own: images are
        // cached in memory and on disk, and the placeholder is shown for an empty URI or a failed
        // load.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .build();
        // One low-priority worker takes the newest request first (LIFO), so images for rows just
        // scrolled into view load before older ones. The memory cache is capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes, and the disk cache lives in the images folder under the app's
        // files directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(1)
                .threadPriority(Thread.MIN_PRIORITY)
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
                .diskCache(new UnlimitedDiscCache(new File(getFilesDir(), IMAGES_DIR)))
                .diskCacheSize(10 * 1024 * 1024)
                .defaultDisplayImageOptions(defaultOptions)
                .writeDebugLogs()
                .build();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // This must run before any ImageLoader display call, because the loader refuses to work
        // without a configuration.
        imageLoader.init(config); // Do it on Application start
    }

    public static Context getAppContext()
    {
        return gAppContext;
    }
}
