/*
 * A ListView whose measured height covers every row; only onMeasure differs from ListView.
 */
package com.dalneno.convenientcalerdar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public MyListView(Context context) {
        super(context);
    }
 
    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
 
 // Integer.MAX_VALUE >> 2, with AT_MOST, makes the list measure all rows instead of
 // scrolling itself.
 int expandSpec = MeasureSpec.makeMeasureSpec( 
   0x1FFFFFFF,MeasureSpec.AT_MOST);
 // Only the height spec is replaced; the width spec from the parent is passed through as given.
 super.onMeasure(widthMeasureSpec, expandSpec);
 
    }
}
