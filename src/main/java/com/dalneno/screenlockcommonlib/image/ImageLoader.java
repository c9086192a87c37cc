/*
 * Wraps a Glide load in a fluent chain: create picks a RequestManager for the view, load rewrites
 * the address through UrlUtils.toServer, transform stores an optional bitmap transformation, and
 * into builds the request and starts it. The chain keeps its state in the instance, so load and
 * transform must be called before into, and into uses whatever url holds, which is null if load
 * was never called. When create could get no manager, every into call does nothing.
 */
package com.dalneno.screenlockcommonlib.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalneno.convenientcalerdar.util.UrlUtils;

/**
 * 图片加载（基于Glide）：ImageLoader.create(view).load(url).into(imageView)
 * <p>
 * Image URLs go through UrlUtils.toServer, so they reach the configured content server. When the
 * view's activity is already destroyed nothing is loaded.
 */
public class ImageLoader {
    /**
     * Null when create skipped Glide or Glide refused the view; build checks it first and returns
     * null.
     */
    private final RequestManager requestManager;
    private final Context context;
    private String url;
    private Transformation<Bitmap> transformation;

    private ImageLoader(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    public static ImageLoader create(View view) {
        RequestManager manager = null;
        Activity activity = findActivity(view.getContext());
        // A context that wraps no activity, such as the application context, yields null here and
        // still gets a manager; only a destroyed activity skips Glide.
        if (activity == null || !activity.isDestroyed()) {
            try {
                manager = Glide.with(view);
            } catch (IllegalArgumentException e) {
                // The activity went away; the load is dropped.
                e.printStackTrace();
            }
        }
        return new ImageLoader(manager, view.getContext());
    }

    public ImageLoader load(String url) {
        this.url = UrlUtils.toServer(context, url);
        return this;
    }

    public ImageLoader transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public void into(ImageView imageView) {
        RequestBuilder<Drawable> builder = build();
        if (builder != null) {
            builder.into(imageView);
        }
    }

    /**
     * Loads into the given target (e.g. BackgroundTarget) instead of an ImageView.
     */
    public void into(Target<Drawable> target) {
        RequestBuilder<Drawable> builder = build();
        if (builder != null) {
            builder.into(target);
        }
    }

    private RequestBuilder<Drawable> build() {
        if (requestManager == null) {
            return null;
        }
        RequestBuilder<Drawable> builder = requestManager.load(url);
        if (transformation != null) {
            builder = builder.apply(RequestOptions.bitmapTransform(transformation));
        }
        return builder;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears, e.g. a ContextThemeWrapper around
     * an activity returns that activity; the loop ends with null once the context is no longer a
     * wrapper, including when it is null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
