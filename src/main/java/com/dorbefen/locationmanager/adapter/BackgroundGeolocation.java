package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.database.SQLException;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BackgroundGeolocation.  The library's front: tracking, pace, schedule, geofences and log.
 */

public class BackgroundGeolocation {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private static BackgroundGeolocation instance;

    private final Context context;
    private final Map<String, TSGeofence> geofences = new HashMap<>();

    private BackgroundGeolocation(Context context) {
        this.context = context;
        TSLog.init(context);
    }

    public static synchronized BackgroundGeolocation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new BackgroundGeolocation(application);
        }
        return instance;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public void addGeofence(TSGeofence geofence) {
        geofences.put(geofence.getIdentifier(), geofence);
    }

    public void addGeofences(List<TSGeofence> list, TSCallback callback) {
        for (TSGeofence geofence : list) {
            addGeofence(geofence);
        }
        callback.onSuccess();
    }

    public void removeGeofence(String identifier, TSCallback callback) {
        if (geofences.remove(identifier) == null) {
            callback.onFailure("No geofence " + identifier);
        } else {
            callback.onSuccess();
        }
    }

    // An empty list removes all geofences.
    public void removeGeofences(List<String> identifiers, TSCallback callback) {
        if (identifiers.isEmpty()) {
            geofences.clear();
        } else {
            geofences.keySet().removeAll(identifiers);
        }
        callback.onSuccess();
    }

    public void changePace(boolean isMoving, TSCallback callback) {
        TSConfig.getInstance(context).setIsMoving(isMoving);
        callback.onSuccess();
    }

    public void stop(TSCallback callback) {
        TrackingService.stop(context);
        callback.onSuccess();
    }

    public void startSchedule() {
        TSConfig.getInstance(context).setSchedulerEnabled(true);
        TrackingService.start(context, null);
    }

    public void stopSchedule() {
        TSConfig.getInstance(context).setSchedulerEnabled(false);
        TrackingService.stop(context);
    }

    public void destroyLog(TSCallback callback) {
        try {
            TSLog.destroyLog();
            callback.onSuccess();
        } catch (SQLException e) {
            callback.onFailure(e.getMessage());
        }
    }
}
