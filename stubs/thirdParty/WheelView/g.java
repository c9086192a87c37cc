// Stand-in for the wheel library's scroll listener (thirdParty.WheelView.g), which can't be had.
package thirdParty.WheelView;

public interface g {
    /** The wheel has settled after a user scroll; getCurrentItem() holds the new item. */
    void a(WheelView wheel);

    /** A user scroll has started. */
    void b(WheelView wheel);
}
