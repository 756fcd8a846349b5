/*
 * Shows a splash screen for seven seconds and then opens MainActivity. When a network is present,
 * it plays looping background music and, if the ads flag is "1", fetches remote ad settings into
 * SettingsAlien's static fields. When the timer ends without write-storage permission, it asks for
 * it, and the move to MainActivity happens in onRequestPermissionsResult instead. onDestroy
 * cancels the timer and releases the player, which exists only if the device was connected at
 * creation.
 */
package com.garrolix.alienguidejsonv6.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliendroid.alienads.AlienOpenAds;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrolix.alienguidejsonv6.R;
import com.garrolix.alienguidejsonv6.cofigs.SettingsAlien;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions, so the result callback can tell this activity's
     * request apart from others.
     */
    private static final int REQUEST = 112;
    /**
     * Stays null when there was no connection in onCreate, which is why onDestroy checks it before
     * releasing.
     */
    MediaPlayer audio;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (checkConnectivity()){
            // The flag is compared as a string, so only the exact value "1" triggers the fetch;
            // otherwise SettingsAlien keeps whatever values it already holds.
            if (SettingsAlien.ON_OFF_ADS.equals("1")) {
                loadUrlData();
            }
            audio = MediaPlayer.create(SplashActivity.this, R.raw.musicbgku);
            audio.setLooping(true);
            audio.setVolume(1.0f,1.0f);
            audio.start();
        }
        // Runs whether or not a connection was found.
        AlienOpenAds.LoadOpenAds(SettingsAlien.ADMOB_OPENADS);


        // Runs 7000 ms in total with a 1000 ms tick interval; onTick is empty, so only onFinish
        // has any effect.
        timer = new CountDownTimer(7000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                // When permission is missing, the splash stays open until the user answers and
                // onRequestPermissionsResult runs.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST );
                }
                else {
                    Intent intent = new Intent(SplashActivity.this.getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from starting MainActivity after this activity has been
        // destroyed.
        timer.cancel();
        if (audio != null) {
            audio.release();
        }
    }

    // Fetches the remote ad configuration and stores it in SettingsAlien
    private void loadUrlData() {
        // Volley delivers the response asynchronously, and nothing orders its arrival against the
        // seven-second timer.
        final String url = SettingsAlien.URL_DATA;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a top-level object with an "Ads" array; every element writes
                            // the same fields, so with two elements the second one's values win,
                            // and an empty array changes nothing.
                            JSONArray jsonArray = jsonObject.getJSONArray("Ads");

                            for (int i =0; i<jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                SettingsAlien.STATUS_APP = object.getString("status_app");
                                SettingsAlien.LINK_REDIRECT = object.getString("link_redirect");
                                SettingsAlien.SELECT_ADS = object.getString("select_main_ads");
                                SettingsAlien.SELECT_BACKUP_ADS = object.getString("select_backup_ads");
                                SettingsAlien.MAIN_ADS_BANNER = object.getString("main_ads_banner");
                                SettingsAlien.MAIN_ADS_INTER = object.getString("main_ads_intertitial");
                                SettingsAlien.BACKUP_ADS_BANNER = object.getString("backup_ads_banner");
                                SettingsAlien.BACKUP_ADS_INTER = object.getString("backup_ads_intertitial");
                                SettingsAlien.INITIALIZE_SDK = object.getString("initialize_sdk");
                                // A missing key or a non-numeric value throws JSONException here
                                // and ends the loop, but fields already assigned earlier in the
                                // same element keep their new values.
                                SettingsAlien.INTERVAL =object.getInt("interval_intertitial");
                                SettingsAlien.INITIALIZE_SDK_BACKUP_ADS = object.getString("initialize_sdk_backup_ads");
                                SettingsAlien.HIGH_PAYING_KEYWORD1 = object.getString("high_paying_keyword_1");
                                SettingsAlien.HIGH_PAYING_KEYWORD2 = object.getString("high_paying_keyword_2");
                                SettingsAlien.HIGH_PAYING_KEYWORD3 = object.getString("high_paying_keyword_3");
                                SettingsAlien.HIGH_PAYING_KEYWORD4 = object.getString("high_paying_keyword_4");
                                SettingsAlien.HIGH_PAYING_KEYWORD5 = object.getString("high_paying_keyword_5");
                                SettingsAlien.NATIVE_ADS_FOR_ADMOB_OR_APPLOVIN = object.getString("native_for_admob");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored, so SettingsAlien keeps the values it had before
                    // the request.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // A new request queue is created on each call rather than shared.
        RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
        queue.add(stringRequest);
    }

    private boolean checkConnectivity(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        boolean isConnected = false;
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // must come first to avoid a NullPointerException.
        if(info != null && info.isConnected() && info.isAvailable()) {
            isConnected = true;
        }
        return isConnected;
    }


    @Override
    public void onRequestPermissionsResult(int requestcode, @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestcode, permission, grantResults);
        // Only this activity's request code moves on, granted or denied. If the result is empty,
        // the splash stays open.
        if (requestcode == REQUEST){
            if (grantResults.length > 0){
                Intent next = new Intent(this.getBaseContext(), MainActivity.class);
                startActivity(next);
                finish();
            }
        }
    }
}
