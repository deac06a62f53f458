// Stand-in for the ad service's banner view (the ad service can't be had here): a plain view
// that shows the word "Ad" once an ad was requested, and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    private AdRequest mRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
        setText("Ad");
    }
}
