/*
 * A plain FrameLayout that also exposes a static Context through getCurrentContext.
 */
package com.dalneno.screenlockcommonlib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RootLayout extends FrameLayout {
    /**
     * Static, so one value is shared by all instances and read without one.
     */
    private static Context sharedContext;

    public RootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 返回保存的 Context
     *
     * @return
     */
    public static Context getCurrentContext() {
        return sharedContext;
    }
}
