/*
 * Base for guide pages: it holds the context, while subclasses build the view that getView
 * returns, which is null until then.
 */
package com.dalneno.convenientcalerdar.activities.guide;

import android.content.Context;
import android.view.View;

public abstract class GuidePage {
    protected Context context;
    protected View view;

    public GuidePage(Context context) {
        this.context = context;
    }

    public View getView() {
        return view;
    }
}
