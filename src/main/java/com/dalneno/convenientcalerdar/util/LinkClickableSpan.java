/*
 * Clickable text span that opens its url in WebViewActivityForJS. After a click it disables the
 * clicked view and re-enables it 300 ms later through run, so quick repeat taps do not start the
 * screen twice. Links are drawn in a fixed color without an underline.
 */
package com.dalneno.convenientcalerdar.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalneno.convenientcalerdar.activities.web.WebViewActivityForJS;

public class LinkClickableSpan extends ClickableSpan implements Runnable {
    private String url;
    private View pendingView;

    public LinkClickableSpan(String url) {
        this.url = url;
    }

    /**
     * Leaves url null, so clicks do nothing.
     */
    public LinkClickableSpan() {

    }

    @Override
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(url)) {
            Context ctx = widget.getContext();
            Intent intent = WebViewActivityForJS.createIntent(ctx, url);
            if (intent != null) {
                // The view is disabled before starting the screen; pendingView remembers it so run
                // can enable it again.
                widget.setEnabled(false);
                pendingView = widget;
                ctx.startActivity(intent);
                // The span itself is the Runnable, so each span keeps only one pending view at a
                // time.
                widget.postDelayed(this, 300);
            }
        }

    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        if (textPaint != null) {
            textPaint.setColor(Color.parseColor("#5197FF"));
            textPaint.setUnderlineText(false);
        }
    }

    @Override
    public void run() {
        // The check makes an extra run harmless.
        if (pendingView != null) {
            pendingView.setEnabled(true);
            pendingView = null;
        }
    }
}
