// Stand-in for the AlienAds library's open ads, which no registry here serves: it shows no ad,
// it only logs the ad unit that it was asked to load.
package com.aliendroid.alienads;

import android.util.Log;

public class AlienOpenAds {
    public static void LoadOpenAds(String idOpenAds) {
        Log.d("AlienOpenAds", "LoadOpenAds " + idOpenAds);
    }
}
