/*
 * Stand-in for the alert dialog of the commonUi dialog library, which can't be had. A working
 * dialog: optional title, message, an optional check box and up to two buttons. Its views are
 * built in code with the constructor's context (the Activity), so a button's getContext() is that
 * Activity. A button click dismisses the dialog, then calls its listener if there is one.
 */
package com.commonUi.commonDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CommonDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout rootView;
    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private View buttonLine;
    private View buttonDivider;
    private TextView negativeButton;
    private TextView positiveButton;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public CommonDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        rootView.setBackground(bg);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setVisibility(View.GONE);
        rootView.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The message scrolls and gives up height first, so the buttons stay on screen.
        ScrollView scrollView = new ScrollView(context);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        scrollView.addView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        checkBox = new CheckBox(context);
        checkBox.setTextColor(0xFF333333);
        checkBox.setVisibility(View.GONE);
        LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cbParams.setMargins(pad, 0, pad, pad / 2);
        rootView.addView(checkBox, cbParams);

        buttonLine = new View(context);
        buttonLine.setBackgroundColor(0xFFDDDDDD);
        buttonLine.setVisibility(View.GONE);
        rootView.addView(buttonLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = createButton(0xFF666666);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1f));
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(0xFFDDDDDD);
        buttonDivider.setVisibility(View.GONE);
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
        positiveButton = createButton(0xFF037BFF);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1f));
        rootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    /** The same as {@link #builder()}. */
    public CommonDialog create() {
        return builder();
    }

    private TextView createButton(int textColor) {
        TextView button = new TextView(context);
        button.setTextSize(16);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(View.GONE);
        return button;
    }

    public CommonDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setTitle(int resId) {
        return setTitle(context.getText(resId));
    }

    public CommonDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public CommonDialog setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public CommonDialog setMessageGravityLeft() {
        messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    public CommonDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(context.getText(resId), listener);
    }

    public CommonDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    public CommonDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getText(resId), listener);
    }

    private void bindButton(TextView button, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonLine.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Shows the check box, unticked. While it is unticked the positive button is disabled.
     */
    public CheckBox getCheckBox() {
        if (checkBox.getVisibility() != View.VISIBLE) {
            checkBox.setVisibility(View.VISIBLE);
            positiveButton.setEnabled(checkBox.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    positiveButton.setEnabled(isChecked);
                }
            });
        }
        return checkBox;
    }

    /** The root content view, built with the constructor's context. */
    public View getView() {
        return rootView;
    }

    public void show() {
        dialog.show();
    }
}
