/*
 * Marker type for page indicators: a ViewPager page-change listener with no added methods.
 */
package com.dalneno.convenientcalerdar.activities.guide;

import android.support.v4.view.ViewPager;

public interface IPageIndicator extends ViewPager.OnPageChangeListener {
}
