/*
 * Glide target that sizes an ImageView's height to the loaded drawable before showing it.
 * setResource hands each drawable to resizeAndSetDrawable, which derives a height from the view's
 * measured width and the drawable's intrinsic aspect ratio. It then caps that height, writes it
 * into the layout params and sets the drawable.
 */
package com.dalneno.screenlockcommonlib.image;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScaledImageTarget extends com.bumptech.glide.request.target.ImageViewTarget<Drawable> {
    /**
     * Cap on height as a fraction of width; with a 640 px width the height can reach at most 270
     * px.
     */
    private float heightRatio = 0.421875f;

    @Override
    protected void setResource(Drawable drawable) {
        resizeAndSetDrawable(drawable);
    }

    public ScaledImageTarget(ImageView target) {
        super(target);
    }

    // Height follows the drawable's aspect ratio, capped at heightRatio of the width
    protected void resizeAndSetDrawable(Drawable resource) {
        if (resource != null) {
            ImageView imageView = getView();
            if (imageView == null) return;
            int measureWidth = imageView.getMeasuredWidth();
            // Before the first layout pass the measured width is 0, so the view is measured
            // unconstrained to get a usable width.
            if (measureWidth == 0) {
                imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                measureWidth = imageView.getMeasuredWidth();
            }
            // For example, a width of 640 with a 1000x500 drawable gives 320, which the cap then
            // lowers to 270.
            int measureHeight = (int) (1. * measureWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            int maxHeight = (int) (measureWidth * heightRatio);
            if (measureHeight > maxHeight) {
                measureHeight = maxHeight;
            }
            // Layout params change only when the new height is non-zero and differs from both the
            // measured height and the requested height, so an unchanged size causes no relayout.
            if (measureHeight != 0 && measureHeight != imageView.getMeasuredHeight() && measureHeight != lp.height) {
                lp.height = measureHeight;
                imageView.setLayoutParams(lp);
            }
        }
        getView().setImageDrawable(resource);
    }
}
