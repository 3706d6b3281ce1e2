package com.dorbefen.locationmanager.location;

import android.location.Location;

/**
 * TSLocation.  One fix of the tracking service.
 */

public class TSLocation {
    private final Location location;

    public TSLocation(Location location) {
        this.location = location;
    }
}
