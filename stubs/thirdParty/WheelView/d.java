// Stand-in for the wheel library's numeric adapter (thirdParty.WheelView.d), which can't be had:
// the numbers min..max, each shown through a String.format pattern.
package thirdParty.WheelView;

import android.content.Context;

public class d extends b_2 {
    private final int min;
    private final int max;
    private final String format;

    public d(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) return null;
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
