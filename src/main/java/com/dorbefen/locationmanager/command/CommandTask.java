package com.dorbefen.locationmanager.command;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;
import com.dorbefen.tslocationmanager.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommandTask.  Runs queued commands one at a time.
 */

public class CommandTask implements Runnable {
    public static final String TAG = Application.lBml("");
    private static final String DEFAULT_LABEL = Application.lBml("");
    private static final List<CommandTask> queue = new ArrayList<>();
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private final String action;
    private Object argument = null;

    private WeakReference<Context> contextRef;
    private Callback callback;

    private CommandTask(JSONArray data) throws CommandException {
        try {
            action = data.getString(0);
            if (data.length() > 1) {
                argument = data.get(1);
            }
        } catch (JSONException e) {
            throw new CommandException(Application.lBml(""));
        }
    }

    private static TSGeofence buildGeofence(JSONObject data) throws TSGeofence.Exception, JSONException {
        TSGeofence.Builder builder = new TSGeofence.Builder();
        if (data.has(Application.lBml(""))) { builder.setIdentifier(data.getString(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setLatitude(data.getDouble(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setLongitude(data.getDouble(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setRadius((float) data.getDouble(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setNotifyOnEntry((Boolean) data.get(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setNotifyOnExit((Boolean) data.get(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setNotifyOnDwell((Boolean) data.get(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setLoiteringDelay((Integer) data.get(Application.lBml(""))); }
        if (data.has(Application.lBml(""))) { builder.setExtras(data.getJSONObject(Application.lBml(""))); }

        return builder.build();
    }

    private void addGeofence() throws CommandException {
        checkArgument(JSONObject.class);
        try {
            BackgroundGeolocation.getInstance(getContext()).addGeofence(buildGeofence((JSONObject) argument));
            callback.onSuccess();
        } catch (JSONException | TSGeofence.Exception e) {
            callback.onError(new CommandException(e.getMessage()));
        }
    }

    private void applyTrackingMode(final int mode) throws CommandException {
        Context context = getContext();
        TSConfig config = TSConfig.getInstance(context);

        boolean isEnabled = config.getEnabled();
        boolean modeChanged = config.getTrackingMode() != mode;

        // Update tracking-mode.
        config.setTrackingMode(mode);

        TSLocationCallback locationCallback = new TSLocationCallback() {
            @Override
            public void onLocation(TSLocation location) {
                callback.onSuccess();
            }
            @Override
            public void onError(Integer errorCode) {
                callback.onError(new CommandException(errorCode.toString()));
            }
        };

        if (modeChanged && isEnabled) {
            TrackingService.changeTrackingMode(context, mode, locationCallback);
        } else {
            TrackingService.start(context, locationCallback);
        }
    }

    static void continueQueue(Context context) {
        CommandTask.executeNext(context);
    }

    private void dispatch(Context context, Callback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        BackgroundGeolocation.getThreadPool().execute(this);
    }

    public static void enqueue(Context context, JSONArray queueData) {
        synchronized(queue) {
            try {
                if (queueData.get(0).getClass() == JSONArray.class) {
                    int i = 0, len = queueData.length();
                    for (i = 0; i < len; i++) {
                        JSONArray arr = queueData.getJSONArray(i);
                        CommandTask.enqueueCommand(arr);
                    }
                } else {
                    CommandTask.enqueueCommand(queueData);
                }
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(Application.lBml("") + e.getMessage()));
            }
        }
        if (running.compareAndSet(false, true)) {
            CommandTask.executeNext(context);
        }
    }

    private void checkArgument(Class<?> klass) throws CommandException {
        if (argument == null) {
            throw new CommandException(action + Application.lBml("") + klass + Application.lBml(""));
        } else if (argument.getClass() != klass) {
            throw new CommandException(action + Application.lBml("") + klass + Application.lBml("") + argument.getClass().toString());
        }
    }

    private static void enqueueCommand(JSONArray args) {
        try {
            queue.add(new CommandTask(args));
        } catch (CommandException e) {
            TSLog.logger.error(TSLog.error(e.toString()), e);
        }
    }

    private void addGeofences() throws CommandException {
        checkArgument(JSONArray.class);

        JSONArray geofences = (JSONArray) argument;
        List<TSGeofence> geofenceList = new ArrayList<>();
        // Parse incoming geofences into TSGeofence instances.
        // Return error if invalid geofence data arrives
        for (int i=0; i<geofences.length(); i++) {
            try {
                TSGeofence geofence = buildGeofence(geofences.getJSONObject(i));
                geofenceList.add(geofence);
            } catch (JSONException | TSGeofence.Exception e) {
                callback.onError(new CommandException(e.getMessage()));
                return;
            }
        }
        BackgroundGeolocation.getInstance(getContext()).addGeofences(geofenceList, new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });
    }

    private static void executeNext(final Context context) {
        synchronized(queue) {
            if (queue.isEmpty()) {
                running.set(false);
                return;
            }
            queue.remove(0).dispatch(context, new Callback() {
                @Override
                public void onError(CommandException error) {
                    TSLog.logger.error(TSLog.error(error.toString() + Application.lBml("")), error);
                    // Keep processing the queue on error.
                    CommandTask.continueQueue(context);
                }
                @Override
                public void onSuccess() {
                    CommandTask.continueQueue(context);
                }
            });
        }
    }

    private void changePace() throws CommandException {
        checkArgument(Boolean.class);

        Context context = getContext();
        final BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context);
        TSConfig config = TSConfig.getInstance(context);
        boolean value = (Boolean) argument;

        if (config.getIsMoving() != value) {
            bgGeo.changePace(value, new TSCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
                @Override
                public void onFailure(String error) {
                    callback.onSuccess();
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    private void destroyLog() throws CommandException {
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(getContext());
        bgGeo.destroyLog(new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
            @Override
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });
    }

    private Context getContext() throws CommandException {
        Context context = contextRef.get();
        if (context == null) {
            throw new CommandException(Application.lBml(""));
        }
        return context;
    }

    private void removeGeofence() throws CommandException {
        checkArgument(String.class);

        Context context = getContext();
        String identifier = String.valueOf(argument);
        BackgroundGeolocation.getInstance(context).removeGeofence(identifier, new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onSuccess();
            }
        });
    }

    private void removeGeofences() throws CommandException {
        if (argument == null) {
            argument = new JSONArray();
        }
        checkArgument(JSONArray.class);
        List<String> identifiers = new ArrayList<>();

        try {
            JSONArray _arr = (JSONArray) argument;
            int i = 0, len = _arr.length();
            for (i = 0; i < len; i++) {
                identifiers.add(_arr.get(i).toString());
            }
        }  catch (JSONException e) {
            throw new CommandException(e.getMessage());
        }
        BackgroundGeolocation.getInstance(getContext()).removeGeofences(identifiers, new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onSuccess();
            }
        });
    }

    private void updateConfig() throws CommandException {
        checkArgument(JSONObject.class);
        TSConfig config = TSConfig.getInstance(getContext());
        config.updateWithJSONObject((JSONObject) argument);
        callback.onSuccess();
    }

    private void startSchedule() throws CommandException {
        BackgroundGeolocation.getInstance(getContext()).startSchedule();
        callback.onSuccess();
    }

    private void stopTracking() throws CommandException {
        BackgroundGeolocation.getInstance(getContext()).stop(new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });
    }

    private void stopSchedule() throws CommandException {
        BackgroundGeolocation.getInstance(getContext()).stopSchedule();
        callback.onSuccess();
    }

    private void uploadLog() throws CommandException {
        checkArgument(String.class);

        String url = String.valueOf(argument);
        SQLQuery query = SQLQuery.create();
        TSLog.uploadLog(getContext(), url, query, new TSCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });

    }

    @Override
    public void run() {
        TSLog.logger.info(Application.lBml("") + action + Application.lBml("") + argument + Application.lBml(""));
        try {
            if        (action.equalsIgnoreCase(Application.lBml(""))) {
                stopTracking();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                applyTrackingMode(1);
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                applyTrackingMode(0);
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                startSchedule();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                stopSchedule();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                changePace();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                updateConfig();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                addGeofence();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                addGeofences();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                removeGeofence();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                removeGeofences();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                uploadLog();
            } else if (action.equalsIgnoreCase(Application.lBml(""))) {
                destroyLog();
            } else {
                callback.onError(new CommandException(Application.lBml("") + action));
            }
        } catch (CommandException e) {
            callback.onError(e);
        }
    }

    static class CommandException extends Exception {

        private final String message;

        CommandException(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return Application.lBml("") + message;
        }
    }

    interface Callback {
        void onSuccess();
        void onError(CommandException commandException);
    }
}
