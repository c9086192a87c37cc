/*
 * Glide target for any View that shows the loaded Drawable as the view's background rather than as
 * an image source. On failure it leaves the background alone, and when Glide clears the request it
 * swaps in the placeholder.
 */
package com.dalneno.screenlockcommonlib.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that puts the loaded image as the view's background.
 */
public class BackgroundTarget extends CustomViewTarget<View, Drawable> {

    public BackgroundTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // Any transition Glide passes is ignored, and the image is set at once.
        view.setBackground(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The current background stays.
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // The loaded image may be recycled now, so the view must not keep it.
        view.setBackground(placeholder);
    }
}
