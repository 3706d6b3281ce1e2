package com.dorbefen.locationmanager.data;

/**
 * SQLQuery.  Selects log entries by time, oldest first; by default every entry.
 */

public class SQLQuery {
    private long start = 0;
    private long end = Long.MAX_VALUE;

    public static SQLQuery create() {
        return new SQLQuery();
    }

    public String getSelection() {
        return "timestamp >= ? AND timestamp <= ?";
    }

    public String[] getArgs() {
        return new String[] {String.valueOf(start), String.valueOf(end)};
    }

    public String getOrderBy() {
        return "timestamp ASC, rowid ASC";
    }
}
