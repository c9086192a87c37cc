// Stand-in for the wheel library's adapter base (thirdParty.WheelView.b_2), which can't be had:
// the items a WheelView shows, with their text colour.
package thirdParty.WheelView;

public abstract class b_2 {
    private int textColor = 0xff000000;

    /** Sets the item text colour (ARGB). */
    public void a(int argbColor) {
        textColor = argbColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
