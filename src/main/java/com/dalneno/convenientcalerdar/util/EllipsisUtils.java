/*
 * Tells whether a TextView's last laid-out line ends in an ellipsis. It reports false before the
 * view has a Layout and when there are no lines.
 */
package com.dalneno.convenientcalerdar.util;

import android.text.Layout;
import android.widget.TextView;

public class EllipsisUtils {
    /**
     * 判断最后一行是否被省略
     */
    public static boolean isEllipsized(TextView textView) {
        final Layout layout = textView.getLayout();
        if (layout != null && textView != null) {
            // Only the last line is checked, since truncation by maxLines shows there.
            int lastLineOfCurrentPage = layout.getLineCount() - 1;
            if (lastLineOfCurrentPage >= 0) {
                int ellipsizeCount = layout.getEllipsisCount(lastLineOfCurrentPage);
                return ellipsizeCount > 0;
            }
        }
        return false;
    }
}
