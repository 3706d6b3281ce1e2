package com.dorbefen.locationmanager.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.data.SQLQuery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * TSLog.  Writes each line to android.util.Log and, once the library has a Context, to a SQLite log.
 */

public class TSLog {
    public static final Logger logger = new Logger();
    private static final String TAG = "TSLocationManager";
    private static final String TABLE = "log";

    private static Context context;
    private static SQLiteDatabase database;

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (application != TSLog.context) {
            TSLog.context = application;
            database = application.openOrCreateDatabase("tslocationmanager.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (timestamp INTEGER, message TEXT)");
        }
    }

    public static String error(String message) {
        return "[ERROR] " + message;
    }

    private static synchronized void store(String message) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("timestamp", System.currentTimeMillis());
            values.put("message", message);
            database.insert(TABLE, null, values);
        }
    }

    public static synchronized void destroyLog() {
        database.delete(TABLE, null, null);
    }

    public static void uploadLog(Context context, String url, SQLQuery query, TSCallback callback) {
        init(context);
        StringBuilder body = new StringBuilder();
        try (Cursor cursor = database.query(TABLE, new String[] {"timestamp", "message"}, query.getSelection(), query.getArgs(), null, null, query.getOrderBy())) {
            while (cursor.moveToNext()) {
                body.append(cursor.getLong(0)).append(' ').append(cursor.getString(1)).append('\n');
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status >= 200 && status < 300) {
                callback.onSuccess();
            } else {
                callback.onFailure("HTTP " + status);
            }
        } catch (IOException e) {
            callback.onFailure(e.toString());
        }
    }

    public static class Logger {
        public void info(String message) {
            Log.i(TAG, message);
            store(message);
        }

        public void error(String message) {
            error(message, null);
        }

        public void error(String message, Throwable error) {
            Log.e(TAG, message, error);
            store(message);
        }
    }
}
