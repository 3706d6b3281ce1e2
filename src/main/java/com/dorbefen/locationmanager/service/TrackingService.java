package com.dorbefen.locationmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

/**
 * TrackingService.  Takes location updates: from GPS in location mode (1), passively in geofences-only mode (0).
 */

public class TrackingService extends Service implements LocationListener {
    private static TSLocationCallback pendingCallback;

    private LocationManager locationManager;

    public static synchronized void start(Context context, TSLocationCallback callback) {
        TSConfig.getInstance(context).setEnabled(true);
        pendingCallback = callback;
        context.startService(new Intent(context, TrackingService.class));
    }

    public static void changeTrackingMode(Context context, int mode, TSLocationCallback callback) {
        TSConfig.getInstance(context).setTrackingMode(mode);
        context.stopService(new Intent(context, TrackingService.class));
        start(context, callback);
    }

    public static void stop(Context context) {
        TSConfig.getInstance(context).setEnabled(false);
        context.stopService(new Intent(context, TrackingService.class));
    }

    private static synchronized TSLocationCallback takeCallback() {
        TSLocationCallback callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String provider = (TSConfig.getInstance(this).getTrackingMode() == 1) ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        } catch (SecurityException e) {
            TSLocationCallback callback = takeCallback();
            if (callback != null) { callback.onError(1); } // 1: no location permission
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        TSLog.logger.info(location.toString());
        TSLocationCallback callback = takeCallback();
        if (callback != null) { callback.onLocation(new TSLocation(location)); }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) { locationManager.removeUpdates(this); }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
