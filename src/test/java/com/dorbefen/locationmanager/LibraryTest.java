package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(app);

    // Records what a TSCallback was told.
    private static class Outcome implements TSCallback {
        String result;
        public void onSuccess() { result = "success"; }
        public void onFailure(String error) { result = error; }
    }

    private static TSGeofence geofence(String identifier) throws TSGeofence.Exception {
        TSGeofence.Builder builder = new TSGeofence.Builder();
        builder.setIdentifier(identifier);
        builder.setLatitude(45.5);
        builder.setLongitude(-73.6);
        builder.setRadius(200);
        return builder.build();
    }

    private String removeGeofence(String identifier) {
        Outcome outcome = new Outcome();
        bgGeo.removeGeofence(identifier, outcome);
        return outcome.result;
    }

    @Test
    public void geofencesNeedTheirFieldsAndAreRemovedByIdentifier() throws Exception {
        TSGeofence.Builder builder = new TSGeofence.Builder();
        builder.setIdentifier("a");
        assertThrows(TSGeofence.Exception.class, builder::build);

        bgGeo.addGeofence(geofence("a"));
        bgGeo.addGeofences(Arrays.asList(geofence("b"), geofence("c"), geofence("d")), new Outcome());
        assertEquals("success", removeGeofence("a"));
        assertNotEquals("success", removeGeofence("a"));
        bgGeo.removeGeofences(Collections.singletonList("b"), new Outcome());
        assertNotEquals("success", removeGeofence("b"));
        assertEquals("success", removeGeofence("c"));
        bgGeo.removeGeofences(Collections.emptyList(), new Outcome());
        assertNotEquals("success", removeGeofence("d"));
    }

    @Test
    public void firstFixAfterStartGoesToTheCallback() {
        TSLocation[] fixes = new TSLocation[1];
        TrackingService.start(app, new TSLocationCallback() {
            public void onLocation(TSLocation location) { fixes[0] = location; }
            public void onError(Integer errorCode) {}
        });
        assertTrue(TSConfig.getInstance(app).getEnabled());
        Robolectric.buildService(TrackingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fixes[0]);
    }

    @Test
    public void uploadLogPostsTheLogAndDestroyLogEmptiesIt() throws Exception {
        StringBuilder body = new StringBuilder();
        int[] status = {200};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body.setLength(0);
            body.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
            TSLog.logger.info("first line");
            TSLog.logger.error(TSLog.error("second line"));
            Outcome outcome = new Outcome();
            TSLog.uploadLog(app, url, SQLQuery.create(), outcome);
            assertEquals("success", outcome.result);
            assertTrue(body.toString().matches("(?s).*first line.*second line.*"));

            bgGeo.destroyLog(outcome);
            status[0] = 500;
            TSLog.uploadLog(app, url, SQLQuery.create(), outcome);
            assertEquals("HTTP 500", outcome.result);
            assertFalse(body.toString().contains("line"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateWithJSONObjectIsSeenByTheGetters() throws Exception {
        TSConfig config = TSConfig.getInstance(app);
        config.updateWithJSONObject(new JSONObject("{\"enabled\": true, \"trackingMode\": 0, \"isMoving\": true}"));
        assertTrue(config.getEnabled());
        assertEquals(0, config.getTrackingMode());
        assertTrue(config.getIsMoving());
    }
}
