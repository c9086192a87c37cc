/*
 * Base class for tests that need server.ContentServer. Before each test it starts the server and
 * stores the returned base URL under "server_url" in ConfigHelper, so the app sends its requests
 * there; after each test it stops the server. Subclasses build request URLs from base. They use
 * await() to wait for asynchronous loads, and the other helpers to read views, toasts, results and
 * the event store.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-in content server for each test and points the app at it; shared helpers. */
public abstract class ServerTestSupport {
    protected Application app;
    protected String base;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        base = server.ContentServer.start(0);
        ConfigHelper.getInstance(app).putString("server_url", base);
    }

    @After
    public void stopServer() {
        server.ContentServer.stop();
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time. Each pass runs the main looper, checks the condition
        // and only then checks the deadline, so a condition that holds on the last pass still
        // succeeds. The 20 ms sleep gives background threads time to finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text of the view with id R.id.message inside the latest toast. It returns null
        // before any toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Answers the screen's last startActivityForResult with RESULT_OK and data. */
    protected static Intent answer(Activity activity, Intent data) {
        // Call this only after the screen has started an activity for result; otherwise request is
        // null. It returns the request intent so callers can check what was asked.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    /** Every stored event once, sorted by start. */
    protected List<Event> storedEvents() {
        final List<Event> events = new ArrayList<>();
        // The events arrive through a callback, and idling the main looper runs any work queued
        // there before the list is returned.
        ContextHelper.getEventsHelper(app).queryEvents(app, 0, events::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }
}
