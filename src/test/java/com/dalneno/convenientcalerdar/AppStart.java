/*
 * Runs the app inside Robolectric and records each screen it reaches. follow builds whichever app
 * activities the current one started, wait advances the main looper while real time passes so
 * background work can land, and show measures, lays out and draws a view tree into a bitmap. find
 * and click search that tree depth-first. The steps expect a guide pager, an optional consent
 * dialog and MainActivity's tab views.
 */
package com.dalneno.convenientcalerdar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.activities.UIWelcome;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): Robolectric is the app's host here. Starts the stand-in content server,
 * launches UIWelcome through the real manifest and ConvenientCalendarApp, follows the started activities
 * into MainActivity and its tabs, saves a PNG of each screen under target/screens/ and prints its texts.
 * Not part of the test run (its name doesn't match Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String base = server.ContentServer.start(0);
        // Stored before the first activity is built, so the app reads the local server's address
        // from the start.
        ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).putString("server_url", base);
        System.out.println("Stand-in server at " + base);
        try {
            // setup drives the activity through create, start and resume, like a normal launch.
            Activity welcome = Robolectric.buildActivity(UIWelcome.class).setup().get();
            Activity activity = follow(welcome);
            wait(1000);
            show("1-guide", activity.getWindow().getDecorView());
            // getLatestDialog can return a dialog shown earlier, so it is used only while it is
            // still showing.
            Dialog consent = ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                show("2-consent", consent.getWindow().getDecorView());
                CheckBox box = find(consent.getWindow().getDecorView(), CheckBox.class);
                // The first CheckBox found is ticked before 同意 is clicked.
                if (box != null) box.setChecked(true);
                click(consent.getWindow().getDecorView(), "同意");
                wait(500);
            }
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (pager != null) {
                // Jumps to the last guide page without smooth scrolling; tvStart is then clicked
                // and follow picks up the next activity.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                wait(300);
                show("3-guide-last", activity.getWindow().getDecorView());
                activity.findViewById(R.id.tvStart).performClick();
                activity = follow(activity);
            }
            wait(3000);
            show("4-calendar", activity.getWindow().getDecorView());
            activity.findViewById(R.id.tabLifePlan).performClick();
            wait(3000);
            show("5-life-plan", activity.getWindow().getDecorView());
            activity.findViewById(R.id.tabSetting).performClick();
            wait(500);
            show("6-settings", activity.getWindow().getDecorView());
            Dialog last = ShadowDialog.getLatestDialog();
            // Skips the consent dialog so it isn't saved a second time.
            if (last != null && last.isShowing() && last != consent) {
                show("7-dialog", last.getWindow().getDecorView());
            }
        } finally {
            server.ContentServer.stop();
        }
    }

    /** Starts the activity that {@code from} started last, if any, as the system would. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a chain of launches is walked
        // one at a time until an activity starts nothing more.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity to = from;
        while (next != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Stops at activities outside the app's package or classes that can't be loaded,
                // returning the last one built, or from itself when none was.
                if (!cls.getName().startsWith("com.dalneno.convenientcalerdar")) break;
                to = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("Started " + cls.getSimpleName());
            } catch (ClassNotFoundException e) {
                break;
            }
            next = shadowOf(to).getNextStartedActivity();
        }
        return to;
    }

    private static void wait(int millis) throws InterruptedException {
        // Each pass advances the paused looper by 50 ms of its clock but sleeps only 20 ms, so
        // wait(1000) moves the looper clock forward by up to about 2.5 s while giving worker
        // threads real time to post results.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, View root) throws Exception {
        // A view not yet laid out has width 0, so it is measured at 1080 × 1920 instead.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + " ==\n" + String.join(" | ", texts));
    }

    private static void collect(View v, List<String> texts) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Line breaks become spaces, so each text stays one entry in the printed line.
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first, testing the root first, and returns the first match or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View v, String text) {
        // Matches exact text only, and the loop keeps going after a match, so every view in the
        // tree with that text is clicked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
