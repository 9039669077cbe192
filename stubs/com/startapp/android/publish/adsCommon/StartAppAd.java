/*
 * Stand-in for the StartApp ad SDK, which no registry serves. It shows no ad: each call logs one
 * line under the tag "StartAppAd", so that a run shows when the app would show an ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd from " + context.getClass().getSimpleName());
    }
}
