/*
 * Stand-in for the action sheet of the commonUi dialog library, which can't be had. A working
 * bottom sheet (see BottomSheet): item rows plus a cancel row; an item click dismisses the sheet,
 * then calls its listener with the item's 1-based index.
 */
package com.commonUi.commonDialog;

import android.content.Context;

public class ActionSheetDialog {
    public enum ButtonColor {
        Blue(0xFF037BFF);

        final int color;

        ButtonColor(int color) {
            this.color = color;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    private final BottomSheet sheet;

    public ActionSheetDialog(Context context) {
        sheet = new BottomSheet(context);
    }

    public ActionSheetDialog builder() {
        sheet.build();
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        sheet.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        sheet.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addItem(String text, ButtonColor color, final OnItemClickListener listener) {
        sheet.addItem(text, color.color, new BottomSheet.ItemListener() {
            @Override
            public void onItem(int index) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
        return this;
    }

    public void show() {
        sheet.show();
    }
}
