/*
 * Opens the life plan detail screen chosen by style, 201 to 205, passing the fetch url and image
 * url as extras.
 */
package com.dalneno.convenientcalerdar.util;

import android.content.Context;
import android.content.Intent;

import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail201Activity;
import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail202Activity;
import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail203Activity;
import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail204Activity;
import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail205Activity;

/**
 * @descrip 人生计划页面跳转页
 */

public class LifePlanNavigator {
    /**
     * 打开人生计划二级页
     *
     * @param style 二级样式类型
     * @param fetchUrl 二级数据请求地址
     * @param image 图片地址
     */
    public static void openLifePlanDetail(Context ctx, int style, String fetchUrl, String image) {
        Intent intent = null;
        // Each style from 201 to 205 maps to the detail activity of the same number.
        switch (style) {
            case 201:
                intent = new Intent(ctx, LifePlanDetail201Activity.class);
                break;
            case 202:
                intent = new Intent(ctx, LifePlanDetail202Activity.class);
                break;
            case 203:
                intent = new Intent(ctx, LifePlanDetail203Activity.class);
                break;
            case 204:
                intent = new Intent(ctx, LifePlanDetail204Activity.class);
                break;
            case 205:
                intent = new Intent(ctx, LifePlanDetail205Activity.class);
                break;
        }
        // Any other style leaves intent null, so the tap does nothing and no error is shown.
        if (intent != null) {
            // "fetchUrl" and "imageUrl" are the extra keys the detail screens receive.
            intent.putExtra("fetchUrl", fetchUrl);
            intent.putExtra("imageUrl", image);
            ctx.startActivity(intent);
        }
    }
}
