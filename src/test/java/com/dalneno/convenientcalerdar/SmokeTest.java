package com.dalneno.convenientcalerdar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import com.dalneno.convenientcalerdar.activities.*;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void welcomeOpensGuide() {
    UIWelcome w = Robolectric.buildActivity(UIWelcome.class).setup().get();
    Intent next = shadowOf(w).getNextStartedActivity();
    assertNotNull(next);
    System.out.println("NEXT " + next.getComponent());
    UINewGuide g = Robolectric.buildActivity(UINewGuide.class, next).setup().get();
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }
}
