/*
 * Marks the first occurrence of linktext inside a SpannableString with a LinkClickableSpan for
 * url. When the text is not found the string is left unchanged.
 */
package com.dalneno.convenientcalerdar.util;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * @descrip Span相关工具
 */
public class SpanUtils {

    /**
     * 给文本某段指定添加点击事件
     *
     * @param spannableString
     *            需要处理的文本
     * @param linktext
     *            事件部分文本
     * @param url
     *            点击后跳转链接
     */
    public static void applyLinkSpan(SpannableString spannableString, String linktext, String url) {
        String sourceString = spannableString.toString();
        // Only the first match gets the span.
        int start = sourceString.indexOf(linktext);
        if (start >= 0) {
            int end = linktext.length() + start;
            // With an exclusive span, text inserted at either edge is not part of the link.
            spannableString.setSpan(new LinkClickableSpan(url), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
