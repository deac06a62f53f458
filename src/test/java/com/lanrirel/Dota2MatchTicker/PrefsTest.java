/*
 * Checks ApplicationPrefs' typed entries in three stages: defaults before any put, the values
 * after the puts, and defaults again after erase. SyncManager.isSyncCritical is read in the first
 * two stages.
 */
package com.lanrirel.Dota2MatchTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.utils.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void typedPreferencesGiveTheirDefaultsUntilPutAndAgainAfterErase() {
        assertEquals(0, ApplicationPrefs.gSelectedSource.get());
        // The default here is 1, not 0 as for gSelectedSource.
        assertEquals(1, ApplicationPrefs.gSelectedVodSource.get());
        assertEquals(SyncManager.NEVER_WAS_SYNCED, ApplicationPrefs.gLastSync.get());
        assertEquals(SyncManager.DEFAULT_SYNC_PERIOD, ApplicationPrefs.gSyncPeriod.get());
        // getId on gSyncPeriod gives -1 before any put. On gLastSync it equals the stored value,
        // 1234, after the put below.
        assertEquals(-1, ApplicationPrefs.gSyncPeriod.getId());
        assertFalse(ApplicationPrefs.gOnlyWifiSync.get());
        assertTrue(SyncManager.isSyncCritical());

        ApplicationPrefs.gSelectedSource.put(1);
        ApplicationPrefs.gLastSync.put(1234L);
        ApplicationPrefs.gOnlyWifiSync.put(true);
        assertEquals(1, ApplicationPrefs.gSelectedSource.get());
        assertEquals(1234L, ApplicationPrefs.gLastSync.get());
        assertEquals(1234L, ApplicationPrefs.gLastSync.getId());
        assertTrue(ApplicationPrefs.gOnlyWifiSync.get());
        // isSyncCritical is true with the defaults and false once gLastSync is 1234 and
        // gOnlyWifiSync is on.
        assertFalse(SyncManager.isSyncCritical());

        ApplicationPrefs.erase();
        assertEquals(0, ApplicationPrefs.gSelectedSource.get());
        assertEquals(SyncManager.NEVER_WAS_SYNCED, ApplicationPrefs.gLastSync.get());
        assertFalse(ApplicationPrefs.gOnlyWifiSync.get());
    }
}
