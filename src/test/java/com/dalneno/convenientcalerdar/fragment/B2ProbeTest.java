package com.dalneno.convenientcalerdar.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.MainActivity;
import com.dalneno.convenientcalerdar.activities.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class B2ProbeTest extends ServerTestSupport {
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText().toString().replace("\n", "|") + "'" : "";
        String id = v.getId() > 0 ? safe(v) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " h=" + v.getHeight() + " y=" + v.getTop() + t);
        if (v instanceof ViewGroup && !(v.getClass().getSimpleName().equals("MonthView") )) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        else if (v instanceof ViewGroup) { StringBuilder sb = new StringBuilder(ind + "  cells:"); for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View c = ((ViewGroup) v).getChildAt(i); if (c instanceof TextView) sb.append(((TextView) c).getText().toString().replace("\n", "|")).append(' '); } System.out.println(sb); }
    }
    static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }

    @Test
    public void probe() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        dump(main.findViewById(R.id.rootView).getRootView(), "");
    }
}
