package com.dorbefen.locationmanager;

import android.util.Log;

import com.dorbefen.locationmanager.command.CommandTask;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: hands the library a batch of two commands, "" (stop) and an unknown one, and prints what it logs.
 */

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        CommandTask.enqueue(RuntimeEnvironment.getApplication(), new JSONArray("[[\"\"], [\"unknown\"]]"));
        for (int i = 0; i < 200 && ShadowLog.getLogs().stream().noneMatch(l -> l.type == Log.ERROR); i++) {
            Thread.sleep(25);
        }
    }
}
