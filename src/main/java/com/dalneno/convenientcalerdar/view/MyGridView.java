/*
 * A GridView that measures itself at the height of all its rows, so it does not scroll inside its
 * own bounds.
 */
package com.dalneno.convenientcalerdar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) 
    {
  
  
     // 0x1FFFFFFF equals Integer.MAX_VALUE >> 2. As an AT_MOST height it lets every row fit, while
     // the width spec passes through unchanged.
     int expandSpec = MeasureSpec.makeMeasureSpec( 
       0x1FFFFFFF,MeasureSpec.AT_MOST);
     super.onMeasure(widthMeasureSpec, expandSpec);
     
    }
}
