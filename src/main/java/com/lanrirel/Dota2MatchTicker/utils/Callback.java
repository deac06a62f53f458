/*
 * Single-method listener that receives a result or message packed in a Bundle.
 */
package com.lanrirel.Dota2MatchTicker.utils;

import android.os.Bundle;

public interface Callback {
    public void onMessage(Bundle data);
}
