/*
 * Stand-in for the bottom list dialog of the commonUi dialog library, which can't be had. A
 * working bottom sheet (see BottomSheet): item rows plus a cancel row; an item click dismisses the
 * sheet, then calls its listener with the item's index numbered from 1 (the first item is 1).
 */
package com.commonUi.commonDialog;

import android.content.Context;

public class CommonBottomListDialog {
    public enum SheetItemColor {
        Blue(0xFF037BFF);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onSheetItemClick(int which);
    }

    private final BottomSheet sheet;

    public CommonBottomListDialog(Context context) {
        sheet = new BottomSheet(context);
    }

    public CommonBottomListDialog builder() {
        sheet.build();
        return this;
    }

    public CommonBottomListDialog setCancelable(boolean cancelable) {
        sheet.setCancelable(cancelable);
        return this;
    }

    public CommonBottomListDialog setCanceledOnTouchOutside(boolean cancel) {
        sheet.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonBottomListDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        sheet.addItem(text, color.color, new BottomSheet.ItemListener() {
            @Override
            public void onItem(int index) {
                if (listener != null) {
                    listener.onSheetItemClick(index);
                }
            }
        });
        return this;
    }

    public void show() {
        sheet.show();
    }
}
