package com.dorbefen.locationmanager.geofence;

import org.json.JSONObject;

/**
 * TSGeofence.  A circular region to watch, made with its Builder.
 */

public class TSGeofence {
    private String identifier;
    private Double latitude;
    private Double longitude;
    private Float radius;
    private boolean notifyOnEntry;
    private boolean notifyOnExit;
    private boolean notifyOnDwell;
    private int loiteringDelay;
    private JSONObject extras;

    private TSGeofence() {}

    public String getIdentifier() {
        return identifier;
    }

    public static class Builder {
        private final TSGeofence geofence = new TSGeofence();

        public void setIdentifier(String value) { geofence.identifier = value; }
        public void setLatitude(double value) { geofence.latitude = value; }
        public void setLongitude(double value) { geofence.longitude = value; }
        public void setRadius(float value) { geofence.radius = value; }
        public void setNotifyOnEntry(boolean value) { geofence.notifyOnEntry = value; }
        public void setNotifyOnExit(boolean value) { geofence.notifyOnExit = value; }
        public void setNotifyOnDwell(boolean value) { geofence.notifyOnDwell = value; }
        public void setLoiteringDelay(int value) { geofence.loiteringDelay = value; }
        public void setExtras(JSONObject value) { geofence.extras = value; }

        public TSGeofence build() throws Exception {
            if (geofence.identifier == null || geofence.latitude == null || geofence.longitude == null || geofence.radius == null) {
                throw new Exception("A geofence needs identifier, latitude, longitude and radius");
            }
            return geofence;
        }
    }

    public static class Exception extends java.lang.Exception {
        Exception(String message) {
            super(message);
        }
    }
}
