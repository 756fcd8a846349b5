// Stand-in for the open ads of an ad library that no registry here serves: it shows no ad,
// it only logs the ad unit that it was asked to load.
package com.aliendroid.alienads;

import android.util.Log;

public class AlienOpenAds {
    public static void LoadOpenAds(String idOpenAds) {
        Log.d("AlienOpenAds", "LoadOpenAds " + idOpenAds);
    }
}
