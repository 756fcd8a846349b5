/*
 * Runs SplashActivity under Robolectric against a local HTTP server that serves the stub config
 * file, with setUp pointing URL_DATA at it. The SettingsAlien static fields outlive each launch,
 * so tests reset the ones they check. The main looper is driven by hand: idleUntil waits in real
 * time for background fetch results to post back, while idleSeconds moves the fake clock for the
 * timed navigation.
 */
package com.garrolix.alienguidejsonv6.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.garrolix.alienguidejsonv6.R;
import com.garrolix.alienguidejsonv6.cofigs.SettingsAlien;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Bound to port 0 so the system picks a free port, which setUp then writes into URL_DATA.
     */
    private HttpServer server;
    /**
     * Volatile because the server thread increments it and the test thread reads it.
     */
    private volatile int requests;
    /**
     * Read on every request, so a test can replace it and the next launch's fetch serves the new
     * text.
     */
    private String body;

    @Before
    public void setUp() throws Exception {
        // A relative path resolves against the working directory, so tests must run from where
        // stubs/ lives.
        body = new String(Files.readAllBytes(Paths.get("stubs/json_ads/config.json")), "UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json_ads/config.json", exchange -> {
            requests++;
            byte[] bytes = body.getBytes("UTF-8");
            // The length is taken from the encoded bytes, not the characters, so a non-ASCII body
            // still gets a correct header.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        SettingsAlien.URL_DATA = "http://127.0.0.1:" + server.getAddress().getPort() + "/json_ads/config.json";
        SettingsAlien.ON_OFF_ADS = "1";
        // Sentinel: tests poll until STATUS_APP changes to know a fetch has been applied.
        SettingsAlien.STATUS_APP = "before";
        // Registers a 1000 ms clip for the raw music resource so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garrolix.alienguidejsonv6/" + R.raw.musicbgku),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * A null active network is what makes the splash take the offline path.
     */
    private void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Up to 200 rounds of 20 ms, about 4 s of real time, idling the main looper each round so
     * posted results run; returning the final check lets callers also assert that something never
     * happened.
     */
    private boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Advances the fake clock and runs whatever falls due, without real waiting.
     */
    private void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensWithSplashLayout() {
        assertEquals(1, ((ViewGroup) launch().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void playsLoopingMusicOnlyOnline() throws Exception {
        SplashActivity online = launch();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(online.audio).getState());
        assertTrue(online.audio.isLooping());

        goOffline();
        // Reset because the online launch above already fetched once.
        requests = 0;
        assertNull(launch().audio);
        // A false result after about 4 s shows the offline launch never fetched the config.
        assertFalse(idleUntil(() -> requests > 0));
    }

    @Test
    public void asksForOpenAdOnlineAndOffline() {
        launch();
        goOffline();
        launch();
        // One log line per launch, whether online or offline.
        assertEquals(2, ShadowLog.getLogsForTag("AlienOpenAds").size());
        assertEquals("LoadOpenAds " + SettingsAlien.ADMOB_OPENADS, ShadowLog.getLogsForTag("AlienOpenAds").get(1).msg);
    }

    @Test
    public void fetchedConfigFillsEverySettingLastEntryWinsOnlyWhenAdsAreOn() throws Exception {
        JSONObject entry = new JSONObject(body).getJSONArray("Ads").getJSONObject(0);
        launch();
        assertTrue(idleUntil(() -> !"before".equals(SettingsAlien.STATUS_APP)));
        Set<String> values = new HashSet<>();
        // A set of every value's string form; each field must remove its own match, so two fields
        // sharing one value would fail.
        entry.keys().forEachRemaining(key -> values.add(entry.opt(key).toString()));
        for (Field field : SettingsAlien.class.getFields()) {
            // These three come from setUp or fixed defaults, not from the config.
            if (!field.getName().matches("URL_DATA|ON_OFF_ADS|ADMOB_OPENADS")) {
                assertTrue(field.getName(), values.remove(String.valueOf(field.get(null))));
            }
        }

        // Two entries, the second carrying status_app "last" and interval 9; the asserts below
        // expect the later entry to win.
        body = "{\"Ads\":[" + entry + "," + entry.put("status_app", "last").put("interval_intertitial", 9) + "]}";
        launch();
        assertTrue(idleUntil(() -> "last".equals(SettingsAlien.STATUS_APP)));
        assertEquals(9, SettingsAlien.INTERVAL);

        // With ads off, the splash must not fetch at all.
        SettingsAlien.ON_OFF_ADS = "0";
        requests = 0;
        launch();
        assertFalse(idleUntil(() -> requests > 0));
    }

    @Test
    public void badEntryKeepsFieldsAssignedBeforeIt() throws Exception {
        JSONObject entry = new JSONObject(body).getJSONArray("Ads").getJSONObject(0);
        // A non-numeric interval makes parsing stop at that key.
        body = "{\"Ads\":[" + entry.put("interval_intertitial", "soon") + "]}";
        SettingsAlien.INTERVAL = -1;
        SettingsAlien.INITIALIZE_SDK_BACKUP_ADS = "before";
        launch();
        assertTrue(idleUntil(() -> !"before".equals(SettingsAlien.STATUS_APP)));
        // Keys read before the bad one are applied, so initialize_sdk changes while INTERVAL stays
        // -1 and INITIALIZE_SDK_BACKUP_ADS, read after it, keeps "before".
        assertEquals(entry.getString("initialize_sdk"), SettingsAlien.INITIALIZE_SDK);
        assertEquals(-1, SettingsAlien.INTERVAL);
        assertEquals("before", SettingsAlien.INITIALIZE_SDK_BACKUP_ADS);
    }

    @Test
    public void leavesForMainActivityAfterSevenSecondsWithPermission() {
        // With the permission already granted, no prompt blocks navigation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idleSeconds(3);
        // Recreating at 3 s restarts the count: 3 + 6 = 9 s passes with no start, and the start
        // comes 7 s after recreation.
        SplashActivity splash = controller.recreate().get();
        idleSeconds(6);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleSeconds(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.destroy();
        // Destroying the activity must release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(splash.audio).getState());
        assertTrue(Robolectric.buildActivity(MainActivity.class, next).setup().get().getWindow().getDecorView().isShown());
    }

    @Test
    public void asksForPermissionAndMovesOnOnceAnswered() {
        // Denied (-1), an empty answer such as a cancelled prompt, and granted (0).
        int[][] results = {{-1}, {}, {0}};
        for (int[] result : results) {
            SplashActivity splash = launch();
            idleSeconds(7);
            assertEquals(112, shadowOf(splash).getLastRequestedPermission().requestCode);
            // Cleared so only a start caused by the answer is seen.
            shadowOf(splash).clearNextStartedActivities();
            splash.onRequestPermissionsResult(112, new String[] {WRITE_EXTERNAL_STORAGE}, result);
            // Any non-empty answer, denied or granted, moves on; an empty one leaves the splash
            // open.
            assertEquals(result.length > 0, shadowOf(splash).getNextStartedActivity() != null);
            assertEquals(result.length > 0, splash.isFinishing());
        }
    }
}
