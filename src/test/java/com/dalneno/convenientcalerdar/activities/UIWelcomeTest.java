/*
 * Covers the launch path. UIWelcome must finish at once and start either UINewGuide or
 * MainActivity, depending on the stored consent and version. The tests also cover the guide's
 * pages and dot indicator, the consent dialog, the permission request through AndPermission's
 * BridgeActivity, the start button tied to the terms checkbox, and the legal links that open
 * WebViewActivityForJS. setUp resets consent, version, autoConfirm and pendingHide so that each
 * test begins like a fresh install. find() is also used by other tests.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.guide.GuideSquarePageIndicator;
import com.dalneno.convenientcalerdar.activities.web.WebViewActivityForJS;
import com.dalneno.convenientcalerdar.permission.PermissionManager;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The launcher's routes, the guide, the consent dialog and the legal links. */
@RunWith(RobolectricTestRunner.class)
public class UIWelcomeTest {

    private Application app;
    private ConfigHelper config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = ConfigHelper.getInstance(app);
        config.putBoolean("PERMISSION_USER_ACCEPT", false);
        // After this reset, the first launch always goes to the guide. laterLaunches shows that
        // after one guide launch the next launch goes to MainActivity.
        config.putInt("version", 0);
        PermissionManager.getInstance().autoConfirm = false;
        UpdateHintController.pendingHide = false;
    }

    /**
     * Pre-order depth-first search. A null text matches any view of the type; a non-null text
     * casts to TextView, so type must then be a TextView class.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    private Intent launch() {
        Activity welcome = Robolectric.buildActivity(UIWelcome.class).setup().get();
        assertTrue(welcome.isFinishing());
        // The intent UIWelcome started is returned so callers can check where it sent the user.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private UINewGuide firstLaunch() {
        Intent next = launch();
        assertEquals(UINewGuide.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UINewGuide.class, next).setup().get();
    }

    private static View consentView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static View lastPage(UINewGuide guide) {
        ViewPager pager = guide.findViewById(R.id.pager);
        // Index 2 is the last of the three pages. The pager holds several pages at once, and only
        // the last page shows layoutStart, which is how the loop picks it out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.layoutStart).getVisibility() == View.VISIBLE)
                return pager.getChildAt(i);
        return null;
    }

    @Test
    public void firstLaunchShowsGuidePagesAndConsentCancelCloses() {
        UINewGuide guide = firstLaunch();
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.indicator).getVisibility());
        // at wrap_content width the last dot fits: first centre 2.3 radii in, centres 5 radii apart
        GuideSquarePageIndicator dots = guide.findViewById(R.id.indicator);
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Three dots with the first centre 2.3 radii in and centres 5 radii apart put the last
        // centre at 2.3 + 10 = 12.3 radii. Adding one radius for that dot's edge gives 13.3 radii
        // plus the padding.
        assertTrue(dots.getMeasuredWidth() >= dots.getPaddingLeft() + dots.getPaddingRight() + 13.3 * dots.getRadius());
        // Swiping to the last page and back makes the pager destroy and re-add pages.
        for (int page : new int[]{2, 0, 2}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pager.getCurrentItem());

        View consent = consentView();
        assertNotNull(find(consent, TextView.class, "欢迎使用" + app.getString(R.string.app_name)));
        find(consent, TextView.class, "取消").performClick();
        // Cancel closes the dialog, finishes the guide and leaves consent unstored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(guide.isFinishing());
        assertFalse(config.getBoolean("PERMISSION_USER_ACCEPT", false));
    }

    @Test
    public void agreeStoresConsentAndAsksThePermissions() throws Exception {
        UINewGuide guide = firstLaunch();
        View consent = consentView();
        TextView agree = find(consent, TextView.class, "同意");
        // Agree stays disabled until the checkbox is ticked.
        assertFalse(agree.isEnabled());
        find(consent, CheckBox.class, null).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(config.getBoolean("PERMISSION_USER_ACCEPT", false));

        // AndPermission starts its bridge screen from a worker thread.
        Intent bridge = null;
        // Polls for up to 10 s, with 50 ms sleeps, until the worker thread has started the bridge
        // screen.
        for (long end = System.currentTimeMillis() + 10000; bridge == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            bridge = shadowOf(guide).getNextStartedActivity();
            if (bridge == null) Thread.sleep(50);
        }
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        BridgeActivity prompt = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)));
        // Answer the prompt so AndPermission's worker is free for the next request.
        int[] results = new int[asked.length];
        // Every requested permission is answered as denied, with the results array matching the
        // length of asked.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void startButtonFollowsTheTermsBoxAndOpensMain() {
        UINewGuide guide = firstLaunch();
        // The consent dialog is dismissed without an answer so the guide's pages can be used.
        ShadowDialog.getLatestDialog().dismiss();
        View start = lastPage(guide);
        View button = start.findViewById(R.id.tvStart);
        CheckBox terms = start.findViewById(R.id.cbService);
        // The terms box starts ticked, and the start button's enabled state follows it both ways.
        assertTrue(terms.isChecked() && button.isEnabled());
        terms.performClick();
        assertFalse(terms.isChecked() || button.isEnabled());
        terms.performClick();
        assertTrue(terms.isChecked() && button.isEnabled());

        button.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchesSkipTheConsentAndThenTheGuide() {
        config.putBoolean("PERMISSION_USER_ACCEPT", true);
        // After an upgrade (stored version older) the guide shows once, without the consent dialog.
        Intent next = launch();
        assertEquals(UINewGuide.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(UINewGuide.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());

        // The second launch skips the guide and goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // UIPermissionGuideActivity, given consent, forwards to MainActivity and finishes.
        Activity guard = Robolectric.buildActivity(UIPermissionGuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(guard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guard.isFinishing());
    }

    @Test
    public void legalLinksOpenTheWebScreen() {
        UINewGuide guide = firstLaunch();
        CheckBox permission = find(consentView(), CheckBox.class, null);
        CheckBox terms = lastPage(guide).findViewById(R.id.cbService);
        List<String> urls = new ArrayList<>();
        for (TextView text : new TextView[]{permission, terms})
            for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
                link.onClick(text);
                Intent web = shadowOf(guide).getNextStartedActivity();
                assertEquals(WebViewActivityForJS.class.getName(), web.getComponent().getClassName());
                urls.add(web.getStringExtra("intent_key_url"));
            }
        // Sorting makes the check independent of which label and span order produced each address.
        Collections.sort(urls);
        assertEquals(Arrays.asList("https://calendar.example/agreement.html",
                "https://calendar.example/permission.html", "https://calendar.example/privacy.html"), urls);
    }
}
