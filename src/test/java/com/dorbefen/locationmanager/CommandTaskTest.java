package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.command.CommandTask;
import com.dorbefen.locationmanager.service.TrackingService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommandTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Runs the batch and waits, bounded, for the stop that its last command "" makes.
    private void runUntilStop(String batch) throws Exception {
        TSConfig.getInstance(app).setEnabled(true);
        CommandTask.enqueue(app, new JSONArray(batch));
        Intent stopped = null;
        for (int i = 0; i < 200 && stopped == null; i++) {
            Thread.sleep(25);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertEquals(TrackingService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(TSConfig.getInstance(app).getEnabled());
    }

    @Test
    public void emptyActionStopsTracking() throws Exception {
        runUntilStop("[\"\"]");
    }

    @Test
    public void malformedAndUnknownCommandsAreLoggedAndTheQueueGoesOn() throws Exception {
        CommandTask.enqueue(app, new JSONArray("[]"));
        CommandTask.enqueue(app, new JSONArray("[[]]"));
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.type == Log.ERROR).count());
        runUntilStop("[[\"nonesuch\"], [\"\"]]");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("nonesuch")));
    }
}
